/*
 * Keeps a stage's creature table, creating and releasing creatures as the 320x240 view scrolls
 * over the map. init slices entityRecords into one record per slot and builds spawn points and a
 * pool of Creature objects; createEntity binds a free entry to a slot, and updateCamera or cleanup
 * frees it by the slot number kept in spriteSlots. Each frame updateCamera spawns, frees and
 * updates creatures, then moves the camera toward a fixed target or enemies[lastActive].
 * renderSprites draws in depth order, renderOverlay in reverse slot order. Positions are in 1/256
 * px, camera values in pixels; slots 0 to 4 hold Player objects that no freeing path here touches.
 */
package main;

import unnamed.TileSize;

public final class Camera extends GameState {
    /**
     * Depth key per slot, filled by renderSprites; larger keys are drawn later and so appear in
     * front.
     */
    private static int[] sortKeys;
    /**
     * Slot index of each sorted entry, or -1 for a slot not drawn this frame; it is permuted
     * together with sortKeys, so when sortEnabled is false the order left from the last sorted
     * frame is drawn again.
     */
    private static int[] sortIndices;
    private static boolean sortEnabled = true;
    /**
     * Set by setBounds and cleared by resetScroll; while set and no script runs, followEntity
     * keeps slots 0 and 1 at least 12 px inside the horizontal bounds.
     */
    static boolean clipEnabled = false;
    /**
     * Camera position from the last frame it moved; comparing against it decides cameraMoved.
     */
    private static int lastX;
    private static int lastY;
    /**
     * Horizontal limits for the camera's left edge in pixels; maxX is the right edge of the
     * allowed area minus the 320 px view width.
     */
    static int minX;
    static int maxX;
    private static int minY;
    /**
     * Lowest allowed camera top, the map height minus the 240 px view, set by resetScroll; the
     * clamps use 0 as the upper limit.
     */
    private static int maxY;
    /**
     * Map point in pixels that the camera centres while hasFixedTarget is set; written only by
     * setTarget.
     */
    private static int targetX;
    private static int targetY;
    /**
     * Chosen by setTarget: false jumps straight to the target in one frame, true steps through
     * computeScrollStep and lets a shake play.
     */
    private static boolean smoothScroll;
    /**
     * Running sum of half of each horizontal camera move made by followEntity, truncated toward
     * zero per move.
     */
    private static int scrollAccum = 0;

    // Takes the first free pooled creature and binds it to the given spawn slot.
    private static Creature createEntity(int index) {
        // The spawn slot number is stored in spriteSlots so updateCamera can find and free this
        // pooled sprite when the slot leaves the screen.
        int slotValue = index;
        int slot = 0;
        Creature created;
        // Scans the pool from entry 0, so the lowest free entry is the one taken.
        while (true) {
            if (slot >= slotCount) {
                created = null;
                break;
            }
            if (spriteInUse[slot]) {
                slot++;
                continue;
            }
            spriteSlots[slot] = (short) slotValue;
            spriteInUse[slot] = true;
            // The pooled object may hold state from the creature that used it before, so it is
            // reset before being handed out.
            sprites[slot].reset();
            created = sprites[slot];
            break;
        }
        Creature entity = created;
        enemies[index] = entity;
        // Fills the creature from the slot's own record in entityRecords; updateAll makes the same
        // call for every live slot.
        entity.load(entityRecords, recordStarts[index], index);
        return entity;
    }

