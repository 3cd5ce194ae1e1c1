/*
 * Checks the current scanner reading held in Lectura against the open order in Pedido, then shares
 * its pieces, boxes and kilos out over the order lines. Aplicar runs its checks in a fixed order:
 * article, pieces, stock, ordered quantity (PEDIR mode only), weight, lot and expiry. At the first
 * failure it sets iError and returns false. Otherwise Asignar moves quantities from Lectura onto
 * lines, draining Lectura as it goes. All state is static and is reset at the start of each
 * Aplicar call.
 */
package com.brideria.global;

import java.util.Date;

import pkg.brideria.layout.ItemLote;
import pkg.brideria.pistola.Lectura;
import pkg.brideria.util.Util;

//----------------------------------------------------------------------------
/**
 *	Validacion y asignacion de las lecturas a las lineas del pedido
*/

public class Servir {
	
  /**
   * Each code is an index into vsError. Index 11 has no constant and holds an empty string.
   */
  static public final int SIN        = 0;
  static public final int OKI        = 1;
  static public final int ARTNOEXI   = 2;
  static public final int ARTNOPED   = 3;
  static public final int UNINOPED   = 4;
  static public final int LECNOUNI   = 5;
  static public final int KILINMAL   = 6;
  static public final int KILSIDSV   = 7;
  static public final int LOTNOLEC   = 8;
  static public final int FECNOEXI   = 9;
  static public final int ARTSICAD   = 10;
  static public final int ARTMNCAD   = 12;
  static public final int UNINOSTK   = 13;
  static public final int UNIMXLOT   = 14;
  static public final int LOTNOEXI   = 15;
  static public final int ARTNOLEC   = 16;
  static public final int ARTNOFAC   = 17;
  static public final int UNINOASI   = 18;

