/*
 * Lists clients from TCLIENTES in a ListView, ordered by the setting that
 * LibBD.ObternerOrdenCliente returns, and lets the user filter them by typing in the action bar
 * search view. onCreate fills the shared datos list and builds the adapter over it;
 * Busqueda_Nombre later refills that same list and calls notifyDataSetChanged, so the adapter must
 * exist before a search runs. Tapping a row opens Clientes_Detalle with the client's code, and the
 * map menu item opens Cliente_Mapa for all clients.
 */
package ixmeza.android.gcom.movil;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Clientes extends AppCompatActivity implements
        android.support.v7.widget.SearchView.OnQueryTextListener,
        android.support.v7.widget.SearchView.OnSuggestionListener {
    final Utiles Utilidad = new Utiles();
    /**
     * Backing list shared by the adapter and Busqueda_Nombre. It is cleared and refilled in place,
     * not replaced, so the adapter keeps seeing the current rows.
     */
    ArrayList<Lista_Cliente> datos;
    Lista_Adaptador adapter;
    LibBD oLibBD = new LibBD();
    private ListView lista;
    /**
     * Column list for ORDER BY; an empty string leaves the query unordered.
     */
    String sOrdenar = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado);
        /**Utilizamos la Action Bar para mostrar el header*/
        android.support.v7.app.ActionBar myActionBar = getSupportActionBar();
        myActionBar.setTitle("Clientes");
        myActionBar.setSubtitle("Listado de Clientes");
        myActionBar.setDisplayHomeAsUpEnabled(true);
        datos = new ArrayList<>();
        try {
            DatabaseManager.initializeInstance(this);
            SQLiteDatabase bd = DatabaseManager.getInstance().getReadableDatabase();
            sOrdenar = oLibBD.ObternerOrdenCliente(this, bd);
            String sql = "SELECT CLIEV_NOMBRE,CLIEV_TELEFONO,CLIEV_IDCLIENTE,CLIEV_PROPIETARIO FROM TCLIENTES";
            // A non-empty value such as CLIEV_NOMBRE makes the query end with ORDER BY
            // CLIEV_NOMBRE.
            sql = sql + (sOrdenar.length() > 0 ? " ORDER BY " + sOrdenar : "");
            Cursor datos_BD = bd.rawQuery(sql, null);

            if (datos_BD.moveToFirst() == true) {
                // After moveToFirst the loop runs getCount times and advances once per row; i
                // becomes the row's position in Lista_Cliente.
                for (int i = 0; i < datos_BD.getCount(); i++) {
                    datos.add(new Lista_Cliente(i, datos_BD.getString(0), datos_BD.getString(1),
                            datos_BD.getString(2), datos_BD.getString(3)));
                    datos_BD.moveToNext();
                }
                datos_BD.close();
                bd.close();
            } else {
                datos_BD.close();
                bd.close();
                Toast.makeText(this.getApplicationContext(), "No hay clientes cargados en la BD", Toast.LENGTH_SHORT).show();
                // Returning here skips building the adapter and the click listener, so the screen
                // shows an empty list with no adapter.
                return;
            }
        } catch (Exception e) {
            // Errors are shown to the user and execution continues, so the list is built from
            // whatever rows were added before the failure.
            Utilidad.Mensaje(this, e.getMessage() + e.getLocalizedMessage());
            e.printStackTrace();
        }

        lista = (ListView) findViewById(R.id.ListView_listado);
        // Anonymous adapter whose onEntrada binds one Lista_Cliente to a row inflated from
        // R.layout.clientes; a TextView missing from the row is skipped.
        adapter = new Lista_Adaptador(this, R.layout.clientes, datos) {
            @Override
            public void onEntrada(Object item, View view) {
                if (item != null) {
                    TextView text_nombre = (TextView) view.findViewById(R.id.txtnombre);
                    if (text_nombre != null)
                        text_nombre.setText(((Lista_Cliente) item).get_textoNombre());

                    TextView text_direccion = (TextView) view.findViewById(R.id.txtciudad);
                    if (text_direccion != null)
                        text_direccion.setText(((Lista_Cliente) item).get_textoCiudad());

                    TextView text_ruta = (TextView) view.findViewById(R.id.txtcodigo);
                    if (text_ruta != null)
                        text_ruta.setText(((Lista_Cliente) item).get_textoCodigo());

                    TextView text_telefono = (TextView) view.findViewById(R.id.txtcontacto);
                    if (text_telefono != null)
                        text_telefono.setText(((Lista_Cliente) item).get_textoConcacto());
                }
            }
        };

        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int posicion,
                                    long id) {
                Lista_Cliente itemSeleccionado = (Lista_Cliente) parent.getItemAtPosition(posicion);
                Intent intent = new Intent(Clientes.this, Clientes_Detalle.class);
                // Passes the client code to the detail screen under the extra key Codigo.
                intent.putExtra("Codigo", itemSeleccionado.get_textoCodigo());
                startActivity(intent);
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vistabusqueda, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Sets up the search action view: this activity receives text changes and suggestion
        // events, and the submit button is shown.
        SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.menu3_buscar));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setQueryHint("Nombre");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs on each change of the search text, so the list is queried again on every keystroke;
     * returning false leaves default handling to the SearchView.
     */
    public boolean onQueryTextChange(String newText) {
        Busqueda_Nombre(newText);
        return false;
    }

    /**
     * Submit adds nothing, since filtering has already happened in onQueryTextChange.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;

    }

    public boolean onSuggestionClick(int position) {
        return false;
    }

    public boolean onSuggestionSelect(int position) {
        return false;

    }

    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu3_buscar:
                SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(item);
                return true;
            case R.id.menu3_mapa:
                intent = new Intent(this, Cliente_Mapa.class);
                intent.putExtra("_Codigo","TODOS");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Queries TCLIENTES again for the given text and refills datos in place, returning true when
     * rows are found. When nothing matches, datos keeps its previous contents and only a toast is
     * shown.
     */
    public boolean Busqueda_Nombre(String _nombre) {
        boolean _retonno = false;
        try {
            DatabaseManager.initializeInstance(Clientes.this);
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

            // Reopens the database through DatabaseManager.openDatabase if the readable handle is
            // closed.
            if (!db.isOpen()) {
                db = DatabaseManager.openDatabase();
            }

            String Condicion;
            String[] args = new String[1];

            if (_nombre.length() > 0) {
                // Wildcards on both sides match anywhere in the id and name joined together; for
                // example, text 01B matches id C001 with name Bodega through C001Bodega.
                args[0] = "%" + _nombre + "%";
                Condicion = " WHERE CLIEV_IDCLIENTE||CLIEV_NOMBRE LIKE ? ";
            } else {
                args[0] = "";
                // Empty text binds an empty string, so every client with a non-empty name is
                // listed again.
                Condicion = " WHERE CLIEV_NOMBRE!=?";
            }
            sOrdenar = oLibBD.ObternerOrdenCliente(this, db);
            String sql = "SELECT CLIEV_NOMBRE,CLIEV_TELEFONO,CLIEV_IDCLIENTE,CLIEV_PROPIETARIO FROM TCLIENTES " + Condicion;
            sql = sql + (sOrdenar.length() > 0 ? " ORDER BY " + sOrdenar : "");
            Cursor c = db.rawQuery(sql, args);
            if (c.moveToFirst()) {
                datos.clear();
                for (int i = 0; i < c.getCount(); i++) {
                    datos.add(new Lista_Cliente(i, c.getString(0), c.getString(1),
                            c.getString(2), c.getString(3)));
                    c.moveToNext();
                }
                c.close();
                db.close();
                // Tells the adapter that datos changed, so the ListView redraws with the new rows.
                adapter.notifyDataSetChanged();
                _retonno = true;
            }else{
                c.close();
                db.close();
                Toast.makeText(this.getApplicationContext(), "No hay clientes con esta descripcion", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utilidad.Mensaje(this, e.getMessage() + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return _retonno;
    }
}
