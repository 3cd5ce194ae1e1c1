/*
 * Shows and edits one payment against a client's invoices, with the payment, client, settings and
 * bank list held in static fields of Cobro, Cliente, Config and Bancos rather than in the
 * activity. onCreate reads that state to compute the latest allowed due date, pick the payment
 * type list and lock or unlock controls, then Visualizar copies the payment into the form. The OK
 * button runs Validar, which writes the form back into Cobro and checks it, and only then calls
 * Cobro.Save. Confirmations go through Alerta and onCreateDialog, where a Yes answer sets a Cobro
 * flag and clicks OK again, so validation reruns and gets past that check.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Bancos;
import com.brideria.global.Cliente;
import com.brideria.global.Cobro;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.global.Teclado;
import com.brideria.newges.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pkg.brideria.layout.AdapterBanco;
import pkg.brideria.layout.AdapterDouble;
import pkg.brideria.layout.ItemBanco;
import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

public class CobroActivity extends Activity {
	
	/**
	 * Option codes passed to Alerta.Show and read back as iOpcion in the Yes/No dialog, which uses
	 * them to decide which flag to set or whether to delete.
	 */
	private static final int FECVTO = 0;
	private static final int COBEFE = 1;
	private static final int COBDEL = 2;
	
	/**
	 * Dialog id counter: each dialog request takes the next id.
	 */
	private int iShow = 0;
	
	private ImageButton BtnOKI;
	private ImageButton BtnDEL;
	private EditText TxtIMPORTE;
	private EditText TxtDOCUMENTO;
	private EditText TxtVTO;
	private Spinner SpiTIPO;
	private Spinner SpiRESTO;
	private Spinner SpiBANCO;
	
	/**
	 * Built in onCreate over Cobro.hFacturas; onStart uses it to redraw the invoice list after the
	 * amount is spread.
	 */
	private AdapterDouble xAdapter = null;
	
   @Override
	protected Dialog onCreateDialog(int id) {
	      // The current alert decides the dialog; with no alert, null is returned and no dialog is
	      // shown.
	      final TAlerta xAlerta = Alerta.getAlerta();
	      
	      if (xAlerta != null) {
		      switch (xAlerta.iDialogo) {
		      	case Alerta.PREGUNTA:
		    		return new AlertDialog.Builder(this)
					.setIcon(xAlerta.iIcono)
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int id) {
						    switch(xAlerta.iOpcion){
						    	   case FECVTO:
				                	Cobro.bFecha = true;
				                	// With the flag set, re-clicking OK reruns Validar, which now
				                	// passes the due-date or cash question and goes on to save.
				                	BtnOKI.performClick();
				                	break;
						    	   case COBEFE:
				                	Cobro.bEfectivo = true;
				                	BtnOKI.performClick();
				                	break;
						    	   case COBDEL:
				                	// Deletes the payment, resets the shared Cobro state and
				                	// closes the screen; the Yes answer is the only path that
				                	// deletes.
				                	Cobro.Delete(true);
				                	Cobro.Clear();
				                	finish();
				                	break;				                	
						    }
					    }
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					    	switch(xAlerta.iOpcion){
				    	    	case FECVTO:
		                		 	Cobro.bFecha= false;
		                		 	break;
				    	    	case COBEFE:
		                		 	Cobro.bEfectivo= false;
		                		 	break;
				    	    	case COBDEL:
		                		 	// BtnDEL was disabled when the question was asked, so No has
		                		 	// to enable it again.
		                		 	BtnDEL.setEnabled(true);
		                		 	break;
				    	  }
					     }
					})
				    .create(); 
				    case Alerta.FECHA:
				    	// Tomar Fecha del Sistema
					  	Calendar xFecha = Calendar.getInstance();
				    	// Defaults to today when the due-date field is empty or does not split
				    	// into exactly three parts on "/".
				    	int iAno= xFecha.get(Calendar.YEAR);
						int iMes= xFecha.get(Calendar.MONTH);
						int iDia= xFecha.get(Calendar.DAY_OF_MONTH);
						
						if (!TxtVTO.getText().toString().equals("")) {
							String[] vFecha= TxtVTO.getText().toString().split("/");
							if (vFecha.length== 3) {
						    	iDia= Integer.parseInt(vFecha[0]);
						    	// Calendar months start at zero, so "15/03/2024" gives day 15,
						    	// month 2, year 2024.
						    	iMes= Integer.parseInt(vFecha[1])- 1;
						    	iAno= Integer.parseInt(vFecha[2]);
						    }
						}
				    	return new DatePickerDialog(this, xDateSetListener, iAno, iMes, iDia);
	   	      default:
					// Any other alert type is informational and gets a single Ok button that only
					// closes it.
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
	    
    private final DatePickerDialog.OnDateSetListener xDateSetListener= new DatePickerDialog.OnDateSetListener() {
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	EditText TxtVTO= (EditText) findViewById(R.id.CobroTxtVTO);
        	GregorianCalendar gtFec= new GregorianCalendar();
        	// Writes the picked date back in the same dd/MM/yyyy form that the FECHA case parses
        	// when it seeds the picker.
        	gtFec.set(year,monthOfYear,dayOfMonth);
        	TxtVTO.setText(Util.DateString(gtFec.getTime(), "dd/MM/yyyy"));
    	}
    };	
	
    /** Handler para los mensajes **/
	public Handler xHandler= new Handler(){
	   @Override
	   public void handleMessage(Message msg){
		  super.handleMessage(msg);
		  
		  switch(msg.what){
			   case 0:
				   // A new id is used each time because Activity.showDialog reuses a dialog it
				   // already built for an id and would not call onCreateDialog again, so the new
				   // alert's text would not appear.
				   showDialog(++iShow);
		  }
	   }
	};	
	
    @Override
    public void onStart() {
    	super.onStart();
    	
    	Global.xActivity= this;
		// Visualizar has already set this field from a double during onCreate, so it parses here.
		Double dImporte= Double.valueOf(TxtIMPORTE.getText().toString());
		// onStart runs again whenever the activity returns from being stopped, so a positive
		// amount is spread over the invoices again; zero or a negative amount leaves the spread
		// unchanged.
		if (dImporte > 0){
			Cobro.Reparto(dImporte);
			xAdapter.notifyDataSetChanged();
		}
		EditText LblFECHA= (EditText) findViewById(R.id.CobroLblFECHA);
		// Focus is parked on this field so that none of the input fields whose focus listeners
		// open the keypad or date picker starts with focus.
		LblFECHA.requestFocus();
    }	    
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cobro);
        
        Global.xActivity= this;

        BtnOKI= (ImageButton) findViewById(R.id.CobroBtnOKI);
        BtnDEL= (ImageButton) findViewById(R.id.CobroBtnDEL);
        TxtIMPORTE= (EditText) findViewById(R.id.CobroTxtIMPORTE);
        TxtDOCUMENTO= (EditText) findViewById(R.id.CobroTxtDOCUMENTO);
        TxtVTO= (EditText) findViewById(R.id.CobroTxtVTO);
        SpiTIPO= (Spinner) findViewById(R.id.CobroSpiTIPO);
        SpiRESTO= (Spinner) findViewById(R.id.CobroSpiRESTO);
        SpiBANCO= (Spinner) findViewById(R.id.CobroSpiBANCO);
        
        ImageButton BtnEXI= (ImageButton) findViewById(R.id.CobroBtnEXI);
	      BtnEXI.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {finish();}
	      });	        
	      
	      BtnOKI.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 // The button stays disabled while validating and saving, and is enabled again
		        	 // only if the screen has not finished.
		        	 BtnOKI.setEnabled(false);
		        	 if (Validar()){
		        		 if (Cobro.Save())
		        			 finish();
		        		 else 
		        			 Alerta.Show(R.drawable.exclamation, "Error",Cobro.sError);
		        	 }
		        	 BtnOKI.setEnabled(true);
		         }
		  });
	      
		  BtnDEL.setOnClickListener(new View.OnClickListener() {
		     public void onClick(View v) {
		    	 // Only a payment that already has a number can be deleted; the delete itself
		    	 // waits for the COBDEL confirmation.
		    	 if (Cobro.iNumero > 0 ) {
		    		 BtnDEL.setEnabled(false);
		    		 Alerta.Show(COBDEL, R.drawable.question, "Confirmacion","Desea Eliminar el Cobro");
		    	 }	
		    		
		     }
		  });
	      
	      /** Visualizar Resumen de la Factura */
		  final TextView LblCLI= (TextView) findViewById(R.id.CobroLblCLIENTE);
		  final TextView LblFAC= (TextView) findViewById(R.id.CobroTxtFACTURAS);
		  final TextView LblTOT= (TextView) findViewById(R.id.CobroTxtTOTAL);
		  // Tapping the total shows the current Cobro.dTotal again.
		  LblTOT.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {LblTOT.setText(String.valueOf(Cobro.dTotal));}
		  });	      
	      
		  if (Config.bEMPFIS)
			  LblCLI.setText(Cliente.sNombre);
		  else
			  LblCLI.setText(Cliente.sContacto);
		  LblFAC.setText(String.valueOf(Cobro.iFacturas));
		  LblTOT.setText(String.valueOf(Cobro.dTotal));
		  
		  // The limit starts at today plus the client's maximum due days. Each invoice can push it
		  // later: for example, with 30 maximum days, 15 risk days and an invoice dated 10 days
		  // ago, the invoice gives today+35, which replaces today+30.
		  GregorianCalendar gcVto= new GregorianCalendar();
		  gcVto.add(GregorianCalendar.DATE,Cliente.iDiasMaxVto);
		  for (final ItemDouble xItem: Cobro.hFacturas){
				  GregorianCalendar gcRie= new GregorianCalendar();
				  // The text before the first "~" in sObservacion must hold a ":" followed by the
				  // invoice date. That date is converted with DateInverter and parsed by
				  // DateStringYMA.
				  gcRie.setTime(Util.DateStringYMA(Util.DateInverter(xItem.sObservacion.split("~")[0].split(":")[1].trim())));
		    	  gcRie.add(GregorianCalendar.DATE, Cliente.iDiasRiesgo+Cliente.iDiasMaxVto);
		    	  if (gcRie.getTimeInMillis()>gcVto.getTimeInMillis())
		    		 gcVto= gcRie;
			  // Saltar al Control visual si Importe Superior a 1000 Euros 
	    	  if (Double.parseDouble(xItem.sImporte)>1000){
	    		 // An invoice over 1000 clears the cash flag, so Validar asks for confirmation
	    		 // before accepting a cash payment.
	    		 Cobro.bEfectivo= false;
	    	  }
		    
		  }
		  // Validar compares the entered due date against this value.
		  Cobro.dtVtoMax= gcVto.getTime();
		  
		  xAdapter= new AdapterDouble(getApplicationContext(),Cobro.hFacturas); 
		  final ListView ListFAC= (ListView) findViewById(R.id.CobroLstFAC);
		  ListFAC.setAdapter(xAdapter);
		  
		  if (!Config.bMODRES)
		      SpiRESTO.setEnabled(false);
		  // Validar stores the selected text of this spinner as sRestoSN and pairs position 0 with
		  // "S", which Visualizar relies on.
		  ArrayAdapter<String> xResto= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Global.vSN);
		  SpiRESTO.setAdapter(xResto);

		  TxtDOCUMENTO.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		      public void onFocusChange(View v, boolean hasFocus){
		         if (hasFocus){
		        	 Teclado.Entrada(TxtDOCUMENTO,"Documento");
		        	 ShowTeclado();
		         }            
		      }
		  });
	      
		  final TextView LblFECMAX= (TextView) findViewById(R.id.CobroTxtFECMAX);
		  // A value of 999 maximum days marks a blocked client, who is offered only the cash type
		  // list.
		  if (Cliente.iDiasMaxVto==999) { 
			  LblFECMAX.setText("Bloqueada");
			  // Tipos de Cobro para Bloqueados
		      ArrayAdapter<String> xTipo= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Global.vTipoEfectivo);
			  SpiTIPO.setAdapter(xTipo);
		  }else {
			  // The limit date is shown only when the risk and maximum-day settings apply, which
			  // matches the condition Validar uses before enforcing it.
			  if (!Config.bDIARIE && Cliente.iDiasRiesgo+Cliente.iDiasMaxVto>0 )
			      LblFECMAX.setText(Util.DateString(Cobro.dtVtoMax,"dd/MM/yyyy"));
			  else
				  LblFECMAX.setText("Abierta");
			  // Tipos de Cobro para resto clientes
			  ArrayAdapter<String> xTipo;
			  // The full type list is offered only when there is more than one bank, the same
			  // condition that fills the bank spinner below.
			  if (Bancos.hBancos.size() > 1){
				  xTipo= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Global.vTipoCobroAll);
			  }else{
				  xTipo= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, Global.vTipoCobro);
			  }
			  SpiTIPO.setAdapter(xTipo);
		  }
	      
		SpiTIPO.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
	          public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    			  // The choice is made on the visible text, so these branches depend on the exact
    			  // strings in the Global type lists.
    			  if (parentView.getItemAtPosition(position).toString().equals("Efectivo")){
    				  SpiBANCO.setEnabled(false);
    				  SpiBANCO.setSelection(0);
    				  TxtDOCUMENTO.setText("");
    				  TxtDOCUMENTO.setEnabled(false);
    				  TxtVTO.setText("");
    				  TxtVTO.setEnabled(false);
    				  
    			  }else{
    				  if (parentView.getItemAtPosition(position).toString().equals("Tarjeta")){
	    				  SpiBANCO.setEnabled(true);
	    				  TxtDOCUMENTO.setEnabled(true);
	    				  // A card payment is dated today, and its date field stays locked.
	    				  TxtVTO.setText(Util.DateInverter(Util.FechaSistema()));
	    				  TxtVTO.setEnabled(false);
	    				  
    				  }else{
	    				  // For the remaining types, the amount is set to zero if nothing has been
	    				  // collected yet.
	    				  if (Cobro.dCobrado==0)
	    				      TxtIMPORTE.setText("0");
	    				  SpiBANCO.setEnabled(false);
	    				  SpiBANCO.setSelection(0);
	    				  TxtDOCUMENTO.setEnabled(true);
	    				  TxtVTO.setEnabled(true);
    				  }
    			  }
    	      }
          
    		@Override
    	      public void onNothingSelected(AdapterView<?> parentView) {
    			// Nada
    	      }
    	 });		  
		  // Tipos de Bancos
		  if (Bancos.hBancos.size() > 1) {
		      SpiBANCO.setEnabled(true);
		      SpiBANCO.setAdapter(new AdapterBanco(getApplicationContext(),Bancos.hBancos));
		  } else {
		      // With one bank or none, the spinner gets no adapter, so its selected item is null
		      // and Validar leaves sBanco empty.
		      SpiBANCO.setEnabled(false);
		  }
		  
	      TxtIMPORTE.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		      public void onFocusChange(View v, boolean hasFocus){
		          if (hasFocus){
		       		 try {
		       			 // A field reading zero is prefilled with the total before the keypad
		       			 // opens; text that does not parse is left as it is.
		       			 Double dImp= Double.valueOf(TxtIMPORTE.getText().toString());
		       			 if ( dImp == 0.0)
		       				 TxtIMPORTE.setText(String.valueOf(Cobro.dTotal));
		       		 } catch (Exception ex){
		       			 // Ignorar error 
		       		 }
		        	 Teclado.Entrada(TxtIMPORTE,"Importe", true, 2);
		        	 ShowTeclado();
		         }            
		      }
		  });
	      
	      TxtVTO.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		      public void onFocusChange(View v, boolean hasFocus){
		        if (hasFocus){
		        	// Focus is moved off the due-date field so that tapping it again gains focus
		        	// and reopens the picker; the FECHA case of onCreateDialog builds the picker.
		        	EditText LblFECHA= (EditText) findViewById(R.id.CobroLblFECHA);
		        	LblFECHA.requestFocus();
		            Alerta.Fecha(R.drawable.information, "Fecha", "Fecha Vencimiento");
		        }          
		       }
		  });
	      
	      // Activar Opciones
	      if (Cobro.iEnvio > 0) {
	    	  	// A payment that has already been sent is read-only: saving, deleting and editing
	    	  	// the amount, document, due date and bank are all disabled.
	    	  	BtnDEL.setEnabled(false);
	    	  	BtnOKI.setEnabled(false);
	      		TxtIMPORTE.setEnabled(false);
	   		 	TxtDOCUMENTO.setEnabled(false);
	   	 	 	TxtVTO.setEnabled(false);
	   	 	 	SpiBANCO.setEnabled(false);
		      	Alerta.Show(R.drawable.exclamation, "Aviso", "Cobro Enviado");
		  }else{
		      // For a new payment there is nothing to delete, and a negative total locks the
		      // amount field. An existing payment can only be deleted, unless the client has
		      // orders or invoices or the payment was made by card.
		      if (Cobro.iNumero == 0){
		    	  // Nuevo Cobro
		    	  BtnDEL.setEnabled(false);
		    	  // Con total negativo no se permite modificar el importe
		    	  if (Cobro.dTotal < 0)
		    		  TxtIMPORTE.setEnabled(false);
		    	  else
		    		  TxtIMPORTE.setEnabled(true);
		      }else{
		    	  // Cobro existente
		    	  BtnOKI.setEnabled(false);
		    	  if (Cliente.bPedidos || Cliente.bFacturas) {
		    		  BtnDEL.setEnabled(false);
			    	  Alerta.Show(R.drawable.exclamation, "Aviso", "Cliente con Pedido o Factura");
		    	  } else if (Cobro.sFormaCobro.equals("T")) {
		    		  BtnDEL.setEnabled(false);
			    	  Alerta.Show(R.drawable.exclamation, "Aviso", "Cobro Realizado con Tarjeta");
		    	  }
		      }	    	  
		  }
		  // Rellenar Formulario
		  Visualizar();
    }
	
    /*
     * Muestra el Teclado
     */
    private void ShowTeclado(){
		Intent xIntent= new Intent(getApplicationContext(), TecladoActivity.class);
	    startActivity(xIntent);    }    

	/*
	 * Visualizar datos del Cobro
	 */
	private void Visualizar() {
	    // Position 1 holds "N" and position 0 holds "S", matching what Validar writes back.
	    if (Cobro.sRestoSN.equals("N"))
	        SpiRESTO.setSelection(1);
	    else
	        SpiRESTO.setSelection(0);
	    
	    // The type is looked up by its first letter in the list in use (five, four or two types),
	    // as Validar keeps only the first letter of the selected text, for example "Tarjeta" is "T".
	    SpiTIPO.setSelection(0);
	    // There is no break, so the last matching entry wins; an empty sFormaCobro matches every
	    // entry and selects the last one.
	    for (int i=0; i < SpiTIPO.getCount(); i++)
	        if (SpiTIPO.getItemAtPosition(i).toString().startsWith(Cobro.sFormaCobro))
	            SpiTIPO.setSelection(i);
	    
	    if (Cobro.sFormaCobro.equals("T")) {
	    	for (int i=0; i < Bancos.hBancos.size(); i++){
	    		// Validar stores the bank as "99" followed by the account, so the first two
	    		// characters are dropped before comparing. The bank index is used as the spinner
	    		// position because AdapterBanco is built over the same list.
	    		if (Cobro.sBanco.substring(2).equals(Bancos.hBancos.get(i).sCuenta)){
	    			SpiBANCO.setSelection(i);
	    			break;
	    		}
	    	}
	    }
	    
	    // Without a document, the amount shows what was already collected, or the full total when
	    // nothing was collected. With a document, it shows the stored amount and the due date
	    // converted back to display form.
	    if (Cobro.sDocumento.equals("")){
	    	if (Cobro.dCobrado == 0) {
	    		TxtIMPORTE.setText(String.valueOf(Cobro.dTotal));
	    	}else{
	    		TxtIMPORTE.setText(String.valueOf(Cobro.dCobrado));
	    	}
	    	TxtDOCUMENTO.setText("");
	    	TxtVTO.setText("");
	    }else{
	    	TxtIMPORTE.setText(String.valueOf(Cobro.dImporte));
  		    TxtDOCUMENTO.setText(Cobro.sDocumento);
  		    TxtVTO.setText(Util.DateInverter(Cobro.sVencimiento));
	    }
	    
	}

	/*
	 * Validar datos del Cobro
	 */
    private boolean Validar() {
    	// Every field is copied into Cobro before any check, so a refused attempt still leaves
    	// Cobro holding the typed amount, type, document and bank.
    	Double dTotal= Util.StringDouble(TxtIMPORTE.getText().toString(),2);
    	Cobro.dImporte= dTotal;
    	Cobro.dCobrado= dTotal;
    	Cobro.sRestoSN= SpiRESTO.getSelectedItem().toString();
    	Cobro.sDocumento= TxtDOCUMENTO.getText().toString();
	    // Only the first letter of the type text is kept, for example "Efectivo" becomes "E".
	    Cobro.sFormaCobro= String.valueOf(SpiTIPO.getSelectedItem().toString().charAt(0));
	    Cobro.sBanco= "";
	    // The selection is null when the bank spinner has no adapter, and sBanco then stays empty.
	    ItemBanco xBanco= (ItemBanco) SpiBANCO.getSelectedItem();
	    if (xBanco != null) {
	    	if (xBanco.sCuenta.length()>0){
	    		Cobro.sBanco= "99"+xBanco.sCuenta; 
	    	}
	    }
	    if (Cobro.sFormaCobro.equals("T")) {
	    	if (Cobro.sBanco.length() == 0){
		       	Alerta.Show(R.drawable.information, "Aviso", "Debe Seleccionar un Banco");
		        return false;
	    	}
	        // A card payment always takes today's date as its due date.
	        TxtVTO.setText(Util.DateInverter(Util.FechaSistema()));	    	
	    }
	    // Unless negative payments are allowed, the amount's sign must not differ from the
	    // total's; a total of -50 with an amount of 20 is refused. An amount of zero passes this
	    // check.
	    if (!Config.bCOBNEG) {
	    	if ( (Cobro.dTotal < 0 && Cobro.dImporte > 0) || (Cobro.dTotal > 0 && Cobro.dImporte < 0)) {
		        Alerta.Show(R.drawable.information, "Aviso", "NO Se Permite Cobros Negativos con Facturas Positivas");
		        return false;
	    	}
	    }
	    // Asks once per attempt; answering Yes sets bEfectivo and resubmits, so the check then
	    // passes.
	    if (Cobro.sFormaCobro.equals("E") && !Cobro.bEfectivo) {
	    	Alerta.Show(COBEFE, R.drawable.question, "Confirmacion","Factura Superior a 1000 Euros\n" +
	    																	 "Cobrar en Efectivo esta Sancionado con el 25%\n" +
	    																	 "Desea Cobrar en Efectivo\n" +
	    																	 "bajo su responsabilidad?");
	        return false;
	    }
	    if (!Cobro.sFormaCobro.equals("E")){
	    	// A card payment with no document gets the value of Util.MesKey() as its document; any
	    	// other non-cash type needs both a document and a due date.
	    	if (Cobro.sFormaCobro.equals("T")){
	    		if (Cobro.sDocumento.length() == 0) {
	    			Cobro.sDocumento= Util.MesKey();
	    			TxtDOCUMENTO.setText(Cobro.sDocumento);
	    		}
	    		
	    	}else{
		    	if (Cobro.sDocumento.length() == 0) {  
			        Alerta.Show(R.drawable.information, "Aviso", "Debe Insertar el Numero del Documento");
			        return false;
		    	}else{
					if (TxtVTO.getText().toString().length()== 0) { 
				    	Alerta.Show(R.drawable.information, "Aviso", "Debe Asignar el Vencimiento");
				    	return false;
					}
		    	}
	    	}
	    }
	    	if (dTotal == 0 ){
	    		// A zero amount is refused with a single invoice, or for any type but cash.
	    		if (Cobro.hFacturas.size()==1 || !Cobro.sFormaCobro.equals("E")) {
	  	        	Alerta.Show(R.drawable.information, "Aviso", "Debe consignar un Importe");
		        	return false;
	    		}
	    	}else{
	    		// A non-zero amount against a zero total follows the same rule as a zero amount.
	    		if (Cobro.dTotal == 0){
	    			if (Cobro.hFacturas.size()==1 || !Cobro.sFormaCobro.equals("E")) {	    		
				    	Alerta.Show(R.drawable.information, "Aviso", "Modificacion NO Permitida");
				    	return false;
	    			}
	    		}
	    	}
		    // Control de error Importe Superior al total
		    if (dTotal > Cobro.dTotal) {
		    	// The amount is capped at the total: with a total of 120.5 and 130 typed, the
		    	// field is reset to 120.5 and the save is refused.
		    	TxtIMPORTE.setText(String.valueOf(Cobro.dTotal));
		    	Alerta.Show(R.drawable.information, "Aviso", "Maximo a Cobrar: "+String.valueOf(Cobro.dTotal));
		    	return false;
		    }
		    // Validar Fecha Vencimiento
			if (!TxtDOCUMENTO.getText().toString().equals("")) {
				// The due date is format-checked only when there is a document, because cash
				// payments have neither.
				if (!Util.DateOki(TxtVTO.getText().toString())){
			    	Alerta.Show(R.drawable.information, "Aviso", "Fecha Incorrecta DD/MM/YYYY");
			        return false;
				} 
			}

		    // Due-date limits apply only to types other than cash and card.
		    if (!Cobro.sFormaCobro.equals("E") && !Cobro.sFormaCobro.equals("T")) {
		    	Date dtVto= Util.DateStringYMA(Util.DateInverter(TxtVTO.getText().toString()));
				// A day difference of zero or less from today to the due date asks for
				// confirmation, which is remembered in bFecha once answered Yes.
				if (Util.DiasDiferencia(new Date(), dtVto) <= 0){
			    	if (!Cobro.bFecha) {
			        	Alerta.Show(FECVTO, R.drawable.question, "Confirmacion","Fecha de Vencimiento Correcta");
			        	return false;
				    } 
				}
				
				// A negative day difference from the due date to dtVtoMax refuses the save and
				// shows the limit, but only when the same condition that displays the limit holds.
				if (!Config.bDIARIE && Cliente.iDiasRiesgo+Cliente.iDiasMaxVto>0 ){
			        if (Util.DiasDiferencia(dtVto, Cobro.dtVtoMax) < 0){
				    	Alerta.Show(R.drawable.information, "Aviso", "Fecha Maxima: "+Util.DateString(Cobro.dtVtoMax,"dd/MM/yyyy"));
				        return false;
			        }
			    }            	
		    }
	 
	    Cobro.sCliente= Cliente.sCodigo;
	    	
	    if (Config.bEMPFIS)
	       	Cobro.sNombre= Cliente.sNombre;
       	else
           	Cobro.sNombre= Cliente.sContacto;
	    	
		    
    	// Control de error Resto superior al permitido
	    if (Cobro.sRestoSN.equals("N") && Config.dIMPRES > 0 && Cobro.dTotal - Cobro.dImporte > Config.dIMPRES) {
	    	// The allowed remainder applies only when the remainder is set to "N" and a limit is
	    	// configured: with a total of 100, an amount of 60 and a limit of 25, the remainder of
	    	// 40 is refused and the spinner is switched to "S".
	    	Alerta.Show(R.drawable.information, "Aviso", "Resto Superior al Permitido: "+String.valueOf(Config.dIMPRES));
	        SpiRESTO.setSelection(0);
	    	Cobro.sRestoSN= "S";
	        return false;            	
	    }
	    
	    // With no document, the stored amount, due date and year piece are cleared, while dCobrado
	    // keeps the typed amount.
	    if (Cobro.sDocumento.length()== 0){
	    	Cobro.sAnoDocumento= "";
	    	Cobro.sVencimiento= "";
	    	Cobro.dImporte= 0.0;
	    }else{
	    	Cobro.sVencimiento= Util.DateInverter(TxtVTO.getText().toString());
	    	// The year piece is taken from characters 2 and 3 of the stored due date.
	    	Cobro.sAnoDocumento= Cobro.sVencimiento.substring(2,4);
	    } 
	    
	    return true;
    }

}
