/*
 * Checks the rules behind the collection screens, reusing CobrosTest's navigation, keypad, date
 * and database helpers and its sinEmpresas reset. CobrosActivity lists a client's pending
 * documents and refuses ticks that break the order rules. CobroActivity spreads the typed amount
 * over the ticked invoices and checks type, bank and due date before storing rows in COBROS.
 * Stored collections reopen through the lower list, where deletion is refused in some states.
 * Config flags changed by a test are set back in a finally block because they are statics shared
 * by the whole JVM.
 */
package com.brideria.cobro;

import static com.brideria.cobro.CobrosTest.alerta;
import static com.brideria.cobro.CobrosTest.cobro;
import static com.brideria.cobro.CobrosTest.cobros;
import static com.brideria.cobro.CobrosTest.elegir;
import static com.brideria.cobro.CobrosTest.fecha;
import static com.brideria.cobro.CobrosTest.guardado;
import static com.brideria.cobro.CobrosTest.inn;
import static com.brideria.cobro.CobrosTest.items;
import static com.brideria.cobro.CobrosTest.out;
import static com.brideria.cobro.CobrosTest.tap;
import static com.brideria.cobro.CobrosTest.teclado;
import static com.brideria.cobro.CobrosTest.txt;
import static com.brideria.cobro.CobrosTest.volver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.brideria.Sample;
import com.brideria.form.CobroActivity;
import com.brideria.form.CobrosActivity;
import com.brideria.global.Cliente;
import com.brideria.global.Cobro;
import com.brideria.global.Config;
import com.brideria.newges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import pkg.brideria.layout.ItemCheck;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

