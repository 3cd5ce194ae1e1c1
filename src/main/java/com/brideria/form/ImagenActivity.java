/*
 * Shows the articles of the current list in a gallery and, for the selected one, its code and
 * description, status icon, date, sales, pieces and a button that opens its PDF if that file
 * exists on disk. The gallery's selection listener refreshes these views. A tap stores the
 * article's code and description in a new Pedido.xArticulo, then either closes the screen or opens
 * ArticuloActivity, depending on Pedido.iPadre. Pedido.xArticulo must already be set, since its
 * code picks the starting position. Alerts from Alerta are shown through xHandler and
 * onCreateDialog.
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
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Articulos;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.io.File;

import pkg.brideria.layout.AdapterInfor;

public class ImagenActivity extends Activity {
	/**
	 * Wraps whichever article list onCreate chose; both gallery listeners read entries through it
	 * by position.
	 */
	private AdapterInfor xAdapterIMG;
	private int iShow;
	public Handler xHandler = new Handler(){
		public void handleMessage(Message msg) {
		  super.handleMessage(msg);
		  switch (msg.what) {
			case 0:
				// A message with what 0 shows the pending alert under a new id.
				// Activity.showDialog calls onCreateDialog only the first time an id is used, so a
				// fresh id builds a new dialog from the current alert instead of reusing an old
				// one.
				showDialog(++iShow);
				break;
			}
		}        
	} ;

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored and the content comes from the alert held by Alerta; with no alert,
		// null is returned and no dialog is built.
		final TAlerta xAlerta = Alerta.getAlerta();
		if(xAlerta!= null) {
			switch(xAlerta.iDialogo) {
				case Alerta.PREGUNTA:
					// PREGUNTA gets Si/No buttons; every other kind falls to the single Ok button
					// below. The handlers are empty, so a press only closes the dialog.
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
					//NEUTRO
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
	@Override
	public void onStart() {
 	  super.onStart();
 	  // Set again on each start so Global.xActivity points back to this screen when it returns to
 	  // the front after another activity.
 	  Global.xActivity = this; 	  
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagen);
		Global.xActivity = this;
		
		final ImageButton BtnPDF = (ImageButton) findViewById(R.id.ImagenBtnPDF);
		final ImageView ImgEST = (ImageView) findViewById(R.id.ImagenImgEST);
		final ImageView ImgVEN = (ImageView) findViewById(R.id.ImagenImgVEN);
		final ImageView ImgPED = (ImageView) findViewById(R.id.ImagenImgPED);
		
		final TextView LblART = (TextView) findViewById(R.id.ImagenLblARTICULO);
		final TextView LblFEC = (TextView) findViewById(R.id.ImagenLblFEC);
		final TextView LblVEN = (TextView) findViewById(R.id.ImagenLblVEN);
		final TextView LblPED = (TextView) findViewById(R.id.ImagenLblPED);

		final Gallery GalART = (Gallery) findViewById(R.id.ImagenGalARTICULO);
		
		ImageButton BtnEXI = (ImageButton) findViewById(R.id.ImagenBtnEXI);
		       
		BtnEXI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImagenActivity.this.finish();
			}
		});
       
		BtnPDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The tag holds the path the selection listener stored. Any failure, such as
					// no installed app able to view PDFs, is caught and only printed.
					File xFile = new File(BtnPDF.getTag().toString());
					final Intent xIntent = new Intent(Intent.ACTION_VIEW);
					xIntent.setDataAndType(Uri.fromFile(xFile), "application/pdf");
					startActivity(xIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
       
		final TextView LblCLI = (TextView) findViewById(R.id.ImagenLblCLIENTE);
       
		// With Config.bEMPFIS the customer's name follows the code, otherwise the contact.
		if(Config.bEMPFIS)
			LblCLI.setText(Cliente.sCodigo + " " + Cliente.sNombre);
		else
			LblCLI.setText(Cliente.sCodigo + " " + Cliente.sContacto);       
       
		if (Articulos.iListado == 1)
			xAdapterIMG = new AdapterInfor(getApplicationContext(), Articulos.hListART);
		else
			xAdapterIMG = new AdapterInfor(getApplicationContext(), Articulos.hListFIL);
			
		GalART.setAdapter(xAdapterIMG);
		
        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
           public void onNothingSelected(AdapterView<?> parentView) {
           }
           public void onItemSelected(AdapterView<?> parent,
              View v, int position, long id) {
                  String sCod = xAdapterIMG.getItem(position).sCodArticulo;
                  String sDes = xAdapterIMG.getItem(position).sDesArticulo;
                  LblART.setText(sCod + " " + sDes);
                  ImgEST.setImageResource(xAdapterIMG.getItem(position).iImgEstado);
                  LblFEC.setText(xAdapterIMG.getItem(position).sFecha);
                  // Zero sales clears the icon and label instead of showing 0; zero pieces is
                  // handled the same way below.
                  if(xAdapterIMG.getItem(position).dVentas==0) {
                  	ImgVEN.setImageBitmap(null);
                  	LblVEN.setText("");
                  }
                  else {
                  	ImgVEN.setImageResource(R.drawable.ventas);
                  	LblVEN.setText(String.valueOf(xAdapterIMG.getItem(position).dVentas));
                  }
                  	
                  if(xAdapterIMG.getItem(position).iPiezas==0) {
                  	ImgPED.setImageBitmap(null);
                  	LblPED.setText("");
                  }
                  else {
                  	ImgPED.setImageResource(xAdapterIMG.getItem(position).iImgPedido);
                  	LblPED.setText(String.valueOf(xAdapterIMG.getItem(position).iPiezas));
                  }
                  
                  // The PDF path is Global.sPathPDF + code + ".pdf", so code A100 looks for
                  // A100.pdf in that directory. The button is enabled, and its tag updated, only
                  // when the file exists.
                  File xPDF = new File(Global.sPathPDF + sCod +".pdf");
                  if(xPDF.exists()) {
                        BtnPDF.setEnabled(true);
                        BtnPDF.setTag(Global.sPathPDF + sCod +".pdf");
                  }
                  else
                        BtnPDF.setEnabled(false);

           }
         };

        GalART.setOnItemSelectedListener(itemSelectedListener);
        GalART.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
  	              Pedido.xArticulo = new Articulo();
                  Pedido.xArticulo.sCodigo = xAdapterIMG.getItem(position).sCodArticulo;
  	              Pedido.xArticulo.sDescripcion = xAdapterIMG.getItem(position).sDesArticulo;
  	              
  		    	  // For AUTORECARGA or INVENTARIO the screen just closes with the choice left in
  		    	  // Pedido.xArticulo; any other parent opens ArticuloActivity.
  		    	  if(Pedido.iPadre==Pedido.AUTORECARGA || Pedido.iPadre==Pedido.INVENTARIO) 
  		    		  ImagenActivity.this.finish();
  		    	  else {
  		    		  final Intent xIntent = new Intent(getApplicationContext(), ArticuloActivity.class);
  		    		  startActivity(xIntent);
  		    	  }
              } 
        });

		// Starts disabled with an empty tag, so the button does nothing until a selection with an
		// existing PDF enables it.
		BtnPDF.setEnabled(false);
		BtnPDF.setTag("");
		
		// Opens the gallery at the position Articulos.Posicion gives for the current article code.
		GalART.setSelection(Articulos.Posicion(Pedido.xArticulo.sCodigo));
	}	

}
