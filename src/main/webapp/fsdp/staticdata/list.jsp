<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>数据字典</title>
</head>
<body>
<h3>数据字典</h3>
<form onsubmit="PELVIRIO.Action.doSearch('typegrid', gridurl, {typename: $('#typename').val()}); return false;">
	类型名称 <input id="typename" name="typename"/> <input type="submit" value="查询"/>
	<a href="${ctx}/pelvirio/staticdata/addpage">新增</a>
	<a href="javascript:modify();">修改</a>
	<a href="javascript:del();">删除</a>
	<a href="javascript:location.href='${ctx}/pelvirio/staticdata/exportStaticdata?typename='+encodeURIComponent($('#typename').val());">导出</a>
</form>
<form action="${ctx}/pelvirio/staticdata/importStaticdata" method="post" enctype="multipart/form-data">
	导入Excel <input type="file" name="file"/> <input type="submit" value="导入"/>
</form>
<p2:grid id="typegrid" url="${ctx}/pelvirio/staticdata/queryStaticdata">
	<p2:field code="typeid" checkbox="true"/>
	<p2:field code="typename" name="类型名称"/>
	<p2:field code="typedesc" name="类型描述"/>
	<p2:field code="configtype" name="配置类型"/>
	<p2:field code="lvl" name="级别"/>
	<p2:field code="modulename" name="功能模块"/>
	<p2:field code="remark" name="数据" formatter="raw"/>
</p2:grid>
<p id="msg"></p>
<script>
var gridurl = '${ctx}/pelvirio/staticdata/queryStaticdata';
function modify() {
	var ids = checkedIds('typegrid');
	if (ids.length != 1) { alert('请选择一个类型'); return; }
	location.href = '${ctx}/pelvirio/staticdata/modifyindex?typeid=' + encodeURIComponent(ids[0]);
}
function del() {
	var ids = checkedIds('typegrid');
	if (ids.length == 0 || !confirm('删除选中的类型？')) return;
	$.post('${ctx}/pelvirio/staticdata/deleteStaticdata', {id: ids.join(',')}, function(r) {
		$('#msg').text(r.resultdesc);
		pelvirio.getgrid('typegrid').load();
	}, 'json');
}
</script>
</body>
</html>
