package com.brideria.consultas;

import static com.brideria.consultas.Datos.*;
import static org.junit.Assert.assertEquals;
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
import com.brideria.global.Incidencia;
import com.brideria.newges.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import pkg.brideria.database.Envio;
import pkg.brideria.layout.ItemRecarga;

/** Issue 9: the rules the queries menu rests on. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasReglasTest {

	@Before
	public void limpiar() {
		Datos.limpiar();
	}

	@Test
	public void inventoryReopenedAsksToSaveItsNewCount() throws Exception {
		Activity xCon = open(Sample.company(AUTOVENTA), R.id.MainImgCON);
		InventarioActivity xInv = (InventarioActivity) open(xCon, R.id.ConsultasBtnINV);
		EditText TxtEAN = xInv.findViewById(R.id.InventarioTxtEAN);
		TxtEAN.setText("#L2401");
		TxtEAN.setText("8410000000023");
		xInv.findViewById(R.id.InventarioBtnEXI).performClick();
		si();
		assertEquals("A004 1 L2401", out("SELECT ARTICULO, PIEZAS, OBSERVACION FROM PEDLIN"));
		xInv = (InventarioActivity) open(xCon, R.id.ConsultasBtnINV);
		TxtEAN = xInv.findViewById(R.id.InventarioTxtEAN);
		TxtEAN.setText("#L2401");
		TxtEAN.setText("8410000000023");
		xInv.findViewById(R.id.InventarioBtnEXI).performClick();
		si();
		assertEquals("A004 2 L2401", out("SELECT ARTICULO, PIEZAS, OBSERVACION FROM PEDLIN"));
	}

	/** Anything unsent refuses the settlement; a previous order, kept for the next load, does not, and it moves to the work database. */
	@Test
	public void settlementRefusedWhileAnythingUnsent() throws Exception {
		Activity xCon = open(Sample.company(), R.id.MainImgCON);
		LiquidacionActivity xLiq = (LiquidacionActivity) open(xCon, R.id.ConsultasBtnLIQ);
		for (String sTabla : new String[]{"INCSAL (LINEA", "FACCAB (FACTURA", "COBROS (COBRO", "PEDCAB (PEDIDO"}) {
			out("INSERT INTO " + sTabla + ", ENVIO) VALUES (1, 0)");
			xLiq.findViewById(R.id.LiquidacionBtnOKI).performClick();
			si();
			assertEquals(sTabla, "Tiene Documentos Pendientes de Envio", mensaje());
			assertEquals(false, xLiq.isFinishing());
			out("UPDATE " + sTabla.split(" ")[0] + " SET ENVIO = 1");
		}
		out("INSERT INTO PEDCAB (PEDIDO, ENVIO, CLIENTE, PREVIOSN) VALUES (2, 0, '00006', 'S')");
		xLiq.findViewById(R.id.LiquidacionBtnOKI).performClick();
		si();
		assertEquals(true, xLiq.isFinishing());
		assertEquals("[BRID.ges.db]", java.util.Arrays.toString(new File(Global.sPathBDT).list()));
		assertEquals("2 S", sql(Global.xEmpresa.DbGes(), "SELECT PEDIDO, PREVIOSN FROM PEDCAB"));
	}
}
