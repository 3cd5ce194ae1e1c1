/*
 * Turns one scanned barcode into shared static state: the article, its packing and weight limits,
 * the scanned quantities, lot and dates, and a list of lots to pick from. Codigo first sorts the
 * code by Barcode.CodeType. For GS1-128 codes it rewrites the separators (LimpiarEAN128) and then
 * walks the application identifiers (DesgloseEAN128, with EanVAR finding the end of each variable
 * field). It then resolves an EAN through the EAN table (LeerEAN), loads the article and builds
 * its lot list (LeerART), and finally derives boxes from pieces or pieces from boxes. Every result
 * lives in public static fields, so one read overwrites the last, and callers should check the
 * boolean result and sError before using the fields.
 */
package pkg.brideria.pistola;

import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.Servir;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemLote;
import pkg.brideria.util.Util;

public class Lectura {
	
	/**
	 * Last error text; Codigo, LeerART and LeerEAN reset it to empty and set it on failure.
	 */
	public static String sError;
	public static String sArticulo;
	public static String sDescripcion;
	public static int iUniCaja;
	public static String sUniKilo;
	public static double dPesoMed;
	public static boolean bOblLote;
	public static boolean bPesoUnif;

	/**
	 * Weight limits derived in LeerART from dPesoMed and the deviation percentage dDesMaxima; both
	 * limits stay 0 when the deviation is 0.
	 */
	public static double dPesMinimo;
	public static double dPesMaximo;
	public static double dDesMaxima;
	public static int iDiasVenta;

	/**
	 * Values read from the scanned code itself, or filled in from the EAN table when the code left
	 * them at zero.
	 */
	public static String sEan;
	public static int iCajas;
	public static int iPiezas;
	public static double dKilos;
	public static String sLote;
	public static String sEnvasado;
	public static String sConsumo;
	public static String sCaducidad;

	/**
	 * Field end positions read from the GS1, GS2 and GS3 columns of the EAN table; EanVAR falls
	 * back to them when no '$' or GS separator ends a variable field.
	 */
	public static int iCorte1;
	public static int iCorte2;
	public static int iCorte3;
	/**
	 * Lots offered for the current article, rebuilt by LeerART; a lot list shared across reads, so
	 * Clear empties it.
	 */
	public static ArrayList<ItemLote> hLotes= new ArrayList<ItemLote>();

	/**
	 * Resets every read field to its empty value; note that bOblLote starts true and sUniKilo
	 * starts as "U" rather than empty.
	 */
	public static void Clear() {
		sError= "";
		sArticulo= "";
	    sDescripcion= "";
		iUniCaja= 0; 
		sUniKilo= "U";
	    dPesoMed= 0;
		bOblLote= true; 
		bPesoUnif= false;
		bAbonoOnly= false;

		dPesMinimo= 0;
		dPesMaximo= 0;
		dDesMaxima= 0;
		iDiasVenta= 0;

	    sEan= "";
	    iCajas= 0;
	    iPiezas= 0; 
	    dKilos= 0; 
	    sLote= "";
	    sEnvasado= "";
	    sConsumo= "";
	    sCaducidad= "";
	    
	    iCorte1= 0;
	    iCorte2= 0;
	    iCorte3= 0;
		hLotes.clear();
	}
  
	/**
	 * Entry point for a fresh read: it clears the state, marks Servir.iError as Servir.SIN, and
	 * preloads the typed boxes, pieces and credit flag. It loads them before decoding, so LeerEAN
	 * only fills quantities that are still zero.
	 */
	public static boolean Codigo(int iPor, CharSequence vcEan, int iCaj, int iPza, boolean bAbono) {
		Lectura.Clear();
        Servir.iError= Servir.SIN;
		Lectura.iCajas= iCaj;
		Lectura.iPiezas= iPza;
		Lectura.bAbonoOnly= bAbono;
        return Lectura.Codigo(iPor, vcEan);
	}
	
