package ixmeza.android.gcom.movil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Collects the documents selected in Cobrar for the client in "codigo". It shows them with the
 * amount each one gets, the totals per payment type in the currency of "cobrarextran", starts the
 * payment screens and, on save, applies the payments to the documents in order.
 */
public class Cobrar_Pagos extends AppCompatActivity {
    protected static final int REQUEST_CODE = 1;
    protected static final int REQUEST_COMENTARIO = 2;
    final Utiles Utilidad = new Utiles();
    final LibBD oLibBD = new LibBD();
    ArrayList<Lista_Cobros_Pagos> _oDocumentos = new ArrayList<>();
    MyCustomAdapter dataAdapter = null;

    private String _sCodigo = "";
    private String _sDocumentos = "";
    private String _sComentario = "";
    private boolean _bCxcExtran = false;
    private boolean _bCobrarExtran = false;
    private double _dCobrar = 0.0, _dCobrado = 0.0, _dResto = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cobrar_pagos);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("GCOM");
        actionBar.setSubtitle("Cobro de Facturas");
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            Bundle b = getIntent().getExtras();
            _sCodigo = b.getString("codigo");
            _sDocumentos = b.getString("documentos");
            _bCobrarExtran = b.getBoolean("cobrarextran");
            // Same rule as Cobrar: the currency the balances are kept in.
            _bCxcExtran = oLibBD.SistemaExt(this) ? false : oLibBD.PendienteExt(this);
            ArrayList<Fact_Cobro> data = b.getParcelableArrayList("data");
            // sMonto of each Fact_Cobro is the document balance in the currency of cobrarextran.
            for (int i = 0; i < data.size(); i++) {
                Fact_Cobro oFact = data.get(i);
                _oDocumentos.add(new Lista_Cobros_Pagos(i + 1, oFact.sFactura, oFact.sFecha, "0", oFact.sMonto, false));
                _dCobrar += Double.parseDouble(oFact.sMonto);
            }
            _dCobrar = Utilidad.Round(_dCobrar, 2);
            dataAdapter = new MyCustomAdapter(this, _oDocumentos);
            ((ListView) findViewById(R.id.listView1)).setAdapter(dataAdapter);
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Cobrar_Pagos(onCreate): " + e.getMessage());
        }
        ActualizarMontos();
    }

    /**
     * Reads the client's payments per type not yet applied by a saved collection (status 'T'),
     * shows the totals and spreads them over the documents in order; each one gets at most its
     * balance.
     */
    protected void ActualizarMontos() {
        try {
            String[] aTipos = {"01", "02", "03", "TR", "RT", "CT"};
            int[] aIds = {R.id.txtefect, R.id.txtcheq, R.id.txtdepo, R.id.txttrans, R.id.txtrete, R.id.txtct};
            String sCampo = _bCobrarExtran ? "CBRON_MONTOEXT" : "CBRON_MONTO";
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase dbCons = DatabaseManager.getInstance().getReadableDatabase();
            _dCobrado = 0.0;
            for (int i = 0; i < aTipos.length; i++) {
                Cursor c = dbCons.rawQuery("SELECT SUM(" + sCampo + ") FROM TCOBROS_DET WHERE CBROV_IDCLIENTE=? AND CBROV_TIPOCOBR=? AND CBROV_STATUS<>'T'", new String[]{_sCodigo, aTipos[i]});
                double dMonto = c.moveToFirst() ? Utilidad.Round(c.getDouble(0), 2) : 0.0;
                c.close();
                _dCobrado += dMonto;
                ((TextView) findViewById(aIds[i])).setText(String.format("%.2f", dMonto).replace(',', '.'));
            }
            dbCons.close();
            _dCobrado = Utilidad.Round(_dCobrado, 2);
            _dResto = Math.max(Utilidad.Round(_dCobrar - _dCobrado, 2), 0.0);
            ((TextView) findViewById(R.id.txtcobrar)).setText(String.format("%.2f", _dCobrar).replace(',', '.'));
            ((TextView) findViewById(R.id.txtsaldo)).setText(String.format("%.2f", _dResto).replace(',', '.'));

            double dDisponible = _dCobrado;
            for (Lista_Cobros_Pagos oDoc : _oDocumentos) {
                double dAbono = Math.min(dDisponible, Double.parseDouble(oDoc.get_sMontoFac().replace(',', '.')));
                oDoc.set_sMonto(String.valueOf(dAbono));
                dDisponible = Utilidad.Round(dDisponible - dAbono, 2);
            }
            dataAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Cobrar_Pagos(ActualizarMontos): " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vista_cobrar_pagos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu6_efectivo:
                Pagar(Cobrar_Pagos_Efectivo.class);
                return true;
            case R.id.menu6_cheque:
                Pagar(Cobrar_Pagos_Cheque.class);
                return true;
            case R.id.menu6_deposito:
                Pagar(Cobrar_Pagos_Deposito.class);
                return true;
            case R.id.menu6_transferencia:
                Pagar(Cobrar_Pagos_Transferencia.class);
                return true;
            case R.id.menu6_retencion:
                Pagar(Cobrar_Pagos_Retencion.class);
                return true;
            case R.id.menu6_ticket:
                Pagar(Cobrar_Pagos_Ticket.class);
                return true;
            case R.id.menu6_comentario:
                Intent comentario = new Intent(Cobrar_Pagos.this, Cobranza_Comentario.class);
                comentario.putExtra("_sCodiclie", _sCodigo);
                startActivityForResult(comentario, REQUEST_COMENTARIO);
                return true;
            case R.id.menu6_guardar:
                if (GuardarCobro()) {
                    // Cobrar restarts itself on any result of its request.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void Pagar(Class<?> cPantalla) {
        Intent pago = new Intent(Cobrar_Pagos.this, cPantalla);
        pago.putExtra("MontoCobrar", _dResto);
        pago.putExtra("codigo", _sCodigo);
        pago.putExtra("cobrarextran", _bCobrarExtran);
        if (cPantalla == Cobrar_Pagos_Retencion.class) {
            pago.putStringArrayListExtra("listFa", new ArrayList<>(Arrays.asList(_sDocumentos.split(","))));
        }
        startActivityForResult(pago, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_COMENTARIO) {
            if (resultCode == RESULT_OK) _sComentario = intent.getStringExtra("sComentario");
        } else if (requestCode == REQUEST_CODE) {
            // Efectivo answers RESULT_OK (-1) and the other payment screens 1.
            ActualizarMontos();
        }
    }

    /**
     * Writes one TCOBROS row per document that gets an amount and lowers its balance in
     * TDOCUMENTOS, then totalizes the client's payments.
     */
    protected boolean GuardarCobro() {
        try {
            Date dHoy = new Date();
            // Sincronizar's export only turns the '/' of COBRD_FECHACOB into '-' (yyyy-MM-dd, as
            // CBROD_FECHA), while it reorders COBRD_FECHVENC, COBRD_FECHFACT and COBRD_FECHAFACTOR
            // from dd/MM/yyyy.
            String sFechaCobro = Utilidad.FormatearFechaString(dHoy, "/", 6);
            String sFechaFactor = Utilidad.FormatearFechaString(dHoy, "/", 5);
            DatabaseManager.initializeInstance(getApplicationContext());
            SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
            for (Lista_Cobros_Pagos oDoc : _oDocumentos) {
                double dAbono = Double.parseDouble(oDoc.get_sMonto().replace(',', '.'));
                if (dAbono <= 0) continue;
                Cursor c = db.rawQuery("SELECT DOCUV_TIPODOCU,DOCUV_NUMERO,DOCUD_FECHA,DOCUD_VENCE,DOCUN_SALDO,DOCUN_FACTOR FROM TDOCUMENTOS WHERE DOCUV_TIPODOCU||'-'||DOCUV_NUMERO=? AND DOCUV_IDCLIENTE=?", new String[]{oDoc.get_sFactura(), _sCodigo});
                if (!c.moveToFirst()) { c.close(); continue; }
                double dSaldo = c.getDouble(4), dFactor = c.getDouble(5);
                // The amount is in the currency of _bCobrarExtran and the balance in that of
                // _bCxcExtran. A document paid in full takes its whole stored balance.
                double dAplicado = dAbono >= Double.parseDouble(oDoc.get_sMontoFac().replace(',', '.')) ? dSaldo
                        : oLibBD.CalcularMontoOriginalACobrar(this, !_bCxcExtran, _bCxcExtran != _bCobrarExtran, dFactor, dAbono);

                // COBRN_MONTO/ABONOS hold the local currency and the EXT columns the foreign one.
                ContentValues args = new ContentValues();
                args.put("COBRD_FECHACOB", sFechaCobro);
                args.put("COBRV_NUMERO", c.getString(1));
                args.put("COBRV_TIPODOCU", c.getString(0));
                args.put("COBRV_IDCLIENTE", _sCodigo);
                args.put("COBRN_MONTO", oLibBD.CalcularMontoOriginalACobrar(this, true, _bCxcExtran, dFactor, dSaldo));
                args.put("COBRN_ABONOS", oLibBD.CalcularMontoOriginalACobrar(this, true, _bCxcExtran, dFactor, dAplicado));
                args.put("COBRD_FECHVENC", c.getString(3));
                args.put("COBRD_FECHFACT", c.getString(2));
                args.put("COBRN_MONTOEXT", oLibBD.CalcularMontoOriginalACobrar(this, false, !_bCxcExtran, dFactor, dSaldo));
                args.put("COBRN_ABONOSEXT", oLibBD.CalcularMontoOriginalACobrar(this, false, !_bCxcExtran, dFactor, dAplicado));
                args.put("COBRN_FACTOR", dFactor);
                args.put("COBRD_FECHAFACTOR", sFechaFactor);
                args.put("COBRN_MONEXT", _bCobrarExtran ? 1 : 0);
                args.put("COBRV_COMENTARIO", _sComentario);
                String[] aDoc = {c.getString(0), c.getString(1), _sCodigo};
                c.close();
                if (db.insert("TCOBROS", null, args) <= 0) {
                    Utilidad.Wait(getApplicationContext(), "Error al incluir " + oDoc.get_sFactura());
                    db.close();
                    return false;
                }
                db.execSQL("UPDATE TDOCUMENTOS SET DOCUN_ABONOS=DOCUN_ABONOS+?, DOCUN_SALDO=DOCUN_SALDO-? WHERE DOCUV_TIPODOCU=? AND DOCUV_NUMERO=? AND DOCUV_IDCLIENTE=?",
                        new Object[]{dAplicado, dAplicado, aDoc[0], aDoc[1], aDoc[2]});
            }
            db.close();
            oLibBD.TotalizarTP(this, _sCodigo);
            Utilidad.Wait(getApplicationContext(), "Cobranza registrada");
        } catch (Exception e) {
            Utilidad.Wait(getApplicationContext(), "Error Cobrar_Pagos(GuardarCobro): " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * One row per selected document: number, date, balance and the amount applied to it.
     */
    private class MyCustomAdapter extends ArrayAdapter<Lista_Cobros_Pagos> {
        public MyCustomAdapter(Context context, ArrayList<Lista_Cobros_Pagos> lista) {
            super(context, R.layout.cobrar_pagos_fila, lista);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = getLayoutInflater().inflate(R.layout.cobrar_pagos_fila, null);
            Lista_Cobros_Pagos oDoc = getItem(position);
            ((TextView) convertView.findViewById(R.id.txtfactura)).setText(" (" + oDoc.get_sFactura() + ")");
            ((TextView) convertView.findViewById(R.id.txtfecha)).setText(oDoc.get_sFecha());
            ((TextView) convertView.findViewById(R.id.txtmontofac)).setText(oDoc.get_sMontoFac().replace(',', '.'));
            ((TextView) convertView.findViewById(R.id.txtmonto)).setText(oDoc.get_sMonto().replace(',', '.'));
            return convertView;
        }
    }
}
