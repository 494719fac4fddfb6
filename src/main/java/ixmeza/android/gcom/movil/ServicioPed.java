package ixmeza.android.gcom.movil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Servicio que genera periódicamente el archivo de envío (cobros, pedidos, coordenadas
 * y toma de inventario) y lo sube por FTP.
 */
public class ServicioPed extends Service {

      /**
       * Intervalo entre envíos en milisegundos; se recalcula en BusCnf.
       * Si queda en 0 o menos, el servicio se detiene.
       * */
       private static long INTERVALO2 = 60000;//intervalo de 1 minuto

       private Timer timer = new Timer();
       Timer timer2;
       TimerTask timerTask;
       MyTask myTask; // Object of class MyTask.

       private Thread workerThread = null;


      /**
       * Server, port, user, password
       * */
       final String[] sServidor = { "" };
       final int[] iPuerto = { FTP.DEFAULT_PORT };
       final String[] sUsuario = { "" };
       final String[] sPassword = { "" };

       /**
        *This instance of the class Utiles
        * */
        Utiles oUtilidad = new Utiles(); //Objeto de clase Utilidades

       /**
        * Acceso a la base de datos local
        * */
       LibBD oLibBD = new LibBD();

        /**
         *Ruta local de entrada
         * */
        String sDireLocalEntrada="";

        String sCodiEmpre  = ""; //Codigo de empresa
        String sCodiRuta   = ""; //Codigo de ruta
        String sDirectorioRemoto =""; //Directorio en el servidor, incluye el código del vendedor para que se complemente con el nombre del archivo
        String[] args = {""};      //Argumento vacío para la consulta de configuración FTP

        final Handler handler = new Handler();

       /**
        * Instancia activa del servicio
        * */
        private static ServicioPed instance = null;

       /**
        * Check the status of service
        * */
       public static boolean isRunning() {
           Log.e("Servicio isRunning",""+ (instance != null));
           return instance != null;
       }

       /**
        * Constructor of class ServicioPed, in this get the code of the company and the code seller
        * */
        public ServicioPed(){

          sCodiEmpre    =  oLibBD.ObternerCodigoEmpresa(ServicioPed.this);  //Obtener codigo de la empresa
          sCodiRuta	    =  oLibBD.ObternerCodigoVendedor(ServicioPed.this);//Obtener codigo del vendedor
          sDirectorioRemoto= "/VEND_" + sCodiRuta;//formato del nombre de la carpeta en el ftp

        }//ServicioPed

        /**
         * When you create this service is launched
         * */
       @Override
       public void onCreate() {
           Log.e("Servicio onCreate","Servicio creado");
           instance = this;
           myTask = new MyTask();//This object excute the AsyncTask MyTask
       }//onCreate

        /**
         * Inicia la tarea de envío
         * */
       @Override
       public int onStartCommand(Intent intent, int flags, int startId) {
           Log.e("Servicio onStartCommand","Servicio Iniciado");

           this.myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

           return START_STICKY;
       }//onStartCommand

        /**
         * Destroy the service
         * */
       @Override
        public void onDestroy() {
            super.onDestroy();
            Log.e("Servicio onDestroy","Servicio destruido");
            instance = null;
            myTask.cancel(true);

        }//onDestroy

        /**
         * The service does not allow binding
         */
       @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * The class extends from AsyncTask and override the methods onPreExecute,
         * doInBackground and onCancelled
         * */
       private class MyTask extends AsyncTask<String, String, String> {

            /**
             * This variable is a stop of the loop in the method doInBackground
             * */
            private boolean cent;

             @Override
            protected void onPreExecute() {
                 super.onPreExecute();
                 cent = true;
             }//onPreExecute


            @Override
            protected String doInBackground(String... params) {
                                    while (cent){
                                        try {

                                                /**
                                                 * Lee el intervalo configurado; si se obtuvo, espera y envía
                                                 * */
                                                if( BusCnf() == true ){

                                                        /**
                                                         * With a positive interval it sleeps and then sends the ZIP file
                                                         * */
                                                        if (INTERVALO2 > 0){

                                                            Log.e("doInBackground","Durmiendo por: " + String.valueOf(INTERVALO2));
                                                            try {

                                                                Thread.sleep( INTERVALO2 );

                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                                return null;
                                                            }

                                                            Log.e("doInBackground","Desperto");

                                                                      lanzarNotificacion(ServicioPed.this,"Gcom", "Inicio de envío de pedidos");

                                                                            sCodiEmpre	=  oLibBD.ObternerCodigoEmpresa(getApplicationContext());//Obtener codigo de la empresa
                                                                            sCodiRuta	=  oLibBD.ObternerCodigoVendedor(getApplicationContext());//Obtener codigo del vendedor
                                                                            sDirectorioRemoto= "/VEND_" + sCodiRuta;//formato del nombre de la carpeta en el ftp
                                                                            Enviar_Data();//Llamado al metodo

                                                        }else{
                                                            cent = false;
                                                            lanzarNotificacion(ServicioPed.this,"Gcom", "Servicio de pedidos detenedido");
                                                            this.cancel(true);
                                                        }//
                                                }else cent = false;//BusCnf

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                }//

                return null;
            }//doInBackground

            @Override
            protected void onCancelled() {
                super.onCancelled();
                cent = false;
                Log.e("Cancelado","True");
            }//onCancelled

        }//MyTask


