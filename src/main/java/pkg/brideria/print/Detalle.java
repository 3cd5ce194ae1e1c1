/*
 * Holds one printable line item (code, description, lot, units, weight, price, discount and
 * totals), with every field starting empty, zero or false.
 */
package pkg.brideria.print;

public class Detalle {

	public String sARTCOD;
	public String sARTDES;
	public String sARTLOT;
	public int iARTUNI;
	public double dARTKIL;
	public double dARTPVP;
	public double dARTDTO;
	public double dARTIMP;
	public double dARTTOT;
	public boolean bARTREF;

	public Detalle() {
		sARTCOD = "";
		sARTDES = "";
		sARTLOT = "";
		iARTUNI = 0;
		dARTKIL = 0;
		dARTPVP = 0;
		dARTDTO = 0;
		dARTIMP = 0;
		dARTTOT = 0;
		bARTREF = false;
	}
}
