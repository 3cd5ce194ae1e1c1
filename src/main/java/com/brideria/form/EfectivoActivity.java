/*
 * Takes payment for the invoice just saved: it shows the client and total and records the full
 * amount as a cash or card collection, or reprints the invoice. Both payment buttons rebuild the
 * static Cobro state from Factura and call Cobro.Save. On success they open CobrosActivity and
 * finish. Dialogs follow the same pending-alert pattern as the document screen, with only the
 * print-retry question.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Bancos;
import com.brideria.global.Cliente;
import com.brideria.global.Cobro;
import com.brideria.global.Factura;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import pkg.brideria.layout.AdapterBanco;
import pkg.brideria.layout.ItemBanco;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

public class EfectivoActivity extends Activity {
	
	/**
	 * Option code for the print-retry question, matched in the Si listener.
	 */
	private static final int IMPKAO = 0;
	
	/**
	 * Raised on each message so showDialog gets a new id and does not reuse a cached dialog.
	 */
	private int iShow = 0;

	public Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showDialog(++iShow);
				break;
			}
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		final TAlerta xAlerta = Alerta.getAlerta();
		if (xAlerta != null) {
			switch (xAlerta.iDialogo) {
			case Alerta.PREGUNTA: {
				return new AlertDialog.Builder(this)
						.setIcon(xAlerta.iIcono)
						.setTitle(xAlerta.sTitulo)
						.setMessage(xAlerta.sTexto)
						.setPositiveButton("Si",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										switch (xAlerta.iOpcion) {
										// Si retries the print and asks again if it fails. Unlike
										// the document screen, a successful print leads to no
										// collection step here, and No does nothing.
										case IMPKAO:
											if (!Factura
													.Imprimir(EfectivoActivity.this)) {
												Alerta.Show(
														IMPKAO,
														R.drawable.question,
														"Confirmacion",
														Factura.sError
																+ "\r\nDesea Volver a Imprimir");
											}
											break;
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create();
			}
			default: {
				return new AlertDialog.Builder(this)
						.setIcon(xAlerta.iIcono)
						.setTitle(xAlerta.sTitulo)
						.setMessage(xAlerta.sTexto)
						.setNeutralButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create();
			}
			}
		}
		// No pending alert means no dialog is built for this id.
		return null;
	}

	public void onStart() {
		super.onStart();
		// Keeps Global.xActivity pointing at this screen whenever it is started again.
		Global.xActivity = this;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.efectivo);
		Global.xActivity = this;

		final EditText TxtDOC = (EditText) findViewById(R.id.EfectivoTxtDOCUMENTO);

		final Spinner SpiBANCO = (Spinner) findViewById(R.id.EfectivoSpiBANCO);
		// The bank spinner lists Bancos.hBancos; the card button reads its selected ItemBanco.
		final AdapterBanco xAdapterBAN = new AdapterBanco(this
				.getApplicationContext(), Bancos.hBancos);
		SpiBANCO.setAdapter(xAdapterBAN);

		ImageButton BtnEFE = (ImageButton) findViewById(R.id.EfectivoBtnEFE);
		BtnEFE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cargo Cobro
				Cobro.Clear();
				Cobro.hFacturas.add(new ItemDouble(R.drawable.nulo, "0", String
						.valueOf(Factura.dTotal), String
						.valueOf(Factura.dTotal), "F" + Factura.sSerNumero
						+ " 00 " + Util.AnoSistemaCorto(), "Vto: "
						+ Util.FechaSistema()));
				Cobro.dImporte = Factura.dTotal;
				Cobro.dCobrado = Factura.dTotal;
				Cobro.sFormaCobro = "E"; // Efectivo
				Cobro.sDocumento = "";
				Cobro.sBanco = "";
				Cobro.bEfectivo = true;
				if (Cobro.Save()) {
					Intent xIntent = new Intent(getApplicationContext(),
							CobrosActivity.class);
					startActivity(xIntent);
					finish();
				} else {
					if (Cobro.sError.length() > 0)
						Alerta
								.Show(R.drawable.alerta, "Error", Cobro.sError);
				}
			}
		});

		ImageButton BtnTAR = (ImageButton) findViewById(R.id.EfectivoBtnTAR);
		BtnTAR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cargo Cobro
				Cobro.Clear();
				Cobro.hFacturas.add(new ItemDouble(R.drawable.nulo, "0", String
						.valueOf(Factura.dTotal), String
						.valueOf(Factura.dTotal), "F" + Factura.sSerNumero
						+ " 00 " + Util.AnoSistemaCorto(), "Vto: "
						+ Util.FechaSistema()));
				Cobro.dImporte = Factura.dTotal;
				Cobro.dCobrado = Factura.dTotal;
				Cobro.sFormaCobro = "T"; // Tarjeta
				Cobro.sDocumento = TxtDOC.getText().toString();
				Cobro.sVencimiento = Util.FechaSistema();
				// Takes the characters at index 2 and 3 of Util.FechaSistema(), so that string
				// must be at least four characters long.
				Cobro.sAnoDocumento = Cobro.sVencimiento.substring(2, 4); // 2 caracteres año
				Cobro.sBanco = "";
				ItemBanco xBanco = (ItemBanco) SpiBANCO.getSelectedItem();
				if (xBanco != null) {
					if (xBanco.sCuenta.length() > 0)
						Cobro.sBanco = "99" + xBanco.sCuenta;
				}
				Cobro.bEfectivo = true;
				// This check runs after Cobro was cleared and refilled, so a rejected attempt
				// leaves these values in Cobro until the next press.
				if (Cobro.sDocumento.length() == 0
						|| Cobro.sBanco.length() == 0) {
					Alerta.Show(R.drawable.alerta, "Aviso",
							"Debe Introducir el Numero de Documento y Banco");
				} else {
					if (Cobro.Save()) {
						Intent xIntent = new Intent(getApplicationContext(),
								CobrosActivity.class);
						startActivity(xIntent);
						finish();
					} else {
						// Unlike the cash path, a failed card save always raises an alert, even
						// when the error text is empty.
						Alerta.Show(R.drawable.alerta, "Error", Cobro.sError);
					}
				}
			}
		});

		ImageButton BtnIMP = (ImageButton) findViewById(R.id.EfectivoBtnIMP);
		BtnIMP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// bImprimir false is reported as a print in progress, so the request is refused.
				if (Factura.bImprimir) {
					if (!Factura.Imprimir(EfectivoActivity.this)) {
						Alerta.Show(IMPKAO, R.drawable.question, "Confirmacion",
								Factura.sError + "\r\nDesea Volver a Imprimir");
					}
				} else {
					Alerta.Show(R.drawable.alerta, "Aviso",
							"Impresion en Proceso");
				}
			}
		});
		TextView LblCLI = (TextView) findViewById(R.id.EfectivoLblCLIENTE);
		LblCLI.setText(Cliente.sCodigo + " " + Cliente.sNombre);

		TextView LblPVP = (TextView) findViewById(R.id.EfectivoLblPVP);
		// The total is shown with two decimals.
		LblPVP.setText(Util.DoubleString(Factura.dTotal, 2));
	}

}
