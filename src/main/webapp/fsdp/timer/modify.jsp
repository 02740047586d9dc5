<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改定时任务</title></head>
<body>
<h3>修改定时任务</h3>
<form id="timerform" method="post" action="${pageContext.request.contextPath}/pelvirio/timer/modify">
	<input type="hidden" name="id" value="${fn:escapeXml(param.id)}">
	<p>任务名称 <input name="name"></p>
	<p>bean类名 <input name="beanname"></p>
	<p>方法 <input name="method"></p>
	<p>CRON <input name="cron"></p>
	<p><button type="submit">保存</button></p>
</form>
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
