/*
 * Runs one settings screen for a device reached over a Bluetooth serial link, at the address
 * passed in the launching intent's "address" extra. It shows two signed whole-number values (frp,
 * inj) and one speed value with one decimal (spd). On connect, asyrunsetting sends the read
 * request ">>>I$". Replies starting with "<X" reach cutval through the data listener, which
 * decodes their hex fields into the text views and indicator images. The send button runs asysend,
 * which hex-encodes the current fields into a ">>>X" frame and then runs a fresh asyrunsetting to
 * read the values back. Every control is disabled while a task runs and re-enabled when a task
 * finishes or a reply is parsed; a failed connection runs asydiscon, which opens MainActivity.
 */
package test.example.prospeedblack;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.BluetoothState;

import java.text.DecimalFormat;

import test.example.prospeedblack.databinding.ActivitySettingBinding;

public class setting extends AppCompatActivity {
    ActivitySettingBinding binding;
    private BluetoothSPP btService;
    private String addr;
    /**
     * Text snapshots of the three fields, taken by asysend at the moment it builds the outgoing
     * frame.
     */
    private String compfrp;
    private String compinj;
    private String compspd;
    /**
     * Scratch values that the +/- handlers parse from the field text on each click, so the text
     * view, not these fields, holds the current value.
     */
    private Integer frpValue;
    private Integer injValue;
    private Double spdValue;


    /**
     * An AsyncTask instance can be executed only once, so each load, send or disconnect path
     * creates a new instance before calling execute.
     */
    private asyrunsetting st=null;
    private asydiscon sd=null;
    private asysend ssd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.binding = DataBindingUtil.setContentView(this,
                R.layout.activity_setting);

