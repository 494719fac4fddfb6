/*
 * Shows one client's inventory count screen and saves what is entered. Products from TPRODUCTOS
 * are listed, each with editable box and unit counts, and can be narrowed by group, subgroup, line
 * and search words. The client code comes from the launching intent's "codigo" extra. The
 * action-bar navigation list shows or hides the filter panel, and the three filter spinners and
 * the search view store their values in fields and call Busqueda_Nombre. Busqueda_Nombre rebuilds
 * the shared Datos list by left-joining today's TTOMAINVE counts for the client. Row edits write
 * straight into the entries of Datos, and the save item hands them to Registrar_Toma, which
 * replaces today's counts before the client code is returned as the result.
 */
package ixmeza.android.gcom.movil;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.OnNavigationListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.SearchView.OnSuggestionListener;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Listado_Inventario extends AppCompatActivity 
	    implements  OnNavigationListener ,OnQueryTextListener, OnSuggestionListener
{
	// controles de la Activity 
	private ListView lista;
	// variables necesarias para instanciar objetos
	ArrayList<Productos_Inventario> Datos = new ArrayList<Productos_Inventario>();
	Lista_Adaptador_Inv adapter;
	Utiles Utilidad = new Utiles();
	LibBD oLibBd= new LibBD();
	/**
	 * ORDER BY text read from LibBD on each search; when it is empty the query gets no ORDER BY.
	 */
	String sOrdenar = "";
	String sCodiclie = "", sCodiprod="", _sCodigrup="",_sCodiSubgrup="",_sCodiLinea="", sNombre= "",_Actividad="";
	double dExisCajas = 0.00, dExisUnida = 0.00,dPrecio = 0.00,dPrecioIva = 0.00,dImpuesto=0.00;
	int iUnidCaja = 0;
	boolean bActualizar = false,bRegistraPed=false;
	String _sAccionPed="";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.lista_productos_grupos);
			
			// add a HomeButton to the Title Bar on the upper left side
			final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

			// prevent using the LandScape Mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// add a Callback for the Spinnerlist (items are defined in
			// R.array.gruposp)
			SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(
					this, R.array.gruposp,
					android.R.layout.simple_spinner_dropdown_item);

			// Position 0 of this navigation list hides the filter panel and position 1 shows it,
			// through onNavigationItemSelected.
			actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
			
			// If the intent has no extras this throws, the catch below shows the message, and the
			// list and adapter are never set up.
			sCodiclie =	getIntent().getExtras().getString("codigo");
			
			actionBar.setTitle("Inventario - Cliente: " + sCodiclie);
			actionBar.setSubtitle("Lista de Productos");
			
			Spinner spigrupos = (Spinner)findViewById(R.id.spigrupos);
			spigrupos.setOnItemSelectedListener(new OnItemSelectedListener() {
			    public void onItemSelected(AdapterView<?> parent, View view,  int pos, long id) 
			    {
			    	String strGrupo = parent.getItemAtPosition(pos).toString();
			    	_sCodigrup =(strGrupo.contains("-") ? strGrupo.substring(0,strGrupo.indexOf('-')) : strGrupo.trim()) ;
			    	
			    	// Subgroups depend on the chosen group only when groups are related, and then the
			    	// subgroup and line picked before are dropped. Otherwise they were already loaded
			    	// in full from the navigation menu.
			    	if( oLibBd.RelacionarGrupos(getApplicationContext())) {
			    		_sCodiSubgrup = "";
			    		_sCodiLinea = "";
			    		Agregar_Items_Sub_Grupos(_sCodigrup);
			    	}
			    	
			    	// Every spinner change reruns the search with no words, so text typed in the
			    	// search view is not applied to this reload.
			    	Busqueda_Nombre("");
			    	 
			    }
			    	
			    public void onNothingSelected(AdapterView<?> parent) 
			    {
			    }
			});
			
			Spinner spisubgrupos = (Spinner)findViewById(R.id.spisubgrupos);
			spisubgrupos.setOnItemSelectedListener(new OnItemSelectedListener() {
			    public void onItemSelected(AdapterView<?> parent, View view,  int pos, long id) 
			    {
			    	String strSubGrupo = parent.getItemAtPosition(pos).toString();
			    	_sCodiSubgrup =(strSubGrupo.contains("-") ? strSubGrupo.substring(0,strSubGrupo.indexOf('-')) : strSubGrupo.trim()) ;
			    	
			    	// In related mode the line list is loaded for the group already in _sCodigrup
			    	// and this subgroup, so the group spinner must have been set first.
			    	if( oLibBd.RelacionarGrupos(getApplicationContext())) {
			    		_sCodiLinea = "";
			    		Agregar_Items_Lineas(_sCodiSubgrup);
			    	}
			    	
			    	Busqueda_Nombre("");
			    }
			    	
			    public void onNothingSelected(AdapterView<?> parent) 
			    {
			    }
			});
			Spinner spilineas = (Spinner)findViewById(R.id.spilineas);
			spilineas.setOnItemSelectedListener(new OnItemSelectedListener() {
			    public void onItemSelected(AdapterView<?> parent, View view,  int pos, long id) 
			    {
			    	String strLineas = parent.getItemAtPosition(pos).toString();
			    	_sCodiLinea =(strLineas.contains("-") ? strLineas.substring(0,strLineas.indexOf('-')) : strLineas.trim()) ;
			    	
			    	Busqueda_Nombre("");
			    }
			    	
			    public void onNothingSelected(AdapterView<?> parent) 
			    {
			    }
			});
			lista=(ListView)findViewById(R.id.listViewprod);
			
			// onEntrada binds one Productos_Inventario entry to its row view. The listeners set
			// below write edits back into that same entry, so Registrar_Toma sees them in Datos
			// without any separate copy step.
			adapter =new Lista_Adaptador_Inv(this,R.layout.listado_producto_inv,Datos)
			{
				@Override
				public void onEntrada(final Object entrada, View view) 
				{
					if (entrada != null) 
					{
						TextView campo_Codigo = (TextView) view.findViewById(R.id.txtcodigo);
						if (campo_Codigo != null) 
							campo_Codigo.setText(((Productos_Inventario) entrada).get_sCodiprod());

						final TextView campo_Nombre = (TextView) view.findViewById(R.id.txtdescprod);
						if (campo_Nombre != null) 
							campo_Nombre.setText(((Productos_Inventario) entrada).get_sNombre());
										
						TextView campo_UxC = (TextView) view.findViewById(R.id.txtunicajas);
						if (campo_UxC != null) 
							campo_UxC.setText("UxC " + String.valueOf (((Productos_Inventario) entrada).get_iUnidCaja()));
													 
						final TextView texto_cajas = (TextView) view.findViewById(R.id.txtCajas);
						if (texto_cajas != null) 
						{
		    				texto_cajas.setInputType(InputType.TYPE_CLASS_NUMBER);
		    				texto_cajas.setText(String.valueOf (((Productos_Inventario) entrada).get_dCajas()));
		    			}
		                
		                // A view keeps only one focus listener and one key listener, so each bind
		                // replaces the earlier ones and the field always edits the entry it was
		                // last bound to.
		                texto_cajas.setSelectAllOnFocus(true);
		                texto_cajas.setOnFocusChangeListener(new EditText.OnFocusChangeListener() 
		            	{
		                   @Override
		                   public void onFocusChange(View v, boolean hasFocus) 
		                   {
		                	   int iCajas = 0;
		                	   
		                      // Losing focus stores only values above zero: typing 0 and moving
		                      // away keeps the earlier count, and an empty field is ignored.
		                      if (!hasFocus && !texto_cajas.getText().toString().isEmpty() )
		                      {
		                    	   iCajas = Integer.parseInt(texto_cajas.getText().toString());
		                    	   if(iCajas > 0)
		                    		   ((Productos_Inventario) entrada).set_dCajas(iCajas);
		                    		   
		                      }
		                      
		                   }
		                });
						
		                texto_cajas.setOnKeyListener(new EditText.OnKeyListener() 
		            	{
		                	
		                   @Override
		                   public boolean onKey(View v, int keyCode, KeyEvent event) 
		                   {
		                	   int iCajas = 0;
		                	   boolean bOk = false;
		                	   
		                       // Unlike the focus listener, Enter stores any parsed value,
		                       // including 0, so this is where a box count can be set back to
		                       // zero. It returns true, consuming the key, only when a value was
		                       // stored.
		                       if (keyCode == KeyEvent.KEYCODE_ENTER && texto_cajas.getText().length()>0) 
		                       {
		                    	   iCajas = Integer.parseInt(texto_cajas.getText().toString().replace(',','.'));
		                    	   ((Productos_Inventario) entrada).set_dCajas(iCajas);
		                    	   
		                    	   bOk =  true;
		                       }
		                       
		                       return bOk;
		                   }
	                });
					
		                final TextView texto_unidades = (TextView) view.findViewById(R.id.txtUnidades);
		    			if (texto_unidades != null) 
		    			{
		    				texto_unidades.setInputType(InputType.TYPE_CLASS_NUMBER);
		    				texto_unidades.setText(String.valueOf(((Productos_Inventario) entrada).get_dUnida()));
		    				
		    			}
		    			
		    			texto_unidades.setSelectAllOnFocus(true);
		    			// The unit field follows the same rules as the box field: losing focus
		    			// keeps only values above zero, while Enter stores any value, zero
		    			// included.
		    			texto_unidades.setOnFocusChangeListener(new EditText.OnFocusChangeListener() 
		            	{
		                   
		                   @Override
		                   public void onFocusChange(View v, boolean hasFocus) 
		                   {
		                	   int iUnidades = 0;
		                	   
		                      if (!hasFocus && !texto_unidades.getText().toString().isEmpty())
		                      {
		                    	   iUnidades = Integer.parseInt(texto_unidades.getText().toString());
		                    	   if(iUnidades > 0)
		                    		   ((Productos_Inventario) entrada).set_dUnida(iUnidades);
		                      	  	   
		                      }
		                      
		                      
		                   }
		                	   
		                });
		    			
		    			texto_unidades.setOnKeyListener(new EditText.OnKeyListener() 
		            	{
		                
		                   @Override
		                   public boolean onKey(View v, int keyCode, KeyEvent event) 
		                   {
		                	   int iUnidades=0;
		                	   boolean bOk = false;
		                	   
		                       if (keyCode == KeyEvent.KEYCODE_ENTER && texto_unidades.getText().length()>0) 
		                       {
		                    	   iUnidades = Integer.parseInt(texto_unidades.getText().toString().replace(',','.'));
		                    	   ((Productos_Inventario) entrada).set_dUnida(iUnidades);		                 	  
	                			   bOk =  true;
		                       }
		                       
		                       return bOk;
		                   }
	                });
					    
					}
				}

			};
			// Because the adapter holds Datos, every later search changes what the list shows just
			// by editing that list and notifying.
			lista.setAdapter(adapter);
			bActualizar = true;
		}
		catch (Exception e)
		{
			Utilidad.Wait(getApplicationContext(),"Error Listado_Inventario(onCreate): " + e.getMessage());
		}
	}

	public boolean onMenuItemActionExpand(MenuItem item) {
		Toast.makeText(getApplicationContext(),"EXPAND",Toast.LENGTH_SHORT).show();
		return true;
	}

	public boolean onMenuItemActionCollapse(MenuItem item) {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.vista_productos, menu);
		
		SearchManager mSearchManager =(SearchManager )getSystemService(SEARCH_SERVICE); 
		SearchView mSearchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.menu11_buscar));
		
        // Binds the search view to this activity's searchable setup. The listeners registered next
        // send every text change to Busqueda_Nombre.
        mSearchView.setSearchableInfo(mSearchManager .getSearchableInfo(getComponentName()));
        
        mSearchView.setIconifiedByDefault(false);
        
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnSuggestionListener(this);
        
        mSearchView.setQueryHint("Nombre");
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String newText) 
	{
		// Each keystroke reruns the whole query with the new words and the filter codes already
		// stored in fields. Returning false leaves the search view's default handling in place.
		Busqueda_Nombre(newText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int arg0) {
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int arg0) {
		return false;
	}
	
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
		LinearLayout lLinealayout = null;
        switch (itemPosition) 
        {
        case 0: // item 0: colocar visibilidad ocultar
        	
        	lLinealayout = (LinearLayout) findViewById(R.id.LinearLayout1);
        	lLinealayout.setVisibility(View.GONE);
        	// Clearing the three codes makes the reload list every product; otherwise codes chosen
        	// in the now hidden spinners would still narrow it.
        	_sCodigrup = "";
        	_sCodiSubgrup = "";
			_sCodiLinea = "";
			
        	Busqueda_Nombre("");
        	
			break;
        case 1:
        	
        	// Groups are always loaded here. Subgroups and lines are loaded in full only when
        	// groups are unrelated, because in related mode the group and subgroup spinner
        	// callbacks load them for the chosen parent.
        	Agregar_Items_Grupos();
      	
        	if( !oLibBd.RelacionarGrupos(this))
  			{
        		Agregar_Items_Sub_Grupos("");
             	Agregar_Items_Lineas("");
    		}
          	
             lLinealayout = (LinearLayout) findViewById(R.id.LinearLayout1);
             lLinealayout.setVisibility(View.VISIBLE);
             LinearLayout.LayoutParams parama = new LinearLayout.LayoutParams(
             LinearLayout.LayoutParams.MATCH_PARENT,
             LinearLayout.LayoutParams.WRAP_CONTENT);
             // setMargins takes pixel values, so these gaps are not scaled by screen density.
             parama.setMargins(3, 10, 3, 3);
             
             lLinealayout.setLayoutParams(parama);
             
             break;
			        	
        }

        return false;
    }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
			 switch (item.getItemId()) 
		     {
		     case android.R.id.home:
		          // The home arrow closes the screen without calling Registrar_Toma, so unsaved
		          // edits are dropped.
		          finish();
		          return true;
		         
		     case R.id.menu11_buscar:
		    	 SearchView mSearchView = (SearchView)MenuItemCompat.getActionView(item);
		    	 
		    	 return true;
		     
		     // Save writes the counts and closes the screen through RetornarValores.
		     case R.id.menu11_guardar:
		    	 //guarda
		    	 RetornarValores();
		    	 
		          return true;
		          
		     default:
		          return super.onOptionsItemSelected(item);
		          
		     }
	    }
	 
	 /**
	  * Reloads Datos from TPRODUCTOS, with this client's counts of today, for the current filters
	  * and the words in cNombre. Returns true only when at least one product was found.
	  */
	 public boolean Busqueda_Nombre(String cNombre) 
	 {	
		 boolean sw = false;
		 
		 // texto a concatenar en la consulta (filtro)
		 String	SQL = " WHERE PRODV_IDPRODUCTO!=''";
		 
		 // depende la cantidad de parametros hace un select
		 int iSelect = 0; 
		 // filtro por grupo, subgrupo y linea
		 String sWhere = "";
			 
		 try
		 {
			 
			if( _sCodigrup.equals("TODOS"))
				_sCodigrup = "";
			
			if( _sCodiSubgrup.equals("TODOS"))
				_sCodiSubgrup = "";
			
			if( _sCodiLinea.equals("TODOS"))
				_sCodiLinea = "";
		
			// si los grupos están relacionados
			if( oLibBd.RelacionarGrupos(this))
			{
				// Related mode filters by the deepest level chosen together with its parents. A
				// line uses all three codes, a subgroup uses group and subgroup, and a group alone
				// uses one code. iSelect ends as the number of codes, from 0 to 3.
				if(_sCodiLinea.length() > 0)
				{	
					iSelect = 3;
					sWhere =" AND PRODV_IDGRUPO=? AND PRODV_IDSUBGRUP=? AND PRODV_IDLINEA=?";
				}
				else
				{
					if (_sCodiSubgrup.length() > 0)
					{
						iSelect = 2;
						sWhere = " AND PRODV_IDGRUPO=? AND PRODV_IDSUBGRUP=? ";
					}
					else
					{
						if (_sCodigrup.length() >0)
						{	 
							iSelect = 1;
							sWhere = " AND PRODV_IDGRUPO=? ";
						}
					}	
				}
			}
			else
			{
				
				// Unrelated mode adds each chosen level on its own, in the order line, subgroup,
				// group, with weights 1, 3 and 5. Each subset has a distinct sum (1, 3, 4, 5, 6,
				// 8, 9), so iSelect tells exactly which codes were chosen. For example, line plus
				// group gives 1 + 5 = 6.
				if(_sCodiLinea.length() > 0)
				{	
					iSelect += 1;
					sWhere =" AND PRODV_IDLINEA=?";
				}
				
				if (_sCodiSubgrup.length() > 0)
				{
					iSelect += 3;
					sWhere += " AND PRODV_IDSUBGRUP=? ";
				}
				
				if (_sCodigrup.length() >0)
				{	 
					iSelect +=5;
					sWhere += " AND PRODV_IDGRUPO=? ";
				}
			}
			
			SQL = SQL + sWhere;
			
			// palabras a buscar en codigo y nombre del producto
			List<String> aNombres = new ArrayList<String>();
			
			// Splits on single spaces, and every word must appear somewhere in the product code
			// joined with its name. For "ace oli" the query gets two LIKE conditions, "%ace%" and
			// "%oli%". Two spaces in a row give an empty word, whose pattern "%%" matches any row.
			if (cNombre.length()>0)
			{
				String sNomprod = cNombre;
				String delims = " ";
				String[] tokens = sNomprod.split(delims);
				
				for (int i = 0; i < tokens.length; i++)
				{
					// cada palabra se pasa como parametro de la consulta
					sNomprod= "%"+ tokens[i] +"%";
					aNombres.add(sNomprod);
					
					SQL = SQL + " AND PRODV_IDPRODUCTO||PRODV_NOMBRE LIKE ?";
				}
			}
			
			String[] argumentos = null;
		
		
			// In related mode iSelect equals the number of codes, and the chosen array lists them
			// in the same order as the WHERE text built above.
			if(oLibBd.RelacionarGrupos(this))
			{
				if(iSelect >0)
				argumentos = new String[iSelect];
				
				switch (iSelect) 
				{
					case 1:
						 argumentos = new String[] { _sCodigrup };
					break;
					case 2:
						 argumentos = new String[] { _sCodigrup,_sCodiSubgrup };
					break;
					case 3:
						 argumentos = new String[] { _sCodigrup,_sCodiSubgrup,_sCodiLinea };
					break;
				}
				
			}
			else
			{
					// los argumentos siguen el orden del filtro: linea, subgrupo, grupo
					switch (iSelect) 
					{
						case 9:
							argumentos = new String[] { _sCodiLinea,_sCodiSubgrup,_sCodigrup };
						break;
						case 6:
							argumentos = new String[] { _sCodiLinea,_sCodigrup };
						break;
						case 5:
							argumentos = new String[] { _sCodigrup };
						break;
						case 4:
							argumentos = new String[] { _sCodiLinea,_sCodiSubgrup };
						break;
						case 3:
							argumentos = new String[] { _sCodiSubgrup };
						break;
						case 8:
							argumentos = new String[] { _sCodiSubgrup,_sCodigrup };
						break;	
						case 1:
							argumentos = new String[] { _sCodiLinea };
						break;
					} 
			}
			
			// The handle comes from the shared DatabaseManager. A null handle ends the search with
			// a toast and leaves Datos unchanged.
			DatabaseManager.initializeInstance(this);
    		SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
			
			if(db == null)
			{
				Toast.makeText(getApplicationContext(),"Error de lectura de BD", Toast.LENGTH_SHORT).show();
				return sw;
			}
			
			// The order setting is read again on every search, so a change to it applies on the
			// next reload.
			sOrdenar = oLibBd.ObternerOrdenProducto(this, db);
	        
			// The client and day conditions sit in the join, not in the WHERE, so every product is
			// listed once. ifnull gives 0 boxes and 0 units when this client has no count row for a
			// product today.
			String sentenciaSelect = "SELECT PRODV_IDPRODUCTO,PRODV_NOMBRE,PRODN_UNIDCAJA,ifnull(TTOMAINVE.TOMAN_CAJAS,0.00) AS cajas," +
	        						 "ifnull(TTOMAINVE.TOMAN_UNIDADES,0) AS unidades" +
			                         " FROM TPRODUCTOS LEFT JOIN TTOMAINVE ON TPRODUCTOS.PRODV_IDPRODUCTO = TTOMAINVE.TOMAV_IDPRODUCTO" + 
									 " AND TOMAV_IDCLIENTE = ? AND SUBSTR(TOMAV_FECHA,1,10) = ? " + SQL;
			
			if (sOrdenar.length() > 0) 
			{
			    sentenciaSelect +=  " ORDER BY " + sOrdenar;
			}
			
			// Placeholders appear in sentenciaSelect in this order: the client code and today's
			// date in the join, then the grupo, subgrupo and linea codes, then one pattern per
			// search word. parametros must be built in that same order.
			List<String> parametros = new ArrayList<String>();
			parametros.add(String.valueOf(sCodiclie));
			// The date uses the same Utiles call, with the same arguments, that Registrar_Toma
			// uses for its daily delete. A count saved earlier today therefore joins here.
			parametros.add(Utilidad.FormatearFechaString(new Date(), "-", 6));
			if (argumentos != null)
			{
				for (String sArg : argumentos)
					parametros.add(sArg);
			}
			parametros.addAll(aNombres);
			
			Cursor cursor = db.rawQuery(sentenciaSelect, parametros.toArray(new String[parametros.size()]));

			// Datos is cleared only after rawQuery returns, so a query that throws keeps the old
			// list on screen. An empty result clears the list, refreshes it and shows a toast.
			Datos.clear();

			if (!cursor.moveToFirst())
			{
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(),"No hay Productos ", Toast.LENGTH_LONG).show();
				cursor.close();
				db.close();
				return sw;
			}
			
			// nro numbers the entries from 1 in cursor order, which follows sOrdenar when that is
			// set.
			int nro = 1;
		
			do
			{
				String codProducto = cursor.getString(0);
				String descProducto = cursor.getString(1);
				int uniCajProducto = cursor.getInt(2);
				int cajProducto = cursor.getInt(3);
				int uniProducto = cursor.getInt(4);
				
				Datos.add(new Productos_Inventario(nro,codProducto,descProducto,uniCajProducto,cajProducto,uniProducto));
				nro+= 1;
			} while (cursor.moveToNext());
			
			adapter.notifyDataSetChanged();
			sw = true;
			cursor.close();
			db.close();
		} 
		catch (Exception e) 
		{
			Utilidad.Wait(getApplicationContext(),"Error Listado_Inventario(Busqueda_Nombre): " + e.getMessage());
		}

		return sw;
	}
	 
	public void  Agregar_Items_Grupos()
	{
		try
		{
			Spinner sgrupos = (Spinner) findViewById(R.id.spigrupos);
			List<String> list = new ArrayList<String>();
			
			DatabaseManager.initializeInstance(this);
    		SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
					        
	        if(db == null)
	        {
	        	Cursor cr = null; 
    			cr.close();
    			if(db != null)
    			{
    				if (db.isOpen())
    					db.close();
    			}
    			
    			db = null; 
    			Toast.makeText(getApplicationContext(),"Error de lectura de BD", Toast.LENGTH_SHORT).show();
    			return;
	        }
			
	        String sentenciaSelect = "SELECT GRUPPV_IDGRUPROD, GRUPPV_NOMBRE FROM TGRUPOPROD";
	        Cursor cursorGrupos = db.rawQuery(sentenciaSelect, null);
	        
	        if(!cursorGrupos.moveToFirst())
	        {
	        	cursorGrupos.close();
	       		db.close();
	       		return;
	        }
	        
	       	list.clear();
	       	list.add("TODOS");
	       	// Obtiene datos de la base de datos
	       	do
	       	{
	       		// The code is trimmed before the dash is added, so the spinner callbacks, which
	       		// cut at the first dash, get the bare code.
	       		list.add(cursorGrupos.getString(0).trim() + "-" + cursorGrupos.getString(1));
	       	} 
	       	while (cursorGrupos.moveToNext());
	
	        	
	       	cursorGrupos.close();
	       	db.close();
	       	
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sgrupos.setAdapter(dataAdapter);
			
		}
        catch (Exception e)
		{
			Utilidad.Wait(getApplicationContext(),"Error (Agregar_Items_Grupos): " + e.getMessage());
		}	
	}
	
	public void  Agregar_Items_Sub_Grupos(String codigo)
	{
		String[] argumentos = new String[] { codigo };
		
		try
		{
			Spinner ssubgrupos = (Spinner) findViewById(R.id.spisubgrupos);
			
			List<String> list = new ArrayList<String>();
			
			DatabaseManager.initializeInstance(this);
    		SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
					        
	        if(db == null)
	        {
	        	Cursor cr = null; 
    			cr.close();
    			if(db != null)
    			{
    				if (db.isOpen())
    					db.close();
    			}
    			
    			db = null; 
    			Toast.makeText(getApplicationContext(),"Error de lectura de BD", Toast.LENGTH_SHORT).show();
    			return;
	        }
	        
	        Cursor cursorSubGrupos ;
	        
	        if( oLibBd.RelacionarGrupos(this))
			{
	        	// A closed handle is replaced through DatabaseManager.openDatabase() before
	        	// querying, since the methods here close the database after each query.
	        	if (!db.isOpen())
	        		db = DatabaseManager.openDatabase();
	          	
	        	String sentenciaSelect = "SELECT SUBGPV_IDSUBGRUP, SUBGPV_NOMBRE FROM TSUBGRUPPROD WHERE SUBGPV_IDGRUPOPROD=?";
	        	cursorSubGrupos = db.rawQuery(sentenciaSelect, argumentos);
			}
			else
			{
				if (!db.isOpen())
		        	db = DatabaseManager.openDatabase();
				
				String sentenciaSelect = "SELECT SUBGPV_IDSUBGRUP, SUBGPV_NOMBRE FROM TSUBGRUPPROD";
				cursorSubGrupos = db.rawQuery(sentenciaSelect, null);
			}
	        
	        if(!cursorSubGrupos.moveToFirst())
	        {
	        	cursorSubGrupos.close();
	       		db.close();
	       		return;
	        }
	        
	        list.clear();
	       	list.add("TODOS");
	       	// Obtiene datos de la base de datos
	       	do
	       	{
	       		list.add(cursorSubGrupos.getString(0).trim() + "-" + cursorSubGrupos.getString(1));
	       	} 
	       	while (cursorSubGrupos.moveToNext());
	
	        	
	       	cursorSubGrupos.close();
	       	db.close();
	       	
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ssubgrupos.setAdapter(dataAdapter);
			
		}
        catch (Exception e)
		{
			Utilidad.Wait(getApplicationContext(),"Error (Agregar_Items_Sub grupos): " + e.getMessage());
		}	
	}

	/**
	 * Fills the line spinner. In related mode it loads only the lines of the group in _sCodigrup
	 * and the subgroup codigo; otherwise it loads every TLINEA row. Unlike the group and subgroup
	 * loaders, a result with no rows still sets an adapter with an empty list, so lines from an
	 * earlier subgroup are removed.
	 */
	public void  Agregar_Items_Lineas(String codigo)
	{
		// The group code is captured from _sCodigrup when the method starts, so that field must be
		// set before the call.
		String[] argumentos = new String[] { _sCodigrup,codigo };
		
		
		try
		{
			Spinner spilineas = (Spinner) findViewById(R.id.spilineas);
			
			List<String> list = new ArrayList<String>();
			
			DatabaseManager.initializeInstance(this);
    		SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
					        
    		if (!db.isOpen())
	        	db = DatabaseManager.openDatabase();
    		
	        if(db == null)
	        {
	        	Cursor cr = null; 
    			cr.close();
    			if(db != null)
    			{
    				if (db.isOpen())
    					db.close();
    			}
    			
    			db = null; 
    			Toast.makeText(getApplicationContext(),"Error de lectura de BD", Toast.LENGTH_SHORT).show();
    			return;
	        }
	        
	        Cursor cursorLineas ;
	        
	        if( oLibBd.RelacionarGrupos(this))
			{
	        		if (!db.isOpen())
		        		db = DatabaseManager.openDatabase();
	        		
	        		String sentenciaSelect = "SELECT TLINV_IDLINEA, TLINV_NOMBRE FROM TLINEA WHERE TLINV_IDGRUPOP=? AND TLINV_IDSUBGRUPP=?";
	        		cursorLineas = db.rawQuery(sentenciaSelect, argumentos);
			}
			else
			{
				if (!db.isOpen())
		        	db = DatabaseManager.openDatabase();
				
				String sentenciaSelect = "SELECT TLINV_IDLINEA, TLINV_NOMBRE FROM TLINEA";
				cursorLineas = db.rawQuery(sentenciaSelect, null);
			}
	        
	        if(!cursorLineas.moveToFirst())
	        {
	        	cursorLineas.close();
	       		db.close();
	        }
	        else
	        {
		        list.clear();
		       	list.add("TODOS");
		       	// Obtiene datos de la base de datos
		       	do
		       	{
		       		list.add(cursorLineas.getString(0).trim() + "-" + cursorLineas.getString(1));
		       	} 
		       	while (cursorLineas.moveToNext());
		       
		       	cursorLineas.close();
		       	db.close();
	        }
	        
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spilineas.setAdapter(dataAdapter);
			
		}
        catch (Exception e)
		{
			Utilidad.Wait(getApplicationContext(),"Error (Agregar_Items_Sub grupos): " + e.getMessage());
		}	
	}
	
	
	/**
	 * Saves through Registrar_Toma and, if that returns true, sets RESULT_OK with the client code
	 * in the "sCodigo" extra. The finally block finishes the activity in every case, so a false
	 * result or an exception also closes the screen, with no result set here.
	 */
	private void RetornarValores()
	{
		try
		{

			if (Registrar_Toma())
			{
		   		Intent datos = new Intent();
		  	    datos.putExtra("sCodigo",sCodiclie);
		  	    setResult(RESULT_OK, datos);
		  	    finish();
			}
		} 
		catch (Exception e)
		{
			Utilidad.Wait(this,"Error Listado_Inventario (RetornarValores): " + e.getMessage());
		} 
		finally 
		{		
			finish();
		}

	}
		
	/**
	 * Replaces today's count for the client of each product in Datos with its entry, kept only when
	 * non-zero. Returns false if any step throws.
	 */
	public boolean Registrar_Toma()
	{
		Date date = new Date();
		boolean bRespuesta = false; 
		
		String  cFecActual = "", cFecActualDia="";
		SimpleDateFormat dateFormat = null;
		
		try
		{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cFecActual = dateFormat.format(date);
			// cFecActualDia is compared with the first ten characters of TOMAV_FECHA, which is the
			// yyyy-MM-dd part written from cFecActual, when deleting the day's earlier count of
			// each product.
			cFecActualDia = Utilidad.FormatearFechaString(date ,"-",6);
			
			
    		DatabaseManager.initializeInstance(this);
    		SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

			// Only items in the current list are written, and only those with boxes or units above
			// zero. Each item's count of the day is deleted first, so a listed product set to zero
			// has no count for today; products left out of the list keep theirs.
			if (Datos != null)
			{
				int cantidad = Datos.size();
				String sCodiprod ="";
				double dCajas=0, dUnida=0;
				ContentValues registro= null;
				
				if (cantidad> 0)
				{
					for(int j = 0; j <cantidad ; j++)
					{
						sCodiprod=Datos.get(j).get_sCodiprod();
						dCajas=Datos.get(j).get_dCajas();
						dUnida=Datos.get(j).get_dUnida();

						// borrar la toma si ya se ha registrado en el dia
						db.execSQL("DELETE FROM TTOMAINVE WHERE TOMAV_IDCLIENTE=? AND TOMAV_IDPRODUCTO=? AND " +
								   " SUBSTR(TOMAV_FECHA,1,10) = ?", new Object[] { sCodiclie, sCodiprod, cFecActualDia });
						
						if (dCajas> 0 || dUnida> 0)
						{
							registro = new ContentValues();
							registro.put("TOMAV_IDCLIENTE",sCodiclie);
							registro.put("TOMAV_IDPRODUCTO",sCodiprod);
							registro.put("TOMAV_FECHA", cFecActual);
							registro.put("TOMAN_CAJAS",dCajas);
							registro.put("TOMAN_UNIDADES",dUnida);
							
							//insertar
							db.insert("TTOMAINVE", null, registro);
						}
					}
				}	
			}
		
			// This is reached even when Datos is empty, so saving an empty list still counts as
			// success and closes the screen with RESULT_OK.
			bRespuesta = true;
		}
		catch (Exception e)
		{
			Utilidad.Wait(getApplicationContext(),"Error Listado_Inventario (Registrar_Toma): " + e.getMessage());
		} 
		finally 
		{		
			date = null;
			dateFormat = null;
		}
		
		return bRespuesta;
	}
	
}
