/*
 * Lists customers for the route plan and lets the user narrow the list by day or by text, or open
 * a map of the visits. Clientes_Filtro_Dia and Busqueda_Nombre run the same join of TCLIENTES with
 * TCIUDADES. Each appends its own WHERE clause and the ordering that LibBD returns, then refills
 * the shared _oDatos list in place. The adapter wraps that same list, so calling
 * notifyDataSetChanged is enough to redraw it, and bActualiza holds that call back until the
 * adapter exists. Tapping a row passes the customer code to Plan_Rutas_Cliente.
 */
package ixmeza.android.gcom.movil;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class Plan_Rutas extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
        ActionBar.OnNavigationListener{

    Lista_Adaptador_Clie _oAdapter;
    private ListView _oLista;
    final Utiles Utilidad = new Utiles();
    LibBD oLibBD = new LibBD();


    /**
     * Holds the ORDER BY expression last read from LibBD. When it is empty, no ORDER BY clause is
     * added to the query.
     */
    String sOrdenar = "";
    /**
     * Backing list shared by the adapter and both loaders. It is cleared and refilled, never
     * replaced, so the adapter keeps pointing at the current rows.
     */
    ArrayList<Lista_Cliente> _oDatos = new ArrayList<Lista_Cliente>();
    /**
     * Stays false until the adapter is attached in onCreate. The first load runs before _oAdapter
     * is created, and calling notifyDataSetChanged at that point would hit a null adapter.
     */
    boolean bActualiza = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle("PLAN DE RUTAS");
        ab.setSubtitle("Lista de Clientes");
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Aquí definimos una lista con los elementos que aparecerán en el listnav.

        final SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.lista, android.R.layout.simple_spinner_dropdown_item);

        // Por último configuramos la lista como callback y agregamos nuestro adapter.
        ab.setListNavigationCallbacks(mSpinnerAdapter, this);

        try {
            // The first load binds an empty string to CLIEV_NOMBRE!=?, so it shows every customer
            // whose name is neither empty nor NULL.
            Clientes_Filtro_Dia("WHERE A.CLIEV_NOMBRE!=?", new String[]{""});

            _oLista = (ListView) findViewById(R.id.ListView_listado);
            _oAdapter = new Lista_Adaptador_Clie(this, R.layout.clientes, _oDatos) {
                @Override
                public void onEntrada(Object item, View view) {
                    // Each TextView is looked up and filled only if the row layout contains it, so
                    // a missing view is skipped rather than failing.
                    if (item != null) {
                        TextView TextView_Nombre = (TextView) view.findViewById(R.id.txtnombre);
                        if (TextView_Nombre != null)
                            TextView_Nombre.setText(((Lista_Cliente) item).get_textoNombre());

                        TextView TextView_Ciudad = (TextView) view.findViewById(R.id.txtciudad);
                        if (TextView_Ciudad != null)
                            TextView_Ciudad.setText(((Lista_Cliente) item).get_textoCiudad());

                        TextView TextView_Codigo = (TextView) view.findViewById(R.id.txtcodigo);
                        if (TextView_Codigo != null)
                            TextView_Codigo.setText(((Lista_Cliente) item).get_textoCodigo());

                        TextView TextView_Contacto = (TextView) view.findViewById(R.id.txtcontacto);
                        if (TextView_Contacto != null)
                            TextView_Contacto.setText(((Lista_Cliente) item).get_textoConcacto());
                    }
                }
            };
            _oLista.setAdapter(_oAdapter);
            bActualiza = true;

            _oLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int arg2, long arg3) {
                    // arg2 is the tapped position. The customer code read from that row becomes
                    // the "codigo" extra, which Plan_Rutas_Cliente reads on start.
                    String codigo = ((Lista_Cliente) adapter.getItemAtPosition(arg2)).get_textoCodigo();

                    Intent i = new Intent(Plan_Rutas.this, Plan_Rutas_Cliente.class);
                    i.putExtra("codigo", codigo);
                    startActivity(i);
                }
            });
        } catch (Exception e) {
            // Any failure while building the list shows a message instead of closing the screen.
            Utilidad.Mensaje(Plan_Rutas.this, "Error: " + e.getMessage());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_busqueda_ruta, menu);


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The SearchView sits inside the search menu item, and this activity receives both its
        // text and its suggestion callbacks.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu3_buscar));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setQueryHint("Nombre");

        return super.onCreateOptionsMenu(menu);

    }

    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Toast like print
        Toast.makeText(getApplicationContext(), "COLLAPSE", Toast.LENGTH_SHORT).show();
        return true;
    }

    public boolean onMenuItemActionExpand(MenuItem item) {
        // Toast like print
        Toast.makeText(getApplicationContext(), "EXPAND", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change to the query text reruns the database search. Returning false leaves the
        // SearchView's default handling in place.
        Busqueda_Nombre(newText);
        return false;

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because the list is already filtered as the text changes.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {

        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    /**
     * Filters today's customers by a fragment of their code or name, and returns true when at
     * least one row matched. Errors are caught here and shown as a message.
     */
    public boolean Busqueda_Nombre(String sValor) {
        boolean bEncontrado = false;

        try {
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase oBD = DatabaseManager.getInstance().getReadableDatabase();
            if (oBD != null) {
                String sCabecera = "SELECT A.CLIEV_NOMBRE,B.CIUDV_NOMBRE,A.CLIEV_IDCLIENTE,A.CLIEV_PROPIETARIO FROM TCLIENTES A LEFT JOIN TCIUDADES B ON B.CIUDV_IDESTADO=A.CLIEV_IDESTADO " +
                        "AND B.CIUDV_IDCIUDAD=A.CLIEV_IDCIUDAD";
                // Keeps customers whose visit day is '0' or today, and whose code concatenated
                // with name contains the typed text. For example, code C001 with name TIENDA gives
                // C001TIENDA, so typing "1TI" matches it. This clause starts with a space because
                // sCabecera has no trailing space.
                String sWhere = " WHERE CLIEV_IDCLIENTE!='' AND (A.CLIEN_DIAVISITA='0' OR A.CLIEN_DIAVISITA=?) AND (CLIEV_IDCLIENTE||CLIEV_NOMBRE LIKE ?)";
                Date oFecha = new Date();
                // The bound values follow the order of the placeholders: today's day value first,
                // then the text wrapped in % wildcards.
                String[] arrParametros = new String[]{Utilidad.ObternerDiaDeSemana(oFecha), "%" + sValor + "%"};
                String sSql = "";

                sOrdenar = oLibBD.ObternerOrdenCliente(Plan_Rutas.this, oBD);
                sSql = sCabecera + sWhere + (sOrdenar.length() > 0 ? " ORDER BY " + sOrdenar : "");

                Cursor oCursor = oBD.rawQuery(sSql, arrParametros);
                // _oDatos is cleared only when there is a match. A search with no results
                // therefore leaves the previous rows on screen and only shows the message.
                if (oCursor.moveToFirst()) {
                    _oDatos.clear();
                    // Obtenemos datos
                    int posicion = 1;
                    do {
                        String nombre = oCursor.getString(0);
                        String ciudad = oCursor.getString(1);
                        String codigo = oCursor.getString(2);
                        String contacto = oCursor.getString(3);

                        _oDatos.add(new Lista_Cliente(posicion, nombre, ciudad, codigo, contacto));
                        posicion += 1;
                    } while (oCursor.moveToNext());

                    bEncontrado = true;

                    if (bActualiza) {
                        _oAdapter.notifyDataSetChanged();
                    }

                    bEncontrado = true;
                } else {
                    Utilidad.Wait(getApplicationContext(),"No se encuentran datos según la busqueda");
                }
                oCursor.close();
            } else {
                Utilidad.Wait(getApplicationContext(),"Error de lectura de BD");
            }

            oBD.close();

        } catch (Exception ex) {
            Utilidad.Wait(getApplicationContext(),"Error PlanRutas(Busqueda_Nombre)"+ ex.getLocalizedMessage());
        }

        return bEncontrado;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Date oFecha;

        // Position 0 shows today's pending visits, position 1 shows every customer, and position 2
        // opens the map.
        switch (itemPosition) {
            case 0:
                oFecha=new Date();
                // Keeps customers not yet visited (CLIEN_VISITADO=0) whose visit day is '0' or the
                // current day of the week.
                Clientes_Filtro_Dia("WHERE A.CLIEN_VISITADO=0 AND (A.CLIEN_DIAVISITA='0' OR A.CLIEN_DIAVISITA=?)",new String[]{Utilidad.ObternerDiaDeSemana(oFecha)});
                break;

            case 1:
                Clientes_Filtro_Dia("WHERE A.CLIEV_NOMBRE!=?", new String[]{""});
                break;

            case 2:
                // The "VISITA" value in _Codigo asks the map screen for route visits rather than
                // one customer.
                Intent i = new Intent(Plan_Rutas.this, Cliente_Mapa.class);
                i.putExtra("_Codigo", "VISITA");
                startActivity(i);
                break;
        }
        return false;
    }

    /**
     * The caller supplies a complete clause beginning with "WHERE" together with its bound values.
     * sCabecera ends with a space so that clause can be appended directly. Unlike Busqueda_Nombre,
     * this method does not catch exceptions, so they reach the caller.
     */
    public boolean Clientes_Filtro_Dia(String sWhere, String[] arrParametros) {
        boolean bEncontrado = false;

        DatabaseManager.initializeInstance(getApplicationContext());
        SQLiteDatabase oBD = DatabaseManager.getInstance().getReadableDatabase();
        if (oBD != null) {
            String sCabecera = "SELECT A.CLIEV_NOMBRE,B.CIUDV_NOMBRE,A.CLIEV_IDCLIENTE,A.CLIEV_PROPIETARIO FROM TCLIENTES A LEFT JOIN TCIUDADES B ON B.CIUDV_IDESTADO=A.CLIEV_IDESTADO " +
                    "AND B.CIUDV_IDCIUDAD=A.CLIEV_IDCIUDAD ";
            String sSql = "";

            sOrdenar = oLibBD.ObternerOrdenCliente(Plan_Rutas.this, oBD);
            sSql = sCabecera + sWhere + (sOrdenar.length() > 0 ? " ORDER BY " + sOrdenar : "");

            Cursor oCursor = oBD.rawQuery(sSql, arrParametros);
            if (oCursor.moveToFirst()) {
                _oDatos.clear();
                int posicion = 1;
                do {
                    String nombre = oCursor.getString(0);
                    String ciudad = oCursor.getString(1);
                    String codigo = oCursor.getString(2);
                    String contacto = oCursor.getString(3);

                    _oDatos.add(new Lista_Cliente(posicion, nombre, ciudad, codigo, contacto));
                    posicion += 1;
                } while (oCursor.moveToNext());

                // The cursor and database are closed before the adapter is notified. The rows have
                // already been copied into _oDatos, so the adapter no longer needs them.
                oCursor.close();
                oBD.close();

                if (bActualiza) {
                    _oAdapter.notifyDataSetChanged();
                }

                bEncontrado = true;
            } else {
                oCursor.close();
                oBD.close();

                // When no row matches, _oDatos keeps its earlier contents and only this notice
                // appears.
                Toast.makeText(getApplicationContext(), "No hay clientes para el día actual", Toast.LENGTH_SHORT).show();
            }

        } else {
            Cursor oCursor = null;
            oCursor.close();
            oBD.close();

            Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
        }

        return bEncontrado;
    }
}
