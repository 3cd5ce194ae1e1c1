/*
 * Holds no layout or lifecycle code, only a public Handler bound to the looper of the thread that
 * creates the activity.
 */
package com.brideria.form;

import android.app.Activity;
import android.os.Handler;

/**
 * Card payment screen that Alerta knows by name; nothing in the app starts it. It holds only the
 * handler that Alerta signals.
 */
public class RedsysActivity extends Activity {
	public Handler xHandler = new Handler();
}
