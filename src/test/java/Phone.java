/*
 * Shares one emulated MIDlet and its canvas as static state for subclasses, so startPhone must run
 * before any other helper. key, tap and action feed events through the display and then call
 * settle, so an assertion sees the event already handled. Private canvas fields are read and
 * written by reflection. waitFor polls for changes the game thread makes on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

// Runs the game in MicroEmulator's headless phone and drives it as the host does: keys, taps, pauses.
public abstract class Phone {
    static EMidlet midlet;
    static SnailGameCanvas canvas;

    static void startPhone() throws Exception {
        EventDispatcher.maxFps = 10;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "EMidlet"});
        midlet = (EMidlet) MIDletBridge.getCurrentMIDlet();
        // The canvas is made current by startApp, which may run after main returns, so poll for up
        // to five seconds.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof SnailGameCanvas, 5000);
        canvas = (SnailGameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    static void action(int gameAction) throws Exception {
        key(canvas.getKeyCode(gameAction));
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    // Returns once the event thread has handled all that was put before.
    static void settle() throws Exception {
        // callSerially queues the countdown behind every event already on the display's queue; if
        // it has not run within five seconds, the assertion fails.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static int state() throws Exception {
        return (Integer) get(canvas, "screenState");
    }

    // From the language list or the menu: the first language, then logo and splash, to the menu.
    static void toMenu() throws Exception {
        action(Canvas.FIRE);
        // Logo and splash follow with no further input, so this waits up to ten seconds for the
        // menu, state 8.
        waitFor(() -> state() == 8, 10000);
    }

    // Opens the menu entry (1 Play .. 5 Exit) with up and fire.
    static void open(int entry) throws Exception {
        assertEquals(8, state());
        select(entry);
        action(Canvas.FIRE);
    }

    static void select(int entry) throws Exception {
        // Steps up only, one settled key at a time, so an entry below the current one is reached
        // by the menu wrapping from its top to its bottom.
        while (canvas.menuIndex != entry) {
            action(Canvas.UP);
        }
    }

    static Sprite sprite(String name) throws Exception {
        return (Sprite) get(canvas, name);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // Walks from the object's own class up through its superclasses, so a field declared in a
        // parent class is found; the first class that declares the name wins.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Rethrows only once the root class has been searched, so a misspelt name fails
                // the test.
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    // Once a step begun before a pause has ended, the sprite moves no more.
    static int standsStill(Sprite sprite) throws Exception {
        // The first sleep lets a step already under way finish; the second must then show no
        // movement.
        Thread.sleep(300);
        int y = sprite.getY();
        Thread.sleep(300);
        assertEquals(y, sprite.getY());
        return y;
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The condition is checked first, so one that is already true returns at once; otherwise
        // it is polled every 20 ms, failing with "timed out" past the deadline.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
