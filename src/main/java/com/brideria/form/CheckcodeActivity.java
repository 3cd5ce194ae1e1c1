/*
 * Checks a scanned or typed barcode and shows what Lectura decoded from it: article, description,
 * boxes, pieces, kilos, dates, lot, weight limits and summed lot stock. Text that reaches TxtEAN
 * while the soft keyboard is hidden counts as a scanner read and is decoded at once; while the
 * keyboard is visible the user must press OK. Visualizar fills the fields from Lectura's static
 * state, sets Servir.iError, plays an error, "more" or OK sound, and then clears the field for the
 * next read. bTeclado is kept up to date by a layout listener that compares the view height with
 * its first measured height.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Global;
import com.brideria.global.Servir;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import pkg.brideria.pistola.Lectura;
import pkg.brideria.util.Sonido;
import pkg.brideria.util.Util;

public class CheckcodeActivity extends Activity {

	private EditText TxtEAN;			// Código de barras
	private TextView LblINF;
	private int iShow = 0;				// Contador de recordatorios
	private int iHView = 0;				// Alto de la Vista
	/**
	 * Set false by HidenTeclado and recomputed on every layout pass; while it is false, any
	 * non-empty text in TxtEAN is decoded immediately.
	 */
	private boolean bTeclado = true;

	public Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Raised before each showDialog so every request gets a new id and a newly built
				// dialog.
				showDialog(++iShow);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored and the dialog comes from the pending alert, or null when there is
		// none; all button listeners are empty.
		TAlerta xAlerta = Alerta.getAlerta();
		if (xAlerta != null)
			switch (xAlerta.iDialogo) {
			case Alerta.PREGUNTA:
				return new AlertDialog.Builder(this)
						.setIcon(xAlerta.iIcono)
						.setTitle(xAlerta.sTitulo)
						.setMessage(xAlerta.sTexto)
						.setPositiveButton("Si",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create();
			default:
				return new AlertDialog.Builder(this)
						.setIcon(xAlerta.iIcono)
						.setTitle(xAlerta.sTitulo)
						.setMessage(xAlerta.sTexto)
						.setNeutralButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create();
			}
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		Global.xActivity = this;
		// Keeps the soft keyboard hidden when the window comes back, and HidenTeclado also clears
		// and focuses the field so the next scan lands there.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Ocultar Teclado
		HidenTeclado();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkcode);

		Global.xActivity = this;

		ImageButton BtnEXI = (ImageButton) findViewById(R.id.CheckcodeBtnEXI);
		BtnEXI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton BtnOKI = (ImageButton) findViewById(R.id.CheckcodeBtnOKI);
		BtnOKI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With text, a failed decode clears the field, shows Lectura.sError and plays the
				// error sound without refreshing the fields. An empty field just shows the current
				// Lectura values again.
				if (TxtEAN.getText().length() > 0) {
					if (Lectura.Codigo(1, TxtEAN.getText())) {
						Visualizar();
					} else {
						// Ocultar Teclado
						HidenTeclado();
						// Mensajes de Error
						LblINF.setText(Lectura.sError);
						Sonido.Play(CheckcodeActivity.this, R.raw.kao);
					}
				} else {
					Visualizar();
				}
			}
		});
		TxtEAN = (EditText) findViewById(R.id.CheckcodeTxtEAN);
		TxtEAN.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence xEAN, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			// Entrada de CODIGOS desde PISTOLA
			public void afterTextChanged(Editable xEAN) {
				// The length check also stops recursion: Visualizar calls HidenTeclado, whose
				// setText("") fires this listener again with empty text, and that call is skipped.
				if (xEAN.length() > 0) {
					// Control de Pulsación de TECLAS
					if (!bTeclado) {
						// The result is ignored here because Visualizar reports any failure
						// through Lectura.sError.
						Lectura.Codigo(1, xEAN);
						Visualizar();
					}
				}
			}
		});

		LblINF = (TextView) findViewById(R.id.CheckcodeLblINFO);
		LblINF.setText("");

		// Control Vista General
		final LinearLayout xView = (LinearLayout)findViewById(R.id.ViewCheckcode);
		xView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Rect r = new Rect();
				xView.getWindowVisibleDisplayFrame(r);
				// Si la vista es menor que su alto inicial, el teclado está visible
				if (iHView == 0) iHView = xView.getHeight();
				// The first layout pass fixes the baseline height; for example, with a baseline of
				// 800 and a current height of 500, the keyboard counts as open.
				bTeclado = (iHView > xView.getHeight());
			}
		});
		// Lectura keeps static state shared across screens; it is cleared here before any read on
		// this screen.
		Lectura.Clear();
	}

	private void HidenTeclado() {
		// Cleared before setText so the flag is already false when the empty text reaches the
		// watcher; the empty text is skipped anyway.
		bTeclado = false;
		TxtEAN.setText("");
		TxtEAN.requestFocus();
		InputMethodManager xInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		xInput.hideSoftInputFromWindow(TxtEAN.getWindowToken(), 0);
	}

	private void Visualizar() {
		int i;
		int iStock;
		// Nota de Información
		LblINF.setText("");
		TextView LblCOD = (TextView) findViewById(R.id.CheckcodeLblCODIGO);	// CODIGO Articulo
		TextView LblDES = (TextView) findViewById(R.id.CheckcodeLblDESCRIPCION);
		TextView LblUK = (TextView) findViewById(R.id.CheckcodeTxtUNIKIL);
		TextView LblSTK = (TextView) findViewById(R.id.CheckcodeTxtSTOCK);
		TextView LblTIP = (TextView) findViewById(R.id.CheckcodeTxtTPESO);
		TextView LblMED = (TextView) findViewById(R.id.CheckcodeTxtPMEDIO);
		TextView LblMIN = (TextView) findViewById(R.id.CheckcodeTxtPMINIMO);
		TextView LblMAX = (TextView) findViewById(R.id.CheckcodeTxtPMAXIMO);
		EditText TxtCAJ = (EditText) findViewById(R.id.CheckcodeTxtCAJAS);
		EditText TxtPZA = (EditText) findViewById(R.id.CheckcodeTxtPIEZAS);
		EditText TxtKIL = (EditText) findViewById(R.id.CheckcodeTxtKILOS);
		EditText TxtLOT = (EditText) findViewById(R.id.CheckcodeTxtLOTE);
		EditText TxtENV = (EditText) findViewById(R.id.CheckcodeTxtENVASADO);
		EditText TxtCON = (EditText) findViewById(R.id.CheckcodeTxtCONSUMO);
		EditText TxtCAD = (EditText) findViewById(R.id.CheckcodeTxtCADUCIDAD);

		// Redondeo
		Lectura.dKilos = Util.DoubleDouble(Lectura.dKilos, 2);

		TxtCAJ.setText(String.valueOf(Lectura.iCajas));
		TxtPZA.setText(String.valueOf(Lectura.iPiezas));
		TxtKIL.setText(String.valueOf(Lectura.dKilos));
		TxtENV.setText(Lectura.sEnvasado);
		TxtCON.setText(Lectura.sConsumo);
		TxtCAD.setText(Lectura.sCaducidad);
		TxtLOT.setText(Lectura.sLote);

		// Stock de Lotes
		iStock = 0;
		// Stock is the sum of iCantidad over Lectura.hLotes; for example, lots of 5 and 7 show 12,
		// and no lots shows 0.
		for (i = 0; i < Lectura.hLotes.size(); i++)  iStock += Lectura.hLotes.get(i).iCantidad;
		LblSTK.setText(String.valueOf(iStock));

		// Ocultar Teclado
		HidenTeclado();

		// Visualizar
		LblCOD.setText(Lectura.sArticulo);
		LblDES.setText(Lectura.sDescripcion);
		// KILO o UNIDAD
		if (Lectura.sUniKilo.equals("K")) LblUK.setText("Kilos");
		else LblUK.setText("Unidades");
		// Peso Unificado
		if (Lectura.bPesoUnif) LblTIP.setText("Peso Unificado");
		else LblTIP.setText("");
		LblMED.setText(String.valueOf(Lectura.dPesoMed));
		LblMIN.setText(String.valueOf(Lectura.dPesMinimo));
		LblMAX.setText(String.valueOf(Lectura.dPesMaximo));

		// Mensajes de Error
		if (Lectura.sArticulo.length() == 0) {
			// Código No Localizado
			LblINF.setText("El Articulo NO Existe");
		}
		// A decode error overrides the missing-article note. Otherwise the checks run in order,
		// and each failing check overwrites Servir.iError, so the last one wins: zero pieces
		// together with kilos of 0 or less on a "K" article leaves KILINMAL.
		if (Lectura.sError.length() > 0) {
			LblINF.setText(Lectura.sError);
			Sonido.Play(this, R.raw.kao);
		} else {
			boolean bMas = false;
			// Piezas
			if (Lectura.iPiezas == 0) { Servir.iError = Servir.LECNOUNI; bMas = true; }
			// KILOS
			if (Lectura.sUniKilo.equals("K")) {
				// Kilos
				if (Lectura.dKilos <= 0) { Servir.iError = Servir.KILINMAL; bMas = true; }
			}
			// Lotes
			if (Lectura.bOblLote) {
				// With a mandatory lot, a missing lot gives LOTNOLEC; a lot with neither a
				// consumption date nor an expiry date gives FECNOEXI.
				if (Lectura.sLote.length() == 0) { Servir.iError = Servir.LOTNOLEC; bMas = true; }
				else if ( (Lectura.sConsumo.length() == 0) && (Lectura.sCaducidad.length() == 0) ) { Servir.iError = Servir.FECNOEXI; bMas = true; }
			}
			if (bMas) {
				Sonido.Play(this, R.raw.mas);
			} else {
				// OKI and the OK sound are used only when no check above has failed.
				Servir.iError = Servir.OKI;
				Sonido.Play(this, R.raw.oki);
			}
		}
	}

}
