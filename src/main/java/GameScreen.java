/*
 * Drives a frame loop and collects input for a game drawn at 240x320. run turns the clock into
 * 60th-second ticks, capped at six per frame, and copies the dirty and input bits queued by
 * keyPressed into GameScreen2 under the canvas lock. It then has GameScreen2.renderScene draw into
 * the off-screen buffer and flushes that buffer. Key and pointer callbacks keep held-key bits in
 * keyState and one tap code in pointerAction, and the static is...Held and isKeyNActive queries
 * read them, so a tap on the on-screen pad counts as the matching digit key. Apart from the
 * constructor and the size getters, each method first compares one stateGuard field with the
 * CheckTable.values entry at the same index, and does nothing or returns false when they differ.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas: runs the frame loop on its own thread and collects
 * key and pointer input into static state read by the rest of the game.
 */
public class GameScreen extends GameCanvas implements Runnable {

    /**
     * Clock reading from the previous frame, in 60ths of a second. It is 0 until the first frame
     * and is set back to the current reading when the clock goes backwards.
     */
    private long lastTime;

    /**
     * getWidth and getHeight return the width and height stored here, and both stay 0 until this
     * runs. The fixed 240x320 matches the tap rectangles in pointerPressed. When the guard fails,
     * nothing is stored, not even action.
     */
    public static void setAction(Action action) {
        if (stateGuard8 != CheckTable.values[8]) {
            return;
        }
        GameScreen.action = action;
        GameScreen.width = 240;
        GameScreen.height = 320;
    }

    /**
     * Passing false keeps key events flowing to keyPressed and keyReleased instead of suppressing
     * them for getKeyStates polling.
     */
    public GameScreen() {
        super(false);
    }

