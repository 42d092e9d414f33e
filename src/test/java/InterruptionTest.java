/*
 * Drives one started game through host pauses, each of which must suspend play, raise the exit
 * question, drop the music player and freeze the obstacles. Star or a bottom-left tap then
 * resumes. Pound after a pause must stop the game loop and end the MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.MIDletBridge;

// A phone of its own: the exit question's YES ends the MIDlet.
public class InterruptionTest extends Phone {
    @Test
    public void hostPauseStopsPlayBehindTheExitQuestion() throws Exception {
        startPhone();
        toMenu();
        open(1);
        interrupt();
        assertTrue((Boolean) get(canvas, "confirmDialog"));
        assertNull(get(canvas, "musicPlayer"));
        standsStill(((Sprite[]) get(canvas, "obstacles"))[0]);

        key(Canvas.KEY_STAR);
        assertFalse(canvas.suspended);
        assertFalse((Boolean) get(canvas, "confirmDialog"));
        interrupt();
        tap(10, canvas.getHeight() - 10);
        assertFalse(canvas.suspended);

        interrupt();
        display().keyPressed(Canvas.KEY_POUND);
        waitFor(() -> !(Boolean) get(canvas, "running"), 3000);
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 3000);
    }

    /**
     * Pauses through the emulator's MIDlet access, as the host would, then checks that the canvas
     * marked itself suspended before the test goes on.
     */
    static void interrupt() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue(canvas.suspended);
    }
}
