<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>修改系统参数</title>
</head>
<body>
<h3>修改系统参数</h3>
<form id="f" onsubmit="return post(this, '${ctx}/pelvirio/sysparam/modifySysParam')">
<input type="hidden" name="paramid" value="<c:out value="${param.paramid}"/>"/>
<%@ include file="/fsdp/sysparam/_form.jspf" %>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/sysparam/list">返回</a></p>
</form>
<p id="msg"></p>
<script>
$.post('${ctx}/pelvirio/sysparam/querySysParamById', {paramid: $('#f [name=paramid]').val()}, function(r) {
	if (r.resultcode != 'SUCCESS') { $('#msg').text(r.resultdesc); return; }
	$.each(r.object, function(k, v) { $('#f [name=' + k + ']').not('[type=hidden]').val(v); });
}, 'json');
</script>
</body>
</html>
