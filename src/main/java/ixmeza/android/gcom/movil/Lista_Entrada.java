/*
 * Holds one menu entry: an image resource id, a title and a description, all set by the
 * constructor and read back unchanged.
 */
package ixmeza.android.gcom.movil;

class Lista_Entrada {
    private int idImagen;
    private String textoTitulo;
    private String textoDescri; 
    
    public Lista_Entrada(int idImagen, String textoTitulo, String textoDescri) {
	this.idImagen = idImagen;
	this.textoTitulo = textoTitulo;
	this.textoDescri = textoDescri;
    }

    public String get_textoTitulo() {
	return (textoTitulo);
    }

    public String get_textoDescri() {
	return (textoDescri);
    }

    public int get_idImagen() {
	return (idImagen);
    }
}
