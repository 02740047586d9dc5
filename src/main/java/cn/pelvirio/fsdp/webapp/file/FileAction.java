/*
 * Spring MVC controller for file uploads, chunked uploads, downloads, previews, zip downloads, and
 * file-record query, delete and binding under /pelvirio/file. Upload paths write bytes under the
 * upload-root parameter plus a year-month folder and can make a thumbnail. They then register the
 * record through FileServiceAPProxy with filepath cut back to the month folder, so stored paths
 * are relative to the root. Download paths ask the same service for the record, rebuild the
 * physical path from filepath, file id and file type, and stream it with FileDownloadUtil. Chunked
 * uploads share the temp folder: webupload stores parts as <fileid>_<i>.part, checkchunk reports
 * whether a part is complete, and mergechunks joins them.
 */
package cn.pelvirio.fsdp.webapp.file;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.file.FileDownloadUtil;
import cn.pelvirio.common.file.FileUploadUtil;
import cn.pelvirio.common.file.FileUtil;
import cn.pelvirio.common.image.ImageUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysEntityfileExt;
import cn.pelvirio.common.pojo.SysId;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.file.FileServiceAPProxy;
import cn.pelvirio.fsdp.service.file.domain.EntityfileListDomain;
import cn.pelvirio.fsdp.service.id.IdServiceAPProxy;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.webapp.common.utils.ConfigureParamUtil;

import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * One instance serves every request, so no field may hold per-request data; the logger and the
 * static scale are the only fields.
 */
@Controller
@Scope("singleton")
@RequestMapping( "/pelvirio/file" )
public class FileAction {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Used as thumbnail width, height and file-name infix: for file id abc and file type .jpg the
	 * thumbnail is abc.80.jpg, and downloadthumbnail rebuilds that same name, so changing it
	 * breaks lookups of thumbnails already on disk.
	 */
	private static int scale=80;

	@ResponseBody
	@RequestMapping( "/upload" )
	public ReturnValueDomain<SysEntityfile> upload( HttpServletRequest request,HttpServletResponse response) throws Exception{
		// May be null for anonymous callers; the token is read only after a non-null check.
		LoginDomain logindomain = SessionUtil.getLoginDomain( request );
		SysEntityfileExt entityfile = new SysEntityfileExt();
		// A binding failure is only logged, and the upload goes on with the empty entity built
		// above.
		try{
		  entityfile = (SysEntityfileExt)FormUtil.request2Domain( request, SysEntityfileExt.class );
		}catch( Exception e ){
			logger.error( "获取文件请求对象异常", e );
		}
		// The ID service issues a fresh id for the sysentityfile entity; that id becomes the
		// stored file name on disk.
		SysId sysid = new SysId();
		sysid.setEntityname( "sysentityfile" );
		ReturnValueDomain<String> ret = IdServiceAPProxy.queryID(sysid);

		entityfile.setFileid(ret.getObject());

		// Uploads are grouped into one folder per year and month under the upload root.
		String yyyymm = DateUtil.getNowTime("yyyy-MM");
		String filepath = ConfigureParamUtil.getParam("上传路径");
		filepath = filepath+File.separator+yyyymm;
		entityfile.setFilepath(filepath);
		// saveNetStream writes the request body under the absolute filepath and reports the
		// outcome in checkcode and checkdesc, checked right below.
		entityfile = FileUploadUtil.saveNetStream(request, entityfile );

		if( entityfile.getCheckcode().equals("FAIL") ){
			ReturnValueDomain<SysEntityfile> errorret = new ReturnValueDomain<SysEntityfile>();
			errorret.setFail(entityfile.getCheckdesc());
			return errorret;
		}

		// When a check URL is configured, the saved entity is posted to it with the session token
		// (empty when anonymous), and a null or failing reply rejects the upload. At that point
		// the bytes are already on disk.
		String checkFiletypeAction = ConfigureParamUtil.getParam("上传文件类型验证");
		if( NonUtil.isNotNon(checkFiletypeAction) ){
			ReturnValueDomain<String> checkret = ServiceCaller.call(checkFiletypeAction+"?token="+(NonUtil.isNon(logindomain)?"":logindomain.getToken()), entityfile,new TypeReference<ReturnValueDomain<String>>(){});
			if( NonUtil.isNon(checkret) || checkret.isFail() ){
				ReturnValueDomain<SysEntityfile> errorret = new ReturnValueDomain<SysEntityfile>();
				errorret.setFail(NonUtil.isNon(checkret)?"上传文件类型验证失败":checkret.getResultdesc());
				return errorret;
			}
		}

		// Runs while filepath is still absolute, so the thumbnail is read from and written next to
		// the file just saved.
		if(entityfile.isThumbnail()){
			String absolutefilepath = entityfile.getFilepath()+File.separator+entityfile.getFileid()+entityfile.getFiletype();
			String thumbnailfilepath = entityfile.getFilepath()+File.separator+entityfile.getFileid()+"."+scale+entityfile.getFiletype();
			ImageUtil.thumbnailImage(new File(absolutefilepath), thumbnailfilepath,scale,scale,scale+"", true);
		}
		// The record keeps only the month folder; every download method prepends the upload root
		// again.
		entityfile.setFilepath(yyyymm);
		ReturnValueDomain<SysEntityfile> uploadret = FileServiceAPProxy.upload( entityfile );
		// The token is put into remark of the returned record only when a session and a result
		// object are both present.
		if( NonUtil.isNotNon(logindomain) && NonUtil.isNotNon(uploadret) && NonUtil.isNotNon(uploadret.getObject()) ){
			uploadret.getObject().setRemark(logindomain.getToken());
		}

		return uploadret;
	}

