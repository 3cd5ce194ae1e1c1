/*
 * Computes base, tax and surcharge amounts from percentages: one Calculo sets the base from a
 * total, and the other applies the rates to the current base.
 */
package com.brideria.global;

import pkg.brideria.util.Util;

public class Iva{
	public double dPorBase = 0.00;
	public double dImpBase = 0.00;
	public double dPorIva = 0.00;
	public double dImpIva = 0.00;
	public double dPorRec = 0.00;
	public double dImpRec = 0.00;
	// Constructor Sin Base
	public Iva(double dPIva, double dPRec){
		this.dPorBase = 100.00;
		this.dPorIva = dPIva;
		this.dPorRec = dPRec;
	}
	// Constructor con base
	public Iva(double dPBase, double dPIva, double dPRec){
		this.dPorBase = dPBase;
		this.dPorIva = dPIva;
		this.dPorRec = dPRec;
	}
	// Calculo con base
	public void Calculo(double dTotal, boolean bIva, boolean bRec){
		// Calculamos la Base
		this.dImpBase = Util.DoubleDouble((this.dPorBase * dTotal) / 100.00,2);
		this.dImpIva = 0.00;
		this.dImpRec = 0.00;
		// Calculamos
		Calculo(bIva, bRec);
	}
	// Calculo sin base
	public void Calculo(boolean bIva, boolean bRec){
		// Calculamos Iva
		if (bIva) this.dImpIva = Util.DoubleDouble((this.dImpBase * this.dPorIva) / 100.00,2);
		// Calculamos Recargo
		if (bRec) this.dImpRec = Util.DoubleDouble((this.dImpBase * this.dPorRec) / 100.00,2);
	}
	// Calculo total
	public double Total(){
		return Util.DoubleDouble(this.dImpBase + this.dImpIva + this.dImpRec,2);
	}
}
