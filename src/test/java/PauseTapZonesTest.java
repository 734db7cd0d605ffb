/*
 * Replays the pause menu and its sound, help, about and confirm screens by taps alone, each
 * coordinate pair standing for one zone. Before each sound choice the menu is reopened with the
 * (200, 310) zone, because picking on or off closes every overlay and sets currentScreen to -1,
 * while back returns to the pause menu at 2. Coins are set to 21 before the final yes so that the
 * first saved int of ooo3 proves the yes zone saved the progress.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Each tap zone of the pause menus does what its key does (see PauseMenuTest, HelpAboutTest). */
public class PauseTapZonesTest extends GameDriver {

    @Test
    public void pauseSoundHelpAboutAndConfirmZones() throws Exception {
        newGame();
        tap(200, 310);                                  // menu
        assertEquals(2, GameScreen2.currentScreen);
        tap(120, 70);                                   // resume
        assertEquals(-1, GameScreen2.currentScreen);
        assertFalse(GameScreen2.paused);

        tap(200, 310);
        tap(120, 95);                                   // sound
        assertEquals(105, GameScreen2.currentScreen);
        tap(35, 135);                                   // on
        assertEquals(1, GameScreen2.musicOn);
        assertEquals(-1, GameScreen2.currentScreen);
        tap(200, 310);
        tap(120, 95);
        tap(120, 135);                                  // off
        assertEquals(0, GameScreen2.musicOn);
        tap(200, 310);
        tap(120, 95);
        tap(205, 135);                                  // back
        assertEquals(2, GameScreen2.currentScreen);

        tap(120, 125);                                  // help
        assertEquals(106, GameScreen2.currentScreen);
        // Two taps on the lower zone scroll help down twice and one on the upper zone scrolls
        // back, leaving pauseHelpScroll at 2 - 1 = 1.
        tap(120, 250);
        tap(120, 250);
        tap(120, 75);
        assertEquals(1, GameScreen2.pauseHelpScroll);
        tap(200, 250);                                  // back
        assertEquals(2, GameScreen2.currentScreen);

        tap(120, 150);                                  // about
        assertEquals(107, GameScreen2.currentScreen);
        tap(220, 210);
        assertEquals(2, GameScreen2.currentScreen);

        tap(120, 185);                                  // back to title?
        assertEquals(100, GameScreen2.currentScreen);
        tap(185, 135);                                  // no
        assertEquals(2, GameScreen2.currentScreen);
        GameScreen2.coins = 21;
        tap(120, 185);
        tap(35, 135);                                   // yes
        frames(2);
        assertEquals(12, scene().sceneType);
        assertEquals(21, records("ooo3")[0]);
    }
}
