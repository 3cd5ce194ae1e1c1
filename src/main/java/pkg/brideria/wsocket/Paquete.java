/*
 * Holds a packet's text and file bytes and serializes them in the framing Cliente reads: two
 * little-endian int lengths, then the text, then the file.
 */
package pkg.brideria.wsocket;

import java.nio.ByteBuffer;

public class Paquete {
    public byte[] Texto;
    public byte[] Fichero;
    
    public Paquete(){}
    /**
     * A zero length leaves that array null.
     */
    public Paquete(int iMsg,int iFic){
        if (iMsg>0) Texto= new byte[iMsg];
        if (iFic>0) Fichero=new byte[iFic];
    }
    
    public String getTexto(){
        try{
            if (this.Texto==null) return "";
            
            String sTxt="";        
            for (int i=0;i<this.Texto.length;i++) {
                // Each byte maps to a char from 0 to 255, so byte -23 becomes char 233.
                if (this.Texto[i]<0) sTxt+=(char)(this.Texto[i]+256);
                else sTxt+=(char)this.Texto[i];
            }                 
                                
            return sTxt;
        }catch(Exception Exc){
            return this.Texto.toString();        
        }
        
    }
    public void setTexto(String sTxt) {
        try{
            // Only the low 8 bits of each char are kept. A null sTxt throws here, which leaves
            // Texto null.
            this.Texto = new byte[sTxt.length()];    
            for (int i=0;i<sTxt.length();i++) this.Texto[i]=(byte)sTxt.charAt(i);                                      
            
        }catch(Exception Exc){            
            this.Texto=null;
        }        
    }  
            
    public byte[] getBytes(){
        int iTxt=0;
        int iFic=0;
        if (this.Texto!=null) iTxt=this.Texto.length;
        if (this.Fichero!=null) iFic=this.Fichero.length;       
        // For example, Texto "ab" with no file gives 10 bytes: 02 00 00 00, then 00 00 00 00, then
        // the two text bytes. reverseBytes turns ByteBuffer's big-endian ints into little-endian
        // ones.
        ByteBuffer btPqt=ByteBuffer.allocate(8+iTxt+iFic);
        btPqt.putInt(Integer.reverseBytes(iTxt));
        btPqt.putInt(Integer.reverseBytes(iFic));
        if (this.Texto!=null) btPqt.put(this.Texto);
        if (this.Fichero!=null) btPqt.put(this.Fichero);                
        return btPqt.array();
    }
    
}
