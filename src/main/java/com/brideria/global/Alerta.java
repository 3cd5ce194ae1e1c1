/*
 * Keeps a process-wide queue of pending dialog requests and wakes the screen that is in front so
 * it can show them. Fecha and the three Show overloads each build a TAlerta, append it to the
 * queue, and then call Avisar. Avisar posts message 0 to the xHandler of the activity held in
 * Global.xActivity. getAlerta hands the entries back one at a time from the front and returns null
 * once the queue is empty. The enqueue methods and getAlerta all lock on the Alerta class, so
 * Avisar always runs while that lock is held.
 */
package com.brideria.global;

import com.brideria.form.ArticuloActivity;
import com.brideria.form.ArticulosActivity;
import com.brideria.form.ArticulosimgActivity;
import com.brideria.form.AutorecargaActivity;
import com.brideria.form.AvisoActivity;
import com.brideria.form.BuscarArticuloActivity;
import com.brideria.form.BuscarClienteActivity;
import com.brideria.form.CestaActivity;
import com.brideria.form.CheckcodeActivity;
import com.brideria.form.ClienteActivity;
import com.brideria.form.ClientesActivity;
import com.brideria.form.CobroActivity;
import com.brideria.form.CobrosActivity;
import com.brideria.form.CobrosconActivity;
import com.brideria.form.ComunicacionActivity;
import com.brideria.form.ConfiguracionActivity;
import com.brideria.form.ConsultasActivity;
import com.brideria.form.DocumentoActivity;
import com.brideria.form.EfectivoActivity;
import com.brideria.form.EnviosActivity;
import com.brideria.form.FacturaActivity;
import com.brideria.form.FacturadetActivity;
import com.brideria.form.FaltasActivity;
import com.brideria.form.ImagenActivity;
import com.brideria.form.IncidenciaActivity;
import com.brideria.form.InventarioActivity;
import com.brideria.form.LiquidacionActivity;
import com.brideria.form.MensajeActivity;
import com.brideria.form.MensajesActivity;
import com.brideria.form.PedidoActivity;
import com.brideria.form.PedidosconActivity;
import com.brideria.form.PedidosdetActivity;
import com.brideria.form.RealizadosActivity;
import com.brideria.form.RedsysActivity;
import com.brideria.form.RiesgosActivity;
import com.brideria.form.RutasActivity;
import com.brideria.form.ServidoActivity;
import com.brideria.form.ServirActivity;
import com.brideria.form.UltimosActivity;
import com.brideria.newges.MainActivity;

import java.util.ArrayList;

public class Alerta {
	/**
	 * Kinds of dialog stored in TAlerta.iDialogo; Fecha also writes AVISO into iOpcion, so the
	 * same constant serves both fields.
	 */
	public static final int AVISO	 = 0;
	public static final int PREGUNTA = 1;
	public static final int FECHA    = 3;
	
	/**
	 * Entries keep insertion order, so dialogs come out in the order they were raised. Only
	 * getAlerta removes entries. The connection's thread adds while the screen's thread takes,
	 * so every method that touches the queue is synchronized.
	 */
	private static ArrayList<TAlerta> hAlertas = new ArrayList<TAlerta>();

