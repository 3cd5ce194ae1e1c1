/*
 * Lists customer orders from the PEDCLI table of the company's output database and shows their
 * summed total. It lists either all orders or those of one date, chosen by stepping a day offset
 * back and forth. LeerPedidos rebuilds the shared xList and a new adapter each time it runs, from
 * onStart and from the date buttons. Tapping an order loads it into the static Pedido and Cliente
 * state, which PedidosdetActivity then reads, so both reads must succeed before that screen
 * starts. When xHandler receives message 0, it shows a dialog that onCreateDialog builds from the
 * pending Alerta.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterTriple;
import pkg.brideria.layout.ItemTriple;
import pkg.brideria.util.Util;

public class PedidosconActivity extends Activity {
	
	private ListView ListPED;
	
	/**
	 * Reused across reloads; LeerPedidos clears it before each query so rows are never listed
	 * twice.
	 */
	private ArrayList<ItemTriple> xList = new ArrayList<ItemTriple>() ;
	private int iShow = 0 , iDias = 0;

	@Override
	protected Dialog onCreateDialog(final int id) {
		// iDialogo PREGUNTA gives Si/No buttons and any other value a single Ok. With no pending alert
		// null is returned and nothing is shown.
		TAlerta xAlerta = Alerta.getAlerta();
			if (xAlerta != null){
				switch (xAlerta.iDialogo){
				case Alerta.PREGUNTA: // Si - No 
					return new AlertDialog.Builder(this)
					.setIcon(xAlerta.iIcono)
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() 
					{									
						public void onClick(DialogInterface dialog, int id) 
					     {
							// SI BOTON POSITIVO
						 }
					 }).setNegativeButton("No", new DialogInterface.OnClickListener() 
					 {
					 public void onClick(DialogInterface dialog, int id) 
					 {
						 // NO BOTON NEGATIVO
					 }
					 }).create();
				default: // Ok por defecto
					return new AlertDialog.Builder(this)
					.setIcon(xAlerta.iIcono)
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
					{									
						public void onClick(DialogInterface dialog, int id) 
						{
							// OK
						}
					}).create();
				}
			}
		return null;
	}
	/**
	 * Runs on every return to this screen, so the list and total are read again after the detail
	 * screen closes.
	 */
	@Override public void onStart(){
		super.onStart();
		
		// Global.xActivity is set here as well as in onCreate, so it points at this instance again
		// whenever it comes back to the front.
		Global.xActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		LeerPedidos();
	}
	public Handler xHandler = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 0: 
			// Activity keeps one dialog per id and calls onCreateDialog only the first time, so a
			// fresh id makes each alert build a new dialog from the current Alerta.
			showDialog(++iShow);
		default:
			break;
			}
		}
    };
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pedidoscon);
		Global.xActivity=this;
	
// -- TEXTBOX DE FECHA
		final TextView LblFEC = (TextView) findViewById(R.id.PedidosconLblFEC);
			// "00" is the marker LeerPedidos checks to query all orders instead of a single date.
			LblFEC.setText("00");
// -- BOTON DE SALIR
		ImageButton BtnEXI = (ImageButton) findViewById(R.id.PedidosconBtnEXI);
			BtnEXI.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
// -- BOTON DE ANTERIOR
		ImageButton BtnANT = (ImageButton) findViewById(R.id.PedidosconBtnANT);
			BtnANT.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					iDias = iDias - 1;
					LblFEC.setText(Util.FechaSistema(iDias).substring(6));
					LeerPedidos();
				}
			});
// -- BOTON DE POSTERIOR
		ImageButton BtnPOS = (ImageButton) findViewById(R.id.PedidosconBtnPOS);
		BtnPOS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				iDias = iDias + 1;
				LblFEC.setText(Util.FechaSistema(iDias).substring(6));
				LeerPedidos();
			}
		});
	// -- BOTON DE TODOS
			ImageButton BtnALL = (ImageButton) findViewById(R.id.PedidosconBtnALL);
			BtnALL.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Resetting both the offset and the label is needed, because LeerPedidos
					// decides between all orders and one date from the label text alone.
					iDias = 0;
					LblFEC.setText("00");
					LeerPedidos();
				}
			});
		// --- BOTON DE AYUDA 
		ImageButton BtnHLP = (ImageButton) findViewById(R.id.PedidosconBtnHLP);
		BtnHLP.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent xIntent = new Intent(getApplicationContext(), PedidosconhelpActivity.class);
				startActivity(xIntent);
			}
		});	 
