/*
 * Holds the program's settings in static fields and moves them to and from two files in the
 * directory Global.sPathCFG. LeerBdt and GuardarBdt handle the first file, whose bytes pass
 * through Util.Decrypt on reading and Util.Encrypt on writing; LeerCfg and GuardarCfg handle the
 * second as plain text. Both files hold one KEY:VALUE line per setting, with S or N for booleans.
 * Each method empties sError, returns true on success, and on any exception returns false with the
 * exception text left in sError. A field keeps its current value unless a read finds its key.
 */
package com.brideria.global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;

import pkg.brideria.util.Util;

public class Config {
    /**
     * Both names are joined to Global.sPathCFG with no separator added, so that path must already
     * end with one for the files to land inside the directory.
     */
    public static final String sFicBDT="Newges.bdt.rxt";
    public static final String sFicCFG="CFG_V4.RXT";

    /**
     * Only LeerBdt changes this: it is set true on entry and false if the read throws.
     */
    public static Boolean bCFG=false;
    /**
     * Emptied at the start of every load or save and replaced by the exception's toString() when
     * one fails.
     */
    public static String sError="";
    //Variables del archivo Newges.bdt.rxt
    public static String sVENNUM ="000A";
    public static String sVENNOM ="";
    public static String sTELKEY ="";
    public static boolean bEMPFIS=true;
    public static boolean bVISIMG=true;
    public static String sEMPCOD ="";
    public static String sEMPNOM ="";
    public static String sIPEREM ="";
    public static String sIPESEG ="";
    public static String sIPELOC ="";
    public static String sMACWIF ="";
    /**
     * Starts from Global.APPFEC and is replaced only when a FICACT line is read.
     */
    public static String sFICACT =Global.APPFEC;
    public static int iTIMIMP=2;
    public static String sCNXHOS="127.0.0.1";
    public static int iCNXPOR=6600;
    //Variables del archivo CFG_V4.RXT
    public static boolean bMODASO=true;
    public static boolean bMODRES=true;
    /**
     * Stored and written verbatim rather than as S/N.
     */
    public static String sMEDVEN="S";
    public static boolean bARTSIN=true;
    public static boolean bVENSIN=true;
    public static boolean bPERIMP=true;
    public static boolean bJEFVEN=false;
    public static boolean bIGNRIE=false;
    public static boolean bCOBNEG=true;
    public static boolean bDIARIE=true;
    public static boolean bNETINF=false;
    public static boolean bULTVEN=true;
    public static boolean bBNFGEN=false;
    public static boolean bIVACER=true;
    public static boolean bPERREC=true;
    public static boolean bCTRSTK=true;
    public static boolean bACTGPS=false;
    public static boolean bDTOMAX=true;
    public static boolean bBUSPRO=true;
    /**
     * LeerCfg sets this true for either S or P, and GuardarCfg writes it back as S or N.
     */
    public static boolean bVENEFE=false;
    public static boolean bVERTRF=false;
    public static boolean bENTNET=false;
    public static boolean bMARVEN=false;
    public static boolean bFACOLD=false;
    public static boolean bSCNLOT=false;
    /**
     * The integer thresholds are parsed with Integer.parseInt, so a non-numeric value throws and
     * ends the read.
     */
    public static int iARTAMA=15;
    public static int iARTROJ=30;
    public static int iCOBAMA=15;
    public static int iCOBROJ=30;
    public static int iVENAMA=25;
    public static int iVENROJ=15;
    public static int iPEDMIN=0;
    /**
     * LeerCfg accepts a comma as decimal separator, so IMPRES:12,5 gives 12.5, which GuardarCfg
     * writes back as 12.5.
     */
    public static double dIMPRES=0;


