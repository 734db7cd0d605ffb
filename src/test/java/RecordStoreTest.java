/*
 * Sets every saved field to a known value, leaves for the title so the stores are written, and
 * compares ooo3's seventeen ints and mao3's single int with the expected layout. It then changes
 * the settings and queues the loading scene, which must read them back from the stores.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RecordStoreTest extends GameDriver {

    @Test
    public void savesAreWrittenInTheirLayoutAndReadBackAtLoading() throws Exception {
        newGame();
        GameScreen2.coins = 50;
        GameScreen2.roundNumber = 3;
        GameScreen2.axeTier = 2;
        GameScreen2.armorTier = 1;
        GameScreen2.shieldTier = 0;
        GameScreen2.bootsTier = 3;
        GameScreen2.specialItems[0] = 2;
        GameScreen2.specialItems[3] = 0;
        GameScreen2.musicOn = 1;
        GameScreen2.soundCursor = 0;
        GameScreen2.difficultyCursor = 2;
        GameScreen2.gameFlags = 32;
        GameScreen2.highScores[2] = 777;
        backToTitle();   // back to title, yes
        // Positions 6 to 11 hold the six special item slots: slot 0's 2 and slot 3's 0, with -1 in
        // the slots this test leaves unset.
        assertArrayEquals(new int[] { 50, 3, 2, 1, 0, 3, 2, -1, -1, 0, -1, -1, 1, 1, 2, 0, 32 },
                records("ooo3"));
        assertArrayEquals(new int[] { 777 }, records("mao3"));

        GameScreen2.musicOn = 0;
        GameScreen2.hasPlayed = 0;
        GameScreen2.difficultyCursor = 0;
        GameScreen2.soundCursor = 1;
        GameScreen2.queueLoadingScene();
        frames(2);
        assertEquals(777, GameScreen2.bestScore);
        assertEquals(1, GameScreen2.musicOn);
        assertEquals(1, GameScreen2.hasPlayed);
        assertEquals(2, GameScreen2.difficultyCursor);
        assertEquals(0, GameScreen2.soundCursor);
        assertEquals(32, GameScreen2.gameFlags);
    }
}
