/*
 * Buys each special item from a shop reached by continueAt and follows its use count as it is
 * spent: the mask's two halved hits, the potion's one revival, the bracelet's five doubled axe
 * hits, the boots' sixteen glides, and sub-weapons two and three with the score item and the
 * bonus. touchMonster is the shared damage step: each frame it puts the player on the first
 * monster whose slot 9 is below 2 until energy drops, giving up after 300 frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SpecialItemsTest extends GameDriver {

    /** Stands on the round's monsters until one of them hurts the player. */
    static void touchMonster() {
        int energy = GameScreen2.energy;
        // Zeroing slot 12 lets contact hurt again, the opposite of the 1000 set before harmless
        // contact.
        scene().player[12] = 0;
        for (int i = 0; i < 300 && GameScreen2.energy == energy; i++) {
            for (int[] m : scene().monsters) {
                if (m != null && m[9] < 2) {
                    place(m[0], m[1]);
                    break;
                }
            }
            frame();
        }
        assertTrue(GameScreen2.energy < energy);
        frames(60);
    }

    @Test
    public void theMaskHalvesTwoHitsThenBreaksAndThePotionRevivesOnce() {
        newGame();
        frames(30);
        GameScreen2.coins = 200;
        continueAt(3);
        buy(31, LEFT);                          // shop 2: the spirit mask
        assertEquals(2, GameScreen2.specialItems[0]);
        int energy = GameScreen2.energy;
        touchMonster();
        // 128 / 2 / 2 = 32: the hit's 128, halved once by the mask and once more on easy.
        assertEquals(energy - 128 / 2 / 2, GameScreen2.energy);   // halved by the mask, and on easy
        assertEquals(1, GameScreen2.specialItems[0]);
        touchMonster();
        assertEquals(-1, GameScreen2.specialItems[0]);
        assertEquals(scene().messages[80], GameScreen2.messageText);

        continueAt(3);
        buy(31, RIGHT);                         // the revive potion
        assertEquals(1, GameScreen2.specialItems[4]);
        // With energy at 0, the next frame uses the potion: cutscene state 7 starts, the potion
        // slot goes to -1 and messages[70] shows, and the loop then waits up to 400 frames for
        // state 0.
        GameScreen2.energy = 0;                // the energy runs out
        frame();
        assertEquals(7, scene().cutsceneState);
        assertEquals(-1, GameScreen2.specialItems[4]);
        assertEquals(scene().messages[70], GameScreen2.messageText);
        for (int i = 0; i < 400 && scene().cutsceneState == 7; i++) {
            frame();
        }
        assertEquals(0, scene().cutsceneState);
        assertTrue(GameScreen2.energy > 0);
    }

    @Test
    public void theBraceletDoublesFiveAxeHitsThenBreaks() {
        newGame();
        frames(30);
        GameScreen2.coins = 200;
        GameScreen2.axeTier = 0;
        continueAt(6);
        buy(23, LEFT);                          // shop 3: the power bracelet
        assertEquals(5, GameScreen2.specialItems[1]);
        int[] monster = null;
        place(25 * 16 - 24, 176);
        for (int i = 0; i < 100 && monster == null; i++) {
            frame();
            for (int[] m : scene().monsters) {
                if (m != null && m[8] == 161) {
                    monster = m;                // it stands where it is placed
                }
            }
        }
        frames(40);
        // Hit points of 100 make each loss readable: hit n leaves 100 - 4n, so 96, 92, 88, 84 and
        // 80 over the five throws.
        monster[13] = 100;
        for (int hit = 1; hit <= 5; hit++) {
            int[] player = place(25 * 16 - 24, 176);
            // The same place and facing 1 on every pass make every throw fly the same way toward
            // the monster.
            player[15] = 1;
            player[12] = 1000;                  // its shots can't stop the throw
            spareAllBut(monster, 40);           // and the others let the axe pass
            key(FIRE);
            frames(40);
            assertEquals(100 - hit * 4, monster[13]);   // the stone axe's 2, doubled
        }
        assertEquals(-1, GameScreen2.specialItems[1]);
        assertEquals(scene().messages[81], GameScreen2.messageText);
    }

    @Test
    public void theWyvernBootsGlideForSixteenJumps() {
        newGame();
        frames(30);
        GameScreen2.coins = 200;
        continueAt(8);
        buy(31, LEFT);                          // shop 4: the wyvern boots
        assertEquals(16, GameScreen2.specialItems[2]);
        int[] player = scene().player;
        key(UP);
        frames(60);
        assertEquals(15, GameScreen2.specialItems[2]);
        // UP is held across frames here, unlike key, so the glide can be checked in mid-air; this
        // jump spends the second of the sixteen uses.
        canvas.keyPressed(UP);
        frames(30);
        assertTrue(player[5] > 0 && player[5] <= 64);    // falling, slowed while jump is held
        canvas.keyReleased(UP);
        frames(60);
        // These fourteen jumps bring the total to sixteen, after which the slot reads -1.
        for (int i = 0; i < 14; i++) {
            key(UP);
            frames(60);
        }
        assertEquals(-1, GameScreen2.specialItems[2]);
    }

    @Test
    public void subWeaponsTwoAndThreeTheScoreItemAndTheBonus() {
        newGame();
        frames(30);
        GameScreen2.coins = 200;
        GameScreen2.axeTier = 0;
        continueAt(2);
        buy(31, LEFT);                          // shop 1: five ground runners
        assertEquals(2, GameScreen2.subWeapons[0][0]);
        assertEquals(5, GameScreen2.subWeapons[0][1]);
        key(DOWN);
        assertEquals(122, scene().subWeaponShots[0][8]);

        int score = GameScreen2.score;
        place(26 * 16 + 8, 176);                // the score item 83
        frames(60);
        assertEquals(score + 100, GameScreen2.score);

        continueAt(2);
        buy(31, RIGHT);                         // three screen clearers
        assertEquals(3, GameScreen2.subWeapons[0][0]);
        place(20 * 16, 176);
        frames(90);
        int live = 0;
        for (int[] m : scene().monsters) {
            live += m != null ? 1 : 0;
        }
        assertTrue(live >= 3);
        key(DOWN);
        for (int[] m : scene().monsters) {
            assertTrue(m == null || m[9] == 2);     // every monster on screen falls
        }

        continueAt(5);
        score = GameScreen2.score;
        place(18 * 16 + 8, 176);                // the bonus 68: energy into score, then a refill
        frames(40);
        assertEquals(8, scene().cutsceneState);
        for (int i = 0; i < 400 && scene().cutsceneState == 8; i++) {
            frame();
        }
        assertEquals(0, scene().cutsceneState);
        // The bonus turns energy into 160 points during cutscene state 8, then refills energy to
        // maxEnergy.
        assertEquals(score + 160, GameScreen2.score);
        assertEquals(GameScreen2.maxEnergy, GameScreen2.energy);
    }
}
