/*
 * Keeps one Pedido in static fields and moves it between those fields and the output database.
 * Read first runs Clear, then loads the PEDCLI header, the PEDLIN lines into hArticulos and the
 * matching Riesgo. Screens then edit hArticulos, with AgregarArticulo splitting promotions and
 * Empaquetar merging repeated lines. Save writes PEDLIN and PEDCAB rows, a Riesgo row and an
 * Incidencia. Methods that open their own Sqlite close it in finally, while the overloads taking
 * one leave opening, closing and exceptions to the caller.
 */
package com.brideria.global;

import android.content.ContentValues;

import com.brideria.newges.R;

import java.util.ArrayList;
import java.util.List;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemPromocion;
import pkg.brideria.util.Util;

public class Pedido {
	
	/**
	 * Codes held in iPadre, iServir and iIncidencia; Save turns only CREADO, MODIFICADO, PREVIO
	 * and RESTO in iIncidencia into Incidencia rows, and any other value writes none.
	 */
	final static public int NULL = 30;
 	final static public int PEDIR = 20;
	final static public int SERVIR = 21;
	final static public int AUTORECARGA = 32;
	final static public int INVENTARIO = 33;
	final static public int PEDIDO = 31;
	final static public int CREADO = 40;
	final static public int MODIFICADO = 41;
	final static public int PREVIO = 42;
	final static public int RESTO = 43;

	final static public int Orden_Fecha = 50;   	
	final static public int Orden_Descripcion = 51;   	
	final static public int Orden_Proveedor = 52;   	
	final static public int Orden_Familia = 53;   
	final static public int Buscar_Codigo = 54;   	
	final static public int Buscar_Referencia = 55;
	final static public int FAVORITOS = 63;   	

	final static public int HISTORICO = 60;
	final static public int PLANTILLA = 61;
	final static public int PROMOCION = 62;
	/**
	 * Defaults for the sort, search and filter modes; Clear resets only iFiltro, so the other two
	 * survive from one Pedido to the next.
	 */
	static public int iOrden = Orden_Fecha;
	static public int iBuscar = Buscar_Codigo;
	static public int iFiltro = HISTORICO;
		
	static public int iPadre;  
	static public boolean bModificado = false;
	static public boolean bPrevio = false;
	static public boolean bAsociada = false;
	static public boolean bEfectivo = false;
	/**
	 * Save stores dPedBase as BASE and dPedBase+dPedIva+dPedRec as both TOTAL and the Riesgo
	 * pending amount; Read loads only BASE and TOTAL, the latter into dOldTotal.
	 */
	static public double dPedBase = 0;
	static public double dPedIva = 0;
	static public double dPedRec = 0;
	static public double dOldTotal = 0;
	static public int iServir;
	static public int iIncidencia;
	static public int iArticulo;
	static public int iNumero = 0;
	static public int iEnvio = 0;	
	static public String sCliente;
	static public String sNombre;
	static public String sObservacion;
	static public String sError;
	
	/**
	 * ExisteArticulo points this at the matching entry of hArticulos itself, so editing it edits
	 * that line.
	 */
	static public Articulo xArticulo;
	/**
	 * Save writes these in list order and refuses an empty list.
	 */
	static public ArrayList<Articulo> hArticulos = new ArrayList<Articulo>();
	static public ArrayList<Articulo> hVinculados = new ArrayList<Articulo>();
  
    static public ArrayList<String> hArtNegociados = new ArrayList<String>();
    
    static public Riesgo xRiesgo = new Riesgo();    
 
 	/**
 	 * Resets per-Pedido state only: iOrden, iBuscar, iIncidencia, hArtNegociados and xRiesgo keep
 	 * their values, and xArticulo gets a new empty Articulo rather than null.
 	 */
 	static public void Clear() {

 		Pedido.bPrevio = false;
		Pedido.bModificado = false;
		Pedido.bAsociada = false;
		Pedido.bEfectivo = false;
		Pedido.iFiltro = Pedido.HISTORICO;   
		Pedido.iPadre = Pedido.NULL;  
	    Pedido.iServir = Pedido.PEDIR;
	    Pedido.iArticulo=-1; 
	    Pedido.iNumero=0;
	    Pedido.iEnvio=0;
	    Pedido.sCliente="";
	    Pedido.sNombre="";
	    Pedido.sObservacion="";
	    Pedido.sError="";
	    Pedido.xArticulo=new Articulo();
	    Pedido.hArticulos.clear();  
	    Pedido.hVinculados.clear();  
	    Pedido.dOldTotal=0D;
	    Pedido.dPedBase=0D;
	    Pedido.dPedIva=0D;
	    Pedido.dPedRec=0D;

	}

