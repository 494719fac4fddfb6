/*
 * Abstract list adapter over client entries. It reuses recycled rows, tints each row by whether
 * the client's code is marked visited in the database, and then hands the row to the subclass's
 * onEntrada to fill in the text.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class Lista_Adaptador_Clie extends BaseAdapter {

    private Context contexto;
    private ArrayList<Lista_Cliente> entradas;
    private int R_layout_IdView;

    private LibBD oLibBD = new LibBD();

    public Lista_Adaptador_Clie(Context context, int R_layout_IdView, ArrayList<Lista_Cliente> entradas) {
        super();
        this.contexto = context;
        this.entradas = entradas;
        this.R_layout_IdView = R_layout_IdView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vista = convertView;
        if (vista == null) {
            LayoutInflater vi = (LayoutInflater) contexto
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista = vi.inflate(R_layout_IdView, null);
        }

        String Cliente = entradas.get(position).get_textoCodigo();

        // The database is queried on every getView call, so the tint reflects the current visit
        // state whenever a row is redrawn. Both branches set a color, so a recycled row does not
        // keep a previous client's tint.
        if (oLibBD.Visitado(this.contexto, Cliente )){
            vista.setBackgroundColor(Color.parseColor("#CCFFFF"));
        } else {
            vista.setBackgroundColor(Color.parseColor("#FFFFFF"));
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
        // The position itself serves as the id, so ids shift if the list contents change.
        return position;
    }

    /**
     * Implemented by callers to bind the entry's data into the row; it runs after the background
     * color has been set.
     */
    public abstract void onEntrada(Object entrada, View vistaEntrada);
}
