<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>密码规则</title>
</head>
<body>
<h3>密码规则</h3>
<%-- both types checked: no filter --%>
<form onsubmit="var t = $('#passwdtype').val(); $('#confgrid').datagrid('load', {passwdtype: /,/.test(t) ? '' : t}); return false;">
	密码类型 <p2:checkbox id="passwdtype" datasource="密码类型"/>
	<input type="submit" value="查询"/> <a href="${ctx}/pelvirio/securityconf/editindex">编辑</a>
</form>
<p:grid id="confgrid" url="${ctx}/pelvirio/securityconf/querySecurityconf" fit="false" height="300">
	<p:field code="passwdtype" name="密码类型" width="80"/>
	<p:field code="validday" name="有效天数" width="70"/>
	<p:field code="minlength" name="最小长度" width="70"/>
	<p:field code="maxlength" name="最大长度" width="70"/>
	<p:field code="specialnum" name="特殊字符数" width="80"/>
	<p:field code="capitalnum" name="大写字母数" width="80"/>
	<p:field code="lowercasenum" name="小写字母数" width="80"/>
	<p:field code="digitalnum" name="数字数" width="60"/>
	<p:field code="remark" name="备注" width="150"/>
</p:grid>
</body>
</html>
