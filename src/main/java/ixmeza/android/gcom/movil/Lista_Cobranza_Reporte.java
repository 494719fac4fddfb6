package ixmeza.android.gcom.movil;

/**
 * Report row. The fields have package access, so code in this package can read or overwrite them
 * directly, not only through the getters.
 */
public class Lista_Cobranza_Reporte {
    int id;
    String sTipo; 
    String sId;
    String sDescripcion;
    double sMonto1;
    double sMonto2;
    double sMonto3;
    
    public Lista_Cobranza_Reporte(int id, String sTipo, String sId, String sDescripcion, double sMonto1, double sMonto2, double sMonto3) {
	this.id = id;
	this.sTipo = sTipo;
	this.sId = sId;
	this.sDescripcion = sDescripcion;
	this.sMonto1 = sMonto1;
	this.sMonto2 = sMonto2;
	this.sMonto3 = sMonto3;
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
	
	return(sMonto1);
	
    }
    
    public double get_monto2(){
	
	return(sMonto2);
	
    }
    
    public double get_monto3(){
	
	return(sMonto3);
	
    }

}
