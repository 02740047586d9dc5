<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>新增模块功能权限</title></head>
<body>
<h3>新增模块功能权限</h3>
<form action="${ctx}/pelvirio/rights/add" method="post">
<p>模块 <select name="moduleid"><c:forEach var="m" items="${sessionScope.modulelist}"><option value="<c:out value='${m.moduleid}'/>"><c:out value="${m.modulename}"/></option></c:forEach></select></p>
<p>权限名称 <input name="rightname"></p>
<p><button>保存</button> <a href="${ctx}/pelvirio/permission/moduleview">返回</a></p>
</form>
</body></html>
