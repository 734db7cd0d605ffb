/*
 * Walks from round 1 into the bar (scene type 1) and then the healer (type 2) with 20 coins and
 * 512 energy, and checks what each purchase costs, the energy it restores and the return to the
 * same round object.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BarHealerTest extends GameDriver {

    @Test
    public void theBarAndTheHealerRestoreEnergyForCoins() {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        GameScreen2.coins = 20;
        GameScreen2.energy = 512;

        GameScreen2 bar = enterDoor(8);
        assertEquals(1, bar.sceneType);
        keys(FIRE, LEFT, FIRE);                 // the drink for 5
        assertEquals(15, GameScreen2.coins);
        keys(FIRE);
        assertEquals(768, GameScreen2.energy);
        frames(40);
        assertSame(round, scene());

        frames(30);
        GameScreen2 healer = enterDoor(10);
        assertEquals(2, healer.sceneType);
        keys(FIRE, FIRE);                       // the cure for 10
        assertEquals(5, GameScreen2.coins);
        // The cure fills energy over time, so 400 frames pass before energy is compared with
        // maxEnergy.
        frames(400);
        assertEquals(GameScreen2.maxEnergy, GameScreen2.energy);
        assertEquals(1, GameScreen2.healsBought);
        keys(FIRE);
        frames(40);
        assertSame(round, scene());
    }
}
