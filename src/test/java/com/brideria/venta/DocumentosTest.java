/*
 * Tests the day's documents in a fresh app, with the printer shadowed so tickets can be read back.
 * The first test inserts an invoice straight into the out database, finds it by day, reprints it
 * after a failed print and annuls it. The second saves a cash order for the van's own client and
 * serves it. It checks that the document keeps its observation and that a zero total leaves no
 * cash record. Each test first deletes the company databases, because the tests of a class share
 * folders.
 */
package com.brideria.venta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;
import com.brideria.printer.Impresora;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import pkg.brideria.database.Sqlite;
import pkg.brideria.util.Util;

/** Issue 8, job 5: documents of the day (Consultas → FacturaActivity → FacturadetActivity), in a fresh app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Impresora.class, Impresora.Socket.class})
public class DocumentosTest {

	/** Tests of one class share the app's folders: each starts with no company databases. */
	@Before
	public void limpiar() {
		// listFiles gives null when the folder does not exist yet, which the guard covers; only
		// files at the top level are removed.
		File[] vxFic = new File(Global.sPathBDT).listFiles();
		if (vxFic != null) for (File xFic : vxFic) xFic.delete();
	}

	@Test
	public void listsReprintsAndAnnulsTheDaysInvoice() throws Exception {
		// The client's articles go by its own codes (X01); the invoice template shows the line discount
		MainActivity xMain = Venta.empresa("UPDATE CLI SET REFEXTERNA='X01' WHERE CLIENTE='00006'",
				"INSERT INTO EXT VALUES ('X01','A0007','CLI-LC','LOTE BAR ROSA')");
		// The template is decrypted as text, ARTKIL is replaced with ARTDTO, and the result is
		// encrypted back, so the printed article line carries the discount field.
		Files.write(Paths.get(Global.sPathPLT + Global.sFICFAC),
				Util.Encrypt(new String(Files.readAllBytes(Paths.get("stubs/company/" + Global.sFICFAC))).replace("ARTKIL", "ARTDTO").getBytes()));
		// An invoice left by an earlier session of the app: 1 split-VAT A0007 (25.00 less 20% and 50%: 10.00, 60% at 21,
		// 30% at 10, 10% at 4) and 1 A0001 (0.50 at 10); the series stands at its number
		Sqlite xDb = new Sqlite(Global.xEmpresa.DbOut());
		// Worked total: A0007 at 25.00 less 20% is 20.00, less 50% is 10.00, with tax 1.26 + 0.30
		// + 0.04; A0001 is 0.50 with 0.05 tax. That gives 10.50 + 1.65 = 12.15, the stored TOTAL.
		xDb.ExecuteNonQuery("INSERT INTO FACCAB (FACTURA,SERIENUMERO,CLIENTE,COOPERATIVA,NOMBRE,TOTAL,OBSERVACION,FECHA,HORA,ZONA,TIPO,IMPRESION) VALUES "
				+ "(1,'A00101','00006','00000','TIENDA ROSA',12.15,'','" + Util.FechaSistema() + "','0930','R03','Factura','Duplicado')");
		xDb.ExecuteNonQuery("INSERT INTO FACLIN (FACTURA,SERIENUMERO,ARTICULO,DESCRIPCION,PIEZAS,PVP,DTO1,DTO2,IMPORTE,TOTAL,PIVA,PREC,LOTE) VALUES "
				+ "(1,'A00101','A0007','LOTE CONSERVAS SURTIDO',1,25,20,50,10,10,0,0,''), (1,'A00101','A0001','AGUA MINERAL 1.5L',1,0.5,0,0,0.5,0.5,10,1.4,'')");
		// The counter equals the invoice's own number, so the annulment below takes 00102.
		xDb.ExecuteNonQuery("UPDATE CONFIG SET VALOR = '00101' WHERE TIPO = 'Factura'");
		xDb.BaseClose();

		xMain.findViewById(R.id.MainImgCON).performClick();
		Activity xCon = Sample.next(xMain);
		xCon.findViewById(R.id.ConsultasBtnFAC).performClick();
		Activity xFac = Sample.next(xCon);
		ListView xList = xFac.findViewById(R.id.FacturaLstFAC);
		// The previous day shows nothing, and moving forward returns to today, where the inserted
		// invoice's FECHA puts it.
		xFac.findViewById(R.id.FacturaBtnANT).performClick();
		assertEquals(0, xList.getAdapter().getCount());
		xFac.findViewById(R.id.FacturaBtnPOS).performClick();
		assertEquals(1, xList.getAdapter().getCount());
		assertEquals("12.15", ((TextView) xFac.findViewById(R.id.FacturaTxtTOT)).getText().toString());

		// Reprint, once the printer is on again: the VAT groups of the split article and the total the document holds
		Venta.pulsar(xList, 0);
		Activity xDet = Sample.next(xFac);
		assertEquals("Factura A00101", ((TextView) xDet.findViewById(R.id.FacturadetLblFACTURA)).getText().toString());
		// With Bluetooth off, the print fails and offers a retry; Emparejar on the shadow is
		// called before Yes, so the retry prints.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		xDet.findViewById(R.id.FacturadetBtnIMP).performClick();
		AlertDialog xAlert = Sample.alert();
		assertEquals("Dispositivo NO Encontrado\r\nDesea Volver a Imprimir", Venta.texto(xAlert));
		Impresora.Emparejar();
		xAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Sample.idle();
		assertTrue(xDet.isFinishing());
		// Combined discount: 0.8 × 0.5 leaves 40% of the price, so the line shows 60.0 off 25.000
		// for 10.00. Each VAT row is base, rate and tax, for example 6.00 at 21 gives 1.26. The
		// copy mark comes from the stored IMPRESION.
		String sTicket = Impresora.Ticket();
		// A0007 by the client's name: 1 piece, 20% and 50% off make 60% off 25.00
		for (String sLine : new String[]{"LOTE BAR ROSA                 1" + "60.0     25.000   10.00", "   1.00  4.00    0.04", "   3.00 10.00    0.30", "   6.00 21.00    1.26", "TOTAL                                  12.15", "Duplicado"})
			assertTrue(sLine + "\n" + sTicket, sTicket.contains(sLine));

		// Annul: a negated copy under the next number of the series, printed; the original marked annulled
		Impresora.Emparejar();
		Venta.pulsar(xList, 0);
		xDet = Sample.next(xFac);
		xDet.findViewById(R.id.FacturadetBtnDEL).performClick();
		assertEquals(null, Venta.texto(Sample.alert()));
		assertTrue(Impresora.Ticket(), Impresora.Ticket().contains("Factura  A00102") && Impresora.Ticket().contains("TOTAL                                 -12.15"));
		// The annulment adds invoice 2 as A00102 with the total negated, and both rows end with S
		// in ANULADA.
		assertEquals(Arrays.asList("1|A00101|12.15|S", "2|A00102|-12.15|S"), Venta.filas("SELECT * FROM FACCAB ORDER BY FACTURA", "FACTURA", "SERIENUMERO", "TOTAL", "ANULADA"));
		// The new lines copy the original ones with pieces and totals negated: 10 becomes -10 and
		// 0.5 becomes -0.5.
		assertEquals(Arrays.asList("A0007|-1|-10", "A0001|-1|-0.5"), Venta.filas("SELECT * FROM FACLIN WHERE FACTURA = 2 ORDER BY LINEA", "ARTICULO", "PIEZAS", "TOTAL"));
		assertEquals(Arrays.asList("00102"), Venta.filas("SELECT * FROM CONFIG WHERE TIPO = 'Factura'", "VALOR"));
		// Settled against its annulment, it cannot be annulled again
		Venta.pulsar(xList, 0);
		xDet = Sample.next(xFac);
		assertEquals("Factura con Cobro", Venta.texto(Sample.alert()));
		assertFalse(xDet.findViewById(R.id.FacturadetBtnDEL).isEnabled());
	}

	@Test
	public void theVansDocumentKeepsItsObservationAndExitTakesNoCashForAZeroTotal() throws Exception {
		// 00006 is the van's own client, A0007 is free at its tariff and there is no card terminal
		MainActivity xMain = Venta.empresa("UPDATE CFG SET VALOR = '00006' WHERE CODIGO = 'CLIAUT'",
				"UPDATE ART SET TARIFA1 = 0 WHERE ARTICULO = 'A0007'", "DELETE FROM TER");
		// the van's own client heads the route's list
		Activity xCli = Venta.cliente(xMain, 2, 0);
		assertEquals("00006", Cliente.sCodigo);
		// A cash order of 1 A0007 with an observation, as the order screen saves it
		Pedido.Clear();
		Pedido.sCliente = Cliente.sCodigo;
		Pedido.sNombre = Cliente.sNombre;
		Pedido.sObservacion = "PORTAL 2";
		Pedido.bEfectivo = true;
		Articulo xArt = new Articulo();
		xArt.sCodigo = "A0007";
		// Read loads the article by its code, including the tariff set to 0 above, which makes the
		// order total 0.00.
		xArt.Read();
		xArt.iPedPiezas = 1;
		Pedido.hArticulos.add(xArt);
		// Save must succeed, because the list of orders opened below would otherwise be empty.
		assertTrue(Pedido.Save());

		xCli.findViewById(R.id.ClienteBtnPED).performClick();
		Activity xRea = Sample.next(xCli);
		Venta.pulsar(xRea.findViewById(R.id.RealizadosLstPED), 0);
		// Yes on the alert moves on to the serving screen.
		Sample.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Sample.idle();
		Activity xSer = Sample.next(xRea);
		((EditText) xSer.findViewById(R.id.ServirTxtEAN)).setText("8410000000078");
		// Idle runs the queued work, so the typed barcode is handled before OK is pressed.
		Sample.idle();
		xSer.findViewById(R.id.ServirBtnOKI).performClick();
		Activity xDoc = Sample.next(xSer);
		Sample.idle();
		assertEquals("PORTAL 2", ((EditText) xDoc.findViewById(R.id.DocumentoTxtOBSERVACION)).getText().toString());

		// Saved at 0.00, the print fails; Exit closes without a cash collection
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// The save stores the document even though the print fails, as the FACCAB check after the
		// alert shows.
		xDoc.findViewById(R.id.DocumentoBtnOKI).performClick();
		assertEquals("Dispositivo NO Encontrado\r\nDesea Volver a Imprimir", Venta.texto(Sample.alert()));
		assertEquals(Arrays.asList("PORTAL 2"), Venta.filas("SELECT * FROM FACCAB", "OBSERVACION"));
		xDoc.findViewById(R.id.DocumentoBtnEXI).performClick();
		assertTrue(xDoc.isFinishing());
		// COBROS stays empty: the zero total leaves nothing to collect on exit.
		assertEquals(Arrays.asList(), Venta.filas("SELECT * FROM COBROS", "CLAVE"));
	}
}
