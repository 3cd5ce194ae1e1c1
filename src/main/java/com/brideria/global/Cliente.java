/*
 * Holds the currently selected client as static fields that any part of the app can read, so there
 * is only ever one loaded client at a time. Read clears these fields and fills them from the CLI
 * table of the input database, then overlays values from the COO table when a cooperative is set.
 * FacturasPendientes relies on the code and risk limits that Read loaded: it nets open documents
 * against recorded collections and may call Riesgos to build a detailed risk list. Visitado marks
 * the client as visited in both databases, and PedidosFacturas flags whether orders or invoices
 * exist. Every method reports failure through the shared sError string and treats an empty string
 * as success.
 */
package com.brideria.global;

import android.content.ContentValues;

import com.brideria.newges.R;

import java.util.ArrayList;
import java.util.Date;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

public class Cliente {

  /**
   * Every field is static, so creating an instance resets the one shared client state and does not
   * create separate data.
   */
  public Cliente () { Clear(); }

  //Datos del cliente
  public static    String  sError           = "";
  /**
   * Clear does not reset this field or sNombre. If Read finds no CLI row, the previous client's
   * code and name remain.
   */
  public static    String  sCodigo          = Global.sSinCodigo;
  public static    String  sNombre          = "";
  public static    String  sContacto, sDireccion, sPoblacion;
  public static    String  sPromocion;
  public static    String  sRefExterna;
  public static    String  sTelefonos;
  public static    String  sObservacion1, sObservacion2, sReparto;
  public static    String  sQuienFactura;
  public static    String  sFormaCobro, sVenta;
  /**
   * Read fills the dComPie fields from the DTOPIE columns and never assigns these. Only Clear
   * zeroes them in this class.
   */
  public static    double  dDtoPie1         = 0 , dDtoPie2 = 0, dDtoPie3 = 0;
  public static    double  dComPie1         = 0 , dComPie2 = 0, dComPie3 = 0;
  public static    int     iDiasRiesgo      = 0;
  public static    int     iDiasMaxVto      = 0;
  public static    int     iFacRiesgo       = 0;
  public static    double  dPerRiesgo       = 0;
  /**
   * iDiasDifFac is not reset by Clear. It is recomputed on each FacturasPendientes call.
   */
  public static    int     iTarifa, iDiasDifFac = 0;
  public static    double  dVtaActual       = 0, dVtaAnterior= 0, dMargenVen = 0;
  /**
   * dPenVto holds the net pending total of open documents. dPenCobro holds the amount compared
   * against dPerRiesgo. dPenRetenidas sums pending documents whose SITUACION is "B".
   */
  public static    double  dPenCobro        = 0, dPenVto     = 0, dPenRetenidas = 0;
  public static    double  dLatitud         = 0;
  public static    double  dLongitud        = 0;
  /**
   * A yyyyMMdd string, so plain string comparison orders dates correctly. FacturasPendientes sets
   * it to the earliest due date of a still-open document.
   */
  public static    String  sFecRiesgo;
  public static    boolean bBloqueado       = false;
  public static    boolean bAvisoArtNeg, bAvisoFacturas;
  public static    boolean bAlbaran         = false;
  public static    boolean bIva;
  public static    boolean bRecargo         = false;
  public static    boolean bArtNegociado    = false;
  public static    boolean bImpagados       = false;
  public static    boolean bRiesgo          = false;
  public static    int     iNumFacturas     = 0;
  public static    boolean bFiltro          = true;
  public static    boolean bFiscal          = true;
  public static    boolean bOrden           = true;
  public static    boolean bPedAsume        = false;
  public static    boolean bPedidos         = false;
  public static    boolean bFacturas        = false;
  public static    boolean bAlbValorado;
  public static    boolean bGenCobro;

  /**
   * Display rows built by Riesgos. Each row carries an icon, the amount as text, a label and a
   * due-date text.
   */
  public static    ArrayList<ItemDouble> hRiesgos = new ArrayList<>();

