/*
 * Runs the whole game on one screen object: run loops every 50 ms, calling update for the current
 * gameMode, then repainting through cMIDlet.gameLoop, then endFrame to roll the key bits forward.
 * paint draws the screen for gameMode once per frame into a 320x240 image and reuses it for any
 * extra repaints. A game starts in newGame or loadGame, which pick a stage and call
 * ScriptRunner.changeScene; mode 2 (loadStage) then builds the stage and switches to mode 7, where
 * play runs each frame. Most state is static and shared with ScriptRunner, Camera and Config. The
 * save record is written and read back in one fixed field order.
 */
package main;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtil;
import unnamed.ImageLoader;
import unnamed.TileSize;
import unnamed.Tools;

/**
 * The game itself: one instance, created by cMIDlet. GameCanvas forwards paint and run here; the
 * frame loop runs the logic of gameMode, repaints, and keeps the key bits.
 */
public class GameScreen extends GameState {
	// 按键位：数字键n为1<<n，方向键、中键、左右软键、*、#
	static final int KEY_UP = 0x400, KEY_DOWN = 0x800, KEY_LEFT = 0x1000, KEY_RIGHT = 0x2000;
	static final int KEY_FIRE = 0x4000, KEY_SOFT_LEFT = 0x8000, KEY_SOFT_RIGHT = 0x10000;
	static final int KEY_STAR = 0x20000, KEY_POUND = 0x40000;
	// 暂停菜单的游戏模式
	static final int PAUSE_MODE = 3;

	/**
	 * Cleared by mode 0 to end the loop in run; while it is set, a second call to run returns at
	 * once.
	 */
	static volatile boolean running;
	SoundPlayer sound = new SoundPlayer();
	static Camera camera;
	static EffectSystem effects;
	static DialogBox flash;
	/**
	 * update compares gameMode against shownMode to spot a screen change; returnMode keeps the
	 * screen shown before, which drawStory goes back to and drawTextScreen checks for the pause.
	 */
	private static int shownMode = -1;
	private static int returnMode = 6;
	/**
	 * Page of the paged text screens, reset to 0 on every mode change so each screen opens on its
	 * first page.
	 */
	private static int page;
	private static Image frame;
	/**
	 * Set by paint and cleared by endFrame, so the screen is drawn at most once per frame.
	 */
	private static boolean frameDrawn;

	// 脚本
	static short[][] scriptTable;
	static int scriptIndex;
	static boolean inputEnabled = true, skipRequested, skipMode, fadeOut;
	static byte fxMode;
	static int fxParamA, fxParamB, fxLevel;
	// 提示与消息
	static int promptKey = -1;
	static boolean keyHelp;
	private static int fadeLevel;
	static int messageIndex = -1;
	static int messageStyle;
	static String message;
	static boolean messageShown;
	// 镜头
	static int lastActive;
	static int followState = -1;
	static boolean scrolling, cameraDirty;
	static int actorIndex;
	// 战斗
	static int summonIndex = -1, controlledIndex = -1;
	static int flashTimer;
	static boolean facingRight;
	static int weaponIndex;
	static boolean hintShown;
	static int comboTimer;
	static boolean menuOpen, inMenu, controlLocked, aiEnabled = true, cutscene;
	static int killCount;
	/**
	 * -1 means no memory point: loadStage then runs the stage's opening script, and play clears
	 * both back to -1 once the save is written.
	 */
	static int spawnX = -1, spawnY = -1;
	static boolean checkpointSet;
	static int flagReset;
	static int hitCount;
	static boolean hitFlag, altEnding, approachFlag;
	static boolean flashActive;
	static int flashColor;
	static boolean pendingDash;
	static int lastDir, holdStep;
	private static int lastTapKey, lastTapFrame;
	static boolean eventTriggered, showLevelUp, criticalHit, levelUpEffect;
	// 图片
	static Image[] actorImages;
	static Image shadowImage, itemIcons, keyImage, effectImage1, effectImage2, tileImage;
	static Image[] menuImages;
	static int arrowFrame;
	// 存档与菜单
	static int[] slotValues = new int[1];
	static int stateCounter, stepCounter;
	// 列表面板的布局
	static int panelX = 40, panelY = 10, panelWidth = 240, panelHeight = 60, listX = 45, listY = 10,
			infoHeight = 130, rowHeight = 24;

	public GameScreen() {
		// clearKeys keeps only these bits: the four directions plus 0x154, which is digits 2, 4, 6
		// and 8 (4+16+64+256), so held walking keys survive it.
		keyHeldMask = KEY_UP | KEY_DOWN | KEY_LEFT | KEY_RIGHT | 0x154;
		// Menus here count from 1; drawMenu is passed menuIndex - 1.
		menuIndex = 1;
		new Config(this);
		new ScriptRunner(this);
		camera = new Camera();
		effects = new EffectSystem(this);
		flash = new DialogBox();
		PurchaseManager.loadState();
	}

	// ---------------------------------------------------------------- frame loop

