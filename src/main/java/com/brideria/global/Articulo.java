/*
 * Models one article as an order line: catalog data, ordered and served quantities in boxes,
 * pieces and kilos, price and discount fields, a VAT breakdown, promotions and stock. Read() loads
 * it from the inbound SQLite database in a fixed order: article row, VAT, last order, deposit and
 * negotiated lists, lots, default tariff, price templates and promotions. It then derives the
 * "initial" price fields and copies them into the current line fields when no order line is
 * selected. The class shares static state with Cliente, Cooperativa, Pedido and Global, and Read
 * writes Cliente.dDtoPie1..3, which later discount and promotion steps read. Each database method
 * opens its own Sqlite, stores exception text in sError and closes the connection in finally.
 */
package com.brideria.global;

import android.content.ContentValues;

import com.brideria.newges.R;

import java.util.ArrayList;
import java.util.List;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemPromocion;
import pkg.brideria.util.Util;

public class Articulo {
	//TIPO DE LINEA DE PEDIDO
	public static final String PIEZAS = "Piezas";
	public static final String CAJAS  = "Cajas";	
	//CONTROL DE CAJAS-PIEZAS
	public static final int PEDIDO = 0;
	public static final int SERVIDO = 1;
	//CANCELADO
	public static boolean bCerrar = false;

