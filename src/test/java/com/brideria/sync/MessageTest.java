/*
 * Checks message delivery: a message file placed in the server's folder for vendor 000A must leave
 * that folder, be counted in the app's store and be reported on the Comunicacion screen. After the
 * main activity restarts, an alert must report it as unread.
 */
package com.brideria.sync;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.global.Mensaje;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 3, job 5: a message waiting on the server is delivered, stored and acknowledged; the main screen tells of it as unread. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void deliversAndTellsOfAWaitingMessage() throws Exception {
		Sync.server();
		// As the server stores a message 000B sent to 000A
		Files.createDirectories(Sync.file("msg/000A").toPath());
		// Written in ISO-8859-1, so each of its non-ASCII separator characters takes a single
		// byte.
		Files.write(Sync.file("msg/000A/7").toPath(), "@MSG>©NUM÷7©ENV÷000B©REC÷000A©DES÷Ruta©TXT÷Pasa por el almacen©FEC÷2026/01/01 10:00".getBytes(StandardCharsets.ISO_8859_1));
		MainActivity xMain = Sample.company();

		ComunicacionActivity xCom = Sync.connect(xMain);
		// The folder emptying shows that the server handed the message over and removed it.
		Sync.until(() -> Sync.file("msg/000A").list().length == 0);
		Sync.until(() -> ((EditText) xCom.findViewById(R.id.ComunicacionTxtINFOR)).getText().toString().contains("1 Mensajes Recibidos"));
		assertEquals(1, Mensaje.Count());

		Sync.leave(xCom);
		Sample.xController.pause().stop().restart().start().resume();
		assertEquals("Tiene 1 Sin Leer", ((TextView) Sample.alert().findViewById(android.R.id.message)).getText().toString());
	}
}
