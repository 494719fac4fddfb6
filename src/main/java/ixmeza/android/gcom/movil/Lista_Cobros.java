/*
 * Holds one invoice row that can be ticked in a list: an id, the invoice text, date, amount and a
 * selection flag. The setters let a list update a row in place, most often toggling bSelec through
 * setSelected as the user checks or unchecks it.
 */
package ixmeza.android.gcom.movil;

class Lista_Cobros {
    private int id;
    private String sFactura; 
    /**
     * Kept as text, so the class does no parsing, rounding or validation of the amount.
     */
    private String sMonto;
    private String sFecha;
    private boolean bSelec;
    
    
    /**
     * Parameter order is date then amount, the reverse of the field order, and both are Strings,
     * so swapping them still compiles.
     */
    public Lista_Cobros(int id, String sFactura, String sFecha, String sMonto,boolean bSelec) {
	this.id = id;
	this.sFactura = sFactura;
	this.sMonto = sMonto;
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
	return (sMonto);
    }

    public void set_sMonto(String sMonto) {
	this.sMonto = sMonto;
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
