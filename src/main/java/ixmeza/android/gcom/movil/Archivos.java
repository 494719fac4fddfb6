/*
 * Compresses a single file into a zip archive, extracts zip archives either as one file or entry
 * by entry into a folder, and copies a file from a fixed FTP URL to a local path. Each method
 * opens its own streams, copies in chunks of BUFFER_SIZE bytes and closes them itself; no state is
 * shared between calls apart from that constant. Most failures are logged or printed rather than
 * thrown, so callers learn of success only through the boolean that the two unzip methods return.
 */
package ixmeza.android.gcom.movil;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class Archivos {
    /**
     * Chunk size in bytes for every read/write loop in this class; it also sizes the
     * BufferedOutputStream buffers in the unzip methods.
     */
    private static final int BUFFER_SIZE=4048;

    /**
     * Writes _Archivo as the only entry of a new zip at _destino. The entry name is the path
     * string exactly as passed, so a full path like /data/x/a.txt is stored with its folders.
     * Exceptions while copying are only logged, but an exception from a close in the finally block
     * still propagates.
     */
    public void Zippear(String _Archivo, String _destino) throws Exception {
        byte[] data = new byte[BUFFER_SIZE];
        int count;
        FileInputStream fi=null;
        FileOutputStream dest=null;
        ZipOutputStream out=null;
        try
        {
            fi=new FileInputStream(_Archivo);
            dest=new FileOutputStream(_destino);
            out=new ZipOutputStream(dest);
            out.putNextEntry(new ZipEntry(_Archivo));
            // read returns -1 at end of file, and only count bytes are written, so the last
            // partial chunk is not padded; for example, a 4148-byte file is copied as 4048 bytes
            // and then 100.
            while((count = fi.read(data, 0, BUFFER_SIZE)) != -1) {
                out.write(data, 0, count);
            }
        }catch (Exception e){
            Log.e("Error Zippear: ", e.getMessage());
        }finally {
            // The zip stream is closed first so that it writes the archive's closing data into
            // dest. Closing it also closes dest, so the later dest.close() has nothing left to do.
            if (out != null)
                out.close();
            if (fi != null)
                fi.close();
            if (dest != null)
                dest.close();
        }
    }

    /**
     * Builds the same single-file zip as Zippear, but the entry takes only the file's base name
     * (srcFile.getName()), so a/b/c.txt is stored as c.txt. Only IOException is caught and
     * printed, and the streams are closed only on the success path.
     */
    public void Zip(String _Archivo, String _destino) throws Exception {
        try{
            final FileOutputStream f = new FileOutputStream(_destino);
            final ZipOutputStream dest = new ZipOutputStream(f);
            final byte[] data = new byte[BUFFER_SIZE];
            final File srcFile = new File(_Archivo);
            final FileInputStream fi = new FileInputStream(srcFile);
            dest.putNextEntry(new ZipEntry(srcFile.getName()));

            int lenght;

            while((lenght = fi.read(data)) > 0){
                dest.write(data,0,lenght);
            }

            // closeEntry finishes the entry's compressed data before the archive itself is closed.
            dest.closeEntry();
            fi.close();
            dest.close(); // without this, your out put file will be corrupted
        }catch(IOException e){
            System.out.println("Error Zip"+e);
        }
    }

    /**
     * Extracts only the first entry of _Zip and writes it to the file path _Destino; any further
     * entries are ignored. Returns true once that entry has been fully copied. A missing zip, an
     * empty zip or any exception gives false, because the return inside finally replaces any
     * thrown exception.
     */
    public boolean UnZip(String _Zip,String _Destino) throws Exception {
        BufferedOutputStream dest = null;
        FileInputStream fis = null;
        ZipInputStream zipis = null;
        ZipEntry entry = null;
        boolean bExiste=false;

        try {
            Log.e("UnZip: ", _Zip);
            Log.e("UnZip: ", _Destino);
            File _F=new File(_Zip);
            if(!_F.exists()  ) {
                Log.e("Error UnZip: ", "El zip "+_Zip + "no existe");
                return false;
            }
            fis = new FileInputStream(_Zip);
            zipis = new ZipInputStream(new BufferedInputStream(fis));
            // getNextEntry positions the stream at the first entry's data; null means the archive
            // has no entries.
            boolean bVacio = ((entry = zipis.getNextEntry()) == null ? true : false);

            if (!bVacio) {
                int count;
                byte data[] = new byte[BUFFER_SIZE];
                // escribimos el fichero a disco
                FileOutputStream fos = new FileOutputStream(_Destino);
                dest = new BufferedOutputStream(fos, BUFFER_SIZE);
                // After getNextEntry, read returns -1 at the end of the current entry, not at the
                // end of the archive, which is why only the first entry is written.
                while ((count = zipis.read(data, 0, BUFFER_SIZE)) != -1) {
                    dest.write(data, 0, count);
                }
                bExiste=true;
                // cerramos
                dest.flush();
                dest.close();
                fos.close();
            } else {
                Log.e("Error UnZip: ", "El zip no contenia fichero alguno");
            }
        } catch (Exception e) {
            Log.e("Error UnZip: ", e.getMessage());
        } finally {
            // Logs whether _Destino exists; this can also be true when the file was already there
            // before this call.
            if((new File(_Destino)).exists())
                Log.e("Archivo ", _Destino+" Existe");
            else
                Log.e("Archivo ", _Destino+" NO existe");
            // cualquier fallo se descarta y se devuelve el resultado obtenido
            return bExiste;
        }
    }

    /**
     * Extracts every entry of _Zip into the folder _Destino, writing each one to _Destino joined
     * with the entry name. Returns true after the last entry. A missing zip or any failure,
     * including an entry that points outside the folder, returns false.
     */
    public boolean UnZipFiles(String _Zip,String _Destino)throws  Exception{
        byte data[] = new byte[BUFFER_SIZE];
        BufferedOutputStream dest = null;
        FileInputStream fis = null;
        ZipInputStream zipis = null;
        ZipEntry entry = null;

        try {
            try {
                Log.e("UnZip: ", _Zip);
                File _F=new File(_Zip);
                if(!_F.exists()  ) {
                    Log.e("Error UnZipFiles: ", "El zip "+_Zip + "no existe");
                    return false;
                }
                fis = new FileInputStream(_Zip);
                zipis = new ZipInputStream(new BufferedInputStream(fis));

                // Each getNextEntry call moves to the next entry, and the inner read loop sees -1
                // at the end of each entry's data.
                while((entry=zipis.getNextEntry())!=null){
                    Log.v("Descompresor","Descomprimiendo " + entry.getName());
                    int count;
                    File salida = new File(_Destino, entry.getName());
                    // Canonical paths resolve '..' and links. An entry named ../x.txt resolves
                    // outside _Destino, so the prefix test fails and the SecurityException is
                    // thrown, then caught below, and the method returns false. Appending
                    // File.separator keeps a sibling folder such as /data/out2 from matching
                    // /data/out.
                    if (!salida.getCanonicalPath().startsWith(new File(_Destino).getCanonicalPath() + File.separator))
                        throw new SecurityException("Entrada fuera de la carpeta: " + entry.getName());
                    FileOutputStream fos = new FileOutputStream(salida);
                    dest = new BufferedOutputStream(fos,BUFFER_SIZE);
                    while ((count = zipis.read(data,0,BUFFER_SIZE)) != -1){
                        dest.write(data,0,count);
                    }
                    dest.flush();
                    dest.close();
                }
                return true;
            } catch (Exception e) {
                Log.e("Error UnZip: ", e.getMessage());
            }
        } catch (Throwable e) {
            // cualquier otro fallo se traduce en false
        }
        return false;
    }

    /**
     * Downloads the file at a fixed FTP URL into the local path _Destino through
     * URL.openConnection, copying in BUFFER_SIZE chunks. An IOException is only printed, so the
     * caller cannot tell a failed download from a successful one.
     */
    public void FtpUrlDownload(String _Destino){
        String url = String.format("ftp://%s:%s@%s:%s/%s",
                "<FTP_USER>",
                "<FTP_PASSWORD>",
                "ftp.example",
                21,
                "ruta_00/E00001VEN00.zip");
        Log.e("FtpUrlDownload ",url.replace("<FTP_PASSWORD>", "****"));
        try {
            InputStream inputStream = null;
            inputStream = new URL(url).openConnection().getInputStream();
            //copy inputStream to file
            FileOutputStream outputStream = new FileOutputStream(_Destino);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
            Log.e("FtpUrlDownload ","File downloaded");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
