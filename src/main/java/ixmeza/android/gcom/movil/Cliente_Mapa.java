/*
 * Shows client locations on an OpenStreetMap view. onCreate sets up osmdroid storage and the map,
 * picks a SQL filter from the _Codigo extra and passes it to Clientes_Filtro, which queries
 * TCLIENTES and adds one titled marker per row. The filter string is appended right after the FROM
 * clause, so it must begin with WHERE, and its ? placeholders must match the parameter array.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class Cliente_Mapa extends FragmentActivity {
    private MapView mapView;
    private IMapController mapController;
    final Utiles Utilidad = new Utiles();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // osmdroid keeps its files (tile cache) inside the app's files, set before the map is built.
        Configuration.getInstance().setOsmdroidBasePath(new File(getFilesDir(), "osmdroid"));
        Configuration.getInstance().setOsmdroidTileCache(new File(getFilesDir(), "osmdroid/tiles"));
        setContentView(R.layout.vistamapa);

        findViewById(R.id.mapView);
        Bundle extras = getIntent().getExtras();
        String codigo = extras.getString("_Codigo");
        Context ctx = getApplicationContext();
        // Loads osmdroid's settings from the default shared preferences before the MapView's tile
        // source and controls are set.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

        mapView = (MapView)findViewById(R.id.mapView);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);

        mapController = mapView.getController();
        mapController.setZoom(15.5);
        // Fixed starting center, shown until Clientes_Filtro recenters the map on the clients it
        // finds.
        GeoPoint startPoint = new GeoPoint(10.475837734332863,-66.88420563990105);
        mapController.setCenter(startPoint);
        if(codigo.equals("TODOS")){
            // Binding an empty string gives CLIEV_NOMBRE != '', which matches every client whose
            // name is not empty.
            Clientes_Filtro("WHERE CLIEV_NOMBRE!=?", new String[]{""});
        }else
        if(codigo.equals("VISITA")){
            Date fecha=new Date();
            // Selects clients not yet visited whose visit day is '0' or equals today's value from
            // Utiles.ObternerDiaDeSemana.
            Clientes_Filtro("WHERE CLIEN_VISITADO=0 AND (CLIEN_DIAVISITA='0' OR CLIEN_DIAVISITA=?)",
                    new String[]{Utilidad.ObternerDiaDeSemana(fecha)});
        }else {
            Clientes_Filtro("WHERE CLIEV_IDCLIENTE=?", new String[]{codigo});
        }
    }

    /**
     * Runs the query built from sCondicion and parametros and adds a marker for every row. Returns
     * true if at least one row was found; otherwise it shows a toast. The cursor and the database
     * are closed on each path.
     */
    public boolean Clientes_Filtro(String sCondicion,String parametros[]) {
        boolean bEncontrado=false;
        SQLiteDatabase bd=null;
        Cursor c = null;
        DatabaseManager.initializeInstance(this.getApplicationContext());
        bd = DatabaseManager.getInstance().getReadableDatabase();
        if (bd != null) {
            String sql="";
            sql="SELECT CLIEV_IDCLIENTE,CLIEV_NOMBRE,CLIEV_PROPIETARIO,CLIEV_DIRECCION1,CLIEV_DIRECCION2,CLIEV_TELEFONO,CLIEN_LONGITUD,CLIEN_LATITUD " +
                "FROM TCLIENTES "+sCondicion;
            c = bd.rawQuery(sql, parametros);
            int iPosicion=1;
            if (c.moveToFirst()) {
                String sCliente="";
                String sTelefono="";
                String sPropietario="";
                String sDireccion="";
                float fLongitud=0;
                float fLatitud=0;
                do {
                    // The marker title joins id and name; for example, id C001 and name Bodega
                    // give C001-Bodega.
                    sCliente=c.getString(0)+"-"+c.getString(1);
                    sPropietario=c.getString(2);
                    sDireccion=c.getString(3);
                    sTelefono=c.getString(5);
                    // Column 6 holds longitude and column 7 latitude, while GeoPoint takes
                    // latitude first.
                    fLongitud=c.getFloat(6);
                    fLatitud=c.getFloat(7);

                    if(iPosicion==1) {
                    /* Ponemos el punto inicio en la 1ra Posicion */
                        mapController = mapView.getController();
                        mapController.setZoom(15.5);
                        GeoPoint startPoint = new GeoPoint(fLatitud, fLongitud);
                        mapController.setCenter(startPoint);
                    }
                    GeoPoint gPt = new GeoPoint(fLatitud, fLongitud);
                    // The map recenters on every client, so after the loop it rests on the last
                    // row's position.
                    mapController.setCenter(gPt);
                    Marker startMarker = new Marker(mapView);
                    startMarker.setPosition(gPt);
                    startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    startMarker.setTitle(sCliente);
                    mapView.getOverlays().add(startMarker);
                    iPosicion++;
                }while(c.moveToNext());
                if(c!=null)
                    c.close();
                if (bd.isOpen()) {
                    bd.close();
                    bd=null;
                }
                bEncontrado = true;
            }else{
                if(c!=null)
                    c.close();
                if (bd.isOpen()) {
                    bd.close();
                    bd=null;
                }
                Toast.makeText(this.getApplicationContext(), "No hay clientes para el d\ufffda actual", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if(c!=null)
                c.close();
            if (bd != null && bd.isOpen()) {
                bd.close();
                bd=null;
            }
            Toast.makeText(this.getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
        }
        return bEncontrado;
    }
}
