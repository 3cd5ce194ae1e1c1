/*
 * Holds one past-delivery row of ten string fields. It has no constructor, so all fields stay null
 * until the caller sets them.
 */
package pkg.brideria.layout;

public class ItemUltimo {

    public String sFecha;
    public String sAlbaran;
    public String sBnf;
    public String sPvp;
    public String sDto1;
    public String sDto2;  
    public String sCajas;
    public String sPiezas;
    public String sKilos;
    public String sLote;
    
    /**
     * This gives "null null" until the date and delivery note are set.
     */
    public String toString() {
        return sFecha + " " + sAlbaran;
    }

}
