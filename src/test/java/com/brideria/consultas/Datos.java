/*
 * Helpers shared by the queries tests. They reset static state, click a button and return the
 * screen it starts, and answer and read alerts. They also read screen texts and list rows. pedido
 * and cobro fill the app's static Pedido and Cobro state and call their Save, as the real screens
 * do. out and sql run raw SQL on a company database and return the first row as text. open, si and
 * mensaje rely on Sample to launch the next activity and to find the latest alert.
 */
package com.brideria.consultas;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Cobro;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.Ruta;
import com.brideria.newges.R;

import java.io.File;
import java.util.Arrays;

import pkg.brideria.layout.ItemDouble;

/** Test side of issue 9: documents made through the app's own classes, and the screens read as a user sees them. */
class Datos {
	/** The sample's van-sale form (auto-sale client 00006) and an EAN-13 of A0004, the article with a lot (L2401, 60) in the van. */
	static final String[] AUTOVENTA = {Sample.AUTOVENTA, "INSERT INTO EAN VALUES ('8410000000023', 'A0004', 0, 0, 0, 0, 0, 0)"};

	/** The app keeps its paths and counters in statics: each test of a class starts again from a device without data. */
	static void limpiar() {
		// Only when Global.bPath is set. Emptying the four folders removes the databases and send
		// files of the previous test.
		if (Global.bPath)
			for (String sDir : new String[]{Global.sPathBDT, Global.sPathENV, Global.sPathSEG, Global.sPathREC})
				for (File xFile : new File(sDir).listFiles()) xFile.delete();
		Global.hPedido.clear();
		while (Alerta.getAlerta() != null) ;
	}

	/** Clicks iBoton on xFrom and launches the screen it starts. */
	static Activity open(Activity xFrom, int iBoton) throws Exception {
		xFrom.findViewById(iBoton).performClick();
		// Sample.next starts the activity the click asked for and returns it.
		return Sample.next(xFrom);
	}

	/** Answers Yes to the question showing. */
	static void si() {
		AlertDialog xAlert = Sample.alert();
		// Fails outright, so a missing confirmation is reported instead of the click being lost.
		if (xAlert == null || !xAlert.isShowing()) throw new AssertionError("no question showing");
		xAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that Yes triggers before the test checks its result.
		Sample.idle();
	}

	static String mensaje() {
		// The message text of the latest alert.
		return ((TextView) Sample.alert().findViewById(android.R.id.message)).getText().toString();
	}

	static String text(Activity xAct, int iId) {
		return ((TextView) xAct.findViewById(iId)).getText().toString();
	}

	static String rows(ListView xList) {
		String[] vs = new String[xList.getAdapter().getCount()];
		for (int i = 0; i < vs.length; i++) vs[i] = xList.getAdapter().getItem(i).toString();
		return Arrays.toString(vs);
	}

	/** An order of iPza pieces of A0001 at 0.50 + 10% VAT on route R03, saved as the order screen saves it. */
	static void pedido(String sCliente, int iPza, boolean bPrevio) {
		// Loads the client, so its name can be copied into the order.
		Cliente.Read(sCliente);
		Pedido.Clear();
		Pedido.sCliente = sCliente;
		Pedido.sNombre = Cliente.sNombre;
		Pedido.bPrevio = bPrevio;
		Articulo xArt = new Articulo();
		xArt.sCodigo = "A0001";
		xArt.sDescripcion = "AGUA MINERAL 1.5L";
		xArt.iPedPiezas = iPza;
		xArt.dPvp = xArt.dImporte = 0.50;
		// 6 pieces give 3.00, and the VAT of 3.00 / 10 = 0.30 makes the 3.30 the tests expect.
		xArt.dTotal = iPza * 0.50;
		xArt.dPorIva = 10;
		Pedido.hArticulos.add(xArt);
		Pedido.dPedBase = xArt.dTotal;
		Pedido.dPedIva = xArt.dTotal / 10;
		Pedido.iIncidencia = Pedido.CREADO;
		// Set before Save, so the order is filed on route R03.
		Ruta.sCodigo = "R03";
		Pedido.Save();
	}

	/** A collection of dCobrado on the pending invoice sClave of 00001 on route R01, saved as the collection screen saves it. */
	static void cobro(String sForma, String sClave, double dPendiente, double dCobrado, String sDocumento) {
		Cliente.Read("00001");
		Cobro.Clear();
		Cobro.hFacturas.add(new ItemDouble(R.drawable.nulo, "0", String.valueOf(dPendiente), "", "F" + sClave + "24", ""));
		Cobro.sFormaCobro = sForma;
		// The same value is stored as both the collected amount and the amount.
		Cobro.dCobrado = Cobro.dImporte = dCobrado;
		Cobro.sDocumento = sDocumento;
		// Set before Save, so the collection is filed on route R01.
		Ruta.sCodigo = "R01";
		Cobro.Save();
	}

	/** Runs sSql on the company's out database; a query gives its first row, columns joined by spaces. */
	static String out(String sSql) {
		return sql(Global.xEmpresa.DbOut(), sSql);
	}

	static String sql(String sBase, String sSql) {
		// The database is opened on each call and closed in finally, so no handle stays open while
		// the app uses the file.
		SQLiteDatabase xDb = SQLiteDatabase.openDatabase(sBase, null, SQLiteDatabase.OPEN_READWRITE);
		try {
			String s = "";
			// Statements other than SELECT go through execSQL and return "".
			if (!sSql.startsWith("SELECT")) xDb.execSQL(sSql);
			else try (Cursor xCur = xDb.rawQuery(sSql, null)) {
				// Only the first row is read. Its columns are joined by single spaces, and an
				// empty result gives "".
				if (xCur.moveToFirst()) for (int i = 0; i < xCur.getColumnCount(); i++) s += (i > 0 ? " " : "") + xCur.getString(i);
			}
			return s;
		} finally {
			xDb.close();
		}
	}
}
