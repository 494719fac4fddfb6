/*
 * Lists today's payment rows in TCOBROS_DET for one client and lets the user tick rows and delete
 * them. onCreate takes the client code from the "codigo" extra. displayListView then queries rows
 * for that client and today's date string, turns each type code into a label through
 * BuscarTipoDepago, and hands unselected Lista_Pagos rows to MyCustomAdapter. Checkbox clicks in
 * the adapter write the selected flag back onto those row objects. The delete menu item runs
 * FiltrarPagosEliminar, which copies ticked rows into ArrayTiPagos, then EliminarPagos, which maps
 * each label back to its code and deletes matching rows; the activity returns RESULT_OK and closes
 * only when both succeed.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class Pagos extends AppCompatActivity {
    /**
     * Static, so every instance shares it; it is passed to setResult only after a successful
     * delete.
     */
    private static int OK_RESULT_CODE = RESULT_OK;
    final Utiles Utilidad = new Utiles();
    /**
     * Client code bound in the list query and in every delete; it stays empty when the extras
     * cannot be read, because onCreate catches that exception.
     */
    private  String _sCodigo = "";
    /**
     * Set in displayListView; its own list carries the selected flags that FiltrarPagosEliminar
     * reads.
     */
    MyCustomAdapter AdaptadorDatos = null;
    /**
     * Rows chosen for deletion, rebuilt by FiltrarPagosEliminar on each delete request and read by
     * EliminarPagos.
     */
    ArrayList<Pago_Pagos> ArrayTiPagos = new ArrayList<Pago_Pagos>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagos);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Pagos");
        actionBar.setSubtitle("Lista de Pagos");
        actionBar.setDisplayHomeAsUpEnabled(true);
        try {
            Bundle parametros = this.getIntent().getExtras();
            // getExtras returns null when the intent has no extras; the exception is caught below
            // and the list still loads, filtered on an empty client code.
            _sCodigo = parametros.getString("codigo");
        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Pagos(onCreate): " + e.getMessage());
        }

        displayListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_pagos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu6_eliminar) {
            // The && short-circuits, so EliminarPagos runs only after at least one row was ticked,
            // and the activity closes only when it also returns true.
            if (FiltrarPagosEliminar() && EliminarPagos()) {
                setResult(OK_RESULT_CODE);
                finish();
            }
            // The item is reported handled even when nothing was deleted, so the screen stays open
            // with the list unchanged.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayListView() {
        ArrayList<Lista_Pagos> ListFactura = new ArrayList<>();
        try {
            Date fechahoy = new Date();
            // EliminarPagos builds this string the same way, so listed rows and deleted rows are
            // matched on the same CBROD_FECHA value.
            String sFechaHoy = Utilidad.FormatearFechaString(fechahoy, "/", 6);

            String sSQL = "";
            String[] args = null;

            // The column order fixes the cursor indexes 0 to 4 read in the loop.
            sSQL = "SELECT CBROV_NUMDOC,CBROV_IDBANCO,CBROD_FECDOC,CBRON_MONTO,CBROV_TIPOCOBR ";
            sSQL += "FROM TCOBROS_DET ";
            sSQL += "WHERE CBROV_IDCLIENTE=? AND CBROD_FECHA=?";

            args = new String[]{_sCodigo, sFechaHoy};
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery(sSQL, args);

            // With no matching rows the loop is skipped and the adapter gets an empty list.
            if(cursor.moveToFirst()) {
                int nlin = 1;
                do{
                    String sNumero = cursor.getString(0);
                    String sBanco = cursor.getString(1);
                    String sFecha = cursor.getString(2);
                    Double dMonto = cursor.getDouble(3);
                    // %.2f follows the default locale, so 12.5 may come out as "12,50"; replacing
                    // the comma gives "12.50" either way, and the format adds no grouping
                    // separators.
                    String sMonto = String.format("%.2f", dMonto).replace(',', '.');
                    String sTipo = cursor.getString(4);
                    // The row keeps the label, not the code, and EliminarPagos later compares
                    // against these exact labels.
                    sTipo = BuscarTipoDepago(sTipo);
                    ListFactura.add(new Lista_Pagos(nlin, false, sNumero, sBanco, sFecha, sMonto, sTipo));
                    nlin++;
                }while (cursor.moveToNext());
                cursor.close();
                db.close();
            }
            // Built even for an empty list, so FiltrarPagosEliminar has a list to scan once this
            // point is reached.
            AdaptadorDatos = new MyCustomAdapter(this,R.layout.plantilla_datos_pagos, ListFactura);
            ListView listView = (ListView) findViewById(R.id.listView1);
            // Assign adapter to ListView
            listView.setAdapter(AdaptadorDatos);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View view,
                                        int position, long id) {
                    Lista_Pagos pago = (Lista_Pagos) listView.getItemAtPosition(position);
                }
            });
        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Pagos(displayListView): " + e.getMessage());
        }
    }

    /**
     * Maps a stored type code to its label, e.g. "TR" gives "Transferencia". An unknown code gives
     * "", and a null code throws inside the try, which is caught and also yields "".
     */
    protected String BuscarTipoDepago(String sDoc) {
        String sTipo = "";
        try {
            if (sDoc.equals("01")) {
                sTipo = "Efectivo";
            } else if (sDoc.equals("02")) {
                sTipo = "Cheque";
            } else if (sDoc.equals("03")) {
                sTipo = "Depósito";
            } else if (sDoc.equals("TR")) {
                sTipo = "Transferencia";
            } else if (sDoc.equals("RT")) {
                sTipo = "Retención";
            }  else if (sDoc.equals("CT")) {
                sTipo = "C. Ticket";
            }
        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Pagos(BuscarTipoDepago): " + e.getMessage());
        }
        return sTipo;
    }

    /**
     * Deletes rows for the current client and today's date, one delete per entry in ArrayTiPagos,
     * with the WHERE clause chosen by the entry's label. The loop stops at the first delete that
     * reports no affected rows and returns false. An exception is passed to Utilidad.Wait, and the
     * method then returns bResult as it stood.
     */
    protected boolean EliminarPagos() {
        boolean bResult = true;
        try {
            Date fechahoy = new Date();
            String sFechaHoy = Utilidad.FormatearFechaString(fechahoy, "/", 6);

            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            int nres = 0;
            for (int i = 0; i < ArrayTiPagos.size(); i++) {
                String sTipo = ArrayTiPagos.get(i).sTipo;
                String sNumero = ArrayTiPagos.get(i).sNumero;
                String sBanco = ArrayTiPagos.get(i).sBanco;

                // Each label is mapped back to the code BuscarTipoDepago turned it from, so the
                // two lists must stay in step. Efectivo and C. Ticket match only on client, date
                // and type, so one selected row removes every row of that type for the client
                // today. Cheque, Depósito and Transferencia also match on number and bank, and
                // Retención on number.
                if (sTipo.equals("Efectivo")) {
                    nres = db.delete("TCOBROS_DET", "CBROV_IDCLIENTE=? AND CBROD_FECHA=? AND CBROV_TIPOCOBR=?", new String[]{_sCodigo, sFechaHoy, "01"});
                } else if (sTipo.equals("Cheque")) {
                    nres = db.delete("TCOBROS_DET", "CBROV_IDCLIENTE=? AND CBROD_FECHA=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=? AND CBROV_IDBANCO=?", new String[]{_sCodigo, sFechaHoy, "02", sNumero, sBanco});
                } else if (sTipo.equals("Depósito")) {
                    nres = db.delete("TCOBROS_DET", "CBROV_IDCLIENTE=? AND CBROD_FECHA=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=? AND CBROV_IDBANCO=?", new String[]{_sCodigo, sFechaHoy, "03", sNumero, sBanco});
                } else if (sTipo.equals("Transferencia")) {
                    nres = db.delete("TCOBROS_DET", "CBROV_IDCLIENTE=? AND CBROD_FECHA=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=? AND CBROV_IDBANCO=?", new String[]{_sCodigo, sFechaHoy, "TR", sNumero, sBanco});
                } else if (sTipo.equals("Retención")) {
                    nres = db.delete("TCOBROS_DET", "CBROV_IDCLIENTE=? AND CBROD_FECHA=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=?", new String[]{_sCodigo, sFechaHoy, "RT", sNumero});
                } else if (sTipo.equals("C. Ticket")) {
                    nres = db.delete("TCOBROS_DET", "CBROV_IDCLIENTE=? AND CBROD_FECHA=? AND CBROV_TIPOCOBR=?", new String[]{_sCodigo, sFechaHoy, "CT"});
                }
                if (nres <= 0) {
                    Utilidad.Wait(getApplicationContext(), "Error al eliminar");
                    bResult = false;
                    break;
                }
            }
        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Pagos(EliminarPagos): " + e.getMessage());
        }
        // The success message appears only when no delete came back empty.
        if (bResult) Utilidad.Wait(getApplicationContext(), "Pagos Eliminados");
        return bResult;
    }

    /**
     * Copies every ticked row into ArrayTiPagos with its list position and its five texts. It
     * returns false with a message when no row is ticked.
     */
    private boolean FiltrarPagosEliminar() {
        boolean bResult = true;
        try {
            ArrayList<Lista_Pagos> ListFactura = AdaptadorDatos.ListFactura;
            // Cleared first so rows picked in an earlier attempt are not deleted again.
            ArrayTiPagos.clear();
            int nres = 0;
            for (int i = 0; i < ListFactura.size(); i++) {
                Lista_Pagos factura = ListFactura.get(i);

                if (factura.isSelected()) {
                    // The texts pass in the order of the Lista_Pagos getters, so number, bank and
                    // type land in the fields that EliminarPagos reads.
                    ArrayTiPagos.add(new Pago_Pagos(i,factura.get_texto1(),factura.get_texto2(),
                            factura.get_texto3(),factura.get_texto4(),factura.get_texto5()));
                    nres++;
                }
            }
            if (nres <= 0) {
                bResult = false;
                Utilidad.Wait(getApplicationContext(), "No se han seleccionado pagos a eliminar");
            }
        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Pagos(FiltrarPagosEliminar): " + e.getMessage());
        }
        return bResult;
    }

    /**
     * Array adapter that renders each row into plantilla_datos_pagos and lets the row's checkbox
     * toggle that row's selected flag.
     */
    private class MyCustomAdapter extends ArrayAdapter<Lista_Pagos> {
        private ArrayList<Lista_Pagos> ListFactura;

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Lista_Pagos> ListFactura) {
            super(context, textViewResourceId, ListFactura);
            // addAll copies references, so this list holds the same Lista_Pagos objects as the one
            // given to super, and flags set through the checkboxes are seen by
            // FiltrarPagosEliminar.
            this.ListFactura = new ArrayList<Lista_Pagos>();
            this.ListFactura.addAll(ListFactura);
        }

        private class ViewHolder {
            TextView numero;
            TextView banco;
            TextView fecha;
            TextView monto;
            TextView tipo;
            CheckBox id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            try {
                // Only a new view is inflated and wired; a recycled one brings its holder in its
                // tag.
                if (convertView == null) {
                    LayoutInflater vi = (LayoutInflater) Pagos.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.plantilla_datos_pagos, null);

                    holder = new ViewHolder();

                    //DEFINIR COMPONENTES
                    holder.numero = (TextView) convertView.findViewById(R.id.txtpagnumero);
                    holder.banco = (TextView) convertView.findViewById(R.id.txtpagbanco);
                    holder.fecha = (TextView) convertView.findViewById(R.id.txtpagfecha);
                    holder.monto = (TextView) convertView.findViewById(R.id.txtpagmonto);
                    holder.tipo = (TextView) convertView.findViewById(R.id.txtpagtipo);
                    holder.id = (CheckBox) convertView.findViewById(R.id.chkselect);

                    convertView.setTag(holder);

                    // Wired once per inflated view. It reads the row from the checkbox tag, which
                    // every bind resets, so a recycled view updates the row it currently shows.
                    holder.id.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            CheckBox cb = (CheckBox) v;
                            Lista_Pagos factura = (Lista_Pagos) cb.getTag();
                            factura.setSelected(cb.isChecked());

                        }
                    });
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                Lista_Pagos factura = ListFactura.get(position);
                holder.numero.setText(factura.get_texto1());
                holder.banco.setText(factura.get_texto2());
                holder.fecha.setText(factura.get_texto3());
                holder.monto.setText(factura.get_texto4());
                holder.tipo.setText(factura.get_texto5());
                // setChecked does not fire the click listener, so restoring the box from the row's
                // flag never changes the flag.
                holder.id.setChecked(factura.isSelected());
                holder.id.setTag(factura);

            }catch(Exception e) {
                Utilidad.Wait(getApplicationContext(), "Error Pagos(getView): " + e.getMessage());
            }
            return convertView;
        }
    }
}
