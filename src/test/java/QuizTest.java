/*
 * Plays the castle master's quiz both ways through answer, which enters door 26, waits for
 * cutscene state 14, presses FIRE until quizAnswerActive, then moves the cursor right and
 * confirms. The game state is static, so the wrong-answer half returns to the title and starts a
 * new game first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuizTest extends GameDriver {

    /** Enters the castle master's room and gives the right or a wrong answer. */
    static GameScreen2 answer(boolean right) {
        GameScreen2 room = enterDoor(26);
        for (int i = 0; i < 100 && room.cutsceneState != 14; i++) {
            frame();
        }
        assertEquals(175, room.monsters[0][8]);
        for (int i = 0; i < 20 && !GameScreen2.quizAnswerActive; i++) {
            key(FIRE);
            frames(40);
        }
        assertEquals(4, room.phase);        // the three answers are offered
        int answer = GameScreen2.quizAnswers[GameScreen2.quizIndex];
        // The loop counts from the first answer: RIGHT pressed quizAnswers[quizIndex] times lands
        // on the right one and one press more on a wrong one, so answer 1 takes one press for
        // right and two for wrong.
        for (int i = 0; i < (right ? answer : answer + 1); i++) {
            key(RIGHT);
        }
        key(FIRE);
        assertEquals(right ? 5 : 6, room.phase);
        frames(60);
        assertEquals(0, room.cutsceneState);
        return room;
    }

    @Test
    public void theRightAnswerEndsTheMasterAndTheWrongOneMakesHimFight() {
        newGame();
        frames(30);
        GameScreen2 room = answer(true);
        assertTrue(room.monsters[0][9] == 2 || room.monsters[0][9] == 3);
        frames(100);
        assertEquals(64, room.pickups[0][8]);     // he leaves the key

        backToTitle();   // to the title, and a new game
        keys(LEFT, FIRE);
        frames(30);
        room = answer(false);
        int[] master = room.monsters[0];
        boolean shot = false;
        for (int i = 0; i < 60; i++) {
            frame();
            for (int[] s : room.enemyShots) {
                // Any live enemy shot whose slot 8 holds 115 during the 60 frames is taken as the
                // master's attack.
                shot |= s != null && s[8] == 115;
            }
        }
        assertTrue(shot);                       // he fights
        assertTrue(master[9] < 2 || master[9] == 5);
    }
}
