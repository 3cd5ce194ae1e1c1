/*
 * Builds a fixed-width text export of the invoices, orders, collections and incidents held in a
 * company SQLite database. It writes the export to a file under Global.sPathENV. For a new send,
 * it also stamps the exported rows with the new send number and logs the send. Procesar opens the
 * database chosen by Empresa, runs one query per table in a fixed order and appends one line per
 * record with a two-digit type prefix. It then writes the file and updates the database. Results
 * are left in the static fields iEnvio, sFile and sError, which callers read after the call.
 */
package pkg.brideria.database;

import android.content.ContentValues;

import com.brideria.global.Config;
import com.brideria.global.Empresa;
import com.brideria.global.Global;

import java.io.FileWriter;

import pkg.brideria.util.Util;

public class Envio 
{
  /**
   * Send number used by the last call: the next free number when Procesar got 0, otherwise the
   * number passed in.
   */
  public  static int iEnvio  = 0;
  /**
   * Name of the last file written; it is not cleared at the start of Procesar, so after a call
   * that writes nothing it still holds the previous name.
   */
  public  static String sFile  = ""; 
  /**
   * Reset to empty on each call and set to the exception text, or to a fixed message when nothing
   * was exported.
   */
  public  static String sError = ""; 

  
//----------------------------------------------------------------------------
  
