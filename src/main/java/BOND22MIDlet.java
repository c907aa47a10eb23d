/*
 * Creates the game canvas on the first start and shows it; later starts, pauses and destruction
 * are passed on to that same canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BOND22MIDlet extends MIDlet {

    private volatile BaseCanvas screen;

    public void startApp() {
        if (screen == null) {
            screen = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(screen);
        } else {
            screen.showNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        screen.quit(3);
    }

    public void pauseApp() {
        screen.hideNotify();
    }
}
