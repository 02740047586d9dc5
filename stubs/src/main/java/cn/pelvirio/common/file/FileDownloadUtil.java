/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.file;

import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownloadUtil {

	/** 以附件形式下载filepath指向的文件，下载名为filename；文件不存在时404 */
	public static void filedownload(String filename, String filepath, HttpServletRequest request, HttpServletResponse response) throws Exception {
		File file = new File(filepath);
		if (!file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String name = filename == null ? file.getName() : filename;
		String contenttype = request.getServletContext().getMimeType(name);
		String encoded = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		response.setContentType(contenttype == null ? "application/octet-stream" : contenttype);
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
		response.setContentLengthLong(file.length());
		OutputStream out = response.getOutputStream();
		Files.copy(file.toPath(), out);
		out.flush();
	}
}