/** Issue 7: the rules the collection jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CobrosReglasTest {

	@Before
	public void limpiar() {
		// Same reset as in CobrosTest: the company databases are deleted and the company name is
		// cleared.
		CobrosTest.sinEmpresas();
	}

	/**
	 * Returns the selected type's label as the spinner shows it.
	 */
	static String tipo(CobroActivity xCobro) {
		return ((Spinner) xCobro.findViewById(R.id.CobroSpiTIPO)).getSelectedItem().toString();
	}

	@Test
	public void abonosPrimeroDeMenorAMayorYRetenidasRechazadas() throws Exception {
		CobrosActivity xCobros = cobros("R03", "00006");
		ListView xFac = xCobros.findViewById(R.id.CobrosLstFAC);
		// A00063 is an invoice and A00064 a credit note, so the second tap is refused and only the
		// invoice stays ticked; tapping A00063 again unticks it.
		tap(xFac, "A00063");
		tap(xFac, "A00064");
		assertEquals("Debe Seleccionar Primero los Abonos", alerta());
		assertEquals("1", txt(xCobros, R.id.CobrosTxtFACTURAS));
		tap(xFac, "A00063");
		assertEquals("0", txt(xCobros, R.id.CobrosTxtFACTURAS));
		// Both are credit notes: A00065 of -10 and A00064 of -30. Ticking A00064 second is
		// refused, so the total stays at A00065's -10.0.
		tap(xFac, "A00065");
		tap(xFac, "A00064");
		assertEquals("Debe Seleccionar los Abonos de Menor a Mayor", alerta());
		assertEquals("-10.0", txt(xCobros, R.id.CobrosTxtTOTAL));

		// Oldest first: A00064 (5 days ago), then A00065 (3 days); A00066 (30 days) after them is refused.
		Config.bFACOLD = true;
		try {
			// The extra row goes in through Sample.company's SQL, and strftime writes its date 30
			// days back in local time as yyyymmdd. Ticking -30 and -10 makes -40, and the refused
			// A00066 adds nothing.
			xCobros = cobros("R03", "00006", "INSERT INTO PDT VALUES ('00006','F','A00066 00 ','24',strftime('%Y%m%d','now','localtime','-30 days'),'R',-5.00,-5.00)");
			xFac = xCobros.findViewById(R.id.CobrosLstFAC);
			tap(xFac, "A00064");
			tap(xFac, "A00065");
			assertEquals("-40.0", txt(xCobros, R.id.CobrosTxtTOTAL));
			tap(xFac, "A00066");
			assertEquals("Debe Seleccionar Primero la Mas Antigua", alerta());
			assertEquals("-40.0", txt(xCobros, R.id.CobrosTxtTOTAL));
		} finally {
			// Restored even when an assertion fails, since Config statics outlive the test.
			Config.bFACOLD = false;
		}

		// 00001: unpaid invoices violet, the retained one black and refused.
		xCobros = cobros("R01", "00001");
		xFac = xCobros.findViewById(R.id.CobrosLstFAC);
		// Row 0 is an unpaid invoice and row 1 the retained A00040. Tapping A00040 raises the
		// alert and leaves it unticked, so nothing is ticked and OK stays disabled.
		assertEquals(R.drawable.violetplay, ((ItemCheck) xFac.getItemAtPosition(0)).iImagen);
		assertEquals(R.drawable.blackplay, ((ItemCheck) xFac.getItemAtPosition(1)).iImagen);
		tap(xFac, "A00040");
		assertEquals("Factura Retenida", alerta());
		assertFalse(((ItemCheck) xFac.getItemAtPosition(1)).bChecked);
		assertEquals("0", txt(xCobros, R.id.CobrosTxtFACTURAS));
		assertFalse(xCobros.findViewById(R.id.CobrosBtnOKI).isEnabled());
	}

	@Test
	public void importeRepartidoPorOrdenYRestoQueSalda() throws Exception {
		CobrosActivity xCobros = cobros("R03", "00006");
		CobroActivity xCobro = cobro(xCobros, "A00061", "A00062");
		teclado(xCobro, R.id.CobroTxtIMPORTE, "200");
		xCobro.findViewById(R.id.CobroBtnOKI).performClick();
		// A00061 owes 100 and A00062 owes 80, so 180 is the most that can be taken, and 200 is
		// refused before anything is stored.
		assertEquals("Maximo a Cobrar: 180.0", alerta());
		teclado(xCobro, R.id.CobroTxtIMPORTE, "150");
		ListView xLst = xCobro.findViewById(R.id.CobroLstFAC);
		// 150 is spread in list order: the first invoice takes its full 100 and the second takes
		// the remaining 50.
		assertEquals("100.0 50.0", ((ItemDouble) xLst.getItemAtPosition(0)).sImporte + " " + ((ItemDouble) xLst.getItemAtPosition(1)).sImporte);
		xCobro.findViewById(R.id.CobroBtnOKI).performClick();
		// GROUP_CONCAT over a subquery sorted by COBRO keeps the stored rows in saving order.
		assertEquals("A00061 00 :100:S|A00062 00 :50:S", out("SELECT GROUP_CONCAT(CLAVE || ':' || COBRADO || ':' || RESTOSN, '|') FROM (SELECT * FROM COBROS ORDER BY COBRO)"));

		// 30.00 left on A00062; 10.00 without rest ("N") settles it.
		volver(xCobros);
		// 80 - 50 leaves 30.0 pending on A00062.
		assertTrue(items((ListView) xCobros.findViewById(R.id.CobrosLstFAC)).toString().contains("FA00062 00 24 ~ Pendiente: 30.0"));
		xCobro = cobro(xCobros, "A00062");
		teclado(xCobro, R.id.CobroTxtIMPORTE, "10");
		elegir(xCobro, R.id.CobroSpiRESTO, "N");
		xCobro.findViewById(R.id.CobroBtnOKI).performClick();
		assertTrue(xCobro.isFinishing());
		// The third collection row holds the 10 with rest N, after which A00062 no longer appears
		// in the pending list.
		assertEquals("10|N", out("SELECT COBRADO || '|' || RESTOSN FROM COBROS WHERE COBRO = 3"));
		volver(xCobros);
		assertFalse(items((ListView) xCobros.findViewById(R.id.CobrosLstFAC)).toString().contains("A00062"));
	}

	@Test
	public void tiposSegunBancosYBloqueoYElGuardadoConSuTipo() throws Exception {
		CobroActivity xCobro = cobro(cobros("R03", "00006"), "A00061");
		// Client 00006 gets five types, and the bank spinner lists a leading "-" before the two
		// terminals; its maximum date reads Abierta.
		assertEquals("[Efectivo, Tarjeta, Letra, Pagare, Cheque]", items((Spinner) xCobro.findViewById(R.id.CobroSpiTIPO)).toString());
		assertEquals("[-, 01-TPV BANCO UNO, 02-TPV CAJA DOS]", items((Spinner) xCobro.findViewById(R.id.CobroSpiBANCO)).toString());
		assertEquals("Abierta", txt(xCobro, R.id.CobroTxtFECMAX));

		xCobro = cobro(cobros("R02", "00004"), "A00071");
		// Client 00004 is limited to Efectivo and Tarjeta, and its maximum date reads Bloqueada.
		assertEquals("[Efectivo, Tarjeta]", items((Spinner) xCobro.findViewById(R.id.CobroSpiTIPO)).toString());
		assertEquals("Bloqueada", txt(xCobro, R.id.CobroTxtFECMAX));

		// Without card terminals: four types; a stored bill and cheque show as such.
		CobrosActivity xCobros = cobros("R03", "00006", "DELETE FROM TER");
		xCobro = cobro(xCobros, "A00061");
		// Without TER rows, Tarjeta drops out of the types.
		assertEquals("[Efectivo, Letra, Pagare, Cheque]", items((Spinner) xCobro.findViewById(R.id.CobroSpiTIPO)).toString());
		for (String sTipo : new String[]{"Letra", "Cheque"}) {
			// Letra is stored on A00061 first; that screen then closes, so Cheque needs a new
			// collection on A00062.
			if (sTipo.equals("Cheque")) xCobro = cobro(xCobros, "A00062");
			elegir(xCobro, R.id.CobroSpiTIPO, sTipo);
			teclado(xCobro, R.id.CobroTxtIMPORTE, "50");
			// Only digits have keypad buttons, hence the numeric document numbers.
			teclado(xCobro, R.id.CobroTxtDOCUMENTO, sTipo.equals("Letra") ? "19" : "29");
			fecha(xCobro, 10);
			xCobro.findViewById(R.id.CobroBtnOKI).performClick();
			assertTrue(xCobro.isFinishing());
			volver(xCobros);
		}
		// guardado finds each stored row by its document, and the reopened screen selects the
		// stored type.
		assertEquals("Letra", tipo(guardado(xCobros, "Doc: 19")));
		assertEquals("Cheque", tipo(guardado(xCobros, "Doc: 29")));
	}

	@Test
	public void borradoRechazadoSiEnviadoTarjetaOClienteConPedido() throws Exception {
		CobrosActivity xCobros = cobros("R03", "00006");
		CobroActivity xCobro = cobro(xCobros, "A00061");
		elegir(xCobro, R.id.CobroSpiTIPO, "Tarjeta");
		elegir(xCobro, R.id.CobroSpiBANCO, "01");
		xCobro.findViewById(R.id.CobroBtnOKI).performClick();
		// Choosing Tarjeta with bank 01 is expected to store FORMACOBRO T and bank 9901.
		assertEquals("T|9901", out("SELECT FORMACOBRO || '|' || BANCO FROM COBROS"));
		volver(xCobros);
		// A second collection, on A00062, keeps the screen's default type.
		cobro(xCobros, "A00062").findViewById(R.id.CobroBtnOKI).performClick();
		volver(xCobros);

		// The first stored row holding "Vto: " is the card one; it shows its alert and cannot be
		// deleted.
		xCobro = guardado(xCobros, "Vto: ");
		assertEquals("Cobro Realizado con Tarjeta", alerta());
		assertEquals("Tarjeta", tipo(xCobro));
		assertFalse(xCobro.findViewById(R.id.CobroBtnDEL).isEnabled());

		// A PEDCAB row for the client also blocks deletion.
		out("INSERT INTO PEDCAB (PEDIDO, CLIENTE) VALUES (1, '00006')");
		xCobro = guardado(xCobros, "Fac: FA00062");
		assertEquals("Cliente con Pedido o Factura", alerta());
		assertFalse(xCobro.findViewById(R.id.CobroBtnDEL).isEnabled());

		out("DELETE FROM PEDCAB");
		// Once the order is gone, ENVIO = 1 marks A00062's collection as sent: delete and OK are
		// both disabled, and both rows remain.
		out("UPDATE COBROS SET ENVIO = 1 WHERE CLAVE = 'A00062 00 '");
		xCobro = guardado(xCobros, "Fac: FA00062");
		assertEquals("Cobro Enviado", alerta());
		assertFalse(xCobro.findViewById(R.id.CobroBtnDEL).isEnabled());
		assertFalse(xCobro.findViewById(R.id.CobroBtnOKI).isEnabled());
		assertEquals("2", out("SELECT COUNT(*) FROM COBROS"));
	}

	@Test
	public void vencimientoMaximoYVencimientoPasadoConfirmado() throws Exception {
		// bDIARIE is switched off for this test only and set back in the finally block.
		Config.bDIARIE = false;
		try {
			CobroActivity xCobro = cobro(cobros("R03", "00006"), "A00063");
			// Due in 10 days, plus the client's 60 risk days.
			Calendar xMax = Calendar.getInstance();
			// The 10 days to the due date plus the 60 risk days give 70 days from today.
			xMax.add(Calendar.DATE, 70);
			assertEquals(Util.DateString(xMax.getTime(), "dd/MM/yyyy"), txt(xCobro, R.id.CobroTxtFECMAX));
			elegir(xCobro, R.id.CobroSpiTIPO, "Pagare");
			teclado(xCobro, R.id.CobroTxtIMPORTE, "50");
			teclado(xCobro, R.id.CobroTxtDOCUMENTO, "5");
			assertFalse("no 31 February", Util.DateOki("31/02/2030"));
			// 100 days ahead is past the maximum, so OK is refused with that date and nothing is
			// stored.
			fecha(xCobro, 100);
			xCobro.findViewById(R.id.CobroBtnOKI).performClick();
			assertEquals("Fecha Maxima: " + txt(xCobro, R.id.CobroTxtFECMAX), alerta());
			assertEquals("0", out("SELECT COUNT(*) FROM COBROS"));

			String sVto = fecha(xCobro, -1);
			xCobro.findViewById(R.id.CobroBtnOKI).performClick();
			// Yesterday's date asks for confirmation instead. Sample.alert is taken before alerta
			// reads the same dialog, and its positive button stores the collection and closes the
			// screen.
			AlertDialog xAlert = Sample.alert();
			assertEquals("Fecha de Vencimiento Correcta", alerta());
			xAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Sample.idle();
			assertTrue(xCobro.isFinishing());
			// VTODOC holds the picked date as Util.DateInverter writes it, and P marks Pagare.
			assertEquals("P|" + Util.DateInverter(sVto), out("SELECT FORMACOBRO || '|' || VTODOC FROM COBROS"));
		} finally {
			Config.bDIARIE = true;
		}
	}

	@Test
	public void clienteIlegibleAlAbrirUnCobroDaSuError() throws Exception {
		Activity xMain = Sample.company();
		CobrosActivity xCobros = cobros(xMain, "R03", "00006");
		// One stored collection gives the lower list a row to tap.
		cobro(xCobros, "A00061").findViewById(R.id.CobroBtnOKI).performClick();
		volver(xCobros);
		// A load whose client table lacks a column the client read needs.
		inn("ALTER TABLE CLI RENAME COLUMN ARTNEG TO ARTNEGX");
		// Earlier alerts are cleared so that alerta returns the one raised by this tap.
		ShadowAlertDialog.reset();
		tap(xCobros.findViewById(R.id.CobrosLstCOB), "Fac: FA00061");
		String sError = alerta();
		assertTrue(sError.length() > 0);
		// The alert carries Cliente.sError, and no collection screen is started.
		assertEquals(Cliente.sError, sError);
		assertNull(shadowOf(xCobros).getNextStartedActivity());

		// The queries' collections list says the same.
		xMain.findViewById(R.id.MainImgCON).performClick();
		// The queries screen opens its own collections list, where tapping the client must show
		// the same error.
		Activity xConsultas = Sample.next(xMain);
		xConsultas.findViewById(R.id.ConsultasBtnCOB).performClick();
		Activity xCobroscon = Sample.next(xConsultas);
		ShadowAlertDialog.reset();
		tap(xCobroscon.findViewById(R.id.CobrosconLstCOB), "00006");
		assertEquals(sError, alerta());
	}

	@Test
	public void deudaDeUnaVentaVuelveEnLaCargaConSuTotal() throws Exception {
		Activity xMain = Sample.company();
		// A van-sale invoice leaves its debt in DEUDA; the next load puts it back in PDT.
		out("INSERT INTO DEUDA VALUES ('00006','F','A00101 00 ','" + Util.AnoSistemaCorto() + "','" + Util.FechaSistema() + "','R',12.10,12.10)");
		// Sample.load, followed by a full pause-to-resume cycle, runs the load; PDT in the .inn
		// database then holds the debt.
		Sample.load();
		Sample.xController.pause().stop().restart().start().resume();
		Sample.idle();
		assertEquals("12.1", inn("SELECT TOTAL FROM PDT WHERE CLAVE = 'A00101 00 '"));

		CobroActivity xCobro = cobro(cobros(xMain, "R03", "00006"), "A00101");
		// The collection screen takes the reloaded total, and OK with the default amount stores
		// all 12.1.
		assertEquals("12.1", txt(xCobro, R.id.CobroTxtTOTAL));
		xCobro.findViewById(R.id.CobroBtnOKI).performClick();
		assertEquals("12.1", out("SELECT COBRADO FROM COBROS WHERE CLAVE = 'A00101 00 '"));
	}

	@Test
	public void leerUnCobroQueFallaDevuelveFalso() throws Exception {
		Sample.company();
		out("DROP TABLE COBROS");  // the payments' table is missing
		// With COBROS dropped, Cobro.Read reports the failure by returning false instead of
		// throwing.
		assertFalse(Cobro.Read(1));
	}
}
