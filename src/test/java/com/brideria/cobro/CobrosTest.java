/*
 * Walks the collection jobs from the client file and holds the helpers that CobrosReglasTest
 * reuses. cobros navigates main screen, route, client and the collections button, keeping the
 * client file in the static xCliente. tap finds rows by text, teclado and fecha drive the keypad
 * screen and the date picker, and out and inn run SQL straight on the company's .out and .inn
 * databases. Global.xEmpresa must point at a company, so Sample.company has to run before out or
 * inn. Screens are refreshed through volver, which calls only onStart, after a value comes back or
 * a stored row changes.
 */
package com.brideria.cobro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brideria.Sample;
import com.brideria.form.CobroActivity;
import com.brideria.form.CobrosActivity;
import com.brideria.form.EfectivoActivity;
import com.brideria.global.Factura;
import com.brideria.global.Global;
import com.brideria.newges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import pkg.brideria.layout.ItemCheck;
import pkg.brideria.util.Util;

/** Issue 7: collections, each job from the client file (company → route → client → collections button). */
@RunWith(RobolectricTestRunner.class)
public class CobrosTest {
	/**
	 * Set by every cobros call to the client file it opened, so tests can read its pending figures
	 * and restart it with volver; it holds only the latest one.
	 */
	static Activity xCliente;

	/** From the main screen: route → client → collections button. */
	static CobrosActivity cobros(Activity xMain, String sRuta, String sCliente) throws Exception {
		xMain.findViewById(R.id.MainImgPED).performClick();
		Activity xRutas = Sample.next(xMain);
		// Route and client are tapped by row text here, not by position or key.
		tap(xRutas.findViewById(R.id.RutasLstRUT), sRuta);
		Activity xClientes = Sample.next(xRutas);
		tap(xClientes.findViewById(R.id.ClientesLstCLI), sCliente);
		xCliente = Sample.next(xClientes);
		// Idles once more so the client file's posted work runs before its collections button is
		// clicked.
		Sample.idle();
		xCliente.findViewById(R.id.ClienteBtnCOB).performClick();
		return (CobrosActivity) Sample.next(xCliente);
	}

	static CobrosActivity cobros(String sRuta, String sCliente, String... vsSql) throws Exception {
		// vsSql reaches Sample.company, which seeds the company before navigation starts.
		return cobros(Sample.company(vsSql), sRuta, sCliente);
	}

	/** Taps the row whose text holds sKey. */
	static void tap(View xView, String sKey) {
		ListView xList = (ListView) xView;
		Adapter xAdapter = xList.getAdapter();
		for (int i = 0; i < xAdapter.getCount(); i++)
			if (xAdapter.getItem(i).toString().contains(sKey)) {
				xList.performItemClick(null, i, i);
				Sample.idle();
				return;
			}
		throw new AssertionError(sKey + " not in the list");
	}

	/** Ticks the invoices and opens the payment screen with OK. */
	static CobroActivity cobro(CobrosActivity xCobros, String... vsClaves) throws Exception {
		// Keys are ticked in the given order, which matters for the ordering rules on credit notes
		// and oldest invoices.
		for (String sClave : vsClaves) tap(xCobros.findViewById(R.id.CobrosLstFAC), sClave);
		xCobros.findViewById(R.id.CobrosBtnOKI).performClick();
		return (CobroActivity) Sample.next(xCobros);
	}

	/** Opens a stored collection from the lower list. */
	static CobroActivity guardado(CobrosActivity xCobros, String sKey) throws Exception {
		tap(xCobros.findViewById(R.id.CobrosLstCOB), sKey);
		return (CobroActivity) Sample.next(xCobros);
	}

	/** Focus on a field opens the keypad; the digits and OK hand the value back, and the screen starts again. */
	static void teclado(Activity xForm, int iId, String sTexto) throws Exception {
		// Focus alone opens the keypad screen. Each character picks a button id by name through
		// getIdentifier, so only digits work; for example, "130" presses NUM1, NUM3 and NUM0.
		xForm.findViewById(iId).requestFocus();
		Activity xTeclado = Sample.next(xForm);
		for (char c : sTexto.toCharArray())
			xTeclado.findViewById(xTeclado.getResources().getIdentifier("TecladoBtnNUM" + c, "id", xTeclado.getPackageName())).performClick();
		xTeclado.findViewById(R.id.TecladoBtnOKI).performClick();
		// The form reads back the keypad's value when it restarts.
		volver(xForm);
	}

	/** Back on a screen: it starts again (onStart). */
	static void volver(Activity xForm) {
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(xForm);
		Sample.idle();
	}