      /**
       * This methods finalize the timer2
       * */
      public void stoptimertask() {

            try {
                           Log.e("Status Servicio", "stoptimertask");
                            if (timer2 != null) {
                                  timer2.cancel();
                                  timer2 = null;
                            }//if timer
            }catch (Exception e){
                Log.e("Error stoptimertask: ",e.getMessage());
            }//catch

      }

    /**
     * Lee el intervalo de envío automático configurado (en minutos)
     * */
    public boolean  BusCnf(){
        boolean bResultado 		= false;
        try {

                try {

                    INTERVALO2 = oLibBD.PedAutomatico(this) * 60 * 1000;//minutos a milisegundos
                    Log.e("Intervalo", String.valueOf(INTERVALO2));
                    bResultado = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Error BusCnf", e.getMessage());
                }//catch

        } finally {

        }//finally

        return bResultado;

    }//BusCnf

    /**
     * Prepara el archivo de datos, lo comprime y lo envía por FTP
     * */
    public boolean Enviar_Data(){

        lanzarNotificacion(ServicioPed.this, "Gcom", "Inicio de envío");

        Date dActual = new Date();
        SimpleDateFormat fmtHora = new SimpleDateFormat("HHmmss");
        String sHora = fmtHora.format(dActual);

        boolean br = false;
        String spDirectotio = "";
        String spDirectotioFinal = "";

        /**El formato el archivo txt ( SAM)Ej. 414SIST1001_103401.SAM*/
        String sNombreArchivo = "/"+sCodiEmpre + "SIST" + sCodiRuta + "_" + sHora + ".ZIP";//temporal
        String sNombreArchiEnv= sCodiEmpre + "SIST" + sCodiRuta + "_" + sHora + ".SAM";//temporal

        /** Crear la ruta del directorio del archivo */
        spDirectotio = getFilesDir().getAbsolutePath() + "/salida";//

        try {

                    File directorio = new File(spDirectotio);
                    if (!directorio.exists()) {
                              if (!directorio.mkdirs()) {
                                  lanzarNotificacion(ServicioPed.this, "Gcom", "No se pudo crear el directorio de salida, intente de nuevo");
                                  return false;
                              }//if(!directorio.mkdirs())
                    }//if(!directorio.exists())

                                //Verifica que se pueda preparar el archivo
                                 if( Preparar_Archivo( spDirectotio, sNombreArchivo, sNombreArchiEnv ) == true ){

                                      //Envia el archivo via FTP
                                      spDirectotioFinal = spDirectotio + "/" + sNombreArchivo;
                                      br = Enviar_Datos_FTP( spDirectotioFinal, sDirectorioRemoto + sNombreArchivo );//si se envió el archivo

                                       if ( br == true ) {
                                                  DeleteZip(spDirectotio+"/"+sNombreArchivo);//Borrar el archivo zip
                                                  lanzarNotificacion(ServicioPed.this, "Gcom", "Envío de datos existoso");
                                       } else {//if (br == true)
                                                  DeleteZip(spDirectotio+"/"+sNombreArchivo);//Borrar el archivo zip
                                                  lanzarNotificacion(ServicioPed.this,"Gcom", "No se pudo enviar el archivo, intente de nuevo");
                                                  br= false;
                                      }//if ( br == true ){
                                      return br;

                                }else{//if( Preparar_Archivo( spDirectotio, sNombreArchivo, sNombreArchiEnv ) == true ){

                                        /**
                                         * this execute if not is posible prepare the file
                                         * */
                                        lanzarNotificacion(ServicioPed.this, "Gcom", "No se pudo preparar el archivo ZIP, intente de nuevo");
                                        br = false;
                                        return br;

                                }//if( Preparar_Archivo( spDirectotio, sNombreArchivo, sNombreArchiEnv ) == true ){

           } finally {

           }//finally

    }//Enviar_Data

    private void DeleteZip( String sNameFile ){
        File  aZip = new File( sNameFile );
        if( aZip.isFile() && aZip.exists() ){
            aZip.delete();
        }//if
    }//DeleteZip()


