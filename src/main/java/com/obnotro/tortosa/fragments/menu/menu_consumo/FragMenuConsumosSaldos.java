/*
 * Shows the user's total consumption and total balance for the current month, fetched through
 * CnnGetConsumoSaldo with the login token when the view is created, and links to the detailed
 * consumption and balance screens. A progress dialog is shown while the request runs. The listener
 * stores the returned figures, reformats the expiry date and calls pintarDades to fill the text
 * views. It hides the dialog on success, on error codes and on exceptions. Non-zero error codes
 * open an OK dialog whose message depends on the code. The balance screen receives fecha and saldo
 * as arguments.
 */
package com.obnotro.tortosa.fragments.menu.menu_consumo;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetConsumoSaldo;
import com.obnotro.tortosa.main.ActMainFrag;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragMenuConsumosSaldos extends Fragment {

  private AppAparcar mAppAparcar;
  private ActMainFrag mActivity;
  private double totalSaldo;
  private double totalConsumo;
  private int mesActual;
  private int anoActual;
  private String fecha;
  private String saldo;

  private boolean respuestaRecibida = false;

  /**
   * Called by CnnGetConsumoSaldo with the result; coderror 0 means success, and only then are the
   * stored fields overwritten.
   */
  CnnGetConsumoSaldo.OnGetConsumoSaldoListener setOnGetConsumoSaldoListener = new CnnGetConsumoSaldo.OnGetConsumoSaldoListener() {
    @Override
    public void OnGetConsumoSaldo(int coderror, double TotalConsumo, double TotalSaldo, int MesActual, int AnoActual, String Saldo, String FechaCaducidad) {
      // If the reply arrives after the fragment has left its activity or lost its view, returning
      // here avoids touching views that no longer exist.
      if (getActivity() == null || getView() == null) {
        return;
      }
      try {
        Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 1");
        if (coderror == 0) {
          Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 2");
          totalConsumo = TotalConsumo;
          totalSaldo = TotalSaldo;
          mesActual = MesActual;
          anoActual = AnoActual;
          saldo = Saldo;
          // The expiry date arrives with dashes. Replacing them with spaces lets the "yyyy MM dd"
          // pattern parse it, and the result is rewritten with the "dd-MM-yyyy" pattern, so a
          // yyyy-MM-dd value comes out day first.
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd");
          Date date;
          // Any parse failure falls back to new Date(0, 0, 0), so fecha is still set after a
          // success; this includes a null FechaCaducidad, which throws on replace inside this try.
          try {
            date = formatter.parse(FechaCaducidad.replace('-', ' '));
          } catch (Exception e) {
            date = new Date(0, 0, 0);
          }
          formatter = new SimpleDateFormat("dd-MM-yyyy");

          fecha = formatter.format(date);

          // pintarDades reads the fields just assigned, so they must be set before this call.
          pintarDades();
          Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 3");
          Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 4");
          ((ActMainFrag) getActivity()).hideProgressDialog();
        } else {
          ((ActMainFrag) getActivity()).hideProgressDialog();
          Log.d("GET CONSUMO SALDO", " ---------------- GET CONSUMO SALDO ---- 5");
        }

        // Code 2 shows the invalid-user message, code 9 the blocked-user message, and any other
        // non-zero code the generic consumption and balance error; code 0 skips all three. The
        // three branches build the same custom_dialog_ok layout and differ only in the message
        // string.
        if (coderror == 2) {
          final Dialog dialog = new Dialog(getActivity());
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setTitle(R.string.error);
          // The dialog is shown before setContentView, and the findViewById lookups below must
          // come after setContentView because they need the inflated layout in place.
          dialog.show();
          dialog.setContentView(view);
          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

          TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
          titulo.setText(R.string.error);

          TextView error = (TextView) dialog.findViewById(R.id.alert_text);
          error.setText(R.string.errorUsuarioNoValido);

          Button aceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
          aceptar.setText(R.string.button_ok);

          aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
        } else if (coderror == 9) {
          final Dialog dialog = new Dialog(getActivity());
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setTitle(R.string.error);
          dialog.show();
          dialog.setContentView(view);
          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

          TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
          titulo.setText(R.string.error);

          TextView error = (TextView) dialog.findViewById(R.id.alert_text);
          error.setText(R.string.errorUsuarioBloqueado);

          Button aceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
          aceptar.setText(R.string.button_ok);

          aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
        } else if (coderror != 0) {
          final Dialog dialog = new Dialog(getActivity());
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View view = inflater.inflate(R.layout.custom_dialog_ok, null, false);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setTitle(R.string.error);
          dialog.show();
          dialog.setContentView(view);
          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

          TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
          titulo.setText(R.string.error);

          TextView error = (TextView) dialog.findViewById(R.id.alert_text);
          error.setText(R.string.errorGetConsumoSaldo);

          Button aceptar = (Button) dialog.findViewById(R.id.dialogButtonOK);
          aceptar.setText(R.string.button_ok);

          aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
        }
      } catch (Exception e) {
        ((ActMainFrag) getActivity()).hideProgressDialog();
        // The progress dialog is hidden before the exception is printed, so a failure while
        // painting or building a dialog does not leave the loading dialog on screen.
        e.printStackTrace();
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.frag_menu_consumos_saldos, container, false);

    // Notifica a la activity Main que el fragment activo es el fragment actual:
    ((ActMainFrag) getActivity()).setActiveView(v);
    // Bloquea o desbloquea el menu lateral:
    ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(v);
    // Muestra u oculta el icono de notificación de estancia:
    ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(v);
    // Muestra u oculta el icono de notificación de matrícula en estacionamiento:
    ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(v);
    // Oculta el teclado si el usuario toca fuera de la zona de un EditText
    ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(v);
    // Indicamos que el fragment se está mostrando:
    ((ActMainFrag) getActivity()).setFragmentVisible(ActMainFrag.OPCION_MENU_CONSUMO);

    // Aplicamos la fuente a todos los textos del fragment:
    mAppAparcar.applyFont(getActivity(), v, mAppAparcar.getFontFile());

    LinearLayout layoutConsumos = (LinearLayout) v.findViewById(R.id.layout_consumos);
    layoutConsumos.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the detailed consumption screen in place of this one.
        mActivity.showNormalReplaceFragment(new FragMenuConsumos(), null);
      }
    });

    LinearLayout layoutSaldos = (LinearLayout) v.findViewById(R.id.layout_saldos);
    layoutSaldos.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // fecha and saldo stay null until a successful response arrives, so tapping before then
        // passes null arguments.
        Bundle args = new Bundle();
        args.putString("fecha_caducidad", fecha);
        args.putString("saldo", saldo);
        Fragment fragment = new FragMenuSaldos();
        fragment.setArguments(args);
        mActivity.showNormalReplaceFragment(fragment, null);
      }
    });

    // Starts the request and shows the loading dialog; the listener hides it when the call
    // succeeds, returns an error code or throws.
    if (!respuestaRecibida) {
      CnnGetConsumoSaldo conn = new CnnGetConsumoSaldo(v.getContext(), setOnGetConsumoSaldoListener);
      conn.getConsumoSaldo(((AppAparcar) getActivity().getApplicationContext()).getLoginTokenUsuario());
      ((ActMainFrag) getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
    }

    return v;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Obtenemos la referencia al applicationContext:
    mAppAparcar = (AppAparcar) getActivity().getApplicationContext();

    // Obtenemos la referencia de la activity relacionada con este fragment:
    mActivity = (ActMainFrag) getActivity();
  }

  /**
   * Fills the four summary text views from the fields stored by the listener, so it must run after
   * a successful response and while getView() is non-null. Amounts use "#,##0.00" with the default
   * locale followed by the euro sign, so 1234.5 prints as 1,234.50€ under an English locale.
   */
  public void pintarDades() {
    ((ActMainFrag) getActivity()).hideProgressDialog();

    TextView tvConsumo = (TextView) getView().findViewById(R.id.totalConsumo);
    TextView tvSaldo = (TextView) getView().findViewById(R.id.totalSaldo);
    TextView tvMesAnoActual = (TextView) getView().findViewById(R.id.consumoMesAnoActual);
    TextView tvRegistroSaldo = (TextView) getView().findViewById(R.id.saldoUltimoRegistro);
    DecimalFormat df = new DecimalFormat("#,##0.00");

    tvConsumo.setText(df.format(totalConsumo) + "€");
    tvSaldo.setText(df.format(totalSaldo) + "€");
    tvMesAnoActual.setText(mAppAparcar.getMonthName(mesActual, false) + " " + anoActual);

    // The last-balance line is shown only for a positive total; INVISIBLE keeps its space in the
    // layout so the other views do not shift.
    if (totalSaldo > 0) {

      tvRegistroSaldo.setText(getResources().getString(R.string.reg_consumo_1) + " " + saldo + getResources().getString(R.string.reg_consumo_2) + " " + fecha);
      tvRegistroSaldo.setVisibility(View.VISIBLE);
    } else {
      tvRegistroSaldo.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Once the view is gone, reports 0 to the activity as the visible option.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ((ActMainFrag) getActivity()).setFragmentVisible(0);


  }
}
