import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runs the game in MicroEmulator's headless device (in-memory record stores) and drives it as
 * GameScreen.run() does: one renderScene per frame, with the keys and taps that the canvas
 * handlers set. Each test class runs in a JVM of its own.
 */
public class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static Action action;
    static GameScreen2 canvas;
    static Graphics graphics;
    static final Field PENDING_INPUT_FLAGS = field(GameScreen.class, "pendingInputFlags");

    static Field field(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets up the device and the MIDlet as Action.startApp does, without its frame thread. */
    static void boot() {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system" });
        action = new Action();
        GameScreen.setAction(action);
        canvas = new GameScreen2();
        graphics = Image.createImage(240, 320).getGraphics();
        GameScreen2.queueLoadingScene();
    }

    /** One pass of GameScreen.run(): one tick, the handed-over flags, the frame counter, a draw. */
    static void frame() {
        GameScreen2.pendingTicks = 1;
        GameScreen2.dirtyFlags = 0;
        synchronized (canvas) {             // the presses since the last pass, handed over once
            try {
                GameScreen2.inputFlags = PENDING_INPUT_FLAGS.getInt(canvas);
                PENDING_INPUT_FLAGS.setInt(canvas, 0);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        if (GameScreen2.splashShowing) {
            ++GameScreen2.splashFrames;
        }
        GameScreen2.renderScene(graphics);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Boots and runs loading and splash until the title menu shows. */
    static void toTitle() {
        boot();
        for (int i = 0; i < 200 && !(GameScreen2.onTitleMenu && scene().sceneType == 12); i++) {
            frame();
        }
    }

    /** A key pressed for one frame, then released. */
    static void key(int code) {
        canvas.keyPressed(code);
        frame();
        canvas.keyReleased(code);
    }

    /** A key held for n frames, then released. */
    static void hold(int code, int n) {
        canvas.keyPressed(code);
        frames(n);
        canvas.keyReleased(code);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
            frame();
        }
    }

    /** A tap held for one frame, then released. */
    static void tap(int x, int y) {
        touch(x, y, 1);
    }

    /** A touch held for n frames, then released. */
    static void touch(int x, int y, int n) {
        canvas.pointerPressed(x, y);
        frames(n);
        canvas.pointerReleased(x, y);
    }

    /** Puts the player's feet at (x, y) of the active round, standing still. */
    static int[] place(int x, int y) {
        int[] player = scene().player;
        player[0] = x;
        player[1] = y;
        player[4] = 0;
        player[5] = 0;
        return player;
    }

    /** Stands at the 2-tile door whose left column is tileX, presses up and waits for the scene behind it. */
    static GameScreen2 enterDoor(int tileX) {
        GameScreen2 round = scene();
        place(tileX * 16 + 16, round.player[1]);
        key(UP);
        for (int i = 0; i < 150 && scene() == round; i++) {
            frame();
        }
        return scene();
    }

    /** Stands in the passage whose left column is tileX and waits for the scene it leads to. */
    static GameScreen2 pass(int tileX) {
        GameScreen2 from = scene();
        place(tileX * 16 + 16, 176);
        return next(from);
    }

    /** Runs frames until the scene after from takes over. */
    static GameScreen2 next(GameScreen2 from) {
        for (int i = 0; i < 100 && scene() == from; i++) {
            frame();
        }
        frames(2);
        return scene();
    }

    /** Buys the left or right offer of the shop behind the door at tileX and leaves. */
    static void buy(int tileX, int side) {
        GameScreen2 round = scene();
        enterDoor(tileX);
        keys(FIRE, side, FIRE, FIRE);
        frames(40);
        assertSame(round, scene());
        frames(30);
        round.player[12] = 1000;             // the round's monsters can't hurt
    }

    /** Presses fire until the dialog scene hands back to its parent. */
    static void fireUntilBack(GameScreen2 parent) {
        for (int i = 0; i < 40 && scene() != parent; i++) {
            key(FIRE);
            frames(40);
        }
    }

    /** Waits for the room's boss, then brings it down with the screen-clearing sub-weapon. */
    static int[] defeatBoss() {
        GameScreen2 room = scene();
        for (int i = 0; i < 100 && room.monsters[0] == null; i++) {
            frame();
        }
        return defeat(room.monsters[0]);
    }

    /** Makes every monster of the scene but one refuse hits for the next ticks. */
    static void spareAllBut(int[] target, int ticks) {
        for (int[] m : scene().monsters) {
            if (m != null && m != target) {
                m[12] = ticks;
            }
        }
    }

    /** Brings the boss down with the screen-clearing sub-weapon. */
    static int[] defeat(int[] boss) {
        boss[12] = 0;
        boss[13] = 1;
        GameScreen2.subWeapons[0][0] = 3;
        GameScreen2.subWeapons[0][1] = 1;
        key(DOWN);
        return boss;
    }

    static GameScreen2 scene() {
        try {
            return (GameScreen2) field(GameScreen2.class, "activeScene").get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** From the title, starts a new game and runs its first frames. */
    static void newGame() {
        toTitle();
        key(FIRE);
        frames(2);
    }

    /** From a round: menu, back to the title, yes (which saves). */
    static void backToTitle() {
        keys(SOFT_RIGHT, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        frames(2);
    }

    /** Saves in the round at hand as round n and continues there, as a player would. */
    static GameScreen2 continueAt(int n) {
        GameScreen2.roundNumber = n;
        backToTitle();
        keys(LEFT, RIGHT, FIRE);                // the title remembers its last entry
        frames(30);
        scene().player[12] = 1000;           // the round's monsters can't hurt
        return scene();
    }

    static int[] records(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        int[] values = new int[store.getNumRecords()];
        for (int i = 0; i < values.length; i++) {
            byte[] b = store.getRecord(i + 1);
            values[i] = (b[0] << 24) | ((b[1] & 255) << 16) | ((b[2] & 255) << 8) | (b[3] & 255);
        }
        store.closeRecordStore();
        return values;
    }
}
