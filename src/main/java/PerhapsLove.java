/*
 * Entry point that creates the one GameCanvas in its constructor and exposes itself and that
 * canvas as static fields. It shows the canvas on start and calls GameCanvas.hideDisplay before
 * notifyDestroyed.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PerhapsLove 
extends MIDlet {
    public static PerhapsLove instance;
    public static GameCanvas game;

    public PerhapsLove() {
        instance = this;
        game = new GameCanvas();
    }

    public final void startApp() throws MIDletStateChangeException {
        PerhapsLove.game.show();
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        GameCanvas.hideDisplay();
        this.notifyDestroyed();
    }
}
