<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/staticdata/_head.jspf" %>
<title>修改数据字典</title>
</head>
<body>
<h3>修改数据字典</h3>
<form id="f" onsubmit="return post(this, '${ctx}/pelvirio/staticdata/modifyStaticdata', formdata(this))">
<input type="hidden" name="typeid" value="<c:out value="${param.typeid}"/>"/>
<%@ include file="/fsdp/staticdata/_form.jspf" %>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/staticdata/list">返回</a></p>
</form>
<p id="msg"></p>
<script>
$.post('${ctx}/pelvirio/staticdata/queryStaticdataById', {typeid: $('#f [name=typeid]').val()}, function(r) {
	if (r.resultcode != 'SUCCESS') { $('#msg').text(r.resultdesc); return; }
	var d = r.object, f = $('#f');
	$.each(d.statictype, function(k, v) { f.find('[name=' + k + ']').not('[type=hidden]').val(v); });
	f.find('[name=configtype]').change();
	if (d.staticsql) f.find('[name=sqlscript]').val(d.staticsql.sqlscript);
	$.each(d.staticdatalist || [], function(i, e) {
		var row = i == 0 ? $('#kv tr.kvrow:first') : addrow();
		row.find('[name=data_attrname]').val(e.attrname);
		row.find('[name=data_attrvalue]').val(e.attrvalue);
		row.find('[name=data_orderseq]').val(e.orderseq);
		row.find('[name=data_remark]').val(e.remark);
	});
}, 'json');
</script>
</body>
</html>
