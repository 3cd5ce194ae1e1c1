/*
 * Robolectric tests that go from the main screen into the queries menu and through each of its
 * jobs once. The jobs are the order and collection lists with their totals, shortages by client
 * and by article, resending, settlement, van refill, code check and inventory. Documents are made
 * with the Datos helpers, which save them through the app's own classes. Results are read from
 * screen fields, list rows and SQL on the out database.
 */
package com.brideria.consultas;

import static com.brideria.consultas.Datos.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.form.AutorecargaActivity;
import com.brideria.form.CheckcodeActivity;
import com.brideria.form.CobroActivity;
import com.brideria.form.CobrosconActivity;
import com.brideria.form.EnviosActivity;
import com.brideria.form.FaltasActivity;
import com.brideria.form.InventarioActivity;
import com.brideria.form.LiquidacionActivity;
import com.brideria.form.PedidosconActivity;
import com.brideria.form.PedidosconhelpActivity;
import com.brideria.form.PedidosdetActivity;
import com.brideria.global.Alerta;
import com.brideria.global.Cobro;
import com.brideria.global.Global;
import com.brideria.newges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import pkg.brideria.database.Envio;
import pkg.brideria.layout.AdapterLote;
import pkg.brideria.layout.AdapterRecarga;
import pkg.brideria.layout.ItemLote;
import pkg.brideria.layout.ItemRecarga;
import pkg.brideria.util.Util;

