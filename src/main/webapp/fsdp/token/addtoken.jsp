<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>新增令牌</title></head>
<body>
<h3>新增令牌</h3>
<form action="${ctx}/pelvirio/token/add" method="post">
<p>令牌(空则生成) <input name="tokenid" size="40"></p>
<p>类型 <select name="tokentype"><option>时效性</option><option>一次性</option></select></p>
<p>用户ID <input name="userid"></p>
<p>URL <input name="url" size="60"></p>
<p>IP限制 <input name="iplimit"></p>
<p>开放令牌 <input name="opentoken"></p>
<p><button>生成</button> <a href="${ctx}/pelvirio/token/index">返回</a></p>
</form>
</body></html>
