/*
 * Checks sending: an incident recorded for client 00001 and a file dropped in env appear as two
 * rows on the Comunicacion screen. The test ticks both and presses OK, waits for env to empty,
 * then reads what the server stored in the vendor's receive folder.
 */
package com.brideria.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.global.Cliente;
import com.brideria.global.Global;
import com.brideria.global.Incidencia;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Issue 3, job 3: the company's pending data and a file left in env/ are sent; the server stores them and its acks clear env/. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

	@Test
	public void sendsPendingDocumentsAndFilesLeftInEnv() throws Exception {
		Sync.server();
		MainActivity xMain = Sample.company();
		Cliente.sCodigo = "00001";
		Incidencia.New("CER", "CERRADO", "S");
		Files.write(Paths.get(Global.sPathENV + "BRID.liq"), "liquidacion".getBytes());

		ComunicacionActivity xCom = Sync.connect(xMain);
		assertEquals("BRID.out.db BRID.liq", Sync.rows(xCom));
		assertEquals("F: 0 ~ P: 0 ~ C: 0 ~ I: 1", xCom.xList.get(0).sObservacion);
		Sync.tap(xCom, "BRID.out.db");
		Sync.tap(xCom, "BRID.liq");
		xCom.findViewById(R.id.ComunicacionBtnOKI).performClick();
		Sync.until(() -> new File(Global.sPathENV).list().length == 0);

		assertEquals("liquidacion", new String(Files.readAllBytes(Sync.file("rec/000A/BRID.liq").toPath())));
		String sEnvio = new String(Files.readAllBytes(Sync.file("rec/000A/BRID.0.0.1.0.0001").toPath()));
		// The stored record is checked only by its start, which ends with the incident's code CER;
		// the message shows the whole record on failure.
		assertTrue(sEnvio, sEnvio.startsWith("2400000001CER"));
		Sync.leave(xCom);
	}
}
