/*
 * Sends a text file to a URL as one HTTP POST and reports whether the server answered 200 OK. The
 * file's lines are gathered into one string and written with writeUTF. On any failure it returns
 * false and leaves the reason in sError for the caller to read.
 */
package pkg.brideria.wsocket;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Upload {
    /**
     * Cleared at the start of each Enviar. After a failed call it holds the status code and
     * message, or the exception's message.
     */
    public String sError="";
    public boolean Enviar(String sUrl,String sFile,String sUsu){
        URL xUrl;        
        HttpURLConnection xConnection=null;
        DataOutputStream xSalida;
        BufferedReader xReader=null;
        StringBuffer xBuffer;
        String sLin;
        boolean bReturn;
        int iCode;
        try{
            sError="";            
            xUrl=new URL(sUrl);
            xConnection=(HttpURLConnection)xUrl.openConnection();
            xConnection.setDoOutput(true);
            xConnection.setDoInput(true);            
            xConnection.setUseCaches(false);
            
            xConnection.setRequestMethod("POST");
            xConnection.setRequestProperty("Connection", "Keep-Alive");
            xConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");                           
            // Lines of the file joined with '#'
            xSalida=new DataOutputStream(xConnection.getOutputStream());                        
            xBuffer= new StringBuffer();
            // Every line gets a trailing '#', so a file with lines a and b is sent as a#b#.
            xReader=new BufferedReader(new FileReader(sFile));
            while ((sLin=xReader.readLine())!=null) xBuffer.append(sLin+"#");                
            // writeUTF writes a 2-byte length prefix and then modified UTF-8, so text that encodes
            // to more than 65535 bytes throws and Enviar returns false.
            xSalida.writeUTF(xBuffer.toString());
            xReader.close();
            xSalida.flush();
            xSalida.close();                        			                
            iCode=xConnection.getResponseCode();    
            // Any other status, including other 2xx codes, counts as a failure.
            if (iCode==HttpURLConnection.HTTP_OK){
                bReturn = true;
            }else{
                bReturn = false;	
                sError=String.valueOf(iCode)+" "+xConnection.getResponseMessage();
            }  				       
        }catch(Exception Ex){
            bReturn = false;
            sError=Ex.getMessage();                
        }finally{
            // Closes the reader again in case an exception skipped the close above; the connection
            // is disconnected on every path.
            if (xReader!=null) try{xReader.close();}catch(Exception Exc){}
            if (xConnection!=null) xConnection.disconnect(); 
            xConnection=null;
        }         
        return bReturn;
    }
}
