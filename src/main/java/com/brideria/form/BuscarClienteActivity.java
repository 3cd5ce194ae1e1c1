/*
 * Searches the CLI table of the company database by client code or by name or contact, and opens
 * the chosen client. The search button, Enter in the name field and onStart all go through
 * LeerClientes, which reads the two fields, runs a LIKE query, fills xList with icon-coded rows
 * and sets a new list adapter. Picking a row loads the client with Cliente.Read before
 * ClienteActivity opens. Cliente.bFiscal decides whether names are searched and shown by NOMBRE or
 * CONTACTO, and Global.bBusCliente decides whether this screen stays open after a pick.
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

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.global.Teclado;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterDouble;
import pkg.brideria.layout.ItemDouble;

public class BuscarClienteActivity extends Activity {
	/**
	 * Reused by every search and cleared at the start of each query, so rows never pile up across
	 * searches.
	 */
	private ArrayList<ItemDouble> xList = new ArrayList<ItemDouble>();
	private ListView ListCLI;
	private ImageButton BtnOKI;
	/**
	 * Counter that gives each alert a new dialog id, forcing onCreateDialog to build a fresh
	 * dialog.
	 */
	private int iShow = 0;
	
	/**
	 * Same rule as the other search screens: PREGUNTA gives Si/No, any other iDialogo gives Ok.
	 * Returns null when no alert is pending.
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
    	
    	// Set on every start so Global.xActivity points back to this screen when it returns to the
    	// front.
    	Global.xActivity = this;
    	
        // Repeats the search when the screen comes back, for example after the keyboard screen
        // filled the code field. LeerClientes returns at once when both fields are empty.
        BtnOKI.performClick(); 
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.buscar);
        Global.xActivity = this;
        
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
				LeerClientes();
			}
		});
        
        final CheckBox ChkTIP = (CheckBox)findViewById(R.id.BuscarChkTIPO);
        // The checkbox state is kept in Global.bBusCliente and read when a row is picked.
        ChkTIP.setChecked(Global.bBusCliente);
        ChkTIP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Global.bBusCliente = ChkTIP.isChecked();
			}
		});

        // Only the label depends on Cliente.bFiscal here; the same flag picks the query column and
        // the shown name in LeerClientes.
        if (Cliente.bFiscal) {
        	ChkTIP.setText("Regresar a Buscar Cliente Fiscal");
        } else {
        	ChkTIP.setText("Regresar a Buscar Cliente Comercial");
        }
        
        final EditText TxtCOD = (EditText)findViewById(R.id.BuscarTxtCODIGO);
        TxtCOD.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Binds the keyboard screen to the code field before starting it. Returning
					// false lets the field handle the touch too.
					Teclado.Entrada(TxtCOD, "Codigo", false, 5);
					ShowTeclado();
				}
				return false;
			}
		});

        EditText TxtNOM = (EditText)findViewById(R.id.BuscarTxtNOMBRE);
        TxtNOM.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// There is no action check, so both the key-down and the key-up of Enter click the
				// button. LeerClientes clears the fields after the first click, so the second
				// returns early. Returning true keeps Enter out of the field.
				if ( (keyCode == KeyEvent.KEYCODE_ENTER) ) {
					BtnOKI.performClick();
					return true;
				}
				return false;
			}
		});

        ListCLI = (ListView)findViewById(R.id.BuscarLstITEM);
        ListCLI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row is read from the adapter attached to the list, so it matches the last
				// search shown.
				ItemDouble xItem = (ItemDouble)parent.getAdapter().getItem(position);
				// Cliente.Read loads the client by its code. ClienteActivity opens only on
				// success; otherwise Cliente.sError is shown and this screen stays.
				if (Cliente.Read(xItem.sKey)) {
					Intent xIntent = new Intent(getApplicationContext(),ClienteActivity.class);
					startActivity(xIntent);
					// This screen stays underneath only when the checkbox is ticked, so Back
					// returns to the results.
					if (!Global.bBusCliente) {
						finish();
					}
				} else {
					Alerta.Show(R.drawable.exclamation, "Error", Cliente.sError);
				}
			}
		});
    }
    
	private void HidenTeclado() {
		EditText TxtNOM = (EditText)findViewById(R.id.BuscarTxtNOMBRE);
    	InputMethodManager xInput = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        xInput.hideSoftInputFromWindow(TxtNOM.getWindowToken(),0);
	}

	private void ShowTeclado() {
		Intent xIntent = new Intent(getApplicationContext(),TecladoActivity.class);
		startActivity(xIntent);
	}
	
	private void LeerClientes() {
		EditText TxtCOD = (EditText)findViewById(R.id.BuscarTxtCODIGO);
		EditText TxtNOM = (EditText)findViewById(R.id.BuscarTxtNOMBRE);

		// With both fields empty nothing is queried and the list keeps its current rows.
		if (TxtCOD.getText().toString().equals("") && TxtNOM.getText().toString().equals("")) {
			return;
		}

		Sqlite xDbInn = null;
		ItemDouble xItem;
		String sVisitado;
		String sNombre;

    	try {
    		xList.clear();

    		// Escape single quotes so the typed text cannot break the SQL literal
    		String sCodigo = TxtCOD.getText().toString().replace("'", "''");
    		String sBuscar = TxtNOM.getText().toString().replace("'", "''");

    		xDbInn = new Sqlite(Global.xEmpresa.DbInn());
    		// The code field takes priority: when it has text the name field is ignored. LIKE
    		// '%...%' matches anywhere, so code 12 finds 0012 and 1203.
    		if (!TxtCOD.getText().toString().equals("")) {
    			xDbInn.ExecuteQuery("SELECT * FROM CLI WHERE CLIENTE LIKE '%" + sCodigo + "%' ORDER BY CLIENTE");
    		} else {
    			// Fiscal mode searches NOMBRE and commercial mode searches CONTACTO; both sort by
    			// NOMBRE.
    			if (Cliente.bFiscal) { 
        			xDbInn.ExecuteQuery("SELECT * FROM CLI WHERE NOMBRE LIKE '%" + sBuscar + "%' ORDER BY NOMBRE");
        		} else {
        			xDbInn.ExecuteQuery("SELECT * FROM CLI WHERE CONTACTO LIKE '%" + sBuscar + "%' ORDER BY NOMBRE");
        		}
    		}
    		
    		while (xDbInn.MoveToNext()) {
    			sVisitado = xDbInn.getString("VISITADOSN");
    			sNombre = xDbInn.getString("NOMBRE");

    			// In commercial mode the contact is shown, or NOMBRE with a '* ' prefix when
    			// CONTACTO is empty, so NOMBRE TIENDA becomes '* TIENDA'.
    			if (!Cliente.bFiscal) {
    				if (xDbInn.getString("CONTACTO").equals("")) {
    					sNombre = "* " + sNombre;
    				} else {
    					sNombre = xDbInn.getString("CONTACTO");
    				}
    			}
    			
    			// VISITADOSN picks the icon: S gives gray, P gives blue, and any other value gives
    			// green. CLIENTE is passed as both key and code, and the item click reads the key.
    			if (sVisitado.equals("S")) {
        			xItem = new ItemDouble(R.drawable.usergray
        					,xDbInn.getString("CLIENTE")
        					,xDbInn.getString("CLIENTE")
        					,""
        					,sNombre
        					,xDbInn.getString("POBLACION"));
        		} else if (sVisitado.equals("P")) { 
        			xItem = new ItemDouble(R.drawable.userblue
        					,xDbInn.getString("CLIENTE")
        					,xDbInn.getString("CLIENTE")
        					,""
        					,sNombre
        					,xDbInn.getString("POBLACION"));
        		} else {
        			xItem = new ItemDouble(R.drawable.usergreen
        					,xDbInn.getString("CLIENTE")
        					,xDbInn.getString("CLIENTE")
        					,""
        					,sNombre
        					,xDbInn.getString("POBLACION"));
        		}
    			
    			xList.add(xItem);
    		}

    		// The cursor is closed only on the normal path; the database is closed in finally on
    		// every path.
    		xDbInn.CursorClose();
    	} catch (Exception Exc) {
    		// On any failure the connection's bTransaction flag is cleared and the exception text
    		// is shown before finally closes the database.
    		if (xDbInn != null) xDbInn.bTransaction = false;
    		Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
    	} finally {
    		if (xDbInn != null) xDbInn.BaseClose();
    	}

    	// This also runs after an error and then shows whatever rows were added before it.
    	AdapterDouble xAdapter = new AdapterDouble(getApplicationContext(),xList);
		ListCLI.setAdapter(xAdapter);
		
		// Clearing both fields stops the next onStart from repeating this search.
		TxtCOD.setText("");
		TxtNOM.setText("");
	}

	public Handler xHandler = new Handler()
    {		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Because ++iShow comes before showDialog, ids start at 1 and each alert gets
					// its own, so onCreateDialog reads the alert pending at that moment.
					showDialog(++iShow);
				break;
			}
		}
    };
}
