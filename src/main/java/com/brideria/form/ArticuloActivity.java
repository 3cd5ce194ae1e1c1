/*
 * Runs the screen for entering or editing one order line, working directly on the shared
 * Pedido.xArticulo and the list Pedido.hArticulos. onCreate wires the buttons and fields, loads
 * the article and sets which controls are enabled. Quantities and prices are typed into the
 * screen's text fields, and Calculo reads them back into the article, recomputes the net price,
 * asks Promocion to pick the promotion and checks the rules. Visualizar then writes the article's
 * state back to the fields and labels. Yes/no questions come back through onCreateDialog, whose
 * option codes can repeat the add step or close the screen.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.global.Teclado;
import com.brideria.newges.R;

import pkg.brideria.layout.AdapterPromocion;
import pkg.brideria.layout.ItemPromocion;
import pkg.brideria.util.Util;

/**
 * Also sets Global.xActivity to itself in onCreate and onStart, and keeps no copy of the line
 * being edited: every change goes straight into Pedido.xArticulo.
 */
public class ArticuloActivity extends Activity {
	/**
	 * Option codes passed to Alerta.Show and read back as iOpcion in onCreateDialog, so the yes
	 * and no buttons know which question they are answering.
	 */
	private static final int NETINF = 1;
	private static final int ARTSIN = 0;
	private static final int ARTMOD = 2;
	private static final int ARTBLK = 3;
	private AdapterPromocion xAdapterPRM;
	/**
	 * Dialog id counter: each request shows the next id, because Activity.showDialog caches a
	 * dialog per id and would otherwise reuse the first dialog with its old text.
	 */
	private int iShow=0;
	/**
	 * Kept as a field so onStart, Calculo and Visualizar can use it; it takes the focus after each
	 * button press or check change.
	 */
	private EditText TxtOBS;
	private Boolean bImporte=false;
	/**
	 * A message with what 0 shows the current alert under a fresh id, so onCreateDialog runs again
	 * and builds a dialog from the latest TAlerta.
	 */
	public Handler xHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 0:
					showDialog(++iShow);
					break;
			}
		}
	};
	
	/**
	 * Builds the dialog from the alert that Alerta.getAlerta returns, and returns null when there
	 * is none. A PREGUNTA alert gets Si and No buttons that act on iOpcion; any other kind gets a
	 * single Ok button that only closes it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ImageButton BtnADD=(ImageButton)findViewById(R.id.ArticuloBtnADD);
		final TAlerta xAlerta=Alerta.getAlerta();
		if(xAlerta!=null)
			switch(xAlerta.iDialogo) {
				case Alerta.PREGUNTA:return new AlertDialog.Builder(ArticuloActivity.this)
					.setIcon(xAlerta.iIcono)
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							switch(xAlerta.iOpcion) {
								// Marking the line first lets the repeated add pass Calculo: the
								// check that asked this question requires bInfCoste to be false.
								case NETINF: {
									Pedido.xArticulo.bInfCoste=true;
									BtnADD.performClick();
									break;
								}
								// bSinCargo turns off the question about a zero price in Calculo,
								// so the repeated add can store the line.
								case ARTSIN: {
									Pedido.xArticulo.bSinCargo=true;
									BtnADD.performClick();
									break;
								}
								case ARTMOD: {
									finish();
									break;
								}
								case ARTBLK: {
									finish();
									break;
								}
							}
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							switch(xAlerta.iOpcion) {
								// Answering No clears the flag and calls Promocion(true), which
								// puts the promotion's prices, or the starting prices, back on the
								// line.
								case ARTSIN: {
									Pedido.xArticulo.bSinCargo=false;
									Promocion(true);
									break;
								}
								case ARTBLK: {
									finish();
									break;
								}
							}
						}
					})
					.create();
				// Default branch for alerts that only inform; the Ok listener does nothing because
				// the dialog closes on its own.
				default:return new AlertDialog.Builder(ArticuloActivity.this)
					.setIcon(xAlerta.iIcono)
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {}
					})
					.create();
			}
		return null;
	}
	
	/**
	 * Runs after onCreate and again each time the screen returns from the keypad, basket, image or
	 * history screens. If Articulo.bCerrar is still true the screen closes; otherwise
	 * Calculo(false) reads the fields back into the article without the checks for storing the
	 * line.
	 */
	public void onStart() {
		super.onStart();
		Global.xActivity=this;
		// Keeps the soft keyboard hidden; numbers are entered through TecladoActivity.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TxtOBS.requestFocus();
		if(Articulo.bCerrar)
			finish();
		else
			Calculo(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.articulo);
		Global.xActivity=this;
		// Cleared on creation so onStart does not close the screen before it is used. BtnADD sets
		// it while storing the line.
		Articulo.bCerrar=false;
    	final TextView LblULTBNF=(TextView)findViewById(R.id.ArticuloLblULTBNF);
    	final TextView LblULTDTO1=(TextView)findViewById(R.id.ArticuloLblULTDTO1);
    	final TextView LblULTDTO2=(TextView)findViewById(R.id.ArticuloLblULTDTO2);
		final EditText TxtCAJAS=(EditText)findViewById(R.id.ArticuloTxtCAJAS);
		final EditText TxtPIEZAS=(EditText)findViewById(R.id.ArticuloTxtPIEZAS);
		final EditText TxtKILOS=(EditText)findViewById(R.id.ArticuloTxtKILOS);
		final EditText TxtPVP=(EditText)findViewById(R.id.ArticuloTxtPVP);
		final EditText TxtBNF=(EditText)findViewById(R.id.ArticuloTxtBNF);
		final EditText TxtDTO1=(EditText)findViewById(R.id.ArticuloTxtDTO1);
		final EditText TxtDTO2=(EditText)findViewById(R.id.ArticuloTxtDTO2);
		final EditText TxtPROMO=(EditText)findViewById(R.id.ArticuloTxtPROMO);
		TxtOBS=(EditText)findViewById(R.id.ArticuloTxtOBS);
		ImageButton BtnEXI=(ImageButton)findViewById(R.id.ArticuloBtnEXI);
		BtnEXI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaving without a question is allowed only when nothing was marked modified;
				// otherwise the ARTMOD question asks first, and Si calls finish.
				if(Pedido.xArticulo.bModificado)
					Alerta.Show(ARTMOD, R.drawable.question, "Confirmacion", "Desea Abandonar el Articulo");
				else
					finish();
			}
		});
		final ImageButton BtnADD=(ImageButton)findViewById(R.id.ArticuloBtnADD);
		BtnADD.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This is set before validation, so ControlPiezas skips the stock warnings, and
				// cleared again when the line is refused, so the screen stays open to correct it.
				Articulo.bCerrar=true;
				if(Calculo(true)) {
					// A negative Pedido.iArticulo means a new line, which is appended. An existing
					// line with a promotion first has its linked articles in Pedido.hVinculados
					// removed and is then appended again. An existing line without a promotion is
					// replaced at its index.
					if(Pedido.iArticulo<0)
						Pedido.AgregarArticulo();
					else
						if(!Pedido.xArticulo.sPromocion.equals("00000")) {
							for(Articulo xArticulo : Pedido.hVinculados)
								Pedido.hArticulos.remove(xArticulo);
							Pedido.AgregarArticulo();
						}
						else
							Pedido.hArticulos.set(Pedido.iArticulo, Pedido.xArticulo);
					Pedido.bModificado=true;
					finish();
				}
				else
					Articulo.bCerrar=false;
			}
		});
		ImageButton BtnDEL=(ImageButton)findViewById(R.id.ArticuloBtnDEL);
		BtnDEL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The else belongs to the inner if: a promoted line removes its linked articles,
				// and a plain line is removed by index. The button is disabled for new lines, yet
				// any press still marks the order modified and closes the screen.
				if(Pedido.iArticulo>=0)
					if(!Pedido.xArticulo.sPromocion.equals("00000"))
						for(Articulo xArticulo : Pedido.hVinculados)
							Pedido.hArticulos.remove(xArticulo);
					else
						Pedido.hArticulos.remove(Pedido.iArticulo);
				Pedido.bModificado=true;
				finish();
			}
		});
		ImageButton BtnLOT=(ImageButton)findViewById(R.id.ArticuloBtnLOT);
		BtnLOT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent xIntent=new Intent(getApplicationContext(), CestaActivity.class);
				startActivity(xIntent);
			}
		});
		ImageButton BtnIMG=(ImageButton)findViewById(R.id.ArticuloBtnIMG);
		BtnIMG.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent xIntent;
				Boolean bOnLine=false;
				// The catalogue is opened in an external viewer only when Config.sEMPCOD is not
				// empty and a network is connected or connecting. The query carries the company
				// code, seller, Global.sTelefono and the article code; otherwise the local
				// ImagenActivity opens.
				if(!Config.sEMPCOD.equals("")) {
					ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo xNetInfo=cm.getActiveNetworkInfo();
					if(xNetInfo!=null)
						if(xNetInfo.isConnectedOrConnecting())
							bOnLine=true;
				}
				if(bOnLine) {
					xIntent=new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://catalogo.example?HyOPC=VALPDA&HyEMPCOD="+Config.sEMPCOD+"&HyVENNUM="+Config.sVENNUM+"&HyPDANUM="+Global.sTelefono+"&HyARTCOD="+Pedido.xArticulo.sCodigo));
					startActivity(xIntent);
				}
				else {
					xIntent=new Intent(getApplicationContext(), ImagenActivity.class);
					startActivity(xIntent);
				}
			}
		});
		ImageButton BtnULT=(ImageButton)findViewById(R.id.ArticuloBtnULT);
		BtnULT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent xIntent=new Intent(getApplicationContext(), UltimosActivity.class);
				startActivity(xIntent);
			}
		});
		CheckBox ChkABONO=(CheckBox)findViewById(R.id.ArticuloChkABONO);
		// Set before the listener is attached, so the stored abono state does not run the
		// listener's checks during setup.
		ChkABONO.setChecked(Pedido.xArticulo.bAbono);
		ChkABONO.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TxtOBS.requestFocus();
				// Ticking abono asks ControlPiezas to check the quantities again under the abono
				// rules. Promocion(true) then resets the promotion: with abono checked, position 0
				// is taken.
				if(isChecked)
					Alerta.Show(R.drawable.information, "Informacion", "El Articulo sera de Abono");
				ControlPiezas();
				Promocion(true);
			}
		});
		CheckBox ChkFAVORITO=(CheckBox)findViewById(R.id.ArticuloChkFAVORITO);
		ChkFAVORITO.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TxtOBS.requestFocus();
				// Favorito is called only when the box really differs from the stored flag.
				// Visualizar sets the box from bFavorito on every refresh, and that call would
				// otherwise repeat the change.
				if((isChecked && !Pedido.xArticulo.bFavorito) || (!isChecked && Pedido.xArticulo.bFavorito)) {
					Pedido.xArticulo.bFavorito=isChecked;
					Pedido.xArticulo.Favorito();
				}
			}
		});
		ImageButton BtnPVP=(ImageButton)findViewById(R.id.ArticuloBtnPVP);
		BtnPVP.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TxtOBS.requestFocus();
				// Copies the last sale's bonus and discounts, which Visualizar placed in the ULT
				// labels, into the fields and recalculates. This happens only when Config.bULTVEN
				// is set.
				if(Config.bULTVEN) {
					TxtBNF.setText(LblULTBNF.getText().toString());
					TxtDTO1.setText(LblULTDTO1.getText().toString());
					TxtDTO2.setText(LblULTDTO2.getText().toString());
					Pedido.xArticulo.bModificado=true;
					Calculo(false);
				}
			}
		});
		ImageButton BtnPRM=(ImageButton)findViewById(R.id.ArticuloBtnPRM);
		BtnPRM.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TxtOBS.requestFocus();
				// Adds one batch of the selected promotion to the ordered boxes or pieces,
				// depending on its sCajaPieza. Example: iEntrega 6 with 2 boxes ordered gives 8
				// boxes, and Calculo then checks the whole quantity.
				if(!Pedido.xArticulo.sPromocion.equals("00000")) {
					Pedido.xArticulo.bModificado=true;
					ItemPromocion xPromo=Pedido.xArticulo.hPromociones.get(Pedido.xArticulo.iPosition);
					if(xPromo.sCajaPieza.equals("C")) {
						Teclado.Entrada(TxtCAJAS, "Cajas", true, 0);
						Pedido.xArticulo.iPedCajas=Pedido.xArticulo.iPedCajas+xPromo.iEntrega;
						TxtCAJAS.setText(String.valueOf(Pedido.xArticulo.iPedCajas));
					}
					else {
						Teclado.Entrada(TxtPIEZAS, "Piezas", true, 0);
						Pedido.xArticulo.iPedPiezas=Pedido.xArticulo.iPedPiezas+xPromo.iEntrega;
						TxtPIEZAS.setText(String.valueOf(Pedido.xArticulo.iPedPiezas));
					}
					Calculo(false);
				}
			}
		});
		// Long press opens the keypad for a typed amount. A short press adds exactly one box and
		// recalculates at once.
		TxtCAJAS.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Teclado.Entrada(TxtCAJAS, "Cajas", true, 0);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
				return true;
			}
		});
		// Teclado.Entrada is called here as well, so the field is registered with Teclado before
		// the count changes.
		TxtCAJAS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Teclado.Entrada(TxtCAJAS, "Cajas", true, 0);
				Pedido.xArticulo.bModificado=true;
				Pedido.xArticulo.iPedCajas++;
				TxtCAJAS.setText(String.valueOf(Pedido.xArticulo.iPedCajas));
				Calculo(false);
			}
		});
		TxtPIEZAS.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Teclado.Entrada(TxtPIEZAS, "Piezas", true, 0);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
				return true;
			}
		});
		TxtPIEZAS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Teclado.Entrada(TxtPIEZAS, "Piezas", true, 0);
				Pedido.xArticulo.bModificado=true;
				Pedido.xArticulo.iPedPiezas++;
				TxtPIEZAS.setText(String.valueOf(Pedido.xArticulo.iPedPiezas));
				Calculo(false);
			}
		});
		TxtKILOS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Teclado.Entrada(TxtKILOS, "Kilos", true, 2);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtPVP.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Teclado.Entrada(TxtPVP, "PVP", true, 3);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtBNF.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Teclado.Entrada(TxtBNF, "Bonificacion", true, 3);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtDTO1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Teclado.Entrada(TxtDTO1, "Descuento 1", true, 2);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtDTO2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Teclado.Entrada(TxtDTO2, "Descuento 2", true, 2);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		TxtPROMO.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Teclado.Entrada(TxtPROMO, "Promocion", true, 2);
				Pedido.xArticulo.bModificado=true;
				ShowTeclado();
			}
		});
		// A failed read only shows an error. Setup goes on with whatever the article holds.
		if(!Pedido.xArticulo.Read())
			Alerta.Show(R.drawable.exclamation, "Error", "Leyendo el Articulo");
		// finish() does not stop onCreate: the rest of the setup still runs and the screen closes
		// afterwards.
		if(Cliente.bIva && !Config.bIVACER && Pedido.xArticulo.dPorIva==0 && !Pedido.xArticulo.Facturable()) {
			Alerta.Show(R.drawable.exclamation, "Error", "Articulo NO Facturable Falta Tipo Iva ");
			finish();
		}
		// Delete makes sense only for a line that already has an index in Pedido.hArticulos.
		if(Pedido.iArticulo<0)
			BtnDEL.setEnabled(false);
		else
			BtnDEL.setEnabled(true);
		// The basket screen is offered only for a basket article whose promotion code equals
		// Global.sSinCodigo and whose client is not blocked.
		if(Pedido.xArticulo.bCesta && Pedido.xArticulo.sPromocion.equals(Global.sSinCodigo))
			if(Cliente.bBloqueado) {
				BtnLOT.setEnabled(false);
			}
			else {
				BtnLOT.setEnabled(true);
				Alerta.Show(R.drawable.information, "Aviso", "Articulo con Lote");
			}
		else
			BtnLOT.setEnabled(false);
		Spinner SpnPRM=(Spinner)findViewById(R.id.ArticuloSpnPRM);
		xAdapterPRM=new AdapterPromocion(this.getApplicationContext(), Pedido.xArticulo.hPromociones);
		SpnPRM.setAdapter(xAdapterPRM);
		// Whatever the user picks, the spinner jumps back to Pedido.xArticulo.iPosition. Only
		// Promocion chooses the promotion; the spinner just shows it.
		SpnPRM.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				SpnPRM.setSelection(Pedido.xArticulo.iPosition);
			}
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		// Kilos can be typed only for articles whose sUniKilo is not "U".
		if(Pedido.xArticulo.sUniKilo.equals("U"))
			TxtKILOS.setEnabled(false);
		else
			TxtKILOS.setEnabled(true);
		// Abono is always allowed when Cliente.bPedAsume is set. Otherwise it depends on
		// Config.bPERREC. For a client with bRiesgo it is allowed only when the company allows
		// cash and the client generates collections. If not, the box is locked and forced on.
		// Forcing it fires the listener attached above, so ControlPiezas and Promocion run during
		// setup.
		if(Cliente.bPedAsume)
			ChkABONO.setEnabled(true);
		else
			if(Config.bPERREC) {
				if(Cliente.bRiesgo)
					if(Global.xEmpresa.bPerContado && Cliente.bGenCobro)
						ChkABONO.setEnabled(true);
					else {
						ChkABONO.setEnabled(false);
						ChkABONO.setChecked(true);
					}
				else
					ChkABONO.setEnabled(true);
			}
			else
				ChkABONO.setEnabled(false);
		if(Config.bBNFGEN)
			TxtPROMO.setEnabled(true);
		else {
			TxtPROMO.setEnabled(false);
			TxtPROMO.setText("0");
		}
		// A new line takes the best promotion and its prices with Promocion(true). An existing
		// line uses Promocion(false), which keeps prices the user edited unless they still match
		// the chosen promotion.
		if(Pedido.iArticulo<0)
			Promocion(true);
		else
			Promocion(false);
		if(Global.bAutoVenta) {
			int iStk=Pedido.xArticulo.Stock();
			if(iStk==0)
				Alerta.Show(R.drawable.alerta, "Alerta", "NO Tiene Stock para Servir");
		}
		// Starting value that Calculo passes to CajasPiezas before any quantity field has been
		// edited.
		Teclado.sTexto="Piezas";
		// These two checks only warn on opening. Calculo with bValidar repeats them and then
		// refuses to store the line.
		if(Cliente.bArtNegociado && !Pedido.ArticuloNegociado(Pedido.xArticulo.sCodigo))
			Alerta.Show(R.drawable.information, "Aviso", "Articulo NO Negociado");
		if(Cliente.sVenta.length()>0 && Pedido.xArticulo.sVenta.length()>0)
			if(!Cliente.sVenta.contains(Pedido.xArticulo.sVenta))
				Alerta.Show(R.drawable.information, "Aviso", "Articulo NO Autorizado al Cliente");
	}
	
	/**
	 * Opens the numeric keypad screen. When it closes, onStart runs Calculo(false), which reads
	 * the fields again.
	 */
	private void ShowTeclado() {
		Intent xIntent=new Intent(getApplicationContext(), TecladoActivity.class);
		startActivity(xIntent);
	}
	
	/**
	 * Applies the quantity rules after a change and may reset both quantities to zero. It does not
	 * refuse the line; that is Calculo's job when storing.
	 */
	private void ControlPiezas() {
		CheckBox ChkABONO=(CheckBox)findViewById(R.id.ArticuloChkABONO);
		EditText TxtCAJAS=(EditText)findViewById(R.id.ArticuloTxtCAJAS);
		EditText TxtPIEZAS=(EditText)findViewById(R.id.ArticuloTxtPIEZAS);
		// In Global.bAutoVenta mode pieces can always be typed, and stock is checked. The warnings
		// are skipped while Articulo.bCerrar is set, which is while the line is being stored, and
		// for abono lines.
		if(Global.bAutoVenta) {
			TxtPIEZAS.setEnabled(true);
			// A negative Stock() result shows the article's sError text. Stock below the ordered
			// pieces gives only a notice, and only when Config.bCTRSTK is set and the order
			// observation lacks Global.sAutoventa.
			if(!Articulo.bCerrar)
				if(!ChkABONO.isChecked()) {
					int iStk=Pedido.xArticulo.Stock();
					if(iStk<0)
						Alerta.Show(R.drawable.alerta, "Alerta", Pedido.xArticulo.sError);
					else
						if(Config.bCTRSTK && iStk<Pedido.xArticulo.iPedPiezas)
							if(!Pedido.sObservacion.contains(Global.sAutoventa))
								Alerta.Show(R.drawable.information, "Aviso", "Solo Tiene en Stock: "+iStk);
				}
		}
		else
			if(Pedido.xArticulo.bVtaUnidades || ChkABONO.isChecked())
				TxtPIEZAS.setEnabled(true);
			else {
				// Without unit sales or abono, pieces must come in whole boxes. Example: iUniCaja
				// 12 and 30 pieces leave 6 over, so both quantities reset to zero. An iUniCaja of
				// zero skips the test.
				TxtPIEZAS.setEnabled(false);
				if(Pedido.xArticulo.iUniCaja>0) {
					if((Pedido.xArticulo.iPedPiezas%Pedido.xArticulo.iUniCaja)!=0) {
						TxtCAJAS.setText("0");
						TxtPIEZAS.setText("0");
						Pedido.xArticulo.iPedCajas=0;
						Pedido.xArticulo.iPedPiezas=0;
						Alerta.Show(R.drawable.information, "Aviso", "No se Permiten Piezas Sueltas");
					}
				}
			}
		// Pieces must be a multiple of iUniMinimas outside autoventa, or inside it when the order
		// observation holds the autoventa marker. Example: minimum 4 and 10 pieces leave 2 over,
		// so the quantities are zeroed.
		if(TxtPIEZAS.isEnabled())
			if(!ChkABONO.isChecked() && Pedido.xArticulo.iUniMinimas>0)
				if((Pedido.xArticulo.iPedPiezas%Pedido.xArticulo.iUniMinimas)!=0 && (!Global.bAutoVenta || Pedido.sObservacion.contains(Global.sAutoventa))) {
					TxtCAJAS.setText("0");
					TxtPIEZAS.setText("0");
					Pedido.xArticulo.iPedCajas=0;
					Pedido.xArticulo.iPedPiezas=0;
					Alerta.Show(R.drawable.information, "Aviso", "Debe Ser Multiplo de "+Pedido.xArticulo.iUniMinimas);
				}
	}
	
	/**
	 * Chooses Pedido.xArticulo.iPosition in hPromociones, decides whether the line takes that
	 * entry's prices, the starting prices or keeps its own, then updates the spinner and the
	 * charged+free label and returns the entry. hPromociones must hold at least one entry, because
	 * index 0 is read without a check. bPvp true forces the prices to follow the choice.
	 */
	private ItemPromocion Promocion(boolean bPvp) {
		CheckBox ChkABONO=(CheckBox)findViewById(R.id.ArticuloChkABONO);
		Spinner SpnPRM=(Spinner)findViewById(R.id.ArticuloSpnPRM);
		TextView LblPRM=(TextView)findViewById(R.id.ArticuloLblPRM);
		double dPromo=0;
		// Abono lines always take the first entry.
		if(ChkABONO.isChecked())
			Pedido.xArticulo.iPosition=0;
		else
			if(Pedido.xArticulo.iPedPiezas==0) {
				// With one entry or none the spinner is disabled and iPosition is left as it is.
				if(Pedido.xArticulo.hPromociones.size()<=1)
					SpnPRM.setEnabled(false);
				else {
					// With nothing ordered, the entry with the lowest dPromocion wins. While
					// dPromo is still 0 any entry replaces it. Example: values 0, 8.5 and 7.9 pick
					// 0, then 8.5, then 7.9, so position 2 wins.
					int i=0;
					Pedido.xArticulo.iPosition=0;
					for(ItemPromocion xPromo : Pedido.xArticulo.hPromociones) {
						if((dPromo==0) || (xPromo.dPromocion<dPromo)) {
							dPromo=xPromo.dPromocion;
							Pedido.xArticulo.iPosition=i;
						}
						i++;
					}
					SpnPRM.setEnabled(true);
				}
			}
			else
				if(Pedido.xArticulo.hPromociones.size()>1) {
					int i=0;
					Pedido.xArticulo.iPosition=0;
					for(ItemPromocion xPromo : Pedido.xArticulo.hPromociones) {
						if(!xPromo.sPromocion.equals("00000"))
							if(xPromo.sCajaPieza.equals("C")) {
								if(xPromo.iEntrega<=Pedido.xArticulo.iPedCajas)
									if((dPromo==0) || (xPromo.dPromocion<dPromo)) {
										dPromo=xPromo.dPromocion;
										Pedido.xArticulo.iPosition=i;
									}
							}
							else
								if(xPromo.iEntrega<=Pedido.xArticulo.iPedPiezas)
									if((dPromo==0) || (xPromo.dPromocion<dPromo)) {
										dPromo=xPromo.dPromocion;
										Pedido.xArticulo.iPosition=i;
									}
						i++;
					}
					SpnPRM.setEnabled(true);
				}
		// First branch: bPvp is false and either the price is 0 or the chosen promotion is the
		// current one. If the line's price, bonus or discounts differ from that entry's, they were
		// edited, so the edits are kept and position 0 is shown instead.
		ItemPromocion xPromo=Pedido.xArticulo.hPromociones.get(Pedido.xArticulo.iPosition);
		if((Pedido.xArticulo.dPvp==0 && !bPvp) || (!bPvp && xPromo.sPromocion.equals(Pedido.xArticulo.sPromocion)))
			if(Pedido.xArticulo.dPvp!=xPromo.dPvp || Pedido.xArticulo.dBnf!=xPromo.dBnf || Pedido.xArticulo.dDto1!=xPromo.dDto1 || Pedido.xArticulo.dDto2!=xPromo.dDto2) {
				Pedido.xArticulo.iPosition=0;
				xPromo=Pedido.xArticulo.hPromociones.get(Pedido.xArticulo.iPosition);
			}
			else
			{}
		else
			if(xPromo.sPromocion.equals("00000") || xPromo.sPromocion.equals(Pedido.xArticulo.sPromocion)) {
				Pedido.xArticulo.iPosition=0;
				xPromo=Pedido.xArticulo.hPromociones.get(Pedido.xArticulo.iPosition);
				Pedido.xArticulo.sTarifa=Pedido.xArticulo.sIniTarifa;
				Pedido.xArticulo.sPlantilla=Pedido.xArticulo.sIniPlantilla;
				Pedido.xArticulo.dPvp=Pedido.xArticulo.dIniPvp;
				Pedido.xArticulo.dBnf=Pedido.xArticulo.dIniBnf;
				Pedido.xArticulo.dDto1=Pedido.xArticulo.dIniDto1;
				Pedido.xArticulo.dDto2=Pedido.xArticulo.dIniDto2;
				Pedido.xArticulo.dImporte=Pedido.xArticulo.dIniImporte;
			}
			else {
				Pedido.xArticulo.sTarifa=xPromo.sTarifa;
				Pedido.xArticulo.sPlantilla=xPromo.sPlantilla;
				Pedido.xArticulo.dPvp=xPromo.dPvp;
				Pedido.xArticulo.dBnf=xPromo.dBnf;
				Pedido.xArticulo.dDto1=xPromo.dDto1;
				Pedido.xArticulo.dDto2=xPromo.dDto2;
				Pedido.xArticulo.dImporte=xPromo.dImporte;
			}
		// The code stored on the line always matches the position shown, whichever branch ran.
		SpnPRM.setSelection(Pedido.xArticulo.iPosition);
		Pedido.xArticulo.sPromocion=Pedido.xArticulo.hPromociones.get(Pedido.xArticulo.iPosition).sPromocion;
		// The label shows charged+free units for the whole quantity. Example: iEntrega 6, iRegala
		// 1 and 14 boxes give 2 full batches and 2 left over, so charged is 5*2+2=12 and free is
		// 2, shown as "12+2". With nothing ordered it shows "Mejor".
		if(xPromo.sPromocion.equals("00000"))
			LblPRM.setText("0+0");
		else
			if(Pedido.xArticulo.iPedPiezas>0) {
				int iCargo=0,iRegalo=0;
				if(xPromo.sCajaPieza.equals("C")) {
					int iPromo=Pedido.xArticulo.iPedCajas/xPromo.iEntrega;
					int iResto=Pedido.xArticulo.iPedCajas%xPromo.iEntrega;
					iCargo=(xPromo.iEntrega-xPromo.iRegala)*iPromo+iResto;
					iRegalo=xPromo.iRegala*iPromo;
				}
				else {
					int iPromo=Pedido.xArticulo.iPedPiezas/xPromo.iEntrega;
					int iResto=Pedido.xArticulo.iPedPiezas%xPromo.iEntrega;
					iCargo=(xPromo.iEntrega-xPromo.iRegala)*iPromo+iResto;
					iRegalo=xPromo.iRegala*iPromo;
				}
				LblPRM.setText(String.valueOf(iCargo)+"+"+String.valueOf(iRegalo));
			}
			else
				LblPRM.setText("Mejor");
		Visualizar();
		return xPromo;
	}
	
	/**
	 * Reads every field into the article, recomputes the net price, reapplies the promotion and
	 * checks the line. It returns false after showing the reason. bValidar adds the checks needed
	 * to store the line: negotiated and authorised article, non-zero quantity, free-line and cost
	 * questions, minimum pack and bonus limit. The fields must hold numeric text for the parse
	 * calls.
	 */
	private boolean Calculo(boolean bValidar) {
		CheckBox ChkABONO=(CheckBox)findViewById(R.id.ArticuloChkABONO);
		EditText TxtCAJAS=(EditText)findViewById(R.id.ArticuloTxtCAJAS);
		EditText TxtPIEZAS=(EditText)findViewById(R.id.ArticuloTxtPIEZAS);
		EditText TxtKILOS=(EditText)findViewById(R.id.ArticuloTxtKILOS);
		EditText TxtPROMO=(EditText)findViewById(R.id.ArticuloTxtPROMO);
		Pedido.xArticulo.iPedCajas=Integer.parseInt(TxtCAJAS.getText().toString());
		Pedido.xArticulo.iPedPiezas=Integer.parseInt(TxtPIEZAS.getText().toString());
		Pedido.xArticulo.dPedKilos=Util.DoubleDouble(Double.parseDouble(TxtKILOS.getText().toString()), 2);
		Pedido.xArticulo.dPromoCtd=Util.DoubleDouble(Double.parseDouble(TxtPROMO.getText().toString()), 2);
		Pedido.xArticulo.bAbono=ChkABONO.isChecked();
		Pedido.xArticulo.sObservacion=TxtOBS.getText().toString();
		// CajasPiezas receives Teclado.sTexto. It may change boxes and pieces, so the fields are
		// rewritten from the article at once.
		Pedido.xArticulo.CajasPiezas(Articulo.PEDIDO, Teclado.sTexto);
		TxtCAJAS.setText(String.valueOf(Pedido.xArticulo.iPedCajas));
		TxtPIEZAS.setText(String.valueOf(Pedido.xArticulo.iPedPiezas));
		EditText TxtPVP=(EditText)findViewById(R.id.ArticuloTxtPVP);
		EditText TxtBNF=(EditText)findViewById(R.id.ArticuloTxtBNF);
		EditText TxtDTO1=(EditText)findViewById(R.id.ArticuloTxtDTO1);
		EditText TxtDTO2=(EditText)findViewById(R.id.ArticuloTxtDTO2);
		EditText TxtIMPORTE=(EditText)findViewById(R.id.ArticuloTxtIMPORTE);
		Pedido.xArticulo.dPvp=Util.DoubleDouble(Double.parseDouble(TxtPVP.getText().toString()), 3);
		Pedido.xArticulo.dBnf=Util.DoubleDouble(Double.parseDouble(TxtBNF.getText().toString()), 3);
		Pedido.xArticulo.dDto1=Util.DoubleDouble(Double.parseDouble(TxtDTO1.getText().toString()), 2);
		Pedido.xArticulo.dDto2=Util.DoubleDouble(Double.parseDouble(TxtDTO2.getText().toString()), 2);
		if(bImporte) {
			Pedido.xArticulo.dBnf=0;
			Pedido.xArticulo.dDto2=0;
			Pedido.xArticulo.dPvp=Pedido.xArticulo.dIniPvp;
			Pedido.xArticulo.dDto1=Util.DoubleDouble((Pedido.xArticulo.dPvp-Pedido.xArticulo.dImporte)*100/Pedido.xArticulo.dPvp,2);
			Pedido.xArticulo.sTarifa="T0";
			Pedido.xArticulo.sPlantilla="00000";
			Pedido.xArticulo.bPvpCatalogo=false;
		}
		bImporte=false;
		// Net price is price minus bonus, then each discount in turn on the remainder. Example:
		// price 10, bonus 1, discounts 10 and 5 give 9, then 8.1, then 7.695.
		if(Pedido.xArticulo.dPvp!=0) {
			Pedido.xArticulo.dImporte=Pedido.xArticulo.dPvp-Pedido.xArticulo.dBnf;
			Pedido.xArticulo.dImporte=Pedido.xArticulo.dImporte-((Pedido.xArticulo.dImporte*Pedido.xArticulo.dDto1)/100);
			Pedido.xArticulo.dImporte=Pedido.xArticulo.dImporte-((Pedido.xArticulo.dImporte*Pedido.xArticulo.dDto2)/100);
			TxtIMPORTE.setText(Util.DoubleString(Pedido.xArticulo.dImporte, 3));
		}
		else {
			// A zero price clears price, bonus, discounts, net and bonus quantity after PvpCero
			// runs.
			Pedido.xArticulo.PvpCero();
			TxtPVP.setText("0");
			TxtBNF.setText("0");
			TxtDTO1.setText("0");
			TxtDTO2.setText("0");
			TxtIMPORTE.setText("0");
			TxtPROMO.setText("0");
		}
		// Runs Promocion without forcing prices, so typed prices stay on the line unless they
		// still match the promotion it picks.
		Promocion(false);
		if(Pedido.xArticulo.sPromocion.equals("00000")) {
			// Without a promotion, any difference from the starting prices, or a starting price of
			// 0, marks the line as manually priced: tariff T0, template "00000" and bPvpCatalogo
			// false. Otherwise the starting template is kept.
			if(Pedido.xArticulo.dIniPvp==0 || Pedido.xArticulo.dPvp!=Pedido.xArticulo.dIniPvp || Pedido.xArticulo.dBnf!=Pedido.xArticulo.dIniBnf || Pedido.xArticulo.dDto1!=Pedido.xArticulo.dIniDto1 || Pedido.xArticulo.dDto2!=Pedido.xArticulo.dIniDto2) {
				Pedido.xArticulo.sTarifa="T0";
				Pedido.xArticulo.sPlantilla="00000";
				Pedido.xArticulo.bPvpCatalogo=false;
			}
			else
				Pedido.xArticulo.sPlantilla=Pedido.xArticulo.sIniPlantilla;
		}
		// Each failed price rule calls Promocion(true) before returning, so the prices go back to
		// the promotion's or the starting ones.
		if(Pedido.xArticulo.dPvp<0 || Pedido.xArticulo.dBnf<0 || Pedido.xArticulo.dDto1<0 || Pedido.xArticulo.dDto2<0 || Pedido.xArticulo.iPedPiezas<0 || Pedido.xArticulo.iPedCajas<0 || Pedido.xArticulo.dPedKilos<0 || Pedido.xArticulo.dPromoCtd<0) {
			Alerta.Show(R.drawable.information, "Aviso", "NO se Permiten Negativos");
			Promocion(true);
			return false;
		}
		if(Pedido.xArticulo.dDto1>=100 || Pedido.xArticulo.dDto2>=100) {
			Alerta.Show(R.drawable.information, "Aviso", "NO se Permite Descuento Mayor o Igual a 100");
			Promocion(true);
			return false;
		}
		// Price floors apply only to priced lines. A client with negotiated articles may not go
		// below the starting net price. Lines with no template and no promotion must respect
		// dTarMinima when Config.bDTOMAX is set, and the purchase price for tariff "C" when
		// Config.bNETINF is off.
		if(Pedido.xArticulo.dPvp>0) {
			if(Cliente.bArtNegociado)
				if(Pedido.xArticulo.dImporte<Pedido.xArticulo.dIniImporte) {
					Alerta.Show(R.drawable.information, "Aviso", "Cliente con PVP Pactado");
					Promocion(true);
					return false;
				}
			if(Pedido.xArticulo.sPlantilla.equals("00000"))
				if(Pedido.xArticulo.sPromocion.equals("00000"))
					if((Config.bDTOMAX && Pedido.xArticulo.dImporte<Pedido.xArticulo.dTarMinima) || (!Config.bNETINF && Pedido.xArticulo.sTarFactura.equals("C") && Pedido.xArticulo.ImporteDtoPie()<Pedido.xArticulo.dPvpCompra)) {
						Alerta.Show(R.drawable.information, "Aviso", "Superado Descuento Maximo Permitido");
						Promocion(true);
						return false;
					}
		}
		if(bValidar) {
			if(Cliente.bArtNegociado && !Pedido.ArticuloNegociado(Pedido.xArticulo.sCodigo)) {
				Alerta.Show(R.drawable.information, "Aviso", "Articulo NO Negociado");
				return false;
			}
			if(Cliente.sVenta.length()>0 && Pedido.xArticulo.sVenta.length()>0)
				if(!Cliente.sVenta.contains(Pedido.xArticulo.sVenta)) {
					Alerta.Show(R.drawable.information, "Aviso", "Articulo NO Autorizado al Cliente");
					return false;
				}
			if(Pedido.xArticulo.iPedPiezas==0) {
				Alerta.Show(R.drawable.information, "Aviso", "Debe Introducir Cantidad");
				return false;
			}
			// The else branches nest inside out. When the starting net price is above 0 and the
			// order is not autoventa, internal or inventory, a zero-priced line not yet marked
			// free is refused if free lines are disabled and the net is 0. Otherwise the line
			// raises the ARTSIN question.
			if(Pedido.xArticulo.dIniImporte>0 && !Pedido.sObservacion.contains(Global.sAutoventa) && !Pedido.sObservacion.contains(Global.sInterno) && !Pedido.sObservacion.contains(Global.sInventario))
				if(Pedido.xArticulo.dPvp==0 && !Pedido.xArticulo.bSinCargo)
					if(!Config.bARTSIN && Pedido.xArticulo.dImporte==0) {
						Alerta.Show(R.drawable.information, "Aviso", "NO se Permiten Anotaciones Sin Cargo");
						Promocion(true);
						return false;
					}
					else {
						Alerta.Show(ARTSIN, R.drawable.question, "Confirmacion", "Desea Anotarlo SIN CARGO");
						return false;
					}
				else
					if(Config.bNETINF && !Pedido.xArticulo.bInfCoste && Pedido.xArticulo.dPvp>0 && Pedido.xArticulo.sPlantilla.equals("00000") && Pedido.xArticulo.sPromocion.equals("00000") && Pedido.xArticulo.sTarFactura.equals("C") && Pedido.xArticulo.ImporteDtoPie()<Pedido.xArticulo.dPvpCompra) {
						Alerta.Show(NETINF, R.drawable.question, "Confirmacion", "Desea Anotarlo por Debajo del Descuento Maximo");
						return false;
					}
			// Same pack rule as ControlPiezas, but here it refuses the line instead of zeroing it.
			// Autoventa and abono lines are exempt.
			if(!ChkABONO.isChecked() && !Global.bAutoVenta && Pedido.xArticulo.iUniMinimas>0)
				if((Pedido.xArticulo.iPedPiezas%Pedido.xArticulo.iUniMinimas)!=0) {
					Alerta.Show(R.drawable.information, "Aviso", "Pack Minimo Unidades "+String.valueOf(Pedido.xArticulo.iUniMinimas));
					return false;
				}
			// The bonus quantity is limited only on lines without a promotion, with a bonus, boxes
			// and pieces.
			if(Pedido.xArticulo.sPromocion.equals("00000") && Pedido.xArticulo.dPromoCtd>0 && Pedido.xArticulo.iUniCaja>0 && Pedido.xArticulo.iPedPiezas>0) {
				double dBnfMaximo;
				boolean bAviso=false;
				// For kilo articles the bonus per piece is compared. Example: dBnfMaxCaja 6 and
				// iUniCaja 12 allow 0.5, so 5 over 8 pieces, which is 0.625, is refused. Without a
				// box maximum the bonus per piece must stay below dPesoMed.
				if(Pedido.xArticulo.sUniKilo.equals("K")) {
					if(Pedido.xArticulo.dBnfMaxCaja>0) {
						dBnfMaximo=Pedido.xArticulo.dBnfMaxCaja/Pedido.xArticulo.iUniCaja;
						if((Pedido.xArticulo.dPromoCtd/Pedido.xArticulo.iPedPiezas)>dBnfMaximo)
							bAviso=true;
					}
					else
						if((Pedido.xArticulo.dPromoCtd/Pedido.xArticulo.iPedPiezas)>=Pedido.xArticulo.dPesoMed)
							bAviso=true;
				}
				else {
					// For unit articles the bonus is first passed through Util.DoubleDouble with 0
					// places.
					Pedido.xArticulo.dPromoCtd=Util.DoubleDouble(Pedido.xArticulo.dPromoCtd,0);
					// Without a box maximum the limit is one unit short of a box per ordered box.
					// Example: iUniCaja 12 and 3 boxes allow up to 33.
					if(Pedido.xArticulo.dBnfMaxCaja>0)
						dBnfMaximo=Pedido.xArticulo.dBnfMaxCaja*Pedido.xArticulo.iUniCaja;
					else
						dBnfMaximo=(Pedido.xArticulo.iUniCaja-1)*Pedido.xArticulo.iPedCajas;
					if((Pedido.xArticulo.dPromoCtd>dBnfMaximo))
						bAviso=true;
				}
				if(bAviso) {
					Alerta.Show(R.drawable.information, "Aviso", "Sobrepasada Bonificacion en Genero");
					return false;
				}
			}
		}
		// Reached only when every check passed. The quantity rules then run, and the screen is
		// refreshed from the article.
		ControlPiezas();
		Visualizar();
		return true;
	}
	
	/**
	 * Writes the article back to the screen, computes dTotal and sets which price fields are
	 * enabled. The tariff rules below run after the catalogue rule and override its enabling of
	 * the second discount and the bonus quantity.
	 */
	private void Visualizar() {
		TextView LblTARIFA=(TextView)findViewById(R.id.ArticuloLblTARIFA);
		TextView LblPLANTILLA=(TextView)findViewById(R.id.ArticuloLblPLANTILLA);
		TextView LblPVP=(TextView)findViewById(R.id.ArticuloLblPVP);
		TextView LblCD=(TextView)findViewById(R.id.ArticuloLblCD);
		EditText TxtPROMO=(EditText)findViewById(R.id.ArticuloTxtPROMO);
		EditText TxtBNF=(EditText)findViewById(R.id.ArticuloTxtBNF);
		EditText TxtDTO1=(EditText)findViewById(R.id.ArticuloTxtDTO1);
		EditText TxtDTO2=(EditText)findViewById(R.id.ArticuloTxtDTO2);
		EditText TxtCAJAS=(EditText)findViewById(R.id.ArticuloTxtCAJAS);
		EditText TxtPIEZAS=(EditText)findViewById(R.id.ArticuloTxtPIEZAS);
		EditText TxtKILOS=(EditText)findViewById(R.id.ArticuloTxtKILOS);
		EditText TxtPVP=(EditText)findViewById(R.id.ArticuloTxtPVP);
		EditText TxtIMPORTE=(EditText)findViewById(R.id.ArticuloTxtIMPORTE);
		EditText TxtNETO=(EditText)findViewById(R.id.ArticuloTxtNETO);
		CheckBox ChkABONO=(CheckBox)findViewById(R.id.ArticuloChkABONO);
		CheckBox ChkFAVORITO=(CheckBox)findViewById(R.id.ArticuloChkFAVORITO);
		TextView LblCODIGO=(TextView)findViewById(R.id.ArticuloLblCODIGO);
		TextView LblDESCRIPCION=(TextView)findViewById(R.id.ArticuloLblDESCRIPCION);
		TextView LblDTO1=(TextView)findViewById(R.id.ArticuloLblDTO1);
		TextView LblDTO2=(TextView)findViewById(R.id.ArticuloLblDTO2);
		TextView LblDTO3=(TextView)findViewById(R.id.ArticuloLblDTO3);
		TextView LblOBSERVACION=(TextView)findViewById(R.id.ArticuloLblOBSERVACION);
		TextView LblGRUPO=(TextView)findViewById(R.id.ArticuloLblGRUPO);
		TextView LblUNIKILO=(TextView)findViewById(R.id.ArticuloLblUNIKILO);
		TextView LblUNICAJA=(TextView)findViewById(R.id.ArticuloLblUNICAJA);
		TextView LblPMUNI=(TextView)findViewById(R.id.ArticuloLblPMUNI);
		TextView LblULTPVP=(TextView)findViewById(R.id.ArticuloLblULTPVP);
		TextView LblULTBNF=(TextView)findViewById(R.id.ArticuloLblULTBNF);
		TextView LblULTDTO1=(TextView)findViewById(R.id.ArticuloLblULTDTO1);
		TextView LblULTDTO2=(TextView)findViewById(R.id.ArticuloLblULTDTO2);
		// For kilo articles a dPesoMed of 0 becomes 999 and stays on the article. Total is the net
		// price times average weight times pieces, minus the net price times the bonus quantity.
		// Example: net 2, weight 1.5, 10 pieces and bonus 3 give 30-6=24.
		if(Pedido.xArticulo.sUniKilo.equals("K")) {
			if(Pedido.xArticulo.dPesoMed==0)
				Pedido.xArticulo.dPesoMed=999;
			Pedido.xArticulo.dTotal=Util.DoubleDouble(Pedido.xArticulo.dImporte*Pedido.xArticulo.dPesoMed*Pedido.xArticulo.iPedPiezas-Pedido.xArticulo.dImporte*Pedido.xArticulo.dPromoCtd, 2);
		}
		else
			Pedido.xArticulo.dTotal=Util.DoubleDouble(Pedido.xArticulo.dImporte*(Pedido.xArticulo.iPedPiezas-Pedido.xArticulo.dPromoCtd), 2);
		// For unit articles the total is net price times pieces less bonus. Example: net 2, 10
		// pieces and bonus 3 give 14.
		TextView LblUNI=(TextView)findViewById(R.id.ArticuloLblUNI);
		if(Pedido.xArticulo.sUniKilo.equals("K"))
			LblUNI.setText("Kilos");
		else
			LblUNI.setText("Unidades");
		LblTARIFA.setText(Pedido.xArticulo.sTarifa);
		LblPLANTILLA.setText(Pedido.xArticulo.sPlantilla);
		// A catalogue price with a real template is shown in green as "Inc", and bonus and
		// discounts are locked.
		if(Pedido.xArticulo.bPvpCatalogo && !Pedido.xArticulo.sPlantilla.equals("00000")) {
			LblPVP.setTextColor(Color.GREEN);
			LblPVP.setText("Inc");
			TxtBNF.setEnabled(false);
			TxtDTO1.setEnabled(false);
			TxtDTO2.setEnabled(false);
		}
		else {
			LblPVP.setTextColor(Color.WHITE);
			LblPVP.setText("Pvp");
			TxtBNF.setEnabled(true);
			TxtDTO1.setEnabled(true);
			TxtDTO2.setEnabled(true);
		}
		// Tariff "D" disables the bonus quantity and allows the second discount unless the price
		// comes from the catalogue. Any other tariff disables the second discount. It allows the
		// bonus quantity only when Config.bBNFGEN is on and dBnfMaxCaja is not negative.
		if(Pedido.xArticulo.sTarFactura.equals("D")) {
			LblCD.setText("Deposito");
			TxtPROMO.setEnabled(false);
			if(!Pedido.xArticulo.bPvpCatalogo)
				TxtDTO2.setEnabled(true);
		}
		else {
			LblCD.setText("Comercial");
			TxtDTO2.setEnabled(false);
			if(!Config.bBNFGEN || Pedido.xArticulo.dBnfMaxCaja<0)
				TxtPROMO.setEnabled(false);
			else
				TxtPROMO.setEnabled(true);
		}
		LblCODIGO.setText(Pedido.xArticulo.sCodigo);
		LblDESCRIPCION.setText(Pedido.xArticulo.sDescripcion);
		LblOBSERVACION.setText(Pedido.xArticulo.sObsArticulo);
		LblGRUPO.setText(Pedido.xArticulo.sGrupo);
		LblDTO1.setText(String.valueOf(Cliente.dDtoPie1));
		LblDTO2.setText(String.valueOf(Cliente.dDtoPie2));
		LblDTO3.setText(String.valueOf(Cliente.dDtoPie3));
		LblUNIKILO.setText(Pedido.xArticulo.sUniKilo);
		LblUNICAJA.setText(String.valueOf(Pedido.xArticulo.iUniCaja));
		LblPMUNI.setText(String.valueOf(Pedido.xArticulo.dPesoMed));
		// Values are normalised with Util.DoubleDouble before they are written, so the next
		// Calculo reads back the same numbers.
		Pedido.xArticulo.dPedKilos=Util.DoubleDouble(Pedido.xArticulo.dPedKilos, 2);
		Pedido.xArticulo.dPromoCtd=Util.DoubleDouble(Pedido.xArticulo.dPromoCtd, 2);
		TxtCAJAS.setText(String.valueOf(Pedido.xArticulo.iPedCajas));
		TxtPIEZAS.setText(String.valueOf(Pedido.xArticulo.iPedPiezas));
		TxtKILOS.setText(String.valueOf(Pedido.xArticulo.dPedKilos));
		TxtPROMO.setText(String.valueOf(Pedido.xArticulo.dPromoCtd));
		TxtOBS.setText(Pedido.xArticulo.sObservacion);
		ChkABONO.setSelected(Pedido.xArticulo.bAbono);
		ChkFAVORITO.setChecked(Pedido.xArticulo.bFavorito);
		TxtPVP.setText(String.valueOf(Pedido.xArticulo.dPvp));
		TxtBNF.setText(String.valueOf(Pedido.xArticulo.dBnf));
		TxtDTO1.setText(String.valueOf(Pedido.xArticulo.dDto1));
		TxtDTO2.setText(String.valueOf(Pedido.xArticulo.dDto2));
		TxtIMPORTE.setText(String.valueOf(Double.parseDouble(Util.DoubleString(Pedido.xArticulo.dImporte, 3))));
		// The net shown applies the client's footer discounts, whose rates are listed in the DTO
		// labels above.
		TxtNETO.setText(String.valueOf(Pedido.xArticulo.TotalDtoPie()));
		LblULTPVP.setText(String.valueOf(Pedido.xArticulo.dUltPvp));
		LblULTBNF.setText(String.valueOf(Pedido.xArticulo.dUltBnf));
		LblULTDTO1.setText(String.valueOf(Pedido.xArticulo.dUltDto1));
		LblULTDTO2.setText(String.valueOf(Pedido.xArticulo.dUltDto2));
    	// Hides the soft keyboard again after each refresh.
    	InputMethodManager xInput=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	xInput.hideSoftInputFromWindow(TxtOBS.getWindowToken(), 0);
	}
	
}
