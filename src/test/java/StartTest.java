/*
 * Boots and follows the scenes: loading (11) creates the stores with 1 and 17 ints, the splash
 * (999) holds for 60 frames and is gone by 80, and the title (12) scrolls by 5 in 10 frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver {

    @Test
    public void loadingCreatesTheStoresThenSplashThenScrollingTitle() throws Exception {
        boot();
        frame();
        assertEquals(11, scene().sceneType);
        assertEquals(1, records("mao3").length);
        assertEquals(17, records("ooo3").length);
        frame();
        assertEquals(999, scene().sceneType);
        frames(60);
        assertEquals(999, scene().sceneType);
        frames(20);
        assertEquals(12, scene().sceneType);
        assertTrue(GameScreen2.onTitleMenu);
        int x = scene().scrollX;
        frames(10);
        assertEquals(x + 5, scene().scrollX);
    }
}
