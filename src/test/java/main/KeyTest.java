/*
 * Key input reaches the game only through cMIDlet.gameLoop's keyPressed and keyReleased, and the
 * tests read it back through GameScreen's queries. Host.manual first stops the MIDlet's own frame
 * loop, so the only frame ends are the GameScreen.endFrame calls made here. Digits 2, 4 and 6
 * steer like the arrows. Passing true asks whether the key is a new press, and passing false asks
 * whether it is held.
 */
package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyTest {

	@Test
	public void digitsTwoFourAndSixSteerAsTheArrowsDo() throws Exception {
		Host.manual();
		cMIDlet.gameLoop.keyPressed('2');
		assertTrue(GameScreen.isUpPressed(false));
		cMIDlet.gameLoop.keyReleased('2');
		cMIDlet.gameLoop.keyPressed('4');
		assertTrue(GameScreen.isLeftPressed(false));
		cMIDlet.gameLoop.keyReleased('4');
		cMIDlet.gameLoop.keyPressed('6');
		assertTrue(GameScreen.isRightPressed(false));
		// and, as a direction, clears on release at once
		cMIDlet.gameLoop.keyReleased('6');
		assertFalse(GameScreen.isRightPressed(false));
	}

	@Test
	public void pressIsNewOnlyOnItsFirstFrameAndAskingTwiceChangesNothing() throws Exception {
		Host.manual();
		GameScreen.resetKeys(0);
		GameScreen.endFrame();
		cMIDlet.gameLoop.keyPressed('5');
		// Asking a second time in the same frame still answers true, so the query does not use up
		// the new press.
		assertTrue(GameScreen.isActionPressed(true));
		assertTrue(GameScreen.isActionPressed(true));
		assertTrue(GameScreen.isKeyPressed(0x4020));
		GameScreen.endFrame();
		// Once the frame ends, the key no longer counts as a new press, yet it still counts as
		// held.
		assertFalse(GameScreen.isActionPressed(true));
		assertTrue(GameScreen.isActionPressed(false));
		// a digit latches: its release clears at the end of the frame
		cMIDlet.gameLoop.keyReleased('5');
		assertTrue(GameScreen.isActionPressed(false));
		GameScreen.endFrame();
		assertFalse(GameScreen.isActionPressed(false));
		// a direction clears on release at once
		cMIDlet.gameLoop.keyPressed(-3);
		assertTrue(GameScreen.isLeftPressed(true));
		cMIDlet.gameLoop.keyReleased(-3);
		assertFalse(GameScreen.isLeftPressed(false));
	}
}
