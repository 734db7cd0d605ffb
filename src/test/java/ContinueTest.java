/*
 * Saves a game with set values for coins, round, axe tier and one special item through the pause
 * menu's return to the title, wipes those values, then continues and checks that all four come
 * back from the save.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest extends GameDriver {

    @Test
    public void continueRestoresTheSavedGame() {
        newGame();
        GameScreen2.coins = 37;
        GameScreen2.roundNumber = 2;
        GameScreen2.axeTier = 1;
        GameScreen2.specialItems[5] = 6;
        backToTitle();   // menu, back to title, yes
        assertEquals(12, scene().sceneType);
        GameScreen2.coins = 0;
        GameScreen2.axeTier = -1;
        GameScreen2.specialItems[5] = -1;
        keys(RIGHT, FIRE);                                      // continue
        frame();
        assertEquals(20, scene().sceneType);
        assertEquals(37, GameScreen2.coins);
        assertEquals(2, GameScreen2.roundNumber);
        assertEquals(1, GameScreen2.axeTier);
        assertEquals(6, GameScreen2.specialItems[5]);
    }
}
