/*
 * Screen where the user picks a no-purchase reason for a client and saves it with the time and,
 * optionally, coordinates. onCreate reads the "codigo" extra and fills the spinner from TNOCOMPRA
 * as "id-description" strings. It starts location updates only when oLibBd.UsarGpsPedido returns
 * true. The listener keeps overwriting the shared location field. When the save menu item is
 * chosen, GuardarMotivo calls getLocation to copy that field into _sLatitud and _sLongitud, then
 * inserts or updates the client's row for today in TNOCOMPRA_REG; a successful save closes the
 * screen.
 */
package ixmeza.android.gcom.movil;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class No_Compra extends AppCompatActivity {

    final ixmeza.android.gcom.movil.Utiles Utilidad = new ixmeza.android.gcom.movil.Utiles();
    LibBD oLibBd = new LibBD();
    private String _sCodigo= "";
    /**
     * Both providers are asked for updates at most every 15000 ms and only after 1 m of movement.
     */
    private static long MIN_TIME = 1000 * 15; /* 15 secs. */
    private static final long MIN_DISTANCE = 1; /* 1 meter */
    protected LocationManager location_manager;
    protected LocationListener location_listener;
    // Variables para el objeto Location
    protected Location location = null;
    /**
     * Coordinates as text, filled only by getLocation; while they stay empty, GuardarMotivo stores
     * 0.0.
     */
    String _sLatitud="";
    String _sLongitud="";
    /**
     * Set once in onCreate; it decides both whether updates start and whether GuardarMotivo reads
     * the location.
     */
    boolean _IniciarGPS = false;
    AlertDialog _oAlert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nocompra);

        ActionBar oActionBar = getSupportActionBar();
        oActionBar.setTitle("No Compra");
        oActionBar.setSubtitle("Motivos");
        oActionBar.setDisplayHomeAsUpEnabled(true);
        try{
            // The extra key is lowercase "codigo" here. If the extras bundle is missing, the throw
            // lands in the catch, which also skips the spinner fill and GPS setup.
            _sCodigo = this.getIntent().getExtras().getString("codigo");
            Agregar_Items_NoCompra();
            _IniciarGPS = oLibBd.UsarGpsPedido(No_Compra.this);
            if(_IniciarGPS)
                //Iniciamos servicio para obtener las coordenadas
                startLocationService();

        }catch (Exception e){
            Utilidad.Wait(getApplicationContext(), "Error NoCompra(onCreate): " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // startLocationService assigns location_manager before location_listener, so the manager
        // is set whenever the listener is.
        if (location_listener != null) location_manager.removeUpdates(location_listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater oinflater = getMenuInflater();
        // The menu comes from the resource named for the cash payments screen; only its
        // menu7_guardar item is handled here.
        oinflater.inflate(R.menu.vista_cobrar_pagos_efectivo, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle item selection
        switch (item.getItemId()) {
            case R.id.menu7_guardar:
                // The screen finishes only after GuardarMotivo returns true; returning false
                // leaves it open so the user can try again.
                if (GuardarMotivo())
                    finish();
                else {
                    return false;
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void Agregar_Items_NoCompra(){
        try{

            Spinner spiMotivos = (Spinner)findViewById(R.id.spimnocompra);
            List<String> lista_motivos = new ArrayList<String>();

            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            if (db == null) {
                Cursor cMotivos = null;
                cMotivos.close();
                db.close();
                Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }

            // Each row becomes "id-description", and GuardarMotivo later recovers the id by
            // cutting at the first '-'.
            Cursor cMotivos = db.rawQuery("SELECT " +
                    "NOCOV_IDNOCOMPRA" + "," + "NOCOV_DESCRIPCION" +
                    " FROM TNOCOMPRA", null);

            // Empty table: the cursor and database are closed and the spinner gets no adapter, so
            // there is nothing to select.
            if (!cMotivos.moveToFirst()) {
                cMotivos.close();
                db.close();
                return;
            }

            do {
                // Aqui introducimos la fila resultado.
                String aux = cMotivos.getString(0) + "-" + cMotivos.getString(1);
                // añade el socntenido a un ArrayList
                lista_motivos.add(aux);
            } while (cMotivos.moveToNext());

            cMotivos.close();
            db.close();

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, lista_motivos);

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            spiMotivos.setAdapter(spinnerArrayAdapter);

        }catch (Exception e){
            Utilidad.Wait(getApplicationContext(), "Error NoCompra(Agregar_Items_NoCompra): " + e.getMessage());
        }
    }

    private boolean GuardarMotivo(){
        try{
            Spinner spiMotivos = (Spinner) findViewById(R.id.spimnocompra);
            String sNoCompra = spiMotivos.getSelectedItem().toString();
            // Keeps the text before the first '-', so "03-Cerrado" gives "03"; an id that itself
            // contains '-' is cut at that dash.
            sNoCompra = sNoCompra.substring(0, sNoCompra.indexOf('-'));

            //Fecha y hora
            Date dateobj = new Date();
            // SQLite's date() can parse this format, and the existence check below relies on that
            // to compare only the day.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sFechaHora = df.format(dateobj);

            String[] _whereArgs = {_sCodigo};
            // Matches today's row for this client. NCOMD_FECHA is written in local time, so it is
            // compared with the local date.
            String WhereExiste = "NCOMV_IDCLIENTE" +"=? AND " +
                    "date(" + "NCOMD_FECHA" + ") = date('now','localtime')";


            // Any row for this client dated today turns the save into an update instead of an
            // insert.
            String sSql = "SELECT * FROM " +
                    "TNOCOMPRA_REG" + " WHERE " + WhereExiste;

            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

            Cursor cExiste = db.rawQuery(sSql, _whereArgs);

            //Obtenemos la longitud y latitud
            if (_IniciarGPS) {
                // Copies the listener's latest fix into the string fields; when GPS use is off
                // this is skipped and they stay empty.
                getLocation();
            }

            // Without a fix both coordinates are saved as 0.0.
            Double dLatitud = 0.0;
            Double dLongitud = 0.0;
            if (_sLongitud.length()>0) dLongitud = Double.valueOf(_sLongitud);
            if (_sLatitud.length()>0) dLatitud = Double.valueOf(_sLatitud);

            if (!cExiste.moveToFirst()) {
                // A new row also stores the time and client; the update branch keeps the first
                // time of the day and changes only reason and coordinates.
                ContentValues valores = new ContentValues();
                valores.put("NCOMD_FECHA", sFechaHora); //fecha
                valores.put("NCOMV_IDCLIENTE", _sCodigo); //cliente
                valores.put("NCOMV_IDNOCOMPRA", sNoCompra);//id no compra
                valores.put("NCOMN_LONGITUD", dLongitud);
                valores.put("NCOMN_LATITUD", dLatitud);

                long idtnocompra = db.insert("TNOCOMPRA_REG", null, valores);
                // insert returns -1 on failure; the cursor and database are then closed and false
                // keeps the screen open.
                if (idtnocompra <= 0) {
                    Utilidad.Wait(getApplicationContext(), "Error al incluir");
                    cExiste.close();
                    db.close();
                    return false;
                }
                Utilidad.Wait(getApplicationContext(), "Motivo registrado");
            } else { //actualizar
                ContentValues valores = new ContentValues();
                valores.put("NCOMV_IDNOCOMPRA", sNoCompra);//id no compra
                valores.put("NCOMN_LONGITUD", dLongitud);
                valores.put("NCOMN_LATITUD", dLatitud);

                // Uses the same WHERE and arguments as the check, so every row for this client
                // dated today gets the new reason and coordinates.
                int iupdate = db.update("TNOCOMPRA_REG", valores, WhereExiste , _whereArgs);
                if (iupdate <= 0) {
                    Utilidad.Wait(getApplicationContext(), "Error al actualizar");
                    cExiste.close();
                    db.close();

                    return false;
                }
                Utilidad.Wait(getApplicationContext(), "Motivo actualizado");
            }

            cExiste.close();
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error NoCompra(GuardarMotivo): " + e.getMessage());
        }
        return true;
    }

    public void startLocationService() {

        try {
            //Obtenemos una referencia al LocationManager
            location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            //Obtenemos la ultima posicion conocida, primero por red y si no por gps
            if ((location = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)) == null) {
                // Reached only when the network provider has no last known fix; location can stay
                // null, and getLocation then leaves the strings unchanged.
                location = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            //Nos registramos para recibir actualizaciones de la posicion
            location_listener = new LocationListener() {

                @Override
                public void onLocationChanged(Location this_location) {
                    // Both providers deliver here, so the field holds the most recent fix from
                    // either of them.
                    location = this_location;
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Fires when either registered provider is disabled, and each time builds a
                    // new dialog.
                    AlertNoGps();
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Log.i("LocAndroid", "Provider Status: " + status);
                }
            };

            //Nos registramos para recibir actualizaciones de la posicion por provedor de red
            location_manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME,
                    MIN_DISTANCE, location_listener);
            //Nos registramos para recibir actualizaciones de la posicion por gps
            location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME,
                    MIN_DISTANCE, location_listener);
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Iniciando Localización: " + e.getMessage());
        }
    }

    //Obtener GPS ------------------------------------------------
    public Location getLocation(){
        try{
            // With no fix the strings keep their earlier values; the returned Location is the
            // shared field itself and may be null.
            if (this.location != null) {
                _sLatitud = String.valueOf(this.location.getLatitude());
                _sLongitud = String.valueOf(this.location.getLongitude());
            }
        }catch (Exception e){
            Utilidad.Wait(this.getApplicationContext(), "Error getLocation: " + e.getMessage());
        }

        return this.location;
    }

    /**
     * Non-cancelable: "Si" opens the system location settings and "No" only closes the dialog, so
     * the save then stores whatever coordinates are already held.
     */
    private void AlertNoGps() {
        try{
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("El sistema GPS esta desactivado para registrar el pedido, ¿Desea activarlo?")
                    .setCancelable(false)
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                        }
                    });
            _oAlert = builder.create();
            _oAlert.show();
        }catch (Exception e){
            Utilidad.Wait(getApplicationContext(),"Error AlertNoGps: " + e.getMessage());
        }
    }
}
