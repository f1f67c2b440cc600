/*
 * Stand-in for the diagnostics box, a device that cannot be had here. It is no rebuild of the box:
 * it is a paired Bluetooth device that serves the app's link through Robolectric's Bluetooth
 * socket, one link at a time, and answers each command of the box's protocol from its own state,
 * which a test or the start sets.
 */
package test.example.prospeedblack;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class Box implements Runnable {
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public volatile String name = "Black";
    public volatile String version = "V1.00.00";
    public volatile String password = "1234";
    /** The settings: frp and inj as signed bytes, speed in tenths. */
    public volatile int frp, inj, speed;
    /** The live values that each packet carries. */
    public volatile int mode, rpm, tps, frpIn, frpOut, mapIn, mapOut, map, mafIn, mafOut, maf, injIn, injOut, liveSpeed, frequency;
    /** While set, every link that the app tries fails. */
    public volatile boolean outOfReach;
    /** Every line that the app sent, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final BluetoothDevice device;
    private volatile boolean on = true;
    private volatile boolean dropping;
    private boolean passwordAsked;
    private final Thread thread = new Thread(this, "box");

    /** Pairs the box with this phone and switches it on. */
    public Box() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends the current link from the box's side. */
    public void drop() {
        dropping = true;
    }

    /** Switches the box off, ending its link, and waits until it is off. */
    public void off() throws InterruptedException {
        on = false;
        thread.join();
    }

    public void run() {
        while (on) {
            BluetoothSocket socket;
            try {
                // Robolectric hands one socket to every caller until reset, and a closed one cannot connect again
                ShadowBluetoothDevice.reset();
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            } catch (IOException e) {
                return;
            }
            while (on && !outOfReach && !socket.isConnected()) {
                pause();
            }
            if (socket.isConnected()) {
                serve(socket);
            } else {
                close(socket);
                while (on && outOfReach) {
                    pause();
                }
            }
        }
    }

    private void serve(BluetoothSocket socket) {
        InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        StringBuilder line = new StringBuilder();
        try {
            while (on && !dropping && socket.isConnected()) {
                if (fromApp.available() == 0) {
                    pause();
                    continue;
                }
                line.append((char) fromApp.read());
                int end = line.length() - 2;
                if (end >= 0 && line.charAt(end) == '\r' && line.charAt(end + 1) == '\n') {
                    String reply = answer(line.substring(0, end));
                    line.setLength(0);
                    if (reply != null) {
                        toApp.write((reply + "\r\n").getBytes());
                        toApp.flush();
                    }
                }
            }
            // the app's side reads the end of its stream: the link is gone
            toApp.close();
        } catch (IOException e) {
            // the app's side has gone
        }
        dropping = false;
    }

    private String answer(String command) {
        received.add(command);
        if (command.equals("~")) {
            return name + "_" + version;
        } else if (command.equals(">>>Z")) {
            passwordAsked = true;
        } else if (command.equals(">>>Z$") || command.equals("$") && passwordAsked) {
            passwordAsked = false;
            return "<P" + password;
        } else if (command.equals("$")) {
            return packet();
        } else if (command.equals(">>>Y")) {
            mode = (mode + 1) % 3;
        } else if (command.equals(">>>I$")) {
            return "<X" + hex(frp & 0xFF, 2) + hex(inj & 0xFF, 2) + hex(speed, 3);
        } else if (command.startsWith(">>>X") && command.length() == 11) {
            frp = (byte) Integer.parseInt(command.substring(4, 6), 16);
            inj = (byte) Integer.parseInt(command.substring(6, 8), 16);
            speed = Integer.parseInt(command.substring(8, 11), 16);
        } else if (command.startsWith(">>>P") && command.length() == 8) {
            password = command.substring(4);
        }
        return null;
    }

    /** One live packet: each value at its place, unused places 0. */
    public String packet() {
        return "0" + hex(mode, 1) + "0" + hex(rpm, 4) + "000" + hex(tps, 2) + hex(frpIn, 3) + hex(frpOut, 3)
                + hex(mapIn, 3) + hex(mapOut, 3) + hex(map, 2) + hex(mafIn, 3) + hex(mafOut, 3) + hex(maf, 2)
                + hex(injIn, 2) + hex(injOut, 2) + "0000000000" + hex(liveSpeed, 4) + "000" + hex(frequency, 4);
    }

    private static String hex(int value, int width) {
        return String.format("%0" + width + "X", value);
    }

    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private static void pause() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