	//TABLA ART
	public  String 	   sError="";
	/**
	 * Article key; every query in this class filters on it, so it must be set before Read, Stock,
	 * Facturable, AddIvas or Favorito are called.
	 */
	public  String 	   sCodigo="";
	public  String 	   sDescripcion="";
	public  String 	   sObsArticulo="";
	public  String 	   sGrupo="";
	public  String 	   sVenta="";
	public  int 	   iPedCajas=0;
	public  int 	   iPedPiezas=0;
	public  double 	   dPedKilos=0;
	public  int 	   iSerCajas=0;
	public  int 	   iSerPiezas=0;
	public  double 	   dSerKilos=0;
	public  double 	   dPvp=0;
	public  double 	   dBnf=0;
	public  double 	   dDto1=0;
	public  double 	   dDto2=0;
	public  boolean    bDeposito=false;
	public  String 	   sObservacion="";
	public  String 	   sPromoTip="C";
	public  double 	   dPromoCtd = 0;
	/**
	 * When non-zero, AddIvas builds a single Iva from this and dPorRec instead of reading the
	 * per-article IVA table.
	 */
	public  double     dPorIva   = 0;
	public  double     dPorRec   = 0;
	public  String     sCesta    = Global.sSinCodigo;
	public  boolean    bAbono    = false;
	/**
	 * Current tariff code of the line; Read sets sIniTarifa to "D0", "C1".."C3" or "T1".."T3" and
	 * copies it here only when Pedido.iArticulo < 0.
	 */
	public  String 	   sTarifa = "T0";
	public  String 	   sPlantilla = Global.sSinCodigo;
	public  String    sUniKilo   = "U";
	public  String 	  sLote 	  = "";
	public  String 	  sCaducidad  = "";
	public  double 	  dPesoMed    = 0;
	/**
	 * Unit amount after bonus and both discounts, e.g. price 10, bonus 1, dto1 10 gives 9 then
	 * 8.1.
	 */
	public  double 	  dImporte = 0;
	public  double 	  dTotal   = 0;
	public  double    dStock   = 0;
	//TABLA IVA
	public List<Iva> hIvas = new ArrayList<Iva>();
	//TABLA IVA LINEA DE PEDIDO
	public  double 	   dImpBase=0;
	public  double 	   dImpIva=0;
	public  double 	   dImpRec=0;
	//DATOS INICIALES
	public  String     sIniTarifa = "T0";
	public  String     sIniPlantilla = Global.sSinCodigo;
	public  double     dIniPvp    = 0;
	public  double     dIniBnf    = 0;
	public  double     dIniDto1   = 0;
	public  double     dIniDto2   = 0;
	public  double     dIniImporte = 0;
	//PROVEEDOR
	public  String     sProveedor  = Global.sSinCodigo;
	public  String     sListaSN    = "N";
	public  boolean    bFavorito   = false;
	//PEDIDO SON DE CESTA
	public  boolean    bCesta = false;
	//MINIMO VENTA POR CAJAS
	public  int		   iUniCaja = 0;
	public  int		   iUniMinimas = 0;
	public  double	   dDtoMaximo = 0;
	/**
	 * Lowest allowed unit price, set by Read from a tariff and reduced by dDtoMaximo percent
	 * except for deposit lines.
	 */
	public  double	   dTarMinima = 0;
	//TARIFAS Y DESCUENTOS
	public  double	   dTarDeposito = 0;
	public  double	   dTarifa1  = 0;
	public  double	   dTarifa2  = 0;
	public  double	   dTarifa3  = 0;
	public  double	   dDtoTarifa1 = 0;
	public  double	   dDtoTarifa2 = 0;
	public  double	   dDtoTarifa3 = 0;
	//FACTURA LINEA DE PEDIDO
	public  String	   sTarFactura = "C";
	public  double	   dBnfMaxCaja = 0;
	//PRECIO COMPRA
	public  double	   dPvpCompra = 0;
	//ULTIMO PEDIDO
	public  double	   dUltPvp = 0;
	public  double	   dUltBnf = 0;
	public  double	   dUltDto1 = 0;
	public  double	   dUltDto2 = 0;
	//VENTA POR UNIDADES
	public  boolean	   bVtaUnidades = false;
	//Es un artiocno de archivo de lineas de cesta SIN CARGO
	public  boolean	   bSinCargo = false;
	//Informar de coste el artiulo para este cliente
	public  boolean    bInfCoste = false;
	//Informar si el articulo tiene el precio de vnta de catalogo
	public  boolean    bPvpCatalogo = false;
	//Modificada la linea de pedido
	public  boolean    bModificado = false;
	//Posicion del articulo al insertarlo en Lista
	public  int        iPosition = 0;
	/**
	 * Compared with "00000" in the same way as the other codes in this class; not written by Read.
	 */
	public  String     sPromocion = "00000";
	/**
	 * Rebuilt by Promociones; after a call its first entry is always the "Sin Promocion" item.
	 */
	public  ArrayList<ItemPromocion> hPromociones = new ArrayList<ItemPromocion>();
	//Clonar
	public Articulo Clone() {
		// Field-by-field copy; the VAT list gets new Iva objects built from each entry's dPorBase,
		// dPorIva and dPorRec, and each promotion is copied through ItemPromocion.Clone, so the
		// two lists are not shared with the copy.
		Articulo xNew = new Articulo();
		//TABLA ART
		xNew.sError       = sError;
		xNew.sCodigo      = sCodigo;
		xNew.sDescripcion = sDescripcion;
		xNew.sObsArticulo = sObsArticulo;
		xNew.sGrupo       = sGrupo;
		xNew.sVenta       = sVenta;
		xNew.iPedCajas    = iPedCajas;
		xNew.iPedPiezas   = iPedPiezas;
		xNew.dPedKilos    = dPedKilos;
		xNew.iSerCajas    = iSerCajas;
		xNew.iSerPiezas   = iSerPiezas;
		xNew.dSerKilos    = dSerKilos;
		xNew.dPvp         = dPvp;
		xNew.dBnf         = dBnf;
		xNew.dDto1        = dDto1;
		xNew.dDto2        = dDto2;
		xNew.bDeposito    = bDeposito;
		xNew.sObservacion = sObservacion;
		xNew.sPromoTip    = sPromoTip;
		xNew.dPromoCtd    = dPromoCtd;
		xNew.dPorIva      = dPorIva;
		xNew.dPorRec      = dPorRec;
		xNew.sCesta       = sCesta;
		xNew.bAbono       = bAbono;
		xNew.sTarifa      = sTarifa;
		xNew.sPlantilla   = sPlantilla;
		xNew.sUniKilo     = sUniKilo;
		xNew.sLote        = sLote;
		xNew.sCaducidad   = sCaducidad;
		xNew.dPesoMed     = dPesoMed;
		xNew.dImporte     = dImporte;
		xNew.dTotal       = dTotal;
		for (Iva xIva : hIvas) {
			xNew.hIvas.add(new Iva(xIva.dPorBase,xIva.dPorIva,xIva.dPorRec));
		}
		xNew.dImpBase     = dImpBase;
	    xNew.dImpIva      = dImpIva;
	    xNew.dImpRec      = dImpRec;
        //DATOS INICIALES
	    xNew.sIniTarifa = sIniTarifa;
	    xNew.sIniPlantilla = sIniPlantilla;
	    xNew.dIniPvp = dIniPvp;
	    xNew.dIniBnf = dIniBnf;
	    xNew.dIniDto1 = dIniDto1;
	    xNew.dIniDto2 = dIniDto2;
		xNew.dIniImporte = dIniImporte;
	    //PROVEEDOR
		xNew.sProveedor  = sProveedor;
		xNew.sListaSN    = sListaSN;
		xNew.bFavorito   = bFavorito;
		//PEDIDO SON DE CESTA
		xNew.bCesta    = bCesta;
		//MINIMO VENTA POR CAJAS
		xNew.iUniCaja     = iUniCaja;
		xNew.iUniMinimas  = iUniMinimas;
		xNew.dDtoMaximo   = dDtoMaximo;
		xNew.dTarMinima   = dTarMinima;
		xNew.dTarDeposito = dTarDeposito;
		xNew.dTarifa1     = dTarifa1;
		xNew.dTarifa2     = dTarifa2;
		xNew.dTarifa3     = dTarifa3;
		xNew.dDtoTarifa1  = dDtoTarifa1;
		xNew.dDtoTarifa2  = dDtoTarifa2;
		xNew.dDtoTarifa3  = dDtoTarifa3;
		//FACTURA LINEA DE PEDIDO
		xNew.sTarFactura  = sTarFactura;
		//VENTA POR UNIDADES
		xNew.bVtaUnidades = bVtaUnidades;
		//MAXIMO BNF CAJA
		xNew.dBnfMaxCaja  = dBnfMaxCaja;
		//PRECIO DE COMPRA
		xNew.dPvpCompra  = dPvpCompra;
		//ULTIMO PEDIDO
		xNew.dUltPvp      = dUltPvp;
		xNew.dUltBnf      = dUltBnf;
		xNew.dUltDto1     = dUltDto1;
		xNew.dUltDto2     = dUltDto2;
		//ARTICULO SIN CARGO
		xNew.bSinCargo    =bSinCargo;
		//INFORMAR DEL COSTE DEL ARTICULO PARA ESTE CLIENTE
		xNew.bInfCoste    = bInfCoste;
		//INFORMAR del PVP de catalogo para este artiiculo
		xNew.bPvpCatalogo = bPvpCatalogo; 
		//MODIFICADO
		xNew.bModificado  = bModificado;
		//POSITION
		xNew.iPosition = iPosition;
		//PROMOCIONES
		xNew.sPromocion = sPromocion;
		for (ItemPromocion xItem : hPromociones) {
			xNew.hPromociones.add(xItem.Clone());
		}
		return xNew;
	}
	//PVP A CERO 
	public void PvpCero(){
		// Clears only price and amount fields; quantities, tariff and template codes, VAT data and
		// the promotion list are left as they were.
		dPvp    = 0;
		dBnf    = 0;
		dDto1   = 0;
		dDto2   = 0;
		dPromoCtd = 0;
		dImporte = 0;
		dTotal   = 0;
	}
	//IMPORTE CON DTO PIE
	public double ImporteDtoPie() {
		// Applies Cliente.DtoPie() as a percentage to dImporte and passes the result to
		// Util.DoubleDouble with 3; e.g. dImporte 10 and DtoPie 5 give 10 - 0.5 = 9.5. A value of
		// 0 or less returns dImporte unchanged.
		if (Cliente.DtoPie() > 0) {
			return  Util.DoubleDouble(dImporte-(dImporte*Cliente.DtoPie()/100),3);
		} else {
			return dImporte;
		}
	}
	//TOTAL CON DTO PIE
	public double TotalDtoPie() {
		// Same discount as ImporteDtoPie but on dTotal with 2 as the Util.DoubleDouble argument;
		// CalculoIva uses this when asked for net amounts.
		if (Cliente.DtoPie() > 0) {
			return  Util.DoubleDouble(dTotal-(dTotal*Cliente.DtoPie()/100),2);
		} else {
			return dTotal;
		}
	}
	//COMPROBAR SI EL ARTICULO TIENE PORCENTAJES DE IVA
	public boolean ComprobarIva(){
		// True when the article has a flat VAT percentage or when AddIvas has filled at least one
		// Iva entry; an empty list with dPorIva 0 gives false.
		boolean bOki = false;
		if (dPorIva>0) {
			bOki = true;
		} else { 
			if (hIvas.size() > 0) {
				bOki = true;
			}
		}
		return bOki;
	}
	//CALCULA LOS VALORES DE IMPORTE DE IVA
	public void CalculoIva(boolean bNeto,boolean bIva,boolean bRec) {
		// Totals are reset first so repeated calls do not accumulate; hIvas must already be filled
		// by AddIvas, otherwise all three stay 0.
		this.dImpBase = 0;
		this.dImpIva  = 0;
		this.dImpRec  = 0;
		double dPvp;
		// bNeto chooses the line total after the footer discount; otherwise the raw dTotal is
		// split.
		if (bNeto) {
			dPvp = TotalDtoPie();
		} else {
			dPvp = dTotal;
		}
		// Every Iva receives the same line total and computes its own share; the shares are summed
		// and then passed to Util.DoubleDouble with 2.
		for (Iva xIva: hIvas) {
			xIva.Calculo(dPvp, bIva,bRec);
			this.dImpBase += xIva.dImpBase;
			this.dImpIva  += xIva.dImpIva;
			this.dImpRec  += xIva.dImpRec;
		}
		this.dImpBase = Util.DoubleDouble(this.dImpBase,2);
		this.dImpIva  = Util.DoubleDouble(this.dImpIva,2);
		this.dImpRec  = Util.DoubleDouble(this.dImpRec,2);
	}
	//COMPROBAR SI EL ARTICULO ES FACTURABLE
	public boolean Facturable() {
	  	// True only when an IVA row exists for the article and its IVA1 is above 0; a missing row
	  	// or any exception yields false.
	  	boolean bOki    = false;	  	
	  	Sqlite xDbInn = null;
		try{
			//BASE DATOS
      		xDbInn = new Sqlite(Global.xEmpresa.DbInn());
      		xDbInn.ExecuteQuery("SELECT * FROM IVA WHERE ARTICULO = '" + sCodigo + "'");
     		if (xDbInn.MoveToNext()) {
     			if (xDbInn.getDouble("IVA1") > 0) {
     				bOki = true;
     			}
     		}
     		xDbInn.CursorClose();
     	} catch (Exception Exc) {
     		if (xDbInn != null) {
				xDbInn.bTransaction = false;
			}
     		bOki = false;
     	} finally {
     		if (xDbInn != null) {
				xDbInn.BaseClose();
			}
     	}
     	return bOki;
	}
	//CONVERSION ENTRE CAJAS Y PIEZAS
	public void CajasPiezas(int iSobre,String sEntrada) {
		// Does nothing when iUniCaja is 0 or less, so articles without a box size keep boxes and
		// pieces independent.
		if (iUniCaja > 0) {
			// Boxes entered: pieces = boxes × iUniCaja, e.g. 3 boxes of 12 give 36 pieces.
			if (sEntrada.equals(CAJAS)) {
				if (iSobre==SERVIDO) {
					if (this.iSerCajas != 0 ) {
						this.iSerPiezas = this.iSerCajas*this.iUniCaja;
					} else {
						this.iSerPiezas = 0;
					}
				} else {
					if (this.iPedCajas != 0 ) {
						this.iPedPiezas = this.iPedCajas*this.iUniCaja;
					} else {
						this.iPedPiezas = 0;
					}
				}
			} else {
				// Pieces entered: boxes are set only when pieces are an exact multiple, e.g. 24 of
				// 12 gives 2 boxes, while 30 gives 0 boxes because 30 % 12 is 6.
				if (iSobre==SERVIDO) {
					if (this.iSerPiezas%this.iUniCaja == 0 ) {
						this.iSerCajas = this.iSerPiezas/this.iUniCaja;
					} else {
						this.iSerCajas = 0;
					}
				} else {
					if (this.iPedPiezas%this.iUniCaja == 0 ) { 
						this.iPedCajas = this.iPedPiezas/this.iUniCaja;
					} else {
						this.iPedCajas = 0;
					}
				}
			}
		}
	}
	//ADD IVAS 
	public void AddIvas(Sqlite xDbInn){
		// The list is always cleared first, so this overload replaces any earlier VAT entries.
		hIvas.clear();
		if(dPorIva == 0) {
	      	// Uses the second cursor methods (ExecuteQueryDos, MoveToNextDos, CursorCloseDos) of
	      	// the caller's connection; the caller keeps ownership and closes the connection.
	      	xDbInn.ExecuteQueryDos("SELECT * FROM IVA WHERE ARTICULO = '" + sCodigo + "'");
	     	if (xDbInn.MoveToNextDos()) {
	     		// Up to four base/rate pairs are read; a pair is added only when its base is above
	     		// 0, and its surcharge rate is passed as 0.
	     		if (xDbInn.getDoubleDos("BASE1") > 0) {
	     			hIvas.add(new Iva(xDbInn.getDoubleDos("BASE1"),xDbInn.getDoubleDos("IVA1"),0));
	     		}
	     		if (xDbInn.getDoubleDos("BASE2") > 0) {
	     			hIvas.add(new Iva(xDbInn.getDoubleDos("BASE2"),xDbInn.getDoubleDos("IVA2"),0));
	     		}
	     		if (xDbInn.getDoubleDos("BASE3") > 0) {
	     			hIvas.add(new Iva(xDbInn.getDoubleDos("BASE3"),xDbInn.getDoubleDos("IVA3"),0));
	     		}
	     		if (xDbInn.getDoubleDos("BASE4") > 0) {
	     			hIvas.add(new Iva(xDbInn.getDoubleDos("BASE4"),xDbInn.getDoubleDos("IVA4"),0));
	     		}
	     	} else {
        		// No IVA row for the article, so a single entry is built from dPorIva and dPorRec,
        		// which is 0 on this branch.
        		hIvas.add(new Iva(dPorIva,dPorRec));
        	}
	     	xDbInn.CursorCloseDos();
		} else {
			hIvas.add(new Iva(dPorIva,dPorRec));
		}
	}
	/**
	 * Opens a connection only when dPorIva is 0 and delegates to the overload above; returns false
	 * and fills sError if the connection or query throws.
	 */
	public boolean AddIvas(){
		Sqlite        xDbInn    = null;	 
	 	boolean       bOki      = true;
	 	if(dPorIva == 0) {
		 	try{
		 	   sError = "";
		 	   //BASE DATOS
		 	   xDbInn = new Sqlite(Global.xEmpresa.DbInn());
		 	   AddIvas(xDbInn);
		    } catch (Exception Exc) {
		        if (xDbInn != null) {
				   xDbInn.bTransaction = false;
				}
		        sError = Exc.toString();
		        bOki   = false;
		    } finally {
		    	if (xDbInn != null) {
					xDbInn.BaseClose();
				}
		    }
	 	} else {
	 		// Flat-rate branch: appends one Iva without clearing hIvas first, unlike the overload.
	 		hIvas.add(new Iva(dPorIva,dPorRec));
	 	}
	    return bOki;
	}	
	//STOCK DE UN ARTICULO
	public int Stock(){
     	// Stock = sum of EUNIDADES in ENTART (inbound DB) minus sum of SUNIDADES in SALART
     	// (outbound DB), e.g. 50 in and 65 out gives -15, returned as 0. Any exception returns -1
     	// with sError set, so callers can tell a failure from an empty stock.
     	Sqlite        xDbInn    = null;
     	Sqlite        xDbOut    = null;
     	int           iStk      = 0;
     	sError = "";
     	try{
     		sError = "";
     		//BASE DATOS
     		xDbInn = new Sqlite(Global.xEmpresa.DbInn());
            xDbInn.ExecuteQuery("SELECT * FROM ENTART WHERE ARTICULO = '" + sCodigo + "'");
            while (xDbInn.MoveToNext()) {
                	iStk += xDbInn.getInt("EUNIDADES");
            }  
            xDbInn.CursorClose();
            //BASE DATOS
            xDbOut = new Sqlite(Global.xEmpresa.DbOut());
            xDbOut.ExecuteQuery("SELECT * FROM SALART WHERE ARTICULO = '" + sCodigo + "'");
            while (xDbOut.MoveToNext()) {
                	iStk -= xDbOut.getInt("SUNIDADES");
            }  
            xDbOut.CursorClose();
           	if (iStk < 0) {
           		iStk = 0;
           	}
         } catch (Exception Exc) {
        	if (xDbInn != null) {
				xDbInn.bTransaction = false;
			}
        	if (xDbOut != null) {
				xDbOut.bTransaction = false;
			}
        	iStk = -1;
            sError = Exc.toString();
         } finally {
         	if (xDbInn != null) {
				xDbInn.BaseClose();
			}
         	if (xDbOut != null) {
				xDbOut.BaseClose();
			}
		 }
        return iStk;
	}
	//LEER DE BASE DE DATOS
	public boolean Read() {
          // The order of the steps matters: the ART row supplies sProveedor and the tariffs, the
          // deposit check sets sTarFactura that Plantilla filters on, Plantilla sets dIniPvp that
          // Promociones falls back to, and the catalog step uses the discounts written in the
          // deposit step. Returns false with sError on any exception; steps already done stay
          // applied.
          Sqlite        xDbInn    = null;
          boolean       bOki      = true;
          boolean       bPlaOK    = false;
          boolean       bPrmOK    = false;
          
          try {
        	    sError = "";
            	//BASE DATOS
                xDbInn = new Sqlite(Global.xEmpresa.DbInn());
                xDbInn.ExecuteQuery("SELECT * FROM ART WHERE ARTICULO = '" + sCodigo + "'");
            	// When no ART row matches, the fields keep their previous values and the remaining
            	// steps still run with them.
            	if (xDbInn.MoveToNext()) {
            		sProveedor  = xDbInn.getString("PROVEEDOR");
            		sCodigo     = xDbInn.getString("ARTICULO");
            		sDescripcion= xDbInn.getString("DESCRIPCION");
            		sObsArticulo = xDbInn.getString("OBSERVACION");
            		sGrupo      = xDbInn.getString("GRUPO");
            		dTarDeposito= xDbInn.getDouble("TARDEP");
            		dTarifa1    = xDbInn.getDouble("TARIFA1");
            		dTarifa2    = xDbInn.getDouble("TARIFA2");
            		dTarifa3    = xDbInn.getDouble("TARIFA3");
            		dDtoTarifa1 = xDbInn.getDouble("DTO1");
            		dDtoTarifa2 = xDbInn.getDouble("DTO2");
            		dDtoTarifa3 = xDbInn.getDouble("DTO3");
            		sVenta      = xDbInn.getString("VENTA");
            		dPorIva     = xDbInn.getDouble("PIVA");
            		dPorRec     = xDbInn.getDouble("PREC");
            		sUniKilo    = xDbInn.getString("UNIKILO");
            		iUniMinimas = xDbInn.getInt("UNIMINV");
            		iUniCaja    = xDbInn.getInt("UNICAJA");
            		dPvpCompra  = xDbInn.getDouble("ULTPC");
            		dDtoMaximo  = xDbInn.getDouble("DTONETOMAX");
            		// UNISN and FAVORITO map to booleans only for the exact value "S"; anything
            		// else is false.
            		bVtaUnidades= (xDbInn.getString("UNISN").equals("S"));
            		dBnfMaxCaja = xDbInn.getDouble("BMAXCJ");
            		dPesoMed    = xDbInn.getDouble("PMUNI");
            		bFavorito   =(xDbInn.getString("FAVORITO").equals("S"));
            	}
            	xDbInn.CursorClose();
            	//LEER LOS DATOS DEL IVA
            	AddIvas(xDbInn);
            	//LEER ULTIMO PEDIDO REALIZADO
            	xDbInn.ExecuteQuery("SELECT * FROM HIS WHERE CLIENTE = '" + Cliente.sCodigo + "' AND ARTICULO = '" + sCodigo + "'");
            	if (xDbInn.MoveToNext()) {
            		dUltPvp   = xDbInn.getDouble("ULTPVP1");
            		dUltBnf   = xDbInn.getDouble("ULTBON1");
            		dUltDto1  = xDbInn.getDouble("ULTDTO11");
            		dUltDto2  = xDbInn.getDouble("ULTDTO21");
            		if (dUltPvp==0) {
            			dUltPvp = xDbInn.getDouble("ULTPRECIO");	
            		}
            	}
            	xDbInn.CursorClose(); 
            	//LEER EL DEPOSITOS
            	//FACTURAR EN COOPERATIVA
            	if (Cooperativa.sCodigo.equals("00000")) {
            		xDbInn.ExecuteQuery("SELECT * FROM DEP WHERE CLIENTE = '" + Cliente.sCodigo + "' AND DEPOSITO = '" + sProveedor + "'");
            	} else {
            		xDbInn.ExecuteQuery("SELECT * FROM DEP WHERE CLIENTE = '" + Cooperativa.sCodigo + "' AND DEPOSITO = '" + sProveedor + "'");
            	}
            	// A deposit row makes this a "D" line and loads its footer discounts into Cliente;
            	// without one the line is "C", the provider becomes "00000" and
            	// Cliente.dComPie1..3 are copied in. These are static Cliente fields, so they stay
            	// as set by the last article read.
            	if (xDbInn.MoveToNext()) {
            		sTarFactura   = "D";
            		bDeposito     = true;
            		sListaSN      = xDbInn.getString("LISTANEG");
            		Cliente.dDtoPie1     = xDbInn.getDouble("DTOPIE1");
            		Cliente.dDtoPie2     = xDbInn.getDouble("DTOPIE2");
            		Cliente.dDtoPie3     = xDbInn.getDouble("DTOPIE3");
            	} else {
            		sTarFactura   = "C";
            		sListaSN      = "N";
            		bDeposito     = false;
            		sProveedor    = "00000";
            		Cliente.dDtoPie1     = Cliente.dComPie1;
            		Cliente.dDtoPie2     = Cliente.dComPie2;
            		Cliente.dDtoPie3     = Cliente.dComPie3;
            	}
            	xDbInn.CursorClose();
            	// With a negotiated list ("S"), the article must appear in NEG for this deposit
            	// and client; if not, the line reverts to "C" exactly as when no deposit row
            	// exists.
            	if (sListaSN.equals("S")) {
            		//FACTURAR EN COOPERATIVA
            		if (Cooperativa.sCodigo.equals("00000")) {
            			xDbInn.ExecuteQuery("SELECT * FROM NEG WHERE DEPOSITO = '" + sProveedor + "' AND CLIENTE = '" + Cliente.sCodigo + "' AND ARTICULO = '" + sCodigo + "'");
            		} else {
            			xDbInn.ExecuteQuery("SELECT * FROM NEG WHERE DEPOSITO = '" + sProveedor + "' AND CLIENTE = '" + Cooperativa.sCodigo + "' AND ARTICULO = '" + sCodigo + "'");
            		}
                	if (!xDbInn.MoveToNext()) {
                		sTarFactura  = "C";
                		bDeposito    = false;
                   		sProveedor   = "00000";
                		Cliente.dDtoPie1     = Cliente.dComPie1;
                		Cliente.dDtoPie2     = Cliente.dComPie2;
                		Cliente.dDtoPie3     = Cliente.dComPie3;
                	}
                	xDbInn.CursorClose();
            	}
            	//LOTES
            	xDbInn.ExecuteQuery("SELECT * FROM LOTART WHERE (CLIENTE = '"
            	          		    + Cliente.sCodigo  + "' OR CLIENTE = '"
            	          		    + Cooperativa.sCodigo + "' OR CLIENTE = '00000') " 
            		                +"AND DEPOSITO = '" + sProveedor          + "' AND ARTICULO = '"
            		                + sCodigo + "' AND REGALO <> 'S' AND DESDEFEC <= '"
            		                + Util.FechaSistema()    + "' AND HASTAFEC >= '"
            		                + Util.FechaSistema() + "'");
            	if (xDbInn.MoveToNext()) {
            		bCesta = true;
            	}
            	xDbInn.CursorClose();  
            	//TARIFA Y DTO POR DEFECTO
            	if (sTarFactura.equals("D")) {
            		dIniPvp   = dTarDeposito;
            		sIniTarifa = "D0";
            	} else {
            		if (Cliente.sQuienFactura.equals("T")) {
            			switch (Cooperativa.iTarifa) {
            			case 2:
                			sIniTarifa = "C2";
                    		dIniPvp    = dTarifa2;
                    		dIniDto1   = dDtoTarifa2;
            				break;
            			case 3:
                			sIniTarifa = "C3";
                    		dIniPvp    = dTarifa3;
                    		dIniDto1   = dDtoTarifa3;
            				break;
            			default:
            				sIniTarifa = "C1";
                      		dIniPvp    = dTarifa1;
                      		dIniDto1   = dDtoTarifa1;
            				break;	
            				
            			}
            		} else {
            			switch (Cliente.iTarifa) {
            			case 2:
                			sIniTarifa = "T2";
                    		dIniPvp    = dTarifa2;
                    		dIniDto1   = dDtoTarifa2;
            				break;
            			case 3:
                			sIniTarifa = "T3";
                    		dIniPvp    = dTarifa3;
                    		dIniDto1   = dDtoTarifa3;
            				break;
            			default:
            				sIniTarifa = "T1";
                      		dIniPvp    = dTarifa1;
                      		dIniDto1   = dDtoTarifa1;
            				break;	
            			}
                	}
            	}
            	// Example for a "C" line with iTarDtoMaximo 1, dTarifa1 10 and dDtoMaximo 20:
            	// dTarMinima = 10 - 2 = 8. Any other iTarDtoMaximo keeps dIniPvp; deposit lines
            	// keep dIniPvp with no reduction.
            	dTarMinima = dIniPvp;
            	if (sTarFactura.equals("C")) {
	            	switch (Global.xEmpresa.iTarDtoMaximo) {
	    			case 1:
	    				dTarMinima = dTarifa1; 
	    				break;
	    			case 2:
	    				dTarMinima = dTarifa2; 
	    				break;
	    			case 3:
	    				dTarMinima = dTarifa3; 
	    				break;
	    			}
            	}
            	if (!sTarFactura.equals("D")) {
            		dTarMinima = dTarMinima-(dTarMinima*dDtoMaximo/100);
            	}
            	// dIniBnf and dIniDto2 are not set in the tariff step above, so they keep their
            	// current values. Example with price 10, bonus 1, dto1 10, dto2 5: 9, then 8.1,
            	// then 7.695.
            	dIniImporte = dIniPvp-dIniBnf;
            	dIniImporte = dIniImporte-(dIniImporte*dIniDto1/100);
            	dIniImporte = dIniImporte-(dIniImporte*dIniDto2/100);
            	//PLANTILLAS Y TARIFAS
            	bPlaOK = Plantilla(xDbInn,Cliente.sCodigo);
            	if (!bPlaOK && !Cooperativa.sCodigo.equals("00000")) {
            		bPlaOK = Plantilla(xDbInn,Cooperativa.sCodigo);
            	}
            	if (!bPlaOK && !Cliente.sPromocion.equals("00000")) {
            		bPlaOK = Plantilla(xDbInn,Cliente.sPromocion);
            	}
            	if (!bPlaOK) {
            		bPlaOK = Plantilla(xDbInn,"00000");
            	}
            	//DESCUENTOS DE PIE
        		double dDtoPie = Cliente.dDtoPie1;
        		dDtoPie = dDtoPie+(Cliente.dDtoPie2-Cliente.dDtoPie2*dDtoPie/100);
        		dDtoPie = Util.DoubleDouble(dDtoPie+(Cliente.dDtoPie3-Cliente.dDtoPie3*dDtoPie/100),3);
            	//PROMOCIONES
            	bPrmOK = Promociones(xDbInn,Cliente.sCodigo);
            	if (!bPrmOK && !Cooperativa.sCodigo.equals("00000")) {
            		bPrmOK = Promociones(xDbInn,Cooperativa.sCodigo);
            	}
            	if (!bPrmOK && !Cliente.sPromocion.equals("00000")) {
            		bPrmOK = Promociones(xDbInn,Cliente.sPromocion);
            	}
            	if (!bPrmOK) {
            		bPrmOK = Promociones(xDbInn,"00000");
            	}
            	//Precio de catalogo: deshacer los descuentos de pie
            	if (bPvpCatalogo) {
            		dIniPvp = dIniPvp*100/(100-Cliente.dDtoPie3);
            		dIniPvp = dIniPvp*100/(100-Cliente.dDtoPie2);
            		dIniPvp = dIniPvp*100/(100-Cliente.dDtoPie1);
            		dIniPvp = Util.DoubleDouble(dIniPvp,3);
            	}
            	//SIN LINEA DE PEDIDO SELECCIONADA COGER LOS DATOS INICIALES
            	if (Pedido.iArticulo < 0) {
            		this.sTarifa   = this.sIniTarifa;
            		this.sPlantilla= this.sIniPlantilla;
            		this.dPvp      = this.dIniPvp;
            		this.dBnf      = this.dIniBnf;
            		this.dDto1     = this.dIniDto1;
            		this.dDto2     = this.dIniDto2;
            		this.dImporte  = this.dIniImporte;
            	}
            } catch (Exception Exc) {
            	if (xDbInn != null) {
					xDbInn.bTransaction = false;
				}
            	bOki   = false;
             	sError = Exc.toString();
            } finally {
            	if (xDbInn != null) {
					xDbInn.BaseClose();
				}
            }
            return bOki;
	}
	//LEER DE  PLANTILLAS DE PRECIOS
	private boolean Plantilla(Sqlite xDbInn,String sCliente) {
		// Among CDC rows valid today for the given code and sTarFactura, keeps the one with the
		// lowest net amount; returns true when at least one row was taken.
		boolean bOki = false;
        double  dOldImporte = 0;
        String sFecha = Util.FechaSistema();
        try {
        	sError   = "";
        	xDbInn.ExecuteQuery("SELECT * FROM CDC WHERE COMDEPFLAG = '" 
        	                    + sTarFactura    + "' AND ARTICULO = '" + sCodigo
        	                    + "' AND CLIENTE = '"      + sCliente    + "' AND DESDEFEC <= '" 
        	                    + sFecha + "' AND HASTAFEC >= '"
        	                    + sFecha + "'");
            while (xDbInn.MoveToNext()) {
            	double dPltPvp = xDbInn.getDouble("PVP");
            	// A template price of 0 means "use the tariff price already in dIniPvp".
            	if (dPltPvp==0) {
            		dPltPvp = dIniPvp;	
            	}
            	double dPltImporte;
            	//PRECIO DE CATALOGO 
            	boolean bCatalogo = xDbInn.getString("CATALOGO").equals("S");
                // Catalog rows take the price as it is; others subtract the bonus and then apply
                // DTO1 and DTO2 one after the other.
                if (bCatalogo) {	
                	dPltImporte = dPltPvp;
                } else {
                	dPltImporte = dPltPvp-xDbInn.getDouble("BONIF");
                	dPltImporte = dPltImporte-dPltImporte*xDbInn.getDouble("DTO1")/100;
                	dPltImporte = dPltImporte-dPltImporte*xDbInn.getDouble("DTO2")/100;
                }
            	// A row replaces the current choice only when it is strictly cheaper, so on a tie
            	// the first row wins; while dOldImporte is 0 (no row yet, or a chosen row netted
            	// 0) the next row is always taken.
            	if (dOldImporte != 0 && dPltImporte >= dOldImporte) {
            		continue;
            	}
            	bOki = true;
            	bPvpCatalogo = bCatalogo;
            	dOldImporte = dPltImporte;
        		dIniPvp     = dPltPvp;
                dIniImporte = dPltImporte;
            	sIniPlantilla  = xDbInn.getString("PLANTILLA");
            	// Catalog rows clear the initial bonus and discounts so the price is not
            	// discounted again.
            	if (bPvpCatalogo) {
                	dIniBnf     = 0;
                	dIniDto1    = 0;
                	dIniDto2    = 0;
            	} else {
                	dIniBnf     = xDbInn.getDouble("BONIF");
                	dIniDto1    = xDbInn.getDouble("DTO1");
                	dIniDto2    = xDbInn.getDouble("DTO2");
            	}
            }  
            xDbInn.CursorClose();
        } catch (Exception Exc) { 
        	sError = Exc.toString();
        }
        return bOki;
	}
	//LEER DE  PROMOCIONES
	public boolean Promociones(Sqlite xDbInn,String sCliente) {
		// Returns true only when at least one new promotion entry was appended; replacing an entry
		// with the same offer does not set it.
		boolean bOki = false;
        String  sFecha = Util.FechaSistema();
        try {
        	sError = "";
        	hPromociones.clear();
        	// Placeholder entry added before any rows, so the list is never empty after a call,
        	// even when the query throws.
        	ItemPromocion xItem = new ItemPromocion();
        	xItem.sDescripcion = "Sin Promocion";
        	hPromociones.add(xItem);
        	xDbInn.ExecuteQuery("SELECT * FROM PRM WHERE ARTICULO = '" + sCodigo 
        	                  + "' AND CLIENTE = '" + sCliente 
        	                  + "' AND DESDEFEC <= '" + sFecha 
        	                  + "' AND HASTAFEC >= '" + sFecha + "'");
            while (xDbInn.MoveToNext()) {
            	xItem = new ItemPromocion();
        		xItem.sCajaPieza   = xDbInn.getString("CAJAPIEZA");
        		xItem.sPromocion   = xDbInn.getString("PROMOCION");
        		xItem.iEntrega     = xDbInn.getInt("ENTREGA");
        		xItem.iRegala      = xDbInn.getInt("REGALA");
        		xItem.dPvp         = xDbInn.getDouble("PVP");
        		xItem.dBnf         = xDbInn.getDouble("BONIF");
        		xItem.dDto1        = xDbInn.getDouble("DTO1");
        		xItem.dDto2        = xDbInn.getDouble("DTO2");
        		// Label shows paid and free units, e.g. ENTREGA 3 and REGALA 1 give "2+1".
        		xItem.sDescripcion = String.valueOf(xItem.iEntrega-xItem.iRegala) + "+" + String.valueOf(xItem.iRegala);
        		if (xItem.sCajaPieza.equals("C")) {
        			xItem.iImagen = R.drawable.caja;
        		} else {
        			xItem.iImagen = R.drawable.pieza;
        		}
        		// A promotion price of 0 inherits the initial price, tariff and template; bonus
        		// and discounts are inherited only when all three are 0 in the row.
        		if (xItem.dPvp==0) {
                	xItem.dPvp       = dIniPvp;
                	xItem.sTarifa    = sIniTarifa;
                	xItem.sPlantilla = sIniPlantilla;
                	if (xItem.dBnf==0 && xItem.dDto1==0 && xItem.dDto2==0) {
                		xItem.dBnf  = dIniBnf;
                		xItem.dDto1 = dIniDto1;
                		xItem.dDto2 = dIniDto2;
                	}
        		}
            	xItem.dImporte = xItem.dPvp-xItem.dBnf;
            	xItem.dImporte = xItem.dImporte-(xItem.dImporte*xItem.dDto1/100);
            	xItem.dImporte = xItem.dImporte-(xItem.dImporte*xItem.dDto2/100);
            	xItem.dImporte = Util.DoubleDouble(xItem.dImporte,3);
            	xItem.dNeto    = xItem.dImporte;
            	// Effective unit price over the whole offer, e.g. dImporte 9 with 3 delivered and
            	// 1 free gives 9*2/3 = 6; dNeto then applies the three footer discounts in turn.
            	xItem.dPromocion = Util.DoubleDouble(xItem.dImporte*(xItem.iEntrega-xItem.iRegala)/xItem.iEntrega,2);
            	xItem.dNeto = xItem.dNeto-(xItem.dNeto*Cliente.dDtoPie1/100);
            	xItem.dNeto = xItem.dNeto-(xItem.dNeto*Cliente.dDtoPie2/100);
            	xItem.dNeto = xItem.dNeto-(xItem.dNeto*Cliente.dDtoPie3/100);
            	xItem.dNeto = Util.DoubleDouble(xItem.dNeto,3);
            	//COMPROBAR QUE NO EXISTE
            	boolean bOk = true;
            	for (int i =0;i<hPromociones.size();i++) {
            		if (hPromociones.get(i).iEntrega==xItem.iEntrega && hPromociones.get(i).iRegala==xItem.iRegala) {
            			bOk = false;
            			if (hPromociones.get(i).dPromocion >= xItem.dPromocion) {
            				hPromociones.set(i, xItem);
            			}
            			break;
            		}
            	}
            	if (bOk) {
            		hPromociones.add(xItem);
            		bOki = true;
            	}
            }  
            xDbInn.CursorClose();
        } catch (Exception Exc) {
        	sError = Exc.toString();
        }
        return bOki;
	}
	//ARTICULO FAVORITO
	public boolean Favorito() {
        // Writes the bFavorito flag to the ART table of the inbound DB, then mirrors it in the ART
        // table of the Global.xEmpresa.DbGes() database: inserts code and description when set,
        // deletes by CODIGO when cleared.
        Sqlite        xDbInn    = null;
        Sqlite        xDbFav    = null;
        boolean       bOki      = true;
        
    	try {
    		sError = "";
        	//BASE DATOS
            xDbInn = new Sqlite(Global.xEmpresa.DbInn());
            xDbFav = new Sqlite(Global.xEmpresa.DbGes());
            
            String sFav;
            if (bFavorito) {
            	sFav = "S";
            } else {
            	sFav = "N";
            }
            ContentValues xVArt = new ContentValues();
            xVArt.put("FAVORITO", sFav);
        	// The flag update runs before the insert or delete; if the second step throws, the
        	// flag change has already been issued and the method returns false with sError.
        	xDbInn.Update("ART", xVArt, "ARTICULO", sCodigo);
            if (bFavorito) {
                ContentValues xVAdd = new ContentValues();
                xVAdd.put("CODIGO",sCodigo);
                xVAdd.put("DESCRIPCION",sDescripcion);
            	xDbFav.Insert("ART", xVAdd);
            } else {
            	xDbFav.Delete("ART", "CODIGO", sCodigo);
            }
        } catch (Exception Exc) {
        	if (xDbInn != null) {
				xDbInn.bTransaction = false;
			}
        	bOki   = false;
         	sError = Exc.toString();
        } finally {
        	if (xDbInn != null) {
				xDbInn.BaseClose();
			}
        	if (xDbFav != null) {
				xDbFav.BaseClose();
			}
        }
        return bOki;
	}
}
