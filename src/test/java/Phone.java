import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator's headless launcher does, loaded through its MIDlet class
 * loader from target/classes, and plays it with the phone's key codes.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MIDlet midlet;

    final Object game;

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        this.game = midlet.getClass().getField("game").get(null);
    }

    static Phone start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclasspath", "target/classes", "PerhapsLove"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return new Phone(midlet);
    }

    /** Starts the game and waits for the title menu that follows the intro. */
    static Phone atTitle() throws Exception {
        Phone phone = start();
        phone.waitFor(() -> phone.num("state") == -1 && phone.num("wipeSize") <= 0, 20000);
        return phone;
    }

    /** A new game paged with confirm to the season screen's main menu, chapter 0 marked done. */
    static Phone atSeason() throws Exception {
        Phone phone = atTitle();
        phone.press(FIRE);
        for (int n = 0; !(phone.num("state") == 4 && phone.num("screenMode") == 0); n++) {
            if (n > 40) {
                throw new AssertionError("season screen not reached");
            }
            if (phone.num("state") == 1) {
                phone.set("doneFlags", 0, true);
            }
            phone.press(FIRE);
        }
        return phone;
    }

    Field field(String name) throws NoSuchFieldException {
        Field f = game.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String name) {
        try {
            return field(name).get(game);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    int num(String name) {
        Object v = get(name);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    int num(String name, int index) {
        return ((Number) Array.get(get(name), index)).intValue();
    }

    boolean flag(String name) {
        return (Boolean) get(name);
    }

    boolean flag(String name, int index) {
        return Array.getBoolean(get(name), index);
    }

    void set(String name, Object value) {
        try {
            Field f = field(name);
            Class<?> t = f.getType();
            if (t == byte.class) {
                f.setByte(game, ((Number) value).byteValue());
            } else if (t == int.class) {
                f.setInt(game, ((Number) value).intValue());
            } else {
                f.set(game, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void set(String name, int index, Object value) {
        Object array = get(name);
        Class<?> t = array.getClass().getComponentType();
        if (t == byte.class) {
            Array.setByte(array, index, ((Number) value).byteValue());
        } else if (t == int.class) {
            Array.setInt(array, index, ((Number) value).intValue());
        } else {
            Array.set(array, index, value);
        }
    }

    /** Presses a key once the screen wipe is over, then lets the game paint a few frames. */
    void press(int key) {
        // A wipe that has just ended re-arms wipeCovering one frame later; a key in that frame is lost.
        waitFor(() -> num("wipeSize") <= 0 && flag("wipeCovering"), 10000);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        pause(200);
        waitFor(() -> num("wipeSize") <= 0, 10000);
    }

    void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** The text that the game's TextPager holds now, with its escapes. */
    String text() {
        try {
            Object pager = get("dialog");
            Field text = pager.getClass().getDeclaredField("text");
            Field length = pager.getClass().getDeclaredField("textLength");
            text.setAccessible(true);
            length.setAccessible(true);
            return new String((char[]) text.get(pager), 0, length.getInt(pager));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The music's state as the Sound stand-in keeps it: 0 playing, 1 stopped. */
    int music() {
        return intField(get("sound"), "state");
    }

    /**
     * Reads an int field of a game object. Fields, not methods: reflective calls into the MIDlet
     * class loader fail once the JDK generates an accessor for them.
     */
    static int intField(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the MIDlet is still running in the emulator. */
    boolean alive() {
        return MIDletBridge.getMIDletContext(midlet) != null;
    }

    void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; state " + num("state") + " screenMode " + num("screenMode"));
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Ends the game loop as the title's exit does, so the next test starts a fresh MIDlet. */
    void stop() {
        set("running", false);
        pause(200);
    }
}
