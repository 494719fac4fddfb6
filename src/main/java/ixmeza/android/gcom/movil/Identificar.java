/*
 * On creation the activity asks for runtime permissions, loads any stored identification and
 * installation rows into the form, and shows the device's ANDROID_ID. The save menu item runs
 * ValidarDatos and, only if that passes, RegistrarDatos, which updates existing rows or inserts
 * new ones. If the launching Intent carried a non-empty "Instalando" extra, a successful save
 * opens Inicio before the activity finishes.
 */
package ixmeza.android.gcom.movil;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Setup screen for company id, user name, mobile code, configuration password and the seller's
 * and supervisor's e-mails (optional; the reports check them), stored in TIDENTIFICAR and TINSTALAR.
 */
public class Identificar extends AppCompatActivity {
    /**
     * All of these are requested in one call. The order matters because onRequestPermissionsResult
     * looks only at the result for the first entry.
     */
    private static final String[] PERMISOS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.VIBRATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.POST_NOTIFICATIONS
    };
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    Toast toast;
    final Utiles Utilidad = new Utiles();
    EditText txtContrasena, txtEmprMail, txtPassEmpr, txtUserCodi, txtUserNomb, txtIdEmpresa;
    EditText txtVendMail, txtSupeMail;
    TextView txtId;
    /**
     * Becomes non-empty when the launching Intent carries an "Instalando" extra. In that case a
     * successful save opens Inicio.
     */
    String _sInstalando = "";
    /**
     * Single bind argument shared by every query, update and where clause here, so each statement
     * must contain exactly one ? placeholder.
     */
    String[] parametros = new String[] {""};

    private void permisos() {
        // Only WRITE_EXTERNAL_STORAGE is checked. If it is already granted, none of the other
        // permissions are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISOS, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reports success from grantResults[0] alone, which is the READ_EXTERNAL_STORAGE answer.
        // An empty result, as from a cancelled request, reports not granted.
        toast = Toast.makeText(
                this,
                (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "Permisos concedidos" : "Permisos no concedido",
                Toast.LENGTH_LONG
        );
        toast.show();
    }

    private void createNotificationChannel() {
        // NotificationChannel is only available on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Both the channel id and its name are GCOM, and notifications posted under that id on
            // API 26+ are delivered through this channel.
            NotificationChannel channel = new NotificationChannel("GCOM", "GCOM", importance);
            channel.setDescription("s4 gCom");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identificar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Identificar");
        actionBar.setSubtitle("Datos");
        actionBar.setDisplayHomeAsUpEnabled(true);

        try
        {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle!=null){
                _sInstalando = bundle.getString("Instalando");
            }

            this.permisos();

            txtIdEmpresa = this.findViewById(R.id.txtIdEmpresa);
            txtUserNomb = this.findViewById(R.id.txtNombuser);
            txtUserCodi = this.findViewById(R.id.txtUsercodi);
            txtContrasena = this.findViewById(R.id.txtContrasena);
            txtId = this.findViewById(R.id.txtIdDispositivo);
            txtVendMail = this.findViewById(R.id.txtVendMail);
            txtSupeMail = this.findViewById(R.id.txtSupeMail);

            // Creates the shared helper if no earlier screen has done so; otherwise the first
            // instance is kept.
            DatabaseManager.initializeInstance(getApplicationContext());

            SQLiteDatabase oBaseDatos = DatabaseManager.getInstance().getReadableDatabase();
            // Columns are read by index, so the select order must match the setText calls below.
            // Only the first matching row is loaded, and with no row the fields stay empty.
            Cursor c = oBaseDatos.rawQuery("SELECT IDENT_NOMBRE,IDENT_CODIGO,IDENT_PASSWORD,IDENT_VENDMAIL,IDENT_SUPEMAIL FROM TIDENTIFICAR WHERE IDENT_NOMBRE!=?", parametros);

            if (c.moveToFirst()) {
                txtUserNomb.setText(c.getString(0));
                txtUserCodi.setText(c.getString(1));
                txtContrasena.setText(c.getString(2));
                txtVendMail.setText(c.getString(3));
                txtSupeMail.setText(c.getString(4));
            }

            // The company id is read from TINSTALAR rather than TIDENTIFICAR, again taking only
            // the first matching row.
            Cursor cursor = oBaseDatos.rawQuery("SELECT INSTT_CODIEMPR FROM TINSTALAR WHERE INSTT_CODIEMPR!=?", parametros);
            if (cursor.moveToFirst()) {
                txtIdEmpresa.setText(cursor.getString(0));
            }

            // Closes the database taken directly from the helper; this path does not touch
            // DatabaseManager's open counter.
            oBaseDatos.close();

            // The device id is only displayed here; RegistrarDatos does not store it.
            String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            txtId.setText(deviceId);

        } catch (Exception ex) {
            // Any failure while loading is reported through Utilidad.Wait, leaving the form partly
            // filled.
            Utilidad.Wait(this, "Error Identificar (onCreate): " + ex.getMessage());
        }finally {;}
    }

    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.vista_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu1_guardar:
                // Nothing is written unless every required field passes validation.
                if (this.ValidarDatos()){
                    if (this.RegistrarDatos()) {
                        // Only a setup launch, with a non-empty Instalando, moves on to Inicio;
                        // otherwise the screen just closes.
                        if (_sInstalando.length()>0) {
                            Intent intent = new Intent(Identificar.this, Inicio.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean ValidarDatos()
    {
        // Stays false unless every check passes, and also when an exception occurs.
        boolean uBandera=false;
        try {
            txtIdEmpresa = this.findViewById(R.id.txtIdEmpresa);
            txtUserNomb = this.findViewById(R.id.txtNombuser);
            txtUserCodi = this.findViewById(R.id.txtUsercodi);
            txtContrasena = this.findViewById(R.id.txtContrasena);

            String sIdEmpresa = String.valueOf(txtIdEmpresa.getText());
            String sNomUsuario = String.valueOf(txtUserNomb.getText());
            String sCodUsuario = String.valueOf(txtUserCodi.getText());
            String sClaveAux = String.valueOf(txtContrasena.getText());

            // Checks run in form order and stop at the first empty field, so each attempt marks
            // only one field. For example, with the company id filled and the name empty, only the
            // name field gets an error. The e-mail fields are not checked.
            if (sIdEmpresa.equals("")) {
                txtIdEmpresa.setError("Indique el Id de empresa");
            } else if (sNomUsuario.equals("")) {
                txtUserNomb.setError("Indique el nombre del usuario");
            } else if (sCodUsuario.equals("")) {
                txtUserCodi.setError("Indique el código de movil");
            } else if (sClaveAux.equals("")) {
                txtContrasena.setError("Indique la contraseña de configuración");
            } else {
                uBandera=true;
            }

        }catch (Exception ex){
            Utilidad.Wait(this, "Error Identificar (ValidarDatos): " + ex.getMessage());
        }finally {;}
        return uBandera;
    }

    public boolean RegistrarDatos()
    {
        boolean uBandera=false;
        try {
            // values holds the TIDENTIFICAR columns and valuesins the TINSTALAR columns; one call
            // writes both tables.
            ContentValues values = new ContentValues();
            ContentValues valuesins = new ContentValues();

            txtIdEmpresa = this.findViewById(R.id.txtIdEmpresa);
            txtUserNomb = this.findViewById(R.id.txtNombuser);
            txtUserCodi = this.findViewById(R.id.txtUsercodi);
            txtContrasena = this.findViewById(R.id.txtContrasena);
            txtVendMail = this.findViewById(R.id.txtVendMail);
            txtSupeMail = this.findViewById(R.id.txtSupeMail);

            String sIdEmpresa = String.valueOf(txtIdEmpresa.getText());
            String sNomUsuario = String.valueOf(txtUserNomb.getText());
            String sCodUsuario = String.valueOf(txtUserCodi.getText());
            String sClaveAux = String.valueOf(txtContrasena.getText());

            values.put("IDENT_NOMBRE", sNomUsuario);
            values.put("IDENT_CODIGO", sCodUsuario);
            values.put("IDENT_PASSWORD", sClaveAux);
            values.put("IDENT_VENDMAIL", String.valueOf(txtVendMail.getText()));
            values.put("IDENT_SUPEMAIL", String.valueOf(txtSupeMail.getText()));

            SQLiteDatabase oBaseDatos = DatabaseManager.getInstance().getReadableDatabase();

            // If any row matches the filter, update rewrites every matching row with the form
            // values; otherwise a new row is inserted.
            Cursor cursor = oBaseDatos.rawQuery("SELECT * FROM TIDENTIFICAR WHERE IDENT_NOMBRE!=?", parametros);
            if (cursor.moveToFirst()) {
                int i = oBaseDatos.update("TIDENTIFICAR", values, "IDENT_NOMBRE!=?", parametros);

                // update returns the number of rows changed, so zero means nothing was written.
                if (i <= 0) {
                    Utilidad.Mensaje(this, "Error al actualizar");
                    uBandera=false;
                }else uBandera=true;

            } else {
                long nId = oBaseDatos.insert("TIDENTIFICAR", null, values);

                if (nId <= 0) {
                    Utilidad.Mensaje(this, "Error al insertar");
                    uBandera=false;
                }else uBandera=true;
            }

            // On update, INSTT_CODIINST and INSTT_CODIDIST are rewritten together with the company
            // id in every matching row.
            valuesins.put("INSTT_CODIINST", "");
            valuesins.put("INSTT_CODIDIST", "");
            valuesins.put("INSTT_CODIEMPR",sIdEmpresa);

            // Same update-or-insert pattern as for TIDENTIFICAR, applied to the installation
            // table.
            Cursor cursorins = oBaseDatos.rawQuery("SELECT INSTT_CODIEMPR FROM TINSTALAR WHERE INSTT_CODIEMPR!=?", parametros);
            if (cursorins.moveToFirst()) {
                int i = oBaseDatos.update("TINSTALAR", valuesins, "INSTT_CODIEMPR!=?", parametros);

                if (i <= 0) {
                    Utilidad.Mensaje(this, "Error al actualizar");
                }else uBandera=true;
            }else {
                long nId = oBaseDatos.insert("TINSTALAR", null, valuesins);

                if (nId <= 0) {
                    Utilidad.Mensaje(this, "Error al insertar");
                } else uBandera = true;
            }

            // Both writes use this one connection, which is closed here directly, outside
            // DatabaseManager's counter.
            oBaseDatos.close();

        }catch (Exception ex){
            // An exception after the first write leaves that write in place, because no
            // transaction wraps the two tables.
            Utilidad.Wait(this,"Error LibBD (ComprobarIdentificacion): " + ex.getMessage());
        }finally {;}
        // Returns true when at least one of the two table writes succeeded without an exception: a
        // successful TINSTALAR write sets it after a failed TIDENTIFICAR write, and a failed
        // TINSTALAR write leaves an earlier true unchanged.
        return uBandera;
    }
}