	@ResponseBody
	@RequestMapping( "/webupload" )
	public Object webupload( HttpServletRequest request,HttpServletResponse response) throws Exception{
		LoginDomain logindomain = SessionUtil.getLoginDomain( request );
		ReturnValueDomain<SysEntityfile> ret = new ReturnValueDomain<SysEntityfile>();
		SysEntityfileExt entityfile = new SysEntityfileExt();
		String yyyymm = DateUtil.getNowTime("yyyy-MM");
		String filepath = ConfigureParamUtil.getParam("上传路径");
		// Temp folder shared with checkchunk and mergechunks, which look there for
		// <fileid>_<i>.part files.
		String temppath = ConfigureParamUtil.getParam("临时文件路径");
		filepath = filepath+File.separator+yyyymm;

		entityfile.setFilepath(filepath);
		entityfile.setTemppath(temppath);
		// An anonymous caller gets an empty token rather than null.
		entityfile.setToken( NonUtil.isNon(logindomain)?"":logindomain.getToken() );
		String checkFiletypeAction = ConfigureParamUtil.getParam("上传文件类型验证");
		// Unlike upload, the type-check URL is handed to webUpload instead of being called here.
		entityfile = FileUploadUtil.webUpload(request,entityfile,checkFiletypeAction);
		if( entityfile.getCheckcode().equals("FAIL") ){
			return ret.setFail(entityfile.getCheckdesc());
		}

		// For a multi-part file this call handled only one part, so it returns the entity with
		// filepath set to the month folder. The client sends it back to mergechunks, which reads
		// filepath as that folder.
		if( entityfile.getChunks()>1 ){
			entityfile.setFilepath(yyyymm);
			return ret.setSuccess("文件分片上传成功", entityfile);
		}else{
			// Single-part uploads finish here exactly as upload does: thumbnail from the absolute
			// path, then registration with the month folder only.
			if(entityfile.isThumbnail()){
				String absolutefilepath = entityfile.getFilepath()+File.separator+entityfile.getFileid()+entityfile.getFiletype();
				String thumbnailfilepath = entityfile.getFilepath()+File.separator+entityfile.getFileid()+"."+scale+entityfile.getFiletype();
				ImageUtil.thumbnailImage(new File(absolutefilepath), thumbnailfilepath,scale,scale,scale+"", true);
			}
			entityfile.setFilepath(yyyymm);
			ReturnValueDomain<SysEntityfile> uploadret = FileServiceAPProxy.upload( entityfile );
			return uploadret;
		}
	}

