/*
 * Robolectric tests that drive the order screens against the database that Datos.cargar loads
 * before each test. The helpers seed orders, build intents, type into fields and fake context-menu
 * picks and pinches. The tests chain screens the way the app does: an intent that one activity
 * started is opened with abrir, and the second screen's result is handed back with receiveResult.
 * Stock lives in TPRODUCTOS.PRODN_EXISTENCIA, and most assertions trace how each take, edit or
 * delete moves it, along with the quota balance in TAPARTADO.
 */
package ixmeza.android.gcom.movil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

/** Orders of a client: list, new order, products, quantities, lines, totals, comment and payment. */
public class PedidosTest extends PruebaBase {

    /**
     * Order number shared by most tests. It has the same shape the new-order test builds (year
     * digit, 01, day, month, 01), here 5, 01, 01, 01, 01.
     */
    private static final String PEDIDO = "501010101";

    @Before
    public void cargarDatos() {
        // Runs before the fixture rows are loaded into db(), once per test, so each test starts
        // from the same data.
        identificar();
        Datos.cargar(db());
    }

    // ---- helpers ----

    /** An order of C001 as the screens leave it: header, lines, and their units taken out of stock. */
    private void pedido(String numero, String estado, String... lineas) {
        // The header always belongs to client C001 with a fixed date and an empty comment; only
        // the number and state vary.
        sql("INSERT INTO TPEDIDOS_CAB (PEDIV_NUMERO,PEDIV_IDCLIENTE,PEDID_FECHA,PEDIV_COMENTARIO,PREGV_ESTADO) VALUES ('"
                + numero + "','C001','2025-01-01','','" + estado + "')");
        // Each line string must hold six comma-separated fields; the numeric ones go into the SQL
        // unquoted, so they must be plain numeric literals.
        for (String l : lineas) {
            // producto,cajas,unidades,precio,impuesto,descuento
            String[] c = l.split(",");
            // The second statement subtracts the units field from stock, so "1001,2,12,..." takes
            // 120 units down to 108, which is what later tests expect to find.
            sql("INSERT INTO TPEDIDOS_REG (PREGV_NUMERO,PREGV_IDPRODUCTO,PREGN_CAJAS,PREGN_UNIDADES,PREGN_PRECIO,PREGN_IMPUESTO,"
                    + "PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGV_TIPOPRECIO) VALUES ('" + numero + "','" + c[0] + "'," + c[1] + ","
                    + c[2] + "," + c[3] + "," + c[4] + "," + c[5] + ",0,'A')",
                "UPDATE TPRODUCTOS SET PRODN_EXISTENCIA=PRODN_EXISTENCIA-" + c[2] + " WHERE PRODV_IDPRODUCTO='" + c[0] + "'");
        }
    }

    private Intent intent(Class<?> clase, String... claveValor) {
        // Extras come in key/value pairs and are all strings; an odd count makes claveValor[k + 1]
        // throw ArrayIndexOutOfBoundsException.
        Intent i = new Intent(app, clase);
        for (int k = 0; k < claveValor.length; k += 2) i.putExtra(claveValor[k], claveValor[k + 1]);
        return i;
    }

