package com.ralnenor.malawi;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

// Adapter class for displaying radio station items and native ads in a RecyclerView
public class RadioAdapter extends RecyclerView.Adapter {

    // Storage host part of a URL (without scheme)
    static String bon = "://storage.googleapis.com/";
    // Ad interval constants
    private static final int AD_POSITION_INTERVAL_FIRST = 13;
    /**
     * Items per ad slot. The first ad comes after 12 stations, and each later ad after 12 more.
     */
    private static final int AD_POSITION_INTERVAL_SUBSEQUENT = 12;
    // View types for items and ads
    public static final int TYPE_ITEM = 0;
    /**
     * A null entry in mListObject marks an ad slot. Every other entry is a RadioObject.
     */
    public static final int TYPE_AD = 1;
    // Currently selected item position
    public int selectedItem = -1;
    // Context for resources and UI operations
    private Context context;
    // List to hold combined radio items and ad placeholders
    private ArrayList<Object> mListObject = new ArrayList<>();
    // Radio items that match the current filter
    private ArrayList<RadioObject> matchingList = new ArrayList<>();
    // Initial list of radio items (before filtering)
    private ArrayList<RadioObject> initialList = new ArrayList<>();
    // List to store loaded native ads
    private ArrayList<NativeAd> loadedAds = new ArrayList<>();
    // Ad request object for loading native ads
    private AdRequest adRequest;
    // Listener for item click events
    private OnItemClickListener onItemClickListener;
    // Listener for item long-click events
    private OnItemLongClickListener onItemLongClickListener;

    // Interface for handling item click events
    public interface OnItemClickListener {
        /**
         * position is the adapter position captured when the row was bound, and it includes ad
         * slots.
         */
        void onItemClick(RadioObject item, int position);
    }

    // Interface for handling item long-click events
    public interface OnItemLongClickListener {
        void onItemLongClick(RadioObject item, int position);
    }

    // Constructor: initializes adapter with context, radio data, and ad request
    public RadioAdapter(Context context, ArrayList<RadioObject> list, AdRequest adRequest) {
        // The list starts out holding stations only. Ad slots are added only after at least one
        // native ad has loaded.
        this.context = context;
        this.adRequest = adRequest;
        initialList.clear();
        initialList.addAll(list);
        matchingList.clear();
        matchingList.addAll(list);
        mListObject.addAll(list);
        // Loading is asynchronous, so the first layout shows no ads.
        preloadAds();
    }

    // Populates a NativeAdView with ad content
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        // Set the view components
        adView.setHeadlineView(adView.findViewById(IdResources.ad_headline));
        // The views are registered with the NativeAdView before setNativeAd. This lets the ad SDK
        // track the right headline, media, button and icon.
        adView.setMediaView(adView.findViewById(IdResources.ad_media));
        adView.setCallToActionView(adView.findViewById(IdResources.ad_call_to_action));
        adView.setIconView(adView.findViewById(IdResources.ad_app_icon));

        // Set ad headline
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Set ad media content
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Set call-to-action text
        if (nativeAd.getCallToAction() != null) {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Set app icon
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        // Associate the native ad with the view
        adView.setNativeAd(nativeAd);
    }

