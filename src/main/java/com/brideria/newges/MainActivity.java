/*
 * The app's main screen. onCreate runs first: the first time in the process it prefixes the static
 * Global paths with the app's external directories and creates them. It then loads Config, sets
 * the device key and wires the buttons. It deletes old backups and starts a thread that keeps
 * thumbnails in step with the images. Each onStart imports received .db loads into per-company
 * databases, rebuilds the company radio list, and queues alerts for pending sends, unread messages
 * and a pending update. Alerts queued through Alerta reach xHandler, whose showDialog call makes
 * onCreateDialog build a dialog from Alerta.getAlerta().
 */
package com.brideria.newges;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brideria.form.ConfiguracionActivity;
import com.brideria.form.ConsultasActivity;
import com.brideria.form.MensajesActivity;
import com.brideria.form.RutasActivity;
import com.brideria.global.Alerta;
import com.brideria.global.Bancos;
import com.brideria.global.Config;
import com.brideria.global.Empresa;
import com.brideria.global.Familia;
import com.brideria.global.Global;
import com.brideria.global.Liquidacion;
import com.brideria.global.Mensaje;
import com.brideria.global.Proveedor;
import com.brideria.global.Ruta;
import com.brideria.global.TAlerta;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pkg.brideria.database.CrearDB;
import pkg.brideria.database.Traspaso;
import pkg.brideria.util.Copy;
import pkg.brideria.util.Imagen;
import pkg.brideria.util.Util;

public class MainActivity extends Activity {
    /**
     * Option codes held in TAlerta.iOpcion. The Yes and No listeners in onCreateDialog switch on
     * them: FICACT installs the downloaded apk, and CNXLOC picks between the local and the remote
     * address.
     */
    private static final int FICACT = 0;
    private static final int CNXLOC = 1;

    /**
     * Each alert gets the next id (1, 2, 3, ...). Activity caches a dialog per id and calls
     * onCreateDialog only the first time an id is shown, so a reused id would show the old
     * dialog's text.
     */
    private int iShow = 0;
    /**
     * SSID seen by the connect button when it differs from Config.sMACWIF. It is copied into
     * Config and saved only if the user answers Yes to the CNXLOC question, so that network then
     * connects locally without asking.
     */
    private String sMACWIF = "";

