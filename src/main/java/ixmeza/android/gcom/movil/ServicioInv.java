/*
 * Runs a started Android service whose background loop periodically refreshes the local product
 * inventory from an FTP server. Each cycle reads a minute interval from the local database,
 * sleeps, downloads a zipped file into the app's "entrada" folder, and unzips it. It then replays
 * the SQL lines of the extracted .SAM script, bulk-loading the matching .CVS files after each
 * CREATE, and merges the TACTUINVE rows into TPRODUCTOS. Recibir_Data sets sDireLocalEntrada,
 * which the later steps read, so it must run before Actualizar_Invenrario. Progress and errors are
 * reported as notifications.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class ServicioInv extends Service {
	private static long INTERVALO = (1000 * 60 * 15); //Milisegundos : 15 minutos
	/**
	 * Static, and overwritten by BusCnf at the start of every cycle, so this default only applies
	 * until the first lookup; a value of zero or less ends the loop.
	 */
	private static long INTERVALO2 = 60000; //Milisegundos : 1 minunto
	private Timer timer = new Timer();
	private Thread workerThread = null;

	Utiles oUtilidad = new Utiles();
	LibBD oLibBD = new LibBD();

	final Handler handler = new Handler();
	String sDireLocalEntrada = "";
	String sCodiEmpre = "";
	String sCodiRuta = "";
	String sDirectorioRemoto = "";
	Timer timer2;
	TimerTask timerTask;
	MyTask myTask;

	/**
	 * Set in onCreate and cleared in onDestroy, so isRunning reports whether a service object
	 * currently exists in this process.
	 */
	private static ServicioInv instance = null; 
	public static boolean isRunning() {
		Log.e("Servicio isRunning", ""+ (instance != null));
		return instance != null;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public ServicioInv() {
		sCodiEmpre = oLibBD.ObternerCodigoEmpresa(ServicioInv.this);
		sCodiRuta = oLibBD.ObternerCodigoVendedor(ServicioInv.this);
		// The background loop replaces this with an "/AUTO_" path before every download.
		sDirectorioRemoto = "/VEND_" + sCodiRuta;
	}

	public void onCreate() {		
		Log.e("Servicio onCreate","Servicio creado");
		instance = this;
		// AsyncTask instance created once per service object; it is started in onStartCommand and
		// cancelled in onDestroy.
		myTask = new MyTask();
	}

	public void onDestroy() {
		super.onDestroy();
		Log.e("Servicio onDestroy","Servicio destruido");
		instance = null;

		// cancel(true) interrupts the worker thread, which makes the pending Thread.sleep in
		// doInBackground throw and return.
		myTask.cancel(true);
	}

	public int onStartCommand(Intent intent, int flags, int idArranque) {
		Log.e("Servicio onStartCommand","Servicio Iniciado");

		// The thread pool executor keeps this long-running loop off the serial executor shared by
		// other AsyncTasks; START_STICKY asks the system to recreate the service after it is
		// killed.
		myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return Service.START_STICKY;
	}



	/**
	 * Converts the configured minutes to milliseconds, e.g. 15 gives 15*60*1000 = 900000; it
	 * returns false only when the lookup throws, and that stops the loop.
	 */
	public boolean BusCnf(){
		try {
			int iValor = 0;
			iValor = oLibBD.MinutosInvAuto(ServicioInv.this);
			INTERVALO2 = (iValor* 60 * 1000); // Para convertiro los minutos a milisegundos
			Log.e("Intervalo", INTERVALO2 + "");
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Error BusCnf", ex.getMessage());
			return false;
		}finally{

		}
	}

	/**
	 * Returns true only when retrieveFile succeeds; on the way it sets sDireLocalEntrada, clears
	 * older ZIPs, and reads host, port, user and password from the local database.
	 */
	public boolean Recibir_Data(String sExentensionResivi){
		boolean bResult = false;
		String sArchivoFTP="";
		try{		
			sDireLocalEntrada = getFilesDir() + "/entrada";

			lanzarNotificacion(ServicioInv.this, "Gcom", "Descargando archivo de inventario");

			// Relaxes the thread policy so network I/O on this thread is not flagged by
			// StrictMode.
			if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
			{StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();StrictMode.setThreadPolicy(policy);}

			FTPClient ftp = new FTPClient(); 
			if(oLibBD.DatosEnDTP(ServicioInv.this)==true){							
				if(oUtilidad.Directorio_Entrada(sDireLocalEntrada)){				
					EliminarAnteriores();

					String sSevidor = "";
					String sUsuario = "";
					String sPass = "";	
					int iPuerto = 0;

					sSevidor = oLibBD.ServidorFTP(ServicioInv.this);
					iPuerto = oLibBD.PuertoFTP(ServicioInv.this);
					sUsuario = oLibBD.UsuarioFTP(ServicioInv.this);
					sPass = oLibBD.PasswordFTP(ServicioInv.this);	

					ftp.connect(sSevidor,iPuerto);
					// After a failed login, logout is sent, and the reply code read next reflects
					// that last command, so the positive-completion check below decides whether to
					// go on.
					if (!ftp.login(sUsuario, sPass)) {
				        ftp.logout();
				    }
					int reply = ftp.getReplyCode();
					
					if (FTPReply.isPositiveCompletion(reply)) {
						ftp.enterLocalPassiveMode();
						ftp.setFileType(FTPClient.BINARY_FILE_TYPE);

						// Example: company "01" and route "7" give "01INAC7.ZIP", fetched from
						// "/AUTO_7/01INAC7.ZIP" into the local entry folder under the same name.
						sArchivoFTP = sCodiEmpre + "INAC" + sCodiRuta + ".ZIP";
						String sFileRemoto = sDirectorioRemoto + "/" + sArchivoFTP;
						FileOutputStream  desFichero = new FileOutputStream (sDireLocalEntrada + "/" + sArchivoFTP);
						Log.e("Descargando", "En proceso");
						if (ftp.retrieveFile(sFileRemoto, desFichero)) {
							Log.e("Descargando", "Listo");
							bResult = true;
							lanzarNotificacion(ServicioInv.this, "Gcom", "Datos recibidos con exito");
						}else{
							lanzarNotificacion(ServicioInv.this, "Gcom", "No se encontraron datos de inventario");
						}
					} else {
						Log.e("Conexion", "No se pudo conectar al FTP");
						ftp.disconnect();				    	  
					}
					// Closing in its own try means a disconnect error only notifies and leaves
					// bResult unchanged.
					try{
						if(ftp.isConnected()){
							ftp.logout();
							ftp.disconnect();
						}
					}catch (Exception ex){
						lanzarNotificacion(ServicioInv.this, "Gcom", "Error Desconentando FTP: " + ex.getMessage());
						Log.e("Recibir_Data: ",ex.getMessage());
					}
				}else {
					Log.e("Recibir_Data: ", "No se encontro directorio de entrada");
				}
			}else{
				Log.e("Recibir_Data: ", "No se encontro ");
			}
		}catch (Exception ex) {
			Log.e("Recibir_Data: ",ex.getMessage());
			lanzarNotificacion(ServicioInv.this, "Gcom", "Error Recibir_Data: " + ex.getMessage());
		}finally{
			Log.e("Result Recibir_Data: ", " " + bResult);			
		}
		return bResult;
	} 

	/**
	 * Returns false when the .SAM file is missing, when any script line fails, or on an exception.
	 * A failed line stops the script, but the merge below still runs on whatever TACTUINVE holds.
	 */
	public boolean Actualizar_Invenrario(){
		boolean bResult = true;
		SQLiteDatabase ocnx = null;
		try {
			File f = new File(sDireLocalEntrada);
			if(!f.exists()){	f.mkdirs();	}

			String sNombreZip = sCodiEmpre + "INAC" + sCodiRuta + ".ZIP";
			String sNombreSAM = sCodiEmpre + "INAC" + sCodiRuta + ".SAM";

			// The unzip result is not checked; the existence of the .SAM file decides whether the
			// update goes ahead.
			Descomprimir(sNombreZip,sNombreSAM);
			File fArchivoSAM = new File(sDireLocalEntrada,sNombreSAM);
			if(fArchivoSAM.exists()){
				FileInputStream fIS = new FileInputStream(sDireLocalEntrada + "/" + sNombreSAM);
				InputStreamReader IS = new InputStreamReader(fIS);
				BufferedReader Buff = new BufferedReader(IS);
				String linea = Buff.readLine();
				ocnx = DatabaseManager.getInstance().getReadableDatabase();

				String sTabla = "";
				while (linea != null){
					try{
						if(linea.contains("DROP")){
							Log.e("DROP", linea);
							// Assumes a 21-character prefix such as "DROP TABLE IF EXISTS ", so
							// the rest of the line is taken as the table name used by the next
							// CREATE.
							sTabla = linea.substring(21).trim();
						}

						ocnx.execSQL(linea);

						// After the CREATE runs, the .CVS files for the table remembered from the
						// preceding DROP are loaded, so each CREATE must follow its own DROP in
						// the script.
						if(linea.contains("CREATE")){
							Log.e("DROP", linea);
							ProcesarArchivo(ocnx,sTabla);	
						}
						linea = Buff.readLine();
					}catch(Exception ex){
						Log.e("Error Linea", ex.getMessage());
						// Setting linea to null ends the read loop at the first failing statement.
						linea = null;
						bResult = false;
					}
				}

				Buff.close();
				IS.close();				
				Log.e("Actualizacion", "Inicia");							

				// DatabaseManager's connection may have been closed by earlier steps, so it is
				// reopened before each use.
				if(!ocnx.isOpen()){	ocnx = DatabaseManager.openDatabase();}
				String sSQL = "SELECT " +
						"PRODV_IDPRODUCTO," +
						"PRODN_EXISTENCIA," +
						"PRODN_PRECIO," +
						"PRODN_PRECIOA," +
						"PRODN_PRECIOB," +
						"PRODN_PRECIOC," +
						"PRODN_PRECIOD," +
						"PRODN_PRECIOE" +
						" FROM TACTUINVE";
				Cursor oCursorTempo=ocnx.rawQuery(sSQL ,null); 				
				if( oCursorTempo.moveToFirst()){
					Log.e("Registros", oCursorTempo.getCount() + "");

					// A 1-based row counter; updates are flushed every 2500 rows and on the last
					// row, e.g. 6000 rows flush at 2500, 5000 and 6000.
					int iRegValidos=1;
					String sUpdates = "";
										
					do{
						String sIdProducto = oCursorTempo.getString(oCursorTempo.getColumnIndex("PRODV_IDPRODUCTO"));
						Log.e("Registro Actual", iRegValidos+"");
						String sValores =  "PRODN_EXISTENCIA="+	oCursorTempo.getInt(oCursorTempo.getColumnIndex("PRODN_EXISTENCIA"))+
								",PRODN_PRECIO="+oCursorTempo.getDouble(oCursorTempo.getColumnIndex("PRODN_PRECIO"))+
								",PRODN_PRECIOA="+oCursorTempo.getDouble(oCursorTempo.getColumnIndex("PRODN_PRECIOA"))+
								",PRODN_PRECIOB="+oCursorTempo.getDouble(oCursorTempo.getColumnIndex("PRODN_PRECIOB"))+
								",PRODN_PRECIOC="+oCursorTempo.getDouble(oCursorTempo.getColumnIndex("PRODN_PRECIOC"))+
								",PRODN_PRECIOD="+oCursorTempo.getDouble(oCursorTempo.getColumnIndex("PRODN_PRECIOD"))+
								",PRODN_PRECIOE="+oCursorTempo.getDouble(oCursorTempo.getColumnIndex("PRODN_PRECIOE"));

						// Statements build up as one ";"-joined string and are split again before
						// running, since execSQL takes one statement per call.
						sUpdates = sUpdates +"UPDATE TPRODUCTOS SET "+sValores+" WHERE PRODV_IDPRODUCTO = '"+sIdProducto+"';";
						if(iRegValidos % 2500 == 0 || iRegValidos == oCursorTempo.getCount()){ //2500 Registros procesados										
							Log.e("Actualando en registro", iRegValidos+"");	
							if(!ocnx.isOpen()){	ocnx = DatabaseManager.openDatabase();	}
							for (String sUpdate : sUpdates.split(";")) ocnx.execSQL(sUpdate);

							Log.e("Registros actualizados", iRegValidos+"");
							sUpdates="";
						}
						iRegValidos++;
					}while(oCursorTempo.moveToNext());
					Log.e("Ins no existentes", iRegValidos+"");
					if(!ocnx.isOpen()){	ocnx = DatabaseManager.openDatabase();	}
					// After the updates, staging rows whose id is absent from TPRODUCTOS are
					// copied in whole; SELECT * needs both tables to have the same columns in the
					// same order.
					ocnx.execSQL("INSERT INTO TPRODUCTOS SELECT * FROM TACTUINVE WHERE PRODV_IDPRODUCTO NOT IN (SELECT PRODV_IDPRODUCTO FROM TPRODUCTOS)");
					Log.e("Fin insersion", iRegValidos+"");								
				}else{						
					oCursorTempo.close();
					ocnx.close();
				}
				Log.e("Listo", "Base de Datos Actualizada");
				ocnx.close();
			}else{
				bResult = false;				
			}					
		}catch(Exception ex){
			Log.e("Error Act_Invenrario", ex.getMessage());
			lanzarNotificacion(ServicioInv.this, "Gcom", "Error Actualizar_Invenrario: " + ex.getMessage());
			bResult = false;
		}
		return bResult;
	}


	/**
	 * Loads every file in the entry folder whose name contains the table name and ends in ".CVS",
	 * then deletes it so a later run does not load it again.
	 */
	public boolean ProcesarArchivo(SQLiteDatabase ocnx,String sContiene){
		boolean bRespuesta = false;
		try{		
			File d = new File(sDireLocalEntrada);			
			int iPorcentaje = 0;
			int iTamanio = 0;

			File[] archivos = d.listFiles();
			iTamanio = archivos.length;
			iPorcentaje =  iTamanio / 100;
			for(File archivo : archivos)
			{
				String sArchivo = archivo.getName().trim();
				if(sArchivo.contains(sContiene) && sArchivo.endsWith(".CVS")){
					ImportarCVS(sArchivo,ocnx,sContiene);
					File fArcEliminar = new File(sDireLocalEntrada, sArchivo);
					if(fArcEliminar.exists()){ 
						fArcEliminar.delete();	
					}					
				}
			}			
		}catch(Exception ex){
			Log.e("Error ProcesarArchivo: ",ex.getMessage());
		}finally{

		}
		return bRespuesta; 
	}

	/**
	 * Extracts the archive into the same entry folder; it yields UnZipFiles' result, or false when
	 * that throws.
	 */
	public boolean Descomprimir(String sArchivoZip,String sNombreSam){
		boolean bRespuesta = false;
		try{
			Archivos oArchivo = new Archivos();
			bRespuesta = oArchivo.UnZipFiles(sDireLocalEntrada + "/" + sArchivoZip,sDireLocalEntrada);
		}catch(Exception ex){
			Log.e("Error Descomprimir : ",ex.getMessage());
		}finally{

		}
		return bRespuesta;
	}

	/**
	 * Each line becomes one INSERT of its raw text, so fields must already be SQL literals. All
	 * inserts share one transaction, and any exception skips setTransactionSuccessful, so the
	 * finally block rolls the whole file back.
	 */
	public boolean ImportarCVS(String archivo,SQLiteDatabase ocnx,String sTabla){
		String sSQL = "";
		boolean bRespuesta = false;
		BufferedReader buff = null;
		try{			
			FileReader fReader = new FileReader(sDireLocalEntrada + "/"+ archivo);
			buff = new BufferedReader(fReader);
			if(!ocnx.isOpen()){	ocnx = DatabaseManager.openDatabase();}
			ocnx.beginTransactionNonExclusive();		
			String aux;
			int longitud = 0;
			int counter = 1;
			while ((aux = buff.readLine()) != null) {
				// Commas are blanked before pipes turn into commas, so fields are pipe-delimited
				// and commas inside a field do not split it; e.g. "1|'A,B'|2" becomes "1,'A B',2".
				// Reversing the order would erase the separators.
				aux = aux.replace(',', ' ');
				aux = aux.replace('|', ',');			
				// The first line fixes the expected field count and is inserted too; later lines
				// with a different count are skipped.
				if(counter==1){
					String[] mat;
					mat = aux.split(",");
					longitud = mat.length;
				}else{
					String[] mat2;
					mat2 = aux.split(",");
					if (mat2.length != longitud){ continue;}
				}
				sSQL = "INSERT INTO "+sTabla+" VALUES (" + aux + ");";		
				if(!ocnx.isOpen()){	ocnx = DatabaseManager.openDatabase();	}
				ocnx.execSQL(sSQL);
				counter++;
			}
			ocnx.setTransactionSuccessful();
			ocnx.endTransaction();
			bRespuesta = true;
		}catch(Exception ex){
			Log.e("Error ImportarCVS: ",ex.getMessage());
		}finally{
			// Ending the transaction without the success flag rolls back whatever was inserted.
			if(ocnx.inTransaction()){	ocnx.endTransaction();	}
			try{	if(buff != null){	buff.close();	}	}catch(Exception ex){	}
		}
		return bRespuesta;
	}

	/**
	 * Deletes regular files in the entry folder whose names end in ".ZIP" and contain "TACTUINVE".
	 * If the folder does not exist, listFiles returns null and the error is only logged.
	 */
	public boolean EliminarAnteriores(){
		boolean bResult = false;
		String sExentensionResivi = "TACTUINVE";
		try{
			File d = new File(sDireLocalEntrada);	
			String[] sVectorListFile = new String[d.listFiles().length + 1];
			String sNombreArchivo = "";
			int iCont = 0;

			File[] archivos = d.listFiles();
			for(File archivo : archivos)
			{
				String sArchivo = archivo.getName().trim();
				sVectorListFile[iCont] = sArchivo;
				iCont++;			
			}

			for (int i = 0; i < iCont; i++) {	
				sNombreArchivo=sDireLocalEntrada + "/" + sVectorListFile[i] ;
				if(sNombreArchivo.endsWith(".ZIP")){
					if(sNombreArchivo.contains(sExentensionResivi)){
						File f = new File(sNombreArchivo);	
						if(f.isFile()){			
							if(f.exists()){	
								f.delete();
								Log.e("Archivo Eliminado", sNombreArchivo);
							}							
						}	
					}
				}

			}
		}catch(Exception ex){
			Log.e("EliminarAnteriores: ",ex.getMessage());
		}finally{

		}
		return bResult;
	}

	/**
	 * One loop cycle checks the configuration, sleeps, refreshes the codes, downloads, updates and
	 * notifies. The loop ends when BusCnf fails, the interval is zero or less, the sleep is
	 * interrupted, or cent is cleared.
	 */
	private class MyTask extends AsyncTask<String, String, String> {
		private boolean cent=true;

		protected void onPreExecute() {
			super.onPreExecute();	        
			cent = true;
		}

		protected String doInBackground(String... aurl) {
			String sValorRetorno = null;
			while (cent) {
				try {
					if (BusCnf()){
						if(INTERVALO2 > 0){
							Log.e("doInBackground","Durmiendo por: " + INTERVALO2);

							try {
								Thread.sleep(INTERVALO2);        	 
							} catch (InterruptedException e) {
								e.printStackTrace();
								return sValorRetorno;
							}
							Log.e("doInBackground","Desperto");
							lanzarNotificacion(ServicioInv.this, "Gcom", "Inicio de actualización de inventario");
							sCodiEmpre = oLibBD.ObternerCodigoEmpresa(getApplicationContext());
							sCodiRuta = oLibBD.ObternerCodigoVendedor(getApplicationContext());
							// Downloads always come from the "/AUTO_" folder, replacing the
							// "/VEND_" path set in the constructor.
							sDirectorioRemoto = "/AUTO_" + sCodiRuta;
							if(Recibir_Data("INAC")){

								if(Actualizar_Invenrario()){
									lanzarNotificacion(ServicioInv.this, "Gcom", "Actualización de inventario finalizado");
								}else{
									lanzarNotificacion(ServicioInv.this, "Gcom", "La actualizacion inició, pero no se completó");
								}
							}else{
								lanzarNotificacion(ServicioInv.this, "Gcom", "No se recibieron  los datos de actualización");
							}
						}else{
							cent = false;
							lanzarNotificacion(ServicioInv.this, "Gcom", "Servicio de inventario detenedido");
							// Marking the task cancelled makes onCancelled run instead of
							// onPostExecute.
							cancel(true);	        		
						}
					}else cent = false;
				} catch (Exception e) {
					// Other exceptions are logged and the loop carries on with the next cycle.
					e.printStackTrace();
				}
			}				
			
			return sValorRetorno;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cent = false;
			Log.e("Cancelado", "True");
		}
	}

	/**
	 * Every message uses notification id 1, so each one replaces the last. Below Honeycomb a bare
	 * Notification without the message text is posted; otherwise the compat builder sets title,
	 * text and ticker.
	 */
	void lanzarNotificacion(Context context, String titulo,String messages)
	{
	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	    int Icon = R.drawable.ixmeza;
	    Notification notification = new Notification(android.R.drawable.ic_menu_agenda, titulo,  System.currentTimeMillis());

	    Intent notificationIntent = new Intent();
	    // Wraps an empty Intent, so tapping the notification opens no particular screen.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);        

	    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
	    {
	        @SuppressWarnings("deprecation")
	        Notification notificationCompat = new Notification(Icon, titulo, System.currentTimeMillis());
	        notificationCompat.flags |= Notification.FLAG_AUTO_CANCEL;	        
	        mNotificationManager.notify(1,notificationCompat);
	    }
	    else 
	    {
	        mNotificationManager.notify(1,new NotificationCompat.Builder(context)
	                .setContentIntent(contentIntent)
	                .setSmallIcon(Icon)
	                .setTicker(messages)
	                .setWhen(System.currentTimeMillis())
	                .setAutoCancel(true)
	                .setContentTitle(titulo)
	                .setContentText(messages)
	                .build());
	    }
	}
	
}
