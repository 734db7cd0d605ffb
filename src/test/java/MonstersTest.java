/*
 * Continues at each round from 2 to 11 in turn, brings down the monster of every spawner and the
 * boss of each round's boss room, and marks each id seen. Every id from 140 to 183 must turn up,
 * except 172..175. A second test caps the swooping boss's dive speed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MonstersTest extends GameDriver {

    /**
     * Indexed by monster id minus 140; being static, it is shared by both tests in the class's
     * JVM.
     */
    static boolean[] seen = new boolean[46];

    /** Waits beside each monster spawner of the scene for its monster, then brings it down. */
    static void bringDownMonsters(GameScreen2 stage) {
        // Entities whose type [4] is 7 are spawners; their [5] picks the monster, whose id must be
        // 140 plus that value.
        for (int k = 0; k < stage.entities.length; k++) {
            int[] e = stage.entities[k];
            if (e[4] != 7) {
                continue;
            }
            int[] monster = null;
            for (int i = 0; i < 200 && monster == null; i++) {
                // Each frame puts the player back 64 left of the spawner's centre, e[0] + e[2] / 2
                // - 64, with [12] at 1000, the value GameDriver uses so monsters can't hurt.
                place(e[0] + e[2] / 2 - 64, 176)[12] = 1000;
                frame();
                for (int[] m : stage.monsters) {
                    if (m != null && m[14] == k && m[9] != 2) {     // from this spawner
                        monster = m;
                    }
                }
            }
            assertNotNull("round " + GameScreen2.roundNumber + " spawner " + k, monster);
            assertEquals(140 + e[5], monster[8]);
            frames(30);
            spareAllBut(monster, 2);                // the others sit this shot out
            defeat(monster);
            assertEquals(2, monster[9]);            // falling
            seen[monster[8] - 140] = true;
            frames(61);
        }
    }

    @Test
    public void everyMonsterAndBossOfRoundsTwoToElevenSpawnsWhereItIsPlacedAndFalls() {
        newGame();
        frames(30);
        GameScreen2.axeTier = 0;
        for (int n = 2; n <= 11; n++) {
            GameScreen2 round = continueAt(n);
            bringDownMonsters(round);
            if (n == 11) {
                pass(44);                       // round 11 walks on into its second stage
                frames(30);
                bringDownMonsters(scene());
            }
            for (int[] e : round.entities) {
                // Door kinds 7..9 match the scene types 7..9 of the key, axe and coin rooms that
                // the other tests enter.
                if (e[4] == 3 && e[5] >= 7 && e[5] <= 9) {  // the round's boss room
                    GameScreen2 room = enterDoor(e[0] / 16);
                    int[] boss = defeatBoss();
                    assertEquals(140 + room.entities[1][5], boss[8]);
                    assertEquals(2, boss[9]);
                    seen[boss[8] - 140] = true;
                    frames(30);
                    break;
                }
            }
        }
        for (int id = 140; id <= 183; id++) {   // 172-175, 184 and 185 have rooms in rounds 1 and 11
            assertTrue("monster " + id, seen[id - 140] || id >= 172 && id <= 175);
        }
    }

    @Test
    public void theSwoopingBossDivesAtNoMoreThanItsTopSpeed() {
        newGame();
        frames(30);
        GameScreen2.axeTier = 0;
        GameScreen2 round = continueAt(10);
        for (int[] e : round.entities) {
            if (e[4] == 3 && e[5] == 7) {           // the key room, with boss 183
                enterDoor(e[0] / 16);
            }
        }
        frames(100);
        int[] boss = scene().monsters[0];
        assertEquals(183, boss[8]);
        // Starting from zero vertical speed [5], each of the next 12 frames must show a downward
        // speed above 0 and no more than 512.
        boss[1] = scene().player[1] - 120;      // the player far below
        boss[5] = 0;
        boss[10] = 0;
        boss[11] = 2;                               // swooping
        for (int i = 0; i < 12; i++) {
            frame();
            assertTrue("speed " + boss[5], boss[5] > 0 && boss[5] <= 512);
        }
    }
}
