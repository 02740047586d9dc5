<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>登录</title>
<script src="${ctx}/webjars/crypto-js/4.1.1/crypto-js.js"></script></head>
<body>
<h3>登录</h3>
<p id="msg" style="color:red"><c:out value="${sessionScope.resultdesc}"/></p>
<form id="f" action="${ctx}/pelvirio/auth/login" method="post" onsubmit="return enc(this)">
<input type="hidden" name="account">
<input type="hidden" name="sessionid" value="${pageContext.session.id}">
账号 <input id="usercode" value="<c:out value="${sessionScope.usercode}"/>"><br>
密码 <input type="password" name="passwd"><br>
验证码 <input name="verifycode" size="6"> <img src="${ctx}/pelvirio/oper/graphicscode?opcode=login&sessionid=${pageContext.session.id}" alt="验证码" onclick="this.src=this.src.replace(/&t=.*$/,'')+'&t='+new Date().getTime()"><br>
<button>登录</button>
</form>
<script>
// account as LoginAction decodes it: Base64(Base64(AES-128-CBC zero padding, key = IV = aesvikey))
var aesvikey = 'AES_IV_KEY_HERE_';
function enc(f){
 var k = CryptoJS.enc.Utf8.parse(aesvikey);
 var c = CryptoJS.AES.encrypt(document.getElementById("usercode").value, k, {iv: k, mode: CryptoJS.mode.CBC, padding: CryptoJS.pad.ZeroPadding}).toString();
 f.account.value = CryptoJS.enc.Base64.stringify(CryptoJS.enc.Utf8.parse(c));
 return true;
}
</script>
</body></html>
