package main;

import javax.microedition.lcdui.Image;

/** Starts main.cMIDlet in MicroEmulator once, as the host does, then drives frames by hand. */
final class Host {
	static GameScreen screen;
	private static Image buffer;

	static synchronized void boot() throws Exception {
		// Booting happens once per JVM; later calls return here.
		if (screen != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		// MicroEmulator runs headless on its own thread, with record stores in memory and a
		// 320×240 screen.
		new Thread(() -> org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "320", "240", "main.cMIDlet" })).start();
		// Waits up to 200 × 50 ms, that is 10 s.
		for (int i = 0; i < 200 && !GameScreen.running; i++) {
			Thread.sleep(50);
		}
		if (!GameScreen.running) {
			throw new IllegalStateException("the MIDlet's frame loop did not start");
		}
		screen = cMIDlet.gameCanvas;
		buffer = Image.createImage(320, 240);
		// as a player: the music prompt waits for a key, then 是 on the left soft key
		int frame = unnamed.Tools.frame;
		Thread.sleep(500);
		// The prompt counts as shown only if mode 1 held while more than 3 frames went by.
		promptShown = GameState.gameMode == 1 && unnamed.Tools.frame > frame + 3;
		cMIDlet.gameLoop.keyPressed(-6);
		menuReached = waitFor(6);
		musicOn = GameState.musicOn;
		cMIDlet.gameLoop.keyReleased(-6);
		// A second start, as on resume. loops then counts GameScreen.run frames across all thread
		// stacks.
		cMIDlet.instance.startApp();
		Thread.sleep(300);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				loops += e.getClassName().equals("main.GameScreen") && e.getMethodName().equals("run") ? 1 : 0;
			}
		}
	}

	static boolean promptShown, menuReached, musicOn;
	/** The frame loops running after the second start. */
	static int loops;

	private static boolean waitFor(int mode) throws InterruptedException {
		for (int i = 0; i < 100 && GameState.gameMode != mode; i++) {
			Thread.sleep(50);
		}
		return GameState.gameMode == mode;
	}

	/** Boots, then stops the MIDlet's own loop so that a test steps frames itself. */
	static void manual() throws Exception {
		boot();
		// Repeated until running stays false, since it can come back true after being cleared.
		while (GameScreen.running) {
			GameScreen.running = false;
			Thread.sleep(300);
		}
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			screen.update();
			screen.paint(buffer.getGraphics());
			// endFrame comes last because it ends the frame's new presses and latched releases.
			GameScreen.endFrame();
		}
	}

	/** Steps frames until done holds, at most max of them, and asserts that it holds. */
	static void framesUntil(java.util.function.BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			frames(1);
		}
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}

	/** The colour of a pixel of the last frame shown. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xffffff;
	}

	/** A digest of a region of the last frame shown: it changes when what is drawn there does. */
	static int region(int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		buffer.getRGB(rgb, 0, w, x, y, w, h);
		// Equal regions give equal digests. Different ones almost always give different digests.
		return java.util.Arrays.hashCode(rgb);
	}

	/** Presses and releases a key between two frames, as a player taps it. */
	static void tap(int keyCode) {
		cMIDlet.gameLoop.keyPressed(keyCode);
		frames(1);
		cMIDlet.gameLoop.keyReleased(keyCode);
		frames(1);
	}

	/** 开始游戏, then 新游戏, from the main menu. */
	static void newGame() throws Exception {
		toMainMenu();
		tap(-5);
		tap(-5);
	}

	/** A new game, then play in a stage that the game goes on to. */
	static void play(int stage) throws Exception {
		newGame();
		ScriptRunner.changeScene(stage);
		frames(2);
	}

	/**
	 * Every key code the tests use, with digits, * and # as their characters.
	 */
	private static final int[] KEYS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', -1, -2, -3, -4, -5, -6, -7 };

	/** From any screen back to the main menu, letting go of every key as a player does. */
	static void toMainMenu() throws Exception {
		manual();
		for (int key : KEYS) {
			cMIDlet.gameLoop.keyReleased(key);
		}
		// A frame after letting go, so the releases are taken before the switch.
		frames(1);
		screen.backToMainMenu();
		frames(2);
	}
}
