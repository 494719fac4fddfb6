/*
 * Abstract adapter for product rows. It highlights products with a positive dPedCaja value and
 * shows a per-product image from the entrada subfolder of the directory passed in, hiding the
 * image view when there is no file.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public abstract class Lista_Adaptador_Prod extends BaseAdapter {

    private Context contexto;
    private ArrayList<Productos> entradas;
    private String sDirectorio;
    private int R_layout_IdView;

    public Lista_Adaptador_Prod(Context context, int R_layout_IdView, ArrayList<Productos> entradas, String sDirectorio) {
        super();
        this.contexto = context;
        this.entradas = entradas;
        this.sDirectorio = sDirectorio;
        this.R_layout_IdView = R_layout_IdView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vista = convertView;
        // Read before inflation because it depends only on the entry. A value above zero gives a
        // light-blue row; zero or less gives a white one.
        Double dPedFactor = entradas.get(position).dPedCaja;
        if (vista == null) {
            LayoutInflater vi = (LayoutInflater) contexto
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista = vi.inflate(R_layout_IdView, null);
        }

        if (dPedFactor > 0) {
            vista.setBackgroundColor(Color.parseColor("#D0F3FF"));
        } else {
            vista.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        ImageView imgProd = (ImageView) vista.findViewById(R.id.imageView4);
        // The image path is sDirectorio/entrada/i<code>.png, so code 1001 looks for i1001.png.
        // GONE lets the row drop the image space, and VISIBLE must be set again because a recycled
        // row may have been hidden earlier.
        String sDirEntrada = sDirectorio + "/" + "entrada";
        String sCodiProd = entradas.get(position).sCodiprod;

        File oFichero = new File(sDirEntrada, "i" + sCodiProd + ".png");
        if (oFichero.exists()) {
            imgProd.setImageURI(Uri.fromFile(oFichero));
            imgProd.setVisibility(View.VISIBLE);
        } else {
            imgProd.setVisibility(View.GONE);
        }

        onEntrada(entradas.get(position), vista);
        return vista;
    }

    @Override
    public int getCount() {
        return entradas.size();
    }

    @Override
    public Object getItem(int position) {
        return entradas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs after the tint and image are applied, so a subclass can still change either.
     */
    public abstract void onEntrada(Object entrada, View vistaEntrada);
}
