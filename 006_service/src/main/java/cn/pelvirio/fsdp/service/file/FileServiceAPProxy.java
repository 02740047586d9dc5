/*
 * Gives web-layer code static access to seven remote file operations: upload, lookup by id, list
 * query, single and multiple download, delete and entity binding. Every operation takes the HTTP
 * request bound to the current thread, reads the session's login token via getToken, and sends the
 * argument to ServiceCaller.call with a TypeReference naming the expected payload. Single-file
 * operations exchange SysEntityfile and batch ones EntityfileListDomain, while delete and
 * bindEntity get only a String back. No state is shared between calls beyond the session read on
 * each one.
 */
package cn.pelvirio.fsdp.service.file;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.file.domain.EntityfileListDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Static-only gateway to the remote file services. Each method builds
 * "service/pelvirio/file/<action>?token=<token>" and returns the call's result without checking it.
 */
public class FileServiceAPProxy {
	
	private FileServiceAPProxy(){}

	/**
	 * 上传服务
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<SysEntityfile> upload(SysEntityfile arg){
		String apuri="service/pelvirio/file/upload";
		// This fails with an exception when called off a request thread, because
		// getRequestAttributes returns null there and the cast dereferences it.
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		// The TypeReference subclass keeps the generic argument at runtime, so a change to this
		// endpoint's reply type must be made here too.
		ReturnValueDomain<SysEntityfile> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysEntityfile>>() {});
		return ret;
	}
	
	/**
	 * 根据id查询文件信息
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<SysEntityfile> queryById(SysEntityfile arg){
		String apuri="service/pelvirio/file/querybyid";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		ReturnValueDomain<SysEntityfile> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysEntityfile>>() {});
		return ret;
	}
	
	/**
	 * 文件信息查询服务
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<EntityfileListDomain> query(EntityfileListDomain arg){
		String apuri="service/pelvirio/file/query";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		ReturnValueDomain<EntityfileListDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<EntityfileListDomain>>() {});
		return ret;
	}
	
	/**
	 * 单文件下载
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<SysEntityfile> download(SysEntityfile arg){
		String apuri="service/pelvirio/file/download";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		// download uses the same reply type as upload, and what the returned SysEntityfile holds
		// is decided by the remote service.
		ReturnValueDomain<SysEntityfile> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysEntityfile>>() {});
		return ret;
	}
	
	/**
	 * 多文件下载
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<EntityfileListDomain> downloadmulti(EntityfileListDomain arg){
		String apuri="service/pelvirio/file/downloadmulti";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		// Batch download sends the whole list domain and expects one back, unlike delete and
		// bindEntity, which get only a String.
		ReturnValueDomain<EntityfileListDomain> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<EntityfileListDomain>>() {});
		return ret;
	}
	
	/**
	 * 删除文件
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<String> delete(EntityfileListDomain arg){
		String apuri="service/pelvirio/file/delete";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<String>>() {});
		return ret;
	}
	
	/**
	 * 绑定实体
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<String> bindEntity(EntityfileListDomain arg){
		String apuri="service/pelvirio/file/bindentity";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<String>>() {});
		return ret;
	}
	
	/**
	 * 获取令牌
	 * @param request  HttpServletRequest
	 * @return
	 */
	private static String getToken(HttpServletRequest request){
		// The token stays empty when the session has no login domain, so the URI becomes e.g.
		// "service/pelvirio/file/upload?token=" and the call is still made with an empty token.
		String token = "";
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		if(NonUtil.isNotNon(logindomain)){
			token = logindomain.getToken();
		}
		return token;
	}
	
}
