/*
 * Shows the user's balance entries as a list with an overall total, a per-city breakdown and a
 * footer message built from the fragment's arguments. onCreate reads the expiry date and balance
 * strings from the arguments. onCreateView wires the back button and the row taps, then either
 * requests the balances through CnnGetSaldos or repaints a list already held in mlistSaldos. The
 * balances listener stores the list and calls pintarDatos, which computes the totals and fills the
 * adapter and footer. Tapping a row that has a positive stay id requests that stay through
 * CnnGetEstancia, whose listener replaces this screen with a ticket view; failures from either
 * request show a one-button error dialog.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnotro.tortosa.R;
import com.obnotro.tortosa.app.AppAparcar;
import com.obnotro.tortosa.connections.CnnGetEstancia;
import com.obnotro.tortosa.connections.CnnGetSaldos;
import com.obnotro.tortosa.main.ActMainFrag;
import com.obnotro.tortosa.objects.Consumo.ItemSaldo;
import com.obnotro.tortosa.objects.ZonaAzulEstancia.ItemZonaAzulEstancia;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FragMenuSaldos extends Fragment {
   private ActMainFrag mActivity;
   private AppAparcar mAppAparcar;
   private ListView lv;
   private PopupWindow popupWindow;
   private View popupView;
   private ArrayList<ItemSaldo> mlistSaldos;
   private ItemSaldoAdapter adapter;
   private String fecha;
   private String saldo;
   /**
    * Overall total shown in the footer. It is only reassigned when mlistSaldos is non-null, so it
    * keeps its previous value (zero at first) otherwise.
    */
   private BigDecimal mdecTotal = BigDecimal.valueOf(0.0);
   /**
    * Per-city totals, indexed by city id minus one, so only city ids 1 and 2 get a slot;
    * descrCiudad below is the parallel array of city names.
    */
   private BigDecimal mdecTotalCiudad[] = new BigDecimal[2];
   private String descrCiudad[] = new String[2];
   private int tTipo;

   /**
    * Receives the balances request result: code 0 stores the list and paints it, and any other
    * code shows an error dialog whose text depends on the code.
    */
   CnnGetSaldos.OnGetSaldosListener setOnGetSaldosListener = new CnnGetSaldos.OnGetSaldosListener() {
      @Override
      public void OnGetSaldos(int errorCode, ArrayList<ItemSaldo> listGetSaldos) {
         try {
            try {
               if (errorCode == 0) {
                  // Keeping the list in a field lets onCreateView repaint from it when the view is
                  // recreated, instead of requesting the data again.
                  mlistSaldos = listGetSaldos;
                  for (int i = 0; i < listGetSaldos.size(); i++) {
                     Log.d("SALDOS", "## " + listGetSaldos.get(i).getIdUsuario());
                     Log.d("SALDOS", "** " + mlistSaldos.get(i).getIdUsuario());
                  }
                  pintarDatos(getView());
               } else {
                  ((ActMainFrag)getActivity()).hideProgressDialog();
                  // Code 2 gets the invalid-user message, 9 the blocked-user message, and any
                  // other nonzero code the generic error text.
                  if (errorCode == 2) {    // USUARIO NO VALIDO
                     final Dialog dialog = new Dialog(getActivity());
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                     dialog.setCanceledOnTouchOutside(false);
                     dialog.setTitle(R.string.error);
                     // The dialog is shown before its content and window are set, then given a
                     // transparent background and full width so the custom layout's own styling is
                     // what appears.
                     dialog.show();
                     dialog.setContentView(layout);
                     dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                     dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                     TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
                     titulo.setText(R.string.error);
                     TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                     text.setText(R.string.errorUsuarioNoValido);
                     Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                     dialogButton.setText(R.string.button_ok);
                     dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           dialog.dismiss();
                        }
                     });
                  } else if (errorCode == 9) {        //  USUARIO BLOQUEADO
                     final Dialog dialog = new Dialog(getActivity());
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                     dialog.setCanceledOnTouchOutside(false);
                     dialog.setTitle(R.string.error);
                     dialog.show();
                     dialog.setContentView(layout);
                     dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                     dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                     TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
                     titulo.setText(R.string.error);
                     TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                     text.setText(R.string.errorUsuarioBloqueado);
                     Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                     dialogButton.setText(R.string.button_ok);
                     dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           dialog.dismiss();
                        }
                     });
                  } else {
                     final Dialog dialog = new Dialog(getActivity());
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                     dialog.setCanceledOnTouchOutside(false);
                     dialog.setTitle(R.string.error);
                     dialog.show();
                     dialog.setContentView(layout);
                     dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                     dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                     TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
                     titulo.setText(R.string.error);
                     TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                     text.setText(R.string.errorGetEstancias);
                     Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                     dialogButton.setText(R.string.button_ok);
                     dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           dialog.dismiss();
                        }
                     });
                  }
               }
            } catch (Exception e) {
               // getActivity() can be null if the fragment was detached before the response
               // arrived, hence the check before hiding the progress dialog.
               if (getActivity() != null) {
                  ((ActMainFrag)getActivity()).hideProgressDialog();
               }
               e.printStackTrace();
            }
         } finally {
            // The finally block hides the progress dialog on every path, including success and the
            // error dialogs.
            if (getActivity() != null) {
               ((ActMainFrag)getActivity()).hideProgressDialog();
            }
         }
      }
   };

   /*
      A partir de aqui se ponen los datos en los registros de saldos en pantalla
    */
   private void pintarDatos(View view) {
      // Recomputes everything from mlistSaldos on each call, so it can be repeated safely. For
      // entries (city 1, 5.50), (city 2, 3.00) and (city 3, 1.00), the total is 9.50, the city
      // totals are [5.50, 3.00], and the city 3 amount counts only toward the total.
      try {
         BigDecimal mdecTotalSaldos = new BigDecimal("0");   // total de saldo
         // Both arrays are reset first so a second call does not add onto the totals and names
         // from the previous one.
         for(int i=0;i<mdecTotalCiudad.length;i++) {
            mdecTotalCiudad[i] = new BigDecimal("0");
         }
         for(int i=0;i<descrCiudad.length;i++) {
            descrCiudad[i] = "";
         }
         if (mlistSaldos != null) {
            for(int i=0;i<mlistSaldos.size();i++) {
               Log.d("SALDOS DESGLOSSATS","          id estada            :> "+mlistSaldos.get(i).getIdEstancia());
               // Passing the amount through String.valueOf builds the BigDecimal from its decimal
               // text rather than from a binary floating-point value.
               mdecTotalSaldos = mdecTotalSaldos.add(new BigDecimal(String.valueOf(mlistSaldos.get(i).getSaldo())));        // total general
               int idCiudad = mlistSaldos.get(i).getIdCiudad();                                                             // total por ciudad
               Log.d("SALDOS DESGLOSSATS"," id ciudad :> "+idCiudad);
               // City ids outside 1 to the array length are left out of the breakdown, but their
               // amounts are already in the general total.
               if (idCiudad>0 && idCiudad <= mdecTotalCiudad.length) {
                  mdecTotalCiudad[idCiudad-1] = mdecTotalCiudad[idCiudad-1].add(new BigDecimal(String.valueOf(mlistSaldos.get(i).getSaldo())));

                  // The first entry of each city supplies its name; a later entry only fills it in
                  // if the earlier name was empty.
                  if(descrCiudad[idCiudad-1].equals("")) {
                     descrCiudad[idCiudad-1] = mlistSaldos.get(i).getDescripcionCiudad();
                  }

                  Log.d("SALDOS DESGLOSSATS"," id ciudad -> " +mdecTotalCiudad[idCiudad-1]);
               }
            }
            mdecTotal = mdecTotalSaldos;
         }
         adapter = new ItemSaldoAdapter(getActivity(), mlistSaldos);
         lv.setAdapter(adapter);
         ((TextView) view.findViewById(R.id.saldoTotal)).setText(new DecimalFormat("#,##0.00").format(mdecTotal)+"\u20ac");

      /**
       * DESGLOSE DE PUNTOS
       */
      String puntosTxt = "";
      // Marks whether a city has already been written, so " / " goes before every shown city
      // except the first: both totals non-zero gives "A 5.50€ / B 3.00€", and only the first gives
      // "A 5.50€".
      Boolean primero = false;
      for(int i=0; i< mdecTotalCiudad.length;i++) {
         // A city whose total is exactly zero is left out, even if it had entries that cancel out.
         if (mdecTotalCiudad[i].compareTo(BigDecimal.ZERO)!=0) {
            if (primero) {
               puntosTxt = puntosTxt + " / ";
            }
            puntosTxt = puntosTxt + descrCiudad[i] + " " + new DecimalFormat("#,##0.00").format(mdecTotalCiudad[i]) + "\u20ac";
            primero  = true;
         }
      }

      ((TextView) view.findViewById(R.id.txtDesglosePuntos)).setText(puntosTxt);

      TextView mtextview = (TextView) view.findViewById(R.id.saldosUltimaFila);
      // With a non-zero total, the footer line joins the two resource strings with the saldo and
      // fecha values from the arguments. Otherwise it is emptied and made INVISIBLE, which keeps
      // its space in the layout.
      if (mdecTotal.compareTo(BigDecimal.valueOf(0)) != 0) {
    	  mtextview.setVisibility(TextView.VISIBLE);
    	  mtextview.setText("¡"+getResources().getString(R.string.reg_consumo_1)+" "+saldo+getResources().getString(R.string.reg_consumo_2)+" "+fecha+"!");
      } else {
   	  	 mtextview.setVisibility(TextView.INVISIBLE);
   	  	 mtextview.setText("");
      }
      ((LinearLayout) view.findViewById(R.id.SaldosLayoutPie)).setVisibility(View.VISIBLE);

      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /*
      Devuelve la posicion del array dado un ID
    */
   private int getIndex(ArrayList<ItemSaldo> mListArray, int Id) {
      // Linear search for the first entry whose getId() equals Id. It returns -1 when none
      // matches, and the caller indexes the list with the result directly.
      int index = -1;

      for (int i = 0; i < mListArray.size(); i++) {
         if (Id == mListArray.get(i).getId()) {
            index = i;
            break;
         }
      }

      return (index);
   }

   /**
    * Receives the stay request result. Code 0 opens FragMenuConsumosTicket built from the stay's
    * fields in place of this fragment; any other code shows an error dialog.
    */
   CnnGetEstancia.OnGetEstanciaListener setOnGetEstanciaListener = new CnnGetEstancia.OnGetEstanciaListener() {
      @Override
      public void OnGetEstancia(int errorCode, ItemZonaAzulEstancia mEstancia) {
         try {
            if (errorCode == 0) {
               ((ActMainFrag)getActivity()).hideProgressDialog();
               ((ActMainFrag) getActivity()).showNormalReplaceFragment(new FragMenuConsumosTicket(2, mEstancia.getCalleDescripcion(), mEstancia.getFechaHoraEntrada(), mEstancia.getFechaHoraSalida(),
                       mEstancia.getTotal(), mEstancia.getTotalEuros(), mEstancia.getTotalPuntos(), mEstancia.getTotalSinDescuento(),
                       mEstancia.getCiudad(), mEstancia.getMatricula(), mEstancia.getId(),
                       false, "0","0",mEstancia.getPromociones()), null);

               closePopupDates();
            } else {
               // Se ha producido un error
               ((ActMainFrag)getActivity()).hideProgressDialog();

               // Code 5 gets the no-ticket message, 9 the blocked-user message, and any other
               // nonzero code the errorCorreoTiquet text.
               if (errorCode == 5) {    // NO HAY NINGUN TICKET PARA ESTE USUARIO
                  final Dialog dialog = new Dialog(getActivity());
                  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                  dialog.setCanceledOnTouchOutside(false);
                  dialog.setTitle(R.string.error);
                  dialog.show();
                  dialog.setContentView(layout);
                  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                  dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                  TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
                  titulo.setText(R.string.error);
                  TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                  text.setText(R.string.errorNingunTicket);
                  Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                  dialogButton.setText(R.string.button_ok);
                  dialogButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        dialog.dismiss();
                     }
                  });

               } else if (errorCode == 9) {      //  USUARIO BLOQUEADO
                  final Dialog dialog = new Dialog(getActivity());
                  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                  dialog.setCanceledOnTouchOutside(false);
                  dialog.setTitle(R.string.error);
                  dialog.show();
                  dialog.setContentView(layout);
                  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                  dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                  TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
                  titulo.setText(R.string.error);
                  TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                  text.setText(R.string.errorUsuarioBloqueado);
                  Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                  dialogButton.setText(R.string.button_ok);
                  dialogButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        dialog.dismiss();
                     }
                  });
               } else {
                  final Dialog dialog = new Dialog(getActivity());
                  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                  LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  View layout = inflater.inflate(R.layout.custom_dialog_ok, null, false);
                  dialog.setCanceledOnTouchOutside(false);
                  dialog.setTitle(R.string.error);
                  dialog.show();
                  dialog.setContentView(layout);
                  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                  dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                  TextView titulo = (TextView) dialog.findViewById(R.id.alert_title);
                  titulo.setText(R.string.error);
                  TextView text = (TextView) dialog.findViewById(R.id.alert_text);
                  text.setText(R.string.errorCorreoTiquet);
                  Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                  dialogButton.setText(R.string.button_ok);
                  dialogButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        dialog.dismiss();
                     }
                  });
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            // Runs after success, errors and caught exceptions alike, so the progress dialog never
            // stays up once a response arrives.
            if (getActivity() != null) {
               ((ActMainFrag)getActivity()).hideProgressDialog();
            }
         }
      }
   };

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Registers the new view with the host activity (drawer lock, notification icons, keyboard
      // hiding) and marks the consumption menu option as the visible one; onDestroyView clears
      // that mark.
      View view = inflater.inflate(R.layout.frag_menu_saldos, container, false);
      ((ActMainFrag) getActivity()).setActiveView(view);
      ((ActMainFrag) getActivity()).lockUnlockNavigationDrawer(view);
      ((ActMainFrag) getActivity()).hideShowNotificacionEstanciaIcon(view);
      ((ActMainFrag) getActivity()).hideShowNotificacionMatriculaEstacionamientoIcon(view);
      ((ActMainFrag) getActivity()).hideSoftKeyboardOnTouch(view);
      ((ActMainFrag) getActivity()).setFragmentVisible(ActMainFrag.OPCION_MENU_CONSUMO);
      // mAppAparcar is set in onCreate, which the fragment lifecycle runs before this method.
      mAppAparcar.applyFont(this.getActivity(), view, mAppAparcar.getFontFile());
      ImageView imageView = (ImageView) view.findViewById(R.id.imgBack);
      imageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Back returns to the previous screen by popping the fragment back stack.
            getFragmentManager().popBackStack();
         }
      });

      // Get ListView object from xml
      lv = (ListView) view.findViewById(R.id.ListSaldos);
      // Lisview Item Click Listener
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position,
                                 long id) {
            // Maps the tapped row's adapter id back to its position in mlistSaldos through the
            // entries' own ids.
            int i = getIndex(mlistSaldos, (int) id);
            // Only entries linked to a stay, meaning a positive stay id, start a request; other
            // rows ignore the tap.
            if (mlistSaldos.get(i).getIdEstancia() > 0) {
               // The request carries the login token kept by the application object, and the
               // progress dialog shown next is hidden by the stay listener.
               new CnnGetEstancia(view.getContext(),setOnGetEstanciaListener).getEstancia(((AppAparcar)getActivity().getApplicationContext()).getLoginTokenUsuario(),mlistSaldos.get(i).getIdEstancia());
               ((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
            }
         }
      });

      ((LinearLayout) view.findViewById(R.id.SaldosLayoutPie)).setVisibility(View.GONE);

      // The balances are fetched only while no list is held yet; later view recreations repaint
      // the stored list.
      if ( mlistSaldos == null ) {
         new CnnGetSaldos(view.getContext(),setOnGetSaldosListener).getSaldos(((AppAparcar)getActivity().getApplicationContext()).getLoginTokenUsuario());
         ((ActMainFrag)getActivity()).showProgressDialog(getResources().getString(R.string.cargando));
      } else {
         pintarDatos(view);
      }

      return view;
   }

   /**
    * Closes the dates popup.
    */
   public void closePopupDates() {
      popupWindow.dismiss();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Both references are taken from the hosting activity, which is expected to be an
      // ActMainFrag with an AppAparcar application.
      mAppAparcar = ((AppAparcar)getActivity().getApplicationContext());
      mActivity = ((ActMainFrag)getActivity());

      // Arguments are required and must carry "fecha_caducidad" and "saldo", the two strings shown
      // in the footer message.
      Bundle args = getArguments();
      fecha 	= args.getString("fecha_caducidad");
      saldo 	= args.getString("saldo");
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      ((ActMainFrag)getActivity()).setFragmentVisible(0);
   }

}
