/*
 * Boots the host once, checks the start-up flags and the single loop, then drives the main menu
 * with tap codes.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsAtTheMusicPromptAndReachesTheMainMenu() throws Exception {
		Host.boot();
		assertTrue(Host.promptShown);
		assertTrue(Host.menuReached);
		assertTrue(Host.musicOn);
		// the second startApp found the loop running and started none
		assertEquals(1, Host.loops);
		Host.toMainMenu();
		assertEquals(1, GameState.menuIndex);
		// A -2 tap moves the index from 1 to 2.
		Host.tap(-2);
		assertEquals(2, GameState.menuIndex);
		// Two -1 taps starting at 2 end at 6.
		Host.tap(-1);
		Host.tap(-1);
		assertEquals(6, GameState.menuIndex);
		// From 6, a -2 tap gives index 1 and game mode 6.
		Host.tap(-2);
		assertEquals(1, GameState.menuIndex);
		assertEquals(6, GameState.gameMode);
	}
}
