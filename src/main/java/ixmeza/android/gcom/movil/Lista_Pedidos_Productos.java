/*
 * Holds one product line of an order being edited: product code and name, units per box, stock in
 * boxes and units, prices, ordered quantities by box, unit and kilo, tax, two discounts and a line
 * total. The class only stores values. It computes nothing from them, so callers that change
 * quantities or prices must also recompute and set the total. Rows can be built whole through the
 * long constructor, or empty and then filled through the setters.
 */
package ixmeza.android.gcom.movil;

class Lista_Pedidos_Productos {

    private String sCodiprod;
    private String sNombre;
    /**
     * Units per box, stored as an int while the stock and order quantities are doubles.
     */
    private int iUnidCaja;
    private double dExisCajas;
    private double dExisUnida;
    private double dPrecio;
    private String sTprecio;
    private double dPedCaja;
    private double dPedUnid;
    private double dPedKilo;
    private double dPrecioIva;
    private double dImpuesto;
    private double dDes1;
    private double dDes2;
    /**
     * Only this class has dUnidOri; the report variant in this package has no matching field.
     */
    private double dUnidOri;
    /**
     * Stored as given, never derived here; for example, calling set_dPedCaja(3) leaves dTotal
     * unchanged until set_dTotal is called.
     */
    private double dTotal;
    private int id;
  
    /**
     * Leaves the Strings null and every number at zero, so each getter returns null or 0 until its
     * setter has run.
     */
    public Lista_Pedidos_Productos() {
	
    }
    
    /**
     * Argument order differs from field order: dTotal follows dPrecio and comes before sTprecio,
     * and the run of doubles after it can be swapped without a compile error. Callers must pass
     * values in exactly this sequence.
     */
    public Lista_Pedidos_Productos(int id,String sCodiprod ,String sNombre ,int iUnidCaja, double dExisCajas, double dExisUnida, double dPrecio, double dTotal,
	    final String sTprecio, double dPedCaja, double dPedUnid, double dPedKilo, double dPrecioIva, double dImpuesto,final double dDes1, final double dDes2, final double dUnidOri) {
	
	this.id = id;
	this.sCodiprod = sCodiprod;
	this.sNombre = sNombre;
	this.iUnidCaja = iUnidCaja;
	this.dExisCajas = dExisCajas;
	this.dExisUnida = dExisUnida;
	this.dPrecio = dPrecio;
	this.sTprecio = sTprecio;
	this.dPedCaja = dPedCaja;
	this.dPedUnid = dPedUnid;
	this.dPedKilo = dPedKilo;
	this.dPrecioIva = dPrecioIva;
	this.dImpuesto = dImpuesto;
	this.dDes1 = dDes1;
	this.dDes2 = dDes2;
	this.dUnidOri = dUnidOri;
	this.dTotal = dTotal;
	
    }

    public String get_sCodiprod() {
	return (sCodiprod);
    }

    public String get_sNombre() {
	return (sNombre);
    }

    public int get_iUnidCaja() {
	return (iUnidCaja);
    }

    public double get_dExisCajas() {
	return (dExisCajas);
    }

    public double get_dExisUnida() {
	return (dExisUnida);
    }

    public double get_dPrecio() {
	return (dPrecio);
    }
    public double get_dTotal() {
  	return (dTotal);
    }

    public String get_sTprecio() {
	return (sTprecio);
    }

    public double get_dPedCaja() {
	return (dPedCaja);
    }

    public double get_dPedUnid() {
	return (dPedUnid);
    }

    public double get_dPedKilo() {
	return (dPedKilo);
    }

    public double get_dPrecioIva() {
	return (dPrecioIva);
    }

    public double get_dImpuesto() {
	return (dImpuesto);
    }

    public double get_dDes1() {
	return (dDes1);
    }

    public double get_dDes2() {
	return (dDes2);
    }
    
    public double get_dUnidOri() {
	return (dUnidOri);
    }

    public int get_id() {
  	return (id);
      }
 
    public void set_sCodiprod(String sCodiprod) {
  	this.sCodiprod = sCodiprod;
      } 

    public void set_sNombre(String sNombre) {
  	this.sNombre = sNombre;
      } 

    /**
     * Takes an int to match the field; a fractional units-per-box value must be converted by the
     * caller.
     */
    public void set_iUnidCaja(int dato) {
  	this.iUnidCaja = dato;
      } 
    
   
    public void set_dExisCajas(double dExisCajas) {
  	this.dExisCajas = dExisCajas;
      } 
    
    
    public void set_dExisUnida(double dExisUnida) {
  	this.dExisUnida = dExisUnida;
      } 
    
    public void set_dPrecio(double dPrecio) {
  	this.dPrecio = dPrecio;
      } 
    
    public void set_sTprecio(String sTprecio) {
  	this.sTprecio = sTprecio;
      } 
    
    public void set_dTotal(double dato) {
  	this.dTotal = dato;
      } 
    
    public void set_dPedCaja(double dPedCaja) {
  	this.dPedCaja = dPedCaja;
      } 
    
    public void set_dPedUnid(double dPedUnid) {
  	this.dPedUnid = dPedUnid;
      } 
    
    public void set_dPedKilo(double dPedKilo) {
  	this.dPedKilo = dPedKilo;
      } 
    
    public void set_dPrecioIva(double dPrecioIva) {
  	this.dPrecioIva = dPrecioIva;
      } 
    
    public void set_dImpuesto(double dImpuesto) {
  	this.dImpuesto = dImpuesto;
      } 
    
    public void set_dDes1(double dDes1) {
  	this.dDes1 = dDes1;
      } 
    
    public void set_dDes2(double dDes2) {
  	this.dDes2 = dDes2;
      } 
    /**
     * Only this setter writes dUnidOri after construction; the long constructor is the only other
     * place that sets it.
     */
    public void set_dUnidOri(double dato) {
    	this.dUnidOri = dato;
        } 
    
    public void set_id(int id) {
  	this.id = id;
      } 
    
   
    
}