        // The speed progress bar is turned 90 degrees so it stands upright.
        binding.pgspd.setRotation(90f);
        this.btService = new BluetoothSPP(this);
        st =new asyrunsetting();
        ssd=new asysend();
        sd=new asydiscon();
        // getExtras() is expected to carry the "address" string; without extras this line throws
        // before any connection starts.
        Bundle extras = getIntent().getExtras();
        addr = extras.getString("address");
        // The service is set up, started for a non-Android peer, then connected, in that order;
        // data and connection callbacks are registered afterwards on the same object.
        btService.setupService();
        btService.startService(BluetoothState.DEVICE_OTHER);
        btService.connect(addr);
        // All controls start disabled and stay so until the first asyrunsetting finishes or the
        // first "<X" reply is parsed.
        binding.pgspd.setEnabled(false);
        binding.frp.setEnabled(false);
        binding.inj.setEnabled(false);
        binding.spd.setEnabled(false);
        binding.lfrp.setEnabled(false);
        binding.rfrp.setEnabled(false);
        binding.linj.setEnabled(false);
        binding.rinj.setEnabled(false);
        binding.lspd.setEnabled(false);
        binding.rspd.setEnabled(false);
        binding.load.setEnabled(false);
        binding.send.setEnabled(false);
        // Load disables every control, so no second task or edit overlaps the running one, then
        // starts a new read cycle.
        binding.load.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                binding.pgspd.setEnabled(false);
                binding.frp.setEnabled(false);
                binding.inj.setEnabled(false);
                binding.spd.setEnabled(false);
                binding.lfrp.setEnabled(false);
                binding.rfrp.setEnabled(false);
                binding.linj.setEnabled(false);
                binding.rinj.setEnabled(false);
                binding.lspd.setEnabled(false);
                binding.rspd.setEnabled(false);
                binding.load.setEnabled(false);
                binding.send.setEnabled(false);
                st = new asyrunsetting();
                st.execute();
            }

        });
        // Send locks the controls the same way; asysend reads the field texts about 200 ms later,
        // not at click time.
        binding.send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                binding.pgspd.setEnabled(false);
                binding.frp.setEnabled(false);
                binding.inj.setEnabled(false);
                binding.spd.setEnabled(false);
                binding.lfrp.setEnabled(false);
                binding.rfrp.setEnabled(false);
                binding.linj.setEnabled(false);
                binding.rinj.setEnabled(false);
                binding.lspd.setEnabled(false);
                binding.rspd.setEnabled(false);
                binding.load.setEnabled(false);
                binding.send.setEnabled(false);
                ssd=new asysend();
                ssd.execute();

            }

        });
        // On connect, the asyrunsetting created in onCreate is executed; later reads come from the
        // load button or from asysend, each with a new instance.
        btService.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                if (!btService.isBluetoothAvailable()) {

                    finish();
                } else {
                    st.execute();
                }
            }

            // A dropped link stops the service and closes this screen together with its task.
            public void onDeviceDisconnected() {
                btService.stopService();
                finishAndRemoveTask();
            }

            // A failed connection stops the service and starts asydiscon, which opens MainActivity
            // after about half a second.
            public void onDeviceConnectionFailed() {
                btService.stopService();
                sd =new asydiscon();
                sd.execute();


            }
        });

        // Any exception from cutval, such as a short message or non-hex digits, is dropped here;
        // fields already written before the throw keep their new text.
        btService.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            public void onDataReceived(byte[] data, String message) {
                try {
                    cutval(message);
                } catch (Exception e) {
                    //Ignore
                }
            }
        });

        // Decrements frp by one only while it lies in (-80, 50], so -80 is the floor: -79 becomes
        // -80, and a click at -80 does nothing. Non-integer text in the field throws here.
        binding.lfrp.setOnClickListener(new View.OnClickListener()
        {  //หมุนลิงค์ไปรูป
            public void onClick(View v) {
                //กำหนดค่าเริ่มต้น
                frpValue= Integer.valueOf(binding.frp.getText().toString()) ;
                // ถ้าเลขมากกว่า -80 หรือ (..ลบก่อน)
                if ( frpValue>-80 && frpValue<=50) {
                    frpValue--;
                    binding.frp.setText(frpValue.toString());
                    setfrp(frpValue,"frp");
                }
            }
        });
        // Increments frp by one only while it lies in [-80, 50), so 50 is the ceiling; setfrp then
        // updates the image and rewrites the text.
        binding.rfrp.setOnClickListener(new View.OnClickListener()
        {   //หมุนไปรูป
            public void onClick(View v) {
                //กำหนดค่าเริ่มต้น
                frpValue = Integer.valueOf(binding.frp.getText().toString());
                if ( frpValue >= -80 && frpValue<50)
                {   //เพิ่มก่อน
                    frpValue++;
                    binding.frp.setText(frpValue.toString());
                    setfrp(frpValue,"frp");

                }
            }
        });
        // Same stepping rule as lfrp, applied to inj with floor -80.
        binding.linj.setOnClickListener(new View.OnClickListener()
        {   //หมุนไปรูป
            public void onClick(View v) {
                //กำหนดค่าเริ่มต้น
                injValue = Integer.valueOf(binding.inj.getText().toString());
                if ( injValue >-80 && injValue<=50) {
                    injValue--;
                    binding.inj.setText(injValue.toString());
                    setfrp(injValue,"inj");
                }
            }
        });
        // Same stepping rule as rfrp, applied to inj with ceiling 50.
        binding.rinj.setOnClickListener(new View.OnClickListener()
        {   //หมุนไปรูป
            public void onClick(View v) {
                //กำหนดค่าเริ่มต้น
                injValue = Integer.valueOf(binding.inj.getText().toString());
                if ( injValue >= -80 && injValue<50){
                    injValue++;
                    binding.inj.setText(injValue.toString());
                    setfrp(injValue,"inj");

                }
            }
        });
        // Lowers spd by 0.1 while it lies in (0, 400]. The "##.#" format rounds away floating
        // error: 12.1 - 0.1 gives 11.999999999999998, which formats as "12" with no dot and
        // becomes "12.0".
        binding.lspd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                //กำหนดค่าเริ่มต้น
                spdValue = Double.valueOf(binding.spd.getText().toString()) ;
                if (spdValue > 0 && spdValue <= 400) {
                    spdValue = spdValue-0.1;
                    DecimalFormat df2 = new DecimalFormat("##.#");
                    String dx = df2.format(spdValue);
                    int checkDot = dx.indexOf(".");
                    // A whole result gets ".0" appended so the field keeps one decimal, except
                    // "0", which stays bare.
                    if((checkDot == -1) && (!dx.equals("0"))){
                        dx += ".0";
                        binding.spd.setText(dx);
                    }
                    else{
                        binding.spd.setText(dx);
                    }
                    // The bar stores tenths: the re-parsed text times ten, truncated by the int
                    // cast, so "12.0" sets progress 120.
                    binding.pgspd.setProgress((int)(Double.valueOf(binding.spd.getText().toString()) * 10));
                }


            }
        });
        // Raises spd by 0.1 while it lies in [0, 400), so 400.0 is the ceiling; formatting and the
        // bar update follow the lspd rule.
        binding.rspd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                //กำหนดค่าเริ่มต้น
                spdValue = Double.valueOf(binding.spd.getText().toString()) ;
                if (spdValue >= 0 && spdValue < 400) {
                    spdValue = spdValue+0.1;

                    DecimalFormat df2 = new DecimalFormat("##.#");
                    String dx = df2.format(spdValue);
                    int checkDot = dx.indexOf(".");
                    if((checkDot == -1) && (!dx.equals("0"))){
                        dx += ".0";
                        binding.spd.setText(dx);
                    }
                    else{
                        binding.spd.setText(dx);
                    }
                    binding.pgspd.setProgress((int)(Double.valueOf(binding.spd.getText().toString()) * 10));
                }


            }

        });
    }

    // Picks the indicator image for the value and writes the value to its field
    private void setfrp(int frp,String kind)
    {
        // Zero maps to the drawable named "set0". The image is looked up by resource name, so a
        // missing drawable resolves to id 0. A kind other than "frp" or "inj" changes nothing.
        if(frp == 0)
        {
            switch (kind)
            {
                case "frp":
                    binding.imgfrp.setBackgroundResource(getResources().getIdentifier("set" + "0", "drawable", getPackageName()));
                    break;
                case "inj":
                    binding.imginj.setBackgroundResource(getResources().getIdentifier("set" + "0", "drawable", getPackageName()));
                    break;
            }
        }
        // Positive values pick "setn" plus value/5, capped at 10: 23 gives setn4, 50 gives setn10,
        // and anything from 55 up also gives setn10.
        if(frp>0) {
            Integer chknum = frp / 5;
            if (chknum <= 10) {
                switch (kind) {
                    case "frp":
                        binding.imgfrp.setBackgroundResource(getResources().getIdentifier("setn" + chknum, "drawable", getPackageName()));
                        break;
                    case "inj":
                        binding.imginj.setBackgroundResource(getResources().getIdentifier("setn" + chknum, "drawable", getPackageName()));
                        break;
                }
            } else {
                switch (kind) {
                    case "frp":
                        binding.imgfrp.setBackgroundResource(getResources().getIdentifier("setn" + "10", "drawable", getPackageName()));
                        break;
                    case "inj":
                        binding.imginj.setBackgroundResource(getResources().getIdentifier("setn" + "10", "drawable", getPackageName()));
                        break;
                }
            }
        }else if(frp<0){
            // Negative values drop the minus sign from the decimal text and divide the magnitude
            // by 8, capped at 10: -20 gives setp2 and -80 gives setp10.
            Integer chknum = Integer.valueOf(Integer.valueOf(String.valueOf(frp).substring(1, String.valueOf(frp).length())) / 8);
            if (chknum <= 10) {
                switch (kind) {
                    case "frp":
                        binding.imgfrp.setBackgroundResource(getResources().getIdentifier("setp" + chknum, "drawable", getPackageName()));
                        break;
                    case "inj":
                        binding.imginj.setBackgroundResource(getResources().getIdentifier("setp" + chknum, "drawable", getPackageName()));
                        break;
                }
            } else {
                switch (kind) {
                    case "frp":
                        binding.imgfrp.setBackgroundResource(getResources().getIdentifier("setp" + "10", "drawable", getPackageName()));
                        break;
                    case "inj":
                        binding.imginj.setBackgroundResource(getResources().getIdentifier("setp" + "10", "drawable", getPackageName()));
                        break;
                }
            }
        }
        // The value is written back to its field in every case, including zero.
        switch (kind)
        {
            case "frp":
                binding.frp.setText(String.valueOf(frp));
                break;
            case "inj":
                binding.inj.setText(String.valueOf(frp));
                break;
        }
    }

    // เพิ่มเมอธอดกลับ
    @Override
    public void onBackPressed()
    {
        // Closes the screen and its task, then stops the Bluetooth service; onDestroy stops it
        // again.
        finishAndRemoveTask();
        btService.stopService();
    }

    // The link ends with the screen, however it is destroyed.
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        btService.stopService();
    }
    /**
     * Parses the text as base 16 and returns it in decimal, for example "F1" gives "241"; non-hex
     * text throws NumberFormatException.
     */
    public String  hexToDec(String number) //To convert hex value to Dec
    {
        return String.valueOf(Integer.parseInt(number, 16));
    }
    /**
     * Returns uppercase hex with no leading zeros, so callers pad it to their field width.
     */
    public String decTohex(String dec) //To convert Dec value to hex
    {
        return Integer.toHexString(Integer.parseInt(dec)).toUpperCase();
    }
    /**
     * Expects "<X", two hex digits for frp, two for inj, then three for spd in tenths, nine
     * characters in all. For example, "<X05F1190" gives frp 5, inj -15 and spd 40.0. Other
     * prefixes are ignored; shorter text throws and the data listener drops it.
     */
    private void cutval(String message)
    {
        if(message.substring(0,2).equals("<X"))
        {   //check ค่าแรก <X
            // Bytes 0 to 127 are shown as they are; bytes 128 to 255 are read as negative
            // two's-complement values.
            if (Integer.valueOf(hexToDec(message.substring(2, 4))) >= 0 && Integer.valueOf(hexToDec(message.substring(2, 4))) <=127)
            {   //ใส่ค่าปรกติ
                binding.frp.setText(hexToDec(message.substring(2, 4)));

            }
            else
            {   //ใส่ค่า -
                // The byte's negative value is the byte minus 256: F1 is 241, giving a magnitude
                // of 15 and the text "-15".
                Integer magnitude = 256 - Integer.valueOf(hexToDec(message.substring(2, 4)));
                binding.frp.setText("-"+magnitude);
            }
            // เช่นเดียวกัน 2
            if (Integer.valueOf(hexToDec(message.substring(4, 6))) >= 0 && Integer.valueOf(hexToDec(message.substring(4, 6))) <=127) {
                binding.inj.setText(hexToDec(message.substring(4, 6)));
            }
            else
            {
                Integer magnitude = 256 - Integer.valueOf(hexToDec(message.substring(4, 6)));
                binding.inj.setText("-"+magnitude);
            }
            //สำหรับ speed
            Double chknum3=Double.valueOf(hexToDec(message.substring(6, 9))) / 10 ;
            DecimalFormat df2 = new DecimalFormat("##.#");
            String dx = df2.format(chknum3);
            // When the tenths digit is zero, the format drops the decimal, so ".0" is appended:
            // 400 formats as "40" and is shown as "40.0". A raw value of 0 stays "0".
            if((Integer.valueOf(hexToDec(message.substring(6, 9)))%10==0 )&& (!dx.equals("0")))
            {
                dx += ".0";
                binding.spd.setText(dx);
            }
            else
            {
                binding.spd.setText(dx);
            }

            // The images are refreshed from the field text just written, so both use the same
            // decoded value.
            setfrp(Integer.parseInt(binding.frp.getText().toString()),"frp");
            setfrp(Integer.parseInt(binding.inj.getText().toString()),"inj");
            // A parsed reply unlocks the controls by itself, without waiting for asyrunsetting's
            // onPostExecute.
            binding.pgspd.setEnabled(true);
            binding.pgspd.setProgress((int)(Double.valueOf(binding.spd.getText().toString()) * 10));
            binding.frp.setEnabled(true);
            binding.inj.setEnabled(true);
            binding.spd.setEnabled(true);
            binding.lfrp.setEnabled(true);
            binding.rfrp.setEnabled(true);
            binding.linj.setEnabled(true);
            binding.rinj.setEnabled(true);
            binding.lspd.setEnabled(true);
            binding.rspd.setEnabled(true);
            binding.load.setEnabled(true);
            binding.send.setEnabled(true);

        }

    }
    /**
     * Runs five 100 ms ticks in the background; onProgressUpdate runs on the UI thread, and tick 2
     * (about 200 ms in) builds and sends the frame. After the last tick, onPostExecute starts a
     * read-back.
     */
    private class asysend extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < 5; i++) {
                publishProgress(i);
                try {
                    //หน่วงเวลา done ให้+1
                    Thread.sleep(100);
                } catch (Exception io) {
                    //Ignore
                }
            }
            return "Finish";
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            switch (values[0].intValue()) {
                case 2:
                    // Reads the current text of all three fields, so the frame carries whatever
                    // the controls showed at this tick.
                    compfrp=binding.frp.getText().toString();
                    compinj=binding.inj.getText().toString();
                    compspd=binding.spd.getText().toString();
                    String s="";
                    // Non-negative frp is sent as its own hex, padded to two digits: 50 gives
                    // "32".
                    if(compfrp.indexOf("-")== -1) {
                        Integer chknumfrp = Integer.valueOf(compfrp);
                        s = decTohex(chknumfrp.toString());
                        if (s.length() == 1) {
                            s = "0" + s;
                        }
                    }else
                    {
                        // Negative frp is sent as 256 minus its magnitude, the reverse of cutval:
                        // -15 gives 241, which is "F1".
                        Integer chknumfrp = 256-Integer.valueOf(compfrp.substring(1, compfrp.length()));
                        s = decTohex(chknumfrp.toString());
                        if (s.length() == 1) {
                            s = "0" + s;
                        }
                    }
                    String s2="";
                    if(compinj.indexOf("-")== -1) {
                        Integer chknuminj = Integer.valueOf(compinj);
                        s2 = decTohex(chknuminj.toString());
                        if (s2.length() == 1) {
                            s2 = "0" + s2;
                        }
                    }else
                    {
                        // inj uses the same two's-complement encoding as frp: -80 gives 176, which
                        // is "B0".
                        Integer chknuminj = 256-Integer.valueOf(compinj.substring(1, compinj.length()));
                        s2 = decTohex(chknuminj.toString());
                        if (s2.length() == 1) {
                            s2 = "0" + s2;
                        }
                    }

                    // Speed is sent in tenths as three hex digits: "40.0" gives 400, which is
                    // "190", and "0.5" gives 5, which is padded to "005". The int cast truncates
                    // toward zero.
                    Integer chknumspd = (int)(Float.valueOf(compspd)*10);
                    String s3 = decTohex(chknumspd.toString());
                    if(s3.length()==1)
                        s3="00"+s3;
                    else if(s3.length()==2)
                        s3="0" +s3;

                    // The frame is ">>>X" followed by 2 + 2 + 3 hex digits, the same layout cutval
                    // decodes after "<X".
                    btService.send(">>>X" + s + s2 + s3, true);
                    break;
            }
        }
        @Override
        protected void onPostExecute(String result)
        {
            // doInBackground returns "Finish" on every path, so a completed send always shows the
            // toast and starts a new read.
            if(result.equals("Finish"))
            {
                Toast.makeText(getApplicationContext(), "Send Data Complete.", Toast. LENGTH_SHORT).show();
                st=new asyrunsetting();
                st.execute();
            }
        }
    }
    /**
     * Tick 2 sends the read request ">>>I$"; the reply comes back through the data listener into
     * cutval. After about 500 ms, onPostExecute re-enables the controls whether or not a reply
     * arrived.
     */
    private class asyrunsetting extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            for (int i = 0; i < 5; i++)
            {
                publishProgress(i);
                try
                {
                    //หน่วงเวลา done ให้+1
                    Thread.sleep(100);
                }
                catch (Exception io)
                {
                    //Ignore
                }
            }
            return "Finish";
        }
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            switch (values[0].intValue()) {
                case 2:
                    btService.send(">>>I$", true);
                    break;
            }
        }
        @Override
        protected void onPostExecute(String result)
        {
            if(result.equals("Finish"))
            {
                binding.pgspd.setEnabled(true);
                binding.frp.setEnabled(true);
                binding.inj.setEnabled(true);
                binding.spd.setEnabled(true);
                binding.lfrp.setEnabled(true);
                binding.rfrp.setEnabled(true);
                binding.linj.setEnabled(true);
                binding.rinj.setEnabled(true);
                binding.lspd.setEnabled(true);
                binding.rspd.setEnabled(true);
                binding.load.setEnabled(true);
                binding.send.setEnabled(true);

            }
        }
    }
    /**
     * Sleeps up to five times for 100 ms, then opens MainActivity. This screen is not finished
     * here.
     */
    private class asydiscon extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {   int i=1;
            while (i <= 5)
            {
                // The check goes through the outer field sd, which the failure listener points at
                // this task before execute, so a cancel on sd ends the wait early.
                if(sd.isCancelled())
                {
                    break;
                }
                else
                {
                    try
                    {
                        //หน่วงเวลา done ให้+1
                        Thread.sleep(100);
                        // The progress value is published, but onProgressUpdate is empty, so this
                        // call only marks the tick.
                        publishProgress(0);
                    }
                    catch (Exception io)
                    {
                        //Ignore
                    }
                    i=i+1;
                }

            }
            return "Finish";
        }
        @Override
        protected void onProgressUpdate(Integer... values)
        { }
        @Override
        protected void onPostExecute(String result)
        {
            // When the task is cancelled, AsyncTask calls onCancelled instead of this method, so
            // MainActivity opens only after an uncancelled wait.
            if(result.equals("Finish"))
            {    Intent intent =new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
            }
        }
    }

}
