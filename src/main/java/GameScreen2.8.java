import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameScreen
{
    public GameScreen2 parent;
    public static int hiScore;
    public int mode2;
    public static int dirtyFlags;
    public static int inputFlags;
    public static int gameFlags;
    public static int choiceC;
    public int anchorX;
    public int mapWidth;
    public int mapHeight;
    public int cursorIndex;
    public int bonusCollected;
    public byte[][] tileData;
    public int itemIndex;
    public byte[] collision;
    public int[][] entities;
    public int cursor2;
    public int[] sprite;
    public int[] bullets;
    public int[][] backgroundLayers;
    public int[][] effectSprites;
    public int[][] itemSprites;
    public int[][] gridX;
    public int[][] decorLayers;
    public static int choiceA;
    public static int choiceB;
    public static int choiceD;
    public static int[] ammo;
    public static int[][] levelData;
    public static int completedLevels;
    public static int characterIndex;
    public int cursor;
    public int currentObjectIndex;
    public int menuIndex = 0;
    public static int cameraX;
    public static int movementMask;
    public static int lockTimer;
    public int transitionMode;
    public int scrollX;
    public int scrollY;
    public int elapsed;
    public Font defaultFont = Font.getDefaultFont();
    public static boolean introActive;
    public static final short[][] spriteFrames;
    public static final int[][] bulletSpecs;
    public static final int[][] animationSeq;
    public String[] messages;
    public static int checkSeal0 = 0x9165;
    public static int checkSeal1 = 0xc6a;
    public static int checkSeal4 = 0x2e2c;
    public static int checkSeal7 = 0x290;

    // Closing black frame around the player, then the level banners sliding in.
    private void drawTransition(Graphics graphics) 
    {
        // Draws nothing unless checkSeal1 matches CheckTable.seals[1]; setState is gated the same
        // way.
        if (checkSeal1 != CheckTable.seals[1]) return;
        switch (cursor)
        {
            case 2:
            case 3:
            {
                int elapsed;
                if ((elapsed = this.elapsed) >= 120 && elapsed < 170)
                {
                    graphics.setColor(0);

                    // The opening shrinks from half-width 240 at elapsed 120 down to 4 at elapsed
                    // 169. For example, elapsed 145 gives 25 * 240 / 50 = 120.
                    int alpha = (170 - elapsed) * 240 / 50;

                    int x0 = sprite[0] - scrollX;
                    int y0 = sprite[1] - scrollY - 16;

                    int[] x = new int[10];
                    int[] z = new int[10];

                    for (int j = 0; j < 4; j++)
                    {
                        for (int i = 0; i < 9; i++)
                        {
                            int r = (j * 8 + i) * 8;

                            int x1 = getLookupOffset(r);
                            int y1 = getLookup(r);

                            x[i] = x0 + (x1 * alpha >> 8);
                            z[i] = y0 + (y1 * alpha >> 8);

                        }

                        x[9] = x0 + (j == 0 || j == 3 ? alpha : -alpha);
                        z[9] = y0 + (j == 0 || j == 1 ? alpha : -alpha);
                    }

                    // The clear square is [x0-alpha, x0+alpha] by [y0-alpha, y0+alpha]. The four
                    // rects below paint everything outside it black on the 240x200 view.
                    int n0 = x0 - alpha;
                    int l0 = x0 + alpha;

                    int n1 = y0 - alpha;
                    int l1 = y0 + alpha;

                    // The left and right bars take the full height. The top and bottom bars only
                    // span the square's width, so the bars never overlap.
                    if (n0 > 0) graphics.fillRect(0, 0, n0, 200);
                    if (l0 < 240) graphics.fillRect(l0, 0, 240 - l0, 200);
                    if (n1 > 0) graphics.fillRect(n0, 0, l0 - n0, n1);
                    if (l1 < 200) graphics.fillRect(n0, l1, l0 - n0, 200 - l1);

                }
                // From elapsed 170 on the whole view stays black, and the banners are drawn over
                // it.
                if (elapsed >= 170) 
                {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 240, 200);

                }
                if (elapsed >= 180 && elapsed < 570) 
                {
                    // The lower banner slides in from elapsed 180, or from 360 when transitionMode
                    // is 0. The step is capped at 64, which is reached 32 frames after the start.
                    int icon = Math.min((elapsed - (transitionMode == 0 ? 360 : 180)) * 2, 64);
                    drawFrame(graphics, 120 - (256 - getLookup(icon)), 175, 50, menuIndex);

                    // The upper banner slides in twice: from 180 with frame 54, then again from
                    // 360 with frame 55.
                    icon = Math.min((elapsed - (elapsed >= 360 ? 360 : 180)) * 2, 64);

                    icon = 256 - getLookup(icon);

                    int frame = elapsed < 360 ? 53 + 1 : 53 + 2;

                    drawFrame(graphics, 120 + icon, 27, frame, 0);
                    drawFrame(graphics, 120 + icon, 27, frame, 1);

                }
                break;
            }
            case 14:
                switch (menuIndex) {
                    case 4:
                        drawGradientPanel(graphics, 0, 84, 240, 32);
                        // Bit 1 of characterIndex picks one of two sets of three lines, and
                        // cursor2 picks the line within the set. For example, characterIndex 2
                        // with cursor2 1 gives message 240.
                        String text = messages[236 + ((characterIndex >> 1 & 1) * 3) + cursor2];
                        graphics.drawString(text, (240 - defaultFont.stringWidth(text)) / 2, 93, 16 | 1);
                        graphics.drawString("<--", 10, 91, 16 | 1);
                        graphics.drawString("-->", 225 - defaultFont.stringWidth("-->"), 91, 16 | 1);
                        break;
                }
                break;
        }
    }
    /**
     * Does nothing unless checkSeal4 matches. Every write sets dirtyFlags bit 2.
     */
    private static void setFlag(int index, int value) {
        if (checkSeal4 != CheckTable.seals[4]) return;
        ammo[index] = value;
        dirtyFlags |= 2;
    }

    private void setTile(int x, int y, int tileId, int flags) {
        if (checkSeal0 != CheckTable.seals[0]) return;
        // Tile layers are row-major, mapWidth tiles per row. Layer 2 holds the flags and layer 3
        // the tile id, both truncated to a byte.
        int index = x + y * mapWidth;
        tileData[2][index] = (byte) flags;
        tileData[3][index] = (byte) tileId;

        // 131073 is 0x20001, so this sets bits 0 and 17.
        dirtyFlags |= 131073;
    }

    /**
     * Entity layout as used here: [0..3] box x, y, w, h; [4] kind; [5] subtype; [7] anchorX
     * needed; [8] live spawns; [9] times fired; [10] limit; [11] respawn countdown.
     */
    private void updateTrigger(int index) {
        if (checkSeal7 != CheckTable.seals[7]) return;
        int[] entity;
        // Once fired [10] times with nothing live, the entity retires with [9] = -1. Retiring one
        // that has a nonzero [7] advances anchorX, which can unlock entities gated on it. A
        // retired entity fails this test again as long as [10] is not negative.
        if ((entity = entities[index])[8] == 0 && entity[9] >= entity[10]) {
            if (entity[7] != 0) {
                anchorX++;
            }
            entity[9] = -1;
        }
        // Skipped while a spawn is live, once retired, or until anchorX reaches [7].
        if (entity[8] != 0 || entity[9] == -1 || entity[7] != 0 && entity[7] > this.anchorX) {
            return;
        }
        switch (entity[4]) {
            case 2: {
                // Left, right and top edges are exclusive here; the bottom edge is inclusive.
                if (this.sprite[0] <= entity[0] || this.sprite[0] >= entity[0] + entity[2] || this.sprite[1] <= entity[1] || this.sprite[1] > entity[1] + entity[3]) break;
                switch (entity[5]) {
                    case 0: {
                        // Fires once per level state: ammo[3] set to -1 below blocks any repeat
                        // without counting it.
                        if (ammo[3] == -1) return;
                        // Fills the box in 16-px steps with tile 12 and flags 112.
                        for (int y = 0; y < entity[3]; y += 16) {
                            for (int x = 0; x < entity[2]; x += 16) {
                                this.setTile(x + entity[0] >> 4, y + entity[1] >> 4, 12, 112);
                            }
                        }
                        setFlag(3, -1);
                        this.currentObjectIndex = index;
                        this.setState(2);
                        break;
                    }
                    case 1: {
                        this.currentObjectIndex = index;
                        this.setState(10);
                        break;
                    }
                    case 2: {
                        GameScreen.followTarget(this.itemIndex, true);
                        this.setState(11);
                        break;
                    }
                    case 3: {
                        this.currentObjectIndex = index;
                        this.setState(13);
                        break;
                    }
                    case 4: {
                        this.currentObjectIndex = index;
                        this.setState(12);
                        break;
                    }
                }
                // Starts the 60-frame sprite[12] timer, which updateSprite counts down.
                this.sprite[12] = 60;
                ++entity[9];
                return;
            }
            case 3: {
                // Only in state 0, with the player inside the box inset 8 px on each side, and up
                // pressed.
                if (this.cursor != 0 || this.sprite[0] < entity[0] + 8 || this.sprite[0] > entity[0] + entity[2] - 8 || this.sprite[1] < entity[1] || this.sprite[1] > entity[1] + entity[3] || !GameScreen.isKey2Active() && !GameScreen.isUpHeld()) break;
                this.currentObjectIndex = index;
                this.setState(9);
                this.sprite[12] = 60;
                ++entity[9];
                return;
            }
            case 4: {
                if (this.sprite[0] < entity[0] || this.sprite[0] > entity[0] + entity[2] || this.sprite[1] < entity[1] || this.sprite[1] > entity[1] + entity[3]) break;
                switch (entity[5]) {
                    case 0: {
                        this.currentObjectIndex = index;
                        this.setState(5);
                        ++entity[9];
                        break;
                    }
                    case 1: {
                        if (ammo[5] == 6) {
                            this.currentObjectIndex = index;
                            this.setState(6);
                        } else {
                            // Without the required ammo[5] value the message is shown, and the
                            // trigger still counts as fired.
                            this.showText(this.messages[292]);
                        }
                        ++entity[9];
                        break;
                    }
                    case 2: {
                        ++entity[9];
                        break;
                    }
                }
                return;
            }
            case 5: {
                int[] sprite;
                if (this.sprite[0] < entity[0] || this.sprite[0] > entity[0] + entity[2] || this.sprite[1] < entity[1] || this.sprite[1] > entity[1] + entity[3]) {
                    // Subtype 4 (id 64) spawns wherever the player is.
                    if (60 + entity[5] != 64) break;
                }
                // The spawn is counted only if insertSprite succeeds; otherwise it is retried on a
                // later call.
                if (this.insertSprite(itemSprites, sprite = this.createSprite(entity[0] + entity[2] / 2, entity[1] + entity[3], 60 + entity[5], index))) {
                    ++entity[8];
                    ++entity[9];
                    return;
                }
                break;
            }
            case 6: {
                // Spawns only while the entity's top-left corner is inside the 240x200 view.
                if (entity[0] < this.scrollX || entity[0] > this.scrollX + 240 || entity[1] < this.scrollY || entity[1] > this.scrollY + 200) break;
                int[] sprite = this.createSprite(entity[0] + entity[2] / 2, entity[1], 90 + entity[5], index);
                sprite[9] = completedLevels == 6 ? 1 : 0;
                if (!this.insertSprite(this.effectSprites, sprite)) break;
                ++entity[8];
                ++entity[9];
                return;
            }
            case 7: {
                if (entity[11] > 0) {
                    --entity[11];
                    return;
                }
                // Spawn margin around the view, in pixels: spriteFrames[subtype][2] tiles of 16.
                int n = spriteFrames[entity[5]][2] * 16;
                if (entity[0] < this.scrollX - n || entity[0] > this.scrollX + 240 + n || entity[1] < this.scrollY - n || entity[1] > this.scrollY + 200 + n) break;
                int id = 140 + entity[5];
                int[] sprite = this.createSprite(entity[0] + entity[2] / 2, entity[1] + entity[3], id, index);
                sprite[13] = spriteFrames[entity[5]][0];
                // From the third spawn on, [13] is doubled.
                if (entity[9] >= 2) {
                    sprite[13] *= 2;
                }
                // Faces the player: -1 when the player is to the left.
                sprite[15] = (this.sprite[0] < entity[0]) ? -1 : 1;
                sprite[12] = 30;
                // A failed insert leaves the counters and the countdown unchanged, so the spawn is
                // retried.
                if (!this.insertSprite(this.backgroundLayers, sprite)) return;
                ++entity[8];
                ++entity[9];
                entity[11] = 600;
                if (this.mode2 != 20 && id >= 172) {
                    // Ids 172 and up map to messages from 30. For example, id 174 shows message
                    // 32.
                    this.showText(this.messages[(30 + id - 172)]);
                }
                if (sprite[8] == 175) {
                    sprite[12] = 0;
                    this.setState(14);
                }
                this.insertSprite(this.decorLayers, this.createSprite(sprite[0], sprite[1], 132, 0));
                return;
            }
        }
    }
    /**
     * Every state change restarts elapsed, so the drawTransition timings count from entering the
     * state.
     */
    private void setState(int state) {
        if (checkSeal1 != CheckTable.seals[1]) return;
        this.cursor = state;
        this.elapsed = 0;
        this.menuIndex = 0;
        this.cursor2 = 0;
        introActive = false;
    }

    private void updateSprite(int[] sprite) {
        if (checkSeal4 != CheckTable.seals[4]) return;
        int targetSpeed = 0;
        // sprite[12] counts down to 0. While lockTimer runs, the increment below cancels the
        // decrement, so the timer holds.
        if (sprite[12] != 0) {
            --sprite[12];
        }

        if (lockTimer > 0) {
            ++sprite[12];
            --lockTimer;
        }

        this.applyVelocity(sprite);
        boolean grounded = false;
        // States 6 and 7 are climbing; they skip acceleration, ledge and edge snapping, and the
        // head check.
        if (sprite[9] != 6 && sprite[9] != 7) {
            this.accelerate(sprite);
            grounded = this.snapToLedge(sprite, true);
            if (this.snapToEdge(sprite)) {
                sprite[4] = 0;
            }

            // Moving up into a solid tile pushes the sprite down to the next 16-px boundary. For
            // example, y 37 becomes 48; y 32 becomes 48.
            if (sprite[5] < 0 && this.isSolidTile(sprite[0], sprite[1] - 16)) {
                sprite[1] += 16 - sprite[1] % 16;
                sprite[5] = 0;
            }
        }

        int tileAbove = this.getTileAt(sprite[0], sprite[1] - 1);
        int tileBelow = this.getTileAt(sprite[0], sprite[1] + 1);

        // ride on moving platforms
        for(int index = 0; index < this.effectSprites.length; ++index) {
            int[] platform;
            if ((platform = this.effectSprites[index]) != null) {
                int[] bounds = this.getScreenBounds(platform);
                int top = platform[1];
                // Predicted platform top after one step. Positions carry an 8-bit fraction. For
                // example, y 100, fraction 0x80, vy 200 gives (25600|128)+200 = 25928, which is
                // 101.
                int nextTop = (platform[1] << 8 | platform[3] & 255) + platform[5] >> 8;
                // Only a falling sprite lands. It must be within 8 px horizontally and between the
                // current and predicted top, plus 4 px.
                if (sprite[5] > 0 && sprite[0] + 8 >= bounds[0] && sprite[0] - 8 <= bounds[2] && sprite[1] >= Math.min(top, nextTop) && sprite[1] <= Math.max(top, nextTop) + 4) {
                    switch (platform[8]) {
                        case 94:
                        case 95:
                            this.accelerate(platform);
                            break;
                        case 96:
                            this.accelerate(platform);
                            if (platform[11] < 8) {
                                for(int other = 0; other < this.effectSprites.length; ++other) {
                                    // Finding another 96 platform whose entity sits exactly 32 px
                                    // higher moves this entity to 32 px above that one. For
                                    // example, 320 becomes 256. This happens at most while
                                    // platform[11] < 8.
                                    if (this.effectSprites[other] != null && this.effectSprites[other][8] == 96 && this.entities[this.effectSprites[other][14]][1] == this.entities[platform[14]][1] - 32) {
                                        this.entities[platform[14]][1] = this.entities[this.effectSprites[other][14]][1] - 32;
                                        ++platform[11];
                                    }
                                }
                            }
                    }

                    sprite[1] = platform[1];
                    sprite[3] = platform[3];
                    sprite[5] = 0;
                    grounded = true;
                    // Copies the platform's fraction, then adds its velocity so the rider moves
                    // with it this frame. Only the first platform found is used.
                    sprite[2] = sprite[0] << 8 | sprite[2] & 255;
                    sprite[3] = sprite[1] << 8 | sprite[3] & 255;
                    sprite[2] += platform[4];
                    sprite[3] += platform[5];
                    sprite[0] = sprite[2] >> 8;
                    sprite[1] = sprite[3] >> 8;
                    break;
                }
            }
        }

        int speed = 8;
        int accel = 8;
        if (choiceD != -1) {
            // Velocities are in 1/256 px per frame, so base speed 8 gives 8 * 32 = 256, one pixel
            // per frame.
            speed += bulletSpecs[choiceD][0];
            accel += bulletSpecs[choiceD][1];
        }

        if (choiceB != -1) {
            accel -= animationSeq[choiceB][1];
        }

        // On the ground acceleration doubles, except over tile 5.
        if (grounded && tileBelow != 5) {
            accel *= 2;
        }

        if (tileAbove == 7 && sprite[12] == 0) {
            this.tryStartAction(256, sprite[0], true, false);
        }

        if (tileBelow == 4) {
            // Tile 4 below launches upward at -1600 and marks the tile centre. For example, x 37
            // gives 40.
            sprite[5] = 400 * -4;

            //得到足底砖x值
            this.insertSprite(this.decorLayers, this.createSprite(this.sprite[0] - this.sprite[0] % 16 + 8, this.sprite[1], 130, 0));
        }

        if (tileBelow == 3) {
            // Tile 3 below drifts the target one pixel per frame to the left.
            targetSpeed -= 256;
        }

        // Under tile 8, horizontal speed is pulled back toward ±256 and falling speed toward 448,
        // by 64 per frame.
        if (tileAbove == 8) {
            if (sprite[4] > 256) {
                sprite[4] -= 64;
            }

            if (sprite[4] < -256) {
                sprite[4] += 64;
            }

            if (sprite[5] > 448) {
                sprite[5] -= 64;
            }
        }

        // Later checks overwrite earlier ones, so down wins over key1, fire, up, left, key3 and
        // right, in that order.
        if (GameScreen.isKey6Active() || GameScreen.isRightHeld()) {

            GameScreen2.inputFlags = 64;
            movementMask = 64;
        }

        if (GameScreen.isKey3Active()) {

            GameScreen2.inputFlags = 8;
            movementMask = 8;
        }

        if (GameScreen.isKey4Active() || GameScreen.isLeftHeld()) {

            GameScreen2.inputFlags = 16;
            movementMask = 16;
        }

        if (GameScreen.isKey2Active() || GameScreen.isUpHeld()) {

            GameScreen2.inputFlags = 4;
            movementMask = 4;
        }
        if (GameScreen.isKey5Active() || GameScreen.isFireHeld()) {

            GameScreen2.inputFlags = 32;
            movementMask = 32;
        }
        if (GameScreen.isKey1Active()) {

            GameScreen2.inputFlags = 2;
            movementMask = 2;
        }
        if (GameScreen.isKey8Active() || GameScreen.isDownHeld()) {

            GameScreen2.inputFlags = 256;
            movementMask = 256;
        }

        // 0x502da: horizontal input bits, of which 0x10092 point left
        if ((movementMask & 0x502da) != 0 && (sprite[9] < 5 || !grounded && sprite[9] >= 8)) {
            // Of the keys set above, key1 and left steer left, and key3 and right steer right.
            targetSpeed += speed * ((movementMask & 0x10092) != 0 ? -1 : 1) * 32;
        }

        if (sprite[9] != 6 && sprite[9] != 7) {
            if (sprite[9] == 5 || sprite[9] == 8 || sprite[9] == 9) {

            }
            else {
                if ((movementMask & 0x502da) != 0) {
                    sprite[15] = (movementMask & 0x10092) != 0 ? -1 : 1;
                }

                // States 0 to 4 are walk frames, advancing every 3 frames; state 2 is standing.
                if (sprite[9] < 5) {
                    if ((movementMask & 0x502da) == 0) {
                        sprite[9] = 2;
                    }
                    else if (++sprite[10] >= 3) {
                        sprite[10] = 0;
                        sprite[9] = (sprite[9] + 1) % 5;
                    }
                }

                boolean climbing = true;
                // 0x2000e holds the upward bits (key1, up, key3) and 0x80380 the down bit. These
                // are cleared so climbing onto tile 6 neither jumps nor fires.
                if ((movementMask & 0x2000e) != 0 && tileAbove == 6) {

                    inputFlags &= ~0x2000e;
                }
                else if ((movementMask & 0x80380) != 0 && tileBelow == 6) {
                    inputFlags &= ~0x80380;
                }
                else {
                    climbing = false;
                }

                if (climbing) {
                    // Snaps to the column centre. For example, x 37 gives 40.
                    sprite[0] = (sprite[0] & -16) + 8;
                    sprite[1] += tileAbove == 6 ? -1 : 1;
                    sprite[4] = 0;
                    sprite[5] = 0;
                    sprite[9] = 6;
                    sprite[10] = 0;
                }

                // Gravity-free when gameFlags has 0x80000, so jumping is then allowed in the air.
                if (!grounded && (gameFlags & 0x80000) == 0)
                {
                    if (sprite[9] < 5) {
                        sprite[9] = 10;
                    }
                }
                else if ((inputFlags & 0x2000e) != 0) {
                    if (sprite[9] < 5) {
                        sprite[9] = 11;
                        sprite[10] = 0;
                    }

                    sprite[5] = -960;
                    if (choiceD != -1) {
                        sprite[5] -= bulletSpecs[choiceD][2] * 16;
                    }

                    // ammo[2] counts jumps when not -1. Reaching 0 sets it to -1 through setFlag,
                    // which also marks it dirty.
                    if (ammo[2] != -1 && --ammo[2] == 0) {
                        setFlag(2, -1);
                    }
                }
                else if (sprite[9] >= 10) {
                    sprite[9] = 2;
                }

                if ((inputFlags & 0x80380) != 0 || GameScreen.isKey9Active()) {
                    // levelData rows are [weapon type, shots left]; row 0 is the current weapon.
                    // Type 3 damages every backgroundLayers sprite instead of spawning a shot.
                    if (levelData[0][1] != 0) {
                        boolean fired = true;
                        if (levelData[0][0] == 3)
                        {
                            for (int k = 0; k < this.backgroundLayers.length; ++k) {
                                if (this.backgroundLayers[k] != null) {
                                    this.applyDamage(this.backgroundLayers[k], true);
                                }
                            }
                        } else {
                            int[] shot = this.createSprite(this.sprite[0], this.sprite[1], 120 + levelData[0][0], -1);

                            shot[15] = this.sprite[15];

                            fired = this.insertSprite(this.gridX, shot);

                        }

                        // A shot is spent only if it was placed. At 0, rows shift up and the last
                        // row's count becomes 0. For example, [A,0],[B,5],[C,2] becomes
                        // [B,5],[C,2],[C,0].
                        if (fired) {
                            --levelData[0][1];
                            if (levelData[0][1] == 0) {
                                for (int row = 0; row < levelData.length - 1; ++row) {
                                    for (int col = 0; col < levelData[row].length; ++col) {
                                        levelData[row][col] = levelData[row + 1][col];
                                    }
                                }

                                levelData[levelData.length - 1][1] = 0;
                            }
                        }

                        dirtyFlags |= 2;
                    }
                }
            }
        }
        else {
            sprite[4] = 0;
            sprite[5] = 0;
            if (tileAbove != 6) {
                sprite[9] = 2;
                sprite[10] = 0;
            }
            else if ((movementMask & 0xa038e) != 0) {
                // On a ladder, vertical input moves 1 px per frame. Every 8 frames the state
                // toggles between 6 and 7 (13 - 6 = 7).
                sprite[5] = (movementMask & 0x2000e) != 0 ? -256 : 256;
                if (++sprite[10] == 8) {
                    sprite[9] = 13 - sprite[9];
                    sprite[10] = 0;
                }
            }
        }

        // Steps vx toward the target by at most accel per frame. For example, 0 to 256 with accel
        // 16 takes 16 frames.
        if (sprite[4] > targetSpeed + accel) {
            sprite[4] -= accel;
        } else if (sprite[4] < targetSpeed - accel) {
            sprite[4] += accel;
        } else {
            sprite[4] = targetSpeed;
        }

        if (sprite[9] != 8 && sprite[9] != 9 && choiceA != -1 && (inputFlags & 0x100020) != 0) {
            sprite[9] = 8;
            sprite[10] = 0;
        }

        switch(sprite[9])
        {
            case 5:
                if (++sprite[10] == 30) {
                    sprite[9] = 2;
                    sprite[10] = 0;
                }
                break;
            case 8:
                if (++sprite[10] == 6) {
                    sprite[9] = 9;
                    sprite[10] = 0;
                    // The melee path runs when gameFlags has 0x20 and not 0x10. sprite[8] is set
                    // only to read the attack box, then reset to 0. The box grows 2 * facing on
                    // the facing side, and the loop stops at the first target applyDamage accepts.
                    if ((gameFlags & 0x30) == 32) {
                        sprite[8] = 1 + choiceA;
                        int[] attackBox = this.getScreenBounds(sprite);
                        attackBox[sprite[15] < 0 ? 0 : 2] += sprite[15] * 2;
                        sprite[8] = 0;

                        int[] target;
                        for(int k = 0; k < this.backgroundLayers.length && ((target = this.backgroundLayers[k]) == null || !rectsOverlap(attackBox, this.getHitBox(target)) || !this.applyDamage(target, false)); ++k) {
                        }
                    } else if (bullets == null) {
                        bullets = this.createSprite(sprite[0], sprite[1] - 16, 1 + choiceA, -1);
                        bullets[15] = sprite[15];
                    }
                }
                break;
            case 9:
                if (++sprite[10] == 12) {
                    sprite[9] = 2;
                    sprite[10] = 0;
                }
                break;
            case 11:
                ++sprite[10];
                // Holding jump (or bit 1 when gameFlags has 2) during the first 60 frames slows a
                // fall by 64 per frame, down to 64, while ammo[2] is not -1.
                if (sprite[10] < 60 && ammo[2] != -1 && (movementMask & ((gameFlags & 2) != 0 ? 1 : 0x2000e)) != 0 && sprite[5] > 64) {
                    sprite[5] = Math.max(sprite[5] - 64, 64);
                }
        }

        if (cameraX <= 0) {
            sprite[12] = 0;
            // ammo[4], if set, is consumed once to go to state 7 with message 70; otherwise the
            // state is 1.
            if (ammo[4] != -1) {
                setFlag(4, -1);
                this.showText(this.messages[70]);
                this.setState(7);
            } else {
                this.setState(1);
            }
        }
    }



}