    /**
     *This method create the message of the status in the some of the methods or class
     * */
    void lanzarNotificacion(Context context, String Titulo, String Mensaje ) {

      /**
       * Invocar el servicio de notificación del sistema operativo
       * */
                    String ns = Context.NOTIFICATION_SERVICE;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(ns);

                    Intent intent = new Intent();
                    Notification noti = new Notification(android.R.drawable.ic_menu_agenda, // Icono que aparecerá en la barra de Notificaciones
                    Titulo, // Aparece cuando se muestra la notifiación por primera vez
                    System.currentTimeMillis());
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        /**
         * Validar si es la versión API 10 o inferior
         * */
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {

                Notification notif = new Notification(R.drawable.ixmeza, Titulo, System.currentTimeMillis());
                notif.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(1, notif);

        }else {

                        Notification noti2 = new NotificationCompat.Builder(context)
                        .setContentIntent(contentIntent)
                       .setSmallIcon(R.drawable.ixmeza) //Icono pequeño de la notificación
                        .setTicker(Mensaje)//El texto que anuncia la notificación en la barra de estado
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true) //Auto cancel: se elimina cuando se seleccione
                        .setContentTitle(Titulo)
                        .setContentText(Mensaje).build();//El cuerpo de la notificación. Este cuerpo se muestra cuando se expande la notificación, y es opcional.
                         notificationManager.notify( 1, noti2 );
        }//else

    }//lanzarNotificacion


    /**
     *Escribe el archivo de salida con los datos de las tablas y lo comprime
     * */
    public boolean Preparar_Archivo( String spDirectotio, String sNombreArchivo,String sNombreArchiEnv ) {

        Log.e("Preparando archivo","Inicio");
        boolean bResultado = false;

        try {
                Archivos oArchi = new Archivos();                       //Para la clase de archivos
                File    Arch = null;
                Arch = new File ( spDirectotio, sNombreArchiEnv );

                /**
                 * Crear el archivo de salida y agregarlo a un zip
                 * */
                Log.e( "spDirectotio", spDirectotio + "/" + sNombreArchiEnv );
                FileOutputStream fouts = new FileOutputStream( spDirectotio + "/" + sNombreArchiEnv );
                OutputStreamWriter Arch2 = new OutputStreamWriter(fouts);
                BufferedWriter fout2 = new BufferedWriter( Arch2 );

                Log.e("Escribir_CobEnc","inicio");
                            //Cada sección se escribe solo si la anterior tuvo éxito
                            if( Escribir_CobEnc( fout2 ) && Escribir_CobDet( fout2 ) && Escribir_PedEnc( fout2 )
                                    && Escribir_PedDet( fout2 ) && Escribir_ClientesCoor( fout2 )
                                    && Escribir_PedidosCoor( fout2 ) && Escribir_TomaInve( fout2 ) ){
                                bResultado = true;
                            }

                //Cierra el archivo
                fout2.close();
                fout2 = null;
                Arch2.close();
                Arch2 = null;
                oArchi.Zip( spDirectotio + "/" + sNombreArchiEnv, spDirectotio + "/" + sNombreArchivo );

        } catch (Exception e) {
            Log.e("Preparar_Archivo: ",e.getMessage());
        }//catch

        return bResultado;
    }//FinalizaPreparar_Archivo()



