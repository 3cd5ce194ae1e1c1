package com.brideria.sync;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import pkg.brideria.util.Util;

/** Issue 3, job 1: the connect button reaches the server at the settings' address; the Comunicacion screen lists its loads and updates;
 * issue 12: the company settings come with the connection. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	@Test
	public void listsTheServersLoadsAndUpdates() throws Exception {
		Sync.server();
		MainActivity xMain = Sample.start();
		Sync.load();
		File xApk = Sync.file("act/Newges.apk"); // an update older than the app's: listed, not pushed
		Files.createDirectories(xApk.getParentFile().toPath());
		Files.write(xApk.toPath(), new byte[]{1});
		xApk.setLastModified(Util.DateStringYMA("20240101").getTime());

		ComunicacionActivity xCom = Sync.connect(xMain);
		Sync.until(() -> xCom.xList.size() == 2);
		assertEquals("Newges.apk BRID.db", Sync.rows(xCom));
		assertEquals("[SERV, 000B]", Global.hUsuarios.toString());
		// The print templates came with the connection, encrypted as the app reads them.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/company/autoges.fac.rxt"))),
				new String(Util.Decrypt(Files.readAllBytes(Paths.get(Global.sPathPLT + Global.sFICFAC)))));
		Sync.leave(xCom);
	}

	@Test
	public void theCompanySettingsComeWithTheConnectionAndShowOnTheClientFile() throws Exception {
		Sync.server();
		MainActivity xMain = Sample.company();
		Config.bMARVEN = false;
		ComunicacionActivity xCom = Sync.connect(xMain);
		Sync.until(() -> Config.bMARVEN);
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/company", Config.sFicCFG))),
				new String(Files.readAllBytes(Paths.get(Global.sPathCFG + Config.sFicCFG))));
		Sync.leave(xCom);
		// Its margin bars (MARVEN:S) on the file of 00001 (margin 20: red up to 15, amber up to 25)
		xMain.findViewById(R.id.MainImgPED).performClick();
		Activity xRut = Sample.next(xMain);
		((ListView) xRut.findViewById(R.id.RutasLstRUT)).performItemClick(null, 0, 0);
		Activity xCls = Sample.next(xRut);
		((ListView) xCls.findViewById(R.id.ClientesLstCLI)).performItemClick(null, 0, 0);
		Activity xCli = Sample.next(xCls);
		assertEquals("00001", ((TextView) xCli.findViewById(R.id.ClienteTxtCLIENTE)).getText().toString());
		assertEquals(View.VISIBLE, xCli.findViewById(R.id.ClienteBarMARGENAMA).getVisibility());
		assertEquals(12, ((ProgressBar) xCli.findViewById(R.id.ClienteBarMARGENAMA)).getProgress());
	}
}
