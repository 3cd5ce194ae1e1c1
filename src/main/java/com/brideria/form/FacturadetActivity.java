/*
 * Shows one FACCAB row from the shared Factura state: client name, status, total and number, plus
 * its FACLIN lines. The delete button removes the row through Factura.Delete and then triggers the
 * print button, whose handler calls Factura.Imprimir and closes the screen on success. A failed
 * print raises the IMPKAO question, and the Si/No handlers in onCreateDialog either retry or
 * close. Dialogs are built from the alert returned by Alerta.getAlerta and shown under new ids by
 * the handler.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Cliente;
import com.brideria.global.Cobro;
import com.brideria.global.Factura;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterPedido;
import pkg.brideria.layout.ItemPedido;
import pkg.brideria.util.Util;

public class FacturadetActivity extends Activity  {

   /**
    * Option code for the print-retry question; both the Si and the No handlers match it.
    */
   private static final int IMPKAO = 0 ;
   /**
    * Dialog id counter. Incrementing it before showDialog makes Android build a new dialog for
    * each alert rather than reuse one cached under an earlier id.
    */
   private int iShow = 0 ;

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
		        	    	 // Si on IMPKAO retries printing. A false bImprimir means a print is
		        	    	 // still running, so the user is only told so. A further failure asks
		        	    	 // the same question again, so the loop ends on success or on No.
		        	    	 switch (xAlerta.iOpcion) {
		        	    	    case IMPKAO:
				        	         // Imprimir Factura
			        	    	     if (!Factura.bImprimir)
			        	    	     {
			        	    	    	Alerta.Show(R.drawable.information, "Aviso", "Impresion en Proceso");
			        	    	     }
			        	    	     else if (!Factura.Imprimir(FacturadetActivity.this))
			        	    	     {
			        	    	    	Alerta.Show(IMPKAO, R.drawable.question,"Confirmacion",Factura.sError+"\r\nDesea Volver a Imprimir");
			        	    	     }
			        	    	     else
			        	    		 {
			        	    	    	// Ends this screen once the retried print succeeds.
			        	    	    	finish();
			        	    		 }
			               	     break ; 
		                     }
		                  }
		              })
		              .setNegativeButton("No", new DialogInterface.OnClickListener() 
		               {
		                   public void onClick(DialogInterface dialog, int id) 
		                   {
		              	       // No on the print-retry question closes the screen without
		              	       // printing. No on any other question only dismisses the dialog.
		              	       switch (xAlerta.iOpcion) {
		    	                   case IMPKAO:
		        	            	   finish() ;
		   	        	           break ;
		                       }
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
      // Reset on every start so the shared current-activity reference points at this screen while
      // it is visible.
      Global.xActivity = this;
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
     super.onCreate(savedInstanceState) ;
     
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     
     setContentView(R.layout.facturadet) ;

     Global.xActivity = this ;
	
     final ImageButton BtnEXI = (ImageButton)findViewById(R.id.FacturadetBtnEXI) ;
     // Declared final so the delete handler can disable its own button and trigger the print
     // button.
     final ImageButton BtnDEL = (ImageButton)findViewById(R.id.FacturadetBtnDEL) ;
     final ImageButton BtnIMP = (ImageButton)findViewById(R.id.FacturadetBtnIMP) ;
	
     BtnEXI.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
           finish(); 
     }});
	
     BtnDEL.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
           // Deletion is allowed only when bCobrada and bAnulada are both false. The button is
           // disabled before Delete runs so a second tap cannot repeat it, and it stays disabled
           // if Delete fails.
           if (!Factura.bCobrada && !Factura.bAnulada) {
   		      BtnDEL.setEnabled(false) ;
        	  if (Factura.Delete(Factura.iNumero)){	   
                  // After a successful delete, performClick runs the print button's handler, so
                  // the same print-and-close or retry path follows.
                  BtnIMP.performClick() ;   
        	  } else {
    	    	  Alerta.Show(R.drawable.alerta, "Aviso", "Factura NO Eliminada") ;
        	  }
           } else {
    	       Alerta.Show(R.drawable.alerta, "Aviso", "Factura con Cobro o Anulada") ;
           }
      }});
	
     BtnIMP.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
     	    // Printing starts only when bImprimir is true. Success closes the screen; failure
     	    // offers a retry through the IMPKAO question.
     	    if (Factura.bImprimir)
     	    {
     	       if (!Factura.Imprimir(FacturadetActivity.this))
     	       {
     	    	  Alerta.Show(IMPKAO, R.drawable.question,"Confirmacion",Factura.sError+"\r\nDesea Volver a Imprimir");
     	       }
     	       else
    		   {
           	      finish() ;
    		   }
     	    }
     	    else 
     	    {
     	    	// When bImprimir is false, nothing is printed and the screen stays open.
     	    	Alerta.Show(R.drawable.alerta, "Aviso", "Impresion en Proceso");
     	    }
      }});
     
     // Estado de la Factura
     TextView LblCLI = (TextView)findViewById(R.id.FacturadetLblCLIENTE) ;
     LblCLI.setText(Factura.sNombre);
     
     TextView LblEST = (TextView)findViewById(R.id.FacturadetLblEST) ;
     LblEST.setText("");

     // Cobro.Cobrada() is checked before bAnulada, so a row matching both is labelled Cobrada.
     // Either case disables delete and shows a notice; otherwise delete is enabled.
     if (Cobro.Cobrada()) {
	     BtnDEL.setEnabled(false);
	     LblEST.setText("Cobrada") ;
	     Alerta.Show(R.drawable.alerta,"Aviso","Factura con Cobro") ;
     } else if (Factura.bAnulada) {
	     BtnDEL.setEnabled(false);
	     LblEST.setText("Anulada") ;
	     Alerta.Show(R.drawable.alerta,"Aviso","Factura Anulada") ;
	 } else {
		 BtnDEL.setEnabled(true);
	 }
     
     TextView LblFAC = (TextView)findViewById(R.id.FacturadetLblFACTURA) ;
     TextView LblTOT = (TextView)findViewById(R.id.FacturadetTxtFACTOTAL) ; 
     // The total comes from the loaded header and is shown with two decimals; it is not summed
     // from the lines below.
     LblTOT.setText(Util.DoubleString(Factura.dTotal,2)) ;
     
     // Any sTipo other than exactly "Factura" is labelled Albaran.
     if (Factura.sTipo.equals("Factura")) {
	    LblFAC.setText("Factura " + Factura.sSerNumero) ;
     } else {
     	LblFAC.setText("Albaran " + Factura.sSerNumero) ; 
     }
     
     // Reflejar Facturas Pendientes
     Cliente.FacturasPendientes();
     
     // Visualizar Articulos
     VisualizarArticulos() ;
  }
	
  private void VisualizarArticulos() {
  	
	 ArrayList<ItemPedido> xList = new ArrayList<ItemPedido>() ;  
	 Sqlite xDbOut = null ; 
		
	 try {
		// The database is opened on each call and closed in the finally block, whether or not
		// reading succeeds.
		xDbOut = new Sqlite(Global.xEmpresa.DbOut())  ;
	    // The query uses Factura.iNumero, so the lines shown belong to the currently loaded
	    // header, in LINEA order.
	    xDbOut.ExecuteQuery("SELECT *  FROM FACLIN WHERE FACTURA = " + Factura.iNumero + " ORDER BY LINEA");
			
		while (xDbOut.MoveToNext()) {
			// Negative PIEZAS selects the cestamenos icon; zero or positive selects cestamas. Both
			// branches pass the same values otherwise, with the seventh argument fixed at 0.0.
			if (xDbOut.getInt("PIEZAS") < 0)
			{
	             xList.add(new ItemPedido(R.drawable.cestamenos,
                                          xDbOut.getString("ARTICULO"),
	                                      xDbOut.getString("DESCRIPCION") ,
	                                      xDbOut.getInt("CAJAS"),
	                                      xDbOut.getInt("PIEZAS"),
	                                      xDbOut.getDouble("KILOS"),
	                                      0.0,
                                       	  xDbOut.getDouble("PVP"),
                                          xDbOut.getDouble("BONIF"),
                                          xDbOut.getDouble("DTO1"),
                                          xDbOut.getDouble("DTO2"),
	                                      xDbOut.getDouble("TOTAL")));
			}
			else
			{
	             xList.add(new ItemPedido(R.drawable.cestamas,
                                          xDbOut.getString("ARTICULO"),
	                                      xDbOut.getString("DESCRIPCION") ,
	                                      xDbOut.getInt("CAJAS"),
	                                      xDbOut.getInt("PIEZAS"),
	                                      xDbOut.getDouble("KILOS"),
	                                      0.0,
                                       	  xDbOut.getDouble("PVP"),
                                          xDbOut.getDouble("BONIF"),
                                          xDbOut.getDouble("DTO1"),
                                          xDbOut.getDouble("DTO2"),
	                                      xDbOut.getDouble("TOTAL")));
			}
	    }
			
	    xDbOut.CursorClose();
	    		
		} catch (Exception e) {
	         if (xDbOut != null) {
	         	xDbOut.bTransaction = false ; 
	         }
		     // Any failure while reading lines shows this fixed notice rather than the exception
		     // text. The list then keeps only the lines read before the failure.
		     Alerta.Show(R.drawable.alerta, "Aviso", "Error en Calculo del Importe") ; 
		} finally {
		     if (xDbOut != null) {
		     	xDbOut.BaseClose() ;
		     }
		}
	
        AdapterPedido xAdapter = new AdapterPedido(getApplicationContext(),xList);
        ListView ListART = (ListView)findViewById(R.id.FacturadetLstART);
        ListART.setAdapter(xAdapter) ;
	}
}