  /**
  * In this metods obtains data from the table TCOBROS en the fields specificated
  * and use a memory cursor to loop each row is scrolling.
  * */
  public boolean Escribir_CobEnc( BufferedWriter Archivo ){

                boolean bResultado = false;
                SQLiteDatabase db     = null;
                Cursor     oCurso     = null;
                String     sRegistro  = "";


        try {

                DatabaseManager.initializeInstance(getApplicationContext());  //Obtiene la base de datos local
                db = DatabaseManager.getInstance().getReadableDatabase();
                oCurso  = db.rawQuery("SELECT COBRD_FECHACOB,COBRV_IDCLIENTE,COBRV_TIPODOCU,COBRV_NUMERO,"
                        + "COBRD_FECHVENC,COBRN_MONTO,COBRN_ABONOS,COBRD_FECHFACT " +
                        "FROM TCOBROS", null);

            if (oCurso.moveToFirst()) {
                //Datos #1
                do{
                    String sFecha1 		 = "\"" + oCurso.getString(0).replace('/', '-') + "\"";	//Fecha de Venta del Cobro
                    String sCodigoCliente= "\"" + oCurso.getString(1) + "\""; 		//Código del cliente
                    String sTipoDocto	 = "\"" + oCurso.getString(2) + "\"";       //Tipo del documento que se cobra
                    String sNumeDocto	 = "\"" + oCurso.getString(3) + "\"";		//Número del documento que se cobra
                    String sFecha2 		 = oCurso.getString(4); //Fecha de vencimiento del cobro
                
                    sFecha2 = sFecha2.substring(6) + "-" + sFecha2.substring(3, 5) + "-" + sFecha2.substring(0, 2);

                    sFecha2 = "\"" + sFecha2 + "\""; //Fecha de vencimiento del cobro
                    Double dMontoCobr	 = oCurso.getDouble(5);	//Monto del cobro
                    Double dAbonos		 = oCurso.getDouble(6);	    //Cuantos abonos tiene por docto
                    String sFecha3		 = oCurso.getString(7); //Fecha factura

                    sFecha3     = sFecha3.substring(6) + "-" + sFecha3.substring(3, 5) + "-" + sFecha3.substring(0, 2);
                    sFecha3     = "\"" + sFecha3 + "\""; //Fecha factura
                    String sCodiVend = '"' + sCodiRuta + '"';	//Código del vendedor
                    String sStatus	 = "\"PENDIENTE\"" ; 			//Status del registro de cobro

                    sRegistro  = "INSERT INTO TCOBROS_ENC (COBRD_FECHACOB,COBRV_IDCLIENTE,COBRV_TIPODOCU," +
                            "COBRV_NUMERO,COBRD_FECHVENC,COBRN_MONTO,COBRN_ABONOS,COBRD_FECHFACT," +
                            "COBRV_CODIVEND,COBRV_STATUS) VALUES (" + sFecha1 + "," + sCodigoCliente + ","
                            + sTipoDocto + "," + sNumeDocto + "," + sFecha2 + "," + dMontoCobr + ","
                            + dAbonos + "," + sFecha3 + "," + sCodiVend + "," + sStatus; //Cadena con datos seleccionados de la base de datos interna de tablet, para el archivo de envío
                    sRegistro = sRegistro + ")";
                    Log.e("Cadena", sRegistro);

                    Archivo.newLine();
                    Archivo.write( sRegistro );

                } while(oCurso.moveToNext());//while(oCurso.moveToNext())

            }//if (oCurso.moveToFirst())

             bResultado = true;//los datos ya se escribieron

             db.close();
             db = null;

             oCurso.close();
             oCurso = null;

        } catch (Exception e) {
            Log.e("Error Escribir_CobEnc",e.getMessage());
        } finally {

        }

        return bResultado;

    }//Escribir_CobEnc

