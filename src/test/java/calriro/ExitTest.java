/*
 * Moves left from the first title entry to the last one (6) and fires it. It then waits for the
 * frame thread to stop and for the emulator to drop this MIDlet.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitFromTheTitleDestroysTheMidlet() {
        start();
        title();
        press(LEFT);
        assertEquals(6, GameDriver.<Byte>get(GameMIDlet.screen, "titleIndex").intValue());
        display().keyPressed(FIRE);
        waitFor("the frame thread to stop", () -> !GameDriver.<Boolean>get(GameMIDlet.screen, "running"));
        waitFor("the MIDlet to go", () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
    }
}
