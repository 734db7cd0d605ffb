import static org.junit.Assert.*;

import org.junit.Test;

public class MovementTest extends GameDriver {

    @Test
    public void walkJumpLadderPlatformAndTheGroundCodes() {
        newGame();
        int[] player = scene().player;
        frames(30);
        hold(LEFT, 30);
        assertEquals(-1, player[15]);
        assertTrue(player[0] < 40);
        int x = player[0];
        hold(RIGHT, 60);
        assertEquals(1, player[15]);
        assertTrue(player[0] > x);
        frames(100);                            // the signpost's text runs out

        place(650, 176);                        // under the one-way ledge: jump through, land on it
        hold(UP, 1);
        frames(8);
        assertTrue(player[1] < 156);
        frames(40);
        assertEquals(144, player[1]);

        place(856, 176);                        // the ladder
        hold(UP, 70);
        assertEquals(112, player[1]);
        frames(10);
        assertEquals(112, player[1]);           // standing on its top

        place(608, 100);                        // falls onto the bobbing platform and rides it
        frames(40);
        int[] platform = scene().platforms[0];
        assertEquals(90, platform[8]);
        assertEquals(platform[1], player[1]);
        frames(7);
        assertEquals(platform[1], player[1]);

        place(728, 176);                        // spring
        frames(1);
        assertEquals(-1600, player[5]);
        frames(120);

        place(696, 176);                        // conveyor
        frames(30);
        assertTrue(player[0] < 690);

        int energy = GameScreen2.energy;
        place(792, 170);                        // spikes hurt
        frames(30);
        assertEquals(energy - 128, GameScreen2.energy);

        place(824, 150);                        // water slows the fall
        frames(30);
        assertTrue(player[5] <= 448);
    }
}
