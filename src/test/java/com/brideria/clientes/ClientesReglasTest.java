/*
 * Covers the rules the client screens rest on: visit and town order for the ALL route, the list of
 * a van-sale load, the visited filter, the risk figures and colours, and the alerts shown when a
 * client is opened. Each test loads the sample with extra SQL, opens the client list for a route
 * and reads list keys, icons, fields and alerts through the helpers of ClientesTest.
 */
package com.brideria.clientes;

import static com.brideria.clientes.ClientesTest.abrir;
import static com.brideria.clientes.ClientesTest.avisos;
import static com.brideria.clientes.ClientesTest.clientes;
import static com.brideria.clientes.ClientesTest.filas;
import static com.brideria.clientes.ClientesTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.form.RealizadosActivity;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.newges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pkg.brideria.layout.ItemDouble;

/** Issue 5: the rules the client jobs rest on: route filter and ALL, visited filter, risk figures and alerts. */
@RunWith(RobolectricTestRunner.class)
public class ClientesReglasTest {

	@Before
	public void limpiar() {
		// Reuses the cleanup of ClientesTest so both classes start from the same empty state.
		new ClientesTest().limpiar();
	}

	/** Client codes and icons of the list, e.g. "00001:usergreen". */
	private static List<String> claves(Activity xCls) {
		ListView xLst = xCls.findViewById(R.id.ClientesLstCLI);
		List<String> vClaves = new ArrayList<>();
		for (int i = 0; i < xLst.getAdapter().getCount(); i++) {
			ItemDouble xItem = (ItemDouble) xLst.getAdapter().getItem(i);
			// The icon resource is given by its entry name, so the check does not depend on
			// generated resource numbers.
			vClaves.add(xItem.sKey + ":" + xCls.getResources().getResourceEntryName(xItem.iImagen));
		}
		return vClaves;
	}

	@Test
	public void todasLasRutasEnLosDosOrdenes() throws Exception {
		Activity xCls = clientes("ALL");
		// Visit order (ORDEN), then town
		assertEquals("[00003:usergreen, 00001:usergreen, 00005:usergreen, 00004:usergreen, 00006:usergreen, 00002:usergreen]", claves(xCls).toString());
		// The POB button changes the order to town and relabels the column "Fiscal/Poblacion".
		xCls.findViewById(R.id.ClientesBtnPOB).performClick();
		assertEquals("Fiscal/Poblacion", texto(xCls, R.id.ClientesLblFISCAL));
		assertEquals("[00003:usergreen, 00004:usergreen, 00006:usergreen, 00001:usergreen, 00005:usergreen, 00002:usergreen]", claves(xCls).toString());
	}

	@Test
	public void todasEnAutoventaConElClienteDeRecargaArriba() throws Exception {
		Activity xCls = clientes("ALL", Sample.AUTOVENTA);
		// With the van-sale load, 00006 comes first with the red icon, ahead of the visit order
		// shown in the other test.
		assertEquals("[00006:userred, 00003:usergreen, 00001:usergreen, 00005:usergreen, 00004:usergreen, 00002:usergreen]", claves(xCls).toString());
		assertEquals("00006 TIENDA ROSA AUTORECARGA", filas((ListView) xCls.findViewById(R.id.ClientesLstCLI)).get(0));
	}

	@Test
	public void filtroDeVisitados() throws Exception {
		Activity xCls = clientes("R01", "UPDATE CLI SET VISITADOSN = 'S' WHERE CLIENTE = '00001'",
				"UPDATE CLI SET VISITADOSN = 'P' WHERE CLIENTE = '00002'");
		// On by default: visited clients hidden, those with previous orders (P) kept
		assertEquals("[00002:userblue]", claves(xCls).toString());
		xCls.findViewById(R.id.ClientesBtnFIL).performClick();
		// Before the FIL tap, the client marked S is hidden and P shows blue; after it, 00001
		// appears gray.
		assertEquals("[00001:usergray, 00002:userblue]", claves(xCls).toString());
	}

