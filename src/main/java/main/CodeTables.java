package main;

/**
 * Stage entity lists, one method per chapter (stageId / 100), which
 * ScriptRunner.buildEntityTable calls; chapters 8 and 9 share chapter8And9Entities.
 * The argument 1 asks for list A (slots entryOffset.., never null), 0 for list B (no stage has
 * one). Each method reads GameScreen.stageId itself and returns a new array.
 *
 * A record is 11 shorts: type, state, bits, variant, subState, patrol bound 0, patrol bound 1,
 * x, y, minX, maxX (pixels). Bits: 1 faces right, 4 kept when off screen, 8 active, 16 persistent
 * (made at load, never freed). "+k" in the comments is slot entryOffset + k. Every map has the
 * street band at y 224..368 (TileSize rows 13-23 of 16 px).
 *
 * Common records: start marker (type 28) at (120,368) facing right; checkpoint (type 19) at
 * (200,358); door (type 29, variant = next stage) at y 376; the arrow (type 7) pinned to the
 * view's right edge. On stages 102, 104, 107, 108, 208, 310 and 407 Camera switches the last
 * two records (arrow and door) on only while no fighter is active, so there they come last and
 * the marker stands earlier.
 *
 * Slot +2 is persistent on every stage: Camera snaps to enemies[lastActive] at load without a
 * null check, and stage 102's marker leaves lastActive at its own +2 for the stages after it.
 */
public final class CodeTables {

    /**
     * Bits values used below, from the class note: 12 = 8|4 (active, kept off screen), 20 = 16|4,
     * 24 = 16|8, 25 = 16|8|1 (the marker), 28 = 16|8|4, and 16 alone is persistent but starts
     * inactive.
     */
    private static final short MARKER = 28;
    private static final short CHECKPOINT = 19;
    private static final short DOOR = 29;
    private static final short ARROW = 7;

