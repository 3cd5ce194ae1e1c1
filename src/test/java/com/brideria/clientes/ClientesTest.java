/*
 * Drives the app the way a user does, from the main screen's order image through the route list,
 * the client list and the client file to its sub-screens (search, keypad, risks, incidents,
 * notices), and checks what each screen draws. The static helpers chain together: clientes builds
 * a company with Sample.company and taps the route by its drawn text, abrir then taps a client by
 * its key, and each returns the activity Sample.next reports as started. Rows are compared by
 * rendering every adapter view and joining its texts, so assertions match what is on screen rather
 * than the adapter's data. The app keeps its paths and its Cliente and Config flags in statics
 * that outlive a test, so limpiar clears the company folder and resets the flags before each test.
 */
package com.brideria.clientes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brideria.Sample;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pkg.brideria.layout.ItemDouble;

/** Issue 5: each job from the main screen (company, order button, route, client) to its result. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

	/** Tests of one class share the app's statics and folders: each starts from a fresh company. */
	@Before
	public void limpiar() {
		// listFiles gives null when the folder does not exist or cannot be read, so in that case
		// nothing is deleted, but the flags are still reset.
		File[] vxFic = new File(Global.sPathBDT).listFiles();
		if (vxFic != null) for (File xFic : vxFic) xFic.delete();
		// These flags are statics shared by every test in the JVM; fichaCliente switches bMARVEN
		// and bJEFVEN on, and resetting them here keeps that setting from leaking into the next
		// test.
		Cliente.bFiltro = true;
		Cliente.bOrden = true;
		Config.bPERIMP = true;
		Config.bMARVEN = false;
		Config.bJEFVEN = false;
	}

	/** Company (with vsExtraSql) → order button → the route sRuta tapped → the client list. */
	static Activity clientes(String sRuta, String... vsExtraSql) throws Exception {
		// The extra statements reach Sample.company unchanged; incidenciaSinTipos passes "DELETE
		// FROM INC" this way.
		MainActivity xMain = Sample.company(vsExtraSql);
		xMain.findViewById(R.id.MainImgPED).performClick();
		Activity xRut = Sample.next(xMain);
		ListView xLst = xRut.findViewById(R.id.RutasLstRUT);
		// The route is found by its drawn row text, so sRuta must equal a trimmed row exactly,
		// such as "R01" or "ALL"; a miss makes indexOf return -1, and that position is what gets
		// passed to tocar.
		tocar(xLst, filas(xLst).indexOf(sRuta));
		return Sample.next(xRut);
	}

	/** Taps the client sCli in the list and opens the screen it starts. */
	static Activity abrir(Activity xCls, String sCli) throws Exception {
		// Rows are matched on ItemDouble.sKey, the client code, not on drawn text; if no row has
		// that key, nothing is tapped before Sample.next is asked for the started screen.
		ListView xLst = xCls.findViewById(R.id.ClientesLstCLI);
		for (int i = 0; i < xLst.getAdapter().getCount(); i++)
			if (((ItemDouble) xLst.getAdapter().getItem(i)).sKey.equals(sCli)) tocar(xLst, i);
		return Sample.next(xCls);
	}

	/**
	 * performItemClick gets no view and an id equal to the position; Sample.idle then runs the
	 * posted work, such as a started activity or a refreshed list, before the caller asserts.
	 */
	static void tocar(ListView xLst, int iPos) {
		xLst.performItemClick(null, iPos, iPos);
		Sample.idle();
	}

	/** The rows as the adapter draws them: their non-empty texts joined by spaces. */
	static List<String> filas(ListView xLst) {
		// getView is called with no view to recycle, so each row is built fresh from the adapter's
		// current data; a row holding "00001", "BAR PEPE SL" and "VALENCIA" comes out as "00001
		// BAR PEPE SL VALENCIA" once the leading space is trimmed.
		List<String> vFilas = new ArrayList<>();
		for (int i = 0; i < xLst.getAdapter().getCount(); i++)
			vFilas.add(textos(xLst.getAdapter().getView(i, null, xLst)).trim());
		return vFilas;
	}

	/**
	 * Walks the view tree depth first. A TextView (EditText included) adds a space and its text
	 * only when the text is not empty, so blank labels add no extra spaces. A group appends its
	 * children's texts in child order.
	 */
	private static String textos(View xView) {
		String sTxt = "";
		if (xView instanceof TextView && ((TextView) xView).getText().length() > 0) sTxt = " " + ((TextView) xView).getText();
		if (xView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) xView).getChildCount(); i++) sTxt += textos(((ViewGroup) xView).getChildAt(i));
		return sTxt;
	}

	/**
	 * The id must belong to a TextView in that activity, or the cast fails.
	 */
	static String texto(Activity xAct, int iId) {
		return ((TextView) xAct.findViewById(iId)).getText().toString();
	}

	/** The messages of every alert shown so far in this test. */
	static List<String> avisos() {
		// Idling first lets alerts posted by the last action be shown before they are collected.
		// The shadow keeps every dialog shown in the test, dismissed ones too, so the list is in
		// showing order, and other dialog types are skipped. String.valueOf turns a null message
		// into the text "null".
		Sample.idle();
		List<String> vAvisos = new ArrayList<>();
		for (Dialog xDlg : ShadowDialog.getShownDialogs())
			if (xDlg instanceof AlertDialog) vAvisos.add(String.valueOf(shadowOf((AlertDialog) xDlg).getMessage()));
		return vAvisos;
	}

	/** Back on a screen: Android starts it again. */
	static void volver(Activity xAct) {
		// Only onStart is called, not onRestart or onResume. The checks that follow rely on the
		// screen refreshing what it shows at that point, as when the keypad hands back a value or
		// a visited client drops out of the list.
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(xAct);
		Sample.idle();
	}

	@Test
	public void rutas() throws Exception {
		MainActivity xMain = Sample.company();
		xMain.findViewById(R.id.MainImgPED).performClick();
		Activity xRut = Sample.next(xMain);
		ListView xLst = xRut.findViewById(R.id.RutasLstRUT);
		// ALL follows the three routes as a fourth row, so position 1 below is R02.
		assertEquals("[R01, R02, R03, ALL]", filas(xLst).toString());
		tocar(xLst, 1);
		Activity xCls = Sample.next(xRut);
		// The zone label shows the tapped route, and only that route's clients are listed.
		assertEquals("R02", texto(xCls, R.id.ClientesLblZONA));
		assertEquals("[00003 CAFETERIA CENTRO ALZIRA, 00004 HOTEL PLAYA SA GANDIA]", filas((ListView) xCls.findViewById(R.id.ClientesLstCLI)).toString());
	}

	@Test
	public void clientes() throws Exception {
		Activity xCls = clientes("R01");
		ListView xLst = xCls.findViewById(R.id.ClientesLstCLI);
		// The list starts out showing the fiscal name. After the COM and POB buttons, the label
		// changes and each row shows the commercial name, so 00001 reads BAR PEPE rather than BAR
		// PEPE SL.
		assertEquals("Fiscal/Ruta", texto(xCls, R.id.ClientesLblFISCAL));
		assertEquals("[00001 BAR PEPE SL VALENCIA, 00002 RESTAURANTE LUNA VALENCIA]", filas(xLst).toString());
		xCls.findViewById(R.id.ClientesBtnCOM).performClick();
		xCls.findViewById(R.id.ClientesBtnPOB).performClick();
		assertEquals("Comercial/Poblacion", texto(xCls, R.id.ClientesLblFISCAL));
		assertEquals("[00001 BAR PEPE VALENCIA, 00002 LUNA VALENCIA]", filas(xLst).toString());
		// Each typed character hides the clients whose FILTRO is that character (00001 'A', 00002 'B').
		EditText TxtFIL = xCls.findViewById(R.id.ClientesTxtFILTRO);
		// No Sample.idle follows setText, so the filtering is expected to happen while the text is
		// being set.
		TxtFIL.setText("A");
		assertEquals("[00002 LUNA VALENCIA]", filas(xLst).toString());
		TxtFIL.setText("AB");
		assertEquals(0, xLst.getAdapter().getCount());
		TxtFIL.setText("");
		assertEquals(2, xLst.getAdapter().getCount());
	}

	@Test
	public void buscarCliente() throws Exception {
		Activity xCls = clientes("R01");
		// The code field answers a touch-down event, not a click, by opening the keypad screen
		// labelled with the field's name.
		xCls.findViewById(R.id.ClientesBtnBUS).performClick();
		Activity xBus = Sample.next(xCls);
		EditText TxtCOD = xBus.findViewById(R.id.BuscarTxtCODIGO);
		TxtCOD.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity xTec = Sample.next(xBus);
		assertEquals("Codigo", texto(xTec, R.id.TecladoLblTXT));
		// Keys 0, 3 and 9 give 039, and DEL removes the last digit, leaving 03, which finds only
		// client 00003.
		for (int iId : new int[]{R.id.TecladoBtnNUM0, R.id.TecladoBtnNUM3, R.id.TecladoBtnNUM9, R.id.TecladoBtnDEL})
			xTec.findViewById(iId).performClick();
		xTec.findViewById(R.id.TecladoBtnOKI).performClick();
		// OK finishes the keypad; volver then restarts the search screen, which is where the typed
		// code is expected to take effect.
		assertTrue(xTec.isFinishing());
		volver(xBus);
		ListView xLst = xBus.findViewById(R.id.BuscarLstITEM);
		assertEquals("[00003 CAFETERIA CENTRO ALZIRA]", filas(xLst).toString());
		((EditText) xBus.findViewById(R.id.BuscarTxtNOMBRE)).setText("ROSA");
		xBus.findViewById(R.id.BuscarBtnOKI).performClick();
		assertEquals("[00006 TIENDA ROSA SUECA]", filas(xLst).toString());
		// Tapping a result opens that client's file and finishes the search screen.
		tocar(xLst, 0);
		Activity xCli = Sample.next(xBus);
		assertEquals("TIENDA ROSA", texto(xCli, R.id.ClienteTxtNOMBRE));
		assertTrue(xBus.isFinishing());
	}

	@Test
	public void fichaCliente() throws Exception {
		// Both flags are on only for this test; limpiar switches them off again.
		Config.bMARVEN = true;
		Config.bJEFVEN = true;
		Activity xCli = abrir(clientes("R01"), "00001");
		assertEquals("00001", texto(xCli, R.id.ClienteTxtCLIENTE));
		assertEquals("BAR PEPE SL", texto(xCli, R.id.ClienteTxtNOMBRE));
		assertEquals("C/ SOL 2", texto(xCli, R.id.ClienteTxtDIRECCION));
		assertEquals("1000.00", texto(xCli, R.id.ClienteTxtRIESGO));
		// Invoices 350.50, 420, 80 (retained) and the credit note -25, plus the other risk 150 + 300 + 420.
		assertEquals("4", texto(xCli, R.id.ClienteTxtFACPEN));
		// Pending due is 350.50 + 420 + 80 - 25 = 825.50. Adding 150 + 300 + 420 = 870 gives
		// 1695.50, which is over the 1000.00 limit, so both labels turn red and the risk alert is
		// shown first.
		assertEquals("825.50", texto(xCli, R.id.ClienteTxtPENVTO));
		assertEquals("1695.50", texto(xCli, R.id.ClienteTxtFACTOT));
		assertEquals(Color.rgb(255, 0, 0), ((TextView) xCli.findViewById(R.id.ClienteLblFACTOT)).getCurrentTextColor());
		assertEquals(Color.rgb(255, 0, 0), ((TextView) xCli.findViewById(R.id.ClienteLblFACPEN)).getCurrentTextColor());
		// The alerts are listed in the order they were shown: the risk alert, then the
		// retained-invoice alert.
		assertEquals("[Cliente con Riesgo Superado Solo se Permiten Abonos, Cliente con con Facturas Retenidas]", avisos().toString());
		// Margin 20 with red up to 15 and amber up to 25: a full red bar and half an amber one.
		assertEquals(25, ((ProgressBar) xCli.findViewById(R.id.ClienteBarMARGENROJ)).getProgress());
		// Progress is an int, so half of 25 is held as 12.
		assertEquals(12, ((ProgressBar) xCli.findViewById(R.id.ClienteBarMARGENAMA)).getProgress());
		assertEquals(0, ((ProgressBar) xCli.findViewById(R.id.ClienteBarMARGENVER)).getProgress());
		// The MARGENVEN label stays hidden until the amber bar is tapped.
		assertEquals(View.INVISIBLE, xCli.findViewById(R.id.ClienteLblMARGENVEN).getVisibility());
		xCli.findViewById(R.id.ClienteBarMARGENAMA).performClick();
		assertEquals("20.0 %", texto(xCli, R.id.ClienteLblMARGENVEN));
		assertEquals(View.VISIBLE, xCli.findViewById(R.id.ClienteLblMARGENVEN).getVisibility());
	}

	@Test
	public void riesgos() throws Exception {
		Activity xCli = abrir(clientes("R01"), "00001");
		xCli.findViewById(R.id.ClienteBtnRGO).performClick();
		Activity xRgo = Sample.next(xCli);
		assertEquals("00001 Cliente", texto(xRgo, R.id.RiesgosLblCLIENTE));
		// The risks screen shows the same 1695.5 total as the client file, but without fixed
		// decimals.
		assertEquals("1695.5", texto(xRgo, R.id.RiesgosLblIMPORTE));
		List<String> vFilas = filas((ListView) xRgo.findViewById(R.id.RiesgosLstRGO));
		// The seven rows are the four documents behind 825.50 plus the three other risk entries.
		// The order row has no due date and shows 00/00/0000.
		assertEquals(7, vFilas.size());
		assertEquals("350.5 A00012 00  Documento Vto 01/02/2024", vFilas.get(0));
		assertEquals("150.0 P00001 Pedido Vto 00/00/0000", vFilas.get(4));
		// The cheque row is checked only by its start, with the whole row as the failure message.
		assertTrue(vFilas.get(5), vFilas.get(5).startsWith("300.0 C00001 Cheque"));
	}

	@Test
	public void incidencia() throws Exception {
		Activity xCls = clientes("R03");
		Activity xCli = abrir(xCls, "00006");
		xCli.findViewById(R.id.ClienteBtnNOT).performClick();
		Activity xInc = Sample.next(xCli);
		Spinner SpiTIPO = xInc.findViewById(R.id.IncidenciaSpiTIPO);
		// The spinner is filled from the incident types (two in this company), each with its code
		// before its name.
		assertEquals(2, SpiTIPO.getCount());
		assertEquals("CER-CERRADO", SpiTIPO.getItemAtPosition(0));
		// Position 1 is the second type, NPE; OK stores it with the note and finishes the screen.
		SpiTIPO.setSelection(1);
		((EditText) xInc.findViewById(R.id.IncidenciaTxtOBSERVACION)).setText("VOLVER LUNES");
		xInc.findViewById(R.id.IncidenciaBtnOKI).performClick();
		assertTrue(xInc.isFinishing());
		xCli.findViewById(R.id.ClienteBtnNOT).performClick();
		xInc = Sample.next(xCli);
		// Reopening shows the stored incident and selects its type again.
		assertEquals("[NPE VOLVER LUNES]", filas((ListView) xInc.findViewById(R.id.IncidenciaLstINC)).toString());
		assertEquals("NPE-NO HACE PEDIDO", ((Spinner) xInc.findViewById(R.id.IncidenciaSpiTIPO)).getSelectedItem());
		// Visited: back on the list, the visited filter hides it.
		volver(xCls);
		// Only 00005 remains in R03 once the incident has marked 00006 as visited.
		assertEquals("[00005 CLIENTE CONTADO VALENCIA]", filas((ListView) xCls.findViewById(R.id.ClientesLstCLI)).toString());
	}

	@Test
	public void incidenciaSinTipos() throws Exception {
		// With the INC table emptied, the type spinner has no entries, and OK must still close the
		// screen.
		Activity xCli = abrir(clientes("R03", "DELETE FROM INC"), "00006");
		xCli.findViewById(R.id.ClienteBtnNOT).performClick();
		Activity xInc = Sample.next(xCli);
		xInc.findViewById(R.id.IncidenciaBtnOKI).performClick();
		assertTrue(xInc.isFinishing());
	}

	@Test
	public void aviso() throws Exception {
		Activity xCls = clientes("R03");
		Activity xCli = abrir(xCls, "00006");
		xCli.findViewById(R.id.ClienteBtnAVI).performClick();
		Activity xAvi = Sample.next(xCli);
		EditText TxtTEXTO = xAvi.findViewById(R.id.AvisoTxtTEXTO);
		// Each OK stores one notice from the same text field.
		for (String sTxt : new String[]{"COBRAR", "LLAMAR"}) {
			TxtTEXTO.setText(sTxt);
			xAvi.findViewById(R.id.AvisoBtnOKI).performClick();
		}
		ListView xLst = xAvi.findViewById(R.id.AvisoLstAVI);
		// The date is formatted with the JVM's default time zone and locale, since each row is
		// expected to show today's date.
		String sHoy = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		assertEquals("[" + sHoy + " COBRAR, " + sHoy + " LLAMAR]", filas(xLst).toString());
		// Tapping the first row selects COBRAR, and DEL removes that notice only.
		tocar(xLst, 0);
		xAvi.findViewById(R.id.AvisoBtnDEL).performClick();
		assertEquals("[" + sHoy + " LLAMAR]", filas(xLst).toString());
		// Reopening the client from the same list raises an alert with the number of notices left,
		// which is one.
		abrir(xCls, "00006");
		assertEquals("[Tiene 1 Avisos Pendientes]", avisos().toString());
	}

	@Test
	public void teclado() throws Exception {
		Activity xCli = abrir(clientes("R01"), "00001");
		// Focus on the amount opens the keypad, which starts from the amount already in the field:
		// the 350.5 pending on the first invoice ticked.
		xCli.findViewById(R.id.ClienteBtnCOB).performClick();
		Activity xCbs = Sample.next(xCli);
		tocar((ListView) xCbs.findViewById(R.id.CobrosLstFAC), 0);
		xCbs.findViewById(R.id.CobrosBtnOKI).performClick();
		Activity xCob = Sample.next(xCbs);
		EditText TxtIMP = xCob.findViewById(R.id.CobroTxtIMPORTE);
		TxtIMP.requestFocus();
		Activity xTec = Sample.next(xCob);
		assertEquals("350.5", texto(xTec, R.id.TecladoLblENT));
		// 10 + 5.5 = 15.5, times 2 (a 5 typed and deleted) = 31
		for (int iId : new int[]{R.id.TecladoBtnNUM1, R.id.TecladoBtnNUM0, R.id.TecladoBtnMAS, R.id.TecladoBtnNUM5, R.id.TecladoBtnCOM,
				R.id.TecladoBtnNUM5, R.id.TecladoBtnPOR, R.id.TecladoBtnNUM2, R.id.TecladoBtnNUM5, R.id.TecladoBtnDEL, R.id.TecladoBtnIGU})
			xTec.findViewById(iId).performClick();
		// = shows the result with two decimals, both as the total and as the new entry.
		assertEquals("31.00", texto(xTec, R.id.TecladoLblTOT));
		assertEquals("31.00", texto(xTec, R.id.TecladoTxtENT));
		xTec.findViewById(R.id.TecladoBtnOKI).performClick();
		assertTrue(xTec.isFinishing());
		// The value reaches the amount field without a volver call.
		assertEquals("31.00", TxtIMP.getText().toString());
	}
}