    /**
     * Created with the activity, so it runs on the main thread. Only message 0, which Alerta sends
     * for each queued alert, is handled; each one shows a new dialog.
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

    @Override
    protected Dialog onCreateDialog(int id) {
        // A null alert falls through to return null, and no dialog is built.
        final TAlerta xAlerta = Alerta.getAlerta();

        if(xAlerta != null)
            switch (xAlerta.iDialogo) {
                // PREGUNTA is a Yes/No question whose action depends on iOpcion; any other type
                // shows a single OK button.
                case Alerta.PREGUNTA:
                    return new AlertDialog.Builder(this)
                            .setIcon(xAlerta.iIcono)
                            .setTitle(xAlerta.sTitulo)
                            .setMessage(xAlerta.sTexto)
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    switch(xAlerta.iOpcion){
                                        // Yes to the update question acts only if the apk is still
                                        // present. Databases are copied through Global.CopyBaseAll
                                        // before the installer starts. The apk's modified time is
                                        // stored in Config.sFICACT, which is the value onStart
                                        // compares against, so the same file is not offered again.
                                        case FICACT:
                                            File xFICACT = new File(Global.sPathACT+"Newges.apk");

                                            if(xFICACT.exists()) {
                                                Global.CopyBaseAll();
                                                try{
                                                    Config.sFICACT = Util.DateLongString(xFICACT.lastModified());
                                                    Config.GuardarBdt();
                                                    Intent xIntent = new Intent(Intent.ACTION_VIEW);
                                                    // The authority must be the package name plus
                                                    // ".provider", matching the FileProvider that serves
                                                    // this file. FLAG_GRANT_READ_URI_PERMISSION lets the
                                                    // installer read the content URI.
                                                    Uri xUri = FileProvider.getUriForFile(Global.xActivity, Global.xActivity.getPackageName() + ".provider", xFICACT);
                                                    xIntent.setDataAndType(xUri, "application/vnd.android.package-archive");
                                                    xIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    xIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    MainActivity.this.startActivity(xIntent);
                                                }catch(Exception e) {
                                                    Alerta.Show(R.drawable.alerta,"AVISO", "Debe Instalar la Aplicacion Manualmente\nBrideria/Droiges/Act/Newges.apk");
                                                }
                                            }
                                            break;
                                        case CNXLOC:
                                            // Yes means the device is at the company: it connects
                                            // to the local address and remembers the SSID captured
                                            // by the connect button.
                                            Global.xConexion.Conectar(Config.sIPELOC, Config.iCNXPOR);
                                            Config.sMACWIF = sMACWIF;
                                            Config.GuardarBdt();
                                            break;
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    switch(xAlerta.iOpcion){
                                        case CNXLOC:
                                            // No means it connects remotely, and only if a remote
                                            // IP is configured; otherwise an alert asks for one.
                                            if(Config.sIPEREM.length()==0)
                                                Alerta.Show(R.drawable.alerta, "Tiene que Configurar la IP de Conexion", Global.xEmpresa.sError);
                                            else
                                                Global.xConexion.Conectar(Config.sIPEREM, Config.iCNXPOR);
                                            break;
                                    }
                                }
                            }).create();
                default:
                    return new AlertDialog.Builder(this)
                            .setIcon(xAlerta.iIcono)
                            .setTitle(xAlerta.sTitulo)
                            .setMessage(xAlerta.sTexto)
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The connect listener disables the button on click.
                                    // Dismissing an alert recognised as a connection error, by its
                                    // title or by text containing "ERROR en conexion", turns the
                                    // button back on.
                                    if(xAlerta.sTitulo.equals("Conexion.Error") || xAlerta.sTexto.contains("ERROR en conexion")){
                                        ImageButton BtnCNX = (ImageButton) findViewById(R.id.MainBtnCNX);
                                        BtnCNX.setEnabled(true);
                                    }
                                }
                            }).create();
            }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reassigned on every start so that Global.xActivity is this activity whenever it is
        // visible again; dpToPx and the FileProvider call both read it.
        Global.xActivity=this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView LblVENDEDOR = (TextView) findViewById(R.id.MainLblVENDEDOR);
        LblVENDEDOR.setText(Config.sVENNUM);

        ImageButton BtnCNX = (ImageButton) findViewById(R.id.MainBtnCNX);
        // Re-enabled on every start, undoing the disable left by an earlier connect click.
        BtnCNX.setEnabled(true);

        try {
            // Import pass over the received directory. For a file "0001.db", company 0001 gets
            // 0001.ges.db and 0001.out.db created in BDT if missing. The received file then
            // replaces 0001.inn.db by rename and is validated.
            File xDirRec = new File(Global.sPathREC);
            File[] vxFileRECS = xDirRec.listFiles();
            if(vxFileRECS != null) {
                for (File xRecibido : vxFileRECS) {
                    // The split is on a literal dot. "0001.db" gives ["0001","db"] and is
                    // imported; "a.b.db" has "b" as its second part and is skipped.
                    String sRecibido[] = xRecibido.getName().split("\\.");

                    if(sRecibido.length>=2&&sRecibido[1].equalsIgnoreCase("db")) {
                        final File xGestion = new File(Global.sPathBDT + sRecibido[0] + ".ges.db");
                        if (!xGestion.exists())
                            if (CrearDB.CreateGES(Global.sPathBDT + sRecibido[0] + ".ges.db") == false)
                                Alerta.Show(R.drawable.exclamation, "Error", CrearDB.sError);

                        final File xSalida = new File(Global.sPathBDT + sRecibido[0] + ".out.db");
                        if (!xSalida.exists())
                            if (CrearDB.CreateOUT(Global.sPathBDT + sRecibido[0] + ".out.db") == false)
                                Alerta.Show(R.drawable.exclamation, "Error", CrearDB.sError);

                        File xEntrada = new File(Global.sPathBDT + sRecibido[0] + ".inn.db");

                        // Any old input database is removed first so the rename has a free target;
                        // the rename's result is not checked.
                        if (xEntrada.exists())
                            xEntrada.delete();

                        xRecibido.renameTo(xEntrada);

                        // Cleared when the last-invoice check fails or, only with
                        // Global.bAutoVenta set, when the closing check fails; either failure
                        // stops the transfer below.
                        boolean bEntrada = true;

                        Empresa xDbEmp = new Empresa(sRecibido[0]);

                        if (bEntrada && xDbEmp.UltimaFactura() == false) {
                            bEntrada = false;
                            Alerta.Show(R.drawable.exclamation, "Error Numero Factura", xDbEmp.sError);
                        }

                        if (Global.bAutoVenta)
                            if (xDbEmp.ComprobarCierre() == false) {
                                bEntrada = false;
                                Alerta.Show(R.drawable.exclamation, "Error Cierre", xDbEmp.sError);
                            }

                        // The transfer steps run in this fixed order. Each failure raises its own
                        // alert but does not stop the later steps.
                        if (bEntrada) {
                            Traspaso xDbTra = new Traspaso(sRecibido[0]);

                            xDbTra.SetHoraCarga();

                            if (xDbTra.InnDeudas() == false)
                                Alerta.Show(R.drawable.exclamation, "Error Traspaso Deudas", xDbTra.sError);
                            if (xDbTra.MarcarFavoritos() == false)
                                Alerta.Show(R.drawable.exclamation, "Error Traspaso Favoritos", xDbTra.sError);
                            if (xDbTra.MarcarVisitados() == false)
                                Alerta.Show(R.drawable.exclamation, "Error Traspaso Clientes", xDbTra.sError);
                            if (xDbTra.MoverEntradas() == false)
                                Alerta.Show(R.drawable.exclamation, "Error Traspaso Entrada Articulos", xDbTra.sError);

                            if (xDbTra.MoverPrevios(Traspaso.INN) == false)
                                Alerta.Show(R.drawable.exclamation, "Error Traspaso Previos", xDbTra.sError);
                        } else {
                            // When validation failed, the copy of the previous load kept in the
                            // SEG directory is copied back over the input database in BDT, if such
                            // a copy exists.
                            File xAnterior = new File(Global.sPathSEG + sRecibido[0] + ".inn.db");
                            if (xAnterior.exists()) {
                                Copy.File(xAnterior, new File(Global.sPathBDT + xAnterior.getName()));
                                Alerta.Show(R.drawable.exclamation, "Restauracion", "Carga Anterior Restaurada");
                            }
                        }
                    }
                }
            }
        } catch (Exception Exc) {
            // One exception ends the whole import pass, so any files after it stay in the received
            // directory until the next start.
            Alerta.Show(R.drawable.exclamation, "Error Traspaso", Exc.toString());
        }

        // bActualizar stays true only while no listed company has a pending liquidation in its
        // .out.db. Once false, later companies are not checked. It only picks the wording of the
        // update prompt.
        int iMsg = 0;
        boolean bActualizar = true;

        RadioButton RadioBTN;

        ImageButton ImgPED = (ImageButton) findViewById(R.id.MainImgPED);
        ImageButton ImgCON = (ImageButton) findViewById(R.id.MainImgCON);

        RadioGroup GroupEMP = (RadioGroup) findViewById(R.id.MainGrpEMP);

        try {
            boolean bChecked = false;
            // The list is rebuilt from scratch on every start, so imports done just above appear
            // immediately.
            GroupEMP.removeAllViews();

            File xDirBdt = new File(Global.sPathBDT);
            File[] vxFileBDTS = xDirBdt.listFiles();
            if(vxFileBDTS != null) {
                for (File xEmp : vxFileBDTS) {
                    String sEmpresa[] = xEmp.getName().split("\\.");

                    // A company is listed for each name with at least three dot parts whose second
                    // part is "inn", such as "0001.inn.db" giving ["0001","inn","db"]. Names
                    // containing Global.sJournal are skipped.
                    if (sEmpresa.length >= 3 && sEmpresa[1].equalsIgnoreCase("inn")) {
                        if (xEmp.getName().contains(Global.sJournal) == false) {
                            Empresa xEmpresa = new Empresa(sEmpresa[0]);
                            xEmpresa.LeerConfiguracion();

                            RadioBTN = new RadioButton(this);
                            RadioBTN.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                            // The text is the company code, a space, then the load date. The
                            // group's listener takes everything before the first space as the
                            // code.
                            RadioBTN.setText(sEmpresa[0] + " " + xEmpresa.sFechaCarga);
                            GroupEMP.addView(RadioBTN);
                            // Checking a button already in the group fires the group's listener,
                            // which replaces Global.xEmpresa and rereads banks, suppliers,
                            // families and routes.
                            if (Global.xEmpresa.sEmpresa.equals(xEmpresa.sEmpresa)) {
                                RadioBTN.setChecked(true);
                                bChecked = true;
                            }

                            if (bActualizar)
                                bActualizar = !Liquidacion.Pendiente(Global.sPathBDT + xEmpresa.sEmpresa + ".out.db");
                        }
                    }
                }
            }
            if(GroupEMP.getChildCount()>0){
                // With no match, checking the first button selects that company through the
                // listener.
                if(!bChecked)
                    ((RadioButton)GroupEMP.getChildAt(0)).setChecked(true);
                else // the listed companies' reads above changed Global's settings
                    Global.xEmpresa.LeerConfiguracion();
                // Orders and queries are reachable only while at least one company is listed.
                ImgPED.setEnabled(true);
                ImgCON.setEnabled(true);
            }
            else{
                ImgPED.setEnabled(false);
                ImgCON.setEnabled(false);
            }

            File xDirEnv = new File(Global.sPathENV);
            // One notice is enough: the loop stops at the first file found in the send directory.
            File[] vxFileENVS = xDirEnv.listFiles();
            if(vxFileENVS != null) {
                for (File xEnvio : vxFileENVS) {
                    if (xEnvio != null) {
                        Alerta.Show(R.drawable.information, "Aviso", "Tiene Documentos Pendientes de Enviar");
                        break;
                    }
                }
            }

            // The unread notice clears Global.bAviMensaje when shown, so later starts stay quiet
            // until something sets the flag again. It needs a selected company.
            if(Global.xEmpresa.sEmpresa.length()>0&&Global.bAviMensaje) {
                iMsg = Mensaje.Count();

                if (iMsg > 0) {
                    Global.bAviMensaje=false;
                    Alerta.Show(R.drawable.information,"Aviso","Tiene "+String.valueOf(iMsg)+" Sin Leer");
                }
            }
        } catch (Exception Exc) {
            Alerta.Show(R.drawable.exclamation, "Error Mensajes", Exc.toString());
        }

        try{
            // An update is offered when the string from the apk's modified time sorts after
            // Config.sFICACT. The wording adds a warning when some company still has documents to
            // send.
            File xFileACT = new File(Global.sPathACT+"Newges.apk");

            if(xFileACT.exists()){
                String sApk = Util.DateLongString(xFileACT.lastModified());
                if(sApk.compareTo(Config.sFICACT)>0){
                    if(bActualizar)
                        Alerta.Show(FICACT, R.drawable.information, "Actualizacion", "Actualizacion Pendiente\nDesea Instalarla");
                    else
                        Alerta.Show(FICACT, R.drawable.information, "Actualizacion", "Actualizacion Pendiente\nTiene Documentos Pendientes de Envio\nDesea Instalarla?");
                }
            }
        }catch(Exception Exc){
            Alerta.Show(R.drawable.exclamation,"Error Actualizacion",Exc.toString());
        }
    }


    /**
     * Multiplies by the screen density and rounds. 10 dp at density 1.5 gives 15 px; 3 dp at 2.625
     * gives 7.875, which rounds to 8. Global.xActivity must already be set.
     */
    public static int dpToPx(int dp) {
        float density = Global.xActivity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);

