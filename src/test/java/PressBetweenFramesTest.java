/*
 * Checks that a key pressed and released before the next frame still acts: a jump, a sub-weapon
 * throw, the pound key skipping a talk, and the pound key ending the ending scene. tapKey does the
 * press, the release and then one frame, so each assertion passes only if the press is kept after
 * its release.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PressBetweenFramesTest extends GameDriver {

    /** A key pressed and released between two frames, as a quick tap on the phone. */
    static void tapKey(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frame();
    }

    @Test
    public void aQuickUpStillJumpsAndAQuickDownStillFiresTheSubWeapon() {
        newGame();
        frames(30);
        int[] player = scene().player;
        tapKey(UP);
        assertTrue(player[5] < 0);
        frames(60);
        GameScreen2.subWeapons[0][0] = 0;
        GameScreen2.subWeapons[0][1] = 5;
        tapKey(DOWN);
        assertEquals(4, GameScreen2.subWeapons[0][1]);
    }

    @Test
    public void poundSkipsATalkToItsLastLine() {
        newGame();
        frames(30);
        GameScreen2 talk = enterDoor(6);
        frames(5);
        assertEquals(0, talk.phase);
        // Key code 35 is the pound key; phase 8 is the talk's last line, and elapsed reaching
        // three per character of messages[308] shows that line drawn in full.
        tapKey(35);
        assertEquals(8, talk.phase);
        assertTrue(talk.elapsed >= talk.messages[308].length() * 3);   // shown whole
    }

    @Test
    public void poundEndsTheEndingAndTheTitleFollows() {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        round.cutsceneState = 4;                       // as the true form's fall leaves the round
        round.elapsed = 0;
        frames(130);
        assertEquals(13, scene().sceneType);
        frames(70);
        tapKey(35);
        frames(61);
        assertEquals(12, scene().sceneType);
    }
}
