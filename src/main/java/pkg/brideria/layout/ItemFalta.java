/*
 * Holds one row of a code, description, date and piece count, all kept as strings.
 */
package pkg.brideria.layout;

public class ItemFalta {

    /**
     * These defaults are replaced by the only constructor, so a null argument leaves its field
     * null.
     */
    public String sCodigo = "";
    public String sDescripcion = "";
    public String sFecha = "";
    public String sPiezas = "0";
    
    public ItemFalta(String sCod, String sDes, String sFec, String sPza) {

        sCodigo 	= sCod;
        sDescripcion= sDes;
        sFecha		= sFec;
        sPiezas		= sPza;
    }
    
    public String toString() {
        return sCodigo + " " + sDescripcion;
    }
}
