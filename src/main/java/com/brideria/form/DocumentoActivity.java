/*
 * Shows the document screen for a served order, where the user saves it, prints it and then moves
 * on to payment or collections. The screen reads and writes static state in Factura, Pedido,
 * Cliente, Cobro and Bancos rather than passing data between screens. Saving through
 * Factura.SaveServido must succeed before printing is allowed. After a print, CobroConfirmacion
 * picks the next screen: EfectivoActivity, a direct cash collection, CobrosActivity, or simply
 * finishing. onCreateDialog builds each dialog from the pending alert, and the iOpcion codes tell
 * the Si/No listeners which step to resume.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Bancos;
import com.brideria.global.Cliente;
import com.brideria.global.Cobro;
import com.brideria.global.Factura;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import pkg.brideria.layout.ItemDouble;
import pkg.brideria.util.Util;

public class DocumentoActivity extends Activity {

    /**
     * Option codes passed to Alerta.Show and read back as xAlerta.iOpcion, so a Si/No answer can
     * tell which question it belongs to.
     */
    private static final int IMPKAO = 0;
    private static final int DOCEXI = 1;
    private static final int COOEXI = 2;

    /**
     * Each message raises this counter, so showDialog always receives a new id. Activity caches
     * managed dialogs by id, so reusing an id would show the first dialog again instead of calling
     * onCreateDialog for the current alert.
     */
    private int iShow = 0;
	
	/**
	 * Only message code 0 is handled; it shows a dialog for whatever alert is pending. Any other
	 * code is ignored.
	 */
	public Handler xHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
            		showDialog(++iShow);
            		break;
			}
		}
	};
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the current alert is read. iDialogo PREGUNTA builds a Si/No confirmation and any other
		// value builds a single Ok notice.
		final TAlerta xAlerta = Alerta.getAlerta();
		if (xAlerta != null) {
		    switch (xAlerta.iDialogo) {
	    	case Alerta.PREGUNTA: {
	    		return new AlertDialog.Builder(this)
                .setIcon(xAlerta.iIcono)
                .setTitle(xAlerta.sTitulo)
                .setMessage(xAlerta.sTexto)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
            			switch (xAlerta.iOpcion) {
            			case IMPKAO:
            				// Si on a failed print retries it. If the retry fails, the same
            				// question comes back with the new error text; if it succeeds, the
            				// flow continues to collection.
            				if (!Factura.Imprimir(DocumentoActivity.this)) {
            					Alerta.Show(IMPKAO, R.drawable.question, "Confirmacion",Factura.sError+"\r\nDesea Volver a Imprimir");
            				} else {
            					CobroConfirmacion();
            				}
            				break;
            			case DOCEXI:
            				// Leaving without saving goes back to ServirActivity. If the document
            				// was saved after the question was raised, the screen only finishes.
            				if (!Factura.bGuardada) {
            					Intent xIntent = new Intent(getApplicationContext(),ServirActivity.class);
            					startActivity(xIntent);
            					finish();
            				} else {
            					finish();
            				}
            				break;
            			case COOEXI:
            				finish();
            				break;
            			}
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
            			// No on a failed print skips the retry but still continues to collection.
            			// No on DOCEXI has no case, so the dialog just closes and the user stays
            			// on the screen.
            			switch (xAlerta.iOpcion) {
            			case IMPKAO:
        					CobroConfirmacion();
            				break;
            			case COOEXI:
            				finish();
            				break;
            			}
                    }
                })
                .create();
	    	}
            default: {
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
		}
		// With no pending alert no dialog is built, and nothing is shown for this id.
		return null;
	}
	
	public void onStart() {
		super.onStart();
		// Setting this again on each start keeps Global.xActivity pointing at this screen when it
		// comes back into view after another activity.
		Global.xActivity = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.documento);
        Global.xActivity = this;
        
        ImageButton BtnEXI = (ImageButton)findViewById(R.id.DocumentoBtnEXI);
        BtnEXI.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Exit order: an unsaved document asks for confirmation first. A saved cash sale
        		// with a non-zero total, for a client that generates collections, goes to payment,
        		// and any other saved sale goes to the collections list only when bVerCobros is set.
        		if (!Factura.bGuardada) {
   					Alerta.Show(DOCEXI, R.drawable.question, "Confirmacion",
   							"Documento NO Guardado\nDesea Salir?");
        		} else {
        			if (Pedido.bEfectivo && Cliente.bGenCobro && Factura.dTotal != 0) {
        				if (Bancos.bTerminal) {
        					Intent xIntent = new Intent(getApplicationContext(),EfectivoActivity.class);
        					startActivity(xIntent);
        					finish();            					
        				} else {
        					CobroEfectivo();
        				}
        			} else {
        				if (Factura.bVerCobros) {
        					Intent xIntent = new Intent(getApplicationContext(),CobrosActivity.class);
        					startActivity(xIntent);
        					finish();			
        				} else {
        					finish();
        				}
        			}
        		}
        	}
        });
        
        ImageButton BtnIMP = (ImageButton)findViewById(R.id.DocumentoBtnIMP);
        BtnIMP.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                // bImprimir false is reported to the user as a print already in progress, so the
                // request is refused.
                if (Factura.bImprimir) {
                	// Printing is only allowed for a saved document.
                	if (!Factura.bGuardada) {
            			Alerta.Show(R.drawable.alerta, "Aviso", "Debe Guardar el Documento");
                	} else {
                		if (!Factura.Imprimir(DocumentoActivity.this)) {
                			Alerta.Show(IMPKAO, R.drawable.question, "Confirmacion",Factura.sError+"\r\nDesea Volver a Imprimir");
            			} else {
            				CobroConfirmacion();
            			}
                	}
                } else {
        			Alerta.Show(R.drawable.alerta, "Aviso", "Impresion en Proceso");
                }
        	}
        });

    	TextView LblCLI = (TextView)findViewById(R.id.DocumentoLblCLIENTE);
    	LblCLI.setText(Cliente.sCodigo+" "+Cliente.sNombre);
    	
    	final EditText TxtOBS = (EditText)findViewById(R.id.DocumentoTxtOBSERVACION);
    	TxtOBS.setText(Pedido.sObservacion);
    	// An observation containing the Global.sInterno marker is generated by the delivery-person
    	// spinner below, so it is locked against manual editing.
    	if (Pedido.sObservacion.contains(Global.sInterno)) {
    		TxtOBS.setEnabled(false);
    	} else {
    		TxtOBS.setEnabled(true);
    	}

    	final CheckBox ChkFAC = (CheckBox)findViewById(R.id.DocumentoChkFACTURA);
        // Clients without bAlbaran always get a locked Factura. Clients with bAlbaran default to
        // Albaran, but the generic client or a cash order forces a locked Factura, unless the
        // observation carries the internal marker.
        if (Cliente.bAlbaran) {
        	ChkFAC.setChecked(false);
        	ChkFAC.setEnabled(true);
        	if (!Pedido.sObservacion.contains(Global.sInterno)) {
	        	if (Cliente.sCodigo.equals(Global.sClienteGen) || Pedido.bEfectivo) {
	        		ChkFAC.setChecked(true);
	        		ChkFAC.setEnabled(false);
	        	}
        	}
        } else {
        	ChkFAC.setChecked(true);
        	ChkFAC.setEnabled(false);
        }
        
        final ImageButton BtnOKI = (ImageButton)findViewById(R.id.DocumentoBtnOKI);
        BtnOKI.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Factura takes the client from Pedido, the typed observation and the chosen type.
        		// The radio buttons map to iChecked 0, 1 or 3; if none is checked, iChecked keeps
        		// its previous value.
        		if (!Factura.bGuardada) {
        			RadioButton RadPRE = (RadioButton)findViewById(R.id.DocumentoRadPREVIO);
        			RadioButton RadPED = (RadioButton)findViewById(R.id.DocumentoRadPEDIDO);
        			RadioButton RadDES = (RadioButton)findViewById(R.id.DocumentoRadDESCARTAR);
        			Factura.sCliente = Pedido.sCliente;
        			Factura.sNombre = Pedido.sNombre;
        			Factura.sObservacion = TxtOBS.getText().toString();
        			Factura.sTipo = (ChkFAC.isChecked()) ? "Factura":"Albaran";
        			if (RadDES.isChecked()) {
        				Factura.iChecked = 3;
        			} else if (RadPED.isChecked()) {
        				Factura.iChecked = 1;
        			} else if (RadPRE.isChecked()) {
        				Factura.iChecked = 0;
        			}
        			//Guardo
        			if (Factura.SaveServido()) {
        				// Disabling the button after a successful save prevents a second save;
        				// later prints go through BtnIMP.
        				BtnOKI.setEnabled(false);
            			if (!Factura.Imprimir(DocumentoActivity.this)) {
            				Alerta.Show(IMPKAO, R.drawable.question, "Confirmacion",Factura.sError+"\r\nDesea Volver a Imprimir");
        				} else {
        					CobroConfirmacion();
        				}
        			} else {
            			Alerta.Show(R.drawable.alerta, "Aviso", Factura.sError);
        			}
        		} else {
        			Alerta.Show(R.drawable.information, "Aviso", "Documento Guardado");
        		}
        	}
        });
    	
        Spinner SpnINT = (Spinner)findViewById(R.id.DocumentoSpiINTERNO);
        // The delivery-person spinner is active only in auto-sale mode for the Global.sClienteAut
        // client.
        if (Global.bAutoVenta && Cliente.sCodigo.equals(Global.sClienteAut)) {
        	SpnINT.setEnabled(true);
        	
            final Object[] voRepartidores = Pedido.Repartidores();
	        final ArrayAdapter<Object> xAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item,voRepartidores);
	        SpnINT.setAdapter(xAdapter);
	        SpnINT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	        		// An empty item stands for no delivery person and unlocks the observation; only
	        		// a delivery person's text is cleared, an ordinary observation stays.
	        		if (xAdapter.getItem(position).toString().length() == 0) {	//Ninguno
	        			TxtOBS.setEnabled(true);
	        			if (TxtOBS.getText().toString().contains(Global.sInterno))
	        				TxtOBS.setText("");
	        		} else {
	        			TxtOBS.setEnabled(false);
	        			// For example, the item "12-..." is split on "-" and writes sInterno +
	        			// "'_12" into the observation.
	        			TxtOBS.setText(Global.sInterno+"'_"+xAdapter.getItem(position).toString().split("-")[0]);
	        		}
	        	}
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				} 
	        });
	        //Anterior
	        if (TxtOBS.getText().toString().contains(Global.sInterno)) {
	        	// This restores an earlier choice. The text after "_" and before "-" is taken,
	        	// e.g. "12", and matched against the items. The loop does not break, so the last
	        	// item that contains it is the one selected.
	        	String sRep = TxtOBS.getText().toString().split("_")[1].split("-")[0];
	        	for (int i=0; i< voRepartidores.length; i++) {
	        		if (voRepartidores[i].toString().indexOf(sRep) >=0 ) {
	        			SpnINT.setSelection(i);
	        		}
	        	}
	        }
        } else {
        	SpnINT.setEnabled(false);
        }

        //Limpia misma factura
        Factura.Clear(false);
    }
    
    /**
     * Records the whole invoice total as a single cash collection line. The line is keyed "F" +
     * series/number + " 00 " + short year and is due today; for example, dTotal 12.5 gives amount
     * and collected "12.5". If the save fails, an alert appears only when Cobro.sError has text.
     */
    private void CobroEfectivo() {
		//Cargo Efectivo
		Cobro.Clear();
		Cobro.hFacturas.add(new ItemDouble(R.drawable.nulo,"0",String.valueOf(Factura.dTotal),String.valueOf(Factura.dTotal),
				"F"+Factura.sSerNumero+" 00 "+Util.AnoSistemaCorto(),"Vto: "+Util.FechaSistema()));
		Cobro.dImporte = Factura.dTotal;
		Cobro.dCobrado = Factura.dTotal;
		Cobro.sFormaCobro = "E";
		Cobro.sDocumento = "";
		Cobro.sBanco = "";
		Cobro.bEfectivo = true;
		if (Cobro.Save()) {
			Intent xIntent = new Intent(getApplicationContext(),CobrosActivity.class);
			startActivity(xIntent);
			finish();	
		} else {
			if (Cobro.sError.length() > 0)
				Alerta.Show(R.drawable.alerta, "Error", Cobro.sError);
		}
    }
    
    /**
     * A zero total or bVerCobros off just closes the screen. A cash order for a client that
     * generates collections goes to EfectivoActivity when Bancos.bTerminal is set, or is collected
     * here in cash otherwise. Every other order opens CobrosActivity.
     */
    private void CobroConfirmacion() {
		if (Factura.dTotal != 0 && Factura.bVerCobros) {
			if (Pedido.bEfectivo && Cliente.bGenCobro) {
				if (Bancos.bTerminal) {
					Intent xIntent = new Intent(getApplicationContext(),EfectivoActivity.class);
					startActivity(xIntent);
					finish();	            					
				} else {
					CobroEfectivo();
				}
			} else {
				Intent xIntent = new Intent(getApplicationContext(),CobrosActivity.class);
				startActivity(xIntent);
				finish();
			}
		} else {
			finish();
		}
    }
    
}
