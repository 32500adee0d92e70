/*
 * Shows one legal text, chosen by the TextoLegal value given to the two-argument constructor, with
 * its body taken from the ItemTextoLegal given alongside it. onCreate caches the application and
 * the host activity, and onCreateView then uses them to register the view with the activity and
 * apply the app font. onResume reports a screen view to the analytics tracker. The back image pops
 * the fragment back stack.
 */
package com.obnotro.tortosa.fragments.menu.menu_ajustes;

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
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.TextoLegal.ItemTextoLegal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragTextosLegales extends Fragment {

  private static final String TAG = "ANALYTICS";
  private AppAparcar mAppAparcar;
  private ActMainFrag mActivity;
  private ItemTextoLegal mItemTextoLegal;
  private TextoLegal mTextoLegal;
  private Tracker mTracker;

  /**
   * Selects what onCreateView fills in; each handled case sets the title from a string resource
   * and the body from the matching ItemTextoLegal getter.
   */
  enum TextoLegal {
    POLITICA_PRIVACIDAD, COOKIES, CONDICIONES_USO
  }


  public FragTextosLegales() {
  }

  /**
   * The framework re-creates fragments through the no-argument constructor, so both fields are
   * only set when built directly with this constructor.
   */
  public FragTextosLegales(TextoLegal textoLegal, ItemTextoLegal itemTextoLegal) {
    this.mTextoLegal = textoLegal;
    this.mItemTextoLegal = itemTextoLegal;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Recreated by the system without its data: nothing to show.
    if (mTextoLegal == null) {
      return null;
    }

    View v = inflater.inflate(R.layout.frag_textos_legales, container, false);

    // mActivity is set in onCreate, which the framework runs before onCreateView, so it is
    // non-null here.
    mActivity.setActiveView(v);
    mActivity.lockUnlockNavigationDrawer(v);
    mActivity.hideShowNotificacionEstanciaIcon(v);
    mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(v);
    mActivity.hideSoftKeyboardOnTouch(v);

    mAppAparcar.applyFont(getActivity(), v, mAppAparcar.getFontFile());

    ImageView imBack = (ImageView) v.findViewById(R.id.imgBack);
    imBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getFragmentManager().popBackStack();
      }
    });

    // For the two filled cases mItemTextoLegal must be non-null, since its getter supplies the
    // body text.
    switch (mTextoLegal) {

      case POLITICA_PRIVACIDAD:
        TextView titulo = (TextView) v.findViewById(R.id.TextosLegalesTitulo);
        titulo.setText(getResources().getString(R.string.politicaDePrivacidad));

        TextView texto = (TextView) v.findViewById(R.id.TextosLegalesTexto);
        texto.setText(mItemTextoLegal.getPoliticaPrivacidad());
        break;

      case COOKIES:

        break;

      case CONDICIONES_USO:
        TextView tit = (TextView) v.findViewById(R.id.TextosLegalesTitulo);
        tit.setText(getResources().getString(R.string.condicionesDeUso));

        TextView tex = (TextView) v.findViewById(R.id.TextosLegalesTexto);
        tex.setText(mItemTextoLegal.getCondicionesUso());
        break;
    }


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

  /**
   * Runs on every resume, so coming back to this screen from the back stack sends another
   * screen-view hit.
   */
  @Override
  public void onResume() {
    super.onResume();

    Log.i(TAG, "Setting screen name: LEGAL TEXTS FRAGMENT");
    mTracker.setScreenName("LEGAL TEXTS");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
}
