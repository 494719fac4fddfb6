/*
 * Abstract adapter for a collections report list. It colors each recycled or new row by the
 * entry's sTipo value, then delegates filling the row to onEntrada.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class Lista_Adaptador_Cobranza extends BaseAdapter {

    private Context contexto;
    private ArrayList<Lista_Cobranza_Reporte> entradas;
    private int R_layout_IdView;

    public Lista_Adaptador_Cobranza(Context context, int R_layout_IdView, ArrayList<Lista_Cobranza_Reporte> entradas) {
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

        // Mapping: CLIENTES gives #CCFFFF, FACTURA gives #D0F3FF, T. COBRO gives white, and any
        // other type gives #99FFFF. Matching is exact and case-sensitive, and every branch sets a
        // color, so recycled rows are always repainted.
        String Tipo = entradas.get(position).sTipo;

        if (Tipo.equals("CLIENTES")) {
            vista.setBackgroundColor(Color.parseColor("#CCFFFF"));
        } else {
            if (Tipo.equals("FACTURA")){
                vista.setBackgroundColor(Color.parseColor("#D0F3FF"));
            } else {
                if (Tipo.equals("T. COBRO")){
                    vista.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    vista.setBackgroundColor(Color.parseColor("#99FFFF"));
                }
            }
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
        // Position doubles as the item id.
        return position;
    }

    /**
     * Called last in getView, after the tint, with the same entry and view.
     */
    public abstract void onEntrada(Object entrada, View vistaEntrada);
}
