/*
 * Holds one search result row in six public fields that the constructor fills in parameter order.
 */
package pkg.brideria.layout;

public class ItemBusqueda {

    public int iPedido;
    public String sKey;
    public String sCodigo;
    public String sDescripcion;
    public int iAlmacen;
    public int iStock;
    
    public ItemBusqueda(int    iPed,  
                        String sId, String sCod, String sDes,
                        int    iAlm, int    iStk) {
        iPedido     = iPed;
        sKey        = sId;
        sCodigo     = sCod;
        sDescripcion= sDes;
        iAlmacen    = iAlm;
        iStock     	= iStk;
    }
    
    /**
     * The text form is the code and description joined by one space, and a null field prints as
     * "null".
     */
    public String toString() {
        return sCodigo + " " + sDescripcion;
    }
}
