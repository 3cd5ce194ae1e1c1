/*
 * Holds one message row of an image number, key, code, description and observation.
 */
package pkg.brideria.layout;

public class ItemMessage {

    public int iImagen;
    public String sKey;
    public String sCodigo;
    public String sDescripcion;
    public String sObservacion;
    
    public ItemMessage(int iImg, 
                       String sId, String sCod, String sDes, String sObs) {
        iImagen     = iImg;
        sKey        = sId;
        sCodigo 	= sCod;
        sDescripcion= sDes;
        sObservacion= sObs;
    }
        
    /**
     * Puts code, description and observation on separate lines, and leaves the key and image out.
     */
    public String toString() {
        return sCodigo + "\n" + sDescripcion + "\n" + sObservacion;
    }
}
