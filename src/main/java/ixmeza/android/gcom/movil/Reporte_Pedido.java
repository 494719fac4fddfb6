/*
 * Builds an order report screen from the local SQLite database and can email it as a PDF. onCreate
 * walks every order header and appends rows to the shared datos list: one header row, one row per
 * line item, then per-order stock subtotals, and finally three global total rows. The same datos
 * list feeds both the ListView adapter and exportarPDF, so exporting only works after onCreate has
 * filled it. The send menu action writes the PDF to external storage and hands it to
 * Archivo_Enviado, which builds an email intent. Archivo_Preparado and Escribir_Pedidos write a
 * plain-text version of the same orders straight from the database.
 */
package ixmeza.android.gcom.movil;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity whose fields are filled in when the object is constructed, so the seller code, company
 * code and today's date are each read once per instance and reused by every export and file name.
 */
public class Reporte_Pedido extends AppCompatActivity
{
    private ListView lista;
    /**
     * Adapter bound to lista in onCreate; it is only created when at least one order exists.
     */
    Lista_Adaptador_Pedidos adapter;
    LibBD oLibBD=new LibBD();
    Utiles Utilidad =new Utiles();
    String sCodiRuta=oLibBD.ObternerCodigoVendedor(this);
    String sCodiEmpre=oLibBD.ObternerCodigoEmpresa(this);
    /**
     * Rows for both the on-screen list and the PDF. Each row carries a tag in its last constructor
     * argument: the order number for header rows, "PCE" or "PSE" for subtotals, "RT" for the grand
     * summary, and an empty string for item rows.
     */
    ArrayList<Lista_Pedidos_Reporte> datos =new ArrayList<Lista_Pedidos_Reporte>();

    private Date _dHoy= new Date();
    /**
     * Date text used in the PDF heading and, with its slashes removed, in the report file names.
     */
    String _sHoy= Utilidad.FormatearFechaString(_dHoy,"/",5);



