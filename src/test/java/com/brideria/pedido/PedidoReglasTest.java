/*
 * Checks the order rules one at a time, some by calling Articulo, Cliente and Pedido directly and
 * some by tapping the screens through Pantalla. Direct tests build the company with Sample.company
 * and change its data with SQL first; screen tests pass the same kind of SQL to cliente. A test
 * sets any Config switch before the screen that reads it opens, and every switch is put back after
 * each test.
 */
package com.brideria.pedido;

import static com.brideria.pedido.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Articulo;
import com.brideria.global.Articulos;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Pedido;
import com.brideria.newges.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: the rules an order rests on: pricing, the promotion split, the line checks, totals, the save questions. */
@RunWith(RobolectricTestRunner.class)
public class PedidoReglasTest {
	/** 00006 with no pending invoices (the sample gives it some for the collections). */
	private static final String SIN_DEUDAS = "DELETE FROM PDT WHERE CLIENTE='00006'";


	/**
	 * Config holds static switches shared by all tests in the run. Putting them back here stops a
	 * test that set one, even one that failed midway, from changing the next test's outcome.
	 */
	@After
	public void ajustes() {
		Config.iPEDMIN = 0;
		Config.bIGNRIE = false;
		Config.bBNFGEN = false;
		Config.bVENEFE = false;
	}

	/**
	 * Cliente.Read must come first. Articulo.Read takes no client, yet the same article gets
	 * different tariffs for different clients below, so its price follows the client read last.
	 * Pedido.Clear empties the order between reads.
	 */
	private static Articulo leer(String sCli, String sArt) {
		assertTrue(Cliente.Read(sCli));
		Pedido.Clear();
		Articulo xArt = new Articulo();
		xArt.sCodigo = sArt;
		assertTrue(xArt.sError, xArt.Read());
		return xArt;
	}

	private static void precio(String sCli, String sArt, String sTarifa, String sPlantilla, double dPvp) {
		Articulo xArt = leer(sCli, sArt);
		// Joined into one string, so a failure shows tariff, template and price together.
		assertEquals(sCli + " " + sArt, sTarifa + " " + sPlantilla + " " + dPvp, xArt.sTarifa + " " + xArt.sPlantilla + " " + xArt.dPvp);
	}

	@Test
	public void tariffTemplateAndDepositPricing() throws Exception {
		// The SQL changes cooperative 00100 and client 00001, and adds a CDC row for A0001
		// carrying 0.48 and PL9. The cases below show which of these settings wins for each
		// client.
		Sample.company("UPDATE COO SET FACTURACLICOO='T', TARIFAGENERAL=3 WHERE COOPERATIVA='00100'",
				"UPDATE CLI SET DTOPIE1=10 WHERE CLIENTE='00001'",
				"INSERT INTO CDC VALUES ('C','A0001','00001','20000101','20991231',0.48,'S',0,0,0,'PL9')");
		precio("00006", "A0003", "T1", "00000", 1.20);
		precio("00004", "A0001", "T3", "00000", 0.40);
		precio("00002", "A0003", "C3", "00000", 1.00); // invoiced to its cooperative: the cooperative's tariff
		precio("00001", "A0001", "T1", "PL1", 0.45);   // the client's template, not its dearer catalogue one
		precio("00002", "A0006", "C3", "PL2", 1.40);   // the cooperative's template
		Articulo xDep = leer("00004", "A0004");
		// A deposit article prices under D0, with D as its invoicing tariff.
		assertEquals("D0 0.85 D", xDep.sTarifa + " " + xDep.dPvp + " " + xDep.sTarFactura);
		assertTrue(xDep.bDeposito);
		// The 0.48 of the inserted CDC row comes back as the last sale price, while the charged
		// price above stays 0.45 from PL1.
		assertEquals("last sale", 0.48, leer("00001", "A0001").dUltPvp, 0);
		// A0007's VAT is split over three entries.
		assertEquals("split VAT", 3, leer("00006", "A0007").hIvas.size());
		assertEquals("promotion 10+1 shown as charged+free", "9+1", leer("00006", "A0002").hPromociones.get(1).sDescripcion);
	}

