/*
 * Holds one row of the RIESGO table in public fields. Read fills them from the row whose CODIGO
 * matches, and Save writes them back by deleting that code's row and inserting a new one. Clear
 * sets the defaults; the constructor calls it, and Read calls it before querying, so a code with
 * no row leaves every field at its default. The PREVIOSN column stores bPrevio as "S" or "N".
 */
package com.brideria.global;

import android.content.ContentValues;

import pkg.brideria.database.Sqlite;

public class Riesgo {

  
  public int      iEnvio;
  public String   sCodigo;
  public String   sCliente;
  public String   sTipo;
  public String   sClave;
  public String   sAno;
  public String   sVencimiento;
  public double   dPendiente;
  public boolean  bPrevio;
  
  public Riesgo() {
    Clear();
  }

  public void Clear() {
 	  iEnvio       = 0;
 	  sCodigo      = "";
 		sCliente     = "";
 	  sTipo        = "";
 		sClave       = "";
 		sAno         = "";
 		sVencimiento = "00000000";
 		dPendiente   = 0;
 		bPrevio      = false;
  }

  /**
   * Only the first matching row is read. The cursor is closed whether or not a row was found.
   */
  public void Read(Sqlite xDbOut, String sCod) {
    Clear();
    // Comillas simples duplicadas para no romper el literal SQL
    xDbOut.ExecuteQuery("SELECT * FROM RIESGO WHERE CODIGO = '" + String.valueOf(sCod).replace("'", "''") + "'");
    if(xDbOut.MoveToNext()) {
      sCodigo      = xDbOut.getString("CODIGO");
      iEnvio       = xDbOut.getInt("ENVIO");
      sCliente     = xDbOut.getString("CLIENTE");
      sTipo        = xDbOut.getString("TIPO");
      sClave       = xDbOut.getString("CLAVE");
      sAno         = xDbOut.getString("ANO");
      sVencimiento = xDbOut.getString("VENCIMIENTO");
      dPendiente   = xDbOut.getDouble("PENDIENTE");
      // Any stored value other than "S" gives false.
      bPrevio      = xDbOut.getString("PREVIOSN").equals("S");
    }
    xDbOut.CursorClose();
  }
  
  public void Save(Sqlite xDbOut) {
    ContentValues xVArt = new ContentValues();
    xVArt.put("CODIGO"      , sCodigo);
    xVArt.put("ENVIO"       , iEnvio);
    xVArt.put("CLIENTE"     , sCliente);
    xVArt.put("TIPO"        , sTipo);
    xVArt.put("CLAVE"       , sClave);
    xVArt.put("ANO"         , sAno);
    xVArt.put("VENCIMIENTO" , sVencimiento);
    xVArt.put("PENDIENTE"   , dPendiente);
    xVArt.put("PREVIOSN"    , bPrevio ? "S" : "N");
    // Deleting by CODIGO before inserting makes Save replace an existing row for sCodigo rather
    // than add a second one.
    xDbOut.Delete("RIESGO", "CODIGO", sCodigo);
    xDbOut.Insert("RIESGO", xVArt);
  }
}
