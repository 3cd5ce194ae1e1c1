/*
 * Shows the credit-risk detail of the current client: a header naming either the cooperative or
 * the client, the amount pending collection, and the rows held in Cliente.hRiesgos. Everything is
 * read from the shared Cliente and Cooperativa state in onCreate. onStart only re-registers the
 * screen and hides the keyboard, so the display is not refreshed on return. Alerts reach the
 * screen through xHandler, and onCreateDialog builds them from the TAlerta queued in Alerta.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Cooperativa;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import pkg.brideria.layout.AdapterDouble;

public class RiesgosActivity extends Activity { 
	/**
	 * Increasing dialog id, so each alert gets a fresh dialog instead of the one Activity has
	 * cached for an earlier id.
	 */
	private int iShow = 0;

	public Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showDialog(++iShow);
				break;
			default:
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built from the pending TAlerta whatever the id; null when no alert is queued.
		final TAlerta xAlerta = Alerta.getAlerta();
		if (xAlerta != null)
		switch (xAlerta.iDialogo) { 
			case Alerta.PREGUNTA :
			  return new AlertDialog.Builder(RiesgosActivity.this)
			  .setIcon(xAlerta.iIcono).setTitle(xAlerta.sTitulo)
			  .setMessage(xAlerta.sTexto)
			  .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        // Option 0 has no action, so Yes and No both just close the dialog.
			        switch (xAlerta.iOpcion) {
			        	case 0 : 
			        		break;
			        }
			    }
			  })
			  .setNegativeButton("No", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        switch (xAlerta.iOpcion) {
			        	case 0 : 
			        		break;
			        }
			    }
			  })
			  .create();
			default :
				return new AlertDialog.Builder(RiesgosActivity.this)
				.setIcon(xAlerta.iIcono).setTitle(xAlerta.sTitulo)
				.setMessage(xAlerta.sTexto)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.create();
		}
		return null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Re-set on every start so Global.xActivity points here again after another screen has
		// taken it.
		Global.xActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.riesgos);
		Global.xActivity = this;

		final TextView LblCLI = (TextView) findViewById(R.id.RiesgosLblCLIENTE);
		final TextView LblNOM = (TextView) findViewById(R.id.RiesgosLblNOMBRE);
		// A cooperative code other than "00000" puts the cooperative in both header labels;
		// otherwise the client's code and name are shown.
		if ( !Cooperativa.sCodigo.equals("00000") ) {
			LblCLI.setText(Cooperativa.sCodigo + " Cooperativa");
			LblNOM. setText(Cooperativa.sNombre);
		}
		else
		{
			LblCLI.setText(Cliente.sCodigo + " Cliente");
			LblNOM. setText(Cliente.sNombre);
		}
		final TextView LblIMP = (TextView) findViewById(R.id.RiesgosLblIMPORTE);
		// String.valueOf prints the raw double, so 12.5 shows as "12.5", with no fixed number of
		// decimals.
		LblIMP.setText(String.valueOf(Cliente.dPenCobro));

		ImageButton BtnEXI = (ImageButton) findViewById(R.id.RiesgosBtnEXI);
		BtnEXI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
			   finish();
			}
		});
		
        // The rows come straight from Cliente.hRiesgos; no database is read on this screen.
        AdapterDouble xAdapter = new AdapterDouble(getApplicationContext(), Cliente.hRiesgos);
		ListView ListRGO = (ListView) findViewById(R.id.RiesgosLstRGO);
		ListRGO.setAdapter(xAdapter);
	}
}
