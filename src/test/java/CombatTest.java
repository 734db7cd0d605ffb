import static org.junit.Assert.*;

import org.junit.Test;

public class CombatTest extends GameDriver {

    @Test
    public void beHitStrikeOnHardThrowTheAxeAndFireASubWeapon() {
        newGame();
        frames(30);
        place(500, 176);
        frames(90);                             // monster 142 comes and touches the player
        int[] monster = scene().monsters[0];
        assertEquals(142, monster[8]);
        assertTrue(GameScreen2.energy < 1024);

        GameScreen2.axeTier = 0;                // the stone axe, as NPC 0 gives it
        GameScreen2.gameFlags = 32;             // hard: the axe strikes in the hand
        place(monster[0] - 12, 176);
        scene().player[15] = 1;
        monster[12] = 0;
        key(FIRE);
        frames(8);
        assertNull(scene().thrownAxe);
        assertEquals(1, monster[13]);

        frames(12);
        GameScreen2.gameFlags = 0;              // easy: it is thrown
        place(monster[0] - 24, 176);
        key(FIRE);
        frames(6);
        assertEquals(1, scene().thrownAxe[8]);
        frames(40);
        assertTrue(monster[9] >= 2);            // dying
        assertTrue(GameScreen2.score > 0);

        GameScreen2.subWeapons[0][0] = 0;        // five bouncing shots, as the shop sells them
        GameScreen2.subWeapons[0][1] = 5;
        key(DOWN);
        assertEquals(120, scene().subWeaponShots[0][8]);
        assertEquals(4, GameScreen2.subWeapons[0][1]);
    }
}
