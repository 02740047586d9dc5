<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>修改模块功能权限</title></head>
<body>
<h3>修改模块功能权限</h3>
<c:if test="${empty rights}"><p>未查到模块功能权限</p></c:if>
<form action="${ctx}/pelvirio/rights/modify" method="post">
<p>权限ID <input name="rightid" size="40" value="<c:out value='${rights.rightid}'/>" readonly></p>
<p>模块 <select name="moduleid"><c:forEach var="m" items="${sessionScope.modulelist}"><option value="<c:out value='${m.moduleid}'/>"${m.moduleid == rights.moduleid ? ' selected' : ''}><c:out value="${m.modulename}"/></option></c:forEach></select></p>
<p>权限名称 <input name="rightname" value="<c:out value='${rights.rightname}'/>"></p>
<p><button>保存</button> <a href="${ctx}/pelvirio/permission/moduleview">返回</a></p>
</form>
</body></html>
