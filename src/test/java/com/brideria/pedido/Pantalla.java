/*
 * Drives the order screens the way a user taps through them, with one Robolectric controller per
 * screen. cliente resets the device and walks from the main screen to a client file, keeping the
 * clients list in xClientes so a later call can open another client. pedir, linea and teclado
 * carry on from there. Every launch goes through abrir and every return through volver, so tests
 * only chain these calls and read results with txt and alerta.
 */
package com.brideria.pedido;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.robolectric.android.controller.ActivityController;

import java.io.File;

import pkg.brideria.layout.ItemDouble;

/** Screens of issue 6 as a user reaches them: company → route ALL → client → order button. */
class Pantalla {
	static { System.setProperty("robolectric.useRealSpinnerSelection", "true"); } // spinners fire on change, as on a device

	/**
	 * Set by cliente and read by abrirCliente and by tests that reopen the clients list. It is
	 * static, so each cliente call replaces it.
	 */
	static ActivityController<? extends Activity> xClientes;

	/** The client file of sCli, reached from the main screen through the route "ALL". */
	static Activity cliente(String sCli, String... vsSql) throws Exception {
		// A fresh device for each test of a class: no databases or order numbers of an earlier test
		File[] vxBases = Global.bPath ? new File(Global.sPathBDT).listFiles() : null;
		// The listing is guarded by Global.bPath, and listFiles gives null for a missing folder,
		// hence the null check before the loop.
		if (vxBases != null) for (File xBase : vxBases) xBase.delete();
		// Pending orders and the sort order are static, so they would otherwise carry over from
		// the previous test.
		Global.hPedido.clear();
		Pedido.iOrden = Pedido.Orden_Fecha;
		MainActivity xMain = Sample.company(vsSql);
		xMain.findViewById(R.id.MainImgPED).performClick();
		Activity xRutas = Sample.next(xMain);
		ListView xLst = xRutas.findViewById(R.id.RutasLstRUT);
		// The route is picked by position, as the last row of the list, so a change in the routes'
		// order changes which clients show.
		xLst.performItemClick(null, xLst.getCount() - 1, 0);
		xClientes = abrir(xRutas);
		return abrirCliente(sCli);
	}

	static Activity abrirCliente(String sCli) throws Exception {
		ListView xCli = xClientes.get().findViewById(R.id.ClientesLstCLI);
		// The loop does not stop at a match: every row whose key equals sCli is tapped. With no
		// match nothing is tapped, and abrir has no new screen to launch.
		for (int i = 0; i < xCli.getCount(); i++)
			if (((ItemDouble) xCli.getAdapter().getItem(i)).sKey.equals(sCli)) xCli.performItemClick(null, i, 0);
		return abrir(xClientes.get()).get();
	}

	/** The client's order button: the orders list, or at once the article list of a new order. */
	static ActivityController<? extends Activity> pedir(Activity xCliente) throws Exception {
		xCliente.findViewById(R.id.ClienteBtnPED).performClick();
		// Two launches happen here. The client's button starts one screen, and that screen starts
		// the next while it is brought up. The controller returned is therefore the second
		// screen's: the article list when the client has no orders yet.
		return abrir(abrir(xCliente).get());
	}

	/** Launches the activity xFrom started, keeping its controller to bring it back later. */
	static ActivityController<? extends Activity> abrir(Activity xFrom) throws Exception {
		ActivityController<? extends Activity> xCtl = Sample.nextController(xFrom);
		Sample.idle();
		return xCtl;
	}

	/** The screen comes back to the front after the one it opened closed. */
	static void volver(ActivityController<? extends Activity> xCtl) {
		// This is the lifecycle a screen goes through when it comes back to the front. It makes
		// whatever the screen does on restart and resume run before the test reads it.
		xCtl.pause().stop().restart().start().resume();
		Sample.idle();
	}

	/** Taps the article at iPos of the list, taps the boxes field iCajas times and adds the line. */
	static Activity linea(ActivityController<? extends Activity> xArts, int iPos, int iCajas) throws Exception {
		ListView xLst = xArts.get().findViewById(R.id.ArticulosLstART);
		xLst.performItemClick(null, iPos, 0);
		Activity xArt = abrir(xArts.get()).get();
		// Each tap on the boxes field adds one box, so iCajas taps give iCajas boxes.
		for (int i = 0; i < iCajas; i++) xArt.findViewById(R.id.ArticuloTxtCAJAS).performClick();
		xArt.findViewById(R.id.ArticuloBtnADD).performClick();
		volver(xArts);
		return xArt;
	}

	/** Presses viBtn on the keypad xCtl opened, then OK, and brings xCtl back. */
	static void teclado(ActivityController<? extends Activity> xCtl, int... viBtn) throws Exception {
		// The caller must already have started the keypad with a click or long click on a field;
		// this only launches it.
		Activity xTec = abrir(xCtl.get()).get();
		for (int iBtn : viBtn) xTec.findViewById(iBtn).performClick();
		xTec.findViewById(R.id.TecladoBtnOKI).performClick();
		volver(xCtl);
	}

	/** Text of the alert showing now, or null. */
	static String alerta() {
		AlertDialog xAlert = Sample.alert();
		// Gives null both when no dialog was ever shown and when the last one was dismissed.
		if (xAlert == null || !xAlert.isShowing()) return null;
		return ((TextView) xAlert.findViewById(android.R.id.message)).getText().toString();
	}

	static void responder(int iBoton) {
		// Unlike alerta, this needs a dialog: if Sample.alert gives null, the call throws.
		Sample.alert().getButton(iBoton).performClick();
		Sample.idle();
	}

	static String txt(Activity xAct, int iId) {
		return ((TextView) xAct.findViewById(iId)).getText().toString();
	}
}
