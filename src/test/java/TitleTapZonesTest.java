/*
 * Replays the title's settings, difficulty, sound, help and about screens by tap, using SELECT and
 * the two arrow zones to move titleCursor and open entries. Picking a difficulty or a sound
 * setting closes every overlay (currentScreen -1), so SELECT reopens settings before each next
 * choice, while back returns to settings at 1. Difficulty is read from the 0x30 bits of gameFlags:
 * 0 for easy, 16 for normal, 32 for hard.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Each tap zone of the title menus does what its key does (see DifficultyTest, SoundTest, HelpAboutTest). */
public class TitleTapZonesTest extends GameDriver {

    /**
     * Each zone is an x, y pair: the select zone and the two cursor arrows.
     */
    static final int[] SELECT = { 115, 135 }, MENU_LEFT = { 45, 135 }, MENU_RIGHT = { 200, 130 };

    static void tap(int[] at) {
        tap(at[0], at[1]);
    }

    @Test
    public void titleSettingsHelpAndAboutZones() {
        toTitle();
        // From 0, right, right and left give 1, 2 and back to 1, the settings entry.
        tap(MENU_RIGHT);
        tap(MENU_RIGHT);
        tap(MENU_LEFT);
        assertEquals(1, GameScreen2.titleCursor);
        tap(SELECT);                                    // settings
        assertEquals(1, GameScreen2.currentScreen);

        tap(30, 185);                                   // difficulty
        assertEquals(111, GameScreen2.currentScreen);
        tap(120, 95);                                   // normal
        assertEquals(16, GameScreen2.gameFlags & 0x30);
        assertEquals(-1, GameScreen2.currentScreen);
        tap(SELECT);
        tap(30, 185);
        tap(120, 125);                                  // hard
        assertEquals(32, GameScreen2.gameFlags & 0x30);
        tap(SELECT);
        tap(30, 185);
        tap(120, 70);                                   // easy
        assertEquals(0, GameScreen2.gameFlags & 0x30);
        tap(SELECT);
        tap(30, 185);
        tap(120, 150);                                  // back
        assertEquals(1, GameScreen2.currentScreen);

        tap(115, 185);                                  // sound
        assertEquals(112, GameScreen2.currentScreen);
        tap(30, 185);                                   // on
        assertEquals(1, GameScreen2.musicOn);
        assertEquals(-1, GameScreen2.currentScreen);
        tap(SELECT);
        tap(115, 185);
        // The second tap at (115, 185) hits off on the sound screen, which shares its place with
        // the sound entry on settings.
        tap(115, 185);                                  // off
        assertEquals(0, GameScreen2.musicOn);
        tap(SELECT);
        tap(115, 185);
        tap(200, 185);                                  // back
        assertEquals(1, GameScreen2.currentScreen);
        tap(200, 185);                                  // close
        assertEquals(-1, GameScreen2.currentScreen);

        tap(MENU_RIGHT);
        tap(SELECT);                                    // help
        assertEquals(113, GameScreen2.currentScreen);
        // Each tap on the lower zone scrolls help one step down and each on the upper zone one
        // step up, and leaving resets helpScroll to 0.
        tap(120, 250);
        tap(120, 250);
        assertEquals(2, GameScreen2.helpScroll);
        tap(120, 75);
        assertEquals(1, GameScreen2.helpScroll);
        tap(200, 250);                                  // back
        assertEquals(-1, GameScreen2.currentScreen);
        assertEquals(0, GameScreen2.helpScroll);

        tap(MENU_RIGHT);
        tap(SELECT);                                    // about
        assertEquals(110, GameScreen2.currentScreen);
        tap(220, 210);
        assertEquals(-1, GameScreen2.currentScreen);
    }
}
