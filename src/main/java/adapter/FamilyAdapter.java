/*
 * Binds a list of family members to RecyclerView rows that show each member's name in the
 * platform's single-line layout, and passes a tap on a row to the listener with that row's member.
 * The list is kept by reference, so the item count and the rows follow what the list holds
 * whenever RecyclerView asks.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.FamilyMember;

/** One row per family member with its name; a row click calls the listener. */
public class FamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnFamilyClickListener {
        void onFamilySelected(FamilyMember familyMember);
    }

    private final Context context;
    private final List<FamilyMember> families;
    /**
     * Not final, because setOnFamilyClickListener can replace it after construction; the click
     * lambda reads the field at tap time, so rows that are already bound use the new listener.
     */
    private OnFamilyClickListener listener;

    public FamilyAdapter(Context context, List<FamilyMember> families, OnFamilyClickListener listener) {
        this.context = context;
        this.families = families;
        this.listener = listener;
    }

    public void setOnFamilyClickListener(OnFamilyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
        // inflated view is itself the TextView that onBindViewHolder casts.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FamilyMember familyMember = families.get(position);
        ((TextView) holder.itemView).setText(familyMember.name);
        // The member is captured on each bind, so a recycled row reports the member it shows now,
        // not the one it showed before.
        holder.itemView.setOnClickListener(view -> listener.onFamilySelected(familyMember));
    }

    @Override
    public int getItemCount() {
        return families.size();
    }
}
