package com.brideria.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.brideria.Sample;
import com.brideria.global.Global;
import com.brideria.global.Mensaje;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkg.brideria.layout.ItemMessage;

/** Mailbox: reading and deleting the company's messages. */
@RunWith(RobolectricTestRunner.class)
public class MensajesTest {

	/** A message as Conexion stores the ones the server delivers. */
	private static void recibido(String sNum, String sLeido, String sTexto) {
		Mensaje.Clear();
		Mensaje.sNumero = sNum;
		Mensaje.sFecEnviado = "2026/12/01 09:00";
		Mensaje.sFecRecibido = "2026/12/01 10:00";
		Mensaje.sFecLeido = sLeido;
		Mensaje.sUsuEnvia = "SERV";
		Mensaje.sUsuRecibe = "V01";
		Mensaje.sTexto = sTexto;
		assertTrue(Mensaje.Add());
	}

	private static String lista(ListView xList) {
		String sTxt = "";
		for (int i = 0; i < xList.getAdapter().getCount(); i++)
			sTxt += ((ItemMessage) xList.getAdapter().getItem(i)).sObservacion + ";";
		return sTxt;
	}

	@Test
	public void leerYBorrarMensajes() throws Exception {
		MainActivity xMain = Sample.company();
		recibido("101", "", "Pasar por oficina");
		recibido("102", "2026/12/01 11:00", "Visto");
		xMain.findViewById(R.id.MainBtnBUZ).performClick();
		Activity xBuz = Sample.next(xMain);
		ListView xList = xBuz.findViewById(R.id.MensajesLstMSG);
		assertEquals("Pasar por oficina;", lista(xList));
		assertEquals(0, Mensaje.Count());

		xBuz.findViewById(R.id.MensajesBtnLEE).performClick();
		assertEquals(2, xList.getAdapter().getCount());
		int iPos = lista(xList).startsWith("Visto") ? 1 : 0;
		xList.performItemClick(xList.getAdapter().getView(iPos, null, xList), iPos, iPos);
		xBuz.findViewById(R.id.MensajesBtnOKI).performClick();
		assertEquals("Visto;", lista(xList));

		SQLiteDatabase xDb = SQLiteDatabase.openDatabase(Global.xEmpresa.DbGes(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor xCur = xDb.rawQuery("SELECT NUMERO FROM MSG", null);
		assertEquals(1, xCur.getCount());
		xCur.moveToFirst();
		assertEquals(102, xCur.getInt(0));
		xCur.close();
		xDb.close();
	}
}
