/*
 * Defeats boss 172 in the key room (scene type 7) of round 1, picks up key pickup 64, and checks
 * that walking into the round's key door at tile 56 uses up the key and starts cutscene 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BossRoomTest extends GameDriver {

    @Test
    public void theBossLeavesTheKeyWhichLeadsBackToTheRoundAndOpensItsDoor() {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        GameScreen2.axeTier = 0;
        GameScreen2 room = enterDoor(20);
        assertEquals(7, room.sceneType);
        assertEquals(172, defeatBoss()[8]);
        frames(125);
        int[] key = room.pickups[0];
        assertEquals(64, key[8]);
        frames(60);
        place(key[0], key[1]);
        frames(40);
        // specialItems[3] is -1 while no key is held, so any other value shows the pickup worked.
        assertNotEquals(-1, GameScreen2.specialItems[3]);   // the key is held
        assertSame(round, scene());
        frames(5);
        assertEquals(0, round.cutsceneState);

        place(56 * 16 + 16, 176);               // the key door takes it
        frames(2);
        assertEquals(2, round.cutsceneState);
        assertEquals(-1, GameScreen2.specialItems[3]);
    }
}
