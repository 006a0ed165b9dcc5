package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

	/** Walks the main menu down to item n (1-based) and picks it with fire. */
	private static void pick(int item) throws Exception {
		Host.toMainMenu();
		for (int i = 1; i < item; i++) {
			Host.tap(-2);
		}
		Host.tap(-5);
	}

	@Test
	public void settingsSwitchTheMusicAndGoBack() throws Exception {
		pick(3);
		assertEquals(24, GameState.gameMode);
		boolean music = GameState.musicOn;
		// 1 is ignored here; fire switches the music.
		Host.tap('1');
		assertEquals(music, GameState.musicOn);
		Host.tap(-5);
		assertEquals(!music, GameState.musicOn);
		Host.tap(-5);
		assertEquals(music, GameState.musicOn);
		// -7, the right soft key, goes back.
		Host.tap(-7);
		assertEquals(6, GameState.gameMode);
	}

	@Test
	public void helpAndAboutPageAndReturnWhereTheyCameFrom() throws Exception {
		pick(4);
		assertEquals(25, GameState.gameMode);
		Host.tap('1');
		assertEquals(25, GameState.gameMode);
		// down shows the next page, up the first again
		int first = Host.region(0, 0, 320, 240);
		Host.tap(-2);
		assertTrue(first != Host.region(0, 0, 320, 240));
		Host.tap(-1);
		assertEquals(first, Host.region(0, 0, 320, 240));
		Host.tap(-7);
		assertEquals(6, GameState.gameMode);
		pick(5);
		assertEquals(11, GameState.gameMode);
		Host.tap(-7);
		assertEquals(6, GameState.gameMode);
		// from the pause menu, help returns to the pause menu
		Host.play(102);
		Host.tap(-6);
		assertEquals(GameScreen.PAUSE_MODE, GameState.gameMode);
		// Three downs in the pause menu reach help.
		Host.tap(-2);
		Host.tap(-2);
		Host.tap(-2);
		Host.tap(-5);
		assertEquals(25, GameState.gameMode);
		Host.tap(-7);
		assertEquals(GameScreen.PAUSE_MODE, GameState.gameMode);
	}

	@Test
	public void pauseMenuResumesOrLeavesForTheMainMenu() throws Exception {
		Host.play(102);
		assertEquals(7, GameState.gameMode);
		// hiding the canvas pauses into the pause menu
		cMIDlet.instance.pauseApp();
		assertEquals(GameScreen.PAUSE_MODE, GameState.gameMode);
		assertTrue(GameState.paused);
		// 9 is ignored in the pause menu.
		Host.tap('9');
		assertEquals(GameScreen.PAUSE_MODE, GameState.gameMode);
		Host.tap(-5);
		assertEquals(7, GameState.gameMode);
		assertFalse(GameState.paused);
		// 游戏声音 switches the music
		Host.tap(-7);
		Host.tap(-2);
		Host.tap(-2);
		boolean music = GameState.musicOn;
		Host.tap(-5);
		assertEquals(!music, GameState.musicOn);
		Host.tap(-5);
		assertEquals(music, GameState.musicOn);
		// 回主菜单: the confirm's right soft key stays, its left soft key leaves
		Host.tap(-1);
		Host.tap(-5);
		// mainMenuRequested is set while the confirm is open.
		assertTrue(Config.mainMenuRequested);
		Host.tap(-7);
		assertFalse(Config.mainMenuRequested);
		assertEquals(GameScreen.PAUSE_MODE, GameState.gameMode);
		Host.tap(-5);
		Host.tap(-6);
		assertEquals(6, GameState.gameMode);
	}
}
