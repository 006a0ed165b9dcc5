package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyTest {

	@Test
	public void keyCodesMapToTheirBits() {
		assertEquals(1, GameScreen.keyCodeToMask('0'));
		assertEquals(0x20, GameScreen.keyCodeToMask('5'));
		assertEquals(0x200, GameScreen.keyCodeToMask('9'));
		assertEquals(0x400, GameScreen.keyCodeToMask(-1));
		assertEquals(0x800, GameScreen.keyCodeToMask(-2));
		assertEquals(0x1000, GameScreen.keyCodeToMask(-3));
		assertEquals(0x2000, GameScreen.keyCodeToMask(-4));
		assertEquals(0x4000, GameScreen.keyCodeToMask(-5));
		assertEquals(0x8000, GameScreen.keyCodeToMask(-6));
		assertEquals(0x10000, GameScreen.keyCodeToMask(-7));
		assertEquals(0x20000, GameScreen.keyCodeToMask('*'));
		assertEquals(0x40000, GameScreen.keyCodeToMask('#'));
	}

	@Test
	public void pressIsNewOnlyOnItsFirstFrameAndAskingTwiceChangesNothing() throws Exception {
		Host.manual();
		GameScreen.resetKeys(0);
		GameScreen.endFrame();
		cMIDlet.gameLoop.keyPressed('5');
		assertTrue(GameScreen.isActionPressed(true));
		assertTrue(GameScreen.isActionPressed(true));
		assertTrue(GameScreen.isKeyPressed(0x4020));
		GameScreen.endFrame();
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
