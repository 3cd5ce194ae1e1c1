/*
 * Shows a gallery of article images that the user narrows by family then subfamily, or by
 * supplier, using one spinner whose list and meaning change with iList. Picking a family loads its
 * subfamilies and reopens the spinner. Picking a subfamily or supplier reads the articles,
 * refreshes the gallery and puts the same Articulos.hListIMG list in the spinner, so both views
 * then select by the same position. Filters pass through static fields on Proveedor and Familia,
 * which the accept button clears. Tapping an image stores the article in Pedido and opens the
 * article screen.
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
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Articulos;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Familia;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.Proveedor;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.io.File;

import pkg.brideria.layout.AdapterImagen;
import pkg.brideria.layout.AdapterSpinner;

public class ArticulosimgActivity extends Activity
{
	/**
	 * Codes kept in iList so the spinner listener knows which list the spinner holds; LSTSTART
	 * means the article list, where a pick only moves the gallery.
	 */
	private static final int LSTPRO = 0x01;
	private static final int LSTFAM = 0x02;
	private static final int LSTSUB = 0x03;
	private static final int LSTSTART = 0x04;
	private AdapterSpinner xAdapterALL;
	private AdapterImagen xAdapterIMG;
	// When false, the next spinner selection (fired by setting a new adapter) is ignored
	private boolean bSelected = true;
	/**
	 * iShow grows by one for each dialog shown, giving each a new id; iList holds one of the LST
	 * codes.
	 */
	private int iShow = 0, iList = 0;
	
	/**
	 * Message 0 shows a dialog under a fresh id, e.g. 1 then 2, so onCreateDialog builds it again
	 * from the current alert rather than reusing one already made for an earlier id.
	 */
	public Handler xHandler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
            case 0:
            	showDialog(++iShow);
            	break;
            }
        }
	};
	
	/**
	 * The id is ignored and the dialog is built from Alerta.getAlerta() at call time: PREGUNTA
	 * gives Si and No buttons, any other type a single Ok, and every button does nothing beyond
	 * closing. With no pending alert it returns null and nothing is shown.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		TAlerta xAlerta = Alerta.getAlerta();
		if(xAlerta != null)
		{
			switch(xAlerta.iDialogo)
			{
			case Alerta.PREGUNTA:
				return new AlertDialog.Builder(this)
				.setIcon(xAlerta.iIcono)
				.setTitle(xAlerta.sTitulo)
				.setMessage(xAlerta.sTexto)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) {}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int id) {}
				})
				.create();
			default:
				return new AlertDialog.Builder(this)
				.setIcon(xAlerta.iIcono)
				.setTitle(xAlerta.sTitulo)
				.setMessage(xAlerta.sTexto)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int id) {}
				})
				.create();
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Runs again on each return from the article screen, so the exit button shows the accept icon
	 * once the order is marked modified and the exit icon otherwise.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		Global.xActivity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	ImageButton BtnOKI = (ImageButton) findViewById(R.id.ArticulosimgBtnOKI);
		if(Pedido.bModificado)
			BtnOKI.setImageResource(R.drawable.accept);
		else
			BtnOKI.setImageResource(R.drawable.exit);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.articulosimg);
        Global.xActivity = this;
    	ImageButton BtnOKI = (ImageButton) findViewById(R.id.ArticulosimgBtnOKI);
    	ImageButton BtnPRO = (ImageButton) findViewById(R.id.ArticulosimgBtnPRO);
    	ImageButton BtnFAM = (ImageButton) findViewById(R.id.ArticulosimgBtnFAM);
    	ImageButton BtnSUB = (ImageButton) findViewById(R.id.ArticulosimgBtnSUB);
    	ImageButton BtnPDF = (ImageButton) findViewById(R.id.ArticulosimgBtnPDF);
    	final Spinner SpnALL = (Spinner) findViewById(R.id.ArticulosimgSpnALL);
    	final Gallery GalART = (Gallery) findViewById(R.id.ArticulosimgGalART);
    	final TextView LblTIP = (TextView) findViewById(R.id.ArticulosimgLblTIPO);
    	TextView LblCLI = (TextView) findViewById(R.id.ArticulosimgLblCLIENTE);
    	
    	// Config.bEMPFIS chooses whether the client label shows the name or the contact.
    	if(Config.bEMPFIS)
    	{
    		LblCLI.setText(Cliente.sNombre);
    	}
    	else
    	{
    		LblCLI.setText(Cliente.sContacto);
    	}
    	
    	
    	// Clears the supplier, family and subfamily filters so they do not carry over to the next
    	// time this screen opens.
    	BtnOKI.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v)
			{
				Proveedor.sCodigo = "";
				Familia.sFamilia = "";
				Familia.sSubfamilia = "";
				finish();
			}
		});

		// The supplier filter is offered only when Config.bBUSPRO is set.
		if(Config.bBUSPRO)
		{
			// Each list button lights its own icon, greys the other two, loads its list into the
			// spinner, records the mode in iList and opens the dropdown at once with performClick.
			BtnPRO.setOnClickListener(new View.OnClickListener() 
	    	{
				public void onClick(View v)
				{
					BtnPRO.setImageResource(R.drawable.group);
					BtnFAM.setImageResource(R.drawable.familiagray);
					BtnSUB.setImageResource(R.drawable.subfamiliagray);
					xAdapterALL = new AdapterSpinner(getApplicationContext(), Proveedor.hProveedores);
					xAdapterALL.setImage(false);
					SpnALL.setAdapter(xAdapterALL);
					iList = LSTPRO;
					SpnALL.performClick();
				}
			});
		}
		else
		{
			// INVISIBLE hides the button but keeps its space in the layout.
			BtnPRO.setVisibility(View.INVISIBLE);
		}
		
		BtnFAM.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v)
			{
				BtnPRO.setImageResource(R.drawable.groupgray);
				BtnFAM.setImageResource(R.drawable.familia);
				BtnSUB.setImageResource(R.drawable.subfamiliagray);
				xAdapterALL = new AdapterSpinner(getApplicationContext(), Familia.hFamilias);
				xAdapterALL.setImage(false);
				SpnALL.setAdapter(xAdapterALL);
				iList = LSTFAM;
				SpnALL.performClick();
			}
		});
		
		BtnSUB.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v)
			{
				BtnPRO.setImageResource(R.drawable.groupgray);
				BtnFAM.setImageResource(R.drawable.familiagray);
				BtnSUB.setImageResource(R.drawable.subfamilia);
				xAdapterALL = new AdapterSpinner(getApplicationContext(), Familia.hSubFamilias);
				xAdapterALL.setImage(false);
				SpnALL.setAdapter(xAdapterALL);
				iList = LSTSUB;
				SpnALL.performClick();
			}
		});

		BtnPDF.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		    	// The tag holds a file path, which a viewer opens only as the app's content Uri.
		    	intent.setDataAndType(FileProvider.getUriForFile(ArticulosimgActivity.this, getPackageName() + ".provider", new File(BtnPDF.getTag().toString())), "application/pdf");
		    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		  		startActivity(intent);
			}
		});

    	// Setting a new adapter also fires this listener; bSelected is cleared just before each
    	// such change so that one event is skipped, and the else branch rearms it for the next
    	// real pick. Entries with an empty code are ignored.
    	SpnALL.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
			{
				String sCodigo = xAdapterALL.getItem(position).sCodigo;
				if(bSelected && !sCodigo.equals(""))
				{
					switch(iList)
					{
					case LSTPRO:
						LblTIP.setText("Proveedor: " + sCodigo);
						// The supplier code is stored before the read, since Articulos.Leer is
						// called with no supplier argument.
						Proveedor.sCodigo = sCodigo;
						// On success the gallery is refreshed and the spinner switches to the
						// article list; on failure the alert shows Articulos.sError and the
						// spinner keeps the supplier list.
						if(Articulos.Leer(new TextView(getApplicationContext()), 2))
						{
							bSelected = false;
							iList = LSTSTART;
							xAdapterIMG.notifyDataSetChanged();
							xAdapterALL = new AdapterSpinner(getApplicationContext(), Articulos.hListIMG);
							xAdapterALL.setImage(true);
							SpnALL.setAdapter(xAdapterALL);
						}
						else
						{
							Alerta.Show(R.drawable.exclamation, "Error", Articulos.sError);
						}
						break;
					case LSTFAM:
						LblTIP.setText("Familia: " + sCodigo);
						Familia.sFamilia = sCodigo;
						// On success the spinner moves straight to the subfamily list and reopens,
						// so choosing a family leads directly to choosing a subfamily.
						if(Familia.Leer())
						{
							bSelected = false;
							iList = LSTSUB;
							BtnPRO.setImageResource(R.drawable.groupgray);
							BtnFAM.setImageResource(R.drawable.familiagray);
							BtnSUB.setImageResource(R.drawable.subfamilia);
							xAdapterALL = new AdapterSpinner(getApplicationContext(), Familia.hSubFamilias);
							xAdapterALL.setImage(false);
							SpnALL.setAdapter(xAdapterALL);
							SpnALL.performClick();
						}
						else
						{
							Alerta.Show(R.drawable.exclamation, "Error", Familia.sError);
						}
						break;
					case LSTSUB:
						LblTIP.setText("Familia: " + Familia.sFamilia + " / Subfamilia: " + sCodigo);
						// Clears any supplier chosen earlier before reading articles by family and
						// subfamily.
						Proveedor.sCodigo = "";
						Familia.sSubfamilia = sCodigo;
						if(Articulos.Leer(new TextView(getApplicationContext()), 2))
						{
							bSelected = false;
							iList = LSTSTART;
							xAdapterIMG.notifyDataSetChanged();
							xAdapterALL = new AdapterSpinner(getApplicationContext(), Articulos.hListIMG);
							xAdapterALL.setImage(true);
							SpnALL.setAdapter(xAdapterALL);
						}
						else
						{
							Alerta.Show(R.drawable.exclamation, "Error", Articulos.sError);
						}
						break;
					// Spinner and gallery share Articulos.hListIMG here, so the spinner position
					// is also the gallery position.
					case LSTSTART:
						GalART.setSelection(position);
						break;
					}
				}
				else
					bSelected = true;
			}
	
			public void onNothingSelected(AdapterView<?> parentView) {}
		});

		// Starts the screen with no images; the gallery adapter and the article spinner both wrap
		// this list, which is why notifyDataSetChanged after a read shows the new articles.
		Articulos.hListIMG.clear();
		xAdapterIMG = new AdapterImagen(getApplicationContext(), Articulos.hListIMG);
		GalART.setAdapter(xAdapterIMG);
		GalART.setOnItemSelectedListener(new Gallery.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
			{
				// Mirrors the gallery position into the spinner, keeping both on the same article.
				SpnALL.setSelection(position);
				
				String sCod = xAdapterIMG.getItem(position).sCodigo;
			    // The PDF path is sPathPDF plus the article code plus ".pdf", e.g. code A12 gives
			    // sPathPDF + "A12.pdf"; the button is enabled and given that path only when the
			    // file exists.
			    File xArchivo = new File(Global.sPathPDF + sCod + ".pdf");
			    if(xArchivo.exists())
			    {
			    	BtnPDF.setEnabled(true);
			    	BtnPDF.setTag(Global.sPathPDF + sCod + ".pdf");
			    }
			    else
			    {
			    	BtnPDF.setEnabled(false);
			    }
			}
	
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		
		GalART.setOnItemClickListener(new Gallery.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// A new Articulo on each tap, so nothing from an earlier pick remains in
				// Pedido.xArticulo.
				Pedido.xArticulo = new Articulo();
				// Takes the article the gallery shows, whatever list the spinner holds now.
				Pedido.xArticulo.sCodigo = xAdapterIMG.getItem(position).sCodigo;
				Pedido.xArticulo.sDescripcion = xAdapterIMG.getItem(position).sDescripcion;
				Intent xIntent = new Intent(getApplicationContext(), ArticuloActivity.class);
				startActivity(xIntent);
			}
		});
		
		// Initial state is family mode with families loaded into the spinner but not opened;
		// bSelected is false so the selection fired by this first adapter is skipped.
		BtnPRO.setImageResource(R.drawable.groupgray);
		BtnFAM.setImageResource(R.drawable.familia);
		BtnSUB.setImageResource(R.drawable.subfamiliagray);
		// PDF stays disabled with an empty tag until the gallery selects an article that has a
		// file.
		BtnPDF.setEnabled(false);
		BtnPDF.setTag("");
		
		bSelected = false;
		LblTIP.setText("Familia");
		xAdapterALL = new AdapterSpinner(getApplicationContext(), Familia.hFamilias);
		xAdapterALL.setImage(false);
		SpnALL.setAdapter(xAdapterALL);
		iList = LSTFAM;
    }
}
