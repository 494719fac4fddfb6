/*
 * Records a bank deposit as a customer payment. It reads the amount, customer code and
 * foreign-currency flag from the launching intent and looks up an exchange factor. It recalculates
 * the shown amount whenever the date, the factor box or the currency switch changes. Saving from
 * the menu or with Enter validates the fields, then updates or inserts a TCOBROS_DET row keyed by
 * customer, payment type "03", deposit number and bank, and finishes with RESULT_FIRST_USER. The
 * fields _nMontoCobrarOri, nFactor, _bCobrarExtran and _bCobrarAlReves drive both the on-screen
 * amount and the stored amounts.
 */
package ixmeza.android.gcom.movil;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Cobrar_Pagos_Deposito extends AppCompatActivity {

    /**
     * Id passed to showDialog when the date text is tapped and matched in onCreateDialog to build
     * the date picker.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * Static, so the value set by returnParams (RESULT_FIRST_USER) stays for any later instance of
     * this screen.
     */
    private static int OK_RESULT_CODE = RESULT_OK;
    private TextView mDateDisplay;
    private int mYear;
    private int mMonth;
    private int mDay;
    private EditText txtFactor;
    /**
     * Amount currently shown in the deposit box, rounded to two decimals and recomputed from
     * _nMontoCobrarOri.
     */
    private Double _nMontoCobrar = 0.00;
    private String _sCodigo = "";
    /**
     * Set while a save is in progress or after it succeeded, so returnParams does not write the
     * deposit row twice.
     */
    private Boolean _bRetornado = false;
    final Utiles Utilidad = new Utiles();
    /**
     * Amount received from the intent, kept as the fixed base so repeated recalculations never
     * compound on an already converted value.
     */
    private Double _nMontoCobrarOri = 0.00;
    final LibBD oLibBD = new LibBD();
    Switch sw;
    boolean _bCobrarAlReves = false;
    boolean _bCxcExtran = false;
    boolean _bCobrarExtran = false;
    /**
     * True until onCreate has finished wiring everything, so the date watcher ignores the first
     * date text written by updateDisplay.
     */
    boolean _bCargando = true;
    Double nFactor = 0.0;
    /**
     * Last date written by updateDisplay as dd/MM/yyyy; the date watcher and returnParams read the
     * view into their own local sFecha instead.
     */
    String sFecha = "";
    /**
     * Becomes true once Enter in the factor box has recomputed the amount and is never reset, so
     * from then on Enter in the amount box no longer saves.
     */
    boolean bEnterFactor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cobrar_pagos_deposito);

        final TextView  txtdepo = (TextView) findViewById(R.id.txtbsdepo);
        final EditText  txtNumeroDepo = (EditText) findViewById(R.id.txtnumerodepo);
        txtFactor = (EditText) findViewById(R.id.txtFactor);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("Cobro-Pagos");
        ab.setSubtitle("Depósito");
        ab.setDisplayHomeAsUpEnabled(true);

        try
        {
            // Obtenemos los parámetros del CxC
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // Two-decimal text with any comma turned into a dot, so a locale that writes
                // "1234,50" still shows "1234.50".
                txtdepo.setText(String.format("%.2f", extras.getDouble("MontoCobrar")).replace(',','.') );
                _nMontoCobrar = Utilidad.Round(extras.getDouble("MontoCobrar"),2);
                _sCodigo = extras.getString("codigo");
                _bCobrarExtran = extras.getBoolean("cobrarextran");

            }

            // Starting factor taken from TDOCUMENTOS for this customer's documents with a positive
            // balance; the code is quoted with sqlEscapeString before joining the condition.
            nFactor = oLibBD.ObtenerValorDouble(Cobrar_Pagos_Deposito.this,"TDOCUMENTOS", "DOCUN_FACTOR", "DOCUV_IDCLIENTE = " + DatabaseUtils.sqlEscapeString(_sCodigo) + " AND DOCUN_SALDO > 0");
            // When charging in foreign currency the factor box starts locked; the switch listener
            // unlocks it only when both flags are on.
            if(_bCobrarExtran){
                txtFactor.setEnabled(false);
            }
            txtFactor.setText(String.format("%.2f", nFactor).replace(',', '.'));

            mDateDisplay = (TextView) findViewById(R.id.txtfechadep);
            mDateDisplay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(DATE_DIALOG_ID);
                }
            });

            TextWatcher CambioFecha = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // updateDisplay at startup sets the date text before _bCargando turns false,
                    // so without this return the document factor would be replaced by the history
                    // factor on load.
                    if (_bCargando) {
                        return;
                    }

                    String sFecha = mDateDisplay.getText().toString();

                    // Factor for the chosen date from THISTFACTOR, matched against the dd/MM/yyyy
                    // text built by updateDisplay.
                    nFactor = oLibBD.ObtenerValorDouble(getApplicationContext(),"THISTFACTOR", "HFACN_MONTO", "HFACD_FECHA = " + DatabaseUtils.sqlEscapeString(sFecha));

                    // Always recomputed from the original amount and the current switch state, not
                    // from the value currently displayed.
                    _nMontoCobrar = oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(),_bCobrarExtran, _bCobrarAlReves,nFactor, _nMontoCobrarOri);
                    _nMontoCobrar = Utilidad.Round(_nMontoCobrar, 2);
                    txtFactor.setText(String.format("%.2f", nFactor).replace(',', '.'));
                    txtdepo.setText(String.format("%.2f", _nMontoCobrar).replace(',', '.'));

                }
            };

            mDateDisplay.addTextChangedListener(CambioFecha);

            //Obtener fecha actual
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            //Display the current date in the TextView
            updateDisplay();

            // Enter in the amount box saves directly, but only while the factor has not been
            // confirmed with Enter and the box is not empty.
            txtdepo.setOnKeyListener(new EditText.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean retorno = false;
                    if (keyCode == KeyEvent.KEYCODE_ENTER){
                        if(!bEnterFactor && txtdepo.length() > 0) {
                            returnParams();
                            retorno = true;
                        }
                    }
                    return retorno;
                }
            });

            //Calcula el monto cuando se indica el enter desde la caja de factor.
            txtFactor.setOnKeyListener(new EditText.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean retorno = false;
                    // Only a non-empty factor is parsed; a typed comma is turned into a dot before
                    // Double.parseDouble.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && txtFactor.length() > 0){
                        nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.')); //Obtener BsTasa

                        if (keyCode == KeyEvent.KEYCODE_ENTER){
                            nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.')); //Obtener BsTasa

                            // The amount is multiplied by the factor when both flags are equal and
                            // kept unchanged when they differ; for example an original of 100 with
                            // factor 35.5 and both flags off shows 3550.00.
                            if (_bCobrarExtran && _bCobrarAlReves){
                                _nMontoCobrar = _nMontoCobrarOri * nFactor;
                            } else if (_bCobrarExtran && !_bCobrarAlReves){
                                _nMontoCobrar = (_nMontoCobrarOri);
                            } else if (!_bCobrarExtran && _bCobrarAlReves){
                                _nMontoCobrar = (_nMontoCobrarOri);
                            } else {
                                _nMontoCobrar = _nMontoCobrarOri * nFactor;
                            }
                            txtdepo.setText(String.format("%.2f", _nMontoCobrar).replace(',','.'));
                            // Focus moves to the amount box for review; because the flag is now
                            // set, Enter there will not save.
                            bEnterFactor = true;
                            txtdepo.requestFocus();
                        }
                    }
                    // Returns false even after handling Enter, so the key event still gets its
                    // default handling.
                    return retorno;
                }
            });

            // Calculamos el monto original para cobrar
            _nMontoCobrarOri = _nMontoCobrar;

            _bCobrarExtran = extras.getBoolean("cobrarextran");
            _bCxcExtran = oLibBD.PendienteExt(this);
            // From this point date changes trigger factor lookups and amount recalculation.
            _bCargando = false;

            sw = (Switch) findViewById(R.id.switchDpMone);
            // Starts unchecked to match the initial false value of _bCobrarAlReves.
            sw.setChecked(false);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    _bCobrarAlReves = isChecked;

                    // Uses whatever factor is current, either from the document, the chosen date
                    // or the factor box.
                    _nMontoCobrar = oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(),_bCobrarExtran, _bCobrarAlReves,nFactor, _nMontoCobrarOri);
                    _nMontoCobrar = Utilidad.Round(_nMontoCobrar,2);
                    txtdepo.setText(String.format("%.2f", _nMontoCobrar).replace(',', '.'));

                    // The factor box is unlocked here but turning the switch off again does not
                    // lock it.
                    if (_bCobrarExtran && _bCobrarAlReves){
                        txtFactor.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Deposito(onCreate): " + e.getMessage());
        }

        // Runs outside the try, so the bank list is filled even when the setup above failed.
        Agregar_Items_Bancos();
    } //onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu7_guardar:
                // The save menu item goes through the same validation and save path as Enter in
                // the amount box.
                returnParams();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Procedimiento donde se ejecuta los procesos de salida de los parametros al primer formulario
    protected void returnParams() {
        try {
            // Obtenemos las referencias a los controles
            EditText txtFecha = (EditText) findViewById(R.id.txtfechadep);
            EditText txtBs = (EditText) findViewById(R.id.txtbsdepo);
            EditText txtNumero = (EditText) findViewById(R.id.txtnumerodepo);
            Spinner spibanco = (Spinner) findViewById(R.id.spibancodepo);

            // Obtenemos los valores
            String sFecha = txtFecha.getText().toString();
            // The amount is parsed after turning commas into dots; empty or non-numeric text
            // throws, and the catch below shows the message.
            Double nBs = Double.valueOf(String.valueOf(txtBs.getText()).replaceAll(",","."));
            String sNumero = txtNumero.getText().toString();
            String sBancoAux = spibanco.getSelectedItem().toString();
            // The bank code is the text before the first '-' of an "id-name" entry from
            // Agregar_Items_Bancos, so "07-Central" gives "07"; with no entries getSelectedItem
            // returns null and the catch reports it.
            String sBanco = sBancoAux.substring(0,sBancoAux.indexOf('-'));

            if (!ValidarDatos(sFecha,nBs,sNumero)){
                return;
            }

            // Only calls up to the first successful save reach GuardarDatos; a failed save clears
            // the flag. Any later call finishes directly.
            if (!_bRetornado) {
                // Set before saving so a second call while this one runs skips GuardarDatos, and
                // cleared again only when the save fails.
                _bRetornado = true;

                if (!GuardarDatos(sFecha,nBs,sNumero,sBanco)) {
                    _bRetornado = false;
                    return;
                }
            }

            Intent intent = new Intent();
            // The result sent back is RESULT_FIRST_USER, not RESULT_OK, and it is written into the
            // static field before use.
            OK_RESULT_CODE = RESULT_FIRST_USER;
            setResult(Cobrar_Pagos_Deposito.OK_RESULT_CODE, intent);
            finish();
        }
        catch (Exception e)
        {
            Utilidad.Wait(getApplicationContext(), "Error Deposito(returnParams): " + e.getMessage());
        }
    }

    // Valida los datos del depósito
    protected boolean ValidarDatos(String sFecha, Double nBs, String sNumero) {
        try {
            // Checks run in order (date, number, amount) and the first failure shows its message
            // and returns false; an amount of exactly zero is refused.
            if (sFecha.equals("")){
                Utilidad.Wait(getApplicationContext(), "Debe indicar la fecha del depósito");
                return false;
            }
            if (sNumero.equals("")){
                Utilidad.Wait(getApplicationContext(), "Debe indicar el número del depósito");
                return false;
            }
            if (nBs == 0){
                Utilidad.Wait(getApplicationContext(), "Debe indicar el monto de cobro del depósito");
                return false;
            }
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Deposito(ValidarDatos): " + e.getMessage());
        }
        return true;
    }

    protected boolean GuardarDatos (String sFecha, Double nBs, String sNumero, String sBanco) {
        try {
            final Double DB_NULO = 0.00;
            final Integer INT_NULO = 0;
            Double nMonto = DB_NULO,nMontoExt = DB_NULO;
            Integer iMonExt = INT_NULO;
            // When both flags are equal the typed amount goes to nMonto, nMontoExt is nBs/nFactor
            // and iMonExt is 0. When they differ the typed amount goes to nMontoExt, nMonto is
            // nBs*nFactor and iMonExt is 1. Example: nBs 3550, factor 35.5, flags off gives 3550
            // and 100.
            if (_bCobrarExtran && _bCobrarAlReves) {
                nMontoExt = nBs/nFactor;
                nMonto = nBs;
                iMonExt = 0;
            } else if (_bCobrarExtran && !_bCobrarAlReves) {
                nMonto = nBs*nFactor;
                nMontoExt = nBs;
                iMonExt = 1;
            } else if (!_bCobrarExtran && _bCobrarAlReves) {
                nMonto = nBs*nFactor;
                nMontoExt = nBs;
                iMonExt = 1;
            } else {
                nMontoExt = nBs/nFactor;
                nMonto = nBs;
                iMonExt = 0;
            }

            Date date = new Date();
            final String sFechaActual = Utilidad.FormatearFechaString(date,"/",6);

            // The picked dd/MM/yyyy date is parsed and reformatted with the same helper as today's
            // date, so both stored dates share one format.
            Date d_sFecha = Utilidad.FormatearStringFecha(sFecha, 0);
            sFecha = Utilidad.FormatearFechaString(d_sFecha,"/",6);

            String _sStatus = "R";
            String sTipoDoc = "03";
            // The same argument array serves the lookup and the update, so both match exactly the
            // same customer, type, number and bank key.
            String Args[] = {_sCodigo,sTipoDoc,sNumero,sBanco};
            String sQuery  =
                    "SELECT " +
                            "CBROV_IDCLIENTE," +
                            "CBROD_FECHA," +
                            "CBROV_TIPOCOBR," +
                            "CBRON_MONTO," +
                            "CBROV_STATUS " +
                            "FROM TCOBROS_DET " +
                            "WHERE " +
                            "CBROV_IDCLIENTE=? AND "+
                            "CBROV_TIPOCOBR=? AND " +
                            "CBROV_NUMDOC=? AND "
                            + "CBROV_IDBANCO=?";

            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            Cursor cursor = db.rawQuery(sQuery,Args);

            // An existing deposit gets new amounts, document date, factor and status "A", but
            // keeps its original CBROD_FECHA; a new one is inserted with status "R", today's date
            // and CBRON_MONTACTU zero.
            if (cursor.moveToFirst()) {
                ContentValues valoresCobros = new ContentValues();
                valoresCobros.put("CBROD_FECDOC", sFecha);
                valoresCobros.put("CBRON_MONTO",nMonto);
                valoresCobros.put("CBRON_MONTOEXT",nMontoExt);
                valoresCobros.put("CBRON_FACTOR",nFactor);
                valoresCobros.put("CBRON_MONEXT",iMonExt);
                valoresCobros.put("CBROV_STATUS", "A");

                String _sWhere =  "CBROV_IDCLIENTE = ?" + " AND CBROV_TIPOCOBR = ?" + " AND CBROV_NUMDOC = ?" + " AND CBROV_IDBANCO = ?";
                int nCount = db.update("TCOBROS_DET",valoresCobros,_sWhere,Args);
                // Zero updated rows counts as failure: cursor and database are closed and false
                // makes returnParams clear _bRetornado so the user can retry.
                if (nCount > 0){
                    Utilidad.Wait(getApplicationContext(), "Depósito actualizado");
                }else{
                    Utilidad.Wait(getApplicationContext(), "Error al actualizar");
                    cursor.close();
                    db.close();
                    return false;
                }
            } else {
                ContentValues valoresCobros = new ContentValues();
                valoresCobros.put("CBROV_IDCLIENTE", _sCodigo);
                valoresCobros.put("CBROD_FECHA", sFechaActual);
                valoresCobros.put("CBROV_TIPOCOBR", sTipoDoc);
                valoresCobros.put("CBROD_FECDOC", sFecha);
                valoresCobros.put("CBRON_MONTO",nMonto);
                valoresCobros.put("CBRON_MONTOEXT",nMontoExt);
                valoresCobros.put("CBRON_FACTOR",nFactor);
                valoresCobros.put("CBRON_MONEXT",iMonExt);
                valoresCobros.put("CBROV_NUMDOC", sNumero);
                valoresCobros.put("CBROV_IDBANCO", sBanco);
                valoresCobros.put("CBRON_MONTACTU", DB_NULO);
                valoresCobros.put("CBROV_STATUS", _sStatus);

                long nCount = db.insert("TCOBROS_DET",null,valoresCobros);
                // SQLiteDatabase.insert returns -1 on error, so only a positive row id counts as
                // success.
                if (nCount > 0){
                    Utilidad.Wait(getApplicationContext(), "Depósito registrado");
                }else{
                    Utilidad.Wait(getApplicationContext(), "Error al incluir");
                    cursor.close();
                    db.close();
                    return false;
                }
            }

            cursor.close();
            // Both cursor and database are closed on every path that returns true, as on the
            // failure paths above.
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Deposito(GuardarDatos): " + e.getMessage());
            return false;
        }
        return true;
    }

    public void Agregar_Items_Bancos(){
        try {
            Spinner spinner = (Spinner) findViewById(R.id.spibancodepo);

            List <String> myList = new ArrayList <String>();

            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null){
                //Obtenemos los datos
                Cursor cursor = db.rawQuery("SELECT BANEV_IDBANCO, BANEV_NOMBRE FROM TBANCOSEMP", null);
                //Nos aseguramos de que existe al menos un registro
                if (cursor.moveToFirst())
                {
                    do {
                        myList.add(cursor.getString(0) + "-" + cursor.getString(1));
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.close();
                } else {
                    // With no banks the spinner gets no adapter, so a later save finds no selected
                    // bank and fails inside returnParams' catch.
                    cursor.close();
                    db.close();
                    return;
                }

                ArrayAdapter <String> adapter = new ArrayAdapter <String>(this, android.R.layout.simple_spinner_item, myList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }else {
                Cursor cursor = null;
                cursor.close();
                db.close();
                Toast toast = Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Deposito(Agregar_Items_Bancos): " + e.getMessage());
        }
    }

    // Callback cuando el usuario elige la fecha en el diálogo
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Stores the picked date; updateDisplay changes the text, which fires the date
                    // watcher to fetch that date's factor and recompute the amount.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    // Updates the date in the TextView
    private void updateDisplay() {
        // Day and month are zero-padded and the month gets +1 because Calendar months start at
        // zero, so day 5 with month index 2 gives "05/03/" followed by the year.
        sFecha =  Utiles.PadLeft(String.valueOf(mDay),2,'0')  + "/" + Utiles.PadLeft(String.valueOf(mMonth + 1),2,'0') + "/" + String.valueOf(mYear);
        mDateDisplay.setText(sFecha);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog, seeded with the date fields; any other id returns
        // null.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
        }
        return null;
    }
}//Cobrar_Pagos_Deposito
