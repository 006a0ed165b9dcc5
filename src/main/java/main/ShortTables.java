package main;

/**
 * Stage scripts, read by ScriptRunner.loadScript. A script is a list of rows
 * {op, c1, c2, c3, c4, c5, c6 rows in the step, c7 state, c8 slot mode}: the first row of a step
 * gives in c6 how many rows run together, c7 must start at 0 (runScript writes it), and c8 names
 * the slot of c1 (1 absolute, 2 entryOffset + c1, else slot 0). Every call returns new rows, so a
 * script can run again. An id without a script gives null.
 *
 * Ids: a stage's opening is the stage id (GameScreen.loadStage loads it after building the stage);
 * the others are the ids that Creature and Player load.
 */
public final class ShortTables {
    private ShortTables() {
    }

    public static short[][] loadTable(int id) {
        // Each row is nine shorts. In the first row of 101, c6 = 3 makes it and the next two rows
        // one step, and c8 = 2 names slot entryOffset + 6. The next rows have c8 = 1, so they name
        // absolute slot 0.
        switch (id) {
            // In the row with op 37, c6 = 5 groups it with the four rows after it. All five run as
            // one step, so the companion appears and the hero stands in the same step.
            case 101:
                // Opening of the first stage: prologue, a look at the way out, then one prompt for
                // every key of the game, each waiting for its key.
                return new short[][] {
                    // the hero where the start marker (+6) would put him, and the marker off, so it
                    // does not move him back when the script ends
                    {11, 6, 0, 0, 0, 0, 3, 0, 2},
                    {15, 0, 100, 368, 0, 0, 0, 0, 1},
                    {9, 0, 1, 0, 0, 0, 0, 0, 1},
                    // the camera drops any fixed point and settles on the hero
                    {22, 0, 0, 0, 0, 0, 1, 0, 0},
                    // prologue (story text 0) over the "cg" track
                    {3, 0, 0, 1, 0, 0, 2, 0, 0},
                    {1, 0, 0, 0, 0, 0, 0, 0, 0},
                    // back to the stage track
                    {4, 0, 0, 0, 0, 0, 2, 0, 0},
                    {3, 1, 0, 1, 0, 0, 0, 0, 0},
                    // the camera runs to the door at the far end (x 920) and back to the hero
                    {21, 920, 300, 0, 0, 0, 1, 0, 0},
                    {22, 0, 0, 0, 0, 0, 1, 0, 0},
                    // key 5: the combo
                    {41, 0, 5, 0, 0, 0, 1, 0, 1},
                    // key 1, key 3, key 7: the item moves
                    {41, 0, 1, 0, 0, 0, 1, 0, 1},
                    {41, 0, 3, 0, 0, 0, 1, 0, 1},
                    {41, 0, 7, 0, 0, 0, 1, 0, 1},
                    // key 0: the fury move
                    {41, 0, 0, 0, 0, 0, 1, 0, 1},
                    // key 9: the summon; the scene hands control to slot 40 (controlledIndex 40)
                    {41, 0, 9, 0, 0, 0, 1, 0, 1},
                    // so slot 40 becomes the companion (type 59) beside the hero, and the hero
                    // stands again; the companion gives control back by itself
                    {37, 40, 0, 0, 40, 0, 5, 0, 1},
                    {29, 40, 0, 59, 0, 0, 0, 0, 1},
                    {10, 40, 1, 0, 0, 0, 0, 0, 1},
                    {9, 40, 1, 0, 0, 0, 0, 0, 1},
                    {29, 0, 0, 0, 0, 0, 0, 0, 1}
                };
            // c6 = 3 on the first row groups the marker with the hero placement. The three key 5
            // rows each have c6 = 1, so each combo is its own wait.
            case 103:
                // Opening of stage 103: the three dummies (+0..+2) die to any hit while a script
                // runs; the third death drops item 21 into +3.
                return new short[][] {
                    // marker (+8) off, the hero placed by the script, facing the dummies
                    {11, 8, 0, 0, 0, 0, 3, 0, 2},
                    {15, 0, 120, 368, 0, 0, 0, 0, 1},
                    {9, 0, 1, 0, 0, 0, 0, 0, 1},
                    // drop the camera point left by stage 102, focus back on the hero
                    {22, 0, 0, 0, 0, 0, 1, 0, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0, 0},
                    // three combos on key 5
                    {41, 0, 5, 0, 0, 0, 1, 0, 1},
                    {41, 0, 5, 0, 0, 0, 1, 0, 1},
                    {41, 0, 5, 0, 0, 0, 1, 0, 1}
                };
            // c6 = 5 in the first row runs the stance change and the first four walker rows as one
            // step. c8 = 2 makes the walkers slots entryOffset + 0..3.
            case 1053:
                // Stage 105, the hero reaches the trigger (+4): he takes the strike stance (type 4),
                // the four walkers (+0..+3) start their march, and the camera shows them.
                return new short[][] {
                    {29, 0, 0, 4, 0, 0, 5, 0, 1},
                    {6, 0, 23, 1, 0, 0, 0, 0, 2},
                    {6, 1, 23, 1, 0, 0, 0, 0, 2},
                    {6, 2, 23, 1, 0, 0, 0, 0, 2},
                    {6, 3, 23, 1, 0, 0, 0, 0, 2},
                    {21, 1260, 300, 0, 0, 0, 1, 0, 0},
                    {22, 0, 0, 0, 0, 0, 1, 0, 0}
                };
            // Every row has c6 = 1, so the stand, the look at the door and the return to the hero
            // are three separate steps.
            case 1052:
                // Stage 105, no walker left: the hero stands again (type 0), and the camera shows
                // the door (+28) that has just come on.
                return new short[][] {
                    {29, 0, 0, 0, 0, 0, 1, 0, 1},
                    {21, 1560, 300, 0, 0, 0, 1, 0, 0},
                    {22, 0, 0, 0, 0, 0, 1, 0, 0}
                };
            case 1061:
                // Stage 106, the trap (+0) is touched: the shake comes from the trap itself.
                return new short[][] {
                    {17, 0, 0, 0, 0, 0, 1, 0, 0}
                };
            // c8 = 2 makes this slot entryOffset + 0, the boss, not the hero's absolute slot 0.
            case 1071:
                // Stage 107, the boss (+0) has played its death: it becomes the death type 9, which
                // grants its experience, may drop an item and leaves gold; the door comes on.
                return new short[][] {
                    {29, 0, 0, 9, 0, 0, 1, 0, 2}
                };
            default:
                return null;
        }
    }
}