    // chapter 1: 100..110
    public static short[] chapter1Entities(int list) {
        // List B is asked for with 0 and no stage has one, so every chapter method returns null
        // for it before looking at the stage.
        if (list == 0) {
            return null;
        }
        switch (GameScreen.stageId) {
            case 100:
                // Not entered by any code; the list only has to exist.
                return new short[]{
                    12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0};
            case 101:
                // Seven records, 77 shorts. The potion at +2 carries 28 because slot +2 must be
                // persistent.
                return new short[]{
                    30, 0, 12, 0, 0, 0, 0, 420, 300, 0, 0,          // +0 fighter
                    31, 0, 12, 0, 0, 0, 0, 560, 330, 0, 0,          // +1 fighter
                    27, 15, 28, 0, 0, 0, 0, 480, 340, 0, 0,         // +2 potion (item 3)
                    30, 0, 12, 0, 0, 0, 0, 700, 270, 0, 0,          // +3 fighter
                    CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,  // +4
                    DOOR, 0, 12, 102, 0, 0, 0, 920, 376, 0, 0,      // +5 to 102
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0};     // +6 new game starts here
            case 102:
                // Twelve records. The reinforcements at +3..+7 carry 20, so they are persistent
                // but start inactive. The door's 20 leaves it off until Camera switches it with
                // the arrow.
                return new short[]{
                    30, 0, 28, 0, 0, 0, 0, 340, 300, 0, 0,          // +0 fighter
                    31, 0, 28, 0, 0, 0, 0, 380, 340, 0, 0,          // +1 fighter
                    MARKER, 0, 25, 0, 0, 0, 0, 240, 368, 0, 0,      // +2 marker, then camera anchor
                    31, 0, 20, 0, 0, 0, 0, 60, 255, 0, 0,           // +3..+7 reinforcements
                    31, 0, 20, 0, 0, 0, 0, 60, 255, 0, 0,
                    31, 0, 20, 0, 0, 0, 0, 60, 255, 0, 0,
                    31, 0, 20, 0, 0, 0, 0, 60, 255, 0, 0,
                    31, 0, 20, 0, 0, 0, 0, 60, 255, 0, 0,
                    27, 0, 20, 0, 0, 0, 0, 240, 330, 0, 0,          // +8 item 18, dropped by the 7th kill
                    CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,  // +9
                    ARROW, 0, 20, 0, 0, 0, 0, 0, 240, 0, 0,         // +10
                    DOOR, 0, 20, 103, 2, 0, 0, 440, 376, 0, 0};     // +11 to 103; subState 2 asks for item 18
            case 103:
                // The third dummy at +2 carries 24, persistent and active. It lacks bit 4, so it
                // is not kept while off screen.
                return new short[]{
                    10, 0, 24, 0, 0, 0, 0, 170, 368, 0, 0,          // +0..+2 training dummies
                    10, 0, 24, 0, 0, 0, 0, 195, 368, 0, 0,
                    10, 0, 24, 0, 0, 0, 0, 205, 368, 0, 0,
                    27, 3, 20, 0, 0, 0, 0, 170, 340, 0, 0,          // +3 item 21, dropped by the 3rd dummy
                    CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,  // +4
                    30, 0, 12, 0, 0, 0, 0, 520, 300, 0, 0,          // +5 fighter
                    31, 0, 12, 0, 0, 0, 0, 680, 330, 0, 0,          // +6 fighter
                    DOOR, 0, 12, 104, 0, 0, 0, 920, 376, 0, 0,      // +7 to 104
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0};     // +8
            case 104:
                // Thirteen records. Fighter +2 is persistent (28). Arrow and door carry 20, so
                // Camera turns them on once no fighter is active.
                return new short[]{
                    30, 0, 28, 0, 0, 0, 0, 200, 240, 0, 0,          // +0..+8 the nine kills
                    31, 0, 28, 0, 0, 0, 0, 230, 280, 0, 0,
                    30, 0, 28, 0, 0, 0, 0, 260, 320, 0, 0,
                    31, 0, 28, 0, 0, 0, 0, 290, 360, 0, 0,
                    30, 0, 28, 0, 0, 0, 0, 40, 250, 0, 0,
                    31, 0, 28, 0, 0, 0, 0, 70, 330, 0, 0,
                    30, 0, 28, 0, 0, 0, 0, 215, 360, 0, 0,
                    31, 0, 28, 0, 0, 0, 0, 245, 230, 0, 0,
                    30, 0, 28, 0, 0, 0, 0, 275, 300, 0, 0,
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0,      // +9
                    CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,  // +10
                    ARROW, 0, 20, 0, 0, 0, 0, 0, 240, 0, 0,         // +11
                    DOOR, 0, 20, 105, 0, 0, 0, 280, 376, 0, 0};     // +12 to 105
            case 105:
                // Thirty records, +0..+29. Walker +2 carries 24 to meet the slot +2 rule. The type
                // 12 records carry 16 only: persistent, off until switched.
                return new short[]{
                    10, 0, 24, 0, 0, 0, 0, 1200, 260, 0, 0,         // +0..+3 walkers
                    10, 0, 24, 0, 0, 0, 0, 1240, 300, 0, 0,
                    10, 0, 24, 0, 0, 0, 0, 1280, 340, 0, 0,
                    10, 0, 24, 0, 0, 0, 0, 1320, 300, 0, 0,
                    // the hero stops 80 px before the trigger, so the view then reaches x 1124:
                    // walkers come into sight well before the line they must not pass (x 900)
                    41, 1, 24, 0, 0, 0, 0, 1000, 300, 0, 0,         // +4 trigger
                    41, 2, 16, 0, 0, 0, 0, 1000, 300, 0, 0,         // +5 its strike
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0,      // +6
                    CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,  // +7
                    30, 0, 12, 0, 0, 0, 0, 400, 300, 0, 0,          // +8 fighter
                    31, 0, 12, 0, 0, 0, 0, 520, 340, 0, 0,          // +9 fighter
                    27, 15, 12, 0, 0, 0, 0, 460, 340, 0, 0,         // +10 potion
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,         // +11..+27 switched on with the door
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    12, 0, 16, 0, 0, 0, 0, 1400, 300, 0, 0,
                    DOOR, 0, 16, 106, 0, 0, 0, 1560, 376, 0, 0,     // +28 to 106, off until the walkers are gone
                    35, 0, 16, 25, 0, 0, 0, 1500, 330, 0, 0};       // +29 chest with item 25
            case 106:
                // The arrow at +2 carries 16: persistent, as slot +2 must be, and off until the
                // trap shows it.
                return new short[]{
                    38, 3, 24, 2, 0, 0, 0, 600, 376, 0, 0,          // +0 trap, event 1061
                    30, 0, 12, 0, 0, 0, 0, 400, 300, 0, 0,          // +1 fighter
                    ARROW, 0, 16, 0, 0, 0, 0, 0, 240, 0, 0,         // +2 arrow the trap shows
                    31, 0, 12, 0, 0, 0, 0, 760, 330, 0, 0,          // +3 fighter
                    27, 15, 12, 0, 0, 0, 0, 500, 340, 0, 0,         // +4 potion
                    CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,  // +5
                    DOOR, 0, 12, 107, 0, 0, 0, 920, 376, 0, 0,      // +6 to 107
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0};     // +7
            case 107:
                // With only one fighter, the marker falls at +2 and supplies the persistent slot.
                // Arrow and door stay last for Camera's switch.
                return new short[]{
                    21, 0, 28, 0, 0, 0, 0, 480, 300, 0, 0,          // +0 boss
                    CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,  // +1
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0,      // +2
                    ARROW, 0, 20, 0, 0, 0, 0, 0, 240, 0, 0,         // +3
                    DOOR, 0, 20, 108, 0, 0, 0, 600, 376, 0, 0};     // +4 to 108
            case 108:
                // The item at +2 carries 24, persistent. Arrow and door are the last two records,
                // as the switch on 108 needs.
                return new short[]{
                    30, 0, 28, 0, 0, 0, 0, 420, 300, 0, 0,          // +0 fighter
                    27, 2, 24, 0, 0, 0, 0, 300, 330, 0, 0,          // +1 item 20
                    27, 12, 24, 0, 0, 0, 0, 520, 330, 0, 0,         // +2 item 14
                    27, 1, 24, 0, 0, 0, 0, 700, 330, 0, 0,          // +3 item 19
                    31, 0, 28, 0, 0, 0, 0, 640, 300, 0, 0,          // +4 fighter
                    CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,  // +5
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0,      // +6
                    ARROW, 0, 20, 0, 0, 0, 0, 0, 240, 0, 0,         // +7
                    DOOR, 0, 20, 109, 0, 0, 0, 920, 376, 0, 0};     // +8 to 109
            case 109:
                // Stage 109 is a plain stage whose door leads to 110.
                return plain(110);
            default:
                // Stage 110 and any other chapter-1 id land here, and its door leads on to chapter
                // 2.
                return plain(201);
        }
    }

