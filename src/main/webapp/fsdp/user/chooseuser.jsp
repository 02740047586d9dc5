<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>选择用户</title>
</head>
<body>
<h3>选择用户</h3>
<form onsubmit="return search(this)">
	编码/姓名/手机/邮箱 <input name="usercode"/> 排除的用户 <p:usermultiselect id="exwin" title="选择排除的用户" idfield="userid" namefield="exnames"/> <input type="submit" value="查询"/>
</form>
<table id="users" border="1"></table>
<p>已选: <span id="chosen"></span></p>
<script>
function search(f){
 $.post('${ctx}/pelvirio/user/querybyselect', $(f).serialize(), function(r){
  var h = '<tr><th></th><th>用户编码</th><th>姓名</th></tr>';
  $.each(r.object || [], function(i, u){ h += '<tr><td><input type="checkbox" value="' + $('<i>').text(u.usercode).html() + '"></td><td>' + $('<i>').text(u.usercode).html() + '</td><td>' + $('<i>').text(u.personname).html() + '</td></tr>'; });
  $('#users').html(h);
  $('#users :checkbox').change(function(){ $('#chosen').text($.map($('#users :checked'), function(c){ return c.value; }).join(',')); });
 }, 'json');
 return false;
}
</script>
</body>
</html>
