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

/**
 * Menu of settings, shown only after seguridad_password accepts the password (result code 1).
 */
public class Configurar extends AppCompatActivity {

    Utiles oUtilidad = new Utiles();
    private ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar vActionBar = getSupportActionBar();
        vActionBar.setTitle("GCOM");
        vActionBar.setSubtitle("Configurar");
        vActionBar.setDisplayHomeAsUpEnabled(true);

        startActivityForResult(new Intent(Configurar.this, seguridad_password.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any answer other than 1 (wrong password, back, Up) closes this screen.
        if (resultCode != 1) {
            finish();
            return;
        }
        setContentView(R.layout.listado);

        ArrayList<Lista_Entrada> entrada = new ArrayList<Lista_Entrada>();
        // The titles are matched by exact string in onItemClick.
        entrada.add( new Lista_Entrada(R.drawable.configuracion, "IDENTIFICAR", "Datos del Usuario") );
        entrada.add( new Lista_Entrada(R.drawable.comunicacion, "SERVIDOR FTP", "Datos de Conexión") );

        lista = (ListView)findViewById(R.id.ListView_listado);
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
                    if (entrada.get_textoTitulo().equals("IDENTIFICAR"))
                    {
                        startActivity(new Intent(Configurar.this, Identificar.class));
                    }
                    if (entrada.get_textoTitulo().equals("SERVIDOR FTP"))
                    {
                        startActivity(new Intent(Configurar.this, Conectarftp.class));
                    }
                }
                catch (Exception e)
                {
                    oUtilidad.Wait(getApplicationContext(),e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
