/*
 * Drives a cash order from the client's file through serving, document issue, printing and payment
 * as a user taps through the screens, then checks the rows written to the output database and the
 * ticket the shadowed printer received. The order is saved directly rather than through the order
 * screen, each barcode is a setText on the EAN field, and each screen is reached with Sample.next
 * from the one before.
 */
package com.brideria.venta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.form.CobrosActivity;
import com.brideria.form.DocumentoActivity;
import com.brideria.form.EfectivoActivity;
import com.brideria.form.ServidoActivity;
import com.brideria.form.ServirActivity;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Pedido;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;
import com.brideria.printer.Impresora;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import pkg.brideria.layout.AdapterServir;
import pkg.brideria.util.Util;

/** Issue 8, jobs 1, 3 and 4: serve a cash order by scanning, issue the invoice, print it and take the cash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Impresora.class, Impresora.Socket.class})
public class ServirPedidoTest {

	@Test
	public void servesTheOrderPrintsTheInvoiceAndTakesTheCash() throws Exception {
		MainActivity xMain = Venta.empresa();
		// Route at position 2, client at position 1 of the lists; the assertion below pins that
		// this is client 00006.
		Activity xCli = Venta.cliente(xMain, 2, 1);
		assertEquals("00006", Cliente.sCodigo);
		// The client's cash order, as the order screen saves it: 12 A0001 and 2 A0005 (by weight)
		Pedido.Clear();
		Pedido.sCliente = Cliente.sCodigo;
		Pedido.sNombre = Cliente.sNombre;
		Pedido.bEfectivo = true;
		for (String[] vsLin : new String[][]{{"A0001", "12"}, {"A0005", "2"}}) {
			Articulo xArt = new Articulo();
			xArt.sCodigo = vsLin[0];
			xArt.Read();
			xArt.iPedPiezas = Integer.valueOf(vsLin[1]);
			Pedido.hArticulos.add(xArt);
		}
		// Save must succeed, or the realised-orders list opened next would have no order at
		// position 0.
		assertTrue(Pedido.Save());

		xCli.findViewById(R.id.ClienteBtnPED).performClick();
		Activity xRea = Sample.next(xCli);
		Venta.pulsar(xRea.findViewById(R.id.RealizadosLstPED), 0);
		AlertDialog xAlert = Sample.alert();
		assertEquals("Desea Servir el Pedido", Venta.texto(xAlert));
		xAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Sample.idle();
		Activity xSer = Sample.next(xRea);
		assertTrue(xSer instanceof ServirActivity);
		// A row drawn with pictures off, then recycled with them on, shows its picture
		ListView xLst = xSer.findViewById(R.id.ServirLstART);
		AdapterServir xAdp = (AdapterServir) xLst.getAdapter();
		xAdp.setImage(false);
		View xRow = xAdp.getView(0, null, xLst);
		xAdp.setImage(true);
		// A recycled row keeps whatever visibility it was drawn with unless getView sets it again,
		// so the picture hidden on the first draw must come back here.
		assertEquals(View.VISIBLE, xAdp.getView(0, xRow, xLst).findViewById(R.id.ItemserImgART).getVisibility());

		// EAN-13 of A0001 times 6, then a GS1-128 label of A0005 (lot, expiry, 2 pieces) with 8 kg: too heavy
		((EditText) xSer.findViewById(R.id.ServirTxtPOR)).setText("6");
		((EditText) xSer.findViewById(R.id.ServirTxtEAN)).setText("8410000000016");
		// Multiplier 6 makes this scan six of the twelve A0001 ordered, leaving six unserved.
		Sample.idle();
		((EditText) xSer.findViewById(R.id.ServirTxtEAN)).setText("(01)08410000000054(10)Q0501(17)" + Util.FechaSistema(90).substring(2) + "(37)2(3102)000800");
		// The label claims 8.00 kg for two pieces of A0005, the weight ServirReglasTest sees
		// refused; here it opens the served-line screen instead. FechaSistema(90), cut to six
		// digits for AI 17, keeps the label clear of the expiry checks.
		Activity xSdo = Sample.next(xSer);
		assertTrue(xSdo instanceof ServidoActivity);
		assertEquals("Desviacion en Peso Sobrepasada", ((TextView) xSdo.findViewById(R.id.ServidoLblINFO)).getText().toString());
		((CheckBox) xSdo.findViewById(R.id.ServidoChkKILOS)).setChecked(true);
		// With the kilos box checked, OK keeps the 8 kg that FACLIN holds below.
		xSdo.findViewById(R.id.ServidoBtnOKI).performClick();
		assertTrue(xSdo.isFinishing());

		// OK → the document; the 6 A0001 not served stay as an order
		xSer.findViewById(R.id.ServirBtnOKI).performClick();
		Activity xDoc = Sample.next(xSer);
		assertTrue(xDoc instanceof DocumentoActivity);
		// Descartar, then Pedido: only Pedido holds
		xDoc.findViewById(R.id.DocumentoRadDESCARTAR).performClick();
		// The radios are exclusive: choosing Pedido after Descartar leaves Descartar unchecked, so
		// the unserved rest is kept as an order.
		xDoc.findViewById(R.id.DocumentoRadPEDIDO).performClick();
		assertFalse(((RadioButton) xDoc.findViewById(R.id.DocumentoRadDESCARTAR)).isChecked());
		xDoc.findViewById(R.id.DocumentoBtnOKI).performClick();
		// No dialog showing means the issue raised no error.
		assertNull(Venta.texto(Sample.alert()));

		// The lines add to 3.00 + 120.00 = 123.00; the ticket's tax row adds 12.30 at 10.00 to
		// reach the 135.30 total.
		assertEquals(Arrays.asList("A00101|Factura|135.3|Duplicado"), Venta.filas("SELECT * FROM FACCAB", "SERIENUMERO", "TIPO", "TOTAL", "IMPRESION"));
		// A0001 is priced 0.500 a piece, so 6 × 0.500 = 3; A0005 is priced by weight, 8 kg ×
		// 15.000 = 120, and keeps the label's lot.
		assertEquals(Arrays.asList("A0001|6|0|3|", "A0005|2|8|120|Q0501"), Venta.filas("SELECT * FROM FACLIN ORDER BY LINEA", "ARTICULO", "PIEZAS", "KILOS", "TOTAL", "LOTE"));
		// Only the six A0001 not served stay on the order.
		assertEquals(Arrays.asList("A0001|6"), Venta.filas("SELECT * FROM PEDLIN", "ARTICULO", "PIEZAS"));
		// The whole invoice is owed until the payment screen records the cash below.
		assertEquals(Arrays.asList("A00101 00 |135.3"), Venta.filas("SELECT * FROM DEUDA", "CLAVE", "PENDIENTE"));
		String sTicket = Impresora.Ticket();
		for (String sLine : new String[]{"Factura  A00101", "AGUA MINERAL 1.5L             6   0.00   0.500    3.00", "QUESO CURADO PIEZA            2   8.00  15.000  120.00",
				"     A0005 - Lote: Q0501", " 123.00 10.00   12.30  1.40    0.00  135.30", "TOTAL                                 135.30"})
			assertTrue(sLine + "\n" + sTicket, sTicket.contains(sLine));

		// A cash order goes on to the payment screen; cash is taken in full
		Activity xEfe = Sample.next(xDoc);
		assertTrue(xEfe instanceof EfectivoActivity);
		assertEquals("135.30", ((TextView) xEfe.findViewById(R.id.EfectivoLblPVP)).getText().toString());
		xEfe.findViewById(R.id.EfectivoBtnEFE).performClick();
		assertTrue(Sample.next(xEfe) instanceof CobrosActivity);
		// Cash, form E, settles the full 135.3 under the same key as the debt.
		assertEquals(Arrays.asList("A00101 00 |E|135.3"), Venta.filas("SELECT * FROM COBROS", "CLAVE", "FORMACOBRO", "COBRADO"));
	}
}
