/*
 * Shows a QR code built from the string given to the constructor, together with the elapsed-time
 * text, on a coloured background. The no-argument constructor leaves the QR string empty, and
 * onCreateView then returns no view. onCreateView stores the host activity and application object,
 * and the background task reuses the application object later. A tap counter on the QR image
 * starts an AsyncTask on the tenth tap. That task posts the user's login token, the QR string and
 * a parking id to the server's validar_qr path.
 */
package com.obnotro.tortosa.fragments.parking.fin_estancia;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class FragEndQR extends Fragment {
    /**
     * The default is an empty string rather than null, so the isEmpty test works after the
     * no-argument constructor.
     */
    String mstrQR = "";
    String mstrTiempoTrascurrido = "";
    /**
     * The counter belongs to the fragment instance, and onCreateView does not reset it.
     */
    int mintPulsaciones = 0;
    private ActMainFrag mActivity;
    private AppAparcar mAppAparcar;


    public FragEndQR() {
    }

    public FragEndQR(String _strQR, String _strTiempoTrascurrido) {
        Log.d("FragEndQR", "QR:" + _strQR);
        mstrQR = _strQR;
        mstrTiempoTrascurrido = _strTiempoTrascurrido;
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData) {
        // Recreated by the system without its data: nothing to show.
        if (mstrQR.isEmpty()) {
            return null;
        }

        View view = inflater.inflate(R.layout.frag_qr, container, false);

        // marcar la vista activa
        mActivity = ((ActMainFrag) getActivity());
        // enviarPeticionWS reads this field from its background thread, so the field must be set
        // before any tap can start the task.
        mAppAparcar = (AppAparcar) mActivity.getApplicationContext();
        mActivity.setActiveView(view);

        // bloquear o desbloquear el menú lateral según la vista
        mActivity.lockUnlockNavigationDrawer(view);
        mActivity.hideShowNotificacionEstanciaIcon(view);
        mActivity.hideShowNotificacionMatriculaEstacionamientoIcon(view);

        // ocultar el teclado cuando el foco no es de un EditText
        mActivity.hideSoftKeyboardOnTouch(view);

        // cambiar la fuente de la vista
        mAppAparcar.applyFont(this.getActivity(), view, mAppAparcar.getFontFile());

        // flecha de navegación
        ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack returns to the previous fragment. FragEnd's arrow loads a
                // new start screen instead.
                getFragmentManager().popBackStack();
            }
        });


        // relleno de Fragment con los datos correspondientes

        // poner el color de fondo
        ((LinearLayout) view.findViewById(R.id.QrLayout)).setBackgroundColor(0xFFED5152);

        // QR
        ImageView imageView = (ImageView) view.findViewById(R.id.qrCode);

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mstrQR, null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), 500);
        // An encoding failure is only printed, so the image stays blank while the rest of the view
        // is still filled in and returned.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // tiempo
        ((TextView)view.findViewById(R.id.txtTiempoTranscurrido)).setText(mstrTiempoTrascurrido);

        // This looks up the same id as imageView above, so ivCode is the ImageView that holds the
        // QR bitmap.
        final ImageView ivCode = (ImageView) view.findViewById(R.id.qrCode);

        // al pulsar 10 veces el QR se envía la petición de validación
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mintPulsaciones++;
                Log.d("onclick", "" + mintPulsaciones);

                // The test is for equality, so only the exact tenth tap sends; taps after it keep
                // counting past 10 and send nothing more.
                if (mintPulsaciones == 10) {
                    Log.d("onclick", "enviar peticion WS");

                    Toast toast = Toast.makeText(getActivity(), "enviada peticion WS", Toast.LENGTH_SHORT);
                    toast.show();
                    enviarPeticionWS tareaEnvio = new enviarPeticionWS();
                    // execute runs doInBackground off the UI thread, where the HTTP post can block
                    // without freezing the view.
                    tareaEnvio.execute();
                }
            }
        });

        return view;
    }

    private class enviarPeticionWS extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            HttpPostAux post = new HttpPostAux();

            List<NameValuePair> parametros = new ArrayList<NameValuePair>();

            Log.d("validarQr",mstrQR);

            // The token and server address come from the application object stored in
            // onCreateView.
            parametros.add(new BasicNameValuePair("token", mAppAparcar.getLoginTokenUsuario()));
            parametros.add(new BasicNameValuePair("qr", mstrQR));
            parametros.add(new BasicNameValuePair("parking_id", "5"));

            // The request URL is the stored server address with "/validar_qr" appended, and the
            // three pairs are sent as its parameters.
            post.getServerData(parametros, mAppAparcar.getServerIp()+"/validar_qr");

            return null;
        }
    }

}
