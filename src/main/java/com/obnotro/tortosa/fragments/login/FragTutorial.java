/*
 * Decides at startup whether to show the tutorial or go straight to the home fragment. It then
 * shows a full-screen four-page tutorial popup three seconds after the view is created. onCreate
 * resets preferences when the stored app version differs from the current one. If a login token
 * other than the empty string is stored, onCreate sets the language, initializes the drawer and
 * loads FragInicio with mintOpenLayout. When the popup appears, the content underneath is replaced
 * with FragLogin(0), and dismissing the popup loads FragLogin(0) again. onDestroy drops the
 * pending delayed show so it cannot fire after the fragment is gone.
 */
package com.obnotro.tortosa.fragments.login;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.fragments.inicio.FragInicio;
import com.obnotro.tortosa.fragments.menu.menu_consumo.ItemTutorialAdapter;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Tutorial.ItemTutorial;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragTutorial extends Fragment {

    private AppAparcar mAppAparcar;
    private ActMainFrag mActivity;
    private String mstrTokenUsuario;
    private Fragment mfragment;
    private Date mdatFechaHoraEntrada;
    /**
     * Passed to FragInicio when a token is stored; the no-argument constructor leaves it at 0.
     */
    private int mintOpenLayout = 0;
    /**
     * Stays null until showPopup first runs; the delayed runnable checks it so a popup already on
     * screen is not shown twice.
     */
    private PopupWindow popupWindow = null;
    private Handler handler;
    /**
     * Root of the inflated layout, kept in a field because the delayed and posted runnables anchor
     * the popup to it.
     */
    private View view;

    private BroadcastReceiver receiver;
    private Notification foregroundNote;
    private Notification.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private RemoteViews bigView;
    private int notificationID = 1;
    private Tracker mTracker;

    private static final String TAG = "ANALYTICS";

    public FragTutorial() {
    }

    public FragTutorial(int intOpenLayout) {
        mintOpenLayout =intOpenLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

        mNotifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);


        view = inflater.inflate(R.layout.frag_tutorial, container, false);
        mActivity.setActiveView(view);
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);
        mActivity.hideSoftKeyboardOnTouch(view);
        mAppAparcar.applyFont(getActivity(), view, mAppAparcar.getFontFile());

        // A new handler is made on each onCreateView; onDestroy clears whatever it still has
        // queued.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Shows the popup only when none exists yet or the existing one is no longer
                // showing.
                if (popupWindow == null || !popupWindow.isShowing()) showPopup(view);

            }
        }, 3000);

            return view;
    }

    private void showPopup(View v) {
        try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Inflate the view from a predefined XML layout
            View popupView = inflater.inflate(R.layout.frag_popup_tutorial, null);
            // full-screen PopupWindow

            popupWindow = new PopupWindow(popupView,LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);


            // Each ItemTutorial gets a page index, title, description, button label and image
            // drawable, in display order.
            List<ItemTutorial> tutorial = new ArrayList<>();

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;

            String strTitulo1 = getResources().getString(R.string.tutorialTitulo1);
            String strTitulo2 = getResources().getString(R.string.tutorialTitulo2);
            String strTitulo3 = getResources().getString(R.string.tutorialTitulo3);
            String strTitulo4 = getResources().getString(R.string.tutorialTitulo4);

            String strDescripcion1 = getResources().getString(R.string.tutorialDescripcion1);
            String strDescripcion2 = getResources().getString(R.string.tutorialDescripcion2);
            String strDescripcion3 = getResources().getString(R.string.tutorialDescripcion3);
            String strDescripcion4 = getResources().getString(R.string.tutorialDescripcion4);

            // The first three pages use the tutorialSaltar label and the last uses
            // tutorialContinuar.
            String strButon1 = getResources().getString(R.string.tutorialSaltar);
            String strButon2 = getResources().getString(R.string.tutorialSaltar);
            String strButon3 = getResources().getString(R.string.tutorialSaltar);
            String strButon4 = getResources().getString(R.string.tutorialContinuar);

            tutorial.add(new ItemTutorial(0, strTitulo1   , strDescripcion1, strButon1  , R.drawable.tutorial1));
            tutorial.add(new ItemTutorial(1, strTitulo2   , strDescripcion2, strButon2  , R.drawable.tutorial2));
            tutorial.add(new ItemTutorial(2, strTitulo3   , strDescripcion3, strButon3  , R.drawable.tutorial3));
            tutorial.add(new ItemTutorial(3, strTitulo4   , strDescripcion4, strButon4  , R.drawable.tutorial4));

            // Four items were just added, so this block runs here.
            if (tutorial.size() > 0) {

                ViewPager viewPager = (ViewPager) popupView.findViewById(R.id.view_pager);
                ItemTutorialAdapter adapter = new ItemTutorialAdapter(getActivity(), tutorial );
                viewPager.setAdapter(adapter);

                TextView saltarTutorial = (TextView) popupView.findViewById(R.id.saltarTutorial);
                saltarTutorial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dismissing fires the OnDismissListener set below, so skipping also leads
                        // to FragLogin.
                        popupWindow.dismiss();

                    }
                });

                // A focusable popup with a background drawable can be closed by the back key or an
                // outside touch, and each of these also runs the dismiss listener.
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());

                // Posted to the view so the location is read after layout, when screen coordinates
                // are valid.
                view.post(new Runnable() {
                    public void run() {

                        // locateView can return null if the view has left the screen. Then
                        // nothing is shown, since the catch below does not cover this posted
                        // runnable.
                        Rect frame = locateView(view);
                        if (frame == null) return;

                        // The popup is placed at the view's top-left screen position, then
                        // FragLogin(0) replaces the content beneath it while the popup stays on
                        // top.
                        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, frame.left, frame.top);
                        mActivity.showNormalReplaceFragment(new FragLogin(0), null);
                    }

                });

                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        // Runs on every dismissal, whether from the skip link, the back key or an
                        // outside touch.
                        mActivity.loadFragment(new FragLogin(0), true);

                    }
                });

            }

        } catch (Exception e) {

            // A failure while building the popup, such as a missing view or resource, is printed
            // and no popup is shown.
            e.printStackTrace();
        }
    }


    /**
     * Builds a screen-space Rect from the view's on-screen position and size. For a view at (0,
     * 75) that is 1080 wide and 1845 high, the result is left 0, top 75, right 1080, bottom 1920.
     * A null view gives null.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null)
            return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            // Happens when the view doesn't exist on screen anymore.
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * The version check runs before the token is read, so an app upgrade resets preferences first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mAppAparcar = (AppAparcar) getActivity().getApplicationContext();
        mActivity = (ActMainFrag) getActivity();
        mfragment = this;

        if (!mAppAparcar.getStoredAppVersion().equals(mAppAparcar.getAppVersion())) {
            mAppAparcar.clearAllPreferences();
            mAppAparcar.setStoredAppVersion(mAppAparcar.getAppVersion());
        }

        // Any token other than the empty string skips the tutorial and opens FragInicio with the
        // layout index given to the constructor.
        if(!"".equals(mAppAparcar.getLoginTokenUsuario())) {

            mAppAparcar.setLanguage(getActivity(), mAppAparcar.getPerfilIdioma());
            mActivity.inicializarNavigationDrawer();
            mActivity.loadFragment(new FragInicio(mintOpenLayout), false);

        }

        mTracker =  mAppAparcar.getDefaultTracker();

    }

    @Override
    public void onResume() {

        super.onResume();

        Log.i(TAG, "Setting screen name: " + "SPLASH WALK THROUGH FRAGMENT");
        mTracker.setScreenName("SPLASH WALK THROUGH");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * removeCallbacksAndMessages(null) drops the pending three-second show. The handler is null
     * when onCreateView never ran, hence the check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(handler!=null){

            handler.removeCallbacksAndMessages(null);

        }

    }
}
