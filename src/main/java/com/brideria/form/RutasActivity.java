/*
 * Lists the routes from Ruta.hRutas and, on a tap, stores the chosen key in Ruta.sCodigo before
 * opening ClientesActivity, so the key must be set before the next screen starts. The screen also
 * shows alerts: a message with what 0 on xHandler opens a dialog built from Alerta.getAlerta().
 * Like the other screens, it records itself in Global.xActivity on create and on start.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brideria.global.Alerta;
import com.brideria.global.Global;
import com.brideria.global.Ruta;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import pkg.brideria.layout.AdapterSingle;
import pkg.brideria.layout.ItemSingle;

/**
 * Route picker: the company's routes (Ruta.hRutas, read on selecting the company) and "ALL".
 * A tap keeps the route in Ruta.sCodigo, which the client list reads.
 */
public class RutasActivity extends Activity {
	/**
	 * Last dialog id used; it only grows, so the first alert gets id 1, the next id 2, and so on.
	 */
	private int iShow = 0;

	public Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// showDialog calls onCreateDialog only the first time an id is used and reuses
				// that dialog afterwards, so a new id each time makes the dialog show the current
				// alert instead of an old one.
				showDialog(++iShow);
				break;
			default:
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		final TAlerta xAlerta = Alerta.getAlerta();
		// With no pending alert, null is returned and showDialog shows nothing.
		if (xAlerta != null)
			return new AlertDialog.Builder(RutasActivity.this)
			.setIcon(xAlerta.iIcono).setTitle(xAlerta.sTitulo)
			.setMessage(xAlerta.sTexto)
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				// The button only closes the dialog; no other action follows.
				public void onClick(DialogInterface dialog, int id) {
				}
			})
			.create();
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		Global.xActivity = this;
		// Runs in onStart, so the soft keyboard is hidden again every time the screen comes back,
		// not only on first display.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rutas);
		Global.xActivity = this;

		ImageButton BtnEXI = (ImageButton) findViewById(R.id.RutasBtnEXI);
		BtnEXI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ListView ListRUT = (ListView) findViewById(R.id.RutasLstRUT);
		ListRUT.setAdapter(new AdapterSingle(getApplicationContext(), Ruta.hRutas));
		ListRUT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ItemSingle xItem = (ItemSingle) parent.getAdapter().getItem(pos);
				// The key, such as R01 or ALL in the sample load, is stored before
				// ClientesActivity starts so that the next screen can read it.
				Ruta.sCodigo = xItem.sKey;
				Intent xIntent = new Intent(getApplicationContext(), ClientesActivity.class);
				startActivity(xIntent);
			}
		});
	}
}
