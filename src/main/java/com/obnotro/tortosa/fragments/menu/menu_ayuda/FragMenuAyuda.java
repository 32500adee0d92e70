/*
 * Shows the help pages as a web app served from the application's second server address, with the
 * user's profile language passed as the idioma query parameter. The WebView runs JavaScript and
 * keeps every followed link inside itself. It answers page requests for location through
 * GeoWebChromeClient, which grants access only when isServerOrigin finds the requesting origin has
 * the server's scheme, host and port. The fragment tells the activity it is showing
 * OPCION_MENU_AYUDA when its view is built, and resets that in onDestroyView.
 */
package com.obnotro.tortosa.fragments.menu.menu_ayuda;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragMenuAyuda extends Fragment {

  private final static String TAG = "ANALYTICS";

  private ActMainFrag mActivity;
  private AppAparcar mAppAparcar;
  private WebView webView;

  private Tracker mTracker;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.frag_ayuda, container, false);

    // Notifica a la activity Main que el fragment activo es el fragment actual:
    mActivity.setActiveView(v);
    // Bloquea o desbloquea el menu lateral:
    mActivity.lockUnlockNavigationDrawer(v);
    // Muestra u oculta el icono de notificación de estancia:
    mActivity.hideShowNotificacionEstanciaIcon(v);
    // Muestra u oculta el icono de notificación de matrícula en estacionamiento:
    mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(v);
    // Oculta el teclado si el usuario toca fuera de la zona de un EditText
    mActivity.hideSoftKeyboardOnTouch(v);


    mAppAparcar.applyFont(getActivity(), v, mAppAparcar.getFontFile());

    //El fragment se ha mostrado correctamente
    mActivity.setFragmentVisible(ActMainFrag.OPCION_MENU_AYUDA);

    webView = (WebView) v.findViewById(R.id.webViewAyuda);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.setWebViewClient(new WebViewClientView());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setGeolocationEnabled(true);
    webView.setWebChromeClient(new GeoWebChromeClient());

    // A new WebView is set up on each view creation, so returning to this screen loads the page
    // again from the start.
    webView.loadUrl(mAppAparcar.getServerIp2() + "/webapp/index.php?idioma=" + mAppAparcar.getPerfilIdioma());

    return v;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Obtenemos la referencia al applicationContext:
    mAppAparcar = (AppAparcar) getActivity().getApplicationContext();

    mActivity = (ActMainFrag) getActivity();

    // Get tracker.
    mTracker = mAppAparcar.getDefaultTracker();
  }

  @Override
  public void onResume() {
    super.onResume();

    Log.i(TAG, "Setting screen name: HELP FRAGMENT");
    mTracker.setScreenName("HELP");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  private class WebViewClientView extends WebViewClient {

    /**
     * Loading the URL here and returning true keeps navigation inside this WebView instead of
     * handing links to another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favico) {
      super.onPageStarted(view, url, favico);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(webView, url);
    }
  }

  public class GeoWebChromeClient extends WebChromeClient {
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // The grant is not retained (third argument false), so each prompt is decided again by
      // isServerOrigin.
      callback.invoke(origin, isServerOrigin(origin), false);
    }
  }

  /**
   * A null origin, application reference or server address yields false, which denies location.
   */
  private boolean isServerOrigin(String origin) {
    if (origin == null || mAppAparcar == null || mAppAparcar.getServerIp2() == null) {
      return false;
    }
    Uri o = Uri.parse(origin);
    Uri s = Uri.parse(mAppAparcar.getServerIp2());
    return o.getScheme() != null && o.getScheme().equalsIgnoreCase(s.getScheme())
        && o.getHost() != null && o.getHost().equalsIgnoreCase(s.getHost())
        && effectivePort(o) == effectivePort(s);
  }

  private static int effectivePort(Uri uri) {
    if (uri.getPort() != -1) {
      return uri.getPort();
    }
    return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();

    mActivity.resetFragmentVisible(ActMainFrag.OPCION_MENU_AYUDA);
  }

}
