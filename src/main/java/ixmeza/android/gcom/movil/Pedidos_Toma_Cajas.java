/*
 * Lets the user enter the order quantity of one product in boxes and in units, starting from
 * product data passed in as intent extras, and returns the edited line to the calling screen as
 * string extras in the result intent. onCreate fills the views, builds the price-type spinner and
 * hooks listeners on every input. The two quantity fields are kept in step through the
 * units-per-box factor, guarded by the shared iPecOpedU flag. Enter in any quantity or discount
 * field, or the save menu item, runs the same checks: price above zero, stock through
 * VerificarExistencia when oLibBd.ValidarExistencias allows it, then quota through
 * VerificarApartado. Only then does Volver_Listado_productos send the values back. The spinner
 * listener rewrites nPrecioIVA, which the price check reads.
 */
package ixmeza.android.gcom.movil;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Pedidos_Toma_Cajas extends AppCompatActivity {
    /**
     * Row id received as "iId"; it is returned unchanged, as a string, under "id" so the caller
     * can match the edited line.
     */
    int iID = 0;
    /**
     * Static copy of the framework RESULT_OK, passed to setResult when the activity returns its
     * values.
     */
    private static int OK_RESULT_CODE = RESULT_OK;
    String _sCodigo;
    /**
     * nIVAPorc is the tax percentage, nPrecioIVA the box price with tax, which the price check
     * requires to be above zero, and nUnidOri a value read from "iUnidOri" that is passed back
     * untouched.
     */
    double nIVAPorc, nPrecioIVA, nUnidOri;
    /**
     * sDisponibles stays null until onCreate loads it, and Agregar_TiposPrecio must not run before
     * that.
     */
    String sTipoPrecio, sDisponibles;
    /**
     * Set only when the incoming price type is found in the available list; while false, spinner
     * selections do not change any price.
     */
    boolean bSelecInicio;
    /**
     * nExistencia is the stock in units and nTenia the units this line already had, from
     * "dPedUnid"; VerificarExistencia uses both.
     */
    double nExistencia, nTenia;

    // Which field started the change: 0 none, 1 boxes, 2 units
    int iPecOpedU = 0;

    Utiles Utilidad = new Utiles();
    LibBD oLibBd = new LibBD();

    /**
     * Gives the numeric and string fields neutral starting values before onCreate replaces them
     * with the extras; sDisponibles is left null.
     */
    public Pedidos_Toma_Cajas() {
        _sCodigo = "";
        nIVAPorc = 0;
        nPrecioIVA = 0;
        nUnidOri = 0;
        sTipoPrecio = "";
        bSelecInicio = false;
        nExistencia = 0;
        nTenia = 0;
    }

    /**
     * Reads the extras, shows prices and stock, applies the oLibBd settings that hide or lock
     * fields, and attaches all listeners. Any exception in this setup is reported through
     * Utilidad.Wait, which can leave the screen partly wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedidos_cajas);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Tomar Cantidad");
        actionBar.setSubtitle("Cajas y Unidades");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Portrait is fixed, so the activity is not recreated by rotation and the listeners and
        // field state set here persist.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            TextView txtcodprod = (TextView) findViewById(R.id.txtcodprodpc);
            TextView lbldescprod = (TextView) findViewById(R.id.lbldescprod);
            TextView txtpcjexist = (TextView) findViewById(R.id.txtpcjexist);
            TextView txtpuniexist = (TextView) findViewById(R.id.txtpuniexist);
            final Spinner txtpctprecio = (Spinner) findViewById(R.id.txtpctprecio);
            final TextView txtprodtprecio = (TextView) findViewById(R.id.txtprodtprecio);
            TextView txtpciva = (TextView) findViewById(R.id.txtpciva);
            final TextView txtprodtprecioiva = (TextView) findViewById(R.id.txtprodtprecioiva);
            final EditText txtppedcaja = (EditText) findViewById(R.id.txtppedcaja);
            final EditText txtppedunidad = (EditText) findViewById(R.id.txtppedunidad);
            final EditText txtprodpeddeto1 = (EditText) findViewById(R.id.txtprodpeddeto1);
            final EditText txtprodpeddeto2 = (EditText) findViewById(R.id.txtprodpeddeto2);
            final TextView txtpreciounit = (TextView) findViewById(R.id.txtpreciounit);
            final TextView txtpreciounitiva = (TextView) findViewById(R.id.txtpreciounitiva);

            LinearLayout llyExistencia = (LinearLayout) findViewById(R.id.llyExistencia);
            LinearLayout llyCajas = (LinearLayout) findViewById(R.id.llyCajas);

            Bundle extras = getIntent().getExtras();
            // getExtras is used without a null check, so the caller must always pass the extras
            // bundle.
            iID = extras.getInt("iId");
            _sCodigo = extras.getString("sCodiprod");
            txtcodprod.setText(extras.getString("sCodiprod"));
            lbldescprod.setText(extras.getString("sNombre"));

            final int iUnidCaja = extras.getInt("iUnidCaja");
            nIVAPorc = extras.getDouble("dImpuesto");
            nPrecioIVA = extras.getDouble("dPrecioIva");
            double dPrecio = extras.getDouble("dPrecio");

            Log.e("Recibido", String.format("%.2f", dPrecio).replace(',', '.'));

            // Unit price is the box price divided by units per box, with tax then added as a
            // percentage. For example, dPrecio 120 with iUnidCaja 12 gives 10.00, and 16 percent
            // tax makes it 11.60. Since these are double divisions, an iUnidCaja of 0 gives
            // Infinity or NaN and does not throw.
            double dValor = (double) dPrecio / (double) iUnidCaja;
            double dValorIVA = dValor + (nIVAPorc * dValor) / 100;

            nExistencia = extras.getDouble("dExisUnida");
            // The units already on this line are kept so that the stock check counts only the
            // increase, not the whole quantity.
            nTenia = extras.getDouble("dPedUnid");

            txtpreciounit.setText(String.format("%.2f", dValor));
            txtpreciounitiva.setText(String.format("%.2f", dValorIVA));

            txtpcjexist.setText(String.format("%.2f", extras.getDouble("dExisCajas")));
            txtpuniexist.setText(String.format("%.2f", extras.getDouble("dExisUnida")));

            txtprodtprecio.setText(String.format("%.2f", dPrecio));
            txtpciva.setText(String.format("%.2f", extras.getDouble("dImpuesto")));
            txtprodtprecioiva.setText(String.format("%.2f", nPrecioIVA));
            nUnidOri = extras.getDouble("iUnidOri");

            // When the setting hides stock, both the stock row and the boxes row are removed from
            // the layout.
            if(oLibBd.OcultarExistencia(getApplicationContext())){
                llyExistencia.setVisibility(View.GONE);
                llyCajas.setVisibility(View.GONE);
            }

            if(oLibBd.PedirSoloUnidades(getApplicationContext())){
                txtppedcaja.setEnabled(false);
            }

            // An optional product picture is looked up as "i" plus the code plus ".png" in the
            // app's "entrada" folder. It is shown and made clickable only if the file exists.
            String sPath = getFilesDir() + "/entrada";
            File img = new File(sPath, "i" + _sCodigo  + ".png");
            if (img.exists()) {
                ImageView imagen = (ImageView) findViewById(R.id.imageView3);
                imagen.setImageURI(Uri.fromFile(img));

                imagen.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(Pedidos_Toma_Cajas.this, Vista_Imagen.class);
                        intent.putExtra("sCodigo", _sCodigo);
                        startActivity(intent);
                    }
                });
            }

            // The available price types must be loaded before Agregar_TiposPrecio, because that
            // method reads sDisponibles to decide which entries to add.
            sDisponibles = oLibBd.ObternerTPDisponibles(this);
            Agregar_TiposPrecio(_sCodigo);
            sTipoPrecio = extras.getString("sTipoPrecio");
            if(sTipoPrecio == null){
                sTipoPrecio = " ";
            }

            // Item_Seleccionado returns an index in the comma-split list of available types, and
            // that index is handed to setSelection as it is. Setting bSelecInicio first lets the
            // spinner listener react to this programmatic selection.
            int posicionItem = Item_Seleccionado(sTipoPrecio, sDisponibles);
            if (posicionItem >= 0) {
                bSelecInicio = true;
                txtpctprecio.setSelected(true);
                txtpctprecio.setSelection(posicionItem);
            }

            // Setting these texts fires no watcher yet, because the TextWatchers are attached only
            // below; the stored quantities therefore load without recalculation.
            txtppedcaja.setText(String.format("%.2f",extras.getDouble("dPedCaja")));
            txtppedunidad.setText(String.format("%.2f",extras.getDouble("dPedUnid")));
            txtprodpeddeto1.setText(String.format("%.2f",extras.getDouble("iDes1")));
            txtprodpeddeto2.setText(String.format("%.2f",extras.getDouble("iDes2")));

            // Typing in boxes rewrites units as boxes times iUnidCaja; for example, 2 boxes at 12
            // per box shows 24.00 units. iPecOpedU becomes 1 before the units text is set. The
            // units watcher then sees 1, so it neither claims the change nor writes back to boxes,
            // which stops the two fields from updating each other endlessly.
            txtppedcaja.addTextChangedListener(new TextWatcher() {
                CharSequence seq;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    seq = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    double dval;
                    try {
                        // An empty field is skipped, so clearing boxes leaves units as they were.
                        if(seq.length() > 0){
                            dval = Double.parseDouble(seq.toString().replaceAll(",", "."));
                            if(iPecOpedU == 0){iPecOpedU = 1;}
                            if(iPecOpedU == 1){
                                txtppedunidad.setText(String.format("%.2f",dval * iUnidCaja));
                            }
                            // Resetting to 0 lets the next edit in either field start a new sync.
                            iPecOpedU = 0;
                        }
                    }catch (Exception ex){
                        Utilidad.Wait(Pedidos_Toma_Cajas.this, "Error Pedidos Toma Cajas (txtppedcaja): "+ex.getMessage());
                    }
                }
            });

            // Besides Enter on key down, two raw key codes also start validation. Returning true
            // after a successful save consumes the key; every failure returns false and leaves the
            // field editable.
            txtppedcaja.setOnKeyListener(new EditText.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == 2 || keyCode == 6 || (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // Both quantities must be non-empty. Stock is checked on units, while the
                        // quota check in VerificarApartado compares boxes.
                        if (txtppedcaja.length() > 0 && txtppedunidad.length() > 0) {
                            if(nPrecioIVA > 0){
                                Double dCajas = Double.parseDouble(String.valueOf(txtppedcaja.getText()).replaceAll(",", "."));
                                Double dUnidads = Double.parseDouble(String.valueOf(txtppedunidad.getText()).replaceAll(",", "."));

                                if(oLibBd.ValidarExistencias(Pedidos_Toma_Cajas.this)){
                                    if(!VerificarExistencia(dUnidads)){
                                        Utilidad.Wait(Pedidos_Toma_Cajas.this,"Las cantidad supera la existencia");
                                        return false;
                                    }
                                }
                                if(VerificarApartado(_sCodigo, dCajas)){
                                    Volver_Listado_productos(iID);
                                    return true;
                                }
                            }else{
                                Utilidad.Wait(getApplicationContext(),"No puede dejar el precio en 0.00");
                            }
                        }
                    }
                    return false;
                }
            });

            // Same check chain as the boxes field, but Enter triggers it on any key action, not
            // only on key down.
            txtppedunidad.setOnKeyListener(new EditText.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (txtppedunidad.length() > 0 && txtppedcaja.length() > 0) {
                            if(nPrecioIVA > 0){
                                Double dCajas = Double.parseDouble(String.valueOf(txtppedcaja.getText()).replaceAll(",", "."));
                                Double dUnidads = Double.parseDouble(String.valueOf(txtppedunidad.getText()).replaceAll(",", "."));

                                if(oLibBd.ValidarExistencias(Pedidos_Toma_Cajas.this)){
                                    if(!VerificarExistencia(dUnidads)){
                                        Utilidad.Wait(Pedidos_Toma_Cajas.this,"Las cantidad supera la existencia");
                                        return false;
                                    }
                                }
                                if(VerificarApartado(_sCodigo, dCajas)){
                                    Volver_Listado_productos(iID);
                                    return true;
                                }
                            }else{
                                Utilidad.Wait(getApplicationContext(),"No puede dejar el precio en 0.00");
                            }
                        }
                    }
                    return false;
                }
            });

            // Typing in units rewrites boxes as units divided by iUnidCaja; for example, 30 units
            // at 12 per box shows 2.50 boxes. Claiming the flag with 2 makes the boxes watcher,
            // fired by that setText, skip its own recalculation, because it only acts on 0 or 1.
            txtppedunidad.addTextChangedListener(new TextWatcher() {
                CharSequence seq;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    seq = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    double dval;

                    try {
                        // Unlike the boxes watcher, the flag is claimed even when the text is
                        // empty. It is still reset to 0 at the end.
                        if(iPecOpedU == 0){iPecOpedU = 2;}
                        if(seq.length() > 0){
                            dval = Double.parseDouble(seq.toString().replaceAll(",", "."));
                            if(iPecOpedU == 2){
                                txtppedcaja.setText(String.format("%.2f",dval / iUnidCaja));
                            }
                        }
                        iPecOpedU = 0;
                    }catch (Exception ex){
                        Utilidad.Wait(Pedidos_Toma_Cajas.this, "Error Pedidos Toma Cajas (txtppedcaja): "+ex.getMessage());
                    }

                }
            });

            // Enter in the first discount field saves the line through the same checks, and
            // additionally needs this discount field to be non-empty.
            txtprodpeddeto1.setOnKeyListener(new EditText.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (txtprodpeddeto1.length() > 0 && txtppedcaja.length() > 0 && txtppedunidad.length() > 0) {
                            if(nPrecioIVA > 0){
                                Double dCajas = Double.parseDouble(String.valueOf(txtppedcaja.getText()).replaceAll(",", "."));
                                Double dUnidads = Double.parseDouble(String.valueOf(txtppedunidad.getText()).replaceAll(",", "."));

                                if(oLibBd.ValidarExistencias(Pedidos_Toma_Cajas.this)){
                                    if(!VerificarExistencia(dUnidads)){
                                        Utilidad.Wait(Pedidos_Toma_Cajas.this,"Las cantidad supera la existencia");
                                        return false;
                                    }
                                }
                                if(VerificarApartado(_sCodigo, dCajas)){
                                    Volver_Listado_productos(iID);
                                    return true;
                                }
                            }else{
                                Utilidad.Wait(getApplicationContext(),"No puede dejar el precio en 0.00");
                            }
                        }
                    }
                    return false;
                }
            });

            // Same as the first discount field, but it requires the second discount to be
            // non-empty.
            txtprodpeddeto2.setOnKeyListener(new EditText.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (txtprodpeddeto2.length() > 0 && txtppedcaja.length() > 0 && txtppedunidad.length() > 0) {
                            if(nPrecioIVA > 0){
                                Double dCajas = Double.parseDouble(String.valueOf(txtppedcaja.getText()).replaceAll(",", "."));
                                Double dUnidads = Double.parseDouble(String.valueOf(txtppedunidad.getText()).replaceAll(",", "."));

                                if(oLibBd.ValidarExistencias(Pedidos_Toma_Cajas.this)){
                                    if(!VerificarExistencia(dUnidads)){
                                        Utilidad.Wait(Pedidos_Toma_Cajas.this,"Las cantidad supera la existencia");
                                        return false;
                                    }
                                }
                                if(VerificarApartado(_sCodigo, dCajas)){
                                    Volver_Listado_productos(iID);
                                    return true;
                                }
                            }else{
                                Utilidad.Wait(getApplicationContext(),"No puede dejar el precio en 0.00");
                            }
                        }
                    }
                    return false;
                }
            });

            // The first character of the chosen entry is the price-type letter, because entries
            // read "A - price". The price is fetched again for that letter, and then the box price
            // with tax, the unit price and the unit price with tax are recomputed. The blank first
            // entry yields " " as the letter.
            txtpctprecio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(bSelecInicio){
                        String sEscogido = parent.getItemAtPosition(position).toString().substring(0,1);
                        Double dPrecio = oLibBd.ObternerPrecioPorTipo(getApplicationContext(), _sCodigo, sEscogido);

                        // This overwrites the shared nPrecioIVA, so a type whose price is 0 makes
                        // every later save fail the price-above-zero check.
                        nPrecioIVA = dPrecio + (dPrecio * nIVAPorc / 100);

                        txtprodtprecio.setText(String.format("%.2f", dPrecio));
                        txtprodtprecioiva.setText(String.format("%.2f", nPrecioIVA));

                        double dValor = dPrecio / iUnidCaja;
                        double dValorIVA = dValor + (nIVAPorc * dValor) / 100;

                        txtpreciounit.setText(String.format("%.2f", dValor));
                        txtpreciounitiva.setText(String.format("%.2f", dValorIVA));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            // Settings applied last can lock the discount fields and the price-type spinner.
            // Locked views keep the values already loaded from the extras.
            if(oLibBd.BloquearDesLin(this)){
                txtprodpeddeto1.setEnabled(false);
                txtprodpeddeto2.setEnabled(false);
            }

            if(!oLibBd.CambiarTipoPrecio(this)){
                txtpctprecio.setEnabled(false);
            }
        }catch(Exception ex){
            Utilidad.Wait(getApplicationContext(), "Error Pedidos_Toma_Cajas (OnCreate): " + ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action, menu7_guardar, comes from the vista_cobrar_pagos_efectivo menu
        // resource.
        getMenuInflater().inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the screen without setting a result. The save case has no return of its own, so
     * after its checks it falls through to super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu7_guardar:
                TextView txtdescpcaja = (TextView) findViewById(R.id.txtppedcaja);
                TextView txtdescpunida = (TextView) findViewById(R.id.txtppedunidad);
                // An empty quantity field makes save return false without any message.
                if (txtdescpcaja.length() == 0 || txtdescpunida.length() == 0) return false;

                Double dCajas = Double.parseDouble(String.valueOf(txtdescpcaja.getText()).replaceAll(",", "."));
                // With both quantities filled, the save path checks the price first, then stock,
                // then quota, and returns to the list only when all three pass.
                if(nPrecioIVA <= 0){
                    Utilidad.Wait(getApplicationContext(),"No puede dejar el precio en 0.00");
                    return false;
                }

                Double dUnidads = Double.parseDouble(String.valueOf(txtdescpunida.getText()).replaceAll(",", "."));

                if(oLibBd.ValidarExistencias(this)){
                    if(!VerificarExistencia(dUnidads)){
                        Utilidad.Wait(this,"Las cantidad supera la existencia");
                        return false;
                    }
                }

                // Unlike the key listeners, the quota check here does not end the case, and
                // control continues to the super call whether or not the activity finished.
                if(VerificarApartado(_sCodigo, dCajas)){
                    Volver_Listado_productos(iID);
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the current values back from the views rather than from the fields, replaces commas
     * with dots so the caller can parse them, and returns every value as a string extra.
     * "_Actividad" set to "PTC" tags where the result came from. The finally block finishes the
     * activity even if building the intent throws, so an error here closes the screen without a
     * result set.
     */
    private void Volver_Listado_productos(int iId) {
        TextView txtcodprod = (TextView) findViewById(R.id.txtcodprodpc);
        TextView txtppedcaja = (TextView) findViewById(R.id.txtppedcaja);
        TextView txtppedunidad = (TextView) findViewById(R.id.txtppedunidad);
        TextView txtpciva = (TextView) findViewById(R.id.txtpciva);
        TextView txtprodtprecioiva = (TextView) findViewById(R.id.txtprodtprecioiva);
        final Spinner txtpctprecio = (Spinner) findViewById(R.id.txtpctprecio);
        final TextView txtprodtprecio = (TextView) findViewById(R.id.txtprodtprecio);
        TextView txtprodpeddeto1 = (TextView) findViewById(R.id.txtprodpeddeto1);
        TextView txtprodpeddeto2 = (TextView) findViewById(R.id.txtprodpeddeto2);

        try {
            Intent intent = new Intent();
            String sCodigo = String.valueOf(txtcodprod.getText());
            // Only the leading letter of the selected spinner text is returned as the price type.
            String sEscogido = String.valueOf(txtpctprecio.getSelectedItem()).substring(0,1);
            String sSubCad = String.valueOf(txtpciva.getText()).replaceAll(",", ".");
            String sSubCadIVA =String.valueOf(txtprodtprecioiva.getText()).replaceAll(",", ".");
            String sSubCadPre = String.valueOf(txtprodtprecio.getText()).replaceAll(",", ".");
            String sSubCadDotCaja = String.valueOf(txtppedcaja.getText()).replaceAll(",", ".");
            String sSubCadDotUnid = String.valueOf(txtppedunidad.getText()).replaceAll(",", ".");
            String sSubCadDesc1 = String.valueOf(txtprodpeddeto1.getText()).replaceAll(",", ".");
            String sSubCadDesc2 = String.valueOf(txtprodpeddeto2.getText()).replaceAll(",", ".");
            // nUnidOri is a double, so String.valueOf already uses a dot; the replacement only
            // matches the other fields.
            String sSubCadUnid = String.valueOf(nUnidOri).replaceAll(",", ".");

            intent.putExtra("codprod", sCodigo);
            intent.putExtra("id", String.valueOf(iId));
            intent.putExtra("dpedcaja", sSubCadDotCaja);
            intent.putExtra("dpedunid", sSubCadDotUnid);
            intent.putExtra("dIva", sSubCad);
            intent.putExtra("dprecioiva", sSubCadIVA);
            intent.putExtra("sTipoPrecio", sEscogido);
            intent.putExtra("dPrecio", sSubCadPre);
            intent.putExtra("ddc1", sSubCadDesc1);
            intent.putExtra("ddc2", sSubCadDesc2);
            intent.putExtra("iUnidOri", sSubCadUnid);

            intent.putExtra("_Actividad", "PTC");

            setResult(OK_RESULT_CODE, intent);
            finish();
        } catch (Exception e) {
            Utilidad.Wait(this, "Error Pedidos Toma Cajas ( Volver_Listado_productos): " + e.getMessage());
        }finally{
            finish();
        }
    }

    /**
     * Builds the spinner list as a blank entry followed by, in fixed order A to E, "letter -
     * price" for each letter that appears in sDisponibles. contains is a plain substring test on
     * that string. A null sDisponibles throws, and the error is reported instead of filling the
     * spinner.
     */
    public void Agregar_TiposPrecio(String sCodigo)
    {
        try {
            Spinner txtpctprecio = (Spinner) findViewById(R.id.txtpctprecio);
            List<String> spinnerArray =  new ArrayList<String>();
            spinnerArray.add(" ");
            if(sDisponibles.contains("A")){
                spinnerArray.add("A - " + oLibBd.ObternerPrecioPorTipo(this, sCodigo, "A") );
            }if(sDisponibles.contains("B")){
                spinnerArray.add("B - " + oLibBd.ObternerPrecioPorTipo(this, sCodigo, "B") );
            }if(sDisponibles.contains("C")){
                spinnerArray.add("C - "+oLibBd.ObternerPrecioPorTipo(this,sCodigo,"C"));
            }if(sDisponibles.contains("D")){
                spinnerArray.add("D - "+oLibBd.ObternerPrecioPorTipo(this,sCodigo,"D"));
            }if(sDisponibles.contains("E")){
                spinnerArray.add("E - "+oLibBd.ObternerPrecioPorTipo(this,sCodigo,"E"));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, spinnerArray);

            adapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            txtpctprecio.setAdapter(adapter);
        }catch(Exception ex){
            Utilidad.Wait(getApplicationContext(),  "Error Pedidos Toma Cajas (Agregar_TiposPrecio): " + ex.getMessage());
        }
    }

    /**
     * Splits sDisponibles on commas and returns the index of the last part equal to sTipoPrecio,
     * or -1. A string of length 1 or less is not searched, so "A" alone yields -1. For example,
     * "A,B,C" with "B" returns 1, and a blank sTipoPrecio returns -1 unless a part is exactly " ".
     */
    public int Item_Seleccionado(String sTipoPrecio, String sDisponibles){
        int posicionItem;
        try{
            posicionItem = -1;
            if(sDisponibles.length() > 1){
                String[] sArrDisp = sDisponibles.split(",");

                for(int i = 0; i < sArrDisp.length ; i++){
                    if(sTipoPrecio.equals(sArrDisp[i])){
                        posicionItem = i;
                    }
                }
            }
        }catch(Exception ex){
            Utilidad.Wait(getApplicationContext(),  "Error Pedidos Toma Cajas (Item_Seleccionado): " + ex.getMessage());
            posicionItem = -1;
        }
        return posicionItem;
    }

    /**
     * Only the increase over what the line already had must fit in stock. For example, with 50 in
     * stock and 10 already on the line, 55 units gives 45 and passes, while 61 gives 51 and fails.
     */
    private boolean VerificarExistencia(Double dUnidads){
        Double total = dUnidads - nTenia;
        if(total > nExistencia){
            return false;
        }
        return true;
    }

    /**
     * When the product has a quota, it rejects the quantity if nothing is available or if fewer
     * are available than the boxes asked for. For example, 3 available and 4 boxes is rejected.
     * Products without a quota always pass.
     */
    public boolean VerificarApartado(String sCodigo, Double dCajas){

        DatabaseManager.initializeInstance(this);
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();

        Boolean bReturn = true;

        if(oLibBd.EstaApartado(this, sCodigo, db)){
            Double dDinsponible = oLibBd.ApartadoDisponible(this, sCodigo, db);

            // Each rejection returns before db.close is reached; only the passing paths close the
            // database here.
            if(dDinsponible == 0){
                Utilidad.Wait(this, "No tiene candidad disponible de este producto en cuota");
                return false;
            }else if(dDinsponible < dCajas){
                Utilidad.Wait(this, "La cantidad indicada supera la disponible en cuota");
                return false;

            }
        }else{
            bReturn = true;
        }

        db.close();

        return bReturn;
    }
}
