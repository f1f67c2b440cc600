/*
 * Live graphing of readings from a Bluetooth serial box: the screen connects to the passed
 * address, polls the box with "$", and parses each hex reply into nine readings. Each reading is
 * shown as text and plotted on a common 0..100 scale, and raw replies can be recorded to a file.
 * asyrunpage sends "$" every 100 ms, and each reply reaches cutval, which updates the fields,
 * appends points at x = num and records while chkrec is 1. After stop cancels polling, tapped
 * points go through asycontrolgraph to controlGraph, which turns stored points back into readings.
 * savedata writes recordings on disconnect, or through asydiscon after a failed connection.
 */
package test.example.prospeedblack;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.view.View;
import android.widget.Toast;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.BluetoothState;

import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Iterator;

import test.example.prospeedblack.databinding.ActivityGraphBinding;

public class graph extends AppCompatActivity {
    /**
     * Serial link to the box. It is set up and connected in onCreate and stopped on back, on
     * destroy, on disconnect and on a failed connection.
     */
    private BluetoothSPP btService;
    /**
     * Polling task. The tap listeners treat a cancelled ss as the sign that live graphing has
     * stopped. Start replaces it with a new task because an AsyncTask instance can be executed
     * only once.
     */
    private asyrunpage ss = null;
    /**
     * Post-failure wait task; its own loop reads this field to decide whether to stop waiting
     * early.
     */
    private asydiscon sd = null;
    private asyrungraph graphTask = null;
    private asycontrolgraph cg = null;
    /**
     * Scratch values shared by cutval and controlGraph. Each use sets chkpoint, scaledValue and
     * scaledText before reading them, so nothing carries over from one call to the next.
     */
    private double chkpoint,scaledValue, hh, cfrp, cmap, cmaf, cspd, cinjin, cinjout, cinjall;
    /**
     * num is the x of the next point and rises by one per fully parsed reply; start does not reset
     * it, so x keeps growing across sessions. chkrec is 1 while recording, and numrec counts
     * recorded replies to drive the blinking record icon.
     */
    private int deviceState, chkmode, numrec, num, rounded, chkrec;
    /**
     * Filenamesavedata hands the file name from savedata to asysavedata, so it must be set before
     * that task is started.
     */
    private String boxversion, boxname, addr, spd, frp, map, maf, injin, injout, injall, scaledText, Filenamesavedata;
    /**
     * Snapshot of the recorded lines taken by asysavedata just before writing.
     */
    private String[] lines;
    /**
     * series1 to series9 hold the nine readings in the order of the check boxes chkrpm to
     * chkinjall. seriesY only draws the marker placed by controlGraph.
     */
    private LineGraphSeries<DataPoint> series1, series2, series3, series4, series5, series6, series7, series8, series9, seriesY;
    /**
     * One Time object reused for every record timestamp; setToNow refreshes it before each use.
     */
    private Time today = new Time(Time.getCurrentTimezone());

