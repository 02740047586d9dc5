<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>修改用户</title>
</head>
<body>
<h3>修改用户</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/user/modifyUser', ['phoneno', 'email'])">
<input type="hidden" name="userid" value="<c:out value="${sysuser.userid}"/>"/>
<input type="hidden" name="personid" value="<c:out value="${sysuser.personid}"/>"/>
<p>用户编码 <input name="usercode" value="<c:out value="${sysuser.usercode}"/>"/> 状态 <input name="state" value="<c:out value="${sysuser.state}"/>"/></p>
<p>姓名 <input name="personname" value="<c:out value="${sysuser.personname}"/>"/> 性别 <input name="gender" value="<c:out value="${sysuser.gender}"/>"/></p>
<p>身份证号码 <input name="idnumber" value="<c:out value="${sysuser.idnumber}"/>"/> 手机号码 <input name="phoneno" value="<c:out value="${sysuser.phoneno}"/>"/> 邮箱 <input name="email" value="<c:out value="${sysuser.email}"/>"/></p>
<p>邮编 <input name="postcode" value="<c:out value="${sysuser.postcode}"/>"/> 地址 <input name="address" size="40" value="<c:out value="${sysuser.address}"/>"/></p>
<p>生效日期 <input name="effdate" value="<c:out value="${sysuser.effdate}"/>"/> 失效日期 <input name="expdate" value="<c:out value="${sysuser.expdate}"/>"/></p>
<p>基本岗位角色ID <input name="roleid" value="<c:out value="${stdrole.roleid}"/>"/> (<c:out value="${stdrole.rolename}"/>)
 兼任岗位角色ID(逗号分隔) <input name="roleids" value="<c:forEach items="${otherrole}" var="r" varStatus="s"><c:if test="${!s.first}">,</c:if><c:out value="${r.roleid}"/></c:forEach>"/></p>
<p>身份认证码 <input name="authcode" value="<c:out value="${sysuser.authcode}"/>"/> 备注 <input name="remark" size="40" value="<c:out value="${sysuser.remark}"/>"/></p>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/user/userlist">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
