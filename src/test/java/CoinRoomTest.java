import static org.junit.Assert.*;

import org.junit.Test;

public class CoinRoomTest extends GameDriver {

    @Test
    public void theBossLeavesCoinsAndTheLastOneStartsTheRoundClear() {
        newGame();
        frames(30);
        GameScreen2.choiceA = 0;
        GameScreen2 room = enterDoor(24);
        assertEquals(9, room.mode2);
        assertEquals(174, defeatBoss()[8]);
        frames(125);
        assertNull(room.gridX[0]);
        assertEquals(65, room.gridX[8][8]);
        frames(60);
        int coins = GameScreen2.coins;
        for (int i = 1; i < 9; i++) {
            int[] coin = room.gridX[i];
            if (coin != null) {
                place(coin[0], coin[1]);
                frames(2);
            }
        }
        assertTrue(GameScreen2.coins > coins);
        assertEquals(3, room.cursor);           // the round-clear cutscene
        frames(900);
        assertEquals(2, GameScreen2.completedLevels);
        assertEquals(20, scene().mode2);
    }
}
