/*
 * Shows live readings from a Bluetooth serial link and can record them to a file. onCreate
 * connects to the address passed in the starting Intent. Once the link is up, the polling task
 * sends "$" about every 100 ms, and each message that comes back goes to cutval. While recording
 * is on, cutval appends the message with a time stamp to the shared recordedLines; it then decodes
 * its hex fields into the text views and two rotating needles. When the link drops, or fails and
 * the short asydiscon wait ends, savedata hands any recorded lines to asysavedata, which writes
 * them with a closing name/version line to a file.
 */
package test.example.prospeedblack;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.BluetoothState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import test.example.prospeedblack.databinding.ActivityDataBinding;

public class data extends AppCompatActivity {



    /**
     * Generated view binding for activity_data; every view this screen touches is reached through
     * it, so it is set first in onCreate before any listener can run.
     */
    ActivityDataBinding binding;
    //----------asynctask-----------
    private asyrunpage ss = null;
    /**
     * Wait task run after a failed connection; onDeviceConnectionFailed makes a fresh one each
     * time because an AsyncTask instance can execute only once.
     */
    private asydiscon sd = null;
    /**
     * Recorded packets, each with a time suffix, followed by the name/version line that savedata
     * adds last. Being static, it belongs to the class rather than to one screen instance, and
     * asysavedata clears it only after a write that succeeded.
     */
    public static List<String> recordedLines = new ArrayList<String>();

    private Animation anime;

    private Integer numrec;
    /**
     * chkrec is 1 while recording is on and 0 otherwise; the play and pause buttons set it and
     * cutval reads it, while numrec above counts recorded packets to blink the record icon.
     */
    private Integer chkrec;
    /**
     * Base file name for the next save, set by savedata just before asysavedata reads it.
     */
    private String Filenamesavedata;
    /**
     * Array copy of recordedLines taken by asysavedata before it writes.
     */
    private String[] lines;
    private String boxversion;
    private String boxname;
    private Integer chkdiscon;
    /**
     * scaledValue and scaledText are scratch values reused by each 0-5 field that cutval decodes.
     */
    private Double scaledValue;
    private String addr;
    /**
     * Serial link to the device; started in onCreate and stopped on back, disconnect, connection
     * failure and destroy.
     */
    private BluetoothSPP btService;
    private String chkaf;
    private Integer i1,i2,i3,i4,i5;
    private String scaledText;

    private Integer sum,deviceState;
    private float rpm1;
    /**
     * angletab1 and angletab2 hold the last rpm and throttle needle angles, used as the start of
     * the next rotation; rpmtab and tpstab hold the new ones.
     */
    private float rpmtab,tpstab,angletab1,angletab2;


    /**
     * Reused clock for the time stamp on each recorded packet.
     */
    private Time today = new Time(Time.getCurrentTimezone());

    private Integer injperx,igtperx;

