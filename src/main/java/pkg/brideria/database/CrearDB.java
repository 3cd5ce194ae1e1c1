/*
 * Builds the SQLite schemas for two separate database files: an outgoing one holding
 * configuration, the data the app records and sends, and read-only views over it, and an incoming
 * one holding the data the app receives. Both methods follow the same sequence: clear the shared
 * static error text, open or create the file at the given path, run fixed CREATE statements in
 * order, and close the handle. Each method reports failure by returning false and leaving the
 * exception message in that shared field.
 */
package pkg.brideria.database;

import android.database.sqlite.SQLiteDatabase;

public class CrearDB 
{
	/**
	 * Shared by both methods and reset at the start of each call, so it holds only the most recent
	 * call's error; read it right after a false return. It stays empty on success and may be null
	 * if the exception carried no message.
	 */
	public static String sError = "";

	// CONFIGURACION APLICACION ...
	private static String CONFIG = "Create TABLE CONFIG (TIPO Text,CODIGO Text,VALOR Text)";
	
	// COLA DE SALIDA (INFO QUE SE ENVÍA) ...
	
	// CABECERAS SALIDA
	private static final String CLIENTE = "Create TABLE CLIENTE (CODIGO text PRIMARY KEY NOT NULL,NOMBRE text,VISITADOSN text DEFAULT N,LATITUD decimal DEFAULT 0,LONGITUD decimal DEFAULT 0)";
	private static final String COBROS = "Create TABLE COBROS (COBRO integer PRIMARY KEY NOT NULL,ENVIO integer DEFAULT 0,CLIENTE text,TIPO text,CLAVE text,ANO text,FORMACOBRO Text DEFAULT E,COBRADO decimal DEFAULT 0,DOCUMENTO text,ANODOC text,VTODOC text,IMPORTEDOC decimal DEFAULT 0,RESTOSN text,FECHACOBRO text,HORA text,MARCA text DEFAULT S,AUTOMATICO Text DEFAULT N,ZONA text,BANCO text)";
	private static final String DEUDA = "Create TABLE DEUDA (CLIENTE text,TIPO text,CLAVE text,ANO text,VTO text,SITUACION text,PENDIENTE Decimal DEFAULT 0,TOTAL Decimal DEFAULT 0)";
	private static final String ENVIOS = "Create TABLE ENVIOS (ENVIO integer PRIMARY KEY NOT NULL,FECHA text,HORA text,FACTURAS integer DEFAULT 0,PEDIDOS integer DEFAULT 0,COBROS integer DEFAULT 0,INCIDENCIAS integer DEFAULT 0)";
	private static final String FACCAB = "Create TABLE FACCAB (FACTURA integer PRIMARY KEY NOT NULL,ENVIO integer DEFAULT 0,SERIENUMERO text,CLIENTE text,COOPERATIVA text,NOMBRE text,BULTOS integer DEFAULT 0,DTO1 decimal DEFAULT 0,DTO2 decimal DEFAULT 0,DTO3 decimal DEFAULT 0,BASE decimal DEFAULT 0,TOTAL decimal DEFAULT 0,IVASN text DEFAULT S,RECSN text DEFAULT N,OBSERVACION text,ANULADA text DEFAULT N,FECHA text,HORA text,ZONA text,TIPO text,IMPRESION text)";
	private static final String FACLIN = "Create TABLE FACLIN (LINEA integer PRIMARY KEY NOT NULL,FACTURA integer DEFAULT 0,ENVIO integer DEFAULT 0,SERIENUMERO text,ARTICULO text,DESCRIPCION text,CAJAS integer DEFAULT 0,PIEZAS integer DEFAULT 0,KILOS decimal DEFAULT 0,PVP decimal DEFAULT 0,BONIF decimal DEFAULT 0,DTO1 decimal DEFAULT 0,DTO2 decimal DEFAULT 0,DEPOSN text,OBSERVACION text,IMPORTE decimal DEFAULT 0,TOTAL decimal DEFAULT 0,PIVA decimal DEFAULT 0,PREC decimal DEFAULT 0,LOTE text,FCADUCIDAD text,PLANTILLA text)";
	private static final String GASTOS = "Create TABLE GASTOS (LINEA integer PRIMARY KEY NOT NULL,AGENTE Text,FECHA Text,TIPO Text,OBSERVACION Text,IMPORTE decimal DEFAULT 0,ENVIO integer DEFAULT 0)";
    private static final String INCSAL = "Create TABLE INCSAL (LINEA integer PRIMARY KEY NOT NULL,CODIGO Text,CLIENTE Text,DESCRIPCION Text,LATITUD decimal DEFAULT 0,LONGITUD decimal DEFAULT 0,FECHA Text,HORA Text,PROTEGIDO Text,ENVIO integer DEFAULT 0)";

