<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>我的菜单</title></head>
<body>
<c:set var="login" value="${sessionScope.LOGINDOMAIN_KEY}"/>
<h3><c:out value="${login.sysuser.personname}"/>的菜单</h3>
<table border="1">
<tr><th>节点</th><th>名称</th><th>上级节点</th><th>权限</th></tr>
<c:forEach var="v" items="${login.userpermissionlist}">
<tr><td><c:out value="${v.nodeid}"/></td><td><c:out value="${v.nodename}"/></td><td><c:out value="${v.parentnodeid}"/></td><td><c:out value="${v.permissionid}"/></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/pelvirio/auth/index">首页</a></p>
</body></html>