    /**
     * Sets bCFG as it goes and returns it, so callers can test either the result or the field.
     */
    public static Boolean LeerBdt(){
        InputStream xInput=null;
        bCFG=true;
        try{
            sError="";
            //Leemos el contenido del archivo
            xInput=new FileInputStream(Global.sPathCFG + sFicBDT);
            // The buffer is sized with available() and filled by a single read call, taking the
            // file as one block before decoding.
            byte[] vbFile=new byte[xInput.available()];
            xInput.read(vbFile);
            //Un String por líneas
            String[] vsLines=new String(Util.Decrypt(vbFile),"UTF-8").split("\n");
            for(String sLin:vsLines){
                //Desglosar la línea en un String[] de datos
                String[] vDat=sLin.split(":");
                if (vDat.length>=2){
                    if (vDat[0].equals("VENNUM")) sVENNUM =vDat[1];
                    else if (vDat[0].equals("VENNOM")) sVENNOM =vDat[1];
                    else if (vDat[0].equals("TELKEY")) sTELKEY =vDat[1];
                    else if (vDat[0].equals("EMPFIS")) bEMPFIS =vDat[1].equals("S");
                    else if (vDat[0].equals("EMPCOD")) sEMPCOD =vDat[1];
                    else if (vDat[0].equals("EMPNOM")) sEMPNOM =vDat[1];
                    else if (vDat[0].equals("IPEREM")) sIPEREM =vDat[1];
                    else if (vDat[0].equals("IPESEG")) sIPESEG =vDat[1];
                    else if (vDat[0].equals("IPELOC")) sIPELOC =vDat[1];
                    else if (vDat[0].equals("CNXPOR")) iCNXPOR =Integer.parseInt(vDat[1]);
                    else if (vDat[0].equals("MACWIF")) sMACWIF =vDat[1];
                    else if (vDat[0].equals("VISIMG")) bVISIMG =vDat[1].equals("S");
                    else if (vDat[0].equals("TIMIMP")) iTIMIMP =Integer.parseInt(vDat[1]);
                    else if (vDat[0].equals("FICACT")){
                        sFICACT =vDat[1];
                        // A value containing one colon is split in two and rejoined here:
                        // FICACT:12:30 gives vDat {FICACT, 12, 30} and sFICACT 12:30.
                        if (vDat.length>=3) sFICACT +=":"+vDat[2];
                    }
                }
            }
        }catch(Exception Exc){
            // Reached on a missing file, a decode failure or a bad number alike; sError tells them
            // apart.
            bCFG=false;
            sError=Exc.toString();
        }finally{
            try{
                // Runs on both success and failure; an error while closing is swallowed so it
                // cannot replace the result.
                if (xInput!=null) xInput.close();
            }catch(Exception Exc){}
        }
        return bCFG;
    }

