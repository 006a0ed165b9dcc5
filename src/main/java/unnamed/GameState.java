package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text helper: outlined strings, soft-key labels, and a paragraph shown one page at a time with a
 * typewriter reveal. The page state belongs to the one paragraph drawn by drawParagraph; a new
 * text (or setAnimating(false)) starts it again at its first page.
 */
public final class GameState {

	/** Lines of the story text screen (gameMode 16), filled through wrapText. */
	public static String[] wrappedLines;

	/** Characters revealed per drawParagraph call. */
	private static final int REVEAL_STEP = 2;

	/**
	 * This state is shared by every drawParagraph caller. Drawing another text or width restarts
	 * at page 0.
	 */
	private static String text;
	private static int width = -1;
	private static String[] lines;
	private static int page;
	private static int perPage = 1;
	private static int shown;
	private static boolean pageDone;

	/**
	 * Draws s in color with a 1-pixel outline (outline -1 = none); x == -1 centres it on the
	 * 320-pixel screen. anchor is a Graphics anchor (0 = top-left).
	 */
	public static void drawString(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
		if (s == null) {
			return;
		}
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		if (x == -1) {
			x = 160;
			// Centring on 160 replaces any LEFT or RIGHT bit, so x == -1 always centres.
			anchor = (anchor & ~(Graphics.LEFT | Graphics.RIGHT)) | Graphics.HCENTER;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			// drawString takes no VCENTER
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			// For example, a 16-pixel font moves y up 8, so the middle of the text sits on y.
			y -= GameData.fontHeight / 2;
		}
		// Fills a missing axis, so the anchor always has one horizontal and one vertical part.
		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
			anchor |= Graphics.LEFT;
		}
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		if (GameData.font != null) {
			g.setFont(GameData.font);
		}
		if (outline != -1) {
			g.setColor(outline);
			// Four copies offset by one pixel form the outline. The text is drawn last so it sits
			// on top.
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Left label bottom-left at x, right label bottom-right at x + width, both on bottomY. */
	public static void drawSoftKeys(Graphics g, String left, String right, int width, int bottomY, int x) {
		// Outline 0 is black, not none. Only -1 turns the outline off.
		drawString(g, left, x + 2, bottomY, 0xffffff, 0, Graphics.BOTTOM | Graphics.LEFT);
		drawString(g, right, x + width - 2, bottomY, 0xffffff, 0, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Draws the current page of s: the lines (wrapped to w pixels) that fit in h, revealed a few
	 * characters per call. flag is unused (every caller passes false).
	 */
	public static void drawParagraph(Graphics g, String s, int color, int x, int y, int w, int h, boolean flag) {
		if (s == null) {
			return;
		}
		// A change of text or width rewraps and goes back to the first page. The same text keeps
		// its page and reveal.
		if (lines == null || w != width || !s.equals(text)) {
			text = s;
			width = w;
			lines = wrap(s, w);
			page = 0;
			shown = 0;
			pageDone = false;
		}
		// Falls back to 16 so a zero font height cannot divide by zero.
		int lineHeight = GameData.fontHeight > 0 ? GameData.fontHeight : 16;
		// advance steps by the perPage of the last draw, so a page must be drawn before advance is
		// called.
		perPage = h / lineHeight;
		if (perPage < 1) {
			perPage = 1;
		}
		// For example, 7 lines at 3 per page on page 6 gives end = 7, a single line.
		int end = Math.min(lines.length, page + perPage);
		int total = 0;
		for (int i = page; i < end; i++) {
			total += lines[i].length();
		}
		if (!pageDone) {
			// The reveal counts characters across the lines of the page, 2 per call. A
			// 30-character page takes 15 calls.
			shown += REVEAL_STEP;
			if (shown >= total) {
				pageDone = true;
			}
		}
		// left is the character budget. Each line takes what it can, and the rest goes to the next
		// line.
		int left = pageDone ? total : shown;
		for (int i = page; i < end && left > 0; i++) {
			String line = lines[i];
			if (line.length() > left) {
				line = line.substring(0, left);
			}
			left -= line.length();
			drawString(g, line, x, y + (i - page) * lineHeight, color, -1, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** True when the current page is fully shown. */
	public static boolean isAnimating() {
		return pageDone;
	}

	/** Goes to the next page; false when there is none. */
	public static boolean advance() {
		// True only when a line exists beyond the current page. On the last page the page stays as
		// it is.
		if (lines != null && page + perPage < lines.length) {
			page += perPage;
			shown = 0;
			pageDone = false;
			return true;
		}
		return false;
	}

	/** Shows the whole current page at once. */
	public static void complete() {
		pageDone = true;
	}

	/** false: start the next drawn text afresh at its first page; true: the page counts as shown. */
	public static void setAnimating(boolean done) {
		pageDone = done;
		if (!done) {
			// Clearing text forces the next drawParagraph to rewrap, even for the same string.
			text = null;
			lines = null;
			page = 0;
			shown = 0;
		}
	}

	/** Splits s into lines of at most maxChars characters; '\n' also ends a line. */
	public static String[] wrapText(String s, int maxChars) {
		if (s == null) {
			return new String[0];
		}
		// Without this a limit of 0 would emit an empty line before every character.
		if (maxChars < 1) {
			maxChars = 1;
		}
		Vector<String> v = new Vector<String>();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A '\n' ends the line even when it is empty, so two newlines in a row give an empty
			// line.
			if (c == '\n') {
				v.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			// A full line is flushed only when one more character arrives, so an exact fit adds no
			// empty line.
			if (line.length() >= maxChars) {
				v.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		// A text ending in '\n' gets no extra empty line.
		if (line.length() > 0) {
			v.addElement(line.toString());
		}
		return toArray(v);
	}

	/** Splits s into lines no wider than w pixels in GameData.font; '\n' also ends a line. */
	private static String[] wrap(String s, int w) {
		Font f = GameData.font;
		Vector<String> v = new Vector<String>();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\n') {
				v.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			// Without a font, every character counts as the CJK width.
			int cw = f != null ? f.charWidth(c) : GameData.charWidth;
			// A line always takes at least one character, so a character wider than w gets a line
			// of its own.
			if (line.length() > 0 && lineWidth + cw > w) {
				v.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += cw;
		}
		if (line.length() > 0) {
			v.addElement(line.toString());
		}
		return toArray(v);
	}

	private static String[] toArray(Vector<String> v) {
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}
}
