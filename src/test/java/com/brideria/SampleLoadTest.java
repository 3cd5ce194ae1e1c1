/*
 * Checks that a load placed in rec/ and picked up by MainActivity on restart leaves no alert, a
 * single company BRID that is checked and selected, the order button enabled and the routes read
 * from the load.
 */
package com.brideria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brideria.global.Global;
import com.brideria.global.Ruta;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Issue 3, job 2: a load received in rec/ is imported by the main screen and its company selected. */
@RunWith(RobolectricTestRunner.class)
public class SampleLoadTest {

	@Test
	public void importsAndSelectsTheLoad() throws Exception {
		MainActivity xMain = Sample.company();
		AlertDialog xAlert = Sample.alert();
		// When an alert is present, its message text is the failure message, so the assertion
		// reports what the app complained about.
		assertNull(xAlert == null ? null : ((TextView) xAlert.findViewById(android.R.id.message)).getText().toString(), xAlert);
		RadioGroup xGrp = xMain.findViewById(R.id.MainGrpEMP);
		assertEquals(1, xGrp.getChildCount());
		assertTrue(((RadioButton) xGrp.getChildAt(0)).getText().toString().startsWith("BRID "));
		assertTrue(((RadioButton) xGrp.getChildAt(0)).isChecked());
		assertEquals("BRID", Global.xEmpresa.sEmpresa);
		assertTrue(xMain.findViewById(R.id.MainImgPED).isEnabled());
		ArrayList<String> hZonas = new ArrayList<>();
		for (int i = 0; i < Ruta.hRutas.size(); i++) hZonas.add(Ruta.hRutas.get(i).sKey);
		// The sample routes come in order, with ALL added after them.
		assertEquals("[R01, R02, R03, ALL]", hZonas.toString());
	}
}
