<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %><%@ include file="/fsdp/question/_load.jspf" %>
<title>问题详情</title>
</head>
<body>
<h3>问题详情</h3>
<table border="1">
<tr><th>标题</th><td id="v_title"></td><th>状态</th><td id="v_status"></td></tr>
<tr><th>发起人</th><td id="v_initiator"></td><th>发生时间</th><td id="v_happentime"></td></tr>
<tr><th>问题描述</th><td colspan="3" id="v_questiondesc"></td></tr>
<tr><th>处理人</th><td id="v_dealman"></td><th>处理时间</th><td id="v_dealtime"></td></tr>
<tr><th>处理描述</th><td colspan="3" id="v_dealdesc"></td></tr>
<tr><th>附件</th><td id="v_attachment"></td><th>备注</th><td id="v_remark"></td></tr>
<tr><th>创建时间</th><td id="v_createtime"></td><th>操作时间</th><td id="v_optime"></td></tr>
</table>
<p><a href="${ctx}/pelvirio/question/list">返回</a></p>
<p id="msg"></p>
</body>
</html>
