<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>定时任务详情</title></head>
<body>
<h3>定时任务详情</h3>
<table>
	<tr><th>任务ID</th><td><span id="id">${fn:escapeXml(param.id)}</span></td></tr>
	<tr><th>任务名称</th><td><span id="name"></span></td></tr>
	<tr><th>bean类名</th><td><span id="beanname"></span></td></tr>
	<tr><th>方法</th><td><span id="method"></span></td></tr>
	<tr><th>CRON</th><td><span id="cron"></span></td></tr>
	<tr><th>操作时间</th><td><span id="optdate"></span></td></tr>
</table>
<p><a href="${pageContext.request.contextPath}/pelvirio/timer/timelogpage?id=${fn:escapeXml(param.id)}">执行日志</a></p>
<script>
// 按 id 查询任务并填入页面
var x = new XMLHttpRequest();
x.open("POST", "${pageContext.request.contextPath}/pelvirio/timer/querybyid");
x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
x.onload = function () {
	var t = JSON.parse(x.responseText).object || {};
	for (var k in t) {
		var f = document.getElementById(k) || document.getElementsByName(k)[0];
		if (f) { if ("value" in f) f.value = t[k]; else f.textContent = t[k]; }
	}
};
x.send("id=${fn:escapeXml(param.id)}");
</script>
</body>
</html>
