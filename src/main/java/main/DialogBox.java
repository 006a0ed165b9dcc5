/*
 * Holds the state of one panel: a scrollable item list with two tabs, several polled choice
 * dialogs, two paragraph boxes whose animation GameState drives, and a pool of 20 floating
 * effects. Input is kept separate from drawing. scrollUp, scrollDown, tabLeft and tabRight only
 * raise flags, which drawItemList and updateList consume one step at a time. Each dialog is called
 * once per frame and returns 0 until a choice is confirmed. It then returns a code such as 1, 2 or
 * 3 and resets the shared selection to 0, so the next dialog opens on its first option. Effects
 * are started by spawnEffect and then advanced by updateEffects and drawn by drawEffects on every
 * frame.
 */
package main;

import unnamed.DrawUtil;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.ImageLoader;
import unnamed.Tools;

public final class DialogBox {

    /**
     * Position in the filtered list, not on screen. resetCursor zeroes it whenever the tab
     * changes.
     */
    private int cursor;
    /**
     * updateList keeps it within 0 to 1.
     */
    private int tab;
    private int listStart;
    /**
     * These request flags are cleared as soon as drawItemList or updateList consumes them, so each
     * request moves the list or tab by exactly one step.
     */
    private boolean scrollUpRequested;
    private boolean scrollDownRequested;
    private boolean tabLeftRequested;
    private boolean tabRightRequested;
    /**
     * Chooses which of the two key-icon frames showKeyHint draws.
     */
    private boolean keyBlink;
    /**
     * Index of the entry shown in the top row; drawn rows are shifted up by scroll * rowHeight.
     */
    private int scroll;
    /**
     * Highlighted option shared by all dialog methods. Every confirm path resets it to 0.
     */
    private int selection;
    // column indices into each row of effects
    private int yIndex;
    private int xIndex;
    private int extraIndex;
    private int speedIndex;
    private int stateIndex;
    private int countIndex;
    private int activeIndex;
    private int valueIndex;
    /**
     * Twenty effect slots, one row each. The value in each column is reached through the index
     * fields above: y 0, x 1, extra 2, speed 3, state 4, count 5, active 6, value 7. A row is free
     * while its active column is 0.
     */
    private int effects[][] = new int[20][8];

    static {
        // Building one table here runs main.GameData's setup before any list is drawn.
        new main.GameData();
    }

    public DialogBox() {
        cursor = 0;
        listStart = 0;
        tab = 0;
        scrollUpRequested = false;
        scrollDownRequested = false;
        tabLeftRequested = false;
        tabRightRequested = false;
        scroll = 0;
        selection = 0;
        keyBlink = false;
        // These fix where every effect method reads and writes each column, so changing one
        // changes the meaning of that column everywhere.
        yIndex = 0;
        xIndex = 1;
        extraIndex = 2;
        speedIndex = 3;
        stateIndex = 4;
        countIndex = 5;
        activeIndex = 6;
        valueIndex = 7;
    }

