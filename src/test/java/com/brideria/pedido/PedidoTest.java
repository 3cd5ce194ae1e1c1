/*
 * Walks the order screens end to end; each test starts from a fresh device through
 * Pantalla.cliente and goes on by taps. The helpers here read the article list into a map keyed by
 * code and find a row's position. They also open an article through the search screen, name the
 * next started activity and query the company's output database. Assertions check icons, texts and
 * totals on screen and, after a save, the rows written to the order, risk and incident tables.
 */
package com.brideria.pedido;

import static com.brideria.pedido.Pantalla.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.form.ArticulosActivity;
import com.brideria.global.Articulo;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import pkg.brideria.layout.AdapterArticulo;
import pkg.brideria.layout.AdapterBusqueda;
import pkg.brideria.layout.ItemArticulo;
import pkg.brideria.layout.ItemBusqueda;
import pkg.brideria.layout.ItemDouble;

/** Issue 6: taking an order, one test per job, from the main screen through the client's order button. */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

	private static String next(Activity xAct) {
		// Robolectric hands out each started intent only once, so after this call that screen
		// cannot also be launched with abrir.
		Intent xIntent = shadowOf(xAct).getNextStartedActivity();
		// Gives null when nothing was started.
		return xIntent == null ? null : xIntent.getComponent().getShortClassName();
	}

	private static HashMap<String, ItemArticulo> lista(Activity xArts) {
		// Keyed by code, so a code listed twice keeps its last row.
		HashMap<String, ItemArticulo> hItems = new HashMap<>();
		ListView xLst = xArts.findViewById(R.id.ArticulosLstART);
		for (int i = 0; i < xLst.getCount(); i++) {
			ItemArticulo xItem = (ItemArticulo) xLst.getAdapter().getItem(i);
			hItems.put(xItem.sCodArticulo, xItem);
		}
		return hItems;
	}

	private static int posicion(Activity xArts, String sCod) {
		ListView xLst = xArts.findViewById(R.id.ArticulosLstART);
		for (int i = 0; i < xLst.getCount(); i++)
			if (((ItemArticulo) xLst.getAdapter().getItem(i)).sCodArticulo.equals(sCod)) return i;
		// Gives -1 when the code is not in the list; callers pass it on unchecked.
		return -1;
	}

	/** Searches sCod by code from the article list and opens it. */
	private static ActivityController<? extends Activity> buscar(Activity xArts, String sCod) throws Exception {
		xArts.findViewById(R.id.ArticulosBtnBUS).performClick();
		Activity xBus = abrir(xArts).get();
		((TextView) xBus.findViewById(R.id.BuscarTxtCODIGO)).setText(sCod);
		// The first result is taken, so the code must come first among the matches.
		xBus.findViewById(R.id.BuscarBtnOKI).performClick();
		((ListView) xBus.findViewById(R.id.BuscarLstITEM)).performItemClick(null, 0, 0);
		return abrir(xBus);
	}

	private static String sql(String sSql) {
		// Opened read-only for each query and closed in finally. The first column of the first row
		// comes back as text.
		SQLiteDatabase xDb = SQLiteDatabase.openDatabase(Global.xEmpresa.DbOut(), null, SQLiteDatabase.OPEN_READONLY);
		try { return DatabaseUtils.stringForQuery(xDb, sSql, null); } finally { xDb.close(); }
	}

	@Test
	public void ordersOfTheClient() throws Exception {
		// A client with no orders yet, so pedir lands straight on the article list.
		Activity xCliente = cliente("00006");
		ActivityController<? extends Activity> xArts = pedir(xCliente);
		assertTrue("no orders: a new one starts at once", xArts.get() instanceof ArticulosActivity);
		linea(xArts, 0, 1);
		xArts.get().findViewById(R.id.ArticulosBtnOKI).performClick();
		Activity xPed = abrir(xArts.get()).get();
		// Saving the first order closes its screen.
		xPed.findViewById(R.id.PedidoBtnOKI).performClick();
		assertTrue(xPed.isFinishing());

		// Now that an order is saved, the client's button opens the orders list instead.
		xCliente.findViewById(R.id.ClienteBtnPED).performClick();
		Activity xReal = abrir(xCliente).get();
		xReal.findViewById(R.id.RealizadosBtnPED).performClick();  // a second order: a return
		xArts = abrir(xReal);
		((ListView) xArts.get().findViewById(R.id.ArticulosLstART)).performItemClick(null, 0, 0);
		Activity xArt = abrir(xArts.get()).get();
		((CheckBox) xArt.findViewById(R.id.ArticuloChkABONO)).setChecked(true);
		xArt.findViewById(R.id.ArticuloTxtCAJAS).performClick();
		xArt.findViewById(R.id.ArticuloBtnADD).performClick();
		volver(xArts);
		xArts.get().findViewById(R.id.ArticulosBtnOKI).performClick();
		abrir(xArts.get()).get().findViewById(R.id.PedidoBtnOKI).performClick();

		xCliente.findViewById(R.id.ClienteBtnPED).performClick();
		xReal = abrir(xCliente).get();
		ListView xLst = xReal.findViewById(R.id.RealizadosLstPED);
		// Both orders are listed: the plain one with its total of 15.84 and one icon, the return
		// with the other.
		assertEquals(2, xLst.getCount());
		ItemDouble xItem = (ItemDouble) xLst.getAdapter().getItem(0);
		assertEquals(R.drawable.pedido, xItem.iImagen);
		assertEquals("15.84", xItem.sCodigo);
		assertEquals(R.drawable.pedidored, ((ItemDouble) xLst.getAdapter().getItem(1)).iImagen);
		// The help button only starts its screen; next takes that intent off the queue.
		xReal.findViewById(R.id.RealizadosBtnHLP).performClick();
		assertEquals("com.brideria.form.RealizadoshelpActivity", next(xReal));
		// Opening an order from the list shows its one line and the same total.
		xLst.performItemClick(null, 0, 0);
		Activity xPed2 = abrir(xReal).get();
		assertEquals(1, ((ListView) xPed2.findViewById(R.id.PedidoLstART)).getCount());
		assertEquals("15.84", txt(xPed2, R.id.PedidoTxtPEDTOTAL));
	}

	@Test
	public void articleList() throws Exception {
		ActivityController<? extends Activity> xArts = pedir(cliente("00002"));
		Activity xAct = xArts.get();
		// Offers come first in the default list.
		assertEquals("offers first", "A0003", ((ItemArticulo) ((ListView) xAct.findViewById(R.id.ArticulosLstART)).getItemAtPosition(0)).sCodArticulo);
		HashMap<String, ItemArticulo> hItems = lista(xAct);
		assertEquals("Historico Cliente / Fecha", txt(xAct, R.id.ArticulosLblTIPO));
		assertEquals(R.drawable.violetplay, hItems.get("A0003").iImgEstado);
		assertEquals(R.drawable.greenplay, hItems.get("A0001").iImgEstado);
		assertEquals(R.drawable.reparto, hItems.get("A0001").iImgPedido);
		assertEquals("shortage 20 days old", R.drawable.orangeplay, hItems.get("A0002").iImgEstado);
		assertEquals(R.drawable.repartored, hItems.get("A0002").iImgPedido);
		// Each row's icons follow the article's state; A0005 also carries a warehouse figure of 40
		// and a stock of 8.
		assertEquals(R.drawable.redplay, hItems.get("A0005").iImgEstado);
		assertEquals(40, hItems.get("A0005").iAlmacen);
		assertEquals(8, hItems.get("A0005").iStock);

		String[] vsTipos = {"Favoritos", "Plantilla Cooperativa-Cliente / Fecha", "Plantilla Promocion / Fecha", "Historico Cliente / Fecha"};
		String[] vsLista = {"[A0003]", "[A0003, A0005, A0006]", "[A0002, A0003]", "[A0001, A0002, A0003, A0005]"};
		// Each tap on the filter button moves to the next list, and the fourth tap comes back to
		// the history list, so the order of vsTipos matters.
		for (int i = 0; i < 4; i++) {
			xAct.findViewById(R.id.ArticulosBtnFIL).performClick();
			assertEquals(vsTipos[i], txt(xAct, R.id.ArticulosLblTIPO));
			assertEquals(vsLista[i], new java.util.TreeSet<>(lista(xAct).keySet()).toString());
		}
		// The sort button switches from date to description and stays on the history list.
		xAct.findViewById(R.id.ArticulosBtnORD).performClick();
		assertEquals("Historico Cliente / Descripcion", txt(xAct, R.id.ArticulosLblTIPO));

		// Added by position, because the list is now sorted by description.
		linea(xArts, posicion(xAct, "A0001"), 1);
		assertEquals(R.drawable.cesta, lista(xAct).get("A0001").iImgPedido);
		// One box of A0001 is 6 pieces, and its row now shows the basket icon.
		assertEquals(6, lista(xAct).get("A0001").iPiezas);

		xAct.findViewById(R.id.ArticulosBtnBUS).performClick();
		Activity xBus = abrir(xAct).get();
		TextView TxtCOD = xBus.findViewById(R.id.BuscarTxtCODIGO);
		ListView xRes = xBus.findViewById(R.id.BuscarLstITEM);
		TxtCOD.setText("A00");
		xBus.findViewById(R.id.BuscarBtnOKI).performClick();
		// "A00" matches 8 articles, and the first is marked as already in the order.
		assertEquals(8, xRes.getCount());
		assertEquals("in the order", R.drawable.cesta, ((ItemBusqueda) xRes.getItemAtPosition(0)).iPedido);
		// After the search button, "AG1" matches the supplier reference AG15, whose article A0001
		// is still marked as in the order.
		xBus.findViewById(R.id.BuscarBtnBUS).performClick();
		TxtCOD.setText("AG1");
		xBus.findViewById(R.id.BuscarBtnOKI).performClick();
		assertEquals("supplier reference", "AG15", ((ItemBusqueda) xRes.getItemAtPosition(0)).sCodigo);
		assertEquals("A0001", ((ItemBusqueda) xRes.getItemAtPosition(0)).sKey);
		assertEquals("in the order", R.drawable.cesta, ((ItemBusqueda) xRes.getItemAtPosition(0)).iPedido);
		((TextView) xBus.findViewById(R.id.BuscarTxtNOMBRE)).setText("ATUN");
		// The name filter narrows the result to A0008 alone.
		xBus.findViewById(R.id.BuscarBtnOKI).performClick();
		assertEquals(1, xRes.getCount());
		assertEquals("A0008", ((ItemBusqueda) xRes.getItemAtPosition(0)).sKey);
		AdapterBusqueda xAdp = (AdapterBusqueda) xRes.getAdapter();
		// A row made with pictures off and reused with them on must still show its icon.
		xAdp.setImage(false);
		View xRow = xAdp.getView(0, null, xRes);
		xAdp.setImage(true);
		assertEquals("a recycled row shows its picture", View.VISIBLE, xAdp.getView(0, xRow, xRes).findViewById(R.id.ItembusquedaImgICO).getVisibility());

		xAct.findViewById(R.id.ArticulosBtnHLP).performClick();
		assertEquals("com.brideria.form.ArticuloshelpActivity", next(xAct));
	}

	@Test
	public void lineEditor() throws Exception {
		ActivityController<? extends Activity> xArts = pedir(cliente("00002"));
		((ListView) xArts.get().findViewById(R.id.ArticulosLstART)).performItemClick(null, posicion(xArts.get(), "A0005"), 0);
		ActivityController<? extends Activity> xCtl = abrir(xArts.get());
		Activity xArt = xCtl.get();
		// For client 00002, A0005 is under T2 at 14.5, equal to its last sale, and is sold by
		// kilos.
		assertEquals("T2", txt(xArt, R.id.ArticuloLblTARIFA));
		assertEquals("14.5", txt(xArt, R.id.ArticuloTxtPVP));
		assertEquals("last sale", "14.5", txt(xArt, R.id.ArticuloLblULTPVP));
		assertEquals("Kilos", txt(xArt, R.id.ArticuloLblUNI));
		// One box tap gives 4 pieces.
		xArt.findViewById(R.id.ArticuloTxtCAJAS).performClick();
		assertEquals("4", txt(xArt, R.id.ArticuloTxtPIEZAS));
		xArt.findViewById(R.id.ArticuloTxtKILOS).performClick();
		// Keys 1, 2, point and 5 type 12.5 into the kilos field.
		teclado(xCtl, R.id.TecladoBtnNUM1, R.id.TecladoBtnNUM2, R.id.TecladoBtnCOM, R.id.TecladoBtnNUM5);
		assertEquals("12.5", txt(xArt, R.id.ArticuloTxtKILOS));
		((CheckBox) xArt.findViewById(R.id.ArticuloChkABONO)).setChecked(true);
		// Checking the return box raises an alert to confirm it.
		assertEquals("El Articulo sera de Abono", alerta());
		// The price button takes the last sale's 5% discount and shows tariff T0.
		xArt.findViewById(R.id.ArticuloBtnPVP).performClick();
		assertEquals("the last sale's discount", "5.0", txt(xArt, R.id.ArticuloTxtDTO1));
		assertEquals("T0", txt(xArt, R.id.ArticuloLblTARIFA));
		((CheckBox) xArt.findViewById(R.id.ArticuloChkFAVORITO)).setChecked(true);
		xArt.findViewById(R.id.ArticuloBtnULT).performClick();
		assertEquals(1, ((ListView) abrir(xArt).get().findViewById(R.id.UltimosLstART)).getCount());
		xArt.findViewById(R.id.ArticuloBtnADD).performClick();
		assertTrue(xArt.isFinishing());
		Articulo xLin = Pedido.hArticulos.get(0);
		assertTrue(xLin.bAbono);
		assertEquals(12.5, xLin.dPedKilos, 0);
		// 14.5 less 5% is 13.775, and 3 kg by 4 pieces is 12 kg, so 13.775 × 12 = 165.30.
		assertEquals("14.5 less 5% x 3 kg x 4 pieces", 165.30, xLin.dTotal, 0.001);

		volver(xArts);
		xArts.get().findViewById(R.id.ArticulosBtnFIL).performClick();
		assertTrue("favourite", lista(xArts.get()).containsKey("A0005"));
		xArts.get().findViewById(R.id.ArticulosBtnOKI).performClick();
		ActivityController<? extends Activity> xPed = abrir(xArts.get());
		// The return line counts negative: −165.30 × 0.98 = −161.99.
		assertEquals("return, 2% foot discount", "-161.99", txt(xPed.get(), R.id.PedidoTxtPEDBASE));
		((ListView) xPed.get().findViewById(R.id.PedidoLstART)).performItemClick(null, 0, 0);
		// Deleting the line from the order screen empties the order, and the base reads zero once
		// the screen comes back.
		abrir(xPed.get()).get().findViewById(R.id.ArticuloBtnDEL).performClick();
		volver(xPed);
		assertEquals(0, Pedido.hArticulos.size());
		assertEquals("0.00", txt(xPed.get(), R.id.PedidoTxtPEDBASE));
	}

	@Test
	public void promotionSplit() throws Exception {
		ActivityController<? extends Activity> xArts = pedir(cliente("00006"));
		ActivityController<? extends Activity> xCtl = buscar(xArts.get(), "A0002");
		Activity xArt = xCtl.get();
		// Before any quantity the promotion label reads "Mejor".
		assertEquals("Mejor", txt(xArt, R.id.ArticuloLblPRM));
		xArt.findViewById(R.id.ArticuloTxtPIEZAS).performLongClick();
		// Typing 22 pieces shows the split 20+2.
		teclado(xCtl, R.id.TecladoBtnNUM2, R.id.TecladoBtnNUM2);
		assertEquals("20+2", txt(xArt, R.id.ArticuloLblPRM));
		// ADD turns the line into a charged line of 20 and a free line of 2; 20 × 0.80 = 16.00 is
		// the whole base.
		xArt.findViewById(R.id.ArticuloBtnADD).performClick();
		assertEquals(2, Pedido.hArticulos.size());
		assertEquals(20, Pedido.hArticulos.get(0).iPedPiezas);
		assertEquals("20 x 0.80, the free units not charged", 16.00, Pedido.hArticulos.get(0).dTotal, 0.001);
		assertEquals(2, Pedido.hArticulos.get(1).iPedPiezas);
		assertEquals(0.0, Pedido.hArticulos.get(1).dTotal, 0);
		volver(xArts);
		xArts.get().findViewById(R.id.ArticulosBtnOKI).performClick();
		assertEquals("16.00", txt(abrir(xArts.get()).get(), R.id.PedidoTxtPEDBASE));
	}

	@Test
	public void basket() throws Exception {
		ActivityController<? extends Activity> xArts = pedir(cliente("00002"));
		ActivityController<? extends Activity> xCtl = buscar(xArts.get(), "A0008");
		Activity xArt = xCtl.get();
		// Opening A0008 raises an alert that it belongs to a lot.
		assertEquals("Articulo con Lote", alerta());
		xArt.findViewById(R.id.ArticuloBtnLOT).performClick();
		Activity xCes = abrir(xArt).get();
		ListView xLotes = xCes.findViewById(R.id.LotesLstLOT);
		assertEquals(1, xLotes.getCount());
		xLotes.performItemClick(null, 0, 0);
		// Tapping lot L01 lists its two articles.
		assertEquals("L01", txt(xCes, R.id.LotesTxtCODIGO));
		assertEquals(2, ((ListView) xCes.findViewById(R.id.LotesLstART)).getCount());
		((TextView) xCes.findViewById(R.id.LotesTxtCANTIDAD)).setText("");
		// An empty quantity adds nothing, and the lot screen stays open.
		xCes.findViewById(R.id.LotesBtnADD).performClick();  // an empty quantity adds nothing
		assertFalse(xCes.isFinishing());
		// Each tap adds one: the first gives 1 and the second 2 baskets.
		xCes.findViewById(R.id.LotesTxtCANTIDAD).performClick();
		assertEquals("1", txt(xCes, R.id.LotesTxtCANTIDAD));
		xCes.findViewById(R.id.LotesTxtCANTIDAD).performClick();
		xCes.findViewById(R.id.LotesBtnADD).performClick();
		assertTrue(xCes.isFinishing());
		// Bringing the line screen back after the lot screen closes finishes it too.
		volver(xCtl);
		assertTrue(xArt.isFinishing());
		assertEquals(2, Pedido.hArticulos.size());
		Articulo xAtun = Pedido.hArticulos.get(0), xAgua = Pedido.hArticulos.get(1);
		// Two baskets give A0008 40 pieces, 4 boxes of 10, and 112.00 / 40 = 2.80 a piece. The
		// lot's other article is added free with 12 pieces.
		assertEquals("A0008 x2 baskets: 4 boxes of 10", 40, xAtun.iPedPiezas);
		assertEquals("tariff 2", 112.00, xAtun.dTotal, 0.001);
		assertEquals("L01", xAtun.sCesta);
		assertEquals(12, xAgua.iPedPiezas);
		assertEquals("free", 0.0, xAgua.dPvp, 0);
	}

	/** An article list that cannot be read shows why, and its screen stands, also when it comes back. */
	@Test
	public void unreadableArticles() throws Exception {
		// Dropping OFEART makes the article list fail to read.
		ActivityController<? extends Activity> xArts = pedir(cliente("00002", "DROP TABLE OFEART"));
		// The alert text names the table it could not read.
		assertTrue(alerta(), alerta().contains("OFEART"));
		// Coming back to the front must not close the screen.
		volver(xArts);
		assertFalse(xArts.get().isFinishing());
	}

	@Test
	public void pictures() throws Exception {
		Activity xCliente = cliente("00002");
		// A 7 by 5 picture and an empty PDF are written for A0005 before the article list opens.
		Bitmap xBmp = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		try (FileOutputStream xOut = new FileOutputStream(Global.sPathIMG + "A0005.jpg")) { xBmp.compress(Bitmap.CompressFormat.JPEG, 90, xOut); }
		new File(Global.sPathPDF + "A0005.pdf").createNewFile();
		ActivityController<? extends Activity> xArts = pedir(xCliente);
		ListView xLst = xArts.get().findViewById(R.id.ArticulosLstART);
		int iPos = posicion(xArts.get(), "A0005");
		// A row drawn with pictures off, then recycled with them on, shows its picture
		AdapterArticulo xAdp = (AdapterArticulo) xLst.getAdapter();
		xAdp.setImage(false);
		View xRow = xAdp.getView(iPos, null, xLst);
		xAdp.setImage(true);
		assertEquals(View.VISIBLE, xAdp.getView(iPos, xRow, xLst).findViewById(R.id.ItemartImgART).getVisibility());
		// A long click on the row opens the picture screen. Its gallery holds one item per list
		// row and starts at the tapped one.
		xLst.getOnItemLongClickListener().onItemLongClick(xLst, null, iPos, 0);
		Activity xImg = abrir(xArts.get()).get();
		Gallery xGal = xImg.findViewById(R.id.ImagenGalARTICULO);
		assertEquals(xLst.getCount(), xGal.getCount());
		assertEquals(iPos, xGal.getSelectedItemPosition());
		Bitmap xShown = ((BitmapDrawable) ((ImageView) xGal.getAdapter().getView(iPos, null, xGal)).getDrawable()).getBitmap();
		// The picture is shown at its own size, 7 pixels wide.
		assertEquals("the picture made here", 7, xShown.getWidth());
		assertTrue(xImg.findViewById(R.id.ImagenBtnPDF).isEnabled());
		xImg.findViewById(R.id.ImagenBtnPDF).performClick();
		// The PDF button opens the article's PDF file by its path.
		assertEquals(new File(Global.sPathPDF + "A0005.pdf"), new File(shadowOf(xImg).getNextStartedActivity().getData().getPath()));

		xArts.get().findViewById(R.id.ArticulosBtnIMG).performClick();
		Activity xCat = abrir(xArts.get()).get();
		Spinner xSpn = xCat.findViewById(R.id.ArticulosimgSpnALL);
		Gallery xCatGal = xCat.findViewById(R.id.ArticulosimgGalART);
		// Each spinner change is followed by Sample.idle, so the real listeners fire one change at
		// a time. The result is family 01, subfamily 0102, with 2 articles.
		xSpn.setSelection(1);
		Sample.idle();
		xSpn.setSelection(2);
		Sample.idle();
		assertEquals("Familia: 01 / Subfamilia: 0102", txt(xCat, R.id.ArticulosimgLblTIPO));
		assertEquals(2, xCatGal.getCount());
		// After the provider button, selection 2 gives provider 002 with 3 articles.
		xCat.findViewById(R.id.ArticulosimgBtnPRO).performClick();
		xSpn.setSelection(2);
		Sample.idle();
		assertEquals("Proveedor: 002", txt(xCat, R.id.ArticulosimgLblTIPO));
		assertEquals(3, xCatGal.getCount());
		xCatGal.setSelection(1);
		Sample.idle();
		assertTrue(xCat.findViewById(R.id.ArticulosimgBtnPDF).isEnabled());
		xCat.findViewById(R.id.ArticulosimgBtnPDF).performClick();
		// Here the PDF is passed as a content URI, not as a file path.
		assertEquals("content", shadowOf(xCat).getNextStartedActivity().getData().getScheme());
		// Tapping the gallery starts the line screen and puts A0005 in Pedido.xArticulo.
		xCatGal.performItemClick(null, 1, 0);
		assertEquals("com.brideria.form.ArticuloActivity", next(xCat));
		assertEquals("A0005", Pedido.xArticulo.sCodigo);
		xCat.findViewById(R.id.ArticulosimgBtnFAM).performClick();  // the gallery still shows the provider's articles
		xCatGal.performItemClick(null, 1, 0);
		assertEquals("A0005", Pedido.xArticulo.sCodigo);
	}

	@Test
	public void reviewAndSave() throws Exception {
		Activity xCliente = cliente("00002");
		ActivityController<? extends Activity> xArts = pedir(xCliente);
		linea(xArts, posicion(xArts.get(), "A0005"), 1);
		xArts.get().findViewById(R.id.ArticulosBtnOKI).performClick();
		Activity xPed = abrir(xArts.get()).get();
		// 14.50 × 12 kg = 174.00, and less 2% that is 170.52. VAT at 10% is 17.05, for a total of
		// 187.57.
		assertEquals("14.50 x 3 kg x 4 pieces less 2%", "170.52", txt(xPed, R.id.PedidoTxtPEDBASE));
		assertEquals("17.05", txt(xPed, R.id.PedidoTxtPEDIVA));
		assertEquals("187.57", txt(xPed, R.id.PedidoTxtPEDTOTAL));
		((CheckBox) xPed.findViewById(R.id.PedidoChkASOCIADA)).setChecked(true);
		// The checked box is saved as 'S' in the header.
		xPed.findViewById(R.id.PedidoBtnOKI).performClick();
		assertTrue(xPed.isFinishing());
		assertEquals("187.57|2|S|N|N", sql("SELECT TOTAL||'|'||DTO1||'|'||ASOCIADA||'|'||EFECTIVOSN||'|'||PREVIOSN FROM PEDCAB WHERE PEDIDO=1 AND CLIENTE='00002'"));
		assertEquals("A0005|4", sql("SELECT ARTICULO||'|'||PIEZAS FROM PEDLIN WHERE PEDIDO=1"));
		// The pending 187.57 is booked under 00100, not under client 00002.
		assertEquals("00100|187.57", sql("SELECT CLIENTE||'|'||PENDIENTE FROM RIESGO WHERE CODIGO='PED1'"));
		assertEquals("CREADO PEDIDO N. 1", sql("SELECT DESCRIPCION FROM INCSAL WHERE CODIGO='CRE'"));
		assertEquals("S", sql("SELECT VISITADOSN FROM CLIENTE WHERE CODIGO='00002'"));
		// Saving also copies the database to the SEG folder.
		assertTrue("database copies", new File(Global.sPathSEG + new File(Global.xEmpresa.DbOut()).getName()).exists());

		// The clients filter button is pressed before 00002 is looked up and opened again.
		xClientes.get().findViewById(R.id.ClientesBtnFIL).performClick();
		xCliente = abrirCliente("00002");
		xCliente.findViewById(R.id.ClienteBtnPED).performClick();
		Activity xReal = abrir(xCliente).get();
		((ListView) xReal.findViewById(R.id.RealizadosLstPED)).performItemClick(null, 0, 0);
		xPed = abrir(xReal).get();
		assertEquals(1, ((ListView) xPed.findViewById(R.id.PedidoLstART)).getCount());
		assertEquals("170.52", txt(xPed, R.id.PedidoTxtPEDBASE));
		assertEquals("187.57", txt(xPed, R.id.PedidoTxtPEDTOTAL));
		// Deleting asks first; yes removes the header and the risk row and logs the cancellation.
		xPed.findViewById(R.id.PedidoBtnDEL).performClick();
		assertEquals("Desea Eliminar el Pedido", alerta());
		responder(AlertDialog.BUTTON_POSITIVE);
		assertTrue(xPed.isFinishing());
		assertEquals("0", sql("SELECT COUNT(*) FROM PEDCAB"));
		assertEquals("0", sql("SELECT COUNT(*) FROM RIESGO"));
		assertEquals("ANULADO PEDIDO N. 1", sql("SELECT DESCRIPCION FROM INCSAL WHERE CODIGO='ANU'"));
	}
}
