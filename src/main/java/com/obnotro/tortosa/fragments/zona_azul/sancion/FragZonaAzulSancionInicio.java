/*
 * Entry screen for handling a fine, with two ways to identify it: scanning its barcode with the
 * camera or typing the code by hand. onCreate caches the application object, the host activity and
 * the analytics tracker, which the view setup and both click handlers use later. The scan path
 * checks the camera permission, then either starts a Code 128 scan whose result goes to the
 * activity or asks for the permission. The manual path opens FragZonaAzulSancionCodigoBarras. Each
 * tap is logged as an analytics event first.
 */
package com.obnotro.tortosa.fragments.zona_azul.sancion;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Has only the implicit default constructor, so it needs no state passed in.
 */
public class FragZonaAzulSancionInicio extends Fragment {

	private AppAparcar mAppAparcar;
	private ActMainFrag mActivity;

	// OBTAIN THE DEFAULT APP TRACKER (GOOGLE ANALYTICS)
	private Tracker mTracker;
	/**
	 * Log tag, used only for the screen-name log line in onResume.
	 */
	private static final String TAG = "ANALYTICS";

	/**
	 * Must run before onCreateView, because the view setup reads mActivity and mAppAparcar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
		mActivity = (ActMainFrag) getActivity();
		mTracker = mAppAparcar.getDefaultTracker();

	}
	
	/**
	 * Sends a screen view every time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// [ANALYTICS:SCREEN_VIEW] SET THE NAME OF THIS CLASS AS THE APPLICATION SCREEN
		Log.i(TAG, "Setting screen name: " + "COMPLAINTS FRAGMENT");
		mTracker.setScreenName("COMPLAINTS");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;

		v = inflater.inflate(R.layout.frag_zona_azul_sancion_inicio, container, false);

		// Shared activity setup for the new view, in the same order as the other fine screens.
		mActivity.setActiveView(v);
		mActivity.lockUnlockNavigationDrawer(v);
		mActivity.hideShowNotificacionEstanciaIcon(v);
		mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(v);
		mActivity.hideSoftKeyboardOnTouch(v);
		mAppAparcar.applyFont(mActivity, v, mAppAparcar.getFontFile());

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
		// ESCANEAR CÓDIGO DE BARRAS
		// **************************************************************************************************************************************//
		// --------------------------------------------------------------------------------------------------------------------------------------//
		RelativeLayout mEscanearCodigoDeBarras = (RelativeLayout) v.findViewById(R.id.EscanearCodigoDeBarras);
		mEscanearCodigoDeBarras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// [ANALYTICS:EVENT] TRACK THE USER TAPPING THE SCAN COMPLAINT BUTTON
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Denuncia")
					.setAction("Escanear Denuncia")
					.setLabel("btn Escanear Denuncia (Gestión Denuncias)")
					.setValue(1).build());
					// LAUNCH THE BARCODE SCANNER, OR ASK FOR THE CAMERA PERMISSION FIRST
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						// Tells the activity that the coming scan is for a fine, then starts it.
						// IntentIntegrator launches the scanner from the activity, so the scan
						// result reaches the activity and not this fragment.
						mActivity.setEscanearDenuncia();
						// Limits the scanner to CODE_128 barcodes and uses the library's default
						// prompt and button texts.
						IntentIntegrator.initiateScan(mActivity, IntentIntegrator.DEFAULT_TITLE, IntentIntegrator.DEFAULT_MESSAGE,
								IntentIntegrator.DEFAULT_YES, IntentIntegrator.DEFAULT_NO, "CODE_128");
					} else {
						// The permission result goes to the activity with request code
						// PERMISSION_CAMERA, so any handler there must use the same number.
						ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.CAMERA }, FragInicio.PERMISSION_CAMERA);
					}
				} catch (Exception e) {
					// An exception from the logging, the permission check or starting the scan is
					// only printed.
					e.printStackTrace();
				}
			}
		});

		// --------------------------------------------------------------------------------------------------------------------------------------//
		// **************************************************************************************************************************************//
		// ENTRAR CÓDIGO DE BARRAS
		// **************************************************************************************************************************************//
		// --------------------------------------------------------------------------------------------------------------------------------------//
		RelativeLayout mEntrarCodigoDeBarras = (RelativeLayout) v.findViewById(R.id.EntrarCodigoDeBarras);
		mEntrarCodigoDeBarras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// [ANALYTICS:EVENT] TRACK THE USER TAPPING THE ENTER COMPLAINT BUTTON
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Denuncia")
					.setAction("Introducir Denuncia")
					.setLabel("btn Introducir Denuncia (Gestión Denuncias)")
					.setValue(1).build());
					
					// Manual entry replaces this screen with the code-entry form.
					mActivity.showNormalReplaceFragment(new FragZonaAzulSancionCodigoBarras(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return v;
	}

}
