import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends GameDriver {

    @Test
    public void newGameEntersRoundOneAtItsStartMarker() {
        newGame();
        GameScreen2 round = scene();
        assertEquals(20, round.mode2);
        assertEquals(1, GameScreen2.completedLevels);
        assertEquals("回合1开始了", GameScreen2.messageText);
        assertFalse(GameScreen2.gameOver);
        assertEquals(2 * 16 + 8, round.playerPos[0]);
        assertEquals(1024, GameScreen2.cameraX);
    }
}
