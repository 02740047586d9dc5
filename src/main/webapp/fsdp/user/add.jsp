<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>新增用户</title>
</head>
<body>
<h3>新增用户</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/user/addUser', ['phoneno', 'email', 'loginpasswd'])">
<p>用户编码 <input name="usercode"/> 登录密码 <input type="password" name="loginpasswd"/></p>
<p>姓名 <input name="personname"/> 性别 <select name="gender"><option>男</option><option>女</option></select></p>
<p>身份证号码 <input name="idnumber"/> 手机号码 <input name="phoneno"/> 邮箱 <input name="email"/></p>
<p>邮编 <input name="postcode"/> 地址 <input name="address" size="40"/></p>
<p>生效日期 <input name="effdate" value="2014-01-01"/> 失效日期 <input name="expdate" value="2099-01-01"/></p>
<p><p2:choose id="roleid" label="基本岗位" onclick="window.open('${ctx}/pelvirio/role/choosepost')"/> 兼任岗位角色ID(逗号分隔) <input name="roleids"/></p>
<p>身份认证码 <input name="authcode"/> 备注 <input name="remark" size="40"/></p>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/user/userlist">返回</a></p>
</form>
<p id="msg"></p>
<script>
// the post chooser (role/choosepost) hands the checked roles back here
function chooseCallback(ids, names) { $('#roleid').val(ids); $('#roleidname').val(names); }
</script>
</body>
</html>
