/*
 * Holds one checkable row of an image number, a flag and three strings, and toggle changes the
 * flag in place.
 */
package pkg.brideria.layout;

public class ItemCheck {

	public int iImagen;
    public boolean bChecked;
    public String sValor;
    public String sDescripcion;
    public String sObservacion;
    
    public ItemCheck(int     iImg, boolean bChk,
                     String sVal, String sDes, String sObs) {
    	
        iImagen     = iImg;
        bChecked    = bChk;
    	sValor      = sVal;
        sDescripcion= sDes;
        sObservacion= sObs;
        
    }
    
    public void toggle() {
    	bChecked = !bChecked;
    }
    
    /**
     * Stacks the value, description and observation on three lines, so a list shows each on its
     * own line.
     */
    public String toString() {
        return sValor + "\n" + sDescripcion + "\n" + sObservacion;
    }
}
