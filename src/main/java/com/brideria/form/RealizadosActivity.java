/*
 * Lists the current client's unsent orders from the outgoing database and sends the user on to
 * edit an order, serve one, or start a new one. onStart registers the screen in Global.xActivity
 * and calls LeerPedidos. LeerPedidos fills xList and shows it, or, when the list is empty, jumps
 * straight to serving or a new order and finishes. Alerts raised through Alerta reach xHandler,
 * which opens a dialog that onCreateDialog builds from the pending TAlerta. Every route forward
 * clears or loads the shared Pedido state before it starts the next activity and finishes this
 * one.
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
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterDouble;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

public class RealizadosActivity extends Activity {
	/**
	 * Option id passed to Alerta.Show when an order click asks whether to serve it; onCreateDialog
	 * matches it against xAlerta.iOpcion.
	 */
	private static final int PEDSER = 0;

	private ListView   ListPED;
	
	/**
	 * Rows for the list; it is cleared and refilled on every LeerPedidos call, so each onStart
	 * shows a fresh read.
	 */
	private ArrayList<ItemDouble> xList = new ArrayList<ItemDouble>();
	/**
	 * Grows with each alert so every showDialog call uses a new id; Activity caches dialogs by id,
	 * so reusing an id would show the old dialog instead of calling onCreateDialog again.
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
		// The id is ignored and the content comes from the alert last queued through Alerta; with
		// none pending, no dialog is built.
		final TAlerta xAlerta = Alerta.getAlerta();
		if (xAlerta != null)
		switch (xAlerta.iDialogo) { 
			case Alerta.PREGUNTA :
			  return new AlertDialog.Builder(RealizadosActivity.this)
			  .setIcon(xAlerta.iIcono).setTitle(xAlerta.sTitulo)
			  .setMessage(xAlerta.sTexto)
			  .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        // PEDSER is the serve question raised from an order click. Yes serves the
			        // order that Pedido.Read loaded; No opens that same order for editing.
			        switch (xAlerta.iOpcion) {
			        	case PEDSER : // PEDIDO SERVIDO AUTOVENTA
							Intent xIntent = new Intent(getApplicationContext(), ServirActivity.class);
							startActivity(xIntent);
							finish();
			        		break;
			        }
			    }
			  })
			  .setNegativeButton("No", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        switch (xAlerta.iOpcion) {
			        	case PEDSER : // PEDIDO SERVIDO AUTOVENTA
							Intent xIntent = new Intent(getApplicationContext(), PedidoActivity.class);
							startActivity(xIntent);
							finish();
			        		break;
			        }
			    }
			  })
			  .create();
			// Any alert that is not a question gets a single Ok button that only closes it.
			default :
				return new AlertDialog.Builder(RealizadosActivity.this)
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
		// Set in both onCreate and onStart so it points back here after returning from another
		// screen.
		Global.xActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Reloading here refreshes the list whenever the user comes back, and may leave this
		// screen at once if no orders remain.
		LeerPedidos();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.realizados);
		Global.xActivity = this;

		ImageButton BtnEXI = (ImageButton) findViewById(R.id.RealizadosBtnEXI);
		BtnEXI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
			   finish();
			}
		});

		final ImageButton BtnPED = (ImageButton) findViewById(R.id.RealizadosBtnPED);
		BtnPED.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v){
                // Alterna entre pedido y venta sin pedido
                if  (Global.bAutoVenta) {
                    Global.bSinPedido ^= true;
              	    if (Global.bSinPedido) BtnPED.setImageResource(R.drawable.scanner);
                    else                   BtnPED.setImageResource(R.drawable.pedido);
                }
			    // Returning false leaves the press unconsumed, so on release the click listener
			    // below also runs under the newly toggled mode.
			    return false;
			}
		});
		BtnPED.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
                // Serves directly only in autoventa no-order mode, for a client without negotiated
                // articles that is not Global.sClienteAut; every other case starts a new order in
                // ArticulosActivity. LeerPedidos repeats this same test when the list is empty.
                if (Global.bAutoVenta && Global.bSinPedido && !Cliente.bArtNegociado && !Cliente.sCodigo.equals(Global.sClienteAut)) { // Servir PEDIDO
                   Pedido.Clear();
				   Pedido.iServir = Pedido.SERVIR;
				   Intent xIntent = new Intent(getApplicationContext(), ServirActivity.class);
				   startActivity(xIntent);
				   finish();
                }
			    else
				{
                   Pedido.Clear();
		    	   Pedido.iPadre = Pedido.NULL; // Padre=Nuevo Pedido
				   Intent xIntent = new Intent(getApplicationContext(), ArticulosActivity.class);
				   startActivity(xIntent);
				   finish();
			    }
			}
		});

		ImageButton BtnHLP = (ImageButton) findViewById(R.id.RealizadosBtnHLP);
		BtnHLP.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
			   Intent xIntent = new Intent(getApplicationContext(), RealizadoshelpActivity.class);
			   startActivity(xIntent);
			}
		});

		final TextView LblCLI = (TextView) findViewById(R.id.RealizadosLblCLIENTE);
		// Config.bEMPFIS picks which client field names the header: sNombre when set, sContacto
		// otherwise.
		if ( Config.bEMPFIS ) LblCLI.setText(Cliente.sNombre);
		else                  LblCLI.setText(Cliente.sContacto);

		ListPED = (ListView) findViewById(R.id.RealizadosLstPED);
		ListPED.setOnItemClickListener(new OnItemClickListener() {
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			  // Pedido.Read loads the clicked order into the shared Pedido state; on failure its
			  // sError text is shown and the screen stays open.
			  if (Pedido.Read(((ItemDouble) parent.getAdapter().getItem(position)).sKey)){
				 // In autoventa, an order whose observation carries neither the autoventa nor the
				 // inventory marker gets the serve question; all others open directly for editing.
				 if ( (Global.bAutoVenta && !Pedido.sObservacion.contains(Global.sAutoventa) && !Pedido.sObservacion.contains(Global.sInventario)) ) {
					Alerta.Show(PEDSER, R.drawable.question, "Aviso", "Desea Servir el Pedido");
				 }
			     else
			     {
			        Intent xIntent = new Intent(getApplicationContext(), PedidoActivity.class);
			        startActivity(xIntent);
			        finish();
				 }
			  }
			  else  
			  {
		 	     Alerta.Show(R.drawable.alerta, "Error", Pedido.sError);
			  }
		   }
		});

        // bSinPedido is global, so the icon starts in whichever mode was last chosen.
        if (Global.bSinPedido) BtnPED.setImageResource(R.drawable.scanner);
		else                   BtnPED.setImageResource(R.drawable.pedido);
	}

	private void LeerPedidos() {
		Sqlite xDbOut = null;
        String sQuery;

        try {
            xList.clear();
	    	xDbOut = new Sqlite(Global.xEmpresa.DbOut());

	    	// Only unsent orders (ENVIO = 0) of the current client, sorted by order number; single
	    	// quotes in the code are doubled for the SQL literal, so O'B becomes 'O''B'.
	    	sQuery = "SELECT * FROM PEDCAB WHERE CLIENTE = '" + String.valueOf(Cliente.sCodigo).replace("'", "''") + "' AND ENVIO = 0 ORDER BY PEDIDO";
	    	xDbOut.ExecuteQuery(sQuery);
	    	while (xDbOut.MoveToNext()) {
	    	   String sObservacion = xDbOut.getString("OBSERVACION");
               int iIco = R.drawable.pedido; // Rosa=Normal
        	   // The first match wins: the autoventa marker outranks inventory,
        	   // previous-from-device and negative total, so an autoventa order with a negative
        	   // total still shows the lorry icon.
        	   if ( sObservacion.contains(Global.sAutoventa ) )     iIco = R.drawable.camion;  // Blanco=Autoventa
               else if (sObservacion.contains(Global.sInventario) ) iIco = R.drawable.camiongreen;   // Camion Verde=Inventario
               else if (xDbOut.getString("PREVIOSN").equals("S")) iIco = R.drawable.pedidoblue;  // Azul=Previo del Movil
               else if (xDbOut.getDouble( "TOTAL") <  0.0 ) iIco = R.drawable.pedidored;  // Rojo=Devolucion
			   // The total is formatted with two decimals and the date goes through
			   // Util.DateInverter; the last text joins the order number and the observation.
			   xList.add(new ItemDouble(iIco, xDbOut.getString( "PEDIDO"), Util.DoubleString(xDbOut.getDouble(  "TOTAL"),2),"",
					                    Util.DateInverter(xDbOut.getString("FECHA")), "N.Ped: " + xDbOut.getString("PEDIDO") + "  " +  xDbOut.getString("OBSERVACION")));
            }
	    	xDbOut.CursorClose();

	    } 
	    catch(Exception Exc){
	    	// On error the transaction flag is cleared before finally closes the database, and the
	    	// exception text is shown.
	    	if ( xDbOut != null )	xDbOut.bTransaction = false;
	    	Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
	    }
	    finally { // para atrapar todos los return y hacer close de xDbOut
	    	if ( xDbOut != null )	xDbOut.BaseClose();	
	    }

	    // Rows read before an error are kept because xList was cleared first; an error on the
	    // first row leaves it empty and falls into the navigation branches below.
	    if (xList.size() > 0) {
		      AdapterDouble xAdapter = new AdapterDouble(getApplicationContext(), xList);
		      ListPED.setAdapter(xAdapter);
        }
	    else if ( Global.bAutoVenta && Global.bSinPedido && !Cliente.bArtNegociado && !Cliente.sCodigo.equals(Global.sClienteAut)) {  // Servir PEDIDO
	    	Pedido.Clear();
			Pedido.iServir = Pedido.SERVIR;
			Intent xIntent = new Intent(getApplicationContext(), ServirActivity.class);
			startActivity(xIntent);
			finish();
		}
	    else
	    {
	    	Pedido.Clear();
	    	Pedido.iPadre = Pedido.NULL; // Padre=Nuevo Pedido
	    	Intent xIntent = new Intent(getApplicationContext(), ArticulosActivity.class);
	    	startActivity(xIntent);
	    	finish();
        }
	 }
}
