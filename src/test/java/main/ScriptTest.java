package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest {

	private static Creature hero() {
		return StageTest.hero();
	}

	private static void framesUntil(java.util.function.BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			Host.frames(1);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theOpeningOf101WaitsForEachPromptedKeyAndEnds() throws Exception {
		Host.toMainMenu();
		GameScreen.newGame();
		framesUntil(() -> GameState.gameMode == 16, 20);
		Host.tap(-5);
		framesUntil(() -> GameScreen.promptKey == 5, 200);
		int step = GameScreen.scriptIndex;
		Host.tap('1');
		Host.frames(60);
		assertEquals(step, GameScreen.scriptIndex);
		assertEquals(5, GameScreen.promptKey);
		// every tutorial scene after it goes on once its key is pressed
		for (int i = 0; i < 60 && GameState.debugMode; i++) {
			if (GameScreen.promptKey >= 0) {
				Host.tap(GameScreen.promptKey == 12 ? '0' : '0' + GameScreen.promptKey);
			}
			Host.frames(20);
		}
		assertFalse(GameState.debugMode);
		assertEquals(-1, GameScreen.promptKey);
		// the companion of the last scene gives the hero back
		framesUntil(() -> GameState.levelIndex == 0 && GameScreen.controlledIndex == -1, 600);
		assertEquals(0, hero().type);
	}

	@Test
	public void storyTextSkipsBackToPlayAndTheScriptGoesOn() throws Exception {
		Host.toMainMenu();
		GameScreen.newGame();
		framesUntil(() -> GameState.gameMode == 16, 20);
		assertTrue(unnamed.GameState.wrappedLines.length > 0);
		int step = GameScreen.scriptIndex;
		Host.frames(30);
		assertEquals(16, GameState.gameMode);
		Host.tap(-6);
		assertEquals(7, GameState.gameMode);
		framesUntil(() -> GameScreen.scriptIndex > step, 5);
	}

	@Test
	public void aMessageOpensAndAKeyClosesIt() throws Exception {
		StageTest.load(108);
		hero().posX = StageTest.slot(1).posX;
		hero().posY = StageTest.slot(1).posY;
		Host.frames(2);
		assertEquals(48, GameScreen.messageIndex);
		Host.frames(20);
		assertEquals(48, GameScreen.messageIndex);
		Host.tap('5');
		assertEquals(-1, GameScreen.messageIndex);
	}

	@Test
	public void theStrikeSceneOf105RunsToItsEnd() throws Exception {
		StageTest.load(105);
		hero().posX = 640 << 8;
		hero().posY = 300 << 8;
		framesUntil(() -> GameState.debugMode, 5);
		framesUntil(() -> !GameState.debugMode, 300);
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
		framesUntil(() -> !GameState.debugMode && hero().type == 0, 300);
		assertTrue(StageTest.slot(28).flags[3]);
		assertEquals(-1, GameScreen.messageIndex);
	}
}
