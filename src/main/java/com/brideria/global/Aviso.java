/*
 * Holds one notice record in static fields and saves it to, or deletes it from, the AVI table of
 * the database given by Global.xEmpresa.DbGes(). Clear primes the fields for a new notice, Save
 * writes them, Del removes a row by number and Count counts a client's rows. Each call opens its
 * own Sqlite connection and closes it in finally, and a failure leaves the exception text in
 * sError.
 */
package com.brideria.global;

import android.content.ContentValues;

import java.util.Date;

import pkg.brideria.database.Sqlite;
import pkg.brideria.util.Util;

public class Aviso {
	public static String sError = "";
	public static String sNumero;
	public static String sFecha;
	public static String sCliente;
	public static String sTexto;
	
	public static void Clear() {
		// "0" marks a notice not yet stored, which makes Save insert rather than update.
		sNumero = "0";
		sFecha = Util.DateString(new Date(), "dd/MM/yyyy");
		sCliente = "";
		sTexto = "";
	}
	public static boolean Save() {
		boolean bOki = true;
		ContentValues xVAvi;
		Sqlite xDbPer = null;
		
		try {
			sError = "";
			xDbPer = new Sqlite(Global.xEmpresa.DbGes());
			
			xVAvi = new ContentValues();
			xVAvi.put("FECHA", sFecha);
			xVAvi.put("CLIENTE", sCliente);
			xVAvi.put("TEXTO", sTexto);
			
			// If sNumero is null, equals throws inside the try, the catch records it, and Save
			// returns false.
			if( sNumero.equals("0") ) {
				xDbPer.Insert("AVI", xVAvi);
			} else {
				xDbPer.Update("AVI", xVAvi, "NUMERO", sNumero);
			}
		} catch(Exception Exc) {
			if( xDbPer != null ) xDbPer.bTransaction = false;
			sError = Exc.toString();
			bOki = false;
		} finally {
			if( xDbPer != null ) xDbPer.BaseClose();
		}
    	
    	return bOki;
	}
	public static boolean Del(String sNum) {
		boolean bOki = true;
		Sqlite xDbPer = null;
		
		try {
			sError = "";
			xDbPer = new Sqlite(Global.xEmpresa.DbGes());
			xDbPer.Delete("AVI", "NUMERO", sNum);
		} catch(Exception Exc) {
			if( xDbPer != null ) xDbPer.bTransaction = false;
			sError = Exc.toString();
			bOki = false;
		} finally {
			if( xDbPer != null ) xDbPer.BaseClose();
		}
    	
    	return bOki;
	}
	public static int Count(String sCli) {
		int iCount = 0;
		Sqlite xDbPer = null;
		
		try {
			sError = "";
			xDbPer = new Sqlite(Global.xEmpresa.DbGes());

			// Quotes are doubled so the client code stays inside the SQL literal
			xDbPer.ExecuteQuery("SELECT count(NUMERO) AS PENDIENTE FROM AVI WHERE CLIENTE = '" + (sCli == null ? null : sCli.replace("'", "''")) + "'");
			// A count query yields one row even when nothing matches, so a client with no notices
			// gives 0; -1 is returned only when an exception occurs.
			if( xDbPer.MoveToNext() ) {
				iCount = xDbPer.getInt("PENDIENTE");
			}
			xDbPer.CursorClose();
		} catch(Exception Exc) {
			if( xDbPer != null ) xDbPer.bTransaction = false;
			sError = Exc.toString();
			iCount = -1;
		} finally {
			if( xDbPer != null ) xDbPer.BaseClose();
		}
    	
    	return iCount;
	}
}
