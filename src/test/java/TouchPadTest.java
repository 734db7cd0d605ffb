/*
 * Holds each zone of the on-screen pad with touch(x, y, frames) and checks the player's facing in
 * slot 15, vertical speed in slot 5 and x in slot 0. The bottom row fires the axe and the
 * sub-weapon, whose count drops from 5 to 4 on the key-9 zone and to 3 on the down zone.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TouchPadTest extends GameDriver {

    @Test
    public void thePadsZonesMoveJumpThrowAndFireLikeTheKeys() {
        newGame();
        frames(30);
        int[] player = scene().player;
        touch(30, 265, 30);                     // left
        // Thirty frames on the left zone must turn the player to -1 and carry it left of x 40.
        assertEquals(-1, player[15]);
        assertTrue(player[0] < 40);
        frames(20);
        touch(47, 250, 1);                      // up: jump
        assertTrue(player[5] < 0);
        frames(60);
        touch(70, 265, 10);                     // right
        assertEquals(1, player[15]);
        frames(30);
        touch(120, 250, 1);                     // key 1: jump to the left
        assertTrue(player[5] < 0);
        assertEquals(-1, player[15]);
        frames(60);
        touch(200, 250, 1);                     // key 3: jump to the right
        assertTrue(player[5] < 0);
        assertEquals(1, player[15]);
        frames(60);

        GameScreen2.axeTier = 0;
        touch(120, 280, 1);                     // key 5: fire
        frames(6);
        assertNotNull(scene().thrownAxe);
        frames(40);
        GameScreen2.subWeapons[0][0] = 0;
        GameScreen2.subWeapons[0][1] = 5;
        touch(200, 280, 1);                     // key 9: the sub-weapon
        assertEquals(4, GameScreen2.subWeapons[0][1]);
        frames(10);
        touch(47, 280, 1);                      // down, too
        assertEquals(3, GameScreen2.subWeapons[0][1]);
    }
}
