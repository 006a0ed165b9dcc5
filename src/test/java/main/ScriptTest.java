package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest {

	private static Creature hero() {
		return StageTest.hero();
	}

	/**
	 * Presses each key that the opening of 101 prompts for, until its script has ended, then waits
	 * for the companion of its last scene to give the hero back.
	 */
	static void answerPrompts() {
		// At most 60 rounds of 20 frames.
		for (int i = 0; i < 60 && GameState.scriptRunning; i++) {
			if (GameState.gameMode == 16) {
				// Mode 16 text waits for a soft key.
				Host.tap(-6);
			} else if (GameScreen.promptKey >= 0) {
				// promptKey 12 is answered with 0, and any other value with its digit: 5 becomes
				// '5'.
				Host.tap(GameScreen.promptKey == 12 ? '0' : '0' + GameScreen.promptKey);
			}
			Host.frames(20);
		}
		Host.framesUntil(() -> GameState.levelIndex == 0 && GameScreen.controlledIndex == -1, 600);
	}

	@Test
	public void theOpeningOf101WaitsForEachPromptedKeyAndEnds() throws Exception {
		Host.newGame();
		// the prologue stays until a key, then the script goes on
		Host.framesUntil(() -> GameState.gameMode == 16, 20);
		assertTrue(unnamed.GameState.wrappedLines.length > 0);
		int step = GameScreen.scriptIndex;
		// Without a key, the text stays through 30 frames.
		Host.frames(30);
		assertEquals(16, GameState.gameMode);
		Host.tap(-5);
		assertEquals(7, GameState.gameMode);
		Host.framesUntil(() -> GameScreen.promptKey == 5, 200);
		assertTrue(GameScreen.scriptIndex > step);
		step = GameScreen.scriptIndex;
		// A key other than the one prompted leaves the script where it was.
		Host.tap('1');
		Host.frames(60);
		assertEquals(step, GameScreen.scriptIndex);
		assertEquals(5, GameScreen.promptKey);
		// every tutorial scene after it goes on once its key is pressed
		answerPrompts();
		assertFalse(GameState.scriptRunning);
		assertEquals(-1, GameScreen.promptKey);
		// the figure of the fury move (slot 22) has played and gone
		assertFalse(GameState.enemies[22].flags[3]);
		// the companion of the last scene gives the hero back
		assertEquals(0, GameState.levelIndex);
		assertEquals(-1, GameScreen.controlledIndex);
		assertEquals(0, hero().type);
	}

	@Test
	public void on105TheWalkersComeIntoSightAndOneLetThroughCanBeLeftByThePauseMenu() throws Exception {
		FightTest.stage(105);
		// Right is held until the trigger starts the script.
		cMIDlet.gameLoop.keyPressed(-4);
		Host.framesUntil(() -> GameState.scriptRunning, 2000);
		cMIDlet.gameLoop.keyReleased(-4);
		// the player stays at the trigger: the walker that passes x 900 does so on screen
		Host.framesUntil(() -> GameScreen.messageIndex == 18, 1500);
		boolean seen = false;
		// Walkers are slots 0 to 3. On screen means from cameraX to cameraX + 320.
		for (int k = 0; k < 4; k++) {
			int x = StageTest.slot(k).posX >> 8;
			seen |= x < 900 && x >= GameState.cameraX && x < GameState.cameraX + 320;
		}
		assertTrue(seen);
		// a soft key pauses over the message; 回主菜单, then 确定
		Host.tap(-6);
		assertEquals(GameScreen.PAUSE_MODE, GameState.gameMode);
		Host.tap(-2);
		Host.tap(-5);
		Host.tap(-6);
		assertEquals(6, GameState.gameMode);
	}

	@Test
	public void theStrikeSceneOf105RunsToItsEnd() throws Exception {
		StageTest.load(105);
		// Standing at x 940, y 300 starts the scene within 5 frames.
		hero().posX = 940 << 8;
		hero().posY = 300 << 8;
		Host.framesUntil(() -> GameState.scriptRunning, 5);
		Host.framesUntil(() -> !GameState.scriptRunning, 300);
		assertEquals(4, hero().type);
		assertEquals(23, StageTest.slot(0).state);
		// the hero calls a strike down on each walker
		for (int i = 0; i < 200 && Camera.hasEntityType(10); i++) {
			for (int k = 3; k >= 0; k--) {
				if (StageTest.slot(k).type == 10) {
					hero().posX = StageTest.slot(k).posX - (20 << 8);
					hero().posY = StageTest.slot(k).posY;
				}
			}
			Host.tap('5');
			Host.frames(8);
		}
		// 1052: the hero stands again
		Host.framesUntil(() -> !GameState.scriptRunning && hero().type == 0, 300);
		// Slot 28 comes on once the scene ends.
		assertTrue(StageTest.slot(28).flags[3]);
		assertEquals(-1, GameScreen.messageIndex);
	}
}
