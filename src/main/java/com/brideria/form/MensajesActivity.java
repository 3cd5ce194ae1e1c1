/*
 * Lists messages from the MSG table of the company database, either the unread ones or the read
 * ones, and lets the user mark rows for deletion. LeerMensajes runs the query, builds a new
 * adapter, and then marks every loaded message as read through Mensaje.Leido. Tapping a row
 * toggles its icon. The OK button deletes the rows whose icon is delete and reloads the current
 * view. Dialogs are built from the alert held by Alerta, and Global.xActivity points at this
 * activity on every create and start.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brideria.global.Alerta;
import com.brideria.global.Global;
import com.brideria.global.Mensaje;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterMessage;
import pkg.brideria.layout.ItemMessage;

public class MensajesActivity extends Activity {
	/**
	 * Incremented before each showDialog call, so every request uses a fresh id (1, then 2, and so
	 * on) and onCreateDialog rebuilds the dialog from the current alert instead of reusing a
	 * cached one.
	 */
	private int iShow=0;
	private final int PENDIENTES=0;
	private final int LEIDOS=1;
	/**
	 * Holds the view last loaded, PENDIENTES or LEIDOS, so the OK button can reload the same view
	 * after deleting.
	 */
	private int iEstado=PENDIENTES;
	private ArrayList<ItemMessage> xList;
	private AdapterMessage xAdapter;
	
	@Override
	protected Dialog onCreateDialog(int id) {
        TAlerta xAlerta=Alerta.getAlerta();
		
        // With no alert stored, no dialog is created.
        if (xAlerta==null) return null;
        
        // A PREGUNTA alert gets Si/No buttons that only dismiss the dialog; any other type gets a
        // single Ok button.
        switch (xAlerta.iDialogo) {
        case Alerta.PREGUNTA:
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
		
	@Override
	public void onStart() {
		super.onStart();
		Global.xActivity=MensajesActivity.this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mensajes);
		
		Global.xActivity=MensajesActivity.this;
		
		ImageButton BtnEXI=(ImageButton) findViewById(R.id.MensajesBtnEXI);
		BtnEXI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			
		ImageButton BtnOKI=(ImageButton) findViewById(R.id.MensajesBtnOKI);
		BtnOKI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The delete icon doubles as the deletion mark, so only rows the user tapped
					// are removed, each by its key.
					for (ItemMessage xItem : xList) {
						if (xItem.iImagen==R.drawable.delete) Mensaje.Del(xItem.sKey);
					}
					LeerMensajes(iEstado);
				}
			});
			
		ImageButton BtnPEN=(ImageButton) findViewById(R.id.MensajesBtnPEN);
		BtnPEN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LeerMensajes(PENDIENTES);
				}
			});
		
		ImageButton BtnLEE=(ImageButton) findViewById(R.id.MensajesBtnLEE);
		BtnLEE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LeerMensajes(LEIDOS);
				}
			});
		
		final ListView ListMSG=(ListView) findViewById(R.id.MensajesLstMSG);
		ListMSG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				// A tap on an unmarked row marks it delete; a second tap sets emailopen, not
				// email, even if the row was unread.
				if (((ItemMessage) parent.getAdapter().getItem(position)).iImagen!=R.drawable.delete) {
					((ItemMessage) parent.getAdapter().getItem(position)).iImagen=R.drawable.delete;
				} else {
					((ItemMessage) parent.getAdapter().getItem(position)).iImagen=R.drawable.emailopen;
				}
				
				// The item is changed in place, so the adapter must be told before the icon
				// redraws.
				xAdapter.notifyDataSetChanged();
			}
		});
		
		LeerMensajes(iEstado);
	}
		
	private  void LeerMensajes(int iVer) {
		iEstado=iVer;
		
		xList=new ArrayList<ItemMessage>();
								
		Sqlite xDbPer=null;

		try {
			xDbPer=new Sqlite(Global.xEmpresa.DbGes());
			
			switch (iVer) {
			case LEIDOS:
				// Read rows have a non-empty FECLEIDO and unread rows an empty one; both are
				// sorted by newest received first.
				xDbPer.ExecuteQuery("SELECT * FROM MSG WHERE FECLEIDO <> '' ORDER BY FECRECIBIDO DESC");
				break;
				
			default:
				xDbPer.ExecuteQuery("SELECT * FROM MSG WHERE FECLEIDO = '' ORDER BY FECRECIBIDO DESC");
			}
			
			while (xDbPer.MoveToNext()) {
				int iImg=R.drawable.emailopen; 
				
				// An empty FECLEIDO gives the email icon, and anything else gives emailopen.
				if (xDbPer.getString("FECLEIDO").equals("")) iImg=R.drawable.email;
				
				ItemMessage xItem = new ItemMessage(iImg, 
													xDbPer.getString("NUMERO"), 
													xDbPer.getString("USUENVIA")+" "+xDbPer.getString("FECENVIADO")+" -> "+xDbPer.getString("USURECIBE")+" "+xDbPer.getString("FECRECIBIDO"), 
													xDbPer.getString("DESCRIPCION"), 
													xDbPer.getString("TEXTO"));
				xList.add(xItem);	
			}
			
			xDbPer.CursorClose();
		} catch (Exception Exc) {
			// On failure, the transaction flag is cleared before the close, and rows read before
			// the error are still shown.
			if (xDbPer!=null) xDbPer.bTransaction=false;
			Alerta.Show(R.drawable.exclamation,"Error",Exc.toString());
		} finally {
			// Runs on success and on failure, so the database is closed either way.
			if (xDbPer!=null) xDbPer.BaseClose();
		}
		
		xAdapter = new AdapterMessage(getApplicationContext(),xList);
				
		ListView ListMSG=(ListView) findViewById(R.id.MensajesLstMSG);
		ListMSG.setAdapter(xAdapter);		
		
		// Listing a message marks it read, so a pending message shown now moves to the read view
		// on the next load, while its icon keeps the state it had at query time.
		for (ItemMessage xItem : xList) {
			Mensaje.Leido(xItem.sKey);
		}
	}
	
	public  Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			// Only what 0 is handled, and it opens a dialog with a new id; other values are
			// ignored.
			switch (msg.what) {
			case 0:
				showDialog(++iShow);
				break;
			}
		}
	};
}
