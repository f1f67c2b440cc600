/*
 * Lets the user change a four-character password held by a Bluetooth device. The inputs stay
 * disabled until the connection to the address in the extras succeeds. asyrunpage then sends
 * ">>>Z" and later "$", and cutval stores any reply that begins with "<P" in passw as the current
 * password. Submit checks the entries against each other and against passw before sending ">>>P"
 * plus the new password. On disconnect the task closes; on a failed connection MainActivity opens
 * after a short wait.
 */
package test.example.prospeedblack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import app.akexorcist.bluetoothspp.BluetoothSPP;
import app.akexorcist.bluetoothspp.BluetoothState;

import test.example.prospeedblack.databinding.ActivityPasswordBinding;

public class password extends AppCompatActivity {

	ActivityPasswordBinding binding;
	private BluetoothSPP btService;
	private String addr;
	/**
	 * Null until a "<P" reply arrives. While it is null no old password can match, so no change is
	 * sent.
	 */
	private String passw;
	private asyrunpage ss = null;
	private asydiscon sd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.activity_password);

		ss = new asyrunpage();
		sd = new asydiscon();

		// Input stays locked and the button gray until onDeviceConnected enables them.
		binding.oldpass.setEnabled(false);
		binding.newpass.setEnabled(false);
		binding.renewpass.setEnabled(false);
		binding.btnsubmit.setEnabled(false);
		binding.btnsubmit.setBackgroundColor(getResources().getColor(R.color.gray));

		btService = new BluetoothSPP(this);

		Intent getit = getIntent();
		Bundle bu = getit.getExtras();
		addr = bu.getString("address");

		btService.setupService();
		btService.startService(BluetoothState.DEVICE_OTHER);
		btService.connect(addr);

		btService.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
			public void onDeviceConnected(String name, String address) {

				if (!btService.isBluetoothAvailable()) {
					finish();
				}else{

					ss.execute();

					binding.oldpass.setEnabled(true);
					binding.newpass.setEnabled(true);
					binding.renewpass.setEnabled(true);
					binding.btnsubmit.setEnabled(true);
					binding.btnsubmit.setBackgroundColor(getResources().getColor(R.color.softred));


				}
			}
			public void onDeviceDisconnected() {
				btService.stopService();
				ss.cancel(true);
				finishAndRemoveTask();
			}
			public void onDeviceConnectionFailed() {
				btService.stopService();
				sd = new asydiscon();
				sd.execute();
			}
		});

		btService.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
			public void onDataReceived(byte[] data, String message) {

				try{
					cutval(message);
				}catch(Exception e){

				}
			}
		});


		binding.btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// All three entries must be exactly four characters before any comparison is made.
				if(binding.renewpass.length() == 4 && binding.newpass.length() == 4 && binding.oldpass.length() == 4){

					// The new entry is checked against the repeat first, then the old entry
					// against passw. Every outcome clears all three fields.
					if(!binding.newpass.getText().toString().equals(binding.renewpass.getText().toString())){
						Toast.makeText(getApplicationContext(),"Status : Password Not Match.",Toast.LENGTH_SHORT).show();
						binding.newpass.setText("");
						binding.renewpass.setText("");
						binding.oldpass.setText("");
					}else if(!binding.oldpass.getText().toString().equals(passw)){
						Toast.makeText(getApplicationContext(),"Status : Password Not Match.",Toast.LENGTH_SHORT).show();
						binding.newpass.setText("");
						binding.renewpass.setText("");
						binding.oldpass.setText("");
					}else{

						// Success is reported once the local checks pass; no reply from the device
						// is awaited.
						Toast.makeText(getApplicationContext(),"Status : Change Password Complete.",Toast.LENGTH_SHORT).show();
						btService.send(">>>P"+binding.newpass.getText().toString(),true);
						binding.newpass.setText("");
						binding.renewpass.setText("");
						binding.oldpass.setText("");
					}

				}else{
					Toast.makeText(getApplicationContext(),"Status : Please Insert 4 Characters.",Toast.LENGTH_SHORT).show();
					binding.newpass.setText("");
					binding.renewpass.setText("");
					binding.oldpass.setText("");
				}
			}
		});

	}

	/**
	 * For example, "<P1234…" stores "1234". A message shorter than two characters, or "<P"
	 * followed by fewer than four characters, throws; the listener swallows it and passw is left
	 * unchanged.
	 */
	private void cutval(String value){
		if(value.substring(0,2).equals("<P")){
			passw = value.substring(2,6);
		}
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

	@SuppressLint("StaticFieldLeak")
	private class asyrunpage extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... str) {

			// Three steps of 100 ms each. ">>>Z" goes out after about 100 ms and "$" after about
			// 300 ms; step 1 sends nothing.
			for(int i = 0;i<=2;i++){

				try{
					if(ss.isCancelled()){
						break;
					}
					Thread.sleep(100);
					publishProgress(i);

				}catch (Exception e){

				}
			}

			return "Finish";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if(progress[0]==0){
				btService.send(">>>Z",true);
			}
			if(progress[0]==2){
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

			// Waits about half a second unless cancelled, then opens MainActivity from
			// onPostExecute.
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
