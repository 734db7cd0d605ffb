import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver {

    @Test
    public void loadingCreatesTheStoresThenSplashThenScrollingTitle() throws Exception {
        boot();
        frame();
        assertEquals(11, scene().mode2);
        assertEquals(1, records("mao3").length);
        assertEquals(17, records("ooo3").length);
        frame();
        assertEquals(999, scene().mode2);
        frames(60);
        assertEquals(999, scene().mode2);
        frames(20);
        assertEquals(12, scene().mode2);
        assertTrue(GameScreen2.gameOver);
        int x = scene().scrollX;
        frames(10);
        assertEquals(x + 5, scene().scrollX);
    }
}