	public void run() {
		if (running) {
			return;
		}
		running = true;
		while (running) {
			long start = System.currentTimeMillis();
			update();
			cMIDlet.gameLoop.repaint();
			cMIDlet.gameLoop.serviceRepaints();
			endFrame();
			// The frame aims at 50 ms and always sleeps at least 5 ms: a 30 ms frame waits 20,
			// while a 48 ms or 70 ms frame waits 5.
			long wait = 50 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	/** Key bookkeeping at the end of a frame: latched releases clear, and what stays down is old. */
	static void endFrame() {
		// Lets the next paint draw a fresh frame.
		frameDrawn = false;
		// Released keys leave keyState only here, so a key pressed and released within one frame
		// still reads as down during that frame's update.
		keyState &= ~keyReleasedMask;
		keyReleasedMask = 0;
		// Copying keyState makes isKeyPressed false on the next frame for any key that is still
		// held.
		lastKeyState = keyState;
		Tools.frame++;
	}

	void update() {
		if (gameMode != shownMode) {
			returnMode = shownMode;
			shownMode = gameMode;
			page = 0;
		}
		switch (gameMode) {
		case 0:
			running = false;
			Config.quitGame();
			break;
		case 2:
			loadStage();
			break;
		case 5:
		case 7:
			play();
			break;
		case 19:
			// the epilogue comes first; the story screen then returns here
			if (stateCounter++ == 0) {
				ScriptRunner.showText(GameData.storyText[1]);
			}
			effects.updateParticles();
			if (stateCounter > 100) {
				backToMainMenu();
			}
			break;
		}
	}

	/**
	 * Draws the screen of gameMode once a frame into the frame image; a repaint the host asks for
	 * in between shows the same frame again.
	 */
	public synchronized void paint(Graphics g) {
		// Made once, at the fixed 320x240 size the draw code assumes.
		if (frame == null) {
			frame = Image.createImage(320, 240);
		}
		if (!frameDrawn) {
			frameDrawn = true;
			// graphics is the field that drawMenu, drawPanel, drawDialog and drawHud draw on, so
			// it must point at the frame image before drawScreen runs.
			graphics = frame.getGraphics();
			drawScreen(graphics);
		}
		g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawScreen(Graphics g) {
		switch (gameMode) {
		case 1:
			Config.drawMusicPrompt();
			break;
		case 2:
			DrawUtil.fillScreen(g, 0);
			unnamed.GameState.drawString(g, "Loading...", -1, 110, 0xffffff, -1, 20);
			break;
		case PAUSE_MODE:
			drawWorld(g);
			// The 0x88 alpha dims the world behind the pause menu.
			DrawUtil.fillAlphaRect(g, 0, 0, 320, 240, 0x88000000);
			Config.drawPauseMenu();
			if (Config.mainMenuRequested) {
				Config.drawReturnConfirm();
			}
			break;
		case 4:
			drawWorld(g);
			drawShop(g);
			break;
		case 5:
		case 7:
			drawWorld(g);
			drawOverlays(g);
			break;
		case 6:
			Config.drawMainMenu();
			break;
		case 11:
			drawTextScreen(g, GameData.developerInfo, 6);
			break;
		case 16:
			drawStory(g);
			break;
		case 18:
			drawStartScreen(g);
			break;
		case 19:
			DrawUtil.fillScreen(g, 0x6080c0);
			effects.drawLayer(1);
			break;
		case 24:
			drawSettings(g);
			break;
		case 25:
			// The help text goes back to the pause when it was opened from there, and to the main
			// menu otherwise.
			drawTextScreen(g, GameData.gameIntroLines, returnMode == PAUSE_MODE ? PAUSE_MODE : 6);
			break;
		}
	}

	// ---------------------------------------------------------------- keys

	static int keyCodeToMask(int keyCode) {
		// Key codes 48..57 are the characters '0'..'9': '5' (53) gives 1<<5 = 0x20, the digit half
		// of the action mask 0x4020.
		if (keyCode >= 48 && keyCode <= 57) {
			return 1 << (keyCode - 48);
		}
		switch (keyCode) {
		case -1:
			return KEY_UP;
		case -2:
			return KEY_DOWN;
		case -3:
			return KEY_LEFT;
		case -4:
			return KEY_RIGHT;
		case -5:
			return KEY_FIRE;
		case -6:
			return KEY_SOFT_LEFT;
		case -7:
			return KEY_SOFT_RIGHT;
		case 42:
			return KEY_STAR;
		case 35:
			return KEY_POUND;
		}
		// Any other code sets no bit, so it is ignored.
		return 0;
	}

	/** True on the frame a key of mask goes down; changes no state, so it may be asked twice. */
	static boolean isKeyPressed(int mask) {
		return (keyState & mask) != 0 && (lastKeyState & mask) == 0;
	}

	private static boolean isDown(int mask, boolean once) {
		// once selects the press edge, otherwise the key only has to be held.
		return once ? isKeyPressed(mask) : (keyState & mask) != 0;
	}

	/**
	 * Each direction test accepts the arrow key or its digit, so 4 walks left just like LEFT.
	 */
	static boolean isLeftPressed(boolean once) {
		return isDown(0x1010, once);
	}

	static boolean isRightPressed(boolean once) {
		return isDown(0x2040, once);
	}

	static boolean isUpPressed(boolean once) {
		return isDown(0x404, once);
	}

	static boolean isDownPressed(boolean once) {
		return isDown(0x900, once);
	}

	static boolean isActionPressed(boolean once) {
		return isDown(0x4020, once);
	}

	static boolean isActionA(boolean once) {
		// The single action keys are digits: A is 1 (0x2), B is 3 (0x8), C is 7 (0x80), D is 9
		// (0x200); the menu key is 0 (0x1).
		return isDown(0x2, once);
	}

	static boolean isActionB(boolean once) {
		return isDown(0x8, once);
	}

	static boolean isActionC(boolean once) {
		return isDown(0x80, once);
	}

	static boolean isActionD(boolean once) {
		return isDown(0x200, once);
	}

	static boolean isActionE(boolean once) {
		return isDown(KEY_STAR, once);
	}

	static boolean isMenuKey(boolean once) {
		return isDown(0x1, once);
	}

	/** Drops latched presses; held directions stay, so a walk goes on. */
	static void clearKeys() {
		keyState &= keyHeldMask;
		keyReleasedMask = 0;
	}

	static void resetKeys(int value) {
		// pendingKey and the latched releases go as well, so nothing queued shows up on the next
		// frame.
		keyState = value;
		pendingKey = 0;
		keyReleasedMask = 0;
	}

	/** A second tap of the same direction within 8 frames asks for a dash. */
	private static void detectDash() {
		// tap holds the whole direction mask, so 4 followed by RIGHT does not count as the same
		// key.
		int tap = isLeftPressed(true) ? 0x1010 : isRightPressed(true) ? 0x2040 : 0;
		if (tap != 0) {
			// Example: RIGHT at frame 100 and again at frame 107 gives 7 <= 8, a dash; again at
			// 109 gives 9, no dash. Every tap restarts the window, and a tap the other way clears
			// pendingDash.
			pendingDash = tap == lastTapKey && Tools.frame - lastTapFrame <= 8;
			lastTapKey = tap;
			lastTapFrame = Tools.frame;
		}
	}

	/** Runs when the canvas is hidden: the game pauses into the pause menu and the music stops. */
	static void pauseGame() {
		paused = true;
		// Only play modes switch into the pause menu; on other screens only the paused flag is
		// set.
		if (gameMode == 7 || gameMode == 5) {
			openPause();
		}
		if (cMIDlet.gameCanvas != null) {
			cMIDlet.gameCanvas.sound.stop();
		}
	}

	static void handleShowNotify() {
		// Both key states are zeroed, so a key held while the canvas was hidden neither sticks nor
		// reads as a fresh press.
		resetKeys(0);
		lastKeyState = 0;
		if (cMIDlet.gameLoop != null) {
			cMIDlet.gameLoop.repaint();
		}
	}

	/** Leaves the pause: Config's 返回游戏 calls it. */
	static void resume() {
		paused = false;
		resetKeys(0);
	}

	private static void openPause() {
		// Clears the key that opened the pause, so the pause menu drawn in the same frame does not
		// act on it.
		resetKeys(0);
		menuIndex = 1;
		// A return-to-menu confirmation left from an earlier pause does not show again.
		Config.mainMenuRequested = false;
		gameMode = PAUSE_MODE;
	}

	// ---------------------------------------------------------------- menus and screens

	void backToMainMenu() {
		// Clearing gameOver stops play from sending the game back here on every frame;
		// scriptRunning and the prompt are cleared so a later game starts with neither.
		sound.stop();
		paused = false;
		scriptRunning = false;
		gameOver = false;
		messageIndex = -1;
		promptKey = -1;
		menuIndex = 1;
		gameMode = 6;
		if (musicOn) {
			sound.play("menu", false, 1);
		}
	}

	/** The ending: the epilogue, then clouds drift, then the main menu. */
	void startEnding() {
		// A zero stateCounter makes the first mode-19 frame ask for the epilogue text.
		stateCounter = 0;
		gameMode = 19;
		// Dropping the particles before initParticles builds a new set for the ending instead of
		// keeping the stage's.
		effects.particles = null;
		effects.initParticles();
	}

	void refreshView() {
		needsRedraw = true;
		Camera.cleanup();
	}

	/** A vertical list at y, centred when x is -1, with item sel highlighted. */
	void drawMenu(String[] items, int sel, boolean unusedA, boolean unusedB, int x, int y) {
		// Rows are fontHeight + 8 apart; the highlight box is the text width + 20, centred when x
		// is -1: text 60 px wide gives w 80 and left (320 - 80) >> 1 = 120.
		int h = unnamed.GameData.fontHeight + 8;
		for (int i = 0; i < items.length; i++) {
			int w = unnamed.GameData.font.stringWidth(items[i]) + 20;
			int left = x == -1 ? (320 - w) >> 1 : x;
			if (i == sel) {
				DrawUtil.drawBox(graphics, left, y + i * h, w, h - 2, 0xffff40, 0xc15500);
			}
			unnamed.GameState.drawString(graphics, items[i], x == -1 ? -1 : x + 10, y + i * h + 3, 0xffffff, 0, 20);
		}
	}

	static void drawPanel(int x, int y, int w, int h) {
		DrawUtil.drawBox(graphics, x, y, w, h, 0xffff40, 0x4e0e01);
	}

	static void drawInfoPanel(int x, int y, int w, int h) {
		DrawUtil.drawBox(graphics, x, y, w, h, 0xffff40, 0x2a1a10);
	}

	/** A dialog frame, centred across the screen; a is the frame's inset. */
	static void drawDialog(int a, int y, int w, int h) {
		DrawUtil.drawBox(graphics, (320 - w) >> 1, y, w, h, 0xffff40, 0x4e0e01);
	}

	/** Lines of text a page at a time; up/down page, a soft key or 5 goes back to back. */
	private static void drawTextScreen(Graphics g, String[] lines, int back) {
		DrawUtil.fillScreen(g, 0x2a1a10);
		// Lines per page fit in 200 px at fontHeight + 2 each: with fontHeight 18 that is 10
		// lines, so 23 lines make (23 + 9) / 10 = 3 pages.
		int perPage = (240 - 40) / (unnamed.GameData.fontHeight + 2);
		int pages = (lines.length + perPage - 1) / perPage;
		// On the last page the loop stops at the end of the list.
		for (int i = 0; i < perPage && page * perPage + i < lines.length; i++) {
			unnamed.GameState.drawString(g, lines[page * perPage + i], 20, 8 + i * (unnamed.GameData.fontHeight + 2), 0xffffff, -1, 20);
		}
		unnamed.GameState.drawSoftKeys(g, pages > 1 ? (page + 1) + "/" + pages : "", GameData.returnLabel, 320, 240, 0);
		// Keys are read after drawing, so a page turn shows on the next frame; up is tested first
		// and wins if both go down.
		if (isKeyPressed(0x404) && page > 0) {
			page--;
		} else if (isKeyPressed(0x900) && page < pages - 1) {
			page++;
		} else if (isKeyPressed(KEY_SOFT_RIGHT | KEY_SOFT_LEFT | 0x4020)) {
			menuIndex = 1;
			gameMode = back;
		}
	}

	/** 游戏设置: the music switch. */
	private void drawSettings(Graphics g) {
		DrawUtil.fillScreen(g, 0x2a1a10);
		unnamed.GameState.drawString(g, "\u6e38\u620f\u8bbe\u7f6e", -1, 40, 0xffff40, 0, 20);
		unnamed.GameState.drawString(g, musicOn ? "\u97f3\u4e50\uff1a\u5f00\u542f" : "\u97f3\u4e50\uff1a\u5173\u95ed", -1, 110, 0xffffff, 0, 20);
		unnamed.GameState.drawSoftKeys(g, "\u786e\u5b9a", GameData.returnLabel, 320, 240, 0);
		// Either direction, fire or the left soft key flips the music, and switching it on starts
		// the menu tune at once.
		if (isKeyPressed(KEY_SOFT_LEFT | 0x4020 | 0x1010 | 0x2040)) {
			musicOn = !musicOn;
			if (musicOn) {
				sound.play("menu", false, 1);
			} else {
				sound.stop();
			}
		} else if (isKeyPressed(KEY_SOFT_RIGHT)) {
			menuIndex = 1;
			gameMode = 6;
		}
	}

	/**
	 * 故事: the wrapped story text a page at a time; 跳过 goes back to the screen it came from (play,
	 * where the script goes on, or the ending).
	 */
	private static void drawStory(Graphics g) {
		DrawUtil.fillScreen(g, 0);
		String[] lines = unnamed.GameState.wrappedLines;
		// Story lines are spaced fontHeight + 4 apart, so a page holds fewer lines than the other
		// text screens.
		int perPage = (240 - 40) / (unnamed.GameData.fontHeight + 4);
		for (int i = 0; i < perPage && page * perPage + i < lines.length; i++) {
			unnamed.GameState.drawString(g, lines[page * perPage + i], 10, 10 + i * (unnamed.GameData.fontHeight + 4), 0xffffff, -1, 20);
		}
		unnamed.GameState.drawSoftKeys(g, GameData.skipLabel, GameData.returnLabel, 320, 240, 0);
		// Fire or the right soft key turns the page while lines remain; on the last page the same
		// keys fall through to the next test and leave, and the left soft key always leaves.
		if (isKeyPressed(0x4020 | KEY_SOFT_RIGHT) && (page + 1) * perPage < lines.length) {
			page++;
		} else if (isKeyPressed(0x4020 | KEY_SOFT_LEFT | KEY_SOFT_RIGHT)) {
			gameMode = returnMode;
		}
	}

	/** 开始游戏: a new game, or the saved one when there is one. */
	private void drawStartScreen(Graphics g) {
		DrawUtil.fillScreen(g, 0x2a1a10);
		String[] items = slotValues[0] > 0
				? new String[] { "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f" + " (" + slotValues[0] + ")" }
				: new String[] { "\u65b0\u6e38\u620f" };
		// menuIndex may still be 2 from another menu; with one entry it is reset so the highlight
		// stays in range.
		if (menuIndex > items.length) {
			menuIndex = 1;
		}
		drawMenu(items, menuIndex - 1, false, false, -1, 90);
		unnamed.GameState.drawSoftKeys(g, "\u786e\u5b9a", GameData.returnLabel, 320, 240, 0);
		if (isKeyPressed(KEY_SOFT_LEFT | 0x4020)) {
			if (menuIndex == 2) {
				loadGame();
			} else {
				newGame();
			}
		} else if (isKeyPressed(KEY_SOFT_RIGHT)) {
			menuIndex = 1;
			gameMode = 6;
		} else if (isKeyPressed(0x404 | 0x900)) {
			// Up and down both cycle: with two entries 1 goes to 2 and 2 to 1, with one entry it
			// stays 1.
			menuIndex = menuIndex % items.length + 1;
		}
	}

	static int getSlotValue(int slot) {
		// slot is ignored: the value is the saved stage, or -1 with no save.
		return savedStage();
	}

	// ---------------------------------------------------------------- stages

	/** Starts a new game at stage 101 from GameData's starting state. */
	static void newGame() {
		GameData.resetBattleState();
		GameData.clearInventory();
		// Seven status flags, all -1, the same length saveGame writes and loadGame reads back with
		// readFully.
		GameData.statusFlags = new byte[] { -1, -1, -1, -1, -1, -1, -1 };
		GameData.item18Ready = GameData.item19Ready = GameData.item20Ready = false;
		GameData.item21Ready = GameData.assistReady = GameData.furyReady = false;
		GameData.fury = 0;
		GameData.initStartingState();
		resetFightState();
		stageId = 0;
		ScriptRunner.changeScene(101);
	}

	static void resetFightState() {
		summonIndex = controlledIndex = -1;
		// levelIndex starts at 0; loadStage copies it into lastActive once the entity table is
		// built.
		levelIndex = 0;
		messageIndex = promptKey = -1;
		spawnX = spawnY = -1;
		checkpointSet = false;
		flagReset = 0;
		killCount = hitCount = comboTimer = flashTimer = 0;
		hitFlag = hintShown = cutscene = menuOpen = inMenu = controlLocked = false;
		aiEnabled = true;
		gameOver = paused = scriptRunning = pendingSave = false;
		eventTriggered = false;
	}

	/** gameMode 2: sheets, map, entity table, placing, particles, the opening script; then play. */
	void loadStage() {
		loadSheets();
		// Camera is reset before the map and entity table load, so nothing from the previous stage
		// is kept.
		Camera.reset();
		Camera.clearTarget();
		ScriptRunner.loadMapData(stageId);
		ScriptRunner.buildEntityTable();
		// Taken after buildEntityTable so it holds the levelIndex that table left;
		// camera.updateAll, run next, uses it.
		lastActive = levelIndex;
		eventTriggered = false;
		camera.updateAll();
		effects.particles = null;
		effects.initParticles();
		scriptRunning = false;
		scriptTable = null;
		killCount = 0;
		ScriptRunner.sceneId = -1;
		// a continued game starts at its memory point: the stage's opening does not run again
		if (spawnX < 0) {
			ScriptRunner.loadScript(stageId);
		}
		// drawWorld shows a black screen until this is cleared, so the new map is never drawn half
		// loaded.
		TileSize.needsRefresh = false;
		paused = false;
		gameMode = 7;
		if (musicOn) {
			sound.play("gate", true, 1);
		}
	}

	/** Every sheet /sprite/tN.dat, and every image /sprite/tN.png, once. */
	static void loadSheets() {
		// The 140 images are loaded only on the first stage and kept across every later one.
		if (actorImages == null) {
			actorImages = new Image[140];
			for (int i = 0; i < actorImages.length; i++) {
				actorImages[i] = ImageLoader.load("/sprite/t" + i + ".png");
			}
			for (int i = 0; i < actorImages.length; i++) {
				// a type with no picture of its own draws the empty one of type 11
				actorImages[i] = actorImages[i] != null ? actorImages[i] : actorImages[11];
			}
			shadowImage = ImageLoader.load("/effect/shadow.png");
			tileImage = ImageLoader.load("/m_date/tiles.png");
		}
		// spriteSheets is set only after all 140 sheets have loaded, so an exception part way
		// through leaves it null and a later stage load starts over.
		if (spriteSheets != null) {
			return;
		}
		SpriteSheet[] sheets = new SpriteSheet[140];
		for (int i = 0; i < sheets.length; i++) {
			sheets[i] = new SpriteSheet();
			InputStream in = GameScreen.class.getResourceAsStream("/sprite/t" + i + ".dat");
			try {
				// A type with no .dat file of its own is loaded from t9.dat, but keeps its own
				// index i.
				sheets[i].load(new DataInputStream(in != null ? in : GameScreen.class.getResourceAsStream("/sprite/t9.dat")), i);
			} catch (Exception e) {
				throw new RuntimeException("sheet " + i + ": " + e);
			}
		}
		spriteSheets = sheets;
	}

	/** One frame of play. */
	void play() {
		if (gameOver) {
			backToMainMenu();
			return;
		}
		// Mode 7 turns input back on every frame; in mode 5 a script may keep inputEnabled false,
		// and then the keys are wiped every frame.
		if (gameMode == 7) {
			inputEnabled = true;
		}
		if (!inputEnabled) {
			resetKeys(0);
		}
		// a soft key pauses even while a message shows; the message stays for 5, fire or 0
		if (isKeyPressed(KEY_SOFT_LEFT | KEY_SOFT_RIGHT)) {
			paused = true;
			sound.stop();
			openPause();
			return;
		}
		// While a message shows nothing else in the world moves; 0x4021 is fire, 5 or 0.
		if (messageIndex >= 0) {
			if (isKeyPressed(0x4021)) {
				messageIndex = -1;
			}
			return;
		}
		if (messageShown) {
			return;
		}
		// The shop opens with # only when no script is running.
		if (isKeyPressed(KEY_POUND) && !scriptRunning) {
			openShop(0);
			return;
		}
		detectDash();
		// The save runs here, after the frame's input checks, and writes spawnX and spawnY before
		// they are reset, so the saved game keeps the memory point while the next loadStage in
		// this session runs the opening script.
		if (checkpointSet) {
			checkpointSet = false;
			saveGame();
			spawnX = spawnY = -1;
		}
		if (scriptRunning) {
			// The script runs before the camera update, so entity changes it makes are seen in the
			// same frame.
			ScriptRunner.runScript();
		}
		camera.updateCamera(false);
		effects.updateParticles();
		PurchaseManager.processPurchase();
		flash.updateEffects();
		if (comboTimer > 0) {
			comboTimer--;
		}
	}

	private void drawWorld(Graphics g) {
		// No world is drawn while the map is refreshing or before an entity table exists.
		if (TileSize.needsRefresh || enemies == null) {
			DrawUtil.fillScreen(g, 0);
			return;
		}
		// Order sets depth: tiles, effect layer 0 under the sprites, the sprites, then effect
		// layer 1 and the flash effects on top.
		TileSize.draw(g, tileImage, cameraX, cameraY);
		effects.drawLayer(0);
		camera.renderSprites();
		effects.drawLayer(1);
		flash.drawEffects();
		DrawUtil.setClip(g, 0, 0, 320, 240);
	}

	private void drawOverlays(Graphics g) {
		if (flashActive) {
			g.setColor(flashColor);
			g.fillRect(0, 0, 320, 240);
		}
		if (promptKey >= 0) {
			DrawUtil.drawBox(g, 280, 6, 32, 24, 0xffff40, 0x4e0e01);
			// Key 0 is stored as 12, so it is shown as "0".
			unnamed.GameState.drawString(g, promptKey == 12 ? "0" : String.valueOf(promptKey), 296, 9, 0xffffff, 0, 17);
		}
		if (messageIndex >= 0) {
			DrawUtil.drawBox(g, -1, 170, 240, 50, 0xffff40, 0x4e0e01);
			unnamed.GameState.drawString(g, "#" + messageIndex, -1, 186, 0xffffff, -1, 20);
		}
		if (messageShown) {
			DialogBox.showProgress(0, 0);
		}
		if (keyHelp) {
			StringBuffer keys = new StringBuffer();
			for (int i = 12; i < GameData.gameIntroLines.length; i++) {
				keys.append(GameData.gameIntroLines[i]).append('\n');
			}
			boolean close = isKeyPressed(1);
			flash.showKeyHint(keys.toString(), -1, 60, 180);
			keyHelp = !close || isKeyPressed(1);
		}
		if (fadeOut) {
			// The fade adds 16 a frame, capped at alpha 255: after 16 frames fadeLevel is 256, the
			// last fill is fully opaque and the fade resets to 0.
			fadeLevel += 16;
			DrawUtil.fillAlphaRect(g, 0, 0, 320, 240, Math.min(fadeLevel, 255) << 24);
			if (fadeLevel >= 255) {
				fadeOut = false;
				fadeLevel = 0;
			}
		}
	}

	/** The HUD over the status frame (slot 25): HP, fury, gold and level. */
	static void drawHud() {
		Graphics g = graphics;
		DrawUtil.setClip(g, 0, 0, 320, 240);
		// The HP bar is 100 px wide: 45 of 180 HP fills 45 * 100 / 180 = 25 px, and a maxHp of 0
		// draws an empty bar instead of dividing by zero.
		int maxHp = GameData.calcMaxHp(0);
		DrawUtil.fillRect(g, 0x400000, 40, 6, 100, 6);
		DrawUtil.fillRect(g, 0xff2020, 40, 6, maxHp > 0 ? GameData.currentHp[0] * 100 / maxHp : 0, 6);
		DrawUtil.fillRect(g, 0x403000, 40, 14, 100, 4);
		// Fury is used directly as the bar width in pixels.
		DrawUtil.fillRect(g, 0xffc000, 40, 14, GameData.fury, 4);
		unnamed.GameState.drawString(g, "HP " + GameData.currentHp[0] + "/" + maxHp, 146, 2, 0xffffff, 0, 20);
		unnamed.GameState.drawString(g, "Lv" + GameData.levels[0] + "  $" + GameData.gold, 4, 22, 0xffff40, 0, 20);
	}

	// ---------------------------------------------------------------- prompts, messages

	/** The on-screen key prompt for key (12 = key 0); -1 hides it. */
	static void showPrompt(int key, int unused) {
		promptKey = key;
	}

	/** The key list of the help text, in the key-hint box, until key 0 closes it. */
	static void drawKeyHelp() {
		keyHelp = true;
	}

	/** Opens in-game message id; it shows while messageIndex is not -1 and a key closes it. */
	static void openMessage(int id, int style) {
		messageIndex = id;
		messageStyle = style;
	}

	/** A one-shot effect on an event. */
	static void playEffect(int id) {
		unnamed.Effects.play(id);
	}

	static int getHitCount() {
		return hitCount;
	}

	// ---------------------------------------------------------------- shop

	private static int shopState;
	// the item group of the list shown: 0 consumables, 1 armour and boots, 2 weapons (inventory only)
	private static int shopGroup;

	/** Opens the shop (the only in-game menu), from a script or from # in play. */
	void openShop(int id) {
		// The icon sheet is loaded the first time the shop opens and kept after that.
		if (itemIcons == null) {
			itemIcons = ImageLoader.load("/menu/icons.png");
		}
		// shopState 0 is the top menu, 1 the buy list, 2 the inventory list, 3 the buy
		// confirmation and 4 the use-or-sell choice; adding 2 moves from a list to its dialog.
		shopState = 0;
		menuIndex = 1;
		flash.resetCursor();
		flash.resetTab();
		flash.resetSelection();
		gameMode = 4;
	}

	/** Every item that has a buy price, as inventory rows, for the buy list. */
	private static int[][] shopStock() {
		// One row per item id 0..27; column 0 is 0 for an id with a buy price and -1 for one
		// without, and column 1 holds the id.
		int[][] stock = new int[28][5];
		for (int id = 0; id < stock.length; id++) {
			stock[id][0] = GameData.getItemBuyPrice(id) > 0 ? 0 : -1;
			stock[id][1] = id;
		}
		return stock;
	}

	private void drawShop(Graphics g) {
		int category = shopGroup;
		// The buy list and its confirmation work on the shop stock; every other state works on the
		// real inventory.
		int[][] list = shopState == 1 || shopState == 3 ? shopStock() : GameData.inventory;
		int[] slots = GameData.listItemsByCategory(category, GameData.countItemsByCategory(category, list), list);
		// With the cursor past the list end, slot and itemId are -1, so no price shows and
		// confirming does nothing.
		int slot = flash.getCursor() < slots.length ? slots[flash.getCursor()] : -1;
		int itemId = slot < 0 ? -1 : list[slot][1];
		switch (shopState) {
		case 0:
			String[] items = Config.getShopItems();
			drawMenu(items, menuIndex - 1, false, false, -1, 24);
			unnamed.GameState.drawSoftKeys(g, "\u786e\u5b9a", GameData.returnLabel, 320, 240, 0);
			if (isKeyPressed(KEY_SOFT_LEFT | 0x4020)) {
				// The first two entries open the buy (1) or inventory (2) list on group 0; any
				// later entry goes to PurchaseManager as menuIndex - 1 and closes the shop.
				if (menuIndex <= 2) {
					shopState = menuIndex;
					shopGroup = 0;
					flash.resetCursor();
					flash.resetTab();
				} else {
					PurchaseManager.requestPurchase(menuIndex - 1);
					leaveShop();
				}
			} else if (isKeyPressed(KEY_SOFT_RIGHT)) {
				leaveShop();
			} else if (isKeyPressed(0x404)) {
				// Up from the first entry wraps to the last.
				menuIndex = menuIndex > 1 ? menuIndex - 1 : items.length;
			} else if (isKeyPressed(0x900)) {
				menuIndex = menuIndex % items.length + 1;
			}
			break;
		case 1:
		case 2:
			flash.drawItemList(list, shopState == 1, category);
			int price = shopState == 1 ? GameData.getItemBuyPrice(itemId) : GameData.getItemSellPrice(itemId);
			unnamed.GameState.drawString(g, "$" + GameData.gold + (itemId < 0 ? "" : "  " + price), panelX + 8, panelY + panelHeight + 10, 0xffff40, -1, 20);
			int textY = panelY + panelHeight + 12 + unnamed.GameData.fontHeight;
			unnamed.GameState.drawParagraph(g, GameData.describeItem(itemId, 0), 0xffffff, panelX + 8, textY, panelWidth - 16, panelY + panelHeight + 5 + infoHeight - textY, false);
			unnamed.GameState.drawSoftKeys(g, "\u786e\u5b9a", GameData.returnLabel, 320, 240, 0);
			if (isKeyPressed(KEY_SOFT_LEFT | 0x4020) && itemId >= 0) {
				flash.resetSelection();
				shopState += 2;
			} else if (isKeyPressed(KEY_SOFT_RIGHT)) {
				shopState = 0;
			} else if (isKeyPressed(0x404)) {
				flash.scrollUp();
			} else if (isKeyPressed(0x900)) {
				flash.scrollDown();
			} else if (isKeyPressed(0x1010)) {
				flash.tabLeft();
				shopGroup = Math.max(shopGroup - 1, 0);
			} else if (isKeyPressed(0x2040)) {
				flash.tabRight();
				// The buy list stops at group 1 and the inventory list at group 2, since weapons
				// are listed only in the inventory.
				shopGroup = Math.min(shopGroup + 1, shopState == 1 ? 1 : 2);
			}
			flash.updateList();
			break;
		case 3:
			// An answer of 0 keeps the dialog open; any other answer goes back to the buy list,
			// and a buy with too little gold is dropped without a message.
			int answer = flash.showConfirmDialog(GameData.getItemName(itemId) + " " + GameData.getItemBuyPrice(itemId), "\u786e\u5b9a", GameData.returnLabel);
			if (answer == 1 && GameData.canAfford(GameData.getItemBuyPrice(itemId))) {
				GameData.spendGold(GameData.getItemBuyPrice(itemId));
				GameData.updateInventory(GameData.getItemCategory(itemId) == 1 ? 0 : 1, itemId, 1);
			}
			if (answer != 0) {
				shopState = 1;
			}
			break;
		case 4:
			// 1 uses one item, 2 sells one for its sell price; the cursor is reset because the
			// list may have shrunk.
			answer = flash.showOptionDialog(GameData.getItemName(itemId), "\u4f7f\u7528", "\u5356\u51fa");
			if (answer == 1) {
				GameData.useInventoryItem(slot, 0);
			} else if (answer == 2) {
				GameData.gainGold(GameData.getItemSellPrice(itemId));
				GameData.removeItemAmount(slot, 1);
			}
			if (answer != 0) {
				flash.resetCursor();
				shopState = 2;
			}
			break;
		}
	}

	private static void leaveShop() {
		// Clears the closing key so play does not act on it in the next frame.
		resetKeys(0);
		gameMode = 7;
	}

	// ---------------------------------------------------------------- save

	/** The stage of the saved game, or -1 when there is none. */
	static int savedStage() {
		byte[] data = readSave();
		// The stage is the first two bytes as writeShort stored them, high byte first: 0x00 0x65
		// gives 101.
		return data == null ? -1 : ((data[0] & 0xff) << 8) | (data[1] & 0xff);
	}

	private static byte[] readSave() {
		try {
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("save", true);
			// The save is always record 1, the only record in the store.
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/** At a memory point: the game is written to the record store and HP is full again. */
	static void saveGame() {
		// HP is filled before it is written, so a saved game always resumes at full HP.
		GameData.healHp(0, GameData.calcMaxHp(0));
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
			// The fields that follow must keep the exact order and sizes loadGame reads: the
			// inventory as every row times 5 ints, the status flags as raw bytes.
			out.writeShort(stageId);
			out.writeInt(spawnX);
			out.writeInt(spawnY);
			out.writeInt(GameData.gold);
			out.writeInt(GameData.levels[0]);
			out.writeInt(GameData.exp[0]);
			out.writeInt(GameData.currentHp[0]);
			out.writeInt(GameData.fury);
			for (int i = 0; i < GameData.inventory.length; i++) {
				for (int j = 0; j < 5; j++) {
					out.writeInt(GameData.inventory[i][j]);
				}
			}
			out.write(GameData.statusFlags);
			out.writeBoolean(GameData.item18Ready);
			out.writeBoolean(GameData.item19Ready);
			out.writeBoolean(GameData.item20Ready);
			out.writeBoolean(GameData.item21Ready);
			out.writeBoolean(GameData.assistReady);
			out.writeBoolean(GameData.furyReady);
			byte[] data = bytes.toByteArray();
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("save", true);
			// An empty store gets its first record, id 1; later saves overwrite that same record.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Continues the saved game: its stage, with the hero at the memory point. */
	static void loadGame() {
		byte[] data = readSave();
		if (data == null) {
			return;
		}
		// State is reset before the record is read, since resetFightState would otherwise set
		// spawnX and spawnY back to -1.
		GameData.resetBattleState();
		GameData.clearInventory();
		resetFightState();
		try {
			java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
			// The stage comes back as a signed short; every stage id up to 901 fits.
			int stage = in.readShort();
			spawnX = in.readInt();
			spawnY = in.readInt();
			GameData.gold = in.readInt();
			GameData.levels[0] = in.readInt();
			GameData.exp[0] = in.readInt();
			GameData.currentHp[0] = in.readInt();
			GameData.fury = in.readInt();
			for (int i = 0; i < GameData.inventory.length; i++) {
				for (int j = 0; j < 5; j++) {
					GameData.inventory[i][j] = in.readInt();
				}
			}
			in.readFully(GameData.statusFlags);
			GameData.item18Ready = in.readBoolean();
			GameData.item19Ready = in.readBoolean();
			GameData.item20Ready = in.readBoolean();
			GameData.item21Ready = in.readBoolean();
			GameData.assistReady = in.readBoolean();
			GameData.furyReady = in.readBoolean();
			// weaponIndex comes from an inventory row whose column 3 is 2 and whose item has
			// category 3: item 14 gives 14 - 12 = 2; with several such rows the last one wins.
			for (int i = 0; i < GameData.inventory.length; i++) {
				if (GameData.inventory[i][3] == 2 && GameData.getItemCategory(GameData.inventory[i][1]) == 3) {
					weaponIndex = GameData.inventory[i][1] - 12;
				}
			}
			stageId = 0;
			// changeScene runs only after every field has been read; a short record throws first
			// and no scene change happens.
			ScriptRunner.changeScene(stage);
		} catch (Exception e) {
		}
	}
}
