package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

	/** The image at the resource path, or null when it cannot be loaded. */
	public static Image load(String path) {
		// Any failure, a missing resource included, gives null, so callers must check.
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}
}
