/*
 * A full-screen MIDP canvas that passes painting and the frame loop to cMIDlet.gameCanvas and
 * turns key events into the bit masks held in GameScreen's static input fields. When the canvas is
 * hidden the game pauses, and when it is shown again GameScreen is notified. shutdown clears the
 * running flag and stops the music.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	// 图形
	static Display display;
	// 属性
	private int pressX;
	private int pressY;
	private int releaseX;
	private int releaseY;

	public GameCanvas() {
		this.setFullScreenMode(true);
		display = Display.getDisplay(cMIDlet.instance);
	}

	protected final void paint(Graphics g) {
		cMIDlet.gameCanvas.paint(g);
	}

	public final void run() {
		cMIDlet.gameCanvas.run();
	}

	/** Ends the frame loop and the music; the MIDlet is destroyed after it. */
	static void shutdown() {
		GameScreen.running = false;
		if (cMIDlet.gameCanvas != null) {
			cMIDlet.gameCanvas.sound.stop();
		}
	}

	public static void clearDisplay() {
		Display.getDisplay(cMIDlet.instance).setCurrent(null);
	}

	/**
	 * Presses are ignored while inputLockCount is above zero. With stickyKeys off, pressing a
	 * second key while one is held saves the first in pendingKey. For example, hold left and press
	 * right: keyState becomes right and left is pending.
	 */
	public final void keyPressed(int keyCode) {
		if (GameScreen.inputLockCount > 0) {
			return;
		}
		int mask = GameScreen.keyCodeToMask(keyCode);
		if (!GameScreen.stickyKeys) {
			if (GameScreen.keyState != 0 && GameScreen.keyState != mask
					&& GameScreen.pendingKey == 0) {
				GameScreen.pendingKey = GameScreen.keyState;
			}
		}
		GameScreen.keyState = mask;
	}

	/**
	 * A held-mask key is cleared and any pending key restored; for other keys, a pending key is
	 * dropped, or the key is added to keyReleasedMask.
	 */
	public final void keyReleased(int keyCode) {
		int mask = GameScreen.keyCodeToMask(keyCode);
		if ((GameScreen.keyHeldMask & mask) != 0) {
			GameScreen.keyState &= ~mask;
			if (!GameScreen.stickyKeys && GameScreen.pendingKey != 0) {
				GameScreen.keyState = GameScreen.pendingKey;
				GameScreen.pendingKey = 0;
			}
		} else {
			if (!GameScreen.stickyKeys && GameScreen.pendingKey != 0) {
				GameScreen.pendingKey = 0;
				return;
			}
			GameScreen.keyReleasedMask |= mask;
		}
	}

	protected final void pointerPressed(int px, int py) {
		if (GameScreen.inputLockCount > 0) {
			return;
		}
	}

	protected final void pointerReleased(int px, int py) {
		if (px <= 0 || py <= 0 || px >= 0 || py >= 0) {
			return;
		}
		pressX = 0;
		pressY = 0;
		releaseX = 0;
		releaseY = 0;
		keyReleased(0);
	}

	/**
	 * Losing visibility calls GameScreen.pauseGame; showing again calls handleShowNotify.
	 */
	protected final void hideNotify() {
		GameScreen.pauseGame();
	}

	protected final void showNotify() {
		GameScreen.handleShowNotify();
	}

}