 	/**
 	 * The first line whose sCodigo matches becomes xArticulo; on a miss xArticulo is replaced by a
 	 * new Articulo, so the previous one is dropped either way.
 	 */
 	static public boolean ExisteArticulo(String sArt) {
 		
       	for (Articulo xArt : Pedido.hArticulos) {
			if (xArt.sCodigo.equals(sArt)) {
		       	Pedido.xArticulo = xArt;
		    	return true;
			}
	    }
       	Pedido.xArticulo = new Articulo();
       	return false;
	}
 	
 	/**
 	 * Exact, case-sensitive match against hArtNegociados, which Clear never empties.
 	 */
 	static public boolean ArticuloNegociado(String sArt) {
 		
       	for (String sCod : Pedido.hArtNegociados) {
			if (sCod.equals(sArt)) {
		    	return true;
			}
	    }
       	return false;
	}

	/**
	 * Counts PEDCAB rows of Cliente.sCodigo with ENVIO 0; on an error it shows an Alerta and
	 * returns 0.
	 */
	static public int PedidosPendientes() {

	    Sqlite xDbOut=null;
    	int iPedidos=0;

		try {
			
			xDbOut = new Sqlite(Global.xEmpresa.DbOut());
	    	xDbOut.ExecuteQuery("SELECT COUNT(CLIENTE) AS PEDIDOS FROM PEDCAB WHERE CLIENTE = '" + Cliente.sCodigo + "' AND ENVIO = 0");

	         if (xDbOut.MoveToNext()) {
	        	 iPedidos = xDbOut.getInt("PEDIDOS");
	         } 

	         xDbOut.CursorClose();
			
		} catch (Exception Exc) {
			
			if (xDbOut != null) { xDbOut.bTransaction = false; }
			Alerta.Show(R.drawable.exclamation,"Error",Exc.toString());
						
		} finally {

			if (xDbOut != null) { xDbOut.BaseClose(); }
			
		}
		
		return iPedidos;
		
	}	
 	
 	/**
 	 * Example: highest PEDIDO 7 gives 8, but if Global.hPedido already holds 10 for this sBase the
 	 * result is 11, and that value is stored back for the next call; an empty table starts at 1.
 	 */
 	static public int Next(Sqlite xDbOut) {

		int iNext=1;
		
        xDbOut.ExecuteQuery("SELECT PEDIDO FROM PEDCAB ORDER BY PEDIDO DESC");
        if (xDbOut.MoveToNext()) {
			iNext=xDbOut.getInt("PEDIDO")+1;
		}
        xDbOut.CursorClose();
        
        // Never hand out a number at or below the last one given for this database
        int iPedido=0;
        if (Global.hPedido.containsKey(xDbOut.sBase)) {
              iPedido=Global.hPedido.get(xDbOut.sBase);
        }

        if (iNext<=iPedido) {
			iNext=iPedido+1;
		}
		
		Global.hPedido.put(xDbOut.sBase,iNext);

		return iNext;
		
	}
	
	/**
	 * Index 0 is the empty string, so real entries, each CODIGO-NOMBRE, start at 1; after a read
	 * error the array still holds the blank plus any rows read before it.
	 */
	static public Object[] Repartidores() {

		List<String> hReps = new ArrayList<String>();

		Sqlite xDbInn=null;

		try {

			hReps.add("");

			xDbInn = new Sqlite(Global.xEmpresa.DbInn());
	    	xDbInn.ExecuteQuery("SELECT * FROM REP");

	         while(xDbInn.MoveToNext()){
	        	 hReps.add(xDbInn.getString("CODIGO")+"-"+xDbInn.getString("NOMBRE"));
	         } 

	         xDbInn.CursorClose();
			
		} catch (Exception Exc) {
			
			if (xDbInn != null) { xDbInn.bTransaction = false; }
			Alerta.Show(R.drawable.alerta,"Aviso","Error Lectura de Repartidores");
						
		} finally {

			if (xDbInn != null) { xDbInn.BaseClose(); }
			
		}
		
		return hReps.toArray();
		
	}
	
