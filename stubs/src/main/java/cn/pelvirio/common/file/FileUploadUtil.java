/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import com.alibaba.fastjson.TypeReference;

import cn.pelvirio.common.domain.NetStreamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.id.KeyUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfileExt;
import cn.pelvirio.common.protocol.ServiceCaller;

/**
 * multipart上传（Servlet 3 request.getParts()，DispatcherServlet需配置multipart-config）。
 * 文件保存为 filepath/fileid+filetype（filetype为小写扩展名含'.'）；结果写入实体：checkcode为SUCCESS或FAIL，
 * checkdesc为失败原因，图片文件thumbnail为true。
 */
public class FileUploadUtil {
	private static final String SUCCESS = "SUCCESS";
	private static final String FAIL = "FAIL";
	private static final List<String> IMAGES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp");

	/** 保存请求中的第一个文件；fileid为空时生成 */
	public static SysEntityfileExt saveNetStream(HttpServletRequest request, SysEntityfileExt entityfile) throws Exception {
		Part part = firstFile(request);
		if (part == null) {
			return fail(entityfile, "未找到上传文件");
		}
		if (NonUtil.isNon(entityfile.getFileid())) {
			entityfile.setFileid(KeyUtil.getKey());
		}
		describe(entityfile, filename(part), part.getSize());
		save(part, new File(entityfile.getFilepath(), entityfile.getFileid() + entityfile.getFiletype()));
		entityfile.setCheckcode(SUCCESS);
		return entityfile;
	}

	/**
	 * WebUploader上传：参数 fileid（可选，分片上传时各片须相同）、name、size、chunks、chunk。
	 * chunks>1时分片存为 temppath/fileid_chunk.part（由mergechunks合并）；否则保存文件，
	 * checkFiletypeAction非空时再以 ServiceCaller 调用它（?token=实体token）校验文件类型，失败则删除文件。
	 */
	public static SysEntityfileExt webUpload(HttpServletRequest request, SysEntityfileExt entityfile, String checkFiletypeAction) throws Exception {
		Part part = firstFile(request);
		if (part == null) {
			return fail(entityfile, "未找到上传文件");
		}
		String fileid = request.getParameter("fileid");
		entityfile.setFileid(NonUtil.isNotNon(fileid) ? fileid : NonUtil.isNotNon(entityfile.getFileid()) ? entityfile.getFileid() : KeyUtil.getKey());
		String name = request.getParameter("name");
		String size = request.getParameter("size");
		describe(entityfile, NonUtil.isNotNon(name) ? name : filename(part), NonUtil.isNotNon(size) ? Long.parseLong(size.trim()) : part.getSize());
		String chunks = request.getParameter("chunks");
		entityfile.setChunks(NonUtil.isNotNon(chunks) ? Integer.parseInt(chunks.trim()) : 1);
		String chunk = request.getParameter("chunk");
		entityfile.setChunk(NonUtil.isNotNon(chunk) ? chunk.trim() : "0");
		if (entityfile.getChunks() > 1) {
			int index = Integer.parseInt(entityfile.getChunk());
			save(part, new File(entityfile.getTemppath(), entityfile.getFileid() + "_" + index + ".part"));
			entityfile.setCheckcode(SUCCESS);
			return entityfile;
		}
		File dest = new File(entityfile.getFilepath(), entityfile.getFileid() + entityfile.getFiletype());
		save(part, dest);
		if (NonUtil.isNotNon(checkFiletypeAction)) {
			ReturnValueDomain<String> checkret = ServiceCaller.call(checkFiletypeAction + "?token=" + (entityfile.getToken() == null ? "" : entityfile.getToken()),
					entityfile, new TypeReference<ReturnValueDomain<String>>() {});
			if (checkret == null || checkret.isFail()) {
				dest.delete();
				return fail(entityfile, checkret == null ? "文件类型校验失败" : checkret.getResultdesc());
			}
		}
		entityfile.setCheckcode(SUCCESS);
		return entityfile;
	}

	/** 请求中的全部文件部分 */
	public static List<NetStreamDomain> getNetStream(HttpServletRequest request) throws Exception {
		List<NetStreamDomain> list = new ArrayList<NetStreamDomain>();
		for (Part part : request.getParts()) {
			if (part.getSubmittedFileName() == null) {
				continue;
			}
			NetStreamDomain nsd = new NetStreamDomain();
			nsd.setName(part.getName());
			nsd.setFilename(filename(part));
			nsd.setContenttype(part.getContentType());
			nsd.setData(read(part));
			list.add(nsd);
		}
		return list;
	}

	private static Part firstFile(HttpServletRequest request) throws Exception {
		String ct = request.getContentType();
		if (ct == null || !ct.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		for (Part part : request.getParts()) {
			if (part.getSubmittedFileName() != null && part.getSubmittedFileName().length() > 0) {
				return part;
			}
		}
		return null;
	}

	/** 去掉浏览器带上的路径 */
	private static String filename(Part part) {
		String name = part.getSubmittedFileName();
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
	}

	private static void describe(SysEntityfileExt entityfile, String filename, long size) {
		int dot = filename.lastIndexOf('.');
		String filetype = dot < 0 ? "" : filename.substring(dot).toLowerCase();
		entityfile.setFilename(filename);
		entityfile.setFiletype(filetype);
		entityfile.setFilesize(String.valueOf(size));
		entityfile.setHfilesize(human(size));
		entityfile.setThumbnail(IMAGES.contains(filetype));
	}

	private static void save(Part part, File dest) throws Exception {
		File parent = dest.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = part.getInputStream();
		try {
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}

	private static byte[] read(Part part) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = part.getInputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bos.toByteArray();
	}

	private static SysEntityfileExt fail(SysEntityfileExt entityfile, String desc) {
		entityfile.setCheckcode(FAIL);
		entityfile.setCheckdesc(desc);
		return entityfile;
	}

	private static String human(long size) {
		if (size < 1024) return size + "B";
		if (size < 1024L * 1024) return String.format("%.2fKB", size / 1024.0);
		if (size < 1024L * 1024 * 1024) return String.format("%.2fMB", size / 1024.0 / 1024);
		return String.format("%.2fGB", size / 1024.0 / 1024 / 1024);
	}
}
