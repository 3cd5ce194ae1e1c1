/*
 * Holds one three-line row with an image number, key, code, amount, warning, description,
 * observation and information strings.
 */
package pkg.brideria.layout;

public class ItemTriple {
    
	public int iImagen;
    public String sKey;
    public String sCodigo;
    public String sImporte;
    public String sAviso;
    public String sDescripcion;
    public String sObservacion;
    public String sInformacion;

    /**
     * Sets code, amount and warning to empty strings, so toString for description "Caja" gives "
     * Caja". Only description, observation and information carry content.
     */
    public ItemTriple(int iImg, 
    		          String sId, String sDes, String sObs, String sInf) {
    	
        iImagen      = iImg;
        sKey         = sId;
        sCodigo      = "";
        sImporte     = "";
        sAviso		 = "";
        sDescripcion = sDes;
        sObservacion = sObs;
        sInformacion = sInf;
    }
    
    /**
     * The full form takes every string in the order key, code, amount, warning, description,
     * observation and information.
     */
    public ItemTriple(int iImg, String sId, 
		              String sCod, String sImp, String sAvi,
    				  String sDes, String sObs, String sInf) {
    	
        iImagen      = iImg;
        sKey         = sId;
        sCodigo      = sCod;
        sImporte     = sImp;
        sAviso		 = sAvi;
        sDescripcion = sDes;
        sObservacion = sObs;
        sInformacion = sInf;
    }
    
    public String toString() {
        return sCodigo + " " + sDescripcion;
    }
}
