/*
 * Serves operation codes. graphicscode fetches an image from a backend service and streams its
 * bytes to the browser, passing on the opcode and sessionid request parameters. smscode binds an
 * OperCodeDomain from the request and returns the proxy's result directly.
 */
package cn.pelvirio.fsdp.webapp.oper;

import cn.pelvirio.common.domain.NetStreamDomain;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.service.oper.OperServiceApProxy;
import cn.pelvirio.fsdp.service.oper.domain.OperCodeDomain;

import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/oper")
public class OperAction {

	/**
	 * This handler accepts only GET requests.
	 */
	@RequestMapping(value = "/graphicscode", method = RequestMethod.GET)
	public void graphicscode(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String opcode=request.getParameter("opcode");
		
		response.setHeader("Pragma", "No-cache");

		response.setHeader("Cache-Control", "No-cache");

		response.setDateHeader("Expires", 0);

		// The content type must be set before the body is written, so it comes ahead of
		// getOutputStream.
		response.setContentType("image/jpeg");
		
		// The opcode and sessionid request parameters are forwarded in the map given to
		// ServiceCaller.httpGetStream.
		HashMap<String, String> headermap=new HashMap<String, String>();
		
		headermap.put("opcode", opcode);
		
		headermap.put("sessionid", request.getParameter("sessionid"));
		
		NetStreamDomain netstream=ServiceCaller.httpGetStream("service/pelvirio/oper/graphicscode",headermap);
		
		// The bytes are written exactly as received; the JPEG type is declared regardless of what
		// the service returns.
		byte[] imagedata=netstream.getData();
		
		OutputStream os=response.getOutputStream();
		
		os.write(imagedata);
		
		os.flush();
		
		// Closing the stream completes the response body.
		os.close();
		
	}
	
	
	
	@SuppressWarnings("unchecked")
	@RequestMapping("/smscode")
	@ResponseBody
	public Object smscode(HttpServletRequest request) throws Exception {
		
		OperCodeDomain opercodedomain=(OperCodeDomain) FormUtil.request2Domain(request, OperCodeDomain.class);
		
		return OperServiceApProxy.smscode(opercodedomain);
		
	}
}