  /**
   * Compounds the three discounts instead of adding them. For example, with 10, 5 and 2, the first
   * two combine to 10+5-10*5/100 = 14.5. The third gives 14.5+2-2*14.5/100 = 16.21, which is then
   * passed to Util.DoubleDouble with 2.
   */
  public static double DtoPie() {
    double dDto = (dDtoPie1 + dDtoPie2 - (dDtoPie1 * dDtoPie2 / 100) + dDtoPie3 - (dDtoPie3 * (dDtoPie1 + dDtoPie2 - (dDtoPie1 * dDtoPie2 / 100)) / 100));
    return Util.DoubleDouble(dDto,2);
  }

  /**
   * Restores defaults before a new client is loaded. Billing by client is "C", the tariff is 1,
   * and tax, warnings, valued delivery notes and collection generation are on. sCodigo, sNombre,
   * sError, sFecRiesgo, iDiasDifFac, bFiltro, bFiscal and bOrden are left unchanged.
   */
  public static void Clear() {
    sPromocion   = Global.sSinCodigo;
    sRefExterna  = Global.sSinCodigo;
    sContacto    = "";
    sDireccion   = "";
    sPoblacion   = "";
    sTelefonos   = "";
    sObservacion1= "";
    sObservacion2= "";
    sReparto     = "";
    sQuienFactura= "C";
    sFormaCobro  = "";
    sVenta       = "";
    iTarifa      = 1;
    iDiasRiesgo  = 0;
    iDiasMaxVto  = 0;
    iFacRiesgo   = 0;
    iNumFacturas = 0;
    dDtoPie1     = 0;
    dDtoPie2     = 0;
    dDtoPie3     = 0;
    dComPie1     = 0;
    dComPie2     = 0;
    dComPie3     = 0;
    dVtaActual   = 0;
    dVtaAnterior = 0;
    dPenCobro    = 0;
    dPenRetenidas= 0;
    dPenVto      = 0;
    dPerRiesgo   = 0;
    dMargenVen   = 0;
    dLatitud     = 0;
    dLongitud    = 0;
    bAvisoArtNeg = true;
    bAvisoFacturas = true;
    bAlbaran     = false;
    bIva         = true;
    bRecargo     = false;
    bArtNegociado= false;
    bImpagados   = false;
    bBloqueado   = false;
    bRiesgo      = false;
    bPedAsume    = false;
    bPedidos     = false;
    bFacturas    = false;
    bAlbValorado = true;
    bGenCobro    = true;
    hRiesgos.clear();
  }

