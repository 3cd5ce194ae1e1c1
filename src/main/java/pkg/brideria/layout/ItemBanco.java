/*
 * Holds an icon resource id, an account string and its description.
 */
package pkg.brideria.layout;

public class ItemBanco {

	public int    iImagen;
	public String sCuenta;
	public String sDescripcion;
	
	public ItemBanco(
			int iImg, 
			String sCta, 
			String sDes) {
		
		iImagen     = iImg;
		sCuenta     = sCta;
		sDescripcion= sDes;
	}

	/**
	 * Joins the account and the description with a hyphen, e.g. "0001-Caja".
	 */
	public String toString()
	{
	   return(this.sCuenta+"-"+this.sDescripcion);
	}
}