    private float angle1 = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_data);
        // Recording starts off and the icon counter starts at zero.
        chkrec = 0;
        numrec = 0;
        chkdiscon = 0;
        ss = new asyrunpage();
        sd = new asydiscon();
        btService = new BluetoothSPP(this);
        // Play and pause stay disabled until the link connects and enables play.
        binding.btnplayrec.setEnabled(false);
        binding.btnpauserec.setEnabled(false);

        // The starting Intent must carry address, boxname and boxversion: address is the device to
        // connect to, and the two names form the last line of a saved file.
        Bundle extra = getIntent().getExtras();
        addr = extra.getString("address");
        boxname = extra.getString("boxname");
        boxversion = extra.getString("boxversion");
        // The service is set up and started before connect is called.
        btService.setupService();
        btService.startService(BluetoothState.DEVICE_OTHER);
        btService.connect(addr);
        binding.btnplayrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here on cutval appends each packet it receives.
                chkrec=1;
                binding.btnplayrec.setEnabled(false);
                binding.btnpauserec.setEnabled(true);
            }
        });
        binding.btnpauserec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkrec=0;
                binding.btnplayrec.setEnabled(true);
                binding.btnpauserec.setEnabled(false);
                // Pausing also resets the record icon, which cutval may have left in its blinking
                // state.
                binding.btnrec.setBackgroundResource(R.drawable.recicon);
            }
        });
        btService.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                if (!btService.isBluetoothAvailable()) {
                    finish();
                }else {
                    binding.btnplayrec.setEnabled(true);
                    // Starts the polling that asks for a packet about every 100 ms; replies arrive
                    // through the data listener below.
                    ss.execute();
                }
            }

            public void onDeviceDisconnected() {
                // Recorded lines are saved before the service stops and the screen closes.
                if (recordedLines.size() > 0) {
                    savedata("BLACKDTL");
                }
                // Clicking pause turns recording off so no further packet is appended.
                binding.btnpauserec.performClick(); //stop
                btService.stopService();
                // cancel(true) interrupts the polling task's sleep; its loop then sees the cancel
                // and returns.
                ss.cancel(true);
                finishAndRemoveTask();

            }

            public void onDeviceConnectionFailed() {
                btService.stopService();
                // After about 500 ms this wait saves any recorded lines and opens MainActivity.
                sd = new asydiscon();
                sd.execute();
            }
        });

        btService.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            public void onDataReceived(byte[] data, String message) {
                try
                {
                    // Any failure while decoding is swallowed here, so one bad packet leaves the
                    // views as they were and the link keeps running.
                    cutval(message);
                }catch(Exception e){}
            }
        });

        binding.mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only send while the link is connected
                if (btService.getServiceState() == BluetoothState.STATE_CONNECTED) {

                    btService.send(">>>Y", true);
                }
            }
        });
    }
    /**
     * Appends boxname_boxversion as the last entry, so a saved file ends with that line, e.g.
     * "B_2" for a box named B with version 2, then starts the background write.
     */
    public void savedata(String namefile)
    {
        recordedLines.add(boxname+"_"+boxversion);
        Filenamesavedata = namefile;
        new asysavedata().execute();
    }

    /**
     * Closes the task and then stops the link; unlike a disconnect, nothing recorded is saved
     * here.
     */
    public void onBackPressed() {
        finishAndRemoveTask();
        btService.stopService();
    }

    // The link ends with the screen, however it is destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        btService.stopService();
    }
    /**
     * Parses hex and returns decimal text, e.g. "1F" gives "31"; a non-hex string throws
     * NumberFormatException, which cutval catches.
     */
    public String hexToDec(String hexVal) {
        return String.valueOf(Integer.parseInt(hexVal, 16));
    }
    public String decTohex(String decVal) {
        return Integer.toHexString(Integer.parseInt(decVal)).toUpperCase();
    }

    /**
     * Decodes fixed character positions of one message as hex: character 1 is the mode digit, 3-7
     * rpm, 10-12 throttle, then six three-digit fields scaled to 0-5 and more fields up to
     * characters 55-59, so a full packet needs at least 59 characters.
     */
    public void cutval(String dd)
    {
        if (chkrec == 1) {
            today.setToNow();
            // The line gets a suffix such as "_14:05:09"; recording happens before decoding, so a
            // packet that fails to decode is still kept.
            recordedLines.add(dd + "_" + today.format("%k:%M:%S"));
            {
                // numrec blinks the record icon: the icon switches to recicon1 when the count is
                // 10 and back to recicon at 20, and at 21 the count restarts, so counts run 1 to
                // 21 and repeat, a cycle of 21 packets.
                if (numrec == 10) {
                    binding.btnrec.setBackgroundResource(R.drawable.recicon1);
                }
                if (numrec == 20) {
                    binding.btnrec.setBackgroundResource(R.drawable.recicon);
                }
                if (numrec >= 21) {
                    numrec = 0;
                }
                numrec++;
            }
        }
        try {

            // Character 1 is one hex digit giving the mode: 0 shows OFF, 1 and 2 show the digit,
            // and any other value leaves the text unchanged.
            switch (Integer.valueOf(hexToDec(dd.substring(1, 2)))) {
                case 0:
                    binding.mode.setText("OFF");
                    break;
                case 1:
                    binding.mode.setText("1");
                    break;
                case 2:
                    binding.mode.setText("2");
                    break;
                default:

            }
            // Four hex digits, e.g. "1770" is 6000; the needle reads the value back from the text
            // view.
            binding.txtrpm.setText( hexToDec(dd.substring(3, 7)));
            trpm(Float.valueOf(binding.txtrpm.getText().toString()));
            binding.txttps.setText(hexToDec(dd.substring(10,12)));
            ttps(Integer.valueOf(binding.txttps.getText().toString()));
            // Three hex digits, 0 to 4095, map linearly to 0-5: e.g. "800" is 2048, giving 2.5006,
            // formatted as "2.5".
            scaledValue = (Double.valueOf(hexToDec(dd.substring(12, 15)))/4095)*5;
            DecimalFormat myFormatter = new DecimalFormat("#.##");
            scaledText = myFormatter.format(scaledValue);
            // The formatter drops trailing zeros, so text is padded to two decimals: length 1 such
            // as "5" (from "FFF") becomes "5.00", length 3 such as "2.5" becomes "2.50", and
            // "2.51" stays as it is.
            if (scaledText.length()==1) {scaledText = ""+scaledText+".00";binding.frpin.setText(scaledText);}else if (scaledText.length()==3) {scaledText = ""+scaledText+"0";binding.frpin.setText(scaledText);}else{binding.frpin.setText(scaledText);}
            binding.spd.setText(hexToDec(dd.substring(48, 52)));
            scaledValue = (Double.valueOf(hexToDec(dd.substring(15, 18)))/4095)*5;
            scaledText = myFormatter.format(scaledValue);
            if (scaledText.length()==1) {scaledText = ""+scaledText+".00";binding.frpout.setText(scaledText);}else if (scaledText.length()==3) {scaledText = ""+scaledText+"0";binding.frpout.setText(scaledText);}else{binding.frpout.setText(scaledText);}
            scaledValue = (Double.valueOf(hexToDec(dd.substring(18, 21)))/4095)*5;
            scaledText = myFormatter.format(scaledValue);
            if (scaledText.length()==1) {scaledText = ""+scaledText+".00";binding.mapin.setText(scaledText);}else if (scaledText.length()==3) {scaledText = ""+scaledText+"0";binding.mapin.setText(scaledText);}else{binding.mapin.setText(scaledText);}
            scaledValue = (Double.valueOf(hexToDec(dd.substring(21, 24)))/4095)*5;
            scaledText = myFormatter.format(scaledValue);
            if (scaledText.length()==1) {scaledText = ""+scaledText+".00";binding.mapout.setText(scaledText);}else if (scaledText.length()==3) {scaledText = ""+scaledText+"0";binding.mapout.setText(scaledText);}else{binding.mapout.setText(scaledText);}
            scaledValue = (Double.valueOf(hexToDec(dd.substring(26, 29)))/4095)*5;
            scaledText = myFormatter.format(scaledValue);
            if (scaledText.length()==1) {scaledText = ""+scaledText+".00";binding.mafin.setText(scaledText);}else if (scaledText.length()==3) {scaledText = ""+scaledText+"0";binding.mafin.setText(scaledText);}else{binding.mafin.setText(scaledText);}
            scaledValue = (Double.valueOf(hexToDec(dd.substring(29, 32)))/4095)*5;
            scaledText = myFormatter.format(scaledValue);
            if (scaledText.length()==1) {scaledText = ""+scaledText+".00";binding.mafout.setText(scaledText);}else if (scaledText.length()==3) {scaledText = ""+scaledText+"0";binding.mafout.setText(scaledText);}else{binding.mafout.setText(scaledText);}
            binding.map.setText(hexToDec(dd.substring(24, 26)));
            binding.maf.setText(hexToDec(dd.substring(32, 34)));
            // Two hex digits times a fixed factor, rounded: e.g. "10" is 16, and 16 x 5.859 =
            // 93.74, shown as 94.
            binding.injin.setText(""+Math.round(Float.valueOf(hexToDec(dd.substring(34, 36))) *5.859f));
            // Same with factor 6.51: "10" gives 104.16, shown as 104.
            binding.injout.setText(""+Math.round(Float.valueOf(hexToDec(dd.substring(36, 38))) *6.51f));
            // Sum read back from the two views; with the values above, 94 + 104 = 198.
            binding.injall.setText(""+(Integer.valueOf(binding.injin.getText().toString())+Integer.valueOf(binding.injout.getText().toString())));
            binding.txtfreq.setText(hexToDec(dd.substring(55, 59)));
        }catch (Exception e) {}

    }
    /**
     * Turns the throttle needle to x times 2.95 degrees, e.g. 100 gives 295, rotating from the
     * previous angle about a point one pixel short of the view's center; a zero-length animation
     * with fill-after leaves the needle at the new angle, and that angle is kept as the start for
     * the next call.
     */
    private void ttps(int x) {
        tpstab = x * 2.95f;
        anime = new RotateAnimation(angletab2, tpstab, binding.gtps.getWidth() / 2-1, binding.gtps.getHeight() / 2-1);
        anime.setDuration(0);
        anime.setFillEnabled(true);
        anime.setFillAfter(true);
        binding.gtps.startAnimation(anime);
        angletab2 = tpstab;
    }
    /**
     * Same for rpm at x times 0.0458 degrees, e.g. 6000 gives 274.8, about a point eight pixels
     * past the center.
     */
    private void trpm(float x) {
        rpmtab = x * 2 * 0.0229f;
        anime = new RotateAnimation(angletab1, rpmtab, binding.grpm.getWidth() / 2+8, binding.grpm.getHeight() / 2+8);
        anime.setDuration(0);
        anime.setFillEnabled(true);
        anime.setFillAfter(true);
        binding.grpm.startAnimation(anime);
        angletab1 = rpmtab;

    }
    /**
     * Polling loop: every 100 ms the background thread publishes 0, and onProgressUpdate on the UI
     * thread sends "$" to ask the device for a packet.
     */
    private class asyrunpage extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            while(true)
            {
                try {
                    // The loop ends only through this check; a cancel(true) that interrupts the
                    // sleep is swallowed below, and the next pass sees the cancel.
                    if (!ss.isCancelled()){

                        Thread.sleep(100);
                        publishProgress(0);
                    }else
                    {
                        return "Finish";
                    }
                }catch(Exception e){}
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            switch (progress[0]) {
                case 0:
                    btService.send("$", true);
                    break;
                default:
                    break;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Finish")) {

            }
        }

    }

    /**
     * Short wait after a failed connection: five passes of 100 ms, then onPostExecute saves any
     * recorded lines and returns to MainActivity.
     */
    private class asydiscon extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            int i = 1;
            while(true)
            {
                try {
                    // i counts the sleeps from 1 to 5; at 6 the task ends.
                    if (i > 5 || sd.isCancelled()) {
                        return "Finish";
                    } else {
                        Thread.sleep(100);
                        publishProgress(0);
                    }
                }catch(Exception e){}
                i++;
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Finish")) {
                if (recordedLines.size() > 0) {
                    savedata("BLACKDTL");
                }
            Intent returnIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(returnIntent);
            }
        }

    }

    /**
     * Writes every recorded line with CRLF endings to /sdcard/<Filenamesavedata>.blk, replacing
     * any earlier contents. The list is cleared only after both streams close; the toast tells of a
     * write that succeeded.
     */
    private class asysavedata extends AsyncTask<String, Integer, String> {
        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
        @Override
        protected String doInBackground(String... params) {
            try
            {

                // A fixed path on external storage, e.g. the name BLACKDTL gives
                // /sdcard/BLACKDTL.blk, the file the playback screen reads.
                File aFile = new File("/sdcard/"+Filenamesavedata+".blk");
                aFile.createNewFile();
                FileOutputStream aFileOutStr = new FileOutputStream(aFile);
                OutputStreamWriter aStreamWriter = new OutputStreamWriter(aFileOutStr);
                lines = recordedLines.toArray(new String[recordedLines.size()]);
                for(int i = 0;i< lines.length;i++) {
                    aStreamWriter.write(lines[i]+"\r\n");
                    publishProgress(i);
                }
                aStreamWriter.close();
                aFileOutStr.close();
                recordedLines.clear();
            }
            catch(Exception e)
            {
                // The lines stay for the next save, without the name line that savedata added.
                recordedLines.remove(recordedLines.size() - 1);
                // A failed write shows no toast.
                return "Fail";
            }
            return "Finish";
        }


        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Finish")) {
                Toast.makeText(getApplicationContext(), "Save Data Complete", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
