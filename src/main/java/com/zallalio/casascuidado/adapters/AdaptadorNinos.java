/*
 * Shows a list of Nino records as rows of list_detalle_nino. Each row has the name, an age
 * computed by BaseApp, sex, Sí/No flags, balance and registration date, plus a sex icon and a
 * circular photo decoded from a Base64 string. Tapping the photo calls zoomImage, which builds a
 * new dialog each time with the unscaled decoded photo, or the no_avatar drawable when the string
 * is empty. FechaANSI and Pad2 turn a Date into a compact timestamp string.
 */
package com.zallalio.casascuidado.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.models.Nino;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdaptadorNinos extends RecyclerView.Adapter<AdaptadorNinos.NinoViewHolder> {

    /**
     * Held by reference; the adapter reads it directly for counts and positions.
     */
    private List<Nino> list;
    private Context context;
    /**
     * popupInputDialogView, imgZoom and alert are replaced on every zoomImage call, so they always
     * refer to the most recent dialog.
     */
    private View popupInputDialogView;
    ImageView imgZoom;
    AlertDialog alert;

    public AdaptadorNinos(Context context, List<Nino> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    @NonNull
    public NinoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the adapter's context rather than the parent's, and attachToRoot false lets
        // RecyclerView attach the row.
        View v = LayoutInflater.from(context).inflate(R.layout.list_detalle_nino, parent, false);
        return new NinoViewHolder(v);
    }
    @Override
    public void onBindViewHolder(@NonNull NinoViewHolder holder, int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);

        //Llenar los datos del niño
        holder.txtNombre.setText(list.get(position).getNombre());
        holder.txtEdad.setText("Edad: "+baseApp.calculeAge(list.get(position).getFecha_nacimiento()));
        holder.txtSexo.setText("Sexo: "+list.get(position).getSexo());
        // ResultadoToString turns each boolean flag into "Sí" or "No" for display.
        holder.txtActivo.setText("¿Está activo? "+ResultadoToString(list.get(position).isActivo()));
        holder.txtBecado.setText("¿Es Becado? "+ResultadoToString(list.get(position).isBecado()));
        holder.txtSaldo.setText("Su Saldo: "+list.get(position).getSaldo());
        holder.txtAlta.setText("Fecha de alta: "+baseApp.convertDateStringWOTime(list.get(position).getfecha_alta()));


        // The value is trimmed and compared with "Hombre" exactly, including case; any other
        // value, such as "hombre", gets the girl icon.
        if(list.get(position).getSexo().trim().equals("Hombre")){
            holder.imgIcoSexo.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_nino));
        }else{
            holder.imgIcoSexo.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_nina));
        }

        //Traer la foto del niño
        Bitmap bpm = null;
        // An empty string selects the bundled avatar. Otherwise Base64.decode throws
        // IllegalArgumentException on malformed text, and decodeByteArray returns null for bytes
        // it cannot decode, after which createScaledBitmap throws.
        if(list.get(position).getFoto64().isEmpty()){
            bpm = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_avatar);
        }else{
            byte[] decodedString = Base64.decode(list.get(position).getFoto64(), Base64.DEFAULT);
            bpm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        // The bitmap is forced to 100x100 px with filtering, whatever its aspect ratio, and then
        // masked into a circle.
        RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), Bitmap.createScaledBitmap(bpm,100,100,true));
        mDrawable.setCircular(true);
        holder.imgNino.setImageDrawable(mDrawable);

        //Acción para zoom a la imagen
        holder.imgNino.setOnClickListener(view -> {
            zoomImage(holder,position);
        });

    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class NinoViewHolder extends RecyclerView.ViewHolder{
        TextView txtNombre,txtEdad,txtSexo,txtBecado,txtActivo,txtSaldo,txtAlta;
        ImageView imgNino,imgIcoSexo;

        public NinoViewHolder(View itemView){
            super(itemView);
            txtNombre = itemView.findViewById(R.id.txtNombre);
            txtEdad = itemView.findViewById(R.id.txtEdad);
            txtSexo = itemView.findViewById(R.id.txtSexo);
            txtBecado = itemView.findViewById(R.id.txtBecado);
            txtActivo = itemView.findViewById(R.id.txtActivo);
            txtSaldo = itemView.findViewById(R.id.txtSaldo);
            txtAlta = itemView.findViewById(R.id.txtAlta);
            imgNino = itemView.findViewById(R.id.imgNino);
            imgIcoSexo = itemView.findViewById(R.id.imgIcoSexo);
        }
    }

    /**
     * Maps true to "Sí" and false to "No".
     */
    String ResultadoToString(boolean dato){
        if(dato){
            return "Sí";
        }else{
            return "No";
        }
    }

    /**
     * Reads the fields from a Calendar in the default time zone. Calendar.MONTH is zero-based,
     * hence the +1: month index 2 becomes "3" and then "03". Every part is padded to two digits;
     * the four-digit year passes through Pad2 unchanged. The result looks like yyyyMMdd HH:mm:ss,
     * with no separators between the date parts, so hour 9, minute 7, second 3 gives "09:07:03".
     */
    String FechaANSI(Date ldFecha){
        String lcAno, lcMes, lcDia, lcHoras, lcMinutos, lcSegundos;
        Calendar cal = Calendar.getInstance();
        cal.setTime(ldFecha);
        lcAno = Integer.toString(cal.get(Calendar.YEAR));
        lcMes = Integer.toString(cal.get(Calendar.MONTH) + 1);
        lcDia = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        lcHoras = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        lcMinutos = Integer.toString(cal.get(Calendar.MINUTE));
        lcSegundos = Integer.toString(cal.get(Calendar.SECOND));

        lcAno = Pad2(lcAno);
        lcMes = Pad2(lcMes);
        lcDia = Pad2(lcDia);
        lcHoras = Pad2(lcHoras);
        lcMinutos = Pad2(lcMinutos);
        lcSegundos = Pad2(lcSegundos);

        return lcAno + lcMes + lcDia + " " + lcHoras + ":" + lcMinutos + ":" + lcSegundos;
    }

    /**
     * Adds a single leading zero only when the text is shorter than two characters: "7" becomes
     * "07", "" becomes "0", and "12" or "2021" stay the same.
     */
    String Pad2(String lcValor){
        if (lcValor.length()<2){
            return  "0" + lcValor;
        }else{
            return  lcValor;
        }
    }

    /**
     * Shows the photo at full decoded size, with no scaling or rounding. When decodeByteArray
     * returns null, setImageBitmap(null) leaves the image empty. The dialog has no close button
     * wired, so it is dismissed by the default cancel behaviour.
     */
    public void zoomImage(NinoViewHolder holder, int position){
            alert = new AlertDialog.Builder(context).create();

            popupInputDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_zoom_image, null);
            imgZoom = popupInputDialogView.findViewById(R.id.imgZoom);


        if(list.get(position).getFoto64().isEmpty()){
            imgZoom.setImageResource(R.drawable.no_avatar);
        }else{
            byte[] decodedString = Base64.decode(list.get(position).getFoto64(), Base64.DEFAULT);

            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imgZoom.setImageBitmap(decodedByte);
        }


            alert.setView(popupInputDialogView);
            alert.show();

        }
}
