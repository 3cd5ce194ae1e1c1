/*
 * Holds one row of an image number, key and four strings, and its two constructors differ only in
 * whether code and amount are given.
 */
package pkg.brideria.layout;

public class ItemDouble {
    
    public int iImagen;
    public String sKey;
    public String sCodigo;
    public String sImporte;
    public String sDescripcion;
    public String sObservacion;
    
    /**
     * Leaves code and amount empty rather than null, so toString for description "Pan" gives "
     * Pan", with a leading space.
     */
    public ItemDouble(int iImg, String sId, String sDes, String sObs) {
        iImagen     = iImg;
        sKey        = sId;
        sCodigo 	= "";
        sImporte	= "";
        sDescripcion= sDes;
        sObservacion= sObs;
    }
    
    public ItemDouble(int iImg, String sId, String sCod, String sImp, String sDes, String sObs) {
        iImagen     = iImg;
        sKey        = sId;
        sCodigo 	= sCod;
        sImporte	= sImp;
        sDescripcion= sDes;
        sObservacion= sObs;
    }
    
    public String toString() {
        return sCodigo + " " + sDescripcion;
    }
}
