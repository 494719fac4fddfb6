/*
 * Shows the products a client bought before, from TULTIVENT, each with a suggested quantity equal
 * to last-sale units minus the units counted in that client's stock take, and turns the quantities
 * the user keeps into orders. Busqueda_Nombre rebuilds the shared Datos list behind the list
 * adapter. The action-bar list, the group, subgroup and line spinners and the search box all
 * re-run it, using filter codes held in fields. Row edit boxes write quantities back into the
 * Productos_Sugerido objects, and saving runs Registrar_Pedidos, which opens one order header per
 * department through Encabezado before adding lines. When GPS is enabled for orders, location
 * updates fill a field that Encabezado reads to store the order coordinates.
 */
package ixmeza.android.gcom.movil;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Listado_Sugerido  extends AppCompatActivity
implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
ActionBar.OnNavigationListener {
	private ListView lista;
	 /**
	  * Backing list of the list adapter; Busqueda_Nombre clears and refills it in place and
	  * Registrar_Pedidos reads the edited quantities from it, so the same instance has to stay in
	  * use.
	  */
	 ArrayList<Productos_Sugerido> Datos = new ArrayList<Productos_Sugerido>();
	Lista_Adaptador_Sug adapter;
	Utiles Utilidad = new Utiles();
	LibBD oLibBd = new LibBD();
	String sOrdenar = "";
	/**
	 * Client code and price type come from the launching intent's extras; the client code is bound
	 * into every product query and stored on each order header, and the price type picks the price
	 * of each order line.
	 */
	String sCodiclie = "", sTipoPrec="",sCodiprod="";
	String _sCodigrup = "", _sCodiSubgrup = "", _sCodiLinea = "";
	String sNombre="";
	int iUnidCaja=0;
	boolean bActualizar=false;
	/**
	 * Set in onCreate from the GPS-for-orders setting; it decides whether location updates start
	 * and whether Encabezado stores coordinates.
	 */
	boolean _IniciarGPS=false;
	protected LocationManager location_manager;
	LocationListener listener;
	/**
	 * Latest fix, seeded from the last known location and replaced by each update from either
	 * provider; stays null until one exists.
	 */
	protected Location location = null;
	private static final long MIN_DISTANCE = 1;
	private static long MIN_TIME = 15000; //15 segundos
	/**
	 * Text copies of the coordinates, written by getLocation only when a fix exists, so they start
	 * empty.
	 */
	String _sLatitud="", _sLongitud="";
	AlertDialog _oAlert = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.lista_productos_grupos);

			final ActionBar bar = getSupportActionBar();
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			bar.setListNavigationCallbacks(
					ArrayAdapter.createFromResource(
							this, R.array.gruposp, android.R.layout.simple_spinner_dropdown_item), this );
			
	    	// The extras must carry codigo and sTipoPrecio; a missing bundle throws here and goes
	    	// to the catch below, which skips the rest of the setup.
	    	Bundle extras = getIntent().getExtras();
	    	sCodiclie=extras.getString("codigo");
	    	sTipoPrec=extras.getString("sTipoPrecio");
	    	bar.setTitle("Pedido por sugerido - Cliente: "+sCodiclie);
	    	bar.setSubtitle("Lista de Productos");
	        _IniciarGPS = oLibBd.UsarGpsPedido(Listado_Sugerido.this);
		    if(_IniciarGPS) startLocationService();
		    
		    final Spinner spigrupos=(Spinner) findViewById(R.id.spigrupos);
			spigrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
					public void onItemSelected(AdapterView<?> parent, View selectedview, 
							int position, long id) { 
								String item = parent.getItemAtPosition(position).toString(); 
								_sCodigrup = item.contains("-") ? item.substring(0, item.indexOf('-')) : item.trim();
								// With related groups the subgroup spinner is reloaded for the
								// chosen group, and the subgroup and line picked before are
								// dropped. Without them the subgroup list does not depend on the
								// group.
								boolean bRelac = oLibBd.RelacionarGrupos(getApplicationContext());
						    	if(bRelac){ _sCodiSubgrup="";_sCodiLinea=""; Agregar_Items_Sub_Grupos( _sCodigrup);}

								Busqueda_Nombre("");
		
				} 
			
			public void onNothingSelected(AdapterView<?> parent) {
			} 
			});
			
			
			final Spinner spisubgrup=(Spinner) findViewById(R.id.spisubgrupos);
			spisubgrup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
					public void onItemSelected(AdapterView<?> parent, View selectedview, 
							int position, long id) { 
								String item = parent.getItemAtPosition(position).toString(); 
								// With related groups a new subgroup clears the line and reloads
								// the lines, which Agregar_Items_Lineas looks up by the current
								// _sCodigrup together with this subgroup.
								_sCodiSubgrup = item.contains("-") ? item.substring(0, item.indexOf('-')) : item.trim();
								boolean bRelac = oLibBd.RelacionarGrupos(getApplicationContext());
						    	if(bRelac){ _sCodiLinea=""; Agregar_Items_Lineas( _sCodiSubgrup);}
								Busqueda_Nombre("");
		
				} 
			
			public void onNothingSelected(AdapterView<?> parent) {
			} 
			});
			
			final Spinner spilineas=(Spinner) findViewById(R.id.spilineas);
			spilineas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
					public void onItemSelected(AdapterView<?> parent, View selectedview, 
							int position, long id) { 
								String item = parent.getItemAtPosition(position).toString();  
								_sCodiLinea = item.contains("-") ? item.substring(0, item.indexOf('-')) : item.trim();
								Busqueda_Nombre("");
				} 
			
			public void onNothingSelected(AdapterView<?> parent) {
			} 
			});
			
			lista = (ListView) findViewById(R.id.listViewprod);
			// Binds each row of Datos: code, name, units per box, last-sale units, counted units
			// and the editable suggested units, whose edits go back into the row object.
			adapter = new  Lista_Adaptador_Sug(this,
		                 R.layout.listado_producto_sug, Datos){
				@Override
				public void onEntrada(final Object entrada, View view) {
					if (entrada != null) {
						TextView texto_superior_entrada =  (TextView) view.findViewById(R.id.txtcodigo);
						if (texto_superior_entrada != null){
							texto_superior_entrada.setText(((Productos_Sugerido) entrada).get_sCodiprod());
						}
						
						TextView texto_inferior_entrada =  (TextView) view.findViewById(R.id.txtdescprod);
						if (texto_inferior_entrada != null){
							texto_inferior_entrada.setText(((Productos_Sugerido) entrada).get_sNombre());
						}
						
						TextView txtunicajas =  (TextView) view.findViewById(R.id.txtunicajas);
						if (txtunicajas != null){
							txtunicajas.setText("UxC "+String.valueOf(((Productos_Sugerido) entrada).get_iUnidCaja()));
						}
						
						TextView txtUniVent =  (TextView) view.findViewById(R.id.txtUniVent);
						if (txtUniVent != null){
							txtUniVent.setText(String.valueOf(((Productos_Sugerido) entrada).get_dUnidVent()));
						}
						
						TextView txtUnidToma =  (TextView) view.findViewById(R.id.txtUnidToma);
						if (txtUnidToma != null){
							txtUnidToma.setText(String.valueOf(((Productos_Sugerido) entrada).get_dUnidInve()));
						}
						
						final EditText txtUnidSuge = (EditText) view.findViewById(R.id.txtUnidSuge);
						if (txtUnidSuge != null){
							txtUnidSuge.setText(String.valueOf(((Productos_Sugerido) entrada).get_dUnidSuge()));
						}
						// Registrar_Pedidos reads the quantity from the row object, not from this
						// box, so a typed value counts only after it is committed by losing focus
						// or by Enter.
						txtUnidSuge.setSelectAllOnFocus(true);
						txtUnidSuge.setOnFocusChangeListener(new View.OnFocusChangeListener(){
							public void onFocusChange(View v, boolean hasFocus) {
								// On losing focus a non-empty value is stored only when it is zero
								// or more; a negative number leaves the earlier value.
								if (!hasFocus && !txtUnidSuge.getText().toString().isEmpty() ) {
									int valor =Integer.parseInt( txtUnidSuge.getText().toString() );
									if(valor>=0){
										((Productos_Sugerido) entrada).set_dUnidSuge(valor);
									}
								}
							}
						});
						
						txtUnidSuge.setOnKeyListener(new View.OnKeyListener() {  
				            @Override  
				            public boolean onKey(View v, int keyCode, KeyEvent event) {  
			                     // Enter with text stores the parsed number and returns true to
			                     // consume the key; Enter on an empty box and every other key
			                     // return false so the view handles them as usual.
			                     boolean result = true;  
			                     switch (keyCode) {  
				                  	case KeyEvent.KEYCODE_ENTER:  
				                  		if(txtUnidSuge.length()>0){
				                  			int valor =Integer.parseInt( txtUnidSuge.getText().toString() );
				                  			((Productos_Sugerido) entrada).set_dUnidSuge(valor);
				                  		}else{
				                  			result = false;
				                  		}
			                             break;
			                     	default:  
			                     		result = false;  
			                             break;  
			                     }
				                     return result;  
				            }  
				        });
						
						
					}
				}
			};
			lista.setAdapter(adapter);
			
			this.bActualizar=true;
		}catch(Exception e){
			Utilidad.Wait(getApplicationContext(), "Error Listado_Inventario(onCreate): "+e.getMessage());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search box filters while typing: onQueryTextChange runs Busqueda_Nombre on each
		// change, and the submit and suggestion callbacks return false so SearchView keeps its
		// default handling.
		getMenuInflater().inflate(R.menu.vista_productos, menu);
        SearchManager searchManager =
           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView =
            (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu11_buscar));
        searchView.setSearchableInfo(
            searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setQueryHint("Nombre");
        
        return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemActionCollapse(MenuItem item) {
		return true;
	}

	public boolean onMenuItemActionExpand(MenuItem item) {
		Toast.makeText(getApplicationContext(), "EXPAND", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		Busqueda_Nombre(query);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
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
	 * Position 0 of the action-bar list hides the filter panel, clears all three codes and shows
	 * every product; position 1 fills the group spinner and shows the panel. Other positions do
	 * nothing.
	 */
	public boolean onNavigationItemSelected(int position, long itemId) {
		switch (position) {
			case 0:
				LinearLayout lin=(LinearLayout) findViewById(R.id.LinearLayout1);
				lin.setVisibility(View.GONE);
				_sCodigrup="";_sCodiSubgrup="";_sCodiLinea="";
				Busqueda_Nombre("");
				break;
			case 1:
				Agregar_Items_Grupos();
				// Without related groups the subgroup and line lists do not depend on the group,
				// so they are loaded in full now; with related groups they are filled later by the
				// group and subgroup spinner listeners.
				boolean bRelac = oLibBd.RelacionarGrupos(Listado_Sugerido.this);				
				if(bRelac==false){
					Agregar_Items_Sub_Grupos( "");
					Agregar_Items_Lineas( "");
				} 
				
				LinearLayout lin1=(LinearLayout) findViewById(R.id.LinearLayout1);
				lin1.setVisibility(View.VISIBLE);
		
			     LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams( 
			     LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			     // Margins are in pixels: 3 left, 10 top, 3 right, 3 bottom.
			     mParam.setMargins(3, 10, 3, 3);
			     lin1.setLayoutParams(mParam);
			     
				break;
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case R.id.menu11_guardar:
				// The screen only closes when every order line was stored; see RetornarValores.
				RetornarValores();
				return true;
				
	        case R.id.menu11_buscar:
				SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
	
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Rebuilds Datos for the current filter codes and the given name text, returning true when at
	 * least one row was read. The SQL text and its argument list are built in the same order:
	 * three client placeholders from the joins, then the group filters, then one LIKE per word.
	 */
	public boolean Busqueda_Nombre(String _sNomb) {
		boolean BusqNombre=false;
		try{
			String _sSQL;
			// The CASE drops products whose group is marked VGCN_INCLUIR=0 for this client; when
			// the left join finds no group row the test compares NULL, falls to ELSE and keeps the
			// product.
			String sWhere = " WHERE CASE WHEN B.VGCN_INCLUIR=0 THEN B.VGCN_INCLUIR!=0 ELSE 1=1 END ";
			
			int iTipo = 0;
			String sTWhere = "";
			List<String> likeArgs = new ArrayList<String>();
				
			if(_sCodigrup.equals("TODOS")) {
				_sCodigrup="";

			}
			if(_sCodiSubgrup.equals("TODOS")) {
				_sCodiSubgrup="";
				
			}
			if(_sCodiLinea.equals("TODOS")) {
				_sCodiLinea="";
			}

			boolean bRelac = oLibBd.RelacionarGrupos(Listado_Sugerido.this);
			
			
			// With related groups the levels are nested, so a line filter also binds group and
			// subgroup; here iTipo equals the number of placeholders and sizes whereArgs below.
			if(bRelac){
				if(_sCodiLinea.length() > 0){
					sTWhere = " AND PRODV_IDGRUPO=? AND PRODV_IDSUBGRUP=? AND PRODV_IDLINEA=?";
					iTipo = 3;
				}else if (_sCodiSubgrup.length() > 0){
					sTWhere = " AND PRODV_IDGRUPO=? AND PRODV_IDSUBGRUP=? ";
					iTipo = 2;
				}else if(_sCodigrup.length() > 0) {
					sTWhere = " AND PRODV_IDGRUPO=? ";
					iTipo = 1;
				}
			}else{
				// iTipo suma 1 (línea), 3 (subgrupo) y 5 (grupo) para saber qué filtros se usan
				if(_sCodiLinea.length() > 0){
					sTWhere = " AND PRODV_IDLINEA=?";
					iTipo = 1;
				}
				if (_sCodiSubgrup.length() > 0){
					sTWhere += " AND PRODV_IDSUBGRUP=? ";
					iTipo += 3;
				}
				if(_sCodigrup.length() > 0) {
					sTWhere += " AND PRODV_IDGRUPO=? ";
					iTipo += 5;
				}
			}
			sWhere+=sTWhere;
			
			// Each space-separated word must appear somewhere in code followed by name: 'agua 500'
			// adds two LIKE clauses bound to %agua% and %500%. Consecutive spaces give an empty
			// word whose pattern is %%.
			if(_sNomb.length()>0) {
				String buscar[] = _sNomb.split(" ");
				for (int i=0;i<buscar.length;i++){
					String prepNombre = "%" + buscar[i] + "%";
					sWhere+= " AND PRODV_IDPRODUCTO||PRODV_NOMBRE LIKE ?";
					likeArgs.add(prepNombre);
				}
			}
			
			String[] whereArgs = null;
			if(oLibBd.RelacionarGrupos(Listado_Sugerido.this)){
				if(iTipo>0){
					whereArgs = new String[iTipo];
					switch (iTipo) {
						case 1:
							whereArgs[0] = _sCodigrup;
							break;
						case 2:
							whereArgs[0] = _sCodigrup;
							whereArgs[1] = _sCodiSubgrup;
							break;
						case 3:
							whereArgs[0] = _sCodigrup;
							whereArgs[1] = _sCodiSubgrup;
							whereArgs[2] = _sCodiLinea;
							break;
					}	
				}
			}else{
				// Each sum maps to one set of codes in the order the clauses were appended, line
				// then subgroup then group: line and group give 1+5=6 and bind {line, group}, all
				// three give 9. The sums 1, 3, 4, 5, 6, 8 and 9 never collide.
				switch (iTipo) {
					case 0:
						break;
					case 1:
						whereArgs = new String[] { _sCodiLinea};
						break;
					case 3:
						whereArgs = new String[] { _sCodiSubgrup};
						break;
					case 4:
						whereArgs = new String[] { _sCodiLinea,_sCodiSubgrup};
						break;
					case 5:
						whereArgs = new String[] { _sCodigrup};
						break;
					case 6:
						whereArgs = new String[] { _sCodiLinea,_sCodigrup};
						break;
					case 8:
						whereArgs = new String[] { _sCodiSubgrup,_sCodigrup};
						break;
					case 9:
						whereArgs = new String[] { _sCodiLinea,_sCodiSubgrup,_sCodigrup};
						break;			
					
				}
			}
			// Los parámetros de la búsqueda por nombre van después de los de grupo
			if(!likeArgs.isEmpty()){
				List<String> allArgs = new ArrayList<String>();
				if(whereArgs!=null) Collections.addAll(allArgs, whereArgs);
				allArgs.addAll(likeArgs);
				whereArgs = allArgs.toArray(new String[0]);
			}
		
			DatabaseManager.initializeInstance(this);
			// The database is closed on both the empty-result and the filled path further down.
			SQLiteDatabase db= DatabaseManager.getInstance().getReadableDatabase();
			if(db==null){	Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();return false;}

			// iProteger is 1 when the client's first TVGRUCLI row has VGCN_INCLUIR equal to 1;
			// then only products whose group has a row for this client are kept in the loop below.
			int iProteger=0;
			Cursor cursor=null;
			cursor=db.rawQuery("SELECT VGCN_INCLUIR FROM TVGRUCLI WHERE VGCV_IDCLIENTE = ?", new String[] { sCodiclie });
			
			if (cursor.moveToFirst()){ iProteger=cursor.getString(0).equals("1") ? 1 : 0;
			}
			cursor.close();
			sOrdenar=oLibBd.ObternerOrdenProducto(Listado_Sugerido.this, db);
			// unidades converts the client's stock take to units, boxes times units per box plus
			// loose units, and is 0 when no count exists; the inner join on TULTIVENT limits the
			// list to products with a last sale for this client.
			_sSQL = "SELECT PRODV_IDPRODUCTO,PRODV_NOMBRE,PRODN_UNIDCAJA,UTDN_CANTIDAD as ultventa,ifnull(TTOMAINVE.TOMAN_CAJAS*PRODN_UNIDCAJA+TTOMAINVE.TOMAN_UNIDADES,0) AS unidades, PRODV_IDDEPAR, B.VGCN_INCLUIR FROM TPRODUCTOS INNER JOIN TULTIVENT ON UTVV_IDARTICULO = PRODV_IDPRODUCTO AND UTVV_IDCLIENTE = ? LEFT JOIN TTOMAINVE ON TPRODUCTOS.PRODV_IDPRODUCTO = TTOMAINVE.TOMAV_IDPRODUCTO AND TOMAV_IDCLIENTE = ? LEFT JOIN (SELECT VGCV_IDGRUPO,VGCV_IDCLIENTE,VGCN_INCLUIR FROM TVGRUCLI WHERE VGCV_IDCLIENTE = ?) B ON TPRODUCTOS.PRODV_IDGRUPO = B.VGCV_IDGRUPO "+sWhere;
			// GROUP BY keeps one row per product when the joins return several; the sort text from
			// ObternerOrdenProducto is appended as it comes.
			if(sOrdenar.length()>0){
				_sSQL=_sSQL+ " GROUP BY PRODV_IDPRODUCTO ORDER BY "+sOrdenar;
			}else{
				_sSQL=_sSQL+ " GROUP BY PRODV_IDPRODUCTO";
			}
			List<String> queryArgs = new ArrayList<String>();
			Collections.addAll(queryArgs, sCodiclie, sCodiclie, sCodiclie);
			if(whereArgs!=null) Collections.addAll(queryArgs, whereArgs);
			cursor=db.rawQuery(_sSQL, queryArgs.toArray(new String[0]));
			// Datos is cleared before the empty check so an empty result also empties the list on
			// screen.
			Datos.clear();

			if (!cursor.moveToFirst()){
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "No hay Productos ", Toast.LENGTH_LONG).show();
				db.close();
				return false;
			}
			
			// iPos numbers only the rows that are kept, starting at 1.
			int iPos=1;
			do{
				String sidproducto = "", sDescrip = "";
				int iunicaja=0,iultVentas=0,itomaInven=0,iporVender=0;
				String idDepa = "";
				if(iProteger ==1){
					if(cursor.getString(6)!=null){
						sidproducto = cursor.getString(0);
						sDescrip = cursor.getString(1);
						iunicaja = cursor.getInt(2);
						iultVentas = cursor.getInt(3);
						itomaInven = cursor.getInt(4);
						// Last sale 24 with 2 boxes of 6 plus 3 loose counted gives 24-15=9; the
						// result is negative when the count exceeds the last sale.
						iporVender = iultVentas - itomaInven;
						idDepa= cursor.getString(5);
						Datos.add(new Productos_Sugerido(iPos, sidproducto, sDescrip,iunicaja,iultVentas,itomaInven,iporVender,idDepa));
						iPos++;
					}
				}else{
					sidproducto = cursor.getString(0);
					sDescrip = cursor.getString(1);
					iunicaja = cursor.getInt(2);
					iultVentas = cursor.getInt(3);
					itomaInven = cursor.getInt(4);
					iporVender = iultVentas - itomaInven;
					idDepa= cursor.getString(5);
					Datos.add(new Productos_Sugerido(iPos, sidproducto, sDescrip,iunicaja,iultVentas,itomaInven,iporVender,idDepa));
					iPos++;
				}
				
			}while (cursor.moveToNext());
			BusqNombre=true;	
			adapter.notifyDataSetChanged();
			db.close();
		}catch (Exception e) {
			Utilidad.Wait(getApplicationContext(), "Error Listado_Inventario(Busqueda_Nombre): "+e.getMessage());
		}
		return BusqNombre;
	}
	
	public void Agregar_Items_Grupos(){
		try{
			Spinner spigrupos1=(Spinner) findViewById(R.id.spigrupos);
			List<String> items = new ArrayList<String>();
			DatabaseManager.initializeInstance(this);
			SQLiteDatabase db= DatabaseManager.getInstance().getReadableDatabase();
			if(db==null){ 	Cursor cu= null; cu.close();
							db.close();
							Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
							return; }
			Cursor cursor=null;
			String sItems="";
			
			cursor=db.rawQuery("SELECT GRUPPV_IDGRUPROD, GRUPPV_NOMBRE FROM TGRUPOPROD", null);
			if (!cursor.moveToFirst()){
				cursor.close();
				db.close();
				return;
			}
			items.clear();
			items.add("TODOS");
			
			do{
					sItems=cursor.getString(0).trim()+"-"+cursor.getString(1);
					items.add(sItems);
			}while (cursor.moveToNext());
			cursor.close();
			db.close();
			ArrayAdapter<String> dataAdapter;
			dataAdapter = new  ArrayAdapter<String>(this,
	                  android.R.layout.simple_spinner_item, items);
			
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spigrupos1.setAdapter(dataAdapter);

		}catch(Exception e){
			Utilidad.Wait(getApplicationContext(), "Error (Agregar_Items_Grupos): "+e.getMessage());
		}
	}
	
	/**
	 * Fills the subgroup spinner; with related groups only subgroups of sgrupo are listed,
	 * otherwise all of them and sgrupo is not used. An empty result leaves the previous items in
	 * place.
	 */
	public void Agregar_Items_Sub_Grupos(String sgrupo){
		try{
			String[] whereArgs = new String[] { sgrupo};
			Spinner Spisubgrup=(Spinner) findViewById(R.id.spisubgrupos);
			List<String> items = new ArrayList<String>();
			DatabaseManager.initializeInstance(this);
			SQLiteDatabase db= DatabaseManager.getInstance().getReadableDatabase();
                                
			if(db==null){ 	Cursor cu= null; cu.close();
							db.close();
							Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
							return; }
			Cursor cursor=null;
			String sItems="";
			boolean bRelac  = oLibBd.RelacionarGrupos(Listado_Sugerido.this);
			if(bRelac==true){
				if(!db.isOpen()){
					db=DatabaseManager.openDatabase();
				}
				cursor=db.rawQuery("SELECT SUBGPV_IDSUBGRUP, SUBGPV_NOMBRE FROM TSUBGRUPPROD WHERE SUBGPV_IDGRUPOPROD=?", whereArgs);
			}else{
				if(!db.isOpen()){
					db=DatabaseManager.openDatabase();
				}
				cursor=db.rawQuery("SELECT SUBGPV_IDSUBGRUP, SUBGPV_NOMBRE FROM TSUBGRUPPROD", null);

			}
			
			if (!cursor.moveToFirst()){	
				cursor.close();
				db.close();
				return;
			}
			items.clear();
			items.add("TODOS");
			do{
					sItems=cursor.getString(0).trim()+"-"+cursor.getString(1);
					items.add(sItems);
			}while (cursor.moveToNext());
			cursor.close();
			db.close();
			ArrayAdapter<String> dataAdapter;
			dataAdapter = new  ArrayAdapter<String>(this,
	                  android.R.layout.simple_spinner_item, items);
			
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spisubgrup.setAdapter(dataAdapter);
			

		}catch(Exception e){
			Utilidad.Wait(getApplicationContext(), "Error (Agregar_Items_Sub grupos): "+e.getMessage());
		}
	}
	
	
	/**
	 * Fills the line spinner; with related groups it lists lines matching both the current
	 * _sCodigrup and the given subgroup. Unlike the other two loaders, an empty result still sets
	 * an adapter with an empty list, so old lines disappear.
	 */
	public void Agregar_Items_Lineas(String subgrupo){
		try{
			String[] whereArgs = new String[] { _sCodigrup,subgrupo};
			Spinner Spilineas=(Spinner) findViewById(R.id.spilineas);
			List<String> items = new ArrayList<String>();
			DatabaseManager.initializeInstance(this);
			SQLiteDatabase db= DatabaseManager.getInstance().getReadableDatabase();
                                
                                if(!db.isOpen()){
                                    db=DatabaseManager.openDatabase();
                                }
                                
			if(db==null){ 	Cursor cu= null; cu.close();
							db.close();
							Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
							return; }
			Cursor cursor=null;
			String sItems="";
			boolean bRelac  = oLibBd.RelacionarGrupos(Listado_Sugerido.this);
			if(bRelac==true){
				if(!db.isOpen()){
					db=DatabaseManager.openDatabase();
				}
				cursor=db.rawQuery("SELECT TLINV_IDLINEA, TLINV_NOMBRE FROM TLINEA WHERE TLINV_IDGRUPOP=? AND TLINV_IDSUBGRUPP=?", whereArgs);
			}else{
				if(!db.isOpen()){
					db=DatabaseManager.openDatabase();
				}
				cursor=db.rawQuery("SELECT TLINV_IDLINEA, TLINV_NOMBRE FROM TLINEA", null);

			}
			if (cursor.moveToFirst()){
				
				
				items.clear();
				items.add("TODOS");
				do{
						sItems=cursor.getString(0).trim()+"-"+cursor.getString(1);
						items.add(sItems);
				}while (cursor.moveToNext());
				cursor.close();
				db.close();
			}else{
				cursor.close();
				db.close();
			}
			ArrayAdapter<String> dataAdapter;
			dataAdapter = new  ArrayAdapter<String>(this,
	                  android.R.layout.simple_spinner_item, items);
			
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spilineas.setAdapter(dataAdapter);

		}catch(Exception e){
			Utilidad.Wait(getApplicationContext(), "Error (Agregar_Items_Sub grupos): "+e.getMessage());
		}
	}
	
	/**
	 * Returns to the caller with RESULT_OK and the client code under sCodigo only when
	 * Registrar_Pedidos succeeds; otherwise the screen stays open with its quantities.
	 */
	private void RetornarValores() {
		try{
			if(Registrar_Pedidos()){
				Intent intent = new Intent();
				intent.putExtra("sCodigo",sCodiclie);
				setResult(RESULT_OK, intent);
				finish();
			}
		}catch(Exception e){
			Utilidad.Wait(this, "Error Listado_Sugerido (RetornarValores): "+e.getMessage());
		}
	}
	
	/**
	 * Writes one order per department for the rows whose suggested quantity is above zero and
	 * returns true on success, also when no row qualifies; it stops with false at the first header
	 * or line that fails.
	 */
	public boolean Registrar_Pedidos(){
    	try{
    		boolean _bRegisPedi=false;
    		boolean bRegistrado = true;
        	int _iUnidSuge = 0 , _iUnidCaja = 0;
        	String _sidproducto = "", sid_dep="";
        	String sDepAnterior = "";
        	String Numero = "";
        	// Orders are refused while ObligaActualizar and TiempoActualizacion both hold, and the
        	// user is told to receive and update first.
        	if(oLibBd.ObligaActualizar(Listado_Sugerido.this) && oLibBd.TiempoActualizacion(Listado_Sugerido.this) ){
        		Utilidad.Wait(Listado_Sugerido.this, "Para tomar el pedido, debe recibir y actualizar");
        		_bRegisPedi=false;
        		return _bRegisPedi;
        	}
    		
        	if(Datos!=null){        		
        		// Sorting Datos, the same list the adapter shows, by department puts each
        		// department's rows together so one pass can open a new order whenever the
        		// department changes; a null department makes compareTo throw and the catch
        		// returns false.
        		Collections.sort(Datos, new Comparator<Productos_Sugerido>() {
        	        public int compare(Productos_Sugerido c1, Productos_Sugerido c2) {
        	            return c1.get_sIdDepar().compareTo(c2.get_sIdDepar());
        	        }
        	    });
        		final int size = Datos.size();
				if (size>0){
					// Se genera un pedido por cada departamento
					for(int i=0; i<size; i++){
						_sidproducto = Datos.get(i).get_sCodiprod();
						sid_dep = Datos.get(i).get_sIdDepar();
						_iUnidCaja = Datos.get(i).get_iUnidCaja();
						_iUnidSuge = Datos.get(i).get_dUnidSuge();		
						
						if(_iUnidSuge>0){
							Log.e("Departamento",sDepAnterior);
							Log.e("Articulo",_sidproducto);
							// For rows A (department 01, 5 units), B (01, 0) and C (02, 3), A
							// opens order N1, B is skipped, and C opens N2; a department with no
							// positive quantity gets no header.
							if(!sDepAnterior.equals(sid_dep)){
								Numero = oLibBd.sNumero_Pedido(getApplicationContext());
								if(!Encabezado(Numero))
									return false;
								sDepAnterior = sid_dep;
							}			
							ContentValues insertValues = new ContentValues();
							double dPrecio =oLibBd.ObternerPrecioPorTipo(getApplicationContext(), _sidproducto, sTipoPrec);
							int iImpuesto=oLibBd.ObternerImpuesto(getApplicationContext(), _sidproducto);
							insertValues.put("PREGV_NUMERO",Numero);
							insertValues.put("PREGV_IDPRODUCTO",_sidproducto);
							// Boxes are stored as a fraction of units per box: 18 units with 12
							// per box gives 1.5.
							insertValues.put("PREGN_CAJAS", (double)_iUnidSuge/_iUnidCaja);
							insertValues.put("PREGN_UNIDADES", _iUnidSuge);
							insertValues.put("PREGN_PRECIO", dPrecio);
							insertValues.put("PREGN_DESCUENTO", 0);
							insertValues.put("PREGN_DESCUENTO2", 0);
							insertValues.put("PREGN_IMPUESTO", iImpuesto);
							insertValues.put("PREGV_TIPOPRECIO", sTipoPrec);
							
							bRegistrado=oLibBd.Registrar_Producto_Pedidos(getApplicationContext(), insertValues);
							if(!bRegistrado){
								_bRegisPedi=false;
								return _bRegisPedi;
							}
						}
					}
				}
        	}
        	_bRegisPedi =true;
    		return _bRegisPedi;
    	}catch (Exception e) {
    		Utilidad.Wait(getApplicationContext(), "Error Listado_Sugerido (Registrar_Toma): "+e.getMessage());
    		return false;
		}
    }
	
	/**
	 * Inserts the order header for Numero with the current time, the client's credit days and
	 * state PROCESADO, then, when GPS is on, stores coordinates under the same number and
	 * timestamp. Returns false only when an exception reaches the catch.
	 */
	private boolean Encabezado(String Numero){
		try{
			ContentValues insertValues = new ContentValues();
			Date date = new Date() ;
	        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	        
	        insertValues.put("PEDIV_NUMERO",Numero);
			insertValues.put("PEDIV_IDCLIENTE",sCodiclie);
			insertValues.put("PEDID_FECHA",dateFormat.format(date));
			insertValues.put("PEDIV_LETRA","");
			insertValues.put("PEDIN_DIASCREDITO",oLibBd.ObternerDiasCredito(getApplicationContext(),sCodiclie));
			insertValues.put("PEDIV_IDDESGLOBAL","");
			insertValues.put("PEDIV_IDDESGLOBAL2",0);
			insertValues.put("PEDIV_IDMENSAJE","");
			insertValues.put("PEDIV_COMENTARIO","Pedido por sugerido");
			insertValues.put("PREGV_ESTADO","PROCESADO");
			
			oLibBd.Registrar_Pedidos(this, insertValues);
			
			if(_IniciarGPS){
				// Without a fix the coordinate strings keep their earlier values, empty at first,
				// and those are what gets stored.
				getLocation();
				oLibBd.CoordenadasPedido(this,Numero,sCodiclie,dateFormat.format(date),_sLongitud,_sLatitud);
			}
			return true;
		}catch(Exception e){
			Utilidad.Wait(getApplicationContext(), "Error Listado_Sugerido (Encabezado): "+e.getMessage());
			return false;
		}
	}
	
	/**
	 * Seeds location with the last known network fix, or the GPS fix when there is none, so a
	 * value can exist before any update, then asks both providers for updates through one
	 * listener; whichever reports last sets location. A provider being disabled shows the GPS
	 * prompt.
	 */
	@SuppressWarnings("deprecation")
	public void startLocationService(){
        final String context = Context.LOCATION_SERVICE; //Nombre del servicio de localizacion

        try{
	        location_manager = (LocationManager) getSystemService(context);
	        //GPS_PROVIDER, que da lecturas muy precisas a nivel de calle; NETWORK_PROVIDER que da lecturas de la posicion basandose en las antenas que rodean al usuario
	        location = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        // si no esta habilitado -> null es devuelto
	        if(location == null){ location = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        }
	        listener = new LocationListener(){
	                //cuando la posicion cambie esta funcion sera llamada. 
	                public void onLocationChanged(Location location){
	                		Listado_Sugerido.this.location = location;
	                	 }
	
	                public void onProviderDisabled(String provider) {
	                	AlertNoGps();
	
	                }public void onProviderEnabled(String provider){}
	                public void onStatusChanged(String provider, int status, Bundle extras) 
	                {
	                        Log.i("LocAndroid", "Provider Status: " + status);
	                }
	        	};
	        //se pide la posicion actual cada MIN_TIME milisegundos o cada MIN_DISTANCE metros.
	        location_manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, listener);
	        location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, listener);
        }catch(Exception e){
        	Utilidad.Wait(getApplicationContext(), "Iniciando Localización: "+e.getMessage());
        }
	}
	
	// The location updates asked for in startLocationService end with the screen.
	@Override
	protected void onDestroy() {
		// listener is only set once startLocationService gets that far, so screens without GPS
		// skip removeUpdates.
		if(listener!=null) location_manager.removeUpdates(listener);
		super.onDestroy();
	}

	/**
	 * Returns the current fix, which may be null; the coordinate strings are overwritten only when
	 * a fix exists.
	 */
	public Location getLocation(){
	      try{
	              if(location!=null){
	            	  _sLatitud = String.valueOf(location.getLatitude());
	            	  _sLongitud = String.valueOf(location.getLongitude());
	              } 
	      }catch (Exception e) {
	    	  Utilidad.Wait(getApplicationContext(), "Error getLocation: "+e.getMessage());
	      }
	      return location;
	}
	
	/**
	 * Builds a new non-cancelable prompt each time a provider is disabled; Si opens the system
	 * location settings, No just closes it, and _oAlert keeps the latest one.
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
		       }).setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
		                dialog.cancel();
		           }
		       });
		    _oAlert = builder.create();
		    _oAlert.show();
		}catch(Exception e){
			Utilidad.Wait(getApplicationContext(), "Error AlertNoGps: "+e.getMessage());
		}
	}
	
}
