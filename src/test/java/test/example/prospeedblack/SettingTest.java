/*
 * Reads, edits and sends the three settings of the setting screen against the Box. The Box answers
 * >>>I$ with <X, then frp and inj as two hex digits of their byte and speed as three hex digits in
 * tenths. It stores a >>>X command in the same layout. The tests check the shown text, the icons
 * and the speed bar, including at each range's ends.
 */
package test.example.prospeedblack;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static test.example.prospeedblack.Start.idleUntil;

public class SettingTest extends BoxTest {

    private static void press(setting screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    private setting read() throws Exception {
        setting screen = open(setting.class);
        View send = screen.findViewById(R.id.send);
        // A reply to >>>I$ together with an enabled send button marks a finished read.
        idleUntil(() -> box.received.contains(">>>I$") && send.isEnabled());
        return screen;
    }

    @Test
    public void readsTheSettingsWithTheirIconsAndBar() throws Exception {
        box.frp = -10;
        box.inj = 23;
        box.speed = 250;
        setting screen = read();
        assertEquals("-10", text(screen, R.id.frp));
        assertEquals("23", text(screen, R.id.inj));
        // A speed of 250 tenths shows as 25.0, while the bar holds the raw 250.
        assertEquals("25.0", text(screen, R.id.spd));
        assertEquals(R.drawable.setp1, background(screen.findViewById(R.id.imgfrp)));
        assertEquals(R.drawable.setn4, background(screen.findViewById(R.id.imginj)));
        assertEquals(250, ((ProgressBar) screen.findViewById(R.id.pgspd)).getProgress());
        assertTrue(screen.findViewById(R.id.rfrp).isEnabled());
    }

    @Test
    public void editsAndSendsTheSettingsThenReadsThemBack() throws Exception {
        box.frp = -10;
        box.inj = 23;
        box.speed = 250;
        setting screen = read();
        press(screen, R.id.rfrp, 1);
        // Thirty-three presses down from 23 cross zero to -10, which moves the inj icon from setn4
        // to setp1.
        press(screen, R.id.linj, 33);
        press(screen, R.id.rspd, 2);
        assertEquals("-9", text(screen, R.id.frp));
        assertEquals("-10", text(screen, R.id.inj));
        assertEquals("25.2", text(screen, R.id.spd));
        assertEquals(R.drawable.setp1, background(screen.findViewById(R.id.imginj)));
        assertEquals(252, ((ProgressBar) screen.findViewById(R.id.pgspd)).getProgress());

        box.received.clear();
        screen.findViewById(R.id.send).performClick();
        idleUntil(() -> "Send Data Complete.".equals(ShadowToast.getTextOfLatestToast()));
        // F7 and F6 are -9 and -10 as bytes, and 0FC is 252, so the command carries the edited
        // values.
        assertEquals(">>>XF7F60FC", box.received.get(0));
        assertEquals(-9, box.frp);
        assertEquals(-10, box.inj);
        assertEquals(252, box.speed);
        box.frp = 5;
        // The box's frp changes with no press of load, so the screen must read the settings again
        // by itself after sending.
        idleUntil(() -> text(screen, R.id.frp).equals("5"));
        assertEquals(R.drawable.setn1, background(screen.findViewById(R.id.imgfrp)));
    }

    @Test
    public void keepsEachValueWithinItsRange() throws Exception {
        box.frp = -78;
        box.inj = 48;
        box.speed = 3999;
        setting screen = read();
        press(screen, R.id.lfrp, 3);
        press(screen, R.id.rinj, 3);
        // Three steps down from -78 stop at -80, three up from 48 stop at 50, and two up from 3999
        // stop at 4000, shown as 400.0.
        press(screen, R.id.rspd, 2);
        assertEquals("-80", text(screen, R.id.frp));
        assertEquals(R.drawable.setp10, background(screen.findViewById(R.id.imgfrp)));
        assertEquals("50", text(screen, R.id.inj));
        assertEquals(R.drawable.setn10, background(screen.findViewById(R.id.imginj)));
        assertEquals("400.0", text(screen, R.id.spd));
        press(screen, R.id.lspd, 1);
        assertEquals("399.9", text(screen, R.id.spd));

        box.frp = 0;
        box.speed = 1;
        screen.findViewById(R.id.load).performClick();
        idleUntil(() -> text(screen, R.id.spd).equals("0.1"));
        assertEquals(R.drawable.set0, background(screen.findViewById(R.id.imgfrp)));
        press(screen, R.id.lspd, 2);
        // Two steps down from 1 stop at 0, which shows without a decimal.
        assertEquals("0", text(screen, R.id.spd));
    }
}