        Global.xActivity = this;

        try {
            // The Global paths are static and are prefixed in place. The bPath flag keeps a second
            // onCreate in the same process from adding the prefix twice.
            if(!Global.bPath){
                Global.bPath=true;

                // Data directories go under the app's external files dir "brideria". Images,
                // thumbnails and PDFs go under the first media dir plus "/newges/".
                File xFile = getExternalFilesDir("brideria");
                File[] vMedia = getExternalMediaDirs();
                // Fails early when no media directory is available
                vMedia[0].toString();

                Global.sPathAPP = xFile + Global.sPathAPP;
                Global.sPathIMG = vMedia[0] + "/newges/" + Global.sPathIMG;
                Global.sPathTHU = vMedia[0] + "/newges/" + Global.sPathTHU;
                Global.sPathPDF = vMedia[0] + "/newges/" + Global.sPathPDF;
                Global.sPathACT = xFile + Global.sPathACT;
                Global.sPathBCK = xFile + Global.sPathBCK;
                Global.sPathBDT = xFile + Global.sPathBDT;
                Global.sPathCFG = xFile + Global.sPathCFG;
                Global.sPathPLT = xFile + Global.sPathPLT;
                Global.sPathREC = xFile + Global.sPathREC;
                Global.sPathENV = xFile + Global.sPathENV;
                Global.sPathDOC = xFile + Global.sPathDOC;
                Global.sPathGPS = xFile + Global.sPathGPS;
                Global.sPathSEG = xFile + Global.sPathSEG;

                // Each directory is created only if missing; the result of mkdirs is not checked.
                File xDir = new File(Global.sPathACT);
                if (!xDir.exists())
                    xDir.mkdirs();
                xDir = new File(Global.sPathBCK);
                if (!xDir.exists())
                    xDir.mkdirs();
                xDir = new File(Global.sPathCFG);
                if (!xDir.exists())
                    xDir.mkdirs();
                xDir = new File(Global.sPathPLT);
                if (!xDir.exists())
                    xDir.mkdirs();

                xDir = new File(Global.sPathENV);
                if (!xDir.exists())
                    xDir.mkdirs();
                xDir = new File(Global.sPathREC);
                if (!xDir.exists())
                    xDir.mkdirs();
                xDir = new File(Global.sPathBDT);
                if (!xDir.exists())
                    xDir.mkdirs();
                xDir = new File(Global.sPathIMG);
                if (!xDir.exists())
                    xDir.mkdirs();
                xDir = new File(Global.sPathTHU);
                if (!xDir.exists())
                    xDir.mkdirs();
                xDir = new File(Global.sPathPDF);
                if (!xDir.exists())
                    xDir.mkdirs();

                xDir = new File(Global.sPathDOC);
                if (!xDir.exists())
                    xDir.mkdirs();

                xDir = new File(Global.sPathGPS);
                if (!xDir.exists())
                    xDir.mkdirs();

                xDir = new File(Global.sPathSEG);
                if (!xDir.exists())
                    xDir.mkdirs();
            }

        } catch (Exception Ex) {
            // Any failure in path setup, such as a missing media directory, is reported here. The
            // rest of onCreate still runs with whatever paths were set.
            Alerta.Show(R.drawable.exclamation, "Error de Permisos", Ex.toString());
        }

