/*
 * Lets the user edit a comment for a client's collection and hands the text back to the calling
 * screen. onCreate reads the client id from the extra "_sCodiclie" and prefills the text box with
 * COBRV_COMENTARIO from the client's first TCOBROS row. Pressing Enter or the save menu item calls
 * returnParams, which returns the text under "sComentario" with RESULT_OK and closes the screen.
 */
package ixmeza.android.gcom.movil;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Cobranza_Comentario extends AppCompatActivity {
	final Utiles Utilidad = new Utiles();
	/**
	 * A static field that returnParams resets to RESULT_OK before each result is set.
	 */
	private static int OK_RESULT_CODE = RESULT_OK;
	private String _sCodiclie = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cobranza_comentario);
        ActionBar actBar = getSupportActionBar();
		actBar.setTitle("Pedidos");
		actBar.setSubtitle("Mensaje Alternativo");
        actBar.setDisplayHomeAsUpEnabled(true);

		SQLiteDatabase db = null;
		Cursor cursorComentario = null;

		try {

			EditText oComentario = (EditText) findViewById(R.id.txtcomentariocob);

			Bundle bundle = this.getIntent().getExtras();
			// Read inside the try block, so missing extras are reported through Utilidad.Wait
			// instead of ending the screen.
			_sCodiclie = bundle.getString("_sCodiclie");

			DatabaseManager.initializeInstance(this.getApplicationContext());
			db = DatabaseManager.getInstance().getReadableDatabase();

			if (db != null) {

				cursorComentario =
						db.rawQuery("SELECT COBRV_COMENTARIO FROM TCOBROS WHERE COBRV_IDCLIENTE=? ",
								new String[] {_sCodiclie});
				// Only the first matching row is used; with no match, the box keeps the layout's
				// initial text.
				if (cursorComentario.moveToFirst()) {
					oComentario.setText(cursorComentario.getString(0));
				}
			} else {

				cursorComentario.close();
				db.close();
				Toast.makeText(getApplicationContext(), "Error de lectura de BD",
						Toast.LENGTH_SHORT).show();
				return;
			}

			cursorComentario.close();
			db.close();

			//Evento en controles
			EditText editTextC = (EditText) findViewById(R.id.txtcomentariocob);
			// The key check ignores the event action, so the first Enter event returns the
			// comment.
			editTextC.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter key returns the comment
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						returnParams();
						return true;
					}
					return false;
				}
			});

		} catch(Exception e) {
			// Any failure during setup is shown as a message that includes the exception text.
			Utilidad.Wait(getApplicationContext(), "Error Comentario(onCreate): " + e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.vista_cobrar_pagos_efectivo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu7_guardar:
				returnParams();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	protected void returnParams() {
		String sComentario = "";
		// Takes the current text from the same box that was prefilled in onCreate.
		sComentario = ((TextView) this.findViewById(R.id.txtcomentariocob)).getText().toString();

		OK_RESULT_CODE = RESULT_OK;
		Intent resultIntent = new Intent();
		resultIntent.putExtra("sComentario", sComentario);
		setResult(OK_RESULT_CODE, resultIntent);
		// Closes the screen, so the caller gets the result intent carrying "sComentario".
		finish();
	}

}