    private Intent iniciado(Activity a, Class<?> clase) {
        // getNextStartedActivity pops the shadow's queue, so each call consumes one started intent
        // and a second call sees the next one, or null.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nada iniciado", i);
        assertEquals(clase.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens Pedidos_Toma_Cajas with the intent its caller sent, types the units, saves; returns the result. */
    private Intent tomar(Intent enviado, String unidades) {
        // The caller then passes the returned intent to its own receiveResult, which completes the
        // round trip that startActivityForResult would make on a device.
        Pedidos_Toma_Cajas t = abrir(Pedidos_Toma_Cajas.class, enviado);
        escribir(t, R.id.txtppedunidad, unidades);
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        return shadowOf(t).getResultIntent();
    }

    /** Types over the field's text the way the keyboard does (in place), so its TextWatcher sees it. */
    private static void escribir(Activity a, int campo, String texto) {
        EditText e = a.findViewById(campo);
        // Replacing the whole range 0..length with "" empties the field. That is how the tests
        // reach the empty-quantity cases.
        e.getText().replace(0, e.length(), texto);
    }

    private static double num(String s) {
        // Parses text shown on screen, for example "5.50" gives 5.5, so numeric checks do not
        // depend on how many decimals a screen prints.
        return Double.parseDouble(s);
    }

    private double existencia(String producto) {
        // valor returns null when no row matches, and Double.parseDouble then throws, so the
        // product must exist.
        return Double.parseDouble(valor("SELECT PRODN_EXISTENCIA FROM TPRODUCTOS WHERE PRODV_IDPRODUCTO=?", producto));
    }

    /** The context menu item as the framework hands it over for a long-pressed row. */
    private boolean menuContextual(Activity a, ListView l, int item, int posicion) {
        // The row's position doubles as its id, and the row view is whatever fila returns for it.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(fila(l, posicion), posicion, posicion);
        // Overriding getMenuInfo lets onContextItemSelected read the long-pressed row as it would
        // from the framework. The activity's boolean is returned so tests can assert that the item
        // was handled.
        return a.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    // ---- Pedidos_Listado ----

    @Test
    public void listadoMuestraLosPedidosDelClienteYAbreSusProductos() {
        pedido(PEDIDO, "PENDIENTE", "1001,2,12,2,16,0", "2001,1,20,1.5,0,0");
        pedido("501010102", "PENDIENTE", "1002,1,6,1.9,16,0");
        // An order of C002 that the C001 list must leave out, which is why only two rows are
        // expected.
        sql("INSERT INTO TPEDIDOS_CAB (PEDIV_NUMERO,PEDIV_IDCLIENTE,PREGV_ESTADO) VALUES ('501010109','C002','PENDIENTE')",
            "INSERT INTO TPEDIDOS_REG (PREGV_NUMERO,PREGV_IDPRODUCTO,PREGN_CAJAS,PREGN_UNIDADES,PREGN_PRECIO) VALUES ('501010109','1001',1,6,2)");

        Pedidos_Listado a = abrir(Pedidos_Listado.class, intent(Pedidos_Listado.class, "codigo", "C001", "sTipoPrecio", "A"));
        ListView lista = a.findViewById(R.id.ListView_listado);
        assertEquals(2, lista.getAdapter().getCount());
        View f = fila(lista, 0);
        assertEquals(PEDIDO, texto(f, R.id.txtnumeped));
        // Boxes add across lines, 2 + 1 = 3; units likewise, 12 + 20 = 32.
        assertEquals(3, num(texto(f, R.id.txtpedcaja)), 0);
        assertEquals(32, num(texto(f, R.id.txtpedunidades)), 0);
        // Kilos: 12 units x 2 (content) + 20 units x 1; total: boxes x price, without tax.
        assertEquals(44, num(texto(f, R.id.txtpedkilos)), 0);
        // Worked total: 2 boxes x 2 + 1 box x 1.5 = 5.50; the 16 tax on 1001 is not added.
        assertEquals("5.50", texto(f, R.id.txtpedtotal));

        // The second row, order 501010102, opens its products; client and price type are passed
        // through unchanged.
        shadowOf(lista).performItemClick(1);
        Intent i = iniciado(a, Pedidos_Productos.class);
        assertEquals("501010102", i.getStringExtra("NumPedi"));
        assertEquals("C001", i.getStringExtra("sCodiclie"));
        assertEquals("A", i.getStringExtra("sTipoPrecio"));
    }

    @Test
    public void comentarioYCodigosDelPedidoGuardanSusCerosComoTexto() {
        pedido(PEDIDO, "PENDIENTE", "1001,2,12,2,16,0");
        // Codes as TDESCGLOBAL1/2 and TMENSAJESFAC hold them, and a numeric comment, keep their zeros.
        sql("UPDATE TPEDIDOS_CAB SET PEDIV_IDDESGLOBAL='01', PEDIV_IDDESGLOBAL2='00', PEDIV_IDMENSAJE='02'");
        Intent i = intent(Pedidos_Comentario.class, "_sNumepedi", PEDIDO, "_sCodiclie", "C001");
        Pedidos_Comentario c = abrir(Pedidos_Comentario.class, i);
        ((EditText) c.findViewById(R.id.txtcomentario)).setText("0012");
        shadowOf(c).clickMenuItem(R.id.menu7_guardar);
        // The three codes keep their leading zeros after the save.
        assertEquals("01|00|02", valor("SELECT PEDIV_IDDESGLOBAL||'|'||PEDIV_IDDESGLOBAL2||'|'||PEDIV_IDMENSAJE FROM TPEDIDOS_CAB"));
        // Opening the screen again reads the stored comment back into the field.
        c = abrir(Pedidos_Comentario.class, i);
        assertEquals("0012", ((EditText) c.findViewById(R.id.txtcomentario)).getText().toString());
    }

    @Test
    public void comentarioOpcionalSeRecuperaTrasUnComentarioSimpleOConUnaListaVacia() {
        pedido(PEDIDO, "PENDIENTE", "1001,2,12,2,16,0");
        Intent i = intent(Pedidos_Comentario_Opt.class, "_sNumepedi", PEDIDO, "_sCodiclie", "C001");
        // A comment of the plain screen, without separators, loads without error.
        sql("UPDATE TPEDIDOS_CAB SET PEDIV_COMENTARIO='Entregar en la manana'");
        abrir(Pedidos_Comentario_Opt.class, i);
        // No toast means loading the separator-free comment raised no error message.
        assertNull(ShadowToast.getTextOfLatestToast());

        // With an empty lookup table the other lists and the note still come back.
        sql("DELETE FROM TNEGOCIACION");
        Pedidos_Comentario_Opt o = abrir(Pedidos_Comentario_Opt.class, i);
        // Spinner items are picked by their shown text.
        elegir(o, R.id.spicredito, "15-Credito 15 dias");
        ((EditText) o.findViewById(R.id.txtcomentario_opt)).setText("Llamar antes");
        shadowOf(o).clickMenuItem(R.id.menu7_guardar);
        o = abrir(Pedidos_Comentario_Opt.class, i);
        assertEquals("15-Credito 15 dias", ((Spinner) o.findViewById(R.id.spicredito)).getSelectedItem());
        assertEquals("Llamar antes", ((EditText) o.findViewById(R.id.txtcomentario_opt)).getText().toString());
    }

    @Test
    public void pagoVacioConEnterAvisaUnaVez() {
        pedido(PEDIDO, "PENDIENTE", "1001,2,12,2,16,0");
        Pedidos_Pago p = abrir(Pedidos_Pago.class, intent(Pedidos_Pago.class, "_sNumepedi", PEDIDO, "_sCodiclie", "C001"));
        View campo = p.findViewById(R.id.editPago);
        // Both the down and the up event of Enter are sent; only one warning may result.
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void tomaAbiertaAntesQueLaBaseYConUnaCantidadVacia() {
        // The first screen after the process restarts: the database is not set up yet.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        Pedidos_Toma_Cajas t = abrir(Pedidos_Toma_Cajas.class, toma("1001", 2, 120, 0));
        // The selected entry is built from the intent's price type A and price 2, so the spinner
        // still fills with no database instance set up first.
        assertEquals("A - 2.0", ((Spinner) t.findViewById(R.id.txtpctprecio)).getSelectedItem());

        // An emptied quantity neither saves nor fails, from the menu or with Enter in a discount.
        escribir(t, R.id.txtppedcaja, "");
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        t.findViewById(R.id.txtprodpeddeto1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(t.isFinishing());
    }

    @Test
    public void nuevoTomaUnNumeroYAbreLosProductosSalvoSiDebeActualizar() {
        Pedidos_Listado a = abrir(Pedidos_Listado.class, intent(Pedidos_Listado.class, "codigo", "C001", "sTipoPrecio", "A"));
        shadowOf(a).clickMenuItem(R.id.menu8_nuevo);
        Intent i = iniciado(a, Listado_Productos.class);
        Calendar c = Calendar.getInstance();
        // For example, a run on 1 January of a year ending in 5 gives 5, 01, 01, 01, 01, that is
        // "501010101".
        String numero = String.format("%d01%02d%02d01", c.get(Calendar.YEAR) % 10, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1);
        assertEquals(numero, i.getStringExtra("NumPedi"));
        // Taking the number moves the 'PED' counter to 1.
        assertEquals("1", valor("SELECT CONSN_ACTUAL FROM TCONSECUTIVOS WHERE CONSV_TIPO='PED'"));
        assertEquals("C001", i.getStringExtra("sCodiclie"));
        assertEquals("A", i.getStringExtra("sTipoPrecio"));
        assertEquals("NUEVO", i.getStringExtra("_AccionPed"));

        // Back from the products with lines taken: the order's products open and the list closes.
        pedido(numero, "PENDIENTE", "1001,1,6,2,16,0");
        // Returning RESULT_OK with the order number in "sNumepedido" is what makes the list open
        // that order's products.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("sNumepedido", numero));
        assertEquals(numero, iniciado(a, Pedidos_Productos.class).getStringExtra("NumPedi"));
        assertTrue(a.isFinishing());

        // Mandatory update and data older than TPREN_TIEMPACTU hours: refused, no number taken.
        sql("UPDATE TPREFER SET TPREN_OBLIGACTU=1");
        a = abrir(Pedidos_Listado.class, intent(Pedidos_Listado.class, "codigo", "C001", "sTipoPrecio", "A"));
        shadowOf(a).clickMenuItem(R.id.menu8_nuevo);
        // Nothing is started, and the counter below stays at 1.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Para tomar el pedido, debe recibir y actualizar", ShadowToast.getTextOfLatestToast());
        assertEquals("1", valor("SELECT CONSN_ACTUAL FROM TCONSECUTIVOS WHERE CONSV_TIPO='PED'"));
    }

    @Test
    public void enviarEscribeElPdfYLoMandaAlCorreoDelCliente() throws Exception {
        // Line with a 10 discount, in an order that is already processed.
        pedido(PEDIDO, "PROCESADO", "1001,2,12,2,16,10");
        // Orders took all of 1001's stock; it had stock when ordered (original stock).
        sql("UPDATE TPRODUCTOS SET PRODN_EXISTENCIA=0 WHERE PRODV_IDPRODUCTO='1001'");
        Pedidos_Listado a = abrir(Pedidos_Listado.class, intent(Pedidos_Listado.class, "codigo", "C001", "sTipoPrecio", "A"));
        shadowOf(a).clickMenuItem(R.id.menu8_enviar);

        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        // The address, subject and client name come from the fixture row of C001.
        assertArrayEquals(new String[]{"abasto@example.com"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Pedidos del cliente Abasto La Esquina", i.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri adjunto = i.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment goes out as a FileProvider content URI, not as a raw file path.
        assertEquals("ixmeza.android.gcom.movil.fileprovider", adjunto.getAuthority());
        // The file name joins the client code with today's date as Utiles formats it in mode 5, so
        // the name changes from day to day.
        String nombre = "PedidosCliente_C001_" + new Utiles().FormatearFechaString(new java.util.Date(), "", 5) + ".pdf";
        assertTrue(adjunto.getPath().endsWith("/" + nombre));
        // The PDF itself is written to external storage under that same name and must not be
        // empty.
        File pdf = new File(Environment.getExternalStorageDirectory(), nombre);
        assertTrue(pdf.length() > 0);
        // Sent again from the same screen: each row once; the order's subtotal rows carry its
        // discount, and NP is the number of orders.
        shadowOf(a).clickMenuItem(R.id.menu8_enviar);
        assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
        String t = textoPdf(pdf);
        // Equal first and last positions mean the order's header appears once, even after the
        // second send.
        assertEquals(t.indexOf("Pedido: " + PEDIDO), t.lastIndexOf("Pedido: " + PEDIDO));
        // Worked numbers: 2 boxes x 2 = 4.00, less 10% = 0.40, gives 3.60; 3.60 x 1.16 = 4.176,
        // shown as 4.18. The line counts as without stock because stock is 0.
        assertTrue(t, t.contains("Subtotal: 3.60 Desc.: 0.40 Total: 4.18\n TOTAL SIN EXISTENCIA DEL PEDIDO"));
        // No line had stock, so the with-stock block is all zeros.
        assertTrue(t, t.contains("Subtotal: 0.00 Desc.: 0.00 Total: 0.00\n TOTAL CON EXISTENCIA\n"));
        assertTrue(t, t.contains("NP: 1\n"));

        // A client without an address gets the message and no e-mail.
        sql("UPDATE TCLIENTES SET CLIEV_EMAIL='' WHERE CLIEV_IDCLIENTE='C001'");
        a = abrir(Pedidos_Listado.class, intent(Pedidos_Listado.class, "codigo", "C001", "sTipoPrecio", "A"));
        shadowOf(a).clickMenuItem(R.id.menu8_enviar);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("El cliente no tiene registrado el Email", ShadowToast.getTextOfLatestToast());
    }

    // ---- Listado_Productos ----

    @Test
    public void productosFiltraBuscaYGuardaCadaToma() {
        Listado_Productos a = abrir(Listado_Productos.class, intent(Listado_Productos.class,
                "NumPedi", PEDIDO, "sCodiclie", "C001", "sTipoPrecio", "A", "_AccionPed", "NUEVO"));
        ListView lista = a.findViewById(R.id.listViewprod);
        // All four fixture products are listed for C001.
        assertEquals(4, lista.getAdapter().getCount());
        View f = fila(lista, 0);
        // Rows show name and code joined by a hyphen.
        assertEquals("Refresco Cola 2L-1001", texto(f, R.id.txtdescprod));
        // 120 units shown as 20.00 boxes, six units per box.
        assertEquals("20.00", texto(f, R.id.txtprodcaja));
        assertEquals("120.00", texto(f, R.id.txtprodunidad));
        assertEquals("2.00", texto(f, R.id.txtprodprecio));
        // Price with tax: 2.00 x 1.16 = 2.32.
        assertEquals("2.32", texto(f, R.id.txtpiva));

        // By groups: group 02 keeps the flours; back to all.
        navegar(a, 1);
        // The second navigation entry shows the filter bar that holds the group spinners.
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout1).getVisibility());
        elegir(a, R.id.spigrupos, "02-Viveres");
        assertEquals(2, lista.getAdapter().getCount());
        // Going back to the first entry drops the group filter and lists all four again.
        navegar(a, 0);
        assertEquals(4, lista.getAdapter().getCount());

        // Search by words, each anywhere in code and name.
        buscador(a).setQuery("harina trigo", true);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Harina de Trigo 1Kg-2002", texto(fila(lista, 0), R.id.txtdescprod));

        // A row opens the quantities; the returned line is saved with its header, stock taken out.
        shadowOf(lista).performItemClick(0);
        Intent enviado = iniciado(a, Pedidos_Toma_Cajas.class);
        assertEquals("2002", enviado.getStringExtra("sCodiprod"));
        // The quantities screen receives the product's current stock in units, 40.
        assertEquals(40.0, enviado.getDoubleExtra("dExisUnida", 0), 0);
        shadowOf(a).receiveResult(enviado, Activity.RESULT_OK, tomar(enviado, "30"));
        // The first saved take writes the header for C001 as PENDIENTE.
        assertEquals("C001|PENDIENTE|30", valor("SELECT PEDIV_IDCLIENTE||'|'||PREGV_ESTADO||'|'||PEDIN_DIASCREDITO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", PEDIDO));
        // 30 units are saved as 1.5 boxes at price 1.7, type A.
        assertEquals("1.5|30.0|1.7|A", valor("SELECT PREGN_CAJAS||'|'||PREGN_UNIDADES||'|'||PREGN_PRECIO||'|'||PREGV_TIPOPRECIO FROM TPEDIDOS_REG WHERE PREGV_NUMERO=? AND PREGV_IDPRODUCTO='2002'", PEDIDO));
        // Stock after the take: 40 - 30 = 10.
        assertEquals(10.0, existencia("2002"), 0);
        f = fila(lista, 0);
        // The row now shows the boxes ordered and the 10.00 units left.
        assertEquals("1.5", texto(f, R.id.txtcjped));
        assertEquals("10.00", texto(f, R.id.txtprodunidad));
        // Reloaded, the row keeps the line's quantities; retaking it moves stock by the difference.
        buscador(a).setQuery("trigo", true);
        assertEquals("1.5", texto(fila(lista, 0), R.id.txtcjped));
        shadowOf(lista).performItemClick(0);
        enviado = iniciado(a, Pedidos_Toma_Cajas.class);
        // Retaking 20 units gives back the 10 of difference: 10 + (30 - 20) = 20.
        shadowOf(a).receiveResult(enviado, Activity.RESULT_OK, tomar(enviado, "20"));
        assertEquals(20.0, existencia("2002"), 0);
        // The new order's header is written with the first take only.
        assertEquals(1, ShadowLog.getLogsForTag("pedidos").size());

        // With lines taken, Back is refused; saving returns the order to the caller.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Hay productos cargados, Se debe Guardar la Toma del Pedido", ShadowToast.getTextOfLatestToast());
        // Saving ends the screen and hands the order number back to its caller.
        shadowOf(a).clickMenuItem(R.id.menu11_guardar);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(PEDIDO, shadowOf(a).getResultIntent().getStringExtra("sNumepedido"));
    }

    @Test
    public void productosSegunGruposYTipoDePrecioDelCliente() {
        // C002 (price type B) has group 02 excluded; C003 has only group 01 included.
        Listado_Productos a = abrir(Listado_Productos.class, intent(Listado_Productos.class,
                "NumPedi", PEDIDO, "sCodiclie", "C002", "sTipoPrecio", "B", "_AccionPed", "NUEVO"));
        ListView lista = a.findViewById(R.id.listViewprod);
        assertEquals(2, lista.getAdapter().getCount());
        // With price type B the row prices differ from type A: 2.10 for the first row, 2.00 for
        // the second.
        assertEquals("2.10", texto(fila(lista, 0), R.id.txtprodprecio));
        assertEquals("2.00", texto(fila(lista, 1), R.id.txtprodprecio));

        a = abrir(Listado_Productos.class, intent(Listado_Productos.class,
                "NumPedi", PEDIDO, "sCodiclie", "C003", "sTipoPrecio", "A", "_AccionPed", "NUEVO"));
        lista = a.findViewById(R.id.listViewprod);
        // C003 sees two products, with 1002 in the second row.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Refresco Naranja 2L-1002", texto(fila(lista, 1), R.id.txtdescprod));
    }

    // ---- Listado_Productos_Grupos ----

    @Test
    public void productosPorGruposRegistraElPedidoBuscaAlEscribirYGuardaLaToma() {
        Listado_Productos_Grupos a = abrir(Listado_Productos_Grupos.class, intent(Listado_Productos_Grupos.class,
                "NumPedi", PEDIDO, "sCodiclie", "C001", "sTipoPrecio", "A"));
        // Just opening this screen writes the header as PENDIENTE, before any take.
        assertEquals("PENDIENTE", valor("SELECT PREGV_ESTADO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", PEDIDO));
        ListView lista = a.findViewById(R.id.listViewprod);
        assertEquals(4, lista.getAdapter().getCount());

        navegar(a, 1);
        assertEquals(3, ((Spinner) a.findViewById(R.id.spisubgrupos)).getCount());
        // Group 01 leaves two products.
        elegir(a, R.id.spigrupos, "01-Bebidas");
        assertEquals(2, lista.getAdapter().getCount());
        navegar(a, 0);

        // The query is not submitted; the list must already be filtered from the typed text.
        buscador(a).setQuery("naranja", false);
        assertEquals(1, lista.getAdapter().getCount());

        shadowOf(lista).performItemClick(0);
        Intent enviado = iniciado(a, Pedidos_Toma_Cajas.class);
        assertEquals("1002", enviado.getStringExtra("sCodiprod"));
        shadowOf(a).receiveResult(enviado, Activity.RESULT_OK, tomar(enviado, "12"));
        // 12 units are saved as 2.0 boxes at price 1.9.
        assertEquals("2.0|12.0|1.9", valor("SELECT PREGN_CAJAS||'|'||PREGN_UNIDADES||'|'||PREGN_PRECIO FROM TPEDIDOS_REG WHERE PREGV_NUMERO=? AND PREGV_IDPRODUCTO='1002'", PEDIDO));
        // Stock of 1002 drops by the 12 units taken, to 48.
        assertEquals(48.0, existencia("1002"), 0);
        assertEquals("2.0", texto(fila(lista, 0), R.id.txtcjped));
    }

    // ---- Pedidos_Toma_Cajas ----

    private Intent toma(String producto, double precio, double existencia, double pedidas) {
        // Builds the intent the product screens send. It uses six units per box, box stock = units
        // / 6, price with tax = price x 1.16, and passes the units already ordered three times: as
        // units, as boxes and as iUnidOri. For example, toma("1001", 2, 120, 12) sends 20 boxes of
        // stock, 2 boxes ordered and a price with tax of 2.32.
        return new Intent(app, Pedidos_Toma_Cajas.class)
                .putExtra("iId", 3).putExtra("sCodiprod", producto).putExtra("sNombre", "Refresco Cola 2L-1001")
                .putExtra("iUnidCaja", 6).putExtra("dExisCajas", existencia / 6).putExtra("dExisUnida", existencia)
                .putExtra("dPrecio", precio).putExtra("sTipoPrecio", "A").putExtra("dPedCaja", pedidas / 6)
                .putExtra("dPedUnid", pedidas).putExtra("dPrecioIva", precio * 1.16).putExtra("dImpuesto", 16.0)
                .putExtra("iDes1", 0.0).putExtra("iDes2", 0.0).putExtra("iUnidOri", pedidas);
    }

    @Test
    public void tomaConvierteCajasYUnidadesConTipoDePrecioYDescuentos() {
        // Enables the price-type spinner, which the test checks below.
        sql("UPDATE TPREFER SET TPREN_SELTIPPRE=1");
        Pedidos_Toma_Cajas t = abrir(Pedidos_Toma_Cajas.class, toma("1001", 2, 120, 0));
        EditText cajas = t.findViewById(R.id.txtppedcaja), unidades = t.findViewById(R.id.txtppedunidad);
        // Unit price: 2 / 6 = 0.333, shown as 0.33.
        assertEquals("0.33", texto(t.getWindow().getDecorView(), R.id.txtpreciounit));
        // 2 boxes x 6 = 12 units.
        escribir(t, R.id.txtppedcaja, "2");
        assertEquals("12.00", unidades.getText().toString());
        // 15 units / 6 = 2.50 boxes.
        escribir(t, R.id.txtppedunidad, "15");
        assertEquals("2.50", cajas.getText().toString());

        // The price types TPREFER enables (A and B), the client's one selected.
        Spinner tipos = t.findViewById(R.id.txtpctprecio);
        assertTrue(tipos.isEnabled());
        // Three entries, with type B in position 2.
        assertEquals(3, tipos.getCount());
        assertEquals("A - 2.0", tipos.getSelectedItem());
        assertEquals("B - 2.1", tipos.getItemAtPosition(2));
        tipos.setSelection(2);
        // Gives the spinner's selection callback time to update the price fields.
        esperar(100);
        assertEquals("2.10", texto(t.getWindow().getDecorView(), R.id.txtprodtprecio));
        // 2.10 x 1.16 = 2.436, shown as 2.44.
        assertEquals("2.44", texto(t.getWindow().getDecorView(), R.id.txtprodtprecioiva));

        escribir(t, R.id.txtprodpeddeto1, "10");
        escribir(t, R.id.txtprodpeddeto2, "5");
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        Intent r = shadowOf(t).getResultIntent();
        assertEquals("PTC", r.getStringExtra("_Actividad"));
        assertEquals("3", r.getStringExtra("id"));
        assertEquals("1001", r.getStringExtra("codprod"));
        assertEquals("2.50", r.getStringExtra("dpedcaja"));
        // Units come back as typed ("15"), while boxes come back formatted to two decimals.
        assertEquals("15", r.getStringExtra("dpedunid"));
        assertEquals("B", r.getStringExtra("sTipoPrecio"));
        assertEquals("2.10", r.getStringExtra("dPrecio"));
        assertEquals("16.00", r.getStringExtra("dIva"));
        assertEquals("10", r.getStringExtra("ddc1"));
        assertEquals("5", r.getStringExtra("ddc2"));
        // The 0 units already ordered come back as the text of a double.
        assertEquals("0.0", r.getStringExtra("iUnidOri"));
    }

    @Test
    public void tomaRechazaPrecioCeroExcesoDeExistenciaYDeCuota() {
        // The price is zeroed in the table and in the intent, so saving 6 units meets a 0.00
        // price.
        sql("UPDATE TPRODUCTOS SET PRODN_PRECIOA=0 WHERE PRODV_IDPRODUCTO='1001'");
        Pedidos_Toma_Cajas t = abrir(Pedidos_Toma_Cajas.class, toma("1001", 0, 120, 0));
        escribir(t, R.id.txtppedunidad, "6");
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        assertFalse(t.isFinishing());
        assertEquals("No puede dejar el precio en 0.00", ShadowToast.getTextOfLatestToast());

        sql("UPDATE TPRODUCTOS SET PRODN_PRECIOA=2 WHERE PRODV_IDPRODUCTO='1001'");
        // With TPREN_VALIEXIS only what is added on top of the line's units counts against stock.
        sql("UPDATE TPREFER SET TPREN_VALIEXIS=1");
        // The line already holds 12 of 120 units in stock. 133 adds 121, which is more than 120
        // and is refused; 132 adds exactly 120 and saves.
        t = abrir(Pedidos_Toma_Cajas.class, toma("1001", 2, 120, 12));
        escribir(t, R.id.txtppedunidad, "133");
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        assertFalse(t.isFinishing());
        assertEquals("Las cantidad supera la existencia", ShadowToast.getTextOfLatestToast());
        escribir(t, R.id.txtppedunidad, "132");
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        assertTrue(t.isFinishing());

        // A product under quota: no more boxes than the quota still holds.
        sql("INSERT INTO TAPARTADO (APARV_IDPRODUCTO,APARN_SALDO) VALUES ('1001',2)");
        // A quota balance of 2 boxes: 3 boxes are refused and 2 are accepted.
        t = abrir(Pedidos_Toma_Cajas.class, toma("1001", 2, 120, 0));
        escribir(t, R.id.txtppedcaja, "3");
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        assertFalse(t.isFinishing());
        assertEquals("La cantidad indicada supera la disponible en cuota", ShadowToast.getTextOfLatestToast());
        escribir(t, R.id.txtppedcaja, "2");
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        assertTrue(t.isFinishing());

        // With a zero balance even one box is refused, with a different message.
        sql("UPDATE TAPARTADO SET APARN_SALDO=0");
        t = abrir(Pedidos_Toma_Cajas.class, toma("1001", 2, 120, 0));
        escribir(t, R.id.txtppedcaja, "1");
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        assertFalse(t.isFinishing());
        assertEquals("No tiene candidad disponible de este producto en cuota", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void laFotoDelProductoAbreLaVistaConZoom() throws Exception {
        File entrada = new File(app.getFilesDir(), "entrada");
        entrada.mkdirs();
        // The product image is looked up under the files directory as "entrada/i" plus the code.
        Files.copy(new File("stubs/ftp/i1001.png").toPath(), new File(entrada, "i1001.png").toPath(), StandardCopyOption.REPLACE_EXISTING);

        Pedidos_Toma_Cajas t = abrir(Pedidos_Toma_Cajas.class, toma("1001", 2, 120, 0));
        t.findViewById(R.id.imageView3).performClick();
        Intent i = iniciado(t, Vista_Imagen.class);
        assertEquals("1001", i.getStringExtra("sCodigo"));

        Vista_Imagen v = abrir(Vista_Imagen.class, i);
        ImageView img = v.findViewById(R.id.imageView);
        assertNotNull(img.getDrawable());
        // Finger distance grows from 200 to 800 pixels, four times, so the zoom must pass 2x and
        // stay equal on both axes.
        pellizcar(v, 200, 300, 400, 600, 800);
        assertTrue(img.getScaleX() > 2f);
        assertEquals(img.getScaleX(), img.getScaleY(), 0);
    }

    /** Two fingers put down d[0] pixels apart, then moving through the other distances. */
    private void pellizcar(Activity a, float... ds) {
        // Every event shares this down time, as one gesture.
        long t0 = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[0].id = 0;
        p[1].id = 1;
        p[0].toolType = p[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        float d0 = ds[0], d1 = ds[ds.length - 1];
        // The first finger goes down alone; with a pointer count of 1 only the first entry of each
        // array is used.
        a.onTouchEvent(toque(t0, t0, MotionEvent.ACTION_DOWN, 1, p, 300, d0));
        // The second finger's down carries its index, 1, shifted into the action bits.
        a.onTouchEvent(toque(t0, t0 + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, 300, d0));
        // One move per distance, 20 ms apart. With five distances the moves fall at +20 to +100
        // and the pointer-up at +140.
        for (int k = 0; k < ds.length; k++)
            a.onTouchEvent(toque(t0, t0 + 20 + 20 * k, MotionEvent.ACTION_MOVE, 2, p, 300, ds[k]));
        a.onTouchEvent(toque(t0, t0 + 40 + 20 * ds.length, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, 300, d1));
    }

    private static MotionEvent toque(long t0, long t, int accion, int dedos, MotionEvent.PointerProperties[] p, float centro, float d) {
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The two fingers sit symmetric about the centre on one horizontal line: d = 200 gives x =
        // 200 and 400 at y = 300.
        c[0].x = centro - d / 2;
        c[1].x = centro + d / 2;
        c[0].y = c[1].y = centro;
        c[0].pressure = c[1].pressure = c[0].size = c[1].size = 1;
        // The trailing arguments are meta state, button state, x and y precision 1, device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(t0, t, accion, dedos, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---- Pedidos_Productos ----

    private Pedidos_Productos productos() {
        return abrir(Pedidos_Productos.class, intent(Pedidos_Productos.class, "NumPedi", PEDIDO, "sCodiclie", "C001", "sTipoPrecio", "A"));
    }

    @Test
    public void lineasSeEditanYBorranAjustandoLaExistencia() {
        // 2001 sold by kilo (the stubs have no such product): its line is kilos x price.
        sql("UPDATE TPRODUCTOS SET PRODN_ENKILOS=1, PRODN_MILIUNIDAD=0.5 WHERE PRODV_IDPRODUCTO='2001'");
        pedido(PEDIDO, "PENDIENTE", "1001,2,12,2,16,0", "2001,1,20,1.5,0,0");
        // 120 - 12 = 108 after seeding.
        assertEquals(108.0, existencia("1001"), 0);
        Pedidos_Productos a = productos();
        ListView lista = a.findViewById(R.id.ListView_listado);
        assertEquals(2, lista.getAdapter().getCount());
        // 2 boxes x 2 = 4.00; kilos: 12 units x 2 = 24.
        assertEquals("4.00", texto(fila(lista, 0), R.id.txtprodtotal));
        assertEquals("24.000", texto(fila(lista, 0), R.id.txtprodkilos));
        // 20 units x 0.5 = 10 kilos, x 1.5 = 15.00.
        assertEquals("15.00", texto(fila(lista, 1), R.id.txtprodtotal));

        // Edit: back to the quantities with fresh stock; the new units change stock by the difference.
        assertTrue(menuContextual(a, lista, R.id.edit, 0));
        Intent enviado = iniciado(a, Pedidos_Toma_Cajas.class);
        // The edit sends the current stock and the units already on the line, 12.
        assertEquals(108.0, enviado.getDoubleExtra("dExisUnida", 0), 0);
        assertEquals(12.0, enviado.getDoubleExtra("dPedUnid", 0), 0);
        shadowOf(a).receiveResult(enviado, Activity.RESULT_OK, tomar(enviado, "18"));
        assertEquals("3.0|18.0", valor("SELECT PREGN_CAJAS||'|'||PREGN_UNIDADES FROM TPEDIDOS_REG WHERE PREGV_NUMERO=? AND PREGV_IDPRODUCTO='1001'", PEDIDO));
        // 18 units are 3 boxes, and stock moves by the difference: 108 - (18 - 12) = 102.
        assertEquals(102.0, existencia("1001"), 0);
        // 3 boxes x 2 = 6.00; kilos: 18 x 2 = 36.
        assertEquals("6.00", texto(fila(lista, 0), R.id.txtprodtotal));
        assertEquals("36.000", texto(fila(lista, 0), R.id.txtprodkilos));
        // Editing again starts from the saved units.
        assertTrue(menuContextual(a, lista, R.id.edit, 0));
        enviado = iniciado(a, Pedidos_Toma_Cajas.class);
        shadowOf(a).receiveResult(enviado, Activity.RESULT_OK, tomar(enviado, "6"));
        // Back down to 6 units: 102 + (18 - 6) = 114.
        assertEquals(114.0, existencia("1001"), 0);
        assertTrue(menuContextual(a, lista, R.id.edit, 1));
        enviado = iniciado(a, Pedidos_Toma_Cajas.class);
        shadowOf(a).receiveResult(enviado, Activity.RESULT_OK, tomar(enviado, "10"));
        // 10 units x 0.5 x 1.5 = 7.50; stock of 2001 goes from 180 to 190.
        assertEquals("7.50", texto(fila(lista, 1), R.id.txtprodtotal));
        assertEquals(190.0, existencia("2001"), 0);

        // Delete: the line goes and its units come back.
        assertTrue(menuContextual(a, lista, R.id.delete, 1));
        assertEquals(1, lista.getAdapter().getCount());
        assertNull(valor("SELECT 1 FROM TPEDIDOS_REG WHERE PREGV_NUMERO=? AND PREGV_IDPRODUCTO='2001'", PEDIDO));
        assertEquals(200.0, existencia("2001"), 0);
    }

    @Test
    public void lineasDeProductoEnCuotaMuevenTambienLasCajasApartadas() {
        // A quota of 10 boxes for 1001.
        sql("INSERT INTO TAPARTADO (APARV_IDPRODUCTO,APARN_SALDO) VALUES ('1001',10)");
        Listado_Productos l = abrir(Listado_Productos.class, intent(Listado_Productos.class,
                "NumPedi", PEDIDO, "sCodiclie", "C001", "sTipoPrecio", "A", "_AccionPed", "NUEVO"));
        ListView lista = l.findViewById(R.id.listViewprod);
        // The row shows the quota balance, 10.00 boxes, instead of the 20 boxes the stock alone
        // would give.
        assertEquals("10.00", texto(fila(lista, 0), R.id.txtprodcaja));
        shadowOf(lista).performItemClick(0);
        Intent enviado = iniciado(l, Pedidos_Toma_Cajas.class);
        shadowOf(l).receiveResult(enviado, Activity.RESULT_OK, tomar(enviado, "12"));
        // 12 units are 2 boxes, so the balance drops to 8.
        assertEquals(8, num(valor("SELECT APARN_SALDO FROM TAPARTADO")), 0);

        Pedidos_Productos a = productos();
        lista = a.findViewById(R.id.ListView_listado);
        menuContextual(a, lista, R.id.edit, 0);
        enviado = iniciado(a, Pedidos_Toma_Cajas.class);
        shadowOf(a).receiveResult(enviado, Activity.RESULT_OK, tomar(enviado, "15"));
        // Editing to 15 units (2.5 boxes) leaves 10 - 2.5 = 7.5.
        assertEquals(7.5, num(valor("SELECT APARN_SALDO FROM TAPARTADO")), 0);
        menuContextual(a, lista, R.id.delete, 0);
        // Deleting the line restores both the quota boxes and the 120 units of stock.
        assertEquals(10, num(valor("SELECT APARN_SALDO FROM TAPARTADO")), 0);
        assertEquals(120.0, existencia("1001"), 0);
    }

    @Test
    public void pedidoSeTotalizaAntesDeSalirOEliminarse() {
        pedido(PEDIDO, "PENDIENTE", "1001,2,12,2,16,0");
        Pedidos_Productos a = productos();
        // Back is refused while the order is PENDIENTE.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Para salir se debe totalizar el pedido", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.menu10_eliminar);
        assertEquals("Para eliminar se debe totalizar el pedido", ShadowToast.getTextOfLatestToast());
        // Delete is refused too, before any confirmation dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(a).clickMenuItem(R.id.menu10_totalizar);
        Intent enviado = iniciado(a, Pedidos_Totalizar.class);
        assertEquals(PEDIDO, enviado.getStringExtra("NumPedi"));
        assertEquals("C001", enviado.getStringExtra("_sCodiclie"));
        assertEquals("TP", enviado.getStringExtra("_Actividad"));
        // Stands in for what the totals screen does when it processes the order.
        sql("UPDATE TPEDIDOS_CAB SET PREGV_ESTADO='PROCESADO'");
        shadowOf(a).receiveResult(enviado, Activity.RESULT_OK, new Intent().putExtra("_Actividad", "TP"));
        // Returning from the totals screen reopens the client's list with the same client and
        // price type, then closes this screen.
        Intent listado = iniciado(a, Pedidos_Listado.class);
        assertEquals("C001", listado.getStringExtra("codigo"));
        assertEquals("A", listado.getStringExtra("sTipoPrecio"));
        assertTrue(a.isFinishing());

        // A processed order may be left and, after confirming, deleted with its stock given back.
        a = productos();
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        a = productos();
        shadowOf(a).clickMenuItem(R.id.menu10_eliminar);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the dialog leaves the order in place.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar(10);
        assertEquals("1", valor("SELECT COUNT(*) FROM TPEDIDOS_CAB"));
        shadowOf(a).clickMenuItem(R.id.menu10_eliminar);
        // Confirming removes the header and its lines, returns 12 units to stock and reports the
        // number to the caller.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(10);
        assertEquals("0", valor("SELECT COUNT(*) FROM TPEDIDOS_CAB"));
        assertEquals("0", valor("SELECT COUNT(*) FROM TPEDIDOS_REG"));
        assertEquals(120.0, existencia("1001"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(PEDIDO, shadowOf(a).getResultIntent().getStringExtra("sNumepedido"));
        assertTrue(a.isFinishing());
    }

    // ---- Pedidos_Totalizar, Pedidos_Comentario(_Opt), Pedidos_Pago ----

    private Pedidos_Totalizar totalizar() {
        return abrir(Pedidos_Totalizar.class, intent(Pedidos_Totalizar.class, "NumPedi", PEDIDO, "_sCodiclie", "C001", "_Actividad", "TP"));
    }

    @Test
    public void totalizarMuestraLosTotalesPideElComentarioYProcesa() {
        pedido(PEDIDO, "PENDIENTE", "1001,2,12,2,16,10", "2001,1,20,1.5,0,0");
        // A second discount without a first one is not applied, as in the subtotal.
        sql("UPDATE TPEDIDOS_REG SET PREGN_DESCUENTO2=5 WHERE PREGV_IDPRODUCTO='2001'");
        Pedidos_Totalizar t = totalizar();
        View v = t.getWindow().getDecorView();
        // Boxes 3, units 32 and kilos 44, as in the list.
        assertEquals("3.00", texto(v, R.id.txttotcajas));
        assertEquals("32", texto(v, R.id.txttotunidades));
        assertEquals("44.00", texto(v, R.id.txttotkilos));
        // Worked subtotal: 1001 gives 4.00 - 0.40 = 3.60; 2001 gives 1.50 with no discount; 3.60 +
        // 1.50 = 5.10.
        assertEquals("5.10", texto(v, R.id.txttotsubtotal));
        assertEquals("0.40", texto(v, R.id.txttotdescuento));
        // Tax applies to 1001 only: 3.60 x 1.16 + 1.50 = 5.676, shown as 5.68.
        assertEquals("5.68", texto(v, R.id.txttotal));

        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        // With the default preferences, saving opens the plain comment screen.
        Intent enviado = iniciado(t, Pedidos_Comentario.class);
        assertEquals(PEDIDO, enviado.getStringExtra("_sNumepedi"));
        assertEquals("C001", enviado.getStringExtra("_sCodiclie"));
        Pedidos_Comentario c = abrir(Pedidos_Comentario.class, enviado);
        ((EditText) c.findViewById(R.id.txtcomentario)).setText("Entregar en la manana");
        shadowOf(c).clickMenuItem(R.id.menu7_guardar);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The comment is saved while the state is still PENDIENTE; processing waits for the totals
        // screen to get the result.
        assertEquals("Entregar en la manana|PENDIENTE", valor("SELECT PEDIV_COMENTARIO||'|'||PREGV_ESTADO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", PEDIDO));

        // Handing the comment result back processes the order. No payment screen follows, the
        // client is marked visited and stock stays at 108, which the seeding already took.
        shadowOf(t).receiveResult(enviado, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertNull(shadowOf(t).getNextStartedActivity());
        assertEquals("PROCESADO", valor("SELECT PREGV_ESTADO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", PEDIDO));
        assertEquals("1", valor("SELECT CLIEN_VISITADO FROM TCLIENTES WHERE CLIEV_IDCLIENTE='C001'"));
        assertEquals(108.0, existencia("1001"), 0);
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertEquals("TP", shadowOf(t).getResultIntent().getStringExtra("_Actividad"));

        // The comment screen shows the saved comment again.
        c = abrir(Pedidos_Comentario.class, enviado);
        assertEquals("Entregar en la manana", ((EditText) c.findViewById(R.id.txtcomentario)).getText().toString());
    }

    @Test
    public void totalizarConMensajeOpcionalYPagoRequerido() {
        // TPREN_TIPOMENS=2 selects the optional comment screen and TPREN_INDIPAGO=1 adds the
        // payment step.
        sql("UPDATE TPREFER SET TPREN_TIPOMENS=2, TPREN_INDIPAGO=1");
        pedido(PEDIDO, "PENDIENTE", "1001,2,12,2,16,0");
        Pedidos_Totalizar t = totalizar();
        shadowOf(t).clickMenuItem(R.id.menu7_guardar);
        Intent aComentario = iniciado(t, Pedidos_Comentario_Opt.class);

        // Four lists from TNEGOCIACION, TCREDITOS, TDESCUENTOS and TEXTRAS, plus free text.
        Pedidos_Comentario_Opt o = abrir(Pedidos_Comentario_Opt.class, aComentario);
        elegir(o, R.id.spitiponego, "02-Credito");
        elegir(o, R.id.spicredito, "15-Credito 15 dias");
        elegir(o, R.id.spiextra, "01-Material POP");
        ((EditText) o.findViewById(R.id.txtcomentario_opt)).setText("Llamar antes");
        shadowOf(o).clickMenuItem(R.id.menu7_guardar);
        int codigo = shadowOf(o).getResultCode();
        Intent respuesta = shadowOf(o).getResultIntent();
        // Stored as five "|" fields: the three lists picked, "00-Sin descuento" for the discount
        // list left alone, then the free text.
        String comentario = "02-Credito|15-Credito 15 dias|00-Sin descuento|01-Material POP|Llamar antes";
        assertEquals(comentario, valor("SELECT PEDIV_COMENTARIO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", PEDIDO));
        o = abrir(Pedidos_Comentario_Opt.class, aComentario);
        assertEquals("15-Credito 15 dias", ((Spinner) o.findViewById(R.id.spicredito)).getSelectedItem());
        assertEquals("Llamar antes", ((EditText) o.findViewById(R.id.txtcomentario_opt)).getText().toString());

        // Then the payment voucher; an empty one is refused.
        shadowOf(t).receiveResult(aComentario, codigo, respuesta);
        Intent aPago = iniciado(t, Pedidos_Pago.class);
        assertEquals(PEDIDO, aPago.getStringExtra("_sNumepedi"));
        // The order stays PENDIENTE until the payment comes back.
        assertEquals("PENDIENTE", valor("SELECT PREGV_ESTADO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", PEDIDO));
        Pedidos_Pago p = abrir(Pedidos_Pago.class, aPago);
        shadowOf(p).clickMenuItem(R.id.menu1_guardar);
        assertFalse(p.isFinishing());
        assertEquals("Debe indicar el pago", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.editPago)).setText("TRF-0042");
        shadowOf(p).clickMenuItem(R.id.menu1_guardar);
        assertTrue(p.isFinishing());
        // Payment ends with RESULT_FIRST_USER instead of RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(p).getResultCode());
        assertEquals("TRF-0042", valor("SELECT PEDIV_VOUCHER FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", PEDIDO));

        shadowOf(t).receiveResult(aPago, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // Only the payment's result makes the totals screen process the order.
        assertEquals("PROCESADO", valor("SELECT PREGV_ESTADO FROM TPEDIDOS_CAB WHERE PEDIV_NUMERO=?", PEDIDO));
        assertEquals("TP", shadowOf(t).getResultIntent().getStringExtra("_Actividad"));
        // Opening payment again shows the stored voucher.
        assertEquals("TRF-0042", ((EditText) abrir(Pedidos_Pago.class, aPago).findViewById(R.id.editPago)).getText().toString());
    }

    private static int filas(Activity a) {
        // Row count of the product list, which has the same id on both product screens.
        return ((ListView) a.findViewById(R.id.listViewprod)).getAdapter().getCount();
    }

    @Test
    public void filtrosVuelvenATodosYUnGrupoNuevoDejaElSubgrupoYLaLineaAnteriores() {
        // 1002 has a subgroup and a line of its own in group 01; group 02 has no subgroups.
        sql("UPDATE TPRODUCTOS SET PRODV_IDSUBGRUP='02', PRODV_IDLINEA='02' WHERE PRODV_IDPRODUCTO='1002'",
            "INSERT INTO TSUBGRUPPROD VALUES ('01','02','Jugos')", "INSERT INTO TLINEA VALUES ('01','02','02','Naranjas')",
            "DELETE FROM TSUBGRUPPROD WHERE SUBGPV_IDGRUPOPROD='02'");
        // The same intent is reused for both screens by changing its class with setClass.
        Intent i = intent(Listado_Productos.class, "NumPedi", PEDIDO, "sCodiclie", "C001", "sTipoPrecio", "A", "_AccionPed", "NUEVO");
        Listado_Productos p = abrir(Listado_Productos.class, i);
        navegar(p, 1);
        elegir(p, R.id.spilineas, "02-Naranjas");
        assertEquals(1, filas(p));
        elegir(p, R.id.spilineas, "TODOS");
        assertEquals(4, filas(p));
        // Listado_Productos_Grupos starts at group 01.
        Listado_Productos_Grupos g = abrir(Listado_Productos_Grupos.class, i.setClass(app, Listado_Productos_Grupos.class));
        navegar(g, 1);
        elegir(g, R.id.spilineas, "02-Naranjas");
        assertEquals(1, filas(g));
        elegir(g, R.id.spilineas, "TODOS");
        assertEquals(2, filas(g));

        // Related groups: all subgroups, or another group, drop the subgroup and line picked before.
        sql("UPDATE TPREFER SET TPREN_RELAGRUPOS=1");
        // The same steps run on both product screens.
        for (Class<? extends AppCompatActivity> c : java.util.Arrays.asList(Listado_Productos.class, Listado_Productos_Grupos.class)) {
            AppCompatActivity a = abrir(c, i.setClass(app, c));
            navegar(a, 1);
            elegir(a, R.id.spigrupos, "01-Bebidas");
            elegir(a, R.id.spisubgrupos, "02-Jugos");
            elegir(a, R.id.spilineas, "02-Naranjas");
            assertEquals(1, filas(a));
            elegir(a, R.id.spisubgrupos, "TODOS");
            // All subgroups drop the line as well, giving both products of group 01.
            assertEquals(2, filas(a));
            elegir(a, R.id.spisubgrupos, "02-Jugos");
            elegir(a, R.id.spilineas, "02-Naranjas");
            elegir(a, R.id.spigrupos, "02-Viveres");
            // The two rows are group 02's products, so the earlier subgroup and line no longer
            // narrow the list.
            assertEquals(2, filas(a));
        }
    }
}
