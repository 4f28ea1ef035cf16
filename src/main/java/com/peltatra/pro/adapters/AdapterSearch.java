/*
 * Lists search results by trimmed name. On a tap it picks the target screen from the runtime type
 * of the result's tag object: Cardio, Strength, ActivityDetails or, for anything else, Food. The
 * tag is serialised to JSON with Gson and started for a result with its own request code (1001 to
 * 1004). The hosting CommonActivity is then finished straight away, so a search ends once a result
 * is chosen.
 */
package com.peltatra.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.CardioActivity;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.FoodActivity;
import com.peltatra.pro.JumpStartActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.SearchActivity;
import com.peltatra.pro.StrengthActivity;
import com.peltatra.pro.holder.HolderSearch;
import com.peltatra.pro.models.ActivityDetails;
import com.peltatra.pro.models.Cardio;
import com.peltatra.pro.models.Food;
import com.peltatra.pro.models.Model;
import com.peltatra.pro.models.Strength;

import java.util.List;

public class AdapterSearch extends RecyclerView.Adapter<HolderSearch> {

    private List<Model> mDataset;
    private Context mContext;

    public AdapterSearch(Context _context, List<Model> myDataset) {
        mContext = _context;
        mDataset = myDataset;
    }

    @Override
    public HolderSearch onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recyclerview_item_search,
                viewGroup, false);
        return new HolderSearch(mContext, view);
    }

    @Override
    public void onBindViewHolder(final HolderSearch viewHolder, int i) {
        final Model item = mDataset.get(i);
        // The name is trimmed only for display, and getName() must not return null.
        viewHolder.textViewName.setText(item.getName().trim());
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(clkItem);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    private View.OnClickListener clkItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Model item = (Model) v.getTag();

            // One Intent variable is reused for whichever screen the branch selects.
            Intent strength;
            Gson gson = new Gson();
            // The instanceof checks run in order. Any other tag type, or a null tag, falls through
            // to the food branch.
            if (item.getTag() instanceof Cardio) {
                // The TypeToken gives Gson the declared class to serialise.
                String strJson = gson.toJson(item.getTag(), new TypeToken<Cardio>() {
                }.getType());
                strength = new Intent(mContext, CardioActivity.class);
                strength.putExtra("cardio_bundle_json_key", strJson + "");
                ((CommonActivity) mContext).startActivityForResult(strength, 1001);
            } else if (item.getTag() instanceof Strength) {
                String strJson = gson.toJson(item.getTag(), new TypeToken<Strength>() {
                }.getType());
                strength = new Intent(mContext, StrengthActivity.class);
                strength.putExtra("strength_bundle_json_key", strJson + "");
                ((CommonActivity) mContext).startActivityForResult(strength, 1002);
            } else if (item.getTag() instanceof ActivityDetails) {
                String strJson = gson.toJson(item.getTag(), new TypeToken<ActivityDetails>() {
                }.getType());
                strength = new Intent(mContext, JumpStartActivity.class);
                strength.putExtra("jumpstart_bundle_json_key", strJson + "");
                ((CommonActivity) mContext).startActivityForResult(strength, 1003);
            } else {
                String strJson = gson.toJson(item.getTag(), new TypeToken<Food>() {
                }.getType());
                strength = new Intent(mContext, FoodActivity.class);
                strength.putExtra("food_bundle_json_key", strJson + "");
                // The meal type is read from a static field of SearchActivity at the moment of the
                // tap.
                strength.putExtra("mealType", SearchActivity.mealType);
                ((CommonActivity) mContext).startActivityForResult(strength, 1004);
            }
            ((CommonActivity) mContext).finish();
        }
    };
}
