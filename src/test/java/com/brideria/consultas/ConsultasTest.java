package com.brideria.consultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.form.ConsultasActivity;
import com.brideria.form.PedidosconActivity;
import com.brideria.form.PedidosconhelpActivity;
import com.brideria.form.PedidosdetActivity;
import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Pedido;
import com.brideria.global.Ruta;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: each job of the queries menu, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasTest {

	static Activity open(Activity xFrom, int iBoton) throws Exception {
		xFrom.findViewById(iBoton).performClick();
		return Sample.next(xFrom);
	}

	static String text(Activity xAct, int iId) {
		return ((TextView) xAct.findViewById(iId)).getText().toString();
	}

	/** An order of iPza pieces of A001 at 0.50 + 10% VAT, saved as the order screen saves it. */
	static void pedido(String sCliente, int iPza, boolean bPrevio) {
		Cliente.Read(sCliente);
		Pedido.Clear();
		Pedido.sCliente = sCliente;
		Pedido.sNombre = Cliente.sNombre;
		Pedido.bPrevio = bPrevio;
		Articulo xArt = new Articulo();
		xArt.sCodigo = "A001";
		xArt.sDescripcion = "AGUA MINERAL 1.5L";
		xArt.iPedPiezas = iPza;
		xArt.dPvp = xArt.dImporte = 0.50;
		xArt.dTotal = iPza * 0.50;
		xArt.dPorIva = 10;
		Pedido.hArticulos.add(xArt);
		Pedido.dPedBase = xArt.dTotal;
		Pedido.dPedIva = xArt.dTotal / 10;
		Pedido.iIncidencia = Pedido.CREADO;
		Ruta.sCodigo = "R03";
		Pedido.Save();
	}

	@Test
	public void orders() throws Exception {
		Activity xMain = Sample.company();
		pedido("00006", 6, false);
		Activity xCon = open(xMain, R.id.MainImgCON);
		PedidosconActivity xPed = (PedidosconActivity) open(xCon, R.id.ConsultasBtnPED);
		ListView xList = xPed.findViewById(R.id.PedidosconLstPED);
		assertEquals(1, xList.getAdapter().getCount());
		assertEquals("3.30", text(xPed, R.id.PedidosconTxtPEDTOTAL));
		xPed.findViewById(R.id.PedidosconBtnANT).performClick();
		assertEquals(0, xList.getAdapter().getCount());
		xPed.findViewById(R.id.PedidosconBtnPOS).performClick();
		assertEquals(1, xList.getAdapter().getCount());
		assertEquals(PedidosconhelpActivity.class, open(xPed, R.id.PedidosconBtnHLP).getClass());
		shadowOf(xList).performItemClick(0);
		PedidosdetActivity xDet = (PedidosdetActivity) Sample.next(xPed);
		assertEquals("00006 TIENDA ROSA", text(xDet, R.id.PedidosdetLblCLIENTE));
		assertEquals("3.00", text(xDet, R.id.PedidosdetTxtPEDBASE));
		assertEquals("3.30", text(xDet, R.id.PedidosdetTxtPEDTOTAL));
		Alerta.Show(R.drawable.alerta, "Aviso", "Detalle");
		AlertDialog xAlert = Sample.alert();
		assertNotNull(xAlert);
		assertEquals(xDet, xAlert.getOwnerActivity());
	}
}
