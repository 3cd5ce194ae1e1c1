/*
 * Holds one footer row of amounts and rates, with every value starting at zero.
 */
package pkg.brideria.print;

public class Pie {

	public double dARTTOT;
	public double dBASIMP;
	public double dIVATIP;
	public double dIVAIMP;
	public double dRECTIP;
	public double dRECIMP;
	public double dSUMIMP;

	public Pie() {
		dARTTOT = 0;
		dBASIMP = 0;
		dIVATIP = 0;
		dIVAIMP = 0;
		dRECTIP = 0;
		dRECIMP =0;
		dSUMIMP =0;
	}
}
