/*
 * Keeps one sales document, a Factura or an Albaran, in static fields and moves it between the
 * order, the database and the printer. SaveServido writes the served quantities of
 * Pedido.hArticulos as FACLIN lines plus a FACCAB header, advances the CONFIG counter, logs
 * incidences, may add pending-collection rows, and saves any unserved remainder back as an order.
 * Delete writes a negated copy of an existing document and flags the original ANULADA.
 * ReadCabecera reloads a header into the fields, and Imprimir prints document iNumero from lines
 * that CreateTicket builds out of the stored rows and a template decoded with Util.Decrypt. Each
 * method opens its own Sqlite connections, closes them in finally and reports failure through
 * sError; sTipo and sObservacion must be set before SaveServido or Delete because both feed
 * SerieNumero.
 */
package com.brideria.global;

import android.app.Activity;
import android.content.ContentValues;

import com.brideria.newges.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.print.Bluetooth;
import pkg.brideria.print.Cabecera;
import pkg.brideria.print.Detalle;
import pkg.brideria.print.Pie;
import pkg.brideria.util.Util;

/**
 * Everything is static, so there is one document in progress per process and the methods share
 * iNumero, sSerNumero, sTipo and sError; calls must not interleave.
 */
public class Factura
{
   /**
    * Values for iChecked read by SaveServido: DESCARTAR drops the unserved remainder, PREVIO saves
    * it with Pedido.PREVIO, and any other value saves it with Pedido.RESTO.
    */
   static public final int PREVIO   = 0;
   static public final int PEDIDO   = 1;
   static public final int DESCARTAR= 3;

   /**
    * Values of sTipo and of the TIPO column; the code only tests for FACTURA, so every other type
    * follows the delivery-note path.
    */
   static public final String ALBARAN = "Albaran";
   static public final String FACTURA = "Factura";

   /**
    * Internal number stored in FACCAB.FACTURA and FACLIN.FACTURA; Next assigns it as the highest
    * existing value plus one.
    */
   static public int    iNumero;
   static public int    iEnvio;
   static public int    iChecked;
   static public String sAno;
   static public String sCliente;
   static public String sNombre;
   static public String sObservacion;
   /**
    * Printed document number: a prefix ("!" or the CONFIG CODIGO) followed by the CONFIG counter
    * plus one, formatted by Util.IntegerCeros with width 5; its text from the second character on
    * is written back to CONFIG.VALOR.
    */
   static public String sSerNumero;
   static public String sTipo;
   /**
    * Empty means the last call succeeded; each public method clears it on entry and returns
    * whether it is still empty.
    */
   static public String sError;
   static public double dTotal;
   /**
    * Guard for Imprimir: false while a print is running, so a second call in that window returns
    * false without printing.
    */
   static public boolean bImprimir;
   /**
    * Set from Clear's argument, true after a successful SaveServido and false when SaveServido
    * fails.
    */
   static public boolean bGuardada;
   static public boolean bAnulada;
   static public boolean bCobrada;
   /**
    * Set by SaveServido when it records a pending collection for the new invoice; reset by Clear.
    */
   static public boolean bVerCobros;

   /**
    * Resets the document fields before a new document, and bOrder becomes bGuardada. sObservacion
    * is not touched, so it keeps its last value until a caller or ReadCabecera sets it.
    */
   static public void Clear(boolean bOrder)
   {
      sError = "";
      // Drops the first two characters of the system year, so a four-digit year leaves its last
      // two digits.
      sAno = Util.AnoSistema().substring(2);
      sCliente = "";
      sNombre = "";
      sSerNumero = "";
      sTipo = FACTURA;
      iNumero = 0;
      iEnvio = 0;
      iChecked = 0;
      bAnulada = false;
      bCobrada = false;
      bVerCobros = false;
      bImprimir = true;
      bGuardada = bOrder;
      dTotal = 0;
   }

   /**
    * Returns one more than the largest FACTURA in FACCAB, reading only the first row of the
    * descending query; an empty table gives 1. The number is only held in memory until a row using
    * it is inserted.
    */
   static private int Next(Sqlite DbOut)
   {
	   int iNumero = 1;
	   DbOut.ExecuteQuery("SELECT FACTURA FROM FACCAB ORDER BY FACTURA DESC");
	   if (DbOut.MoveToNext())
		   iNumero = DbOut.getInt("FACTURA") + 1;
	   DbOut.CursorClose();
	   return iNumero;
   }

   /**
    * Builds the next series number for type sTipo from its CONFIG row. With no row it returns an
    * empty string, and the callers' later substring(1) on it then throws into their catch.
    */
   static private String SerieNumero(Sqlite DbOut, final String sTipo)
   {
	   String sSNum = "";
	   DbOut.ExecuteQuery("SELECT * FROM CONFIG WHERE TIPO = '"+sTipo+"'");
	   if (DbOut.MoveToNext())
	   {
		   // sObservacion must be non-null here; a value containing SPINTERNO replaces the
		   // configured prefix with "!".
		   if (sObservacion.indexOf("SPINTERNO") >= 0)
			   sSNum = "!";
		   else
			   sSNum = DbOut.getString("CODIGO");

		   // VALOR must parse as an integer or NumberFormatException reaches the caller's catch; a
		   // VALOR of "41" yields counter 42.
		   sSNum += Util.IntegerCeros(Integer.valueOf(DbOut.getString("VALOR"))+1,5);
	   }
	   DbOut.CursorClose();
	   return sSNum;
   }

   /**
    * Prints document iNumero over Bluetooth and returns true only when sError ends empty;
    * ReadCabecera or SaveServido must run first so iNumero names the document to print.
    */
   static public boolean Imprimir(Activity xActivity)
   {
	   boolean bOki = false;
	   if (bImprimir)
	   {
		   // Cleared for the duration of the print and set back below, also after failures,
		   // because every exception inside is caught.
		   bImprimir = false;
		   sError = "";
		   // CreateTicket returns an empty list when its template phase fails or there are no
		   // detail lines; then Bluetooth is never opened, bOki stays false and sError carries any
		   // CreateTicket error.
		   List<String> hLins = CreateTicket(iNumero);
		   if (hLins.size() > 0)
		   {
	           Bluetooth xBlue = null;
	           try
	           {
				   xBlue = new Bluetooth();
				   if (xBlue.Open(xActivity))
				   {
					   bOki = xBlue.Imprimir(hLins, sSerNumero, false);
					   sError = xBlue.sError;
				   }
				   else
					   sError = "Dispositivo NO Encontrado";

				   // The result is decided by sError alone, overriding the value from
				   // xBlue.Imprimir; a failed Open sets the message and so returns false.
				   if (sError.length()==0)
					   bOki = true;
				   else
					   bOki = false;
	           }
	           catch (Exception e)
	           {
	        	   sError = e.toString();
	           }
	           finally
	           {
	   	     	  // Close runs whether printing succeeded, failed or threw, as long as the
	   	     	  // Bluetooth object was created.
	   	     	  if (xBlue != null)
	   	     		  xBlue.Close();
	           }
		   }
		   bImprimir = true;
	   }
	   return bOki;
   }