	//iPor= 0 => Sin Multiplicador
    public static boolean Codigo(int iPor, CharSequence vcEan) {
    	boolean bOki= true;

    	sError= "";

    	// Clears only after a completed service (Servir.OKI), so a second scan can add to what the
    	// first one left, such as a lot code following an article code.
    	if( Servir.iError == Servir.OKI ) Lectura.Clear();

    	try {
      		// Any exception thrown while decoding, such as a substring past the end of a short GS1
      		// code, lands in the catch below as "Codigo NO Valido".
      		switch( Barcode.CodeType(vcEan) ) {
      			case Barcode.EAN8:
      			case Barcode.EAN12:
      			case Barcode.EAN13:
      			case Barcode.EAN14: {      //EAN
      				sEan= String.valueOf(vcEan); 
      				break;
      			}
      			// Short article codes are padded with leading zeros, for example "123" becomes
      			// "00123", before the ART lookup.
      			case Barcode.EAN3: {
      				sArticulo= "00"+ vcEan; 
      				break;
      			}
      			case Barcode.EAN4: {
      				sArticulo= "0"+ vcEan; 
      				break;
      			}
      			case Barcode.EAN5: {
      				sArticulo= String.valueOf(vcEan); 
      				break;
      			}
      			// A lot barcode carries a one-character prefix, which is dropped here.
      			case Barcode.LOTE: {      //Lote
      				sLote= String.valueOf(vcEan).substring(1); 
      				break;
      			}
      			default: {              //EAN128
      		    	DesgloseEAN128(LimpiarEAN128(vcEan));
      				break;
      			}      			
      		}
    	}
    	catch (Exception e) { 
    		sError= "Codigo NO Valido";
    		bOki= false; 
    	}

    	// An EAN, whether plain or taken from a GS1 (01)/(02) field, is first mapped to an article
    	// code and default quantities.
    	if( bOki && sEan.length() > 0 ) {
    		bOki= LeerEAN(sEan);
    	}
    	// A plain EAN without a given quantity, nor units in the EAN table, counts as one piece.
    	if( iPiezas == 0 && sEan.contentEquals(vcEan) ) iPiezas= 1;
        if( bOki ) {
       		if( sArticulo.length() > 0 ) {
       			bOki= LeerART(sArticulo);
       		}
       		// A multiplier above 1 scales boxes and pieces and drops the weight: with iPor 3 and 2
       		// boxes, iCajas becomes 6. A multiplier of 0 or 1 changes nothing.
       		if( iPor > 1 ) { iCajas= iCajas * iPor; iPiezas= iPiezas * iPor; dKilos= 0; }
        	// Fills the missing side from units per box. With 12 per box, 6 boxes and 0 pieces,
        	// iPiezas becomes 72; 24 pieces gives 2 boxes; 25 pieces leaves iCajas as it was,
        	// because it does not divide evenly.
        	if( iUniCaja > 0 ) {
        		if( iCajas != 0 && iPiezas == 0 ) { iPiezas= (iCajas * iUniCaja); }
        		else if( iPiezas != 0 && iPiezas % iUniCaja == 0 ) { iCajas= (iPiezas / iUniCaja); }
        	}
        }
        
        return bOki;
    }

