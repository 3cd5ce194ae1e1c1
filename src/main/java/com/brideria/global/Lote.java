/*
 * Expands a stored lot into order lines. Each LODART row whose NUMERO matches the lot code becomes
 * an Articulo whose quantities are scaled by the multiplier, priced and appended to
 * Pedido.hArticulos. Pricing reads shared static state: the invoice rate type on Pedido.xArticulo,
 * Cliente.sQuienFactura, and the rate number of either Cooperativa or Cliente. Failure is reported
 * through the boolean result and the exception text in Lote.sError.
 */
package com.brideria.global;

import pkg.brideria.database.Sqlite;
import pkg.brideria.util.Util;

public class Lote {
    /**
     * Holds the text of the last exception caught by Save and is reset to empty at the start of
     * each call.
     */
    public static String sError;
    
    /**
     * Metodo Save()
     * Coge los articulos de un lote y los carga en el pedido
     * 
     * @param String sCesta, codigo de lote
     * @param int iCtd, multiplicador de lote
     */
    public static boolean Save(String sCesta, int iCtd) {
        boolean bOki=true;
        
        Sqlite xDbInn=null;

        try {
            Lote.sError="";
            // The lot rows come from the database named by Global.xEmpresa.DbInn(), and the
            // finally block closes that connection whether or not reading succeeds.
            xDbInn=new Sqlite(Global.xEmpresa.DbInn());

            // Se escapan las comillas simples del codigo de lote
            xDbInn.ExecuteQuery("SELECT * FROM LODART WHERE NUMERO = '" + String.valueOf(sCesta).replace("'", "''") + "'");
            while (xDbInn.MoveToNext())  {
                Articulo xArticulo=new Articulo();

                xArticulo.sCesta=sCesta;
                xArticulo.sProveedor=xDbInn.getString("PROVEEDOR");
                xArticulo.sCodigo=xDbInn.getString("ARTICULO");
                xArticulo.sDescripcion=xDbInn.getString("DESCRIPCION");
                xArticulo.sObsArticulo=xDbInn.getString("OBSERVACION");
                xArticulo.dTarDeposito=xDbInn.getDouble("TARDEP");
                xArticulo.dTarifa1=xDbInn.getDouble("TARIFA1");
                xArticulo.dTarifa2=xDbInn.getDouble("TARIFA2");
                xArticulo.dTarifa3=xDbInn.getDouble("TARIFA3");
                xArticulo.dPorIva=xDbInn.getDouble("PIVA");
                xArticulo.dPorRec=xDbInn.getDouble("PREC");
                xArticulo.sUniKilo=xDbInn.getString("UNIKILO");
                xArticulo.iUniCaja=xDbInn.getInt("UNICAJA");
                xArticulo.dPesoMed=xDbInn.getDouble("PMUNI");

                // Pieces and boxes are multiplied by iCtd, and a zero piece count is derived from
                // boxes: CAJAS 2 with iCtd 3 gives 6 boxes, and with UNICAJA 12 that gives 72
                // pieces.
                xArticulo.iPedPiezas=(xDbInn.getInt("PIEZAS") * iCtd);
                xArticulo.iPedCajas=(xDbInn.getInt("CAJAS") * iCtd);
                if (xArticulo.iPedPiezas==0) {
                    xArticulo.iPedPiezas=xArticulo.iPedCajas * xArticulo.iUniCaja;
                }
                // Kilos are scaled as well but are not used in the total computed below.
                xArticulo.dPedKilos=xDbInn.getDouble("KILOS") * iCtd;
                xArticulo.dPvp=xDbInn.getDouble("PVP");
                xArticulo.dBnf=xDbInn.getDouble("BONIF");
                xArticulo.dDto1=xDbInn.getDouble("DTO1");
                xArticulo.dDto2=xDbInn.getDouble("DTO2");
                
                // Pedido.xArticulo must already be set, because its sTarFactura decides which
                // price replaces a zero PVP.
                xArticulo.sTarFactura=Pedido.xArticulo.sTarFactura;
                
                // Si el pvp es cero y el articulo no es regalo
                if (xArticulo.dPvp==0 && !xDbInn.getString("REGALO").equals("S")) {
                    // A zero PVP on a row whose REGALO is not S is replaced. Rate type D takes the
                    // deposit price. Otherwise the rate number comes from the cooperative when
                    // Cliente.sQuienFactura is T and from the client in every other case; 2 and 3
                    // pick TARIFA2 and TARIFA3, and any other value picks TARIFA1.
                    if (xArticulo.sTarFactura.equals("D"))
                        xArticulo.dPvp=xArticulo.dTarDeposito;
                    else {
                        if (Cliente.sQuienFactura.equals("T")) {
                            switch (Cooperativa.iTarifa) {
                                case 2:
                                    xArticulo.dPvp=xArticulo.dTarifa2;
                                    break;
                                case 3:
                                    xArticulo.dPvp=xArticulo.dTarifa3;
                                    break;
                                default:
                                    xArticulo.dPvp=xArticulo.dTarifa1;
                                    break;
                            }
                        } else {
                            switch (Cliente.iTarifa) {
                                case 2:
                                    xArticulo.dPvp=xArticulo.dTarifa2;
                                    break;
                                case 3:
                                    xArticulo.dPvp=xArticulo.dTarifa3;
                                    break;
                                default:
                                    xArticulo.dPvp=xArticulo.dTarifa1;
                                    break;
                            }
                        }
                    }
                }
                
                // Calculo Importe
                // PVP - Bonificacion
                if (xArticulo.dPvp!=0) {
                    // The bonus is subtracted first, and each discount applies to the amount left
                    // by the step before, so the discounts compound: PVP 10, BONIF 1, DTO1 10 and
                    // DTO2 50 give 9, then 8.1, then 4.05. When the price is still zero, neither
                    // amount nor total is assigned here.
                    xArticulo.dImporte=xArticulo.dPvp - xArticulo.dBnf;
                    // Dtos
                    xArticulo.dImporte-=((xArticulo.dImporte * xArticulo.dDto1) / 100);
                    xArticulo.dImporte-=((xArticulo.dImporte * xArticulo.dDto2) / 100);
                    // Total
                    if (xArticulo.sUniKilo.equals("K")) {
                        // Unidad medida Kilos
                        if (xArticulo.dPesoMed==0) {
                            // A zero average weight is replaced by 999 before the weight-based
                            // total, and that value stays on the article.
                            xArticulo.dPesoMed=999;
                        }
                        // Util.DoubleDouble rounds the total to two decimals. By weight, the unit
                        // amount is multiplied by average weight and by pieces, so 4.05 with
                        // weight 2 and 3 pieces gives 24.3.
                        xArticulo.dTotal=Util.DoubleDouble(xArticulo.dImporte * xArticulo.dPesoMed * xArticulo.iPedPiezas, 2);
                    } else {
                        // Piezas
                        xArticulo.dTotal=Util.DoubleDouble(xArticulo.dImporte * xArticulo.iPedPiezas, 2);
                    }
                }

                // AddIvas receives the same connection while the LODART cursor is still being
                // read.
                xArticulo.AddIvas(xDbInn);
                // Each line is appended as soon as it is built, so an exception on a later row
                // leaves the earlier lines in the order.
                Pedido.hArticulos.add(xArticulo);
            }
            xDbInn.CursorClose();
        }
        catch (Exception Exc) {
            if (xDbInn!=null) {
                // On failure the connection's bTransaction flag is cleared before BaseClose runs
                // in finally.
                xDbInn.bTransaction=false;
            }
            Lote.sError=Exc.toString();
            bOki=false;
        }
        finally {
            if (xDbInn!=null) {
                xDbInn.BaseClose ();
            }
        }
        
        return bOki;
    }
}
