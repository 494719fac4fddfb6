/*
 * Fills the client's location tab from the fragment arguments. Seven address strings are shown as
 * given, while the CLONGITUD and CLATITUD strings are parsed and reformatted. The fragment needs a
 * non-null arguments Bundle from whoever creates it.
 */
package ixmeza.android.gcom.movil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Fragment_Clientes_Ubicacion extends Fragment {
    View rootView;

    public Fragment_Clientes_Ubicacion() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_clientes_ubicacion, container, false);

        TextView txtDire1 = (TextView) rootView.findViewById(R.id.txtDirec1);
        TextView txtDire2 = (TextView) rootView.findViewById(R.id.txtDirec2);
        TextView txtDire3 = (TextView) rootView.findViewById(R.id.txtDirec3);
        TextView txtDire4 = (TextView) rootView.findViewById(R.id.txtDirec4);
        TextView txtCodP  = (TextView) rootView.findViewById(R.id.txtCPostal);
        TextView txtCiud  = (TextView) rootView.findViewById(R.id.txtCiudad);
        TextView txtUrba  = (TextView) rootView.findViewById(R.id.txtUrbanizacion);
        TextView txtLong  = (TextView) rootView.findViewById(R.id.txtcuLongitud);
        TextView txtLati  = (TextView) rootView.findViewById(R.id.txtcuLatitud);

        txtDire1.setText(getArguments().getString("DIRE1"));
        txtDire2.setText(getArguments().getString("DIRE2"));
        txtDire3.setText(getArguments().getString("DIRE3"));
        txtDire4.setText(getArguments().getString("DIRE4"));
        txtCodP.setText(getArguments().getString("CODPOSTAL"));
        txtCiud.setText(getArguments().getString("CIUDAD"));
        txtUrba.setText(getArguments().getString("URBA"));


        // Shows at most six decimals, with no grouping, dropped trailing zeros and half-even
        // rounding: -66.9036111 shows as -66.903611, and 10.50 shows as 10.5.
        DecimalFormat formatedos = new DecimalFormat("####.######");
        // Both coordinate strings must be numeric, because a null or non-numeric value makes
        // parseDouble throw and view creation fail.
        Double mlon = Double.parseDouble(getArguments().getString("CLONGITUD"));
        Double mlat = Double.parseDouble(getArguments().getString("CLATITUD"));

        // Formatting uses the default locale's symbols, so the decimal point may appear as a
        // comma.
        txtLong.setText(formatedos.format(mlon));
        txtLati.setText(formatedos.format(mlat));

        return rootView;
    }
}