	/** Due date: a tap on the field opens the date picker. */
	static String fecha(CobroActivity xCobro, int iDias) {
		// Focus opens a DatePickerDialog, taken to be the latest dialog shown. Calendar and
		// updateDate both count months from 0, so the values pass straight through. With iDias 30,
		// the picker gets today plus 30 days, and the same date comes back as dd/MM/yyyy for
		// comparing with stored rows.
		xCobro.findViewById(R.id.CobroTxtVTO).requestFocus();
		Sample.idle();
		Calendar xCal = Calendar.getInstance();
		xCal.add(Calendar.DATE, iDias);
		DatePickerDialog xFecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		xFecha.updateDate(xCal.get(Calendar.YEAR), xCal.get(Calendar.MONTH), xCal.get(Calendar.DAY_OF_MONTH));
		xFecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Sample.idle();
		return Util.DateString(xCal.getTime(), "dd/MM/yyyy");
	}

	static void elegir(Activity xForm, int iId, String sTexto) {
		Spinner xSpi = xForm.findViewById(iId);
		for (int i = 0; i < xSpi.getCount(); i++)
			if (xSpi.getItemAtPosition(i).toString().startsWith(sTexto)) xSpi.setSelection(i);
		Sample.idle();
	}

	static ArrayList<String> items(AdapterView<?> xView) {
		ArrayList<String> hItems = new ArrayList<>();
		// Uses each item's toString, which for invoice rows spans more than one line.
		for (int i = 0; i < xView.getCount(); i++) hItems.add(xView.getItemAtPosition(i).toString());
		return hItems;
	}

	static String txt(Activity xForm, int iId) {
		return ((TextView) xForm.findViewById(iId)).getText().toString();
	}

	static String alerta() {
		AlertDialog xAlert = Sample.alert();
		// Returns null when no alert is showing; otherwise returns the text of the message view.
		return xAlert == null ? null : ((TextView) xAlert.findViewById(android.R.id.message)).getText().toString();
	}

	/** First column of the first row (or the count) of a query on the .out (or .inn) database. */
	static String out(String sSql) { return sql(Global.xEmpresa.DbOut(), sSql); }

	static String inn(String sSql) { return sql(Global.xEmpresa.DbInn(), sSql); }

	static String sql(String sDb, String sSql) {
		SQLiteDatabase xDb = SQLiteDatabase.openDatabase(sDb, null, SQLiteDatabase.OPEN_READWRITE);
		try {
			// Anything not starting with upper-case SELECT is executed and returns null. A SELECT
			// returns the first column of its first row through stringForQuery, which throws when
			// there is no row. The database is closed in finally, so no handle is kept between
			// calls.
			if (!sSql.startsWith("SELECT")) { xDb.execSQL(sSql); return null; }
			return DatabaseUtils.stringForQuery(xDb, sSql, null);
		} finally {
			xDb.close();
		}
	}

	/** The app keeps its folders in statics for the whole JVM: each test starts from no company databases. */
	@Before
	public void limpiar() {
		sinEmpresas();
	}

	static void sinEmpresas() {
		File[] vxFiles = new File(Global.sPathBDT).listFiles();
		// Files are deleted only when Global.bPath is set and the folder can be listed; the
		// company name is cleared either way.
		if (Global.bPath && vxFiles != null) for (File xFile : vxFiles) xFile.delete();
		Global.xEmpresa.sEmpresa = "";
	}

	@Test
	public void facturasPendientesMenosLoCobradoPorAntiguedad() throws Exception {
		Activity xMain = Sample.company();
		// A prior 30 collected on A00062 leaves its 80 pending as 50.
		out("INSERT INTO COBROS (COBRO, CLIENTE, TIPO, CLAVE, ANO, COBRADO, RESTOSN, MARCA, AUTOMATICO) VALUES (1,'00006','F','A00062 00 ','24',30,'S','N','N')");
		CobrosActivity xCobros = cobros(xMain, "R03", "00006");

		assertEquals("00006 TIENDA ROSA", txt(xCobros, R.id.CobrosLblCLIENTE));
		ListView xFac = xCobros.findViewById(R.id.CobrosLstFAC);
		ArrayList<String> hFac = new ArrayList<>();
		ArrayList<Integer> hIco = new ArrayList<>();
		for (int i = 0; i < xFac.getCount(); i++) {
			ItemCheck xItem = (ItemCheck) xFac.getItemAtPosition(i);
			hFac.add(xItem.sDescripcion);
			hIco.add(xItem.iImagen);
		}
		// By due date; the 80.00 invoice less the 30.00 already collected.
		assertEquals("[N: FA00061 00 24 ~ Pendiente: 100.0, N: FA00062 00 24 ~ Pendiente: 50.0, N: FA00064 00 24 ~ Pendiente: -30.0,"
				+ " N: FA00065 00 24 ~ Pendiente: -10.0, N: FA00063 00 24 ~ Pendiente: 50.0]", hFac.toString());
		// Overdue 40 days red, 20 days orange, credit notes blue, not yet due green.
		assertEquals("[" + R.drawable.redplay + ", " + R.drawable.orangeplay + ", " + R.drawable.blueplay + ", " + R.drawable.blueplay
				+ ", " + R.drawable.greenplay + "]", hIco.toString());
		// OK stays disabled until an invoice is ticked.
		assertFalse(xCobros.findViewById(R.id.CobrosBtnOKI).isEnabled());

		tap(xFac, "A00061");
		tap(xFac, "A00063");
		assertEquals("2", txt(xCobros, R.id.CobrosTxtFACTURAS));
		// The two ticked invoices give 100 + 50 = 150.
		assertEquals("150.0", txt(xCobros, R.id.CobrosTxtTOTAL));
		assertTrue(xCobros.findViewById(R.id.CobrosBtnOKI).isEnabled());
	}

