/*
 * Holds one customer collection in static fields and stores it in the output SQLite database.
 * Reparto spreads an amount over the invoice rows in hFacturas for display. Save walks the same
 * rows and writes one COBROS row per invoice until the collected amount runs out, with risk
 * entries and incident records. Read rebuilds a collection from COBCLI and COBROS and reloads the
 * pending invoices from the input PDT table. Delete removes a collection and its risk rows. All
 * methods share the same static state, so Clear or Read sets up what Save and Delete act on.
 */
package com.brideria.global;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.brideria.newges.R;

import java.util.ArrayList;
import java.util.Date;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

public class Cobro {
	public static String
		sError,
		sOrder,
		sTipo,
		sClave,
		sAno,
		sAnoDocumento,
		sDocumento,
		sVencimiento,
		sNombre,
		sRestoSN,
		sCliente,
		sFormaCobro,
		sBanco;
	public static double
		dTotal,
		dImporte,
		dCobrado;
	public static int
		iNumero,
		iEnvio,
		iFacturas;
	public static boolean
		bFecha,
		bEfectivo;
	public static Date
		dtVtoMax;
	/**
	 * Save and Reparto treat each item's sCodigo as the amount owed on that invoice. Save splits
	 * sDescripcion into type, key and year.
	 */
	public static ArrayList<ItemDouble> hFacturas = new ArrayList<ItemDouble>() ;
	public static Riesgo xRiesgo = new Riesgo();

	/**
	 * The fields are static, so creating an instance wipes any collection in progress.
	 */
	public Cobro() {
		super();
		Clear();
	}

	public static void Clear(){
		sError = "";
		sOrder = "";
		sTipo = "";
		sClave = "";
		sAno = "";
		sAnoDocumento = "";
		sDocumento = "";
		sVencimiento = "";
		// Defaults are RESTOSN "S" and cash form "E".
		sRestoSN = "S";
		sFormaCobro = "E";
		sBanco = "";
		iNumero = 0;
		iEnvio = 0;
		iFacturas = 0;
		dTotal = 0;
		dImporte = 0;
		dCobrado = 0;
		bFecha = false;
		bEfectivo = true;
		dtVtoMax = new Date();
		hFacturas.clear();
	}

	/**
	 * Returns the highest COBRO plus one, or 1 when the table is empty. For example, a top value
	 * of 41 gives 42.
	 */
	private static int Next(Sqlite xDbOut){
		int iNext=1;
		xDbOut.ExecuteQuery("SELECT COBRO FROM COBROS ORDER BY COBRO DESC");
		if (xDbOut.MoveToNext()) {
			iNext = xDbOut.getInt("COBRO")+1;
		}
		xDbOut.CursorClose ();
		return (iNext);
	}


	/**
	 * With no document, deletes the single row iNumero and its risk row "COB"+iNumero. With a
	 * document, deletes every COBROS row and risk row carrying it, because Save writes one row per
	 * invoice with the same document. On an exception it sets sError and returns false.
	 */
	public static boolean Delete(boolean bIncidencia) {
		boolean bOki = true;
		Sqlite xDbOut = null;
		try{
			sError="";
			xDbOut= new Sqlite(Global.xEmpresa.DbOut());
			if(sDocumento.equals(""))
			{
				xDbOut.Delete("COBROS", "COBRO", iNumero);
				xDbOut.Delete("RIESGO", "CODIGO", "COB" + String.valueOf(iNumero));
			}
			else
			{
				xDbOut.Delete("COBROS", "DOCUMENTO", sDocumento);
				xDbOut.Delete("RIESGO", "CLAVE", sDocumento);
			}
			if (bIncidencia) {
				String sTexto;
				// A cash collection logs dCobrado. Any other form logs the document amount
				// dImporte.
				if (sFormaCobro.equals("E"))
					sTexto = "ANULADO COBRO FACTURA " + sTipo + sClave + sAno + " POR IMPORTE " + String.valueOf(dCobrado);
				else
					sTexto = "ANULADO COBRO CON DOCUMENTO " + sDocumento + " POR IMPORTE " + String.valueOf(dImporte);
				Incidencia.New(xDbOut,"ACO", sTexto, "S");
			}
		}catch(Exception Exc){
			if (xDbOut!=null) xDbOut.bTransaction = false;
			sError= Exc.toString();
			bOki = false;
		}finally{
			if (xDbOut!=null) xDbOut.BaseClose();
		}
		return (bOki);
	}

	/**
	 * Looks for any COBROS row for Factura's client with type 'F', the same year, and a key built
	 * as sSerNumero + " 00 ". The result is stored in Factura.bCobrada, and it stays false when an
	 * error sets sError.
	 */
	public static boolean Cobrada(){
		Sqlite xDbOut=null;
		Factura.bCobrada = false;
		try{
			sError="";
			xDbOut= new Sqlite(Global.xEmpresa.DbOut());
			xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE CLIENTE = " + DatabaseUtils.sqlEscapeString(Factura.sCliente) + " AND TIPO = 'F' AND ANO = " + DatabaseUtils.sqlEscapeString(Factura.sAno) + " AND CLAVE = " + DatabaseUtils.sqlEscapeString(Factura.sSerNumero + " 00 "));
			if (xDbOut.MoveToNext())
			{
				Factura.bCobrada=true;
			}
			xDbOut.CursorClose ();
		}catch(Exception Exc){
			if (xDbOut!=null) xDbOut.bTransaction = false;
			sError= Exc.toString();
		}finally{
			if (xDbOut!=null) xDbOut.BaseClose();
		}
		return (Factura.bCobrada);
	}

