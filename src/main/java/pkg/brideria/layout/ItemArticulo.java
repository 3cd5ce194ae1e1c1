/*
 * Plain holder for one article: state and order icons as resource ids, article and supplier codes,
 * description, pieces, date text, sales, warehouse and stock. All fields are public and set by the
 * constructor.
 */
package pkg.brideria.layout;

public class ItemArticulo {

	public int    iImgEstado;
	public int    iImgPedido;
	public String sCodArticulo;
	public String sCodProveedor;
	public String sDesArticulo;
	public int    iPiezas;
	public String sFecha;
	public double dVentas;
	public int    iAlmacen;
	public int    iStock;

	public ItemArticulo(int iImgEst, int iImgPed, String sCodArt, String sCodPro,	String sDesArt,
			int iPza, String sFec, double dVen,int iAlm, int iStk) {
		
		iImgEstado   = iImgEst;
		iImgPedido   = iImgPed;
		sCodArticulo = sCodArt;
		sCodProveedor= sCodPro;
		sDesArticulo = sDesArt;
		iPiezas      = iPza;
		sFecha       = sFec;
		dVentas      = dVen;
		iAlmacen     = iAlm;
		iStock       = iStk;
	}
	
	/**
	 * Joins the code and the description with one space, e.g. "A12 Tomate".
	 */
	public String toString()
	{
	   return(this.sCodArticulo+" "+this.sDesArticulo);
	}
}
