package com.brideria.ajustes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.sync.Sync;
import com.brideria.global.Global;
import com.brideria.global.Mensaje;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pkg.brideria.layout.ItemMessage;

/** Mailbox: reading and deleting the company's messages, writing and sending one through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MensajesTest {

	/** A message as Conexion stores the ones the server delivers. */
	private static void recibido(String sNum, String sLeido, String sTexto) {
		// Clear runs first so fields set by an earlier message do not leak into this one.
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
		// Joins each item's sObservacion with a trailing ";", so two items give for example "Pasar
		// por oficina;Visto;".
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
		// At first only the message with an empty read date is listed.
		assertEquals("Pasar por oficina;", lista(xList));
		assertEquals(0, Mensaje.Count());

		xBuz.findViewById(R.id.MensajesBtnLEE).performClick();
		// The LEE button switches to all messages, so both appear.
		assertEquals(2, xList.getAdapter().getCount());
		// The order of the two rows is not fixed, so the position of "Pasar por oficina" is found
		// first: 1 if the list starts with "Visto", otherwise 0.
		int iPos = lista(xList).startsWith("Visto") ? 1 : 0;
		xList.performItemClick(xList.getAdapter().getView(iPos, null, xList), iPos, iPos);
		xBuz.findViewById(R.id.MensajesBtnOKI).performClick();
		// OKI deletes the selected message, leaving only "Visto".
		assertEquals("Visto;", lista(xList));

		SQLiteDatabase xDb = SQLiteDatabase.openDatabase(Global.xEmpresa.DbGes(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor xCur = xDb.rawQuery("SELECT NUMERO FROM MSG", null);
		assertEquals(1, xCur.getCount());
		xCur.moveToFirst();
		// The deletion also reaches the MSG table: only message 102 remains.
		assertEquals(102, xCur.getInt(0));
		xCur.close();
		xDb.close();
	}

	@Test
	public void escribirYEnviarUnMensaje() throws Exception {
		Sync.server();
		ComunicacionActivity xCom = Sync.connect(Sample.company());
		xCom.findViewById(R.id.ComunicacionBtnBUZ).performClick();
		Activity xMsg = Sample.next(xCom);
		Spinner xUsu = xMsg.findViewById(R.id.MensajeSpiUSUARIOS);
		// The spinner lists Global.hUsuarios in order, so the index of 000B selects that
		// recipient.
		xUsu.setSelection(Global.hUsuarios.indexOf("000B"));
		((EditText) xMsg.findViewById(R.id.MensajeTxtDESCRIPCION)).setText("Ruta");
		((EditText) xMsg.findViewById(R.id.MensajeTxtTEXTO)).setText("Llamar a 00001");
		xMsg.findViewById(R.id.MensajeBtnOKI).performClick();
		assertTrue(xMsg.isFinishing());

		SQLiteDatabase xDb = SQLiteDatabase.openDatabase(Global.xEmpresa.DbGes(), null, SQLiteDatabase.OPEN_READONLY);
		// 000A is the vendor number reset by default, so the sent message is the only row with
		// that sender.
		Cursor xCur = xDb.rawQuery("SELECT NUMERO, USUENVIA, USURECIBE, DESCRIPCION, TEXTO, FECLEIDO FROM MSG WHERE USUENVIA = ?", new String[]{"000A"});
		assertEquals(1, xCur.getCount());
		xCur.moveToFirst();
		String sNum = xCur.getString(0);
		assertEquals("000A 000B Ruta Llamar a 00001", xCur.getString(1) + " " + xCur.getString(2) + " " + xCur.getString(3) + " " + xCur.getString(4));
		// A sent message gets a non-empty read date.
		assertTrue(xCur.getString(5).length() > 0);
		xCur.close();
		xDb.close();
		// the server keeps it for 000B
		File xGuardado = Sync.file("msg/000B/" + sNum);
		// The server writes the file on its own schedule, so the test waits until it exists.
		Sync.until(xGuardado::exists);
		// Reading the bytes as ISO-8859-1 maps each byte to one character, so the field tag and
		// text can be found with contains.
		assertTrue(new String(Files.readAllBytes(xGuardado.toPath()), StandardCharsets.ISO_8859_1).contains("TXT\u00f7Llamar a 00001"));
		Sync.leave(xCom);
	}
}