 	/**
 	 * Returns the PEDIDO of the first unsent PEDCLI row of Global.sClienteAut whose OBSERVACION
 	 * equals Global.sInventario; 0 means none found or a failure, with the text then in sError.
 	 */
 	static public int ReadInventario() {
 		
 		Sqlite xDbOut=null;
	    int iNumero=0;
 		
		try {
			
 		    Pedido.sError="";
			xDbOut = new Sqlite(Global.xEmpresa.DbOut());
			xDbOut.ExecuteQuery("SELECT * FROM PEDCLI WHERE CLIENTE = '"+Global.sClienteAut+"' AND OBSERVACION = '"+Global.sInventario+"' AND ENVIO = 0");

			if (xDbOut.MoveToNext()) {
				iNumero = xDbOut.getInt("PEDIDO");
			}								

			xDbOut.CursorClose();

		} catch (Exception Exc) {

			if (xDbOut != null) { xDbOut.bTransaction = false; }
			Pedido.sError=Exc.toString();
			iNumero=0;
			
		} finally {

			if (xDbOut != null) { xDbOut.BaseClose(); }

		}		

		return iNumero;
 	}
 	
 	/**
 	 * Like ReadInventario but a substring match on Global.sAutoventa, and on the caller's
 	 * connection, which stays open; exceptions reach the caller.
 	 */
 	static public int ReadAutorecarga(Sqlite xDbOut) {

	    int iNumero=0;
 		
		xDbOut.ExecuteQuery("SELECT * FROM PEDCLI WHERE CLIENTE = '"+Global.sClienteAut+"' AND OBSERVACION LIKE '%"+Global.sAutoventa+"%' AND ENVIO = 0");
		if (xDbOut.MoveToNext()) {
			iNumero = xDbOut.getInt("PEDIDO");
		}								
		xDbOut.CursorClose();
		return iNumero;
 	}

