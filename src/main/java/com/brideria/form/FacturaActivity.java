/*
 * Lists FACCAB rows from the output database, either all of them or those of one day picked with
 * the previous/next buttons, and shows the sum of their totals. iDias holds the day offset, and
 * the FacturaLblFEC label doubles as the filter switch: the text "00" means no date filter.
 * LeerFacturas rebuilds the list and the total on every onStart, so returning from the detail
 * screen refreshes them. Tapping a row loads its header into the shared Factura state and opens
 * FacturadetActivity, which reads that state.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Config;
import com.brideria.global.Factura;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterDouble;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

public class FacturaActivity extends Activity  {

   private ListView ListFAC ;
   /**
    * Dialog id counter. Each showDialog gets a new id, so onCreateDialog builds a fresh dialog
    * from the current alert.
    */
   private int iShow = 0 ;
   /**
    * Offset in days, stepped by the ANT and POS buttons and passed to Util.FechaSistema to pick
    * the filtered day; ALL resets it to 0.
    */
   private int iDias = 0 ;

   public Handler xHandler = new Handler() 
   {
		 @Override
		 public void handleMessage(Message msg) 
		 {
			 super.handleMessage(msg);

			 switch (msg.what) {
			    case 0:
			    	showDialog(++iShow) ;
			    break;
			 }	
		 }
   };

  @Override
  protected Dialog onCreateDialog(int id) {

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
		        	    	 switch (xAlerta.iOpcion) {
		        	    	    case 0:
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
      // Reset on every start so the shared current-activity reference points back here after
      // FacturadetActivity has set it to itself.
      Global.xActivity = this;
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      
      // Refrescar las Facturas
      LeerFacturas() ;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState) ;

    requestWindowFeature(Window.FEATURE_NO_TITLE); 
    setContentView(R.layout.factura);

    Global.xActivity = this ;
	
    final TextView LblFEC = (TextView)findViewById(R.id.FacturaLblFEC) ;
	// Starts in all-dates mode. onCreate does not load the list itself, because the onStart that
	// follows does.
	LblFEC.setText("00") ;
	
    ImageButton BtnEXI = (ImageButton)findViewById(R.id.FacturaBtnEXI) ;
	
    BtnEXI.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {
          finish(); 
    }});

    ImageButton BtnANT = (ImageButton)findViewById(R.id.FacturaBtnANT) ;
	
    BtnANT.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {
    	  iDias -=1 ;
    	  // ANT and POS always write a date fragment, never "00". Reaching offset 0 this way
    	  // therefore filters by today instead of showing everything; only ALL restores the
    	  // unfiltered view.
    	  LblFEC.setText(Util.FechaSistema(iDias).substring(6)) ;
    	  LeerFacturas() ;
     }});
	
    ImageButton BtnPOS = (ImageButton)findViewById(R.id.FacturaBtnPOS) ;
	
    BtnPOS.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {
     	  iDias +=1 ;
     	  LblFEC.setText(Util.FechaSistema(iDias).substring(6)) ;
    	  LeerFacturas() ;
     }});
	
    ImageButton BtnALL = (ImageButton)findViewById(R.id.FacturaBtnALL) ;
	
    BtnALL.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {
       	  iDias = 0 ;
    	  LblFEC.setText("00") ;
     	  LeerFacturas() ;
     }});
	
    ListFAC = (ListView)findViewById(R.id.FacturaLstFAC) ;
	
    ListFAC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       public void onItemClick(AdapterView parent, View v, int position, long id) {
          
    	   // ReadCabecera fills the static Factura fields from the row key. The detail screen
    	   // opens only when it returns true, and it relies on those fields being set.
    	   if (Factura.ReadCabecera(((ItemDouble) parent.getAdapter().getItem(position)).sKey)) {
              Intent xIntent = new Intent(getApplicationContext(), FacturadetActivity.class);
              startActivity(xIntent);
    	   }
       }
    });
  }
	
  private void LeerFacturas() {
     ArrayList<ItemDouble> xList = new ArrayList<ItemDouble>() ; 
     TextView LblFEC = (TextView)findViewById(R.id.FacturaLblFEC) ;
     TextView TxtTOT = (TextView)findViewById(R.id.FacturaTxtTOT) ; 
     double dTotal   = 0 ;
     Sqlite xDbOut   = null ;
	
 	 try {  
		 xDbOut = new Sqlite(Global.xEmpresa.DbOut())  ;
		 
		 // The label text, not iDias, decides the filter. "00" lists every row; any other text
		 // keeps only rows whose FECHA equals FechaSistema(iDias).
		 if (LblFEC.getText().toString().equals("00")) {
			xDbOut.ExecuteQuery("SELECT * FROM FACCAB ORDER BY FACTURA")  ;
		 } else {
		    xDbOut.ExecuteQuery("SELECT * FROM FACCAB WHERE FECHA = '"+Util.FechaSistema(iDias)+"' ORDER BY FACTURA")  ;
	  	 }
				
		 while (xDbOut.MoveToNext()) {
			int    iIcon = R.drawable.reloj ;
			String sNUM  = "" ;
			 
	     	// A row counts as pending only when ENVIO is 0 or less and ANULADA is not "S". Sent or
	     	// annulled rows get the sent icons.
	     	if (xDbOut.getInt("ENVIO") <= 0 && !xDbOut.getString("ANULADA").equals("S")) {
				if (xDbOut.getString("TIPO").equals("Factura")) {
				    sNUM  = xDbOut.getString("SERIENUMERO") ;	
				    iIcon = R.drawable.factura  ;
	            } else {
				    iIcon  = R.drawable.albaran ;
				    // Non-Factura rows put the first three characters of Config.sVENNUM in place
				    // of the number's first character, e.g. "ABCD" and "X0042" give "ABC0042". A
				    // sVENNUM shorter than three characters or an empty SERIENUMERO throws, and
				    // the catch below handles it.
				    sNUM  = Config.sVENNUM.substring(0,3)+xDbOut.getString("SERIENUMERO").substring(1) ;
	  	        }
			} else {
			    if (xDbOut.getString("TIPO").equals("Factura")) {
				    iIcon  = R.drawable.facturaenviada ;
			  	    sNUM  = xDbOut.getString("SERIENUMERO") ;	
			    } else {
				    iIcon  = R.drawable.albaranenviado ;
				    sNUM  = Config.sVENNUM.substring(0,3)+xDbOut.getString("SERIENUMERO").substring(1) ;	
	 			}
			}
				
			xList.add(new ItemDouble(iIcon,
									 xDbOut.getString("FACTURA"),
		                             xDbOut.getString("CLIENTE"),
		                            
		                             Util.DoubleString(xDbOut.getDouble("TOTAL"),2),
		                             xDbOut.getString("NOMBRE"),
		                             sNUM + " " + Util.DateInverter(xDbOut.getString("FECHA")) + " " + Util.HoraFormat(xDbOut.getString("HORA")))) ;
		     // The total adds the raw TOTAL of every listed row, annulled ones included, and is
		     // rounded only for display.
		     dTotal = dTotal + xDbOut.getDouble("TOTAL") ;
	    }
		xDbOut.CursorClose() ;
			
     } catch (Exception exc) {
        // On failure the transaction flag is cleared and the alert shows the exception text.
        // CursorClose is skipped, and the finally block closes the database.
        if (xDbOut != null) {
       	   xDbOut.bTransaction = false ;
        }
        Alerta.Show(R.drawable.exclamation,"Error",exc.toString()) ;
	
     } finally {
        if (xDbOut != null) {
 	       xDbOut.BaseClose() ;
	    }
	 }
		
     // Both the total and the list are applied even after an error, holding only the rows read
     // before it.
     TxtTOT.setText(Util.DoubleString(dTotal,2));
		
     AdapterDouble xAdapter = new AdapterDouble(getApplicationContext(),xList);
	 ListFAC.setAdapter(xAdapter) ;
  }  
}