	@Test
	public void negotiatedArticlesAreTheClientsOwn() throws Exception {
		Sample.company("UPDATE CLI SET ARTNEG='S' WHERE CLIENTE IN ('00004','00006')",
				"INSERT INTO CDCART VALUES ('00006','20000101','20991231','A0001')");
		// 00006 is read twice, then 00004, which has the flag but no CDCART row. The empty set at
		// the end shows the negotiated list is rebuilt for each client, with nothing kept from
		// 00006.
		for (String sCli : new String[]{"00006", "00006", "00004"}) {
			assertTrue(Cliente.Read(sCli));
			assertTrue(Articulos.sError, Articulos.Leer(new TextView(RuntimeEnvironment.getApplication()), Articulos.LeeArticulo));
		}
		assertTrue(Pedido.hArtNegociados.toString(), Pedido.hArtNegociados.isEmpty());
	}

	@Test
	public void savedOrderIsRewrittenUnderItsNumberAndDeleted() throws Exception {
		Sample.company();
		Articulo xArt = leer("00006", "A0001");
		xArt.iPedPiezas = 6;
		Pedido.sCliente = "00006";
		Pedido.hArticulos.add(xArt);
		// Counted before saving, so the test holds whatever orders the sample already has.
		int iPedidos = Pedido.PedidosPendientes();
		assertTrue(Pedido.sError, Pedido.Save());
		// A second Save of the same open order rewrites it under its number, so the count grows by
		// one, not two.
		assertTrue(Pedido.sError, Pedido.Save());  // edited and saved again while still open
		assertEquals(iPedidos + 1, Pedido.PedidosPendientes());
		// A stale error text must not make Delete fail.
		Pedido.sError = "Pedidos Sin Articulos";    // left by an earlier save
		assertTrue(Pedido.Delete(Pedido.iNumero, false));
		assertEquals(iPedidos, Pedido.PedidosPendientes());
	}

	@Test
	public void boxPromotionSplitsIntoChargedAndFreeLines() throws Exception {
		Sample.company();
		Articulo xArt = leer("00006", "A0008");
		// The line is built by hand. It has 7 boxes turned into pieces, the promotion at position
		// 1 and a total of 70 pieces at 3.00 = 210.00. It is then handed to Pedido.AgregarArticulo
		// through Pedido.xArticulo.
		xArt.iPedCajas = 7;
		xArt.CajasPiezas(0, Articulo.CAJAS);
		xArt.iPosition = 1;
		xArt.sPromocion = xArt.hPromociones.get(1).sPromocion;
		xArt.dImporte = xArt.dPvp;
		xArt.dTotal = 3.00 * 70;
		Pedido.xArticulo = xArt;
		Pedido.AgregarArticulo();
		assertEquals(2, Pedido.hArticulos.size());
		Articulo xCargo = Pedido.hArticulos.get(0), xRegalo = Pedido.hArticulos.get(1);
		// With 7 boxes on 3+1, 2 boxes are free and 5 charged. At 10 pieces a box that makes 50
		// and 20 pieces, and 50 × 3.00 = 150.00, down from the 210.00 set above.
		assertEquals("3+1 on 7 boxes: 5 charged", 5, xCargo.iPedCajas);
		assertEquals(50, xCargo.iPedPiezas);
		assertEquals(150.00, xCargo.dTotal, 0.001);
		assertEquals(2, xRegalo.iPedCajas);
		assertEquals(20, xRegalo.iPedPiezas);
		// The free line has both price and total at zero.
		assertEquals(0.0, xRegalo.dTotal + xRegalo.dPvp, 0);
	}