	/**
	 * If COBCLI has no row for iCobro, the header fields keep their previous values, including the
	 * sDocumento that chooses the query below. Each matching COBROS row is looked up in PDT, and
	 * every hit adds one item to hFacturas.
	 */
	public static boolean Read(int iCobro) {
		boolean bOki = true;
		hFacturas.clear();
		Sqlite xDbInn=null;
		Sqlite xDbOut=null;
		try{
			sError="";
			xDbInn= new Sqlite(Global.xEmpresa.DbInn());
			xDbOut= new Sqlite(Global.xEmpresa.DbOut());
			xDbOut.ExecuteQuery("SELECT * FROM COBCLI WHERE COBRO = " + String.valueOf(iCobro));
			if (xDbOut.MoveToNext())
			{
				iEnvio = xDbOut.getInt("ENVIO");
				sTipo =  xDbOut.getString("TIPO");
				sClave =  xDbOut.getString("CLAVE");
				sAno =  xDbOut.getString("ANO");
				sCliente =  xDbOut.getString("CLIENTE");
				sNombre =  xDbOut.getString("NOMBRE");
				sAnoDocumento =  xDbOut.getString("ANODOC");
				sRestoSN =  xDbOut.getString("RESTOSN");
				sFormaCobro =  xDbOut.getString("FORMACOBRO");
				sBanco =  xDbOut.getString("BANCO");
				dCobrado =  xDbOut.getDouble("COBRADO");
				sDocumento =  xDbOut.getString("DOCUMENTO");
				sVencimiento =  xDbOut.getString("VTODOC");
				dImporte =  xDbOut.getDouble("IMPORTEDOC");
			}
			xDbOut.CursorClose ();
			if(sDocumento.equals(""))
				xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE COBRO = " + String.valueOf(iCobro));
			else
				xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE DOCUMENTO = " + DatabaseUtils.sqlEscapeString(sDocumento) + " ORDER BY COBRO");
			while (xDbOut.MoveToNext())
			{
				xDbInn.ExecuteQuery("SELECT * FROM PDT WHERE CLIENTE = " + DatabaseUtils.sqlEscapeString(sCliente) + " AND TIPO = " + DatabaseUtils.sqlEscapeString(xDbOut.getString("TIPO")) + " AND CLAVE = " + DatabaseUtils.sqlEscapeString(xDbOut.getString("CLAVE")) + " AND ANO = " + DatabaseUtils.sqlEscapeString(xDbOut.getString("ANO")));
				while (xDbInn.MoveToNext())
				{
					hFacturas.add(new ItemDouble(R.drawable.nulo, "0", xDbInn.getString("PENDIENTE"), xDbOut.getString("COBRADO"), xDbInn.getString("TIPO") + xDbInn.getString("CLAVE") + xDbInn.getString("ANO"), "Vto: " + Util.DateInverter(xDbInn.getString("VTO")) + " ~ Total: " +xDbInn.getString("TOTAL")));

				}
				xDbInn.CursorClose();
			}
			xDbOut.CursorClose ();
			// This uses the same "COB"+number key that Save writes for risk entries.
			xRiesgo.Read(xDbOut, "COB" + String.valueOf(iCobro));
		}catch(Exception Exc){
			if (xDbOut!=null) xDbOut.bTransaction = false;
			if (xDbInn!=null) xDbInn.bTransaction = false;
			sError= Exc.toString();
			bOki = false;
		}finally{
			if (xDbOut!=null) xDbOut.BaseClose();
			if (xDbInn!=null) xDbInn.BaseClose();
		}
		return (bOki);
	}

	/**
	 * Rejects a document already present in COBROS by setting sError to "El Documento ya Existe".
	 * Exceptions from the inner Save are caught, so the method then returns false.
	 */
	public static boolean Save() {
		boolean bOki = false;
		Sqlite xDbOut=null;
		try{
			sError="";
			xDbOut= new Sqlite(Global.xEmpresa.DbOut());
			if(sDocumento.length()>0){ // Comprobar si existe el Documento
				xDbOut.ExecuteQuery("SELECT COBRO FROM COBROS WHERE DOCUMENTO = " + DatabaseUtils.sqlEscapeString(sDocumento));
				if (xDbOut.MoveToNext())
				{
					sError = "El Documento ya Existe";
				}
				xDbOut.CursorClose ();
			}
			if(sError.length()==0)
				Save(xDbOut);
			bOki = (sError.length() == 0);
		}catch(Exception Exc){
			if (xDbOut!=null) xDbOut.bTransaction = false;
			sError= Exc.toString();
		}finally{
			if (xDbOut!=null) xDbOut.BaseClose();
		}
		return (bOki);
	}

