/*
 * Lets the user pick a lot for the current order article and save it with a quantity. On create it
 * fills the upper list from LOTART rows that are valid today, belong to the current client, its
 * cooperative or '00000', match the article's depot and code, and are not gifts. Tapping a lot, or
 * opening with the article's existing sCesta, loads that lot's LODART lines into the second list
 * and may prefill the quantity. The add button removes the articles linked to a previous lot from
 * the order, then calls Lote.Save and closes on success. A message 0 sent to xHandler shows a
 * dialog built from the pending Alerta.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Cooperativa;
import com.brideria.global.Global;
import com.brideria.global.Lote;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.global.Teclado;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterDouble;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

public class CestaActivity extends Activity {

	/**
	 * Filled once by LeerLotes before it is handed to the lot list adapter, and never cleared;
	 * LeerArticulos uses its own local list.
	 */
	final ArrayList<ItemDouble> xList = new ArrayList<ItemDouble>();
	/**
	 * Raised before every showDialog call, so each request uses an id never seen before; Activity
	 * builds a dialog only once per id, so a fresh id makes onCreateDialog run again with the
	 * current alert.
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
		// The id is ignored and the dialog comes from the pending alert, or null when there is
		// none; every button listener is empty, so any choice only closes the dialog.
		TAlerta xAlerta = Alerta.getAlerta();
		if (xAlerta != null)
			switch (xAlerta.iDialogo) {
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
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set again on every start so Global.xActivity points back to this screen when it returns
		// to the front, for example after TecladoActivity closes.
		Global.xActivity = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cesta);

		Global.xActivity = this;
		// Becomes true only after Lote.Save succeeds, so after this screen closes it tells whether
		// a lot was saved on this visit.
		Articulo.bCerrar = false;

		ImageButton BtnEXI = (ImageButton) findViewById(R.id.LotesBtnEXI);
		BtnEXI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton BtnDEL = (ImageButton) findViewById(R.id.LotesBtnDEL);
		BtnDEL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is enabled only when the article already has a lot; deleting drops
				// that lot's linked articles from Pedido.hArticulos and marks the order modified.
				if (Pedido.iArticulo >= 0) {
					if (!Pedido.xArticulo.sCesta.equals(Global.sSinCodigo)) {
						for (Articulo xArticulo : Pedido.hVinculados) {
							Pedido.hArticulos.remove(xArticulo);
						}
					}
					Pedido.bModificado = true;
					finish();
				}
			}
		});
		final EditText TxtCODIGO = (EditText) findViewById(R.id.LotesTxtCODIGO);
		final EditText TxtCANTIDAD = (EditText) findViewById(R.id.LotesTxtCANTIDAD);
		ImageButton BtnADD = (ImageButton) findViewById(R.id.LotesBtnADD);
		BtnADD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sCodigo = TxtCODIGO.getText().toString();
				// An empty or non-numeric quantity counts as 0, so nothing is added.
				int iCtd = 0;
				try { iCtd = Integer.valueOf(TxtCANTIDAD.getText().toString()); } catch (NumberFormatException Exc) {}
				// A blank code or a quantity below 1 makes the tap do nothing, with no alert.
				if (!sCodigo.equals("") && iCtd >= 1) {
					// Articles linked to an earlier lot are taken out of the order before
					// Lote.Save runs; when sCesta equals Global.sSinCodigo there is no earlier lot
					// and nothing is removed.
					if (!Pedido.xArticulo.sCesta.equals(Global.sSinCodigo)) {
						for (Articulo xArticulo : Pedido.hVinculados) {
							Pedido.hArticulos.remove(xArticulo);
						}
					}
					if (Lote.Save(sCodigo, iCtd)) {
						Articulo.bCerrar = true;
						Pedido.bModificado = true;
						finish();
					} else {
						// On failure the screen stays open and the reason from Lote.sError is
						// shown.
						Alerta.Show(R.drawable.exclamation, "Error",
								Lote.sError);
					}
				}
			}
		});
		// Each tap adds one, so "3" becomes "4" and an empty field becomes "1".
		TxtCANTIDAD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty or non-numeric quantity counts as 0, so a tap makes it 1.
				int iNum = 0;
				try { iNum = Integer.valueOf(TxtCANTIDAD.getText().toString()); } catch (NumberFormatException Exc) {}
				TxtCANTIDAD.setText(String.valueOf(iNum + 1));
			}
		});
		TxtCANTIDAD.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Hands the field to Teclado and opens TecladoActivity; returning true consumes
				// the long press, so the single-tap increment does not also fire.
				Teclado.Entrada(TxtCANTIDAD, "Cantidad", true, 0);
				ShowTeclado();
				return true;
			}
		});
		LeerLotes();
		// An article that already has a lot shows its code and lines and enables delete; otherwise
		// delete stays disabled.
		if (!Pedido.xArticulo.sCesta.equals(Global.sSinCodigo)) {
			BtnDEL.setEnabled(true);
			TxtCODIGO.setText(Pedido.xArticulo.sCesta);
			LeerArticulos(Pedido.xArticulo.sCesta);
		} else {
			BtnDEL.setEnabled(false);
		}
		final AdapterDouble xAdapter = new AdapterDouble(
				getApplicationContext(), xList);
		ListView ListLOT = (ListView) findViewById(R.id.LotesLstLOT);
		ListLOT.setAdapter(xAdapter);
		ListLOT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The quantity is reset to 1 first, and LeerArticulos may then replace it with a
				// computed amount.
				TxtCANTIDAD.setText("1");
				String sCodigo = ((ItemDouble) parent.getAdapter().getItem(
						position)).sKey;
				TxtCODIGO.setText(sCodigo);
				LeerArticulos(sCodigo);
			}
		});
	}

	private void ShowTeclado() {
		Intent xIntent = new Intent(getApplicationContext(), TecladoActivity.class);
		startActivity(xIntent);
	}

	private void LeerLotes() {
		Sqlite xDbInn = null;
		try {
			xDbInn = new Sqlite(Global.xEmpresa.DbInn());
			// Rows must belong to the client, its cooperative or the shared '00000' code, and
			// today's Util.FechaSistema value must fall between DESDEFEC and HASTAFEC, compared as
			// strings.
			xDbInn.ExecuteQuery("SELECT * FROM LOTART WHERE "
					+ "(CLIENTE = '" + Cliente.sCodigo + "' OR "
					+ "CLIENTE = '" + Cooperativa.sCodigo + "' OR "
					+ "CLIENTE = '00000') AND "
					+ "DEPOSITO = '" + Pedido.xArticulo.sProveedor + "' AND "
					+ "ARTICULO = '" + Pedido.xArticulo.sCodigo + "' AND "
					+ "REGALO <> 'S' AND DESDEFEC <= '" + Util.FechaSistema() + "' AND "
					+ "HASTAFEC >= '" + Util.FechaSistema() + "'");
			while (xDbInn.MoveToNext()) {
				// NUMERO fills both leading text slots, so the sKey read back on a tap is the lot
				// number.
				xList.add(new ItemDouble(R.drawable.bricks,
					xDbInn.getString("NUMERO"),
					xDbInn.getString("NUMERO"),
					"",
					xDbInn.getString("REF"),
					xDbInn.getString("OBSERVACION1")));
			}
			xDbInn.CursorClose();
		} catch (Exception Exc) {
			// On failure bTransaction is cleared before the finally block calls BaseClose, and the
			// list keeps whatever rows were read before the error.
			if (xDbInn != null)
				xDbInn.bTransaction = false;
			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
		} finally {
			if (xDbInn != null)
				xDbInn.BaseClose();
		}
	}

	private void LeerArticulos(String sNumero) {
		final EditText TxtCANTIDAD = (EditText) findViewById(R.id.LotesTxtCANTIDAD);
		// This local list hides the field, so each call builds a fresh article list and adapter
		// instead of adding to the lot list.
		final ArrayList<ItemDouble> xList = new ArrayList<ItemDouble>();
		Sqlite xDbInn = null;
		try {
			xDbInn = new Sqlite(Global.xEmpresa.DbInn());
			xDbInn.ExecuteQuery("SELECT * FROM LODART WHERE "
					+ "NUMERO = '" + sNumero + "'");
			while (xDbInn.MoveToNext()) {
				xList.add(new ItemDouble(R.drawable.lapiz,
						xDbInn.getString("ARTICULO"),
						xDbInn.getString("ARTICULO"),
						"",
						xDbInn.getString("DESCRIPCION"),
						"Cj: " + xDbInn.getString("CAJAS") + " ~ "
						+"Pz: " + xDbInn.getString("PIEZAS") + " ~ "
						+"Kg: " + xDbInn.getString("KILOS") + " ~ "
						+"Pvp: " + xDbInn.getString("PVP")));
				// Only the line for the current article that is not a gift sets the quantity:
				// ordered pieces divided by PIEZAS, or ordered boxes divided by CAJAS when PIEZAS
				// is 0. For example, 12 pieces over 4 gives 3, and 10 over 4 truncates to 2. A
				// result of 0, or both counts 0, leaves the field unchanged.
				if ( ( Pedido.xArticulo.sCodigo.equals(xDbInn.getString("ARTICULO")) ) &&
					 ( !xDbInn.getString("REGALO").equals("S") ) ) {
					int iCtd = 0;
					int iCajas = xDbInn.getInt("CAJAS");
					int iPiezas = xDbInn.getInt("PIEZAS");
					if (iPiezas != 0) {
						iCtd = Pedido.xArticulo.iPedPiezas / iPiezas;
					} else if (iCajas != 0) {
						iCtd = Pedido.xArticulo.iPedCajas / iCajas;
					}
					if (iCtd > 0) {
						TxtCANTIDAD.setText(String.valueOf(iCtd));
					}
				}
			}
			xDbInn.CursorClose();
		} catch (Exception Exc) {
			if (xDbInn != null)
				xDbInn.bTransaction = false;
			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
		} finally {
			if (xDbInn != null)
				xDbInn.BaseClose();
		}
		// The adapter is set after the finally block, so even after an error the list shows the
		// rows read before it.
		AdapterDouble xAdapter = new AdapterDouble(getApplicationContext(),
				xList);
		ListView ListART = (ListView) findViewById(R.id.LotesLstART);
		ListART.setAdapter(xAdapter);
	}
}