  /**
   * Recomputed on each Aplicar call and still readable after it returns false.
   */
  static public int      iStock      = 0;
  static public int      iPendiente  = 0;
  static public int      iError      = SIN;
	/**
	 * The UNIMXLOT and ARTMNCAD entries are overwritten with numbers when those errors occur, and
	 * the new text stays until it is overwritten again.
	 */
	static public String   vsError[]   = {"", "Oki", "El Articulo NO Existe", "Articulo NO Pedido", "Unidades NO Pedidas", 
		                                    "NO Tiene Piezas Leidas", "Revise lo Kilos", "Desviacion en Peso Sobrepasada", "Falta Lote", "Falta Fecha de Caducidad", 
		                                    "Articulo Caducado", "", "Caducidad Minima Superada", "NO Queda Stock", "Exceso X Unidades Lote", "El Lote no Existe",
		                                    "Leyendo el Articulo", "Articulo NO Facturable Falta Tipo Iva", "Unidades Pedidas no \u00c4signadas"};

	
	/**
	 * bKilos makes a weight deviation an error instead of an incidence, bLote turns on the lot
	 * checks, and bCaducidad turns on the minimum shelf-life check. May change Lectura.dKilos and
	 * Lectura.sCaducidad.
	 */
	static public boolean Aplicar(boolean bKilos, boolean bLote, boolean bCaducidad) {
		iError      = SIN;
	  iStock      = 0;
	  iPendiente  = 0;
		if(Lectura.sArticulo.length() == 0) { iError = ARTNOEXI; return false; }
		if(Lectura.iPiezas <= 0) { iError = LECNOUNI; return false; }

		// Stock is the sum over all lots. For example, lots of 5 and 3 give 8, so a reading of 9
		// pieces fails unless it is abono-only.
		for(int i=0; i<Lectura.hLotes.size(); i++) iStock += Lectura.hLotes.get(i).iCantidad;
		if(!Lectura.bAbonoOnly && iStock < Lectura.iPiezas) { iError = UNINOSTK; return false; }
		
		Boolean bOki = false; Boolean bExi = false; Boolean bEnc = false;
		
		// In PEDIR mode the article must be ordered as a non-deposit line. bOki marks a line the
		// reading completes exactly: ordered 10, served 6, read 4. bEnc marks one it leaves still
		// short: read 3.
		if(Pedido.iServir == Pedido.PEDIR) {
			for(Articulo xArt: Pedido.hArticulos) {
				if(xArt.sCodigo.equals(Lectura.sArticulo) && !xArt.bDeposito) {
					bExi = true;
					// Sums what is pending over every non-deposit line of the article, whatever
					// its abono sign. Lines with 10 ordered and 6 served, plus 2 ordered and 0
					// served, give 6.
					iPendiente += xArt.iPedPiezas - xArt.iSerPiezas;
					if(xArt.bAbono == Lectura.bAbonoOnly && xArt.dImporte!=0) {
						if(xArt.iSerPiezas + Lectura.iPiezas < xArt.iPedPiezas) { bEnc = true; } else
							if(xArt.iSerPiezas + Lectura.iPiezas == xArt.iPedPiezas) { bOki = true; }
					}
				}
			}
			if(!bExi) {iError = ARTNOPED; return false; }
			if(iPendiente<=0 || iPendiente<Lectura.iPiezas) {iError = UNINOPED; return false; }
		}
		
		// For a per-kilo article read without a weight, uniform weight takes the average: 0.5 kg
		// times 4 pieces gives 2.0 kg. Without uniform weight the reading is rejected.
		if(Lectura.sUniKilo.equals("K") && Lectura.dKilos<=0) {
		  if(!Lectura.bPesoUnif) { Lectura.dKilos = 0; iError = KILINMAL; return false; } else 
		    if(!Lectura.bAbonoOnly) Lectura.dKilos = Lectura.dPesoMed * Lectura.iPiezas;
		}
		// A limit of zero turns that side off. With a minimum of 0.4 kg and 4 pieces, the reading
		// needs at least 1.6 kg, so 1.5 kg deviates.
		if(Lectura.sUniKilo.equals("K") && !Lectura.bAbonoOnly && Lectura.dKilos > 0 && (Lectura.dPesMinimo!=0 && Lectura.dPesMinimo * Lectura.iPiezas > Lectura.dKilos || Lectura.dPesMaximo!=0 && Lectura.dPesMaximo * Lectura.iPiezas < Lectura.dKilos)) {        
		  if(bKilos) { iError = KILSIDSV; return false; } else Incidencia.New("OKK", "Art: " + Lectura.sEan + " Kg: " + Lectura.dKilos, "S");
		}

		if(Lectura.bOblLote && bLote) {
		  if(Lectura.sLote.length()==0) { iError = LOTNOLEC; return false; }
		  // Lot existence and lot quantity are skipped when Config.bVENSIN is set or the reading
		  // is abono-only.
		  if(!Config.bVENSIN && !Lectura.bAbonoOnly & Lectura.bOblLote && !Lectura.bAbonoOnly) {
		  	boolean bExiste = false;
		  	for(ItemLote xItem : Lectura.hLotes) {
		  		if(Lectura.sLote.equals(xItem.sLote)) {
		  			bExiste = true;
		  			// A reading with no date takes the lot's expiry.
		  			if(Lectura.sConsumo.length() == 0 && Lectura.sCaducidad.length()==0) Lectura.sCaducidad = xItem.sCaducidad;
		  			if(xItem.iCantidad < Lectura.iPiezas) {
		  				iError = UNIMXLOT;
		  				// A lot holding 3 with 5 pieces read gives "Exceso 2 Unidades Lote".
		  				vsError[iError] = "Exceso " + String.valueOf(Lectura.iPiezas - xItem.iCantidad) + " Unidades Lote";
		  				return false;
		  			}
		  			break;
		  		}
		  	}
		  	if(!bExiste) { iError = LOTNOEXI; return false; }
		  }
		  if(Lectura.sConsumo.length() == 0 && Lectura.sCaducidad.length()==0) { iError = FECNOEXI; return false; }
			if(bCaducidad && Lectura.iDiasVenta > 0) {
			  int iDif = 0;
			  // Only six-character dates are compared, and sCaducidad wins over sConsumo. Any
			  // other length leaves iDif at 0, which passes. With iDiasVenta 10 and 4 days left,
			  // the message reads "En 6 Dias".
			  if(Lectura.sCaducidad.length()==6) iDif = Util.DiasDiferencia(new Date(), Util.DateStringYMA(Lectura.sCaducidad)); else if(Lectura.sConsumo.length()==6) iDif = Util.DiasDiferencia(new Date(), Util.DateStringYMA(Lectura.sConsumo));
	      if(iDif < 0)                     { iError = ARTSICAD; return false; } else 
	      if(iDif > 0 && iDif < Lectura.iDiasVenta) { iError = ARTMNCAD; vsError[iError] = "Caducidad Minima Superada\nEn " + String.valueOf(Lectura.iDiasVenta - iDif) + " Dias"; return false; } 
			}
		}
		
		// size() is re-read each pass, so lines split off by Asignar are reached later in this
		// same loop. With bOki only an exactly completed line takes the reading, with bEnc only
		// lines left short, and otherwise any pending line of the same abono sign. SERVIR mode assigns
		// to every matching line.
		for(int i=0; i<Pedido.hArticulos.size(); i++) {
			Articulo xArt = Pedido.hArticulos.get(i);
			if(xArt.sCodigo.equals(Lectura.sArticulo)) {
				Boolean bAsignar = false;
				if((xArt.iPedPiezas - xArt.iSerPiezas > 0) && (xArt.bAbono == Lectura.bAbonoOnly)) { 
    		  if(bOki) { if(xArt.dPvp!=0 && xArt.iSerPiezas + Lectura.iPiezas == xArt.iPedPiezas) bAsignar = true; } else
    		  	if(bEnc) { if(xArt.dPvp!=0 && xArt.iSerPiezas + Lectura.iPiezas < xArt.iPedPiezas) bAsignar = true; } else bAsignar = true;
				}
        // In SERVIR mode every line with this code goes to Asignar, whether or not bAsignar is
        // set.
        if(bAsignar || Pedido.iServir == Pedido.SERVIR) Asignar(xArt);
        // Stops once the reading is fully assigned.
        if(Lectura.iPiezas==0) break;
			}
  	}

		// SERVIR mode accepts unordered pieces by adding a new line for the remainder.
		if(Lectura.iPiezas > 0 && Pedido.iServir == Pedido.SERVIR) {
			Pedido.xArticulo = new Articulo();
			Pedido.hArticulos.add(Pedido.xArticulo);
			Pedido.xArticulo.sCodigo      = Lectura.sArticulo;
			Pedido.xArticulo.sDescripcion = Lectura.sDescripcion;
			if(!Pedido.xArticulo.Read()) { iError = ARTNOLEC; return false; }
			// When the customer pays IVA and Config.bIVACER is off, a new line with no IVA rate
			// must be Facturable.
			if(Cliente.bIva && !Config.bIVACER && Pedido.xArticulo.dPorIva==0 && !Pedido.xArticulo.Facturable()) { iError = ARTNOFAC; return false; }
      Asignar(Pedido.xArticulo);
		}

  	// Success needs every read piece assigned. Any pieces left over give UNINOASI.
  	if(Lectura.iPiezas==0) { 
  		iError = OKI; 
  		Pedido.bModificado = true; 
  		return true; 
  	} else { 
  		iError = UNINOASI;
  		return false; 
  	}
  }