    /**
     * Recomputes the other quantity after the user edits one of them. With 6 units per box, 3
     * boxes gives 18 pieces, while 20 pieces gives 0 boxes because 20 is not a multiple of 6.
     * Nothing changes when iUniCaja is 0.
     */
    public static void CajasPiezas(String sEntrada) {

        if( iUniCaja > 0 ) {
        	if( sEntrada.equals("Cajas")) {            //Cajas
        		if( iCajas != 0 )  { iPiezas= (iCajas * iUniCaja); }
        		else { iPiezas= 0; }
        	}
        	else if( sEntrada.equals("Piezas")) {      //Piezas
        		if( iPiezas % iUniCaja == 0 ) { iCajas= (iPiezas / iUniCaja); }
        		else { iCajas= 0; }
        	}
        }
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String Comillas(String sValor) {
    	if( sValor == null ) return null;
    	return sValor.replace("'", "''");
    }

    /**
     * Set from the caller's flag in Codigo and reset by Clear; LeerART also forces it true when
     * the order only has goods to collect for this article.
     */
    public static boolean bAbonoOnly;
    /**
     * Loads the article from ART, then builds hLotes in stages: stock entries, exits, the
     * customer's history, adjustments from the current order, filtering, and finally the scanned
     * lot. It returns false and sets sError when the article does not exist or any query fails.
     */
    private static boolean LeerART(String sArt) {
        boolean bOki= false;
  		Sqlite xDbInn= null;
  		Sqlite xDbOut= null;
      	sError= "";
    	
      	try {
      		xDbInn= new Sqlite(Global.xEmpresa.DbInn());
      		xDbOut= new Sqlite(Global.xEmpresa.DbOut());
            xDbInn.ExecuteQuery("SELECT * FROM ART WHERE ARTICULO = '"+ Comillas(sArt)+"'");
            if( xDbInn.MoveToNext() ) { 
            	bOki= true; 
            	sDescripcion= xDbInn.getString("DESCRIPCION");
      	    	sUniKilo= xDbInn.getString("UNIKILO");
      	    	bOblLote= xDbInn.getString("OBLLOTE").equals("S");
      	    	bPesoUnif= xDbInn.getString("PESOUNI").equals("S");
      			iUniCaja= xDbInn.getInt("UNICAJA");
      			dPesoMed= xDbInn.getDouble("PMUNI");
      			dDesMaxima= xDbInn.getDouble("DESVMAX");
      			iDiasVenta= xDbInn.getInt("DIASCADV");
      			
      			// Example: a mean weight of 2.5 with a 10% deviation gives limits of 2.25 and
      			// 2.75.
      			if( dDesMaxima == 0 ) {
      				dPesMinimo= 0;
      				dPesMaximo= 0;
      			} else {
      	      		dPesMinimo= Util.DoubleDouble((dPesoMed - ((dPesoMed * dDesMaxima)/100)), 2);
      	      		dPesMaximo= Util.DoubleDouble((dPesoMed + ((dPesoMed * dDesMaxima)/100)), 2);
      			}
            } else { sError= "No Existe el Articulo"; }
    		xDbInn.CursorClose();
            
            if( bOki ) {
            	boolean bLote;
            	hLotes.clear();
            	
                //******************************************************* ENT & SAL ************************************
            	xDbInn.ExecuteQuery("SELECT * FROM ENTLOT WHERE ARTICULO = '"+ Comillas(sArt)+"'");
                while( xDbInn.MoveToNext() ) { 
                	hLotes.add(new ItemLote(R.drawable.articulo, xDbInn.getInt("EUNIDADES"), xDbInn.getDouble("EKILOS"), xDbInn.getString("LOTE"), xDbInn.getString("FCADUCIDAD")));
                }
                xDbInn.CursorClose();
                
            	// Exits are in the outbound database. Each exit is matched against entry lots by
            	// lot code: it reduces the units and kilos, or drops the lot once the exit covers
            	// all of its units. For example, 10 units in and 4 out leaves 6, while 10 out
            	// removes the lot. Removing inside the for-each is followed at once by break, so
            	// the iteration does not go on.
            	xDbOut.ExecuteQuery("SELECT * FROM SALLOT WHERE ARTICULO = '"+ Comillas(sArt)+"'");
                while( xDbOut.MoveToNext() ) { 
                	bLote= false;
                	for( ItemLote xItem: hLotes ) {
                		if( xItem.sLote.equals(xDbOut.getString("LOTE")) ) {
                			bLote= true;
                			if( xItem.iCantidad > xDbOut.getInt("SUNIDADES") ) {
                				xItem.iCantidad= xItem.iCantidad - xDbOut.getInt("SUNIDADES");
                				xItem.dKilos= Util.DoubleDouble((xItem.dKilos - xDbOut.getDouble("SKILOS")), 2);
                			}
                			else hLotes.remove(xItem);
                			break;
                		}
                	}
                	// An exit with negative units and no matching entry lot counts as incoming
                	// stock, and is added with its units made positive.
                	if( !bLote && xDbOut.getInt("SUNIDADES") < 0 ) { //-entrada
                		hLotes.add(new ItemLote(R.drawable.articulo, xDbOut.getInt("SUNIDADES")*-1, xDbOut.getDouble("SKILOS"), xDbOut.getString("LOTE"), xDbOut.getString("FCADUCIDAD")));
                	}
                }
                xDbOut.CursorClose();

                //**************************************************************** HIS ************************************
                ArrayList<ItemLote> hLots= new ArrayList<ItemLote>();
    	    	// Up to five lots this customer last bought of this article; a slot is skipped
    	    	// when its ULTFEC date field equals "00000000".
    	    	xDbInn.ExecuteQuery("SELECT * FROM HIS WHERE CLIENTE = '"+ Comillas(Cliente.sCodigo) +"' AND ARTICULO = '"+ Comillas(sArt)+"'");
    	        if( xDbInn.MoveToNext() ) {
    	        	if( !xDbInn.getString("ULTFEC1").equals("00000000") ) { hLots.add(new ItemLote(R.drawable.diagramm, 0, 0, xDbInn.getString("ULTLOT1"), "")); }
    	        	if( !xDbInn.getString("ULTFEC2").equals("00000000") ) { hLots.add(new ItemLote(R.drawable.diagramm, 0, 0, xDbInn.getString("ULTLOT2"), "")); }
    	        	if( !xDbInn.getString("ULTFEC3").equals("00000000") ) { hLots.add(new ItemLote(R.drawable.diagramm, 0, 0, xDbInn.getString("ULTLOT3"), "")); }
    	        	if( !xDbInn.getString("ULTFEC4").equals("00000000") ) { hLots.add(new ItemLote(R.drawable.diagramm, 0, 0, xDbInn.getString("ULTLOT4"), "")); }
    	        	if( !xDbInn.getString("ULTFEC5").equals("00000000") ) { hLots.add(new ItemLote(R.drawable.diagramm, 0, 0, xDbInn.getString("ULTLOT5"), "")); }
    	        }
    	        xDbInn.CursorClose();
    	        // History lots get zero quantity and the diagramm icon, and are added only when no
    	        // lot with the same code is already listed.
    	        for( ItemLote xLot: hLots ) {
        			bLote= false;
    	    		for( ItemLote lote: hLotes ) {
    	    			if( lote.sLote.equals(xLot.sLote) ) bLote= true;
    	    		}
    				if( !bLote ) { hLotes.add(xLot); }
    	    	}
                 	            	
                //***************************************************** PED ****************************************
                int iServir= 0;
                int iRecoger= 0;
    	    	// Sums the pending pieces (ordered minus served) of non-deposit order lines for
    	    	// this article. Credit lines add only positive pending amounts to iRecoger, while
    	    	// sale lines add theirs to iServir even when they are negative.
    	    	for( Articulo xArt: Pedido.hArticulos ) {
    	    		if( xArt.sCodigo.equals(sArticulo) && !xArt.bDeposito ) { 
    	    			if( xArt.bAbono ) { 
    	    				int iRec= xArt.iPedPiezas - xArt.iSerPiezas;
    	    				if( iRec > 0 ) iRecoger+= iRec;
    	    			}
    	    			else iServir+= (xArt.iPedPiezas - xArt.iSerPiezas);

    	    			// Pieces already served on an order line change the stock of the matching
    	    			// lot: a credit line adds them back and a sale line subtracts them.
    	    			for( ItemLote xItem: hLotes ) {
    	    				if( xArt.sCodigo.equals(sArt) && xArt.sLote.equals(xItem.sLote) ) {
    	    					if( xArt.bAbono ) { xItem.iCantidad= xItem.iCantidad + xArt.iSerPiezas; }
    	    					else xItem.iCantidad= xItem.iCantidad - xArt.iSerPiezas;
    	                	}
    	    			}
    	    		}
    	    	}
    	    	// Nothing left to serve but something to collect marks the read as credit-only;
    	    	// that keeps empty lots in the list below.
    	    	if( iServir <= 0 && iRecoger > 0 ) { 
    	    		bAbonoOnly= true; 
    	    	}
                
    	    	//**************************************************************************************** LOTES
            	for( int i= 0; i < hLotes.size(); i++ ) {
                    // Lots with zero or negative units are removed, unless Config.bVENSIN is set
                    // or the read is credit-only. After a removal, i is set to -1 so that the loop
                    // increment restarts the scan at index 0.
                    if( Config.bVENSIN || hLotes.get(i).iCantidad > 0 || bAbonoOnly ) {
                    	continue;
                    }
                    hLotes.remove(i);
                    i=-1;
            	}

            	// The lot read from the barcode is always offered first. If it is missing from the
            	// list it is inserted at position 0, or a blank "sin" entry is inserted when no
            	// lot was scanned.
            	bLote= false;
                for( ItemLote xItem: hLotes ) {
                	if( xItem.sLote.equals(sLote) ) bLote= true;
                }
                if( !bLote ) {
                	if( sLote.length() == 0 )
                		hLotes.add(0, new ItemLote(R.drawable.sin, 0, 0, "", ""));
                	else
                		hLotes.add(0, new ItemLote(R.drawable.articulo, 0, 0, sLote, sCaducidad));
                }
            }
       	}
    	catch (Exception Exc) { 
    		bOki= false;
    		sError= Exc.toString(); 
    		// bTransaction is cleared on each opened connection before the finally block closes
    		// both.
    		if( xDbInn != null ) xDbInn.bTransaction= false;
    		if( xDbOut != null ) xDbOut.bTransaction= false;
    	}
		finally {
	  		if( xDbInn != null ) xDbInn.BaseClose();
	  		if( xDbOut != null ) xDbOut.BaseClose();
		}
        
        return bOki;
   }

    /**
     * Maps an EAN to its article. Quantities from the table only fill boxes, pieces and kilos that
     * are still zero, so the caller's or the GS1 values take precedence. When no row matches, it
     * still returns true and leaves sArticulo unchanged, so Codigo then skips LeerART.
     */
    private static boolean LeerEAN(String sEan) {
        boolean bOki= true;
  		Sqlite xDbInn= null;

    	try {
    		xDbInn= new Sqlite(Global.xEmpresa.DbInn());

    		xDbInn.ExecuteQuery("SELECT * FROM EAN WHERE EAN = '"+ Comillas(sEan)+"'");
            if( xDbInn.MoveToNext() ) {                      
            	sArticulo= xDbInn.getString("ARTICULO");
            	if( iCajas == 0 ) iCajas= xDbInn.getInt("BULTOS");
            	if( iPiezas == 0 ) iPiezas= xDbInn.getInt("UNIDADES");
            	if( dKilos == 0 ) dKilos= xDbInn.getDouble("KILOS");
            	iCorte1= xDbInn.getInt("GS1"); 
            	iCorte2= xDbInn.getInt("GS2"); 
            	iCorte3= xDbInn.getInt("GS3"); 
            }
    		xDbInn.CursorClose();
       	}
    	catch (Exception Exc) { 
    		bOki= false;
    		sError= Exc.toString(); 
    		if( xDbInn != null ) xDbInn.bTransaction= false;
       	}
		finally {
	  		if( xDbInn != null ) xDbInn.BaseClose();
		}
        
        return bOki;
   }

    // Fin de un campo variable: separador '$', GS o cortes configurados en el EAN
    private static int EanVAR(CharSequence vcEan, int iPos) {
        int iCorte= -1;
        
    	try {
        	for(int i= iPos; i < vcEan.length(); i++ ) {
        		if( vcEan.charAt(i) == '$' ) { iCorte= i; break; }
        	}
        	if( iCorte == -1 ) {
            	for(int i= iPos; i < vcEan.length(); i++ ) {
            		if( vcEan.charAt(i) == (char)29 ) { iCorte= i; break; }
            	}
        	}
        	if( iCorte < 0 ) {
            	if( iCorte1 > iPos ) { iCorte= iCorte1; }
            	else if( iCorte2 > iPos ) { iCorte= iCorte2; }
            	else if( iCorte3 > iPos ) { iCorte= iCorte3; }
        	}
    	}
    	catch(Exception e) { iCorte=-1; }
    	return iCorte;
    }

    /**
     * Rewrites the human-readable form into the '$'-separated form that EanVAR understands. Every
     * '(' except a leading one and every '#' becomes '$', and ')' is dropped, so "(10)AB1(37)5"
     * becomes "10AB1$375".
     */
    private static CharSequence LimpiarEAN128(CharSequence vcEan) {
        CharSequence vcEan128= new StringBuilder();
        
    	for( int i=0; i < vcEan.length(); i++ ) {
    		switch( vcEan.charAt(i) ) {
    		case '(': if( i > 0 ) { vcEan128+= "$"; } break;
    		case ')': break;
    		case '#':{ vcEan128+= "$"; break; }
    		default: vcEan128+= String.valueOf(vcEan.charAt(i)); break;
    		}
    	}
    	return vcEan128;
    }
    
    // Recorre los identificadores de aplicacion GS1-128 y extrae EAN, lote, fechas, piezas y kilos
    private static void DesgloseEAN128(CharSequence vcEan) {
        // One-shot flags: once a field such as lot, dates, pieces or kilos has been taken, a
        // repeated identifier for it is not recognised, and the parser steps past it one character
        // at a time. Dates 11 and 13 share bFab, and 12 and 17 share bCad, so the first of each
        // pair wins.
        boolean bCod, bLot, bFab, bMax, bCad, bUni, bKil;
        boolean bAsi;
        int iPos, iVar;
        
        bCod= true; bLot= true; bFab= true; bMax= true; bCad= true; bUni= true; bKil= true; iPos= 0;
        
        // Two limits bound the loop: the iteration count and the read position both stop two
        // characters from the end, so a trailing identifier shorter than that is never examined.
        for(int i=0; i < vcEan.length()-2 && iPos < vcEan.length()-2; i++ ) {
        	bAsi= false;

            // A GS separator at the current position is stepped over before the identifier is
            // read.
            if( vcEan.charAt(iPos) == (char)29 ) { iPos++; }
            
            switch( vcEan.charAt(iPos) ) {
            case '0' : {
            	switch( vcEan.charAt(iPos+1) ) {
            	case '0' : { bAsi= true; iPos= 20; break; }
            	case '1' : { if( bCod ) { bAsi= true; bCod= false; sEan= String.valueOf(vcEan.subSequence(2, 16)); iPos= 16; } break; }
            	case '2' : { if( bCod ) { bAsi= true; bCod= false; sEan= String.valueOf(vcEan.subSequence(2, 16)); iPos= 16; } break; }
            	}
            	break; } 
            case '1' : {
            	switch( vcEan.charAt(iPos+1) ) {
            	// Lot (10) is variable length: it ends at EanVAR's cut, or else runs to the end of
            	// the string, and it is cut to 12 characters.
            	case '0' : { if( bLot ) { bAsi= true; bLot= false; iPos+=2; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { sLote= String.valueOf(vcEan.subSequence(iPos, iVar)); iPos= iVar; } else { sLote= String.valueOf(vcEan.subSequence(iPos, vcEan.length())); iPos= vcEan.length(); } if( sLote.length() > 12 ) sLote= sLote.substring(0, 12); } break; }
            	// Each date identifier takes the six characters after the two-digit prefix and
            	// moves past all eight.
            	case '1' : { if( bFab ) { bAsi= true; bFab= false; sEnvasado= String.valueOf(vcEan.subSequence(iPos+2, iPos+8)); iPos+=8; } break; }
            	case '2' : { if( bCad ) { bAsi= true; bCad= false; sCaducidad= String.valueOf(vcEan.subSequence(iPos+2, iPos+8)); iPos+=8; } break; }
            	case '3' : { if( bFab ) { bAsi= true; bFab= false; sEnvasado= String.valueOf(vcEan.subSequence(iPos+2, iPos+8)); iPos+=8; } break; }
            	case '5' : { if( bMax ) { bAsi= true; bMax= false; sConsumo= String.valueOf(vcEan.subSequence(iPos+2, iPos+8)); iPos+=8; } break; }
            	case '7' : { if( bCad ) { bAsi= true; bCad= false; sCaducidad= String.valueOf(vcEan.subSequence(iPos+2, iPos+8)); iPos+=8; } break; }
            	}
            	break; } 
            case '2' : {
            	switch( vcEan.charAt(iPos+1) ) {
            	// Identifiers that are recognised but not needed are only skipped, either by a
            	// fixed width or up to EanVAR's cut; when no cut is found, only the identifier
            	// prefix is skipped.
            	case '0' : { bAsi= true; iPos+=4; break; }
            	case '1' : { bAsi= true; iPos+=2; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	case '2' : { bAsi= true; iPos+=2; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	case '3' : { bAsi= true; iPos+=2; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	case '4' : { bAsi= true; iPos+=2; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	case '5' : { bAsi= true; iPos+=2; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	} 
            	break; } 
            case '3': {
            	switch( vcEan.charAt(iPos+1) ) {
            	case '0' : 
            	case '7' : 
            	{ if( bUni ) { bAsi= true; bUni= false; iPos+=2;
            		// Pieces (30 or 37) are variable length. A value that does not parse as an
            		// integer is ignored, and iPiezas keeps its earlier value.
            		try { iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPiezas= Integer.valueOf(String.valueOf(vcEan.subSequence(iPos, iVar))); iPos= iVar; } else { iPiezas= Integer.valueOf(String.valueOf(vcEan.subSequence(iPos, vcEan.length()))); iPos= vcEan.length(); } } catch (Exception e) { ; } }
            		break; }
            	case '1' : {  
            	switch( vcEan.charAt(iPos+2) ) {
            	// Net weight 310n: digit n gives the decimal places of the next six digits, so
            	// "3102001250" gives 1250 / 100 = 12.5 kg. A non-numeric value is ignored, but the
            	// ten characters are still skipped.
            	case '0' : { if( bKil ) { bAsi= true; bKil= false;
            		// El cuarto digito indica los decimales del peso
            		try {
            			switch( vcEan.charAt(iPos+3) ) {
            			case '0' : { dKilos= Double.valueOf(String.valueOf(vcEan.subSequence(iPos+4, iPos+10))); break; }
            			case '1' : { dKilos= Double.valueOf(String.valueOf(vcEan.subSequence(iPos+4, iPos+10))) / 10.0; break; }
            			case '2' : { dKilos= Double.valueOf(String.valueOf(vcEan.subSequence(iPos+4, iPos+10))) / 100.0; break; }
            			case '3' : { dKilos= Double.valueOf(String.valueOf(vcEan.subSequence(iPos+4, iPos+10))) / 1000.0; break; }
            			}
            		} catch (Exception e) { ; }
            		iPos+=10; }
            		break; }
            	// Other 31nn and 32nn–36nn measures have the same fixed ten-character layout, and
            	// are skipped without being read.
            	case '1' : 
            	case '2' : 
            	case '3' : 
            	case '4' : 
            	case '5' : 
            	case '6' : 
            	case '7' : 
            	case '8' : 
            	case '9' : { bAsi= true; iPos+=10; break; }
            	}
            	break; }
            	case '2' : 
            	case '3' : {  
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0' : 
            	case '1' : 
            	case '2' : 
            	case '3' : 
            	case '4' : 
            	case '5' : 
            	case '6' : 
            	case '7' : 
            	case '8' : 
            	case '9' : { bAsi= true; iPos+=10; break; }
            	}
            	break; }
            	case '4' : 
            	case '5' : {  
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0' : 
            	case '1' : 
            	case '2' : 
            	case '3' : 
            	case '4' : 
            	case '5' : 
            	case '6' : 
            	case '7' : 
            	case '8' : 
            	case '9' : { bAsi= true; iPos+=10; break; }
            	}
            	break; }
            	case '6' : {  
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0' : 
            	case '1' : 
            	case '2' : 
            	case '3' : 
            	case '4' : 
            	case '5' : 
            	case '6' : 
            	case '7' : 
            	case '8' : 
            	case '9' : { bAsi= true; iPos+=10; break; }
            	}
            	break; }
            	// 390n–393n are variable amounts: the four-character identifier is skipped up to
            	// the next cut.
            	case '9' : {  
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0' : 
            	case '1' : 
            	case '2' : 
            	case '3' : { bAsi= true; iPos+=3; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	}
            	break; }
            	}
            	break; } 
            // 4nn identifiers are skipped: 400, 401, 403, 420 and 421 up to the next cut, and 402,
            // 410–415 and 422 by fixed widths.
            case '4' : {
            	switch( vcEan.charAt(iPos+1) ) {
            	case '0' : {  
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0'  :
            	case '1'  :
            	case '3'  : { bAsi= true; iPos+=3; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	case '2'  : { bAsi= true; iPos+=20; break; }
                }
            	break; }
            	case '1' : { 
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0'  :
            	case '1'  :
            	case '2'  :
            	case '3'  : 
            	case '4'  : 
            	case '5'  : { bAsi= true; iPos+=16; break; }
            	}
            	break; }
            	case '2' : { 
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0' : { bAsi= true; iPos+=3; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	case '1' : { bAsi= true; iPos+=3; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
            	case '2' : { bAsi= true; iPos+=6; break; }
            	}
            	break; }
            	} 
            	break; }  
            // 7000 is skipped up to the next cut and 7001 by a fixed width; other 70nn codes are
            // not recognised.
            case '7' : {
            	switch( vcEan.charAt(iPos+1) ) {
            	case '0' : {  
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0' : {  
            	switch( vcEan.charAt(iPos+3) ) {
            	case '0' : { bAsi= true; iPos+=4; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; } 
            	case '1' : { bAsi= true; iPos+=17; break; } 
               	}
            	break; }
            	}
            	break; } 
            	} 
            	break; } 
            // 800n, 8018, 8020 and 8100–8102 are skipped by fixed widths or up to the next cut,
            // and none of them is stored.
            case '8' : {
            	switch( vcEan.charAt(iPos+1) ) {
            	case '0' : {  
            	switch( vcEan.charAt(iPos+2) ) {
            	case '0' : {  
            	switch( vcEan.charAt(iPos+3) ) {
            	case '1' : { bAsi= true; iPos+=18; break; }
            	case '2': { bAsi= true; iPos+=4; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }	
            	case '3' : { bAsi= true; iPos+=4; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }	
            	case '4' : { bAsi= true; iPos+=4; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }	
            	case '5' : { bAsi= true; iPos+=10; break; }
            	case '6' : { bAsi= true; iPos+=22; break; }
            	case '7' : { bAsi= true; iPos+=4; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
               	}
            	break; }
            	case '1':
            	{ switch( vcEan.charAt(iPos+3) ) {
            	case '8' : { bAsi= true; iPos+=22; break; }
               	}
            	break; } 
            	case '2':
            	{ switch( vcEan.charAt(iPos+3) ) {
            	case '0' : { bAsi= true; iPos+=4; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; }
               	}
            	break; }
            	}
            	break; }
            	case '1' :  { 
            	switch( vcEan.charAt(iPos+2) ) {
            	case  '0' : { 
            	switch( vcEan.charAt(iPos+3) ) {
            	case '0' : { bAsi= true; iPos+=10; break;} 
            	case '1' : { bAsi= true; iPos+=14; break;} 
            	case '2' : { bAsi= true; iPos+=6; break; }
            	}
            	break; }
               	}
            	break; } 
            	}
            	break; } 
            // Any 9n identifier is variable length, and is skipped up to the next cut.
            case '9' : {
            	switch( vcEan.charAt(iPos+1) ) {
            	case '0' : 
            	case '1' : 
            	case '2' : 
            	case '3' : 
            	case '4' : 
            	case '5' : 
            	case '6' : 
            	case '7' : 
            	case '8' : 
            	case '9' : { bAsi= true; iPos+= 2; iVar= EanVAR(vcEan, iPos); if( iVar > 0 ) { iPos= iVar; } break; } 
                default:
            		break;
            	}
            	break; } 
            }
            // An unrecognised character, or a field whose flag is already used, advances the
            // position by one, so parsing resumes at the next character.
            if( !bAsi ) { iPos++; }
        }
    }

}
