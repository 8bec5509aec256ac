/*
 * Gives the tests key codes, field access by name or dotted path, and waiting helpers. press and
 * choose work in step with the game's tick: a key stays down until the game has latched and
 * handled it, and is then released under the canvas's monitor. The waits poll with a time limit,
 * so a stuck game fails the test instead of hanging it.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in headless MicroEmulator, loaded by the phone's own MIDlet class loader,
 * and reaches the running game by reflection: its classes are the phone's, not the test's.
 */
final class Phone {
    /**
     * The number keys stand for the directions and fire; -6 is used as the soft key.
     */
    static final int UP = Canvas.KEY_NUM2;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int FIRE = Canvas.KEY_NUM5;
    static final int LEFT = Canvas.KEY_NUM4;
    static final int RIGHT = Canvas.KEY_NUM6;
    static final int SOFT = -6;
    /**
     * The game canvas last shown; null until the first start.
     */
    private static Object canvas;

    private Phone() {
    }

    static synchronized Object canvas() throws Exception {
        // A new game is started when none has been started yet, or when some other MIDlet is
        // current.
        if (canvas == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("unnamed.GameMIDlet")) {
            if (canvas == null) {
                // The home directory is pointed at a new temporary folder only once. Later
                // restarts in the same run share it, so file record stores written by an earlier
                // game stay readable.
                System.setProperty("user.home", Files.createTempDirectory("phone").toString());
            }
            Headless.main(new String[] { "--rms", "file", "--propertiesjad", "game.jad", "--classpath", new File("target/classes").toURI().toString(), "unnamed.GameMIDlet" });
            // The displayable shown after start-up is taken as the game canvas, and its tickMillis
            // is then set to 1.
            canvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            set("tickMillis", Integer.valueOf(1));
        }
        return canvas;
    }

    static Class type(String name) throws Exception {
        // Classes are loaded through the game's loader, so their static fields are the running
        // game's and not those of the test classpath's own copies.
        return Class.forName("unnamed." + name, true, canvas().getClass().getClassLoader());
    }

    /** A static field of GameCanvas, or a field path such as "track.cars". */
    static Object get(String path) throws Exception {
        // Each part after the first is read from the previous value's own class; for example,
        // "track.cars" reads the static track and then that object's cars field.
        String[] names = path.split("\\.");
        Object value = field(type("GameCanvas"), names[0]).get(null);
        for (int i = 1; i < names.length; i++) {
            value = field(value.getClass(), names[i]).get(value);
        }
        return value;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static int getInt(String path) throws Exception {
        return ((Integer) get(path)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        field(type("GameCanvas"), name).set(null, value);
    }

    static Field field(Class type, String name) throws Exception {
        // Walks up through the superclasses, because getDeclaredField sees only one class's own
        // fields.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Presses a key, lets one tick take it and finish, and releases it. */
    static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        // keysLatched returning to 0 is taken as the tick having handled the press. The release is
        // then made while holding the canvas's monitor, so that it is not interleaved with a tick.
        while (getInt("keysLatched") != 0) {
            Thread.sleep(1);
        }
        synchronized (canvas()) {
            key("keyReleased", keyCode);
        }
    }

    static void key(String method, int keyCode) throws Exception {
        // Calls the canvas's own key handler directly, without the emulator's key dispatch.
        Method m = canvas().getClass().getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(canvas(), Integer.valueOf(keyCode));
    }

    static boolean hasLine(String line) throws Exception {
        return java.util.Arrays.asList((String[]) get(canvas(), "menuLines")).contains(line);
    }

    /** Picks the menu line with this text. */
    static void choose(String line) throws Exception {
        String[] lines = (String[]) get(canvas(), "menuLines");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals(line)) {
                // The selection is stepped by DOWN presses alone until it reaches the wanted line.
                while (((Integer) get(canvas(), "selected")).intValue() != i) {
                    press(DOWN);
                }
                press(FIRE);
                return;
            }
        }
        throw new AssertionError("no menu line " + line);
    }

    static void waitFor(String path, Object value) throws Exception {
        // Polls every 2 ms for up to 60 s.
        long end = System.currentTimeMillis() + 60000L;
        while (!value.equals(get(path))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(path + " never became " + value);
            }
            Thread.sleep(2);
        }
    }

    /** Waits until the race shows its result and every car has finished. */
    static void finishRace() throws Exception {
        // The race counts as done only when phase is 5 and every car's finished flag is set. Both
        // are checked on each 20 ms poll, for up to two minutes.
        long end = System.currentTimeMillis() + 120000L;
        while (System.currentTimeMillis() < end) {
            Object[] cars = (Object[]) get("track.cars");
            boolean done = getInt("phase") == 5;
            for (int i = 0; i < cars.length; i++) {
                done &= ((Boolean) get(cars[i], "finished")).booleanValue();
            }
            if (done) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the race did not finish");
    }
}
