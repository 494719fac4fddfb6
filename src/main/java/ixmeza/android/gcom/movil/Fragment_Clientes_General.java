/*
 * Fills the client's general-data tab from the fragment arguments, copying seven strings (CODIGO,
 * RIF, RAZONSOCIAL, NOMBRE, TELEFONO, EMAIL, CONTACTO) into their text views without parsing them.
 */
package ixmeza.android.gcom.movil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fragment_Clientes_General extends Fragment {
    View rootView;

    public Fragment_Clientes_General() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids below are looked up in this freshly inflated layout, so they must exist in
        // fm_clientes_general or findViewById returns null.
        rootView = inflater.inflate(R.layout.fm_clientes_general, container, false);

        TextView txtCod = (TextView) rootView.findViewById(R.id.txtcgcodiclie);
        TextView txtRif = (TextView) rootView.findViewById(R.id.txtcgrif);
        TextView txtRSo = (TextView) rootView.findViewById(R.id.txtcgrsocial);
        TextView txtNom = (TextView) rootView.findViewById(R.id.txtcgnombre);
        TextView txtCont= (TextView) rootView.findViewById(R.id.txtcgContacto);
        TextView txtTele= (TextView) rootView.findViewById(R.id.txtcgTelefono);
        TextView txtMail= (TextView) rootView.findViewById(R.id.txtcgEmail);

        // getArguments() must be non-null, so the fragment has to be created with a Bundle. A key
        // missing from that Bundle yields null rather than an exception.
        txtCod.setText(getArguments().getString("CODIGO"));
        txtRif.setText(getArguments().getString("RIF"));
        txtRSo.setText(getArguments().getString("RAZONSOCIAL"));
        txtNom.setText(getArguments().getString("NOMBRE"));
        txtTele.setText(getArguments().getString("TELEFONO"));
        txtMail.setText(getArguments().getString("EMAIL"));
        txtCont.setText(getArguments().getString("CONTACTO"));

        return rootView;
    }

}
