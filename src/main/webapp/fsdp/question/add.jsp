<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<script src="${ctx}/resource/js/finedoui/upload/pelvirio.upload.js"></script>
<title>新增问题</title>
</head>
<body>
<h3>新增问题</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/question/add')">
<p>标题 <input name="title"/> 发生时间 <input name="happentime" placeholder="yyyy-MM-dd HH:mm:ss"/></p>
<p>发起人 <input name="initiator"/> 发起人姓名 <input name="initiatorname"/></p>
<p>问题描述<br/><textarea name="questiondesc" rows="4" cols="60"></textarea></p>
<p>附件 <p2:file id="attachment"/> 备注 <input name="remark"/></p>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/question/list">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
