<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>修改岗位角色</title></head>
<body>
<h3>修改岗位角色</h3>
<form id="f" action="${ctx}/pelvirio/role/modifyRole" method="post" onsubmit="return save(this)">
<p>岗位角色ID <input name="roleid" value="<c:out value='${param.roleid}'/>" readonly></p>
<p>名称 <input name="rolename"></p>
<p>等级 <input name="rolelvl"></p>
<p>类型 <select name="roletype"><option>组织岗位角色</option><option>标准岗位角色</option></select></p>
<p>组织ID <input name="orgid"></p>
<p>人数限制 <input name="usercount"></p>
<p>状态 <select name="state"><option>有效</option><option>无效</option></select></p>
<p>职责 <input name="dutydesc" size="60"></p>
<p>备注 <input name="remark" size="60"></p>
<input type="hidden" name="permissionid">
<p>功能权限</p><ul id="tree"></ul>
<p><button>保存</button> <a href="${ctx}/pelvirio/role/rolelist">返回</a> <span id="msg"></span></p>
</form>
<script>
var f=document.getElementById("f"),roleid=encodeURIComponent(f.roleid.value);
function post(u){return fetch(u,{method:"POST",credentials:"same-origin"}).then(function(r){return r.json()})}
// the role's fields, then the signed-in user's permission tree with the role's permissions checked
post("${ctx}/pelvirio/role/queryId?roleid="+roleid).then(function(d){var r=d.object||{};
 ["rolename","rolelvl","roletype","orgid","usercount","state","dutydesc","remark"].forEach(function(k){if(r[k]!=null)f[k].value=r[k]});
 if(!d.object)document.getElementById("msg").textContent=d.resultdesc;});
post("${ctx}/pelvirio/permission/getpermissiontree?roleid="+roleid).then(function(d){
 var h="";(d.object||[]).forEach(function(n){if(n.orgnode)h+="<li><label><input type='checkbox' value='"+n.orgnode+"'"+(n.checked?" checked":"")+">"+n.name+" ("+n.orgnode+")</label></li>"});
 document.getElementById("tree").innerHTML=h;});
function save(f){var ids=[];f.querySelectorAll("#tree input:checked").forEach(function(i){ids.push(i.value)});f.permissionid.value=ids.join(",");
 fetch(f.action,{method:"POST",credentials:"same-origin",body:new URLSearchParams(new FormData(f))}).then(function(r){return r.text()}).then(function(t){document.getElementById("msg").textContent=t});return false;}
</script>
</body></html>
