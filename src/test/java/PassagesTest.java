/*
 * Checks two passages at tile 39 that lead out of a round and back. In round 6 a cloud (cutscene
 * 13) rides up into stage 1, whose exit at tile 24 returns the same round object. In round 9 a
 * well (cutscene 12) drops into stage 1, which walks back to stage 0.
 */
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
        assertEquals(13, round.cutsceneState);
        frames(30);
        assertTrue(round.player[1] < 176 - 100);     // riding up
        GameScreen2 south = next(round);
        assertEquals(20, south.sceneType);
        assertEquals(1, south.sceneIndex);
        assertEquals(2 * 16 + 8, south.player[0]);   // at its entry marker
        assertSame(round, pass(24));                    // the exit door
        assertEquals(35 * 16 + 8, round.player[0]);  // at the round's marker for stage 1
        assertEquals(176, round.player[1]);
    }

    @Test
    public void theWellDropsToTheUndergroundWhichWalksBack() {
        newGame();
        frames(30);
        GameScreen2 round = continueAt(9);
        place(39 * 16 + 16, 176);
        frames(2);
        assertEquals(12, round.cutsceneState);
        frames(30);
        assertTrue(round.player[1] > 176 + 100);     // falling down
        GameScreen2 under = next(round);
        assertEquals(1, under.sceneIndex);
        assertEquals(2 * 16 + 8, under.player[0]);
        // pass puts the player at x 400 = 24 * 16 + 16 of the underground stage, which leads back
        // to a scene whose index is 0.
        GameScreen2 back = pass(24);
        assertEquals(0, back.sceneIndex);
        assertEquals(35 * 16 + 8, back.player[0]);   // beside the well
    }
}
