/*
 * Enters the door at tile 6 of round 1, pages through the talk with FIRE until the round is back,
 * and checks the gifts and that the player stands at x 112 = 6 * 16 + 16, where enterDoor placed
 * them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NpcDoorTest extends GameDriver {

    @Test
    public void upAtTheDoorOpensTheTalkWhichPagesThroughAndReturnsAtTheDoor() {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        GameScreen2 talk = enterDoor(6);
        assertEquals(0, talk.sceneType);
        assertEquals(0, talk.sceneIndex);
        assertTrue(GameScreen2.talkActive);
        key(FIRE);
        frame();
        assertEquals(1, talk.phase);
        fireUntilBack(round);
        assertSame(round, scene());
        assertEquals(0, GameScreen2.axeTier);   // the stone axe
        assertEquals(1, GameScreen2.specialItems[4]);   // and the revive potion
        frames(60);
        assertEquals(0, round.cutsceneState);
        assertEquals(112, round.player[0]);
        assertEquals(176, round.player[1]);
    }
}
