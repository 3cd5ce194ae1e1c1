/*
 * Lists the saved envios from the company's output database and lets the user generate one by
 * tapping it. LeerEnvios fills the list once, in onCreate. A row tap stores its number in
 * Envio.iEnvio and raises a GENENV question, which onCreateDialog turns into a Si/No dialog. Si
 * runs Envio.Procesar on that number and closes the screen. Each dialog is built from the alert
 * returned by Alerta.getAlerta, and the handler shows it under a new id.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brideria.global.Alerta;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Envio;
import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterSingle;
import pkg.brideria.layout.ItemSingle;
import pkg.brideria.util.Util;

public class EnviosActivity extends Activity  {

   private ListView ListENV;		
   private ArrayList<ItemSingle> xList = new ArrayList<ItemSingle>();

   /**
    * Option code carried by the confirmation question and matched in the Si handler of
    * onCreateDialog.
    */
   private static final int GENENV = 0 ;
   /**
    * Dialog id counter. Incrementing it before each showDialog gives every alert a new id, so
    * Android calls onCreateDialog again instead of reusing a dialog cached under an earlier id,
    * and the current alert's text is shown.
    */
   private int iShow = 0 ;

   public Handler xHandler = new Handler() 
   {
		 @Override
		 public void handleMessage(Message msg) 
		 {
			 super.handleMessage(msg);

			 // Only message 0 is handled; other codes are ignored.
			 switch (msg.what) {
			    case 0:
			    	showDialog(++iShow) ;
			    break;
			 }	
		 }
   };

  @Override
  protected Dialog onCreateDialog(int id) {

	   // With no pending alert, no dialog is built. An iDialogo of PREGUNTA gives a Si/No question; any
	   // other value gives a single Ok notice.
	   TAlerta xAlerta = Alerta.getAlerta() ;
		if (xAlerta != null) {
		   switch (xAlerta.iDialogo) {
		      case Alerta.PREGUNTA:
		  	     return new AlertDialog.Builder(this)
		             .setIcon(xAlerta.iIcono)
		             .setTitle(xAlerta.sTitulo)
		             .setMessage(xAlerta.sTexto)
		             .setPositiveButton("Si", new DialogInterface.OnClickListener() 
		              {
		        	      public void onClick(DialogInterface dialog, int id) 
		        	      {
		        	    	 // Only GENENV acts. It processes the envio stored in Envio.iEnvio
		        	    	 // when the row was tapped.
		        	    	 switch (xAlerta.iOpcion) {
		        	    	    case GENENV:
		        	    	    	// Generar Envio
		        	    	 	    Envio.Procesar(Global.xEmpresa.sEmpresa+".out.db",Envio.iEnvio,true);
			        			    finish(); 
   	        	    	   	  break ;
		                     }
		                  }
		              })
		              .setNegativeButton("No", new DialogInterface.OnClickListener() 
		               {
		                   public void onClick(DialogInterface dialog, int id) 
		                   {
		              	 
		                   }
		              })
		              .create();
		       default: 
		    	   return new AlertDialog.Builder(this)
		    	       .setIcon(xAlerta.iIcono)
		    	       .setTitle(xAlerta.sTitulo)
		    	       .setMessage(xAlerta.sTexto)
		    	       .setNeutralButton("Ok", new DialogInterface.OnClickListener() 
		    	        {
		    	             public void onClick(DialogInterface dialog, int id) 
		    	             {
		    	             
		    	             }
		    	        })
		    	        .create();
	       }
	   	} else {
	   	   return null ;
	   }
   }
	
  @Override
  public void onStart() 
  {
	  super.onStart() ;
      // Reset on every start, so the shared current-activity reference points back here after
      // another screen has replaced it.
      Global.xActivity = this;
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
     super.onCreate(savedInstanceState) ;

     requestWindowFeature(Window.FEATURE_NO_TITLE); 
     setContentView(R.layout.envios);
		
     Global.xActivity = this ;
	
     ImageButton BtnEXI = (ImageButton)findViewById(R.id.EnviosBtnEXI) ;
	
     BtnEXI.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
           finish(); 
     }});
	
     ListENV = (ListView)findViewById(R.id.EnviosLstENV) ;
	
     ListENV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
           // parseInt throws NumberFormatException if the item key is not a whole number. The
           // value must be stored before the question is shown, because the Si handler reads it
           // later.
           Envio.iEnvio = Integer.parseInt(((ItemSingle) parent.getAdapter().getItem(position)).sKey)   ;
           Alerta.Show(GENENV,R.drawable.question,"Confirmacion","Desea Generar el Envio");
		}
     });
	
     // Leer Envios
     LeerEnvios() ;
   }
	
   private void LeerEnvios() {
      Sqlite xDbOut = null ;
	
	  try {
	        // xList is a field, so it is emptied first; otherwise rows would be duplicated if the
	        // method ran again.
	        xList.clear() ;
			 
	        xDbOut = new Sqlite(Global.xEmpresa.DbOut())  ;
	        xDbOut.ExecuteQuery("SELECT * FROM ENVIOS ORDER BY ENVIO")  ;
				
			while (xDbOut.MoveToNext()) {
			   // The middle text joins the FACTURAS, PEDIDOS, COBROS and INCIDENCIAS values with
			   // dots, e.g. 3, 2, 0 and 1 give 3.2.0.1.
			   xList.add(new ItemSingle(R.drawable.envios,
					                    xDbOut.getString("ENVIO"),
				                        xDbOut.getString("FACTURAS")+"."+xDbOut.getString("PEDIDOS")+"."+xDbOut.getString("COBROS")+"."+xDbOut.getString("INCIDENCIAS"),
				                        xDbOut.getString("ENVIO") + " " + Util.DateInverter(xDbOut.getString("FECHA")) + " " + Util.HoraFormat(xDbOut.getString("HORA")))) ; 
			}
			
			xDbOut.CursorClose() ;

     } catch (Exception exc) {
         // On failure the transaction flag is cleared and CursorClose is skipped; only BaseClose
         // in the finally block runs.
         if (xDbOut != null) {
        	 xDbOut.bTransaction = false ;
         }
	     Alerta.Show(R.drawable.exclamation,"Error",exc.toString()) ;
	
	 } finally {
	     if (xDbOut != null) {
	    	 xDbOut.BaseClose() ;
	     }
	 }
  		
	 // The adapter is set even after an error, showing whatever rows were read before it, possibly
	 // none.
	 AdapterSingle xAdapter = new AdapterSingle(getApplicationContext(),xList);
	 ListENV.setAdapter(xAdapter) ;
   }  
}