  /**
   * Clears both the client and Cooperativa first, so nothing from the previous client survives. It
   * then loads the row whose CLIENTE matches sCliente.
   */
  public static boolean Read (String sCliente) {
    sError = "";
    Cliente.Clear();
    Cooperativa.Clear();
    Sqlite xDbInn = null;
    try
    {
      xDbInn = new Sqlite(Global.xEmpresa.DbInn());
      //Datos de Entrada
      xDbInn.ExecuteQuery("SELECT * FROM CLI WHERE CLIENTE = '" + sCliente + "'");
      // With no matching row, the fields keep their Clear defaults and the method still returns
      // true.
      if (xDbInn.MoveToNext()) {
        // Read first, because the cooperative code decides whether the COO overlay below runs.
        Cooperativa.sCodigo   = xDbInn.getString("COOPERATIVA");
        sCodigo               = xDbInn.getString("CLIENTE");
        sNombre               = xDbInn.getString("NOMBRE");
        sContacto             = xDbInn.getString("CONTACTO");
        sRefExterna           = xDbInn.getString("REFEXTERNA");
        sDireccion            = xDbInn.getString("DIRECCION");
        sPoblacion            = xDbInn.getString("POBLACION");
        sTelefonos            = xDbInn.getString("TELEFONOS");
        sObservacion1         = xDbInn.getString("OBSERVACION1");
        sObservacion2         = xDbInn.getString("OBSERVACION2");
        sReparto              = xDbInn.getString("REPARTO");
        dPerRiesgo            = xDbInn.getDouble("RIESGO");
        iFacRiesgo            = xDbInn.getInt("NFACRIE");
        iDiasRiesgo           = xDbInn.getInt("DIASRIE");
        iDiasMaxVto           = xDbInn.getInt("DIASMAXVTO");
        sQuienFactura         = "C";
        // Blocked only when MODIFPVPSN is exactly "B". The cooperative check below can clear this.
        bBloqueado            = xDbInn.getString("MODIFPVPSN").equals("B");
        dComPie1              = xDbInn.getDouble("DTOPIE1");
        dComPie2              = xDbInn.getDouble("DTOPIE2");
        dComPie3              = xDbInn.getDouble("DTOPIE3");
        sVenta                = xDbInn.getString("VENTA");
        iTarifa               = xDbInn.getInt("TARIFAGENERAL");
        sPromocion            = xDbInn.getString("PROMOCION");
        sFormaCobro           = xDbInn.getString("FORCOBRO");
        // Any ALBFACT value other than "F" means the client works with delivery notes.
        bAlbaran              = !xDbInn.getString("ALBFACT").equals("F");
        dVtaActual            = xDbInn.getDouble("VENTASANO");
        dVtaAnterior          = xDbInn.getDouble("VENTASANT");
        dPenVto               = xDbInn.getDouble("DEBE");
        dMargenVen            = xDbInn.getDouble("MARGENVEN");
        dLatitud              = xDbInn.getDouble("LATITUD");
        dLongitud             = xDbInn.getDouble("LONGITUD");
        bIva                  = !xDbInn.getString("IVASN").equals("N");
        bRecargo              = xDbInn.getString("REQSN").equals("S");
        bArtNegociado         = xDbInn.getString("ARTNEG").equals("S");
        bAlbValorado          = !xDbInn.getString("ALBVALORARSN").equals("N");
        // The cursor is closed so the same connection can run the COO query.
        xDbInn.CursorClose();
        bGenCobro = true;
        // The cooperative values replace the client's collection method and risk limits, so limits
        // are then checked at cooperative level.
        if (!Cooperativa.sCodigo.equals(Global.sSinCodigo)) {
          //Datos de la Cooperativa
          xDbInn.ExecuteQuery("SELECT * FROM COO WHERE COOPERATIVA = '" + Cooperativa.sCodigo + "'");
          if (xDbInn.MoveToNext()) {
            Cooperativa.sNombre = xDbInn.getString("NOMBRE");
            Cooperativa.iTarifa = xDbInn.getInt("TARIFAGENERAL");
            sFormaCobro         = xDbInn.getString("FORCOBRO");
            dPerRiesgo          = xDbInn.getDouble("RIESGO");
            iFacRiesgo          = xDbInn.getInt("NFACRIE");
            iDiasRiesgo         = xDbInn.getInt("DIASRIE");
            // The cooperative leaves a client block in place only when its own MODIFPVPSN is "X".
            // Any other value unblocks the client.
            if (!xDbInn.getString("MODIFPVPSN").equals("X")) {
              bBloqueado = false;
            }
            bGenCobro           = !xDbInn.getString("GENCOBRO").equals("N");
            sQuienFactura       = xDbInn.getString("FACTURACLICOO");
            // Only when FACTURACLICOO is "T" does the cooperative also replace the discounts,
            // external reference and tax flags. Any other value keeps the client's own values.
            if (sQuienFactura.equals("T")) {
              dComPie1 = xDbInn.getDouble("DTOPIE1");
              dComPie2 = xDbInn.getDouble("DTOPIE2");
              dComPie3 = xDbInn.getDouble("DTOPIE3");
              sRefExterna   = xDbInn.getString("REFEXTERNA");
              bIva          = !xDbInn.getString("IVASN").equals("N");
              bRecargo      = xDbInn.getString("REQSN").equals("S");
              bArtNegociado = xDbInn.getString("ARTNEG").equals("S");
              bAlbaran      = !xDbInn.getString("ALBFACT").equals("F");
            }
          }
          xDbInn.CursorClose();
        }
      }
    }
    catch (Exception e)
    {
      if (xDbInn != null) xDbInn.bTransaction = false;
      sError = e.getMessage();
    }
    finally
    {
      // The connection is closed on every path, including when a query throws.
      if (xDbInn != null) xDbInn.BaseClose();
    }
    return sError.length() == 0;
  }

