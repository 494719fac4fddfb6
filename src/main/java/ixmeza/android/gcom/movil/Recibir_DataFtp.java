/*
 * Downloads a route's ZIP package from an FTP server into the app's private files/entrada folder
 * while a horizontal progress dialog is shown. onCreate builds the dialog and starts the
 * Actualizar_Progreso task. The task's doInBackground reads the route code from TIDENTIFICAR
 * (Obtener_Ruta), then the FTP host, port, user, password and company code from TCONECTAR and
 * TINSTALAR (Datosftp), and makes sure the local folder exists (Directorio_Entrada). Only then
 * does it connect, list the remote folder and copy the file. The connection settings pass from
 * Datosftp to doInBackground through fields of the task, so Datosftp must run before connect.
 * onPostExecute shows a toast only when the download succeeded.
 */
package ixmeza.android.gcom.movil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class Recibir_DataFtp extends Activity {
    /**
     * Activity context that the inner task uses for database access, file paths and messages.
     */
    Context xContexto=this;
    /**
     * Created in onCreate before the task starts; onPreExecute shows it and onProgressUpdate moves
     * it, so it must exist before execute is called.
     */
    ProgressDialog pDialog;

    /**
     * Single bind value for the placeholder in Obtener_Ruta's query, so that query returns rows
     * whose IDENT_NOMBRE differs from args[0].
     */
    String[] args = new String[]{""};


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Progress runs on a 0 to 100 scale, but the task only publishes steps 1, 2 and 3, so the
        // bar marks the stage reached rather than bytes transferred.
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMessage("Transfiriendo....");
        // Cancelable, so pressing back cancels the task through the listener set in onPreExecute.
        pDialog.setCancelable(true);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.setIcon(R.drawable.ixmeza);
        final Actualizar_Progreso tarea = new Actualizar_Progreso();
        // With no arguments, params in doInBackground is empty, so the remote folder prefix is
        // empty and the remote folder equals the route code.
        tarea.execute(); //no enviamos nada al doInBackground

    }

    /**
     * Runs the whole download off the UI thread; the type arguments are an optional remote folder
     * prefix, the progress step number and the success flag handed to onPostExecute.
     */
    class Actualizar_Progreso extends AsyncTask<String, Integer, Boolean>
    {
        /**
         * Host, port, user and password live in element 0 of one-element arrays; Datosftp fills
         * them and doInBackground reads them. The port starts at the FTP default of 21 and is
         * replaced by CONET_PUERTOFTP.
         */
        final String[] sServidor = new String[]{""};
        final int[] iPuerto = new int[]{FTP.DEFAULT_PORT};
        final String[] sUsuario = new String[]{""};
        final String[] sPassword = new String[]{""};
        /**
         * Company code from TINSTALAR, the first part of the remote file name; it stays empty if
         * TINSTALAR has no rows.
         */
        String sCodiEmpre = "";
        Utiles Utilidad=new Utiles();
        /**
         * Remote folder, built in doInBackground as prefix plus route code; sCodiRuta is set by
         * Obtener_Ruta.
         */
        String sDirectorioRemoto = "";
        String sCodiRuta,codiempr,codidist,codiinsta;


        /**
         * Runs on the UI thread before doInBackground: it resets and shows the dialog and makes
         * cancelling the dialog cancel this task with interruption, after which onPostExecute is
         * not called.
         */
        protected void onPreExecute()
        {
            pDialog.setProgress(0);
            pDialog.show();
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    //para cancelar el asynctask
                    Actualizar_Progreso.this.cancel(true);
                }
            });
        }
        /**
         * Steps run in order: route code, FTP settings, local folder, connect, list, download. Any
         * failed step leaves bResultado false. Because of the return inside finally, the method
         * always returns bResultado, even when an unchecked exception was thrown.
         */
        protected Boolean doInBackground(String... params)
        {
            boolean bResultado = false;

            try
            {
                // Without a route code there is nothing to name the folder or file after, so every
                // later step is skipped.
                if(Obtener_Ruta())
                {
                    // Prefijo opcional del directorio remoto
                    String sPrefijo = params.length > 0 ? params[0] : "";
                    Log.e("parametros",sPrefijo);
                    // With the empty prefix from onCreate and a route code of R5, the remote
                    // folder is R5.
                    sDirectorioRemoto = sPrefijo + sCodiRuta;

                    // From Honeycomb on, StrictMode rejects network calls on the main thread; this
                    // relaxes the policy for the calling thread only, which here is the task's
                    // worker thread.
                    if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
                    {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }

                    publishProgress(1);

                    // Created before the settings are read, but only connected once Datosftp and
                    // Directorio_Entrada both succeed.
                    FTPClient clienteFtp = new FTPClient();

                    if(Datosftp())
                    {
                        Log.e("Descargarftp","decargando");
                        publishProgress(2);

                        // For example, company 01 and route R5 give 01GCOMR5.ZIP; the same name is
                        // used remotely and in files/entrada.
                        String sNombreArchivoRemoto = sCodiEmpre + "GCOM" + sCodiRuta + ".ZIP";

                        String sRutaRemota=sDirectorioRemoto + "/" + sNombreArchivoRemoto;
                        String sRuta = xContexto.getFilesDir().getAbsolutePath() + "/entrada";

                        String sArchivo = xContexto.getFilesDir().getAbsolutePath()+"/entrada/" + sNombreArchivoRemoto;

                        publishProgress(3);
                        FileOutputStream fos;
                        BufferedOutputStream out;
                        // If the folder can neither be found nor created, no connection is made
                        // and the result stays false.
                        if(Directorio_Entrada(sRuta))
                        {

                            // connect and login can throw IOException, which is caught below and
                            // leaves the result false.
                            clienteFtp.connect(sServidor[0], iPuerto[0]);
                            Log.e("Login",sServidor[0]+"-"+iPuerto[0]);
                            boolean login = clienteFtp.login(sUsuario[0], sPassword[0]);

                            if (!login)
                            {
                                clienteFtp.logout();
                            }

                            // The reply code of the last command sent chooses between the download
                            // branch and the disconnect branch; only 2xx replies count as positive
                            // completion.
                            int replay = clienteFtp.getReplyCode();

                            if (FTPReply.isPositiveCompletion(replay))
                            {
                                Log.e("Login", "Conectado a ftp");
                                // Any earlier copy of the package is deleted first, so the
                                // download starts from an empty file.
                                File file = new File(sRuta, sNombreArchivoRemoto);
                                if (file.exists())
                                {
                                    file.delete();
                                }

                                // Passive mode makes the client open the data connection, and
                                // binary type keeps the ZIP bytes unchanged; both are set before
                                // listing and retrieving.
                                clienteFtp.enterLocalPassiveMode();
                                clienteFtp.setFileType(FTP.BINARY_FILE_TYPE);
                                // Whether the folder exists is judged by the listing that follows:
                                // an empty list reports Directorio no encontrado.
                                clienteFtp.changeWorkingDirectory(sDirectorioRemoto);
                                FTPFile[] files = clienteFtp.listFiles();
                                Log.e("Longitud",String.valueOf(files.length));
                                if(files.length>0)
                                {
                                    String[] nombresfilesremotos;
                                    // A second listing supplies plain names; the loop compares
                                    // each with the expected file name, and a match only sets
                                    // encontrado, so every name is still logged.
                                    nombresfilesremotos = clienteFtp.listNames();
                                    boolean encontrado = false;

                                    for(int i=0; i < files.length;i++)
                                    {
                                        if (sNombreArchivoRemoto.equals(nombresfilesremotos[i]))
                                        {
                                            Log.e("Archivo Econtrado ",nombresfilesremotos[i]);
                                            encontrado=true;
                                        }else
                                        {
                                            Log.e("Archivo nombre ",nombresfilesremotos[i]);
                                        }
                                    }

                                    if(encontrado)
                                    {
                                        Log.e("Archivo remoto ",sRutaRemota);
                                        // Retrieves by bare name, relative to the working
                                        // directory set above; sRutaRemota is only logged.
                                        InputStream input = clienteFtp.retrieveFileStream(sNombreArchivoRemoto);
                                        File archivo = new File(sArchivo);
                                        Log.e("Archivo local ",sArchivo);
                                        fos = new FileOutputStream(archivo);
                                        out = new BufferedOutputStream(fos, 1024);

                                        // Copies in chunks of up to 1024 bytes until read returns
                                        // -1 at end of stream; a 2500-byte file can arrive as
                                        // 1024, 1024 and 452 bytes.
                                        byte[] buffer = new byte[1024];
                                        int leido;
                                        while( (leido = input.read(buffer, 0, 1024)) >=0 )
                                        {
                                            out.write(buffer, 0, leido);
                                        }

                                        // Closing the buffered stream flushes its last bytes and
                                        // closes fos with it.
                                        out.close();
                                        input.close();

                                        Log.e("bajando ","Archivo copiado");
                                        // The success message is posted to the UI thread, and the
                                        // result becomes true only after the file is fully
                                        // written.
                                        runOnUiThread(new Runnable() { public void run() { Utilidad.Mensaje(xContexto, "Archivo Descargado"); } });
                                        bResultado = true;
                                    }
                                    else
                                    {
                                        bResultado = false;
                                        Log.e("Archivo no Econtrado ",sNombreArchivoRemoto + encontrado);
                                        Utilidad.Mensaje(xContexto,"Archivo no encontrado");
                                    }
                                }
                                else
                                {
                                    bResultado = false;
                                    Log.e("Directorio no encontrado ",sDirectorioRemoto);
                                    Utilidad.Mensaje(xContexto,"Directorio no encontrado");
                                }
                            }else
                            {
                                // Disconnecting here means the cleanup below finds the client
                                // disconnected and skips it.
                                clienteFtp.disconnect();
                                bResultado = false;
                                Utilidad.Mensaje(xContexto,"No se pudo conectar al Servidor FTP");
                            }

                            // Logs out and disconnects after either branch; a failure here is only
                            // printed and does not change the result.
                            try
                            {
                                if(clienteFtp.isConnected())
                                {
                                    clienteFtp.logout();
                                    clienteFtp.disconnect();
                                }
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (SocketException e)
            {
                // SocketException is a subclass of IOException, so its handler has to come first;
                // both only print the trace and keep whatever bResultado held.
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }finally
            {
                return bResultado;
            }
        }
        /**
         * Runs on the UI thread for each publishProgress call and moves the bar to that step.
         */
        protected void onProgressUpdate(Integer... valores)
        {
            pDialog.setProgress(valores[0]);

        }
        /**
         * Failures were already reported from doInBackground, so only success gets a toast here.
         */
        protected void onPostExecute(Boolean result)
        {

            if(result)
            {
                Toast.makeText(xContexto,"Listo!", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Reads the FTP settings from the first TCONECTAR row into the element-0 fields and the
         * company code from the first TINSTALAR row into sCodiEmpre. Returns true once a TCONECTAR
         * row exists, even when TINSTALAR is empty and only a message is shown. An exception is
         * logged and leaves the result false.
         */
        public boolean Datosftp()
        {

            boolean bResultado = false;
            Log.e("Datosftp","Datos ftp");
            // The shared manager is initialized with this context before a manager is created and
            // opened; the finally block closes it on every path.
            DatabaseManager.initializeInstance(xContexto);
            DatabaseManager DB = new DatabaseManager();
            SQLiteDatabase SqlLite = DB.openDatabase();
            try
            {
                if(SqlLite != null)
                {
                    String query = "SELECT * FROM TCONECTAR";
                    Cursor c = SqlLite.rawQuery(query, null );
                    Log.e("Datosftp","conectar");
                        if(c.moveToFirst())
                        {
                            sServidor[0] = c.getString(c.getColumnIndex("CONET_SERVFTP"));
                            iPuerto[0] = c.getInt(c.getColumnIndex("CONET_PUERTOFTP"));
                            sUsuario[0] = c.getString(c.getColumnIndex("CONET_USERFTP"));
                            sPassword[0] = c.getString(c.getColumnIndex("CONET_PASSFTP"));

                            Cursor cInstalar = SqlLite.rawQuery("SELECT * FROM TINSTALAR", null );
                            Log.e("Datosftp","instalar");
                            if(cInstalar.moveToFirst())
                            {
                                 sCodiEmpre = cInstalar.getString(cInstalar.getColumnIndex("INSTT_CODIEMPR"));
                                 Log.e("Datosftp","Todo bien");
                            }else{
                                Utilidad.Mensaje(xContexto, "No hay registros de servidor FTP");
                            }

                            bResultado = true;
                        }else
                        {
                            Utilidad.Mensaje(xContexto, "No hay registros de servidor FTP");
                        }
                }else
                {
                    Utilidad.Mensaje(xContexto, "No se pudo conectar a configuracion FTP");
                }
            }catch(Exception e)
            {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }finally
            {
                // A NullPointerException while closing is only logged, so the computed result is
                // still returned.
                try
                {
                    DB.closeDatabase();
                }catch(NullPointerException e)
                {
                    e.printStackTrace();
                    Log.e("Error",e.getMessage());
                }
            }
            if (bResultado)
                Log.e("Datosftp retorno","true");
            else
                Log.e("Datosftp retorno","False");
                return bResultado;
        }
        /**
         * Returns true when the path already exists or mkdirs creates it along with any missing
         * parents, and false when creation fails. The return inside finally makes false the result
         * of any exception.
         */
        public boolean Directorio_Entrada(String sRuta)
        {

            boolean creado = false;
            try{
                File dir = new File(sRuta);
                if(!dir.exists())
                {
                    if(dir.mkdirs())
                    {
                        creado = true;
                        Log.e("Enviar ","Directorio Entrada creado");
                    }
                    else
                    {
                        Log.e("Enviar ","Error creando directorio de Entrada");
                    }
                }else
                {
                    creado=true;
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }finally
            {
                return creado;
            }
        }


        /**
         * Stores in sCodiRuta the IDENT_CODIGO of the first TIDENTIFICAR row whose IDENT_NOMBRE
         * differs from args[0]; that code later names both the remote folder and the file. Returns
         * false, after a message, when no row matches or the database cannot be opened.
         */
        public boolean Obtener_Ruta()
        {

            boolean bResultado = false;
            Log.e("Obtener Ruta","Obtener ruta");
            DatabaseManager.initializeInstance(getApplicationContext());
            DatabaseManager DB=new DatabaseManager();
            SQLiteDatabase db = DB.openDatabase();
            try
            {
                String sql = "";
                if(db != null)
                {
                    sql = "SELECT IDENT_CODIGO FROM TIDENTIFICAR WHERE IDENT_NOMBRE!=?";
                    Cursor c = db.rawQuery(sql, args);
                    Log.e("Obtener Ruta ","conectar");
                    if (c.moveToFirst())
                    {
                        sCodiRuta = c.getString(0);
                        bResultado = true;
                        Log.e("Obtener Ruta ",sCodiRuta + " ter ter ter");
                    }
                    else
                    {
                        Utilidad.Mensaje(xContexto,"No hay registros de Identificacion");
                    }
                }
                else
                {
                    Utilidad.Mensaje(xContexto,"Eviar ftp.Obtener ruta! nose pudo conectar a bd");
                }
            }catch(Exception e)
            {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }finally
                {
                try
                {
                    DB.closeDatabase();
                }catch(NullPointerException e)
                {
                    e.printStackTrace();
                    Log.e("Error",e.getMessage());
                }
            }
            Log.e("Obtener Ruta ", String.valueOf(bResultado));
            return bResultado;
        }
    }
}
