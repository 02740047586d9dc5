<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>新增功能模块</title></head>
<body>
<h3>新增功能模块</h3>
<form action="${ctx}/pelvirio/module/add" method="post">
<p>包 <select name="packageid" id="packages"></select></p>
<p>模块名称 <input name="modulename"></p>
<p>描述 <input name="moduledesc" size="60"></p>
<p>状态 <select name="state"><option>有效</option><option>无效</option></select></p>
<p>版本 <input name="version" value="1.0"></p>
<p>备注 <input name="remark" size="60"></p>
<p><button>保存</button> <a href="${ctx}/pelvirio/permission/moduleview">返回</a></p>
</form>
<script>
fetch("${ctx}/pelvirio/module/querypackage",{method:"POST",credentials:"same-origin"}).then(function(r){return r.json()}).then(function(d){
 document.getElementById("packages").innerHTML=(d.object||[]).map(function(p){return "<option value='"+p.packageid+"'>"+p.packagename+"</option>"}).join("")});
</script>
</body></html>
