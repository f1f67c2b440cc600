/*
 * Checks replay of a saved log on the datalog screen. Each test writes a three-packet log at the
 * fixed path before opening the screen, since the seekbar range is already set when setup returns.
 * The seekbar and the previous and next buttons step through packets. Play runs to the end and
 * then restores the buttons, and pause or dragging the seekbar stops play.
 */
package test.example.prospeedblack;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static test.example.prospeedblack.Start.idleUntil;

public class DatalogTest extends BoxTest {
    /**
     * This is the path the data and graph screens save to, so the replayed lines follow the same
     * format those screens write.
     */
    private final File log = new File("/sdcard/BLACKDTL.blk");

    /** Saves three packets, rpm 1000, 2000 and 3000, recorded at 10:00:00, 10:00:01 and 10:00:02. */
    private datalog replay() throws Exception {
        // Each line is box.packet() built from the current rpm and tps, then an underscore and a
        // time. The footer matches the boxname and boxversion extras that BoxTest puts in the
        // intent.
        try (FileWriter out = new FileWriter(log)) {
            for (int i = 0; i < 3; i++) {
                box.rpm = 1000 * (i + 1);
                box.tps = 10 * (i + 1);
                out.write(box.packet() + "_10:00:0" + i + "\r\n");
            }
            out.write("Black_V1.00.00\r\n");
        }
        return open(datalog.class);
    }

    @After
    public void deleteLog() {
        log.delete();
    }

    @Test
    public void stepsThroughThePacketsBySeekbarAndButtons() throws Exception {
        datalog screen = replay();
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // Three packets give a maximum of 2, one step for each packet after the first.
        assertEquals(2, bar.getMax());
        // Setting progress in code, without touch, still shows packet 1: rpm 2000 with time
        // 10:00:01.
        bar.setProgress(1);
        assertEquals("2000", text(screen, R.id.txtrpm));
        assertEquals("10:00:01", text(screen, R.id.txttime));
        screen.findViewById(R.id.btnnext).performClick();
        assertEquals("3000", text(screen, R.id.txtrpm));
        assertEquals("30", text(screen, R.id.txttps));
        // tps 30 gives band drawable tbg3, and tps 20 gives tbg2.
        assertEquals(R.drawable.tbg3, background(screen.findViewById(R.id.gtps)));
        assertEquals("10:00:02", text(screen, R.id.txttime));
        assertEquals(2, bar.getProgress());
        screen.findViewById(R.id.btnprev).performClick();
        assertEquals("2000", text(screen, R.id.txtrpm));
        assertEquals(R.drawable.tbg2, background(screen.findViewById(R.id.gtps)));
    }

    @Test
    public void playsToTheEndThenFreesTheButtons() throws Exception {
        datalog screen = replay();
        View play = screen.findViewById(R.id.btnplayrec);
        // While playing, next is disabled. When play reaches the last packet it re-enables play
        // and next, disables pause and leaves progress at 2.
        play.performClick();
        assertFalse(screen.findViewById(R.id.btnnext).isEnabled());
        idleUntil(play::isEnabled);
        assertEquals("3000", text(screen, R.id.txtrpm));
        assertEquals(2, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertTrue(screen.findViewById(R.id.btnnext).isEnabled());
        assertFalse(screen.findViewById(R.id.btnpauserec).isEnabled());
    }

    @Test
    public void pauseAndDraggingStopPlay() throws Exception {
        datalog screen = replay();
        View play = screen.findViewById(R.id.btnplayrec);
        View pause = screen.findViewById(R.id.btnpauserec);
        play.performClick();
        pause.performClick();
        assertTrue(play.isEnabled());
        assertFalse(pause.isEnabled());

        // Restarting play and then dragging the seekbar, with a down event and then a move event,
        // stops play just as pause does, and it also leaves prev enabled.
        play.performClick();
        SeekBar bar = screen.findViewById(R.id.seekbar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        assertTrue(play.isEnabled());
        assertFalse(pause.isEnabled());
        assertTrue(screen.findViewById(R.id.btnprev).isEnabled());
    }

    @Test
    public void cannotPlayWithoutALog() {
        // With no log file, play starts disabled and the seekbar range is 0.
        log.delete();
        datalog screen = open(datalog.class);
        assertFalse(screen.findViewById(R.id.btnplayrec).isEnabled());
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
    }
}