	/**
	 * Clear runs before the try, so a failed read still leaves the previous Pedido wiped; returns
	 * true only if sError stays empty.
	 */
	static public boolean Read(String sKey) {

	    Pedido.Clear();
	    Sqlite xDbOut=null;
		
		try {
			
 		    Pedido.sError="";
			xDbOut = new Sqlite(Global.xEmpresa.DbOut());
			xDbOut.ExecuteQuery("SELECT * FROM PEDCLI WHERE PEDIDO="+sKey);

			// With no header row the fields keep Clear's values, so iNumero stays 0 yet the method
			// still returns true.
			if (xDbOut.MoveToNext()) {
				Pedido.iNumero = xDbOut.getInt("PEDIDO");
				Pedido.iEnvio = xDbOut.getInt("ENVIO");
				Pedido.sCliente = xDbOut.getString("CLIENTE");
				Pedido.sNombre = xDbOut.getString("NOMBRE");
				Pedido.sObservacion = xDbOut.getString("OBSERVACION");
		       	Pedido.bAsociada = xDbOut.getString("ASOCIADA").equals("S");
		       	Pedido.bPrevio = xDbOut.getString("PREVIOSN").equals("S");
		       	Pedido.bEfectivo = xDbOut.getString("EFECTIVOSN").equals("S");
		       	Pedido.dPedBase=xDbOut.getDouble("BASE");
		       	Pedido.dOldTotal=xDbOut.getDouble("TOTAL");
		       	// The foot discounts Save wrote, so the reopened order gives the same totals
		       	Cliente.dDtoPie1=xDbOut.getDouble("DTO1");
		       	Cliente.dDtoPie2=xDbOut.getDouble("DTO2");
		       	Cliente.dDtoPie3=xDbOut.getDouble("DTO3");
			}								

			xDbOut.CursorClose();

		    xDbOut.ExecuteQuery("SELECT *  FROM PEDLIN WHERE PEDIDO="+sKey +" ORDER BY LINEA");
		    while(xDbOut.MoveToNext()){
		    	Articulo xArt = new Articulo();
			    xArt.sCodigo = xDbOut.getString("ARTICULO");
			    xArt.sDescripcion = xDbOut.getString("DESCRIPCION");
			    xArt.iPedCajas = xDbOut.getInt("CAJAS");
			    xArt.iPedPiezas = xDbOut.getInt("PIEZAS");
			    xArt.dPedKilos = xDbOut.getDouble("KILOS");
			    xArt.dPvp = xDbOut.getDouble("PVP");
			    xArt.dBnf = xDbOut.getDouble("BONIF");
			    xArt.dDto1 = xDbOut.getDouble("DTO1");
			    xArt.dDto2 = xDbOut.getDouble("DTO2");
			    xArt.sPromoTip = xDbOut.getString("PROMOTIP");
			    xArt.dPromoCtd = xDbOut.getDouble("PROMOCTD");
			    xArt.dPesoMed = xDbOut.getDouble("PESOMED");
			    xArt.bDeposito = xDbOut.getString("DEPOSN").equals("S");
			    xArt.sObservacion = xDbOut.getString("OBSERVACION");
			    xArt.dImporte = xDbOut.getDouble("IMPORTE");
			    xArt.dTotal = xDbOut.getDouble("TOTAL");
			    xArt.dPorIva = xDbOut.getDouble("PIVA");
			    xArt.dPorRec = xDbOut.getDouble("PREC");
			    xArt.sUniKilo = xDbOut.getString("UNIKILO");
			    xArt.bAbono = xDbOut.getString("ABONOSN").equals("S");
			    xArt.sPlantilla = xDbOut.getString("PLANTILLA");
			    xArt.sPromocion = xDbOut.getString("PROMOCION");
			    xArt.sCesta = xDbOut.getString("CESTA");
			    xArt.AddIvas();
			    Pedido.hArticulos.add(xArt);
		   	}  
		    
		    xDbOut.CursorClose();

		    // Key is PED plus the number, the same code Save writes and Delete removes.
		    Pedido.xRiesgo.Read(xDbOut,"PED"+sKey);
			
		} catch (Exception Exc) {
			
			if (xDbOut != null) { xDbOut.bTransaction = false; }
			Pedido.sError=Exc.toString();
			
		} finally {

			if (xDbOut != null) { xDbOut.BaseClose(); }

		}		

		if(Pedido.sError.length()==0) {
			return true;
		} else {
		    return false;
		}
		
	}
	
	/**
	 * Opens its own connection around the overload below and reports any exception through sError.
	 */
	static public boolean Delete(int iKey, boolean bIncidencia) {

	    Pedido.sError="";
		Sqlite xDbOut=null;
		
		try {
			
			xDbOut = new Sqlite(Global.xEmpresa.DbOut());

			Delete(xDbOut,iKey,bIncidencia);
			
		} catch (Exception Exc) {
			
			if (xDbOut != null) { xDbOut.bTransaction = false; }
			Pedido.sError=Exc.toString();
			
		} finally {

			if (xDbOut != null) { xDbOut.BaseClose(); }
			
		}

		if(Pedido.sError.length()==0) {
			return true;
		} else {
		    return false;
		}

	}
	
	/**
	 * Removes the header, the lines and the PED-keyed Riesgo row; the optional ANU Incidencia text
	 * carries Pedido.iNumero, not iKey.
	 */
	static public void Delete(Sqlite xDbOut, int iKey, boolean bIncidencia) {
			
		xDbOut.Delete("PEDCAB","PEDIDO",iKey);
	    xDbOut.Delete("PEDLIN","PEDIDO",iKey);

	    xDbOut.Delete("RIESGO","CODIGO","PED"+String.valueOf(iKey));
	    
  	    if (bIncidencia) {	
			Incidencia.New(xDbOut, "ANU","ANULADO PEDIDO N. "+String.valueOf(Pedido.iNumero),"S");
		}

	    
	}
	
