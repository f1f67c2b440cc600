/*
 * Activity that signs the user in to a Bluetooth serial device before opening the home screen,
 * with an offline path that reads a saved file instead. The connect button opens the device
 * picker, and onActivityResult connects to the chosen device. onDeviceConnected then starts
 * asystart, which sends "~" to the device. Incoming messages go through cutval, which records the
 * box name and version, replies with ">>>Z$", and stores the 4-character code from "<P" messages
 * in passWord. Submit compares the typed code with passWord and, on a match, asyrunpage opens home
 * with the address, name and version. A failed connection turns the adapter off and on and
 * restarts this activity.
 */
package test.example.prospeedblack;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.BluetoothState;
import app.akexorcist.bluetoothspp.DeviceList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import test.example.prospeedblack.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    private String[] word;
    /**
     * Holds every line of the offline file; it is cleared before each read, so only the latest
     * read is kept.
     */
    private List<String> datalog = new ArrayList<>();
    private String deviceAddress;

    BluetoothAdapter bluetoothAdapter;
    private BluetoothSPP btService;
    private AsyncTask mTaskrun;

    public String boxName;
    public String boxVersion;
    public String requestData;
    public String passWord;
    private Integer deviceState;
    private Double scaledValue;
    /**
     * Set to 1 on connect and to 0 on disconnect or after an offline file is loaded.
     */
    private Integer chkconnect;
    private Timer mytimer;

    public String boxnv;
    private String scaledText;

    private ActivityMainBinding binding;

    public MainActivity() {
        // Taken at construction so the connection-failure handler can disable the adapter and
        // asyrefresh can enable it again.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,R.layout.activity_main);

        btService = new BluetoothSPP(this);

        // Starts empty, so no 4-character entry can match until the device has sent a "<P"
        // message.
        passWord = "";

        binding.btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The length is checked first, so only the 4-character case reaches the code
                    // comparison; other lengths clear the field and leave the Bluetooth link
                    // alone.
                    if(binding.txtpass.getText().length()==4){
                        if(passWord.equals(binding.txtpass.getText().toString()) && boxName != "" && boxVersion != "" && requestData != ""){
                            binding.stat.setText("Status : Processing Data.");
                            binding.stat.setTextColor(getResources().getColor(R.color.green));
                            binding.btnsubmit.setBackground(getDrawable(R.drawable.border_dis));
                            binding.btnsubmit.setEnabled(false);
                            binding.txtpass.setEnabled(false);

                            // Inputs stay disabled while asyrunpage waits, so the code cannot be
                            // submitted twice during the delay.
                            asyrunpage runPage = new asyrunpage();
                            runPage.execute();
                        }else{
                            binding.stat.setText("Status : Please Try Again.");
                            binding.stat.setTextColor(getResources().getColor(R.color.softred));
                            binding.txtpass.setText("");
                            // Sends "~" to the device again after a failed attempt, the same
                            // request that is sent right after connecting.
                            asystart repage = new asystart();
                            repage.execute();
                        }
                    }else{
                        binding.stat.setText("Status : Please Insert 4 Characters.");
                        binding.stat.setTextColor(getResources().getColor(R.color.softred));
                        binding.txtpass.setText("");
                    }
                }catch(Exception e){
                    // Any exception in the submit path drops the Bluetooth link, and the user has
                    // to reconnect.
                    btService.disconnect();
                }
            }
        });


        binding.btnconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both connects and disconnects, depending on the current service
                // state.
                if(btService.getServiceState() == BluetoothState.STATE_CONNECTED){
                    btService.disconnect();
                }else{
                    Intent serverIntent = new Intent(getApplicationContext(), DeviceList.class);
                    startActivityForResult(serverIntent, BluetoothState.REQUEST_CONNECT_DEVICE);
                }
            }
        });

        btService.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            public void onDataReceived(byte[] data, String message) {

                try{
                    // Exceptions from cutval, such as a substring past the end of a short message,
                    // are caught and ignored here, so a malformed message is dropped.
                    cutval(message);
                }catch (Exception e){

                }
            }
        });

        binding.btnoffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Reads the whole file line by line. Only the last line decides whether the
                    // offline screen opens.
                    BufferedReader br = new BufferedReader(new FileReader("/sdcard/BLACKDTL.blk"));
                    String line;
                    datalog.clear();
                    while ((line = br.readLine()) != null) {
                        datalog.add(line);
                    }
                    br.close();

                    if (datalog.size() > 0){
                        boxnv = datalog.get(datalog.size()-1);
                        word = boxnv.split("_");

                        // The first "_"-separated field of the last line must be "Black" or
                        // "Promax". For example, "Promax_x" opens datalog and drops the Bluetooth
                        // link.
                        if(word[0].equals("Black") || word[0].equals("Promax") ){
                            Intent intent = new Intent(getApplicationContext(), datalog.class);
                            startActivity(intent);
                            btService.disconnect();
                            binding.stat.setText("Status : Offline Mode.");
                        }
                        // These lines run whenever the file has at least one line, whether or not
                        // the prefix matched.
                        binding.stat.setTextColor(getResources().getColor(R.color.softred));
                        binding.btnconnect.setEnabled(true);
                        binding.btnconnect.setBackground(getDrawable(R.drawable.border_style));
                        binding.btnconnect.setVisibility(View.VISIBLE);
                        chkconnect = 0;
                    }
                }catch (Exception  e){

                }
            }
        });

        btService.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {

                // If Bluetooth is reported unavailable even after connecting, the activity closes
                // instead of continuing.
                if(btService.isBluetoothAvailable() == false){
                    binding.stat.setText("Status : Bluetooth is not avaliable.");
                    binding.stat.setTextColor(getResources().getColor(R.color.softred));
                    finish();
                }else{
                    binding.stat.setText("Status : " + name + " Connected.");
                    binding.stat.setTextColor(getResources().getColor(R.color.green));
                    binding.btnconnect.setEnabled(false);
                    chkconnect = 1;
                    // The connect and offline buttons are hidden while connected, so only the code
                    // entry remains usable.
                    binding.btnconnect.setVisibility(View.INVISIBLE);
                    binding.btnoffline.setVisibility(View.INVISIBLE);
                    // Asks the device for its identity and code, about half a second after
                    // connecting.
                    asystart repage = new asystart();
                    repage.execute();
                }
            }

            public void onDeviceDisconnected() {
                binding.stat.setText("Status : Bluetooth Not Connect.");
                binding.stat.setTextColor(getResources().getColor(R.color.softred));
                binding.btnconnect.setEnabled(true);
                chkconnect = 0;

            }

            public void onDeviceConnectionFailed() {
                Toast.makeText(getApplicationContext(),"Reset Devices.",Toast.LENGTH_SHORT).show();
                btService.disconnect();
                // The adapter is turned off here and on again by asyrefresh, which then restarts
                // the activity.
                bluetoothAdapter.disable();
                binding.stat.setText("Status : Unable To Connect.");
                binding.stat.setTextColor(getResources().getColor(R.color.softred));
                asyrefresh asy = new asyrefresh();
                asy.execute();
            }
        });
    }





    /**
     * Handles one message from the device. A message longer than 9 characters that starts with
     * "Black" or "Promax" sets boxName and the 8 characters after a one-character gap as
     * boxVersion. For example, "Black_12345678" gives "Black" and "12345678". Any message starting
     * with "<P" sets passWord to characters 2 to 5, so "<P1234" gives "1234".
     */
    private void cutval(String datain){
        // The length guard covers only the two identity checks; the "<P" check below runs for
        // every message.
        if(datain.length() > 9){
            if(datain.substring(0,5).equals("Black")){
                boxName = datain.substring(0,5);
                boxVersion = datain.substring(6,14);
                requestData = "$";
                // Answers an identity message by sending ">>>Z$" to the device.
                btService.send(">>>Z" + requestData,true);
            }
            // Both checks run on every long message. For a "Black" message this compares "Black"
            // plus the next character with "Promax", so it does not match.
            if(datain.substring(0,6).equals("Promax")){
                boxName = datain.substring(0,6);
                boxVersion = datain.substring(7,15);
                requestData = "$";
                btService.send(">>>Z" + requestData,true);
            }
        }

        if(datain.substring(0,2).equals("<P")){
            passWord = datain.substring(2,6);
        }
    }

    /**
     * Waits six ticks of 500 ms, about 3 s. It enables the adapter on tick 1, then restarts the
     * activity with the same intent and no transition animation.
     */
    private class asyrefresh extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... params) {
            int more = 5;
            for (int count = 0; count <=  more ; count++){
                publishProgress(count);
                try{
                    Thread.sleep(500);
                }catch (Exception e){
                }
            }
            return "Finish";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(values[0]==1){
                // This runs on the UI thread about 0.5 s after the task starts, once the failure
                // handler has disabled the adapter.
                bluetoothAdapter.enable();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("Finish")){
                finishAndRemoveTask();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
            }
        }
    }


    /**
     * Ten ticks of 100 ms. At tick 5, about 0.5 s in, it sends "~" to the device; completion does
     * nothing.
     */
    private class asystart extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... params) {
            int more = 10;
            for (int count = 0; count <  more ; count++){
                publishProgress(count);
                try{
                    Thread.sleep(100);
                }catch (Exception e){
                }
            }
            return "Finish";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(values[0]==5){
                btService.send("~",true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("Finish")){

            }
        }
    }

    /**
     * Fifteen ticks of 200 ms, about 3 s. At tick 8, about 1.6 s in, it shows the sign-in message;
     * at the end it opens home.
     */
    private class asyrunpage extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... params) {
            int more = 15;
            for (int count = 0; count <  more ; count++){
                publishProgress(count);
                try{
                    Thread.sleep(200);
                }catch (Exception e){
                }
            }
            return "Finish";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(values[0]==8){
                binding.stat.setText("Status : Sign In Successful.");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("Finish")){
                Intent goPage = new Intent(MainActivity.this,home.class);
                // deviceAddress is the address picked in onActivityResult.
                goPage.putExtra("address", deviceAddress);
                goPage.putExtra("boxname", boxName);
                goPage.putExtra("boxversion", boxVersion);
                startActivity(goPage);
                // Clears the stored code and the field, so returning to this screen requires a
                // fresh code from the device.
                passWord="";
                binding.txtpass.setText("");
                binding.stat.setVisibility(View.INVISIBLE);
                // Stops this activity's Bluetooth service after handing off to home.
                btService.stopService();
            }
        }
    }

    /**
     * Parses base-16 text into decimal text, so "1F" becomes "31". Text that is not valid hex
     * throws NumberFormatException.
     */
    public String hexToDec(String hex){
        return String.valueOf(Integer.parseInt(hex, 16));
    }

    /**
     * Decimal text to uppercase hex, so "255" becomes "FF". Negative input gives the
     * two's-complement form, so "-1" becomes "FFFFFFFF".
     */
    public String decTohex(String text){
        return Integer.toHexString(Integer.parseInt(text)).toUpperCase();
    }

    public void onStart() {
        super.onStart();
        // If Bluetooth is off, the system enable dialog is shown and the service is set up later
        // in onActivityResult. The availability check avoids setting up the service again on every
        // onStart.
        if(!btService.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, BluetoothState.REQUEST_ENABLE_BT);
        } else {
            if(!btService.isServiceAvailable()) {
                btService.setupService();
                btService.startService(BluetoothState.DEVICE_OTHER);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == BluetoothState.REQUEST_CONNECT_DEVICE) {
            if(resultCode == Activity.RESULT_OK){
                // The picker's result intent carries the device address, which is also saved here
                // for the home screen.
                btService.connect(data);
                deviceAddress = data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
            }
        } else if(requestCode == BluetoothState.REQUEST_ENABLE_BT) {
            if(resultCode == Activity.RESULT_OK) {
                btService.setupService();
                btService.startService(BluetoothState.DEVICE_OTHER);
            } else {
                Toast.makeText(getApplicationContext()
                        , "Bluetooth was not enabled"
                        , Toast.LENGTH_SHORT).show();
                // Declining to enable Bluetooth closes the activity, because nothing here works
                // without it.
                finish();
            }
        }
    }


    /**
     * super is not called, so back only exits through this dialog. "Yes" finishes this activity
     * and those below it in the task; "No" just closes the dialog.
     */
    public void onBackPressed(){
        AlertDialog.Builder dialogbox = new AlertDialog.Builder(this);
        dialogbox.setTitle("Exit Program.");
        dialogbox.setIcon(R.drawable.logo_png);
        dialogbox.setCancelable(true);
        dialogbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                finishAffinity();
            }
        });
        dialogbox.setNegativeButton("No", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface di, int i) {
                di.cancel();
            }
        });
        dialogbox.show();
    }
}
