/*
 * Shows each of the person's bonos as a two-line row, with the name on the first line and the
 * description on the second, using the platform's two-line list layout. Rows have no click
 * handling, and the active flag is not shown.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.Bono;

/** The person's bonos: name and description. */
public class BonosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Bono> bonos;

    public BonosListAdapter(Context context, List<Bono> bonos) {
        this.context = context;
        this.bonos = bonos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // text1 and text2 are the ids that the platform layout simple_list_item_2 gives its two
        // lines.
        Bono bono = bonos.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(bono.name);
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(bono.description);
    }

    @Override
    public int getItemCount() {
        return bonos.size();
    }
}
