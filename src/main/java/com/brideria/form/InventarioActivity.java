/*
 * Counts stock into the inventory order of the auto-sale client. Codes come from the scanner
 * field, the lot button, a tapped list row or the article search screen, and are parsed by
 * Lectura, whose static fields carry the article, lot and quantities read. Aplicar shows that
 * reading, checks it and then merges it into Pedido.hArticulos, either adding to a matching line
 * or appending a new Articulo. All state is shared through static fields of Lectura and Pedido, so
 * Lectura.Clear and Pedido.Clear in onCreate must run before the first reading. Alerts come from
 * Alerta, and onCreateDialog turns them into dialogs whose buttons dispatch on the option codes
 * below.
 */
package com.brideria.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.global.Teclado;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.layout.AdapterLote;
import pkg.brideria.layout.AdapterServir;
import pkg.brideria.layout.ItemLote;
import pkg.brideria.layout.ItemServir;
import pkg.brideria.pistola.Lectura;
import pkg.brideria.util.Sonido;
import pkg.brideria.util.Util;

public class InventarioActivity extends Activity {
	/**
	 * Option codes passed to Alerta.Show and matched against xAlerta.iOpcion in the dialog
	 * buttons: INVMOD asks to save on exit, ARTDEL asks to delete a row, and PEDKAO follows a
	 * failed save.
	 */
	private static final int INVMOD = 0;
	private static final int ARTDEL = 1;
	private static final int PEDKAO = 2;
	private TextView LblART;
	private TextView LblCAJ;
	private TextView LblPZA;
	private TextView LblKIL;
	private Spinner SpnLOT;
	private TextView LblINF;
	private ListView ListART;
	private EditText TxtPOR;
	private EditText TxtEAN;
	private AdapterServir xAdapterServir;
	private AdapterLote xAdapterLote;
	private ArrayList<ItemServir> xList = new ArrayList<ItemServir>();
	/**
	 * The dialog is built from the current Alerta.getAlerta(), not from id, and null is returned
	 * when there is none. PREGUNTA gets Yes/No buttons; any other kind gets a single Ok that does
	 * nothing.
	 */
	protected Dialog onCreateDialog(int id) {
		final TAlerta xAlerta = Alerta.getAlerta();
		if (xAlerta!=null) {
			switch (xAlerta.iDialogo) {
			case Alerta.PREGUNTA:
				return new AlertDialog.Builder(this)
				.setIcon(xAlerta.iIcono)
				.setTitle(xAlerta.sTitulo)
				.setMessage(xAlerta.sTexto)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (xAlerta.iOpcion) {
						case INVMOD:
							// Saving goes ahead only when the order still belongs to the auto-sale
							// client. After a failed save the PEDKAO question closes the screen on
							// Yes, which drops the unsaved count.
							if (Pedido.sCliente.equals(Global.sClienteAut)) {
								Pedido.iIncidencia = Pedido.CREADO;
								if (Pedido.Save()) {
									finish();
								} else {
									Alerta.Show(PEDKAO, R.drawable.alerta, "Error", Pedido.sError+"\r\nSalir?");
								}
							} else {
								Alerta.Show(R.drawable.alerta, "Error", "No Existe el Cliente Autoventa");
							}
							break;
						case ARTDEL:
							// Pedido.iArticulo is the list position from the long click.
							// VisualizarArticulos builds rows in hArticulos order with iKey equal
							// to the index, so that position is also the index into hArticulos.
							Pedido.hArticulos.remove(Pedido.iArticulo);
							Pedido.bModificado = true;
							VisualizarArticulos();
							break;
						case PEDKAO:
							finish();
							break;
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (xAlerta.iOpcion) {
						// No on the save question closes the screen without saving.
						case INVMOD:
							finish();
							break;
						}
					}
				}).create();
			default:
				return new AlertDialog.Builder(this)
				.setIcon(xAlerta.iIcono)
				.setTitle(xAlerta.sTitulo).setMessage(xAlerta.sTexto)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			}
		} else return null;
	}
	/**
	 * Runs again each time the screen returns, for example from BuscarArticuloActivity. BtnBUS
	 * empties Pedido.xArticulo before launching it, so a non-empty code here is read as the chosen
	 * article.
	 */
	public void onStart() { super.onStart();
		Global.xActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		HidenTeclado();
		if (Pedido.xArticulo.sCodigo.length()>0) {
			InputLectura();
		}
	}
	/**
	 * iHView keeps the height from the first layout pass. bTeclado is true while the view is
	 * shorter than that, which is taken to mean the soft keyboard is open.
	 */
	private int iShow = 0;
	private int iHView = 0;
    private boolean bTeclado = true;
	/**
	 * Each message 0 passes a new id to showDialog. Activity caches managed dialogs by id, so a
	 * new id makes onCreateDialog run again with the current alert.
	 */
	public Handler xHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
            	showDialog(++iShow);
            	break;
            }
        }       
    };
	public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inventario);
		Global.xActivity = this;
		LblART = (TextView) findViewById(R.id.InventarioLblARTICULO);
		ImageButton BtnEXI = (ImageButton) findViewById(R.id.InventarioBtnEXI);
		BtnEXI.setOnClickListener(new OnClickListener() { public void onClick(View v){
			if (Pedido.bModificado) {
				Alerta.Show(INVMOD, R.drawable.question, "Confirmacion", "Desea Guardar el Inventario");
			} else {
				finish();
			}
		}});
		ImageButton BtnSCN = (ImageButton) findViewById(R.id.InventarioBtnSCN);
		BtnSCN.setOnClickListener(new OnClickListener() { public void onClick(View v){
			// TxtPOR must hold an integer, because Integer.valueOf throws on empty or non-numeric
			// text. With TxtEAN empty, Asignar copies the counts tapped on the labels into Lectura
			// and Aplicar applies them.
			if (TxtEAN.getText().length()>0) {
				if (Lectura.Codigo(Integer.valueOf(TxtPOR.getText().toString()), TxtEAN.getText())) {
					Aplicar();
				} else {
					HidenTeclado();
					Alerta.Show(R.drawable.alerta, "Error", Lectura.sError);
					Sonido.Play(InventarioActivity.this, R.raw.kao);
				}
			} else {
				Asignar();
				Aplicar();
			}
		}});
		ImageButton BtnLOT = (ImageButton) findViewById(R.id.InventarioBtnLOT);
		BtnLOT.setOnClickListener(new OnClickListener() { public void onClick(View v){
			if (TxtEAN.getText().length()>0) {
				// The text is read as a lot code with multiplier 1. A leading '#' is added unless
				// one is already there, so "L12" is read as "#L12" and "#L12" stays as it is.
				String sLot = "#";
				if (TxtEAN.getText().toString().charAt(0) == '#') sLot = "";
				if (Lectura.Codigo(1, sLot+TxtEAN.getText())) {
					Aplicar();
				} else {
					HidenTeclado();
					Alerta.Show(R.drawable.alerta, "Error", Lectura.sError);
					Sonido.Play(InventarioActivity.this, R.raw.kao);
				}
			}
		}});
		ImageButton BtnBUS = (ImageButton) findViewById(R.id.InventarioBtnBUS);
		BtnBUS.setOnClickListener(new OnClickListener() { public void onClick(View v){
			Pedido.iPadre = Pedido.INVENTARIO;
			Pedido.xArticulo = new Articulo();
			Intent xIntent = new Intent(getApplicationContext(), BuscarArticuloActivity.class);
			startActivity(xIntent);
		}});
		SpnLOT  = (Spinner) findViewById(R.id.InventarioSpnLOTE);
		SpnLOT.setOnFocusChangeListener(new OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) HidenTeclado();
		}});
		SpnLOT.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onNothingSelected(AdapterView<?> parentView) {}
			@Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				HidenTeclado();
				// The lot at the selected position becomes Lectura.sLote, which Aplicar then uses
				// for its lot check and for merging.
				ItemLote xItem = Lectura.hLotes.get(position);
				if (xItem.sLote.length() == 0) {
					Lectura.sLote = "";
				} else {
					Lectura.sLote = xItem.sLote;
				}
			}
		});
		LblINF = (TextView) findViewById(R.id.InventarioLblINFO);
		LblINF.setText("");
		ListART = (ListView) findViewById(R.id.InventarioLstART);
		ListART.setOnFocusChangeListener(new OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean hasFocus) {
			HidenTeclado();
		}});
		ListART.setOnItemClickListener(new OnItemClickListener() { @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// iKey maps the row back to its index in hArticulos, and that article is read again as
			// if scanned.
			Pedido.xArticulo = Pedido.hArticulos.get(xList.get(position).iKey);
			InputLectura();
		}});
		ListART.setOnItemLongClickListener(new OnItemLongClickListener() { @Override public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			HidenTeclado();
			Pedido.iArticulo = position;
			Alerta.Show(ARTDEL, R.drawable.question, "Confirmacion", "Desea Elimimar el Articulo");
			// Consumed, so the row's click does not also read the article.
			return true;
		}});
		TxtPOR = (EditText) findViewById(R.id.InventarioTxtPOR);
		// Touching the multiplier field opens the Teclado input in TecladoActivity. Returning
		// false lets the EditText still handle the touch.
		TxtPOR.setOnTouchListener(new OnTouchListener() { @SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event) { if (event.getAction()==MotionEvent.ACTION_DOWN) { Teclado.Entrada(TxtPOR, "Multiplicador", true, 0); ShowTeclado(); } return false; }});
		TxtEAN = (EditText) findViewById(R.id.InventarioTxtEAN);
        TxtEAN.addTextChangedListener(new TextWatcher() {
			@Override public void afterTextChanged(Editable xEAN) {
				// Only text that arrives while the soft keyboard is hidden, such as scanner input,
				// is read straight away. Text typed on the keyboard waits for BtnSCN.
				if (xEAN.length()>0 && ! bTeclado) {
					if (Lectura.Codigo(Integer.valueOf(TxtPOR.getText().toString()), xEAN)) {
						Aplicar();
					} else {
						Alerta.Show(R.drawable.alerta, "Error", Lectura.sError);
						Sonido.Play(InventarioActivity.this, R.raw.kao);
						HidenTeclado();
					}
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
		LblCAJ = (TextView) findViewById(R.id.InventarioLblCAJ);
		LblPZA = (TextView) findViewById(R.id.InventarioLblPZA);
		LblKIL = (TextView) findViewById(R.id.InventarioLblKIL);
        LblCAJ.setOnClickListener(new OnClickListener() { public void onClick(View v){
        	if (Lectura.sArticulo.length()>0) {
				// Each tap adds one box. When units per box are known, pieces are recomputed, so 2
				// boxes of 12 give 24 pieces.
				Lectura.iCajas++;
				LblCAJ.setText(String.valueOf(Lectura.iCajas));
				if (Lectura.iUniCaja>0) {
					Lectura.iPiezas = (Lectura.iCajas * Lectura.iUniCaja);
					LblPZA.setText(String.valueOf(Lectura.iPiezas));
				}
        	}
		}});
        LblPZA.setOnClickListener(new OnClickListener() { public void onClick(View v){
        	if (Lectura.sArticulo.length()>0) {
        		// Each tap adds one piece. With 12 per box, going from 23 to 24 pieces shows 2
        		// boxes, while 25 shows 0. In the second case only the label changes, and
        		// Lectura.iCajas keeps its value until Asignar copies the label back.
        		Lectura.iPiezas += 1;
        		LblPZA.setText(String.valueOf(Lectura.iPiezas));
        		if (Lectura.iUniCaja>0 && Lectura.iPiezas % Lectura.iUniCaja ==0) {
        			Lectura.iCajas = (Lectura.iPiezas / Lectura.iUniCaja);
        			LblCAJ.setText(String.valueOf(Lectura.iCajas));
        		} else {
        			LblCAJ.setText("0");
        		}
        	}
		}});
        LblKIL.setOnClickListener(new OnClickListener() { public void onClick(View v){
        	if (Lectura.sArticulo.length()>0) {
				// Adds one kilo, shown with two decimals.
				Lectura.dKilos += 1;
				LblKIL.setText(Util.DoubleString(Lectura.dKilos,2));
        	}
		}});
		final LinearLayout xView = (LinearLayout) findViewById(R.id.ViewInventario);
		// The view shrinks while the soft keyboard is shown
		xView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                Rect r = new Rect(); xView.getWindowVisibleDisplayFrame(r);
                if (iHView==0) iHView = xView.getHeight();
                bTeclado = iHView > xView.getHeight();
            }
        });
        CheckBox ChkLOT = (CheckBox) findViewById(R.id.InventarioChkLOTE);
        // When Config.bSCNLOT is set the lot checkbox is disabled and unchecked, so the lot check
        // in Aplicar cannot be skipped through it.
        if (Config.bSCNLOT) {
        	ChkLOT.setEnabled(false);
        	ChkLOT.setChecked(false);
        } else {
        	ChkLOT.setEnabled(true);
        }
        // ReadInventario returns a number above zero when a stored inventory order exists, and
        // that order is then loaded so new counts add to it.
        Lectura.Clear();
        Pedido.Clear();
        Pedido.iServir = Pedido.SERVIR;
        if (Cliente.Read(Global.sClienteAut)) {
			Pedido.sCliente = Global.sClienteAut;
        	Pedido.sNombre = "PEDIDO INVENTARIO AUTOVENTA";
        	Pedido.sObservacion = Global.sInventario;
    		int iNumero = Pedido.ReadInventario();
        	if (iNumero>0) {
        		Pedido.Read(String.valueOf(iNumero));
        	}
    		VisualizarArticulos();
    	} else {
    		Alerta.Show(R.drawable.alerta, "Error", "Cliente de Autoventa no Encontrado");
    	}
	}
    /**
     * bTeclado is cleared before TxtEAN is emptied. The text watcher then sees empty text and does
     * nothing, and later scanner input is read straight away.
     */
    private void HidenTeclado() {
    	bTeclado = false;
    	TxtEAN.setText("");
		TxtEAN.requestFocus();
    	InputMethodManager xInput = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        xInput.hideSoftInputFromWindow(TxtEAN.getWindowToken(),0);
    }
    private void ShowTeclado() {
    	Intent xIntent = new Intent(getApplicationContext(), TecladoActivity.class);
		startActivity(xIntent);
    }
	/**
	 * The rows are rebuilt from hArticulos on every change, each keyed by its index, so positions
	 * stay in step with the list after a delete or merge.
	 */
	public void VisualizarArticulos() {
		xList.clear();
		for (int iIdx=0; iIdx<Pedido.hArticulos.size(); iIdx++) {
			Articulo xArticulo = Pedido.hArticulos.get(iIdx);
			xList.add(new ItemServir(R.drawable.scanner, iIdx, xArticulo.sCodigo, xArticulo.sDescripcion, String.valueOf(xArticulo.iPedCajas), String.valueOf(xArticulo.iPedPiezas), String.valueOf(xArticulo.dPedKilos), xArticulo.sObservacion));
		}
		xAdapterServir = new AdapterServir(getApplicationContext(), xList);
		xAdapterServir.setImage(Config.bVISIMG);
		ListART.setAdapter(xAdapterServir);
	}
	private void InputLectura() {
		Lectura.Clear();
		// The code of Pedido.xArticulo is read with the current multiplier, and on success Aplicar
		// applies it like a scan.
		if (Lectura.Codigo(Integer.valueOf(TxtPOR.getText().toString()), Pedido.xArticulo.sCodigo, 0, 1, false)) {
			Aplicar();
		} else {
			HidenTeclado();
			Alerta.Show(R.drawable.alerta, "Error", Lectura.sError);
			Sonido.Play(InventarioActivity.this, R.raw.kao);
		}
	}
	private void Asignar() {
    	// The labels hold the counts shown by Aplicar or adjusted by taps. Kilos may show a
    	// decimal such as "1.5", so they are parsed with Util.StringDouble.
    	Lectura.iCajas = Integer.valueOf(LblCAJ.getText().toString());
    	Lectura.iPiezas = Integer.valueOf(LblPZA.getText().toString());
    	Lectura.dKilos = Util.StringDouble(LblKIL.getText().toString(),2);
	}
	/**
	 * Nothing is stored unless an article was found and pieces are above zero. The lot must also
	 * be set when Lectura.bOblLote requires it and the lot checkbox is unchecked. Each failed
	 * check leaves its message in LblINF and keeps the reading on screen.
	 */
	private void Aplicar() { HidenTeclado();
		TxtPOR.setText("1");
		LblINF.setText("");
		if (Lectura.sArticulo.length()==0) {
			LblINF.setText("Articulo NO Encontrado");
			Sonido.Play(InventarioActivity.this, R.raw.kao);
		} else {
			LblART.setText(Lectura.sArticulo+" "+Lectura.sDescripcion);
	    	LblCAJ.setText(String.valueOf(Lectura.iCajas));
	    	LblPZA.setText(String.valueOf(Lectura.iPiezas));
	    	LblKIL.setText(String.valueOf(Lectura.dKilos));
	    	xAdapterLote = new AdapterLote(getApplicationContext(), Lectura.hLotes);
			SpnLOT.setAdapter(xAdapterLote);
			// The spinner selects the lot that matches Lectura.sLote, and its expiry fills
			// Lectura.sCaducidad when that is still empty.
			for (int iLot=0; iLot<Lectura.hLotes.size(); iLot++) {
				if (Lectura.hLotes.get(iLot).sLote.equals(Lectura.sLote)) {
					SpnLOT.setSelection(iLot);
					if (Lectura.sCaducidad.length()==0) {
						Lectura.sCaducidad = ((ItemLote) SpnLOT.getSelectedItem()).sCaducidad;
					}
					break;
				}
			}
			if (Lectura.iPiezas == 0) {
	    		LblINF.setText("Faltan Unidades");
	    		Sonido.Play(InventarioActivity.this, R.raw.kao);
	    	} else {
	    		CheckBox ChkLOT = (CheckBox)findViewById(R.id.InventarioChkLOTE);
			    if (Lectura.bOblLote && ! ChkLOT.isChecked()) {
			    	if (Lectura.sLote.length()==0) {
			    		LblINF.setText("Falta Lote");
			    		Sonido.Play(InventarioActivity.this, R.raw.kao);
			    		return;
			    	}
			    }
    			// A reading merges into each line with the same code that has no lot or has the
    			// same lot. The quantities are zeroed after the first merge, so any later match
    			// adds nothing. Boxes are then recomputed: with 12 per box, 12 stored pieces plus
    			// 12 give 2 boxes, while 30 would give 0.
    			for (Articulo xArt: Pedido.hArticulos) {
    				if (xArt.sCodigo.equals(Lectura.sArticulo)) {
    					if (xArt.sObservacion.length()==0 || xArt.sObservacion.equals(Lectura.sLote)) {
	    					xArt.dPedKilos += Lectura.dKilos;
	    					xArt.iPedPiezas += Lectura.iPiezas;
	    					xArt.iPedCajas += Lectura.iCajas;
	    					Pedido.bModificado = true;
	    					Lectura.iPiezas = 0;
	    					Lectura.iCajas = 0;
	    					Lectura.dKilos = 0;
			    			if (xArt.iUniCaja>0) {
				    			if (xArt.iPedPiezas % xArt.iUniCaja ==0) xArt.iPedCajas = (xArt.iPedPiezas / xArt.iUniCaja);
				    			else xArt.iPedCajas = 0;
			    			}
    					}
    				}
    			}
    			// Pieces still above zero mean no line matched, so a new line is appended. It
    			// stores the lot in sObservacion, which is the field the merge above compares.
    			if (Lectura.iPiezas > 0) {
		    		Pedido.bModificado = true;
					Pedido.xArticulo = new Articulo();
		    		Pedido.xArticulo.sCodigo = Lectura.sArticulo;
		    		Pedido.xArticulo.sDescripcion = Lectura.sDescripcion;
		    		Pedido.xArticulo.iUniCaja = 	Lectura.iUniCaja;
			        Pedido.xArticulo.sUniKilo = 	Lectura.sUniKilo;							//Kilos
			        Pedido.xArticulo.sObservacion = Lectura.sLote;								//Lote
			        Pedido.xArticulo.sCaducidad = 	Lectura.sCaducidad;
					// If no expiry came from the reading or the lot, sConsumo is used instead.
					if (Pedido.xArticulo.sCaducidad.length()==0) Pedido.xArticulo.sCaducidad = Lectura.sConsumo;
			        Pedido.xArticulo.dPedKilos = Lectura.dKilos;
		    		Pedido.xArticulo.iPedPiezas = Lectura.iPiezas;
		    		Pedido.xArticulo.iPedCajas = Lectura.iCajas;
					if (Pedido.xArticulo.iUniCaja>0) {
						if (Pedido.xArticulo.iPedPiezas % Pedido.xArticulo.iUniCaja ==0) Pedido.xArticulo.iPedCajas = (Pedido.xArticulo.iPedPiezas / Pedido.xArticulo.iUniCaja);
						else Pedido.xArticulo.iPedCajas = 0;
					}
		    		Pedido.hArticulos.add(Pedido.xArticulo);
    			}
	    		// After a successful count the display, lot spinner, checkbox and Lectura are
	    		// reset for the next reading, and the list is redrawn.
	    		Sonido.Play(InventarioActivity.this, R.raw.oki);
	    		LblART.setText("");
		    	LblCAJ.setText("0");
		    	LblPZA.setText("0");
		    	LblKIL.setText("0");
				ChkLOT.setChecked(false);
	    		SpnLOT.setAdapter(null);
				Lectura.Clear();
				SpnLOT.setAdapter(null);
				Pedido.xArticulo = new Articulo();
				VisualizarArticulos();
			}
		}
	}
}