    // chapter 2: 201..208
    public static short[] chapter2Entities(int list) {
        if (list == 0) {
            return null;
        }
        switch (GameScreen.stageId) {
            case 208:
                // The checkpoint sits at +2 here and so carries 28 instead of the usual 12.
                return new short[]{
                    30, 0, 28, 0, 0, 0, 0, 400, 300, 0, 0,          // +0 fighter (the door reads it)
                    12, 0, 16, 0, 0, 0, 0, 520, 300, 0, 0,          // +1 stands for the boss (never state 24)
                    CHECKPOINT, 0, 28, 0, 0, 0, 0, 200, 358, 0, 0,  // +2
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0,      // +3
                    ARROW, 0, 20, 0, 0, 0, 0, 0, 240, 0, 0,         // +4
                    DOOR, 0, 20, 301, 0, 0, 0, 600, 376, 0, 0};     // +5 to 301
            default:
                // Stages 201..207 chain one to the next; 208 alone leads out of the chapter.
                return plain(GameScreen.stageId + 1);
        }
    }

    // chapter 3: 301..311
    public static short[] chapter3Entities(int list) {
        if (list == 0) {
            return null;
        }
        switch (GameScreen.stageId) {
            case 310:
                // Stage 310 is one of the stages whose arrow and door Camera switches, hence
                // guarded.
                return guarded(311);
            case 311:
                // The door carries 12 and is active from the start: 311 is not among the switched
                // stages.
                return new short[]{
                    30, 0, 28, 0, 0, 0, 0, 400, 300, 0, 0,          // +0 fighter (the door reads it)
                    CHECKPOINT, 0, 28, 0, 0, 0, 0, 200, 358, 0, 0,  // +1 stays active: the door opens
                    31, 0, 28, 0, 0, 0, 0, 520, 330, 0, 0,          // +2 fighter
                    DOOR, 0, 12, 401, 0, 0, 0, 600, 376, 0, 0,      // +3 to 401
                    MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0};     // +4
            default:
                return plain(GameScreen.stageId + 1);
        }
    }

