<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<title>定时任务执行日志</title>
</head>
<body>
<h3>定时任务执行日志：${fn:escapeXml(param.id)}</h3>
<p:grid id="timerloggrid" url="${pageContext.request.contextPath}/pelvirio/timer/querylog?id=${fn:escapeXml(param.id)}" title="执行日志" fit="false">
	<p:field code="exectime" name="执行时间"/>
	<p:field code="state" name="执行结果"/>
	<p:field code="retmsg" name="返回信息"/>
</p:grid>
</body>
</html>
