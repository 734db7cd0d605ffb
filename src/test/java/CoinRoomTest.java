/*
 * Clears the coin room (scene type 9, boss 174) of round 1: slot 0 stays empty, coins sit in slots
 * 1..8, and collecting them raises coins and starts cutscene 3, which moves on to round 2 within
 * 900 frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CoinRoomTest extends GameDriver {

    @Test
    public void theBossLeavesCoinsAndTheLastOneStartsTheRoundClear() {
        newGame();
        frames(30);
        GameScreen2.axeTier = 0;
        GameScreen2 room = enterDoor(24);
        assertEquals(9, room.sceneType);
        assertEquals(174, defeatBoss()[8]);
        frames(125);
        assertNull(room.pickups[0]);
        assertEquals(65, room.pickups[8][8]);
        frames(60);
        int coins = GameScreen2.coins;
        // Empty slots are skipped, and the two frames after each place let one coin register
        // before the player moves to the next.
        for (int i = 1; i < 9; i++) {
            int[] coin = room.pickups[i];
            if (coin != null) {
                place(coin[0], coin[1]);
                frames(2);
            }
        }
        assertTrue(GameScreen2.coins > coins);
        assertEquals(3, room.cutsceneState);           // the round-clear cutscene
        frames(900);
        assertEquals(2, GameScreen2.roundNumber);
        assertEquals(20, scene().sceneType);
    }
}
