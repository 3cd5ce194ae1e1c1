/*
 * Robolectric tests that check the rules behind the queries menu rather than its plain path. They
 * cover what a reopened inventory saves, when settlement is refused, how refill quantities are
 * worked out and saved, and how an older send is rebuilt. Each test builds a sample company
 * through Sample, opens screens with Datos.open and answers the confirmations with si(). It then
 * checks the result with SQL on the out database. The app keeps its state in statics and in files
 * on the sample device, so limpiar must run before each test.
 */
package com.brideria.consultas;

import static com.brideria.consultas.Datos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.brideria.Sample;
import com.brideria.form.AutorecargaActivity;
import com.brideria.form.EnviosActivity;
import com.brideria.form.InventarioActivity;
import com.brideria.form.LiquidacionActivity;
import com.brideria.global.Global;
import com.brideria.newges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import pkg.brideria.database.Envio;
import pkg.brideria.layout.ItemRecarga;
import pkg.brideria.util.Util;

/** Issue 9: the rules the queries menu rests on. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasReglasTest {

	/**
	 * Runs before every test, because paths, the pending-order list and queued alerts are static
	 * and would carry over from the test before.
	 */
	@Before
	public void limpiar() {
		Datos.limpiar();
	}

	/** A reopened inventory asks to be saved when a line is deleted, and when a read is counted into a line it has. */
	@Test
	public void inventoryReopenedAsksToSaveItsChanges() throws Exception {
		// AUTOVENTA brings the van-sale form and an EAN of A0004, so the inventory can read that
		// article by barcode.
		Activity xCon = open(Sample.company(AUTOVENTA), R.id.MainImgCON);
		InventarioActivity xInv = (InventarioActivity) open(xCon, R.id.ConsultasBtnINV);
		// Each pass reads a lot and then the EAN, so each lot gets its own counted line. Two lots
		// of one article (L2401 and L9999) give two lines, hence the count of 2 after saving.
		for (String sLote : new String[]{"#L2401", "#L9999"}) {
			((EditText) xInv.findViewById(R.id.InventarioTxtEAN)).setText(sLote);
			((EditText) xInv.findViewById(R.id.InventarioTxtEAN)).setText("8410000000023");
		}
		// Leaving asks whether to save, and si() answers yes, which writes the lines to PEDLIN.
		xInv.findViewById(R.id.InventarioBtnEXI).performClick();
		si();
		assertEquals("2", out("SELECT COUNT(*) FROM PEDLIN"));
		// Reopening loads the saved inventory back into the list.
		xInv = (InventarioActivity) open(xCon, R.id.ConsultasBtnINV);
		ListView xList = xInv.findViewById(R.id.InventarioLstART);
		// A long press at position 1 asks to delete that line, and si() confirms. The check that
		// follows shows that the L2401 line is the one left.
		assertTrue("the long press is consumed, so no click reads the line too", xList.getOnItemLongClickListener().onItemLongClick(xList, null, 1, 1));
		si();
		// Leaving after nothing but a deletion must still ask. Without the question, si() would
		// throw "no question showing".
		xInv.findViewById(R.id.InventarioBtnEXI).performClick();
		si();
		assertEquals("1 A0004 1 L2401", out("SELECT COUNT(*), ARTICULO, PIEZAS, OBSERVACION FROM PEDLIN"));
		// The same lot and EAN, read into the reopened inventory, add to the line it already has:
		// the count stays 1 while the pieces go from 1 to 2.
		xInv = (InventarioActivity) open(xCon, R.id.ConsultasBtnINV);
		((EditText) xInv.findViewById(R.id.InventarioTxtEAN)).setText("#L2401");
		((EditText) xInv.findViewById(R.id.InventarioTxtEAN)).setText("8410000000023");
		xInv.findViewById(R.id.InventarioBtnEXI).performClick();
		si();
		assertEquals("1 A0004 2 L2401", out("SELECT COUNT(*), ARTICULO, PIEZAS, OBSERVACION FROM PEDLIN"));
	}

	/** A counted read leaves nothing to the next: A0005 read with its lot, then A0001 twice by its EAN, which has no lot. */
	@Test
	public void inventoryReadStartsAfresh() throws Exception {
		InventarioActivity xInv = (InventarioActivity) open(open(Sample.company(AUTOVENTA), R.id.MainImgCON), R.id.ConsultasBtnINV);
		// The codes are a lot, a code the expectation shows to be A0005, and then A0001's EAN
		// twice. If the lot Q0501 carried over, A0001 would be stored with it.
		for (String sCodigo : new String[]{"#Q0501", "08410000000054", "8410000000016", "8410000000016"})
			((EditText) xInv.findViewById(R.id.InventarioTxtEAN)).setText(sCodigo);
		xInv.findViewById(R.id.InventarioBtnEXI).performClick();
		si();
		// GROUP_CONCAT over rows ordered by LINEA gives one string in read order. The two A0001
		// reads merge into one line of 2 pieces with an empty OBSERVACION, hence the trailing
		// space.
		assertEquals("A0005 1 Q0501, A0001 2 ", out("SELECT GROUP_CONCAT(ARTICULO || ' ' || PIEZAS || ' ' || OBSERVACION, ', ') FROM (SELECT * FROM PEDLIN ORDER BY LINEA)"));
	}

	/** Anything unsent refuses the settlement; a previous order, kept for the next load, does not, and it moves to the work database. */
	@Test
	public void settlementRefusedWhileAnythingUnsent() throws Exception {
		// The plain sample without the van form.
		Activity xCon = open(Sample.company(), R.id.MainImgCON);
		LiquidacionActivity xLiq = (LiquidacionActivity) open(xCon, R.id.ConsultasBtnLIQ);
		// Each entry is a table name plus its key column, so one string builds the INSERT column
		// list, and split(" ")[0] gets back the table name for the UPDATE.
		for (String sTabla : new String[]{"INCSAL (LINEA", "FACCAB (FACTURA", "COBROS (COBRO", "PEDCAB (PEDIDO"}) {
			out("INSERT INTO " + sTabla + ", ENVIO) VALUES (1, 0)");
			xLiq.findViewById(R.id.LiquidacionBtnOKI).performClick();
			si();
			assertEquals(sTabla, "Tiene Documentos Pendientes de Envio", mensaje());
			// A refused settlement leaves the screen open.
			assertEquals(false, xLiq.isFinishing());
			// Marks the row as sent, so each table is the only thing pending when its turn comes.
			out("UPDATE " + sTabla.split(" ")[0] + " SET ENVIO = 1");
		}
		// An unsent previous order (PREVIOSN 'S') must not block the settlement.
		out("INSERT INTO PEDCAB (PEDIDO, ENVIO, CLIENTE, PREVIOSN) VALUES (2, 0, '00006', 'S')");
		xLiq.findViewById(R.id.LiquidacionBtnOKI).performClick();
		si();
		assertEquals(true, xLiq.isFinishing());
		// After settling, only the work database is left in sPathBDT.
		assertEquals("[BRID.ges.db]", Arrays.toString(new File(Global.sPathBDT).list()));
		// Previous order 2 now sits in the work database, still marked as previous.
		assertEquals("2 S", sql(Global.xEmpresa.DbGes(), "SELECT PEDIDO, PREVIOSN FROM PEDCAB"));
	}

	/** In van sale a route with only a previous order still has its line, with the previous order counted. */
	@Test
	public void settlementKeepsARouteWithOnlyAPreviousOrder() throws Exception {
		Activity xCon = open(Sample.company(AUTOVENTA), R.id.MainImgCON);
		// A previous order of 6 pieces for 00006, filed by pedido on route R03.
		pedido("00006", 6, true);
		// Builds the send, after which nothing is pending, so the settlement goes through.
		Envio.Procesar("BRID.out.db", 0, true);
		open(xCon, R.id.ConsultasBtnLIQ).findViewById(R.id.LiquidacionBtnOKI).performClick();
		si();
		// Only the settlement file, picked out by its .liq ending.
		File[] vxLiq = new File(Global.sPathENV).listFiles((xDir, sName) -> sName.endsWith(".liq"));
		assertEquals(1, vxLiq.length);
		// A single record, for R03: a route whose only order is a previous one still gets its
		// line.
		assertEquals(Util.FechaSistema() + "BRIDR03000000000000000000000002" + "00000000000000000001\n", new String(Files.readAllBytes(vxLiq[0].toPath())));
	}

	/** Each row: van stock less invoiced units (a return adds an article), previous orders apart; plus and minus a box, never below 0; saved in boxes and pieces (once, after a failed save), reloaded and saved again as the same refill order. */
	@Test
	public void refillQuantities() throws Exception {
		Activity xCon = open(Sample.company(AUTOVENTA), R.id.MainImgCON);
		// Invoices 18 pieces of A0001 and takes 5 pieces of A0003 back as a return.
		out("INSERT INTO FACLIN (FACTURA, ARTICULO, PIEZAS) VALUES (1, 'A0001', 18)");
		out("INSERT INTO FACLIN (FACTURA, ARTICULO, PIEZAS) VALUES (2, 'A0003', -5)");
		pedido("00006", 6, true);
		AutorecargaActivity xAut = (AutorecargaActivity) open(xCon, R.id.ConsultasBtnAUT);
		ListView xList = xAut.findViewById(R.id.AutorecargaLstART);
		// A0001: 120 in the van less 18 invoiced gives 102, and the previous order's 6 goes in its
		// own column. A0003 is not otherwise listed and appears with the 5 returned.
		assertEquals("[A0001 102 6, A0002 240 0, A0003 5 0, A0004 60 0, A0005 8 0, A0007 20 0, A0008 50 0]", recarga(xList));
		shadowOf(xList).performItemClick(0);
		Dialog xDlg = ShadowDialog.getLatestDialog();
		// Pieces start at 0 and a box is 6: +6 and −6 give 0, the next −6 stays at 0, then three
		// +6 give 18.
		for (int iBoton : new int[]{R.id.DlgrecBtnMAS, R.id.DlgrecBtnMEN, R.id.DlgrecBtnMEN, R.id.DlgrecBtnMAS, R.id.DlgrecBtnMAS, R.id.DlgrecBtnMAS})
			xDlg.findViewById(iBoton).performClick();
		assertEquals("18", ((EditText) xDlg.findViewById(R.id.DlgrecTxtPZA)).getText().toString());
		xDlg.findViewById(R.id.DlgrecBtnEXI).performClick();
		// With PEDCAB renamed the save fails. The save after renaming it back must write the order
		// once only.
		out("ALTER TABLE PEDCAB RENAME TO PEDCAX");
		xAut.findViewById(R.id.AutorecargaBtnOKI).performClick();
		out("ALTER TABLE PEDCAX RENAME TO PEDCAB");
		xAut.findViewById(R.id.AutorecargaBtnOKI).performClick();
		// Order 2, since 1 is the previous order: 18 pieces at 6 a box make 3 boxes.
		assertEquals("1 2 A0001 3 18", out("SELECT COUNT(*), PEDIDO, ARTICULO, CAJAS, PIEZAS FROM PEDLIN WHERE PREVIOSN = 'N'"));
		xAut = (AutorecargaActivity) open(xCon, R.id.ConsultasBtnAUT);
		xList = xAut.findViewById(R.id.AutorecargaLstART);
		// Reopening reads the saved refill back into the rows.
		assertEquals(18, ((ItemRecarga) xList.getAdapter().getItem(0)).iRecarga);
		xAut.findViewById(R.id.AutorecargaBtnOKI).performClick();
		// Saving again rewrites order 2 instead of adding another SPAUTOVENTA order.
		assertEquals("1 2", out("SELECT COUNT(*), MAX(PEDIDO) FROM PEDCAB WHERE OBSERVACION = 'SPAUTOVENTA'"));
	}

	/** Without its van client the refill screen stays, for an article searched there and for a new sort. */
	@Test
	public void refillWithoutItsClient() throws Exception {
		// The van form with the CLI table dropped, so reading the van client fails.
		Activity xCon = open(Sample.company(AUTOVENTA[0], AUTOVENTA[1], "DROP TABLE CLI"), R.id.MainImgCON);
		xCon.findViewById(R.id.ConsultasBtnAUT).performClick();
		// Takes a controller for the started refill screen, so its lifecycle can be driven by
		// hand.
		ActivityController<? extends Activity> xCtl = Sample.nextController(xCon);
		// The database error is shown as an alert.
		assertTrue(mensaje(), mensaje().startsWith("no such table: CLI"));
		Activity xBus = open(xCtl.get(), R.id.AutorecargaBtnBUS);
		((EditText) xBus.findViewById(R.id.BuscarTxtCODIGO)).setText("A0001");
		xBus.findViewById(R.id.BuscarBtnOKI).performClick();
		// Picking the found article returns to refill. The lifecycle calls then replay the screen
		// coming back to the front.
		shadowOf((ListView) xBus.findViewById(R.id.BuscarLstITEM)).performItemClick(0);
		xCtl.pause().stop().restart().start().resume();
		xCtl.get().findViewById(R.id.AutorecargaBtnORD).performClick();
		// Neither the return nor a new sort closes the screen.
		assertFalse(xCtl.get().isFinishing());
	}

	/**
	 * Writes each row as article, stock and previous pieces, in adapter order, in the form
	 * refillQuantities compares.
	 */
	static String recarga(ListView xList) {
		String s = "";
		for (int i = 0; i < xList.getAdapter().getCount(); i++) {
			ItemRecarga xItem = (ItemRecarga) xList.getAdapter().getItem(i);
			s += (i > 0 ? ", " : "") + xItem.sArticulo + " " + xItem.iStock + " " + xItem.iPrevio;
		}
		return "[" + s + "]";
	}

	/** Rebuilding a send that is not the last one: its own number, the same content, no new send. */
	@Test
	public void sendRebuiltWithItsNumber() throws Exception {
		Activity xCon = open(Sample.company(), R.id.MainImgCON);
		pedido("00006", 6, false);
		Envio.Procesar("BRID.out.db", 0, true);
		// Envio.sFile names the send just built. Its bytes are kept for the comparison at the end.
		File xEnvio = new File(Global.sPathENV + Envio.sFile);
		byte[] vbEnvio = Files.readAllBytes(xEnvio.toPath());
		cobro("E", "A00012 00 ", 350.50, 100, "");
		Envio.Procesar("BRID.out.db", 0, true);
		// Removes every send file, so the rebuild has to write the file again itself.
		for (File xFile : new File(Global.sPathENV).listFiles()) xFile.delete();
		EnviosActivity xEnv = (EnviosActivity) open(xCon, R.id.ConsultasBtnENV);
		ListView xList = xEnv.findViewById(R.id.EnviosLstENV);
		// Both sends are listed even though their files are gone.
		assertEquals(2, xList.getAdapter().getCount());
		shadowOf(xList).performItemClick(0);
		si();
		// Position 0 rebuilds the first send under its own number.
		assertEquals("[BRID.1.0.1.0.0001]", Arrays.toString(new File(Global.sPathENV).list()));
		assertEquals(new String(vbEnvio), new String(Files.readAllBytes(xEnvio.toPath())));
		// ENVIOS still holds two rows, so rebuilding made no new send.
		assertEquals("2", out("SELECT COUNT(*) FROM ENVIOS"));
	}
}