  /**
   * Opens its own input connection and delegates to the two-database overload. Any error that
   * overload writes to sError is reflected in this method's result. The caller keeps ownership of
   * xDbOut.
   */
  public static boolean Visitado(Sqlite xDbOut) {
    sError = "";
    Sqlite xDbInn = null;
    try
    {
      xDbInn = new Sqlite(Global.xEmpresa.DbInn());
      Visitado(xDbInn, xDbOut);
    }
    catch (Exception e)
    {
      sError = e.getMessage();
      if (xDbInn != null) xDbInn.bTransaction = false;
    }
    finally
    {
      if (xDbInn != null) xDbInn.BaseClose();
    }
    return sError.length() == 0;
  }

  
  /**
   * Writes the same mark to both databases: "P" when running in autoventa and the client has
   * previous orders pending, otherwise "S". It assumes the current client was set by Read.
   */
  public static boolean Visitado(Sqlite xDbInn, Sqlite xDbOut) {
    //En autoventa, si hay pedidos previos pendientes el cliente se marca con "P" en lugar de como visitado
    sError = "";
    boolean bPrevios = PreviosPendientes(xDbOut);
    ContentValues xVAdd = new ContentValues();
    xVAdd.put("CODIGO",   sCodigo);
    xVAdd.put("NOMBRE",   sNombre);
    if (Global.bAutoVenta && bPrevios) xVAdd.put("VISITADOSN","P");
    else                               xVAdd.put("VISITADOSN","S");
    // Coordinates are always written as zero here, whatever values Read loaded.
    xVAdd.put("LATITUD",  0);
    xVAdd.put("LONGITUD", 0);
    // Tries an update first and inserts only when no row was updated. This way repeated visits
    // never create duplicate CLIENTE rows.
    if (xDbOut.Update("CLIENTE",xVAdd,"CODIGO",sCodigo) <= 0) {
      if (xDbOut.Insert("CLIENTE",xVAdd) <= 0) { sError = "Error en Marcar Visitado en BD de Entrada"; }
    }
    ContentValues xVCli = new ContentValues();
    if (Global.bAutoVenta && bPrevios) xVCli.put("VISITADOSN","P");
    else                               xVCli.put("VISITADOSN","S");
    // No insert fallback here, so a client missing from CLI is reported as an error.
    if (xDbInn.Update("CLI", xVCli, "CLIENTE", sCodigo) <= 0) {
      sError = "Error en Marcar Visitado en BD de Salida";
    }
    return sError.length() == 0;
  }

