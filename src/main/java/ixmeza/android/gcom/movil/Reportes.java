/*
 * Shows a menu of two report types, PEDIDOS and COBRANZA, and opens the matching report screen
 * when one is tapped. onCreate builds the entries, binds each row through an anonymous adapter and
 * routes taps by comparing the row title. The home arrow in the action bar closes the screen.
 */
package ixmeza.android.gcom.movil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Reportes extends AppCompatActivity {

    Utiles oUtilidad = new Utiles();
    private ListView lista;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado);
        ActionBar vActionBar = getSupportActionBar();
        vActionBar.setTitle("GCOM");
        vActionBar.setSubtitle("Reportes");
        vActionBar.setDisplayHomeAsUpEnabled(true);

        // Each entry holds an image resource, a title and a description; the title also serves as
        // the key the click handler matches on.
        ArrayList<Lista_Entrada> entrada = new ArrayList<Lista_Entrada>();

        try
        {

            entrada.add( new Lista_Entrada(R.drawable.rpedidos, "PEDIDOS", "Pedidos Registrados") );
            entrada.add( new Lista_Entrada(R.drawable.rcobrar, "COBRANZA", "Cobranza Registrada") );

        }
        catch( Exception Ex )
        {
            oUtilidad.Wait(getApplicationContext(),Ex.getMessage());
        }

        lista = (ListView)findViewById(R.id.ListView_listado);
        // onEntrada fills one row view; each view lookup is null-checked, so a row layout lacking
        // one of the three views still shows the others.
        lista.setAdapter(new Lista_Adaptador(this, R.layout.configurar, entrada)
        {
            @Override
            public void onEntrada(Object Entrada, View Vista)
            {
                if (Entrada != null)
                {
                    TextView Texto1 = (TextView) Vista.findViewById(R.id.txttitulo);
                    if (Texto1 != null)
                    {
                        Texto1.setText(((Lista_Entrada)Entrada).get_textoTitulo());
                    }
                    TextView Texto2 = (TextView) Vista.findViewById(R.id.txtdescri);
                    if (Texto2 != null)
                    {
                        Texto2.setText(((Lista_Entrada)Entrada).get_textoDescri());
                    }
                    ImageView imagen = (ImageView) Vista.findViewById(R.id.img);
                    if (imagen != null)
                    {
                        imagen.setImageResource(((Lista_Entrada)Entrada).get_idImagen());
                    }
                }
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                try
                {
                    Lista_Entrada entrada = (Lista_Entrada)adapter.getItemAtPosition(position);
                    // Titles are compared exactly, so renaming an entry above without changing
                    // these strings leaves its tap doing nothing.
                    if (entrada.get_textoTitulo().equals("PEDIDOS"))
                    {
                        Intent Navegar1 = new Intent(Reportes.this, Reporte_Pedido.class);
                        startActivity(Navegar1);
                    }
                    if (entrada.get_textoTitulo().equals("COBRANZA"))
                    {
                        Intent Navegar2 = new Intent(Reportes.this, Reporte_Cobranza.class);
                        startActivity(Navegar2);
                    }
                }
                catch (Exception e)
                {
                    // A failure while opening a report is shown through Wait with the exception
                    // message, and the list stays open.
                    oUtilidad.Wait(getApplicationContext(),e.getMessage());
                }
            }
        });

    }

    // METHODO PARA LA FUNCION DEL BOTON
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The home arrow enabled in onCreate arrives with this id; finishing returns to the
            // previous screen.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
