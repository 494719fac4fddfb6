package ixmeza.android.gcom.movil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Reportes: the orders and collections reports, their PDF and the e-mail to seller and supervisor. */
public class ReportesTest extends PruebaBase {

    /** Opens Reportes, clicks its row and opens the report with the intent Reportes sent. */
    private <T extends Activity> T desdeReportes(int fila, Class<T> clase) {
        Reportes r = abrir(Reportes.class);
        shadowOf((ListView) r.findViewById(R.id.ListView_listado)).performItemClick(fila);
        Intent i = shadowOf(r).getNextStartedActivity();
        assertEquals(clase.getName(), i.getComponent().getClassName());
        return abrir(clase, i);
    }

    /** The report's file in external storage, as the send menu writes it. */
    private File archivo(String prefijo) {
        return new File(Environment.getExternalStorageDirectory(),
                prefijo + "_EMPSISTR01_" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + ".pdf");
    }

    private void correos() {
        sql("UPDATE TIDENTIFICAR SET IDENT_VENDMAIL='vendedor@emp.com', IDENT_SUPEMAIL='supervisor@emp.com'");
    }

    /** Asserts the e-mail intent: seller in TO, supervisor in CC, the PDF through the FileProvider. */
    private void correoConAdjunto(Intent i, File pdf) {
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertArrayEquals(new String[]{"vendedor@emp.com"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"supervisor@emp.com"}, i.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals(Uri.parse("content://ixmeza.android.gcom.movil.fileprovider/external/" + pdf.getName()),
                i.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void reportePedidoListaLosPedidosYLosEnviaEnPdf() throws Exception {
        identificar();
        correos();
        Datos.cargar(db());
        // The stubs' products are all in stock: this one was not when the orders were taken.
        sql("UPDATE TPRODUCTOS SET PRODN_EXISTENCIA=0, PRODN_EXISTENCIAORI=0 WHERE PRODV_IDPRODUCTO='2002'");
        // As Listado_Productos and Pedidos_Totalizar write them: header (date yyyy-MM-dd) and one line per
        // product (price per box, discounts and tax in %).
        sql("INSERT INTO TPEDIDOS_CAB (PEDIV_NUMERO,PEDIV_IDCLIENTE,PEDID_FECHA,PEDIV_LETRA,PEDIN_DIASCREDITO,PEDIV_IDDESGLOBAL,PEDIV_IDDESGLOBAL2,PEDIV_COMENTARIO,PREGV_ESTADO) " +
                    "VALUES ('501100101','C001','2025-01-10','',0,0,0,'','PROCESADO'),('501100102','C002','2025-01-10','',0,0,0,'','PENDIENTE')",
            "INSERT INTO TPEDIDOS_REG (PREGV_NUMERO,PREGV_IDPRODUCTO,PREGN_CAJAS,PREGN_UNIDADES,PREGN_PRECIO,PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGN_IMPUESTO,PREGV_TIPOPRECIO) " +
                    "VALUES ('501100101','1001',2,12,12.6,10,0,16,'A'),('501100101','2002',1,20,34,0,0,0,'A'),('501100102','2001',1,20,32,0,0,0,'B')");

        Reporte_Pedido a = desdeReportes(0, Reporte_Pedido.class);
        // 2 headers + 3 lines + 2 stock totals per order + 3 grand totals.
        ListView lista = a.findViewById(R.id.ListView_listado);
        assertEquals(12, lista.getAdapter().getCount());
        // The first order's total with stock shows its discount (12.60 x 2 x 10%); NP counts the orders.
        assertEquals("2.52", texto(fila(lista, 3), R.id.txtdescl));
        assertEquals("2", texto(fila(lista, 11), R.id.lbltprecio));
        // A total row's view, hiding its number, reused for a header shows the number again.
        View v = lista.getAdapter().getView(0, fila(lista, 3), lista);
        assertEquals(View.VISIBLE, v.findViewById(R.id.txtnumepedi).getVisibility());

        shadowOf(a).clickMenuItem(R.id.menu_enviar);
        File pdf = archivo("PED");
        assertTrue(pdf.exists());
        String t = textoPdf(pdf);
        for (String s : new String[]{"vendedor R01 - Pedro Perez",
                "Pedido: 501100101", "Abasto La Esquina", "Pedido: 501100102", "Bodega El Sol",
                "Item.: 1001 Refresco Cola 2L", "Item.: 2002 Harina de Trigo 1Kg", "Monto: 26.31",   // 12.60 x 2 less 10%, plus 16%
                "Total: 60.31",   // order 1: 26.31 + 34.00
                "TOTAL CON EXISTENCIA DEL PEDIDO 501100101", "TOTAL SIN EXISTENCIA DEL PEDIDO 501100101",
                "TOTAL CON EXISTENCIA\n", "Total: 58.31",   // 26.31 + 32.00
                "TOTAL SIN EXISTENCIA\n", "Total: 34.00", "RESUMEN TOTAL", "Total: 92.31"})
            assertTrue(s + " in\n" + t, t.contains(s));

        correoConAdjunto(shadowOf(a).getNextStartedActivity(), pdf);
    }

    @Test
    public void reporteCobranzaListaCadaTipoDePagoYLaEnviaEnPdf() throws Exception {
        identificar();
        correos();
        Datos.cargar(db());
        // As Cobrar_Pagos writes TCOBROS for the stubs' open invoices (one paid in full, one in part) and
        // Cobrar_Pagos_* write TCOBROS_DET (dates yyyy/MM/dd, the bank as its code, factor 36.5).
        sql("INSERT INTO TCOBROS (COBRD_FECHACOB,COBRV_NUMERO,COBRV_TIPODOCU,COBRV_IDCLIENTE,COBRN_MONTO,COBRN_ABONOS,COBRD_FECHVENC,COBRD_FECHFACT," +
                    "COBRN_MONTOEXT,COBRN_ABONOSEXT,COBRN_FACTOR,COBRD_FECHAFACTOR,COBRN_MONEXT,COBRV_COMENTARIO) " +
                    "VALUES ('2025/01/20','0001002','FA','C001',580,580,'31/12/2099','10/01/2025',15.89,15.89,36.5,'20/01/2025',0,'')," +
                    "('2025/01/20','0001003','FA','C002',348,300,'31/12/2099','10/01/2025',9.53,8.22,36.5,'20/01/2025',0,'')",
            "INSERT INTO TCOBROS_DET (CBROV_IDCLIENTE,CBROD_FECHA,CBROV_TIPOCOBR,CBRON_MONTO,CBRON_MONTOEXT,CBRON_FACTOR,CBRON_MONEXT," +
                    "CBROV_NUMDOC,CBROD_FECDOC,CBROV_IDBANCO,CBROV_FACRETE,CBRON_MONTACTU,CBROV_STATUS) VALUES " +
                    "('C001','2025/01/20','01',100,2.74,36.5,0,NULL,NULL,NULL,NULL,0,'R')," +
                    "('C001','2025/01/20','02',200,5.48,36.5,0,'123','2025/01/20','0102',NULL,0,'R')," +
                    "('C001','2025/01/20','03',180,4.93,36.5,0,'456','2025/01/19','0134',NULL,0,'R')," +
                    "('C001','2025/01/20','TR',100,2.74,36.5,0,'789','2025/01/20','0134',NULL,0,'R')," +
                    "('C002','2025/01/20','RT',48,1.32,36.5,0,'R-1','2025/01/20',NULL,'0001003',0,'R')," +
                    "('C002','2025/01/20','CT',252,NULL,NULL,NULL,NULL,NULL,NULL,NULL,0,'R')");

        Reporte_Cobranza a = desdeReportes(1, Reporte_Cobranza.class);
        // Per client: its row, its invoice and its payments; then the summary.
        assertEquals(11, ((ListView) a.findViewById(R.id.ListView_listado)).getAdapter().getCount());

        shadowOf(a).clickMenuItem(R.id.menu_enviar);
        File pdf = archivo("COB");
        assertTrue(pdf.exists());
        String t = textoPdf(pdf);
        for (String s : new String[]{"vendedor R01 - Pedro Perez",
                "CLIENTES C001 Abasto La Esquina", "FACTURA FA-0001002 Fecha Cobro: 2025/01/20", "CLIENTES C002 Bodega El Sol",
                "T. COBRO Efectivo", "T. COBRO Cheque", "T. COBRO Depósito", "T. COBRO Transferencia",
                "T. COBRO Retención", "T. COBRO C. Ticket", "789",
                "RESUMEN TOTAL\n Por Cobrar: 928.00 Cobrado.: 880.00"})
            assertTrue(s + " in\n" + t, t.contains(s));

        correoConAdjunto(shadowOf(a).getNextStartedActivity(), pdf);
    }

    /** Sends a report and returns the e-mail intent it started, or null. */
    private Intent enviar(Class<? extends Activity> clase) {
        Activity a = abrir(clase);
        while (shadowOf(a).getNextStartedActivity() != null) ;   // Identificar's permission request
        shadowOf(a).clickMenuItem(R.id.menu_enviar);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Types the e-mails in Identificar and saves them with the rest. */
    private void guardarCorreos(String vendedor, String supervisor) {
        Identificar i = abrir(Identificar.class);
        ((EditText) i.findViewById(R.id.txtVendMail)).setText(vendedor);
        ((EditText) i.findViewById(R.id.txtSupeMail)).setText(supervisor);
        shadowOf(i).clickMenuItem(R.id.menu1_guardar);
        assertTrue(i.isFinishing());
    }

    @Test
    public void sinCorreoDelVendedorOSupervisorNoSeEnvia() {
        identificar();
        guardarCorreos("", "");
        for (Class<? extends Activity> c : new Class[]{Reporte_Pedido.class, Reporte_Cobranza.class}) {
            assertNull(enviar(c));
            assertEquals("Se deben indicar el email del vendedor para el envío", ShadowToast.getTextOfLatestToast());
        }

        guardarCorreos("vendedor@emp.com", "");
        for (Class<? extends Activity> c : new Class[]{Reporte_Pedido.class, Reporte_Cobranza.class}) {
            assertNull(enviar(c));
            assertEquals("Se deben indicar el email del supervisor para el envío", ShadowToast.getTextOfLatestToast());
        }

        guardarCorreos("vendedor@emp.com", "supervisor@emp.com");
        // Identificar loads them back with the rest, and the required fields are unchanged.
        Identificar i = abrir(Identificar.class);
        assertEquals("vendedor@emp.com", ((EditText) i.findViewById(R.id.txtVendMail)).getText().toString());
        assertEquals("supervisor@emp.com", ((EditText) i.findViewById(R.id.txtSupeMail)).getText().toString());
        assertEquals("R01", valor("SELECT IDENT_CODIGO FROM TIDENTIFICAR WHERE IDENT_NOMBRE='Pedro Perez' AND IDENT_PASSWORD='clave'"));
        correoConAdjunto(enviar(Reporte_Pedido.class), archivo("PED"));
        correoConAdjunto(enviar(Reporte_Cobranza.class), archivo("COB"));
    }
}
