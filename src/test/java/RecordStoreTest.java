import static org.junit.Assert.*;

import org.junit.Test;

public class RecordStoreTest extends GameDriver {

    @Test
    public void savesAreWrittenInTheirLayoutAndReadBackAtLoading() throws Exception {
        newGame();
        GameScreen2.coins = 50;
        GameScreen2.completedLevels = 3;
        GameScreen2.choiceA = 2;
        GameScreen2.choiceB = 1;
        GameScreen2.boostIndex = 0;
        GameScreen2.choiceD = 3;
        GameScreen2.ammo[0] = 2;
        GameScreen2.ammo[3] = 0;
        GameScreen2.level = 1;
        GameScreen2.menuCursor = 0;
        GameScreen2.armor = 2;
        GameScreen2.gameFlags = 32;
        GameScreen2.savedValues[2] = 777;
        backToTitle();   // back to title, yes
        assertArrayEquals(new int[] { 50, 3, 2, 1, 0, 3, 2, -1, -1, 0, -1, -1, 1, 1, 2, 0, 32 },
                records("ooo3"));
        assertArrayEquals(new int[] { 777 }, records("mao3"));

        GameScreen2.level = 0;
        GameScreen2.mode = 0;
        GameScreen2.armor = 0;
        GameScreen2.menuCursor = 1;
        GameScreen2.startNewGame();
        frames(2);
        assertEquals(777, GameScreen2.baseCost);
        assertEquals(1, GameScreen2.level);
        assertEquals(1, GameScreen2.mode);
        assertEquals(2, GameScreen2.armor);
        assertEquals(0, GameScreen2.menuCursor);
        assertEquals(32, GameScreen2.gameFlags);
    }
}
