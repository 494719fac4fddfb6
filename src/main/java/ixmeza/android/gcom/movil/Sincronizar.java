/*
 * Synchronizes the app's local SQLite data with an FTP server from a three-entry menu. ENVIAR
 * turns rows of tables such as TCOBROS, TPEDIDOS_CAB and TCLIENTES into SQL statement lines in a
 * .SAM text file, zips it and uploads it. RECIBIR downloads a data ZIP, plus optional logo and
 * image ZIPs, into an entrada folder. ACTUALIZAR unzips that package, runs its SQL script and
 * bulk-loads pipe-delimited .CVS files. Each action runs on a worker thread, reloads FTP settings
 * through Datosftp before connecting, drives one shared ProgressBar and reports through one
 * replaceable notification; every path and file name derives from the company and route codes read
 * in onCreate.
 */
package ixmeza.android.gcom.movil;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class Sincronizar extends AppCompatActivity {
    /**
     * FTP connection settings, each held in a one-element array so the field reference stays final
     * while Datosftp overwrites slot 0 from the TCONECTAR row. Every FTP method reads index 0 only
     * after Datosftp has returned true, so these values always come from the most recent query
     * rather than from the initial values.
     */
    final String[] sServidor = {""};
    /**
     * Starts at the library's standard FTP port and is replaced by CONET_PUERTOFTP once Datosftp
     * finds a configuration row.
     */
    final int[] iPuerto = {FTP.DEFAULT_PORT};
    final String[] sUsuario = {""};
    final String[] sPassword = {""};
    /**
     * Company and route codes, filled in onCreate from LibBD. They are embedded in every local and
     * remote file name and in the vendor fields written to the outgoing file, so they must be set
     * before any action runs.
     */
    String sCodiEmpre = "";
    String sCodiRuta = "";
    /**
     * Remote data directory, built in onCreate as "/VEND_" plus the route code; with route "07" it
     * becomes "/VEND_07". Outgoing and incoming data ZIPs live here.
     */
    String sDirectorioRemoto = ""; ;
    /**
     * Remote directory for the logo and image archives, built as "/" plus the company code, so
     * company "01" gives "/01".
     */
    String sDirectorioImagen = ""; ;
    /**
     * Local folder, under the app's private files directory, that receives downloads and from
     * which Actualizar_Data reads the unzipped .SAM and .CVS files.
     */
    String sDireLocalEntrada = "";
    /**
     * Two separate Utiles instances; the code uses Utilidad for messages and for the entrada
     * directory check, and oUtiles for the device-mismatch message.
     */
    Utiles Utilidad = new Utiles();
    private ListView lista;
    TextView txtError;

    /**
     * Progress bookkeeping for Actualizar_Data: nTotaArch is the number of entries in the entrada
     * folder, nPorcProc the integer share of 100 given to each imported .CVS file, and nPorcAvan
     * the running total that ProcesarArchivo pushes to the bar. With 7 entries each file adds 100
     * / 7 = 14.
     */
    int nPorcProc = 0;
    int nPorcAvan = 0;
    int nTotaArch = 0;

    LibBD oLiBD = new LibBD();
    /**
     * Single bind argument for the TCONECTAR query in Datosftp, which keeps only rows whose
     * CONET_SERVFTP differs from it.
     */
    String[] args = { "" };

    /**
     * One ProgressBar shared by every action; the worker methods set it directly from their
     * threads and reset it to 0 when they finish or fail.
     */
    ProgressBar pDialog=null;
    Utiles oUtiles= new Utiles();

    /**
     * Sets up the screen: reads the company and route codes, derives the remote, image and local
     * paths from them, fills the three-entry list and attaches the click handler that launches
     * each action. Any exception during setup is shown through Utilidad.Wait and leaves the screen
     * in whatever state it had reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado_sinc);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Sincronizar");
        actionBar.setSubtitle("Datos");
        actionBar.setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {

            // The codes must be read first because the three path fields below are built from
            // them; an empty code still yields paths such as "/VEND_".
            sCodiRuta = oLiBD.ObternerCodigoVendedor(Sincronizar.this);
            sDirectorioRemoto = "/VEND_" + sCodiRuta;
            sDireLocalEntrada = getFilesDir() + "/entrada";
            sCodiEmpre=oLiBD.ObternerCodigoEmpresa(Sincronizar.this);
            sDirectorioImagen="/"+sCodiEmpre;

            pDialog = (ProgressBar) findViewById(R.id.progressBar);

            ArrayList<Object> MiLista = new ArrayList<Object>();
            MiLista.add(new Lista_Entrada(R.drawable.enviar, "ENVIAR", "Enviar datos a ftp"));
            MiLista.add(new Lista_Entrada(R.drawable.recibir, "RECIBIR", "Recibir datos de ftp"));
            MiLista.add(new Lista_Entrada(R.drawable.actualizar, "ACTUALIZAR", "Actualizar datos"));

            txtError = (TextView) findViewById(R.id.textError);

            lista = findViewById(R.id.ListView_listado);
            // Anonymous adapter that fills each row's title, description and icon from its
            // Lista_Entrada; each view is null-checked so a row layout lacking one of them is
            // still drawn.
            lista.setAdapter(new Lista_Adaptador(Sincronizar.this, R.layout.sincronizar , MiLista) {
                @Override
                public void onEntrada(Object entrada, View view) {
                    if (entrada != null) {
                        TextView texto_superior_entrada = (TextView) view.findViewById(R.id.txttitulo);

                        if (texto_superior_entrada != null) {
                            texto_superior_entrada.setText(((Lista_Entrada) entrada).get_textoTitulo());
                        }

                        TextView texto_inferior_entrada = (TextView) view.findViewById(R.id.txtdescri);

                        if (texto_inferior_entrada != null) {
                            texto_inferior_entrada.setText(((Lista_Entrada) entrada).get_textoDescri());
                        }

                        ImageView imagen_entrada = (ImageView) view.findViewById(R.id.img);

                        if (imagen_entrada != null) {
                            imagen_entrada.setImageResource(((Lista_Entrada) entrada).get_idImagen());
                        }
                    }
                }
            });

            // Dispatches on the row's title text, so the strings "ENVIAR", "RECIBIR" and
            // "ACTUALIZAR" here must match those added to MiLista above. The error label is
            // cleared on every tap.
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String selectedItem = ((Lista_Entrada)adapterView.getItemAtPosition(i)).get_textoTitulo();
                    txtError.setText("");


                    if (selectedItem.equals("ENVIAR")) {

                        // Sending is refused, with a message, when LibBD.RevisarMovil returns
                        // false for this device.
                        if (!oLiBD.RevisarMovil(getApplicationContext())) {
                            oUtiles.Wait(getApplicationContext(), "Id de dispositivo no coincide");
                            return;
                        }

                        // Enviar_Data runs on a plain new thread so file and network work stay off
                        // the UI thread; that thread has no Looper, and Enviar_Data only updates
                        // the bar and posts notifications.
                        Thread myThread = null;
                        Runnable myRunnableThread = new Runnable() {
                            @Override
                            public void run() {
                                Enviar_Data();
                            }
                        };
                        myThread = new Thread(myRunnableThread);
                        myThread.start();
                    }
                    else if (selectedItem.equals("RECIBIR")) {
                        // When LibBD.ObligaActualizar returns true, receiving is forced into a
                        // receive-and-update that wipes visit data, so the user is asked to
                        // confirm first.
                        if (oLiBD.ObligaActualizar(Sincronizar.this)){

                            AlertDialog.Builder alerta = new AlertDialog.Builder(Sincronizar.this);
                            alerta.setMessage("¿Seguro que desea recibir y actualizar?, Esta opción elimina la información de las visitas realizadas.") ;
                            alerta.setTitle("Recibir y Actualizar") ;
                            alerta.setIcon(android.R.drawable.ic_dialog_alert) ;
                            alerta.setCancelable(false) ;

                            alerta.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // One-element array so the anonymous Runnable can store
                                    // results in a variable captured as final.
                                    final boolean[] bResp = {false} ;

                                    Thread myThread = null;
                                    Runnable myRunnableThread = new Runnable() {
                                        // Runs the receive, then Actualizar_Data(true). Because
                                        // Actualizar_Data is the left operand of &&, it executes
                                        // even when the download returned false. The last-update
                                        // date in LibBD is changed only when both returned true.
                                        @Override
                                        public void run() {
                                            //"Recibir datos"
                                            bResp[0] = Recibir_Data("GCOM") ;

                                            //"Actualizar datos"
                                            bResp[0] = Actualizar_Data(true) && bResp[0];

                                            //"Actualizar contador", solo si se recibió y actualizó
                                            if (bResp[0]) oLiBD.CambiarFechaActualizacion(Sincronizar.this) ;
                                        }
                                    } ;
                                    myThread = new Thread(myRunnableThread);
                                    myThread.start();
                                }
                            });

                            alerta.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alerta.show();
                        }
                        else {
                            // Plain receive path, without the forced update.
                            Thread myThread = null;
                            Runnable myRunnableThread = new Runnable() {
                                // Holds the result of Recibir_Imagenes when the user accepts the
                                // image download.
                                boolean bResp = false ;

                                @Override
                                public void run() {

                                    // Gives this worker thread a Looper so an AlertDialog can be
                                    // built and shown from it; without one, creating the dialog
                                    // here would throw.
                                    Looper.prepare();

                                    try
                                    {

                                        //"Recibir datos"
                                        Recibir_Data("GCOM") ;

                                        // The image question is asked after Recibir_Data returns,
                                        // whatever its result.
                                        AlertDialog.Builder alerta = new AlertDialog.Builder(Sincronizar.this);
                                        alerta.setMessage("¿Desea descargar las imagenes de articulos?") ;
                                        alerta.setTitle("Imagenes") ;
                                        alerta.setIcon(android.R.drawable.ic_dialog_alert) ;
                                        alerta.setCancelable(false) ;

                                        // Accepting downloads the company image ZIP through
                                        // Recibir_Imagenes and then clears the bar; that method
                                        // posts its own success notification.
                                        alerta.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                bResp = Recibir_Imagenes();
                                                pDialog.setProgress(0) ;

                                            }
                                        });

                                        // Declining skips the images and reports the receive as
                                        // finished.
                                        alerta.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                pDialog.setProgress(0) ;
                                                lanzarNotificacion(Sincronizar.this, "Gcom", "Recepción finalizada con exito") ;
                                            }
                                        });

                                        alerta.show();

                                    }
                                    catch (Exception e){
                                        // Any exception thrown while receiving or building the
                                        // dialog ends the thread here, before Looper.loop, after
                                        // resetting the bar and showing the message with the line
                                        // number of the first stack frame.
                                        pDialog.setProgress(0) ;
                                        lanzarNotificacion(Sincronizar.this, "Gcom", "Error Recibir: " + e.getMessage()) ;
                                        txtError.setText("Error Recibir: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
                                        return;
                                    }
                                    // Blocks this thread, dispatching its messages so the dialog
                                    // shown above can deliver its button callbacks.
                                    Looper.loop();
                                }
                            } ;
                            myThread = new Thread(myRunnableThread);
                            myThread.start();
                        }
                    }
                    else if (selectedItem.equals("ACTUALIZAR")) {
                        // Update asks twice: first whether to update at all, then whether to
                        // delete visit data. "Sí" on the second question runs
                        // Actualizar_Data(true), "No" runs Actualizar_Data(false), each on its own
                        // thread; unlike the forced receive path, this path does not change the
                        // last-update date.
                        AlertDialog.Builder alerta = new AlertDialog.Builder(Sincronizar.this);
                        alerta.setMessage("¿Seguro que desea actualizar?") ;
                        alerta.setTitle("Actualizar") ;
                        alerta.setIcon(android.R.drawable.ic_dialog_alert) ;
                        alerta.setCancelable(false) ;

                        alerta.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //"Eliminar información"
                                AlertDialog.Builder alerta = new AlertDialog.Builder(Sincronizar.this);
                                // Second question; both of its answers still run the update and
                                // differ only in the flag passed to Actualizar_Data.
                                alerta.setMessage("¿Desea eliminar la información de las visitas realizadas?") ;
                                alerta.setTitle("Actualizar") ;
                                alerta.setIcon(android.R.drawable.ic_dialog_alert) ;
                                alerta.setCancelable(false) ;

                                alerta.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final boolean[] bResp = {false} ;

                                        Thread myThread = null;
                                        Runnable myRunnableThread = new Runnable() {
                                            @Override
                                            public void run() {
                                                //"Actualizar datos"
                                                bResp[0] = Actualizar_Data(true);
                                            }
                                        } ;
                                        myThread = new Thread(myRunnableThread);
                                        myThread.start();

                                    }
                                });

                                // Same as the positive branch, except that Actualizar_Data keeps
                                // the TCOBROS and TPEDIDOS visit tables.
                                alerta.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final boolean[] bResp = {false};

                                        Thread myThread = null;
                                        Runnable myRunnableThread = new Runnable() {
                                            @Override
                                            public void run() {
                                                //"Actualizar datos"
                                                bResp[0] = Actualizar_Data(false);
                                            }
                                        } ;
                                        myThread = new Thread(myRunnableThread);
                                        myThread.start();
                                    }
                                });
                                alerta.show();
                            }
                        });

                        // Declining the first question does nothing.
                        alerta.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        alerta.show();
                    }

                }
            });

        }
        catch (Exception e){
            // Shows any setup failure from onCreate; the activity stays open.
            Utilidad.Wait(this, "Error Sincronizar (onCreate): " + e.getMessage());
        }
    }

    /**
     * Builds and uploads the outgoing package. File names combine the company code, "SIST", the
     * route code and the send time as HHmmss: company "01", route "07" at 14:05:09 give
     * "01SIST07_140509.SAM" and "/01SIST07_140509.ZIP". Returns true only when Enviar_Datos_FTP
     * reports a stored file; every branch resets the bar.
     */
    public boolean Enviar_Data(){
        lanzarNotificacion(this, "Gcom", "Inicio de envío");

        boolean bResp = false;
        String sCodiEmpresa  = sCodiEmpre;

        //  Preparar datos a enviar
        Date date = new Date();
        // Only hours, minutes and seconds go into the name, so two sends within the same second
        // reuse one name and overwrite the local files.
        SimpleDateFormat dateformat = new SimpleDateFormat("HHmmss");
        String hora = dateformat.format(date);

        String spDirectorio = getFilesDir().getAbsolutePath()+"/salida";
        // The ZIP name carries its own leading slash so it can be appended straight to
        // sDirectorioRemoto, giving "/VEND_07/01SIST07_140509.ZIP".
        String sNombArch= "/"+sCodiEmpresa+"SIST"+sCodiRuta + "_" +hora+".ZIP";
        String sNombTxt = sCodiEmpresa+"SIST"+sCodiRuta + "_" +hora+".SAM";

        File miDirectorio = new File(spDirectorio);
        boolean bExisDire = true ;

        // Creates the salida folder on first use; if mkdirs fails nothing is written and the user
        // is notified.
        if(!miDirectorio.exists())
            bExisDire = miDirectorio.mkdirs();

        if(bExisDire)
        {
            //"Crear archivo"
            if(Preparar_Archivo(spDirectorio, sNombArch, sNombTxt))
            {
                // The local path joins the folder, "/" and the slash-prefixed name, so it contains
                // two slashes in a row, which java.io.File accepts.
                bResp = Enviar_Datos_FTP(spDirectorio+"/"+sNombArch, sDirectorioRemoto + sNombArch) ;

                if(bResp)
                {
                    lanzarNotificacion(this, "Gcom", "Envío de datos existoso") ;
                    pDialog.setProgress(0);
                }
                else {
                    lanzarNotificacion(this, "Gcom", "No se pudo enviar el archivo, intente de nuevo") ;
                    pDialog.setProgress(0);
                }
            }
            else {
                pDialog.setProgress(0);
            }
        }
        else {
            lanzarNotificacion(this, "Gcom", "No se pudo crear el directorio de salida, intente de nuevo") ;
            pDialog.setProgress(0);
        }

        return bResp;
    }

    /**
     * Uploads one local file to the given remote path. It loads credentials with Datosftp,
     * connects, logs in, switches to passive binary mode and stores the file. Returns the
     * storeFile result, or false when FTP is not configured, the reply is not positive or any
     * exception occurs.
     */
    public boolean Enviar_Datos_FTP(String pArchivoLocal,String pArchivoRemoto)
    {
        boolean bResultado = false ;

        FTPClient mFTP = null;

        try
        {
            // Relaxes StrictMode for the calling thread so the blocking socket calls below are not
            // flagged.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            mFTP= new FTPClient();

            // Datosftp must succeed before connect, because it is what fills the server, port,
            // user and password slots read below.
            if(Datosftp())
            {
                //"Conectar FTP"
                mFTP.connect(sServidor[0], iPuerto[0]);

                // On a failed login only logout is sent; the reply code tested next is whatever
                // the last command sent left behind.
                if (!mFTP.login(sUsuario[0], sPassword[0])) {
                    mFTP.logout();
                }

                if(FTPReply.isPositiveCompletion(mFTP.getReplyCode())) //si la respuesta es positiva
                {
                    // Passive mode makes the client open the data connection, and binary type
                    // stops ASCII line-ending translation from altering the ZIP bytes.
                    mFTP.enterLocalPassiveMode();  //aqui se pone el pasivo
                    mFTP.setFileType(FTP.BINARY_FILE_TYPE);  //Binario

                    // The whole file is streamed to storeFile and the stream is closed once the
                    // call returns.
                    File file = new File(pArchivoLocal);
                    InputStream input = new FileInputStream(file);

                    //  Almacenar archivo
                    bResultado= mFTP.storeFile(pArchivoRemoto, input);

                    input.close();

                    // A false result from storeFile is reported by notification and left false.
                    if(!bResultado)
                    {
                        bResultado = false;
                        lanzarNotificacion(this, "Gcom", "Intento fallido de subir el archivo, intente de nuevo") ;
                    }
                }
                else
                {
                    // A non-positive reply ends the session at once; the later isConnected check
                    // then finds nothing to close.
                    mFTP.disconnect();
                    lanzarNotificacion(this, "Gcom", "No se pudo conectar al servidor FTP") ;
                }
            }
            else
            {
                lanzarNotificacion(this, "Gcom", "No esta configurada la conexión FTP") ;
                // Returns early; the finally block returns the same false value.
                return bResultado;
            }

            // After a normal upload the session is ended with logout and disconnect; a failure
            // here is reported but does not change the upload result.
            if (mFTP.isConnected() ) {
                try {
                    mFTP.logout();
                    mFTP.disconnect();
                } catch (IOException f) {
                    lanzarNotificacion(this, "Gcom", "No se pudo desconectar del FTP: " + f.getMessage()) ;
                    txtError.setText("No se pudo desconectar del FTP: " + f.getMessage() + " "+ f.getStackTrace()[0].getLineNumber());
                }
            }

        }
        catch(Exception e)
        {
            lanzarNotificacion(this, "Gcom", "Error Enviar_Datos_FTP: " + e.getMessage()) ;
            txtError.setText("Error Enviar_Datos_FTP: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
        }
        finally
        {
            // Returning from finally makes this value the result even when an exception was
            // caught, so callers see false for any failure before a successful store.
            return bResultado ;
        }
    }

    /**
     * Downloads the company image archive "<company>IMG.ZIP" from the image directory into
     * entrada, such as "/01/01IMG.ZIP" to "entrada/01IMG.ZIP". Returns true whenever no exception
     * reaches the outer catch, including when FTP is not configured or the remote file is absent.
     */
    public boolean Recibir_Imagenes()
    {
        boolean bResp = false ;

        try
        {
            pDialog.setProgress(85);
            // Local target and remote source share the same file name; only the directory differs.
            String sNombArchLocal = sDireLocalEntrada +"/" + sCodiEmpre +"IMG.ZIP";
            String sNombArchRemo = sDirectorioImagen + "/" + sCodiEmpre +"IMG.ZIP";

            File archivo = new File(sNombArchLocal);

            // The same path as archivo. The old copy is deleted first so that Actualizar_Data,
            // which unzips this archive whenever it exists, does not reuse an earlier download
            // when the server has none.
            File f = new File(sDireLocalEntrada, sCodiEmpre +"IMG.ZIP");
            if(f.exists()) {
                f.delete();
            }

            // Same StrictMode relaxation as in the upload, for the current thread.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            FTPClient mFTP = new FTPClient();

            // Proceeds only when settings were loaded and Utilidad.Directorio_Entrada returns true
            // for the entrada path; otherwise the method falls through to 100 percent and true.
            if(Datosftp()) {

                if(Utilidad.Directorio_Entrada(sDireLocalEntrada))
                {

                    pDialog.setProgress(80);
                    //"Conectar FTP"
                    mFTP.connect(sServidor[0], iPuerto[0]);

                    // As in the upload, a failed login only sends logout, and the reply code
                    // checked next belongs to the last command.
                    if (!mFTP.login(sUsuario[0], sPassword[0])) {
                        mFTP.logout();
                    }

                    if (FTPReply.isPositiveCompletion(mFTP.getReplyCode()))   // Si la respuesta es positiva
                    {
                        pDialog.setProgress(85);
                        //"Recibir archivo"
                        mFTP.enterLocalPassiveMode();  // Aqui poner pasivo
                        mFTP.setFileType(FTP.BINARY_FILE_TYPE);
                        // Downloads only when ExisteArchivo finds a regular file at the remote
                        // path.
                        if (ExisteArchivo(mFTP, sNombArchRemo)) {
                            OutputStream output;

                            try {
                                pDialog.setProgress(90);
                                output = new BufferedOutputStream(new FileOutputStream(archivo));
                                // The archive is copied by hand in 4096-byte chunks from the data
                                // stream until read returns -1.
                                InputStream cabecera = mFTP.retrieveFileStream(sNombArchRemo);
                                byte[] bbuf = new byte[4096];
                                int iBytesLeidos = cabecera.read(bbuf);

                                while (iBytesLeidos != -1) {
                                    output.write(bbuf, 0, iBytesLeidos);
                                    iBytesLeidos = cabecera.read(bbuf);
                                }

                                // After reading the stream, completePendingCommand collects the
                                // server's final transfer reply; the success notification appears
                                // only when it returns true.
                                if(mFTP.completePendingCommand())
                                {
                                    lanzarNotificacion(this, "Gcom", "Imagenes recibidas con exito") ;
                                }

                                output.close();
                                cabecera.close();
                            }
                            catch (FileNotFoundException e) {
                                // File and I/O errors during the copy are only printed; the method
                                // then continues to disconnect and still returns true.
                                e.printStackTrace();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // A non-positive reply disconnects at once and reports the failure; the
                        // disconnect block below then finds the client no longer connected.
                        mFTP.disconnect();
                        lanzarNotificacion(this, "Gcom", "No se pudo conectar al servidor FTP, intente denuevo") ;
                        pDialog.setProgress(0);
                    }
                    // Ends the session when it is still open; errors are reported and reset the
                    // bar.
                    try {
                        if (mFTP.isConnected() ) {
                            mFTP.logout();
                            mFTP.disconnect();
                        }
                    } catch (Exception ex) {
                        lanzarNotificacion(this, "Gcom", "Error al desconectar de FTP: " + ex.getMessage()) ;
                        txtError.setText("Error al desconectar de FTP: " + ex.getMessage() + " "+ ex.getStackTrace()[0].getLineNumber());
                        pDialog.setProgress(0);
                    }
                }
            }

            // Reached after all branches that do not throw, so the bar shows completion and the
            // result becomes true.
            pDialog.setProgress(100) ;
            bResp = true;
        }
        catch(Exception e)
        {
            lanzarNotificacion(this, "Gcom", "Error Recibir_Data: " + e.getMessage()) ;
            txtError.setText("Error Recibir_Data: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            pDialog.setProgress(0);
        }
        finally
        {
            return bResp ;
        }
    }

    /**
     * Downloads the route's data package "<company>GCOM<route>.ZIP" from the remote directory,
     * such as "/VEND_07/01GCOM07.ZIP", and then the company logo archive when one exists. The
     * sNomArch argument is not read. Returns false when FTP is not configured, login fails or an
     * exception occurs; once the reply after login is positive, the result is set to true at the
     * end of the logo step whatever the data download returned.
     */
    public boolean Recibir_Data(String sNomArch)
    {
        // Posted before any work, so the user sees it even when the method returns early.
        lanzarNotificacion(this, "Gcom", "Inicio de recepción de datos") ;

        boolean bResultado = false ;
        FTPClient mFTP = null ;

        try
        {
            String sCodiEmpresa = sCodiEmpre;
            Log.e("Empresa", sCodiEmpresa);

            // Relaxes StrictMode for this thread before the network calls.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            mFTP = new FTPClient();

            // Settings must be loaded first; without a configuration row Datosftp opens the
            // settings screen and this method returns false.
            if(Datosftp())
            {
                /** Poner el pDialog en 1 */
                pDialog.setProgress(1) ;
                // EliminarAnteriores removes the earlier .SAM and .CVS files before the download,
                // so a later update cannot import stale files.
                if(Utilidad.Directorio_Entrada(sDireLocalEntrada))
                {
                    /** Eliminar archivos anteriores */
                    EliminarAnteriores() ;

                    /** Poner el pDialog en 2 */
                    pDialog.setProgress(2) ;

                    //"Conectar FTP"
                    mFTP.connect(sServidor[0], iPuerto[0]);

                    // A rejected login ends the session and returns false; the finally block's
                    // return replaces this one, but bResultado is still false here, so the outcome
                    // is the same.
                    if (!mFTP.login(sUsuario[0], sPassword[0]))
                    {
                        mFTP.logout();
                        mFTP.disconnect();
                        lanzarNotificacion(this, "Gcom", "Error de inicio de sesión") ;
                        return false;
                    }
                    // The bar moves through fixed steps 1, 2, 3, 4, 50 and 75 as the receive
                    // advances.
                    if (FTPReply.isPositiveCompletion(mFTP.getReplyCode()))  //si la respuesta es positiva
                    {

                        pDialog.setProgress(3) ;

                        //"Recibir archivo"
                        mFTP.enterLocalPassiveMode();  //aqui se pone el pasivo
                        mFTP.setFileType(FTP.BINARY_FILE_TYPE); //binario

                        pDialog.setProgress(4) ;
                        // Example: company "01" and route "07" give local "entrada/01GCOM07.ZIP"
                        // and remote "/VEND_07/01GCOM07.ZIP".
                        String sNombArchLocal = sDireLocalEntrada + "/" + sCodiEmpresa + "GCOM" + sCodiRuta +".ZIP";
                        String sNombArchRemo = sDirectorioRemoto + "/" + sCodiEmpresa + "GCOM" + sCodiRuta + ".ZIP";

                        OutputStream output;
                        // The local file is opened before the transfer, so it exists, possibly
                        // empty, even when the server has no data file.
                        output = new FileOutputStream(sNombArchLocal);

                        /** Poner el pDialog en 50 */
                        pDialog.setProgress(50) ;
                        Log.e("Descargando Datos", "En proceso");
                        // retrieveFile writes the whole transfer into output and returns whether
                        // it completed.
                        bResultado = mFTP.retrieveFile(sNombArchRemo, output) ;

                        // A failed data download posts "No se encontraron datos preparados" and
                        // resets the bar, but the method goes on to the logo step.
                        if(bResultado)
                        {
                            Log.e("Descargando Datos", "Listo");
                            lanzarNotificacion(this, "Gcom", "Datos recibidos con exito") ;
                            bResultado = true;
                        }
                        else {
                            lanzarNotificacion(this, "Gcom", "No se encontraron datos preparados") ;
                            pDialog.setProgress(0) ;
                            bResultado = false;
                        }
                        // Closed before the logo step reuses the same variable for a new stream.
                        output.close() ;

                        /** Poner el pDialog en 75 */
                        pDialog.setProgress(75) ;

                        /*
                         ***  D e s c a r g a mos el archivo del logo  ***
                         */
                        File img = new File(sDireLocalEntrada, "logo.png");
                        // Both logo.png and the old logo ZIP are removed first, so with no logo on
                        // the server neither remains for Actualizar_Data to unpack.
                        if (img.exists()) {
                            img.delete();
                        }

                        // Logo archive name is the company code plus "LOGO.ZIP".
                        File logo = new File(sDireLocalEntrada, sCodiEmpresa +"LOGO.ZIP");
                        if(logo.exists()) {
                            logo.delete();
                        }

                        // Logo files come from the company image directory, such as
                        // "/01/01LOGO.ZIP", not from the route directory.
                        sNombArchLocal = sDireLocalEntrada + "/" + sCodiEmpresa +"LOGO.ZIP";
                        sNombArchRemo = sDirectorioImagen + "/" + sCodiEmpresa +"LOGO.ZIP";

                        // The logo is optional: it is downloaded only when ExisteArchivo finds it,
                        // and a failed transfer is only logged silently.
                        if (ExisteArchivo(mFTP, sNombArchRemo)) {

                            output = new FileOutputStream(sNombArchLocal);

                            Log.e("Descargando Logo", "En proceso");

                            // A failed logo transfer leaves the partial local file and sends no
                            // notification.
                            if(mFTP.retrieveFile(sNombArchRemo, output))
                            {
                                Log.e("Descargando Logo", "Listo");
                                lanzarNotificacion(this, "Gcom", "Logo recibido con exito") ;
                            }
                            output.close() ;
                        }

                        // Overrides the data download's result, so any path that reaches this line
                        // returns true.
                        bResultado = true;
                    }
                    else {
                        // Non-positive reply after login: disconnect, report, reset bar; the
                        // result stays false.
                        mFTP.disconnect();
                        lanzarNotificacion(this, "Gcom", "No se pudo conectar al servidor FTP, intente denuevo") ;
                        pDialog.setProgress(0) ;
                    }
                }
                // Runs after both branches; when Directorio_Entrada failed the client was never
                // connected, so nothing is closed.
                try {
                    if (mFTP.isConnected() ) {
                        mFTP.logout();
                        mFTP.disconnect();
                    }
                } catch (Exception f) {
                    lanzarNotificacion(this, "Gcom", "Error al desconectar de FTP: " + f.getMessage()) ;
                    txtError.setText("Error al desconectar de FTP: " + f.getMessage() + " "+ f.getStackTrace()[0].getLineNumber());
                    pDialog.setProgress(0) ;
                }
            }
            else
            {
                // Explicit false when no FTP configuration exists.
                lanzarNotificacion(this, "Gcom", "No esta configurada la conexión FTP") ;
                return false;
            }
        }
        catch(Exception e)
        {
            lanzarNotificacion(this, "Gcom", "Error Recibir_Data: " + e.getMessage()) ;
            txtError.setText("Error Recibir_Data: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            pDialog.setProgress(0) ;
            bResultado = false;

        }
        finally
        {
            // Any exception caught above has already set the result to false.
            return bResultado;
        }
    }

    /**
     * Reports whether the path names a regular file on the server by listing it and checking the
     * first entry. A missing path yields an empty array, so files[0] throws; the exception is
     * logged and false is returned. Directories also give false.
     */
    public static boolean ExisteArchivo(FTPClient client, String path) {
        Boolean bResultado = false;
        try {
            // check file or directory exists
            FTPFile[] files = client.listFiles(path);

            // Guards against a null first element; an empty listing is handled by the catch
            // instead.
            if(files[0]==null){
                return false;
            }

            // Only a regular file counts, so a directory at the same path is reported as absent.
            if (files[0].isFile()){
                bResultado = true;
            }
        } catch (Exception e) {
            // Every listing error ends here and returns false.
            Log.e("Error ExisteArchivo: ", e.getMessage());
        }
        return bResultado;
    }

    /**
     * Applies a received package. It unzips "<company>GCOM<route>.ZIP" in entrada and expects
     * "<company>GCOM<route>.SAM" from it, runs that script one line at a time and, after each
     * CREATE line, imports the .CVS files for the table named by the latest DROP line. When
     * bReplace is true it then empties the visit tables. Returns true only when the .SAM file
     * existed and no exception escaped.
     */
    public boolean Actualizar_Data(boolean bReplace)
    {
        lanzarNotificacion(this, "Gcom", "Iniciando Actualización") ;

        boolean bResultado = false ;
        try
        {
            String sCodiEmpresa  =sCodiEmpre;
            /*Verificar existencia del directorio de trabajo de Entrada */
            if(Datosftp())
            {
                // The entrada folder is created if missing, so unzip has a target.
                File nuevaRuta = new File(sDireLocalEntrada);
                if(!nuevaRuta.exists()) nuevaRuta.mkdirs();

                // Example: company "01" and route "07" give "01GCOM07.ZIP" and "01GCOM07.SAM".
                String sArchivoZip = sCodiEmpresa +"GCOM"+ sCodiRuta + ".ZIP";
                String sArchivoSam = sCodiEmpresa +"GCOM"+ sCodiRuta + ".SAM";

                /*  Descomprimir archivos recibidos  */
                Descomprimir(sArchivoZip, sArchivoSam);

                // The .SAM file is what the archive must contain; when absent the update stops
                // with a ZIP error message.
                File ArchivoSam = new File(sDireLocalEntrada, sArchivoSam);

                if (ArchivoSam.exists())
                {
                    /*  Proceso principal  */
                    FileInputStream rutainput = new FileInputStream(sDireLocalEntrada + "/" + sArchivoSam);
                    InputStreamReader inputreader = new InputStreamReader(rutainput);
                    BufferedReader buffreader = new BufferedReader(inputreader);

                    String linea= "";
                    String NombreTabla="";
                    String ssql ;

                    // The first line is read before the loop; each iteration reads the next one at
                    // its end.
                    linea = buffreader.readLine();

                    // Opens the shared writable database through DatabaseManager for the whole
                    // script.
                    DatabaseManager.initializeInstance(getApplicationContext());
                    SQLiteDatabase db= DatabaseManager.getInstance().getWritableDatabase();

                    /* Numero de archivos por importar */
                    File archivos = new File(sDireLocalEntrada);
                    // Counts every entry in entrada, including the ZIP and .SAM files, not only
                    // .CVS files, so the bar seldom reaches 100. The count cannot be zero here
                    // because the .SAM just checked is in that folder.
                    nTotaArch = archivos.listFiles().length;
                    // Integer division: 7 entries give 14 per imported file, and 3 give 33.
                    nPorcProc = 100 / nTotaArch;

                    pDialog.setProgress(1);
                    // Every script line is passed to execSQL unchanged; a line that throws is
                    // logged and sets linea to null, which ends the loop, so every line after a
                    // failing one is skipped.
                    while(linea != null)
                    {
                        try
                        {
                            // For a line such as "DROP TABLE IF EXISTS TCLIENTES", the first 21
                            // characters are "DROP TABLE IF EXISTS ", so the trimmed rest gives
                            // the table name. The name persists until the next DROP line, so each
                            // table's DROP must come before its CREATE.
                            if (linea.contains("DROP")) // si encuentra un DROP TABLE
                            {
                                NombreTabla = linea.substring(21);
                                NombreTabla = NombreTabla.trim();
                            }
                            ssql = linea;

                            // The statement runs before the CREATE check, so the table exists
                            // before its data files are imported.
                            db.execSQL(ssql);

                            // After a CREATE line, ProcesarArchivo loads every .CVS file whose
                            // name contains the table name recorded from the last DROP.
                            if (linea.contains("CREATE"))
                            {
                                Log.e("Crear", linea);
                                //Procesar archivo
                                ProcesarArchivo(db, NombreTabla);
                            }

                            linea = buffreader.readLine();
                        }
                        catch(Exception e){
                            Log.e("Error Linea", e.getMessage());
                            // Stops reading at the first failing line.
                            linea = null;
                        }
                    }

                    // Closes the reader chain once the script is done.
                    buffreader.close();
                    inputreader.close() ;

                    /** Eliminar información si se especifico */
                    if(bReplace)
                    {
                        // With bReplace, these visit tables are emptied after the import, and then
                        // the database is closed.
                        db.execSQL("DELETE FROM TCOBROS_DET");
                        db.execSQL("DELETE FROM TCOBROS");
                        db.execSQL("DELETE FROM TPEDIDOS_REG");
                        db.execSQL("DELETE FROM TPEDIDOS_CAB");
                        db.execSQL("DELETE FROM TPEDIDOS_COR");
                        db.execSQL("DELETE FROM TTOMAINVE");
                        db.execSQL("DELETE FROM TNOCOMPRA_REG");
                        db.close() ;
                    }

                    // LibBD.RevisarCampo is called with table, column and SQL type for each column
                    // that the outgoing Escribir_ methods read, such as PEDIV_VOUCHER and the
                    // TCOBROS exchange-rate fields.
                    oLiBD.RevisarCampo(db, "TPEDIDOS_CAB", "PEDIV_VOUCHER", "TEXT");

                    //Tipo de cambio
                    oLiBD.RevisarCampo(db, "TCOBROS","COBRN_MONTOEXT", "FLOAT");
                    // Exchange-rate columns for TCOBROS, read later by Escribir_CobEnc.
                    oLiBD.RevisarCampo(db, "TCOBROS","COBRN_ABONOSEXT", "FLOAT");
                    oLiBD.RevisarCampo(db, "TCOBROS","COBRN_FACTOR", "FLOAT");
                    oLiBD.RevisarCampo(db, "TCOBROS","COBRD_FECHAFACTOR", "DATETIME");
                    oLiBD.RevisarCampo(db, "TCOBROS","COBRN_MONEXT", "INTEGER");
                    oLiBD.RevisarCampo(db, "TCOBROS","COBRV_COMENTARIO", "TEXT");

                    oLiBD.RevisarCampo(db, "TCOBROS_DET","CBRON_MONTOEXT", "FLOAT");
                    oLiBD.RevisarCampo(db, "TCOBROS_DET","CBRON_FACTOR", "FLOAT");
                    oLiBD.RevisarCampo(db, "TCOBROS_DET","CBRON_MONEXT", "INTEGER");

                    //  Descomprimir LOGO
                    sArchivoZip = sCodiEmpresa +"LOGO.ZIP";

                    // The logo archive is unpacked into entrada only when RECIBIR left one there.
                    File Archivo = new File(sDireLocalEntrada +"/"+sArchivoZip);

                    if (Archivo.exists())
                    {
                        Descomprimir(sArchivoZip, "logo.png");
                    }

                    //  Descomprimir imagenes
                    sArchivoZip = sCodiEmpresa +"IMG.ZIP";
                    // The image archive, left by Recibir_Imagenes, is unpacked into entrada as
                    // well.
                    Archivo = new File(sDireLocalEntrada +"/"+sArchivoZip);
                    if (Archivo.exists())
                    {
                        Descomprimir(sArchivoZip,"");
                    }

                    // Success is reported only after the script, the column checks and both
                    // optional archives have been processed.
                    lanzarNotificacion(this, "Gcom", "Actualización finalizada con exito") ;
                    bResultado = true;

                    pDialog.setProgress(0);
                }
                else {
                    // Reached when the expected .SAM was not produced by the unzip.
                    lanzarNotificacion(this, "Gcom", "Error al descomprimir archivo ZIP") ;
                }
            }
            else {
                // The update is gated on FTP configuration being present, even though it uses only
                // local files.
                lanzarNotificacion(this, "Gcom", "No esta configurada la conexión FTP") ;
            }
        }
        catch (Exception e)
        {
            // Any exception ends the update with false; the bar is not reset on this path.
            lanzarNotificacion(this, "Gcom", "Error " + e.getMessage()) ;
            txtError.setText("Error:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
        }
        finally
        {
            // Returned from finally, so a caught exception always yields false.
            return bResultado ;
        }
    }

    /**
     * Imports every file in entrada whose trimmed name contains NombreTabla and ends with ".CVS"
     * (case-sensitive) through ImportarCVS, adding nPorcProc to the bar after each. Because the
     * match is a substring test, table "TCLIENTES" also picks up files such as
     * "01TCLIENTES_1.CVS".
     */
    public boolean ProcesarArchivo(SQLiteDatabase db, String NombreTabla)
    {
        boolean bResultado = false ;
        try
        {
            String sNombreArchivo ;
            File origen = new File(sDireLocalEntrada);

            // Lists the folder at call time, so .CVS files extracted from the archive are
            // included.
            File[] archivos = origen.listFiles();

            Log.e("Archivos "+NombreTabla, archivos.length+"");

            for (File archivo : archivos)
            {
                sNombreArchivo = archivo.getName();
                sNombreArchivo = sNombreArchivo.trim();

                // A file whose name contains another table's name is also imported into this
                // table.
                if (sNombreArchivo.contains(NombreTabla) && sNombreArchivo.endsWith(".CVS"))
                {
                    //Importar archivo CVS
                    ImportarCVS(sNombreArchivo, db, NombreTabla);

                    File Archivo = new File(sNombreArchivo);
                    if(Archivo.exists())
                    {
                        Archivo.delete();
                    }

                    // Progress grows by the per-file share computed in Actualizar_Data.
                    nPorcAvan = nPorcAvan + nPorcProc;
                    pDialog.setProgress(nPorcAvan);
                }
            }

            bResultado = false ;
        }
        catch(Exception e){
            Log.e("Error ProcesarArchivo: ", e.getMessage());
        }
        finally {
            return bResultado ;
        }
    }

    /**
     * Unpacks an archive in entrada into entrada itself through Archivos.UnZipFiles; the second
     * argument is not read. Exceptions are logged and give false.
     */
    public boolean Descomprimir(String paArchivoZip, String pasArchivoSam)
    {
        boolean bResultado = false;
        try
        {
            Archivos unziparch = new Archivos();

            // The archive path is built from sDireLocalEntrada, so callers pass a bare file name
            // such as "01GCOM07.ZIP".
            bResultado= unziparch.UnZipFiles(sDireLocalEntrada +"/"+paArchivoZip, sDireLocalEntrada);
        }
        catch(Exception e){
            Log.e("Error Descomprimir: ", e.getMessage());
        }
        finally {
            return bResultado;
        }
    }

    /* Importar CVS */
    public boolean ImportarCVS(String NombreArchivo, SQLiteDatabase db, String NombreTabla)
    {
        // Loads one pipe-delimited .CVS file into NombreTabla, one INSERT per line, inside a
        // single transaction. Each line is pasted into the VALUES list as it is, so its fields
        // must already be valid SQL literals in the table's column order.
        String ssql ="";
        boolean bResultado = false ;

        try
        {
            //Procesar CVS
            String sRutaArchivo=sDireLocalEntrada +"/"+NombreArchivo;

            Log.e("Procesando", sRutaArchivo);

            // The path is built from the bare name given by ProcesarArchivo.
            FileReader fr = new FileReader(sRutaArchivo);
            BufferedReader buffreader = new BufferedReader(fr);
            // One transaction per file speeds the inserts; it is marked successful only when
            // reading reaches the end without an exception.
            db.beginTransaction();

            String linea ;

            int iColumNume;
            int iColumComp = 0 ;
            String [] spLinea;
            StringBuilder  cadena;

            linea = "";
            // iColumNume equal to 1 marks the first row, whose field count becomes the reference
            // for the rest.
            iColumNume = 1;
            while ((linea= buffreader.readLine()) != null)
            {
                // Commas are turned into spaces before pipes become commas, so a comma inside a
                // field cannot create an extra value: "'01'|'Pan, grande'|2.5" becomes "'01','Pan
                // grande',2.5".
                linea = linea.replace(',',' ');
                linea = linea.replace('|',',');

                //  Contar numero de columnas del primer registro
                if (iColumNume == 1 )
                {
                    // The first row sets the expected column count and is inserted too; it is not
                    // treated as a header.
                    spLinea=linea.split(",");
                    iColumComp = spLinea.length;
                }
                else
                {
                    //  Saltar lineas con columas incompletas
                    spLinea=linea.split(",");
                    // Later rows whose field count differs from the first row's are skipped
                    // without any log entry.
                    if (spLinea.length != iColumComp) {
                        continue;
                    }
                }

                // Produces "INSERT INTO <table> VALUES (<line>);", such as "INSERT INTO TCLIENTES
                // VALUES ('01','Pan  grande',2.5);".
                ssql = "INSERT INTO "+NombreTabla + " VALUES (" ;
                cadena = new StringBuilder(ssql);
                cadena.append(linea);
                cadena.append(");");
                ssql = cadena.toString();

                if (NombreTabla.contains("TPRODUCTO"))
                {
                }

                // A failing INSERT is logged with its SQL and the import goes on with the next
                // line.
                try {
                    db.execSQL(ssql);
                }
                catch (Exception ex) {
                    Log.e("Error Insert: ", ex.getMessage() + " " + ssql);
                }

                iColumNume=iColumNume+1;
            }
            // Commits every insert that succeeded; a line that failed earlier does not undo the
            // others.
            db.setTransactionSuccessful();
            db.endTransaction();
            bResultado = true;
        }
        catch (Exception ex)
        {
            Log.e("Error ImportarCVS: ", ex.getMessage() + " " + ssql);
        }
        finally{
            return bResultado;
        }
    }

    /**
     * Loads FTP settings from the first TCONECTAR row whose CONET_SERVFTP differs from the bound
     * argument into the four one-slot fields. With no such row it shows a message and opens the
     * Conectarftp screen, returning false. Every FTP method and Actualizar_Data call this first.
     */
    public boolean Datosftp ()
    {
        boolean bResultado = false ;
        try
        {
            // Uses the shared DatabaseManager; initializeInstance is called before every
            // getInstance in this class.
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

            if (db != null) {
                // Only the first matching row is used when several exist.
                Cursor c = db.rawQuery("SELECT * FROM TCONECTAR  WHERE CONET_SERVFTP!=?", args);
                Log.e("Datosftp", "conectar");
                // Column lookups by name keep this independent of the column order in TCONECTAR.
                if (c.moveToFirst()) {
                    sServidor[0] = c.getString(c.getColumnIndex("CONET_SERVFTP"));
                    iPuerto [0] = c.getInt(c.getColumnIndex("CONET_PUERTOFTP"));
                    sUsuario[0] =c.getString(c.getColumnIndex("CONET_USERFTP"));
                    sPassword[0]=c.getString(c.getColumnIndex("CONET_PASSFTP"));
                    bResultado= true;
                }
                else {
                    // Posted to the UI thread because this method is reached from worker threads.
                    runOnUiThread(new Runnable() { public void run() { Utilidad.Wait(Sincronizar.this, "No hay registros de servidor FTP"); } });
                    // Opens the FTP settings screen so the user can fill in the missing
                    // configuration.
                    Intent camb = new Intent(this, Conectarftp.class);
                    startActivity(camb);
                }

                c.close();
            } else {
                Utilidad.Wait(this, "No se pudo conectar a configuracion FTP");
            }
            // Closes the database on every path that got one.
            db.close();
        }
        catch (Exception ex)
        {
            Utilidad.Wait(this, "Error Datosftp: " + ex.getMessage());
        }

        finally {
            return bResultado ;
        }
    }

    /**
     * Writes the outgoing .SAM file in salida and zips it into the given .ZIP through
     * Archivos.Zip. Record writers run in a fixed order: collection headers, collection details,
     * order headers, then order details, client and order coordinates, stock counts and
     * no-purchase records. A false from any writer makes the result false, and a failure in either
     * of the first three skips the writers after it. The ZIP is still built whatever the writers
     * returned.
     */
    public boolean Preparar_Archivo(String spDirectorio, String sNombArch, String sNombTxt)
    {
        Log.e("Preparando archivo", "Inicio");
        boolean bResultado = false ;

        try
        {
            FileOutputStream fsalida ;
            Archivos unziparch ;
            File archins = null;
            BufferedWriter fichero = null;
            OutputStreamWriter archsalida;

            pDialog.setProgress(1);
            unziparch = new Archivos();
            archins = new File(spDirectorio, sNombTxt);
            pDialog.setProgress(2);
            Log.e("spDirectotio", spDirectorio+"/"+sNombTxt);
            // Truncates any existing .SAM of the same name before writing.
            fsalida = new FileOutputStream(spDirectorio+"/"+sNombTxt);
            pDialog.setProgress(3);
            archsalida = new OutputStreamWriter(fsalida);
            fichero = new BufferedWriter(archsalida);
            pDialog.setProgress(4);
            // Assumed true here; each failing writer below sets it back to false.
            bResultado = true ;
            pDialog.setProgress(5);
            //  Escribir los cobros
            Log.e("Escribir_CobEnc", "inicio");
            // The first three writers are chained, so a failed collection header stops both
            // collection details and orders.
            if (Escribir_CobEnc(fichero))
            {
                pDialog.setProgress(15);
                if (Escribir_CobDet(fichero))
                {
                    pDialog.setProgress(25);
                    if (Escribir_PedEnc(fichero))
                    {
                        pDialog.setProgress(35);
                        // From here each remaining writer runs regardless of the previous one's
                        // result, so one failure still lets the others add their lines.
                        if (Escribir_PedDet(fichero))
                        {
                            pDialog.setProgress(45);
                        }
                        else bResultado = false;
                        // Coordinates and the later record types are written even when order
                        // details failed.
                        if (Escribir_ClientesCoor(fichero))
                        {
                            pDialog.setProgress(55);
                        }
                        else bResultado = false;
                        if (Escribir_PedidosCoor(fichero))
                        {
                            pDialog.setProgress(65);
                        }
                        else bResultado = false;
                        if (Escribir_TomaInve(fichero))
                        {
                            pDialog.setProgress(75);
                        }
                        else bResultado = false;
                        if (Escribir_NoCompra(fichero))
                        {
                            pDialog.setProgress(77);
                        }
                        else
                        {
                            bResultado = false;
                        }
                    }
                    else
                    {
                        bResultado = false;
                    }
                } else {
                    bResultado = false;
                }
            }
            else
            {
                bResultado = false;
            }

            // The writer must be closed, flushing its buffer, before zipping, or the ZIP could
            // hold a truncated .SAM.
            fichero.close();
            archsalida.close();

            pDialog.setProgress(80);

            //  Comprimir archivo
            unziparch.Zip(spDirectorio + "/" + sNombTxt, spDirectorio + "/" + sNombArch);

            // Both names are used only for the log lines below.
            String lsNombSalida = spDirectorio + "/" + sNombTxt;
            String lsNombEntrada = spDirectorio + "/" + sNombArch;

            Log.e("Comprimiendo", lsNombSalida );
            Log.e("Comprimiendo", lsNombEntrada );

            pDialog.setProgress(90);

        }
        catch(Exception e)
        {
            lanzarNotificacion(this, "Gcom", "Error Preparar_Archivo: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber()) ;
            txtError.setText("Preparar_Archivo:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            Log.e("Preparar_Archivo: ", e.getMessage());
        }
        finally
        {
            return bResultado ;
        }
    }

    /**
     * Writes one "INSERT INTO TCOBROS_ENC" line per TCOBROS row. Text values are wrapped in double
     * quotes, the route code and "PENDIENTE" are added as vendor and status, and dates stored as
     * DD/MM/YYYY are reordered to YYYY-MM-DD. Any exception, such as a NULL in one of the
     * reordered date columns, makes it return false.
     */
    public boolean Escribir_CobEnc(BufferedWriter fich)
    {
        boolean bResultado = false ;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            // Reads through the shared DatabaseManager instance, which is closed again once the
            // rows are written.
            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();

            String Sql="";
            String Cadena="";
            //  Proceso de cobros
            Sql="SELECT COBRD_FECHACOB,COBRV_IDCLIENTE,COBRV_TIPODOCU,COBRV_NUMERO,COBRD_FECHVENC,COBRN_MONTO,COBRN_ABONOS,COBRD_FECHFACT,COBRN_MONTOEXT, COBRN_ABONOSEXT, COBRN_FACTOR, COBRD_FECHAFACTOR, COBRN_MONEXT, COBRV_COMENTARIO FROM TCOBROS" ;
            // The SELECT column order fixes the cursor indexes used below, from 0 to 13.
            c = db.rawQuery(Sql, null);

                // An empty table writes nothing and still returns true.
                if (c.moveToFirst())
                {
                    //Recorremos el cursor hasta que no haya más registros
                    do
                    {

                        String Registro ="";
                        String d = "\"";
                        String b = "-";
                        StringBuilder  cadena;


                        // The collection date only has its slashes turned into dashes; its field
                        // order is kept.
                        String sFechaBaja = c.getString(0);
                        cadena = new StringBuilder(d);
                        cadena.append(sFechaBaja.replace('/', '-'));
                        cadena.append(d);
                        sFechaBaja=cadena.toString();

                        Registro = Registro + sFechaBaja + ",";

                        // A NULL in these plain text columns is appended by StringBuilder as the
                        // four letters null inside the quotes.
                        sFechaBaja = c.getString(1);
                        cadena = new StringBuilder(d);
                        cadena.append(sFechaBaja);
                        cadena.append(d);
                        sFechaBaja=cadena.toString();

                        Registro = Registro + sFechaBaja + ",";

                        sFechaBaja = c.getString(2);
                        cadena = new StringBuilder(d);
                        cadena.append(sFechaBaja);
                        cadena.append(d);
                        sFechaBaja=cadena.toString();

                        Registro = Registro + sFechaBaja + ",";

                        sFechaBaja = c.getString(3);
                        cadena = new StringBuilder(d);
                        cadena.append(sFechaBaja);
                        cadena.append(d);
                        sFechaBaja=cadena.toString();

                        Registro = Registro + sFechaBaja + ",";

                        sFechaBaja = c.getString(4);
                        // substring(6), (3,5) and (0,2) take the year, month and day of DD/MM/YYYY
                        // and join them with "-" as YYYY-MM-DD; a value shorter than 10 characters
                        // throws and fails the whole writer.
                        sFechaBaja = sFechaBaja.substring(6) + b + sFechaBaja.substring(3,5) + b + sFechaBaja.substring(0,2);  // yyyy-MM-dd
                        cadena = new StringBuilder(d);
                        cadena.append(sFechaBaja);
                        cadena.append(d);
                        sFechaBaja=cadena.toString();

                        Registro = Registro + sFechaBaja + ",";

                        // Amounts are written as Java double text, for example 12.5 or 100.0.
                        double dNumero = c.getDouble(5);
                        Registro = Registro + dNumero + ",";

                        dNumero = c.getDouble(6);
                        Registro = Registro + dNumero + ",";

                        sFechaBaja = c.getString(7);
                        sFechaBaja = sFechaBaja.substring(6) + b + sFechaBaja.substring(3,5) + b + sFechaBaja.substring(0,2);  // yyyy-MM-dd
                        cadena = new StringBuilder(d);
                        cadena.append(sFechaBaja);
                        cadena.append(d);
                        sFechaBaja=cadena.toString();

                        Registro = Registro + sFechaBaja + ",";

                        // Vendedor y estado
                        Registro = Registro + d + sCodiRuta + d + ",";
                        // Vendor and status are inserted between the invoice date and the
                        // exchange-rate fields, matching the column list in the INSERT below.
                        Registro = Registro + d + "PENDIENTE" + d + ",";

                        dNumero = c.getDouble(8);
                        Registro = Registro + dNumero + ",";

                        dNumero = c.getDouble(9);
                        Registro = Registro + dNumero + ",";

                        dNumero = c.getDouble(10);
                        Registro = Registro + dNumero + ",";

                        sFechaBaja = c.getString(11);
                        sFechaBaja = sFechaBaja.substring(6) + b + sFechaBaja.substring(3,5) + b + sFechaBaja.substring(0,2);  // yyyy-MM-dd
                        cadena = new StringBuilder(d);
                        cadena.append(sFechaBaja);
                        cadena.append(d);
                        sFechaBaja=cadena.toString();

                        Registro = Registro + sFechaBaja + ",";

                        int iNumero = c.getInt(12);
                        Registro = Registro + iNumero + ",";

                        String sComen = c.getString(13);
                        // Newlines become spaces so each record stays on one line, and double
                        // quotes are doubled to survive inside the double-quoted value: He said
                        // "ok" becomes He said ""ok"".
                        if (sComen != null) {
                            sComen = sComen.replace('\n',' ').replace("\"", "\"\"");
                        }
                        else
                        {
                            sComen = "";
                        }

                        cadena = new StringBuilder(d);
                        cadena.append(sComen);
                        cadena.append(d);
                        sFechaBaja=cadena.toString();

                        Registro = Registro + sFechaBaja ;

                        // Sixteen target columns, in the same order as the values assembled above.
                        String sql = "INSERT INTO TCOBROS_ENC (COBRD_FECHACOB,COBRV_IDCLIENTE,COBRV_TIPODOCU,COBRV_NUMERO,COBRD_FECHVENC,COBRN_MONTO,COBRN_ABONOS,COBRD_FECHFACT,COBRV_CODIVEND,COBRV_STATUS,COBRN_MONTOEXT, COBRN_ABONOSEXT, COBRN_FACTOR, COBRD_FECHAFACTOR, COBRN_MONEXT, COBRV_COMENTARIO ) VALUES ";

                        cadena = new StringBuilder(sql);
                        cadena.append("(");
                        cadena.append(Registro);
                        cadena.append(")");

                        Cadena = cadena.toString();
                        Log.e("Cadena", Cadena);

                        //Escribir la linea
                        fich.newLine() ;
                        // A newline is written before each record, so the file starts with an
                        // empty line and ends without one.
                        fich.write(Cadena);
                        Registro="";
                    } while(c.moveToNext());
                }
            // Set only after every row was written without an exception.
            bResultado=true;
            db.close();
            c.close();
        }
        catch (Exception e){
            lanzarNotificacion(this, "Gcom", "Error Escribir_CobEnc: " + e.getMessage()) ;
            txtError.setText("Error Escribir_CobEnc:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            Log.e("Error Escribir_CobEnc", e.getMessage());
        }
        finally {
            return bResultado;
        }
    }

    /**
     * Writes one "INSERT INTO TCOBROS_REG" line per TCOBROS_DET row, following the same quoting
     * rules as the header writer. NULL document number and bank become empty quoted strings, and a
     * missing document date becomes "0000-00-00". Any exception makes it return false.
     */
    public boolean Escribir_CobDet(BufferedWriter fich)
    {
        boolean bResultado = false ;
        SQLiteDatabase db = null;
        Cursor c = null;

        try
        {
            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();

            //  Cobros detalle
            String Sql="";
            String Cadena="";

            // The SELECT order fixes cursor indexes 0 to 9 used below.
            Sql="SELECT CBROD_FECHA,CBROV_IDCLIENTE,CBROV_NUMDOC,CBROV_IDBANCO,CBROV_TIPOCOBR,CBROD_FECDOC,CBRON_MONTO,CBRON_MONTOEXT, CBRON_FACTOR, CBRON_MONEXT FROM TCOBROS_DET ";
            c = db.rawQuery(Sql, null);

            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do {

                    String Registro ="";
                    String d = "\"";
                    StringBuilder cadena;

                    String sFechaBaja = c.getString(0);
                    cadena = new StringBuilder(d);
                    cadena.append(sFechaBaja.replace('/', '-'));
                    cadena.append(d);
                    sFechaBaja = cadena.toString();

                    Registro = Registro + sFechaBaja + ",";

                    sFechaBaja = c.getString(1);
                    cadena = new StringBuilder(d);
                    cadena.append(sFechaBaja);
                    cadena.append(d);
                    sFechaBaja = cadena.toString();

                    Registro = Registro + sFechaBaja + ",";

                    // NULL here becomes an empty quoted value instead of the text null.
                    sFechaBaja = c.getString(2);
                    if (sFechaBaja == null) {
                        cadena = new StringBuilder(d);
                        cadena.append("");
                        cadena.append(d);
                        sFechaBaja = cadena.toString();
                    } else {
                        cadena = new StringBuilder(d);
                        // Double quotes inside the document number are doubled so the quoted value
                        // stays intact.
                        cadena.append(c.getString(2).replace("\"", "\"\""));
                        cadena.append(d);
                        sFechaBaja = cadena.toString();
                    }

                    Registro = Registro + sFechaBaja + ",";

                    sFechaBaja = c.getString(3);
                    if (sFechaBaja == null) {
                        cadena = new StringBuilder(d);
                        cadena.append("");
                        cadena.append(d);
                        sFechaBaja = cadena.toString();
                    } else {
                        cadena = new StringBuilder(d);
                        cadena.append(c.getString(3));
                        cadena.append(d);
                        sFechaBaja = cadena.toString();
                    }

                    Registro = Registro + sFechaBaja + ",";

                    sFechaBaja = c.getString(4);
                    cadena = new StringBuilder(d);
                    cadena.append(sFechaBaja);
                    cadena.append(d);
                    sFechaBaja = cadena.toString();

                    Registro = Registro + sFechaBaja + ",";

                    // Default for a NULL or empty document date; otherwise the stored value is
                    // kept with its slashes turned into dashes, without reordering.
                    sFechaBaja = d + "0000-00-00" + d;
                    if (c.getString(5) != null) {
                        Log.e("Fecha", c.getString(5));
                        if (!c.getString(5).isEmpty()) {
                            sFechaBaja = c.getString(5);
                            cadena = new StringBuilder(d);
                            cadena.append(sFechaBaja.replace('/', '-'));
                            cadena.append(d);
                            sFechaBaja = cadena.toString();
                            Log.e("Fecha", sFechaBaja);
                        }
                    }

                    Registro = Registro + sFechaBaja + ",";

                    // The amount is followed by vendor and status, then the exchange-rate fields,
                    // matching the INSERT column list.
                    double dNumero = c.getDouble(6);
                    Registro = Registro + dNumero + ",";

                    // Vendedor y estado
                    Registro = Registro + d + sCodiRuta + d + ",";
                    Registro = Registro + d + "PENDIENTE" + d + ",";

                    dNumero = c.getDouble(7);
                    Registro = Registro + dNumero + ",";

                    dNumero = c.getDouble(8);
                    Registro = Registro + dNumero + ",";

                    int iNumero = c.getInt(9);
                    Registro = Registro + iNumero;

                    // Twelve target columns in the same order as the values assembled above.
                    String sql = "INSERT INTO TCOBROS_REG (CBROD_FECHA,CBROV_IDCLIENTE,CBROV_NUMDOC,CBROV_IDBANCO,CBROV_TIPOCOBR,CBROD_FECDOC,CBRON_MONTO,CBROV_CODIVEND,CBROV_STATUS,CBRON_MONTOEXT, CBRON_FACTOR, CBRON_MONEXT) VALUES ";

                    cadena = new StringBuilder(sql);
                    cadena.append("(");
                    cadena.append(Registro);
                    cadena.append(")");

                    Cadena = cadena.toString();
                    Log.e("Cadena", Cadena);


                    //Escribir la linea
                    fich.newLine() ;
                    fich.write(Cadena);
                    Registro="";

                } while(c.moveToNext());
            }

            bResultado = true;
            c.close();
            db.close();
        }
        catch (Exception ex) {
            lanzarNotificacion(this, "Gcom", "Error Escribir_CobDet: " + ex.getMessage() + " "+ ex.getStackTrace()[0].getLineNumber()) ;
            txtError.setText("Error Escribir_CobDet:" + ex.getMessage() + " "+ ex.getStackTrace()[0].getLineNumber());
            Log.e("Error Escribir_CobDet", ex.getMessage());
        }
        finally{
            return bResultado;
        }
    }

    /**
     * Writes a statement updating tmovil with this device's ANDROID_ID for the current company and
     * route, then one "INSERT INTO TPEDIDOS_ENC" line for each TPEDIDOS_CAB row whose PREGV_ESTADO
     * is 'PROCESADO'. Each record adds status "PENDIENTE", the send time, the voucher, the route
     * code and the last-update date from LibBD.
     */
    public boolean Escribir_PedEnc(BufferedWriter fich)
    {
        boolean bResultado = false ;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            // The last-update date comes from LibBD; an empty value is replaced by a fixed default
            // timestamp, and both cases are wrapped in double quotes for the PEDID_FECHACTU field.
            String lsFecha = oLiBD.ObtenerFechaActualizacion(Sincronizar.this);
            if(lsFecha.isEmpty())
            {
                lsFecha = "\"2000-01-01 00:00:00\"";
            }
            else {
                lsFecha="\""+ lsFecha +"\"";
            }

            // ANDROID_ID of this device, sent so the server side can record which device the route
            // is using.
            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();

            String Sql="";
            String Cadena="";

            // Built with single quotes around the device id, company and route code.
            String movStr = "UPDATE tmovil SET movv_mac='" + android_id + "' WHERE codiempr='" + sCodiEmpre + "' AND " +
                    "movv_codivend='" + sCodiRuta + "'";

            // Written before any order lines, so it is the first statement after the opening empty
            // line of this section.
            fich.newLine() ;
            fich.write(movStr);
            //Proceso de pedidos
            Sql="SELECT PEDIV_NUMERO,PEDIV_IDCLIENTE,PEDID_FECHA,PEDIN_DIASCREDITO,PEDIV_IDDESGLOBAL,PEDIV_COMENTARIO,PEDIV_VOUCHER FROM TPEDIDOS_CAB WHERE TPEDIDOS_CAB.PREGV_ESTADO = 'PROCESADO'";
            // Only orders with PREGV_ESTADO 'PROCESADO' are sent.
            c = db.rawQuery(Sql, null);

            String Registro="";
            String d = "\"";

            if (c.moveToFirst())
            {
                //Recorremos el cursor hasta que no haya más registros
                do
                {
                    Registro ="";
                    String sFechaBaja = c.getString(0);
                    StringBuilder  cadena = new StringBuilder(d);
                    cadena.append(c.getString(0));
                    cadena.append(d);
                    sFechaBaja=cadena.toString();

                    Registro = Registro + sFechaBaja + ",";

                    sFechaBaja = c.getString(1);
                    cadena = new StringBuilder(d);
                    cadena.append(sFechaBaja);
                    cadena.append(d);
                    sFechaBaja=cadena.toString();

                    Registro = Registro + sFechaBaja + ",";

                    sFechaBaja = c.getString(2);
                    cadena = new StringBuilder(d);
                    cadena.append(sFechaBaja);
                    cadena.append(d);
                    sFechaBaja=cadena.toString();

                    Registro = Registro + sFechaBaja + ",";

                    // The credit days value is written unquoted as raw text; a NULL becomes the
                    // word null, which SQL reads as NULL.
                    String ndias =  c.getString(3);
                    Registro = Registro + ndias + ",";

                    String sDescGlobal =c.getString(4);
                    cadena = new StringBuilder(d);
                    cadena.append(sDescGlobal);
                    cadena.append(d);
                    sDescGlobal=cadena.toString();

                    Registro = Registro + sDescGlobal + ",";

                    String sComen = c.getString(5);

                    // Same newline and double-quote handling as for the collection comments.
                    if (sComen != null) {
                        sComen = sComen.replace('\n',' ').replace("\"", "\"\"");
                    }
                    else
                    {
                        sComen = "";
                    }

                    cadena = new StringBuilder(d);
                    cadena.append(sComen);
                    cadena.append(d);
                    sComen=cadena.toString();

                    Registro = Registro + sComen ;

                    Registro = Registro + "," + d + "PENDIENTE" + d ;

                    // The send time is taken for each row, so rows written across a second
                    // boundary carry different times.
                    Date date=new Date();
                    SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String lsFechaEnvio = dateformat.format(date);

                    cadena = new StringBuilder(d);
                    cadena.append(lsFechaEnvio);
                    cadena.append(d);
                    lsFechaEnvio=cadena.toString();

                    Registro = Registro + "," + lsFechaEnvio ;

                    String sVoucher = c.getString(6);

                    cadena = new StringBuilder(d);
                    // A NULL voucher becomes an empty quoted string, and inner double quotes are
                    // doubled.
                    cadena.append(sVoucher == null ? "" : sVoucher.replace("\"", "\"\""));
                    cadena.append(d);
                    sVoucher=cadena.toString();

                    Registro = Registro + "," + sVoucher ;

                    Registro = Registro + "," + d + sCodiRuta + d ;
                    // The last-update date closes the record, matching PEDID_FECHACTU at the end
                    // of the column list.
                    Registro = Registro + "," + lsFecha;

                    // Eleven target columns, in the order the values above were appended.
                    String sql = "INSERT INTO TPEDIDOS_ENC (PEDIV_NUMERO,PEDIV_IDCLIENTE,PEDID_FECHA,PEDIN_DIASCREDITO,PEDIV_IDDESGLOBAL,PEDIV_COMENTARIO,PEDIV_STATUS,PEDID_ENVIO,PEDIV_VOUCHER,PEDIV_CODIVEND,PEDID_FECHACTU) VALUES ";

                    cadena = new StringBuilder(sql);
                    cadena.append("(");
                    cadena.append(Registro);
                    cadena.append(")");

                    Cadena = cadena.toString();
                    Log.e("Cadena", Cadena);

                    //  Escribir la linea
                    fich.newLine() ;
                    fich.write(Cadena);
                    Registro="";
                } while(c.moveToNext());
            }

            c.close();
            db.close();
            bResultado=true;
        }
        catch (Exception e)
        {
            lanzarNotificacion(this, "Gcom", "Error Escribir_PedEnc: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber()) ;
            txtError.setText("Error Escribir_PedEnc:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            Log.e("Error Escribir_PedEnc", e.getMessage());
        }
        finally{
            return bResultado;
        }
    }

    /**
     * Writes one "INSERT INTO TPEDIDOS_REG" line per order line, joining TPEDIDOS_CAB with
     * TPEDIDOS_REG on the order number and keeping only 'PROCESADO' orders. Quantities, price,
     * discounts and tax are copied as raw text.
     */
    public boolean Escribir_PedDet(BufferedWriter fich)
    {
        boolean bResultado = false ;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();

            String Sql="";
            String Cadena="";

            //  Proceso de pedidos
            Sql="SELECT A.PEDIV_IDCLIENTE,PREGV_NUMERO,PEDID_FECHA,PREGV_IDPRODUCTO,PREGN_CAJAS,PREGN_UNIDADES,PREGN_PRECIO,PREGN_DESCUENTO,PREGN_IMPUESTO,PREGV_TIPOPRECIO,PREGN_DESCUENTO2 FROM TPEDIDOS_CAB A,TPEDIDOS_REG B WHERE A.PEDIV_NUMERO=B.PREGV_NUMERO AND A.PREGV_ESTADO = 'PROCESADO'";
            // Cursor indexes follow the SELECT order; index 10 is PREGN_DESCUENTO2.
            c = db.rawQuery(Sql, null);

            String Registro="";
            String d = "\"";
            String lsFecha;
            StringBuilder cadena;

            if (c.moveToFirst()) {
                //Recorremos el cursor hasta que no haya más registros
                do
                {
                    Registro ="";
                    String sFechaBaja = c.getString(0);
                    cadena = new StringBuilder(d);
                    cadena.append(sFechaBaja);
                    cadena.append(d);
                    sFechaBaja=cadena.toString();

                    Registro = Registro + sFechaBaja + ",";

                    sFechaBaja = c.getString(1);
                    cadena = new StringBuilder(d);
                    cadena.append(sFechaBaja);
                    cadena.append(d);
                    sFechaBaja=cadena.toString();

                    Registro = Registro + sFechaBaja + ",";

                    lsFecha = c.getString(2);
                    // Keeps the first 10 characters, the date part of a value such as "YYYY-MM-DD
                    // HH:mm:ss"; a shorter or NULL value throws and fails the writer.
                    lsFecha = lsFecha.substring(0,10);
                    cadena = new StringBuilder(d);
                    cadena.append(lsFecha);
                    cadena.append(d);
                    lsFecha=cadena.toString();

                    Registro = Registro + lsFecha + ",";

                    String lsCodigo = c.getString(3);
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + ",";

                    // Numeric fields are copied with getString, so their stored text form goes out
                    // unchanged, and a NULL appears as null.
                    String ncajas =  c.getString(4);
                    Registro = Registro + ncajas + ",";

                    String nunidades = c.getString(5);
                    Registro = Registro + nunidades + ",";

                    String nprecio =  c.getString(6);
                    Registro = Registro + nprecio + ",";

                    // Written as the first discount, followed by index 10 as the second and index
                    // 8 as the tax, to match PREGN_DESCUENTO1, PREGN_DESCUENTO2 and PREGN_IMPUESTO
                    // in the INSERT.
                    String nDescu =  c.getString(7);
                    Registro = Registro + nDescu + ",";

                    nDescu =  c.getString(10);
                    Registro = Registro + nDescu + ",";

                    String nImpues =  c.getString(8);
                    Registro = Registro + nImpues + ",";

                    lsFecha = c.getString(9);
                    cadena = new StringBuilder(d);
                    cadena.append(lsFecha);
                    cadena.append(d);
                    lsFecha=cadena.toString();

                    Registro = Registro + lsFecha ;

                    cadena = new StringBuilder(d);
                    cadena.append(sCodiRuta);
                    cadena.append(d);
                    Cadena = cadena.toString();

                    Registro = Registro + "," + Cadena;

                    // Twelve target columns; the vendor code is appended last.
                    String sql = "INSERT INTO TPEDIDOS_REG (PREGV_IDCLIENTE,PREGV_NUMERO,PREGD_FECHA,PREGV_IDPRODUCTO,PREGN_CAJAS,PREGN_UNIDADES,PREGN_PRECIO,PREGN_DESCUENTO1,PREGN_DESCUENTO2,PREGN_IMPUESTO,PREGV_TIPOPRECIO,PREGV_CODIVEND) VALUES ";

                    // The closing parenthesis is added in a second StringBuilder pass; the
                    // resulting line is the same as a single append.
                    cadena = new StringBuilder(sql);
                    cadena.append("(");
                    cadena.append(Registro);
                    Cadena = cadena.toString();

                    cadena = new StringBuilder(Cadena);
                    cadena.append(")");

                    Cadena = cadena.toString();
                    Log.e("Cadena", Cadena);

                    //Escribir la linea
                    fich.newLine() ;
                    fich.write(Cadena);
                    Registro="";

                }
                while(c.moveToNext());
            }

            c.close();
            db.close();
            bResultado =true;
        }
        catch (Exception e)
        {
            lanzarNotificacion(this, "Gcom", "Error Escribir_PedDet: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber()) ;
            txtError.setText("Error Escribir_PedDet:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            Log.e("Error Escribir_PedDet", e.getMessage());
        }
        finally{
            return bResultado;
        }
    }

    /**
     * Writes one "INSERT INTO TCOORCLIE" line per TCLIENTES row with CLIEN_ACT equal to "1",
     * giving the quoted client id, then longitude and latitude as raw text. Returns true unless an
     * exception occurs.
     */
    public boolean Escribir_ClientesCoor(BufferedWriter fich)
    {
        boolean bResultado = false;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            // Set before the query, so an empty result still counts as success.
            bResultado = true;
            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();

            String Cadena="";

            //  Coordenadas de clientes
            String Sql="SELECT CLIEV_IDCLIENTE,CLIEN_LONGITUD,CLIEN_LATITUD FROM TCLIENTES WHERE CLIEN_ACT=?";
            // Only rows whose CLIEN_ACT matches "1" are exported.
            c = db.rawQuery(Sql, new String[] { "1" });

            String d = "\"";
            StringBuilder cadena;

            if (c.moveToFirst())
            {
                Log.e("Coordenadas: ", "Si hay");
                //Recorremos el cursor hasta que no haya más registros
                do {
                    Cadena = c.getString(0);
                    cadena = new StringBuilder(d);
                    cadena.append(Cadena);
                    cadena.append(d);
                    Cadena=cadena.toString();

                    // The values are appended directly after the opening parenthesis of the VALUES
                    // list.
                    String sql = "INSERT INTO TCOORCLIE (COORV_IDCLIENTE,COORN_LONGITUD,COORN_LATITUD) VALUES (";
                    cadena = new StringBuilder(sql);
                    cadena.append(Cadena );
                    cadena.append(",");
                    // Longitude comes before latitude, matching COORN_LONGITUD then COORN_LATITUD.
                    cadena.append(c.getString(1));
                    sql = cadena.toString();
                    sql += "," ;

                    cadena = new StringBuilder(sql);
                    cadena.append(c.getString(2));
                    sql = cadena.toString();
                    sql += ")" ;

                    Cadena = sql ;

                    Log.e("Insertar coord: ", Cadena);

                    //Escribir la linea
                    fich.newLine() ;
                    fich.write(Cadena);
                }
                while(c.moveToNext());
            }
            else
            {
                Log.e("Coordenadas: ", "No hay");
            }
            c.close();
            db.close();
        }
        catch (Exception e)
        {
            bResultado = false;
            lanzarNotificacion(this, "Gcom", "Error Escribir_ClientesCoor: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber()) ;
            txtError.setText("Error Escribir_ClientesCoor:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            Log.e("Error Esc_ClientesCoor:", e.getMessage());
        }
        finally{
            return bResultado;
        }
    }

    /**
     * Writes one "INSERT INTO TPEDIDOS_COR" line per TPEDIDOS_COR row whose number differs from
     * the bound argument, with quoted number, client and date, raw latitude and longitude, and the
     * route code appended. Starts as true and becomes false only on an exception.
     */
    public boolean Escribir_PedidosCoor(BufferedWriter fich)
    {
        boolean bResultado = true;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();

            String Cadena="";

            //  Coordenadas de pedidos
            String Sql="SELECT PCORV_NUMERO,PCORV_CLIENTE,PCORD_FECHA,PCORN_LATITUD,PCORN_LONGITUD FROM TPEDIDOS_COR WHERE PCORV_NUMERO!=?";
            // The single bind argument filters on PCORV_NUMERO.
            c = db.rawQuery(Sql, new String[] { "" });

            String Registro="";
            String d = "\"";
            String lsFecha ;
            StringBuilder cadena;

            if (c.moveToFirst())
            {
                //Recorremos el cursor hasta que no haya más registros
                do
                {
                    Registro = "" ;
                    String lsNumero =c.getString(0);
                    cadena = new StringBuilder(d);
                    cadena.append(lsNumero);
                    cadena.append(d);
                    Cadena=cadena.toString();

                    Registro = Registro + Cadena + "," ;

                    lsFecha = c.getString(1);
                    cadena = new StringBuilder(d);
                    cadena.append(lsFecha);
                    cadena.append(d);
                    lsFecha=cadena.toString();

                    Registro = Registro + lsFecha + ",";

                    lsFecha = c.getString(2);
                    cadena = new StringBuilder(d);
                    cadena.append(lsFecha);
                    cadena.append(d);
                    lsFecha=cadena.toString();

                    Registro = Registro + lsFecha ;

                    // Latitude precedes longitude here, the reverse of the client coordinates
                    // writer, matching PCORN_LATITUD then PCORN_LONGITUD.
                    lsFecha = c.getString(3);
                    Registro = Registro + "," + lsFecha ;

                    lsFecha = c.getString(4);
                    Registro = Registro + "," + lsFecha ;

                    cadena = new StringBuilder(d);
                    cadena.append(sCodiRuta);
                    cadena.append(d);
                    Cadena = cadena.toString();

                    Registro = Registro + "," + Cadena;

                    // Six target columns; the route code fills PCORV_CODIVEND.
                    String sql = "INSERT INTO TPEDIDOS_COR (PCORV_NUMERO,PCORV_CLIENTE,PCORD_FECHA,PCORN_LATITUD,PCORN_LONGITUD,PCORV_CODIVEND) VALUES ";

                    cadena = new StringBuilder(sql);
                    cadena.append("(");
                    cadena.append(Registro);
                    Cadena = cadena.toString();

                    cadena = new StringBuilder(Cadena);
                    cadena.append(")");

                    Cadena = cadena.toString();

                    //Escribir la linea
                    fich.newLine() ;
                    fich.write(Cadena);
                } while(c.moveToNext());
            }
            c.close();
            db.close();
        }
        catch (Exception e) {
            bResultado = false;
            lanzarNotificacion(this, "Gcom", "Error Escribir_PedidosCoor: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber()) ;
            txtError.setText("Error Escribir_PedidosCoor:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            Log.e("Error Esc_PedidosCoor", e.getMessage());
        }
        finally
        {
            return bResultado;
        }
    }

    /**
     * Writes one "INSERT INTO TINVTOMA" line per TTOMAINVE row, prefixed with the quoted route
     * code as vendor. Starts as true and becomes false only on an exception.
     */
    public boolean Escribir_TomaInve(BufferedWriter fich)
    {
        boolean bResultado = true;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();

            String Sql="";
            String Cadena="";

            //  Proceso de toma de inventario
            Sql="SELECT * FROM TTOMAINVE";
            // SELECT * makes the output depend on TTOMAINVE's physical column order: indexes 0 to
            // 4 are written as client, product, date, boxes and units.
            c = db.rawQuery(Sql, null);

            String Registro="";
            String d = "\"";
            StringBuilder cadena;

            if (c.moveToFirst())
            {
                //Recorremos el cursor hasta que no haya más registros
                do
                {
                    Registro = "" ;
                    // The vendor value is the route code, not a column of the table.
                    String lsCodigo =sCodiRuta;
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + ",";

                    lsCodigo =c.getString(0);
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + ",";

                    lsCodigo =  c.getString(1);
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + "," ;

                    lsCodigo = c.getString(2);
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + ",";

                    // Boxes and units are written unquoted.
                    Registro = Registro + c.getString(3) + ",";

                    Registro = Registro + c.getString(4);

                    // Six target columns, in the order the values above were appended.
                    String sql = "INSERT INTO TINVTOMA (tinv_idvendedor,tinv_idcliente,tinv_idproducto,tind_fecha,tinn_cajas,tinn_unidades) VALUES (";

                    cadena = new StringBuilder(sql);
                    cadena.append(Registro);
                    Cadena = cadena.toString();

                    cadena = new StringBuilder(Cadena);
                    cadena.append(")");

                    Cadena = cadena.toString();
                    Log.e("Cadena", Cadena);

                    //Escribir la linea
                    fich.newLine() ;
                    fich.write(Cadena);
                    Registro="";
                } while(c.moveToNext());
            }
            c.close();
            db.close();
        }
        catch (Exception e)
        {
            bResultado = false;
            lanzarNotificacion(this, "Gcom", "Error Escribir_TomaInve: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber()) ;
            txtError.setText("Error Escribir_TomaInve:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            Log.e("Error Escribir_TomaInve", e.getMessage());
        }
        finally
        {
            return bResultado;
        }
    }

    /**
     * Writes one "INSERT INTO tnocompra_reg" line per TNOCOMPRA_REG row, prefixed with the quoted
     * route code. Starts as true and becomes false only on an exception.
     */
    public boolean Escribir_NoCompra(BufferedWriter fich)
    {
        boolean bResultado = true;
        SQLiteDatabase db = null;
        Cursor c = null;
        try
        {
            DatabaseManager.initializeInstance(getApplicationContext());
            db = DatabaseManager.getInstance().getReadableDatabase();

            String Sql="";
            String Cadena="";

            //  Proceso de no compra
            Sql="SELECT * FROM TNOCOMPRA_REG";
            // SELECT * makes the output depend on TNOCOMPRA_REG's column order, and the indexes
            // below are reordered to fit the target list.
            c = db.rawQuery(Sql, null);

            String Registro="";
            String d = "\"";
            StringBuilder cadena;


            if (c.moveToFirst())
            {
                //Recorremos el cursor hasta que no haya más registros
                do
                {
                    Registro = "" ;
                    String lsCodigo =sCodiRuta;
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + ",";

                    // Index 1 is written as the client id and index 0 as the date, so the first
                    // two columns are swapped relative to the table order.
                    lsCodigo =c.getString(1);
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + ",";

                    // Index 0 fills nocd_fecha.
                    lsCodigo =  c.getString(0);
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + "," ;

                    lsCodigo = c.getString(2);
                    cadena = new StringBuilder(d);
                    cadena.append(lsCodigo);
                    cadena.append(d);
                    lsCodigo=cadena.toString();

                    Registro = Registro + lsCodigo + ",";

                    Registro = Registro + c.getString(3) + ",";

                    Registro = Registro + c.getString(4);

                    // Index 2 fills nocv_idnocomp, and indexes 3 and 4 fill latitude and longitude
                    // unquoted.
                    String sql = "INSERT INTO tnocompra_reg (nocv_idvendedor,nocv_idcliente,nocd_fecha,nocv_idnocomp,nocn_latitud,nocn_longitud) VALUES (";

                    cadena = new StringBuilder(sql);
                    cadena.append(Registro);
                    Cadena = cadena.toString();

                    cadena = new StringBuilder(Cadena);
                    cadena.append(")");

                    Cadena = cadena.toString();

                    //Escribir la linea
                    fich.newLine() ;
                    fich.write(Cadena);
                    Registro="";
                } while(c.moveToNext());
            }
            c.close();
            db.close();
        }
        catch (Exception e)
        {
            bResultado = false;
            lanzarNotificacion(this, "Gcom", "Error Escribir_NoCompra: " + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber()) ;
            txtError.setText("Error Escribir_NoCompra:" + e.getMessage() + " "+ e.getStackTrace()[0].getLineNumber());
            Log.e("Error Escribir_NoCompra", e.getMessage());
        }
        finally
        {
            return bResultado;
        }
    }

    /**
     * Deletes every .SAM and .CVS file, matched case-sensitively on the extension, directly inside
     * entrada, leaving ZIPs and other files in place. If entrada does not exist, listFiles returns
     * null and the exception is only logged.
     */
    public boolean EliminarAnteriores()
    {
        boolean bResultado = false ;

        try
        {
            String sNombreArchivo ;
            File origen = new File(sDireLocalEntrada);

            // Names are collected first and deleted in a second pass.
            File[] archivos = origen.listFiles();
            String sArchivos[] = new String[archivos.length+1];

            int x = 0;
            for (File archivo : archivos)
            {
                sNombreArchivo = archivo.getName();
                sNombreArchivo = sNombreArchivo.trim();

                // x ends as the number of entries, which bounds the deletion loop.
                sArchivos[x]=sNombreArchivo;
                x = x + 1;
            }

            String sRutaArchivo ;
            for(int y=0;y<x;y++)
            {
                sRutaArchivo=sDireLocalEntrada+"/"+sArchivos[y];
                // Only files, not folders, with these endings are removed.
                if(sRutaArchivo.endsWith(".SAM") || sRutaArchivo.endsWith(".CVS") )
                {
                    File file = new File(sRutaArchivo);
                    if (file.isFile())
                    {
                        if (file.exists())
                        {
                            file.delete();
                            Log.e("Archivo Eliminado", sRutaArchivo);
                        }
                    }
                }
            }
        }
        catch(Exception e){
            Log.e("Error: ", e.getMessage());
        }
        finally {
            return bResultado ;
        }
    }

    /**
     * Posts a status notification under the fixed id 1, so each call replaces the previous one and
     * only the latest status is visible. Before Android O it builds without a channel; from O on
     * it first makes sure the "NOTIFY_CHANNEL" channel exists.
     */
    private void lanzarNotificacion(Context context, String pTitulo, String pMensaje) {
        // Pre-O path: NotificationCompat without a channel id.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Notification noti = new Notification(android.R.drawable.ic_menu_agenda, pTitulo, System.currentTimeMillis());

            NotificationManager mn = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The one shown uses the app icon and the given title and text.
            Notification notificacion = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ixmeza)
                    .setContentTitle(pTitulo).setContentText(pMensaje).build();
            // Auto-cancel removes the notification when the user taps it.
            notificacion.flags |= Notification.FLAG_AUTO_CANCEL;
            // The same id as the O path, so both branches replace each other's notifications.
            mn.notify(1, notificacion);
        }
        else {
            // Creating the channel on every call works because recreating an existing channel with
            // the same values makes no changes.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "NOTIFY_CHANNEL";
                String channelName = "Canal de Notificaciones";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Default importance for the channel.
                makeNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            }

            String channelId = "NOTIFY_CHANNEL";

            // The builder's channel id must equal the one registered just above, or Android O and
            // later drop the notification.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ixmeza)
                    .setContentTitle(pTitulo)
                    .setContentText(pMensaje)
                    .setNumber(3);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 again, replacing the previous status notification.
            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    /**
     * Registers a notification channel; NotificationChannel exists only from API level O, and it
     * is called only from lanzarNotificacion's O-and-later branch.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void makeNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is what lanzarNotificacion passes to NotificationCompat.Builder.
        notificationManager.createNotificationChannel(channel);
    }

}
