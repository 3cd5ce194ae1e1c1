/*
 * Application-wide static state: name constants, storage folder paths, base file extensions,
 * option lists and flags, and the shared Empresa and Conexion objects. Its methods look after the
 * database folder sPathBDT: deleting journal files, copying the bases to the backup folder
 * sPathSEG, restoring from it, and deleting either all bases or one company's. DelBaseAll and
 * DelBaseEmpresa run CopyBaseAll first and stop if it reports a failure.
 */
package com.brideria.global;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import pkg.brideria.database.Traspaso;
import pkg.brideria.util.Copy;

public class Global {
		public static final String APPVER = "371";
		public static final String APPNOM = "Newges";
		public static final String APPFEC = "2024/09/19 18:00";
		public static final String APPACT = "Newges.apk";
		// Path Datos
		public static boolean bPath = false;
		public static String sPathAPP = "/newges/";
		public static String sPathIMG = "/catalogo/droiges/";
		public static String sPathTHU = "/thumb/droiges/";
		public static String sPathPDF = "/catalogo/droigespdf/";
		/**
		 * The derived paths are joined once, when the class is initialised, so a later change to
		 * sPathAPP leaves them with the old prefix.
		 */
		public static String sPathACT = Global.sPathAPP + "act/";
		public static String sPathBCK = Global.sPathAPP + "bck/";
		public static String sPathBDT = Global.sPathAPP + "bdt/";
		public static String sPathCFG = Global.sPathAPP + "cfg/";
		public static String sPathPLT = Global.sPathAPP + "plt/";
		public static String sPathREC = Global.sPathAPP + "rec/";
		public static String sPathENV = Global.sPathAPP + "env/";
		public static String sPathDOC = Global.sPathAPP + "img/";
		public static String sPathGPS = Global.sPathAPP + "gps/";
		public static String sPathSEG = Global.sPathAPP + "seg/";
		// Path URL
		public static String sUrlGPS = "http://tracking.example/gps.ashx";
		// Fichero Autoges
		public static String sFICFAC = "autoges.fac.rxt";
		public static String sFICALB = "autoges.alb.rxt";
		public static String sFICCAB = "autoges.cab.rxt";
		// Variables
		public static final String[] vFiscal 			= new String[]{"Fiscal","Comercial"};
		public static final String[] vTipoEfectivo 		= new String[]{"Efectivo","Tarjeta"};
		public static final String[] vTipoCobroAll 		= new String[]{"Efectivo","Tarjeta","Letra","Pagare","Cheque"};
		public static final String[] vTipoCobro 		= new String[]{"Efectivo","Letra","Pagare","Cheque"};
		public static final String[] vSN 				= new String[]{"S","N"};
		public static final String[] vNS 				= new String[]{"N","S"};
		public static final String UNX_NO 				= "UNX_NO";
		public static final String UNX_SI 				= "UNX_SI";
		/**
		 * Empresa appends these extensions to the company code, and DelBaseEmpresa reads the
		 * middle part back by splitting the name on dots.
		 */
		public static final String sExtINN 				= ".inn.db";
		public static final String sExtOUT 				= ".out.db";
		public static final String sExtGES 				= ".ges.db";
		public static boolean bClientePosicion 			= false; 
		public static boolean bAutoVenta 				= false;
		public static boolean bSinPedido 				= false;
		public static boolean bBusCliente	 			= false;
		public static boolean bBusArticulo	 			= false;
		public static boolean bAviMensaje 				= true;
		// Clases principales (Listas y clientes)
		public static Activity xActivity 				= null;
		public static Conexion xConexion 				= new Conexion();
		/**
		 * Starts with an empty code, so its base names are just the extensions until it is
		 * replaced.
		 */
		public static Empresa xEmpresa 					= new Empresa("");
		// Valores para uso durante la operativa 
		public static int iRiesgo 						= 1;
		public static String sTelefono 					= "";  	
		public static String sTipoCNX 					= "GPRS";
		public static String sClienteGen 				= "00000";
		public static String sClienteAut 				= "00000";
		public static String sSinCodigo 				= "00000";
		public static String sInterno 					= "SPINTERNO";
		public static String sAutoventa 				= "SPAUTOVENTA";
		public static String sInventario 				= "SPINVENTARIO";
		public static String sJournal 					= ".db-journal";
		public static ArrayList<String> hActualizaciones= new ArrayList<String>();
		public static ArrayList<String> hCargas 		= new ArrayList<String>();
		public static ArrayList<String> hUsuarios 		= new ArrayList<String>();
		public static Hashtable<String,Integer> hPedido = new Hashtable<String,Integer>();

