<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>首页</title></head>
<body>
<c:set var="login" value="${sessionScope.LOGINDOMAIN_KEY}"/>
<h3>首页</h3>
<c:choose>
<c:when test="${empty login}"><p>未登录，<a href="${ctx}/pelvirio/auth/loginindex">登录</a></p></c:when>
<c:otherwise>
<p>当前用户：<span id="user"><c:out value="${login.sysuser.personname}"/>（<c:out value="${login.sysuser.usercode}"/>）</span>
岗位：<c:out value="${login.stdrole.rolename}"/> 组织：<c:out value="${login.sysorg.orgname}"/></p>
<p><a href="${ctx}/pelvirio/auth/myview">我的菜单</a> | <a href="${ctx}/pelvirio/auth/logout">退出</a></p>
</c:otherwise>
</c:choose>
</body></html>
