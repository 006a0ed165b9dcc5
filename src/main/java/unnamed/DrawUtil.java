package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers for the 320x240 screen. Image regions are drawn with a clip and drawImage, so a
 * rectangle that reaches past the image edge draws what is there instead of throwing; the clip in
 * force before the call is put back afterwards.
 */
public final class DrawUtil {

	/** The game's transform codes 0..7 (creature.md section 2) as Sprite.TRANS_* values. */
	private static final int[] MAP = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90,
			Sprite.TRANS_ROT270 };

	public static void fillScreen(Graphics g, int rgb) {
		g.setColor(rgb);
		g.fillRect(0, 0, 320, 240);
	}

	public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/** Translucent fill; the colour is 0xAARRGGBB. */
	public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0) {
			return;
		}
		// A new image is built on every call. A full-width 320x60 band needs 19200 ints.
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Copies the w x h region at (sx,sy) of img to (x,y), top-left. */
	public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int sx, int sy) {
		if (img == null || w <= 0 || h <= 0) {
			return;
		}
		// The clip is saved because clipRect only narrows it. Restoring it keeps later draws from
		// being cut to this region.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		// Shifting the whole image by (sx, sy) puts pixel (sx, sy) at (x, y). The clip keeps only
		// the w x h window.
		g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/** Draws the w x h region at (sx,sy) of img at (x,y) placed by a Graphics anchor (3 = centre). */
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
		// Only HCENTER or RIGHT and VCENTER or BOTTOM or BASELINE shift the point. For example,
		// anchor 3 with w 20 moves x back 10.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= h;
		}
		drawRegion(g, img, x, y, w, h, sx, sy);
	}

	/** Filled box with a 1-pixel border; x == -1 centres it on the screen. */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int border, int fill) {
		if (x == -1) {
			// Integer halving: a 301-wide box starts at x 9.
			x = (320 - w) / 2;
		}
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		// drawRect covers w + 1 pixels, so w - 1 keeps the border inside the filled box.
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * The fixed panel behind the key hint (DialogBox.showKeyHint): the bottom band of the screen,
	 * x 0..319, y 180..239, light fill for the dark hint text (0x303b49).
	 */
	public static void drawBase(Graphics g) {
		drawBox(g, 0, 180, 320, 60, 0x6b4a2b, 0xf0e6c8);
		g.setColor(0xc8b48c);
		g.drawRect(2, 182, 315, 55);
	}

	/**
	 * Draws the decimal number value with digit cells of w x h taken from a strip (digit d at
	 * x = d * w), cells gap pixels apart, placed by a Graphics anchor (0 = top-left).
	 */
	public static void drawSprite(Graphics g, Image img, int value, int x, int y, int w, int h, int gap, int anchor) {
		if (img == null) {
			return;
		}
		// Only the magnitude is drawn, so no minus sign appears.
		String digits = String.valueOf(value < 0 ? -value : value);
		int n = digits.length();
		// For example, 123 with 8-pixel cells and gap 1 is 3*8 + 2*1 = 26 pixels wide.
		int total = n * w + (n - 1) * gap;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= total / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= total;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= h;
		}
		for (int i = 0; i < n; i++) {
			int d = digits.charAt(i) - '0';
			drawRegion(g, img, x + i * (w + gap), y, w, h, d * w, 0);
		}
	}

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	/** Whole image at (x,y), top-left, with the game's transform code t (0..7). */
	public static void drawTransformed(Graphics g, Image img, int x, int y, int t) {
		if (img == null) {
			return;
		}
		// Codes outside 0..7 draw untransformed.
		if (t < 0 || t >= MAP.length) {
			t = 0;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), MAP[t], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
