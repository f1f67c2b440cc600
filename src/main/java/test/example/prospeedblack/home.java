/*
 * Serves as the menu for a connected device. onCreate reads the address, boxname and boxversion
 * extras once, and each button opens another screen with the address passed on. Only the data and
 * graph screens also get boxname and boxversion. Back asks for confirmation before closing.
 */
package test.example.prospeedblack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import test.example.prospeedblack.databinding.ActivityHomeBinding;

public class home extends AppCompatActivity {

	ActivityHomeBinding binding;
	private String addr;
	private String boxname,boxversion;
	/**
	 * Shared by every button handler and overwritten on each click.
	 */
	private Intent inn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		binding = DataBindingUtil.setContentView(this, R.layout.activity_home);


		Intent getintentaddr = getIntent();
		Bundle bundle = getintentaddr.getExtras();
		addr = bundle.getString("address");
		boxname = bundle.getString("boxname");
		boxversion = bundle.getString("boxversion");



		binding.btnsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inn = new Intent(getApplicationContext(),setting.class);
				inn.putExtra("address",addr);
				startActivity(inn);
			}
		});

		binding.btnpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inn = new Intent(getApplicationContext(),password.class);
				inn.putExtra("address",addr);
				startActivity(inn);
			}
		});

		binding.btndata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inn = new Intent(getApplicationContext(),data.class);
				inn.putExtra("address",addr);
				inn.putExtra("boxname",boxname);
				inn.putExtra("boxversion",boxversion);
				startActivity(inn);
			}
		});

		binding.btndatalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inn = new Intent(getApplicationContext(),datalog.class);
				inn.putExtra("address",addr);
				startActivity(inn);
			}
		});

		binding.btngauge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inn = new Intent(getApplicationContext(),gauge.class);
				inn.putExtra("address",addr);
				startActivity(inn);
			}
		});

		binding.btngraph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inn = new Intent(getApplicationContext(),graph.class);
				inn.putExtra("address",addr);
				inn.putExtra("boxname",boxname);
				inn.putExtra("boxversion",boxversion);
				startActivity(inn);
			}
		});


	}

	@Override
	public void onBackPressed() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(home.this);
		alertDialog.setTitle("Exit Program.");

		alertDialog.setIcon(R.drawable.logo_png);

		// Cancelable, so tapping outside the dialog or pressing back dismisses it with no effect,
		// the same as No.
		alertDialog.setCancelable(true);

		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// finishAffinity closes this activity and the ones below it in the task that share
				// its affinity.
				finishAffinity();
			}
		});

		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}


}
