package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the real game loop for the game tests: GameCore runs on its own thread as on a device,
 * keys go in through keyPressed/keyReleased, and a painter thread stands in for the display (the
 * headless device does not paint), painting whenever the loop asks for it. One game runs per test
 * JVM.
 */
final class GameDriver {
    /**
     * Number keys go in as their character codes ('2' is 50), and the soft keys as the negative
     * codes LEFT_SOFT and BACK, the values keyPressed receives for them.
     */
    static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', LEFT_SOFT = -6, BACK = -7;
    /**
     * Holds the last throwable a paint raised; the tests assert it is still null after each step.
     */
    static Throwable paintError;
    private static boolean started;

    /** Starts the MIDlet's game once per test JVM; later calls only resume its loop. */
    static synchronized void start() throws Exception {
        // This runs before the started check, so a later test class also resumes a loop that
        // pause() held.
        GameCore.paused = false;
        if (started) {
            return;
        }
        started = true;
        HeadlessDevice.start();
        // repaintPending is private to GameCore. The painter polls it so that it paints only when
        // the loop has asked for a paint.
        final Field pending = GameCore.class.getDeclaredField("repaintPending");
        pending.setAccessible(true);
        // midlet() invokes on common.Main.instance, so the MIDlet is constructed before startApp
        // is called.
        new common.Main();
        midlet("startApp");
        Thread painter = new Thread() {
            public void run() {
                // A 240x320 offscreen image serves as the screen; paints go there and are never
                // shown.
                Graphics g = Image.createImage(240, 320).getGraphics();
                while (true) {
                    try {
                        if (pending.getBoolean(null)) {
                            try {
                                GameCore.instance.paint(g);
                            } catch (Throwable t) {
                                paintError = t;
                                // Clearing the flag after a failed paint stops the painter from
                                // retrying the same paint every millisecond. The error stays in
                                // paintError.
                                pending.setBoolean(null, false);
                            }
                        }
                        Thread.sleep(1);
                    } catch (Exception e) {
                        // Any exception here, from reflection or an interrupt, ends the painter.
                        // As a daemon thread it never keeps the JVM alive.
                        return;
                    }
                }
            }
        };
        painter.setDaemon(true);
        painter.start();
    }

    /** Holds the loop as pauseApp does, so no attract demo runs on behind later test classes. */
    static void pause() {
        GameCore.paused = true;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, condition, 10000);
    }

    static void waitFor(String what, Condition condition, int millis) throws Exception {
        // Polls every 20 ms, so the default 10000 ms gives 500 polls. A limit under 20 ms gives no
        // poll and fails at once.
        for (int i = 0; i < millis / 20; i++) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    interface Condition {
        boolean holds();
    }

    /** Answers the sound question with its default, then passes the brand screen and the splash. */
    static void toMainMenu() throws Exception {
        waitFor("sound question", new Condition() {
            public boolean holds() {
                // The non-null check keeps a null currentMenu from matching a soundMenu that has
                // not been built yet.
                return GameCore.state == 10 && GameCore.currentMenu == GameCore.soundMenu && GameCore.soundMenu != null;
            }
        });
        press(FIRE);
        waitFor("splash", new Condition() {
            public boolean holds() {
                // Presses FIRE on every poll while state 5 lasts, without waiting for ticks, until
                // state 2 is reached.
                if (GameCore.state == 5) {
                    GameCore.instance.keyPressed(FIRE);
                }
                return GameCore.state == 2;
            }
        });
        press(FIRE);
        showing(GameCore.mainMenu);
    }

    static void waitState(final int state) throws Exception {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return GameCore.state == state;
            }
        });
    }

    static void press(int key) throws Exception {
        // Waits until the counter is two past its value before the key. From frame 40 it waits for
        // 42, so at least one whole tick has handled the press and release.
        final int frame = GameCore.frameCounter;
        GameCore.instance.keyPressed(key);
        GameCore.instance.keyReleased(key);
        waitFor("two ticks", new Condition() {
            public boolean holds() {
                return GameCore.frameCounter > frame + 1;
            }
        });
    }

    static void choose(String text) throws Exception {
        OptionMenu menu = GameCore.currentMenu;
        int index = -1;
        // No break here, so if two entries share the text, the last one is chosen.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.items[i].equals(text)) {
                index = i;
            }
        }
        assertTrue("no entry " + text, index >= 0);
        // Sets the selection directly instead of stepping to it with keys.
        menu.selected = index;
        press(FIRE);
    }

    static void showing(final OptionMenu menu) throws Exception {
        // The menu's first line names it in the timeout message; a null menu prints as null.
        waitFor("menu " + (menu == null ? null : menu.lines[0]), new Condition() {
            public boolean holds() {
                return GameCore.state == 10 && GameCore.currentMenu == menu && menu != null;
            }
        });
        assertEquals(null, paintError);
    }

    /** Adds a property to the emulator's JAD, as a copy of the JAD with that line gives it; call before start(). */
    static void setAppProperty(String key, String value) throws Exception {
        // The emulator has to be running before its JAD can be read. The second start() in
        // GameDriver.start only replaces the record stores.
        HeadlessDevice.start();
        Field jad = org.microemu.app.Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        ((java.util.jar.Manifest) jad.get(org.microemu.MIDletBridge.getMicroEmulator())).getMainAttributes().putValue(key, value);
    }

    /**
     * Calls a lifecycle method of the MIDlet (startApp, pauseApp) as the device does. Through the
     * emulator's MIDletAccess the MIDlet would become its current one, which the device then paints
     * too, alongside the painter thread.
     */
    static void midlet(String method) throws Exception {
        // getDeclaredMethod finds only methods declared in Main itself. setAccessible opens the
        // protected lifecycle methods.
        java.lang.reflect.Method call = common.Main.class.getDeclaredMethod(method);
        call.setAccessible(true);
        call.invoke(common.Main.instance);
    }
}
