/*
 * Shows the end-of-stay ticket for a blue-zone parking stay. The values come from the constructor,
 * or from saved state in onCreate, and onCreateView writes them into the frag_end layout, showing
 * or hiding the promotion block and the electric-vehicle rows. Buttons return to the start
 * fragment, finish the activity, or open a confirmation dialog that mails the ticket through
 * CnnSendTicket, whose result arrives in setOnSendTicketListener. onCreate must run before
 * onCreateView because it sets mAppAparcar and mActivity, which the view code and every click
 * handler use. onResume reports a screen view to the analytics tracker.
 */
package com.obnotro.tortosa.fragments.zona_azul.fin_estancia;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnSendTicket;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragZonaAzulEnd extends Fragment {

    /**
     * Both are set in onCreate from getActivity(); onCreateView, the click handlers and the
     * send-ticket listener read them, so they are null until onCreate has run.
     */
    private AppAparcar mAppAparcar;
    private ActMainFrag mActivity;

    // Parámetros
    private int mintId;
    /**
     * Passed as the ticket id in the sendTicket call when the user asks for the ticket by mail.
     */
    private String mstrParking;
    private Date mdatEntrada;
    private Date mdatSalida;
    /**
     * onCreateView shows only mdecTotalSinDescuento (price before promotions) and mdecTotalEuros
     * (amount to pay); mdecTotal and mdecTotalPuntos are only kept here and carried through the
     * saved-state Bundle.
     */
    private BigDecimal mdecTotal;
    private BigDecimal mdecTotalEuros;
    private BigDecimal mdecTotalPuntos;
    private BigDecimal mdecTotalSinDescuento;
    /**
     * After a system rebuild this empty initial list is what remains, which makes onCreateView
     * hide the promotion block.
     */
    private ArrayList<InformacionPromocion> mlistPromociones = new ArrayList<>();
    private String mstrMatricula;
    private String mstrCiudad;

    /**
     * The consumption and charging-time strings are displayed only when mblnElectrico is true;
     * otherwise their rows are hidden.
     */
    private boolean mblnElectrico;
    private String mstrConsumo;
    private String mstrTiempoCarga;

    // Lista de items
    private ItemPromocionAdapter adapter;

    // App Analytics
    private Tracker mTracker;
    private static final String TAG = "ANALYTICS";
    /**
     * Passed as the third argument of sendTicket for this blue-zone ticket.
     */
    private final int FILTRO_ZONA_AZUL = 2;

    /**
     * Public no-arg constructor the framework calls when it recreates the fragment; the fields are
     * then filled from the Bundle in onCreate.
     */
    public FragZonaAzulEnd() {
    }

    /**
     * All state arrives through this constructor; onSaveInstanceState keeps it, except the
     * promotion list, for a fragment rebuilt by the system through the no-arg constructor.
     */
    public FragZonaAzulEnd(int pintId, String pstrParking, Date pdatEntrada, Date pdatSalida, BigDecimal pdecTotal, BigDecimal pdecTotalEuros,
                           BigDecimal pdecTotalPuntos, BigDecimal pdecTotalSinDescuento, ArrayList<InformacionPromocion> plistPromociones,
                           String pstrMatricula, String pstrCiudad, boolean pblnElectrico, String pstrConsumo, String pstrTiempoCarga){
        mintId = pintId;
        mstrParking = pstrParking;
        mdatEntrada = pdatEntrada;
        mdatSalida = pdatSalida;
        mdecTotal = pdecTotal;
        mdecTotalEuros = pdecTotalEuros;
        mdecTotalPuntos = pdecTotalPuntos;
        mdecTotalSinDescuento = pdecTotalSinDescuento;
        mstrMatricula = pstrMatricula;
        mstrCiudad = pstrCiudad;

        // Electricos
        mblnElectrico = pblnElectrico;
        mstrConsumo = pstrConsumo;
        mstrTiempoCarga = pstrTiempoCarga;

        // A null list is replaced by an empty one, so the later size checks and loops see zero
        // items instead of failing.
        if(plistPromociones != null)
            mlistPromociones = plistPromociones;
        else
            mlistPromociones = new ArrayList<>();
    }

    /**
     * Fills the ticket from the fields, which onCreate has already restored if needed, attaches
     * the listeners, and then shows or hides the promotion and electric sections. Entry is shown
     * as the HH:mm time plus "h", then the dd/MM/yy date. Both euro amounts use DecimalFormat
     * "#,##0.00" with default-locale symbols, so 1234.5 gets two decimals and a grouping
     * separator, for example "1.234,50" under a Spanish locale.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Obtenemos el layout para activarlo
        View v = inflater.inflate(R.layout.frag_end, container, false);

        // Indicar vista activa
        ((ActMainFrag) this.getActivity()).setActiveView(v);

        // Bloquear/desbloquear navigation drawer
        ((ActMainFrag) this.getActivity()).lockUnlockNavigationDrawer(v);

        // NOTIFICACION ESTANCIA
        ((ActMainFrag) this.getActivity()).hideShowNotificacionEstanciaIcon(v);
        // NOTIFICACION MATRICULA ESTACIONAMIENTO PROHIBIDO
        ((ActMainFrag) this.getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(v);

        // Eliminar teclado al tocar el fragment
        ((ActMainFrag) this.getActivity()).hideSoftKeyboardOnTouch(v);

        // Aplicar fuente
        ((AppAparcar) this.getActivity().getApplication()).applyFont(this.getActivity(), v, ((AppAparcar) this.getActivity().getApplication()).getFontFile());

        // Volver al inicio
        ImageView ivBackBtn = (ImageView) v.findViewById(R.id.imgBack);
        ivBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Loads a new FragInicio for the start layout; the same call follows a successful
                // mail send.
                mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
            }
        });

/******************************************************************************************/
/********************************* CARGAR FRAGMENT ****************************************/
/******************************************************************************************/

        ((TextView) v.findViewById(R.id.TiquetParkingDescripcion)).setText(mstrParking);
        ((TextView) v.findViewById(R.id.TiquetCiudad)).setText(mstrCiudad);
        // Hora y fecha entrada
        ((TextView) v.findViewById(R.id.TiquetEntrada)).setText(mAppAparcar.dateToString(mdatEntrada, "HH:mm") + "h   " +
                mAppAparcar.dateToString(mdatEntrada, "dd/MM/yy"));
        // Horas  y minutos estancia
        // Tiempo Transcurrido
        ((TextView) v.findViewById(R.id.TiquetTiempo)).setText(mAppAparcar.tiempoTranscurrido(mdatEntrada, mdatSalida) + "h");
        // Matricula
        ((TextView) v.findViewById(R.id.TiquetMatricula)).setText(mstrMatricula);
        // Importe sin promoción
        DecimalFormat df = new DecimalFormat("#,##0.00");
        ((TextView) v.findViewById(R.id.TiquetParkingEstanciaPrecio)).setText(" " + df.format(mdecTotalSinDescuento) + " €");
        // Total a pagar importe con promoción
        ((TextView) v.findViewById(R.id.TiquetTotalPagar)).setText(" " + df.format(mdecTotalEuros) + " €");

/******************************************************************************************/
/**************************** CIERRE / ENVIO POR MAIL *************************************/
/******************************************************************************************/

        // Cerrar la aplicación
        ((TextView) v.findViewById(R.id.TiquetCerrar)).setOnClickListener(new View.OnClickListener() {
            // Finishes the host activity itself, not only this fragment.
            public void onClick(View view) {
                FragZonaAzulEnd.this.getActivity().finish();
            }
        });

        // Enviar por mail
        ((TextView) v.findViewById(R.id.TiquetEnviarPorCorreo)).setOnClickListener(new View.OnClickListener() {

            // Nothing is sent until the Sí button is tapped; the cross only closes this dialog.
            public void onClick(View view) {
                final Dialog dialog = new Dialog(FragZonaAzulEnd.this.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Inflate
                LayoutInflater inflater = (LayoutInflater) FragZonaAzulEnd.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent; the view is attached later by setContentView.
                View dialogLayout = inflater.inflate(R.layout.custom_dialog_si_no, null, false);

                // A tap outside does not close the dialog, so it closes only through Sí, the cross
                // or the back key.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                dialog.setContentView(dialogLayout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // After show() the window is resized to full screen width and content height, and
                // the transparent background leaves only the inflated layout visible.
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                dialog.getWindow().setLayout(lp.width, lp.height);

                ((ImageView) dialog.findViewById(R.id.alert_image)).setImageResource(R.drawable.ic_send_email);
                ((TextView)dialog.findViewById(R.id.alert_title)).setText(R.string.ticketConfirmarTitulo);
                ((TextView)dialog.findViewById(R.id.alert_text)).setText(R.string.ticketConfirmarTextoUno);

                Button button = (Button) dialog.findViewById(R.id.dialogButtonSI);
                button.setText(R.string.siMayus);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Enviar mail
                        try {

                            // The progress dialog is shown first, then the confirmation is closed,
                            // then the request starts with the login token, mintId and
                            // FILTRO_ZONA_AZUL. setOnSendTicketListener later hides the progress
                            // dialog on both success and error.
                            mActivity.showProgressDialog(getResources().getString(R.string.enviandoTiquetPorMail));
                            // Cerramos el dialog
                            dialog.dismiss();
                            // Llamada a la clase de conexion
                            new CnnSendTicket(mActivity, setOnSendTicketListener).sendTicket(mAppAparcar.getLoginTokenUsuario(), mintId, FILTRO_ZONA_AZUL);
                        } catch (Exception e) {
                            // An exception while starting the send is printed and not reported to
                            // the user.
                            e.printStackTrace();
                        }
                    }
                });

                ((ImageView) dialog.findViewById(R.id.ivCross)).setOnClickListener(new View.OnClickListener() {
                    // Closing with the cross sends nothing and leaves the ticket on screen.
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        /**************************** PINTAR CAMPOS DE ELECTRICOS *************************************/
        TextView tvConsumoElectrico = (TextView)v.findViewById(R.id.TiquetConsumoElectrico);
        // These views are filled or hidden at the end of this method, depending on mblnElectrico.
        TextView tvTiempoRecargaElectrico = (TextView)v.findViewById(R.id.TiquetTiempoRecarga);
        TableRow rowConsumo = (TableRow)v.findViewById(R.id.rowConsumo);
        TableRow rowTiempo = (TableRow)v.findViewById(R.id.rowTiempoRecarga);

        /**************************** PINTAR CAMPOS DE PROMOS *************************************/
        final LinearLayout layout_promos = (LinearLayout)v.findViewById(R.id.layoutPromos);

        // The promotion block appears only when there is at least one promotion.
        if(mlistPromociones != null && mlistPromociones.size() > 0){
            layout_promos.setVisibility(LinearLayout.VISIBLE);

            // The discounts are summed as doubles. For example, 0.50 and 1.25 give 1.75, shown as
            // "-1.75€". String.format follows the default locale, so it is "-1,75€" under a
            // Spanish one.
            Double Total_Promociones = 0.0;
            for(int i = 0; i < mlistPromociones.size(); i++){
                Total_Promociones += mlistPromociones.get(i).getImporte().doubleValue();
            }
            ((TextView)v.findViewById(R.id.TiquetParkingPromocionPrecio)).setText("-" + String.format("%.2f", Total_Promociones) + "€");

            ((TextView)v.findViewById(R.id.tvVerPromos)).setOnClickListener(new View.OnClickListener() {
                // The link gets a listener only inside this branch, so the list dialog is never
                // opened for an empty list.
                @Override
                public void onClick(View v) {
                    verLayoutPromociones();
                }
            });
        }else{
            // GONE removes the block from the layout, so it takes no space.
            layout_promos.setVisibility(LinearLayout.GONE);
        }

        // Electric rows show the raw strings unchanged; otherwise GONE removes both rows entirely.
        if(mblnElectrico) {
            rowConsumo.setVisibility(TableRow.VISIBLE);
            rowTiempo.setVisibility(TableRow.VISIBLE);

            tvConsumoElectrico.setText(mstrConsumo);
            tvTiempoRecargaElectrico.setText(mstrTiempoCarga);
        }else {
            rowConsumo.setVisibility(TableRow.GONE);
            rowTiempo.setVisibility(TableRow.GONE);
        }

        return v;
    }

/******************************************************************************************/
/********************************* LISTENERS **********************************************/
/******************************************************************************************/

    // Enviar ticket
    CnnSendTicket.OnSendTicketListener setOnSendTicketListener = new CnnSendTicket.OnSendTicketListener() {
        // Result of CnnSendTicket. intError 0 returns to the start screen; any other value shows
        // an error dialog and leaves the ticket up, so the user can try again.
        @Override
        public void OnSendTicket(int intError) {
            try {
                // Hidden before either branch, so the progress indicator does not stay over the
                // error dialog or the next fragment.
                mActivity.hideProgressDialog();

                if(intError != 0){
                    // Error al enviar el tiquet por correo
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    // Inflate
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Single-button dialog that shows the generic error title and the mail-ticket
                    // error text.
                    View dialogLayout = inflater.inflate(R.layout.custom_dialog_ok, null, false);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    dialog.setContentView(dialogLayout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    dialog.getWindow().setLayout(lp.width, lp.height);

                    ((TextView)dialog.findViewById(R.id.alert_title)).setText(R.string.error);
                    ((TextView)dialog.findViewById(R.id.alert_text)).setText(R.string.errorCorreoTiquet);

                    Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    button.setText(R.string.button_ok);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }else{

                    // Success replaces this screen with a fresh start fragment.
                    mActivity.loadFragment(new FragInicio(ActMainFrag.OPEN_LAYOUT_INICIO), true);
                }
            } catch (Exception e) {
                // Any exception while showing the result is printed and swallowed.
                e.printStackTrace();
            }
        }
    };

    // Ver promociones
    public void verLayoutPromociones(){
        // Lists the promotions in a dialog. It is reached only from the tvVerPromos link, which is
        // wired only when mlistPromociones is non-empty.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflate
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.custom_dialog_promos, null, false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(lp.width, lp.height);

        ((TextView) dialog.findViewById(R.id.alert_title)).setText(R.string.promociones);
        ListView listPromotions = (ListView) dialog.findViewById(R.id.listPromotions);
        // Rows are display-only.
        listPromotions.setClickable(false);
        // A new adapter is made each time the dialog opens and kept in the adapter field; it
        // receives the same list object.
        adapter = new ItemPromocionAdapter(getActivity(), mlistPromociones);
        listPromotions.setAdapter(adapter);

        Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
        button.setText(R.string.button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cerramos el dialog
                dialog.dismiss();
            }
        });
    }

/******************************************************************************************/
/********************************* FRAGMENT ACTIONS ***************************************/
/******************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a first creation savedInstanceState is null and the constructor's values stand.
        // Otherwise each key read here must match the key written in onSaveInstanceState exactly.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mintId = savedInstanceState.getInt("id");
            mstrParking = savedInstanceState.getString("parking");
            mdatEntrada = (Date) savedInstanceState.getSerializable("entrada");
            mdatSalida = (Date) savedInstanceState.getSerializable("salida");
            mdecTotal = (BigDecimal) savedInstanceState.getSerializable("total");
            mdecTotalEuros = (BigDecimal) savedInstanceState.getSerializable("totalEuros");
            mdecTotalPuntos = (BigDecimal) savedInstanceState.getSerializable("totalPuntos");
            mdecTotalSinDescuento = (BigDecimal) savedInstanceState.getSerializable("totalSinDescuento");
            mstrMatricula = savedInstanceState.getString("matricula");
            mstrCiudad = savedInstanceState.getString("ciudad");
            mblnElectrico = savedInstanceState.getBoolean("electrico");
            mstrConsumo = savedInstanceState.getString("consumo");
            mstrTiempoCarga = savedInstanceState.getString("tiempoCarga");
        }
        // Runs for both first creation and recreation, so the application, activity and tracker
        // are bound before onCreateView.
        mAppAparcar = (AppAparcar) this.getActivity().getApplicationContext();
        mActivity = (ActMainFrag)getActivity();
        // Clears any progress dialog left showing on the activity when this fragment is created.
        mActivity.hideProgressDialog();

        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every key written here is read back in onCreate, so a renamed or added field must change
        // in both places. Dates and BigDecimals are stored as Serializable.
        outState.putInt("id", mintId);
        outState.putString("parking", mstrParking);
        outState.putSerializable("entrada", mdatEntrada);
        outState.putSerializable("salida", mdatSalida);
        outState.putSerializable("total", mdecTotal);
        outState.putSerializable("totalEuros", mdecTotalEuros);
        outState.putSerializable("totalPuntos", mdecTotalPuntos);
        outState.putSerializable("totalSinDescuento", mdecTotalSinDescuento);
        outState.putString("matricula", mstrMatricula);
        outState.putString("ciudad", mstrCiudad);
        outState.putBoolean("electrico", mblnElectrico);
        outState.putString("consumo", mstrConsumo);
        outState.putString("tiempoCarga", mstrTiempoCarga);
    }

    @Override
    public void onResume(){
        super.onResume();

        // A screen-view hit named "END STAY" is sent on every resume, including returns from the
        // background, using the tracker set in onCreate.
        Log.i(TAG, "Setting screen name: END STAY FRAGMENT");
        mTracker.setScreenName("END STAY");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
