/*
 * Edits the free-text comment of one order. onCreate reads the order number and client code from
 * the extras and shows the PEDIV_COMENTARIO already stored for that order. Pressing Enter in the
 * field, or the save menu item, calls returnParams. It writes the order header through
 * LibBD.Registrar_Pedidos and finishes, returning the text in the "sComentario" extra, with
 * RESULT_OK only when that write reports success.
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
import android.widget.Toast;

public class Pedidos_Comentario extends AppCompatActivity {
    /**
     * Static, so instances share it; returnParams resets it before every save.
     */
    private static int OK_RESULT_CODE = RESULT_OK;
    private String _sNumepedi = "";
    private String _sCodiclie = "";
    final Utiles Utilidad = new Utiles();
    LibBD oLibBd = new LibBD();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidos_comentario);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Pedidos");
        actionBar.setSubtitle("Mensaje Alternativo");
        actionBar.setDisplayHomeAsUpEnabled(true);
        try {
            String sSQL = "";
            String[] args = null;
            EditText oComentario = (EditText) findViewById(R.id.txtcomentario);
            android.os.Bundle bundle = this.getIntent().getExtras();
            _sNumepedi = bundle.getString("_sNumepedi");
            _sCodiclie = bundle.getString("_sCodiclie");

            //consultamos el comentario ya guardado del pedido
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            // Returning here also skips installing the Enter listener, so only the menu item can
            // save.
            if (db==null){
                Toast.makeText(getApplicationContext(),"Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }
            sSQL = "SELECT PEDIV_COMENTARIO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=? ";
            args = new String[]{_sNumepedi};
            Cursor cursor = db.rawQuery(sSQL, args);
            // Only the first matching row is read; with no row the field stays empty.
            if (cursor.moveToFirst()) {
                String sComentario = cursor.getString(0);
                oComentario.setText(sComentario);
            }
            cursor.close();
            db.close();

            EditText oComentarioEvento = (EditText) findViewById(R.id.txtcomentario);
            oComentarioEvento.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean bResult = false;
                    // Enter saves instead of inserting a line break, and the key is reported as
                    // consumed.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        returnParams();
                        bResult = true;
                    }
                    return bResult;
                }
            });
        }catch(Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Comentario(onCreate): " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Same menu resource as Pedidos_Comentario_Opt; only its menu7_guardar item is handled
        // here.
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

    protected void returnParams() {
        String sComentario = ((TextView) findViewById(R.id.txtcomentario)).getText().toString();

        ContentValues dcabecera = new ContentValues();
        dcabecera.put("PEDIV_NUMERO", _sNumepedi);
        dcabecera.put("PEDIV_COMENTARIO", sComentario);
        dcabecera.put("PEDIV_IDCLIENTE", _sCodiclie);
        dcabecera.put("PREGV_ESTADO", "PENDIENTE");
        // The failure code is set first so that a success from an earlier save, kept in the static
        // field, cannot leak into this result.
        OK_RESULT_CODE = RESULT_FIRST_USER;
        boolean bRes = oLibBd.Registrar_Pedidos(this, dcabecera);
        if (bRes)  OK_RESULT_CODE = RESULT_OK;

        Intent intent = new Intent();
        intent.putExtra("sComentario", sComentario);
        // The activity closes whether or not the write succeeded; the caller tells the cases apart
        // by the result code.
        setResult(OK_RESULT_CODE, intent);
        finish();
    }
}
