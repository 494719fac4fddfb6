/*
 * Shows one client's details in a tabbed screen and offers menu actions for that client. onCreate
 * reads the client code from the intent extra "Codigo" and loads the matching TCLIENTES row. It
 * looks up the city name in TCIUDADES and the urbanization name in TURBANIZA, then packs every
 * value into one Bundle shared by three tabs. The client code and price type are kept in fields so
 * that onOptionsItemSelected can pass them to other screens or write today's visit day back to
 * TCLIENTES.
 */
package ixmeza.android.gcom.movil;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Date;

public class Clientes_Detalle extends AppCompatActivity {

	/**
	 * Used only by the order and suggested-order menu options, to check the client before opening
	 * those screens.
	 */
	LibBD oLibBd = new LibBD();
	Utiles Utilidad = new Utiles();
	/**
	 * Set in onCreate and read by every client-specific menu option.
	 */
	String _sCodigo = "";
	/**
	 * Filled only when the client row is found; otherwise the order screens receive an empty
	 * string.
	 */
	String _sTipoPrecio = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActionBar actBar = getSupportActionBar();
		ActionBar.Tab tab;

		// Every local starts as an empty string, so each Bundle key gets a value even when no row
		// matches or the query throws.
		String sCodigo = "", sRif = "", sRazonSocial = "", sNombre = "", sContacto =
				"", sTelefono = "", sEmail = "", sDire1 = "", sDire2 = "", sDire3 = "", sDire4 =
				"", sCodigoPostal = "", sUrba = "", sCiudad = "", sClongitud =
				"", sClatitud = "", sDiaVisi = "", sFrecuencia = "", sGFrecuencia =
				"", sSecuencia = "", sTPrecio = "", sDiasCred = "", sLimiCredito = "";

		actBar.newTab();
		actBar.setTitle("Clientes Detalles");
		actBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		actBar.setDisplayShowTitleEnabled(true);

		Bundle args2 = new Bundle();

		DatabaseManager.initializeInstance(Clientes_Detalle.this);
		SQLiteDatabase db =
				DatabaseManager.getInstance().getReadableDatabase();

		Cursor cursorClientes = null;
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras with a "Codigo" key; this read sits outside the
		// try block, so its failure is not caught below.
		sCodigo = bundle.getString("Codigo");
		_sCodigo = sCodigo;

		try {
			// Only the first matching row is used.
			cursorClientes = db.rawQuery("SELECT * FROM TCLIENTES WHERE CLIEV_IDCLIENTE = ?",
					new String[] {sCodigo});

			if (cursorClientes.moveToFirst()) {
				sRif = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_RIF"));
				sRazonSocial = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_NOMBFISCAL"));
				sNombre = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_NOMBRE"));
				sContacto = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_EMCARGADO"));
				sTelefono = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_TELEFONO"));
				sEmail = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_EMAIL"));
				sDire1 = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_DIRECCION1"));
				sDire2 = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_DIRECCION2"));
				// The third and fourth address lines are always empty; no column feeds them.
				sDire3 = "";
				sDire4 = "";
				// Coordinates are read as float and turned into text, so a stored 10.5 becomes
				// "10.5".
				float fLongitud = cursorClientes.getFloat(cursorClientes.getColumnIndex("CLIEN_LONGITUD"));
				float fLatitud = cursorClientes.getFloat(cursorClientes.getColumnIndex("CLIEN_LATITUD"));
				sClongitud = String.valueOf(fLongitud);
				sClatitud = String.valueOf(fLatitud);
				sCodigoPostal = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_CODIGOPOSTAL"));

				String id_estado = "";
				String id_ciudad = "";

				id_estado = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_IDESTADO"));
				id_ciudad = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_IDCIUDAD"));
				String sIdUrba = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_IDURBANIZA"));

				sDiaVisi = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEN_DIAVISITA"));
				sFrecuencia = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEN_FRECUEN"));
				sGFrecuencia = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_GRUPOFREC"));
				sSecuencia = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEN_SECUENC"));
				sTPrecio = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEV_TIPOPRECIO"));
				sDiasCred = cursorClientes.getString(cursorClientes.getColumnIndex("CLIEN_DIASCREDITO"));
				// The credit limit is read as a double, so a stored 500 becomes "500.0".
				sLimiCredito = String.valueOf(cursorClientes.getDouble(cursorClientes.getColumnIndex("CLIEN_LIMICREDITO")));

				_sTipoPrecio = sTPrecio;

				Cursor cursorCiudad = null;
				// The city is looked up by both state and city ids; if nothing matches, sCiudad
				// stays empty.
				cursorCiudad = db.rawQuery("SELECT * FROM TCIUDADES WHERE CIUDV_IDESTADO=? AND CIUDV_IDCIUDAD = ?",
						new String[] {id_estado, id_ciudad});

				if (cursorCiudad.moveToFirst()) {
					sCiudad = cursorCiudad.getString(cursorCiudad.getColumnIndex("CIUDV_NOMBRE"));
				}

				// The urbanization is keyed by city id plus urbanization id; if nothing matches,
				// sUrba stays empty.
				Cursor cursorUrba = db.rawQuery("SELECT * FROM TURBANIZA WHERE URBAV_IDCIUDAD=? AND URBAV_IDURBANIZA = ?",
						new String[] {id_ciudad, sIdUrba});

				if (cursorUrba.moveToFirst()) {
					sUrba = cursorUrba.getString(cursorUrba.getColumnIndex("URBAV_NOMBRE"));
				}
			}

			cursorClientes.close();
			db.close();
		} catch(Exception e){
			// An exception leaves the remaining values at their defaults, and the tabs are still
			// built with them.
			e.printStackTrace();
		}

