/*
 * Shows one client's balance figures: the amount collected today, the number of documents and the
 * pending balance. onCreate reads the client code from the intent extra codigo into _sCodigo,
 * which all three query methods bind, so it must be set before they run. Each query works on rows
 * grouped by client and falls back to 0 when nothing matches or the query fails.
 */
package ixmeza.android.gcom.movil;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Date;

public class Saldo extends AppCompatActivity {
    final Utiles Utilidad = new Utiles();
    /**
     * Client id bound as the first parameter of every query, filled from the intent extra codigo
     * in onCreate.
     */
    private String _sCodigo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saldo);
        ActionBar vActionBar = getSupportActionBar();
        vActionBar.setTitle("Saldo");
        vActionBar.setSubtitle("Saldo");
        vActionBar.setDisplayHomeAsUpEnabled(true);
        try {
            Bundle Parametros = this.getIntent().getExtras();
            _sCodigo = Parametros.getString("codigo");
            Date d = new Date();
            // Today's date as formatted by Utiles; BuscarCobrado matches it exactly against
            // CBROD_FECHA, so both must use the same format.
            String _sFecha = Utilidad.FormatearFechaString(d, "/", 6);

            TextView _sSaldoCobrado = (TextView) findViewById(R.id.lblsaldocob);
            TextView _sSaldoDi = (TextView) findViewById(R.id.txtsaldocd);
            TextView _sSaldoDocu = (TextView) findViewById(R.id.txtsaldond);
            TextView _sSaldoPen = (TextView) findViewById(R.id.txtsaldos);

            double _dSaldoCobrado = BuscarCobrado(_sFecha);
            double _dSaldoDocu = BuscarDocumentos();
            // The sum of the documents' balances before today's collections (DOCUN_OSALDO) minus
            // today's collections. For example, 500.0 - 120.0 = 380.0.
            double _dSaldoPendiente = BuscarPendiente() - _dSaldoCobrado;

            _sSaldoDi.setText(String.valueOf(_dSaldoCobrado));
            _sSaldoDocu.setText(String.valueOf(_dSaldoDocu));
            _sSaldoPen.setText(String.valueOf(_dSaldoPendiente));
        } catch (Exception Ex) {
            Utilidad.Wait(getApplicationContext(), "Error Saldo(onCreate): " + Ex.getMessage());
        }
    }

    //Boton layout
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Guardar o info de Saldo
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The save item only closes the screen; nothing is written.
            case R.id.menu7_guardar:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Because of GROUP BY, a client with no collections on that date yields no row, so moveToFirst
     * fails and 0.0 is returned; two payments of 50.0 and 70.0 give 120.0.
     */
    protected double BuscarCobrado(String _sFecha) {
        Double _dMonto = 0.0;
        try {
            String[] _Parametros = new String[]{_sCodigo, _sFecha};
            String sql = "SELECT SUM(CBRON_MONTO) as monto FROM TCOBROS_DET WHERE "
                    + "CBROV_IDCLIENTE=? AND CBROD_FECHA=?"
                    + " GROUP BY CBROV_IDCLIENTE";
            DatabaseManager.initializeInstance(getApplicationContext());
            // The manager is initialized with the application context before getInstance, and the
            // database is closed again after the cursor.
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            Cursor c = db.rawQuery(sql, _Parametros);
            if (c != null) {
                if (c.moveToFirst()) {
                    _dMonto = c.getDouble(0);
                }
            }
            c.close();
            db.close();
        } catch (Exception Ex) {
            Utilidad.Wait(getApplicationContext(), "Error Saldo(BuscarCobrado): " + Ex.getMessage());
        }
        return _dMonto;
    }

    /**
     * Same pattern as BuscarCobrado without the date filter: the sum of DOCUN_OSALDO over all the
     * client's documents, or 0.0 when there are none.
     */
    protected double BuscarPendiente() {
        Double _dMonto = 0.0;
        try {
            String[] _Parametros = new String[]{_sCodigo};
            String sql = "SELECT SUM(DOCUN_OSALDO) as monto FROM TDOCUMENTOS WHERE "
                    + "DOCUV_IDCLIENTE=?"
                    + " GROUP BY DOCUV_IDCLIENTE";
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            Cursor c = db.rawQuery(sql, _Parametros);
            if (c != null) {
                if (c.moveToFirst()) {
                    _dMonto = c.getDouble(0);
                }
            }
            c.close();
            db.close();
        } catch (Exception Ex) {
            Utilidad.Wait(getApplicationContext(), "Error Saldo(BuscarPendiente): " + Ex.getMessage());
        }
        return _dMonto;
    }

    /**
     * SUM(1) over the grouped rows counts the client's documents; the count is read as text and
     * parsed, so three documents give 3.0, and no documents means no row and 0.
     */
    private double BuscarDocumentos() {
        double _iCantidad = 0;
        try {
            String sql = "";
            String[] _Parametros = new String[]{_sCodigo};
            sql = "SELECT SUM(1) as cantidad FROM TDOCUMENTOS WHERE "
                    + "DOCUV_IDCLIENTE=?"
                    + " GROUP BY DOCUV_IDCLIENTE";
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            Cursor c = db.rawQuery(sql, _Parametros);
            if (c != null) {
                if (c.moveToFirst()) {
                    _iCantidad = Double.valueOf(c.getString(0));
                }
            }
            c.close();
            db.close();
        } catch (Exception Ex) {
            Utilidad.Wait(getApplicationContext(), "Error Saldo(BuscarDocumentos): " + Ex.getMessage());
        }
        return _iCantidad;
    }
}
