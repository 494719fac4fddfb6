/*
 * Edits an order comment built from four lookup choices and a free-text note. onCreate fills the
 * negotiation, credit, discount and extra spinners from their tables through Agregar_Items. It
 * then reads the order's stored PEDIV_COMENTARIO, splits it on "|", selects each part that matches
 * an item in its spinner, and puts the fifth part in the text field. returnParams joins the
 * current choices back into one pipe-separated string in the same order, writes it through
 * LibBD.Registrar_Pedidos and returns it in the "sComentario" extra. The spinners must be filled
 * before the read, because selection looks items up in their adapters.
 */
package ixmeza.android.gcom.movil;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Pedidos_Comentario_Opt extends AppCompatActivity {
    /**
     * Static and shared; returnParams sets it before each setResult.
     */
    private static int OK_RESULT_CODE = RESULT_OK;
    Spinner oSpiTipoNego;
    Spinner oSpiCredito;
    Spinner oSpiDescuento;
    Spinner oSpiExtra;
    /**
     * Holds the free-text note, stored as the fifth part of the comment string.
     */
    EditText oComentario;

    private String _sNumepedi = "";
    private String _sCodiclie = "";
    final Utiles Utilidad = new Utiles();
    LibBD oLibBd = new LibBD();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidos_comentario_opt);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Pedidos");
        actionBar.setSubtitle("Mensaje Alternativo");
        actionBar.setDisplayHomeAsUpEnabled(true);
        try {
            String sSQL = "";
            String[] args = null;
            String[] sRegis = null;
            String sComent = "";

            oSpiTipoNego = (Spinner) findViewById(R.id.spitiponego);
            oSpiCredito = (Spinner) findViewById(R.id.spicredito);
            oSpiDescuento = (Spinner) findViewById(R.id.spidescuento);
            oSpiExtra = (Spinner) findViewById(R.id.spiextra);
            oComentario = (EditText) findViewById(R.id.txtcomentario_opt);

            android.os.Bundle bundle = this.getIntent().getExtras();
            _sNumepedi = bundle.getString("_sNumepedi");
            _sCodiclie = bundle.getString("_sCodiclie");

            //Llenar los Spiner
            Agregar_Items("NEGV_CODITIPO, NEGV_DESCTIPO", "TNEGOCIACION", oSpiTipoNego);
            Agregar_Items("CREV_CODICRED, CREV_DESCCRED", "TCREDITOS", oSpiCredito);
            Agregar_Items("DESV_CODIDESC, DESV_DESCDESC", "TDESCUENTOS", oSpiDescuento);
            Agregar_Items("EXTV_CODIEXTR, EXTV_DESCEXTR", "TEXTRAS", oSpiExtra);

            //consultamos el comentario ya guardado del pedido
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            if (db==null){
                Toast.makeText(getApplicationContext(),"Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }
            sSQL = "SELECT PEDIV_COMENTARIO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=? ";
            args = new String[]{_sNumepedi};
            Cursor cursor = db.rawQuery(sSQL, args);
            if (cursor.moveToFirst()) {
                sComent = cursor.getString(0);
                if (!sComent.isEmpty()) {
                    // The regex escapes the pipe. String.split drops trailing empty parts, so
                    // "A|B||" yields two parts, and the length checks below stop missing parts
                    // from being indexed.
                    sRegis = sComent.split("\\|");
                    //Asignar Valor del Spiner
                    int iPosicion = oSpiTipoNego.getAdapter() == null ? -1 : ((ArrayAdapter<String>) oSpiTipoNego.getAdapter()).getPosition(sRegis[0]);
                    if (iPosicion >= 0) oSpiTipoNego.setSelection(iPosicion);

                    iPosicion = sRegis.length < 2 || oSpiCredito.getAdapter() == null ? -1 : ((ArrayAdapter<String>) oSpiCredito.getAdapter()).getPosition(sRegis[1]);
                    if (iPosicion >= 0) oSpiCredito.setSelection(iPosicion);

                    iPosicion = sRegis.length < 3 || oSpiDescuento.getAdapter() == null ? -1 : ((ArrayAdapter<String>) oSpiDescuento.getAdapter()).getPosition(sRegis[2]);
                    if (iPosicion >= 0) oSpiDescuento.setSelection(iPosicion);

                    iPosicion = sRegis.length < 4 || oSpiExtra.getAdapter() == null ? -1 : ((ArrayAdapter<String>) oSpiExtra.getAdapter()).getPosition(sRegis[3]);
                    if (iPosicion >= 0) oSpiExtra.setSelection(iPosicion);

                    // Only the fifth part is shown; a stored string with exactly four parts leaves
                    // the note empty.
                    if (sRegis.length > 4) oComentario.setText(sRegis[4]);

                }
            }
            cursor.close();
            db.close();
        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Comentario_Opt(onCreate): " + e.getMessage());
        }
    }

    /**
     * Loads the first two columns named in sCols from sNombTabla and shows each row as
     * "code-description". For example, codes "A" and "B" with descriptions "x" and "y" give items
     * "A-x" and "B-y". An empty table returns before setAdapter, so the spinner is not given an
     * adapter. sCols must name at least two columns, since index 1 is read.
     */
    public void Agregar_Items(String sCols, String sNombTabla, Spinner oSpiObjeto) {
        try {
            String sItem = "";
            List<String> list = new ArrayList<String>();

            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            if (db==null){
                Toast.makeText(getApplicationContext(),"Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }
            // Column and table names are joined into the SQL text because rawQuery binds only
            // values; the callers in onCreate pass fixed literals.
            Cursor cursor = db.rawQuery("SELECT "+sCols+" FROM "+sNombTabla, null);
            if(cursor.moveToFirst()) {
                do{
                    sItem = cursor.getString(0) + "-" +cursor.getString(1);
                    list.add(sItem);
                }while (cursor.moveToNext());
            }else {
                cursor.close();
                db.close();
                return;
            }
            cursor.close();
            db.close();
            // Creamos el adaptador
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            // Añadimos el layout para el menú y se lo damos al spinner
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            oSpiObjeto.setAdapter(dataAdapter);

        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Pedidos Comentario_Opt (Agregar_Items): " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu7_guardar:
                returnParams();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the current choices as one string and hands it back. With all four spinners filled and
     * the note "ok", the result is "N-a|C-b|D-c|E-d|ok".
     */
    protected void returnParams() {
        try {
            String sComentario = "";

            // The order of these parts must match the indices read back in onCreate. A spinner
            // without an adapter adds an empty part, so the later ones keep their index.
            sComentario += (oSpiTipoNego.getAdapter() != null ? oSpiTipoNego.getSelectedItem().toString().trim() : "") + "|";
            sComentario += (oSpiCredito.getAdapter() != null ? oSpiCredito.getSelectedItem().toString().trim() : "") + "|";
            sComentario += (oSpiDescuento.getAdapter() != null ? oSpiDescuento.getSelectedItem().toString().trim() : "") + "|";
            // The extra part gets no trailing pipe, and the note adds its own leading pipe only
            // when the field is non-empty. A comment with no note therefore has four parts, e.g.
            // "N-a|C-b|D-c|E-d".
            if (oSpiExtra.getAdapter() != null) sComentario += oSpiExtra.getSelectedItem().toString().trim();
            // length() counts the untrimmed text, so a note of only spaces still appends "|"
            // followed by an empty string.
            if (this.oComentario.length() > 0) sComentario += "|" + this.oComentario.getText().toString().trim();

            ContentValues dcabecera = new ContentValues();
            dcabecera.put("PEDIV_NUMERO", _sNumepedi);
            dcabecera.put("PEDIV_COMENTARIO", sComentario);
            dcabecera.put("PEDIV_IDCLIENTE", _sCodiclie);
            dcabecera.put("PREGV_ESTADO", "PENDIENTE");
            // The failure code is set first so that an earlier success kept in the static field
            // cannot carry over.
            OK_RESULT_CODE = RESULT_FIRST_USER;
            boolean bRes = oLibBd.Registrar_Pedidos(this, dcabecera);
            if (bRes) OK_RESULT_CODE = RESULT_OK;

            Intent intent = new Intent();
            intent.putExtra("sComentario", sComentario);
            setResult(OK_RESULT_CODE, intent);
            // Reached only without an exception; on an exception Utilidad.Wait is called and the
            // screen stays open.
            finish();

        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Pedidos Comentario_Opt (returnParams): " + e.getMessage());
        }
    }
}
