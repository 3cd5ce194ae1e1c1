/*
 * Holds one reload row with family, reference, article and description strings and four integer
 * counts.
 */
package pkg.brideria.layout;

public class ItemRecarga {

    public String sFamilia;
    public String sReferencia;
    public String sArticulo;
    public String sDescripcion;
    public int iUniCaja;
    public int iStock;
    public int iPrevio;
    public int iRecarga;
    
    /**
     * The parameter order differs from the field order, with article and description first and
     * family fourth, so positional calls must follow this order.
     */
    public ItemRecarga(String sArt, String sDes, 
                       String sRef, String sFam,
                       int    iUCj, int    iStk, 
                       int    iPre, int    iRec) {
        sFamilia    = sFam;
        sReferencia = sRef;
        sArticulo   = sArt;
        sDescripcion= sDes;
        iUniCaja    = iUCj;
        iStock      = iStk;
        iPrevio     = iPre;
        iRecarga    = iRec;
    }
    
    public String toString() {
        return sArticulo + " " + sDescripcion;
    }

}
