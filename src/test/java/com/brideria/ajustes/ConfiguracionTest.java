/*
 * Covers the settings screen opened from the main screen: saving the settings and reading them
 * back, changing the vendor, forcing an update, installing a stored build, restoring and deleting
 * databases, and refusing bad input. The helpers open the screen, fill and read fields, answer
 * confirmation dialogs and cycle the main screen so that its onStart lists the companies again.
 * Because state lives in statics and folders, the @Before method empties the app folders and
 * resets the vendor number before each test.
 */
package com.brideria.ajustes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;
import com.brideria.sync.Sync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import pkg.brideria.util.Util;

/** Settings screen (main screen's settings button): its jobs and the vendor rules. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	/** Opens the settings screen from the main screen. */
	private static Activity ajustes(MainActivity xMain) throws Exception {
		// The click only asks for the settings screen; Sample.next builds it from the recorded
		// intent.
		xMain.findViewById(R.id.MainBtnCFG).performClick();
		return Sample.next(xMain);
	}

	private static void texto(Activity xAct, int iId, String sTxt) {
		((EditText) xAct.findViewById(iId)).setText(sTxt);
	}

	private static String texto(Activity xAct, int iId) {
		return ((EditText) xAct.findViewById(iId)).getText().toString();
	}

	/** Answers the pending question with Si (or No). */
	private static void responder(boolean bSi) {
		AlertDialog xDlg = Sample.alert();
		// Positive is the Si button and negative is No; idling afterwards lets the work started by
		// the answer finish.
		xDlg.getButton(bSi ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		Sample.idle();
	}

	/** Back on the main screen: onStart lists the companies again. */
	private static MainActivity volver() {
		Sample.xController.pause().stop().restart().start().resume();
		Sample.idle();
		return Sample.xController.get();
	}

	private static int empresas(MainActivity xMain) {
		return ((RadioGroup) xMain.findViewById(R.id.MainGrpEMP)).getChildCount();
	}

	/** The app keeps its state in statics and files: each test starts with no bases, copies nor settings. */
	@Before
	public void limpiar() {
		// The folders are emptied only when Global.bPath is set, since the paths are unusable
		// before that.
		if (Global.bPath)
			for (String sDir : new String[]{Global.sPathBDT, Global.sPathSEG, Global.sPathBCK, Global.sPathACT, Global.sPathCFG})
				for (File xFile : new File(sDir).listFiles()) xFile.delete();
		// The vendor number is static and would otherwise carry over from one test into the next.
		Config.sVENNUM = "000A";
	}

	@Test
	public void guardaLosAjustesYSeLeenAlArrancar() throws Exception {
		// vIds and vVal are read in parallel: the field at index i gets the value at index i, and
		// the check later uses the same pairing.
		int[] vIds = {R.id.ConfiguracionTxtVENDEDOR, R.id.ConfiguracionTxtNOMBRE, R.id.ConfiguracionTxtEMPRESA, R.id.ConfiguracionTxtCODIGO,
				R.id.ConfiguracionTxtREMOTA, R.id.ConfiguracionTxtSEGUNDARIA, R.id.ConfiguracionTxtLOCAL, R.id.ConfiguracionTxtPUERTO, R.id.ConfiguracionTxtMAC};
		String[] vVal = {"V07", "Ana Ruiz", "Brideria SL", "BRID", "127.0.0.1", "localhost", "127.0.0.2", "6611", "OFICINA"};
		Activity xCfg = ajustes(Sample.company());
		for (int i = 0; i < vIds.length; i++) texto(xCfg, vIds[i], vVal[i]);
		((CheckBox) xCfg.findViewById(R.id.ConfiguracionChkIMAGEN)).setChecked(false);
		((Spinner) xCfg.findViewById(R.id.ConfiguracionSpnFIS)).setSelection(1);
		((SeekBar) xCfg.findViewById(R.id.ConfiguracionBarTIEMPO)).setProgress(5);
		xCfg.findViewById(R.id.ConfiguracionBtnOKI).performClick();
		assertTrue(xCfg.isFinishing());

		// a new process starts with the defaults and reads the file back
		Config.sVENNUM = "000A"; Config.sVENNOM = Config.sEMPNOM = Config.sEMPCOD = Config.sIPEREM = Config.sIPESEG = Config.sIPELOC = Config.sMACWIF = "";
		Config.iCNXPOR = 6600; Config.bVISIMG = Config.bEMPFIS = true; Config.iTIMIMP = 2;
		xCfg = ajustes(Sample.start());
		for (int i = 0; i < vIds.length; i++) assertEquals(vVal[i], texto(xCfg, vIds[i]));
		assertFalse(((CheckBox) xCfg.findViewById(R.id.ConfiguracionChkIMAGEN)).isChecked());
		// Spinner position 1, chosen before saving, is expected to read back as "Comercial".
		assertEquals("Comercial", ((Spinner) xCfg.findViewById(R.id.ConfiguracionSpnFIS)).getSelectedItem());
		assertEquals(5, ((SeekBar) xCfg.findViewById(R.id.ConfiguracionBarTIEMPO)).getProgress());
	}

	@Test
	public void cambiarElVendedorBorraLasBases() throws Exception {
		// The company is loaded under V01, so typing V02 later counts as a vendor change.
		Config.sVENNUM = "V01";
		MainActivity xMain = Sample.company();
		Activity xCfg = ajustes(xMain);
		texto(xCfg, R.id.ConfiguracionTxtVENDEDOR, "V02");
		xCfg.findViewById(R.id.ConfiguracionBtnOKI).performClick();
		responder(true);

		assertTrue(xCfg.isFinishing());
		assertEquals("V02", Config.sVENNUM);
		// After the confirmed change, the database folder is empty but a copy of the inn database
		// remains in the backup folder, and the main screen lists no company.
		assertEquals(0, new File(Global.sPathBDT).list().length);
		assertTrue(new File(Global.sPathSEG + "BRID.inn.db").exists());
		assertEquals(0, empresas(volver()));
	}

	@Test
	public void forzarLaActualizacion() throws Exception {
		Sync.server();
		Files.createDirectories(Sync.file("act").toPath());
		Files.write(Sync.file("act/Newges.apk").toPath(), new byte[]{2});
		MainActivity xMain = Sample.company();
		// the copy installed today: the server's is not newer
		File xApk = new File(Global.sPathACT + "Newges.apk");
		Files.write(xApk.toPath(), new byte[]{1});
		// The local apk holds byte 1 and its own modification time is recorded as the installed
		// date, so the server's copy does not count as newer and would not be sent unforced.
		Config.sFICACT = Util.DateLongString(xApk.lastModified());
		Activity xCfg = ajustes(xMain);
		xCfg.findViewById(R.id.ConfiguracionBtnACT).performClick();
		responder(true);

		assertTrue(xCfg.isFinishing());
		// A forced update deletes the local apk, and after the settings are read back the
		// installed date is Global.APPFEC.
		assertFalse(xApk.exists());
		Config.sFICACT = "";
		Config.LeerBdt();
		assertEquals(Global.APPFEC, Config.sFICACT);
		// the next connection reports the old date and the server sends its copy again
		ComunicacionActivity xCom = Sync.connect(volver());
		// The local apk is gone, so the length becomes 1 only once the server's copy has been
		// written; its content 2 shows it came from the server.
		Sync.until(() -> xApk.length() == 1);
		assertArrayEquals(new byte[]{2}, Files.readAllBytes(xApk.toPath()));
		Sync.leave(xCom);
	}

	@Test
	public void instalarLaVersionAnterior() throws Exception {
		MainActivity xMain = Sample.company();
		File xVieja = new File(Global.sPathBCK + "Newges.2401010900.apk");
		File xNueva = new File(Global.sPathBCK + "Newges.2402010900.apk");
		Files.write(xVieja.toPath(), new byte[]{1});
		Files.write(xNueva.toPath(), new byte[]{2});
		// The older-named backup is given a modification time one minute earlier, so the two files
		// differ in both name and time.
		xVieja.setLastModified(System.currentTimeMillis() - 60000);
		Activity xCfg = ajustes(xMain);
		assertTrue(xCfg.findViewById(R.id.ConfiguracionBtnBCK).isEnabled());
		xCfg.findViewById(R.id.ConfiguracionBtnBCK).performClick();
		responder(true);

		Intent xIntent = shadowOf(xCfg).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, xIntent.getAction());
		assertEquals("application/vnd.android.package-archive", xIntent.getType());
		// The test expects the install intent to open Newges.2402010900.apk, the file written
		// last.
		assertEquals(xNueva.getPath(), xIntent.getData().getPath());
	}

	@Test
	public void restaurarLasCopiasDeLasBases() throws Exception {
		MainActivity xMain = Sample.company();
		for (String sExt : new String[]{Global.sExtINN, Global.sExtOUT, Global.sExtGES}) {
			File xBase = new File(Global.sPathBDT + "BRID" + sExt);
			// Each of the three databases is copied into the backup folder and then removed, so
			// restoring is the only way to get them back.
			Files.copy(xBase.toPath(), new File(Global.sPathSEG + xBase.getName()).toPath());
			xBase.delete();
		}
		xMain = volver();
		// With no databases, the main screen lists no company, and the restore button is still
		// expected to be enabled.
		assertEquals(0, empresas(xMain));
		Activity xCfg = ajustes(xMain);
		assertTrue(xCfg.findViewById(R.id.ConfiguracionBtnBDT).isEnabled());
		xCfg.findViewById(R.id.ConfiguracionBtnBDT).performClick();
		responder(true);

		assertTrue(xCfg.isFinishing());
		assertEquals(1, empresas(volver()));
		assertEquals("BRID", Global.xEmpresa.sEmpresa);
	}

	@Test
	public void borrarLasBasesDeLaEmpresaDejaLosPrevios() throws Exception {
		MainActivity xMain = Sample.company();
		SQLiteDatabase xDb = SQLiteDatabase.openDatabase(Global.sPathBDT + "BRID.out.db", null, SQLiteDatabase.OPEN_READWRITE);
		// Order 7 is marked previous (PREVIOSN S) and has one line of 3 pieces; order 8 is not
		// previous and has no line.
		xDb.execSQL("INSERT INTO PEDCAB (PEDIDO, CLIENTE, TOTAL, PREVIOSN) VALUES (?, ?, ?, ?)", new Object[]{7, "00001", 12.5, "S"});
		xDb.execSQL("INSERT INTO PEDLIN (PEDIDO, ARTICULO, PIEZAS, PREVIOSN) VALUES (?, ?, ?, ?)", new Object[]{7, "A0001", 3, "S"});
		xDb.execSQL("INSERT INTO PEDCAB (PEDIDO, CLIENTE, TOTAL, PREVIOSN) VALUES (?, ?, ?, ?)", new Object[]{8, "00001", 9, "N"});
		xDb.close();
		Activity xCfg = ajustes(xMain);
		xCfg.findViewById(R.id.ConfiguracionBtnDEL).performClick();
		responder(true);

		// Deleting the databases leaves the settings screen open.
		assertFalse(xCfg.isFinishing());
		// Only the ges database is left, the out database is copied to the backup folder, and the
		// join returns exactly one row, order 7 with 3 pieces, so only the previous order moves
		// into ges.
		assertEquals(Arrays.asList("BRID.ges.db"), Arrays.asList(new File(Global.sPathBDT).list()));
		assertTrue(new File(Global.sPathSEG + "BRID.out.db").exists());
		xDb = SQLiteDatabase.openDatabase(Global.sPathBDT + "BRID.ges.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor xCur = xDb.rawQuery("SELECT PEDCAB.PEDIDO, PIEZAS FROM PEDCAB JOIN PEDLIN ON PEDCAB.PEDIDO = PEDLIN.PEDIDO", null);
		assertEquals(1, xCur.getCount());
		xCur.moveToFirst();
		assertEquals(7, xCur.getInt(0));
		assertEquals(3, xCur.getInt(1));
		xCur.close();
		xDb.close();
	}

	@Test
	public void sinCopiaNoSeBorranLasBases() throws Exception {
		MainActivity xMain = Sample.company();
		File xSeg = new File(Global.sPathSEG);
		for (File xFile : xSeg.listFiles()) xFile.delete();
		// The backup folder is replaced by a plain file of the same name, so no copy can be
		// written there.
		assertTrue(xSeg.delete() && xSeg.createNewFile());  // the copies cannot be written
		try {
			Activity xCfg = ajustes(xMain);
			xCfg.findViewById(R.id.ConfiguracionBtnDEL).performClick();
			responder(true);
			// All three databases must still exist, since they are deleted only after a copy is
			// made.
			assertEquals(3, new File(Global.sPathBDT).list().length);
		} finally {
			// The folder is put back even when an assertion fails, so later tests still find it.
			xSeg.delete();
			xSeg.mkdirs();
		}
	}

	@Test
	public void unVendedorVacioSeRechaza() throws Exception {
		Config.sVENNUM = "V01";
		Activity xCfg = ajustes(Sample.company());
		texto(xCfg, R.id.ConfiguracionTxtVENDEDOR, "");
		xCfg.findViewById(R.id.ConfiguracionBtnOKI).performClick();

		// An empty vendor brings up an alert, leaves the screen open and keeps V01.
		assertEquals("Vendedor Erroneo", shadowOf(Sample.alert()).getMessage());
		assertFalse(xCfg.isFinishing());
		assertEquals("V01", Config.sVENNUM);

		// An empty port is refused too, before any value is taken.
		String sNombre = Config.sVENNOM;
		texto(xCfg, R.id.ConfiguracionTxtVENDEDOR, "V01");
		texto(xCfg, R.id.ConfiguracionTxtNOMBRE, sNombre + " Gil");
		// The vendor is valid again and only the port is empty, so the name must also stay
		// unchanged for the whole input to count as refused before any value is stored.
		texto(xCfg, R.id.ConfiguracionTxtPUERTO, "");
		xCfg.findViewById(R.id.ConfiguracionBtnOKI).performClick();
		assertEquals("Puerto Erroneo", shadowOf(Sample.alert()).getMessage());
		assertFalse(xCfg.isFinishing());
		assertEquals(sNombre, Config.sVENNOM);
	}

	@Test
	public void cambiarElVendedorSinConfirmarNoBorraNada() throws Exception {
		Config.sVENNUM = "V01";
		Activity xCfg = ajustes(Sample.company());
		texto(xCfg, R.id.ConfiguracionTxtVENDEDOR, "V02");
		xCfg.findViewById(R.id.ConfiguracionBtnOKI).performClick();
		// Answering No leaves the screen open, keeps V01 and deletes none of the three databases.
		responder(false);

		assertFalse(xCfg.isFinishing());
		assertEquals("V01", Config.sVENNUM);
		assertEquals(3, new File(Global.sPathBDT).list().length);
	}
}
