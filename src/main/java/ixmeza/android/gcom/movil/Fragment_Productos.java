/*
 * Placeholder products tab that inflates fm_productos and sets a fixed label in texto_productos,
 * without reading arguments or data.
 */
package ixmeza.android.gcom.movil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fragment_Productos extends Fragment {
    View rootView;

    public Fragment_Productos() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view unattached so the fragment manager can place it in container.
        rootView = inflater.inflate(R.layout.fm_productos, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.texto_productos);
        textView.setText("Tab seleccionada\n\nProductos");
        return rootView;
    }

}
