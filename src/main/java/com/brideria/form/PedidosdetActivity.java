/*
 * Shows the detail of the order already loaded into the static Pedido state: customer,
 * observations, flags, one row per article, and the base, tax and total amounts. It reads no order
 * itself, so the caller must fill Pedido and Cliente before starting it. VisualizarArticulos
 * writes the recomputed totals back into Pedido.dPedBase, dPedIva and dPedRec. Alerts use xHandler
 * and onCreateDialog as in the list screen.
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
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterPedido;
import pkg.brideria.layout.ItemPedido;
import pkg.brideria.util.Util;

public class PedidosdetActivity extends Activity{
	
	/**
	 * Incremented before each showDialog so every alert uses a new dialog id and gets a freshly
	 * built dialog.
	 */
	private int iShow = 0;
	
	@Override
	protected Dialog onCreateDialog(final int id) {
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
	@Override public void onStart(){
		super.onStart();
		
		// Global.xActivity is reset on every start, so it points at this screen while it is in
		// front.
		Global.xActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
		setContentView(R.layout.pedidosdet);
		Global.xActivity=this;
	
// --- BOTON DE SALIR
		ImageButton BtnEXI = (ImageButton) findViewById(R.id.PedidosdetBtnEXI);
			BtnEXI.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
// --- CLIENTE, OBSERVACIONES Y DETALLE
			TextView LblCLI = (TextView) findViewById(R.id.PedidosdetLblCLIENTE);
			TextView LblOBS = (TextView) findViewById(R.id.PedidosdetLblOBS);
			TextView LblDET = (TextView) findViewById(R.id.PedidosdetLblDET);
			// These values come from the Pedido state set by the caller, not from any read made by
			// this activity.
			LblCLI.setText(Pedido.sCliente+" "+Pedido.sNombre);
			LblOBS.setText(Pedido.sObservacion);
			String sDET = "";
			// Flags are joined in a fixed order. For example, bAsociada and bEfectivo give
			// "Asociada Contado Descarga", and no flags leave the label empty.
			if ( Pedido.bAsociada ) { sDET += "Asociada ";}
			if ( Pedido.bPrevio )	{ sDET += "Previo ";}
			if ( Pedido.bEfectivo ) { sDET += "Contado Descarga";}
			LblDET.setText(sDET);
// -- LISTA DE ARTICULOS
			VisualizarArticulos();
	}
	/**
	 * Rebuilds the article rows from Pedido.hArticulos and recomputes the totals from zero, so
	 * calling it again does not add onto earlier sums.
	 */
	private void VisualizarArticulos()
	{
			// --- LISTA DE ARTICULOS DEL PEDIDO
			ArrayList<ItemPedido> xList = new ArrayList<ItemPedido>() ;
			Pedido.dPedBase = 0.0;
			Pedido.dPedIva 	= 0.0;
			Pedido.dPedRec 	= 0.0;
			// --- TRY - FINALLY PARA EL CIERRE DE LA BASE DE DATOS
			Sqlite xDbInn = null;
			try 
			{
				xDbInn = new Sqlite(Global.xEmpresa.DbInn());
				// --- BUCLE DE LECTURA EN LA COLECCION DE ARTICULOS DEL PEDIDO
				for (Articulo xArt : Pedido.hArticulos) {
					// Abono lines get the cestamenos icon and a negated TotalDtoPie. Their tax is
					// computed but left out of the order totals.
					if (xArt.bAbono)
					{
						xList.add(new ItemPedido(R.drawable.cestamenos,xArt.sCodigo,xArt.sDescripcion,xArt.iPedCajas,
											     xArt.iPedPiezas,xArt.dPedKilos,xArt.dPromoCtd,xArt.dPvp,
											     xArt.dBnf,xArt.dDto1,xArt.dDto2,xArt.TotalDtoPie()*(-1)));
						xArt.CalculoIva(true, Cliente.bIva,Cliente.bRecargo);
					} else {
						xList.add(new ItemPedido(R.drawable.cestamas,xArt.sCodigo,xArt.sDescripcion,xArt.iPedCajas,
											     xArt.iPedPiezas,xArt.dPedKilos,xArt.dPromoCtd,xArt.dPvp,
											     xArt.dBnf,xArt.dDto1,xArt.dDto2,xArt.TotalDtoPie()));
						xArt.CalculoIva(true, Cliente.bIva,Cliente.bRecargo);
						// Only non-abono lines add to the totals, using the dImpBase, dImpIva and
						// dImpRec that CalculoIva has just set on the article.
						Pedido.dPedBase += xArt.dImpBase;					
						Pedido.dPedIva += xArt.dImpIva;					
						Pedido.dPedRec += xArt.dImpRec;					
					}
				}
			} catch (Exception Exc) 
			{
				if (xDbInn != null) 
					xDbInn.bTransaction = false;
					// Shown on any exception in the loop; the list below then holds only the lines
					// added before the failure.
					Alerta.Show(R.drawable.alerta, "Aviso", "Error en Calculo del Importe");
			} finally 
			{
				if (xDbInn != null) 
				{
					xDbInn.BaseClose();
				}
			}
		// --- LISTA DE ADAPTER
		AdapterPedido xAdapter = new AdapterPedido(getApplicationContext(), xList);
		ListView ListART = (ListView) findViewById(R.id.PedidosdetLstART);
		ListART.setAdapter(xAdapter);
		// --- TEXT VIEW DE LOS TOTALES DEL PEDIDO
		TextView LblPEDBAS = (TextView) findViewById(R.id.PedidosdetTxtPEDBASE);
		TextView LblPEDIVA = (TextView) findViewById(R.id.PedidosdetTxtPEDIVA ); 
		TextView LblPEDTOT = (TextView) findViewById(R.id.PedidosdetTxtPEDTOTAL);
		LblPEDBAS.setText(Util.DoubleString(Pedido.dPedBase,2));
		// The tax label adds IVA and recargo. For example, base 100.00, IVA 21.00 and recargo 5.20
		// show 26.20 here and 126.20 as the total.
		LblPEDIVA.setText(Util.DoubleString(Pedido.dPedIva+Pedido.dPedRec,2));
		LblPEDTOT.setText(Util.DoubleString(Pedido.dPedBase+Pedido.dPedIva+Pedido.dPedRec,2)); 
	}
}
