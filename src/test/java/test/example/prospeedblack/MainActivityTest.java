/*
 * Runs the sign-in screen against the Box. It covers linking through the device list, turning
 * Bluetooth on, recovering from a failed link, reading the box's name, version and password,
 * checking a typed password, the offline log and the exit prompt. Replies reach the screen as
 * posts to the main looper from the link's reading thread, so checks wait with idleUntil.
 */
package test.example.prospeedblack;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static test.example.prospeedblack.Start.connect;
import static test.example.prospeedblack.Start.idleUntil;
import static test.example.prospeedblack.Start.launch;
import static test.example.prospeedblack.Start.status;

public class MainActivityTest extends BoxTest {

    /**
     * Launches sign-in and links it to the box. It returns once the status ends in Connected,
     * matching only that suffix so any shown name passes.
     */
    private MainActivity connected() throws Exception {
        MainActivity main = (MainActivity) launch();
        connect(main);
        idleUntil(() -> status(main).endsWith(" Connected."));
        return main;
    }

    @Test
    public void connectsThroughTheDeviceListAndTellsOfALostLink() throws Exception {
        MainActivity main = connected();
        assertEquals("Status : Black Connected.", status(main));

        // drop makes the box close its feed, and BluetoothSPP reads that end of stream as a
        // disconnect.
        box.drop();
        idleUntil(() -> status(main).equals("Status : Bluetooth Not Connect."));
    }

    @Test
    public void asksToTurnBluetoothOnAndClosesOnRefusal() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity main = launch();
        // With the adapter off, the screen must ask for Bluetooth with ACTION_REQUEST_ENABLE
        // started for a result; this same intent is handed back with the answer.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth was not enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectsOnceBluetoothIsTurnedOn() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity main = launch();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // The adapter is switched on before the result arrives, as a yes would leave it, so the
        // link that follows can be made.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);

        connect(main);
        idleUntil(() -> status(main).equals("Status : Black Connected."));
    }

    @Test
    public void aFailedConnectionResetsBluetoothAndStartsTheScreenAgain() throws Exception {
        box.outOfReach = true;
        Activity main = launch();
        connect(main);
        idleUntil(() -> status(main).equals("Status : Unable To Connect."));
        assertEquals("Reset Devices.", ShadowToast.getTextOfLatestToast());
        // The reset first switches the adapter off. The checks after the screen finishes show that
        // the adapter was switched back on and the screen was relaunched with its own starting
        // intent.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        idleUntil(main::isFinishing);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(main.getIntent(), shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void identifiesTheBoxAndSignsInWithItsPassword() throws Exception {
        box.password = "AB12";
        MainActivity main = connected();
        // The box answers a password request with <P and its password, after the link is up, so
        // this reply needs its own wait.
        idleUntil(() -> "AB12".equals(main.passWord));
        // Name and version come from the box's reply to ~, which joins them with an underscore.
        assertEquals("Black", main.boxName);
        assertEquals("V1.00.00", main.boxVersion);

        ((EditText) main.findViewById(R.id.txtpass)).setText("AB12");
        main.findViewById(R.id.btnsubmit).performClick();
        // Processing shows at once on the click, before any reply from the box.
        assertEquals("Status : Processing Data.", status(main));
        idleUntil(() -> status(main).equals("Status : Sign In Successful."));
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The home intent must carry exactly the extras that HomeTest builds its menu with.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(home.class.getName(), home.getComponent().getClassName());
        assertEquals(Box.ADDRESS, home.getStringExtra("address"));
        assertEquals("Black", home.getStringExtra("boxname"));
        assertEquals("V1.00.00", home.getStringExtra("boxversion"));
    }

    @Test
    public void identifiesAPromaxBox() throws Exception {
        box.name = "Promax";
        box.version = "V2.00.01";
        MainActivity main = connected();
        // A box with another name still gives its default password 1234.
        idleUntil(() -> "1234".equals(main.passWord));
        assertEquals("Promax", main.boxName);
        assertEquals("V2.00.01", main.boxVersion);
    }

    @Test
    public void refusesAShortOrWrongPassword() throws Exception {
        MainActivity main = connected();
        idleUntil(() -> "1234".equals(main.passWord));
        EditText pass = main.findViewById(R.id.txtpass);

        pass.setText("123");
        main.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Status : Please Insert 4 Characters.", status(main));
        // A short entry is refused and cleared without waiting for the box.
        assertEquals("", pass.getText().toString());

        box.received.clear();
        pass.setText("4321");
        main.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Status : Please Try Again.", status(main));
        assertEquals("", pass.getText().toString());
        // received was cleared before the wrong try, so this shows that a refusal sends ~ to the
        // box again.
        idleUntil(() -> box.received.contains("~"));
    }

    @Test
    public void opensTheSavedLogOfflineOnlyWhenThereIsOne() throws Exception {
        File log = new File("/sdcard/BLACKDTL.blk");
        log.delete();
        Activity main = launch();
        main.findViewById(R.id.btnoffline).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        try (FileWriter out = new FileWriter(log)) {
            out.write("0000\r\nBlack_V1.00.00\r\n");
        }
        main.findViewById(R.id.btnoffline).performClick();
        assertEquals(datalog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Status : Offline Mode.", status(main));
        // The log is removed so that later tests start without one.
        log.delete();
    }

    @Test
    public void asksBeforeExiting() throws Exception {
        Activity main = launch();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Program.", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
