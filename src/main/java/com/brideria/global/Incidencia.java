/*
 * Records incidents as INCSAL rows in the current company's output base and keeps the last values
 * in static fields. One New overload writes into a base the caller already opened and lets
 * exceptions reach the caller; the other opens Global.xEmpresa's output base itself, reports
 * failure in sError and always closes the base.
 */
package com.brideria.global;

import android.content.ContentValues;

import pkg.brideria.database.Sqlite;
import pkg.brideria.util.Util;

public class Incidencia {
		public static int iLinea;
		public static String sCodigo;
		public static String sDescripcion;
		public static String sProtegido;
		public static String sError;
		// UltSeleccion
		public static String sUltSeleccion = "";
		
		public Incidencia(){
			Clear();
		}
		
		public static void Clear(){
			sError = "";
			sCodigo = "";
			sDescripcion = "";
			sProtegido = "S";
		}
		
		public static void New(Sqlite xDbOut, String sCod, String sDes, String sPro){
			// Nueva incidencia
			sCodigo = sCod;
			sDescripcion = sDes;
			sProtegido = sPro;
			ContentValues xVInc = new ContentValues();
			xVInc.put("CODIGO", sCodigo);
			// The client comes from Cliente.sCodigo at call time, so it must be set first.
			xVInc.put("CLIENTE", Cliente.sCodigo);
			xVInc.put("DESCRIPCION", sDescripcion);
			xVInc.put("LATITUD", 0);
			xVInc.put("LONGITUD", 0);
			xVInc.put("FECHA", Util.FechaSistema());
			xVInc.put("HORA", Util.HoraSistema());
			xVInc.put("PROTEGIDO", sProtegido);
			// ENVIO 0 leaves the row pending; Liquidacion.Pendiente counts such rows.
			xVInc.put("ENVIO", 0);
			xDbOut.Insert("INCSAL", xVInc);
		}
		
		public static void New(String sCod, String sDes, String sPro){
			// Base de Datos
			Sqlite xDbOut = null;
			try {
				sError = "";
				// Abrir bases de datos
				xDbOut = new Sqlite(Global.xEmpresa.DbOut());
				New(xDbOut,sCod,sDes,sPro);
			} catch(Exception Exc) {
				if (xDbOut != null)xDbOut.bTransaction = false;
				sError = Exc.toString();
			} finally {
				if (xDbOut != null) xDbOut.BaseClose();
			}
		}

}
