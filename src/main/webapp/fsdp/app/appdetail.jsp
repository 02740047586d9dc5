<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %><%@ include file="/fsdp/app/_load.jspf" %>
<title>应用详情</title>
</head>
<body>
<h3>应用详情</h3>
<table border="1">
<tr><th>应用ID</th><td id="v_appid"></td><th>应用名称</th><td id="v_appname"></td></tr>
<tr><th>应用描述</th><td colspan="3" id="v_appdesc"></td></tr>
<tr><th>操作员</th><td id="v_opuserid"></td><th>操作时间</th><td id="v_optime"></td></tr>
</table>
<h4>版本</h4>
<p2:grid id="versiongrid" url="${ctx}/pelvirio/app/queryappversion?appid=${appid}">
	<p2:field code="version" name="版本号"/>
	<p2:field code="versiontype" name="版本类型"/>
	<p2:field code="uptype" name="升级方式"/>
	<p2:field code="platform" name="平台"/>
	<p2:field code="tag" name="标签"/>
	<p2:field code="publishtime" name="发布时间"/>
</p2:grid>
<h4>灰度目标</h4>
<p2:grid id="graygrid" url="${ctx}/pelvirio/app/querygray?appid=${appid}">
	<p2:field code="objid" name="灰度目标"/>
</p2:grid>
<p><a href="${ctx}/pelvirio/app/applist">返回</a></p>
<p id="msg"></p>
</body>
</html>
