/*
 * Holds one client row for display: an image resource id and four text fields, all set once in the
 * constructor and read back through getters, with no setters, so an entry never changes after it
 * is built.
 */
package ixmeza.android.gcom.movil;

class Lista_Cliente {
    private int idImagen;
    private String textoNombre;
    private String textoCiudad; 
    private String textoCodigo;
    private String textoContacto;
    
    public Lista_Cliente(int idImagen, String textoNombre, String textoCiudad,String textoCodigo,String textoContacto) {
	this.idImagen = idImagen;
	this.textoNombre = textoNombre;
	this.textoCiudad = textoCiudad;
	this.textoCodigo = textoCodigo;
	this.textoContacto = textoContacto;	
    }

    public String get_textoNombre() {
	return (textoNombre);
    }

    public String get_textoCiudad() {
	return (textoCiudad);
    }

    public String get_textoCodigo() {
	return (textoCodigo);
    }

    /**
     * Returns textoContacto, the fifth constructor argument; callers must use this getter name
     * exactly as spelled.
     */
    public String get_textoConcacto() {
	return (textoContacto);
    }
    
    public int get_idImagen() {
	return (idImagen);
    }
}
