/*
 * Shows a card payment gateway inside a WebView, posting the logged-in user's token, and reacts to
 * the pages it reaches. When a page under the banking URL followed by pagoTarjeta finishes
 * loading, the card is checked with CnnGetTarjetaValida; the Modo chosen at construction decides
 * which credentials that check sends and what follows a valid card. In edit mode a valid card sets
 * the card state and the stored QR codes are refilled through CnnGetQrs when fewer than the buffer
 * size remain; in registration mode the user is sent to the login screen. A progress dialog covers
 * each page load and is hidden by the branch that ends the flow. A SHA-1 hex helper is also
 * provided.
 */
package com.obnotro.tortosa.fragments.registro;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetQrs;
import com.obnotro.tortosa.connections.CnnGetTarjetaValida;
import com.obnotro.tortosa.dao.DAO;
import com.obnotro.tortosa.fragments.login.FragLogin;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Qr.ItemQr;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class FragAddCreditCard extends Fragment {
    private static final String TAG = "ANALYTICS";

    /**
     * REGISTRO checks the card with the email and password given to the constructor; EDICION uses
     * the stored login token and, on success, refreshes QR codes.
     */
    public enum Modo {REGISTRO, EDICION}

    private ActMainFrag mActivity;
    private AppAparcar mAppAparcar;
    private Tracker mTracker;

    private Modo menmModo;
    private String mstrEmail;
    private String mstrPassword;

    private WebView mWebView;

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so the output is twice the
     * input length. Example: byte 0xAF is -81 in Java; >>> works on the sign-extended int
     * 0xFFFFFFAF, shifting gives 0x0FFFFFFA, and the mask leaves 10, written 'a'; the low nibble
     * 15 becomes 'f'.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();

        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Encodes the text as ISO-8859-1 before hashing, so characters outside that set are replaced
     * and alter the hash; returns the 40-character hex form of the 20-byte digest.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    public FragAddCreditCard() {
    }

    /**
     * Mode and credentials are kept only in fields, not in the arguments bundle; an instance made
     * with the no-arg constructor has a null mode, and onCreateView then returns no view.
     */
    public FragAddCreditCard(Modo modo, String email, String password) {
        menmModo = modo;
        mstrEmail = email;
        mstrPassword = password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();

        // Obtain the shared Tracker instance.
        mTracker = mAppAparcar.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Analytics
        Log.i(TAG, "Setting screen name: " + "ADD CREDIT CARD FRAGMENT");
        mTracker.setScreenName("ADD CREDIT CARD");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Recreated by the system without its data: nothing to show.
        if (menmModo == null) {
            return null;
        }

        View mView = inflater.inflate(R.layout.frag_addcreditcard, container, false);

        ((ActMainFrag) getActivity()).setActiveView(mView);
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(mView);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(mView);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(mView);
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(mView);
        ((AppAparcar) getActivity().getApplication()).applyFont(getActivity(), mView, ((AppAparcar) getActivity().getApplication()).getFontFile());

        // Botón Atrás
        ImageView mImageView = (ImageView) mView.findViewById(R.id.imgBack);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack, whatever page the gateway has
                // loaded.
                getFragmentManager().popBackStack();
            }
        });

        // Mostrar vista de la pasarela
        mostrarFormularioPasarelaPago(mView);

        return mView;
    }

    /**
     * Carga la pasarela de pago en el WebView, enviando el token del usuario como parámetro POST.
     */
    private void mostrarFormularioPasarelaPago(View mView) {

        Log.d("AddCreditCar", "strDsMerchantMerchantData: " + (menmModo == Modo.EDICION ? "token:***" : "email:" + String.format("%03d", mstrEmail.length()) + mstrEmail + "***"));

        //******** Poner el token como parámetro POST
        String stPost = "";
        // If encoding fails, stPost stays empty and the gateway is still loaded with an empty POST
        // body.
        try {
            stPost = "token=" + URLEncoder.encode(mAppAparcar.getLoginTokenUsuario(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("creditcard", "token=***");

        mWebView = (WebView) mView.findViewById(R.id.webView);
        // The custom client keeps navigation inside this WebView and drives the progress dialog
        // and the card check.
        mWebView.setWebViewClient(new WebViewClientView());
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // JavaScript and DOM storage are switched on for the gateway's pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.WHITE);

        // stPost is already URL-encoded and holds only ASCII, so getBytes with the default charset
        // yields the same bytes.
        mWebView.postUrl("https://0012dev.payments.example/ws/adon_test", stPost.getBytes());

        // Mostrar progressbar
        mActivity.showProgressDialog(getResources().getString(R.string.cargando));
    }

    /**
     * Hides the page while any page loads, shows it once loaded, and uses the finished URL to
     * detect the end of the flow or the card page.
     */
    private class WebViewClientView extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true stops the system from
            // opening it elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each new page hides the WebView and shows the progress dialog until onPageFinished.
            mWebView.setVisibility(View.GONE);
            mActivity.showProgressDialog(getResources().getString(R.string.cargando));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(mWebView, url);
            Log.i("* PAGE FINISHED", url);

            // Terminado procesado tarjeta
            if (url.contains("ws/adon_blank")) {
                // A finished URL containing ws/adon_blank ends card processing: the page stays
                // hidden and the activity's back handling leaves this screen; this test comes
                // before the card-page test.
                mWebView.setVisibility(View.GONE);
                mActivity.onBackPressed();

            } else {
                // Ocultar progressbar
                mActivity.hideProgressDialog();

                // Mostrar web
                mWebView.setVisibility(View.VISIBLE);

                // Llamar a checktarjetavalida
                if (url.startsWith(mAppAparcar.getUrlPasarelaBancaria() + "pagoTarjeta")) {

                    // In edit mode the token is sent with an empty email and password; in
                    // registration the token is empty and the constructor's email and password are
                    // sent.
                    CnnGetTarjetaValida mCnnGetTarjetaValida = new CnnGetTarjetaValida(view.getContext(), setOnGetTarjetaValidaListener);

                    if (menmModo == Modo.EDICION) {
                        mCnnGetTarjetaValida.getTarjetaValida(mAppAparcar.getLoginTokenUsuario(), "", "");
                    } else {
                        mCnnGetTarjetaValida.getTarjetaValida("", mstrEmail, mstrPassword);
                    }
                }
            }
        }
    }

    CnnGetTarjetaValida.OnGetTarjetaValidaListener setOnGetTarjetaValidaListener = new CnnGetTarjetaValida.OnGetTarjetaValidaListener() {
        @Override
        public void OnGetTarjetaValida(int intRes, boolean blnTarjetaValida) {
            // Only result 0 together with a valid card counts as success; result 0 with an invalid
            // card falls to the final branch.
            if (intRes == 0 && blnTarjetaValida) {
                if (menmModo == Modo.EDICION) {

                    // Actualizar variable de estado de la tarjeta
                    mAppAparcar.setEstadoTarjeta(true);

                    // Comprobar Qrs cargados
                    DAO dao = new DAO(mActivity);
                    dao.openDB();
                    // Example: with a buffer of 10 and 4 QR codes stored, 4 < 10, so QR codes are
                    // requested and the screen is left in OnGetQrs; with 10 stored, nothing is
                    // requested and the screen is popped here.
                    int intNumQRs = dao.Qr().getNumQRs();
                    dao.closeDB();

                    // Llamada Obtención de QRs
                    if (intNumQRs < mAppAparcar.getBufferQr()) {
                        new CnnGetQrs(getActivity(), setOnGetQrsListener).getQrs(mAppAparcar.getLoginTokenUsuario(), mAppAparcar.getImei(), mAppAparcar.getBufferQr());
                    } else {
                        mActivity.hideProgressDialog();
                        // Volver atrás
                        getFragmentManager().popBackStack();
                    }

                } else {
                    // Ocultar progress bar
                    mActivity.hideProgressDialog();

                    // Ir al login
                    mActivity.clearStack();
                    // Registration ends by clearing the back stack and replacing the content with
                    // the login screen.
                    mActivity.showNormalReplaceFragment(new FragLogin(0), null);
                }
            } else if (intRes == 9) { // Usuario bloqueado
                mActivity.hideProgressDialog();
                ((ActMainFrag) (getActivity())).
                        hideProgressDialog();

                // Blocked user: only an error dialog is shown, and the WebView keeps its current
                // page.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.custom_dialog_ok, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(v);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView t = (TextView) dialog.findViewById(R.id.alert_title);
                t.setText(R.string.error);

                TextView message = (TextView) dialog.findViewById(R.id.alert_text);
                message.setText(R.string.errorUsuarioBloqueado);

                Button mButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                mButton.setText(R.string.button_ok);

                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

            } else {
                // Ocultar progress bar
                mActivity.hideProgressDialog();
                ((ActMainFrag) (getActivity())).
                        hideProgressDialog();

                // Mostrar mensaje
                final Dialog dialog = new Dialog(getActivity());
                // Reached for any non-zero result other than 9, and for result 0 with an invalid
                // card.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.custom_dialog_ok, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(v);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView t = (TextView) dialog.findViewById(R.id.alert_title);
                t.setText(R.string.error);

                TextView message = (TextView) dialog.findViewById(R.id.alert_text);
                message.setText(R.string.tarjetaNoValida);

                Button mButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                mButton.setText(R.string.button_ok);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // OK reloads the gateway form by posting the token again, so another card
                        // can be entered, and then closes the dialog.
                        mostrarFormularioPasarelaPago(getView());
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    CnnGetQrs.OnGetQrsListener setOnGetQrsListener = new CnnGetQrs.OnGetQrsListener() {
        @Override
        public void OnGetQrs(int intRes, ArrayList<ItemQr> mListQrs) {

            // Si correcto. Insertar los qrs en BBDD
            if (intRes == 0) {
                DAO dao = new DAO(getActivity());
                dao.openDB();
                // All stored QR codes are deleted before the received list is inserted, so the
                // stored set is replaced rather than added to.
                dao.Qr().deleteQrs();
                for (int i = 0; i < mListQrs.size(); i++) {
                    dao.Qr().setQr(mListQrs.get(i));
                }
                dao.closeDB();

                // Si error de usuario bloqueado mostrar diálogo
            } else if (intRes == 9) {

                // A blocked user gets the same dialog as in the card check; any other non-zero
                // code shows nothing.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater.inflate(R.layout.custom_dialog_ok, null, false);

                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(R.string.error);
                dialog.show();

                dialog.setContentView(v);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView t = (TextView) dialog.findViewById(R.id.alert_title);
                t.setText(R.string.error);

                TextView message = (TextView) dialog.findViewById(R.id.alert_text);
                message.setText(R.string.errorUsuarioBloqueado);

                Button mButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                mButton.setText(R.string.button_ok);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

            }

            // Ocultar progressbar y volver atrás
            mActivity.hideProgressDialog();
            // Reached for every result code: the progress dialog is hidden and the screen popped,
            // even while the blocked-user dialog is open.
            getFragmentManager().popBackStack();
        }
    };

}
