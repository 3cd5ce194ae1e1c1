/*
 * Screen for reviewing and saving the current customer's order: it lists the lines held in
 * Pedido.hArticulos, totals them, and lets the user open a line, add one, delete the order, leave
 * or save. Order and customer data live in the shared static fields of Pedido and Cliente, which
 * this activity reads on create and start and writes back just before saving. onStart recomputes
 * the totals and uses the customer's credit risk to decide whether the cash-on-delivery box is
 * ticked and editable; the OK button repeats that risk test to choose between saving at once,
 * warning, or asking for confirmation. Questions go through Alerta and come back to
 * onCreateDialog, whose Yes handler acts on the option code stored with the alert.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.layout.AdapterPedido;
import pkg.brideria.layout.ItemPedido;
import pkg.brideria.util.Util;

//----------------------------------------------------------------------------------------------------------------------
public class PedidoActivity extends Activity {
	//------------------------------------------------------------------------------------------------------------------
	private static final int PEDMOD = 0;
	private static final int PEDEFE = 1;
	private static final int PEDDEL = 2;
	private static final int PEDPER = 4;
	//------------------------------------------------------------------------------------------------------------------
	private CheckBox ChkEFE;
	private ListView ListART;
	private ImageButton BtnOKI;
	//------------------------------------------------------------------------------------------------------------------
	private ArrayList<ItemPedido> xList = new ArrayList<ItemPedido>();
	//------------------------------------------------------------------------------------------------------------------
	private int iShow = 0;
	//------------------------------------------------------------------------------------------------------------------
	public Handler xHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {        	
            super.handleMessage(msg);
            switch (msg.what) {
	            // showDialog calls onCreateDialog only the first time an id is used and reuses
	            // that dialog afterwards, so raising iShow forces a new dialog with the current
	            // alert's text: the first alert uses id 1, the next id 2, and so on. Other message
	            // codes are ignored.
	            case 0 : showDialog(++iShow);
	            	break;
          default: break; 
            }
        }  
	};
    //------------------------------------------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; the content comes from the pending Alerta. iDialogo PREGUNTA gives a Yes/No
		// confirmation, any other value a single Ok. With no pending alert nothing is shown.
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
					        	switch (xAlerta.iOpcion) {
						    		// Deletes the stored order, empties the shared order state and
						    		// closes; the delete button only asks this when the order has
						    		// a number.
						    		case PEDDEL :	Pedido.Delete(Pedido.iNumero, true); Pedido.Clear(); finish();
						    						break;
					        		case PEDMOD : finish();
					        					break;
					        		// The box is ticked first because GuardarPedido reads
					        		// bEfectivo from it; if saving fails, GuardarPedido shows the
					        		// error and the screen stays open.
					        		case PEDEFE : ChkEFE.setChecked(true);	if ( GuardarPedido() ) { Pedido.Clear(); finish(); }
					        					break;			    		
					        		// Marks that the customer takes on the risk, so a later OK on
					        		// this screen saves directly, and then saves now.
					        		case PEDPER : Cliente.bPedAsume = true; if ( GuardarPedido() ) { Pedido.Clear(); finish(); }
												break;			    		
					        	}	    	 	
					        }
					    })
					    .setNegativeButton("No", new DialogInterface.OnClickListener() {
					        // No just dismisses the dialog; the order is left unchanged.
					        public void onClick(DialogInterface dialog, int id) {
					        }
					    })
					    .create();
		    	default :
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
  	//------------------------------------------------------------------------------------------------------------------
	@Override
    public void onStart() {
		super.onStart();
		 // Set again on every start so Global.xActivity points at this screen after returning from
		 // the screens it opens.
		 Global.xActivity=this;
		 // Rebuilds the list and the dPedBase, dPedIva and dPedRec totals that the risk figure
		 // below reads, so it must run first.
		 VisualizarArticulos();
		 // Exposure if this order is saved: pending collections plus this order's total minus
		 // dOldTotal. Example: 300 pending, base 100, IVA 21, surcharge 0 and old total 0 give
		 // 421.
		 double dRiesgo = Cliente.dPenCobro+Pedido.dPedBase+Pedido.dPedIva+Pedido.dPedRec-Pedido.dOldTotal;
		 Boolean bEnabled;
		 // Risk counts as exceeded when the customer is flagged, or when the limit is positive and
		 // below the exposure; a limit of 0 skips the amount test. With a limit of 400, the 421
		 // above is exceeded.
		 if ( Global.xEmpresa.bCtrlRiesgo && Global.xEmpresa.bPerContado && ( Cliente.bRiesgo || ( Cliente.dPerRiesgo > 0 && dRiesgo > Cliente.dPerRiesgo) ) ) {
			// Over risk, a new order defaults to cash and the box is locked, unless the customer
			// has accepted the risk, in which case it defaults to unticked and stays editable. An
			// existing order keeps its stored cash flag.
			if ( Pedido.iNumero == 0 ) Pedido.bEfectivo = true;
			if ( Cliente.bPedAsume ) { 
                bEnabled = true;
                if ( Pedido.iNumero==0 ) Pedido.bEfectivo = false;
			} else bEnabled = false; 
				  
		 } else {
			 // Without a risk problem the cash flag is cleared, even for an existing order; the
			 // box is editable only if the company allows cash orders and the customer has
			 // bGenCobro set.
			 Pedido.bEfectivo = false;
			 if ( Global.xEmpresa.bPerContado && Cliente.bGenCobro ) bEnabled = true;
		     else                                                    bEnabled = false;
		 }
		 ChkEFE.setChecked(Pedido.bEfectivo);
		 ChkEFE.setEnabled(bEnabled);
	}
    //------------------------------------------------------------------------------------------------------------------
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pedido);
        Global.xActivity=this;
        ChkEFE =  (CheckBox) findViewById(R.id.PedidoChkCONTADO);
        ImageButton BtnEXI = (ImageButton) findViewById(R.id.PedidoBtnEXI);
        BtnEXI.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Asks before leaving only when the order has unsaved changes; Yes on that dialog
        		// just finishes without clearing Pedido.
        		if ( Pedido.bModificado ) {
            		Alerta.Show(PEDMOD, R.drawable.question, "Confirmacion", "Desea Abandonar el Pedido");
            	} else finish();
       	 	} });      
        BtnOKI = (ImageButton) findViewById(R.id.PedidoBtnOKI);
        BtnOKI.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// An order with no lines is never saved; OK just closes.
        		if ( Pedido.hArticulos.size() > 0 ) {
        			double dRiesgo =  Cliente.dPenCobro+Pedido.dPedBase+Pedido.dPedIva+Pedido.dPedRec-Pedido.dOldTotal;
               		// The minimum is checked against the base without taxes: with iPEDMIN 50 and a
               		// base of 42.30 the warning appears and nothing is saved. A base or iPEDMIN of
               		// 0 skips the check.
               		if      (Pedido.dPedBase > 0 && Config.iPEDMIN > 0 && Config.iPEDMIN > Pedido.dPedBase) Alerta.Show(R.drawable.exclamation, "Aviso", "Pedido Inferior a: " + String.valueOf(Config.iPEDMIN));
               		else if (Pedido.dPedBase > 0 && Global.xEmpresa.bCtrlRiesgo && !Global.bAutoVenta && (Cliente.bRiesgo || ( Cliente.dPerRiesgo>0 && dRiesgo > Cliente.dPerRiesgo) ) ) {
                           if ( Cliente.bPedAsume ) { if ( GuardarPedido() ) { Pedido.Clear(); finish(); } }
                           else {
                                // Checked in order: offer to save on the user's responsibility
                                // when bIGNRIE allows it and the box is unticked; else refuse when
                                // the company allows no cash orders; else ask to confirm a cash
                                // order showing base plus IVA plus surcharge.
                                if ( Config.bIGNRIE && !ChkEFE.isChecked() ) Alerta.Show(PEDPER, R.drawable.information, "Aviso", "Desea Realizar un Pedido Normal Bajo su Responsabilidad");
                                else if ( !Global.xEmpresa.bPerContado )     Alerta.Show(R.drawable.exclamation, "Aviso", "Cliente con Riesgo Superado");
                                else if ( ChkEFE.isChecked() )               Alerta.Show(PEDEFE, R.drawable.exclamation, "Aviso", "Este Pedido Sera de:\n"+Util.DoubleString(Pedido.dPedBase+Pedido.dPedIva+Pedido.dPedRec,2)+" Euros aproximadamente\nContado a la Entrega");
                           }
                       } else {
                    	   // With no risk problem, a ticked box still needs the cash amount
                    	   // confirmed; otherwise the order is cleared and the screen closed only
                    	   // when GuardarPedido reports success.
                    	   if      ( ChkEFE.isChecked() )               Alerta.Show(PEDEFE, R.drawable.exclamation, "Aviso", "Este Pedido Sera de:\n"+Util.DoubleString(Pedido.dPedBase+Pedido.dPedIva+Pedido.dPedRec,2)+" Euros aproximadamente\nContado a la Entrega");
                   		   else if ( GuardarPedido() ) { Pedido.Clear(); finish(); }
                       }        		} 
        		else finish();
        	} });
        ImageButton BtnDEL = (ImageButton) findViewById(R.id.PedidoBtnDEL);
        BtnDEL.setOnClickListener(new View.OnClickListener() {
        	// Only saved orders (iNumero > 0) can be deleted; for new orders the button is also
        	// disabled at the end of onCreate.
        	public void onClick(View v) { if ( Pedido.iNumero > 0 ) Alerta.Show(PEDDEL, R.drawable.question, "Confirmacion", "Desea Eliminar el Pedido"); 						} });
        ImageButton BtnART = (ImageButton) findViewById(R.id.PedidoBtnART);
        BtnART.setOnClickListener(new View.OnClickListener() {
        	// iArticulo -1 means no existing line is selected, unlike a list click, which stores
        	// the row position; iPadre records Pedido.PEDIDO before the article list opens.
        	public void onClick(View v) { Pedido.iArticulo=-1; Pedido.iPadre=Pedido.PEDIDO; Intent xIntent = new Intent(PedidoActivity.this.getApplicationContext(), ArticulosActivity.class); startActivity(xIntent); 	} });
        ImageButton BtnRGO = (ImageButton) findViewById(R.id.PedidoBtnRGO);
        BtnRGO.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) { Intent xIntent = new Intent(PedidoActivity.this.getApplicationContext(), RiesgosActivity.class); startActivity(xIntent); 	} });
        ListART = (ListView) findViewById(R.id.PedidoLstART);
        ListART.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		Pedido.iArticulo = position;
           		// The next screen works on the copy returned by Clone, not on the entry in
           		// hArticulos, and hVinculados is emptied so lines from an earlier selection do not
           		// remain.
           		Pedido.xArticulo = Pedido.hArticulos.get(position).Clone();
           		Pedido.xArticulo.bModificado = false;
           		Pedido.hVinculados.clear();
            	// Lines of a promotion share sPromocion; a line with price 0 is a linked one and
            	// cannot be opened on its own.
            	if (!Pedido.xArticulo.sPromocion.equals(Global.sSinCodigo)) {
            		if (Pedido.xArticulo.dPvp == 0) Alerta.Show(R.drawable.exclamation, "Aviso", "Articulo Vinculado Seleccione el Principal");
            		else {
            			// Quantities are zeroed because the clicked line is also in hArticulos and
            			// would otherwise be counted twice. Example: promotion lines of 2 and 1
            			// boxes give the copy 3 boxes and put both lines in hVinculados.
            			Pedido.xArticulo.iPedCajas  = 0;
        				Pedido.xArticulo.iPedPiezas = 0;
        				Pedido.xArticulo.dPedKilos  = 0.0;
            			for(Articulo xArticulo : Pedido.hArticulos) {
          				  if ( xArticulo.sPromocion.equals(Pedido.xArticulo.sPromocion) ) {
           					  Pedido.hVinculados.add(xArticulo);
           					  Pedido.xArticulo.iPedCajas  += xArticulo.iPedCajas;
           					  Pedido.xArticulo.iPedPiezas += xArticulo.iPedPiezas;
           					  Pedido.xArticulo.dPedKilos  += xArticulo.dPedKilos;
           				  } }
            			Intent xIntent = new Intent(PedidoActivity.this.getApplicationContext(), ArticuloActivity.class); startActivity(xIntent);
            		} }
            	else if ( !Pedido.xArticulo.sCesta.equals(Global.sSinCodigo) ){
            		if (Pedido.xArticulo.dPvp == 0) Alerta.Show(R.drawable.exclamation, "Aviso", "Articulo Vinculado Seleccion el Principal");
            		else {
            			// Zeroed for the same reason as the promotion case, since the clicked line
            			// is met again in the loop.
            			Pedido.xArticulo.iPedCajas  = 0;
        				Pedido.xArticulo.iPedPiezas = 0;
        				Pedido.xArticulo.dPedKilos  = 0.0;
            			for (Articulo xArticulo : Pedido.hArticulos) {
          				  if (xArticulo.sCesta.equals(Pedido.xArticulo.sCesta)) {
           					  Pedido.hVinculados.add(xArticulo);
           					  // Every line of the basket goes into hVinculados, but only lines
           					  // with the same article code add to the copy's quantities.
           					  if ( xArticulo.sCodigo.equals(Pedido.xArticulo.sCodigo) ) {
               					  Pedido.xArticulo.iPedCajas  += xArticulo.iPedCajas;
               					  Pedido.xArticulo.iPedPiezas += xArticulo.iPedPiezas;
               					  Pedido.xArticulo.dPedKilos  += xArticulo.dPedKilos;           					  
           					  }
           				  } }
            			Intent xIntent = new Intent(PedidoActivity.this.getApplicationContext(), CestaActivity.class); startActivity(xIntent);
            		} }
            	else {
            		Intent xIntent = new Intent(PedidoActivity.this.getApplicationContext(), ArticuloActivity.class); 
           			startActivity(xIntent);
            	}
        	} } );
        // Informacion de Autónomos
        TextView  LblINT = (TextView) findViewById(R.id.PedidoLblINTERNO);
        Spinner   SpnINT = (Spinner ) findViewById(R.id.PedidoSpiINTERNO);
        CheckBox  ChkPRE = (CheckBox) findViewById(R.id.PedidoChkPREVIO);        
        // The previous-order box starts from the stored flag, though it is only visible in
        // autoventa mode.
        ChkPRE.setChecked(Pedido.bPrevio);
        if ( !Global.bAutoVenta ) {
        	// INVISIBLE hides these controls but keeps their layout space.
        	LblINT.setVisibility(View.INVISIBLE);
        	SpnINT.setVisibility(View.INVISIBLE);
        	ChkPRE.setVisibility(View.INVISIBLE);
        }
        // Observación
        final EditText TxtOBS = (EditText) findViewById(R.id.PedidoTxtOBSERVACION);
        TxtOBS.setText(Pedido.sObservacion);
        // Observations carrying the autoventa, internal or inventory marker are locked, and so is
        // the delivery-staff picker.
        if ( Pedido.sObservacion.contains(Global.sAutoventa) || Pedido.sObservacion.contains(Global.sInterno) || Pedido.sObservacion.contains(Global.sInventario) ) {
            TxtOBS.setEnabled(false);
            SpnINT.setEnabled(false);
        }
        else {
            TxtOBS.setEnabled(true);
            SpnINT.setEnabled(true);
            // The picker is filled with delivery staff only in autoventa mode and for the
            // autoventa customer; otherwise it stays disabled.
            if ( Global.bAutoVenta && Cliente.sCodigo.equals(Global.sClienteAut) ) {
                Object[] voRepartidores = Pedido.Repartidores();
                if ( TxtOBS.getText().toString().contains(Global.sInterno) ) {
                    // Texto con formato <interno>_<repartidor>-...
                    String sRep = TxtOBS.getText().toString().split("_")[1].split("-")[0];
                    // The code taken from the observation is the text between the first "_" and
                    // the next "-"; the last entry containing it is selected.
                    for (int i = 0; i < voRepartidores.length; i++) {
                        if ( voRepartidores[i].toString().indexOf(sRep) >= 0 ) SpnINT.setSelection(i);
                    }
                }
                final ArrayAdapter xAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, voRepartidores);
                SpnINT.setAdapter(xAdapter);
                SpnINT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> pParent, View pView, int iPos, long id) {
                        // An empty entry frees the observation for free text and clears it; any
                        // other entry locks it and writes the internal marker, "_" and the entry's
                        // text before its first "-", so entry "R12-Name" gives the marker followed
                        // by "_R12", the format parsed above.
                        if ( xAdapter.getItem(iPos).toString().length() == 0 ) {
                            TxtOBS.setEnabled(true);
                            TxtOBS.setText("");
                        } else {
                            TxtOBS.setEnabled(false);
                            TxtOBS.setText(Global.sInterno+"_"+xAdapter.getItem(iPos).toString().split("-")[0]);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> pParent) { }
                });
            } else SpnINT.setEnabled(false);
        }
        CheckBox ChkASO = (CheckBox) findViewById(R.id.PedidoChkASOCIADA);
        ChkASO.setChecked(Pedido.bAsociada);
        // The associated-order box is editable only when Config.bMODASO is set.
        if ( Config.bMODASO ) ChkASO.setEnabled(true);
        else                  ChkASO.setEnabled(false);
        TextView  LblCLI = (TextView ) findViewById(R.id.PedidoLblCLIENTE);
        // The same bEMPFIS choice decides which name GuardarPedido stores in Pedido.sNombre.
        if ( Config.bEMPFIS ) LblCLI.setText(Cliente.sNombre);
        else                  LblCLI.setText(Cliente.sContacto);
        // A new order has nothing stored to delete.
        if ( Pedido.iNumero == 0 ) BtnDEL.setEnabled(false);   
	}
    //------------------------------------------------------------------------------------------------------------------
	private void VisualizarArticulos() {
		// Rows and totals are reset first because this runs on every onStart and would otherwise
		// add the lines again.
		xList.clear();   
  	    Pedido.dPedBase = 0; Pedido.dPedIva=0; Pedido.dPedRec=0;
        for(Articulo xArt : Pedido.hArticulos) {	        	
        	// Credit lines (bAbono) get the minus icon and a negated footer discount, and their
        	// amounts are subtracted. Example: a sale of base 10 and IVA 2.10 plus a credit of
        	// base 4 and IVA 0.84 give base 6.00 and IVA 1.26.
        	if ( xArt.bAbono ) {
	        	xList.add(new ItemPedido(R.drawable.cestamenos, xArt.sCodigo, xArt.sDescripcion,
	        							            xArt.iPedCajas, xArt.iPedPiezas, xArt.dPedKilos, xArt.dPromoCtd,
	        							            xArt.dPvp, xArt.dBnf, xArt.dDto1, xArt.dDto2, -1.0*xArt.TotalDtoPie()));
	        	// The line amounts are read straight after CalculoIva, using the customer's IVA
	        	// and surcharge flags.
	        	xArt.CalculoIva(true, Cliente.bIva, Cliente.bRecargo);
	        	Pedido.dPedBase -= xArt.dImpBase;
	        	Pedido.dPedIva  -= xArt.dImpIva;
	        	Pedido.dPedRec  -= xArt.dImpRec; }
        	else {
	        	xList.add(new ItemPedido(R.drawable.cestamas, xArt.sCodigo, xArt.sDescripcion,
									   	        xArt.iPedCajas, xArt.iPedPiezas, xArt.dPedKilos, xArt.dPromoCtd,
									        	xArt.dPvp, xArt.dBnf, xArt.dDto1, xArt.dDto2, xArt.TotalDtoPie()));
	        	xArt.CalculoIva(true, Cliente.bIva, Cliente.bRecargo);
	        	Pedido.dPedBase += xArt.dImpBase;
	        	Pedido.dPedIva  += xArt.dImpIva;
	        	Pedido.dPedRec  += xArt.dImpRec; }	        	
		}
		final AdapterPedido xAdapter = new AdapterPedido(getApplicationContext(), xList);
		xAdapter.setImage(Config.bVISIMG);
        ListART.setAdapter(xAdapter);  
        TextView LblPEDBAS = (TextView) findViewById(R.id.PedidoTxtPEDBASE);
        TextView LblPEDIVA = (TextView) findViewById(R.id.PedidoTxtPEDIVA);
        TextView LblPEDTOT = (TextView) findViewById(R.id.PedidoTxtPEDTOTAL);
        LblPEDBAS.setText(Util.DoubleString(Pedido.dPedBase,2));      
        // The IVA label shows IVA and surcharge together; the total adds base, IVA and surcharge.
        LblPEDIVA.setText(Util.DoubleString(Pedido.dPedIva+Pedido.dPedRec,2));
        LblPEDTOT.setText(Util.DoubleString(Pedido.dPedBase+Pedido.dPedIva+Pedido.dPedRec,2));     
	}
	//------------------------------------------------------------------------------------------------------------------
	private boolean GuardarPedido() {
		boolean bOki = true;
		// OK is disabled while saving so repeated taps cannot start a second save; it is enabled
		// again on both outcomes.
		BtnOKI.setEnabled(false);
        CheckBox ChkPRE = (CheckBox) findViewById(R.id.PedidoChkPREVIO);
        CheckBox ChkASO = (CheckBox) findViewById(R.id.PedidoChkASOCIADA);
        EditText TxtOBS = (EditText) findViewById(R.id.PedidoTxtOBSERVACION);
        Pedido.bPrevio    = ChkPRE.isChecked();
        Pedido.bAsociada  = ChkASO.isChecked();
        Pedido.bEfectivo  = ChkEFE.isChecked();
        Pedido.sObservacion = TxtOBS.getText().toString();
		// The internal marker forces the PREVIO incidence and sets bPrevio even if its box is
		// unticked; otherwise a new order (number 0) is CREADO and a saved one MODIFICADO.
		if      ( Pedido.sObservacion.contains(Global.sInterno) ) {
			Pedido.iIncidencia = Pedido.PREVIO;
            Pedido.bPrevio = true;
		}
		else if ( Pedido.iNumero==0 )            Pedido.iIncidencia = Pedido.CREADO;
		else                                     Pedido.iIncidencia = Pedido.MODIFICADO;
		Pedido.sCliente = Cliente.sCodigo;
		if ( Config.bEMPFIS )                    Pedido.sNombre = Cliente.sNombre;
		else                                     Pedido.sNombre = Cliente.sContacto;
		// On failure the message from Pedido.sError is shown and false returned, leaving the order
		// and screen as they are; on success Global.CopyBaseAll runs.
		if ( !Pedido.Save() )	                 { Alerta.Show(R.drawable.exclamation, "Aviso", Pedido.sError); bOki = false; }
		else                                     Global.CopyBaseAll();
		BtnOKI.setEnabled(true);
		return bOki;
	}
	//------------------------------------------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------------------------------------------------
