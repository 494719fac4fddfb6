/*
 * Builds the app's main menu screen. On creation it starts the order and inventory background
 * services when the database marks them as automatic, and shows the seller code and name in the
 * action bar. It fills a five-entry ListView through an anonymous Lista_Adaptador that binds
 * title, description and icon, and loads a logo from internal storage when one exists. A click is
 * routed by comparing the entry's title text, so the titles in the list and the strings in the
 * click handler must stay identical. Clients and route plan open only when RevisarMovil passes;
 * the other three entries open unconditionally.
 */
package ixmeza.android.gcom.movil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class Inicio extends AppCompatActivity {

    /**
     * Shared helpers used both in onCreate and inside the click listener, which reaches them
     * through the enclosing activity.
     */
    LibBD         oLibBD          = new LibBD();
    Utiles        oUtilidad       = new Utiles();
    private ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.inicio);

            ActionBar oActionBar = getSupportActionBar();

            // PedAutomatico returns a count, and any positive value starts the order service. The
            // isRunning check keeps a second start request from being sent while the service is
            // already active.
            if (oLibBD.PedAutomatico(Inicio.this)>0){
                Intent intent = new Intent(Inicio.this, ServicioPed.class);
                if (!ServicioPed.isRunning())       {
                    startService(intent);
                }
            }

           // Unlike the order check above, InvAutomatico returns a boolean. The log lines record
           // which branch was taken under the tag Auto.
           if (oLibBD.InvAutomatico(Inicio.this)){
               Log.e("Auto", "Configurado");
                Intent intent = new Intent(Inicio.this, ServicioInv.class);
                if (!ServicioInv.isRunning())       {
                    startService(intent);
                }
            } else {
               Log.e("Auto", "No configurado");
            }

            // Code and name are fetched separately and joined with a hyphen, e.g. code V01 and
            // name NORTE give V01-NORTE.
            String sVendedor = oLibBD.ObternerCodigoVendedor(this.getApplicationContext())+"-"+oLibBD.ObternerNombreVendedor(this.getApplicationContext());

            oActionBar.setTitle("GCOM");
            oActionBar.setSubtitle("Vendedor: " + sVendedor + " Rev. " + "2.78");

            ArrayList<Lista_Entrada> ListaDetalle = new ArrayList<Lista_Entrada>();

            // Entries are added in display order, and the title (second argument) doubles as the
            // routing key in onItemClick below.
            try {
                ListaDetalle.add(new Lista_Entrada(R.drawable.clientes,      "CLIENTES", "Cartera de Clientes"));
                ListaDetalle.add(new Lista_Entrada(R.drawable.visitas,       "PLAN DE RUTAS", "Visitas a Clientes"));
                ListaDetalle.add(new Lista_Entrada(R.drawable.comunicacion,  "SINCRONIZAR", "Enviar, Recibir y Actualizar Datos"));
                ListaDetalle.add(new Lista_Entrada(R.drawable.configuracion, "CONFIGURACION", "Configurar"));
                ListaDetalle.add(new Lista_Entrada(R.drawable.reportes,      "REPORTES", "Envío de Reportes"));


            } catch (Exception e) {
                e.printStackTrace();
            }

            lista= (ListView) findViewById(R.id.ListView_menu);
            lista.setAdapter(new Lista_Adaptador(Inicio.this,R.layout.configurar,ListaDetalle) {

                @Override
                public void onEntrada(Object entrada, View view) {

                    // Each view lookup is null-checked, so a row layout lacking one of these ids
                    // leaves that part blank instead of failing.
                    if (entrada != null)
                    {
                        TextView oTextView_Titulo = (TextView) view.findViewById(R.id.txttitulo);
                        if (oTextView_Titulo != null)
                            oTextView_Titulo.setText(((Lista_Entrada) entrada).get_textoTitulo());

                        TextView oTextView_Descripcion = (TextView) view.findViewById(R.id.txtdescri);
                        if (oTextView_Descripcion != null)
                            oTextView_Descripcion.setText(((Lista_Entrada) entrada).get_textoDescri());

                        ImageView imageView = (ImageView) view.findViewById(R.id.img);
                        if (imageView != null)
                            imageView.setImageResource(((Lista_Entrada) entrada).get_idImagen());
                    }

                }
            } );

            // The logo is looked up at filesDir/entrada/logo.png; if the file is absent, the
            // layout's default image stays.
            String sDirectorio = getFilesDir() + "/" + "entrada";
            File oFichero = new File(sDirectorio, "logo.png");
            if (oFichero.exists()) {
                ImageView imageView = (ImageView) findViewById(R.id.imageView2);
                imageView.setImageURI(Uri.fromFile(oFichero));
            }

            lista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> arg0, View v,
                                        int position, long id) {

                    // The clicked entry is taken from the adapter, and its title decides the
                    // target activity. The ifs are independent, so a title matching none of them
                    // does nothing.
                    Lista_Entrada entrada = (Lista_Entrada) arg0.getItemAtPosition(position);

                    if (entrada.get_textoTitulo().equals("CLIENTES")) {
                        // RevisarMovil gates access on the device identity; on a mismatch only a
                        // message is shown and no screen opens.
                        if (oLibBD.RevisarMovil(Inicio.this.getApplicationContext())) {
                            startActivity(new Intent(Inicio.this, Clientes.class));
                        } else {
                            oUtilidad.Wait(Inicio.this.getApplicationContext(), "Id de dispositivo no coincide");
                        }
                    }

                    if (entrada.get_textoTitulo().equals("PLAN DE RUTAS")) {
                        if (oLibBD.RevisarMovil(Inicio.this.getApplicationContext())) {
                            startActivity(new Intent(Inicio.this, Plan_Rutas.class));
                        } else {
                            oUtilidad.Wait(Inicio.this.getApplicationContext(), "Id de dispositivo no coincide" );
                        }
                    }

                    if (entrada.get_textoTitulo().equals("SINCRONIZAR")) {
                        startActivity(new Intent(Inicio.this, Sincronizar.class));
                    }

                    if (entrada.get_textoTitulo().equals("CONFIGURACION")) {
                        startActivity(new Intent(Inicio.this, Configurar.class));
                    }

                    if (entrada.get_textoTitulo().equals("REPORTES")) {
                        startActivity(new Intent(Inicio.this, Reportes.class));
                    }
                }

            });

        } catch (Exception e) {
            // Setup failures anywhere above, such as a null action bar or a missing list view, end
            // up here and are shown as a message instead of crashing the activity.
            oUtilidad.Wait(Inicio.this,"Error " + e.getMessage());
        }
    }
}
