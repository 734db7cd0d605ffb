import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest extends GameDriver {

    @Test
    public void coinsItemsAndTheTimerFeedTheHud() {
        newGame();
        frames(30);
        place(472, 176)[12] = 1000;             // the coin spawner; the monster there can't hurt
        frames(70);
        assertTrue(GameScreen2.coins > 0);
        assertTrue(GameScreen2.score > 0);

        place(504, 176);                        // the sub-weapon pack
        frames(60);
        assertEquals(0, GameScreen2.subWeapons[0][0]);
        assertEquals(5, GameScreen2.subWeapons[0][1]);

        int timer = GameScreen2.energyDrainTimer;
        frames(10);
        assertEquals(timer - 10, GameScreen2.energyDrainTimer);
        int energy = GameScreen2.energy;
        GameScreen2.energyDrainTimer = 2;                // the timer runs out: one energy cell goes
        frames(3);
        assertEquals(energy - 256, GameScreen2.energy);
        assertEquals(4870, GameScreen2.energyDrainTimer);
    }
}
