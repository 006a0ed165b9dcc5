/*
 * Draws the startup music prompt, the main menu, the pause menu and a return-to-menu confirmation,
 * one frame per call, and keeps their state in static fields. Each draw method paints on
 * GameScreen.graphics and reads keys through GameScreen.isKeyPressed or GameScreen.keyState. It
 * reports its outcome by changing GameScreen.gameMode or GameScreen.menuIndex, or by setting
 * mainMenuRequested, which another method then acts on. Menu images load lazily into
 * GameScreen.menuImages, and confirming the first main-menu option drops them. A Config must be
 * constructed first, because the prompt, pause and confirmation code call methods on the static
 * canvas that only the constructor sets.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtil;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.ImageLoader;

/**
 * Static holder for the menu screens; every method reads and writes GameScreen statics and must be
 * called once per frame from the render loop.
 */
public final class Config {

    /**
     * Assigned only by the constructor; drawMusicPrompt, drawReturnConfirm and drawPauseMenu
     * dereference it.
     */
    private static GameScreen canvas;

    static boolean ready = true;
    /**
     * Steps of drawMusicPrompt: 0 arms the prompt, 1 shows it and waits for a soft key, and 2 only
     * repaints the background after music was switched on.
     */
    private static int promptStep = 0;
    private static String[] menuItems = null;
    /**
     * Title animation phase for drawMainMenu, in the order 3, 0, 1, 2. It starts at 3, a short
     * wait during which the title image is not drawn.
     */
    private static byte phase = 3;
    /**
     * Reused by every phase: a frame counter in phase 3, the slide distance in phase 0 and a plus
     * or minus 5 shake in phase 1. Each phase change resets it to 0.
     */
    private static short offset = 0;
    /**
     * Counts the shake frames of phase 1.
     */
    private static byte timer = 0;
    /**
     * Set by the pause menu's second option and cleared by either soft key in drawReturnConfirm.
     */
    public static boolean mainMenuRequested = false;
    private static String[] pauseOptions = null;

    public Config(GameScreen gameCanvas) {
        canvas = gameCanvas;
    }

    /**
     * The music prompt is drawn only while promptStep is 1; promptStep 0 moves to 1 on the first
     * frame so images are loaded before drawing.
     */
    public static void drawMusicPrompt() {
        // Guarantees that menuImages[0] exists before cases 1 and 2 draw it as the backdrop. The
        // call does nothing once the array is filled.
        loadMenuImages();
        switch (promptStep) {
            case 0:
                promptStep = 1;
                break;

            default:
                break;
                
            case 2:
                DrawUtil.fillScreen(GameScreen.graphics, 0);
                GameScreen.graphics.drawImage(GameScreen.menuImages[0], 0, 0, 20);
                break;
                
            case 1:
                DrawUtil.fillScreen(GameScreen.graphics, 0);
                GameScreen.graphics.drawImage(GameScreen.menuImages[0], 0, 0, 20);
                Graphics g = GameScreen.graphics;
                // The translucent band covers two text lines plus 30 pixels at the bottom of the
                // 240-pixel screen. With fontHeight 16 it runs from y 178 to y 240.
                int y = 240 - (GameData.fontHeight << 1) - 30;
                int height = (GameData.fontHeight << 1) + 30;
                DrawUtil.fillAlphaRect(g, 0, y, 320, height, -2013265920);
                // The first line starts 10 pixels below the band's top. The second starts
                // fontHeight plus 10 pixels above the bottom of the screen.
                GameState.drawString(GameScreen.graphics, "\u5173\u95ed\u97f3\u4e50\u6e38\u620f\u66f4\u52a0\u6d41\u7545", -1, 240 - (GameData.fontHeight << 1) - 20, 16770143, 0, 20);
                GameState.drawString(GameScreen.graphics, "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", -1, 240 - GameData.fontHeight - 10, 16770143, 0, 20);
                GameState.drawSoftKeys(GameScreen.graphics, "\u662f", "\u5426", 320, 240, 0);
                // Either soft key sets gameMode 6. KEY_SOFT_LEFT also starts the "menu" sound and
                // moves to step 2. KEY_SOFT_RIGHT records music as off and returns to step 0, so
                // the next call runs the prompt again from the start.
                if ((GameScreen.keyState & GameScreen.KEY_SOFT_LEFT) != 0) {
                    GameScreen.gameMode = 6;
                    canvas.sound.play("menu", false, 1);
                    GameScreen.musicOn = true;
                    promptStep = 2;
                } else if ((GameScreen.keyState & GameScreen.KEY_SOFT_RIGHT) != 0) {
                    GameScreen.gameMode = 6;
                    GameScreen.musicOn = false;
                    promptStep = 0;
                }
                break;
        }
    }

