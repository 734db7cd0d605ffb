import static org.junit.Assert.*;

import org.junit.Test;

public class QuestTest extends GameDriver {

    /** Talks to the NPC behind the door at tileX to the end, and returns the talk's scene. */
    static GameScreen2 talk(int tileX) {
        GameScreen2 round = scene();
        GameScreen2 talk = enterDoor(tileX);
        assertEquals(0, talk.sceneType);
        fireUntilBack(round);
        frames(60);
        return talk;
    }

    /** Talks to the king up to his pick, moves the cursor with the arrow and takes it. */
    static int pick(int arrow) {
        GameScreen2 talk = enterDoor(15);
        for (int i = 0; i < 10 && talk.phase != 11; i++) {
            key(FIRE);
            frames(40);
        }
        assertEquals(11, talk.phase);
        key(RIGHT);
        frame();
        assertEquals(1, talk.optionCursor);
        if (arrow == LEFT) {
            key(LEFT);
            frame();
        }
        key(FIRE);
        frames(40);
        return GameScreen2.specialItems[5];
    }

    @Test
    public void theNpcsHandOnTheQuestInOrderAndTheFluteOpensTheWall() {
        newGame();
        frames(30);
        continueAt(3);
        GameScreen2 round = scene();
        enterDoor(9);                           // NPC 2 without the letter: one line, one press
        key(FIRE);
        frames(40);
        assertSame(round, scene());
        assertEquals(-1, GameScreen2.specialItems[5]);

        continueAt(2);
        talk(9);
        assertEquals(5, GameScreen2.specialItems[5]);   // the letter
        continueAt(3);
        talk(9);
        assertEquals(6, GameScreen2.specialItems[5]);   // the flute

        round = continueAt(4);
        GameScreen2 wall = enterDoor(31);
        assertEquals(20, wall.sceneType);
        wall.player[12] = 1000;
        frames(100);                            // the sign's text runs out
        place(14 * 16 + 8, 176);
        frames(2);
        assertEquals(6, wall.cutsceneState);
        frames(240);
        assertEquals(40 * 16, wall.mapWidth);   // the barrier is open
        hold(RIGHT, 150);
        assertTrue(wall.player[0] > 20 * 16);  // walks on past where the wall stood
        talk(24);                               // NPC 3 behind it
        assertEquals(7, GameScreen2.specialItems[5]);
        place(28 * 16 + 8, 176);                // and the cloak
        frames(60);
        assertEquals(wall.messages[66], GameScreen2.messageText);
        assertTrue(GameScreen2.invincibleTimer > 500);
        place(35 * 16, 176);                    // the way back to the round
        frames(40);
        assertSame(round, scene());
        int energy = GameScreen2.energy;
        int touches = 0;
        for (int i = 0; i < 60; i++) {          // under the cloak the monsters can't hurt
            round.player[12] = 0;
            for (int[] m : round.monsters) {
                if (m != null) {
                    place(m[0], m[1]);
                    touches++;
                }
            }
            frame();
        }
        assertTrue(touches > 0);
        assertEquals(energy, GameScreen2.energy);

        continueAt(5);
        talk(15);
        assertEquals(8, GameScreen2.specialItems[5]);
    }

    @Test
    public void theKingsPickGoesBothWaysAndTheRubyCostsTheFinalBoss56() {
        newGame();
        frames(30);
        GameScreen2.specialItems[5] = 8;
        continueAt(7);
        assertEquals(9, pick(LEFT));
        GameScreen2.specialItems[5] = 8;
        continueAt(7);
        assertEquals(10, pick(RIGHT));          // the ruby

        continueAt(11);
        pass(44);
        frames(30);
        GameScreen2.axeTier = 0;
        GameScreen2 room = enterDoor(40);
        for (int i = 0; i < 100 && room.monsters[0] == null; i++) {
            frame();
        }
        int[] boss = room.monsters[0];
        assertEquals(184, boss[8]);
        frames(30);
        int hp = boss[13];
        boss[12] = 0;
        GameScreen2.subWeapons[0][0] = 3;
        GameScreen2.subWeapons[0][1] = 1;
        key(DOWN);
        assertEquals(15, room.cutsceneState);
        assertEquals(hp - 56 - 2, boss[13]);    // the ruby's 56 beside the stone axe's 2 on easy
        frames(240);
        assertEquals(-1, GameScreen2.specialItems[5]);  // the ruby is spent
    }
}