    /**
     * Returns a creature whose flags[3] is set, which is not self and whose area overlaps self's,
     * or null when none does.
     */
    static Creature findAttacker(Creature self) {
        // Ordinary slots below entryOffset are searched first, from the highest index down; only
        // if none qualifies are the extra entries checked, and those only for type 41.
        for (int i = (ScriptRunner.entryOffset - 1); i >= 0; i--) {
            Creature candidate;
            if ((candidate = enemies[i]) != null && candidate.flags[3] && candidate != self && self.overlapsWith(candidate)) {
                return candidate;
            }
        }
        // The extra entries run from entryOffset + extraEntryCount - 1 down to entryOffset; with
        // entryOffset 10 and extraEntryCount 2 that is slot 11, then slot 10.
        for (int i = (ScriptRunner.entryOffset + ScriptRunner.extraEntryCount - 1); i >= ScriptRunner.entryOffset; i--) {
            Creature candidate;
            if ((candidate = enemies[i]) != null && candidate.flags[3] && candidate != self && self.overlapsWith(candidate) && candidate.type == 41) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Empties every slot from 5 up whose creature is not alwaysActive and frees its pooled sprite,
     * then clears the player's flags[3].
     */
    static void cleanup() {
        for (int i = 0; i < slotCount; i++) {
            if (enemies[i] != null && !enemies[i].equals(enemies) && i >= 5 && enemies[i].alwaysActive == 0) {
                enemies[i] = null;
                // The pooled sprite is found by the slot number that createEntity stored.
                for (int j = 0; j < slotCount; j++) {
                    if (spriteSlots[j] == i) {
                        // Unlike updateCamera, this scan does not stop at the first match and does
                        // not reset the freed sprite.
                        spriteInUse[j] = false;
                    }
                }
            }
        }
        if (player != null) {
            player.flags[3] = false;
        }
    }

    /**
     * Drops the image of every sprite sheet and every non-permanent creature from slot 5 up;
     * updateAll later binds the images again through SpriteSheet.reset.
     */
    public static void reset() {
        if (spriteSheets != null) {
            for (int i = 0; i < spriteSheets.length; i++) {
                spriteSheets[i].image = null;
            }
        }
        if (enemies != null) {
            for (int i = 0; i < slotCount; i++) {
                if (enemies[i] != null && i >= 5 && enemies[i].alwaysActive == 0) {
                    enemies[i] = null;
                }
            }
        }
        // The whole pool is unbound and marked free here, without the per-slot search that cleanup
        // uses.
        for (int i = 0; i < slotCount; i++) {
            spriteSlots[i] = -1;
            spriteInUse[i] = false;
        }
    }

    /**
     * Rebuilds a stage after reset: rebinds sheet images, reloads each live creature from its
     * record, spawns those near the camera, places the player slots beside the exit marker that
     * matches lastStageId, then snaps the camera.
     */
    public final void updateAll() {
        for (int i = 0; i < spriteSheets.length; i++) {
            spriteSheets[i].reset();
        }
        player.reset();
        // init puts a Player in each of slots 0 to 4, which is why no null check is made here.
        for (int i = 0; i < 5; i++) {
            enemies[i].reset();
        }
        // These stay 0 unless a type 94 marker matches lastStageId, and the placement step further
        // down runs only when both coordinates are non-zero.
        int newPosX = 0;
        int newPosY = 0;
        int newDir = 0;
        for (int index = 0; index < slotCount; index++) {
            Creature entity;
            if ((entity = enemies[index]) != null) {
                entity.load(entityRecords, recordStarts[index], index);
                if (entity.type == 94 && lastStageId > 0) {
                    // minX and maxX hold packed values; the high byte of minX is matched
                    // against lastStageId and the high byte of maxX picks the exit side.
                    int tileX = entity.minX >> 8;
                    int tileY = entity.maxX >> 8;
                    if (lastStageId == tileX) {
                        newPosX = entity.posX;
                        // Units are 1/256 px, so 256 is 1 px and 4608 is 18 px; for case 1 the
                        // result is posY - 256 + 4608, i.e. 17 px below the marker, facing
                        // direction 1.
                        newPosY = entity.posY - 256;
                        switch (tileY) {
                            case 1:
                                newPosY += 4608;
                                newDir = 1;
                                break;
                            case 2:
                                newPosY -= 4608;
                                newDir = 0;
                                break;
                            case 3:
                                newPosX += 4608;
                                newDir = 3;
                                break;
                            case 4:
                                newPosX -= 4608;
                                newDir = 2;
                                break;
                            default:
                                break;
                        }
                        // With lastStageId at -1 the lastStageId > 0 test fails, so no later
                        // marker in this loop can override the chosen position.
                        lastStageId = -1;
                    }
                }
            }
        }
        // Slots still empty were skipped by the reload loop; those whose spawn point is near the
        // camera are created now, and createEntity loads them itself.
        for (int index = 0; index < slotCount; index++) {
            if (isOnScreen(cameraX, cameraY, index) && enemies[index] == null) {
                createEntity(index);
            }
        }
        if (newPosX != 0 && newPosY != 0) {
            // Only player slots with flags[3] set are moved, each given the exit's facing through
            // setAnimation.
            for (int index = 0; index < 5; index++) {
                if (enemies[index] != null && enemies[index].flags[3]) {
                    enemies[index].posX = newPosX;
                    enemies[index].posY = newPosY;
                    enemies[index].setAnimation(newDir, 1);
                }
            }
        }
        // snap true moves the camera the whole distance at once instead of stepping.
        followEntity(true, enemies[GameScreen.lastActive]);
        enemies[levelIndex].move(true);
    }

    /**
     * Sizes every per-slot array from the table, puts a Player in slots 0 to 4 and reads each
     * slot's spawn point; returns 0.
     */
    public static int init(int size) {
        // The entity table is cut into records of recordSize values, one per slot; a trailing partial
        // record is dropped by the integer division.
        recordStarts = new int[slotCount = size / recordSize];
        // For example size 100 with recordSize 12 gives slotCount 8, and the last 4 values are
        // never read as a record.
        sortKeys = new int[slotCount];
        sortIndices = new int[slotCount];
        spawnPoints = new int[slotCount][];
        enemies = new Creature[slotCount];
        int count;
        // The pool has as many entries as there are slots; each entry starts unbound (-1) and
        // free.
        sprites = new Creature[count = slotCount];
        spriteSlots = new short[count];
        spriteInUse = new boolean[count];
        for (int i = 0; i < count; i++) {
            sprites[i] = new Creature();
            spriteSlots[i] = -1;
            spriteInUse[i] = false;
        }
        int offset = 0;
        for (int index = 0; index < slotCount; index++) {
            // recordStarts keeps the start of each slot's record within entityRecords.
            recordStarts[index] = offset;
            if (index < 5) {
                enemies[index] = new Player();
            } else if ((entityRecords[(index * recordSize) + 2] & 0x10) != 0) {
                enemies[index] = new Creature();
                enemies[index].alwaysActive = 1;
            } else if ((entityRecords[(index * recordSize) + 2] & 0x20) != 0) {
                entityRecords[index * recordSize] += 68;
            }
            spawnPoints[index] = new int[2];
            // Values 7 and 8 of a record are the spawn x and y in pixels, the point isOnScreen
            // tests against the view.
            spawnPoints[index][0] = entityRecords[(index * recordSize) + 7];
            spawnPoints[index][1] = entityRecords[(index * recordSize) + 8];
            offset += recordSize;
        }
        return 0;
    }

    /**
     * Draws live creatures back to front: a key per slot is chosen, the keys are sorted into
     * descending order, and the list is then walked from its end so the largest key is drawn last.
     */
    public final void renderSprites() {
        if (TileSize.paused) {
            return;
        }
        if (sortEnabled) {
            for (int i = 0; i < slotCount; i++) {
                Creature entity = enemies[i];
                // Type 51 is sorted and drawn even when isVisible rejects it.
                if (entity != null && entity.flags[3] && (isVisible(entity) || entity.type == 51)) {
                    if (entity.type == 12 && entity.state == 0 || entity.type == 49 || entity.type == 48) {
                        // The minimum int places a creature behind all others, the maximum int in
                        // front; otherwise its y position decides, so lower creatures cover higher
                        // ones.
                        sortKeys[i] = -2147483648;
                    } else if (entity.type == 41 && entity.state >= 4 || entity.type == 56 || entity.type == 51 || entity.type == 42 || entity.type == 4 || entity.type == 43 || entity.type == 8 || entity.type >= 63 && entity.type <= 67) {
                        sortKeys[i] = 2147483647;
                    } else {
                        sortKeys[i] = entity.posY;
                    }
                    // These tests come after the main choice and override it for the listed type
                    // and state pairs.
                    if (entity.type == 12 && entity.state == 1) {
                        sortKeys[i] = 2147483647;
                    }
                    if (entity.type == 104 && entity.state == 4) {
                        sortKeys[i] = -2147483648;
                    }
                    if (entity.hidden) {
                        int unused = 0;
                        if (entity.type == 95) {
                            sortKeys[i] = 2147483647;
                        }
                        if (entity.type == 85 || entity.type == 120 || entity.type == 93 || entity.type == 118 || entity.type == 86 || entity.type == 78) {
                            sortKeys[i] = -2147483648;
                        }
                        if (entity.type == 115 && entity.state == 0) {
                            sortKeys[i] = -2147483648;
                        }
                    }
                    sortIndices[i] = i;
                } else {
                    sortIndices[i] = -1;
                }
            }
            // Selection-style sort over live entries only; a -1 position is never swapped. Keys
            // 50, 80, 20 in slots 0 to 2 end as 80, 50, 20, and the drawing loop then visits 20,
            // 50, 80.
            for (int i = 0; i < slotCount - 1; i++) {
                if (sortIndices[i] >= 0) {
                    for (int j = i + 1; j < slotCount; j++) {
                        if (sortIndices[j] >= 0 && sortKeys[i] <= sortKeys[j]) {
                            int tmpKey = sortKeys[i];
                            sortKeys[i] = sortKeys[j];
                            sortKeys[j] = tmpKey;
                            int tmpIndex = sortIndices[i];
                            sortIndices[i] = sortIndices[j];
                            sortIndices[j] = tmpIndex;
                        }
                    }
                }
            }
        }
        for (int i = slotCount - 1; i >= 0; i--) {
            Creature entity;
            // Entries with sortIndices -1, empty slots, cleared flags[3] and suspended creatures
            // are skipped.
            if (sortIndices[i] >= 0 && (entity = enemies[sortIndices[i]]) != null && entity.flags[3] && !entity.suspended) {
                int camX = cameraX;
                int camY = cameraY;
                entity.draw(camX, camY);
                // Health bars appear only outside scripts and outside stages 102 and 409, for type
                // 21 in any state and types 22 to 26 outside the listed states; the bar goes at
                // the creature's pixel position minus the camera.
                if (!GameScreen.scriptRunning && GameScreen.stageId != 102 && GameScreen.stageId != 409 && (entity.type == 22 && entity.state != 24 && entity.state != 25 && entity.state != 21 && entity.state != 16 && entity.state != 27 || entity.type == 23 && entity.state != 22 || entity.type == 24 && entity.state != 19 && entity.state != 15 && entity.state != 16 || entity.type == 25 && entity.state != 22 || entity.type == 26 && entity.state != 19 && entity.state != 24 || entity.type == 21)) {
                    int offsetY = camY;
                    int offsetX = camX;
                    entity.drawHealthBar((entity.posX >> 8) - offsetX, (entity.posY >> 8) - offsetY, true);
                }
            }
        }
        // Leaves the clip as the whole 320x240 screen for whatever is drawn next.
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Draws each live, non-hidden creature in reverse slot order without sorting, except types 13,
     * 15 and 111; type 111 is drawn in a second pass so it lands above the rest. On stage 707
     * types 23 to 25 are drawn only for the slot equal to actorIndex.
     */
    public static void renderOverlay() {
        if (TileSize.paused) {
            return;
        }
        for (int i = slotCount - 1; i >= 0; i--) {
            Creature entity;
            if ((entity = enemies[i]) != null && entity.flags[3]) {
                if (GameScreen.stageId == 707) {
                    if (!entity.hidden && entity.type != 15 && entity.type != 13 && entity.type != 111) {
                        int camX = cameraX;
                        int camY = cameraY;
                        if (entity.type != 23 && entity.type != 24 && entity.type != 25) {
                            entity.draw(camX, camY);
                        } else if (entity.index == GameScreen.actorIndex) {
                            entity.draw(camX, camY);
                        }
                    }
                } else if (!entity.hidden && entity.type != 15 && entity.type != 13 && entity.type != 111) {
                    entity.draw(cameraX, cameraY);
                }
            }
        }
        for (int i = slotCount - 1; i >= 0; i--) {
            Creature entity;
            if ((entity = enemies[i]) != null && entity.flags[3] && !entity.hidden && entity.type == 111) {
                entity.draw(cameraX, cameraY);
            }
        }
        graphics.setClip(0, 0, 320, 240);
    }

    // Spawn point lies within the screen plus a 150 pixel margin.
    private static boolean isOnScreen(int x, int y, int index) {
        // Tests the rectangle of the 320x240 view at (x, y) against the spawn point widened by 150
        // on every side; the point comes from spawnPoints, filled once in init, so it does not follow
        // a creature that has moved.
        if (x <= spawnPoints[index][0] + 150 && y <= spawnPoints[index][1] + 150 && x + 320 >= spawnPoints[index][0] - 150 && y + 240 >= spawnPoints[index][1] - 150) {
            return true;
        }
        return false;
    }

    /**
     * True when the creature's box, its pixel position plus offsets, overlaps the view widened by
     * 160 px left and right and 120 px above and below. With cameraX 100, the box's left edge must
     * be at most 580 and its right edge at least -60.
     */
    public static boolean isVisible(Creature entity) {
        if ((entity.posX >> 8) + entity.offsets[0] <= cameraX + 320 + 160 && (entity.posX >> 8) + entity.offsets[2] >= cameraX - 160 && (entity.posY >> 8) + entity.offsets[1] <= cameraY + 240 + 120 && (entity.posY >> 8) + entity.offsets[3] >= cameraY - 120) {
            return true;
        }
        return false;
    }

    /**
     * Per-frame step: walks slots from last to first, creating, freeing or updating each; switches
     * two script entries on some stages by whether a fighter is present; then moves the camera.
     */
    public final void updateCamera(boolean force) {
        for (int i = slotCount - 1; i >= 0; i--) {
            Creature entity = enemies[i];
            if (isOnScreen(cameraX, cameraY, i)) {
                if (entity == null) {
                    entity = createEntity(i);
                }
            } else if (entity != null && entity.alwaysActive == 0 && i >= 5 && !entity.flags[2] && !entity.equals(player)) {
                int index = i;
                enemies[index] = null;
                int slot = index;
                // The pooled sprite is found by the slot number that createEntity stored in
                // spriteSlots; continue skips update for the freed slot.
                for (int j = 0; j < slotCount; j++) {
                    if (spriteSlots[j] == slot) {
                        spriteInUse[j] = false;
                        sprites[j].reset();
                        break;
                    }
                }
                continue;
            }
            if (entity != null) {
                entity.update();
            }
            // Slot 0 is visited last and is never freed, so cameraDirty clears after all updates
            // of the frame.
            if (i == 0) {
                GameScreen.cameraDirty = false;
            }
        }
        // special becomes 1 if any slot from 5 up holds a live fighter type with flags[3] set.
        int index = slotCount - 1;
        int special;
        while (true) {
            if (index < 0) {
                special = 0;
                break;
            }
            Creature entity;
            if ((entity = enemies[index]) != null && index >= 5 && entity.flags[3] && isFighterType(entity)) {
                special = 1;
                break;
            }
            index--;
        }
        if (special == 0) {
            if (stageId == 102 || stageId == 108 || stageId == 208 || stageId == 310 || stageId == 407 || stageId == 104 || stageId == 107) {
                for (int j = 0; j < 2; j++) {
                    // The two highest extra entries are used; with entryOffset 10 and
                    // extraEntryCount 3 these are slots 12 and 11. They are switched on when no
                    // fighter is active and off while one is.
                    if (enemies[(ScriptRunner.entryOffset + ScriptRunner.extraEntryCount - 1) - j] != null) {
                        enemies[(ScriptRunner.entryOffset + ScriptRunner.extraEntryCount - 1) - j].flags[3] = true;
                    }
                }
            }
        } else if (stageId == 102 || stageId == 108 || stageId == 208 || stageId == 310 || stageId == 407 || stageId == 104 || stageId == 107) {
            for (int j = 0; j < 2; j++) {
                if (enemies[(ScriptRunner.entryOffset + ScriptRunner.extraEntryCount - 1) - j] != null) {
                    enemies[(ScriptRunner.entryOffset + ScriptRunner.extraEntryCount - 1) - j].flags[3] = false;
                }
            }
        }
        // hasFixedTarget means setTarget has fixed a point, and the camera moves to centre it
        // instead of following lastActive.
        if (hasFixedTarget) {
            int unusedX = 0;
            int unusedY = 0;
            int targetLeft = targetX - 160;
            int targetTop = targetY - 120;
            // targetLeft and targetTop are the camera position that puts the target at the view
            // centre (160, 120); the difference is the distance still to travel.
            int diffX = targetLeft - cameraX;
            int diffY = targetTop - cameraY;
            if (!smoothScroll) {
                cameraX += diffX;
                cameraY += diffY;
            } else {
                // Speed 0 means the step depends only on distance, e.g. 50 px left gives a step of
                // 8.
                int stepX = computeScrollStep(diffX, 0);
                int stepY = computeScrollStep(diffY, 0);
                cameraX += stepX;
                cameraY += stepY;
                if (shakeFramesY > 0) {
                    // During a shake, each frame moves the camera by plus or minus shakeAmplitude,
                    // alternating with the parity of the counter; startShake sets up these
                    // counters.
                    cameraY += shakeFramesY % 2 != 1 ? -shakeAmplitude : shakeAmplitude;
                    shakeFramesY--;
                }
                if (shakeFramesX > 0) {
                    cameraX += shakeFramesX % 2 != 1 ? -shakeAmplitude : shakeAmplitude;
                    shakeFramesX--;
                }
            }
            // Same clamp as followEntity; x between minX and maxX, y between 0 and maxY, applied
            // after shake so shaking cannot push the view off the map.
            if (cameraX < minX) {
                cameraX = minX;
            }
            if (cameraX > maxX) {
                cameraX = maxX;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraY > maxY) {
                cameraY = maxY;
            }
            // cameraMoved ends up true only on frames where the camera actually moved.
            if (lastX == cameraX && lastY == cameraY) {
                cameraMoved = false;
                return;
            }
            lastX = cameraX;
            lastY = cameraY;
            cameraMoved = true;
        } else {
            // Without a fixed target the camera steps toward enemies[lastActive].
            followEntity(false, enemies[GameScreen.lastActive]);
        }
    }

    /**
     * Changes each visible creature in slots 5 up that has flags[2] and flags[3] set; the result
     * is false in every case, whether or not anything changed.
     */
    public static boolean triggerSpecial() {
        for (int i = slotCount - 1; i >= 0; i--) {
            Creature entity;
            if ((entity = enemies[i]) != null && i >= 5 && entity.flags[2] && entity.flags[3] && isVisible(entity)) {
                // Only types 30 to 34 among the listed ones are changed; they become type 57 with
                // their old type kept in stateCounter.
                if ((entity.type == 52 || entity.type == 53 || entity.type == 54 || entity.type == 55 || entity.type == 14 || entity.type == 15 || entity.type == 16 || entity.type == 17 || entity.type == 30 || entity.type == 31 || entity.type == 32 || entity.type == 33 || entity.type == 34 || entity.type == 21 || entity.type == 22 || entity.type == 23 || entity.type == 24 || entity.type == 25 || entity.type == 26) ? true : false) {
                    switch (entity.type) {
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                            entity.stateCounter = entity.type;
                            entity.changeType(57, 1);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True if a slot from 5 up holds a creature of the given type with flags[3] set; the player
     * slots are not counted.
     */
    public static boolean hasEntityType(int type) {
        for (int i = slotCount - 1; i >= 0; i--) {
            Creature entity;
            if ((entity = enemies[i]) != null && i >= 5 && entity.flags[3] && entity.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the extra entries for a fighter with flags[2] and flags[3] whose pixel x is
     * strictly between minX and maxX + 320, the right edge of the scroll area.
     */
    public static boolean hasVisibleEntityInRange() {
        for (int i = ScriptRunner.entryOffset + ScriptRunner.extraEntryCount - 1; i >= ScriptRunner.entryOffset; i--) {
            Creature entity;
            if ((entity = enemies[i]) != null && i >= 5 && entity.flags[2] && entity.flags[3] && isFighterType(entity)) {
                if (entity.posX >> 8 > minX && entity.posX >> 8 < maxX + 320) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 57, which triggerSpecial produces, counts as a fighter here though it is absent from
     * triggerSpecial's own list.
     */
    private static boolean isFighterType(Creature entity) {
        // && binds tighter than ||, so the state test applies only to type 26.
        if (entity.type == 52 || entity.type == 53 || entity.type == 54 || entity.type == 55 || entity.type == 57 || entity.type == 14 || entity.type == 15 || entity.type == 16 || entity.type == 17 || entity.type == 30 || entity.type == 31 || entity.type == 32 || entity.type == 33 || entity.type == 34 || entity.type == 22 || entity.type == 21 || entity.type == 23 || entity.type == 24 || entity.type == 25 || entity.type == 26 && entity.state != 24) {
            return true;
        }
        return false;
    }

    // Quantizes a distance into a power-of-two step, biased by the target's speed.
    private static int computeScrollStep(int delta, int speed) {
        // A distance no larger than the speed is returned unchanged, so delta 0 gives 0.
        // Otherwise, with delta 50 and speed 3, 3 is taken off (47), rounded to step 8, and 3
        // added back for 11. With delta -50 and speed 3 the signs differ, so nothing is taken off
        // and the step is -8.
        if (Math.abs(delta) > Math.abs(speed)) {
            if (speed != 0 && delta / speed > 0) {
                delta -= speed;
            }
            if (delta > 0) {
                if (delta < 8) {
                    delta = 1;
                } else if (delta < 16) {
                    delta = 2;
                } else if (delta < 32) {
                    delta = 4;
                } else if (delta < 64) {
                    delta = 8;
                } else if (delta < 128) {
                    delta = 16;
                } else {
                    delta = 32;
                }
                if (speed > 0) {
                    delta += speed;
                }
            } else {
                if (delta > -8) {
                    delta = -1;
                } else if (delta > -16) {
                    delta = -2;
                } else if (delta > -32) {
                    delta = -4;
                } else if (delta > -64) {
                    delta = -8;
                } else if (delta > -128) {
                    delta = -16;
                } else {
                    delta = -32;
                }
                if (speed < 0) {
                    delta += speed;
                }
            }
        }
        return delta;
    }

    /**
     * Adds 2 × amount frames to both counters after reducing them to their parity, so an ongoing
     * alternation continues without a jump. From 0, amount 3 gives 6 frames: -a, +a, -a, +a, -a,
     * +a, a net move of zero.
     */
    static void startShake(int amount, int amplitude) {
        shakeFramesX %= 2;
        shakeFramesY %= 2;
        int doubled = amount << 1;
        shakeFramesX += doubled;
        shakeFramesY += doubled;
        shakeAmplitude = amplitude;
    }

    /**
     * Makes target the followed slot and drops any fixed target; returns true only when target was
     * already followed and the camera did not move last frame, so repeated calls report true once
     * scrolling settles.
     */
    static boolean requestScroll(int target) {
        hasFixedTarget = false;
        GameScreen.scrolling = true;
        if (GameScreen.lastActive != target) {
            GameScreen.lastActive = target;
        } else if (!GameScreen.cameraMoved) {
            return true;
        }
        return false;
    }

    /**
     * Same pattern as requestScroll for returning to levelIndex; on completion it also clears the
     * scrolling flag.
     */
    static boolean cancelScroll() {
        if (GameScreen.lastActive != GameScreen.levelIndex) {
            GameScreen.lastActive = GameScreen.levelIndex;
        } else if (!GameScreen.cameraMoved) {
            GameScreen.scrolling = false;
            return true;
        }
        return false;
    }

    /**
     * Both -1 locks x at the current camera. Otherwise right is the right edge of the allowed area
     * in pixels: left -5 and right 1000 on a 640 px map give minX 0 and maxX 680, capped to 640 -
     * 320 = 320.
     */
    public static void setBounds(int left, int right) {
        if (left == -1 && right == -1) {
            minX = cameraX;
            maxX = cameraX;
        } else {
            minX = left;
            if (left < 0) {
                minX = 0;
            }
            if ((maxX = right - 320) > (TileSize.columns * TileSize.tileSize) - 320) {
                maxX = (TileSize.columns * TileSize.tileSize) - 320;
            }
        }
        clipEnabled = true;
    }

    /**
     * Opens the whole map: x from 0 to map width minus 320, y to map height minus 240, and stops
     * clipping the player slots.
     */
    public static void resetScroll() {
        System.out.println("00000000000");
        minX = 0;
        maxX = (TileSize.columns * TileSize.tileSize) - 320;
        minY = 0;
        maxY = (TileSize.rows * TileSize.tileSize) - 240;
        clipEnabled = false;
    }

    /**
     * Only the first call takes effect; further calls are ignored until clearTarget. cameraMoved
     * is raised so requestScroll and cancelScroll do not report completion on the same frame.
     */
    static void setTarget(int x, int y, boolean smooth) {
        if (!hasFixedTarget) {
            hasFixedTarget = true;
            cameraMoved = true;
            targetX = x;
            targetY = y;
            smoothScroll = smooth;
        }
    }

    /**
     * Returns control to followEntity; cameraMoved is raised so the switch counts as movement.
     */
    static void clearTarget() {
        if (hasFixedTarget) {
            hasFixedTarget = false;
            cameraMoved = true;
        }
    }

    /**
     * Moves the camera so the creature sits at the view centre, clamps it, keeps slots 0 and 1
     * inside the bounds and updates cameraMoved; it does nothing while followState is 0 or more or
     * on stage 100.
     */
    static void followEntity(boolean snap, Creature entity) {
        if (GameScreen.followState < 0 && GameScreen.stageId != 100) {
            int unusedX = 0;
            int unusedY = 0;
            int targetLeft = (entity.posX >> 8) - 160;
            int targetTop = (entity.posY >> 8) - 120;
            int moveX;
            int moveY;
            // For player slots offsetX and offsetY shift the point being centred.
            if (entity.index < 5) {
                moveX = targetLeft + (entity.offsetX - cameraX);
                moveY = targetTop + (entity.offsetY - cameraY);
            } else {
                moveX = targetLeft - cameraX;
                moveY = targetTop - cameraY;
            }
            if (snap) {
                cameraX += moveX;
                // Integer halving truncates toward zero, so a move of 7 adds 3 and a move of -7
                // adds -3.
                scrollAccum += moveX / 2;
                cameraY += moveY;
            } else {
                // The creature's velocity in pixels biases the step: 100 px off centre while
                // moving 2 px per frame gives 98, stepped to 16, plus 2, so 18.
                int stepX = computeScrollStep(moveX, entity.velX >> 8);
                int stepY = computeScrollStep(moveY, entity.velY >> 8);
                cameraX += stepX;
                scrollAccum += stepX / 2;
                cameraY += stepY;
                if (shakeFramesY > 0) {
                    cameraY += shakeFramesY % 2 != 1 ? -shakeAmplitude : shakeAmplitude;
                    shakeFramesY--;
                }
                if (shakeFramesX > 0) {
                    cameraX += shakeFramesX % 2 != 1 ? -shakeAmplitude : shakeAmplitude;
                    shakeFramesX--;
                }
            }
            if (cameraX < minX) {
                cameraX = minX;
            }
            if (cameraX > maxX) {
                cameraX = maxX;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraY > maxY) {
                cameraY = maxY;
            }
            // With minX 0, a player slot left of pixel 12 is set to 12; on the right the limit is
            // maxX + 320 - 12.
            if (clipEnabled && !GameScreen.scriptRunning) {
                for (int j = 0; j < 2; j++) {
                    if (enemies[j] != null) {
                        if (enemies[j].posX >> 8 < minX + 12) {
                            enemies[j].posX = (minX + 12) << 8;
                        } else if (enemies[j].posX >> 8 >= (maxX + 320) - 12) {
                            enemies[j].posX = (maxX + 320 - 12) << 8;
                        }
                    }
                }
            }
            if (lastX == cameraX && lastY == cameraY) {
                cameraMoved = false;
                return;
            }
            lastX = cameraX;
            lastY = cameraY;
            cameraMoved = true;
        }
    }
}
