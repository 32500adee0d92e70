package com.obnotro.tortosa.menu;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.objects.NavigationDrawer.ItemObj;

import static org.junit.Assert.fail;

/** The menu jobs start logged in with a validated account and reach their screens by the drawer. */
public abstract class MenuTestBase extends AppTestBase {

    /** An account whose e-mail is validated, logged in on this phone; the home screen shows. */
    protected void entrarValidado(String email, String matricula) throws Exception {
        crearUsuario(email, matricula);
        servidor.validarUsuario(email);
        entrar(email);
    }

    /** Opens the drawer with the menu icon and picks the row with this title. */
    protected void menu(String titulo) {
        pulsar(R.id.imgMenu);
        ListView cajon = (ListView) actividad.findViewById(R.id.left_drawer);
        for (int i = 0; i < cajon.getCount(); i++) {
            Object fila = cajon.getItemAtPosition(i);
            if (fila instanceof ItemObj && ((ItemObj) fila).getTitulo().equals(titulo)) {
                elegir(cajon, i, cajon.getAdapter().getView(i, null, cajon));
                return;
            }
        }
        fail("el menú no tiene " + titulo);
    }

    /** The shown row of a list with this text. */
    protected View fila(ListView lista, String texto) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (textosDe(lista.getChildAt(i)).contains(texto)) {
                return lista.getChildAt(i);
            }
        }
        fail("ninguna fila con " + texto);
        return null;
    }

    /** Taps the row of a list with this text, scrolled to if it is not shown. */
    protected void elegir(ListView lista, String texto) {
        for (int i = 0; i < lista.getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            if (textosDe(fila).contains(texto)) {
                lista.setSelection(i);
                asentar();
                View mostrada = lista.getChildAt(i - lista.getFirstVisiblePosition());
                elegir(lista, i, mostrada != null ? mostrada : fila);
                return;
            }
        }
        fail("ninguna fila con " + texto);
    }

    private void elegir(ListView lista, int posicion, View fila) {
        lista.performItemClick(fila, posicion, lista.getItemIdAtPosition(posicion));
        asentar();
    }

    /** The texts of every row of a list, shown or further down. */
    protected String filas(int id) {
        ListView lista = lista(id);
        String texto = "";
        for (int i = 0; i < lista.getCount(); i++) {
            texto += textosDe(lista.getAdapter().getView(i, null, lista));
        }
        return texto;
    }

    /** A finger's tap: down and up on the view (switches toggle on touch, not on click). */
    protected void tocar(int id) {
        View v = vista(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        asentar();
    }

    /** Every text shown by a view and its children. */
    protected static String textosDe(View v) {
        String texto = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texto += textosDe(((ViewGroup) v).getChildAt(i));
        }
        return texto;
    }

    protected ListView lista(int id) {
        return (ListView) vista(id);
    }
}
