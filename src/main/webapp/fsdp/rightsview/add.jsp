<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>新增权限视图节点</title></head>
<body>
<h3>新增权限视图节点</h3>

<form action="${ctx}/pelvirio/rightsview/add" method="post">
<p>视图 <input name="viewid" value="WEB应用"></p>
<p>节点ID <input name="nodeid" value=""></p>
<p>节点名称 <input name="nodename" value=""></p>
<p>上级节点 <select name="parentnodeid"><option value="0">（顶层）</option><c:forEach var="t" items="${sessionScope.nodelist}"><option value="<c:out value='${t.nodeid}'/>"><c:out value="${t.nodename}"/></option></c:forEach></select></p>
<p>模块 <select id="module" onchange="filter()"><option value="">（全部）</option><c:forEach var="m" items="${sessionScope.modulelist}"><option value="<c:out value='${m.moduleid}'/>"><c:out value="${m.modulename}"/></option></c:forEach></select>
功能权限 <select name="rightid" id="right"><option value="">（无）</option><c:forEach var="r" items="${sessionScope.modulerightlist}"><option value="<c:out value='${r.rightid}'/>" data-module="<c:out value='${r.moduleid}'/>"><c:out value="${r.rightname}"/></option></c:forEach></select></p>
<p>序号 <input name="orderseq" value="1"></p>
<p>入口 <input name="rightentry" size="60" value=""></p>
<p>导航 <select name="isnavigation"><option>是</option><option>否</option></select></p>
<p>备注 <input name="remark" size="60" value=""></p>
<p><button>保存</button> <a href="${ctx}/pelvirio/permission/moduleview">返回</a></p>
</form>
<script>
// shows only the rights of the chosen module
function filter(){var m=document.getElementById("module").value;document.querySelectorAll("#right option[data-module]").forEach(function(o){o.hidden=m!==""&&o.getAttribute("data-module")!==m})}
</script>
</body></html>
