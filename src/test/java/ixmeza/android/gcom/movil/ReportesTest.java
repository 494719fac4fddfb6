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
import android.widget.EditText;
import android.widget.ListView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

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

    private String textoPdf(File f) throws Exception {
        PdfReader r = new PdfReader(f.getAbsolutePath());
        StringBuilder s = new StringBuilder();
        for (int p = 1; p <= r.getNumberOfPages(); p++) s.append(PdfTextExtractor.getTextFromPage(r, p)).append('\n');
        r.close();
        return s.toString();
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

    private void clientesYProductos() {
        sql("INSERT INTO TCLIENTES (CLIEV_IDCLIENTE,CLIEV_NOMBRE,CLIEV_TIPOPRECIO) VALUES ('C1','Bodega Uno','A'),('C2','Abasto Dos','B')",
            "ALTER TABLE TPRODUCTOS ADD COLUMN PRODN_EXISTENCIAORI FLOAT",
            "INSERT INTO TPRODUCTOS (PRODV_IDPRODUCTO,PRODV_NOMBRE,PRODN_UNIDCAJA,PRODN_MILIUNIDAD,PRODN_ENKILOS,PRODN_EXISTENCIA,PRODN_EXISTENCIAORI) " +
                    "VALUES ('P1','Harina 1kg',12,1,0,76,100),('P2','Arroz 1kg',12,1,0,-12,0)");
    }

    @Test
    public void reportePedidoListaLosPedidosYLosEnviaEnPdf() throws Exception {
        identificar();
        correos();
        clientesYProductos();
        // As Listado_Productos writes them: header (date yyyy-MM-dd, PENDIENTE) and one line per product.
        sql("INSERT INTO TPEDIDOS_CAB (PEDIV_NUMERO,PEDIV_IDCLIENTE,PEDID_FECHA,PEDIV_LETRA,PEDIN_DIASCREDITO,PEDIV_IDDESGLOBAL,PEDIV_IDDESGLOBAL2,PEDIV_COMENTARIO,PREGV_ESTADO) " +
                    "VALUES ('501150301','C1','2025-03-15','',0,0,0,'','PROCESADO'),('501150302','C2','2025-03-15','',0,0,0,'','PENDIENTE')",
            "INSERT INTO TPEDIDOS_REG (PREGV_NUMERO,PREGV_IDPRODUCTO,PREGN_CAJAS,PREGN_UNIDADES,PREGN_PRECIO,PREGN_DESCUENTO,PREGN_DESCUENTO2,PREGN_IMPUESTO,PREGV_TIPOPRECIO) " +
                    "VALUES ('501150301','P1',2,24,10,10,0,12,'A'),('501150301','P2',1,12,5,0,0,0,'A'),('501150302','P1',1,12,10,0,0,12,'B')");

        Reporte_Pedido a = desdeReportes(0, Reporte_Pedido.class);
        // 2 headers + 3 lines + 2 stock totals per order + 3 grand totals.
        assertEquals(12, ((ListView) a.findViewById(R.id.ListView_listado)).getAdapter().getCount());

        shadowOf(a).clickMenuItem(R.id.menu_enviar);
        File pdf = archivo("PED");
        assertTrue(pdf.exists());
        String t = textoPdf(pdf);
        for (String s : new String[]{"vendedor R01 - Pedro Perez",
                "Cliente: C1 Bodega Uno Pedido: 501150301", "Cliente: C2 Abasto Dos Pedido: 501150302",
                "Item.: P1 Harina 1kg", "Item.: P2 Arroz 1kg", "Monto: 20.16",   // 10 x 2 less 10%, plus 12% tax
                "Total: 25.16",   // order 1: 20.16 + 5
                "TOTAL CON EXISTENCIA DEL PEDIDO 501150301", "TOTAL SIN EXISTENCIA DEL PEDIDO 501150301",
                "TOTAL CON EXISTENCIA\n", "Total: 31.36",   // 20.16 + 11.20
                "TOTAL SIN EXISTENCIA\n", "RESUMEN TOTAL", "Total: 36.36"})
            assertTrue(s + " in\n" + t, t.contains(s));

        correoConAdjunto(shadowOf(a).getNextStartedActivity(), pdf);
    }

    @Test
    public void reporteCobranzaListaCadaTipoDePagoYLaEnviaEnPdf() throws Exception {
        identificar();
        correos();
        clientesYProductos();
        // As Cobrar_Pagos and Cobrar_Pagos_* write them (dates yyyy/MM/dd; bank as its code).
        sql("INSERT INTO TCOBROS (COBRD_FECHACOB,COBRV_NUMERO,COBRV_TIPODOCU,COBRV_IDCLIENTE,COBRN_MONTO,COBRN_ABONOS,COBRN_MONTOEXT,COBRN_ABONOSEXT,COBRN_FACTOR,COBRN_MONEXT) " +
                    "VALUES ('2025/03/15','0001','FAC','C1',100,100,2,2,50,0),('2025/03/15','0002','FAC','C2',50,30,1,0.6,50,0)",
            "INSERT INTO TCOBROS_DET (CBROV_IDCLIENTE,CBROD_FECHA,CBROV_TIPOCOBR,CBRON_MONTO,CBROV_NUMDOC,CBROV_IDBANCO,CBROV_STATUS) " +
                    "VALUES ('C1','2025/03/15','01',40,NULL,NULL,'R'),('C1','2025/03/15','02',30,'123','B1','R')," +
                    "('C1','2025/03/15','03',20,'456','B1','R'),('C1','2025/03/15','TR',10,'789','B2','R')," +
                    "('C2','2025/03/15','RT',5,'R-1',NULL,'R'),('C2','2025/03/15','CT',25,NULL,NULL,'R')");

        Reporte_Cobranza a = desdeReportes(1, Reporte_Cobranza.class);
        // Per client: its row, its invoice and its payments; then the summary.
        assertEquals(11, ((ListView) a.findViewById(R.id.ListView_listado)).getAdapter().getCount());

        shadowOf(a).clickMenuItem(R.id.menu_enviar);
        File pdf = archivo("COB");
        assertTrue(pdf.exists());
        String t = textoPdf(pdf);
        for (String s : new String[]{"vendedor R01 - Pedro Perez",
                "CLIENTES C1 Bodega Uno", "FACTURA FAC-0001 Fecha Cobro: 2025/03/15", "CLIENTES C2 Abasto Dos",
                "T. COBRO Efectivo", "T. COBRO Cheque", "T. COBRO Depósito", "T. COBRO Transferencia",
                "T. COBRO Retención", "T. COBRO C. Ticket", "Banco: B2", "789",
                "RESUMEN TOTAL\n Por Cobrar: 150.00 Cobrado.: 130.00"})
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
