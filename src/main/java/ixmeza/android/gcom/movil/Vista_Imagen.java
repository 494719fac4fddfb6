/*
 * Full-screen viewer for one product image with pinch zoom. onCreate reads the product code from
 * the "sCodigo" extra and loads "i<code>.png" from the entrada folder in internal storage, leaving
 * the view empty when the file is missing. Touch events go to a ScaleGestureDetector whose
 * listener multiplies a shared scale factor and applies it to the ImageView. The action bar's up
 * button closes the screen.
 */
package ixmeza.android.gcom.movil;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;

public class Vista_Imagen extends AppCompatActivity {
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Accumulated zoom across gestures, starting at the image's normal size.
     */
    private float mScaleFactor = 1.f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_imagen);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("GCOM");
        actionBar.setSubtitle("Vista Producto");

        Bundle bundle = getIntent().getExtras();
        String Producto= bundle.getString("sCodigo");

        String ruta = getFilesDir() + "/entrada";
        File imagenpro = new File(ruta, "i" + Producto + ".png");
        if (imagenpro.exists()) {
            ImageView img= (ImageView)findViewById(R.id.imageView);
            img.setImageURI(Uri.fromFile(imagenpro));
        }

        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Let the ScaleGestureDetector inspect all events.
        scaleGestureDetector.onTouchEvent(motionEvent);
        // Returning true consumes every touch so the detector keeps receiving the rest of each
        // gesture.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Each callback gives only the change since the last one, so it is multiplied into the
            // running total.
            mScaleFactor *= scaleGestureDetector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            ImageView img = (ImageView) findViewById(R.id.imageView);
            img.setScaleX(mScaleFactor);
            img.setScaleY(mScaleFactor);
            return true;
        }
    }

}
