/*
 * Obtains one averaged location fix on request and toggles Wi-Fi, reporting each outcome through
 * abstract callback classes. forceUpdateLocation registers the shared MyLocationListener with the
 * location providers and starts cAsyncForceUpdateLocation. That task polls the mblnActualizado
 * flag written by onLocationChanged, then hands CODE_OK or CODE_TIMEOUT to the stored listener on
 * the UI thread. Latitude, longitude, the sample lists and the chosen provider are instance fields
 * shared by the listener, the polling task and the getters. setMethod must run before
 * forceUpdateLocation, and the getters hold the result after a CODE_OK callback. enableWifi and
 * disableWifi follow the same pattern: a background task polls the Wi-Fi state and posts a
 * boolean.
 */
package com.obnotro.tortosa.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Although it extends Service, every system service it uses comes from the Context passed to the
 * constructor, not from the service itself.
 */
public class Geolocalizacion extends Service {
    /**
     * Holds the latest averaged latitude; onLocationChanged also uses it as the running sum while
     * averaging, resetting it to 0.0 between samples.
     */
    Double mdblLatitud;
    Double mdblLongitud;
    private Context mcontext;

    private OnLocationListener setOnLocationListener;

    private OnWifiEnableListener setOnWifiEnableListener;
    private OnWifiDisableListener setOnWifiDisableListener;

    LocationManager mlocationManager;
    LocationListener mlocationListener;
    /**
     * Holds one of the LocationManager provider constants; onPostExecute reads it to decide
     * whether a GPS_NETWORK request gets a second, network pass.
     */
    String mstrCurrentMethod;
    /**
     * Result codes passed to OnLocationListener: CODE_GPS_DISABLED is sent from
     * forceUpdateLocation itself, the other two from the polling task.
     */
    public final int CODE_OK = 0;
    public final int CODE_TIMEOUT = 1;
    public final int CODE_GPS_DISABLED = 2;

    /**
     * Values for setMethod: GPS checks and uses the GPS provider; NETWORK checks and uses the
     * network provider; GPS_NETWORK checks the network provider, prefers GPS when it is enabled,
     * and then runs a second wait on network after the GPS pass.
     */
    public static final int METHOD_GPS = 1;
    public static final int METHOD_NETWORK = 2;
    public static final int METHOD_GPS_NETWORK = 3;

    /**
     * Starts at 0, which matches none of the METHOD_ constants; onPostExecute delivers a result
     * only when it holds one of them.
     */
    int mintMethod;
    /**
     * Not cleared before the GPS_NETWORK network pass, so a fix already taken during the GPS pass
     * lets that second wait end at once with CODE_OK.
     */
    boolean mblnActualizado;
    /**
     * Per-callback sample buffers; a list index equals the loop counter only while every pass adds
     * a sample, and both lists are emptied at the end of each onLocationChanged.
     */
    ArrayList<Double> arrayLat = new ArrayList<Double>();
    ArrayList<Double> arrayLon = new ArrayList<Double>();


    public abstract static class OnLocationListener {
        public abstract void OnLocationListener(int CODE);
    }

    public abstract static class OnWifiEnableListener {
        public abstract void OnWifiEnableListener(boolean enabled);
    }

    public abstract static class OnWifiDisableListener {
        public abstract void OnWifiDisableListener(boolean disabled);
    }

    /**
     * Fetches the location manager and creates the single listener instance; requestLocationStart
     * fetches the manager again before each forced update.
     */
    public Geolocalizacion(Context context) {
        mdblLatitud = 0.0;
        mdblLongitud = 0.0;
        mcontext = context;
        mlocationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
        mlocationListener = new Geolocalizacion.MyLocationListener();

    }

    public double getLatitud() {
        return mdblLatitud;
    }

    public double getLongitud() {
        return mdblLongitud;
    }

