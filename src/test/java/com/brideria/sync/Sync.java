/*
 * Shared helpers for the sync tests, used in a set order. server first creates a temporary folder
 * with the templates and settings, starts the server on a free port and writes that address into
 * the app's settings. The test then prepares the app, calls connect to press the button and wait
 * for the Comunicacion screen, and ends with leave. file resolves paths under the server's folder,
 * and until polls the main looper while the server and the app work on their own threads.
 */
package com.brideria.sync;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import pkg.brideria.layout.ItemCheck;
import server.CompanyServer;

/**
 * Test helper for the sync jobs: the company server stand-in (stubs/server) on a free loopback port
 * serving a fresh folder (print templates, company settings) for vendors 000A and 000B, the app's settings pointed at it, and the
 * connect button as the user presses it, and its Salir as the user leaves.
 */
public class Sync {
	/**
	 * Folder of the current server, replaced by each server call; file and load only work after
	 * server has run.
	 */
	public static File xDir;

	/** Starts the server and points the app's remote address and port (Config) at it. */
	public static CompanyServer server() throws Exception {
		// A new folder for each call keeps one test's files from reaching the next.
		xDir = Files.createTempDirectory("company").toFile();
		for (String sPlt : new String[]{"autoges.fac.rxt", "autoges.alb.rxt"})
			Files.copy(Paths.get("stubs/company", sPlt), Files.createDirectories(file("plt").toPath()).resolve(sPlt));
		Files.copy(Paths.get("stubs/company", Config.sFicCFG), Files.createDirectories(file("cfg").toPath()).resolve(Config.sFicCFG));
		CompanyServer xServer = new CompanyServer(xDir, Arrays.asList("000A", "000B"));
		Config.sIPEREM = "127.0.0.1";
		// Port 0 lets the server choose a free port; the port it returns is the one the app will
		// dial.
		Config.iCNXPOR = xServer.start(0);
		Config.GuardarBdt();
		return xServer;
	}

	public static File file(String sPath) {
		return new File(xDir, sPath);
	}

	/** Puts the sample load (Sample.load plus vsExtraSql) on the server for vendor 000A. */
	public static void load(String... vsExtraSql) throws Exception {
		File xLoad = Sample.load(vsExtraSql);
		Files.createDirectories(file("dat/000A").toPath());
		// Moved rather than copied, so the file Sample.load made is gone from where it was made
		// and only the server offers it.
		Files.move(xLoad.toPath(), file("dat/000A/BRID.db").toPath());
	}

	/** The connect button on a mobile network; the Comunicacion screen once the server accepts and lists. */
	public static ComunicacionActivity connect(MainActivity xMain) throws Exception {
		click(xMain);
		Activity[] vNext = new Activity[1];
		// The array lets the lambda keep the activity it found; the wait ends as soon as one has
		// started.
		until(() -> (vNext[0] = next(xMain)) != null);
		// A started screen alone does not show that the server answered, so this also waits for
		// the user list.
		until(() -> Global.hUsuarios.size() > 0); // the server's list arrived
		return (ComunicacionActivity) vNext[0];
	}

	/** Salir on the Comunicacion screen: the app's one connection (Global.xConexion) ends before the next test connects. */
	public static void leave(ComunicacionActivity xCom) {
		xCom.findViewById(R.id.ComunicacionBtnEXI).performClick();
		// isFinishing confirms that Salir closed the screen.
		assertTrue(xCom.isFinishing());
	}

	/** The connect button, on a mobile network. */
	public static void click(MainActivity xMain) {
		NetworkInfo xNet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// setField fills the private type name, so code that reads it sees MOBILE.
		ReflectionHelpers.setField(xNet, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) xMain.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(xNet);
		xMain.findViewById(R.id.MainBtnCNX).performClick();
	}

	static Activity next(Activity xFrom) {
		try {
			return Sample.next(xFrom);
		} catch (Exception Exc) {
			// Wraps the checked exception so next can be called inside the BooleanSupplier
			// lambdas.
			throw new RuntimeException(Exc);
		}
	}

	/** Taps the listed row named sValor. */
	public static void tap(ComunicacionActivity xCom, String sValor) {
		ListView xLst = xCom.findViewById(R.id.ComunicacionLstDATOS);
		for (int i = 0; i < xCom.xList.size(); i++)
			if (xCom.xList.get(i).sValor.equals(sValor)) xLst.performItemClick(null, i, i);
	}

	/** The rows listed, as "value" (checked ones as "value*"). */
	public static String rows(ComunicacionActivity xCom) {
		StringBuilder sRows = new StringBuilder();
		// Example: an unticked row A followed by a ticked row B builds "A B* ", which trim turns
		// into "A B*".
		for (ItemCheck xItem : xCom.xList) sRows.append(xItem.sValor).append(xItem.bChecked ? "* " : " ");
		return sRows.toString().trim();
	}

	/** Runs the main looper until bDone holds (the server and the app answer on their own threads). */
	public static void until(BooleanSupplier bDone) throws Exception {
		// 400 passes with 25 ms sleeps give up after about ten seconds, plus the time each idle
		// takes.
		for (int i = 0; i < 400; i++) {
			Sample.idle();
			if (bDone.getAsBoolean()) return;
			Thread.sleep(25);
		}
		fail("timed out");
	}
}
