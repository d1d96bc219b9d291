/*
 * Lists the notes files of a live class, one row each, labelled by the file's original name or by
 * a numbered fallback. Binding works out the file extension from the stored file name; the click
 * handlers capture it together with the note. Tapping the download icon first asks for
 * confirmation in a dialog, and only the positive button calls LearningUtil.downloadNotes with the
 * note's URL, original name and extension.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.model.EventNotesModel;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class LiveClassNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to build the confirmation dialog and passed on to the download call.
     */
    private Context context;
    private List<EventNotesModel> notes;

    public LiveClassNotesAdapter(List<EventNotesModel> notes, Context context){
        this.context = context;
        this.notes = notes;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_live_class_notes_item, parent, false);
        LiveClassNotes liveClassNotes = new LiveClassNotes(v);
        return liveClassNotes;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Final so the nested click listeners can read the note of this row.
        final EventNotesModel notesModel = notes.get(position);
        LiveClassNotes liveClassNotes =  (LiveClassNotes) holder;
        // The extension keeps its leading dot: "notes.pdf" gives ".pdf". A name without a '.'
        // gives no extension.
        int extIndex = notesModel.getFileName().lastIndexOf(".");
        // Only the last dot counts, so "archive.tar.gz" gives ".gz".
        final String extension = extIndex >= 0 ? notesModel.getFileName().substring(extIndex) : "";
        // TextUtils.isEmpty covers both null and empty names; the fallback is 1-based, so position
        // 0 shows "Notes - 1".
        String notesName = TextUtils.isEmpty(notesModel.getOrgFileName()) ? "Notes - " + (position + 1) : notesModel.getOrgFileName();
        liveClassNotes.notesName.setText(notesName);
        liveClassNotes.downloadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yes/cancel dialog gets an action only for the positive button; no action is
                // passed for cancel.
                LearningUtil.showMessageDialog(context, context.getString(R.string.notes_download_confirm_text),
                        R.string.btnYes, R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The original file name is passed, not the "Notes - n" label
                                // shown in the row.
                                LearningUtil.downloadNotes(context, notesModel.getUrl(), notesModel.getOrgFileName(), extension);
                            }
                        }, null);

            }
        });
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }

    /**
     * Holds the label and the download icon of one notes row.
     */
    private class LiveClassNotes extends RecyclerView.ViewHolder {
        TextView notesName;
        ImageView downloadFile;

        public LiveClassNotes(@NonNull View itemView) {
            super(itemView);
            notesName = itemView.findViewById(R.id.tvNotesName);
            downloadFile = itemView.findViewById(R.id.downloadPopup);

        }
    }

}
