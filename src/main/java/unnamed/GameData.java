package unnamed;

import javax.microedition.lcdui.Font;

/** Metrics of the one font the game draws text with. */
public final class GameData {

	public static Font font;
	public static short fontHeight;
	/** Width of one CJK character. */
	public static int charWidth;

	static {
		try {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			fontHeight = (short) font.getHeight();
			// The width of this one ideograph stands for every CJK character when text is wrapped
			// without a font.
			charWidth = font.charWidth('\u4e2d');
		} catch (RuntimeException e) {
			// no device (e.g. a plain unit test): keep the sizes the layout was made for
			font = null;
			fontHeight = 16;
			charWidth = 16;
		}
	}
}
