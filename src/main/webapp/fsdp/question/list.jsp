<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>问题管理</title>
</head>
<body>
<h3>问题管理</h3>
<form onsubmit="PELVIRIO.Action.doSearch('questiongrid', '${ctx}/pelvirio/question/query', {title: $('#title').val(), status: $('#status').val()}); return false;">
	标题 <input id="title"/> 状态 <select id="status"><option value="">全部</option><option>待处理</option><option>已处理</option></select>
	<input type="submit" value="查询"/>
	<a href="${ctx}/pelvirio/question/addpage">新增</a>
	<a href="javascript:go('modifypage');">修改</a>
	<a href="javascript:go('dealpage');">处理</a>
	<a href="javascript:go('detail');">详情</a>
	<a href="javascript:del();">删除</a>
</form>
<p2:grid id="questiongrid" url="${ctx}/pelvirio/question/query">
	<p2:field code="questionid" checkbox="true"/>
	<p2:field code="title" name="标题"/>
	<p2:field code="initiator" name="发起人"/>
	<p2:field code="happentime" name="发生时间"/>
	<p2:field code="status" name="状态"/>
	<p2:field code="dealman" name="处理人"/>
	<p2:field code="dealtime" name="处理时间"/>
</p2:grid>
<p id="msg"></p>
<script>
function go(page) {
	var ids = checkedIds('questiongrid');
	if (ids.length != 1) { alert('请选择一个问题'); return; }
	location.href = '${ctx}/pelvirio/question/' + page + '?questionid=' + encodeURIComponent(ids[0]);
}
function del() {
	var ids = checkedIds('questiongrid');
	if (ids.length != 1 || !confirm('删除选中的问题？')) return;
	$.post('${ctx}/pelvirio/question/delete', {id: ids[0]}, function(r) {
		$('#msg').text(r.resultdesc);
		pelvirio.getgrid('questiongrid').load();
	}, 'json');
}
</script>
</body>
</html>
