/*
 * Shows the splash layout for three seconds, then opens Inicio when the identification check
 * passes. Otherwise the check itself has already opened Identificar. The splash finishes in both
 * cases.
 */
package ixmeza.android.gcom.movil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

public class Splash extends Activity {

	FileOutputStream outputStream;
	private final int DURACION_SPLASH = 3000; // 3 segundos
	int request_code = 1;
	String sArchivoLicencia = "licencia.txt";
	String sCadena = "";

	LibBD oLibBD = new LibBD();
	Licencia Licencia = new Licencia();
	Utiles Util = new Utiles();



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// The Handler is created on the main thread, so the check and the activity launch run
		// there after the delay.
		new Handler().postDelayed(new Runnable(){
			public void run(){				
				if (Verificar_Identificacion())
				{									
					Intent intent = new Intent(Splash.this, Inicio.class);
					startActivity(intent);
				}				
				// Finishing in both branches keeps Back from returning to the splash.
				finish();
			};
		}, DURACION_SPLASH);
	}


	/**
	 * Returns true only when licencia.txt exists in internal storage and the database check
	 * passes; otherwise opens Instalar and returns false.
	 */
	public boolean Verificar_Instalacion() {
		boolean bResult = false;
		try {
			File archivoLicencia = new File(getFilesDir(), sArchivoLicencia);
			if(archivoLicencia.exists()==true){
				if(oLibBD.ComprobarInstalacion(Splash.this)){				
					bResult = true;
				}else{
					Intent in = new Intent(this, Instalar.class);
					startActivity(in);  				
				}
			}else{
				Intent in = new Intent(this, Instalar.class);
				startActivity(in); 
			}

		} catch (Exception ex) {
			Util.Wait(Splash.this,"Error Splash (Verificar_Instalacion): " + ex.getMessage());
			bResult = false;
		}finally{

		}
		return bResult;
	}

	/**
	 * On a failed check, opens Identificar with the "Instalando" extra set to "SI"; exceptions are
	 * shown through Util.Wait and give false.
	 */
	public boolean Verificar_Identificacion() {
		boolean bResult = false;
		try {					
			if(oLibBD.ComprobarIdentificacion(Splash.this)){				
				bResult = true;
			}else{
				Intent in = new Intent(this, Identificar.class);
				in.putExtra("Instalando", "SI"); 
				startActivity(in); 
			}
		}catch (Exception ex) {
			Util.Wait(Splash.this,"Error Splash (Verificar_Identificacion): " + ex.getMessage());
			bResult = false;
		}finally{

		}
		return bResult;
	}
}