  /**
   * Recomputes the pending amounts and invoice count, then sets bRiesgo from the limits loaded by
   * Read. Read must run first so that sCodigo, Cooperativa.sCodigo and the limits are set.
   */
  public static boolean FacturasPendientes () {
    double    dImpPendiente = 0;
    boolean   bResto        = true;
    Sqlite    xDbInn = null, xDbOut = null;
    sError = "";
    try
    {
      iNumFacturas = 0;
      dPenVto = 0;          dPenCobro = 0;
      dPenRetenidas = 0;
      // Starts at today, so any earlier due date of a pending document replaces it.
      bImpagados = false;   sFecRiesgo = Util.DateString(new Date(), "yyyyMMdd");
      xDbInn = new Sqlite(Global.xEmpresa.DbInn());
      xDbOut = new Sqlite(Global.xEmpresa.DbOut());
      // When the cooperative code is not "00000", documents are looked up under the cooperative
      // instead of the client.
      if (!Cooperativa.sCodigo.equals("00000")) xDbInn.ExecuteQuery("SELECT * FROM PDT WHERE CLIENTE = '" + Cooperativa.sCodigo + "'");
      else                                      xDbInn.ExecuteQuery("SELECT * FROM PDT WHERE CLIENTE = '" + sCodigo + "'");
      // For each open document, every collection recorded for the same type, key and year is
      // subtracted. For example, PENDIENTE 100 with collections of 30 and 20 leaves 50.
      while (xDbInn.MoveToNext()) {
        dImpPendiente = xDbInn.getDouble("PENDIENTE");
        String sClave = xDbInn.getString("CLAVE");
        String sAno   = xDbInn.getString("ANO");
        String sTipo  = xDbInn.getString("TIPO");
        String sVto   = "";
        String sSit   = xDbInn.getString("SITUACION");
        bResto    = true;
        if (!Cooperativa.sCodigo.equals("00000")) xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE CLIENTE = '" + Cooperativa.sCodigo + "' AND TIPO = '" + sTipo + "' AND CLAVE = '" + sClave + "' AND ANO = '" + sAno + "'");
        else                                      xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE CLIENTE = '" + sCodigo          + "' AND TIPO = '" + sTipo + "' AND CLAVE = '" + sClave + "' AND ANO = '" + sAno + "'");
        while (xDbOut.MoveToNext()) {
          // A single collection with RESTOSN "N" marks the document as settled. That document is
          // then left out of every total.
          if (xDbOut.getString("RESTOSN").equals("N")) bResto = false;
          dImpPendiente -=  xDbOut.getDouble("COBRADO");
        }
        xDbOut.CursorClose();
        if (bResto) {
          sVto   = xDbInn.getString("VTO");
          dImpPendiente = Util.DoubleDouble(dImpPendiente,2);
          // Zero or negative remainders still adjust dPenVto, but only positive ones count as
          // invoices and can set the unpaid flag or the earliest due date.
          dPenVto += dImpPendiente;
          if (dImpPendiente > 0) {
            iNumFacturas += 1;
            if (sSit.equals("I"))  bImpagados    = true;
            if (sSit.equals("B"))  dPenRetenidas = dPenRetenidas + dImpPendiente;
            if (sFecRiesgo.compareTo(sVto) > 0) sFecRiesgo = sVto;
          }
        }
      }
      xDbInn.CursorClose();
      // The day gap between the earliest pending due date and today, checked below against
      // iDiasRiesgo.
      iDiasDifFac = Util.DiasDiferencia(Util.DateStringYMA(sFecRiesgo), new Date());
      // With risk control on, Riesgos recomputes dPenCobro from the detailed sources and may raise
      // iNumFacturas. Otherwise the pending total serves as both amounts.
      if (Global.xEmpresa.bCtrlRiesgo) Riesgos(xDbInn, xDbOut);
      else {
        dPenCobro = Util.DoubleDouble(dPenVto,2);
        dPenVto   = dPenCobro;
      }
      bRiesgo = false;
      // If Config.bPERIMP is off, any unpaid document puts the client at risk regardless of
      // limits. Otherwise each limit applies only when it is above zero. For example, a limit of 3
      // invoices is exceeded by 4.
      if (!Config.bPERIMP && bImpagados) bRiesgo = true;
      else {
        if (iDiasRiesgo > 0 && iDiasDifFac > iDiasRiesgo) bRiesgo = true;
        if (iFacRiesgo  > 0 && iNumFacturas > iFacRiesgo) bRiesgo = true;
        if (dPerRiesgo  > 0 && dPenCobro    > dPerRiesgo) bRiesgo = true;
      }
    }
    catch (Exception e)
    {
      if (xDbInn != null) xDbInn.bTransaction = false;
      if (xDbOut != null) xDbOut.bTransaction = false;
      sError = e.getMessage();
    }
    finally
    {
      // Both connections are closed here on every path. Riesgos only uses them and never closes
      // them.
      if (xDbInn != null) xDbInn.BaseClose();
      if (xDbOut != null) xDbOut.BaseClose();
    }
    return sError.length() == 0;
  }

