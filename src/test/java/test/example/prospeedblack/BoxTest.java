package test.example.prospeedblack;

import android.bluetooth.BluetoothAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @After
    public void switchOffBox() throws InterruptedException {
        box.off();
    }
}
