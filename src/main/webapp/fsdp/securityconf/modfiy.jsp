<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>密码规则设置</title>
</head>
<body>
<h3>密码规则设置</h3>
<form id="f" onsubmit="return post(this, '${ctx}/pelvirio/securityconf/insertSecurityconf')">
<p>密码类型 <select name="passwdtype" onchange="load(this.value)"><option>登录密码</option><option>交易密码</option></select></p>
<p>有效天数 <input name="validday"/> 最小长度 <input name="minlength"/> 最大长度 <input name="maxlength"/></p>
<p>特殊字符最小数量 <input name="specialnum"/> 大写字母最小数量 <input name="capitalnum"/></p>
<p>小写字母最小数量 <input name="lowercasenum"/> 数字最小数量 <input name="digitalnum"/></p>
<p>备注 <input name="remark" size="40"/></p>
<p><input type="submit" value="保存"/> <a href="${ctx}/pelvirio/securityconf/list">返回</a></p>
</form>
<p id="msg"></p>
<script>
// fills the form with the saved rule of the type (querybyid)
function load(type){
 $.post('${ctx}/pelvirio/securityconf/querybyid', {passwdtype: type}, function(r){
  $('#msg').text(r.resultdesc);
  $.each(r.object || {}, function(k, v){ if (k != 'passwdtype') $('#f [name=' + k + ']').val(v); });
 }, 'json');
}
load('登录密码');
</script>
</body>
</html>
