package ixmeza.android.gcom.movil;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Setup screen for the FTP server (server, port, user, password, folder), kept as the only row of
 * TCONECTAR.
 */
public class Conectarftp extends AppCompatActivity {
    final Utiles Utilidad = new Utiles();
    EditText txtServidor, txtPuerto, txtUsuario, txtPassword, txtDirectorio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conectarftp);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Conectar");
        actionBar.setSubtitle("Servidor FTP");
        actionBar.setDisplayHomeAsUpEnabled(true);

        txtServidor = this.findViewById(R.id.txtServidor);
        txtPuerto = this.findViewById(R.id.txtPuerto);
        txtUsuario = this.findViewById(R.id.txtUsuario);
        txtPassword = this.findViewById(R.id.txtPassword);
        txtDirectorio = this.findViewById(R.id.txtDirectorio);

        try
        {
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase oBaseDatos = DatabaseManager.openDatabase();
            Cursor c = oBaseDatos.rawQuery("SELECT CONET_SERVFTP,CONET_PUERTOFTP,CONET_USERFTP,CONET_PASSFTP,CONET_DIREFTP FROM TCONECTAR", null);

            // The fields stay empty when nothing has been saved yet.
            if (c.moveToFirst()) {
                txtServidor.setText(c.getString(0));
                txtPuerto.setText(c.getString(1));
                txtUsuario.setText(c.getString(2));
                txtPassword.setText(c.getString(3));
                txtDirectorio.setText(c.getString(4));
            }
            c.close();
            DatabaseManager.closeDatabase();

        } catch (Exception ex) {
            Utilidad.Wait(this, "Error Conectarftp (onCreate): " + ex.getMessage());
        }
    }

    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.vista_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu1_guardar:
                if (this.ValidarDatos() && this.RegistrarDatos()) {
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Flags only the first empty field; the folder may stay empty.
     */
    public boolean ValidarDatos()
    {
        boolean uBandera=false;
        if (txtServidor.getText().toString().equals("")) {
            txtServidor.setError("Indique el servidor FTP");
        } else if (txtPuerto.getText().toString().equals("")) {
            txtPuerto.setError("Indique el puerto");
        } else if (txtUsuario.getText().toString().equals("")) {
            txtUsuario.setError("Indique el usuario");
        } else if (txtPassword.getText().toString().equals("")) {
            txtPassword.setError("Indique la contraseña");
        } else {
            uBandera=true;
        }
        return uBandera;
    }

    /**
     * Replaces whatever TCONECTAR holds with one row taken from the form.
     */
    public boolean RegistrarDatos()
    {
        boolean uBandera=false;
        try {
            ContentValues values = new ContentValues();
            values.put("CONET_SERVFTP", txtServidor.getText().toString());
            values.put("CONET_PUERTOFTP", txtPuerto.getText().toString());
            values.put("CONET_USERFTP", txtUsuario.getText().toString());
            values.put("CONET_PASSFTP", txtPassword.getText().toString());
            values.put("CONET_DIREFTP", txtDirectorio.getText().toString());

            SQLiteDatabase oBaseDatos = DatabaseManager.openDatabase();
            oBaseDatos.delete("TCONECTAR", null, null);
            if (oBaseDatos.insert("TCONECTAR", null, values) <= 0) {
                Utilidad.Mensaje(this, "Error al insertar");
            } else uBandera=true;
            DatabaseManager.closeDatabase();

        }catch (Exception ex){
            Utilidad.Wait(this,"Error Conectarftp (RegistrarDatos): " + ex.getMessage());
        }
        return uBandera;
    }
}
