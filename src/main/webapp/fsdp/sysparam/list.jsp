<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>系统参数</title>
</head>
<body>
<h3>系统参数</h3>
<form onsubmit="PELVIRIO.Action.doSearch('paramgrid', gridurl, {configtypename: $('#configtypename').val(), paramname: $('#paramname').val()}); return false;">
	参数类型 <input id="configtypename"/> 参数名称 <input id="paramname"/> <input type="submit" value="查询"/>
	<a href="${ctx}/pelvirio/sysparam/addpage">新增</a>
	<a href="javascript:modify();">修改</a>
	<a href="javascript:del();">删除</a>
</form>
<form onsubmit="return post(this, '${ctx}/pelvirio/sysparam/setloglevel')">
	日志级别 <select name="paramvalue"><option>DEBUG</option><option selected>INFO</option><option>WARN</option><option>ERROR</option></select>
	<input type="submit" value="设置"/>
</form>
<p2:grid id="paramgrid" url="${ctx}/pelvirio/sysparam/querysysparam">
	<p2:field code="paramid" checkbox="true"/>
	<p2:field code="configtypename" name="参数类型"/>
	<p2:field code="paramname" name="参数名称"/>
	<p2:field code="paramvalue" name="参数值"/>
	<p2:field code="datatype" name="数据类型"/>
	<p2:field code="minlength" name="最小长度"/>
	<p2:field code="maxlength" name="最大长度"/>
</p2:grid>
<p id="msg"></p>
<script>
var gridurl = '${ctx}/pelvirio/sysparam/querysysparam';
function modify() {
	var ids = checkedIds('paramgrid');
	if (ids.length != 1) { alert('请选择一个参数'); return; }
	location.href = '${ctx}/pelvirio/sysparam/modifyindex?paramid=' + encodeURIComponent(ids[0]);
}
function del() {
	var ids = checkedIds('paramgrid');
	if (ids.length != 1 || !confirm('删除选中的参数？')) return;
	$.post('${ctx}/pelvirio/sysparam/deleteSysParam', {id: ids[0]}, function(r) {
		$('#msg').text(r.resultdesc);
		pelvirio.getgrid('paramgrid').load();
	}, 'json');
}
</script>
</body>
</html>
