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
<title>组织机构</title>
</head>
<body>
<h3>组织机构</h3>
<div style="float:left;width:260px;">
	<h4>组织机构树</h4>
	<p:tree id="orgeasytree" url="${ctx}/pelvirio/organization/queryOrgTree" animate="true"/>
	<h4>全部组织</h4>
	<p2:tree id="orgalltree" url="${ctx}/pelvirio/organization/queryorgalltree"/>
</div>
<div style="margin-left:270px;height:420px;">
	<p:grid id="orgeasygrid" url="${ctx}/pelvirio/organization/queryOrgTreeGrid" fit="false" height="400">
		<p:field code="orgid" name="组织编号" width="120"/>
		<p:field code="orgname" name="组织名称" width="160"/>
		<p:field code="orgtype" name="组织类型" width="80"/>
		<p:field code="parentorgname" name="上级组织" width="160"/>
	</p:grid>
</div>
</body>
</html>
