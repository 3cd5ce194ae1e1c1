/*
 * Checks what the reader makes of a code: leer clears the static reading state, reads with a
 * multiplier and joins every result field into one string, so a single assertion covers the whole
 * reading; the Barcode checks need no company data.
 */
package com.brideria.venta;

import static org.junit.Assert.assertEquals;

import com.brideria.global.Servir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkg.brideria.pistola.Barcode;
import pkg.brideria.pistola.Lectura;

/** Issue 8, rules: what the reader makes of typed or scanned codes (EAN-13, GS1-128, article codes). */
@RunWith(RobolectricTestRunner.class)
public class LecturaTest {

	/**
	 * Lectura's results and Servir.iError are static and outlive a call, so both are reset before
	 * each reading; the joined order is ok flag, EAN, article, lot, expiry, packing date, boxes,
	 * pieces, kilos, error.
	 */
	private static String leer(int iPor, String sCodigo) {
		Lectura.Clear();
		Servir.iError = 0;
		boolean bOki = Lectura.Codigo(iPor, sCodigo);
		return bOki + "|" + Lectura.sEan + "|" + Lectura.sArticulo + "|" + Lectura.sLote + "|" + Lectura.sCaducidad + "|" + Lectura.sEnvasado
				+ "|" + Lectura.iCajas + "|" + Lectura.iPiezas + "|" + Lectura.dKilos + "|" + Lectura.sError;
	}

	@Test
	public void readsEanGs1AndArticleCodes() throws Exception {
		Venta.empresa("INSERT INTO EAN VALUES ('8410000000023','A0001',0,6,0,0,0,0)");
		// EAN-13 only with a right check digit; anything else long is taken as GS1-128
		assertEquals(Barcode.EAN13, Barcode.CodeType("8410000000016"));
		// With weights 1 and 3 from the left, 8+12+1+3 = 24 over the first twelve digits needs
		// check digit 6, so the code ending in 7 fails EAN-13.
		assertEquals(Barcode.EAN128, Barcode.CodeType("8410000000017"));
		assertEquals(Barcode.LOTE, Barcode.CodeType("#Q0501"));

		// A plain EAN is one piece (times the multiplier); the EAN table gives the article
		assertEquals("true|8410000000016|A0001||||0|3|0.0|", leer(3, "8410000000016"));
		// With 6 as multiplier the same EAN reads as one box of six pieces.
		assertEquals("true|8410000000016|A0001||||1|6|0.0|", leer(6, "8410000000016"));
		// A pack's EAN gives the units the EAN table holds for it
		assertEquals("true|8410000000023|A0001||||1|6|0.0|", leer(1, "8410000000023"));
		// GS1-128 as typed (brackets) or as scanned (GS separators): GTIN, lot, packing and expiry dates, pieces, kilos
		String sGs1 = "true|08410000000054|A0005|Q0501|271231|271001|0|2|6.1|";
		assertEquals(sGs1, leer(1, "(01)08410000000054(10)Q0501(11)271001(17)271231(37)2(3102)000610"));
		// Scanned, only the variable-length lot and count end with a GS separator; the
		// fixed-length fields need none.
		assertEquals(sGs1, leer(1, "010841000000005410Q0501\u001d1127100117271231372\u001d3102000610"));
		// A multiplier drops the scanned weight
		assertEquals("true|08410000000054|A0005|Q0501|||1|4|0.0|", leer(2, "(01)08410000000054(10)Q0501(37)2(3102)000610"));
		// Short article codes are zero-padded to five characters; a lot code only sets the lot
		assertEquals("false||00123||||0|0|0.0|No Existe el Articulo", leer(1, "123"));
		assertEquals("true||A0001||||0|0|0.0|", leer(1, "A0001"));
		assertEquals("true|||Q0502|||0|0|0.0|", leer(1, "#Q0502"));
	}

	/**
	 * In the GTIN-14 case below, the data digits 5, 4, 3, 2, 1 from the right weigh 3, 1, 3, 1, 3:
	 * 15+4+9+2+3 = 33, so the check digit is 7.
	 */
	@Test
	public void checkDigitsOfUpcCode39AndGtin14() {
		// UPC-A with a right check digit; a Code 128 label of an EAN's length is GS1-128, not an error
		assertEquals(Barcode.EAN12, Barcode.CodeType("036000291452"));
		assertEquals(Barcode.EAN128, Barcode.CodeType("ABC12345"));
		// C, O, D, E, 3 and 9 are worth 12, 24, 13, 14, 3 and 9 in Code 39; 75 mod 43 is 32, which
		// is W.
		assertEquals('W', Barcode.DigitoEAN39("CODE39"));
		// A short code is padded to a GTIN-14 whose check digit covers every data digit
		assertEquals("00000000123457", Barcode.AjustarEAN14("12345"));
	}
}
