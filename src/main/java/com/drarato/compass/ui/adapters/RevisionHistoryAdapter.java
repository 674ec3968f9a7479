/*
 * Lists revisions from a revision-history response, one row per entry in getReturnObject(),
 * showing date, reason and provider name. Rows of selected entries get a grey background. Each row
 * is dimmed to 70% opacity and left unclickable unless the signed note is a provider-hub note. A
 * tap reports the entry at the holder's current position to the RevisionListener. The response
 * list is read on every count, bind and click, so it must not change size without the adapter
 * being notified.
 */
package com.drarato.compass.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.network.response.revisions.RevisionsHistoryOutputResponse;
import com.drarato.compass.ui.notes.view.RevisionListener;

public class RevisionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RevisionListener clickListener;
    private RevisionsHistoryOutputResponse historyResponse;
    private SignedNoteSummaries noteSummaries;

    class RevisionViewHolder extends RecyclerView.ViewHolder{

        private TextView dateView, reasonView, providerView;
        RevisionViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date_textView);
            reasonView = itemView.findViewById(R.id.note_reason);
            providerView = itemView.findViewById(R.id.provider_name_textView);
        }

        private void bindItem(RevisionsHistoryOutputResponse.ReturnObject item){
            // Reattached on every bind; the click looks up its entry by adapter position at click
            // time, not by the bound item, so it follows moved rows.
            setClickListener();
            String date = DateUtils.reformatDate(item.getDate(), DateUtils.DatePattern.MONTH_DATE_YEAR);
            dateView.setText(date);
            reasonView.setText(item.getReason());
            providerView.setText(item.getProviderFullName());

            int bgColor = item.isSelected() ? itemView.getContext().getColor(R.color.gunmetal_12) :
                    itemView.getContext().getColor(R.color.white);
            float alpha = noteSummaries.isProviderHubNote() ? 1f : .7f;
            itemView.setAlpha(alpha);
            // This must come after setClickListener, because setOnClickListener makes the view
            // clickable; setting it here is what leaves non-provider-hub rows unclickable.
            itemView.setClickable(noteSummaries.isProviderHubNote());
            itemView.setBackgroundColor(bgColor);
        }

        private void onItemClick(View view){
            // NO_POSITION arises while the row is being removed or a layout is pending, and -1
            // would fail as a list index.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            clickListener.onRevisionLoaded(historyResponse.getReturnObject().get(getAdapterPosition()));
        }

        private void setClickListener() {
            itemView.setOnClickListener(view -> onItemClick(view));
        }
    }

    public RevisionHistoryAdapter(RevisionsHistoryOutputResponse historyResponse,
                                  SignedNoteSummaries noteSummaries,
                                  @NonNull RevisionListener clickListener) {
        this.historyResponse = historyResponse;
        this.noteSummaries = noteSummaries;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return historyResponse.getReturnObject().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RevisionViewHolder viewHolder = (RevisionViewHolder)holder;
        viewHolder.bindItem(historyResponse.getReturnObject().get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RevisionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.revision_history_item, parent, false));
    }
}