	@ResponseBody
	@RequestMapping( "/mergechunks" )
	public Object mergeChunks( HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Expects the entity returned by webupload: fileid, chunks, filetype, the month folder in
		// filepath and the thumbnail flag.
		SysEntityfileExt entityfile = (SysEntityfileExt)FormUtil.request2Domain( request, SysEntityfileExt.class );
		String yyyymm = entityfile.getFilepath();
		String filepath = ConfigureParamUtil.getParam("上传路径");
		String temppath = ConfigureParamUtil.getParam("临时文件路径");
		// Rebuilds the absolute target folder from the upload root and the month folder.
		entityfile.setFilepath(filepath+File.separator+entityfile.getFilepath());
		File tempbase = new File(temppath+File.separator);
		List<File> filelist = new ArrayList<File>();
		// Collects parts 0 to chunks-1 in order; for chunks=3 that is id_0.part, id_1.part,
		// id_2.part. A count of zero or less gives an empty list.
		for( int i=0;i<entityfile.getChunks();i++ ){
			File chunkfile = new File(temppath,entityfile.getFileid()+"_"+i+".part");
			// Each part path is canonicalised and must lie inside the temp folder; the first one
			// outside rejects the request before anything is merged.
			if( !isInside(tempbase, chunkfile) ){
				return new ReturnValueDomain<SysEntityfile>().setFail("文件路径非法");
			}
			filelist.add(chunkfile);
		}
		File destfile = new File(entityfile.getFilepath(),entityfile.getFileid()+entityfile.getFiletype());
		// The merged file must likewise resolve inside the upload root.
		if( !isInside(new File(filepath+File.separator), destfile) ){
			return new ReturnValueDomain<SysEntityfile>().setFail("文件路径非法");
		}
		FileUtil.merge(destfile, filelist, true);
		if(entityfile.isThumbnail()){
			String absolutefilepath = entityfile.getFilepath()+File.separator+entityfile.getFileid()+entityfile.getFiletype();
			String thumbnailfilepath = entityfile.getFilepath()+File.separator+entityfile.getFileid()+"."+scale+entityfile.getFiletype();
			ImageUtil.thumbnailImage(new File(absolutefilepath), thumbnailfilepath,scale,scale,scale+"", true);
		}
		// Restores the month-only path before registering, matching the other upload paths.
		entityfile.setFilepath(yyyymm);
		ReturnValueDomain<SysEntityfile> ret = FileServiceAPProxy.upload( entityfile );

		return ret;
	}

	@ResponseBody
	@RequestMapping( "/checkchunk" )
	public Object checkChunk( HttpServletRequest request,HttpServletResponse response) throws Exception{
		SysEntityfileExt entityfile = (SysEntityfileExt)FormUtil.request2Domain( request, SysEntityfileExt.class );
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		String temppath = ConfigureParamUtil.getParam("临时文件路径");
		File chunkfile = new File(temppath,entityfile.getFileid()+"_"+entityfile.getChunk()+".part");
		// A part counts as present only if it exists and its length equals chunksize exactly, so a
		// partly written part is reported missing and gets sent again.
		if( chunkfile.exists() && chunkfile.length()==entityfile.getChunksize() ){
			ret.setSuccess("文件分片已经存在");
		}else{
			ret.setFail("文件分片不存在");
		}

		return ret;
	}

