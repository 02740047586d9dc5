/* Stand-in for the maker's front-end script library (not published): the namespace and the functions of
   it that the tags' markup calls (pelvirio.showhintinfo, PELVIRIO.Action.doSearch), written from their callers
   in this project. Needs jQuery. */
var pelvirio = window.pelvirio || {};
var PELVIRIO = window.PELVIRIO || {};
/** 上下文路径：页面未定义 ctx 时取本脚本地址中 /resource/js 之前的部分 */
var ctx = window.ctx || (function(s) { return s[s.length - 1].src.replace(/^\w+:\/\/[^\/]+/, '').replace(/\/resource\/js\/.*$/, ''); })(document.getElementsByTagName('script'));

/** 显示输入框的提示信息（ChooseTag：<id>_hint_info），隐藏错误/正确提示 */
pelvirio.showhintinfo = function(el) {
	var $el = $(el);
	$el.nextAll('span[id$="_hint_error"],span[id$="_hint_right"]').hide();
	$el.nextAll('span[id$="_hint_info"]').first().show();
};

PELVIRIO.Action = PELVIRIO.Action || {};
/** 按条件重新查询表格：EasyUI datagrid（taglibs）或 pelvirio 表格（taglibs2） */
PELVIRIO.Action.doSearch = function(grid, url, param) {
	var $g = $('#' + grid);
	if ($g.data('datagrid')) {
		$g.datagrid('options').url = url;
		$g.datagrid('load', param || {});
	} else {
		$g.attr('url', url);
		pelvirio.getgrid(grid).load(param);
	}
};