    /**
     * Loads all report rows synchronously on the UI thread, then attaches the adapter; any
     * exception thrown while loading is shown through Utilidad.Wait and leaves the list without an
     * adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado);


        ActionBar ab =getSupportActionBar();
        ab.setTitle("Pedidos");
        ab.setSubtitle("Reportes de Pedidos");
        ab.setDisplayHomeAsUpEnabled(true);

        try
        {
            // initializeInstance has to run before getInstance so that the manager has a context
            // to open the database with.
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db =DatabaseManager.getInstance().getReadableDatabase();
            if (db==null) {
                Cursor cur = null;cur.close();
                db.close();
                Toast.makeText(getApplicationContext(), "Error de lectura de BD", Toast.LENGTH_SHORT).show();
                return;
            }
            String strQuery="SELECT A.PEDIV_NUMERO,A.PEDIV_IDCLIENTE,C.CLIEV_NOMBRE,C.CLIEV_TIPOPRECIO FROM TPEDIDOS_CAB A " +
                    "LEFT JOIN TCLIENTES C ON C.CLIEV_IDCLIENTE = A.PEDIV_IDCLIENTE WHERE A.PEDIV_NUMERO!=? ORDER BY A.PEDIV_NUMERO";
            // Binding an empty string to the placeholder excludes only headers whose number is
            // exactly empty. Rows come back ordered by order number, which fixes the order in
            // which headers appear in the report.
            Cursor cursor0 = db.rawQuery(strQuery, new String[]{""});
            if (cursor0.moveToFirst() == true)
            {
                // Running row number shared by headers, items and totals, and never reset between
                // orders. For an order with two items, the header gets 1 and the items get 2 and
                // 3. Both stock subtotal rows then reuse 4, because no increment follows them, and
                // the next header also gets 4.
                int correlativo=1;
                String sIdCliente;
                do{
                    String sIdPedido=cursor0.getString(0);
                    sIdCliente=cursor0.getString(1);
                    String sNomCliente=cursor0.getString(2);
                    // With an empty third argument, each oLibBD aggregate covers the whole order.
                    // The subtotal rows further down pass "C" for the with-stock figures and "S"
                    // for the without-stock figures.
                    double dPrecio=oLibBD.SubtotalPedido(this,sIdPedido,"","");
                    String sTprecio=cursor0.getString(3);
                    double dPedCaja=oLibBD.CajasenPedidos(this,sIdPedido,"","");
                    double dPedUnid=oLibBD.UnidadesenPedidos(this,sIdPedido,"","");
                    double dPedKilo=oLibBD.KilosenPedidos(this,sIdPedido,"","");
                    double dTotal=oLibBD.TotalPedido(this,sIdPedido,"","");
                    double dTotaldescuento=oLibBD.DescuentoPedido(this,sIdPedido,"","");

                    // The header row puts the order's discount total in the slot that item rows
                    // use for their first discount percentage. The list's and PDF's "Desc." column
                    // therefore shows an amount on header rows and a percentage on item rows.
                    datos.add(new Lista_Pedidos_Reporte(correlativo,sIdCliente,sNomCliente,0,0, 0,dPrecio,dTotal,sTprecio,dPedCaja,
                            dPedUnid,dPedKilo,0,0,dTotaldescuento,0,sIdPedido));
                    correlativo++;

                    String[] Argu = new String[]{sIdPedido};
                    DatabaseManager.initializeInstance(getApplicationContext());
                    // db is fetched again from the manager before each detail query; later on, the
                    // same variable is the one closed after the outer cursor.
                    db = DatabaseManager.getInstance().getReadableDatabase();
                    // KILOS depends on the product flag. When PRODN_ENKILOS is 1, units are
                    // divided by units per box (24 units at 12 per box gives 2). Otherwise units
                    // are multiplied by PRODN_MILIUNIDAD (24 units at 0.5 gives 12).
                    strQuery="SELECT B.PREGV_IDPRODUCTO,D.PRODV_NOMBRE,B.PREGN_PRECIO,B.PREGV_TIPOPRECIO,B.PREGN_CAJAS,B.PREGN_UNIDADES," +
                            "B.PREGN_IMPUESTO,B.PREGN_DESCUENTO,B.PREGN_DESCUENTO2,D.PRODN_UNIDCAJA," +
                            "CASE D.PRODN_ENKILOS WHEN 1 THEN (B.PREGN_UNIDADES/D.PRODN_UNIDCAJA) ELSE (B.PREGN_UNIDADES*D.PRODN_MILIUNIDAD) END AS KILOS " +
                            "FROM TPEDIDOS_REG B LEFT JOIN TPRODUCTOS D ON B.PREGV_IDPRODUCTO = D.PRODV_IDPRODUCTO WHERE B.PREGV_NUMERO = ?";
                    Cursor cursor1 = db.rawQuery(strQuery, Argu);
                    if (cursor1.moveToFirst() == true) {
                        // Los totales del pedido conservan el impuesto del último producto leído
                        double dPimp, precioimpuesto, dDes1, dDes2;
                        // The do body always runs at least once here. That satisfies definite
                        // assignment for dPimp and precioimpuesto, which the total rows after the
                        // loop read.
                        do {
                            String sCodigo =cursor1.getString(0);
                            String sProducto=cursor1.getString(1);
                            double dPrecProd=cursor1.getDouble(2);
                            String sTpre=cursor1.getString(3);
                            double dCajas=cursor1.getDouble(4);
                            double dUnidades=cursor1.getDouble(5);
                            // Treats the price as a per-box price and bills by fractions of a box:
                            // 6 units at 12 per box and price 10 gives 5. A zero units-per-box
                            // value makes this double division yield infinity or NaN instead of
                            // throwing.
                            double dMonto= (dUnidades/cursor1.getDouble(9))*dPrecProd;
                            // Unit price with tax added. A price of 10 with a tax of 18 gives
                            // 11.8.
                            dPimp=cursor1.getDouble(6);   precioimpuesto=dPrecProd+((dPrecProd*dPimp)/100);
                            dDes1=cursor1.getDouble(7);   dDes2=cursor1.getDouble(8);
                            double dKilos=cursor1.getDouble(10);
                            // Discounts are applied in sequence, and the second one only when the
                            // first is positive. An amount of 100 with 10 then 5 becomes 90 and
                            // then 85.5, not 85.
                            if (dDes1>0){
                                dMonto=dMonto - ((dMonto * dDes1) / 100);
                                if (dDes2 > 0){
                                    dMonto=dMonto - ((dMonto * dDes2) / 100);
                                }
                            }
                            // Tax is added after the discounts: 85.5 with 18 percent tax gives
                            // 100.89 as the row's net total.
                            double neto=dMonto+((dMonto*dPimp)/100);
                            datos.add(new Lista_Pedidos_Reporte(correlativo,sCodigo,sProducto,0,0, 0,dPrecProd,neto,sTpre,dCajas,
                                    dUnidades,dKilos,precioimpuesto,dPimp,dDes1,dDes2,""));
                            correlativo++;
                        } while (cursor1.moveToNext());
                        cursor1.close();

                        // Per-order subtotal rows are tagged "PCE" and "PSE", the same tags as the
                        // global totals. The PDF therefore colours and lays out both kinds of
                        // subtotal in the same way.
                        String sCodiP="TOTAL CON EXISTENCIA DEL PEDIDO "+sIdPedido;
                        dPrecio=oLibBD.SubtotalPedido(this,sIdPedido,"C","");
                        dPedCaja=oLibBD.CajasenPedidos(this,sIdPedido,"C","");
                        dPedUnid=oLibBD.UnidadesenPedidos(this,sIdPedido,"C","");
                        dPedKilo=oLibBD.KilosenPedidos(this,sIdPedido,"C","");
                        dTotal=oLibBD.TotalPedido(this,sIdPedido,"C","");
                        dTotaldescuento=oLibBD.DescuentoPedido(this,sIdPedido,"C","");
                        datos.add(new Lista_Pedidos_Reporte(correlativo,"",sCodiP,0,0, 0,dPrecio,dTotal,"",dPedCaja,
                                dPedUnid,dPedKilo,precioimpuesto,dPimp,dTotaldescuento,0,"PCE"));
                        // Clearing the client id here means the global total rows get an empty
                        // code. If the last order had no items, this block is skipped and those
                        // rows carry that order's client id instead.
                        sIdCliente="";

                        sCodiP="TOTAL SIN EXISTENCIA DEL PEDIDO "+sIdPedido;
                        dPrecio=oLibBD.SubtotalPedido(this,sIdPedido,"S","");
                        dPedCaja=oLibBD.CajasenPedidos(this,sIdPedido,"S","");
                        dPedUnid=oLibBD.UnidadesenPedidos(this,sIdPedido,"S","");
                        dPedKilo=oLibBD.KilosenPedidos(this,sIdPedido,"S","");
                        dTotal=oLibBD.TotalPedido(this,sIdPedido,"S","");
                        dTotaldescuento=oLibBD.DescuentoPedido(this,sIdPedido,"S","");
                        datos.add(new Lista_Pedidos_Reporte(correlativo,"",sCodiP,0,0, 0,dPrecio,dTotal,"",dPedCaja,
                                dPedUnid,dPedKilo,precioimpuesto,dPimp,dTotaldescuento,0,"PSE"));

                    }
                }while (cursor0.moveToNext());

                String sIdTotal="PCE";
                String sNomCliente="TOTAL CON EXISTENCIA";
                String sTpre="";
                // For the global totals, the literal tag is passed to the oLibBD aggregates where
                // an order number would normally go.
                double dPrecio=oLibBD.SubtotalPedido(this,sIdTotal,"C","");
                double dPedCaja=oLibBD.CajasenPedidos(this,sIdTotal,"C","");
                double dPedUnid=oLibBD.UnidadesenPedidos(this,sIdTotal,"C","");
                double dPedKilo=oLibBD.KilosenPedidos(this,sIdTotal,"C","");
                double dTotal=oLibBD.TotalPedido(this,sIdTotal,"C","");
                double dTotaldescuento=oLibBD.DescuentoPedido(this,sIdTotal,"C","");
                datos.add(new Lista_Pedidos_Reporte(correlativo,sIdCliente,sNomCliente,0,0, 0,dPrecio,dTotal,sTpre,dPedCaja,
                        dPedUnid,dPedKilo,0,0,dTotaldescuento,0,sIdTotal));

                sIdTotal="PSE";
                sNomCliente="TOTAL SIN EXISTENCIA";
                sTpre="";
                dPrecio=oLibBD.SubtotalPedido(this,sIdTotal,"S","");
                dPedCaja=oLibBD.CajasenPedidos(this,sIdTotal,"S","");
                dPedUnid=oLibBD.UnidadesenPedidos(this,sIdTotal,"S","");
                dPedKilo=oLibBD.KilosenPedidos(this,sIdTotal,"S","");
                dTotal=oLibBD.TotalPedido(this,sIdTotal,"S","");
                dTotaldescuento=oLibBD.DescuentoPedido(this,sIdTotal,"S","");
                datos.add(new Lista_Pedidos_Reporte(correlativo,sIdCliente,sNomCliente,0,0, 0,dPrecio,dTotal,sTpre,dPedCaja,
                        dPedUnid,dPedKilo,0,0,dTotaldescuento,0,sIdTotal));

                sIdTotal="RT";
                sNomCliente="";
                sTpre="";
                dPrecio=oLibBD.SubtotalPedido(this,sIdTotal,"","");
                // For the summary row, the value returned by Pedidos is converted to text and
                // stored in the price-type slot. exportarPDF then prints it after an "NP:" label
                // instead of "TP:".
                sTpre=""+oLibBD.Pedidos(this,"");
                dPedCaja=oLibBD.CajasenPedidos(this,sIdTotal,"","");
                dPedUnid=oLibBD.UnidadesenPedidos(this,sIdTotal,"","");
                dPedKilo=oLibBD.KilosenPedidos(this,sIdTotal,"","");
                dTotal=oLibBD.TotalPedido(this,sIdTotal,"","");
                dTotaldescuento=oLibBD.DescuentoPedido(this,sIdTotal,"","");
                datos.add(new Lista_Pedidos_Reporte(correlativo,"",sNomCliente,0,0, 0,dPrecio,dTotal,sTpre,dPedCaja,
                        dPedUnid,dPedKilo,0,0,dTotaldescuento,0,sIdTotal));


                // The cursor and database are closed before the adapter is built, so every value
                // the list shows must already be in datos.
                cursor0.close();
                db.close();


                lista= (ListView)findViewById(R.id.ListView_listado);
                // Anonymous subclass that binds one datos entry to a reporte_pedido row view. Each
                // lookup is null-checked, so a layout that lacks a given id simply leaves that
                // field out.
                adapter=new Lista_Adaptador_Pedidos(this,R.layout.reporte_pedido,datos) {

                    @Override
                    public void onEntrada (Object entrada, View view)
                    {
                        if (entrada!= null)
                        {

                            TextView textview=(TextView) view.findViewById(R.id.txtnumepedi);
                            if (textview!= null) {
                                textview.setText(((Lista_Pedidos_Reporte)entrada).get_sId());
                            }

                            TextView textviewCodigo=(TextView) view.findViewById(R.id.txtcodigo);
                            if (textviewCodigo!= null) {
                                textviewCodigo.setText(((Lista_Pedidos_Reporte)entrada).get_sCodiprod());
                            }

                            TextView textviewDescripcion=(TextView) view.findViewById(R.id.txtdescripcion);
                            if (textviewDescripcion!= null) {
                                textviewDescripcion.setText(((Lista_Pedidos_Reporte)entrada).get_sNombre());
                            }

                            TextView textviewProdCaja=(TextView) view.findViewById(R.id.txtprodcaja);
                            if (textviewProdCaja!= null) {
                                // Boxes, units, totals, prices and discounts are shown with two
                                // decimals; kilos use three decimals at the next field.
                                textviewProdCaja.setText(String.format("%.2f",((Lista_Pedidos_Reporte)entrada).get_dPedCaja()));
                            }

                            TextView textviewProdUnidades=(TextView) view.findViewById(R.id.txtprodunidades);
                            if (textviewProdUnidades!= null) {
                                textviewProdUnidades.setText(String.format("%.2f",((Lista_Pedidos_Reporte)entrada).get_dPedUnid()));
                            }

                            TextView textviewProdKilos=(TextView) view.findViewById(R.id.txtprodkilos);
                            if (textviewProdKilos!= null) {
                                textviewProdKilos.setText(String.format("%.3f",((Lista_Pedidos_Reporte)entrada).get_dPedKilo()));
                            }

                            TextView textviewProdTotal=(TextView) view.findViewById(R.id.txtprodtotal);
                            if (textviewProdTotal!= null) {
                                textviewProdTotal.setText(String.format("%.2f",((Lista_Pedidos_Reporte)entrada).get_dTotal()));
                            }

                            TextView textviewProdPrecio=(TextView) view.findViewById(R.id.txtprecio);
                            if (textviewProdPrecio!= null) {
                                textviewProdPrecio.setText(String.format("%.2f",((Lista_Pedidos_Reporte)entrada).get_dPrecio()));
                            }

                            TextView textviewdescl=(TextView) view.findViewById(R.id.txtdescl);
                            if (textviewdescl!= null) {
                                textviewdescl.setText(String.format("%.2f",((Lista_Pedidos_Reporte)entrada).get_dDes1()));
                            }

                            // Shows the price type for headers and items; for the summary row this
                            // slot holds the order count set earlier.
                            TextView textviewtprecio=(TextView) view.findViewById(R.id.lbltprecio);
                            if (textviewtprecio!= null) {
                                textviewtprecio.setText(((Lista_Pedidos_Reporte)entrada).get_sTprecio());
                            }

                        }
                    }
                };

                lista.setAdapter(adapter);
            }else{
                cursor0.close();
                db.close();
                Toast.makeText(getApplicationContext(), "No hay pedidos registrados", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            Utilidad.Wait(getApplicationContext(),e.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the report menu whose menu_enviar item triggers the PDF export and email.
        getMenuInflater().inflate(R.menu.vista_reportes,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()){
            case R.id.menu_enviar:
                // The file name is built from the company code, the seller code and the date
                // digits. With company E1 and route R2 it starts with PED_E1SISTR2_ and ends in
                // .pdf. Archivo_Preparado uses the same pattern with .txt.
                String nombreArchivo ="PED_" + sCodiEmpre + "SIST" +sCodiRuta+"_" + _sHoy.replace("/","")+".pdf";
                // exportarPDF reports no failure to its caller. Checking afterwards that the file
                // exists is the only way this branch decides whether to go on and send it.
                exportarPDF(nombreArchivo);
                String rutaArchivo = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(rutaArchivo, nombreArchivo);
                if (file.exists()){
                    // The menu result simply mirrors whether the email intent could be prepared;
                    // it does not reflect whether an email was actually sent.
                    if (Archivo_Enviado(rutaArchivo + "/" + nombreArchivo)){
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            case android.R.id.home:
                // The up arrow enabled in onCreate closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes a text report to external storage and returns its full path. It returns an empty
     * string if permissions are missing, storage is not mounted, writing fails, or
     * Escribir_Pedidos reports failure.
     */
    public String Archivo_Preparado() {
        String ArchivoRuta = "";
        String sFileName ="PED_" + sCodiEmpre + "SIST" +sCodiRuta+"_" + _sHoy.replace("/","")+".txt";
        try{
            // Returns early only when both the read and the write permission are denied.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                Utilidad.Wait(getApplicationContext(),"No hay permisos otorgados para leer y escribir archivos");
                return "";
            }

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                Utilidad.Wait(getApplicationContext(),"No existe Memoria externa del telefono)");
                return "";
            }

