<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>数据字典导入结果</title>
</head>
<body>
<h3>数据字典导入结果</h3>
<c:choose>
<c:when test="${empty importresult}"><p>导入失败</p></c:when>
<c:otherwise>
<p>总行数 ${importresult.rowcount}，成功 ${importresult.successcount}，失败 ${importresult.failcount}</p>
<ul>
<c:forEach items="${importresult.faillist}" var="f"><li><c:out value="${f.resultdesc}"/></li></c:forEach>
</ul>
</c:otherwise>
</c:choose>
<p><a href="${ctx}/pelvirio/staticdata/list">返回</a></p>
</body>
</html>