    /**
     * In this metods obtains data from the table TCOBROS_DET en the fields specificated
     * and use a memory cursor to loop each row is scrolling.
     * */
    public boolean Escribir_CobDet( BufferedWriter Archivo ){

        boolean bResultado = false;
        SQLiteDatabase db  = null;
        Cursor oCursor = null;
        String sRegistro = "";

        try {

                DatabaseManager.initializeInstance(getApplicationContext());  //Obtiene la base de datos local
                db = DatabaseManager.getInstance().getReadableDatabase();
                oCursor  = db
                        .rawQuery(
                                "SELECT CBROD_FECHA,CBROV_IDCLIENTE,CBROV_NUMDOC,CBROV_IDBANCO,CBROV_TIPOCOBR," +
                                        "CBROD_FECDOC,CBRON_MONTO " +
                                        "FROM TCOBROS_DET"
                                , null);

                if (oCursor.moveToFirst()) {
                    //Datos #1
                    do{
                        String sFecha2 		  = "\"" + oCursor.getString(0).replace('/', '-') + "\""; //Fecha del cobro
                        String sCodigoCliente = "\"" + oCursor.getString(1) + "\"";
                        String sNumDoc		  = "\"\"" ;	    	//Código del Número de documento
                        String sCodBanc		  = "\"\"" ;	    	//Código del Banco
                        String sTipoCobro	  =  "\"" + oCursor.getString(4) + "\"";	//Tipo del cobro
                        String sFecha3		  = "\"0000-00-00\"" ;			//Fecha del documento
                        Double dMontoCobro	 = oCursor.getDouble(6); // Monto del cobro

                        if( oCursor.getString(2) != null ){
                            sNumDoc = "\"" + oCursor.getString(2).replace("\"", "\"\"") + "\"";
                        }//if( oCursor.getString(2) != null ){

                        if( oCursor.getString(3) != null ){
                            sCodBanc = "\"" + oCursor.getString(3) + "\"";
                        }//

                        if( oCursor.getString(5) != null ){
                            Log.e("Fecha",oCursor.getString(5));
                            if( !oCursor.getString(5).isEmpty() ){
                                sFecha3 = "\"" + oCursor.getString(5).replace('/', '-') + "\"";
                                Log.e("Fecha",sFecha3);
                            }//
                        }//

                        String sCodiVend = '"' + sCodiRuta + '"';	//Código del vendedor
                        String sStatus	 = '"' + "PENDIENTE" + '"'; 			//Status del registro de cobro



                        sRegistro  = "INSERT INTO TCOBROS_REG (CBROD_FECHA,CBROV_IDCLIENTE,CBROV_NUMDOC,CBROV_IDBANCO,CBROV_TIPOCOBR,CBROD_FECDOC," +
                                "CBRON_MONTO,CBROV_CODIVEND,CBROV_STATUS) VALUES (" + sFecha2 + "," + sCodigoCliente + ","+ sNumDoc + ","
                                + sCodBanc + ","+ sTipoCobro + "," + sFecha3 +"," +  dMontoCobro + "," + sCodiVend+ ","+ sStatus;

                        sRegistro   = sRegistro + ")";
                        Log.e("Cadena", sRegistro);

                        Archivo.newLine();
                        Archivo.write( sRegistro );

                    } while(oCursor.moveToNext());

                }//if (oCurso.moveToFirst())

            oCursor.close();
            oCursor = null;

            db.close();
            db = null;

            bResultado = true;//return true;
        } catch (Exception e) {
                   Log.e("Error Escribir_CobDet",e.getMessage());
                   bResultado = false;
        } finally {

        }//finally


        return bResultado;//

    }//Escribir_CobDet

/**
* In this metods obtains data from the table TPEDIDOS_CAB en the fields specificated
* and use a memory cursor to loop each row is scrolling.
* */
public boolean Escribir_PedEnc( BufferedWriter Archivo ){

        boolean bResultado = false;
        SQLiteDatabase db  = null;
        Cursor     oCurso     = null;
        String sRegistro  = "";

        try {

        /**
         * Obtener la fecha actualizada configurada desde la ruta que fue recibida
         */
        String sFechActu = oLibBD.ObtenerFechaActualizacion(this);

        if ( sFechActu.isEmpty() ) //Si no hay fecha, asigna por defecto el 1/ene/2000
        {
                sFechActu = "\"2000-01-01 00:00:00\"";
        } else { //De lo contrario agrega comillas

                sFechActu = "\"" + sFechActu + "\"";
        }//else

                DatabaseManager.initializeInstance(getApplicationContext());  //Obtiene la base de datos local
                db = DatabaseManager.getInstance().getReadableDatabase();
                oCurso  = db
                        .rawQuery(
                                "SELECT PEDIV_NUMERO,PEDIV_IDCLIENTE,PEDID_FECHA,PEDIN_DIASCREDITO," +
                                        "PEDIV_IDDESGLOBAL,PEDIV_COMENTARIO,PEDIV_VOUCHER " +
                                        "FROM TPEDIDOS_CAB WHERE TPEDIDOS_CAB.PREGV_ESTADO = 'PROCESADO'"
                                , null);

                if (oCurso.moveToFirst()) {
                /**
                 * Datos #1
                 */
                do{

                            String sNumeDocto     = "\"" + oCurso.getString(0) + "\"";    //Número del pedido
                            String sFecha         = "\"" + oCurso.getString(2) + "\"";

                                    String sCodiClie      = "\"" + oCurso.getString(1) + "\"";    //Código del cliente
                            String dias     = oCurso.getString(3);   //Número de días del crédito

                            String sCodDeGlobal   = "\"" + oCurso.getString(4) + "\"";    //Código del Descuento Global
                            String sComent        = "\"" + oCurso.getString(5).replace("\n"," ").replace("\"", "\"\"") + "\""; //Comentario del Pedido.
                            String sStatus        = '"' + "PENDIENTE" + '"';    //Status del pedido

                         /**
                          * Fecha de envío
                          */
                         Date d     = new Date();

                         String sFecEnv = "\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d) + "\"";

                         String sVoucher = "\"" + (oCurso.isNull(6) ? "" : oCurso.getString(6).replace("\"", "\"\"")) + "\"";
                            String sCodiVend = "\"" + sCodiRuta + "\""; //Codigo del vendedor


                            //Cadena con datos de la base de datos interna de tablet, para el archivo de envío
                            sRegistro  = "INSERT INTO TPEDIDOS_ENC (PEDIV_NUMERO,PEDIV_IDCLIENTE,PEDID_FECHA,"
                            + "PEDIN_DIASCREDITO,PEDIV_IDDESGLOBAL,PEDIV_COMENTARIO,PEDIV_STATUS," +
                                    "PEDID_ENVIO,PEDIV_VOUCHER,PEDIV_CODIVEND,PEDID_FECHACTU) VALUES (" + sNumeDocto + "," +
                                    sCodiClie + "," + sFecha + "," + dias + "," +  sCodDeGlobal + "," + sComent + "," +
                                    sStatus + "," +sFecEnv + "," + sVoucher + "," + sCodiVend  + "," + sFechActu;

                            sRegistro = sRegistro + ")";
                            Log.e("Cadena",sRegistro);

                            Archivo.newLine();
                            Archivo.write( sRegistro );

                    }while(oCurso.moveToNext());//while(oCurso.moveToNext());

                }//if (oCurso.moveToFirst())

                     oCurso.close();
                     oCurso = null;

                     db.close();
                     db = null;

                bResultado = true;//return true;

        } catch (Exception e) {
            Log.e("Error Escribir_PedEnc",e.getMessage());
        } finally {

        }//finally

        return bResultado;
}//Escribir_PedEnc

