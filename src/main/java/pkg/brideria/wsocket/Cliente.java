/*
 * Keeps one TCP connection, reads packets on a background thread and hands each one to the
 * listeners, and writes packets in the same framing. Every packet is an 8-byte header of two
 * little-endian ints, the text length and then the file length, followed by the text bytes and
 * then the file bytes, as Paquete.getBytes builds them. A timer shares eEstado with the reader and
 * with Enviar: traffic sets it back to Activo, and each tick moves it one step toward
 * disconnecting. Enviar does nothing until Conectar has opened xSalida, and Desconectar stops the
 * thread, the timer and the socket.
 */
package pkg.brideria.wsocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

public class Cliente implements EventListener {
    private OnConectadoListener onConectadoListener;
    private OnErrorListener onErrorListener;
    private OnPaqueteListener onPaqueteListener;
    private OnBytesListener onBytesListener;
        
    private Socket xSocket;
    private DataInputStream xEntrada;
    private DataOutputStream xSalida;
    private Thread xThread;
    private Timer xTimer;
    public int eEstado=Estado.Inactivo;    

    public boolean bValidado=false;
    
    public interface OnConectadoListener {
        public void onConectado(boolean bCnx);
    }
    public void setOnConectadoListener(OnConectadoListener listener) { onConectadoListener = listener; }
    private void OnConectado(boolean bCnx){ if (onConectadoListener!=null) onConectadoListener.onConectado(bCnx); }
    
    public interface OnErrorListener {
        public void onError(String sErr);
    }
    public void setOnErrorListener(OnErrorListener listener) { onErrorListener = listener; }
    private void OnError(String sErr){ if (onErrorListener!=null) onErrorListener.onError(sErr); }
    
    public interface OnPaqueteListener {
        public void onPaquete(Paquete xPqt);
    }
    public void setOnPaqueteListener(OnPaqueteListener listener) { onPaqueteListener = listener; }
    private void OnPaquete(Paquete xPqt){ if (onPaqueteListener!=null) onPaqueteListener.onPaquete(xPqt); }
    
    public interface OnBytesListener {
        public void onBytes(int iLen, int iTot);
    }
    public void setOnBytesListener(OnBytesListener listener) { onBytesListener = listener; }
    private void OnBytes(int iLen,int iTot){ if (onBytesListener!=null) onBytesListener.onBytes(iLen, iTot); }
    
    public Cliente(){}
    
    /**
     * Closes any earlier connection without sending the disconnect text, then connects with a 5000
     * ms timeout. If connecting fails, the error goes to OnError and neither the thread nor the
     * timer is started.
     */
    public void Conectar(String sIPSer,int iPort){
        try{                                                                 
            if (xSocket!=null) Desconectar(false);            
            xSocket = new Socket();
            xSocket.connect(new InetSocketAddress(sIPSer,iPort),5000);            
            xEntrada= new DataInputStream(new BufferedInputStream(xSocket.getInputStream()));
            xSalida= new DataOutputStream(new BufferedOutputStream(xSocket.getOutputStream()));
            eEstado=Estado.Activo;
            OnConectado(xSocket.isConnected());
            
            xThread = new Thread(new Runnable(){  public void run() { Recibir(); } });
            xThread.start();
            
            xTimer=new Timer();
            xTimer.schedule(new TimerTask(){ public void run() { Conexion(); } },5000,10000);
        }catch(Exception Exc){
            bValidado=false;
            OnError(Exc.toString());
        }                   
    }
    /**
     * With bEnviar set, "@$" is sent before closing so the peer learns of the disconnect.
     * OnConectado(false) fires only when a socket was open, and clearing xSocket ends the loop in
     * Recibir, which tests it on every pass.
     */
    public void Desconectar(boolean bEnviar){
        if (xThread!=null){
            try{xThread.interrupt();}catch(Exception Exc){}
            xThread=null;
        }    
        if (xTimer!=null){
            try{xTimer.cancel();}catch(Exception Exc){}
            xTimer=null;
        }    
        if (xSocket!=null){
            try{if (bEnviar) Enviar("@$");//desconectar
                xSocket.close();
            }catch(Exception Exc){}
            xSocket=null;
            OnConectado(false);
        }    
    } 
   
