/*
 * Holds one lot row with an image number, a quantity, a kilo weight, a lot name and an expiry
 * string.
 */
package pkg.brideria.layout;

public class ItemLote {
    
	public int iImagen;
    public int iCantidad;
    public double dKilos;
    public String sLote;
    public String sCaducidad;
    
    public ItemLote(int iImg, int iCtd, double dKil, String sLote, String sCad) {
        iImagen     = iImg;
        iCantidad   = iCtd;
        dKilos      = dKil;
        // The parameter shadows the field, so this is needed here or the field stays null.
        this.sLote  = sLote;
        sCaducidad  = sCad;        
    }
    
    public String toString() {
        return sLote;
    }
}
