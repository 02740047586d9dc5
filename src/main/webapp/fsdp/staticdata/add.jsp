<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>新增数据字典</title>
</head>
<body>
<h3>新增数据字典</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/staticdata/addStaticdata', formdata(this))">
<%@ include file="/fsdp/staticdata/_form.jspf" %>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/staticdata/list">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
