/*
 * Lets the user write a message to one of the logged-in users and send it over the shared
 * connection. onCreate fills the recipient spinner from Global.hUsuarios. The confirm button loads
 * Mensaje's static fields, stores the message with Mensaje.Add and, only if that succeeds, encodes
 * the fields with Texto, sends them through Global.xConexion, marks the message read and closes.
 * xHandler and onCreateDialog build dialogs from the current Alerta entry under ever-new ids.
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
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.brideria.global.Alerta;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Mensaje;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import pkg.brideria.util.Util;
import pkg.brideria.wsocket.Texto;

public class MensajeActivity extends Activity {

	/*
	 * Variable Global
	 */
	private int  iShow	= 0;

	// -----------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog( final int id ) {
		
		TAlerta xAlerta = Alerta.getAlerta();
		if(xAlerta ==null)
			return null;

		switch(xAlerta.iDialogo) {

			// Both answers of a question dialog only close it; this screen acts on neither.
			case Alerta.PREGUNTA:{
				return new AlertDialog.Builder(this)
					.setIcon(xAlerta.iIcono )
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})                
					.create();
			}

			default:{
				return new AlertDialog.Builder(this)
					.setIcon(xAlerta.iIcono )
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.create();		
			}
		
		}	

	}	

	// -----------------------------------------------------------------------------------
	@Override
	public void onStart() {
	   
	   super.onStart();
	   // Restores Global.xActivity to this screen each time it comes back to the foreground.
	   Global.xActivity = MensajeActivity.this;
	}
	
	// -----------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.mensaje );
		Global.xActivity = MensajeActivity.this;
		
		// Control de Botones
		ImageButton BtnEXI = (ImageButton)findViewById( R.id.MensajeBtnEXI );
		BtnEXI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Salir
				finish();
			}
		});
		
		// Control de Combos
		final Spinner SpiUSUARIOS = (Spinner)findViewById( R.id.MensajeSpiUSUARIOS );
		
		// Control de Botones
		ImageButton BtnOKI = (ImageButton)findViewById( R.id.MensajeBtnOKI );
		BtnOKI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				EditText TxtDESCRIPCION = (EditText)findViewById( R.id.MensajeTxtDESCRIPCION );
				EditText TxtTEXTO = (EditText)findViewById( R.id.MensajeTxtTEXTO );
				
				// Sin usuarios conectados no hay seleccion
				if (SpiUSUARIOS.getSelectedItem() == null)
					return;
				
				// An empty recipient or text stops without any alert; the description may be
				// empty.
				if (SpiUSUARIOS.getSelectedItem().toString().equals("") || TxtTEXTO.getText().toString().equals(""))
					return;
				
				// Mensaje is filled through static fields, so Clear drops values left from an
				// earlier message before Add reads the new ones.
				Mensaje.Clear();
				Mensaje.sNumero 	 = Util.FechaArchivo();
				Mensaje.sFecEnviado  = Util.FechaHora();
				Mensaje.sUsuEnvia 	 = Config.sVENNUM;
				Mensaje.sUsuRecibe 	 = SpiUSUARIOS.getSelectedItem().toString();
				Mensaje.sDescripcion = TxtDESCRIPCION.getText().toString();
				Mensaje.sTexto 		 = TxtTEXTO.getText().toString();
				
				if (Mensaje.Add()) {
					Texto xSalida = new Texto();
					// The payload starts with the marker, followed by tagged fields; FEC is taken
					// again at send time, so it can differ from the stored sFecEnviado.
					xSalida.Add("@MSG>");
					xSalida.Add("NUM", Mensaje.sNumero);
					xSalida.Add("ENV", Mensaje.sUsuEnvia);
					xSalida.Add("REC", Mensaje.sUsuRecibe);
					xSalida.Add("DES", Mensaje.sDescripcion);
					xSalida.Add("TXT", Mensaje.sTexto);
					xSalida.Add("FEC", Util.FechaHora());
					Global.xConexion.Enviar(xSalida.Encode());
					// Marked read by the same number that was stored and sent.
					Mensaje.Leido(Mensaje.sNumero);
					finish();
				}
				else {
					// On a failed store nothing is sent and the screen stays open with its text.
					Alerta.Show(R.drawable.information , "Aviso","Mensaje NO Enviado");
				}
								
			}
		});		
		
		// Cargo los usuario logeados
		ArrayAdapter xUsuarios = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Global.hUsuarios);
		SpiUSUARIOS.setAdapter(xUsuarios);

	}
	
	// -----------------------------------------------------------------------------------
	public Handler xHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);

			switch (msg.what) {
				case 0: {
					// Each alert is shown under a new id so onCreateDialog rebuilds it from the
					// current Alerta entry.
					showDialog(++iShow);
					break;
				}
			}

		}

	};

	// -----------------------------------------------------------------------------------
	
}