	@Test
	public void cifrasDelRiesgo() throws Exception {
		// A debt due in the past does not count
		Activity xCls = clientes("R01", "INSERT INTO RGO VALUES ('00001','a','A99','24','20240101',999)");
		SQLiteDatabase xDbOut = SQLiteDatabase.openDatabase(Global.xEmpresa.DbOut(), null, SQLiteDatabase.OPEN_READWRITE);
		// Collected: 100.50 of A00012 (rest pending) and all of the retained A00040 (no rest)
		xDbOut.execSQL("INSERT INTO COBROS (COBRO, CLIENTE, TIPO, CLAVE, ANO, COBRADO, RESTOSN) VALUES (1,'00001','F','A00012 00 ','24',100.5,'S'), (2,'00001','F','A00040 00 ','24',80,'N')");
		// Orders: one unsent (counts), one sent before this load (already in it)
		xDbOut.execSQL("INSERT INTO ENVIOS (ENVIO, FECHA, HORA) VALUES (1,'20240101','1000')");
		// PED1 has ENVIO 0 and counts; PED2 belongs to send 1, which predates this load, and does
		// not count.
		xDbOut.execSQL("INSERT INTO RIESGO (CODIGO, ENVIO, CLIENTE, TIPO, CLAVE, ANO, VENCIMIENTO, PENDIENTE) VALUES ('PED1',0,'00001','PED','1','26','00000000',50), ('PED2',1,'00001','PED','2','26','00000000',70)");
		xDbOut.close();
		Activity xCli = abrir(xCls, "00001");
		// 250 + 420 - 25 pending; plus 150 + 300 + 420 other risk and the unsent order 50
		assertEquals("645.00", texto(xCli, R.id.ClienteTxtPENVTO));
		// 645 pending plus 150 + 300 + 420 other risk is 1515, and the unsent order 50 makes 1565.
		assertEquals("1565.00", texto(xCli, R.id.ClienteTxtFACTOT));
		assertEquals("3", texto(xCli, R.id.ClienteTxtFACPEN));
		// The pending-invoices label stays gray, while the total label turns red once the risk is
		// exceeded.
		assertEquals(Color.rgb(204, 204, 204), ((TextView) xCli.findViewById(R.id.ClienteLblFACPEN)).getCurrentTextColor());
		assertEquals(Color.rgb(255, 0, 0), ((TextView) xCli.findViewById(R.id.ClienteLblFACTOT)).getCurrentTextColor());
		assertEquals("[Cliente con Riesgo Superado Solo se Permiten Abonos]", avisos().toString());
		xCli.findViewById(R.id.ClienteBtnRGO).performClick();
		Activity xRgo = com.brideria.Sample.next(xCli);
		List<String> vFilas = filas((ListView) xRgo.findViewById(R.id.RiesgosLstRGO));
		// The risk screen lists seven rows, the first the 250 invoice A00012 and the last the
		// unsent 50 order.
		assertEquals(7, vFilas.size());
		assertEquals("250.0 A00012 00  Documento Vto 01/02/2024", vFilas.get(0));
		assertEquals("50.0 1 Pedido 00000000", vFilas.get(6));
	}

	@Test
	public void avisosDeBloqueoYContado() throws Exception {
		Activity xCls = clientes("ALL");
		Activity xCli = abrir(xCls, "00003");
		xCli.findViewById(R.id.ClienteBtnPED).performClick();
		// For a blocked client, the order button starts no screen.
		assertNull(shadowOf(xCli).getNextStartedActivity());
		assertEquals("[Cliente BLOQUEADO, Cliente BLOQUEADO\nSolo se Permiten Cobros]", avisos().toString());
		abrir(xCls, "00005");
		// avisos() accumulates every alert shown in the test, so index 2 is the first alert raised
		// by 00005.
		assertEquals("Cliente de Contado\nEl Pedido sera de Contado", avisos().get(2));
		// No debt, no alert: the order button opens the client's orders
		xCli = abrir(xCls, "00006");
		// Opening 00006 adds no alert, so the count stays at 3.
		assertEquals(3, avisos().size());
		xCli.findViewById(R.id.ClienteBtnPED).performClick();
		assertEquals(RealizadosActivity.class.getName(), shadowOf(xCli).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avisosDeImpagados() throws Exception {
		// bPERIMP is turned off before the list opens, so the unpaid alert appears for 00001 and
		// 00002.
		Config.bPERIMP = false;
		Activity xCls = clientes("ALL");
		// Two unpaid invoices and an unpaid credit note
		abrir(xCls, "00001");
		assertEquals("[Cliente con IMPAGADOS, Cliente con Riesgo Superado Solo se Permiten Abonos, Cliente con con Facturas Retenidas]", avisos().toString());
		// A member of a cooperative with an unpaid invoice
		Activity xCli = abrir(xCls, "00002");
		// The first three alerts belong to 00001, so subList(3, 5) holds the two alerts raised by
		// 00002.
		assertEquals("[Cliente con IMPAGADOS, Cooperativa con Riesgo Superado Solo se Permiten Abonos]", avisos().subList(3, 5).toString());
		assertEquals("Riesgo Permitido Cooperativa", texto(xCli, R.id.ClienteLblRIE));
		assertEquals("200.00", texto(xCli, R.id.ClienteTxtFACTOT));
	}
}
