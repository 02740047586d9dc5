<%@ page pageEncoding="UTF-8" %><%@ include file="/fsdp/user/_head.jspf" %>
<title>用户管理</title>
</head>
<body>
<h3>用户管理</h3>
<form id="searchform" onsubmit="return load()">
	用户编码 <input name="usercode"/> 姓名 <input name="personname"/>
	状态 <p2:radio id="state" datasource="用户状态"/>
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
<p id="msg"></p>
<p:grid id="usergrid" url="${ctx}/pelvirio/user/queryUser" fit="false">
	<p:field code="ck" checkbox="true"/>
	<p:field code="usercode" name="用户编码" formatter="usercol.usercode" width="100"/>
	<p:field code="personname" name="姓名" formatter="usercol.personname" width="100"/>
	<p:field code="rolename" name="基本岗位" formatter="usercol.rolename" width="120"/>
	<p:field code="phoneno" name="手机" formatter="usercol.phoneno" width="110"/>
	<p:field code="email" name="邮箱" formatter="usercol.email" width="150"/>
	<p:field code="state" name="状态" formatter="usercol.state" width="60"/>
	<p:field code="effdate" name="生效日期" formatter="usercol.effdate" width="90"/>
	<p:field code="expdate" name="失效日期" formatter="usercol.expdate" width="90"/>
</p:grid>
<script>
// rows are UserInfoDomain: {user: SysUser, stdrole: SysUserrole, otherrolelist: [...]}; usercol.<name> shows that property of row.user (rolename: of row.stdrole)
var usercol = {};
$.each(['usercode', 'personname', 'rolename', 'phoneno', 'email', 'state', 'effdate', 'expdate'], function(i, f){
 usercol[f] = function(v, r){ var o = f == 'rolename' ? r.stdrole : r.user; return $('<i>').text(o && o[f] != null ? o[f] : '').html(); };
});
function load(){
 var q = {}; $.each($('#searchform').serializeArray(), function(i, e){ q[e.name] = e.value; });
 PELVIRIO.Action.doSearch('usergrid', '${ctx}/pelvirio/user/queryUser', q);
 return false;
}
function ids(name){ return $.map($('#usergrid').datagrid('getSelections'), function(r){ return r.user[name]; }).join(','); }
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
</script>
</body>
</html>
