/*
 * Static helpers that write a string to a file in the app's private storage and read such a file
 * back as text. Instalar uses CrearArchivo to store the installation codes.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

class Licencia {

    /**
     * Opens the file with mode 0 (private, replacing any previous contents) and writes the string.
     * It reports true only when both write and flush succeed, and the writer is closed in finally
     * even after a failure.
     */
    public static boolean CrearArchivo(Context context, String cadena, String sNombreArchivo) {

        boolean Ok;
        Ok = false;

        File file = new File(context.getFilesDir(), sNombreArchivo);

        OutputStreamWriter out = null;

        try {

            out = new OutputStreamWriter(context.openFileOutput(sNombreArchivo, 0));
            out.write(cadena);
            out.flush();
            Ok = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return Ok;
    }

    public void Licencia()
    {
    }

    /**
     * Reads line by line and appends a newline after each, so "A\nB" comes back as "A\nB\n". A
     * missing file or read error returns null, while an empty file returns an empty string.
     */
    public static String LeerArchivo(Context context, String sNombreArchivo)
    {
        InputStreamReader    archivo = null;
        String               linea   = "";
        String               texto   = "";

            try {

                archivo = new InputStreamReader(context.openFileInput(sNombreArchivo));
                BufferedReader br = new BufferedReader(archivo);
                linea = br.readLine();

                while (linea != null) {
                    texto = texto + linea + "\n";
                    linea = br.readLine();
                }

                br.close();
                archivo.close();

            } catch (IOException e) {
                e.printStackTrace();
                texto = null;
        }

        return texto;

    }

}
