/*
 * Drives the app under Robolectric for the tests. controller or start launches MainActivity with a
 * launcher intent, load builds rec/BRID.db from SQL scripts, and company chains the two and
 * restarts the activity so that its onStart picks the load up. The controller is kept in a static
 * field so tests can cycle the same main screen later. next and nextController build whatever
 * screen an activity asked to start, and idle and alert drain the main looper so that posted work
 * and dialogs exist before the test checks them.
 */
package com.brideria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.brideria.global.Global;
import com.brideria.newges.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test helper: starts MainActivity as Android does and loads the sample company BRID
 * (stubs/company/schema.sql + sample.sql) as the app receives it in rec/.
 */
public class Sample {
	/**
	 * Replaced on every call to controller, so it always points at the latest MainActivity built.
	 */
	public static ActivityController<MainActivity> xController;

	public static ActivityController<MainActivity> controller() {
		// What a device gives the app: its id and a media folder.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
		ShadowEnvironment.addExternalDir("media");
		// setup() runs create, start and resume in order, so the returned activity is already in
		// the foreground.
		xController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		return xController;
	}

	public static MainActivity start() {
		return controller().get();
	}

	/** The van-sale form of the sample, as serve.sh gives it: pass it to load or company. */
	public static final String AUTOVENTA = "stubs/company/autoventa.sql";

	/** Builds rec/BRID.db from the schema, the sample and vsExtraSql (statements or .sql files, run in that order). */
	public static File load(String... vsExtraSql) throws Exception {
		File xFile = new File(Global.sPathREC + "BRID.db");
		// Any earlier database is removed first, so each load starts from an empty file rather
		// than adding to old rows.
		xFile.delete();
		SQLiteDatabase xDb = SQLiteDatabase.openOrCreateDatabase(xFile, null);
		try {
			for (String sFile : new String[]{"stubs/company/schema.sql", "stubs/company/sample.sql"})
				run(xDb, sFile);
			// An argument ending in .sql is read as a script file; anything else is run as one
			// statement, after the schema and the sample, in the order given.
			for (String sSql : vsExtraSql)
				if (sSql.endsWith(".sql")) run(xDb, sSql);
				else xDb.execSQL(sSql);
		} finally {
			xDb.close();
		}
		return xFile;
	}

	static void run(SQLiteDatabase xDb, String sFile) throws Exception {
		// Whole-line comments starting with -- are blanked, then the text is split at a semicolon
		// that ends a line, so a semicolon inside a line stays within its statement; for example,
		// "A;\nB;" yields A and B plus an empty tail, which the length check below skips.
		for (String sSql : new String(Files.readAllBytes(Paths.get(sFile)), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)"))
			if (sSql.trim().length() > 0) xDb.execSQL(sSql);
	}

	/** Starts MainActivity, puts the load in rec/ and restarts it, so onStart imports and selects BRID. */
	public static MainActivity company(String... vsExtraSql) throws Exception {
		start();
		load(vsExtraSql);
		// Going through pause, stop, restart, start and resume makes MainActivity run onStart
		// again, now with the file in rec/.
		xController.pause().stop().restart().start().resume();
		// Lets work posted during the restart finish before the screen is returned.
		idle();
		return xController.get();
	}

	/** Launches the activity xFrom started (null if none). */
	public static Activity next(Activity xFrom) throws Exception {
		ActivityController<? extends Activity> xCtl = nextController(xFrom);
		return xCtl == null ? null : xCtl.get();
	}

	/** As next, keeping the controller to bring the screen back later (null if none). */
	public static ActivityController<? extends Activity> nextController(Activity xFrom) throws Exception {
		// getNextStartedActivity removes the intent it returns, so a second call for the same
		// start gives null.
		Intent xIntent = shadowOf(xFrom).getNextStartedActivity();
		if (xIntent == null) return null;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> xClass = (Class<? extends Activity>) Class.forName(xIntent.getComponent().getClassName());
		// Builds the class named in the intent's component and passes the intent to it, so the new
		// screen sees the same extras.
		return Robolectric.buildActivity(xClass, xIntent).setup();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AlertDialog alert() {
		// Draining the looper first lets a dialog that was only posted be created before it is
		// looked up.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
