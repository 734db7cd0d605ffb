/*
 * Chooses the fifth title entry and checks that the best score is saved to mao3, the coins to
 * ooo3, and that the running flag is cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameDriver {

    @Test
    public void exitSavesBestScoreAndGameAndEndsTheMidlet() throws Exception {
        toTitle();
        GameScreen2.highScores[0] = 4321;
        GameScreen2.coins = 9;
        keys(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(4321, records("mao3")[0]);
        assertEquals(9, records("ooo3")[0]);
        assertFalse(GameScreen.running);
    }
}
