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
<title>新增组织</title>
</head>
<body>
<h3>新增组织</h3>
<form id="orgform" onsubmit="return save();">
	<p2:label label="组织名称"><input type="text" id="orgname" name="orgname"/></p2:label><br/>
	<p2:label label="组织类型"><p2:select id="orgtype" datasource="组织类型"/></p2:label><br/>
	<p2:label label="上级组织"><p:orgsingleselect id="parentwin" idfield="parentorgid" namefield="parentorgname" idvalue="${param.parentorgid}"/></p2:label><br/>
	<p2:label label="组织描述"><input type="text" id="orgdesc" name="orgdesc"/></p2:label><br/>
	<p2:label label="联系人"><input type="text" id="linkman" name="linkman"/></p2:label><br/>
	<p2:label label="联系电话"><input type="text" id="phoneno" name="phoneno"/></p2:label><br/>
	<p2:label label="地址"><input type="text" id="address" name="address"/></p2:label><br/>
	<p2:label label="备注"><input type="text" id="remark" name="remark"/></p2:label><br/>
	<input type="submit" value="保存"/> <a href="${ctx}/pelvirio/organization/orglist">返回</a>
</form>
<div id="msg"></div>
<script>
function save() {
	$.post('${ctx}/pelvirio/organization/addOrg', $('#orgform').serialize(), function(ret) {
		$('#msg').text(ret.resultdesc);
	}, 'json');
	return false;
}
</script>
</body>
</html>
