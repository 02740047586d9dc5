<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>令牌</title></head>
<body>
<h3>令牌</h3>
<form id="q" action="${ctx}/pelvirio/token/query" method="post" onsubmit="return load(this)">
令牌 <input name="tokenid"> 用户ID <input name="userid"> 类型 <select name="tokentype"><option></option><option>时效性</option><option>一次性</option></select>
页 <input name="page" value="1" size="3"> 每页 <input name="rows" value="20" size="3"> <button>查询</button>
</form>
<p><a href="${ctx}/pelvirio/token/addindex">新增令牌</a></p>
<form id="d" action="${ctx}/pelvirio/token/delete" method="post" onsubmit="return load(this)">令牌(逗号分隔) <input name="id" size="40"> <button>删除</button></form>
<form id="r" action="${ctx}/pelvirio/token/refresh" method="post" onsubmit="return load(this)">令牌 <input name="tokenid" size="40"> <button>刷新</button></form>
<p>共 <span id="total">0</span> 条 <span id="msg"></span></p>
<table id="grid" border="1" data-cols="token,tokentype,userid,url,iplimit,opentoken,exptime,createtime,optsn"></table>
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
