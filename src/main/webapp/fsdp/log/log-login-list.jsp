<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>登录日志</title></head>
<body>
<h3>登录日志</h3>
<form id="q" action="${ctx}/pelvirio/log/queryLoginLog" method="post" onsubmit="return load(this)">
用户ID <input name="userid"> IP <input name="ipaddr"> 状态 <input name="state" size="6"> 登录时间 <input name="logindatebegin" placeholder="yyyy-MM-dd HH:mm:ss"> 至 <input name="logindateend" placeholder="yyyy-MM-dd HH:mm:ss">
页 <input name="page" value="1" size="3"> 每页 <input name="rows" value="20" size="3"> <button>查询</button>
</form>
<p>共 <span id="total">0</span> 条 <span id="msg"></span></p>
<table id="grid" border="1" data-cols="loginid,userid,username,ipaddr,loginsource,logindate,state,logouttype,logoutdate,token"></table>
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
