/*
 * Lists the products a client can order and lets the user pick one to enter quantities for an
 * order. The action-bar mode spinner either lists everything or opens group, subgroup and line
 * filters, and a search box adds name words. Every filter change or search ends in
 * Busqueda_Nombre, which rebuilds the shared Datos list from SQLite and refreshes the list
 * adapter. The spinner handlers write the filter codes to the _sCodigrup, _sCodiSubgrup and
 * _sCodiLinea fields, and Busqueda_Nombre reads them. A tapped row opens Pedidos_Toma_Cajas; its
 * reply is handled by onActivityResult, which writes the order header once for a new order, stores
 * the product line, updates stock and replaces that row in Datos.
 */
package ixmeza.android.gcom.movil;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the SearchView listeners so that submitted text becomes a name filter, and the
 * list-navigation listener so the action-bar mode spinner switches between the full list and the
 * filtered view.
 */
public class Listado_Productos extends AppCompatActivity implements  SearchView.OnQueryTextListener,
                SearchView.OnSuggestionListener, ActionBar.OnNavigationListener{
    /**
     * Bound to Datos; each change to Datos below is followed by notifyDataSetChanged on this
     * adapter so the screen follows the list.
     */
    Lista_Adaptador_Prod adapter;
    /**
     * Busqueda_Nombre clears and refills this list. onActivityResult replaces one entry at the
     * index returned as "id", so that index has to be a valid position in the list.
     */
    ArrayList<Productos> Datos =new ArrayList<Productos>();
    Utiles Utilidad=new Utiles();
    LibBD oLibBd=new LibBD();
    String sOrdenar="";
    /**
     * Order number from the launching intent. It keys the order header, its product lines and the
     * lookup of units already ordered per product.
     */
    String sNumepedido="";
    /**
     * Price type from the intent; Busqueda_Nombre chooses the price column by which of the letters
     * A to E this text contains.
     */
    String psTipoPrecio="";
    String sCodiclie="";
    /**
     * sCodiprod through iUnidCaja hold the last tapped product. onActivityResult rebuilds the row
     * from them, so they must still describe the product the quantity screen was opened for.
     */
    String sCodiprod="";
    String _sCodigrup="";
    String _sCodiSubgrup="";
    String _sCodiLinea="";
    String sNombre="";
    String _Actividad="";
    double dExisCajas=0;
    double dExisUnida=0;
    double dPrecio=0;
    double dPrecioIva=0;
    double dImpuesto=0;
    int iUnidCaja=0;
    boolean bActualizar=false;
    /**
     * Turns true once this activity instance has written the order header, so later takes skip
     * Registrar_Pedidos.
     */
    boolean bRegistraPed=false;
    /**
     * Only the value "NUEVO" makes the first stored take write an order header first.
     */
    String _sAccionPed="";
    //the list
    private ListView lista;
    /**
     * Builds the screen, reads the order context from the intent, and wires the three filter
     * spinners and the product list. Any exception during setup is shown through Utilidad.Wait,
     * and the activity stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.lista_productos_grupos);
            final ActionBar oAction = getSupportActionBar();
            oAction.setTitle("Productos");
            oAction.setSubtitle("Lista de Productos");

            // Initialize navigation (spinner)
            oAction.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            //Bloqueo en forma vertical
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Specify a SpinnerAdapter to populate the spinner with items.
            SpinnerAdapter Adapter = ArrayAdapter.createFromResource(this, R.array.gruposp, android.R.layout.simple_spinner_dropdown_item);
            // Set the action bar's navigation list callback listener
            oAction.setListNavigationCallbacks(Adapter, this);

            // The extras Bundle is used without a null check, so a start without extras throws
            // NullPointerException and lands in the catch below.
            Bundle extras = getIntent().getExtras();
            sNumepedido = extras.getString("NumPedi");
            sCodiclie = extras.getString("sCodiclie");
            psTipoPrecio = extras.getString("sTipoPrecio");
            _Actividad=extras.getString("_Actividad");
            _sAccionPed=extras.getString("_AccionPed");
            //Metodo on item selected de grupo
            Spinner oSpinner=(Spinner) findViewById(R.id.spigrupos);
            oSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    String sCodi = parent.getItemAtPosition(position).toString();
                    if (sCodi.contains("-")) {
                        int iPos = sCodi.indexOf('-');
                        sCodi = sCodi.substring(0, iPos);
                    } else {
                        sCodi = sCodi.trim();
                    }
                    _sCodigrup =sCodi;
                    // The subgroup list is narrowed to the chosen group only when groups are
                    // related, and the subgroup and line picked before are dropped with it.
                    // Otherwise it keeps the full subgroup table loaded by
                    // onNavigationItemSelected.
                    if (oLibBd.RelacionarGrupos(getApplicationContext())) {
                        _sCodiSubgrup = "";
                        _sCodiLinea = "";
                        Agregar_Items_Sub_Grupos(_sCodigrup);
                    }
                    // Reloads with empty search text, so words typed in the search box stop
                    // applying when the group changes.
                    Busqueda_Nombre("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
            //Metodo on item selected de sub grupo
            Spinner oSpinner1=(Spinner) findViewById(R.id.spisubgrupos);
            oSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    // Same code extraction as in the group spinner.
                    String sCodi = parent.getItemAtPosition(position).toString();
                    if (sCodi.contains("-")) {
                        int iPos = sCodi.indexOf('-');
                        sCodi = sCodi.substring(0, iPos);
                    } else {
                        sCodi = sCodi.trim();
                    }
                    _sCodiSubgrup = sCodi;
                    // With related groups, the line spinner is refilled for the current group and
                    // this subgroup, and the earlier line choice is cleared first so it cannot
                    // filter a subgroup it does not belong to.
                    if (oLibBd.RelacionarGrupos(getApplicationContext())) {
                        _sCodiLinea = "";
                        Agregar_Items_Lineas(_sCodiSubgrup);
                    }
                    Busqueda_Nombre("");

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
            //Metodo on item selected de linea
            Spinner oSpinner2 = (Spinner) findViewById(R.id.spilineas);
            oSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    String sItem = parent.getItemAtPosition(position).toString();
                    String sCodi = sItem;
                    if (sCodi.contains("-")) {
                        int iPos = sCodi.indexOf('-');
                        sCodi = sCodi.substring(0, iPos);
                    } else {
                        sCodi = sCodi.trim();
                    }
                    // Choosing a line reloads no spinner; it only narrows the product query.
                    _sCodiLinea = sCodi;
                    Busqueda_Nombre("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
            lista = (ListView) findViewById(R.id.listViewprod);
            // Read once here and captured by the adapter below. Rows drawn later use this value,
            // so a changed setting shows only after the activity is created again.
            final boolean bOcultarExistencias=oLibBd.OcultarExistencia(getApplicationContext());
            // onEntrada fills one row view from a Productos item. Each view lookup is
            // null-checked, so a row layout that lacks a field still renders the rest.
            adapter = new Lista_Adaptador_Prod(this, R.layout.listado_producto, Datos,getFilesDir().toString()) {
                public void onEntrada(Object producto, View view) {
                    if (producto != null) {
                        TextView oTextView = (TextView) view.findViewById(R.id.txtdescprod);
                        if (oTextView != null) {
                            oTextView.setText(((Productos) producto).get_sNombre());
                        }
                        //Unidades de caja
                        oTextView = (TextView) view.findViewById(R.id.txtunicajas);
                        if (oTextView != null) {
                            oTextView.setText("UxC " + String.valueOf(((Productos) producto).get_iUnidCaja()));
                        }
                        //Existencia caja
                        oTextView = (TextView) view.findViewById(R.id.lblprodcaja);
                        // When stock is to be hidden, the labels and values are set to GONE, but
                        // the value text is still filled.
                        if (oTextView != null && bOcultarExistencias) {
                            oTextView.setVisibility(TextView.GONE);
                        }
                        oTextView = (TextView) view.findViewById(R.id.txtprodcaja);
                        if (oTextView != null) {
                            // String.format without a Locale uses the default locale, so the
                            // decimal separator can be a comma.
                            oTextView.setText(String.format("%.2f", ((Productos) producto).get_dExisCajas()));
                            if(bOcultarExistencias)
                                oTextView.setVisibility(TextView.GONE);
                        }
                        //Existencia unidades
                        oTextView = (TextView) view.findViewById(R.id.lblprodunidades);
                        if (oTextView != null && bOcultarExistencias) {
                            oTextView.setVisibility(TextView.GONE);
                        }
                        oTextView = (TextView) view.findViewById(R.id.txtprodunidad);
                        if (oTextView != null) {
                            oTextView.setText(String.format("%.2f", ((Productos) producto).get_dExisUnida()));
                            if(bOcultarExistencias)
                                oTextView.setVisibility(TextView.GONE);
                        }
                        //Precio
                        oTextView = (TextView) view.findViewById(R.id.txtprodprecio);
                        if (oTextView != null) {
                            oTextView.setText(String.format("%.2f", ((Productos) producto).get_dPrecio()));
                        }

                        //Pedido cajas
                        oTextView = (TextView) view.findViewById(R.id.txtcjped);
                        if (oTextView != null) {
                            // Order quantities are written with String.valueOf, not with the
                            // two-decimal format used for stock and prices.
                            oTextView.setText(String.valueOf(((Productos) producto).get_dPedCaja()));
                        }
                        //Pedido unidades
                        oTextView = (TextView) view.findViewById(R.id.txtunped);
                        if (oTextView != null) {
                            oTextView.setText(String.valueOf(((Productos) producto).get_dPedUnid()));
                        }
                        //Precio con Iva
                        oTextView = (TextView) view.findViewById(R.id.txtpiva);
                        if (oTextView != null) {
                            oTextView.setText(String.format("%.2f", ((Productos) producto).get_dPrecioIva()));
                        }
                    }
                }

            };

            lista.setAdapter(adapter);
            bActualizar = true;
            // Copies the tapped row into the selected-product fields and opens the quantity screen
            // with request code 1, which onActivityResult checks. The list position is sent as
            // "iId".
            lista.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent oIntent = null;
                    try {
                        // The item at the position is the Datos entry the adapter shows.
                        Productos oProductos = (Productos) parent.getItemAtPosition(position);
                        sCodiprod = oProductos.get_sCodiprod();
                        sNombre = oProductos.get_sNombre();
                        iUnidCaja = oProductos.get_iUnidCaja();
                        dExisCajas = oProductos.get_dExisCajas();
                        dExisUnida = oProductos.get_dExisUnida();
                        dPrecio = oProductos.get_dPrecio();
                        dPrecioIva = oProductos.get_dPrecioIva();
                        dImpuesto = oProductos.get_dImpuesto();
                        oIntent = new Intent(Listado_Productos.this, Pedidos_Toma_Cajas.class);
                        oIntent.putExtra("iId", position);
                        oIntent.putExtra("sCodiprod", sCodiprod);
                        oIntent.putExtra("sNombre", sNombre);
                        oIntent.putExtra("iUnidCaja", iUnidCaja);
                        oIntent.putExtra("dExisCajas", dExisCajas);
                        oIntent.putExtra("dExisUnida", dExisUnida);
                        // The comma is swapped for a dot only in this log text; the extra below
                        // carries the raw double.
                        Log.e("Pasado", String.format("%.2f", dPrecio).replace(',', '.'));
                        oIntent.putExtra("dPrecio", dPrecio);
                        oIntent.putExtra("sTipoPrecio", oProductos.get_sTprecio());
                        oIntent.putExtra("dPedCaja", oProductos.get_dPedCaja());
                        oIntent.putExtra("dPedUnid", oProductos.get_dPedUnid());
                        oIntent.putExtra("dPrecioIva", dPrecioIva);
                        oIntent.putExtra("dImpuesto", dImpuesto);
                        oIntent.putExtra("iDes1",oProductos.get_dDes1());
                        oIntent.putExtra("iDes2",oProductos.get_dDes2());
                        oIntent.putExtra("iUnidOri",oProductos.get_dUnidOri());
                    } catch (Exception e) {
                        Utilidad.Wait(getApplicationContext(), "Error lista.setOnItemClickListener: " + e.getMessage());
                    }
                    // Runs after the try block, so it is reached even when copying the row failed.
                    startActivityForResult(oIntent, 1);
                }
            });
            }
        catch (Exception e)
            {
                Utilidad.Wait(getApplicationContext(),"Error Listado_Productos(onCreate): "+e.getMessage());
            }
    }

    /**
     * Intercepts Back only on its first press, not on auto-repeats, and only while the order has
     * at least one product line. It shows a reminder to save, and returning false keeps the
     * activity open; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && oLibBd.ProductosenPedidos(this,sNumepedido)>0) {
            Toast.makeText(getApplicationContext(), "Hay productos cargados, Se debe Guardar la Toma del Pedido",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Acts only on request code 1 with RESULT_OK and data. The reply's "_Actividad" picks the
     * branch: "PTC" stores a take and refreshes its row, and "PT" closes this list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int iid;
                double dCantCaj,dCantUnid;
                Productos oProductos=new Productos();
                String sActividad=data.getStringExtra("_Actividad");
                if (sActividad.equals("PTC")) {
                    // Ids, quantities and prices arrive as strings and are parsed here. A
                    // malformed value throws NumberFormatException, and this method catches
                    // nothing.
                    iid = Integer.parseInt(data.getStringExtra("id"));
                    String sProdu= data.getStringExtra("codprod");
                    dCantCaj = Double.parseDouble(data.getStringExtra("dpedcaja"));
                    dCantUnid= Double.parseDouble(data.getStringExtra("dpedunid"));
                    double dIva= Double.parseDouble(data.getStringExtra("dIva"));
                    Double.parseDouble(data.getStringExtra("dprecioiva"));
                    String sTipoPrecio=data.getStringExtra("sTipoPrecio");
                    double dPrecio= Double.parseDouble(data.getStringExtra("dPrecio"));
                    double _dDes1= Double.parseDouble(data.getStringExtra("ddc1"));
                    double _dDes2= Double.parseDouble(data.getStringExtra("ddc2"));
                    double dUnidOri= Double.parseDouble(data.getStringExtra("iUnidOri"));
                    // The unit count alone decides. With dpedcaja 2 and dpedunid 0, the take is
                    // refused before anything is written.
                    if (dCantUnid <= 0) {
                        Utilidad.Wait(this, "Toma no registrada por no tener cantidades");
                        return;
                    }
                    // A new order gets its header once, with its first take; without it the
                    // take is not stored.
                    if (!bRegistraPed && _sAccionPed.equals("NUEVO")) {
                        // If the header cannot be written, the line is not stored and bRegistraPed
                        // stays false, so the next take tries the header again.
                        if (!Registrar_Pedidos())
                            return;
                        bRegistraPed = true;
                    }
                    // One order line: order number, product code, boxes, units, price, two
                    // discounts, tax percent and price type.
                    ContentValues oContentValues = new ContentValues();
                    oContentValues.put("PREGV_NUMERO", sNumepedido);
                    oContentValues.put("PREGV_IDPRODUCTO", sProdu);
                    oContentValues.put("PREGN_CAJAS", dCantCaj);
                    oContentValues.put("PREGN_UNIDADES", dCantUnid);
                    oContentValues.put("PREGN_PRECIO", dPrecio);
                    oContentValues.put("PREGN_DESCUENTO", _dDes1);
                    oContentValues.put("PREGN_DESCUENTO2", _dDes2);
                    oContentValues.put("PREGN_IMPUESTO", dIva);
                    oContentValues.put("PREGV_TIPOPRECIO", sTipoPrecio);
                    // Stock is adjusted and the row rebuilt only when the line was stored;
                    // otherwise the list keeps the old row. The unit counts are cast to int, so
                    // 2.9 units becomes 2.
                    if(oLibBd.Registrar_Producto_Pedidos(this, oContentValues)) {
                        oLibBd.ActualizarExistencias(this,sProdu,(int)dCantUnid,(int)dUnidOri);
                        // Code, name and box size come from the fields set when the row was
                        // tapped. Stock is read again with ExistCajas and ExistUnida after the
                        // update above.
                        oProductos.set_id(iid);
                        oProductos.set_sCodiprod(sCodiprod);
                        oProductos.set_sNombre(sNombre);
                        oProductos.set_iUnidCaja(iUnidCaja);
                        oProductos.set_dExisCajas(oLibBd.ExistCajas(this,sProdu));
                        oProductos.set_dExisUnida(oLibBd.ExistUnida(this, sProdu));
                        oProductos.set_dPrecio(dPrecio);
                        oProductos.set_dPrecioIva(dPrecioIva);
                        oProductos.set_dImpuesto(dImpuesto);
                        oProductos.set_dPedCaja(dCantCaj);
                        oProductos.set_dPedUnid(dCantUnid);
                        oProductos.set_dDes1(_dDes1);
                        oProductos.set_dDes2(_dDes2);
                        oProductos.set_sTprecio(sTipoPrecio);
                        // The units just stored become the row's original units, so a later edit
                        // of the same product starts from them.
                        oProductos.set_dUnidOri(dCantUnid);
                        // iid is used as a 0-based index into Datos; a value outside the list
                        // throws IndexOutOfBoundsException.
                        Datos.set(iid, oProductos);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Checked apart from the "PTC" branch. It closes this list without setting a
                // result for the caller.
                if (sActividad.equals("PT")) {
                    finish();
                }
            }
        }
    }

    /**
     * Inflates the menu and sets up the search action view: expanded by default, with a submit
     * button, and sending submitted text to onQueryTextSubmit. The hint "Nombre" shows while it is
     * empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vista_productos, menu);
        //returns the searchable information (from searchable.XML)
        SearchManager oSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        //Returns the SearchView action bar for this menu item
        SearchView oSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu11_buscar));
        //Assumes current activity is the searchable activity
        oSearchView.setSearchableInfo(oSearchManager.getSearchableInfo(getComponentName()));
        oSearchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
        //Boton para hacer submit al query
        oSearchView.setSubmitButtonEnabled(true);
        //Listener on Query Text
        oSearchView.setOnQueryTextListener(this);
        //Listener on Sugestion view
        oSearchView.setOnSuggestionListener(this);
        //Texto por defecto en el buscador
        oSearchView.setQueryHint("Nombre");

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onMenuItemActionExpand(MenuItem item) {
        Toast.makeText(getApplicationContext(), "EXPAND", Toast.LENGTH_SHORT).show();
        return true;

    }

    public boolean onMenuItemActionCollapse(MenuItem item) {

        return true;
    }

    /**
     * Returning false leaves live typing to the SearchView's default handling; the list changes
     * only on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Both suggestion callbacks return false, so the SearchView handles suggestions itself.
     */
    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }
    //No implementado por herencia de interface (fin de interface)
    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }
    //Listener para los punteros de query
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filters by the submitted words on top of the current group, subgroup and line codes.
        // Returning false lets the SearchView also run its default submit action.
        Busqueda_Nombre(query);

        return false;
    }

    /**
     * Position 0 hides the filter panel, clears the three codes and lists every product. Position
     * 1 fills the group spinner and shows the panel. Other positions do nothing, and returning
     * false leaves the event unconsumed.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // When the given item is selected, show or hide the filters
        switch (itemPosition) {
            case 0:
                // The codes are cleared here because otherwise Busqueda_Nombre would keep
                // filtering by the last choices of the hidden spinners.
                LinearLayout oLinearLayout=(LinearLayout) findViewById(R.id.LinearLayout1);
                oLinearLayout.setVisibility(View.GONE);
                _sCodigrup="";
                _sCodiSubgrup="";
                _sCodiLinea="";
                Busqueda_Nombre("");
                break;

            case 1:
                Agregar_Items_Grupos();
                boolean bRelac=oLibBd.RelacionarGrupos(this);
                // Without related groups, the subgroup and line spinners hold their full tables
                // and are loaded here. With related groups, the group and subgroup handlers fill
                // them as choices are made.
                if(!bRelac) {
                    Agregar_Items_Sub_Grupos("");
                    Agregar_Items_Lineas("");
                }
                 oLinearLayout=(LinearLayout) findViewById(R.id.LinearLayout1);
                oLinearLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels: 3 left, 10 top, 3 right and 3 bottom.
                params.setMargins(3, 10, 3, 3);
                oLinearLayout.setLayoutParams(params);

                break;
        }
        return false;
    }
    /// <summary>
    /// Botones del menu seleccionados
    /// </summary>
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed with no action of its own; the save item returns the order
        // to the caller.
        switch (item.getItemId()) {
            case R.id.menu11_buscar:
                SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);
                return true;
            case R.id.menu11_guardar:
                RetornarValores();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the client code, order number and the incoming _Actividad as RESULT_OK, then closes.
     * finish also runs in finally, so the activity closes even when building the result fails, in
     * which case no result is set.
     */
    private void RetornarValores() {
        try {
            // Preparamos el intent para el envío del resultado
            Intent i = new Intent();
            i.putExtra("sCodigo", sCodiclie);
            i.putExtra("sNumepedido",sNumepedido);
            i.putExtra("_Actividad", _Actividad);
            // Establecemos el resultado, dedicado a la Activity A
            setResult(Activity.RESULT_OK, i);
            finish();
        }
        catch (Exception e) {
            Utilidad.Wait(this,"Error Listado_Productos( RetornarValores): "+e.getMessage());
        }
        finally
        {
            finish();
        }
    }

    /**
     * Rebuilds Datos from the product table using the three filter codes and the search words.
     * Returns true when the query gave at least one row, even if the client filter then drops all
     * of them; returns false on no rows or on error, and errors are shown through Utilidad.Wait.
     */
    public boolean Busqueda_Nombre(String query){
        boolean retorno = false;
        try
        {
                if(_sCodigrup.equals("TODOS"))
                    _sCodigrup="";
                if(_sCodiSubgrup.equals("TODOS"))
                    _sCodiSubgrup="";
                if(_sCodiLinea.equals("TODOS"))
                    _sCodiLinea="";

                boolean bHayDatos;
                int iCon=0;
                String sCondicion=" AND PRODV_IDGRUPO=? ";
                int iCiclo=0;
                // With related groups, the filters nest: a line binds group, subgroup and line,
                // and a subgroup binds group and subgroup. The fields are bound as they are at
                // that moment, even when empty. For example, group "01" and an empty subgroup give
                // iCiclo 1 and " AND PRODV_IDGRUPO=? ".
                if (oLibBd.RelacionarGrupos(this)) {

                    if(_sCodiLinea.length()>0)
                    {
                        iCiclo=3;
                        iCon=3;
                        sCondicion=" AND PRODV_IDGRUPO=? AND PRODV_IDSUBGRUP=? AND PRODV_IDLINEA=?";
                    }
                    else
                    if(_sCodiSubgrup.length()>0) {
                        iCiclo = 2;
                        iCon=2;
                        sCondicion=" AND PRODV_IDGRUPO=? AND PRODV_IDSUBGRUP=? ";
                    }
                    else if(_sCodigrup.length()>0){
                        iCiclo = 1;
                        iCon=1;
                    }
                    else {
                        iCiclo = 0;
                        iCon = 0;
                        sCondicion="";
                    }

                }
                else {
                    // iCon suma 1 (linea), 3 (sub grupo) y 5 (grupo) para identificar la combinacion de filtros
                    if(_sCodiLinea.length()>0) {
                        iCon = 1;
                        sCondicion=" AND PRODV_IDLINEA=?";
                    }
                    else
                        sCondicion="";
                    if(_sCodiSubgrup.length()>0) {
                        iCon += 3;
                        sCondicion+=" AND PRODV_IDSUBGRUP=? ";
                    }
                    if(_sCodigrup.length()>0) {
                        iCon += 5;
                        sCondicion+=" AND PRODV_IDGRUPO=? ";
                    }
                }
                // The CASE keeps a product when the client has no rule for its group (a NULL from
                // the left join falls to ELSE) or the rule is not 0. When VGCN_INCLUIR is 0, the
                // THEN branch evaluates to false and drops the product.
                String sWhere = " WHERE CASE WHEN B.VGCN_INCLUIR=0 THEN B.VGCN_INCLUIR!=0 ELSE 1=1 END "+sCondicion;

                String[] partes=null;
                List<String> lPartes = new ArrayList<String>();
                // Words are split on single spaces, and each one must occur in the code joined to
                // the name. "agua 500" adds two LIKE clauses, %agua% and %500%. Two spaces in a
                // row give an empty word, whose "%%" matches any text.
                if (query.length() > 0) {
                    partes = query.split(" ");
                    for (int j=0; j<partes.length; j++) {
                        String sParte=partes[j];
                        // Cada palabra se pasa como parametro del LIKE
                        sParte="%"+sParte+"%";
                        sWhere += " AND PRODV_IDPRODUCTO||PRODV_NOMBRE LIKE ?";
                        lPartes.add(sParte);
                    }
                }
                SQLiteDatabase db=null;
                String[] parametros=null;
                // Each parameter array follows the placeholder order in sCondicion. In related
                // mode, iCiclo 0 leaves parametros null, matching the empty condition.
                if (oLibBd.RelacionarGrupos(this)) {
                    switch (iCiclo) {
                        case 1:
                            parametros = new String[iCon];
                            parametros[0] = _sCodigrup;
                            break;
                        case 2:
                            parametros = new String[iCon];
                            parametros[0] = _sCodigrup;
                            parametros[1] = _sCodiSubgrup;
                            break;
                        case 3:
                            parametros = new String[iCon];
                            parametros[0] = _sCodigrup;
                            parametros[1] = _sCodiSubgrup;
                            parametros[2] = _sCodiLinea;
                            break;
                    }
                }
                else
                {
                    // The order is line, subgroup, group because the conditions were appended in
                    // that order. A sum of 0 leaves parametros null.
                    switch (iCon)
                    {
                        case 1:parametros=new String[1];
                                parametros[0]=_sCodiLinea;
                                break;
                        case 3:parametros=new String[1];
                                parametros[0]=_sCodiSubgrup;
                                break;
                        case 4:parametros=new String[2];
                                parametros[0]=_sCodiLinea;parametros[1]=_sCodiSubgrup;
                                break;
                        case 5:parametros=new String[1];
                                parametros[0]=_sCodigrup;
                                break;
                        case 6:parametros=new String[2];
                                parametros[0]=_sCodiLinea;parametros[1]=_sCodigrup;
                                break;
                        case 8:parametros=new String[2];
                                parametros[0]=_sCodiSubgrup;parametros[1]=_sCodigrup;
                                break;
                        case 9:parametros=new String[3];
                                parametros[0]=_sCodiLinea;parametros[1]=_sCodiSubgrup;parametros[2]=_sCodigrup;
                                break;
                    }
                }
                try {
                    // Uses its own MySQLiteHelper connection rather than DatabaseManager, and
                    // closes it in the finally below.
                    MySQLiteHelper usdbh =
                            new MySQLiteHelper(getApplicationContext(),null, 1);
                    SQLiteDatabase DB = usdbh.getReadableDatabase();
                    db=DB;
                    if (DB == null) {
                        Toast.makeText(getApplicationContext(), "Error de lectura de BD",Toast.LENGTH_SHORT).show();
                        return retorno;
                    }
                    // A non-empty ordering setting is appended as is after ORDER BY.
                    sOrdenar=oLibBd.ObternerOrdenProducto(this,DB);
                    String sSQL = "";
                    // The client's first TVGRUCLI row decides the mode: "1" lists only products
                    // whose group has a rule row, and anything else lists only products whose
                    // group has none. With no row, bIncluir stays false.
                    Cursor oCursorP=DB.rawQuery("SELECT VGCN_INCLUIR FROM TVGRUCLI WHERE VGCV_IDCLIENTE = ?", new String[]{sCodiclie});
                    boolean bIncluir=false;
                    if (oCursorP.moveToFirst()) {
                        if(oCursorP.getString(0).equals("1"))
                            bIncluir=true;
                        else
                            bIncluir=false;
                    }

                    // Column indexes used below: 0 code, 1 name, 2 units per box, 3 and 4 stock in
                    // boxes and units, 5 base price, 7 tax percent, 8 to 12 prices A to E, 13 the
                    // client's rule, 14 and 15 reserved balance in boxes and units.
                    sSQL = "SELECT PRODV_IDPRODUCTO,PRODV_NOMBRE,PRODN_UNIDCAJA,PRODN_EXISTENCIA/PRODN_UNIDCAJA AS EXICAJA,PRODN_EXISTENCIA AS EXIUNI,PRODN_PRECIO,PRODN_PRECIO+(PRODN_PRECIO*PRODN_IMPUESTO/100) AS PRECIO2,PRODN_IMPUESTO,PRODN_PRECIOA,PRODN_PRECIOB,PRODN_PRECIOC,PRODN_PRECIOD,PRODN_PRECIOE,B.VGCN_INCLUIR, APARN_SALDO AS APARTCAJA,APARN_SALDO*PRODN_UNIDCAJA AS APARUNID FROM TPRODUCTOS ";

                    // Left joins keep products that have no client rule or no reservation. The
                    // subquery's placeholder is the first in the statement, so lArgs must start
                    // with the client code.
                    String sFiltro = "LEFT JOIN (SELECT VGCV_IDGRUPO,VGCV_IDCLIENTE,VGCN_INCLUIR FROM TVGRUCLI WHERE VGCV_IDCLIENTE = ?) B ON TPRODUCTOS.PRODV_IDGRUPO = B.VGCV_IDGRUPO LEFT JOIN TAPARTADO ON APARV_IDPRODUCTO=PRODV_IDPRODUCTO ";
                    sSQL = sSQL + sFiltro + sWhere;
                    if((sOrdenar.length()>0))
                        sSQL+=" ORDER BY "+sOrdenar;
                    // Arguments go in statement order: client code for the join, then filter codes
                    // for sCondicion, then search words for the LIKE clauses.
                    List<String> lArgs = new ArrayList<String>();
                    lArgs.add(sCodiclie);
                    if (parametros != null) {
                        for (String sParam : parametros)
                            lArgs.add(sParam);
                    }
                    lArgs.addAll(lPartes);
                    Cursor oCursorConteo;
                    oCursorConteo = DB.rawQuery(sSQL, lArgs.toArray(new String[lArgs.size()]));
                    Datos.clear();
                    Log.e("Tipo",psTipoPrecio);
                    int iConse = 1;
                    bHayDatos=oCursorConteo.moveToFirst();
                    if (bHayDatos) {
                        Log.e("Son",oCursorConteo.getCount()+"");
                        // Column 5 is the default. The first of A to E found in psTipoPrecio picks
                        // columns 8 to 12, checked in that order, so "B" gives 9 and "AB" gives 8.
                        int iIxPrecio = 5;
                        if (psTipoPrecio.contains("A"))
                            iIxPrecio = 8;
                        else if (psTipoPrecio.contains("B"))
                            iIxPrecio = 9;
                        else if (psTipoPrecio.contains("C"))
                            iIxPrecio = 10;
                        else if (psTipoPrecio.contains("D"))
                            iIxPrecio = 11;
                        else if (psTipoPrecio.contains("E"))
                            iIxPrecio = 12;
                        do {
                            String sVigencia=oCursorConteo.getString(13);
                            // Applies the mode read from TVGRUCLI: with bIncluir, only rows whose
                            // group has a rule value are kept; otherwise only rows without one.
                            if(bIncluir && sVigencia!=null ||(!bIncluir && sVigencia==null)) {
                                String sCodiprod = oCursorConteo.getString(0);
                                // Shown as name, hyphen and code, the same fields the LIKE search
                                // runs on.
                                String sNombre = oCursorConteo.getString(1) + "-" + oCursorConteo.getString(0);
                                String sTipoprecio=psTipoPrecio;
                                int iUnixcaj = oCursorConteo.getInt(2);
                                double dExisCaj,dExisUni;
                                // A reservation row replaces stock with its balance. A balance of
                                // 2 with 12 units per box shows 2 boxes and 24 units.
                                if(oCursorConteo.getString(14)==null) {
                                    dExisCaj = oCursorConteo.getDouble(3);
                                    dExisUni = oCursorConteo.getDouble(4);
                                }
                                else
                                {
                                    dExisCaj = oCursorConteo.getDouble(14);
                                    dExisUni = oCursorConteo.getDouble(15);
                                }
                                // Already-ordered units come from one extra lookup per product.
                                // Boxes are derived from them: 30 units at 12 per box gives 2.5.
                                double dPedUni=oLibBd.UnidPedidosProd(this,sNumepedido,sCodiprod);
                                double dPediCaj=dPedUni/iUnixcaj;
                                double dPrecio=oCursorConteo.getDouble(iIxPrecio);
                                double dImpuesto = oCursorConteo.getDouble(7);
                                // Price with tax is recomputed from the chosen price column. 100
                                // at 16 percent gives 116.
                                double dPrecioIva = dPrecio + ((dPrecio * dImpuesto) / 100);
                                // iConse numbers rows from 1 in list order. Order quantities
                                // come from the order's line, and its units are also the original.
                                Datos.add(new Productos(iConse, sCodiprod, sNombre, iUnixcaj, dExisCaj, dExisUni,
                                        sTipoprecio, dPrecio, dPediCaj, dPedUni, dPrecioIva, 0, 0, dImpuesto, dPedUni));

                                iConse++;
                            }
                        } while (oCursorConteo.moveToNext());

                        oCursorConteo.close();
                        // The adapter is notified in both branches, so an empty result also clears
                        // the list on screen.
                        adapter.notifyDataSetChanged();

                        retorno = true;
                    }
                    else
                    {
                        // Datos was cleared above, so this shows an empty list before the "No hay
                        // Productos" notice.
                        adapter.notifyDataSetChanged();
                        oCursorConteo.close();
                        Toast.makeText(getApplicationContext(), "No hay Productos ", Toast.LENGTH_LONG).show();

                    }
                }
                catch(Exception e)
                {
                   Utilidad.Wait(getApplicationContext(),"Error Listado de Productos(Busqueda_Nombre): "+e.getMessage());
                }
                finally
                {
                    // Closes only the helper connection opened for this search.
                    if(db!=null)
                    db.close();
                }

        }
        catch(Exception e)
        {
            Utilidad.Wait(getApplicationContext(),"Error Listado de Productos(Busqueda_Nombre): "+e.getMessage());
        }

        return retorno;
    }

    public void Agregar_Items_Grupos()
    {
        try {
            Cursor ListaTipoGrupos=null;
            Spinner oSpinner = (Spinner) findViewById(R.id.spigrupos);
            List<String> spinnerArray = new ArrayList<String>();
            // The DatabaseManager connection is opened on each call and closed before the spinner
            // adapter is set.
            DatabaseManager.initializeInstance(this);
            SQLiteDatabase oSQL =DatabaseManager.getInstance().getReadableDatabase();

            if (oSQL == null) {
                if (ListaTipoGrupos!= null)
                    ListaTipoGrupos.close();
                if (oSQL.isOpen())
                    oSQL.close();
                Toast.makeText(getApplicationContext(), "Error de lectura de BD",Toast.LENGTH_SHORT).show();
                return;
            }
            Cursor oCursorTipoGrupos=oSQL.rawQuery("SELECT VGCN_INCLUIR FROM TVGRUCLI WHERE VGCV_IDCLIENTE = ?", new String[]{sCodiclie});
            String sConsulta="";
            String[] aArgsGrupos=null;
            // The first rule row decides: "1" lists only the groups in the client's rules, and any
            // other value lists the groups not in them. With no rule, all groups are listed and
            // aArgsGrupos stays null because that query has no placeholder.
            if (oCursorTipoGrupos.moveToFirst()) {
                aArgsGrupos=new String[]{sCodiclie};
                if(oCursorTipoGrupos.getString(0).equals("1"))
                    sConsulta= "SELECT GRUPPV_IDGRUPROD,GRUPPV_NOMBRE FROM TGRUPOPROD "+
                            "WHERE GRUPPV_IDGRUPROD IN (SELECT VGCV_IDGRUPO FROM TVGRUCLI WHERE VGCV_IDCLIENTE = ?)";
                else
                    sConsulta= "SELECT GRUPPV_IDGRUPROD,GRUPPV_NOMBRE FROM TGRUPOPROD"+
                            " WHERE GRUPPV_IDGRUPROD NOT IN (SELECT VGCV_IDGRUPO FROM TVGRUCLI WHERE VGCV_IDCLIENTE = ?)";
            }
            else
                sConsulta= "SELECT GRUPPV_IDGRUPROD,GRUPPV_NOMBRE FROM TGRUPOPROD";
            ListaTipoGrupos = oSQL.rawQuery(sConsulta, aArgsGrupos);
            // With no groups, the method returns and the spinner keeps whatever adapter it had
            // before.
            if (!ListaTipoGrupos.moveToFirst()) {
                // Si no hay datos, regreso sin poner nada
                ListaTipoGrupos.close();
                if (oSQL.isOpen())
                    oSQL.close();
                return;
            }
            spinnerArray.clear();
            spinnerArray.add("TODOS");
            do {
                // The code is trimmed so that the text before the hyphen equals the stored code;
                // the name is kept as is.
                spinnerArray.add(ListaTipoGrupos.getString(0).trim()+"-"+ListaTipoGrupos.getString(1));

            } while (ListaTipoGrupos.moveToNext());
            ListaTipoGrupos.close();

            if (oSQL.isOpen())
                oSQL.close();
            // Creo el ArrayAdapter donde le paso el layout, el layout que se usara y el spinnerArray
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(
                            this, android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            oSpinner.setAdapter(adapter);
        }
        catch (Exception e)
        {
            Utilidad.Wait(getApplicationContext(),"Error (Agregar_Items_Grupos): "+e.getMessage());
        }
    }

    public void Agregar_Items_Sub_Grupos(String sCodiGru)
    {
        Cursor ListaSubGrupos=null;
        String[] aArgsSubGrupos ={sCodiGru};
        try {
            Spinner oSpinner = (Spinner) findViewById(R.id.spisubgrupos);
            List<String> spinnerArray = new ArrayList<String>();
            DatabaseManager.initializeInstance(this);
            SQLiteDatabase oSQL =DatabaseManager.getInstance().getReadableDatabase();

            if (oSQL == null) {
                if (ListaSubGrupos != null)
                    ListaSubGrupos.close();
                if (oSQL.isOpen())
                    oSQL.close();
                Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }
            if (oLibBd.RelacionarGrupos(this)) {
                if(!oSQL.isOpen())
                    oSQL = DatabaseManager.openDatabase();
                ListaSubGrupos = oSQL.rawQuery("SELECT SUBGPV_IDSUBGRUP, SUBGPV_NOMBRE " +
                        "FROM TSUBGRUPPROD WHERE SUBGPV_IDGRUPOPROD=?", aArgsSubGrupos);
                }
            else {
                if(!oSQL.isOpen())
                    oSQL = DatabaseManager.openDatabase();
                ListaSubGrupos = oSQL.rawQuery("SELECT SUBGPV_IDSUBGRUP, SUBGPV_NOMBRE " +
                        "FROM TSUBGRUPPROD", null);

            }

            // An empty result returns early and keeps the spinner's previous entries, unlike
            // Agregar_Items_Lineas, which empties its spinner.
            if (!ListaSubGrupos.moveToFirst()) {
                // Si no hay datos, regreso sin poner nada
                ListaSubGrupos.close();
                if (oSQL.isOpen())
                    oSQL.close();
                return;
            }
            spinnerArray.clear();
            spinnerArray.add("TODOS");
            do {
                spinnerArray.add(ListaSubGrupos.getString(0).trim()+"-"+ListaSubGrupos.getString(1));

            } while (ListaSubGrupos.moveToNext());
            ListaSubGrupos.close();
            if (oSQL.isOpen())
                oSQL.close();
              // Creo el ArrayAdapter donde le paso el layout, el layout que se usara y el spinnerArray
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            this, android.R.layout.simple_spinner_item, spinnerArray);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            oSpinner.setAdapter(adapter);

        }
        catch (Exception e)
        {
            Utilidad.Wait(getApplicationContext(),"Error (Agregar_Items_Sub grupos): "+e.getMessage());
        }
    }
    /**
     * With related groups, lists the lines for _sCodigrup and the given subgroup, so the group
     * must already be stored in the field. Otherwise it lists every line, and the arguments go
     * unused.
     */
    public void Agregar_Items_Lineas(String CodiSub)
    {
        Cursor ListaLineas=null;
        String[] aArgsLineas ={_sCodigrup,CodiSub};
        try {
            Spinner oSpinner = (Spinner) findViewById(R.id.spilineas);
            List<String> spinnerArray = new ArrayList<String>();

            DatabaseManager.initializeInstance(this);
            SQLiteDatabase oSQL =DatabaseManager.getInstance().getReadableDatabase();
           if (!oSQL.isOpen())
               oSQL = DatabaseManager.openDatabase();
            if (oSQL == null) {
                if (ListaLineas != null)
                    ListaLineas.close();
                if (oSQL.isOpen())
                    oSQL.close();
                Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }
            if (oLibBd.RelacionarGrupos(this)) {
                if (!oSQL.isOpen())
                    oSQL = DatabaseManager.openDatabase();
                ListaLineas = oSQL.rawQuery("SELECT TLINV_IDLINEA, TLINV_NOMBRE " +
                                "FROM TLINEA WHERE TLINV_IDGRUPOP=? AND TLINV_IDSUBGRUPP=?"
                        , aArgsLineas);
                }
            else
            {
                if (!oSQL.isOpen())
                    oSQL = DatabaseManager.openDatabase();
                    ListaLineas = oSQL.rawQuery("SELECT TLINV_IDLINEA, TLINV_NOMBRE " +
                            "FROM TLINEA",null);
                }
            if (ListaLineas.moveToFirst()) {
                spinnerArray.clear();
                spinnerArray.add("TODOS");
                do {
                    spinnerArray.add(ListaLineas.getString(0).trim()+"-"+ListaLineas.getString(1));

                } while (ListaLineas.moveToNext());
                ListaLineas.close();
                if (oSQL.isOpen())
                    oSQL.close();}
            else
            {
                // Si no hay datos, el spinner queda vacio
                ListaLineas.close();
                if (oSQL.isOpen())
                    oSQL.close();
            }
            // Creo el ArrayAdapter donde le paso el layout, el layout que se usara y el spinnerArray
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(
                            this, android.R.layout.simple_spinner_item, spinnerArray);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            oSpinner.setAdapter(adapter);

        }
        catch (Exception e)
        {
            Utilidad.Wait(getApplicationContext(),"Error (Agregar_Items_Sub grupos): "+e.getMessage());
        }
    }


    /**
     * Writes the order header with today's date, the client's credit days and the "PENDIENTE"
     * state. It is called once, for a new order, before its first product line, and returns true
     * when the header was stored.
     */
    public boolean Registrar_Pedidos()
    {
        // Any exception inside shows a message and returns false, so the caller skips storing the
        // product line.
        boolean Retorno=false;
        try
        {

           try
            {
                Date date = new Date();
                // Today's date is formatted through Utiles with "-" as the separator.
                String sFechaI = Utilidad.FormatearFechaString(date, "-", 6);
                oLibBd.ObternerCodigoVendedor(this);
                // Credit days are looked up for the client of this order.
                int iDiaCredito=oLibBd.ObternerDiasCredito(this,sCodiclie);
                ContentValues oContentValues=new ContentValues();
                oContentValues.put("PEDIV_NUMERO",sNumepedido);
                oContentValues.put("PEDIV_IDCLIENTE", sCodiclie);
                oContentValues.put("PEDID_FECHA",sFechaI);
                // Letter, both global discounts and the comment start blank or zero and are not
                // set on this screen.
                oContentValues.put("PEDIV_LETRA","");
                oContentValues.put("PEDIN_DIASCREDITO", iDiaCredito);
                oContentValues.put("PEDIV_IDDESGLOBAL",0);
                oContentValues.put("PEDIV_IDDESGLOBAL2",0);
                oContentValues.put("PEDIV_COMENTARIO","");
                oContentValues.put("PREGV_ESTADO", "PENDIENTE");
                Retorno=oLibBd.Registrar_Pedidos(this,oContentValues);
            }
            catch (Exception e)
            {
                Utilidad.Wait(getApplicationContext(), "Error Listado_Productos (Registrar_Pedidos): " + e.getMessage());
                return false;
            }
            return Retorno;
        }
        catch (Exception e)
        {

        }
        return false;
    }

}