		public static boolean ExisteSD(){
			// Comprobar que la sd exista y es accesible
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		
		public static void DelJournalAll(){
    		// listFiles returns null when the folder is missing, and then nothing happens.
    		File[] hFiles = new File(sPathBDT).listFiles();
    		if (hFiles != null){
	    		for(File xBase: hFiles){
					// Any file whose name contains ".db-journal" is deleted; failures are ignored.
					if (xBase.getName().contains(sJournal)) try { xBase.delete(); } catch (Exception Exc) { }
				}
    		}
		}

		/**
		 * Rotates backups in sPathSEG: the existing copy becomes ".old" and a fresh copy is
		 * written; empty files and journals are skipped. Returns false when a copy fails.
		 */
		public static boolean CopyBaseAll(){
			boolean bOki = true;
    		File[] hFiles = new File(sPathBDT).listFiles();
    		if (hFiles != null){
    			File xDelete = null;
    			File xRename = null;
	    		for(File xBase: hFiles){
	    			// Empty files and journal files are never backed up.
	    			if (xBase.length() > 0L && !xBase.getName().contains(sJournal)){
						try {
							// Deleting the previous .old first frees that name. For "01.inn.db",
							// the current backup becomes "01.inn.db.old" and a fresh copy is
							// written as "01.inn.db".
							xDelete = new File(sPathSEG + xBase.getName() + ".old");
							if (xDelete.exists()) xDelete.delete();
							Thread.sleep(100);
							xRename = new File(sPathSEG + xBase.getName());
							if (xRename.exists()) xRename.renameTo(new File(sPathSEG + xBase.getName() + ".old"));
							Thread.sleep(100);
 							Copy.File(xBase, new File(sPathSEG + xBase.getName()));
           				} catch (Exception Exc) {
            				// The failure is printed and recorded, and the loop goes on with the
            				// remaining bases.
            				Exc.printStackTrace();
            				bOki = false;
            			}
	    			}
				}
    		}
    		return bOki;
		}

		public static void RecuperarBases(){
    		File[] hFiles = new File(sPathSEG).listFiles();
    		if (hFiles != null){
    			File xDelSEG = null;
    			File xDelBDT = null;
    			File xRename = null;
	    		for(File xBase: hFiles){
	    			// Only current backups are restored; .old files are never used as a source.
	    			if (!xBase.getName().contains(".old")){
						try {
							xDelBDT = new File(sPathBDT + xBase.getName());
							if (xDelBDT.exists()) xDelBDT.delete();
							Thread.sleep(100);
 							// After copying into sPathBDT, the backup is deleted and its .old is
 							// renamed back, so the backup folder steps back one generation.
 							Copy.File(xBase, new File(sPathBDT + xBase.getName()));
 							Thread.sleep(300);
							xDelSEG = new File(sPathSEG + xBase.getName());
							if (xDelSEG.exists()) xDelSEG.delete();
							Thread.sleep(100);
							xRename = new File(sPathSEG + xBase.getName() + ".old");
							if (xRename.exists()) xRename.renameTo(new File(sPathSEG + xBase.getName()));
           				} catch (Exception Exc) {
            				// Errors are printed and the next file is tried; the caller gets no
            				// result.
            				Exc.printStackTrace();
            			}
	    			}
				}
    		}
		}

		/**
		 * Takes a backup first, then deletes every file in sPathBDT, journals included. If the
		 * backup fails nothing is deleted.
		 */
		public static void DelBaseAll() {
			// Copiar bases a seguro
			if (!CopyBaseAll()) return;
			// Eliminar bases
    		File[] hFiles = new File(sPathBDT).listFiles();
    		if (hFiles != null){
	    		for(File xBase: hFiles){
					// Deletes every entry in the folder with no filter; failures are ignored.
					try { xBase.delete(); } catch (Exception Exc) { }
				}
    		}
		}

		/**
		 * The backup is taken even when sBdt is empty, which then deletes nothing. If the backup
		 * fails nothing is deleted.
		 */
		public static void DelBaseEmpresa(String sBdt){
			// Copiar bases a seguro
			if (!CopyBaseAll()) return;
			// Eliminar bases
			if (sBdt.length() > 0){
				boolean bDel;
				File[] hFiles = new File(sPathBDT).listFiles();
				if (hFiles != null){
					for(File xBase: hFiles){
						try {
							// Names are split on dots: "01.out.db" gives ["01","out","db"]. The
							// first part must equal the code exactly, and a name with no dot
							// throws, is caught and is skipped.
							if (xBase.getName().split("\\.")[0].equals(sBdt)){
								// .ges files, including their journals, are kept.
								if (!xBase.getName().split("\\.")[1].equals("ges")){
									bDel = true;
									if (xBase.getName().split("\\.")[1].equals("out")){
										// Verificar Previos
										if (!xBase.getName().contains(sJournal)){
											// A non-journal .out base is deleted only when
											// MoverPrevios returns true; its journal is deleted
											// without that check.
											bDel = new Traspaso(sBdt).MoverPrevios(Traspaso.OUT); 
										}
									}
									if (bDel) xBase.delete();
								}
							}
						} catch (Exception Exc) { }
					}
				}
			}
		}
}
