/*
 * Checks the signed-in menu screen. Each of its six buttons must open one tool screen that carries
 * the box address, and only data and graph also get the box name and version. Back must ask before
 * the screen closes.
 */
package test.example.prospeedblack;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Starts the menu with the address, name and version extras that MainActivityTest requires
     * sign-in to pass on; setup() takes the activity through create, start and resume.
     */
    private Activity menu() {
        Intent signedIn = new Intent().putExtra("address", Box.ADDRESS).putExtra("boxname", "Black")
                .putExtra("boxversion", "V1.00.00");
        return Robolectric.buildActivity(home.class, signedIn).setup().get();
    }

    @Test
    public void opensEachToolWithTheAddressAndTheBoxToDataAndGraph() {
        Activity menu = menu();
        int[] buttons = {R.id.btnsetting, R.id.btnpassword, R.id.btndata, R.id.btndatalog, R.id.btngauge, R.id.btngraph};
        Class<?>[] screens = {setting.class, password.class, data.class, datalog.class, gauge.class, graph.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each turn sees only the
            // screen that its own click started.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(Box.ADDRESS, next.getStringExtra("address"));
            boolean named = screens[i] == data.class || screens[i] == graph.class;
            assertEquals(named ? "Black" : null, next.getStringExtra("boxname"));
            assertEquals(named ? "V1.00.00" : null, next.getStringExtra("boxversion"));
        }
        // An empty queue after all six turns means no click started a second screen.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void asksBeforeExiting() {
        Activity menu = menu();
        menu.onBackPressed();
        assertEquals("Exit Program.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog click takes effect through the main looper, so the looper is drained before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
