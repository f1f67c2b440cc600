/*
 * Plays back a recorded file of packets, one line at a time, on a readout like the live screen's.
 * onCreate loads every line of /sdcard/BLACKDTL.blk into fileLines; all but the last line are
 * packets with a time suffix, and the last holds the box name and version. The shared index sum
 * picks the line to show. The seek bar, the previous and next buttons and the playback task each
 * move sum and pass that line to cutval. Playback steps about every 100 ms from sum to the last
 * packet, and pause or touching the bar stops it.
 */
package test.example.prospeedblack;

import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import test.example.prospeedblack.databinding.ActivityDatalogBinding;

public class datalog extends AppCompatActivity {



    ActivityDatalogBinding binding;
    //----------asynctask-----------
    private asyrunpage ss = null;
    /**
     * Every line of the loaded file; the last one is the name/version line and is never decoded.
     */
    private List<String> fileLines = new ArrayList<String>();
    /**
     * 1 while playback runs; only the seek bar's touch handler reads it.
     */
    private Integer chkrun;
    private Animation anime;
    private String boxnv;
    /**
     * Pieces of the current line split on "_"; parts[1] is its time.
     */
    private String[] parts;
    private Double scaledValue;
    private String scaledText;
    /**
     * sum is the index of the line shown, shared by the bar, the buttons and the playback task; it
     * is set to 0 only when the file has lines.
     */
    private Integer sum,deviceState;
    private float rpm1;
    private float rpmtab,angletab1;
    private Integer injperx,igtperx;
    private String chkaf;
    private float angle1 = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_datalog);
        binding.btnplayrec.setEnabled(false);
        binding.btnpauserec.setEnabled(false);
        // With nothing loaded the bar has range 0 and play stays disabled.
        binding.seekbar.setProgress(0);
        binding.seekbar.setMax(0);
        chkrun = 0;

        try {
            String str = "";
            // Reads the file the live screen writes when it saves under BLACKDTL; any read failure
            // leaves the list empty and play disabled.
            BufferedReader br = new BufferedReader(new FileReader("/sdcard/BLACKDTL.blk"));
            fileLines.clear();
            while ((str = br.readLine()) != null) { fileLines.add(str); }
            br.close();
            if (fileLines.size()>0) {
                sum = 0;
                binding.btnplayrec.setEnabled(true);
                // The bar covers packet indices only: for 4 lines (3 packets and the name line)
                // the maximum is 2.
                binding.seekbar.setMax(fileLines.size()-2);
                boxnv = fileLines.get(fileLines.size()-1);
            }

        }catch(Exception e){}

        binding.btnplayrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkrun = 1;
                binding.btnplayrec.setEnabled(false);
                binding.btnpauserec.setEnabled(true);
                binding.btnnext.setEnabled(false);
                binding.btnprev.setEnabled(false);
                // A new task each time, since an AsyncTask instance runs only once; it starts from
                // the current sum.
                ss = new asyrunpage();
                ss.execute();
            }
        });
        binding.btnpauserec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkrun = 0;
                binding.btnpauserec.setEnabled(false);
                binding.btnplayrec.setEnabled(true);
                binding.btnnext.setEnabled(true);
                binding.btnprev.setEnabled(true);
                // Cancelling interrupts the sleep, and the task's loop returns at its next check.
                ss.cancel(true);
            }
        });
        binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Fires for drags and for setProgress calls that change the value, so sum follows
                // the bar and the line at that index is shown.
                sum = i;
                cutval(fileLines.get(sum));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Grabbing the bar during playback stops it by the same path as pause.
                if (chkrun == 1) {
                    ss.cancel(true);
                    binding.btnpauserec.performClick();

                }
            }
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        binding.btnprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first packet.
                if (sum > 0) {
                    sum--;
                    cutval(fileLines.get(sum));
                    binding.seekbar.setProgress(sum);
                }
            }
        });
        binding.btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last packet, index size-2, one before the name line.
                if (sum < fileLines.size()-2) {
                    sum++;
                    cutval(fileLines.get(sum));
                    binding.seekbar.setProgress(sum);
                }
            }
        });

    }
    /**
     * Parses hex and returns decimal text, e.g. "FF" gives "255".
     */
    public String hexToDec(String hexVal) {
        return String.valueOf(Integer.parseInt(hexVal, 16));
    }
    public String decTohex(String decVal) {
        return Integer.toHexString(Integer.parseInt(decVal)).toUpperCase();
    }

    public void onBackPressed() {
        finishAndRemoveTask();
    }
    /**
     * Decodes a line at the same character positions as the live screen; the time suffix follows
     * the packet, so the indices still count from the packet's first character. The guard tests
     * sum rather than dd, and each caller passes the line at sum. No parse failure is caught here,
     * so it reaches whichever handler called this.
     */
    public void cutval(String dd)
    {

        // Only packet indices are decoded, not the final name/version line. The packet must
        // contain no "_", so that parts[1] is the recorded time.
        if (sum<fileLines.size()-1) {
            parts = dd.split("_");

            // E.g. a line ending "_14:05:09" shows 14:05:09.
            binding.txttime.setText(parts[1]);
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
            binding.txtrpm.setText(hexToDec(dd.substring(3, 7)));
            trpm(Float.valueOf(binding.txtrpm.getText().toString()));
            binding.txttps.setText(hexToDec(dd.substring(10,12)));
            ttps(Integer.valueOf(binding.txttps.getText().toString()));
            // 0 to 4095 scaled to 0-5 and padded to two decimals as in the live screen, e.g. "FFF"
            // gives "5.00".
            scaledValue = (Double.valueOf(hexToDec(dd.substring(12, 15)))/4095)*5;
            DecimalFormat myFormatter = new DecimalFormat("#.##");
            scaledText = myFormatter.format(scaledValue);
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
            // Rounded products, e.g. "10" gives 94 here and 104 on the next line, for a total of
            // 198.
            binding.injin.setText(""+Math.round(Float.valueOf(hexToDec(dd.substring(34, 36))) *5.859f));
            binding.injout.setText(""+Math.round(Float.valueOf(hexToDec(dd.substring(36, 38))) *6.51f));
            binding.injall.setText(""+(Integer.valueOf(binding.injin.getText().toString())+Integer.valueOf(binding.injout.getText().toString())));
            binding.txtfreq.setText(hexToDec(dd.substring(55, 59)));
        }

    }
    /**
     * Picks one of eight throttle background images by range instead of turning a needle: 0 uses
     * tbg0, each band of 14 up to 84 uses tbg1 to tbg6 (e.g. 30 falls in 29-42 and uses tbg3), and
     * 85 or more uses tbg7. The two hex digits keep x within 0-255, and each image is looked up by
     * name on every call.
     */
    private void ttps(int x) {
        if (x==0){
            binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg0", "drawable", getPackageName()));
        }
        if (x>0 && x<=14){
            binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg1", "drawable", getPackageName()));
        }
        if (x>14 && x<=28){
            binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg2", "drawable", getPackageName()));
        }
        if (x>28 && x<=42){
            binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg3", "drawable", getPackageName()));
        }
        if (x>42 && x<=56){
            binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg4", "drawable", getPackageName()));
        }
        if (x>56 && x<=70){
            binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg5", "drawable", getPackageName()));
        }
        if (x>70 && x<=84){
            binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg6", "drawable", getPackageName()));
        }
        if (x>84 && x<=100 || x>100){
            binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg7", "drawable", getPackageName()));
        }
    }
    /**
     * Turns the rpm needle to x times 0.0458 degrees from the previous angle, e.g. 3000 gives
     * 137.4, with a zero-length, fill-after animation so it rests at the new angle.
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
     * Playback loop: from the sum at start up to the last packet index, it sleeps 100 ms and then
     * publishes the index; cancel(true) ends it early.
     */
    private class asyrunpage extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {

            for (int x = sum;x<fileLines.size()-1;x++){
                try {
                    if (!ss.isCancelled()){

                        Thread.sleep(100);
                        publishProgress(x);
                    }else
                    {
                        return "Finish";
                    }
                }catch(Exception e){}
            }
            return "Finish";
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The published index only limits the step; the line shown is the one at sum, which
            // each step advances. After the last packet, sum rests on the name line's index, e.g.
            // 3 for a 4-line file, so play ends at once until prev moves it back.
            if (progress[0]<fileLines.size()-1) {
                cutval(fileLines.get(sum));
                binding.seekbar.setProgress(sum);
                sum++;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // Reached when the loop runs out, not after a cancel; the buttons return to the paused
            // state and chkrun to 0.
            if (result.equals("Finish")) {
                chkrun = 0;
                binding.btnpauserec.setEnabled(false);
                binding.btnplayrec.setEnabled(true);
                binding.btnnext.setEnabled(true);
                binding.btnprev.setEnabled(true);
            }
        }

    }





}
