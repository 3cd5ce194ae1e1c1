/*
 * Lets the user record what was served for the current order line, either by scanning a code into
 * TxtEAN or by editing the boxes, pieces, kilos, lot and date fields. Values pass through static
 * state shared with other classes: Calculo reads the fields into Lectura and recalculates, and
 * Aplicar hands them to Servir.Aplicar. On success the screen closes; on failure ErrorAplicar
 * repaints the fields from Lectura and highlights the labels for the code in Servir.iError.
 * Numeric entry happens in TecladoActivity, and onStart recalculates when the user comes back from
 * it. Dialogs are raised by sending message 0 to xHandler and are built from Alerta.getAlerta().
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.Servir;
import com.brideria.global.TAlerta;
import com.brideria.global.Teclado;
import com.brideria.newges.R;

import pkg.brideria.layout.AdapterLote;
import pkg.brideria.layout.ItemLote;
import pkg.brideria.pistola.Lectura;
import pkg.brideria.util.Sonido;
import pkg.brideria.util.Util;

public class ServidoActivity extends Activity 
{
    /**
     * Dialog id counter. Each message 0 increments it, so showDialog gets a new id and
     * onCreateDialog runs again instead of Activity reusing the dialog cached for an earlier id.
     */
    private int iShow=0;
    /**
     * Height of the root layout at its first global layout, taken as the height with no soft
     * keyboard shown; 0 until that first layout.
     */
    private int iHView=0;
    /**
     * Passed as the third argument of Servir.Aplicar. Aplicar sets it to false after an expiry
     * warning, and nothing in this class sets it back to true while the screen lives.
     */
    private boolean bCaducidad=true;
    /**
     * Dialog option value for which the "Si" button closes this screen.
     */
    private static final int ARTMOD = 0;
    private EditText TxtEAN;
    private AdapterLote xAdapter;
    /**
     * True while the soft keyboard is taken to be visible. The EAN text watcher acts only when
     * this is false, so typing on the keyboard is not read as a code until OK or LOT is pressed.
     */
    private boolean bTeclado=true;
    /**
     * The Handler is created during field initialisation, so it is bound to the thread that builds
     * the activity. Message 0 shows a new dialog; any other what value is ignored.
     */
    public Handler xHandler=new Handler() {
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
       TAlerta xAlerta=Alerta.getAlerta();
       if (xAlerta!=null) {
          switch (xAlerta.iDialogo) {
            case Alerta.PREGUNTA:
               return new AlertDialog.Builder(this)
                  .setIcon(xAlerta.iIcono)
                  .setTitle(xAlerta.sTitulo)
                  .setMessage(xAlerta.sTexto)
                  .setPositiveButton("Si", 
                  new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      // Only ARTMOD closes the screen on "Si"; any other option just dismisses
                      // the dialog.
                      switch (xAlerta.iOpcion) {
                      case ARTMOD:
                   	      ServidoActivity.this.finish();
                          break;
                      }
                  }
                  })
                  .setNegativeButton("No", 
                     new DialogInterface.OnClickListener() {
                     // "No" only lets the dialog dismiss; no state changes.
                     public void onClick(DialogInterface dialog, int id) {
                     }
                  })
                  .create();
            // Any dialog kind other than PREGUNTA becomes an informational dialog with a single
            // "Ok". The alert's bClose flag decides whether pressing it closes the screen.
            default:
               return new AlertDialog.Builder(this)
                  .setIcon(xAlerta.iIcono)
                  .setTitle(xAlerta.sTitulo)
                  .setMessage(xAlerta.sTexto)
                  .setNeutralButton("Ok", 
                     new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         if (xAlerta.bClose) {
                         	ServidoActivity.this.finish();
                         }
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
		Global.xActivity=ServidoActivity.this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Calculo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.servido);
		Global.xActivity=ServidoActivity.this;
		Articulo.bCerrar=false;
		
		final EditText TxtCAJAS=(EditText)findViewById(R.id.ServidoTxtCAJAS);
		final EditText TxtPIEZAS=(EditText)findViewById(R.id.ServidoTxtPIEZAS);
		final EditText TxtKILOS=(EditText)findViewById(R.id.ServidoTxtKILOS);
		final EditText TxtENVASADO=(EditText)findViewById(R.id.ServidoTxtENVASADO);
		final EditText TxtCONSUMO=(EditText)findViewById(R.id.ServidoTxtCONSUMO);
		final EditText TxtCADUCIDAD=(EditText)findViewById(R.id.ServidoTxtCADUCIDAD);
		final ImageButton BtnEXI=(ImageButton)findViewById(R.id.ServidoBtnEXI);
		// Cancel clears the served boxes, pieces, kilos, lot and expiry on the order line before
		// closing, so nothing is left recorded as served.
		BtnEXI.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Pedido.xArticulo.iSerPiezas=0;
				Pedido.xArticulo.iSerCajas=0;
				Pedido.xArticulo.dSerKilos=0;
				Pedido.xArticulo.sLote="";
				Pedido.xArticulo.sCaducidad="";
				ServidoActivity.this.finish();
			}
		});
		final ImageButton BtnOKI=(ImageButton)findViewById(R.id.ServidoBtnOKI);
		// With text in the EAN field, that text is read as a code and applied only if
		// Lectura.Codigo accepts it. With an empty field, the quantities typed into the other
		// fields are recalculated and applied only if Calculo succeeds.
		BtnOKI.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TxtEAN.getText().length()>0) {
					if (Lectura.Codigo(1,TxtEAN.getText())) {
						Aplicar();
					} else {
						HidenTeclado();
						Alerta.Show(R.drawable.alerta,"Error",Lectura.sError);
						Sonido.Play(ServidoActivity.this,R.raw.kao);
					}						
				} else {
					// Makes pieces the field that drives Calculo's boxes/pieces reconciliation and
					// its uniform-weight kilos estimate.
					Teclado.sTexto="Piezas";
					if (Calculo()) {
						Aplicar();
					}
				}
			}
		});
		final ImageButton BtnLOT=(ImageButton)findViewById(R.id.ServidoBtnLOT);
		// Reads the typed text as a lot by prefixing '#' unless it already starts with one; for
		// example "A123" becomes "#A123" and "#A123" stays as it is. An empty field does nothing.
		BtnLOT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TxtEAN.getText().length()>0) {
					String sLot="#";
					if (TxtEAN.getText().toString().charAt(0)=='#') {
						sLot="";
					}
					if (Lectura.Codigo(1,sLot+TxtEAN.getText())) {
						Aplicar();
					} else {
						Alerta.Show(R.drawable.alerta,"Error",Lectura.sError);
						Sonido.Play(ServidoActivity.this,R.raw.kao);
						HidenTeclado();
					}						
				}
			}
		});
		final ImageButton BtnIMG=(ImageButton)findViewById(R.id.ServidoBtnIMG);
		// Counts as online only when a company code is set and an active network is connected or
		// connecting. In that case the catalog page opens in a browser, with company, seller,
		// device number and article code as query parameters; otherwise the local ImagenActivity
		// opens.
		BtnIMG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        Boolean bOnLine=false;
		        if (!Config.sEMPCOD.equals("")) {
		            ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		            NetworkInfo xNetInfo=cm.getActiveNetworkInfo(); 
		            if ((xNetInfo!=null) && xNetInfo.isConnectedOrConnecting()) {
		            	bOnLine=true;
		            }
		        }
		        if (bOnLine) {
		            Intent xIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://catalog.example?HyOPC=VALPDA&HyEMPCOD="+Config.sEMPCOD+"&HyVENNUM="+Config.sVENNUM+"&HyPDANUM="+Global.sTelefono+"&HyARTCOD="+Pedido.xArticulo.sCodigo));
		            startActivity(xIntent);		        	
		        } else {
		            Intent xIntent=new Intent(getApplicationContext(),ImagenActivity.class);
		            startActivity(xIntent);		        	
		        }
			}
		});
		// A long press opens the keypad for direct entry; a short press adds one box.
		TxtCAJAS.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Teclado.Entrada(TxtCAJAS,"Cajas",true,0);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
				return false;
			}
		});
		TxtCAJAS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Teclado.Entrada(TxtCAJAS,"Cajas",true,0);
				// Adds one to the box count held in Lectura and writes it back so Calculo re-reads
				// it; for example 3 becomes 4.
				Lectura.iCajas++;
				TxtCAJAS.setText(String.valueOf(Lectura.iCajas));
				Calculo();
			}
		});
		TxtPIEZAS.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Teclado.Entrada(TxtPIEZAS,"Piezas",true,0);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
				return false;
			}
		});
		TxtPIEZAS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Teclado.Entrada(TxtPIEZAS,"Piezas",true,0);
				Pedido.xArticulo.bModificado=true;
				Lectura.iPiezas++;
				TxtPIEZAS.setText(String.valueOf(Lectura.iPiezas));
				Calculo();
			}
		});
		// Kilos are entered only through the keypad, with 2 decimals.
		TxtKILOS.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Teclado.Entrada(TxtKILOS,"Kilos",true,2);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtENVASADO.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Teclado.Entrada(TxtENVASADO,"F.Envasado YYMMDD",true,0);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtCONSUMO.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Teclado.Entrada(TxtCONSUMO,"F.Consumo YYDDMM",true,0);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtCADUCIDAD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Teclado.Entrada(TxtCADUCIDAD,"F.Caducidad YYMMDD",true,0);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtEAN=(EditText)findViewById(R.id.ServidoTxtEAN);
		// Runs on every text change. With the keyboard hidden, as when a scanner types into the
		// field, each non-empty change is passed to Lectura.Codigo. After a failure, HidenTeclado
		// clears the field; the watcher fires again on that empty text and ignores it because of
		// the length check.
		TxtEAN.addTextChangedListener(new TextWatcher() {
			   @Override
			   public void afterTextChanged(Editable xEAN) {
				   if (xEAN.length()>0 && !bTeclado) {
					   if (Lectura.Codigo(1,xEAN)) {
						   Aplicar();
					   } else {
		   				  	Alerta.Show(R.drawable.alerta,"Error",Lectura.sError);
		   				  	Sonido.Play(ServidoActivity.this,R.raw.kao);
					    	HidenTeclado();
					   }
				   }
			   }
			   @Override
			   public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			   @Override
			   public void onTextChanged(CharSequence s, int start,int before, int count) {}			   
		});
		// A VAT rate check runs only when the customer has VAT, Config.bIVACER is off and the
		// item's rate is 0. If ComprobarIva fails, an alert is shown and the error sound plays.
		if (Cliente.bIva && !Config.bIVACER && Pedido.xArticulo.dPorIva==0) {
		    if (!Pedido.xArticulo.ComprobarIva()) {
	  			Alerta.Show(true,R.drawable.alerta,"Error","Articulo NO Facturable Falta Tipo Iva ");
				Sonido.Play(this,R.raw.kao);		    	
		    }
		}
		final Spinner SpnLOTE=(Spinner)findViewById(R.id.ServidoSpnLOTE);
		// The adapter is built on the Lectura.hLotes list itself. ErrorAplicar calls
		// notifyDataSetChanged so the spinner shows later changes to that list.
		xAdapter=new AdapterLote(getApplicationContext(),Lectura.hLotes);
		SpnLOTE.setAdapter(xAdapter);
		SpnLOTE.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
			    	HidenTeclado();
				}
			}
		});
		SpnLOTE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {                
            }
            @Override
            public void onItemSelected(AdapterView<?> parent,View v, int position, long id)  {
            	HidenTeclado();
                // Selecting the empty-lot entry clears only the lot and leaves the dates
                // untouched. Selecting a real lot takes its expiry date and clears the packing and
                // consumption dates, both in Lectura and in the fields.
                ItemLote xItem=Lectura.hLotes.get(position);
                if (xItem.sLote.length()==0) {
                	Lectura.sLote=""; 	
	 		    } else {
	 		    	Lectura.sLote=xItem.sLote;
	 		    	Lectura.sEnvasado="";
	 		    	Lectura.sConsumo="";
	 		    	Lectura.sCaducidad=xItem.sCaducidad;
		 	    	TxtENVASADO.setText("");
		 	    	TxtCONSUMO.setText("");
		 	    	TxtCADUCIDAD.setText(xItem.sCaducidad);
	 		    }
           }
      });
		final LinearLayout xView=(LinearLayout)findViewById(R.id.ViewServido);
		// The first height seen becomes the baseline. A smaller height later means the soft
		// keyboard is shrinking the view; for example, a baseline of 800 and a current height of
		// 450 sets bTeclado to true, and 800 again sets it back to false.
		xView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){ 
			@Override
			public void onGlobalLayout(){
				xView.getWindowVisibleDisplayFrame(new Rect());
				if (iHView==0) {
				   iHView=xView.getHeight();
				}
				bTeclado=iHView>xView.getHeight();
			} 
		});
		// Pieces are made the driving field, then ErrorAplicar fills the fields from Lectura and
		// shows any error already pending in Servir.
		Teclado.sTexto="Piezas";
		ErrorAplicar();
	}

	/**
	 * Writes sTxt to the info line: red with the error sound when bBlk is set, cyan with the other
	 * sound when it is not. Sound plays only when bSnd is set, so Infor(false,false,"") just
	 * clears the line quietly.
	 */
	private void Infor(boolean bBlk,boolean bSnd,String sTxt) {
		TextView LblINF=(TextView)findViewById(R.id.ServidoLblINFO);
		LblINF.setText(sTxt);
    	if (bBlk) {
    		LblINF.setTextColor(Color.parseColor("#FF0000"));
    		if (bSnd) {
    		   Sonido.Play(this,R.raw.kao);
    		}
    	} else {
    		LblINF.setTextColor(Color.parseColor("#00FFFF"));
    		if (bSnd) {
        		Sonido.Play(this,R.raw.mas);
    		}
    	}
	}
	/**
	 * Clears bTeclado before emptying the field, so the text change this causes is the empty one
	 * the watcher ignores. Refocusing TxtEAN sends the next scan into it.
	 */
	private void HidenTeclado() {
		bTeclado=false;
		TxtEAN.setText("");
		TxtEAN.requestFocus();
        InputMethodManager xInput=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        xInput.hideSoftInputFromWindow(TxtEAN.getWindowToken(),0);
	}
	/**
	 * Keyboard entry happens in TecladoActivity rather than the soft keyboard; onStart
	 * recalculates when that screen closes.
	 */
	private void ShowTeclado() {
		TxtEAN.requestFocus();
		Intent xIntent=new Intent(getApplicationContext(),TecladoActivity.class);
		startActivity(xIntent);
	}
	/**
	 * Reads kilos, the dates and the selected lot into Lectura, then parses boxes and pieces and
	 * lets Lectura.CajasPiezas reconcile them using Teclado.sTexto as the driving field. It writes
	 * the results back and updates the weight labels. Returns false on any exception, and hides
	 * the keyboard whether or not it succeeds.
	 */
	private boolean Calculo() {
		boolean bOki=true;
		final EditText TxtCAJ=(EditText)findViewById(R.id.ServidoTxtCAJAS);
		final EditText TxtPZA=(EditText)findViewById(R.id.ServidoTxtPIEZAS);
		final EditText TxtKIL=(EditText)findViewById(R.id.ServidoTxtKILOS);
		final Spinner  SpnLOT=(Spinner)findViewById(R.id.ServidoSpnLOTE);
		final EditText TxtENV=(EditText)findViewById(R.id.ServidoTxtENVASADO);
		final EditText TxtCON=(EditText)findViewById(R.id.ServidoTxtCONSUMO);
		final EditText TxtCAD=(EditText)findViewById(R.id.ServidoTxtCADUCIDAD);
		final TextView LblMED=(TextView)findViewById(R.id.ServidoTxtPMEDIO);
		final TextView LblMIN=(TextView)findViewById(R.id.ServidoTxtPMINIMO);
		final TextView LblMAX=(TextView)findViewById(R.id.ServidoTxtPMAXIMO);
		try {
		    Lectura.dKilos=Util.StringDouble(TxtKIL.getText().toString(),2);
			Lectura.sEnvasado=TxtENV.getText().toString();
			Lectura.sConsumo=TxtCON.getText().toString();
			Lectura.sCaducidad=TxtCAD.getText().toString();
		    if (SpnLOT.isSelected()) {
	    		Lectura.sLote=SpnLOT.getSelectedItem().toString();
	    	}
	    	// Integer.valueOf throws on empty or non-numeric text. The catch then shows the
	    	// message, leaves the values already read in Lectura, skips the recalculation and
	    	// redisplay, and returns false so OK applies nothing.
	    	Lectura.iCajas=Integer.valueOf(TxtCAJ.getText().toString());
	    	Lectura.iPiezas=Integer.valueOf(TxtPZA.getText().toString());
	    	Lectura.CajasPiezas(Teclado.sTexto);
		    if (Lectura.sUniKilo.equals("K")) {
		    	// Estimates kilos only for items sold by the kilo with uniform weight, when the
		    	// kilos read are 0 and boxes or pieces drive the entry. For example, 12 pieces at
		    	// a mean of 1.25 gives 15.00.
		    	if (Lectura.bPesoUnif && Lectura.dKilos==0) {
		    	    if (Teclado.sTexto.equals("Cajas") || Teclado.sTexto.equals("Piezas")) {
		    	    	Lectura.dKilos=Util.DoubleDouble(Lectura.iPiezas*Lectura.dPesoMed,2);
		    	    }
		    	}
		    }
	    	TxtCAJ.setText(String.valueOf(Lectura.iCajas));
	    	TxtPZA.setText(String.valueOf(Lectura.iPiezas));
	    	TxtKIL.setText(String.valueOf(Lectura.dKilos));
	    	// With pieces above 0 the labels show totals for that many pieces; for example, 4
	    	// pieces at a minimum of 0.9 shows 3.60. Otherwise they show the per-piece weights.
	    	if (Lectura.iPiezas>0) {
	    		LblMED.setText(Util.DoubleString((Lectura.dPesoMed*Lectura.iPiezas), 2));
	    		LblMIN.setText(Util.DoubleString((Lectura.dPesMinimo*Lectura.iPiezas),2));
	    		LblMAX.setText(Util.DoubleString((Lectura.dPesMaximo*Lectura.iPiezas),2));
	    	} else {
	    		LblMED.setText(Util.DoubleString(Lectura.dPesoMed,2));
	    		LblMIN.setText(Util.DoubleString(Lectura.dPesMinimo,2));
	    		LblMAX.setText(Util.DoubleString(Lectura.dPesMaximo,2));
	    	}
		} catch (Exception e) {
  		   Infor(false,true,e.getMessage());
  		   bOki=false;
		}
		HidenTeclado();
		return bOki;
	}
	/**
	 * Repaints the whole screen from Lectura and Servir. It resets the field labels to white,
	 * fills the fields, sets the description colour from bAbonoOnly and shows the pending count.
	 * Error handling runs only when Servir.iError is above 1, so codes 0 and 1 show nothing.
	 */
	private void ErrorAplicar() {
		final TextView LblCAJ=(TextView)findViewById(R.id.ServidoLblCAJAS);
    	final TextView LblPZA=(TextView)findViewById(R.id.ServidoLblPIEZAS);
    	final TextView LblKIL=(TextView)findViewById(R.id.ServidoLblKILOS);
    	final TextView LblLOT=(TextView)findViewById(R.id.ServidoLblLOTE);
    	final TextView LblCON=(TextView)findViewById(R.id.ServidoLblCONSUMO);
    	final TextView LblCAD=(TextView)findViewById(R.id.ServidoLblCADUCIDAD);
    	final TextView LblCOD=(TextView)findViewById(R.id.ServidoLblCODIGO);
    	final TextView LblDES=(TextView)findViewById(R.id.ServidoLblDESCRIPCION);
    	final TextView LblUK=(TextView)findViewById(R.id.ServidoTxtUNIKIL);
    	final TextView LblPEN=(TextView)findViewById(R.id.ServidoTxtPENDIENTE);
    	final TextView LblTIP=(TextView)findViewById(R.id.ServidoTxtTPESO);
    	final TextView LblMED=(TextView)findViewById(R.id.ServidoTxtPMEDIO);
    	final TextView LblMIN=(TextView)findViewById(R.id.ServidoTxtPMINIMO);
    	final TextView LblMAX=(TextView)findViewById(R.id.ServidoTxtPMAXIMO);
        LblCAJ.setTextColor(Color.WHITE);
        LblPZA.setTextColor(Color.WHITE);
        LblKIL.setTextColor(Color.WHITE);
        LblLOT.setTextColor(Color.WHITE);
        LblCON.setTextColor(Color.WHITE);
        LblCAD.setTextColor(Color.WHITE);
	    final EditText TxtCAJ=(EditText)findViewById(R.id.ServidoTxtCAJAS);
		final EditText TxtPZA=(EditText)findViewById(R.id.ServidoTxtPIEZAS);
		final EditText TxtKIL=(EditText)findViewById(R.id.ServidoTxtKILOS);
		final Spinner  SpnLOT=(Spinner)findViewById(R.id.ServidoSpnLOTE);
		final EditText TxtENV=(EditText)findViewById(R.id.ServidoTxtENVASADO);
		final EditText TxtCON=(EditText)findViewById(R.id.ServidoTxtCONSUMO);
		final EditText TxtCAD=(EditText)findViewById(R.id.ServidoTxtCADUCIDAD);
	    // Rounds kilos to 2 decimals so the field shows the same value that later calculations
	    // use.
	    Lectura.dKilos=Util.DoubleDouble(Lectura.dKilos,2);
	    TxtCAJ.setText(String.valueOf(Lectura.iCajas));
	    TxtPZA.setText(String.valueOf(Lectura.iPiezas));
	    TxtKIL.setText(String.valueOf(Lectura.dKilos));
	    TxtENV.setText(Lectura.sEnvasado);
	    TxtCON.setText(Lectura.sConsumo);
	    TxtCAD.setText(Lectura.sCaducidad);
	    LblCOD.setText(Lectura.sArticulo);
	    LblDES.setText(Lectura.sDescripcion);
	    if (Lectura.bAbonoOnly) {
	        LblDES.setTextColor(Color.RED);	    	
	    } else {
	        LblDES.setTextColor(Color.GREEN);
	    }
	    if (Lectura.sUniKilo.equals("K")) {
	    	LblUK.setText("Kilos");
	    } else {
	    	LblUK.setText("Unidades");
	    }
	    if (Lectura.bPesoUnif) {
	    	LblTIP.setText("Peso Unificado");
	    } else {
	    	LblTIP.setText("");
	    }
    	if (Lectura.iPiezas>0) {
    		LblMED.setText(Util.DoubleString(Lectura.iPiezas*Lectura.dPesoMed,2));
    		LblMIN.setText(Util.DoubleString(Lectura.dPesMinimo*Lectura.iPiezas,2));
    		LblMAX.setText(Util.DoubleString(Lectura.dPesMaximo*Lectura.iPiezas,2));
    	} else {
    		LblMED.setText(Util.DoubleString(Lectura.dPesoMed,2));
    		LblMIN.setText(Util.DoubleString(Lectura.dPesMinimo,2));
    		LblMAX.setText(Util.DoubleString(Lectura.dPesMaximo,2));
    	}
    	LblPEN.setText(String.valueOf(Servir.iPendiente));
	    if (Servir.iError>1) {
	    	boolean bLote=false;
	    	xAdapter.notifyDataSetChanged();
	    	// Selects the spinner entry whose lot matches Lectura.sLote; if several match, the
	    	// last one stays selected. With no match, the lot and all three dates are cleared in
	    	// Lectura.
	    	for (int i=0;i<Lectura.hLotes.size();i++) {
	    		if (Lectura.hLotes.get(i).sLote.equals(Lectura.sLote)) {
		    		SpnLOT.setSelection(i);
	    			bLote=true;
	    		}
	    	}
	    	if (!bLote) {
	    		Lectura.sLote="";
	    		Lectura.sEnvasado="";
	    		Lectura.sConsumo="";
	    		Lectura.sCaducidad="";
	    	}
	    	// bAle sends the message to a modal alert; otherwise it goes to the info line. That
	    	// line is red unless the code is an expiry warning, and codes not listed in the switch
	    	// keep white labels with a red info line.
	    	boolean bAle=false;
	    	boolean bBlk=true;
	    	switch (Servir.iError) {
	    	case Servir.ARTNOEXI: 
	    	case Servir.ARTNOPED:
	    		bAle=true;
		        break;
	    	case Servir.UNINOPED: 
	    	case Servir.LECNOUNI:
	        	LblCAJ.setTextColor(Color.RED);
		        LblPZA.setTextColor(Color.RED);
	        	break;
	    	// KILINMAL falls through to KILSIDSV: kilos are reset to 0 and the kilos label is also marked.
	    	case Servir.KILINMAL: TxtKIL.setText("0");
	    	case Servir.KILSIDSV:
		        LblKIL.setTextColor(Color.RED);
		        break;
	    	case Servir.LOTNOLEC: LblLOT.setTextColor(Color.RED);
	    	    break;
	    	case Servir.FECNOEXI: LblCAD.setTextColor(Color.RED);
	    	    LblCON.setTextColor(Color.RED);
	    		break;
	    	// ARTSICAD and ARTMNCAD are warnings: yellow expiry label and non-blocking info text.
	    	case Servir.ARTSICAD: 
	    	case Servir.ARTMNCAD: 
	    		bBlk=false;
	    	    LblCAD.setTextColor(Color.YELLOW);
	    	    break;
	    	case Servir.UNINOSTK:
		        LblCAJ.setTextColor(Color.RED);
		        LblPZA.setTextColor(Color.RED);
	    	    break;
	    	case Servir.UNIMXLOT: 
	    	case Servir.LOTNOEXI: 
	        	LblLOT.setTextColor(Color.RED);
	    	    break;
	    	case Servir.ARTNOLEC:
	    	case Servir.ARTNOFAC:
	    	case Servir.UNINOASI:
	    		bAle=true;
	    	    break;
	    	}
	    	if (bAle) {
	 		   // The message text is taken from Servir.vsError by error code.
	 		   Alerta.Show(true,R.drawable.alerta,"Error",Servir.vsError[Servir.iError]);
      	    } else {
      	       Infor(bBlk,true,Servir.vsError[Servir.iError]);
      	    }
	    }
		HidenTeclado();
	}
	/**
	 * Clears the info line and enables the lot checkbox only when Config.bVENSIN is set; otherwise
	 * it is disabled and unchecked. The checkbox states are passed negated to Servir.Aplicar, so
	 * an unchecked box sends true. On success the order is marked modified, the OK sound plays and
	 * the screen closes; on failure ErrorAplicar shows why.
	 */
	private void Aplicar() {
		 Infor(false,false,"");
		 final CheckBox ChkLOT=(CheckBox)findViewById(R.id.ServidoChkLOTE);
		 final CheckBox ChkKIL=(CheckBox)findViewById(R.id.ServidoChkKILOS);
		 if (!Config.bVENSIN) {
			  ChkLOT.setEnabled(false);
			  ChkLOT.setChecked(false);
		 } else {
			  ChkLOT.setEnabled(true);
		 }
		 // After an expiry warning has been shown, the next apply passes false as the expiry
		 // argument. For example, a first OK that returns ARTSICAD is followed by a second OK with
		 // bCaducidad false.
		 if (Servir.iError==Servir.ARTSICAD || Servir.iError==Servir.ARTMNCAD) {
			bCaducidad=false;
		 }
		 if (Servir.Aplicar(!ChkKIL.isChecked(),!ChkLOT.isChecked(),bCaducidad)) {
		    Pedido.bModificado=true;
			Sonido.Play(this,R.raw.oki);
		    ServidoActivity.this.finish();
	     } else {
		    ErrorAplicar();
		 } 
	}
}