    /**
     * In this metods obtains data from the tables TPEDIDOS_CAB and TPEDIDOS_REG en the fields specificated
     * and use a memory cursor to loop each row is scrolling.
     * */
    public boolean Escribir_PedDet( BufferedWriter Archivo )
    {
        boolean bResultado = false;
        SQLiteDatabase db  = null;
        Cursor     oCurso     = null;
        String sRegistro  = "";

        try {

                DatabaseManager.initializeInstance(getApplicationContext());  //Obtiene la base de datos local
                db = DatabaseManager.getInstance().getReadableDatabase();
                oCurso  = db
                        .rawQuery(
                                "SELECT A.PEDIV_IDCLIENTE,PREGV_NUMERO,PEDID_FECHA,PREGV_IDPRODUCTO," +
                                        "PREGN_CAJAS,PREGN_UNIDADES,PREGN_PRECIO,PREGN_DESCUENTO," +
                                        "PREGN_IMPUESTO,PREGV_TIPOPRECIO,PREGN_DESCUENTO2 " +
                                        "FROM TPEDIDOS_CAB A,TPEDIDOS_REG B "+
                                        "WHERE A.PEDIV_NUMERO=B.PREGV_NUMERO AND A.PREGV_ESTADO = 'PROCESADO'"
                                , null);

                if (oCurso.moveToFirst())
                {
                    /**
                     * Datos #1
                     */
                    do{

                            String sCodClie = "\"" +oCurso.getString(0)+ "\"";
                            String sNumPdo  = "\"" +oCurso.getString(1)+ "\"";
                            String sFecha   = "\"" +oCurso.getString(2).substring(0,10)+ "\"";
                            String sCodProd = "\"" + oCurso.getString(3) + "\"";
                            String sCajas   =  oCurso.getString(4);
                            String sUnidades=  oCurso.getString(5);
                            String sPrecio  =  oCurso.getString(6);
                            String sDescu1  =  oCurso.getString(7);
                            String sDescu2  =  oCurso.getString(10);
                            String sImptos  =  oCurso.getString(8);
                            String sTipoPre = "\"" + oCurso.getString(9) + "\"";
                            String sCodiVend = "\"" + sCodiRuta + "\""; //Codigo del vendedor

                            //Cadena con datos de la base de datos interna de tablet, para el archivo de envío
                            sRegistro  = "INSERT INTO TPEDIDOS_REG (PREGV_IDCLIENTE,PREGV_NUMERO,PREGD_FECHA,PREGV_IDPRODUCTO,PREGN_CAJAS,PREGN_UNIDADES,PREGN_PRECIO," +
                            "PREGN_DESCUENTO1,PREGN_DESCUENTO2,PREGN_IMPUESTO,PREGV_TIPOPRECIO,PREGV_CODIVEND) VALUES (" + sCodClie + ","+ sNumPdo + ","+ sFecha + ","+ sCodProd + ",";
                            sRegistro = sRegistro + sCajas + "," + sUnidades + "," + sPrecio + "," + sDescu1 + "," + sDescu2 + "," + sImptos + "," + sTipoPre + "," + sCodiVend  ;

                            sRegistro   = sRegistro + ")";
                            Log.e("Cadena",sRegistro);

                            Archivo.newLine();
                            Archivo.write( sRegistro );

                    }while(oCurso.moveToNext());//while(oCurso.moveToNext());

                }//if (oCurso.moveToFirst())

                    oCurso.close();
                    oCurso = null;

                    db.close();
                    db = null;


                bResultado = true;//return true;
        } catch (Exception e) {
            Log.e("Error Escribir_PedDet",e.getMessage());
        } finally {

        }

        return bResultado;
    }//Escribir_PedDet


