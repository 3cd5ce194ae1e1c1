/*
 * Copies and flags rows between the Sqlite databases of one company, named by the string given to
 * the constructor. Each public method builds an Empresa from that string, opens Sqlite wrappers on
 * the paths it returns (DbInn, DbOut or DbGes), reads rows from one database and writes into
 * another, then closes every wrapper it opened in a finally block. Each method clears sError
 * first, stores the exception text there on failure, and returns true when sError is still empty.
 * If the company string is empty, the method skips all work and returns true.
 */
package pkg.brideria.database;

import android.content.ContentValues;

import com.brideria.global.Empresa;

import java.util.ArrayList;

import pkg.brideria.util.Util;

public class Traspaso {
    /**
     * Values passed to MoverPrevios to choose which database is read and which is written.
     */
    public static int OUT = 1;
    public static int INN = 2;

    /**
     * Company identifier handed to Empresa; an empty value makes every method a no-op that reports
     * success.
     */
    private String sEmpresa = "";
    /**
     * Exception text from the last call, or empty when that call succeeded; every method resets it
     * on entry.
     */
    public String sError = "";


    public Traspaso(String sEmp){
        sEmpresa=sEmp;}

    // Duplica las comillas simples para poder usar el valor dentro de un literal SQL
    private static String Comillas(String sValor){
        // String.valueOf turns a null argument into the text null instead of throwing; a value
        // such as O'Brien becomes O''Brien so it stays inside one quoted literal.
        return String.valueOf(sValor).replace("'","''");}

    /**
     * Stores the current time from Util.HoraSistema in column CONTADO, passing table FEC, key
     * column CODIGO and key value CARGA to Update on DbInn.
     */
    public boolean SetHoraCarga(){
        Sqlite xDbInn = null;
        Empresa xDbEmp;
        ContentValues xVFec;

        sError="";

        if(sEmpresa.length()>0){

            try {
                xDbEmp = new Empresa(sEmpresa);
                xDbInn = new Sqlite(xDbEmp.DbInn());
                xVFec = new ContentValues();

                xVFec.put("CONTADO",Util.HoraSistema());
                xDbInn.Update("FEC",xVFec,"CODIGO","CARGA");
            } catch (Exception Exc) {
                // On failure bTransaction is set to false before the finally block calls
                // BaseClose.
                if(xDbInn!=null)xDbInn.bTransaction = false;
                sError = Exc.toString();
            } finally {
                if(xDbInn!=null) xDbInn.BaseClose();
            }

        }
        // Also true when sEmpresa is empty, because sError was cleared and nothing ran.
        return  (sError.length()==0);
    }


    /**
     * Copies debts from DbOut's DEUDA into DbInn's PDT, but only where PDT has no row with the
     * same CLIENTE, TIPO, CLAVE and ANO. Existing PDT rows are left as they are, so running it
     * again adds no second row for the same four keys.
     */
    public boolean InnDeudas(){
        Sqlite xDbInn = null;
        Sqlite xDbOut = null;
        Empresa xDbEmp;

        sError="";

        if(sEmpresa.length()>0){

            try {
                xDbEmp = new Empresa(sEmpresa);
                xDbInn = new Sqlite(xDbEmp.DbInn());
                xDbOut = new Sqlite(xDbEmp.DbOut());
                xDbOut.ExecuteQuery("SELECT * FROM DEUDA");
                while(xDbOut.MoveToNext()){
                    // Each key value goes through Comillas; for example, a CLIENTE of A'B is
                    // matched as 'A''B'.
                    xDbInn.ExecuteQuery("SELECT * FROM PDT WHERE CLIENTE='" +
                        Comillas(xDbOut.getString("CLIENTE")) + "' AND TIPO='" +
                        Comillas(xDbOut.getString("TIPO")) + "' AND CLAVE='" +
                        Comillas(xDbOut.getString("CLAVE")) + "' AND ANO='" +
                        Comillas(xDbOut.getString("ANO")) + "'");
                    if(!xDbInn.MoveToNext()){
                        // Text columns are quoted and escaped, while PENDIENTE and TOTAL are
                        // placed without quotes so they are written as numeric literals.
                        xDbInn.ExecuteNonQuery("INSERT INTO PDT (CLIENTE, TIPO, CLAVE, ANO, VTO, SITUACION, PENDIENTE, TOTAL) VALUES ('" +
                                Comillas(xDbOut.getString("CLIENTE"))   + "', '" +
                                Comillas(xDbOut.getString("TIPO")) + "', '" +
                                Comillas(xDbOut.getString("CLAVE")) + "', '" +
                                Comillas(xDbOut.getString("ANO")) + "', '" +
                                Comillas(xDbOut.getString("VTO")) + "', '" +
                                Comillas(xDbOut.getString("SITUACION")) + "', " +
                                xDbOut.getString("PENDIENTE") + ", " +
                                xDbOut.getString("TOTAL") + ")");
                    }
                    // Closes the lookup cursor on every pass, so the next ExecuteQuery on xDbInn
                    // starts fresh while the separate xDbOut cursor keeps its place.
                    xDbInn.CursorClose();
                }
                xDbOut.CursorClose();
            } catch (Exception Exc) {
                // Both wrappers have bTransaction cleared before being closed in finally.
                if(xDbInn!=null)xDbInn.bTransaction = false;
                if(xDbOut != null)xDbOut.bTransaction = false;
                sError = Exc.toString();
            } finally {
                if(xDbInn!=null) xDbInn.BaseClose();
                if(xDbOut != null)xDbOut.BaseClose();
            }

        }
        return  (sError.length()==0);
    }


