<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>选择标准岗位</title></head>
<body>
<h3>选择标准岗位</h3>
<form id="q" action="${ctx}/pelvirio/role/querybyselect" method="post" onsubmit="return load(this)">
<input type="hidden" name="roletype" value="标准岗位角色">
名称 <input name="rolename"> 组织ID <input name="orgid"> 排除(岗位角色ID,逗号分隔) <input name="roleid" value="<c:out value='${param.roleid}'/>"> <button>查询</button>
</form>
<table id="grid" border="1"></table>
<p><button onclick="choose()">确定</button> <span id="msg"></span></p>
<script>
// lists the valid roles of this type; 确定 hands the checked ids and names to the opening page's chooseCallback(ids, names)
function load(f){fetch(f.action,{method:"POST",credentials:"same-origin",body:new URLSearchParams(new FormData(f))}).then(function(r){return r.json()}).then(function(d){
 var h="<tr><th></th><th>roleid</th><th>rolename</th><th>orgname</th></tr>",e=function(s){return s==null?"":String(s).replace(/&/g,"&amp;").replace(/</g,"&lt;").replace(/'/g,"&#39;")};
 (d.object||[]).forEach(function(r){h+="<tr><td><input type='checkbox' value='"+e(r.roleid)+"' data-name='"+e(r.rolename)+"'></td><td>"+e(r.roleid)+"</td><td>"+e(r.rolename)+"</td><td>"+e(r.orgname)+"</td></tr>"});
 document.getElementById("grid").innerHTML=h;if(!d.object)document.getElementById("msg").textContent=d.resultdesc;});return false;}
function choose(){var ids=[],names=[];document.querySelectorAll("#grid input:checked").forEach(function(i){ids.push(i.value);names.push(i.getAttribute("data-name"))});
 var w=window.opener||window.parent;if(w&&w!==window&&w.chooseCallback)w.chooseCallback(ids.join(","),names.join(","));else document.getElementById("msg").textContent=ids.join(",");}
load(document.getElementById("q"));
</script>
</body></html>
