/*
 * Lists the notices stored for the client in Cliente.sCodigo, lets the user add one from a text
 * field and delete the checked ones. LeerAvisos reads the AVI table into a new list of ItemCheck
 * rows, gives each row a colour by its age and binds a new AdapterCheck. Each add or delete calls
 * LeerAvisos again, so the list follows the database. Errors go through Alerta and are shown by
 * xHandler and onCreateDialog.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brideria.global.Alerta;
import com.brideria.global.Aviso;
import com.brideria.global.Cliente;
import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;
import java.util.Date;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterCheck;
import pkg.brideria.layout.ItemCheck;
import pkg.brideria.util.Util;

//Avisos Clientes
public class AvisoActivity extends Activity 
{
    /**
     * Replaced, not cleared, on each LeerAvisos, so check marks do not survive a reload.
     */
    private ArrayList<ItemCheck> xList;
    
    private AdapterCheck xAdapter;
    
    /**
     * Dialog id counter for xHandler.
     */
    private int iShow = 0;
 
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aviso);
        
        // Points Global.xActivity at this screen; onStart sets it again after any return.
        Global.xActivity = this;  
        
        ImageButton BtnEXI = (ImageButton)findViewById(R.id.AvisoBtnEXI);
        BtnEXI.setOnClickListener(
            new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    finish();
                }
            }
        );   
        
        final EditText TxtTEXTO = (EditText)findViewById(R.id.AvisoTxtTEXTO);

        ImageButton BtnOKI = (ImageButton)findViewById(R.id.AvisoBtnOKI);
        BtnOKI.setOnClickListener(
            new Button.OnClickListener()
            {
                public void onClick(View v)
                {  
                    // An empty text does nothing. A failed Aviso.Save skips the reload, and the
                    // typed text stays in the field either way.
                    if (!TxtTEXTO.getText().toString().equals(""))
                    {          
                        Aviso.Clear();
                        Aviso.sCliente = Cliente.sCodigo;
                        Aviso.sTexto = TxtTEXTO.getText().toString();
                            
                        if (Aviso.Save())
                        {
                            LeerAvisos();
                        }
                    }
                }
            }
        );   
        
        ImageButton BtnDEL = (ImageButton)findViewById(R.id.AvisoBtnDEL);
        BtnDEL.setOnClickListener(
            new Button.OnClickListener()
            {
                public void onClick(View v)
                {                    
                    // Deletes each checked notice by its sValor, ignoring what Aviso.Del returns,
                    // then reloads once, which also clears every check mark.
                    for (ItemCheck xItem:xList)
                    {   
                        if (xItem.bChecked)
                        {
                            Aviso.Del(String.valueOf(xItem.sValor));
                        }
                    }   
                    
                    LeerAvisos();
                }
            }
        );    
        
        ListView ListAVI = (ListView)findViewById(R.id.AvisoLstAVI);
        ListAVI.setOnItemClickListener(
            new OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
                {
                    // Toggles the row's check mark and redraws; BtnDEL later reads bChecked from
                    // xList.
                    ItemCheck xItemCheck = (ItemCheck)parent.getAdapter().getItem(position);
                    xItemCheck.toggle();
                    
                    xAdapter.notifyDataSetChanged();
                }
            }
        );
        
        LeerAvisos();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        TAlerta xAlerta = Alerta.getAlerta();
        if(xAlerta != null)
        {
            // The dialog type comes from iDialogo, not from id. PREGUNTA gives Si/No buttons,
            // and any other value gives Ok. The buttons only close the dialog.
            switch (xAlerta.iDialogo)
            { 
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
        
        // With no pending alert, no dialog is returned for this id.
        return null;
    }
    
    @Override
    public void onStart() 
    {
        super.onStart();
  
        // Set again whenever the screen becomes visible, so Global.xActivity points here after a
        // return from another screen.
        Global.xActivity = this;
    } 
    
    private void LeerAvisos()
    {   
        // A new list each time; the adapter made at the end replaces the old one, so rows and
        // check marks start fresh.
        xList = new ArrayList<ItemCheck>();
        
        Sqlite xDbPer = null;  
        try
        {   
            xDbPer = new Sqlite(Global.xEmpresa.DbGes());
            // Quotes in the client code are doubled so the value stays a single SQL string
            // literal.
            xDbPer.ExecuteQuery("SELECT * FROM AVI WHERE CLIENTE = '" + String.valueOf(Cliente.sCodigo).replace("'", "''") + "'");  
 
            while (xDbPer.MoveToNext()) 
            {                    
                int iIco  = R.drawable.greenplay;            
                // FECHA is passed through Util.DateInverter and Util.DateStringYMA to get a Date,
                // and Util.DiasDiferencia gives its distance to today in days.
                Date dtFec = Util.DateStringYMA(Util.DateInverter(xDbPer.getString("FECHA")));       
                int iDias = Util.DiasDiferencia(dtFec, new Date());  
                
                // Colour by age: more than Config.iCOBROJ days is red, more than Config.iCOBAMA up
                // to iCOBROJ is orange, and anything else is green. With iCOBAMA 30 and iCOBROJ
                // 60, 45 days gives orange and 61 gives red.
                if (iDias > Config.iCOBROJ)
                {
                    iIco = R.drawable.redplay; 
                }
                else if (iDias > Config.iCOBAMA && iDias <= Config.iCOBROJ)
                {
                    iIco = R.drawable.orangeplay; 
                }    
                    
                xList.add(new ItemCheck(iIco, false, xDbPer.getString("NUMERO"), xDbPer.getString("FECHA"), xDbPer.getString("TEXTO"))); 
            }
            
            xDbPer.CursorClose();
        }
        catch(Exception Exc)
        {
            // After an error the rows read so far are still shown. bTransaction is cleared before
            // finally closes the connection, and Exc.toString() puts both the exception type and
            // its message in the alert.
            if (xDbPer != null)
            {
                xDbPer.bTransaction = false;
            }
            
            Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
        }
        finally
        {
            if (xDbPer != null)
            {
                xDbPer.BaseClose();
            }
        } 
        
        // The adapter is replaced on every load, even after an error.
        xAdapter = new AdapterCheck(getApplicationContext(), xList);
        
        ListView ListAVI = (ListView)findViewById(R.id.AvisoLstAVI);
        ListAVI.setAdapter(xAdapter);
    }
    
    /**
     * Message 0 shows the pending Alerta under a new dialog id, because Activity keeps dialogs by
     * id and would otherwise show the old one; other messages are ignored.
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
                    showDialog(++iShow);
                    break;
                }
            }
        }

    };   
}
