import static org.junit.Assert.*;

import org.junit.Test;

public class PassagesTest extends GameDriver {

    @Test
    public void theCloudRidesUpToTheSouthIslandWhoseDoorLeadsBack() {
        newGame();
        frames(30);
        GameScreen2 round = continueAt(6);
        place(39 * 16 + 16, 176);
        frames(2);
        assertEquals(13, round.cursor);
        frames(30);
        assertTrue(round.playerPos[1] < 176 - 100);     // riding up
        GameScreen2 south = next(round);
        assertEquals(20, south.mode2);
        assertEquals(1, south.itemIndex);
        assertEquals(2 * 16 + 8, south.playerPos[0]);   // at its entry marker
        assertSame(round, pass(24));                    // the exit door
        assertEquals(35 * 16 + 8, round.playerPos[0]);  // at the round's marker for stage 1
        assertEquals(176, round.playerPos[1]);
    }

    @Test
    public void theWellDropsToTheUndergroundWhichWalksBack() {
        newGame();
        frames(30);
        GameScreen2 round = continueAt(9);
        place(39 * 16 + 16, 176);
        frames(2);
        assertEquals(12, round.cursor);
        frames(30);
        assertTrue(round.playerPos[1] > 176 + 100);     // falling down
        GameScreen2 under = next(round);
        assertEquals(1, under.itemIndex);
        assertEquals(2 * 16 + 8, under.playerPos[0]);
        GameScreen2 back = pass(24);
        assertEquals(0, back.itemIndex);
        assertEquals(35 * 16 + 8, back.playerPos[0]);   // beside the well
    }
}
