/*
 * Loads the Proveedor choices into hProveedores for selection, reading only suppliers that have at
 * least one ART row; errors set sError and make Leer return false.
 */
package com.brideria.global;

import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemSingle;

public class Proveedor {
	
    static public String sError="";
	static public String sCodigo="";
	static public ArrayList<ItemSingle> hProveedores = new ArrayList<ItemSingle>();

	static public boolean Leer() {

		Sqlite xDbInn=null;
		
		boolean bOki=true;
		
		try {
			
			Proveedor.sError="";
			Proveedor.hProveedores.clear();
			xDbInn = new Sqlite(Global.xEmpresa.DbInn());

			xDbInn.ExecuteQuery("SELECT NDP.CODIGO, NDP.NOMBRE FROM NDP INNER JOIN ART ON NDP.CODIGO=ART.PROVEEDOR GROUP BY NDP.CODIGO, NDP.NOMBRE");
			
			// Index 0 is the prompt item with empty codes, so real suppliers start at 1.
			ItemSingle xItem = new ItemSingle(R.drawable.userlila,"","","Seleccione Proveedor");
			Proveedor.hProveedores.add(xItem);

         	while (xDbInn.MoveToNext()) {
				xItem = new ItemSingle(R.drawable.userlila,xDbInn.getString("CODIGO"),xDbInn.getString("CODIGO"),xDbInn.getString("NOMBRE"));
				Proveedor.hProveedores.add(xItem);
				
			}

         	xDbInn.CursorClose();

		} catch (Exception Exc) {
			
			if (xDbInn != null) { xDbInn.bTransaction = false; }
			bOki=false;
			// The list may hold the prompt and any rows read before the failure.
			Proveedor.sError=Exc.getMessage();
									
		} finally {

			if (xDbInn != null) { xDbInn.BaseClose(); }
			
		}		
		
		return bOki;
		
	}
	
}
