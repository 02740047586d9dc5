<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>非法请求</title></head>
<body><h3>非法请求</h3><p><a href="${pageContext.request.contextPath}/pelvirio/auth/index">返回首页</a></p></body></html>
