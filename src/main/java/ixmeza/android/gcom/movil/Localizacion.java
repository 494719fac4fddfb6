/*
 * Screen that shows the device's last known position on labels and an osmdroid map, and saves it
 * to the TCLIENTES row of the client whose code arrives in the starting intent. The update button
 * calls actualizarPosicion, which reads a last known fix and hands it to muestraPosicion to fill
 * the labels and center the map. It also registers a GPS listener that only reports provider
 * state. The save button never touches a Location object: it parses the numbers back out of the
 * label text, so the labels are the state the two buttons share. The map view follows the activity
 * through the resume and pause callbacks.
 */
package ixmeza.android.gcom.movil;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

@SuppressWarnings("deprecation")
public class Localizacion extends AppCompatActivity {

    // Variable de Localizacion
    private LocationManager locationManager;
    /**
     * Listener from the latest button press, kept so the next press and onDestroy can unregister
     * it. It is non-null only after actualizarPosicion has also set locationManager.
     */
    private LocationListener locationListener;
    private Button btnActualizar;
    private Button btnGuardar;
    private TextView lblLatitud;
    private TextView lblLongitud;
    private TextView lblPrecision;
    private TextView lblEstado;
    private Handler uiHandler;
    ContentValues cvReg;
    String sWhere;
    String[] args;
    AlertDialog alert = null;
    private final AtomicInteger allCount = new AtomicInteger();
    Utiles Utilidad = new Utiles();
    /**
     * Client code taken from the "Codigo" intent extra; it is the only argument of the save's
     * WHERE clause.
     */
    String _sCodigo = "";
    //Mapas
    private MapView oMapView;
    private IMapController oMapController;
    String sPos = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // osmdroid keeps its files (tile cache) inside the app's files, set before the map is built.
        Configuration.getInstance().setOsmdroidBasePath(new File(getFilesDir(), "osmdroid"));
        Configuration.getInstance().setOsmdroidTileCache(new File(getFilesDir(), "osmdroid/tiles"));
        setContentView(R.layout.localizacion);

        uiHandler = new Handler();
        // Requires an extras bundle: with none, getExtras() returns null and onCreate throws here,
        // since nothing around this line catches it.
        _sCodigo = getIntent().getExtras().getString("Codigo");
        // Capturamos los campos del layout
        btnActualizar = (Button) findViewById(R.id.BtnActualizar);
        btnGuardar = (Button) findViewById(R.id.BtnDesactivar);
        lblLatitud = (TextView) findViewById(R.id.LblPosLatitud);
        lblLongitud = (TextView) findViewById(R.id.LblPosLongitud);
        lblPrecision = (TextView) findViewById(R.id.LblPosPrecision);
        lblEstado = (TextView) findViewById(R.id.LblEstado);

