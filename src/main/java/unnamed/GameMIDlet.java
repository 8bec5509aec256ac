package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game's canvas once, shows it full screen and runs its loop.
 */
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected final void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected final void pauseApp() {
        canvas.stop();
    }

    protected final void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}
