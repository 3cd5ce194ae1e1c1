/*
 * Checks that a load whose invoice counter is ahead of the device's is refused and the backup
 * taken earlier is restored. The first load and restart put the company's counter into the out
 * database. The second load raises the counter and renames the company, so the refusal shows both
 * in the alert and in the inn database still lacking the new name.
 */
package com.brideria.sync;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 3, rule: a load whose last invoice is ahead of the device's counter fails its check and the earlier load is brought back. */
@RunWith(RobolectricTestRunner.class)
public class FailedLoadTest {

	@Test
	public void loadFailingItsCheckBringsBackTheEarlierOne() throws Exception {
		Sample.company(); // series A, last invoice 100
		Global.CopyBaseAll(); // the backup, as saving an order takes it
		Sample.load();
		Sample.xController.pause().stop().restart().start().resume();
		Sample.idle();
		assertEquals(1, count("SELECT count(*) FROM CONFIG WHERE TIPO = 'Factura'", Global.xEmpresa.DbOut()));

		Sample.load("UPDATE CFG SET VALOR = '105' WHERE TIPO = 'SF'", "UPDATE CFG SET VALOR = 'NUEVA' WHERE CODIGO = 'EMPNOM'");
		Sample.xController.pause().stop().restart().start().resume();
		assertEquals("Carga Anterior Restaurada", ((TextView) Sample.alert().findViewById(android.R.id.message)).getText().toString());
		assertEquals(0, count("SELECT count(*) FROM CFG WHERE VALOR = 'NUEVA'", Global.xEmpresa.DbInn()));
	}

	/**
	 * Opens the database read-only for one scalar query and closes it even when the query throws,
	 * so no handle stays open across the test's restarts.
	 */
	static long count(String sSql, String sDb) {
		SQLiteDatabase xDb = SQLiteDatabase.openDatabase(sDb, null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.longForQuery(xDb, sSql, null);
		} finally {
			xDb.close();
		}
	}
}
