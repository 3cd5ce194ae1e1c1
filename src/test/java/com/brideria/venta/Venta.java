/*
 * Shared setup and probes for the sale tests: empresa pairs the shadowed printer and builds the
 * sample company in auto-sale mode with encrypted templates, cliente walks the screens to a
 * client, and pulsar, texto and filas click lists, read dialogs and query the output database.
 */
package com.brideria.venta;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Global;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;
import com.brideria.printer.Impresora;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import pkg.brideria.database.Sqlite;
import pkg.brideria.util.Util;

/** Test support for issue 8: the sample company in auto-sale mode, its print templates and a paired printer. */
class Venta {
	static final String CLIAUT = "INSERT INTO CFG VALUES ('CA','CLIAUT','99999')";

	/** Auto-sale company BRID selected, the templates in plt/ as the server sends them (encrypted). */
	static MainActivity empresa(String... vsSql) throws Exception {
		// Pairing first also empties the ticket file, so a test's ticket holds only its own print.
		Impresora.Emparejar();
		String[] vsAll = new String[vsSql.length + 1];
		vsAll[0] = CLIAUT;
		// CLIAUT always goes first; the caller's statements run after it, in order.
		System.arraycopy(vsSql, 0, vsAll, 1, vsSql.length);
		MainActivity xMain = Sample.company(vsAll);
		for (String sFic : new String[]{Global.sFICFAC, Global.sFICALB})
			Files.write(Paths.get(Global.sPathPLT + sFic), Util.Encrypt(Files.readAllBytes(Paths.get("stubs/company/" + sFic))));
		return xMain;
	}

	/** Main → routes → clients → the client's file. */
	static Activity cliente(MainActivity xMain, int iRuta, int iCliente) throws Exception {
		xMain.findViewById(R.id.MainImgPED).performClick();
		Activity xRut = Sample.next(xMain);
		pulsar(xRut.findViewById(R.id.RutasLstRUT), iRuta);
		Activity xCls = Sample.next(xRut);
		pulsar(xCls.findViewById(R.id.ClientesLstCLI), iCliente);
		return Sample.next(xCls);
	}

	static void pulsar(ListView xList, int iPos) {
		Sample.idle();
		// performItemClick needs a row view, so one is built from the adapter; the idle calls let
		// the list fill before the click and let its work finish after.
		xList.performItemClick(xList.getAdapter().getView(iPos, null, xList), iPos, xList.getAdapter().getItemId(iPos));
		Sample.idle();
	}

	static String texto(AlertDialog xDialog) {
		// Null when no dialog exists or it has been dismissed.
		return xDialog == null || !xDialog.isShowing() ? null : ((TextView) xDialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Rows of a query on the company's .out.db, columns joined by '|'. */
	static List<String> filas(String sSql, String... vsCol) {
		List<String> hRows = new ArrayList<>();
		Sqlite xDb = new Sqlite(Global.xEmpresa.DbOut());
		try {
			xDb.ExecuteQuery(sSql);
			while (xDb.MoveToNext()) {
				StringBuilder sRow = new StringBuilder();
				// Columns are joined with '|' and no leading separator; a query with no rows gives
				// an empty list.
				for (String sCol : vsCol) sRow.append(sRow.length() > 0 ? "|" : "").append(xDb.getString(sCol));
				hRows.add(sRow.toString());
			}
			xDb.CursorClose();
		} finally {
			// The database is closed even when the query throws.
			xDb.BaseClose();
		}
		return hRows;
	}
}