    /**
     * Only METHOD_GPS tests the GPS provider; METHOD_NETWORK, METHOD_GPS_NETWORK and an unset
     * method test the network provider, the same test forceUpdateLocation uses.
     */
    public boolean gpsActivado() {
        if (mintMethod == METHOD_GPS) {
            return mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    public void setMethod(int metodo) {
        mintMethod = metodo;
    }

    /**
     * Metodo que devuelve las coordenadas Actualizadas
     */
    @SuppressWarnings("MissingPermission")
    public void forceUpdateLocation(OnLocationListener listener) {
        // Both fine and coarse permission are required; without them only an error is logged and
        // the listener is never called. Because GPS_NETWORK is tested against the network
        // provider, a disabled network provider yields CODE_GPS_DISABLED even when GPS is on.
        // requestLocationStart runs before that test, so its registrations are made even when the
        // test fails.
        if (ContextCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.setOnLocationListener = listener;
            mblnActualizado = false;
            boolean blnEnabled = mintMethod == METHOD_GPS ? mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            requestLocationStart();
            if (blnEnabled) {
                // For GPS_NETWORK the first pass uses GPS when it is enabled; otherwise network is
                // used, and onPostExecute then delivers after a single wait.
                if (mintMethod == METHOD_GPS_NETWORK) {
                    if (mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        mstrCurrentMethod = LocationManager.GPS_PROVIDER;
                        mlocationManager.requestLocationUpdates(mstrCurrentMethod, 0, 0, mlocationListener);
                    } else {
                        mstrCurrentMethod = LocationManager.NETWORK_PROVIDER;
                        mlocationManager.requestLocationUpdates(mstrCurrentMethod, 0, 0, mlocationListener);
                    }
                } else {
                    mstrCurrentMethod = mintMethod == METHOD_GPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                    // Zero minimum time and distance ask for updates as often as the provider
                    // produces them.
                    mlocationManager.requestLocationUpdates(mstrCurrentMethod, 0, 0, mlocationListener);
                }
            }
            if (blnEnabled) {
                new cAsyncForceUpdateLocation().execute();
            } else {
                // Called on the caller's thread before this method returns; no polling task is
                // started in this case.
                listener.OnLocationListener(CODE_GPS_DISABLED);
            }
        } else {
            Log.e("Log: ", "no hay permisos de GEOLOCALIZACIÓN!");
        }
    }

    /**
     * Registers the shared listener with both the network and GPS providers at a 10000 ms minimum
     * interval, before forceUpdateLocation requests its chosen provider. The check here skips
     * registration only when both permissions are missing.
     */
    @SuppressWarnings("MissingPermission")
    private void requestLocationStart() {
        mlocationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("Log: ", "Don't have permission for use Location");
        } else {
            mlocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, mlocationListener);
            mlocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, mlocationListener);
        }
    }


    /**
     * removeUpdates drops every registration of the shared listener, whichever provider it was
     * made for.
     */
    @SuppressWarnings("MissingPermission")
    public void stopListening() {
        if (ContextCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mlocationManager.removeUpdates(mlocationListener);
        }
    }

    /**
     * Registers only the network provider at a 10000 ms interval, and no callback is invoked from
     * here. Since onLocationChanged ends with stopListening, the registration lasts until the
     * first fix is handled.
     */
    @SuppressWarnings("MissingPermission")
    public void backgroundUpdateLocation(OnLocationListener listener) {
        if (ContextCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mstrCurrentMethod = LocationManager.NETWORK_PROVIDER;
            mlocationManager.requestLocationUpdates(mstrCurrentMethod, 10000, 0, mlocationListener);
        }
    }

    /**
     * Unlike stopListening, removes the updates without checking permissions.
     */
    public void removeUpdateLocation() {
        mlocationManager.removeUpdates(mlocationListener);
        Log.d("location", "           --------> onLocationRemoved");
    }

    /**
     * Asks the platform geocoder for at most one address and returns its street name. The fallback
     * text comes back when no geocoder is present, on a null list, on IOException, and on any
     * other Throwable. That includes the exception get(0) throws on an empty list.
     */
    public String getAddress(double latitud, double longitud) {
        if (Geocoder.isPresent()) {
            Geocoder geocoder = new Geocoder(mcontext, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(latitud, longitud, 1);
                if (addresses != null) {
                    // The string concatenation turns a null thoroughfare into the text null
                    // instead of a null reference.
                    return "" + addresses.get(0).getThoroughfare();
                } else {
                    return "cualquier calle";
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return "cualquier calle";
            } catch (Throwable ex) {
                return "cualquier calle";
            }
        } else {
            return "cualquier calle";
        }
    }

    @SuppressWarnings("MissingPermission")
    public class MyLocationListener implements LocationListener {
        /**
         * Each callback records one fix in a loop of up to ten passes. The loop
         * reads the same Location every pass, so from the third pass on the last three samples
         * always match, and the loop breaks at i == 2 with three equal entries.
         */
        public void onLocationChanged(final Location loc) {
            Log.d("location", "             --------> onLocationChanged");
            if (loc != null) {
                int i = 0;
                while (i < 10) {
                    mdblLatitud = loc.getLatitude();
                    mdblLongitud = loc.getLongitude();
                    Log.d("Real Latitude: ", mdblLatitud + "");
                    Log.d("Real Latitude: ", mdblLongitud + "");
                    // A fix at exactly 0.0 latitude or longitude is not stored, so that pass adds
                    // no sample.
                    if (mdblLatitud != 0.0 && mdblLongitud != 0.0) {
                        arrayLat.add(mdblLatitud);
                        arrayLon.add(mdblLongitud);
                        if (i > 1) {
                            if (arrayLat.get(i).equals(arrayLat.get(i - 1)) &&
                                    arrayLat.get(i).equals(arrayLat.get(i - 2)) &&
                                    arrayLon.get(i).equals(arrayLon.get(i - 1)) &&
                                    arrayLon.get(i).equals(arrayLon.get(i - 2))) {
                                Log.d("LocationChanged ->", "El usuario no se esta moviendo");
                                mdblLatitud = 0.0;
                                mdblLongitud = 0.0;
                                Log.d("Locationchanged: ", "Contador = " + i);
                                break;
                            }
                        }
                    }
                    // Resetting after every pass, and before the break above, makes the sums below
                    // start from zero whichever way the loop ends.
                    mdblLatitud = 0.0;
                    mdblLongitud = 0.0;
                    i++;
                }
                // Example: three equal samples of 41.5 sum to 124.5, and dividing by the list size
                // 3 gives back 41.5.
                for (Double dblLatitud : arrayLat) {
                    mdblLatitud = mdblLatitud + dblLatitud;
                }
                for (Double dblLongitud : arrayLon) {
                    mdblLongitud = mdblLongitud + dblLongitud;
                }
                mdblLatitud = mdblLatitud / arrayLat.size();
                mdblLongitud = mdblLongitud / arrayLon.size();

                // Only this flag tells the polling task that a fix is ready. It is cleared when
                // forceUpdateLocation starts.
                mblnActualizado = true;
            }
            // The buffers are emptied even when loc is null.
            arrayLat.clear();
            arrayLon.clear();

            // Also runs for a null location, so listening ends without the flag being set and the
            // polling task then reports CODE_TIMEOUT.
            stopListening();
        }

        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Waits on a background thread for the flag set by onLocationChanged and reports the outcome
     * on the UI thread; a new instance is created for each pass because an AsyncTask executes only
     * once.
     */
    private class cAsyncForceUpdateLocation extends AsyncTask<Void, Void, Integer> {

        public cAsyncForceUpdateLocation() {

        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Integer doInBackground(Void... args) {
            int intCodigo = 0;
            int intEsperar = 0;
            // ++intEsperar is evaluated only while the flag is false, so the loop sleeps at most
            // 60 × 500 ms = 30 s and stops at the first check after the flag is set.
            while (!mblnActualizado && ++intEsperar <= 60) { //hasta 30 sec
                Log.d("forceUpdateLocation", "reintento Geolocalizacion: " + intEsperar);
                Log.d("forceUpdateLocation", mdblLatitud + ", " + mdblLongitud);
                SystemClock.sleep(500);
            }
            Log.d("forceUpdateLocation", "--> " + mdblLatitud + ", " + mdblLongitud);
            // Runs whether or not a fix arrived, so a timed-out request also stops location
            // updates.
            stopListening();
            if (mblnActualizado) {
                intCodigo = CODE_OK;
            } else {
                intCodigo = CODE_TIMEOUT;
            }
            return intCodigo;
        }

        @SuppressWarnings("MissingPermission")
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // mstrCurrentMethod is compared by reference. This works because it only ever holds
            // the LocationManager constants. With GPS_NETWORK on the GPS provider, a second
            // 30-second wait runs after switching the name to network. Network updates are
            // requested again before that wait.
            if (mintMethod == METHOD_GPS || mintMethod == METHOD_NETWORK || (mintMethod == METHOD_GPS_NETWORK && mstrCurrentMethod == LocationManager.NETWORK_PROVIDER)) {
                // setOnLocationListener was stored by forceUpdateLocation, and this call runs on
                // the UI thread.
                setOnLocationListener.OnLocationListener(result);
            } else {
                mstrCurrentMethod = LocationManager.NETWORK_PROVIDER;
                mlocationManager.requestLocationUpdates(mstrCurrentMethod, 0, 0, mlocationListener);
                new cAsyncForceUpdateLocation().execute();
            }
        }

    }

    /*******************CAMBIO DE ESTADO WIFI**********************/
    public boolean wifiEnabled() {
        // Only WIFI_STATE_ENABLED counts. The enabling, disabling and unknown states, and any
        // exception, give false, so wifiEnabled and wifiDisabled can both be false during a
        // transition.
        try {
            WifiManager mWifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
            int wifiState = mWifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean wifiDisabled() {
        try {
            WifiManager mWifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
            int wifiState = mWifiManager.getWifiState();
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Each call replaces the stored listener, so if two disable tasks overlap, both results go to
     * the later listener.
     */
    public void disableWifi(OnWifiDisableListener listener) {
        this.setOnWifiDisableListener = listener;
        new cAsyncDisableWifi().execute();
    }

    public void enableWifi(OnWifiEnableListener listener) {
        this.setOnWifiEnableListener = listener;
        new cAsyncEnableWifi().execute();
    }

    private class cAsyncDisableWifi extends AsyncTask<Void, Void, Boolean> {

        public cAsyncDisableWifi() {

        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Boolean doInBackground(Void... args) {
            try {
                WifiManager mWifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
                mWifiManager.setWifiEnabled(false);
                int intEsperar = 0;
                // Allows up to 30 sleeps of 500 ms, about 15 s, for the state to reach
                // WIFI_STATE_DISABLED.
                while (!wifiDisabled()) {
                    intEsperar++;
                    if (intEsperar > 30) {
                        break;
                    }
                    Log.d("disableWifi", "reintento: " + intEsperar);
                    SystemClock.sleep(500);
                }
                int intEsperarInternet = 0;
                ConnectivityManager conManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

                // Then waits up to 10 × 500 ms = 5 s for some other network to be active or
                // connecting. This wait does not change the result, which is the Wi-Fi state read
                // afterwards.
                while (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    intEsperarInternet++;
                    if (intEsperarInternet > 10) {
                        break;
                    }
                    Log.d("LOG_", "******  SLEEP 300 ******");
                    SystemClock.sleep(500);
                    networkInfo = conManager.getActiveNetworkInfo();
                }
                return wifiDisabled();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setOnWifiDisableListener.OnWifiDisableListener(result);
        }
    }

    private class cAsyncEnableWifi extends AsyncTask<Void, Void, Boolean> {

        public cAsyncEnableWifi() {

        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Boolean doInBackground(Void... args) {
            try {
                WifiManager mWifiManager = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
                // setWifiEnabled is called only when Wi-Fi is not already fully enabled; the poll
                // below then allows up to 30 × 500 ms, about 15 s.
                if (!wifiEnabled()) {
                    mWifiManager.setWifiEnabled(true);
                }
                int intEsperar = 0;
                while (!wifiEnabled()) {
                    intEsperar++;
                    if (intEsperar > 30) {
                        break;
                    }
                    Log.d("activateWifi", "reintento: " + intEsperar);
                    SystemClock.sleep(500);
                }
                Log.d("LOG_", "******  SLEEP  ******");
                Log.d("LOG_", "****** DESPERT ******");
                return wifiEnabled();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread with the last wifiEnabled reading.
            setOnWifiEnableListener.OnWifiEnableListener(result);
        }
    }

    /**
     * Returning null means a client that binds to this service gets no interface.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


}
