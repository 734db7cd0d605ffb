import static org.junit.Assert.*;

import org.junit.Test;

public class RoundClearTest extends GameDriver {

    @Test
    public void theKeyDoorTalliesAndStartsTheNextRoundWhichContinueResumes() {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        GameScreen2.specialItems[3] = 1;                // the key, as the boss room leaves it
        GameScreen2.energy = 1280;             // full energy earns the 10000 bonus
        place(56 * 16 + 16, 176);
        frames(2);
        assertEquals(2, round.cutsceneState);
        frames(40);
        assertEquals(56, round.effects[round.effects.length - 1][8]);   // "clear"
        frames(220);
        assertEquals(10000, GameScreen2.score);
        frames(600);                            // energy turns into score and coins, then refills
        assertTrue(GameScreen2.score > 10000);
        assertTrue(GameScreen2.coins >= 25);
        assertEquals(2, GameScreen2.roundNumber);
        GameScreen2 next = scene();
        assertNotSame(round, next);
        assertEquals(20, next.sceneType);
        assertEquals("回合2开始了", GameScreen2.messageText);

        backToTitle();   // leave: the progress is saved
        GameScreen2.roundNumber = 1;
        keys(RIGHT, FIRE);                      // continue
        frames(2);
        assertEquals(2, GameScreen2.roundNumber);
        assertEquals(20, scene().sceneType);
    }
}