  /**
   * Rebuilds hRiesgos and dPenCobro from three sources using the caller's open connections. These
   * sources are netted PDT documents, RGO rows from the input database, and RIESGO rows from the
   * output database. Only cursors are closed here.
   */
  private static void Riesgos(Sqlite xDbInn, Sqlite xDbOut) {
    String sSit;
    hRiesgos.clear();
    dPenCobro = 0;
    String sHoy = Util.FechaSistema();
    if (!Cooperativa.sCodigo.equals("00000")) xDbInn.ExecuteQuery("SELECT * FROM PDT WHERE CLIENTE = '" + Cooperativa.sCodigo + "'");
    else                                      xDbInn.ExecuteQuery("SELECT * FROM PDT WHERE CLIENTE = '" + sCodigo          + "'");
    while (xDbInn.MoveToNext()) {
      double    dImpPendiente = xDbInn.getDouble("PENDIENTE");
      String    sClave = xDbInn.getString("CLAVE");
      String    sAno   = xDbInn.getString("ANO");
      String    sTipo  = xDbInn.getString("TIPO");
      String    sVto   = "";
      boolean bResto = true;
      sSit = xDbInn.getString("SITUACION");
      if (!Cooperativa.sCodigo.equals("00000")) xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE CLIENTE = '" + Cooperativa.sCodigo + "' AND TIPO = '" + sTipo + "' AND CLAVE = '" + sClave + "' AND ANO = '" + sAno + "'");
      else                                      xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE CLIENTE = '" + sCodigo          + "' AND TIPO = '" + sTipo + "' AND CLAVE = '" + sClave + "' AND ANO = '" + sAno + "'");
      while (xDbOut.MoveToNext()) {
        if (xDbOut.getString("RESTOSN").equals("N")) bResto = false;
        dImpPendiente -=  xDbOut.getDouble("COBRADO");
      }
      xDbOut.CursorClose();
      dImpPendiente = Util.DoubleDouble(dImpPendiente,2);
      // Unlike FacturasPendientes, negative remainders are also listed and summed here. Only
      // exactly zero is skipped.
      if (bResto && dImpPendiente != 0) {
        sVto   = xDbInn.getString("VTO");
        dPenCobro = dPenCobro + dImpPendiente;
        if (sSit.equals("I")) hRiesgos.add(new ItemDouble(R.drawable.inbook, "",     String.valueOf(dImpPendiente), "", sClave + " Documento",  "Vto " + Util.DateInverter(sVto)));
        else                  hRiesgos.add(new ItemDouble(R.drawable.book,   "",     String.valueOf(dImpPendiente), "", sClave + " Documento",  "Vto " + Util.DateInverter(sVto)));
      }
    }
    xDbInn.CursorClose();
    if (!Cooperativa.sCodigo.equals("00000")) xDbInn.ExecuteQuery("SELECT * FROM RGO WHERE CLIENTE = '" + Cooperativa.sCodigo + "'");
    else                                      xDbInn.ExecuteQuery("SELECT * FROM RGO WHERE CLIENTE = '" + sCodigo            + "'");
    while (xDbInn.MoveToNext()) {
      double dImp = xDbInn.getDouble("PENDIENTE");
      String sTip = xDbInn.getString("TIPO");
      String sCla = xDbInn.getString("CLAVE");
      String sAno = xDbInn.getString("ANO");
      String sVto = xDbInn.getString("VENCIMIENTO");
      // Rows are counted when their due date is "00000000" or not before today, so overdue RGO
      // items are left out.
      if (sVto.equals("00000000") || sVto.compareTo(sHoy) >= 0) {
        dImp = Util.DoubleDouble(dImp,2);
        dPenCobro = dPenCobro + dImp;
        if      (sTip.equals("p")) hRiesgos.add(new ItemDouble(R.drawable.pedido,      "",  String.valueOf(dImp),"", sCla + " Pedido",   "Vto " + Util.DateInverter(sVto)));
        else if (sTip.equals("a")) hRiesgos.add(new ItemDouble(R.drawable.albaran,     "",  String.valueOf(dImp), "", sCla + " Albaran",  "Vto " + Util.DateInverter(sVto)));
        else if (sTip.equals("F")) { hRiesgos.add(new ItemDouble(R.drawable.factura,   "",  String.valueOf(dImp), "", sCla + " Factura",  "Vto " + Util.DateInverter(sVto))); iNumFacturas += 1; }
        else if (sTip.equals("C")) hRiesgos.add(new ItemDouble(R.drawable.liquidacion, "",  String.valueOf(dImp), "", sCla + " Cheque",   "Vto " + Util.DateInverter(sVto)));
        else if (sTip.equals("P")) hRiesgos.add(new ItemDouble(R.drawable.liquidacion, "",  String.valueOf(dImp), "", sCla + " Pagare",   "Vto " + Util.DateInverter(sVto)));
        else if (sTip.equals("L")) hRiesgos.add(new ItemDouble(R.drawable.liquidacion, "",  String.valueOf(dImp), "", sCla + " Letra",    "Vto " + Util.DateInverter(sVto)));
        else                       hRiesgos.add(new ItemDouble(R.drawable.liquidacion, "",  String.valueOf(dImp), "", sCla + " Deuda",    "Vto " + Util.DateInverter(sVto)));
      }
    }
    xDbInn.CursorClose();
    if (!Cooperativa.sCodigo.equals("00000")) xDbOut.ExecuteQuery("SELECT RIESGO.*, ENVIOS.FECHA, ENVIOS.HORA FROM RIESGO LEFT JOIN ENVIOS ON RIESGO.ENVIO = ENVIOS.ENVIO WHERE CLIENTE = '" + Cooperativa.sCodigo + "'");
    else                                      xDbOut.ExecuteQuery("SELECT RIESGO.*, ENVIOS.FECHA, ENVIOS.HORA FROM RIESGO LEFT JOIN ENVIOS ON RIESGO.ENVIO = ENVIOS.ENVIO WHERE CLIENTE = '" + sCodigo          + "'");
    while (xDbOut.MoveToNext()) {
      String sFec = xDbOut.getString("FECHA");
      String sHor = xDbOut.getString("HORA");
      // Output rows count when ENVIO is 0, or when the joined send date and time is later than the
      // company's load date and time (compared as strings). For example, with a load date of
      // 20240110 at 0900, a row sent on the same date at 1000 counts.
      if (xDbOut.getInt("ENVIO") == 0 || sFec.compareTo(Global.xEmpresa.sFechaCarga) > 0 || (sFec.compareTo(Global.xEmpresa.sFechaCarga) == 0 && sHor.compareTo(Global.xEmpresa.sHoraCarga) > 0)) {
        double dImp = xDbOut.getDouble("PENDIENTE");
        String sTip = xDbOut.getString("TIPO");
        String sCla = xDbOut.getString("CLAVE");
        String sAno = xDbOut.getString("ANO");
        String sVto = xDbOut.getString("VENCIMIENTO");
        if (sVto.equals("00000000") || sVto.compareTo(sHoy) >= 0) {
          dImp = Util.DoubleDouble(dImp, 2);
          dPenCobro = dPenCobro + dImp;
          // The due date is shown as stored here, without Util.DateInverter, unlike the
          // input-database rows.
          if (sTip.equals("PED")) hRiesgos.add(new ItemDouble(R.drawable.pedido, "", String.valueOf(dImp), "", sCla + " Pedido", sVto));
          else                    hRiesgos.add(new ItemDouble(R.drawable.liquidacion, "", String.valueOf(dImp), "", sCla + " Cobro", sVto));
        }
      }
    }
    xDbOut.CursorClose();
    dPenCobro = Util.DoubleDouble(dPenCobro,2);
  }