   /**
    * Cancels document iFactura by inserting a new document with the same lines and header but
    * negated quantities and amounts, then marks the original ANULADA. The new document takes the
    * next number and a series number of the current sTipo, so sTipo must match the cancelled
    * document, as after ReadCabecera.
    */
   static public boolean Delete(int iFactura)
   {
	  String sSerNumeroOld;

      Sqlite DbOut = null;
      Sqlite DbInn = null;

	   try
	   {
		  sError = "";
	      DbOut = new Sqlite(Global.xEmpresa.DbOut());
	      DbInn = new Sqlite(Global.xEmpresa.DbInn());

	      ContentValues xVArt;
	      ContentValues xVCab;
	      ContentValues xVPen;
	      ContentValues xVCfg;
	      ContentValues xVFac;

          // Kept for the incidence texts and the collection entries below, because sSerNumero is
          // overwritten with the cancellation's number on the next lines.
          sSerNumeroOld = sSerNumero;
		  iNumero = Next(DbOut);
		  sSerNumero = SerieNumero(DbOut, sTipo);

          int iLineas = 0;
          // Each source line becomes a line of the new document: CAJAS, PIEZAS, KILOS, IMPORTE and
          // TOTAL change sign while prices, discounts, tax rates and lot data are copied as they
          // are. For example KILOS 12.5 and TOTAL 40.00 become -12.5 and -40.00.
          DbOut.ExecuteQuery("SELECT *  FROM FACLIN WHERE FACTURA = "+iFactura+" ORDER BY LINEA");
          while (DbOut.MoveToNext())
          {
			 iLineas++;
		     xVArt = new ContentValues();
		     xVArt.put("FACTURA", iNumero);
   		     xVArt.put("ENVIO", 0);
		     xVArt.put("SERIENUMERO", sSerNumero);
		     xVArt.put("ARTICULO", DbOut.getString("ARTICULO"));
		     xVArt.put("DESCRIPCION", DbOut.getString("DESCRIPCION"));
		     xVArt.put("CAJAS", DbOut.getInt("CAJAS") * -1);
		     xVArt.put("PIEZAS", DbOut.getInt("PIEZAS") * -1);
		     xVArt.put("KILOS",  Util.DoubleDouble(DbOut.getDouble("KILOS") * -1, 2));
		     xVArt.put("PVP", DbOut.getDouble("PVP"));
		     xVArt.put("BONIF", DbOut.getDouble("BONIF"));
		     xVArt.put("DTO1", DbOut.getDouble("DTO1"));
		     xVArt.put("DTO2", DbOut.getDouble("DTO2"));
		     xVArt.put("DEPOSN", DbOut.getString("DEPOSN"));
		     xVArt.put("OBSERVACION", DbOut.getString("OBSERVACION"));
		     xVArt.put("IMPORTE", Util.DoubleDouble(DbOut.getDouble("IMPORTE") * -1, 2));
		     xVArt.put("TOTAL",   Util.DoubleDouble(DbOut.getDouble("TOTAL")   * -1, 2));
		     xVArt.put("PIVA", DbOut.getDouble("PIVA"));
		     xVArt.put("PREC", DbOut.getDouble("PREC"));
		     xVArt.put("LOTE", DbOut.getString("LOTE"));
		     xVArt.put("FCADUCIDAD", DbOut.getString("FCADUCIDAD"));
		     xVArt.put("PLANTILLA", DbOut.getString("PLANTILLA"));
		     DbOut.Insert("FACLIN", xVArt);
          }
          // With no source lines the method returns right after this: nothing else is written and
          // the CONFIG counter is not advanced, but iNumero and sSerNumero already hold the
          // reserved values.
          DbOut.CursorClose();

          // Sin lineas no se genera la anulacion
          if (iLineas <= 0)
        	  return sError.length() == 0;

          // Negated header total, reused for the collection rows; it stays 0.0 when no header row
          // exists, which skips that block.
          double dTotFac = 0.0;
          DbOut.ExecuteQuery("SELECT *  FROM FACCAB WHERE FACTURA = "+iFactura);
          if (DbOut.MoveToNext())
          {
		     xVCab = new ContentValues();
		     xVCab.put("FACTURA", iNumero);
       		 xVCab.put("ENVIO", 0);
		     xVCab.put("SERIENUMERO", sSerNumero);
		     xVCab.put("CLIENTE", DbOut.getString("CLIENTE"));
		     xVCab.put("COOPERATIVA", DbOut.getString("COOPERATIVA"));
		     xVCab.put("NOMBRE", DbOut.getString("NOMBRE"));
		     xVCab.put("BULTOS", DbOut.getInt("BULTOS"));
		     xVCab.put("DTO1", DbOut.getDouble("DTO1"));
		     xVCab.put("DTO2", DbOut.getDouble("DTO2"));
		     xVCab.put("DTO3", DbOut.getDouble("DTO3"));
		     dTotFac = Util.DoubleDouble(DbOut.getDouble("TOTAL") * -1,2);
		     xVCab.put("TOTAL",   dTotFac);
		     xVCab.put("IVASN", DbOut.getString("IVASN"));
		     xVCab.put("RECSN", DbOut.getString("RECSN"));
		     xVCab.put("OBSERVACION", DbOut.getString("OBSERVACION"));
		     // The cancelling document is itself marked ANULADA and carries the current system
		     // date and time, not the original's.
		     xVCab.put("ANULADA", "S");
		     xVCab.put("FECHA", Util.FechaSistema());
		     xVCab.put("HORA", Util.HoraSistema());
		     xVCab.put("ZONA", DbOut.getString("ZONA"));
		     xVCab.put("TIPO", DbOut.getString("TIPO"));
		     xVCab.put("IMPRESION","");
		     DbOut.Insert("FACCAB", xVCab);
          }
          DbOut.CursorClose();

     	  // Stores the counter just used so the next SerieNumero call returns the following
     	  // number; substring(1) drops exactly one prefix character.
     	  xVCfg = new ContentValues();
		  xVCfg.put("VALOR", sSerNumero.substring(1));
		  DbOut.Update("CONFIG", xVCfg, "TIPO", sTipo);

 	 	  xVFac = new ContentValues();
 	 	  xVFac.put("ANULADA", "S");
		  // The original row keeps its number and totals; only its ANULADA flag changes.
		  DbOut.Update("FACCAB", xVFac, "FACTURA", iFactura);

		  if (!sTipo.equals(FACTURA))
		  {
			  Incidencia.New(DbOut, "AAL", "ANULADO ALBARAN N. "+sSerNumeroOld,"S");
			  Incidencia.New(DbOut, "CRA", "CREADO ANULACION ALBARAN N. "+sSerNumero,"S");
		  }
		  else
		  {
			  Incidencia.New(DbOut, "AFA", "ANULADA FACTURA N. "+sSerNumeroOld,"S");
			  Incidencia.New(DbOut, "CRF", "CREADA ANULACION FACTURA N. "+sSerNumero,"S");
		  }

		  // Only invoices with a non-zero total produce collection records: a PDT row in DbInn and
		  // a DEUDA row in DbOut, both for the negated amount and keyed by the new series number
		  // plus " 00 ".
		  if (sTipo.equals(FACTURA) && dTotFac != 0.0)
		  {
			  // This local sAno shadows the static field, which keeps its value.
			  String sAno = Util.AnoSistema().substring(2);
			  xVPen = new ContentValues();
			  xVPen.put("CLIENTE", Cliente.sCodigo);
			  xVPen.put("TIPO", "F");
			  xVPen.put("CLAVE", sSerNumero+" 00 ");
			  xVPen.put("ANO", sAno);
			  xVPen.put("VTO", Util.FechaSistema());
			  xVPen.put("SITUACION", "R");
			  xVPen.put("PENDIENTE", dTotFac);
			  xVPen.put("TOTAL", dTotFac);
			  DbInn.Insert("PDT", xVPen);
			  if (dTotFac != 0.0)
				  DbOut.Insert("DEUDA", xVPen);

			  // The collection is built for the static Cliente, not for the CLIENTE column of the
			  // cancelled header, so Cliente must already be loaded for that client.
			  Cobro.Clear();
			  Cobro.sCliente = Cliente.sCodigo;
			  if (Config.bEMPFIS)
				  Cobro.sNombre = Cliente.sNombre;
			  else
				  Cobro.sNombre = Cliente.sContacto;

			  // Two offsetting entries are added, the negative one first. For an original total of
			  // 100.00, dTotFac is -100.00: the cancellation is entered at -100.00 and the
			  // original at 100.00, so together they net to zero.
			  if (dTotFac < 0)
			  {
				  Cobro.hFacturas.add(new ItemDouble(R.drawable.blueplay,"0", String.valueOf(dTotFac),String.valueOf(dTotFac), "F"+sSerNumero+" 00 "+sAno,""));
				  Cobro.hFacturas.add(new ItemDouble(R.drawable.blueplay,"0", String.valueOf(dTotFac*-1),String.valueOf(dTotFac*-1), "F"+sSerNumeroOld+" 00 "+sAno,""));
			  }
			  else
			  {
				  Cobro.hFacturas.add(new ItemDouble(R.drawable.blueplay,"0", String.valueOf(dTotFac*-1),String.valueOf(dTotFac*-1), "F"+sSerNumeroOld+" 00 "+sAno,""));
				  Cobro.hFacturas.add(new ItemDouble(R.drawable.blueplay,"0", String.valueOf(dTotFac),String.valueOf(dTotFac), "F"+sSerNumero+" 00 "+sAno,""));
			  }
			  // Cobro.Save gets DbOut, so it writes on the same connection as the inserts above.
			  Cobro.Save(DbOut);
		  }
	   }
	   catch (Exception Exc)
	   {
		   // On any exception both opened connections get bTransaction cleared before finally
		   // closes them; every method here follows the same pattern.
		   if (DbOut != null)
			   DbOut.bTransaction = false;
		   if (DbInn != null)
			   DbInn.bTransaction = false;
		   sError = Exc.toString();
	   }
	   finally
	   {
		   if (DbOut != null)
			   DbOut.BaseClose();
		   if (DbInn != null)
			   DbInn.BaseClose();
	   }
	   return sError.length() == 0;
   }

