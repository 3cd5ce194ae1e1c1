/*
 * Holds one order line with a status image, article, description, box and piece counts, a kilo
 * weight and six double amounts.
 */
package pkg.brideria.layout;

public class ItemPedido {
    
    public int iImgEstado;
    public String sArticulo;
    public String sDescripcion;
    public int iCajas;
    public int iPiezas;
    public double dKilos;
    public double dPromo;
    public double dPvp;
    public double dBnf;
    public double dDto1;
    public double dDto2;
    public double dTotal;

    public ItemPedido(int    iImgEst, String sArt, String sDes, int    iCaj, 
    		          int    iPza   , double dKil, double dPrm, double dPvp, 
                      double dBnf   , double dDto1, double dDto2, double dTot) {
    	
        iImgEstado      = iImgEst;
        sArticulo       = sArt;
        sDescripcion    = sDes;
        iCajas          = iCaj;
        iPiezas			= iPza;
        dKilos          = dKil;
        dPromo          = dPrm;
        // These four parameters share their fields' names, so this is needed here or the fields
        // stay zero.
        this.dPvp       = dPvp;
        this.dBnf       = dBnf;
        this.dDto1      = dDto1;
        this.dDto2      = dDto2;
        // The total is taken as given and never derived from the other amounts, so a caller that
        // changes them must pass a matching total.
        dTotal          = dTot;
    }
    
    public String toString() {
        return sArticulo + " " + sDescripcion;
    }
}