    /**
     * Draws the panel, the info box and three fixed row backgrounds, then the entries of items in
     * category, and finally applies at most one pending scroll request. With byId, the item id
     * comes from column 1 of items. Otherwise the list position goes through the inventory
     * accessors, which add "-" plus a label when the equip state is 2 and "*" plus the quantity
     * for items of kind 1.
     */
    final void drawItemList(int items[][], boolean byId, int category) {
        int top = GameScreen.panelY;
        int left = GameScreen.panelX;
        int listTop = GameScreen.listY;
        int listLeft = GameScreen.listX;
        int height = GameScreen.panelHeight;
        int width = GameScreen.panelWidth;
        int infoHeight = GameScreen.infoHeight;
        int rowHeight = GameScreen.rowHeight;
        GameScreen.drawPanel(left, top, width, height);
        GameScreen.drawInfoPanel(left, top + height + 5, width, infoHeight);
        for (int row = 0; row < 3; row++) {
            // The backgrounds are centred on x 160, are width - 10 pixels wide and do not move
            // with scroll.
            DrawUtil.fillRect(GameScreen.graphics, 0xffffff, 160 - (width - 10) / 2, listTop + 5 + row * rowHeight, width - 10, 20);
        }

        String name = null;
        // indices holds positions into items for the entries that match category. Its length is
        // the count returned by countItemsByCategory.
        int indices[] = main.GameData.listItemsByCategory(category, main.GameData.countItemsByCategory(category, items), items);
        int itemId = 0;
        for (int i = 0; i < indices.length; i++) {
            int rowY;
            // An entry is skipped when its row would fall above listTop or more than height - 10
            // below it. For example, with scroll 2, entries 0 and 1 are skipped.
            if ((rowY = listTop + i * rowHeight - scroll * rowHeight) < listTop || rowY > listTop + height - 10) {
                continue;
            }
            if (i == cursor) {
                DrawUtil.fillRect(GameScreen.graphics, 0xd4f0fb, 160 - (width - 10) / 2, listTop + 5 + i * rowHeight - scroll * rowHeight, width - 10, 20);
            }
            // For categories other than 0, 1, 2 and 4, this switch leaves itemId and name as the
            // previous row set them.
            if (byId) {
                switch (category) {
                    default:
                        break;

                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        itemId = items[indices[i]][1];
                        name = main.GameData.getItemName(itemId);
                        break;
                }
                // The icon sheet is 9 cells wide with 20x20 cells. For example, id 11 is taken
                // from column 2, row 1, which is source point (40, 20).
                DrawUtil.drawRegion(GameScreen.graphics, GameScreen.itemIcons, listLeft + 5, listTop + 5 + i * rowHeight - scroll * rowHeight, 20, 20, 0 + itemId % 9 * 20, itemId / 9 * 20);
                GameState.drawString(GameScreen.graphics, name, 160, listTop + 5 + i * rowHeight + 20 - 2 - scroll * rowHeight, 0x735334, -1, 33);
            } else {
                switch (category) {
                    default:
                        break;

                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        itemId = main.GameData.getInventoryItem(indices[i]);
                        name = new StringBuffer(String.valueOf(main.GameData.getItemName(itemId))).append(main.GameData.getEquipState(indices[i]) == 2 ? "-\u88c5\u5907" : "").toString();
                        break;

                    case 3:
                        break;
                }
                DrawUtil.drawRegion(GameScreen.graphics, GameScreen.itemIcons, listLeft + 5, listTop + 5 + i * rowHeight - scroll * rowHeight, 20, 20, 0 + main.GameData.getInventoryItem(indices[i]) % 9 * 20, main.GameData.getInventoryItem(indices[i]) / 9 * 20);
                int kind = main.GameData.getItemCategory(main.GameData.getInventoryItem(indices[i]));
                GameState.drawString(GameScreen.graphics, new StringBuffer(String.valueOf(name)).append(kind == 1 ? new StringBuffer("*").append(main.GameData.getInventoryQuantity(indices[i])).toString() : "").toString(), 160, listTop + 5 + i * rowHeight + 20 - 2 - scroll * rowHeight, 0x735334, -1, 33);
            }
        }

        // Scroll changes are applied after drawing, so the moved cursor appears on the next frame.
        // Moving up scrolls when the cursor goes above scroll. Moving down scrolls once the cursor
        // is more than two rows past scroll, for example cursor 3 with scroll 0 makes scroll 1.
        // This keeps the cursor inside a three-row window.
        if (scrollUpRequested) {
            if (cursor > 0) {
                cursor--;
                if (cursor - scroll < 0) {
                    scroll--;
                }
            }
            scrollUpRequested = false;
            GameState.setAnimating(false);
        } else if (scrollDownRequested) {
            if (cursor < indices.length - 1) {
                cursor++;
                if (cursor > 2 && cursor - scroll > 2) {
                    scroll++;
                }
            }
            scrollDownRequested = false;
            GameState.setAnimating(false);
        }
    }

