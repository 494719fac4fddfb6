/*
 * Holds one selectable payment row: an id, a selection flag and five unnamed text columns, which
 * callers map to the columns they display. Only the id and the flag can change after construction,
 * through their setters.
 */
package ixmeza.android.gcom.movil;

class Lista_Pagos {
    private int id;
    /**
     * The texts are numbered, not named, so what each one holds is fixed by whoever builds the
     * row; this class treats all five alike.
     */
    private String texto1; 
    private String texto2; 
    private String texto3;
    private String texto4;
    private String texto5;
    private boolean bSelec;
    
    /**
     * The selection flag comes second, before the five texts, unlike the field order.
     */
    public Lista_Pagos(int id, boolean bSelec, String texto1, String texto2, String texto3, String texto4, String texto5) {
	this.id = id;
	this.bSelec = bSelec;
	this.texto1 = texto1;
	this.texto2 = texto2;
	this.texto3 = texto3;
	this.texto4 = texto4;
	this.texto5 = texto5;
	
    }

    public String get_texto1() {
	return (texto1);
    }

    public String get_texto2() {
	return (texto2);
    }

    public String get_texto3() {
	return (texto3);
    }

    public String get_texto4() {
	return (texto4);
    }

    public String get_texto5() {
	return (texto5);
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
