<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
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
<title>修改组织</title>
</head>
<body>
<h3>修改组织</h3>
<form id="orgform" onsubmit="return save();">
	<input type="hidden" id="orgid" name="orgid" value="${fn:escapeXml(param.orgid)}"/>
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
$(function() {
	$.post('${ctx}/pelvirio/organization/queryOrgById', {orgid: $('#orgid').val()}, function(ret) {
		if (ret.resultcode != 'SUCCESS') { $('#msg').text(ret.resultdesc); return; }
		$.each(ret.object, function(k, v) { $('#orgform [name="' + k + '"]').val(v); });
		$('#orgtype_name').text(ret.object.orgtype || '');
	}, 'json');
});
function save() {
	$.post('${ctx}/pelvirio/organization/modifyOrg', $('#orgform').serialize(), function(ret) {
		$('#msg').text(ret.resultdesc);
	}, 'json');
	return false;
}
</script>
</body>
</html>