    // chapter 4: 401..415
    public static short[] chapter4Entities(int list) {
        if (list == 0) {
            return null;
        }
        switch (GameScreen.stageId) {
            case 407:
                return guarded(408);
            case 415:
                // Without this case the last stage would lead to 416. The chapter ends here
                // instead and goes to 501.
                return plain(501);
            default:
                return plain(GameScreen.stageId + 1);
        }
    }

    // chapter 5: 501..508
    public static short[] chapter5Entities(int list) {
        if (list == 0) {
            return null;
        }
        // Stages 501..507 chain; 508, or any higher id in the chapter, leads to 601.
        if (GameScreen.stageId >= 508) {
            return plain(601);
        }
        return plain(GameScreen.stageId + 1);
    }

    // chapter 6: 601..608
    public static short[] chapter6Entities(int list) {
        if (list == 0) {
            return null;
        }
        if (GameScreen.stageId >= 608) {
            return plain(701);
        }
        return plain(GameScreen.stageId + 1);
    }

    // chapter 7: 701..713
    public static short[] chapter7Entities(int list) {
        if (list == 0) {
            return null;
        }
        if (GameScreen.stageId >= 713) {
            return plain(801);
        }
        return plain(GameScreen.stageId + 1);
    }

    // chapters 8 and 9: 801, 901
    public static short[] chapter8And9Entities(int list) {
        if (list == 0) {
            return null;
        }
        // Stage 801 leads to 901; 901 itself gets a door with next -1.
        if (GameScreen.stageId / 100 == 8) {
            return plain(901);
        }
        // The last door leads to the title (changeScene(-1)).
        return plain(-1);
    }

    // A plain stage on a 40-column map: two fighters, a potion, the checkpoint, the door to next
    // and the start marker last.
    private static short[] plain(int next) {
        // Six records, 66 shorts. A 40-column map is 640 px wide (40 × 16), so the door at x 600
        // stays inside it. The potion at +2 carries 28 for the slot +2 rule.
        return new short[]{
            30, 0, 12, 0, 0, 0, 0, 400, 300, 0, 0,
            31, 0, 12, 0, 0, 0, 0, 520, 330, 0, 0,
            27, 15, 28, 0, 0, 0, 0, 300, 340, 0, 0,
            CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,
            DOOR, 0, 12, (short) next, 0, 0, 0, 600, 376, 0, 0,
            MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0};
    }

    // A plain stage whose last two records Camera switches (arrow, door): the fighters are
    // persistent, so the door stays off until both are down.
    private static short[] guarded(int next) {
        // Seven records. The fighters carry 28, so they persist and keep the door off. The marker
        // moves to +4 so that arrow and door are the last two.
        return new short[]{
            31, 0, 28, 0, 0, 0, 0, 400, 300, 0, 0,
            30, 0, 28, 0, 0, 0, 0, 520, 330, 0, 0,
            27, 15, 28, 0, 0, 0, 0, 300, 340, 0, 0,
            CHECKPOINT, 0, 12, 0, 0, 0, 0, 200, 358, 0, 0,
            MARKER, 0, 25, 0, 0, 0, 0, 120, 368, 0, 0,
            ARROW, 0, 20, 0, 0, 0, 0, 0, 240, 0, 0,
            DOOR, 0, 20, (short) next, 0, 0, 0, 600, 376, 0, 0};
    }
}
