<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %><%@ include file="/fsdp/question/_load.jspf" %>
<title>修改问题</title>
</head>
<body>
<h3>修改问题</h3>
<form onsubmit="return post(this, '${ctx}/pelvirio/question/modify')">
<input type="hidden" name="questionid"/>
<p>标题 <input name="title"/> 发生时间 <input name="happentime"/></p>
<p>发起人 <input name="initiator"/> 发起人姓名 <input name="initiatorname"/> 状态 <select name="status"><option>待处理</option><option>已处理</option></select></p>
<p>问题描述<br/><textarea name="questiondesc" rows="4" cols="60"></textarea></p>
<p>附件 <input name="attachment"/> 备注 <input name="remark"/></p>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/question/list">返回</a></p>
</form>
<p id="msg"></p>
</body>
</html>
