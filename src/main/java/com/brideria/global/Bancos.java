/*
 * Rebuilds the static hBancos list from the TER table of the database at Global.xEmpresa.DbInn()
 * and sets bTerminal when at least one TER row is read.
 */
package com.brideria.global;

import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemBanco;

public class Bancos {
	public static String sError = "";
	public static boolean bTerminal = false;

	public static ArrayList<ItemBanco> hBancos = new ArrayList<ItemBanco>();

	public static boolean Leer() {
		boolean bOki = true;
		boolean bExiste;
		Sqlite xDbInn = null;
		
		try {
			bTerminal = false;
			hBancos.clear();

			// The blank entry always comes first, so two TER rows give three items, and a missing
			// or empty table leaves only this one.
			hBancos.add(new ItemBanco(R.drawable.sin, "", ""));

			xDbInn = new Sqlite(Global.xEmpresa.DbInn());

			bExiste = xDbInn.ExisteTabla("TER");
			if( bExiste ) {
				xDbInn.ExecuteQuery("SELECT * FROM TER");
				while( xDbInn.MoveToNext() ) {
					hBancos.add(new ItemBanco(R.drawable.tarjeta,xDbInn.getString("CUENTA"),xDbInn.getString("DESCRIPCION")));
					bTerminal = true;
				}
				xDbInn.CursorClose();
			}
		} catch(Exception Exc) {
			if( xDbInn != null ) xDbInn.bTransaction = false;
			// getMessage may return null, and on failure the list keeps whatever entries were
			// added before the error.
			sError = Exc.getMessage();
			bOki = false;
		} finally {
			if( xDbInn != null ) xDbInn.BaseClose();
		}
    	
    	return bOki;
	}
	
}