	@Test
	public void discountAndBonusChecks() throws Exception {
		// Must be set before the line screen opens so the bonus check applies.
		Config.bBNFGEN = true;
		ActivityController<? extends Activity> xArts = pedir(cliente("00006"));
		((ListView) xArts.get().findViewById(R.id.ArticulosLstART)).performItemClick(null, 0, 0);
		Activity xArt = abrir(xArts.get()).get();
		TextView TxtDTO1 = xArt.findViewById(R.id.ArticuloTxtDTO1), TxtPROMO = xArt.findViewById(R.id.ArticuloTxtPROMO);
		// ADD with no quantity is refused first.
		xArt.findViewById(R.id.ArticuloBtnADD).performClick();
		assertEquals("Debe Introducir Cantidad", alerta());
		xArt.findViewById(R.id.ArticuloTxtCAJAS).performClick();
		String[][] vsCasos = {{"100", "0", "NO se Permite Descuento Mayor o Igual a 100"},
				{"50", "0", "Superado Descuento Maximo Permitido"},   // 0.60 under tariff 1 less 20%
				{"0", "13", "Sobrepasada Bonificacion en Genero"}};   // 1 box of 12 allows 12
		// Each case is refused with its message and dismissed with the neutral button, leaving the
		// screen open for the next try.
		for (String[] vsCaso : vsCasos) {
			TxtDTO1.setText(vsCaso[0]);
			TxtPROMO.setText(vsCaso[1]);
			xArt.findViewById(R.id.ArticuloBtnADD).performClick();
			assertEquals(vsCaso[2], alerta());
			responder(AlertDialog.BUTTON_NEUTRAL);
			assertFalse(xArt.isFinishing());
		}
		// After the refusals the discount field is back at zero.
		assertEquals("prices back to the tariff", "0.0", TxtDTO1.getText().toString());
		TxtPROMO.setText("0");
		((TextView) xArt.findViewById(R.id.ArticuloTxtPVP)).setText("0");
		// A price of 0 is not refused but asked about; answering yes adds the line at no charge
		// and closes the screen.
		xArt.findViewById(R.id.ArticuloBtnADD).performClick();
		assertEquals("Desea Anotarlo SIN CARGO", alerta());
		responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(xArt.isFinishing());
		assertEquals(1, Pedido.hArticulos.size());
		assertEquals(0.0, Pedido.hArticulos.get(0).dPvp, 0);
	}

	/** After a refused ADD the quantity can be typed on the keypad and the line added. */
	@Test
	public void refusedLineCanBeCorrected() throws Exception {
		ActivityController<? extends Activity> xArts = pedir(cliente("00006"));
		((ListView) xArts.get().findViewById(R.id.ArticulosLstART)).performItemClick(null, 0, 0);
		// The controller is kept so teclado can bring this screen back after the keypad closes.
		ActivityController<? extends Activity> xCtl = abrir(xArts.get());
		xCtl.get().findViewById(R.id.ArticuloBtnADD).performClick();
		assertEquals("Debe Introducir Cantidad", alerta());
		responder(AlertDialog.BUTTON_NEUTRAL);
		// A long click opens the keypad instead of adding a box.
		xCtl.get().findViewById(R.id.ArticuloTxtCAJAS).performLongClick();
		teclado(xCtl, R.id.TecladoBtnNUM2);
		assertFalse(xCtl.get().isFinishing());
		xCtl.get().findViewById(R.id.ArticuloBtnADD).performClick();
		assertEquals(1, Pedido.hArticulos.size());
		assertEquals(2, Pedido.hArticulos.get(0).iPedCajas);
	}

	/** The keypad gives 0 for a lone minus, in a whole field and in a decimal one; a whole field takes no point. */
	@Test
	public void keypadLoneMinusGivesZero() throws Exception {
		ActivityController<? extends Activity> xArts = pedir(cliente("00006"));
		((ListView) xArts.get().findViewById(R.id.ArticulosLstART)).performItemClick(null, 0, 0);
		ActivityController<? extends Activity> xCtl = abrir(xArts.get());
		xCtl.get().findViewById(R.id.ArticuloTxtCAJAS).performLongClick();
		// This first keypad is opened only to check that a whole field disables the point key; a
		// second long click opens the one teclado uses.
		assertFalse(abrir(xCtl.get()).get().findViewById(R.id.TecladoBtnCOM).isEnabled());
		xCtl.get().findViewById(R.id.ArticuloTxtCAJAS).performLongClick();
		teclado(xCtl, R.id.TecladoBtnMEN);
		assertEquals("0", txt(xCtl.get(), R.id.ArticuloTxtCAJAS));
		// A plain click on the discount field also opens the keypad; being a decimal field, it
		// shows "0.0" for a lone minus.
		xCtl.get().findViewById(R.id.ArticuloTxtDTO1).performClick();
		teclado(xCtl, R.id.TecladoBtnMEN);
		assertEquals("0.0", txt(xCtl.get(), R.id.ArticuloTxtDTO1));
	}