// -- LISTA DE PEDIDOS
		ListPED = (ListView) findViewById(R.id.PedidosconLstPED);
		ListPED.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Pedido.Read must come before Cliente.Read, because the customer code comes from
			// Pedido.sCliente. The detail screen opens only when both reads succeed; otherwise the
			// failing side's sError is shown.
			ItemTriple xItem = (ItemTriple) parent.getAdapter().getItem(position);
				// -- LECTURA DEL PEDIDO HASTA VOLCAR EN LA COLECCION
				if ( Pedido.Read(xItem.sKey) ){
					// -- LECTURA DEL CLIENTE Y DE SUS FACTURAS PENDIENTES
					if ( Cliente.Read(Pedido.sCliente) ){
						Cliente.FacturasPendientes();
						// -- FORMULARIO DE PEDIDOS DETALLE
						Intent xIntent = new Intent(getApplicationContext(), PedidosdetActivity.class);
						startActivity(xIntent);
					}
					// -- SI HAY ERROR LEYENDO CLIENTE
					else { Alerta.Show(R.drawable.exclamation, "Error", Cliente.sError);}
				}
				// -- SI HAY ERROR LEYENDO EL PEDIDO
				else { Alerta.Show(R.drawable.exclamation, "Error", Pedido.sError);}
			}
		});
    }
	/**
	 * Fills xList with one ItemTriple per PEDCLI row and sums the TOTAL column. The adapter and
	 * total label are set even after an error, showing whatever rows were read before it.
	 */
	private void LeerPedidos(){
	// -- VARIABLE LOCAL DEL ORIGEN DE DATOS DE LA BASE DE DATOS
		Sqlite xDbOut = null;
		// -- TEXTBOX DE FECHA
		final TextView LblFEC = (TextView) findViewById(R.id.PedidosconLblFEC);
		// -- TOTAL DE PEDIDOS
		double dTotal = 0.0;
	// - -TRY 
		try{
			// -- COLECCION DE ITEMS TRIPLE 
			xList.clear();
			xDbOut = new Sqlite( Global.xEmpresa.DbOut() );
			// The filter follows the label, not iDias, so an offset of 0 with a date in the label
			// still filters on that date.
			if ( LblFEC.getText().toString().equals("00") == true){ 
				xDbOut.ExecuteQuery("SELECT * FROM PEDCLI ORDER BY PEDIDO");}
			else{
				xDbOut.ExecuteQuery("SELECT * FROM PEDCLI WHERE FECHA = '" + Util.FechaSistema(iDias) + "' ORDER BY PEDIDO"); }
			while (xDbOut.MoveToNext()) 
			{
				String sContado  = "";
				int 	iIco 	 = R.drawable.pedido;
				if ( xDbOut.getString("EFECTIVOSN").equals("S") ) {sContado = "Contado";}
					 // ENVIO above 0 takes precedence over PREVIOSN, and cash orders get the
					 // contado variant. For example, EFECTIVOSN S, ENVIO 0 and PREVIOSN S give
					 // pedidobluecontado, while N, 0 and N keep the plain pedido icon.
					 if ( xDbOut.getInt("ENVIO") > 0)            {if ( sContado.length() > 0 ) {iIco = R.drawable.pedidocontado;} else {iIco = R.drawable.pedidoenviado;} }
					 else if ( xDbOut.getString("PREVIOSN").equals("S") ) {
					 	if ( sContado.length() > 0 ) {iIco = R.drawable.pedidobluecontado;} else { iIco = R.drawable.pedidoblue;} }
				ItemTriple xItem = new ItemTriple( iIco, xDbOut.getString("PEDIDO"), xDbOut.getString("CLIENTE"),
						 				 Util.DoubleString(xDbOut.getDouble("TOTAL"), 2),	"",
						 				 xDbOut.getString("NOMBRE"), "Fecha: "+ Util.DateInverter(xDbOut.getString("FECHA"))+
						 				 								" "+ (xDbOut.getString("EFECTIVOSN").equals("S")?"Contado":""),
						 				 								xDbOut.getString("PEDIDO") + " - " + xDbOut.getString("OBSERVACION"));
				xList.add(xItem);
				dTotal += xDbOut.getDouble("TOTAL");
			}
			xDbOut.CursorClose();
		}
	// - -CATCH ERROR
		catch(Exception Exc){
			// bTransaction is cleared before the finally block closes the database, and the error
			// text is shown as an alert.
			if ( xDbOut != null )
			{xDbOut.bTransaction = false;}
			Alerta.Show(R.drawable.exclamation,"Error",Exc.toString());
		}
	// - -FINALLY CIERRE DE LA BASE DE DATOS
		finally{
			if ( xDbOut != null )
				{xDbOut.BaseClose();}
		}
	// -- COLECCION DE VALORES EN EL ADAPTER
		AdapterTriple xAdapter = new AdapterTriple(getApplicationContext(), xList);
	// -- ADAPTER PARA LA LISTADO DE PEDIDOS
		ListPED.setAdapter(xAdapter);
		// The total is the sum of TOTAL over the rows listed, shown with two decimals; with no
		// rows it shows the formatted zero.
		TextView TxtPEDTOT = (TextView) findViewById(R.id.PedidosconTxtPEDTOTAL);
		TxtPEDTOT.setText(Util.DoubleString(dTotal,2));
	}
}
