/*
 * Holds one company's working settings and checks its input (.inn) and output (.out) SQLite bases
 * before work starts. The constructor and Clear set defaults from the system date and time, and
 * LeerConfiguracion then overwrites them, plus several Global fields, from the input base.
 * ComprobarCierre and UltimaFactura compare markers in the input base with those already in the
 * output base: they write the markers into the output base on first use and refuse a load whose
 * values disagree. Each of these three methods opens its bases, reports failure through sError and
 * closes the bases in finally.
 */
package com.brideria.global;

import android.content.ContentValues;

import java.util.GregorianCalendar;

import pkg.brideria.database.Sqlite;
import pkg.brideria.util.Util;

public class Empresa{
		/**
		 * Company code used as the file-name prefix by DbInn, DbOut, DbGes and DbSelected.
		 */
		public String 	sEmpresa 			= "";		// Codigo
		/**
		 * Empty after a successful read or check; otherwise holds the exception text or a
		 * validation message.
		 */
		public String 	sError 			= "";		// Error
		public String 	sFechaEmpresa 		= "";		// Fecha de Empresa
		public String 	sFechaCarga 		= "";		// Fecha de Carga
		public String 	sHoraCarga 			= "";		// Hora de Carga
		/**
		 * Filled from the CONTADO column of the FEC 'HOY' row; when non-empty and Config.bVENEFE
		 * is set, it enables bPerContado.
		 */
		public String 	sContado 			= "";		// Contado
		public boolean 	bCtrlRiesgo 		= false;	// Controla el Riesgo
		public boolean 	bAviContado 		= false;	// Avisa si excede el Contado
		public boolean 	bPerContado 		= false;	// Permite Tickets
		public int 		iTarDtoMaximo 		= 0;		// Tarifa Maxima
		// Constructor
		public Empresa(String sEmp){
			// Iniciar Empresa
			sEmpresa = sEmp;
			sError = "";
			sFechaEmpresa = Util.FechaSistema();
			sFechaCarga = Util.FechaSistema();
			sHoraCarga = Util.HoraSistema();
			sContado = "";
			bCtrlRiesgo = true;
			bAviContado = true;
			bPerContado = false;
			iTarDtoMaximo = 0;
		}
		// Proceso Clear
		private void Clear(){
			sError = "";
			sFechaEmpresa = Util.FechaSistema();
			sFechaCarga = Util.FechaSistema();
			sHoraCarga = Util.HoraSistema();
			sContado = "";
			bCtrlRiesgo = true;
			bAviContado = true;
			bPerContado = false;
			iTarDtoMaximo = 0;
		}
		// Propiedad Base Entrada de Datos
		public String DbInn(){
			// With the default sPathBDT and code "01" this gives "/newges/bdt/01.inn.db".
			return Global.sPathBDT + sEmpresa + Global.sExtINN;
		}
		// Propiedad Base Salida de Datos
		public String DbOut(){
			return Global.sPathBDT + sEmpresa + Global.sExtOUT;
		}
		// Propiedad Base Datos de Trabajo
		public String DbGes(){
			return Global.sPathBDT + sEmpresa + Global.sExtGES;
		}
		// Retorna el Nombre de la Base de Datos Seleccionada
		public String DbSelected(){
			// Prefix without any extension, shared by the three bases of this company.
			return Global.sPathBDT + sEmpresa;
		}
		// Leer Configuracion
		public boolean LeerConfiguracion(){
			// Valores globales
			sError = "";
			// Resets the defaults so values from an earlier call do not survive when a row below
			// is missing.
			Clear();
			Sqlite xDbInn = null;

			try {
				// Abrir Bases de Datos
				xDbInn = new Sqlite(DbInn());
				// Leer Cliente Generico
				xDbInn.ExecuteQuery("SELECT * FROM CFG WHERE TIPO = 'CV' AND CODIGO = 'CLIVAR'");
				// With no row, Global.sClienteGen keeps whatever value it already had.
				if (xDbInn.MoveToNext()) Global.sClienteGen = xDbInn.getString("VALOR");
				xDbInn.CursorClose();
				// Leer Modo Riesgo
				xDbInn.ExecuteQuery("SELECT * FROM CFG WHERE TIPO = 'MR' AND CODIGO = 'MODRGO'");
				// VALOR must parse as an integer; otherwise the NumberFormatException goes to the
				// catch and the method returns false.
				if (xDbInn.MoveToNext()) Global.iRiesgo = Integer.valueOf(xDbInn.getString("VALOR"));
				xDbInn.CursorClose();
				// Leer Cliente Autoventa
				xDbInn.ExecuteQuery("SELECT * FROM CFG WHERE TIPO = 'CA' AND CODIGO = 'CLIAUT'");
				// Only the presence of the row decides auto-sale; with no row the client code
				// falls back to "00000".
				if (xDbInn.MoveToNext()){
					Global.sClienteAut = xDbInn.getString("VALOR");
					Global.bAutoVenta = true;
				} else {
					Global.sClienteAut = "00000";
					Global.bAutoVenta = false;
				}
				xDbInn.CursorClose();
				// Leer Fecha de Ultima Carga
				xDbInn.ExecuteQuery("SELECT * FROM FEC WHERE CODIGO = 'CARGA'");
				if (xDbInn.MoveToNext()){
					GregorianCalendar gtFec = new GregorianCalendar();
					// MES minus one because Calendar months start at zero, so MES 1 becomes month
					// 0 (January); only the date part is formatted below.
					gtFec.set(xDbInn.getInt("ANO"), xDbInn.getInt("MES") - 1, xDbInn.getInt("DIA"));
					sFechaCarga = Util.DateString(gtFec.getTime(),"yyyyMMdd");
					// The load time is taken from the CONTADO column of the CARGA row.
					sHoraCarga = xDbInn.getString("CONTADO");
				}
				xDbInn.CursorClose();
				// Leer Fecha de Empresa
				xDbInn.ExecuteQuery("SELECT * FROM FEC WHERE CODIGO = 'HOY'");
				if (xDbInn.MoveToNext()){
					GregorianCalendar gtFec = new GregorianCalendar();
					gtFec.set(xDbInn.getInt("ANO"), xDbInn.getInt("MES") - 1, xDbInn.getInt("DIA"));
					sFechaEmpresa = Util.DateString(gtFec.getTime(),"yyyyMMdd");
					sContado = xDbInn.getString("CONTADO");
					iTarDtoMaximo = xDbInn.getInt("TARDTOMAX");
					// Only a RIESGO value of 1 turns risk control on; any other value turns it
					// off.
					bCtrlRiesgo = xDbInn.getInt("RIESGO") == 1;
				}
				// After this, bPerContado becomes true when auto-sale is on, or when
				// Config.bVENEFE holds and sContado is non-empty; otherwise it stays false from
				// Clear.
				xDbInn.CursorClose();
				// Permitir Tickets
				if(Global.bAutoVenta || (Config.bVENEFE && sContado.length() > 0)) bPerContado = true;
			} catch(Exception Exc) {
				if (xDbInn != null)xDbInn.bTransaction = false;
				sError = Exc.toString();
			} finally {
				if (xDbInn != null) xDbInn.BaseClose();
			}
			// True only when no exception was caught.
			return sError.length() == 0;
		}
		// Comprobar cierre
		public boolean ComprobarCierre(){
			String sCierre = "";
			// Stays true when the input base has no closing row, so nothing is checked.
			boolean bOki = true;
			Sqlite xDbInn = null;
			Sqlite xDbOut = null;

			try {
				sError = "";
				// Abrir bases de datos
				xDbInn = new Sqlite(DbInn());
				xDbOut = new Sqlite(DbOut());
				// Cierre Salida
				xDbOut.ExecuteQuery("SELECT * FROM CONFIG WHERE TIPO = 'UC' AND CODIGO = 'CIERRE'");
				if (xDbOut.MoveToNext()) sCierre  = xDbOut.getString("VALOR");
				xDbOut.CursorClose();
				// Cierre Entrada
				xDbInn.ExecuteQuery("SELECT * FROM CFG WHERE TIPO = 'UC' AND CODIGO = 'CIERRE'");
				if (xDbInn.MoveToNext()){
					// First check after a load: the output base has no marker yet, so the input
					// row is copied into CONFIG.
					if (sCierre.length() == 0){
						// Proceso a realizar una valida
						ContentValues xVArt = new ContentValues();
						xVArt.put("TIPO", xDbInn.getString("TIPO"));
						xVArt.put("CODIGO", xDbInn.getString("CODIGO"));
						xVArt.put("VALOR", xDbInn.getString("VALOR"));
						xDbOut.Insert("CONFIG", xVArt);
					} else {
						// Example: output "5" and input "6" differ, so the load is refused until a
						// settlement is done.
						if (!sCierre.equals(xDbInn.getString("VALOR"))){
							bOki = false;
							sError = "Carga NO Valida" + "\n" + "Tiene que Liquidar Primero";
						}
					}
				}
				xDbInn.CursorClose();
			} catch(Exception Exc) {
				if (xDbOut != null)xDbOut.bTransaction = false;
				if (xDbInn != null)xDbInn.bTransaction = false;
				sError = Exc.toString();
				bOki = false;
			} finally {
				if (xDbOut != null) xDbOut.BaseClose();
				if (xDbInn != null) xDbInn.BaseClose();
			}
			return bOki;
		}
		// Comprobar ultima factura
		public boolean UltimaFactura(){
			String sSerie = "";
			String sUltima = "";
			// Starts at "0" so the comparison below still works when no SF row exists.
			String sFactura = "0";
			Boolean bOki = true;
			Sqlite xDbInn = null;
			Sqlite xDbOut = null;

			try {
				sError = "";
				// Abrir bases de datos
				xDbInn = new Sqlite(DbInn());
				xDbOut = new Sqlite(DbOut());
				// Ultima Factura Entrada
				xDbInn.ExecuteQuery("SELECT * FROM CFG WHERE TIPO = 'SF'");
				// Only the first SF row is used: its CODIGO is the series and its VALOR the
				// invoice number. This sets auto-sale on but never turns it off.
				if (xDbInn.MoveToNext()){
					sSerie = xDbInn.getString("CODIGO").trim();
					sFactura = xDbInn.getString("VALOR").trim();
					Global.bAutoVenta = true;
				}
				xDbInn.CursorClose();
				// Ultima Factura Salida
				if (Global.bAutoVenta){
					xDbOut.ExecuteQuery("SELECT * FROM CONFIG WHERE TIPO = 'Factura'");
					if (xDbOut.MoveToNext()){
						sUltima = xDbOut.getString("VALOR");
						// Both are parsed as integers; for example 120 < 125 fails, while equal or
						// higher passes. A non-numeric value throws and ends in the catch.
						if (Integer.valueOf(sUltima) < Integer.valueOf(sFactura)){
							bOki = false;
							sError = "Carga NO Valida" + "\n" + "Tiene que Liquidar la Central";
						}
					} else {
						// Markers are written only when a series was read; the Albaran row stores
						// Util.SemanaSistema() followed by "000".
						if (sSerie.length() > 0){
							// Proceso a realizar una valida
							ContentValues xVFac = new ContentValues();
							xVFac.put("TIPO", "Factura");
							xVFac.put("CODIGO", sSerie);
							xVFac.put("VALOR", sFactura);
							xDbOut.Insert("CONFIG", xVFac);
							ContentValues xVAlb = new ContentValues();
							xVAlb.put("TIPO", "Albaran");
							xVAlb.put("CODIGO", "#");
							xVAlb.put("VALOR", Util.SemanaSistema() + "000");
							xDbOut.Insert("CONFIG", xVAlb);
						}
					}
					xDbOut.CursorClose();
				}
			} catch(Exception Exc) {
				if (xDbOut != null)xDbOut.bTransaction = false;
				if (xDbInn != null)xDbInn.bTransaction = false;
				sError = Exc.toString();
				bOki = false;
			} finally {
				if (xDbOut != null) xDbOut.BaseClose();
				if (xDbInn != null) xDbInn.BaseClose();
			}
			return bOki;
		}
	}
