package common;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameCore;

/**
 * The MIDlet. The first startApp creates the game; a later one, after pauseApp, resumes it
 * through the flags the game loop reads.
 */
public class Main extends MIDlet {
    public static Main instance;
    private boolean started;

    public Main() {
        instance = this;
    }

    protected void startApp() {
        if (!started) {
            started = true;
            // Only the first start builds a game. Later starts follow pauseApp and must not create
            // a second one.
            new GameCore(this);
        } else {
            // On resume the pause from pauseApp is lifted, and the game loop reads both flags to
            // carry on.
            GameCore.paused = false;
            GameCore.suspended = true;
        }
    }

    protected void pauseApp() {
        GameCore.paused = true;
        GameCanvas.dispatch(1);
    }

    /**
     * Public, since the game loop calls it before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
        GameCore.releaseRun();
        GameCanvas.dispatch(1);
    }
}
