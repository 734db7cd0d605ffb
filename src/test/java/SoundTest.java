import static org.junit.Assert.*;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends GameDriver {

    /**
     * The players as initTitleMusic and initGameMusic make them. Their own lookup, through
     * String's class, reaches the MIDlet's resources on a device and in MicroEmulator's window
     * (whose class loader rewrites it), but not on a Java 9+ system class path.
     */
    static Player player(String file) throws Exception {
        Player player = Manager.createPlayer(SoundTest.class.getResourceAsStream(file), "audio/midi");
        player.realize();
        player.prefetch();
        return player;
    }

    @Test
    public void soundOnAndOffStartAndStopTheMusicOnTitleAndPauseScreens() throws Exception {
        toTitle();
        GameScreen2.titleMusic = player("/music/title.mid");
        keys(RIGHT, FIRE, RIGHT, FIRE);    // settings, sound
        assertEquals(112, GameScreen2.currentScreen);
        keys(FIRE);                        // on
        assertEquals(1, GameScreen2.musicOn);
        assertEquals(Player.STARTED, GameScreen2.titleMusic.getState());
        keys(FIRE, FIRE, RIGHT, RIGHT);    // settings, sound (the cursors stay), onto back
        assertEquals(112, GameScreen2.currentScreen);
        keys(FIRE);                        // back, the cursor on "on"
        assertEquals(1, GameScreen2.currentScreen);
        keys(FIRE, RIGHT, FIRE);           // sound, off
        assertEquals(0, GameScreen2.musicOn);
        assertEquals(Player.PREFETCHED, GameScreen2.titleMusic.getState());

        keys(LEFT, FIRE);                  // new game
        frames(2);
        GameScreen2.gameMusic = player("/music/game.mid");
        keys(SOFT_RIGHT, DOWN, FIRE);      // menu, sound
        assertEquals(105, GameScreen2.currentScreen);
        keys(LEFT, FIRE);                  // on
        assertEquals(1, GameScreen2.musicOn);
        assertEquals(Player.STARTED, GameScreen2.gameMusic.getState());
        keys(SOFT_RIGHT, FIRE, RIGHT, FIRE);   // menu, sound (the cursor stays), off
        assertEquals(0, GameScreen2.musicOn);
        assertEquals(Player.PREFETCHED, GameScreen2.gameMusic.getState());
    }
}