        Config.LeerBdt();
        Config.LeerCfg();

        // Lifts StrictMode limits for the main thread, where the click listeners call
        // Global.xConexion.Conectar and do file work.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try
        {
            // The device id is the upper-cased ANDROID_ID, read only while Global.sTelefono is
            // unset. A failure is just printed.
            if (Global.sTelefono == null || Global.sTelefono.length() == 0)
                Global.sTelefono = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // An empty id is replaced by a generated key, created and saved once in Config.sTELKEY,
        // then reused. A non-empty id is copied into Config.sTELKEY in memory only.
        if (Global.sTelefono!=null && Global.sTelefono.length()==0) {
            if (Config.sTELKEY.length() == 0) {
                Config.sTELKEY = Util.TelefonKey();
                Config.GuardarBdt();
            }
            Global.sTelefono = Config.sTELKEY;
        } else
            Config.sTELKEY = Global.sTelefono;

        final TextView LblVER = (TextView) findViewById(R.id.MainLblVER);
        // The same version text is prefixed to the connection type in the connect handler, and both
        // read Global.APPVER.
        LblVER.setText(Global.APPVER);

        ImageButton BtnEXI = (ImageButton) findViewById(R.id.MainBtnEXI);
        BtnEXI.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton BtnCFG = (ImageButton) findViewById(R.id.MainBtnCFG);
        BtnCFG.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent xIntent = new Intent(getApplicationContext(), ConfiguracionActivity.class);
                startActivity(xIntent);
            }
        });

        final ImageButton BtnCNX = (ImageButton) findViewById(R.id.MainBtnCNX);
        BtnCNX.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled until onStart, the offline branch below, or the OK on a
                // connection-error alert turns it back on, so repeated taps do not start several
                // connects.
                BtnCNX.setEnabled(false);

                Boolean bOnLine = false;

                ConnectivityManager xManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo xNetInfo = xManager.getActiveNetworkInfo();

                if(xNetInfo != null && xNetInfo.isConnectedOrConnecting())
                    bOnLine=true;

                if(bOnLine) {
                    // Shown next to the version, for example "WIFI". Only "WIFI" goes through the
                    // SSID check; any other type connects to the remote address.
                    Global.sTipoCNX = xNetInfo.getTypeName();
                    LblVER.setText(Global.APPVER + " - " + Global.sTipoCNX);

                    if(Global.sTipoCNX.equals("WIFI")){
                        WifiManager xWifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo xWifiInfo = xWifiManager.getConnectionInfo();

                        String sSSID=xWifiInfo.getSSID();

                        // When the SSID is not reported, the configured network with the same
                        // networkId supplies its stored SSID instead.
                        if (sSSID == null || sSSID.equals("<unknown ssid>")) {
                            final List<WifiConfiguration> xListWifi = xWifiManager.getConfiguredNetworks();

                            for (int i = 0; i < xListWifi.size(); i++) {
                                WifiConfiguration xWifi = xListWifi.get(i);
                                if(xWifi.networkId == xWifiInfo.getNetworkId()){
                                    sSSID = xWifi.SSID;
                                    break;
                                }
                            }
                        }

                        // A known company SSID connects locally straight away. Otherwise the SSID
                        // is kept in sMACWIF and the CNXLOC question decides local or remote.
                        if(sSSID!=null&&sSSID.equals(Config.sMACWIF)&&!sSSID.equals("<unknown ssid>"))
                            Global.xConexion.Conectar(Config.sIPELOC, Config.iCNXPOR);
                        else{
                            sMACWIF = sSSID;
                            Alerta.Show(CNXLOC, R.drawable.information, "Conexion", "Estas en la Empresa?");
                        }
                    }
                    else
                        Global.xConexion.Conectar(Config.sIPEREM, Config.iCNXPOR);
                } else {
                    BtnCNX.setEnabled(true);
                    Toast xToast = Toast.makeText(getApplicationContext(), "Sin Conexion", Toast.LENGTH_LONG);
                    xToast.show();
                }
            }
        });

        ImageButton BtnBUZ = (ImageButton) findViewById(R.id.MainBtnBUZ);
        BtnBUZ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent xIntent = new Intent(getApplicationContext(), MensajesActivity.class);
                startActivity(xIntent);
            }
        });

        ImageButton ImgPED = (ImageButton) findViewById(R.id.MainImgPED);
        ImgPED.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Orders need a selected company whose date is not after the system date. The
                // dates are compared as strings.
                if (Global.xEmpresa.sEmpresa.length() > 0 && Global.xEmpresa.sFechaEmpresa.compareTo(Util.FechaSistema())<=0) {
                    Intent xIntent = new Intent(getApplicationContext(), RutasActivity.class);
                    startActivity(xIntent);
                }
                else
                    Alerta.Show(R.drawable.exclamation,"Error","Compruebe la Fecha del Sistema o Seleccione una Empresa");
            }
        });

        ImageButton ImgCON = (ImageButton) findViewById(R.id.MainImgCON);
        ImgCON.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(Global.xEmpresa.sEmpresa.length()>0) {
                    Intent xIntent = new Intent(getApplicationContext(), ConsultasActivity.class);
                    startActivity(xIntent);
                }
            }
        });

        RadioGroup GroupEMP = (RadioGroup) findViewById(R.id.MainGrpEMP);
        GroupEMP.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // The company code is the radio text before the first space; "0001 <fecha>"
                    // gives "0001".
                    RadioButton RadioBTN = (RadioButton) findViewById(checkedId);
                    Global.xEmpresa = new Empresa(RadioBTN.getText().toString().split(" ")[0]);
                    if(!Global.xEmpresa.LeerConfiguracion())
                        Alerta.Show(R.drawable.exclamation,"Error",Global.xEmpresa.sError);
                    else {
                        // The flag is cleared on this Empresa instance, so its warning shows once
                        // per selection.
                        if (Global.xEmpresa.bAviContado && Config.bVENEFE && Global.xEmpresa.sContado.length() == 0) {
                            Global.xEmpresa.bAviContado = false;
                            Alerta.Show(R.drawable.alerta, "Aviso", "Empresa sin Contado a la Descarga");
                        }
                        if(Global.xEmpresa.sFechaEmpresa.compareTo(Util.FechaSistema())>0)
                            Alerta.Show(R.drawable.exclamation, "Error", "Fecha de Sistema Erronea");
                    }

                    // Banks, suppliers, families and routes are reread for the new company. Each
                    // failure alerts on its own, and the later reads still run.
                    if(!Bancos.Leer())
                        Alerta.Show(R.drawable.exclamation,"Error",Bancos.sError);

                    // Reset to empty before Proveedor.Leer.
                    Proveedor.sCodigo="";
                    if(!Proveedor.Leer())
                        Alerta.Show(R.drawable.exclamation,"Error",Proveedor.sError);

                    // Reset to empty before Familia.Leer.
                    Familia.sFamilia="";
                    if(!Familia.Leer())
                        Alerta.Show(R.drawable.exclamation,"Error",Familia.sError);

                    if(!Ruta.Leer())
                        Alerta.Show(R.drawable.exclamation,"Error",Ruta.sError);
                }
                catch (Exception Ex) {
                    Alerta.Show(R.drawable.exclamation,"Error Seleccion",Ex.toString());
                }
            }
        });

        try {
            // Backup and SEG files last modified before the cutoff from Util.FechaSistemaLong(-8)
            // are deleted. SEG holds the copies onStart restores from, so a restore can only use a
            // copy newer than that cutoff.
            long lDel = Util.FechaSistemaLong(-8);
            File xDir = new File(Global.sPathBCK);
            File[] vxFicBCKS = xDir.listFiles();
            if(vxFicBCKS != null) {
                for (File xBck : vxFicBCKS) {
                    if (lDel > xBck.lastModified()) {
                        try {
                            xBck.delete();
                        } catch (Exception ignored) {}
                    }
                }
            }

            xDir = new File(Global.sPathSEG);
            File[] vxFicSEGS = xDir.listFiles();
            if(vxFicSEGS != null) {
                for (File xSeg : vxFicSEGS) {
                    if (lDel > xSeg.lastModified()) {
                        try {
                            xSeg.delete();
                        } catch (Exception ignored) {}
                    }
                }
            }

            // Runs off the main thread. Its first loop builds a JPEG thumbnail for each image; its
            // second loop removes thumbnails whose image is gone. The two progress bars track each
            // loop.
            final Thread xThread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    //Carga de Imagenes
                    File xDirImg = new File(Global.sPathIMG);
                    File[] vxFImgs = xDirImg.listFiles();
                    if(vxFImgs != null) {
                        int iPos=0;

                        ProgressBar BarIMG = (ProgressBar) findViewById(R.id.MainBarIMG);
                        BarIMG.setMax(vxFImgs.length);

                        for (File xFImg : vxFImgs) {
                            iPos++;
                            BarIMG.setProgress(iPos);

                            File xFThu = new File(Global.sPathTHU + xFImg.getName());
                            // A thumbnail is rebuilt when missing or older than its image. If the
                            // image changed after the thumbnail was written, it is regenerated. A
                            // null result or a failed write leaves it unchanged.
                            if (!xFThu.exists() || xFImg.lastModified() > xFThu.lastModified()) {
                                byte[] vbThu = Imagen.ThumbJpeg(xFImg, 50);

                                if (vbThu != null) {
                                    try (FileOutputStream xOutput = new FileOutputStream(xFThu)) {
                                        xOutput.write(vbThu);
                                    } catch (Exception ignored) { }
                                }
                            }
                        }
                    }

                    //Borrar Imagenes
                    File xDirThu = new File(Global.sPathTHU);
                    File[] vxFThus = xDirThu.listFiles();
                    if(vxFThus != null) {
                        int iPos=0;

                        ProgressBar BarTHU = (ProgressBar) findViewById(R.id.MainBarTHU);
                        BarTHU.setMax(vxFThus.length);

                        for (File xFThu : vxFThus) {
                            iPos++;
                            BarTHU.setProgress(iPos);

                            // Matched by file name. A thumbnail whose image name is no longer in
                            // the image directory is removed.
                            File xFImg = new File(Global.sPathIMG + xFThu.getName());
                            if (!xFImg.exists()) {
                                try {
                                    xFThu.delete();
                                } catch (Exception ignored) { }
                            }
                        }
                    }
                }
            });

            // The thread is started and not waited on, so onCreate returns while thumbnails are
            // still being built.
            xThread.start();
        }
        catch (Exception Ex) {
            Alerta.Show(R.drawable.exclamation,"Error General",Ex.toString());
        }
    }

}
