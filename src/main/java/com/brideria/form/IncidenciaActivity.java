/*
 * Records an incident for the current customer and lists the customer's earlier ones. onCreate
 * fills the type spinner from table INC of the inbound base and preselects the last saved type,
 * then LeerIncidencias loads the customer's INCSAL rows with PROTEGIDO 'N' from the outbound base.
 * The save button writes the chosen type code and the observation through Incidencia.New, marks
 * the customer visited on the same connection, remembers the chosen type, and closes the screen.
 * Each database step opens its own Sqlite and closes it in a finally block. Errors go through
 * Alerta, whose dialogs come from xHandler and onCreateDialog.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Global;
import com.brideria.global.Incidencia;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterSingle;
import pkg.brideria.layout.ItemSingle;

public class IncidenciaActivity extends Activity {
  /**
   * Dialog id counter, reset in onCreate; each alert takes the next id so showDialog builds a new
   * dialog rather than reusing a cached one.
   */
  private int iShow;
  
  public Handler xHandler = new Handler(){
	        public void handleMessage(Message msg) {
	          super.handleMessage(msg);
	          switch (msg.what) {
				case 0:
					showDialog(++iShow);
					break;
			}
          }        
  } ;
  
  @Override
  protected Dialog onCreateDialog(int id) {
        // Ignores the id and builds from the alert Alerta holds: PREGUNTA gets Si/No, any other
        // kind a single Ok, and no alert gives null.
        final TAlerta xAlerta = Alerta.getAlerta();
        if(xAlerta!= null) {
              switch(xAlerta.iDialogo) {
              case Alerta.PREGUNTA:
                    return new AlertDialog.Builder(this)
                           .setIcon(xAlerta.iIcono)
                           .setTitle(xAlerta.sTitulo)
                           .setMessage(xAlerta.sTexto)
                           .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
                                 }
                         })
                           .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
                                 }
                          })
                           .create();
              default:
                    //NEUTRO
                    return new AlertDialog.Builder(this)
                           .setIcon(xAlerta.iIcono)
                           .setTitle(xAlerta.sTitulo)
                           .setMessage(xAlerta.sTexto)
                           .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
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
  	  // Re-set on each start so Global.xActivity refers to this screen again when it comes back to
  	  // the front.
  	  Global.xActivity = this;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.iShow = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.incidencia);
        
        Global.xActivity = this;
       
        final Spinner SpiTIPO = (Spinner) findViewById(R.id.IncidenciaSpiTIPO);
        
        ImageButton BtnEXI = (ImageButton) findViewById(R.id.IncidenciaBtnEXI);
       
        BtnEXI.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                    IncidenciaActivity.this.finish();
              }
        });
  
        ImageButton BtnOKI = (ImageButton) findViewById(R.id.IncidenciaBtnOKI);
        BtnOKI.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	// Kept null until opened, so the catch and finally blocks only touch a connection
            	// that was created.
            	Sqlite xDbOut = null;
  		      	try {
	            	// Spinner items are "CODIGO-DESCRIPCION", so the code is the text before the
	            	// first dash. For example, "05-Cerrado" gives "05". With no types there is no
	            	// selection, and the error is shown like a failed save.
	            	String sCodigo = SpiTIPO.getSelectedItem().toString().split("-")[0];
    	  			xDbOut = new Sqlite(Global.xEmpresa.DbOut());
            	
	            	final EditText TxtOBS = (EditText) findViewById(R.id.IncidenciaTxtOBSERVACION);
	            	// The incident and the visit mark both go through this one outbound connection
	            	// before finally closes it.
	            	Incidencia.New(xDbOut, sCodigo, TxtOBS.getText().toString(), "N");
	            	// The whole spinner text is kept, not just the code, because onCreate
	            	// preselects by comparing whole entries.
	            	Incidencia.sUltSeleccion = SpiTIPO.getSelectedItem().toString();
	                
					Cliente.Visitado(xDbOut);
					
  		      	} catch (Exception Exc) {
	      	   		//--- Rolback
  		      		if(xDbOut!=null) xDbOut.bTransaction = false;
  		      		Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
	      		} finally {
		 	   		if(xDbOut!=null) xDbOut.BaseClose();
  		      	}          	
              	
   		        // Reached after success and after a caught error alike, so the screen closes
   		        // either way once any error has been passed to Alerta.
   		        IncidenciaActivity.this.finish();
              }
        });
  
        ArrayList<String> xTipos = new ArrayList<String>();		    				                          		
        
        Sqlite xDbInn = null;
      	try {
      		xDbInn = new Sqlite(Global.xEmpresa.DbInn());
      		// Rows ordered by CODIGO become spinner entries in the CODIGO-DESCRIPCION form that
      		// the save handler splits.
      		xDbInn.ExecuteQuery("SELECT * FROM INC ORDER BY CODIGO");
      		 while(xDbInn.MoveToNext()){
      			xTipos.add(xDbInn.getString("CODIGO") + "-" + xDbInn.getString("DESCRIPCION"));
      		 }
      		// Only the cursor is closed here; the base itself is closed in finally on both paths.
      		xDbInn.CursorClose();
      		
      	} catch (Exception Exc) {
       		//--- Rolback
      		if(xDbInn!=null) xDbInn.bTransaction = false;
      		Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
      	} finally {
 	   		if(xDbInn!=null) xDbInn.BaseClose();
      	}
        
       	// If reading failed, xTipos holds only the rows read before the error, and an empty
       	// spinner leaves nothing to save.
       	ArrayAdapter<String> xAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, xTipos);
        SpiTIPO.setAdapter(xAdapter);
              
        // Selects the first entry equal to the last saved text; with no match the spinner keeps
        // its default first entry.
        if(Incidencia.sUltSeleccion!="") { 
        	for(int i=0;i<xTipos.size();i++)
        		if(xTipos.get(i).equals(Incidencia.sUltSeleccion)) {
        			SpiTIPO.setSelection(i);
        			break;
        		}
        	
        }
        
        // Runs after the spinner is set up and reads through its own outbound connection.
        LeerIncidencias();        
  }
           
    /**
     * Fills the incident list with one ItemSingle per INCSAL row, holding the information icon,
     * LINEA, CODIGO and DESCRIPCION. Because the adapter is built after the catch, a failure still
     * shows the rows read before it.
     */
    private void LeerIncidencias() { 
    	final ArrayList<ItemSingle> xList = new ArrayList<ItemSingle>();
    	final ListView ListINC = (ListView) findViewById(R.id.IncidenciaLstINC);
    	Sqlite xDbOut = null;
      	try {
    		xList.clear();
    		xDbOut = new Sqlite(Global.xEmpresa.DbOut());
    		// Quotes are doubled so the customer code stays a literal
    		xDbOut.ExecuteQuery("SELECT * FROM INCSAL WHERE CLIENTE='" + String.valueOf(Cliente.sCodigo).replace("'", "''") + "' AND PROTEGIDO='N' ORDER BY LINEA");
    		// Rows arrive in LINEA order, limited to this customer's unprotected incidents.
    		while(xDbOut.MoveToNext())
    			xList.add(new ItemSingle(R.drawable.information,xDbOut.getString("LINEA"), xDbOut.getString("CODIGO"), xDbOut.getString("DESCRIPCION")));
    		
    		xDbOut.CursorClose();
      	} catch (Exception Exc) {
      		//--- Rolback
      		if(xDbOut!=null) xDbOut.bTransaction = false;
      		Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
      	} finally {
 	   		if(xDbOut!=null) xDbOut.BaseClose();
      	}

        final AdapterSingle xAdapter = new AdapterSingle(getApplicationContext(), xList);
        ListINC.setAdapter(xAdapter);
    }
}