	/**
	 * Fills invoices in list order, consuming dCobrado as it goes. Example: dCobrado is 150 and
	 * the invoices owe 100 and 80. The first row gets 100 with RESTOSN "S", leaving 50. The second
	 * row gets 50 with sRestoSN, dCobrado becomes 0, and the loop ends. Afterwards sTipo, sClave,
	 * sAno and iNumero hold the values of the last row written.
	 */
	public static void Save(Sqlite xDbOut) {
		String sMarca, sResto;
		double dCobro, dFactura;
		boolean bMarca = true;
		for(ItemDouble xItem : hFacturas) {
			// Items with an empty description are skipped. Any other description needs at least 13
			// characters for the substrings below.
			if (xItem.sDescripcion.length() == 0) continue;
			sTipo = xItem.sDescripcion.substring(0, 1);
			sClave = xItem.sDescripcion.substring(1, 11);
			sAno = xItem.sDescripcion.substring(11, 13);
			dFactura = Double.valueOf(xItem.sCodigo);
			if (dCobrado >= dFactura) {
				dCobro = dFactura;
				sResto = "S";
				dCobrado = dCobrado - dFactura;
				dCobrado = Util.DoubleDouble(dCobrado, 2);
			} else {
				dCobro = dCobrado;
				sResto = sRestoSN;
				dCobrado = 0;
			}
			// Cash marks every row. Other forms mark only the first row written, so a document is
			// flagged once.
			if (sFormaCobro.equals("E") || bMarca) {
				sMarca = "S";
				bMarca = false;
			} else
				sMarca = "N";
			iNumero = Next(xDbOut);
			ContentValues xVCob = new ContentValues();
			xVCob.put("COBRO", iNumero);
			xVCob.put("ENVIO", iEnvio);
			xVCob.put("CLIENTE", Cliente.sCodigo);
			xVCob.put("TIPO", sTipo);
			xVCob.put("CLAVE", sClave);
			xVCob.put("ANO", sAno);
			xVCob.put("FORMACOBRO", sFormaCobro);
			xVCob.put("COBRADO", dCobro);
			xVCob.put("DOCUMENTO", sDocumento);
			xVCob.put("ANODOC", sAnoDocumento);
			xVCob.put("VTODOC", sVencimiento);
			xVCob.put("IMPORTEDOC", dImporte);
			xVCob.put("RESTOSN", sResto);
			xVCob.put("FECHACOBRO", Util.FechaSistema());
			xVCob.put("HORA", Util.HoraSistema());
			xVCob.put("MARCA", sMarca);
			xVCob.put("AUTOMATICO", "N");
			xVCob.put("ZONA", Ruta.sCodigo);
			xVCob.put("BANCO", sBanco);
			xDbOut.Insert("COBROS", xVCob);
			// A risk entry is written only for marked rows whose form is neither "E" nor "T". Its
			// pending amount is the whole document amount dImporte, not this row's share.
			if (sMarca.equals("S") && !sFormaCobro.equals("E") && !sFormaCobro.equals("T")) {
				Riesgo xRiesgo = new Riesgo();
				xRiesgo.sCodigo = "COB" + String.valueOf(iNumero);
				xRiesgo.iEnvio = iEnvio;
				xRiesgo.sCliente = Cliente.sCodigo;
				xRiesgo.sTipo = "COB";
				xRiesgo.sClave = sDocumento;
				xRiesgo.sAno = sAno;
				xRiesgo.sVencimiento = sVencimiento;
				xRiesgo.dPendiente = dImporte;
				xRiesgo.Save(xDbOut);
			}
			String sTexto;
			if (sFormaCobro.equals("E"))
				sTexto = "COBRO FACTURA " + xItem.sDescripcion + " DE " + String.valueOf(dCobro);
			else
				sTexto = "COBRO FACTURA " + xItem.sDescripcion + " DE " + String.valueOf(dCobro) + " CON " + sFormaCobro + "/" + sDocumento;
			Incidencia.New(xDbOut, "COB", sTexto, "S");
			// Once the amount is spent, the invoices left over get no COBROS row.
			if (dCobrado == 0) break;
		}
		// This runs even when every item was skipped and no row was inserted.
		Cliente.Visitado(xDbOut);
	}

	/**
	 * Uses the same greedy fill as Save but only sets each item's sImporte. It does not touch
	 * dCobrado, and the parameter is local. Example: 120 over debts of 100, 50 and 30 gives
	 * "100.0", "20.0" and "0.0".
	 */
	public static void Reparto(Double dImporte) {
		double dCobro, dFactura;
		for(ItemDouble xItem : hFacturas) {
			dFactura = Double.valueOf(xItem.sCodigo);
			if (dImporte >= dFactura) {
				dCobro = dFactura;
				dImporte = dImporte - dFactura;
				dImporte = Util.DoubleDouble(dImporte, 2);
			} else {
				dCobro = dImporte;
				dImporte = 0.0;
			}
			xItem.sImporte = String.valueOf(dCobro);
		}
	}

}
