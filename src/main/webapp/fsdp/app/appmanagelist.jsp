<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>应用管理</title>
</head>
<body>
<h3>应用管理</h3>
<form onsubmit="PELVIRIO.Action.doSearch('appgrid', '${ctx}/pelvirio/app/query', {appname: $('#appname').val()}); return false;">
	应用名称 <input id="appname"/> <input type="submit" value="查询"/>
	<a href="${ctx}/pelvirio/app/appadd">新增</a>
	<a href="javascript:go('appadd');">修改</a>
	<a href="javascript:go('apppublishpage');">发布版本</a>
	<a href="javascript:go('addgraypage');">灰度目标</a>
	<a href="javascript:go('appdetailpage');">详情</a>
	<a href="javascript:del();">删除</a>
</form>
<p2:grid id="appgrid" url="${ctx}/pelvirio/app/query">
	<p2:field code="appid" checkbox="true"/>
	<p2:field code="appid" name="应用ID"/>
	<p2:field code="appname" name="应用名称"/>
	<p2:field code="appdesc" name="应用描述"/>
	<p2:field code="optime" name="操作时间"/>
</p2:grid>
<p id="msg"></p>
<script>
function go(page) {
	var ids = checkedIds('appgrid');
	if (ids.length != 1) { alert('请选择一个应用'); return; }
	location.href = '${ctx}/pelvirio/app/' + page + '?appid=' + encodeURIComponent(ids[0]);
}
function del() {
	var ids = checkedIds('appgrid');
	if (ids.length != 1 || !confirm('删除选中的应用及其版本、灰度目标？')) return;
	$.post('${ctx}/pelvirio/app/delete', {id: ids[0]}, function(r) {
		$('#msg').text(r.resultdesc);
		pelvirio.getgrid('appgrid').load();
	}, 'json');
}
</script>
</body>
</html>
