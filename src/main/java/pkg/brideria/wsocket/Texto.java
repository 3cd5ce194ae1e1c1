/*
 * Builds and parses a delimited message string. Entries in vMSG are joined with ©, and each is
 * either a key÷value pair or a bare command, with array values joining their items with ~. A
 * separate list, vSUB, holds key=value pairs joined with #. For example, Add("a","1") followed by
 * AddArray("b",{"x","y"}) encodes as a÷1©b÷x~y, and decoding that text lets ValorArray("b") return
 * x and y.
 */
package pkg.brideria.wsocket;

import java.util.ArrayList;

public class Texto {    
    private ArrayList<String> vMSG;
    private ArrayList<String> vSUB;
    /*Estructura parte1÷parte2©
    parte2=dato1#dato2~dato3=dato4#dato5
    */
    public Texto(){
        vMSG=new ArrayList<String>();
        vSUB=new ArrayList<String>();
    }
    public boolean ExisteValor(String sCmp){
        boolean bExi=false;
        for (String sDat:vMSG){
            // Matches on the text before the first ÷, so a bare command matches its whole text.
            if (sCmp.compareTo(sDat.split("÷")[0])==0){
                bExi=true;
                break;                    
            }                
        }  
        return bExi;
    }
    /**
     * Returns the first entry whole, including any ÷value part.
     */
    public String Comando(){
        String sVal="";
        if (vMSG.size()>=1)sVal=vMSG.get(0);                      
        return sVal;
    }
    public String Valor(String sCmp){
        String sVal="";
        for (String sDat:vMSG){
            String[] vBus=sDat.split("÷");
            if (sCmp.compareTo(vBus[0])==0){
                // Only the text between the first and second ÷ is returned. A missing key, or an
                // entry with no ÷, gives "".
                if (vBus.length>=2) sVal=vBus[1];
                break;
            }
        }        
        return sVal;
    }    
    public String ValorSub(String sCmp){
        String sVal="";
        for (String sDat:vSUB){
            String[] vBus=sDat.split("=");
            if (sCmp.compareTo(vBus[0])==0){
                if (vBus.length>=2) sVal=vBus[1];
                break;
            }
        }        
        return sVal;
    }    
    public String[] ValorArray(String sCmp){
        String sVal="";            
        String[] vVal;
        sVal=Valor(sCmp);
        // A missing key gives a one-element array holding "".
        vVal=sVal.split("~");
        return vVal;
    }    
    
    public void Add(String sCmd){
        vMSG.add(sCmd);
    }    
    public void Add(String sCmp,String sVal){
        vMSG.add(sCmp+"÷"+sVal);
    }    
    public void AddArray(String sCmp,String[] vVal){
        // An empty array adds no entry, so that key will not exist.
        if (vVal.length>0){
            String sTxt=vVal[0];
            for (int i=1;i<vVal.length;i++) sTxt+="~"+vVal[i];             
            vMSG.add(sCmp+"÷"+sTxt);
         }    
    }  
    public void AddSub(String sCmp,String sVal){
        vSUB.add(sCmp+"="+sVal);
    }      
    public String Encode(){
        String sTxt="";
        if (vMSG.size()>0){
            sTxt=vMSG.get(0);
            for (int i=1;i<vMSG.size();i++){               
                sTxt+="©"+vMSG.get(i);                
            }    
        }    
        return sTxt;
    }
    public String EncodeSub(){
        String sTxt="";       
        if (vSUB.size()>0){
            sTxt=vSUB.get(0);            
            for (int i=1;i<vSUB.size();i++){             
                sTxt+="#"+vSUB.get(i);
            }
        }    
        return sTxt;
    }
    /**
     * Appends to the existing entries; an empty string adds one empty entry.
     */
    public void Decode(String sTxt){
        for (String sMsg:sTxt.split("©")){            
            vMSG.add(sMsg);
        }    
    }
    public void DecodeSub(String sTxt){
       for (String sSub:sTxt.split("#")){
           vSUB.add(sSub);             
       }
    }   
}
