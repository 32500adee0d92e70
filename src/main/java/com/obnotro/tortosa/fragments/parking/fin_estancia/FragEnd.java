/*
 * Shows the closing ticket for a parking stay: the parking name, the entry time, the elapsed time
 * and the total price in euros. The four values arrive only through the argument constructor and
 * stay in fields. onCreate runs before onCreateView and stores the application object and host
 * activity, which onCreateView then uses for fonts, date formatting and navigation. onResume
 * reports a screen view to the analytics tracker. The back arrow loads the start fragment, and the
 * close label finishes the whole activity.
 */
package com.obnotro.tortosa.fragments.parking.fin_estancia;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

public class FragEnd extends Fragment {
    private ActMainFrag mActivity;

    private String mstrParking;
    private Date mdatEntrada;
    private Date mdatSalida;
    private BigDecimal mdecPrecio;

    private AppAparcar mAppAparcar;

    private static final String TAG = "ANALYTICS";
    private Tracker mTracker;

    public FragEnd() {
    }

    /**
     * This is the only way the ticket data is supplied; the no-argument constructor leaves all
     * four fields null, and onCreateView tests the entry date for that case.
     */
    public FragEnd(String _strParking, Date _datEntrada, Date _datSalida, BigDecimal _decPrecio){
        mstrParking = _strParking;
        mdatEntrada = _datEntrada;
        mdatSalida = _datSalida;
        mdecPrecio = _decPrecio;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData) {
        // Recreated by the system without its data: nothing to show.
        if (mdatEntrada == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.frag_end, container, false);

        // marcar la vista activa
        ((ActMainFrag) getActivity()).setActiveView(view);

        // bloquear o desbloquear el menú lateral según la vista
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(view);

        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);

        // ocultar el teclado cuando el foco no es de un EditText
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(view);

        // cambiar la fuente de la vista
        mAppAparcar.applyFont(this.getActivity(), view, mAppAparcar.getFontFile());

        // flecha de navegación
        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        // The back arrow replaces this ticket with a new start fragment, while the close label
        // below ends the activity itself.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
            }
        });

        ((TextView) view.findViewById(R.id.TiquetParkingDescripcion)).setText(mstrParking);

        ((TextView) view.findViewById(R.id.TiquetEntrada)).setText(mAppAparcar.dateToString(mdatEntrada, "HH:mm:ss") + " h");
        ((TextView) view.findViewById(R.id.TiquetTiempo)).setText(mAppAparcar.tiempoTranscurrido(mdatEntrada, mdatSalida) + " h");
        ((TextView) view.findViewById(R.id.TiquetTotalPagar)).setText(new DecimalFormat("#,##0.00").format(mdecPrecio)+" \u20ac");

        ((TextView) view.findViewById(R.id.TiquetCerrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finalizamos la activity actual
                getActivity().finish();
            }
        });


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This is set here because onCreateView calls applyFont and dateToString on it, and the
        // fragment lifecycle runs onCreate before onCreateView.
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = ((ActMainFrag) getActivity());

        // obtenemos el tracker de la aplicacion para enviar los datos de google analytics
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume(){
        super.onResume();

        Log.i(TAG, "Setting screen name: " + "TICKET STAY FRAGMENT");
        // The screen name is set on the tracker before the hit is built, so the sent screen view
        // carries "TICKET STAY"; the logged text differs from the name sent.
        mTracker.setScreenName("TICKET STAY");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
