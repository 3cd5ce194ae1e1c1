/*
 * Holds one document header for printing: issuing company, customer, delivery point, document
 * identity and totals. The constructor fills every field with a default so printing code never
 * meets null. Text starts empty, codes start as Global.sSinCodigo, and the document starts as an
 * original, non-invoice delivery note stamped with the current date and time. All totals start at
 * zero.
 */
package pkg.brideria.print;

import com.brideria.global.Global;

import pkg.brideria.util.Util;

public class Cabecera {

	public String sEMPNOM;
	public String sEMPNIF;
	public String sEMPDOM;
	public String sEMPPOB;
	public String sEMPPRO;
	public String sEMPTEL;
	public String sREGSAN;
	public String sCLICOB;
	public String sCLIEXT;
	public String sCOOCOD;
	public String sCOOFAC;
	public String sENTCOD;
	public String sENTNOM;
	public String sENTDOM;
	public String sCLINOM;
	public String sCLIDOM;
	public String sCLIPOB;
	public String sCLIPRO;
	public String sCLINIF;
	public String sCLICOD;
	public String sFACOBS;
	public boolean bCLIIVA;
	public boolean bCLIREC;
	public double dPIEDTO;

	public String sDOCIMP;
	public String sDOCTIP;
	public String sDOCNUM;
	public String sDOCNUA;
	public String sDOCFEC;
	public String sDOCHOR;
	public boolean bDOCFAC;
	public boolean bALBVAL;

	public double dTOTART;
	public double dTOTDTO;
	public double dTOTBAS;
	public double dTOTFAC;

	public Cabecera() {
		sEMPNOM = "";
		sEMPNIF = "";
		sEMPDOM = "";
		sEMPPOB = "";
		sEMPPRO = "";
		sEMPTEL = "";
		sREGSAN = "";

		sCLICOB = Global.sSinCodigo;
		sCLIEXT = Global.sSinCodigo;
		sCOOCOD = Global.sSinCodigo;
		sCOOFAC = "C";
		sENTCOD = "";
		sENTNOM = "";
		sENTDOM = "";
		sCLINOM = "";
		sCLIDOM = "";
		sCLIPOB = "";
		sCLIPRO = "";
		sCLINIF = "";
		sCLICOD = Global.sSinCodigo;
		sFACOBS = "";
		bCLIIVA = true;
		bCLIREC = false;
		dPIEDTO = 0;

		sDOCIMP = "Original";
		sDOCTIP = "Albaran";
		sDOCNUM = "#00000";
		sDOCNUA = "00000000";
		// FechaSistema gives yyyyMMdd, and DateInverter turns that 8-character form into
		// dd/MM/yyyy.
		sDOCFEC = Util.DateInverter(Util.FechaSistema());
		// HHmm becomes HH:mm, so 0930 gives 09:30.
		sDOCHOR = Util.HoraFormat(Util.HoraSistema());
		bDOCFAC = false;
		bALBVAL = true;

		dTOTART = 0;
		dTOTDTO = 0;
		dTOTBAS = 0;
		dTOTFAC = 0;
	}

}