	@Test
	public void cobrarConLetraRepartidaYGuardada() throws Exception {
		CobrosActivity xCobros = cobros("R03", "00006");
		assertEquals("3", txt(xCliente, R.id.ClienteTxtFACPEN));
		// Before collecting: 100 + 80 + 50 - 30 - 10 = 190.00 pending.
		assertEquals("190.00", txt(xCliente, R.id.ClienteTxtPENVTO));

		CobroActivity xCobro = cobro(xCobros, "A00062", "A00063");
		assertEquals("2", txt(xCobro, R.id.CobroTxtFACTURAS));
		// The two ticked invoices give 80 + 50 = 130.
		assertEquals("130.0", txt(xCobro, R.id.CobroTxtTOTAL));
		elegir(xCobro, R.id.CobroSpiTIPO, "Letra");
		teclado(xCobro, R.id.CobroTxtIMPORTE, "130");
		teclado(xCobro, R.id.CobroTxtDOCUMENTO, "777");
		String sVto = fecha(xCobro, 30);
		xCobro.findViewById(R.id.CobroBtnOKI).performClick();
		assertTrue(xCobro.isFinishing());

		String sVtoDoc = Util.DateInverter(sVto);
		assertEquals("2", out("SELECT COUNT(*) FROM COBROS WHERE FORMACOBRO = 'L' AND DOCUMENTO = '777' AND VTODOC = '" + sVtoDoc + "' AND IMPORTEDOC = 130 AND CLIENTE = '00006'"));
		// The 130 is split 80 and 50; MARCA is S on the first row and N on the second.
		assertEquals("A00062 00 :80:S|A00063 00 :50:N", out("SELECT GROUP_CONCAT(CLAVE || ':' || COBRADO || ':' || MARCA, '|') FROM (SELECT * FROM COBROS ORDER BY COBRO)"));
		// One RIESGO row, coded COB1, carries the document, the amount and the due date.
		assertEquals("COB1 777 130 " + sVtoDoc, out("SELECT CODIGO || ' ' || CLAVE || ' ' || PENDIENTE || ' ' || VENCIMIENTO FROM RIESGO"));
		// One INCSAL line is logged per invoice, read in LINEA order.
		assertEquals("COBRO FACTURA FA00062 00 24 DE 80.0 CON L/777|COBRO FACTURA FA00063 00 24 DE 50.0 CON L/777",
				out("SELECT GROUP_CONCAT(DESCRIPCION, '|') FROM (SELECT * FROM INCSAL WHERE CODIGO = 'COB' AND CLIENTE = '00006' ORDER BY LINEA)"));
		// The client is marked visited in both databases.
		assertEquals("S", out("SELECT VISITADOSN FROM CLIENTE WHERE CODIGO = '00006'"));
		assertEquals("S", inn("SELECT VISITADOSN FROM CLI WHERE CLIENTE = '00006'"));

		volver(xCobros);
		// replaceAll keeps each item up to its first line break, leaving the document keys; A00062
		// and A00063 are gone.
		assertEquals("[FA00061 00 24, FA00064 00 24, FA00065 00 24]", items((ListView) xCobros.findViewById(R.id.CobrosLstFAC)).toString().replaceAll("\n[^,\\]]*", ""));
		assertTrue(items((ListView) xCobros.findViewById(R.id.CobrosLstCOB)).toString().contains("130 Vto: " + sVto + " ~ Doc: 777"));
		volver(xCliente);
		assertEquals("1", txt(xCliente, R.id.ClienteTxtFACPEN));
		// After collecting: 100 - 30 - 10 = 60.00, with only A00061 counted as pending.
		assertEquals("60.00", txt(xCliente, R.id.ClienteTxtPENVTO));
	}

