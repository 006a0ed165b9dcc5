/*
 * Represents any object on a stage as one mutable record: the controlled character, enemies,
 * bosses, projectiles, pickups, doors, triggers and HUD icons. Its integer type and animation
 * state select its behaviour. An entity is prepared by load, spawnAt or changeType. Each frame
 * update dispatches on type to a per-kind state machine and moves the entity with tile collision,
 * and draw renders the current sprite frame and advances the animation clock that sets animDone.
 * Entities reach each other through the shared Camera.enemies and GameScreen.enemies slot arrays,
 * with GameScreen.levelIndex naming the controlled creature, and read stage progress from
 * GameScreen, GameData and ScriptRunner statics.
 */
package main;

/**
 * Positions, velocities and accelerations are fixed point with 8 fractional bits, so x >> 8 gives
 * pixels and 5120 is 20 px. flags[0] true means facing +x: isFacing treats a target to the right
 * as faced only when it is set, and approach sets it before walking right.
 */
public class Creature
{
    /**
     * Sprite sheet taken from Camera.spriteSheets by type. It supplies frame parts, frame timings,
     * per-state speeds and the collision and attack rectangles. changeType swaps it whenever the
     * type changes.
     */
    SpriteSheet sheet;
    /**
     * A second SpriteSheet used as a floating-text holder (text, x, y, time, active). Through
     * overlay.index it also keeps a copy of this entity's type, taken at each update. load
     * replaces it with a fresh instance whose index is -1.
     */
    SpriteSheet overlay;
    /**
     * Slot of this entity in the shared arrays. Slots below 5 are always drawn and updated.
     * Several behaviours address neighbouring slots, from index - 3 to index + 5, as their
     * companions or projectiles.
     */
    int index;
    /**
     * Kind selector for behaviour, stats and sprite sheet; changeType keeps it and sheet in step.
     */
    int type;
    boolean passive;
    boolean hidden;
    boolean[] flags;    // 0 = mirrored, 1 = flipped vertically, 2 = pushable, 3 = active
    /**
     * Collision box in pixels relative to the position: [0] left, [1] top, [2] right, [3] bottom.
     * getOffsets(true) rebuilds it from the current frame, swapping and negating the horizontal
     * pair when mirrored.
     */
    int[] offsets;
    /**
     * Attack box in the same layout, rebuilt by getHitBox from the second half of the frame
     * rectangle.
     */
    private int[] hitBox;
    /**
     * Its sign follows facing: load sets +baseOffsetX when mirrored and the negative otherwise,
     * setMirrored negates it, and handleInput sets it to plus or minus the given speed.
     */
    int offsetX = 24;
    /**
     * Magnitude used by load for offsetX; the type 59 controls also pass it as the speed to
     * handleInput.
     */
    int baseOffsetX = 44;
    /**
     * Vertical label offset; draw places the item label at screenY + offsetY - 6.
     */
    int offsetY = -44;
    /**
     * Position in fixed point (pixels << 8). move adds velocity to it in sub-steps no larger than
     * a tile.
     */
    int posX;
    int posY;
    /**
     * Velocity and acceleration in fixed point. setAnimation loads them from the sheet speeds, and
     * update adds acceleration to velocity once per frame after moving.
     */
    int velX;
    int velY;
    int accelX;
    int accelY;
    /**
     * Destination for scripted move commands 7 and 8. update compares tileX << 8 with posX, so
     * these hold whole pixels.
     */
    int tileX = 0;
    int tileY = 0;
    /**
     * Row of GameScreen.scriptTable whose command this entity is carrying out; -1 means none.
     */
    int targetIndex;
    /**
     * Horizontal limits in fixed point from the load record. isOutOfBounds treats both zero as no
     * limit, move clamps only when both are positive, and updateWave reads minX >> 8 as a member
     * count.
     */
    int minX;
    int maxX;
    /**
     * Stat tier for the enemy formulas. It is also read as a door's scene number, a wave trigger's
     * waves left, a container's reward code and a gold amount (3000).
     */
    int variant;
    /**
     * Hit points. applyDamage lowers it for enemies and, on the player path, copies the stored HP.
     */
    private int health;
    /**
     * General per-type value: the loaded enemy kind copied from type, the credited kind written by
     * isDead for rewards, or a frame counter for timed states.
     */
    int subState;
    /**
     * Frames during which hits are ignored. update counts it down, checkHit sets it to 3 plus the
     * hit pause, and receiveHit sets it to 15.
     */
    int recoilTimer;
    /**
     * When set and collision is on, move cancels horizontal steps into a wall ahead or past the
     * camera's scroll range.
     */
    private boolean aggressive;
    /**
     * When set, collideX and collideY return false at once and move uses the undivided velocity
     * for its steps. spawnAt sets it on every entity it places.
     */
    boolean skipAi;
    boolean hasTarget;
    boolean suspended;
    boolean stunned;
    /**
     * Frame number inside sheet.parts and sheet.frameRects. -1 means nothing to draw, and update
     * returns false for such an entity.
     */
    int frame;
    /**
     * Ticks spent on the current frame, kept in a byte. draw advances frameIndex when it reaches
     * the frame's duration plus cooldown.
     */
    private byte frameTick;
    /**
     * Current animation index, which also serves as the behavioural state for every update
     * routine.
     */
    int state;
    /**
     * Position within the current animation's frame list; sheet.getFrameValue maps it to frame.
     */
    private int frameIndex;
    /**
     * When set, a finished animation stays on its last frame instead of looping. setAnimation
     * clears it.
     */
    boolean holdLastFrame;
    /**
     * Set by draw when the current sequence wraps or ends, and cleared by setAnimation. Most state
     * machines advance on it.
     */
    boolean animDone;
    /**
     * Tile value met on each side by the last collision probe. move resets all four to -1 so that
     * afterwards it can re-probe only the sides left unset.
     */
    int wallTileUp;
    int wallTileDown;
    int wallTileLeft;
    int wallTileRight;
    /**
     * Two values from the record. A wave trigger treats them as the x range in pixels that arms
     * it, a wave member uses [1] as its respawn height, and a door with -1 in [0] is disabled.
     */
    int[] patrolBounds;
    /**
     * 1 keeps the entity drawn and updated while off-screen. load sets it only for types 23, 25
     * and 41, and nothing in reset or load clears it.
     */
    int alwaysActive;
    /**
     * Counts qualifying AI updates toward the next attack or random move; handleInput and reset
     * zero it.
     */
    int actionCount;
    /**
     * Per-type scratch value: a type to return to for transformed forms, an item cooldown count
     * for type 51, a prompt state (1 shown, -1 withdrawn) for interactive objects, or a one-shot
     * flag.
     */
    int stateCounter;
    /**
     * Per-type counter: the stage 102 reinforcement clock, type 22's heal count or type 25's
     * projectile number. The type 59 branch reads 100 in slot 0 as the stage 104 companion having
     * ended.
     */
    private int spawnCounter;
    /**
     * Ground line saved by markAirborne when knocked upward; 0 means grounded. Shadows and
     * collisions use it while airborne, and landIfGrounded snaps back onto it. Type 41 reuses it
     * as a landing height.
     */
    int pendingY = 0;
    /**
     * Power this entity deals on applyDamage's player path, before defence is subtracted.
     */
    private int attackPower = 0;
    /**
     * Health at spawn. It is the denominator of the health bar and the base of type 22's heal
     * threshold.
     */
    private int maxHealth = 0;
    /**
     * Set by markAirborne and cleared on landing. While set, collideX measures rows from pendingY
     * and collideY never stops vertical motion.
     */
    boolean inAir = false;
    /**
     * Pairs a type 37 block with the player while pushing; move carries the player along only
     * while the block has it set.
     */
    public boolean isPendingMove = false;
    /**
     * Hit-pause frames set by checkHit. While positive, move zeroes every step and the current
     * animation frame lasts that many ticks longer; draw clears it when the frame advances.
     */
    private int cooldown;
    /**
     * Wander timer and its random limit, used by resetTimer and tickTimer to end a walk after a
     * while.
     */
    private int waitTimer = 0;
    private int waitLimit = 0;

    /**
     * Allocates the fixed-size arrays once; the other fields keep their Java defaults or declared
     * values until load or reset runs.
     */
    public Creature()
    {
        flags = new boolean[4];
        offsets = new int[4];
        hitBox = new int[4];
        patrolBounds = new int[2];
    }

    /**
     * Returns the slot to an empty state: no sheet, animation -1 and no script target. variant,
     * subState, health, alwaysActive, minX, maxX, patrolBounds, inAir, cooldown and isPendingMove
     * keep their values, so a later load or spawnAt must set any of these it relies on.
     */
    public final void reset()
    {
        attackPower = 0;
        maxHealth = 0;
        pendingY = 0;
        sheet = null;
        overlay = null;
        posX = 0;
        posY = 0;
        tileX = 0;
        tileY = 0;
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        actionCount = 0;
        for(int i = 0; i < 4; i++)
        {
            flags[i] = false;
            offsets[i] = 0;
            hitBox[i] = 0;
        }
        frame = 0;
        frameTick = 0;
        state = -1;
        frameIndex = 0;
        type = 0;
        stateCounter = 0;
        spawnCounter = 0;
        holdLastFrame = false;
        animDone = false;
        recoilTimer = 0;
        targetIndex = -1;
        aggressive = false;
        skipAi = false;
        hasTarget = false;
        passive = false;
        hidden = false;
    }

    /**
     * Reads one 11-entry record starting at pos: type, state, flag bits, variant, subState, two
     * patrol values, x, y, minX and maxX, the last four in pixels. Example: a bit field of 0x29
     * yields mirrored, active and passive.
     */
    public void load(short[] data, int pos, int index)
    {
        // A new overlay per load discards any floating text left by the slot's previous occupant.
        overlay = new SpriteSheet();
        overlay.index = -1;
        this.index = index;
        type = data[pos++];
        // The sheet must be chosen before the setAnimation call below, which reads frame and speed
        // data from it.
        sheet = Camera.spriteSheets[type];
        state = data[pos++];
        short bits = data[pos++];
        flags[0] = (bits & 1) != 0;
        flags[1] = (bits & 2) != 0;
        flags[2] = (bits & 4) != 0;
        flags[3] = (bits & 8) != 0;
        // Bit 0x10 is not read here. A passive entity skips update's per-type movement and
        // behaviour switches.
        passive = (bits & 0x20) != 0;
        hidden = (bits & 0x40) != 0;
        // Facing decides the sign of offsetX from the start, matching what setMirrored keeps
        // later.
        offsetX = flags[0] ? baseOffsetX : -baseOffsetX;
        variant = data[pos++];
        subState = data[pos++];
        patrolBounds[0] = data[pos++];
        patrolBounds[1] = data[pos++];
        // Coordinates arrive in pixels and are shifted into fixed point, so x 100 becomes 25600.
        posX = data[pos++] << 8;
        posY = data[pos++] << 8;
        minX = data[pos++] << 8;
        maxX = data[pos] << 8;
        // Starts the loaded animation with its sheet speeds, already signed by the mirror and flip
        // bits read above.
        setAnimation(state, 1);
        offsetY = -44;
        targetIndex = -1;
        actionCount = 0;
        stateCounter = 0;
        spawnCounter = 0;
        // On stage 105 a type 35 container stays inactive once statusFlags[4] is 0. That is the
        // value the type 27 pickup in state 7 writes when its item is taken.
        switch(GameScreen.stageId)
        {
        case 105:
            if(GameData.statusFlags[4] == 0 && type == 35)
            {
                flags[3] = false;
            }
            break;

        default:
            break;
        }
        // Types below choose stats and special flags. An unlisted type keeps whatever health and
        // attack the slot held before.
        switch(type)
        {
        // Common enemies record their own type in subState, used later for rewards and wave
        // respawns, and take a stat tier from the chapter, stageId / 100.
        case 10:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
            subState = type;
            // Tier by chapter: stage 305 is chapter 3, where type 33 gets variant 2 and type 34
            // variant 4. In chapters 3 to 7 a type 10 keeps the variant from its record, while
            // chapters 1 and 2 set it to 0.
            switch(GameScreen.stageId / 100)
            {
            case 1:
                if(type == 30)
                {
                    variant = 1;
                    break;
                }
                variant = 0;
                break;

            case 2:
                if(type == 30)
                {
                    variant = 3;
                    break;
                }
                if(type != 34 && type != 31)
                {
                    variant = 0;
                    break;
                }
                variant = 1;
                break;

            case 3:
                switch(type)
                {
                case 30:
                    variant = 3;
                    break;

                case 31:
                    variant = 1;
                    break;

                case 32:
                    variant = 1;
                    break;

                case 33:
                    variant = 2;
                    break;

                case 34:
                    variant = 4;
                    break;

                default:
                    break;
                }
                break;

            case 4:
                switch(type)
                {
                case 30:
                    variant = 7;
                    break;

                case 31:
                    variant = 6;
                    break;

                case 32:
                    variant = 1;
                    break;

                case 33:
                    variant = 5;
                    break;

                case 34:
                    variant = 8;
                    break;

                default:
                    break;
                }
                break;

            case 5:
            case 6:
                switch(type)
                {
                case 30:
                    variant = 7;
                    break;

                case 31:
                    variant = 8;
                    break;

                case 32:
                    variant = 2;
                    break;

                case 33:
                    variant = 7;
                    break;

                case 34:
                    variant = 5;
                    break;

                default:
                    break;
                }
                break;

            case 7:
                switch(type)
                {
                case 30:
                    variant = 11;
                    break;

                case 31:
                    variant = 8;
                    break;

                case 32:
                    variant = 2;
                    break;

                case 33:
                    variant = 10;
                    break;

                case 34:
                    variant = 12;
                    break;

                default:
                    break;
                }
                break;

            default:
                break;
            }
            // Stage 102 gives a fixed 2000 health whatever the tier. maxHealth is copied from
            // health so the bar starts full.
            if(GameScreen.stageId == 102)
            {
                health = 2000;
            } else
            {
                health = GameData.calcEnemyHealth(variant, false);
            }
            maxHealth = health;
            attackPower = GameData.calcEnemyAttack(variant, false);
            return;

        // Bosses and special kinds use fixed numbers. Types 23 and 25 are also always active, so
        // they keep updating off-screen, and aggressive, so move stops them at walls and the
        // scroll edge.
        case 21:
            health = 5000;
            maxHealth = health;
            attackPower = 30;
            return;

        case 22:
            health = 100000;
            maxHealth = health;
            attackPower = 700;
            return;

        case 23:
            alwaysActive = 1;
            aggressive = true;
            health = 60000;
            maxHealth = health;
            attackPower = 180;
            return;

        case 24:
            health = 80000;
            maxHealth = health;
            attackPower = 300;
            return;

        case 25:
            alwaysActive = 1;
            aggressive = true;
            health = 25000;
            maxHealth = health;
            attackPower = 110;
            break;

        case 26:
            health = 10000;
            maxHealth = health;
            attackPower = 50;
            return;

        case 38:
            health = 100;
            return;

        // Type 41 runs without tile collision and stays active off-screen.
        case 41:
            skipAi = true;
            alwaysActive = 1;
            return;

        // HUD icon. An even (cooling) state whose statusFlags slot is not -1 starts in the ready
        // state one below and raises its ready flag; with -1 it stays cooling. Example: state 4
        // with statusFlags[1] at 0 becomes animation 3 and sets item19Ready.
        case 51:
            switch(state)
            {
            case 2:
                if(GameData.statusFlags[0] == -1)
                {
                    return;
                }
                setAnimation(1, 1);
                GameData.item18Ready = true;
                return;

            case 4:
                if(GameData.statusFlags[1] == -1)
                {
                    return;
                }
                setAnimation(3, 1);
                GameData.item19Ready = true;
                return;

            case 6:
                if(GameData.statusFlags[2] == -1)
                {
                    return;
                }
                setAnimation(5, 1);
                GameData.item20Ready = true;
                return;

            case 8:
                if(GameData.statusFlags[3] == -1)
                {
                    return;
                }
                GameData.item21Ready = true;
                setAnimation(7, 1);
                return;

            case 12:
                if(GameData.statusFlags[5] == -1)
                {
                    return;
                }
                setAnimation(11, 1);
                GameData.assistReady = true;
                break;

            default:
                break;
            }
            return;

        default:
            break;
        }
    }

    /**
     * Draws the entity only if it is in one of the first five slots, always active or visible,
     * then advances its animation whether or not it was drawn. cameraX and cameraY are pixel
     * offsets subtracted from the position.
     */
    public final void draw(int cameraX, int cameraY)
    {
        if(index < 5 || alwaysActive == 1 || Camera.isVisible(this))
        {
            int screenX;
            int screenY;
            // Type 51 is placed in screen space: its position is not shifted by the camera.
            if(type == 51)
            {
                screenX = posX >> 8;
                screenY = posY >> 8;
            } else
            {
                screenX = (posX >> 8) - cameraX;
                screenY = (posY >> 8) - cameraY;
            }
            // shadow under ground-based creatures
            if((type <= 3 || type >= 5 && type <= 10 || type >= 14 && type <= 18 || type >= 20 && type <= 26
                    || type >= 30 && type <= 35 || type == 44 || type == 48 || type == 49 || type == 113)
                    && (type != 5 || state != 10) && (type != 33 || state != 15) && type != 7)
            {
                // While airborne the shadow stays on the saved ground line pendingY, marking where
                // the entity will land.
                if(pendingY >> 8 > 0)
                {
                    unnamed.DrawUtil.drawRegion(GameScreen.graphics, GameScreen.shadowImage, screenX, (pendingY >> 8) - Camera.cameraY - 5, 0, 0, 51, 24, 3);
                } else
                {
                    unnamed.DrawUtil.drawRegion(GameScreen.graphics, GameScreen.shadowImage, screenX, screenY - 5, 0, 0, 51, 24, 3);
                }
            }
            // The "obtained" label is shown only for overlay index 19 in state 0. It is suppressed
            // on stages 401 and 801 and while a script runs.
            if(overlay.index == 19 && state == 0 && GameScreen.stageId != 401 && GameScreen.stageId != 801 && !GameScreen.scriptRunning)
            {
                unnamed.GameState.drawString(GameScreen.graphics, GameData.obtainedLabel, screenX, screenY + offsetY - 6, 0xffff00, 0, 33);
            }
            // Floating text rises 5 px per drawn frame from its start point. time advances after
            // drawing, so the text shows for time 0 to 10, eleven frames, ending 50 px up.
            if(overlay.active)
            {
                unnamed.GameState.drawString(GameScreen.graphics, overlay.text, overlay.x - Camera.cameraX, overlay.y - overlay.time * 5 - Camera.cameraY, 0xff0000, 0xffffff, 17);
                overlay.time++;
                if(overlay.time > 10)
                {
                    overlay.active = false;
                }
            }
            // Mirroring and flipping apply to every sprite part: each part's offset is negated and
            // the matching transform bit toggled.
            boolean mirrored = flags[0];
            boolean flipped = flags[1];
            SpriteSheet spriteSheet = sheet;
            try
            {
                // parts[frame] holds four shorts per piece: region number, transform bits, x
                // offset and y offset. boxes holds four shorts per region: x, y, width and height
                // on the sheet image.
                short[] parts = spriteSheet.parts[frame];
                int width = spriteSheet.image.getWidth();
                int height = spriteSheet.image.getHeight();
                for(int p = 0; p < parts.length; p += 4)
                {
                    int region = parts[p] << 2;
                    int transform = parts[p + 1];
                    int srcX = spriteSheet.boxes[region];
                    int srcY = spriteSheet.boxes[region + 1];
                    int srcW = spriteSheet.boxes[region + 2];
                    int srcH = spriteSheet.boxes[region + 3];
                    // Regions that run past the image edge are trimmed. One lying wholly outside
                    // ends with no width or height and is skipped.
                    if(srcX + srcW > width)
                    {
                        srcW = width - srcX;
                    }
                    if(srcY + srcH > height)
                    {
                        srcH = height - srcY;
                    }
                    if(srcW > 0 && srcH > 0)
                    {
                        int drawX;
                        if(mirrored)
                        {
                            drawX = screenX - parts[p + 2];
                            // Bit 1 of transform mirrors horizontally and bit 2 flips vertically,
                            // as the remapping cases below show. XOR with the entity's own
                            // mirroring therefore cancels a part that is already mirrored.
                            transform ^= 1;
                        } else
                        {
                            drawX = screenX + parts[p + 2];
                        }
                        int drawY;
                        if(flipped)
                        {
                            drawY = screenY - parts[p + 3];
                            transform ^= 2;
                        } else
                        {
                            drawY = screenY + parts[p + 3];
                        }
                        int drawW;
                        int drawH;
                        // Bit 4 turns the part a quarter turn, so its drawn width and height are
                        // the source height and width, and the anchor shifts by the rotated size.
                        if((transform & 4) != 0)
                        {
                            if((transform & 1) == 0)
                            {
                                drawX -= srcH;
                            }
                            if((transform & 2) != 0)
                            {
                                drawY -= srcW;
                            }
                            drawW = srcH;
                            drawH = srcW;
                        } else
                        {
                            if((transform & 1) != 0)
                            {
                                drawX -= srcW;
                            }
                            if((transform & 2) != 0)
                            {
                                drawY -= srcH;
                            }
                            drawW = srcW;
                            drawH = srcH;
                        }
                        // The image is drawn whole at drawX - srcX, drawY - srcY and only the clip
                        // selects the region, so the region's corner is remapped to where it lies
                        // in the transformed image. Example: on a 256-wide sheet, a region at x 10
                        // and width 20 mirrored (case 1) starts at 256 - 10 - 20 = 226.
                        switch(transform)
                        {
                        case 1:
                            srcX = width - srcX - srcW;
                            break;

                        case 2:
                            srcY = height - srcY - srcH;
                            break;

                        case 3:
                            srcX = width - srcX - srcW;
                            srcY = height - srcY - srcH;
                            break;

                        case 4:
                        {
                            int oldX = srcX;
                            srcX = height - srcY - srcH;
                            srcY = oldX;
                            break;
                        }

                        case 5:
                        {
                            int oldX = srcX;
                            srcX = srcY;
                            srcY = oldX;
                            break;
                        }

                        case 6:
                        {
                            int oldX = srcX;
                            srcX = height - srcY - srcH;
                            srcY = width - oldX - srcW;
                            break;
                        }

                        case 7:
                        {
                            int oldX = srcX;
                            srcX = srcY;
                            srcY = width - oldX - srcW;
                            break;
                        }

                        // Any other transform value, including 0, draws untransformed.
                        default:
                            transform = 0;
                            break;
                        }
                        // Parts entirely above or below the 240-pixel-high view are skipped;
                        // partly visible ones get a clip cut at the top or bottom of the view.
                        if(drawY + drawH >= 0 && drawY < 240)
                        {
                            if(drawY < 0)
                            {
                                GameScreen.graphics.setClip(drawX, 0, drawW, drawH + drawY);
                                GameScreen.graphics.clipRect(drawX, 0, drawW, drawH + drawY);
                            } else
                            if(drawY + drawH > 240)
                            {
                                GameScreen.graphics.setClip(drawX, drawY, drawW, 240 - drawY);
                                GameScreen.graphics.clipRect(drawX, drawY, drawW, 240 - drawY);
                            } else
                            {
                                GameScreen.graphics.setClip(drawX, drawY, drawW, drawH);
                                GameScreen.graphics.clipRect(drawX, drawY, drawW, drawH);
                            }
                            // The full sheet is placed so the source region lands at drawX, drawY,
                            // and the clip set above hides the rest of the sheet.
                            if(transform == 0)
                            {
                                GameScreen.graphics.drawImage(spriteSheet.image, drawX - srcX, drawY - srcY, 20);
                            } else
                            {
                                unnamed.DrawUtil.drawTransformed(GameScreen.graphics, spriteSheet.image, drawX - srcX, drawY - srcY, transform);
                            }
                        }
                    }
                }
            }
            catch(Exception exception)
            {
                // Any failure while drawing parts, such as frame -1 or an index outside the
                // tables, is printed with the sheet's type, and the rest of draw still runs.
                System.out.println(new StringBuffer("\u9519\u8bef ID = ").append(spriteSheet.type).append(exception).toString());
            }
            // Type 2 in states 3 to 18 shows a bar 50 px above its box top whose red fill is
            // GameScreen.flashTimer pixels wide.
            if(type == 2 && state >= 3 && state <= 18)
            {
                unnamed.DrawUtil.setClip(GameScreen.graphics, 0, 0, 320, 240);
                GameScreen.graphics.setColor(0xffffff);
                GameScreen.graphics.drawRect(screenX - 30, screenY + offsets[1] - 50, 60, 5);
                unnamed.DrawUtil.fillRect(GameScreen.graphics, 0xff0000, screenX + 1 - 30, screenY + 1 + offsets[1] - 50, GameScreen.flashTimer, 4);
            }
            // The test on type 33 reduces to state 15, so type 33 loses its bar only in that
            // state, the projectile state that updateFighter starts in the next slot.
            switch(type)
            {
            case 14:
            case 15:
            case 16:
            case 17:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                if(type == 33 && (type != 33 || state == 15))
                {
                    break;
                }
                drawHealthBar(screenX, screenY, false);
                break;

            default:
                break;
            }
            // A black rectangle over the icon shrinks as stateCounter counts toward the state's
            // limit (300, 900, 1050, 1800, 300). Example: state 4 at stateCounter 450 gives y 219
            // + 9 = 228 and height 9, half of the 18-pixel icon.
            if(type == 51)
            {
                // item cooldown overlays
                switch(state)
                {
                case 0:
                    GameScreen.drawHud();
                    break;

                case 2:
                    unnamed.DrawUtil.fillRect(GameScreen.graphics, 0, 86, 219 + stateCounter * 18 / 300, 18, 18 - stateCounter * 18 / 300);
                    break;

                case 4:
                    unnamed.DrawUtil.fillRect(GameScreen.graphics, 0, 112, 219 + stateCounter * 18 / 900, 18, 18 - stateCounter * 18 / 900);
                    break;

                case 6:
                    unnamed.DrawUtil.fillRect(GameScreen.graphics, 0, 138, 219 + stateCounter * 18 / 1050, 18, 18 - stateCounter * 18 / 1050);
                    break;

                case 8:
                    unnamed.DrawUtil.fillRect(GameScreen.graphics, 0, 164, 219 + stateCounter * 18 / 1800, 18, 18 - stateCounter * 18 / 1800);
                    break;

                case 12:
                    unnamed.DrawUtil.fillRect(GameScreen.graphics, 0, 216, 219 + stateCounter * 18 / 300, 18, 18 - stateCounter * 18 / 300);
                    break;

                default:
                    break;
                }
            }
        }
        // advance the animation
        if(GameScreen.gameMode == 7 && !GameScreen.paused && !GameScreen.menuOpen && !GameScreen.inMenu || GameScreen.inMenu && type == 44)
        {
            // Runs only in gameMode 7 outside pause and menus, except that type 44 also animates
            // while inMenu. Off-screen entities keep animating because this sits outside the
            // visibility test.
            if(frame != -1 && frameTick >= 0)
            {
                frameTick++;
                // Duration comes from frameData[state][2 * frameIndex + 1]. An out-of-range state
                // or index yields -1, which makes the frame advance on every tick. Example:
                // duration 3 with no cooldown shows the frame for 3 ticks; cooldown 3 stretches
                // that frame to 6.
                int duration = state >= 0 && state < sheet.counts.length
                        ? frameIndex >= 0 && frameIndex < sheet.counts[state] ? sheet.frameData[state][(frameIndex << 1) + 1] : -1
                        : -1;
                if(frameTick >= duration + cooldown)
                {
                    // Hit pause lengthens only the frame that was showing when it was set.
                    cooldown = 0;
                    frameIndex++;
                    if(frameIndex >= sheet.counts[state])
                    {
                        // With holdLastFrame the animation holds its last frame, otherwise it
                        // restarts at frame 0. Both mark animDone.
                        if(holdLastFrame)
                        {
                            frameIndex--;
                        } else
                        {
                            frameIndex = 0;
                        }
                        animDone = true;
                    }
                    // getFrameValue maps the new sequence position to a frame number, and
                    // frameTick starts over for it.
                    frame = sheet.getFrameValue(state, frameIndex);
                    frameTick = 0;
                }
            }
        }
    }