    /**
     * Applies one pending tab change. The cursor is reset before tab is clamped to 0 or 1, so
     * pressing left on tab 0 still sends the list back to its top.
     */
    final void updateList() {
        if (tabLeftRequested) {
            tab--;
            resetCursor();
            if (tab < 0) {
                tab = 0;
            }
            GameState.setAnimating(false);
            tabLeftRequested = false;
        } else if (tabRightRequested) {
            tab++;
            resetCursor();
            if (tab > 1) {
                tab = 1;
            }
            tabRightRequested = false;
            GameState.setAnimating(false);
        }
    }

    final void scrollUp() {
        scrollUpRequested = true;
    }

    final void scrollDown() {
        scrollDownRequested = true;
    }

    final void tabLeft() {
        tabLeftRequested = true;
    }

    final void tabRight() {
        tabRightRequested = true;
    }

    final void resetCursor() {
        cursor = 0;
        listStart = 0;
        scroll = 0;
    }

    final int getCursor() {
        return 0 + cursor;
    }

    final int getTab() {
        return tab;
    }

    final void resetTab() {
        tab = 0;
    }

    final int getSelection() {
        return selection;
    }

    final void resetSelection() {
        selection = 0;
    }

    /**
     * Polled on every frame. It returns 1 when confirmed on the left button, 2 when confirmed on
     * the right button or when KEY_SOFT_RIGHT is pressed, and 0 otherwise. Confirm is tested
     * before the move keys, so a frame that has both returns without moving the selection.
     */
    public final int showConfirmDialog(String message, String yesLabel, String noLabel) {
        GameScreen.drawDialog(10, 50, 160, 100);
        // Shifts bind more loosely than + and -, so x is (320 - (158 - charWidth) + 4) / 2. With
        // charWidth 12 this puts the text at x 89.
        GameState.drawParagraph(GameScreen.graphics, message, 0, 320 - (158 - GameData.charWidth) + 4 >> 1, 75 + (24 - GameData.fontHeight >> 1), 160 - GameData.charWidth, GameData.fontHeight, false);
        if (selection == 0) {
            // The two buttons are 54x25 boxes at x 88 and x 179; only the selected one gets a box.
            DrawUtil.drawBox(GameScreen.graphics, 88, 138, 54, 25, 16354824, 9710356);
        } else if (selection == 1) {
            DrawUtil.drawBox(GameScreen.graphics, 179, 138, 54, 25, 16354824, 9710356);
        }
        // Each label is shifted by half the space it leaves in its button. For example, a 30-pixel
        // label in the 54-pixel box starts 12 pixels in.
        GameState.drawString(GameScreen.graphics, yesLabel, 88 + (54 - GameData.font.stringWidth(yesLabel) >> 1), 138 + (25 - GameData.fontHeight >> 1), 0xffffff, 0, 20);
        GameState.drawString(GameScreen.graphics, noLabel, 179 + (54 - GameData.font.stringWidth(noLabel) >> 1), 138 + (25 - GameData.fontHeight >> 1), 0xffffff, 0, 20);
        if (GameState.isAnimating() && Tools.every(10)) {
            GameState.advance();
        }
        if (GameScreen.isKeyPressed(49184)) {
            GameState.setAnimating(false);
            if (selection == 0) {
                selection = 0;
                return 1;
            } else {
                selection = 0;
                return 2;
            }
        }
        if (GameScreen.isKeyPressed(GameScreen.KEY_SOFT_RIGHT)) {
            selection = 0;
            return 2;
        }
        // Mask 0x1010 selects the left button and 0x2040 the right one; neither wraps.
        if (GameScreen.isKeyPressed(0x1010)) {
            selection = 0;
        } else if (GameScreen.isKeyPressed(0x2040)) {
            selection = 1;
        }
        return 0;
    }

