<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %><%@ include file="/fsdp/question/_load.jspf" %>
<%@ taglib prefix="p" uri="/WEB-INF/tld/pelvirio.tld" %>
<link rel="stylesheet" href="${ctx}/webjars/jquery-easyui/1.5.21/css/easyui.css"/>
<script src="${ctx}/webjars/jquery-easyui/1.5.21/js/jquery.easyui.min.js"></script>
<title>处理问题</title>
</head>
<body>
<h3>处理问题：<span id="v_title"></span></h3>
<p id="v_questiondesc"></p>
<%-- only filled fields are sent: an empty 处理时间 would reach the DATETIME column as '' --%>
<form onsubmit="return post(this, '${ctx}/pelvirio/question/deal', $(this).find(':input').filter(function() { return this.value; }).serialize())">
<input type="hidden" name="questionid"/>
<p>处理人 <p:usersingleselect idfield="dealman" namefield="dealmanname"/> 处理时间 <input name="dealtime" placeholder="yyyy-MM-dd HH:mm:ss"/></p>
<p>处理描述<br/><textarea name="dealdesc" rows="4" cols="60"></textarea></p>
<p>备注 <input name="remark"/></p>
<p><input type="submit" value="处理"/> <a href="${ctx}/pelvirio/question/list">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
