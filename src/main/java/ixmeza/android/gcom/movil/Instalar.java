/*
 * Collects three installation codes (installation, distributor, enterprise) from text fields. When
 * the save menu item is chosen, it validates them and runs an AsyncTask that decides in the
 * background whether to register. On an "ok" result the codes are inserted into the TINSTALAR
 * table and written as three lines to licencia.txt. The activity then opens Identificar, marked as
 * installing, if needed, and finishes. Any other result vibrates the device and shows an
 * invalid-registration message. The three sCodigo fields are set in onOptionsItemSelected and read
 * later by Registar_Licencia, so they must be assigned before the task runs.
 */
package ixmeza.android.gcom.movil;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

public class Instalar extends AppCompatActivity {

    final Utiles   Utilidad = new Utiles();
    String         sCadena  = "";
    LibBD          oLibBD   = new LibBD();
    /**
     * Name of the file in the app's private storage that Registar_Licencia writes the codes to,
     * through Licencia.CrearArchivo.
     */
    String         sArchivoLicencia = "licencia.txt";

    /**
     * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI thread.
     */
    private ProgressDialog pDialog;

    String   sCodigoInstalacion;
    String   sCodigoDistribuidor;
    String   sCodigoEmpresarial;

    EditText txtCodiinst;
    EditText txtCodidist;
    EditText txtCodiempr;
    
    String IP_Server  = "servidor.example";
    String URL_connect= "http://"+IP_Server+"/gcom/acces.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instalar);

        ActionBar oActionBar = getSupportActionBar();
        oActionBar.setTitle("Instalar");
        oActionBar.setSubtitle("Datos de Instalación");

        txtCodiinst = (EditText) findViewById(R.id.txtCodiinst);
        txtCodidist = (EditText) findViewById(R.id.txtDistrib);
        txtCodiempr = (EditText) findViewById(R.id.txtCodiempr);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_guardar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {

            case R.id.menu1_guardar:
                // String.valueOf turns each Editable into plain text; an empty field gives an
                // empty string, which ValidarDatos rejects.
                sCodigoInstalacion = String.valueOf(txtCodiinst.getText());
                sCodigoDistribuidor = String.valueOf(txtCodidist.getText());
                sCodigoEmpresarial = String.valueOf(txtCodiempr.getText());

                    // The background task starts only when all three codes are non-empty.
                    // Otherwise the user gets the field error from ValidarDatos plus the vibration
                    // and message from err_login.
                    if (ValidarDatos(sCodigoInstalacion,sCodigoDistribuidor, sCodigoEmpresarial)){
                        new AsyncInstalar().execute(sCodigoInstalacion,sCodigoDistribuidor, sCodigoEmpresarial);
                    }else{
                        err_login();
                    }

                return true;
            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }

    /**
     * Checks the fields in the order installation, distributor, enterprise and stops at the first
     * empty one, so only one field shows an error at a time. For example, empty installation and
     * distributor codes mark only the installation field. Returns true only when all three lengths
     * are above zero.
     */
    public boolean ValidarDatos(String codiinsta, String codidist, String codiempr) {
        try {

            boolean bReturn;

            bReturn = false;

            try {

                if (codiinsta.length() == 0) {
                    txtCodiinst.setError("Indique el código de Instalación");
                } else
                {
                    if (codidist.length() == 0) {
                        txtCodidist.setError("Indique el código de Distribuidor");
                    } else
                    {
                        if (codiempr.length() == 0) {
                            txtCodiempr.setError("Indique el código Empresarial");
                        } else
                        {
                            bReturn = true;
                        }
                    }
                }

                return bReturn ;

            } catch (Exception e) {
                Utilidad.Wait( this,"Error Instalar (ValidarDatos): " + e.getMessage());
                return false;
            }

        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Gives a 200 ms vibration plus a message. It is used both for empty fields and for a rejected
     * registration.
     */
    public void err_login() {
        Vibrator vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        Utilidad.Wait(this,"Registro de Instación no Válido");
    }

    /**
     * Reads the codes from the fields assigned in onOptionsItemSelected, so it must run after
     * those were set.
     */
    private void Registar_Licencia() {

        try {

            DatabaseManager.initializeInstance(this.getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

            ContentValues contentValues;
            contentValues = new ContentValues();

            contentValues.put("INSTT_CODIINST", sCodigoInstalacion);
            contentValues.put("INSTT_CODIDIST", sCodigoDistribuidor);
            contentValues.put("INSTT_CODIEMPR", sCodigoEmpresarial);

            // insert returns the new row id, or -1 on failure. The license file is written only in
            // the success branch.
            if (db.insert("TINSTALAR", null, contentValues) <= 0) {
                Utilidad.Wait(this,"Error al Insertar el registro de Instalación");
            } else {

                // The license text holds one code per line in the order installation, distributor,
                // enterprise, so A1, D2, E3 becomes "A1\nD2\nE3\n".
                sCadena = sCodigoInstalacion + "\n";
                sCadena = sCadena + sCodigoDistribuidor + "\n";
                sCadena = sCadena + sCodigoEmpresarial + "\n";
                Licencia.CrearArchivo(this, sCadena, sArchivoLicencia);
                Utilidad.Wait(this,"Programa ha sido activado ");
            }

            DatabaseManager.closeDatabase();

            // Runs whether or not the insert succeeded. If no identification is stored yet,
            // Identificar is opened with the extra Instalando=SI, and this activity finishes in
            // both cases.
            if (!oLibBD.ComprobarIdentificacion(this)) {
                Intent intent = new Intent(Instalar.this, Identificar.class);
                intent.putExtra("Instalando", "SI");
                startActivity(intent);
            }

            this.finish();

        } catch (Exception e) {
            Utilidad.Wait( this, "Error Instalar (Registar_Licencia): " + e.getMessage());
        }
    }

    public boolean InstalarEstado(String codinsta, String codidist, String codiempr) {
        return false;
    }

    /**
     * Receives the three codes as varargs in the order passed to execute. doInBackground maps the
     * InstalarEstado result to "ok" or "err", and onPostExecute compares against "ok" to choose
     * registration or the error path.
     */
    class AsyncInstalar extends AsyncTask<String, String, String> {
        String codiinsta, codidist, codiempr;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Instalar.this);
            pDialog.setMessage("Registrando....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            codiinsta = args[0];
            codidist  = args[1];
            codiempr  = args[2];

            if (InstalarEstado(codiinsta, codidist, codiempr)) {
                Log.e("Activacion=", "ok");
                return "ok";
            } else {
                Log.e("Activacion=", "no ok");
                return "err";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            Log.e("onPostExecute=", "" + result);
            // Registar_Licencia runs here on the UI thread, so the database insert and file write
            // happen after the dialog is dismissed.
            if (result.equals("ok")) {
                Registar_Licencia();
            } else {
                err_login();
                Log.e("Error","NO");
            }
        }
    }

}
