<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>修改功能模块</title></head>
<body>
<h3>修改功能模块</h3>
<c:if test="${empty module}"><p>未查到功能模块</p></c:if>
<form action="${ctx}/pelvirio/module/modify" method="post">
<p>模块ID <input name="moduleid" value="<c:out value='${module.moduleid}'/>" readonly></p>
<p>包ID <input name="packageid" value="<c:out value='${module.packageid}'/>"> <c:out value="${module.packagename}"/></p>
<p>模块名称 <input name="modulename" value="<c:out value='${module.modulename}'/>"></p>
<p>描述 <input name="moduledesc" size="60" value="<c:out value='${module.moduledesc}'/>"></p>
<p>状态 <input name="state" value="<c:out value='${module.state}'/>"></p>
<p>版本 <input name="version" value="<c:out value='${module.version}'/>"></p>
<p>备注 <input name="remark" size="60" value="<c:out value='${module.remark}'/>"></p>
<p><button>保存</button> <a href="${ctx}/pelvirio/permission/moduleview">返回</a></p>
</form>
</body></html>
