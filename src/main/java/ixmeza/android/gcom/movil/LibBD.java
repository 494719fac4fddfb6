/*
 * Reads and writes the app's local SQLite tables for sellers, clients, products, orders,
 * collections, preferences and connection settings, mostly one small query per public method. Most
 * methods get a database from DatabaseManager, read the first matching row, close the database,
 * and return a default such as 0, an empty string or false when no row matches or an exception is
 * caught. A few take the caller's open database and leave it open. Order methods work together:
 * sNumero_Pedido builds numbers from the Numero_Pedido counter, the Registrar methods insert or
 * update headers and lines, ActualizarExistencias and SumarExistencias move stock in opposite
 * directions, and the total methods sum line rows.
 */
package ixmeza.android.gcom.movil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps no database handle between calls. Each method opens one or receives one itself, so the
 * methods can be called in any order.
 */
public class LibBD {
    /**
     * Receives the error text from the catch blocks of most methods here. The Revisar methods
     * write to Log.e instead.
     */
    Utiles Utilidad = new Utiles();
    int nNumeroPedido = 0;
    private AtomicInteger allCount = new AtomicInteger();
    private Handler uiHandler;

    /**
     * Returns sCampo from the first row as a double, or 0.0 when nothing matches. The query is
     * built from the three strings as given, and WHERE is always added, so an empty sWhere makes
     * invalid SQL; the exception is caught and 0.0 comes back. The value is read by the column
     * name sCampo, so sCampo should be a plain column that the result reports under that same
     * name.
     */
    public Double ObtenerValorDouble(Context context, String sTabla, String sCampo, String sWhere) {
        Double dValor = 0.0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();

            c = db.rawQuery("SELECT " + sCampo + " FROM " + sTabla + " WHERE " + sWhere, null);
            if (c.moveToFirst()) {
                int r = c.getColumnIndex(sCampo);
                dValor = c.getDouble(r);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObtenerValorDouble): " + e.getMessage());
        }
        return dValor;
    }

    /**
     * Does the same lookup as ObtenerValorDouble, but an empty sWhere drops the WHERE clause, so
     * the first row of the whole table is read. RevisarMovil relies on this to read TMOVIL. A NULL
     * column value comes back as null, not as the empty default.
     */
    public String ObtenerValorString(Context context, String sTabla, String sCampo, String sWhere) {
        String sValor = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT " + sCampo + " FROM " + sTabla + (!sWhere.isEmpty() ? (" WHERE " + sWhere) : ""), null);
            if (c.moveToFirst()) {
                int r = c.getColumnIndex(sCampo);
                sValor = c.getString(r);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObtenerValorString): " + e.getMessage());
        }
        return sValor;
    }

    /**
     * Returns IDENT_CODIGO from the first TIDENTIFICAR row whose code is not empty; SQL's != also
     * skips rows where the code is NULL. sNumero_Pedido takes the last two characters of this
     * value.
     */
    public String ObternerCodigoVendedor(Context context) {
        String sVendedor = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT IDENT_CODIGO FROM TIDENTIFICAR WHERE IDENT_CODIGO!=?", new String[]{""});
            if (c.moveToFirst()){
                int r = c.getColumnIndex("IDENT_CODIGO");
                sVendedor = c.getString(r);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerCodigoVendedor): " + e.getMessage());
        }
        return sVendedor;
    }

    /**
     * Returns IDENT_NOMBRE from the same first row that ObternerCodigoVendedor reads. That row is
     * chosen by a non-empty IDENT_CODIGO, not by a non-empty name.
     */
    public String ObternerNombreVendedor(Context context) {
        String sVendedor = "";
        SQLiteDatabase db;
        Cursor c;
        try {

            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT IDENT_NOMBRE FROM TIDENTIFICAR WHERE IDENT_CODIGO!=?", new String[]{""});
            if (c.moveToFirst()){
                int r = c.getColumnIndex("IDENT_NOMBRE");
                sVendedor = c.getString(r);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerNombreVendedor): " + e.getMessage());
        }
        return sVendedor;
    }

    /**
     * Returns INSTT_CODIEMPR from the first TINSTALAR row where the company code is not empty, or
     * an empty string when there is none.
     */
    public String ObternerCodigoEmpresa(Context context) {
        String sEmpresa = "";
        SQLiteDatabase db;
        Cursor c;
        try {

            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT * FROM TINSTALAR WHERE INSTT_CODIEMPR!=?", new String[]{""});
            if (c.moveToFirst()){
                int r = c.getColumnIndex("INSTT_CODIEMPR");
                sEmpresa = c.getString(r);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerCodigoEmpresa): " + e.getMessage());
        }
        return sEmpresa;
    }

    /**
     * Looks up a bank's name by id in one of two tables that use different column prefixes.
     * TBANCOSALL uses the BANAV columns and any other table name uses the BANEV columns. The name
     * is read at position 0 because only one column is selected.
     */
    public String ObternerNombreBanco(Context context, String sBanco, String sTabla) {
        String sNombre = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sSelect;
            if ("TBANCOSALL".equals(sTabla)) {
                sSelect = "SELECT " + "BANAV_NOMBRE" + " FROM " + sTabla + " WHERE BANAV_IDBANCO=?";
            } else {
                sSelect = "SELECT " + "BANEV_NOMBRE" + " FROM " + sTabla + " WHERE BANEV_IDBANCO=?";
            }

            c = db.rawQuery(sSelect, new String[]{sBanco});
            if (c.moveToFirst()){
                sNombre = c.getString(0);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerNombreBanco): " + e.getMessage());
        }
        return sNombre;
    }

    /**
     * Returns the seller's IDENT_VENDMAIL from the first identified row. A NULL column becomes an
     * empty string, so this method never returns null.
     */
    public String ObternerEmailVendedor(Context context) {
        String sEmail = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT IDENT_VENDMAIL FROM TIDENTIFICAR WHERE IDENT_CODIGO!=?", new String[]{""});
            if (c.moveToFirst()) {
                String sTemp = c.getString(c.getColumnIndex("IDENT_VENDMAIL"));
                if (sTemp != null)
                    sEmail = sTemp;
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerEmailVendedor): " + e.getMessage());
        }
        return sEmail;
    }

    /**
     * Follows the same pattern for IDENT_SUPEMAIL, and also maps NULL to an empty string.
     */
    public String ObternerEmailSupervisor(Context context) {
        String sEmail = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT IDENT_SUPEMAIL FROM TIDENTIFICAR WHERE IDENT_CODIGO!=?", new String[]{""});
            if (c.moveToFirst()) {
                String sTemp = c.getString(c.getColumnIndex("IDENT_SUPEMAIL"));
                if (sTemp != null)
                    sEmail = sTemp;
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerEmailSupervisor): " + e.getMessage());
        }
        return sEmail;
    }

    /**
     * Returns CLIEV_NOMBRE for the client id. Unlike the email lookups, a NULL name comes back as
     * null.
     */
    public String ObternerNombreCliente(Context context, String sCliente) {
        String sNombre = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT CLIEV_NOMBRE FROM TCLIENTES WHERE CLIEV_IDCLIENTE=?", new String[]{sCliente});
            if (c.moveToFirst()){
                int r = c.getColumnIndex("CLIEV_NOMBRE");
                sNombre = c.getString(r);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerNombreCliente): " + e.getMessage());
        }
        return sNombre;
    }

    /**
     * Returns CLIEV_EMAIL for the client, with NULL mapped to an empty string.
     */
    public String ObternerEmailCliente(Context context, String sCliente) {
        String sEmail = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT CLIEV_EMAIL FROM TCLIENTES WHERE CLIEV_IDCLIENTE=?", new String[]{sCliente});
            if (c.moveToFirst()) {
                String sTemp = c.getString(c.getColumnIndex("CLIEV_EMAIL"));
                if (sTemp != null)
                    sEmail = sTemp;
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerEmailCliente): " + e.getMessage());
        }
        return sEmail;
    }

    /**
     * Returns the client's CLIEN_DIASCREDITO, or 0 when the client id has no row or the value is
     * NULL.
     */
    public int ObternerDiasCredito(Context context, String sCliente) {
        int nDias = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT CLIEN_DIASCREDITO FROM TCLIENTES WHERE CLIEV_IDCLIENTE=?", new String[]{sCliente});
                if (c.moveToFirst()){
                    int r = c.getColumnIndex("CLIEN_DIASCREDITO");
                    nDias = c.getInt(r);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerDiasCredito): " + e.getMessage());
        }
        return nDias;
    }

    /**
     * Returns CLIEN_LIMICREDITO for the client. The value is read with getInt and then widened, so
     * a stored 1500.75 comes back as 1500.0.
     */
    public double ObternerCreditoDisponible(Context context, String sCliente) {
        double nCredito = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT CLIEN_LIMICREDITO FROM TCLIENTES WHERE CLIEV_IDCLIENTE=?", new String[]{sCliente});
                if (c.moveToFirst()){
                    int r = c.getColumnIndex("CLIEN_LIMICREDITO");
                    nCredito = c.getInt(r);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerCreditoDisponible): " + e.getMessage());
        }
        return nCredito;
    }

    /**
     * Returns true when the first TPREFER row has TPREN_PEDIUNID above zero. A missing row, a NULL
     * value or an error leaves it false.
     */
    public boolean PedirSoloUnidades(Context context) {
        boolean bPedir = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_PEDIUNID FROM TPREFER", null);
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("TPREN_PEDIUNID");
                    if (c.getInt(r) > 0) {
                        bPedir = true;
                    }
                }
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( PedirSoloUnidades): " + e.getMessage());
        }
        return bPedir;
    }

    /**
     * Maps TPREN_ORDCLIE to a comma-separated list of TCLIENTES column names. Uses the caller's
     * database and leaves it open. Returns an empty string when db is null or TPREFER has no row.
     */
    public String ObternerOrdenCliente(Context context, SQLiteDatabase db) {
        String sOrden = "";
        if (db != null) {
            try {
                Cursor c;
                c = db.rawQuery("SELECT TPREN_ORDCLIE FROM TPREFER", null);
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("TPREN_ORDCLIE");
                    // The default label sits between the cases, but Java still matches 1 and 3
                    // first. Each arm ends with break, so nothing falls through. For example, 1
                    // gives the name, 3 gives type, group and subgroup, and 2 or 0 gives
                    // CLIEV_IDCLIENTE.
                    switch (c.getInt(r)) {
                        case 1:
                            sOrden = "CLIEV_NOMBRE";
                            break;
                        default:
                            sOrden = "CLIEV_IDCLIENTE";
                            break;
                        case 3:
                            sOrden = "CLIEV_IDTIPOCLIE,CLIEV_IDGRUPO,CLIEV_IDSUBGRUP";
                            break;
                    }
                }
            } catch (Exception e) {
                Utilidad.Wait(context, "Error LibBD ( ObternerOrdenCliente): " + e.getMessage());
            }
        }
        return sOrden;
    }

    /**
     * Applies the same mapping to products from TPREN_ORDPROD. 1 gives the name, 3 gives group,
     * subgroup and line, and any other value gives the product id.
     */
    public String ObternerOrdenProducto(Context context, SQLiteDatabase db) {
        String sOrden = "";
        if (db != null) {
            try {
                Cursor c;
                c = db.rawQuery("SELECT TPREN_ORDPROD FROM TPREFER", null);
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("TPREN_ORDPROD");
                    switch (c.getInt(r)) {
                        case 1:
                            sOrden = "PRODV_NOMBRE";
                            break;
                        default:
                            sOrden = "PRODV_IDPRODUCTO";
                            break;
                        case 3:
                            sOrden = "PRODV_IDGRUPO,PRODV_IDSUBGRUP,PRODV_IDLINEA";
                            break;
                    }
                }
            } catch (Exception e) {
                Utilidad.Wait(context, "Error LibBD ( ObternerOrdenProducto): " + e.getMessage());
            }
        }
        return sOrden;
    }

    /**
     * Builds the list of enabled price types from five TPREFER flags. The result starts with a
     * space and a comma, and each flag appends its letter followed by a comma. With only A and C
     * enabled the result is ' ,A,C,'. With no row or on an error it stays ' ,'.
     */
    public String ObternerTPDisponibles(Context context) {
        String sTipos = " ,";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_PRECIOA,TPREN_PRECIOB,TPREN_PRECIOC,TPREN_PRECIOD,TPREN_PRECIOE FROM TPREFER", null);
                if (c.moveToFirst()) {
                    // Only the exact value 1 enables a type; 2 or -1 do not. This differs from the
                    // above-zero test that the boolean preference readers use.
                    if (c.getInt(c.getColumnIndex("TPREN_PRECIOA")) == 1) sTipos += "A,";
                    if (c.getInt(c.getColumnIndex("TPREN_PRECIOB")) == 1) sTipos += "B,";
                    if (c.getInt(c.getColumnIndex("TPREN_PRECIOC")) == 1) sTipos += "C,";
                    if (c.getInt(c.getColumnIndex("TPREN_PRECIOD")) == 1) sTipos += "D,";
                    if (c.getInt(c.getColumnIndex("TPREN_PRECIOE")) == 1) sTipos += "E,";
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObternerTPDisponibles): " + e.getMessage());
        }
        return sTipos;
    }

    /**
     * Returns TPREN_TIPOMENS as text, or '1' when TPREFER has no row. The database is opened
     * before the try block, so an exception while opening reaches the caller instead of
     * Utilidad.Wait.
     */
    public String ObternerTipoMensaje(Context context) {
        String sTipos = "1";
        DatabaseManager.initializeInstance(context);
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        if (db != null) {
            try {
                Cursor c = db.rawQuery("SELECT TPREN_TIPOMENS FROM TPREFER", null);
                if (c.moveToFirst()) {
                    sTipos = c.getString(c.getColumnIndex("TPREN_TIPOMENS"));
                }
                db.close();
            } catch (Exception e) {
                Utilidad.Wait(context, "Error LibBD ( ObternerTipoMensaje): " + e.getMessage());
            }
        }
        return sTipos;
    }

    /**
     * Sums COBRN_ABONOS over TCOBROS rows that have a non-empty client id, using the caller's open
     * database, which stays open. With no such rows SUM gives NULL, and getDouble turns it into
     * 0.0.
     */
    public Double ObternerCobrado(Context context, SQLiteDatabase db) {
        Double dValor = 0.0;
        Cursor c;
        try {
            c = db.rawQuery("SELECT SUM(COBRN_ABONOS) FROM TCOBROS WHERE COBRV_IDCLIENTE!=?", new String[]{""});
            if (c.moveToFirst()) {
                dValor = c.getDouble(0);
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerCobrado): " + e.getMessage());
        }
        return dValor;
    }

    /**
     * Computes the same sum over COBRN_ABONOSEXT, with the same NULL-to-0.0 result on no rows.
     */
    public Double ObternerCobradoExt(Context context, SQLiteDatabase db) {
        Double dValor = 0.0;
        Cursor c;
        try {
            c = db.rawQuery("SELECT SUM(COBRN_ABONOSEXT) FROM TCOBROS WHERE COBRV_IDCLIENTE!=?", new String[]{""});
            if (c.moveToFirst()) {
                dValor = c.getDouble(0);
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerCobradoExt): " + e.getMessage());
        }
        return dValor;
    }

    /**
     * Computes the same sum over COBRN_MONTO, with the same NULL-to-0.0 result on no rows.
     */
    public Double ObternerPorCobrar(Context context, SQLiteDatabase db) {
        Double dValor = 0.0;
        Cursor c;
        try {
            c = db.rawQuery("SELECT SUM(COBRN_MONTO) FROM TCOBROS WHERE COBRV_IDCLIENTE!=?", new String[]{""});
            if (c.moveToFirst()) {
                dValor = c.getDouble(0);
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerPorCobrar): " + e.getMessage());
        }
        return dValor;
    }

    /**
     * Returns PRODN_UNIDCAJA for the product through the caller's database, or 0 when the product
     * is missing. ActualizarExistencias divides by this value to turn units into boxes.
     */
    public int ObternerUnidCaja(Context context, String sProducto, SQLiteDatabase db) {
        int nUnid = 0;
        Cursor c;
        try {
            c = db.rawQuery("SELECT PRODN_UNIDCAJA FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=?", new String[]{sProducto});
            if (c.moveToFirst()) {
                nUnid = c.getInt(0);
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerUnidCaja): " + e.getMessage());
        }
        return nUnid;
    }

    /**
     * Returns PRODN_ENKILOS as an int. KilosenPedidos treats the value 1 as the case where units
     * are divided by units per box.
     */
    public int ObternerEnKilos(Context context, String sProducto) {
        int nUnid = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT PRODN_ENKILOS FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=?", new String[]{sProducto});
            if (c.moveToFirst()) {
                nUnid = c.getInt(0);
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerUnidCaja): " + e.getMessage());
        }
        return nUnid;
    }

    /**
     * Returns PRODN_MILIUNIDAD as a double. KilosenPedidos multiplies units by this factor for
     * products whose PRODN_ENKILOS is not 1.
     */
    public double ObternerContUnid(Context context, String sProducto) {
        double nContenido = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT PRODN_MILIUNIDAD FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=?", new String[]{sProducto});
            if (c.moveToFirst()) {
                nContenido = c.getDouble(0);
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerUnidCaja): " + e.getMessage());
        }
        return nContenido;
    }

    /**
     * Returns the product's PRODN_IMPUESTO as an int, or 0 when the product is missing or the
     * value is NULL.
     */
    public int ObternerImpuesto(Context context, String sProducto) {
        int nImp = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            c = db.rawQuery("SELECT PRODN_IMPUESTO FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=?", new String[]{sProducto});
            if (c.moveToFirst()) {
                nImp = c.getInt(0);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerImpuesto): " + e.getMessage());
        }
        return nImp;
    }

    /**
     * Picks a price column from sTipoPre and returns that product's price. Letters are tested with
     * contains in A-to-E order, so 'C' gives PRODN_PRECIOC and ' ,A,C,' gives PRODN_PRECIOA. A
     * string with none of the letters, including an empty one, gives PRODN_PRECIO. A null sTipoPre
     * throws, and 0.0 comes back.
     */
    public Double ObternerPrecioPorTipo(Context context, String sProducto, String sTipoPre) {
        Double nValor = 0.0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sCampoValor;
            if (sTipoPre.contains("A")) {
                sCampoValor = "PRODN_PRECIOA";
            } else if (sTipoPre.contains("B")) {
                sCampoValor = "PRODN_PRECIOB";
            } else if (sTipoPre.contains("C")) {
                sCampoValor = "PRODN_PRECIOC";
            } else if (sTipoPre.contains("D")) {
                sCampoValor = "PRODN_PRECIOD";
            } else if (sTipoPre.contains("E")) {
                sCampoValor = "PRODN_PRECIOE";
            } else {
                sCampoValor = "PRODN_PRECIO";
            }

            // Only the column name is joined into the text, and it always comes from the fixed
            // list above. The product id is passed as a bound argument.
            c = db.rawQuery("SELECT " + sCampoValor + " FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=?", new String[]{sProducto});
            if (c.moveToFirst()) {
                nValor = c.getDouble(0);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ObternerPorCobrar): " + e.getMessage());
        }
        return nValor;
    }

    /**
     * Converts the amount with the rate only when bConvertido is true. With multiplicar the result
     * is amount times rate; without it, amount divided by rate. For 100 at a rate of 4 that gives
     * 400 or 25; with bConvertido false, 100 comes back unchanged. A null Double that gets unboxed
     * throws, and 0.0 is returned.
     */
    public Double CalcularMontoOriginalACobrar(Context context, boolean multiplicar, boolean bConvertido, Double dVctoDolares, Double dMontoACobrar){
        Double dMontoOriginalACobrar = 0.0;

        try {
            if (bConvertido) {
                if (multiplicar)
                    dMontoOriginalACobrar = dMontoACobrar * dVctoDolares;
                else
                    dMontoOriginalACobrar = dMontoACobrar / dVctoDolares;
            } else {
                dMontoOriginalACobrar = dMontoACobrar;
            }

        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (CalcularMontoOriginalACobrar): " + e.getMessage());
        }

        return dMontoOriginalACobrar;
    }

    /**
     * Inserts or updates one order line, keyed by PREGV_NUMERO and PREGV_IDPRODUCTO in datos. Both
     * keys must be Strings in datos; any other type throws on the cast, and false is returned. On
     * update, all of datos, keys included, is written over the existing line. Returns true when
     * the update touched a row or the insert returned a positive row id; SQLiteDatabase.insert
     * returns -1 on failure.
     */
    public boolean Registrar_Producto_Pedidos(Context context, ContentValues datos) {
        boolean blnResultado = false;
        try {
            boolean blnExiste = false;

            String[] parametros = new String[]{(String) datos.get("PREGV_NUMERO"), (String) datos.get("PREGV_IDPRODUCTO")};


             // This method opens its database through MySQLiteHelper rather than DatabaseManager.
             SQLiteDatabase db = new MySQLiteHelper(context, null, 1).getReadableDatabase();

            ContentValues nuevoRegistro = new ContentValues();
            String whereclausule = "";

            // The existence check and the write use the same key values. So an existing line is
            // updated in place, and no second line is created for the same product in the same
            // order.
            Cursor c = db.rawQuery("SELECT * FROM TPEDIDOS_REG WHERE PREGV_NUMERO=? AND PREGV_IDPRODUCTO=?", parametros);
            if (c.moveToFirst()) {
                whereclausule = "PREGV_NUMERO=? AND PREGV_IDPRODUCTO=?";
                Log.e("Actualizando ped prod", whereclausule);
                blnExiste = true;
            }

            if (blnExiste) {
                if (db.update("TPEDIDOS_REG", datos, whereclausule, parametros) > 0)
                    blnResultado = true;
            } else {
                if (db.insert("TPEDIDOS_REG", null, datos) > 0)
                    blnResultado = true;
            }
            db.close();

        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( Registrar_Producto_Pedidos): " + e.getMessage());
        }
        return blnResultado;
    }

    /**
     * Inserts or updates an order header keyed by PEDIV_NUMERO. First, it marks the client visited
     * when the header's PREGV_ESTADO is PROCESADO; Visitas counts clients with that mark. Returns
     * true when the update or insert wrote a row.
     */
    public boolean Registrar_Pedidos(Context context, ContentValues datos) {
        boolean blnResultado = false;
        SQLiteDatabase db;
        try {
            db = new MySQLiteHelper(context, null, 1).getReadableDatabase();
            String sIdCliente = (String) datos.get("PEDIV_IDCLIENTE");
            String sEstado = (String) datos.get("PREGV_ESTADO");

            // The null check runs before equals, so a header without PREGV_ESTADO skips the visit
            // mark instead of throwing.
            if (sEstado!=null && sEstado.equals("PROCESADO")){
                // Before each database step, the handle is reopened through
                // DatabaseManager.openDatabase if it is no longer open. This way the visit update,
                // the lookup and the write each run on an open database.
                if (!db.isOpen()){
                    db = DatabaseManager.openDatabase();
                }
                db.execSQL("UPDATE TCLIENTES SET CLIEN_VISITADO=1 WHERE CLIEV_IDCLIENTE=?", new Object[]{sIdCliente});
            }

            // The key is captured here, before the update branch removes it from datos.
            String[] parametros = new String[]{(String) datos.get("PEDIV_NUMERO")};

            boolean blnExiste = false;

            if (!db.isOpen()){
                db = DatabaseManager.openDatabase();
            }

            Cursor c = db.rawQuery("SELECT * FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", parametros);
            if (c.moveToFirst()) {
                blnExiste = true;
            }

            if (blnExiste == true) {
                Log.e("pedidos", "Actualizando");
                // Removing the number keeps the update from rewriting the key column. It also
                // changes the caller's ContentValues, which no longer holds PEDIV_NUMERO after
                // this call.
                datos.remove("PEDIV_NUMERO");

                if (!db.isOpen()){
                    db = DatabaseManager.openDatabase();
                }
                if (db.update("TPEDIDOS_CAB", datos, "PEDIV_NUMERO=?", parametros) > 0)
                    blnResultado = true;
            } else {
                Log.e("pedidos", "insertando");

                if (!db.isOpen()){
                    db = DatabaseManager.openDatabase();
                }
                if (db.insert("TPEDIDOS_CAB", null, datos) > 0)
                    blnResultado = true;
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Registrar_Pedidos): " + e.getMessage());
        }
        return blnResultado;
    }

    /**
     * Advances the 'PED' counter in TCONSECUTIVOS and returns the new value, creating the table
     * and first row when needed. Returned values run from 1 to 99: when the new value reaches 99
     * the stored counter resets to 0, so the next call returns 1. For example, a stored 98 returns
     * 99 and stores 0, and a stored 5 returns 6 and stores 6.
     */
    public int Numero_Pedido(Context context)    {
        int nNumero = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                // CREATE TABLE IF NOT EXISTS lets the counter work on databases that never had
                // this table.
                db.execSQL("CREATE TABLE IF NOT EXISTS TCONSECUTIVOS (CONSV_TIPO TEXT,CONSN_ACTUAL INTEGER)");
                c = db.rawQuery("SELECT CONSN_ACTUAL FROM TCONSECUTIVOS WHERE CONSV_TIPO='PED'",null);
                if (c.moveToFirst()) {
                    nNumero = c.getInt(0) + 1;
                    if (nNumero==99) {
                        db.execSQL("UPDATE TCONSECUTIVOS SET CONSN_ACTUAL = 0 WHERE CONSV_TIPO='PED'");
                    }else {
                        db.execSQL("UPDATE TCONSECUTIVOS SET CONSN_ACTUAL=CONSN_ACTUAL+1 WHERE CONSV_TIPO='PED'");
                    }

                } else {
                    // With no 'PED' row yet, the first number is 1, and that value is stored as
                    // the current one.
                    db.execSQL("INSERT INTO TCONSECUTIVOS (CONSV_TIPO,CONSN_ACTUAL) VALUES ('PED',1)");
                    nNumero=1;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Numero_Pedido): " + e.getMessage());
        }
        return nNumero;
    }

    // Numero de pedido: ultimo digito del año + vendedor + dia + mes + consecutivo
    public String sNumero_Pedido(Context context){
        String numero = "";
        String strAux = "";
        String strAnno = "";
        String strMes = "";
        String strDia = "";
        try {
            // Each call uses up one counter value, so asking for a number twice advances the
            // sequence twice. Values below 10 are padded to two digits, so 7 becomes '07'.
            String strNumero = String.valueOf(Numero_Pedido(context));
            if (strNumero.length() < 2)
                numero = "0" + strNumero;
            else
                numero = strNumero;

            Calendar c = Calendar.getInstance();

            strAux = String.valueOf(c.get(Calendar.YEAR));
            // substring(3) keeps only the fourth character of the four-digit year, which is its
            // last digit.
            strAnno = strAux.substring(3);
            // Calendar.MONTH counts from 0, hence the + 1. A raw value of 2 becomes '03' after
            // padding.
            strMes = String.valueOf(c.get(Calendar.MONTH) + 1).trim();
            if (strMes.length() < 2)
                strMes = "0" + strMes;
            strDia = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            if (strDia.length() < 2) {
                strDia = "0" + strDia;
            }
            // With a seller code of at least two characters and the two-digit counter, the result
            // has 9 characters: one for the year and two each for seller, day, month and counter.
            // CajasenPedidos, UnidadesenPedidos, KilosenPedidos, SubtotalPedido, TotalPedido and
            // DescuentoPedido treat a 9-character sNumero as a single order number.
            String strVendedor = ObternerCodigoVendedor(context);
            int iLengthVendedor = 2;

            // Keeps the last two characters, so seller '0417' gives '17'. For a one-character code
            // the negative start index is raised to 0, so the whole code is kept and the number is
            // one character shorter.
            int indice = strVendedor.trim().length() - iLengthVendedor;
            int longitud = strVendedor.trim().length();
            if (indice < 0)
                indice = 0;

            strVendedor = strVendedor.substring(indice, longitud); // Extraigo el numero de vendedor con " iLengthVendedor " caracteres de la derecha.

            // The date parts come from the device clock at the time of the call. On any error the
            // method returns an empty string.
            return strAnno + strVendedor + strDia + strMes + numero;
        } catch (Exception e){
            Utilidad.Wait(context, "Error LibBD (sNumero_Pedido): " + e.getMessage());
        }

        return "";
    }

    /**
     * Returns true only when the header exists and its PREGV_ESTADO equals PROCESADO.
     * Registrar_Pedidos uses the same state text to mark the client visited.
     */
    public boolean Pedido_Procesado(Context context, String numeroPedido){
        boolean blnResultado = false;
        SQLiteDatabase db;
        Cursor c;
        String sEstado;
        try {
            Log.e("pedido", numeroPedido);
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db!=null) {
                c = db.rawQuery("SELECT PREGV_ESTADO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", new String[]{numeroPedido});
                if (c.moveToFirst()) {
                    sEstado = c.getString(0);
                    Log.e("Estado", sEstado);
                    if (sEstado.equals("PROCESADO")) {
                        blnResultado = true;
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Pedido_Procesado): " + e.getMessage());
        }
        return blnResultado;
    }

    /**
     * Deletes an order and its lines after returning their quantities to stock. SumarExistencias
     * must run first, because it reads the lines that this method then deletes. The returned count
     * is the number of header rows deleted, since the line count is overwritten by the second
     * assignment.
     */
    public int Eliminar_Pedido(Context context, String sNumero) {
        int nElimino = 0;
        SQLiteDatabase db;
        try {
            SumarExistencias(context, sNumero);

            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null){
                // Lines are deleted before the header, and both deletes run on the same handle.
                nElimino = db.delete("TPEDIDOS_REG", "PREGV_NUMERO=?", new String[]{sNumero});
                nElimino = db.delete("TPEDIDOS_CAB", "PEDIV_NUMERO=?", new String[]{sNumero});
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Eliminar_Pedido): " + e.getMessage());
        }
        return nElimino;
    }

    /**
     * Deletes one product line from an order and returns the number of rows deleted. Stock and the
     * reserve balance are left as they are here.
     */
    public int Eliminar_Productos_Pedido(Context context, String sNumero, String sProducto) {
        int nElimino = 0;
        SQLiteDatabase db;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null)
                nElimino = db.delete("TPEDIDOS_REG", "PREGV_NUMERO=? AND PREGV_IDPRODUCTO=?", new String[]{sNumero, sProducto});
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Eliminar_Productos_Pedido): " + e.getMessage());
        }
        return nElimino;
    }

    /**
     * Returns an order's quantities to stock. For each line, PREGN_UNIDADES is added to the
     * product's PRODN_EXISTENCIA, and when the product has a TAPARTADO row, PREGN_CAJAS is added
     * to APARN_SALDO. A line of 24 units and 2 boxes raises existence by 24 and the balance by 2.
     * ActualizarExistencias(context, sNumero) subtracts the same amounts.
     */
    public void SumarExistencias(Context context, String sNumero) {
        String sProducto, sCantUnId, sCantBUlt;
        try {
            DatabaseManager.initializeInstance(context);
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            Log.e("BD", "Abierta");
            if (db != null) {
                Cursor c = db.rawQuery("SELECT PREGV_IDPRODUCTO,PREGN_UNIDADES,PREGN_CAJAS FROM TPEDIDOS_REG WHERE PREGV_NUMERO=? ", new String[]{sNumero});
                Log.e("BD", "Select");
                if (c.moveToFirst()) {
                    do {
                        sProducto = c.getString(c.getColumnIndex("PREGV_IDPRODUCTO"));
                        sCantUnId = c.getString(c.getColumnIndex("PREGN_UNIDADES"));
                        sCantBUlt = c.getString(c.getColumnIndex("PREGN_CAJAS"));

                        // The quantity text is placed into the statement exactly as read from the
                        // line; the product id is bound.
                        db.execSQL("UPDATE TPRODUCTOS SET PRODN_EXISTENCIA=PRODN_EXISTENCIA + " + sCantUnId + " WHERE PRODV_IDPRODUCTO=?", new Object[]{sProducto});
                        Log.e("BD", "Exec");
                        // EstaApartado runs on this same handle and leaves it open, so the outer
                        // cursor can keep iterating through the remaining lines.
                        if (EstaApartado(context, sProducto, db)) {
                            db.execSQL("UPDATE TAPARTADO SET APARN_SALDO=APARN_SALDO + " + sCantBUlt + " WHERE APARV_IDPRODUCTO=?", new Object[]{sProducto});
                        }
                        Log.e("BD", "Apartado");
                    } while (c.moveToNext());
                }
                db.close();
                Log.e("BD","Cerrada");
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (SumarExistencias): " + e.getMessage());
        }
    }

    /**
     * Counts the lines of one order when sNumero has more than one character. Otherwise it counts
     * lines whose number differs from sNumero, so an empty sNumero counts every line with a
     * non-empty number. SUM(1) over no rows is NULL, which is read as 0.
     */
    public int ProductosenPedidos(Context context, String sNumero) {
        int nCant = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                String sSQL = "SELECT sum(1) AS CANTPROD FROM TPEDIDOS_REG WHERE PREGV_NUMERO" + (sNumero.length() > 1 ? "=?" : "!=?");
                c = db.rawQuery(sSQL, new String[]{sNumero});
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("CANTPROD");
                    nCant = c.getInt(r);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ProductosenPedidos): " + e.getMessage());
        }
        return nCant;
    }

    /**
     * Sums PREGN_CAJAS over order lines. A 9-character sNumero, the length sNumero_Pedido
     * produces, selects that one order. Any other sNumero with a client id sums every order of
     * that client through the header join; with an empty client it sums lines whose number differs
     * from sNumero. sStock 'C' keeps products whose original existence is above zero, and 'S'
     * keeps those at zero or below.
     */
    public double CajasenPedidos(Context context, String sNumero, String sStock, String sCliente) {
        double dCant = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sCondicion = sNumero;
            String[] sArgSelect = new String[]{sNumero};
            if (db != null) {
                String sSQL;
                // The argument array starts as {sNumero} and is replaced by {sCliente} only when a
                // client is given. This way the single placeholder in each query shape always gets
                // exactly one value.
                if (sNumero.length()!=9) {
                    sCondicion = sCliente;
                    if (!sCondicion.isEmpty())
                        sArgSelect = new String[]{sCondicion};
                    sSQL = "SELECT SUM(PREGN_CAJAS) AS CANTCAJAS FROM TPEDIDOS_REG LEFT JOIN TPRODUCTOS D ON PREGV_IDPRODUCTO = D.PRODV_IDPRODUCTO " +
                            (sCliente.isEmpty() ? "" : " INNER JOIN TPEDIDOS_CAB ON PEDIV_NUMERO=PREGV_NUMERO") +
                            (sCondicion.isEmpty() ? " WHERE PREGV_NUMERO!=?" : " WHERE PEDIV_IDCLIENTE=?");
                } else {
                    sSQL = "SELECT SUM(PREGN_CAJAS) AS CANTCAJAS FROM TPEDIDOS_REG LEFT JOIN TPRODUCTOS D ON PREGV_IDPRODUCTO = D.PRODV_IDPRODUCTO " +
                            "WHERE PREGV_NUMERO=?";
                }
                // The stock filter is appended with AND, which works because both query shapes end
                // in a WHERE clause. A line with no product row has NULL existence and passes
                // neither filter.
                if (sStock.equals("C"))
                    sSQL = sSQL + " AND D.PRODN_EXISTENCIAORI > 0";
                if (sStock.equals("S"))
                    sSQL = sSQL + " AND D.PRODN_EXISTENCIAORI <= 0";

                c = db.rawQuery(sSQL, sArgSelect);
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("CANTCAJAS");
                    dCant = c.getDouble(r);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (CajasenPedidos): " + e.getMessage());
        }
        return dCant;
    }

    /**
     * Uses the same selection rules as CajasenPedidos, but sums PREGN_UNIDADES and returns an int.
     */
    public int UnidadesenPedidos(Context context, String sNumero, String sStock, String sCliente) {
        int nCant = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sCondicion = sNumero;
            String[] sArgSelect = new String[]{sNumero};
            if (db != null) {
                String sSQL;
                if (sNumero.length()!=9) {
                    sCondicion = sCliente;
                    if (!sCondicion.isEmpty())
                        sArgSelect = new String[]{sCondicion};
                    sSQL = "SELECT SUM(PREGN_UNIDADES) AS CANTUNID FROM TPEDIDOS_REG LEFT JOIN TPRODUCTOS D ON PREGV_IDPRODUCTO = D.PRODV_IDPRODUCTO " +
                            (sCliente.isEmpty() ? "" : " INNER JOIN TPEDIDOS_CAB ON PEDIV_NUMERO=PREGV_NUMERO") +
                            (sCondicion.isEmpty() ? " WHERE PREGV_NUMERO!=?" : " WHERE PEDIV_IDCLIENTE=?");
                } else {
                    sSQL = "SELECT SUM(PREGN_UNIDADES) AS CANTUNID FROM TPEDIDOS_REG LEFT JOIN TPRODUCTOS D ON PREGV_IDPRODUCTO = D.PRODV_IDPRODUCTO " +
                            "WHERE PREGV_NUMERO=?";
                }
                if (sStock.equals("C"))
                    sSQL = sSQL + " AND D.PRODN_EXISTENCIAORI > 0";
                if (sStock.equals("S"))
                    sSQL = sSQL + " AND D.PRODN_EXISTENCIAORI <= 0";

                c = db.rawQuery(sSQL, sArgSelect);
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("CANTUNID");
                    nCant = c.getInt(r);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (UnidadesenPedidos): " + e.getMessage());
        }
        return nCant;
    }

    /**
     * Sums order weight line by line in SQL. A product whose PRODN_ENKILOS is 1 adds its units
     * divided by units per box, so 24 units at 12 per box add 2. Any other product adds units
     * times PRODN_MILIUNIDAD, so 6 units at 0.5 add 3. For numbers that are not 9 characters,
     * selection by client, by non-matching number and by stock follows CajasenPedidos.
     */
    public double KilosenPedidos(Context context, String sNumero, String sStock, String sCliente) {
        double dCant = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sCondicion = sNumero;
            String[] sArgSelect = new String[]{sNumero};
            if (db != null) {
                String sSQL = "";
                if (sNumero.length()!=9) {
                    sCondicion = sCliente;
                    if (!sCondicion.isEmpty())
                        sArgSelect = new String[]{sCondicion};

                    sSQL = "SELECT SUM(CASE C.PRODN_ENKILOS WHEN 1 THEN (B.PREGN_UNIDADES/C.PRODN_UNIDCAJA) ELSE (B.PREGN_UNIDADES*C.PRODN_MILIUNIDAD) END) AS CANTUNID FROM TPEDIDOS_REG B " +
                            "LEFT JOIN TPRODUCTOS C ON C.PRODV_IDPRODUCTO=B.PREGV_IDPRODUCTO " +
                            (sCliente.isEmpty() ? "" : " INNER JOIN TPEDIDOS_CAB ON PEDIV_NUMERO=PREGV_NUMERO") +
                            (sCondicion.isEmpty() ? " WHERE PREGV_NUMERO!=?" : " WHERE PEDIV_IDCLIENTE=?");
                } else {
                    sSQL = "SELECT SUM(CASE C.PRODN_ENKILOS WHEN 1 THEN (B.PREGN_UNIDADES/C.PRODN_UNIDCAJA) ELSE (B.PREGN_UNIDADES*C.PRODN_MILIUNIDAD) END) AS CANTUNID FROM TPEDIDOS_REG B " +
                            "LEFT JOIN TPRODUCTOS C ON C.PRODV_IDPRODUCTO=B.PREGV_IDPRODUCTO " +
                            "AND B.PREGV_NUMERO=?";
                }
                if (sStock.equals("C"))
                    sSQL = sSQL + " AND C.PRODN_EXISTENCIAORI > 0";
                if (sStock.equals("S"))
                    sSQL = sSQL + " AND C.PRODN_EXISTENCIAORI <= 0";

                c = db.rawQuery(sSQL, sArgSelect);
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("CANTUNID");
                    dCant = c.getDouble(r);
                }
            }

            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (KilosenPedidos): " + e.getMessage());
        }
        return dCant;
    }

    /**
     * Adds price times boxes for each selected line, less up to two chained percentage discounts,
     * with no tax. For example, price 10 with 3 boxes gives 30, 10% leaves 27, then 5% leaves
     * 25.65. A 9-character sNumero selects that order. Otherwise a client id selects all of that
     * client's orders, and an empty client selects every line that has a header, because of the
     * inner join.
     */
    public double SubtotalPedido(Context context, String sNumero, String sStock, String sCliente) {
        double dCant = 0, dStock = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            String sSQL;

            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sCondicion = sNumero;
            String[] sArgSelect = new String[]{sNumero};
            if (db != null) {

                if (sNumero.length()!=9) {
                    sCondicion = sCliente;
                    // With no client the query has no placeholder, so the argument array becomes
                    // null.
                    if (!sCondicion.isEmpty())
                        sArgSelect = new String[]{sCondicion};
                    else
                        sArgSelect = null;
                    sSQL = "SELECT PREGN_PRECIO,PREGN_CAJAS,PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGV_IDPRODUCTO  FROM TPEDIDOS_REG INNER JOIN TPEDIDOS_CAB ON PEDIV_NUMERO=PREGV_NUMERO " +
                            (sCliente.isEmpty() ? "" : " WHERE PEDIV_IDCLIENTE=?");
                } else {
                    sSQL = "SELECT PREGN_PRECIO,PREGN_CAJAS,PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGV_IDPRODUCTO FROM TPEDIDOS_REG WHERE PREGV_NUMERO=?";
                }

                Log.e("Consulta", sSQL);

                c = db.rawQuery(sSQL, sArgSelect);
                if (c.moveToFirst()) {
                    Log.e("Registos", c.getCount() + "");
                    do {
                        // Columns are read by position in SELECT-list order: price, boxes, first
                        // discount, second discount, product.
                        double dLinea = c.getDouble(0) * c.getDouble(1);
                        double dDesc1 = c.getDouble(2);
                        double dDesc2 = c.getDouble(3);
                        String sProducto = c.getString(4);

                        if (dDesc1 > 0) {
                            dLinea = dLinea - (dLinea * dDesc1 / 100);
                            if (dDesc2 > 0) {
                                dLinea = dLinea - (dLinea * dDesc2 / 100);
                            }
                        }

                        // Con sStock solo suman los productos con (C) o sin (S) existencia original
                        if (!sStock.isEmpty()) {
                            // Each filtered line opens its own lookup through ExistUnidaOriginal.
                            // Inside a do-while, continue jumps to the while test, so moveToNext
                            // still runs and a skipped line does not end the loop.
                            dStock = ExistUnidaOriginal(context, sProducto);

                            if (!((sStock.equals("C") && dStock > 0) || (sStock.equals("S") && dStock <= 0)))
                                continue;
                        }
                        dCant += dLinea;
                    } while (c.moveToNext());

                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (SubtotalPedido): " + e.getMessage());
        }
        return dCant;
    }

    /**
     * Works like SubtotalPedido, then adds PREGN_IMPUESTO as a percentage of the discounted line.
     * Continuing that example, 25.65 with 12% tax becomes 28.728.
     */
    public double TotalPedido(Context context, String sNumero, String sStock, String sCliente) {
        double dCant = 0, dStock = 0;
        SQLiteDatabase db;
        Cursor c;

        try {
            String sSQL;

            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sCondicion = sNumero;
            String[] sArgSelect = new String[]{sNumero};
            if (db != null) {

                // An empty client drops the WHERE clause and passes null arguments, so every line
                // with a header is totalled. DescuentoPedido instead binds the empty value against
                // PEDIV_IDCLIENTE.
                if (sNumero.length()!=9) {
                    sCondicion = sCliente;
                    if (!sCondicion.isEmpty())
                        sArgSelect = new String[]{sCondicion};
                    else
                        sArgSelect = null;
                    sSQL = "SELECT PREGN_PRECIO,PREGN_CAJAS,PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGN_IMPUESTO,PREGV_IDPRODUCTO  FROM TPEDIDOS_REG INNER JOIN TPEDIDOS_CAB ON PEDIV_NUMERO=PREGV_NUMERO " +
                            (sCliente.isEmpty() ? "" : " WHERE PEDIV_IDCLIENTE=?");
                } else {
                    sSQL = "SELECT PREGN_PRECIO,PREGN_CAJAS,PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGN_IMPUESTO,PREGV_IDPRODUCTO FROM TPEDIDOS_REG WHERE PREGV_NUMERO=?";
                }
                c = db.rawQuery(sSQL, sArgSelect);
                if (c.moveToFirst()) {
                    do {
                        double dLinea = c.getDouble(0) * c.getDouble(1);
                        double dDesc1 = c.getDouble(2);
                        double dDesc2 = c.getDouble(3);
                        double dTax = c.getDouble(4);
                        String sProducto = c.getString(5);

                        if (dDesc1 > 0) {
                            dLinea = dLinea - (dLinea * dDesc1 / 100);
                            if (dDesc2 > 0) {
                                dLinea = dLinea - (dLinea * dDesc2 / 100);
                            }
                        }

                        // Tax is applied after both discounts, so it is computed on the reduced
                        // line value.
                        dLinea = dLinea + (dLinea * dTax / 100);

                        // Con sStock solo suman los productos con (C) o sin (S) existencia original
                        if (!sStock.isEmpty()) {
                            dStock = ExistUnidaOriginal(context, sProducto);

                            if (!((sStock.equals("C") && dStock > 0) || (sStock.equals("S") && dStock <= 0)))
                                continue;
                        }
                        dCant += dLinea;
                    } while (c.moveToNext());
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (TotalPedido): " + e.getMessage());
        }
        return dCant;
    }

    /**
     * Returns only the discount amount, not the line value. With an empty sCliente it keeps
     * headers whose PEDIV_IDCLIENTE is not empty. Like SubtotalPedido, the second discount applies
     * only when the first is above zero, and sStock filters by the product's original existence.
     */
    public double DescuentoPedido(Context context, String sNumero, String sStock, String sCliente) {
        double dCant = 0, dStock = 0;
        SQLiteDatabase db;
        Cursor c;

        try {
            String sSQL;

            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            String sCondicion = sNumero;
            if (db != null) {

                if (sNumero.length()!=9) {
                    sCondicion = sCliente;
                    sSQL = "SELECT PREGN_PRECIO,PREGN_CAJAS,PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGV_IDPRODUCTO  FROM TPEDIDOS_REG INNER JOIN TPEDIDOS_CAB ON PEDIV_NUMERO=PREGV_NUMERO " +
                            (sCliente.isEmpty() ? " WHERE PEDIV_IDCLIENTE!=?" : " WHERE PEDIV_IDCLIENTE=?");
                } else {
                    sSQL = "SELECT PREGN_PRECIO,PREGN_CAJAS,PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGV_IDPRODUCTO FROM TPEDIDOS_REG WHERE PREGV_NUMERO=?";
                }
                // The single argument is the order number or the client id, even when empty. For
                // an empty client the != comparison also leaves out headers whose PEDIV_IDCLIENTE
                // is NULL.
                c = db.rawQuery(sSQL, new String[]{sCondicion});
                if (c.moveToFirst()) {
                    do {
                        double dLinea = c.getDouble(0) * c.getDouble(1);
                        double nDesc = 0;
                        double dDesc1 = c.getDouble(2);
                        double dDesc2 = c.getDouble(3);
                        String sProducto = c.getString(4);

                        if (dDesc1 > 0){
                            nDesc += dLinea * dDesc1 / 100;
                            dLinea -= nDesc;
                        }
                        // The second discount counts only when the first is above zero, and it is
                        // taken on the line after the first discount. For example, a 30 line with
                        // 10% gives 3, then 5% of 27 gives 1.35, for a total of 4.35.
                        if (dDesc1 > 0 && dDesc2 > 0) nDesc += dLinea * dDesc2 / 100;

                        // Con sStock solo suman los productos con (C) o sin (S) existencia original
                        if (!sStock.isEmpty()) {
                            dStock = ExistUnidaOriginal(context, sProducto);

                            if (!((sStock.equals("C") && dStock > 0) || (sStock.equals("S") && dStock <= 0)))
                                continue;
                        }
                        // nDesc holds only this line's discount, so a line skipped by the stock
                        // filter adds nothing to the total.
                        dCant += nDesc;
                    } while (c.moveToNext());
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (DescuentoPedido): " + e.getMessage());
        }
        return dCant;
    }

    /**
     * Sums the units of one product within one order. Returns 0 when the order has no line for
     * that product, because the NULL sum reads as 0.
     */
    public int UnidPedidosProd(Context context, String sNumero, String sProducto) {
        int nCant = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                String sSQL = "SELECT sum(PREGN_UNIDADES) AS CANTUNI FROM TPEDIDOS_REG WHERE PREGV_NUMERO" + "=? AND PREGV_IDPRODUCTO=?";
                c = db.rawQuery(sSQL, new String[]{sNumero, sProducto});
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("CANTUNI");
                    nCant = c.getInt(r);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ProductosenPedidos): " + e.getMessage());
        }
        return nCant;
    }

    /**
     * Returns true when TINSTALAR has a row with a non-empty INSTT_CODIINST. A missing table
     * throws, and false is returned.
     */
    public boolean ComprobarInstalacion(Context context) {
        boolean blnInstalacion = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT * FROM TINSTALAR WHERE INSTT_CODIINST!=?", new String[]{""});
                if (c.moveToFirst()) {
                    blnInstalacion = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ComprobarInstalacion): " + e.getMessage());
        }
        return blnInstalacion;
    }

    /**
     * Returns true when TIDENTIFICAR has a row with a non-empty IDENT_NOMBRE. This differs from
     * the seller lookups, which select rows by a non-empty code.
     */
    public boolean ComprobarIdentificacion(Context context) {
        boolean blnIdentity = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT * FROM TIDENTIFICAR WHERE IDENT_NOMBRE!=?", new String[]{""});
                if (c.moveToFirst()) {
                    blnIdentity = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ComprobarIdentificacion): " + e.getMessage());
        }
        return blnIdentity;
    }

    /**
     * Counts clients with a non-empty id. SUM(1) is NULL when there are no rows, which the null
     * check turns into 0; otherwise the text is parsed with Integer.valueOf.
     */
    public int Cartera(Context context) {
        int nCuantos = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT SUM(1) AS NCARTERA FROM TCLIENTES WHERE CLIEV_IDCLIENTE!=?", new String[]{""});
                if (c.moveToFirst()) {
                    if (c.getString(0) != null) {
                        nCuantos = Integer.valueOf(c.getString(0));
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Cartera): " + e.getMessage());
        }
        return nCuantos;
    }

    /**
     * Counts clients whose CLIEN_VISITADO equals 1, the mark Registrar_Pedidos sets for processed
     * orders. Returns 0 when none match.
     */
    public int Visitas(Context context) {
        int nCuantos = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT SUM(1) AS NCARTERA FROM TCLIENTES WHERE CLIEN_VISITADO=?", new String[]{"1"});
                if (c.moveToFirst()) {
                    if (c.getString(0) != null) {
                        nCuantos = Integer.valueOf(c.getString(0));
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Visitas): " + e.getMessage());
        }
        return nCuantos;
    }

    /**
     * Returns the number of headers, and 0 when there are none (SUM(1) is then NULL). An empty
     * sCliente counts every header with a non-empty number.
     */
    public int Pedidos(Context context, String sCliente) {
        int nCuantos = 0;
        SQLiteDatabase db;
        Cursor c;
        String consulta;
        String[] argumento;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                consulta ="SELECT SUM(1) AS NUMEPED FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO!=?";
                argumento = new String[]{""};
                // A client id replaces both the condition and the argument. Without one, the query
                // excludes only headers whose number is empty or NULL.
                if (!sCliente.isEmpty()) {
                    consulta ="SELECT SUM(1) AS NUMEPED FROM TPEDIDOS_CAB WHERE PEDIV_IDCLIENTE=?";
                    argumento = new String[]{sCliente};

                }
                c = db.rawQuery(consulta, argumento);
                if (c.moveToFirst()) {
                    if (c.getString(0) == null) {
                        nCuantos = 0;
                    } else {
                        nCuantos = Integer.valueOf(c.getString(0));
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Pedido): " + e.getMessage());
        }
        return nCuantos;
    }

    /**
     * Returns true when the product has a TAPARTADO row. Works on the caller's open handle and
     * leaves it open, which SumarExistencias and both ActualizarExistencias methods rely on while
     * they keep using that handle.
     */
    public boolean EstaApartado(Context context, String sProducto, SQLiteDatabase db) {
        boolean bApartado = false;
        Cursor c;
        String[] paramSelect;
        try {
            String query;
            paramSelect = new String[]{sProducto};
            query = "SELECT APARV_IDPRODUCTO FROM TAPARTADO WHERE " +
                    "APARV_IDPRODUCTO=?";

            c = db.rawQuery(query, paramSelect);
            if (c.moveToFirst()) {
                bApartado = true;
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (EstaApartado): " + e.getMessage());
        }
        return bApartado;
    }

    /**
     * Returns the product's APARN_SALDO, or -1.0 when it has no TAPARTADO row, so a missing
     * reserve can be told apart from a zero balance. There is no catch here, so query errors reach
     * the caller.
     */
    public Double ApartadoDisponible(Context context, String sProducto, SQLiteDatabase db) {
        Cursor c;
        String[] paramSelect;
        Double dExistencia = -1.0;
        paramSelect = new String[]{sProducto};
        String query = "SELECT APARN_SALDO FROM TAPARTADO WHERE " +
                "APARV_IDPRODUCTO=?";
        c = db.rawQuery(query, paramSelect);
        if (c.moveToFirst()) {
            dExistencia = c.getDouble(0);
        }
        return dExistencia;
    }

    /**
     * Takes an order's quantities out of stock, the reverse of SumarExistencias. Each line's units
     * are subtracted from PRODN_EXISTENCIA, and its boxes from APARN_SALDO when the product is in
     * TAPARTADO. A line of 24 units and 2 boxes lowers them by 24 and 2.
     */
    public void ActualizarExistencias(Context context, String sNumero) {
        String sProducto, sCantUnId, sCantBUlt;

        try {
            DatabaseManager.initializeInstance(context);
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                Cursor c = db.rawQuery("SELECT PREGV_IDPRODUCTO,PREGN_UNIDADES,PREGN_CAJAS FROM TPEDIDOS_REG WHERE PREGV_NUMERO=? ", new String[]{sNumero});
                if (c.moveToFirst()) {
                    do {
                        sProducto = c.getString(c.getColumnIndex("PREGV_IDPRODUCTO"));
                        sCantUnId = c.getString(c.getColumnIndex("PREGN_UNIDADES"));
                        sCantBUlt = c.getString(c.getColumnIndex("PREGN_CAJAS"));

                        // As in SumarExistencias, the units text is joined into the statement and
                        // the product id is bound.
                        db.execSQL("UPDATE TPRODUCTOS SET PRODN_EXISTENCIA=PRODN_EXISTENCIA - " + sCantUnId + " WHERE PRODV_IDPRODUCTO=?", new Object[]{sProducto});

                        if (EstaApartado(context, sProducto, db)) {
                            db.execSQL("UPDATE TAPARTADO SET APARN_SALDO=APARN_SALDO - " + sCantBUlt + " WHERE APARV_IDPRODUCTO=?", new Object[]{sProducto});
                        }
                    } while (c.moveToNext());
                }
                db.close();
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ActualizarExistencias): " + e.getMessage());
        }
    }

    /**
     * Adds nUnidadesAhora minus nUnidadesAntes to the product's units, and the matching change in
     * boxes, fractions included, to APARN_SALDO. For example, antes 10 and ahora 4 add −6 units.
     */
    public void ActualizarExistencias(Context context, String sProducto, int nUnidadesAntes, int nUnidadesAhora) {
        try {
            DatabaseManager.initializeInstance(context);
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                // ObternerUnidCaja uses this same open handle, so the lookup and both updates
                // happen before the single close below.
                int nUnidCaja = ObternerUnidCaja(context, sProducto, db);
                double dCantCajasAhora = 0;
                double dCantCajasAntes = 0;
                // Fractional boxes, as SumarExistencias gives back: with 12 per box, ahora 30 and
                // antes 20 add 10 units and 2.5 − 1.67 = 0.83 boxes.
                dCantCajasAhora = (double) nUnidadesAhora / nUnidCaja;
                dCantCajasAntes = (double) nUnidadesAntes / nUnidCaja;

                // Only the difference is written, so callers must pass the quantity the line held
                // before the edit. Passing 0 as antes adds the full new quantity.
                db.execSQL("UPDATE TPRODUCTOS SET PRODN_EXISTENCIA=PRODN_EXISTENCIA + " + (nUnidadesAhora - nUnidadesAntes) + " WHERE PRODV_IDPRODUCTO=?", new Object[]{sProducto});

                if (EstaApartado(context, sProducto, db)) {
                    db.execSQL("UPDATE TAPARTADO SET APARN_SALDO=APARN_SALDO + " + (dCantCajasAhora - dCantCajasAntes) + " WHERE APARV_IDPRODUCTO=?", new Object[]{sProducto});
                }

                db.close();
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ActualizarExistencias): " + e.getMessage());
        }
    }

    /**
     * Returns existence in boxes, computed in SQL as PRODN_EXISTENCIA divided by PRODN_UNIDCAJA
     * and read through the EXICAJA alias. Returns 0 when the product is missing.
     */
    public double ExistCajas(Context context, String sProducto) {
        double dExiste = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT PRODN_EXISTENCIA/PRODN_UNIDCAJA AS EXICAJA FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=? ", new String[]{sProducto});
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("EXICAJA");
                    dExiste = c.getDouble(r);
                }
                db.close();
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ExistCajas): " + e.getMessage());
        }
        return dExiste;
    }

    /**
     * Returns the product's current PRODN_EXISTENCIA, the value that ActualizarExistencias and
     * SumarExistencias change.
     */
    public double ExistUnida(Context context, String sProducto) {
        double dExiste = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT PRODN_EXISTENCIA AS EXIUNID FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=? ", new String[]{sProducto});
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("EXIUNID");
                    dExiste = c.getDouble(r);
                }
                db.close();
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ExistUnida): " + e.getMessage());
        }
        return dExiste;
    }

    /**
     * Returns PRODN_EXISTENCIAORI, which no method here writes. The order totals use it for their
     * 'C' and 'S' stock filters, so a product counts as with or without stock by this original
     * value, not by the current one.
     */
    public double ExistUnidaOriginal(Context context, String sProducto) {
        double dExiste = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT PRODN_EXISTENCIAORI AS EXIUNID FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=? ", new String[]{sProducto});
                if (c.moveToFirst()) {
                    int r = c.getColumnIndex("EXIUNID");
                    dExiste = c.getDouble(r);
                }
                db.close();
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ExistUnida): " + e.getMessage());
        }
        return dExiste;
    }

    /**
     * Saves an order's client, date and coordinates in TPEDIDOS_COR. It updates the row for
     * sNumero when one exists and inserts it otherwise.
     */
    public void CoordenadasPedido(Context context, String sNumero, String sCliente, String sFecha, String sLon, String sLat) {
        try {
            Double dLat = 0.0, dLon = 0.0;

            // An empty sLon or sLat leaves that value at 0.0. Text that doesn't parse throws, and
            // nothing is saved.
            if (sLon.length() > 0) dLon = Double.valueOf(sLon);
            if (sLat.length() > 0) dLat = Double.valueOf(sLat);

            ContentValues valores = new ContentValues();
            // sFecha is stored exactly as given; no format is applied here.
            valores.put("PCORV_CLIENTE", sCliente);
            valores.put("PCORD_FECHA", sFecha);
            valores.put("PCORN_LATITUD", dLat);
            valores.put("PCORN_LONGITUD", dLon);

            DatabaseManager.initializeInstance(context);
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

            if (db != null){
                String sSelect[] = new String[]{sNumero};
                Cursor c = db.rawQuery("SELECT * FROM TPEDIDOS_COR WHERE PCORV_NUMERO=?", sSelect);
                if (c.moveToFirst()) {
                    Log.e("pedidos", "Actualizando");
                    db.update("TPEDIDOS_COR", valores, "PCORV_NUMERO=?", sSelect);
                } else{
                    Log.e("pedidos", "insertando");
                    // The number is added only for the insert, so an update keeps the key and
                    // rewrites client, date, latitude and longitude.
                    valores.put("PCORV_NUMERO", sNumero);
                    db.insert("TPEDIDOS_COR", null, valores);
                }
                db.close();
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (CoordenadasPedido): " + e.getMessage());
        }
    }

    /**
     * The boolean preference readers share one pattern: read one TPREFER column from the first row
     * and return true when it is above zero. No row, a NULL value or an error gives false. Here
     * the column is TPREN_GPSPEDIDO.
     */
    public boolean UsarGpsPedido(Context context) {
        boolean bConsultar = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_GPSPEDIDO FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bConsultar = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( UsarGpsPedido): " + e.getMessage());
        }
        return bConsultar;
    }

    /**
     * Reads TPREN_OCULTAREXIS with the same above-zero rule.
     */
    public boolean OcultarExistencia(Context context) {
        boolean bOcultar = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_OCULTAREXIS FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bOcultar = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( OcultarExistencia): " + e.getMessage());
        }
        return bOcultar;
    }

    /**
     * Reads TPREN_CXCEXTRAN with the same above-zero rule.
     */
    public boolean PendienteExt(Context context) {
        boolean bBloquear = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_CXCEXTRAN FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bBloquear = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( PendienteExt): " + e.getMessage());
        }
        return bBloquear;
    }

    /**
     * Reads TPREN_SISEXT with the same above-zero rule; its error message uses the PendienteExt
     * label.
     */
    public boolean SistemaExt(Context context) {
        boolean bBloquear = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_SISEXT FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bBloquear = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( PendienteExt): " + e.getMessage());
        }
        return bBloquear;
    }

    /**
     * Reads TPREN_INVEAUTO with the same above-zero rule.
     */
    public boolean InvAutomatico(Context context) {
        boolean bModo = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_INVEAUTO FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bModo = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (InvAutomatico): " + e.getMessage());
        }
        return bModo;
    }

    /**
     * Returns TPREN_MINAUTOPEDI as an int, or 0 when TPREFER has no row or the value is NULL.
     */
    public int PedAutomatico(Context context) {
        int nMinutos = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_MINAUTOPEDI FROM TPREFER", null);
                if (c.moveToFirst()) {
                    nMinutos = c.getInt(0);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (PedAutomatico): " + e.getMessage());
        }
        return nMinutos;
    }

    /**
     * Returns TPREN_MINAUTOMOVI as an int, or 0 when TPREFER has no row or the value is NULL.
     */
    public int MinutosInvAuto(Context context) {
        int nMinutos = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_MINAUTOMOVI FROM TPREFER", null);
                if (c.moveToFirst()) {
                    nMinutos = c.getInt(0);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (MinutosInvAuto): " + e.getMessage());
        }
        return nMinutos;
    }

    /**
     * Reads TPREN_BLODESLINLIB with the same above-zero rule.
     */
    public boolean BloquearDesLin(Context context) {
        boolean bBloquear = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_BLODESLINLIB FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bBloquear = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( BloquearDesLin): " + e.getMessage());
        }
        return bBloquear;
    }

    /**
     * Reads TPREN_BLODESGLOLIB with the same above-zero rule.
     */
    public boolean BloquearDesGlo(Context context) {
        boolean bBloquear = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_BLODESGLOLIB FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bBloquear = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( BloquearDesGlo): " + e.getMessage());
        }
        return bBloquear;
    }

    /**
     * Reads TPREN_SELTIPPRE with the same above-zero rule.
     */
    public boolean CambiarTipoPrecio(Context context) {
        boolean bBloquear = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_SELTIPPRE FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bBloquear = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( CambiarTipoPrecio): " + e.getMessage());
        }
        return bBloquear;
    }

    /**
     * Returns true only when the TPREN_BLOPEDDEU preference is above zero and the client has
     * overdue debit documents, other than type CP, with a positive balance. With the preference
     * off, or no TPREFER row, it returns false without reading TDOCUMENTOS.
     */
    public boolean DeudaVencida(Context context, String sCliente) {
        boolean blockeo = false;
        SQLiteDatabase db;
        Cursor c;
        String sSQL;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                boolean bBloquear;
                c = db.rawQuery("SELECT TPREN_BLOPEDDEU FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bBloquear = true;
                    else
                        bBloquear = false;
                    if(bBloquear){
                        // Se bloquea salvo que la deuda vencida resulte nula
                        blockeo = true;
                        // DOCUD_VENCE is read as text with the day at position 1, the month at 4
                        // and the year at 7. It is rearranged to yyyy-MM-dd so date() can compare
                        // it against the device's local date.
                        sSQL = "SELECT SUM(DOCUN_SALDO) as Saldo FROM TDOCUMENTOS "
                                + "WHERE DOCUV_IDCLIENTE = ? "
                                + " AND DOCUN_SIGNO='D' AND DOCUV_TIPODOCU!='CP' "
                                + " AND date(substr(DOCUD_VENCE, 7, 4) || '-' || substr(DOCUD_VENCE, 4, 2) || '-' || substr(DOCUD_VENCE, 1, 2)) < date('now','localtime') "
                                + " AND DOCUN_SALDO > 0.00";
                        c = db.rawQuery(sSQL, new String[]{sCliente});
                        if (c.moveToFirst()) {
                            // The sum is rounded to two decimals through String.format, which uses
                            // the default locale and may print a comma, hence the replace before
                            // parsing. A total of 0.004 becomes 0.00 and does not block. A NULL
                            // sum from no matching documents reads as 0.0.
                            Double deudaVencida = Double.parseDouble(String.format("%.2f", c.getDouble(0)).replace(',', '.'));
                            if (deudaVencida <= 0) blockeo = false;
                        }
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( DeudaVencida): " + e.getMessage());
        }
        return blockeo;
    }

    public boolean ObligaActualizar(Context context) {
        boolean bObligar = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("pragma table_info('TPREFER')", null);
                if (c.getCount()>28) {
                    c = db.rawQuery("SELECT TPREN_OBLIGACTU FROM TPREFER", null);
                    if (c.moveToFirst()) {
                        if (c.getInt(0) > 0)
                            bObligar = true;
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( ObligaActualizar): " + e.getMessage());
        }
        return bObligar;
    }

    /**
     * Returns true when more than TPREN_TIEMPACTU hours have passed since TPRED_ULTIACTU, the text
     * CambiarFechaActualizacion writes in the same yyyy-MM-dd HH:mm:ss format. With 24 hours the
     * limit is 86400 seconds, so a stamp 25 hours old gives 90000 seconds and true. The difference
     * is absolute, so a future stamp counts the same way. A NULL or unreadable stamp ends in the
     * catch and returns false.
     */
    public boolean TiempoActualizacion(Context context) {
        boolean blnEsperar = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                String strAux;
                c = db.rawQuery("SELECT TPREN_TIEMPACTU,TPRED_ULTIACTU FROM TPREFER", null);
                if (c.moveToFirst()) {
                    int nTiempo = c.getInt(0);
                    strAux = c.getString(1);
                    SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateHoy = new Date();
                    Date ultimaUpd = formatoFecha.parse(strAux);
                    // getTime is in milliseconds, so dividing by 1000 gives whole seconds to
                    // compare with hours times 3600.
                    Long difer = Math.abs(dateHoy.getTime() - ultimaUpd.getTime()) / 1000;
                    blnEsperar = difer > (nTiempo * 60 * 60);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( TiempoActualizacion): " + e.getMessage());
        }
        return blnEsperar;
    }

    /**
     * Stamps TPRED_ULTIACTU with the device's current local time. The null where clause updates
     * every TPREFER row.
     */
    public void CambiarFechaActualizacion(Context context) {
        SQLiteDatabase db;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                Date dateHoy = new Date();
                SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ContentValues valUltimaAct = new ContentValues();
                valUltimaAct.put("TPRED_ULTIACTU", formatoFecha.format(dateHoy));
                db.update("TPREFER", valUltimaAct, null, null);
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( CambiarFechaActualizacion): " + e.getMessage());
        }
    }

    /**
     * Returns the stored TPRED_ULTIACTU text without parsing it, or an empty string when TPREFER
     * has no row. A NULL stamp comes back as null.
     */
    public String ObtenerFechaActualizacion(Context context) {
        String sFecha = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPRED_ULTIACTU FROM TPREFER", null);
                if (c.moveToFirst()) {
                    sFecha = c.getString(0);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( CambiarFechaActualizacion): " + e.getMessage());
        }
        return sFecha;
    }

    /**
     * Reads TPREN_VALIEXIS with the above-zero rule; its error message uses the CambiarTipoPrecio
     * label.
     */
    public boolean ValidarExistencias(Context context) {
        boolean bValidar = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_VALIEXIS FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if (c.getInt(0) > 0)
                        bValidar = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD ( CambiarTipoPrecio): " + e.getMessage());
        }
        return bValidar;
    }

    /**
     * Returns true when TCONECTAR has at least one row, whatever its values.
     */
    public boolean DatosEnDTP(Context context) {
        boolean bExiste = false;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT * FROM TCONECTAR", null);
                if (c.moveToFirst()) {
                    bExiste = true;
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (DatosEnDTP): " + e.getMessage());
        }
        return bExiste;
    }

    /**
     * Returns CONET_SERVFTP from the first TCONECTAR row. The connection readers below use the
     * same first-row rule, returning empty text or 0 when the table is empty.
     */
    public String ServidorFTP(Context context) {
        String sServidor = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT CONET_SERVFTP FROM TCONECTAR", null);
                if (c.moveToFirst()) {
                    sServidor = c.getString(0);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (ServidorFTP): " + e.getMessage());
        }
        return sServidor;
    }

    /**
     * Returns CONET_PUERTOFTP as an int, or 0 when the row is missing or the value is NULL.
     */
    public int PuertoFTP(Context context) {
        int nPuerto = 0;
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT CONET_PUERTOFTP FROM TCONECTAR", null);
                if (c.moveToFirst()) {
                    nPuerto = c.getInt(0);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (PuertoFTP): " + e.getMessage());
        }
        return nPuerto;
    }

    /**
     * Returns CONET_USERFTP from the first TCONECTAR row.
     */
    public String UsuarioFTP(Context context) {
        String sUsuario = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT CONET_USERFTP FROM TCONECTAR", null);
                if (c.moveToFirst()) {
                    sUsuario = c.getString(0);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (UsuarioFTP): " + e.getMessage());
        }
        return sUsuario;
    }

    /**
     * Returns CONET_PASSFTP from the first TCONECTAR row exactly as stored.
     */
    public String PasswordFTP(Context context) {
        String sPassword = "";
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT CONET_PASSFTP FROM TCONECTAR", null);
                if (c.moveToFirst()) {
                    sPassword = c.getString(0);
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (PasswordFTP): " + e.getMessage());
        }
        return sPassword;
    }

    /**
     * Reads TPREN_INDIPAGO with the above-zero rule.
     */
    public boolean PagoRequerido(Context context) {
        boolean blnPago = false;
        SQLiteDatabase db;
        Cursor c;

        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_INDIPAGO FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if(c.getInt(0)>0){
                        blnPago = true;
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (PagoRequerido): " + e.getMessage());
        }
        return blnPago;
    }

    /**
     * Reads TPREN_RELAGRUPOS with the above-zero rule.
     */
    public boolean RelacionarGrupos(Context context) {
        boolean blnRelacionar = false;
        SQLiteDatabase db;
        Cursor c;

        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT TPREN_RELAGRUPOS FROM TPREFER", null);
                if (c.moveToFirst()) {
                    if(c.getInt(0)>0){
                        blnRelacionar = true;
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (RelacionarGrupos): " + e.getMessage());
        }
        return blnRelacionar;
    }

    /**
     * Sets CBROV_STATUS to 'T' on every TCOBROS_DET row of the client.
     */
    public void TotalizarTP(Context context, String idCliente) {
        SQLiteDatabase db;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                db.execSQL("UPDATE TCOBROS_DET SET CBROV_STATUS='T' WHERE CBROV_IDCLIENTE=?", new Object[]{idCliente});
            }
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (TotalizarTP): " + e.getMessage());
        }
    }

    /**
     * Returns true when the client has any order header, collection or no-purchase record, checked
     * in that order; the first match returns at once. No dates are considered, unlike the
     * three-argument overload.
     */
    public boolean Visitado(Context context, String idCliente) {
        SQLiteDatabase db;
        Cursor c;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                c = db.rawQuery("SELECT PEDIV_IDCLIENTE FROM TPEDIDOS_CAB WHERE PEDIV_IDCLIENTE = ?", new String[]{idCliente});
                if (c.moveToFirst()) {
                    return true;
                } else {
                    c = db.rawQuery("SELECT COBRV_IDCLIENTE FROM TCOBROS WHERE COBRV_IDCLIENTE = ?", new String[]{idCliente});
                    if (c.moveToFirst()) {
                        return true;
                    } else {
                        c = db.rawQuery("SELECT NCOMV_IDCLIENTE FROM TNOCOMPRA_REG WHERE NCOMV_IDCLIENTE = ?", new String[]{idCliente});
                        if (c.moveToFirst()) {
                            return true;
                        }
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Visitado): " + e.getMessage());
        }
        return false;
    }

    /**
     * "NCP" checks for an order dated today; if one exists it shows a message and returns true.
     * Other values return false. Today is the device's local date, and PEDID_FECHA must be text
     * that date() can read.
     */
    public boolean Visitado(Context context, String idCliente, String sTipo) {
        SQLiteDatabase db;
        Cursor c;
        boolean blnVisitado = false;
        try {
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            if (db != null) {
                String mensaje = "", sSQL;
                // Only 'NCP' and 'PED' are handled; any other sTipo runs no query and returns
                // false.
                if (sTipo.equals("NCP")) {
                    sSQL="SELECT PEDIV_IDCLIENTE FROM TPEDIDOS_CAB WHERE PEDIV_IDCLIENTE = ? AND date(PEDID_FECHA) = date('now','localtime')";
                c = db.rawQuery(sSQL, new String[]{idCliente});
                    if (c.moveToFirst()){
                        mensaje="El cliente ya tiene Pedido";
                        Utilidad.Wait(context,mensaje);
                        blnVisitado = true;
                    }
                }

                // Para PED solo se avisa; no se marca como visitado
                if (sTipo.equals("PED")){
                    sSQL="SELECT NCOMV_IDCLIENTE FROM TNOCOMPRA_REG WHERE NCOMV_IDCLIENTE = ? AND date(NCOMD_FECHA) = date('now','localtime')";
                    c = db.rawQuery(sSQL, new String[]{idCliente});
                    if (c.moveToFirst()){
                        mensaje="El cliente ya tiene No Compra";
                        Utilidad.Wait(context,mensaje);
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            Utilidad.Wait(context, "Error LibBD (Visitado, sTipo): " + e.getMessage());
        }
        return blnVisitado;
    }

    /**
     * Adds column sCampo of type sTipoCampo to sTabla when the table's stored CREATE statement
     * does not contain that text. The test is a substring match on the whole statement, so a
     * longer column name that contains sCampo, such as PRECIOA when checking PRECIO, counts as
     * present. Errors are logged with Log.e.
     */
    public boolean RevisarCampo(SQLiteDatabase db, String sTabla, String sCampo, String sTipoCampo) {
        try {
            // A closed handle is replaced through DatabaseManager.openDatabase. The reassignment
            // is local, so the caller's variable still refers to the handle it passed in.
            if (!db.isOpen()){
                db = DatabaseManager.openDatabase();
            }
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + sTabla + "' AND sql LIKE '%" + sCampo + "%';", null);
            if (!c.moveToFirst()){
                db.execSQL("ALTER TABLE " + sTabla + " ADD COLUMN " + sCampo + " " + sTipoCampo  +";");
            }
        } catch (Exception e) {
            Log.e("Error RevisarCampo: ", e.getMessage());
        }
        return false;
    }

    /**
     * Returns true when sqlite_master lists a table named sTabla. Returns false on an error or
     * when no database is returned.
     */
    public boolean RevisarTabla(Context context, String sTabla) {
        try {
            SQLiteDatabase db;
            DatabaseManager.initializeInstance(context);
            db = DatabaseManager.getInstance().getReadableDatabase();
            boolean blnResultado = false;
            if (db != null) {
                Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + sTabla + "';", null);
                blnResultado = c.moveToFirst();
                db.close();
            }
            return blnResultado;
        } catch (Exception e) {
            Log.e("Error RevisarTabla: ", e.getMessage());
        }
        return false;
    }

    /**
     * Returns true unless TMOVIL exists, holds a non-empty MOVV_MAC, and that value differs from
     * this device's ANDROID_ID. A missing table, an empty stored value or an error all give true.
     */
    public boolean RevisarMovil(Context context) {
        try {
            boolean blnMovil = true;
            boolean blnExiste = RevisarTabla(context, "TMOVIL");
            if (blnExiste) {
                String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The empty where clause makes ObtenerValorString read the first TMOVIL row.
                String mac = ObtenerValorString(context, "TMOVIL", "MOVV_MAC", "");
                if (!mac.isEmpty()) {
                    blnMovil = android_id.equals(mac);
                }
            }
            return blnMovil;
        } catch (Exception e) {
            Log.e("Error RevisarMovil: ", e.getMessage());
        }
        return true;
    }
}
