/*
 * Checks that the axe room (scene type 8), entered from round 1 and again from round 2 after a
 * save and continue, leaves a reward pickup whose id depends on the round and the axe tier held,
 * and that picking up the reward returns to the same round object.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AxeRoomTest extends GameDriver {

    @Test
    public void theAxeRoomGivesTheRoundsAxeOrElseASubWeaponAndLeadsBack() {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        GameScreen2.axeTier = 0;                // round 1's axe is the stone one, already held
        GameScreen2 room = enterDoor(22);
        assertEquals(8, room.sceneType);
        defeatBoss();
        frames(125);
        int[] reward = room.pickups[0];
        // With tier 0 already held, the reward is any id in 74..77 rather than one fixed id, and
        // picking it up leaves axeTier at 0.
        assertTrue(reward[8] >= 74 && reward[8] <= 77);
        frames(60);
        place(reward[0], reward[1]);
        frames(40);
        assertSame(round, scene());
        assertEquals(0, GameScreen2.axeTier);

        GameScreen2.roundNumber = 2;        // saved at round 2 and continued there
        // backToTitle saves at round 2, and RIGHT then FIRE on the title chooses continue, so the
        // round is rebuilt from that save.
        backToTitle();
        keys(RIGHT, FIRE);
        frames(30);
        round = scene();
        assertEquals(2, GameScreen2.roundNumber);
        room = enterDoor(6);
        assertEquals(8, room.sceneType);
        defeatBoss();
        frames(125);
        reward = room.pickups[0];
        assertEquals(79, reward[8]);            // the iron axe
        frames(60);
        place(reward[0], reward[1]);
        frames(40);
        assertSame(round, scene());
        assertEquals(1, GameScreen2.axeTier);
    }
}