    /**
     * The game draws a width x height screen (set by setAction), so the canvas and the buffer that
     * GameCanvas makes from these sizes take that size, whatever the device's default canvas area.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Runs until the static running flag is false. Each pass computes ticks, hands over the queued
     * flags, draws once and sleeps 10 ms, so many passes fall within one 60th-second tick and get
     * pendingTicks 0. Their input stays queued until a pass with a tick arrives.
     */
    public final void run() {
        if (stateGuard11 != CheckTable.values[11]) {
            return;
        }
        // The first frame always sees the low eight bits set in GameScreen2.dirtyFlags.
        pendingDirtyFlags |= 0xff;
        // Fetched once: GameCanvas returns a Graphics for its off-screen buffer, which renderScene
        // draws into and flushGraphics then copies to the display.
        graphics = getGraphics();

        while (running) {
            long now;
            // While suspended on the title menu, no frame is drawn and lastTime is not advanced. The
            // first frame after resuming therefore gets the 6-tick cap rather than the whole gap.
            // Any exception from stopping the music is ignored so the loop keeps going.
            if (Action.suspended && GameScreen2.onTitleMenu) {
                try {
                    if (GameScreen2.titleMusic != null) {
                        GameScreen2.titleMusic.stop();
                    }
                }
                catch (Exception ignored) {
                }
                continue;
            }
            // time in 60ths of a second
            now = System.currentTimeMillis() * 3L / 50L;
            // Worked example: 1000 ms gives 1000 * 3 / 50 = 60, and a 200 ms gap is about 12
            // ticks, which the clamp below cuts to 6. On the first frame lastTime is 0, so the
            // whole clock value is cast to int; whatever sign the cast yields, the check below and
            // the clamp keep pendingTicks within 0..6.
            int delta = (int) (now - lastTime);
            // A negative difference means the clock went backwards or the cast wrapped. Resetting
            // lastTime makes the recomputed difference 0, so this frame gets no ticks.
            if (delta < 0) {
                lastTime = now;
            }

            // elapsed ticks since the last frame, clamped to 0..6
            GameScreen2.pendingTicks = Math.max(Math.min((int) (now - lastTime), 6), 0);

            // When bit 0x200000 of gameFlags is set, the measured time is discarded and each frame
            // gets a fixed step: 3 ticks if bit 0x2000000 is also set, otherwise 1.
            if ((GameScreen2.gameFlags & 0x200000) != 0) {
                GameScreen2.pendingTicks = (GameScreen2.gameFlags & 0x2000000) != 0
                        ? 3 : 1;
            }

            // Advanced even when the step was fixed or clamped, so time cut off by the cap is
            // dropped rather than carried into later frames.
            lastTime = now;
            // Copy and reset happen under one lock. A value written to these fields under the same
            // lock is then handed over exactly once and cannot be lost between the read and the
            // clear.
            // The input waits for a frame with a tick to use it.
            synchronized (this) {
                // dirtyFlags is replaced on every pass, so a queued bit reaches exactly one
                // renderScene call.
                GameScreen2.dirtyFlags = pendingDirtyFlags;
                GameScreen2.inputFlags = pendingInputFlags;
                pendingDirtyFlags = 0;
                if (GameScreen2.pendingTicks > 0) {
                    pendingInputFlags = 0;
                }
            }

            if (GameScreen2.splashShowing) {
                // Counts drawn passes, not ticks, while the splash is showing.
                ++GameScreen2.splashFrames;
            }

            GameScreen2.renderScene(graphics);
            flushGraphics();

            try {
                // The 10 ms pause gives the input callbacks time between frames; an exception such
                // as an interrupt only ends the pause early.
                Thread.sleep(10L);
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * One press can set two bits. The first switch records the raw key code: 48..57 are
     * Canvas.KEY_NUM0..KEY_NUM9, 35 is KEY_POUND, 42 is KEY_STAR. The second records the game
     * action (1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE) when the device maps the key to one. Bits
     * stay set until keyReleased or clearKeys. Each press also records in pendingInputFlags the input
     * code that updatePlayer gives the key, so a press between two frames still reaches inputFlags.
     */
    public final synchronized void keyPressed(int keyCode) {
        if (stateGuard11 != CheckTable.values[11]) {
            return;
        }
        // Digit keys take the bit 0x400 shifted left by the digit, so 7 gives 0x400 << 7 =
        // 0x20000, and queue the input code 1 << digit, so 8 gives 256. Digits 0, 7 and 9 set only
        // their keyState bit. Codes -6 and -7 set the bits that isLeftSoftHeld and isRightSoftHeld
        // read.
        switch (keyCode) {
            case -7:
                keyState |= 0x1000000;
                break;
            case -6:
                keyState |= 0x400000;
                break;
            case -5:
                keyState |= 0x800000;
                break;
            case 35:
                keyState |= 2_097_152;
                pendingInputFlags |= 0x200000;
                break;
            case 42:
                keyState |= 1_048_576;
                pendingInputFlags |= 0x100000;
                break;
            case 48:
                keyState |= 0x400;
                break;
            case 49:
                keyState |= 0x800;
                pendingInputFlags |= 2;
                break;
            case 50:
                keyState |= 0x1000;
                pendingInputFlags |= 4;
                break;
            case 51:
                keyState |= 0x2000;
                pendingInputFlags |= 8;
                break;
            case 52:
                keyState |= 0x4000;
                pendingInputFlags |= 16;
                break;
            case 53:
                keyState |= 0x8000;
                pendingInputFlags |= 32;
                break;
            case 54:
                keyState |= 0x10000;
                pendingInputFlags |= 64;
                break;
            case 55:
                keyState |= 0x20000;
                break;
            case 56:
                keyState |= 0x40000;
                pendingInputFlags |= 256;
                break;
            case 57:
                keyState |= 0x80000;
        }

        // getGameAction returns 0 for a key with no action, which falls into default. The queued
        // codes equal the digit codes: UP queues 4 like 2, LEFT 16 like 4, RIGHT 64 like 6, DOWN
        // 256 like 8 and FIRE 32 like 5. So a device that maps 2 to UP queues 4 from both
        // switches.
        switch (getGameAction(keyCode)) {
            case 1:
                keyState |= 2;
                pendingInputFlags |= 4;
                return;
            case 2:
                keyState |= 8;
                pendingInputFlags |= 16;
                return;
            case 5:
                keyState |= 0x10;
                pendingInputFlags |= 64;
                return;
            case 6:
                keyState |= 4;
                pendingInputFlags |= 256;
                return;
            case 8:
                keyState |= 0x20;
                pendingInputFlags |= 32;
                return;
            default:
        }
    }

    /**
     * Clears the same bits that keyPressed set for this key code. Unlike keyPressed it takes no
     * lock and leaves pendingInputFlags alone, so a press not yet handed over still reaches
     * inputFlags on the next frame with a tick.
     */
    public final void keyReleased(int keyCode) {
        if (stateGuard10 != CheckTable.values[10]) {
            return;
        }
        switch (keyCode) {
            case -7:
                // The negative masks are complements: -16777217 is ~0x1000000, -4194305 is
                // ~0x400000, -8388609 is ~0x800000, -2097153 is ~0x200000 and -1048577 is
                // ~0x100000.
                keyState &= -16777217;
                break;
            case -6:
                keyState &= -4194305;
                break;
            case -5:
                keyState &= -8388609;
                break;
            case 35:
                keyState &= -2097153;
                break;
            case 42:
                keyState &= -1048577;
                break;
            case 48:
                keyState &= ~0x400;
                break;
            case 49:
                keyState &= ~0x800;
                break;
            case 50:
                keyState &= ~0x1000;
                break;
            case 51:
                keyState &= ~0x2000;
                break;
            case 52:
                keyState &= ~0x4000;
                break;
            case 53:
                keyState &= ~0x8000;
                break;
            case 54:
                keyState &= ~0x10000;
                break;
            case 55:
                keyState &= ~0x20000;
                break;
            case 56:
                keyState &= ~0x40000;
                break;
            case 57:
                keyState &= ~0x80000;
        }

        switch (getGameAction(keyCode)) {
            case 1:
                keyState &= ~2;
                break;
            case 2:
                keyState &= ~8;
                break;
            case 5:
                keyState &= ~0x10;
                break;
            case 6:
                keyState &= ~4;
                break;
            case 8:
                keyState &= ~0x20;
            default:
        }

        // Releasing any key zeroes movementMask and the current inputFlags at once, even while
        // another key is held. That other key's keyState bit stays set.
        GameScreen2.movementMask = 0;
        GameScreen2.inputFlags = 0;
    }

    /**
     * Maps a tap to a code in pointerAction using hard-coded rectangles in a 240x320 layout. All
     * bounds are exclusive, so a tap exactly on an edge matches nothing. Checks run top to bottom.
     * A block that returns ends the search; one that does not can be overwritten by a later match.
     * For example, 12 is replaced by 999 while quizTalkActive, and 999 by 3333 when
     * quizAnswerActive.
     * The title-menu checks fall through to the later blocks when nothing matched. The code stays
     * set until pointerReleased or clearKeys.
     */
    public final void pointerPressed(int x, int y) {
        if (stateGuard8 != CheckTable.values[8]) {
            return;
        }
        // Each title-menu block tests a different currentScreen value, so at most one of them can
        // match a given tap.
        if (GameScreen2.onTitleMenu) {
            if (GameScreen2.currentScreen == -1) {
                if (x > 30 && x < 60 && y > 120 && y < 150) {
                    pointerAction = 11;
                    return;
                }
                if (x > 80 && x < 150 && y > 110 && y < 160) {
                    pointerAction = 13;
                    return;
                }
                if (x > 180 && x < 215 && y > 100 && y < 160) {
                    pointerAction = 14;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 1) {
                if (x > 10 && x < 60 && y > 170 && y < 200) {
                    pointerAction = 500;
                    return;
                }
                if (x > 90 && x < 140 && y > 170 && y < 200) {
                    pointerAction = 501;
                    return;
                }
                if (x > 170 && x < 240 && y > 170 && y < 200) {
                    pointerAction = 502;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 111) {
                if (x > 70 && x < 170 && y > 60 && y < 80) {
                    pointerAction = 503;
                    return;
                }
                if (x > 70 && x < 170 && y > 85 && y < 110) {
                    pointerAction = 504;
                    return;
                }
                if (x > 70 && x < 170 && y > 115 && y < 140) {
                    pointerAction = 505;
                    return;
                }
                // Checked after the three rows it encloses, so it only catches taps in the 70..170
                // column that miss them, for example at y 82 or y 150.
                if (x > 70 && x < 170 && y > 45 && y < 170) {
                    pointerAction = 5555;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 112) {
                if (x > 10 && x < 60 && y > 170 && y < 200) {
                    pointerAction = 506;
                    return;
                }
                if (x > 90 && x < 140 && y > 170 && y < 200) {
                    pointerAction = 507;
                    return;
                }
                if (x > 170 && x < 240 && y > 170 && y < 200) {
                    pointerAction = 508;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 113) {
                if (x > 110 && x < 130 && y > 65 && y < 90) {
                    pointerAction = 509;
                    return;
                }
                if (x > 110 && x < 130 && y > 230 && y < 270) {
                    pointerAction = 510;
                    return;
                }
                if (x > 180 && x < 240 && y > 220 && y < 270) {
                    pointerAction = 511;
                    return;
                }
            }

            // This block does not return, so when inGame is also set the later blocks can still
            // replace 512.
            if (GameScreen2.currentScreen == 110) {
                if (x > 200 && x < 240 && y > 200 && y < 220) {
                    pointerAction = 512;
                }
            }
        }

        if (GameScreen2.inGame) {

            // These zones return pointerZone values that the isKeyNActive methods compare against,
            // so a tap here acts like a number key. For example, the rectangle x 15..45, y
            // 255..280 yields pointerZoneKey4, which isKey4Active reports.
            if (GameScreen2.currentScreen != 106) {
                // Skipped on screen 106, whose paused buttons below lie in the same area. The pad
                // rectangles overlap, so order decides: a tap at (40, 257) lies in both the key 4
                // and key 2 zones and yields pointerZoneKey4 because that check runs first.
                if (x > 15 && x < 45 && y > 255 && y < 280) {
                    pointerAction = pointerZoneKey4;
                    return;
                }
                if (x > 50 && x < 85 && y > 255 && y < 280) {
                    pointerAction = pointerZoneKey6;
                    return;
                }
                if (x > 35 && x < 60 && y > 240 && y < 260) {
                    pointerAction = pointerZoneKey2;
                    return;
                }
                if (x > 35 && x < 60 && y > 270 && y < 290) {
                    pointerAction = pointerZoneKey8;
                    return;
                }
                if (x > 90 && x < 160 && y > 240 && y < 265) {
                    pointerAction = pointerZoneKey1;
                    return;
                }
                if (x > 90 && x < 160 && y > 270 && y < 290) {
                    pointerAction = pointerZoneKey5;
                    return;
                }
                if (x > 170 && x < 225 && y > 240 && y < 265) {
                    pointerAction = pointerZoneKey3;
                    return;
                }
                if (x > 170 && x < 225 && y > 270 && y < 290) {
                    pointerAction = pointerZoneKey9;
                    return;
                }
            }

            // Neither zone returns, so later matches replace them. For example, with talkActive
            // set and not paused, a tap at (100, 100) first gets 12 and then 21.
            if (x > 0 && x < 234 && y > 0 && y < 230) {
                pointerAction = 12;
            }

            if (x > 160 && x < 240 && y > 300 && y < 320) {
                pointerAction = 39;
            }

            if (GameScreen2.quizTalkActive) {
                if (x > 0 && x < 240 && y > 0 && y < 200) {
                    pointerAction = 999;
                }
                if (GameScreen2.quizAnswerActive) {
                    if (x > 0 && x < 100 && y > 80 && y < 110) {
                        pointerAction = 1111;
                    }
                    if (x > 120 && x < 240 && y > 80 && y < 110) {
                        pointerAction = 2222;
                    }
                    // 3333 covers the quiz area above and below the answer row at y 80..110. A tap
                    // between the two answer buttons, such as (105, 95), therefore keeps 999.
                    if (x > 0 && x < 240 && ((y > 0 && y < 75) || (y > 115 && y < 200))) {
                        pointerAction = 3333;
                    }
                }
            }

            // Paused menus are chosen by currentScreen and are checked after the quiz codes, so
            // they can replace those codes.
            if (GameScreen2.paused) {
                if (GameScreen2.currentScreen == 2) {
                    if (x > 70 && x < 170 && y > 60 && y < 80) {
                        pointerAction = 600;
                        return;
                    }
                    if (x > 70 && x < 170 && y > 85 && y < 110) {
                        pointerAction = 601;
                        return;
                    }
                    if (x > 70 && x < 170 && y > 115 && y < 140) {
                        pointerAction = 602;
                        return;
                    }
                    // 603 encloses the three rows above it, so it only catches taps that miss
                    // them; 604 lies below it and is reached only from y 175.
                    if (x > 70 && x < 170 && y > 45 && y < 170) {
                        pointerAction = 603;
                        return;
                    }
                    if (x > 70 && x < 170 && y > 175 && y < 200) {
                        pointerAction = 604;
                        return;
                    }
                }

                if (GameScreen2.currentScreen == 105) {
                    // Prints on every tap while paused on screen 105.
                    System.out.println("now mode 105");
                    if (x > 20 && x < 50 && y > 125 && y < 150) {
                        pointerAction = 605;
                        return;
                    }
                    if (x > 105 && x < 135 && y > 125 && y < 150) {
                        pointerAction = 606;
                        return;
                    }
                    if (x > 190 && x < 220 && y > 125 && y < 150) {
                        pointerAction = 607;
                        return;
                    }

                }

                if (GameScreen2.currentScreen == 106) {
                    if (x > 110 && x < 130 && y > 65 && y < 90) {
                        pointerAction = 608;
                        return;
                    }
                    if (x > 110 && x < 130 && y > 230 && y < 270) {
                        pointerAction = 609;
                        return;
                    }
                    if (x > 180 && x < 240 && y > 220 && y < 270) {
                        pointerAction = 610;
                        return;
                    }
                }

                // These two blocks do not return, so some of the dialog checks below can still
                // replace their codes when those flags are set.
                if (GameScreen2.currentScreen == 107) {
                    if (x > 200 && x < 240 && y > 200 && y < 220) {
                        pointerAction = 611;
                    }
                }
                if (GameScreen2.currentScreen == 100) {
                    if (x > 20 && x < 50 && y > 125 && y < 150) {
                        pointerAction = 612;
                    }
                    if (x > 170 && x < 200 && y > 125 && y < 150) {
                        pointerAction = 613;
                    }
                }

            }
        }

        // From here on the checks also run outside inGame. The talk tap and the dialog-text taps
        // are ignored while paused.
        if (GameScreen2.talkActive && !GameScreen2.paused) {
            if (x > 0 && x < 240 && y > 0 && y < 200) {
                pointerAction = 21;
                return;
            }
        }

        // Bar and shop use the same three button rectangles along the top. The code a tap yields
        // depends only on which flag is set, and bar is checked first.
        if (GameScreen2.barActive && !GameScreen2.dialogTextShown) {
            if (x > 10 && x < 80 && y > 10 && y < 50) {
                pointerAction = 22;
                return;
            }
            if (x > 90 && x < 160 && y > 10 && y < 50) {
                pointerAction = 23;
                return;
            }
            if (x > 170 && x < 210 && y > 10 && y < 50) {
                pointerAction = 24;
                return;
            }
        }

        if (GameScreen2.shopActive && !GameScreen2.dialogTextShown) {
            if (x > 10 && x < 80 && y > 10 && y < 50) {
                pointerAction = 26;
                return;
            }
            if (x > 90 && x < 160 && y > 10 && y < 50) {
                pointerAction = 27;
                return;
            }
            if (x > 170 && x < 210 && y > 10 && y < 50) {
                pointerAction = 28;
                return;
            }
        }

        // Once dialog text is shown, any tap above y 250 advances it, with its own code for bar,
        // shop and healer.
        if (GameScreen2.barActive && GameScreen2.dialogTextShown && !GameScreen2.paused) {
            if (x > 0 && x < 240 && y > 0 && y < 250) {
                pointerAction = 25;
                return;
            }
        }

        if (GameScreen2.shopActive && GameScreen2.dialogTextShown && !GameScreen2.paused) {
            if (x > 0 && x < 240 && y > 0 && y < 250) {
                pointerAction = 29;
                return;
            }
        }

        if (GameScreen2.healerActive && GameScreen2.dialogTextShown && !GameScreen2.paused) {
            if (x > 0 && x < 240 && y > 0 && y < 250) {
                pointerAction = 50;
                return;
            }
        }

        // The healer row has no middle button and its checks do not return. They are the last
        // checks, so nothing replaces their codes.
        if (GameScreen2.healerActive && !GameScreen2.dialogTextShown) {
            if (x > 10 && x < 80 && y > 10 && y < 50) {
                pointerAction = 51;
            }
            if (x > 170 && x < 210 && y > 10 && y < 50) {
                pointerAction = 52;
            }
        }


    }

    public final void pointerReleased(int x, int y) {
        if (stateGuard11 != CheckTable.values[11]) {
            return;
        }
        // -1 is the no-tap value and matches no pad zone, so every isKeyNActive tap match ends
        // here. Movement also stops, as on a key release.
        pointerAction = -1;
        GameScreen2.movementMask = 0;
        GameScreen2.inputFlags = 0;
    }

    public static void clearKeys() {
        if (stateGuard12 != CheckTable.values[12]) {
            return;
        }
        // Unlike keyReleased, it leaves GameScreen2.movementMask and inputFlags untouched. It
        // cannot reach the instance field pendingInputFlags from this static method.
        keyState = 0;
        pointerAction = -1;
    }

    public static boolean isUpHeld() {
        if (stateGuard8 != CheckTable.values[8]) {
            return false;
        }
        // Each held query tests one keyState bit. The > 0 test works because every bit used sits
        // below the sign bit.
        return (keyState & 2) > 0;
    }

    public static boolean isDownHeld() {
        if (stateGuard9 != CheckTable.values[9]) {
            return false;
        }
        return (keyState & 4) > 0;
    }

    public static boolean isLeftHeld() {
        if (stateGuard11 != CheckTable.values[11]) {
            return false;
        }
        return (keyState & 8) > 0;
    }

    public static boolean isRightHeld() {
        if (stateGuard8 != CheckTable.values[8]) {
            return false;
        }
        return (keyState & 0x10) > 0;
    }

    public static boolean isFireHeld() {
        if (stateGuard13 != CheckTable.values[13]) {
            return false;
        }
        return (keyState & 0x20) > 0;
    }

    public static boolean isLeftSoftHeld() {
        if (stateGuard10 != CheckTable.values[10]) {
            return false;
        }
        return (keyState & 0x400000) > 0;
    }

    public static boolean isRightSoftHeld() {
        if (stateGuard13 != CheckTable.values[13]) {
            return false;
        }
        return (keyState & 0x1000000) > 0;
    }

    public static boolean isKey1Active() {
        if (stateGuard10 != CheckTable.values[10]) {
            return false;
        }
        // A digit counts as active when its key is held or the current tap code equals its pad
        // zone, so touch and keypad drive the same checks.
        return (keyState & 0x800) > 0 || pointerAction == pointerZoneKey1;
    }

    public static boolean isKey2Active() {
        if (stateGuard10 != CheckTable.values[10]) {
            return false;
        }
        return (keyState & 0x1000) > 0 || pointerAction == pointerZoneKey2;
    }

    public static boolean isKey3Active() {
        if (stateGuard12 != CheckTable.values[12]) {
            return false;
        }
        return (keyState & 0x2000) > 0 || pointerAction == pointerZoneKey3;
    }

    public static boolean isKey4Active() {
        if (stateGuard13 != CheckTable.values[13]) {
            return false;
        }
        return (keyState & 0x4000) > 0 || pointerAction == pointerZoneKey4;
    }

    public static boolean isKey5Active() {
        if (stateGuard11 != CheckTable.values[11]) {
            return false;
        }
        return (keyState & 0x8000) > 0 || pointerAction == pointerZoneKey5;
    }

    public static boolean isKey6Active() {
        if (stateGuard9 != CheckTable.values[9]) {
            return false;
        }
        return (keyState & 0x10000) > 0 || pointerAction == pointerZoneKey6;
    }

    public static boolean isKey8Active() {
        if (stateGuard10 != CheckTable.values[10]) {
            return false;
        }
        return (keyState & 0x40000) > 0 || pointerAction == pointerZoneKey8;
    }

    public static boolean isKey9Active() {
        if (stateGuard13 != CheckTable.values[13]) {
            return false;
        }
        return (keyState & 0x80000) > 0 || pointerAction == pointerZoneKey9;
    }

    /**
     * Bits queued for GameScreen2.dirtyFlags; run hands them over and zeroes them under the
     * instance lock.
     */
    private int pendingDirtyFlags;
    /**
     * Input codes queued by keyPressed. run copies them to GameScreen2.inputFlags on every pass
     * but zeroes them only on a pass with at least one tick.
     */
    private int pendingInputFlags;
    /**
     * -1 means no tap. A press sets a code that lasts until pointerReleased or clearKeys.
     */
    public static int pointerAction = -1;
    /**
     * Pad zone codes 1..8. None of these values is among the other codes pointerPressed assigns,
     * so a menu or dialog tap never reads as a digit key.
     */
    public static int pointerZoneKey6 = 1;
    public static int pointerZoneKey4 = 2;
    public static int pointerZoneKey2 = 3;
    public static int pointerZoneKey8 = 4;
    public static int pointerZoneKey5 = 5;
    public static int pointerZoneKey3 = 6;
    public static int pointerZoneKey9 = 7;
    public static int pointerZoneKey1 = 8;
    public static Action action;
    public static Thread thread;
    public static Graphics graphics;
    /**
     * A guarded method returns early unless the guard field it names equals the CheckTable.values
     * entry with the same index.
     */
    public static int stateGuard8 = 55_207;
    public static int stateGuard9 = 14_384;
    public static int stateGuard10 = 8759;
    public static int stateGuard11 = 9209;
    public static int stateGuard12 = 34_248;
    public static int stateGuard13 = 11_677;
    /**
     * Set only by setAction, and returned by getWidth and getHeight.
     */
    public static int width;
    public static int height;
    /**
     * Checked once per loop pass; run returns once it is false.
     */
    public static boolean running = true;
    /**
     * Bit layout: game actions use 2, 4, 8, 0x10 and 0x20 (up, down, left, right, fire), digits
     * use 0x400 << digit, star uses 0x100000 and pound 0x200000. Key codes -6, -5 and -7 use
     * 0x400000, 0x800000 and 0x1000000.
     */
    public static int keyState = 0;
}
