/*
 * Lists the rows of table HIS flagged FALTA=1 from the company's local SQLite database in one
 * ListView, grouped either by client or by article, with a second level that lists the other side
 * of a tapped row. Two flags steer every handler: bClientes picks client or article mode, and
 * bDetalle says whether the list shows the top level or the detail of the row kept in sCodigo and
 * sDescripcion. Each Leer method opens its own Sqlite connection, runs a query filtered by the
 * date label, builds a new adapter and closes the connection. A message 0 posted to xHandler makes
 * onCreateDialog build a dialog from the pending Alerta.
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
import android.widget.TextView;

import com.brideria.global.Alerta;
import com.brideria.global.Global;
import com.brideria.global.TAlerta;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.AdapterFalta;
import pkg.brideria.layout.AdapterSingle;
import pkg.brideria.layout.ItemFalta;
import pkg.brideria.layout.ItemSingle;
import pkg.brideria.util.Util;

public class FaltasActivity  extends Activity {

	private TextView   LblNOM;
	private ListView   ListPED;
	
	/**
	 * Last dialog id passed to showDialog. Each message increments it, so no id is reused, and
	 * onCreateDialog runs again to build each new alert.
	 */
	private int        iShow          = 0;
	/**
	 * Day offset passed to Util.FechaSistema for the date filter. BtnANT subtracts one, BtnPOS
	 * adds one and BtnALL resets it to 0.
	 */
	private int        iDias          = 0;
	/**
	 * True in client mode, shown with the group icon. False in article mode, shown with the bricks
	 * icon. BtnPED flips it.
	 */
	private boolean    bClientes      = true;
	/**
	 * False while the list shows clients or articles, true while it shows the detail of sCodigo.
	 * Only the Leer methods set it; the exit button, the date buttons and list taps branch on it.
	 */
	private boolean    bDetalle       = false;
	/**
	 * Code and description of the row last tapped at the top level. They become the filter and the
	 * header of the detail queries.
	 */
	private String 	   sCodigo         = "";
	private String 	   sDescripcion    = "";

	/**
	 * The id is not used. The content comes from the pending Alerta. PREGUNTA builds a Si/No dialog
	 * whose buttons only dismiss it; any other type gets a single Ok button. With no pending alert
	 * it returns null and nothing is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		TAlerta xAlerta = Alerta.getAlerta();
		if (xAlerta != null) {
			switch(xAlerta.iDialogo) {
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
		return null;
    }

	/**
	 * Handles only what == 0; any other message code is ignored.
	 */
	public Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) { 
			    case 0:
		    	    // Android caches the dialog created for each id and calls onCreateDialog only
		    	    // once per id. A fresh id makes every alert build a new dialog with the
		    	    // current text.
		    	    showDialog(++iShow);
				    break;
			}
		}
		
	};
	
	public void onStart() {
		super.onStart();
		// Puts this activity back into Global.xActivity each time it becomes visible, since
		// another screen may have replaced it there.
		Global.xActivity = this;
	}	

  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faltas);

        Global.xActivity = this;
		
		final ImageButton BtnANT = (ImageButton)findViewById(R.id.FaltasBtnANT);
		final ImageButton BtnPOS = (ImageButton)findViewById(R.id.FaltasBtnPOS);
		final ImageButton BtnALL = (ImageButton) findViewById(R.id.FaltasBtnALL);
		final TextView    LblFEC = (TextView) findViewById(R.id.FaltasLblFEC);	
		
		ImageButton BtnEXI = (ImageButton)findViewById(R.id.FaltasBtnEXI);
		BtnEXI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    // In detail mode the exit button steps back to the top-level list of the current
			    // mode. The activity closes only from the top level.
			    if (bDetalle) {
			    	if (bClientes) {
			    		LeerClientes();
			    	} else {
			    		LeerArticulos();
			    	}
			    } else {
				    finish();
			    }
			}
		});
		
		final ImageButton BtnPED = (ImageButton) findViewById(R.id.FaltasBtnPED);
		BtnPED.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    // Switching mode always reloads a top-level list, so any open detail is left.
			    bClientes = !bClientes;
			    if (bClientes) {
				    BtnPED.setImageResource(R.drawable.group);
				    LeerClientes();
			    } else {
				    BtnPED.setImageResource(R.drawable.bricks);
				    LeerArticulos();
			    }
			}
		});
		
		BtnANT.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
				        // After moving the offset, the list at the current level and mode is
				        // reloaded. Detail views keep filtering on the same sCodigo.
				        iDias = iDias - 1;
				        // The label shows the date text from index 6 onward. Every Leer method
				        // tests this same label for "00" to choose between all days and a single
				        // day.
				        LblFEC.setText(Util.FechaSistema(iDias).substring(6));
				        if (bClientes) {
				        	if (bDetalle) {
				        		LeerClienteArticulos();
				        	} else {
				        		LeerClientes();
				        	}
				        } else {
				        	if (bDetalle) {
				        		LeerArticuloClientes();
				        	} else {
				        		LeerArticulos();
				        	}
				        }
			        }
		});

		BtnPOS.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
				        iDias = iDias + 1;
				        LblFEC.setText(Util.FechaSistema(iDias).substring(6));
				        if (bClientes) {
				        	if (bDetalle) {
				        		LeerClienteArticulos();
				        	} else {
				        		LeerClientes();
				        	}
				        } else {
				        	if (bDetalle) {
				        		LeerArticuloClientes();
				        	} else {
				        		LeerArticulos();
				        	}
				        }
			        }
		});

		BtnALL.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
				        // Resetting to "00" removes the date condition from every query. The Leer
				        // methods test the label text, not iDias.
				        iDias = 0;
				        LblFEC.setText("00");
				        if (bClientes) {
				        	if (bDetalle) {
				        		LeerClienteArticulos();
				        	} else {
				        		LeerClientes();
				        	}
				        } else {
				        	if (bDetalle) {
				        		LeerArticuloClientes();
				        	} else {
				        		LeerArticulos();
				        	}
				        }
			        }
		});

		LblNOM  = (TextView)findViewById(R.id.FaltasLblNOMBRE);
		LblNOM.setText("");
		
		ListPED = (ListView)findViewById(R.id.FaltasLstPED);
		ListPED.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// In detail mode the adapter holds ItemFalta rows filled by AdapterFalta, so taps
				// there are ignored. Only top-level ItemSingle rows open a detail.
				if (!bDetalle) {
					sCodigo        = ((ItemSingle)parent.getAdapter().getItem(position)).sCodigo;
					sDescripcion   = ((ItemSingle)parent.getAdapter().getItem(position)).sDescripcion;
                    if (bClientes) {
                        LeerClienteArticulos();
                    } else {
                        LeerArticuloClientes();
                    }
				}
	        }
		});

        // Sets the mode icon at startup to match the initial value of bClientes.
        if (bClientes) {
    	    BtnPED.setImageResource(R.drawable.group);
        } else {
    	    BtnPED.setImageResource(R.drawable.bricks);
        }
		
		// The first load is always the client list, because bClientes starts true.
		LeerClientes();
		
	}
	
	//Escapa comillas simples para usar el valor dentro de un literal SQL
	private static String SqlTexto(String sValor) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside the quoted SQL literal. A
		// null input returns null, which string concatenation would turn into the text null.
		return sValor == null ? null : sValor.replace("'", "''");
	}
	
	//Leer Lista de Clientes
	private void LeerClientes() {
		
		Sqlite   xDbInn    = null;
		TextView LblFEC    = (TextView)findViewById(R.id.FaltasLblFEC);

		// Marks the list as top level before querying, so a failed query still leaves the screen
		// at top level.
		bDetalle = false;
		
		final ArrayList<ItemSingle> hList = new ArrayList<ItemSingle>();
		
		try {
		    xDbInn = new Sqlite(Global.xEmpresa.DbInn());
		    // The header and the query both depend on whether the date label reads "00".
		    if (LblFEC.getText().toString().equals("00")) {
		    	LblNOM.setText("Consulta por Clientes 00 Todos");
	            // The join returns one row per matching HIS entry, and the GROUP BY reduces them
	            // to one row per client.
	            xDbInn.ExecuteQuery("SELECT CLI.CLIENTE, CLI.NOMBRE FROM CLI INNER JOIN HIS ON CLI.CLIENTE = HIS.CLIENTE WHERE FALTA=1 GROUP BY CLI.CLIENTE, CLI.NOMBRE ORDER BY CLI.NOMBRE");
		    } else {
		    	LblNOM.setText("Consulta por Clientes Dia " + Util.FechaSistema(iDias).substring(6));
	            // The date filter compares ULTFEC1 with the FechaSistema text as strings, so both
	            // must share the same format.
	            xDbInn.ExecuteQuery("SELECT CLI.CLIENTE, CLI.NOMBRE FROM CLI INNER JOIN HIS ON CLI.CLIENTE = HIS.CLIENTE WHERE FALTA=1 AND ULTFEC1 = '" + Util.FechaSistema(iDias) + "' GROUP BY CLI.CLIENTE, CLI.NOMBRE ORDER BY CLI.NOMBRE");
		    }
	        while (xDbInn.MoveToNext()) {
	        	// The client code fills both code fields of ItemSingle. The tap handler later
	        	// reads sCodigo and sDescripcion back from it.
	        	final ItemSingle xItem = new ItemSingle(R.drawable.usergreen,
	        		                                    xDbInn.getString("CLIENTE"),
	        		                                                xDbInn.getString("CLIENTE"),
	        		                                                xDbInn.getString("NOMBRE"));
	        	hList.add(xItem);
	        } 
			xDbInn.CursorClose();
		} catch (Exception Exc) {
			// On failure, bTransaction is cleared before the finally block closes the connection,
			// and the exception text is queued as an Alerta.
			if (xDbInn != null) { 
				xDbInn.bTransaction = false;
			}
			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
		} finally {
			// Runs on success and failure alike, so every call releases the connection it opened.
			if (xDbInn != null) { 
				xDbInn.BaseClose();
				xDbInn = null;
			}
		}
		
		// The adapter is replaced even after an error, so the list then shows only the rows read
		// before the failure, possibly none.
		final AdapterSingle xAdapter = new AdapterSingle(getApplicationContext(), hList);
		ListPED.setAdapter(xAdapter);
		
	}
	
	//Leer Articulos Faltados del Cliente
	private void LeerClienteArticulos() {
		Sqlite   xDbInn    = null;
		TextView LblFEC    = (TextView)findViewById(R.id.FaltasLblFEC);

		// The header shows the code and description of the tapped client.
		LblNOM.setText(sCodigo + " " + sDescripcion); 
		bDetalle = true;
		
		final ArrayList<ItemFalta> hList = new ArrayList<ItemFalta>();
		
		try {
		    xDbInn = new Sqlite(Global.xEmpresa.DbInn());
		    if (LblFEC.getText().toString().equals("00")) {
	            // ULTFEC1 and ULTPIE1 are not in the GROUP BY. When a client has several flagged
	            // HIS rows for one article, SQLite takes them from one row of the group.
	            xDbInn.ExecuteQuery("SELECT ART.ARTICULO, ART.DESCRIPCION, HIS.ULTFEC1, HIS.ULTPIE1, HIS.ULTKIL1 FROM ART INNER JOIN HIS ON ART.ARTICULO = HIS.ARTICULO WHERE HIS.FALTA=1 AND HIS.CLIENTE = '" + SqlTexto(sCodigo) + "' GROUP BY ART.ARTICULO, ART.DESCRIPCION ORDER BY ART.DESCRIPCION");
		    } else {
	            xDbInn.ExecuteQuery("SELECT ART.ARTICULO, ART.DESCRIPCION, HIS.ULTFEC1, HIS.ULTPIE1, HIS.ULTKIL1 FROM ART INNER JOIN HIS ON ART.ARTICULO = HIS.ARTICULO WHERE HIS.FALTA=1 AND HIS.CLIENTE = '" + SqlTexto(sCodigo) + "' AND ULTFEC1 = '" + Util.FechaSistema(iDias) + "' GROUP BY ART.ARTICULO, ART.DESCRIPCION ORDER BY ART.DESCRIPCION");
		    }
		    while (xDbInn.MoveToNext()) {
	        	// The date is passed through Util.DateInverter for display, and ULTPIE1 becomes
	        	// the fourth field of the row.
	        	final ItemFalta xItem = new ItemFalta(xDbInn.getString("ARTICULO"),
	        			                              xDbInn.getString("DESCRIPCION"),
	        			                              Util.DateInverter(xDbInn.getString("ULTFEC1")),
	        			                              xDbInn.getString("ULTPIE1"));
	        	hList.add(xItem);
	        } 
			xDbInn.CursorClose();
		} catch (Exception Exc) {
			if (xDbInn != null) { 
				xDbInn.bTransaction = false;
			}
			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
		} finally {
			if (xDbInn != null) { 
				xDbInn.BaseClose();
				xDbInn = null;
			}
		}
		
		final AdapterFalta xAdapter = new AdapterFalta(getApplicationContext(), hList);
		ListPED.setAdapter(xAdapter);
		
	}
	
	//Leer Lista de Articulos Faltados
	private void LeerArticulos() {
		
		Sqlite   xDbInn    = null;
		TextView LblFEC    = (TextView)findViewById(R.id.FaltasLblFEC);

		// Same flow as LeerClientes, but articles are grouped and the header reads Articulos.
		bDetalle = false;
		
		final ArrayList<ItemSingle> hList = new ArrayList<ItemSingle>();
		
		try {
		    xDbInn = new Sqlite(Global.xEmpresa.DbInn());
		    if (LblFEC.getText().toString().equals("00")) {
		    	LblNOM.setText("Consulta por Articulos 00 Todos");
	            xDbInn.ExecuteQuery("SELECT ART.ARTICULO, ART.DESCRIPCION FROM ART INNER JOIN HIS ON ART.ARTICULO = HIS.ARTICULO WHERE FALTA=1 GROUP BY ART.ARTICULO, ART.DESCRIPCION ORDER BY ART.DESCRIPCION");
		    } else {
		    	LblNOM.setText("Consulta por Articulos Dia " + Util.FechaSistema(iDias).substring(6));
	            xDbInn.ExecuteQuery("SELECT ART.ARTICULO, ART.DESCRIPCION FROM ART INNER JOIN HIS ON ART.ARTICULO = HIS.ARTICULO WHERE FALTA=1 AND ULTFEC1 = '" + Util.FechaSistema(iDias)  + "'  GROUP BY ART.ARTICULO, ART.DESCRIPCION ORDER BY ART.DESCRIPCION");
		    }
	        while (xDbInn.MoveToNext()) {
	        	// The article code fills both code fields, matching what the tap handler expects
	        	// from ItemSingle.
	        	final ItemSingle xItem = new ItemSingle(R.drawable.usergreen,
	        		                                    xDbInn.getString("ARTICULO"),
	        		                                                xDbInn.getString("ARTICULO"),
	        		                                                xDbInn.getString("DESCRIPCION"));
	        	hList.add(xItem);
	        } 
			xDbInn.CursorClose();
		} catch (Exception Exc) {
			if (xDbInn != null) { 
				xDbInn.bTransaction = false;
			}
			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
		} finally {
			if (xDbInn != null) { 
				xDbInn.BaseClose();
				xDbInn = null;
			}
		}
		
		final AdapterSingle xAdapter = new AdapterSingle(getApplicationContext(), hList);
		ListPED.setAdapter(xAdapter);
		
	}
		
	//Leer Clientes con Faltas del Articulo
	public void LeerArticuloClientes() {
		Sqlite   xDbInn    = null;
		TextView LblFEC    = (TextView)findViewById(R.id.FaltasLblFEC);

		// Mirror of LeerClienteArticulos: it lists the clients with flagged HIS rows for the
		// tapped article.
		LblNOM.setText(sCodigo + " " + sDescripcion); 
		bDetalle = true;
		
		final ArrayList<ItemFalta> hList = new ArrayList<ItemFalta>();
		
		try {
		    xDbInn = new Sqlite(Global.xEmpresa.DbInn());
		    if (LblFEC.getText().toString().equals("00")) {
	            // Here the grouping is per client. ULTFEC1 and ULTPIE1 come from one of that
	            // client's rows for this article.
	            xDbInn.ExecuteQuery("SELECT CLI.CLIENTE, CLI.NOMBRE, HIS.ULTFEC1, HIS.ULTPIE1, HIS.ULTKIL1 FROM CLI INNER JOIN HIS ON CLI.CLIENTE = HIS.CLIENTE WHERE HIS.FALTA=1 and HIS.ARTICULO = '" + SqlTexto(sCodigo) + "' GROUP BY CLI.CLIENTE, CLI.NOMBRE ORDER BY CLI.NOMBRE");
		    } else {
	            xDbInn.ExecuteQuery("SELECT CLI.CLIENTE, CLI.NOMBRE, HIS.ULTFEC1, HIS.ULTPIE1, HIS.ULTKIL1 FROM CLI INNER JOIN HIS ON CLI.CLIENTE = HIS.CLIENTE WHERE HIS.FALTA=1 and HIS.ARTICULO = '" + SqlTexto(sCodigo) + "' AND ULTFEC1 = '" + Util.FechaSistema(iDias) + "' GROUP BY CLI.CLIENTE, CLI.NOMBRE ORDER BY CLI.NOMBRE");
		    }
		    while (xDbInn.MoveToNext()) {
	        	final ItemFalta xItem = new ItemFalta(xDbInn.getString("CLIENTE"),
	        			                              xDbInn.getString("NOMBRE"),
	        			                              Util.DateInverter(xDbInn.getString("ULTFEC1")),
	        			                              xDbInn.getString("ULTPIE1"));
	        	hList.add(xItem);
	        } 
			xDbInn.CursorClose();
		} catch (Exception Exc) {
			if (xDbInn != null) { 
				xDbInn.bTransaction = false;
			}
			Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
		} finally {
			if (xDbInn != null) { 
				xDbInn.BaseClose();
				xDbInn = null;
			}
		}
		
		// Installing AdapterFalta keeps bDetalle true, so further taps on the list are ignored
		// until the exit button or BtnPED returns to the top level.
		final AdapterFalta xAdapter = new AdapterFalta(getApplicationContext(), hList);
		ListPED.setAdapter(xAdapter);
		
	}

}
