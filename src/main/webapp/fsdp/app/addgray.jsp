<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %><%@ include file="/fsdp/app/_load.jspf" %>
<title>灰度目标</title>
</head>
<body>
<h3>灰度目标：<span id="v_appname"></span></h3>
<form onsubmit="return addgray(this)">
<p>灰度目标（每行一个）<br/><textarea id="objids" rows="5" cols="40"></textarea></p>
<p><input type="submit" value="新增"/></p>
</form>
<form onsubmit="return importgray(this)">
<p>Excel导入（第一列为灰度目标，首行为表头） <input type="file" name="file"/> <input type="submit" value="导入"/></p>
</form>
<p id="msg"></p>
<p2:grid id="graygrid" url="${ctx}/pelvirio/app/querygray?appid=${appid}">
	<p2:field code="objid" checkbox="true"/>
	<p2:field code="objid" name="灰度目标"/>
</p2:grid>
<p><a href="javascript:delgray();">删除选中</a> <a href="${ctx}/pelvirio/app/applist">返回</a></p>
<script>
var appid = '${appid}';
function reload(r) { $('#msg').text(r.resultdesc); pelvirio.getgrid('graygrid').load(); }
// rows go as objid_i/appid_i, i from indexstr, counterstr rows, seperator '_'
function addgray(f) {
	var ids = $.grep($('#objids').val().split(/\s+/), function(s) { return s; });
	var data = {counterstr: ids.length, indexstr: 0, seperator: '_'};
	$.each(ids, function(i, id) { data['objid_' + i] = id; data['appid_' + i] = appid; });
	$.post('${ctx}/pelvirio/app/addgray', data, reload, 'json');
	return false;
}
// the file goes up through the file service; its id is the hisid of importgray
function importgray(f) {
	$.ajax({url: '${ctx}/pelvirio/file/upload', type: 'POST', data: new FormData(f), processData: false, contentType: false, dataType: 'json',
		success: function(r) {
			if (!r.object) { $('#msg').text(r.resultdesc); return; }
			$.post('${ctx}/pelvirio/app/importgray', {appid: appid, hisid: r.object.fileid}, reload, 'json');
		}});
	return false;
}
function delgray() {
	$.each(checkedIds('graygrid'), function(i, objid) { $.post('${ctx}/pelvirio/app/deletegray', {appid: appid, objid: objid}, reload, 'json'); });
}
</script>
</body>
</html>
