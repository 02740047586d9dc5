<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %><%@ include file="/fsdp/app/_load.jspf" %>
<title>发布版本</title>
</head>
<body>
<h3>发布版本：<span id="v_appname"></span></h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/app/addappversion')">
<input type="hidden" name="appid" value="${appid}"/>
<p>版本号 <input name="version"/> 版本类型 <select name="versiontype"><option>正式版本</option><option>灰度版本</option></select>
	升级方式 <input name="uptype"/> 升级要求 <input name="demand"/></p>
<p>平台 <input name="platform"/> 标签 <input name="tag"/> 安装包文件ID <input name="fileid"/></p>
<p>更新内容<br/><textarea name="content" rows="4" cols="60"></textarea></p>
<p><input type="submit" value="发布"/> <a href="${ctx}/pelvirio/app/applist">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
