/*
 * Shows the current customer's record, sales averages and margin, and routes the user to ordering,
 * collections, incidents, notices and risk screens. onStart reloads the customer's pending
 * invoices and orders through Cliente, then Visualizar fills every field, draws the margin bars
 * and recomputes Cliente.bRiesgo. The order button's click handler reads that flag, so its
 * behaviour depends on Visualizar having run first. Warnings and yes/no questions go through
 * Alerta; some are raised with an option code that onCreateDialog reads back as iOpcion to decide
 * what each dialog button does. All customer, cooperative, configuration and global data lives in
 * shared static fields that this screen both reads and writes.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Aviso;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Cooperativa;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.GregorianCalendar;

import static pkg.brideria.util.Util.DoubleString;

public class ClienteActivity extends Activity {
	
	/**
	 * Option codes passed to Alerta.Show and matched against iOpcion in the dialog buttons. PEDREC
	 * is raised when only credit notes are allowed, PEDPER when risk is ignored at the user's
	 * responsibility, and PEDVIS when risk is exceeded and the articles may only be viewed.
	 */
	private static final int PEDREC = 0;
	private static final int PEDPER = 2;
	private static final int PEDVIS = 3;
	
	/**
	 * Counter used as the dialog id. Each message raises it by one, so every alert gets an id that
	 * has not been used before.
	 */
	private int iShow = 0;
	
	/**
	 * Public handler, so a message with what equal to 0 can be posted to it from outside this
	 * class. Other message codes are ignored.
	 */
	public Handler xHandler = new Handler() {
		
		@Override
		public void handleMessage(final Message msg) {
			
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			// Android builds a dialog through onCreateDialog only the first time an id is shown
			// and reuses it afterwards. A fresh id makes each alert build its own dialog from the
			// alert that is current at that moment.
			case 0:
				showDialog(++iShow);
				break;
			}
		}
	};

	/**
	 * Builds the dialog from the alert that Alerta currently holds. Its kind picks between a Si/No
	 * question and a message with a single Ok button.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		final TAlerta xAlerta = Alerta.getAlerta();
		
		if (xAlerta != null) {
			
			switch (xAlerta.iDialogo) {
			
			// In the question dialog, each option code decides what Si and No do.
			case Alerta.PREGUNTA:
				return new AlertDialog.Builder(this)
					.setIcon(xAlerta.iIcono)
					.setTitle(xAlerta.sTitulo)
					.setMessage(xAlerta.sTexto)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						// For all three option codes, Si opens RealizadosActivity. PEDPER also
						// records in Cliente.bPedAsume that the user accepted responsibility for
						// the order.
						public void onClick(DialogInterface dialog, int id) {
							Intent xIntent;
							switch (xAlerta.iOpcion) {
							case PEDREC:
								xIntent = new Intent(getApplicationContext(), RealizadosActivity.class);
								startActivity(xIntent);
								break;
							case PEDPER:
								Cliente.bPedAsume = true;
								xIntent = new Intent(getApplicationContext(), RealizadosActivity.class);
								startActivity(xIntent);
								break;
							case PEDVIS:
								xIntent = new Intent(getApplicationContext(), RealizadosActivity.class);
								startActivity(xIntent);
								break;
							}
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						// For No, PEDREC and any other code, including PEDVIS, close the dialog
						// and do nothing else. PEDPER still opens RealizadosActivity, but with
						// Cliente.bPedAsume set to false.
						public void onClick(DialogInterface dialog, int id) {
							switch (xAlerta.iOpcion) {
							case PEDREC:
								break;
							case PEDPER:
								Cliente.bPedAsume = false;
							    Intent xIntent = new Intent(getApplicationContext(), RealizadosActivity.class);
								startActivity(xIntent);
								break;
							}
						}
					})
					.create();
			// Any dialog kind other than a question is informational, and its Ok button only
			// dismisses it.
			default:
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
		// Reached only when Alerta holds no alert.
		return null;
	}

	/**
	 * onStart runs after onCreate and again each time the screen returns to the foreground.
	 * Customer data is therefore reloaded and risk recomputed on every return, for example after
	 * leaving the collections screen.
	 */
	@Override
    public void onStart() {

		super.onStart();
		
    	Global.xActivity = this;
    	
    	// The invoice and order data must be loaded before Visualizar, which displays these totals
    	// and bases the risk flag on them.
    	Cliente.FacturasPendientes();
		Cliente.PedidosFacturas();
				
		Visualizar();		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    	setContentView(R.layout.cliente);
    	
    	Global.xActivity = this;

    	final ImageButton BtnEXI = (ImageButton) findViewById(R.id.ClienteBtnEXI);
		BtnEXI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
				
		final ImageButton BtnPED = (ImageButton) findViewById(R.id.ClienteBtnPED);
		// A long press toggles Global.bSinPedido and switches the icon between scanner and order.
		// It only does this in auto-sale mode; otherwise the long press does nothing.
		BtnPED.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				
				if (Global.bAutoVenta) {
					Global.bSinPedido = !Global.bSinPedido;
					if (Global.bSinPedido) {
						BtnPED.setImageResource(R.drawable.scanner);
					} else {
						BtnPED.setImageResource(R.drawable.pedido);
					}
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// Order gating. A blocked customer only gets a warning. A customer without risk opens
		// RealizadosActivity directly. A customer at risk follows the configuration: with
		// Config.bIGNRIE the user is asked to accept responsibility (PEDPER); otherwise, if the
		// company allows cash sales and the customer can generate a collection, the order opens
		// directly. If not, the user gets the PEDREC question when Config.bPERREC is set, or the
		// PEDVIS question when it is not.
		BtnPED.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if (Cliente.bBloqueado) {
					Alerta.Show(R.drawable.alerta,  "Aviso", "Cliente BLOQUEADO\nSolo se Permiten Cobros");
				} else {
					if (Cliente.bRiesgo) {
						if (Config.bIGNRIE) {
							Alerta.Show(PEDPER, R.drawable.information,  "Aviso", "Desea Realizar un Pedido Normal Bajo su Responsabilidad");
						} else {
							if (Global.xEmpresa.bPerContado && Cliente.bGenCobro) {
								Intent xIntent = new Intent(getApplicationContext(), RealizadosActivity.class);
								startActivity(xIntent);
							} else {
								if (Config.bPERREC) {
									Alerta.Show(PEDREC, R.drawable.information,  "Aviso", "Solo se Permiten Abonos");									
								} else {
									Alerta.Show(PEDVIS, R.drawable.information,  "Aviso", "Riesgo Superado\nDesea Visualizar los Articulos");									
								}
							}
						}
					} else {
						Intent xIntent = new Intent(getApplicationContext(), RealizadosActivity.class);
						startActivity(xIntent);
					}
				}
			}
		});
		
		final ImageButton BtnCOB = (ImageButton) findViewById(R.id.ClienteBtnCOB);
		BtnCOB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent xIntent = new Intent(getApplicationContext(), CobrosActivity.class);
				startActivity(xIntent);
			}
		});
		
		final ImageButton BtnNOT = (ImageButton) findViewById(R.id.ClienteBtnNOT);
		BtnNOT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent xIntent = new Intent(getApplicationContext(), IncidenciaActivity.class);
				startActivity(xIntent);
			}
		});
		
		final ImageButton BtnAVI = (ImageButton) findViewById(R.id.ClienteBtnAVI);
		BtnAVI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent xIntent = new Intent(getApplicationContext(), AvisoActivity.class);
				startActivity(xIntent);
			}
		});
		
		// The button is hidden rather than removed, so it still takes up its place in the layout.
		final ImageButton BtnRGO = (ImageButton) findViewById(R.id.ClienteBtnRGO);
		if (Global.iRiesgo == 1) {
			BtnRGO.setVisibility(View.VISIBLE);
			BtnRGO.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent xIntent = new Intent(getApplicationContext(), RiesgosActivity.class);
					startActivity(xIntent);
				}
			});
		} else {
			BtnRGO.setVisibility(View.INVISIBLE);
		}
		
		// The margin bars react to clicks only when margin display is enabled. Porcentaje then
		// shows or hides the margin figure, but only when Config.bJEFVEN is also set.
		if (Config.bMARVEN) {
			final ProgressBar BarMARGENROJ = (ProgressBar) findViewById(R.id.ClienteBarMARGENROJ);
			BarMARGENROJ.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Porcentaje();
				}
			});

			final ProgressBar BarMARGENAMA = (ProgressBar) findViewById(R.id.ClienteBarMARGENAMA);
			BarMARGENAMA.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Porcentaje();
				}
			});

			final ProgressBar BarMARGENVER = (ProgressBar) findViewById(R.id.ClienteBarMARGENVER);
			BarMARGENVER.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Porcentaje();
				}
			});
		}

		// Sets the initial icon from the current Global.bSinPedido, which keeps its value from
		// earlier screens.
		if (Global.bSinPedido) {
			BtnPED.setImageResource(R.drawable.scanner);
		} else {
			BtnPED.setImageResource(R.drawable.pedido);
		}
		
		// A negative count signals a lookup error, shown with Aviso.sError. Zero shows nothing.
		// This runs only in onCreate, so the notice count appears once per opening of the screen
		// and not on each return.
		final int iAviso = Aviso.Count(Cliente.sCodigo);
		if (iAviso < 0) {
			Alerta.Show(R.drawable.exclamation,  "Error", Aviso.sError);
		} else if (iAviso > 0) {
			Alerta.Show(R.drawable.information,  "Aviso", "Tiene " + String.valueOf(iAviso) + " Avisos Pendientes");
		}
	}
	
	/**
	 * Toggles the label with the exact sales margin, for example 37.5 becomes "37.5 %". The text
	 * is refreshed from Cliente.dMargenVen each time the label is made visible.
	 */
	private void Porcentaje() {
		
		if (Config.bJEFVEN) {
			TextView LblMARGENVEN = (TextView) findViewById(R.id.ClienteLblMARGENVEN);
			if (LblMARGENVEN.getVisibility() == View.VISIBLE) {
				LblMARGENVEN.setVisibility(View.INVISIBLE);
			} else {
				LblMARGENVEN.setVisibility(View.VISIBLE);
				LblMARGENVEN.setText(String.valueOf(Cliente.dMargenVen) + " %");
			}
		}
	}
	
	private void Visualizar() {
		
		TextView LblCLI = (TextView) findViewById(R.id.ClienteLblCLI);
		LblCLI.setText("Cliente");

		TextView LblVENTA = (TextView) findViewById(R.id.ClienteLblVEN);
		LblVENTA.setText(Cliente.sVenta);
		
		TextView TxtCLIENTE = (TextView) findViewById(R.id.ClienteTxtCLIENTE);
		TxtCLIENTE.setText(Cliente.sCodigo);

		TextView TxtCOOPERATIVA = (TextView) findViewById(R.id.ClienteTxtCOOPERATIVA);
		TxtCOOPERATIVA.setText(Cooperativa.sCodigo);

		TextView TxtPROMOCION = (TextView) findViewById(R.id.ClienteTxtPROMOCION);
		TxtPROMOCION.setText(Cliente.sPromocion);
		
		TextView TxtNOMBRE = (TextView) findViewById(R.id.ClienteTxtNOMBRE);
		TxtNOMBRE.setText(Cliente.sNombre);
		
		TextView TxtDTOPIE1 = (TextView) findViewById(R.id.ClienteTxtDTOPIE1);
		TxtDTOPIE1.setText(DoubleString(Cliente.dComPie1, 2));

		TextView TxtDTOPIE2 = (TextView) findViewById(R.id.ClienteTxtDTOPIE2);
		TxtDTOPIE2.setText(DoubleString(Cliente.dComPie2, 2));

		TextView TxtDTOPIE3 = (TextView) findViewById(R.id.ClienteTxtDTOPIE3);
		TxtDTOPIE3.setText(DoubleString(Cliente.dComPie3, 2));
		
		TextView TxtCONTACTO = (TextView) findViewById(R.id.ClienteTxtCONTACTO);
		TxtCONTACTO.setText(Cliente.sContacto);

		TextView TxtDIRECCION = (TextView) findViewById(R.id.ClienteTxtDIRECCION);
		TxtDIRECCION.setText(Cliente.sDireccion);

		TextView TxtPOBLACION = (TextView) findViewById(R.id.ClienteTxtPOBLACION);
		TxtPOBLACION.setText(Cliente.sPoblacion);

		TextView TxtTELEFONOS = (TextView) findViewById(R.id.ClienteTxtTELEFONOS);
		TxtTELEFONOS.setText(Cliente.sTelefonos);
		
		TextView TxtOBSERVACION1 = (TextView) findViewById(R.id.ClienteTxtOBSERVACION1);
		TxtOBSERVACION1.setText(Cliente.sObservacion1);

		TextView TxtOBSERVACION2 = (TextView) findViewById(R.id.ClienteTxtOBSERVACION2);
		TxtOBSERVACION2.setText(Cliente.sObservacion2);

		TextView TxtREPARTO = (TextView) findViewById(R.id.ClienteTxtREPARTO);
		TxtREPARTO.setText(Cliente.sReparto);
		
		TextView TxtFACRIE = (TextView) findViewById(R.id.ClienteTxtFACRIE);
		TxtFACRIE.setText(String.valueOf(Cliente.iFacRiesgo));

		TextView TxtDIASRIE = (TextView) findViewById(R.id.ClienteTxtDIASRIE);
		TxtDIASRIE.setText(String.valueOf(Cliente.iDiasRiesgo));

		TextView TxtRIESGO = (TextView) findViewById(R.id.ClienteTxtRIESGO);
		TxtRIESGO.setText(DoubleString(Cliente.dPerRiesgo, 2));
		
		TextView TxtFORCOBRO = (TextView) findViewById(R.id.ClienteTxtFORCOBRO);
		TxtFORCOBRO.setText(Cliente.sFormaCobro);
		
		// The code "00000" marks a customer with no cooperative. In that case the invoice and risk
		// captions refer to the customer rather than the cooperative.
		final TextView LblFAC = (TextView) findViewById(R.id.ClienteLblFAC);
		final TextView LblRIE = (TextView) findViewById(R.id.ClienteLblRIE);
		if (! Cooperativa.sCodigo.equals("00000")) {
			LblFAC.setText("Facturacion Cooperativa");
			LblRIE.setText("Riesgo Permitido Cooperativa");
		} else {
			LblFAC.setText("Facturacion Cliente");
			LblRIE.setText("Riesgo Permitido Cliente");
		}

		final TextView LblFACPEN = (TextView) findViewById(R.id.ClienteLblFACPEN);
		final TextView LblFACDIA = (TextView) findViewById(R.id.ClienteLblFACDIA);
		final TextView LblFACTOT = (TextView) findViewById(R.id.ClienteLblFACTOT);
		// The three captions are reset to grey on every call, so a red risk mark from an earlier
		// call is cleared before the checks below repaint it.
		LblFACPEN.setTextColor(Color.rgb(204, 204, 204));
		LblFACDIA.setTextColor(Color.rgb(204, 204, 204));
		LblFACTOT.setTextColor(Color.rgb(204, 204, 204));
		
		TextView TxtFACPEN = (TextView) findViewById(R.id.ClienteTxtFACPEN);
		TxtFACPEN.setText(String.valueOf(Cliente.iNumFacturas));

		TextView TxtPENVTO = (TextView) findViewById(R.id.ClienteTxtPENVTO);
		TxtPENVTO.setText(DoubleString(Cliente.dPenVto, 2));

		TextView TxtFACTOT = (TextView) findViewById(R.id.ClienteTxtFACTOT);
		TxtFACTOT.setText(DoubleString(Cliente.dPenCobro, 2));

		TextView TxtFACDIA = (TextView) findViewById(R.id.ClienteTxtFACDIA);
		TxtFACDIA.setText(String.valueOf(Cliente.iDiasDifFac));
		
		TextView LblMED = (TextView) findViewById(R.id.ClienteLblMED);
		// The previous year's total is spread over a full year, and this year's total over the
		// part already elapsed. Example with "M" in March: 24000 last year gives 2000 per month,
		// and 9000 this year gives 3000 per month.
		GregorianCalendar tFecha = new GregorianCalendar();
		double dVtaActual = Cliente.dVtaActual;
		double dVtaAnterior = Cliente.dVtaAnterior;
		int iDia = tFecha.get(GregorianCalendar.DAY_OF_YEAR); 
		int iMes = tFecha.get(GregorianCalendar.MONTH) + 1;
		// Whole weeks elapsed, truncated, and at least one so the first six days do not divide by
		// zero. Example: day 100 gives week 14, so 7000 sold this year shows 500 per week.
		int iSem = Math.max(iDia/7, 1); 
		// With "M" the caption LblMED is left unchanged. Only the daily and weekly modes set its
		// text.
		if (Config.sMEDVEN.equals("M")) {
			dVtaAnterior = dVtaAnterior/12;
			dVtaActual = dVtaActual/iMes;			
		} else {
			// Day of year is at least 1, so the daily divisor is never zero.
			if (Config.sMEDVEN.equals("D")) {
				LblMED.setText("Media DIARIA de Ventas");
				dVtaAnterior = dVtaAnterior/365;
				dVtaActual = dVtaActual/iDia;			
			} else {
				LblMED.setText("Media SEMANAL de Ventas");
				dVtaAnterior = dVtaAnterior/52;
				dVtaActual = dVtaActual/iSem;			
			}			
		}
		TextView TxtVENTASANT = (TextView) findViewById(R.id.ClienteTxtVENTASANT);
		TxtVENTASANT.setText(DoubleString(dVtaAnterior, 2));

		TextView TxtVENTASANO = (TextView) findViewById(R.id.ClienteTxtVENTASANO);
		TxtVENTASANO.setText(DoubleString(dVtaActual, 2));

		TextView TxtDESVIACION = (TextView) findViewById(R.id.ClienteTxtDESVIACION);
		// The deviation is measured against this year's average. With the figures 3000 and 2000 it
		// gives (3000 - 2000) * 100 / 3000 = 33.33. A previous average of 0 with current sales
		// gives 100.00, and no current sales gives -100.00.
		if ((dVtaAnterior == 0) && (dVtaActual == 0)) {
			TxtDESVIACION.setText("0.00");
		} else {
			if (dVtaActual == 0) {
				TxtDESVIACION.setText("-100.00");
			} else {
				TxtDESVIACION.setText(DoubleString(((dVtaActual - dVtaAnterior) * 100.00) / dVtaActual, 2));
			}
		}
				
		// The color filters tint the three bars red, yellow and green. They are applied again on
		// every call.
		final ProgressBar BarMARGENROJ = (ProgressBar) findViewById(R.id.ClienteBarMARGENROJ);
		BarMARGENROJ.getProgressDrawable().setColorFilter(0xffff0000, Mode.MULTIPLY);
		
		final ProgressBar BarMARGENAMA = (ProgressBar) findViewById(R.id.ClienteBarMARGENAMA);
		BarMARGENAMA.getProgressDrawable().setColorFilter(0xffffff00, Mode.MULTIPLY);
		
		final ProgressBar BarMARGENVER = (ProgressBar) findViewById(R.id.ClienteBarMARGENVER);
		BarMARGENVER.getProgressDrawable().setColorFilter(0xff00ff00, Mode.MULTIPLY);
		
		// The three bars add up to 100 points: red holds 25, yellow holds 25 and green holds 50.
		// All are cleared first so no stale fill remains. A margin of 0 or less leaves them empty,
		// and a margin above 100 fills them completely.
		if (Config.bMARVEN) {
			BarMARGENROJ.setProgress(0);
			BarMARGENAMA.setProgress(0);
			BarMARGENVER.setProgress(0);
			if (Cliente.dMargenVen > 100) {
				BarMARGENROJ.setProgress(25);
				BarMARGENAMA.setProgress(25);
				BarMARGENVER.setProgress(50);
			} else {
				if (Cliente.dMargenVen > 0) {
					// The margin is truncated to a whole number, and the divisions below are
					// integer divisions. Example with iVENROJ 10 and iVENAMA 30: a margin of 20.7
					// becomes 20, so red gets 25 and yellow gets (10 * 25) / 20 = 12.
					int iMargen = (int) Cliente.dMargenVen;
					if (iMargen <= Config.iVENROJ) {
						BarMARGENROJ.setProgress((iMargen * 25) / Config.iVENROJ);
					} else {
						if ((iMargen > Config.iVENROJ) && (iMargen <= Config.iVENAMA)) {
							BarMARGENROJ.setProgress(25);
							BarMARGENAMA.setProgress(((iMargen - Config.iVENROJ) * 25) / (Config.iVENAMA - Config.iVENROJ));
						} else  {
							BarMARGENROJ.setProgress(25);
							BarMARGENAMA.setProgress(25);
							BarMARGENVER.setProgress(((iMargen - Config.iVENAMA) * 50) / (100 - Config.iVENAMA));
						}
					}
				}
			}
			// When margin display is off, the bars are hidden and emptied, and the click listeners
			// from onCreate were never attached.
			BarMARGENROJ.setVisibility(View.VISIBLE);
			BarMARGENAMA.setVisibility(View.VISIBLE);
			BarMARGENVER.setVisibility(View.VISIBLE);
		} else {
			BarMARGENROJ.setVisibility(View.INVISIBLE);
			BarMARGENROJ.setProgress(0);
			BarMARGENAMA.setVisibility(View.INVISIBLE);
			BarMARGENAMA.setProgress(0);
			BarMARGENVER.setVisibility(View.INVISIBLE);
			BarMARGENVER.setProgress(0);
		}
				
		// The risk flag is recomputed from scratch on every call, and the order button reads it. A
		// blocked customer only gets the warning here and leaves the flag false, because the order
		// button checks the block on its own.
		Cliente.bRiesgo = false;
		if (Cliente.bBloqueado) {
			Alerta.Show(R.drawable.information,  "Aviso", "Cliente BLOQUEADO");
		} else {
			// Unpaid invoices count as risk unless Config.bPERIMP allows them. In that case the
			// three threshold checks are skipped.
			if ((!Config.bPERIMP) && (Cliente.bImpagados)) {
				Alerta.Show(R.drawable.information,  "Aviso", "Cliente con IMPAGADOS");
				Cliente.bRiesgo = true;
			} else {
				// Each limit applies only when it is greater than zero. Any limit that is exceeded
				// sets the risk flag and paints its caption red. Example: with iDiasRiesgo 60 and
				// 75 days since the last invoice, LblFACDIA turns red.
				if ((Cliente.iDiasRiesgo > 0) && (Cliente.iDiasDifFac > Cliente.iDiasRiesgo)) {
					Cliente.bRiesgo = true;
					LblFACDIA.setTextColor(Color.rgb(255, 0, 0));
				}
				if ((Cliente.iFacRiesgo > 0) && (Cliente.iNumFacturas > Cliente.iFacRiesgo)) {
					Cliente.bRiesgo = true;
					LblFACPEN.setTextColor(Color.rgb(255, 0, 0));
				}
				if ((Cliente.dPerRiesgo > 0) && (Cliente.dPenCobro > Cliente.dPerRiesgo)) {
					Cliente.bRiesgo = true;
					LblFACTOT.setTextColor(Color.rgb(255, 0, 0));
				}
			}
		}
		
		// The generic cash customer is always warned that the order will be a cash sale, whether
		// or not it is at risk.
		if (Cliente.sCodigo.equals(Global.sClienteGen)) {
			Alerta.Show(R.drawable.information, "Aviso", "Cliente de Contado\nEl Pedido sera de Contado");
		}
		
		// A second warning explains what the exceeded risk still allows. Which message appears
		// depends on whether a cooperative is involved, whether cash sales are allowed and whether
		// Config.bPERREC is set. Some combinations show no message.
		if (Cliente.bRiesgo) {
			if (Cliente.sCodigo.equals(Global.sClienteGen)) {
				Alerta.Show(R.drawable.information, "Aviso", "El Pedido sera de Contado");
			} else {
				if (Cliente.bBloqueado) {
					Alerta.Show(R.drawable.alerta,  "Aviso", "Cliente BLOQUEADO\nSolo se Permiten Cobros");
				} else {
					if (Cooperativa.sCodigo.equals(Global.sSinCodigo)) {
						if (Global.xEmpresa.bPerContado && Cliente.bGenCobro) {
							if (Config.bPERREC) {
								Alerta.Show(R.drawable.information,  "Aviso", "Cliente con Riesgo Superado Solo se Permiten Pedidos para Cobro Contado a la Entrega y Abonos");
							} else {
								Alerta.Show(R.drawable.information,  "Aviso", "Cliente con Riesgo Superado Solo se Permiten Pedidos para Cobro Contado a la Entrega");
							}
						} else {
							if (Config.bPERREC) {
								Alerta.Show(R.drawable.information,  "Aviso", "Cliente con Riesgo Superado Solo se Permiten Abonos");									
							}
						}
					} else {
						if (Config.bPERREC) {
							if (Global.xEmpresa.bPerContado && Cliente.bGenCobro) {
								Alerta.Show(R.drawable.information,  "Aviso", "Cooperativa con Riesgo Superado Solo se Permiten Pedidos para Cobro Contado y Abonos");
							} else {
								Alerta.Show(R.drawable.information,  "Aviso", "Cooperativa con Riesgo Superado Solo se Permiten Abonos");									
							}
						}
					}
				}
			}
		}

		// The flag is cleared before the warning is shown, so later onStart calls skip it while a
		// retained amount remains.
		if ((Cliente.dPenRetenidas > 0) && (Cliente.bAvisoFacturas)) {
			Cliente.bAvisoFacturas = false;
			if (Cooperativa.sCodigo.equals(Global.sSinCodigo)) {
				Alerta.Show(R.drawable.information,  "Aviso", "Cliente con con Facturas Retenidas");
			} else {
				Alerta.Show(R.drawable.information,  "Aviso", "Cooperativa con Facturas Retenidas");
			}
		}

		// Shown once in the same way, by clearing Cliente.bAvisoArtNeg first.
		if ((Cliente.bArtNegociado) && (Cliente.bAvisoArtNeg)) {
			Cliente.bAvisoArtNeg = false;
			Alerta.Show(R.drawable.information,  "Aviso", "Cliente con Articulos NEGOCIADOS");
		}
	}
}
