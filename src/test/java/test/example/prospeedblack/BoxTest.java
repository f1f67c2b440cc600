package test.example.prospeedblack;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Each test runs with Bluetooth on and the stand-in box paired, switched off at the end. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTest {
    protected Box box;

    @Before
    public void pairBox() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        box = new Box();
    }

    /** Switching the box off ends the link, and each screen's handler of a lost link ends its polling task. */
    @After
    public void switchOffBox() throws InterruptedException {
        box.off();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Opens a tool screen as the menu does, for the box signed in to. */
    static <T extends Activity> T open(Class<T> screen) {
        return build(screen).setup().get();
    }

    static <T extends Activity> ActivityController<T> build(Class<T> screen) {
        Intent intent = new Intent().putExtra("address", Box.ADDRESS).putExtra("boxname", "Black")
                .putExtra("boxversion", "V1.00.00");
        return Robolectric.buildActivity(screen, intent);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The angle that a needle was last turned to. */
    static float needle(View view) throws ReflectiveOperationException {
        Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
        to.setAccessible(true);
        return to.getFloat(view.getAnimation());
    }

    /** The drawable that a view's background was set from. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
