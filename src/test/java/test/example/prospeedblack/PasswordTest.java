/*
 * Changes the box password from the password screen and checks what the screen refuses, with the
 * Box as the device. A change must reach the box as >>>P followed by the new four characters,
 * which the Box stores. A later sign-in must then read the new password back.
 */
package test.example.prospeedblack;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static test.example.prospeedblack.Start.connect;
import static test.example.prospeedblack.Start.idleUntil;
import static test.example.prospeedblack.Start.launch;

public class PasswordTest extends BoxTest {

    /** Types the three passwords, submits them and tells the status shown; every field must empty. */
    private static String submit(password screen, String old, String fresh, String again) {
        int[] ids = {R.id.oldpass, R.id.newpass, R.id.renewpass};
        String[] typed = {old, fresh, again};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(typed[i]);
        }
        screen.findViewById(R.id.btnsubmit).performClick();
        for (int id : ids) {
            assertEquals("", ((EditText) screen.findViewById(id)).getText().toString());
        }
        // The screen reports each outcome as a toast that carries the status text.
        return ShadowToast.getTextOfLatestToast();
    }

    private password opened() throws Exception {
        password screen = open(password.class);
        View submit = screen.findViewById(R.id.btnsubmit);
        // An enabled submit button and a $ sent to the box mean the link is live before anything
        // is typed.
        idleUntil(() -> submit.isEnabled() && box.received.contains("$"));
        // After that, half a second more of idling passes before the screen is handed back.
        long until = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > until);
        return screen;
    }

    @Test
    public void changesThePasswordThatSignInThenTakes() throws Exception {
        password screen = opened();
        assertEquals("Status : Change Password Complete.", submit(screen, "1234", "9876", "9876"));
        idleUntil(() -> box.received.contains(">>>P9876"));
        idleUntil(() -> box.password.equals("9876"));
        screen.onBackPressed();

        MainActivity main = (MainActivity) launch();
        connect(main);
        idleUntil(() -> "9876".equals(main.passWord));
    }

    @Test
    public void refusesShortMismatchedOrWrongPasswords() throws Exception {
        password screen = opened();
        assertEquals("Status : Please Insert 4 Characters.", submit(screen, "1234", "987", "987"));
        assertEquals("Status : Password Not Match.", submit(screen, "1234", "9876", "9875"));
        // A wrong old password gets the same message as a mismatch, and none of the three refusals
        // changes the box's password.
        assertEquals("Status : Password Not Match.", submit(screen, "4321", "9876", "9876"));
        assertEquals("1234", box.password);
    }
}
