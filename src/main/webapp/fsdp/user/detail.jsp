<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>用户详情</title>
</head>
<body>
<h3>用户详情</h3>
<table border="1">
<tr><th>用户ID</th><td><c:out value="${sysuser.userid}"/></td><th>用户编码</th><td><c:out value="${sysuser.usercode}"/></td></tr>
<tr><th>姓名</th><td><c:out value="${sysuser.personname}"/></td><th>性别</th><td><c:out value="${sysuser.gender}"/></td></tr>
<tr><th>身份证号码</th><td><c:out value="${sysuser.idnumber}"/></td><th>手机号码</th><td><c:out value="${sysuser.phoneno}"/></td></tr>
<tr><th>邮箱</th><td><c:out value="${sysuser.email}"/></td><th>邮编</th><td><c:out value="${sysuser.postcode}"/></td></tr>
<tr><th>地址</th><td colspan="3"><c:out value="${sysuser.address}"/></td></tr>
<tr><th>生效日期</th><td><c:out value="${sysuser.effdate}"/></td><th>失效日期</th><td><c:out value="${sysuser.expdate}"/></td></tr>
<tr><th>状态</th><td><c:out value="${sysuser.state}"/></td><th>创建时间</th><td><c:out value="${sysuser.createtime}"/></td></tr>
<tr><th>基本岗位</th><td colspan="3"><c:out value="${stdrole.rolename}"/> (<c:out value="${stdrole.orgname}"/>)</td></tr>
<tr><th>兼任岗位</th><td colspan="3"><c:forEach items="${otherrole}" var="r" varStatus="s"><c:if test="${!s.first}">, </c:if><c:out value="${r.rolename}"/> (<c:out value="${r.orgname}"/>)</c:forEach></td></tr>
<tr><th>备注</th><td colspan="3"><c:out value="${sysuser.remark}"/></td></tr>
</table>
<p><a href="${ctx}/pelvirio/user/userlist">返回</a></p>
</body>
</html>