/** Issue 9: each job of the queries menu, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasTest {

	/**
	 * Resets the static state and sample files that the previous test left behind.
	 */
	@Before
	public void limpiar() {
		Datos.limpiar();
	}

	@Test
	public void orders() throws Exception {
		Activity xMain = Sample.company();
		pedido("00006", 6, false);
		Activity xCon = open(xMain, R.id.MainImgCON);
		// Outside van sale the refill button is hidden.
		assertEquals(View.INVISIBLE, xCon.findViewById(R.id.ConsultasBtnAUT).getVisibility());
		PedidosconActivity xPed = (PedidosconActivity) open(xCon, R.id.ConsultasBtnPED);
		ListView xList = xPed.findViewById(R.id.PedidosconLstPED);
		assertEquals(1, xList.getAdapter().getCount());
		// 6 pieces at 0.50 give a 3.00 base, plus 10% VAT, making 3.30.
		assertEquals("3.30", text(xPed, R.id.PedidosconTxtPEDTOTAL));
		// PedidosconBtnANT empties the list, and PedidosconBtnPOS brings the one order back.
		xPed.findViewById(R.id.PedidosconBtnANT).performClick();
		assertEquals(0, xList.getAdapter().getCount());
		xPed.findViewById(R.id.PedidosconBtnPOS).performClick();
		assertEquals(1, xList.getAdapter().getCount());
		assertEquals(PedidosconhelpActivity.class, open(xPed, R.id.PedidosconBtnHLP).getClass());
		// Clicking the order opens its detail, which shows the client and the same figures.
		shadowOf(xList).performItemClick(0);
		PedidosdetActivity xDet = (PedidosdetActivity) Sample.next(xPed);
		assertEquals("00006 TIENDA ROSA", text(xDet, R.id.PedidosdetLblCLIENTE));
		assertEquals(1, ((ListView) xDet.findViewById(R.id.PedidosdetLstART)).getAdapter().getCount());
		assertEquals("3.00", text(xDet, R.id.PedidosdetTxtPEDBASE));
		assertEquals("3.30", text(xDet, R.id.PedidosdetTxtPEDTOTAL));
		// An alert raised while the detail is in front shows there
		Alerta.Show(R.drawable.alerta, "Aviso", "Detalle");
		assertEquals(xDet, Sample.alert().getOwnerActivity());
	}

	@Test
	public void collections() throws Exception {
		Activity xMain = Sample.company();
		// Cash 100, cheque 420 and card 50 give the three totals and 100 + 50 + 420 = 570.
		cobro("E", "A00012 00 ", 350.50, 100, "");
		cobro("C", "A00031 00 ", 420, 420, "CH1");
		cobro("T", "A00040 00 ", 80, 50, "TJ1");
		CobrosconActivity xCob = (CobrosconActivity) open(open(xMain, R.id.MainImgCON), R.id.ConsultasBtnCOB);
		ListView xList = xCob.findViewById(R.id.CobrosconLstCOB);
		assertEquals(3, xList.getAdapter().getCount());
		assertEquals("100.00", text(xCob, R.id.CobrosconTxtEFECOB));
		assertEquals("50.00", text(xCob, R.id.CobrosconTxtTARCOB));
		assertEquals("420.00", text(xCob, R.id.CobrosconTxtDOCCOB));
		assertEquals("570.00", text(xCob, R.id.CobrosconTxtTOTAL));
		xCob.findViewById(R.id.CobrosconBtnANT).performClick();
		// PedidosconBtnANT leaves no collections, so the total drops to 0.00.
		assertEquals("0.00", text(xCob, R.id.CobrosconTxtTOTAL));
		xCob.findViewById(R.id.CobrosconBtnALL).performClick();
		shadowOf(xList).performItemClick(2);
		assertEquals(CobroActivity.class, Sample.next(xCob).getClass());
		// The last cobro call left Cobro.dCobrado at 50, so 100 here shows that the screen loaded
		// the clicked collection into Cobro.
		assertEquals(100, Cobro.dCobrado, 0);
		// A sent card collection only gives the notice, as sent cash and cheques do
		out("UPDATE COBROS SET ENVIO = 1 WHERE FORMACOBRO = 'T'");
		xCob.findViewById(R.id.CobrosconBtnALL).performClick();
		shadowOf(xList).performItemClick(0);
		// Once sent, clicking opens no screen and shows only the notice.
		assertEquals(null, Sample.next(xCob));
		assertEquals("Pedido Enviado", mensaje());
		xCob.findViewById(R.id.CobrosconBtnCOB).performClick();
		// Sample.idle lets the screen finish its reload before the list and totals are read.
		Sample.idle();
		assertEquals(4, xList.getAdapter().getCount());
		assertEquals("825.50", text(xCob, R.id.CobrosconTxtEFECOB));
		assertEquals("570.00", text(xCob, R.id.CobrosconTxtDOCCOB));
		((Spinner) xCob.findViewById(R.id.CobrosconSpnRUT)).setSelection(2);
		Sample.idle();
		// After choosing route 2, every row left must belong to 00006. The regex accepts one such
		// row or more.
		assertEquals(rows(xList), true, rows(xList).matches("\\[00006 TIENDA ROSA(, 00006 TIENDA ROSA)*\\]"));
	}

	@Test
	public void shortages() throws Exception {
		// Adds a shortage of A0008 for 00006 dated today, using strftime with localtime, next to
		// those already in the sample.
		Activity xMain = Sample.company("INSERT INTO HIS (CLIENTE, ARTICULO, DEPOSITO, FALTA, ULTFEC1, ULTPIE1) VALUES ('00006', 'A0008', '00000', 1, strftime('%Y%m%d', 'now', 'localtime'), '5')");
		FaltasActivity xFal = (FaltasActivity) open(open(xMain, R.id.MainImgCON), R.id.ConsultasBtnFAL);
		ListView xList = xFal.findViewById(R.id.FaltasLstPED);
		// Clients with shortages. Clicking the first lists its articles.
		assertEquals("[00001 BAR PEPE SL, 00006 TIENDA ROSA]", rows(xList));
		shadowOf(xList).performItemClick(0);
		assertEquals("[A0002 REFRESCO COLA 33CL]", rows(xList));
		xFal.findViewById(R.id.FaltasBtnEXI).performClick();
		xFal.findViewById(R.id.FaltasBtnANT).performClick();
		xFal.findViewById(R.id.FaltasBtnPOS).performClick();
		// After leaving the articles and using FaltasBtnANT then FaltasBtnPOS, only 00006 remains:
		// the client whose shortage is dated today.
		assertEquals("[00006 TIENDA ROSA]", rows(xList));
		xFal.findViewById(R.id.FaltasBtnPED).performClick();
		// FaltasBtnPED switches the list to articles.
		assertEquals("[A0008 ATUN ACEITE PACK 3]", rows(xList));
		xFal.findViewById(R.id.FaltasBtnALL).performClick();
		assertEquals("[A0008 ATUN ACEITE PACK 3, A0002 REFRESCO COLA 33CL]", rows(xList));
		shadowOf(xList).performItemClick(1);
		// Clicking an article lists the clients short of it.
		assertEquals("[00001 BAR PEPE SL]", rows(xList));
	}

	@Test
	public void sends() throws Exception {
		Activity xMain = Sample.company();
		pedido("00006", 6, false);
		Envio.Procesar("BRID.out.db", 0, true);
		// The first send's file, deleted so that the resend has to write it again.
		File xFile = new File(Global.sPathENV + "BRID.1.0.1.0.0001");
		assertEquals(true, xFile.delete());
		EnviosActivity xEnv = (EnviosActivity) open(open(xMain, R.id.MainImgCON), R.id.ConsultasBtnENV);
		ListView xList = xEnv.findViewById(R.id.EnviosLstENV);
		assertEquals(1, xList.getAdapter().getCount());
		shadowOf(xList).performItemClick(0);
		si();
		assertEquals(true, xFile.exists());
		// Resending rewrites the file and closes the screen.
		assertEquals(true, xEnv.isFinishing());
	}

	@Test
	public void settlement() throws Exception {
		Activity xMain = Sample.company();
		pedido("00006", 6, false);
		cobro("E", "A00012 00 ", 350.50, 100, "");
		Envio.Procesar("BRID.out.db", 0, true);
		LiquidacionActivity xLiq = (LiquidacionActivity) open(open(xMain, R.id.MainImgCON), R.id.ConsultasBtnLIQ);
		// The cash collected and the counts for the day, from one order on R03 and one collection
		// on R01.
		assertEquals("100.00", text(xLiq, R.id.LiquidacionTxtEFECTIVO));
		assertEquals("6", text(xLiq, R.id.LiquidacionTxtTOTALES));
		assertEquals("2", text(xLiq, R.id.LiquidacionTxtVISITADOS));
		assertEquals("1", text(xLiq, R.id.LiquidacionTxtPEDIDOS));
		xLiq.findViewById(R.id.LiquidacionBtnOKI).performClick();
		si();
		assertEquals(true, xLiq.isFinishing());
		assertEquals("[BRID.ges.db]", Arrays.toString(new File(Global.sPathBDT).list()));
		// Per route with activity: date, company, route, orders, collections, visited, clients, collected, invoices, previous
		String sHoy = Util.FechaSistema();
		File[] vxLiq = new File(Global.sPathENV).listFiles((xDir, sName) -> sName.endsWith(".liq"));
		// The name starts with the company and today's date, so the 12 characters hold "BRID" plus
		// an 8-character date.
		assertEquals("BRID" + sHoy, vxLiq[0].getName().substring(0, 12));
		// One line for each active route: R01 from the collection and R03 from the order.
		assertEquals(sHoy + "BRIDR01000000000001000001000002" + "00010000000000000000\n"
				+ sHoy + "BRIDR03000001000000000001000002" + "00000000000000000000\n", new String(Files.readAllBytes(vxLiq[0].toPath())));
	}

	@Test
	public void refill() throws Exception {
		Activity xMain = Sample.company(AUTOVENTA);
		AutorecargaActivity xAut = (AutorecargaActivity) open(open(xMain, R.id.MainImgCON), R.id.ConsultasBtnAUT);
		ListView xList = xAut.findViewById(R.id.AutorecargaLstART);
		assertEquals("[A0001 AGUA MINERAL 1.5L, A0002 REFRESCO COLA 33CL, A0004 LECHE ENTERA 1L, A0005 QUESO CURADO PIEZA, A0007 LOTE CONSERVAS SURTIDO, A0008 ATUN ACEITE PACK 3]", rows(xList));
		ItemRecarga xItem = (ItemRecarga) xList.getAdapter().getItem(0);
		// A0001 starts with 120 pieces in the van.
		assertEquals(120, xItem.iStock);
		// A row drawn with pictures off, then recycled with them on, shows its picture
		AdapterRecarga xAdp = (AdapterRecarga) xList.getAdapter();
		xAdp.setImage(false);
		View xRow = xAdp.getView(0, null, xList);
		xAdp.setImage(true);
		// A recycled row must reset the picture's visibility and not keep the hidden state of its
		// last use.
		assertEquals(View.VISIBLE, xAdp.getView(0, xRow, xList).findViewById(R.id.ItemrecImgART).getVisibility());
		shadowOf(xList).performItemClick(0);
		Dialog xDlg = ShadowDialog.getLatestDialog();
		xDlg.findViewById(R.id.DlgrecBtnMAS).performClick();
		xDlg.findViewById(R.id.DlgrecBtnMAS).performClick();
		// Two presses of one box each give 12 pieces, so a box of A0001 is 6 pieces.
		assertEquals("12", ((EditText) xDlg.findViewById(R.id.DlgrecTxtPZA)).getText().toString());
		xDlg.findViewById(R.id.DlgrecBtnEXI).performClick();
		xAut.findViewById(R.id.AutorecargaBtnOKI).performClick();
		assertEquals(true, xAut.isFinishing());
		// The refill is saved as an unsent SPAUTOVENTA order for the van client 00006.
		assertEquals("00006 SPAUTOVENTA 0", out("SELECT CLIENTE, OBSERVACION, ENVIO FROM PEDCAB"));
		// 12 pieces are stored as 2 boxes.
		assertEquals("A0001 2 12", out("SELECT ARTICULO, CAJAS, PIEZAS FROM PEDLIN"));
	}

	@Test
	public void codeCheck() throws Exception {
		Activity xMain = Sample.company(AUTOVENTA);
		CheckcodeActivity xChk = (CheckcodeActivity) open(open(xMain, R.id.MainImgCON), R.id.ConsultasBtnCHK);
		((EditText) xChk.findViewById(R.id.CheckcodeTxtEAN)).setText("8410000000023");
		// The EAN fills in the article, its description, one piece and its van stock of 60.
		assertEquals("A0004", text(xChk, R.id.CheckcodeLblCODIGO));
		assertEquals("LECHE ENTERA 1L", text(xChk, R.id.CheckcodeLblDESCRIPCION));
		assertEquals("1", text(xChk, R.id.CheckcodeTxtPIEZAS));
		assertEquals("60", text(xChk, R.id.CheckcodeTxtSTOCK));
		((EditText) xChk.findViewById(R.id.CheckcodeTxtEAN)).setText("#L2401");
		// A read starting with '#' fills the lot field without the '#'.
		assertEquals("L2401", text(xChk, R.id.CheckcodeTxtLOTE));
		assertEquals("", text(xChk, R.id.CheckcodeLblINFO));
	}

	/** Scanned (A0004: code, then its lot) and searched (a van article with a five-character code, its lot picked in the list). */
	@Test
	public void inventory() throws Exception {
		// Adds A0009, which needs a lot (OBLLOTE 'S'), with 10 in stock and lot S0901.
		Activity xMain = Sample.company(AUTOVENTA[0], AUTOVENTA[1], "INSERT INTO ART (ARTICULO, DESCRIPCION, UNIKILO, UNICAJA, OBLLOTE, PESOUNI) VALUES ('A0009', 'SAL FINA 1KG', 'U', 10, 'S', 'N')",
				"INSERT INTO ENTART VALUES ('A0009', 10, 0)", "INSERT INTO ENTLOT VALUES ('A0009', 'S0901', 10, 0, '301231')");
		Activity xCon = open(xMain, R.id.MainImgCON);
		xCon.findViewById(R.id.ConsultasBtnINV).performClick();
		// The inventory is built by hand so that its lifecycle can be replayed after returning
		// from the search.
		ActivityController<InventarioActivity> xCtl = Robolectric.buildActivity(InventarioActivity.class, shadowOf(xCon).getNextStartedActivity()).setup();
		InventarioActivity xInv = xCtl.get();
		EditText TxtEAN = xInv.findViewById(R.id.InventarioTxtEAN);
		TxtEAN.setText("8410000000023");
		// An article that needs a lot is not counted without one.
		assertEquals("Falta Lote", text(xInv, R.id.InventarioLblINFO));
		TxtEAN.setText("#L2401");
		TxtEAN.setText("#L2401");  // a counted read leaves no lot to the next
		TxtEAN.setText("8410000000023");
		ListView xBus = open(xInv, R.id.InventarioBtnBUS).findViewById(R.id.BuscarLstITEM);
		int iPos = 0;
		while (!xBus.getAdapter().getItem(iPos).toString().startsWith("A0009")) iPos++;
		shadowOf(xBus).performItemClick(iPos);
		xCtl.pause().stop().restart().start().resume();
		// The searched article still needs its lot.
		assertEquals("Falta Lote", text(xInv, R.id.InventarioLblINFO));
		((Spinner) xInv.findViewById(R.id.InventarioSpnLOTE)).setSelection(1);
		Sample.idle();
		// With the lot picked in the spinner, InventarioBtnSCN counts A0009, making the second
		// line.
		xInv.findViewById(R.id.InventarioBtnSCN).performClick();
		assertEquals(2, ((ListView) xInv.findViewById(R.id.InventarioLstART)).getAdapter().getCount());
		xInv.findViewById(R.id.InventarioBtnEXI).performClick();
		si();
		assertEquals(true, xInv.isFinishing());
		// The inventory is saved as an SPINVENTARIO order for the van client.
		assertEquals("00006 SPINVENTARIO", out("SELECT CLIENTE, OBSERVACION FROM PEDCAB"));
		assertEquals("A0004 2 L2401", out("SELECT ARTICULO, PIEZAS, OBSERVACION FROM PEDLIN ORDER BY LINEA"));
		assertEquals("A0009 1 S0901", out("SELECT ARTICULO, PIEZAS, OBSERVACION FROM PEDLIN ORDER BY LINEA DESC"));
		// A lot row recycled from a lot with none left to one with stock loses the yellow
		AdapterLote xLotes = new AdapterLote(xInv, new ArrayList<>(Arrays.asList(new ItemLote(R.drawable.articulo, 0, 0, "S0900", ""), new ItemLote(R.drawable.articulo, 10, 0, "S0901", ""))));
		ListView xLst = new ListView(xInv);
		View xRow = xLotes.getView(1, xLotes.getView(0, null, xLst), xLst);
		// The stocked lot must show in black, not keep the colour given to the empty lot.
		assertEquals(Color.BLACK, ((TextView) xRow.findViewById(R.id.ItemloteTxtLOT)).getCurrentTextColor());
	}
}
