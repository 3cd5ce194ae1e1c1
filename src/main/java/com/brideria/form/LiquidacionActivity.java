/*
 * Shows an end-of-session settlement summary for the current company and, once confirmed, writes a
 * per-zone summary file and deletes the company databases. onCreate wires the buttons and calls
 * LeerLiquidacion, which fills the labels with collection totals, client counts and order and
 * invoice counts read from the inbound and outbound SQLite databases. The confirm button raises a
 * question alert tagged GENLIQ. In onCreateDialog, the "Si" handler refuses while documents are
 * still pending; otherwise it calls GenerarLiquidacion and, only when that returns true, deletes
 * the databases and closes. xHandler turns message 0 into a new dialog id, so each alert gets a
 * freshly built dialog.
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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Global;
import com.brideria.global.Liquidacion;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.io.FileWriter;

import pkg.brideria.database.Sqlite;
import pkg.brideria.util.Util;

public class LiquidacionActivity extends Activity {

	/*
	 * Control de Transaccion
	 */
	private final static int GENLIQ = 0;

	/*
	 * Variable Global
	 */
	private int  iShow	= 0;

	// -----------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog( final int id ) {
		
		// The dialog content comes from the alert last registered through Alerta, not from id;
		// with no alert registered, null is returned and nothing is shown.
		TAlerta xAlerta = Alerta.getAlerta();
		if(xAlerta ==null)
			return null;

		switch(xAlerta.iDialogo) {

			case Alerta.PREGUNTA:{
				return new AlertDialog.Builder(this)
					.setIcon(xAlerta.iIcono )
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							switch (xAlerta.iOpcion) {
								case GENLIQ:{
									// Settlement is refused while the outbound database still
									// holds documents waiting to be sent, so unsent data is never
									// deleted.
									if (Liquidacion.Pendiente(Global.xEmpresa.DbOut())) {
										Alerta.Show(R.drawable.information , "Aviso","Tiene Documentos Pendientes de Envio");
									}
									else {
										// The databases are deleted only when GenerarLiquidacion
										// returns true; any exception there returns false and
										// keeps the data and the screen.
										if (GenerarLiquidacion()) {
											Global.DelBaseEmpresa(Global.xEmpresa.sEmpresa);
											finish();
										}
									}
									break;
								}
							}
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
	   // Set here as well as in onCreate, so Global.xActivity points back to this screen whenever
	   // it returns to the foreground.
	   Global.xActivity = LiquidacionActivity.this;
	   this.getWindow().setSoftInputMode(
			   WindowManager.LayoutParams.
			   SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	// -----------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.liquidacion );
		Global.xActivity = LiquidacionActivity.this;
		
		// Control de Botones
		ImageButton BtnEXI = (ImageButton)findViewById( R.id.LiquidacionBtnEXI );
		BtnEXI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Salir
				finish();
			}
		});
		
		// Control de Botones
		ImageButton BtnOKI = (ImageButton)findViewById( R.id.LiquidacionBtnOKI );
		BtnOKI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Generar Liquidacion
				Alerta.Show(GENLIQ, R.drawable.question, "Confirmacion", "Se Borraran las Bases de Datos");
			}
		});
		
		LeerLiquidacion();
		
	}
	
	// -----------------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	private void LeerLiquidacion() {

		TextView LblTAR = (TextView)findViewById( R.id.LiquidacionTxtTARJETA );
		TextView LblEFE = (TextView)findViewById( R.id.LiquidacionTxtEFECTIVO );
		TextView LblDOC = (TextView)findViewById( R.id.LiquidacionTxtDOCUMENTO );
		TextView LblRES = (TextView)findViewById( R.id.LiquidacionTxtRESTO );
		TextView LblVIS = (TextView)findViewById( R.id.LiquidacionTxtVISITADOS );
		TextView LblTOT = (TextView)findViewById( R.id.LiquidacionTxtTOTALES );
		TextView LblPED = (TextView)findViewById( R.id.LiquidacionTxtPEDIDOS );
		TextView LblPRE = (TextView)findViewById( R.id.LiquidacionTxtPREVIOS );
		TextView LblFAC = (TextView)findViewById( R.id.LiquidacionTxtFACTURAS );

		// Both handles start as null so the finally block can tell which were opened if a
		// constructor throws.
		Sqlite		xDbInn	= null;
		Sqlite		xDbOut	= null;
		
		try {
						
			xDbInn = new Sqlite( Global.xEmpresa.DbInn() );
			xDbOut = new Sqlite( Global.xEmpresa.DbOut() );

			String sTipo  = "";
			String sClave = "";
			String sAno   = "";
			
			double dTAR = 0;
			double dEFE = 0;
			double dDOC = 0;
			double dRES = 0;
			
			
			// Obtener los Datos de los Cobros
			xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE MARCA = 'S'");   
			// Each marked collection goes to card (T), cash (E) or document totals; card and cash
			// add COBRADO, while any other form adds IMPORTEDOC instead.
			while (xDbOut.MoveToNext()) {
				
				String sFormaCobro = xDbOut.getString("FORMACOBRO");
				double dCOB;
				if (sFormaCobro.equals("T")) {
					dCOB = xDbOut.getDouble("COBRADO");
					dTAR += dCOB;
				}
				else if (sFormaCobro.equals("E")) {
					dCOB = xDbOut.getDouble("COBRADO");
					dEFE += dCOB;
				}
				else {
					dCOB = xDbOut.getDouble("IMPORTEDOC");
					dDOC += dCOB;
				}
				
				// Obtener el Resto a Cobrar
				double dPEN = 0;
				
				String sRestoSN = xDbOut.getString("RESTOSN");
				// For rows with RESTOSN 'N', the remaining balance adds PDT's PENDIENTE minus the
				// collected amount; e.g. PENDIENTE 100 and COBRADO 60 add 40 to dRES. With no
				// matching PDT row dPEN stays 0, so the collected amount is subtracted.
				if (sRestoSN.equals("N")) {
					sTipo  = xDbOut.getString("TIPO");
					sClave = xDbOut.getString("CLAVE");
					sAno   = xDbOut.getString("ANO");
					xDbInn.ExecuteQuery("SELECT PENDIENTE FROM PDT WHERE TIPO = '" + sTipo + "' AND CLAVE = '" + sClave + "' AND ANO = '" + sAno + "'");
					if (xDbInn.MoveToNext()) {
						dPEN = xDbInn.getDouble("PENDIENTE");
					}
					// The lookup cursor is closed on every row before the next query reuses
					// xDbInn.
					xDbInn.CursorClose();
					dRES += (dPEN - dCOB); 
				}
			}
			xDbOut.CursorClose();
			
			// Amounts are shown with two decimals; counts below are shown as plain integers.
			LblTAR.setText(Util.DoubleString(dTAR,2));
			LblEFE.setText(Util.DoubleString(dEFE,2));
			LblDOC.setText(Util.DoubleString(dDOC,2));
			LblRES.setText(Util.DoubleString(dRES,2));

			int iTOT = 0;
			int iVIS = 0;
			
			// Obtener el Total de Clientes
			xDbInn.ExecuteQuery("SELECT COUNT(CLIENTE) AS TOTAL FROM CLI");
			if (xDbInn.MoveToNext()) {
				iTOT = xDbInn.getInt("TOTAL");
			}
			xDbInn.CursorClose();
			
			// Obtener los Clientes Visitados
			xDbInn.ExecuteQuery("SELECT COUNT(CLIENTE) AS VISITADOS FROM CLI WHERE VISITADOSN = 'S'");
			if (xDbInn.MoveToNext()) {
				iVIS = xDbInn.getInt("VISITADOS");
			}
			xDbInn.CursorClose();
			
			LblTOT.setText(String.valueOf(iTOT));
			
			LblVIS.setText(String.valueOf(iVIS));
			
			int iPED = 0;
			int iPRE = 0;
			int iFAC = 0;
			
			// Obtener el Total de Pedidos
			xDbOut.ExecuteQuery("SELECT COUNT(PEDIDO) AS TOTAL FROM PEDCAB WHERE PREVIOSN = 'N'");
			if (xDbOut.MoveToNext()) {
				iPED = xDbOut.getInt("TOTAL");
			}
			xDbOut.CursorClose();

			// Obtener el Total de Previos
			xDbOut.ExecuteQuery("SELECT COUNT(PEDIDO) AS TOTAL FROM PEDCAB WHERE PREVIOSN = 'S'");
			if (xDbOut.MoveToNext()) {
				iPRE = xDbOut.getInt("TOTAL");
			}
			xDbOut.CursorClose();

			// Obtener el Total de Facturas
			xDbOut.ExecuteQuery("SELECT COUNT(FACTURA) AS TOTAL FROM FACCAB");
			if (xDbOut.MoveToNext()) {
				iFAC = xDbOut.getInt("TOTAL");
			}
			xDbOut.CursorClose();			

			LblPED.setText(String.valueOf(iPED));
			LblPRE.setText(String.valueOf(iPRE));
			LblFAC.setText(String.valueOf(iFAC));
			
		}
		catch (Exception Exc) {
			// Labels already set before the failure keep their values; the rest stay as laid out.
			if (xDbInn != null)
				xDbInn.bTransaction = false;			 
			if (xDbOut != null)
				xDbOut.bTransaction = false;			 
			Alerta.Show(R.drawable.exclamation , "Error",Exc.toString());
		}
		finally {
			// Both connections are closed on every path, including when only the first one was
			// created.
			if (xDbInn != null)
				xDbInn.BaseClose(); 
			if (xDbOut != null)
				xDbOut.BaseClose(); 
		}			

	}

	// -----------------------------------------------------------------------------------
	private boolean GenerarLiquidacion() {
		
		// Starts true and is set false only by an exception, so a run with no active zone still
		// counts as success.
		boolean bRetorno = true;
		
		Sqlite		xDbInn	= null;
		Sqlite		xDbOut	= null;
		
		try {
			
			String sFileOut = "";
			
			xDbInn = new Sqlite( Global.xEmpresa.DbInn() );
			xDbOut = new Sqlite( Global.xEmpresa.DbOut() );

			// Obtener las zonas
			xDbInn.ExecuteQuery("SELECT * FROM RUT");
			
			// This RUT cursor stays open for the whole loop, which is why the client counts below
			// use the separate Dos query, cursor and getter calls on the same handle.
			while (xDbInn.MoveToNext()) {
				
				// Counters are reset for each zone; a zone with no matching rows keeps zeros
				// because the grouped query then returns no row.
				int iFAC = 0;
				int iPED = 0;
				int iPRE = 0;
				int iCOB = 0;
				int iVIS = 0;
				int iCLI = 0;
				double dCOB = 0;
				String sZona = xDbInn.getString("ZONA");
				
				xDbOut.ExecuteQuery("SELECT COUNT(FACTURA) AS TOTAL, ZONA FROM FACCAB WHERE ZONA = '" + sZona + "' GROUP BY ZONA");
				if (xDbOut.MoveToNext()) {
					iFAC = xDbOut.getInt("TOTAL");
				}
				xDbOut.CursorClose();

				xDbOut.ExecuteQuery("SELECT COUNT(PEDIDO) AS TOTAL, ZONA FROM PEDCAB WHERE ZONA = '" + sZona + "' AND PREVIOSN = 'N' GROUP BY ZONA");
				if (xDbOut.MoveToNext()) {
					iPED = xDbOut.getInt("TOTAL");
				}
				xDbOut.CursorClose();

				xDbOut.ExecuteQuery("SELECT COUNT(PEDIDO) AS TOTAL, ZONA FROM PEDCAB WHERE ZONA = '" + sZona + "' AND PREVIOSN = 'S' GROUP BY ZONA");
				if (xDbOut.MoveToNext()) {
					iPRE = xDbOut.getInt("TOTAL");
				}
				xDbOut.CursorClose();

				xDbOut.ExecuteQuery("SELECT COUNT(COBRO) AS TOTAL, ZONA FROM COBROS WHERE ZONA = '" + sZona + "' GROUP BY ZONA");
				if (xDbOut.MoveToNext()) {
					iCOB = xDbOut.getInt("TOTAL");
				}
				xDbOut.CursorClose();

				xDbInn.ExecuteQueryDos("SELECT COUNT(CLIENTE) AS TOTAL, ZONA FROM CLI WHERE VISITADOSN = 'S' AND ZONA = '" + sZona + "' GROUP BY ZONA, VISITADOSN");
				if (xDbInn.MoveToNextDos()) {
					iVIS = xDbInn.getIntDos("TOTAL");
				}
				xDbInn.CursorCloseDos();

				xDbInn.ExecuteQueryDos("SELECT COUNT(CLIENTE) AS TOTAL, ZONA FROM CLI WHERE ZONA = '" + sZona + "' GROUP BY ZONA");
				if (xDbInn.MoveToNextDos()) {
					iCLI = xDbInn.getIntDos("TOTAL");
				}
				xDbInn.CursorCloseDos();

				xDbOut.ExecuteQuery("SELECT SUM(COBRADO) AS TOTAL, ZONA FROM COBROS WHERE ZONA = '" + sZona + "' GROUP BY ZONA");
				if (xDbOut.MoveToNext()) {
					dCOB = xDbOut.getDouble("TOTAL");
				}
				xDbOut.CursorClose();
				
				// Zones with no invoices, orders, previous orders, collections or visits produce
				// no line; a client total alone is not enough.
				if (iFAC == 0 && iPED == 0 && iPRE == 0 && iCOB == 0 && iVIS == 0)
					continue;
				
				// Each line holds the system date, the first four characters of the company code
				// and the zone, then fields in this order: orders, collections, visited, clients,
				// amount collected, invoices, previous orders.
				sFileOut += Util.FechaSistema();
				sFileOut += Global.xEmpresa.sEmpresa.substring(0,4);
				sFileOut += sZona;
				
				sFileOut += Util.IntegerCeros(iPED, 6);
				sFileOut += Util.IntegerCeros(iCOB, 6);
				sFileOut += Util.IntegerCeros(iVIS, 6);
				sFileOut += Util.IntegerCeros(iCLI, 6);
				// The collected amount is passed with width 6 and 2 decimals; the counts are
				// passed with width 6.
				sFileOut += Util.DoubleCeros(dCOB, 6, 2);
				sFileOut += Util.IntegerCeros(iFAC, 6);
				sFileOut += Util.IntegerCeros(iPRE, 6);
				
				sFileOut += "\n";
		
			}
			// Only the RUT cursor on xDbInn is left open at this point; the per-zone cursors were
			// closed inside the loop.
			xDbInn.CursorClose();
			
			// No file is written when no zone had activity; the method still returns true.
			if (sFileOut.length() > 0) {
				// The file name joins the send path, the first four characters of the company
				// code, the system date, the time and the .liq extension.
				FileWriter xWriter = new FileWriter(Global.sPathENV + Global.xEmpresa.sEmpresa.substring(0,4) + Util.FechaSistema() + Util.HoraSistema() + ".liq");
				xWriter.write(sFileOut);
				xWriter.close();
			}
			
		}
		catch (Exception Exc) {
			// A failure while reading or while writing the file both make the caller keep the
			// databases.
			bRetorno = false;
			if (xDbInn != null)
				xDbInn.bTransaction = false;			 
			if (xDbOut != null)
				xDbOut.bTransaction = false;			 
			Alerta.Show(R.drawable.exclamation , "Error",Exc.toString());
		}
		finally {
			if (xDbInn != null)
				xDbInn.BaseClose(); 
			if (xDbOut != null)
				xDbOut.BaseClose(); 
		}			
		
		return bRetorno;
		
	}

	// -----------------------------------------------------------------------------------
	public Handler xHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);

			// Only what == 0 shows the pending alert; other message codes are ignored.
			switch (msg.what) {
				case 0: {
					showDialog(++iShow);
					break;
				}
			}

		}

	};

	// -----------------------------------------------------------------------------------
	
}