    /**
     * Reads the plain-text file line by line with the same KEY:VALUE parsing as LeerBdt, but
     * reports through a local flag and leaves bCFG unchanged.
     */
    public static Boolean LeerCfg(){
        Boolean bOki=true;
        BufferedReader xReader=null;
        try{
            sError="";
            //Crear el leedor para la ruta
            xReader=new BufferedReader(new FileReader(Global.sPathCFG + sFicCFG));
            //Leer cada una de las líneas del archivo
            String sLin;
            // readLine strips the line terminator, so values carry no trailing newline.
            while((sLin=xReader.readLine())!=null){
                //Desglosar la línea en un String[] de datos
                String[] vDat=sLin.split(":");
                if (vDat.length>=2){
                    // Keys may appear in any order, and if one repeats, the last occurrence wins.
                    if (vDat[0].equals("MODASO")) bMODASO=vDat[1].equals("S");
                    else if (vDat[0].equals("ARTSIN")) bARTSIN=vDat[1].equals("S");
                    else if (vDat[0].equals("VENSIN")) bVENSIN=vDat[1].equals("S");
                    else if (vDat[0].equals("MODRES")) bMODRES=vDat[1].equals("S");
                    else if (vDat[0].equals("MEDVEN")) sMEDVEN=vDat[1];
                    else if (vDat[0].equals("PERIMP")) bPERIMP=vDat[1].equals("S");
                    else if (vDat[0].equals("JEFVEN")) bJEFVEN=vDat[1].equals("S");
                    else if (vDat[0].equals("IGNRIE")) bIGNRIE=vDat[1].equals("S");
                    else if (vDat[0].equals("COBNEG")) bCOBNEG=vDat[1].equals("S");
                    else if (vDat[0].equals("ARTAMA")) iARTAMA=Integer.parseInt(vDat[1]);
                    else if (vDat[0].equals("ARTROJ")) iARTROJ=Integer.parseInt(vDat[1]);
                    else if (vDat[0].equals("COBAMA")) iCOBAMA=Integer.parseInt(vDat[1]);
                    else if (vDat[0].equals("COBROJ")) iCOBROJ=Integer.parseInt(vDat[1]);
                    else if (vDat[0].equals("DIARIE")) bDIARIE=vDat[1].equals("S");
                    else if (vDat[0].equals("NETINF")) bNETINF=vDat[1].equals("S");
                    else if (vDat[0].equals("ULTVEN")) bULTVEN=vDat[1].equals("S");
                    else if (vDat[0].equals("BNFGEN")) bBNFGEN=vDat[1].equals("S");
                    else if (vDat[0].equals("IVACER")) bIVACER=vDat[1].equals("S");
                    else if (vDat[0].equals("PERREC")) bPERREC=vDat[1].equals("S");
                    else if (vDat[0].equals("CTRSTK")) bCTRSTK=vDat[1].equals("S");
                    else if (vDat[0].equals("ACTGPS")) bACTGPS=vDat[1].equals("S");
                    else if (vDat[0].equals("DTOMAX")) bDTOMAX=vDat[1].equals("S");
                    else if (vDat[0].equals("BUSPRO")) bBUSPRO=vDat[1].equals("S");
                    else if (vDat[0].equals("VENEFE")) bVENEFE=vDat[1].equals("S")||vDat[1].equals("P");
                    else if (vDat[0].equals("PEDMIN")) iPEDMIN=Integer.parseInt(vDat[1]);
                    else if (vDat[0].equals("IMPRES")) dIMPRES=Double.parseDouble(vDat[1].replace(',','.'));
                    else if (vDat[0].equals("VERTRF")) bVERTRF=vDat[1].equals("S");
                    else if (vDat[0].equals("ENTNET")) bENTNET=vDat[1].equals("S");
                    else if (vDat[0].equals("MARVEN")) bMARVEN=vDat[1].equals("S");
                    else if (vDat[0].equals("FACOLD")) bFACOLD=vDat[1].equals("S");
                    else if (vDat[0].equals("SCNLOT")) bSCNLOT=vDat[1].equals("S");
                    else if (vDat[0].equals("VENAMA")) iVENAMA=Integer.parseInt(vDat[1]);
                    else if (vDat[0].equals("VENROJ")) iVENROJ=Integer.parseInt(vDat[1]);
                }
            }
        }catch(Exception Exc){
            // Settings assigned before the failing line keep their new values.
            bOki=false;
            sError=Exc.toString();
        }finally{
            try{
                // Closed whether or not the read succeeded, with close errors ignored.
                if (xReader!=null) xReader.close();
            }catch(Exception Exc){}
        }
        return bOki;
    }

    /**
     * Writes the same keys LeerBdt reads, one per line with no trailing newline after FICACT, and
     * passes the UTF-8 text through Util.Encrypt before writing.
     */
    public static Boolean GuardarBdt(){
        Boolean bOki=true;
        OutputStream xOutput=null;
        try{
            sError="";
            // FileOutputStream replaces any earlier content of the file.
            xOutput=new FileOutputStream(Global.sPathCFG + sFicBDT);
            xOutput.write(Util.Encrypt((
                    "VENNUM:"+ sVENNUM +"\n"+
                    "VENNOM:"+ sVENNOM +"\n"+
                    "TELKEY:"+ sTELKEY +"\n"+
                    "EMPFIS:"+(bEMPFIS?"S":"N")+"\n"+
                    "VISIMG:"+(bVISIMG?"S":"N")+"\n"+
                    "EMPCOD:"+ sEMPCOD +"\n"+
                    "EMPNOM:"+ sEMPNOM +"\n"+
                    "IPEREM:"+ sIPEREM +"\n"+
                    "IPESEG:"+ sIPESEG +"\n"+
                    "IPELOC:"+ sIPELOC +"\n"+
                    "CNXPOR:"+String.valueOf(iCNXPOR)+"\n"+
                    "MACWIF:"+ sMACWIF +"\n"+
                    "TIMIMP:"+String.valueOf(iTIMIMP)+"\n"+
                    "FICACT:"+ sFICACT).getBytes("UTF-8")));
            // Flushed inside the try so a write error is reported through bOki and sError.
            xOutput.flush();
        }catch(Exception Exc){
            bOki=false;
            sError=Exc.toString();
        }finally{
            try{
                // Closed in finally whether or not the write succeeded.
                if (xOutput!=null) xOutput.close();
            }catch(Exception Exc){}
        }
        return bOki;
    }

