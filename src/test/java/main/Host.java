package main;

import javax.microedition.lcdui.Image;

/** Starts main.cMIDlet in MicroEmulator once, as the host does, then drives frames by hand. */
final class Host {
	static GameScreen screen;
	private static Image buffer;

	static synchronized void boot() throws Exception {
		if (screen != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		new Thread(() -> org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "320", "240", "main.cMIDlet" })).start();
		for (int i = 0; i < 200 && !GameScreen.running; i++) {
			Thread.sleep(50);
		}
		if (!GameScreen.running) {
			throw new IllegalStateException("the MIDlet's frame loop did not start");
		}
		screen = cMIDlet.gameCanvas;
		buffer = Image.createImage(320, 240);
		// as a player: the music prompt, then 是 on the left soft key
		promptShown = waitFor(1);
		cMIDlet.gameLoop.keyPressed(-6);
		menuReached = waitFor(6);
		cMIDlet.gameLoop.keyReleased(-6);
		cMIDlet.instance.startApp();
		// the second start must find the loop running, and start none
		Thread.sleep(300);
	}

	static boolean promptShown, menuReached;

	private static boolean waitFor(int mode) throws InterruptedException {
		for (int i = 0; i < 100 && GameState.gameMode != mode; i++) {
			Thread.sleep(50);
		}
		return GameState.gameMode == mode;
	}

	/** Boots, then stops the MIDlet's own loop so that a test steps frames itself. */
	static void manual() throws Exception {
		boot();
		while (GameScreen.running) {
			GameScreen.running = false;
			Thread.sleep(300);
		}
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			screen.update();
			screen.paint(buffer.getGraphics());
			GameScreen.endFrame();
		}
	}

	/** The colour of a pixel of the last frame shown. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Presses and releases a key between two frames, as a player taps it. */
	static void tap(int keyCode) {
		cMIDlet.gameLoop.keyPressed(keyCode);
		frames(1);
		cMIDlet.gameLoop.keyReleased(keyCode);
		frames(1);
	}

	/** A new game, then play in a stage, as a door into it does. */
	static void play(int stage) throws Exception {
		manual();
		GameScreen.resetKeys(0);
		GameScreen.newGame();
		GameState.stageId = 0;
		ScriptRunner.changeScene(stage);
		frames(2);
	}

	/** From any screen back to the main menu with nothing left over. */
	static void toMainMenu() throws Exception {
		manual();
		GameScreen.resetKeys(0);
		GameState.lastKeyState = 0;
		Config.mainMenuRequested = false;
		screen.backToMainMenu();
		frames(2);
	}
}
