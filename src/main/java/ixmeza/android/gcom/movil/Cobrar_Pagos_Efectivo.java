/*
 * Records a cash payment for one client. The client code, amount and a foreign-currency flag
 * arrive in the Intent extras, and an exchange factor is loaded from TDOCUMENTOS. The user can
 * change the factor and flip a switch, and both recalculate the displayed amount from the amount
 * originally received. Pressing Enter on the cash field or choosing the save menu item runs
 * returnParams, which validates the cash field, writes the client's "01" row in TCOBROS_DET
 * (updating it if present, inserting it otherwise), returns RESULT_OK and finishes. The listeners
 * and GuardarDatos share the amount, factor and direction flags held in fields, so the stored
 * values depend on the last factor entered and the switch position.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Date;

public class Cobrar_Pagos_Efectivo extends AppCompatActivity {

    private static int OK_RESULT_CODE = RESULT_OK;
    private EditText txtFactor;

    private String _sCodigo = "";
    /**
     * Set before the first save attempt and cleared if that save fails, so GuardarDatos succeeds
     * at most once for this screen.
     */
    private Boolean _bRetornado = false;

    final Utiles Utilidad=new Utiles();

    private Double _nMontoCobrar=0D;
    /**
     * Base amount for every recalculation, so entering a factor repeatedly never compounds the
     * result.
     */
    private Double _nMontoCobrarOri=0D;

    final LibBD oLibBD = new LibBD();

    /**
     * Mirrors the switch state; together with _bCobrarExtran it chooses which of four conversion
     * cases applies on screen and when saving.
     */
    boolean _bCobrarAlReves = false;
    boolean _bCxcExtran = false;
    boolean _bCobrarExtran = false;

    boolean _bCargando = true;

    Switch sw;

    Double nFactor=0D;
    /**
     * Set after Enter in the factor field moves focus to the cash field, so the cash field's next
     * key event does not also save; any key event on the cash field clears it.
     */
    boolean bEnterFactor=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.cobrar_pagos_efectivo);

            final TextView lblDoc = (TextView) findViewById(R.id.txtdcumento);
            final EditText txtEfectivo = (EditText) findViewById(R.id.txtefectivo);
            txtFactor = (EditText) findViewById(R.id.txtFactor);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("Cobro-Pagos");
            actionBar.setSubtitle("Efectivo");
            actionBar.setDisplayHomeAsUpEnabled(true);

            Bundle b = getIntent().getExtras();
            // The format may use a decimal comma under some locales, so it is turned into a dot to
            // match the parsing in returnParams; 12.5 becomes "12,50" and then "12.50".
            lblDoc.setText(String.format("%.2f",b.getDouble("MontoCobrar")).replace(',','.'));
            txtEfectivo.setText(String.format("%.2f",b.getDouble("MontoCobrar")).replace(',','.'));

            _nMontoCobrar = Utilidad.Round(b.getDouble("MontoCobrar"),2);
            _sCodigo      = b.getString("codigo");

            txtEfectivo.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean bRetorno=false;
                    // Enter saves only when it did not just come from the factor field; other keys
                    // are not consumed.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && !bEnterFactor)
                    {
                        returnParams();
                        bRetorno=true;
                    }
                    bEnterFactor = false;
                    return bRetorno;
                }
            });

            txtFactor.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean bRetorno=false;
                    if (keyCode == KeyEvent.KEYCODE_ENTER && txtFactor.length() > 0)
                    {
                        nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.'));

                        // The factor multiplies the base only when both flags agree. With a base
                        // of 100 and factor 4, both off or both on give 400, and either one alone
                        // leaves 100. Unlike the switch handler, this result is not passed through
                        // Round.
                        if ((_bCobrarExtran && _bCobrarAlReves))
                            _nMontoCobrar = _nMontoCobrarOri * nFactor;
                        else if ((_bCobrarExtran && (!_bCobrarAlReves)))
                            _nMontoCobrar = _nMontoCobrarOri;
                        else if (((!_bCobrarExtran) && _bCobrarAlReves))
                            _nMontoCobrar = _nMontoCobrarOri;
                        else _nMontoCobrar = _nMontoCobrarOri * nFactor;

                        txtEfectivo.setText(String.format("%.2f",_nMontoCobrar).replace(',','.'));
                        lblDoc.setText(String.format("%.2f",_nMontoCobrar).replace(',','.'));
                        bEnterFactor = true;
                        txtEfectivo.requestFocus();
                        bRetorno=true;
                    }
                    return bRetorno;
                }
            });

            // The listeners above only run later, so capturing the base here is still in time; it
            // holds the received amount before any factor is applied.
            _nMontoCobrarOri = _nMontoCobrar;
            _bCobrarExtran = b.getBoolean("cobrarextran");
            _bCxcExtran = oLibBD.PendienteExt(this);


            _bCargando = false;
            // Client code is embedded in a SQL literal, so single quotes are escaped
            nFactor = oLibBD.ObtenerValorDouble(this, "TDOCUMENTOS", "DOCUN_FACTOR", "DOCUV_IDCLIENTE = '" + (_sCodigo == null ? null : _sCodigo.replace("'", "''")) + "' AND DOCUN_SALDO > 0");
            // This loaded factor is used both for display and for saving until the user types
            // another one and presses Enter.
            txtFactor.setText(String.format("%.2f",nFactor).replace(',','.'));

            // For a foreign-currency charge the factor is locked until the switch is turned on
            // (see the switch handler); once enabled, it stays enabled even if the switch is
            // turned off again.
            if (_bCobrarExtran) txtFactor.setEnabled(false);

            sw = (Switch) findViewById(R.id.switchEfMone);
            // The switch is unchecked before its listener is attached, so loading the screen
            // triggers no recalculation.
            sw.setChecked(false);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    _bCobrarAlReves = isChecked;

                    // The recalculation always starts from _nMontoCobrarOri with the current flags
                    // and factor, so toggling the switch back and forth returns to the same
                    // amounts.
                    _nMontoCobrar = oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(),_bCobrarExtran,_bCobrarAlReves,nFactor,_nMontoCobrarOri);
                    _nMontoCobrar = Utilidad.Round(_nMontoCobrar, 2);
                    txtEfectivo.setText(String.format("%.2f",_nMontoCobrar).replace(',','.'));
                    lblDoc.setText(String.format("%.2f",_nMontoCobrar).replace(',','.'));

                    if (_bCobrarExtran && _bCobrarAlReves)
                        txtFactor.setEnabled(true);
                }
            });
        }
        catch (Exception e){ Utilidad.Wait(getApplicationContext(), "Error Efectivo(onCreate): " + e.getMessage()); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.menu7_guardar:
            {
                returnParams();
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves what is typed in the cash field, not _nMontoCobrar, so a hand-edited amount is the one
     * stored.
     */
    private void returnParams() {

        EditText txteft = (EditText) findViewById(R.id.txtefectivo);
        // Commas are turned into dots so amounts typed with a decimal comma still parse. An empty
        // field counts as 0, which ValidarDatos rejects.
        Double nMonEfR = txteft.length() == 0 ? 0D : Double.valueOf(String.valueOf(txteft.getText()).replaceAll(",","."));

        if (!ValidarDatos(nMonEfR))
            return;

        // Saving happens at most once per screen. After a successful save, later calls from Enter
        // or the save menu skip GuardarDatos and only finish; a failed save clears the flag.
        if (!_bRetornado) {
            _bRetornado = true;

            if (!GuardarDatos(nMonEfR)) {
                _bRetornado = false;
                return;
            }
        }

        // The finally block makes the activity finish even if building or setting the result
        // throws.
        try {
            Intent returnIntent = new Intent();
            setResult(OK_RESULT_CODE, returnIntent);
            this.finish();
        }
        catch (Exception e)
        { Utilidad.Wait(getApplicationContext(), "ReturnParams: " + e.getMessage()); }
        finally { this.finish(); }
    }

    public boolean ValidarDatos(Double nMonEfR)
    {
        try
        {
            // Only an amount of exactly zero is rejected; negative amounts pass.
            if (nMonEfR == 0)
            {
                Utilidad.Wait(getApplicationContext(), "Debe indicar el monto de cobro en efectivo");
                return false;
            }
        }
        catch (Exception e)
        { Utilidad.Wait(getApplicationContext(), "Error Efectivo(ValidarDatos): " + e.getMessage()); }

        return true;
    }

    /**
     * Converts the entered amount into a pair: CBRON_MONTO holds the amount in the document's
     * currency and CBRON_MONTOEXT holds it converted by the factor. CBRON_MONEXT marks which side
     * was typed. With factor 4 and both flags off, entering 400 stores 400 and 100 with flag 0.
     * With only the foreign flag on, entering 100 stores 400 and 100 with flag 1. Returns false on
     * any failure so returnParams stays open.
     */
    public boolean GuardarDatos(Double nMonEfR)
    {
        try
        {

            Double nMonEfC = 0D;
            Double nMonEfOri = 0D;
            Integer nEsExt = 0;

            if ((_bCobrarExtran && _bCobrarAlReves))
            {
                nMonEfC = nMonEfR / nFactor;
                nMonEfOri = nMonEfR;
                nEsExt = 0;
            }
            else if ((_bCobrarExtran && (!_bCobrarAlReves)))
            {
                nMonEfC = nMonEfR;
                nMonEfOri = nMonEfR * nFactor;
                nEsExt = 1;
            }
            else if (((!_bCobrarExtran) && _bCobrarAlReves))
            {
                nMonEfOri = nMonEfR * nFactor;
                nMonEfC   = nMonEfR;
                nEsExt = 1;
            }
            else { nMonEfC = nMonEfR / nFactor; nMonEfOri = nMonEfR; nEsExt = 0; }


            Date myDate = new Date();
            String FechaCobro = Utilidad.FormatearFechaString(myDate,"/",6);

            // The same client code and type code "01" are used in both the lookup and the update's
            // where clause, so the row that was found is the one updated.
            String[] whereArgs={_sCodigo,"01"};
            String SQL="SELECT CBROV_IDCLIENTE,CBROD_FECHA," +
                    "CBROV_TIPOCOBR,CBRON_MONTO,CBROV_STATUS " +
                    "FROM TCOBROS_DET WHERE " +
                    "CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=?";

            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery(SQL, whereArgs);
            // Only whether a row exists matters here; it decides between update and insert.
            if(cursor.moveToFirst())
            {
                ContentValues args = new ContentValues();
                Double nMonEf = Double.valueOf(cursor.getString(3));

                args.put("CBRON_MONTO", nMonEfOri);
                args.put("CBRON_MONTOEXT", nMonEfC);
                args.put("CBRON_FACTOR", nFactor);
                args.put("CBRON_MONEXT", nEsExt);
                // An update sets status "A" and leaves the date and CBRON_MONTACTU as they were; a
                // new row instead gets today's date, CBRON_MONTACTU 0 and status "R".
                args.put("CBROV_STATUS", "A");


                // If no row is affected, the cursor and database are closed before returning
                // false, and returnParams then clears _bRetornado so another save can be tried.
                if(db.update("TCOBROS_DET",args,"CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=?",whereArgs)<=0)
                { Utilidad.Wait(getApplicationContext(), "Error al actualizar"); cursor.close(); db.close(); return false; }
                else Utilidad.Wait(getApplicationContext(), "Efectivo actualizado");
            }
            else
            {
                ContentValues args = new ContentValues();
                args.put("CBROV_IDCLIENTE", _sCodigo);
                args.put("CBROD_FECHA", FechaCobro);
                args.put("CBROV_TIPOCOBR", "01");

                args.put("CBRON_MONTO", nMonEfOri);
                args.put("CBRON_MONTOEXT", nMonEfC);
                args.put("CBRON_FACTOR", nFactor);
                args.put("CBRON_MONEXT", nEsExt);

                args.put("CBRON_MONTACTU", 0D);
                args.put("CBROV_STATUS", "R");

                // SQLiteDatabase.insert returns -1 on failure, so the check treats that result, or
                // zero, as an error.
                if(db.insert("TCOBROS_DET", null, args)<=0)
                { Utilidad.Wait(getApplicationContext(), "Error al incluir"); cursor.close(); db.close(); return false; }
                else Utilidad.Wait(getApplicationContext(), "Efectivo registrado");
            }
            cursor.close();
            db.close();
        }
        catch (Exception e)
        { Utilidad.Wait(getApplicationContext(), "Error Efectivo(GuardarDatos): " + e.getMessage()); return false; }
        // Returning true lets returnParams set the result and close the screen.
        return true;
    }
}
