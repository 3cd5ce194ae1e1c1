/*
 * Shows the articles the current client can order and lets the user open an article, its image, a
 * search or help screen. All state lives in static fields of Pedido, Articulos, Proveedor,
 * Familia, Cliente and Config, so this screen and the screens it opens share the same order data.
 * onCreate wires the buttons, clears the supplier and subfamily and reads the list. onStart and
 * every filter or sort change mark the articles that are already in the order. Alerts reach the
 * user through xHandler, which calls showDialog, and onCreateDialog builds the dialog from
 * Alerta.getAlerta().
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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

import pkg.brideria.layout.AdapterArticulo;
import pkg.brideria.layout.ItemArticulo;

public class ArticulosActivity extends Activity {

    /**
     * Dialog id counter. It is incremented before each showDialog, so every alert gets an id not
     * used before (1, then 2, …). The Activity caches a managed dialog by id, so a fresh id makes
     * onCreateDialog run again and show the current alert instead of an old one.
     */
    private int iShow = 0;
    private ListView ListART;
    /**
     * Stays null until the first successful LeerArticulos. Each later successful read replaces it
     * with a new adapter.
     */
    private AdapterArticulo xAdapter;

    /**
     * The id argument is ignored: the content always comes from the alert that Alerta currently
     * holds. With no pending alert, xAlertDialog stays null and null is returned.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        TAlerta xAlerta = Alerta.getAlerta();
        AlertDialog xAlertDialog = null;
        if (xAlerta != null)
            switch (xAlerta.iDialogo) {
                // PREGUNTA is a yes/no question. Both buttons only close the dialog.
                case Alerta.PREGUNTA:
                    xAlertDialog = new AlertDialog.Builder(this).setIcon(xAlerta.iIcono).setTitle(xAlerta.sTitulo).setMessage(xAlerta.sTexto).setPositiveButton("Si", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                }

                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                }

                    }).create();
                    break;

                // Any other iDialogo value gets a single Ok button, which only dismisses the
                // dialog.
                default:
                    xAlertDialog = new AlertDialog.Builder(this).setIcon(xAlerta.iIcono).setTitle(xAlerta.sTitulo).setMessage(xAlerta.sTexto).setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                }

                    }).create();
                    break;
            }
        return xAlertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here as well as in onCreate, so Global.xActivity points back to this screen each
        // time it becomes visible again.
        Global.xActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageButton BtnOKI = (ImageButton) findViewById(R.id.ArticulosBtnOKI);
        // The icon matches what the OK button will do: accept when the order has changes, exit
        // otherwise.
        if (Pedido.bModificado)
            BtnOKI.setImageResource(R.drawable.accept);
        else
            BtnOKI.setImageResource(R.drawable.exit);
        // Runs on every return to this screen, so pieces added on the article screens show up
        // without reading the list again.
        VisualizarArticulos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.articulos);
        Global.xActivity = this;
        ImageButton BtnOKI = (ImageButton) findViewById(R.id.ArticulosBtnOKI);
        BtnOKI.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the order screen only when the order changed and iPadre is NULL. In every
                // case this screen then closes.
                if (Pedido.bModificado)
                    if (Pedido.iPadre == Pedido.NULL) {
                        Intent xIntent = new Intent(getApplicationContext(), PedidoActivity.class);
                        startActivity(xIntent);
                    }
                finish();
            }

        });
        ImageButton BtnIMG = (ImageButton) findViewById(R.id.ArticulosBtnIMG);
        BtnIMG.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent xIntent = new Intent(getApplicationContext(), ArticulosimgActivity.class);
                startActivity(xIntent);
            }

        });
        ImageButton BtnBUS = (ImageButton) findViewById(R.id.ArticulosBtnBUS);
        BtnBUS.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent xIntent = new Intent(getApplicationContext(), BuscarArticuloActivity.class);
                startActivity(xIntent);
            }

        });
        ImageButton BtnFIL = (ImageButton) findViewById(R.id.ArticulosBtnFIL);
        BtnFIL.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each tap moves the filter one step around the cycle HISTORICO, FAVORITOS, PLANTILLA,
                // PROMOCION. Any unknown value restarts at HISTORICO.
                switch (Pedido.iFiltro) {
                    case Pedido.HISTORICO:
                        Pedido.iFiltro = Pedido.FAVORITOS;
                        break;

                    case Pedido.PLANTILLA:
                        Pedido.iFiltro = Pedido.PROMOCION;
                        break;

                    case Pedido.FAVORITOS:
                        Pedido.iFiltro = Pedido.PLANTILLA;
                        break;

                    default:
                        Pedido.iFiltro = Pedido.HISTORICO;
                        break;
                }
                LeerArticulos();
                VisualizarArticulos();
            }

        });
        ImageButton BtnORD = (ImageButton) findViewById(R.id.ArticulosBtnORD);
        BtnORD.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each tap moves the order one step around the cycle of the Orden_ values.
                if (Pedido.iOrden == Pedido.Orden_Fecha)
                    Pedido.iOrden = Pedido.Orden_Descripcion;
                else
                if (Pedido.iOrden == Pedido.Orden_Descripcion)
                    Pedido.iOrden = Pedido.Orden_Proveedor;
                else
                if (Pedido.iOrden == Pedido.Orden_Proveedor)
                    Pedido.iOrden = Pedido.Orden_Familia;
                else
                    Pedido.iOrden = Pedido.Orden_Fecha;
                LeerArticulos();
                VisualizarArticulos();
            }

        });
        ImageButton BtnHLP = (ImageButton) findViewById(R.id.ArticulosBtnHLP);
        BtnHLP.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent xIntent = new Intent(getApplicationContext(), ArticuloshelpActivity.class);
                startActivity(xIntent);
            }

        });
        TextView LblCLI = (TextView) findViewById(R.id.ArticulosLblCLIENTE);
        // Config.bEMPFIS decides whether the client's name or contact is shown next to the code.
        if (Config.bEMPFIS)
            LblCLI.setText(Cliente.sCodigo + " " + Cliente.sNombre);
        else
            LblCLI.setText(Cliente.sCodigo + " " + Cliente.sContacto);
        ListART = (ListView) findViewById(R.id.ArticulosLstART);
        ListART.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> xParent, View v, int position, long id) {
                // A new Articulo is made on each tap, so nothing from an earlier selection carries
                // over. Only the code and description are filled in before ArticuloActivity opens.
                Pedido.xArticulo = new Articulo();
                Pedido.xArticulo.sCodigo = xAdapter.getItem(position).sCodArticulo;
                Pedido.xArticulo.sDescripcion = xAdapter.getItem(position).sDesArticulo;

                Intent xIntent = new Intent(getApplicationContext(), ArticuloActivity.class);
                startActivity(xIntent);
            }

        });
        ListART.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> xParent, View v, int position, long id) {
                Pedido.xArticulo = new Articulo();
                Pedido.xArticulo.sCodigo = xAdapter.getItem(position).sCodArticulo;
                Pedido.xArticulo.sDescripcion = xAdapter.getItem(position).sDesArticulo;

                Intent xIntent = new Intent(getApplicationContext(), ImagenActivity.class);
                startActivity(xIntent);
                // Returning true consumes the long press, so the item-click listener does not also
                // open ArticuloActivity.
                return true;
            }

        });
        // Both fields are cleared before the first read, so the sort-button check in LeerArticulos
        // sees an empty supplier code.
        Proveedor.sCodigo = "";
        Familia.sSubfamilia = "";
        LeerArticulos();
    }

    /**
     * Refreshes the filter and sort button icons, then reads the list for the current filter and
     * order through Articulos.Leer. Leer gets the type label and the argument 1. On success a new
     * adapter over Articulos.hListART replaces the old one, with images shown or hidden by
     * Config.bVISIMG. On failure the alert shows Articulos.sError and the previous adapter stays
     * in the ListView.
     */
    private void LeerArticulos() {
        ImageButton BtnFIL = (ImageButton) findViewById(R.id.ArticulosBtnFIL);
        switch (Pedido.iFiltro) {
            case Pedido.PLANTILLA:
                BtnFIL.setImageResource(R.drawable.blogs);
                break;

            case Pedido.PROMOCION:
                BtnFIL.setImageResource(R.drawable.promocion);
                break;

            case Pedido.FAVORITOS:
                BtnFIL.setImageResource(R.drawable.favorito);
                break;

            default:
                BtnFIL.setImageResource(R.drawable.diagramm);
                break;
        }
        ImageButton BtnORD = (ImageButton) findViewById(R.id.ArticulosBtnORD);
        // The button is enabled again on every call, so it stays disabled only while the condition
        // checked below still holds.
        BtnORD.setEnabled(true);
        switch (Pedido.iOrden) {
            case Pedido.Orden_Descripcion:
                BtnORD.setImageResource(R.drawable.porordena);
                break;

            case Pedido.Orden_Proveedor:
                BtnORD.setImageResource(R.drawable.usergreen);
                break;

            case Pedido.Orden_Familia:
                BtnORD.setImageResource(R.drawable.familia);
                break;

            case Pedido.Orden_Fecha:
            default:
                BtnORD.setImageResource(R.drawable.date);
                break;
        }
        // Sorting is not offered while the FAVORITOS filter is active or a supplier code is set.
        if (Pedido.iFiltro == Pedido.FAVORITOS || !Proveedor.sCodigo.equals(""))
            BtnORD.setEnabled(false);
        TextView LblTIP = (TextView) findViewById(R.id.ArticulosLblTIPO);
        if (Articulos.Leer(LblTIP, 1)) {
            xAdapter = new AdapterArticulo(getApplicationContext(), Articulos.hListART);
            xAdapter.setImage(Config.bVISIMG);
            ListART.setAdapter(xAdapter);
        } else {
            Alerta.Show(R.drawable.exclamation, "Error", Articulos.sError);
        }
    }

    // Marks each listed article with the total pieces already in the order
    private void VisualizarArticulos() {
        Articulos.iListado = 1;
        for (ItemArticulo xItem : Articulos.hListART) {
            // Sums the pieces of every order line with this article code. For example, two lines
            // with 3 and 2 pieces give 5.
            int iPzas = 0;
            for (Articulo xArt : Pedido.hArticulos) {
                if (xArt.sCodigo.equals(xItem.sCodArticulo))
                    iPzas += xArt.iPedPiezas;
            }

            // Only articles with at least one ordered piece get the basket image and the count.
            if (iPzas > 0) {
                xItem.iImgPedido = R.drawable.cesta;
                xItem.iPiezas = iPzas;
            }
        }

        // No adapter exists yet when the first read failed.
        if (xAdapter != null)
            xAdapter.notifyDataSetChanged();
    }

    /**
     * Messages with what 0 open the next alert dialog. Other what values are ignored.
     */
    public Handler xHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // The pre-increment makes the first id 1 and gives every later call a new id.
                    showDialog(++iShow);
                    break;
            }
        }

    };

}
