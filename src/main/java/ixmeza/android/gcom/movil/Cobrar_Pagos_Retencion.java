/*
 * An Android screen that records a retention collected from a client, starting from an amount,
 * client code, foreign-currency flag and document list passed in the intent extras. It shows the
 * amount and an exchange factor, and the user can change three things: picking a date reloads the
 * factor from a dated history and recomputes the amount, the switch flips the currency direction,
 * and Enter in the factor field recalculates directly. Every recomputation starts from the base
 * amount captured at the end of onCreate. Saving validates the fields and splits the amount into
 * local and foreign values. It then updates or inserts a TCOBROS_DET row keyed by client, type
 * "RT", retention number and retained document, and finishes with RESULT_FIRST_USER.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Cobrar_Pagos_Retencion  extends AppCompatActivity {

    /**
     * Date parts backing the date field. mMonth is zero-based as Calendar and DatePicker give it,
     * so updateDisplay adds one before showing it.
     */
    private TextView mDateDisplay;
    private int mYear;
    private int mMonth;
    private int mDay;

    private EditText txtFactor;
    /**
     * Amount currently shown in txtbsrete, rounded to two decimals after each recomputation.
     */
    private Double _nMontoCobrar=0.00;
    private String _sCodigo="";
    /**
     * Static, so the RESULT_FIRST_USER assigned in returnParams stays in place for every later
     * instance of this activity.
     */
    private static int OK_RESULT_CODE = RESULT_OK;
    /**
     * Set while a save is in progress or after one succeeded, so a second returnParams call skips
     * GuardarDatos and only finishes.
     */
    private Boolean _bRetornado=false;
    final Utiles Utilidad = new Utiles();
    /**
     * Base amount taken from the extra. Recomputations multiply or copy this value rather than
     * _nMontoCobrar, so repeated factor changes don't compound.
     */
    private Double _nMontoCobrarOri = 0.00;
    final LibBD oLibBD = new LibBD();
    Switch sw;
    boolean _bCobrarAlReves = false;
    boolean _bCxcExtran = false;
    boolean _bCobrarExtran = false;
    /**
     * Stays true until the end of onCreate. The initial updateDisplay call fires the date watcher,
     * which would otherwise query the factor history and recompute from a base still at 0.00.
     */
    boolean _bCargando = true;
    Double nFactor = 0.00;
    /**
     * Set after Enter in the factor field. While it is true, Enter in the amount field no longer
     * calls returnParams.
     */
    boolean bEnterFactor = false;

    static final int DATE_DIALOG_ID = 0;

    @Override
    protected void onCreate(Bundle state) {

        super.onCreate(state);

        // The layout has to be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.cobrar_pagos_retencion);
        final EditText txtbsrete = (EditText) findViewById(R.id.txtbsrete);
        txtFactor = (EditText) findViewById(R.id.txtFactor);

        android.support.v7.app.ActionBar bar = getSupportActionBar();
           bar.setTitle("Cobro-Pagos");
       bar.setSubtitle("Retención");
       bar.setDisplayHomeAsUpEnabled(true);

        try
        {
            Bundle extras = getIntent().getExtras();

            // String.format uses the default locale, so a comma decimal is turned into a dot. For
            // example 1234.5 under a comma locale gives "1234,50" and is shown as "1234.50".
            txtbsrete.setText((String.format("%.2f", extras.getDouble("MontoCobrar")).replace(',', '.')));
            _nMontoCobrar=Utilidad.Round(extras.getDouble("MontoCobrar"),2);
            _sCodigo=extras.getString("codigo");
            _bCobrarExtran= extras.getBoolean("cobrarextran");

            // The starting factor comes from this client's documents that still have a positive
            // DOCUN_SALDO. sqlEscapeString quotes the code for the SQL text.
            nFactor=oLibBD.ObtenerValorDouble(this,"TDOCUMENTOS","DOCUN_FACTOR","DOCUV_IDCLIENTE = "+DatabaseUtils.sqlEscapeString(String.valueOf(_sCodigo))+" AND DOCUN_SALDO > 0");
            // For a foreign-currency collection the factor can't be typed; the switch listener can
            // enable the field again.
            if (_bCobrarExtran)
                txtFactor.setEnabled(false);

            Bundle bundleDocumentos = getIntent().getExtras();
            // The "listFa" strings fill the retained-document spinner, whose selection becomes
            // part of the record key.
            if (bundleDocumentos != null)
                Agregar_Items_Documentos(bundleDocumentos.getStringArrayList("listFa"));

            mDateDisplay = (EditText) findViewById(R.id.txtfecharet);

            // add a click listener to the date field
            mDateDisplay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(DATE_DIALOG_ID);
                }
            });

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Skips the initial date text so that only dates chosen after loading trigger
                    // a lookup.
                    if (_bCargando) return;

                    String fechaActual = mDateDisplay.getText().toString();

                    // The history is looked up by the field text exactly as updateDisplay formats
                    // it, dd/MM/yyyy.
                    nFactor = oLibBD.ObtenerValorDouble(getApplicationContext(), "THISTFACTOR", "HFACN_MONTO", "HFACD_FECHA = " + DatabaseUtils.sqlEscapeString(fechaActual));

                    // Recomputes from the base amount with the new factor and the current switch
                    // state, then rounds to two decimals.
                    _nMontoCobrar = oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(), _bCobrarExtran, _bCobrarAlReves, nFactor, _nMontoCobrarOri);
                    _nMontoCobrar = Utilidad.Round(_nMontoCobrar, 2);

                    txtFactor.setText(String.format("%.2f", nFactor).replace(',', '.'));
                    txtbsrete.setText((String.format("%.2f", _nMontoCobrar).replace(',', '.')));
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };

            mDateDisplay.addTextChangedListener(textWatcher);

            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            // display the current date
            updateDisplay();

            txtbsrete.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event){
                    boolean bRetorno = false;

                    // Enter saves only when the amount field isn't empty and the factor field
                    // hasn't been confirmed with Enter.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && bEnterFactor == false && txtbsrete.length() > 0) {
                        returnParams();
                        bRetorno = true;
                    }
                    return bRetorno;
                }
            });

            txtFactor.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event){
                    boolean bRetorno = false;

                    if (keyCode == KeyEvent.KEYCODE_ENTER && txtFactor.length() > 0){
                        nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.'));
                        bRetorno = true;
                    }

                    // A comma in the typed factor is accepted by turning it into a dot before
                    // parsing.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && txtFactor.length() > 0) {
                            nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.'));

                            // The base is multiplied by the factor when both flags match (both
                            // true or both false) and left unchanged otherwise. For example a base
                            // of 100 with factor 35 and both flags false shows 3500.00.
                            if (_bCobrarExtran == true && _bCobrarAlReves == true) {
                                _nMontoCobrar = _nMontoCobrarOri * nFactor;
                            } else if (_bCobrarExtran == true && _bCobrarAlReves == false) {
                                _nMontoCobrar = _nMontoCobrarOri;
                            } else if (_bCobrarExtran == false && _bCobrarAlReves == true) {
                                _nMontoCobrar = _nMontoCobrarOri;
                            } else {
                                _nMontoCobrar = _nMontoCobrarOri * nFactor;
                            }

                            txtbsrete.setText((String.format("%.2f", _nMontoCobrar).replace(',', '.')));
                            // After this the amount field takes focus and its Enter no longer
                            // saves.
                            bEnterFactor = true;
                            txtbsrete.requestFocus();

                            bRetorno = true;
                    }


                    return bRetorno;
                }
            });

            // Captured after the listeners are attached and before _bCargando is cleared, so the
            // first date change already has a base to work from.
            _nMontoCobrarOri = _nMontoCobrar;
            _bCobrarExtran = extras.getBoolean("cobrarextran");
            _bCxcExtran = oLibBD.PendienteExt(this);
            _bCargando = false;
            sw = (Switch) findViewById(R.id.switchRtMone);

            // Starts unchecked, matching the false default of _bCobrarAlReves. The listener is
            // attached afterwards, so this call triggers no recalculation.
            sw.setChecked(false);//default false

            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The flag mirrors the switch and also decides the currency split in
                    // GuardarDatos.
                    _bCobrarAlReves = isChecked;

                    _nMontoCobrar = oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(), _bCobrarExtran, _bCobrarAlReves, nFactor, _nMontoCobrarOri);
                    _nMontoCobrar = Utilidad.Round(_nMontoCobrar, 2);

                    txtbsrete.setText((String.format("%.2f", _nMontoCobrar).replace(',', '.')));

                    // The factor field is enabled only for a foreign collection with the switch
                    // on.
                    if (_bCobrarExtran == true && _bCobrarAlReves == true) {
                        txtFactor.setEnabled(true);
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Any setup failure is reported as a message and the rest of the try block is skipped.
            // The tax spinner below is filled either way.
            Utilidad.Wait(this.getApplicationContext(),"Error Retencion(onCreate): "+e.getMessage());
        }
        Agregar_Items_Impuesto();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        // The menu holds the menu7_guardar item, which saves the same way as Enter in the amount
        // field.
        mi.inflate(R.menu.vista_cobrar_pagos_efectivo, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu7_guardar:
                returnParams();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void returnParams()
    {
        try
        {
            EditText txtbsrete = (EditText) findViewById(R.id.txtbsrete);
            EditText txtnumefact = (EditText) findViewById(R.id.txtnumeroret);
            EditText txtfecharet = (EditText) findViewById(R.id.txtfecharet);
            Spinner spiretencion = (Spinner) findViewById(R.id.spiretencion);
            Spinner spinumefact = (Spinner) findViewById(R.id.spinumefact);

            // Empty or non-numeric text throws NumberFormatException, which the catch below
            // reports without saving.
            Double nValor = Double.valueOf(String.valueOf(txtbsrete.getText()).replaceAll(",","."));
            String sFecha = String.valueOf(txtfecharet.getText());
            String sDocumento = txtnumefact.getText().toString();
            // A spinner with no selection yields the text "null" through String.valueOf.
            String sRetenido = String.valueOf(spinumefact.getSelectedItem());
            String sRetencion = String.valueOf(spiretencion.getSelectedItem());

            if (!ValidarDatos(sFecha,nValor,sDocumento)) return;

            // The flag stays set after a successful save, so GuardarDatos saves at most once per
            // activity even if Enter and the menu both trigger returnParams. A failed save clears it.
            if (!_bRetornado) {
                _bRetornado = true;
                // A failed save clears the flag so the user can retry after correcting the data.
                if (!GuardarDatos(sFecha, nValor, sDocumento,sRetenido,sRetencion)) {
                    _bRetornado = false;
                    return;
                }
            }


            Intent result = new Intent();

            OK_RESULT_CODE = RESULT_FIRST_USER;
            // The caller gets RESULT_FIRST_USER with an empty intent.
            setResult(OK_RESULT_CODE,result);
            finish();

        }  catch (Exception e) {
            Utilidad.Wait(this.getApplicationContext(),"Error Retencion(returnParams): "+e.getMessage());
        }
    }

    /**
     * Checks are made in order: retention number, then date, then amount, and the first missing
     * one is reported. Only a zero amount, such as "0.00", is rejected; negative values pass.
     */
    protected boolean ValidarDatos(String sFecha, Double nMonto, String sDocumento)
    {

        try
        {

        if (sDocumento.equals(""))
            {
                Utilidad.Wait(this.getApplicationContext(),"Debe indicar el numero de la retención");
                return false;
            }

            if (sFecha.equals(""))
            {
                Utilidad.Wait(this.getApplicationContext(),"Debe indicar la fecha de la retención");
                return false;
            }

            if (nMonto.equals(0) || nMonto == 0)
            {
                Utilidad.Wait(this.getApplicationContext(),"Debe indicar el monto de cobro de la retención");
                return false;
            }

        }  catch (Exception e) {
            Utilidad.Wait(this.getApplicationContext(),"Error Retencion(ValidarDatos): "+e.getMessage());
        }
        return true;
    }

    /**
     * Returns false on any failed write or exception, and true after an update or insert succeeds.
     */
    protected boolean GuardarDatos(String sFecha, Double nMonto, String sDocumento,String sRetenido,String sRetencion)
    {
        try
        {

            Double nMontoLocal =0.00;
            Double nMontoExt =0.00;
            Integer iMoneda=0;
            // Splits the entered amount into local and foreign values. Flags false/false with 3500
            // and factor 35 give local 3500, foreign 100 and moneda 0. Flags true/false with 100
            // give foreign 100, local 3500 and moneda 1. A zero factor makes the division branches
            // store Infinity.
            if (_bCobrarExtran == true && _bCobrarAlReves == true) {
                nMontoExt = nMonto/nFactor;
                nMontoLocal = nMonto;
                iMoneda =0;
            } else if (_bCobrarExtran == true && _bCobrarAlReves == false) {
                nMontoExt = nMonto;
                nMontoLocal = nMonto*nFactor;
                iMoneda =1;
            } else if (_bCobrarExtran == false && _bCobrarAlReves == true) {
                nMontoExt = nMonto;
                nMontoLocal = nMonto*nFactor;
                iMoneda =1;
            } else {

                nMontoLocal =nMonto;
                nMontoExt = nMonto/nFactor;
                iMoneda =0;

            }

            Date dateActual = new Date();

            final String sSeparador = "/";
            final int iIndicador = 6;

            // The save moment and the chosen date are both formatted with the same separator and
            // indicator, so CBROD_FECHA and CBROD_FECDOC share one format.
            String sFechaActual =  Utilidad.FormatearFechaString(dateActual, sSeparador, iIndicador);

            // The dd/MM/yyyy text from the date field is parsed and reformatted.
            Date dateRecibida = Utilidad.FormatearStringFecha(sFecha, 0);
            String sFechaAux = Utilidad.FormatearFechaString(dateRecibida, sSeparador, iIndicador);

            //Verifica si el cobro ya existe en la cxc

            String sSQL = "SELECT CBROV_IDCLIENTE,CBROD_FECHA,CBROV_TIPOCOBR,CBRON_MONTO,CBROV_STATUS" +
                    " FROM TCOBROS_DET" +
                    " WHERE CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=?  AND CBROV_FACRETE=?";

            // The same four values, in the same order, serve as the key for both the lookup and
            // the update's where clause.
            String [] args = {_sCodigo,"RT", sDocumento,sRetenido};

            // The shared manager has to be initialized with a context before getInstance is used.
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            Cursor objResultado = null;

            objResultado = db.rawQuery(sSQL, args);


            // An existing row is updated in place: its CBROD_FECHA is kept and its status becomes
            // "A". Otherwise a new row is inserted with status "R" and CBRON_MONTACTU set to zero.
            if (objResultado.moveToFirst()) {

                ContentValues Registro = new ContentValues();
                Registro.put("CBROD_FECDOC", sFechaAux);
                Registro.put("CBRON_MONTO", nMontoLocal);
                Registro.put("CBRON_MONTOEXT", nMontoExt);
                Registro.put("CBRON_FACTOR",nFactor);
                Registro.put("CBRON_MONEXT", iMoneda);
                Registro.put("CBROV_FACRETE", sRetenido);
                Registro.put("CBROV_IMPRETE", sRetencion);
                Registro.put("CBROV_STATUS","A");

                int resultado = db.update("TCOBROS_DET", Registro, "CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=?  AND CBROV_FACRETE=?", args);

                if (resultado > 0)
                    Utilidad.Wait(this.getApplicationContext(), "Retención actualizada");
                else
                {
                    // On failure the cursor and database are closed before returning false, which
                    // makes returnParams clear its guard.
                    Utilidad.Wait(this.getApplicationContext(), "Error al actualizar");
                    objResultado.close();
                    db.close();
                    return false;
                }

            } else {

                ContentValues Insertar = new ContentValues();

                Insertar.put("CBROV_IDCLIENTE", _sCodigo);
                Insertar.put("CBROD_FECHA", sFechaActual);
                Insertar.put("CBROV_TIPOCOBR", "RT");
                Insertar.put("CBROD_FECDOC", sFechaAux);
                Insertar.put("CBRON_MONTO", nMontoLocal);
                Insertar.put("CBRON_MONTOEXT", nMontoExt);
                Insertar.put("CBRON_FACTOR",nFactor);
                Insertar.put("CBRON_MONEXT", iMoneda);
                Insertar.put("CBROV_NUMDOC", sDocumento);
                Insertar.put("CBROV_FACRETE", sRetenido);
                Insertar.put("CBROV_IMPRETE", sRetencion);
                Insertar.put("CBRON_MONTACTU",0.00);
                Insertar.put("CBROV_STATUS","R");

                if (db.insert("TCOBROS_DET", null, Insertar) > 0) {
                    Utilidad.Wait(this.getApplicationContext(), "Retención registrada");
                } else {
                    Utilidad.Wait(this.getApplicationContext(), "Error al incluir");
                    objResultado.close();
                    db.close();
                    return false;
                }
            }

            // Both success paths reach this point, so the cursor and database are closed exactly
            // once here.
            objResultado.close();
            db.close();

        }  catch (Exception e) {
            Utilidad.Wait(this.getApplicationContext(),"Error Retencion(GuardarDatos): "+e.getMessage());
            return false;
        }
        return true;
    }

    public void Agregar_Items_Impuesto()
    {
        try
        {
            // The three tax types are fixed, and the chosen text is stored as CBROV_IMPRETE.
            Spinner spiretencion = (Spinner) findViewById(R.id.spiretencion);
            List item = new ArrayList();
            item.add("Iva");
            item.add("Islr");
            item.add("Municipal");
            ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,item);
            adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spiretencion.setAdapter(adaptador);
        }   catch (Exception e) {
            Utilidad.Wait(this.getApplicationContext(),"Error Retencion(Agregar_Items_Impuesto): "+e.getMessage());
        }
    }

    public void Agregar_Items_Documentos(ArrayList<String> listArrayDocumento)
    {
        try
        {
            Spinner spinumefact = (Spinner) findViewById(R.id.spinumefact);
            // The documents appear in the order received; the selected string goes into
            // CBROV_FACRETE and the record key.
            ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listArrayDocumento);
            adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinumefact.setAdapter(adaptador);
        }   catch (Exception e) {
            Utilidad.Wait(this.getApplicationContext(),"Error Retencion(Agregar_Items_Documentos): "+e.getMessage());
        }
    }

    // updates the date in the TextView
    private void updateDisplay() {

        // Day and month are padded to two digits. For example mDay 5 and mMonth 2 give "05/03/"
        // followed by the year.
        String sdia = Utiles.PadLeft(String.valueOf(mDay),2,'0');
        String smes = Utiles.PadLeft((String.valueOf(mMonth + 1)),2,'0');
        String sano = String.valueOf(mYear);
        String sFecha = sdia+"/"+smes+"/"+sano;

        // Setting the text fires the date watcher, so after loading every picked date reloads the
        // factor and the amount.
        mDateDisplay.setText(sFecha);
    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based like mMonth, so it is stored unchanged.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by the framework for showDialog; the framework keeps the returned dialog and
        // reuses it on later showDialog calls. Any id other than DATE_DIALOG_ID gets null.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

}
