package ixmeza.android.gcom.movil;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lists the lines of one order (TPEDIDOS_REG joined with TPRODUCTOS). From here a line can be
 * edited or deleted, products added, or the whole order totalized or deleted. Reads the extras
 * "NumPedi", "sCodiclie" and "sTipoPrecio".
 */
public class Pedidos_Productos extends AppCompatActivity {
    private ListView lista;
    Lista_Adaptador adapter;
    String sNumepedi = ""; //parametros recibidos
    String psTipoPrecio = "";//parametros recibidos
    String sCodiclie = ""; //parametros recibidos
    String sNombre = "";
    /**
     * iUnidCaja, dExisCajas, dExisUnida and sNombre are set when an edit is launched.
     * onActivityResult copies them into the rebuilt row, so they must not change between the
     * launch and the result.
     */
    int iUnidCaja = 0;
    int iPedtot = 0;
    double dExisCajas = 0.0;
    double dExisUnida = 0.0;
    boolean HayCambios=false;

    LibBD oLibBD     = new LibBD();
    Utiles Utilidad     = new Utiles();
    LibBD oLibBd = new LibBD();

    /**
     * Backs the adapter. Context menu positions are used directly as indexes into this list, so it
     * must stay in the same order as the ListView.
     */
    ArrayList<Lista_Pedidos_Productos> datos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado);

        ActionBar actionBar = getSupportActionBar();  //obtenemos la action bar de la forma
        actionBar.setTitle("Pedidos");
        actionBar.setSubtitle("Productos de Pedidos");

        try {
            Bundle parametros = this.getIntent().getExtras(); //-- se recibe la instancia a este evento
            sNumepedi =parametros.getString("NumPedi");//EL NUMERO DE PEDIDO OBTENIDO
            sCodiclie = parametros.getString("sCodiclie");
            psTipoPrecio = parametros.getString("sTipoPrecio");//SE RECIBE EL TIPO DE PRECIOS

            Cursor BDcursor = null;

            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

            if ( db == null  ) {
                BDcursor.close();
                db.close();
                Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }

            // This is an inner join, so order lines whose product is missing from TPRODUCTOS are
            // not listed.
            String sSQL = "SELECT B.PRODV_IDPRODUCTO,B.PRODV_NOMBRE,B.PRODN_UNIDCAJA,B.PRODN_EXISTENCIA/B.PRODN_UNIDCAJA AS EXICAJA,B.PRODN_EXISTENCIA AS EXIUNI,A.PREGN_PRECIO,A.PREGV_TIPOPRECIO,A.PREGN_CAJAS,A.PREGN_UNIDADES,A.PREGN_IMPUESTO,A.PREGN_DESCUENTO,A.PREGN_DESCUENTO2,B.PRODN_ENKILOS,B.PRODN_MILIUNIDAD FROM TPEDIDOS_REG A,TPRODUCTOS B WHERE A.PREGV_IDPRODUCTO=B.PRODV_IDPRODUCTO AND A.PREGV_NUMERO=? ";
            BDcursor = db.rawQuery(sSQL,new String[]{sNumepedi});
            if (BDcursor.moveToFirst()) {
                do {

                    String codiprod = BDcursor.getString(0);
                    String descrip = BDcursor.getString(1)+"-"+BDcursor.getString(0);
                    // This local hides the field of the same name; the field is left unchanged
                    // here.
                    int iUnidCaja = BDcursor.getInt(BDcursor.getColumnIndex("PRODN_UNIDCAJA"));

                    //KILOS
                    int iEnKilos = BDcursor.getInt(BDcursor.getColumnIndex("PRODN_ENKILOS"));
                    float dContenido = BDcursor.getFloat(BDcursor.getColumnIndex("PRODN_MILIUNIDAD"));
                    Log.e("iUnidCaja",""+iUnidCaja);
                    Log.e("iEnKilos",""+iEnKilos);
                    Log.e("dContenido",""+dContenido);

                    double dExistcajas = BDcursor.getDouble(3);
                    double dExistunida = BDcursor.getDouble(4);
                    double dPrecio =    BDcursor.getDouble(5);
                    String sTprecio =  BDcursor.getString(6);
                    double dPedidcajas = BDcursor.getDouble(7);

                    double dPedidunida = BDcursor.getDouble(8);

                    // Box equivalent of the ordered units, e.g. 30 units at 12 per box gives 2.5.
                    // The division is in double, so a UNIDCAJA of 0 gives Infinity (NaN for 0
                    // units) instead of an exception.
                    double dPedidacajaEquiva =  dPedidunida/iUnidCaja;

                    //CALCULA kilos
                    if (iEnKilos <= 0) {
                        dPedidacajaEquiva = dContenido * dPedidunida;
                    }

                    Double dTotal;
                   //CALCULAR EL TOTAL
                    if(iEnKilos > 0) {
                        dTotal = (dContenido * dPedidunida) * dPrecio;
                    }
                    else
                    {
                        dTotal = (dPedidunida / iUnidCaja) * dPrecio; // obtengo el total del pedido multiplicando el precio por el numero de unidades de cada productos lo cual me da el sub-total
                    }
                    double dImpuesto = BDcursor.getDouble(9);
                    // Price with tax, e.g. 10 at 16 gives 11.6. The tax is not applied to dTotal.
                    double dPrecioIva = dPrecio + (dPrecio * dImpuesto / 100);
                    double dDes1 = BDcursor.getDouble(10);
                    double dDes2 = BDcursor.getDouble(11);
                    // The discounts compound: 100 less 10% is 90, then less 5% is 85.5, not 85.
                    // The second discount is ignored when the first is 0.
                    if (dDes1>0) {
                        dTotal = dTotal - (dTotal * dDes1/100);
                        if (dDes2>0) {
                            dTotal = dTotal - (dTotal * dDes2/100);
                        }
                    }

                    // Argument order must match the Lista_Pedidos_Productos constructor.
                    // dPedidunida is passed twice.
                    datos.add(new Lista_Pedidos_Productos( 1,codiprod, descrip,iUnidCaja, dExistcajas, dExistunida , dPrecio , dTotal , sTprecio, dPedidcajas , dPedidunida , dPedidacajaEquiva ,dPrecioIva, dImpuesto, dDes1, dDes2, dPedidunida));


                } while (BDcursor.moveToNext());
            }else {

                BDcursor.close();
                db.close();
                Toast.makeText(getApplicationContext(),"No hay pedidos en este cliente", Toast.LENGTH_LONG).show();
                return;
            }
            BDcursor.close();
            db.close();
            //CARGAR LISTVIEW -- SE CREA EL ADAPTER AL CUAL SE LE LLAMAA EL METODO EDICION de filas
            lista = (ListView) findViewById(R.id.ListView_listado);//SE LLAMA A UNA VARIABLE LIST CON EL OBJETO EXISTENTE
            // Each view is null-checked, so a row layout may leave out any of these fields. Kilos
            // are shown with 3 decimals and the rest with 2. String.format uses the device locale
            // for the decimal separator.
            adapter=new Lista_Adaptador(this, R.layout.pedidos_listado_producto, datos) {
                @Override
                public void onEntrada (Object Item, View view) {

                    if (Item != null) {
                        TextView text_sNombre = (TextView) view.findViewById(R.id.txtdescprod);
                        if (text_sNombre != null)
                            text_sNombre.setText(((Lista_Pedidos_Productos) Item).get_sNombre());

                        TextView text_dPedCaja = (TextView) view.findViewById(R.id.txtprodcaja);
                        if (text_dPedCaja != null)
                            text_dPedCaja.setText(String.format("%.2f", ((Lista_Pedidos_Productos) Item).get_dPedCaja()));

                        TextView text_dPedUnid = (TextView) view.findViewById(R.id.txtprodunidades);
                        if (text_dPedUnid != null)
                            text_dPedUnid.setText(String.format("%.2f", ((Lista_Pedidos_Productos) Item).get_dPedUnid()));

                        TextView text_dPedKilo = (TextView) view.findViewById(R.id.txtprodkilos);
                        if (text_dPedKilo != null)
                            text_dPedKilo.setText(String.format("%.3f", ((Lista_Pedidos_Productos) Item).get_dPedKilo()));

                        TextView text_dTotal = (TextView) view.findViewById(R.id.txtprodtotal);
                        if (text_dTotal != null)
                            text_dTotal.setText(String.format("%.2f", ((Lista_Pedidos_Productos) Item).get_dTotal()));

                        TextView text_dPrecio = (TextView) view.findViewById(R.id.txtprecio);
                        if (text_dPrecio != null)
                            text_dPrecio.setText(String.format("%.2f", ((Lista_Pedidos_Productos) Item).get_dPrecio()));

                        TextView text_dDes1 = (TextView) view.findViewById(R.id.txtdescl);
                        if (text_dDes1 != null)
                            text_dDes1.setText(String.format("%.2f", ((Lista_Pedidos_Productos) Item).get_dDes1()));

                        TextView text_sTprecio = (TextView) view.findViewById(R.id.lbltprecio);
                        if (text_sTprecio != null)
                            text_sTprecio.setText(((Lista_Pedidos_Productos) Item).get_sTprecio());
                    }
                }
            };
            lista.setAdapter(adapter); //ASIGAR AL LIST EL DATA SOURCE (adapter)
            registerForContextMenu(lista); // ASOCIAR EL MENU
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener()//ESCUCHA LA LISTA ITEM
            {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) //
                {
                    Lista_Pedidos_Productos s = (Lista_Pedidos_Productos) adapter.getItemAtPosition(position);
                }
            });
        }
        catch(Exception ex) {
            Utilidad.Wait(getApplication(), "Error OnCreate " + ex.getMessage());
        }

    }

    //MENU CONTEXTUAL DEL LISTVIEW
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId()==R.id.ListView_listado) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.cont_pedprod, menu);
        }
    }

    //VALIDA QUE PARA SALIR SE DEBE TOTALIZAR EL PEDIDO
    @Override
    public boolean onKeyDown(int iCodigoKey, KeyEvent ev) {
        // Back is blocked only while Pedido_Procesado is false. Because super is skipped, the
        // press does not close the activity. Checking the repeat count keeps a held key from
        // repeating the toast.
        if ((iCodigoKey == KeyEvent.KEYCODE_BACK) &&
                (ev.getRepeatCount() == 0))
        {
            if ( !oLibBD.Pedido_Procesado(this, sNumepedi) )  {
                Toast.makeText(getApplicationContext(), "Para salir se debe totalizar el pedido", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return super.onKeyDown(iCodigoKey, ev);
    }

    //MANEJAR EL EVENTO DEL LISTVIEW CON LA SELECCION
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();//LLAMA ATRAVES DE EL ESCUCHADOR E INICIALIZA EL ITEM
        // The id is used as a position both in the adapter and in datos.
        int id = (int) info.id; //OBTIENE EL ID DEL ITEM --- numero de fila o posicion
        switch (item.getItemId())//SE OBTIENE EL ID EN ESPECIFICO
        {

            case R.id.edit://SI FUE SELECCIONADO EDITAR
                //OBTENER FILA ACTUAL DE LA SELECCION
                Lista_Pedidos_Productos clientes = (Lista_Pedidos_Productos) lista.getAdapter().getItem(id);
                sNombre = clientes.get_sNombre();
                iUnidCaja = clientes.get_iUnidCaja();
                dExisCajas = clientes.get_dExisCajas();
                dExisUnida = clientes.get_dExisUnida();
                String sCodiprod = clientes.get_sCodiprod();
                double dPrecio = clientes.get_dPrecio();
                String sTipoPrecio = clientes.get_sTprecio();
                double dPedCaja = clientes.get_dPedCaja();
                double dPedUnid = clientes.get_dPedUnid();
                double dPrecioIva = clientes.get_dPrecioIva();
                double dImpuesto = clientes.get_dImpuesto();
                double dDes1 = clientes.get_dDes1();
                double dDes2 = clientes.get_dDes2();
                double dUnidOri	= clientes.get_dUnidOri();

                Intent intent = new Intent(this, Pedidos_Toma_Cajas.class);
                intent.putExtra("iId", id);
                intent.putExtra("sCodiprod", sCodiprod);
                intent.putExtra("sNombre", sNombre);//NOMBRE
                intent.putExtra("iUnidCaja", iUnidCaja);//UNIDAD POR CAJA
                // Stock is read fresh from the database instead of from the row, because saving
                // lines changes it.
                intent.putExtra("dExisCajas", oLibBd.ExistCajas(this, sCodiprod)); //dExisCajas EXISTENCIA EN CAJA
                //EXISTENCIAS OBTENIDA DIRECTAMENTE DESDE LA BASE DE DATOS
                intent.putExtra("dExisUnida",  oLibBd.ExistUnida(this, sCodiprod));//dExisUnida EXISTENCIA EN UNIDAD
                intent.putExtra("dPrecio", dPrecio);//PRECIO
                intent.putExtra("sTipoPrecio", sTipoPrecio);
                intent.putExtra("dPedCaja", dPedCaja);//CANTIDAD DE CAJAS
                intent.putExtra("dPedUnid", dPedUnid);//CANTIDAD DE UNIDADES
                intent.putExtra("dPrecioIva", dPrecioIva);//PRECIO CON IVA
                intent.putExtra("dImpuesto", dImpuesto);//IMPUESTO
                // The keys "iDes1", "iDes2" and "iUnidOri" carry doubles, so the receiver must
                // read them as doubles.
                intent.putExtra("iDes1", dDes1);//CANTIDAD DEL  DESCUENTO1
                intent.putExtra("iDes2", dDes2);//CANTIDAD DEL  DESCUENTO2
                intent.putExtra("iUnidOri",dUnidOri );
                // The child screen must return "_Actividad" as "PTC" so that onActivityResult
                // takes the line-update branch.
                intent.putExtra("_Actividad", "PTC");
                // Request code 1 is shared by every child screen. The branch is chosen by the
                // "_Actividad" extra in the result, not by the request code.
                startActivityForResult(intent, 1);  //EJECUTA LA EDICION DEL PRODUCTO PASANDO COMO PARAMETRO EL INTENT
                return true;//SALIDA DEL EVENTOS

            case R.id.delete://SI FUE SELECCIONADO ELIMINAR
                // The code and units are read before remove, because removing shifts the later
                // positions.
                String sCodiprod1 = datos.get(id).get_sCodiprod();
                int iUnidOri1 = (int) datos.get(id).get_dPedUnid();
                Log.e("Producto a eliminar",sCodiprod1);
                datos.remove(id);//ELIMINACION SEGUN EL ID--posicion
                adapter.notifyDataSetChanged();//ASISNAR LOS VALORES AL DATA SOURCE ACTAUALIZADO
                oLibBD.Eliminar_Productos_Pedido(this, sNumepedi, sCodiprod1 );
                // Called with 0 new units and the line's ordered units as the original, the same
                // new/original order used after an edit.
                oLibBD.ActualizarExistencias(this, sCodiprod1, 0, iUnidOri1);

                HayCambios=true;
                return true;

            default://SI NO FUE SELECCIONADO NINGUNO DE LOS ANTERIORS
                return super.onContextItemSelected(item);
        }
    }

    //EJECUCUIONES LUEGO DE REALIZAR LA LLAMADA DENUEVO a pedido toma crear
    //PROCESAR LAS ACCIONES RESPECTO AL RETORNO
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("Request Code ",String.valueOf(requestCode));
        Log.e("Result Code ",String.valueOf(resultCode));
        // Every child screen that returns RESULT_OK must include "_Actividad", because equals is
        // called on it without a null check.
        if ( (requestCode==1) && (resultCode == RESULT_OK) && (data != null) )//si el codigo de solicitud fue 1 y el resultado OK
        {
            String sActividad = data.getStringExtra("_Actividad");
            Log.e("sActividad",sActividad);
            if(sActividad.equals("PTC")) {
           //SI COME DE crear_productos pedidos
                //CREAR EL LISTVIEW creado con sus respectivos datos
                //CREAR CARGAR LOS DATOS VALIDADOR DE LA CONDICION
                Lista_Pedidos_Productos datos = new Lista_Pedidos_Productos();
                LibBD oLibBd = new LibBD();
                /*Instaciar valores recibidos*/
                //SE CREAN LOS PARAMETROS  RETORNO
                int iId = Integer.parseInt(data.getStringExtra("id"));
                String sCodiprod = data.getStringExtra("codprod");
                double dPedCaja = Double.parseDouble(data.getStringExtra("dpedcaja"));
                double dPedUnid = Double.parseDouble(data.getStringExtra("dpedunid"));
                double dImpuesto = Double.parseDouble(data.getStringExtra("dIva"));
                double dPrecioIva = Double.parseDouble(data.getStringExtra("dprecioiva"));
                String sTipoPrecio = data.getStringExtra("sTipoPrecio");
                double dPrecio = Double.parseDouble(data.getStringExtra("dPrecio"));
                double dDes1 = Double.parseDouble(data.getStringExtra("ddc1"));
                double dDes2 = Double.parseDouble(data.getStringExtra("ddc2"));

                // The kilo flag and content are read again from the database. Only a value of
                // exactly 1 counts as sold by kilo here, while onCreate uses > 0. Otherwise the
                // total is boxes × price, e.g. 3 × 5 = 15.
                int iEnKilos = oLibBD.ObternerEnKilos(this,sCodiprod);
                double dContenido= oLibBD.ObternerContUnid(this,sCodiprod);

                double dTotal;
                //DETERMINAR TIPO DE CALCULO A HACER
                if(iEnKilos == 1) {
                    dTotal =(dContenido * dPedUnid) * dPrecio; //DE ESTA MANERA SE OTIENE EL SUB - TOTAL DEL PEDIDO
                }
                else
                {
                    dTotal = (dPedCaja) * dPrecio;//DE ESTA MANERA SE OBTIENE EL SUB - TOTAL DE EL PEDIDO
                }
                // The quantity held before the edit, passed so stock can be adjusted against the
                // new units.
                double dUnidOri = Double.parseDouble(data.getStringExtra("iUnidOri"));
                if (dDes1>0) {
                    dTotal = dTotal - (dTotal * dDes1/100);
                    if (dDes2>0) {
                        dTotal = dTotal - (dTotal * dDes2/100);
                    }
                }

                /*RECORDSET A GUARDAR EN LA TABLA DE TPEDIDOS_REG*/
                ContentValues valoresProductoP = new ContentValues();
                valoresProductoP.put("PREGV_NUMERO", sNumepedi);
                valoresProductoP.put("PREGV_IDPRODUCTO", sCodiprod);// COLECCION DE DATOS A GUARDAR
                valoresProductoP.put("PREGN_CAJAS", dPedCaja);
                valoresProductoP.put("PREGN_UNIDADES", dPedUnid);
                valoresProductoP.put("PREGN_PRECIO", dPrecio);
                valoresProductoP.put("PREGN_DESCUENTO", dDes1);// COLECCION DE DATOS A GUARDAR
                valoresProductoP.put("PREGN_DESCUENTO2", dDes2);// COLECCION DE DATOS A GUARDAR
                valoresProductoP.put("PREGN_IMPUESTO", dImpuesto);// COLECCION DE DATOS A GUARDAR
                valoresProductoP.put("PREGV_TIPOPRECIO", sTipoPrecio);
                // Stock and the list change only when the line is saved. A failed save leaves both
                // as they were.
                if (oLibBd.Registrar_Producto_Pedidos(this, valoresProductoP)) {
                    oLibBd.ActualizarExistencias(this, sCodiprod, (int)dPedUnid, (int) dUnidOri );
                   //CARGAR EL ELEMENTO DE LA LISTA
                    datos.set_id(iId);
                    datos.set_sCodiprod(sCodiprod);
                    // These values come from the fields captured when the edit was launched.
                    datos.set_sNombre(sNombre);//DEL ELEMENTO EDITADO
                    datos.set_iUnidCaja(iUnidCaja);//DEL ELEMENTO EDITADO
                    datos.set_dExisCajas(dExisCajas);//DEL ELEMENTO EDITADO
                    datos.set_dExisUnida(dExisUnida);//DEL ELEMENTO EDITADO
                    datos.set_dPrecio(dPrecio );//RECIBIDA EN EL INTEND
                    datos.set_dPrecioIva(dPrecioIva );
                    datos.set_dImpuesto(dImpuesto);//RECIBIDA EN EL INTEND
                    datos.set_dPedCaja(dPedCaja);
                    datos.set_dPedUnid(dPedUnid);
                    datos.set_dPedKilo(iEnKilos <= 0 ? dContenido * dPedUnid : dPedUnid / iUnidCaja);
                    datos.set_dDes1(dDes1);//RECIBIDA EN EL INTEND DE DESCUENTO
                    datos.set_dDes2(dDes2);//RECIBIDA EN EL INTEND DE DESCUENTO
                    datos.set_sTprecio(sTipoPrecio);
                    // Stores the saved units as the new original, so the next edit adjusts stock
                    // starting from this quantity.
                    datos.set_dUnidOri(dPedUnid);
                    datos.set_dTotal(dTotal);//SUB TOTAL DEL PEDIDO
                    // iId is the position sent as "iId" and returned as "id". The row is replaced
                    // in place.
                    this.datos.set(iId, datos);//AGREGA A LISTA
                    adapter.notifyDataSetChanged();//ASISNAR LOS VALORES AL DATA SOURCE ACTAUALIZADO
                    iPedtot=1;
                }
            }
            // After totalizing, the client's order list is opened and this screen closes.
            if(sActividad.equals("TP")) {
                //SI COME DE totalizar_pedido
                //IR AL LISTADO DE PEDIDOS
                Intent intent = new Intent(this, Pedidos_Listado.class);
                intent.putExtra("codigo", sCodiclie);//ENVIAR EL CODIGO DEL CLIENTE
                intent.putExtra("sTipoPrecio", psTipoPrecio);//ENVIAR EL TIPO DE PRECIO DE ESTE CLIENTE
                startActivity(intent);
                finish();
                iPedtot=0;
            }
            // After adding products, this activity restarts with the same extras so the lines are
            // reloaded from the database.
            if(sActividad.equals("LP")) {
            //SI COME DE listado_productos
               //RECARGAR LA ACTIVIDAD
                HayCambios=true;
                Intent intent = new Intent(this, Pedidos_Productos.class);
                intent.putExtra("NumPedi", sNumepedi);//ENVIAR EL NUMERO DEL PEDIDO
                intent.putExtra("sCodiclie", sCodiclie);
                intent.putExtra("sTipoPrecio", psTipoPrecio);//ENVIAR EL TIPO DE PRECIO DE ESTE CLIENTE
                startActivity(intent);
                finish();
            }
        }
    }

    //Definir el tipo de menu que notas pondremos mantener
    public  boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_pedidos_productos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Metodo que decide cual opcion tomar segun el menu seleccionado
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Que elemento a seleccionado
        switch(item.getItemId())
        {
            case R.id.menu10_buscar:
                //SE AGREGA EL MENU DE BUSCAR CON SUS PARAMETROS
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                return true;

            case R.id.menu10_eliminar:
                 /*ELIMINAR CUALQUIER PEDIDO SELECCIONADO*/
                if ( !oLibBD.Pedido_Procesado(this, sNumepedi) )  {
                    Toast.makeText(getApplicationContext(), "Para eliminar se debe totalizar el pedido", Toast.LENGTH_SHORT).show();
                    return false;
                }
                AlertDialog.Builder alertaEliminar = new AlertDialog.Builder(Pedidos_Productos.this);
                alertaEliminar.setTitle("Eliminar pedido " + sNumepedi);
                alertaEliminar.setMessage("¿Seguro que desea eliminar el pedido realizado?");
                alertaEliminar.setCancelable(false);
                alertaEliminar.setIcon(android.R.drawable.ic_dialog_alert);
                alertaEliminar.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A count above 0 means the order was deleted.
                        if ( oLibBD.Eliminar_Pedido(Pedidos_Productos.this, sNumepedi)>0 ) {
                            Utilidad.Wait(getApplicationContext(), "Pedido eliminado");   //MENSAJE DE ELIMINACION
                            Intent intent = new Intent(Pedidos_Productos.this, Pedidos_Listado.class);
                            // The deleted order number goes back under the key "sNumepedido".
                            intent.putExtra("sNumepedido", sNumepedi);
                            setResult(RESULT_OK, intent);
                            Pedidos_Productos.this.finish();
                        } else {
                            Utilidad.Wait(getApplicationContext(),"Pedido no Eliminado");   //MENSAJE DE ELIMINACION
                        }
                    }
                });
                alertaEliminar.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alertaEliminar.show();   //MOSTRAR EL DIALOGO
                // Set as soon as the dialog is shown, before the user answers.
                iPedtot=1;
                return true;

            case R.id.menu10_nuevo:
                /*SE DIRIGE A LA PAGINA DE LISTADO PRODUCTOS*/
                Intent ListadoProductos = new Intent(this,Listado_Productos.class);
                ListadoProductos.putExtra("NumPedi",sNumepedi);//ENVA EL NUMERO DEL PEDIDO
                ListadoProductos.putExtra("sCodiclie",sCodiclie);
                ListadoProductos.putExtra("sTipoPrecio", psTipoPrecio);//ENVIAR EL TIPO DE PRECIO DE ESTE CLIENTE
                ListadoProductos.putExtra("_Actividad","LP");//SE ENVIA ACTIVIDAD ACTUAL
                ListadoProductos.putExtra("_AccionPed","MODIFICAR");//SE ENVIA ACTION QUE ES MODIFICAR
                iPedtot=1;
                startActivityForResult(ListadoProductos,1);
                return true;


            case R.id.menu10_totalizar:
                /*DIRIGE A TOTALIZAR */
                Intent PedidoTotalizar = new Intent(this,Pedidos_Totalizar.class);//IR A totalizar pedidos
                PedidoTotalizar.putExtra("NumPedi",sNumepedi);//ENVA EL NUMERO DEL PEDIDO
                PedidoTotalizar.putExtra("_sCodiclie",sCodiclie);//ENVA EL CODIGO DEL CLIENTE
                // "TP" sends the result back into the branch that opens the order list.
                PedidoTotalizar.putExtra("_Actividad","TP");//SE ENVIA ACTIVIDAD ACTUAL
                startActivityForResult(PedidoTotalizar,1);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