	private static final String PEDCAB = "Create TABLE PEDCAB (PEDIDO integer PRIMARY KEY NOT NULL,ENVIO integer DEFAULT 0,CLIENTE text,COOPERATIVA text,NOMBRE text,BULTOS integer DEFAULT 0,DTO1 decimal DEFAULT 0,DTO2 decimal DEFAULT 0,DTO3 decimal DEFAULT 0,BASE decimal DEFAULT 0,TOTAL decimal DEFAULT 0,OBSERVACION Text,FECHA text,HORA text,ASOCIADA text DEFAULT N,ZONA text,PEDIDOSN text DEFAULT S,ABONOSN text DEFAULT N,EFECTIVOSN text DEFAULT N,PREVIOSN text DEFAULT N)";
	private static final String PEDLIN = "Create TABLE PEDLIN (LINEA integer PRIMARY KEY NOT NULL,PEDIDO integer DEFAULT 0,ENVIO integer DEFAULT 0,ARTICULO text,DESCRIPCION text,CAJAS integer DEFAULT 0,PIEZAS integer DEFAULT 0,KILOS decimal DEFAULT 0,PVP decimal DEFAULT 0,BONIF decimal DEFAULT 0,DTO1 decimal DEFAULT 0,DTO2 decimal DEFAULT 0,DEPOSN text,OBSERVACION text,PROMOTIP text DEFAULT C,PROMOCTD decimal DEFAULT 0,PESOMED decimal DEFAULT 0,IMPORTE decimal DEFAULT 0,TOTAL decimal DEFAULT 0,PIVA decimal DEFAULT 0,PREC decimal DEFAULT 0,UNIKILO text DEFAULT U,ABONOSN text DEFAULT N,PLANTILLA text,PROMOCION text,CESTA text,PREVIOSN text DEFAULT N)";
	private static final String RIESGO = "Create TABLE RIESGO(CODIGO text PRIMARY KEY NOT NULL,ENVIO integer DEFAULT 0,CLIENTE text,TIPO text,CLAVE text,ANO text,VENCIMIENTO text,PENDIENTE decimal DEFAULT 0,PREVIOSN text DEFAULT N)";
	
	// STOCKS
	private static final String ENTART = "Create TABLE ENTART(ARTICULO text PRIMARY KEY NOT NULL,EUNIDADES integer DEFAULT 0,EKILOS decimal DEFAULT 0)";
	
	// VISTAS	
	private static final String COBCLI = "Create View COBCLI As SELECT COBROS.*, CLIENTE.CODIGO, CLIENTE.NOMBRE FROM COBROS LEFT JOIN CLIENTE ON COBROS.CLIENTE=CLIENTE.CODIGO";
	/**
	 * The LEFT JOIN keeps invoices whose CLIENTE matches no CLIENTE row; for those rows the joined
	 * CODIGO and NOMBRE come back null.
	 */
	private static final String FACCLI = "Create View FACCLI As SELECT FACCAB.*, CLIENTE.CODIGO, CLIENTE.NOMBRE FROM FACCAB LEFT JOIN CLIENTE ON FACCAB.CLIENTE=CLIENTE.CODIGO";
	private static final String PEDCLI = "Create View PEDCLI As SELECT PEDCAB.*, CLIENTE.CODIGO, CLIENTE.NOMBRE FROM PEDCAB LEFT JOIN CLIENTE ON PEDCAB.CLIENTE=CLIENTE.CODIGO";
	/**
	 * Totals units and kilos per article. For example, two FACLIN rows for one article with PIEZAS
	 * 3 and 5 and KILOS 1.5 and 2 give a single row with SUNIDADES 8 and SKILOS 3.5.
	 */
	private static final String SALART = "Create View SALART As SELECT FACLIN.ARTICULO, sum(FACLIN.PIEZAS) AS SUNIDADES, sum(FACLIN.KILOS) AS SKILOS FROM FACLIN GROUP BY FACLIN.ARTICULO";
	/**
	 * Groups by article and lot. FCADUCIDAD is not in the GROUP BY, so SQLite reports its value
	 * from one row of each group.
	 */
	private static final String SALLOT = "Create View SALLOT As SELECT FACLIN.ARTICULO, FACLIN.LOTE, FACLIN.FCADUCIDAD, sum(FACLIN.PIEZAS) AS SUNIDADES, sum(FACLIN.KILOS) AS SKILOS FROM FACLIN GROUP BY FACLIN.ARTICULO, FACLIN.LOTE";
	/**
	 * Selects from the SALART view, not a table. Because of the LEFT JOIN, an article present in
	 * ENTART with no FACLIN rows gets SUNIDADES as NULL, not 0.
	 */
	private static final String STKART = "Create View STKART As SELECT ENTART.ARTICULO, ENTART.EUNIDADES, SALART.SUNIDADES FROM ENTART LEFT JOIN SALART ON ENTART.ARTICULO = SALART.ARTICULO";


