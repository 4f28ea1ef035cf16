/*
 * Shows one row per UsageStats entry, with the app's icon, its label and its total foreground time
 * in whole minutes. The constructor keeps the caller's list and a Context. RecyclerView calls
 * onCreateViewHolder to inflate app_usage_row, then calls onBindViewHolder for each position,
 * which looks up the icon and label through the PackageManager every time a row is bound.
 */
package com.peltatra.pro.adapters;

import android.app.usage.UsageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatra.pro.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

// Contains the tuples and knows how to lay out the layout for each item.
public class AppUsageAdapter extends RecyclerView.Adapter<AppUsageAdapter.MyViewHolder> {

    /**
     * Used only to reach the PackageManager for the icon and label lookups.
     */
    private Context context;
    /**
     * Kept by reference, so the caller's later changes show once the adapter is notified;
     * getItemCount reads its size, so it must not be null.
     */
    public List<UsageStats> moviesList;

    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView packageName, foregroundTime;
        public ImageView ivAppIcon;

        public MyViewHolder(View view) {
            super(view);
            ivAppIcon = (ImageView) view.findViewById(R.id.app_icon);
            packageName = (TextView) view.findViewById(R.id.package_name);
            foregroundTime = (TextView) view.findViewById(R.id.foreground_time);
        }
    }

    public AppUsageAdapter(Context context, List<UsageStats> moviesList) {
        this.context = context;
        this.moviesList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creates ViewHolders that hold the layout's view and some info about their place
        // within the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_usage_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Informs the ViewHolders of the data for each position

        UsageStats movie = moviesList.get(position);
        holder.ivAppIcon.setImageDrawable(getAppIconByPackage(movie.getPackageName()));
        holder.packageName.setText(getApplicationNameByPackage(movie.getPackageName()));
        // toMinutes truncates, so 119999 ms shows as "1 minutes" and anything under 60000 ms shows
        // as "0 minutes".
        holder.foregroundTime.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(movie.getTotalTimeInForeground())) + " minutes");
    }

    /**
     * Returns null when the package is not found, which leaves the ImageView without a drawable.
     */
    private Drawable getAppIconByPackage(String packageNm) {
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageNm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return icon;
    }

    private String getApplicationNameByPackage(String packageNm) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageNm, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the lookup fails; the cast is needed because
        // getApplicationLabel returns a CharSequence.
        String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        return applicationName;
    }


    @Override
    public int getItemCount() {

        return moviesList.size();
    }
}