    /**
     * Vertical two-option variant with radio marks. Like showConfirmDialog it returns 1 or 2 on
     * confirm, but it has no soft-key cancel and moves the selection with masks 0x404 and 0x900.
     */
    public final int showOptionDialog(String message, String firstOption, String secondOption) {
        GameScreen.drawDialog(-80, 60, 360, 100);
        GameState.drawParagraph(GameScreen.graphics, message, 0xff0000, 30, 75, 360 - GameData.charWidth, GameData.fontHeight, false);
        // The options start one text line and two 10-pixel gaps below y 60, each fontHeight + 3
        // below the previous one. With fontHeight 16 they sit at y 96 and y 115.
        int optionsTop = 60 + GameData.fontHeight + 10 + 10;
        for (int i = 0; i < 2; i++) {
            DrawUtil.drawBox(GameScreen.graphics, 30, optionsTop + 3 + i * (GameData.fontHeight + 3), 8, 8, 0, 0);
            // The selected option gets its outline drawn again, plus a 4x4 white dot 2 pixels
            // inside it.
            if (selection == i) {
                DrawUtil.drawBox(GameScreen.graphics, 30, optionsTop + 3 + i * (GameData.fontHeight + 3), 8, 8, 0, 0);
                DrawUtil.drawBox(GameScreen.graphics, 32, optionsTop + 2 + 3 + i * (GameData.fontHeight + 3), 4, 4, 0xffffff, 0xffffff);
            }
        }

        GameState.drawString(GameScreen.graphics, firstOption, 45, optionsTop + 0 * (GameData.fontHeight + 3), 0, -1, 0);
        GameState.drawString(GameScreen.graphics, secondOption, 45, optionsTop + 1 * (GameData.fontHeight + 3), 0, -1, 0);
        if (GameState.isAnimating() && Tools.every(10)) {
            GameState.advance();
        }
        if (GameScreen.isKeyPressed(49184)) {
            GameState.setAnimating(false);
            if (selection == 0) {
                selection = 0;
                return 1;
            } else {
                selection = 0;
                return 2;
            }
        }
        if (GameScreen.isKeyPressed(0x404)) {
            selection = 0;
        } else if (GameScreen.isKeyPressed(0x900)) {
            selection = 1;
        }
        return 0;
    }

    /**
     * Horizontal chooser for any number of options. On confirm it returns 1 for the first option,
     * 2 for the second and 3 for any later one; otherwise it returns 0. KEY_SOFT_RIGHT here only
     * resets selection to 0. Masks 0x1010 and 0x2040 move the selection without wrapping.
     */
    public final int showListDialog(String options[]) {
        GameScreen.drawDialog(10, 70, 160, 60);
        GameState.drawSoftKeys(GameScreen.graphics, "\u786e\u5b9a", "\u8fd4\u56de", 160, 140, 80);
        // The 160-pixel dialog is split into equal cells starting at x 80. With three options each
        // cell is 53 pixels wide and the labels are centred at x 106, 159 and 212. An empty array
        // makes this integer division throw ArithmeticException.
        int cellWidth = 160 / options.length;
        // The highlight is sized for two characters plus 8 pixels, whatever the label length.
        int boxWidth = (GameData.charWidth << 1) + 8;
        int boxHeight = GameData.fontHeight + 4;
        for (int i = 0; i < options.length; i++) {
            if (selection == i) {
                DrawUtil.drawBox(GameScreen.graphics, 80 + cellWidth / 2 + i * cellWidth - boxWidth / 2, 83, boxWidth, boxHeight, 0xfeefce, 0x682a0c);
            }
            GameState.drawString(GameScreen.graphics, options[i], 80 + cellWidth / 2 + i * cellWidth, 85, 0xefffa6, 0x643350, 17);
        }

        if (GameScreen.isKeyPressed(49184)) {
            GameState.setAnimating(false);
            if (selection == 0) {
                selection = 0;
                return 1;
            }
            if (selection == 1) {
                selection = 0;
                return 2;
            } else {
                selection = 0;
                return 3;
            }
        }
        if (GameScreen.isKeyPressed(GameScreen.KEY_SOFT_RIGHT)) {
            selection = 0;
        } else if (GameScreen.isKeyPressed(0x1010)) {
            if (selection > 0) {
                selection--;
            }
        } else if (GameScreen.isKeyPressed(0x2040) && selection < options.length - 1) {
            selection++;
        }
        return 0;
    }

