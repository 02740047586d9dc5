<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>重置密码</title>
</head>
<body>
<h3>重置密码</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/user/password')">
<p>用户ID(逗号分隔) <input name="userid" size="40" value="<c:out value="${param.userid}"/>"/></p>
<p>用户编码(逗号分隔，与用户ID对应) <input name="usercode" size="40" value="<c:out value="${param.usercode}"/>"/></p>
<p><label><input type="checkbox" name="loginpasswd" value="1" checked/>重置登录密码</label>
 <label><input type="checkbox" name="busipasswd" value="1"/>重置交易密码</label></p>
<p><input type="submit" value="重置"/> <a href="${ctx}/pelvirio/user/userlist">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
