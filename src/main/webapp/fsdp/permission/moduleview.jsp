<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>功能权限</title></head>
<body>
<h3>功能模块</h3>
<form id="qm" data-grid="gm" action="${ctx}/pelvirio/module/query" method="post" onsubmit="return load(this)">
模块名称 <input name="modulename"> 包名称 <input name="packagename"> 页 <input name="page" value="1" size="3"> 每页 <input name="rows" value="20" size="3"> <button>查询</button>
</form>
<p><a href="${ctx}/pelvirio/module/addpage">新增模块</a></p>
<form action="${ctx}/pelvirio/module/queryId" method="get">模块ID <input name="moduleid"> <button>修改</button></form>
<form data-grid="gm" data-query="qm" action="${ctx}/pelvirio/module/delete" method="post" onsubmit="return load(this)">模块ID(逗号分隔) <input name="id" size="40"> <button>删除</button></form>
<table id="gm" border="1" data-cols="moduleid,modulename,packageid,packagename,moduledesc,state,version,remark"></table>

<h3>功能权限</h3>
<form id="qp" data-grid="gp" action="${ctx}/pelvirio/permission/query" method="post" onsubmit="return load(this)">
权限ID <input name="permissionid"> 模块ID <input name="moduleid"> 权限名称 <input name="permissionname"> 页 <input name="page" value="1" size="3"> 每页 <input name="rows" value="20" size="3"> <button>查询</button>
</form>
<form data-grid="gp" data-query="qp" method="post" onsubmit="return load(this)">
权限ID <input name="permissionid"> 模块ID <input name="moduleid"> 权限名称 <input name="permissionname"> 备注 <input name="remark">
<button formaction="${ctx}/pelvirio/permission/add">新增</button> <button formaction="${ctx}/pelvirio/permission/modify">修改</button>
</form>
<form data-grid="gp" data-query="qp" action="${ctx}/pelvirio/permission/delete" method="post" onsubmit="return load(this)">权限ID <input name="id"> <button>删除</button></form>
<table id="gp" border="1" data-cols="permissionid,permissionname,moduleid,modulename,remark"></table>

<h3>权限视图</h3>
<form id="qv" data-grid="gv" action="${ctx}/pelvirio/permission/queryperimissionview" method="post" onsubmit="return load(this)">节点ID <input name="nodeid"> <button>查询</button></form>
<form data-grid="gv" data-query="qv" method="post" onsubmit="return load(this)">
视图 <select name="viewid" id="views"></select> 节点ID <input name="nodeid"> 名称 <input name="nodename"> 上级节点 <input name="parentnodeid" value="0" size="10">
权限ID <input name="permissionid"> 序号 <input name="orderseq" value="1" size="3"> 入口 <input name="permissionentry"> 导航 <select name="isnavigation"><option>是</option><option>否</option></select> 备注 <input name="remark">
<button formaction="${ctx}/pelvirio/permission/permissionviewadd">新增</button> <button formaction="${ctx}/pelvirio/permission/permissionviewmodify">修改</button>
</form>
<form data-grid="gv" data-query="qv" action="${ctx}/pelvirio/permission/permissionviewdelete" method="post" onsubmit="return load(this)">节点ID(逗号分隔) <input name="id" size="40"> <button>删除</button></form>
<table id="gv" border="1" data-cols="viewid,nodeid,nodename,parentnodeid,orderseq,permissionid,permissionname,permissionentry,isnavigation,remark"></table>

<h3>模块功能权限</h3>
<form id="qr" data-grid="gr" action="${ctx}/pelvirio/rights/query" method="post" onsubmit="return load(this)">
权限名称 <input name="rightname"> 模块ID <input name="moduleid"> 页 <input name="page" value="1" size="3"> 每页 <input name="rows" value="20" size="3"> <button>查询</button>
</form>
<p><a href="${ctx}/pelvirio/rights/queryModuleForAdd">新增模块功能权限</a></p>
<form action="${ctx}/pelvirio/rights/queryId" method="get">权限ID <input name="rightid" size="40"> <button>修改</button></form>
<form data-grid="gr" data-query="qr" action="${ctx}/pelvirio/rights/delete" method="post" onsubmit="return load(this)">权限ID <input name="id" size="40"> <button>删除</button></form>
<table id="gr" border="1" data-cols="rightid,rightname,moduleid,modulename"></table>

<h3>权限视图树</h3>
<form id="qt" data-grid="gt" action="${ctx}/pelvirio/rightsview/queryViewTreeGrid" method="post" onsubmit="return load(this)">视图 <input name="viewid"> <button>查询</button></form>
<p><a href="${ctx}/pelvirio/rightsview/queryForAdd">新增节点</a></p>
<form action="${ctx}/pelvirio/rightsview/queryId" method="get">节点ID <input name="nodeid"> <button>修改</button></form>
<form data-grid="gt" data-query="qt" action="${ctx}/pelvirio/rightsview/delete" method="post" onsubmit="return load(this)">节点ID(逗号分隔) <input name="id" size="40"> <button>删除</button></form>
<table id="gt" border="1" data-cols="id,text,rightname,rightentry,isnavigation"></table>

<p id="msg"></p>
<script>
// posts the form to its route (or the pressed button's formaction); a list reply ({rows} or {object:[...]}, tree children
// flattened) fills the form's table, any other reply is shown as text and the section's query runs again
function load(f,ev){var b=(ev||window.event||{}).submitter,u=b&&b.formAction||f.action;
 fetch(u,{method:"POST",credentials:"same-origin",body:new URLSearchParams(new FormData(f))}).then(function(r){return r.json()}).then(function(d){
 var list=d.rows||(Array.isArray(d.object)?d.object:null);
 if(!list){document.getElementById("msg").textContent=JSON.stringify(d);var q=document.getElementById(f.getAttribute("data-query"));if(q)load(q);return;}
 var t=document.getElementById(f.getAttribute("data-grid")),cols=t.getAttribute("data-cols").split(","),h="<tr><th>"+cols.join("</th><th>")+"</th></tr>";
 (function rows(l,depth){l.forEach(function(r){h+="<tr><td>"+cols.map(function(c,i){var v=r[c]==null?"":String(r[c]).replace(/&/g,"&amp;").replace(/</g,"&lt;");return i==0?"&nbsp;&nbsp;".repeat(depth)+v:v}).join("</td><td>")+"</td></tr>";if(r.children)rows(r.children,depth+1)})})(list,0);
 t.innerHTML=h;});return false;}
["qm","qp","qv","qr","qt"].forEach(function(id){load(document.getElementById(id))});
fetch("${ctx}/pelvirio/permission/queryview",{method:"POST",credentials:"same-origin"}).then(function(r){return r.json()}).then(function(d){
 document.getElementById("views").innerHTML=(d.object||[]).map(function(v){return "<option>"+v.viewid+"</option>"}).join("")});
</script>
</body></html>
