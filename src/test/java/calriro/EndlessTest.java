/*
 * Runs the tutorial prompt twice. Unpaid, the payment screen opens, a send fails, and declining
 * leaves the game screen on the prompt. With service "00" recorded as paid, SOFT2 switches the
 * screen to state -13 with stage 1.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.sms.SmsPayCanvas;

/** Endless mode behind payment "00", and the payment screen itself. */
public class EndlessTest {
    @Test
    public void unpaidStaysAtThePromptAndPaidStartsStageOne() throws Exception {
        start();
        title();
        toTutorialPrompt();
        press(SOFT2);
        waitFor("the payment screen", () -> current() instanceof SmsPayCanvas);
        SmsPayCanvas pay = (SmsPayCanvas) current();
        assertEquals(10, GameDriver.<Byte>get(pay, "state").intValue());
        waitFor("the text", () -> GameDriver.<String[]>get(pay, "lines") != null);
        assertTrue(GameDriver.<String[]>get(pay, "lines").length > 1);
        // SOFT1 starts a send. The pay screen moves to state 11 at once, to 12 when the send
        // fails, and back to 10 with sentCount still 0.
        press(SOFT1);
        assertEquals(11, GameDriver.<Byte>get(pay, "state").intValue());
        waitFor("the failed send", () -> GameDriver.<Byte>get(pay, "state") == 12);
        waitFor("the text again", () -> GameDriver.<Byte>get(pay, "state") == 10);
        assertEquals(0, GameDriver.<Integer>get(pay, "sentCount").intValue());
        press(SOFT2);
        waitFor("the game screen", () -> current() == GameMIDlet.screen);
        press(FIRE);
        assertEquals(27, screenSubState());
        assertEquals(-12, screenState());
        assertFalse(SmsPayCanvas.isPaid("00", "4"));

        // Deletes the store for "00" before paid() adds its record.
        SmsPayCanvas.deleteStore("00");
        paid("00");
        press(SOFT2);
        assertEquals(-13, screenState());
        assertEquals(1, GameDriver.<Byte>get(scene(), "stage").intValue());
        waitFor("stage 1", () -> sceneState() == 22);
    }
}