	@Test
	public void verYBorrarUnCobroGuardado() throws Exception {
		CobrosActivity xCobros = cobros("R03", "00006");
		cobro(xCobros, "A00061").findViewById(R.id.CobroBtnOKI).performClick();
		// With nothing chosen, the collection is stored as cash, E, for the whole 100.
		assertEquals("1", out("SELECT COUNT(*) FROM COBROS WHERE CLAVE = 'A00061 00 ' AND COBRADO = 100 AND FORMACOBRO = 'E'"));
		volver(xCobros);
		assertFalse(items((ListView) xCobros.findViewById(R.id.CobrosLstFAC)).toString().contains("A00061"));

		CobroActivity xCobro = guardado(xCobros, "Fac: FA00061 00 24");
		assertEquals("Efectivo", ((Spinner) xCobro.findViewById(R.id.CobroSpiTIPO)).getSelectedItem().toString());
		assertEquals("100.0", txt(xCobro, R.id.CobroTxtIMPORTE));
		// A stored collection reopens with OK disabled, and DEL asks for confirmation first.
		assertFalse(xCobro.findViewById(R.id.CobroBtnOKI).isEnabled());
		xCobro.findViewById(R.id.CobroBtnDEL).performClick();
		AlertDialog xAlert = Sample.alert();
		assertEquals("Desea Eliminar el Cobro", ((TextView) xAlert.findViewById(android.R.id.message)).getText().toString());
		xAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Sample.idle();
		assertTrue(xCobro.isFinishing());
		assertEquals("0", out("SELECT COUNT(*) FROM COBROS"));
		// Deleting leaves an ACO line in INCSAL with the amount, and A00061 returns to the pending
		// list.
		assertEquals("ANULADO COBRO FACTURA FA00061 00 24 POR IMPORTE 100.0", out("SELECT DESCRIPCION FROM INCSAL WHERE CODIGO = 'ACO'"));
		volver(xCobros);
		assertTrue(items((ListView) xCobros.findViewById(R.id.CobrosLstFAC)).toString().contains("FA00061"));
		assertEquals(0, ((ListView) xCobros.findViewById(R.id.CobrosLstCOB)).getCount());
	}

	@Test
	public void pagarConTarjetaElDocumentoEmitido() throws Exception {
		// The client file, and the invoice A00101 of 12.10 as Factura.SaveServido leaves it (PDT and the
		// figures DocumentoActivity reads) when it opens EfectivoActivity after a cash sale.
		Activity xMain = Sample.company();
		// The invoice is seeded in the .inn PDT table; cobros runs only to set xCliente, and its
		// screen is finished at once.
		inn("INSERT INTO PDT VALUES ('00006','F','A00101 00 ','" + Util.AnoSistemaCorto() + "','" + Util.FechaSistema() + "','R',12.10,12.10)");
		cobros(xMain, "R03", "00006").finish();
		Factura.sSerNumero = "A00101";
		Factura.dTotal = 12.10;
		// EfectivoActivity is built directly from an intent on xCliente and reads the seeded
		// Factura statics, so it shows 12.10.
		Activity xEfe = Robolectric.buildActivity(EfectivoActivity.class, new Intent(xCliente, EfectivoActivity.class)).setup().get();
		assertEquals("12.10", txt(xEfe, R.id.EfectivoLblPVP));

		xEfe.findViewById(R.id.EfectivoBtnTAR).performClick();
		// A card payment needs both a document number and a bank.
		assertEquals("Debe Introducir el Numero de Documento y Banco", alerta());
		((TextView) xEfe.findViewById(R.id.EfectivoTxtDOCUMENTO)).setText("4711");
		((Spinner) xEfe.findViewById(R.id.EfectivoSpiBANCO)).setSelection(2);
		xEfe.findViewById(R.id.EfectivoBtnTAR).performClick();
		assertTrue(xEfe.isFinishing());
		// The card payment is stored for the whole 12.1, with Util.FechaSistema as VTODOC.
		assertEquals("A00101 00 |T|12.1|4711|9902|" + Util.FechaSistema(), out("SELECT CLAVE || '|' || FORMACOBRO || '|' || COBRADO || '|' || DOCUMENTO || '|' || BANCO || '|' || VTODOC FROM COBROS"));

		// Closing the cash screen starts the collections screen, where A00101 is no longer pending
		// and the stored card row shows its document.
		CobrosActivity xCobros = (CobrosActivity) Sample.next(xEfe);
		assertFalse(items((ListView) xCobros.findViewById(R.id.CobrosLstFAC)).toString().contains("A00101"));
		assertTrue(items((ListView) xCobros.findViewById(R.id.CobrosLstCOB)).toString().contains("Doc: 4711"));
	}
}
