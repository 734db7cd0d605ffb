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
        assertEquals(0, GameScreen2.levelData[0][0]);
        assertEquals(8, GameScreen2.levelData[0][1]);
        buy(14, LEFT);                          // armour, tier 0, for 20
        assertEquals(0, GameScreen2.choiceB);
        buy(16, LEFT);                          // shield, tier 0, for 20
        assertEquals(0, GameScreen2.boostIndex);
        assertEquals(20, GameScreen2.coins);

        GameScreen2 boots = enterDoor(18);      // boots, tier 1 costs 40: refused
        assertEquals(6, boots.mode2);
        keys(FIRE, RIGHT, FIRE);
        assertEquals(4, boots.menuIndex);
        assertEquals(20, GameScreen2.coins);
        keys(FIRE);
        assertEquals(1, boots.menuIndex);       // back to the choice
        keys(LEFT, LEFT, FIRE, FIRE);           // tier 0 for 20
        assertEquals(0, GameScreen2.choiceD);
        assertEquals(0, GameScreen2.coins);
        frames(40);
        assertSame(round, scene());
    }
}