	static public boolean Save() {

	    Pedido.sError="";
	    Sqlite xDbOut=null;
		
		try {
			
			xDbOut = new Sqlite(Global.xEmpresa.DbOut());

			Save(xDbOut);
			
		} catch (Exception Exc) {
			
			if (xDbOut != null) { xDbOut.bTransaction = false; }
			Pedido.sError=Exc.toString();
			
		} finally {

			if (xDbOut != null) { xDbOut.BaseClose(); }

		}		

		if(Pedido.sError.length()==0) {
			return true;
		} else {
		    return false;
		}
		
	}

	/**
	 * Rewrites the whole Pedido: an existing number has its PEDCAB, PEDLIN and Riesgo rows deleted
	 * and reinserted under the same number, while 0 takes a fresh one from Next.
	 */
	static public void Save(Sqlite xDbOut) {

	    if (Pedido.hArticulos.size()==0) { 
	    	Pedido.sError = "Pedidos Sin Articulos";
	    	return;
	    }
	    
		boolean bPedido = false;
		boolean bAbono = false;		
  	
		int iNumero = Pedido.iNumero;
		
		if (iNumero>0) {
			Pedido.Delete(xDbOut,iNumero,false);
		}
		
		if (iNumero==0) {
			iNumero = Pedido.Next(xDbOut);
		}
		for (Articulo xArt : Pedido.hArticulos) {
	     		    	
	    	ContentValues xVArt = new ContentValues();
	    	
	    	xVArt.put("PEDIDO",iNumero);
	    	xVArt.put("ENVIO",0);
	    	xVArt.put("ARTICULO",xArt.sCodigo);
	    	xVArt.put("DESCRIPCION",xArt.sDescripcion);
	    	xVArt.put("CAJAS",xArt.iPedCajas);
	    	xVArt.put("PIEZAS",xArt.iPedPiezas);
	    	xVArt.put("KILOS",xArt.dPedKilos);
	    	xVArt.put("PVP",xArt.dPvp);
	    	xVArt.put("BONIF",xArt.dBnf);
	    	xVArt.put("DTO1",xArt.dDto1);
	    	xVArt.put("DTO2",xArt.dDto2);
	    	xVArt.put("DEPOSN",xArt.bDeposito ? "S" : "N");
	    	xVArt.put("OBSERVACION",xArt.sObservacion);
	    	xVArt.put("PROMOTIP",xArt.sPromoTip);
	    	xVArt.put("PROMOCTD",xArt.dPromoCtd);
	    	xVArt.put("PESOMED",xArt.dPesoMed);	    	
	    	xVArt.put("IMPORTE",xArt.dImporte);
	    	xVArt.put("TOTAL",xArt.dTotal);
	    	xVArt.put("PIVA",xArt.dPorIva);
	    	xVArt.put("PREC",xArt.dPorRec);
	    	xVArt.put("UNIKILO",xArt.sUniKilo);
	    	xVArt.put("ABONOSN",xArt.bAbono ? "S" : "N");
	    	xVArt.put("PLANTILLA",xArt.sPlantilla);
	    	xVArt.put("PROMOCION",xArt.sPromocion);
	    	xVArt.put("CESTA",xArt.sCesta);
	    	// The header's previo flag is copied onto every line.
	    	xVArt.put("PREVIOSN",Pedido.bPrevio ? "S" : "N");
			xDbOut.Insert("PEDLIN",xVArt);
			
			// A mix of abono and normal lines sets both PEDIDOSN and ABONOSN in the header.
			if (xArt.bAbono) {
		    	bAbono = true;
		    } else {
		    	bPedido = true;
		    }

		}

		ContentValues xVCab = new ContentValues();

		xVCab.put("PEDIDO",iNumero);
		xVCab.put("ENVIO",0);
		xVCab.put("CLIENTE",Pedido.sCliente);
		xVCab.put("COOPERATIVA",Cooperativa.sCodigo);
		xVCab.put("NOMBRE",Pedido.sNombre);
		xVCab.put("BULTOS",0);
		xVCab.put("DTO1", Cliente.dComPie1);
		xVCab.put("DTO2", Cliente.dComPie2);
		xVCab.put("DTO3", Cliente.dComPie3);
		xVCab.put("BASE",Pedido.dPedBase);
		xVCab.put("TOTAL",Pedido.dPedBase+Pedido.dPedIva+Pedido.dPedRec);
		xVCab.put("OBSERVACION",Pedido.sObservacion);
		xVCab.put("FECHA",Util.FechaSistema());
		xVCab.put("HORA",Util.HoraSistema());
		xVCab.put("ASOCIADA",Pedido.bAsociada ? "S" : "N");
		xVCab.put("ZONA",Ruta.sCodigo);				
		xVCab.put("PEDIDOSN",bPedido ? "S" : "N");
		xVCab.put("ABONOSN",bAbono ? "S" : "N");
		xVCab.put("EFECTIVOSN",Pedido.bEfectivo ? "S" : "N");		
		xVCab.put("PREVIOSN",Pedido.bPrevio ? "S" : "N");
		xDbOut.Insert("PEDCAB",xVCab);
		
		// A previo Pedido always logs PRE, overriding CREADO, MODIFICADO or RESTO set by the
		// caller.
		if (Pedido.bPrevio) {
			Pedido.iIncidencia=Pedido.PREVIO;
		}
		
		// Pedidos whose OBSERVACION contains the interno, autoventa or inventario marker add no
		// Riesgo.
		if (!Pedido.sObservacion.contains(Global.sInterno) && !Pedido.sObservacion.contains(Global.sAutoventa) && !Pedido.sObservacion.contains(Global.sInventario) ) {

			Riesgo xRiesgo = new Riesgo();
			xRiesgo.sCodigo = "PED"+String.valueOf(iNumero);
			xRiesgo.iEnvio = 0;

			// Cooperativa code 00000 means none, so the Riesgo goes to the Cliente instead.
			if (!Cooperativa.sCodigo.equals("00000")) {
				xRiesgo.sCliente = Cooperativa.sCodigo;
			} else { 
				xRiesgo.sCliente = Cliente.sCodigo;
			}
			xRiesgo.sTipo = "PED";
			xRiesgo.sClave = xRiesgo.sCodigo;
			xRiesgo.sAno = Util.AnoSistema().substring(2);
			xRiesgo.sVencimiento = "00000000";
			xRiesgo.dPendiente = Pedido.dPedBase+Pedido.dPedIva+Pedido.dPedRec;
			xRiesgo.bPrevio = Pedido.bPrevio;
			xRiesgo.Save(xDbOut);

		}
		
	    switch (Pedido.iIncidencia) {
		case Pedido.CREADO:
			Incidencia.New(xDbOut, "CRE","CREADO PEDIDO N. "+String.valueOf(iNumero),"S");
			break;
		case Pedido.MODIFICADO:
			Incidencia.New(xDbOut, "MOD","MODIFICADO PEDIDO N. "+String.valueOf(iNumero),"S");
			break;			
		case Pedido.PREVIO:
			Incidencia.New(xDbOut, "PRE","PREVIO PEDIDO N. "+String.valueOf(iNumero),"S");
			break;			
		case Pedido.RESTO:
			Incidencia.New(xDbOut, "RES","RESTO PEDIDO N. "+String.valueOf(iNumero),"S");
			break;		
		}

		Cliente.Visitado(xDbOut);
		// Storing the number makes a later Save replace these rows rather than add a new Pedido.
		Pedido.iNumero = iNumero;
		
	}
		
