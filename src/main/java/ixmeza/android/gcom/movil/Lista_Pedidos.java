/*
 * Holds one order summary row: an int id and five numbered text columns, all fixed in the
 * constructor. There are no setters, so refreshing a row means building a new instance.
 */
package ixmeza.android.gcom.movil;

class Lista_Pedidos {
    private int id;
    private String texto1; 
    private String texto2; 
    private String texto3;
    private String texto4;
    private String texto5;
    
    /**
     * The five texts are stored in argument order; for example, the third argument is returned by
     * get_texto3.
     */
    public Lista_Pedidos(int id, String texto1, String texto2, String texto3, String texto4, String texto5) {
	this.id = id;
	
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

    
}
