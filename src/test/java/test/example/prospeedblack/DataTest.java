/*
 * Drives the data screen against the box from BoxTest. The tests check that live values set on the
 * box reach each readout and needle, and that the mode control sends a command. They also check
 * that a broken packet is parsed only up to where it fails, and that recording writes a log when
 * the link drops. Waits go through Start.idleUntil with a condition. Recorded lines are read from
 * the static data.recordedLines.
 */
package test.example.prospeedblack;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static test.example.prospeedblack.Start.idleUntil;

public class DataTest extends BoxTest {

    /**
     * 0x0BB8 is 3000 and 0x1F4 is 500, the texts expected for txtrpm and txtfreq. The 0 to 4095
     * fields match value × 5 / 4095 at two decimals: 0x800 (2048) gives 2.50, 1024 gives 1.25,
     * 3276 gives 4.00 and 410 gives 0.50.
     */
    private void setLiveValues() {
        box.rpm = 0x0BB8;
        box.tps = 50;
        box.frpIn = 0x800;
        box.frpOut = 4095;
        box.mapIn = 0;
        box.mapOut = 1024;
        box.map = 100;
        box.mafIn = 3276;
        box.mafOut = 410;
        box.maf = 60;
        box.injIn = 128;
        box.injOut = 128;
        box.liveSpeed = 120;
        box.frequency = 0x1F4;
    }

    @Test
    public void pollsTheBoxAndShowsEveryField() throws Exception {
        setLiveValues();
        data screen = open(data.class);
        // Waits until the rpm text shows before checking the rest, so every later assertion reads
        // a packet that has already been displayed.
        idleUntil(() -> text(screen, R.id.txtrpm).equals("3000"));
        assertEquals("OFF", text(screen, R.id.mode));
        assertEquals("50", text(screen, R.id.txttps));
        assertEquals("2.50", text(screen, R.id.frpin));
        assertEquals("5.00", text(screen, R.id.frpout));
        assertEquals("0.00", text(screen, R.id.mapin));
        assertEquals("1.25", text(screen, R.id.mapout));
        assertEquals("100", text(screen, R.id.map));
        assertEquals("4.00", text(screen, R.id.mafin));
        assertEquals("0.50", text(screen, R.id.mafout));
        assertEquals("60", text(screen, R.id.maf));
        // injIn and injOut are both 128, yet they show 750 and 833, and injall shows their sum,
        // 1583.
        assertEquals("750", text(screen, R.id.injin));
        assertEquals("833", text(screen, R.id.injout));
        assertEquals("1583", text(screen, R.id.injall));
        assertEquals("120", text(screen, R.id.spd));
        assertEquals("500", text(screen, R.id.txtfreq));
        // Angles come from each view's last RotateAnimation. rpm 3000 gives 137.4 degrees and tps
        // 50 gives 147.5.
        assertEquals(137.4f, needle(screen.findViewById(R.id.grpm)), 0.01f);
        assertEquals(147.5f, needle(screen.findViewById(R.id.gtps)), 0.01f);

        // Clicking mode turns its text from OFF to 1 and sends >>>Y to the box.
        screen.findViewById(R.id.mode).performClick();
        idleUntil(() -> text(screen, R.id.mode).equals("1"));
        assertTrue(box.received.contains(">>>Y"));
    }

    @Test
    public void aBrokenPacketChangesNothingAfterTheFieldWhereItFails() {
        data screen = open(data.class);
        // The first, whole packet sets every field from the box's default values, leaving frpin at
        // 0.00 and spd at 0.
        screen.cutval(box.packet());
        box.rpm = 1000;
        box.tps = 10;
        String packet = box.packet();
        // Characters 12 to 14 are replaced with XYZ. rpm and tps, ahead of them, update, while
        // frpin, after them, keeps 0.00.
        screen.cutval(packet.substring(0, 12) + "XYZ" + packet.substring(15));
        assertEquals("1000", text(screen, R.id.txtrpm));
        assertEquals("10", text(screen, R.id.txttps));
        assertEquals("0.00", text(screen, R.id.frpin));
        box.frpIn = 4095;
        box.liveSpeed = 99;
        // A packet cut to 40 characters still updates frpin to 5.00. spd lies beyond the cut, so
        // it keeps 0 rather than taking 99.
        screen.cutval(box.packet().substring(0, 40));
        assertEquals("5.00", text(screen, R.id.frpin));
        assertEquals("0", text(screen, R.id.spd));
    }

    @Test
    public void recordsWithABlinkingIconAndSavesWhenTheLinkIsLost() throws Exception {
        // The log path is fixed, and DatalogTest and GraphTest use it too, so the file is deleted
        // before and after the test.
        File log = new File("/sdcard/BLACKDTL.blk");
        log.delete();
        data screen = open(data.class);
        View play = screen.findViewById(R.id.btnplayrec);
        idleUntil(play::isEnabled);
        play.performClick();
        idleUntil(() -> data.recordedLines.size() >= 11);
        assertEquals(R.drawable.recicon1, background(screen.findViewById(R.id.btnrec)));
        screen.findViewById(R.id.btnpauserec).performClick();
        assertEquals(R.drawable.recicon, background(screen.findViewById(R.id.btnrec)));
        int recorded = data.recordedLines.size();

        // drop ends the link. The screen then saves the log, shows Save Data Complete and
        // finishes.
        box.drop();
        idleUntil(() -> "Save Data Complete".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Splitting on CRLF with limit -1 keeps the empty string after the last line break. That
        // gives the recorded lines, plus the footer, plus one.
        String[] lines = new String(Files.readAllBytes(log.toPath())).split("\r\n", -1);
        assertEquals(recorded + 2, lines.length);
        // Each recorded line is a packet, an underscore and a time H:MM:SS whose hour may be space
        // padded. The footer is boxname_boxversion from the intent extras.
        assertTrue(lines[0].matches(box.packet() + "_[ \\d]\\d:\\d\\d:\\d\\d"));
        assertEquals("Black_V1.00.00", lines[recorded]);
        log.delete();
    }
}