    /**
     * Sets FAVORITO to S in DbInn's ART for each article whose ARTICULO equals a CODIGO in DbGes's
     * ART. Rows with no match are not touched, so an existing S is never reset here.
     */
    public boolean MarcarFavoritos(){
        Sqlite xDbInn = null;
        Sqlite xDbGes = null;
        Empresa xDbEmp;

        sError="";

        if(sEmpresa.length()>0){

            try {
                xDbEmp = new Empresa(sEmpresa);
                xDbInn = new Sqlite(xDbEmp.DbInn());
                xDbGes = new Sqlite(xDbEmp.DbGes());
                xDbGes.ExecuteQuery("SELECT * FROM ART");
                // One ContentValues is reused for every row because the written value never
                // changes.
                ContentValues xVArt = new ContentValues();
                xVArt.put("FAVORITO","S");
                while (xDbGes.MoveToNext()){
                    xDbInn.Update("ART",xVArt,"ARTICULO",xDbGes.getString("CODIGO"));
                }
                xDbGes.CursorClose();
            } catch (Exception Exc) {
                if(xDbInn!=null)xDbInn.bTransaction = false;
                if(xDbGes != null)xDbGes.bTransaction = false;
                sError = Exc.toString();
            } finally {
                if(xDbInn!=null) xDbInn.BaseClose();
                if(xDbGes != null)xDbGes.BaseClose();
            }

        }
        return  (sError.length()==0);
    }




    /**
     * Copies VISITADOSN from DbOut's CLIENTE into DbInn's CLI, matching CLIENTE there to CODIGO
     * here.
     */
    public boolean MarcarVisitados(){
        Sqlite xDbInn = null;
        Sqlite xDbOut = null;
        Empresa xDbEmp;

        sError="";

        if(sEmpresa.length()>0){

            try {
                xDbEmp = new Empresa(sEmpresa);
                xDbInn = new Sqlite(xDbEmp.DbInn());
                xDbOut = new Sqlite(xDbEmp.DbOut());
                // Under SQL rules a NULL VISITADOSN does not satisfy <> 'N' either, so only
                // clients with a non-null value other than N are copied, and DbInn keeps its own
                // value for the rest.
                xDbOut.ExecuteQuery("SELECT * FROM CLIENTE WHERE VISITADOSN <> 'N'");

                while (xDbOut.MoveToNext()) {
                    ContentValues xVCli = new ContentValues();
                    xVCli.put("VISITADOSN",xDbOut.getString("VISITADOSN"));
                    xDbInn.Update("CLI",xVCli,"CLIENTE",xDbOut.getString("CODIGO"));
                }
                xDbOut.CursorClose();

            } catch (Exception Exc) {
                if(xDbInn!=null)xDbInn.bTransaction = false;
                if(xDbOut != null)xDbOut.bTransaction = false;
                sError = Exc.toString();
            } finally {
                if(xDbInn!=null) xDbInn.BaseClose();
                if(xDbOut != null)xDbOut.BaseClose();
            }

        }
        return  (sError.length()==0);
    }


    /**
     * Writes ARTICULO, EUNIDADES and EKILOS from each row of DbInn's ENTART into DbOut's ENTART.
     */
    public boolean MoverEntradas(){
        Sqlite xDbInn = null;
        Sqlite xDbOut = null;
        Empresa xDbEmp;

        sError="";

        if(sEmpresa.length()>0){

            try {
                xDbEmp = new Empresa(sEmpresa);
                xDbInn = new Sqlite(xDbEmp.DbInn());
                xDbOut = new Sqlite(xDbEmp.DbOut());
                // Runs before the read loop, so whatever this Delete removes from DbOut cannot
                // include the rows inserted below.
                xDbOut.Delete("ENTART");
                xDbInn.ExecuteQuery("SELECT * FROM ENTART");
                while (xDbInn.MoveToNext()) {
                    ContentValues xVArt = new ContentValues();
                    xVArt.put("ARTICULO",xDbInn.getString("ARTICULO"));
                    // Read with typed getters, so EUNIDADES is stored as an int and EKILOS as a
                    // double.
                    xVArt.put("EUNIDADES",xDbInn.getInt("EUNIDADES"));
                    xVArt.put("EKILOS",xDbInn.getDouble("EKILOS"));
                    xDbOut.Insert("ENTART",xVArt);
                }
                xDbInn.CursorClose();
            } catch (Exception Exc) {
                if(xDbInn!=null)xDbInn.bTransaction = false;
                if(xDbOut != null)xDbOut.bTransaction = false;
                sError = Exc.toString();
            } finally {
                if(xDbInn!=null) xDbInn.BaseClose();
                if(xDbOut != null)xDbOut.BaseClose();
            }

        }
        return  (sError.length()==0);
    }


