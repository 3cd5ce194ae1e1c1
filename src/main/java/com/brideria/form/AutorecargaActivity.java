/*
 * Builds a replenishment order for the autoventa client named by Global.sClienteAut. onCreate
 * wires the buttons and the list, clears Pedido and Cliente, and, if the client reads,
 * VisualizarArticulos fills xList from the entry, sale and pending-order tables and from any order
 * ReadAutorecarga returns, then binds the adapter sorted by code. The user changes a row's pieces
 * one box at a time in a dialog, adds articles through the search screen (onStart picks up the
 * result from Pedido.xArticulo), and cycles the sort with BtnORD. GuardarPedido turns every row
 * with pieces into a Pedido line and saves it, while alerts go through Alerta, xHandler and
 * onCreateDialog.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Articulo;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Pedido;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterRecarga;
import pkg.brideria.layout.ItemRecarga;
import pkg.brideria.util.Imagen;

public class AutorecargaActivity extends Activity 
{              
    /**
     * The item click handler indexes xList by position, so the list must show xList in its own
     * order.
     */
    private ListView              ListART;
           
    /**
     * Sort modes kept in iOrden; BtnORD moves from each mode to the next in the order code,
     * description, reference, family, then back to code.
     */
    private final int             ORDCOD         = 0; 
    private final int             ORDDES         = 1;
    private final int             ORDREF         = 2;
    private final int             ORDFAM         = 3;
          
    /**
     * Rows shown by xAdapter, which is built over this same list, so the screen is refreshed by
     * changing or sorting xList in place and then calling notifyDataSetChanged.
     */
    private ArrayList<ItemRecarga>   xList          = new ArrayList<ItemRecarga>();
    /**
     * Null until VisualizarArticulos runs, which only happens when the client reads, so the other
     * uses check for null first.
     */
    private AdapterRecarga         xAdapter        = null;
   
    /**
     * Current sort mode, one of the ORD constants; OrdenCodigo sets it to ORDCOD again after each
     * load.
     */
    private int                   iOrden          = 0;
    /**
     * Counter for dialog ids used by xHandler.
     */
    private int                   iShow           = 0;
   
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.autorecarga);
                
        // Global.xActivity is pointed at this screen here and again in onStart, so it refers to
        // this screen after a return from the search screen.
        Global.xActivity  = this;
                   
        ImageButton BtnEXI = (ImageButton)findViewById(R.id.AutorecargaBtnEXI);
        BtnEXI.setOnClickListener(
            new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    finish();
                }
            }
        );
       
        ImageButton BtnOKI = (ImageButton)findViewById(R.id.AutorecargaBtnOKI);
        BtnOKI.setOnClickListener(
            new Button.OnClickListener()
            {
                public void onClick(View v)
                {         
                    GuardarPedido();
                }
            }
        );

        ImageButton BtnBUS = (ImageButton)findViewById(R.id.AutorecargaBtnBUS);
        BtnBUS.setOnClickListener(
            new Button.OnClickListener()
            {
                public void onClick(View v)
                {          
                    // Marks the search as started from this screen and resets Pedido.xArticulo, so
                    // an empty code means nothing was picked; onStart reads the pick when this
                    // screen shows again.
                    Pedido.iPadre = Pedido.AUTORECARGA;
                    Pedido.xArticulo = new Articulo();
                    
                    Intent xIntent = new Intent(getApplicationContext(), BuscarArticuloActivity.class);
                    startActivity(xIntent);
                }
            }
        );
 
        final ImageButton BtnORD = (ImageButton)findViewById(R.id.AutorecargaBtnORD);
        BtnORD.setOnClickListener(
            new Button.OnClickListener()
            {
                public void onClick(View v)
                {  
                    // Chooses the next mode from the current one and sets its icon: description
                    // goes to reference, reference to family, family to code, and any other value,
                    // ORDCOD included, goes to description.
                    switch (iOrden)
                    {
                        case ORDDES:
                            BtnORD.setImageResource(R.drawable.userlila);
                            OrdenReferencia();
                            break;
                        case ORDREF:
                            BtnORD.setImageResource(R.drawable.familia);
                            OrdenFamilia();
                            break;
                        case ORDFAM:
                            BtnORD.setImageResource(R.drawable.pororden);
                            OrdenCodigo();         
                            break;   
                        default:
                            BtnORD.setImageResource(R.drawable.porordena);
                            OrdenDescripcion();
                            break;
                    }
                }
            }
        ); 
        
        ListART = (ListView)findViewById(R.id.AutorecargaLstART);
        ListART.setOnItemClickListener(
            new OnItemClickListener() 
            {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
                {
                    // Clearing the pick here means a later onStart finds an empty code and does
                    // not reset this row's count to one box.
                    Pedido.xArticulo = new Articulo();
                    
                    // position matches xList because the adapter is built over xList itself.
                    final ItemRecarga xItem = xList.get(position);

                    final Dialog xDialog = new Dialog(AutorecargaActivity.this);
                    xDialog.setContentView(R.layout.dialogrecarga);
                    xDialog.setTitle("Pedido Autorecarga - Piezas");

                    ImageView ImgART = (ImageView)xDialog.findViewById(R.id.DlgrecImgART);
                    ImgART.setImageBitmap(Imagen.ThuLoad(getApplicationContext(), xItem.sArticulo));
                    
                    TextView LblCOD = (TextView)xDialog.findViewById(R.id.DlgrecLblCOD);
                    LblCOD.setText(xItem.sArticulo);

                    TextView LblART = (TextView)xDialog.findViewById(R.id.DlgrecLblART);
                    LblART.setText(xItem.sDescripcion);

                    
                    final EditText TxtPZA = (EditText)xDialog.findViewById(R.id.DlgrecTxtPZA);
                    // Only the minus and plus buttons below change iRecarga; this text is
                    // rewritten after each press.
                    TxtPZA.setText(String.valueOf(xItem.iRecarga));
                    
                    ImageButton BtnEXI = (ImageButton)xDialog.findViewById(R.id.DlgrecBtnEXI);
                    BtnEXI.setOnClickListener(
                        new Button.OnClickListener()
                        {
                            public void onClick(View v) 
                            {
                                 // The buttons changed xItem in place, so a refresh is enough for
                                 // the list to show the new count.
                                 if (xAdapter != null)
                                 {
                                     xAdapter.notifyDataSetChanged();
                                 }
                                 
                                 xDialog.dismiss();
                            }
                        }
                    );
                    
                    ImageButton BtnMEN = (ImageButton)xDialog.findViewById(R.id.DlgrecBtnMEN);
                    BtnMEN.setOnClickListener(
                        new Button.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // Steps down by one box and floors at zero: with iUniCaja 6 and
                                // iRecarga 4, 4 - 6 = -2, which is stored as 0.
                                xItem.iRecarga -= xItem.iUniCaja;
                                if (xItem.iRecarga < 0) 
                                {
                                    xItem.iRecarga = 0;
                                }
                                
                                TxtPZA.setText(String.valueOf(xItem.iRecarga));
                            }
                        }
                    );
                    
                    ImageButton BtnMAS = (ImageButton)xDialog.findViewById(R.id.DlgrecBtnMAS);
                    BtnMAS.setOnClickListener(
                        new Button.OnClickListener()
                        {
                            public void onClick(View v)
                            {  
                                // Steps up by one box with no upper limit: with iUniCaja 6, a
                                // count of 12 becomes 18.
                                xItem.iRecarga += xItem.iUniCaja;
                                TxtPZA.setText(String.valueOf(xItem.iRecarga));
                            }
                        }
                    );
                  
                    xDialog.show();                  
                }
            }
        );
                                     
        // The list is loaded only when Cliente.Read succeeds for the autoventa client; otherwise
        // Cliente.sError is shown, xList stays empty and xAdapter stays null.
        Pedido.Clear();
        Cliente.Clear();
        if (Cliente.Read(Global.sClienteAut))
        {
            VisualizarArticulos();
        }
        else
        {
            Alerta.Show(R.drawable.alerta, "Aviso", Cliente.sError);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // The pending alert from Alerta decides the dialog, not the id argument; with no pending
        // alert no dialog is built.
        TAlerta xAlerta = Alerta.getAlerta();
        if(xAlerta != null)
        {
            switch (xAlerta.iDialogo)
            { 
                // The default label comes first but still only catches values other than PREGUNTA,
                // and each branch returns, so nothing falls through. The buttons have empty
                // handlers, so pressing one just closes the dialog.
                default:
                {   
                    return new AlertDialog.Builder(this)
                           .setIcon(xAlerta.iIcono)
                           .setTitle(xAlerta.sTitulo)
                           .setMessage(xAlerta.sTexto)
                           .setNeutralButton("Ok", 
                                     new DialogInterface.OnClickListener() 
                                     {           
                                         public void onClick(DialogInterface dialog, int id) 
                                         {
                                         
                                         }
                                     }
                           )
                           .create();
                }
                case Alerta.PREGUNTA:
                {    
                    return new AlertDialog.Builder(this)
                           .setIcon(xAlerta.iIcono) 
                           .setTitle(xAlerta.sTitulo)
                           .setMessage(xAlerta.sTexto)
                           .setPositiveButton("Si", 
                                          new DialogInterface.OnClickListener() 
                                          {
                                              public void onClick(DialogInterface dialog, int id) 
                                              {
                                                  
                                              }
                                          }
                           )
                           .setNegativeButton("No", 
                                          new DialogInterface.OnClickListener() 
                                          {
                                              public void onClick(DialogInterface dialog, int id) 
                                              {
                                              
                                              }
                                          }
                           )
                           .create();
                }
            }
        }
        
        return null;
    }
    
    @Override
    public void onStart() 
    {
        super.onStart();
  
        Global.xActivity = this;
        
        // Keeps the soft keyboard closed when the screen appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // A non-empty code means the search screen returned a pick. Pedido.xArticulo and its
        // sCodigo must be non-null whenever this screen starts.
        if (Pedido.xArticulo.sCodigo.length() > 0)
        {
            boolean bAdd = true;      
            // The loop does not stop at a match, so every row with that code is set to one box;
            // with iUniCaja 6 the count becomes 6 whatever it was before.
            for (ItemRecarga xItem:xList)
            {
                if (xItem.sArticulo.equals(Pedido.xArticulo.sCodigo))
                {
                    xItem.iRecarga = xItem.iUniCaja;
                    bAdd = false;
                }
            }
            if (bAdd)
            {
                Sqlite xDbInn = null;
                try
                {   
                    xDbInn = new Sqlite(Global.xEmpresa.DbInn());  
                  
                    // Quotes in the code are doubled so the value stays a single SQL string
                    // literal.
                    xDbInn.ExecuteQuery("SELECT * FROM ART WHERE ARTICULO = '" + String.valueOf(Pedido.xArticulo.sCodigo).replace("'", "''") + "'");    
                    if (xDbInn.MoveToNext())
                    {
                        // An article that is not listed yet is added with the last three
                        // constructor values at zero.
                        xList.add(new ItemRecarga(xDbInn.getString("ARTICULO"), xDbInn.getString("DESCRIPCION"), xDbInn.getString("REFPROVEEDOR"), xDbInn.getString("FAMILIA"), xDbInn.getInt("UNICAJA"), 0, 0, 0));
                    }
                      
                    xDbInn.CursorClose();
                }
                catch(Exception Exc)
                {
                    if (xDbInn != null)
                    {
                        // Clears bTransaction before BaseClose runs in finally, then shows the
                        // exception message.
                        xDbInn.bTransaction = false;
                    }
                    
                    Alerta.Show(R.drawable.alerta, "Aviso", Exc.getMessage());
                }
                finally
                {
                    if (xDbInn != null)
                    {
                        xDbInn.BaseClose();
                    }
                }
            }
            
            // No adapter exists when the autoventa client could not be read.
            if (xAdapter != null)
            {
                xAdapter.notifyDataSetChanged();
            }
        }
    }  

    /**
     * Sorts xList in place by article code with String.compareTo, which compares UTF-16 code
     * units, so it is case-sensitive with upper case before lower case; a null code would throw.
     * The refresh is skipped while no adapter exists.
     */
    private void OrdenCodigo()
    {
        iOrden = ORDCOD; 
                 
        Collections.sort(xList, new Comparator<ItemRecarga>() 
        {
            public int compare(ItemRecarga xArt1, ItemRecarga xArt2) 
            {
                return xArt1.sArticulo.compareTo(xArt2.sArticulo);
            }
        });
        
        if (xAdapter != null)
        {
            xAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Works like OrdenCodigo, comparing descriptions instead.
     */
    private void OrdenDescripcion()
    {
        iOrden = ORDDES; 
                 
        Collections.sort(xList, new Comparator<ItemRecarga>() 
        {
            public int compare(ItemRecarga xArt1, ItemRecarga xArt2) 
            {
                return xArt1.sDescripcion.compareTo(xArt2.sDescripcion);
            }
        });
        
        if (xAdapter != null)
        {
            xAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Only records the mode; xList keeps its current order.
     */
    private void OrdenReferencia()
    {
        iOrden = ORDREF;                
    }
    
    /**
     * Only records the mode; xList keeps its current order.
     */
    private void OrdenFamilia()
    {
        iOrden = ORDFAM;                
    }
    
    /**
     * Rebuilds xList from scratch in four passes over two databases, then binds a new adapter.
     * Rows are matched by exact article code, and passes two to four update only the first
     * matching row. An exception stops the remaining passes and is shown as an alert, and the rows
     * built so far are still bound.
     */
    private void VisualizarArticulos()
    {
        xList.clear();
        Sqlite  xDbInn = null;
        Sqlite  xDbOut = null;
        try
        {   
            xDbInn = new Sqlite(Global.xEmpresa.DbInn());  
            xDbOut  = new Sqlite(Global.xEmpresa.DbOut());
  
            // Pass 1: each article with an entry row starts with EUNIDADES as its stock, and ART
            // supplies description, reference, family and units per box.
            xDbInn.ExecuteQuery("SELECT ENTART.*, ART.DESCRIPCION, ART.REFPROVEEDOR, ART.FAMILIA, ART.UNICAJA " +
                                "FROM ENTART INNER JOIN ART ON ENTART.ARTICULO = ART.ARTICULO");    
            
                     
            while (xDbInn.MoveToNext())
            {
                xList.add(new ItemRecarga(xDbInn.getString("ARTICULO"), xDbInn.getString("DESCRIPCION"), xDbInn.getString("REFPROVEEDOR"), xDbInn.getString("FAMILIA"), xDbInn.getInt("UNICAJA"), xDbInn.getInt("EUNIDADES"),0, 0));
            }
  
            xDbInn.CursorClose();
                                          
            xDbOut.ExecuteQuery("SELECT * FROM SALART");    
            
            while (xDbOut.MoveToNext())
            {                
                boolean bAdd  = true;
                // Pass 2: sale units are negated and added to stock, with a floor of zero after
                // each row. Stock 10 and SUNIDADES 3 give 10 + (-3) = 7, and SUNIDADES 15 give -5,
                // stored as 0. Because the floor applies row by row, several rows for one article
                // can end differently depending on their order.
                int     iStock = xDbOut.getInt("SUNIDADES")*-1;  
                                
                for (ItemRecarga xItem:xList)
                {                 
                    if (xDbOut.getString("ARTICULO").equals(xItem.sArticulo))
                    { 
                        bAdd = false; 
                        
                        xItem.iStock += iStock; 
                        if (xItem.iStock < 0)
                        {
                            xItem.iStock = 0;
                        }
                        
                        break;
                    } 
                }
                                
                // An unlisted article is added only when the negated value is positive, that is
                // when SUNIDADES is below zero. It is looked up in ART through the inner
                // connection while the outer cursor keeps its place.
                if(bAdd && iStock > 0)
                {
                    xDbInn.ExecuteQuery("SELECT * FROM ART WHERE ARTICULO = '" + String.valueOf(xDbOut.getString("ARTICULO")).replace("'", "''") + "'");    
                    if (xDbInn.MoveToNext())
                    {
                        xList.add(new ItemRecarga(xDbInn.getString("ARTICULO"), xDbInn.getString("DESCRIPCION"), xDbInn.getString("REFPROVEEDOR"), xDbInn.getString("FAMILIA"), xDbInn.getInt("UNICAJA"), iStock, 0, 0));
                    } 
              
                    xDbInn.CursorClose();
                }
            }
            
            xDbOut.CursorClose();
            
            // Pass 3: unsent lines (ENVIO = 0) marked PREVIOSN = 'S' are summed per article and
            // added to iPrevio; articles not listed yet are looked up in ART and added with that
            // sum.
            xDbOut.ExecuteQuery("SELECT PEDLIN.ARTICULO, sum(PEDLIN.PIEZAS) AS SUNIDADES FROM PEDLIN WHERE ENVIO = 0 AND PREVIOSN = 'S' GROUP BY PEDLIN.ARTICULO");    
            
            while (xDbOut.MoveToNext())
            {
                boolean bAdd = true;   
                                
                for (ItemRecarga xItem:xList)
                {                 
                    if (xDbOut.getString("ARTICULO").equals(xItem.sArticulo))
                    { 
                        bAdd = false;
                        
                        xItem.iPrevio += xDbOut.getInt("SUNIDADES");
                        
                        break;
                    } 
                }
                
                if(bAdd)
                {
                    xDbInn.ExecuteQuery("SELECT * FROM ART WHERE ARTICULO = '" + String.valueOf(xDbOut.getString("ARTICULO")).replace("'", "''") + "'");    
                    if (xDbInn.MoveToNext())
                    {
                        xList.add(new ItemRecarga(xDbInn.getString("ARTICULO"), xDbInn.getString("DESCRIPCION"), xDbInn.getString("REFPROVEEDOR"), xDbInn.getString("FAMILIA"), xDbInn.getInt("UNICAJA"), 0, xDbOut.getInt("SUNIDADES"), 0));
                    } 
              
                    xDbInn.CursorClose();
                }
            }
            
            xDbOut.CursorClose();
            
            // Pass 4: Pedido.ReadAutorecarga returns an order number, which stays in
            // Pedido.iNumero; a number above zero loads that order's lines in line order.
            Pedido.iNumero = Pedido.ReadAutorecarga(xDbOut);
            
            if (Pedido.iNumero > 0)
            {
                xDbOut.ExecuteQuery("SELECT *  FROM PEDLIN WHERE PEDIDO=" + Pedido.iNumero + " ORDER BY LINEA");  
                
                while (xDbOut.MoveToNext()) 
                {
                    String sCodigo = xDbOut.getString("ARTICULO");
                    
                    for(ItemRecarga xItem:xList)
                    {
                        if (sCodigo.equals(xItem.sArticulo))    
                        { 
                            // Each saved line's pieces are added to its article's count; lines for
                            // articles that are not in xList are skipped.
                            xItem.iRecarga += xDbOut.getInt("PIEZAS");
                            
                            break;
                        }
                    }
                }
            }
        }
        catch(Exception Exc)
        {
            // Both connections clear bTransaction before finally closes them.
            if (xDbInn != null)
            {
                xDbInn.bTransaction = false;
            }
            if (xDbOut != null)
            {
                xDbOut.bTransaction = false;
            }
            
            Alerta.Show(R.drawable.alerta, "Aviso", Exc.getMessage());
        }
        finally
        {
            if (xDbInn != null)
            {
                xDbInn.BaseClose();
            }
            if (xDbOut != null)
            {
                xDbOut.BaseClose();
            }
        }
        
        // The adapter is built before OrdenCodigo, so its notifyDataSetChanged shows the sorted
        // rows. That call also sets iOrden to code, so BtnORD starts its cycle at description.
        xAdapter = new AdapterRecarga(getApplicationContext(), xList);   
        // Config.bVISIMG decides whether the rows show images.
        xAdapter.setImage(Config.bVISIMG);
        
        ListART.setAdapter(xAdapter);  

        OrdenCodigo();
    }

    /**
     * Copies the list into Pedido and saves it. The client and the note come from Global, and each
     * row with a positive count becomes one line. Pedido.iNumero keeps the value
     * VisualizarArticulos set and is not changed here.
     */
    private void GuardarPedido()
    {
        Pedido.sCliente              = Global.sClienteAut;
        Pedido.sNombre               = "PEDIDO RECARGA AUTOVENTA";
        Pedido.sObservacion          = Global.sAutoventa;
        // Built afresh on each press, so a retry after a failed save does not repeat the rows.
        Pedido.hArticulos.clear();
                   
        for (ItemRecarga xItem:xList)
        {
            if (xItem.iRecarga > 0)
            {
                Articulo xArt = new Articulo();
                xArt.sCodigo      = xItem.sArticulo;
                xArt.sDescripcion = xItem.sDescripcion;
                xArt.iUniCaja     = xItem.iUniCaja;
                xArt.iPedPiezas   = xItem.iRecarga;                        
                // Boxes are whole boxes from integer division: 14 pieces at 6 per box give 2
                // boxes, while iPedPiezas keeps 14. With iUniCaja 0 the division is skipped, which
                // avoids an ArithmeticException, and iPedCajas keeps the value new Articulo gave
                // it.
                if(xItem.iUniCaja > 0)
                {
                    xArt.iPedCajas =  xItem.iRecarga / xItem.iUniCaja;
                }

                Pedido.hArticulos.add(xArt);
            }
        }
        
        // Nothing is saved without at least one line. After a good save the screen closes;
        // otherwise Pedido.sError is shown and the user can press again.
        if (Pedido.hArticulos.size() == 0)
        {
            Alerta.Show(R.drawable.information, "Aviso", "No Tiene Articulos Pedidos");
        }
        else
        {   
            Pedido.iIncidencia = Pedido.CREADO;
            if (Pedido.Save())
            {  
                finish();
            }
            else
            {
                Alerta.Show(R.drawable.alerta, "Aviso", Pedido.sError);
            }
        }     
    }
    
    /**
     * Message 0 opens the pending Alerta as a dialog and other what values are ignored. The
     * no-argument Handler uses the looper of the thread that builds the activity.
     */
    public Handler xHandler = new Handler() 
    {
        public void handleMessage(Message xMsg) 
        {
            super.handleMessage(xMsg);
            switch (xMsg.what) 
            {
                case 0: 
                {
                    // The pre-increment gives each alert a new id. Activity keeps created dialogs
                    // by id, so reusing an id would show the old dialog without calling
                    // onCreateDialog again.
                    showDialog(++iShow);
                    break;
                }
            }
        }

    };

}
