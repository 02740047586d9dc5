<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="p" uri="/WEB-INF/tld/pelvirio.tld" %>
<%@ taglib prefix="p2" uri="/WEB-INF/tld/pelvirio2.tld" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<link rel="stylesheet" href="${ctx}/webjars/jquery-easyui/1.5.21/css/easyui.css"/>
<script src="${ctx}/webjars/jquery/1.11.0/jquery.js"></script>
<script src="${ctx}/webjars/jquery-easyui/1.5.21/js/jquery.easyui.min.js"></script>
<script src="${ctx}/resource/js/finedoui/base/pelvirio.core.js"></script>
<script src="${ctx}/resource/js/finedoui/commonui/pelvirio.commonui.js"></script>
<script src="${ctx}/resource/js/finedoui/grid/pelvirio.grid.js"></script>
<script src="${ctx}/resource/js/finedoui/tree/pelvirio.tree.js"></script>
<title>组织管理</title>
</head>
<body>
<h3>组织管理</h3>
<div style="float:left;width:220px;">
	<p2:tree id="orgtree" url="${ctx}/pelvirio/organization/queryorgtree" async="true" onclick="searchByParent"/>
</div>
<div style="margin-left:230px;">
	<form id="searchform" onsubmit="return doSearch();">
		组织名称：<input type="text" id="orgname" name="orgname"/>
		<input type="submit" value="查询"/>
		<a href="${ctx}/pelvirio/organization/addpage">新增</a>
		<a href="javascript:modify();">修改</a>
		<a href="javascript:del();">删除</a>
	</form>
	<div>多选组织（删除用） <p:orgmultiselect id="delwin" idfield="delorgids" namefield="delorgnames"/></div>
	<p2:grid id="orggrid" url="${ctx}/pelvirio/organization/queryOrgTreeGrid">
		<p2:field code="orgid" checkbox="true"/>
		<p2:field code="orgid" name="组织编号"/>
		<p2:field code="orgname" name="组织名称"/>
		<p2:field code="orgtype" name="组织类型"/>
		<p2:field code="parentorgname" name="上级组织"/>
		<p2:field code="linkman" name="联系人"/>
		<p2:field code="phoneno" name="联系电话"/>
	</p2:grid>
	<div id="msg"></div>
</div>
<script>
var gridurl = '${ctx}/pelvirio/organization/queryOrgTreeGrid';
function checkedIds() {
	return $('#orggrid tbody input:checkbox:checked').map(function() { return this.value; }).get();
}
function doSearch() {
	PELVIRIO.Action.doSearch('orggrid', gridurl, {orgname: $('#orgname').val()});
	return false;
}
function searchByParent(node) {
	PELVIRIO.Action.doSearch('orggrid', gridurl, {parentorgid: node.id});
}
function modify() {
	var ids = checkedIds();
	if (ids.length != 1) { alert('请选择一个组织'); return; }
	location.href = '${ctx}/pelvirio/organization/modifypage?orgid=' + encodeURIComponent(ids[0]);
}
// the checked rows and the orgs picked in 多选组织
function del() {
	var ids = checkedIds().concat($.grep($('#delorgids').val().split(','), function(s) { return s; }));
	if (!ids.length || !confirm('确定删除所选组织？')) return;
	$.post('${ctx}/pelvirio/organization/deleteOrg', {id: ids.join(',')}, function(ret) {
		$('#msg').text(ret.resultdesc);
		pelvirio.getgrid('orggrid').load();
	}, 'json');
}
</script>
</body>
</html>
