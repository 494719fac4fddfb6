/*
 * Collects a bank transfer payment for one client and writes it to TCOBROS_DET, returning
 * RESULT_FIRST_USER to the caller once saved. onCreate reads the amount, client code and
 * cobrarextran flag from the intent, loads a factor and wires the date field, factor field, amount
 * field and switch so that each edit recomputes the shown amount from the base amount
 * _nMontoCobrarOri and the current factor. Saving runs returnParams, which validates the inputs,
 * calls GuardarDatos to update or insert the row keyed by client, type TR, number and bank, then
 * finishes. The bank spinner is filled from TBANCOSEMP with "id-name" entries that returnParams
 * splits again.
 */
package ixmeza.android.gcom.movil;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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

public class Cobrar_Pagos_Transferencia extends AppCompatActivity
{
    /**
     * Amount currently shown and saved; starts as the MontoCobrar extra rounded to two places and
     * is recomputed on every factor, date or switch change.
     */
    private Double _nMontoCobrar = 0.0;
    private String _sCodigo="";
    /**
     * Guards GuardarDatos in returnParams so a screen writes its row at most once.
     */
    private Boolean _bRetornado = false;
    /**
     * Static, so shared by every instance; returnParams overwrites it with RESULT_FIRST_USER
     * before setResult, and that value then stays for later screens too.
     */
    private static int OK_RESULT_CODE = RESULT_OK;
    final Utiles Utilidad=new Utiles();
    /**
     * Base amount every recalculation starts from; set from _nMontoCobrar near the end of
     * onCreate, after the initial factor has been loaded.
     */
    private Double _nMontoCobrarOri=0.0;
    final LibBD oLibBD = new LibBD();
    /**
     * _bCobrarAlReves mirrors the switch; together with _bCobrarExtran it picks one of four
     * conversion cases in the factor listener and in GuardarDatos.
     */
    boolean _bCobrarAlReves=false, _bCxcExtran=false;
    private EditText txtFactor;
    Switch sw;
    boolean _bCobrarExtran=false;
    /**
     * True while onCreate sets up the screen, so the first date text set by updateDisplay does not
     * replace the document factor with a THISTFACTOR lookup.
     */
    boolean _bCargando=true;
    /**
     * Factor that converts between the two amounts; comes from TDOCUMENTOS at start, from
     * THISTFACTOR after a date change, or from text typed in txtFactor.
     */
    Double nFactor=0.0;
    String sFecha="";
    /**
     * Set once Enter is pressed in the factor field and never cleared, after which Enter in the
     * amount field no longer saves; the menu save still does.
     */
    boolean bEnterFactor=false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cobrar_pagos_transferencia);
        TextView txttrans=(TextView)findViewById(R.id.txtbstrans);
        txtFactor=(EditText) findViewById(R.id.txtFactor);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Cobro-Pagos");
        ab.setSubtitle("Transferencia");
        ab.setDisplayHomeAsUpEnabled(true);
        try
        {
            Bundle extras = getIntent().getExtras();
            if(extras !=null)
            {
                // String.format uses the default locale, which may write a comma as decimal
                // separator; replacing it keeps the text parseable by Double.valueOf in
                // returnParams.
                txttrans.setText(String.format("%.2f", extras.getDouble("MontoCobrar")).replace(',', '.'));
                _nMontoCobrar=Utilidad.Round(extras.getDouble("MontoCobrar"),2);
                _sCodigo=extras.getString("codigo");
                _bCobrarExtran=extras.getBoolean("cobrarextran");
            }
            // Quotes in the client code are doubled so the value stays inside the SQL string
            // literal. Only documents with a positive DOCUN_SALDO are considered.
            nFactor=oLibBD.ObtenerValorDouble(this, "TDOCUMENTOS", "DOCUN_FACTOR", "DOCUV_IDCLIENTE = '" + String.valueOf(_sCodigo).replace("'", "''") + "' AND DOCUN_SALDO > 0");
            // With cobrarextran set the factor starts read-only; the switch listener can enable it
            // again.
            if (_bCobrarExtran)txtFactor.setEnabled(false);
            txtFactor.setText(String.format("%.2f", nFactor).replace(',', '.'));
            mDateDisplay = (TextView) findViewById(R.id.txtfechatrans);
            mDateDisplay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the DatePickerDialog built in onCreateDialog.
                    showDialog(DATE_DIALOG_ID);
                }
            });
            TextWatcher dateWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Skips the call made by updateDisplay during onCreate; only dates picked
                    // afterwards reload the factor.
                    if (_bCargando) return;
                    String sFecha=mDateDisplay.getText().toString();
                    // The lookup matches the exact dd/MM/yyyy text, so THISTFACTOR dates must be
                    // stored in that form to be found. The local sFecha here hides the field of
                    // the same name.
                    nFactor=oLibBD.ObtenerValorDouble(getApplicationContext(), "THISTFACTOR", "HFACN_MONTO", "HFACD_FECHA = '" + sFecha + "'");
                    // Passes the base amount, not the one on screen, so repeated date changes do
                    // not compound the conversion.
                    _nMontoCobrar=oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(), _bCobrarExtran, _bCobrarAlReves, nFactor, _nMontoCobrarOri);
                    _nMontoCobrar=Utilidad.Round(_nMontoCobrar, 2);
                    txtFactor.setText(String.format("%.2f", nFactor).replace(',', '.'));
                    txttrans.setText(String.format("%.2f", _nMontoCobrar).replace(',', '.'));
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            };
            mDateDisplay.addTextChangedListener(dateWatcher);
            // Seeds the picker with today's date; updateDisplay then fills the field while
            // _bCargando is still true.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            updateDisplay();
            txttrans.setOnKeyListener(new View.OnKeyListener() {public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter saves straight away only while the factor has not yet been confirmed
                    // with Enter and the field holds text.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && !bEnterFactor && txttrans.length()>0){returnParams();return true;}
                    return false;
                }
            });
            txtFactor.setOnKeyListener(new View.OnKeyListener() {public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && txtFactor.length()>0) {
                    nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.'));
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                        nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.'));
                        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                            nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.'));
                            // Worked example: base 100, factor 35.5; with both flags off or both
                            // on the amount becomes 3550.00, with exactly one flag set it stays
                            // 100.00.
                            if (_bCobrarExtran && _bCobrarAlReves) _nMontoCobrar = _nMontoCobrarOri * nFactor;
                            else if (_bCobrarExtran && !_bCobrarAlReves) _nMontoCobrar = _nMontoCobrarOri;
                            else if (!_bCobrarExtran && _bCobrarAlReves) _nMontoCobrar = _nMontoCobrarOri;
                            else _nMontoCobrar = _nMontoCobrarOri * nFactor;
                            txttrans.setText(String.format("%.2f", _nMontoCobrar).replace(',', '.'));
                            // Marks the factor as confirmed and moves focus to the amount, so the
                            // next Enter there does not save at once.
                            bEnterFactor = true;
                            txttrans.requestFocus();
                        }
                    }
                    // Returning true consumes Enter so the field does not handle it further.
                    return true;
                }
                return false;
                }});
            // Captured after the initial amount and factor are in place, so later recalculations
            // start from the unconverted MontoCobrar.
            _nMontoCobrarOri=_nMontoCobrar;
            _bCobrarExtran=extras.getBoolean("cobrarextran");
            _bCxcExtran = oLibBD.PendienteExt(this);
            // From here on, date changes trigger the watcher.
            _bCargando=false;
            sw = (Switch) findViewById(R.id.switchTrMone);
            // Unchecked at start, matching the false initial value of _bCobrarAlReves.
            sw.setChecked(false);
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                _bCobrarAlReves=isChecked;
                // Uses the current nFactor, whether it came from the document, a date change or
                // the factor field.
                _nMontoCobrar=oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(), _bCobrarExtran, _bCobrarAlReves, nFactor, _nMontoCobrarOri);
                _nMontoCobrar=Utilidad.Round(_nMontoCobrar, 2);
                txttrans.setText(String.format("%.2f", _nMontoCobrar).replace(',', '.'));
                // Only enables the factor field; unchecking the switch does not disable it again.
                if (_bCobrarExtran && _bCobrarAlReves) txtFactor.setEnabled(true);
            } });
        }
        catch (Exception ex)
        {
            Utilidad.Wait(getApplicationContext(),"Error Transferencia(onCreate): " + ex.getMessage());
        }
        // Runs outside the try, so the spinner is filled even if setup above failed.
        Agregar_Items_Bancos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id=item.getItemId();
        switch (id) {
            case R.id.menu7_guardar:
                // The save item runs the same path as Enter in the amount field.
                returnParams();return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /** Callback received when the data picker is done */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Month arrives zero-based from DatePicker; updateDisplay adds one. Setting the
                // text fires the date watcher, which reloads the factor and amount.
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                    updateDisplay();
                }
            };

    /**
     * Reached from the save menu item or Enter in the amount field; any exception is shown through
     * Utilidad.Wait and leaves the screen open.
     */
    protected void returnParams(){
        try{
        EditText txtfechatrans= (EditText) findViewById(R.id.txtfechatrans);
        EditText txtbstrans= (EditText) findViewById(R.id.txtbstrans);
        EditText txtnumerotrans= (EditText) findViewById(R.id.txtnumerotrans);
        Spinner spibancotrans=(Spinner)findViewById(R.id.spibancotrans);
        String sFecha=txtfechatrans.getText().toString();
        // Commas are turned into dots before parsing; non-numeric text throws and is reported by
        // the catch below.
        Double nMonto=Double.valueOf(String.valueOf(txtbstrans.getText()).replaceAll(",", "."));;
        String sNumero=txtnumerotrans.getText().toString();
        String sBanco="";
        // If TBANCOSEMP had no rows the spinner has no adapter, getSelectedItem returns null and
        // this call throws, ending in the catch.
        String _sBanco=spibancotrans.getSelectedItem().toString();
        // Takes the id before the first '-', matching the "id-name" entries from
        // Agregar_Items_Bancos; for "01-Banco" this gives "01". An id containing '-' would be cut
        // short.
        sBanco=_sBanco.substring(0, _sBanco.indexOf('-'));
        // Validation runs before the save guard, so rejected input leaves _bRetornado unchanged
        // and can be corrected and retried.
        if (!ValidarDatos(sFecha, nMonto, sNumero)) return;
        // _bRetornado stays set after a successful write, so GuardarDatos saves at most once per
        // screen and any later call goes straight to setResult and finish. A failed write clears it.
        if(!_bRetornado){_bRetornado = true; if (!GuardarDatos(sFecha, nMonto, sNumero, sBanco)) {_bRetornado = false; return;}}
        Intent intent = new Intent();
        // setResult uses RESULT_FIRST_USER, not RESULT_OK, so callers must check for that code.
        OK_RESULT_CODE = RESULT_FIRST_USER;
        setResult(OK_RESULT_CODE, intent);
        finish();
        } catch (Exception ex)
        {
            Utilidad.Wait(getApplicationContext(),"Error Transferencia(returnParams): " + ex.getMessage());
        }
    }

    protected boolean ValidarDatos(String sFecha, Double nMonto, String sNumero){
        try{
        // Each failed rule shows its message and returns false at its first hit, checked in the
        // order date, number, amount.
        if (sFecha.equals("")) {Utilidad.Wait(getApplicationContext(), "Debe indicar la fecha del depósito"); return false;}
        if (sNumero.equals("")) {Utilidad.Wait(getApplicationContext(), "Debe indicar el número del depósito"); return false;}
        // Only an exact zero is rejected; negative amounts pass.
        if (nMonto==0.0) {Utilidad.Wait(getApplicationContext(), "Debe indicar el monto de cobro del depósito");return false;}
        } catch (Exception ex)
        {
            // An exception here falls through to return true, treating the input as valid.
            Utilidad.Wait(getApplicationContext(),"Error Transferencia(ValidarDatos): " + ex.getMessage());
        }
        return true;
    }

    /**
     * Returns true only when the row was updated or inserted; every failure shows a message and
     * returns false, which lets returnParams clear _bRetornado.
     */
    protected boolean GuardarDatos(String sFecha, Double nMonto, String sNumero, String sBanco){
        try{
            Double nMontoSol = 0.0, nMontoExt=0.0;
            Integer nMonExt=0;
            // Worked example with nMonto 3550 and factor 35.5: both flags off gives CBRON_MONTO
            // 3550, CBRON_MONTOEXT 100 and CBRON_MONEXT 0; cobrarextran without the switch gives
            // 126025, 3550 and 1. A zero factor does not throw here, since double division yields
            // infinity.
            if (_bCobrarExtran && _bCobrarAlReves){nMontoSol = nMonto;nMontoExt = nMonto / nFactor;nMonExt=0;}
            else if (_bCobrarExtran && !_bCobrarAlReves){nMontoSol = nMonto * nFactor;nMontoExt = nMonto;nMonExt=1;}
            else if (!_bCobrarExtran && _bCobrarAlReves){nMontoSol = nMonto * nFactor;nMontoExt = nMonto;nMonExt=1;}
            else{nMontoExt = nMonto / nFactor;nMonExt=0;nMontoSol = nMonto;}
            java.util.Date dFecha = new Date();
            // Registration time, written only on insert as CBROD_FECHA.
            String FechaActual=Utilidad.FormatearFechaString(dFecha,"/",6);
            // Parses the text of the date field and reformats it with the same format call used
            // for FechaActual.
            java.util.Date dFechaDoc = Utilidad.FormatearStringFecha(sFecha,0);
            String FechaDocumento=Utilidad.FormatearFechaString(dFechaDoc,"/",6);
            String sqlSelect = null;
            // The same four values key both the lookup and the update, so one transfer is
            // identified by client, type TR, document number and bank.
            String[] args={_sCodigo,"TR",sNumero,sBanco};
            sqlSelect = "SELECT CBROV_IDCLIENTE,CBROD_FECHA,CBROV_TIPOCOBR,CBRON_MONTO,CBROV_STATUS FROM TCOBROS_DET WHERE " +
                    "CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=? AND CBROV_IDBANCO=?";
            android.database.sqlite.SQLiteDatabase db = null;
            Cursor cursor = null;
            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();
            cursor = db.rawQuery(sqlSelect, args);

            // An existing row is overwritten with the new document date, amounts and factor and
            // marked A; its CBROD_FECHA and CBRON_MONTACTU keep their values.
            if (cursor.moveToFirst())
            {
                android.content.ContentValues cv = new ContentValues();
                cv.put("CBROD_FECDOC",FechaDocumento);
                cv.put("CBRON_MONTO", nMontoSol);
                cv.put("CBRON_MONTOEXT", nMontoExt);
                cv.put("CBRON_FACTOR",nFactor);
                cv.put("CBRON_MONEXT",nMonExt);
                cv.put("CBROV_STATUS","A");
                // update returns the number of rows changed, so zero means nothing matched.
                if (db.update("TCOBROS_DET", cv, "CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=? AND CBROV_IDBANCO=?",args) <= 0)
                {
                    Utilidad.Wait(getApplicationContext(), "Error al actualizar");
                    if (cursor != null) cursor.close();
                    db.close();
                    return false;
                }
                Utilidad.Wait(getApplicationContext(), "Transferencia actualizado");

            } else{
                // New rows get status R and CBRON_MONTACTU 0.0.
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("CBROV_IDCLIENTE", _sCodigo);
                values.put("CBROD_FECHA", FechaActual);
                values.put("CBROV_TIPOCOBR", "TR");
                values.put("CBROD_FECDOC", FechaDocumento);
                values.put("CBRON_MONTO", nMontoSol);
                values.put("CBRON_MONTOEXT", nMontoExt);
                values.put("CBRON_FACTOR",nFactor);
                values.put("CBRON_MONEXT",nMonExt);
                values.put("CBROV_NUMDOC", sNumero);
                values.put("CBROV_IDBANCO", sBanco);
                values.put("CBRON_MONTACTU",0.0);
                values.put("CBROV_STATUS","R");
                // insert returns -1 on failure, which the <=0 check catches.
                if (db.insert("TCOBROS_DET", null, values) <= 0)
                {
                    Utilidad.Wait(getApplicationContext(), "Error al incluir");
                    if (cursor != null) cursor.close();
                    db.close();
                    return false;
                }
                Utilidad.Wait(getApplicationContext(), "Transferencia registrado");
            }
            // Closes cursor and database on success; the failure branches above close them before
            // returning.
            if(cursor!=null) cursor.close();
            db.close();
        } catch (Exception ex)
            {
                Utilidad.Wait(getApplicationContext(),"Error Transferencia(GuardarDatos): " + ex.getMessage());
                return false;
            }
        return true;
    }

    /** Agregar items para spinner de bancos */
    public void Agregar_Items_Bancos()
    {
        try{
            Spinner spibancotrans= (Spinner) findViewById(R.id.spibancotrans);
            List<String> items= new ArrayList<String>();
            // Every row becomes an "id-name" entry; returnParams relies on the '-' to split the id
            // back out.
            String SQL="SELECT BANEV_IDBANCO, BANEV_NOMBRE FROM TBANCOSEMP";
            Cursor c=null;
            DatabaseManager.initializeInstance(getApplicationContext());
            android.database.sqlite.SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            if (db == null)
            {
                if (c != null) c.close();
                db.close();
                Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }else
            {
                c = db.rawQuery(SQL, null);
                // With no rows the method returns before setting an adapter, leaving the spinner
                // empty.
                if (c.moveToFirst())
                {
                    do {
                        items.add(c.getString(0)+"-"+c.getString(1));
                    } while (c.moveToNext());
                    if (c != null) c.close();
                    db.close();
                }
                else
                {
                    c.close();
                    db.close();
                    return;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spibancotrans.setAdapter(adapter);
        } catch (Exception ex)
        {
            Utilidad.Wait(getApplicationContext(),"Error Transferencia(Agregar_Items_Bancos): " + ex.getMessage());
        }
    }

    // shows the selected date as dd/MM/yyyy
    private void updateDisplay() {
        // Pads day and month to two digits and adds one to the zero-based month; day 5 with month
        // index 0 gives "05/01/" followed by the year.
        sFecha=Utiles.PadLeft(String.valueOf(mDay), 2, '0') + "/" + Utiles.PadLeft(String.valueOf(mMonth + 1), 2, '0') + "/" + String.valueOf(mYear);
        // Fires dateWatcher, which ignores this call while _bCargando is true during onCreate.
        mDateDisplay.setText(sFecha);
    }

    private TextView mDateDisplay;
    private int mYear;
    private int mMonth;
    private int mDay;
    static final int DATE_DIALOG_ID = 0;

    @Override
    protected Dialog onCreateDialog(int id) {
        // The Activity caches the dialog created for an id, so this runs only on the first
        // showDialog(DATE_DIALOG_ID); later openings reuse that dialog.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear,
                        mMonth,
                        mDay);
        }
        // Unknown ids return null, so no dialog is shown.
        return null;
    }

}
