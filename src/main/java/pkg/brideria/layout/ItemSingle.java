/*
 * Holds one simple row of an image number, key, code and description.
 */
package pkg.brideria.layout;

public class ItemSingle {
    
    public int iImagen;
    public String sKey;
    public String sCodigo;
    public String sDescripcion;
    
    /**
     * The three-argument form uses the code as the key as well, so both fields hold the same
     * string.
     */
    public ItemSingle(int iImg, String sCod, String sDes) {
        iImagen     = iImg;
        sKey        = sCod;
        sCodigo 	= sCod;
        sDescripcion= sDes;
    }
    
    public ItemSingle(int iImg, String sId, String sCod, String sDes) {
        iImagen     = iImg;
        sKey        = sId;
        sCodigo 	= sCod;
        sDescripcion= sDes;
    }
    
    public String toString() {
        return sCodigo + " " + sDescripcion;
    }
}