   /**
    * Loads the header of document sKey from FACCLI into the static fields, then the matching
    * client through Cliente.Read. Clear(true) runs first, so a document read this way counts as
    * saved; when no row matches, the fields keep Clear's values and Cliente.Read is called with an
    * empty code.
    */
   static public boolean ReadCabecera(String sKey)
   {
	   Clear(true);

	   Sqlite DbOut = null;

	   try
	   {
		  sError = "";
		  DbOut = new Sqlite(Global.xEmpresa.DbOut());

		  // sKey is concatenated without quotes, so it must be a numeric document number.
		  DbOut.ExecuteQuery("SELECT * FROM FACCLI WHERE FACTURA="+sKey);
		  if (DbOut.MoveToNext())
		  {
			  iNumero     = DbOut.getInt("FACTURA");
			  iEnvio      = DbOut.getInt("ENVIO");

		      sCliente = DbOut.getString("CLIENTE");
		      sNombre = DbOut.getString("NOMBRE");
		      sObservacion = DbOut.getString("OBSERVACION");
		      sSerNumero = DbOut.getString("SERIENUMERO");
		      sTipo  = DbOut.getString("TIPO");

		      bAnulada = DbOut.getString("ANULADA").equals("S");
		      // The year comes from the characters at positions 2 and 3 of FECHA, so FECHA must
		      // hold at least four characters.
		      sAno   = DbOut.getString("FECHA").substring(2,4);
		      dTotal = DbOut.getDouble("TOTAL");
		  }
		  DbOut.CursorClose();
	   }
	   catch (Exception Exc)
	   {
		   if (DbOut != null)
			   DbOut.bTransaction = false;
		   sError = Exc.toString();
	   }
	   finally
	   {
   	      if (DbOut != null)
	  	      DbOut.BaseClose();
	   }

	   // The client is read only when the header read succeeded, and on failure its error replaces
	   // sError.
	   if (sError.length() == 0 && Cliente.Read(sCliente) == false)
		   sError = Cliente.sError;
	   return sError.length() == 0;
   }

