/*
 * Lets the operator serve the articles of the current order, held in the static Pedido state, by
 * scanning or typing an EAN, or by tapping a pending line. Every input goes the same way:
 * Lectura.Clear, then Lectura.Codigo with the multiplier from TxtPOR, then an order check with
 * Pedido.ExisteArticulo, then Aplicar, which calls Servir.Aplicar and refreshes the list through
 * VisualizarArticulos. iPedSer switches the list between pending and served articles. Problems are
 * reported through Alerta.Show plus a sound, and onCreateDialog builds those dialogs from
 * Alerta.getAlerta(). The soft keyboard is detected from layout height, and scanned text is
 * processed only while it is hidden.
 */
package com.brideria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;

import pkg.brideria.layout.AdapterServir;
import pkg.brideria.layout.ItemServir;
import pkg.brideria.pistola.Lectura;
import pkg.brideria.util.Sonido;

public class ServirActivity extends Activity  
{
	private AdapterServir xAdapter;
	/**
	 * Baseline layout height, taken from the first global layout pass and compared with later
	 * heights to detect the soft keyboard.
	 */
	int	iHView=0;
	/**
	 * True while the layout is shorter than the baseline, meaning the keyboard is open;
	 * afterTextChanged ignores EAN text in that state.
	 */
	private boolean bTeclado=false;	
	private ArrayList<ItemServir> xList = new ArrayList<ItemServir>();	
	private EditText TxtEAN;
	private EditText TxtPOR;
	private ListView ListART;
	/**
	 * Dialog id counter; xHandler increments it for every dialog it shows.
	 */
	private int iShow=0;
	/**
	 * Option codes compared with xAlerta.iOpcion in the Si handler: PEDMOD confirms leaving,
	 * ARTDEL confirms clearing a served article.
	 */
	private static final int PEDMOD=0;
	private static final int ARTDEL=1;
	/**
	 * 0 lists articles still pending, 1 lists articles already served; taps act only when it is 0,
	 * long presses only when it is 1.
	 */
	private int iPedSer=0;	