	/**
	 * Takes the oldest entry first. With A then B queued, the first call returns A and leaves B at
	 * index 0, the second returns B, and a third returns null, so callers must handle null.
	 */
	public static synchronized TAlerta getAlerta() {
		if( hAlertas.size() > 0 ) {
			TAlerta xAlerta = hAlertas.get(0);
			// remove(0) shifts the remaining entries down, which keeps index 0 as the next oldest
			// request.
			hAlertas.remove(0);
			return xAlerta;
		} else
			return null;
	}
	/**
	 * Queues a FECHA dialog with iOpcion fixed to AVISO; icon, title and text are stored exactly
	 * as passed, with no null checks.
	 */
	public static synchronized void Fecha(int iIco,String sTit,String sTxt) {
		TAlerta xAlerta = new TAlerta();
		xAlerta.iOpcion = AVISO;
		xAlerta.iDialogo = FECHA;
		xAlerta.iIcono = iIco;
		xAlerta.sTitulo = sTit;
		xAlerta.sTexto = sTxt;
		// The entry is added before Avisar so it is already queued when the handler reacts.
		// Because this thread still holds the class lock, a getAlerta call from the handler's
		// thread waits until this method returns.
		hAlertas.add(xAlerta);
		Avisar();
	}
	/**
	 * Plain AVISO dialog; iOpcion and bClose are not set here, so they keep whatever values a new
	 * TAlerta starts with.
	 */
	public static synchronized void Show(int iIco,String sTit,String sTxt) {
		TAlerta xAlerta = new TAlerta();
		xAlerta.iDialogo = AVISO;
		xAlerta.iIcono = iIco;
		xAlerta.sTitulo = sTit;
		xAlerta.sTexto = sTxt;
		hAlertas.add(xAlerta);
		Avisar();
	}
	/**
	 * Same as the three-argument Show but also stores bFin in bClose; Java picks this overload
	 * only when the first argument is a boolean.
	 */
	public static synchronized void Show(boolean bFin,int iIco,String sTit,String sTxt) {
		TAlerta xAlerta = new TAlerta();
		xAlerta.bClose = bFin;
		xAlerta.iDialogo = AVISO;
		xAlerta.iIcono = iIco;
		xAlerta.sTitulo = sTit;
		xAlerta.sTexto = sTxt;
		hAlertas.add(xAlerta);
		Avisar();
	}
	/**
	 * A leading int makes this a PREGUNTA dialog and records iOpc in iOpcion. Show(1, icon, title,
	 * text) and Show(icon, title, text) differ only by that extra argument, so the argument count
	 * decides which kind of dialog is queued.
	 */
	public static synchronized void Show(int iOpc,int iIco,String sTit,String sTxt) {
		TAlerta xAlerta = new TAlerta();
		xAlerta.iOpcion = iOpc;
		xAlerta.iDialogo = PREGUNTA;
		xAlerta.iIcono = iIco;
		xAlerta.sTitulo = sTit;
		xAlerta.sTexto = sTxt;
		hAlertas.add(xAlerta);
		Avisar();
	}
	// Tells the handler of the current activity that an alert is waiting in the queue
	private static void Avisar() {
		// Matching is by exact class name, so a subclass of a listed activity, or any activity not
		// listed, gets no message and the entry simply waits until getAlerta is next called. If
		// Global.xActivity is null, getClass throws and the catch prints the trace; the alert
		// stays queued in that case as well.
		try {
			// sendEmptyMessage only posts message 0 to the handler's thread and returns at once;
			// the handling code runs later on that thread, after the caller has released the
			// Alerta lock.
			if( Global.xActivity.getClass().getName().equals("com.brideria.newges.MainActivity") ) {
				((MainActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ArticuloActivity") ) {
				((ArticuloActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ArticulosActivity") ) {
				((ArticulosActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ArticulosimgActivity") ) {
				((ArticulosimgActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.AutorecargaActivity") ) {
				((AutorecargaActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.AvisoActivity") ) {
				((AvisoActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.BuscarArticuloActivity") ) {
				((BuscarArticuloActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.BuscarClienteActivity") ) {
				((BuscarClienteActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.CestaActivity") ) {
				((CestaActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.CheckcodeActivity") ) {
				((CheckcodeActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ClienteActivity") ) {
				((ClienteActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ClientesActivity") ) {
				((ClientesActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.CobroActivity") ) {
				((CobroActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.CobrosActivity") ) {
				((CobrosActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.CobrosconActivity") ) {
				((CobrosconActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity") ) {
				((ComunicacionActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ConfiguracionActivity") ) {
				((ConfiguracionActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ConsultasActivity") ) {
				((ConsultasActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.DocumentoActivity") ) {
				((DocumentoActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.EfectivoActivity") ) {
				((EfectivoActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.EnviosActivity") ) {
				((EnviosActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.FacturaActivity") ) {
				((FacturaActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.FacturadetActivity") ) {
				((FacturadetActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.FaltasActivity") ) {
				((FaltasActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ImagenActivity") ) {
				((ImagenActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.IncidenciaActivity") ) {
				((IncidenciaActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.InventarioActivity") ) {
				((InventarioActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.LiquidacionActivity") ) {
				((LiquidacionActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.LotesActivity") ) {
				((CestaActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.MensajeActivity") ) {
				((MensajeActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.MensajesActivity") ) {
				((MensajesActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.PedidoActivity") ) {
				((PedidoActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.PedidosconActivity") ) {
				((PedidosconActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.PedidosdetActivity") ) {
				((PedidosdetActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.RealizadosActivity") ) {
				((RealizadosActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.RedsysActivity") ) {
				((RedsysActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.RiesgosActivity") ) {
				((RiesgosActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.RutasActivity") ) {
				((RutasActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ServidoActivity") ) {
				((ServidoActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.ServirActivity") ) {
				((ServirActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			} else if( Global.xActivity.getClass().getName().equals("com.brideria.form.UltimosActivity") ) {
				((UltimosActivity)Global.xActivity).xHandler.sendEmptyMessage(0);
			}
		} catch( Exception e) { e.printStackTrace(); }
	}
}
