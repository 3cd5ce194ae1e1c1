/*
 * Stores and updates messages in the MSG table of the database returned by
 * Global.xEmpresa.DbGes(). One message is held in static fields, so every instance and caller
 * shares it; Clear resets them and Add inserts them as a row, so callers fill the fields between
 * those two calls. Del, Update and Leido change a row found by its NUMERO, and Count reports how
 * many rows are unread. Each method opens its own connection, closes it in finally and leaves any
 * exception text in sError.
 */
package com.brideria.global;

import android.content.ContentValues;

import pkg.brideria.database.Sqlite;
import pkg.brideria.util.Util;

public class Mensaje {
  /**
   * Holds the last exception text and is emptied at the start of every method.
   */
  public static String sError="";
  public static String sNumero;
  public static String sFecEnviado;
  public static String sFecRecibido;
  public static String sFecLeido;
  public static String sUsuEnvia;
  public static String sUsuRecibe;
  public static String sDescripcion;
  public static String sTexto;
    
  /**
   * Constructor
   */
  public Mensaje(){
    // The constructor only resets the shared static fields, so creating an instance also wipes a
    // message another caller may be filling.
    Clear();
  }
  
  public static void Clear() {
    // The number defaults to 0 and every other field to an empty string, so a message inserted
    // right after Clear has an empty FECLEIDO and is counted by Count.
    Mensaje.sNumero="0";
    Mensaje.sFecEnviado="";
    Mensaje.sFecRecibido="";
    Mensaje.sFecLeido="";
    Mensaje.sUsuEnvia="";
    Mensaje.sUsuRecibe="";
    Mensaje.sDescripcion="";
    Mensaje.sTexto="";
  }

  /**
   * Metodo Add()
   */
  public static boolean Add() {
    boolean bOki=true;
    Sqlite xDbPer=null;

    try {
      Mensaje.sError="";

      xDbPer=new Sqlite(Global.xEmpresa.DbGes());
      ContentValues xVMsg=new ContentValues();  
      // All eight columns are written from the static fields as they stand, with no check of their
      // values.
      xVMsg.put("NUMERO", Mensaje.sNumero);
      xVMsg.put("FECENVIADO", Mensaje.sFecEnviado);
      xVMsg.put("FECRECIBIDO", Mensaje.sFecRecibido);
      xVMsg.put("FECLEIDO", Mensaje.sFecLeido);
      xVMsg.put("USUENVIA", Mensaje.sUsuEnvia);
      xVMsg.put("USURECIBE", Mensaje.sUsuRecibe);
      xVMsg.put("DESCRIPCION", Mensaje.sDescripcion);
      xVMsg.put("TEXTO", Mensaje.sTexto);

      xDbPer.Insert("MSG", xVMsg);
    }
    catch (Exception Exc) {
        if (xDbPer!=null) {
            xDbPer.bTransaction=false;
        }
      bOki=false;
      Mensaje.sError=Exc.toString();
    }
    finally {
      if (xDbPer!=null) {
        xDbPer.BaseClose ();
      }
    }
    
    return bOki;
  }

  /**
   * Metodo Del()
   */
  public static boolean Del(String sNum) {
    boolean bOki=true;
    Sqlite xDbPer=null;

    try {
      Mensaje.sError="";

      xDbPer=new Sqlite(Global.xEmpresa.DbGes());
      // Removes the rows whose NUMERO equals sNum.
      xDbPer.Delete("MSG", "NUMERO", sNum);
    }
    catch (Exception Exc) {
        if (xDbPer!=null) {
            xDbPer.bTransaction=false;
        }
      bOki=false;
      Mensaje.sError=Exc.toString();
    }
    finally {
      if (xDbPer!=null) {
        xDbPer.BaseClose ();
      }
    }
    
    return bOki;
  }

  /**
   * Metodo Update()
   * Se actualiza solamente el numero del mensaje y la fecha de recepcion
   */
  public static boolean Update(String sNum, String sAnt, String sRec) {
      boolean bOki=true;
      Sqlite xDbPer=null;

      try {
          Mensaje.sError="";

          xDbPer=new Sqlite(Global.xEmpresa.DbGes());
          
          ContentValues xVMsg=new ContentValues(); 
          // Renumbers the row stored under the old number sAnt to sNum and sets its received date,
          // while the other columns keep their values.
          xVMsg.put("NUMERO", sNum);
          xVMsg.put("FECRECIBIDO", sRec);
          xDbPer.Update("MSG", xVMsg, "NUMERO", sAnt);
            
      }
      catch (Exception Exc) {
        if (xDbPer!=null) {
            xDbPer.bTransaction=false;
        }
        bOki=false;
        Mensaje.sError=Exc.toString();
      }
      finally {
          if (xDbPer!=null) {
              xDbPer.BaseClose ();
          }
      }
    
      return bOki;
  }

  /**
   * Metodo Leido()
   * Informa del mensaje leido
   */
  public static boolean Leido(String sNum) {
      boolean bOki=true;
      Sqlite xDbPer=null;

      try {
          Mensaje.sError="";

          xDbPer=new Sqlite(Global.xEmpresa.DbGes());
          
          ContentValues xVMsg=new ContentValues(); 
          // Stamping FECLEIDO with the current date and time takes the row out of the unread count
          // kept by Count.
          xVMsg.put("FECLEIDO", Util.FechaHora());
          xDbPer.Update("MSG", xVMsg, "NUMERO", sNum);
            
      }
      catch (Exception Exc) {
        if (xDbPer!=null) {
            xDbPer.bTransaction=false;
        }
        bOki=false;
        Mensaje.sError=Exc.toString();
      }
      finally {
          if (xDbPer!=null) {
              xDbPer.BaseClose ();
          }
      }

      return bOki;
  }
  
  /**
   * Metodo Count()
   * Cuenta los mensajes sin leer
   */
  public static int Count() {
      int iCount=0;
      Sqlite xDbPer=null;

      try {
          Mensaje.sError="";

          xDbPer=new Sqlite(Global.xEmpresa.DbGes());
          // Unread means FECLEIDO holds an empty string, so a row whose FECLEIDO is null is not
          // counted.
          xDbPer.ExecuteQuery("SELECT count(NUMERO) AS PENDIENTE FROM MSG WHERE FECLEIDO = ''");
          if (xDbPer.MoveToNext()) {
              iCount=xDbPer.getInt("PENDIENTE");
          }
          xDbPer.CursorClose();
      }
      catch (Exception Exc) {
        if (xDbPer!=null) {
            xDbPer.bTransaction=false;
        }
        // The value -1 marks a failure, so callers can tell it apart from zero unread messages.
        iCount=-1;
        Mensaje.sError=Exc.toString();
      }
      finally {
          if (xDbPer!=null) {
              xDbPer.BaseClose ();
          }
      }      
      
      return iCount;
  }
}
