/*
 * Continues at round 11 and walks through the passage at tile 44 into the second stage. It defeats
 * boss 184 behind door 40 and then its follow-up 185, and checks that ending cutscene 4 shows
 * several pages of scene type 13 before the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FinalBossTest extends GameDriver {

    /**
     * Polls for up to 300 frames for a monster with this id whose state [9] is below 2, and
     * returns null if none appears.
     */
    static int[] boss(int id) {
        for (int i = 0; i < 300; i++) {
            for (int[] b : scene().monsters) {
                if (b != null && b[8] == id && b[9] < 2) {
                    return b;
                }
            }
            frame();
        }
        return null;
    }

    @Test
    public void theFinalBossTurnsIntoItsTrueFormWhoseEndRunsTheEndingAndTheTitle() {
        newGame();
        frames(30);
        GameScreen2.roundNumber = 11;       // saved in round 11 and continued there
        backToTitle();
        keys(RIGHT, FIRE);
        frames(30);
        pass(44);
        frames(30);
        GameScreen2.axeTier = 0;
        GameScreen2 room = enterDoor(40);
        assertEquals(9, room.sceneType);
        assertEquals(184, defeatBoss()[8]);
        int[] trueForm = boss(185);
        // The follow-up's hit points [13] start at the first stat of monster row 45, and its
        // arrival shows message 43.
        assertEquals(GameScreen2.monsterStats[45][0], trueForm[13]);
        assertEquals(room.messages[43], GameScreen2.messageText);

        defeat(trueForm);
        frames(122);
        assertEquals(4, room.cutsceneState);
        int pages = 0;
        for (int i = 0; i < 20000 && scene().sceneType != 12; i++) {
            frame();
            if (scene().sceneType == 13) {
                pages = Math.max(pages, scene().phase);
            }
        }
        assertTrue(pages > 1);                  // the ending's pages went by
        assertEquals(12, scene().sceneType);
    }
}