    // Requests 5 native ads from AdMob
    private void preloadAds() {
        // A null request means no ads ever load, so the list keeps only station rows.
        if (adRequest == null) {
            Log.w("RadioAdapter", "AdRequest is null, skipping ad preload");
            return; // Prevent loading ads if AdRequest is not initialized
        }
        // The limit of 5 matches the cap in updateListWithAds.
        int numberOfAds = 5;
        for (int i = 0; i < numberOfAds; i++) {
            // Each loader reports one ad on its own. Every ad that arrives rebuilds the whole
            // list.
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(StringResources.ad_native))
                .forNativeAd(nativeAd -> {
                    loadedAds.add(nativeAd);
                    Log.d("RadioAdapter", "Ad loaded, total: " + loadedAds.size());
                    updateListWithAds();
                })
                .build();
            adLoader.loadAd(adRequest);
        }
    }

    // Updates the list with ad placeholders at specific intervals
    private void updateListWithAds() {
        // The list is rebuilt from matchingList, which holds the current filter result. The old ad
        // slots are dropped and placed again. The selection follows its station to its new
        // position.
        Object selected = selectedItem >= 0 ? mListObject.get(selectedItem) : null;
        mListObject.clear();
        int adsAdded = 0;
        int itemCount = 0;
        // A slot is only inserted when a loaded ad exists for it. With 2 ads loaded and 40
        // stations, slots follow stations 12 and 24 only.
        int maxAds = Math.min(5, loadedAds.size());

        // Iterate through the matching list to insert ads at defined intervals
        for (int i = 0; i < matchingList.size(); i++) {
            mListObject.add(matchingList.get(i));
            itemCount++;
            // Insert the first ad after 12 items
            if (adsAdded == 0 && itemCount == AD_POSITION_INTERVAL_SUBSEQUENT) {
                if (adsAdded < maxAds) {
                    mListObject.add(null); // Ad placeholder
                    adsAdded++;
                }
                // The counter restarts even when the ad cap is reached, so slots stay on whole
                // intervals.
                itemCount = 0;
            }
            // Insert subsequent ads after every 12 items
            else if (adsAdded > 0 && itemCount == AD_POSITION_INTERVAL_SUBSEQUENT) {
                if (adsAdded < maxAds) {
                    mListObject.add(null); // Ad placeholder
                    adsAdded++;
                }
                itemCount = 0;
            }
        }

        // Add a trailing ad placeholder if the remaining items fill a whole interval
        if (maxAds > 0 && adsAdded < maxAds && itemCount > 0 && itemCount % AD_POSITION_INTERVAL_SUBSEQUENT == 0) {
            mListObject.add(null);
        }
        selectedItem = selected == null ? -1 : mListObject.indexOf(selected);
        // A full refresh is needed because slot insertion shifts every later position.
        notifyDataSetChanged(); // Update RecyclerView
    }

    // Destroys all loaded ads to free resources
    public void destroyAds() {
        for (NativeAd ad : loadedAds) {
            ad.destroy();
        }
        loadedAds.clear();
    }

    // Filters the list based on search query
    public void filter(String query) {
        // Matching is case-insensitive and ignores surrounding spaces. An empty or blank query
        // restores the full initial list.
        query = query.toLowerCase(Locale.getDefault()).trim();
        ArrayList<RadioObject> filteredList = new ArrayList<>();
        if (query.isEmpty()) {
            filteredList.addAll(initialList); // Show full list if query is empty
        } else {
            for (RadioObject item : initialList) {
                // Stations with a null name never match a non-empty query.
                if (item.name != null && item.name.trim().toLowerCase(Locale.getDefault()).contains(query)) {
                    filteredList.add(item); // Add items matching query
                }
            }
        }
        matchingList.clear();
        matchingList.addAll(filteredList);
        // Ads are placed again over the filtered list, so slot positions move with the results.
        updateListWithAds(); // Update list with ads
    }

    // Returns the total number of items (including ads)
    @Override
    public int getItemCount() {
        return mListObject.size();
    }

    // Determines the view type for the item at the given position
    @Override
    public int getItemViewType(int position) {
        // Null is the only marker for an ad slot, so a null station in the input list would also
        // render as an ad.
        return mListObject.get(position) == null ? TYPE_AD : TYPE_ITEM; // Null indicates an ad
    }

    // Returns the list of items (including ads)
    public ArrayList<Object> getItems() {
        return mListObject;
    }

    // Binds data to the ViewHolder based on position and view type
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_AD) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            if (!loadedAds.isEmpty()) {
                // Maps a slot position to an ad. Slots at 12 and 25 give 12/13=0 and 25/13=1. The
                // index is capped at the last loaded ad, so later slots reuse it.
                int adIndex = Math.min(position / AD_POSITION_INTERVAL_FIRST, loadedAds.size() - 1);
                populateNativeAdView(loadedAds.get(adIndex), adHolder.adView);
                // The size is read after layout, because width and height are 0 until then.
                adHolder.adView.post(() -> {
                    float density = context.getResources().getDisplayMetrics().density;
                    Log.d("RadioAdapter", "Ad width: " + (int) (adHolder.adView.getWidth() / density) + "dp, height: " + (int) (adHolder.adView.getHeight() / density) + "dp");
                });
            }
        } else {
            RadioItemViewHolder itemHolder = (RadioItemViewHolder) holder;
            final RadioObject item = (RadioObject) mListObject.get(position);

            itemHolder.nameView.setText(item.name);

            // The literal string "null" counts as having no logo, the same as null or empty.
            if (item.logo != null && !item.logo.isEmpty() && !item.logo.equals("null")) {
                itemHolder.logoView.setVisibility(View.VISIBLE);
                // A row is recycled with the placeholder shown, so a slow or failed load never
                // leaves the previous station's logo visible.
                Picasso.with(context)
                    .load(item.logo)
                    .resize(300, 300)
                    .centerCrop()
                    .placeholder(DrawableResources.listening)
                    .error(DrawableResources.listening)
                    .into(itemHolder.logoView);
            } else {
                itemHolder.logoView.setVisibility(View.GONE);
            }
            // Both branches set the background, because recycled rows may still carry the
            // highlight.
            if (position == selectedItem) {
                itemHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            } else {
                itemHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }

            itemHolder.itemView.setOnClickListener(view -> {
                int previousSelectedItem = selectedItem;
                selectedItem = position;
                // The old row is redrawn so its highlight clears. Nothing needs redrawing on the
                // first selection.
                if (previousSelectedItem != -1) {
                    notifyItemChanged(previousSelectedItem);
                }
                notifyItemChanged(selectedItem);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, position);
                }
            });

            itemHolder.itemView.setOnLongClickListener(view -> {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(item, position);
                    // Returning true consumes the long press. With no listener it falls through to
                    // normal handling.
                    return true;
                }
                return false;
            });
        }
    }

    // Creates ViewHolder based on view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View adView = LayoutInflater.from(context).inflate(LayoutResources.native_ad_layout, parent, false);
            return new NativeAdViewHolder(adView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(LayoutResources.item_gridview, parent, false);
            return new RadioItemViewHolder(itemView);
        }
    }

    // Sets the click listener for items
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    // Sets the long-click listener for items
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    // ViewHolder for radio station items
    public static class RadioItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView logoView;

        public RadioItemViewHolder(View itemView) {
            super(itemView);
            // These IDs must exist in item_gridview, or the fields stay null.
            nameView = itemView.findViewById(IdResources.textviewRadios);
            logoView = itemView.findViewById(IdResources.imageviewRadios);
        }
    }

    // ViewHolder for native ad items
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public NativeAdView adView;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            // native_ad_layout must contain a NativeAdView with this ID.
            adView = itemView.findViewById(IdResources.native_ad_view);
        }
    }
}
