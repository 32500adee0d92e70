/*
 * Shows a QR code built from the text given at construction and sends that code for validation
 * after repeated taps. onCreate caches the application object. onCreateView sets up the host
 * activity's drawer, icons, keyboard and font for the view, renders the QR bitmap, and adds a back
 * arrow. On the tenth tap on the image, a background task posts the user's login token, the QR
 * text and a fixed parking id to the server's validar_qr path.
 */
package com.obnotro.tortosa.fragments.parking.inicio_estancia;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.HttpPostAux;
import com.obnotro.tortosa.libs.qrencoder.QRCodeEncoder;
import com.obnotro.tortosa.main.ActMainFrag;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragIniQR extends Fragment {
    /**
     * Counts taps on the QR image for the life of this fragment instance; it is never reset.
     */
    private int mintPulsaciones = 0;
    private String mstrQR;
    private AppAparcar mAppAparcar;

    public FragIniQR() {
    }

    public FragIniQR(String _strQR){
        Log.d("FragIniQR", "QR:" + _strQR);
        mstrQR = _strQR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData) {
        // Recreated by the system without its data: nothing to show.
        if (mstrQR == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.frag_qr, container, false);

        // marcar la vista activa
        ((ActMainFrag) getActivity()).setActiveView(view);

        // bloquear o desbloquear el menú lateral según la vista
        ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(view);
        ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);

        // ocultar el teclado cuando el foco no es de un EditText
        ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(view);

        // cambiar la fuente de la vista
        ((AppAparcar) getActivity().getApplication()).applyFont(this.getActivity(), view, ((AppAparcar) getActivity().getApplication()).getFontFile());

        // flecha de navegación
        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever fragment is below this one on the back stack.
                getFragmentManager().popBackStack();
            }
        });

        // relleno de Fragment con los datos correspondientes

        // QR
        ImageView imageView = (ImageView) view.findViewById(R.id.qrCode);

        // The QR encodes mstrQR as plain text. If encoding throws WriterException, the trace is
        // printed and the view is still returned, with the image left empty.
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mstrQR, null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), 500);
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // al pulsar 10 veces el QR se envía la petición de validación
        ((ImageView) view.findViewById(R.id.qrCode)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mintPulsaciones++;
                Log.d("onclick", "" + mintPulsaciones);

                // An equality test, not >=, so only the tenth tap starts a request; taps 11, 12
                // and later do nothing more.
                if (mintPulsaciones == 10) {
                    Log.d("onclick", "enviar peticion WS");

                    Toast toast = Toast.makeText(getActivity(), "enviada peticion WS", Toast.LENGTH_SHORT);
                    toast.show();
                    // A new task is built on each trigger because an AsyncTask instance can be
                    // executed only once; doInBackground then runs off the UI thread.
                    enviarPeticionWS tareaEnvio = new enviarPeticionWS();
                    tareaEnvio.execute();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this is set before any tap can start the task that
        // reads the server address from it.
        mAppAparcar = (AppAparcar) getActivity().getApplicationContext(); // para obtener otros parámetros
    }

    private class enviarPeticionWS extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            HttpPostAux post = new HttpPostAux();

            List<NameValuePair> parametros = new ArrayList<>();

            // Called on the background thread; getActivity() must still return the host when the
            // task runs.
            parametros.add(new BasicNameValuePair("token", ((AppAparcar) getActivity().getApplicationContext()).getLoginTokenUsuario()));
            parametros.add(new BasicNameValuePair("qr", mstrQR));
            parametros.add(new BasicNameValuePair("parking_id", "101"));

            // The server's reply is not used: the task returns null and defines no onPostExecute.
            post.getServerData(parametros, mAppAparcar.getServerIp() + "/validar_qr");

            return null;
        }
    }
}
