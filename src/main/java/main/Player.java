/*
 * Drives one controllable actor each frame. load fills its fields from a record of eleven shorts,
 * and update then moves it and runs one of two step machines. While GameScreen.scriptRunning is
 * set, the row of GameScreen.scriptTable at targetIndex and ScriptRunner.sceneId choose a scripted
 * sequence. Otherwise, in game mode 7, type selects an input-driven mode and state selects the
 * step within it. Most steps wait for animDone and then call setAnimation or changeType to move
 * on. The actor shares static state with GameScreen, GameData, Camera and ScriptRunner, and it
 * switches other creatures on by setting flags[3] on slots of the enemies arrays.
 */
package main;

import unnamed.TileSize;

/**
 * flags[3] works as the active switch: update returns false at once when it is clear, and the
 * spawn helpers treat a slot with it clear as free. flags[0] is kept in step with
 * GameScreen.facingRight, because setMirrored(GameScreen.facingRight) runs before it is read and
 * tryStartCombo copies it back into facingRight. The step machines switch on state and move
 * forward by calling setAnimation with the next number, often state + 1.
 */
public final class Player extends Creature {
    /**
     * changeState sets this when an action is pressed while hitFlag is up. It is consumed when the
     * next animation finishes, so a press made during one combo step carries over into the
     * following step.
     */
    private boolean actionQueued = false;
    /**
     * Only scene 0, state 7 uses this. It counts 1, 2, 3, 4, 0 and repeats, one value per frame,
     * because the post-increment test passes only when it reads 4.
     */
    private int flashTick;

    /**
     * Reads eleven consecutive shorts starting at pos: type, animation, flag bits, variant,
     * subState, two patrol bounds, then x, y, minX and maxX in whole pixels. The data array must hold at least
     * pos + 11 entries.
     */
    public final void load(short[] data, int pos, int index) {
        // Each load makes a fresh overlay whose index is -1. update overwrites that index with
        // type on every active frame, so the -1 lasts only until the first such frame.
        this.overlay = new SpriteSheet();
        this.overlay.index = -1;
        this.index = index;
        this.type = data[pos++];
        // type also selects the sprite sheet, so it must be a valid index into Camera.spriteSheets.
        super.sheet = Camera.spriteSheets[this.type];
        this.state = data[pos++];
        // For example, bits of 9 (binary 1001) set flags[0] and flags[3], so the actor starts
        // active with a positive offsetX. Bits of 0 leave it inactive, and update then returns
        // false until something sets flags[3].
        short bits = data[pos++];
        this.flags[0] = (bits & 1) != 0;
        this.flags[1] = (bits & 2) != 0;
        this.flags[2] = (bits & 4) != 0;
        this.flags[3] = (bits & 8) != 0;
        // The camera look-ahead offsetX takes its sign from flags[0], so the facing read just above
        // decides its side.
        this.offsetX = this.flags[0] ? this.baseOffsetX : -this.baseOffsetX;
        this.variant = data[pos++];
        this.subState = data[pos++];
        this.patrolBounds[0] = data[pos++];
        this.patrolBounds[1] = data[pos++];
        // Coordinates are kept in fixed point with 8 fractional bits, 256 units per pixel, so an x
        // of 100 becomes 25600. A negative short keeps its sign through the shift. The same scale
        // explains the offsets used later, such as 16384 for 64 pixels and 5120 for 20 pixels.
        this.posX = data[pos++] << 8;
        this.posY = data[pos++] << 8;
        this.minX = data[pos++] << 8;
        // pos is not incremented on this last read, so exactly eleven entries are used, pos
        // through pos + 10.
        this.maxX = data[pos] << 8;
        // The record's second short serves both as the first animation and as the starting step
        // for the step machines in update.
        setAnimation(this.state, 1);
        // offsetY is set after setAnimation, so whatever setAnimation might assign to it is
        // overridden.
        super.offsetY = -44;
        // -1 means no scripted event is bound. Every access to scriptTable[targetIndex] in update
        // first passes through this check.
        this.targetIndex = -1;

        // On stage 100, the actor at index 0 is forced inactive, whatever bit 3 of its record
        // said.
        if (GameScreen.stageId == 100 && this.index == 0) {
            this.flags[3] = false;
        }
    }

