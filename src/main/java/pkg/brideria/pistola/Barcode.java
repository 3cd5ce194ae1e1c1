/*
 * Classifies scanned code strings and computes check characters. CodeType picks a type from the
 * first character or the length. For lengths 8, 12, 13 and 14 it accepts the type only when the
 * last digit matches DigitoEAN8 or DigitoEAN13. AjustarEAN14 widens a digit string to 14
 * characters using DigitoEAN13. DigitoEAN8 and DigitoEAN13 skip the input's final character, so
 * callers include its check position.
 */
package pkg.brideria.pistola;

public class Barcode {

    public static final int LOTE   =  1;
    public static final int EAN3   =  3;
    public static final int EAN4   =  4;
    public static final int EAN5   =  5;
    public static final int EAN8   =  8; 
    public static final int EAN12  = 12;
    public static final int EAN13  = 13;
    public static final int EAN14  = 14;
    public static final int EAN39  = 39;
    public static final int EAN128 =128;
    
    /**
     * Holds 44 characters, with '*' last. An entry's index is its value in the code 39 sum, for
     * example '0' is 0 and 'A' is 10.
     */
    private static char[] vcCHR39 = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','-','.',' ','$','/','+','%','*'};
    
    public static int CodeType(CharSequence vcEan) { 
        int iCode = 0;

        // An empty input throws here, because the first character is read before any length test.
        switch (vcEan.charAt(0)) {
            case '#':
                iCode = LOTE;
                break;
            case '*':
                iCode = EAN39;
                break;
    		default:
    		    try {
    		    // Lengths 3, 4 and 5 are accepted without a check digit, and any unlisted length,
    		    // such as 6, becomes EAN128.
    		    switch(vcEan.length()) {
      	        case 3:
                { iCode =   EAN3; break;}
      	        case 4:
                { iCode =   EAN4; break;}
                case 5:
                { iCode =   EAN5; break;}                    
      	        case 8:
      	    	    // A length 8, 12, 13 or 14 whose check digit fails, or which holds a non-digit
      	    	    // character, leaves iCode at 0, which falls back to EAN128 below.
      	    	    if (vcEan.charAt(7) == DigitoEAN8(vcEan)) { iCode = EAN8; }
      	    	    break;
                case 12:
                    // DigitoEAN8 weights the first digit by 3, which for 11 data digits puts
                    // weight 3 on the rightmost data digit, as it does for 7 and 13.
                    if (vcEan.charAt(11) == DigitoEAN8(vcEan)) { iCode = EAN12; }
                break;
                case 13:
                    // With 12 data digits the first digit takes weight 1, so DigitoEAN13 is needed
                    // to keep weight 3 on the rightmost one.
                    if (vcEan.charAt(12) == DigitoEAN13(vcEan)) { iCode = EAN13; }
                break;
                case 14:
                    if (vcEan.charAt(13) == DigitoEAN8(vcEan)) { iCode = EAN14; }
                break;
                default:
                    iCode = EAN128;
                    break;
                    
            }
    		    } catch (NumberFormatException Exc) { }
    	}

    	// Covers a failed check digit and a caught non-digit, since both leave iCode at zero.
    	if (iCode == 0) { iCode = EAN128; }
   
    	return iCode;
    }    
    
    /**
     * Pads to 12 digits, appends their check digit and prefixes a zero, or prefixes zeros to 12 or 13
     * digits. Lengths over 13 return "0".
     */
    public static String AjustarEAN14(String sCOD) {
    	String sRET = "0";
    	
    	switch(sCOD.length()) {
    	case 0:
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	case 5:
    	case 6:
    	case 7:
    	case 8:
    	case 9:
    	case 10:
    	case 11:
    	    for (int i = sCOD.length() ; i < 12 ; i++) {
    	    	sCOD = "0" + sCOD;
    	    }
    	    
    	    // The appended "0" fills the position DigitoEAN13 skips, so all 12 digits are
    	    // weighted. For "123", DigitoEAN13 on "0000000001230" sums 1*1+2*3+3*1=10, which
    	    // yields 0 and the result "00000000001230".
    	    sRET = "0" + sCOD + DigitoEAN13(sCOD + "0");
    	    break;
    	case 12:
    	    sRET = "00" + sCOD;
    	    break;
    	case 13:
    	    sRET = "0" + sCOD;
    	    break;
    	}
    	return sRET;
    }
    
    public static char DigitoEAN8 (CharSequence vcEan) {
    	int iTot = 0; boolean bPar = true;
    	
    	// Skips the last character, which is the check position.
    	for (int i = 0;i < vcEan.length()-1; i++) {
    		if (bPar) {
    			// A non-digit makes Integer.valueOf throw NumberFormatException, which CodeType
    			// catches.
    			iTot += (Integer.valueOf(String.valueOf(vcEan.charAt(i)))) * 3;
    		} else {
    			iTot += (Integer.valueOf(String.valueOf(vcEan.charAt(i)))) * 1;
    		}
    		bPar = (bPar) ? false : true;
    	}
		
    	// A total of 89 gives 10-9=1, while a total of 90 gives 10, which the next line turns into
    	// 0.
    	int iDig = 10-(iTot % 10);
    	if (iDig == 10) { iDig = 0; }
    	
    	return Character.forDigit(iDig, 10);
    }
    
    public static char DigitoEAN13(CharSequence vcEan) {
    	int iTot = 0; boolean bPar = true;
        	
    	// For "4006381333931", weights of 1,3,1,3 and so on over the first 12 digits sum to 89,
    	// giving check digit 1, which matches the last character.
    	for (int i = 0;i < vcEan.length()-1; i++) {
    		if (bPar) {
    			iTot += (Integer.valueOf(String.valueOf(vcEan.charAt(i)))) * 1;
    		} else {
    			iTot += (Integer.valueOf(String.valueOf(vcEan.charAt(i)))) * 3;
    		}
    		bPar = (bPar) ? false : true;
    	}
		
    	int iDig = 10-(iTot % 10);
    	if (iDig == 10) { iDig = 0; }

    	return Character.forDigit(iDig, 10);
    }
    
    public static char DigitoEAN39(CharSequence vcEan) {
    	int iTot = 0;
    	
        for (int i = 0; i < vcEan.length(); i++) {
            if (vcEan.charAt(i) != '*') {
                // Stopping one short of the end skips '*', and a character missing from the table
                // adds nothing. For "*AB*" the sum is 10+11=21.
                for (int j = 0; j < vcCHR39.length-1; j++) {
                    if (vcEan.charAt(i) == vcCHR39[j]) { iTot += j; }
                }
            }
        }
    	
    	// The modulus keeps the index between 0 and 42, so '*' is never returned, and a sum of 21
    	// gives 'L'.
    	return vcCHR39[iTot % 43];
    }    
}