	/**
	 * For a promotion, splits xArticulo into a charged line and a zero-priced gift line. Example:
	 * buy 4 get 1, 10 boxes ordered: iPromo 2, iResto 2, charged 2+(4-1)*2=8, gift 1*2=2, still 10
	 * in total. iEntrega must not be 0. Without a promotion (code 00000) xArticulo itself is
	 * added.
	 */
	static public void AgregarArticulo() {
		
		ItemPromocion xPromo = xArticulo.hPromociones.get(xArticulo.iPosition);
		if (!xPromo.sPromocion.equals("00000")) {

  	       Articulo xCargo = xArticulo.Clone();
    	   Articulo xRegalo = xArticulo.Clone();

			if (xPromo.sCajaPieza.equals("C")) {

				int iPromo = xArticulo.iPedCajas / xPromo.iEntrega;
				int iResto  = xArticulo.iPedCajas % xPromo.iEntrega;
				xCargo.iPedCajas = iResto + (xPromo.iEntrega-xPromo.iRegala) * iPromo;
				xCargo.CajasPiezas(Articulo.PEDIDO, Articulo.CAJAS);

			    Pedido.hArticulos.add(xCargo);
			    
			    xRegalo.iPedCajas = xPromo.iRegala * iPromo;
			    // The charged line is always added, but a gift line is added only when at least
			    // one full promotion fits.
			    if (xRegalo.iPedCajas>0) {
				    xRegalo.CajasPiezas(Articulo.PEDIDO, Articulo.CAJAS);
				    xRegalo.PvpCero();
				    Pedido.hArticulos.add(xRegalo);
			    }
			    
			} else {
				
				int iPromo = xArticulo.iPedPiezas / xPromo.iEntrega;
				int iResto  = xArticulo.iPedPiezas % xPromo.iEntrega;
				xCargo.iPedPiezas = iResto + (xPromo.iEntrega-xPromo.iRegala) * iPromo;
				xCargo.CajasPiezas(Articulo.PEDIDO, Articulo.PIEZAS);

			    Pedido.hArticulos.add(xCargo);
			    
			    xRegalo.iPedPiezas = xPromo.iRegala * iPromo;
			    if (xRegalo.iPedPiezas>0) {
				    xRegalo.CajasPiezas(Articulo.PEDIDO, Articulo.PIEZAS);
				    xRegalo.PvpCero();
				    Pedido.hArticulos.add(xRegalo);
			    }
			    
			}
			
			// The charged line is priced for its own units, as ArticuloActivity.Visualizar does
			if (xCargo.sUniKilo.equals("K")) xCargo.dTotal=Util.DoubleDouble(xCargo.dImporte*xCargo.dPesoMed*xCargo.iPedPiezas-xCargo.dImporte*xCargo.dPromoCtd,2);
			else                             xCargo.dTotal=Util.DoubleDouble(xCargo.dImporte*(xCargo.iPedPiezas-xCargo.dPromoCtd),2);
			
	    } else {
	    	
	    	Pedido.hArticulos.add(xArticulo);
	    	
	    }

		
	}
	
