/*
 * Drives a paid player into stage 1 and has the player damage itself until the revive payment
 * screen opens. It then declines that payment and checks the defeat and the return to the title.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.sms.SmsPayCanvas;

/** The player's death asks for the revive payment "01"; unpaid, the defeat leads to the title. */
public class DeathTest {
    @Test
    public void unpaidReviveEndsInDefeatThenTitle() throws Exception {
        start();
        title();
        // Records service "00" as paid, so that SOFT2 at the tutorial prompt loads stage 1.
        paid("00");
        toTutorialPrompt();
        press(SOFT2);
        toPlay();
        player().selfDamage();
        waitFor("the revive payment", () -> current() instanceof SmsPayCanvas);
        press(SOFT2);
        waitFor("the game screen", () -> current() == GameMIDlet.screen);
        press(FIRE);
        waitFor("the defeat", () -> sceneState() == 26);
        assertEquals(1, GameDriver.<Byte>get(scene(), "subState").intValue());
        assertFalse(SmsPayCanvas.isPaid("01", "2"));
        title();
    }
}
