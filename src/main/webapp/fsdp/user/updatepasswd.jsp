<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>修改密码</title>
</head>
<body>
<h3>修改密码</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/config/modifypassword', ['lastbptime', 'lastlptime', 'loginpasswd'])">
<input type="hidden" name="opcode" value="modifypassword"/>
<input type="hidden" name="sessionid" value="${pageContext.session.id}"/>
<p>原密码 <input type="password" name="lastbptime"/></p>
<p>新密码 <input type="password" name="loginpasswd"/> (至少8位，由数字、字母与特殊字符组成)</p>
<p>确认新密码 <input type="password" name="lastlptime"/></p>
<p>验证码 <input name="verifycode" size="6"/> <img src="${ctx}/pelvirio/oper/graphicscode?opcode=modifypassword&sessionid=${pageContext.session.id}" alt="验证码" onclick="this.src=this.src.replace(/&t=.*$/,'')+'&t='+new Date().getTime()"/></p>
<p><input type="submit" value="修改"/></p>
</form>
<p id="msg"></p>
</body>
</html>
