<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>单点登录</title></head>
<body>
<h3>单点登录</h3>
<p style="color:red"><c:out value="${sessionScope.resultdesc}"/></p>
<p>登录后返回：<c:out value="${param.redirectUrl}"/></p>
<%-- ssologin reads redirectUrl from this page's address (the Referer of the post) --%>
<form action="${ctx}/pelvirio/auth/ssologin" method="post">
<input type="hidden" name="sessionid" value="${pageContext.session.id}">
账号 <input name="account" value="<c:out value="${sessionScope.usercode}"/>"><br>
密码 <input type="password" name="passwd"><br>
<button>登录</button>
</form>
</body></html>
