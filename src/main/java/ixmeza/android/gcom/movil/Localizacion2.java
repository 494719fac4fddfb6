/*
 * Activity that shows the inicio layout and listens to GPS from creation until destruction, with
 * no minimum time or distance. Each fix appears as a long Toast with latitude and longitude.
 * Turning GPS on shows a short Toast, and turning it off opens a dialog offering the system
 * location settings. The listener is an inner class so it can use the activity for Toasts, dialogs
 * and starting the settings screen.
 */
package ixmeza.android.gcom.movil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

public class Localizacion2 extends Activity {
    /**
     * Held as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private LocationListener locationListener;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        locationListener = new MiLocationListener();

        // Minimum time 0 and distance 0 ask for every GPS fix as soon as it arrives.
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,0,0,
                locationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    public class MiLocationListener implements LocationListener
    {
        /**
         * Last dialog built by AlertNoGps; each GPS shutdown builds a new one.
         */
        AlertDialog alert = null;
        public void onLocationChanged(Location location)
        {
            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
            // debido a la deteccion de un cambio de ubicacion



            double geoLatitud = location.getLatitude();
            double geoLongitud = location.getLongitude();
            String Text = "Mis coordenadas son: " +
                    "Latitud = " + location.getLatitude() +
                    "Longitud = " + location.getLongitude();
            Toast.makeText(getApplicationContext(),Text,Toast.LENGTH_LONG).show();

        }

        /**
         * Fires every time GPS is turned off while the activity is registered.
         */
        public void onProviderDisabled(String provider)
        {
            // Este metodo se ejecuta cuando el GPS es desactivado
            AlertNoGps();
        }
        public void onProviderEnabled(String provider)
        {
            // Este metodo se ejecuta cuando el GPS es activado
        Toast.makeText(getApplicationContext(),"Gps Activo",Toast.LENGTH_SHORT).show();


        }
        public void onStatusChanged(String provider, int status, Bundle extras)
        {

        }


        /**
         * Built on Localizacion2.this because a dialog needs an activity context;
         * setCancelable(false) means only "Si", which opens location settings, or "No" can close
         * it.
         */
        private void AlertNoGps() {

            final AlertDialog.Builder builder = new AlertDialog.Builder(Localizacion2.this);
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
        }
    }

}