		// All three tab listeners get this same Bundle instance, and it is also set as each tab's
		// tag.
		args2.putString("CODIGO", sCodigo);
		args2.putString("RIF", sRif);
		args2.putString("RAZONSOCIAL", sRazonSocial);
		args2.putString("NOMBRE", sNombre);
		args2.putString("CONTACTO", sContacto);
		args2.putString("TELEFONO", sTelefono);
		args2.putString("EMAIL", sEmail);
		args2.putString("DIRE1", sDire1);
		args2.putString("DIRE2", sDire2);
		args2.putString("DIRE3", sDire3);
		args2.putString("DIRE4", sDire4);
		args2.putString("CODPOSTAL", sCodigoPostal);
		args2.putString("CIUDAD", sCiudad);
		args2.putString("URBA", sUrba);
		args2.putString("CLONGITUD", sClongitud);
		args2.putString("CLATITUD", sClatitud);
		args2.putString("DIAVISI", sDiaVisi);
		args2.putString("FRECUENCIA", sFrecuencia);
		args2.putString("GFRECUENCIA", sGFrecuencia);
		args2.putString("SECUENCIA", sSecuencia);
		args2.putString("TPRECIO", sTPrecio);
		args2.putString("DIASCRED", sDiasCred);
		args2.putString("LIMICRED", sLimiCredito);

		// Each listener gets this activity, the shared Bundle and the fragment class for its tab.
		tab = actBar.newTab().setText("General")
			.setTabListener(new ClienteTabListener<Fragment_Clientes_General>(this, args2,
				Fragment_Clientes_General.class));
		tab.setTag(args2);
		actBar.addTab(tab);

		tab = actBar.newTab().setText("Ubicación")
			.setTabListener(new ClienteTabListener<Fragment_Clientes_Ubicacion>(this, args2,
				Fragment_Clientes_Ubicacion.class));
		tab.setTag(args2);
		actBar.addTab(tab);

		tab = actBar.newTab().setText("Atención")
			.setTabListener(new ClienteTabListener<Fragment_Clientes_Atencion>(this, args2,
				Fragment_Clientes_Atencion.class));
		tab.setTag(args2);
		actBar.addTab(tab);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.clientes_deta, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;

		switch (item.getItemId()) {
			case R.id.menu2_cxc:
				intent = new Intent(this, Cobrar.class);
				// The client code goes under a different extra key for each target: "codigo",
				// "Codigo" or "_Codigo", matching what that screen reads.
				intent.putExtra("codigo", _sCodigo);
				startActivity(intent);
				return true;

			case R.id.menu2_inventario:
				intent = new Intent(this, Listado_Inventario.class);
				intent.putExtra("codigo", _sCodigo);
				startActivity(intent);
				return true;

			case R.id.menu2_coord:
				intent = new Intent(this, Localizacion.class);
				intent.putExtra("Codigo", _sCodigo);
				startActivity(intent);
				return true;

			case R.id.menu2_mapa:
				intent = new Intent(this, Cliente_Mapa.class);
				intent.putExtra("_Codigo", _sCodigo);
				startActivity(intent);
				return true;

			case R.id.menu2_planruta:
				// Today's date is turned into a weekday string by Utiles and stored as the
				// client's CLIEN_DIAVISITA.
				Date fechaActual = new Date();
				String sDia = Utilidad.ObternerDiaDeSemana(fechaActual);

				DatabaseManager.initializeInstance(getApplicationContext());
				SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
				if (db != null) {
					db.execSQL("UPDATE TCLIENTES SET CLIEN_DIAVISITA=? WHERE CLIEV_IDCLIENTE=?",
							new Object[] {sDia, _sCodigo});
				}
				db.close();
				Utilidad.Wait(this, "Cliente enviado al plan de rutas con exito");
				return true;

			case R.id.menu2_pedidos:

				// If Visitado returns true for this client and "PED", the option ends here without
				// opening the order screen.
				if (oLibBd.Visitado(this, _sCodigo, "PED")) return false;

				// When DeudaVencida returns true, the user is told to collect the overdue debt and
				// the order screen is not opened.
				if (oLibBd.DeudaVencida(this, _sCodigo)) {
					Utilidad.Wait(this, "El cliente presenta deuda vencida, cobre la deuda para tomar el pedido");
					return false;
				}

				intent = new Intent(this, Pedidos_Listado.class);
				intent.putExtra("codigo", _sCodigo);
				// The price type read from the client row goes to the order screen under
				// "sTipoPrecio".
				intent.putExtra("sTipoPrecio", _sTipoPrecio);

				startActivity(intent);
				return true;

			case R.id.menu2_sugerido:

				// Applies the same two checks as the order option, in the same order.
				if (oLibBd.Visitado(this, _sCodigo, "PED")) return false;

				if (oLibBd.DeudaVencida(this, _sCodigo)) {
					Utilidad.Wait(this, "El cliente presenta deuda vencida, cobre la deuda para tomar el pedido por sugerido");
					return false;
				}
				intent = new Intent(this, Listado_Sugerido.class);
				intent.putExtra("codigo", _sCodigo);
				intent.putExtra("sTipoPrecio", _sTipoPrecio);
				startActivity(intent);
				return true;
			default:
				// Items not handled here, such as the home button, go to the superclass.
				return super.onOptionsItemSelected(item);
		}
	}
}
