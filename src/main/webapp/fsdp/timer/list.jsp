<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>定时任务</title>
</head>
<body>
<h3>定时任务</h3>
<p:grid id="timergrid" url="${pageContext.request.contextPath}/pelvirio/timer/query" title="定时任务" pagination="false" fit="false">
	<p:field code="id" name="任务ID"/>
	<p:field code="name" name="任务名称"/>
	<p:field code="beanname" name="bean类名"/>
	<p:field code="method" name="方法"/>
	<p:field code="cron" name="CRON"/>
	<p:field code="optdate" name="操作时间"/>
</p:grid>
<p><a href="${pageContext.request.contextPath}/pelvirio/timer/addpage">新增</a></p>
<form method="get">
	任务ID <input name="id">
	<button formaction="${pageContext.request.contextPath}/pelvirio/timer/modifypage">修改</button>
	<button formaction="${pageContext.request.contextPath}/pelvirio/timer/detail">详情</button>
	<button formaction="${pageContext.request.contextPath}/pelvirio/timer/timelogpage">执行日志</button>
	<button formaction="${pageContext.request.contextPath}/pelvirio/timer/delete" formmethod="post">删除</button>
</form>
</body>
</html>