   /**
    * Turns the served quantities of the current order into a saved document and handles what is
    * left of the order. The steps: choose the type and reserve a number, write one FACLIN row per
    * served article plus one per promotion, group bases by tax rate, apply the client's footer
    * discount, write FACCAB and the counter, record collection rows, delete the order, and save
    * the unserved quantities as a new order unless iChecked is DESCARTAR.
    */
   static public boolean SaveServido()
   {
	  Sqlite DbOut = null;
      Sqlite DbInn = null;

	  try
	  {
		 sError = "";
	     DbOut = new Sqlite(Global.xEmpresa.DbOut());
	     DbInn = new Sqlite(Global.xEmpresa.DbInn());

	     // Forces the invoice type when the order observation lacks Global.sInterno and the client
	     // is either Global.sClienteGen or has bRiesgo set; otherwise the caller's sTipo stands.
	     if (!Pedido.sObservacion.contains(Global.sInterno) && (Cliente.sCodigo.equals(Global.sClienteGen) || Cliente.bRiesgo))
	        sTipo = FACTURA;

	     // Number and series are reserved before any line is written because every FACLIN row
	     // carries both.
	     iNumero = Next(DbOut);
		 sSerNumero = SerieNumero(DbOut, sTipo);

         ContentValues xVArt;
         ContentValues xVCab;
         ContentValues xVCfg;
         ContentValues xVPen;

    	 int iLineas = 0;
		 double dTotArt = 0.0;

		 // Pedido.Empaquetar runs before Pedido.hArticulos is read, so the lines reflect its
		 // result.
		 Pedido.Empaquetar();

     	 List<Iva> hIvas = new ArrayList<Iva>();
    	 for (Articulo xArt : Pedido.hArticulos)
    	 {
    		 // Articles with no served pieces produce no line, no tax and no promotion row.
    		 if (xArt.iSerPiezas == 0)
    			 continue;
    		
		     iLineas++;
		     xVArt = new ContentValues();
		     xVArt.put("FACTURA", iNumero);
   		     xVArt.put("ENVIO", 0);
		     xVArt.put("SERIENUMERO", sSerNumero);
		     xVArt.put("ARTICULO", xArt.sCodigo);
		     xVArt.put("DESCRIPCION", xArt.sDescripcion);

		     // Served boxes and pieces are recomputed before they are written.
		     xArt.CajasPiezas(Articulo.SERVIDO, Articulo.PIEZAS);

		     // Articles with bAbono set are written with negative boxes, pieces, kilos and total,
		     // so they subtract from the document.
		     if (xArt.bAbono)
		     {
			     xVArt.put("CAJAS", xArt.iSerCajas * -1);
			     // For kilo-priced articles the promotion quantity comes off the kilos, and
			     // dSerKilos on the article is overwritten with the result, which the remainder
			     // step further down reads. Example: 10.50 kg served, 0.50 promotion and dImporte
			     // 3.20 give KILOS -10.00 and TOTAL -32.00 here, or 10.00 and 32.00 in the other
			     // branch.
			     if (xArt.sUniKilo.equals("K"))
			     {
				     xVArt.put("PIEZAS", xArt.iSerPiezas * -1);
				     xArt.dSerKilos = Util.DoubleDouble((xArt.dSerKilos - xArt.dPromoCtd) * -1,2);
				     xVArt.put("KILOS", xArt.dSerKilos);
				     
				     xArt.dTotal    = Util.DoubleDouble(xArt.dImporte * xArt.dSerKilos, 2);
			     }
			     else
			     {
				     // For piece-priced articles the promotion quantity is truncated to an int and
				     // taken off the pieces, while kilos are written as served. Example: 12
				     // pieces, promotion 2.0 and dImporte 1.50 give PIEZAS -10 and TOTAL -15.00
				     // here, or 10 and 15.00 in the other branch.
				     xVArt.put("PIEZAS", ((xArt.iSerPiezas - (int)xArt.dPromoCtd) * -1));
				     xVArt.put("KILOS",  Util.DoubleDouble(xArt.dSerKilos * -1, 2));
				     xArt.dTotal    = Util.DoubleDouble((xArt.dImporte * -1) * (xArt.iSerPiezas - (int)xArt.dPromoCtd),2);
				}
		     }
		     else
		     {
			     xVArt.put("CAJAS", xArt.iSerCajas);
			     if (xArt.sUniKilo.equals("K"))
			     {
				     xVArt.put("PIEZAS", xArt.iSerPiezas);
				     // Same kilo computation as the bAbono branch without the sign change;
				     // dSerKilos is overwritten here too.
				     xArt.dSerKilos = Util.DoubleDouble(xArt.dSerKilos - xArt.dPromoCtd, 2);
				     xVArt.put("KILOS", xArt.dSerKilos);
				     
				     xArt.dTotal    = Util.DoubleDouble(xArt.dImporte * xArt.dSerKilos, 2);
			     }
			     else
			     {
				     xVArt.put("PIEZAS", xArt.iSerPiezas - (int)xArt.dPromoCtd);
				     xVArt.put("KILOS",  Util.DoubleDouble(xArt.dSerKilos, 2));
				     xArt.dTotal    = Util.DoubleDouble(xArt.dImporte * (xArt.iSerPiezas - (int)xArt.dPromoCtd), 2);
			     }
		     }
		     xVArt.put("PVP", xArt.dPvp);

		     xVArt.put("BONIF", xArt.dBnf);
		     xVArt.put("DTO1", xArt.dDto1);
		     xVArt.put("DTO2", xArt.dDto2);
		     xVArt.put("DEPOSN", (xArt.bDeposito ? "S" : "N"));
		     xVArt.put("OBSERVACION", xArt.sObservacion);
		     xVArt.put("IMPORTE", xArt.dImporte);
		     xVArt.put("TOTAL",   xArt.dTotal);
		     xVArt.put("PIVA", xArt.dPorIva);
		     xVArt.put("PREC", xArt.dPorRec);
		     xVArt.put("LOTE", xArt.sLote);
		     xVArt.put("FCADUCIDAD", xArt.sCaducidad);
		     xVArt.put("PLANTILLA", xArt.sPlantilla);
		     DbOut.Insert("FACLIN", xVArt);

		     // Each article's tax split receives its line total; parts with a zero base are
		     // skipped and the rest are merged into hIvas by identical VAT and surcharge rates, so
		     // the document keeps one group per rate pair.
		     for (Iva xAIva : xArt.hIvas)
		     {
			     xAIva.Calculo(xArt.dTotal, Cliente.bIva, Cliente.bRecargo);
			     if (xAIva.dImpBase == 0)
			    	 continue;

			     boolean bAdd = false;
			     for (Iva xFIva : hIvas)
			     {
				     if (xFIva.dPorIva == xAIva.dPorIva && xFIva.dPorRec == xAIva.dPorRec)
				     {
				    	 xFIva.dImpBase += xAIva.dImpBase;
				    	 xFIva.dImpIva  += xAIva.dImpIva;
				    	 xFIva.dImpRec  += xAIva.dImpRec;
				    	 bAdd = true;
				    	 break;
				     }
			     }
			     // A new rate pair adds the article's own Iva object, so the footer-discount
			     // changes made below are also visible through xArt.hIvas.
			     if (!bAdd)
			    	 hIvas.add(xAIva);
		     }
		     // A positive promotion quantity adds a second, zero-priced line for the same article
		     // carrying that quantity in kilos or pieces; it adds no tax.
		     if (xArt.dPromoCtd > 0.0)
		     {
			     iLineas++;
			     xVArt = new ContentValues();
			     xVArt.put("FACTURA", iNumero);
	   		     xVArt.put("ENVIO", 0);
			     xVArt.put("SERIENUMERO", sSerNumero);
			     xVArt.put("ARTICULO", xArt.sCodigo);
			     xVArt.put("DESCRIPCION", xArt.sDescripcion);
			     xVArt.put("CAJAS", 0);
			     if (xArt.sUniKilo.equals("K"))
			     {
				     xVArt.put("PIEZAS", 0);
				     xVArt.put("KILOS", Util.DoubleDouble(xArt.dPromoCtd, 2));
			     }
			     else
			     {
				     xVArt.put("PIEZAS", (int)xArt.dPromoCtd);
				     xVArt.put("KILOS",  0);
			     }
			     xVArt.put("PVP", 0);
			     xVArt.put("BONIF", 0);
			     xVArt.put("DTO1", 0);
			     xVArt.put("DTO2", 0);
			     xVArt.put("DEPOSN", (xArt.bDeposito ? "S" : "N"));
			     xVArt.put("OBSERVACION", "");
			     xVArt.put("IMPORTE", 0);
			     xVArt.put("TOTAL",   0);
			     xVArt.put("PIVA", xArt.dPorIva);
			     xVArt.put("PREC", xArt.dPorRec);
			     xVArt.put("LOTE", xArt.sLote);
			     xVArt.put("FCADUCIDAD", xArt.sCaducidad);
			     xVArt.put("PLANTILLA", xArt.sPlantilla);
			     DbOut.Insert("FACLIN", xVArt);
		     }
    	 }
         // Cliente.DtoPie supplies the footer discount percentage applied to every tax group.
         double dDtoPie = Cliente.DtoPie();
         double dTotBas = 0.0;
         double dTotFac = 0.0;

         // Records each group's pre-discount base in dTotArt, removes the discount rounded to two
         // decimals, recomputes the tax amounts and sums base and total. Example: a base of 200.00
         // with a 5% footer discount becomes 190.00.
         for (Iva xIva : hIvas)
         {
        	 dTotArt += xIva.dImpBase;
        	 xIva.dImpBase -= Util.DoubleDouble((xIva.dImpBase * dDtoPie) / 100,2);
        	 xIva.Calculo(Cliente.bIva, Cliente.bRecargo);
    	     dTotBas += xIva.dImpBase;
  	         dTotFac += xIva.Total();
         }

         // Reorders the groups: a group goes to the front when its VAT rate exceeds any rate
         // already placed, otherwise to the end. Rates met as 10, 21, 4 give 21, 10, 4; met as 21,
         // 4, 10 they give 10, 21, 4.
         List<Iva> hOrds = new ArrayList<Iva>();
         for (Iva xIva : hIvas)
         {
        	 Boolean bIns = false;
        	 for (Iva xOrd : hOrds)
        	 {
        		 if (xIva.dPorIva > xOrd.dPorIva)
        		 {
        			 bIns = true;
        			 break;
        		 }
        	 }
        	 if (bIns)
        		 hOrds.add(0, xIva);
        	 else
        		 hOrds.add(xIva);
         }
         hIvas = hOrds;

         // Per-group discounts are rounded separately, so their sum can differ by a cent or so
         // from the discount on the whole. The difference is moved onto the last group's base and
         // every group's tax and total are recomputed, so the bases add up to dTotArt minus
         // dTotDto.
         double dTotDto = Util.DoubleDouble((dTotArt * dDtoPie / 100),2);
         if (dTotBas != (dTotArt - dTotDto) && hIvas.size() > 0)
         {
        	 Iva xIva = hIvas.get(hIvas.size()-1);
        	 xIva.dImpBase -= (dTotBas - (dTotArt - dTotDto));

        	 dTotFac = 0.0;
             for (Iva xIvaTot : hIvas)
             {
          	     xIvaTot.Calculo(Cliente.bIva, Cliente.bRecargo);
        	     dTotFac += xIvaTot.Total();
             }
         }

         // With no lines written, no header is stored, the counter is not advanced and dTotal
         // keeps its previous value, yet the order is still deleted below.
         if (iLineas > 0)
         {
		     xVCab = new ContentValues();
		     xVCab.put("FACTURA", iNumero);
		     xVCab.put("ENVIO", 0);
		     xVCab.put("SERIENUMERO", sSerNumero);
		     xVCab.put("CLIENTE", Cliente.sCodigo);
		     xVCab.put("COOPERATIVA", Cooperativa.sCodigo);
		     xVCab.put("NOMBRE", Cliente.sNombre);
		     xVCab.put("BULTOS", 0);
		     xVCab.put("DTO1", Cliente.dComPie1);
		     xVCab.put("DTO2", Cliente.dComPie2);
		     xVCab.put("DTO3", Cliente.dComPie3);
		     xVCab.put("TOTAL",   dTotFac);
		     xVCab.put("IVASN", (Cliente.bIva ? "S" : "N"));
		     xVCab.put("RECSN", (Cliente.bRecargo ? "S" : "N"));
		     xVCab.put("OBSERVACION", sObservacion);
		     xVCab.put("ANULADA", "N");
		     xVCab.put("FECHA", Util.FechaSistema());
		     xVCab.put("HORA", Util.HoraSistema());
		     xVCab.put("ZONA", Ruta.sCodigo);
		     xVCab.put("TIPO", sTipo);
		     xVCab.put("IMPRESION","");
		     DbOut.Insert("FACCAB", xVCab);
		     dTotal = dTotFac;
    	            
	     	 // Same counter update as in Delete: the digits after the one-character prefix become
	     	 // the new VALOR.
	     	 xVCfg = new ContentValues();
		     xVCfg.put("VALOR", sSerNumero.substring(1));
		     DbOut.Update("CONFIG", xVCfg, "TIPO", sTipo);

		     if (sTipo.equals(FACTURA))
				Incidencia.New(DbOut, "CRF", "CREADA FACTURA N. "+sSerNumero, "S");
		     else
				Incidencia.New(DbOut, "CRA", "CREADO ALBARAN N. "+sSerNumero, "S");

	         // Collection rows are recorded only for invoices of clients with bGenCobro and a
	         // non-zero total: PDT in DbInn in every such case, DEUDA in DbOut only when the total
	         // is positive.
	         if (sTipo.equals(FACTURA) && Cliente.bGenCobro && dTotal != 0.0)
	         {
	        	 bVerCobros = true;
	        	 
				 xVPen = new ContentValues();
				 xVPen.put("CLIENTE", Cliente.sCodigo);
				 xVPen.put("TIPO", "F");
				 xVPen.put("CLAVE", sSerNumero+" 00 ");
				 xVPen.put("ANO", Util.AnoSistema().substring(2));
				 xVPen.put("VTO", Util.FechaSistema());
				 xVPen.put("SITUACION", "R");
				 xVPen.put("PENDIENTE", dTotFac);
				 xVPen.put("TOTAL", dTotFac);
				 DbInn.Insert("PDT", xVPen);
	             if (dTotFac > 0.0)
	    		      DbOut.Insert("DEUDA", xVPen);
	         }
         }

		 // The order is deleted whether or not any line was written, and its running totals are
		 // reset before the remainder is rebuilt.
		 Pedido.Delete(DbOut, Pedido.iNumero, false);
         Pedido.dPedBase = 0.0;
		 Pedido.dPedIva  = 0.0;
		 Pedido.dPedRec  = 0.0;

		 // Unless the remainder is discarded, articles with pieces still unserved are kept with
		 // their ordered quantities reduced by what was served, repriced, and saved as the new
		 // order.
		 if (iChecked != DESCARTAR)
		 {
			 if (iChecked == PREVIO)
			 {
				 Pedido.iIncidencia = Pedido.PREVIO;
				 Pedido.bPrevio = true;
			 }
			 else
			 {
				 Pedido.iIncidencia = Pedido.RESTO;
				 Pedido.bPrevio = false;
			 }

			 ArrayList<Articulo> hNews = new ArrayList<Articulo>();
			 for (Articulo xArt : Pedido.hArticulos)
			 {
                 // Articles served in full or beyond drop out of the new order.
                 if (xArt.iPedPiezas - xArt.iSerPiezas <= 0)
                	 continue;

                 // Example: 20 ordered and 12 served leave 8 pieces; boxes are reduced the same
                 // way and then recomputed from the pieces.
                 xArt.iPedPiezas -= xArt.iSerPiezas;
                 xArt.iPedCajas  -= xArt.iSerCajas;
                 xArt.CajasPiezas(Articulo.PEDIDO, Articulo.PIEZAS);

                 // Kilos left are ordered minus served, never below zero; the served kilos here
                 // are the value already adjusted for promotion and sign in the line loop.
                 xArt.dPedKilos = Util.DoubleDouble(xArt.dPedKilos - xArt.dSerKilos,2);
			     if (xArt.dPedKilos < 0.0)
				     xArt.dPedKilos = 0.0;

			     if (xArt.sUniKilo.equals("K"))
			     {
			    	 // Kilo-priced articles with no kilos left are repriced from pieces times
			    	 // average weight: dImporte 3.00, 4 pieces and 1.25 kg each give 15.00.
			    	 if (xArt.dPedKilos <= 0.0)
			    		 xArt.dTotal = Util.DoubleDouble(xArt.dImporte * xArt.iPedPiezas * xArt.dPesoMed, 2);
			    	 else
			    		 xArt.dTotal = Util.DoubleDouble(xArt.dImporte * xArt.dPedKilos, 2);
			     } 
			     else
			    	 xArt.dTotal = Util.DoubleDouble(xArt.dImporte * xArt.iPedPiezas, 2);
                    
			     xArt.CalculoIva(true, Cliente.bIva, Cliente.bRecargo);

			     // Order totals accumulate each remaining article's base, VAT and surcharge,
			     // subtracted for bAbono articles.
			     if (xArt.bAbono)
			     {
				     Pedido.dPedBase = Pedido.dPedBase - xArt.dImpBase;
		             Pedido.dPedIva =  Pedido.dPedIva - xArt.dImpIva;
		             Pedido.dPedRec =  Pedido.dPedRec - xArt.dImpRec;
			     }
			     else
			     {
			    	 Pedido.dPedBase = Pedido.dPedBase + xArt.dImpBase;
		             Pedido.dPedIva =  Pedido.dPedIva + xArt.dImpIva;
		             Pedido.dPedRec =  Pedido.dPedRec + xArt.dImpRec;
			     }
			     hNews.add(xArt);
		 	 }
		     // The order is saved only when something remains; Pedido.hArticulos is replaced by
		     // the reduced list first so Save writes just those articles.
		     if (hNews.size() > 0)
		     {
		    	Pedido.hArticulos = hNews;
		        Pedido.Save(DbOut);
		     }
	     }
 		 // Reached only after everything above succeeded; bGuardada then marks the document as
 		 // saved.
 		 Cliente.Visitado(DbInn, DbOut);
 		 bGuardada = true;
	  }
	  catch (Exception Exc)
	  {
		  // Any exception leaves bGuardada false and the message in sError.
		  if (DbOut != null)
  		      DbOut.bTransaction = false;
		  if (DbInn != null)
  		      DbInn.bTransaction = false;
		  sError = Exc.toString();
	   	  bGuardada = false;
	  }
	  finally
	  {
  	      if (DbOut != null)
	  	      DbOut.BaseClose();
  	      if (DbInn != null)
	  	      DbInn.BaseClose();
	  }
	  return sError.length() == 0;
   }

