/*
 * Placeholder orders tab whose label also shows uno, a per-instance count of how many times this
 * fragment's view has been built.
 */
package ixmeza.android.gcom.movil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fragment_Pedidos extends Fragment {
    View rootView;
    int uno;

    public Fragment_Pedidos() {
        uno = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_pedidos, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.texto_pedidos);
        textView.setText("Tab seleccionada\n\nPedidos\n\n" + uno);
        // uno is incremented after it is displayed, so the first view shows 0 and the next one
        // shows 1. A new fragment instance starts again at 0.
        uno++;
        return rootView;
    }
}
