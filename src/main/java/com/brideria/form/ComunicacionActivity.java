/*
 * Lists data waiting to move between the device and the server and sends or requests it over the
 * shared Global.xConexion connection. On creation it fills xList from disk with company databases
 * that have unsent rows, order files and settlement files, then sends an @LIS> request. Messages
 * posted to xHandler add update and load items, remove finished items, drive the progress bar and
 * write log lines. The OK button handles the first checked item and clicks itself again while
 * checked items remain, so every checked item is processed in turn.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brideria.global.Alerta;
import com.brideria.global.Empresa;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import pkg.brideria.database.Envio;
import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterCheck;
import pkg.brideria.layout.ItemCheck;
import pkg.brideria.wsocket.Texto;

public class ComunicacionActivity extends Activity {

	private ProgressBar BarINF;
	private ImageButton BtnOKI;
	private ListView ListDAT;

	private AdapterCheck xAdapterCheck;
	public ArrayList<ItemCheck> xList = new ArrayList<ItemCheck>();	

	private int iShow = 0;
	
	/**
	 * Message codes: 0 shows the current alert, 1 and 2 add update and load items from Global, 3
	 * reports that a file finished (msg.obj is its name), 4 updates progress, and 5 logs msg.obj.
	 */
	public Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {     	 
	    		case 0:
	    			// showDialog caches one dialog per id, so a new id is needed each time for
	    			// onCreateDialog to build a dialog from the current alert.
	    			showDialog(++iShow);
	    			break;
	     	    case 1:	// Actualizaciones
	     	    	LeerActualizaciones();	     	    	
	    			break;
	     	    case 2: // Cargas
	     	    	LeerCargas();
	     	    	break;
	    		case 3: // Fin Envio/Recepcion de informacion
	    			// Only the first item whose sValor equals the file name is removed; the break
	    			// after the removal also stops the for-each, which must not go on after the
	    			// list changes.
	    			String sFichero = msg.obj.toString();
	    			for (ItemCheck xItem: xList) {
	    				if (xItem.sValor.equals(sFichero)) {
	    					xList.remove(xItem); 
	    					xAdapterCheck.notifyDataSetChanged();
	    					break;	    					
	    				}
	    			}
	     	    	Informacion("Fin " + sFichero);	     	    			     	 
	     	    	xAdapterCheck.notifyDataSetChanged();
	     	    	// A finished transfer resumes the send chain when items are still checked.
	     	    	if (ItemsCheck())
	     	    		BtnOKI.performClick();
	     	    	// indexOf > 0 requires ".apk" after at least one character, so a name that
	     	    	// begins with ".apk" is not reported as an update.
	     	    	if (sFichero.indexOf(".apk") > 0)
	     	    		Informacion("Actualizacion Recibida");	     	    			     	 
	     	    	break;
	     	    case 4:
	    			int iLen = msg.arg1;
	    			int iCant = msg.arg2;	    			
	     	    	// arg1 is the amount done and arg2 the total; the max is raised to arg1 when
	     	    	// it is larger, so the bar never overflows. Example: arg1 = 1500, arg2 = 1000
	     	    	// gives max 1500 and progress 1500.
	     	    	if (iLen > iCant)
	     	    		iCant = iLen;	     				
	     	        BarINF.setMax(iCant);
	     	        BarINF.setProgress(msg.arg1); 	     	        
	     	 		break;
	     	    case 5:
	     	    	Informacion(msg.obj.toString());
	     	    	break;
            } 
		}  
	};

	// Cuadro de Dialogo
	protected Dialog onCreateDialog(int id) {
	    // Builds the dialog from whatever alert Alerta currently holds and returns null when there
	    // is none. Both buttons have empty listeners, so any button only closes the dialog.
	    TAlerta xAlerta = Alerta.getAlerta();
	    if (xAlerta != null) {
	    	switch (xAlerta.iDialogo) {
	    	case Alerta.PREGUNTA: // Cuadro SI/No
	         	return new AlertDialog.Builder(this)
	         		.setIcon(xAlerta.iIcono)
	         		.setTitle(xAlerta.sTitulo)
	         		.setMessage(xAlerta.sTexto)
	         		.setPositiveButton("Si", new DialogInterface.OnClickListener() {
	         			public void onClick(DialogInterface dialog, int id) {
         			    }
	         		})
	         		.setNegativeButton("No", new DialogInterface.OnClickListener() {
	         			public void onClick(DialogInterface dialog, int id) {
         			    }
         			})
	         		.create();
	    	default: // Cuadro Aviso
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
   
	public void onStart() {
		super.onStart();
		// Also set in onCreate; resetting it here points the shared reference back to this screen
		// when it returns from MensajeActivity.
		Global.xActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void onDestroy() {		
		Global.xConexion.Desconectar(true);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comunicacion);

		Global.xActivity = this;
		
		BarINF = (ProgressBar)findViewById(R.id.ComunicacionBarINFOR);

		ImageButton BtnEXI = (ImageButton)findViewById(R.id.ComunicacionBtnEXI);
		BtnEXI.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Leaving is blocked while any item is checked; otherwise the connection is closed
				// before finishing.
				if (ItemsCheck())
					Alerta.Show(R.drawable.information,"Aviso","Tiene Documentos Marcados para Enviar");
				else {				
					Global.xConexion.Desconectar(true);
					finish();
				}
			}
		});

		final CheckBox ChkCOB = (CheckBox)findViewById(R.id.ComunicacionChkCOBROS);
		
		BtnOKI = (ImageButton)findViewById(R.id.ComunicacionBtnOKI);
		BtnOKI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Handles only the first checked item, because the break below ends the loop. The
				// item is unchecked before any work so the next click moves on. Update items are
				// only unchecked; nothing is sent for them.
				Texto xSalida = new Texto();
				try {
					for (ItemCheck xItem: xList) {
						if (xItem.bChecked) {
							xItem.bChecked = false;
							if (xItem.iImagen != R.drawable.actualizacion) {
								if (xItem.iImagen == R.drawable.carga) {
									Informacion("Recibiendo... " + xItem.sValor);
									// Pedir Carga											
									xSalida.Add("@DAT>");
									xSalida.Add("NOM", xItem.sValor);
									Global.xConexion.Enviar(xSalida.Encode());
								} else
								if (xItem.iImagen == R.drawable.database) {
									// Procesar BBDD. Enviar el Fichero																														
									Informacion("Procesado... " + xItem.sValor);
									// Envio.Procesar builds a file named Envio.sFile under
									// sPathENV from this database; the cobros checkbox is passed
									// as the third argument.
									if (Envio.Procesar(xItem.sValor, 0, ChkCOB.isChecked())) {
										Informacion("Fin Proceso " + xItem.sValor);
										File xFile=new File(Global.sPathENV + Envio.sFile);
										InputStream xInput = new FileInputStream(xFile);
										// The buffer is sized to the whole file and filled by a
										// single read call.
										byte[] btLeidos = new byte[(int)xFile.length()]; 
										xInput.read(btLeidos);
										xInput.close();											
										Informacion("Enviando... " + Envio.sFile);
										xSalida=new Texto();
										xSalida.Add("@PED>");
										xSalida.Add("NOM", Envio.sFile);
										// FEC carries the file's last-modified time in
										// milliseconds.
										xSalida.Add("FEC", String.valueOf(xFile.lastModified()));
										Global.xConexion.Enviar(xSalida.Encode(), btLeidos);
										// Removed here rather than in handler case 3, which
										// matches by sValor; the file sent is Envio.sFile and not
										// this item's .out name.
										xList.remove(xItem);
									} else
										Informacion(Envio.sError);
								} else
								if (xItem.iImagen == R.drawable.pedido) {
									// Enviar Pedidos
									File xFile=new File(Global.sPathENV + xItem.sValor);
									InputStream xInput = new FileInputStream(xFile);
									byte[] btLeidos = new byte[(int)xFile.length()]; 
									xInput.read(btLeidos);
									xInput.close();
									Informacion("Enviando... " + xItem.sValor);
									// Reuses the Texto built at the top of onClick, which is still
									// empty because only one item is handled per click.
									xSalida.Add("@PED>");
									xSalida.Add("NOM", xItem.sValor);
									xSalida.Add("FEC", String.valueOf(xFile.lastModified()));
									Global.xConexion.Enviar(xSalida.Encode(), btLeidos);
								} else
								if (xItem.iImagen == R.drawable.liquidacion) {
									// Enviar Liquidacion
									File xFile=new File(Global.sPathENV + xItem.sValor);
									InputStream xInput = new FileInputStream(xFile);
									byte[] btLeidos = new byte[(int)xFile.length()]; 
									xInput.read(btLeidos);
									xInput.close();
									Informacion("Enviando... " + xItem.sValor);
									xSalida.Add("@LIQ>");
									xSalida.Add("NOM", xItem.sValor);
									xSalida.Add("FEC", String.valueOf(xFile.lastModified()));
									Global.xConexion.Enviar(xSalida.Encode(), btLeidos);							
								}
							}
							break;								
						}
					}				
					xAdapterCheck.notifyDataSetChanged();
					// Recursion walks through the remaining checked items, one per call.
					if (ItemsCheck())
						BtnOKI.performClick();						
				} catch(Exception Exc) {								
					// The failing item is already unchecked, so the chain stops here and later
					// checked items wait for another click.
					Informacion(Exc.toString());
				}						
			}
		});
		
		ImageButton BtnBUZ = (ImageButton)findViewById(R.id.ComunicacionBtnBUZ);
		BtnBUZ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent xIntent = new Intent(getApplicationContext(), MensajeActivity.class);
				startActivity(xIntent);
			}
		});
		
		xAdapterCheck = new AdapterCheck(getApplicationContext(), xList);
		ListDAT = (ListView)findViewById(R.id.ComunicacionLstDATOS);		
		ListDAT.setAdapter(xAdapterCheck);
		ListDAT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	    		ItemCheck xItem = (ItemCheck)parent.getAdapter().getItem(position);
	    		xItem.toggle();			
				xAdapterCheck.notifyDataSetChanged();
			}
		});

		// The list is rebuilt from disk first; update and load items arrive later through handler
		// codes 1 and 2 after the @LIS> request.
		xList.clear();
		LeerDatos();
		LeerEnvios();
		
		// Leer BBDD, Leer Envios (pedidos y liquidaciones)

		Texto xSalida = new Texto();
		xSalida.Add("@LIS>");
		xSalida.Add("DAT", "OKI");
		Global.xConexion.Enviar(xSalida.Encode());
	}

	/**
	 * Prepends, so the newest message is on the top line.
	 */
	private void Informacion(String sTxt) {
		EditText TxtINF = (EditText)findViewById(R.id.ComunicacionTxtINFOR);
		TxtINF.setText(sTxt + "\n" + TxtINF.getText().toString());
		TxtINF.setFocusable(false);
	}
	
	private boolean ItemsCheck() {
		for (ItemCheck xItem: xList) {
			if (xItem.bChecked)
				return true;	
		}
		return false;
	}
	
	/**
	 * For each file in sPathBDT whose second dot-separated part is "out" (any case) and whose name
	 * does not contain Global.sJournal, this opens that company's output database and counts
	 * unsent rows in four tables. A database item is added only when one count is above zero, for
	 * example detail "F: 2 ~ P: 0 ~ C: 1 ~ I: 0".
	 */
	private void LeerDatos() {
		Sqlite xDbOut = null;
		try {
			final File xFile = new File(Global.sPathBDT);
			for (File xDatos: xFile.listFiles()) {
        		// The regex escapes the dot; with "a.b.out", vName[1] is "b", so that file is
        		// skipped.
        		String[] vName = xDatos.getName().split("\\.");
        		if (vName.length>=2) {
	    			int iFac = 0;
	    			int iPed = 0;
	    			int iCob = 0;
	    			int iInc = 0;
	    			
        			if (vName[1].equalsIgnoreCase("out"))
        				if (!xDatos.getName().contains(Global.sJournal)) {
	        				Empresa xDbEmp = new Empresa(vName[0]);
	        				
	        				xDbOut = new Sqlite(xDbEmp.DbOut());        				
	        				xDbOut.ExecuteQuery("SELECT * FROM FACCAB WHERE ENVIO = 0");
	        				while (xDbOut.MoveToNext())
		    					iFac++;
		    				xDbOut.CursorClose();            				
	        				
		    				// Only orders with PREVIOSN = 'N' are counted.
		    				xDbOut.ExecuteQuery("SELECT * FROM PEDCAB WHERE ENVIO = 0 AND PREVIOSN = 'N'");
		    				while (xDbOut.MoveToNext())
		    					iPed++; 
		    				xDbOut.CursorClose();           				
	        				
		    				xDbOut.ExecuteQuery("SELECT * FROM COBROS WHERE ENVIO = 0");
		    				while (xDbOut.MoveToNext())
		    					iCob++; 
		    				xDbOut.CursorClose();
	        				
		    				xDbOut.ExecuteQuery("SELECT * FROM INCSAL WHERE ENVIO = 0");
		    				while (xDbOut.MoveToNext())
		    					iInc++; 
		    				xDbOut.CursorClose();
		    				xDbOut.BaseClose();
	            						    				
		    				if (iFac>0 || iPed>0 || iCob>0 || iInc>0)
			    				xList.add(new ItemCheck(R.drawable.database, false, xDatos.getName(), xDatos.getName(), "F: " + String.valueOf(iFac) + " ~ P: " + String.valueOf(iPed) + " ~ C: " + String.valueOf(iCob) + " ~ I: " + String.valueOf(iInc)));        				        				
        				}
        		}
        	}       	
        	xAdapterCheck.notifyDataSetChanged();         	
		} catch(Exception Exc){
        	// Clears bTransaction before the finally block closes the database.
        	if (xDbOut!=null) xDbOut.bTransaction = false;
        	Alerta.Show(R.drawable.exclamation,"Error",Exc.toString());		    		
		} finally {
			// Closes the last opened database again, including after an exception part way through
			// the counting.
			if (xDbOut!=null) xDbOut.BaseClose();
		}		
	}
	
	private void LeerEnvios(){
		try {
			final File xFile = new File(Global.sPathENV);        	
			for (File xDatos : xFile.listFiles()) {
				String[] vName = xDatos.getName().split("\\.");
				// The extension is the last dot-separated part. One starting with "0", such as in
				// "X.001", marks an order; "liq" in any case marks a settlement; other files are
				// ignored.
				String sExt = vName[vName.length - 1];
				if (sExt.substring(0, 1).equals("0")) {
					// Es un Pedido
	            	xList.add(new ItemCheck(R.drawable.pedido, false, xDatos.getName(), xDatos.getName(), "")); 
				} else
				if (sExt.equalsIgnoreCase("liq")) {
					// Es una Liquidacion
					xList.add(new ItemCheck(R.drawable.liquidacion, false, xDatos.getName(), xDatos.getName(), ""));
				}
			}
        	xAdapterCheck.notifyDataSetChanged();         	
		} catch(Exception Exc){
        	// A missing sPathENV directory makes listFiles return null; the exception is caught
        	// and shown as an alert.
        	Alerta.Show(R.drawable.exclamation,"Error",Exc.toString());		    		
		}
	}
	
    private void LeerActualizaciones() {
    	String[] vNom;
		for (String sAct: Global.hActualizaciones) {
			// Each entry is expected as "name&description"; the name becomes sValor and both parts
			// are shown as "name / description".
			vNom = sAct.split("&");			
			xList.add(new ItemCheck(R.drawable.actualizacion, false, vNom[0], vNom[0] + " / " + vNom[1], "")); 
		}
    	xAdapterCheck.notifyDataSetChanged();         	
	}	

    private void LeerCargas() {
		// The load name becomes sValor, which is sent as NOM in the @DAT> request and matched
		// against the file name in handler case 3.
		for (String sCarga: Global.hCargas) {
			xList.add(new ItemCheck(R.drawable.carga, false, sCarga, sCarga, ""));
		}
    	xAdapterCheck.notifyDataSetChanged(); 
	}	
    
}
