/*
 * Collects a cesta-ticket ("CT") payment amount for the client whose code arrives in the intent,
 * pre-filled from the "MontoCobrar" extra. Pressing Enter in the amount field or choosing the save
 * menu item both go through returnParams. That method parses and validates the amount, then has
 * GuardarDatos update or insert the client's CT row in TCOBROS_DET. On success it sets the result
 * and finishes. The _bRetornado flag ties these steps together so repeated triggers do not write
 * the row twice.
 */
package ixmeza.android.gcom.movil;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

public class Cobrar_Pagos_Ticket extends AppCompatActivity {

    /**
     * Static, so the RESULT_FIRST_USER value assigned in returnParams stays for later instances
     * too; setResult only ever receives that value.
     */
    private static int OK_RESULT_CODE = RESULT_OK;
    private Double _nMontoCobrar = 0.0;
    /**
     * Client key for the lookup, update and insert in GuardarDatos; stays empty when the intent
     * has no extras.
     */
    private String _sCodigo = "";
    private Boolean _bRetornado = false;
    final Utiles Utilidad = new Utiles();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cobrar_pagos_ticket);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Cobro-Pagos");
        actionBar.setSubtitle("Cesta Ticket");
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            TextView txtbs2 = (TextView) findViewById(R.id.txtbsticket1);
            final EditText txtbs = (EditText) findViewById(R.id.txtbsticket);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Two decimals, with any locale comma swapped for a dot, so a value shown as 12,50
                // becomes 12.50, which Double.valueOf in returnParams can parse.
                txtbs2.setText(String.format("%.2f",extras.getDouble("MontoCobrar")).replace(',','.'));
                txtbs.setText(String.format("%.2f",extras.getDouble("MontoCobrar")).replace(',','.'));
                _nMontoCobrar = Utilidad.Round(extras.getDouble("MontoCobrar"), 2);
                _sCodigo = extras.getString("codigo");
            }

            txtbs.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The listener does not check the event action, so one Enter press can reach
                    // returnParams on both key down and key up; the _bRetornado flag keeps the
                    // second call from saving again.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (txtbs.length() > 0)) {
                        Cobrar_Pagos_Ticket.this.returnParams();
                        return true;
                    }
                    return false;
                }
            });
        }catch(Exception ex){
            Utilidad.Wait(getApplicationContext(), "Error CTicket(onCreate): " + ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu7_guardar:
                returnParams();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void returnParams() {
        try {
            EditText txtbs = (EditText) findViewById(R.id.txtbsticket);
            // Commas typed by the user become dots first; empty or non-numeric text throws
            // NumberFormatException, which the catch below shows as a message, leaving the screen
            // open.
            Double MontoCobrar = Double.valueOf(String.valueOf(txtbs.getText()).replaceAll(",", "."));
            if (!ValidarDatos(MontoCobrar))
                return;
            // Only the first successful call writes to the table; later calls skip saving and just
            // return the result. A failed save clears the flag, so the next call tries again.
            if (_bRetornado == false){
                _bRetornado = true;
                if (!GuardarDatos(MontoCobrar)) {
                    _bRetornado = false;
                    return;
                }
            }
            Intent intent = new Intent();
            // The caller receives RESULT_FIRST_USER with an empty intent; the amount itself is
            // passed on only through the table row.
            OK_RESULT_CODE = RESULT_FIRST_USER;
            setResult(OK_RESULT_CODE, intent);
            finish();
        }
        catch (Exception ex){
            Utilidad.Wait(getApplicationContext(), "Error Cobrar_Pagos_Ticket (returnParams) " + ex.getMessage());
        }
    }

    /**
     * Only an amount equal to zero is rejected, so 0.00 stops the save while -5 or 3.5 pass; an
     * exception inside is reported but still returns true.
     */
    protected boolean ValidarDatos(Double MontoCobrar){
        try{
            if (MontoCobrar == 0){
                Utilidad.Wait(getApplicationContext(), "Debe indicar el monto de cobro en C. Ticket");
                return false;
            }
        }catch(Exception ex){
            Utilidad.Wait(getApplicationContext(), "Error CTicket(ValidarDatos): " + ex.getMessage());
        }
        return true;
    }

    /**
     * Looks up rows matching the client code and type "CT". If one exists, it updates the amount
     * and sets status "A"; otherwise it inserts a new row with today's date, a CBRON_MONTACTU of 0
     * and status "R". Returns false on any failure so returnParams can retry later.
     */
    protected boolean GuardarDatos(Double MontoCobrar){
        try{
            Date objDate = new Date();
            // Only the insert branch stores this date; an update keeps the row's original date.
            String sFecha = Utilidad.FormatearFechaString(objDate, "/", 6);
            SQLiteDatabase dbCobro;
            String sSQLBD = "SELECT CBROV_IDCLIENTE,CBROD_FECHA,CBROV_TIPOCOBR,CBRON_MONTO,CBROV_STATUS FROM TCOBROS_DET WHERE " +
                    "CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=?";
            String ArrBusqueda[] = {_sCodigo, "CT"};
            DatabaseManager.initializeInstance(getApplicationContext());
            dbCobro = DatabaseManager.getInstance().getReadableDatabase();
            Cursor cur = dbCobro.rawQuery(sSQLBD,ArrBusqueda);

            if (cur.moveToFirst())
            {
                ContentValues Orden = new ContentValues();
                Orden.put("CBRON_MONTO", MontoCobrar);
                Orden.put("CBROV_STATUS", "A");
                String ArrParams[] = {_sCodigo, "CT"};
                // The update uses the same filter as the lookup, so every matching row gets the
                // new amount and status, not only the first one found.
                int nFilas = dbCobro.update("TCOBROS_DET", Orden, "CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=?", ArrParams);
                if (nFilas > 0) {
                    Utilidad.Wait(getApplicationContext(), "C. Ticket actualizado");
                }
                else{
                    Utilidad.Wait(getApplicationContext(), "Error al actualizar");
                    cur.close();
                    dbCobro.close(); //Cierro la base
                    return false;
                }

            }else {
                ContentValues Orden = new ContentValues();
                Orden.put("CBROV_IDCLIENTE", _sCodigo);
                Orden.put("CBROD_FECHA", sFecha);
                Orden.put("CBROV_TIPOCOBR", "CT");
                Orden.put("CBRON_MONTO", MontoCobrar);
                Orden.put("CBRON_MONTACTU", 0.00);
                Orden.put("CBROV_STATUS", "R");
                Long nIdFila = dbCobro.insert("TCOBROS_DET", null, Orden); //Inserto el registro
                // insert returns -1 when it fails, so any positive row id counts as success.
                if (nIdFila > 0) {
                    Utilidad.Wait(getApplicationContext(), "C. Ticket registrado");
                }else{
                    Utilidad.Wait(getApplicationContext(), "Error al incluir");
                    cur.close();
                    dbCobro.close(); //Cierro la base
                    return false;
                }
            }

            cur.close();
            dbCobro.close(); //Cierro la base
        }catch(Exception ex){
            Utilidad.Wait(getApplicationContext(), "Error CTicket(GuardarDatos): " + ex.getMessage());
            // Returning false here, as in the two failure branches, makes returnParams clear
            // _bRetornado so the next save attempt writes again.
            return false;
        }
        return true;
    }

}
