/*
 * Shows one customer's detail header and sends the menu actions for that customer to other
 * screens. onCreate reads the customer code from the "codigo" extra, looks the customer up in
 * TCLIENTES and fills the header views. It also keeps the price type, which the order and
 * suggested-order screens receive along with the code. Before opening the order, suggested-order
 * and no-purchase screens, the menu asks LibBD whether that visit is already recorded. Order entry
 * is also refused when LibBD reports overdue debt.
 */
package ixmeza.android.gcom.movil;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class Plan_Rutas_Cliente extends AppCompatActivity {
    private ListView lista;
    LibBD oLibBd = new LibBD();
    final Utiles Utilidad = new Utiles();

    /**
     * Stays empty if reading the extra fails, and every menu action passes this value on as the
     * customer code.
     */
    String _sCodigo = "";
    /**
     * Filled from CLIEV_TIPOPRECIO and forwarded as "sTipoPrecio" to Pedidos_Listado and
     * Listado_Sugerido.
     */
    String _sTipoPrecio="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_ruta_cliente);

        final ActionBar ab = getSupportActionBar();
        ab.setTitle("Plan de Rutas");
        ab.setSubtitle("Detalle Cliente");
        ab.setDisplayHomeAsUpEnabled(true);

        try {
            // If the extras bundle is absent, this line throws and the catch below skips the rest
            // of the setup.
            _sCodigo = getIntent().getExtras().getString("codigo");
            String[] arg = new String[]{_sCodigo};

            TextView vHeaderFecha = (TextView) findViewById(R.id.txtprcFecha);
            TextView vHeaderDiaVisita = (TextView) findViewById(R.id.txtprcDiaVisita);
            TextView vHeaderRazonSocial = (TextView) findViewById(R.id.txtprcRazonSocial);
            TextView vHeaderTipoPrecio = (TextView) findViewById(R.id.txtprcTipoPrecio);
            TextView vHeaderPropietario = (TextView) findViewById(R.id.txtprcPropietario);
            TextView vHeaderEncargado = (TextView) findViewById(R.id.txtprcEncargado);
            TextView vHeaderDirPrincipal = (TextView) findViewById(R.id.txtprcDirPrincipal);
            TextView vHeaderDirSecundaria = (TextView) findViewById(R.id.txtprcDirSecundaria);

            ArrayList<Lista_Cliente> clientes = new ArrayList<Lista_Cliente>();
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase oBD = DatabaseManager.getInstance().getReadableDatabase();

            // The column order fixes the cursor indexes used below: 0 is the visit day, 1 the
            // fiscal name, 2 the price type, 3 the owner, 4 the manager, and 5 and 6 the two
            // addresses.
            String sCabecera = "SELECT CLIEN_DIAVISITA,CLIEV_NOMBFISCAL,CLIEV_TIPOPRECIO,CLIEV_PROPIETARIO,CLIEV_EMCARGADO,CLIEV_DIRECCION1,CLIEV_DIRECCION2 FROM TCLIENTES WHERE CLIEV_IDCLIENTE=?";
            Cursor oCursor = oBD.rawQuery(sCabecera, arg);
            if (oCursor.moveToFirst()) {
                Date oFecha=new Date();

                vHeaderFecha.setText(Utilidad.FormatearFechaString(oFecha,"/",5));
                // The stored visit day value is turned into a display form by Utiles before it is
                // shown.
                vHeaderDiaVisita.setText(Utilidad.ObtenrerDia(oCursor.getString(0)));
                vHeaderRazonSocial.setText(oCursor.getString(1));
                vHeaderTipoPrecio.setText(oCursor.getString(2));
                vHeaderPropietario.setText(oCursor.getString(3));
                vHeaderEncargado.setText(oCursor.getString(4));
                vHeaderDirPrincipal.setText(oCursor.getString(5));
                vHeaderDirSecundaria.setText(oCursor.getString(6));

                _sTipoPrecio=oCursor.getString(2);

            }else{
                // With no matching customer, the header stays blank and _sTipoPrecio stays empty,
                // but the menu actions still use _sCodigo.
                oCursor.close();
                oBD.close();

                Toast.makeText(getApplicationContext(), "El cliente filtrado no se encuentra", Toast.LENGTH_SHORT).show();
                return;
            }

            oCursor.close();
            oBD.close();
        } catch (Exception e) {
            // Errors are only printed, so the screen stays open with whatever fields were filled
            // before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_plan_ruta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu3_mapa:
                Intent i = new Intent(Plan_Rutas_Cliente.this, Cliente_Mapa.class);
                i.putExtra("_Codigo", _sCodigo);
                startActivity(i);
                return true;

            case R.id.menu4_pedidos:
                // Orders and suggested orders check the "PED" visit type, while no-purchase checks
                // "NCP". Returning false leaves the screen unchanged when that visit already
                // exists.
                if(oLibBd.Visitado(Plan_Rutas_Cliente.this,_sCodigo,"PED")){
                    return false;
                }

                // Overdue debt blocks order entry and shows why. No-purchase, collection and
                // balance are not checked against debt.
                if (oLibBd.DeudaVencida(Plan_Rutas_Cliente.this, _sCodigo)) {
                    String sMsg = "El cliente presenta deuda vencida, cobre la deuda para tomar el pedido";

                    Utilidad.Wait(Plan_Rutas_Cliente.this,sMsg);
                    return false;
                }

                i = new Intent(Plan_Rutas_Cliente.this, Pedidos_Listado.class);
                i.putExtra("codigo", _sCodigo);
                i.putExtra("sTipoPrecio",_sTipoPrecio);
                startActivity(i);
                return true;

            case R.id.menu4_nocompra:
                if(oLibBd.Visitado(Plan_Rutas_Cliente.this,_sCodigo,"NCP")){
                    return false;
                }

                i = new Intent(Plan_Rutas_Cliente.this, No_Compra.class);
                i.putExtra("codigo", _sCodigo);
                startActivity(i);
                return true;

            case R.id.menu4_inventario:
                // Inventory, collection and balance open without any visit or debt check, and
                // receive only the customer code.
                i = new Intent(Plan_Rutas_Cliente.this, Listado_Inventario.class);
                i.putExtra("codigo", _sCodigo);
                startActivity(i);
                return true;

            case R.id.menu4_sugerido:
                if(oLibBd.Visitado(Plan_Rutas_Cliente.this,_sCodigo,"PED")){
                    return false;
                }

                if (oLibBd.DeudaVencida(Plan_Rutas_Cliente.this, _sCodigo)) {
                    String sMsg = "El cliente presenta deuda vencida, cobre la deuda para tomar el pedido por sugerido";

                    Utilidad.Wait(Plan_Rutas_Cliente.this,sMsg);
                    return false;
                }

                i = new Intent(Plan_Rutas_Cliente.this, Listado_Sugerido.class);
                i.putExtra("codigo", _sCodigo);
                i.putExtra("sTipoPrecio",_sTipoPrecio);
                startActivity(i);
                return true;

            case R.id.menu4_cobrar:
                i = new Intent(Plan_Rutas_Cliente.this, Cobrar.class);
                i.putExtra("codigo", _sCodigo);
                startActivity(i);
                return true;

            case R.id.menu4_saldo:
                i = new Intent(Plan_Rutas_Cliente.this, Saldo.class);
                i.putExtra("codigo", _sCodigo);
                startActivity(i);
                return true;

            default:
                // Other items, such as the home-as-up button enabled in onCreate, fall through to
                // the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
