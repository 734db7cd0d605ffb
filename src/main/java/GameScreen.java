import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas: runs the frame loop on its own thread and collects
 * key and pointer input into static state read by the rest of the game.
 */
public class GameScreen extends GameCanvas implements Runnable {

    private long lastTime;

    public static void setAction(Action action) {
        if (stateGuard8 != CheckTable.values[8]) {
            return;
        }
        GameScreen.action = action;
        GameScreen.width = 240;
        GameScreen.height = 320;
    }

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
     * Frame loop. Each pass turns elapsed wall time into a tick count, hands over the input
     * collected since the last pass, draws one frame and sleeps for 10 ms. It runs until running
     * is false.
     */
    public final void run() {
        if (stateGuard11 != CheckTable.values[11]) {
            return;
        }
        // The first frame always sees the low eight bits set in GameScreen2.dirtyFlags.
        pendingLeft |= 0xff;
        graphics = getGraphics();

        while (running) {
            long now;
            // While suspended after game over, no frame is drawn and lastTime is not advanced. The
            // first frame after resuming therefore gets the 6-tick cap rather than the whole gap.
            // Any exception from stopping the music is ignored so the loop keeps going.
            if (Action.suspended && GameScreen2.gameOver) {
                try {
                    if (GameScreen2.titleMusic != null) {
                        GameScreen2.titleMusic.stop();
                    }
                }
                catch (Exception ignored) {
                }
                continue;
            }
            System.currentTimeMillis();
            // time in 60ths of a second
            now = System.currentTimeMillis() * 3L / 50L;
            int delta = (int) (now - lastTime);
            // If the clock went backwards, lastTime is reset so this frame gets 0 ticks instead of
            // a negative count.
            if (delta < 0) {
                lastTime = now;
            }

            // elapsed ticks since the last frame, clamped to 0..6
            GameScreen2.pendingTicks = Math.max(Math.min((int) (now - lastTime), 6), 0);

            // This flag overrides the measured time with a fixed 1 tick, or 3 when 0x2000000 is
            // also set.
            if ((GameScreen2.gameFlags & 0x200000) != 0) {
                GameScreen2.pendingTicks = (GameScreen2.gameFlags & 0x2000000) != 0
                        ? 3 : 1;
            }

            lastTime = now;
            // Copy and reset happen under one lock. A value written to these fields under the same
            // lock is then handed over exactly once and cannot be lost between the read and the
            // clear.
            // The input waits for a frame with a tick to use it.
            synchronized (this) {
                GameScreen2.dirtyFlags = pendingLeft;
                GameScreen2.inputFlags = pendingRight;
                pendingLeft = 0;
                if (GameScreen2.pendingTicks > 0) {
                    pendingRight = 0;
                }
            }

            // This counts frames, not ticks.
            if (GameScreen2.isLoaded) {
                ++GameScreen2.menuIndex3;
            }

            GameScreen2.renderScene(graphics);
            flushGraphics();

            try {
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
     * stay set until keyReleased or clearKeys. Each press also records in pendingRight the input
     * code that updateSprite gives the key, so a press between two frames still reaches inputFlags.
     */
    public final synchronized void keyPressed(int i) {
        if (stateGuard11 != CheckTable.values[11]) {
            return;
        }
        switch (i) {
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
                pendingRight |= 0x200000;
                break;
            case 42:
                keyState |= 1_048_576;
                pendingRight |= 0x100000;
                break;
            case 48:
                keyState |= 0x400;
                break;
            case 49:
                keyState |= 0x800;
                pendingRight |= 2;
                break;
            case 50:
                keyState |= 0x1000;
                pendingRight |= 4;
                break;
            case 51:
                keyState |= 0x2000;
                pendingRight |= 8;
                break;
            case 52:
                keyState |= 0x4000;
                pendingRight |= 16;
                break;
            case 53:
                keyState |= 0x8000;
                pendingRight |= 32;
                break;
            case 54:
                keyState |= 0x10000;
                pendingRight |= 64;
                break;
            case 55:
                keyState |= 0x20000;
                break;
            case 56:
                keyState |= 0x40000;
                pendingRight |= 256;
                break;
            case 57:
                keyState |= 0x80000;
        }

        switch (getGameAction(i)) {
            case 1:
                keyState |= 2;
                pendingRight |= 4;
                return;
            case 2:
                keyState |= 8;
                pendingRight |= 16;
                return;
            case 5:
                keyState |= 0x10;
                pendingRight |= 64;
                return;
            case 6:
                keyState |= 4;
                pendingRight |= 256;
                return;
            case 8:
                keyState |= 0x20;
                pendingRight |= 32;
                return;
            default:
        }
    }

    /**
     * Clears the bits that keyPressed set for the same key. Each negative literal is the
     * complement of the matching press bit; for example -16777217 is ~0x1000000.
     */
    public final void keyReleased(int i) {
        if (stateGuard10 != CheckTable.values[10]) {
            return;
        }
        switch (i) {
            case -7:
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

        switch (getGameAction(i)) {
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

        // Any key release zeroes these, even while another key is still held.
        GameScreen2.movementMask = 0;
        GameScreen2.inputFlags = 0;
    }

    /**
     * Maps a tap to a code in pointerAction using hard-coded rectangles in a 240x320 layout. All
     * bounds are exclusive, so a tap exactly on an edge matches nothing. Checks run top to bottom.
     * A block that returns ends the search; one that does not can be overwritten by a later match.
     * For example, 12 is replaced by 39 at the bottom right, and 999 by 3333 when bossDefeated.
     * The game-over checks fall through to the later blocks when nothing matched. The code stays
     * set until pointerReleased or clearKeys.
     */
    public final void pointerPressed(int i, int i1) {
        if (stateGuard8 != CheckTable.values[8]) {
            return;
        }
        if (GameScreen2.gameOver) {
            if (GameScreen2.currentScreen == -1) {
                if (i > 30 && i < 60 && i1 > 120 && i1 < 150) {
                    pointerAction = 11;
                    return;
                }
                if (i > 80 && i < 150 && i1 > 110 && i1 < 160) {
                    pointerAction = 13;
                    return;
                }
                if (i > 180 && i < 215 && i1 > 100 && i1 < 160) {
                    pointerAction = 14;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 1) {
                if (i > 10 && i < 60 && i1 > 170 && i1 < 200) {
                    pointerAction = 500;
                    return;
                }
                if (i > 90 && i < 140 && i1 > 170 && i1 < 200) {
                    pointerAction = 501;
                    return;
                }
                if (i > 170 && i < 240 && i1 > 170 && i1 < 200) {
                    pointerAction = 502;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 111) {
                if (i > 70 && i < 170 && i1 > 60 && i1 < 80) {
                    pointerAction = 503;
                    return;
                }
                if (i > 70 && i < 170 && i1 > 85 && i1 < 110) {
                    pointerAction = 504;
                    return;
                }
                if (i > 70 && i < 170 && i1 > 115 && i1 < 140) {
                    pointerAction = 505;
                    return;
                }
                // This rectangle contains the three above it, so it must stay last. It then only
                // catches taps between or around them.
                if (i > 70 && i < 170 && i1 > 45 && i1 < 170) {
                    pointerAction = 5555;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 112) {
                if (i > 10 && i < 60 && i1 > 170 && i1 < 200) {
                    pointerAction = 506;
                    return;
                }
                if (i > 90 && i < 140 && i1 > 170 && i1 < 200) {
                    pointerAction = 507;
                    return;
                }
                if (i > 170 && i < 240 && i1 > 170 && i1 < 200) {
                    pointerAction = 508;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 113) {
                if (i > 110 && i < 130 && i1 > 65 && i1 < 90) {
                    pointerAction = 509;
                    return;
                }
                if (i > 110 && i < 130 && i1 > 230 && i1 < 270) {
                    pointerAction = 510;
                    return;
                }
                if (i > 180 && i < 240 && i1 > 220 && i1 < 270) {
                    pointerAction = 511;
                    return;
                }
            }

            if (GameScreen2.currentScreen == 110) {
                if (i > 200 && i < 240 && i1 > 200 && i1 < 220) {
                    pointerAction = 512;
                }
            }
        }

        if (GameScreen2.confirmed) {

            // These zones return pointerZone values that the isKeyNActive methods compare against,
            // so a tap here acts like a number key. For example, the rectangle x 15..45, y
            // 255..280 yields pointerZoneTwo, which isKey4Active reports.
            if (GameScreen2.currentScreen != 106) {
                if (i > 15 && i < 45 && i1 > 255 && i1 < 280) {
                    pointerAction = pointerZoneTwo;
                    return;
                }
                if (i > 50 && i < 85 && i1 > 255 && i1 < 280) {
                    pointerAction = pointerZoneOne;
                    return;
                }
                if (i > 35 && i < 60 && i1 > 240 && i1 < 260) {
                    pointerAction = pointerZoneThree;
                    return;
                }
                if (i > 35 && i < 60 && i1 > 270 && i1 < 290) {
                    pointerAction = pointerZoneFour;
                    return;
                }
                if (i > 90 && i < 160 && i1 > 240 && i1 < 265) {
                    pointerAction = pointerZoneEight;
                    return;
                }
                if (i > 90 && i < 160 && i1 > 270 && i1 < 290) {
                    pointerAction = pointerZoneFive;
                    return;
                }
                if (i > 170 && i < 225 && i1 > 240 && i1 < 265) {
                    pointerAction = pointerZoneSix;
                    return;
                }
                if (i > 170 && i < 225 && i1 > 270 && i1 < 290) {
                    pointerAction = pointerZoneSeven;
                    return;
                }
            }

            if (i > 0 && i < 234 && i1 > 0 && i1 < 230) {
                pointerAction = 12;
            }

            if (i > 160 && i < 240 && i1 > 300 && i1 < 320) {
                pointerAction = 39;
            }

            if (GameScreen2.introActive) {
                if (i > 0 && i < 240 && i1 > 0 && i1 < 200) {
                    pointerAction = 999;
                }
                if (GameScreen2.bossDefeated) {
                    if (i > 0 && i < 100 && i1 > 80 && i1 < 110) {
                        pointerAction = 1111;
                    }
                    if (i > 120 && i < 240 && i1 > 80 && i1 < 110) {
                        pointerAction = 2222;
                    }
                    if (i > 0 && i < 240 && ((i1 > 0 && i1 < 75) || (i1 > 115 && i1 < 200))) {
                        pointerAction = 3333;
                    }
                }
            }

            if (GameScreen2.paused) {
                if (GameScreen2.currentScreen == 2) {
                    if (i > 70 && i < 170 && i1 > 60 && i1 < 80) {
                        pointerAction = 600;
                        return;
                    }
                    if (i > 70 && i < 170 && i1 > 85 && i1 < 110) {
                        pointerAction = 601;
                        return;
                    }
                    if (i > 70 && i < 170 && i1 > 115 && i1 < 140) {
                        pointerAction = 602;
                        return;
                    }
                    // Like 5555 above, this rectangle encloses the earlier ones and must be
                    // checked after them.
                    if (i > 70 && i < 170 && i1 > 45 && i1 < 170) {
                        pointerAction = 603;
                        return;
                    }
                    if (i > 70 && i < 170 && i1 > 175 && i1 < 200) {
                        pointerAction = 604;
                        return;
                    }
                }

                if (GameScreen2.currentScreen == 105) {
                    System.out.println("now mode 105");
                    if (i > 20 && i < 50 && i1 > 125 && i1 < 150) {
                        pointerAction = 605;
                        return;
                    }
                    if (i > 105 && i < 135 && i1 > 125 && i1 < 150) {
                        pointerAction = 606;
                        return;
                    }
                    if (i > 190 && i < 220 && i1 > 125 && i1 < 150) {
                        pointerAction = 607;
                        return;
                    }

                }

                if (GameScreen2.currentScreen == 106) {
                    if (i > 110 && i < 130 && i1 > 65 && i1 < 90) {
                        pointerAction = 608;
                        return;
                    }
                    if (i > 110 && i < 130 && i1 > 230 && i1 < 270) {
                        pointerAction = 609;
                        return;
                    }
                    if (i > 180 && i < 240 && i1 > 220 && i1 < 270) {
                        pointerAction = 610;
                        return;
                    }
                }

                if (GameScreen2.currentScreen == 107) {
                    if (i > 200 && i < 240 && i1 > 200 && i1 < 220) {
                        pointerAction = 611;
                    }
                }
                if (GameScreen2.currentScreen == 100) {
                    if (i > 20 && i < 50 && i1 > 125 && i1 < 150) {
                        pointerAction = 612;
                    }
                    if (i > 170 && i < 200 && i1 > 125 && i1 < 150) {
                        pointerAction = 613;
                    }
                }

            }
        }

        if (GameScreen2.inShop && !GameScreen2.paused) {
            if (i > 0 && i < 240 && i1 > 0 && i1 < 200) {
                pointerAction = 21;
                return;
            }
        }

        if (GameScreen2.offerActive && !GameScreen2.showAbout) {
            if (i > 10 && i < 80 && i1 > 10 && i1 < 50) {
                pointerAction = 22;
                return;
            }
            if (i > 90 && i < 160 && i1 > 10 && i1 < 50) {
                pointerAction = 23;
                return;
            }
            if (i > 170 && i < 210 && i1 > 10 && i1 < 50) {
                pointerAction = 24;
                return;
            }
        }

        if (GameScreen2.choiceActive && !GameScreen2.showAbout) {
            if (i > 10 && i < 80 && i1 > 10 && i1 < 50) {
                pointerAction = 26;
                return;
            }
            if (i > 90 && i < 160 && i1 > 10 && i1 < 50) {
                pointerAction = 27;
                return;
            }
            if (i > 170 && i < 210 && i1 > 10 && i1 < 50) {
                pointerAction = 28;
                return;
            }
        }

        if (GameScreen2.offerActive && GameScreen2.showAbout && !GameScreen2.paused) {
            if (i > 0 && i < 240 && i1 > 0 && i1 < 250) {
                pointerAction = 25;
                return;
            }
        }

        if (GameScreen2.choiceActive && GameScreen2.showAbout && !GameScreen2.paused) {
            if (i > 0 && i < 240 && i1 > 0 && i1 < 250) {
                pointerAction = 29;
                return;
            }
        }

        if (GameScreen2.rewardActive && GameScreen2.showAbout && !GameScreen2.paused) {
            if (i > 0 && i < 240 && i1 > 0 && i1 < 250) {
                pointerAction = 50;
                return;
            }
        }

        if (GameScreen2.rewardActive && !GameScreen2.showAbout) {
            if (i > 10 && i < 80 && i1 > 10 && i1 < 50) {
                pointerAction = 51;
            }
            if (i > 170 && i < 210 && i1 > 10 && i1 < 50) {
                pointerAction = 52;
            }
        }


    }

    /**
     * Releasing the pointer ends any tap-driven key, so the isKeyNActive methods report a tap only
     * while the finger is down.
     */
    public final void pointerReleased(int i, int i1) {
        if (stateGuard11 != CheckTable.values[11]) {
            return;
        }
        pointerAction = -1;
        GameScreen2.movementMask = 0;
        GameScreen2.inputFlags = 0;
    }

    /**
     * Drops every held key and any active tap, for example so that input held across a screen
     * change is not acted on.
     */
    public static void clearKeys() {
        if (stateGuard12 != CheckTable.values[12]) {
            return;
        }
        keyState = 0;
        pointerAction = -1;
    }

    /**
     * Every accessor first compares a stateGuard field with an entry of CheckTable and reports
     * false when they differ. The same check makes the handlers above return without doing
     * anything.
     */
    public static boolean isUpHeld() {
        if (stateGuard8 != CheckTable.values[8]) {
            return false;
        }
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

    public static boolean isRightSoftHeld() {
        if (stateGuard10 != CheckTable.values[10]) {
            return false;
        }
        return (keyState & 0x400000) > 0;
    }

    public static boolean isLeftSoftHeld() {
        if (stateGuard13 != CheckTable.values[13]) {
            return false;
        }
        return (keyState & 0x1000000) > 0;
    }

    /**
     * True while the key is held or while the matching tap zone is pressed. pointerAction is -1
     * when nothing is tapped, and -1 never equals a pointerZone value as long as those stay at
     * 1..8.
     */
    public static boolean isKey1Active() {
        if (stateGuard10 != CheckTable.values[10]) {
            return false;
        }
        return (keyState & 0x800) > 0 || pointerAction == pointerZoneEight;
    }

    public static boolean isKey2Active() {
        if (stateGuard10 != CheckTable.values[10]) {
            return false;
        }
        return (keyState & 0x1000) > 0 || pointerAction == pointerZoneThree;
    }

    public static boolean isKey3Active() {
        if (stateGuard12 != CheckTable.values[12]) {
            return false;
        }
        return (keyState & 0x2000) > 0 || pointerAction == pointerZoneSix;
    }

    public static boolean isKey4Active() {
        if (stateGuard13 != CheckTable.values[13]) {
            return false;
        }
        return (keyState & 0x4000) > 0 || pointerAction == pointerZoneTwo;
    }

    public static boolean isKey5Active() {
        if (stateGuard11 != CheckTable.values[11]) {
            return false;
        }
        return (keyState & 0x8000) > 0 || pointerAction == pointerZoneFive;
    }

    public static boolean isKey6Active() {
        if (stateGuard9 != CheckTable.values[9]) {
            return false;
        }
        return (keyState & 0x10000) > 0 || pointerAction == pointerZoneOne;
    }

    public static boolean isKey8Active() {
        if (stateGuard10 != CheckTable.values[10]) {
            return false;
        }
        return (keyState & 0x40000) > 0 || pointerAction == pointerZoneFour;
    }

    public static boolean isKey9Active() {
        if (stateGuard13 != CheckTable.values[13]) {
            return false;
        }
        return (keyState & 0x80000) > 0 || pointerAction == pointerZoneSeven;
    }

    private int pendingLeft;
    private int pendingRight;
    /**
     * These zone values are mutable and compared at call time. Changing one changes both what
     * pointerPressed stores and what the matching isKeyNActive method accepts.
     */
    public static int pointerAction = -1;
    public static int pointerZoneOne = 1;
    public static int pointerZoneTwo = 2;
    public static int pointerZoneThree = 3;
    public static int pointerZoneFour = 4;
    public static int pointerZoneFive = 5;
    public static int pointerZoneSix = 6;
    public static int pointerZoneSeven = 7;
    public static int pointerZoneEight = 8;
    public static Action action;
    public static Thread thread;
    public static Graphics graphics;
    public static int stateGuard8 = 55_207;
    public static int stateGuard9 = 14_384;
    public static int stateGuard10 = 8759;
    public static int stateGuard11 = 9209;
    public static int stateGuard12 = 34_248;
    public static int stateGuard13 = 11_677;
    public static int width;
    public static int height;
    /**
     * Clearing this ends run after the current frame.
     */
    public static boolean running = true;
    public static int keyState = 0;
}
