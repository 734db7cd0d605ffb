/*
 * Sets hard difficulty through settings screen 1 and difficulty screen 111, then checks that bits
 * 0x30 of gameFlags hold 32 and that leaving settings writes them to record 17 of store ooo3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DifficultyTest extends GameDriver {

    @Test
    public void settingsDifficultyIsSetAndKeptInTheSave() throws Exception {
        toTitle();
        keys(RIGHT, FIRE);                 // settings
        assertEquals(1, GameScreen2.currentScreen);
        keys(FIRE);                        // difficulty
        assertEquals(111, GameScreen2.currentScreen);
        keys(DOWN, DOWN, FIRE);            // hard
        assertEquals(-1, GameScreen2.currentScreen);
        assertEquals(32, GameScreen2.gameFlags & 0x30);
        keys(RIGHT, RIGHT, RIGHT, FIRE);   // exit saves
        assertEquals(32, records("ooo3")[16]);
    }
}
