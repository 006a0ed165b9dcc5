/*
 * MIDlet entry point. The constructor publishes the instance and creates the game loop and screen,
 * startApp shows the loop and runs it on a new thread, pauseApp hides it, and destroyApp shuts it
 * down.
 */
package main;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

    static cMIDlet instance;
    static GameCanvas gameLoop;
    static GameScreen gameCanvas;

    public cMIDlet() {
        instance = this;
        gameLoop = new GameCanvas();
        gameCanvas = new GameScreen();
    }

    public void startApp() {
        GameCanvas.display.setCurrent(gameLoop);
        new Thread(gameLoop).start();
    }

    public void pauseApp() {
        gameLoop.hideNotify();
    }

    public void destroyApp(boolean flag) {
        GameCanvas.shutdown();
        notifyDestroyed();
    }
}
