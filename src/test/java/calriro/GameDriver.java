package calriro;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real MIDlet in MicroEmulator inside the test's JVM and plays it through its keys.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private GameDriver() {
    }

    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "-d", "device/240x320.xml", "calriro.GameMIDlet"});
        waitFor("the MIDlet to start", () -> GameMIDlet.screen != null && MIDletBridge.getMIDletAccess() != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key on the event thread and waits until both are handled. */
    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        sync();
    }

    static void hold(int key) {
        display().keyPressed(key);
        sync();
    }

    static void release(int key) {
        display().keyReleased(key);
        sync();
    }

    static void sync() {
        CountDownLatch latch = new CountDownLatch(1);
        display().getDisplay().callSerially(latch::countDown);
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the game thread to run the given number of frames. */
    static void frames(int count) {
        int start = GameScreen.frameCounter;
        waitFor(count + " frames", () -> (GameScreen.frameCounter - start + 10001) % 10001 >= count);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static BufferedImage picture() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            Field field = field(owner, name);
            return (T) field.get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    static GameScene scene() {
        return get(GameMIDlet.screen, "scene");
    }

    static byte screenState() {
        return GameDriver.<Byte>get(GameMIDlet.screen, "state");
    }

    static byte screenSubState() {
        return GameDriver.<Byte>get(GameMIDlet.screen, "subState");
    }

    static byte sceneState() {
        return GameDriver.<Byte>get(scene(), "state");
    }

    static PlayerTank player() {
        return get(scene(), "player");
    }

    /** Waits for the title menu. */
    static void title() {
        waitFor("the title menu", () -> screenState() == -12 && screenSubState() == 23);
    }

    /** From the title menu: the story pages, then the tutorial prompt. */
    static void toTutorialPrompt() {
        press(FIRE);
        for (int page = 0; page < 4; page++) {
            press(FIRE);
        }
    }

    /** Holds fire until the condition holds. */
    static void fireUntil(String what, BooleanSupplier condition) {
        hold(FIRE);
        waitFor(what, condition);
        release(FIRE);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Test-only: stores the pay record of a service as already sent, as a working SMS service
     * would leave it, so that purchase counts as paid.
     */
    static void paid(String serviceCode) throws IOException, RecordStoreException {
        payRecord(serviceCode, "", 2);
    }

    /** Test-only: a pay record as SmsPayCanvas stores it, with the given free code and sent count. */
    static void payRecord(String serviceCode, String freeCode, int sent) throws IOException, RecordStoreException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(freeCode);
        out.writeUTF(freeCode);
        out.writeUTF("1066");
        out.writeUTF("text");
        out.writeUTF("info");
        out.writeInt(2);
        out.writeInt(2);
        out.writeInt(sent);
        store("DOWN_JOY_PAY_16" + serviceCode, bytes.toByteArray());
    }

    /** Test-only: a save slot record at the given stage, as saveGame writes it. */
    static byte[] save(int stage, int exp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {1, 0, 2, 0, 0, 0, 0});
        out.writeInt(exp);
        out.writeInt(exp);
        out.writeByte(stage);
        return bytes.toByteArray();
    }

    static void store(String name, byte[]... records) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        for (byte[] record : records) {
            store.addRecord(record, 0, record.length);
        }
        store.closeRecordStore();
    }

    /** Leaves the story dialog and the objective banner of a freshly loaded stage. */
    static void toPlay() {
        waitFor("the stage to load", () -> sceneState() == 22);
        press(SOFT2);
        press(FIRE);
        waitFor("play", () -> !GameDriver.<Boolean>get(scene(), "finished"));
    }
}
