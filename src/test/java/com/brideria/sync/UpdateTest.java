/*
 * Checks the update path: an update file on the server is received into the app's act folder
 * during the connection. After leaving and restarting the main activity, an alert offers it.
 * Pressing Yes must start a view intent for a package archive through the app's FileProvider
 * authority, with read permission granted.
 */
package com.brideria.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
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
import java.nio.file.Files;

import pkg.brideria.util.Util;

/** Issue 3, job 4: the server pushes a newer Newges.apk; the main screen offers it and Yes starts the installer through FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void receivesOffersAndInstallsTheUpdate() throws Exception {
		Sync.server();
		Files.createDirectories(Sync.file("act").toPath());
		// The contents are arbitrary: the test only compares bytes and never installs anything.
		Files.write(Sync.file("act/Newges.apk").toPath(), "apk".getBytes());
		MainActivity xMain = Sample.start();

		ComunicacionActivity xCom = Sync.connect(xMain);
		File xApk = new File(Global.sPathACT + "Newges.apk");
		Sync.until(() -> ((EditText) xCom.findViewById(R.id.ComunicacionTxtINFOR)).getText().toString().contains("Actualizacion Recibida"));
		assertArrayEquals("apk".getBytes(), Files.readAllBytes(xApk.toPath()));

		Sync.leave(xCom);
		Sample.xController.pause().stop().restart().start().resume();
		AlertDialog xAlert = Sample.alert();
		assertEquals("Actualizacion Pendiente\nDesea Instalarla", ((TextView) xAlert.findViewById(android.R.id.message)).getText().toString());
		xAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Sample.idle();
		Intent xInstall = shadowOf(xMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, xInstall.getAction());
		assertEquals("application/vnd.android.package-archive", xInstall.getType());
		assertEquals("com.brideria.newges.provider", xInstall.getData().getAuthority());
		// Without the read grant, the receiving activity could not open the content URI.
		assertTrue((xInstall.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The app's settings must hold the received file's modification time in the form
		// Util.DateLongString gives.
		assertEquals(Util.DateLongString(xApk.lastModified()), Config.sFICACT);
	}
}
