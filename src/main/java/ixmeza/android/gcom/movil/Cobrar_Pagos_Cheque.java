/*
 * Records a cheque payment for one client. It takes the amount, client code and a foreign-currency
 * flag from the intent extras and shows the amount, a date, an exchange factor and a bank list.
 * The amount is recalculated when the date, the factor or the currency switch changes. Saving,
 * from the menu or by Enter in the amount field, validates the input and then inserts or updates a
 * TCOBROS_DET row keyed by client, type "02", cheque number and bank, and finishes the screen. The
 * conversions all share _nMontoCobrarOri, nFactor, _bCobrarExtran and _bCobrarAlReves, and
 * _bCargando keeps the date watcher quiet until onCreate has set everything up.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Cobrar_Pagos_Cheque extends AppCompatActivity {
	private EditText txtFactor;
	Switch sw;
	/**
	 * Amount currently shown and saved; it starts as the extra rounded to two decimals and is
	 * replaced by each recalculation.
	 */
	private Double _nMontoCobrar=0.0;
	private String _sCodigo="";
	/**
	 * Set before GuardarDatos runs, so a second save trigger skips writing the row again; it is
	 * reset to false when saving fails, so the user can retry.
	 */
	private Boolean _bRetornado=false;
	final Utiles Utilidad = new Utiles();
	/**
	 * Base amount captured near the end of onCreate; every recalculation starts from it rather
	 * than from the last result, so changing the factor several times does not compound.
	 */
	private Double _nMontoCobrarOri=0.0;
	final LibBD oLibBD = new LibBD();

	/**
	 * Set when Enter in the factor field moves focus to the amount field, so that key is not also
	 * taken as a save there.
	 */
	boolean bEnterFactor;

	/**
	 * Mirrors the switch; together with _bCobrarExtran it picks which side of the conversion is
	 * multiplied by the factor.
	 */
	boolean _bCobrarAlReves=false;
	boolean _bCxcExtran=false,_bCobrarExtran=false;

	private SimpleDateFormat mFormato; // formato de fecha

	/**
	 * True until onCreate finishes, so the first updateDisplay call does not start a factor lookup
	 * and recalculation.
	 */
	boolean _bCargando=true;

	/**
	 * Starts as the factor of the client's documents with a positive balance, then is replaced by
	 * the factor for the chosen date or by a typed value.
	 */
	Double nFactor=0.0;
	String sFecha="";

	private TextView mDateDisplay;
	private int mYear;
	private int mMonth;
	private int mDay;
	static final int DATE_DIALOG_ID = 0;

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				// Stores the picked date; updateDisplay then rewrites the text, which fires the
				// date watcher and recalculates the amount.
				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDisplay();
				}
			};

	@SuppressWarnings("deprecation")

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cobrar_pagos_cheque);

		final TextView txtcheque=(TextView)findViewById(R.id.txtbscheque);
		final EditText txtNumeroCheque=(EditText)findViewById(R.id.txtnumerocheq);
		Spinner spibanco=(Spinner)findViewById(R.id.spibancocheq);
		txtFactor = (EditText)findViewById(R.id.txtFactor);

		ActionBar ab=getSupportActionBar();
		ab.setTitle("Cobro-Pagos");
		ab.setSubtitle("Cheque");
		ab.setDisplayHomeAsUpEnabled(true);
	
		try {
			Bundle extras = getIntent().getExtras();
		    if(extras!=null){
		      // Two decimals with any comma swapped for a dot, so returnParams can parse the text
		      // back; for example 1234.5 shows as "1234.50" even where the locale uses a decimal
		      // comma.
		      txtcheque.setText(String.format("%.2f", extras.getDouble("MontoCobrar")).replace(',', '.'));
		      _nMontoCobrar=Utilidad.Round(extras.getDouble("MontoCobrar"), 2);
		      _sCodigo=extras.getString("codigo");
		      _bCobrarExtran=extras.getBoolean("cobrarextran");
		    }

			//getFactor
			nFactor=oLibBD.ObtenerValorDouble(Cobrar_Pagos_Cheque.this, "TDOCUMENTOS", "DOCUN_FACTOR", "DOCUV_IDCLIENTE = "+ DatabaseUtils.sqlEscapeString(_sCodigo) +" AND DOCUN_SALDO > 0");

			// When the charge is in foreign currency the factor can't be typed; only the switch
			// listener enables the field again.
			if(_bCobrarExtran){
				txtFactor.setEnabled(false);
			}

			mDateDisplay = (TextView) findViewById(R.id.txtfechacheq);
			mDateDisplay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(DATE_DIALOG_ID);
				}
			});

			//AddDateChangeEvent
			TextWatcher dateWatcher = new TextWatcher() {

				@Override
				public void afterTextChanged(Editable arg0) {
					// Skips the lookup while onCreate is still setting the initial date.
					if(_bCargando){
						return;
					}else {
						String _sFechaSel = mDateDisplay.getText().toString();

						// Looks up the factor for the shown date in THISTFACTOR, with the date
						// escaped as an SQL literal, then recomputes the amount from the base
						// amount.
						nFactor = oLibBD.ObtenerValorDouble(getApplicationContext(), "THISTFACTOR",
								"HFACN_MONTO", "HFACD_FECHA = " + DatabaseUtils.sqlEscapeString(_sFechaSel));
						_nMontoCobrar = oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(), _bCobrarExtran, _bCobrarAlReves,
								nFactor, _nMontoCobrarOri);

						_nMontoCobrar=Utilidad.Round(_nMontoCobrar, 2);
						txtFactor.setText(String.format("%.2f", nFactor).replace(',', '.'));
						txtcheque.setText(String.format("%.2f", _nMontoCobrar).replace(',', '.'));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

				}
			};
			mDateDisplay.addTextChangedListener(dateWatcher);
			// get the current date
			final Calendar c = Calendar.getInstance();
			// Calendar months are zero-based, which is why updateDisplay adds one.
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			// display the current date (this method is below)
			updateDisplay();

			txtNumeroCheque.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter key with a cheque number consumes the event
					if ((keyCode == KeyEvent.KEYCODE_ENTER) && (txtNumeroCheque.length()> 0)) {
						return true;
					}
					return false;
				}
			});

			txtcheque.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter key saves, unless it just came from the factor field
					if(!bEnterFactor) {
						if ((keyCode == KeyEvent.KEYCODE_ENTER) && (txtcheque.length() > 0)) {
							returnParams();
							return true;
						}
					}
					// Cleared on every key event that reaches this field, so only the first event
					// after the factor's Enter is ignored and a later Enter saves.
					bEnterFactor =false;
					return false;
				}
			});

			txtFactor.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER) && (txtFactor.length() > 0)) {
						// An empty field is left alone, and a decimal comma is read as a dot.
						nFactor = Double.parseDouble(txtFactor.getText().toString().replace(',', '.'));
						// Multiplies the base amount by the factor when both flags are true or
						// both are false, and otherwise keeps it; for example, base 100, factor
						// 36.5 and neither flag gives "3650.00". No rounding is done here beyond
						// the two-decimal display.
						if (_bCobrarExtran && _bCobrarAlReves) {
							_nMontoCobrar = _nMontoCobrarOri * nFactor;
						} else if (_bCobrarExtran && !_bCobrarAlReves) {
							_nMontoCobrar = _nMontoCobrarOri;
						} else if (!_bCobrarExtran && _bCobrarAlReves) {
							_nMontoCobrar = _nMontoCobrarOri;
						} else {
							_nMontoCobrar = _nMontoCobrarOri * nFactor;
						}

						txtcheque.setText(String.format("%.2f", _nMontoCobrar).replace(',', '.'));
						bEnterFactor = true;
						txtcheque.requestFocus();
						return true;
					}
					return false;
				}
			});

			// Captured after the extras are read and before _bCargando is cleared, so every later
			// recalculation uses the received amount.
			_nMontoCobrarOri=_nMontoCobrar;
			_bCobrarExtran=extras.getBoolean("cobrarextran");
			_bCxcExtran=oLibBD.PendienteExt(Cobrar_Pagos_Cheque.this);
			_bCargando=false;

			sw=(Switch)findViewById(R.id.switchChMone);
			// The switch starts off, matching the initial false value of _bCobrarAlReves.
			sw.setChecked(false);
			sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //Get The Status Of Switch Button
                    _bCobrarAlReves = isChecked;

                    // Same calculation the date watcher uses, rounded to two decimals before
                    // display.
                    _nMontoCobrar = oLibBD.CalcularMontoOriginalACobrar(getApplicationContext(), _bCobrarExtran, _bCobrarAlReves,
                            nFactor, _nMontoCobrarOri);
					_nMontoCobrar=Utilidad.Round(_nMontoCobrar, 2);
                    txtcheque.setText(String.format("%.2f", _nMontoCobrar).replace(',', '.'));

					// Only enables the factor field; turning the switch back off leaves the field
					// as it is.
					if(_bCobrarExtran && _bCobrarAlReves){
						txtFactor.setEnabled(true);
					}
                }
            });

			// Runs last, so an exception earlier in onCreate leaves the bank list empty.
			Agregar_Items_Bancos();
		} catch (Exception ex) {
			// Any setup failure is shown as a message, and the steps after the failing one are
			// skipped.
			Utilidad.Wait(getApplicationContext(), "Error Deposito(onCreate): " + ex.getMessage());
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
       	getMenuInflater().inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
       	return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// The save item runs the same path as Enter in the amount field.
		case R.id.menu7_guardar:
			returnParams();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private static  int OK_RESULT_CODE = RESULT_OK;

    /**
     * Reads the form, parses the amount after turning commas into dots, and keeps the bank id
     * before the first '-' (for example "012-Name" gives "012"). It then validates, saves at most
     * once, and finishes. A missing bank selection or an amount that is not a number throws, which
     * is caught and shown, and the screen stays open.
     */
    protected void returnParams(){
    	try{
    	EditText txtFecha=(EditText)findViewById(R.id.txtfechacheq);
		EditText txtMontoCobrar=(EditText)findViewById(R.id.txtbscheque);
		Spinner sBanco=(Spinner)findViewById(R.id.spibancocheq);
		EditText txtNumCheque=(EditText)findViewById(R.id.txtnumerocheq);

        String _sFecha=txtFecha.getText().toString();
        String cadenamoncobrar=String.valueOf(txtMontoCobrar.getText()).replaceAll(",", ".");
        Double _nMonto=Double.valueOf(cadenamoncobrar);
        String _sNumero=txtNumCheque.getText().toString();
        String _sIdBanco=sBanco.getSelectedItem().toString();
        //Separar numero de codigo del banco
        _sIdBanco=_sIdBanco.substring(0, _sIdBanco.indexOf('-'));
                        
        //Se valida
        if(ValidarDatos(_sFecha, _nMonto, _sNumero)==false){
        	return;
        }
        
        //Se guarda
        if (_bRetornado!=true){
        	_bRetornado=true;
            if(GuardarDatos(_sFecha, _nMonto, _sNumero, _sIdBanco)==false){
            	_bRetornado=false;
            	return;
            }
        }
      
		Intent data=new Intent();
		// Overwrites the static with RESULT_FIRST_USER, so the caller receives that code rather
		// than RESULT_OK.
		OK_RESULT_CODE =RESULT_FIRST_USER;
	    setResult(OK_RESULT_CODE	, data);
	    finish();
    	} catch (Exception ex) {
    		Utilidad.Wait(getApplicationContext(), "Error Cheque(returnParams): " + ex.getMessage());
    	}
    }
    
    /**
     * Checks, in order, for an empty date, an empty cheque number and a zero amount; the first one
     * that fails shows its message and returns false. Negative amounts pass. If an exception
     * occurs, the message is shown and true is still returned.
     */
    protected boolean ValidarDatos(String Fecha,Double Monto, String Numero){
        try{
        	if (Fecha.equals("")) {
        		Utilidad.Wait(getApplicationContext(), "Debe indicar la fecha del cheque"); 
    			return false;
    		}
        	if (Numero.equals("")) {
        		Utilidad.Wait(getApplicationContext(), "Debe indicar el número del cheque"); 
    			return false;
    		}
        	if (Monto==0) {
        		Utilidad.Wait(getApplicationContext(), "Debe indicar el monto de cobro del cheque"); 
    			return false;
    		}
        	Log.e("Por Cobrar", String.valueOf(_nMontoCobrar));
        	Log.e("Cobrando", String.valueOf(Monto));
        }catch (Exception ex){
        	Utilidad.Wait(getApplicationContext(), "Error Cheque(ValidarDatos): " + ex.getMessage());
        }
        return true;
    }
    
    /**
     * When the two flags are equal, Monto is the local amount, the foreign amount is Monto/nFactor
     * and CBRON_MONEXT is 0; otherwise Monto is foreign and the local amount is Monto*nFactor with
     * CBRON_MONEXT 1. Example: flags differ, Monto 50 and factor 36.5 store 1825 and 50.
     */
    protected boolean GuardarDatos(String Fecha,Double Monto, String Numero, String IdBanco){
        try{

			String _sFecha;

        	Double _nMontoActualizado=0.0;
        	Double _nMontoExt=0.0;Double _nMonto=0.0;
			Integer _iTipomoneda=0;
        	if (_bCobrarExtran && _bCobrarAlReves){
			_nMonto=Monto;
			_nMontoExt=Monto/nFactor;
			_iTipomoneda=0;
			}else if (_bCobrarExtran && !_bCobrarAlReves){
				_nMonto=Monto*nFactor;
				_nMontoExt=Monto;
				_iTipomoneda=1;
			}else if (!_bCobrarExtran && _bCobrarAlReves){
				_nMonto=Monto*nFactor;
				_nMontoExt=Monto;
				_iTipomoneda=1;
			}else{
				_nMonto=Monto;
				_nMontoExt=Monto/nFactor;
				_iTipomoneda=0;
			}

			// The system date fills CBROD_FECHA on insert; the cheque date is parsed and
			// reformatted with the same format 6, so both dates are stored the same way.
			Date _date=new Date();
			String _sFechaSistema=Utilidad.FormatearFechaString(_date, "/",6);
			_sFecha=Fecha;
			_date=Utilidad.FormatearStringFecha(_sFecha, 0);
			_sFecha=Utilidad.FormatearFechaString(_date, "/",6);

        	Double _nMontoAnterior=0.0;
        	String _sSelect="SELECT CBROV_IDCLIENTE,CBROD_FECHA,CBROV_TIPOCOBR,CBRON_MONTO,CBROV_STATUS " +
        			"FROM TCOBROS_DET " +
        			"WHERE CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=? AND CBROV_IDBANCO=?";
        	
        	Cursor cursor=null;
        	DatabaseManager.initializeInstance(getApplicationContext());
    		SQLiteDatabase dbBDLite = DatabaseManager.getInstance().getReadableDatabase();
    			        	
        	// The same four keys (client, type "02", cheque number, bank) are used here, in the
        	// update's where clause and in the insert, so saving a cheque again updates its
        	// existing row.
        	cursor=dbBDLite.rawQuery(_sSelect,new String[]{_sCodigo,"02",Numero,IdBanco});
        	if(cursor.moveToFirst()){
        		//Monto Anterior
				_nMontoAnterior=Double.valueOf(cursor.getString(3));

				_nMontoActualizado=0.0;
        		//Diferencia solo si el estatus es T
        		if (cursor.getString(4).equals("T")){
        			_nMontoActualizado=Monto-_nMontoAnterior;
        		}
        		
        		String _sWhereClause="CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=? AND CBROV_NUMDOC=? AND CBROV_IDBANCO=?";
        		ContentValues values=new ContentValues();
                values.put("CBROD_FECDOC", _sFecha);
                values.put("CBRON_MONTO", _nMonto);
                values.put("CBRON_MONTOEXT", _nMontoExt);
                values.put("CBRON_FACTOR", nFactor);
                values.put("CBRON_MONEXT",_iTipomoneda);
                values.put("CBROV_STATUS", "A");
                values.put("CBRON_MONTACTU", _nMontoActualizado);
                
                // Zero updated rows counts as failure; the cursor and database are closed before
                // false is returned, so returnParams clears _bRetornado.
                if(dbBDLite.update("TCOBROS_DET", values, _sWhereClause, new String[] {_sCodigo,"02", Numero, IdBanco})<=0){
                	Utilidad.Wait(getApplicationContext(), "Error al actualizar");
                	cursor.close();
            		dbBDLite.close();   
            		return false;
                }
                Utilidad.Wait(getApplicationContext(), "Cheque actualizado");
        	}else{
        		Log.e("Guardar", String.valueOf(Monto));
        		ContentValues values=new ContentValues();
        		values.put("CBROV_IDCLIENTE", _sCodigo); values.put("CBROD_FECHA", _sFechaSistema);
        		values.put("CBROV_TIPOCOBR", "02");
        		values.put("CBROD_FECDOC", _sFecha);
        		values.put("CBRON_MONTO", _nMonto);
				values.put("CBRON_MONTOEXT", _nMontoExt);
				values.put("CBRON_FACTOR", nFactor);
				values.put("CBRON_MONEXT",_iTipomoneda);
        		values.put("CBROV_NUMDOC", Numero); values.put("CBROV_IDBANCO", IdBanco);
        		values.put("CBRON_MONTACTU", 0.0);
        		// New rows start with status "R" and a zero CBRON_MONTACTU.
        		values.put("CBROV_STATUS", "R");
        		
        		if (dbBDLite.insert("TCOBROS_DET", null, values)<=0){	
        			Utilidad.Wait(getApplicationContext(), "Error al incluir");
                	cursor.close();
            		dbBDLite.close();   
            		return false;
				}
				Utilidad.Wait(getApplicationContext(), "Cheque registrado");
        	}
        	cursor.close();
    		dbBDLite.close();
        }catch (Exception ex){
        	Utilidad.Wait(getApplicationContext(), "Error Cheque(GuardarDatos): " + ex.getMessage());
        	return false;
        }
    	return true;
    }
    
    /**
     * Fills the bank spinner with "id-name" entries in query order; returnParams depends on that
     * dash when it splits off the id. If the table has no rows, no adapter is set.
     */
    public void Agregar_Items_Bancos(){
        try{
        	Spinner sBanco=(Spinner)findViewById(R.id.spibancocheq);   
            List<String> categorias=new ArrayList<String>();
                        
            //Bancos para el llenado del spinner
            String _sSelect="SELECT BANAV_IDBANCO, BANAV_NOMBRE FROM TBANCOSALL";
            
            Cursor cursor=null;  
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase dbBancos = DatabaseManager.getInstance().getReadableDatabase();
            
            if (dbBancos == null) {
            	cursor.close();
            	dbBancos.close(); 
            	Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
            }else{
            	cursor=dbBancos.rawQuery(_sSelect, null);
            	if(cursor.moveToFirst()){
            		do {
            			categorias.add(cursor.getString(0)+"-"+cursor.getString(1));
            		} while(cursor.moveToNext());
            		cursor.close();
            		dbBancos.close();
            		ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categorias);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sBanco.setAdapter(dataAdapter);
            	}else{
            		cursor.close();
                	dbBancos.close(); 
            	}
            }  
        }catch (Exception ex){
        	Utilidad.Wait(getApplicationContext(), "Error Cheque(Agregar_Items_Bancos): " + ex.getMessage());
        }               
    }

	// updates the date we display in the TextView
	private void updateDisplay() {
		// Zero-padded day/month/year; for example, mDay 5 and mMonth 2 give "05/03/" followed by
		// the year.
		String sFechaFormateada= Utiles.PadLeft(String.valueOf(mDay), 2, '0') +
				"/"+ Utiles.PadLeft(String.valueOf(mMonth + 1), 2, '0') + "/" + String.valueOf(mYear);

		// Once loading is over, this setText fires the date watcher.
		mDateDisplay.setText(sFechaFormateada);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				// The dialog starts at the stored date, which is today's date until the user picks
				// another.
				return new DatePickerDialog(Cobrar_Pagos_Cheque.this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}
}
