import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first start registers it, shows the game canvas and starts its frame loop; a
 * pause stops the music, idles the loop on the title screens and opens the pause menu in play.
 */
public class Action extends MIDlet {

    public static boolean suspended;
    public static boolean paused;
    public static boolean pauseRequested;

    protected void startApp() {
        paused = false;
        suspended = false;
        pauseRequested = false;
        if (GameScreen.action != null) {
            return;
        }
        GameScreen.setAction(this);
        GameScreen2 canvas = new GameScreen2();
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
        GameScreen2.queueLoadingScene();
        GameScreen.thread = new Thread(canvas);
        GameScreen.thread.start();
    }

    protected void pauseApp() {
        paused = true;
        suspended = true;
        pauseRequested = true;
    }

    protected void destroyApp(boolean unconditional) {
        GameScreen.running = false;
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
