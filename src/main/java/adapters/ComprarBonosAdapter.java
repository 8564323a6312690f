/*
 * Lists the bonos on sale as one-line rows of name and price, and reports the tapped bono to a
 * listener set through setOnBonoSelectedListener. Unlike in the family adapter, the listener is
 * not a constructor argument. It is read when a row is tapped, so it has to be set before the list
 * is used.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import model.BonoComprable;

/** The bonos on sale, name and price; a row click calls the listener. */
public class ComprarBonosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnBonoSelectedListener {
        void onBonoSelected(BonoComprable bono);
    }

    private final Context context;
    private final List<BonoComprable> bonos;
    private OnBonoSelectedListener listener;

    public ComprarBonosAdapter(Context context, List<BonoComprable> bonos) {
        this.context = context;
        this.bonos = bonos;
    }

    public void setOnBonoSelectedListener(OnBonoSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The price uses the device locale with two decimals, two spaces after the name and the
        // euro sign after a space: a bono "Yoga" at 12.5 shows as "Yoga  12.50 €" in an English
        // locale and "Yoga  12,50 €" in a Spanish one.
        BonoComprable bono = bonos.get(position);
        ((TextView) holder.itemView).setText(String.format(Locale.getDefault(), "%s  %.2f €", bono.name, bono.price));
        holder.itemView.setOnClickListener(view -> listener.onBonoSelected(bono));
    }

    @Override
    public int getItemCount() {
        return bonos.size();
    }
}