    /***
     * In this metods obtains data from the table TCLIENTES en the fields specificated
     * and use a memory cursor to loop each row is scrolling.
     * */
    public boolean Escribir_ClientesCoor( BufferedWriter Archivo ){

        boolean bResultado = false;
        SQLiteDatabase db  = null;
        Cursor     oCurso     = null;
        String sRegistro  = "";

        try {

                 DatabaseManager.initializeInstance(getApplicationContext());  //Obtiene la base de datos local
                 db = DatabaseManager.getInstance().getReadableDatabase();

                 oCurso  = db.rawQuery("SELECT CLIEV_IDCLIENTE,CLIEN_LONGITUD," +
                 "CLIEN_LATITUD FROM TCLIENTES WHERE CLIEN_ACT=?",
                 new String[]{"1"});

                if (oCurso.moveToFirst()) {
                    //Datos #1
                    Log.e("Coordenadas: ", "Si hay");
                    do{
                        String Codicliente = "\"" + oCurso.getString(0) + "\"";
                        sRegistro  = "INSERT INTO TCOORCLIE (COORV_IDCLIENTE,COORN_LONGITUD,COORN_LATITUD) " +
                                "VALUES (" + Codicliente + ","+ oCurso.getString(1) + ","
                                + oCurso.getString(2) + ")";

                        Log.e("Insertar coord: ", sRegistro);
                        Archivo.newLine();
                        Archivo.write( sRegistro );
                    } while(oCurso.moveToNext());//while(oCurso.moveToNext())

                }else {
                    Log.e("Coordenadas: ", "No hay");
                }

                oCurso.close();
                oCurso = null;

                db.close();
                db = null;

                bResultado = true;//return true;
        } catch (Exception e) {
            Log.e("Error: ",e.getMessage());
        } finally {

        }//finally

        return bResultado;

    }//Escribir_ClientesCoor

    /***
     * In this metods obtains data from the table TPEDIDOS_COR en the fields specificated
     * and use a memory cursor to loop each row is scrolling.
     * */
    public boolean Escribir_PedidosCoor( BufferedWriter Archivo )
    {

        boolean bResultado = false;
        SQLiteDatabase db  = null;
        Cursor     oCurso     = null;
        String sRegistro  = "";

        try {

                 DatabaseManager.initializeInstance(getApplicationContext());  //Obtiene la base de datos local
                 db = DatabaseManager.getInstance().getReadableDatabase();
                 oCurso  = db
                       .rawQuery("SELECT PCORV_NUMERO,PCORV_CLIENTE,PCORD_FECHA,PCORN_LATITUD," +
                               "PCORN_LONGITUD FROM TPEDIDOS_COR WHERE PCORV_NUMERO!=?",
                               new String[]{""});


             if (oCurso.moveToFirst()) {
                //Datos #1
                do{

                    String Numero = "\"" + oCurso.getString(0) + "\"";
                    String Cliente = "\"" + oCurso.getString(1) + "\"";
                    String fecha = "\"" + oCurso.getString(2) + "\"";
                    String lat = oCurso.getString(3);
                    String longi = oCurso.getString(4);



                    String sCodiVend = "\"" + sCodiRuta + "\""; //Codigo del vendedor


                    sRegistro  = "INSERT INTO TPEDIDOS_COR (PCORV_NUMERO,PCORV_CLIENTE,PCORD_FECHA,PCORN_LATITUD," +
                            "PCORN_LONGITUD,PCORV_CODIVEND) VALUES (" + Numero+ ","+ Cliente + ","+ fecha + ","+ lat+
                            ","+ longi + "," + sCodiVend+")" ;

                    Archivo.newLine();
                    Archivo.write( sRegistro );

                } while(oCurso.moveToNext());//while(oCurso.moveToNext())

            }//if (oCurso.moveToFirst())

            oCurso.close();
            oCurso = null;

            db.close();
            db = null;

            bResultado = true;//return true;
        } catch (Exception e) {
            Log.e("Error: ",e.getMessage());
        } finally {

        }//finally

        return bResultado;

    }//Escribir_PedidosCoor



