/* Stand-in for SimpleCaptcha's nl.captcha (no registry serves that package): only the members this project calls.
   The picture is drawn by the served fork cn.apiclub.tool:simplecaptcha; here it is written out as JPEG, the type
   the callers set on the response. */
package nl.captcha.servlet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

/** 把验证码图片以JPEG写入响应（响应头由调用方设置） */
public final class CaptchaServletUtil {

	private CaptchaServletUtil() {
	}

	public static void writeImage(HttpServletResponse response, BufferedImage image) throws IOException {
		// JPEG没有透明通道：先画到白底RGB图上
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(image, 0, 0, Color.WHITE, null);
		g.dispose();
		OutputStream os = response.getOutputStream();
		ImageIO.write(rgb, "jpg", os);
		os.flush();
	}
}