	@ResponseBody
	@RequestMapping( "/query" )
	public ReturnValueDomain<EntityfileListDomain> query( HttpServletRequest request) throws Exception{
		ReturnValueDomain<EntityfileListDomain> ret = new ReturnValueDomain<EntityfileListDomain>();
		// Reads a JSON body; a null result fails here without calling the file service.
		EntityfileListDomain entityfilelist = (EntityfileListDomain)JsonUtil.request2Domain(request,EntityfileListDomain.class);
		if( NonUtil.isNon(entityfilelist) ){
			return ret.setFail("输入文件ID为空");
		}
		ret = FileServiceAPProxy.query(entityfilelist);
		return ret;
	}

	@RequestMapping(value ="/downloadthumbnail",method = {RequestMethod.GET })
	public void downloadthumbnail( HttpServletRequest request,HttpServletResponse response) throws Exception{

		String fileid = request.getParameter("fileid");
		// The fixed code "scale" is what the file service receives for thumbnail lookups.
		String code = "scale";
		SysEntityfile entityfile = new SysEntityfile();
		entityfile.setFileid(fileid);
		entityfile.setCode(code);
		ReturnValueDomain<SysEntityfile> ret = FileServiceAPProxy.download(entityfile);
		if( ret.isFail() ){
			// The failure message is sent as plain text with nosniff, so browsers do not read the
			// echoed id as markup.
			response.setContentType("text/plain");
			response.setHeader("X-Content-Type-Options", "nosniff");
			PrintWriter pw = response.getWriter();
			pw.print(fileid+" no exists!");
			pw.flush();
			pw.close();
		}

		String uploadpath = ConfigureParamUtil.getParam("上传路径");

		entityfile = (SysEntityfile)ret.getObject();
		if( NonUtil.isNotNon( entityfile) ){
			String filetype = entityfile.getFiletype();
			String filename = entityfile.getFilename();
			String filepath = entityfile.getFilepath();
			// Rebuilds the name upload gave the thumbnail, the file id plus "." plus scale plus
			// file type.
			filepath = filepath+File.separator+fileid+"."+scale+filetype;
			// A stored month-relative path gets the upload root prepended, while a path that
			// already begins with the root is used as it is.
			if( !filepath.startsWith(uploadpath) ){
				filepath = uploadpath+File.separator+filepath;
			}
			FileDownloadUtil.filedownload(filename, filepath, request, response);

		}
	}

	@RequestMapping(value ="/download",method = {RequestMethod.GET })
	public void download( HttpServletRequest request,HttpServletResponse response) throws Exception{

		String fileid = request.getParameter("fileid");
		// The optional code is passed to the file service unchanged.
		String code = request.getParameter("code");
		SysEntityfile entityfile = new SysEntityfile();
		entityfile.setFileid(fileid);
		entityfile.setCode(code);
		ReturnValueDomain<SysEntityfile> ret = FileServiceAPProxy.download(entityfile);
		if( ret.isFail() ){
			response.setContentType("text/plain");
			response.setHeader("X-Content-Type-Options", "nosniff");
			PrintWriter pw = response.getWriter();
			pw.print(fileid+" no exists!");
			pw.flush();
			pw.close();
		}

		String uploadpath = ConfigureParamUtil.getParam("上传路径");

		entityfile = (SysEntityfile)ret.getObject();
		if( NonUtil.isNotNon( entityfile) ){
			String filetype = entityfile.getFiletype();
			String filename = entityfile.getFilename();
			String filepath = entityfile.getFilepath();
			// The original file is named by file id plus file type, with no scale infix.
			filepath = filepath+File.separator+fileid+filetype;
			if( !filepath.startsWith(uploadpath) ){
				filepath = uploadpath+File.separator+filepath;
			}
			FileDownloadUtil.filedownload(filename, filepath, request, response);

		}
	}