    /**
     * Overwrites the plain-text file with every setting LeerCfg reads, booleans written as S or N.
     */
    public static Boolean GuardarCfg(){
        Boolean bOki=true;
        try{
            sError="";
            // FileWriter truncates an existing file, so keys not written below are lost from it.
            BufferedWriter xWriter=new BufferedWriter(new FileWriter(Global.sPathCFG + sFicCFG));
            // The whole text is built first and sent in a single write, with no newline after the
            // last line.
            String sFile=
                    "MODASO:"+(bMODASO ? "S":"N")+"\n"+
                    "ARTSIN:"+(bARTSIN ? "S":"N")+"\n"+
                    "VENSIN:"+(bVENSIN ? "S":"N")+"\n"+
                    "MODRES:"+(bMODRES ? "S":"N")+"\n"+
                    "MEDVEN:"+sMEDVEN+"\n"+
                    "PERIMP:"+(bPERIMP ? "S":"N")+"\n"+
                    "JEFVEN:"+(bJEFVEN ? "S":"N")+"\n"+
                    "IGNRIE:"+(bIGNRIE ? "S":"N")+"\n"+
                    "COBNEG:"+(bCOBNEG ? "S":"N")+"\n"+
                    "ARTAMA:"+String.valueOf(iARTAMA)+"\n"+
                    "ARTROJ:"+String.valueOf(iARTROJ)+"\n"+
                    "COBAMA:"+String.valueOf(iCOBAMA)+"\n"+
                    "COBROJ:"+String.valueOf(iCOBROJ)+"\n"+
                    "DIARIE:"+(bDIARIE ? "S":"N")+"\n"+
                    "NETINF:"+(bNETINF ? "S":"N")+"\n"+
                    "ULTVEN:"+(bULTVEN ? "S":"N")+"\n"+
                    "BNFGEN:"+(bBNFGEN ? "S":"N")+"\n"+
                    "IVACER:"+(bIVACER ? "S":"N")+"\n"+
                    "PERREC:"+(bPERREC ? "S":"N")+"\n"+
                    "CTRSTK:"+(bCTRSTK ? "S":"N")+"\n"+
                    "ACTGPS:"+(bACTGPS ? "S":"N")+"\n"+
                    "DTOMAX:"+(bDTOMAX ? "S":"N")+"\n"+
                    "BUSPRO:"+(bBUSPRO ? "S":"N")+"\n"+
                    "VENEFE:"+(bVENEFE ? "S":"N")+"\n"+
                    "PEDMIN:"+String.valueOf(iPEDMIN)+"\n"+
                    "IMPRES:"+String.valueOf(dIMPRES)+"\n"+
                    "VERTRF:"+(bVERTRF ? "S":"N")+"\n"+
                    "ENTNET:"+(bENTNET ? "S":"N")+"\n"+
                    "MARVEN:"+(bMARVEN ? "S":"N")+"\n"+
                    "FACOLD:"+(bFACOLD ? "S":"N")+"\n"+
                    "SCNLOT:"+(bSCNLOT ? "S":"N")+"\n"+
                    "VENAMA:"+String.valueOf(iVENAMA)+"\n"+
                    "VENROJ:"+String.valueOf(iVENROJ);
            xWriter.write(sFile);
            xWriter.flush();
            // Closing here writes any buffered text that flush left behind.
            xWriter.close();
        }catch(Exception Exc){
            // A failure while opening, writing or closing lands here and is returned as false.
            bOki=false;
            sError=Exc.toString();
        }
        return bOki;
    }
}
