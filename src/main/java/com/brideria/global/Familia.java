/*
 * Fills choice lists from the FAM table of the current company's input base into static lists.
 * sFamilia selects the mode: when it is empty, families (rows with empty SUBFAMILIA) go into
 * hFamilias; otherwise the subfamilies of that family go into hSubFamilias. The list being filled
 * is cleared first and starts with a prompt item that has an empty code.
 */
package com.brideria.global;

import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemSingle;

public class Familia {
		public static String sError = "";
		public static String sFamilia = "";
		public static String sSubfamilia = "";
		public static ArrayList<ItemSingle> hFamilias = new ArrayList<ItemSingle>();
		public static ArrayList<ItemSingle> hSubFamilias = new ArrayList<ItemSingle>();

		//Leer Familia o Subfamilia
		public static boolean Leer(){
			boolean bOki = true;
			Sqlite xDbInn = null;
			try {
				sError = "";
				// Cleared on every call, so an earlier subfamily choice never survives a reload.
				sSubfamilia = "";
				xDbInn = new Sqlite(Global.xEmpresa.DbInn());
				if (sFamilia.equals("")){
					hFamilias.clear();
					hFamilias.add(new ItemSingle(R.drawable.familia, "", "", "Seleccione Familia"));
					xDbInn.ExecuteQuery(	"SELECT FAMILIA, SUBFAMILIA, DESCRIPCION" +
											" FROM FAM" +
											" WHERE SUBFAMILIA=''" +
											" ORDER BY DESCRIPCION");
				} else {
					hSubFamilias.clear();
					hSubFamilias.add(new ItemSingle(R.drawable.subfamilia, "", "", "Seleccione Subfamilia"));
					xDbInn.ExecuteQuery(	"SELECT FAMILIA, SUBFAMILIA, DESCRIPCION" +
											" FROM FAM" +
											" WHERE FAMILIA='" + sFamilia.replace("'", "''") + "'" +
											" AND SUBFAMILIA<>''" +
											" ORDER BY DESCRIPCION");
				}
				while (xDbInn.MoveToNext()){
					if (sFamilia.equals("")){
						hFamilias.add(new ItemSingle(R.drawable.familia, xDbInn.getString("FAMILIA"), xDbInn.getString("FAMILIA"), xDbInn.getString("DESCRIPCION")));
					} else {
						hSubFamilias.add(new ItemSingle(R.drawable.subfamilia, xDbInn.getString("SUBFAMILIA"), xDbInn.getString("SUBFAMILIA"), xDbInn.getString("DESCRIPCION")));
					}
				}
				xDbInn.CursorClose();
			} catch(Exception Exc) {
				if (xDbInn != null)xDbInn.bTransaction = false;
				// On failure the result is false and the list may be only partly filled.
				sError = Exc.getMessage();
				bOki = false;
			} finally {
				if (xDbInn != null) xDbInn.BaseClose();
			}
			return bOki;
		}
}
