/* Stand-in for SimpleCaptcha's nl.captcha (no registry serves that package): only the members this project calls;
   the text and the picture are made by the served fork cn.apiclub.tool:simplecaptcha (package cn.apiclub.captcha). */
package nl.captcha;

import java.awt.image.BufferedImage;

/** 图片验证码：答案文本与其图片 */
public final class Captcha {

	private final cn.apiclub.captcha.Captcha captcha;

	private Captcha(cn.apiclub.captcha.Captcha captcha) {
		this.captcha = captcha;
	}

	public String getAnswer() {
		return captcha.getAnswer();
	}

	public BufferedImage getImage() {
		return captcha.getImage();
	}

	/** 按宽高构建验证码 */
	public static class Builder {
		private final cn.apiclub.captcha.Captcha.Builder builder;

		public Builder(int width, int height) {
			builder = new cn.apiclub.captcha.Captcha.Builder(width, height);
		}

		public Builder addText() {
			builder.addText();
			return this;
		}

		public Builder addBackground() {
			builder.addBackground();
			return this;
		}

		public Builder addNoise() {
			builder.addNoise();
			return this;
		}

		public Captcha build() {
			return new Captcha(builder.build());
		}
	}
}
