/*
 * Defines the app's local SQLite schema as CREATE TABLE strings and applies them through a
 * SQLiteOpenHelper. The platform calls onCreate when the GCOMT file has no schema yet, and
 * onUpgrade when the version given to the constructor is higher than the one stored in the file.
 * Both methods run their statements in a fixed sequence, log any SQLException and rethrow it
 * unchecked. onUpgrade drops and recreates every table except TINSTALAR, so the rows in all the
 * other tables are lost on upgrade. The two overridden getters hand out reference-counted handles
 * to the one database object the helper keeps open.
 */
package ixmeza.android.gcom.movil;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The schema exists only in these private constants. A new table needs its string plus a line in
 * both onCreate and onUpgrade, or installs created fresh and installs upgraded end up with
 * different tables.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Used as the file name in the app's database directory. Changing it makes the helper open a
	 * new, empty file and run onCreate there, and the old file is left in place.
	 */
	private static final String DATABASE_NAME = "GCOMT";
	/**
	 * Keyed by INSTT_CODIINST. This is the one table onUpgrade never drops, so its rows survive a
	 * version change.
	 */
	private static final String TABLA_TINSTALAR = "CREATE TABLE TINSTALAR (INSTT_CODIINST TEXT PRIMARY KEY, INSTT_CODIDIST TEXT, INSTT_CODIEMPR TEXT, INSTT_CODIACTI TEXT)";
	/**
	 * Keyed by the server column, so each server value can be stored once. Every column is TEXT,
	 * including the port, so the port comes back as a string.
	 */
	private static final String TABLA_TCONECTAR = "CREATE TABLE TCONECTAR (CONET_SERVFTP TEXT PRIMARY KEY," +
												  "CONET_USERFTP TEXT," +
												  "CONET_PASSFTP TEXT," +
												  "CONET_PUERTOFTP TEXT," +
												  "CONET_DIREFTP TEXT)";
	private static final String TABLA_TIDENTIFICAR = "CREATE TABLE TIDENTIFICAR (IDENT_CODIGO TEXT PRIMARY KEY," +
												     "IDENT_NOMBRE TEXT," +
												     "IDENT_VENDMAIL TEXT," +
												     "IDENT_SUPEMAIL TEXT, " +
												     "IDENT_PASSWORD TEXT)";
	/**
	 * There is no primary key, so nothing limits this table to a single row. Columns declared
	 * FLOAT get REAL affinity in SQLite, and the INTEGER ones get INTEGER affinity.
	 */
	private static final String TABLA_TPREFER = "CREATE TABLE TPREFER (TPREN_BLODESLINLIB INTEGER,TPREN_BLODESGLOLIB INTEGER,TPREN_BLOPEDDEU INTEGER," +
                                                "TPREN_BLOPROLIB INTEGER,TPREV_CODIEMPR TEXT,TPREN_DESPROPAG1 FLOAT,TPREN_DESPROPAG2 FLOAT," +
                                                "TPREN_DESPROPAG3 FLOAT,TPREN_DESPROPAG4 FLOAT,TPREN_DESPROPAG5 FLOAT,TPREN_DESPROPAG6 FLOAT," +
                                                "TPREN_NOKILOS INTEGER,TPREN_NOLICOR INTEGER,TPREN_PRECIOA INTEGER,TPREN_PRECIOB INTEGER," +
                                                "TPREN_PRECIOC INTEGER,TPREN_PRECIOD INTEGER,TPREN_PRECIOE INTEGER,TPREN_ORDCLIE INTEGER," +
                                                "TPREN_ORDPROD INTEGER,TPREN_SELTIPPRE INTEGER,TPREN_DESESCALA INTEGER,TPREN_SERLOTES INTEGER," +
                                                "TPREN_GPSPEDIDO INTEGER,TPREN_INVEAUTO INTEGER,TPREN_MINAUTOMOVI INTEGER,TPREN_RELAGRUPOS INTEGER," +
                                                "TPREN_INDIPAGO INTEGER,TPREN_OBLIGACTU INTEGER,TPREN_TIEMPACTU INTEGER,TPREN_VALIEXIS INTEGER," +
                                                "TPREN_MINAUTOPEDI INTEGER,TPRED_ULTIACTU TEXT)";
	private static final String TABLA_TESTADOS = "CREATE TABLE TESTADOS (ESTAV_IDESTADO TEXT PRIMARY KEY,ESTAV_NOMBRE TEXT)";
	/**
	 * The composite key makes a city id unique only within its state. City "01" may exist under
	 * state "01" and again under state "02".
	 */
	private static final String TABLA_TCIUDADES = "CREATE TABLE TCIUDADES (CIUDV_IDESTADO TEXT,CIUDV_IDCIUDAD TEXT,CIUDV_NOMBRE TEXT," +
			                                      " PRIMARY KEY (CIUDV_IDESTADO,CIUDV_IDCIUDAD))";
	/**
	 * Same pattern as TCIUDADES: a municipality id is unique only within its state.
	 */
	private static final String TABLA_TMUNICIPIO = "CREATE TABLE TMUNICIPIO (MUNIV_IDESTADO TEXT,MUNIV_IDMUNICIPIO TEXT,MUNIV_NOMBRE TEXT," +
                                                   " PRIMARY KEY (MUNIV_IDESTADO,MUNIV_IDMUNICIPIO))";
	/**
	 * The key has no state column, so an urbanization id can appear only once per city id,
	 * whichever state that city id belongs to in TCIUDADES.
	 */
	private static final String TABLA_TURBANIZA = "CREATE TABLE TURBANIZA (URBAV_IDCIUDAD TEXT,URBAV_IDURBANIZA TEXT,URBAV_NOMBRE TEXT," +
                                                  " PRIMARY KEY (URBAV_IDCIUDAD,URBAV_IDURBANIZA))";
	/**
	 * A three-part key: a parish id is unique only within its state and municipality pair.
	 */
	private static final String TABLA_TPARROQUIA = "CREATE TABLE TPARROQUIA (PARRV_IDESTADO TEXT,PARRV_IDMUNICIPIO TEXT,PARRV_IDPARROQUIA TEXT,PARRV_NOMBRE TEXT," +
                                                   " PRIMARY KEY (PARRV_IDESTADO,PARRV_IDMUNICIPIO,PARRV_IDPARROQUIA))";
	private static final String TABLA_TIPOCLIENTE = "CREATE TABLE TIPOCLIENTE (TICLV_IDTIPOCLIE TEXT PRIMARY KEY," +
                                                    "TPCLV_NOMBRE TEXT)";
	private static final String TABLA_TGRUPOS = "CREATE TABLE TGRUPOS (GRUPV_IDGRUPOS TEXT PRIMARY KEY," +
			                                    "GRUPV_NOMBRE TEXT)";
	private static final String TABLA_TSUBGRUCLIE = "CREATE TABLE TSUBGRUCLIE (SUBGCV_IDSUBGRUP TEXT PRIMARY KEY," +
                                                    "SUBGCV_NOMBRE TEXT )";
	/**
	 * There is no primary key, so nothing stops the same CLIEV_IDCLIENTE from being inserted
	 * twice. Ids are TEXT and keep leading zeros. CLIEV_FORMAPAGO is declared FLOAT and gets REAL
	 * affinity, so numeric text such as "1" is stored as 1.0.
	 */
	private static final String TABLA_TCLIENTES = "CREATE TABLE TCLIENTES (CLIEV_IDCLIENTE TEXT," +
			                                    "CLIEV_NOMBRE TEXT," +
			                                    "CLIEV_NOMBFISCAL TEXT," +
			                                    "CLIEV_RIF TEXT," +
			                                    "CLIEV_EMAIL TEXT,"+
			                                    "CLIEV_PROPIETARIO TEXT," +
			                                    "CLIEV_EMCARGADO TEXT," +
			                                    "CLIEV_DIRECCION1 TEXT," +
			                                    "CLIEV_DIRECCION2 TEXT," +
			                                    "CLIEV_TELEFONO TEXT," +
			                                    "CLIEV_MOVIL TEXT," +
			                                    "CLIEV_IDESTADO TEXT," +
			                                    "CLIEV_IDCIUDAD TEXT," +
			                                    "CLIEV_IDMUNICI TEXT," +
			                                    "CLIEV_IDPARROQ TEXT," +
			                                    "CLIEV_IDURBANIZA TEXT," +
			                                    "CLIEV_CODIGOPOSTAL TEXT," +
			                                    "CLIEV_IDTIPOCLIE TEXT," +
			                                    "CLIEV_IDGRUPO TEXT," +
			                                    "CLIEV_IDSUBGRUP TEXT," +
			                                    "CLIEV_IDUSUARIO TEXT," +
			                                    "CLIEV_HORADESPA TEXT," +
			                                    "CLIEN_DIAVISITA TEXT," +
			                                    "CLIEN_DIASDESPACHO TEXT," +
			                                    "CLIEN_FRECUEN TEXT," +
			                                    "CLIEV_GRUPOFREC TEXT,"+
			                                    "CLIEN_SECUENC TEXT,"+
			                                    "CLIEV_TIPOPRECIO TEXT,"+
			                                    "CLIEV_FORMAPAGO FLOAT,"+
			                                    "CLIEN_DIASCREDITO FLOAT,"+
			                                    "CLIEN_LIMICREDITO FLOAT,"+
			                                    "CLIEV_GRUPCANAL TEXT,"+
			                                    "CLIEN_LONGITUD TEXT,"+
			                                    "CLIEN_LATITUD TEXT,"+
			                                    "CLIEN_VISITADO TEXT,"+
			                                    "CLIEN_ACT TEXT)";
	private static final String TABLA_TGRUPOPROD = "CREATE TABLE TGRUPOPROD (GRUPPV_IDGRUPROD TEXT PRIMARY KEY,GRUPPV_NOMBRE TEXT)";
	/**
	 * Keyed by group plus subgroup, so a subgroup id repeats freely across product groups.
	 */
	private static final String TABLA_TSUBGRUPPROD = "CREATE TABLE TSUBGRUPPROD (SUBGPV_IDGRUPOPROD TEXT,SUBGPV_IDSUBGRUP TEXT,SUBGPV_NOMBRE TEXT," +
                                                     " PRIMARY KEY (SUBGPV_IDGRUPOPROD,SUBGPV_IDSUBGRUP))";
	/**
	 * The key extends the TSUBGRUPPROD key with a line id, so a line is identified only by all
	 * three values together.
	 */
	private static final String TABLA_TLINEA = "CREATE TABLE TLINEA (TLINV_IDGRUPOP TEXT,TLINV_IDSUBGRUPP TEXT,TLINV_IDLINEA TEXT,TLINV_NOMBRE TEXT," +
                                               " PRIMARY KEY (TLINV_IDGRUPOP,TLINV_IDSUBGRUPP,TLINV_IDLINEA))";
	private static final String TABLA_TTIPOPROD = "CREATE TABLE TTIPOPROD (TTIPOP_IDTIPOP TEXT PRIMARY KEY," +
                                                  "TTIPOP_NOMBRE TEXT)";
	/**
	 * There is no primary key, so duplicate product ids are not rejected. Prices and costs are
	 * REAL. The barcode columns are TEXT despite their PRODN_ prefix, so barcodes keep leading
	 * zeros. PRODN_ENKILOS is the only INTEGER column.
	 */
	private static final String TABLA_TPRODUCTOS = "CREATE TABLE TPRODUCTOS (PRODV_IDPRODUCTO TEXT," +
			                                       "PRODV_NOMBRE TEXT," +
			                                       "PRODV_IDGRUPO TEXT," +
			                                       "PRODV_IDSUBGRUP TEXT," +
			                                       "PRODV_IDLINEA TEXT," +
			                                       "PRODV_IDTIPOP TEXT," +
			                                       "PRODV_IDPRESEN TEXT," +
			                                       "PRODN_UNIDCAJA FLOAT," +
			                                       "PRODN_UNIDCAJA2 FLOAT," +
			                                       "PRODN_MILIUNIDAD FLOAT," +
			                                       "PRODN_COSTO FLOAT," +
			                                       "PRODN_PRECIO FLOAT," +
			                                       "PRODN_LISAEA FLOAT," +
			                                       "PRODN_GRAALCO TEXT," +
			                                       "PRODN_IMPUNACI TEXT," +
			                                       "PRODV_DESCUNIDAD TEXT," +
			                                       "PRODV_DESCUNIMIN TEXT," +
			                                       "PRODN_PESO FLOAT," +
			                                       "PRODN_VOLUMEN FLOAT," +
			                                       "PRODN_IDBARRA TEXT," +
			                                       "PRODN_IDBARRA2 TEXT," +
			                                       "PRODN_ENKILOS INTEGER," +
			                                       "PRODN_PRECIOA FLOAT," +
			                                       "PRODN_PRECIOB FLOAT," +
			                                       "PRODN_PRECIOC FLOAT," +
			                                       "PRODN_PRECIOD FLOAT," +
			                                       "PRODN_PRECIOE FLOAT," +
			                                       "PRODN_IMPUESTO FLOAT," +
			                                       "PRODV_IDDEPAR TEXT," + 
			                                       "PRODN_EXISTENCIA FLOAT)";
	private static final String TABLA_TPRESNTACION = "CREATE TABLE TPRESNTACION (TPRESV_IDPRESENTA TEXT PRIMARY KEY," + 
                                                     "TPRESV_NOMBRE TEXT)";
	/**
	 * Neither bank table declares a key, so repeated inserts of the same bank add duplicate rows.
	 */
	private static final String TABLA_TBANCOSALL = "CREATE TABLE TBANCOSALL (BANAV_IDBANCO TEXT,BANAV_NOMBRE TEXT)";
	private static final String TABLA_TBANCOSEMP = "CREATE TABLE TBANCOSEMP (BANEV_IDBANCO TEXT,BANEV_NOMBRE TEXT,BANEV_NUMEROCUENTA TEXT)";
	/**
	 * The key is declared as a table constraint, which has the same effect as marking
	 * NOCOV_IDNOCOMPRA PRIMARY KEY inline.
	 */
	private static final String TABLA_TNOCOMPRA = "CREATE TABLE TNOCOMPRA (NOCOV_IDNOCOMPRA TEXT, NOCOV_DESCRIPCION TEXT, PRIMARY KEY (NOCOV_IDNOCOMPRA))";
    /**
     * Keyed by date, client and reason. The same client may record the same reason again at
     * another moment, but a second insert with all three values identical breaks the key. DATETIME
     * gets NUMERIC affinity, so date text that is not a plain number stays stored as text.
     */
    private static final String TABLA_TNOCOMPRA_REG = "CREATE TABLE TNOCOMPRA_REG (NCOMD_FECHA DATETIME, NCOMV_IDCLIENTE TEXT, NCOMV_IDNOCOMPRA TEXT," +
            " NCOMN_LATITUD FLOAT,NCOMN_LONGITUD FLOAT, PRIMARY KEY (NCOMD_FECHA,NCOMV_IDCLIENTE,NCOMV_IDNOCOMPRA))";
	/**
	 * The two global-discount tables have the same shape and no key. A lookup by id can match
	 * several rows.
	 */
	private static final String TABLA_TDESCGLOBAL1 = "CREATE TABLE TDESCGLOBAL1 (GLO1V_IDDESCUENTO TEXT,GLO1V_DESCRIPCION TEXT,GLO1N_PORCENTAJE FLOAT)";
	private static final String TABLA_TDESCGLOBAL2 = "CREATE TABLE TDESCGLOBAL2 (GLO2V_IDDESCUENTO TEXT,GLO2V_DESCRIPCION TEXT,GLO2N_PORCENTAJE FLOAT)";
	private static final String TABLA_TMENSAJESFAC = "CREATE TABLE TMENSAJESFAC (MENSV_IDMENSAJE TEXT,MENSV_MENSAJE TEXT)";
    /**
     * The constant TABLA_TDOCUEMNTOS creates the table TDOCUMENTOS, and onUpgrade drops it by that
     * table name. Dates here are TEXT rather than DATETIME, and there is no key.
     */
    private static final String TABLA_TDOCUEMNTOS = "CREATE TABLE TDOCUMENTOS (DOCUV_IDCLIENTE TEXT,DOCUV_TIPODOCU TEXT,DOCUV_NUMERO TEXT," +
            "DOCUD_FECHA TEXT,DOCUD_VENCE TEXT,DOCUN_SIGNO TEXT,DOCUN_MONTO FLOAT,DOCUN_ABONOS FLOAT,DOCUN_SALDO FLOAT,DOCUN_BASE FLOAT,DOCUV_DESCRIPCION TEXT," +
            "DOCUN_OABONOS FLOAT,DOCUN_OSALDO FLOAT)";
	/**
	 * One row per order number. The TPEDIDOS_REG lines point back to it through PREGV_NUMERO, but
	 * no foreign key is declared. SQLite therefore neither checks that link nor cascades deletes,
	 * so removing a header leaves its lines behind.
	 */
	private static final String TABLA_TPEDIDOS_CAB  = "CREATE TABLE TPEDIDOS_CAB (PEDIV_NUMERO TEXT PRIMARY KEY," +
			                                         "PEDIV_IDCLIENTE TEXT," +
			                                         "PEDID_FECHA DATETIME," +
			                                         "PEDIV_LETRA TEXT, "+
			                                         "PEDIN_DIASCREDITO INTEGER ," +
			                                         "PEDIV_IDDESGLOBAL TEXT," +
			                                         "PEDIV_IDDESGLOBAL2 TEXT," +
			                                         "PEDIV_IDMENSAJE TEXT, " +
			                                         "PEDIV_COMENTARIO TEXT," +
			                                         "PREGV_ESTADO TEXT,"+
			                                         "PREGN_LONGITUD FLOAT,"+
			                                         "PREGN_LATITUD FLOAT,"+
			                                         "PEDIV_VOUCHER TEXT)";
	/**
	 * Keyed by order number and product, so each product appears once per order. A second plain
	 * insert of the same product into the same order fails with a constraint error.
	 */
	private static final String TABLA_TPEDIDOS_REG  = "CREATE TABLE TPEDIDOS_REG(PREGV_NUMERO TEXT, " +
			                                         "PREGV_IDPRODUCTO TEXT," +
			                                         "PREGN_UNIDADES FLOAT, " +
			                                         "PREGN_CAJAS FLOAT, " +
			                                         "PREGV_TIPOPRECIO TEXT," +
			                                         "PREGN_PRECIO FLOAT, " +
			                                         "PREGN_DESCUENTO FLOAT," +
			                                         "PREGN_DESCUENTO2 FLOAT, " +
			                                         "PREGN_IMPUESTO FLOAT," +
			                                         "PRIMARY KEY (PREGV_NUMERO, PREGV_IDPRODUCTO))";
	/**
	 * Keyed by the order number alone, so there is at most one row per order.
	 */
	private static final String TABLA_TPEDIDOS_COR  = "CREATE TABLE TPEDIDOS_COR(PCORV_NUMERO TEXT, " +
			                                         "PCORV_CLIENTE TEXT," +
			                                         "PCORD_FECHA DATETIME, " +
			                                         "PCORN_LATITUD FLOAT," +
													 "PCORN_LONGITUD FLOAT, " +
			                                         "PRIMARY KEY (PCORV_NUMERO))";
	/**
	 * Keyed by number, document type and client. The same document number can repeat across types
	 * or clients. COBRN_MONEXT is INTEGER, while the other amount and factor columns are REAL.
	 */
	private static final String TABLA_TCOBROS  = "CREATE TABLE TCOBROS (COBRD_FECHACOB DATETIME, " +
                                                 "COBRV_NUMERO TEXT, " +
                                                 "COBRV_TIPODOCU TEXT, " +
                                                 "COBRV_IDCLIENTE TEXT, " +
                                                 "COBRN_MONTO FLOAT, " +
                                                 "COBRN_ABONOS FLOAT, " +
                                                 "COBRD_FECHVENC DATETIME, " +
                                                 "COBRD_FECHFACT DATETIME, " +
                                                 "COBRN_MONTOEXT FLOAT, " +
                                                 "COBRN_ABONOSEXT FLOAT, " +
                                                 "COBRN_FACTOR FLOAT, " +
                                                 "COBRD_FECHAFACTOR DATETIME, " +
                                                 "COBRN_MONEXT INTEGER," +
                                                 "COBRV_COMENTARIO TEXT, " +
                                                 "PRIMARY KEY (COBRV_NUMERO,COBRV_TIPODOCU,COBRV_IDCLIENTE))";
    /**
     * Keyed by client, number and CBROD_FECHA, with no document type. Several rows for one
     * document coexist only if their date values differ.
     */
    private static final String TABLA_TCOBROS_DET  = "CREATE TABLE TCOBROS_DET (CBROV_IDCLIENTE TEXT, " +
                                                     "CBROV_NUMERO TEXT, " +
                                                     "CBROD_FECHA DATETIME, " +
                                                     "CBROV_TIPOCOBR TEXT, " +
                                                     "CBRON_MONTO FLOAT, " +
                                                     "CBROV_NUMDOC TEXT, " +
                                                     "CBROD_FECDOC DATETIME, " +
                                                     "CBROV_IDBANCO TEXT, " +
                                                     "CBROV_FACRETE TEXT, " +
                                                     "CBROV_IMPRETE TEXT, " +
                                                     "CBRON_MONTACTU FLOAT, " +
                                                     "CBROV_STATUS TEXT, " +
                                                     "CBRON_MONTOEXT FLOAT, " +
                                                     "CBRON_FACTOR FLOAT," +
                                                     "CBRON_MONEXT INTEGER," +
                                                     "PRIMARY KEY (CBROV_IDCLIENTE,CBROV_NUMERO,CBROD_FECHA))";
    /**
     * There is no key, so a product can have any number of rows here.
     */
    private static final String TABLA_TAPARTADO  = "CREATE TABLE TAPARTADO (APARV_IDPRODUCTO TEXT," +
                                                   "APARD_FECHA DATETIME," +
                                                   "APARN_SALDO FLOAT," +
                                                   "APARN_PEDIDO FLOAT)";
    /**
     * Keyed by client, product and a TEXT date. Two readings count as the same date only when the
     * strings are identical.
     */
    private static final String TABLA_TTOMAINVE = "CREATE TABLE TTOMAINVE (TOMAV_IDCLIENTE TEXT," +
                                                  "TOMAV_IDPRODUCTO TEXT," +
                                                  "TOMAV_FECHA TEXT," +
                                                  "TOMAN_CAJAS FLOAT," +
                                                  "TOMAN_UNIDADES FLOAT," +
                                                  "PRIMARY KEY (TOMAV_IDCLIENTE,TOMAV_IDPRODUCTO,TOMAV_FECHA))";

    /**
     * Nothing is opened here; the file is opened on the first getter call. SQLiteOpenHelper
     * rejects a version below 1. The stored version is compared with the given one to choose
     * between onCreate and onUpgrade. A null factory means default cursors.
     */
    public MySQLiteHelper(Context context, SQLiteDatabase.CursorFactory factory,int version) {
    	super(context, DATABASE_NAME, factory, version); 
    } 

	/**
	 * Every caller gets its own reference to the one shared database, so its close() releases
	 * only that reference and the handle stays open for the threads still using it.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// On the first call this may open the file and run onCreate or onUpgrade. If the file
		// cannot be opened for writing, the helper falls back to a read-only open.
		SQLiteDatabase db = super.getReadableDatabase();
		// The count rises by one per call. Each caller must call close() exactly once: too few
		// calls keep the handle open, and too many bring the count to zero and close it under the
		// other users.
		db.acquireReference();
		return db;
	}

	/**
	 * Same reference counting as the read path. Because the method is synchronized on the helper,
	 * fetching the cached object and acquiring the reference happen together, with no other getter
	 * running in between.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	/**
	 * Runs only when the file has no stored version, inside a transaction the helper opens. No
	 * table declares a foreign key, so the order of the CREATE statements has no effect on
	 * constraints.
	 */
	@Override 
	public void onCreate(SQLiteDatabase db) { 
		// Each CREATE lacks IF NOT EXISTS, so any table already present would raise SQLException
		// here.
		try {
			db.execSQL(TABLA_TINSTALAR);
			db.execSQL(TABLA_TCONECTAR);
			db.execSQL(TABLA_TIDENTIFICAR);
			db.execSQL(TABLA_TPREFER);
			db.execSQL(TABLA_TESTADOS);
			db.execSQL(TABLA_TCIUDADES);
			db.execSQL(TABLA_TMUNICIPIO);
			db.execSQL(TABLA_TURBANIZA);
			db.execSQL(TABLA_TPARROQUIA);
			db.execSQL(TABLA_TIPOCLIENTE);
			db.execSQL(TABLA_TGRUPOS);
			db.execSQL(TABLA_TSUBGRUCLIE);
			db.execSQL(TABLA_TCLIENTES);
			db.execSQL(TABLA_TGRUPOPROD);
			db.execSQL(TABLA_TSUBGRUPPROD);
			db.execSQL(TABLA_TLINEA);
			db.execSQL(TABLA_TTIPOPROD);
			db.execSQL(TABLA_TPRODUCTOS);
			db.execSQL(TABLA_TPRESNTACION);
			db.execSQL(TABLA_TBANCOSALL);
			db.execSQL(TABLA_TBANCOSEMP);
			db.execSQL(TABLA_TNOCOMPRA);
            db.execSQL(TABLA_TNOCOMPRA_REG);
			db.execSQL(TABLA_TDESCGLOBAL1);
			db.execSQL(TABLA_TDESCGLOBAL2);
			db.execSQL(TABLA_TMENSAJESFAC);
            db.execSQL(TABLA_TDOCUEMNTOS);
            db.execSQL(TABLA_TPEDIDOS_CAB);
            db.execSQL(TABLA_TPEDIDOS_REG);
			db.execSQL(TABLA_TPEDIDOS_COR);
            db.execSQL(TABLA_TCOBROS);
            db.execSQL(TABLA_TCOBROS_DET);
            db.execSQL(TABLA_TAPARTADO);
            db.execSQL(TABLA_TTOMAINVE);
		   } catch ( SQLException e ) {
		   	// The exception is rethrown unchecked after logging. The helper's transaction then
		   	// rolls back, so no partial schema is kept and the version stays unset, and the next
		   	// getter call retries onCreate from scratch.
		   	Log.e(MySQLiteHelper.class.getName(), "No se puede crear la base de datos", e);
			throw new RuntimeException(e);
		   }
	   }

   /**
    * Runs the same full rebuild whatever the old and new version numbers are. Every table except
    * TINSTALAR loses its rows, and TINSTALAR keeps both its schema and its data.
    */
   @Override 
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Each DROP sits immediately before its CREATE, because CREATE TABLE fails on a table
			// that already exists. IF EXISTS keeps the drop from failing when the table is absent
			// from the file.
			db.execSQL("DROP TABLE IF EXISTS TCONECTAR");
			db.execSQL(TABLA_TCONECTAR);
			db.execSQL("DROP TABLE IF EXISTS TIDENTIFICAR");
			db.execSQL(TABLA_TIDENTIFICAR);
			db.execSQL("DROP TABLE IF EXISTS TPREFER");
			db.execSQL(TABLA_TPREFER);
			db.execSQL("DROP TABLE IF EXISTS TESTADOS");
			db.execSQL(TABLA_TESTADOS);
			db.execSQL("DROP TABLE IF EXISTS TCIUDADES");
			db.execSQL(TABLA_TCIUDADES);
			db.execSQL("DROP TABLE IF EXISTS TMUNICIPIO");
			db.execSQL(TABLA_TMUNICIPIO);
			db.execSQL("DROP TABLE IF EXISTS TURBANIZA");
			db.execSQL(TABLA_TURBANIZA);
			db.execSQL("DROP TABLE IF EXISTS TPARROQUIA");
			db.execSQL(TABLA_TPARROQUIA);
			db.execSQL("DROP TABLE IF EXISTS TIPOCLIENTE");
			db.execSQL(TABLA_TIPOCLIENTE);
			db.execSQL("DROP TABLE IF EXISTS TGRUPOS");
			db.execSQL(TABLA_TGRUPOS);
			db.execSQL("DROP TABLE IF EXISTS TSUBGRUCLIE");
			db.execSQL(TABLA_TSUBGRUCLIE);
			db.execSQL("DROP TABLE IF EXISTS TCLIENTES");
			db.execSQL(TABLA_TCLIENTES);
			db.execSQL("DROP TABLE IF EXISTS TGRUPOPROD");
			db.execSQL(TABLA_TGRUPOPROD);
			db.execSQL("DROP TABLE IF EXISTS TSUBGRUPPROD");
			db.execSQL(TABLA_TSUBGRUPPROD);
			db.execSQL("DROP TABLE IF EXISTS TLINEA");
			db.execSQL(TABLA_TLINEA);
			db.execSQL("DROP TABLE IF EXISTS TTIPOPROD");
			db.execSQL(TABLA_TTIPOPROD);
			db.execSQL("DROP TABLE IF EXISTS TPRODUCTOS");
			db.execSQL(TABLA_TPRODUCTOS);
			db.execSQL("DROP TABLE IF EXISTS TPRESNTACION");
			db.execSQL(TABLA_TPRESNTACION);
			db.execSQL("DROP TABLE IF EXISTS TBANCOSALL");
			db.execSQL(TABLA_TBANCOSALL);
			db.execSQL("DROP TABLE IF EXISTS TBANCOSEMP");
			db.execSQL(TABLA_TBANCOSEMP);
			db.execSQL("DROP TABLE IF EXISTS TNOCOMPRA");
			db.execSQL(TABLA_TNOCOMPRA);
            // Rebuilt like the others, with the DROP first, so stored no-purchase records are
            // cleared on upgrade.
            db.execSQL("DROP TABLE IF EXISTS TNOCOMPRA_REG");
            db.execSQL(TABLA_TNOCOMPRA_REG);
			db.execSQL("DROP TABLE IF EXISTS TDESCGLOBAL1");
			db.execSQL(TABLA_TDESCGLOBAL1);
			db.execSQL("DROP TABLE IF EXISTS TDESCGLOBAL2");
			db.execSQL(TABLA_TDESCGLOBAL2);
			db.execSQL("DROP TABLE IF EXISTS TMENSAJESFAC");
			db.execSQL(TABLA_TMENSAJESFAC);
			// The DROP names TDOCUMENTOS, the table the TABLA_TDOCUEMNTOS statement creates, so
			// the old table really is removed before the CREATE runs.
			db.execSQL("DROP TABLE IF EXISTS TDOCUMENTOS");
			db.execSQL(TABLA_TDOCUEMNTOS);
			// The order header and line tables are rebuilt one after the other. Since no foreign
			// keys exist, dropping the header table never touches the line table.
			db.execSQL("DROP TABLE IF EXISTS TPEDIDOS_CAB");
			db.execSQL(TABLA_TPEDIDOS_CAB);
			db.execSQL("DROP TABLE IF EXISTS TPEDIDOS_REG");
			db.execSQL(TABLA_TPEDIDOS_REG);
			db.execSQL("DROP TABLE IF EXISTS TPEDIDOS_COR");
			db.execSQL(TABLA_TPEDIDOS_COR);
            // The collection tables are rebuilt last, in the same order as in onCreate.
            db.execSQL("DROP TABLE IF EXISTS TCOBROS");
            db.execSQL(TABLA_TCOBROS);
            db.execSQL("DROP TABLE IF EXISTS TCOBROS_DET");
            db.execSQL(TABLA_TCOBROS_DET);
            db.execSQL("DROP TABLE IF EXISTS TAPARTADO");
            db.execSQL(TABLA_TAPARTADO);
            // TTOMAINVE is the final pair. Any table added later must also be added here, or
            // upgraded installs will lack it.
            db.execSQL("DROP TABLE IF EXISTS TTOMAINVE");
            db.execSQL(TABLA_TTOMAINVE);
		   } catch ( SQLException e ) {
			   // Rethrowing rolls back the upgrade transaction. The file keeps its old schema,
			   // data and version, so the upgrade is attempted again on the next open.
			   Log.e(MySQLiteHelper.class.getName(), "exception durante onUpgrade", e );
			   throw new RuntimeException(e);
		   } 
	   }
   }
