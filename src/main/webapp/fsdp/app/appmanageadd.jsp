<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %><%@ include file="/fsdp/app/_load.jspf" %>
<title>应用</title>
</head>
<body>
<h3>${empty appid ? '新增应用' : '修改应用'}</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/app/${empty appid ? 'add' : 'update'}')">
<input type="hidden" name="appid"/>
<p>应用名称 <input name="appname"/></p>
<p>应用描述<br/><textarea name="appdesc" rows="3" cols="60"></textarea></p>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/app/applist">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
