/*
 * Checks that zero energy with the revive potion held runs cutscene 7, uses up the potion and
 * restores 1280 energy, and that zero energy without it runs cutscene 1, which saves coins and
 * ends at the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest extends GameDriver {

    @Test
    public void thePotionRevivesOnceThenGameOverSavesAndShowsTheTitle() throws Exception {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        GameScreen2.specialItems[4] = 1;                // the revive potion
        GameScreen2.energy = 0;
        frame();
        assertEquals(7, round.cutsceneState);
        assertEquals(-1, GameScreen2.specialItems[4]);
        frames(300);
        assertEquals(0, round.cutsceneState);
        assertEquals(1280, GameScreen2.energy);

        GameScreen2.coins = 33;
        GameScreen2.energy = 0;
        frame();
        assertEquals(1, round.cutsceneState);          // the game-over cutscene
        frames(470);
        // Shortly before the game-over cutscene ends, the last effect slot holds effect 57.
        assertEquals(57, round.effects[round.effects.length - 1][8]);
        frames(20);
        assertEquals(12, scene().sceneType);
        assertEquals(33, records("ooo3")[0]);
    }
}
