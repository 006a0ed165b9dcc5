package main;

import unnamed.TileSize;

/**
 * Actor driven by the player's input or by scripted events. Positions and velocities are fixed
 * point with 8 fractional bits, so 256 units make one pixel. flags[0] is the facing used for spawn
 * offsets and move sign, and flags[3] must be set for update to do anything.
 */
public final class Player extends Creature {
    /**
     * Set when confirm is pressed during a combo step, and consumed by changeState once the
     * current animation finishes, so a press mid-swing is not lost.
     */
    private boolean actionQueued = false;

    /**
     * Reads eleven consecutive shorts starting at pos: type, animation, flag bits, kind, counter,
     * two extents, then z, y, spawnZ and spawnY in whole pixels. The data array must hold at least
     * pos + 11 entries.
     */
    public final void load(short[] data, int pos, int index) {
        // Each load replaces the overlay, and index -1 keeps it hidden until the first update sets
        // it to the type.
        this.overlay = new SpriteSheet();
        this.overlay.index = -1;
        this.index = index;
        this.type = data[pos++];
        // type also selects the sprite sheet, so it must be a valid index into camera.items.
        super.sheet = camera.items[this.type];
        this.animation = data[pos++];
        short bits = data[pos++];
        // Bits 0 to 3 of the packed word map to flags[0] to flags[3]. For example, bits = 9 sets
        // flags[0] and flags[3] and clears the other two.
        this.flags[0] = (bits & 1) != 0;
        this.flags[1] = (bits & 2) != 0;
        this.flags[2] = (bits & 4) != 0;
        this.flags[3] = (bits & 8) != 0;
        // The move speed takes its sign from flags[0], so the facing read just above decides the
        // initial direction.
        this.moveSpeed = this.flags[0] ? this.speed : -this.speed;
        this.kind = data[pos++];
        this.counter = data[pos++];
        this.extents[0] = data[pos++];
        this.extents[1] = data[pos++];
        // Pixel coordinates become 8.8 fixed point. For example, a stored 40 becomes 10240.
        this.z = data[pos++] << 8;
        this.y = data[pos++] << 8;
        this.spawnZ = data[pos++] << 8;
        this.spawnY = data[pos] << 8;
        // The animation is started only after the sheet and type are set, since both are assigned
        // above.
        setAnimation(this.animation, 1);
        // Gravity is set after setAnimation, so whatever setAnimation might assign to it is
        // overridden.
        super.gravity = -44;
        // -1 means no scripted event is bound. Every access to game.events[objectIndex] in update
        // first passes through this check.
        this.objectIndex = -1;

        // In stage 100 the first actor always starts inactive, whatever its loaded flag bit says.
        if (game.stageId == 100 && this.index == 0) {
            this.flags[3] = false;
        }
    }