  public static boolean Procesar (String sDB, int iEnv, boolean bCobros) {  
    
    // iEnv 0 means a new send of all rows still marked ENVIO = 0; any other value rebuilds the
    // file of that earlier send without stamping rows. The queries below always filter on iEnv,
    // while iEnvio only names the file and stamps rows.
    iEnvio         = iEnv;
    boolean bOk    = false;
    
    String  sText     = "", sPath;
    
    // Only the first three characters of the seller code go into every record; a shorter code
    // makes substring throw, which the catch turns into a false result with the message in sError.
    String  sVENNUM = Config.sVENNUM.substring(0, 3); 
    // Value the stamping updates below match on, so only rows still at ENVIO = 0 are moved to the
    // new send.
    Integer iEnviar = 0;

    int iFacCount = 0, iPedCount = 0, iCobCount = 0, iIncCount = 0;
    
    Sqlite  dbEnv = null;
    
    sError = "";

    try {
    
      Empresa xDbEmp = new Empresa (sDB);

         dbEnv = new Sqlite(xDbEmp.DbSelected());
      
         // Set once the database is open; after this only the empty-export branch or the catch
         // turn it back to false.
         bOk = true;
        
      if (iEnv == 0) {            // Ultimo Envio --------------------------------------------
        
        // Next number is the highest in ENVIOS plus one, read from the first row of the descending
        // query, e.g. highest 41 gives 42; with an empty table it stays 1.
        iEnvio = 1; 
        dbEnv.ExecuteQuery("SELECT * FROM ENVIOS ORDER BY ENVIO DESC");
        if (dbEnv.MoveToNext()) iEnvio = dbEnv.getInt("ENVIO") + 1;
        dbEnv.CursorClose();     
        
      }
    //F A C T U R A S _________________________________________________________
        
      dbEnv.ExecuteQuery("SELECT * FROM FACCAB WHERE ENVIO = "+String.valueOf(iEnv)+"  ORDER BY FACTURA");
      
      // Invoice headers, type 25, one per FACCAB row, each counted in iFacCount for the file name
      // and the ENVIOS log.
      while (dbEnv.MoveToNext()) {
        
          iFacCount++;
        
          sText += "25"+sVENNUM+dbEnv.getString("SERIENUMERO")
                        +dbEnv.getString("CLIENTE")
                        +dbEnv.getString("COOPERATIVA")
                        +dbEnv.getString("FECHA")
                        +dbEnv.getString("HORA")
                        +Util.IntegerCeros(dbEnv.getInt("BULTOS"), 4)
                        +Util.DoubleCeros(dbEnv.getDouble("DTO1"), 2, 2)
                        +Util.DoubleCeros(dbEnv.getDouble("DTO2"), 2, 2)
                        +Util.DoubleCeros(dbEnv.getDouble("DTO3"), 2, 2)
                        +Util.StringSpaces(dbEnv.getString("OBSERVACION"),60)                         
                        +Util.DoubleCeros(dbEnv.getDouble("TOTAL"), 10, 2, true)
                        +dbEnv.getString("IVASN")
                        +dbEnv.getString("RECSN")
                        +"\n";
      }  
      dbEnv.CursorClose();
          
        
      dbEnv.ExecuteQuery("SELECT * FROM FACLIN WHERE ENVIO = "+String.valueOf(iEnv)+"  ORDER BY FACTURA, LINEA");
      int iFacLast  = 0;  
      int iLinCount = 0;
      
      while (dbEnv.MoveToNext()) {
       
        // Line numbers are rebuilt per invoice rather than taken from LINEA: the counter restarts
        // whenever FACTURA changes, which relies on the ORDER BY FACTURA, LINEA. For rows of
        // invoices 5, 5, 6 the numbers become 1, 2, 1.
        if (iFacLast != dbEnv.getInt("FACTURA")) { iLinCount = 0;  iFacLast = dbEnv.getInt("FACTURA"); } 
        
          sText += "26"+sVENNUM+dbEnv.getString("SERIENUMERO")
                               +Util.IntegerCeros(++iLinCount, 3)
                               +dbEnv.getString("ARTICULO")
                               +Util.IntegerCeros(dbEnv.getInt("CAJAS"), 4)
                               +Util.IntegerCeros(dbEnv.getInt("PIEZAS"), 8, true)
                               +"00"
                               +Util.DoubleCeros(dbEnv.getDouble("KILOS"), 8, 2, true)
                               +Util.StringSpaces(dbEnv.getString("LOTE"), 12)
                               +Util.DoubleCeros(dbEnv.getDouble("PVP"), 6, 3)
                               +Util.DoubleCeros(dbEnv.getDouble("BONIF"), 5, 3, true)
                               +Util.DoubleCeros(dbEnv.getDouble("DTO1"), 2, 2)
                               +Util.DoubleCeros(dbEnv.getDouble("DTO2"), 2, 2)
                               +dbEnv.getString("DEPOSN")                         
                               +dbEnv.getString("PLANTILLA")         
                               +Util.StringSpaces(dbEnv.getString("FCADUCIDAD"), 6)
                               +"\n";
      }  
      dbEnv.CursorClose();

    
    //P E D I D O S ___________________________________________________________
    
      dbEnv.ExecuteQuery("SELECT * FROM PEDCAB WHERE ENVIO = "+String.valueOf(iEnv)+" AND PREVIOSN = 'N' ORDER BY PEDIDO");
      
      // Only rows with PREVIOSN = 'N' are read. One PEDCAB row can produce two type 21 headers, an
      // order when PEDIDOSN is S and a credit when ABONOSN is S, and each adds one to iPedCount.
      while (dbEnv.MoveToNext()) {
        
        if (dbEnv.getString("PEDIDOSN").equals("S")) {
          
          iPedCount++;
        
          sText += "21"+sVENNUM+Util.IntegerCeros(dbEnv.getInt("PEDIDO"),5)
                               +dbEnv.getString("CLIENTE")
                               +dbEnv.getString("COOPERATIVA")
                               +dbEnv.getString("FECHA")
                               +dbEnv.getString("HORA")
                               +Util.IntegerCeros(dbEnv.getInt("BULTOS"), 4)
                               +Util.DoubleCeros(dbEnv.getDouble("DTO1"), 2, 2)
                               +Util.DoubleCeros(dbEnv.getDouble("DTO2"), 2, 2)
                               +Util.DoubleCeros(dbEnv.getDouble("DTO3"), 2, 2)
                               +Util.StringSpaces(dbEnv.getString("OBSERVACION"), 57)                               
                               +dbEnv.getString("EFECTIVOSN")                         
                               +"N"
                               +dbEnv.getString("ASOCIADA")                         
                               +"\n";
        }
        
        if (dbEnv.getString("ABONOSN").equals("S")) {
          
          iPedCount++;
        
          // Credits are numbered 50000 above the order, so both headers from the same row stay
          // distinct, e.g. order 123 becomes 50123.
          sText += "21"+sVENNUM+Util.IntegerCeros(50000 + dbEnv.getInt("PEDIDO"),5)
                               +dbEnv.getString("CLIENTE")
                               +dbEnv.getString("COOPERATIVA")
                               +dbEnv.getString("FECHA")                         
                               +dbEnv.getString("HORA")
                               +Util.IntegerCeros(dbEnv.getInt("BULTOS"), 4)
                               +Util.DoubleCeros(dbEnv.getDouble("DTO1"), 2, 2)
                               +Util.DoubleCeros(dbEnv.getDouble("DTO2"), 2, 2)
                               +Util.DoubleCeros(dbEnv.getDouble("DTO3"), 2, 2)
                               +Util.StringSpaces(dbEnv.getString("OBSERVACION"), 57)
                               +"NS"
                               +dbEnv.getString("ASOCIADA")                         
                               +"\n";
        }
        
      }  
      dbEnv.CursorClose();
      
      
    
      dbEnv.ExecuteQuery("SELECT * FROM PEDLIN WHERE ENVIO = "+String.valueOf(iEnv)+" AND PREVIOSN = 'N' ORDER BY PEDIDO, LINEA");
      iLinCount = 0;
      int iPedLast = 0;

      while (dbEnv.MoveToNext()) {
        
        // Same per-order restart as the invoice lines, keyed on PEDIDO; an order and its credit
        // share one counter because both come from the same PEDIDO.
        if (iPedLast != dbEnv.getInt("PEDIDO")) { iLinCount = 0; iPedLast = dbEnv.getInt("PEDIDO"); } 
       
        // The line's own ABONOSN decides whether it belongs to the order number or to the
        // 50000-offset credit number.
        if (dbEnv.getString("ABONOSN").equals("S")) {
        
            sText += "22"+sVENNUM+Util.IntegerCeros(50000 + dbEnv.getInt("PEDIDO"),5);
        } else {
            
            sText += "22"+sVENNUM+Util.IntegerCeros(dbEnv.getInt("PEDIDO"),5);
        }
        
          sText += Util.IntegerCeros(++iLinCount, 3)
                   +dbEnv.getString("ARTICULO")
                   +Util.IntegerCeros(dbEnv.getInt("CAJAS"), 4)
                   +Util.IntegerCeros(dbEnv.getInt("PIEZAS"), 8, true)
                   +"00"
                   +Util.DoubleCeros(dbEnv.getDouble("PVP"), 6, 3)
                   +Util.DoubleCeros(dbEnv.getDouble("BONIF"), 5, 3, true)
                   +Util.DoubleCeros(dbEnv.getDouble("DTO1"), 2, 2)
                   +Util.DoubleCeros(dbEnv.getDouble("DTO2"), 2, 2)
                   +dbEnv.getString("DEPOSN")                         
                   +Util.DoubleCeros(dbEnv.getDouble("KILOS"), 8, 2, true)
                   +Util.DoubleCeros(dbEnv.getDouble("PROMOCTD"), 5, 2, true)
                   +dbEnv.getString("PROMOTIP")
                   +dbEnv.getString("PLANTILLA")
                   +"S"
                   +dbEnv.getString("PROMOCION")                         
                   +"\n";
                    
        // Observation text goes out as an extra line of the same order
        if (!dbEnv.getString("OBSERVACION").equals("")) {
            
            // The extra line takes the next line number and the same order or credit number as the
            // item line above it, with fixed filler around the 26-character text.
            if (dbEnv.getString("ABONOSN").equals("S")) {
                sText += "22"+sVENNUM+Util.IntegerCeros(dbEnv.getInt("PEDIDO")+50000,5);
            } else {
                sText += "22"+sVENNUM+Util.IntegerCeros(dbEnv.getInt("PEDIDO"),5);
            }

            sText += Util.IntegerCeros(++iLinCount, 3)
                    + "000000000+000000000"
                    + Util.StringSpaces(dbEnv.getString("OBSERVACION"), 26)
                    + "+000000000+000000 00000S00000"
                    + "\n";
            
        }
      }  
      dbEnv.CursorClose();
      
    
      
    // C O B R O S ----------------------------------------------------------
      
      if (bCobros) {
          
      // Runs only when bCobros is true; otherwise iCobCount stays 0, so the COBROS and RIESGO
      // collection rows are neither exported nor stamped and remain at ENVIO 0 for a later send.
      dbEnv.ExecuteQuery("SELECT * FROM COBROS WHERE ENVIO = "+String.valueOf(iEnv)+"  ORDER BY COBRO");
      
      while (dbEnv.MoveToNext()) {
        
          iCobCount++;
        
          sText += "23"+sVENNUM+dbEnv.getString("CLIENTE")
                               +dbEnv.getString("TIPO")
                               +dbEnv.getString("CLAVE")
                               +dbEnv.getString("ANO");

        String sForCOB = dbEnv.getString("FORMACOBRO");             
          
        // Form T is written as L and carries BANCO in its last field; every other form is written
        // as stored and carries VTODOC there.
        if (sForCOB.equals("T")) {                                    
          sText += "L" + Util.DoubleCeros(dbEnv.getDouble("COBRADO"), 10, 2, true)
                               +Util.StringSpaces(dbEnv.getString("DOCUMENTO"), 10)                        
                               +Util.StringSpaces(dbEnv.getString("ANODOC"), 2)                        
                               +Util.StringSpaces(dbEnv.getString("BANCO"), 8);                        
        } else {
          sText += sForCOB + Util.DoubleCeros(dbEnv.getDouble("COBRADO"), 10, 2, true)
                               +Util.StringSpaces(dbEnv.getString("DOCUMENTO"), 10)                        
                               +Util.StringSpaces(dbEnv.getString("ANODOC"), 2)                        
                               +Util.StringSpaces(dbEnv.getString("VTODOC"), 8);                        
        }
        
          sText +=             Util.DoubleCeros(dbEnv.getDouble("IMPORTEDOC"), 10, 2, true)
                               +dbEnv.getString("RESTOSN")                        
                               +dbEnv.getString("FECHACOBRO")                        
                               +dbEnv.getString("HORA")                        
                               +"\n";
      }  
      dbEnv.CursorClose();
      
      }

    
    // I N C I D E N C I A S _ ___________________________________________________
      
      dbEnv.ExecuteQuery("SELECT * FROM INCSAL WHERE ENVIO = "+String.valueOf(iEnv)+"  ORDER BY LINEA");
      
      // Incidents, type 24, one line per INCSAL row in LINEA order.
      while (dbEnv.MoveToNext()) {
        
          iIncCount++;
        
          sText += "24"+sVENNUM+dbEnv.getString("CLIENTE")
                               +dbEnv.getString("CODIGO")
                               +dbEnv.getString("FECHA")
                               +dbEnv.getString("HORA")
                               +Util.StringSpaces(dbEnv.getString("DESCRIPCION"), 120)
                               +"\n";
      }  
      dbEnv.CursorClose();

    //  G R A B A R ______________________________________________________________
      
      if (sText != "") {
          
          // The name is the part of sDB before its first dot, then the order, collection, incident
          // and invoice counts, then the send number formatted by Util.IntegerCeros with width 4.
          // With sDB emp01.db and counts 2, 1, 0 and 3, the name starts emp01.2.1.0.3.
          sFile = sDB.split("\\.")[0] + "." + 
                  String.valueOf(iPedCount) + "." + 
                  String.valueOf(iCobCount) + "." + 
                  String.valueOf(iIncCount) + "." + 
                  String.valueOf(iFacCount) + "." + 
                  Util.IntegerCeros(iEnvio, 4);
          
          sPath = Global.sPathENV;
          sPath += sFile;
          
          // The file is written before any database change, so a failure in the updates below
          // still leaves the file on disk while Procesar returns false.
          FileWriter xFile = new FileWriter(sPath);
          xFile.write(sText);
          xFile.close();
          
        // Only a new send stamps rows and logs itself; rebuilding an earlier send leaves the
        // tables as they were.
        if (iEnv == 0) {
        
          ContentValues xVEnv = new ContentValues();
        
          xVEnv.put("ENVIO", iEnvio);
          // Each table is updated only when its section exported something, moving rows from ENVIO
          // 0 to the new number. Orders and their RIESGO rows are limited to PREVIOSN N, matching
          // the export filter.
          if (iFacCount > 0) {
            dbEnv.Update("FACCAB", xVEnv, "ENVIO", iEnviar);
            dbEnv.Update("FACLIN", xVEnv, "ENVIO", iEnviar);
          }
          if (iPedCount > 0) {
            dbEnv.Update("PEDCAB", xVEnv, "ENVIO", "PREVIOSN", iEnviar, "N");
            dbEnv.Update("PEDLIN", xVEnv, "ENVIO", "PREVIOSN", iEnviar, "N");
            dbEnv.Update("RIESGO", xVEnv, "ENVIO", "PREVIOSN", "TIPO", iEnviar, "N", "PED");
          }
          if (iCobCount > 0) {
            dbEnv.Update("COBROS", xVEnv, "ENVIO", iEnviar);
            dbEnv.Update("RIESGO", xVEnv, "ENVIO", "TIPO", iEnviar, "COB");
          }
          if (iIncCount > 0) {
            dbEnv.Update("INCSAL", xVEnv, "ENVIO", iEnviar);
          }
          
          
          // Logs the send with its date, time and the four counts; this is the row the next new
          // send reads to choose its number.
          ContentValues xVAdd = new ContentValues();
        
          xVAdd.put("ENVIO", iEnvio);
          xVAdd.put("FECHA", Util.FechaSistema());
          xVAdd.put("HORA", Util.HoraSistema());
          xVAdd.put("FACTURAS", iFacCount);
          xVAdd.put("PEDIDOS", iPedCount);
          xVAdd.put("COBROS", iCobCount);
          xVAdd.put("INCIDENCIAS", iIncCount);
          
          dbEnv.Insert("ENVIOS", xVAdd); 
          
        }
      
      } else {
        
        // Nothing matched any query, so no file is written, no row is stamped and the send number
        // is not logged.
        bOk = false;
        sError = "Fichero no Generado";
      
      }
     
      
      
    } catch (Exception e) {
 
      bOk = false;
      sError = e.toString();
      
      // Clears the bTransaction flag on the connection before finally closes it.
      if (dbEnv != null) { dbEnv.bTransaction = false; }
    
    } finally {
      
      // Runs on every path, so the database is closed whether the export succeeded, found nothing
      // or threw.
      if (dbEnv != null) { dbEnv.BaseClose(); } 
      
    }
    
    return bOk;
    
  } 

  
}