    /**
     * Fill width scales health to the inner width: the small bar is 39 px, so 500 of 1000 health
     * draws 19 px; the large bar is 79 px. The bar sits 20 px above the collision box top, and the
     * division needs maxHealth to be nonzero.
     */
    public final void drawHealthBar(int x, int y, boolean large)
    {
        unnamed.DrawUtil.setClip(GameScreen.graphics, 0, 0, 320, 240);
        GameScreen.graphics.setColor(0xffffff);
        if(large)
        {
            GameScreen.graphics.drawRect(x - 40, y - 20 + offsets[1], 80, 5);
            unnamed.DrawUtil.fillRect(GameScreen.graphics, 0xff0000, x - 40 + 1, y - 19 + offsets[1], health * 79 / maxHealth, 4);
            return;
        }
        GameScreen.graphics.drawRect(x - 20, y - 20 + offsets[1], 40, 3);
        unnamed.DrawUtil.fillRect(GameScreen.graphics, 0xff0000, x - 20 + 1, y - 19 + offsets[1], health * 39 / maxHealth, 2);
    }

    /**
     * True while hit pause remains; move zeroes its steps for that time.
     */
    public final boolean isCoolingDown()
    {
        if(cooldown > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Reports animDone, which draw sets when the current sequence reaches its end.
     */
    public final boolean isDone()
    {
        return animDone;
    }

    /**
     * Reads the raw key bits. Any bit of 0x1010 faces the entity unmirrored with offsetX -speed;
     * otherwise any bit of 0x2040 mirrors it with offsetX +speed. flags[0] is written directly
     * rather than through setMirrored, so it is the following setAnimation that signs the velocity
     * for the new facing.
     */
    public final void handleInput(int anim, int speed)
    {
        int keys;
        if(((keys = GameScreen.keyState) & 0x1010) != 0)
        {
            flags[0] = false;
            offsetX = -speed;
        } else
        if((keys & 0x2040) != 0)
        {
            offsetX = speed;
            flags[0] = true;
        }
        actionCount = 0;
        setAnimation(anim, 1);
    }

    /**
     * Both limits zero mean the entity is unbounded. Otherwise it is out when it has reached minX
     * while facing -x (unmirrored) or maxX while facing +x.
     */
    private boolean isOutOfBounds()
    {
        if(minX == 0 && maxX == 0)
        {
            return false;
        }
        if(posX <= minX && !flags[0] || posX >= maxX && flags[0])
        {
            return true;
        }
        return false;
    }

    /**
     * Looks 16 px ahead in the given direction: past Camera.maxX + 320 going right or at
     * Camera.minX going left. Being within 16 px of the camera's top or bottom also counts.
     * Example: with cameraY 0, any y of 224 or more, or of 16 or less, is outside.
     */
    public static boolean isOutsideView(int x, boolean forward, int y)
    {
        int ahead;
        if((ahead = x + (forward ? 16 : -16)) >= Camera.maxX + 320 && forward || ahead <= Camera.minX && !forward
                || y >= Camera.cameraY + 240 - 16 || y <= Camera.cameraY + 16)
        {
            return true;
        }
        return false;
    }

    /**
     * Probes one pixel beyond the box on the chosen side. collideX may move posX flush against a
     * wall it finds there, so this check can change the position.
     */
    private boolean isWallAhead(boolean right)
    {
        if(collideX(-1, true) && !right || collideX(1, true) && right)
        {
            return true;
        }
        return false;
    }

    /**
     * True outside the 320 by 240 view grown by 60 px on each side; both arguments are in pixels.
     */
    public static boolean isOffScreen(int x, int y)
    {
        if(x < Camera.cameraX + 320 + 60 && x > Camera.cameraX - 60 && y < Camera.cameraY + 240 + 60 && y > Camera.cameraY - 60)
        {
            return false;
        }
        return true;
    }

    /**
     * True when a wall lies one pixel ahead in the facing direction or the entity is at the view
     * edge, as isOutsideView measures it.
     */
    private boolean isBlocked()
    {
        if(!isWallAhead(flags[0]) && !isOutsideView(posX >> 8, flags[0], posY >> 8))
        {
            return false;
        }
        return true;
    }

    /**
     * Starts a new wander count whose limit is 20 plus 20 times nextInt(5); a roll of 2 gives 60
     * updates.
     */
    private void resetTimer()
    {
        waitTimer = 0;
        waitLimit = unnamed.RandomUtil.nextInt(5) * 20 + 20;
    }

    /**
     * Counts one update per call and reports true once every waitLimit calls, restarting the
     * count.
     */
    private boolean tickTimer()
    {
        waitTimer++;
        if(waitTimer >= waitLimit)
        {
            waitTimer = 0;
            return true;
        }
        return false;
    }

    /**
     * Switches kind and sheet only when the type differs. Either way the animation restarts with
     * its sheet speeds, so a call with the same type acts as setAnimation.
     */
    public final void changeType(int newType, int anim)
    {
        if(type == newType)
        {
            setAnimation(anim, 1);
            return;
        }
        type = newType;
        sheet = Camera.spriteSheets[type];
        setAnimation(anim, 1);
    }

    /**
     * An active slot is left untouched. The new entity copies this entity's mirror, flip, pushable
     * and active flags, so it becomes active only if this one is. x and y are fixed point. skipAi
     * is forced on, which turns off the new entity's tile collision until a caller resets it.
     */
    final void spawnAt(int slot, int newType, int anim, int x, int y)
    {
        if(Camera.enemies[slot].flags[3])
        {
            return;
        }
        Camera.enemies[slot].flags[0] = flags[0];
        Camera.enemies[slot].flags[1] = flags[1];
        Camera.enemies[slot].flags[2] = flags[2];
        Camera.enemies[slot].flags[3] = flags[3];
        Camera.enemies[slot].posX = x;
        Camera.enemies[slot].posY = y;
        Camera.enemies[slot].skipAi = true;
        Camera.enemies[slot].changeType(newType, anim);
    }

    /**
     * Hit-effect entities (type 42) switch off once any of animations 0 to 8 has played out.
     */
    private void updateAttack()
    {
        switch(state)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            if(animDone)
            {
                flags[3] = false;
            }
            break;

        default:
            break;
        }
    }

    /**
     * A message or a running script ends the wait at once, as does finishing animation 0. Either way the
     * menu and control locks are released.
     */
    private void updateWait()
    {
        if(GameScreen.messageIndex >= 0 || GameScreen.scriptRunning)
        {
            flags[3] = false;
            GameScreen.inMenu = false;
            GameScreen.controlLocked = false;
            setAnimation(0, 1);
        }
        switch(state)
        {
        case 0:
            if(animDone)
            {
                flags[3] = false;
                GameScreen.inMenu = false;
                GameScreen.controlLocked = false;
                setAnimation(0, 1);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Places one hit effect on the struck entity. A type 1 attacker picks the effect from its
     * state (0 to 4 map to themselves, 6 to 3, 7 to 4, any other state to none); any other
     * attacker uses effect 4. The effect takes the first inactive slot in GameData.groupIds, faces
     * opposite to this entity and sits 2 px lower; with every listed slot busy nothing is shown.
     */
    private void applyToNearby(Creature source)
    {
        int slot = -1;
        if(source.type == 1)
        {
            switch(source.state)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                slot = source.state;
                break;

            case 6:
                slot = 3;
                break;

            case 7:
                slot = 4;
                break;

            default:
                break;
            }
        } else
        {
            slot = 4;
        }
        if(slot == -1)
        {
            return;
        }
        int effectAnim = GameData.sequenceIds[slot];
        for(int i = 0; i < GameData.groupIds.length; i++)
        {
            if(!Camera.enemies[GameData.groupIds[i]].flags[3])
            {
                int target = GameData.groupIds[i];
                if(!Camera.enemies[target].flags[3])
                {
                    Camera.enemies[target].flags[0] = !flags[0];
                    Camera.enemies[target].flags[1] = flags[1];
                    Camera.enemies[target].flags[2] = flags[2];
                    // Copying flags[3] from this active entity is what switches the effect slot
                    // on.
                    Camera.enemies[target].flags[3] = flags[3];
                    Camera.enemies[target].posX = posX;
                    Camera.enemies[target].posY = posY + 512;
                    Camera.enemies[target].subState = subState;
                    Camera.enemies[target].stateCounter = stateCounter;
                    // Mirroring comes before changeType, so the effect's new animation takes its
                    // speeds with the opposite facing.
                    Camera.enemies[target].setMirrored(!flags[0]);
                    Camera.enemies[target].changeType(42, effectAnim);
                }
                // Returns after the first free slot, so at most one effect is placed per call.
                return;
            }
        }
    }

    /**
     * Returns false without doing anything for an inactive entity, one without a frame, an
     * off-screen entity outside the first five slots that is not always active, or while paused;
     * otherwise true. Movement from the current velocity runs before acceleration is added, so a
     * change in acceleration shows on the next frame.
     */
    public boolean update()
    {
        if(!flags[3])
        {
            return false;
        }
        if(frame == -1)
        {
            return false;
        }
        if(index >= 5 && alwaysActive != 1 && !Camera.isVisible(this))
        {
            return false;
        }
        if(GameScreen.paused)
        {
            return false;
        }
        // Records the type for draw, which shows the item label only for entities whose type was
        // 19 here.
        overlay.index = type;
        // Recoil runs down even during scripts, since this precedes the script branch.
        if(recoilTimer > 0)
        {
            recoilTimer--;
        }
        // Passive entities never move on their own and skip the behaviour switch further down,
        // though acceleration still changes their velocity and the script branch still runs.
        if(!passive)
        {
            switch(type)
            {
            case 0:
            case 2:
            case 5:
                move(false);
                break;

            case 10:
            case 14:
            case 15:
            case 16:
            case 17:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                // During a cutscene these kinds stay in place, while types 0, 2 and 5 keep moving.
                if(!GameScreen.cutscene)
                {
                    move(false);
                }
                break;

            case 19:
            case 20:
            case 35:
            case 37:
            case 39:
            case 40:
            case 41:
            case 43:
            case 47:
            case 56:
            case 59:
                if(!GameScreen.cutscene)
                {
                    move(false);
                }
                break;

            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                if(!GameScreen.cutscene)
                {
                    move(false);
                }
                break;

            default:
                break;
            }
        }
        velX += accelX;
        velY += accelY;
        // Caps falling speed at 4096, 16 px per frame, for every type except 65.
        if(type != 65 && velY > 4096)
        {
            velY = 4096;
        }
        // While a script runs, only a reduced set of per-type reactions runs here and the entity's
        // script command is checked; the normal behaviour switch below is skipped.
        if(GameScreen.scriptRunning)
        {
            switch(type)
            {
            case 2:
                updateFading();
                break;

            case 9:
                updateDeath();
                break;

            case 10:
                switch(GameScreen.stageId)
                {
                case 103:
                    // A scripted type 10 on stage 103 dies at the first attacker found and adds to
                    // killCount, which updateDeath checks for 3.
                    if(Camera.findAttacker(this) != null)
                    {
                        startDeath();
                        GameScreen.killCount++;
                    }
                    break;

                case 105:
                case 303:
                case 408:
                case 503:
                case 707:
                    updateScripted();
                    break;

                default:
                    break;
                }
                break;

            case 12:
                // Type 12 entities are removed outright while a script runs.
                flags[3] = false;
                break;

            case 22:
            {
                // While a script runs, type 22 still hurts the player on contact.
                Creature player = Camera.enemies[GameScreen.levelIndex];
                if(player.overlapsWith(this) && canSee(player))
                {
                    player.receiveHit(this);
                }
                break;
            }

            case 25:
                // Type 25 projectiles (state 22) are removed while a script runs.
                if(state == 22)
                {
                    flags[3] = false;
                }
                break;

            case 42:
                updateAttack();
                break;

            case 44:
                updateWait();
                break;

            default:
                break;
            }
            // Column 0 of the script row holds the command; writing 99 to column 7 marks it
            // finished, and targetIndex -1 releases the entity.
            if(targetIndex < 0)
            {
                return true;
            }
            // scripted movement commands
            if(GameScreen.scriptTable[targetIndex][0] == 41)
            {
                // Command 41 lets common enemies fight while the script runs. In scene 1 nothing
                // happens here.
                switch(ScriptRunner.sceneId)
                {
                case 0:
                case 3:
                case 5:
                case 7:
                case 9:
                    switch(type)
                    {
                    case 10:
                    case 30:
                        updateBasicEnemy();
                        break;

                    default:
                        break;
                    }
                    break;

                case 1:
                    break;

                default:
                    switch(type)
                    {
                    case 10:
                    case 30:
                        updateBasicEnemy();
                        break;

                    default:
                        break;
                    }
                    // Outside the listed scenes, an idle type 10 completes the command once no
                    // type 2 entity remains.
                    if(!Camera.hasEntityType(2) && type == 10 && state == 0)
                    {
                        GameScreen.scriptTable[targetIndex][7] = 99;
                        targetIndex = -1;
                    }
                    break;
                }
            } else
            if(GameScreen.scriptTable[targetIndex][0] == 6)
            {
                // Command 6 completes when the current animation has played out.
                if(animDone)
                {
                    GameScreen.scriptTable[targetIndex][7] = 99;
                    targetIndex = -1;
                }
            } else
            if(GameScreen.scriptTable[targetIndex][0] == 7)
            {
                // Command 7 completes when posX is within one frame's movement of tileX. Example:
                // tileX 200 and velX 512 accept posX from 50688 to 51712. The entity then drops
                // from its walking animation to the one four lower.
                if(posX >= (tileX << 8) - Math.abs(velX) && posX <= (tileX << 8) + Math.abs(velX))
                {
                    setAnimation(state - 4, 1);
                    GameScreen.scriptTable[targetIndex][7] = 99;
                    targetIndex = -1;
                }
            } else
            if(GameScreen.scriptTable[targetIndex][0] == 8 && posY >= (tileY << 8) - Math.abs(velY)
                    && posY <= (tileY << 8) + Math.abs(velY))
            {
                // Command 8 is the vertical counterpart, comparing posY with tileY.
                setAnimation(state - 4, 1);
                GameScreen.scriptTable[targetIndex][7] = 99;
                targetIndex = -1;
            }
            return true;
        }
        if(!passive)
        {
            switch(type)
            {
            case 2:
                updateFading();
                break;

            case 3:
                updateFlee();
                break;

            case 5:
                // Type 5 turns off its tile collision and in state 0 switches off once it is more
                // than 60 px outside the view.
                skipAi = true;
                switch(state)
                {
                case 0:
                    if(isOffScreen(posX >> 8, posY >> 8))
                    {
                        flags[3] = false;
                    }
                    break;

                default:
                    break;
                }
                break;

            case 7:
                // Pinned 40 px left of the view's right edge each frame. The additions bind before
                // the shift, so the pixel sum is what gets converted to fixed point.
                posX = 320 + Camera.cameraX - 40 << 8;
                break;

            case 9:
                updateDeath();
                break;

            case 10:
                switch(GameScreen.stageId)
                {
                case 105:
                case 303:
                case 408:
                case 503:
                case 707:
                    updateScripted();
                    break;

                default:
                    updateBasicEnemy();
                    break;
                }
                break;

            case 11:
                updateWave();
                break;

            case 12:
                skipAi = true;
                switch(state)
                {
                case 0:
                case 1:
                    if(animDone)
                    {
                        flags[3] = false;
                    }
                    break;

                default:
                    break;
                }
                break;

            case 13:
                // On the listed stages a variant 2 entity in state 2 activates the two slots just
                // below it once the entity three slots below is in state 1.
                if(!GameScreen.cutscene && GameScreen.messageIndex < 0)
                {
                    switch(state)
                    {
                    case 0:
                        if(GameScreen.controlLocked) {}
                        break;

                    case 1:
                        if(GameScreen.controlLocked) {}
                        break;

                    case 2:
                        if(!GameScreen.controlLocked && variant == 2)
                        {
                            switch(GameScreen.stageId)
                            {
                            case 204:
                            case 405:
                            case 504:
                            case 704:
                                // This reaches back three slots, so the entity must sit at index 3
                                // or higher.
                                if(GameScreen.enemies[index - 3].state == 1)
                                {
                                    GameScreen.enemies[index - 1].flags[3] = true;
                                    GameScreen.enemies[index - 2].flags[3] = true;
                                }
                                break;

                            default:
                                break;
                            }
                        }
                        break;

                    default:
                        break;
                    }
                }
                break;

            case 14:
            case 15:
            case 16:
            case 17:
            {
                // Transformed forms: contact hurts the player and zero health starts death. After
                // subState passes 300, on the 302nd update, the form reverts to the type kept in
                // stateCounter, in animation 0.
                Creature player = Camera.enemies[GameScreen.levelIndex];
                if(player.overlapsWith(this) && canSee(player))
                {
                    player.receiveHit(this);
                }
                if(health <= 0)
                {
                    startDeath();
                }
                // transformed creatures revert after a while
                if(subState++ > 300)
                {
                    subState = 0;
                    changeType(stateCounter, 0);
                }
                switch(state)
                {
                case 0:
                    // Idle: actionCount climbs on each update with the player near, no hit landing
                    // and the animation done; on the seventh such update a random move and a new
                    // wander limit are chosen.
                    if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled && isDone())
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            pickRandomAction();
                            actionCount = 0;
                            resetTimer();
                        }
                    }
                    break;

                case 1:
                case 2:
                case 3:
                    // Walking stops at once under control lock. With the player near and no hit,
                    // it returns to idle when AI is off or when the walk loop has ended.
                    if(GameScreen.controlLocked)
                    {
                        setAnimation(0, 1);
                        break;
                    }
                    if(isNearPlayer() && !checkHit())
                    {
                        if(!GameScreen.aiEnabled)
                        {
                            setAnimation(0, 1);
                        } else
                        if(isDone())
                        {
                            setAnimation(0, 1);
                        }
                    }
                    break;

                case 4:
                    // Animations 4 and 5 return to idle when they finish.
                    if(isDone())
                    {
                        setAnimation(0, 1);
                    }
                    break;

                case 5:
                    if(isDone())
                    {
                        setAnimation(0, 1);
                    }
                    break;

                default:
                    break;
                }
                break;
            }

            case 18:
                updateType18();
                break;

            case 19:
                updateCheckpoint();
                break;

            case 21:
                updateType21();
                break;

            case 22:
                updateType22();
                break;

            case 23:
                updateType23();
                break;

            case 24:
                updateType24();
                break;

            case 25:
                updateType25();
                break;

            case 26:
                updateType26();
                break;

            case 27:
            {
                // item pickups
                Creature player = Camera.enemies[GameScreen.levelIndex];
                // Each pickup state grants one item when the player's box touches it. The
                // inventory gains the item, and for some items its statusFlags slot becomes 0,
                // which load and type 51 read as available. The HUD icon in slots 26 to 29 may
                // take its ready animation and a message may open. The pickup then switches off
                // and the player shows the floating label.
                switch(state)
                {
                // State 0 (item 18) is the pickup updateDeath drops on stage 102 after seven
                // kills; the door on that stage stays shut while it lies untaken and
                // statusFlags[0] is still -1.
                case 0:
                    if(isOnTarget())
                    {
                        GameData.updateInventory(0, 18, 1);
                        GameData.statusFlags[0] = 0;
                        GameData.item18Ready = true;
                        GameScreen.enemies[26].setAnimation(1, 1);
                        GameScreen.openMessage(51, 53);
                        flags[3] = false;
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(18)).toString());
                    }
                    break;

                case 1:
                    if(isOnTarget())
                    {
                        GameData.updateInventory(0, 19, 1);
                        GameData.statusFlags[1] = 0;
                        GameData.item19Ready = true;
                        GameScreen.openMessage(49, 53);
                        GameScreen.enemies[27].setAnimation(3, 1);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(19)).toString();
                        flags[3] = false;
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(19)).toString());
                    }
                    break;