    /**
     * Two-button chooser that confirms with mask 16416 instead of 49184. It returns 1 or 2, has no
     * cancel key, and keeps selection within 0 to 1.
     */
    public final int showYesNoDialog(String yesLabel, String noLabel) {
        GameScreen.drawDialog(10, 70, 160, 60);
        if (selection == 0) {
            DrawUtil.drawBox(GameScreen.graphics, 88, 108, 46, 25, 0xfeefce, 0x682a0c);
        } else if (selection == 1) {
            DrawUtil.drawBox(GameScreen.graphics, 180, 108, 46, 25, 0xfeefce, 0x682a0c);
        }
        GameState.drawString(GameScreen.graphics, yesLabel, 88 + (46 - GameData.font.stringWidth(yesLabel) >> 1), 108 + (25 - GameData.fontHeight >> 1), 0xefffa6, 0x643350, 20);
        GameState.drawString(GameScreen.graphics, noLabel, 180 + (46 - GameData.font.stringWidth(noLabel) >> 1), 108 + (25 - GameData.fontHeight >> 1), 0xefffa6, 0x643350, 20);
        if (GameScreen.isKeyPressed(16416)) {
            GameState.setAnimating(false);
            if (selection == 0) {
                selection = 0;
                return 1;
            }
            if (selection == 1) {
                selection = 0;
                return 2;
            }
        } else if (GameScreen.isKeyPressed(0x1010)) {
            if (selection > 0) {
                selection--;
            }
        } else if (GameScreen.isKeyPressed(0x2040) && selection < 1) {
            selection++;
        }
        return 0;
    }

    /**
     * Draws text in a box centred across the 320-pixel screen, where width -1 means full width,
     * with a key icon in its bottom-right corner. Key mask 1 advances GameState's animation while
     * it runs; once advance returns false it stops the animation and calls resetKeys(0). With no
     * animation running it calls GameState.complete instead.
     */
    public final void showKeyHint(String text, int width, int height, int y) {
        if (GameScreen.keyImage == null) {
            // Loaded once and kept in GameScreen.keyImage.
            GameScreen.keyImage = ImageLoader.load("/menu/key.png");
        }
        if (width == -1) {
            width = 320;
        }
        DrawUtil.drawBase(GameScreen.graphics);
        GameState.drawParagraph(GameScreen.graphics, text, 0x303b49, 320 - width >> 1, y, width, height, false);
        if (keyBlink) {
            DrawUtil.drawRegion(GameScreen.graphics, GameScreen.keyImage, (320 - width >> 1) + width - 13, (y + height) - 15, 13, 15, 0, 0);
        } else {
            DrawUtil.drawRegion(GameScreen.graphics, GameScreen.keyImage, (320 - width >> 1) + width - 13, (y + height) - 15, 13, 15, 13, 0);
        }
        // keyBlink flips whenever Tools.every(3) is true, switching between the 13x15 icon frames
        // at x 0 and x 13.
        if (Tools.every(3)) {
            keyBlink = !keyBlink;
        }
        if (GameScreen.isKeyPressed(1)) {
            if (GameState.isAnimating()) {
                if (GameState.advance()) {
                    return;
                }
                GameState.setAnimating(false);
                GameScreen.resetKeys(0);
                return;
            }
            GameState.complete();
            return;
        } else {
            return;
        }
    }

    public static boolean showProgress(int x, int y) {
        // One text line plus 12 pixels. With fontHeight 16 the outer box is 28 pixels high at y
        // 106, and the inner box is 26 pixels high at y 107.
        int boxHeight = 1 * GameData.fontHeight + 12;
        DrawUtil.drawBox(GameScreen.graphics, 70, 240 - boxHeight >> 1, 180, boxHeight, 0xffff40, 0x4e0e01);
        DrawUtil.drawBox(GameScreen.graphics, 71, 240 - (boxHeight - 2) >> 1, 178, boxHeight - 2, 0x4e0e01, 0xc15500);
        GameState.drawParagraph(GameScreen.graphics, GameScreen.message, 0xffffff, 320 - (178 - GameData.charWidth) + 4 >> 1, 240 - (boxHeight - 8) + 4 >> 1, 180 - GameData.charWidth, boxHeight - 8, false);
        // Returns true only on the frame where advance returns false; that frame also clears
        // messageShown and the keys. Every other frame returns false.
        if (GameScreen.isKeyPressed(0x1C021)) {
            if (GameState.isAnimating()) {
                if (GameState.advance()) {
                    return false;
                }
                GameState.setAnimating(false);
                GameScreen.messageShown = false;
                GameScreen.resetKeys(0);
                return true;
            }
            GameState.complete();
        }
        return false;
    }

