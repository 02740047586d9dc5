<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>新增岗位角色</title></head>
<body>
<h3>新增岗位角色</h3>
<form id="f" action="${ctx}/pelvirio/role/addRole" method="post" onsubmit="return save(this)">
<p>名称 <input name="rolename"></p>
<p>等级 <input name="rolelvl"></p>
<p>类型 <select name="roletype"><option>组织岗位角色</option><option>标准岗位角色</option></select></p>
<p>组织ID <input name="orgid" value="X"></p>
<p>人数限制 <input name="usercount"></p>
<p>职责 <input name="dutydesc" size="60"></p>
<p>备注 <input name="remark" size="60"></p>
<input type="hidden" name="permissionid">
<p>功能权限</p><ul id="tree"></ul>
<p><button>保存</button> <a href="${ctx}/pelvirio/role/rolelist">返回</a> <span id="msg"></span></p>
</form>
<script>
// the permission tree of the signed-in user; the checked ids go to permissionid (comma-separated)
fetch("${ctx}/pelvirio/permission/getpermissiontree",{method:"POST",credentials:"same-origin"}).then(function(r){return r.json()}).then(function(d){
 var h="";(d.object||[]).forEach(function(n){if(n.orgnode)h+="<li><label><input type='checkbox' value='"+n.orgnode+"'"+(n.checked?" checked":"")+">"+n.name+" ("+n.orgnode+")</label></li>"});
 document.getElementById("tree").innerHTML=h;});
function save(f){var ids=[];f.querySelectorAll("#tree input:checked").forEach(function(i){ids.push(i.value)});f.permissionid.value=ids.join(",");
 fetch(f.action,{method:"POST",credentials:"same-origin",body:new URLSearchParams(new FormData(f))}).then(function(r){return r.text()}).then(function(t){document.getElementById("msg").textContent=t});return false;}
</script>
</body></html>
