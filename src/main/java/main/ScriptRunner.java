/*
 * Runs scripted sequences stored as a table of short rows, issuing commands to the game screen,
 * the creatures held by Camera, the sound player and the shop. loadScript installs a table and
 * arms the runner, then runScript is called repeatedly: each call works on the step that starts at
 * GameScreen.scriptIndex, fires every pending row once, and moves to the next step only when every
 * row in the step has reached state 99. Rows that start an animation or a move are set to state 1
 * and their index is handed to a creature through targetIndex; nothing in this class moves such
 * rows to 99, so the step waits until they get there. buildEntityTable assembles
 * GameScreen.entityRecords from a fixed block plus chapter lists and sets entryOffset, which the
 * relative addressing in script rows adds to every index.
 */
package main;

import unnamed.Effects;

import unnamed.GameState;
import unnamed.TileSize;

/**
 * All state is static, so every instance and every caller shares one script position and one
 * entity layout.
 */
public final class ScriptRunner {
    /**
     * Set by the constructor and read only by startMusic and stopMusic for its sound player, so
     * those two need a ScriptRunner to have been built first.
     */
    private static GameScreen game = null;
    /**
     * Id passed to the latest loadScript call, recorded even when no table was found for it.
     */
    private static int scriptId = 0;
    private static boolean loaded = false;
    /**
     * Number of 11-short records in the fixed block built by buildEntityTable (649 / 11 = 59).
     * Relative targets in resolveTarget and commands 7, 33 and 37 add it to an index so that
     * relative index 0 lands on the first stage record.
     */
    static int entryOffset = 0;
    /**
     * Count of 11-short records in list A of the current chapter, or 0 when the chapter has no
     * list A.
     */
    static int extraEntryCount = 0;
    /**
     * Last value written by command 41, or -1 until a command 41 row has run.
     */
    static int sceneId = -1;

    /**
     * Overwrites the shared static reference, so the instance constructed last supplies the sound
     * player.
     */
    public ScriptRunner(GameScreen game) {
        ScriptRunner.game = game;
    }

    /**
     * Arms the runner with the table for the given id. On a null table scriptRunning is cleared
     * and scriptIndex is left as it was; otherwise playback restarts at row 0.
     */
    public static void loadScript(int id) {
        GameScreen.scriptTable = ShortTables.loadTable(id);
        scriptId = id;
        // The null result has already been stored in GameScreen.scriptTable, so runScript relies
        // on scriptRunning being false to avoid reading it.
        if (GameScreen.scriptTable == null) {
            GameScreen.scriptRunning = false;
            return;
        }
        GameScreen.scriptIndex = 0;
        GameScreen.scriptRunning = true;
    }

    public static void reset() {
    }

