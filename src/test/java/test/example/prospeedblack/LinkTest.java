/*
 * Runs each of the five live screens against the Box over Robolectric's Bluetooth. A link that the
 * box drops or that never forms must close the screen, and a destroyed screen must close its
 * socket. Data and graph must also keep their recorded lines until a save succeeds. Loops clear
 * box.received first, so a wait for a command sees only what the newly opened screen sent.
 */
package test.example.prospeedblack;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static test.example.prospeedblack.Start.idleUntil;

/** The live screens each end on a lost link, and return to sign-in when no link can be made. */
public class LinkTest extends BoxTest {
    private static final List<Class<? extends Activity>> LIVE =
            Arrays.asList(data.class, gauge.class, graph.class, setting.class, password.class);

    @Test
    public void aLostLinkClosesEachLiveScreen() throws Exception {
        for (Class<? extends Activity> screen : LIVE) {
            box.received.clear();
            Activity live = open(screen);
            // The first logged command shows that the link is up and the screen is talking. drop
            // then makes the box close its feed, and BluetoothSPP's reader takes the end of the
            // stream as a lost link.
            idleUntil(() -> !box.received.isEmpty());
            box.drop();
            idleUntil(live::isFinishing);
        }
    }

    @Test
    public void aDestroyedLiveScreenEndsItsLink() throws Exception {
        for (Class<? extends Activity> screen : LIVE) {
            box.received.clear();
            ActivityController<? extends Activity> live = build(screen).setup();
            idleUntil(() -> !box.received.isEmpty());
            // the link that the box serves, as on a rotation or when the system reclaims the screen
            BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Box.ADDRESS)
                    .createRfcommSocketToServiceRecord(UUID.randomUUID());
            live.pause().stop().destroy();
            idleUntil(() -> !link.isConnected());
        }
    }

    @Test
    public void aFailedConnectionReturnsToSignInAfterHalfASecond() throws Exception {
        box.outOfReach = true;
        for (Class<? extends Activity> screen : LIVE) {
            long opened = System.currentTimeMillis();
            Activity live = open(screen);
            // peek leaves the intent queued, so the next line can still take it and check it.
            idleUntil(() -> shadowOf(live).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
            // The screen's name is the failure message, so a screen that went back too soon is
            // named.
            assertTrue(screen.getName(), System.currentTimeMillis() - opened >= 500);
        }
    }

    /** A save that cannot be written tells of no success and keeps the lines for the next one. */
    @Test
    public void dataAndGraphSaveTheRecordedLinesWhenTheConnectionFails() throws Exception {
        box.outOfReach = true;
        File log = new File("/sdcard/BLACKDTL.blk");
        for (Class<? extends Activity> screen : Arrays.asList(data.class, graph.class)) {
            log.delete();
            assertTrue(log.mkdir()); // a folder where the log goes: the first save cannot be written
            ShadowToast.reset();
            data.recordedLines.add(box.packet() + "_10:00:00");
            Activity unwritten = open(screen);
            idleUntil(() -> shadowOf(unwritten).peekNextStartedActivity() != null);
            // The failed save must keep the line. Because the list must hold only this one line,
            // the previous turn's successful save must have emptied it.
            idleUntil(() -> data.recordedLines.size() == 1);
            log.delete();
            open(screen);
            idleUntil(() -> "Save Data Complete".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(box.packet() + "_10:00:00\r\nBlack_V1.00.00\r\n", new String(Files.readAllBytes(log.toPath())));
        }
        log.delete();
    }
}
