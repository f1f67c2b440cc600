/*
 * Replacement for the constants of com.akexorcist:bluetoothspp, which no registry serves: only
 * those that this app names, written from its calls.
 */
package app.akexorcist.bluetoothspp;

public class BluetoothState {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final boolean DEVICE_ANDROID = true;
    public static final boolean DEVICE_OTHER = false;

    public static final int REQUEST_CONNECT_DEVICE = 384;
    public static final int REQUEST_ENABLE_BT = 385;

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
