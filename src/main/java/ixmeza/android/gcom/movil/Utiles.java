/*
 * Utility methods shared by the app's screens: an alert dialog and a long toast, reading a whole
 * stream into bytes, converting between dates, strings and weekday numbers, a character-shift
 * encoding of a key and its inverse, decimal rounding, creating a folder, and left padding. Most
 * methods are instance methods that need no activity state, so callers such as seguridad_password
 * build an instance with new and pass their own Context to the UI helpers. Each method stands
 * alone and none needs to be called before another.
 */
package ixmeza.android.gcom.movil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utiles extends AppCompatActivity {


    /**
     * Shows a modal dialog titled "Gcom" with the app icon and an OK button; any exception while
     * building or showing it is printed, not thrown.
     */
    public void Mensaje(Context contexto, String Message) {
        try {
            AlertDialog dialogo = new AlertDialog.Builder(contexto).create();
            dialogo.setTitle("Gcom");
            dialogo.setIcon(R.drawable.ixmeza);
            dialogo.setMessage(Message);
            // The listener is empty because an AlertDialog button dismisses the dialog on its own.
            dialogo.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogo.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name it only shows a long toast and does not block or wait.
     */
    public void Wait(Context contexto, String Message){

        try {
            Toast.makeText(contexto, Message, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns every remaining byte of the stream without closing it.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {

        // Other streams may deliver data in pieces, so they are read in 1024-byte chunks until
        // read returns -1.
        if (!(inputStream instanceof ByteArrayInputStream)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = inputStream.read(buffer, 0, bufferSize)) !=-1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        }else {
            // For a ByteArrayInputStream, available() equals the bytes left, so one read fills the
            // whole buffer.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);
            return buffer;
        }
    }

    public String ObtenrerDia(String strDia) {

        String dia = "";

        if(strDia.equals("0"))
            dia="Todos";
        else if(strDia.equals("1"))
            dia="Lunes";
        else if(strDia.equals("2"))
            dia="Martes";
        else if(strDia.equals("3"))
            dia="Miercoles";
        else if(strDia.equals("4"))
            dia="Jueves";
        else if(strDia.equals("5"))
            dia="Viernes";
        else if(strDia.equals("6"))
            dia="Sábado";
        return dia;
    }

    // Metodo que devuelve la fecha de un datetime
    public String FormatearFechaString(Date fecha, String formato, int Indicador) {


        SimpleDateFormat format = null;
        String Salida="";
        try {
            // The formato argument is the separator placed between the fields; for example
            // Indicador 5 with "/" builds "dd/MM/yyyy", and any Indicador outside 1..6 falls back
            // to the same year-month-day order as 6.
            if (Indicador == 1)
                format = new SimpleDateFormat("yyyy" + formato + "dd" + formato + "MM", Locale.getDefault());
            else if (Indicador == 2)
                format = new SimpleDateFormat("MM" + formato + "yyyy" + formato + "dd", Locale.getDefault());
            else if (Indicador == 3)
                format = new SimpleDateFormat("MM" + formato + "dd" + formato + "yyyy", Locale.getDefault());
            else if (Indicador == 4)
                format = new SimpleDateFormat("dd" + formato + "yyyy" + formato + "MM", Locale.getDefault());
            else if (Indicador == 5)
                format = new SimpleDateFormat("dd" + formato + "MM" + formato + "yyyy", Locale.getDefault());
            else if (Indicador == 6)
                format = new SimpleDateFormat("yyyy" + formato + "MM" + formato + "dd", Locale.getDefault());
            else
                format = new SimpleDateFormat("yyyy" + formato + "MM" + formato + "dd", Locale.getDefault());
            format.setLenient(false);
            Salida =format.format(fecha);

        }catch(Exception e){

            // On any failure the error is logged and null is returned instead of a string.
            Log.e("FormatearFechaString", e.getMessage());
            Salida = null;
        }

        return  Salida;
    }

    /**
     * Parses fecha with the pattern chosen by Indicador and returns null when parsing fails.
     */
    public Date FormatearStringFecha(String fecha, int Indicador) {

        String formato;
        Date dDevolucion=null;

        try {

            // Indicador 3 takes dashes, 2 year/month/day with slashes, 1 year/day/month, and any
            // other value day/month/year.
            if (Indicador == 3)//1981-12-29
                formato = "yyyy-MM-dd";
            else if (Indicador == 2)
                formato = "yyyy/MM/dd";
            else if (Indicador == 1)
                formato = "yyyy/dd/MM";
            else
                formato = "dd/MM/yyyy";

            SimpleDateFormat dformatnew = new SimpleDateFormat(formato);

            try {
                dDevolucion = dformatnew.parse(fecha);
            } catch (ParseException e) {
                System.out.println(e);
            }
        }
        catch(Exception e){

            Log.e("FormatearStringFecha", e.getMessage());
        }

        return  dDevolucion;
    }

    // Metodo para obtener el valor del dia de la semana 0 domingo 1 lunes
    public String ObternerDiaDeSemana(Date fecha){

        GregorianCalendar calendar = new GregorianCalendar();

        String value="" ;
        calendar.setTime(fecha);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 for
        // Sunday and 1 for Monday, which lines up with ObtenrerDia for 1 to 6.
        value = "" + (calendar.get(GregorianCalendar.DAY_OF_WEEK)-1);

        return value;
    }

    /**
     * Encodes the trimmed input by shifting every character up by 75 and following it with a
     * counter character, so the output is twice as long.
     */
    public String Encriptar(String sClave){

        String sClave2="";
        char cLetra;
        int iClave;
        String sClaveEncriptada="";
        sClave2=sClave.trim();
        int i=0;
        int j=0;
        iClave=75;

        for (i = 0;i<sClave2.length();i++) {

            j=j+1;
            cLetra = sClave2.charAt(i);
            cLetra = (char)(cLetra + iClave);
            // For "ab" the output is (char)172, (char)1, (char)173, (char)2; the counter char j is
            // 1 for the first letter and grows by one per letter.
            sClaveEncriptada = sClaveEncriptada + cLetra +(char)j;
        }

        return sClaveEncriptada;
    }

    /**
     * Inverse of Encriptar: it keeps only the even positions and shifts each one down by 75,
     * dropping the counter characters.
     */
    public String Descencriptar(String sClave){

        String sClave2="";
        char cLetra;
        int iClave;
        String sClaveDescencriptada="";
        sClave2=sClave.trim();
        int i=0;

        iClave=75;

        for (i = 0;i<sClave2.length();i++)  {

            cLetra = sClave2.charAt(i);
            cLetra = (char)(cLetra - iClave);
            sClaveDescencriptada = sClaveDescencriptada + cLetra;
            // This extra step plus the loop's own i++ advances by two, which skips each counter
            // character.
            i=i+1;
        }

        return sClaveDescencriptada;
    }

    /**
     * Rounds half up to the given number of decimals; Round(3.14159, 2) scales to 314.159, rounds
     * to 314 and divides back to 3.14.
     */
    public double Round( double value, int places ) {
        if ( places < 0 ) throw new IllegalArgumentException();

        // A negative places is rejected above, since a factor below 1 would break the scaling.
        long factor = (long)Math.pow( 10, places );
        value = value * factor;
        long tmp = Math.round( value );
        return (double)tmp / factor;
    }

    /**
     * Returns true when the path already exists or mkdirs creates it with its parents, and false
     * when creation fails or throws.
     */
    public boolean Directorio_Entrada(String Carpeta) {

        boolean Creado=false;

        try {
            File file = new File(Carpeta);
            if (!file.exists()) {
                Creado = file.mkdirs();
            } else {
                Creado=true;
            }
        } catch (Exception ex) {
            Log.e("Directorio_Entrada: " , ex.getMessage());
        }finally {

            // Returning from finally means the method never throws and always reports Creado.
            return Creado;
        }
    }

    /**
     * Prepends Caracter until the length reaches Longitud; PadLeft("7", 3, '0') gives "007", and
     * longer strings come back unchanged.
     */
    public static String PadLeft(String Campo, int Longitud, char Caracter) {

        while (Campo.length() < Longitud)
            Campo = Caracter + Campo;

        return  Campo;
    }

}
