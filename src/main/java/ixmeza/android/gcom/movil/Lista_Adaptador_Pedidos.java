/*
 * Abstract adapter for an orders report in which one list mixes several kinds of rows, told apart
 * by the entry's sId. A 9-character id is an order header, "RT" is a grand-total row, and "PSE"
 * and "PCE" are rows with the order and client labels hidden. Anything else is a product line.
 * getView sets the background and label texts for that kind before onEntrada fills in the values.
 * Product lines also query LibBD for stock and turn pink when it is zero or less.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class Lista_Adaptador_Pedidos extends BaseAdapter {

    private Context contexto;
    private ArrayList<Lista_Pedidos_Reporte> entradas;
    private int R_layout_IdView;

    LibBD oLibBD = new LibBD();

    public Lista_Adaptador_Pedidos(Context context, int R_layout_IdView, ArrayList<Lista_Pedidos_Reporte> entradas) {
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

        // Looked up on every call. The layout given to the constructor must contain all six ids,
        // since their texts are set without null checks.
        TextView mLabel     =   (TextView) vista.findViewById(R.id.txtnumepedi);
        TextView lblCliente =   (TextView) vista.findViewById(R.id.lbldescripcion);
        TextView txtCliente =   (TextView) vista.findViewById(R.id.txtdescripcion);
        TextView txtTprecio =   (TextView) vista.findViewById(R.id.labeltprecio);
        TextView lblSubtotal=   (TextView) vista.findViewById(R.id.lblprecio);
        TextView lblTprecio =   (TextView) vista.findViewById(R.id.lblmontoprod);

        String Producto = entradas.get(position).sId;
        // A recycled view may come from a "PSE" or "PCE" row, which hides these two labels.
        mLabel.setVisibility(View.VISIBLE);
        lblCliente.setVisibility(View.VISIBLE);

        // Only the length is checked, and it is tested before the RT, PSE and PCE comparisons. Any
        // 9-character id, e.g. "000012345", is treated as an order header.
        if (Producto.length() == 9){

            vista.setBackgroundColor(Color.parseColor("#E6F7FF"));
            mLabel.setText("Pedido: "+entradas.get(position).sId);
            lblCliente.setText("Cliente");
            txtTprecio.setText("TP: ");
            lblSubtotal.setText("Subtotal");
            lblTprecio.setText("Total");

        } else
        {

            // The RT row reuses the header background but labels the count field NP instead of TP.
            if (Producto.equals("RT"))
            {
                vista.setBackgroundColor(Color.parseColor("#E6F7FF"));
                mLabel.setText(entradas.get(position).sId);
                lblCliente.setText("RESUMEN TOTAL");
                txtTprecio.setText("NP: ");
                lblSubtotal.setText("Subtotal");
                lblTprecio.setText("Total");

            } else
            {
                // Default for all remaining kinds. PSE overrides it with pink below, while PCE
                // keeps this green.
                vista.setBackgroundColor(Color.parseColor("#F2FFE6"));
                txtTprecio.setText("");
                mLabel.setText("");
                lblSubtotal.setText("Subtotal");
                lblTprecio.setText("Total");

                if (Producto.equals("PSE")) {
                    mLabel.setVisibility(View.GONE);
                    lblCliente.setVisibility(View.GONE);
                    txtCliente.setText(entradas.get(position).sNombre);
                    vista.setBackgroundColor(Color.parseColor("#FFE6EA"));

                } else if (Producto.equals("PCE")) {
                    mLabel.setVisibility(View.GONE);
                    lblCliente.setVisibility(View.GONE);
                    txtCliente.setText(entradas.get(position).sNombre);

                } else {
                    // Product lines switch the key from sId to sCodiprod, and that code is what
                    // the stock lookup receives.
                    Producto = entradas.get(position).sCodiprod;
                    Double dUnidades  = oLibBD.ExistUnidaOriginal(this.contexto, Producto);
                    // Zero or negative units paint the row pink; otherwise the green set above
                    // stays. For example, 0.0 units gives #FFE6EA and 5.0 keeps #F2FFE6.
                    if (dUnidades <= 0) {vista.setBackgroundColor(Color.parseColor("#FFE6EA"));}
                    lblCliente.setText("Descripción");
                    txtTprecio.setText("TP: ");
                    lblSubtotal.setText("Precio");
                    lblTprecio.setText("Monto");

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
        return position;
    }

    public abstract void onEntrada(Object entrada, View vistaEntrada);
}
