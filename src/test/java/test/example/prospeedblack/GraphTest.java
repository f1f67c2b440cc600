/*
 * Checks the graph screen. Starting plots the polled values as series, and stopping halts the
 * polls and shows horizontal labels. A tap on the stopped plot fills the rec labels with that
 * sample and moves a cursor series there, and start then resumes polling. A second test records
 * while plotting and expects the log saved when the link drops.
 */
package test.example.prospeedblack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static test.example.prospeedblack.Start.idleUntil;

public class GraphTest extends BoxTest {

    /**
     * Reads the Y of the first point whose X lies between 0 and 100.
     */
    private static double firstY(Series<?> series) {
        return ((DataPointInterface) series.getValues(0, 100).next()).getY();
    }

    /**
     * Counts every $ command the box has received so far. A count that stops growing shows that
     * polling has stopped.
     */
    private long polls() {
        return box.received.stream().filter("$"::equals).count();
    }

    /**
     * Sends a down event and, 50 ms later, an up event at the same point, so the plot receives one
     * tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void plotsStopsShowsATappedSampleAndStartsAgain() throws Exception {
        box.rpm = 3000;
        box.tps = 50;
        box.frpIn = 0x800;
        graph screen = open(graph.class);
        View start = screen.findViewById(R.id.btnstart);
        idleUntil(start::isEnabled);
        ((CheckBox) screen.findViewById(R.id.chkfrpin)).setChecked(true);
        start.performClick();
        GraphView plot = screen.findViewById(R.id.graph);
        Series<?> rpm = plot.getSeries().get(0);
        idleUntil(() -> rpm.getHighestValueX() >= 10);
        // rpm 3000 plots as 60 and tps 50 as 50. frp 2048, shown as 2.50, also plots as 50.
        assertEquals(60, firstY(rpm), 0);
        assertEquals(50, firstY(plot.getSeries().get(1)), 0);
        assertEquals(50, firstY(plot.getSeries().get(3)), 0);
        assertTrue(plot.getSeries().get(2).isEmpty());
        assertEquals("2.50", text(screen, R.id.recfrpin));

        screen.findViewById(R.id.btnstop).performClick();
        assertTrue(plot.getGridLabelRenderer().isHorizontalLabelsVisible());
        // Lets 300 ms pass after stop, then expects no new $ in the following 500 ms.
        long until = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > until);
        long stopped = polls();
        long later = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > later);
        assertEquals(stopped, polls());

        // Draws the plot once into a bitmap of its own size before tapping its centre.
        plot.draw(new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(plot, plot.getWidth() / 2f, plot.getHeight() / 2f);
        // A tapped sample shows frpin as 2.5, not the live 2.50. spd, whose series is empty, shows
        // an empty label.
        idleUntil(() -> text(screen, R.id.recfrpin).equals("2.5"));
        assertEquals("3000", text(screen, R.id.recrpm));
        assertEquals("50", text(screen, R.id.rectps));
        assertEquals("", text(screen, R.id.recspd));
        // Series 9 is the cursor: its lowest and highest X both equal the tapped X, and the
        // viewport then begins 8 units before it.
        Series<?> cursor = plot.getSeries().get(9);
        double tapped = cursor.getHighestValueX();
        assertEquals(tapped, cursor.getLowestValueX(), 0);
        assertEquals(tapped - 8, plot.getViewport().getMinX(false), 0);

        // Start disables itself and polling resumes, so more than three new polls arrive.
        start.performClick();
        assertFalse(start.isEnabled());
        idleUntil(() -> polls() > stopped + 3);
    }

    @Test
    public void recordsAndSavesWhenTheLinkIsLost() throws Exception {
        File log = new File("/sdcard/BLACKDTL.blk");
        log.delete();
        graph screen = open(graph.class);
        View start = screen.findViewById(R.id.btnstart);
        idleUntil(start::isEnabled);
        start.performClick();
        screen.findViewById(R.id.btnplayrec).performClick();
        // The graph screen fills the same static data.recordedLines that the data screen uses.
        idleUntil(() -> data.recordedLines.size() >= 3);

        // Dropping the link saves the log and closes the screen. The file begins with a packet
        // line and ends with the footer followed by CRLF.
        box.drop();
        idleUntil(() -> "Save Data Complete".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        String saved = new String(Files.readAllBytes(log.toPath()));
        assertTrue(saved.startsWith(box.packet() + "_"));
        assertTrue(saved.endsWith("\r\nBlack_V1.00.00\r\n"));
        log.delete();
    }
}
