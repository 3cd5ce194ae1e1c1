/*
 * Shows customer collections in one of two modes and keeps cash, card and document totals under
 * the list. In the collected mode, the default, LeerCobros reads marked rows from the outgoing
 * database. The previous, next and all buttons can narrow these rows to one collection date.
 * Tapping an unsent row loads that collection and its customer, then opens CobroActivity. The
 * toggle button switches to the pending mode, which reads the documents of the zone picked in the
 * spinner and matches them against recorded collections. Every mode change, date step, zone choice
 * and onStart rebuilds list and totals, with bCobrado, iDias and the date label's text carried
 * between reloads.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Cobro;
import com.brideria.global.Global;
import com.brideria.global.Ruta;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterDouble;
import pkg.brideria.layout.AdapterSpinner;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.layout.ItemSingle;
import pkg.brideria.util.Util;

public class CobrosconActivity extends Activity {
	/**
	 * The adapter of this list is replaced on every LeerCobros call, never updated in place.
	 */
	private ListView	ListCOB;
	/**
	 * Last dialog id used; starts at 0, so the first alert gets id 1.
	 */
	private int			iShow			= 0;
	/**
	 * True in the collected mode and false in the pending mode; the toggle, LeerCobros and the
	 * list click all branch on it, and the list click does nothing while it is false.
	 */
	private boolean		bCobrado		= true;
	/**
	 * Offset passed to Util.FechaSistema for the date filter; it moves by one per previous or next
	 * tap and returns to 0 with the all button, and the mode toggle leaves it and the label
	 * unchanged.
	 */
	private int			iDias			= 0;

	public Handler		xHandler		= new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);

												// Only what 0 is handled; any other message is
												// ignored.
												switch (msg.what) {
												case 0:
													// Incrementing before showDialog gives every alert
													// an id not used before, so onCreateDialog builds it
													// anew from the current alert instead of reusing a
													// dialog cached under an old id.
													showDialog(++iShow);
													break;
												}
											}
										};

	/******************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialog from the alert Alerta currently holds; with none, null is returned.
		TAlerta xAlerta = Alerta.getAlerta();

		if (xAlerta != null) {
			switch (xAlerta.iDialogo) {
			// A PREGUNTA alert gets Si and No buttons whose listeners do nothing, so either button
			// only dismisses it.
			case Alerta.PREGUNTA:
				return new AlertDialog.Builder(this)
						.setIcon(xAlerta.iIcono)
						.setTitle(xAlerta.sTitulo)
						.setMessage(xAlerta.sTexto)
						.setPositiveButton("Si",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create();

			// Any other kind of alert gets a single Ok button.
			default:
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

		return null;
	}

	/******************************************************************/
	public void onStart() {
		// onStart runs after onCreate and again whenever the activity returns to view, as after
		// CobroActivity finishes, so the global reference is restored and the list reread with any
		// changes.
		super.onStart();
		Global.xActivity = this;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		LeerCobros();
	}

	/******************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final TextView LblTIP;
		final Spinner SpnRUT;
		final ImageButton BtnANT;
		final ImageButton BtnPOS;
		final ImageButton BtnALL;
		final TextView LblFEC;

		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cobroscon);
		Global.xActivity = this;

		LblTIP = (TextView) findViewById(R.id.CobrosconLblTIPO);
		SpnRUT = (Spinner) findViewById(R.id.CobrosconSpnRUT);
		BtnANT = (ImageButton) findViewById(R.id.CobrosconBtnANT);
		BtnPOS = (ImageButton) findViewById(R.id.CobrosconBtnPOS);
		BtnALL = (ImageButton) findViewById(R.id.CobrosconBtnALL);
		LblFEC = (TextView) findViewById(R.id.CobrosconLblFEC);

		// "00" here is the marker LeerCobros reads as no date filter, so the label text acts as
		// state.
		LblFEC.setText("00");

		// These start hidden and are made visible at the end of onCreate, after every listener is
		// attached, matching bCobrado starting as true.
		BtnANT.setVisibility(View.INVISIBLE);
		BtnPOS.setVisibility(View.INVISIBLE);
		BtnALL.setVisibility(View.INVISIBLE);
		LblFEC.setVisibility(View.INVISIBLE);

		ImageButton BtnEXI = (ImageButton) findViewById(R.id.CobrosconBtnEXI);
		BtnEXI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final ImageButton BtnCOB = (ImageButton) findViewById(R.id.CobrosconBtnCOB);
		BtnCOB.setOnClickListener(new OnClickListener() {
			// Controls are set for the mode being entered before the flag flips, so the tested
			// value names the mode being left.
			public void onClick(View v) {
				// Cobrado --> Pendiente
				if (bCobrado) {
					BtnCOB.setImageResource(R.drawable.coinskao);
					BtnANT.setVisibility(View.INVISIBLE);
					BtnPOS.setVisibility(View.INVISIBLE);
					BtnALL.setVisibility(View.INVISIBLE);
					LblFEC.setVisibility(View.INVISIBLE);
					SpnRUT.setVisibility(View.VISIBLE);
					LblTIP.setText("Pendiente de Cobro por Zona");
				} else {
					BtnCOB.setImageResource(R.drawable.coinsoki);
					BtnANT.setVisibility(View.VISIBLE);
					BtnPOS.setVisibility(View.VISIBLE);
					BtnALL.setVisibility(View.VISIBLE);
					LblFEC.setVisibility(View.VISIBLE);
					SpnRUT.setVisibility(View.INVISIBLE);
					LblTIP.setText("Cobrado por Dia 00 Todos");
				}

				bCobrado = !bCobrado;

				LeerCobros();
			}
		});

		BtnANT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// From the unfiltered state this gives iDias -1 and a label holding
				// Util.FechaSistema(-1) from index 6 on; as the label is no longer "00",
				// LeerCobros then filters by that date.
				iDias = iDias - 1;

				LblFEC.setText(Util.FechaSistema(iDias).substring(6));
				LeerCobros();
			}
		});

		BtnPOS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				iDias = iDias + 1;

				LblFEC.setText(Util.FechaSistema(iDias).substring(6));
				LeerCobros();
			}
		});

		BtnALL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Back to unfiltered: offset 0 and the "00" marker.
				iDias = 0;

				LblFEC.setText("00");
				LeerCobros();
			}
		});

		// Zones come from Ruta.hRutas; the selected item's sKey is the zone filter in pending
		// mode.
		AdapterSpinner xAdapter = new AdapterSpinner(getApplicationContext(),
				Ruta.hRutas);
		SpnRUT.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onNothingSelected(AdapterView<?> parentView) {
			}

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Any zone change rereads, also in collected mode, where the zone is not used.
				LeerCobros();
			}
		});
		SpnRUT.setAdapter(xAdapter);

		ListCOB = (ListView) findViewById(R.id.CobrosconLstCOB);
		ListCOB.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Only collected rows open a collection. Pending rows carry key "0" and are
				// ignored. Rows shown with the sent cash, cheque or card icon only raise a notice.
				if (bCobrado) {
					if (((ItemDouble) parent.getAdapter().getItem(position)).iImagen != R.drawable.coinsenviado
							&& ((ItemDouble) parent.getAdapter().getItem(
									position)).iImagen != R.drawable.chequeenviado
							&& ((ItemDouble) parent.getAdapter().getItem(
									position)).iImagen != R.drawable.tarjetaenviado) {
						Cobro.Clear();

						// The key is the COBRO value LeerCobros stored for collected rows.
						Cobro.iNumero = Integer
								.parseInt(((ItemDouble) parent.getAdapter()
										.getItem(position)).sKey);
						// The collection is read before the customer because Cobro.sCliente comes
						// from that read; each failed read shows its own sError.
						if (Cobro.Read(Cobro.iNumero)) {
							if (Cliente.Read(Cobro.sCliente)) {
								Cliente.PedidosFacturas();

								Intent xIntent = new Intent(
										getApplicationContext(),
										CobroActivity.class);
								startActivity(xIntent);
							} else
								Alerta.Show(R.drawable.exclamation, "Error",
										Cliente.sError);
						} else
							Alerta.Show(R.drawable.exclamation, "Error",
									Cobro.sError);
					} else
						Alerta.Show(R.drawable.exclamation, "Aviso",
								"Pedido Enviado");
				}
			}
		});

		// Starting state is the collected mode, set the same way as the toggle's else branch.
		BtnCOB.setImageResource(R.drawable.coinsoki);
		BtnANT.setVisibility(View.VISIBLE); // Cobrado
		BtnPOS.setVisibility(View.VISIBLE);
		BtnALL.setVisibility(View.VISIBLE);
		LblFEC.setVisibility(View.VISIBLE);
		SpnRUT.setVisibility(View.INVISIBLE);
		LblTIP.setText("Cobrado por Dia 00 Todos");
	}

	/******************************************************************/
	private void LeerCobros() {
		AdapterDouble xAdapter;
		ArrayList<ItemDouble> xList = new ArrayList<ItemDouble>();
		double dEfeCob = 0.0;
		double dTarCob = 0.0;
		double dDocCob = 0.0;
		Sqlite xDbInn = null;
		Sqlite xDbOut = null;
		final TextView LblTARCOB;
		final TextView LblEFECOB;
		final TextView LblDOCCOB;
		final TextView TxtTARCOB;
		final TextView TxtEFECOB;
		final TextView TxtDOCCOB;
		final TextView TxtTOTAL;
		final TextView LblFEC;
		final Spinner SpnRUT;

		LblTARCOB = (TextView) findViewById(R.id.CobrosconLblTARCOB);
		LblEFECOB = (TextView) findViewById(R.id.CobrosconLblEFECOB);
		LblDOCCOB = (TextView) findViewById(R.id.CobrosconLblDOCCOB);
		TxtTARCOB = (TextView) findViewById(R.id.CobrosconTxtTARCOB);
		TxtEFECOB = (TextView) findViewById(R.id.CobrosconTxtEFECOB);
		TxtDOCCOB = (TextView) findViewById(R.id.CobrosconTxtDOCCOB);
		TxtTOTAL = (TextView) findViewById(R.id.CobrosconTxtTOTAL);
		LblFEC = (TextView) findViewById(R.id.CobrosconLblFEC);
		SpnRUT = (Spinner) findViewById(R.id.CobrosconSpnRUT);

		try {
			if (bCobrado) {
				LblTARCOB.setText("Tarjeta");
				LblEFECOB.setText("Efectivo");
				LblDOCCOB.setText("Documento");

				xDbOut = new Sqlite(Global.xEmpresa.DbOut());

				// With the "00" label all marked rows are listed newest collection first;
				// otherwise only those whose FECHACOBRO equals Util.FechaSistema(iDias).
				if (LblFEC.getText().toString().equals("00"))
					xDbOut
							.ExecuteQuery("SELECT * FROM COBCLI WHERE MARCA = 'S' ORDER BY COBRO DESC");
				else
					xDbOut
							.ExecuteQuery("SELECT * FROM COBCLI WHERE MARCA = 'S' AND FECHACOBRO = '"
									+ Util.FechaSistema(iDias)
									+ "' ORDER BY COBRO DESC");

				while (xDbOut.MoveToNext()) {
					String sNombre = xDbOut.getString("NOMBRE");
					int iImagen = R.drawable.coins;
					int iIco = R.drawable.nulo;

					// Names longer than 24 characters are cut to 24 for the row.
					if (sNombre.length() > 24)
						sNombre = sNombre.substring(0, 24);

					String sFormaCobro = xDbOut.getString("FORMACOBRO");

					// Cash adds COBRADO and card adds IMPORTEDOC; cash rows of 10.50 and 4.25 with
					// one card of 20.00 show Efectivo 14.75, Tarjeta 20.00 and a total of 34.75.
					if (sFormaCobro.equals("E")) {
						iImagen = R.drawable.coins;
						// ENVIO above 0 selects the sent icon, which the list click treats as not
						// openable.
						if (xDbOut.getInt("ENVIO") > 0) {
							iImagen = R.drawable.coinsenviado;
						}

						dEfeCob += xDbOut.getDouble("COBRADO");

						xList
								.add(new ItemDouble(
										iImagen,
										xDbOut.getString("COBRO"),
										xDbOut.getString("CLIENTE"),
										xDbOut.getString("COBRADO"),
										sNombre,
										"Fec: "
												+ Util
														.DateInverter(xDbOut
																.getString("FECHACOBRO"))
												+ " ~ Fac: "
												+ xDbOut.getString("TIPO")
												+ xDbOut.getString("CLAVE")
												+ xDbOut.getString("ANO")));
					} else {
						// Any form other than E or T is counted and shown as a document.
						if (sFormaCobro.equals("T")) {
							iIco = R.drawable.tarjeta;
							if (xDbOut.getInt("ENVIO") > 0) {
								iIco = R.drawable.tarjetaenviado;
							}

							dTarCob += xDbOut.getDouble("IMPORTEDOC");
						} else {
							iIco = R.drawable.cheque;
							if (xDbOut.getInt("ENVIO") > 0) {
								iIco = R.drawable.chequeenviado;
							}

							dDocCob += xDbOut.getDouble("IMPORTEDOC");
						}

						xList
								.add(new ItemDouble(
										iIco,
										xDbOut.getString("COBRO"),
										xDbOut.getString("CLIENTE"),
										xDbOut.getString("IMPORTEDOC"),
										sNombre,
										"Vto: "
												+ Util.DateInverter(xDbOut
														.getString("VTODOC"))
												+ " ~ Doc: "
												+ xDbOut.getString("DOCUMENTO")));
					}
				}

				xDbOut.CursorClose();

				// The card total is written only here; the pending branch blanks it.
				TxtTARCOB.setText(Util.DoubleString(dTarCob, 2));
			} else {
				LblTARCOB.setText("");
				TxtTARCOB.setText("");
				LblEFECOB.setText("Pendiente");
				LblDOCCOB.setText("Cobrado");

				// Pending documents come from the incoming database and their collections from the
				// outgoing one.
				xDbInn = new Sqlite(Global.xEmpresa.DbInn());
				xDbOut = new Sqlite(Global.xEmpresa.DbOut());

				// Only documents of customers in the zone selected in the spinner are read.
				xDbInn
						.ExecuteQuery(
								"SELECT PDT.*, CLI.ZONA, CLI.NOMBRE FROM PDT "
										+ "INNER JOIN CLI ON PDT.CLIENTE = CLI.CLIENTE "
										+ "WHERE CLI.ZONA = '"
										+ ((ItemSingle) SpnRUT
												.getSelectedItem()).sKey
										+ "' ORDER BY CLIENTE");

				while (xDbInn.MoveToNext()) {
					double dPendiente = xDbInn.getDouble("PENDIENTE");
					String sClave = xDbInn.getString("CLAVE");
					String sAno = xDbInn.getString("ANO");
					String sTipo = xDbInn.getString("TIPO");
					String sCliente = xDbInn.getString("CLIENTE");
					String sNombre = xDbInn.getString("NOMBRE");
					double dCobrado = 0.00;

					// The outgoing connection runs one query per pending document, and its cursor
					// is closed before the next query.
					xDbOut
							.ExecuteQuery("SELECT * FROM COBROS WHERE CLIENTE = '"
									+ sCliente
									+ "' AND TIPO = '"
									+ sTipo
									+ "' AND CLAVE = '"
									+ sClave
									+ "' AND ANO = '" + sAno + "'");
					// Pending 100 with collections of 30 and 20 not marked N gives 50 and a red
					// icon; reaching an N row sets the amount to 100 and stops.
					while (xDbOut.MoveToNext()) {
						// Cobro sin resto: el documento queda cobrado entero
						if (xDbOut.getString("RESTOSN").equals("N")) {
							dCobrado = dPendiente;
							break;
						} else
							dCobrado = dCobrado + xDbOut.getDouble("COBRADO");
					}
					xDbOut.CursorClose();

					// In this mode the Efectivo slot, relabelled Pendiente, sums PENDIENTE and the
					// Documento slot, relabelled Cobrado, sums the collected amounts.
					dEfeCob += dPendiente;
					dDocCob += dCobrado;

					int iIcon = R.drawable.redplay;
					// Green needs equality to the cent, which an "N" row always produces.
					if (Util.DoubleDouble(dPendiente - dCobrado, 2) == 0)
						iIcon = R.drawable.greenplay;

					xList
							.add(new ItemDouble(iIcon, "0", sCliente,
									Util.DoubleString(dPendiente, 2), sNombre,
									sTipo + sClave + sAno));
				}
				xDbInn.CursorClose();
			}
		} catch (Exception Exc) {
			// Clears the transaction flag on whichever connection was opened before finally closes
			// it.
			if (xDbInn != null)
				xDbInn.bTransaction = false;
			if (xDbOut != null)
				xDbOut.bTransaction = false;

			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
		} finally {
			if (xDbInn != null)
				xDbInn.BaseClose();
			if (xDbOut != null)
				xDbOut.BaseClose();
		}

		xAdapter = new AdapterDouble(getApplicationContext(), xList);
		ListCOB.setAdapter(xAdapter);

		TxtEFECOB.setText(Util.DoubleString(dEfeCob, 2));
		TxtDOCCOB.setText(Util.DoubleString(dDocCob, 2));
		// The card total is 0 in pending mode, so there the total is pending plus collected.
		TxtTOTAL.setText(Util.DoubleString(dTarCob + dEfeCob + dDocCob, 2));
	}
}