	@RequestMapping(value ="/downloadmulti",method = {RequestMethod.GET })
	public void downloadmulti( HttpServletRequest request,HttpServletResponse response) throws Exception{

		String fileids = request.getParameter("fileids");
		// With no ids the response is left empty.
		if( NonUtil.isNon(fileids) ){
			return;
		}
		String codes = request.getParameter("code");

		String[] fileidarr = fileids.split(",");
		// Codes pair with ids by position: fileids=a,b,c with code=x,y gives a:x, b:y and c:null.
		String[] codeary = NonUtil.isNon(codes)?new String[0]:codes.split(",");
		EntityfileListDomain entityfilelist = new EntityfileListDomain();
		List<SysEntityfile> filelist = new ArrayList<SysEntityfile>();
		int index = 0;
		for( String fileid:fileidarr){
			SysEntityfile entityfile = new SysEntityfile();
			entityfile.setFileid(fileid);
			entityfile.setCode(index<codeary.length?codeary[index++]:null);
			filelist.add(entityfile);
		}
		entityfilelist.setFilelist(filelist);

		ReturnValueDomain<EntityfileListDomain> ret = FileServiceAPProxy.downloadmulti(entityfilelist);
		if( ret.isFail() ){
			PrintWriter pw = response.getWriter();
			pw.print("file no exists!");
			pw.flush();
			pw.close();
		}

		LoginDomain logindomain = SessionUtil.getLoginDomain( request );
		// The token names both the per-user folder and the zip; an anonymous caller gets a random
		// UUID so calls do not share a folder.
		String token = NonUtil.isNon(logindomain)?UUID.randomUUID().toString():logindomain.getToken();

		String temppath = ConfigureParamUtil.getParam("临时文件路径");
		String tempfilename = token+".zip";
		// Zips are built under temp/<year-month-day>/<token>, and the folder is created on first
		// use.
		String zipfilepath = temppath+File.separator+DateUtil.getNowTime("yyyy-MM-dd")+File.separator+token;
		File zipfile = new File(zipfilepath);
		if( !zipfile.exists() ){
			zipfile.mkdirs();
		}
		String zipfilename = zipfilepath+File.separator+tempfilename;
		File ziptempfile = new File(zipfilename);
		// Any earlier zip with the same name is removed so the archive is built anew.
		if( ziptempfile.exists() ){
			ziptempfile.delete();
		}

		// Returns with nothing streamed when the service gives no list.
		if( NonUtil.isNon(ret.getObject()) || NonUtil.isNon(ret.getObject().getFilelist()) ){
			return;
		}

		String uploadpath = ConfigureParamUtil.getParam("上传路径");
		filelist = ret.getObject().getFilelist();
		String[] filenames = new String[filelist.size()];
	    for( int i=0;i<filelist.size();i++ ){
			SysEntityfile entityfile = (SysEntityfile)filelist.get(i);
			String fileid = entityfile.getFileid();
			String filetype = entityfile.getFiletype();
			String filename = entityfile.getFilename();
			String filepath = entityfile.getFilepath();
			String srcfilename = filepath+File.separator+fileid+filetype;
			if( !srcfilename.startsWith(uploadpath) ){
				srcfilename = uploadpath+File.separator+srcfilename;
			}
			// Each source is copied into the token folder under its original file name, so the zip
			// entries carry readable names instead of ids.
			String destfilename = zipfilepath+File.separator+filename;
			FileUtil.copy(srcfilename, destfilename);
			filenames[i] = destfilename;
		}
	    // Zips the copies and sends them with the download name <token>.zip.
	    FileUtil.zip(filenames, zipfilename);

		FileDownloadUtil.filedownload(tempfilename, zipfilename, request, response);
	}