    public static void showMessage(String text) {
        // Prepares a message for showProgress by storing the text, setting messageShown and
        // clearing GameState's animating flag.
        GameState.setAnimating(false);
        GameScreen.messageShown = true;
        GameScreen.message = text;
    }

    /**
     * Takes the first slot whose active column is 0; if all 20 are busy the effect is dropped. x
     * gets 5 plus nextInt(20) added, and the rise starts at speed -5.
     */
    public final void spawnEffect(int x, int y, int value) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][activeIndex] == 0) {
                effects[i][activeIndex] = 1;
                effects[i][xIndex] = x + unnamed.RandomUtil.nextInt(20) + 5;
                effects[i][yIndex] = y;
                effects[i][extraIndex] = 0;
                effects[i][speedIndex] = -5;
                effects[i][stateIndex] = 0;
                effects[i][countIndex] = 0;
                effects[i][valueIndex] = value;
                break;
            }
        }

    }

    /**
     * State 0 lasts 8 updates while speed goes -5, -4 and so on up to 2, a net rise of 12 pixels.
     * State 1 then rises 1 pixel per update for 6 updates while count falls from 5 to 0. State 2
     * clears the row, which frees the slot on the 15th update.
     */
    public final void updateEffects() {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][activeIndex] == 1) {
                switch (effects[i][stateIndex]) {
                    case 0:
                        effects[i][yIndex] += effects[i][speedIndex];
                        effects[i][speedIndex]++;
                        if (effects[i][countIndex]++ > 6) {
                            effects[i][countIndex] = 5;
                            effects[i][stateIndex] = 1;
                            effects[i][speedIndex] = -1;
                        }
                        break;

                    case 1:
                        if (effects[i][countIndex]-- <= 0) {
                            effects[i][countIndex] = 0;
                            effects[i][stateIndex] = 2;
                            effects[i][speedIndex] = -1;
                        }
                        effects[i][yIndex] += effects[i][speedIndex];
                        break;

                    case 2:
                        effects[i][countIndex] = 0;
                        effects[i][stateIndex] = 0;
                        effects[i][valueIndex] = 0;
                        effects[i][activeIndex] = 0;
                        break;
                }
            }
        }

    }

    /**
     * Loads both images on first use. Positions are in world coordinates and are shifted by
     * cameraX and cameraY. The clip is reset to the full 320x240 screen afterwards.
     */
    public final void drawEffects() {
        if (GameScreen.effectImage1 == null) {
            GameScreen.effectImage1 = ImageLoader.load("/effect/sum1.png");
        }
        if (GameScreen.effectImage2 == null) {
            GameScreen.effectImage2 = ImageLoader.load("/effect/sum2.png");
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][activeIndex] == 1) {
                switch (effects[i][stateIndex]) {
                    case 0:
                        DrawUtil.drawSprite(GameScreen.graphics, GameScreen.effectImage1, effects[i][valueIndex], effects[i][xIndex] - GameScreen.cameraX, effects[i][yIndex] - GameScreen.cameraY, 14, 15, 1, 0);
                        break;

                    case 1:
                        // sum2 is drawn countIndex times, so the number of draws falls from 5
                        // toward 0 as state 1 counts down.
                        for (int j = 0; j < effects[i][countIndex]; j++) {
                            DrawUtil.drawSprite(GameScreen.graphics, GameScreen.effectImage2, effects[i][valueIndex], effects[i][xIndex] - GameScreen.cameraX, effects[i][yIndex] - GameScreen.cameraY, 14, 15, 1, 0);
                        }

                        break;
                }
            }
        }

        DrawUtil.setClip(GameScreen.graphics, 0, 0, 320, 240);
    }
}
