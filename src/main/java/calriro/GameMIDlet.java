package calriro;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It shows the one GameScreen and runs its frame thread.
 */
public final class GameMIDlet extends MIDlet {
    static GameMIDlet instance;
    static GameScreen screen;
    /**
     * Set when the screen is hidden; the first key press clears it. While set, no frame logic runs.
     */
    static boolean paused;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen();
        }
        Display.getDisplay(this).setCurrent(screen);
        screen.startThread();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        screen.stopThread();
    }

    public final void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
