/*
 * Stores the given GameScreen in a static field and starts offset at zero; nothing more.
 */
package main;

public final class GameView extends GameState {
    private int offset;
    private static int width;
    private static int height;
    private static int depth;
    private static GameScreen game;

    public GameView(GameScreen game) {
        this.offset = 0;
        GameView.game = game;
    }
}
