<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新增定时任务</title></head>
<body>
<h3>新增定时任务</h3>
<form method="post" action="${pageContext.request.contextPath}/pelvirio/timer/add">
	<p>任务名称 <input name="name"></p>
	<p>bean类名 <input name="beanname"></p>
	<p>方法 <input name="method"></p>
	<p>CRON <input name="cron"></p>
	<p><button type="submit">保存</button></p>
</form>
</body>
</html>