        //Actualizar posicion
        btnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actualizarPosicion();
            }
        });
        //Guardar posicion
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cvReg = new ContentValues();
                    String sLatitud =lblLatitud.getText().toString();
                    String sLongitud =lblLongitud.getText().toString();

                    // Strips the prefixes written by muestraPosicion: "Latitud:" is 8 characters
                    // and "Longitud:" is 9, so "Latitud:10.4758" becomes "10.4758". Any text that
                    // is not a number after the prefix makes Float.valueOf throw, and the catch
                    // below shows the message.
                    sLatitud = sLatitud.substring(8);
                    sLongitud = sLongitud.substring(9);
                    // Float keeps about 7 significant digits, so a reading like -66.88420563990105
                    // is stored as roughly -66.88421. When no position was found, the placeholder
                    // text gives 0.0 for both values, and nothing is saved.
                    float fLatitud = Float.valueOf(sLatitud);
                    float fLongitud = Float.valueOf(sLongitud);
                    if (fLatitud == 0 && fLongitud == 0) {
                        Utilidad.Wait(Localizacion.this, "Actualización Fallida: Sin Localizacion");
                        return;
                    }

                    Log.e("sLatitud", String.valueOf(fLatitud));
                    Log.e("sLongitud", String.valueOf(fLongitud));

                    // Sets both coordinates and sets CLIEN_ACT to 1 on the client's row in one
                    // update.
                    cvReg.put("CLIEN_LONGITUD", fLongitud);
                    cvReg.put("CLIEN_LATITUD", fLatitud);
                    cvReg.put("CLIEN_ACT", 1);
                    args = new String[]{_sCodigo};
                    sWhere = "CLIEV_IDCLIENTE=?";

                    DatabaseManager.initializeInstance(Localizacion.this);
                    SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
                    // Returns the number of matched rows; 0 means no TCLIENTES row has this client
                    // code, which is reported as invalid data.
                    int cant = db.update("TCLIENTES", cvReg, sWhere, args);
                    Log.e("Update", String.valueOf(cant));
                    if (cant > 0){
                        Utilidad.Wait(Localizacion.this, "Localizacion Actualizada");
                    }else
                    {
                        Utilidad.Wait(Localizacion.this, "Actualización Fallida: Datos Invalidos");
                    }

                    db.close();//cerrar conexion y liberar recursos

                } catch (Exception e) {
                    Utilidad.Wait(Localizacion.this, "Error Localizacion (btnGuardar.setOnClickListener): " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });

        //mapas open street
        Context ctx = getApplicationContext();
        // Loads osmdroid settings from the default shared preferences before the MapView is looked
        // up and configured.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        oMapView = (MapView) findViewById(R.id.openmapview);
        // MAPNIK tiles come from OpenStreetMap and are cached under the tile path set at the top
        // of onCreate; both built-in zoom buttons and pinch gestures are enabled.
        oMapView.setTileSource(TileSourceFactory.MAPNIK);
        oMapView.setBuiltInZoomControls(true);
        oMapView.setMultiTouchControls(true);
        oMapController = oMapView.getController();
        // Zoom 15.5 and this fixed start point stay on screen until muestraPosicion re-centers on
        // a real fix; nothing later changes the zoom.
        oMapController.setZoom(15.5);
        GeoPoint startPoint = new GeoPoint(10.475837734332863, -66.88420563990105);
        oMapController.setCenter(startPoint);


    }
    @Override
    public void onResume() {
        super.onResume();
        // The MapView is told about resume and pause so its own work follows the activity's
        // lifecycle.
        oMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        oMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last listener needs removing; each earlier one was removed by the next call to
        // actualizarPosicion.
        if (locationListener != null) locationManager.removeUpdates(locationListener);
    }

    /**
     * Shows the network provider's last known fix, or the GPS one if the network has none. It then
     * registers for GPS updates every 15000 ms with no minimum distance. The listener only reports
     * provider state in lblEstado, because onLocationChanged does nothing. Labels and map
     * therefore change only when the button is pressed again. Each press replaces the previous
     * listener, and the last one is removed when the screen is destroyed.
     */
    private void actualizarPosicion() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Location loc = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // The network fix is preferred and GPS is asked only when the network has none; loc
            // can still be null, which muestraPosicion turns into zeroed labels.
            if (loc == null)
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            muestraPosicion(loc);

            // Removing the previous listener first keeps a single registration alive however many
            // times the button is pressed.
            if (locationListener != null) locationManager.removeUpdates(locationListener);
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                }

                // Runs each time GPS is switched off while registered, and each time shows a new
                // settings dialog.
                public void onProviderDisabled(String provider) {
                    lblEstado.setText("Provider OFF");
                    // Alerta GPS
                    AlertNoGps();
                }

                public void onProviderEnabled(String provider) {
                    lblEstado.setText("Provider ON");
                }

                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                    Log.i("LocAndroid", "Provider Status: " + status);
                    lblEstado.setText("Provider Status: " + status);
                }
            };
            // Without location permission this call, like getLastKnownLocation above, throws
            // SecurityException, which the catch shows as a message.
            locationManager.requestLocationUpdates(LocationManager
                    .GPS_PROVIDER, 15000, 0, locationListener);
        } catch (Exception e) {
            Utilidad.Wait(Localizacion.this, "Iniciando Localización: " + e.getMessage());
        }
    }

    /**
     * Writes the fix using the exact "Latitud:" and "Longitud:" prefixes that the save handler
     * cuts off, so changing these texts means changing its substring offsets too. A null fix
     * writes zeros, which the save handler refuses to store.
     */
    private void muestraPosicion(Location loc) {
        try {
            if (loc != null) {
                lblLatitud.setText("Latitud:" + String.valueOf(loc.getLatitude()));
                lblLongitud.setText("Longitud:" + String.valueOf(loc.getLongitude()));
                lblPrecision.setText("Precision:" + String.valueOf(loc.getAccuracy()));
                Log.i("LocAndroid", String.valueOf(loc.getLatitude() + " - "
                        + String.valueOf(loc.getLongitude())));
                    sPos = "Lati-Long=" + String.valueOf(loc.getLatitude() + " - "
                        + String.valueOf(loc.getLongitude()));
                //mapas
                GeoPoint posCurrent = new GeoPoint(loc.getLatitude(), loc.getLongitude());
                oMapController.setCenter(posCurrent);

                // A new marker is added on every call and earlier markers stay in the overlay
                // list; the bottom-center anchor puts the marker's lower edge on the point.
                Marker marker = new Marker(oMapView);
                marker.setPosition(posCurrent);
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                marker.setTitle("Estas aquí");
                oMapView.getOverlays().add(marker);

            } else {
                lblLatitud.setText("Latitud:0.000000");
                lblLongitud.setText("Longitud:0.000000");
                lblPrecision.setText("Precision: (sin_datos)");
            }
        } catch (Exception e) {
            Utilidad.Wait(Localizacion.this, "MuestraPosicion: " + e.getMessage());
        }

    }

    /**
     * Non-cancelable dialog: "Si" opens the system location settings and "No" just closes it; the
     * dialog is kept in the alert field.
     */
    private void AlertNoGps() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("El sistema GPS esta desactivado, ¿Desea activarlo?")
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
            alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Utilidad.Wait(Localizacion.this, "AlertNoGps: " + e.getMessage());
        }
    }
}
