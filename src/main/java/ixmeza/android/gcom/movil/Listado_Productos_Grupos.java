/*
 * Shows the products stored in the local SQLite database for one order and lets the user pick what
 * to add to it. onCreate reads the order number, client and price type from the starting intent
 * and saves the order header through Registrar_Pedidos. Only after that does it wire the group,
 * subgroup and line spinners and the product list. Spinner changes, the action-bar dropdown and
 * each keystroke in the search view set the shared filter fields and call Busqueda_Nombre, which
 * rebuilds the WHERE clause, refills Datos and refreshes the adapter. A row click opens
 * Pedidos_Toma_Cajas, and its result writes the order line, updates stock and replaces that one
 * row in Datos.
 */
package ixmeza.android.gcom.movil;

import android.app.SearchManager;
import android.content.ContentValues;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Listado_Productos_Grupos extends AppCompatActivity implements
		SearchView.OnQueryTextListener,
		SearchView.OnSuggestionListener,
		ActionBar.OnNavigationListener
{

	/**
	 * Row binder for the ListView. It is built over Datos, so changes to that list show only after
	 * notifyDataSetChanged.
	 */
	Lista_Adaptador adapter;

	private ListView lista;

	/**
	 * Backing list shared with the adapter. Busqueda_Nombre clears and refills it, and
	 * onActivityResult replaces single rows in it by list index.
	 */
	ArrayList<Productos> Datos = new ArrayList<Productos>();

	Utiles Utilidad = new Utiles();
	LibBD oLibBd= new LibBD();

	/**
	 * ORDER BY text read from the database on every search. When it is empty, the query has no
	 * ORDER BY clause.
	 */
	String sOrdenar="";
	String sNumepedido="";
	/**
	 * Price-type text from the caller. Busqueda_Nombre checks it for the letters A to E to choose
	 * which price column to show.
	 */
	String psTipoPrecio="";
	String sCodiclie="";

	/**
	 * Set from the last clicked row in onItemClick. onActivityResult uses these values to rebuild
	 * that row after Pedidos_Toma_Cajas returns.
	 */
	String sCodiprod="";
	/**
	 * Current filter codes, where an empty string means no filter at that level. They are set by
	 * the spinners and the action-bar dropdown and read by Busqueda_Nombre.
	 */
	String _sCodigrup = "";
	String _sCodiSubgrup = "";
	String _sCodiLinea = "";

	String sNombre="";
	double dExisCajas = 0;
	double dExisUnida = 0;

	double dPrecio = 0;
	double dPrecioIva = 0;

	double dImpuesto = 0;
	int iUnidCaja = 0;

	boolean bActualizar = false;


	/**
	 * Setup order matters here: the layout and action bar come first, then the intent extras, then
	 * the order header. Listeners are attached only when the header was saved. Any exception
	 * during setup is caught below and shown through Utilidad.Wait.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{

			setContentView(R.layout.lista_productos_grupos);

			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle("Productos");
			actionBar.setSubtitle("Lista de Productos");
			actionBar.setDisplayHomeAsUpEnabled(true);
//        (Activar lista en el action bar)
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

			// The action-bar dropdown entries come from R.array.gruposp, and selections go to
			// onNavigationItemSelected. There, position 0 lists every product and position 1 shows
			// the filter panel.
			actionBar.setListNavigationCallbacks(ArrayAdapter.createFromResource(this,
							R.array.gruposp,
							android.R.layout.simple_spinner_dropdown_item),
					this); // (reemplaza el texto del drown de actionbar)

			//**********************************************
			// Recibiendo parametros externos
			//***********************************************
			Bundle oBundle = getIntent().getExtras();
			sNumepedido = oBundle.getString("NumPedi");
			sCodiclie = oBundle.getString("sCodiclie");
			// Registrar_Pedidos runs right after these extras are read because the header it saves
			// uses sNumepedido and sCodiclie. If it returns true, onCreate returns before any
			// spinner or list listener is attached.
			psTipoPrecio = oBundle.getString("sTipoPrecio");

			//***********************************************
			// REgistrando pedido
			//***********************************************
			if(Registrar_Pedidos()) return;

			//****************************************
			// Seleccionando item Grupos
			//***************************************
			Spinner spinner1 = (Spinner) findViewById(R.id.spigrupos);
			// Spinner items are "code-name", and the code is taken up to the first '-'.
			// When groups are related, picking a group refills the subgroup spinner and drops the
			// subgroup and line picked before. The list is then reloaded.
			spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					String sDato="";

					sDato = parent.getItemAtPosition(pos).toString();
					// Example: the item "01-BEBIDAS" gives the group code "01".
					_sCodigrup  = sDato.substring(0, sDato.indexOf('-'));
					if(oLibBd.RelacionarGrupos(getApplicationContext()))
					{
						_sCodiSubgrup = "";
						_sCodiLinea = "";
						Agregar_Items_Sub_Grupos(_sCodigrup);
					}
					Busqueda_Nombre("");
				}

				public void onNothingSelected(AdapterView<?> parent){}
			});

			//****************************************
			// Seleccionando item Subgrupos
			//***************************************
			Spinner spinner2 = (Spinner) findViewById(R.id.spisubgrupos);
			spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					String sDato="";

					sDato = parent.getItemAtPosition(pos).toString();
					if(!sDato.equals("TODOS"))
					{
						_sCodiSubgrup = sDato.substring(0, sDato.indexOf('-'));
						if (oLibBd.RelacionarGrupos(getApplicationContext()))
						{
							_sCodiLinea = "";
							Agregar_Items_Lineas(_sCodiSubgrup);
						}

						Busqueda_Nombre("");
					}
					else
					{
						_sCodiSubgrup = "";
						// The line filter is cleared only in related mode, where lines depend on
						// the subgroup. Otherwise the chosen line is kept.
						if (oLibBd.RelacionarGrupos(getApplicationContext())) _sCodiLinea = "";
						Busqueda_Nombre("");
					}
				}

				public void onNothingSelected(AdapterView<?> parent){}
			});

			//****************************************
			// Seleccionando item Lineas
			//***************************************
			Spinner spinner3 = (Spinner) findViewById(R.id.spilineas);
			spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					String sDato="";

					sDato = parent.getItemAtPosition(pos).toString();
					if(!sDato.equals("TODOS"))
					{
						_sCodiLinea = sDato.substring(0, sDato.indexOf('-'));
						Busqueda_Nombre("");
					}
					else
					{
						_sCodiLinea = "";
						Busqueda_Nombre("");
					}
				}

				public void onNothingSelected(AdapterView<?> parent){}
			});

			lista = (ListView) findViewById(R.id.listViewprod);

			adapter = new Lista_Adaptador(this, R.layout.listado_producto, Datos)
			{
				// Fills one row view from a Productos item. Each view is null-checked, so a layout
				// that omits a field is skipped rather than failing.
				public void onEntrada(Object item, View view)
				{
					if (item != null)
					{
						//******************************************
						TextView texto_nomp = (TextView) view.findViewById(R.id.txtdescprod);
						if (texto_nomp != null) texto_nomp.setText(((Productos) item).get_sNombre());

						TextView texto_uc = (TextView) view.findViewById(R.id.txtunicajas);
						if (texto_uc != null) texto_uc.setText(String.valueOf(((Productos) item).get_iUnidCaja()));

						//******************************************
						TextView texto_ec = (TextView) view.findViewById(R.id.txtprodcaja);
						if (texto_ec != null)
						{
							// String.format without a locale uses the device default, so the
							// decimal separator follows the phone settings.
							texto_ec.setText(String.format("%.2f", ((Productos) item).get_dExisCajas()));
						}

						//******************************************
						TextView texto_eu = (TextView) view.findViewById(R.id.txtprodunidad);
						if (texto_eu != null) texto_eu.setText(String.format("%.2f", ((Productos) item).get_dExisUnida()));

						//******************************************
						TextView texto_pre = (TextView) view.findViewById(R.id.txtprodprecio);
						if (texto_pre != null)
						{
							texto_pre.setText(String.format("%.2f", ((Productos) item).get_dPrecio()));
						}

						//******************************************
						TextView texto_pc = (TextView) view.findViewById(R.id.txtcjped);
						if (texto_pc != null)
						{
							// Ordered quantities are shown with String.valueOf rather than the
							// %.2f format, so 3 boxes appear as "3.0".
							texto_pc.setText(String.valueOf(((Productos) item).get_dPedCaja()));
						}

						//******************************************
						TextView texto_pu = (TextView) view.findViewById(R.id.txtunped);
						if (texto_pu != null)
						{
							texto_pu.setText(String.valueOf(((Productos) item).get_dPedUnid()));
						}

						//******************************************
						// PRECIO C / I
						//******************************************
						TextView texto_piva = (TextView) view.findViewById(R.id.txtpiva);
						if (texto_piva != null)
						{
							texto_piva.setText(String.format("%.2f", ((Productos) item).get_dPrecioIva()));
						}
					}

				}
			};

			lista.setAdapter(adapter);
			bActualizar = true;

			lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// Reads the clicked item and copies its values into the activity fields.
					// onActivityResult later reads some of these fields back.
					Productos item = (Productos) parent.getItemAtPosition(position);

					//***********************************************************
					// Obteniendo los parametros seleccionados por fila (productos)
					//***********************************************************
					sCodiprod = item.get_sCodiprod();
					sNombre    = item.get_sNombre();
					iUnidCaja  = item.get_iUnidCaja();
					dExisCajas = item.get_dExisCajas();
					dExisUnida = item.get_dExisUnida();
					dPrecio    = item.get_dPrecio();
					dPrecioIva = item.get_dPrecioIva();
					dImpuesto = item.get_dImpuesto();
					double dUnidOri = item.get_dUnidOri();
					//************************************************
					// Crear el Intent (Es el envoltorio donde se envian los parametros o variables)
					//************************************************
					Intent oIntenToma = new Intent(Listado_Productos_Grupos.this, Pedidos_Toma_Cajas.class);

					// The list position is sent as iId. onActivityResult uses it with Datos.set,
					// so it must stay a valid index into Datos. Request code 1 below is the code
					// that onActivityResult checks.
					oIntenToma.putExtra("iId",position);
					oIntenToma.putExtra("sCodiprod",sCodiprod);
					oIntenToma.putExtra("sNombre",sNombre);
					oIntenToma.putExtra("iUnidCaja",iUnidCaja);
					oIntenToma.putExtra("dExisCajas",dExisCajas);
					oIntenToma.putExtra("dExisUnida",dExisUnida);
					oIntenToma.putExtra("dPrecio",dPrecio);
					oIntenToma.putExtra("sTipoPrecio",item.get_sTprecio());
					oIntenToma.putExtra("dPedCaja",item.get_dPedCaja());
					oIntenToma.putExtra("dPedUnid",item.get_dPedUnid());
					oIntenToma.putExtra("dPrecioIva",dPrecioIva);
					oIntenToma.putExtra("dImpuesto",dImpuesto);
					oIntenToma.putExtra("iDes1",item.get_dDes1());
					oIntenToma.putExtra("iDes2",item.get_dDes2());
					oIntenToma.putExtra("iUnidOri",dUnidOri);

					//************************************************
					// Llamo al activity Toma de pedidos de cajas
					//************************************************
					startActivityForResult(oIntenToma, 1);
				}//onItemClick
			});//lista.setOnItemClickListener

		} catch (Exception e) {
			// Any failure while setting up the screen ends up here. The message is shown and the
			// activity stays open.
			Utilidad.Wait(this.getApplicationContext(), "Error NoCompra(Agregar_Items_NoCompra): " + e.getMessage());
		}

	}//onCreate

	/**
	 * Only request code 1 with RESULT_OK and non-null data is handled. The "_Actividad" extra then
	 * selects between saving an order line ("PTC") and closing this screen ("PT").
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				if(data != null)
				{
					String sActividad = data.getStringExtra("_Actividad");

					if (sActividad.equals("PTC"))
					{
							//*********************************
							// Actualizo el listado
							//*********************************
							Productos oProd = new Productos();
							LibBD oLibBd = new LibBD();

							// Every numeric value comes back as a string extra and is parsed here.
							// Each one must be present and hold numeric text.
							int iId      = Integer.parseInt(data.getStringExtra("id"));
							String sCodiprod   = data.getStringExtra("codprod");
							double dPedCaja = Double.parseDouble(data.getStringExtra("dpedcaja"));
							double dPedUnid = Double.parseDouble(data.getStringExtra("dpedunid"));
							double dIva   = Double.parseDouble(data.getStringExtra("dIva"));
							Double.parseDouble(data.getStringExtra("dprecioiva"));
							String sTipoPrecio = data.getStringExtra("sTipoPrecio");
							double dPrecio      = Double.parseDouble(data.getStringExtra("dPrecio"));
							double dDc1      = Double.parseDouble(data.getStringExtra("ddc1"));
							double dDc2      = Double.parseDouble(data.getStringExtra("ddc2"));
							double dUnidOri      = Double.parseDouble(data.getStringExtra("iUnidOri"));


							//*********************************************************************************
							// Guardar registro de productos en pedidos
							//*********************************************************************************
							ContentValues vPedidos = new ContentValues();
							// One order-detail row, linked to the header by the order number saved
							// in Registrar_Pedidos.
							vPedidos.put("PREGV_NUMERO",       sNumepedido);
							vPedidos.put("PREGV_IDPRODUCTO",   sCodiprod);
							vPedidos.put("PREGN_CAJAS",        dPedCaja);
							vPedidos.put("PREGN_UNIDADES",     dPedUnid);
							vPedidos.put("PREGN_PRECIO",       dPrecio);
							vPedidos.put("PREGN_DESCUENTO",    dDc1);
							vPedidos.put("PREGN_DESCUENTO2",   dDc2);
							vPedidos.put("PREGN_IMPUESTO",     dIva);
							vPedidos.put("PREGV_TIPOPRECIO",   sTipoPrecio);

							// Stock is updated and the row is replaced only when the detail row
							// was saved. The unit quantities are cast to int before the stock
							// update, so 2.7 becomes 2.
							if (oLibBd.Registrar_Producto_Pedidos(Listado_Productos_Grupos.this, vPedidos))
							{

								//*********************************************************************************
								// Actualizando las existencias
								//*********************************************************************************
								oLibBd.ActualizarExistencias(Listado_Productos_Grupos.this, Listado_Productos_Grupos.this.sCodiprod, (int) dPedUnid , (int) dUnidOri);

								// The row is rebuilt rather than re-queried. Stock is read back
								// from the database after the update, and name, units per box,
								// price with tax and tax rate come from the fields set on the last
								// click.
								oProd.set_id(iId);
								oProd.set_sCodiprod(Listado_Productos_Grupos.this.sCodiprod);
								oProd.set_sNombre(sNombre);
								oProd.set_iUnidCaja(iUnidCaja);
								oProd.set_dExisCajas(oLibBd.ExistCajas(Listado_Productos_Grupos.this, data.getStringExtra("codprod")));
								oProd.set_dExisUnida(oLibBd.ExistUnida(Listado_Productos_Grupos.this, data.getStringExtra("codprod")));
								oProd.set_dPrecio(dPrecio);
								oProd.set_dPrecioIva(dPrecioIva);
								oProd.set_dImpuesto(dImpuesto);
								oProd.set_dPedCaja(dPedCaja);
								oProd.set_dPedUnid(dPedUnid);
								oProd.set_dDes1(dDc1);
								oProd.set_dDes2(dDc2);
								oProd.set_sTprecio(sTipoPrecio);

								// Replacing by index keeps the row in place and lets the list
								// refresh without running Busqueda_Nombre again.
								Datos.set(iId, oProd);
								adapter.notifyDataSetChanged();
							}

					}


					// "PT" closes this product list and returns to the previous screen.
					if (sActividad.equals("PT"))
					{
						finish();
					}
				}
			}
		}

	}//onActivityResult

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
//    Agregar un controlador de eventos
		getMenuInflater().inflate(R.menu.vista_productos, menu);
		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The search item's action view is a support SearchView, so it is fetched through
		// MenuItemCompat.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu11_buscar));
		// Links the view to this activity's searchable configuration taken from the SearchManager.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(true);

//        carga el evento
		searchView.setOnQueryTextListener(this);
		// Text changes go to onQueryTextChange, which filters the list as the user types.
		searchView.setOnSuggestionListener(this);
		searchView.setQueryHint("Nombre");
		return super.onCreateOptionsMenu(menu);

	}//onCreateOptionsMenu

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		return false;
	}

	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		Toast.makeText(getApplicationContext(), "EXPAND", Toast.LENGTH_SHORT).show();
		return true;
	}

	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		return true;
	}

	//Al presionar confirmar
	@Override
	public boolean onQueryTextSubmit(String newText) {
		// Returning false leaves submit handling to the SearchView itself. The list has already
		// been filtered as the text changed.
		return false;
	}

	//Al cambiar texto
	@Override
	public boolean onQueryTextChange(String newText) {
		// Every change re-runs the whole query. Empty text drops the name condition but keeps the
		// current group filters.
		Busqueda_Nombre(newText);
		return false;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		// "All products": hides the filter panel, clears all three filter codes and reloads the
		// list unfiltered.
		if (itemPosition == 0)
		{
			LinearLayout nolineal = (LinearLayout) findViewById(R.id.LinearLayout1);
			nolineal.setVisibility(View.GONE);

			_sCodigrup ="";
			_sCodiSubgrup = "";
			_sCodiLinea = "";
			Busqueda_Nombre("");
		}

		if (itemPosition == 1)
		{
			// "By group": loads the group spinner and shows the filter panel.
			Agregar_Items_Grupos();

			// When groups are not related, subgroups and lines do not depend on the group, so both
			// spinners are filled once here with every row.
			if (!oLibBd.RelacionarGrupos(this))
			{
				Agregar_Items_Sub_Grupos("");
				Agregar_Items_Lineas("");
			}
			//*********************************
			// modificando tamaño
			//*********************************
			LinearLayout oNoLineal = (LinearLayout)findViewById(R.id.LinearLayout1);
			oNoLineal.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// setMargins takes pixels, so the panel spacing changes with screen density.
			oParams.setMargins(3, 10, 3, 3);
			oNoLineal.setLayoutParams(oParams);
		}
		return false;
	}

	//Escuchar el click del boton de busqueda
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The search item is consumed here. Any other item, including the Up arrow, goes to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.menu11_buscar:
				SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/***********************************************************************
	 * Busqueda_Nombre:
	 *
	 *
	 *
	 **********************************************************************/
	public boolean Busqueda_Nombre(String text)
	{
		// Builds the WHERE clause and its argument array from the filter fields and the search
		// text, then queries TPRODUCTOS and refills Datos. Returns true only when at least one
		// product was loaded.
		boolean bTodoOk = false;
		Cursor cCurso = null;
		SQLiteDatabase db=null;

		try
		{
			//**************************************
			// Control comun de base de datos
			//**************************************
			DatabaseManager.initializeInstance(getApplicationContext());
			db = DatabaseManager.getInstance().getReadableDatabase();

			//*************************************
			// Filtrando por grupo
			//*************************************
			String sWhere = "";
			String[] psWhereBuscar = null;
			int iCondi = 0;

			if(_sCodigrup.equals("TODOS"))
			{
				_sCodigrup = "";
			}
			if(_sCodiSubgrup.equals("TODOS"))
			{
				_sCodiSubgrup="";
			}

			if(_sCodiLinea.equals("TODOS"))
			{
				_sCodiLinea = "";
			}

			//************************************************************
			// Asignando los productos con separacion de grupos
			//************************************************************
			if(oLibBd.RelacionarGrupos(this))
			{
				// Related mode treats filters as nested. The deepest non-empty level decides
				// iCondi, and that level adds conditions for every level above it. Example: a set
				// line gives 3 conditions, group, subgroup and line, in that order.
				if(_sCodiLinea.length() > 0){
					iCondi = 3; //GRUPO, SUBGRUPO , LINEA
				}
				else if (_sCodiSubgrup.length() > 0){
					iCondi = 2; //GRUPO , SUBGRUPO
				}
				else if(_sCodigrup.length() > 0)
				{
					iCondi = 1; //GRUPO
				}

				switch (iCondi)
				{
					case 0://No se borra
						break;
					case 1://
						sWhere = sWhere + " AND PRODV_IDGRUPO=? ";
						break;

					case 2://
						sWhere = sWhere + " AND PRODV_IDGRUPO=? AND PRODV_IDSUBGRUP=? ";
						break;
					case 3://
						sWhere = sWhere + " AND PRODV_IDGRUPO=? AND PRODV_IDSUBGRUP=? AND PRODV_IDLINEA=?";
						break;
				}
			}
			else
			{
				//******************************************
				// Filtrando por Linea
				//******************************************
				iCondi = 0;
				if (_sCodiLinea.length() > 0){
					iCondi = iCondi +1;
					sWhere = sWhere + " AND PRODV_IDLINEA=?";
				}
				//******************************************
				// Filtrando por SubGrupo
				//******************************************
				if (_sCodiSubgrup.length() > 0){
					iCondi = iCondi +3;
					sWhere = sWhere + " AND PRODV_IDSUBGRUP=? ";
				}
				//*****************************************
				// Filtrando por Grupo
				//*****************************************
				if (_sCodigrup.length() > 0){
					iCondi = iCondi +5;
					sWhere = sWhere + " AND PRODV_IDGRUPO=? ";
				}
			}

			// The clause always starts with this condition, so every filter appended above can
			// begin with AND. It also leaves out products whose group code is empty.
			sWhere = " WHERE PRODV_IDGRUPO!=''" + sWhere;

			if(oLibBd.RelacionarGrupos(this))
			{
				String _sCriterio = "";

				// The text is wrapped as "%text%", so it matches anywhere in the product code
				// joined directly to the name. Example: "cola" matches a name containing "Cola"
				// because SQLite LIKE ignores ASCII case.
				if (text.length() > 0) {
					_sCriterio = "%" + text + "%";
					sWhere = sWhere + " AND PRODV_IDPRODUCTO||PRODV_NOMBRE LIKE ?";
				}

				int iCuenta=0;
				// iCuenta is 1 when there is search text. The array gets one slot per group
				// condition plus iCuenta, and the text goes last because its placeholder is
				// appended last.
				iCuenta = iCuenta + (text.length() > 0 ? 1 : 0);

				//*********************************************
				// Creando el vector de datos
				//*********************************************
				if(iCondi==0)   psWhereBuscar = new String[iCuenta];
				if(iCondi==1)   psWhereBuscar = new String[1+iCuenta];
				if(iCondi==2)   psWhereBuscar = new String[2+iCuenta];
				if(iCondi==3)   psWhereBuscar = new String[3+iCuenta];

				switch (iCondi) {
					case 1:
						psWhereBuscar[0] = _sCodigrup;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[1] = _sCriterio;
						}
						break;
					case 2:
						psWhereBuscar[0] = _sCodigrup;
						psWhereBuscar[1] = _sCodiSubgrup;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[2] = _sCriterio;
						}
						break;
					case 3:
						psWhereBuscar[0] = _sCodigrup;
						psWhereBuscar[1] = _sCodiSubgrup;
						psWhereBuscar[2] = _sCodiLinea;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[3] = _sCriterio;
						}
						break;

					default:
						//Sin filtro de grupo
						if (_sCriterio.length() > 0) {
							psWhereBuscar[0] = _sCriterio;
						}
						break;
				}
			}
			else
			{
				// Same sizing as in related mode, except that with no filter and no text the array
				// stays null, so rawQuery receives no arguments.
				int iCuenta=0;
				String _sCriterio = "";

				if (text.length() > 0) {
					_sCriterio = "%" + text + "%";
					sWhere = sWhere + " AND PRODV_IDPRODUCTO||PRODV_NOMBRE LIKE ?";
					iCuenta = 1;
				}

				//*********************************************
				// Creando el vector de datos
				//*********************************************
				if (iCondi == 0 && iCuenta > 0) psWhereBuscar = new String[iCuenta];
				if (iCondi == 1) psWhereBuscar = new String[1 + iCuenta];
				if (iCondi == 3) psWhereBuscar = new String[1 + iCuenta];

				// Example: line and subgroup give iCondi 4, which needs two slots plus one more
				// when there is search text.
				if (iCondi == 4) psWhereBuscar = new String[2 + iCuenta];
				if (iCondi == 5) psWhereBuscar = new String[1 + iCuenta];

				if (iCondi == 6) psWhereBuscar = new String[2 + iCuenta];

				if (iCondi == 8) psWhereBuscar = new String[2 + iCuenta];
				if (iCondi == 9) psWhereBuscar = new String[3 + iCuenta];

				//*****************************************************
				// Filtrando por linea
				//*****************************************************
				switch (iCondi)
				{
					case 0://Ninguno
						if (_sCriterio.length() > 0) {
							psWhereBuscar[0] = _sCriterio;
						}
						break;

					case 1://Linea
						psWhereBuscar[0] = _sCodiLinea;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[1] = _sCriterio;
						}
						break;
					case 3://Subgrupo
						psWhereBuscar[0] = _sCodiSubgrup;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[1] = _sCriterio;
						}
						break;
					case 4://linea Subgrupo
						psWhereBuscar[0] = _sCodiLinea;
						psWhereBuscar[1] = _sCodiSubgrup;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[2] = _sCriterio;
						}
						break;
					case 5://Grupo
						psWhereBuscar[0] = _sCodigrup;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[1] = _sCriterio;
						}
						break;
					case 6://Linea y Grupo
						psWhereBuscar[0] = _sCodiLinea;
						psWhereBuscar[1] = _sCodigrup;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[2] = _sCriterio;
						}
						break;
					// Example: subgroup "02", group "01" and text "x" give {"02", "01", "%x%"},
					// which matches the placeholder order in sWhere.
					case 8: //Subgrupo y grupo
						psWhereBuscar[0] = _sCodiSubgrup;
						psWhereBuscar[1] = _sCodigrup;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[2] = _sCriterio;
						}
						break;
					case 9: //Linea Subgrupo y grupo
						psWhereBuscar[0] = _sCodiLinea;
						psWhereBuscar[1] = _sCodiSubgrup;
						psWhereBuscar[2] = _sCodigrup;
						if (_sCriterio.length() > 0) {
							psWhereBuscar[3] = _sCriterio;
						}
						break;
				}
			}

			//**********************************
			// Ejecutando la consulta
			//**********************************
			db = DatabaseManager.getInstance().getReadableDatabase();
			// If no readable database is available, the screen shows a toast and returns false
			// without touching the list.
			if(db==null)
			{
				Toast.makeText(getApplicationContext(),"Error de lectura de BD",Toast.LENGTH_SHORT).show();
				return bTodoOk;
			}

			//**********************************
			// Obteniendo el orden prodcutos
			//**********************************
			sOrdenar = oLibBd.ObternerOrdenProducto(Listado_Productos_Grupos.this, db);

			// Column positions matter: 0 code, 1 name, 2 units per box, 3 stock in boxes, 4 stock
			// in units, 5 base price, 6 price with tax, 7 tax rate, 8 to 12 prices A to E.
			String sConsulta =
					      "SELECT " +
							      "PRODV_IDPRODUCTO" + ","+
							      "PRODV_NOMBRE" + ","+
							      "PRODN_UNIDCAJA" + ","+
							      "PRODN_EXISTENCIA/PRODN_UNIDCAJA AS EXICAJA"+","+
							      "PRODN_EXISTENCIA" + " AS EXIUNI" +","+
							      "PRODN_PRECIO" + ","+
							      "PRODN_PRECIO+(PRODN_PRECIO*" + "PRODN_IMPUESTO" + "/100) AS PRECIO2" + ","+
							      "PRODN_IMPUESTO" + ","+
							      "PRODN_PRECIOA" + ","+
							      "PRODN_PRECIOB" + ","+
							      "PRODN_PRECIOC" + ","+
							      "PRODN_PRECIOD" + ","+
							      "PRODN_PRECIOE" +
							" FROM TPRODUCTOS "+sWhere +
							(sOrdenar.length() > 0 ? " ORDER BY " + sOrdenar : "");

			//**********************************
			// Abriendo la consulta
			//**********************************
			cCurso = db.rawQuery(sConsulta, psWhereBuscar);

			// Datos is cleared before reading, so an empty result leaves the list empty and shows
			// the "No hay Productos" toast.
			Datos.clear();
			if(!cCurso.moveToFirst())
			{
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(),"No hay Productos ",Toast.LENGTH_LONG).show();
				return bTodoOk;
			}

			int iTotal=1;
			String sCodProd="";
			String sNombre="";
			int iUnCaj=0;
			double dCaj=0;
			double dUnidad=0;
			double dPrecio=0;
			double dImpu=0;

			double dPreCalculado = 0;

			String sTipoPrecio="";

			do {
				//************************************************
				// Obteniendo el tipo de precio
				//************************************************
				sTipoPrecio = psTipoPrecio;
				 sCodProd   = cCurso.getString(0);
				 // The row text is shown as "name-code".
				 sNombre    = cCurso.getString(1) + "-" + cCurso.getString(0);
				 iUnCaj     = cCurso.getInt(2);
				 dCaj       = cCurso.getDouble(3);
				 dUnidad    = cCurso.getDouble(4);
				 // Columna de precio segun el tipo de precio del cliente
				 dPrecio    = cCurso.getDouble (psTipoPrecio.contains("A") ? 8 :
						 			    psTipoPrecio.contains("B") ? 9 :
							                    psTipoPrecio.contains("C") ? 10 :
								            psTipoPrecio.contains("D") ? 11 :
									    psTipoPrecio.contains("E") ? 12 : 5);
				 dImpu      = cCurso.getDouble(7);
				 // Example: a price of 100 with a tax rate of 16 gives 116.
				 dPreCalculado = dPrecio + (dPrecio * dImpu/100);

				// iTotal counts from 1 and is passed as the product id. Row clicks use the list
				// position instead.
				Datos.add(new Productos(iTotal,sCodProd,sNombre,iUnCaj,dCaj,dUnidad,
								sTipoPrecio,dPrecio,0,0,dPreCalculado,0,0,dImpu,0)
				);
				iTotal++;
			} while (cCurso.moveToNext());

