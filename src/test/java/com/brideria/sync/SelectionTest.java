/*
 * Checks that checking either company's button and then restarting the main activity leaves Global
 * with that company's code, generic client and auto-sale flag.
 */
package com.brideria.sync;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brideria.Sample;
import com.brideria.global.Global;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 3, rule: back on the main screen, Global keeps the selected company's settings, whichever company is listed last. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

	@Test
	public void mainScreenKeepsTheSelectedCompanysSettings() throws Exception {
		MainActivity xMain = TwoCompaniesTest.twoCompanies();
		for (int i = 0; i < 2; i++) {
			((RadioButton) ((RadioGroup) xMain.findViewById(R.id.MainGrpEMP)).getChildAt(i)).setChecked(true);
			String sEmp = Global.xEmpresa.sEmpresa;
			Sample.xController.pause().stop().restart().start().resume();
			// SEGU was imported with its generic client set to 00006 and an auto-sale client
			// added, so it expects 00006 and true; the other company expects 00005 and false.
			assertEquals(sEmp + (sEmp.equals("SEGU") ? " 00006 true" : " 00005 false"), Global.xEmpresa.sEmpresa + " " + Global.sClienteGen + " " + Global.bAutoVenta);
		}
	}
}
