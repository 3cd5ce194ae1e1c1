/*
 * Loads the zones of the RUT table from the company database into the static list hRutas, one
 * ItemSingle per row, and appends a final "ALL" entry. Callers read hRutas and sError after
 * calling Leer.
 */
package com.brideria.global;

import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemSingle;

//------------------------------------------------------------------------------
/**
 *	Fichero "RUT" con todas las rutas (zonas) definidas
*/

public class Ruta {

	public static String sError     = "";
	public static String sCodigo    = "";
	public static ArrayList<ItemSingle> hRutas = new ArrayList<ItemSingle>();

	/**
	 * Always returns true. A failure shows only as a non-empty sError, and hRutas may then hold
	 * only part of the rows.
	 */
	public static boolean Leer() {
		boolean bOki = true;
		Sqlite xDbInn = null;
		try {
			sError  = "";
			sCodigo = "";
			hRutas.clear();
			// A connection is opened on each call and closed in finally, whether or not the query
			// succeeds.
			xDbInn = new Sqlite(Global.xEmpresa.DbInn());
			xDbInn.ExecuteQuery("SELECT * FROM RUT");
			while(xDbInn.MoveToNext()) {
				ItemSingle xItem = new ItemSingle(R.drawable.carred, xDbInn.getString("ZONA"), "", xDbInn.getString("ZONA"));
			  hRutas.add(xItem);
			}
			xDbInn.CursorClose();
			// Added after the rows, so "ALL" is always last when loading succeeds.
			hRutas.add(new ItemSingle(R.drawable.camion, "ALL", "", "ALL"));
		} catch(Exception Exc) {
			if(xDbInn != null) xDbInn.bTransaction = false;
			sError = Exc.toString(); 
		} finally {
		  if(xDbInn != null) xDbInn.BaseClose(); 
		}
		return bOki;
	}

}
