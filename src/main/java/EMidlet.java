import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone starts: it shows the game's canvas.
public class EMidlet extends MIDlet {
    private SnailGameCanvas canvas;

    protected void startApp() {
        // startApp runs again after every pause, so the canvas is made once and only shown again.
        if (canvas == null) {
            canvas = new SnailGameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
