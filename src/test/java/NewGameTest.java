/*
 * Checks the state just after a new game: round 1 active as scene type 20, its start message, 1024
 * energy, and the player at x 40, the centre of tile 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends GameDriver {

    @Test
    public void newGameEntersRoundOneAtItsStartMarker() {
        newGame();
        GameScreen2 round = scene();
        assertEquals(20, round.sceneType);
        assertEquals(1, GameScreen2.roundNumber);
        assertEquals("回合1开始了", GameScreen2.messageText);
        assertFalse(GameScreen2.onTitleMenu);
        assertEquals(2 * 16 + 8, round.player[0]);
        assertEquals(1024, GameScreen2.energy);
    }
}