   /**
    * Produces the printable text lines for document iFac in two phases. The first reads company
    * data from CFG, the header from FACCAB, client or cooperative data, and the lines from FACLIN
    * into a Cabecera, a Detalle list and a per-rate Pie list, computing the footer totals. The
    * second fills the document template with those values, repeating it until every detail is
    * placed. A failure while reading data sets sError but the template phase still runs on what
    * was read; a template failure empties the result.
    */
   static private List<String> CreateTicket(int iFac)
   {
       List<String> hLines = new ArrayList<String>();
   	   Cabecera     xCAB   = new Cabecera();
   	   List<Detalle>   VxDET  = new ArrayList<Detalle>();
   	   List<Pie>       VxPIE  = new ArrayList<Pie>();
   	   Sqlite       DbOut  = null;
       Sqlite       DbInn  = null;
       String       sCOD   = "";

       try
       {
           sError = "";
    	   DbOut = new Sqlite(Global.xEmpresa.DbOut());
           DbInn = new Sqlite(Global.xEmpresa.DbInn());

           // Only the CFG codes listed here are used; other codes of type CB are ignored.
           DbInn.ExecuteQuery("SELECT * FROM CFG WHERE TIPO = 'CB'");
           while (DbInn.MoveToNext())
           {
    		   sCOD = DbInn.getString("CODIGO");
    		   
        	   /*** DATOS DE CABECERA FACTURA y EMPRESA ***/
    		   if (sCOD.equals("EMPNOM"))
    			   xCAB.sEMPNOM = DbInn.getString("VALOR");
    		   else if (sCOD.equals("EMPDOM"))
    			   xCAB.sEMPDOM = DbInn.getString("VALOR");
    		   else if (sCOD.equals("EMPPOB"))
    			   xCAB.sEMPPOB = DbInn.getString("VALOR");
    		   else if (sCOD.equals("EMPPRO"))
    			   xCAB.sEMPPRO = DbInn.getString("VALOR");
    		   else if (sCOD.equals("EMPTEL"))
    			   xCAB.sEMPTEL = DbInn.getString("VALOR");
    		   else if (sCOD.equals("EMPNIF"))
    			   xCAB.sEMPNIF = DbInn.getString("VALOR");
    		   else if (sCOD.equals("REGSAN"))
    			   xCAB.sREGSAN = DbInn.getString("VALOR");
           }

           // When the document does not exist, the header fields keep Cabecera's initial values.
           DbOut.ExecuteQuery("SELECT * FROM FACCAB WHERE FACTURA = "+String.valueOf(iFac));
           if (DbOut.MoveToNext())
           {
        	   xCAB.sDOCIMP = DbOut.getString("IMPRESION");
    		   xCAB.sCLICOB = DbOut.getString("CLIENTE");
        	   xCAB.sCLICOD = DbOut.getString("CLIENTE");
     		   xCAB.sCOOCOD = DbOut.getString("COOPERATIVA");
     		   /*** DATOS DE CABECERA FACTURA ***/
     		   xCAB.sDOCFEC = Util.DateInverter(DbOut.getString("FECHA"));
     		   xCAB.sDOCHOR = Util.HoraFormat(DbOut.getString("HORA"));
     		   xCAB.sDOCNUM = DbOut.getString("SERIENUMERO");
     		   xCAB.sDOCTIP = DbOut.getString("TIPO");
     		   xCAB.sFACOBS = DbOut.getString("OBSERVACION");
     		   xCAB.bCLIIVA = (DbOut.getString("IVASN").equals("S") ? true : false);
     		   xCAB.bCLIREC = (DbOut.getString("RECSN").equals("S") ? true : false);

     		   // Combines the three footer discounts in cascade, each applied to what the previous
     		   // ones leave: 10 and 5 give 10 + 5 - 0.5 = 14.5, and a third of 0 leaves 14.5.
     		   xCAB.dPIEDTO = DbOut.getDouble("DTO1");
     		   xCAB.dPIEDTO += DbOut.getDouble("DTO2") - ((xCAB.dPIEDTO * DbOut.getDouble("DTO2"))/100);
               xCAB.dPIEDTO  = xCAB.dPIEDTO + (DbOut.getDouble("DTO3") - (xCAB.dPIEDTO * DbOut.getDouble("DTO3"))/100);
               xCAB.dPIEDTO  = Util.DoubleDouble(xCAB.dPIEDTO,2);

           	   // Invoices print their own series number; other types print the first three
           	   // characters of Config.sVENNUM followed by the series number without its first
           	   // character, so "V01" and "A00042" give "V0100042".
           	   if (xCAB.sDOCTIP.equals(FACTURA))
           	   {
           		   xCAB.bDOCFAC = true;
           		   xCAB.sDOCNUA = xCAB.sDOCNUM; 
               }
           	   else
           	   {
           		   xCAB.bDOCFAC = false;
           		   xCAB.sDOCNUA = Config.sVENNUM.substring(0,3)+DbOut.getString("SERIENUMERO").substring(1);
           	   }

           	   // For internal movements the printed heading becomes the text after the first
           	   // underscore of the observation; an observation without an underscore throws and
           	   // ends this phase in the catch.
           	   if (xCAB.sFACOBS.indexOf("SPINTERNO") >= 0)
           	   {
	      		   String sData[] = xCAB.sFACOBS.split("_");
	      		   xCAB.sDOCIMP = "Movimiento Interno: "+sData[1];
           	   }
           }
           DbOut.CursorClose();

   		   // Client data come from CLI by the header's CLIENTE code.
   		   DbInn.ExecuteQuery("SELECT * FROM CLI WHERE CLIENTE = '"+xCAB.sCLICOD+"'");
   		   if (DbInn.MoveToNext())
   		   {
			    /*** DATOS DEL CLIENTE (O COOPERATIVA) ***/
	  		    xCAB.sCLINOM = DbInn.getString("NOMBRE");
	  		    xCAB.sCLIDOM = DbInn.getString("DIRECCION");
	  		    xCAB.sCLIPOB = DbInn.getString("POBLACION");
	  		    xCAB.sCLIPRO = DbInn.getString("PROVINCIA");
	  		    xCAB.sCLINIF = DbInn.getString("NIF");
	  		    xCAB.sENTNOM = DbInn.getString("CONTACTO");
	  		   	xCAB.sCLIEXT = DbInn.getString("REFEXTERNA");
	  		    xCAB.bALBVAL = DbInn.getString("ALBVALORARSN").equals("S");
   		   }
		   DbInn.CursorClose();

           // When the header names a cooperative, sCLICOB takes its code. If the cooperative's
           // FACTURACLICOO is "T", the client's code, name and address move to the ENT fields and
           // the cooperative's data replace the client fields on the ticket.
           if (!xCAB.sCOOCOD.equals(Global.sSinCodigo))
           {
    		   DbInn.ExecuteQuery("SELECT * FROM COO WHERE COOPERATIVA = '"+xCAB.sCOOCOD+"'");
        	   if (DbInn.MoveToNext())
        	   {
    			    /*** DATOS DEL CLIENTE == COOPERATIVA ***/
    		        xCAB.sCLICOB = xCAB.sCOOCOD;
    		        if (DbInn.getString("FACTURACLICOO").equals("T"))
    		        {
    		        	   xCAB.sCOOFAC = "T";

    		        	   /*** DATOS DEL PROVEEDOR TICKET ***/
    		        	   xCAB.sENTCOD = xCAB.sCLICOD;
    		        	   xCAB.sENTNOM = xCAB.sCLINOM;
    		        	   xCAB.sENTDOM = xCAB.sCLIDOM;

    		        	   /*** DATOS DE LA COOPERATIVA ***/
        		           xCAB.sCLICOD = xCAB.sCLICOB;
        		           xCAB.sCLINOM = DbInn.getString("NOMBRE");
        		           xCAB.sCLIDOM = DbInn.getString("DIRECCION");
        		           xCAB.sCLIPOB = DbInn.getString("POBLACION");
        		           xCAB.sCLIPRO = DbInn.getString("PROVINCIA");
        		           xCAB.sCLINIF = DbInn.getString("NIF");
        		           xCAB.sCLIEXT = DbInn.getString("REFEXTERNA");
        		           xCAB.bALBVAL = DbInn.getString("ALBVALORARSN").equals("S");
    		        }
        	   }
        	   DbInn.CursorClose();
           }

           DbOut.ExecuteQuery("SELECT * FROM FACLIN WHERE FACTURA = "+String.valueOf(iFac));
           while (DbOut.MoveToNext())
           {
              	Detalle xDET = new Detalle();

      		    /*** DATOS ARTICULOS-IMPORTE SEGUN TIPO IVA ***/
        		DbInn.ExecuteQuery("SELECT * FROM EXT WHERE REFEXTERNA = '"+xCAB.sCLIEXT+"' AND ARTICULO = '"+DbOut.getString("ARTICULO")+"'");
       		    // An EXT row for the client's REFEXTERNA and this article supplies the article
       		    // code and description to print; otherwise the document's own values are used.
       		    if (DbInn.MoveToNext())
       		    {
          		    xDET.sARTCOD = DbInn.getString("REFARTICULO");
          		    xDET.sARTDES = DbInn.getString("DESCRIPCION");
       		    }
       		    else
       		    {
           		   xDET.sARTCOD = DbOut.getString("ARTICULO");
           		   xDET.sARTDES = DbOut.getString("DESCRIPCION");
       		    }
       		    DbInn.CursorClose();
     		    xDET.iARTUNI = DbOut.getInt("PIEZAS");
           	    xDET.dARTKIL = DbOut.getDouble("KILOS");
        	    xDET.sARTLOT = DbOut.getString("LOTE");
           	    // Internal-movement documents print no prices: PVP, discount, net price and total
           	    // are left at Detalle's initial values.
           	    if (xCAB.sFACOBS.indexOf("SPINTERNO") < 0)
           	    {
	        	    xDET.dARTPVP = DbOut.getDouble("PVP") - DbOut.getDouble("BONIF");
	        	    // Line discounts cascade like the footer ones, so 10 and 5 give 14.5; the
	        	    // printed price is PVP minus BONIF.
	        	    xDET.dARTDTO = DbOut.getDouble("DTO1") + DbOut.getDouble("DTO2") - (DbOut.getDouble("DTO1") * DbOut.getDouble("DTO2")/100);
	        	    xDET.dARTDTO = Util.DoubleDouble(xDET.dARTDTO,2);
	        	    xDET.dARTIMP = DbOut.getDouble("IMPORTE");
	        	    xDET.dARTTOT = DbOut.getDouble("TOTAL");
           	    }
           	    VxDET.add(xDET);

    		    // Lines whose total is zero contribute no tax group.
    		    List<Iva> hIvas = new ArrayList<Iva>();
    		    if (xDET.dARTTOT != 0.0)
    		    {
    			    // A zero PIVA means the article's IVA row is consulted for up to four
    			    // base-and-rate pairs, each added only when its base is positive and with a
    			    // zero surcharge; without that row, and for a non-zero PIVA, one group with
    			    // the line's PIVA and PREC is used.
    			    if (DbOut.getDouble("PIVA") == 0.0)
    			    {
      			        DbInn.ExecuteQuery("SELECT * FROM IVA WHERE ARTICULO = '"+DbOut.getString("ARTICULO")+"'");
      			        if (DbInn.MoveToNext())
      			        {
    			       	    if (DbInn.getDouble("BASE1") > 0.0)
    					       hIvas.add(new Iva(DbInn.getDouble("BASE1"),DbInn.getDouble("IVA1"),0.0));
    			       	    if (DbInn.getDouble("BASE2") > 0.0)
    						   hIvas.add(new Iva(DbInn.getDouble("BASE2"),DbInn.getDouble("IVA2"),0.0));
    			       	    if (DbInn.getDouble("BASE3") > 0.0)
    						   hIvas.add(new Iva(DbInn.getDouble("BASE3"),DbInn.getDouble("IVA3"),0.0));
    			       	    if (DbInn.getDouble("BASE4") > 0.0)
    						   hIvas.add(new Iva(DbInn.getDouble("BASE4"),DbInn.getDouble("IVA4"),0.0));
      			        }
      			        else
      			  		   hIvas.add(new Iva(DbOut.getDouble("PIVA"),DbOut.getDouble("PREC")));
      		            DbInn.CursorClose();
    			    }
    			    else
    				   hIvas.add(new Iva(DbOut.getDouble("PIVA"),DbOut.getDouble("PREC")));
    		    }
    		    for (Iva xIva : hIvas)
    		    {
               	   // The split uses the static Cliente flags, while the footer amounts below use
               	   // the IVASN and RECSN flags stored on the header. A part with a zero base is
               	   // dropped; the rest is added, rounded to two decimals, into the Pie with the
               	   // same VAT and surcharge rates.
               	   xIva.Calculo(xDET.dARTTOT, Cliente.bIva, Cliente.bRecargo);
    			   if (xIva.dImpBase == 0.0)
    			      continue;

    			   boolean bAdd = false;
    			   for (Pie xPie : VxPIE)
    			   {
        			   if (xPie.dIVATIP == xIva.dPorIva && xPie.dRECTIP == xIva.dPorRec)
        			   {
               			   xPie.dARTTOT += Util.DoubleDouble(xIva.dImpBase,2);
        				   bAdd = true;
        				   break;
        			   }
    			   }
    			   if (!bAdd)
    			   {
    				   Pie xPie = new Pie();
               		   xPie.dARTTOT = Util.DoubleDouble(xIva.dImpBase,2);
               		   xPie.dIVATIP = xIva.dPorIva;
               		   xPie.dRECTIP = xIva.dPorRec;
               		   VxPIE.add(xPie);
    			   }
    		    }
           }
           DbOut.CursorClose();

           /*** CALCULO TOTAL FACTURA-IMPORTE SEGUN TIPO IVA ORDENADOS ***/
           for (Pie xPie : VxPIE)
           {
  	           // Each group's base is its article sum less the combined footer discount rounded to
  	           // two decimals; VAT and surcharge amounts are computed only when the header's flags
  	           // allow, otherwise they keep Pie's initial value.
  	           xPie.dBASIMP = xPie.dARTTOT - Util.DoubleDouble((xPie.dARTTOT * xCAB.dPIEDTO) / 100,2);
               if (xCAB.bCLIIVA)
                  xPie.dIVAIMP = Util.DoubleDouble((xPie.dBASIMP * xPie.dIVATIP) / 100, 2);
       		   if (xCAB.bCLIREC)
       		      xPie.dRECIMP = Util.DoubleDouble((xPie.dBASIMP * xPie.dRECTIP) / 100, 2);
       		   xPie.dSUMIMP = Util.DoubleDouble(xPie.dBASIMP + xPie.dIVAIMP + xPie.dRECIMP, 2);
    		   xCAB.dTOTART += xPie.dARTTOT;
     		   xCAB.dTOTBAS += xPie.dBASIMP;
     		   xCAB.dTOTFAC += xPie.dSUMIMP;
           }

           // Orders the groups by ascending VAT rate: each one is inserted before the first placed
           // group with a higher rate, so 21, 4, 10 become 4, 10, 21, and equal rates keep their
           // order.
           List<Pie> VxORD = new ArrayList<Pie>();
           for (Pie xPie : VxPIE)
           {
        	   int iIns = VxORD.size();
        	   for (Pie xOrd : VxORD)
        	   {
        		   if (xPie.dIVATIP < xOrd.dIVATIP)
        		   {
        			   iIns = VxORD.indexOf(xOrd);
        			   break;
        		   }
        	   }
        	   VxORD.add(iIns, xPie);
           }
           VxPIE = VxORD;

           // The same cent correction as in SaveServido: the gap between the summed bases and
           // total-minus-discount goes onto the last group, the highest rate, and all totals are
           // summed again.
           xCAB.dTOTDTO = Util.DoubleDouble((xCAB.dTOTART * xCAB.dPIEDTO) / 100,2);
           if (xCAB.dTOTBAS != (xCAB.dTOTART - xCAB.dTOTDTO) && VxPIE.size() > 0)
           {
        	  Pie xPie = VxPIE.get(VxPIE.size()-1);
        	  xPie.dBASIMP -= (xCAB.dTOTBAS - (xCAB.dTOTART - xCAB.dTOTDTO));

        	  xCAB.dTOTART = 0.0;
          	  xCAB.dTOTBAS = 0.0;
          	  xCAB.dTOTFAC = 0.0;
        	  for (Pie pie : VxPIE)
        	  {
        		  if (xCAB.bCLIIVA)
                      pie.dIVAIMP = Util.DoubleDouble((pie.dBASIMP * pie.dIVATIP) / 100, 2);
         		  if (xCAB.bCLIREC)
         		      pie.dRECIMP = Util.DoubleDouble((pie.dBASIMP * pie.dRECTIP) / 100, 2);
         		  pie.dSUMIMP = Util.DoubleDouble(pie.dBASIMP + pie.dIVAIMP + pie.dRECIMP, 2);
        		  xCAB.dTOTART += pie.dARTTOT;
         		  xCAB.dTOTBAS += pie.dBASIMP;
         		  xCAB.dTOTFAC += pie.dSUMIMP;
        	  }
           }
       }
       catch (Exception Exc)
       {
		  if (DbOut != null)
  		      DbOut.bTransaction = false;
		  if (DbInn != null)
  		      DbInn.bTransaction = false;
		  sError = Exc.toString();
       }
	   finally
       {
  	      if (DbOut != null)
	  	     DbOut.BaseClose();
  	      if (DbInn != null)
	  	     DbInn.BaseClose();
       }

       /****************** CARGAR PLANTILLA DE IMPRESION ******************/
       InputStream xInput = null;

       try
       {
          Boolean bObs = false;
          Boolean bSig = false;

          // Invoices use the Global.sFICFAC template and every other type the Global.sFICALB one,
          // both under Global.sPathPLT.
          if (xCAB.bDOCFAC)
              xInput = new FileInputStream(Global.sPathPLT+Global.sFICFAC);
          else
        	  xInput = new FileInputStream(Global.sPathPLT+Global.sFICALB);

          // The file is read with one read call into a buffer sized by available(), then passed
          // through Util.Decrypt and decoded as UTF-8.
          byte[] vbFile = new byte[xInput.available()];
          xInput.read(vbFile);

          String[] vsLine = new String(Util.Decrypt(vbFile), "UTF-8").split("\n");

          int iLin = 0;
          int iPie = 0;
          // La plantilla se repite hasta imprimir todas las lineas de detalle
          for (int iTick = 0; iTick < VxDET.size(); )
          {
        	 // Each pass restarts the footer groups, so every printed copy of the template shows
        	 // them from the first, while iTick carries over so each pass continues the details.
        	 // With no details the loop never runs and the result is empty; the template needs at
        	 // least one detail field, because only those advance iTick.
        	 iPie = 0;
        	 for (iLin = 0; iLin < vsLine.length; iLin++)
        	 {
        		 // Carriage returns are removed, and empty template lines are output as blank
        		 // lines.
        		 vsLine[iLin] = vsLine[iLin].replace("\r", "");
       	         if (vsLine[iLin].length() == 0)
       	         {
        	    	hLines.add(vsLine[iLin]+"\r\n");
        	    	continue;
       	         }

        	     int     iCmd  = 0;
        	     String  sPrint = "";
        	     Boolean bDto   = true;
        	     Boolean bDet   = false;
        	     Boolean bPie   = false;
        	     Boolean bLin   = false;

        	     if (vsLine[iLin].indexOf("ARTDTO") < 0)
        		    bDto = false;

        	     // A template line is a '#'-separated list of fields, each
        	     // "column:kind:reverse:value", where kind C prints value literally and kind V
        	     // prints the named document field.
        	     String vsDat[] = vsLine[iLin].split("#");
        	     for (String sDat : vsDat)
        	     {
     		        String vsCmp[] = sDat.split(":");
     		   	    // Spaces are appended until the text, less the iCmd markers counted so far,
     		   	    // reaches the field's column; a field "10:V:N:CLINOM" at the start of a line
     		   	    // prints ten spaces and then the client name. Text already past the column
     		   	    // gets no padding.
     		   	    while (sPrint.length()-iCmd < Integer.valueOf(vsCmp[0]))
     			       sPrint += " ";

        	        if (vsCmp[2].equals("R")) // Plantilla con Principio Reverse
        	        {
        	            sPrint += "\\x1B\\x34";
        	            // The marker is counted in iCmd so later padding on the same line
        	            // subtracts it.
        	            iCmd++;
        	        }

       	            if (vsCmp[1].equals("C"))
       	            {
       	            	sPrint += vsCmp[3];
       	            }
       	            else if (vsCmp[1].equals("V"))
       	            {
           	            /*** DATOS  EMPRESA ***/
       	            	if (vsCmp[3].equals("EMPNOM"))
	 		                sPrint += xCAB.sEMPNOM;
       	            	else if (vsCmp[3].equals("EMPDOM"))
    		                sPrint += xCAB.sEMPDOM;
       	            	else if (vsCmp[3].equals("EMPPOB"))
    		                sPrint += xCAB.sEMPPOB;
       	            	else if (vsCmp[3].equals("EMPPRO"))
    		                sPrint += xCAB.sEMPPRO;
       	            	else if (vsCmp[3].equals("EMPTEL"))
    		                sPrint += xCAB.sEMPTEL;
       	            	else if (vsCmp[3].equals("EMPNIF"))
    		                sPrint += xCAB.sEMPNIF;
       	            	else if (vsCmp[3].equals("REGSAN"))
    		                sPrint += "R.S.: "+xCAB.sREGSAN;
       	            	else if (vsCmp[3].equals("DOCIMP"))
    		                sPrint += xCAB.sDOCIMP;
           	            /*** DATOS DEL VENDEDOR ***/
       	            	else if (vsCmp[3].equals("VENNOM"))
    		                sPrint += Config.sVENNOM;
           	            /*** DATOS DEL CLIENTE (O COOPERATIVA) ***/
       	            	else if (vsCmp[3].equals("CLINOM"))
    		                sPrint += xCAB.sCLINOM;
       	            	else if (vsCmp[3].equals("CLIDOM"))
    		                sPrint += xCAB.sCLIDOM;
       	            	else if (vsCmp[3].equals("CLIPRO"))
    		                sPrint += xCAB.sCLIPRO;
       	            	else if (vsCmp[3].equals("CLIPOB"))
    		                sPrint += xCAB.sCLIPOB;
       	            	else if (vsCmp[3].equals("CLINIF"))
    		                sPrint += xCAB.sCLINIF;
       	            	else if (vsCmp[3].equals("CLICOD"))
    		                sPrint += xCAB.sCLICOD;
           	            /*** DATOS DE CABECERA FACTURA ***/
       	            	else if (vsCmp[3].equals("DOCTIP"))
    		                sPrint += xCAB.sDOCTIP;
       	            	else if (vsCmp[3].equals("DOCNUM"))
    		                sPrint += xCAB.sDOCNUA;
       	            	else if (vsCmp[3].equals("DOCFEC"))
    		                sPrint += xCAB.sDOCFEC;
       	            	else if (vsCmp[3].equals("DOCHOR"))
    		                sPrint += xCAB.sDOCHOR;
           	            /*** DATOS PROVEEDOR TICKET ***/
       	            	else if (vsCmp[3].equals("ENTXSN"))
       	       	        {
                           // "Entregado a" and the ENT address are printed only when the
                           // cooperative bills for the client; ENTNOM is printed in every case.
                           if (xCAB.sCOOFAC.equals("T"))
				               sPrint += "Entregado a: "+xCAB.sENTCOD;
				        }
       	            	else if (vsCmp[3].equals("ENTNOM"))
	 		                sPrint += xCAB.sENTNOM;
       	            	else if (vsCmp[3].equals("ENTDOM"))
       	       	        {
                           if (xCAB.sCOOFAC.equals("T"))
				               sPrint += xCAB.sENTDOM;
				        }
           	            /*** DATOS ARTICULOS-IMPORTE SEGUN TIPO IVA ***/
       	            	else if (vsCmp[3].equals("ARTDES"))
       	       	        {
       	       	           // Every detail field prints data of VxDET at iTick and sets bDet, so
       	       	           // the whole template line consumes one detail; a non-empty lot also
       	       	           // requests a lot line.
       	       	           if (iTick < VxDET.size())
       	       	           {
                              bDet = true;
        	                  if (VxDET.get(iTick).sARTLOT.length() > 0)
        	                	 bLin = true;
		                      // Descriptions longer than 26 characters are cut to 27.
		                      if (VxDET.get(iTick).sARTDES.length() > 26)
		                    	  sPrint += VxDET.get(iTick).sARTDES.substring(0,27);
		                      else
 			                      sPrint += VxDET.get(iTick).sARTDES;
       	       	           }
       	       	           else
       	       	           {
	                   	      // Once the details run out, the first description slot prints the
	                   	      // document observation; later slots turn the line blank by clearing
	                   	      // sPrint and skipping the remaining fields.
	                   	      if (!bObs)
	                   	      {
	       	       	        	 bObs = true;
	       	       	        	 sPrint += xCAB.sFACOBS;
	                   	      }
	                   	      else
	                   	      {
	                   	    	  sPrint = "";
	                   	    	  break;
	                   	      }
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("ARTUNI"))
       	       	        {
       	       	           if (iTick < VxDET.size())
       	       	           {
                               bDet = true;
   			                   sPrint += String.format("%4d", VxDET.get(iTick).iARTUNI);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("ARTKIL"))
       	       	        {
       	       	           if (iTick < VxDET.size())
       	       	           {
                               bDet = true;
  			                   sPrint += String.format("%7.2f", VxDET.get(iTick).dARTKIL);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("ARTPVP"))
       	       	        {
       	       	           if (iTick < VxDET.size())
       	       	           {
                              bDet = true;
                              // Price-related fields print only on invoices or when the client's
                              // ALBVALORARSN is S; delivery notes without valuation show blanks
                              // there.
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
                              {
	                             // A line that also has an ARTDTO field shows the gross price PVP
	                             // minus BONIF next to the discount; a line without it shows the
	                             // net IMPORTE.
	                             if (bDto)
	 		                        sPrint += String.format("%8.3f", VxDET.get(iTick).dARTPVP);
                                 else
  		  	                        sPrint += String.format("%8.3f", VxDET.get(iTick).dARTIMP);
                              }
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("ARTDTO"))
       	       	        {
       	       	           if (iTick < VxDET.size())
       	       	           {
                              bDet = true;
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
  		                         sPrint += String.format("%4.1f", VxDET.get(iTick).dARTDTO);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("ARTTOT"))
       	       	        {
       	       	           if (iTick < VxDET.size())
       	       	           {
                              bDet = true;
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
 		                         sPrint += String.format("%8.2f", VxDET.get(iTick).dARTTOT);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("TOTART"))
       	       	        {
                           if (xCAB.bALBVAL || xCAB.bDOCFAC)
 			                  sPrint += String.format("%8.2f", xCAB.dTOTART);
    		            }
           	            /*** CALCULO TOTAL FACTURA-IMPORTE SEGUN TIPO IVA ORDENADOS ***/
       	            	else if (vsCmp[3].equals("PIEDTO"))
       	       	        {
       	            	   // The footer discount rate is printed only when non-zero.
       	            	   if (xCAB.dPIEDTO != 0.0)
  			                  sPrint += String.format("%5.2f", xCAB.dPIEDTO);
    		            }
       	            	else if (vsCmp[3].equals("TOTDTO"))
       	       	        {
       	            	   if (xCAB.dTOTDTO != 0.0 && (xCAB.bALBVAL || xCAB.bDOCFAC))
 			                  sPrint += String.format("%8.2f", xCAB.dTOTDTO);
    		            }
       	            	else if (vsCmp[3].equals("TOTBAS"))
       	       	        {
                           if (xCAB.bALBVAL || xCAB.bDOCFAC)
 			                  sPrint += String.format("%8.2f", xCAB.dTOTBAS);
    		            }
       	            	else if (vsCmp[3].equals("TOTFAC"))
       	       	        {
                           if (xCAB.bALBVAL || xCAB.bDOCFAC)
 			                  sPrint += String.format("%8.2f", xCAB.dTOTFAC);
    		            }
       	            	else if (vsCmp[3].equals("BASIMP"))
       	       	        {
       	       	           // Footer fields print the Pie at iPie and set bPie, so one template
       	       	           // line prints one tax group; once the groups run out the fields stay
       	       	           // empty.
       	       	           if (iPie < VxPIE.size())
       	       	           {
                              bPie = true;
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
		                    	 sPrint += String.format("%7.2f", VxPIE.get(iPie).dBASIMP);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("IVATIP"))
       	       	        {
       	       	           if (iPie < VxPIE.size())
       	       	           {
                              bPie = true;
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
 		                         sPrint += String.format("%5.2f", VxPIE.get(iPie).dIVATIP);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("IVAIMP"))
       	       	        {
       	       	           if (iPie < VxPIE.size())
       	       	           {
                              bPie = true;
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
		                         sPrint += String.format("%7.2f", VxPIE.get(iPie).dIVAIMP);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("RECTIP"))
       	       	        {
       	       	           if (iPie < VxPIE.size())
       	       	           {
                              bPie = true;
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
 		                         sPrint += String.format("%5.2f", VxPIE.get(iPie).dRECTIP);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("RECIMP"))
       	       	        {
       	       	           if (iPie < VxPIE.size())
       	       	           {
                              bPie = true;
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
		                         sPrint += String.format("%7.2f", VxPIE.get(iPie).dRECIMP);
       	       	           }
    		            }
       	            	else if (vsCmp[3].equals("SUMIMP"))
       	       	        {
       	       	           if (iPie < VxPIE.size())
       	       	           {
                              bPie = true;
                              bSig = true;
                              if (xCAB.bALBVAL || xCAB.bDOCFAC)
		                         sPrint += String.format("%7.2f", VxPIE.get(iPie).dSUMIMP);
       	       	           }
       	       	           else if (bSig && iTick < VxDET.size())
			               {
				              // After the last group's sum has been printed and details remain,
				              // the first SUMIMP slot past the groups prints "Continua..." once,
				              // since bSig is cleared.
				              bSig = false;
				              sPrint += "         Continua...";
			               }
   		                }
        	        }
        	        if (vsCmp[2].equals("R"))
        	        {
        	            sPrint += "\\x1B\\x35";
        	            iCmd++;
        	        }
        	     } // Parsing Fin Push Line
        	     // Every template line yields one output line, even when all its fields were
        	     // empty.
        	     hLines.add(sPrint+"\r\n");
        	     // The lot line is written right after the detail line and takes the place of the
        	     // next template line, so templates must leave one line after each detail row; it
        	     // reads iTick before the increment below.
        	     if (bLin)
        	     {
        	        hLines.add("     "+VxDET.get(iTick).sARTCOD+" - Lote: "+VxDET.get(iTick).sARTLOT+"\r\n");
        	        // La linea de lote ocupa la siguiente linea de la plantilla
        	        iLin++;
        	     }
        	     // iTick and iPie advance once per template line, not per field, so all detail
        	     // fields on one line describe the same article.
        	     if (bDet)
        	    	iTick++;
                 if (bPie)
                    iPie++;
        	 }
          }
       }
       catch (Exception e)
       {
          // A template error discards every line produced, so Imprimir sends nothing; sError takes
          // the exception message.
          hLines.clear();
          sError = e.getMessage();
       }
       finally
       {
  		  // A failure while closing the template is ignored.
  		  if (xInput != null)
  		  {
  			 try
  			 {
  		        xInput.close();
  			 }
  			 catch (Exception ec) {}
  		  }
       }
       return hLines;
   }
}
