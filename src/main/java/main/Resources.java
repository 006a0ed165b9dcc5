/*
 * Clears the static image references held on GameScreen, then stops the canvas's music, so nothing
 * stays loaded once the MIDlet goes away.
 */
package main;

/**
 * Frees what GameScreen holds before the MIDlet is destroyed.
 */
final class Resources {

	static void release() {
		GameScreen.menuImages = null;
		GameScreen.keyImage = null;
		GameScreen.itemIcons = null;
		GameScreen.effectImage1 = null;
		GameScreen.effectImage2 = null;
		GameScreen.shadowImage = null;
		GameScreen.tileImage = null;
		GameScreen.actorImages = null;
		GameScreen.spriteSheets = null;
		// Without a canvas there is no sound player to stop, so that step is skipped.
		if (cMIDlet.gameCanvas != null) {
			cMIDlet.gameCanvas.sound.stop();
		}
	}
}
