/*
 * Sells to client 00006 from the van without any order: scans whatever is at hand, issues the sale
 * as a delivery note because the client is set to one, and checks the stored header and lines, the
 * absence of debt and the printed ticket.
 */
package com.brideria.venta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.form.DocumentoActivity;
import com.brideria.form.ServirActivity;
import com.brideria.global.Global;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;
import com.brideria.printer.Impresora;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import pkg.brideria.util.Util;

/** Issue 8, jobs 2 and 3: a van sale without an order, issued as a delivery note and printed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Impresora.class, Impresora.Socket.class})
public class VentaSinPedidoTest {

	@Test
	public void sellsWithoutAnOrderOnADeliveryNote() throws Exception {
		// ALBFACT 'A' sets this client to delivery notes, so the invoice box starts unchecked.
		MainActivity xMain = Venta.empresa("UPDATE CLI SET ALBFACT = 'A' WHERE CLIENTE = '00006'");
		Activity xCli = Venta.cliente(xMain, 2, 1);
		// Long press switches to selling without an order; the press then opens it
		xCli.findViewById(R.id.ClienteBtnPED).performLongClick();
		xCli.findViewById(R.id.ClienteBtnPED).performClick();
		// The long press sets Global.bSinPedido; the following press then goes straight to serving
		// without choosing an order.
		assertTrue(Global.bSinPedido);
		Activity xRea = Sample.next(xCli);
		Activity xSer = Sample.next(xRea);
		assertTrue(xSer instanceof ServirActivity);
		assertEquals("Articulos Servidos", ((TextView) xSer.findViewById(R.id.ServirLblTIPO)).getText().toString());

		// Whatever is scanned is sold: an EAN-13 of A0007 and a GS1-128 label of A0005 (2 pieces, 6.10 kg)
		EditText TxtEAN = xSer.findViewById(R.id.ServirTxtEAN);
		TxtEAN.setText("8410000000078");
		// Each setText is one reading; A0007 is accepted here although ServirReglasTest refuses it
		// as not ordered.
		TxtEAN.setText("(01)08410000000054(10)Q0502(17)" + Util.FechaSistema(90).substring(2) + "(37)2(3102)000610");
		Sample.idle();
		// No further screen opens, so neither reading was refused.
		assertNull(Sample.next(xSer));
		assertEquals(2, ((ListView) xSer.findViewById(R.id.ServirLstART)).getAdapter().getCount());

		xSer.findViewById(R.id.ServirBtnOKI).performClick();
		Activity xDoc = Sample.next(xSer);
		assertTrue(xDoc instanceof DocumentoActivity);
		assertFalse(((CheckBox) xDoc.findViewById(R.id.DocumentoChkFACTURA)).isChecked());
		xDoc.findViewById(R.id.DocumentoBtnOKI).performClick();
		assertNull(Venta.texto(Sample.alert()));

		// Delivery notes take series # and a number built from the week and 001; the ticket prints
		// it after 000.
		String sNum = Util.SemanaSistema() + "001";
		assertEquals(Arrays.asList("#" + sNum + "|Albaran|112.25"), Venta.filas("SELECT * FROM FACCAB", "SERIENUMERO", "TIPO", "TOTAL"));
		// A0005 is 6.10 kg at 15.000 a kilo, giving 91.5; A0007 is one piece at 10.
		assertEquals(Arrays.asList("A0007|1|10", "A0005|2|91.5"), Venta.filas("SELECT * FROM FACLIN ORDER BY LINEA", "ARTICULO", "PIEZAS", "TOTAL"));
		// A delivery note leaves no debt, unlike the invoice in ServirPedidoTest.
		assertEquals(Arrays.asList(), Venta.filas("SELECT * FROM DEUDA", "CLAVE"));
		String sTicket = Impresora.Ticket();
		assertTrue(sTicket, sTicket.contains("Albaran  000" + sNum) && sTicket.contains("TOTAL                                 112.25"));
		// The document screen finishes and no payment screen follows.
		assertTrue(xDoc.isFinishing());
	}
}