	/**
	 * Merges lines with equal code, lote, price, abono flag and observation into the first one, in
	 * place, summing quantities and dTotal. Example: two lines of 6 served pieces with iUniCaja 6
	 * give 12 pieces and 2 boxes; 10 pieces would leave boxes at 0.
	 */
	static public void Empaquetar() {
		
		ArrayList<Articulo> hNews = new ArrayList<Articulo>();
		
		for (Articulo xArt : Pedido.hArticulos) {

			Boolean bAsignado=false;
			for (Articulo xNew : hNews) {
				if (xNew.sCodigo.equals(xArt.sCodigo) && 
					xNew.sLote.equals(xArt.sLote) && 
			        xNew.dImporte==xArt.dImporte && 
			        xNew.bAbono==xArt.bAbono && 
			        xNew.sObservacion.equals(xArt.sObservacion)) {
					xNew.iPedCajas += xArt.iPedCajas;
					xNew.iPedPiezas += xArt.iPedPiezas;
					xNew.dPedKilos += xArt.dPedKilos;
					xNew.iSerCajas += xArt.iSerCajas;
					xNew.iSerPiezas += xArt.iSerPiezas;
					xNew.dSerKilos += xArt.dSerKilos;
					xNew.dTotal += xArt.dTotal;
					// Served boxes are recalculated from pieces rather than summed, and set to 0
					// when pieces are not whole boxes.
					if (xNew.iUniCaja>0 && xNew.iSerPiezas % xNew.iUniCaja == 0) {
						xNew.iSerCajas = xNew.iSerPiezas / xNew.iUniCaja;
					} else {
						xNew.iSerCajas = 0;
					}
					bAsignado=true;
					break;
				}
			}
			
			if (!bAsignado) {
				hNews.add(xArt);
			}
						
		}
		
		// Replaces the list, so references to the old hArticulos no longer see the merged lines.
		Pedido.hArticulos = hNews;
		
	}
	

}
