/*
 * Replacement for the serial-port class of com.akexorcist:bluetoothspp, which no registry serves:
 * written from this app's calls alone, over Android's Bluetooth API. It opens an RFCOMM link to a
 * serial-port (SPP) device, cuts what the device sends into lines at CR LF and reports each line
 * and each change of the link on the UI thread.
 */
package app.akexorcist.bluetoothspp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothSPP {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler;
    private OnDataReceivedListener dataListener;
    private BluetoothConnectionListener connectionListener;
    private boolean serviceAvailable;
    private volatile int state = BluetoothState.STATE_NONE;
    private volatile BluetoothSocket socket;

    public BluetoothSPP(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    public boolean isBluetoothAvailable() {
        return adapter != null;
    }

    public boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    public void setupService() {
        serviceAvailable = true;
    }

    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    /**
     * Readies the service for a link. Every link is made to the serial-port profile, whatever the
     * device.
     */
    public void startService(boolean isAndroidDevice) {
        state = BluetoothState.STATE_LISTEN;
    }

    public void stopService() {
        endLink(socket);
        serviceAvailable = false;
        state = BluetoothState.STATE_NONE;
    }

    public int getServiceState() {
        return state;
    }

    public void connect(Intent data) {
        connect(data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS));
    }

    /**
     * Links to the device off the UI thread, then reads its lines on that thread until the link
     * ends. Only a service that is set up makes links.
     */
    public void connect(final String address) {
        if (!serviceAvailable) return;
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        state = BluetoothState.STATE_CONNECTING;
        new Thread(new Runnable() {
            public void run() {
                BluetoothSocket linked;
                try {
                    linked = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    linked.connect();
                } catch (IOException e) {
                    state = BluetoothState.STATE_NONE;
                    handler.post(new Runnable() {
                        public void run() {
                            if (connectionListener != null) connectionListener.onDeviceConnectionFailed();
                        }
                    });
                    return;
                }
                synchronized (BluetoothSPP.this) {
                    socket = linked;
                    state = BluetoothState.STATE_CONNECTED;
                }
                final String name = device.getName();
                handler.post(new Runnable() {
                    public void run() {
                        if (connectionListener != null) connectionListener.onDeviceConnected(name, address);
                    }
                });
                read(linked);
            }
        }).start();
    }

    private void read(BluetoothSocket linked) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            InputStream in = linked.getInputStream();
            int b;
            int previous = -1;
            while ((b = in.read()) != -1) {
                if (previous == '\r' && b == '\n') {
                    byte[] bytes = line.toByteArray();
                    line.reset();
                    receive(Arrays.copyOf(bytes, bytes.length - 1));
                } else {
                    line.write(b);
                }
                previous = b;
            }
        } catch (IOException e) {
            // the link is lost as when the stream ends
        }
        endLink(linked);
    }

    private void receive(final byte[] data) {
        handler.post(new Runnable() {
            public void run() {
                if (dataListener != null) dataListener.onDataReceived(data, new String(data));
            }
        });
    }

    /** Closes the link once, whoever ends it first, and reports it. */
    private void endLink(BluetoothSocket linked) {
        synchronized (this) {
            if (linked == null || socket != linked) return;
            socket = null;
            state = BluetoothState.STATE_NONE;
        }
        try {
            linked.close();
        } catch (IOException e) {
            // already closed
        }
        handler.post(new Runnable() {
            public void run() {
                if (connectionListener != null) connectionListener.onDeviceDisconnected();
            }
        });
    }

    public void disconnect() {
        endLink(socket);
    }

    public void send(String data, boolean crlf) {
        BluetoothSocket linked = socket;
        if (linked == null) return;
        try {
            linked.getOutputStream().write((crlf ? data + "\r\n" : data).getBytes());
        } catch (IOException e) {
            // the reading side reports a lost link
        }
    }
}
