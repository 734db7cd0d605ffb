/*
 * Drives one round through each way the pause menu opens (the right soft key, a tap on the (200,
 * 310) zone, and the MIDlet's pauseApp and startApp calls) and closes, asserting GameScreen2's
 * static currentScreen and paused flags after every step. Each opening relies on the previous
 * close having set currentScreen back to -1. The last part answers the back-to-title confirmation
 * no, then yes, and checks that the coins set just before land in the first int of ooo3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest extends GameDriver {

    @Test
    public void pauseMenuOpensFromSoftKeyTapAndAppPauseAndClosesByChoice() throws Exception {
        newGame();
        keys(SOFT_RIGHT);
        assertEquals(2, GameScreen2.currentScreen);
        assertTrue(GameScreen2.paused);
        int timer = GameScreen2.energyDrainTimer;
        frames(10);
        assertEquals(timer, GameScreen2.energyDrainTimer);       // the round stands still
        keys(FIRE);                                     // resume
        assertEquals(-1, GameScreen2.currentScreen);
        assertFalse(GameScreen2.paused);

        tap(200, 310);                                  // the "menu" zone
        assertEquals(2, GameScreen2.currentScreen);
        keys(DOWN, DOWN, DOWN, FIRE, SOFT_LEFT);        // about, then the soft key closes all
        assertEquals(-1, GameScreen2.currentScreen);
        assertFalse(GameScreen2.paused);

        action.pauseApp();
        frame();
        assertEquals(2, GameScreen2.currentScreen);
        assertTrue(Action.paused);
        action.startApp();
        frames(3);
        assertEquals(2, GameScreen2.currentScreen);     // stays open after resuming
        assertFalse(Action.paused);

        // Four DOWNs from the first entry reach back to title, one past the about entry that three
        // DOWNs reached above.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);             // back to title?
        assertEquals(100, GameScreen2.currentScreen);
        keys(RIGHT, FIRE);                              // no
        assertEquals(2, GameScreen2.currentScreen);
        GameScreen2.coins = 12;
        keys(FIRE);                                     // the cursor stays on "back to title"
        keys(LEFT, FIRE);                               // yes
        frames(2);
        assertEquals(12, scene().sceneType);
        assertEquals(12, records("ooo3")[0]);
    }
}