    /**
     * With no incoming data, a connection that is Activo at the first tick (5 s) becomes Ping. At
     * 15 s it sends "@" and becomes Inactivo, and at 25 s it is closed. Any data received in
     * between resets it to Activo.
     */
    private void Conexion(){
        if (xSocket!=null){
            switch(eEstado){
                case Estado.Activo:
                    eEstado=Estado.Ping;
                    break;
                case Estado.Ping:
                    // This is set before sending because Enviar leaves Inactivo untouched, so only
                    // data read by Recibir can clear it.
                    eEstado=Estado.Inactivo;
                    Enviar("@");//ping
                    break;
                case Estado.Inactivo:
                    Desconectar(true);
                    break;            
            }
        }
    }
    
    /**
     * Reads the header only once 8 bytes are waiting. It then appends body bytes to xBuffer until
     * iEnt reaches iTot = iMsg + iFic. Any exception ends the loop through Desconectar(true).
     */
    private void Recibir(){        
        int iEnt=0;
        int iTot=0;
        int iMsg=0;
        int iFic=0;
        byte[] xRead;
        int iLen;
        ByteArrayOutputStream xBuffer=new ByteArrayOutputStream();
        try{
            while ((xSocket!=null)&&(xSocket.isConnected())){
                iLen=xEntrada.available();
                if (iLen>=8||(iTot>0&&iLen>0)){
                    eEstado=Estado.Activo;
                    if (iTot==0){//Cabecera
                        iMsg=Integer.reverseBytes(xEntrada.readInt());
                        iFic=Integer.reverseBytes(xEntrada.readInt());                        
                        // Rejects negative lengths and sums that would overflow int, since iTot
                        // sizes the reads.
                        if (iMsg<0||iFic<0||iMsg>Integer.MAX_VALUE-iFic) throw new IOException("Cabecera no valida");
                        iTot=iMsg+iFic;
                        // available() also counted the 8 header bytes just read.
                        iLen=iLen-8;//Cabecera
                        xBuffer.reset();
                    }           	
                    // Reads no more than this packet still needs, so the next packet's bytes stay
                    // in the stream for its header. For example, a 5-byte body with 12 bytes
                    // waiting reads 5.
                    if (iLen>iTot-iEnt) xRead=new byte[iTot-iEnt]; else xRead = new byte[iLen];
                    xEntrada.read(xRead);    
                    xBuffer.write(xRead,0,xRead.length);
                    iEnt+=xRead.length;
                    OnBytes(iEnt, iTot);
                    // A header of 0 and 0 gives iTot 0, so an empty Paquete with null Texto and
                    // Fichero is delivered at once.
                    if (iEnt>=iTot){
                        byte[] btDat=xBuffer.toByteArray();
                        Paquete xPqt=new Paquete(iMsg,iFic);                                            
                        if (iMsg>0) System.arraycopy(btDat,0,xPqt.Texto,0,iMsg);
                        if (iFic>0) System.arraycopy(btDat,iMsg,xPqt.Fichero,0,iFic);
                        OnPaquete(xPqt);
                        iEnt-=iTot;
                        iMsg=0;iFic=0;iTot=0;//No seguro/recuperar cabecera 
                        OnBytes(0, 100);
                    }
                }
            }
        }catch(Exception Exc){
            Desconectar(true);
        }
	}   
				
    public void Enviar(String sTxt){
        Paquete xPaquete=new Paquete();  
        xPaquete.setTexto(sTxt);
        Enviar(xPaquete);
    }
    public void Enviar(String sTxt,byte[] BtFic){
        Paquete xPaquete=new Paquete();  
        xPaquete.setTexto(sTxt); 
        xPaquete.Fichero=BtFic;
        Enviar(xPaquete);
    }   
    /**
     * On a write failure it disconnects with bEnviar false, so Desconectar does not write again on
     * the stream that just failed.
     */
    public void Enviar(Paquete xPqt){
        try{
			if (xSalida!=null){
                xSalida.write(xPqt.getBytes());
            	xSalida.flush();
                // A send restores Activo from Ping but leaves Inactivo as it is, so an unanswered
                // ping still ends in a disconnect.
                if (eEstado!=Estado.Inactivo) eEstado=Estado.Activo;
            }
        }catch(Exception Exc){
            Desconectar(false);
            OnError(Exc.toString());
        }
    }
    
}