    public boolean Escribir_TomaInve(BufferedWriter Archivo){
        boolean bResultado = false;
        SQLiteDatabase db  = null;
        Cursor     oCurso     = null;
        String sRegistro  = "";

        try {

                                DatabaseManager.initializeInstance(getApplicationContext());  //Obtiene la base de datos local
                                db = DatabaseManager.getInstance().getReadableDatabase();
                                oCurso  = db.rawQuery("SELECT * FROM TTOMAINVE", null);

                                if (oCurso.moveToFirst()) {
                                    /**
                                    * Datos #1
                                    */

                                    do{

                                        String sVendedor    =   '"'+sCodiRuta+'"';
                                        String sCliente     =   '"'+oCurso.getString(0)+'"';
                                        String sProducto    =   '"'+oCurso.getString(1)+'"';
                                        String sFecha = '"'+oCurso.getString(2)+'"';
                                        String sCajas = oCurso.getString(3);
                                        String sUnidades = oCurso.getString(4);

                                        sRegistro  = "INSERT INTO TINVTOMA (tinv_idvendedor,tinv_idcliente,tinv_idproducto,tind_fecha,tinn_cajas,tinn_unidades) VALUES (" + sVendedor+ ","+ sCliente + ","+ sProducto + ","+ sFecha + ","+ sCajas + ","+ sUnidades + ")";


                                        Log.e("Cadena", sRegistro);

                                        Archivo.newLine();
                                        Archivo.write( sRegistro );

                                    }while (oCurso.moveToNext());

                                }



            oCurso.close();
            oCurso = null;

            db.close();
            db = null;

            bResultado = true;//return true;
        } catch (Exception e) {
            Log.e("Error Escribir_TomaInve",e.getMessage());
        } finally {

        }

        return bResultado;
    }//Escribir_TomaInve

/**
 * In this methos send files via FTP, it receives the path of the file and the directory where it should be uploaded
 * */
    public boolean Enviar_Datos_FTP(String nombreFile, String directorio){//Envía el archivo
        boolean bResultado = false;

        try {

                            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
                            {
                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                StrictMode.setThreadPolicy(policy);
                            }

                            int reply;
                            FTPClient mFTPClient = new FTPClient();

                            //Verifica que este creada la configuración FTP

                            if( Datosftp() ){



                                mFTPClient.connect(sServidor[0], iPuerto[0]);

                                if(! mFTPClient.login(sUsuario[0], sPassword[0]) ){
                                    mFTPClient.logout();
                                }//if(! mFTPClient.login(sUsuario[0], sPassword[0]) ){

                                // After connection attempt, you should check the reply code to verify success.
                                reply = mFTPClient.getReplyCode();

                                if(!FTPReply.isPositiveCompletion(reply)) {
                                    mFTPClient.disconnect();
                                    lanzarNotificacion(ServicioPed.this, "Gcom", "No se pudo conectar al servidor FTP");
                                }else {

                                    mFTPClient.enterLocalPassiveMode();
                                    mFTPClient.setFileType( FTP.BINARY_FILE_TYPE );
                                    File firstLocalFile = new File( nombreFile );//
                                    String firstRemoteFile = directorio ;
                                    InputStream inputStream = new FileInputStream(firstLocalFile);
                                    boolean done = mFTPClient.storeFile(firstRemoteFile, inputStream);
                                    inputStream.close();

                                    /**
                                     * This validate of the send
                                     * */

                                    if (done) {//Si se envío correctamente el archivo
                                        bResultado = true;
                                    } else {//if (done)
                                        lanzarNotificacion(ServicioPed.this,"Gcom", "Intento fallido de subir el archivo, intente de nuevo");
                                    }

                                }//else

                                                /**
                                                 * If you're connected, log out and disconnect:
                                                 * */
                                try {

                                    if (mFTPClient.isConnected()) {

                                                mFTPClient.logout();
                                                mFTPClient.disconnect();
                                    }//f

                                } catch (IOException e) {
                                    lanzarNotificacion(ServicioPed.this,"Gcom", "No se pudo desconectar del FTP: " + e.getMessage());//No se desconectó
                                }//catch
                        } else {//if( Datosftp() ){
                             /**
                             * mensaje para que verifique  de configurar la aplicación
                             * */
                                lanzarNotificacion(ServicioPed.this,"Gcom", "No esta configurada la conexión FTP");
                        }//else

                    } catch (Exception e) {
                                 lanzarNotificacion(ServicioPed.this,"Gcom", "Error Enviar_Datos_FTP: " + e.getMessage());
                    }//catch


        return bResultado;
    }//Enviar_Datos_FTP()

    /**
     * Lee la configuración FTP (servidor, puerto, usuario y contraseña) de la tabla TCONECTAR
    */
    public boolean Datosftp (){
        boolean bResultado		= false;
        SQLiteDatabase db ;
        db = null;
        Cursor		oCursor = null;

        try{

                                DatabaseManager.initializeInstance(getApplicationContext());  //Obtiene la base de datos local
                                db = DatabaseManager.getInstance().getReadableDatabase();

                            if ( db != null ){

                                oCursor = db.rawQuery("SELECT * FROM TCONECTAR  WHERE CONET_SERVFTP!=?",args);
                                Log.e("Datosftp", "conectar");

                                            if ( oCursor.moveToFirst() ) {

                                                sServidor[0] = oCursor.getString( oCursor.getColumnIndex("CONET_SERVFTP") );
                                                iPuerto[0]   = oCursor.getInt( oCursor.getColumnIndex("CONET_PUERTOFTP") );
                                                sUsuario[0]  = oCursor.getString( oCursor.getColumnIndex("CONET_USERFTP") );
                                                sPassword[0] = oCursor.getString( oCursor.getColumnIndex("CONET_PASSFTP") );

                                                bResultado = true;

                                            }



                                               oCursor.close();
                                               oCursor = null;

                                                }//if ( db != null ){
                                                               else{

                                                        //Mensaje inicial de que no se pudo conectar
                                                        oUtilidad.Wait(ServicioPed.this, "No se pudo conectar a configuracion FTP");

                                                }//else

                    db.close();
                    db  = null;//
        }catch (Exception e) {

               oUtilidad.Wait( ServicioPed.this, "Error Datosftp: " + e.getMessage() );

        }finally{

        }//finally

        return bResultado;

     }//Datosftp

}//
