/*
 * Checks that a vendor code the server was not given is refused. After pressing connect, the test
 * collects the message of every alert shown until there are two. It expects no activity to have
 * started, and after the alert is dismissed the connect button must be enabled again.
 */
package com.brideria.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Config;
import com.brideria.newges.MainActivity;
import com.brideria.newges.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 3, rule: a vendor the server does not know gets its refusal as an alert, then the ended connection is told on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RefusedVendorTest {

	@Test
	public void refusedVendorIsToldWhyAndDisconnected() throws Exception {
		Sync.server();
		MainActivity xMain = Sample.start();
		// Sync.server lists only 000A and 000B, so this code is unknown to the server.
		Config.sVENNUM = "000Z";
		Sync.click(xMain);
		List<String> hTexts = new ArrayList<>();
		// The shown dialogs are read again on each poll; clearing the list first keeps an earlier
		// pass's entries from being counted twice.
		Sync.until(() -> {
			hTexts.clear();
			for (Dialog xDlg : ShadowAlertDialog.getShownDialogs())
				hTexts.add(((TextView) xDlg.findViewById(android.R.id.message)).getText().toString());
			return hTexts.size() == 2;
		});
		assertEquals("[Vendedor 000Z no autorizado, Desconectado]", hTexts.toString());
		// No activity was started, so the Comunicacion screen never opened.
		assertNull(shadowOf(xMain).getNextStartedActivity());
		Sample.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Sample.idle();
		assertTrue(xMain.findViewById(R.id.MainBtnCNX).isEnabled());
	}
}
