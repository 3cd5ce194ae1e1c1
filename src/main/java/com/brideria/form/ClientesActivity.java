/*
 * Lists the clients of the current route from the local SQLite database and rebuilds the list when
 * the screen starts, when a toggle button is pressed and when the filter text changes. The toggles
 * flip static flags on Cliente (bFiltro, bFiscal, bOrden) and the sTipo/sRuta label text.
 * LeerClientes then reads those flags, Ruta.sCodigo and the typed filter characters to build the
 * query, filter the rows and set a fresh adapter. Tapping a row loads that client with
 * Cliente.Read and opens ClienteActivity. xHandler shows dialogs that onCreateDialog builds from
 * the pending Alerta.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Ruta;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterDouble;
import pkg.brideria.layout.ItemDouble;

public class ClientesActivity extends Activity {

	private ListView			 ListCLI;
	
	/**
	 * Reused list behind the adapter: LeerClientes clears it, refills it, then wraps it in a new
	 * AdapterDouble.
	 */
	private ArrayList<ItemDouble> xList = new ArrayList<ItemDouble>();
	
	/**
	 * Incremented before each showDialog call so every request uses a new id; Activity caches
	 * dialogs per id, so a repeated id would show the old dialog instead of the current alert.
	 */
	private int iShow  = 0;
	/**
	 * sTipo and sRuta are only label text ("Fiscal/Ruta" and so on); the query reads the Cliente
	 * flags, not these strings.
	 */
	private String sTipo  = "Fiscal";
	private String sRuta  = "Ruta";

	/**
	 * One single-character string per typed character; a row is skipped when its trimmed FILTRO
	 * equals any entry.
	 */
	private ArrayList<String> vsFiltro = new ArrayList<String>();

	/**
	 * The id is ignored and the dialog comes from whatever Alerta.getAlerta returns; PREGUNTA gets
	 * Si/No buttons, every other kind gets a single Ok, and null is returned when no alert is
	 * pending.
	 */
	protected Dialog onCreateDialog(int id) {
        TAlerta xAlerta = Alerta.getAlerta();
        if (xAlerta!=null) {
        	switch(xAlerta.iDialogo) {
    			case Alerta.PREGUNTA:  
    				return new AlertDialog.Builder(this).setIcon(xAlerta.iIcono).setTitle(xAlerta.sTitulo)
    				.setMessage(xAlerta.sTexto) 
    				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) { }})
    				.setNegativeButton("No", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) { }}).create();

    			default:        									
    				return new AlertDialog.Builder(this).setIcon(xAlerta.iIcono).setTitle(xAlerta.sTitulo)
    				.setMessage(xAlerta.sTexto) 
    				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {}}).create();
    		}
        }
		return null;
   }
   
	@Override
	public void onStart() {
		super.onStart();
		Global.xActivity = ClientesActivity.this;

        // Keeps the keyboard closed on arrival even though the screen has an EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Reloads on every start, so database changes made while another screen was on top show
        // when the user returns.
        LeerClientes();
     }

      @Override
	  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clientes);
		Global.xActivity = ClientesActivity.this;
		
    	// ZONA
    	final TextView LblZON = (TextView) findViewById(R.id.ClientesLblZONA);
    	LblZON.setText(Ruta.sCodigo);

    	// EXIT
    	final ImageButton BtnEXI = (ImageButton) findViewById(R.id.ClientesBtnEXI);
    	BtnEXI.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  	    	   
        		finish();
            }
       	});
      	
    	// FILTRAR CLIENTES NO VISITADOS
    	final ImageButton BtnFIL = (ImageButton) findViewById(R.id.ClientesBtnFIL);
    	BtnFIL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  	    	   
            	// The flag is static, so its state outlives this activity; the icon only mirrors
            	// it.
            	Cliente.bFiltro = !Cliente.bFiltro;
            	if (Cliente.bFiltro) {
            		BtnFIL.setImageResource(R.drawable.filter);
            	}
            	else {
            		BtnFIL.setImageResource(R.drawable.filtergray);
            	}
            	LeerClientes();
            }
       	});

    	
    	// BUSCADOR DE CLIENTES
    	final ImageButton BtnBUS = (ImageButton) findViewById(R.id.ClientesBtnBUS);
    	BtnBUS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        		Intent xIntent = new Intent(getApplicationContext (),BuscarClienteActivity.class);
        		startActivity(xIntent);
            }
       	});

     	// COMERCIAL/FISCAL
    	final ImageButton BtnCOM = (ImageButton) findViewById(R.id.ClientesBtnCOM);
    	BtnCOM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  	    	   
            	Cliente.bFiscal = !Cliente.bFiscal;
            	if (Cliente.bFiscal) {
                	sTipo  = "Fiscal";
            		BtnCOM.setImageResource(R.drawable.nfiscal);
            	}
            	else {
                	sTipo  = "Comercial";
            		BtnCOM.setImageResource(R.drawable.nfiscal_no);
            	}
            	LeerClientes();
            }
       	});

     	// NORMAL/POBLACION
    	final ImageButton BtnPOB = (ImageButton) findViewById(R.id.ClientesBtnPOB);
    	BtnPOB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {  	    	   
            	Cliente.bOrden = !Cliente.bOrden;
            	if (Cliente.bOrden) {
                	sRuta  = "Ruta";
            		BtnPOB.setImageResource(R.drawable.pororden);
            	}
            	else {
                	sRuta  = "Poblacion";
            		BtnPOB.setImageResource(R.drawable.porpostal);
            	}
            	LeerClientes();
            }
       	});

    	// FILTRO: cada caracter escrito excluye los clientes con ese valor en FILTRO
        final EditText TxtFIL = (EditText) findViewById(R.id.ClientesTxtFILTRO);
    	TxtFIL.addTextChangedListener(new TextWatcher() {
      		public void afterTextChanged(Editable arg0) {}
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
            // Rebuilds vsFiltro from the whole text, so deleting a character brings its rows back.
            // Typing "AB" gives ["A","B"], which hides rows with FILTRO "A" or "B" but keeps a row
            // with FILTRO "AB".
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            	vsFiltro.clear();
                for (int i = 0; i < s.length(); ++i) {
                	vsFiltro.add(String.valueOf(s.charAt(i)));                	
                }
           	   	LeerClientes();
           }
      	});
    	
    	// LISTA CLIENTES
        ListCLI = (ListView) findViewById(R.id.ClientesLstCLI);
        ListCLI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) { 
		        // sKey holds the CLIENTE code that was stored when the row was built in
		        // LeerClientes.
		        ItemDouble xItem = (ItemDouble)parent.getAdapter().getItem(pos);
		        if (Cliente.Read(xItem.sKey)) {
		    		Intent xIntent = new Intent(getApplicationContext (),ClienteActivity.class);
		    		startActivity(xIntent);
		        }
		        else {
        			Alerta.Show(R.drawable.exclamation, "Error", Cliente.sError);
        		}
       		}
       	});
        
        // Fiscal mode is reset from configuration on each create, discarding the previous toggle
        // state.
        if (Config.bEMPFIS) {
        	Cliente.bFiscal = true;
        	sTipo  = "Fiscal";
    		BtnCOM.setImageResource(R.drawable.nfiscal);
    	}
    	else {
    		Cliente.bFiscal = false;
        	sTipo  = "Comercial";
    		BtnCOM.setImageResource(R.drawable.nfiscal_no);
    	}
        
        // Filter and order flags keep their static values between openings; here only the icons
        // and label text are synced to them.
        if (Cliente.bFiltro) {
    		BtnFIL.setImageResource(R.drawable.filter);
    	}
    	else {
    		BtnFIL.setImageResource(R.drawable.filtergray);
    	}
        
        if (Cliente.bFiscal) {
        	sTipo  = "Fiscal";
    		BtnCOM.setImageResource(R.drawable.nfiscal);
    	}
    	else {
        	sTipo  = "Comercial";
    		BtnCOM.setImageResource(R.drawable.nfiscal_no);
    	}

        if (Cliente.bOrden) {
        	sRuta  = "Ruta";
    		BtnPOB.setImageResource(R.drawable.pororden);
    	}
    	else {
        	sRuta  = "Poblacion";
    		BtnPOB.setImageResource(R.drawable.porpostal);
    	}

      }

      /**
       * Message what 0 shows the pending alert under a fresh id; other values are ignored.
       */
      public Handler xHandler = new Handler() {
   		public void handleMessage(Message xMessage) {  
   			super.handleMessage(xMessage); 
   			switch (xMessage.what){
   				case  0:  showDialog(++iShow); break;
   			}
   		}
      };

   	// Escapa las comillas simples para usar el valor dentro de un literal SQL
   	private static String SqlTexto(String sValor) {
   		// Doubles single quotes so the value stays inside its SQL literal, e.g. a'b becomes a''b;
   		// null stays null, which string concatenation then writes as the text null.
   		return sValor == null ? null : sValor.replace("'", "''");
   	}

   	private void LeerClientes() {
     	// COMERCIAL/FISCAL
    	final TextView LblCOM = (TextView) findViewById(R.id.ClientesLblFISCAL);
    	// Label shows the current modes, e.g. "Comercial/Poblacion".
    	LblCOM.setText(sTipo + "/" + sRuta);
		Sqlite xDbInn = null;
		try {
		    xList.clear();
		    
			xDbInn = new Sqlite(Global.xEmpresa.DbInn());

			// autorecarga
			if(Global.bAutoVenta) {
				// The autorecarga client goes first, with the red icon and "AUTORECARGA" in place
				// of the town.
				xDbInn.ExecuteQuery("SELECT * FROM CLI WHERE CLIENTE = '" + SqlTexto(Global.sClienteAut) + "'"); 
				if (xDbInn.MoveToNext()) {
				    xList.add(new ItemDouble(R.drawable.userred, xDbInn.getString("CLIENTE"), xDbInn.getString("CLIENTE"), "", xDbInn.getString("NOMBRE"), "AUTORECARGA"));        
				}        
				xDbInn.CursorClose();				
			}
            // después los demás clientes de la ruta
			String sSql;
    	    
	    	// Route "ALL" lists every client except the autorecarga one, which is already at the
	    	// top; any other code lists only clients whose ZONA matches.
	    	if ("ALL".equals(Ruta.sCodigo)) {
	    		sSql = "SELECT * FROM CLI WHERE CLIENTE <>'" + SqlTexto(Global.sClienteAut) + "'";
	    	}
	    	else {
	    		sSql = "SELECT * FROM CLI WHERE ZONA = '" + SqlTexto(Ruta.sCodigo) + "'";
	    	}
	    	
	    	// The filter keeps only visit states N and P, so visited clients (S) drop out; the
	    	// ordering is chosen the same way with or without it.
	    	if (Cliente.bFiltro) {
	    		sSql += " AND (VISITADOSN = 'N' OR VISITADOSN = 'P')";
	    		if (Cliente.bOrden) {
		    		sSql += " ORDER BY ORDEN, POBLACION";
			    }
	    		else {
	    			sSql += " ORDER BY POBLACION, NOMBRE";
	    		}
	    	}
	    	else {
			    if (Cliente.bOrden) {
				    sSql += " ORDER BY ORDEN, POBLACION";
			   }
			   else {
					sSql += " ORDER BY POBLACION, NOMBRE";
				}
	    	}  
		    xDbInn.ExecuteQuery(sSql);
	    	while (xDbInn.MoveToNext()) {
	    		Boolean bOki = true;
	    		// A blank FILTRO is never excluded, and rows are dropped only when at least one
	    		// character has been typed.
	    		String sFiltro = xDbInn.getString("FILTRO").trim();
	    		if (vsFiltro.size()>0 && !sFiltro.equals("")) {	    		
	    		  	for(int i=0; i<vsFiltro.size(); i++) {
	    		  		if (sFiltro.equals(vsFiltro.get(i))) {
	    		  			bOki = false;
	    		  			break;
	    		  		}
	    		  	} 
	    		}
	    		if (bOki) {
		    		String sVisitado = xDbInn.getString("VISITADOSN");
		    		String sNombre = xDbInn.getString("NOMBRE");
		    		// In commercial mode the shown name is CONTACTO, or NOMBRE prefixed with "* "
		    		// when CONTACTO is empty.
		    		if(!Cliente.bFiscal) {
		    			if (xDbInn.getString("CONTACTO").equals("")) {
		    				sNombre = "* "+ sNombre; 
		    			}
		    			else {
		    				sNombre = xDbInn.getString("CONTACTO");
		    			}
		    		}
		    		// Icon by visit state: S gray, P blue, any other value green.
		    		if (sVisitado.equals("S")) {
		    		    xList.add(new ItemDouble(R.drawable.usergray, xDbInn.getString("CLIENTE"), xDbInn.getString("CLIENTE"), "", sNombre, xDbInn.getString("POBLACION")));        
		    		}
		    		else if (sVisitado.equals("P")) {
		    		    xList.add(new ItemDouble(R.drawable.userblue, xDbInn.getString("CLIENTE"), xDbInn.getString("CLIENTE"), "", sNombre, xDbInn.getString("POBLACION")));        
		    		}
		    		else {
		    			xList.add(new ItemDouble(R.drawable.usergreen, xDbInn.getString("CLIENTE"), xDbInn.getString("CLIENTE"), "", sNombre, xDbInn.getString("POBLACION")));        
		    		}
	    		}
	    	}
		    xDbInn.CursorClose();
		 }
   	     catch(Exception Exc) {
   	    	 // On failure the transaction flag is cleared before the finally block closes the
   	    	 // database, and the error text is shown in an alert.
   	    	 if (xDbInn!=null)
   	    		 xDbInn.bTransaction = false;
			 Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
		 }
   	     finally {
			 // Runs on both success and failure, so the database is closed whatever the query did.
			 if (xDbInn!=null)
				 xDbInn.BaseClose();
		 }

		// Runs even after an error, so the list shows the rows collected before the failure.
		AdapterDouble xAdapter = new AdapterDouble(getApplicationContext(),xList);
		ListCLI.setAdapter(xAdapter);
		
   	}
   	
}
