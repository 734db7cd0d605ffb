import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest extends GameDriver {

    @Test
    public void continueRestoresTheSavedGame() {
        newGame();
        GameScreen2.coins = 37;
        GameScreen2.completedLevels = 2;
        GameScreen2.choiceA = 1;
        GameScreen2.ammo[5] = 6;
        backToTitle();   // menu, back to title, yes
        assertEquals(12, scene().mode2);
        GameScreen2.coins = 0;
        GameScreen2.choiceA = -1;
        GameScreen2.ammo[5] = -1;
        keys(RIGHT, FIRE);                                      // continue
        frame();
        assertEquals(20, scene().mode2);
        assertEquals(37, GameScreen2.coins);
        assertEquals(2, GameScreen2.completedLevels);
        assertEquals(1, GameScreen2.choiceA);
        assertEquals(6, GameScreen2.ammo[5]);
    }
}
