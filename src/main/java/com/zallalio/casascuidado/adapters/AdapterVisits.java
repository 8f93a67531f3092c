/*
 * Shows house visits in a RecyclerView, one list_visits row each, and lets the user delete a visit
 * together with what was recorded for it. onBindViewHolder opens the default Realm on each bind to
 * look up the house key, derives a status and a duration from the visit's dates and flags, and
 * wires the delete button. askDeleteVisit asks for confirmation, and deleteVisit then removes the
 * visit's PreguntaCasa, Respuesta and VisitasCasas rows in a single transaction before asking a
 * VisitsActivity host to reload its list.
 */
package com.zallalio.casascuidado.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.activities.VisitsActivity;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.Casa;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.Respuesta;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class AdapterVisits extends RecyclerView.Adapter<AdapterVisits.FamilyViewHolder> {
	private Context context;
	private List<VisitasCasas> visitsList;
	private Realm realm;
	int nUser;

	public class FamilyViewHolder extends RecyclerView.ViewHolder {
		TextView txtHouse, txtStatus, txtDateStart, txtDateFinish, txtDuration;
		Button btnDelete;
		LinearLayout layoutList;


		public FamilyViewHolder(View view) {
			super(view);
			txtHouse = view.findViewById(R.id.txtHouse);
			txtDateStart = view.findViewById(R.id.txtDateStart);
			txtDateFinish = view.findViewById(R.id.txtDateFinish);
			txtStatus = view.findViewById(R.id.txtStatus);
			txtDuration = view.findViewById(R.id.txtDuration);
			btnDelete = view.findViewById(R.id.btnDelete);
			layoutList = view.findViewById(R.id.layoutList);
		}

	}

	public AdapterVisits(Context context, List<VisitasCasas> visitsList) {
		this.context = context;
		this.visitsList = visitsList;
	}

	@Override
	public FamilyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_visits, parent, false);
		return new FamilyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final FamilyViewHolder holder, final int position) {
		BaseApp baseApp = new BaseApp(context);
		FunctionsApp functionsApp = new FunctionsApp(context);
		SPClass sp = new SPClass(context);
		realm = Realm.getDefaultInstance();

		nUser = sp.intGetSP("user");

		// The key comes from the first Casa whose number matches the visit; with no match, a
		// recycled row keeps whatever house text it held before.
		RealmResults<Casa> casas = realm.where(Casa.class)
				.equalTo("casa", visitsList.get(position).getCasa())
				.findAll();

		if (casas.size() > 0){
			holder.txtHouse.setText("Clave casa: " + casas.get(0).getClave());
		}
		// An empty end date marks an unfinished visit, so the duration is shown only once both
		// dates exist. equals is called on the end date, so it must not be null.
		if (visitsList.get(position).getFecha_visita_fin().equals("")){
			holder.txtStatus.setText("Status: Aún sin terminar");
			holder.txtDuration.setVisibility(View.GONE);
		} else {
			holder.txtStatus.setText("Status: Terminada");
			holder.txtDuration.setVisibility(View.VISIBLE);

			// If parsing the dates or computing their difference fails, the error is only logged
			// and the duration view keeps its earlier text.
			try {
				holder.txtDuration.setText("Duración:" + baseApp.getDifferenceTime(
						baseApp.convertDate(visitsList.get(position).getFecha_visita_inicio()),
						baseApp.convertDate(visitsList.get(position).getFecha_visita_fin())));
			} catch (Exception ex){
				baseApp.showLog("Ocurrió un error inesperado: " + ex);
			}
		}
		// These checks run in order and each one overwrites the text before it: a forced finish
		// wins over "sent", which wins over finished or unfinished. For example, a visit that was
		// sent and also forced shows "Se terminó de manera forzada".
		if (visitsList.get(position).isEnviada()) {
			holder.txtStatus.setText("Status: Enviada al servidor");
		}
		if (visitsList.get(position).isFinalizado_forzado()) {
			holder.txtStatus.setText("Status: Se terminó de manera forzada");
		}
		holder.txtDateStart.setText("Fecha visita inicio: " + visitsList.get(position).getFecha_visita_inicio());

		if (visitsList.get(position).getFecha_visita_fin().equals("")){
			holder.txtDateFinish.setVisibility(View.GONE);
		} else {
			holder.txtDateFinish.setText("Fecha visita termino: " + visitsList.get(position).getFecha_visita_fin());
			holder.txtDateFinish.setVisibility(View.VISIBLE);
		}
		// Closed once every read for this row is done; the casas results cannot be used after
		// this.
		realm.close();

		// The position is captured at bind time, so the button deletes whichever visit held that
		// index when the row was bound.
		holder.btnDelete.setOnClickListener(v -> {
			askDeleteVisit(position);

		});

	}

	public void askDeleteVisit(int position) {

		// Data is deleted only after "Sí" is tapped; "No" or cancelling leaves everything as it
		// was.
		new AlertDialog.Builder(context)
				.setMessage("¿Estás seguro que quieres eliminar esta Visita? " +
						"Se borrará toda la información, incluyendo las respuestas.")
				.setCancelable(true)
				.setPositiveButton("Sí", (dialog1, id) -> deleteVisit(position))
				.setNegativeButton("No", null)
				.show();

	}

	public void deleteVisit(int position) {
		BaseApp baseApp = new BaseApp(context);
		FunctionsApp functionsApp = new FunctionsApp(context);

		try {
			realm = Realm.getDefaultInstance();

			// The three deletions share one transaction, so if any step throws, the catch cancels
			// it and none of them is kept.
			realm.beginTransaction();
			RealmResults<PreguntaCasa> asks = realm.where(PreguntaCasa.class)
					.equalTo("visita",visitsList.get(position).getId())
					.findAll();
			RealmResults<Respuesta> answers = realm.where(Respuesta.class)
					.equalTo("visita",visitsList.get(position).getId())
					.findAll();
			RealmResults<VisitasCasas> visit = realm.where(VisitasCasas.class)
					.equalTo("id",visitsList.get(position).getId())
					.findAll();

			asks.deleteAllFromRealm();
			answers.deleteAllFromRealm();
			visit.deleteAllFromRealm();
			realm.commitTransaction();
			realm.close();
			baseApp.showToast("Visita eliminada");

			// visitsList itself is not changed here; the row goes away only when the host activity
			// reloads through getVisits.
			if (context instanceof VisitsActivity) {
				((VisitsActivity) context).getVisits();
			}

		} catch (Exception ex) {
			baseApp.showAlert("Error", "Ocurrió un error al eliminar la Visita, repórtalo al dpto de Sistemas: " + ex);
			if (realm.isInTransaction()) {
				realm.cancelTransaction();
			}
			realm.close();
		}
	}

	@Override
	public int getItemCount() {
		return visitsList.size();
	}

}
