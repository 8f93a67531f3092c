/*
 * Feeds a list view with the questions of a house visit. getView inflates the given layout only
 * when there is no row to recycle, keeps the row's five text views in a ViewHolder stored as the
 * view's tag, and on every call refills them from the PreguntaCasa at that position. A blank
 * answer is shown as "0" for a question of type "número" and as "No" for any other type.
 */
package com.zallalio.casascuidado.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.Strings;
import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.models.PreguntaCasa;

import io.realm.Realm;

import java.util.List;

public class AdaptadorPreguntaCasa extends BaseAdapter {
	private Context context;
	private List<PreguntaCasa> list;
	private int layout;
	private Realm realm;

	public AdaptadorPreguntaCasa(Context context, List<PreguntaCasa> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();


	}

	@Override
	public PreguntaCasa getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vh;

		// A null convertView means there is no row to recycle, so the views are looked up once and
		// kept in the tag; later calls reuse them without searching the view tree.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout,null);

			vh = new ViewHolder();

			vh.txtFolio = convertView.findViewById(R.id.txtFolio);
			vh.titulo = convertView.findViewById(R.id.txtPregunta1);
			vh.descripcion = convertView.findViewById(R.id.txtObservaciones1);
			vh.respuesta = convertView.findViewById(R.id.txtRespuesta);
			vh.tipo = convertView.findViewById(R.id.txtTipo);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}

		PreguntaCasa pregunta = list.get(position);

		String lcRespuesta = pregunta.getTexto_respuesta();
		// trim() is called on the type with no null check, so every question must have a type; the
		// trim lets a stored " número " still match below.
		String lcTipo = pregunta.getTipo_pregunta().trim();
		String lcPregunta = pregunta.getTexto_pregunta();
		boolean llContestada = pregunta.isContestada();
		boolean llEnviada = pregunta.isEnviada();

		// Example: a blank answer to a "número" question shows "0", and a blank answer of any
		// other type shows "No". Only the displayed text changes; the stored answer stays blank.
		if (Strings.isEmptyOrWhitespace(lcRespuesta)) {
			if (lcTipo.equals("número")) {
				lcRespuesta = "0";
			} else {
				lcRespuesta = "No";
			}
		}

		vh.txtFolio.setText(String.valueOf(pregunta.getId()));
		vh.titulo.setText(pregunta.getTexto_pregunta());
		vh.descripcion.setText(pregunta.getObservaciones());
		vh.respuesta.setText(lcRespuesta);
		// The type is shown untrimmed, unlike the value compared above.
		vh.tipo.setText(pregunta.getTipo_pregunta());

		// An answered question shows its answer in the accent colour, whether or not it was sent.
		// Otherwise a recycled row takes the plain colour of the question text again.
		if (!llContestada) {
			vh.respuesta.setTextColor(vh.titulo.getTextColors());
		}
		if (llContestada && ! llEnviada) {
			vh.respuesta.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
		}
		if (llContestada && llEnviada) {
			vh.respuesta.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
		}
		return convertView;
	}

	Boolean RevisaContestada(String lcPregunta){
		PreguntaCasa mPregunta = realm.where(PreguntaCasa.class)
				.equalTo("texto_pregunta",lcPregunta)
				.findAll().first();
		return mPregunta.isContestada();
	}


	/**
	 * Holds a row's text views so a recycled row can be refilled without findViewById.
	 */
	public class ViewHolder{
		TextView txtFolio;
		TextView titulo;
		TextView descripcion;
		TextView respuesta;
		TextView tipo;

	}

}
