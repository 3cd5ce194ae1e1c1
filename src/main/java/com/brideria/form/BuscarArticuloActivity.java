/*
 * Lets the user search articles by code or supplier reference and by name, list the hits, and pick
 * one for the order. onCreate wires the buttons and the list. onStart presses the search button
 * each time the screen comes to the front, so text entered on the keyboard screen is searched once
 * that screen closes. Results come from Articulos.hListBUS after Articulos.Buscar succeeds, and
 * each is marked with a basket when its code is already in Pedido.hArticulos. The pick is handed
 * on through the shared static Pedido.xArticulo and the search mode through Pedido.iBuscar, while
 * errors go through Alerta, whose pending alert onCreateDialog turns into a dialog.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Articulos;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.global.Teclado;
import com.brideria.newges.R;

import pkg.brideria.layout.AdapterBusqueda;
import pkg.brideria.layout.ItemBusqueda;

public class BuscarArticuloActivity extends Activity {
	/**
	 * Rebuilt each time results are shown; both list click listeners read the picked row from it.
	 */
	private AdapterBusqueda xAdapter;
	private ListView ListART;
	private ImageButton BtnOKI;
	/**
	 * Dialog id counter. Each alert gets a new id, so Android calls onCreateDialog again instead
	 * of reusing the dialog it cached for an earlier id.
	 */
	private int iShow = 0;
	
	/**
	 * Builds the dialog from the pending Alerta. iDialogo PREGUNTA gives Si/No buttons and any other
	 * value gives a single Ok. The buttons only dismiss. Returns null when no alert is pending.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{	
		TAlerta xAlerta = Alerta.getAlerta();
		
		if (xAlerta != null) {
			switch (xAlerta.iDialogo) {
				case Alerta.PREGUNTA:
					return new AlertDialog.Builder(this)
						.setIcon(xAlerta.iIcono)
						.setTitle(xAlerta.sTitulo)
						.setMessage(xAlerta.sTexto)
						.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int whichButton) {
                			}
				   		})
				   		.setNegativeButton("No", new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int whichButton) {
                			}
				   		})
				   		.create();
				default:

					return new AlertDialog.Builder(this)
						.setIcon(xAlerta.iIcono)
						.setTitle(xAlerta.sTitulo)
						.setMessage(xAlerta.sTexto)
						.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int whichButton) {
                			}
				   		})
				   		.create();
			}
		}

		return null;
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// Set on every start, not only in onCreate, so Global.xActivity points back to this screen
    	// whenever it returns to the front.
    	Global.xActivity = this;
    	
        // Runs the search with whatever the fields hold, such as a code typed on the keyboard
        // screen. A successful search clears both fields, so a later restart with empty fields
        // does nothing. BtnOKI is already assigned because onCreate runs before onStart.
        BtnOKI.performClick(); 
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buscar);
        Global.xActivity = this;

        
        final EditText TxtCOD = (EditText)findViewById(R.id.BuscarTxtCODIGO);
        final EditText TxtNOM = (EditText)findViewById(R.id.BuscarTxtNOMBRE);
        
        ImageButton BtnEXI = (ImageButton)findViewById(R.id.BuscarBtnEXI);
        BtnEXI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        BtnOKI = (ImageButton)findViewById(R.id.BuscarBtnOKI);
        BtnOKI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HidenTeclado();
				// At least one field must have text; with both empty the click does nothing and
				// the list keeps its previous contents.
				if (TxtCOD.getText().toString().length() > 0 || TxtNOM.getText().toString().length() > 0) {
					if (Articulos.Buscar(TxtCOD.getText().toString(),TxtNOM.getText().toString())) {
						
						// Puts the basket icon on every result whose article code (sKey) is already in the order.
						// The inner break stops at the first match.
						for (ItemBusqueda xItem : Articulos.hListBUS) {
							for (Articulo xArt : Pedido.hArticulos) {
								if (xArt.sCodigo.equals(xItem.sKey)) {
									xItem.iPedido = R.drawable.cesta;
									break;
								}
							}
						}
						
						xAdapter = new AdapterBusqueda(getApplicationContext(),Articulos.hListBUS);						
						xAdapter.setImage(true);
						ListART.setAdapter(xAdapter);
						// Clearing the fields stops the next onStart from repeating this search.
						// On failure they are kept so the user can correct them.
						TxtCOD.setText("");
						TxtNOM.setText("");
					} else {
						Alerta.Show(R.drawable.exclamation, "Error", Articulos.sError);
					}
				}
			}
		});
        
        TxtCOD.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Points the keyboard screen at the code field before opening it. The touch
					// still returns false, so the field also handles it normally.
					Teclado.Entrada(TxtCOD, "Codigo", false, 5);
					ShowTeclado();
				}
				return false;
			}
		});

        TxtNOM.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter searches, so one press runs one search. Returning
				// false lets the field process the key as well.
				if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
					if ( (keyCode == KeyEvent.KEYCODE_ENTER) ) {
						BtnOKI.performClick();
						return false;
					}
				}
				return false;
			}
		});
        
        final CheckBox ChkTIP = (CheckBox)findViewById(R.id.BuscarChkTIPO);
        // The checkbox state lives in Global.bBusArticulo, so it carries over between openings of
        // this screen and is read by the item click.
        ChkTIP.setChecked(Global.bBusArticulo);
        ChkTIP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Global.bBusArticulo = ChkTIP.isChecked();
			}
		});

        final TextView LblCOD = (TextView)findViewById(R.id.BuscarLblCODIGO);
        final ImageButton BtnBUS = (ImageButton)findViewById(R.id.BuscarBtnBUS);
        
        // 54: search by article code, 55: search by supplier reference
        if (Pedido.iBuscar == Pedido.Buscar_Codigo) {
        	LblCOD.setText("Codigo Art");
        	ChkTIP.setText("Regresar a Buscar Codigo Articulo");
        	BtnBUS.setImageResource(R.drawable.articulo);
        } else {
        	LblCOD.setText("Ref Proveedor");
        	ChkTIP.setText("Regresar a Buscar Referncia Proveedor");
        	BtnBUS.setImageResource(R.drawable.userlila);
        }
        
        BtnBUS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HidenTeclado();
				
				// Toggles between code search and supplier-reference search. The label, checkbox
				// text, icon and Pedido.iBuscar change together, matching the setup above, so the
				// screen always shows the mode stored in Pedido.
				if (Pedido.iBuscar == Pedido.Buscar_Codigo) {
					LblCOD.setText("Ref Proveedor");
					ChkTIP.setText("Regresar a Buscar Referncia Proveedor");
		        	BtnBUS.setImageResource(R.drawable.userlila);
		        	Pedido.iBuscar = Pedido.Buscar_Referencia;
				} else {
					LblCOD.setText("Codigo Art");
					ChkTIP.setText("Regresar a Buscar Codigo Articulo");
		        	BtnBUS.setImageResource(R.drawable.articulo);
		        	Pedido.iBuscar = Pedido.Buscar_Codigo;
				}
			}
		});
        
        ListART = (ListView)findViewById(R.id.BuscarLstITEM);
        ListART.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A new Articulo holding only code and description is placed in Pedido.xArticulo
				// for the next screen or the caller to read.
				Pedido.xArticulo = new Articulo();
				Pedido.xArticulo.sCodigo = xAdapter.getItem(position).sKey;
				Pedido.xArticulo.sDescripcion = xAdapter.getItem(position).sDescripcion;
				// With iPadre AUTORECARGA or INVENTARIO this screen only returns the pick through Pedido.xArticulo.
				if (Pedido.iPadre == Pedido.AUTORECARGA || Pedido.iPadre == Pedido.INVENTARIO) {
					finish();
				} else {
					// Otherwise the article screen opens, and this search stays underneath only
					// when the checkbox is ticked, so Back returns to the results.
					Intent xIntent = new Intent(getApplicationContext(),ArticuloActivity.class);
					startActivity(xIntent);
					if (!Global.bBusArticulo) {
						finish();
					}
				}
			}
		});

        ListART.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// A long press opens the image screen for the same article. Returning true
				// consumes the event so the normal item click does not also fire.
				Pedido.xArticulo = new Articulo();
				Pedido.xArticulo.sCodigo = xAdapter.getItem(position).sKey;
				Pedido.xArticulo.sDescripcion = xAdapter.getItem(position).sDescripcion;
				Intent xIntent = new Intent(getApplicationContext(),ImagenActivity.class);
				startActivity(xIntent);
				return true;
			}
		});

        // With iPadre INVENTARIO the list already loaded in Articulos is shown at once, without waiting
        // for a search.
        if (Pedido.iPadre == Pedido.INVENTARIO) {
			// If Articulos has no loaded list, the error from Articulos is shown instead and the
			// list stays empty.
			if (Articulos.Cargados()) {
				for (ItemBusqueda xItem : Articulos.hListBUS) {
					for (Articulo xArt : Pedido.hArticulos) {
						// Here the order lines are matched against the result's sCodigo field.
						if (xArt.sCodigo.equals(xItem.sCodigo)) {
							xItem.iPedido = R.drawable.cesta;
							break;
						}
					}
				}
				
				xAdapter = new AdapterBusqueda(getApplicationContext(),Articulos.hListBUS);
				xAdapter.setImage(true);
				ListART.setAdapter(xAdapter);
			} else {
				Alerta.Show(R.drawable.exclamation, "Error", Articulos.sError);
			}
		}
                
    }
    
	private void HidenTeclado() {
		// Every view in the window shares one window token; the name field is used only to hide
		// the soft keyboard.
		EditText TxtNOM = (EditText)findViewById(R.id.BuscarTxtNOMBRE);
    	InputMethodManager xInput = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        xInput.hideSoftInputFromWindow(TxtNOM.getWindowToken(),0);
	}

	private void ShowTeclado() {
		// Opens the on-screen keyboard as its own activity. When it finishes, this screen's
		// onStart runs the search.
		Intent xIntent = new Intent(getApplicationContext(),TecladoActivity.class);
		startActivity(xIntent);
	}
	
	public Handler xHandler = new Handler()
    {		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 0 is handled; other what values are ignored.
			switch (msg.what) {
				case 0:
					// Because ++iShow comes before showDialog, ids start at 1: the first alert
					// uses id 1 and the second id 2, so each one builds a dialog from the alert
					// pending at that moment.
					showDialog(++iShow);
				break;
			}
		}
    };
}
