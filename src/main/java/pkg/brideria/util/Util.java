/*
 * Static helpers used across the app: hex and SHA-1 digests, AES encryption with a fixed key plus
 * Base64 wrapping for strings, and rounding. Also fixed-width zero or space padding for printed
 * fields, and conversions between the yyyyMMdd, dd/MM/yyyy and HHmm text forms. The methods keep
 * no state, and most swallow exceptions, returning their input, null or a default instead.
 */
package pkg.brideria.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	/**
	 * Its UTF-8 bytes become the AES key in both Encrypt and Decrypt, so changing it makes earlier
	 * ciphertext unreadable; AES accepts only 16, 24 or 32 key bytes.
	 */
	private final static String sKey = "CHANGE_ME_KEY_16";

	public static String BytesToHex(byte[] vbTxt) {
		int b;
		String sHex = "";
		for (byte bAux: vbTxt) {
			// Masking turns negative bytes into 0..255, and each byte gives two lowercase hex
			// digits: -1 gives ff and 10 gives 0a.
			b = bAux & 0xFF;
			if (Integer.toHexString(b).length() == 1) {
				sHex += "0";
			}
			sHex += Integer.toHexString(b);
		}
		return sHex;
	}

	public static String SHA1(String sTxt) {
		String sSha = null;
		try {
			MessageDigest xDigest = MessageDigest.getInstance("SHA-1");
			xDigest.reset();
			xDigest.update(sTxt.getBytes("UTF-8"));
			// Yields 40 hex characters; any exception leaves the result null.
			sSha = Util.BytesToHex(xDigest.digest());
		} catch (Exception e) {
		}
		return sSha;
	}

	public static byte[] Encrypt(byte[] vbTxt) {
		try {
			SecretKeySpec xKey = new SecretKeySpec(sKey.getBytes("UTF-8"), "AES");
			// The bare algorithm name uses the provider's default mode and padding, which Decrypt
			// must match.
			Cipher xCipher = Cipher.getInstance("AES");
			xCipher.init(Cipher.ENCRYPT_MODE, xKey);
			vbTxt = xCipher.doFinal(vbTxt);
		} catch (Exception e) {
		}
		// On any failure the input array comes back unchanged, so no error is signalled.
		return vbTxt;
	}

	// Solo para textos/cadenas
	public static String Encrypt(String sDes) {
		try {
			// Base64.DEFAULT inserts line breaks, so the result can end with a newline.
			return Base64.encodeToString(Util.Encrypt(sDes.getBytes("UTF-8")), Base64.DEFAULT);
		} catch (Exception e) {
			return sDes;
		}
	}

	public static byte[] Decrypt(byte[] vbTxt) {
		try {
			SecretKeySpec xKey = new SecretKeySpec(sKey.getBytes("UTF-8"), "AES");
			Cipher xCipher = Cipher.getInstance("AES");
			xCipher.init(Cipher.DECRYPT_MODE, xKey);
			vbTxt = xCipher.doFinal(vbTxt);
		} catch (Exception e) {
		}
		return vbTxt;
	}

	// Solo para textos/cadenas
	public static String Decrypt(String sEnc) {
		try {
			// If only the AES step fails, the still-encrypted bytes are returned as UTF-8 text.
			// sEnc comes back only when Base64 decoding or the string conversion throws.
			byte[] vbDec = Util.Decrypt(Base64.decode(sEnc, Base64.DEFAULT));
			return new String(vbDec, "UTF-8");
		} catch (Exception e) {
			return sEnc;
		}
	}

	// Fin Encriptado AES

	private static byte[] getRawKey(byte[] seed) throws Exception {
		KeyGenerator xKGen = KeyGenerator.getInstance("AES");
		SecureRandom xSec = SecureRandom.getInstance("SHA1PRNG");
		xSec.setSeed(seed);
		xKGen.init(128, xSec);
		SecretKey skey = xKGen.generateKey();
		return skey.getEncoded();
	}

	// Funciones Precision Decimales

	public static String DoubleString(double dNum, int iDec) {
		String sNum = "0";
		// Nudges values whose text shows a run of nines 1e-8 away from zero before rounding. For
		// example, 1.0049999999 becomes 1.0050000099, so %.2f gives 1.01 rather than 1.00.
		if (String.valueOf(dNum).contains("9999999")) {
			if (dNum > 0) {
				dNum = dNum + 0.00000001;
			} else {
				dNum = dNum - 0.00000001;
			}
		}
		switch (iDec) {
			case 0:
				// String.format follows the default locale, so a comma decimal separator is turned
				// back into a point.
				sNum = String.format("%.0f", dNum).replace(",", ".");
				break;
			case 1:
				sNum = String.format("%.1f", dNum).replace(",", ".");
				break;
			case 2:
				sNum = String.format("%.2f", dNum).replace(",", ".");
				break;
			case 3:
				sNum = String.format("%.3f", dNum).replace(",", ".");
				break;
			case 4:
				sNum = String.format("%.4f", dNum).replace(",", ".");
				break;
			case 5:
				sNum = String.format("%.5f", dNum).replace(",", ".");
				break;
			case 6:
				sNum = String.format("%.6f", dNum).replace(",", ".");
				break;
		}
		// An iDec outside 0..6 matches no case and returns "0", which DoubleDouble then reads as
		// 0.0.
		return sNum;
	}

	public static double DoubleDouble(double dNum, int iDec) {
		return Double.valueOf(Util.DoubleString(dNum, iDec));
	}

	public static String DoubleCeros(double dNum, int iDig, int iDec) {
		return Util.DoubleCeros(dNum, iDig, iDec, false);
	}

	public static double StringCorteDouble(String sNum, int iDec) {
		// The text holds implied decimals: "12345" with iDec 2 gives 123.45.
		Double dNum = Double.parseDouble(sNum) / Math.pow(10.0, iDec);
		return Util.DoubleDouble(dNum, iDec);
	}

	public static double StringDouble(String sNum, int iDec) {
		// Accepts either separator, so "3,5" gives 3.5.
		return Util.DoubleDouble(Double.parseDouble(sNum.replace(',', '.')), iDec);
	}

	public static String DoubleCeros(double dNum, int iEnt, int iDec, boolean bSig) {
		String sSig = "";
		String sCero = "0000000000000000000";
		// With iDec 0 the cast truncates (12.9 gives 12); otherwise the scaled value is rounded.
		long lNum = (long) dNum;
		if (iDec > 0) {
			lNum = Math.round(Math.pow(10.0, iDec) * dNum);
		}
		String sNum = String.valueOf(Math.abs(lNum));
		if (bSig) {
			sSig = "+";
			if (lNum < 0) {
				sSig = "-";
			}
		}
		// Digits and sign fill exactly iEnt+iDec places with no decimal point: 12.5 with 4, 2
		// gives 001250, and -12.5 with bSig gives -01250. Longer numbers keep only their leftmost
		// iEnt+iDec digits, so 123456.7 with 3, 1 gives 1234.
		if (iEnt + iDec < sNum.length() + sSig.length()) {
			sNum = sNum.substring(0, iEnt + iDec);
		} else {
			sNum = sCero.substring(0, iEnt + iDec - sNum.length() - sSig.length()) + sNum;
		}
		return sSig + sNum;
	}

	public static String IntegerCeros(int iNum, int iDig) {
		return Util.IntegerCeros(iNum, iDig, false);
	}

	public static String IntegerCeros(int iNum, int iDig, boolean bSig) {
		String sSig = "";
		String sCero = "0000000000000000000";
		String sNum = String.valueOf(Math.abs(iNum));
		if (bSig) {
			sSig = "+";
			if (iNum < 0) {
				sSig = "-";
			}
		}
		// Same layout as DoubleCeros: 7 with width 3 gives 007, and -7 with bSig gives -07.
		if (iDig < sNum.length() + sSig.length()) {
			sNum = sNum.substring(0, iDig);
		} else {
			sNum = sCero.substring(0, iDig - sNum.length() - sSig.length()) + sNum;
		}
		return sSig + sNum;
	}

	// Precision String
	public static String StringSpaces(String sTxt, int iDig) {
		// Pads on the right or cuts to exactly iDig characters, for fixed print columns.
		if (sTxt.length() > iDig) {
			sTxt = sTxt.substring(0, iDig);
		} else {
			for (int i = sTxt.length(); i < iDig; i++) {
				sTxt += " ";
			}
		}
		return sTxt;
	}

	public static String StringLeftSpaces(String sTxt, int iDig) {
		String sRet = sTxt;
		if (sTxt.length() > iDig) {
			sRet = sTxt.substring(0, iDig);
		} else {
			// Pads on the left so the text aligns right; longer text still keeps its leftmost iDig
			// characters.
			for (int i = sTxt.length(); i < iDig; i++) {
				sRet = " " + sRet;
			}
		}
		return sRet;
	}

	// Funciones Fechas/Horas

	public static boolean DateOki(String sFec) {
		
		boolean bOki = true;		
		// Requires exactly 10 characters and a strict dd/MM/yyyy parse, so day 31 in a 30-day
		// month fails.
		if (sFec.length() != 10) {
			bOki = false;
		} else {			
			SimpleDateFormat dfFec = new SimpleDateFormat("dd/MM/yyyy");
			dfFec.setLenient(false);
			try {
				dfFec.parse(sFec);
			} catch (Exception e) {
				bOki = false;
			}
		}
		return bOki;
	}

	public static String DateStringNormal() {
		return DateString(new Date(), "dd/MM/yyyy");
	}

	public static String DateLongString(long iFec) {
		// Zero means no date and gives an empty string.
		if (iFec==0) {
			return "";
		}
		Date dtFec = new Date();
		dtFec.setTime(iFec);
		return DateString(dtFec, "yyyy/MM/dd HH:mm");
	}

	public static Date DateStringYMA(String sFec) {
		SimpleDateFormat dfFec;
		Date dtFec = new Date();
		
		try {
			// Six characters mean yyMMdd and anything else yyyyMMdd; a parse failure returns the
			// current moment.
			if (sFec.length() == 6) {
				dfFec = new SimpleDateFormat("yyMMdd");
			} else {
				dfFec = new SimpleDateFormat("yyyyMMdd");
			}
			dtFec = dfFec.parse(sFec);
		} catch (Exception e) {
		}		
		return dtFec;
	}	

	public static String DateInverter(String sFec) {
		String sInver = sFec;
		// Converts both ways by length: 8-character yyyyMMdd becomes dd/MM/yyyy, and 10-character
		// dd/MM/yyyy becomes yyyyMMdd. Other lengths pass through unchanged.
		switch (sFec.length()) {
			case 8:
				sInver = sFec.substring(6, 8) + "/" + sFec.substring(4, 6) + "/" + sFec.substring(0, 4);
				break;
			case 10:
				sInver = sFec.substring(6, 10) + sFec.substring(3, 5) + sFec.substring(0, 2);
				break;
		}
		return sInver;
	}
	
	public static String HoraFormat(String sHor) {
		String sInver = sHor;
		// Likewise, HHmm becomes HH:mm and HH:mm becomes HHmm; other lengths pass through.
		switch (sHor.length()) {
			case 4:
				sInver = sHor.substring(0, 2) + ":" + sHor.substring(2, 4);
				break;
			case 5:
				sInver = sHor.substring(0, 2) + sHor.substring(3, 5);
				break;
		}
		return sInver;
	}
		

	public static String DateString(Date dtFec, String sFor) {
		SimpleDateFormat dfFec = new SimpleDateFormat(sFor);
		return dfFec.format(dtFec);
	}
	
	public static int DiasDiferencia(Date dtIni, Date dtFin) {
		// The long division already truncates toward zero, so 1.5 days gives 1 and -1.5 gives -1.
		return (int) Math.floor((dtFin.getTime() - dtIni.getTime()) / 86400000);
	}

	public static String FechaSistema() {
		return DateString(new Date(), "yyyyMMdd");
	}

	public static String FechaSistema(int iDias) {
		Calendar xCal = Calendar.getInstance();
		xCal.setTime(new Date());
		// A negative iDias moves back in time, rolling across month and year ends.
		xCal.add(Calendar.DAY_OF_YEAR, iDias);
		return DateString(xCal.getTime(), "yyyyMMdd");
	}

	public static long FechaSistemaLong(int iDias) {
		Calendar xCal = Calendar.getInstance();
		xCal.setTime(new Date());
		xCal.add(Calendar.DAY_OF_YEAR, iDias);
		return xCal.getTime().getTime();
	}

	public static String HoraSistema() {
		return DateString(new Date(), "HHmm");
	}

	public static String AnoSistema() {
		return DateString(new Date(), "yyyy");
	}

	public static String AnoSistemaCorto() {
		return DateString(new Date(), "yy");
	}

	public static String SemanaSistema() {
		Calendar xCal = Calendar.getInstance();
		xCal.setTime(new Date());
		// Week numbering follows the default locale's Calendar rules, padded to two digits.
		return IntegerCeros(xCal.get(Calendar.WEEK_OF_YEAR), 2);
	}

	public static String FechaHora() {
		return DateString(new Date(), "yyyy/MM/dd HH:mm");
	}

	public static String FechaArchivo() {
		return DateString(new Date(), "yyyyMMddHHmmss");
	}

	public static String TelefonKey() {
		// Calls within the same second return the same value.
		return DateString(new Date(), "yyMMddHHmmss");
	}

	public static String MesKey() {
		return DateString(new Date(), "MMddHHmmss");
	}

}