	/**
	 * A line already served from another lot is split, not filled. It keeps what it has served as
	 * its ordered amount, and a clone with no promotions takes the pending rest, appended for the
	 * loop in Aplicar to reach. For example, 10 ordered and 6 served from lot A, then a read from
	 * lot B, gives 6/6 and a new 4/0. In that branch this call assigns nothing.
	 */
	private static void Asignar(Articulo xArt) {
	  Pedido.bModificado = true;
		xArt.iUniCaja = Lectura.iUniCaja;
	  if(xArt.iSerPiezas > 0 && !xArt.sLote.equals(Lectura.sLote)) {
	  	Articulo xNew = xArt.Clone();
			xNew.hPromociones.clear();
			xNew.dPromoCtd   = 0;
	  	xNew.iPedCajas   = xArt.iPedCajas  - xArt.iSerCajas;
	  	xNew.iPedPiezas  = xArt.iPedPiezas - xArt.iSerPiezas;
	  	xNew.dPedKilos   = xArt.dPedKilos  - xArt.dSerKilos;
	  	if(xNew.iPedCajas<0)  xNew.iPedCajas  = 0;
	  	if(xNew.iPedPiezas<0) xNew.iPedPiezas = 0;
	  	if(xNew.dPedKilos<0)  xNew.dPedKilos  = 0;
	  	xNew.iSerCajas   = 0;
	  	xNew.iSerPiezas  = 0;
	  	xNew.dSerKilos   = 0;
	  	xArt.iPedCajas   = xArt.iSerCajas;
	  	xArt.iPedPiezas  = xArt.iSerPiezas;
	  	xArt.dPedKilos   = xArt.dSerKilos;
	  	xArt.CajasPiezas(Articulo.PEDIDO, Articulo.PIEZAS);
	  	xNew.CajasPiezas(Articulo.PEDIDO, Articulo.PIEZAS);
	  	Pedido.hArticulos.add(xNew);
		} else {
		  xArt.sLote       = Lectura.sLote;
		  xArt.sCaducidad  = Lectura.sCaducidad;
		  if(xArt.sCaducidad.length()==0) xArt.sCaducidad = Lectura.sConsumo;
    	// Outside SERVIR mode only the pending pieces are taken, with kilos prorated and rounded
    	// to 2 decimals. For 5 pieces at 2.5 kg with 3 pending, 1.5 kg goes to the line, and 2
    	// pieces with 1.0 kg stay in Lectura.
    	if(xArt.iPedPiezas - xArt.iSerPiezas<Lectura.iPiezas && Pedido.iServir != Pedido.SERVIR) {
    		int iPiezas = xArt.iPedPiezas - xArt.iSerPiezas;
    		int iCajas  = xArt.iPedCajas  - xArt.iSerCajas;
    		if(Lectura.sUniKilo.equals("K")) {
    			double dKilos  = Util.DoubleDouble((Lectura.dKilos/Lectura.iPiezas) * iPiezas, 2);
    			xArt.dSerKilos += dKilos;
    			Lectura.dKilos -= dKilos;
    		}
    		xArt.iSerPiezas += iPiezas;
    		xArt.iSerCajas  += iCajas;
    		Lectura.iPiezas -= iPiezas;
    		Lectura.iCajas  -= iCajas;
    	} else {
    		// Takes the whole reading, so in SERVIR mode the served amount can exceed the ordered
    		// amount.
    		if(Lectura.sUniKilo.equals("K")) {
    			xArt.dSerKilos += Lectura.dKilos;
    			Lectura.dKilos = 0;
    		}
    		xArt.iSerPiezas += Lectura.iPiezas;
    		xArt.iSerCajas  += Lectura.iCajas;
    		Lectura.iPiezas = 0;
    		Lectura.iCajas  = 0;
    	}
		}
	}

}