            String rutaArchivo = Environment.getExternalStorageDirectory().getAbsolutePath();

            File rDir = new File(rutaArchivo);
            if (!rDir.exists()) {
                rDir.mkdirs();
            }
            File file = new File(rutaArchivo, sFileName);
            if (!file.exists()) {
                file.delete();
            }

            // Opening the stream without append mode truncates any earlier file with the same
            // name.
            OutputStream fOut = new FileOutputStream(rutaArchivo + "/" + sFileName);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
            BufferedWriter bfWriter=new BufferedWriter(myOutWriter);

            // The handle opened here is passed to Escribir_Pedidos, which may replace its own
            // copy. Closing it here only happens after a successful write.
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db =DatabaseManager.getInstance().getReadableDatabase();

            if (Escribir_Pedidos(bfWriter,db)){


                bfWriter.close();
                myOutWriter.close();
                fOut.close();
                db.close();

                // The path is set only on success, so callers can treat an empty result as
                // failure.
                ArchivoRuta=rutaArchivo + "/" + sFileName;
            }
        }catch (IOException e) { Utilidad.Wait(getApplicationContext(),"Reporte_Pedido (Archivo_Preparado)"+e.getMessage()); Log.e("Error=",e.getMessage()); }
        return ArchivoRuta;
    }

    /**
     * Writes one line per order and one line per item to bfWriter, each preceded by a newline, so
     * the output starts with a blank line. Only an IOException is caught; it leaves the result
     * false.
     */
    public boolean Escribir_Pedidos(BufferedWriter bfWriter, SQLiteDatabase db)
    {
        boolean ok=false;
        try
        {
            // Unlike the query in onCreate, this one has no filter, so headers with an empty
            // number are included.
            String strQuery="SELECT A.PEDIV_NUMERO,A.PEDIV_IDCLIENTE,C.CLIEV_NOMBRE FROM TPEDIDOS_CAB A LEFT JOIN TCLIENTES C ON " +
                    "C.CLIEV_IDCLIENTE = A.PEDIV_IDCLIENTE ORDER BY A.PEDIV_NUMERO";
            Cursor cursor0 = db.rawQuery(strQuery, null);
            if (cursor0.moveToFirst() == true)
            {
                double dCajas=0,dUnidades=0,dTotal=0,dTotaldescuento=0;
                do{
                    String sIdPedido=cursor0.getString(0);
                    String sIdCliente=cursor0.getString(1).trim();
                    String sNomCliente=cursor0.getString(2).trim();
                    // String.valueOf on a double prints the raw value without rounding. For
                    // example, 12.5 appears as 12.5 rather than 12.50.
                    String sSubtotal= String.valueOf(oLibBD.SubtotalPedido(this,sIdPedido,"","")).trim();
                    dCajas=oLibBD.CajasenPedidos(this,sIdPedido,"","");
                    dUnidades=oLibBD.UnidadesenPedidos(this,sIdPedido,"","");
                    dTotal=oLibBD.TotalPedido(this,sIdPedido,"","");
                    dTotaldescuento=oLibBD.DescuentoPedido(this,sIdPedido,"","");

                    String linea0= "Pedido: "+sIdPedido+" / Cliente :"+ sIdCliente+"-"+sNomCliente+" / Cajas: "+String.valueOf(dCajas).trim()+" / Unidades: "+String.valueOf(dUnidades).trim();
                    linea0 +=" / Subtotal: "+ sSubtotal + " / Descuento: "+ String.valueOf(dTotaldescuento).trim() + " / Total: "+ String.valueOf(dTotal).trim();
                    bfWriter.newLine();
                    bfWriter.write(linea0);
                    String[] Argu = new String[]{sIdPedido};
                    DatabaseManager.initializeInstance(getApplicationContext());
                    // The db parameter is replaced by a fresh handle for each order and closed
                    // after that order's items. The handle originally passed in is not used for
                    // the detail queries.
                    db = DatabaseManager.getInstance().getReadableDatabase();
                    strQuery="SELECT B.PREGV_IDPRODUCTO,D.PRODV_NOMBRE,B.PREGN_PRECIO,B.PREGV_TIPOPRECIO,B.PREGN_CAJAS,B.PREGN_UNIDADES," +
                            "B.PREGN_IMPUESTO,B.PREGN_DESCUENTO,B.PREGN_DESCUENTO2,D.PRODN_UNIDCAJA FROM " +
                            "TPEDIDOS_REG B LEFT JOIN TPRODUCTOS D ON B.PREGV_IDPRODUCTO = D.PRODV_IDPRODUCTO " +
                            "WHERE B.PREGV_NUMERO = ?";
                    Cursor cursor1 = db.rawQuery(strQuery, Argu);
                    if (cursor1.moveToFirst() == true) {
                        do {
                            // The header variables are reused here to hold the product code and
                            // product name for the item line.
                            sIdCliente =cursor1.getString(0);
                            sNomCliente=cursor1.getString(1);
                            double dPrecProd=cursor1.getDouble(2);
                            String sPrecio=String.valueOf(dPrecProd);
                            String sTipo=String.valueOf(cursor1.getString(3));
                            String sCajas=String.valueOf(cursor1.getDouble(4));
                            String sUnidades=String.valueOf(cursor1.getDouble(5));
                            // Uses the same per-box amount, chained discount and tax steps as
                            // onCreate, so the text total matches the list's net total for the
                            // same row.
                            double dMonto= (cursor1.getDouble(5)/cursor1.getDouble(9))*dPrecProd;
                            double dPimp=cursor1.getDouble(6);
                            String sImpuesto=String.valueOf(cursor1.getDouble(6));
                            String sDes1=String.valueOf(cursor1.getDouble(7));   double dDes1=cursor1.getDouble(7);
                            String sDes2=String.valueOf(cursor1.getDouble(8));   double dDes2=cursor1.getDouble(8);
                            if (dDes1>0){
                                dMonto=dMonto - ((dMonto * dDes1) / 100);
                                if (dDes2>0){
                                    dMonto=dMonto - ((dMonto * dDes2) / 100);
                                }
                            }
                            String sNeto=String.valueOf(dMonto+((dMonto*dPimp)/100));

                            linea0 ="Producto :"+ sIdCliente+"-"+sNomCliente+" / Cajas: "+sCajas+" / Unidades: "+sUnidades;
                            linea0 +=" / Precio: "+ sPrecio + "  / Tipo: "+ sTipo + " / Descuento: "+ sDes1+"-"+sDes2
                                    + " / IVA: "+ sImpuesto + " / Total: "+ sNeto;
                            bfWriter.newLine();
                            bfWriter.write(linea0);
                        } while (cursor1.moveToNext());
                        cursor1.close();
                        db.close();
                    }
                }while (cursor0.moveToNext());
            }
            // The result is true even when no orders exist; in that case the file ends up empty.
            ok=true;
            cursor0.close();
        }
        catch (IOException e){ Utilidad.Wait(getApplicationContext(),"Reporte_Pedido (Escribir_Pedidos)"+e.getMessage());} finally{}
        return ok;
    }

    /**
     * Builds and launches an email intent with the file at Archivo attached, sent to the seller
     * and copied to the supervisor. It returns false if either email address is empty or an
     * unexpected exception occurs.
     */
    public boolean Archivo_Enviado(String Archivo)
    {
        try
        {
            String sEmailVendedor=oLibBD.ObternerEmailVendedor(this);
            String sEmailSupervisor=oLibBD.ObternerEmailSupervisor(this);
            if (sEmailVendedor.isEmpty()){
                Toast.makeText(getApplicationContext(),"Se deben indicar el email del vendedor para el envío" ,Toast.LENGTH_LONG).show();
                return false;
            }
            if (sEmailSupervisor.isEmpty()){
                Toast.makeText(getApplicationContext(),"Se deben indicar el email del supervisor para el envío" ,Toast.LENGTH_LONG).show();
                return false;
            }

            String[] TO = {sEmailVendedor};
            String[] CC = {sEmailSupervisor};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // setType clears any data set before it, so the intent is resolved by the
            // "application/txt" type rather than by the mailto scheme.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("application/txt");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_CC, CC);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Pedidos de vendedor "+oLibBD.ObternerNombreVendedor(this));
            emailIntent.putExtra(Intent.EXTRA_TEXT,"Adjunto la información registrada por " + oLibBD.ObternerNombreVendedor(this));
            File file =new File(Archivo);
            if (file.exists()){
                // Obtener la URI del archivo usando FileProvider
                Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            }

            try {
                // A device with no app able to handle the intent gets a toast, but the method
                // still returns true.
                startActivity(emailIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No tienes clientes de email instalados.", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Utilidad.Wait(getApplicationContext(),"Reporte_Pedido (Archivo_Enviado)" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Ties requestPermission to the matching branch of onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * True only when both the write and the read storage permissions are granted.
     */
    private boolean checkPermission()
    {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission()
    {
        // The order of this array fixes the result indexes: 0 is write and 1 is read, as read back
        // in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Reads the second result on the assumption that both permissions requested
                    // together come back together.
                    boolean ReadExternalStorgePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && ReadExternalStorgePermission) {
                        Toast.makeText(this, "Permission Granted..", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Permission Denied.", Toast.LENGTH_SHORT).show();
                        // Denying either permission closes the activity.
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Writes datos to a PDF in the external storage root, replacing any earlier file with the same
     * name. A header table comes first, followed by an 8-column detail table with three table rows
     * per datos entry. Exceptions are only printed, so the caller checks whether the file exists.
     */
    private void exportarPDF(String nombreArchivo) {
        Document documento = new Document();

        try {
            String rutaArchivo = Environment.getExternalStorageDirectory().getAbsolutePath();
            File rDir = new File(rutaArchivo);
            if (!rDir.exists()) {
                rDir.mkdirs();
            }
            File file = new File(rutaArchivo, nombreArchivo);
            if (file.exists()) {
                file.delete();
            }
            // The writer must be attached before open, so that open starts writing to the file
            // stream.
            PdfWriter.getInstance(documento, new FileOutputStream(file));

            documento.open();

            // Crear tabla principal con tres columnas
            PdfPTable mainTable = new PdfPTable(3);
            mainTable.setWidthPercentage(100);

            // Cargar imagen por defecto desde los recursos de la aplicación
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ixmeza);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The Android bitmap is re-encoded as PNG bytes because the iText Image is created
            // from an encoded byte array.
            originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image Logo = Image.getInstance(stream.toByteArray());
            Logo.scaleToFit(50.0f, 50.0f);
            Logo.setAlignment(Element.ALIGN_MIDDLE);
            PdfPCell cellLogo = new PdfPCell(Logo);
            cellLogo.setRowspan(2);
            cellLogo.setPadding(10);
            cellLogo.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellLogo.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellLogo.setBorder(Rectangle.NO_BORDER);
            mainTable.addCell(cellLogo);

            String sTitulo= "Reporte de pedidos del vendedor "+sCodiRuta+" - "+oLibBD.ObternerNombreVendedor(getApplicationContext());
            PdfPCell cellReporte = new PdfPCell(new Phrase(sTitulo));
            cellReporte.setPadding(5);
            cellReporte.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellReporte.setHorizontalAlignment(Element.ALIGN_CENTER);
            mainTable.addCell(cellReporte);

            // An optional custom logo is read from the app's private files under entrada; when it
            // is absent, an empty cell keeps the right-hand column and its row span in place.
            String rutaDirectorio = getFilesDir() + "/entrada";
            File archivologo = new File(rutaDirectorio, "logo.png");
            PdfPCell cellLogo3 ;
            if (archivologo.exists()) {
                originalBitmap = BitmapFactory.decodeFile(archivologo.getAbsolutePath());
                stream = new ByteArrayOutputStream();
                originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image Logo2 = Image.getInstance(stream.toByteArray());
                Logo2.scaleToFit(80.0f, 80.0f);
                Logo.setAlignment(Element.ALIGN_MIDDLE);
                cellLogo3 = new PdfPCell(Logo2);
                cellLogo3.setRowspan(2);
                cellLogo3.setPadding(10);
                cellLogo3.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellLogo3.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellLogo3.setBorder(Rectangle.NO_BORDER);
            }else{
                cellLogo3 = new PdfPCell(new Phrase(""));
                cellLogo3.setRowspan(2);
                cellLogo3.setBorder(Rectangle.NO_BORDER);
            }
            mainTable.addCell(cellLogo3);
            // completeRow closes the first header row after the three cells. The two row-spanning
            // logos then leave only the middle column free for the date cell.
            mainTable.completeRow();

            PdfPCell cellReporte2 = new PdfPCell(new Phrase("Pedidos del " + _sHoy));
            cellReporte2.setPadding(5);
            cellReporte2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellReporte2.setHorizontalAlignment(Element.ALIGN_CENTER);
            mainTable.addCell(cellReporte2);
            mainTable.completeRow();

            // Añadir tabla principal al documento
            documento.add(mainTable);
            documento.add(new Paragraph("Detalle:"));
            PdfPTable table = new PdfPTable(8);
            table.setWidthPercentage(100);
            // Each entry becomes three table rows: a label row, a quantities row (boxes, units,
            // kilos) and a money row (subtotal or price, discount, total).
            for (Lista_Pedidos_Reporte venta : datos){
                System.out.println("ID (string): " + venta.sId);
                BaseColor cor=new BaseColor(230, 247, 255);
                // Rows tagged "PSE" get pink, rows tagged "PCE" get green, and every other row,
                // items included, keeps the starting light blue.
                if (venta.sId.length()==9 || venta.sId.equals("RT")) { //si es pedido del cliente (tabla de cabecera) o es resumen total
                    cor=new BaseColor(230, 247, 255);
                }else{
                    if (venta.sId.equals("PSE") ) { //si es total sin existencia
                        cor=new BaseColor(255, 230, 234);
                    }else{
                        if (venta.sId.equals("PCE") ) { //si es total con existencia
                            cor=new BaseColor(242, 255, 230);
                        }
                    }
                }

                PdfPCell cellTxt1;
                // A nine-character tag is taken as an order header. Total rows get a single label
                // cell spanning all 8 columns, and item rows get an "Item.:" label.
                if (venta.sId.length()==9){//si es linea de cliente
                    cellTxt1= new PdfPCell(new Phrase(" Cliente: "));
                }else { //si no es el cliente (por ende es detalle o total)
                    if (venta.sId.equals("RT") || venta.sId.equals("PSE") || venta.sId.equals("PCE")){
                        switch (venta.sId){
                            case "PSE":
                                cellTxt1= new PdfPCell(new Phrase(" "+venta.sNombre));
                                break;
                            case "PCE":
                                cellTxt1= new PdfPCell(new Phrase(" "+venta.sNombre));
                                break;
                            case "RT":
                                // Renaming the shared entry also changes the RT row held in datos,
                                // which the on-screen list reads as well.
                                venta.set_sNombre("RESUMEN TOTAL");
                                cellTxt1= new PdfPCell(new Phrase(" "+venta.sNombre));
                                break;
                            default:
                                cellTxt1= new PdfPCell(new Phrase(" "+venta.sNombre));
                                break;
                        }
                        cellTxt1.setColspan(8);
                    }else{
                        cellTxt1= new PdfPCell(new Phrase("    Item.:"));
                    }
                }
                if (venta.sId.equals("RT") || venta.sId.equals("PSE") || venta.sId.equals("PCE")) {
                    cellTxt1.setBorder(Rectangle.TOP + Rectangle.LEFT + Rectangle.RIGHT);
                }else{
                    cellTxt1.setBorder(Rectangle.TOP + Rectangle.LEFT);
                }
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);

                // Header label row: 1 label + 1 client code + 3 name + 3 order number = 8 columns.
                // Item label row: 1 label + 1 code + 6 name = 8 columns. Total rows were already
                // filled by their 8-column label.
                if (venta.sId.length()==9){
                    cellTxt1= new PdfPCell(new Phrase(venta.sCodiprod));
                    cellTxt1.setBorder(Rectangle.TOP);
                    cellTxt1.setBackgroundColor(cor);
                    table.addCell(cellTxt1);
                    cellTxt1= new PdfPCell(new Phrase(venta.sNombre));
                    cellTxt1.setColspan(3);
                    cellTxt1.setBorder(Rectangle.TOP);
                    cellTxt1.setBackgroundColor(cor);
                    table.addCell(cellTxt1);
                }
                else if (venta.sId.equals("RT") || venta.sId.equals("PSE") || venta.sId.equals("PCE")) {
                }else{
                    cellTxt1= new PdfPCell(new Phrase(venta.sCodiprod));
                    cellTxt1.setBorder(Rectangle.TOP);
                    cellTxt1.setBackgroundColor(cor);
                    table.addCell(cellTxt1);

                    cellTxt1= new PdfPCell(new Phrase(venta.sNombre));
                    cellTxt1.setColspan(6);
                    cellTxt1.setBorder(Rectangle.TOP + Rectangle.RIGHT);
                    cellTxt1.setBackgroundColor(cor);
                    table.addCell(cellTxt1);
                }

                if (venta.sId.length() == 9) {//si es linea de cliente
                    if (venta.sId.equals("RT") || venta.sId.equals("PSE") || venta.sId.equals("PCE")) {

                    }else{
                        cellTxt1 = new PdfPCell(new Phrase(" Pedido: " + venta.sId));
                        cellTxt1.setColspan(3);
                        cellTxt1.setBorder(Rectangle.TOP + Rectangle.RIGHT);
                        cellTxt1.setBackgroundColor(cor);
                        table.addCell(cellTxt1);
                    }
                }
                // Closes the label row so that the quantities always start in column one, even if
                // the spans above do not add up to 8.
                table.completeRow();

                // Quantities row: six label and value cells, then either a blank 2-column cell for
                // stock subtotals or a type label and value. Both cases total 8 columns.
                cellTxt1= new PdfPCell(new Phrase(" Cajas: "));
                cellTxt1.setBorder(Rectangle.LEFT);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                cellTxt1= new PdfPCell(new PdfPCell(new Phrase(" "+String.format("%,.2f",venta.dPedCaja))));
                cellTxt1.setBorder(Rectangle.NO_BORDER);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                cellTxt1= new PdfPCell(new Phrase(" Unds.:"));
                cellTxt1.setBorder(Rectangle.NO_BORDER);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                cellTxt1= new PdfPCell(new Phrase(" "+String.format("%,.2f",venta.dPedUnid)));
                cellTxt1.setBorder(Rectangle.NO_BORDER);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                cellTxt1= new PdfPCell(new Phrase(" Kilos:"));
                cellTxt1.setBorder(Rectangle.NO_BORDER);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                cellTxt1= new PdfPCell(new Phrase(" "+String.format("%,.2f",venta.dPedKilo)));
                cellTxt1.setBorder(Rectangle.NO_BORDER);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                if (venta.sId.equals("PSE") || venta.sId.equals("PCE")) {
                    cellTxt1= new PdfPCell(new Phrase(""));
                    cellTxt1.setColspan(2);
                    cellTxt1.setBorder(Rectangle.RIGHT);
                    cellTxt1.setBackgroundColor(cor);
                    table.addCell(cellTxt1);
                }else{
                    // Headers and items show their price type after "TP:". The summary row shows
                    // the order count stored in the same slot after "NP:".
                    String textotipo = " TP:";
                    if (venta.sId.equals("RT")){
                        textotipo = " NP:";
                    }
                    cellTxt1= new PdfPCell(new Phrase(textotipo));
                    cellTxt1.setBorder(Rectangle.NO_BORDER);
                    cellTxt1.setBackgroundColor(cor);
                    table.addCell(cellTxt1);
                    cellTxt1= new PdfPCell(new Phrase(venta.sTprecio));
                    cellTxt1.setBorder(Rectangle.RIGHT);
                    cellTxt1.setBackgroundColor(cor);
                    table.addCell(cellTxt1);
                }
                table.completeRow();

                // Header and total rows label the money fields Subtotal and Total; item rows label
                // them Precio and Monto, showing the unit price and the net amount.
                if (venta.sId.length()==9 || venta.sId.equals("RT") || venta.sId.equals("PSE") || venta.sId.equals("PCE")){
                    cellTxt1= new PdfPCell(new Phrase("Subtotal:"));
                }else {
                    cellTxt1 = new PdfPCell(new Phrase(" Precio:"));
                }
                cellTxt1.setBorder(Rectangle.BOTTOM + Rectangle.LEFT);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                cellTxt1= new PdfPCell(new Phrase(" "+String.format("%,.2f",venta.dPrecio)));
                cellTxt1.setBorder(Rectangle.BOTTOM);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                cellTxt1= new PdfPCell(new Phrase(" Desc.:"));
                cellTxt1.setBorder(Rectangle.BOTTOM);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                cellTxt1= new PdfPCell(new Phrase(" "+String.format("%,.2f",venta.dDes1)));
                cellTxt1.setBorder(Rectangle.BOTTOM);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                if (venta.sId.length()==9 || venta.sId.equals("RT") || venta.sId.equals("PSE") || venta.sId.equals("PCE")){
                    cellTxt1= new PdfPCell(new Phrase(" Total:"));
                }else {
                    cellTxt1 = new PdfPCell(new Phrase(" Monto:"));
                }
                cellTxt1.setBorder(Rectangle.BOTTOM);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                // The total value spans 3 columns, so this row has 1+1+1+1+1+3 = 8 columns.
                cellTxt1= new PdfPCell(new Phrase(" "+String.format("%,.2f",venta.dTotal)));
                cellTxt1.setColspan(3);
                cellTxt1.setBorder(Rectangle.BOTTOM + Rectangle.RIGHT);
                cellTxt1.setBackgroundColor(cor);
                table.addCell(cellTxt1);
                table.completeRow();

            }
            documento.add(table);
            // Closing the document finishes the PDF and closes the file stream; if an exception
            // comes first, whatever was already written may remain on disk.
            documento.close();
            System.out.println("FIN");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
