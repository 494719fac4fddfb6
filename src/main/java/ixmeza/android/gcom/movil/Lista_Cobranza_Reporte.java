/*
 * Holds one line of a collections report: an int key, three text fields and three amounts. All
 * values come through the constructor, and there are no setters. The fields are package-private,
 * so classes in this package can also read or overwrite them directly, without the getters.
 */
package ixmeza.android.gcom.movil;

public class Lista_Cobranza_Reporte {
    /**
     * Numeric key returned by get_nId; it is separate from sId, which get_id returns, so the two
     * getters return different values.
     */
    int id;
    String sTipo; 
    String sId;
    String sDescripcion;
    /**
     * The three amounts are stored exactly as passed; the class never adds, rounds or formats
     * them.
     */
    double dMonto1;
    double dMonto2;
    double dMonto3;
    
    public Lista_Cobranza_Reporte(int id, String sTipo, String sId, String sDescripcion, double dMonto1, double dMonto2, double dMonto3) {
	this.id = id;
	this.sTipo = sTipo;
	this.sId = sId;
	this.sDescripcion = sDescripcion;
	this.dMonto1 = dMonto1;
	this.dMonto2 = dMonto2;
	this.dMonto3 = dMonto3;
    }
    
    
    public int get_nId(){
	
	return(id);
	
    }
    
    public String get_tipo(){
	
	return(sTipo);
	
    }
    
    public String get_id(){
	
	return(sId);
	
    }
    
    public String get_descripcion(){
	
	return(sDescripcion);
	
    }
    
    public double get_monto1(){
	
	return(dMonto1);
	
    }
    
    public double get_monto2(){
	
	return(dMonto2);
	
    }
    
    public double get_monto3(){
	
	return(dMonto3);
	
    }

}
