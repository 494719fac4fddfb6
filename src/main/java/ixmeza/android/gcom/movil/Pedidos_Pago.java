package ixmeza.android.gcom.movil;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class Pedidos_Pago extends AppCompatActivity {
    /**
     * Static, so one value is shared by every instance. returnParams resets it to RESULT_OK and
     * then sets it to 1 before calling setResult, so the caller receives 1, not RESULT_OK (-1).
     */
    private static int OK_RESULT_CODE  = RESULT_OK;
    final Utiles  			Utilidad  = new Utiles();
    String _sNumepedi = ""; //numero de pedido recibido
    String _sCodiclie = "";//codigo de cliente recibido
    LibBD oLibBd = new LibBD();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidos_pago);

        ActionBar actionBar = getSupportActionBar();  //obtenemos la action bar de la forma
        actionBar.setTitle("Pedidos");
        actionBar.setSubtitle("Pago");
        try {
            actionBar.setDisplayHomeAsUpEnabled(true); //set back button

            Bundle parametros   = this.getIntent().getExtras(); //-- se recibe la instancia a este evento
            _sNumepedi = parametros.getString("_sNumepedi"); //se obtiene el numero de pedido recibibdo
            _sCodiclie = parametros.getString("_sCodiclie"); //se obtiene el codigo de cliente recibido
            final EditText editPago =  (EditText) findViewById(R.id.editPago);

            //RECUPERAR El vaLOR DEL PAGO DEL PEDIDO
            Cursor BDcursor = null;

            // initializeInstance has to run before getInstance; each activity repeats it so this
            // screen can work even when opened first.
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

            if ( db == null  ) {
                BDcursor.close();
                db.close();
                Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }

            String sSQL = "SELECT PEDIV_VOUCHER FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=? ";
            BDcursor = db.rawQuery(sSQL, new String[]{_sNumepedi});
            // Only the first matching order row is read. If no row exists, the field stays empty.
            if (BDcursor.moveToFirst()) {
                editPago.setText(BDcursor.getString(0));
            }
            BDcursor.close();
            db.close();

            //EVENTO DE TECLA DE EJECUCION
            editPago.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // 66 is KeyEvent.KEYCODE_ENTER. Pressing Enter saves through the same path as
                    // the save menu item, once, on its key-down event.
                    if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {//  codigo de tecla 66:return
                        returnParams(); //GUARDAR EL PAGO
                        handled = true;
                    }
                    return handled;
                }
            });
        }
        catch(Exception ex) {
            Utilidad.Wait(Pedidos_Pago.this, "Error Pago(onCreate): "+ex.getMessage());
        }
    }

    //Definir el tipo de menu que notas pondremos mantener
    public  boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vista_guardar, menu);
        return true;
    }

    //Metodo que decide cual opcion tomar segun el menu seleccionado
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Que elemento a seleccionado
        switch(item.getItemId()) {
            case R.id.menu1_guardar:			//si esel id del menu encontrar
                returnParams();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //ACCION AL RECIBIR PARAMETROS AL CAMBIAR DE ACTIVIDAD
    protected void returnParams(){

        OK_RESULT_CODE  = RESULT_OK;
        EditText editPago = (EditText) this.findViewById(R.id.editPago);
        String sVoucher = String.valueOf(editPago.getText());

        // An empty field blocks saving, but text made only of spaces passes.
        if(sVoucher.isEmpty())  //SEVALIDA QUE HATAYA ALGUN PAGO
        {
            Utilidad.Wait(this, "Debe indicar el pago");
        }
        else { // si todo es correcto se crean los parametros a enviar

            //SE GUARDA EL PAGO DEL PEDIDO
            ContentValues valoresPago = new ContentValues();
            valoresPago.put("PEDIV_NUMERO", _sNumepedi);
            valoresPago.put("PEDIV_VOUCHER", sVoucher);// COLECCION DE DATOS A GUARDAR
            valoresPago.put("PEDIV_IDCLIENTE", _sCodiclie);

            oLibBd.Registrar_Pedidos(this,valoresPago);

            Intent intent = new Intent();

            // The caller must test for result code 1, because RESULT_OK is never what gets sent
            // back.
            OK_RESULT_CODE = RESULT_FIRST_USER; // SE LE PONE DE RESULTADO ESTE NUMERO 1 QUE ESUN VALOR INDICATIVO -- se retorna un reultado 1

            this.setResult(OK_RESULT_CODE, intent);
            this.finish();   //Finalizar actividad

        }

    }

}