                case 2:
                    if(isOnTarget())
                    {
                        GameData.updateInventory(0, 20, 1);
                        GameData.statusFlags[2] = 0;
                        GameData.item20Ready = true;
                        GameScreen.openMessage(48, 53);
                        GameScreen.enemies[28].setAnimation(5, 1);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(20)).toString();
                        flags[3] = false;
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(20)).toString());
                    }
                    break;

                case 3:
                    if(isOnTarget())
                    {
                        // State 3 (item 21) is the pickup updateDeath spawns on stage 103 after
                        // three kills, and that stage's door stays shut while it lies untaken.
                        GameData.updateInventory(1, 21, 1);
                        GameData.statusFlags[3] = 0;
                        GameData.item21Ready = true;
                        GameScreen.enemies[29].setAnimation(7, 1);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(21)).toString();
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(21)).toString());
                        GameScreen.openMessage(8, 53);
                        flags[3] = false;
                    }
                    break;

                case 7:
                    if(isOnTarget())
                    {
                        flags[3] = false;
                        GameData.updateInventory(1, 25, 1);
                        GameData.statusFlags[4] = 0;
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(25)).toString();
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(25)).toString());
                        GameScreen.openMessage(22, 13);
                    }
                    break;

                case 9:
                    if(isOnTarget())
                    {
                        flags[3] = false;
                        GameData.updateInventory(0, 27, 1);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(27)).toString();
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(27)).toString());
                    }
                    break;

                case 10:
                    if(isOnTarget())
                    {
                        flags[3] = false;
                        GameData.updateInventory(1, 13, 1);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(13)).toString();
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(13)).toString());
                    }
                    break;

                case 12:
                    if(isOnTarget())
                    {
                        GameData.updateInventory(1, 14, 1);
                        GameData.statusFlags[6] = 0;
                        GameScreen.openMessage(52, 53);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(14)).toString();
                        flags[3] = false;
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(14)).toString());
                    }
                    break;

                case 13:
                    if(isOnTarget())
                    {
                        flags[3] = false;
                        GameData.updateInventory(1, 16, 1);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(16)).toString();
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(16)).toString());
                    }
                    break;

                case 14:
                    if(isOnTarget())
                    {
                        flags[3] = false;
                        GameData.updateInventory(1, 15, 1);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(15)).toString();
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(15)).toString());
                    }
                    break;

                case 15:
                // States 15 to 17 are the random drops from updateDeath. The item number is state
                // - 12, so state 16 grants item 4.
                case 16:
                case 17:
                    if(isOnTarget())
                    {
                        flags[3] = false;
                        int item = state - 12;
                        GameData.updateInventory(0, item, 1);
                        new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(item)).toString();
                        player.overlay.start(player.posX >> 8, (player.posY >> 8) + player.offsets[1] - 20, 0, false,
                                new StringBuffer(String.valueOf(GameData.obtainedLabel)).append(GameData.getItemName(item)).toString());
                    }
                    break;

                default:
                    break;
                }
                break;
            }

            case 28:
                updateRespawn();
                break;

            case 29:
                updateDoor();
                break;

            case 30:
            case 31:
            case 33:
            case 34:
                // Types 30, 31, 33 and 34 share updateFighter; type 32 has its own branch below.
                updateFighter();
                break;

            case 32:
            {
                // Type 32 never dies outright: at zero health it plays animation 4 and then
                // returns as type 31, with health and attack recomputed for its variant.
                Creature player = Camera.enemies[GameScreen.levelIndex];
                if(player.overlapsWith(this) && canSee(player))
                {
                    player.receiveHit(this);
                }
                if(health <= 0 && state != 4)
                {
                    setAnimation(4, 1);
                }
                switch(state)
                {
                case 0:
                    if(!GameScreen.controlLocked && isNearPlayer() && !checkHit())
                    {
                        // Idle type 32 only shoves the player out of its box and turns to face
                        // them.
                        pushAside();
                        if(!isFacing(player))
                        {
                            setMirrored(!flags[0]);
                        }
                    }
                    break;

                case 3:
                    pushAside();
                    if(!checkHit() && isDone())
                    {
                        if(isDead())
                        {
                            setAnimation(4, 1);
                        } else
                        {
                            setAnimation(0, 1);
                        }
                    }
                    break;

                case 4:
                    if(isDone())
                    {
                        health = GameData.calcEnemyHealth(variant, false);
                        maxHealth = health;
                        attackPower = GameData.calcEnemyAttack(variant, false);
                        changeType(31, 0);
                    }
                    break;

                default:
                    break;
                }
                break;
            }

            // Containers turn off collision, react to hits in states 0 and 4, and turn into the
            // reward chosen by variant when the opened animation (1 or 5) ends. Example: variant
            // 15 becomes a type 27 pickup in state 14, which grants item 15; variant 3000 becomes
            // a gold pickup that awardGold pays as 3000.
            case 35:
                skipAi = true;
                switch(state)
                {
                case 0:
                case 4:
                    checkHit();
                    break;

                case 1:
                case 5:
                    if(isDone())
                    {
                        switch(variant)
                        {
                        case 5:
                            changeType(27, 17);
                            break;

                        case 15:
                            changeType(27, 14);
                            break;

                        case 16:
                            changeType(27, 13);
                            break;

                        case 25:
                            changeType(27, 7);
                            break;

                        case 27:
                            changeType(27, 9);
                            break;

                        case 3000:
                            changeType(45, 0);
                            break;

                        default:
                            break;
                        }
                    }
                    break;

                case 3:
                    // State 3 falls until landIfGrounded reports the ground, then rests in state
                    // 0.
                    if(landIfGrounded())
                    {
                        setAnimation(0, 1);
                    }
                    break;

                default:
                    break;
                }
                break;

            case 36:
                // Type 36 hurts the player on contact within 20 px vertically, only in gameMode 7,
                // and keeps the player out of its box while idle.
                if(GameScreen.gameMode == 7)
                {
                    Creature player = Camera.enemies[GameScreen.levelIndex];
                    if(player.overlapsWith(this) && canSee(player) && isWithinY(5120))
                    {
                        player.receiveHit(this);
                    }
                    switch(state)
                    {
                    case 0:
                        pushAside();
                        break;

                    default:
                        break;
                    }
                }
                break;

            case 37:
                // pushable block
                if(!GameScreen.cutscene)
                {
                    // aggressive makes move stop the block at walls and view edges.
                    aggressive = true;
                    Creature player = Camera.enemies[GameScreen.levelIndex];
                    // When the grip set by grab (stateCounter 1) is lost because the boxes no
                    // longer touch, the block hides the prompt and returns to idle, and
                    // stateCounter -1 keeps this from repeating.
                    if(isNearPlayer() && !isOnTarget() && stateCounter == 1)
                    {
                        GameScreen.showPrompt(-1, -1);
                        setAnimation(0, 1);
                        stateCounter = -1;
                        isPendingMove = false;
                        player.isPendingMove = true;
                    }
                    if(GameScreen.messageIndex < 0)
                    {
                        switch(state)
                        {
                        case 0:
                            if(!GameScreen.controlLocked)
                            {
                                pushBack();
                                // Only the main player (levelIndex 0) in a non-idle state grabs
                                // the block, and only by moving toward it on either axis, for
                                // instance with velX above 0 and the block to the right.
                                if(isNearPlayer() && isOnTarget() && GameScreen.levelIndex == 0 && player.state != 0)
                                {
                                    if(player.velY < 0 && posY < player.posY)
                                    {
                                        grab(player);
                                    }
                                    if(player.velY > 0 && posY > player.posY)
                                    {
                                        grab(player);
                                    }
                                    if(player.velX < 0 && posX < player.posX)
                                    {
                                        grab(player);
                                    }
                                    if(player.velX > 0 && posX > player.posX)
                                    {
                                        grab(player);
                                    }
                                }
                            }
                            break;

                        case 1:
                            pushBack();
                            // State 1 waits while the player holds animation 9. A direction key
                            // pointing at the block picks the push for that side (2 right, 3 left,
                            // 4 up, 5 down); otherwise the grip ends.
                            if(player.state == 9)
                            {
                                if(GameScreen.isLeftPressed(false) && player.posX < posX)
                                {
                                    setAnimation(3, 1);
                                }
                                if(player.posX > posX && GameScreen.isRightPressed(false))
                                {
                                    setAnimation(2, 1);
                                }
                                if(GameScreen.isDownPressed(false) && player.posY < posY)
                                {
                                    setAnimation(5, 1);
                                }
                                if(GameScreen.isUpPressed(false) && player.posY > posY)
                                {
                                    setAnimation(4, 1);
                                }
                                break;
                            }
                            setAnimation(0, 1);
                            break;

                        case 2:
                            pushBack();
                            // A push lasts while its key is held; release returns both block and
                            // player to idle.
                            if(!GameScreen.isRightPressed(false))
                            {
                                release(player);
                            }
                            break;

                        case 3:
                            pushBack();
                            if(!GameScreen.isLeftPressed(false))
                            {
                                release(player);
                            }
                            break;

                        case 4:
                            pushBack();
                            if(!GameScreen.isUpPressed(false))
                            {
                                release(player);
                            }
                            break;

                        case 5:
                            pushBack();
                            if(!GameScreen.isDownPressed(false))
                            {
                                release(player);
                            }
                            break;

                        default:
                            break;
                        }
                    }
                }
                break;

            case 38:
            {
                // Breakable and trap states. State 0 shoves the player and starts breaking at zero
                // health, and state 1 leads to 2, which switches the entity off.
                Creature player = Camera.enemies[GameScreen.levelIndex];
                switch(state)
                {
                case 0:
                    if(!checkHit())
                    {
                        pushAside();
                    }
                    if(isDead())
                    {
                        setAnimation(1, 1);
                    }
                    break;

                case 1:
                    if(isDone())
                    {
                        setAnimation(2, 1);
                    }
                    break;

                case 2:
                    if(isDone())
                    {
                        flags[3] = false;
                    }
                    break;

                case 3:
                    if(player.overlapsWith(this) && canSee(player))
                    {
                        player.receiveHit(this);
                    }
                    // On stage 106 a variant 2 entity touched by the player shakes the camera,
                    // starts event 1061 and moves to variant 3, so this fires once.
                    if(GameScreen.stageId == 106 && variant == 2 && isOnTarget())
                    {
                        Camera.startShake(4, 2);
                        stageEvent(1061);
                        variant = 3;
                    }
                    checkHit();
                    // stateCounter steps 0, 1, 2. Within 400 px of the player a type 7 entity is
                    // spawned in slot entryOffset + 2 at the view's right side, 20 px above; once
                    // this entity is on screen that slot is switched off again.
                    if(stateCounter == 0)
                    {
                        if(Math.abs(player.posX - posX >> 8) <= 400)
                        {
                            spawnAt(ScriptRunner.entryOffset + 2, 7, 0, 320 + Camera.cameraX - 40 << 8, posY - 5120);
                            stateCounter = 1;
                        }
                    } else
                    if(stateCounter == 1 && !isOffScreen(posX >> 8, posY >> 8))
                    {
                        GameScreen.enemies[ScriptRunner.entryOffset + 2].flags[3] = false;
                        stateCounter = 2;
                    }
                    // Touching a variant 0 entity adds to the player's subState, and every third
                    // touch opens message 57. This entity's own subState then leaves 0, so each
                    // entity counts once.
                    if(isOnTarget() && variant == 0 && subState == 0)
                    {
                        player.subState++;
                        if(player.subState >= 3)
                        {
                            GameScreen.openMessage(57, 13);
                            player.subState = 0;
                        }
                        subState++;
                    }
                    break;

                default:
                    break;
                }
                break;
            }

            case 41:
            {
                // Type 41 hurts the player on contact and runs a drop cycle through states 1 to 6.
                Creature player = Camera.enemies[GameScreen.levelIndex];
                if(player.overlapsWith(this) && canSee(player))
                {
                    player.receiveHit(this);
                }
                switch(state)
                {
                case 1:
                    // Fires once, guarded by stateCounter, when the player's x comes within 80 px
                    // to its left or passes it. It resets the player, switches off the next slot
                    // and on the listed stages starts event 1053.
                    if(player.posX >= posX - 20480 && stateCounter == 0)
                    {
                        stateCounter++;
                        player.setPlayerAnimation(0);
                        GameScreen.enemies[index + 1].flags[3] = false;
                        switch(GameScreen.stageId)
                        {
                        case 105:
                            stageEvent(1053);
                            break;

                        case 303:
                        case 408:
                        case 503:
                        case 707:
                            stageEvent(1053);
                            break;

                        default:
                            break;
                        }
                    }
                    // A type 4 player pressing action drops a copy into the next slot from 20 px
                    // above the view at the player's x. pendingY receives the player's y as the
                    // height where the copy lands in state 3.
                    if(player.type == 4 && GameScreen.isActionPressed(true) && !Camera.enemies[index + 1].flags[3])
                    {
                        spawnAt(index + 1, 41, 3, player.posX, Camera.cameraY - 20 << 8);
                        Camera.enemies[index + 1].pendingY = player.posY;
                    }
                    break;

                case 2:
                    if(isDone())
                    {
                        flags[3] = false;
                        pendingY = 0;
                    }
                    break;

                case 3:
                    if(posY >= pendingY)
                    {
                        setAnimation(2, 1);
                    }
                    break;

                case 4:
                    // State 4 lands at pendingY, switches slot 4 off and plays animation 6, whose
                    // end returns to state 5 at the top of the view.
                    if(posY >= pendingY)
                    {
                        setAnimation(6, 1);
                        GameScreen.enemies[4].flags[3] = false;
                    }
                    break;

                case 5:
                    // State 5 counts to its 62nd update. At count 50 it spawns type 4 animation 5
                    // into slot 4, 10 px above the player, and moves itself above the player with
                    // a landing height 10 px above them; at the end it starts falling in state 4.
                    if(subState == 50)
                    {
                        spawnAt(4, 4, 5, player.posX, player.posY - 2560);
                        posY = Camera.cameraY - 20 << 8;
                        pendingY = player.posY - 2560;
                        posX = player.posX;
                    }
                    if(subState++ > 60)
                    {
                        subState = 0;
                        setAnimation(4, 1);
                    }
                    break;

                case 6:
                    if(isDone())
                    {
                        setAnimation(5, 1);
                        pendingY = 0;
                        posY = Camera.cameraY - 20 << 8;
                    }
                    break;

                default:
                    break;
                }
                break;
            }

            case 42:
                updateAttack();
                break;

            case 44:
                updateWait();
                break;

            case 45:
            {
                Creature player = Camera.enemies[GameScreen.levelIndex];
                // Gold pickups are taken only by a type 0 player touching them within 24 px
                // vertically. Taking one clears alwaysActive and pays through awardGold.
                skipAi = false;
                hasTarget = false;
                if(player.type == 0)
                {
                    switch(state)
                    {
                    case 0:
                        if(isOnTarget() && isWithinY(6144))
                        {
                            flags[3] = false;
                            alwaysActive = 0;
                            awardGold();
                        }
                        break;

                    default:
                        break;
                    }
                }
                break;
            }

            case 46:
            {
                Creature player = Camera.enemies[GameScreen.levelIndex];
                // Traps put the player into animation 23 as type 0 on contact within 16 px
                // vertically. A type 0 player already in 23 is left alone so the animation is not
                // restarted, while a type 1 player is converted to type 0 by the call.
                if(player.overlapsWith(this) && canSee(player) && isWithinY(4096)
                        && (player.type == 0 && player.state != 23 || player.type == 1))
                {
                    player.setPlayerAnimation(23);
                }
                break;
            }

            case 47:
            {
                Creature player = Camera.enemies[GameScreen.levelIndex];
                if(player.overlapsWith(this) && canSee(player) && isWithinY(4096)
                        && (player.type == 0 && player.state != 23 || player.type == 1))
                {
                    player.setPlayerAnimation(23);
                }
                break;
            }

            case 48:
                if(!GameScreen.cutscene)
                {
                    // Touching it in state 0 sets stateCounter 1 and plays animation 1; once the
                    // player is near but no longer touching, it hides the prompt and resets to
                    // idle with stateCounter -1.
                    if(isNearPlayer() && !isOnTarget() && stateCounter == 1)
                    {
                        GameScreen.showPrompt(-1, -1);
                        stateCounter = -1;
                        isPendingMove = false;
                        setAnimation(0, 1);
                    }
                    if(GameScreen.messageIndex < 0)
                    {
                        switch(state)
                        {
                        case 0:
                            if(!GameScreen.controlLocked && isOnTarget())
                            {
                                stateCounter = 1;
                                isPendingMove = true;
                                setAnimation(1, 1);
                            }
                            break;

                        default:
                            break;
                        }
                    }
                }
                break;

            case 49:
                if(!GameScreen.cutscene)
                {
                    // Like type 48, but the contact test is against the entity in slot
                    // ScriptRunner.entryOffset instead of the player.
                    if(isNearPlayer() && !isTouching(ScriptRunner.entryOffset) && stateCounter == 1)
                    {
                        GameScreen.showPrompt(-1, -1);
                        stateCounter = -1;
                        isPendingMove = false;
                        setAnimation(0, 1);
                    }
                    if(GameScreen.messageIndex < 0)
                    {
                        switch(state)
                        {
                        case 0:
                            if(!GameScreen.controlLocked && isTouching(ScriptRunner.entryOffset))
                            {
                                stateCounter = 1;
                                isPendingMove = true;
                                setAnimation(1, 1);
                            }
                            break;

                        default:
                            break;
                        }
                    }
                }
                break;

            case 51:
                // item cooldown indicator
                if(GameScreen.stageId == 100)
                {
                    flags[3] = false;
                }
                // velX and velY hold the camera position in fixed point. Type 51 is in no move
                // list, so these are never added to its position.
                velX = Camera.cameraX << 8;
                velY = Camera.cameraY << 8;
                // Odd states show the icon ready and drop to the even cooling state when its ready
                // flag is cleared elsewhere. Even states count stateCounter while the item's
                // statusFlags slot is not -1 and become ready after the limit; because the test
                // uses the value before incrementing, limit 300 fires on the 302nd counting
                // update.
                switch(state)
                {
                case 1:
                    if(!GameData.item18Ready)
                    {
                        setAnimation(2, 1);
                    }
                    break;

                case 2:
                    if(GameData.statusFlags[0] != -1 && stateCounter++ > 300)
                    {
                        stateCounter = 0;
                        GameData.item18Ready = true;
                        setAnimation(1, 1);
                    }
                    break;

                case 3:
                    if(!GameData.item19Ready)
                    {
                        setAnimation(4, 1);
                    }
                    break;

                case 4:
                    if(GameData.statusFlags[1] != -1 && stateCounter++ > 900)
                    {
                        stateCounter = 0;
                        GameData.item19Ready = true;
                        setAnimation(3, 1);
                    }
                    break;

                case 5:
                    if(!GameData.item20Ready)
                    {
                        setAnimation(6, 1);
                    }
                    break;

                case 6:
                    if(GameData.statusFlags[2] != -1 && stateCounter++ > 1050)
                    {
                        stateCounter = 0;
                        GameData.item20Ready = true;
                        setAnimation(5, 1);
                    }
                    break;

                case 7:
                    if(!GameData.item21Ready)
                    {
                        setAnimation(8, 1);
                    }
                    break;

                case 8:
                    if(GameData.statusFlags[3] != -1 && stateCounter++ > 1800)
                    {
                        stateCounter = 0;
                        GameData.item21Ready = true;
                        setAnimation(7, 1);
                    }
                    break;

                case 9:
                    if(!GameData.furyReady)
                    {
                        setAnimation(10, 1);
                    }
                    break;

                // Fury has no timer: the icon turns ready as soon as GameData.fury reaches 100.
                case 10:
                    if(GameData.fury >= 100)
                    {
                        GameData.furyReady = true;
                        setAnimation(9, 1);
                    }
                    break;

                case 11:
                    if(!GameData.assistReady)
                    {
                        setAnimation(12, 1);
                    }
                    break;

                case 12:
                    if(GameData.statusFlags[5] != -1 && stateCounter++ > 300)
                    {
                        stateCounter = 0;
                        GameData.assistReady = true;
                        setAnimation(11, 1);
                    }
                    break;

                default:
                    break;
                }
                break;

            // Weapon-effect forms 52 to 55 keep the victim's former type in stateCounter. When the
            // effect ends under free control, a victim of the matching kind dies (30 for type 52),
            // type 32 returns in animation 3, and any other type returns in animation 7. Example:
            // type 54 holding 34 kills it, while holding 10 brings a type 10 back.
            case 52:
                switch(state)
                {
                case 0:
                    if(!GameScreen.controlLocked && isDone())
                    {
                        if(stateCounter == 30)
                        {
                            // health -1 ensures that startDeath's isDead runs and credits
                            // stateCounter as the slain kind.
                            health = -1;
                            startDeath();
                        } else
                        if(stateCounter == 32)
                        {
                            changeType(stateCounter, 3);
                        } else
                        {
                            changeType(stateCounter, 7);
                        }
                    }
                    break;

                default:
                    break;
                }
                break;

            case 53:
                // Type 53 plays three animations in turn before the same outcome, killing a former
                // type 31.
                switch(state)
                {
                case 0:
                    if(!GameScreen.controlLocked && isDone())
                    {
                        setAnimation(1, 1);
                    }
                    break;

                case 1:
                    if(!GameScreen.controlLocked && isDone())
                    {
                        setAnimation(2, 1);
                    }
                    break;

                case 2:
                    if(!GameScreen.controlLocked && isDone())
                    {
                        if(stateCounter == 31)
                        {
                            health = -1;
                            startDeath();
                        } else
                        if(stateCounter == 32)
                        {
                            changeType(stateCounter, 3);
                        } else
                        {
                            changeType(stateCounter, 7);
                        }
                    }
                    break;

                default:
                    break;
                }
                break;

            case 54:
                switch(state)
                {
                case 0:
                    if(!GameScreen.controlLocked && isDone())
                    {
                        if(stateCounter == 34)
                        {
                            health = -1;
                            startDeath();
                        } else
                        if(stateCounter == 32)
                        {
                            changeType(stateCounter, 3);
                        } else
                        {
                            changeType(stateCounter, 7);
                        }
                    }
                    break;

                default:
                    break;
                }
                break;

            case 55:
                switch(state)
                {
                case 0:
                    if(!GameScreen.controlLocked && isDone())
                    {
                        if(stateCounter == 33)
                        {
                            health = -1;
                            startDeath();
                        } else
                        if(stateCounter == 32)
                        {
                            changeType(stateCounter, 3);
                        } else
                        {
                            changeType(stateCounter, 7);
                        }
                    }
                    break;

                default:
                    break;
                }
                break;

            case 56:
                switch(state)
                {
                case 0:
                    // Type 56 projectiles fly without collision and switch off beyond the 60 px
                    // margin around the view.
                    skipAi = true;
                    if(isOffScreen(posX >> 8, posY >> 8))
                    {
                        flags[3] = false;
                    }
                    break;

                default:
                    break;
                }
                break;

            case 57:
            {
                // Summon effect. State 0 ends the cutscene when done, calls Camera.triggerSpecial,
                // switches off and returns the player to idle.
                Creature player = Camera.enemies[GameScreen.levelIndex];
                switch(state)
                {
                case 0:
                    if(animDone)
                    {
                        GameScreen.cutscene = false;
                        Camera.triggerSpecial();
                        flags[3] = false;
                        player.changeType(0, 0);
                    }
                    break;

                case 1:
                    if(animDone)
                    {
                        // Becomes one of types 14 to 17, chosen by nextInt(4).
                        changeType(unnamed.RandomUtil.nextInt(4) + 14, 0);
                    }
                    break;

                default:
                    break;
                }
                break;
            }

            case 58:
            {
                // Summoned ally: after its entry animation it faces -x and stays in state 1. It
                // switches off if summonIndex names another slot; after the 452nd update it also
                // clears summonIndex and actionCount.
                Creature player = Camera.enemies[GameScreen.levelIndex];
                skipAi = true;
                switch(state)
                {
                case 0:
                    if(animDone)
                    {
                        setAnimation(1, 1);
                        setMirrored(false);
                        GameScreen.cutscene = false;
                        player.changeType(0, 0);
                    }
                    break;

                case 1:
                    if(GameScreen.summonIndex != -1 && GameScreen.summonIndex != index)
                    {
                        flags[3] = false;
                    }
                    if(subState++ > 450)
                    {
                        subState = 0;
                        actionCount = 0;
                        GameScreen.summonIndex = -1;
                        flags[3] = false;
                    }
                    break;

                default:
                    break;
                }
                break;
            }

            case 59:
            {
                // player-controlled companion
                Creature leader = Camera.enemies[0];
                aggressive = true;
                // The companion stays while stage 104 has not yet ended it (leader.spawnCounter
                // not 100), or else for up to 151 updates while Camera reports a visible entity in
                // range. subState is counted only when the stage test fails.
                if(leader.spawnCounter != 100 && GameScreen.stageId == 104 || subState++ <= 150 && Camera.hasVisibleEntityInRange())
                {
                    // On stage 104, killCount 9 ends the companion and sets spawnCounter 100 on
                    // the leader, so the stage condition stops holding.
                    if(GameScreen.stageId == 104 && GameScreen.killCount == 9)
                    {
                        GameScreen.killCount = 0;
                        flags[3] = false;
                        GameScreen.controlledIndex = -1;
                        GameScreen.lastActive = 0;
                        GameScreen.levelIndex = 0;
                        leader.spawnCounter = 100;
                        GameScreen.openMessage(13, 13);
                        break;
                    }
                    // Taking levelIndex makes this entity the one every other routine treats as
                    // the player, until the release block below hands control back to slot 0.
                    skipAi = false;
                    GameScreen.lastActive = index;
                    GameScreen.levelIndex = index;
                    // Left and right both call handleInput, which reads the keys again to choose
                    // the facing. Up and down select animations 2 and 3, and with no direction
                    // held stopIfNoInput returns a walk to idle.
                    switch(state)
                    {
                    case 0:
                        if(GameScreen.isUpPressed(false))
                        {
                            setAnimation(2, 1);
                            break;
                        }
                        if(GameScreen.isDownPressed(false))
                        {
                            setAnimation(3, 1);
                            break;
                        }
                        if(GameScreen.isLeftPressed(false))
                        {
                            handleInput(1, baseOffsetX);
                            break;
                        }
                        if(GameScreen.isRightPressed(false))
                        {
                            handleInput(1, baseOffsetX);
                            break;
                        }
                        stopIfNoInput();
                        break;

                    case 1:
                        if(GameScreen.isUpPressed(false))
                        {
                            setAnimation(2, 1);
                            break;
                        }
                        if(GameScreen.isDownPressed(false))
                        {
                            setAnimation(3, 1);
                            break;
                        }
                        // While walking, only the key matching the current facing continues the
                        // walk through handleInput.
                        if(!flags[0])
                        {
                            if(GameScreen.isLeftPressed(false))
                            {
                                handleInput(1, baseOffsetX);
                                break;
                            }
                        } else
                        if(GameScreen.isRightPressed(false))
                        {
                            handleInput(1, baseOffsetX);
                            break;
                        }
                        stopIfNoInput();
                        break;

                    case 2:
                        if(GameScreen.isDownPressed(false))
                        {
                            setAnimation(3, 1);
                            break;
                        }
                        if(GameScreen.isLeftPressed(false))
                        {
                            handleInput(1, baseOffsetX);
                            break;
                        }
                        if(GameScreen.isRightPressed(false))
                        {
                            handleInput(1, baseOffsetX);
                            break;
                        }
                        stopIfNoInput();
                        break;

                    case 3:
                        if(GameScreen.isUpPressed(false))
                        {
                            setAnimation(2, 1);
                            break;
                        }
                        if(GameScreen.isLeftPressed(false))
                        {
                            handleInput(1, baseOffsetX);
                            break;
                        }
                        if(GameScreen.isRightPressed(false))
                        {
                            handleInput(1, baseOffsetX);
                            break;
                        }
                        stopIfNoInput();
                        break;

                    default:
                        break;
                    }
                    // This break leaves the type switch and skips the release block, which runs
                    // only when the condition above fails.
                    break;
                }
                // Ends the companion: control, camera target and scrolling return to the player in
                // slot 0.
                subState = 0;
                flags[3] = false;
                Camera.clearTarget();
                GameScreen.controlledIndex = -1;
                GameScreen.lastActive = 0;
                GameScreen.levelIndex = 0;
                Camera.resetScroll();
                break;
            }

            case 60:
            {
                // Item-use animation. When it ends the entity becomes the summon for
                // GameData.usedItemId: 19 gives type 57 and 20 type 58. 21 gives type 59, the
                // companion, which also resets the player, ends the cutscene and, unless camera
                // clipping is on, calls Camera.setBounds(-1, -1).
                Creature player = Camera.enemies[GameScreen.levelIndex];
                switch(state)
                {
                case 0:
                    if(animDone)
                    {
                        switch(GameData.usedItemId)
                        {
                        case 19:
                            changeType(57, 0);
                            break;

                        case 20:
                            changeType(58, 0);
                            break;

                        case 21:
                            player.changeType(0, 0);
                            changeType(59, 0);
                            GameScreen.cutscene = false;
                            if(!Camera.clipEnabled)
                            {
                                Camera.setBounds(-1, -1);
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    break;

                default:
                    break;
                }
                break;
            }

            // Held 160 px right of and 80 px below the view's top-left corner each frame.
            case 63:
                posX = GameScreen.cameraX + 160 << 8;
                posY = GameScreen.cameraY + 120 - 40 << 8;
                break;

            default:
                break;
            }
        }
        return true;
    }

    /**
     * Checks the tile column at the box edge on side dir, or one pixel past it when probe is set,
     * over the rows the box covers, bottom to top. On tile value 3 it moves posX flush against the
     * tile and returns true; any other tile gives false. skipAi entities, type 8 and type 22 in
     * states 24 and 25 return false without probing.
     */
    public final boolean collideX(int dir, boolean probe)
    {
        if(skipAi)
        {
            return false;
        }
        if(type == 8)
        {
            return false;
        }
        if(type == 22 && (state == 24 || state == 25))
        {
            return false;
        }
        int top;
        // The box top is a fixed 10 px above the position, except for type 37, which uses its
        // frame's top.
        if(type != 37)
        {
            top = -10;
        } else
        {
            top = offsets[1];
        }
        int x = posX >> 8;
        int edge;
        if(dir == -1)
        {
            edge = x + offsets[0];
            if(probe)
            {
                edge--;
            }
        } else
        {
            edge = x + offsets[2];
            if(probe)
            {
                edge++;
            }
        }
        int column;
        // Integer division rounds toward zero, so an edge from -1 to -15 would land in column 0; a
        // negative edge is forced to column -1 instead.
        if(edge < 0)
        {
            column = -1;
        } else
        {
            column = edge / unnamed.TileSize.tileSize;
        }
        int firstRow;
        int lastRow;
        // Airborne entities test rows around their saved ground line, so walls follow the shadow
        // rather than the raised sprite.
        if(inAir)
        {
            firstRow = ((pendingY >> 8) + top + 1) / unnamed.TileSize.tileSize;
            lastRow = ((pendingY >> 8) + offsets[3]) / unnamed.TileSize.tileSize;
        } else
        {
            firstRow = ((posY >> 8) + top + 1) / unnamed.TileSize.tileSize;
            lastRow = ((posY >> 8) + offsets[3]) / unnamed.TileSize.tileSize;
        }
        byte tile = 0;
        for(int row = lastRow; row >= firstRow; row--)
        {
            if((tile = unnamed.TileSize.getTile(column, row)) != 3)
            {
                continue;
            }
            // dir 1, or dir 0 while unmirrored, puts the right edge one pixel left of the tile;
            // otherwise the left edge sits on the tile's right side. Example: column 5 at tileSize
            // 16 with right offset 12 gives posX (80 - 1 - 12) << 8, that is 67 px.
            if(dir != -1 && (dir != 0 || !flags[0]))
            {
                posX = column * unnamed.TileSize.tileSize - 1 - offsets[2] << 8;
            } else
            {
                posX = (column + 1) * unnamed.TileSize.tileSize - offsets[0] << 8;
            }
            // Setting probe here records the hit tile even when the caller did not ask for a
            // probe.
            probe = true;
            break;
        }
        // Only the left and right wall fields are written; dir 0 records nothing.
        if(probe)
        {
            if(dir == -1)
            {
                wallTileLeft = tile;
            } else
            if(dir == 1)
            {
                wallTileRight = tile;
            }
        }
        // Without a hit, tile holds the value of the top row examined, so the result is false.
        if(tile == 3)
        {
            return true;
        }
        return false;
    }

    /**
     * Vertical counterpart of collideX. It scans the columns under the box at its top edge (dir <
     * 0), bottom edge (dir > 0) or the position itself (dir 0), and snaps posY against a tile of
     * value 3.
     */
    public final boolean collideY(int dir, boolean probe)
    {
        if(skipAi)
        {
            return false;
        }
        if(type == 8)
        {
            return false;
        }
        if(type == 22 && (state == 24 || state == 25))
        {
            return false;
        }
        int top;
        if(type != 37)
        {
            top = -10;
        } else
        {
            top = offsets[1];
        }
        int firstColumn = ((posX >> 8) + offsets[0]) / unnamed.TileSize.tileSize;
        int lastColumn = ((posX >> 8) + offsets[2]) / unnamed.TileSize.tileSize;
        int edge = posY >> 8;
        if(dir < 0)
        {
            edge += top;
            if(probe)
            {
                edge--;
            }
        } else
        if(dir > 0)
        {
            edge += offsets[3];
            if(probe)
            {
                edge++;
            }
        }
        int row = edge / unnamed.TileSize.tileSize;
        // Rounding toward zero would put edges from -15 to -1 into row 0; those are moved to row
        // -1.
        if(edge < 0 && edge > -16)
        {
            row = -1;
        }
        byte tile = 0;
        for(int column = firstColumn; column <= lastColumn; column++)
        {
            if((tile = unnamed.TileSize.getTile(column, row)) != 3)
            {
                continue;
            }
            // An airborne entity is never stopped vertically: a solid tile makes the call return
            // false without moving it.
            if(inAir)
            {
                return false;
            }
            if(dir == -1)
            {
                // (row + 1) * tileSize - top puts the box top on the tile's lower edge; with top
                // -10 the position ends 10 px below the tile.
                posY = (row + 1) * unnamed.TileSize.tileSize - top << 8;
            } else
            if(dir == 1)
            {
                posY = row * unnamed.TileSize.tileSize - 1 - offsets[3] << 8;
            }
            probe = true;
            break;
        }
        if(probe)
        {
            if(dir < 0)
            {
                wallTileUp = tile;
            } else
            if(dir > 0)
            {
                wallTileDown = tile;
            }
        }
        // Upward only tile 3 blocks; downward, tiles 3 and 4 both count as floor. tile holds the
        // last column examined, so a 4 there reports floor without moving posY.
        if(dir == -1)
        {
            if(tile == 3)
            {
                return true;
            }
            return false;
        }
        if(tile >= 3 && tile <= 4)
        {
            return true;
        }
        return false;
    }

    /**
     * Applies the current velocity for one frame in gameMode 7 outside menus. Returns false when
     * it did nothing, which includes zero velocity unless force is set; otherwise true.
     */
    public boolean move(boolean force)
    {
        if(GameScreen.gameMode != 7)
        {
            return false;
        }
        if(!GameScreen.inMenu && !GameScreen.menuOpen)
        {
            if(!force && velX == 0 && velY == 0)
            {
                return false;
            }
            // split the movement into tile-sized steps
            int steps = Math.max(Math.abs(velX / unnamed.TileSize.tileSize) >> 8, Math.abs(velY / unnamed.TileSize.tileSize) >> 8) + 1;
            // steps is one more than the whole tiles covered per frame on the faster axis, so each
            // sub-step stays under one tile and thin walls are not skipped. Example: velX 8192 (32
            // px) at tileSize 16 gives 2 + 1 = 3 steps of 2730. With skipAi each step takes the
            // undivided velocity.
            int stepX = skipAi ? velX : velX / steps;
            int stepY = skipAi ? velY : velY / steps;
            // Hit pause keeps the entity in place, though the collision checks below still run.
            if(isCoolingDown())
            {
                stepX = 0;
                stepY = 0;
            }
            // -1 marks every side as not yet probed this move, so the probes at the end can fill
            // the sides the loop left unset.
            wallTileLeft = -1;
            wallTileRight = -1;
            wallTileUp = -1;
            wallTileDown = -1;
            // Aggressive entities with collision stop horizontally at a wall one pixel ahead, or
            // 16 px short of the scroll limits as in isOutsideView without its vertical test.
            if(aggressive && !skipAi)
            {
                if(!isWallAhead(stepX > 0))
                {
                    int x = posX >> 8;
                    boolean right = stepX > 0;
                    int ahead;
                    if((ahead = x + (right ? 16 : -16)) >= Camera.maxX + 320 && right || ahead <= Camera.minX && !right)
                    {
                        stepX = 0;
                    }
                } else
                {
                    stepX = 0;
                }
            }
            // Bounds from the record clamp only when both are positive: a step further past minX
            // or maxX is cancelled.
            if(minX > 0 && maxX > 0)
            {
                if(posX < minX && stepX < 0)
                {
                    stepX = 0;
                }
                if(posX > maxX && stepX > 0)
                {
                    stepX = 0;
                }
            }
            // Each sub-step moves X then Y. An axis whose collide call reports a hit is cancelled
            // for the remaining sub-steps, after collideX or collideY has already placed the
            // entity flush.
            for(int i = 0; i < steps; i++)
            {
                posX += stepX;
                if(velX != 0)
                {
                    boolean hit;
                    if(velX > 0)
                    {
                        hit = collideX(1, false);
                    } else
                    {
                        hit = collideX(-1, false);
                    }
                    if(hit)
                    {
                        stepX = 0;
                    }
                }
                posY += stepY;
                if(velY != 0)
                {
                    boolean hit;
                    if(velY > 0)
                    {
                        hit = collideY(1, false);
                    } else
                    {
                        hit = collideY(-1, false);
                    }
                    if(hit)
                    {
                        stepY = 0;
                    }
                }
            }
            // A pushed block carries the player by its whole velocity when the main player is in
            // animation 9, the block holds isPendingMove, and the block moved on some axis.
            if(type == 37 && GameScreen.levelIndex == 0 && GameScreen.enemies[GameScreen.levelIndex].state == 9 && isPendingMove
                    && (velX != 0 && stepX != 0 || velY != 0 && stepY != 0))
            {
                movePlayer(velX, velY);
            }
            // No vertical progress ends vertical motion. Acceleration is cleared only when
            // falling, so landing stops gravity while a blocked upward move keeps its
            // acceleration.
            if(stepY == 0)
            {
                if(velY > 0)
                {
                    accelY = 0;
                }
                velY = 0;
            }
            // Sides not probed in the loop are checked afterward, each only when the velocity is
            // not heading away from it. A solid tile found this way still snaps the position.
            if(wallTileLeft == -1 && velX <= 0)
            {
                collideX(-1, true);
            }
            if(wallTileRight == -1 && velX >= 0)
            {
                collideX(1, true);
            }
            if(wallTileUp == -1 && velY <= 0)
            {
                collideY(-1, true);
            }
            if(wallTileDown == -1 && velY >= 0)
            {
                collideY(1, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Turns the entity: velocity, acceleration and offsetX change sign with it. getOffsets(false)
     * returns the array unchanged, so the collision box keeps its previous orientation until the
     * next setAnimation rebuilds it.
     */
    public final void setMirrored(boolean mirrored)
    {
        if(flags[0] == mirrored)
        {
            return;
        }
        flags[0] = mirrored;
        velX = -velX;
        accelX = -accelX;
        offsetX = -offsetX;
        getOffsets(false);
    }

    /**
     * Starts animation anim from its first frame and clears animDone and holdLastFrame, so a
     * caller wanting a held last frame must set it afterwards. Bit 1 of mode loads velocity and
     * acceleration from sheet.speeds, four values per state (vx, vy, ax, ay), negated for
     * mirroring or flipping. Mode 0 keeps the current motion, as type 22's heal does.
     */
    final void setAnimation(int anim, int mode)
    {
        animDone = false;
        state = anim;
        // Animation -1 hides the entity: frame -1 stops drawing and update, and getOffsets leaves
        // the box zeroed.
        if(state == -1)
        {
            frame = -1;
            frameIndex = -1;
            getOffsets(true);
            return;
        }
        frameIndex = 0;
        frameTick = 0;
        frame = sheet.getFrameValue(state, frameIndex);
        holdLastFrame = false;
        getOffsets(true);
        if((mode & 1) > 0)
        {
            velX = sheet.speeds[state << 2];
            if(flags[0])
            {
                velX = -velX;
            }
            velY = sheet.speeds[(state << 2) + 1];
            if(flags[1])
            {
                velY = -velY;
            }
            accelX = sheet.speeds[(state << 2) + 2];
            if(flags[0])
            {
                accelX = -accelX;
            }
            accelY = sheet.speeds[(state << 2) + 3];
            if(flags[1])
            {
                accelY = -accelY;
            }
        }
    }

    /**
     * With refresh false the cached box is returned. With refresh, frameRects supplies eight
     * shorts per frame, the first four being left, top, right and bottom; mirroring swaps and
     * negates the horizontal pair, cast to byte. Example: left -10 and right 14, mirrored, become
     * left -14 and right 10.
     */
    private int[] getOffsets(boolean refresh)
    {
        if(!refresh)
        {
            return offsets;
        }
        for(int i = 0; i < 4; i++)
        {
            offsets[i] = 0;
        }
        short[] bounds = sheet.frameRects;
        if(frame != -1 && bounds != null)
        {
            offsets[1] = bounds[(frame << 3) + 1];
            offsets[3] = bounds[(frame << 3) + 3];
            if(flags[0])
            {
                offsets[0] = (byte)-bounds[(frame << 3) + 2];
                offsets[2] = (byte)-bounds[frame << 3];
            } else
            {
                offsets[0] = bounds[frame << 3];
                offsets[2] = bounds[(frame << 3) + 2];
            }
        }
        return offsets;
    }

    /**
     * Attack box from entries 4 to 7 of the frame's rectangle, mirrored like the collision box but
     * without the byte cast. Equal left and right mean no attack this frame, which overlapsWith
     * treats as no contact.
     */
    final int[] getHitBox()
    {
        short[] bounds = sheet.frameRects;
        for(int i = 0; i < 4; i++)
        {
            hitBox[i] = 0;
        }
        if(frame != -1 && bounds != null)
        {
            if(flags[0])
            {
                hitBox[0] = -bounds[(frame << 3) + 4 + 2];
                hitBox[2] = -bounds[(frame << 3) + 4];
            } else
            {
                hitBox[0] = bounds[(frame << 3) + 4];
                hitBox[2] = bounds[(frame << 3) + 4 + 2];
            }
            hitBox[1] = bounds[(frame << 3) + 4 + 1];
            hitBox[3] = bounds[(frame << 3) + 4 + 3];
        }
        return hitBox;
    }

    /**
     * Within 480 px horizontally of the controlled creature, whatever the vertical distance.
     */
    private boolean isNearPlayer()
    {
        if(Math.abs(posX - Camera.enemies[GameScreen.levelIndex].posX) >> 8 < 480)
        {
            return true;
        }
        return false;
    }

    /**
     * range is in fixed point, so 5120 means 20 px; the vertical form below works the same way.
     */
    private boolean isWithinX(int range)
    {
        if(Math.abs(posX - Camera.enemies[GameScreen.levelIndex].posX) <= range)
        {
            return true;
        }
        return false;
    }

    private boolean isWithinY(int range)
    {
        if(Math.abs(posY - Camera.enemies[GameScreen.levelIndex].posY) <= range)
        {
            return true;
        }
        return false;
    }

    /**
     * Ranges are in pixels. It also requires facing the controlled creature and canSee accepting
     * it as a target, so isInReach(60, 24) is the usual melee test.
     */
    private boolean isInReach(int rangeX, int rangeY)
    {
        Creature player = Camera.enemies[GameScreen.levelIndex];
        if(isWithinX(rangeX << 8) && isWithinY(rangeY << 8) && isFacing(player) && canSee(player))
        {
            return true;
        }
        return false;
    }

    /**
     * A target to the right needs flags[0] set; a target to the left or at the same x needs it
     * clear.
     */
    private boolean isFacing(Creature target)
    {
        if(posX - target.posX < 0 ? flags[0] : !flags[0])
        {
            return true;
        }
        return false;
    }

    /**
     * Decides whether the controlled creature can be hurt. Never while a save is pending or while
     * a companion holds levelIndex. Type 0 except in states 4 to 7, type 6 only in state 2, and
     * type 1 except in states 5 and 6.
     */
    private static boolean canSee(Creature target)
    {
        if(GameScreen.pendingSave)
        {
            return false;
        }
        if(GameScreen.levelIndex == 0 && target.type == 0)
        {
            if(target.state != 4 && target.state != 5 && target.state != 6 && target.state != 7)
            {
                return true;
            }
        } else
        if(GameScreen.levelIndex == 0 && target.type == 6)
        {
            if(target.state == 2)
            {
                return true;
            }
        } else
        if(GameScreen.levelIndex == 0 && target.type == 1 && target.state != 5 && target.state != 6)
        {
            return true;
        }
        return false;
    }

    /**
     * Saves the ground line once per flight; further calls while pendingY is set keep the first
     * value.
     */
    public final void markAirborne()
    {
        if(pendingY != 0)
        {
            return;
        }
        pendingY = posY;
        inAir = true;
    }

    /**
     * Looks for an attacker touching this entity and applies damage, fury, hit pause and the hit
     * reaction, returning true when a hit landed; callers skip their AI on such updates. It
     * returns false with no effect when the attacker is more than 24 px away vertically or the
     * menu is up. During recoil it also returns false, though GameScreen.hitFlag is still set.
     */
    private boolean checkHit()
    {
        Creature attacker;
        if((attacker = Camera.findAttacker(this)) == null)
        {
            return false;
        }
        // Vertical reach is measured from the ground line while airborne; stage 105 and attacker
        // types 41 and 56 skip this test.
        if(GameScreen.stageId != 105 && attacker.type != 41 && attacker.type != 56)
        {
            if(pendingY == 0)
            {
                if(Math.abs(attacker.posY - posY >> 8) > 24)
                {
                    return false;
                }
            } else
            if(Math.abs(attacker.posY - pendingY >> 8) > 24)
            {
                return false;
            }
        }
        if(GameScreen.inMenu)
        {
            return false;
        }
        GameScreen.hitFlag = true;
        if(recoilTimer != 0)
        {
            return false;
        }
        GameData.addFury(5, attacker);
        if(GameData.isEventTriggered())
        {
            GameData.resetCharge();
        }
        GameData.addEnergy();
        // The first hit by an entity below ScriptRunner.entryOffset plays effect 1 and sets
        // hintShown, so it plays only once.
        if(!GameScreen.hintShown && attacker.index < ScriptRunner.entryOffset)
        {
            GameScreen.hintShown = true;
            GameScreen.playEffect(1);
        }
        // The victim turns to face the attacker before the reaction plays.
        if(!isFacing(attacker))
        {
            setMirrored(!flags[0]);
        }
        int pause = 0;
        // player is the controlled creature, not necessarily the attacker; its type and state
        // decide whether the hit is heavy.
        Creature player = GameScreen.enemies[GameScreen.levelIndex];
        // {type, states...} of attacks that freeze both sides briefly
        int[][] heavyAttacks = {{1, 2}, {2, 1, 2}, {6, 2}};
        boolean heavy = false;
        search:
        for(int i = 0; i < heavyAttacks.length; i++)
        {
            for(int j = 1; j < heavyAttacks[i].length; j++)
            {
                if(player.type == heavyAttacks[i][0] && player.state == heavyAttacks[i][j])
                {
                    heavy = true;
                    break search;
                }
            }
        }
        // A heavy hit pauses both sides for 3 frames unless the attacker is type 6, which adds
        // none, and pauses already running are not extended. Example: a type 1 attacker while the
        // player is type 2 in state 1 gives both sides cooldown 3 and this entity recoil 6.
        if(heavy)
        {
            if(attacker.type == 6 && type == 38)
            {
                pause = 0;
            } else
            if(attacker.type != 6)
            {
                pause = 3;
            }
            if(cooldown == 0)
            {
                cooldown = pause;
            }
            if(player.cooldown == 0)
            {
                player.cooldown = pause;
            }
        }
        // Recoil spans the pause plus 3 frames, during which further hits are ignored.
        recoilTimer = 3 + cooldown;
        int reaction = 0;
        // Sets the reaction code for reactToHit. A type 1 attacker uses its state with weapon 0
        // and codes 21 to 24 for weapons 1 to 4; a type 2 attacker maps its states to codes 1 to
        // 4.
        switch(attacker.type)
        {
        case 1:
            applyDamage(attacker, type);
            switch(GameScreen.weaponIndex)
            {
            case 0:
                switch(attacker.state)
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                    reaction = 1;
                    break;

                case 6:
                    reaction = 2;
                    break;

                default:
                    break;
                }
                break;

            case 1:
                reaction = 21;
                break;

            case 2:
                reaction = 22;
                break;

            case 3:
                reaction = 23;
                break;

            case 4:
                reaction = 24;
                break;

            default:
                break;
            }
            applyToNearby(attacker);
            break;

        case 2:
            applyDamage(attacker, type);
            switch(attacker.state)
            {
            case 1:
                reaction = 4;
                break;

            case 2:
            case 17:
                reaction = 2;
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                reaction = 3;
                break;

            case 21:
            case 23:
            case 24:
            case 25:
                reaction = 1;
                break;

            default:
                break;
            }
            applyToNearby(attacker);
            break;

        case 5:
            // A type 5 attacker turns into a type 27 in state 0 when it connects.
            attacker.changeType(27, 0);
            applyDamage(attacker, type);
            applyToNearby(attacker);
            break;

        // A type 6 attacker deals no damage here; it shakes the camera and sends code 25, which
        // kills only a type 31.
        case 6:
            reaction = 25;
            Camera.startShake(4, 2);
            break;

        // A type 21 hit also sets this entity's own attackPower to 300.
        case 21:
            reaction = 4;
            attackPower = 300;
            applyDamage(attacker, type);
            applyToNearby(attacker);
            break;

        case 41:
            reaction = 1;
            applyDamage(attacker, type);
            applyToNearby(attacker);
            break;

        case 56:
        case 57:
        case 58:
            applyDamage(attacker, type);
            applyToNearby(attacker);
            reaction = 1;
            break;

        case 59:
            applyDamage(attacker, type);
            applyToNearby(attacker);
            reaction = 24;
            break;

        default:
            break;
        }
        // Only these kinds react visibly; others just take the damage.
        switch(type)
        {
        case 10:
        case 18:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 38:
            reactToHit(reaction);
            break;

        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            reactToHit(reaction);
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * Plays the victim's reaction for a code from checkHit. For common enemies and bosses: 1 gives
     * animation 7, 2 animation 10 and a launch, 3 animation 19, 4 animation 20. Codes 21 to 24
     * become weapon-effect forms, and 0 does nothing.
     */
    private void reactToHit(int reaction)
    {
        switch(type)
        {
        case 10:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 30:
        case 31:
        case 33:
        case 34:
            switch(reaction)
            {
            case 1:
                setAnimation(7, 1);
                return;

            case 2:
                setAnimation(10, 1);
                markAirborne();
                return;

            case 3:
                setAnimation(19, 1);
                return;

            case 4:
                setAnimation(20, 1);
                return;

            case 21:
                // Codes 21 to 24 keep the current type in stateCounter and switch to forms 55, 53,
                // 52 and 54, which restore or kill the victim when they finish.
                stateCounter = type;
                changeType(55, 0);
                return;

            case 22:
                stateCounter = type;
                changeType(53, 0);
                return;

            case 23:
                stateCounter = type;
                changeType(52, 0);
                return;

            case 24:
                stateCounter = type;
                changeType(54, 0);
                return;

            // Code 25 kills a type 31 at once and leaves other kinds unchanged.
            case 25:
                if(type == 31)
                {
                    health = -1;
                    startDeath();
                    return;
                }
                return;

            default:
                return;
            }

        // Type 35 opens when hit in state 0, falling through to animation 1, or in state 4 with
        // animation 5; in other states it does not react.
        case 35:
            if(state != 0)
            {
                if(state == 4)
                {
                    setAnimation(5, 1);
                    return;
                }
                break;
            }
            // falls through
        case 18:
            setAnimation(1, 1);
            break;

        // Type 32 accepts the weapon forms and otherwise plays animation 3 for any code, 0
        // included.
        case 32:
            switch(reaction)
            {
            case 21:
                stateCounter = type;
                changeType(55, 0);
                return;

            case 22:
                stateCounter = type;
                changeType(53, 0);
                return;

            case 23:
                stateCounter = type;
                changeType(52, 0);
                return;

            case 24:
                stateCounter = type;
                changeType(54, 0);
                return;

            default:
                setAnimation(3, 1);
                return;
            }

        default:
            break;
        }
    }

    /**
     * Applies damage. targetType 0 damages the player's stored HP; every other type lowers its own
     * health. Nothing happens while a script runs.
     */
    private void applyDamage(Creature source, int targetType)
    {
        if(GameScreen.scriptRunning)
        {
            return;
        }
        switch(targetType)
        {
        case 0:
        {
            // On the player path health mirrors the stored HP before and after the hit.
            health = GameData.getCurrentHp(0);
            int damage;
            switch(source.type)
            {
            // Hazard types 36, 41, 46 and 47 take 5% of current HP, ignoring defence, so 840 HP
            // loses 42.
            case 36:
            case 41:
            case 46:
            case 47:
                damage = GameData.getCurrentHp(0) * 5 / 100;
                break;

            default:
            {
                // Bosses use special power in some states and their attackPower otherwise; for
                // example, a type 22 in state 19 hits for 500 less calcDefense(0). An unlisted
                // source has power 0, so its damage falls to the minimum of 1.
                int power = 0;
                switch(source.type)
                {
                case 21:
                    if(source.state == 23)
                    {
                        power = 65;
                    } else
                    if(source.state != 15 && source.state != 16)
                    {
                        power = source.attackPower;
                    } else
                    {
                        power = 50;
                    }
                    break;

                case 22:
                    if(source.state == 19)
                    {
                        power = 500;
                    } else
                    if(source.state != 24 && source.state != 25)
                    {
                        power = source.attackPower;
                    } else
                    {
                        power = 550;
                    }
                    break;

                case 23:
                    if(source.state == 23)
                    {
                        power = 230;
                    } else
                    if(source.state != 22 && source.state != 15 && source.state != 16)
                    {
                        power = source.attackPower;
                    } else
                    {
                        power = 280;
                    }
                    break;

                case 24:
                    if(source.state == 16)
                    {
                        power = 300;
                    } else
                    if(source.state == 22)
                    {
                        power = 400;
                    } else
                    {
                        power = source.attackPower;
                    }
                    break;

                case 25:
                    if(source.state == 22)
                    {
                        power = 80;
                    } else
                    {
                        power = source.attackPower;
                    }
                    break;

                case 26:
                    if(source.state == 16)
                    {
                        power = 100;
                    } else
                    if(source.state == 21)
                    {
                        power = 130;
                    } else
                    {
                        power = source.attackPower;
                    }
                    break;

                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    power = source.attackPower;
                    break;

                default:
                    break;
                }
                damage = power - GameData.calcDefense(0);
                break;
            }
            }
            // Damage never drops below 1.
            int dealt = damage > 0 ? damage : 1;
            GameData.damageHp(0, dealt);
            health = GameData.getCurrentHp(0);
            GameScreen.flash.spawnEffect(posX >> 8, (posY >> 8) + offsets[1], dealt);
            return;
        }

        default:
        {
            // Enemy path: rollCriticalAttack(0) supplies the damage unless the source is type 21
            // or 56 (300) or type 59 (600).
            int attack = GameData.rollCriticalAttack(0);
            int damage;
            switch(source.type)
            {
            case 21:
                damage = 300;
                break;

            case 56:
                damage = 300;
                break;

            case 59:
                damage = 600;
                break;

            default:
                damage = attack;
                break;
            }
            if(damage <= 0)
            {
                damage = 1;
            }
            health -= damage;
            // The damage number appears at the top of the box.
            GameScreen.flash.spawnEffect(posX >> 8, (posY >> 8) + offsets[1], damage);
            return;
        }
        }
    }

    /**
     * Keeps the controlled creature outside this entity horizontally. When they overlap vertically
     * and the player's x has crossed the edge, each active pushable entity in slots 0 to 4 is
     * moved back. It goes 8 px plus its own velocity when deeper than 8 px, otherwise straight to
     * the edge, and is then re-collided with tiles. Returns true when it pushed.
     */
    private boolean pushAside()
    {
        Creature player = Camera.enemies[GameScreen.levelIndex];
        // Vertical overlap: this box's top is not below the player's bottom, and its bottom is no
        // more than 10 px above the player's position.
        if(posY + (offsets[1] << 8) > player.posY + (player.offsets[3] << 8))
        {
            return false;
        }
        if(posY + (offsets[3] << 8) < player.posY - 2560)
        {
            return false;
        }
        if(posX > player.posX)
        {
            // edge is the smallest player x that keeps the player's right side left of this box.
            // Example: this entity at 100 px with left -12 and a player right of 8 gives edge 80
            // px.
            int edge = posX + (offsets[0] - player.getOffsets(false)[2] << 8);
            if(player.posX > edge)
            {
                for(int i = 0; i < 5; i++)
                {
                    Creature member;
                    if((member = Camera.enemies[i]) != null && member.flags[2] && member.flags[3])
                    {
                        if(member.posX - edge > 2048)
                        {
                            member.posX -= 2048 + member.velX;
                        } else
                        {
                            member.posX = edge;
                        }
                        member.collideX(-1, false);
                        member.collideY(1, false);
                    }
                }
                return true;
            }
        } else
        {
            int edge = posX + (offsets[2] - player.getOffsets(false)[0] << 8);
            if(player.posX < edge)
            {
                for(int i = 0; i < 5; i++)
                {
                    Creature member;
                    if((member = Camera.enemies[i]) != null && member.flags[2] && member.flags[3])
                    {
                        if(edge - member.posX > 2048)
                        {
                            member.posX += 2048 - member.velX;
                        } else
                        {
                            member.posX = edge;
                        }
                        member.collideX(1, false);
                        member.collideY(1, false);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Like pushAside, but the horizontal push applies only while the player moves horizontally.
     * When the player moves vertically into the block, it moves the player itself back out along
     * y.
     */
    private boolean pushBack()
    {
        Creature player = Camera.enemies[GameScreen.levelIndex];
        if(posY + (offsets[1] << 8) > player.posY + (player.offsets[3] << 8))
        {
            return false;
        }
        if(posY + (offsets[3] << 8) < player.posY - 2560)
        {
            return false;
        }
        if(player.velX != 0)
        {
            if(posX > player.posX)
            {
                int edge = posX + (offsets[0] - player.getOffsets(false)[2] << 8);
                if(player.posX > edge)
                {
                    for(int i = 0; i < 5; i++)
                    {
                        Creature member;
                        if((member = Camera.enemies[i]) != null && member.flags[2] && member.flags[3])
                        {
                            if(member.posX - edge > 2048)
                            {
                                member.posX -= 2048 + member.velX;
                            } else
                            {
                                member.posX = edge;
                            }
                            member.collideX(-1, false);
                            member.collideY(1, false);
                        }
                    }
                    return true;
                }
            } else
            {
                int edge = posX + (offsets[2] - player.getOffsets(false)[0] << 8);
                if(player.posX < edge)
                {
                    for(int i = 0; i < 5; i++)
                    {
                        Creature member;
                        if((member = Camera.enemies[i]) != null && member.flags[2] && member.flags[3])
                        {
                            if(edge - member.posX > 2048)
                            {
                                member.posX += 2048 - member.velX;
                            } else
                            {
                                member.posX = edge;
                            }
                            member.collideX(1, false);
                            member.collideY(1, false);
                        }
                    }
                    return true;
                }
            }
        }
        if(player.velY != 0)
        {
            if(posX + (offsets[0] << 8) > player.posX + (player.offsets[2] << 8))
            {
                return false;
            }
            if(posX + (offsets[2] << 8) < player.posX + (player.offsets[0] << 8))
            {
                return false;
            }
            if(player.velY > 0)
            {
                if(posY >= player.posY)
                {
                    // Moving down onto a block below: edge keeps the player's bottom on the
                    // block's top.
                    int edge = posY + (offsets[1] - player.getOffsets(false)[3] << 8);
                    if(player.posY > edge)
                    {
                        if(player.posY - edge > 2048)
                        {
                            player.posY -= 2048 + player.velY;
                        } else
                        {
                            player.posY = edge;
                        }
                        player.collideY(-1, false);
                        player.collideX(-1, false);
                        return true;
                    }
                }
            } else
            if(player.velY < 0 && posY <= player.posY)
            {
                // Moving up into a block above: the player's box top is 10 px above its position
                // (see collideY), so bottom + 10 puts that top on the block's bottom.
                int edge = posY + (offsets[3] + 10 << 8);
                if(player.posY <= edge)
                {
                    if(edge - player.posY > 2048)
                    {
                        player.posY += 2048 - player.velY;
                    } else
                    {
                        player.posY = edge;
                    }
                    player.collideY(1, false);
                    player.collideX(1, false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the controlled creature's box touches this active entity's box, edges included.
     * Vertically the player's top is taken as 10 px above its position.
     */
    private boolean isOnTarget()
    {
        if(!flags[3])
        {
            return false;
        }
        Creature player = Camera.enemies[GameScreen.levelIndex];
        if(posY + (offsets[1] << 8) > player.posY + (player.offsets[3] << 8))
        {
            return false;
        }
        if(posY + (offsets[3] << 8) < player.posY - 2560)
        {
            return false;
        }
        if(posX > player.posX)
        {
            int edge = posX + (offsets[0] - player.getOffsets(false)[2] << 8);
            if(player.posX >= edge)
            {
                return true;
            }
        } else
        {
            int edge = posX + (offsets[2] - player.getOffsets(false)[0] << 8);
            if(player.posX <= edge)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test against the entity in slot, using both boxes in full. An inactive entity or an
     * empty slot gives false.
     */
    private boolean isTouching(int slot)
    {
        if(!flags[3])
        {
            return false;
        }
        Creature other;
        if((other = Camera.enemies[slot]) == null)
        {
            return false;
        }
        if(posY + (offsets[1] << 8) > other.posY + (other.offsets[3] << 8))
        {
            return false;
        }
        if(posY + (offsets[3] << 8) < other.posY + (other.offsets[1] << 8))
        {
            return false;
        }
        if(posX > other.posX)
        {
            int edge = posX + (offsets[0] - other.getOffsets(false)[2] << 8);
            if(other.posX >= edge)
            {
                return true;
            }
        } else
        {
            int edge = posX + (offsets[2] - other.getOffsets(false)[0] << 8);
            if(other.posX <= edge)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests other's attack box against this entity's collision box in pixels relative to this
     * position, edges included. Called as player.overlapsWith(enemy), it asks whether the enemy's
     * current attack frame reaches the player. Example: an attack box from 5 to 30 at dx -20 spans
     * -15 to 10 and touches a body box from -10 to 10.
     */
    final boolean overlapsWith(Creature other)
    {
        int[] otherBox = other.getHitBox();
        if(otherBox[0] != otherBox[2])
        {
            int[] ownBox = getOffsets(false);
            int dx = other.posX - posX >> 8;
            int dy = other.posY - posY >> 8;
            if(dx + otherBox[0] > ownBox[2] || dy + otherBox[1] > ownBox[3])
            {
                return false;
            }
            if(dx + otherBox[2] >= ownBox[0] && dy + otherBox[3] >= ownBox[1])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Player side of contact damage, ignored during recoil or the menu. Otherwise it counts the
     * hit, resets the combo timer, plays hurt animation 5 as type 0 (type 6 keeps its form), shows
     * an effect, grants fury and gives 15 frames of recoil. Damage applies only from stageId 200
     * upward.
     */
    private void receiveHit(Creature attacker)
    {
        if(recoilTimer > 0)
        {
            return;
        }
        if(GameScreen.inMenu)
        {
            return;
        }
        GameScreen.hitCount++;
        GameScreen.comboTimer = 0;
        if(type != 6)
        {
            changeType(0, 5);
        }
        applyToNearby(attacker);
        recoilTimer = 15;
        GameData.addFury(5, this);
        if(GameScreen.stageId / 100 > 1)
        {
            // After changeType(0, 5) the type is 0 here except for type 6, so the usual player
            // takes applyDamage's player path.
            applyDamage(attacker, type);
        }
    }

    /**
     * Shifts the controlled creature by a fixed-point amount, only while it is active.
     */
    void movePlayer(int dx, int dy)
    {
        Creature player;
        if(!(player = Camera.enemies[GameScreen.levelIndex]).flags[3])
        {
            return;
        }
        player.posX += dx;
        player.posY += dy;
    }

    /**
     * Door, working only while the controlled creature is type 0, 6 or 8 and patrolBounds[0] is
     * not -1. When the player touches a visible door, a stage lock may push the player 20 px back
     * with a message. Otherwise the scene named by variant loads, and flagReset -1 tells
     * updateRespawn to place the player at the spawn marker.
     */
    private void updateDoor()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).type != 0 && player.type != 8 && player.type != 6)
        {
            return;
        }
        if(patrolBounds[0] == -1)
        {
            return;
        }
        skipAi = true;
        switch(state)
        {
        case 0:
        case 1:
            if(Camera.isVisible(this) && isOnTarget())
            {
                switch(GameScreen.stageId)
                {
                case 102:
                    // Stage 102: the door stays shut while the seven-kill pickup in slot
                    // entryOffset + 8 lies untaken and statusFlags[0] is -1.
                    if(subState == 2 && GameScreen.enemies[ScriptRunner.entryOffset + 8].flags[3] && GameData.statusFlags[0] == -1)
                    {
                        player.posX -= 5120;
                        player.changeType(0, 0);
                        GameScreen.openMessage(10, 14);
                        return;
                    }
                    break;

                case 103:
                    if(GameScreen.enemies[ScriptRunner.entryOffset + 3].flags[3] && GameScreen.enemies[ScriptRunner.entryOffset + 3].type == 27)
                    {
                        player.posX -= 5120;
                        player.changeType(0, 0);
                        GameScreen.openMessage(9, 13);
                        return;
                    }
                    break;

                case 105:
                    if(GameScreen.enemies[ScriptRunner.entryOffset + 29].flags[3] && GameData.statusFlags[4] == -1)
                    {
                        player.posX -= 5120;
                        player.changeType(0, 0);
                        GameScreen.openMessage(21, 13);
                        return;
                    }
                    break;

                case 108:
                    if(GameScreen.enemies[ScriptRunner.entryOffset + 1].flags[3] && GameData.statusFlags[2] == -1
                            || GameScreen.enemies[ScriptRunner.entryOffset + 2].flags[3] && GameData.statusFlags[6] == -1
                            || GameScreen.enemies[ScriptRunner.entryOffset + 3].flags[3] && GameData.statusFlags[1] == -1)
                    {
                        player.posX -= 5120;
                        player.changeType(0, 0);
                        GameScreen.openMessage(50, 13);
                        return;
                    }
                    break;

                case 208:
                    if(GameScreen.enemies[ScriptRunner.entryOffset].flags[3] && GameScreen.enemies[ScriptRunner.entryOffset + 1].state == 24)
                    {
                        player.posX -= 5120;
                        player.changeType(0, 0);
                        GameScreen.openMessage(28, 13);
                        return;
                    }
                    // On stage 208 an unlocked door also starts event 2082, and the scene change
                    // still follows.
                    stageEvent(2082);
                    break;

                case 311:
                    // Stage 311 needs slot entryOffset + 1 to hold an entity; without one the door
                    // does nothing.
                    if(GameScreen.enemies[ScriptRunner.entryOffset + 1] == null)
                    {
                        return;
                    }
                    if(GameScreen.enemies[ScriptRunner.entryOffset].flags[3] && !GameScreen.enemies[ScriptRunner.entryOffset + 1].flags[3])
                    {
                        player.posX -= 5120;
                        player.changeType(0, 0);
                        GameScreen.openMessage(33, 13);
                        return;
                    }
                    break;

                default:
                    break;
                }
                ScriptRunner.changeScene(variant);
                GameScreen.flagReset = -1;
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Spawn marker (type 28): on its first update after a scene change it places the controlled
     * creature and switches itself off. Stage 100 is skipped.
     */
    private void updateRespawn()
    {
        if(GameScreen.stageId == 100)
        {
            return;
        }
        Creature player = Camera.enemies[GameScreen.levelIndex];
        switch(state)
        {
        case 0:
        {
            // After a door (flagReset -1) the player goes to a saved checkpoint if one is set,
            // consuming it, or else onto this marker. The player faces the marker's way and is
            // made active and pushable.
            if(GameScreen.flagReset == -1)
            {
                switch(GameScreen.stageId)
                {
                case 102:
                    GameScreen.lastActive = ScriptRunner.entryOffset + 2;
                    break;

                default:
                    break;
                }
                if(GameScreen.spawnX != -1)
                {
                    player.posX = GameScreen.spawnX << 8;
                    GameScreen.spawnX = -1;
                } else
                {
                    player.posX = posX;
                }
                if(GameScreen.spawnY != -1)
                {
                    player.posY = GameScreen.spawnY << 8;
                    GameScreen.spawnY = -1;
                } else
                {
                    player.posY = posY;
                }
                player.setMirrored(flags[0]);
                player.changeType(0, 0);
                player.flags[3] = true;
                player.flags[2] = true;
                flags[3] = false;
                Camera.followEntity(true, Camera.enemies[GameScreen.lastActive]);
                return;
            }
            // Otherwise the player is placed 20 px left of the last extra script entry at y 368 px
            // (94208), facing that entry's way. A checkpoint overrides this without being
            // consumed.
            flags[3] = false;
            player.posX = Camera.enemies[ScriptRunner.entryOffset + ScriptRunner.extraEntryCount - 1].posX - (20 << 8);
            player.posY = 94208;
            if(GameScreen.spawnX != -1)
            {
                player.posX = GameScreen.spawnX << 8;
            }
            if(GameScreen.spawnY != -1)
            {
                player.posY = GameScreen.spawnY << 8;
            }
            player.setMirrored(Camera.enemies[ScriptRunner.entryOffset + ScriptRunner.extraEntryCount - 1].flags[0]);
            player.changeType(0, 0);
            Camera.followEntity(true, Camera.enemies[GameScreen.lastActive]);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Death animation (type 9). When it ends, stage counters advance, experience is granted for
     * the kind stored in subState, an item may drop, and the entity becomes a type 45 gold pickup.
     */
    private void updateDeath()
    {
        switch(state)
        {
        case 0:
            if(animDone)
            {
                switch(GameScreen.stageId)
                {
                case 102:
                    // Stage 102: every seventh death drops the item 18 pickup into slot
                    // entryOffset + 8, points the camera at it and opens message 5.
                    if(++GameScreen.killCount == 7)
                    {
                        GameScreen.killCount = 0;
                        Camera.clearTarget();
                        spawnAt(ScriptRunner.entryOffset + 8, 27, 0, posX, posY);
                        Camera.setTarget(posX >> 8, posY >> 8, true);
                        GameScreen.openMessage(5, 13);
                    }
                    break;

                case 103:
                    // Stage 103 counts kills in the scripted branch of update; at three, the item
                    // 21 pickup (type 27 state 3) appears here.
                    if(GameScreen.killCount == 3)
                    {
                        GameScreen.killCount = 0;
                        spawnAt(ScriptRunner.entryOffset + 3, 27, 3, posX, posY);
                    }
                    break;

                case 104:
                    // Stage 104 kills feed the companion's ending at nine.
                    GameScreen.killCount++;
                    break;

                // On stage 407 a former type 25 switches off here, so its gold pickup below stays
                // inactive.
                case 407:
                    if(subState == 25)
                    {
                        flags[3] = false;
                    }
                    break;

                default:
                    break;
                }
                // subState is the kind written by isDead, for example 24 for the type 24 boss,
                // whose death also starts event 4151.
                if(subState == 24)
                {
                    stageEvent(4151);
                }
                switch(subState)
                {
                case 21:
                    GameData.gainExp(500);
                    break;

                case 23:
                    GameData.gainExp(5000);
                    break;

                case 24:
                    GameData.gainExp(7000);
                    break;

                case 25:
                    GameData.gainExp(4000);
                    break;

                case 26:
                    GameData.gainExp(3000);
                    break;

                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    GameData.grantExp(variant, false);
                    break;

                default:
                    break;
                }
                // chance to drop an item, depending on the chapter
                switch(GameScreen.stageId / 100)
                {
                // Drop rolls use nextInt(10) thresholds that depend on the chapter and the slain
                // kind. In chapter 1 a roll below 4 drops the state 15 pickup (item 3); later
                // chapters use states 16 and 17 (items 4 and 5) with lower thresholds.
                case 1:
                    if(unnamed.RandomUtil.nextInt(10) < 4)
                    {
                        spawnDrop(27, 15);
                    }
                    break;

                case 2:
                    if(subState == 30)
                    {
                        if(unnamed.RandomUtil.nextInt(10) < 2)
                        {
                            spawnDrop(27, 16);
                        }
                        break;
                    }
                    if(unnamed.RandomUtil.nextInt(10) < 4)
                    {
                        spawnDrop(27, 15);
                    }
                    break;

                case 3:
                    if(unnamed.RandomUtil.nextInt(10) < 2)
                    {
                        spawnDrop(27, 16);
                    }
                    break;

                case 4:
                    if(subState == 33)
                    {
                        if(unnamed.RandomUtil.nextInt(10) < 1)
                        {
                            spawnDrop(27, 17);
                        }
                        break;
                    }
                    if(unnamed.RandomUtil.nextInt(10) < 2)
                    {
                        spawnDrop(27, 16);
                    }
                    break;

                case 5:
                case 6:
                    if(subState == 34)
                    {
                        if(unnamed.RandomUtil.nextInt(10) < 1)
                        {
                            spawnDrop(27, 17);
                        }
                        break;
                    }
                    if(unnamed.RandomUtil.nextInt(10) < 1)
                    {
                        spawnDrop(27, 16);
                    }
                    break;

                case 7:
                    if(subState != 30 && subState != 34)
                    {
                        if(unnamed.RandomUtil.nextInt(10) < 2)
                        {
                            spawnDrop(27, 16);
                        }
                        break;
                    }
                    if(unnamed.RandomUtil.nextInt(10) < 1)
                    {
                        spawnDrop(27, 17);
                    }
                    break;

                default:
                    break;
                }
                // The corpse slot becomes gold, keeping the subState and variant that awardGold
                // reads.
                changeType(45, 0);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Uses the first free slot among 48 to 57, 20 px to the right; with all ten busy nothing
     * drops.
     */
    private void spawnDrop(int dropType, int anim)
    {
        for(int i = 0; i < 10; i++)
        {
            if(!Camera.enemies[i + 48].flags[3])
            {
                spawnAt(i + 48, dropType, anim, posX + 5120, posY);
                return;
            }
        }
    }

    /**
     * Pays gold by the slain kind in subState. Variant 3000 pays 3000 (container drops), and kinds
     * 10 and 30 to 34 use calcGoldDrop(variant). Bosses 21, 23, 24, 25 and 26 pay fixed sums, and
     * any other kind, type 22 included, pays nothing.
     */
    private void awardGold()
    {
        if(variant == 3000)
        {
            GameData.gainGold(variant);
            return;
        }
        if(subState != 10 && (subState < 30 || subState > 34))
        {
            switch(subState)
            {
            case 21:
                GameData.gainGold(500);
                return;

            case 22:
                return;

            case 23:
                GameData.gainGold(8000);
                return;

            case 24:
                GameData.gainGold(10000);
                return;

            case 25:
                GameData.gainGold(5000);
                break;

            case 26:
                GameData.gainGold(2000);
                return;

            default:
                break;
            }
            return;
        }
        GameData.gainGold(GameData.calcGoldDrop(variant, false));
    }

    /**
     * At zero health or below, writes the kind to credit into subState: transformed forms 14 to 17
     * and 52 to 55 credit the type kept in stateCounter, others credit themselves.
     */
    private boolean isDead()
    {
        if(health <= 0)
        {
            if(type >= 14 && type <= 17 || type >= 52 && type <= 55)
            {
                subState = stateCounter;
            } else
            {
                subState = type;
            }
            return true;
        }
        return false;
    }

    /**
     * Type 2 runs without collision and switches off when animation 10, 19 or 20 finishes.
     */
    private void updateFading()
    {
        skipAi = true;
        switch(state)
        {
        case 10:
        case 19:
        case 20:
            if(animDone)
            {
                flags[3] = false;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Type 3 copies the left and right keys into GameScreen.facingRight and switches off when
     * animation 5 ends.
     */
    private void updateFlee()
    {
        if(GameScreen.isRightPressed(true))
        {
            GameScreen.facingRight = true;
        }
        if(GameScreen.isLeftPressed(true))
        {
            GameScreen.facingRight = false;
        }
        switch(state)
        {
        case 5:
            if(animDone)
            {
                flags[3] = false;
                actionCount = 0;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Starts script eventId after ending any companion control, returning the player to idle and
     * hiding the prompt.
     */
    private void stageEvent(int eventId)
    {
        if(GameScreen.controlledIndex != -1)
        {
            subState = 0;
            GameScreen.enemies[GameScreen.controlledIndex].flags[3] = false;
            GameScreen.controlledIndex = -1;
            GameScreen.lastActive = 0;
            GameScreen.levelIndex = 0;
            Camera.resetScroll();
            Camera.clearTarget();
        }
        Creature player = Camera.enemies[GameScreen.levelIndex];
        player.changeType(0, 0);
        GameScreen.showPrompt(-1, -1);
        ScriptRunner.loadScript(eventId);
    }

    /**
     * Returns a walk (states 1 to 3) to idle when no direction key is held; other states are left
     * alone.
     */
    private void stopIfNoInput()
    {
        if(state != 2 && state != 3 && state != 1 || GameScreen.isDownPressed(false) || GameScreen.isUpPressed(false)
                || GameScreen.isRightPressed(false) || GameScreen.isLeftPressed(false))
        {
            return;
        }
        setAnimation(0, 1);
    }

    /**
     * Wave trigger (type 11), armed while the player's x in pixels lies strictly between
     * patrolBounds[0] and [1]. While enemies remain visible it locks the camera to that range.
     * Once they are gone it respawns the next wave, with variant counting the waves left; at 0 it
     * clears the camera target and switches off.
     */
    private void updateWave()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).posX >> 8 > patrolBounds[0] && player.posX >> 8 < patrolBounds[1])
        {
            if(!Camera.hasVisibleEntityInRange())
            {
                if(variant > 0)
                {
                    // respawn the wave members stored just before this trigger
                    variant--;
                    // minX >> 8 is the member count, and members occupy the slots just below this
                    // one, so 3 means index - 1 to index - 3. Each returns as the type saved in
                    // its subState, at full health, 30 px outside a random side of the view, at
                    // the height in its patrolBounds[1].
                    for(int i = 0; i < minX >> 8; i++)
                    {
                        int memberType = Camera.enemies[index - (i + 1)].subState;
                        Camera.enemies[index - (i + 1)].changeType(memberType, 0);
                        Camera.enemies[index - (i + 1)].flags[3] = true;
                        Camera.enemies[index - (i + 1)].health = Camera.enemies[index - (i + 1)].maxHealth;
                        int spawnX = unnamed.RandomUtil.nextInt(2) == 0 ? Camera.cameraX - 30 : Camera.cameraX + 320 + 30;
                        Camera.enemies[index - (i + 1)].posX = spawnX << 8;
                        Camera.enemies[index - (i + 1)].posY = Camera.enemies[index - (i + 1)].patrolBounds[1] << 8;
                    }
                    return;
                }
                if(variant == 0)
                {
                    Camera.clearTarget();
                    flags[3] = false;
                    return;
                }
            } else
            if(!Camera.clipEnabled)
            {
                // subState -1 or -2 replaces the left or right limit with the current view edge.
                Camera.setBounds(subState == -1 ? Camera.cameraX : patrolBounds[0], subState == -2 ? Camera.cameraX + 320 : patrolBounds[1]);
            }
        }
    }

    /**
     * Starts a push: the block waits in state 1, the player switches to animation 9 as type 0,
     * both are marked pending, and stateCounter 1 records the grip.
     */
    private void grab(Creature player)
    {
        setAnimation(1, 1);
        player.changeType(0, 9);
        isPendingMove = true;
        player.isPendingMove = true;
        stateCounter = 1;
    }

    /**
     * Ends a push, returning the block and the player to idle and clearing both pending marks.
     */
    private void release(Creature player)
    {
        setAnimation(0, 1);
        player.changeType(0, 0);
        isPendingMove = false;
        player.isPendingMove = false;
    }

    /**
     * One of four moves, from a roll of nextInt(4): walk toward +x, walk toward -x, or animations
     * 2 and 3, which approach uses for moving up and down.
     */
    private void pickRandomAction()
    {
        switch(unnamed.RandomUtil.nextInt(4))
        {
        case 0:
            setMirrored(true);
            setAnimation(1, 1);
            return;

        case 1:
            setMirrored(false);
            setAnimation(1, 1);
            return;

        case 2:
            setAnimation(2, 1);
            return;

        case 3:
            setAnimation(3, 1);
            break;

        default:
            break;
        }
    }

    /**
     * Chooses the move that closes the gap to target. It walks right when this box's right side
     * plus 10 px is at or left of the target's left side, and walks left in the mirror case. It
     * plays animation 3 when the target's position is at least 10 px below this box's bottom,
     * animation 2 when it is more than 20 px above, and otherwise idles.
     */
    private void approach(Creature target)
    {
        if(posX + (offsets[2] + 10 << 8) <= target.posX + (target.offsets[0] << 8))
        {
            setMirrored(true);
            setAnimation(1, 1);
            return;
        }
        if(posX + (offsets[0] - 10 << 8) > target.posX + (target.offsets[2] << 8))
        {
            setMirrored(false);
            setAnimation(1, 1);
            return;
        }
        if(posY + (offsets[3] + 10 << 8) <= target.posY)
        {
            setAnimation(3, 1);
            return;
        }
        if(posY - 5120 > target.posY)
        {
            setAnimation(2, 1);
            return;
        }
        setAnimation(0, 1);
    }

    /**
     * Ends a move begun by approach once its condition no longer holds, using the same thresholds.
     */
    private void stopNear(Creature target)
    {
        switch(state)
        {
        case 1:
            if(!flags[0])
            {
                if(posX + (offsets[0] - 10 << 8) < target.posX + (target.offsets[2] << 8))
                {
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            if(posX + (offsets[2] + 10 << 8) > target.posX + (target.offsets[0] << 8))
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 2:
            if(posY - 5120 < target.posY)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 3:
            if(posY + (offsets[3] + 10 << 8) > target.posY)
            {
                setAnimation(0, 1);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Scripted type 10 on the listed stages: contact within 20 px vertically hurts the player, the
     * entity stays active off-screen, and states 7 and 9 lead to death.
     */
    private void updateScripted()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player) && isWithinY(5120))
        {
            player.receiveHit(this);
        }
        alwaysActive = 1;
        switch(state)
        {
        case 0:
            if(GameScreen.controlLocked)
            {
                return;
            }
            break;

        case 7:
            if(animDone)
            {
                setAnimation(9, 1);
                return;
            }
            break;

        case 9:
            if(animDone)
            {
                subState = type;
                startDeath();
            }
            break;

        case 23:
            // State 23 walks left at 1 px per update (velX -256) and, once x drops below 900 px,
            // opens message 18 on each update.
            checkHit();
            velX = -256;
            if(posX >> 8 < 900)
            {
                GameScreen.openMessage(18, 13);
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Common enemy state machine. 0 idles and 1 to 3 walk. Hit reactions 7, 10, 19 and 20 lead
     * through 13 (airborne until landIfGrounded), 14 and 17 to 5, where zero health sends it to 9
     * and death, or through 18, which waits 52 hit-free updates.
     */
    private void updateBasicEnemy()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player))
        {
            player.receiveHit(this);
        }
        // Death waits for the ground, so an airborne entity with no health finishes its fall
        // first.
        if(health <= 0 && pendingY == 0)
        {
            startDeath();
        }
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer())
            {
                checkHit();
                return;
            }
            break;

        case 1:
        case 2:
        case 3:
            if(GameScreen.controlLocked)
            {
                setAnimation(0, 1);
                return;
            }
            if(isNearPlayer() && !checkHit())
            {
                if(!GameScreen.aiEnabled)
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isInReach(60, 24))
                {
                    setAnimation(0, 1);
                    return;
                }
                // Within 200 px of a valid target, a walk is ended by stopNear once its loop has
                // finished. Farther away it stops at a wall or view edge, at a wander timeout or
                // at its own bounds.
                if(isWithinX(200 << 8) && isWithinY(200 << 8) && canSee(player))
                {
                    if(animDone)
                    {
                        stopNear(player);
                        return;
                    }
                    break;
                }
                if(!isBlocked() && !tickTimer() && !isOutOfBounds())
                {
                    break;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 4:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 5:
            if(!checkHit() && animDone)
            {
                if(isDead())
                {
                    setAnimation(9, 1);
                    return;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 6:
            checkHit();
            return;

        case 7:
            if(!checkHit() && animDone)
            {
                // A stagger ending in mid-air continues as a fall; otherwise it goes to animation
                // 5.
                if(posY < pendingY && pendingY != 0)
                {
                    setAnimation(13, 1);
                    return;
                }
                setAnimation(5, 1);
                return;
            }
            break;

        case 8:
            if(animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 9:
            if(animDone)
            {
                startDeath();
                return;
            }
            break;

        case 10:
            if(!checkHit() && animDone)
            {
                setAnimation(11, 1);
                return;
            }
            break;

        case 11:
        case 12:
            if(!checkHit() && animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 13:
            if(!checkHit())
            {
                // Outside a flight this lands at once, and landIfGrounded then also succeeds and
                // shakes the camera.
                if(!isAirborne())
                {
                    setAnimation(14, 1);
                }
                if(landIfGrounded())
                {
                    setAnimation(14, 1);
                    return;
                }
            }
            break;

        case 14:
            if(animDone)
            {
                setAnimation(17, 1);
                return;
            }
            break;

        // State 15 depends on the kind: type 31 moves to 16 when done, type 33 is a projectile
        // removed when it leaves the view, and type 34 returns to idle.
        case 15:
            switch(type)
            {
            case 30:
                return;

            case 31:
                if(animDone)
                {
                    setAnimation(16, 1);
                    return;
                }
                return;

            case 33:
                skipAi = true;
                if(!isOffScreen(posX >> 8, posY >> 8) && !isOutsideView(posX >> 8, flags[0], posY >> 8))
                {
                    return;
                }
                flags[3] = false;
                return;

            case 34:
                if(animDone)
                {
                    setAnimation(0, 1);
                    break;
                }
                return;

            default:
                break;
            }
            return;

        case 16:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 17:
            if(animDone)
            {
                setAnimation(5, 1);
                return;
            }
            break;

        case 18:
            // Dazed: 52 hit-free updates return it to idle, and any hit restarts the count.
            if(!checkHit())
            {
                if(subState++ > 50)
                {
                    subState = 0;
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            subState = 0;
            return;

        case 19:
            if(animDone)
            {
                setAnimation(18, 1);
            }
            break;

        case 20:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Shared routine for types 30, 31, 33 and 34. It adds contact damage to the player, stage 102
     * reinforcements and an attack choice when the player is in reach to the same hit-and-fall
     * sequence as updateBasicEnemy.
     */
    private void updateFighter()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player))
        {
            player.receiveHit(this);
        }
        int reach = 60;
        if(health <= 0 && pendingY == 0)
        {
            startDeath();
        }
        if(GameScreen.stageId == 102)
        {
            // reinforcements arrive from alternating sides
            spawnCounter++;
            // spawnCounter stops at 125, so the switch below settles on 6, which spawns nothing.
            // Each 20-update window from 20 to 119 targets the next of slots entryOffset + 3 to +
            // 7, alternating sides of the view at y 255 px. spawnAt ignores active slots, so one
            // enemy arrives per window.
            if(spawnCounter > 125)
            {
                spawnCounter = 125;
            }
            switch(spawnCounter / 20)
            {
            case 1:
                spawnAt(ScriptRunner.entryOffset + 3, 31, 0, GameScreen.cameraX - 20 << 8, 65280);
                // spawnAt turned collision off, so it is turned back on for the reinforcement.
                Camera.enemies[ScriptRunner.entryOffset + 3].skipAi = false;
                break;

            case 2:
                spawnAt(ScriptRunner.entryOffset + 4, 31, 0, GameScreen.cameraX + 320 + 20 << 8, 65280);
                Camera.enemies[ScriptRunner.entryOffset + 4].skipAi = false;
                break;

            case 3:
                spawnAt(ScriptRunner.entryOffset + 5, 31, 0, GameScreen.cameraX - 20 << 8, 65280);
                Camera.enemies[ScriptRunner.entryOffset + 5].skipAi = false;
                break;

            case 4:
                spawnAt(ScriptRunner.entryOffset + 6, 31, 0, GameScreen.cameraX + 320 + 20 << 8, 65280);
                Camera.enemies[ScriptRunner.entryOffset + 6].skipAi = false;
                break;

            case 5:
                spawnAt(ScriptRunner.entryOffset + 7, 31, 0, GameScreen.cameraX - 20 << 8, 65280);
                Camera.enemies[ScriptRunner.entryOffset + 7].skipAi = false;
                break;

            default:
                break;
            }
        }
        aggressive = true;
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled)
            {
                if(animDone)
                {
                    // Type 34 picks a reach of 60 or 100 px at random; type 33 attacks from 320
                    // px.
                    if(type == 34)
                    {
                        reach = unnamed.RandomUtil.nextInt(2) * 40 + 60;
                    } else
                    if(type == 33)
                    {
                        reach = 320;
                    }
                    // Attacks wait while a summon is active (summonIndex not -1), and actionCount
                    // must pass 10 within reach before one starts.
                    if(isInReach(reach, 24) && GameScreen.summonIndex == -1)
                    {
                        actionCount++;
                        if(actionCount > 10)
                        {
                            switch(type)
                            {
                            case 30:
                            case 33:
                                if(unnamed.RandomUtil.nextInt(5) <= 3)
                                {
                                    setAnimation(6, 1);
                                    return;
                                }
                                setAnimation(4, 1);
                                actionCount = 0;
                                return;

                            case 31:
                                if(unnamed.RandomUtil.nextInt(6) <= 1)
                                {
                                    setAnimation(6, 1);
                                    return;
                                }
                                if(unnamed.RandomUtil.nextInt(6) <= 3)
                                {
                                    setAnimation(15, 1);
                                    return;
                                }
                                setAnimation(4, 1);
                                actionCount = 0;
                                return;

                            case 34:
                                if(unnamed.RandomUtil.nextInt(5) <= 3)
                                {
                                    // With the 100 px reach type 34 plays animation 15; at 60 px
                                    // it uses animation 6.
                                    if(reach == 100)
                                    {
                                        setAnimation(15, 1);
                                        return;
                                    }
                                    setAnimation(6, 1);
                                    return;
                                }
                                setAnimation(4, 1);
                                actionCount = 0;
                                break;

                            default:
                                break;
                            }
                            return;
                        }
                        break;
                    }
                    if(isWithinX(200 << 8) && isWithinY(200 << 8) && canSee(player) && GameScreen.summonIndex == -1)
                    {
                        if(!isFacing(player))
                        {
                            setMirrored(!flags[0]);
                        }
                        approach(player);
                        return;
                    }
                    stateCounter++;
                    if(stateCounter > 6)
                    {
                        pickRandomAction();
                        stateCounter = 0;
                        resetTimer();
                        return;
                    }
                }
            }
            break;

        case 1:
        case 2:
        case 3:
            if(GameScreen.controlLocked)
            {
                setAnimation(0, 1);
                return;
            }
            if(isNearPlayer() && !checkHit())
            {
                if(!GameScreen.aiEnabled)
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isInReach(60, 24))
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isWithinX(200 << 8) && isWithinY(200 << 8) && canSee(player))
                {
                    if(animDone)
                    {
                        stopNear(player);
                        return;
                    }
                    break;
                }
                if(!isBlocked() && !tickTimer() && !isOutOfBounds())
                {
                    break;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 4:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 5:
            if(!checkHit() && animDone)
            {
                if(isDead())
                {
                    setAnimation(9, 1);
                    return;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 6:
            if(!checkHit() && animDone)
            {
                switch(type)
                {
                case 30:
                    setAnimation(0, 1);
                    return;

                case 33:
                    // releases a projectile stored in the next slot
                    setAnimation(0, 1);
                    // The next slot must hold the projectile entity: it is switched on, turned to
                    // match and started in animation 15 at this entity's position.
                    Camera.enemies[index + 1].flags[3] = true;
                    Camera.enemies[index + 1].setMirrored(flags[0]);
                    Camera.enemies[index + 1].setAnimation(15, 1);
                    Camera.enemies[index + 1].posY = posY;
                    Camera.enemies[index + 1].posX = posX;
                    return;

                default:
                    setAnimation(0, 1);
                    return;
                }
            }
            break;

        case 7:
            if(!checkHit() && animDone)
            {
                if(posY < pendingY && pendingY != 0)
                {
                    setAnimation(13, 1);
                    return;
                }
                // A stagger ending at or below the saved ground line lands here and goes to
                // animation 14.
                if(posY >= pendingY && pendingY != 0)
                {
                    if(landIfGrounded())
                    {
                        setAnimation(14, 1);
                        return;
                    }
                    break;
                }
                setAnimation(5, 1);
                return;
            }
            break;

        case 8:
            if(animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 9:
            if(animDone)
            {
                startDeath();
                return;
            }
            break;

        case 10:
            if(!checkHit() && animDone)
            {
                setAnimation(11, 1);
                return;
            }
            break;

        case 11:
        case 12:
            if(!checkHit() && animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 13:
            if(!checkHit())
            {
                if(!isAirborne())
                {
                    setAnimation(14, 1);
                }
                if(landIfGrounded())
                {
                    setAnimation(14, 1);
                    return;
                }
            }
            break;

        case 14:
            if(animDone)
            {
                setAnimation(17, 1);
                return;
            }
            break;

        case 15:
            switch(type)
            {
            case 30:
                return;

            case 31:
                if(animDone)
                {
                    setAnimation(16, 1);
                    return;
                }
                return;

            case 33:
                skipAi = true;
                if(!isOffScreen(posX >> 8, posY >> 8) && !isOutsideView(posX >> 8, flags[0], posY >> 8))
                {
                    return;
                }
                flags[3] = false;
                return;

            case 34:
                if(animDone)
                {
                    setAnimation(0, 1);
                    break;
                }
                return;

            default:
                break;
            }
            return;

        case 16:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 17:
            if(animDone)
            {
                setAnimation(5, 1);
                return;
            }
            break;

        case 18:
            if(!checkHit())
            {
                if(subState++ > 50)
                {
                    subState = 0;
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            subState = 0;
            return;

        case 19:
            if(animDone)
            {
                setAnimation(18, 1);
            }
            break;

        case 20:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * isDead writes the credited kind only when health is zero or below; either way the entity
     * becomes type 9 and its death animation starts.
     */
    private void startDeath()
    {
        isDead();
        changeType(9, 0);
    }

    /**
     * True once posY has reached the saved ground line, snapping onto it and ending the flight.
     * With pendingY 0 any non-negative posY counts as landed, and every landing shakes the camera.
     */
    private boolean landIfGrounded()
    {
        if(posY >= pendingY)
        {
            if(pendingY != 0)
            {
                posY = pendingY;
                inAir = false;
                pendingY = 0;
            }
            Camera.startShake(2, 4);
            return true;
        }
        return false;
    }

    private boolean isAirborne()
    {
        if(pendingY == 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Boss routine for type 21, with ranged and melee choices, a counterattack after landing, and
     * event 1071 on defeat.
     */
    private void updateType21()
    {
        Creature player;
        // Contact in state 26 does not hurt the player.
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player) && isWithinY(6144) && state != 26)
        {
            player.receiveHit(this);
        }
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled)
            {
                if(animDone)
                {
                    // A nextInt(10) roll of 0 to 3 looks for a 160 px ranged attack, animation 15,
                    // after actionCount passes 10; other rolls look for melee at 60 px.
                    if(unnamed.RandomUtil.nextInt(10) <= 3)
                    {
                        if(isInReach(160, 24))
                        {
                            actionCount++;
                            if(actionCount > 10)
                            {
                                actionCount = 0;
                                setAnimation(15, 1);
                                return;
                            }
                        }
                        break;
                    }
                    if(isInReach(60, 24))
                    {
                        actionCount++;
                        if(actionCount > 10)
                        {
                            int roll;
                            // Melee roll of nextInt(15): 0 to 2 gives animation 21, 3 to 5
                            // animation 23, 6 to 11 animation 6, and 12 to 14 animation 4.
                            if((roll = unnamed.RandomUtil.nextInt(15)) <= 2)
                            {
                                setAnimation(21, 1);
                            } else
                            if(roll <= 5)
                            {
                                setAnimation(23, 1);
                            } else
                            if(roll <= 11)
                            {
                                setAnimation(6, 1);
                            } else
                            {
                                setAnimation(4, 1);
                            }
                            actionCount = 0;
                            return;
                        }
                        break;
                    }
                    if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                    {
                        if(!isFacing(player))
                        {
                            setMirrored(!flags[0]);
                        }
                        approach(player);
                        return;
                    }
                    stateCounter++;
                    if(stateCounter > 6)
                    {
                        pickRandomAction();
                        stateCounter = 0;
                        resetTimer();
                        return;
                    }
                }
            }
            break;

        case 1:
        case 2:
        case 3:
            if(GameScreen.controlLocked)
            {
                setAnimation(0, 1);
                return;
            }
            if(isNearPlayer() && !checkHit())
            {
                if(!GameScreen.aiEnabled)
                {
                    setAnimation(0, 1);
                    return;
                }
                if(unnamed.RandomUtil.nextInt(10) <= 3)
                {
                    if(isInReach(160, 24))
                    {
                        actionCount++;
                        if(actionCount > 12)
                        {
                            setAnimation(15, 1);
                            return;
                        }
                    }
                    break;
                }
                if(isInReach(60, 24))
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                {
                    if(animDone)
                    {
                        stopNear(player);
                        return;
                    }
                    break;
                }
                if(!isBlocked() && !tickTimer() && !isOutOfBounds())
                {
                    break;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 4:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 5:
            if(!checkHit() && animDone)
            {
                if(isDead())
                {
                    setAnimation(9, 1);
                    return;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 6:
            if(!checkHit() && animDone)
            {
                switch(type)
                {
                case 21:
                    setAnimation(0, 1);
                    return;

                default:
                    setAnimation(0, 1);
                    return;
                }
            }
            break;

        case 7:
            if(!checkHit() && animDone)
            {
                if(posY < pendingY && pendingY != 0)
                {
                    setAnimation(13, 1);
                    return;
                }
                setAnimation(5, 1);
                return;
            }
            break;

        case 8:
            if(animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 9:
            // Defeat starts event 1071 instead of the usual death.
            if(animDone)
            {
                stageEvent(1071);
                return;
            }
            break;

        case 10:
            if(!checkHit() && animDone)
            {
                setAnimation(11, 1);
                return;
            }
            break;

        case 11:
        case 12:
            if(!checkHit() && animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 13:
            if(!checkHit())
            {
                if(!isAirborne())
                {
                    setAnimation(14, 1);
                }
                if(landIfGrounded())
                {
                    setAnimation(14, 1);
                    return;
                }
            }
            break;

        // After landing this boss strikes back with animation 6 unless its health is gone.
        case 14:
            if(animDone)
            {
                if(health <= 0)
                {
                    setAnimation(17, 1);
                    return;
                }
                setAnimation(6, 1);
                return;
            }
            break;

        case 15:
            if(animDone)
            {
                setAnimation(16, 1);
                return;
            }
            break;

        case 16:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 17:
            if(animDone)
            {
                setAnimation(5, 1);
                return;
            }
            break;

        case 18:
            if(!checkHit())
            {
                if(subState++ > 50)
                {
                    subState = 0;
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            subState = 0;
            return;

        case 19:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        case 20:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        case 21:
            // Animation 21 leads into 22 and then back to idle.
            switch(type)
            {
            case 21:
                if(animDone)
                {
                    setAnimation(22, 1);
                    break;
                }
                return;

            default:
                break;
            }
            return;

        case 22:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 23:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 26:
            // In state 26 the boss switches off once it is more than 20 px outside the view
            // horizontally.
            if(posX <= GameScreen.cameraX + 320 + 20 << 8 && posX >= GameScreen.cameraX - 20 << 8)
            {
                break;
            }
            flags[3] = false;
            break;

        default:
            break;
        }
    }

    /**
     * Boss routine for type 26, like type 21 with its own attack mix, a stagger breakout and a
     * defeated pose on stage 208.
     */
    private void updateType26()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player) && isWithinY(6144))
        {
            player.receiveHit(this);
        }
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled)
            {
                if(animDone)
                {
                    if(unnamed.RandomUtil.nextInt(10) <= 3)
                    {
                        if(isInReach(160, 24))
                        {
                            actionCount++;
                            if(actionCount > 6)
                            {
                                actionCount = 0;
                                setAnimation(15, 1);
                                return;
                            }
                        }
                        break;
                    }
                    if(isInReach(60, 24))
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            int roll;
                            // Melee roll of nextInt(12): 0 to 2 gives animation 21, 3 to 8
                            // animation 6, and 9 to 11 animation 4.
                            if((roll = unnamed.RandomUtil.nextInt(12)) <= 2)
                            {
                                setAnimation(21, 1);
                            } else
                            if(roll <= 8)
                            {
                                setAnimation(6, 1);
                            } else
                            {
                                setAnimation(4, 1);
                            }
                            actionCount = 0;
                            return;
                        }
                        break;
                    }
                    if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                    {
                        if(!isFacing(player))
                        {
                            setMirrored(!flags[0]);
                        }
                        approach(player);
                        return;
                    }
                    stateCounter++;
                    if(stateCounter > 6)
                    {
                        pickRandomAction();
                        stateCounter = 0;
                        resetTimer();
                        return;
                    }
                }
            }
            break;

        case 1:
        case 2:
        case 3:
            if(GameScreen.controlLocked)
            {
                setAnimation(0, 1);
                return;
            }
            if(isNearPlayer() && !checkHit())
            {
                if(!GameScreen.aiEnabled)
                {
                    setAnimation(0, 1);
                    return;
                }
                if(unnamed.RandomUtil.nextInt(10) <= 3)
                {
                    if(isInReach(160, 24))
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            setAnimation(15, 1);
                            return;
                        }
                    }
                    break;
                }
                if(isInReach(60, 24))
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                {
                    if(animDone)
                    {
                        stopNear(player);
                        return;
                    }
                    break;
                }
                if(!isBlocked() && !tickTimer() && !isOutOfBounds())
                {
                    break;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 4:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 5:
            if(!checkHit() && animDone)
            {
                if(isDead())
                {
                    setAnimation(9, 1);
                    return;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 6:
            if(!checkHit() && animDone)
            {
                switch(type)
                {
                case 21:
                    setAnimation(0, 1);
                    return;

                default:
                    setAnimation(0, 1);
                    return;
                }
            }
            break;

        case 7:
            if(!checkHit() && animDone)
            {
                if(posY < pendingY && pendingY != 0)
                {
                    setAnimation(13, 1);
                    return;
                }
                // Once GameScreen.getHitCount reports 9 or more, a stagger breaks out with
                // animation 21 instead of animation 5.
                if(GameScreen.getHitCount() >= 9)
                {
                    setAnimation(21, 1);
                    return;
                }
                setAnimation(5, 1);
                return;
            }
            break;

        case 8:
            if(animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 9:
            if(animDone)
            {
                // On stage 208 defeat leaves the boss in animation 24 and starts event 2081.
                if(GameScreen.stageId == 208)
                {
                    setAnimation(24, 1);
                    stageEvent(2081);
                    return;
                }
                startDeath();
                return;
            }
            break;

        case 10:
            if(!checkHit() && animDone)
            {
                setAnimation(11, 1);
                return;
            }
            break;

        case 11:
        case 12:
            if(!checkHit() && animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 13:
            if(!checkHit())
            {
                if(!isAirborne())
                {
                    setAnimation(14, 1);
                }
                if(landIfGrounded())
                {
                    setAnimation(14, 1);
                    return;
                }
            }
            break;

        case 14:
            if(animDone)
            {
                if(health <= 0)
                {
                    setAnimation(17, 1);
                    return;
                }
                setAnimation(21, 1);
                return;
            }
            break;

        case 15:
            if(animDone)
            {
                setAnimation(16, 1);
                return;
            }
            break;

        case 16:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 17:
            if(animDone)
            {
                setAnimation(5, 1);
                return;
            }
            break;

        case 18:
            if(!checkHit())
            {
                if(subState++ > 50)
                {
                    subState = 0;
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            subState = 0;
            return;

        case 19:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        case 20:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        case 21:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        // State 24 is the defeated pose. It shows the action prompt while the main player touches
        // it within 24 px vertically and opens message 46 on action. The prompt hides when the
        // player is more than 12 px away vertically or 24 px horizontally.
        case 24:
            if(isNearPlayer())
            {
                if(!isOnTarget() && stateCounter == 1 && (!isWithinY(3072) || !isWithinX(6144)))
                {
                    GameScreen.showPrompt(-1, -1);
                    stateCounter = -1;
                }
                if(isOnTarget() && GameScreen.levelIndex == 0 && isWithinY(6144))
                {
                    GameScreen.showPrompt(5, -1);
                    stateCounter = 1;
                    if(GameScreen.isActionPressed(true))
                    {
                        GameScreen.openMessage(46, 0);
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Boss routine for type 24, with a rarer ranged choice and a held charge through states 21 to
     * 23.
     */
    private void updateType24()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player))
        {
            player.receiveHit(this);
        }
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled)
            {
                if(animDone)
                {
                    if(unnamed.RandomUtil.nextInt(10) <= 3)
                    {
                        if(isInReach(160, 24))
                        {
                            int roll;
                            // Ranged roll of nextInt(50): 0 to 3 gives animation 21, 4 to 7
                            // animation 15, and anything else no attack.
                            if((roll = unnamed.RandomUtil.nextInt(50)) <= 3)
                            {
                                setAnimation(21, 1);
                                return;
                            }
                            if(roll <= 7)
                            {
                                setAnimation(15, 1);
                                return;
                            }
                        }
                        break;
                    }
                    if(isInReach(60, 24))
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            if(unnamed.RandomUtil.nextInt(12) <= 5)
                            {
                                setAnimation(6, 1);
                            } else
                            {
                                setAnimation(4, 1);
                            }
                            actionCount = 0;
                            return;
                        }
                        break;
                    }
                    if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                    {
                        if(!isFacing(player))
                        {
                            setMirrored(!flags[0]);
                        }
                        approach(player);
                        return;
                    }
                    stateCounter++;
                    if(stateCounter > 6)
                    {
                        pickRandomAction();
                        stateCounter = 0;
                        resetTimer();
                        return;
                    }
                }
            }
            break;

        case 1:
        case 2:
        case 3:
            if(GameScreen.controlLocked)
            {
                setAnimation(0, 1);
                return;
            }
            if(isNearPlayer() && !checkHit())
            {
                if(!GameScreen.aiEnabled)
                {
                    setAnimation(0, 1);
                    return;
                }
                if(unnamed.RandomUtil.nextInt(10) <= 3)
                {
                    if(isInReach(160, 24))
                    {
                        int roll;
                        if((roll = unnamed.RandomUtil.nextInt(50)) <= 3)
                        {
                            setAnimation(21, 1);
                            return;
                        }
                        if(roll <= 7)
                        {
                            setAnimation(15, 1);
                            return;
                        }
                    }
                    break;
                }
                if(isInReach(60, 24))
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                {
                    if(animDone)
                    {
                        stopNear(player);
                        return;
                    }
                    break;
                }
                if(!isBlocked() && !tickTimer() && !isOutOfBounds())
                {
                    break;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 4:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 5:
            if(!checkHit() && animDone)
            {
                if(isDead())
                {
                    setAnimation(9, 1);
                    return;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 6:
            if(!checkHit() && animDone)
            {
                switch(type)
                {
                case 21:
                    setAnimation(0, 1);
                    return;

                default:
                    setAnimation(0, 1);
                    return;
                }
            }
            break;

        case 7:
            if(!checkHit() && animDone)
            {
                if(posY < pendingY && pendingY != 0)
                {
                    setAnimation(13, 1);
                    return;
                }
                if(GameScreen.getHitCount() >= 9)
                {
                    setAnimation(21, 1);
                    return;
                }
                setAnimation(5, 1);
                return;
            }
            break;

        case 8:
            if(animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 9:
            if(animDone)
            {
                startDeath();
                return;
            }
            break;

        case 10:
            if(!checkHit() && animDone)
            {
                setAnimation(11, 1);
                return;
            }
            break;

        case 11:
        case 12:
            if(!checkHit() && animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 13:
            if(!checkHit())
            {
                if(!isAirborne())
                {
                    setAnimation(14, 1);
                }
                if(landIfGrounded())
                {
                    setAnimation(14, 1);
                    return;
                }
            }
            break;

        case 14:
            if(animDone)
            {
                if(health <= 0)
                {
                    setAnimation(17, 1);
                    return;
                }
                setAnimation(6, 1);
                return;
            }
            break;

        case 15:
            if(animDone)
            {
                setAnimation(16, 1);
                return;
            }
            break;

        case 16:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 17:
            if(animDone)
            {
                setAnimation(5, 1);
                return;
            }
            break;

        case 18:
            if(!checkHit())
            {
                if(subState++ > 50)
                {
                    subState = 0;
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            subState = 0;
            return;

        case 19:
            if(animDone)
            {
                setAnimation(18, 1);
            }
            break;

        case 20:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        case 21:
            if(animDone)
            {
                setAnimation(22, 1);
                return;
            }
            break;

        case 22:
            // State 22 holds for 12 updates before animation 23.
            if(stateCounter++ > 10)
            {
                stateCounter = 0;
                setAnimation(23, 1);
                return;
            }
            break;

        case 23:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Boss routine for type 22, which heals itself at low health, spawns copies of itself as
     * projectiles, and starts event 7131 on defeat.
     */
    private void updateType22()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player))
        {
            player.receiveHit(this);
        }
        // heals itself up to three times when low on health
        if(health <= maxHealth * 3 / 10 && spawnCounter < 3 && state != 28)
        {
            // Below 30% of maxHealth, 30000 of 100000, the boss enters state 28 with mode 0 and
            // keeps its motion; spawnCounter limits this to three times. The heal itself comes
            // when state 28 finishes.
            setAnimation(28, 0);
            spawnCounter++;
        }
        aggressive = true;
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled)
            {
                if(animDone)
                {
                    if(unnamed.RandomUtil.nextInt(10) <= 3)
                    {
                        if(isInReach(160, 24))
                        {
                            int roll;
                            if((roll = unnamed.RandomUtil.nextInt(50)) <= 3)
                            {
                                setAnimation(23, 1);
                                return;
                            }
                            if(roll <= 7)
                            {
                                setAnimation(15, 1);
                                return;
                            }
                        }
                        break;
                    }
                    if(isInReach(60, 24))
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            if(unnamed.RandomUtil.nextInt(12) <= 5)
                            {
                                setAnimation(6, 1);
                            } else
                            {
                                setAnimation(4, 1);
                            }
                            actionCount = 0;
                            return;
                        }
                        break;
                    }
                    if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                    {
                        if(!isFacing(player))
                        {
                            setMirrored(!flags[0]);
                        }
                        approach(player);
                        return;
                    }
                    stateCounter++;
                    if(stateCounter > 6)
                    {
                        pickRandomAction();
                        stateCounter = 0;
                        resetTimer();
                        return;
                    }
                }
            }
            break;

        case 1:
        case 2:
        case 3:
            if(GameScreen.controlLocked)
            {
                setAnimation(0, 1);
                return;
            }
            if(isNearPlayer() && !checkHit())
            {
                if(!GameScreen.aiEnabled)
                {
                    setAnimation(0, 1);
                    return;
                }
                if(unnamed.RandomUtil.nextInt(10) <= 3)
                {
                    if(isInReach(160, 24))
                    {
                        int roll;
                        if((roll = unnamed.RandomUtil.nextInt(50)) <= 3)
                        {
                            setAnimation(23, 1);
                            return;
                        }
                        if(roll <= 7)
                        {
                            setAnimation(15, 1);
                            return;
                        }
                    }
                    break;
                }
                if(isInReach(60, 24))
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                {
                    if(animDone)
                    {
                        stopNear(player);
                        return;
                    }
                    break;
                }
                if(!isBlocked() && !tickTimer() && !isOutOfBounds())
                {
                    break;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 4:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 5:
            if(!checkHit() && animDone)
            {
                if(isDead())
                {
                    setAnimation(9, 1);
                    return;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 6:
            if(animDone)
            {
                setAnimation(22, 1);
                // Slot index + 5 receives a type 22 copy in animation 21, which switches off once
                // it is off screen.
                spawnAt(index + 5, 22, 21, posX, posY);
                return;
            }
            break;

        case 7:
            if(!checkHit() && animDone)
            {
                if(posY < pendingY && pendingY != 0)
                {
                    setAnimation(13, 1);
                    return;
                }
                if(GameScreen.getHitCount() >= 9)
                {
                    setAnimation(6, 1);
                    return;
                }
                setAnimation(5, 1);
                return;
            }
            break;

        case 8:
            if(animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 9:
            if(animDone)
            {
                stageEvent(7131);
                return;
            }
            break;

        case 10:
            if(!checkHit() && animDone)
            {
                setAnimation(11, 1);
                return;
            }
            break;

        case 11:
        case 12:
            if(!checkHit() && animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 13:
            if(!checkHit())
            {
                if(!isAirborne())
                {
                    setAnimation(14, 1);
                }
                if(landIfGrounded())
                {
                    setAnimation(14, 1);
                    return;
                }
            }
            break;

        case 14:
            if(animDone)
            {
                if(health <= 0)
                {
                    setAnimation(17, 1);
                    return;
                }
                setAnimation(6, 1);
                return;
            }
            break;

        case 15:
            if(animDone)
            {
                setAnimation(16, 1);
                return;
            }
            break;

        case 16:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 17:
            if(animDone)
            {
                setAnimation(5, 1);
                return;
            }
            break;

        case 18:
            if(!checkHit())
            {
                if(subState++ > 50)
                {
                    subState = 0;
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            subState = 0;
            return;

        case 19:
            if(animDone)
            {
                setAnimation(18, 1);
            }
            break;

        case 20:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        case 21:
            if(isOffScreen(posX >> 8, posY >> 8))
            {
                flags[3] = false;
                return;
            }
            break;

        case 22:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 23:
            if(animDone)
            {
                // Four projectiles go into slots index + 1 to + 4, 30 px above and below, in
                // animations 24 and 25. collideX and collideY ignore type 22 in those states, so
                // they pass through walls.
                setAnimation(27, 1);
                spawnAt(index + 1, 22, 24, posX, posY - 7680);
                spawnAt(index + 2, 22, 24, posX, posY + 7680);
                spawnAt(index + 3, 22, 25, posX, posY - 7680);
                spawnAt(index + 4, 22, 25, posX, posY + 7680);
                return;
            }
            break;

        case 24:
        case 25:
            if(isOffScreen(posX >> 8, posY >> 8))
            {
                flags[3] = false;
                return;
            }
            break;

        case 26:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 27:
            // Waits 52 updates, then plays animation 26 and returns to idle.
            if(stateCounter++ > 50)
            {
                stateCounter = 0;
                setAnimation(26, 1);
                return;
            }
            break;

        case 28:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled)
            {
                if(animDone)
                {
                    // The heal needs the player near and no hit that update; it adds 30000 health
                    // and returns to idle without changing motion.
                    health += 30000;
                    setAnimation(0, 0);
                    return;
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Boss routine for type 25: it fires a row of three projectiles and, on stage 310, starts
     * event 3111 on defeat.
     */
    private void updateType25()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player) && isWithinY(6144))
        {
            player.receiveHit(this);
        }
        // Zero health sets state 9 directly without setAnimation, so frameIndex and animDone carry
        // over into the state 9 sequence.
        if(health <= 0 && state != 9)
        {
            state = 9;
        }
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled)
            {
                if(animDone)
                {
                    if(unnamed.RandomUtil.nextInt(10) <= 3)
                    {
                        if(isInReach(160, 24))
                        {
                            actionCount++;
                            if(actionCount > 6)
                            {
                                actionCount = 0;
                                setAnimation(15, 1);
                                return;
                            }
                        }
                        break;
                    }
                    if(isInReach(60, 24))
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            int roll;
                            // Melee roll of nextInt(10): 0 to 2 gives animation 15, 3 to 5
                            // animation 6, and 6 to 9 animation 4.
                            if((roll = unnamed.RandomUtil.nextInt(10)) <= 2)
                            {
                                setAnimation(15, 1);
                            } else
                            if(roll <= 5)
                            {
                                setAnimation(6, 1);
                            } else
                            {
                                setAnimation(4, 1);
                            }
                            actionCount = 0;
                            return;
                        }
                        break;
                    }
                    if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                    {
                        if(!isFacing(player))
                        {
                            setMirrored(!flags[0]);
                        }
                        approach(player);
                        return;
                    }
                    stateCounter++;
                    if(stateCounter > 6)
                    {
                        pickRandomAction();
                        stateCounter = 0;
                        resetTimer();
                        return;
                    }
                }
            }
            break;

        case 1:
        case 2:
        case 3:
            if(GameScreen.controlLocked)
            {
                setAnimation(0, 1);
                return;
            }
            if(isNearPlayer() && !checkHit())
            {
                if(!GameScreen.aiEnabled)
                {
                    setAnimation(0, 1);
                    return;
                }
                if(unnamed.RandomUtil.nextInt(10) <= 3)
                {
                    if(isInReach(160, 24))
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            setAnimation(15, 1);
                            return;
                        }
                    }
                    break;
                }
                if(isInReach(60, 24))
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                {
                    if(animDone)
                    {
                        stopNear(player);
                        return;
                    }
                    break;
                }
                if(!isBlocked() && !tickTimer() && !isOutOfBounds())
                {
                    break;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 4:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 5:
            if(!checkHit() && animDone)
            {
                if(isDead())
                {
                    setAnimation(9, 1);
                    return;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 6:
            if(!checkHit() && animDone)
            {
                switch(type)
                {
                case 21:
                    setAnimation(0, 1);
                    return;

                default:
                    setAnimation(0, 1);
                    return;
                }
            }
            break;

        case 7:
            if(!checkHit() && animDone)
            {
                if(posY < pendingY && pendingY != 0)
                {
                    setAnimation(13, 1);
                    return;
                }
                if(GameScreen.getHitCount() >= 9)
                {
                    // With nine or more hits the boss answers a stagger with animation 15.
                    setAnimation(15, 1);
                    return;
                }
                setAnimation(5, 1);
                return;
            }
            break;

        case 8:
            if(animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 9:
            if(animDone)
            {
                // On stage 310 defeat returns the boss to idle and starts event 3111.
                if(GameScreen.stageId == 310)
                {
                    setAnimation(0, 1);
                    stageEvent(3111);
                    return;
                }
                startDeath();
                return;
            }
            break;

        case 10:
            if(!checkHit() && animDone)
            {
                setAnimation(11, 1);
                return;
            }
            break;

        case 11:
        case 12:
            if(!checkHit() && animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 13:
            if(!checkHit())
            {
                if(!isAirborne())
                {
                    setAnimation(14, 1);
                }
                if(landIfGrounded())
                {
                    setAnimation(14, 1);
                    return;
                }
            }
            break;

        case 14:
            if(animDone)
            {
                if(health <= 0)
                {
                    setAnimation(17, 1);
                    return;
                }
                setAnimation(6, 1);
                return;
            }
            break;

        case 15:
            if(animDone)
            {
                // Animation 15 leads into state 21, which fires the projectile row.
                setAnimation(21, 1);
                return;
            }
            break;

        case 16:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 17:
            if(animDone)
            {
                setAnimation(5, 1);
                return;
            }
            break;

        case 18:
            if(!checkHit())
            {
                if(subState++ > 50)
                {
                    subState = 0;
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            subState = 0;
            return;

        case 19:
            if(animDone)
            {
                setAnimation(18, 1);
            }
            break;

        case 20:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        case 21:
        {
            // spawns a row of projectiles, one per frame
            int offset = spawnCounter;
            // spawnCounter, used as projectile number n from 0 to 2, places each one 20 + 50 * n
            // px ahead in slot index + n + 1; after the third update the boss moves to animation
            // 16. Example: n 1 on a mirrored boss puts it 70 px to the right.
            if(!GameScreen.enemies[index + offset + 1].flags[3])
            {
                spawnAt(index + offset + 1, 25, 22, flags[0] ? posX + (20 + offset * 50 << 8) : posX - (20 + offset * 50 << 8), posY);
            }
            if(spawnCounter++ > 1)
            {
                spawnCounter = 0;
                setAnimation(16, 1);
                return;
            }
            break;
        }

        case 22:
            // State 22 is the projectile, which switches off when its animation ends.
            if(animDone)
            {
                flags[3] = false;
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Boss routine for type 23, with a single projectile, a stage 407 ending and the two ending
     * events.
     */
    private void updateType23()
    {
        Creature player;
        if((player = Camera.enemies[GameScreen.levelIndex]).overlapsWith(this) && canSee(player))
        {
            player.receiveHit(this);
        }
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && GameScreen.aiEnabled)
            {
                if(animDone)
                {
                    if(unnamed.RandomUtil.nextInt(10) <= 3)
                    {
                        if(isInReach(160, 24))
                        {
                            actionCount++;
                            if(actionCount > 6)
                            {
                                setAnimation(15, 1);
                                return;
                            }
                        }
                        break;
                    }
                    if(isInReach(60, 24))
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            int roll;
                            // Melee roll of nextInt(10): 0 to 2 gives animation 23, 3 to 5
                            // animation 6, and 6 to 9 animation 4.
                            if((roll = unnamed.RandomUtil.nextInt(10)) <= 2)
                            {
                                setAnimation(23, 1);
                            } else
                            if(roll <= 5)
                            {
                                setAnimation(6, 1);
                            } else
                            {
                                setAnimation(4, 1);
                            }
                            actionCount = 0;
                            return;
                        }
                        break;
                    }
                    if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                    {
                        if(!isFacing(player))
                        {
                            setMirrored(!flags[0]);
                        }
                        approach(player);
                        return;
                    }
                    stateCounter++;
                    if(stateCounter > 6)
                    {
                        pickRandomAction();
                        stateCounter = 0;
                        resetTimer();
                        return;
                    }
                }
            }
            break;

        case 1:
        case 2:
        case 3:
            if(GameScreen.controlLocked)
            {
                setAnimation(0, 1);
                return;
            }
            if(isNearPlayer() && !checkHit())
            {
                if(!GameScreen.aiEnabled)
                {
                    setAnimation(0, 1);
                    return;
                }
                if(unnamed.RandomUtil.nextInt(10) <= 3)
                {
                    if(isInReach(160, 24))
                    {
                        actionCount++;
                        if(actionCount > 6)
                        {
                            setAnimation(15, 1);
                            return;
                        }
                    }
                    break;
                }
                if(isInReach(60, 24))
                {
                    setAnimation(0, 1);
                    return;
                }
                if(isWithinX(240 << 8) && isWithinY(240 << 8) && canSee(player))
                {
                    if(animDone)
                    {
                        stopNear(player);
                        return;
                    }
                    break;
                }
                if(!isBlocked() && !tickTimer() && !isOutOfBounds())
                {
                    break;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 4:
            if(!checkHit() && animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 5:
            if(!checkHit() && animDone)
            {
                if(isDead())
                {
                    setAnimation(9, 1);
                    return;
                }
                setAnimation(0, 1);
                return;
            }
            break;

        case 6:
            if(!checkHit() && animDone)
            {
                switch(type)
                {
                case 21:
                    setAnimation(0, 1);
                    return;

                default:
                    setAnimation(0, 1);
                    return;
                }
            }
            break;

        case 7:
            if(!checkHit() && animDone)
            {
                if(posY < pendingY && pendingY != 0)
                {
                    setAnimation(13, 1);
                    return;
                }
                if(GameScreen.getHitCount() >= 9)
                {
                    setAnimation(23, 1);
                    return;
                }
                setAnimation(5, 1);
                return;
            }
            break;

        case 8:
            if(animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 9:
            if(animDone)
            {
                // On stage 407 defeat moves to state 26, which starts the ending event.
                if(GameScreen.stageId == 407)
                {
                    setAnimation(26, 1);
                    stateCounter = 0;
                    return;
                }
                startDeath();
                return;
            }
            break;

        case 10:
            if(!checkHit() && animDone)
            {
                setAnimation(11, 1);
                return;
            }
            break;

        case 11:
        case 12:
            if(!checkHit() && animDone)
            {
                setAnimation(13, 1);
                return;
            }
            break;

        case 13:
            if(!checkHit())
            {
                if(!isAirborne())
                {
                    setAnimation(14, 1);
                }
                if(landIfGrounded())
                {
                    setAnimation(14, 1);
                    return;
                }
            }
            break;

        case 14:
            if(animDone)
            {
                if(health <= 0)
                {
                    setAnimation(17, 1);
                    return;
                }
                setAnimation(6, 1);
                return;
            }
            break;

        case 15:
            if(animDone)
            {
                setAnimation(16, 1);
                return;
            }
            break;

        case 16:
            if(animDone)
            {
                setAnimation(21, 1);
                return;
            }
            break;

        case 17:
            if(animDone)
            {
                setAnimation(5, 1);
                return;
            }
            break;

        case 18:
            if(!checkHit())
            {
                if(subState++ > 50)
                {
                    subState = 0;
                    setAnimation(0, 1);
                    return;
                }
                break;
            }
            subState = 0;
            return;

        case 19:
            if(animDone)
            {
                setAnimation(18, 1);
            }
            break;

        case 20:
            if(animDone)
            {
                setAnimation(18, 1);
                return;
            }
            break;

        case 21:
            // Spawns one projectile in the next slot, 50 px ahead, if that slot is free.
            if(animDone)
            {
                setAnimation(0, 1);
                if(!GameScreen.enemies[index + 1].flags[3])
                {
                    spawnAt(index + 1, 23, 22, flags[0] ? posX + 12800 : posX - 12800, posY);
                    return;
                }
            }
            break;

        case 22:
            if(isOffScreen(posX >> 8, posY >> 8))
            {
                flags[3] = false;
                return;
            }
            break;

        case 23:
            if(animDone)
            {
                setAnimation(0, 1);
                return;
            }
            break;

        case 24:
            // State 24 waits for the player within 100 px, then starts event 407 or 4070 depending
            // on GameScreen.altEnding; stateCounter makes this fire once.
            GameScreen.approachFlag = true;
            if(Math.abs(player.posX - posX >> 8) < 100 && stateCounter == 0)
            {
                stateCounter = 1;
                if(GameScreen.altEnding)
                {
                    player.changeType(0, 0);
                    stageEvent(407);
                    return;
                }
                player.changeType(0, 0);
                stageEvent(4070);
                return;
            }
            break;

        case 26:
            // State 26 starts event 4072 once. Without altEnding it fires at once; with altEnding
            // it waits until the next slot's projectile is gone and then clears altEnding.
            if(stateCounter == 0 && (!GameScreen.enemies[index + 1].flags[3] && GameScreen.altEnding || !GameScreen.altEnding))
            {
                stateCounter = 1;
                if(GameScreen.altEnding)
                {
                    GameScreen.altEnding = false;
                }
                stageEvent(4072);
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Save point (type 19), inactive on stages 401 and 801 and during cutscenes. A touching main
     * player within 50 px vertically sees the action prompt, and action stores a respawn point in
     * pixels 10 px below it, which updateRespawn consumes after the next door. The prompt hides
     * when the player is near but no longer touching and more than 12 px vertically or 50 px
     * horizontally away.
     */
    private void updateCheckpoint()
    {
        if(!GameScreen.cutscene && GameScreen.stageId != 401 && GameScreen.stageId != 801)
        {
            Creature player = Camera.enemies[GameScreen.levelIndex];
            if(isNearPlayer() && !isOnTarget() && stateCounter == 1 && (!isWithinY(3072) || !isWithinX(12800)))
            {
                GameScreen.showPrompt(-1, -1);
                stateCounter = -1;
            }
            if(GameScreen.messageIndex >= 0)
            {
                return;
            }
            switch(state)
            {
            case 0:
                if(!GameScreen.controlLocked && isNearPlayer() && isOnTarget() && GameScreen.levelIndex == 0 && isWithinY(12800))
                {
                    GameScreen.showPrompt(5, -1);
                    stateCounter = 1;
                    if(type == 19 && GameScreen.isActionPressed(true))
                    {
                        player.changeType(0, 0);
                        GameScreen.checkpointSet = true;
                        GameScreen.spawnY = (posY >> 8) + 10;
                        GameScreen.spawnX = posX >> 8;
                    }
                }
                break;

            default:
                break;
            }
            return;
        }
    }

    /**
     * Interactive object that works only after the entity in the next slot has reached state 24.
     * Touching it in state 0 and pressing action removes it and opens message 25.
     */
    private void updateType18()
    {
        if(GameScreen.cutscene)
        {
            return;
        }
        if(isNearPlayer() && !isOnTarget() && stateCounter == 1 && (!isWithinY(3072) || !isWithinX(6144)))
        {
            GameScreen.showPrompt(-1, -1);
            stateCounter = -1;
        }
        if(GameScreen.enemies[index + 1].state != 24)
        {
            return;
        }
        if(GameScreen.messageIndex >= 0)
        {
            return;
        }
        switch(state)
        {
        case 0:
            if(!GameScreen.controlLocked && isNearPlayer() && !checkHit() && isOnTarget() && GameScreen.levelIndex == 0 && isWithinY(6144))
            {
                GameScreen.showPrompt(5, -1);
                stateCounter = 1;
                if(GameScreen.isActionPressed(true))
                {
                    flags[3] = false;
                    GameScreen.showPrompt(-1, -1);
                    stateCounter = -1;
                    GameScreen.openMessage(25, 13);
                    return;
                }
            }
            break;

        case 1:
            // subState counts only while the player is near; after the 32nd such update it returns
            // to idle.
            if(isNearPlayer() && subState++ > 30)
            {
                setAnimation(0, 1);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Restarts the entity as type 0 in animation anim, the form used for the player.
     */
    public final void setPlayerAnimation(int anim)
    {
        changeType(0, anim);
    }
}
