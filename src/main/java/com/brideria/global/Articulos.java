/*
 * Loads article lists for display from two SQLite bases of Global.xEmpresa: DbInn holds the
 * article, template and history tables, and DbOut holds stock. Leer, Buscar and Cargados clear and
 * refill the shared static lists and record in iListado which list is current, so Posicion must
 * run after the load it refers to. Stock per article is EUNIDADES minus SUNIDADES from the STKART
 * row in DbOut. Each loader closes both bases, keeps a failure's text in sError and returns false
 * instead of throwing.
 */
package com.brideria.global;

import android.widget.TextView;

import com.brideria.newges.R;

import java.util.ArrayList;
import java.util.Date;

import pkg.brideria.database.Sqlite;
import pkg.brideria.layout.ItemArticulo;
import pkg.brideria.layout.ItemBusqueda;
import pkg.brideria.layout.ItemSingle;
import pkg.brideria.util.Util;

public class Articulos {

	/**
	 * Values for iListado and the iBUS argument of Leer. LeeBuscar is set by Buscar and Cargados,
	 * and it makes Posicion search hListFIL.
	 */
	public static final int LeeArticulo		= 1;
	public static final int LeeImagen		= 2;
	public static final int LeeBuscar		= 3;
	
	/**
	 * Reset to empty at the start of each load and set only when a load fails.
	 */
	public static String sError = "";
	/**
	 * Names the list that the last load filled. Posicion reads it to choose between hListART and
	 * hListFIL.
	 */
	public static int iListado = LeeArticulo;
	
	public static ArrayList<ItemArticulo> hListART = new ArrayList<ItemArticulo>();
	/**
	 * Filled by Leer in LeeImagen mode and by Buscar and Cargados.
	 */
	public static ArrayList<ItemArticulo> hListFIL = new ArrayList<ItemArticulo>();
	
	/**
	 * Filled by Leer in step with hListFIL, so index i of both lists refers to the same article.
	 */
	public static ArrayList<ItemSingle> hListIMG   = new ArrayList<ItemSingle>();

	/**
	 * Filled by Buscar and Cargados in step with hListFIL, one entry per article row.
	 */
	public static ArrayList<ItemBusqueda> hListBUS = new ArrayList<ItemBusqueda>();

	// Devuelve 0 si el articulo no esta en la lista actual.
	public static int Posicion(String sCod){
		// A match at index 0 also gives 0, so the caller cannot tell it from a miss. The first
		// matching code wins. Any other iListado value returns 0 without searching.
		int iPosition = 0;
		switch(Articulos.iListado){
		case LeeArticulo:
			for(int iPos = 0; iPos < hListART.size(); iPos++){
				if(hListART.get(iPos).sCodArticulo.equals(sCod)){
					iPosition = iPos;
					break;
				}
			}
			break;
		case LeeImagen:case LeeBuscar:
			for(int iPos = 0; iPos < hListFIL.size(); iPos++){
				if(hListFIL.get(iPos).sCodArticulo.equals(sCod)){
					iPosition = iPos;
					break;
				}
			}
			break;
		}
		return iPosition;
	}
	