    /**
     * Runs one frame. It returns false when nothing ran because of a global pause, an inactive
     * actor, no current frame, a frozen game or a game mode other than 7, and true otherwise.
     */
    public final boolean update() {
        // These checks come before any state changes, so a paused or hidden actor keeps its
        // counters and position untouched.
        if (game.exitRequested || game.menuOpen) return false;

        if (!flags[3]) return false;
        if (currentFrame == -1) return false;
        if (game.frozen) return false;

        // The overlay stays hidden from load until the first frame that passes the guards.
        overlay.index = type;
        if (hitCooldown > 0) {
            hitCooldown--;
        }
        // While a follow target is set, that target is moved onto this actor every frame before
        // the actor itself moves, so the target lags one frame behind.
        if (game.followTarget != -1) {
            nudge(z, y);
        }
        // Movement uses last frame's velocity, and acceleration is applied afterwards, so it takes
        // effect on the next frame.
        tryMove(false);
        velX += accelX;
        velY += accelY;
        // Clamps only downward speed to 4096, which is 16 pixels per frame. Upward speed is not
        // limited here.
        if (velY > 4096) {
            velY = 4096;
        }

        // Cutscene: the current scripted event drives the actor instead of player input
        if (game.cutsceneActive) {
            // Type 8 keeps storedY at 65280, which is 255 pixels in fixed point, during the whole
            // cutscene.
            if (type == 8) {
                storedY = 65280;
            }
            // This runs before any event check, so type 0 finishes the animation 4 then 5 then 0
            // sequence even with no event bound.
            switch (type) {
                case 0:
                    switch (animation) {
                        case 4:
                            if (this.done) {
                                setAnimation(5, 1);
                            }
                            break;
                        case 5:
                            if (this.done) {
                                setAnimation(0, 1);
                            }
                            break;
                    }
                    break;
            }
            // With no bound event the cutscene frame ends here.
            if (objectIndex < 0) return true;

            // Event code 41 runs a scripted scene chosen by script.sceneId. Each scene ends by
            // writing 99 to column 7 of the event row and clearing objectIndex, sceneId and the
            // cursor.
            if (game.events[objectIndex][0] == 41) {
                switch (script.sceneId) {
                    case 0:
                        switch (type) {
                            case 0:
                                // The menu key aborts the wait and starts the state 2 sequence at
                                // animation 4.
                                if (game.isMenuKey(true)) {
                                    setState(2, 4);
                                    break;
                                }
                                switch (animation) {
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
                                switch (animation) {
                                    case 4:
                                        // A black screen flash stays on during animation 4 and
                                        // ends after about 23 frames of animation 5.
                                        game.flashActive = true;
                                        game.flashColor = 0;
                                        if (this.done) {
                                            setAnimation(animation + 1, 1);
                                            // The spawn is placed at offsets[1] pixels below the
                                            // actor's y, converted to fixed point.
                                            this.spawnEntity(22, 2, 10, this.z, this.y + (super.offsets[1] << 8));
                                        }
                                        break;
                                    case 5:
                                        // Post-increment means the branch fires on the 24th frame:
                                        // counter values 0 to 22 fail, and 23 passes.
                                        if (counter++ > 22) {
                                            counter = 0;
                                            setAnimation(animation + 1, 1);
                                            game.flashActive = false;
                                        }
                                        break;
                                    case 6:
                                        if (this.done) {
                                            setAnimation(animation + 1, 1);
                                        }
                                        break;
                                    case 7:
                                        // flashTick cycles 0 to 4 and then wraps, as a blink phase
                                        // for the red flash that follows.
                                        if (flashTick++ > 3) {
                                            flashTick = 0;
                                        }
                                        // The red flash, 16711680 or 0xFF0000, starts after about
                                        // 82 frames in animation 7 and ends when animation 8
                                        // finishes.
                                        if (counter++ > 80) {
                                            counter = 0;
                                            setAnimation(animation + 1, 1);
                                            game.flashActive = true;
                                            game.flashColor = 16711680;
                                        }
                                        break;
                                    case 8:
                                        if (this.done) {
                                            setAnimation(animation + 1, 1);
                                            game.flashActive = false;
                                        }
                                        break;
                                    case 9:
                                        if (this.done) {
                                            setState(0, 0);
                                            // Writing 99 to column 7 marks the event row as
                                            // finished. objectIndex must be cleared right after so
                                            // later frames do not index a finished event.
                                            game.events[objectIndex][7] = 99;
                                            objectIndex = -1;
                                            game.setCursor(-1, -1);
                                            script.sceneId = -1;
                                            // This releases the item lock taken when the sequence
                                            // started from the item path.
                                            game.itemActive = false;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (type) {
                            case 0:
                                // Action A moves to animation 17, and its completion ends the
                                // scene.
                                if (game.isActionA(true)) {
                                    setAnimation(17, 1);
                                }
                                switch (animation) {
                                    case 17:
                                        if (this.done) {
                                            game.events[objectIndex][7] = 99;
                                            objectIndex = -1;
                                            game.setCursor(-1, -1);
                                            script.sceneId = -1;
                                            setState(0, 0);
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch (type) {
                            case 0:
                                // Action B leaves the wait and runs the state 3 sequence, which
                                // finishes the scene when its last animation is done.
                                if (game.isActionB(true)) {
                                    setState(3, 0);
                                    break;
                                }
                                switch (animation) {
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
                                switch (animation) {
                                    case 0:
                                        // The counter only advances once the animation is done, so
                                        // the actor holds its last frame for 22 more frames.
                                        if (this.done && counter++ > 20) {
                                            counter = 0;
                                            setAnimation(animation + 1, 1);
                                        }
                                        break;
                                    case 1:
                                        if (this.done) {
                                            setState(0, 0);
                                            game.events[objectIndex][7] = 99;
                                            objectIndex = -1;
                                            game.setCursor(-1, -1);
                                            script.sceneId = -1;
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
                                // through tickTimer.
                                if (game.isConfirm(true)) {
                                    game.setCursor(-1, -1);
                                    tickTimer();
                                }
                                break;
                            case 1:
                                switch (animation) {
                                    case 0:
                                        if (this.done) {
                                            setAnimation(1, 1);
                                        }
                                        break;
                                    case 1:
                                        if (this.done) {
                                            setState(2, 0);
                                        }
                                        break;
                                    case 2:
                                        if (this.done) {
                                            setAnimation(3, 1);
                                        }
                                        break;
                                    case 3:
                                        if (this.done) {
                                            setAnimation(4, 1);
                                        }
                                        break;
                                    case 4:
                                        if (this.done) {
                                            // The special move begins at the end of animation 4,
                                            // and the actor turns to the player's chosen facing
                                            // before the landing animation.
                                            beginSpecial();
                                            setLeft(game.faceLeft);
                                            setAnimation(5, 1);
                                        }
                                        break;
                                    case 5:
                                        if (this.done) {
                                            // Landing restores the y saved in storedY and clears
                                            // the airborne state. storedY is zeroed so a later
                                            // landing cannot reuse it.
                                            this.y = this.storedY;
                                            super.airborne = false;
                                            this.storedY = 0;
                                            setAnimation(6, 1);
                                            if (this.flags[0]) {
                                                // Both effect entities spawn 64 pixels, or 16384
                                                // units, ahead of the actor in its facing direction.
                                                this.spawnEntity(7, 12, 0, this.z + 16384, this.y);
                                                this.spawnEntity(8, 12, 1, this.z + 16384, this.y);
                                            } else {
                                                this.spawnEntity(7, 12, 0, this.z - 16384, this.y);
                                                this.spawnEntity(8, 12, 1, this.z - 16384, this.y);
                                            }
                                            // A screen shake or scroll is triggered on landing.
                                            camera.setScrollDelta(8, 4);
                                        }
                                        break;
                                    case 6:
                                        if (this.done) {
                                            setState(2, 2);
                                        }
                                        break;
                                    case 7:
                                        if (this.done) {
                                            setAnimation(0, 1);
                                        }
                                        break;
                                }
                                break;
                            case 2:
                                switch (animation) {
                                    case 0:
                                        if (this.done) {
                                            setAnimation(animation + 1, 1);
                                        }
                                        break;
                                    case 1:
                                        // The scroll delta is reapplied every frame of animation
                                        // 1, not just once.
                                        camera.setScrollDelta(2, 4);
                                        if (this.done) {
                                            setState(1, 2);
                                        }
                                        break;
                                    case 2:
                                        if (this.done) {
                                            game.events[objectIndex][7] = 99;
                                            objectIndex = -1;
                                            game.setCursor(-1, -1);
                                            script.sceneId = -1;
                                            setState(0, 0);
                                        }
                                        break;
                                    case 3:
                                        if (this.done) {
                                            setAnimation(animation + 1, 1);
                                        }
                                        break;
                                    // Animations 4 through 18 form a fixed sequence. Each step
                                    // turns to game.faceLeft and drops a reward at an offset: +68
                                    // pixels ahead for these steps, 64 pixels behind for the next
                                    // groups, and +44 pixels ahead with reward type 20 at step 17.
                                    case 4:
                                    case 7:
                                    case 10:
                                    case 13:
                                    case 16:
                                        if (this.done) {
                                            setLeft(game.faceLeft);
                                            setAnimation(animation + 1, 1);
                                            // The offset side is chosen from flags[0] before
                                            // setLeft has taken effect, because setLeft is called
                                            // on the same frame.
                                            this.spawnAround(this.flags[0] ? this.z + 17408 : this.z - 17408, this.y, 19);
                                        }
                                        break;
                                    case 5:
                                    case 8:
                                    case 11:
                                    case 14:
                                        if (this.done) {
                                            setLeft(game.faceLeft);
                                            setAnimation(animation + 1, 1);
                                            this.spawnAround(this.flags[0] ? this.z - 16384 : this.z + 16384, this.y, 19);
                                        }
                                        break;
                                    case 6:
                                    case 9:
                                    case 12:
                                    case 15:
                                        if (this.done) {
                                            setLeft(game.faceLeft);
                                            setAnimation(animation + 1, 1);
                                            this.spawnAround(this.flags[0] ? this.z - 16384 : this.z + 16384, this.y, 19);
                                        }
                                        break;
                                    case 17:
                                        if (this.done) {
                                            setLeft(game.faceLeft);
                                            setAnimation(animation + 1, 1);
                                            this.spawnAround(this.flags[0] ? this.z + 11264 : this.z - 11264, this.y, 20);
                                        }
                                        break;
                                    case 18:
                                        if (this.done) {
                                            setLeft(game.faceLeft);
                                            // The end of the sequence releases the item lock so
                                            // another item can be used.
                                            setState(0, 0);
                                            game.itemActive = false;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                    case 7:
                        switch (type) {
                            case 0:
                                // Action C starts the state 2 flash-and-scroll sequence for scene
                                // 7.
                                if (game.isActionC(true)) {
                                    setState(2, 0);
                                    break;
                                }
                                switch (animation) {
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
                                switch (animation) {
                                    case 0:
                                        if (this.done) {
                                            setAnimation(animation + 1, 1);
                                            // A black flash covers the transition from animation 0
                                            // to 1.
                                            game.flashActive = true;
                                            game.flashColor = 0;
                                        }
                                        break;
                                    case 1:
                                        if (this.done) {
                                            setAnimation(animation + 1, 1);
                                            game.flashActive = false;
                                        }
                                        break;
                                    case 2:
                                        if (this.done) {
                                            setAnimation(animation + 1, 1);
                                            camera.setScrollDelta(2, 4);
                                        }
                                        break;
                                    case 3:
                                        if (this.done) {
                                            setState(0, 0);
                                            game.events[objectIndex][7] = 99;
                                            objectIndex = -1;
                                            game.setCursor(-1, -1);
                                            script.sceneId = -1;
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
                                // and fadeTimer is set to 40.
                                if (game.isActionD(true)) {
                                    setAnimation(18, 1);
                                }
                                switch (animation) {
                                    case 18:
                                        if (this.done) {
                                            game.setCursor(-1, -1);
                                            game.events[objectIndex][7] = 99;
                                            objectIndex = -1;
                                            script.sceneId = -1;
                                            // Animation 19 follows with no handler in this scene,
                                            // so the actor stays in it until something else
                                            // changes the state.
                                            setAnimation(19, 1);
                                            game.fadeTimer = 40;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
            } else if (game.events[objectIndex][0] == 6) {
                // Event code 6 ends as soon as the current animation completes.
                if (this.done) {
                    game.events[objectIndex][7] = 99;
                    objectIndex = -1;
                }
            } else if (game.events[objectIndex][0] == 7) {
                // event ends once the actor reaches the target column
                if (z >= (targetZ << 8) - Math.abs(velX) && z <= (targetZ << 8) + Math.abs(velX)) {
                    setAnimation(0, 1);
                    game.events[objectIndex][7] = 99;
                    objectIndex = -1;
                }
            } else if (game.events[objectIndex][0] == 8 && y >= (targetY << 8) - Math.abs(velY) && y <= (targetY << 8) + Math.abs(velY)) {
                setAnimation(0, 1);
                game.events[objectIndex][7] = 99;
                objectIndex = -1;
            }
            return true;
        }

        // The pending flag clears once the countdown set elsewhere, 60 at animation 23, reaches
        // zero. It does not depend on this actor's state.
        if (game.pendingSave && --game.pendingTimer <= 0) {
            game.pendingTimer = 0;
            game.pendingSave = false;
        }
        // Input-driven control runs only in game mode 7. The save countdown above still ticks in
        // other modes.
        if (game.gameMode != 7) return false;

        // The type selects the control scheme: 0 is the main player, 1 is the combo chain, 2 is
        // the special sequence, 3 is a short timed pose, 4 is free direction, 5 is an alternate
        // controller, and 6 is vertical-only.
        switch (type) {
            case 0:
                game.hintShown = false;
                // Input is ignored while a fade, a dialog, or a pending dialog index is active.
                if (game.fadeTimer != -1 || game.dialogOpen || game.dialogIndex >= 0) break;
                if (game.keyHeld) game.keyHeld = false;
                if (game.modalOpen) break;

                // faceLeft is inverted relative to the key name: left sets it false and right sets
                // it true. This matches setLeft(false) on a leftward dash.
                if (game.isLeft(true)) {
                    game.faceLeft = false;
                }
                if (game.isRight(true)) {
                    game.faceLeft = true;
                }
                // Animations 5 to 7 are the defeat sequence, where no item or combo may start.
                if (animation != 5 && animation != 6 && animation != 7) {
                    if (!stunned && !gameData.isBossStage()) {
                        // isOutOfBounds may start the fury move, and when it does, the rest of the
                        // frame is skipped.
                        if (isOutOfBounds()) break;
                        // Items need no item already active and are barred in stage 102. Each item
                        // flag is consumed on use, so it fires once.
                        if (!game.itemActive && game.stageId != 102) {
                            if (gameData.hasRingItem && game.isActionA(true)) {
                                gameData.selectedSlot = 18;
                                gameData.hasRingItem = false;
                                setAnimation(17, 1);
                                break;
                            }
                            if (gameData.isSkipping && game.isActionB(true)) {
                                // If an event is already triggered, a prompt is shown and the item
                                // stays unused.
                                if (gameData.eventTriggered()) {
                                    game.showPrompt(54, 13);
                                    break;
                                }
                                gameData.selectedSlot = 19;
                                gameData.isSkipping = false;
                                setAnimation(18, 1);
                                break;
                            }
                            if (gameData.isAutoBattle && game.isActionC(true)) {
                                if (gameData.eventTriggered()) {
                                    game.showPrompt(54, 13);
                                    break;
                                }
                                gameData.selectedSlot = 20;
                                gameData.isAutoBattle = false;
                                setAnimation(18, 1);
                                break;
                            }
                            // This item works only from stage 104 onward.
                            if (gameData.isMuted && game.isActionD(true) && game.stageId >= 104) {
                                gameData.selectedSlot = 21;
                                gameData.isMuted = false;
                                setAnimation(18, 1);
                                break;
                            }
                            if (gameData.isFastMode && game.isActionE(true)) {
                                gameData.isFastMode = false;
                                // The effect spawns at the left screen edge when facing by
                                // flags[0], otherwise 320 pixels to the right of cameraX, in fixed
                                // point.
                                this.spawnEntity(58, 21, 26, flags[0] ? game.cameraX << 8 : game.cameraX + 320 << 8, this.y);
                                break;
                            }
                        }
                    }

                    // Confirm starts the combo through tickTimer, and then the animation handlers
                    // below are skipped this frame.
                    if (game.isConfirm(true) && tickTimer()) break;
                }
                switch (animation) {
                    case 0:
                        updateWait();
                        break;
                    case 1:
                        // Vertical input takes priority over horizontal input.
                        if (game.isUp(false)) {
                            setAnimation(2, 1);
                        } else if (game.isDown(false)) {
                            setAnimation(3, 1);
                        } else if (!this.flags[0]) {
                            if (game.isRight(false)) {
                                game.clearKeys();
                                game.lastDir = 1;
                                // A pending dash turns the actor and uses move 10 instead of the
                                // normal walk, and the dash is consumed.
                                if (!game.pendingDash) {
                                    startMove(1, speed);
                                } else {
                                    this.setLeft(true);
                                    this.startMove(10, speed);
                                    game.pendingDash = false;
                                }
                            } else {
                                updateAttack();
                            }
                        } else {
                            if (game.isLeft(false)) {
                                game.clearKeys();
                                game.lastDir = 0;
                                if (!game.pendingDash) {
                                    startMove(1, speed);
                                } else {
                                    this.setLeft(false);
                                    this.startMove(10, speed);
                                    game.pendingDash = false;
                                }
                            } else {
                                updateAttack();
                            }
                        }
                        break;
                    case 2:
                        if (game.isDown(false)) {
                            setAnimation(3, 1);
                        } else {
                            handleWalkInput();
                            updateAttack();
                        }
                        break;
                    case 3:
                        if (game.isUp(false)) {
                            setAnimation(2, 1);
                        } else {
                            handleWalkInput();
                            updateAttack();
                        }
                        break;
                    case 4:
                        if (this.done) {
                            setAnimation(animation + 1, 1);
                        }
                        break;
                    case 5:
                        if (this.done) {
                            // When animation 5 finishes, 0 or fewer lives left goes on to the game
                            // over animations 6 and 7, and otherwise the actor recovers to idle.
                            if (gameData.livesLeft(0) <= 0) {
                                setAnimation(animation + 1, 1);
                            } else {
                                setAnimation(0, 1);
                                game.pendingDash = false;
                            }
                        }
                        break;
                    case 6:
                        if (this.done) {
                            setAnimation(animation + 1, 1);
                        }
                        break;
                    case 7:
                        if (this.done) {
                            // At the end of the defeat sequence, play either exits or asks for a
                            // purchase.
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
                        // When animation 17 ends, the item chosen in selectedSlot is released.
                        if (this.done) {
                            setAnimation(0, 1);
                            this.spawnForState(gameData.selectedSlot);
                        }
                        break;
                    case 18:
                        if (this.done) {
                            setAnimation(animation + 1, 1);
                            // The item lock is set before the spawn, so another item cannot start
                            // during animation 19.
                            game.itemActive = true;
                            this.spawnForState(gameData.selectedSlot);
                        }
                        break;
                    case 23:
                        // The actor holds animation 23 for 62 frames, then arms a 60-frame pending
                        // countdown.
                        if (counter++ > 60) {
                            setAnimation(0, 1);
                            counter = 0;
                            game.pendingSave = true;
                            game.pendingTimer = 60;
                        }
                        break;
                }
                break;
            case 1:
                if (game.fadeTimer != -1) break;

                if (game.isLeft(true)) {
                    game.faceLeft = false;
                }
                if (game.isRight(true)) {
                    game.faceLeft = true;
                }
                // The combo advances only in the landing animations 5 and 6, in boss stages, or
                // when the fury move did not start this frame.
                if (animation == 5 || animation == 6 || gameData.isBossStage() || !isOutOfBounds()) {
                    switch (animation) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Animations 0 to 4 chain to the next one, but only if confirm was
                            // queued before the current one finished. See changeState.
                            changeState(animation + 1);
                            break;
                        case 5:
                            if (this.done) {
                                this.y = this.storedY;
                                super.airborne = false;
                                this.storedY = 0;
                                setAnimation(animation + 1, 1);
                                if (this.flags[0]) {
                                    this.spawnEntity(7, 12, 0, this.z + 16384, this.y);
                                    this.spawnEntity(8, 12, 1, this.z + 16384, this.y);
                                } else {
                                    this.spawnEntity(7, 12, 0, this.z - 16384, this.y);
                                    this.spawnEntity(8, 12, 1, this.z - 16384, this.y);
                                }
                                camera.setScrollDelta(8, 4);
                            }
                            break;
                        case 6:
                            if (this.done) {
                                setState(2, 2);
                            }
                            break;
                        case 7:
                            // With the combo timer at zero, the chain is offered one more step to
                            // animation 0. Otherwise the actor returns to idle when the animation
                            // ends.
                            if (game.comboTimer == 0) {
                                changeState(0);
                            } else if (this.done) {
                                setState(0, 0);
                            }
                            break;
                    }
                }
                break;
            case 2:
                if (game.isLeft(true)) {
                    game.faceLeft = false;
                }
                if (game.isRight(true)) {
                    game.faceLeft = true;
                }
                // During the sequence steps, tapping confirm adds 5 to holdTimer and resets the
                // decay, and every 7 frames 5 is taken off. Reaching 59 caps the value and sets
                // hintShown.
                if (animation >= 3 && animation <= 18) {
                    if (!game.hintShown) {
                        game.setCursor(5, -1);
                        if (game.isConfirm(true)) {
                            game.holdTimer += 5;
                            game.holdStep = 0;
                        }
                        if (game.holdStep++ > 5) {
                            if ((game.holdTimer -= 5) <= 0) {
                                game.holdTimer = 0;
                            }
                            game.holdStep = 0;
                        }
                        if (game.holdTimer >= 59) {
                            game.holdTimer = 59;
                            game.hintShown = true;
                        }
                    }
                } else if (animation == 21 || animation == 23 || animation == 24 || animation == 25) {
                    if (game.holdTimer++ > 120) {
                        game.holdTimer = 0;
                        game.hintShown = false;
                        setState(0, 0);
                        game.itemActive = false;
                    }
                }
                switch (animation) {
                    case 0:
                        if (this.done) {
                            setAnimation(animation + 1, 1);
                        }
                        break;
                    case 1:
                        camera.setScrollDelta(2, 4);
                        if (this.done) {
                            setState(1, 2);
                        }
                        break;
                    case 2:
                        if (this.done) {
                            setState(0, 0);
                        }
                        break;
                    case 3:
                        if (this.done) {
                            setAnimation(animation + 1, 1);
                        }
                        break;
                    case 4:
                    case 7:
                    case 10:
                    case 13:
                    case 16:
                        if (this.done) {
                            setLeft(game.faceLeft);
                            setAnimation(animation + 1, 1);
                            this.spawnAround(this.flags[0] ? this.z + 17408 : this.z - 17408, this.y, 19);
                        }
                        break;
                    case 5:
                    case 8:
                    case 11:
                    case 14:
                        if (this.done) {
                            setLeft(game.faceLeft);
                            setAnimation(animation + 1, 1);
                            this.spawnAround(this.flags[0] ? this.z - 16384 : this.z + 16384, this.y, 19);
                        }
                        break;
                    case 6:
                    case 9:
                    case 12:
                    case 15:
                        if (this.done) {
                            setLeft(game.faceLeft);
                            setAnimation(animation + 1, 1);
                            this.spawnAround(this.flags[0] ? this.z - 16384 : this.z + 16384, this.y, 19);
                        }
                        break;
                    case 17:
                        if (this.done) {
                            setLeft(game.faceLeft);
                            setAnimation(animation + 1, 1);
                            this.spawnAround(this.flags[0] ? this.z + 11264 : this.z - 11264, this.y, 20);
                        }
                        break;
                    case 18:
                        if (this.done) {
                            setLeft(game.faceLeft);
                            game.setCursor(-1, -1);
                            // A filled hold meter leads to the free-move phase at animation 21.
                            // Otherwise the sequence ends, and the lock and hold counters are
                            // reset.
                            if (game.hintShown) {
                                game.hintShown = false;
                                game.holdTimer = 0;
                                game.holdStep = 0;
                                setAnimation(21, 1);
                            } else {
                                setState(0, 0);
                                game.itemActive = false;
                                game.holdTimer = 0;
                                game.holdStep = 0;
                            }
                        }
                        break;
                    case 21:
                        // In the free-move phase, up goes to 24, down to 25, and left or right
                        // walk with 23. The integer arguments are not used by these helpers.
                        this.tryStartCrouch(24);
                        this.tryStartJump(25);
                        tryWalkLeft(23);
                        tryWalkRight(23);
                        break;
                    case 23:
                        this.tryStartCrouch(24);
                        this.tryStartJump(25);
                        // While walking, only the key opposite flags[0] restarts the walk.
                        if (!this.flags[0]) {
                            tryWalkRight(23);
                        } else {
                            tryWalkLeft(23);
                        }
                        // Releasing all directions drops back to the animation 21 stance.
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
                if (game.isLeft(true)) {
                    game.faceLeft = false;
                }
                if (game.isRight(true)) {
                    game.faceLeft = true;
                }
                switch (animation) {
                    case 0:
                        if (this.done && counter++ > 20) {
                            counter = 0;
                            setAnimation(animation + 1, 1);
                        }
                        break;
                    case 1:
                        if (this.done) {
                            setState(0, 0);
                        }
                        break;
                    case 2:
                    case 3:
                        if (this.done) {
                            setAnimation(animation + 1, 1);
                        }
                        break;
                    case 4:
                    case 5:
                        if (this.done) {
                            setState(0, 0);
                        }
                        break;
                }
                break;
            case 4:
                // Type 4 always clears the hint and the cursor on entry.
                game.hintShown = false;
                game.setCursor(-1, -1);
                switch (game.stageId) {
                    case 105:
                    case 303:
                    case 408:
                    case 503:
                    case 707:
                        // In these stages, while counter is 0 and no type 10 entity remains,
                        // script 1052 loads and 17 enemies after entryOffset + 13 are activated.
                        // counter stays 0, so this repeats every frame while the condition holds.
                        if (this.counter == 0 && !camera.hasEntityType(10)) {
                            script.loadScript(1052);
                            for (int idx = 0; idx < 17; ++idx) {
                                game.enemies[script.entryOffset + 13 + idx].flags[3] = true;
                            }
                            counter = 0;
                        }
                        break;
                }
                switch (animation) {
                    case 0:
                        if (game.isUp(false)) {
                            setAnimation(1, 1);
                        } else if (game.isDown(false)) {
                            setAnimation(2, 1);
                        } else if (game.isLeft(false)) {
                            // Both left and right keep setLeft(false). Only the animation, 3 or 4,
                            // marks the direction.
                            setLeft(false);
                            setAnimation(3, 1);
                        } else if (game.isRight(false)) {
                            setLeft(false);
                            setAnimation(4, 1);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Releasing every direction returns to animation 0.
                        if (!game.isDown(false) && !game.isUp(false) && !game.isLeft(false) && !game.isRight(false)) {
                            setAnimation(0, 1);
                        }
                        break;
                }
                break;
            case 5:
                if (game.keyHeld) {
                    game.keyHeld = false;
                }
                if (game.modalOpen) break;

                switch (animation) {
                    case 0:
                        // Confirm starts animation 9, but a direction held on the same frame
                        // overrides it.
                        if (game.isConfirm(true)) {
                            setAnimation(9, 1);
                        }
                        if (game.isUp(false)) {
                            setAnimation(2, 1);
                        } else if (game.isDown(false)) {
                            setAnimation(3, 1);
                        } else if (game.isRight(false)) {
                            startMove(1, speed);
                        } else if (game.isLeft(false)) {
                            startMove(1, speed);
                        }
                        break;
                    case 1:
                        if (game.isUp(false)) {
                            setAnimation(2, 1);
                        } else if (game.isDown(false)) {
                            setAnimation(3, 1);
                        } else if (!this.flags[0]) {
                            if (game.isRight(false)) {
                                startMove(1, speed);
                            } else {
                                updateAttack();
                            }
                        } else {
                            if (game.isLeft(false)) {
                                startMove(1, speed);
                            } else {
                                updateAttack();
                            }
                        }
                        break;
                    case 2:
                        if (game.isDown(false)) {
                            setAnimation(3, 1);
                        } else if (game.isRight(false)) {
                            startMove(1, speed);
                        } else if (game.isLeft(false)) {
                            startMove(1, speed);
                        } else {
                            updateAttack();
                        }
                        break;
                    case 3:
                        if (game.isUp(false)) {
                            setAnimation(2, 1);
                        } else if (game.isRight(false)) {
                            startMove(1, speed);
                        } else if (game.isLeft(false)) {
                            startMove(1, speed);
                        } else {
                            updateAttack();
                        }
                        break;
                    case 4:
                        if (this.done) {
                            setAnimation(animation + 1, 1);
                        }
                        break;
                    case 5:
                        if (this.done) {
                            if (gameData.livesLeft(0) <= 0) {
                                setAnimation(animation + 1, 1);
                            } else {
                                setAnimation(0, 1);
                                game.pendingDash = false;
                            }
                        }
                        break;
                    case 6:
                        if (this.done) {
                            setAnimation(animation + 1, 1);
                        }
                        break;
                    case 7:
                        if (this.done) {
                            resetTimer();
                        }
                        break;
                    case 9:
                        if (this.done) {
                            setAnimation(11, 1);
                            // The partner slot sits 6 entries after this actor's index. It is
                            // launched only if inactive, placed 20 pixels ahead at the same
                            // height, and set to follow the player.
                            if (!camera.enemies[this.index + 6].flags[3]) {
                                camera.enemies[this.index + 6].flags[3] = true;
                                camera.enemies[this.index + 6].setLeft(this.flags[0]);
                                camera.enemies[this.index + 6].setAnimation(10, 1);
                                camera.enemies[this.index + 6].y = this.y;
                                camera.enemies[this.index + 6].followPlayer = true;
                                if (this.flags[0]) {
                                    camera.enemies[this.index + 6].z = this.z + 5120;
                                } else {
                                    camera.enemies[this.index + 6].z = this.z - 5120;
                                }
                            }
                        }
                        break;
                    case 10:
                        // When the projectile hits a range check or a wall in its facing
                        // direction, it deactivates.
                        if (this.isInRange(z >> 8, y >> 8) || this.isWallAt(z >> 8, this.flags[0], y >> 8)) {
                            this.flags[3] = false;
                        }
                        break;
                    case 11:
                        if (this.done) setAnimation(0, 1);
                        break;
                }
                break;
            case 6:
                // Type 6 moves 5 pixels vertically per frame in animation 2, and the step is
                // undone if tryMoveY reports a collision.
                if (animation == 2) {
                    if (game.isUp(false)) {
                        this.y -= 1280;
                        if (tryMoveY(-1, true)) {
                            this.y += 1280;
                        }
                    } else if (game.isDown(false)) {
                        this.y += 1280;
                        if (tryMoveY(1, true)) {
                            this.y -= 1280;
                        }
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Moves by the current velocity in sub-steps so fast motion cannot tunnel through tiles. It
     * returns false only when not forced and both velocities are zero.
     */
    public final boolean tryMove(boolean force) {
        int steps;
        if (!force && velX == 0 && velY == 0) return false;

        // The step count is the larger number of whole tiles covered on one axis, plus 1. For
        // example, with a tile width of 16 and velX 8192, 8192 / 16 = 512, 512 >> 8 = 2, so there
        // are 3 steps.
        steps = ((Math.max(Math.abs(velX / TileSize.width) >> 8, Math.abs(velY / TileSize.height) >> 8)) + 1);
        int stepX = velX / steps;
        int stepY = velY / steps;

        // When blocked, the loop still runs the collision probes but does not change the position.
        if (isBlocked()) {
            stepX = 0;
            stepY = 0;
        }

        // -1 means no contact on that side. The tryMove calls below set these values.
        blockedLeft = -1;
        blockedRight = -1;
        blockedUp = -1;
        blockedDown = -1;

        for (int step = 0; step < steps; ++step) {
            z += stepX;

            if (velX != 0) {
                boolean horizontal;
                if (velX > 0) {
                    horizontal = this.tryMoveX(1, false);
                } else {
                    horizontal = this.tryMoveX(-1, false);
                }
                // After hitting a tile or an enemy, horizontal motion stops for the remaining
                // sub-steps, while vertical motion continues.
                if (horizontal || isInReach(velX, 0)) {
                    stepX = 0;
                }
            }
            y += stepY;
            if (velY != 0) {
                boolean vertical;
                if (velY > 0) {
                    vertical = this.tryMoveY(1, false);
                } else {
                    vertical = this.tryMoveY(-1, false);
                }
                if (vertical || isInReach(0, velY)) {
                    stepY = 0;
                }
            }
        }

        // Afterwards, any side not touched while moving is probed with force, including sides the
        // velocity moved away from. This refreshes contact, for example ground below, for the next
        // frame.
        if (blockedLeft == -1 && velX <= 0) {
            this.tryMoveX(-1, true);
        }
        if (blockedRight == -1 && velX >= 0) {
            this.tryMoveX(1, true);
        }
        if (blockedUp == -1 && velY <= 0) {
            this.tryMoveY(-1, true);
        }
        if (blockedDown == -1 && velY >= 0) {
            this.tryMoveY(1, true);
        }
        return true;
    }

    /**
     * Despite its name, this starts the fury move when the menu key is pressed with fury at 100 or
     * more. It returns true only in that case, so callers skip the rest of their frame.
     */
    private boolean isOutOfBounds() {
        if (!game.isMenuKey(true) || gameData.fury < 100) return false;

        setState(2, 3);

        // With the unlimited upgrade, fury refills to 100 instead of emptying.
        if (!PurchaseManager.rageUnlimited) {
            gameData.fury = 0;
        } else {
            gameData.fury = 100;
        }
        return true;
    }

    /**
     * Right is checked before left, so holding both walks right. A pending dash is consumed by
     * whichever direction fires.
     */
    private void handleWalkInput() {
        if (game.isRight(false)) {
            game.clearKeys();
            game.lastDir = 1;
            if (!game.pendingDash) {
                startMove(1, speed);
            } else {
                this.setLeft(true);
                this.startMove(10, speed);
                game.pendingDash = false;
            }
        } else if (game.isLeft(false)) {
            game.clearKeys();
            game.lastDir = 0;
            if (!game.pendingDash) {
                startMove(1, speed);
            } else {
                this.setLeft(false);
                this.startMove(10, speed);
                game.pendingDash = false;
            }
        }
    }

    /**
     * Called at the end of the defeat sequence. Without the ready config and the unlock, the game
     * exits. Otherwise purchase 1 is requested.
     */
    private static void resetTimer() {
        if (!Config.ready || !PurchaseManager.allLevelsUnlocked) {
            game.exitRequested = true;
        } else {
            PurchaseManager.requestPurchase(1);
        }
    }

    private void tryStartCrouch(int value) {
        if (game.isUp(false)) {
            setAnimation(24, 1);
        }
    }

    private void tryStartJump(int value) {
        if (game.isDown(false)) {
            setAnimation(25, 1);
        }
    }

    private void tryWalkLeft(int value) {
        if (game.isLeft(false)) {
            startMove(23, speed);
        }
    }

    private void tryWalkRight(int value) {
        if (game.isRight(false)) {
            startMove(23, speed);
        }
    }

    private void playEvent(int value) {
        if (!game.isDown(false) && !game.isUp(false) && !game.isLeft(false) && !game.isRight(false)) {
            setAnimation(21, 1);
        }
    }

    /**
     * Advances the combo to state once the current animation finishes, but only if confirm was
     * queued. Type 1 redirects states 2 and 6 into the special sequence and begins the special on
     * state 5.
     */
    private void changeState(int state) {
        int arg1;

        // A held confirm is converted into a queued action once, so holding the key does not chain
        // forever.
        if (game.keyHeld && game.isConfirm(false)) {
            game.keyHeld = false;
            actionQueued = true;
        }
        if (this.done) {
            if (actionQueued) {
                actionQueued = false;
                if (state == 5 && this.type == 1) {
                    beginSpecial();
                } else if (state == 2 && this.type == 1) {
                    setState(2, 0);
                    return;
                } else if (state == 6 && this.type == 1) {
                    setState(2, 1);
                    return;
                }
                setLeft(game.faceLeft);
                setAnimation(state, 1);

            } else if (game.isConfirm(true) && tickTimer()) {

            } else {
                arg1 = 0;
                this.setState(0, arg1);
            }
        }
    }

    /**
     * Starts combo state 1, animation 7, on a confirm press. It locks faceLeft to the current
     * facing so later turn input starts from it.
     */
    private boolean tickTimer() {
        if (game.isConfirm(true)) {
            setState(1, 7);
            game.faceLeft = flags[0];
            return true;
        }
        return false;
    }

    /**
     * The walk animations 1 to 3 return to idle once every direction is released. Dash 10 is
     * cancelled by the key opposite the facing or redirected by up or down, and 11 and 12 cancel
     * on down or up.
     */
    private void updateAttack() {
        if ((animation == 2 || animation == 3 || animation == 1) && !game.isDown(false) && !game.isUp(false) && !game.isLeft(false) && !game.isRight(false)) {
            setAnimation(0, 1);
        } else if (animation == 10) {
            if ((flags[0] && game.isLeft(true)) || (!flags[0] && game.isRight(true))) {
                setAnimation(0, 1);
            } else if (game.isDown(false)) {
                setAnimation(3, 1);
            } else if (game.isUp(false)) {
                setAnimation(2, 1);
            }
        } else if (animation == 11 && game.isDown(true)) {
            setAnimation(0, 1);
        } else if (animation == 12 && game.isUp(true)) {
            setAnimation(0, 1);
        }
    }

    private void updateWait() {
        if (game.isUp(false)) {
            setAnimation(2, 1);
        } else if (game.isDown(false)) {
            setAnimation(3, 1);
        } else {
            handleWalkInput();
        }
    }

    /**
     * Looks for an enemy that is active, alive and visible, from playerIndex - 1 down to slot 5,
     * and snaps this actor against the first one found. It returns true after the first snap. Only
     * one axis is handled per call, and the horizontal axis wins when both are nonzero.
     */
    private boolean isInReach(int dx, int dy) {
        Creature enemy;

        for (int idx = camera.playerIndex - 1; idx >= 5; --idx) {
            if ((enemy = camera.enemies[idx]) != null && enemy.flags[3] && enemy.alive && canSee(enemy)) {
                if (dx != 0) {
                    if (dx > 0) {
                        // The actor is placed so that its right edge, offsets[2], sits one pixel
                        // left of the enemy hitbox's left edge.
                        this.z = enemy.z + (enemy.getHitBox()[0] - super.offsets[2] - 1 << 8);
                        return true;
                    }
                    this.z = enemy.z + (enemy.getHitBox()[2] - super.offsets[0] + 1 << 8);
                    return true;
                } else if (dy != 0) {
                    if (dy > 0) {
                        // The same rule applies vertically, using hitbox indices 1 and 3 against
                        // offsets 3 and 1.
                        this.y = enemy.y + (enemy.getHitBox()[1] - super.offsets[3] - 1 << 8);
                        return true;
                    }
                    this.y = enemy.y + (enemy.getHitBox()[3] - super.offsets[1] + 1 << 8);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Spawns into the first inactive reward slot. If every slot is in use, nothing spawns.
     */
    private void spawnAround(int x, int y, int type) {
        for (int idx = 0; idx < gameData.rewardIds.length; ++idx) {
            if (!camera.enemies[gameData.rewardIds[idx]].flags[3]) {
                spawnEntity(gameData.rewardIds[idx], 2, type, x, y);
                break;
            }
        }
    }

    /**
     * Each item uses the first inactive group slot, and nothing happens if all are active. Item 18
     * spawns 30 pixels ahead and 20 pixels up. Item 20 also becomes the follow target, and item 21
     * writes the slot number into fadeTimer.
     */
    private void spawnForState(int state) {
        switch (state) {
            case 18:
                for (int idx = 0; idx < gameData.groupIds.length; ++idx) {
                    if (!camera.enemies[gameData.groupIds[idx]].flags[3]) {
                        spawnEntity(gameData.groupIds[idx], state + 38, 0, flags[0] ? z + 7680 : z - 7680, y - 5120);
                        break;
                    }
                }
                break;
            case 19:
                for (int idx = 0; idx < gameData.groupIds.length; ++idx) {
                    if (!camera.enemies[gameData.groupIds[idx]].flags[3]) {
                        spawnEntity(gameData.groupIds[idx], 60, 0, z, y);
                        break;
                    }
                }
                break;
            case 20:
                for (int idx = 0; idx < gameData.groupIds.length; ++idx) {
                    if (!camera.enemies[gameData.groupIds[idx]].flags[3]) {
                        game.followTarget = gameData.groupIds[idx];
                        spawnEntity(gameData.groupIds[idx], 58, 0, z, y);
                        break;
                    }
                }
                break;
            case 21:
                for (int idx = 0; idx < gameData.groupIds.length; ++idx) {
                    if (!camera.enemies[gameData.groupIds[idx]].flags[3]) {
                        game.fadeTimer = gameData.groupIds[idx];
                        spawnEntity(gameData.groupIds[idx], 60, 0, z, y);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Moves the follow target onto the given position only while it is active. followTarget must
     * be a valid enemy index when this is called.
     */
    final void nudge(int posX, int posY) {
        Creature target;

        if (!(target = camera.enemies[game.followTarget]).flags[3]) {
            return;
        }
        target.z = posX;
        target.y = posY;
    }
}
