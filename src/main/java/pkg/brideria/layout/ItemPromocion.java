/*
 * Holds one promotion with string codes, two counts and seven double amounts, and Clone makes a
 * separate copy for editing.
 */
package pkg.brideria.layout;

public class ItemPromocion {
    
    /**
     * Every field starts at a default, so an item built with the no-argument constructor already
     * has usable values.
     */
    public int iImagen = 0;
	public String sDescripcion = "";    
	public String sCajaPieza = "U";
	public String sTarifa    = "T0";
	public String sPlantilla = "00000";
    public String sPromocion = "00000";    
    public int iEntrega = 0;
    public int iRegala  = 0;

    public double dPvp   	 = 0;
    public double dImporte   = 0;
    public double dNeto      = 0;    
    public double dPromocion = 0;    
    public double dBnf       = 0;    
    public double dDto1      = 0;
    public double dDto2      = 0;
    
    /**
     * Copies all fifteen fields one by one, so a field added later needs its own line here. The
     * shared String values cannot change, so changing the copy leaves this item as it was.
     */
    public ItemPromocion Clone() {       
        ItemPromocion xItem = new ItemPromocion();
	            
	    xItem.iImagen          = this.iImagen;
		xItem.sDescripcion     = this.sDescripcion;
		xItem.sCajaPieza       = this.sCajaPieza;
		xItem.sTarifa      	   = this.sTarifa;
		xItem.sPlantilla       = this.sPlantilla;
	    xItem.sPromocion       = this.sPromocion;	
	    xItem.iEntrega         = this.iEntrega;
	    xItem.iRegala          = this.iRegala;
	    xItem.dPvp             = this.dPvp;
	    xItem.dImporte         = this.dImporte;
	    xItem.dNeto        	   = this.dNeto;	
	    xItem.dPromocion 	   = this.dPromocion;
	    xItem.dBnf             = this.dBnf;
	    xItem.dDto1            = this.dDto1;
	    xItem.dDto2            = this.dDto2;
	    
	    return xItem;
	}
    
    public String toString() {
        return sPromocion + " " + sDescripcion;
    }
}
