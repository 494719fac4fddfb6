/*
 * Password prompt that reports success to the screen that started it. Pressing Enter with text in
 * the field, or choosing the validate menu item, calls returnParams, which calls ValidarDatos.
 * ValidarDatos checks the trimmed text against the stored password in the local SQLite table
 * TIDENTIFICAR and shows a toast on mismatch or error. Only on success does the activity set
 * RESULT_FIRST_USER and finish.
 */
package ixmeza.android.gcom.movil;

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
import android.widget.EditText;

public class seguridad_password extends AppCompatActivity {
    /**
     * Used only for toasts; it gets the application context passed in, so no activity context is
     * needed.
     */
    final Utiles Utilidad = new Utiles();
    private static int OK_RESULT_CODE = RESULT_OK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.seguridad_password);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Seguridad");
        actionBar.setSubtitle("Contraseña");
        actionBar.setDisplayHomeAsUpEnabled(true);

        final EditText txtContrasena = (EditText) findViewById(R.id.txtContrasena);
        txtContrasena.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
                // If the event is a key-down event on the "enter" button
                boolean Key = false;
                // Only the key-down half of Enter is handled; an empty field returns false so the
                // key event is not consumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && keyevent.getAction() == KeyEvent.ACTION_DOWN) {

                    if(txtContrasena.length()>0) {
                        returnParams();
                        Key = true;
                    }else{

                    Key = false;
                    }
                }
                return Key;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vista_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.password_validar:
                returnParams();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void returnParams() {

        String sContrasena=String.valueOf(
                ((EditText) findViewById(R.id.txtContrasena)).getText()).trim();

        if(ValidarDatos(sContrasena)) {

            Intent returnIntent = new Intent();
            // The static field is overwritten here, so RESULT_FIRST_USER, not RESULT_OK, is the
            // code the caller sees on success.
            OK_RESULT_CODE=RESULT_FIRST_USER;
            setResult(OK_RESULT_CODE, returnIntent);
            finish();
        }

    }

    /**
     * Returns false for an empty entry, a mismatch or any exception, and true otherwise.
     */
    protected boolean ValidarDatos(String sContrasena) {

        String sSQL;
        String[] args = new String[]{""};
        Cursor cursor;

        try {

            EditText txtContrasena = (EditText) findViewById(R.id.txtContrasena);

            if (sContrasena.equals("")) {

                txtContrasena.setError("Indique la contraseña");
                return false;

            }

            // DatabaseManager is set up with the application context here so getInstance has a
            // context before the readable database is requested.
            DatabaseManager.initializeInstance(this.getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

            // With args set to an empty string, this selects rows whose IDENT_NOMBRE is not empty.
            sSQL = "SELECT IDENT_PASSWORD FROM TIDENTIFICAR WHERE IDENT_NOMBRE!=?";
            cursor = db.rawQuery(sSQL, args);

            // Only the first matching row is compared; when the query returns no rows, the
            // password is accepted.
            if (cursor.moveToFirst()) {
                if (!cursor.getString(0).trim().equals(sContrasena)) {
                    Utilidad.Wait(this.getApplicationContext(),"La contraseña no coincide");
                    return false;
                }
            }

        } catch (Exception ex) {
            Utilidad.Wait(this.getApplicationContext(),"Error Seguridad(ValidarDatos): " + ex.getMessage());
            return false;
        }
        return true;
    }




}