//		Forzar refrescar el listview
			adapter.notifyDataSetChanged();

			bTodoOk = true;
		} catch (Exception e){
			Utilidad.Wait(this.getApplicationContext(), "Error Listado de Productos(Agregar_Items_NoCompra): " + e.getMessage());
		} finally {
			// Runs on every exit path, including the early returns above, and closes both the
			// cursor and the database.
			try{
				if (cCurso != null) {
					cCurso.close();
				}
				db.close();
			}
			catch (Exception e1)
			{
				Utilidad.Wait(this.getApplicationContext(), "Error Listado de Productos(Agregar_Items_NoCompra): " + e1.getMessage());
			}
		}


		return bTodoOk;
	}//Buscar_Nombre

	/***********************************************************************
	 * Agregar_Items_Grupos:
	 *
	 *
	 *
	 **********************************************************************/
	public void Agregar_Items_Grupos() 
	{
		try{
			Spinner spinner = (Spinner) findViewById(R.id.spigrupos);
			List<String> categories = new ArrayList<String>();

			SQLiteDatabase db;
			Cursor fila = null;
			DatabaseManager.initializeInstance(getApplicationContext());
			db = DatabaseManager.getInstance().getReadableDatabase();

			if(db==null)
			{
				fila.close();
				db.close();
				
				Toast.makeText(getApplicationContext(),"Error de lectura de BD",Toast.LENGTH_SHORT).show();
				return;
			}
			
			fila = db.rawQuery("SELECT GRUPPV_IDGRUPROD, GRUPPV_NOMBRE FROM TGRUPOPROD", null);
			
			if(!fila.moveToFirst()){
				fila.close();
				db.close();
				return;
			}
			do {
				categories.add(fila.getString(0) + "-" + fila.getString(1));
			} while (fila.moveToNext());
			
			fila.close();
			db.close();
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					this,android.R.layout.simple_spinner_item, categories);
	
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			spinner.setAdapter(dataAdapter);

		}catch(Exception e){
			Utilidad.Wait(this.getApplicationContext(), "Error (Agregar_Items_Grupos): " + e.getMessage());
		}
		

	}//Agregar_Items_Grupos
	
	/***********************************************************************
	 * Agregar_Items_Sub_Grupos:
	 *
	 *
	 *
	 **********************************************************************/
	public void Agregar_Items_Sub_Grupos(String piCodiCate) 
	{
		// Fills the subgroup spinner. In related mode only the given group's subgroups are loaded;
		// otherwise every subgroup is loaded.
		String [] sDatos = { piCodiCate };
		try{
			Spinner spinner = (Spinner) findViewById(R.id.spisubgrupos);
			List<String> categories = new ArrayList<String>();

			SQLiteDatabase db;
			Cursor fila = null;
			
			DatabaseManager.initializeInstance(getApplicationContext());
			db = DatabaseManager.getInstance().getReadableDatabase();
			
			if(db==null)
			{
				fila.close();
				db.close();
				
				Toast.makeText(getApplicationContext(),"Error de lectura de BD",Toast.LENGTH_SHORT).show();
				return;
			}

			if(oLibBd.RelacionarGrupos(this))
			{
				db = DatabaseManager.getInstance().getReadableDatabase();
				fila = db.rawQuery("SELECT SUBGPV_IDSUBGRUP, SUBGPV_NOMBRE FROM TSUBGRUPPROD WHERE SUBGPV_IDGRUPOPROD=?", sDatos);
			}
			else
			{
				db = DatabaseManager.getInstance().getReadableDatabase();
				fila = db.rawQuery("SELECT SUBGPV_IDSUBGRUP, SUBGPV_NOMBRE FROM TSUBGRUPPROD", null);
			}

			// When no rows are found the method returns early, so the spinner keeps whatever items
			// it showed before.
			if(!fila.moveToFirst())
			{
				fila.close();
				db.close();
				return;
			}
			
			categories.clear();
			categories.add("TODOS");
			do {
				categories.add(fila.getString(0) + "-" + fila.getString(1));
			} while (fila.moveToNext());
			
			fila.close();
			db.close();
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					this,android.R.layout.simple_spinner_item, categories);
	
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			spinner.setAdapter(dataAdapter);

		}catch(Exception e){
			Utilidad.Wait(this.getApplicationContext(), "Error (Agregar_Items_Sub grupos): " + e.getMessage());
		}
		

	}//Agregar_Items_Sub_Grupos

	/***********************************************************************
	 * Agregar_Items_Lineas:
	 *
	 *
	 *
	 **********************************************************************/
	public void Agregar_Items_Lineas(String piSubGrupo)
	{
		// Binds both the _sCodigrup field and the given subgroup, so the group must already be set
		// before this is called in related mode.
		String [] sDatos = { _sCodigrup , piSubGrupo };
		try{
			Spinner spinner = (Spinner) findViewById(R.id.spilineas);
			List<String> categories = new ArrayList<String>();

			SQLiteDatabase db;
			Cursor fila = null;

			DatabaseManager.initializeInstance(getApplicationContext());
			db = DatabaseManager.getInstance().getReadableDatabase();

			if(db==null)
			{
				fila.close();
				db.close();

				Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
				return;
			}

			if(oLibBd.RelacionarGrupos(this))
			{
				db = DatabaseManager.getInstance().getReadableDatabase();
				fila = db.rawQuery("SELECT TLINV_IDLINEA, TLINV_NOMBRE FROM TLINEA WHERE TLINV_IDGRUPOP=? AND TLINV_IDSUBGRUPP=?", sDatos);
			}
			else
			{
				db = DatabaseManager.getInstance().getReadableDatabase();
				fila = db.rawQuery("SELECT TLINV_IDLINEA, TLINV_NOMBRE FROM TLINEA", null);
			}

			// Unlike the subgroups, an empty result still replaces the adapter, so old lines do
			// not remain in the spinner.
			if(fila.moveToFirst())
			{
				categories.clear();
				categories.add("TODOS");
				do {
					categories.add(fila.getString(0) + "-" + fila.getString(1));
				} while (fila.moveToNext());

				fila.close();
				db.close();
			}
			else
			{
				// Sin lineas: el spinner queda vacio
				fila.close();
				db.close();
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					this,android.R.layout.simple_spinner_item, categories);

			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(dataAdapter);

		}catch(Exception e){
			Utilidad.Wait(this.getApplicationContext(), "Error (Agregar_Items_Sub grupos): " + e.getMessage());
		}


	}//Agregar_Items_Lineas

	/***********************************************************************
	 * Registrar_pedidos:
	 *
	 *
	 *
	 **********************************************************************/
	public boolean Registrar_Pedidos()
	{
		// Saves the order header for sNumepedido and sCodiclie. It returns true only when LibBD
		// reports that the save failed, and onCreate then stops its setup.
		try
		{
			try {
				String sFecha=Utilidad.FormatearFechaString(new Date(), "-", 6);
				oLibBd.ObternerCodigoVendedor(Listado_Productos_Grupos.this);

				int iDias = oLibBd.ObternerDiasCredito(Listado_Productos_Grupos.this, sCodiclie);
				int iDesg = 0;
				String sComenta = "";

				//*****************************************
				// Registro de nota de pedido
				//*****************************************
				ContentValues values = new ContentValues();
				// The new header uses the client's credit days, zero global discounts, an empty
				// letter and comment, and the state "PENDIENTE".
				values.put("PEDIV_NUMERO",      sNumepedido);
				values.put("PEDIV_IDCLIENTE",   sCodiclie);
				values.put("PEDID_FECHA", 	     sFecha);
				values.put("PEDIV_LETRA",       "");
				values.put("PEDIN_DIASCREDITO", iDias);
				values.put("PEDIV_IDDESGLOBAL",  iDesg);
				values.put("PEDIV_IDDESGLOBAL2", iDesg);
				values.put("PEDIV_COMENTARIO",   sComenta);
				values.put("PREGV_ESTADO",		 "PENDIENTE");

				// The result is inverted: a successful save returns false so that onCreate
				// continues.
				if(oLibBd.Registrar_Pedidos(Listado_Productos_Grupos.this, values))
				{
					return false;
				}else{
					return true;
				}
			} catch (Exception e) {
				// An exception is shown and returns false, so onCreate still goes on to build the
				// list.
				Utilidad.Wait(this.getApplicationContext(), "Error Listado_Productos (Registrar_Pedidos): " + e.getMessage());
				return false;
			}
		} catch (Exception e)
		{

		}

		return false;
	}//Registrar_Pedido
		

}
