/*
 * Tells whether an output base, given by its full path, still holds unsent work. The result is
 * true when any invoice, any order with PREVIOSN 'N', any payment or any outgoing incident has
 * ENVIO 0.
 */
package com.brideria.global;

import com.brideria.newges.R;

import pkg.brideria.database.Sqlite;

public class Liquidacion{
		// Comprobar estado de la liquidacion
		public static boolean Pendiente(String sDbOut){
			Sqlite xDbOut = null;
			boolean bOki = false;
			try {
				xDbOut = new Sqlite(sDbOut);
				// Factura de Clientes Pendientes
				if (!bOki){
					xDbOut.ExecuteQuery("SELECT FACTURA FROM FACCAB WHERE ENVIO = 0");
					if(xDbOut.MoveToNext()) bOki = true;
					xDbOut.CursorClose();
				}
				// Pedidos de Clientes Pendientes
				if (!bOki){
					xDbOut.ExecuteQuery("SELECT PEDIDO FROM PEDCAB WHERE ENVIO = 0 AND PREVIOSN = 'N'");
					if(xDbOut.MoveToNext()) bOki = true;
					xDbOut.CursorClose();
				}
				// Cobros Pendientes
				if (!bOki){
					xDbOut.ExecuteQuery("SELECT COBRO FROM COBROS WHERE ENVIO = 0");
					if(xDbOut.MoveToNext()) bOki = true;
					xDbOut.CursorClose();
				}
				// Incidencias Salidas Pendientes
				if (!bOki){
					xDbOut.ExecuteQuery("SELECT LINEA FROM INCSAL WHERE ENVIO = 0");
					if(xDbOut.MoveToNext()) bOki = true;
					xDbOut.CursorClose();
				}
			} catch(Exception Exc) {
				if (xDbOut != null)xDbOut.bTransaction = false;
				// On error an alert is shown and the result is whatever was found before the
				// failure, false if nothing was.
				Alerta.Show(R.drawable.exclamation,"Error",Exc.toString());
			} finally {
				if (xDbOut != null) xDbOut.BaseClose();
			}
			return bOki;
		}
		
}
