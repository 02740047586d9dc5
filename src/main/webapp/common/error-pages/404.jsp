<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>页面不存在</title></head>
<body><h3>页面不存在</h3><p><a href="${pageContext.request.contextPath}/pelvirio/auth/index">返回首页</a></p></body></html>