	// COLA DE ENTRADA (INFO QUE SE RECIBE) ...
	private static final String ART = "Create TABLE ART(CODIGO Text PRIMARY KEY NOT NULL,DESCRIPCION Text)";
	private static final String MSG = "Create TABLE MSG(NUMERO integer PRIMARY KEY NOT NULL,FECENVIADO Text,FECRECIBIDO Text,FECLEIDO Text,USUENVIA Text,USURECIBE Text,DESCRIPCION Text,TEXTO text)";
	private static final String AVI = "Create TABLE AVI(NUMERO integer PRIMARY KEY NOT NULL,FECHA Text,CLIENTE Text,TEXTO Text)";


	
	/**
	 * Builds the outgoing database at path sBdt. Returns true only if every statement ran without
	 * throwing.
	 */
	public static Boolean CreateOUT(String sBdt) 
	{
		Boolean bReturn = true;
		SQLiteDatabase xDbOut = null;

		try
		{
			sError = "";
			
			// CREATE_IF_NECESSARY creates the file if it is absent. The statements have no IF NOT
			// EXISTS, so on a file that already has these tables the first CREATE throws and the
			// method returns false.
			xDbOut = SQLiteDatabase.openDatabase(sBdt, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			
			// 1. CONFIG ...
			xDbOut.execSQL(CONFIG);

			// 2. CABECERAS SALIDA ...
			xDbOut.execSQL(CLIENTE);
			xDbOut.execSQL(COBROS);
			xDbOut.execSQL(DEUDA);
			xDbOut.execSQL(ENVIOS);
			xDbOut.execSQL(FACCAB);
			xDbOut.execSQL(FACLIN);
			xDbOut.execSQL(GASTOS);
			xDbOut.execSQL(INCSAL);
			xDbOut.execSQL(PEDCAB);
			xDbOut.execSQL(PEDLIN);
			xDbOut.execSQL(RIESGO);
			xDbOut.execSQL(ENTART);

			// 3. VISTAS ...
			xDbOut.execSQL(COBCLI);
			xDbOut.execSQL(FACCLI);
			xDbOut.execSQL(PEDCLI);
			xDbOut.execSQL(SALART);
			xDbOut.execSQL(SALLOT);
			xDbOut.execSQL(STKART);
		} 		
		catch (Exception Ex)
		{
			// The statements do not run inside a transaction, so any tables and views created
			// before the failing statement remain in the file.
			bReturn = false;
			sError = Ex.getMessage();
		} 
		finally 
		{
			if (xDbOut != null)
			{
				// Runs on both success and failure. The null check covers the case where
				// openDatabase itself threw.
				xDbOut.close();
			}
		}
		
		return bReturn;
	}

	/**
	 * Builds the incoming database at path sBdt, following the same pattern as CreateOUT. PEDCAB,
	 * PEDLIN and RIESGO use the same definitions as in the outgoing file, with ART, MSG and AVI
	 * added. This file gets no CONFIG table and no views.
	 */
	public static Boolean CreateGES(String sBdt) 
	{
		Boolean bReturn = true;
		SQLiteDatabase xDbGes = null;

		try
		{
			sError = "";
			
			// If sBdt names a file already built by CreateOUT, the PEDCAB statement throws because
			// that table already exists.
			xDbGes = SQLiteDatabase.openDatabase(sBdt, null, SQLiteDatabase.CREATE_IF_NECESSARY);

			// CABECERAS ENTRADA ...
			xDbGes.execSQL(PEDCAB);
			xDbGes.execSQL(PEDLIN);
			xDbGes.execSQL(RIESGO);
			xDbGes.execSQL(ART);
			xDbGes.execSQL(MSG);
			xDbGes.execSQL(AVI);
		} 		
		catch (Exception Ex)
		{
			bReturn = false;
			// Writes to the same field CreateOUT uses, replacing any message it left there.
			sError = Ex.getMessage();
		} 
		finally 
		{
			if (xDbGes != null)
			{
				xDbGes.close();
			}
		}
		
		return bReturn;
	}

}