    // Column 6 of the first row gives the number of rows in the current step;
    // column 7 holds a row's state (0 pending, 1 running, 99 done).
    public static void runScript() {
        // Returning here keeps runScript cheap to call every frame when no script is loaded or the
        // last step is finished.
        if (!GameScreen.scriptRunning) {
            return;
        }
        // The first row of a step holds the step's size; with scriptIndex 4 and 3 in column 6,
        // rows 4, 5 and 6 are handled together on this call.
        short count = GameScreen.scriptTable[GameScreen.scriptIndex][6];
        // Stays 1 only if every row in the step is already at state 99 after this pass.
        int allDone = 1;
        for (int row = GameScreen.scriptIndex; row < GameScreen.scriptIndex + count; row++) {
            // Only rows still at 0 run their command, so revisiting the step on every call does
            // not fire a command twice; rows at 1 or 99 are skipped here but still counted below.
            if (GameScreen.scriptTable[row][7] == 0) {
                // Column 0 is the command; columns 1 to 5 hold its arguments, and column 8 selects
                // how column 1 is turned into a creature index.
                switch (GameScreen.scriptTable[row][0]) {
                    case 1:
                        // Column 1 picks the story text and column 2 becomes the cursor position;
                        // showText also switches gameMode to 16.
                        showText(GameData.storyText[GameScreen.scriptTable[row][1]]);
                        GameScreen.cursorIndex = GameScreen.scriptTable[row][2];
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 2:
                        changeScene(GameScreen.scriptTable[row][1]);
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 3:
                        // Column 2 equal to 0 requests looping; column 3 is passed on as the
                        // volume argument.
                        startMusic(GameData.musicTracks[GameScreen.scriptTable[row][1]], GameScreen.scriptTable[row][2] == 0, GameScreen.scriptTable[row][3]);
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 4:
                        stopMusic();
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 5:
                        GameScreen.openMessage(GameScreen.scriptTable[row][1], GameScreen.scriptTable[row][2]);
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 6:
                        // Column 2 is the animation and column 3 equal to 0 holds the last frame.
                        // The row is set to 1, so the step waits for it instead of finishing on
                        // this pass.
                        playAnimation(resolveTarget(row), GameScreen.scriptTable[row][2], GameScreen.scriptTable[row][3] == 0, row);
                        GameScreen.scriptTable[row][7] = 1;
                        break;
                    case 7:
                        {
                            // A positive column 3 names another entry whose position sets the
                            // goal: its posX in whole units plus column 4 is written back into
                            // column 2. For example posX 0x6400 (100 whole units) with column 4 =
                            // 30 stores 130. Column 5 equal to 2 makes that source index relative
                            // to entryOffset.
                            if (GameScreen.scriptTable[row][3] > 0) {
                                int base = GameScreen.enemies[GameScreen.scriptTable[row][3] + (GameScreen.scriptTable[row][5] == 2 ? entryOffset : 0)].posX >> 8;
                                GameScreen.scriptTable[row][2] = (short) (base + GameScreen.scriptTable[row][4]);
                            }
                            int target = resolveTarget(row);
                            short value = GameScreen.scriptTable[row][2];
                            int pos = row;
                            short newValue = value;
                            int index = target;
                            // Only creatures with flags[3] set are moved: the goal is stored in
                            // tileX and the row index in targetIndex, which ties the creature to
                            // this row while it moves.
                            if (Camera.enemies[index] != null && Camera.enemies[index].flags[3]) {
                                GameScreen.scriptRunning = true;
                                Camera.enemies[index].tileX = newValue;
                                Camera.enemies[index].targetIndex = pos;
                                // posX keeps 8 fractional bits, so shifting right by 8 compares
                                // whole units with the goal. When the creature is already there no
                                // animation starts, but tileX and targetIndex are still written.
                                if (Camera.enemies[index].posX >> 8 < newValue) {
                                    playAnimation(index, 1, false, pos);
                                } else if (Camera.enemies[index].posX >> 8 > newValue) {
                                    playAnimation(index, 1, false, pos);
                                }
                            }
                            // The row is set to 1 whether or not a creature was moved.
                            GameScreen.scriptTable[row][7] = 1;
                            break;
                        }
                    case 8:
                        {
                            int target = resolveTarget(row);
                            short value = GameScreen.scriptTable[row][2];
                            int pos = row;
                            short newValue = value;
                            int index = target;
                            // Vertical counterpart of command 7 without the computed goal: tileY
                            // takes column 2, animation 5 starts when posY in whole units is below
                            // the goal value and animation 4 when it is above.
                            if (Camera.enemies[index] != null && Camera.enemies[index].flags[3]) {
                                GameScreen.scriptRunning = true;
                                Camera.enemies[index].tileY = newValue;
                                Camera.enemies[index].targetIndex = pos;
                                if (Camera.enemies[index].posY >> 8 < newValue) {
                                    playAnimation(index, 5, false, pos);
                                } else if (Camera.enemies[index].posY >> 8 > newValue) {
                                    playAnimation(index, 4, false, pos);
                                }
                            }
                            GameScreen.scriptTable[row][7] = 1;
                            break;
                        }
                    case 9:
                        {
                            int target = resolveTarget(row);
                            // Column 2 equal to 1 mirrors the creature and any other value clears
                            // mirroring; creatures without flags[3] are left unchanged.
                            boolean flag = GameScreen.scriptTable[row][2] == 1;
                            int index = target;
                            if (Camera.enemies[index] != null && Camera.enemies[index].flags[3]) {
                                Camera.enemies[index].setMirrored(flag);
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 10:
                        {
                            int target = resolveTarget(row);
                            boolean flag = GameScreen.scriptTable[row][2] == 1;
                            int index = target;
                            // Unlike most commands this does not require flags[3], because it is
                            // the command that sets or clears that flag from column 2, which
                            // decides whether commands 7, 8, 9, 38 and playAnimation act on the
                            // creature.
                            if (Camera.enemies[index] != null) {
                                Camera.enemies[index].flags[3] = flag;
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 11:
                        {
                            int target = resolveTarget(row);
                            if (Camera.enemies[target] != null) {
                                // Clearing both flags takes the creature out of every command here
                                // that checks flags[2] or flags[3].
                                Camera.enemies[target].flags[2] = false;
                                Camera.enemies[target].flags[3] = false;
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 12:
                        GameScreen.skipRequested = true;
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 13:
                        {
                            short value = GameScreen.scriptTable[row][1];
                            // Column 1 is passed to the shop as its argument, and gameMode then
                            // changes to 4.
                            cMIDlet.gameCanvas.openShop(value);
                            GameScreen.gameMode = 4;
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 14:
                        // Column 1 becomes the new gameMode. A value of 5 also turns input off,
                        // and 19 calls changeScene(-1), which starts the ending unless the
                        // purchase check at its top returns first.
                        if (GameScreen.scriptTable[row][1] == 5) {
                            GameScreen.inputEnabled = false;
                        }
                        if ((GameScreen.gameMode = GameScreen.scriptTable[row][1]) == 19) {
                            changeScene(-1);
                        }
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 15:
                        // Column 2 and column 3 are whole-unit coordinates; a negative value
                        // leaves that axis unchanged.
                        setPosition(resolveTarget(row), GameScreen.scriptTable[row][2], GameScreen.scriptTable[row][3]);
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 16:
                        GameScreen.needsRedraw = true;
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 17:
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 19:
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 20:
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 21:
                        // Column 3 equal to 0 is passed as the third argument. The row is marked
                        // done only when GameScreen.cameraMoved is false afterwards; otherwise it
                        // stays at 0 and setTarget is called again on the next runScript.
                        Camera.setTarget(GameScreen.scriptTable[row][1], GameScreen.scriptTable[row][2], GameScreen.scriptTable[row][3] == 0);
                        if (!GameScreen.cameraMoved) {
                            GameScreen.scriptTable[row][7] = 99;
                        }
                        break;
                    case 22:
                        // Same retry rule as command 21: clearTarget is called on each pass until
                        // cameraMoved reads false.
                        Camera.clearTarget();
                        if (!GameScreen.cameraMoved) {
                            GameScreen.scriptTable[row][7] = 99;
                        }
                        break;
                    case 23:
                        // Retried on every call until requestScroll returns true for the resolved
                        // target.
                        if (Camera.requestScroll(resolveTarget(row))) {
                            GameScreen.scriptTable[row][7] = 99;
                        }
                        break;
                    case 24:
                        // Retried on every call until cancelScroll returns true.
                        if (Camera.cancelScroll()) {
                            GameScreen.scriptTable[row][7] = 99;
                        }
                        break;
                    case 25:
                        cMIDlet.gameCanvas.refreshView();
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 26:
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 27:
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 28:
                        // Columns 1 and 2 are handed to the shake unchanged.
                        Camera.startShake(GameScreen.scriptTable[row][1], GameScreen.scriptTable[row][2]);
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 29:
                        {
                            int target = resolveTarget(row);
                            short yValue = GameScreen.scriptTable[row][3];
                            short xValue = GameScreen.scriptTable[row][2];
                            short yCopy = yValue;
                            int index = target;
                            if (Camera.enemies[index] != null) {
                                // The first branch only applies when column 3 is 0, so both
                                // branches end up calling changeType with column 3 and then column
                                // 2.
                                if (index == 0 && yCopy == 0) {
                                    Creature creature = Camera.enemies[index];
                                    short xCopy = xValue;
                                    Creature alias = creature;
                                    creature.changeType(0, xCopy);
                                } else {
                                    Camera.enemies[index].changeType(yCopy, xValue);
                                }
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 30:
                        // Columns 1 and 2 are handed to Camera.setBounds unchanged.
                        Camera.setBounds(GameScreen.scriptTable[row][1], GameScreen.scriptTable[row][2]);
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 31:
                        Camera.resetScroll();
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 33:
                        {
                            int target = resolveTarget(row);
                            short srcId = GameScreen.scriptTable[row][3];
                            short flagValue = GameScreen.scriptTable[row][5];
                            short animValue = GameScreen.scriptTable[row][4];
                            short flagCopy = flagValue;
                            short srcCopy = srcId;
                            int index = target;
                            // Column 5 nonzero makes the source index in column 3 relative to
                            // entryOffset. A target with flags[2] set takes the source's position
                            // and its flags[0] as mirroring, and starts the animation in column 4.
                            int base = flagCopy == 0 ? 0 : entryOffset;
                            if (Camera.enemies[index] != null && Camera.enemies[index].flags[2]) {
                                Camera.enemies[index].posX = Camera.enemies[srcCopy + base].posX;
                                Camera.enemies[index].posY = Camera.enemies[srcCopy + base].posY;
                                Camera.enemies[index].setAnimation(animValue, 1);
                                Camera.enemies[index].setMirrored(Camera.enemies[srcCopy + base].flags[0]);
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 34:
                        {
                            int target = resolveTarget(row);
                            short x = GameScreen.scriptTable[row][2];
                            short y = GameScreen.scriptTable[row][3];
                            short align = GameScreen.scriptTable[row][4];
                            short yCopy = y;
                            short xCopy = x;
                            int index = target;
                            if (Camera.enemies[index] != null) {
                                // Column 2 and column 3 are applied first, then column 4 may
                                // replace posX relative to the camera.
                                setPosition(index, xCopy, yCopy);
                                switch (align) {
                                    case 1:
                                        // Addition binds tighter than the shift, so this is
                                        // (cameraX + 340) << 8; with cameraX 100 posX becomes 440
                                        // << 8 = 112640. Mode 2 uses cameraX - 20 and mode 3
                                        // cameraX + 300; any other mode keeps the x from column 2.
                                        Camera.enemies[index].posX = Camera.cameraX + 340 << 8;
                                        break;
                                    case 2:
                                        Camera.enemies[index].posX = Camera.cameraX - 20 << 8;
                                        break;
                                    case 3:
                                        Camera.enemies[index].posX = Camera.cameraX + 320 - 20 << 8;
                                        break;
                                }
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 35:
                        {
                            int target = resolveTarget(row);
                            short x = GameScreen.scriptTable[row][2];
                            short dy = GameScreen.scriptTable[row][3];
                            short ox = GameScreen.scriptTable[row][4];
                            short oy = GameScreen.scriptTable[row][5];
                            short ox2 = ox;
                            short dy2 = dy;
                            short x2 = x;
                            int index = target;
                            if (Camera.enemies[index] != null) {
                                // A positive column 3 places the creature at cameraY plus column 5
                                // plus column 3; a negative one uses its absolute value as a world
                                // y; 0 leaves posY alone.
                                if (dy2 > 0) {
                                    Camera.enemies[index].posY = Camera.cameraY + oy + dy2 << 8;
                                }
                                if (dy2 < 0) {
                                    Camera.enemies[index].posY = -dy2 << 8;
                                }
                                // posX is always set relative to the camera; with cameraX 50,
                                // column 4 = 10 and column 2 = 5 it becomes 65 << 8.
                                Camera.enemies[index].posX = Camera.cameraX + ox2 + x2 << 8;
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 36:
                        // Sets the fade flag and plays effect 7 in the same step.
                        GameScreen.fadeOut = true;
                        Effects.play(7);
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 37:
                        {
                            int target = resolveTarget(row);
                            short srcOffset = GameScreen.scriptTable[row][2];
                            short dy = GameScreen.scriptTable[row][3];
                            short dx = GameScreen.scriptTable[row][4];
                            short srcMode = GameScreen.scriptTable[row][5];
                            short dxCopy = dx;
                            short dyCopy = dy;
                            short srcOffsetCopy = srcOffset;
                            int index = target;
                            // Column 5 nonzero makes the source in column 2 relative. Column 4 is
                            // the x offset and column 3 the y offset, both in whole units; a
                            // source posX of 0x1000 with an x offset of 2 gives 0x1200.
                            int base = srcMode == 0 ? 0 : entryOffset;
                            if (Camera.enemies[index] != null && Camera.enemies[index].flags[2]) {
                                Camera.enemies[index].posX = Camera.enemies[srcOffsetCopy + base].posX + (dxCopy << 8);
                                Camera.enemies[index].posY = Camera.enemies[srcOffsetCopy + base].posY + (dyCopy << 8);
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 38:
                        {
                            int target = resolveTarget(row);
                            short value = GameScreen.scriptTable[row][2];
                            short field = GameScreen.scriptTable[row][3];
                            short valueCopy = value;
                            int index = target;
                            if (Camera.enemies[index] != null && Camera.enemies[index].flags[3]) {
                                // Same call as command 29, but only for creatures with flags[3]
                                // set; column 3 is the first argument of changeType and column 2
                                // the second.
                                if (index == 0 && field == 0) {
                                    Creature creature = Camera.enemies[index];
                                    short copy = valueCopy;
                                    Creature alias = creature;
                                    creature.changeType(0, copy);
                                } else {
                                    Camera.enemies[index].changeType(field, valueCopy);
                                }
                            }
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 39:
                        // skipMode is set before the message opens, with columns 1 and 2 as its
                        // arguments.
                        GameScreen.skipMode = true;
                        GameScreen.openMessage(GameScreen.scriptTable[row][1], GameScreen.scriptTable[row][2]);
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 40:
                        {
                            int target = resolveTarget(row);
                            // Marks the resolved creature as suspended with no flag check.
                            Camera.enemies[target].suspended = true;
                            GameScreen.scriptTable[row][7] = 99;
                            break;
                        }
                    case 41:
                        {
                            int target = resolveTarget(row);
                            short value = GameScreen.scriptTable[row][2];
                            int pos = row;
                            short newValue = value;
                            int index = target;
                            // Column 2 is stored in sceneId and chooses a prompt: -1 calls
                            // showPrompt(-1, -1) and draws the key help, 0 shows prompt 12, and 1,
                            // 3, 5, 7 and 9 show the prompt of the same number. Any other value
                            // shows nothing.
                            sceneId = newValue;
                            switch (newValue) {
                                case -1:
                                    GameScreen.showPrompt(-1, -1);
                                    GameScreen.drawKeyHelp();
                                    break;
                                case 0:
                                    GameScreen.showPrompt(12, -1);
                                    break;
                                case 1:
                                    GameScreen.showPrompt(1, -1);
                                    break;
                                case 3:
                                    GameScreen.showPrompt(3, -1);
                                    break;
                                case 5:
                                    GameScreen.showPrompt(5, -1);
                                    break;
                                case 7:
                                    GameScreen.showPrompt(7, -1);
                                    break;
                                case 9:
                                    GameScreen.showPrompt(9, -1);
                                    break;
                            }
                            // With flags[3] set the creature gets this row as targetIndex; the row
                            // then waits at state 1 like the movement commands.
                            if (Camera.enemies[index].flags[3]) {
                                Camera.enemies[index].targetIndex = pos;
                            }
                            GameScreen.scriptTable[row][7] = 1;
                            break;
                        }
                    case 42:
                        // Column 1 is narrowed to a byte for the effect mode, and columns 2 and 3
                        // are stored as its two parameters.
                        GameScreen.fxMode = (byte) GameScreen.scriptTable[row][1];
                        GameScreen.fxParamA = GameScreen.scriptTable[row][2];
                        GameScreen.fxParamB = GameScreen.scriptTable[row][3];
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    case 43:
                        GameScreen.fxLevel = GameScreen.scriptTable[row][1];
                        GameScreen.scriptTable[row][7] = 99;
                        break;
                    // Commands with no case here, such as 18 and 32, leave the row at 0, so it is
                    // logged again on every call and the step cannot finish.
                    default:
                        System.out.println("Script: err");
                }
            }
            // Rows still at 0 or at 1 keep the whole step from finishing.
            if (GameScreen.scriptTable[row][7] < 99) {
                allDone = 0;
            }
        }
        // The short-circuit only advances scriptIndex when the step is complete. With 10 rows,
        // scriptIndex 7 and count 3, the index becomes 10 and running stops; a smaller result just
        // selects the next step for the following call.
        if (allDone != 0 && (GameScreen.scriptIndex += count) >= GameScreen.scriptTable.length) {
            GameScreen.scriptRunning = false;
        }
    }

    public static void showText(String text) {
        // Wraps to one less than the number of characters that fit in 320 pixels; with charWidth 8
        // that is 39 per line.
        GameState.wrappedLines = GameState.wrapText(text, 320 / unnamed.GameData.charWidth - 1);
        GameScreen.gameMode = 16;
    }

    public static void changeScene(int stageId) {
        // On stage 108, with Config.ready set and levels still locked, a purchase is requested and
        // the requested stage is dropped, including the negative value that would start the
        // ending.
        if (GameScreen.stageId == 108 && Config.ready && !PurchaseManager.allLevelsUnlocked) {
            PurchaseManager.requestPurchase(0);
            return;
        }
        // A negative id starts the ending and leaves every stage field as it was.
        if (stageId < 0) {
            cMIDlet.gameCanvas.startEnding();
            return;
        }
        // The previous stage is kept in lastStageId before stageId changes; stageIndex restarts at
        // 0, tiles are flagged for refresh, and gameMode 2 hands control to the stage load.
        GameScreen.lastStageId = GameScreen.stageId;
        GameScreen.stageId = stageId;
        GameScreen.stageIndex = 0;
        TileSize.needsRefresh = true;
        GameScreen.gameMode = 2;
    }

    public static void startMusic(String name, boolean loop, int volume) {
        // Forwards name, loop flag and volume unchanged to the sound player of the stored game.
        game.sound.play(name, loop, volume);
    }

    public static void stopMusic() {
        game.sound.stop();
    }

    // Column 8 selects how column 1 is read: 1 absolute index, 2 relative to the stage entries.
    private static int resolveTarget(int row) {
        // Any other value in column 8 leaves the result at 0, so such rows act on creature 0.
        int result = 0;
        if (GameScreen.scriptTable[row][8] == 1) {
            result = GameScreen.scriptTable[row][1];
        } else if (GameScreen.scriptTable[row][8] == 2) {
            // With entryOffset 59, column 1 = 3 resolves to 62, the fourth record after the fixed
            // block.
            result = entryOffset + GameScreen.scriptTable[row][1];
        }
        return result;
    }

    /**
     * Coordinates are whole units stored with 8 fractional bits. A negative argument skips that
     * axis, so setPosition(i, 40, -1) changes only posX, to 40 << 8 = 10240.
     */
    private static void setPosition(int target, int x, int y) {
        if (Camera.enemies[target] != null) {
            if (x >= 0) {
                Camera.enemies[target].posX = x << 8;
            }
            if (y >= 0) {
                Camera.enemies[target].posY = y << 8;
            }
        }
    }

    private static void playAnimation(int target, int anim, boolean hold, int row) {
        // Creatures that are missing or lack flags[3] are left alone, and then their targetIndex
        // is not set either.
        if (Camera.enemies[target] != null && Camera.enemies[target].flags[3]) {
            Camera.enemies[target].setAnimation(anim, 1);
            // hold only ever sets holdLastFrame to true; a false argument leaves an earlier true
            // in place.
            if (hold) {
                Camera.enemies[target].holdLastFrame = true;
            }
            // Records which script row the creature is working for.
            Camera.enemies[target].targetIndex = row;
        }
    }

    /**
     * Builds GameScreen.entityRecords as the fixed block followed by the chapter's list A and list
     * B, each made of 11-short records, then sizes and clears Camera for it. It depends on
     * GameScreen.stageId already being set.
     */
    public static void buildEntityTable() {
        // Every slot not assigned below stays 0, so most of each record is zero.
        short[] table = new short[649];
        // Record i covers slots 11 * i to 11 * i + 10; slot 22 is the first field of record 2 and
        // slot 18 the eighth field of record 1.
        table[2] = 12;
        table[7] = 40;
        table[11] = 1;
        table[18] = 120;
        table[19] = 224;
        table[22] = 2;
        table[24] = 20;
        table[29] = 120;
        table[30] = 224;
        table[35] = 20;
        table[40] = 120;
        table[41] = 224;
        table[44] = 4;
        table[46] = 20;
        table[51] = 354;
        table[52] = 268;
        table[55] = 8;
        table[57] = 20;
        table[62] = 120;
        table[63] = 224;
        table[68] = 20;
        table[77] = 12;
        table[79] = 20;
        table[88] = 12;
        table[90] = 20;
        table[99] = 42;
        table[101] = 20;
        table[110] = 42;
        table[112] = 20;
        table[121] = 42;
        table[123] = 20;
        table[132] = 42;
        table[134] = 20;
        table[143] = 42;
        table[145] = 20;
        table[154] = 42;
        table[156] = 20;
        table[165] = 42;
        table[167] = 20;
        table[176] = 42;
        table[178] = 20;
        table[187] = 42;
        table[189] = 20;
        table[198] = 42;
        table[200] = 20;
        table[209] = 9;
        table[211] = 20;
        table[220] = 44;
        table[222] = 20;
        table[231] = 45;
        table[233] = 20;
        table[242] = 43;
        table[244] = 20;
        table[253] = 43;
        table[255] = 20;
        table[264] = 43;
        table[266] = 20;
        table[275] = 51;
        table[277] = 28;
        table[282] = 160;
        table[283] = 240;
        table[286] = 51;
        table[287] = 2;
        table[288] = 28;
        table[293] = 160;
        table[294] = 240;
        table[297] = 51;
        table[298] = 4;
        table[299] = 28;
        table[304] = 160;
        table[305] = 240;
        table[308] = 51;
        table[309] = 6;
        table[310] = 28;
        table[315] = 160;
        table[316] = 240;
        table[319] = 51;
        table[320] = 8;
        table[321] = 28;
        table[326] = 160;
        table[327] = 240;
        table[330] = 51;
        table[331] = 10;
        table[332] = 28;
        table[337] = 160;
        table[338] = 240;
        table[341] = 51;
        table[342] = 12;
        table[343] = 28;
        table[348] = 160;
        table[349] = 240;
        table[352] = 52;
        table[354] = 20;
        table[359] = 160;
        table[360] = 240;
        table[363] = 53;
        table[365] = 20;
        table[370] = 160;
        table[371] = 240;
        table[374] = 54;
        table[376] = 20;
        table[381] = 160;
        table[382] = 240;
        table[385] = 55;
        table[387] = 20;
        table[392] = 160;
        table[393] = 240;
        table[396] = 56;
        table[398] = 20;
        table[403] = 160;
        table[404] = 240;
        table[407] = 57;
        table[409] = 20;
        table[414] = 160;
        table[415] = 240;
        table[418] = 58;
        table[420] = 20;
        table[425] = 160;
        table[426] = 240;
        table[429] = 59;
        table[431] = 20;
        table[436] = 160;
        table[437] = 240;
        table[440] = 60;
        table[442] = 20;
        table[447] = 160;
        table[448] = 240;
        table[451] = 2;
        table[453] = 20;
        table[458] = 120;
        table[459] = 224;
        table[462] = 2;
        table[464] = 20;
        table[469] = 120;
        table[470] = 224;
        table[473] = 2;
        table[475] = 20;
        table[480] = 120;
        table[481] = 224;
        table[484] = 14;
        table[486] = 20;
        table[491] = 160;
        table[492] = 240;
        table[495] = 15;
        table[497] = 20;
        table[502] = 160;
        table[503] = 240;
        table[506] = 16;
        table[508] = 20;
        table[513] = 160;
        table[514] = 240;
        table[517] = 17;
        table[519] = 20;
        table[524] = 160;
        table[525] = 240;
        table[528] = 27;
        table[530] = 20;
        table[535] = 160;
        table[536] = 240;
        table[539] = 27;
        table[541] = 20;
        table[546] = 160;
        table[547] = 240;
        table[550] = 27;
        table[552] = 20;
        table[557] = 160;
        table[558] = 240;
        table[561] = 27;
        table[563] = 20;
        table[568] = 160;
        table[569] = 240;
        table[572] = 27;
        table[574] = 20;
        table[579] = 160;
        table[580] = 240;
        table[583] = 27;
        table[585] = 20;
        table[590] = 160;
        table[591] = 240;
        table[594] = 27;
        table[596] = 20;
        table[601] = 160;
        table[602] = 240;
        table[605] = 27;
        table[607] = 20;
        table[612] = 160;
        table[613] = 240;
        table[616] = 27;
        table[618] = 20;
        table[623] = 160;
        table[624] = 240;
        table[627] = 27;
        table[629] = 20;
        table[634] = 160;
        table[635] = 240;
        table[638] = 21;
        table[640] = 20;
        table[645] = 160;
        table[646] = 240;
        short[] baseTable = table;
        // 649 / 11 = 59 exactly, so the stage records start right after record 58.
        entryOffset = table.length / 11;
        short[] stageListA = null;
        // The chapter is stageId / 100, so stage 305 uses the chapter 3 list. Chapters 8 and 9
        // share one source, and any other chapter leaves the list null and adds no records.
        switch (GameScreen.stageId / 100) {
            case 1:
                // Argument 1 returns list A, which is placed before list B (argument 0) in the
                // final array.
                stageListA = CodeTables.chapter1Entities(1);
                break;
            case 2:
                stageListA = CodeTables.chapter2Entities(1);
                break;
            case 3:
                stageListA = CodeTables.chapter3Entities(1);
                break;
            case 4:
                stageListA = CodeTables.chapter4Entities(1);
                break;
            case 5:
                stageListA = CodeTables.chapter5Entities(1);
                break;
            case 6:
                stageListA = CodeTables.chapter6Entities(1);
                break;
            case 7:
                stageListA = CodeTables.chapter7Entities(1);
                break;
            case 8:
                stageListA = CodeTables.chapter8And9Entities(1);
                break;
            case 9:
                stageListA = CodeTables.chapter8And9Entities(1);
                break;
        }
        short[] stageA = stageListA;
        short[] stageListB = null;
        switch (GameScreen.stageId / 100) {
            case 1:
                stageListB = CodeTables.chapter1Entities(0);
                break;
            case 2:
                stageListB = CodeTables.chapter2Entities(0);
                break;
            case 3:
                stageListB = CodeTables.chapter3Entities(0);
                break;
            case 4:
                stageListB = CodeTables.chapter4Entities(0);
                break;
            case 5:
                stageListB = CodeTables.chapter5Entities(0);
                break;
            case 6:
                stageListB = CodeTables.chapter6Entities(0);
                break;
            case 7:
                stageListB = CodeTables.chapter7Entities(0);
                break;
            case 8:
                stageListB = CodeTables.chapter8And9Entities(0);
                break;
            case 9:
                stageListB = CodeTables.chapter8And9Entities(0);
                break;
        }
        short[] stageB = stageListB;
        // Only list A is counted; list B's records follow it without a count kept here.
        extraEntryCount = stageA != null ? stageA.length / 11 : 0;
        int lenA = 0;
        int lenB = 0;
        if (stageA != null) {
            lenA = stageA.length;
        }
        if (stageB != null) {
            lenB = stageB.length;
        }
        // Layout is the fixed block, then list A, then list B, so index entryOffset is the first
        // list A record and entryOffset + extraEntryCount the first list B record.
        GameScreen.entityRecords = new short[baseTable.length + lenA + lenB];
        System.arraycopy(baseTable, 0, GameScreen.entityRecords, 0, baseTable.length);
        if (lenA > 0) {
            System.arraycopy(stageA, 0, GameScreen.entityRecords, baseTable.length, lenA);
        }
        if (lenB > 0) {
            System.arraycopy(stageB, 0, GameScreen.entityRecords, baseTable.length + lenA, lenB);
        }
        // Camera.init receives the total number of shorts, not the number of records, and cleanup
        // runs directly after it.
        Camera.init(GameScreen.entityRecords.length);
        Camera.cleanup();
    }

    public static void loadMapData(int mapNumber) {
        // Map 3 reads "/m_date/p3.DAT". The camera then returns to the origin and its scroll state
        // is reset, so a new map always starts at 0, 0.
        TileSize.loadFile(new StringBuffer("/m_date/p").append(mapNumber).append(".DAT").toString());
        Camera.cameraX = 0;
        Camera.cameraY = 0;
        Camera.resetScroll();
    }
}
