/*
 * Shows the last recorded sales of the current article to the current client, read from the HIS
 * table of the company's database. onCreate fills the header from Pedido.xArticulo, showing the
 * purchase price and tariffs only when Config flags allow it. LeerUltimos then turns the single
 * history row into up to five list items for an AdapterUltimo. The activity registers itself as
 * Global.xActivity. Its handler and onCreateDialog show whatever alert Alerta.getAlerta() holds
 * when a message with what 0 arrives.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterUltimo;
import pkg.brideria.layout.ItemUltimo;
import pkg.brideria.util.Util;

public class UltimosActivity extends Activity
{

    /**
     * Counter that gives each shown dialog a new id. The legacy showDialog calls onCreateDialog
     * only once per id, so reusing an id would show the first cached alert again.
     */
    private int iShow = 0;
    public Handler xHandler = new Handler() {
    	
	    @Override public void handleMessage(Message msg) {
	    	
	        super.handleMessage(msg);
	        
	        // Only what 0 is handled; any other message is ignored.
	        switch(msg.what){
	        case 0:
	            UltimosActivity.this.showDialog(++iShow);
	            break;
	        }
	        
	    }
	};
    
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		
		// Stays null when Alerta has no pending alert, and null is then what onCreateDialog
		// returns.
		AlertDialog xAlert = null;
		TAlerta xAlerta;
	    
	    xAlerta = Alerta.getAlerta();
	    if(xAlerta != null)
	    {
		    switch(xAlerta.iDialogo)
		    {
		 
			    // iDialogo PREGUNTA gives a Si/No dialog; both buttons only close it.
			    case Alerta.PREGUNTA: 
			    	
			    	xAlert = new AlertDialog.Builder(this)
	                .setIcon(xAlerta.iIcono)
	                .setTitle(xAlerta.sTitulo)
	                .setMessage(xAlerta.sTexto)
	
	                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) { }
	                })
	                
	                .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) { }
	                })
	                
	                .create();
			    	
			    	break;
			    	
			    // Any other dialog kind gets a single Ok button that just closes the dialog.
			    default:
			    	
			    	xAlert = new AlertDialog.Builder(this)
	                .setIcon(xAlerta.iIcono)
	                .setTitle(xAlerta.sTitulo)
	                .setMessage(xAlerta.sTexto)
	                
	                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) { }
	                })
	                
	                .create();
			    	
		    }
		    
	    }
	    
		return xAlert;
	
	}
	
	@Override public void onStart() {
		
		super.onStart();
		
		// Set again in onStart so the global points here whenever this screen comes back to the
		// front, not only on first creation.
		Global.xActivity = this;
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    
	    setContentView(R.layout.ultimos);
	    
	    Global.xActivity = this;
	    
	    TextView LblPVC = (TextView) findViewById(R.id.UltimosLblPVC);
	    TextView TxtPVC = (TextView) findViewById(R.id.UltimosTxtPVC);
	    
	    // The purchase price is shown only when Config.bJEFVEN is set. Otherwise it is hidden but
	    // still filled with "0.0", and INVISIBLE keeps its space in the layout.
	    if(Config.bJEFVEN)
	    {	
	    	TxtPVC.setText(String.valueOf(Pedido.xArticulo.dPvpCompra));
	    	TxtPVC.setVisibility(TextView.VISIBLE);
	    	LblPVC.setVisibility(TextView.VISIBLE);
	    }
	    else
	    {
	      	TxtPVC.setText("0.0");
	      	TxtPVC.setVisibility(TextView.INVISIBLE);
	    	LblPVC.setVisibility(TextView.INVISIBLE);
	    }
	   
	    TextView TxtIVA = (TextView) findViewById(R.id.UltimosTxtIVA);     
	    TxtIVA.setText(String.valueOf(Pedido.xArticulo.dPorIva));
	    
	    TextView LblTRF = (TextView) findViewById(R.id.UltimosLblTRF);
	    TextView TxtTRF = (TextView) findViewById(R.id.UltimosTxtTRF);
	    
	    if(Config.bVERTRF)
	    {	
		    // Only articles whose sTarFactura is "C" list their three tariffs; any other value
		    // shows the fixed text "D0 = 0".
		    if(Pedido.xArticulo.sTarFactura.equals("C"))
		    	TxtTRF.setText("T1: " + String.valueOf(Pedido.xArticulo.dTarifa1) + "  T2: " + String.valueOf(Pedido.xArticulo.dTarifa2) + "  T3: " + String.valueOf(Pedido.xArticulo.dTarifa3));
	    	else
		    	TxtTRF.setText("D0 = 0");
		    	
	    	TxtTRF.setVisibility(TextView.VISIBLE);
	    	LblTRF.setVisibility(TextView.VISIBLE);
	    }
	    else
	    {
	      	TxtTRF.setText("T1: 0" + "  T2: " + "0" + "  T3: " + "0");
	      	TxtTRF.setVisibility(TextView.INVISIBLE);
	    	LblTRF.setVisibility(TextView.INVISIBLE);
	    }
	    
        final ImageButton BtnEXI = (ImageButton) findViewById(R.id.UltimosBtnEXI);
        BtnEXI.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) 
        { 
        	finish();
        }});
	
    	LeerUltimos();
        
	}
	
    /**
     * Loads the history for the current client and article and binds it to the list. Any exception
     * is reported through Alerta with its text, and the list is still built from whatever items
     * were collected before the failure, possibly none.
     */
    private void LeerUltimos()
    {
    	
 	   ArrayList<ItemUltimo> xList = new ArrayList<ItemUltimo>();
 	   ItemUltimo xItem;
 	   Sqlite xDbInn = null;
    	
    	try
    	{
    		
			TextView TxtCODIGO = (TextView) findViewById(R.id.UltimosLblCODIGO);
			TextView TxtDESCRIPCION = (TextView) findViewById(R.id.UltimosLblDESCRIPCION);
			
			TxtCODIGO.setText(Pedido.xArticulo.sCodigo);
			TxtDESCRIPCION.setText(Pedido.xArticulo.sDescripcion);
      		
			// DbInn() of the current company names the database to open; the finally block closes
			// it again on every path.
			xDbInn = new Sqlite(Global.xEmpresa.DbInn());

	      	// Deposit articles also match on the supplier code in the DEPOSITO column, so their
	      	// history is kept per deposit.
	      	if(Pedido.xArticulo.bDeposito)
	      		xDbInn.ExecuteQuery("SELECT * FROM HIS WHERE CLIENTE = '" + Cliente.sCodigo + "' AND ARTICULO = '" + Pedido.xArticulo.sCodigo + "' AND DEPOSITO = '" + Pedido.xArticulo.sProveedor + "'");
	      	else
	      		xDbInn.ExecuteQuery("SELECT * FROM HIS WHERE CLIENTE = '" + Cliente.sCodigo + "' AND ARTICULO = '" + Pedido.xArticulo.sCodigo + "'");
    		
   	      	// The history row holds up to five previous sales; an all-zero date marks an empty slot
   	      	if(xDbInn.MoveToNext())
	      	{

	      		// Each slot is tested on its own, so an empty slot does not hide later ones. Items
	      		// appear in slot order 1 to 5.
	      		if(!xDbInn.getString("ULTFEC1").equals("00000000"))
	      		{	
	    	    		xItem = new ItemUltimo();

	    	    		// The stored date passes through Util.DateInverter before display. The
	    	    		// other columns are copied as raw strings.
	    	    		xItem.sFecha = Util.DateInverter(xDbInn.getString("ULTFEC1"));
	    	    		xItem.sAlbaran = xDbInn.getString("ULTALB1");
	    	    		xItem.sCajas = xDbInn.getString("ULTCAJ1");
	    	    		xItem.sPiezas = xDbInn.getString("ULTPIE1");
	    	    		xItem.sKilos = xDbInn.getString("ULTKIL1");
	    	    		xItem.sPvp = xDbInn.getString("ULTPVP1");
	    	    		xItem.sBnf = xDbInn.getString("ULTBON1");
	    	    		// The discount columns put the discount number first and the slot number
	    	    		// last, e.g. ULTDTO13 is discount 1 of slot 3.
	    	    		xItem.sDto1 = xDbInn.getString("ULTDTO11");
	    	    		xItem.sDto2 = xDbInn.getString("ULTDTO21");
	    	    		xItem.sLote = xDbInn.getString("ULTLOT1");
	 
	    	    		xList.add(xItem);
	      		}
	      		
	      		if(!xDbInn.getString("ULTFEC2").equals("00000000"))
	      		{	
	    	    		xItem = new ItemUltimo();

	    	    		xItem.sFecha = Util.DateInverter(xDbInn.getString("ULTFEC2"));
	    	    		xItem.sAlbaran = xDbInn.getString("ULTALB2");
	    	    		xItem.sCajas = xDbInn.getString("ULTCAJ2");
	    	    		xItem.sPiezas = xDbInn.getString("ULTPIE2");
	    	    		xItem.sKilos = xDbInn.getString("ULTKIL2");
	    	    		xItem.sPvp = xDbInn.getString("ULTPVP2");
	    	    		xItem.sBnf = xDbInn.getString("ULTBON2");
	    	    		xItem.sDto1 = xDbInn.getString("ULTDTO12");
	    	    		xItem.sDto2 = xDbInn.getString("ULTDTO22");
	    	    		xItem.sLote = xDbInn.getString("ULTLOT2");
	 
	    	    		xList.add(xItem);
	      		}
	      		
	      		if(!xDbInn.getString("ULTFEC3").equals("00000000"))
	      		{	
	    	    		xItem = new ItemUltimo();

	    	    		xItem.sFecha = Util.DateInverter(xDbInn.getString("ULTFEC3"));
	    	    		xItem.sAlbaran = xDbInn.getString("ULTALB3");
	    	    		xItem.sCajas = xDbInn.getString("ULTCAJ3");
	    	    		xItem.sPiezas = xDbInn.getString("ULTPIE3");
	    	    		xItem.sKilos = xDbInn.getString("ULTKIL3");
	    	    		xItem.sPvp = xDbInn.getString("ULTPVP3");
	    	    		xItem.sBnf = xDbInn.getString("ULTBON3");
	    	    		xItem.sDto1 = xDbInn.getString("ULTDTO13");
	    	    		xItem.sDto2 = xDbInn.getString("ULTDTO23");
	    	    		xItem.sLote = xDbInn.getString("ULTLOT3");
	 
	    	    		xList.add(xItem);
	      		}
	      		
	      		if(!xDbInn.getString("ULTFEC4").equals("00000000"))
	      		{	
	    	    		xItem = new ItemUltimo();

	    	    		xItem.sFecha = Util.DateInverter(xDbInn.getString("ULTFEC4"));
	    	    		xItem.sAlbaran = xDbInn.getString("ULTALB4");
	    	    		xItem.sCajas = xDbInn.getString("ULTCAJ4");
	    	    		xItem.sPiezas = xDbInn.getString("ULTPIE4");
	    	    		xItem.sKilos = xDbInn.getString("ULTKIL4");
	    	    		xItem.sPvp = xDbInn.getString("ULTPVP4");
	    	    		xItem.sBnf = xDbInn.getString("ULTBON4");
	    	    		xItem.sDto1 = xDbInn.getString("ULTDTO14");
	    	    		xItem.sDto2 = xDbInn.getString("ULTDTO24");
	    	    		xItem.sLote = xDbInn.getString("ULTLOT4");
	 
	    	    		xList.add(xItem);
	      		}


	      		if(!xDbInn.getString("ULTFEC5").equals("00000000"))
	      		{	
	    	    		xItem = new ItemUltimo();

	    	    		xItem.sFecha = Util.DateInverter(xDbInn.getString("ULTFEC5"));
	    	    		xItem.sAlbaran = xDbInn.getString("ULTALB5");
	    	    		xItem.sCajas = xDbInn.getString("ULTCAJ5");
	    	    		xItem.sPiezas = xDbInn.getString("ULTPIE5");
	    	    		xItem.sKilos = xDbInn.getString("ULTKIL5");
	    	    		xItem.sPvp = xDbInn.getString("ULTPVP5");
	    	    		xItem.sBnf = xDbInn.getString("ULTBON5");
	    	    		xItem.sDto1 = xDbInn.getString("ULTDTO15");
	    	    		xItem.sDto2 = xDbInn.getString("ULTDTO25");
	    	    		xItem.sLote = xDbInn.getString("ULTLOT5");
	 
	    	    		xList.add(xItem);
	      		}
	      		
	      	}
	      	
	      	xDbInn.CursorClose();
        	
    	}
    	catch(Exception Exc) 
    	{ 
			// The transaction flag is cleared before BaseClose runs in the finally block.
			if(xDbInn!=null) xDbInn.bTransaction = false; 
    		Alerta.Show(R.drawable.exclamation, "Error", Exc.toString()); 
    	} 
    	finally { if(xDbInn!=null) xDbInn.BaseClose(); }
    	
    	

    	// The adapter receives the application context rather than this activity.
    	final AdapterUltimo xAdapter = new AdapterUltimo(getApplicationContext(), xList);
         
    	final ListView ListART = (ListView) findViewById(R.id.UltimosLstART);
    	ListART.setAdapter(xAdapter);          
    	
    }

    
}
