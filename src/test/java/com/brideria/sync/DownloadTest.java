/*
 * Checks the download flow: a load placed on the server is ticked on the Comunicacion screen and
 * fetched into the app's receive folder. Restarting the main activity then imports it into the
 * company databases and selects that company. The restart runs that import, so the file checks
 * come after it.
 */
package com.brideria.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.global.Bancos;
import com.brideria.global.Familia;
import com.brideria.global.Global;
import com.brideria.global.Proveedor;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Issue 3, job 2: a load checked and downloaded from the server is imported on the main screen, and its company selected. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void downloadsImportsAndSelectsTheLoad() throws Exception {
		Sync.server();
		MainActivity xMain = Sample.start();
		Sync.load();
		ComunicacionActivity xCom = Sync.connect(xMain);
		// rows prints an unticked row without an asterisk, so this waits until the load is listed
		// alone and unticked before tapping it.
		Sync.until(() -> Sync.rows(xCom).equals("BRID.db"));
		Sync.tap(xCom, "BRID.db");
		xCom.findViewById(R.id.ComunicacionBtnOKI).performClick();
		File xRec = new File(Global.sPathREC + "BRID.db");
		// The test treats the list emptying as the end of the download, and only then compares the
		// bytes with the server's copy.
		Sync.until(() -> xCom.xList.isEmpty());
		assertArrayEquals(Files.readAllBytes(Sync.file("dat/000A/BRID.db").toPath()), Files.readAllBytes(xRec.toPath()));

		Sync.leave(xCom);
		// Cycling the activity from pause to resume runs its start-up work again, which is when
		// the received file is consumed.
		Sample.xController.pause().stop().restart().start().resume();
		Sample.idle();
		// The received file is gone and the company's inn database exists in its place.
		assertTrue(!xRec.exists() && new File(Global.sPathBDT + "BRID.inn.db").exists());
		assertTrue(new File(Global.sPathBDT + "BRID.out.db").exists() && new File(Global.sPathBDT + "BRID.ges.db").exists());
		RadioButton xEmp = (RadioButton) ((RadioGroup) xMain.findViewById(R.id.MainGrpEMP)).getChildAt(0);
		assertTrue(xEmp.isChecked() && xEmp.getText().toString().startsWith("BRID "));
		assertEquals("BRID", Global.xEmpresa.sEmpresa);
		// Its banks (a blank + 2 terminals), suppliers (a prompt + 3) and families were read.
		assertEquals("3 4 4", Bancos.hBancos.size() + " " + Proveedor.hProveedores.size() + " " + Familia.hFamilias.size());
	}
}
