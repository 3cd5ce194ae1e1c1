/*
 * Holds one row to serve, with an integer key and status, and the article, description,
 * quantities, weight and lot kept as strings.
 */
package pkg.brideria.layout;

public class ItemServir {
    
    public int	  iKey;
    public int    iEstado;
    public String sArticulo;
    public String sDescripcion;
    public String sCajas;
    public String sPiezas;
    public String sKilos;
    public String sLote;
    
    /**
     * The status comes before the key here, though the fields declare the key first, and swapping
     * the two ints still compiles.
     */
    public ItemServir(int    iEst, int    iKey,
                    String sArt, String sDes, String sCaj,
                    String sPza, String sKil, String sLot) {
        // The parameter shadows the field, so this is needed.
        this.iKey = iKey;    	
        iEstado      	= iEst;
        sArticulo   	= sArt;
        sDescripcion	= sDes;
        sCajas			= sCaj;
        sPiezas     	= sPza;
        sKilos      	= sKil;
        sLote 			= sLot;
    }
    
    public String toString() {
        return sArticulo + " " + sDescripcion;
    }

}
