/*
 * Clears round 1 by granting the key and standing in its door, then for each round from 2 to 10
 * checks the start message and the player's start x, finds the key pickup, takes it and walks into
 * the door at tile 44. Round 11 is only entered and then passed into its second stage, checked
 * through sceneIndex and its message.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RoundsTest extends GameDriver {

    /** Takes the round's key, walks into its key door and waits for the next round. */
    static void clear(GameScreen2 round) {
        int[] key = null;
        for (int i = 0; i < 60 && key == null; i++) {
            frame();
            for (int[] item : round.pickups) {
                if (item != null && item[8] == 64) {
                    key = item;
                }
            }
        }
        frames(30);
        // If no pickup with 64 in slot 8 turned up within 60 frames, key is still null and this
        // line throws; slot 12 at 1000 keeps monsters near the key from hurting the player.
        place(key[0], key[1])[12] = 1000;
        frames(5);
        assertNotEquals(-1, GameScreen2.specialItems[3]);
        place(44 * 16 + 16, 176);
        frames(2);
        assertEquals(2, round.cutsceneState);
        for (int i = 0; i < 2000 && scene() == round; i++) {
            frame();
        }
    }

    @Test
    public void everyRoundFromTwoToTenLoadsAndIsClearedIntoTheNext() {
        newGame();
        frames(30);
        GameScreen2.specialItems[3] = 1;
        place(56 * 16 + 16, 176);
        for (int i = 0; i < 2000 && GameScreen2.roundNumber == 1; i++) {
            frame();
        }
        for (int n = 2; n <= 10; n++) {
            frame();
            GameScreen2 round = scene();
            assertEquals(n, GameScreen2.roundNumber);
            assertEquals("回合" + n + "开始了", GameScreen2.messageText);
            assertEquals(2 * 16 + 8, round.player[0]);
            clear(round);
        }
        frame();
        assertEquals(11, GameScreen2.roundNumber);
        assertEquals("回合11开始了", GameScreen2.messageText);
        pass(44);                               // round 11 walks on into its second stage
        assertEquals(1, scene().sceneIndex);
        assertEquals("回合11-2", GameScreen2.messageText);
    }
}
