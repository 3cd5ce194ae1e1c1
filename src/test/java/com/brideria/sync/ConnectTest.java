/*
 * Drives the app's connect flow against a local company server. The first two tests start the
 * server, prepare the app through Sample, press connect through Sync and poll until the
 * connection's results show, then press Salir so the app's one connection ends. The third test
 * leaves the app out and talks straight to the socket Cliente through a plain ServerSocket. It
 * writes each packet in two pieces with a pause between them, then calls the private Conexion turn
 * by reflection to see a silent peer dropped.
 */
package com.brideria.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pkg.brideria.util.Util;
import pkg.brideria.wsocket.Paquete;

/** Issue 3, job 1: the connect button reaches the server at the settings' address; the Comunicacion screen lists its loads and updates;
 * issue 12: the company settings come with the connection; issue 26: packets that arrive in pieces, a peer that goes silent. */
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
		// The parsed day becomes the file's modification time, which makes this copy older than
		// the app's; without this line the file would carry the time of the write above.
		xApk.setLastModified(Util.DateStringYMA("20240101").getTime());

		ComunicacionActivity xCom = Sync.connect(xMain);
		// Two rows are expected: the update file and the load that Sync.load moved into the
		// server's folder, in the order the next assertion checks.
		Sync.until(() -> xCom.xList.size() == 2);
		assertEquals("Newges.apk BRID.db", Sync.rows(xCom));
		// hUsuarios is filled from the server's answer; it is compared as printed, order included.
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
		// Cleared first, so the wait below only passes once the settings delivered by the server
		// have been applied.
		Config.bMARVEN = false;
		ComunicacionActivity xCom = Sync.connect(xMain);
		Sync.until(() -> Config.bMARVEN);
		// The settings file on the device must match, byte for byte, the one Sync.server copied
		// into the server's cfg folder.
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/company", Config.sFicCFG))),
				new String(Files.readAllBytes(Paths.get(Global.sPathCFG + Config.sFicCFG))));
		Sync.leave(xCom);
		// Its margin bars (MARVEN:S) on the file of 00001 (margin 20: red up to 15, amber up to 25)
		xMain.findViewById(R.id.MainImgPED).performClick();
		// Each Sample.next returns the activity the previous one started: the routes, then the
		// clients of the first route, then the first client's file.
		Activity xRut = Sample.next(xMain);
		((ListView) xRut.findViewById(R.id.RutasLstRUT)).performItemClick(null, 0, 0);
		Activity xCls = Sample.next(xRut);
		((ListView) xCls.findViewById(R.id.ClientesLstCLI)).performItemClick(null, 0, 0);
		Activity xCli = Sample.next(xCls);
		assertEquals("00001", ((TextView) xCli.findViewById(R.id.ClienteTxtCLIENTE)).getText().toString());
		assertEquals(View.VISIBLE, xCli.findViewById(R.id.ClienteBarMARGENAMA).getVisibility());
		assertEquals(12, ((ProgressBar) xCli.findViewById(R.id.ClienteBarMARGENAMA)).getProgress());
	}

	@Test
	public void readsPacketsThatArriveInPiecesAndLeavesASilentPeer() throws Exception {
		// Port 0 with a backlog of one on the loopback interface: the system picks a free port,
		// which is read back with getLocalPort.
		try (ServerSocket xSrv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			pkg.brideria.wsocket.Cliente xCli = new pkg.brideria.wsocket.Cliente();
			// Thread-safe lists, because the callbacks add to them while the polling loop below
			// reads them.
			List<String> hPqt = new CopyOnWriteArrayList<>();
			List<Boolean> hCnx = new CopyOnWriteArrayList<>();
			// Each packet is recorded as its text, a bar, and its file's length, with 0 when there
			// is no file; the file packet therefore reads |20 and the text packet @INF>|0.
			xCli.setOnPaqueteListener(xPqt -> hPqt.add(xPqt.getTexto() + "|" + (xPqt.Fichero == null ? 0 : xPqt.Fichero.length)));
			xCli.setOnConectadoListener(bCnx -> hCnx.add(bCnx));
			xCli.Conectar("127.0.0.1", xSrv.getLocalPort());
			// accept waits until Conectar above has opened its socket, which pairs the two ends.
			try (Socket xPeer = xSrv.accept()) {
				// A file with no text, its last 10 bytes later; then a text, its last 3 bytes later
				Paquete xFic = new Paquete();
				xFic.Fichero = new byte[20];
				Paquete xTxt = new Paquete();
				xTxt.setTexto("@INF>");
				byte[][] vbPqt = {xFic.getBytes(), xTxt.getBytes()};
				int[] viLuego = {10, 3};
				OutputStream xOut = xPeer.getOutputStream();
				for (int i = 0; i < vbPqt.length; i++) {
					// iCorte is the packet's length minus the held-back count, so the first write
					// ends 10 bytes short of the end (3 for the text packet) and the reader must
					// wait for the rest.
					int iCorte = vbPqt[i].length - viLuego[i];
					xOut.write(Arrays.copyOf(vbPqt[i], iCorte));
					// The pause lets the first piece be read on its own before the rest arrives.
					Thread.sleep(300);
					xOut.write(Arrays.copyOfRange(vbPqt[i], iCorte, vbPqt[i].length));
				}
				Sync.until(() -> hPqt.size() == 2);
				assertEquals("[|20, @INF>|0]", hPqt.toString());
				// Then the peer answers nothing: its timer's third turn (active, ping, no answer) leaves it
				Method xTurno = pkg.brideria.wsocket.Cliente.class.getDeclaredMethod("Conexion");
				xTurno.setAccessible(true);
				// Three turns, as the comment above describes; by then the connected listener
				// should have reported false.
				for (int i = 0; i < 3; i++) xTurno.invoke(xCli);
				// The list's text is the failure message, so a failure shows every state that was
				// reported.
				assertTrue(hCnx.toString(), hCnx.contains(false));
			}
		}
	}
}
