/*
 * Shows the stored settings in an editable form, writes them back to Config when confirmed, and
 * offers maintenance actions: changing the seller, forcing an update, installing a previous APK,
 * restoring database copies and deleting the current company's databases. Each maintenance button
 * only raises a question through Alerta.Show, passing one of the option codes. The Yes button of
 * the dialog built in onCreateDialog then switches on xAlerta.iOpcion to run the matching action.
 * xHandler, on message 0, calls showDialog with a fresh id. Values are loaded from Config in
 * onCreate and written back by GuardarConfiguracion, which is called both from the OK button and
 * from the seller-change confirmation.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Config;
import com.brideria.global.Empresa;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.io.File;

public class ConfiguracionActivity extends Activity 
{
	/**
	 * Option codes: each button passes one to Alerta.Show, and the Yes handler in onCreateDialog
	 * compares xAlerta.iOpcion against them, so the values must stay distinct. VENDIF is the
	 * seller-number change that wipes the databases.
	 */
	private static final int  VENDIF  =0;
	private static final int  FICACT  =1;
	private static final int  FICBCK  =2;
	private static final int  FICBDT  =3;
	private static final int  FICDEL  =4;	

	/**
	 * Last dialog id used. It only grows, so each showDialog call asks for an id that has never
	 * been built before.
	 */
	private int iShow=0;

	/**
	 * Newest entry found in the backup folder, used by the previous-version install. Being static,
	 * it outlives this activity and is compared against again on the next opening.
	 */
	private static File xFicBCK=null;
	
	/**
	 * Created during activity construction, so it runs on the UI thread, which showDialog needs.
	 * Only message what 0 does anything.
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
	 * Builds the dialog from the alert returned by Alerta.getAlerta(). The id argument is not
	 * read; it only makes showDialog call this method anew. Returns null, so no dialog appears,
	 * when there is no alert.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		TAlerta xAlerta = Alerta.getAlerta();
		if(xAlerta!=null)
		{
			// The Yes/No dialog is built only when iDialogo is PREGUNTA. Which action runs is
			// decided separately by iOpcion.
			switch (xAlerta.iDialogo) 
			{
		    	case Alerta.PREGUNTA: 
		    		return new AlertDialog.Builder(this)
		        	.setIcon(xAlerta.iIcono)
		        	.setTitle(xAlerta.sTitulo)
		        	.setMessage(xAlerta.sTexto)
		        	.setPositiveButton("Si", new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog, int which)
		                {
		                	switch (xAlerta.iOpcion)
		                	{
		                		// Reached only after the OK button saw a seller number different
		                		// from the stored one. The databases are wiped and the company
		                		// reset only if saving succeeded; on failure GuardarConfiguracion
		                		// shows the error and the screen stays open.
		                		case VENDIF: //CAMBIAR VENDEDOR
		                			if(GuardarConfiguracion())
		                			{
				                		Global.DelBaseAll();
	                					Global.xEmpresa=new Empresa("");
				                		finish();
		                			}
		                			break;
		                			
		                		case FICACT: //ACTUALIZAR
					                 try 
					                 {
					                	 // Stores a fixed timestamp, shows it in the field and
					                	 // saves it. The downloaded Newges.apk is then removed,
					                	 // unless saving failed: its error is shown instead.
					                	 Config.sFICACT="2024/09/19 18:00";
					                	 EditText TxtACTUALIZACION = findViewById(R.id.ConfiguracionTxtACTUALIZACION);
					                	 TxtACTUALIZACION.setText(Config.sFICACT);
					                	 if(!Config.GuardarBdt())
					                	 {
					                		 Alerta.Show(R.drawable.exclamation,"Error",Config.sError);
					                		 break;
					                	 }
											
										File xFile = new File(Global.sPathACT+"Newges.apk");
									    if(xFile.exists())
									    	xFile.delete();
	
										finish();
					                 } 
										catch(Exception Exc)
										{
                							// Any exception in the block, from finding the field
                							// to deleting the file, lands here and the screen
                							// stays open.
                							Alerta.Show(R.drawable.exclamation,"Error",Exc.toString());
	               	   						
										}
			                		break;
			                		
		                		case FICBCK: //INSTALAR VERSION ANTERIOR
		                			 try 
			                		 {
		                				 // Hands the newest backup to the system as a package
		                				 // archive so an installer can open it. xFicBCK is
		                				 // non-null here because the button is enabled only when
		                				 // it is set and exists. If no app accepts the intent or
		                				 // the start fails in any other way, the user is told to
		                				 // install by hand.
		                				 Intent xIntent =new Intent(Intent.ACTION_VIEW);
									     xIntent.setDataAndType(Uri.fromFile(xFicBCK), "application/vnd.android.package-archive");
									     startActivity(xIntent); 
									} 
									catch (Exception e) 
									{ 
										Alerta.Show(R.drawable.alerta, "AVISO", "Debe Instalar la Aplicacion Manualmente\nBrideria/Droiges/Bck/Droigesxxx.apk");	
									}
		                			break;        										
		                			
		                		case FICBDT: //IMPORTAR BASE DE DATOS RESPALDO
				                	// Restores the saved copies, then closes the screen, whose
				                	// fields were filled before the restore.
				                	Global.RecuperarBases();
						            finish();
				                	break;

		                		case FICDEL: //BORRAR BASES DE LA EMPRESA
									// Uses the current company name; the button only gets this
									// listener when that name is non-empty. The screen stays open
									// afterwards.
									Global.DelBaseEmpresa(Global.xEmpresa.sEmpresa);
				                	break; 
		                	}
	                	}		                
		        	})
		        	.setNegativeButton("No", new DialogInterface.OnClickListener()
		            {
		                // No only closes the dialog; nothing in Config changes.
		                public void onClick(DialogInterface dialog, int id)
		                {
		                }
		            })
		            .create();
	
		    	// Any other dialog type gets a single Ok button that only dismisses it.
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
			}        	
		}
		else
			return null;
	} 
	
	@Override
	public void onStart()
	{
		super.onStart();

		// Set again on every start, not just in onCreate, so it points back here after returning
		// from another screen.
		Global.xActivity=this;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configuracion); 
		
		Global.xActivity=this;

		// The phone key is shown in a plain TextView and is not among the fields
		// GuardarConfiguracion writes back, so it is read-only here.
		TextView  TxtTELEFONO      = findViewById(R.id.ConfiguracionTxtTELEFONO);
		EditText  TxtVENDEDOR      = findViewById(R.id.ConfiguracionTxtVENDEDOR);
		EditText  TxtNOMBRE        = findViewById(R.id.ConfiguracionTxtNOMBRE);
		EditText  TxtEMPRESA       = findViewById(R.id.ConfiguracionTxtEMPRESA);
		EditText  TxtCODIGO        = findViewById(R.id.ConfiguracionTxtCODIGO);
		EditText  TxtREMOTA        = findViewById(R.id.ConfiguracionTxtREMOTA);
		EditText  TxtSEGUN         = findViewById(R.id.ConfiguracionTxtSEGUNDARIA);
		EditText  TxtLOCAL         = findViewById(R.id.ConfiguracionTxtLOCAL);
		EditText  TxtPUERTO        = findViewById(R.id.ConfiguracionTxtPUERTO);
		EditText  TxtMACWIFI       = findViewById(R.id.ConfiguracionTxtMAC);
		EditText  TxtACTUALIZACION = findViewById(R.id.ConfiguracionTxtACTUALIZACION);
		CheckBox  ChkIMAGEN        = findViewById(R.id.ConfiguracionChkIMAGEN);
		
		
		ImageButton BtnEXI = findViewById(R.id.ConfiguracionBtnEXI);
		BtnEXI.setOnClickListener(new View.OnClickListener() 
		{
			@Override
            public void onClick(View v) 
			{
    	        finish();
            }
        }); 
		
		ImageButton BtnOKI = findViewById(R.id.ConfiguracionBtnOKI);
		BtnOKI.setOnClickListener(new View.OnClickListener() 
		{
			@Override
            public void onClick(View v) 
			{
            	// Empty and 000A are both refused as seller numbers. Example: stored 000A and
            	// typed 0015 saves directly; stored 0012 and typed 0012 saves directly; stored
            	// 0012 and typed 0015 asks for confirmation first, because the VENDIF path deletes
            	// all databases.
            	if(!TxtVENDEDOR.getText().toString().equals("")&&!TxtVENDEDOR.getText().toString().equals("000A"))
            	{
            		if(Config.sVENNUM.equals("000A")||Config.sVENNUM.equals(TxtVENDEDOR.getText().toString()))
            		{
 	                	if(GuardarConfiguracion())
 	                	{
 		                	finish();
 	                	}
            		}
            		else
            			Alerta.Show(VENDIF,R.drawable.question,"Confirmacion","Se Borraran las Bases de Datos");
            	}
            	else
					Alerta.Show(R.drawable.information,"Aviso","Vendedor Erroneo");		            		
            }
        }); 
		
		ImageButton BtnACT = findViewById(R.id.ConfiguracionBtnACT);
		BtnACT.setOnClickListener(new View.OnClickListener() 
		{
			@Override
            public void onClick(View v) 
			{
				Alerta.Show(FICACT,R.drawable.question,"Confirmacion","Forzar Actualizacion en la Conexion?");
            }
        }); 
		
		ImageButton BtnBCK = findViewById(R.id.ConfiguracionBtnBCK);
		BtnBCK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
            public void onClick(View v) 
			{
				Alerta.Show(FICBCK,R.drawable.question,"Instalacion","Instalar una Version Anterior?");
            }
        }); 
		
		ImageButton BtnBDT = findViewById(R.id.ConfiguracionBtnBDT);
		BtnBDT.setOnClickListener(new View.OnClickListener() 
		{
			@Override
            public void onClick(View v) 
			{
			   Alerta.Show(FICBDT,R.drawable.question,"Confirmacion","Reestablecer Copia de las Bases?");
            }
        }); 
		
		ImageButton BtnDEL = findViewById(R.id.ConfiguracionBtnDEL);
		// With no company name, the delete button is disabled and gets no listener.
		if(Global.xEmpresa.sEmpresa.length()==0)
			BtnDEL.setEnabled(false);
		else
		{
	        BtnDEL.setOnClickListener(new View.OnClickListener() 
			{
				@Override
	            public void onClick(View v) 
				{
				  Alerta.Show(FICDEL,R.drawable.question,"Confirmacion","Borrar Bases y dejar Previos?");
	            }
	        }); 
		}

		Spinner SpnFIS = this.findViewById(R.id.ConfiguracionSpnFIS);
		// Selection is set by index here, but the save reads the item text and tests it for
		// Fiscal. The two agree only when item 0 of Global.vFiscal has that text.
		ArrayAdapter xAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Global.vFiscal);  
		SpnFIS.setAdapter(xAdapter);
		if(Config.bEMPFIS)
			SpnFIS.setSelection(0);
		else
			SpnFIS.setSelection(1);
		
		TextView LblTIEMPO = this.findViewById(R.id.ConfiguracionLblTIEMPO);
		SeekBar BarTIEMPO  = this.findViewById(R.id.ConfiguracionBarTIEMPO);
		BarTIEMPO.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			// Writes straight to Config on every move, so the value changes even if the screen is
			// left with Exit and never saved; GuardarConfiguracion does not touch it.
			// BarTIEMPO.getProgress() gives the same value as progress.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				Config.iTIMIMP=BarTIEMPO.getProgress();
				LblTIEMPO.setText(String.valueOf(Config.iTIMIMP)+" Segundos");   
			}
			
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		
		TxtTELEFONO.setText(Config.sTELKEY);
		TxtVENDEDOR.setText(Config.sVENNUM);
		TxtNOMBRE.setText(Config.sVENNOM);
		TxtEMPRESA.setText(Config.sEMPNOM);
		TxtCODIGO.setText(Config.sEMPCOD);
		TxtREMOTA.setText(Config.sIPEREM);
		TxtSEGUN.setText(Config.sIPESEG);
		TxtLOCAL.setText(Config.sIPELOC);
		TxtPUERTO.setText(String.valueOf(Config.iCNXPOR));
		TxtMACWIFI.setText(Config.sMACWIF);
		
		TxtACTUALIZACION.setText(Config.sFICACT);
		
		ChkIMAGEN.setChecked(Config.bVISIMG);
		
		// setProgress fires the listener only if the value differs from the bar's current progress
		// (for example, 0 on a fresh bar does not), so the label is also set directly. A value
		// above the bar's maximum is clamped, and the listener then stores the clamped value back
		// into Config.
		BarTIEMPO.setProgress(Config.iTIMIMP);
		LblTIEMPO.setText(String.valueOf(Config.iTIMIMP)+" Segundos");   
		
		// la version anterior a instalar es el fichero mas reciente de la carpeta de respaldo
		File[] vxFileBCKS=new File(Global.sPathBCK).listFiles();
		// listFiles returns null when the folder is missing or is not a directory. In that case
		// the button is disabled, unless a file kept from an earlier opening still exists.
		if(vxFileBCKS!=null)
		{
			// Keeps the entry with the greatest lastModified, and subdirectories are candidates
			// too. On a tie, the entry seen first stays. If the file kept from an earlier opening
			// was deleted, its lastModified is 0, so any listed entry replaces it.
			for(File xBck : vxFileBCKS)
				if(xFicBCK==null||xBck.lastModified()>xFicBCK.lastModified())
					xFicBCK=xBck;
		}
		if(xFicBCK!=null&&xFicBCK.exists())
			BtnBCK.setEnabled(true);
		else
			BtnBCK.setEnabled(false);
		
		// Restore is offered only if the copy folder exists and has at least one entry.
		File[] vxFileSEGS=new File(Global.sPathSEG).listFiles();
		if(vxFileSEGS!=null&&vxFileSEGS.length>0)
			BtnBDT.setEnabled(true);
		else
			BtnBDT.setEnabled(false);
		
	}
	
	/**
	 * Copies every field into Config and saves it. Returns false and shows Config.sError if saving
	 * fails. The new values stay in Config even then. A port that is not a number is refused
	 * before anything is copied.
	 */
	private boolean GuardarConfiguracion()
	{
		// Stays true unless writing to storage fails; a bad port returns false before this is
		// used.
		boolean bOki=true;
		
    	// The fields are looked up again by id because the onCreate locals are out of scope here.
    	EditText  TxtVENDEDOR      = findViewById(R.id.ConfiguracionTxtVENDEDOR);
    	EditText  TxtNOMBRE        = findViewById(R.id.ConfiguracionTxtNOMBRE);
    	EditText  TxtEMPRESA       = findViewById(R.id.ConfiguracionTxtEMPRESA);
    	EditText  TxtCODIGO        = findViewById(R.id.ConfiguracionTxtCODIGO);
    	EditText  TxtREMOTA        = findViewById(R.id.ConfiguracionTxtREMOTA);
    	EditText  TxtSEGUN         = findViewById(R.id.ConfiguracionTxtSEGUNDARIA);
    	EditText  TxtLOCAL         = findViewById(R.id.ConfiguracionTxtLOCAL);
    	EditText  TxtPUERTO        = findViewById(R.id.ConfiguracionTxtPUERTO);
    	EditText  TxtMACWIFI       = findViewById(R.id.ConfiguracionTxtMAC);
		Spinner   SpnFIS           = findViewById(R.id.ConfiguracionSpnFIS);
		CheckBox  ChkIMAGEN        = findViewById(R.id.ConfiguracionChkIMAGEN);

		// One to nine digits, so the value always fits an int: 999999999 is below
		// Integer.MAX_VALUE. Example: 8080 passes, while an empty field, -1 or a ten-digit number
		// fail.
		if(!TxtPUERTO.getText().toString().matches("[0-9]{1,9}"))
		{
			Alerta.Show(R.drawable.information,"Aviso","Puerto Erroneo");
			return false;
		}

		Config.sVENNUM=TxtVENDEDOR.getText().toString();
		Config.sVENNOM=TxtNOMBRE.getText().toString();
		Config.sEMPNOM=TxtEMPRESA.getText().toString();
		Config.sEMPCOD=TxtCODIGO.getText().toString();
		Config.sIPEREM=TxtREMOTA.getText().toString();
		Config.sIPESEG=TxtSEGUN.getText().toString();
		Config.sIPELOC=TxtLOCAL.getText().toString();
		// The port was checked above to be digits only, so it parses.
		Config.iCNXPOR=Integer.parseInt(TxtPUERTO.getText().toString());
		Config.sMACWIF=TxtMACWIFI.getText().toString();
		Config.bVISIMG=ChkIMAGEN.isChecked();
		Config.bEMPFIS=SpnFIS.getSelectedItem().toString().equals("Fiscal");
		
		if(!Config.GuardarBdt())
		{
			bOki=false;
			Alerta.Show(R.drawable.exclamation,"Error",Config.sError);
		}
		
		return bOki;
	}
}
