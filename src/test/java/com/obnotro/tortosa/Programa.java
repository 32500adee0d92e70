package com.obnotro.tortosa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program (README: "Run the program"): the launcher intent with the permissions granted
 * and the parking server replacement running; prints the texts of the screen it settles on and
 * writes the picture of its windows to target/pantalla.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Programa extends AppTestBase {

    @Test
    public void arrancar() throws Exception {
        iniciar();
        pasar(3000);
        System.out.println("---- " + pantalla().getClass().getSimpleName() + "\n" + textos() + "----");

        // Every window, the activity first and the popups and dialogs over it.
        View decor = actividad.getWindow().getDecorView();
        // The picture takes the activity window's size, so any part of a popup outside it is cut
        // off.
        Bitmap imagen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(imagen);
        // Windows are drawn in the order the list gives, so each one paints over those before it.
        for (String nombre : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View raiz = WindowManagerGlobal.getInstance().getRootView(nombre);
            int[] donde = new int[2];
            // Each root draws at 0,0 of its own, so the canvas is moved to where the window sits
            // on the screen.
            raiz.getLocationOnScreen(donde);
            // Save and restore keep one window's offset from adding to the next one's.
            lienzo.save();
            lienzo.translate(donde[0], donde[1]);
            raiz.draw(lienzo);
            lienzo.restore();
        }
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "pantalla.png"))) {
            // PNG is lossless; the quality of 100 does not change it.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
