/*
 * Confirmation screen shown after a fine is paid; the data screen opens it on result code 0. It
 * needs nothing passed in. onCreate caches the application object, the host activity and the
 * tracker before onCreateView and onResume use them. Besides the back arrow, its one button
 * returns to the fine entry screen so another fine can be handled.
 */
package com.obnotro.tortosa.fragments.zona_azul.sancion;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Has only the implicit default constructor, so the system can recreate it without any extra
 * state.
 */
@SuppressLint({ "ValidFragment", "SdCardPath" })
public class FragZonaAzulSancionResultado extends Fragment {

	private AppAparcar mAppAparcar;
	private ActMainFrag mActivity;
	
	// OBTAIN THE DEFAULT APP TRACKER (GOOGLE ANALYTICS)
	private Tracker mTracker;
	private static final String TAG = "ANALYTICS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These fields must be set here, before onCreateView runs the shared setup and onResume
		// uses the tracker.
		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		mActivity = (ActMainFrag) getActivity();
		mTracker = mAppAparcar.getDefaultTracker();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;

		v = inflater.inflate(R.layout.frag_zona_azul_sancion_resultado, container, false);
		
		// Shared activity setup for the new view, in the same order as the other fine screens.
		mActivity.setActiveView(v);
		mActivity.lockUnlockNavigationDrawer(v);
		mActivity.hideShowNotificacionEstanciaIcon(v);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(v);
		mActivity.hideSoftKeyboardOnTouch(v);
		mAppAparcar.applyFont(getActivity(), v, mAppAparcar.getFontFile());

		// --------------------------------------------------------------------------------------------------------------------------------------//
		// **************************************************************************************************************************************//
		// IMAGEN VOLVER
		// **************************************************************************************************************************************//
		// --------------------------------------------------------------------------------------------------------------------------------------//
		ImageView mImgBack = (ImageView) v.findViewById(R.id.imgBack);
		mImgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes this screen by popping the back stack.
				getFragmentManager().popBackStack();
			}
		});

		// --------------------------------------------------------------------------------------------------------------------------------------//
		// **************************************************************************************************************************************//
		// BOTÓN ESCANEAR OTRO CÓDIGO DE BARRAS
		// **************************************************************************************************************************************//
		// --------------------------------------------------------------------------------------------------------------------------------------//
		Button mEscanearCodigoDeBarras = (Button) v.findViewById(R.id.EscanearCodigoDeBarras);
		mEscanearCodigoDeBarras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Pops this result screen, then shows a fresh entry screen; this is the same
					// pop-then-replace order the data screen uses to open this one.
					getFragmentManager().popBackStack();
					((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragZonaAzulSancionInicio(), null);
				} catch (Exception e) {
					// An exception during this navigation is only printed, so the result screen
					// stays put.
					e.printStackTrace();
				}
			}
		});

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// [ANALYTICS:SCREEN_VIEW] SET THE NAME OF THIS CLASS AS THE APPLICATION SCREEN
		Log.i(TAG, "Setting screen name: " + "COMPLAINT RESULT FRAGMENT");
		// Sends a screen view every time the fragment resumes.
		mTracker.setScreenName("COMPLAINT RESULT");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
