/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

	/** 按顺序把files拼接为dest；delete为true时拼接后删除各分片 */
	public static void merge(File dest, List<File> files, boolean delete) throws IOException {
		mkparent(dest);
		OutputStream out = new FileOutputStream(dest);
		try {
			for (File f : files) {
				Files.copy(f.toPath(), out);
			}
		} finally {
			out.close();
		}
		if (delete) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public static void copy(String src, String dest) throws IOException {
		File destfile = new File(dest);
		mkparent(destfile);
		Files.copy(new File(src).toPath(), destfile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** 把各文件(以文件名为条目名)压缩为zipfile */
	public static void zip(String[] files, String zipfile) throws IOException {
		File zf = new File(zipfile);
		mkparent(zf);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zf));
		try {
			for (String name : files) {
				File f = new File(name);
				zos.putNextEntry(new ZipEntry(f.getName()));
				Files.copy(f.toPath(), zos);
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}

	private static void mkparent(File f) {
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
