package com.brideria.sync;

import static org.junit.Assert.assertEquals;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.global.Global;
import com.brideria.newges.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import pkg.brideria.util.Util;

/** Issue 3, job 1: the connect button reaches the server at the settings' address; the Comunicacion screen lists its loads and updates. */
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
	}
}
