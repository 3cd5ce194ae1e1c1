/*
 * Builds two companies from the sample load and checks that both send their pending data.
 * SelectionTest also uses twoCompanies. It renames a modified load to the second company's name
 * before making the plain one, and the restart then imports both.
 */
package com.brideria.sync;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brideria.Sample;
import com.brideria.form.ComunicacionActivity;
import com.brideria.global.Cliente;
import com.brideria.global.Global;
import com.brideria.global.Incidencia;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Issue 3, rules with two companies: each one's pending data is sent; selecting one leaves Global with its own settings. */
@RunWith(RobolectricTestRunner.class)
public class TwoCompaniesTest {

	@Test
	public void sendsEveryCompanysPendingData() throws Exception {
		Sync.server();
		MainActivity xMain = twoCompanies();
		RadioGroup xGrp = xMain.findViewById(R.id.MainGrpEMP);
		Cliente.sCodigo = "00001";
		// Checking a company's button selects it, so each incident goes into that company's own
		// data.
		for (int i = 0; i < 2; i++) {
			((RadioButton) xGrp.getChildAt(i)).setChecked(true);
			Incidencia.New("CER", "CERRADO", "S");
		}
		ComunicacionActivity xCom = Sync.connect(xMain);
		Sync.tap(xCom, "BRID.out.db");
		Sync.tap(xCom, "SEGU.out.db");
		xCom.findViewById(R.id.ComunicacionBtnOKI).performClick();
		// Waits for env to empty and for two files in the server's receive folder, because env
		// alone could empty before the second company's data is stored.
		Sync.until(() -> new File(Global.sPathENV).list().length == 0 && Sync.file("rec/000A").list().length == 2);
		String[] vRec = Sync.file("rec/000A").list();
		// Sorted because list gives no set order.
		Arrays.sort(vRec);
		assertEquals("[BRID.0.0.1.0.0001, SEGU.0.0.1.0.0001]", Arrays.toString(vRec));
		Sync.leave(xCom);
	}

	/** The sample load imported as BRID and, with its own generic client and auto-sale client, as SEGU. */
	static MainActivity twoCompanies() throws Exception {
		MainActivity xMain = Sample.start();
		Sample.load("UPDATE CFG SET VALOR = '00006' WHERE CODIGO = 'CLIVAR'", "INSERT INTO CFG VALUES ('CA', 'CLIAUT', '00005')")
				.renameTo(new File(Global.sPathREC + "SEGU.db"));
		Sample.load();
		Sample.xController.pause().stop().restart().start().resume();
		Sample.idle();
		return xMain;
	}
}
