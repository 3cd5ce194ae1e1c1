/*
 * Shows a customer's open invoices and credits, and the collections already recorded for that
 * customer, and lets the user tick invoices to collect. onStart runs on every return to the
 * screen: it resets the shared Cobro selection, then LeerFacturas and LeerCobros rebuild both
 * lists from the databases. Each tick or untick in the invoice list edits Cobro.hFacturas,
 * recomputes Cobro.iFacturas and Cobro.dTotal, and enables the accept button, which opens
 * CobroActivity. Tapping a recorded collection loads it and its customer into the shared Cobro and
 * Cliente state and opens the same activity.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Cobro;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;
import java.util.Date;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterCheck;
import pkg.brideria.layout.AdapterSingle;
import pkg.brideria.layout.ItemCheck;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.layout.ItemSingle;
import pkg.brideria.util.Util;

public class CobrosActivity extends Activity {

	/**
	 * Backing list for the invoice ListView; LeerFacturas clears and refills it.
	 */
	private ArrayList<ItemCheck> xListFAC = new ArrayList<ItemCheck>();
	/**
	 * Recreated by each LeerFacturas call; the click handler uses it to redraw after changing an
	 * item's tick.
	 */
	private AdapterCheck xAdapterCheck; 
	private ListView ListFAC, ListCOB;
	/**
	 * Dialog id counter. It only grows, so each alert gets an id not used before.
	 */
	private int iShow = 0;

	public Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// Activity.showDialog caches one dialog per id, so a fresh id forces
				// onCreateDialog to run again and pick up the current alert.
				iShow++;
				showDialog(iShow);
				break;
			} 
		}
	};
	
	/**
	 * Builds the dialog from the pending Alerta: PREGUNTA gets Si/No buttons and any other kind a
	 * single Ok. The buttons only close it. With no pending alert it returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		TAlerta xAlerta;

		xAlerta = Alerta.getAlerta();
 		
		if (xAlerta != null) {
			switch (xAlerta.iDialogo) {
			case Alerta.PREGUNTA:
				return new AlertDialog.Builder(this)
				.setIcon(xAlerta.iIcono)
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

			default:
				return new AlertDialog.Builder(this)
				.setIcon(xAlerta.iIcono)
				.setTitle(xAlerta.sTitulo)
				.setMessage(xAlerta.sTexto)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.create();
			}
		} 
		return null;
	}
	 
	public void onStart() {
		super.onStart();

		// Set again on every start, because an activity opened from here may have replaced it.
		Global.xActivity = this;
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView LblFAC = (TextView) findViewById(R.id.CobrosTxtFACTURAS);
		TextView LblTOT = (TextView) findViewById(R.id.CobrosTxtTOTAL);
		ImageButton BtnOKI = (ImageButton) findViewById(R.id.CobrosBtnOKI);
		
		LblFAC.setText("0");	
		LblTOT.setText("0");
		// Stays disabled until an invoice is ticked, matching the selection cleared just below.
		BtnOKI.setEnabled(false);
		
		
		Cobro.Clear();

		LeerFacturas();
		LeerCobros();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);               
		setContentView(R.layout.cobros);
		
		Global.xActivity = this;
		
		ImageButton BtnEXI = (ImageButton) findViewById(R.id.CobrosBtnEXI);
		BtnEXI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton BtnOKI = (ImageButton) findViewById(R.id.CobrosBtnOKI);
		BtnOKI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent xIntent;
				
				if ( Cobro.hFacturas.size()>0) {
		            xIntent = new Intent(getApplicationContext(), CobroActivity.class);
		            startActivity(xIntent);
				}
			}
		});
		
		TextView LblCLI = (TextView) findViewById(R.id.CobrosLblCLIENTE);
		
		// Config.bEMPFIS chooses whether the header shows the customer's name or their contact
		// after the code.
		if (Config.bEMPFIS) { 
			LblCLI.setText(Cliente.sCodigo + " " + Cliente.sNombre);
		} else {
			LblCLI.setText(Cliente.sCodigo + " " + Cliente.sContacto);	
		}
		
		ListFAC = (ListView) findViewById(R.id.CobrosLstFAC);
		ListFAC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				ItemCheck xItemCheck = (ItemCheck) parent.getAdapter().getItem(position);

				// The tick is toggled first and undone afterwards if the selection is refused.
				xItemCheck.toggle();
				xAdapterCheck.notifyDataSetChanged();

				// The black icon is given in LeerFacturas to situation B, so these invoices can
				// never stay ticked.
				if (xItemCheck.iImagen == R.drawable.blackplay) {
					Alerta.Show(R.drawable.exclamation, "Aviso", "Factura Retenida");
					xItemCheck.bChecked = false;
					xAdapterCheck.notifyDataSetChanged();
				} else {

					
					if (xItemCheck.bChecked == false) {
						// The entry whose sDescripcion equals the invoice key is removed. The loop
						// breaks right away, because going on iterating after remove would throw
						// ConcurrentModificationException.
						for( ItemDouble xItem : Cobro.hFacturas ) {
	            			if (xItem.sDescripcion.equals(xItemCheck.sValor)) {
	            				Cobro.hFacturas.remove(xItem);
	            				break;
	            			}
						}
						
					} else {

						// Parses back the texts built in LeerFacturas. "N: F1 ~ Pendiente: 12.5"
						// splits on "~" into " Pendiente: 12.5", then on ":" into " 12.5", and
						// trims to "12.5".
						String sImporte = xItemCheck.sDescripcion.split("~")[1].split(":")[1].trim();
						String sFecha = xItemCheck.sObservacion.split("~")[0].split(":")[1].trim();
						String sTotal = xItemCheck.sObservacion.split("~")[1].split(":")[1].trim();
						String sFactura = xItemCheck.sValor;
						
						// A negative pending amount is a credit. It is checked against every entry
						// already selected: any selected positive invoice refuses it. A selected
						// credit also refuses it when the new one is more negative. For example,
						// with -20 already selected, -50 is refused (-50 < -20), but -20 after -50
						// is accepted.
						if (Double.valueOf(sImporte) < 0.0) {
							for( ItemDouble xItem : Cobro.hFacturas ) {
								String sVto = xItem.sObservacion.split(":")[1].trim();
								
								if (Double.valueOf(xItem.sCodigo) > 0.0) {
									xItemCheck.bChecked = false;
									xAdapterCheck.notifyDataSetChanged();
									Alerta.Show(R.drawable.exclamation, "Aviso", "Debe Seleccionar Primero los Abonos");
									break;
								} else if ( Double.valueOf(xItem.sCodigo) < 0.0 ) {
									if ( Double.valueOf(sImporte) < Double.valueOf(xItem.sCodigo)) { 
										xItemCheck.bChecked = false;
										xAdapterCheck.notifyDataSetChanged();
										Alerta.Show(R.drawable.exclamation, "Aviso", "Debe Seleccionar los Abonos de Menor a Mayor");
										break;
									}
								}
								// The age check applies only when Config.bFACOLD is set, and only
								// to credits.
								if (Config.bFACOLD) {
	            					// Both due dates are turned year first, so their string order is
	            					// date order; a credit older than one already selected is refused.
	            					if (Util.DateInverter(sFecha).compareTo(Util.DateInverter(sVto)) < 0) {
		            					xItemCheck.bChecked = false;
		        						xAdapterCheck.notifyDataSetChanged();
	            						Alerta.Show(R.drawable.exclamation, "Aviso", "Debe Seleccionar Primero la Mas Antigua");
	            						break;
	            					}
	            				}
							}
						}
						
						// Still ticked after all checks, so it is stored with its pending amount
						// as the value summed below.
						if (xItemCheck.bChecked == true) {
							Cobro.hFacturas.add(new ItemDouble(xItemCheck.iImagen, "0", sImporte, sTotal, sFactura, "Vto: "+sFecha));
						}

					}
					
					// Count and total are rebuilt from the whole selection rather than adjusted.
					// For example, entries 12.5 and -3.2 give 2 invoices and 9.3.
					Cobro.iFacturas = 0;
					Cobro.dTotal = 0;
					
					for( ItemDouble xItem : Cobro.hFacturas ) {
						Cobro.iFacturas++;
						Cobro.dTotal = Cobro.dTotal + Double.valueOf(xItem.sCodigo);
					}

					// Rounded with the same Util.DoubleDouble call, 2 places, that LeerFacturas
					// applies to each pending amount.
					Cobro.dTotal = Util.DoubleDouble(Cobro.dTotal,2);

					TextView LblFAC = (TextView) findViewById(R.id.CobrosTxtFACTURAS);
					TextView LblTOT = (TextView) findViewById(R.id.CobrosTxtTOTAL);

					LblFAC.setText(String.valueOf(Cobro.iFacturas));
					LblTOT.setText(String.valueOf(Cobro.dTotal));
					
					// Accepting is only possible while at least one entry is selected.
					if (Cobro.hFacturas.size()>0) {
						BtnOKI.setEnabled(true);	
					} else {
						BtnOKI.setEnabled(false);
					}

				}
			}
		});
		
		ListCOB = (ListView) findViewById(R.id.CobrosLstCOB);
		ListCOB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent xIntent;
				
				// The selection is dropped before loading. sKey holds the COBRO column set in
				// LeerCobros, and parseInt throws if it is not an integer.
				Cobro.Clear();
				Cobro.iNumero = Integer.parseInt( ((ItemSingle) parent.getAdapter().getItem(position)).sKey );
				
				// Cliente.Read runs only if Cobro.Read succeeds, because of the &&. Either failure
				// shows Cliente.sError.
				if (Cobro.Read(Cobro.iNumero) && Cliente.Read(Cobro.sCliente)) {
					Cliente.PedidosFacturas();
		            xIntent = new Intent(getApplicationContext(), CobroActivity.class);
		            startActivity(xIntent);
				} else {
					Alerta.Show(R.drawable.exclamation, "Error", Cliente.sError); 
				}
			}
		});
	}

	// Escapes single quotes so the value can be placed inside an SQL string literal
	private static String SqlTexto(String sValor) {
		// A null argument becomes the text "null" through String.valueOf.
		return String.valueOf(sValor).replace("'", "''");
	}

	/**
	 * Rebuilds the invoice list. Each pending row of the customer, ordered by due date, has the
	 * collections saved for the same type, key and year subtracted, and is shown with a colour by
	 * state and age.
	 */
	private void LeerFacturas() {
		Sqlite xDbInn = null;
		Sqlite xDbOut = null;
		
		try {

			xListFAC.clear();

			xDbInn = new Sqlite(Global.xEmpresa.DbInn());
			xDbOut = new Sqlite(Global.xEmpresa.DbOut());

			xDbInn.ExecuteQuery("SELECT * FROM PDT WHERE CLIENTE = '"+SqlTexto(Cliente.sCodigo)+"' ORDER BY VTO");

			while (xDbInn.MoveToNext()) {

				double dPendiente = xDbInn.getDouble("PENDIENTE");
				String sTotal = xDbInn.getString("TOTAL");
				String sClave = xDbInn.getString("CLAVE");
				String sAno = xDbInn.getString("ANO");
				String sTipo = xDbInn.getString("TIPO");
				String sCliente = xDbInn.getString("CLIENTE");
				String sVencimiento = xDbInn.getString("VTO");
				String sSituacion = xDbInn.getString("SITUACION");
				
				// Example: PENDIENTE 100 with saved COBRADO 30 and 20 leaves 50. A row with
				// RESTOSN "N" instead marks the invoice settled and stops the loop.
				xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE CLIENTE = '"+SqlTexto(sCliente)+"' AND TIPO = '"+SqlTexto(sTipo)+"' AND CLAVE = '"+SqlTexto(sClave)+"' AND ANO = '"+SqlTexto(sAno)+"'");
				while (xDbOut.MoveToNext()) {
					if (xDbOut.getString("RESTOSN").equals("N")) {
						dPendiente = 0.0;
						break;
					}
					dPendiente = dPendiente - xDbOut.getDouble("COBRADO"); 
				}
				// Closed for each invoice, because the same handle runs a new query on the next
				// row.
				xDbOut.CursorClose();
				
				dPendiente = Util.DoubleDouble(dPendiente, 2);
				
				int iIco = R.drawable.greenplay;
				if (dPendiente > 0) {
					Date dtFec = Util.DateStringYMA(sVencimiento);
					int iDias = Util.DiasDiferencia(dtFec, new Date());
					if (sSituacion.equals("I")) {
						iIco = R.drawable.violetplay;	
					} else if (sSituacion.equals("B")) {
						iIco = R.drawable.blackplay;
					} else if  (iDias > Config.iCOBROJ ) {
						iIco = R.drawable.redplay;
					} else if (iDias > Config.iCOBAMA && iDias<=Config.iCOBROJ ) {
						iIco = R.drawable.orangeplay;
					}
				} else if (dPendiente < 0.0 ) {
					iIco = R.drawable.blueplay;
				}

				// Rows left at exactly zero are not listed, so fully collected invoices disappear.
				if (dPendiente != 0.0 ) {
					// The click handler splits these two texts on "~" and ":", so their layout
					// must stay in step with that parsing.
					xListFAC.add(new ItemCheck(iIco,
							false,
							sTipo+sClave+sAno,
							"N: "+sTipo+sClave+sAno+" ~ Pendiente: "+String.valueOf(dPendiente),
							"Vto: "+Util.DateInverter(sVencimiento)+" ~ Total: "+sTotal
							));
				}
			
			}

			xDbInn.CursorClose();

		} catch (Exception Exc) {
			
			// The flag is cleared on whichever handle was opened before finally closes both. The
			// error text is then shown as an alert.
			if (xDbInn != null) {
				xDbInn.bTransaction = false;
			}
			if (xDbOut != null) {
				xDbOut.bTransaction = false;
			}
			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
			
		} finally {

			if (xDbInn != null) {
				xDbInn.BaseClose();
				xDbInn =null;
			}
			if (xDbOut != null) {
				xDbOut.BaseClose();
				xDbOut =null;
			}
		}

		// The adapter is set even after an error, so the list shows whatever rows were read before
		// the failure.
		xAdapterCheck = new AdapterCheck(getApplicationContext(), xListFAC);
		ListFAC.setAdapter(xAdapterCheck);
		
	}

	/**
	 * Lists the customer's saved collections with MARCA 'S' and AUTOMATICO 'N', in COBRO order.
	 * The key of each item is the collection number used by the list's click handler.
	 */
	private void LeerCobros() {
		ArrayList<ItemSingle> xList = new ArrayList<ItemSingle>();
		Sqlite xDbOut = null;

		try {

			xDbOut = new Sqlite(Global.xEmpresa.DbOut());

			xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE CLIENTE = '"+SqlTexto(Cliente.sCodigo)+"' AND MARCA = 'S' AND AUTOMATICO = 'N' ORDER BY COBRO");

			while (xDbOut.MoveToNext()) {

				int iIco = R.drawable.nulo; 
				String sFormaCobro = xDbOut.getString("FORMACOBRO") ;
				// Cash (E) shows the amount collected and the collection date. Card (T) and any
				// other form, treated as cheque, show the document amount, due date and number.
				// ENVIO above 0 switches each icon to its sent variant.
				if (sFormaCobro.equals("E")) {
					iIco = R.drawable.coins;
					if (xDbOut.getInt("ENVIO")>0) {
						iIco = R.drawable.coinsenviado;
					}   					
					xList.add(new ItemSingle(iIco,
							xDbOut.getString("COBRO"),
							xDbOut.getString("COBRADO"),
							"Fec: "+Util.DateInverter(xDbOut.getString("FECHACOBRO"))+" ~ Fac: "+xDbOut.getString("TIPO")+xDbOut.getString("CLAVE")+xDbOut.getString("ANO")
							));
				} else {

					if (sFormaCobro.equals("T")) {
						iIco = R.drawable.tarjeta;
						if (xDbOut.getInt("ENVIO")>0) {
							iIco = R.drawable.tarjetaenviado;
						}   					
					} else {
						iIco = R.drawable.cheque;
						if (xDbOut.getInt("ENVIO")>0) {
							iIco = R.drawable.chequeenviado;
						}   					
					}
					xList.add(new ItemSingle(iIco,
							xDbOut.getString("COBRO"),
							xDbOut.getString("IMPORTEDOC"),
							"Vto: "+Util.DateInverter(xDbOut.getString("VTODOC"))+" ~ Doc: "+xDbOut.getString("DOCUMENTO")
							));
				}
			}

			xDbOut.CursorClose();

		} catch (Exception Exc) {
			if (xDbOut != null) {
				xDbOut.bTransaction = false;
			}
			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());   			
		} finally {
			if (xDbOut != null) {
				xDbOut.BaseClose();
				xDbOut =null;
			}
		}

		// As with the invoices, the adapter is set even if reading failed partway.
		AdapterSingle xAdapter = new AdapterSingle(getApplicationContext(), xList);
		ListCOB.setAdapter(xAdapter);

	}
}