	// Crear los dialogos de las alertas
	@Override
	protected Dialog onCreateDialog(int id) 
	{	 	
		 // Returns null when Alerta holds no current alert, so no dialog is built.
		 TAlerta xAlerta=Alerta.getAlerta();
		if(xAlerta!=null)
		{
			// Dialog type PREGUNTA asks Si/No and acts on iOpcion. Any other type only shows an Ok
			// button.
			switch(xAlerta.iDialogo) 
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
		   			         switch(xAlerta.iOpcion) 
		   			         {	
		   				          case PEDMOD:
		   				        	  finish();
		   				        	  break;  		
		   				          case ARTDEL:
		   				        	  TextView LblTIPO=(TextView)findViewById(R.id.ServirLblTIPO);
		   				        	  ImageButton BtnSER=(ImageButton)findViewById(R.id.ServirBtnSER);
		   				        	  // Anular el articulo para eliminarlo desde la vista de servidos
		   				        	  Pedido.xArticulo.iSerCajas=0;
		   				        	  Pedido.xArticulo.iSerPiezas=0;
		   				        	  Pedido.xArticulo.dSerKilos=0; 
		   				        	  Pedido.xArticulo.sLote="";
		   				        	  Pedido.xArticulo.sCaducidad="";
		   				        	  // visualizar lo que sea según validación
		   				        	  if(Pedido.iServir==Pedido.SERVIR) 
		   				        	  {
		   				        		  iPedSer=1;
		   				        		  BtnSER.setImageResource(R.drawable.scanner);	
		   				        		  LblTIPO.setText("Articulos Servidos");
		   				        	  }
		   				        	  else
		   				        	  {
		   				        		  iPedSer=0;
		   				        		  BtnSER.setImageResource(R.drawable.cesta);
		   				        		  LblTIPO.setText("Pendiente de Servir");
		   				        	  }
		   				        	  // visualizar los articulos
		   			        	      VisualizarArticulos(); 		   		
		   			         }
					     }
					})
				    .setNegativeButton("No", new DialogInterface.OnClickListener() 
				    {
					    // No just closes the dialog and leaves the article unchanged.
					    public void onClick(DialogInterface dialog, int id) 
					    {		
			  		    }
				    })
		            .create();			    
		   }
		   return new AlertDialog.Builder(this)
		     .setIcon(xAlerta.iIcono)
		     .setTitle(xAlerta.sTitulo)
		     .setMessage(xAlerta.sTexto)
		     .setNeutralButton("Ok", new DialogInterface.OnClickListener() 
		     {
			     public void onClick(DialogInterface dialog, int id) 
			     {		
	  		     }
			})
	        .create();					
		}
		return null;
	}
	
	//Evento al iniciar la forma	
	@Override
	public void onStart()
	{
		super.onStart();
		Global.xActivity=this;
		// The keyboard is kept hidden because scanner readings arrive as text in TxtEAN.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Clears any earlier reading, and the list is rebuilt every time the activity becomes
		// visible again, for example after returning from ServidoActivity.
		Lectura.Clear();
		// Visualizar articulos
		VisualizarArticulos();
	}
	
	// Evento al crear la forma
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.servir);
        Global.xActivity=this;
        // Salir del formulario del documento
        ImageButton BtnEXI=(ImageButton)findViewById(R.id.ServirBtnEXI); 
		BtnEXI.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// Confirmation is asked only when the order has unsaved changes; otherwise the
				// activity closes at once.
				if(Pedido.bModificado)
					Alerta.Show(PEDMOD,R.drawable.question,"Confirmacion", "Desea Abandonar el Servir");
				else
					finish();				  	
			}
		});
		// Actualizar documento
		ImageButton BtnOKI=(ImageButton)findViewById(R.id.ServirBtnOKI);
		BtnOKI.setOnClickListener(new OnClickListener() 
		{ 
		    public void onClick(View v) 
			{	
    			// With text in the EAN field, OK processes it as a manual entry. With the field
    			// empty, OK opens DocumentoActivity and closes this activity.
    			if(TxtEAN.getText().length() > 0) 
    			{    				
	    			Lectura.Clear();
	    			// TxtPOR must hold an integer multiplier; Aplicar and the tap handler reset it
	    			// to 1 after each use.
	    			if(Lectura.Codigo(Integer.valueOf(TxtPOR.getText().toString()),TxtEAN.getText()))
	    			{	
	    				// When iServir is 21, the order check is skipped, so articles outside the
	    				// order can be served. The scan path in afterTextChanged uses
	    				// Global.bSinPedido for this instead.
	    				if(Pedido.iServir==Pedido.SERVIR || Pedido.ExisteArticulo(Lectura.sArticulo))
	    					Aplicar();
	    				else
	    				{
	    					HidenTeclado();
	    					Alerta.Show(R.drawable.alerta,"Aviso", "Articulo NO Encontrado");
	    					Sonido.Play(ServirActivity.this, R.raw.kao); 					
	    				}
	    			}
	    			else
	    			{ 
	    				HidenTeclado();
	    				Alerta.Show(R.drawable.alerta,"Error", Lectura.sError);
	    				Sonido.Play(ServirActivity.this, R.raw.kao);	
	    			}
    			}
    			else
    			{
    	    		Intent xIntent = new Intent(getApplicationContext(),DocumentoActivity.class);
    	    		startActivity(xIntent);	
     				finish();
    			}
    		}
		});
		// Seleccionar los articulos servidos o los pendientes de servir
		final TextView LblTIPO=(TextView)findViewById(R.id.ServirLblTIPO);
		final ImageButton BtnSER=(ImageButton)findViewById(R.id.ServirBtnSER);
		BtnSER.setOnClickListener(new OnClickListener() 
		{ 
		    public void onClick(View v) 
			{	
				// Toggles between the two views and relabels the header to match.
				if(iPedSer==0) 
				{
				   iPedSer=1;
				   BtnSER.setImageResource(R.drawable.scanner);	
				   LblTIPO.setText("Articulos Servidos");
				}   
				else
				{
				   iPedSer=0;
				   BtnSER.setImageResource(R.drawable.cesta);
				   LblTIPO.setText("Pendiente de Servir");
				}   
				VisualizarArticulos();
			}
		});		
		TextView LblCLI=(TextView)findViewById(R.id.ServirLblCLIENTE);
		// Config.bEMPFIS decides whether the client's name or contact is shown after the code.
		if(Config.bEMPFIS)
		   LblCLI.setText(Cliente.sCodigo+" "+Cliente.sNombre);
		else
		   LblCLI.setText(Cliente.sCodigo+" "+Cliente.sContacto);
		//Valor de por
		TxtPOR=(EditText)findViewById(R.id.ServirTxtPOR);
		TxtPOR.setOnClickListener(new OnClickListener() 
		{ 
			public void onClick(View v) 
			{
				// Sets up Teclado for the multiplier field, then opens the full-screen
				// TecladoActivity.
				Teclado.Entrada(TxtPOR, "Multiplicador", true,0);			
				ShowTeclado();	
			}
		});
		// Lista de articulos
		ListART=(ListView)findViewById(R.id.ServirLstART);
		ListART.setOnFocusChangeListener(new OnFocusChangeListener()  
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Focus moving to the list clears the EAN field and sends focus back to it.
				HidenTeclado();
			}
		});
		ListART.setOnItemClickListener(new OnItemClickListener() 
		{
            @Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) 
            {
            	HidenTeclado();
        		if(iPedSer==0) // Pedidos
        		{
	            	// iKey is the index into hArticulos stored by VisualizarArticulos, so a
	            	// filtered list position still maps to the right article.
	            	Pedido.xArticulo=Pedido.hArticulos.get(xList.get(position).iKey);
	            	Lectura.Clear();
	            	// Remaining quantities. Negative boxes clamp to 0, but negative pieces clamp
	            	// to 1: ordered 10 and served 12 gives -2, which becomes 1.
	            	int iCaj=Pedido.xArticulo.iPedCajas-Pedido.xArticulo.iSerCajas;
	            	int iPza=Pedido.xArticulo.iPedPiezas-Pedido.xArticulo.iSerPiezas;
	            	if(iCaj<0)
	            	   iCaj=0;
	            	if(iPza<0)
	            	   iPza=1;
	    			// This overload gets the article code, remaining boxes, remaining pieces and
	    			// the abono flag directly, with no EAN.
	    			if(Lectura.Codigo(Integer.valueOf(TxtPOR.getText().toString()),Pedido.xArticulo.sCodigo,iCaj,iPza,Pedido.xArticulo.bAbono))
	    			{  
	    				TxtPOR.setText("1");
	    				if(Pedido.ExisteArticulo(Lectura.sArticulo))
	    				   Aplicar();
	    				else
	    				{
	    				   Alerta.Show(R.drawable.alerta,"Aviso", "Articulo NO Encontrado");
	    				   Sonido.Play(ServirActivity.this, R.raw.kao);
	    				}   
	    			}
					else
					{
	    				Alerta.Show(R.drawable.alerta,"Error", Lectura.sError);
	    				Sonido.Play(ServirActivity.this, R.raw.kao);	
					}   
        		}
			}
		});
		ListART.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) 
			{
				HidenTeclado();
        		if(iPedSer==1) // Servidos
        		{
					Pedido.xArticulo=Pedido.hArticulos.get(xList.get(position).iKey);
					Alerta.Show(ARTDEL,R.drawable.question,"Confirmacion", "Desea Elimimar el Servido del Articulo");
        		}	
				// Returning false leaves the event unconsumed; this is harmless because taps do
				// nothing in the served view.
				return false;
			}
		});			
	    // EAN
    	TxtEAN=(EditText)findViewById(R.id.ServirTxtEAN);
    	TxtEAN.addTextChangedListener(new TextWatcher() 
    	{
	           @Override
	           public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	           {
	           }

	           @Override
	           public void onTextChanged(CharSequence s, int start, int before, int count) 
	           {	        	   
	           }

	           @Override
	           public void afterTextChanged(Editable xEAN) 
	           {
	               // Every change to the text is processed while the keyboard is hidden.
	               // HidenTeclado's setText("") fires this again, but the length check ignores the
	               // empty text.
	               if(xEAN.length()>0 && !bTeclado) 
	               {
	            	   Lectura.Clear();
	            	   if(Lectura.Codigo(Integer.valueOf(TxtPOR.getText().toString()),xEAN))
	            	   {
	            		   // Global.bSinPedido lets scanned articles through even when they are
	            		   // not in the order.
	            		   if(Pedido.ExisteArticulo(Lectura.sArticulo) || Global.bSinPedido)
	            			  Aplicar();
	            		   else
	            		   {
	            		      HidenTeclado();
	            		      Alerta.Show(R.drawable.alerta,"Aviso", "Ariticulo NO Encontrado");
	            		      Sonido.Play(ServirActivity.this, R.raw.kao);
	            		   }
	            	   }
	            	   else
	            	   { 
	            		   HidenTeclado();
	            	       Alerta.Show(R.drawable.alerta,"Error", Lectura.sError);
	            	       Sonido.Play(ServirActivity.this, R.raw.kao);
	            	   }
	               }   
	           }
		});
    	// Atrapar el tecado
		final LinearLayout xView = (LinearLayout) findViewById(R.id.ViewServir);
		ViewTreeObserver vto = xView.getViewTreeObserver(); 
		// Example: the first pass measures 800, and with the keyboard open the height drops to
		// 450, so bTeclado becomes true. It goes back to false once the height returns to 800.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{ 
		    public void onGlobalLayout() 
		    { 
		        Rect r = new Rect();
		        xView.getWindowVisibleDisplayFrame(r);
		        if(iHView==0)
		        	iHView=xView.getHeight();
		        bTeclado=iHView>xView.getHeight();
		    } 
		});
		// The initial view follows Pedido.iServir, with the same mapping as the ARTDEL handler.
		if(Pedido.iServir==Pedido.SERVIR) 
		{
		   iPedSer=1;
		   BtnSER.setImageResource(R.drawable.scanner);	
		   LblTIPO.setText("Articulos Servidos");
		}   
		else
		{
		   iPedSer=0;
		   BtnSER.setImageResource(R.drawable.cesta);
		   LblTIPO.setText("Pendiente de Servir");
		}   
    }
  
    public Handler xHandler =new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{			
		   super.handleMessage(msg);
		   // Message 0 shows a dialog under a new id each time. Activity caches dialogs by id, so
		   // a new id makes onCreateDialog build the dialog from the current alert instead of
		   // reusing an old one.
		   switch(msg.what) 
		   {  
		       case 0:
		            showDialog(++iShow);
		            break; 
		   }   
		}
	};

	private void HidenTeclado()
	{
    	   // Clears the flag and the field, and puts focus back on TxtEAN so the next scan lands
    	   // there.
    	   bTeclado=false;
    	   TxtEAN.setText("");
    	   TxtEAN.requestFocus();
	       InputMethodManager xInput=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	       xInput.hideSoftInputFromWindow(TxtEAN.getWindowToken(), 0);  
	}

    // Mostrar el teclado en pantalla completa
    private void ShowTeclado() 
    {
       Intent xIntent = new Intent(getApplicationContext(),TecladoActivity.class);
       startActivity(xIntent);				
    }

    public void Aplicar() 
    {
	   HidenTeclado();
	   TxtPOR.setText("1");
	   // On success the list is refreshed and the ok sound plays. On failure ServidoActivity
	   // opens, and onStart refreshes the list when this activity returns.
	   if(Servir.Aplicar(true,true,true))
	   {
	       VisualizarArticulos();	       	
	       Sonido.Play(ServirActivity.this, R.raw.oki);
	   }   
	   else
       {   	  
  	      Intent xIntent = new Intent(getApplicationContext(),ServidoActivity.class);
		  startActivity(xIntent);	
      }
    }	
    
    public void VisualizarArticulos()
    {
   	   HidenTeclado();
       // The list is rebuilt from scratch on each call.
       xList.clear();
	   for(int iIdx=0;iIdx<Pedido.hArticulos.size();iIdx++)
	   {
	      Articulo xArticulo=Pedido.hArticulos.get(iIdx);
	      switch(iPedSer)
	      {
	         case 0: // Pedido
		             // Only articles with pieces still to serve are listed; the kilos shown are
		             // clamped at 0.
		             if(xArticulo.iPedPiezas>xArticulo.iSerPiezas)
		             {	   
		         	     // Piezas
		        	     int iCajas=xArticulo.iPedCajas-xArticulo.iSerCajas;
		    	         double dKilos=xArticulo.dPedKilos-xArticulo.dSerKilos;
		    	         if(dKilos<0)
		    	        	dKilos=0;
		     	         int iPiezas=xArticulo.iPedPiezas-xArticulo.iSerPiezas;
		    	         if(iPiezas<0)
		    	        	iPiezas=0;
		    	         // When boxes hold a known number of units, boxes are derived from pieces
		    	         // by integer division, so 20 remaining pieces at 6 per box shows 3.
		    	         if(xArticulo.iUniCaja>0)
		    	            iCajas=iPiezas/xArticulo.iUniCaja;		    	         
	        	         int iIcon=R.drawable.cestamas;
	        	         // Abono (return) lines get the minus icon.
	        	         if(xArticulo.bAbono)
	   	        	        iIcon=R.drawable.cestamenos;
	    	             xList.add(new ItemServir(iIcon, iIdx, xArticulo.sCodigo, xArticulo.sDescripcion, String.valueOf(iCajas), String.valueOf(iPiezas), String.valueOf(dKilos), xArticulo.sLote));
		             }
		             break;
	         case 1: // Servidos
	        	     // Only articles with at least one served piece are listed, with boxes derived
	        	     // the same way from the served pieces.
	        	     if(xArticulo.iSerPiezas>0) 
	        	     {	 
		     	         int iCajas=xArticulo.iSerCajas; 
			    	     if(xArticulo.iUniCaja>0)
			    	        iCajas=xArticulo.iSerPiezas/xArticulo.iUniCaja;		    	         
	        	         int iIcon=R.drawable.scannermas;
	        	         if(xArticulo.bAbono)
	   	        	        iIcon=R.drawable.scannermenos;
			    	     xList.add(new ItemServir(iIcon, iIdx, xArticulo.sCodigo, xArticulo.sDescripcion, String.valueOf(iCajas), String.valueOf(xArticulo.iSerPiezas), String.valueOf(xArticulo.dSerKilos), xArticulo.sLote));
	        	     }   
	        	     break;	        		 
	      }
	   }
	   // A new adapter is created on each refresh, and Config.bVISIMG controls whether images are
	   // shown.
	   xAdapter=new AdapterServir(getApplicationContext(), xList);
	   xAdapter.setImage(Config.bVISIMG);
       ListART.setAdapter(xAdapter);
    }
}
