<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>用户管理</title>
</head>
<body>
<h3>用户管理</h3>
<form id="searchform" onsubmit="return load()">
	用户编码 <input name="usercode"/> 姓名 <input name="personname"/>
	状态 <select name="state"><option></option><option>有效</option><option>锁定</option></select>
	页 <input name="page" value="1" size="3"/> 每页 <input name="rows" value="20" size="3"/>
	<input type="submit" value="查询"/>
	<a href="${ctx}/pelvirio/user/addpage">新增</a>
	<a href="javascript:view('queryUserModify')">修改</a>
	<a href="javascript:view('queryUserDetail')">详情</a>
	<a href="javascript:act('deleteUser', {id: ids('userid')})">删除</a>
	<a href="javascript:act('lockUser', {userid: ids('userid'), locktype: 'lock'})">锁定</a>
	<a href="javascript:act('lockUser', {userid: ids('userid'), locktype: 'unlock'})">解锁</a>
	<a href="javascript:location.href='${ctx}/pelvirio/user/resetpasswd?userid='+ids('userid')+'&usercode='+ids('usercode')">重置密码</a>
	<a href="javascript:location.href='${ctx}/pelvirio/user/exportUser?'+$('#searchform').serialize()">导出</a>
</form>
<form id="importform" onsubmit="return importUser(this)">
	导入Excel(用户账号,用户姓名,登录密码,基本岗位角色,兼任岗位角色,性别,联系电话,邮箱) <input type="file" name="file"/> <input type="submit" value="导入"/>
</form>
<p>共 <span id="total">0</span> 条 <span id="msg"></span></p>
<table id="usergrid" border="1"></table>
<script>
// rows are UserInfoDomain: {user: SysUser, stdrole: SysUserrole, otherrolelist: [...]}
var cols = [['user', 'usercode', '用户编码'], ['user', 'personname', '姓名'], ['stdrole', 'rolename', '基本岗位'], ['user', 'phoneno', '手机'],
 ['user', 'email', '邮箱'], ['user', 'state', '状态'], ['user', 'effdate', '生效日期'], ['user', 'expdate', '失效日期']];
var rows = [];
function load(){
 $.post('${ctx}/pelvirio/user/queryUser', $('#searchform').serialize(), function(d){
  if (!d.rows) { $('#msg').text(d.resultdesc); return; }
  rows = d.rows;
  var h = '<tr><th></th>' + $.map(cols, function(c){ return '<th>' + c[2] + '</th>'; }).join('') + '</tr>';
  $.each(rows, function(i, r){
   h += '<tr><td><input type="checkbox" value="' + i + '"/></td>' + $.map(cols, function(c){ var v = r[c[0]] && r[c[0]][c[1]]; return '<td>' + $('<i>').text(v == null ? '' : v).html() + '</td>'; }).join('') + '</tr>';
  });
  $('#usergrid').html(h); $('#total').text(d.total);
 }, 'json');
 return false;
}
function ids(name){ return $.map($('#usergrid :checked'), function(c){ return rows[c.value].user[name]; }).join(','); }
function view(route){ var id = ids('userid'); if (id) location.href = '${ctx}/pelvirio/user/' + route + '?userid=' + id.split(',')[0]; }
function act(route, data){ $.post('${ctx}/pelvirio/user/' + route, data, function(r){ $('#msg').text(r.resultdesc); load(); }, 'json'); }
// the file goes to the file service first; its fileid is then imported
function importUser(f){
 $.ajax({url: '${ctx}/pelvirio/file/upload', type: 'POST', data: new FormData(f), processData: false, contentType: false, dataType: 'json', success: function(r){
  if (r.resultcode != 'SUCCESS') { $('#msg').text(r.resultdesc); return; }
  $.post('${ctx}/pelvirio/user/importUser', {fileid: r.object.fileid}, function(r){ $('#msg').text(r.resultdesc + (r.object ? ' ' + JSON.stringify(r.object) : '')); load(); }, 'json');
 }});
 return false;
}
load();
</script>
</body>
</html>
