/*
 * Shows a list of names in a RecyclerView and returns the tapped one to the caller as an activity
 * result. Callers build the launch intent through the static factories, which turn Unit,
 * AfaCategory or NameIDPair items into display names and can also attach the items themselves.
 * onCreate reads the names from the intent. A tap in NameAdapter calls onItemPicked, which looks
 * up the name and, when items were attached, the item at the same position, then finishes with
 * RESULT_OK.
 */
package se.selvabex.ia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.selvabex.ia.databinding.ActivityRecyclingPickerBinding;
import se.selvabex.ia.models.AfaCategory;
import se.selvabex.ia.models.NameIDPair;
import se.selvabex.ia.models.Unit;

/**
 * Lists names; a tap returns the name, the item at that position (when items were given) and the
 * user id extra the caller passed in.
 */
public class RecyclingPickerActivity extends AppCompatActivity {
    private static final String EXTRA_TITLE = "se.selvabex.ia.extra_title";
    private static final String EXTRA_NAMES = "se.selvabex.ia.extra_names";
    private static final String EXTRA_ITEMS = "se.selvabex.ia.extra_items";
    private static final String EXTRA_RESULT_PARCELABLE = "se.selvabex.ia.extra_result_parcelable";
    private static final String EXTRA_RESULT_NAME = "se.selvabex.ia.extra_result_name";
    /**
     * This value is read from the launch intent and copied unchanged into the result; no factory
     * in this class sets it.
     */
    private static final String EXTRA_USER_ID = "se.selvabex.ia.user_id";

    /**
     * Set in onCreate and read by the adapter; the names and the attached items share positions.
     */
    private ArrayList<String> names;

    public static Intent getIntentWithUnitData(Context context, ArrayList<Unit> units) {
        return getIntentWithArrayData(context, null, units);
    }

    public static Intent getIntentWithUnitData(Context context, String title, ArrayList<Unit> units) {
        return getIntentWithArrayData(context, title, units);
    }

    /**
     * Items must be Unit, AfaCategory or NameIDPair, since anything else falls to the NameIDPair
     * cast. Names keep the order of the items.
     */
    public static Intent getIntentWithArrayData(Context context, String title, ArrayList<? extends Parcelable> items) {
        ArrayList<String> itemNames = new ArrayList<>();
        for (Parcelable item : items) {
            if (item instanceof Unit) {
                itemNames.add(((Unit) item).getName());
            } else if (item instanceof AfaCategory) {
                itemNames.add(((AfaCategory) item).getCategoryName());
            } else {
                itemNames.add(((NameIDPair) item).getName());
            }
        }
        // The items go along with the names so that onItemPicked can return the item at the tapped
        // position.
        return getIntentWithStringData(context, title, itemNames).putParcelableArrayListExtra(EXTRA_ITEMS, items);
    }

    /**
     * Without items, a tap returns only the name and the user id.
     */
    public static Intent getIntentWithStringData(Context context, String title, ArrayList<String> names) {
        return new Intent(context, RecyclingPickerActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putStringArrayListExtra(EXTRA_NAMES, names);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRecyclingPickerBinding binding = ActivityRecyclingPickerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A null title keeps the activity's default title.
        if (title != null) {
            setTitle(title);
        }
        names = getIntent().getStringArrayListExtra(EXTRA_NAMES);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(new NameAdapter());
    }

    private void onItemPicked(int position) {
        Intent result = new Intent()
                .putExtra(EXTRA_RESULT_NAME, names.get(position))
                .putExtra(EXTRA_USER_ID, getIntent().getStringExtra(EXTRA_USER_ID));
        // This is null for intents built by getIntentWithStringData, and then the result carries
        // no parcelable.
        ArrayList<Parcelable> items = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        if (items != null) {
            result.putExtra(EXTRA_RESULT_PARCELABLE, items.get(position));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private class NameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(names.get(position));
            // The position is read when the click happens, not captured at bind time, and the
            // listener is set again on every bind.
            holder.itemView.setOnClickListener(v -> onItemPicked(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }
}
