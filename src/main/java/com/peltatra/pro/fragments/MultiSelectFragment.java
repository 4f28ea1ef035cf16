/*
 * A dialog that shows a checkable list, passed in as a JSON string under the "items" argument, and
 * on OK reports the checked items to the hosting activity. Gson parses the argument into
 * multiSelectItems, the same list the adapter shows, so check changes made through the adapter
 * listener can be read back when OK is pressed. The host activity must implement
 * OnItemsSelectedListener, because addListeners casts getActivity() to it.
 */
package com.peltatra.pro.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.R;
import com.peltatra.pro.adapters.AdapterMultiSelect;
import com.peltatra.pro.models.MultiSelectItem;

import java.util.ArrayList;

public class MultiSelectFragment extends DialogFragment {
    private TextView tvCancel, tvOk;
    private RecyclerView recyclerViewMultiSelect;
    private AdapterMultiSelect adapterMultiSelect;
    private OnItemsSelectedListener onItemsSelectedListener;
    private ArrayList<MultiSelectItem> selectedItems = new ArrayList<>();
    private ArrayList<MultiSelectItem> multiSelectItems = new ArrayList<>();

    /**
     * The layout is set in onStart because the dialog window exists by then; the dialog spans the
     * full width and is as tall as its content.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.dialog_title_select);
        View rootView = inflater.inflate(R.layout.fragment_multiselect_dialog, container, false);

        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvOk = rootView.findViewById(R.id.tv_ok);
        recyclerViewMultiSelect = rootView.findViewById(R.id.recyclerViewMultiSelect);
        // Lets the RecyclerView skip re-measuring itself when its items change.
        recyclerViewMultiSelect.setHasFixedSize(true);
        recyclerViewMultiSelect.setLayoutManager(new LinearLayoutManager(getActivity()));
        addAdapter();
        addListeners();
        return rootView;
    }

    private void addAdapter() {
        Bundle bundle = getArguments();
        // Without an "items" argument no adapter is set, the list stays empty, and OK reports an
        // empty selection.
        if (bundle != null && bundle.containsKey("items")) {
            ArrayList<MultiSelectItem> multiSelectItemsArguments = new Gson().fromJson(bundle.getString("items"), new TypeToken<ArrayList<MultiSelectItem>>() {
            }.getType());
            // The adapter is given this same list, so the checked states it changes are the ones
            // the OK handler reads.
            multiSelectItems = multiSelectItemsArguments;
            adapterMultiSelect = new AdapterMultiSelect(multiSelectItemsArguments);
            // The adapter unchecks "None" or the other options itself; the clicked item is set here.
            adapterMultiSelect.addItemCheckedChangedListener(new AdapterMultiSelect.ItemCheckedChangeListener() {
                @Override
                public void onItemCheckedChanged(MultiSelectItem item, int adapterPosition, boolean isChecked) {
                    // Stores the new state on the item itself, which is what the OK handler
                    // checks.
                    item.setChecked(isChecked);
                }
            });
            recyclerViewMultiSelect.setAdapter(adapterMultiSelect);
            adapterMultiSelect.notifyDataSetChanged();
        }
    }

    private void addListeners() {
        // Throws ClassCastException if the host activity does not implement
        // OnItemsSelectedListener.
        onItemsSelectedListener = (OnItemsSelectedListener) getActivity();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When there is no listener, OK does nothing and the dialog stays open.
                if (onItemsSelectedListener != null) {
                    // Cleared so that pressing OK again does not add the same items twice.
                    selectedItems.clear();
                    for (MultiSelectItem item : multiSelectItems) {
                        if (item.isChecked()) {
                            selectedItems.add(item);
                        }
                    }
                    // Items are reported in their list order, and the same list object is reused
                    // on each OK.
                    onItemsSelectedListener.onItemsSelected(selectedItems);
                    getDialog().dismiss();
                }
            }
        });
    }

    /**
     * Implemented by the host activity to receive the checked items when OK is pressed.
     */
    public interface OnItemsSelectedListener {
        void onItemsSelected(ArrayList<MultiSelectItem> selectedItems);
    }
}
