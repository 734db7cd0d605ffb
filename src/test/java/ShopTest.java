/*
 * Buys from the item, armour and shield shops at tiles 12, 14 and 16 with 70 coins, spending 10 +
 * 20 + 20 down to 20. It then tries the boots shop, where the 40-coin tier is refused and the
 * 20-coin tier spends the last coins. After that purchase the shop scene closes and the same round
 * object is current again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest extends GameDriver {

    @Test
    public void theShopsSellWhenCoinsSufficeAndRefuseOtherwise() {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        GameScreen2.coins = 70;
        buy(12, LEFT);                          // item shop 0: five bouncing shots for 10
        assertEquals(60, GameScreen2.coins);
        assertEquals(0, GameScreen2.subWeapons[0][0]);
        assertEquals(8, GameScreen2.subWeapons[0][1]);
        buy(14, LEFT);                          // armour, tier 0, for 20
        assertEquals(0, GameScreen2.armorTier);
        buy(16, LEFT);                          // shield, tier 0, for 20
        assertEquals(0, GameScreen2.shieldTier);
        assertEquals(20, GameScreen2.coins);

        GameScreen2 boots = enterDoor(18);      // boots, tier 1 costs 40: refused
        assertEquals(6, boots.sceneType);
        keys(FIRE, RIGHT, FIRE);
        assertEquals(4, boots.phase);
        assertEquals(20, GameScreen2.coins);
        keys(FIRE);
        assertEquals(1, boots.phase);       // back to the choice
        keys(LEFT, LEFT, FIRE, FIRE);           // tier 0 for 20
        assertEquals(0, GameScreen2.bootsTier);
        assertEquals(0, GameScreen2.coins);
        frames(40);
        assertSame(round, scene());
    }
}
