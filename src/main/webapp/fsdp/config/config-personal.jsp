<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>个人配置</title>
</head>
<body>
<h3>个人配置</h3>
<c:set var="me" value="${sessionScope.LOGINDOMAIN_KEY.sysuser}"/>
<p>用户编码 <c:out value="${me.usercode}"/> 姓名 <c:out value="${me.personname}"/></p>
<form onsubmit="return post(this, '${ctx}/pelvirio/config/modifyproperty')">
<p>性别 <input name="gender" value="<c:out value="${me.gender}"/>"/> 手机号码 <input name="phoneno" value="<c:out value="${me.phoneno}"/>"/> 邮箱 <input name="email" value="<c:out value="${me.email}"/>"/></p>
<p>邮编 <input name="postcode" value="<c:out value="${me.postcode}"/>"/> 地址 <input name="address" size="40" value="<c:out value="${me.address}"/>"/></p>
<p>备注 <input name="remark" size="40"/></p>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/config/updatepasswd">修改密码</a></p>
</form>
<p id="msg"></p>
</body>
</html>