	/**
	 * The file id comes from the URL path, and no code is set on the lookup.
	 */
	@RequestMapping(value ="/preview/{fileid}",method = {RequestMethod.GET })
	public void preview( HttpServletRequest request,HttpServletResponse response,@PathVariable("fileid") String fileid) throws Exception{
		SysEntityfile entityfile = new SysEntityfile();
		entityfile.setFileid(fileid);
		ReturnValueDomain<SysEntityfile> ret = FileServiceAPProxy.download(entityfile);
		if( ret.isFail() ){
			response.setContentType("text/plain");
			response.setHeader("X-Content-Type-Options", "nosniff");
			PrintWriter pw = response.getWriter();
			pw.print(fileid+" no exists!");
			pw.flush();
			pw.close();
		}

		String uploadpath = ConfigureParamUtil.getParam("上传路径");

		entityfile = (SysEntityfile)ret.getObject();
		if( NonUtil.isNotNon( entityfile) ){
			String filetype = entityfile.getFiletype();
			String filename = entityfile.getFilename();
			String filepath = entityfile.getFilepath();
			filepath = filepath+File.separator+fileid+filetype;
			if( !filepath.startsWith(uploadpath) ){
				filepath = uploadpath+File.separator+filepath;
			}
			FileDownloadUtil.filedownload(filename, filepath, request, response);

		}
	}

	@ResponseBody
	@RequestMapping( "/delete" )
	public ReturnValueDomain<String> delete( HttpServletRequest request) throws Exception{
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		EntityfileListDomain entityfilelist = (EntityfileListDomain)JsonUtil.request2Domain(request,EntityfileListDomain.class);
		// Same null-body check as query, before the delete is delegated to the file service.
		if( NonUtil.isNon(entityfilelist) ){
			return ret.setFail("输入文件ID为空");
		}
		return FileServiceAPProxy.delete(entityfilelist);
	}

	@ResponseBody
	@RequestMapping( "/bindentity" )
	public ReturnValueDomain<String> bindEntity( HttpServletRequest request) throws Exception{
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		EntityfileListDomain entityfilelist = (EntityfileListDomain)JsonUtil.request2Domain(request,EntityfileListDomain.class);
		// Fails fast on a missing body before binding is delegated to the file service.
		if( NonUtil.isNon(entityfilelist) ){
			return ret.setFail("输入文件为空");
		}
		return FileServiceAPProxy.bindEntity(entityfilelist);
	}

	@RequestMapping(value ="/ueditordownload",method = {RequestMethod.GET })
	public void ueditordownload( HttpServletRequest request,HttpServletResponse response) throws Exception{

		String filepath = request.getParameter("filepath");
		if( NonUtil.isNon(filepath) ){
			return;
		}
		// Splits on runs of slashes and takes the last part as the download name: img//2x/a.png
		// gives a.png. Backslashes are not split.
		String[] arr = filepath.split("/+");
		String filename = arr[arr.length-1];

		String rootpath = ConfigureParamUtil.getParam("上传路径");
		// A leading slash or backslash is appended straight to the root so no doubled separator is
		// built.
		if( filepath.startsWith("/") || filepath.startsWith("\\") ){
			filepath = rootpath + filepath;
		}else{
			filepath = rootpath+File.separator+filepath;
		}

		// Canonical paths resolve .. segments and links before the check below. The separator
		// added there means root /data/up does not admit /data/upload/x.
		String absoluterootpath = new File(rootpath).getCanonicalPath();
		String absolutefilepath = new File(filepath).getCanonicalPath();
		logger.debug("absoluterootpath="+absoluterootpath);
		logger.debug("absolutefilepath="+absolutefilepath);
		// only serve files inside the upload root directory
		if( !absolutefilepath.startsWith(absoluterootpath+File.separator) ){
			return;
		}
		FileDownloadUtil.filedownload(filename, filepath, request, response);
	}

	/**
	 * Compares canonical paths, so .. inside a file id is resolved before the test. The trailing
	 * separator makes a prefix-sharing sibling fail: with base /tmp/up, /tmp/up/a.part passes,
	 * /tmp/upload/a.part fails, and the base itself fails.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basepath = base.getCanonicalPath();
		if( !basepath.endsWith(File.separator) ){
			basepath = basepath+File.separator;
		}
		return file.getCanonicalPath().startsWith(basepath);
	}

}
