/*
 * Menu screen of queries: each section has a label and an image button that both start the same
 * activity, and the Exit button closes the screen. Four sections (invoice, auto-recharge,
 * inventory and code check) are hidden when Global.bAutoVenta is false. Alerts follow the same
 * scheme as ConfiguracionActivity: xHandler turns message 0 into showDialog with a new id, and the
 * dialog content comes from Alerta.getAlerta(). No question raised here triggers an action, since
 * both Yes and No only close the dialog.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

public class ConsultasActivity extends Activity 
{
	/**
	 * Last dialog id given to showDialog. It is incremented before each use, so the first dialog
	 * gets id 1.
	 */
	private int iShow=0;
	
	/**
	 * Created during activity construction, so it runs on the UI thread. Only message what 0 acts.
	 */
	public Handler xHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
		    switch (msg.what) 
		    {
		         case 0:
		        	 showDialog(++iShow); //cada alerta usa un id nuevo para que se cree un dialogo nuevo
		             break;
		         default:
		             break;
		    }
		}
	};

	/**
	 * The id is not read; it only forces a fresh build. When Alerta.getAlerta() returns null, this
	 * returns null and no dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		TAlerta xAlerta = Alerta.getAlerta();
		if(xAlerta!=null)
		{
			switch (xAlerta.iDialogo) 
			{
		    	// Order inside the switch does not matter: iDialogo PREGUNTA still reaches its own case.
		    	// Every other value gets a single-button notice.
		    	default: 
		    		return new AlertDialog.Builder(this)
		            .setIcon(xAlerta.iIcono)
		            .setTitle(xAlerta.sTitulo)
		            .setMessage(xAlerta.sTexto)
		            .setNeutralButton("Ok",	new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int id)
		                {
		                }
		            }).create();
		    	
		    	// Both buttons only dismiss, so an answer here has no effect beyond closing the
		    	// dialog.
		    	case Alerta.PREGUNTA: 
		    		return new AlertDialog.Builder(this)
		        	.setIcon(xAlerta.iIcono)
		        	.setTitle(xAlerta.sTitulo)
		        	.setMessage(xAlerta.sTexto)
		        	.setPositiveButton("Si", new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog, int id)
		                {
		                }
		            })
				    .setNegativeButton("No", new DialogInterface.OnClickListener()
				    {
				        public void onClick(DialogInterface dialog, int id)
				        {
				        }
				    })
		            .create();
			}        	
		}
		else
			return null;
	} 

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Refreshed on every start so it points here again after one of the started query screens
		// finishes.
		Global.xActivity=this;
		
		// Keeps the soft keyboard hidden whenever the screen comes to the front.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}	
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consultas); 
		
		Global.xActivity=this;
		
		ImageButton BtnEXI = findViewById(R.id.ConsultasBtnEXI);
		BtnEXI.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
            public void onClick(View v) 
            {
				finish();					
            }
        }); 
		
		// CONSULTA PEDIDO //
		TextView LblPED = findViewById(R.id.ConsultasLblPED);
		LblPED.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
            public void onClick(View v)
            {				
            	// The intent names its target class explicitly. Because startActivity is called on
            	// this activity, the new screen opens in this task and Back returns here.
            	Intent xIntent = new Intent(getApplicationContext(),PedidosconActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		// The label and the button share the same target, so changing a destination means editing
		// both listeners.
		ImageButton BtnPED = findViewById(R.id.ConsultasBtnPED);
		BtnPED.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),PedidosconActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		
		// CONSULTA COBRANZA //
		TextView LblCOB = findViewById(R.id.ConsultasLblCOB);
		LblCOB.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),CobrosconActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		ImageButton BtnCOB = findViewById(R.id.ConsultasBtnCOB);
		BtnCOB.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),CobrosconActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		
		// FALTAS //
		TextView LblFAL = findViewById(R.id.ConsultasLblFAL);
		LblFAL.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),FaltasActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		ImageButton BtnFAL = findViewById(R.id.ConsultasBtnFAL);
		BtnFAL.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),FaltasActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		
		// ENVIOS //
		TextView LblENV = findViewById(R.id.ConsultasLblENV);
		LblENV.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),EnviosActivity.class);
                startActivity(xIntent);        	
            }
        }); 		
		ImageButton BtnENV = findViewById(R.id.ConsultasBtnENV);
		BtnENV.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),EnviosActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		
		// LIQUIDACIONES //
		TextView LblLIQ = findViewById(R.id.ConsultasLblLIQ);
		LblLIQ.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),LiquidacionActivity.class);
                startActivity(xIntent);        	
            }
        });		
		ImageButton BtnLIQ = findViewById(R.id.ConsultasBtnLIQ);
		BtnLIQ.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),LiquidacionActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		
		// FACTURA DE AUTOVENTA //
		TextView LblFAC = findViewById(R.id.ConsultasLblFAC);
		LblFAC.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),FacturaActivity.class);
                startActivity(xIntent);        	
            }
        });		
		ImageButton BtnFAC = findViewById(R.id.ConsultasBtnFAC);
		BtnFAC.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),FacturaActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		
		// AUTORECARGA //
		TextView LblAUT = findViewById(R.id.ConsultasLblAUT);
		LblAUT.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),AutorecargaActivity.class);
                startActivity(xIntent);        	
            }
        });		
		ImageButton BtnAUT = this.findViewById(R.id.ConsultasBtnAUT);
		BtnAUT.setOnClickListener(new View.OnClickListener() 
		{
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),AutorecargaActivity.class);
                startActivity(xIntent);        	
            }
        }); 
				
		// INVENTARIO //
		TextView LblINV = findViewById(R.id.ConsultasLblINV);
		LblINV.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),InventarioActivity.class);
                startActivity(xIntent);        	
            }
        });		
		ImageButton BtnINV = this.findViewById(R.id.ConsultasBtnINV);
		BtnINV.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),InventarioActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		
		// CHEQUEO DE CODIGOS //
		TextView LblCHK = findViewById(R.id.ConsultasLblCHK);
		LblCHK.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),CheckcodeActivity.class);
                startActivity(xIntent);        	
            }
        });		
		ImageButton BtnCHK = findViewById(R.id.ConsultasBtnCHK);
		BtnCHK.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
            public void onClick(View v) 
            {
				Intent xIntent = new Intent(getApplicationContext(),CheckcodeActivity.class);
                startActivity(xIntent);        	
            }
        }); 
		
		// INVISIBLE hides the four auto-sale pairs but keeps their space in the layout, so the
		// other sections do not move. Their listeners stay attached, but invisible views receive
		// no taps.
		if(!Global.bAutoVenta)
		{
			LblFAC.setVisibility(View.INVISIBLE);
			BtnFAC.setVisibility(View.INVISIBLE);

			LblAUT.setVisibility(View.INVISIBLE);
			BtnAUT.setVisibility(View.INVISIBLE);

			LblINV.setVisibility(View.INVISIBLE);
			BtnINV.setVisibility(View.INVISIBLE);

			LblCHK.setVisibility(View.INVISIBLE);
			BtnCHK.setVisibility(View.INVISIBLE);
		}
	}	
}
