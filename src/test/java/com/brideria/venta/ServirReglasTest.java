/*
 * Exercises Servir.Aplicar directly on an order held in Pedido, without screens: servir builds one
 * GS1-128 label of A0005 from lot, expiry offset, pieces and weight, reads it and returns the
 * message Aplicar left. Each refusal is checked first, then the accepted readings change the order
 * lines and Factura.SaveServido issues them.
 */
package com.brideria.venta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Factura;
import com.brideria.global.Pedido;
import com.brideria.global.Servir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pkg.brideria.pistola.Lectura;
import pkg.brideria.util.Util;

/** Issue 8, rules: the checks a reading passes before it is served on an order line, and the rest of the order. */
@RunWith(RobolectricTestRunner.class)
public class ServirReglasTest {

	/** A GS1-128 label of A0005 (stock: lot Q0501 5, Q0502 3; 3.0 kg ± 10% a piece; 30 days of shelf life needed). */
	private static String servir(String sLote, int iDias, int iPiezas, String sKilos) {
		// Reading state and the error index are static, so both are reset before each label.
		Lectura.Clear();
		Servir.iError = 0;
		// An empty lot leaves AI 10 out entirely, which is how the missing-lot case is built.
		Lectura.Codigo(1, "(01)08410000000054" + (sLote.length() > 0 ? "(10)" + sLote : "") + "(17)" + Util.FechaSistema(iDias).substring(2)
				+ "(37)" + iPiezas + "(3102)" + sKilos);
		Servir.Aplicar(true, true, true);
		return Servir.vsError[Servir.iError];
	}

	@Test
	public void checksEachReadingAgainstOrderStockLotAndDates() throws Exception {
		Venta.empresa();
		assertTrue(Cliente.Read("00006"));
		Pedido.Clear();
		Pedido.sCliente = "00006";
		for (String sArt : new String[]{"A0005", "A0001"}) {
			Articulo xArt = new Articulo();
			xArt.sCodigo = sArt;
			xArt.Read();
			xArt.iPedPiezas = 3;
			Pedido.hArticulos.add(xArt);
		}
		// Nine pieces exceed both the 5 in stock for Q0501 and the 3 ordered, and the stock
		// message wins, so stock is checked before the ordered quantity.
		assertEquals("NO Queda Stock", servir("Q0501", 90, 9, "002700"));
		// Four fit the stock of 5 but not the 3 ordered.
		assertEquals("Unidades NO Pedidas", servir("Q0501", 90, 4, "001200"));
		assertEquals("Falta Lote", servir("", 90, 2, "000610"));
		// Two pieces at 3.0 kg ± 10% allow 5.4 to 6.6 kg; 8.00 kg is out, while 6.10 kg passes.
		assertEquals("Desviacion en Peso Sobrepasada", servir("Q0501", 90, 2, "000800"));
		assertEquals("Articulo Caducado", servir("Q0501", -2, 2, "000610"));
		// Ten days left is under the 30 of shelf life required.
		assertTrue(servir("Q0501", 10, 2, "000610").startsWith("Caducidad Minima Superada"));
		Lectura.Clear();
		Servir.iError = 0;
		Lectura.Codigo(1, "8410000000078");
		Servir.Aplicar(true, true, true);
		assertEquals("Articulo NO Pedido", Servir.vsError[Servir.iError]);

		// Two lots on one line: the line is split, each part with its lot
		assertEquals("Oki", servir("Q0501", 90, 2, "000610"));
		// After the refused readings the A0005 line still has nothing served, so the first Oki
		// takes 2 of its 3 with lot Q0501; this third piece, with another lot, splits off a new
		// line of 1 ordered at the end, keeping the ordered total at 3.
		assertEquals("Oki", servir("Q0502", 90, 1, "000300"));
		List<String> hLineas = new ArrayList<>();
		for (Articulo xArt : Pedido.hArticulos)
			hLineas.add(xArt.sCodigo + "|" + xArt.iPedPiezas + "|" + xArt.iSerPiezas + "|" + xArt.dSerKilos + "|" + xArt.sLote);
		assertEquals(Arrays.asList("A0005|2|2|6.1|Q0501", "A0001|3|0|0.0|", "A0005|1|1|3.0|Q0502"), hLineas);

		// Issued keeping the unserved rest as a previous order
		Factura.Clear(false);
		Factura.sTipo = Factura.FACTURA;
		Factura.sObservacion = "";
		Factura.iChecked = Factura.PREVIO;
		// PREVIO keeps the unserved A0001 as an order row flagged S in PREVIOSN; only served lines
		// reach FACLIN.
		assertTrue(Factura.sError, Factura.SaveServido());
		assertEquals(Arrays.asList("A0005|2|Q0501", "A0005|1|Q0502"), Venta.filas("SELECT * FROM FACLIN ORDER BY LINEA", "ARTICULO", "PIEZAS", "LOTE"));
		assertEquals(Arrays.asList("A0001|3|S"), Venta.filas("SELECT * FROM PEDLIN", "ARTICULO", "PIEZAS", "PREVIOSN"));
	}

	@Test
	public void aReadingFillsEachLineUpToItsOrder() throws Exception {
		Venta.empresa();
		assertTrue(Cliente.Read("00006"));
		Pedido.Clear();
		Pedido.sCliente = "00006";
		for (int i = 0; i < 2; i++) {
			Articulo xArt = new Articulo();
			xArt.sCodigo = "A0001";
			xArt.Read();
			xArt.iPedPiezas = 2;
			Pedido.hArticulos.add(xArt);
		}
		Lectura.Clear();
		Servir.iError = 0;
		Lectura.Codigo(4, "8410000000016");
		assertTrue(Servir.vsError[Servir.iError], Servir.Aplicar(true, true, true));
		assertEquals(2, Pedido.hArticulos.get(0).iSerPiezas);
		// Four pieces from one reading are spread over two lines of 2 each rather than all landing
		// on the first.
		assertEquals(2, Pedido.hArticulos.get(1).iSerPiezas);
	}
}