    /**
     * Reused by controlGraph to fetch the single stored point it reads back from each series.
     */
    Iterator<DataPoint> iter;
    ActivityGraphBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_graph);
        chkrec = 0;
        numrec = 0;
        ss = new asyrunpage();
        graphTask = new asyrungraph();
        cg = new asycontrolgraph();
        btService = new BluetoothSPP(this);
        sd = new asydiscon();

        //สร้างตัวแปร extras เพื่อเก็บข้อมูลที่ส่งมา
        Bundle extras = getIntent().getExtras();
        // Address, box name and version come from the starting intent. The name and version later
        // form the last line of a saved file.
        addr = extras.getString("address");
        boxname = extras.getString("boxname");
        boxversion = extras.getString("boxversion");

        //ตั้งค่าบริการบลูทูธ
        btService.setupService();
        //เริ่มให้บริการบลูทูธ
        btService.startService(BluetoothState.DEVICE_OTHER);
        //เชื่อมต่อบลูทูธกับอุปกรณ์ที่ mac address ที่ส่งมา
        btService.connect(addr);

        // The first parsed reply is plotted at x 0, which lies left of the initial viewport
        // minimum of 1.
        num = 0;
        chkmode = 1;

        //ซ่อนแถบบะเป็นสีเทา
        binding.chkrpm.setEnabled(false);
        // Controls stay disabled until onDeviceConnected enables them, so nothing can be started
        // before the link exists.
        binding.chktps.setEnabled(false);
        binding.chkspd.setEnabled(false);
        binding.chkfrpin.setEnabled(false);
        binding.chkmapin.setEnabled(false);
        binding.chkmafin.setEnabled(false);
        binding.chkinjin.setEnabled(false);
        binding.chkinjout.setEnabled(false);
        binding.chkinjall.setEnabled(false);

        //เมื่ออ่านค่า data จาก bluetooth เสร็จ
        btService.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            // Each reply is parsed, and exceptions are dropped. Polling is asyrunpage's alone, so
            // that stop ends it.
            public void onDataReceived(byte[] data, String message) {
                try {
                    cutval(message);
                } catch (Exception e){
                }
            }
        });

        //ตรวจสอบบลูทูธว่าเชื่อมต่ออยู่หรือไม่
        btService.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {

            //เมื่อบลูทูธเชื่อมต่อสำเร็จ
            public void onDeviceConnected(String name, String address) {
                // One "$" reads the box once; start polls it.
                if(!btService.isBluetoothAvailable()) {
                    // A connection was reported but Bluetooth is unavailable, so the screen closes
                    // instead of enabling the controls.
                    finish();
                } else {
                    //เปิดใช้งานแถบต่างๆ
                    binding.chkspd.setEnabled(true);
                    binding.chkfrpin.setEnabled(true);
                    binding.chkmapin.setEnabled(true);
                    binding.chkmafin.setEnabled(true);
                    binding.chkinjin.setEnabled(true);
                    binding.chkinjout.setEnabled(true);
                    binding.chkinjall.setEnabled(true);
                    binding.btnstart.setEnabled(true);
                    binding.btnstop.setEnabled(true);
                    binding.btnplayrec.setEnabled(true);
                    btService.send("$", true);
                }
            }

            //เมื่อบลูทูธเกิดการตัดการเชื่อมต่อ
            public void onDeviceDisconnected() {
                // Unsaved recorded lines are written under the fixed name BLACKDTL before the
                // screen closes.
                if(data.recordedLines.size()>0){
                    savedata("BLACKDTL");
                }
                // performClick runs the pause handler, which sets chkrec to 0 and restores the
                // record icon, so no further replies are recorded.
                binding.btnpauserec.performClick();
                btService.stopService();
                ss.cancel(true);
                finishAndRemoveTask();
            }

            //เมื่อบลูทูธเชื่อมต่อไม่สำเร็จ
            public void onDeviceConnectionFailed() {
                btService.stopService();
                // A new task is created because an AsyncTask runs only once. After about half a
                // second, asydiscon saves any pending lines and opens MainActivity.
                sd = new asydiscon();
                sd.execute();
            }
        });

        //ประกาศ lineseries ทั้งหมด
        series1 = new LineGraphSeries<DataPoint>();
        series2 = new LineGraphSeries<DataPoint>();
        series3 = new LineGraphSeries<DataPoint>();
        series4 = new LineGraphSeries<DataPoint>();
        series5 = new LineGraphSeries<DataPoint>();
        series6 = new LineGraphSeries<DataPoint>();
        series7 = new LineGraphSeries<DataPoint>();
        series8 = new LineGraphSeries<DataPoint>();
        series9 = new LineGraphSeries<DataPoint>();
        seriesY = new LineGraphSeries<DataPoint>();

        //กำหนดสี series
        series1.setColor(getResources().getColor(R.color.yel));
        series2.setColor(getResources().getColor(R.color.green));
        series3.setColor(getResources().getColor(R.color.blue));
        series4.setColor(getResources().getColor(R.color.pur));
        series5.setColor(getResources().getColor(R.color.red));
        series6.setColor(getResources().getColor(R.color.orange));
        series7.setColor(getResources().getColor(R.color.conflow));
        series8.setColor(getResources().getColor(R.color.softpur));
        series9.setColor(getResources().getColor(R.color.nude));
        seriesY.setColor(getResources().getColor(R.color.white));
        // A thin line, so the review marker does not hide the data lines it crosses.
        seriesY.setThickness(1);

        //กำหนดขนาดจุดบนแต่ละเส้น
        series1.setDataPointsRadius(5);
        series2.setDataPointsRadius(5);
        series3.setDataPointsRadius(5);
        series4.setDataPointsRadius(5);
        series5.setDataPointsRadius(5);
        series6.setDataPointsRadius(5);
        series7.setDataPointsRadius(5);
        series8.setDataPointsRadius(5);
        series9.setDataPointsRadius(5);

        //ประกาศ series ไว้ในกราฟ
        binding.graph.addSeries(series1);
        binding.graph.addSeries(series2);
        binding.graph.addSeries(series3);
        binding.graph.addSeries(series4);
        binding.graph.addSeries(series5);
        binding.graph.addSeries(series6);
        binding.graph.addSeries(series7);
        binding.graph.addSeries(series8);
        binding.graph.addSeries(series9);
        binding.graph.addSeries(seriesY);

        //กำหนดให้ซ่อนตัวเลขแกน
        binding.graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        //แสดงเส้นกริดแนวนอนเท่านั้น
        binding.graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);

        //ตั้งค่า viewport ของกราฟ
        Viewport viewport = binding.graph.getViewport();

        binding.btnstart.setEnabled(false);
        binding.btnplayrec.setEnabled(false);
        // Manual bounds keep y fixed at 0..100, the common scale cutval converts every reading to.
        // They show x 1..50 until appends scroll the view.
        viewport.setXAxisBoundsManual(true);
        viewport.setYAxisBoundsManual(true);
        viewport.setMinX(1);
        viewport.setMaxX(50);
        viewport.setMinY(0);
        viewport.setMaxY(100);

        viewport.setScrollable(true);
        viewport.setScalable(true);

        binding.btnplayrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only replies that arrive while chkrec is 1 are recorded. Stop is disabled while
                // recording, so polling cannot end until pause is pressed.
                chkrec = 1;
                binding.btnplayrec.setEnabled(false);
                binding.btnpauserec.setEnabled(true);
                binding.btnstop.setEnabled(false);
            }
        });

        binding.btnpauserec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkrec = 0;
                binding.btnplayrec.setEnabled(true);
                binding.btnpauserec.setEnabled(false);
                binding.btnstop.setEnabled(true);
                // Resets the icon in case pause lands on the recicon1 phase of the blink cycle in
                // cutval.
                binding.btnrec.setBackgroundResource(R.drawable.recicon);
            }
        });

        binding.btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) interrupts the polling task's sleep. Its loop then sees ss
                // cancelled and returns, so no more "$" requests are sent.
                ss.cancel(true);
                chkrec = 0;
                // A new asyrungraph turns on data point drawing for each checked series over the
                // next ~600 ms.
                graphTask = new asyrungraph();
                graphTask.execute();
                // The check boxes are locked during review, so the chosen series cannot change
                // until start.
                binding.chkspd.setEnabled(false);
                binding.chkfrpin.setEnabled(false);
                binding.chkmapin.setEnabled(false);
                binding.chkmafin.setEnabled(false);
                binding.chkinjin.setEnabled(false);
                binding.chkinjout.setEnabled(false);
                binding.chkinjall.setEnabled(false);
                binding.btnstart.setEnabled(true);
                binding.btnstop.setEnabled(false);
                binding.btnplayrec.setEnabled(false);
                // X labels are shown only for review; start hides them again.
                binding.graph.getGridLabelRenderer().setHorizontalLabelsVisible(true);
            }
        });

        binding.btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polling needs a new task each time, because the previous ss has been cancelled
                // and cannot be executed again.
                ss = new asyrunpage();
                ss.execute();

                // Live lines are drawn without points; asyrungraph turns the points back on after
                // stop.
                series1.setDrawDataPoints(false);
                series2.setDrawDataPoints(false);
                series3.setDrawDataPoints(false);
                series4.setDrawDataPoints(false);
                series5.setDrawDataPoints(false);
                series6.setDrawDataPoints(false);
                series7.setDrawDataPoints(false);
                series8.setDrawDataPoints(false);
                series9.setDrawDataPoints(false);
                binding.graph.invalidate();

                binding.chkspd.setEnabled(true);
                binding.chkfrpin.setEnabled(true);
                binding.chkmapin.setEnabled(true);
                binding.chkmafin.setEnabled(true);
                binding.chkinjin.setEnabled(true);
                binding.chkinjout.setEnabled(true);
                binding.chkinjall.setEnabled(true);
                binding.btnstart.setEnabled(false);
                binding.btnstop.setEnabled(true);
                binding.btnplayrec.setEnabled(true);

                binding.graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
            }
        });

        // The same handler is on every series. A tap counts only once stop has cancelled ss, and
        // the tapped x, rounded to a whole sample, goes through asycontrolgraph to controlGraph.
        // Before the first stop, ss is an unstarted task, so taps are ignored.
        series1.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()) {
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });

        series2.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()) {
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });

        series3.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()) {
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });

        series4.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()) {
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });

        series5.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()) {
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });

        series6.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()){
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });

        series7.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()) {
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });

        series8.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()) {
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });

        series9.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                if (ss.isCancelled()) {
                    cg = new asycontrolgraph();
                    cg.execute("" + (int) Math.round(dataPoint.getX()));
                }
            }
        });
    }

    //กำหนด action เมื่อกดปุ่ม back
    @Override
    public void onBackPressed() {
        //ปิดแอพและลบออกจาก task
        finishAndRemoveTask();
        // The service is stopped after the finish request; onDestroy stops it again later.
        btService.stopService();
    }

    // The link ends with the screen, however it is destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        btService.stopService();
    }

    //ฟังชั่นสำหรับแปลง hex เป็น dec
    public String hexToDec(String hex) {
        // Example: "0BB8" gives "3000". Text that is not hex throws NumberFormatException, which
        // cutval's catch turns into skipping the rest of the reply.
        return "" + Integer.parseInt(hex, 16);
    }

    //ฟังชั่นสำหรับแปลง dec เป็น hex
    public String decTohex(String dec) {
        // Example: "255" gives "FF". The input must be a decimal integer string, or parseInt
        // throws.
        return Integer.toHexString(Integer.parseInt(dec)).toUpperCase();
    }

    /**
     * Shows the readings of the sample just after the tapped x and moves a vertical marker to the
     * tap. x values run 0..num-1, so last < num-1 means the tapped sample is not the newest; a tap
     * on the newest point does nothing. Each checked series is read back from its stored point by
     * undoing cutval's scaling, and unchecked readings are blanked.
     */
    private void controlGraph(Integer last) {
        if(last < (num-1)) {
            if (binding.chkrpm.isChecked()) {
                iter = series1.getValues(last + 1, last+1);
                chkpoint = iter.next().getY();
                scaledValue = chkpoint;
                // Undoes cutval's division by 50: a plotted 60 becomes 3000.
                scaledValue = scaledValue * 50;
                rounded = (int) Math.round(scaledValue);
                binding.recrpm.setText(String.valueOf(rounded));
            } else {
                binding.recrpm.setText("");
            }
            if (binding.chktps.isChecked()) {
                iter = series2.getValues(last + 1,last+1);
                binding.rectps.setText(String.valueOf((int) iter.next().getY()));
            } else {
                binding.rectps.setText("");
            }
            if (binding.chkspd.isChecked()) {
                iter = series3.getValues(last + 1, last+1);
                chkpoint = iter.next().getY();
                scaledValue = chkpoint;
                // The plotted value is a percentage of 300, so a plotted 40 becomes 120.
                scaledValue = scaledValue * 300;
                scaledValue = scaledValue / 100;
                rounded = (int) Math.round(scaledValue);
                binding.recspd.setText(String.valueOf(rounded));
            } else {
                binding.recspd.setText("");
            }
            if (binding.chkfrpin.isChecked()) {
                iter = series4.getValues(last + 1, last+1);
                chkpoint = iter.next().getY();
                scaledValue = chkpoint;
                // cutval plots the two-decimal text times 20, so dividing by 20 recovers it to one
                // decimal. A plotted 50 gives "2.5", and 60 gives "3", shown as "3.0"; a zero
                // stays "0".
                scaledValue = scaledValue / 20;
                scaledText = new DecimalFormat("##.#").format(scaledValue);
                if ((scaledText.indexOf(".") == -1) && (!scaledText.equals("0"))) {
                    binding.recfrpin.setText(scaledText + ".0");
                } else {
                    binding.recfrpin.setText(scaledText);
                }
            } else {
                binding.recfrpin.setText("");
            }
            if (binding.chkmapin.isChecked()) {
                iter = series5.getValues(last + 1, last+1);
                chkpoint = iter.next().getY();
                scaledValue = chkpoint;
                scaledValue = scaledValue / 20;
                scaledText = new DecimalFormat("##.#").format(scaledValue);
                if ((scaledText.indexOf(".") == -1) && (!scaledText.equals("0"))) {
                    binding.recmapin.setText(scaledText + ".0");
                } else {
                    binding.recmapin.setText(scaledText);
                }
            } else {
                binding.recmapin.setText("");
            }
            if (binding.chkmafin.isChecked()) {
                iter = series6.getValues(last + 1,last+1);
                chkpoint = iter.next().getY();
                scaledValue = chkpoint;
                scaledValue = scaledValue / 20;
                scaledText = new DecimalFormat("##.#").format(scaledValue);
                if ((scaledText.indexOf(".") == -1) && (!scaledText.equals("0"))) {
                    binding.recmafin.setText(scaledText + ".0");
                } else {
                    binding.recmafin.setText(scaledText);
                }
            } else {
                binding.recmafin.setText("");
            }
            if (binding.chkinjin.isChecked()) {
                iter = series7.getValues(last + 1,last+1);
                chkpoint = iter.next().getY();
                scaledValue = chkpoint;
                // Turns the percentage of 2000 back into a reading. Rounding in cutval loses
                // detail: 750 is plotted as 38 and shown here as 760.
                scaledValue = scaledValue * 2000;
                scaledValue = scaledValue / 100;
                rounded = (int) Math.round(scaledValue);
                binding.recinjin.setText(String.valueOf(rounded));
            } else {
                binding.recinjin.setText("");
            }
            if (binding.chkinjout.isChecked()) {
                iter = series8.getValues(last + 1,last+1);
                chkpoint = iter.next().getY();
                scaledValue = chkpoint;
                // Percentage of 1000: a plotted 65 becomes 650.
                scaledValue = scaledValue * 1000;
                scaledValue = scaledValue / 100;
                rounded = (int) Math.round(scaledValue);
                binding.recinjout.setText(String.valueOf(rounded));
            } else {
                binding.recinjout.setText("");
            }
            if (binding.chkinjall.isChecked()) {
                iter = series9.getValues(last + 1,last+1);
                chkpoint = iter.next().getY();
                scaledValue = chkpoint;
                // Percentage of 3000: a plotted 47 becomes 1410.
                scaledValue = scaledValue * 3000;
                scaledValue = scaledValue / 100;
                rounded = (int) Math.round(scaledValue);
                binding.recinjall.setText(String.valueOf(rounded));
            } else {
                binding.recinjall.setText("");
            }
            // Because maxDataPoints is 2, the loop leaves only (last-1, 0) and (last, 0). The
            // final append leaves (last, 0) and (last, 100), a vertical line across the whole y
            // range at the tapped x. If last is 0 or less, the loop is skipped and only (last,
            // 100) remains.
            seriesY.resetData(new DataPoint[]{});
            for (int i = 1; i <= last; i++) {
                seriesY.appendData(new DataPoint(i, 0), true, 2);
            }
            seriesY.appendData(new DataPoint(last, 100), true, 2);

            // Centres a 16-unit window on the tap; for example, a tap at 30 shows 22..38.
            binding.graph.getViewport().setMinX(last - 8);
            binding.graph.getViewport().setMaxX(last + 8);
        }
    }

    /**
     * Adds the name_version line after the recorded replies, so it becomes the last line of the
     * file, then writes the file in the background.
     */
    public void savedata(String file){
        data.recordedLines.add(boxname + "_" + boxversion);
        Filenamesavedata = file;
        new asysavedata().execute();
    }
    //ฟังชั่นสำหรับ save file
    private class asysavedata extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... arg0) {
            try{
                // Fixed path on external storage. createNewFile leaves an existing file in place,
                // and the FileOutputStream then overwrites it from the start.
                File myFile = new File("/sdcard/" + Filenamesavedata + ".blk");
                myFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                // Each line is written with a CRLF ending, in list order.
                lines = data.recordedLines.toArray(new String[0]);
                for(int i = 0; i< lines.length; i++) {
                    myOutWriter.write(lines[i]+"\r\n");
                    publishProgress(i);
                }
                myOutWriter.close();
                fOut.close();
                // The list is only cleared after a write that did not throw. On an exception the
                // lines stay in the list for the next save, without the name line added by savedata.
                data.recordedLines.clear();
            }catch (Exception e){
                data.recordedLines.remove(data.recordedLines.size() - 1);
                return "Fail";
            }
            return "Finish";
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
        @Override
        protected void onPostExecute(String result) {
            // Only a successful write shows a toast; "Fail" produces no message.
            if(result.equals("Finish")){
                Toast.makeText(getApplicationContext(), "Save Data Complete", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void cutval(String message){
        // Recording happens before the parse, so a reply that later fails to parse is still
        // recorded.
        if(chkrec==1){
            today.setToNow();
            // %k is the hour padded with a space, so a line ends like "_ 9:05:07".
            data.recordedLines.add(message + "_" + today.format("%k:%M:%S"));
            // The icon shows recicon1 from count 10 and recicon from count 20. After count 21 the
            // counter restarts at 1, so the icon keeps blinking for as long as replies are
            // recorded.
            if(numrec==10){
                binding.btnrec.setBackgroundResource(R.drawable.recicon1);
            }
            if(numrec==20){
                binding.btnrec.setBackgroundResource(R.drawable.recicon);
            }
            if(numrec>=21){
                numrec = 0;
            }
            numrec = numrec + 1;
        }

        // One try covers the whole parse. A short or non-hex reply stops at the first bad field
        // and leaves the later fields showing old values. num is raised only after every field has
        // parsed.
        try {
            // Characters 3..6 are hex; for example, "0BB8" shows 3000, which is plotted as 60.
            binding.recrpm.setText(hexToDec(message.substring(3, 7)));
            binding.rectps.setText(hexToDec(message.substring(10, 12)));
            if (binding.chkrpm.isChecked()) {
                Float chkrpm = Float.valueOf(binding.recrpm.getText().toString());
                // scrollToEnd true with at most 100 points keeps each series to its newest 100
                // samples and scrolls the view along.
                series1.appendData(new DataPoint(num, Math.round(chkrpm / 50)), true, 100);
            }
            if (binding.chktps.isChecked()) {
                int chktps = Integer.valueOf(binding.rectps.getText().toString());
                series2.appendData(new DataPoint(num, chktps), true, 100);
            }
            binding.recspd.setText(hexToDec(message.substring(48, 52)));
            if (binding.chkspd.isChecked()) {
                Float chkspd = Float.valueOf(binding.recspd.getText().toString());
                // Plotted as a percentage of 300: 120 gives 40.
                series3.appendData(new DataPoint(num, Math.round((chkspd / 300) * 100)), true, 100);
            }
            // Three hex digits give 0..4095, scaled to 0..5. For example, 0x7FF = 2047 gives
            // 2.4994, which formats as "2.5" and is padded to "2.50".
            scaledValue = Double.valueOf(hexToDec(message.substring(12, 15)));
            scaledValue = ((scaledValue / 4095) * 5);
            scaledText = new DecimalFormat("#.##").format(scaledValue);

            // Pads to two decimals: a length-1 text such as "0" or "5" gets ".00", and a length-3
            // text such as "2.5" gets "0".
            if (scaledText.length() == 1) {
                binding.recfrpin.setText(scaledText + ".00");
            } else if (scaledText.length() == 3) {
                binding.recfrpin.setText(scaledText + "0");
            } else {
                binding.recfrpin.setText(scaledText);
            }

            if (binding.chkfrpin.isChecked()) {
                Float chkfrpin = Float.valueOf(binding.recfrpin.getText().toString());
                // The text times 20 puts 5.00 at the top of the 0..100 range; "2.50" plots at 50.
                series4.appendData(new DataPoint(num, Math.round(chkfrpin*20)), true, 100);
            }
            // Same 0..5 conversion and padding, from characters 18..20.
            scaledValue = Double.valueOf(hexToDec(message.substring(18, 21)));
            scaledValue = ((scaledValue / 4095) * 5);
            scaledText = new DecimalFormat("#.##").format(scaledValue);
            if (scaledText.length() == 1) {
                binding.recmapin.setText(scaledText + ".00");
            } else if (scaledText.length() == 3) {
                binding.recmapin.setText(scaledText + "0");
            } else {
                binding.recmapin.setText(scaledText);
            }
            if (binding.chkmapin.isChecked()) {
                Float chkmapin = Float.valueOf(binding.recmapin.getText().toString());
                series5.appendData(new DataPoint(num, Math.round(chkmapin*20)), true, 100);
            }
            // Same 0..5 conversion and padding, from characters 26..28.
            scaledValue = Double.valueOf(hexToDec(message.substring(26, 29)));
            scaledValue = ((scaledValue / 4095) * 5);
            scaledText = new DecimalFormat("#.##").format(scaledValue);
            if (scaledText.length() == 1) {
                binding.recmafin.setText(scaledText + ".00");
            } else if (scaledText.length() == 3) {
                binding.recmafin.setText(scaledText + "0");
            } else {
                binding.recmafin.setText(scaledText);
            }
            if (binding.chkmafin.isChecked()) {
                Float chkmafin = Float.valueOf(binding.recmafin.getText().toString());
                series6.appendData(new DataPoint(num, Math.round(chkmafin*20)), true, 100);
            }
            // Two hex digits at 34..35 give 0..255, multiplied by 5.859 and rounded: 128 gives
            // 749.95, shown as 750.
            Float injhex = Float.valueOf(hexToDec(message.substring(34, 36)));
            binding.recinjin.setText("" + Math.round(injhex * 5.859F));
            if (binding.chkinjin.isChecked()) {
                Float chkinjin = Float.valueOf(binding.recinjin.getText().toString());
                // Percentage of 2000: 750 gives 37.5, which rounds to 38.
                series7.appendData(new DataPoint(num, Math.round((chkinjin / 2000) * 100)), true, 100);
            }
            injhex = Float.valueOf(hexToDec(message.substring(36, 38)));
            // Characters 36..37 are scaled by 6.51; a raw 100 shows 651.
            binding.recinjout.setText("" + Math.round(injhex * 6.51F));
            if (binding.chkinjout.isChecked()) {
                Float chkinjout = Float.valueOf(binding.recinjout.getText().toString());
                series8.appendData(new DataPoint(num, Math.round((chkinjout / 1000) * 100)), true, 100);
            }
            // The total is the sum of the two rounded texts, for example 750 + 651 = 1401. It is
            // plotted as a percentage of 3000, which rounds to 47.
            binding.recinjall.setText(Integer.valueOf(binding.recinjin.getText().toString()) + Integer.valueOf(binding.recinjout.getText().toString()) + "");
            if (binding.chkinjall.isChecked()) {
                Float chkinjall = Float.valueOf(binding.recinjall.getText().toString());
                series9.appendData(new DataPoint(num, Math.round((chkinjall / 3000) * 100)), true, 100);
            }
            // Reached only when every field parsed, so the next reply is plotted one x further.
            num = num + 1;
        }catch (Exception e){}
    }

    private class asyrungraph extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... arg0) {
            // Six ticks, 100 ms apart, each setting the points again and redrawing the graph.
            for(int i=0;i<=5;i++){
                try{
                    Thread.sleep(100);
                    publishProgress(0);
                }catch (Exception e){}
            }
            return "Finish";
        }
        @Override
        protected void onProgressUpdate(Integer... arg0) {
            switch (arg0[0]) {
                case 0:
                    if (binding.chkrpm.isChecked()) {
                        series1.setDrawDataPoints(true);
                    }
                    if (binding.chktps.isChecked()) {
                        series2.setDrawDataPoints(true);
                    }
                    if (binding.chkspd.isChecked()) {
                        series3.setDrawDataPoints(true);
                    }
                    if (binding.chkfrpin.isChecked()) {
                        series4.setDrawDataPoints(true);
                    }
                    if (binding.chkmapin.isChecked()) {
                        series5.setDrawDataPoints(true);
                    }
                    if (binding.chkmafin.isChecked()) {
                        series6.setDrawDataPoints(true);
                    }
                    if (binding.chkinjin.isChecked()) {
                        series7.setDrawDataPoints(true);
                    }
                    if (binding.chkinjout.isChecked()) {
                        series8.setDrawDataPoints(true);
                    }
                    if (binding.chkinjall.isChecked()) {
                        series9.setDrawDataPoints(true);
                    }
                    binding.graph.invalidate();
                    break;
                default:
                    break;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("Finish")){
                return;
            }
        }
    }

    private class asycontrolgraph extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... arg0) {
            // Only passes the x string through, so controlGraph runs in onPostExecute on the UI
            // thread, where it may update views.
            return arg0[0];
        }
        @Override
        protected void onProgressUpdate(Integer... arg0) {
        }
        @Override
        protected void onPostExecute(String result) {
            // Parses the string built from the rounded tap x back to an Integer.
            controlGraph(Integer.valueOf(result));
        }
    }

    private class asyrunpage extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... arg0) {
            // keep polling after an exception until the task is cancelled
            while (true) {
                try{
                    // The loop checks the field ss, which start sets to this task before executing
                    // it.
                    while(ss.isCancelled() == false){
                        Thread.sleep(100);
                        publishProgress(0);
                    }
                    // After cancel(true), the sleep is interrupted. The catch drops the exception,
                    // and the outer loop runs again, sees ss cancelled and returns.
                    return "Finish";
                }catch (Exception e){}
            }
        }
        @Override
        protected void onProgressUpdate(Integer... arg0) {
            switch (arg0[0]) {
                case 0:
                    // Sends a request every 100 ms while polling runs.
                    btService.send("$", true);
                    break;
                default:
                    break;
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("Finish")){
                return;
            }
        }
    }

    private class asydiscon extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... arg0) {
            // Up to five 100 ms waits, about half a second, before saving and leaving. It stops
            // early if the task held in sd is cancelled.
            for(int i=1;i<=5;i++) {
                if (sd.isCancelled() == false) {
                    try{
                        Thread.sleep(100);
                        publishProgress(0);
                    }catch (Exception e){}
                }else{
                    break;
                }
            }
            return "Finish";
        }
        @Override
        protected void onProgressUpdate(Integer... arg0) {
        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("Finish")){
                // Pending recorded lines are saved under the same fixed name used on disconnect.
                if(data.recordedLines.size()>0){
                    savedata("BLACKDTL");
                }
                // Opens MainActivity; this screen is not finished here.
                Intent j = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(j);
            }
        }
    }
}