    /**
     * Loads /menu/menu0.png to /menu/menu2.png, but only when the array is null. Image 0 is drawn
     * whole at the origin, image 1 is cut into 12x20 arrow regions, and image 2 is the animated
     * title.
     */
    private static void loadMenuImages() {
        if (GameScreen.menuImages == null) {
            GameScreen.menuImages = new Image[3];
            for (int i = 0; i < GameScreen.menuImages.length; i++) {
                GameScreen.menuImages[i] = ImageLoader.load(new StringBuffer("/menu/menu").append(i).append(".png").toString());
            }
        }
    }

    public static void drawMainMenu() {
        loadMenuImages();
        // Rebuilt on every frame. Its six entries line up with menuIndex 1 to 6 in the confirm
        // switch below, so reordering one means reordering the other.
        menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner is placed at
        // the given point.
        GameScreen.graphics.drawImage(GameScreen.menuImages[0], 0, 0, 20);
        // title image: waits, slides in, shakes, then rests
        switch (phase) {
            // The title slides in: it is drawn at y -110 and then y -40. When offset reaches 140
            // it is reset and the shake phase starts around y 30.
            case 0:
                GameScreen.graphics.drawImage(GameScreen.menuImages[2], 40, -110 + offset, 20);
                offset = (short) (offset + 70);
                if (offset >= 140) {
                    offset = 0;
                    phase = 1;
                }
                break;

            // timer is read before it is incremented, so frames 0 to 2 give +5, frames 3 to 5 give
            // -5, and so on. Once timer passes 10, which takes 12 frames, phase 2 holds the title
            // still at y 30.
            case 1:
                GameScreen.graphics.drawImage(GameScreen.menuImages[2], 40, 30 + offset, 20);
                offset = (short) (timer / 3 % 2 == 0 ? 5 : -5);
                if (timer++ > 10) {
                    timer = 0;
                    phase = 2;
                }
                break;

            case 2:
                GameScreen.graphics.drawImage(GameScreen.menuImages[2], 40, 30, 20);
                break;

            // offset counts up until it passes 10, about 12 frames, and then the slide begins.
            case 3:
                if (offset++ > 10) {
                    offset = 0;
                    phase = 0;
                }
                break;
        }
        // The two arrows sit beside the label at y 205 and use the strip regions at x 0 and x 13.
        // arrowFrame / 3 % 3 cycles through 0, 1, 2, 0, so each arrow moves up to 2 pixels toward
        // the centre and back.
        DrawUtil.drawRegion(GameScreen.graphics, GameScreen.menuImages[1], 100 + GameScreen.arrowFrame / 3 % 3, 205, 12, 20, 0, 0);
        DrawUtil.drawRegion(GameScreen.graphics, GameScreen.menuImages[1], 208 - GameScreen.arrowFrame / 3 % 3, 205, 12, 20, 13, 0);
        short fontHeight = GameData.fontHeight;
        // menuIndex counts from 1, hence the - 1. The label is centred vertically in a 26-pixel
        // band that starts at y 203.
        GameState.drawString(GameScreen.graphics, menuItems[GameScreen.menuIndex - 1], -1, 203 + ((26 - fontHeight) >> 1), 15597476, 6764371, 20);
        // The increment is stored before the modulo, so arrowFrame wraps from 11 back to 0.
        GameScreen.arrowFrame = ++GameScreen.arrowFrame % 12;
        if (GameScreen.isKeyPressed(49184) && GameScreen.isKeyPressed(49184)) {
            switch (GameScreen.menuIndex) {
                case 1:
                    // Starting a game copies each slot value through getSlotValue, switches to
                    // mode 18 and clears menuImages, so the next menu draw loads the images again.
                    for (int i = 0; i < GameScreen.slotValues.length; i++) {
                        GameScreen.slotValues[i] = GameScreen.getSlotValue(i);
                    }

                    GameScreen.gameMode = 18;
                    GameScreen.menuImages = null;
                    break;

                case 2:
                    // The loop is shut down before the platform request. A failing request is
                    // ignored, so notifyDestroyed still runs.
                    GameCanvas.shutdown();
                    try {
                        cMIDlet.instance.platformRequest("http://games.example");
                    } catch (Exception ex) {
                    }
                    cMIDlet.instance.notifyDestroyed();
                    break;

                case 3:
                    GameScreen.gameMode = 24;
                    break;

                case 4:
                    GameScreen.gameMode = 25;
                    break;

                case 5:
                    GameScreen.gameMode = 11;
                    break;

                case 6:
                    GameScreen.gameMode = 0;
                    break;
            }
            // Any confirmed choice resets both shared counters, so the next mode starts counting
            // from zero.
            GameScreen.stateCounter = 0;
            GameScreen.stepCounter = 0;
        }
        // Mask 5140 moves menuIndex down and 0x2940 moves it up, each wrapping within 1 to
        // menuItems.length. For example, 1 moves down to 6 and 6 moves up to 1. Only one direction
        // is handled per frame.
        if (GameScreen.isKeyPressed(5140)) {
            if (--GameScreen.menuIndex < 1) {
                GameScreen.menuIndex = menuItems.length;
            }
        } else if (GameScreen.isKeyPressed(0x2940) && ++GameScreen.menuIndex > menuItems.length) {
            GameScreen.menuIndex = 1;
        }
    }