    // OUT: copia los previos de DbOut a DbGes; INN: de DbGes a DbOut y marca los clientes como visitados
    public boolean MoverPrevios(int iGestion){
        // xDbRead and xDbWrite swap roles by direction, and xDbInn is opened only for INN.
        Sqlite xDbRead = null;
        Sqlite xDbWrite = null;
        Sqlite xDbInn = null;
        Empresa xDbEmp;

        sError="";

        if(sEmpresa.length()>0){

            try {
                // Collects the CLIENTE of each copied header in INN mode; a client with several
                // previous orders appears once per order.
                ArrayList<String> hList = new ArrayList<>();
                xDbEmp = new Empresa(sEmpresa);
                // Only OUT and INN open databases here.
                if(iGestion==OUT){
                    xDbRead = new Sqlite(xDbEmp.DbOut());
                    xDbWrite = new Sqlite(xDbEmp.DbGes());
                } else if(iGestion==INN){
                    xDbRead = new Sqlite(xDbEmp.DbGes());
                    xDbWrite = new Sqlite(xDbEmp.DbOut());
                    xDbInn = new Sqlite(xDbEmp.DbInn());
                }

                // Headers are copied first, in order number order, before their lines.
                xDbRead.ExecuteQuery("SELECT * FROM PEDCAB WHERE PREVIOSN = 'S' ORDER BY PEDIDO");
                while (xDbRead.MoveToNext()) {
                    ContentValues xVCab = new ContentValues();
                    xVCab.put("PEDIDO",xDbRead.getInt("PEDIDO"));
                    xVCab.put("ENVIO",xDbRead.getInt("ENVIO"));
                    xVCab.put("CLIENTE",xDbRead.getString("CLIENTE"));
                    xVCab.put("COOPERATIVA",xDbRead.getString("COOPERATIVA"));
                    xVCab.put("NOMBRE",xDbRead.getString("NOMBRE"));
                    xVCab.put("BULTOS",xDbRead.getInt("BULTOS"));
                    xVCab.put("DTO1",xDbRead.getDouble("DTO1"));
                    xVCab.put("DTO2",xDbRead.getDouble("DTO2"));
                    xVCab.put("DTO3",xDbRead.getDouble("DTO3"));
                    xVCab.put("BASE",xDbRead.getDouble("BASE"));
                    xVCab.put("TOTAL",xDbRead.getDouble("TOTAL"));
                    xVCab.put("OBSERVACION",xDbRead.getString("OBSERVACION"));
                    xVCab.put("FECHA",xDbRead.getString("FECHA"));
                    xVCab.put("HORA",xDbRead.getString("HORA"));
                    xVCab.put("ASOCIADA",xDbRead.getString("ASOCIADA"));
                    xVCab.put("ZONA",xDbRead.getString("ZONA"));
                    xVCab.put("PEDIDOSN",xDbRead.getString("PEDIDOSN"));
                    xVCab.put("ABONOSN",xDbRead.getString("ABONOSN"));
                    xVCab.put("EFECTIVOSN",xDbRead.getString("EFECTIVOSN"));
                    xVCab.put("PREVIOSN",xDbRead.getString("PREVIOSN"));
                    // Only the columns listed above are carried to the destination table.
                    xDbWrite.Insert("PEDCAB",xVCab);
                    if(iGestion==INN)
                        hList.add(xDbRead.getString("CLIENTE"));
                }
                xDbRead.CursorClose();

                // Lines are read in PEDIDO then LINEA order, so they are inserted grouped by
                // order.
                xDbRead.ExecuteQuery("SELECT * FROM PEDLIN WHERE PREVIOSN = 'S' ORDER BY PEDIDO, LINEA");
                while (xDbRead.MoveToNext()) {
                    ContentValues xVArt = new ContentValues();
                    xVArt.put("PEDIDO",xDbRead.getInt("PEDIDO"));
                    xVArt.put("ENVIO",xDbRead.getInt("ENVIO"));
                    xVArt.put("ARTICULO",xDbRead.getString("ARTICULO"));
                    xVArt.put("DESCRIPCION",xDbRead.getString("DESCRIPCION"));
                    xVArt.put("CAJAS",xDbRead.getInt("CAJAS"));
                    xVArt.put("PIEZAS",xDbRead.getInt("PIEZAS"));
                    xVArt.put("KILOS",xDbRead.getDouble("KILOS"));
                    xVArt.put("PVP",xDbRead.getDouble("PVP"));
                    xVArt.put("BONIF",xDbRead.getDouble("BONIF"));
                    xVArt.put("DTO1",xDbRead.getDouble("DTO1"));
                    xVArt.put("DTO2",xDbRead.getDouble("DTO2"));
                    xVArt.put("DEPOSN",xDbRead.getString("DEPOSN"));
                    xVArt.put("OBSERVACION",xDbRead.getString("OBSERVACION"));
                    xVArt.put("PROMOTIP",xDbRead.getString("PROMOTIP"));
                    xVArt.put("PROMOCTD",xDbRead.getDouble("PROMOCTD"));
                    xVArt.put("PESOMED",xDbRead.getDouble("PESOMED"));
                    xVArt.put("IMPORTE",xDbRead.getDouble("IMPORTE"));
                    xVArt.put("TOTAL",xDbRead.getDouble("TOTAL"));
                    xVArt.put("PIVA",xDbRead.getDouble("PIVA"));
                    xVArt.put("PREC",xDbRead.getDouble("PREC"));
                    xVArt.put("UNIKILO",xDbRead.getString("UNIKILO"));
                    xVArt.put("ABONOSN",xDbRead.getString("ABONOSN"));
                    xVArt.put("PLANTILLA",xDbRead.getString("PLANTILLA"));
                    xVArt.put("PROMOCION",xDbRead.getString("PROMOCION"));
                    xVArt.put("CESTA",xDbRead.getString("CESTA"));
                    xVArt.put("PREVIOSN",xDbRead.getString("PREVIOSN"));
                    xDbWrite.Insert("PEDLIN",xVArt);
                }
                xDbRead.CursorClose();

                // Risk rows flagged with PREVIOSN = S are copied last.
                xDbRead.ExecuteQuery("SELECT * FROM RIESGO WHERE PREVIOSN = 'S'");
                while (xDbRead.MoveToNext()) {
                    ContentValues xVRie = new ContentValues();
                    xVRie.put("CODIGO",xDbRead.getString("CODIGO"));
                    xVRie.put("ENVIO",xDbRead.getInt("ENVIO"));
                    xVRie.put("CLIENTE",xDbRead.getString("CLIENTE"));
                    xVRie.put("TIPO",xDbRead.getString("TIPO"));
                    xVRie.put("CLAVE",xDbRead.getString("CLAVE"));
                    xVRie.put("ANO",xDbRead.getString("ANO"));
                    xVRie.put("VENCIMIENTO",xDbRead.getString("VENCIMIENTO"));
                    xVRie.put("PENDIENTE",xDbRead.getDouble("PENDIENTE"));
                    xVRie.put("PREVIOSN",xDbRead.getString("PREVIOSN"));
                    xDbWrite.Insert("RIESGO",xVRie);
                }
                xDbRead.CursorClose();

                // In INN mode each collected client gets VISITADOSN = P both in DbInn's CLI and in
                // DbOut's CLIENTE.
                if(iGestion==INN){
                    for (String sCli : hList) {
                        ContentValues xVCli = new ContentValues();
                        xVCli.put("VISITADOSN","P");
                        xDbInn.Update("CLI",xVCli,"CLIENTE",sCli);
                        xDbWrite.Update("CLIENTE",xVCli,"CODIGO",sCli);
                    }
                }

                // The source rows are deleted only after all copies and updates have run; an
                // exception earlier jumps to catch and skips these deletes, so the flagged rows
                // stay in the source.
                xDbRead.Delete("PEDCAB","PREVIOSN","=","S");
                xDbRead.Delete("PEDLIN","PREVIOSN","=","S");
                xDbRead.Delete("RIESGO","PREVIOSN","=","S");
            } catch (Exception Exc) {
                // Every wrapper that was opened has bTransaction cleared before all of them are
                // closed in finally.
                if(xDbRead!=null)xDbRead.bTransaction = false;
                if(xDbWrite!=null)xDbWrite.bTransaction = false;
                if(xDbInn!=null)xDbInn.bTransaction = false;
                sError = Exc.toString();
            } finally {
                if(xDbRead!=null) xDbRead.BaseClose();
                if(xDbWrite!=null) xDbWrite.BaseClose();
                if(xDbInn!=null) xDbInn.BaseClose();
            }

        }
        return  (sError.length()==0);
    }

}