  /**
   * Returns true when the current sCodigo has at least one PEDCAB row with PREVIOSN 'S'. It walks
   * every matching row and closes only the cursor, so the caller keeps the connection.
   */
  public static boolean PreviosPendientes(Sqlite xDbOut) {
    boolean bPrevios = false;
    xDbOut.ExecuteQuery("SELECT * FROM PEDCAB WHERE CLIENTE = '" + sCodigo + "' AND PREVIOSN = 'S'");
    while (xDbOut.MoveToNext()) bPrevios = true;
    xDbOut.CursorClose();
    return bPrevios;
  }

  /**
   * Sets bPedidos and bFacturas from whether any PEDCAB or FACCAB row exists for sCodigo. It
   * returns nothing, and it writes sError only on failure, so a message left by an earlier call
   * can remain.
   */
  public static void PedidosFacturas() {
    Sqlite xDbOut = null;
    try
    {
      bPedidos = false;
      bFacturas = false;
      xDbOut = new Sqlite(Global.xEmpresa.DbOut());
      xDbOut.ExecuteQuery("SELECT * FROM PEDCAB WHERE CLIENTE = '" + sCodigo + "'");
      while (xDbOut.MoveToNext()) {
        bPedidos = true;
      }
      xDbOut.CursorClose();
      xDbOut.ExecuteQuery("SELECT * FROM FACCAB WHERE CLIENTE = '" + sCodigo + "'");
      while (xDbOut.MoveToNext()) {
        bFacturas = true;
      }
      xDbOut.CursorClose();
    }
    catch (Exception e)
    {
      if (xDbOut != null) xDbOut.bTransaction = false;
      sError = e.getMessage();
    }
    finally
    {
      if (xDbOut != null) xDbOut.BaseClose();
    }
  }

}
