/*
 * Shows live readings from a Bluetooth serial device as numbers and dial graphics. onCreate
 * connects to the address passed in the intent extras. Once the link is up, asyrunpage sends "$"
 * about every 100 ms, and each reply goes to cutval. cutval slices fixed hex fields out of the
 * message and writes their decimal values to the text views. It then reads those texts back to
 * turn the needles and pick the stepped background images. A disconnect cancels polling and closes
 * the task; a failed connection waits about half a second in asydiscon and then opens
 * MainActivity.
 */
package test.example.prospeedblack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.BluetoothState;

import java.text.DecimalFormat;
import java.util.Random;

import test.example.prospeedblack.databinding.ActivityGaugeBinding;

public class gauge extends AppCompatActivity {

	private Animation anime;
	/**
	 * Last angle each needle was left at, used as the start of its next rotation: angletab1 for
	 * grpm, angletab3 for gmap, angletab4 for gmaf.
	 */
	private float angletab1,angletab2,angletab3,angletab4;
	private float rpmtab,frptab,maptab,maftab;
	private float rpm1,frp1,testa;
	private Random rand;
	private String addr,scaledText;
	private float angle1 = 0,angle2 = 0;
	private Double scaledValue;
	ActivityGaugeBinding binding;
	private BluetoothSPP btService;
	private Integer sum = 1;
	/**
	 * Kept in fields because each task checks its own cancel flag through them inside
	 * doInBackground.
	 */
	private asyrunpage ss = null;
	private asydiscon sd = null;

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_gauge);

		ss = new asyrunpage();
		sd = new asydiscon();

		btService = new BluetoothSPP(this);

		Intent getit = getIntent();
		Bundle bu = getit.getExtras();
		// The caller must put the device address under "address" (home does); without extras this
		// line throws.
		addr = bu.getString("address");

		// The service has to be set up and started before connect is called.
		btService.setupService();
		btService.startService(BluetoothState.DEVICE_OTHER);
		btService.connect(addr);

		btService.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
			public void onDeviceConnected(String name, String address) {

				if (!btService.isBluetoothAvailable()) {
					finish();
				}else{
					// Polling starts only after the link is up, so no request is sent before a
					// device can answer.
					ss.execute();
				}
			}
			public void onDeviceDisconnected() {
				btService.stopService();
				// cancel(true) interrupts the sleep in asyrunpage; the loop then sees isCancelled
				// and stops.
				ss.cancel(true);
				finishAndRemoveTask();
			}
			public void onDeviceConnectionFailed() {
				btService.stopService();
				// A fresh task is built here because an AsyncTask instance can be executed only
				// once.
				sd = new asydiscon();
				sd.execute();
			}
		});

		btService.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
			public void onDataReceived(byte[] data, String message) {

				// A message that is too short or holds non-hex text throws inside cutval. The
				// frame is dropped, and any views already set from it keep their new text.
				try{
					cutval(message);
				}catch(Exception e){

				}
			}
		});
	}


	@Override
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


	public String hexToDec(String hex)
	{
		return String.valueOf(Integer.parseInt(hex,16));
	}

	public String decTohex(String dec)
	{
		return Integer.toHexString(Integer.parseInt(dec)).toUpperCase();
	}

	/**
	 * Fields are taken by fixed position: chars 3–6 for txtrpm, 10–11 for txttps, 12–14 for
	 * txtfrp, 24–25 for txtmap and 32–33 for txtmaf, each read as hex. For example, "0BB8" at 3–6
	 * shows 3000.
	 */
	private void cutval(String value){

		binding.txtrpm.setText(hexToDec(value.substring(3,7)));
		binding.txttps.setText(hexToDec(value.substring(10,12)));

		// Three hex digits scaled to 0–5: "800" is 2048, and 2048 / 4095 * 5 ≈ 2.5006, which
		// formats as "2.5"; "FFF" gives exactly 5, which formats as "5".
		scaledValue = Double.valueOf(hexToDec(value.substring(12,15))) / 4095 * 5;
		DecimalFormat frp = new DecimalFormat("#.#");
		scaledText = frp.format(scaledValue);
		// Pads to two decimals: "5" becomes "5.00" and "2.5" becomes "2.50". "0" is left as "0",
		// and longer texts such as "10" pass through unchanged.
		if (scaledText.length() == 1 && !scaledText.equals("0")){
			binding.txtfrp.setText(scaledText+".00");
		}else if (scaledText.length() == 3){
			binding.txtfrp.setText(scaledText+"0");
		}else{
			binding.txtfrp.setText(scaledText);
		}


		binding.txtmap.setText(hexToDec(value.substring(24,26)));
		binding.txtmaf.setText(hexToDec(value.substring(32,34)));

		// The gauges are driven from the texts just set, so tfrp sees the padded text: "2.50" * 10
		// gives 25.
		trpm(Float.valueOf(binding.txtrpm.getText().toString()));
		ttps(Integer.valueOf(binding.txttps.getText().toString()));
		tfrp((int)(Float.valueOf(binding.txtfrp.getText().toString()) * 10));
		tmap(Float.valueOf(binding.txtmap.getText().toString()));
		tmaf(Float.valueOf(binding.txtmaf.getText().toString()));
	}


	private void tmap(float vtab){

		maptab = vtab * 2.235f;
		// Duration 0 with fill-after makes the needle jump from its last angle to the new one and
		// stay there. For example, 100 gives 223.5 degrees.
		anime = new RotateAnimation(angletab3, maptab, binding.gmap.getWidth() / 2 - 1, binding.gmap.getHeight() / 2 - 1);
		anime.setDuration(0);
		anime.setFillEnabled(true);
		anime.setFillAfter(true);
		binding.gmap.startAnimation(anime);
		angletab3 = maptab;
	}

	private void tmaf(float vtab){

		maftab = vtab * 2.91f;
		anime = new RotateAnimation(angletab4, maftab, binding.gmaf.getWidth() / 2  , binding.gmaf.getHeight() / 2 );
		anime.setDuration(0);
		anime.setFillEnabled(true);
		anime.setFillAfter(true);
		binding.gmaf.startAnimation(anime);
		angletab4 = maftab;
	}

	private void trpm(float vtab){

		// For example, 3000 gives 3000 * 2 * 0.0229 = 137.4 degrees.
		rpmtab = vtab * 2 * 0.0229f;
		anime = new RotateAnimation(angletab1, rpmtab , binding.grpm.getWidth() / 2 + 8 , binding.grpm.getHeight() / 2 + 8);
		anime.setDuration(0);
		anime.setFillEnabled(true);
		anime.setFillAfter(true);
		binding.grpm.startAnimation(anime);
		angletab1 = rpmtab;
	}


	/**
	 * Picks fbg0 to fbg10 in bands of 5 tenths. 0 gives fbg0, 25 gives fbg5, and anything above 45
	 * gives fbg10.
	 */
	private void tfrp(int vtab){

		if(vtab == 0){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"0","drawable",getPackageName()));
		}
		if(vtab>0 && vtab<=5){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"1","drawable",getPackageName()));
		}
		if(vtab>5 && vtab<=10){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"2","drawable",getPackageName()));
		}
		if(vtab>10 && vtab<=15){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"3","drawable",getPackageName()));
		}
		if(vtab>15 && vtab<=20){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"4","drawable",getPackageName()));
		}
		if(vtab>20 && vtab<=25){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"5","drawable",getPackageName()));
		}
		if(vtab>25 && vtab<=30){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"6","drawable",getPackageName()));
		}
		if(vtab>30 && vtab<=35){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"7","drawable",getPackageName()));
		}
		if(vtab>35 && vtab<=40){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"8","drawable",getPackageName()));
		}
		if(vtab>40 && vtab<=45){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"9","drawable",getPackageName()));
		}
		if((vtab>45 && vtab<=50) || vtab>50){
			binding.gfrp.setBackgroundResource(getResources().getIdentifier("fbg"+"10","drawable",getPackageName()));
		}
	}


	/**
	 * Picks tbg0 to tbg7 in bands of 14. 50 gives tbg4, and anything above 84, including values
	 * past 100, gives tbg7.
	 */
	private void ttps(int vtab){

		if(vtab == 0){
			binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg"+"0","drawable",getPackageName()));
		}
		if(vtab>0 && vtab<=14){
			binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg"+"1","drawable",getPackageName()));
		}
		if(vtab>14 && vtab<=28){
			binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg"+"2","drawable",getPackageName()));
		}
		if(vtab>28 && vtab<=42){
			binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg"+"3","drawable",getPackageName()));
		}
		if(vtab>42 && vtab<=56){
			binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg"+"4","drawable",getPackageName()));
		}
		if(vtab>56 && vtab<=70){
			binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg"+"5","drawable",getPackageName()));
		}
		if(vtab>70 && vtab<=84){
			binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg"+"6","drawable",getPackageName()));
		}
		if((vtab>84 && vtab<=100) || vtab>100){
			binding.gtps.setBackgroundResource(getResources().getIdentifier("tbg"+"7","drawable",getPackageName()));
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class asyrunpage extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... str) {

			while(true){
				try{
					if(ss.isCancelled()){
						break;
					}
					Thread.sleep(100);
					publishProgress(0);

				}catch (Exception e){

				}
			}

			return "Finish";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if(progress[0]==0){
				btService.send("$",true);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("Finish")){

			}
		}
	}


	@SuppressLint("StaticFieldLeak")
	private class asydiscon extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... str) {

			// Runs five 100 ms steps, about half a second, unless cancelled. onPostExecute then
			// opens MainActivity.
			for(int i = 1;i<=5;i++){

				try{
					if(sd.isCancelled()){
						break;
					}
					Thread.sleep(100);
					publishProgress(0);

				}catch (Exception e){

				}
			}

			return "Finish";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("Finish")){
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
			}
		}
	}

}