	@Test
	public void orderTotalsWithFootDiscountsAndAReturn() throws Exception {
		// The SQL adds foot discounts of 5% and 10% on top of the 2% the client already has.
		ActivityController<? extends Activity> xArts = pedir(cliente("00002", "UPDATE CLI SET DTOPIE2=5, DTOPIE3=10 WHERE CLIENTE='00002'"));
		linea(xArts, 0, 1);  // A0003, tariff 2: 12 x 1.10 = 13.20
		ListView xLst = xArts.get().findViewById(R.id.ArticulosLstART);
		// Rows are found by their text, which starts with the article code.
		for (int i = 0; i < xLst.getCount(); i++)
			if (xLst.getItemAtPosition(i).toString().startsWith("A0001")) xLst.performItemClick(null, i, 0);
		// The return box is checked before the quantity, so the box is booked as a return line.
		Activity xArt = abrir(xArts.get()).get();
		((CheckBox) xArt.findViewById(R.id.ArticuloChkABONO)).setChecked(true);
		xArt.findViewById(R.id.ArticuloTxtCAJAS).performClick();  // return of 6 x 0.45 = 2.70
		xArt.findViewById(R.id.ArticuloBtnADD).performClick();
		volver(xArts);
		xArts.get().findViewById(R.id.ArticulosBtnOKI).performClick();
		Activity xPed = abrir(xArts.get()).get();
		// 2%, 5% and 10% make 16.21%: 13.20 gives 11.06 and 2.70 gives 2.26
		assertEquals("8.80", txt(xPed, R.id.PedidoTxtPEDBASE));
		assertEquals("0.88", txt(xPed, R.id.PedidoTxtPEDIVA));
		assertEquals("9.68", txt(xPed, R.id.PedidoTxtPEDTOTAL));
	}

	@Test
	public void minimumAndRiskQuestionsOnSave() throws Exception {
		// SIN_DEUDAS clears the client's pending invoices, so only the risk limit of 10 can stop
		// the save.
		ActivityController<? extends Activity> xArts = pedir(cliente("00006", SIN_DEUDAS, "UPDATE CLI SET RIESGO=10 WHERE CLIENTE='00006'"));
		linea(xArts, 0, 1);  // 15.84 with VAT, over the limit of 10
		xArts.get().findViewById(R.id.ArticulosBtnOKI).performClick();
		Activity xPed = abrir(xArts.get()).get();
		// The questions come in order: minimum, then risk, then acceptance. Each switch is turned
		// on or off here to reach the next question.
		Config.iPEDMIN = 100;
		xPed.findViewById(R.id.PedidoBtnOKI).performClick();
		assertEquals("Pedido Inferior a: 100", alerta());
		responder(AlertDialog.BUTTON_NEUTRAL);
		Config.iPEDMIN = 0;
		xPed.findViewById(R.id.PedidoBtnOKI).performClick();
		assertEquals("Cliente con Riesgo Superado", alerta());
		responder(AlertDialog.BUTTON_NEUTRAL);
		// A refused risk leaves the order open.
		assertFalse(xPed.isFinishing());
		Config.bIGNRIE = true;
		xPed.findViewById(R.id.PedidoBtnOKI).performClick();
		assertEquals("Desea Realizar un Pedido Normal Bajo su Responsabilidad", alerta());
		responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(xPed.isFinishing());
		// Accepting the risk is recorded on the client, and the order is saved as the only pending
		// one.
		assertTrue(Cliente.bPedAsume);
		assertEquals(1, Pedido.PedidosPendientes());
	}

	@Test
	public void cashOrderAsksForTheAmount() throws Exception {
		// Set before the screens open, as the cash box is expected enabled.
		Config.bVENEFE = true;  // cash tickets allowed (the load's FEC HOY CONTADO is set)
		ActivityController<? extends Activity> xArts = pedir(cliente("00006", SIN_DEUDAS));
		linea(xArts, 0, 1);
		xArts.get().findViewById(R.id.ArticulosBtnOKI).performClick();
		Activity xPed = abrir(xArts.get()).get();
		CheckBox ChkEFE = xPed.findViewById(R.id.PedidoChkCONTADO);
		assertTrue(ChkEFE.isEnabled());
		ChkEFE.setChecked(true);
		xPed.findViewById(R.id.PedidoBtnOKI).performClick();
		assertEquals("Este Pedido Sera de:\n15.84 Euros aproximadamente\nContado a la Entrega", alerta());
		responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(xPed.isFinishing());
		// The first order saved on the fresh device is number 1.
		assertTrue(Pedido.Read("1"));
		assertTrue(Pedido.bEfectivo);
	}
}