    /**
     * Returns false when nothing ran this frame: game over, menu open, inactive, frame -1, paused,
     * or a non-scripted frame outside game mode 7. Returns true when the scripted branch or the
     * mode-7 branch ran. Movement and gravity happen before either branch, so they apply on every
     * frame that gets past the first gates.
     */
    public final boolean update() {
        if (GameScreen.gameOver || GameScreen.menuOpen) return false;

        if (!flags[3]) return false;
        if (frame == -1) return false;
        if (GameScreen.paused) return false;

        // Copies the current type into the overlay's index on every active frame, before any step
        // logic can change type.
        overlay.index = type;
        // recoilTimer drops by one per active frame and stops at zero. It ticks before both the
        // scripted branch and the input branch.
        if (recoilTimer > 0) {
            recoilTimer--;
        }
        // While summonIndex names a slot, that creature is placed at this actor's coordinates from
        // before this frame's move. nudge does nothing when that slot is inactive.
        if (GameScreen.summonIndex != -1) {
            nudge(posX, posY);
        }
        // Movement uses the velocity left from the previous frame. Acceleration is added only
        // afterwards, so a change to accelX or accelY shows up in position one frame later.
        move(false);
        velX += accelX;
        velY += accelY;
        // Downward speed is capped at 4096, which is 16 pixels per frame. Upward speed has no
        // limit here.
        if (velY > 4096) {
            velY = 4096;
        }

        // Cutscene: the current scripted event drives the actor instead of player input
        if (GameScreen.scriptRunning) {
            // Type 8 keeps pendingY at 65280, which is 255 pixels in fixed point, during the whole
            // cutscene.
            if (type == 8) {
                pendingY = 65280;
            }
            // For type 0 in a cutscene, animations 4 and 5 chain back to 0 on their own. This
            // happens every scripted frame, before any event row is checked.
            switch (type) {
                case 0:
                    switch (state) {
                        case 4:
                            if (this.animDone) {
                                setAnimation(5, 1);
                            }
                            break;
                        case 5:
                            if (this.animDone) {
                                setAnimation(0, 1);
                            }
                            break;
                    }
                    break;
            }
            // With no bound event, the actor has still moved and animated this frame, so it
            // reports true.
            if (targetIndex < 0) return true;

            // Event code 41 runs a scripted scene chosen by ScriptRunner.sceneId. Each scene ends by
            // writing 99 to column 7 of the event row and clearing targetIndex, sceneId and the
            // cursor.
            if (GameScreen.scriptTable[targetIndex][0] == 41) {
                // sceneId values 0, 1, 3, 5, 7 and 9 have handlers. Any other value leaves the
                // actor as it is while the event row stays unfinished.
                switch (ScriptRunner.sceneId) {
                    case 0:
                        // In scene 0, type 0 walks and waits as in free control until the menu key
                        // hands control to type 2 at state 4. States 4 to 9 then play in order
                        // with timed flashes.
                        switch (type) {
                            case 0:
                                if (GameScreen.isMenuKey(true)) {
                                    changeType(2, 4);
                                    break;
                                }
                                switch (state) {
                                    case 0:
                                        updateWait();
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                        updateAttack();
                                        break;
                                }
                                break;
                            case 2:
                                switch (state) {
                                    case 4:
                                        // State 4 keeps the flash on with color 0 until the
                                        // animation ends. It then moves to 5 and spawns an effect
                                        // at the actor's x and at y plus offsets[1] pixels, where
                                        // << 8 converts that offset to fixed point.
                                        GameScreen.flashActive = true;
                                        GameScreen.flashColor = 0;
                                        if (this.animDone) {
                                            setAnimation(state + 1, 1);
                                            this.spawnAt(22, 2, 10, this.posX, this.posY + (super.offsets[1] << 8));
                                        }
                                        break;
                                    case 5:
                                        // Post-increment test: counting from a subState of 0, the
                                        // test first passes when it reads 23, that is on the 24th
                                        // frame. subState is then reset to 0 for the next timed
                                        // step.
                                        if (subState++ > 22) {
                                            subState = 0;
                                            setAnimation(state + 1, 1);
                                            GameScreen.flashActive = false;
                                        }
                                        break;
                                    case 6:
                                        if (this.animDone) {
                                            setAnimation(state + 1, 1);
                                        }
                                        break;
                                    case 7:
                                        if (flashTick++ > 3) {
                                            flashTick = 0;
                                        }
                                        // Same timer pattern as state 5: counting from 0, the 82nd
                                        // frame of state 7 moves on and turns the flash back on
                                        // with a new color.
                                        if (subState++ > 80) {
                                            subState = 0;
                                            setAnimation(state + 1, 1);
                                            GameScreen.flashActive = true;
                                            GameScreen.flashColor = 16711680;
                                        }
                                        break;
                                    case 8:
                                        if (this.animDone) {
                                            setAnimation(state + 1, 1);
                                            GameScreen.flashActive = false;
                                        }
                                        break;
                                    case 9:
                                        if (this.animDone) {
                                            // The actor returns to type 0, state 0 before the
                                            // event row is closed and the prompt and sceneId are
                                            // cleared.
                                            changeType(0, 0);
                                            // Writing 99 to column 7 marks the event row as
                                            // finished. targetIndex must be cleared right after so
                                            // later frames do not index a finished event.
                                            GameScreen.scriptTable[targetIndex][7] = 99;
                                            targetIndex = -1;
                                            GameScreen.showPrompt(-1, -1);
                                            ScriptRunner.sceneId = -1;
                                            GameScreen.cutscene = false;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (type) {
                            case 0:
                                // In scene 1, action A starts animation 17, and the end of that
                                // animation closes the event. The actor gets no other handling
                                // while the scene waits for the press.
                                if (GameScreen.isActionA(true)) {
                                    setAnimation(17, 1);
                                }
                                switch (state) {
                                    case 17:
                                        if (this.animDone) {
                                            GameScreen.scriptTable[targetIndex][7] = 99;
                                            targetIndex = -1;
                                            GameScreen.showPrompt(-1, -1);
                                            ScriptRunner.sceneId = -1;
                                            changeType(0, 0);
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch (type) {
                            case 0:
                                // In scene 3, action B switches to type 3 at state 0. Until then
                                // the actor walks and waits as in free control.
                                if (GameScreen.isActionB(true)) {
                                    changeType(3, 0);
                                    break;
                                }
                                switch (state) {
                                    case 0:
                                        updateWait();
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                        updateAttack();
                                        break;
                                }
                                break;
                            case 3:
                                switch (state) {
                                    case 0:
                                        // The 22-frame hold starts only after the animation has
                                        // finished. Because && short-circuits, subState does not
                                        // count while animDone is false. For example, starting
                                        // from 0, the test passes when subState reads 21.
                                        if (this.animDone && subState++ > 20) {
                                            subState = 0;
                                            setAnimation(state + 1, 1);
                                        }
                                        break;
                                    case 1:
                                        if (this.animDone) {
                                            changeType(0, 0);
                                            GameScreen.scriptTable[targetIndex][7] = 99;
                                            targetIndex = -1;
                                            GameScreen.showPrompt(-1, -1);
                                            ScriptRunner.sceneId = -1;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 5:
                        switch (type) {
                            case 0:
                                // Confirm here clears the cursor and may start the combo state
                                // through tryStartCombo.
                                if (GameScreen.isActionPressed(true)) {
                                    GameScreen.showPrompt(-1, -1);
                                    tryStartCombo();
                                }
                                break;
                            // Type 1 in scene 5 runs in order: 0 to 1, then type 2 at state 0; 2
                            // to 3 to 4; airborne from the end of 4 to the end of 5; then 6 hands
                            // over to type 2 at state 2.
                            case 1:
                                switch (state) {
                                    case 0:
                                        if (this.animDone) {
                                            setAnimation(1, 1);
                                        }
                                        break;
                                    case 1:
                                        if (this.animDone) {
                                            changeType(2, 0);
                                        }
                                        break;
                                    case 2:
                                        if (this.animDone) {
                                            setAnimation(3, 1);
                                        }
                                        break;
                                    case 3:
                                        if (this.animDone) {
                                            setAnimation(4, 1);
                                        }
                                        break;
                                    case 4:
                                        if (this.animDone) {
                                            // Airborne begins here. The facing is refreshed from
                                            // facingRight first, so the landing effects at the end
                                            // of animation 5 appear on that side.
                                            markAirborne();
                                            setMirrored(GameScreen.facingRight);
                                            setAnimation(5, 1);
                                        }
                                        break;
                                    case 5:
                                        if (this.animDone) {
                                            // Landing restores the y saved in pendingY and clears
                                            // the airborne state. pendingY is zeroed so a later
                                            // landing cannot reuse it.
                                            this.posY = this.pendingY;
                                            super.inAir = false;
                                            this.pendingY = 0;
                                            setAnimation(6, 1);
                                            if (this.flags[0]) {
                                                // Two landing effects are spawned 64 pixels (16384)
                                                // to the facing side at the landing height, and the
                                                // camera shakes.
                                                this.spawnAt(7, 12, 0, this.posX + 16384, this.posY);
                                                this.spawnAt(8, 12, 1, this.posX + 16384, this.posY);
                                            } else {
                                                this.spawnAt(7, 12, 0, this.posX - 16384, this.posY);
                                                this.spawnAt(8, 12, 1, this.posX - 16384, this.posY);
                                            }
                                            Camera.startShake(8, 4);
                                        }
                                        break;
                                    case 6:
                                        if (this.animDone) {
                                            // After landing, control passes to type 2 at state 2.
                                            // That step closes the event row when its animation
                                            // ends.
                                            changeType(2, 2);
                                        }
                                        break;
                                    case 7:
                                        if (this.animDone) {
                                            setAnimation(0, 1);
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                switch (state) {
                                    case 0:
                                        if (this.animDone) {
                                            setAnimation(state + 1, 1);
                                        }
                                        break;
                                    case 1:
                                        // A shake is requested on every frame of state 1, not just
                                        // once, until the animation ends and type 1 takes over at
                                        // state 2.
                                        Camera.startShake(2, 4);
                                        if (this.animDone) {
                                            changeType(1, 2);
                                        }
                                        break;
                                    case 2:
                                        if (this.animDone) {
                                            GameScreen.scriptTable[targetIndex][7] = 99;
                                            targetIndex = -1;
                                            GameScreen.showPrompt(-1, -1);
                                            ScriptRunner.sceneId = -1;
                                            changeType(0, 0);
                                        }
                                        break;
                                    case 3:
                                        if (this.animDone) {
                                            setAnimation(state + 1, 1);
                                        }
                                        break;
                                    // Animations 4 through 18 form a fixed sequence. Each step
                                    // turns to facingRight and drops a reward at an offset: +68
                                    // pixels ahead for these steps, 64 pixels behind for the next
                                    // groups, and +44 pixels ahead with reward type 20 at step 17.
                                    case 4:
                                    case 7:
                                    case 10:
                                    case 13:
                                    case 16:
                                        if (this.animDone) {
                                            setMirrored(GameScreen.facingRight);
                                            setAnimation(state + 1, 1);
                                            // The offset side is chosen from flags[0], which
                                            // setMirrored has just set.
                                            this.spawnAround(this.flags[0] ? this.posX + 17408 : this.posX - 17408, this.posY, 19);
                                        }
                                        break;
                                    case 5:
                                    case 8:
                                    case 11:
                                    case 14:
                                        if (this.animDone) {
                                            setMirrored(GameScreen.facingRight);
                                            setAnimation(state + 1, 1);
                                            this.spawnAround(this.flags[0] ? this.posX - 16384 : this.posX + 16384, this.posY, 19);
                                        }
                                        break;
                                    case 6:
                                    case 9:
                                    case 12:
                                    case 15:
                                        if (this.animDone) {
                                            setMirrored(GameScreen.facingRight);
                                            setAnimation(state + 1, 1);
                                            this.spawnAround(this.flags[0] ? this.posX - 16384 : this.posX + 16384, this.posY, 19);
                                        }
                                        break;
                                    case 17:
                                        if (this.animDone) {
                                            setMirrored(GameScreen.facingRight);
                                            setAnimation(state + 1, 1);
                                            this.spawnAround(this.flags[0] ? this.posX + 11264 : this.posX - 11264, this.posY, 20);
                                        }
                                        break;
                                    case 18:
                                        if (this.animDone) {
                                            setMirrored(GameScreen.facingRight);
                                            changeType(0, 0);
                                            GameScreen.cutscene = false;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 7:
                        switch (type) {
                            case 0:
                                // In scene 7, action C starts type 2 at state 0. There the flash
                                // turns on after step 0 and off after step 1, step 2 ends with a
                                // shake, and the end of step 3 closes the event.
                                if (GameScreen.isActionC(true)) {
                                    changeType(2, 0);
                                    break;
                                }
                                switch (state) {
                                    case 0:
                                        updateWait();
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                        updateAttack();
                                        break;
                                }
                                break;
                            case 2:
                                switch (state) {
                                    case 0:
                                        if (this.animDone) {
                                            setAnimation(state + 1, 1);
                                            GameScreen.flashActive = true;
                                            GameScreen.flashColor = 0;
                                        }
                                        break;
                                    case 1:
                                        if (this.animDone) {
                                            setAnimation(state + 1, 1);
                                            GameScreen.flashActive = false;
                                        }
                                        break;
                                    case 2:
                                        if (this.animDone) {
                                            setAnimation(state + 1, 1);
                                            Camera.startShake(2, 4);
                                        }
                                        break;
                                    case 3:
                                        if (this.animDone) {
                                            changeType(0, 0);
                                            GameScreen.scriptTable[targetIndex][7] = 99;
                                            targetIndex = -1;
                                            GameScreen.showPrompt(-1, -1);
                                            ScriptRunner.sceneId = -1;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 9:
                        switch (type) {
                            case 0:
                                // Action D starts animation 18. When it finishes, the event closes
                                // and controlledIndex is set to 40.
                                if (GameScreen.isActionD(true)) {
                                    setAnimation(18, 1);
                                }
                                switch (state) {
                                    case 18:
                                        if (this.animDone) {
                                            GameScreen.showPrompt(-1, -1);
                                            GameScreen.scriptTable[targetIndex][7] = 99;
                                            targetIndex = -1;
                                            ScriptRunner.sceneId = -1;
                                            setAnimation(19, 1);
                                            GameScreen.controlledIndex = 40;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
            } else if (GameScreen.scriptTable[targetIndex][0] == 6) {
                // Event code 6 only waits for the current animation to finish and then marks its
                // row done.
                if (this.animDone) {
                    GameScreen.scriptTable[targetIndex][7] = 99;
                    targetIndex = -1;
                }
            } else if (GameScreen.scriptTable[targetIndex][0] == 7) {
                // event ends once the actor reaches the target column
                if (posX >= (tileX << 8) - Math.abs(velX) && posX <= (tileX << 8) + Math.abs(velX)) {
                    setAnimation(0, 1);
                    GameScreen.scriptTable[targetIndex][7] = 99;
                    targetIndex = -1;
                }
            } else if (GameScreen.scriptTable[targetIndex][0] == 8 && posY >= (tileY << 8) - Math.abs(velY) && posY <= (tileY << 8) + Math.abs(velY)) {
                setAnimation(0, 1);
                GameScreen.scriptTable[targetIndex][7] = 99;
                targetIndex = -1;
            }
            // Every scripted frame ends here, so none of the input handling below runs while
            // scriptRunning is set.
            return true;
        }

        // pendingSave counts pendingTimer down by one per frame. State 23 arms it with 60, so it
        // clears 60 frames later. The countdown runs before the game-mode test, so it also
        // advances outside mode 7.
        if (GameScreen.pendingSave && --GameScreen.pendingTimer <= 0) {
            GameScreen.pendingTimer = 0;
            GameScreen.pendingSave = false;
        }
        // Input-driven control runs only in game mode 7. The invincibility countdown above still ticks in
        // other modes.
        if (GameScreen.gameMode != 7) return false;

        // type selects the control mode. Each case reads input and then runs the handler for the
        // current state.
        switch (type) {
            case 0:
                // hintShown is cleared on each type 0 frame before any gate, so the type 2 confirm
                // meter starts unfilled every time it is entered.
                GameScreen.hintShown = false;
                // Another controlled actor, a control lock or an open message freezes all type 0
                // input for the frame. hitFlag is cleared only after this check passes.
                if (GameScreen.controlledIndex != -1 || GameScreen.controlLocked || GameScreen.messageIndex >= 0) break;
                if (GameScreen.hitFlag) GameScreen.hitFlag = false;
                if (GameScreen.inMenu) break;

                // Left is tested before right, so when both register in the same frame,
                // facingRight ends up true.
                if (GameScreen.isLeftPressed(true)) {
                    GameScreen.facingRight = false;
                }
                if (GameScreen.isRightPressed(true)) {
                    GameScreen.facingRight = true;
                }
                // States 5, 6 and 7 skip fury, items, assist and the combo start, but still reach
                // their handlers in the switch below.
                if (state != 5 && state != 6 && state != 7) {
                    if (!stunned && !GameData.isBossStage()) {
                        // tryStartFury may start the fury move, and when it does, the rest of the
                        // frame is skipped.
                        if (tryStartFury()) break;
                        // Items and the assist are blocked during a cutscene and on stage 102. The
                        // keys are checked in order A, B, C, D, E, and the first match ends the
                        // frame. Each ready flag is spent on use. Items 19 and 20 show message
                        // (54, 13) instead when GameData.isEventTriggered() is true, and their
                        // flag stays set. Item 21 also needs a stageId of 104 or more.
                        if (!GameScreen.cutscene && GameScreen.stageId != 102) {
                            if (GameData.item18Ready && GameScreen.isActionA(true)) {
                                GameData.usedItemId = 18;
                                GameData.item18Ready = false;
                                setAnimation(17, 1);
                                break;
                            }
                            if (GameData.item19Ready && GameScreen.isActionB(true)) {
                                if (GameData.isEventTriggered()) {
                                    GameScreen.openMessage(54, 13);
                                    break;
                                }
                                GameData.usedItemId = 19;
                                GameData.item19Ready = false;
                                setAnimation(18, 1);
                                break;
                            }
                            if (GameData.item20Ready && GameScreen.isActionC(true)) {
                                if (GameData.isEventTriggered()) {
                                    GameScreen.openMessage(54, 13);
                                    break;
                                }
                                GameData.usedItemId = 20;
                                GameData.item20Ready = false;
                                setAnimation(18, 1);
                                break;
                            }
                            if (GameData.item21Ready && GameScreen.isActionD(true) && GameScreen.stageId >= 104) {
                                GameData.usedItemId = 21;
                                GameData.item21Ready = false;
                                setAnimation(18, 1);
                                break;
                            }
                            if (GameData.assistReady && GameScreen.isActionE(true)) {
                                GameData.assistReady = false;
                                // The assist appears at cameraX when flags[0] is set and at
                                // cameraX + 320 otherwise. The whole sum is shifted because +
                                // binds tighter than <<. With cameraX at 100, that gives 25600 or
                                // 107520.
                                this.spawnAt(58, 21, 26, flags[0] ? GameScreen.cameraX << 8 : GameScreen.cameraX + 320 << 8, this.posY);
                                break;
                            }
                        }
                    }

                    // Confirm starts the combo through tryStartCombo, and then the animation handlers
                    // below are skipped this frame.
                    if (GameScreen.isActionPressed(true) && tryStartCombo()) break;
                }
                switch (state) {
                    case 0:
                        updateWait();
                        break;
                    // In state 1, up and down switch to 2 and 3. A horizontal press against
                    // flags[0] turns the actor through handleInput. With neither, updateAttack
                    // returns to 0 once no direction is held.
                    case 1:
                        if (GameScreen.isUpPressed(false)) {
                            setAnimation(2, 1);
                        } else if (GameScreen.isDownPressed(false)) {
                            setAnimation(3, 1);
                        } else if (!this.flags[0]) {
                            if (GameScreen.isRightPressed(false)) {
                                GameScreen.clearKeys();
                                GameScreen.lastDir = 1;
                                // A pending dash makes the turn use handleInput(10, ...) with the
                                // facing set explicitly. The flag is spent on that single use.
                                if (!GameScreen.pendingDash) {
                                    handleInput(1, baseOffsetX);
                                } else {
                                    this.setMirrored(true);
                                    this.handleInput(10, baseOffsetX);
                                    GameScreen.pendingDash = false;
                                }
                            } else {
                                updateAttack();
                            }
                        } else {
                            if (GameScreen.isLeftPressed(false)) {
                                GameScreen.clearKeys();
                                GameScreen.lastDir = 0;
                                if (!GameScreen.pendingDash) {
                                    handleInput(1, baseOffsetX);
                                } else {
                                    this.setMirrored(false);
                                    this.handleInput(10, baseOffsetX);
                                    GameScreen.pendingDash = false;
                                }
                            } else {
                                updateAttack();
                            }
                        }
                        break;
                    case 2:
                        if (GameScreen.isDownPressed(false)) {
                            setAnimation(3, 1);
                        } else {
                            handleWalkInput();
                            updateAttack();
                        }
                        break;
                    case 3:
                        if (GameScreen.isUpPressed(false)) {
                            setAnimation(2, 1);
                        } else {
                            handleWalkInput();
                            updateAttack();
                        }
                        break;
                    case 4:
                        if (this.animDone) {
                            setAnimation(state + 1, 1);
                        }
                        break;
                    case 5:
                        if (this.animDone) {
                            // At the end of animation 5, remaining HP decides the path. At 0 or
                            // below, the actor continues to 6 and then 7, whose end calls
                            // resetTimer. Otherwise it returns to 0 and any pending dash is
                            // dropped.
                            if (GameData.getCurrentHp(0) <= 0) {
                                setAnimation(state + 1, 1);
                            } else {
                                setAnimation(0, 1);
                                GameScreen.pendingDash = false;
                            }
                        }
                        break;
                    case 6:
                        if (this.animDone) {
                            setAnimation(state + 1, 1);
                        }
                        break;
                    case 7:
                        if (this.animDone) {
                            resetTimer();
                        }
                        break;
                    case 10:
                        updateAttack();
                        break;
                    case 11:
                        updateAttack();
                        break;
                    case 12:
                        updateAttack();
                        break;
                    case 17:
                        // When animation 17 ends, the item chosen in usedItemId is released.
                        if (this.animDone) {
                            setAnimation(0, 1);
                            // Item 18 is spawned only after the actor is already back at state 0,
                            // so it appears at the actor's position on that frame.
                            this.spawnForState(GameData.usedItemId);
                        }
                        break;
                    case 18:
                        if (this.animDone) {
                            setAnimation(state + 1, 1);
                            GameScreen.cutscene = true;
                            // Items 19, 20 and 21 set cutscene and move the actor on to state 19
                            // as the spawn happens.
                            this.spawnForState(GameData.usedItemId);
                        }
                        break;
                    case 23:
                        // Counting from a subState of 0, the 62nd frame of state 23 returns to 0
                        // and arms the 60-frame pendingSave timer handled earlier in this method.
                        if (subState++ > 60) {
                            setAnimation(0, 1);
                            subState = 0;
                            GameScreen.pendingSave = true;
                            GameScreen.pendingTimer = 60;
                        }
                        break;
                }
                break;
            case 1:
                // Type 1 is the combo chain. It is frozen while another creature holds
                // controlledIndex, as after item 21.
                if (GameScreen.controlledIndex != -1) break;

                if (GameScreen.isLeftPressed(true)) {
                    GameScreen.facingRight = false;
                }
                if (GameScreen.isRightPressed(true)) {
                    GameScreen.facingRight = true;
                }
                // Short-circuit order: tryStartFury is called only outside states 5 and 6 and off
                // boss stages. When it starts the fury move, the step switch is skipped for this
                // frame.
                if (state == 5 || state == 6 || GameData.isBossStage() || !tryStartFury()) {
                    switch (state) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // States 0 to 4 move forward one step per finished animation through
                            // changeState. Continuing needs a queued press; without one,
                            // changeState either restarts the combo on a fresh confirm or returns
                            // to type 0.
                            changeState(state + 1);
                            break;
                        case 5:
                            if (this.animDone) {
                                this.posY = this.pendingY;
                                super.inAir = false;
                                this.pendingY = 0;
                                setAnimation(state + 1, 1);
                                if (this.flags[0]) {
                                    this.spawnAt(7, 12, 0, this.posX + 16384, this.posY);
                                    this.spawnAt(8, 12, 1, this.posX + 16384, this.posY);
                                } else {
                                    this.spawnAt(7, 12, 0, this.posX - 16384, this.posY);
                                    this.spawnAt(8, 12, 1, this.posX - 16384, this.posY);
                                }
                                Camera.startShake(8, 4);
                            }
                            break;
                        case 6:
                            if (this.animDone) {
                                changeType(2, 2);
                            }
                            break;
                        case 7:
                            // When comboTimer reaches 0, the chain goes through changeState(0).
                            // Otherwise the end of animation 7 drops the actor to type 0, state 0.
                            if (GameScreen.comboTimer == 0) {
                                changeState(0);
                            } else if (this.animDone) {
                                changeType(0, 0);
                            }
                            break;
                    }
                }
                break;
            // Type 2 runs the sequence of steps 3 to 18 with a confirm meter, plus the short
            // entries at states 0 to 2 and the free-moving states 21 to 25.
            case 2:
                if (GameScreen.isLeftPressed(true)) {
                    GameScreen.facingRight = false;
                }
                if (GameScreen.isRightPressed(true)) {
                    GameScreen.facingRight = true;
                }
                // During the sequence steps, tapping confirm adds 5 to flashTimer and resets the
                // decay, and every 7 frames 5 is taken off. Reaching 59 caps the value and sets
                // hintShown.
                if (state >= 3 && state <= 18) {
                    // For example, starting from 0, twelve quick taps reach 60, which is capped at
                    // 59 and locks the meter. If the taps stop, the value loses 5 each time
                    // holdStep passes 5, down to 0.
                    if (!GameScreen.hintShown) {
                        GameScreen.showPrompt(5, -1);
                        if (GameScreen.isActionPressed(true)) {
                            GameScreen.flashTimer += 5;
                            GameScreen.holdStep = 0;
                        }
                        if (GameScreen.holdStep++ > 5) {
                            if ((GameScreen.flashTimer -= 5) <= 0) {
                                GameScreen.flashTimer = 0;
                            }
                            GameScreen.holdStep = 0;
                        }
                        if (GameScreen.flashTimer >= 59) {
                            GameScreen.flashTimer = 59;
                            GameScreen.hintShown = true;
                        }
                    }
                } else if (state == 21 || state == 23 || state == 24 || state == 25) {
                    // flashTimer is reset to 0 on entering state 21 and then counts frames. On the
                    // 122nd frame the actor returns to type 0 and the cutscene ends, whatever is
                    // being pressed.
                    if (GameScreen.flashTimer++ > 120) {
                        GameScreen.flashTimer = 0;
                        GameScreen.hintShown = false;
                        changeType(0, 0);
                        GameScreen.cutscene = false;
                    }
                }
                switch (state) {
                    case 0:
                        if (this.animDone) {
                            setAnimation(state + 1, 1);
                        }
                        break;
                    case 1:
                        Camera.startShake(2, 4);
                        if (this.animDone) {
                            changeType(1, 2);
                        }
                        break;
                    case 2:
                        if (this.animDone) {
                            changeType(0, 0);
                        }
                        break;
                    case 3:
                        if (this.animDone) {
                            setAnimation(state + 1, 1);
                        }
                        break;
                    case 4:
                    case 7:
                    case 10:
                    case 13:
                    case 16:
                        if (this.animDone) {
                            setMirrored(GameScreen.facingRight);
                            setAnimation(state + 1, 1);
                            this.spawnAround(this.flags[0] ? this.posX + 17408 : this.posX - 17408, this.posY, 19);
                        }
                        break;
                    case 5:
                    case 8:
                    case 11:
                    case 14:
                        if (this.animDone) {
                            setMirrored(GameScreen.facingRight);
                            setAnimation(state + 1, 1);
                            this.spawnAround(this.flags[0] ? this.posX - 16384 : this.posX + 16384, this.posY, 19);
                        }
                        break;
                    case 6:
                    case 9:
                    case 12:
                    case 15:
                        if (this.animDone) {
                            setMirrored(GameScreen.facingRight);
                            setAnimation(state + 1, 1);
                            this.spawnAround(this.flags[0] ? this.posX - 16384 : this.posX + 16384, this.posY, 19);
                        }
                        break;
                    case 17:
                        if (this.animDone) {
                            setMirrored(GameScreen.facingRight);
                            setAnimation(state + 1, 1);
                            this.spawnAround(this.flags[0] ? this.posX + 11264 : this.posX - 11264, this.posY, 20);
                        }
                        break;
                    case 18:
                        if (this.animDone) {
                            setMirrored(GameScreen.facingRight);
                            GameScreen.showPrompt(-1, -1);
                            // A filled meter (hintShown) leads to the free-moving state 21.
                            // Otherwise the sequence ends at once with type 0. Both paths reset
                            // flashTimer and holdStep.
                            if (GameScreen.hintShown) {
                                GameScreen.hintShown = false;
                                GameScreen.flashTimer = 0;
                                GameScreen.holdStep = 0;
                                setAnimation(21, 1);
                            } else {
                                changeType(0, 0);
                                GameScreen.cutscene = false;
                                GameScreen.flashTimer = 0;
                                GameScreen.holdStep = 0;
                            }
                        }
                        break;
                    case 21:
                        // In states 21 to 25, up selects animation 24, down selects 25, a
                        // horizontal press goes through handleInput(23, ...), and playEvent
                        // returns to 21 once nothing is held. A later call in the same case
                        // replaces the choice made by an earlier one in that frame.
                        this.tryStartCrouch(24);
                        this.tryStartJump(25);
                        tryWalkLeft(23);
                        tryWalkRight(23);
                        break;
                    case 23:
                        this.tryStartCrouch(24);
                        this.tryStartJump(25);
                        // State 23 reacts only to the horizontal key against flags[0]. A press in
                        // the facing direction does nothing there.
                        if (!this.flags[0]) {
                            tryWalkRight(23);
                        } else {
                            tryWalkLeft(23);
                        }
                        this.playEvent(21);
                        break;
                    case 24:
                        this.tryStartJump(25);
                        tryWalkLeft(23);
                        tryWalkRight(23);
                        this.playEvent(21);
                        break;
                    case 25:
                        this.tryStartCrouch(24);
                        tryWalkLeft(23);
                        tryWalkRight(23);
                        this.playEvent(21);
                        break;
                }
                break;
            case 3:
                if (GameScreen.isLeftPressed(true)) {
                    GameScreen.facingRight = false;
                }
                if (GameScreen.isRightPressed(true)) {
                    GameScreen.facingRight = true;
                }
                // Type 3 holds state 0 for 22 frames after its animation ends, then plays 1 and
                // returns to type 0. States 2 and 3 chain to 4, and 4 and 5 return to type 0 when
                // done.
                switch (state) {
                    case 0:
                        if (this.animDone && subState++ > 20) {
                            subState = 0;
                            setAnimation(state + 1, 1);
                        }
                        break;
                    case 1:
                        if (this.animDone) {
                            changeType(0, 0);
                        }
                        break;
                    case 2:
                    case 3:
                        if (this.animDone) {
                            setAnimation(state + 1, 1);
                        }
                        break;
                    case 4:
                    case 5:
                        if (this.animDone) {
                            changeType(0, 0);
                        }
                        break;
                }
                break;
            case 4:
                GameScreen.hintShown = false;
                GameScreen.showPrompt(-1, -1);
                // Only the five listed stages run the spawn below. On any other stage, type 4 just
                // handles the directional steps.
                switch (GameScreen.stageId) {
                    case 105:
                    case 303:
                    case 408:
                    case 503:
                    case 707:
                        // In these stages, while counter is 0 and no type 10 entity remains,
                        // script 1052 loads and 17 enemies after entryOffset + 13 are activated.
                        // counter then becomes 1, so the script loads only once.
                        if (this.subState == 0 && !Camera.hasEntityType(10)) {
                            ScriptRunner.loadScript(1052);
                            for (int idx = 0; idx < 17; ++idx) {
                                // The slots switched on run from entryOffset + 13 through
                                // entryOffset + 29. entryOffset is read after loadScript returns.
                                GameScreen.enemies[ScriptRunner.entryOffset + 13 + idx].flags[3] = true;
                            }
                            subState = 1;
                        }
                        break;
                }
                switch (state) {
                    case 0:
                        // In type 4, up, down, left and right pick 1, 2, 3 and 4 from state 0, in
                        // that priority. Holding any direction keeps the step, and releasing all
                        // of them returns to 0.
                        if (GameScreen.isUpPressed(false)) {
                            setAnimation(1, 1);
                        } else if (GameScreen.isDownPressed(false)) {
                            setAnimation(2, 1);
                        } else if (GameScreen.isLeftPressed(false)) {
                            // Both left and right keep setMirrored(false). Only the animation, 3 or 4,
                            // marks the direction.
                            setMirrored(false);
                            setAnimation(3, 1);
                        } else if (GameScreen.isRightPressed(false)) {
                            setMirrored(false);
                            setAnimation(4, 1);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (!GameScreen.isDownPressed(false) && !GameScreen.isUpPressed(false) && !GameScreen.isLeftPressed(false) && !GameScreen.isRightPressed(false)) {
                            setAnimation(0, 1);
                        }
                        break;
                }
                break;
            case 5:
                // Type 5 resembles type 0 free control without items or fury. Its action press
                // instead releases the creature in slot index + 6.
                if (GameScreen.hitFlag) {
                    GameScreen.hitFlag = false;
                }
                if (GameScreen.inMenu) break;

                switch (state) {
                    case 0:
                        // The action press sets animation 9, but the direction checks that follow
                        // run in the same frame and can replace it.
                        if (GameScreen.isActionPressed(true)) {
                            setAnimation(9, 1);
                        }
                        if (GameScreen.isUpPressed(false)) {
                            setAnimation(2, 1);
                        } else if (GameScreen.isDownPressed(false)) {
                            setAnimation(3, 1);
                        } else if (GameScreen.isRightPressed(false)) {
                            handleInput(1, baseOffsetX);
                        } else if (GameScreen.isLeftPressed(false)) {
                            handleInput(1, baseOffsetX);
                        }
                        break;
                    case 1:
                        if (GameScreen.isUpPressed(false)) {
                            setAnimation(2, 1);
                        } else if (GameScreen.isDownPressed(false)) {
                            setAnimation(3, 1);
                        } else if (!this.flags[0]) {
                            if (GameScreen.isRightPressed(false)) {
                                handleInput(1, baseOffsetX);
                            } else {
                                updateAttack();
                            }
                        } else {
                            if (GameScreen.isLeftPressed(false)) {
                                handleInput(1, baseOffsetX);
                            } else {
                                updateAttack();
                            }
                        }
                        break;
                    case 2:
                        if (GameScreen.isDownPressed(false)) {
                            setAnimation(3, 1);
                        } else if (GameScreen.isRightPressed(false)) {
                            handleInput(1, baseOffsetX);
                        } else if (GameScreen.isLeftPressed(false)) {
                            handleInput(1, baseOffsetX);
                        } else {
                            updateAttack();
                        }
                        break;
                    case 3:
                        if (GameScreen.isUpPressed(false)) {
                            setAnimation(2, 1);
                        } else if (GameScreen.isRightPressed(false)) {
                            handleInput(1, baseOffsetX);
                        } else if (GameScreen.isLeftPressed(false)) {
                            handleInput(1, baseOffsetX);
                        } else {
                            updateAttack();
                        }
                        break;
                    case 4:
                        if (this.animDone) {
                            setAnimation(state + 1, 1);
                        }
                        break;
                    case 5:
                        if (this.animDone) {
                            if (GameData.getCurrentHp(0) <= 0) {
                                setAnimation(state + 1, 1);
                            } else {
                                setAnimation(0, 1);
                                GameScreen.pendingDash = false;
                            }
                        }
                        break;
                    case 6:
                        if (this.animDone) {
                            setAnimation(state + 1, 1);
                        }
                        break;
                    case 7:
                        if (this.animDone) {
                            resetTimer();
                        }
                        break;
                    case 9:
                        if (this.animDone) {
                            setAnimation(11, 1);
                            // Slot index + 6 is switched on only if it is inactive. It is then
                            // placed 20 pixels (5120) to the side of flags[0] at the same y, given
                            // animation 10 and the same facing, and has skipAi set.
                            if (!Camera.enemies[this.index + 6].flags[3]) {
                                Camera.enemies[this.index + 6].flags[3] = true;
                                Camera.enemies[this.index + 6].setMirrored(this.flags[0]);
                                Camera.enemies[this.index + 6].setAnimation(10, 1);
                                Camera.enemies[this.index + 6].posY = this.posY;
                                Camera.enemies[this.index + 6].skipAi = true;
                                if (this.flags[0]) {
                                    Camera.enemies[this.index + 6].posX = this.posX + 5120;
                                } else {
                                    Camera.enemies[this.index + 6].posX = this.posX - 5120;
                                }
                            }
                        }
                        break;
                    case 10:
                        // The tests get whole-pixel coordinates because >> 8 drops the fraction.
                        // Once outside either bound, the actor switches itself off by clearing
                        // flags[3].
                        if (Creature.isOffScreen(posX >> 8, posY >> 8) || Creature.isOutsideView(posX >> 8, this.flags[0], posY >> 8)) {
                            this.flags[3] = false;
                        }
                        break;
                    case 11:
                        if (this.animDone) setAnimation(0, 1);
                        break;
                }
                break;
            case 6:
                // Type 6 moves 5 pixels vertically per frame in animation 2, and the step is
                // undone if collideY reports a collision.
                if (state == 2) {
                    if (GameScreen.isUpPressed(false)) {
                        this.posY -= 1280;
                        // A blocked step is reversed in full, so the actor stays where it was
                        // rather than moving part of the 5 pixels.
                        if (collideY(-1, true)) {
                            this.posY += 1280;
                        }
                    } else if (GameScreen.isDownPressed(false)) {
                        this.posY += 1280;
                        if (collideY(1, true)) {
                            this.posY -= 1280;
                        }
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Advances posX and posY by velX and velY in equal sub-steps, testing collisions after each
     * one, then probes the four sides for contact. When force is false and both velocities are 0,
     * it returns false and leaves the wall-contact fields as they were. update calls it with
     * false.
     */
    public final boolean move(boolean force) {
        int steps;
        if (!force && velX == 0 && velY == 0) return false;

        // The step count is the number of whole tiles covered per frame on the faster axis plus
        // one, so each sub-step moves less than one tile. For example, with a tileSize of 16 and
        // velX of 4096 (16 pixels), 4096 / 16 = 256, >> 8 gives 1, steps is 2 and each step is
        // 2048. The division is integer, so a velX of 4097 also moves 2048 per step.
        steps = ((Math.max(Math.abs(velX / TileSize.tileSize) >> 8, Math.abs(velY / TileSize.tileSize) >> 8)) + 1);
        int stepX = velX / steps;
        int stepY = velY / steps;

        // While isCoolingDown is true, the sub-steps are zero, but the loop and the side probes
        // still run, so the contact fields stay current.
        if (isCoolingDown()) {
            stepX = 0;
            stepY = 0;
        }

        // -1 means no contact on that side. The collideX and collideY calls below set these.
        wallTileLeft = -1;
        wallTileRight = -1;
        wallTileUp = -1;
        wallTileDown = -1;

        for (int step = 0; step < steps; ++step) {
            posX += stepX;

            // Within each sub-step, X is handled before Y, so a diagonal move that meets a wall
            // can keep sliding along the other axis.
            if (velX != 0) {
                boolean horizontal;
                if (velX > 0) {
                    horizontal = this.collideX(1, false);
                } else {
                    horizontal = this.collideX(-1, false);
                }
                // snapToEnemy is reached only when collideX reports no tile hit. Either kind of
                // hit stops further X motion for the rest of this call, but velX itself is not
                // changed.
                if (horizontal || snapToEnemy(velX, 0)) {
                    stepX = 0;
                }
            }
            posY += stepY;
            if (velY != 0) {
                boolean vertical;
                if (velY > 0) {
                    vertical = this.collideY(1, false);
                } else {
                    vertical = this.collideY(-1, false);
                }
                if (vertical || snapToEnemy(0, velY)) {
                    stepY = 0;
                }
            }
        }

        // After the loop, each side with no recorded contact is probed with true when the actor is
        // not moving away from it. At rest, all four sides are probed.
        if (wallTileLeft == -1 && velX <= 0) {
            this.collideX(-1, true);
        }
        if (wallTileRight == -1 && velX >= 0) {
            this.collideX(1, true);
        }
        if (wallTileUp == -1 && velY <= 0) {
            this.collideY(-1, true);
        }
        if (wallTileDown == -1 && velY >= 0) {
            this.collideY(1, true);
        }
        return true;
    }

    /**
     * Starts the fury move when the menu key is pressed with fury at 100 or
     * more. It returns true only in that case, so callers skip the rest of their frame.
     */
    private boolean tryStartFury() {
        if (!GameScreen.isMenuKey(true) || GameData.fury < 100) return false;

        // Type 2 at state 3 starts the long sequence of steps 3 to 18 with its confirm meter.
        changeType(2, 3);

        // With rageUnlimited, fury is set back to 100, so the move is ready again at once.
        // Otherwise fury is drained to 0 and must build back up to 100.
        if (!PurchaseManager.rageUnlimited) {
            GameData.fury = 0;
        } else {
            GameData.fury = 100;
        }
        return true;
    }

    /**
     * Right is tested first. The chosen key clears the keys, records lastDir as 1 or 0, and either
     * walks with handleInput(1, ...) or, when a dash is pending, sets the facing and dashes once
     * with handleInput(10, ...). With neither key pressed, nothing changes.
     */
    private void handleWalkInput() {
        if (GameScreen.isRightPressed(false)) {
            GameScreen.clearKeys();
            GameScreen.lastDir = 1;
            if (!GameScreen.pendingDash) {
                handleInput(1, baseOffsetX);
            } else {
                this.setMirrored(true);
                this.handleInput(10, baseOffsetX);
                GameScreen.pendingDash = false;
            }
        } else if (GameScreen.isLeftPressed(false)) {
            GameScreen.clearKeys();
            GameScreen.lastDir = 0;
            if (!GameScreen.pendingDash) {
                handleInput(1, baseOffsetX);
            } else {
                this.setMirrored(false);
                this.handleInput(10, baseOffsetX);
                GameScreen.pendingDash = false;
            }
        }
    }

    /**
     * Reached at the end of state 7. The game is over unless Config.ready and
     * PurchaseManager.allLevelsUnlocked are both true; in that case purchase request 1 is issued
     * instead.
     */
    private static void resetTimer() {
        if (!Config.ready || !PurchaseManager.allLevelsUnlocked) {
            GameScreen.gameOver = true;
        } else {
            PurchaseManager.requestPurchase(1);
        }
    }

    /**
     * Holding up switches to animation 24.
     */
    private void tryStartCrouch(int value) {
        if (GameScreen.isUpPressed(false)) {
            setAnimation(24, 1);
        }
    }

    /**
     * Holding down switches to animation 25.
     */
    private void tryStartJump(int value) {
        if (GameScreen.isDownPressed(false)) {
            setAnimation(25, 1);
        }
    }

    private void tryWalkLeft(int value) {
        if (GameScreen.isLeftPressed(false)) {
            handleInput(23, baseOffsetX);
        }
    }

    private void tryWalkRight(int value) {
        if (GameScreen.isRightPressed(false)) {
            handleInput(23, baseOffsetX);
        }
    }

    /**
     * Returns to animation 21 only when no direction is held. While any direction is held, the
     * animation chosen earlier in the frame stays.
     */
    private void playEvent(int value) {
        if (!GameScreen.isDownPressed(false) && !GameScreen.isUpPressed(false) && !GameScreen.isLeftPressed(false) && !GameScreen.isRightPressed(false)) {
            setAnimation(21, 1);
        }
    }

    /**
     * The parameter is the step to enter next and hides the field of the same name. The current
     * step is not read here; the type 1 special cases test this.type together with the requested
     * step.
     */
    private void changeState(int state) {
        int arg1;

        // A press is remembered only while hitFlag is set, and hitFlag is cleared at the same
        // moment, so each hit can queue at most one step.
        if (GameScreen.hitFlag && GameScreen.isActionPressed(false)) {
            GameScreen.hitFlag = false;
            actionQueued = true;
        }
        // Nothing changes until the current animation ends. Then a queued press enters the
        // requested step, a fresh confirm restarts the combo through tryStartCombo, and otherwise
        // the actor returns to type 0, state 0.
        if (this.animDone) {
            if (actionQueued) {
                actionQueued = false;
                // For type 1, entering step 5 also marks the actor airborne and then falls through
                // to the animation below. Entering 2 or 6 leaves the chain for type 2 at state 0
                // or 1 instead.
                if (state == 5 && this.type == 1) {
                    markAirborne();
                } else if (state == 2 && this.type == 1) {
                    changeType(2, 0);
                    return;
                } else if (state == 6 && this.type == 1) {
                    changeType(2, 1);
                    return;
                }
                // The facing is refreshed from facingRight before the next step starts, so turn
                // input made during the previous step takes effect here.
                setMirrored(GameScreen.facingRight);
                setAnimation(state, 1);

            } else if (GameScreen.isActionPressed(true) && tryStartCombo()) {

            } else {
                arg1 = 0;
                this.changeType(0, arg1);
            }
        }
    }

    /**
     * Starts combo state 1, animation 7, on a confirm press. It locks facingRight to the current
     * facing so later turn input starts from it.
     */
    private boolean tryStartCombo() {
        if (GameScreen.isActionPressed(true)) {
            changeType(1, 7);
            GameScreen.facingRight = flags[0];
            return true;
        }
        return false;
    }

    /**
     * Decides when a directional step ends. States 1 to 3 fall back to 0 once no direction is
     * held. State 10 ends on a press against flags[0], or switches to 3 or 2 on down or up. State
     * 11 ends on down and state 12 ends on up.
     */
    private void updateAttack() {
        if ((state == 2 || state == 3 || state == 1) && !GameScreen.isDownPressed(false) && !GameScreen.isUpPressed(false) && !GameScreen.isLeftPressed(false) && !GameScreen.isRightPressed(false)) {
            setAnimation(0, 1);
        } else if (state == 10) {
            if ((flags[0] && GameScreen.isLeftPressed(true)) || (!flags[0] && GameScreen.isRightPressed(true))) {
                setAnimation(0, 1);
            } else if (GameScreen.isDownPressed(false)) {
                setAnimation(3, 1);
            } else if (GameScreen.isUpPressed(false)) {
                setAnimation(2, 1);
            }
        } else if (state == 11 && GameScreen.isDownPressed(true)) {
            setAnimation(0, 1);
        } else if (state == 12 && GameScreen.isUpPressed(true)) {
            setAnimation(0, 1);
        }
    }

    /**
     * Up leads to 2 and down to 3, with up taking priority. Otherwise horizontal keys go through
     * handleWalkInput.
     */
    private void updateWait() {
        if (GameScreen.isUpPressed(false)) {
            setAnimation(2, 1);
        } else if (GameScreen.isDownPressed(false)) {
            setAnimation(3, 1);
        } else {
            handleWalkInput();
        }
    }

    /**
     * Looks for an enemy that is active, alive and visible, from slotCount - 1 down to slot 5,
     * and snaps this actor against the first one found. It returns true after the first snap. Only
     * one axis is handled per call, and the horizontal axis wins when both are nonzero.
     */
    private boolean snapToEnemy(int dx, int dy) {
        Creature enemy;

        // Slots 0 to 4 are never tested. Because the search starts from the top, the highest
        // matching slot wins. When slotCount is 5 or less, the loop does not run and the method
        // returns false.
        for (int idx = Camera.slotCount - 1; idx >= 5; --idx) {
            if ((enemy = Camera.enemies[idx]) != null && enemy.flags[3] && enemy.hasTarget && overlapsWith(enemy)) {
                if (dx != 0) {
                    if (dx > 0) {
                        // The whole difference is shifted, as (hitBox[0] - offsets[2] - 1) << 8.
                        // For example, a hitBox[0] of -10 and an offsets[2] of 12 give -23 << 8 =
                        // -5888, so posX lands 23 pixels left of enemy.posX.
                        this.posX = enemy.posX + (enemy.getHitBox()[0] - super.offsets[2] - 1 << 8);
                        return true;
                    }
                    this.posX = enemy.posX + (enemy.getHitBox()[2] - super.offsets[0] + 1 << 8);
                    return true;
                } else if (dy != 0) {
                    if (dy > 0) {
                        this.posY = enemy.posY + (enemy.getHitBox()[1] - super.offsets[3] - 1 << 8);
                        return true;
                    }
                    this.posY = enemy.posY + (enemy.getHitBox()[3] - super.offsets[1] + 1 << 8);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Spawns into the first reward slot whose flags[3] is clear, at the given position. When every
     * reward slot is active, nothing appears.
     */
    private void spawnAround(int x, int y, int type) {
        for (int idx = 0; idx < GameData.rewardIds.length; ++idx) {
            if (!Camera.enemies[GameData.rewardIds[idx]].flags[3]) {
                spawnAt(GameData.rewardIds[idx], 2, type, x, y);
                break;
            }
        }
    }

    /**
     * Each item uses the first inactive group slot, and nothing happens if all are active. Item 18
     * spawns 30 pixels ahead and 20 pixels up. Item 20 also becomes the follow target, and item 21
     * writes the slot number into controlledIndex.
     */
    private void spawnForState(int state) {
        switch (state) {
            case 18:
                for (int idx = 0; idx < GameData.groupIds.length; ++idx) {
                    if (!Camera.enemies[GameData.groupIds[idx]].flags[3]) {
                        // Only case 18 reaches this line, so state + 38 is 56 here.
                        spawnAt(GameData.groupIds[idx], state + 38, 0, flags[0] ? posX + 7680 : posX - 7680, posY - 5120);
                        break;
                    }
                }
                break;
            case 19:
                for (int idx = 0; idx < GameData.groupIds.length; ++idx) {
                    if (!Camera.enemies[GameData.groupIds[idx]].flags[3]) {
                        spawnAt(GameData.groupIds[idx], 60, 0, posX, posY);
                        break;
                    }
                }
                break;
            case 20:
                for (int idx = 0; idx < GameData.groupIds.length; ++idx) {
                    if (!Camera.enemies[GameData.groupIds[idx]].flags[3]) {
                        // summonIndex is set before the spawn, so from the next frame on, update
                        // calls nudge and keeps this creature at the actor's position.
                        GameScreen.summonIndex = GameData.groupIds[idx];
                        spawnAt(GameData.groupIds[idx], 58, 0, posX, posY);
                        break;
                    }
                }
                break;
            case 21:
                for (int idx = 0; idx < GameData.groupIds.length; ++idx) {
                    if (!Camera.enemies[GameData.groupIds[idx]].flags[3]) {
                        // While controlledIndex holds this slot, type 0 and type 1 input for this
                        // actor is frozen.
                        GameScreen.controlledIndex = GameData.groupIds[idx];
                        spawnAt(GameData.groupIds[idx], 60, 0, posX, posY);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Moves the summon onto the given position only while it is active. summonIndex must
     * be a valid enemy index when this is called.
     */
    final void nudge(int posX, int posY) {
        Creature target;

        // The parameters hide the fields of the same name; update passes this actor's own posX and
        // posY.
        if (!(target = Camera.enemies[GameScreen.summonIndex]).flags[3]) {
            return;
        }
        target.posX = posX;
        target.posY = posY;
    }
}
