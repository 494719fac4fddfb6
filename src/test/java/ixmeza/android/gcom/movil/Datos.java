package ixmeza.android.gcom.movil;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The master data of stubs/ftp (the company's FTP server content), for the tests. */
final class Datos {

    static final File GCOM = new File("stubs/ftp/GCOM");

    /** Runs EMPGCOMR01.SAM line by line as Sincronizar.Actualizar_Data does, importing <TABLE>.CVS after each CREATE. */
    static void cargar(SQLiteDatabase db) {
        try {
            String tabla = "";
            for (String linea : Files.readAllLines(new File(GCOM, "EMPGCOMR01.SAM").toPath())) {
                if (linea.contains("DROP")) tabla = linea.substring(21).trim();
                db.execSQL(linea);
                if (linea.contains("CREATE"))
                    for (String fila : Files.readAllLines(new File(GCOM, tabla + ".CVS").toPath()))
                        db.execSQL("INSERT INTO " + tabla + " VALUES (" + fila.replace(',', ' ').replace('|', ',') + ")");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Packs the files, each under its bare name as Archivos.UnZipFiles expects, into destino. */
    static File zip(File destino, File... archivos) throws IOException {
        destino.getAbsoluteFile().getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(destino))) {
            for (File a : archivos) {
                z.putNextEntry(new ZipEntry(a.getName()));
                Files.copy(a.toPath(), z);
                z.closeEntry();
            }
        }
        return destino;
    }
}
