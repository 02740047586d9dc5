<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>新增系统参数</title>
</head>
<body>
<h3>新增系统参数</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/sysparam/addSysParam')">
<%@ include file="/fsdp/sysparam/_form.jspf" %>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/sysparam/list">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