	/**
	 * Fills hListART (LeeArticulo) or hListFIL plus hListIMG (LeeImagen) and sets LblTIP to
	 * describe the source and order. With LeeBuscar, no list is cleared and neither switch adds a
	 * row.
	 */
	@SuppressWarnings("unused")
	public static boolean Leer(TextView LblTIP, int iBUS){
		boolean bOki = true;
		Sqlite xDbInn = null, xDbOut = null;
		iListado = iBUS;
		
		try{
			
			sError = "";
			switch (iBUS) {
			case LeeArticulo:
				hListART.clear();
				break;
			case LeeImagen:
				hListFIL.clear();
				hListIMG.clear();
				break;
			}
			
			String sDbInn = Global.xEmpresa.DbInn();
			xDbInn = new Sqlite(sDbInn);
			String sDbOut = Global.xEmpresa.DbOut();
			xDbOut = new Sqlite(sDbOut);

			// Only the history, template and promotion queries set this. Their rows then supply
			// ULTPIE1, the date and TOTALVENTAS, while other rows get 0, "" and 0.
			boolean bTotalizado = false;
			// With no supplier and no subfamily filter, OFEART rows are added first with fixed
			// icons, ahead of any rows from the filtered query below.
			if(Proveedor.sCodigo.equals("") && Familia.sSubfamilia.equals("")){
				xDbInn.ExecuteQuery("SELECT * FROM OFEART ORDER BY DESCRIPCION");
				while(xDbInn.MoveToNext()){
					int iUnidadesStock = 0;
					// Stock is read on the separate DbOut connection, so the outer cursor on
					// xDbInn keeps its place. Without a STKART row, stock stays 0.
					xDbOut.ExecuteQuery("SELECT * FROM STKART WHERE ARTICULO = '" + EscapaSql(xDbInn.getString("ARTICULO")) + "'");
					if(xDbOut.MoveToNext())
						iUnidadesStock = xDbOut.getInt("EUNIDADES") - xDbOut.getInt("SUNIDADES");
					xDbOut.CursorClose();
					switch (iBUS) {
					case LeeArticulo:
						hListART.add(new ItemArticulo(
								R.drawable.violetplay, R.drawable.sin,
								xDbInn.getString("ARTICULO"), xDbInn.getString("PROVEEDOR"), xDbInn.getString("DESCRIPCION"),
								0, "", 0, xDbInn.getInt("ALMACEN"), iUnidadesStock));
						break;
					case LeeImagen:
						hListFIL.add(new ItemArticulo(
								R.drawable.violetplay, R.drawable.sin,
								xDbInn.getString("ARTICULO"), xDbInn.getString("PROVEEDOR"), xDbInn.getString("DESCRIPCION"),
								0, "", 0, xDbInn.getInt("ALMACEN"), iUnidadesStock));
						hListIMG.add(new ItemSingle(
								R.drawable.violetplay,
								xDbInn.getString("ARTICULO"), xDbInn.getString("ARTICULO"),
								xDbInn.getString("DESCRIPCION")));
						break;
					}
				}
			}

			// Refills Pedido.hArtNegociados with the article codes from CDCART rows that are
			// active today. The cooperative and promotion codes are added to the client's only
			// when they differ from Global.sSinCodigo, which gives four query variants.
			if(Cliente.bArtNegociado){
				Pedido.hArtNegociados.clear();
				if(Cooperativa.sCodigo.equals(Global.sSinCodigo)){
					if(Cliente.sPromocion.equals(Global.sSinCodigo))
						xDbInn.ExecuteQuery("SELECT * FROM CDCART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + "' AND CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "'");
					else
						xDbInn.ExecuteQuery("SELECT * FROM CDCART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND (CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' OR CLIENTE = '" + EscapaSql(Cliente.sPromocion) + "')");
				}else{
					if(Cliente.sPromocion.equals(Global.sSinCodigo))
						xDbInn.ExecuteQuery("SELECT * FROM CDCART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND (CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' OR CLIENTE = '" + EscapaSql(Cooperativa.sCodigo) + "')");
					else
						xDbInn.ExecuteQuery("SELECT * FROM CDCART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND (CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' OR CLIENTE = '" + EscapaSql(Cooperativa.sCodigo) + 
								"' OR CLIENTE = '" + EscapaSql(Cliente.sPromocion) + "')");
				}
				while(xDbInn.MoveToNext()){
					Pedido.hArtNegociados.add(xDbInn.getString("ARTICULO"));
				}
				xDbInn.CursorClose();
			}
			else
				Pedido.hArtNegociados.clear();
			
			// The filters are checked in priority order: supplier, then subfamily (which also
			// matches on Familia.sFamilia), then Pedido.iFiltro as favourites, history, template
			// or promotion.
			if(!Proveedor.sCodigo.equals("")){
				LblTIP.setText("Proveedor " + Proveedor.sCodigo + " / Descripcion");
				xDbInn.ExecuteQuery("SELECT * FROM ART WHERE PROVEEDOR = '" + EscapaSql(Proveedor.sCodigo) + "' ORDER BY DESCRIPCION");
			}else if (!Familia.sSubfamilia.equals("")){
				LblTIP.setText("Articulos Subfamilia / Descripcion");
				xDbInn.ExecuteQuery("SELECT * FROM ART WHERE FAMILIA = '" + EscapaSql(Familia.sFamilia) + "' " +
									"AND SUBFAMILIA = '" + EscapaSql(Familia.sSubfamilia) + "' " +
									"ORDER BY DESCRIPCION");
			}else if(Pedido.iFiltro == Pedido.FAVORITOS){
				LblTIP.setText("Favoritos");
				xDbInn.ExecuteQuery("SELECT * FROM ART WHERE FAVORITO = 'S' ORDER BY DESCRIPCION");
			}
			else if(Pedido.iFiltro == Pedido.HISTORICO){
				bTotalizado = true;
				// Any iOrden other than description, supplier or family falls to the default,
				// which sorts by FECHA.
				switch(Pedido.iOrden){
				case Pedido.Orden_Descripcion:
					LblTIP.setText("Historico Cliente / Descripcion");
					xDbInn.ExecuteQuery("SELECT * FROM HISART WHERE CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' ORDER BY DESCRIPCION");
					break;
				case Pedido.Orden_Proveedor:
					LblTIP.setText("Historico Cliente / Proveedor");
					xDbInn.ExecuteQuery("SELECT * FROM HISART WHERE CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' ORDER BY PROVEEDOR, DESCRIPCION");
					break;
				case Pedido.Orden_Familia:
					LblTIP.setText("Historico Cliente / Familia");
					xDbInn.ExecuteQuery("SELECT * FROM HISART WHERE CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' ORDER BY FAMILIA, SUBFAMILIA, DESCRIPCION");
					break;
				default:
					LblTIP.setText("Historico Cliente / Fecha");
					xDbInn.ExecuteQuery("SELECT * FROM HISART WHERE CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' ORDER BY FECHA");
					break;
				}
			}
			else if(Pedido.iFiltro == Pedido.PLANTILLA){
				bTotalizado = true;
				// Without a cooperative, only the client's template rows are read. Otherwise the
				// rows for the client or the cooperative code are read.
				if(Cooperativa.sCodigo.equals(Global.sSinCodigo)){
					switch(Pedido.iOrden){
					case Pedido.Orden_Descripcion:
						LblTIP.setText("Plantilla Cooperativa-Cliente / Descripcion");
						// GROUP BY gives one row per article, or per article and supplier where
						// PROVEEDOR is also grouped. SQLite takes the remaining columns from one
						// row of each group.
						xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' " +
								"GROUP BY ARTICULO, PROVEEDOR " +
								"ORDER BY DESCRIPCION");
						break;
					case Pedido.Orden_Proveedor:
						LblTIP.setText("Plantilla Cooperativa-Cliente / Proveedor");
						xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' " +
								"GROUP BY ARTICULO, PROVEEDOR " +
								"ORDER BY PROVEEDOR, DESCRIPCION");
						break;
					case Pedido.Orden_Familia:
						LblTIP.setText("Plantilla Cooperativa-Cliente / Familia");
						xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' " +
								"GROUP BY ARTICULO " +
								"ORDER BY FAMILIA, SUBFAMILIA, DESCRIPCION");
						break;
					default:
						LblTIP.setText("Plantilla Cooperativa-Cliente / Fecha");
						xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' " +
								"GROUP BY ARTICULO " +
								"ORDER BY FECHA");
					break;
					}
				}else{
					switch(Pedido.iOrden){
					case Pedido.Orden_Descripcion:
						LblTIP.setText("Plantilla Cooperativa-Cliente / Descripcion");
						xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND (CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' OR CLIENTE = '" + EscapaSql(Cooperativa.sCodigo) + "') " +
								"GROUP BY ARTICULO, PROVEEDOR " +
								"ORDER BY DESCRIPCION");
						break;
					case Pedido.Orden_Proveedor:
						LblTIP.setText("Plantilla Cooperativa-Cliente / Proveedor");
						xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND (CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' OR CLIENTE = '" + EscapaSql(Cooperativa.sCodigo) + "') " +
								"GROUP BY ARTICULO, PROVEEDOR " +
								"ORDER BY PROVEEDOR, DESCRIPCION");
						break;
					case Pedido.Orden_Familia:
						LblTIP.setText("Plantilla Cooperativa-Cliente / Familia");
						xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND (CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' OR CLIENTE = '" + EscapaSql(Cooperativa.sCodigo) + "') " +
								"GROUP BY ARTICULO " +
								"ORDER BY FAMILIA, SUBFAMILIA, DESCRIPCION");
						break;
					default:
						LblTIP.setText("Plantilla Cooperativa-Cliente / Fecha");
						xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
								"' AND HASTAFEC >= '" + Util.FechaSistema() + 
								"' AND (CLIENTE = '" + EscapaSql(Cliente.sCodigo) + "' OR CLIENTE = '" + EscapaSql(Cooperativa.sCodigo) + "') " +
								"GROUP BY ARTICULO " +
								"ORDER BY FECHA");
					break;
					}
				}
			}
			else if(Pedido.iFiltro == Pedido.PROMOCION){
				bTotalizado = true;
				// The promotion template is read for Cliente.sPromocion alone, not for the client.
				switch(Pedido.iOrden){
				case Pedido.Orden_Descripcion:
					LblTIP.setText("Plantilla Promocion / Descripcion");
					xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
							"' AND HASTAFEC >= '" + Util.FechaSistema() + 
							"' AND CLIENTE = '" + EscapaSql(Cliente.sPromocion) + "' " +
							"GROUP BY ARTICULO " +
							"ORDER BY DESCRIPCION");
					break;
				case Pedido.Orden_Proveedor:
					LblTIP.setText("Plantilla Promocion / Proveedor");
					xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
							"' AND HASTAFEC >= '" + Util.FechaSistema() + 
							"' AND CLIENTE = '" + EscapaSql(Cliente.sPromocion) + "' " +
							"GROUP BY ARTICULO, PROVEEDOR " +
							"ORDER BY PROVEEDOR, DESCRIPCION");
					break;
				case Pedido.Orden_Familia:
					LblTIP.setText("Plantilla Promocion / Familia");
					xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
							"' AND HASTAFEC >= '" + Util.FechaSistema() + 
							"' AND CLIENTE = '" + EscapaSql(Cliente.sPromocion) + "' " +
							"GROUP BY ARTICULO " +
							"ORDER BY FAMILIA, SUBFAMILIA, DESCRIPCION");
					break;
				default:
					LblTIP.setText("Plantilla Promocion / Fecha");
					xDbInn.ExecuteQuery("SELECT * FROM CCHART WHERE DESDEFEC <= '" + Util.FechaSistema() + 
							"' AND HASTAFEC >= '" + Util.FechaSistema() + 
							"' AND CLIENTE = '" + EscapaSql(Cliente.sPromocion) + "' " +
							"GROUP BY ARTICULO " +
							"ORDER BY FECHA");
				break;
				}
			}
			
			// Each row gets a traffic-light icon (iCodRed) and a delivery icon (iCodRep). Both
			// stay as the sin drawable when the date check below is skipped or fails.
			while(xDbInn.MoveToNext()){
				
				int iCodRed = R.drawable.sin;
				int iCodRep = R.drawable.sin;

				// Defaults to the current date. It is shown as dd/MM/yyyy in totalized rows when
				// no date is read.
				Date dFecha = new Date();
				// This unbraced if guards only the try block, so the stock lookup and list add
				// below run for every row.
				if(Proveedor.sCodigo.equals("") && Familia.sSubfamilia.equals(""))
				try{
					dFecha = Util.DateStringYMA(xDbInn.getString("FECHA"));
					// For an out-of-stock article (FALTA "1"), the age is measured from ULTFEC1
					// instead of FECHA.
					if(xDbInn.getString("FALTA").equals("1")) //Articulo Agotado.
						dFecha = Util.DateStringYMA(xDbInn.getString("ULTFEC1"));
					
					int iDias = Util.DiasDiferencia(dFecha, new Date());
					// Age in days picks the colour: above iARTROJ is red, above iARTAMA up to
					// iARTROJ is orange, and anything else is green. With iARTAMA 30 and iARTROJ
					// 60, 61 days is red, 45 is orange and 30 is green. In every band the delivery
					// icon is repartored when FALTA is "1" and reparto otherwise.
					if (iDias > Config.iARTROJ){
						iCodRed = R.drawable.redplay;
						if(xDbInn.getString("FALTA").equals("1")) //Articulo Agotado.
							iCodRep = R.drawable.repartored;
						else
							iCodRep = R.drawable.reparto;
					}
					else if(iDias > Config.iARTAMA && iDias <= Config.iARTROJ) {
						iCodRed = R.drawable.orangeplay;
						if(xDbInn.getString("FALTA").equals("1")) //Articulo Agotado.
							iCodRep = R.drawable.repartored;
						else
							iCodRep = R.drawable.reparto;
					}
					else {
						iCodRed = R.drawable.greenplay;
						if(xDbInn.getString("FALTA").equals("1")) //Articulo Agotado.
							iCodRep = R.drawable.repartored;
						else
							iCodRep = R.drawable.reparto;
					}
				}catch(Exception ex){
				}
					int iUnidadesStock = 0;
					xDbOut.ExecuteQuery("SELECT * FROM STKART WHERE ARTICULO = '" + EscapaSql(xDbInn.getString("ARTICULO")) + "'");
					if(xDbOut.MoveToNext())
						iUnidadesStock = xDbOut.getInt("EUNIDADES") - xDbOut.getInt("SUNIDADES");
					xDbOut.CursorClose();

					// Totalized rows add the last quantity (ULTPIE1), the formatted date and
					// TOTALVENTAS. Other rows pass zeros and an empty date.
					if(bTotalizado){
						switch (iBUS) {
						case LeeArticulo:
							hListART.add(new ItemArticulo(
									iCodRed, iCodRep,
									xDbInn.getString("ARTICULO"), xDbInn.getString("PROVEEDOR"), xDbInn.getString("DESCRIPCION"),
									xDbInn.getInt("ULTPIE1"), Util.DateString(dFecha, "dd/MM/yyyy"), xDbInn.getDouble("TOTALVENTAS"), xDbInn.getInt("ALMACEN"), iUnidadesStock));
							break;
						case LeeImagen:
							hListFIL.add(new ItemArticulo(
									iCodRed, iCodRep,
									xDbInn.getString("ARTICULO"), xDbInn.getString("PROVEEDOR"), xDbInn.getString("DESCRIPCION"),
									xDbInn.getInt("ULTPIE1"), Util.DateString(dFecha, "dd/MM/yyyy"), xDbInn.getDouble("TOTALVENTAS"), xDbInn.getInt("ALMACEN"), iUnidadesStock));
							hListIMG.add(new ItemSingle(
									iCodRed,
									xDbInn.getString("ARTICULO"), xDbInn.getString("ARTICULO"),
									xDbInn.getString("DESCRIPCION")));
							break;
						}
					}else{
						switch (iBUS) {
						case LeeArticulo:
							hListART.add(new ItemArticulo(
									iCodRed, iCodRep,
									xDbInn.getString("ARTICULO"), xDbInn.getString("PROVEEDOR"), xDbInn.getString("DESCRIPCION"),
									0, "", 0, xDbInn.getInt("ALMACEN"), iUnidadesStock));
							break;
						case LeeImagen:
							hListFIL.add(new ItemArticulo(
									iCodRed, iCodRep,
									xDbInn.getString("ARTICULO"), xDbInn.getString("PROVEEDOR"), xDbInn.getString("DESCRIPCION"),
									0, "", 0, xDbInn.getInt("ALMACEN"), iUnidadesStock));
							hListIMG.add(new ItemSingle(
									iCodRed,
									xDbInn.getString("ARTICULO"), xDbInn.getString("ARTICULO"),
									xDbInn.getString("DESCRIPCION")));
							break;
						}
					}
				}

			xDbInn.CursorClose();
			
		} catch(Exception ex){
			if(xDbInn != null)
				xDbInn.bTransaction = false;
			if(xDbOut != null)
				xDbOut.bTransaction = false;
			bOki = false;
			sError = ex.getMessage();
		}finally{
			// Runs on success and failure alike, so both bases are closed on every path that
			// opened them.
			if(xDbInn != null){
				xDbInn.BaseClose();
			}
			if(xDbOut != null){
				xDbOut.BaseClose();
			}
		}
		
		return bOki;
	}
	
	// Duplica las comillas simples para usar el texto dentro de un literal SQL.
	private static String EscapaSql(String sTexto){
		// For example, O'Neil becomes O''Neil. A null input returns null, which string
		// concatenation turns into the text null inside the query.
		return sTexto == null ? null : sTexto.replace("'", "''");
	}
	
	/**
	 * Fills hListFIL and hListBUS from ART by a substring match and sets iListado to LeeBuscar, so
	 * Posicion then searches hListFIL. sBus must not be null, because its length is read.
	 */
	public static boolean Buscar(String sBus, String sDes){

		boolean bOki = true;
		Sqlite xDbInn = null, xDbOut = null;
		iListado = LeeBuscar;
		
		// Search results carry no colour or delivery state, so every item gets the sin drawable.
		int iCodRed = R.drawable.sin;
		int iCodRep = R.drawable.sin;
		
		try{
			
			sError = "";
			hListFIL.clear();
			hListBUS.clear();
			
			String sDbInn = Global.xEmpresa.DbInn();
			xDbInn = new Sqlite(sDbInn);
			String sDbOut = Global.xEmpresa.DbOut();
			xDbOut = new Sqlite(sDbOut);
			
			// Searches by supplier reference or code only with a non-empty sBus.
			// Otherwise the description is searched with sDes, and an empty sDes gives '%%', which
			// matches every row with a non-null DESCRIPCION.
			if(Pedido.iBuscar == Pedido.Buscar_Referencia && sBus.length() > 0)
				xDbInn.ExecuteQuery("SELECT * FROM ART WHERE REFPROVEEDOR LIKE '%" + EscapaSql(sBus) + "%' ORDER BY REFPROVEEDOR");
			else if(Pedido.iBuscar == Pedido.Buscar_Codigo && sBus.length() > 0)
				xDbInn.ExecuteQuery("SELECT * FROM ART WHERE ARTICULO LIKE '%" + EscapaSql(sBus) + "%' ORDER BY ARTICULO");
			else
				xDbInn.ExecuteQuery("SELECT * FROM ART WHERE DESCRIPCION LIKE '%" + EscapaSql(sDes) + "%' ORDER BY DESCRIPCION");
			
			while(xDbInn.MoveToNext()){

				int iUnidadesStock = 0;
				// Stock is looked up per found article on DbOut, exactly as in Leer.
				xDbOut.ExecuteQuery("SELECT * FROM STKART WHERE ARTICULO = '" + EscapaSql(xDbInn.getString("ARTICULO")) + "'");
				if(xDbOut.MoveToNext())
					iUnidadesStock = xDbOut.getInt("EUNIDADES") - xDbOut.getInt("SUNIDADES");
				xDbOut.CursorClose();

				// For a reference search, the second text of each item is REFPROVEEDOR. For other
				// modes it is PROVEEDOR in hListFIL and ARTICULO in hListBUS.
				if(Pedido.iBuscar == Pedido.Buscar_Referencia){
					hListFIL.add(new ItemArticulo(
							iCodRed, iCodRep,
							xDbInn.getString("ARTICULO"), xDbInn.getString("REFPROVEEDOR"), xDbInn.getString("DESCRIPCION"),
							0, "", 0, xDbInn.getInt("ALMACEN"), iUnidadesStock));
					hListBUS.add(new ItemBusqueda(iCodRep,
							xDbInn.getString("ARTICULO"), xDbInn.getString("REFPROVEEDOR"), xDbInn.getString("DESCRIPCION"),
							xDbInn.getInt("ALMACEN"), iUnidadesStock));
				}else{
					hListFIL.add(new ItemArticulo(
							iCodRed, iCodRep,
							xDbInn.getString("ARTICULO"), xDbInn.getString("PROVEEDOR"), xDbInn.getString("DESCRIPCION"),
							0, "", 0, xDbInn.getInt("ALMACEN"), iUnidadesStock));
					hListBUS.add(new ItemBusqueda(iCodRep,
							xDbInn.getString("ARTICULO"), xDbInn.getString("ARTICULO"), xDbInn.getString("DESCRIPCION"),
							xDbInn.getInt("ALMACEN"), iUnidadesStock));
				}
				}
			
			xDbInn.CursorClose();
			
		}catch(Exception ex){
			if(xDbInn != null)
				xDbInn.bTransaction = false;
			if(xDbOut != null)
				xDbOut.bTransaction = false;
			bOki = false;
			sError = ex.toString();
		}finally{
			if(xDbInn != null){
				xDbInn.BaseClose();
			}
			if(xDbOut != null){
				xDbOut.BaseClose();
			}
		}
		
		return bOki;
	}

	/**
	 * Lists the ART articles that have at least one ENTART row, one item per article through GROUP
	 * BY ART.ARTICULO. The result goes into hListFIL and hListBUS with iListado set to LeeBuscar.
	 */
	public static  boolean Cargados(){
		
		boolean bOki = true;
		Sqlite xDbInn = null;
		iListado = LeeBuscar;
		
		int iCodRed = R.drawable.sin;
		int iCodRep = R.drawable.sin;
		
		try{
			
			sError = "";
			hListFIL.clear();
			hListBUS.clear();
			
			String sDbInn = Global.xEmpresa.DbInn();
			// Only DbInn is opened, because the units come from the joined row's EUNIDADES column
			// instead of STKART.
			xDbInn = new Sqlite(sDbInn);
				
			xDbInn.ExecuteQuery("SELECT ART.*, ENTART.* " +
								" FROM ART " +
								"INNER JOIN ENTART ON ART.ARTICULO = ENTART.ARTICULO " +
								"GROUP BY ART.ARTICULO");
			
			while(xDbInn.MoveToNext()){

				// Both lists get the same article, description, warehouse and unit count. hListBUS
				// repeats ARTICULO as its second text.
				hListFIL.add(new ItemArticulo(
						iCodRed, iCodRep,
						xDbInn.getString("ARTICULO"), xDbInn.getString("PROVEEDOR"), xDbInn.getString("DESCRIPCION"),
						0, "", 0, xDbInn.getInt("ALMACEN"), xDbInn.getInt("EUNIDADES")));
				hListBUS.add(new ItemBusqueda(iCodRep,
						xDbInn.getString("ARTICULO"), xDbInn.getString("ARTICULO"), xDbInn.getString("DESCRIPCION"),
						xDbInn.getInt("ALMACEN"), xDbInn.getInt("EUNIDADES")));
				}
			
			xDbInn.CursorClose();
			
		}catch(Exception ex){
			if(xDbInn != null)
				xDbInn.bTransaction = false;
			bOki = false;
			sError = ex.toString();
		}finally{
			if(xDbInn != null){
				xDbInn.BaseClose();
			}
		}
		
		return bOki;
	}
}
