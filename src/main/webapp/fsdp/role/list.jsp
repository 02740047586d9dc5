<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>岗位角色</title></head>
<body>
<h3>岗位角色</h3>
<form id="q" action="${ctx}/pelvirio/role/queryRole" method="post" onsubmit="return load(this)">
名称 <input name="rolename"> 类型 <select name="roletype"><option></option><option>标准岗位角色</option><option>组织岗位角色</option></select>
状态 <select name="state"><option></option><option>有效</option><option>无效</option></select>
页 <input name="page" value="1" size="3"> 每页 <input name="rows" value="20" size="3"> <button>查询</button>
</form>
<p><a href="${ctx}/pelvirio/role/addpage">新增岗位角色</a></p>
<form action="${ctx}/pelvirio/role/modifypage" method="get">岗位角色ID <input name="roleid"> <button>修改</button></form>
<form id="d" action="${ctx}/pelvirio/role/deleteRole" method="post" onsubmit="return load(this)">岗位角色ID(逗号分隔) <input name="id" size="40"> <button>删除</button></form>
<p>共 <span id="total">0</span> 条 <span id="msg"></span></p>
<table id="grid" border="1" data-cols="roleid,rolename,rolelvl,roletype,orgid,orgname,state,usercount,dutydesc,remark"></table>
<script>
// posts the form to its route; a grid reply ({total, rows}) fills the table, any other reply is shown as text
function load(f){fetch(f.action,{method:"POST",credentials:"same-origin",body:new URLSearchParams(new FormData(f))}).then(function(r){return r.json()}).then(function(d){
 var t=document.getElementById("grid"),cols=t.getAttribute("data-cols").split(","),h="<tr><th>"+cols.join("</th><th>")+"</th></tr>";
 if(!d.rows){document.getElementById("msg").textContent=JSON.stringify(d);if(f.id!="q")load(document.getElementById("q"));return;}
 d.rows.forEach(function(r){h+="<tr><td>"+cols.map(function(c){return r[c]==null?"":String(r[c]).replace(/&/g,"&amp;").replace(/</g,"&lt;")}).join("</td><td>")+"</td></tr>"});
 t.innerHTML=h;document.getElementById("total").textContent=d.total;});return false;}
load(document.getElementById("q"));
</script>
</body></html>