    public static void drawReturnConfirm() {
        DrawUtil.drawBox(GameScreen.graphics, -1, 90, 320, 60, 0xff0000, 0xffffff);
        GameState.drawString(GameScreen.graphics, "\u8fd4\u56de\u4e3b\u83dc\u5355", -1, 95, 0, -1, 20);
        GameState.drawString(GameScreen.graphics, "\u786e\u5b9a", 2, 148, 0, -1, 36);
        GameState.drawString(GameScreen.graphics, "\u8fd4\u56de", 318, 148, 0, -1, 40);
        // KEY_SOFT_RIGHT only clears the flag, and KEY_SOFT_LEFT calls backToMainMenu first. If
        // neither key is pressed the flag stays set.
        if (GameScreen.isKeyPressed(GameScreen.KEY_SOFT_RIGHT)) {
            mainMenuRequested = false;
        } else if (GameScreen.isKeyPressed(GameScreen.KEY_SOFT_LEFT)) {
            canvas.backToMainMenu();
            mainMenuRequested = false;
        }
    }

    public static void drawPauseMenu() {
        String labels[] = {
            "\u8fd4\u56de\u6e38\u620f", "\u56de\u4e3b\u83dc\u5355", "\u6e38\u620f\u58f0\u97f3", "\u6e38\u620f\u5e2e\u52a9"
        };
        // The labels are rebuilt on every frame so that entry 2 shows the current musicOn state.
        // pauseOptions.length sets the wrap bounds below.
        pauseOptions = labels;
        labels[2] = GameScreen.musicOn ? "\u6e38\u620f\u58f0\u97f3\uff1a\u5f00\u542f" : "\u6e38\u620f\u58f0\u97f3\uff1a\u5173\u95ed";
        canvas.drawMenu(pauseOptions, GameScreen.menuIndex - 1, false, false, -1, 140);
        if (GameScreen.isKeyPressed(49184)) {
            switch (GameScreen.menuIndex) {
                // Resuming sets mode 7, resets stateCounter and every sprite sheet, and then
                // either plays "gate" or stops the sound according to musicOn. Option 3 only flips
                // the flag and never touches the player.
                case 1:
                    GameScreen.gameMode = 7;
                    GameScreen.stateCounter = 0;
                    GameScreen.resume();
                    for (int i = 0; i < GameScreen.spriteSheets.length; i++) {
                        GameScreen.spriteSheets[i].reset();
                    }

                    if (GameScreen.musicOn) {
                        canvas.sound.play("gate", true, 1);
                    } else {
                        canvas.sound.stop();
                    }
                    break;

                case 2:
                    // Only raises the flag; drawReturnConfirm performs the actual return.
                    mainMenuRequested = true;
                    break;

                case 3:
                    // The new label appears on the next frame. Playback follows the flag only when
                    // option 1 resumes the game.
                    GameScreen.musicOn = !GameScreen.musicOn;
                    break;

                case 4:
                    GameScreen.gameMode = 25;
                    break;
            }
        }
        if (GameScreen.isKeyPressed(5140)) {
            if (--GameScreen.menuIndex < 1) {
                GameScreen.menuIndex = pauseOptions.length;
            }
        } else if (GameScreen.isKeyPressed(0x2940) && ++GameScreen.menuIndex > pauseOptions.length) {
            GameScreen.menuIndex = 1;
        }
    }

    public static void quitGame() {
        // Resources are released before destroyApp, which then shuts the loop down and calls
        // notifyDestroyed.
        Resources.release();
        cMIDlet.instance.destroyApp(true);
    }

    /**
     * Each call returns a new seven-entry array, so a caller that changes it does not affect later
     * calls.
     */
    public static String[] getShopItems() {
        Object obj = null;
        String items[] = {
            "\u8d2d\u4e70\u9053\u5177", "\u5356\u51fa\u9053\u5177", "\u8d2d\u4e70\u91d1\u5e01", "\u8d2d\u4e70\u795e\u5668", "\u6012\u6c14\u65e0\u9650", "\u53cc\u500d\u653b\u51fb", "\u53cc\u500d\u7ecf\u9a8c"
        };
        String itemsRef[] = items;
        String itemsRef2[] = items;
        return items;
    }
}
