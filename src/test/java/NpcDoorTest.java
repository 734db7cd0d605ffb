import static org.junit.Assert.*;

import org.junit.Test;

public class NpcDoorTest extends GameDriver {

    @Test
    public void upAtTheDoorOpensTheTalkWhichPagesThroughAndReturnsAtTheDoor() {
        newGame();
        frames(30);
        GameScreen2 round = scene();
        GameScreen2 talk = enterDoor(6);
        assertEquals(0, talk.mode2);
        assertEquals(0, talk.itemIndex);
        assertTrue(GameScreen2.inShop);
        key(FIRE);
        frame();
        assertEquals(1, talk.menuIndex);
        fireUntilBack(round);
        assertSame(round, scene());
        assertEquals(0, GameScreen2.choiceA);   // the stone axe
        assertEquals(1, GameScreen2.ammo[4]);   // and the revive potion
        frames(60);
        assertEquals(0, round.cursor);
        assertEquals(112, round.playerPos[0]);
        assertEquals(176, round.playerPos[1]);
    }
}
