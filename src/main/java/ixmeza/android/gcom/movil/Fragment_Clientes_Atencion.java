/*
 * Shows a client's visit and credit settings from the fragment arguments. Six strings are copied
 * as they are, and LIMICRED is parsed and reformatted as a number. The fragment must be created
 * with a non-null arguments Bundle.
 */
package ixmeza.android.gcom.movil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

public class Fragment_Clientes_Atencion extends Fragment {
    View rootView;

    public Fragment_Clientes_Atencion() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_clientes_atencion, container, false);

        TextView txtDia = (TextView) rootView.findViewById(R.id.txtcadiavisi);
        TextView txtFrec = (TextView) rootView.findViewById(R.id.txtcafrecuencia);
        TextView txtGfre = (TextView) rootView.findViewById(R.id.txtcagfrecuencia);
        TextView txtSecu = (TextView) rootView.findViewById(R.id.txtcasecuencia);
        TextView txtPrec = (TextView) rootView.findViewById(R.id.txtcatprecio);
        TextView txtCred = (TextView) rootView.findViewById(R.id.txtcatdcred);
        TextView txtLCre = (TextView) rootView.findViewById(R.id.txtcatlcred);
        double nLCre;

        txtDia.setText(getArguments().getString("DIAVISI"));
        txtFrec.setText(getArguments().getString("FRECUENCIA"));
        txtGfre.setText(getArguments().getString("GFRECUENCIA"));
        txtSecu.setText(getArguments().getString("SECUENCIA"));
        txtPrec.setText(getArguments().getString("TPRECIO"));
        txtCred.setText(getArguments().getString("DIASCRED"));

        // LIMICRED must be a numeric string, because parseDouble throws on null or non-numeric
        // text and view creation then fails.
        nLCre=Double.parseDouble(getArguments().getString("LIMICRED"));
        // The pattern groups thousands and keeps up to two decimals, dropping trailing zeros:
        // "1234567.891" shows as 1,234,567.89 and "500.10" shows as 500.1. The separator symbols
        // follow the default locale.
        txtLCre.setText(new DecimalFormat("#,###.##").format(nLCre));

        return rootView;
    }
}
