/*
 * Lists vote questions, one row per entry of options, and each row holds a nested vertical
 * RecyclerView of choices run by its own VoteCheckAdapter. The choice adapters are cached by row
 * position in checkAdapters. A row that scrolls away and is rebound therefore gets back the same
 * adapter, with the selection made in it. Every row's choices come from a five-entry list built at
 * bind time.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;

import java.util.ArrayList;
import java.util.List;

public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.VoteViewHoulder>{
    public Context context;

    public List<String> options;

    /**
     * Keyed by adapter position and never cleared, so if options changes order or length, each
     * position keeps the adapter it was first given.
     */
    private final SparseArray<VoteCheckAdapter> checkAdapters = new SparseArray<>();

    @NonNull
    @Override
    public VoteViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.vote_item, parent, false);
        return new VoteViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteViewHoulder holder, int position) {
        // Five entries, "0" to "4"; built on every bind but used only when no adapter is cached
        // for the position yet.
        List<String> placeholderOptions = new ArrayList<>();
        for(int i = 0; i < 5; i++) {
            placeholderOptions.add(i + "");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A new LinearLayoutManager replaces the holder's previous one on each bind.
        holder.recyclerView.setLayoutManager(layoutManager);

        // Each row keeps its own adapter, so a row's selection survives when it is rebound.
        VoteCheckAdapter adapter = checkAdapters.get(position);
        if (adapter == null) {
            adapter = new VoteCheckAdapter(placeholderOptions, this.context);
            checkAdapters.put(position, adapter);
        }

        holder.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // Only the size of options sets the row count; a null list throws here.
        return options.size();
    }

    public class VoteViewHoulder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;

        public VoteViewHoulder(@NonNull View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.vote_options);
        }
    }

}
