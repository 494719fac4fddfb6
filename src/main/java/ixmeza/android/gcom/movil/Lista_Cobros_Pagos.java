/*
 * Holds one payment row tied to an invoice, keeping the paid amount and the invoice amount as raw
 * text. Both amount getters parse the stored text and return it formatted to two decimals. The
 * setters, including setSelected, let a list update a row in place.
 */
package ixmeza.android.gcom.movil;

class Lista_Cobros_Pagos {
    private int id;
    private String sFactura; 
    private String sMonto;
    private String sMontoFac;
    private String sFecha;
    private boolean bSelec;
    
    
    /**
     * As in the sibling class, date comes before the two amount strings, and all are Strings, so a
     * wrong order compiles silently.
     */
    public Lista_Cobros_Pagos(int id, String sFactura, String sFecha,String sMonto, String sMontoFac, boolean bSelec) {
	this.id = id;
	this.sFactura = sFactura;
	this.sMonto = sMonto;
	this.sMontoFac = sMontoFac;
	this.sFecha = sFecha;
	this.bSelec = bSelec;
    }

    public String get_sFactura() {
	return (sFactura);
    }

    public void set_sFactura(String sFactura) {
	this.sFactura = sFactura;
    }

    public String get_sMonto() {
	
	
	// Swaps every comma for a dot so that "1234,5" parses as 1234.5, then formats it as "1234.50"
	// using the default locale's decimal mark. A null amount throws NullPointerException; text
	// such as "1.234,50" becomes "1.234.50" and throws NumberFormatException.
	return (String.format("%.2f",Double.valueOf(sMonto.replaceAll(",", "."))));
	
    }

    public void set_sMonto(String sMonto) {
	this.sMonto = sMonto;
    }
    
    public String get_sMontoFac() {
	
	// Applies the same comma-to-dot parse and two-decimal formatting to the invoice amount; for
	// example, "980" gives "980.00".
	return (String.format("%.2f",Double.valueOf(sMontoFac.replaceAll(",", "."))));
	
    }

    public void set_sMontoFac(String sMontoFac) {
	this.sMontoFac = sMontoFac;
    }

  

    public String get_sFecha() {
	return (sFecha);
    }

    public void set_sFecha(String sFecha) {
	this.sFecha = sFecha;
    }

    public int get_id() {
	return (id);
    }

    public void set_id(int id) {
	this.id = id;
    }
    public boolean isSelected() {
	return(bSelec);
    }
    
  

    
    public void setSelected(boolean Selected) {
	bSelec = Selected;
    }
    

}
