/*
 * Abstract adapter for suggested products. It tints a row light blue when its suggested units are
 * above zero and white otherwise, then lets the subclass bind the row through onEntrada.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class Lista_Adaptador_Sug extends BaseAdapter {

    private Context contexto;
    private ArrayList<Productos_Sugerido> entradas;
    private int R_layout_IdView;

    public Lista_Adaptador_Sug(Context context, int R_layout_IdView, ArrayList<Productos_Sugerido> entradas) {
        super();
        this.contexto = context;
        this.entradas = entradas;
        this.R_layout_IdView = R_layout_IdView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vista = convertView;
        // The Integer is unboxed in the comparison below. For example, 3 gives #D0F3FF and 0 gives
        // white; both branches reset the color on recycled rows.
        Integer iUnidSuge = entradas.get(position).get_dUnidSuge();
        if (vista == null) {
            LayoutInflater vi = (LayoutInflater) contexto
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vista = vi.inflate(R_layout_IdView, null);
        }

        if (iUnidSuge > 0) {
            vista.setBackgroundColor(Color.parseColor("#D0F3FF"));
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
        // Position is used as the item id.
        return position;
    }

    public abstract void onEntrada(Object entrada, View vistaEntrada);
}
