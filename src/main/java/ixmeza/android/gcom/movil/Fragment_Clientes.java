/*
 * Placeholder tab that inflates fm_clientes and writes a fixed label into texto_clientes, without
 * reading arguments or data.
 */
package ixmeza.android.gcom.movil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fragment_Clientes extends Fragment {
    View rootView;

    public Fragment_Clientes() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fm_clientes, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.texto_clientes);
        textView.setText("Tab seleccionada\n\nClientes");
        return rootView;
    }
}
