package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage map: a grid of square cells, each with a graphic tile index and a collision class.
 * Collision classes as Creature reads them: 3 solid, 4 blocks only downward, anything else free.
 * Cells outside the map read as solid.
 *
 * File layout of /m_date/p<N>.DAT (big-endian, as DataInputStream reads it):
 * short columns, short rows, short tileSize (px), columns*rows shorts of graphic tile index
 * (row by row), columns*rows bytes of collision class (row by row).
 */
public final class TileSize {

	public static int columns;
	public static int rows;
	/** Cell width and height in pixels. */
	public static int tileSize = 16;
	/** Graphic tile index per cell, row by row: cell (c, r) is tiles[r * columns + c]. */
	public static short[] tiles;
	/** Collision class per cell, row by row. */
	public static byte[] collision;
	/** While set, no sprites are drawn (no map ready). */
	public static boolean paused;
	/** Set by a scene change: the map view must be rebuilt; the renderer clears it. */
	public static boolean needsRefresh;

	/** Collision class of the cell; out of range, including negative col/row, gives 3 (solid). */
	public static byte getTile(int col, int row) {
		// Before any map is loaded collision is null, so every cell reads as solid.
		if (col < 0 || row < 0 || col >= columns || row >= rows || collision == null) {
			return 3;
		}
		return collision[row * columns + col];
	}

	/** Reads the map synchronously; the caller reads columns and rows right after. */
	public static void loadFile(String path) {
		// paused stays set during the read and is cleared on both paths, since a map always exists
		// afterwards.
		paused = true;
		DataInputStream in = null;
		try {
			InputStream raw = TileSize.class.getResourceAsStream(path);
			if (raw == null) {
				throw new Exception("no map " + path);
			}
			in = new DataInputStream(raw);
			int cols = in.readShort();
			int rws = in.readShort();
			int size = in.readShort();
			short[] t = new short[cols * rws];
			byte[] c = new byte[cols * rws];
			for (int i = 0; i < t.length; i++) {
				t[i] = in.readShort();
			}
			in.readFully(c);
			// The fields are assigned only after the whole file is read, so a short file never
			// leaves a half-read map.
			columns = cols;
			rows = rws;
			tileSize = size;
			tiles = t;
			collision = c;
		} catch (Exception e) {
			// A missing or short file gives a plain one-screen street: solid above row 13.
			System.out.println(e.toString());
			columns = 20;
			rows = 24;
			tileSize = 16;
			tiles = new short[columns * rows];
			collision = new byte[columns * rows];
			// Marks rows 0..12 solid (13 * 20 = 260 cells) and leaves rows 13..23 free.
			for (int i = 0; i < 13 * columns; i++) {
				collision[i] = 3;
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Set on both paths so the renderer rebuilds from whichever map was kept.
		needsRefresh = true;
		paused = false;
	}

	/**
	 * Draws the cells under the 320x240 view whose top-left is (cameraX, cameraY). Tile n is the
	 * n-th tileSize x tileSize cell of a one-row image; without an image each cell is filled with
	 * a colour by its collision class.
	 */
	public static void draw(Graphics g, Image image, int cameraX, int cameraY) {
		if (tiles == null) {
			return;
		}
		// For example, cameraX 50 with 16-pixel tiles starts at column 3.
		int firstCol = Math.max(0, cameraX / tileSize);
		int firstRow = Math.max(0, cameraY / tileSize);
		// 319 and 239 are the last pixels of the view. For example, cameraX 50 ends at 369 / 16 =
		// column 23, clamped to columns - 1.
		int lastCol = Math.min(columns - 1, (cameraX + 319) / tileSize);
		int lastRow = Math.min(rows - 1, (cameraY + 239) / tileSize);
		for (int r = firstRow; r <= lastRow; r++) {
			for (int c = firstCol; c <= lastCol; c++) {
				int x = c * tileSize - cameraX;
				int y = r * tileSize - cameraY;
				if (image != null) {
					// Tile n is read at x = n * tileSize in the strip. For example, index 5 at 16
					// px reads from x 80.
					DrawUtil.drawRegion(g, image, x, y, tileSize, tileSize, tiles[r * columns + c] * tileSize, 0);
				} else {
					byte kind = collision[r * columns + c];
					// Solid, downward-blocking and free cells each get their own colour.
					g.setColor(kind == 3 ? 0x404858 : kind == 4 ? 0x806040 : 0x9c9c90);
					g.fillRect(x, y, tileSize, tileSize);
				}
			}
		}
	}
}
