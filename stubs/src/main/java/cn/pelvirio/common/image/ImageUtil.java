/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageUtil {

	/**
	 * 生成缩略图destpath（格式取自其扩展名）：force为true时强制为w×h，否则按原比例缩放到w×h以内。
	 * prefix为缩略图标识，文件名已由destpath给出，这里不再使用。src不是可读图片时不生成。
	 */
	public static void thumbnailImage(File src, String destpath, int w, int h, String prefix, boolean force) throws Exception {
		BufferedImage img = ImageIO.read(src);
		if (img == null) {
			return;
		}
		int tw = w;
		int th = h;
		if (!force) {
			double r = Math.min((double) w / img.getWidth(), (double) h / img.getHeight());
			tw = Math.max(1, (int) Math.round(img.getWidth() * r));
			th = Math.max(1, (int) Math.round(img.getHeight() * r));
		}
		int dot = destpath.lastIndexOf('.');
		String format = dot < 0 ? "jpg" : destpath.substring(dot + 1).toLowerCase();
		boolean alpha = "png".equals(format) || "gif".equals(format);
		BufferedImage thumb = new BufferedImage(tw, th, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, tw, th, null);
		g.dispose();
		File dest = new File(destpath);
		if (dest.getAbsoluteFile().getParentFile() != null) {
			dest.getAbsoluteFile().getParentFile().mkdirs();
		}
		ImageIO.write(thumb, format, dest);
	}
}
