/*
 * Opens help (113) and about (110) from the title, and help (106) and about (107) from the pause
 * menu, checking the scroll position and which screen each FIRE returns to.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest extends GameDriver {

    @Test
    public void helpScrollsAndClampsAndAboutShowsFromTitleAndPauseMenu() {
        toTitle();
        keys(RIGHT, RIGHT, FIRE);                       // help
        assertEquals(113, GameScreen2.currentScreen);
        keys(DOWN, DOWN);
        assertEquals(2, GameScreen2.helpScroll);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN);
        // Scrolling down stops at the page's line count minus 10, so seven DOWNs from 0 end there,
        // and scrolling up stops at 0.
        assertEquals(GameScreen2.textPages[0].length - 10, GameScreen2.helpScroll);
        keys(UP, UP, UP, UP, UP, UP, UP, UP);
        assertEquals(0, GameScreen2.helpScroll);
        keys(FIRE);
        assertEquals(-1, GameScreen2.currentScreen);
        keys(RIGHT, FIRE);                              // about
        assertEquals(110, GameScreen2.currentScreen);
        keys(FIRE);
        assertEquals(-1, GameScreen2.currentScreen);

        keys(LEFT, LEFT, LEFT, FIRE);                   // new game
        frames(2);
        keys(SOFT_RIGHT, DOWN, DOWN, FIRE);             // menu, help
        assertEquals(106, GameScreen2.currentScreen);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(GameScreen2.textPages[0].length - 10, GameScreen2.pauseHelpScroll);
        keys(FIRE);
        assertEquals(2, GameScreen2.currentScreen);
        // Leaving help in the pause menu resets its scroll to 0 and returns to pause screen 2, and
        // the game is still paused after about.
        assertEquals(0, GameScreen2.pauseHelpScroll);
        keys(DOWN, FIRE);                               // about
        assertEquals(107, GameScreen2.currentScreen);
        keys(FIRE);
        assertEquals(2, GameScreen2.currentScreen);
        assertTrue(GameScreen2.paused);
    }
}
