/*
 * Feeds a RecyclerView with a grid of predefined clock backgrounds, with at most one native ad row
 * at a fixed adapter position. The face count and the ad slot come from string resources. The
 * selected background is read once from the "previewBG" preference as a 1-based value and kept as
 * a 0-based index. initNativeAd asks the ad manager for an ad and onNativeLoaded takes the result.
 * Whether nativeContentAd is null decides getItemCount, getItemViewType and the row shift in
 * onBindViewHolder and Reset, so these four must change together. Each result is also recorded as
 * "0" or "1" under "ADB" in the "native" preferences.
 */
package com.pelvolin.clock.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;
import com.pelvolin.clock.wallpaper.R;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; the two values
     * only need to differ.
     */
    private static final int NATIV_AD = 4321;
    private static final int CLOCK = 1234;
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions loaderDisplayOptions;
    /**
     * Number of background faces, parsed from R.string.clock_num; without an ad the rows are faces
     * 0 to numOfClocks - 1.
     */
    private int numOfClocks = 0;
    /**
     * 0-based index of the selected background, not an adapter position; BindItem compares face
     * indices against it and Reset replaces it.
     */
    private int position = 0;
    /**
     * Adapter position of the ad row while an ad is held; faces at or after this index sit one row
     * lower.
     */
    private int nativePosition = 0;
    /**
     * Native ad currently shown; null means there is no ad row and every adapter position is a
     * face index.
     */
    UnifiedNativeAd nativeContentAd;

    public BackgroundAdapter(Context context) {
        this.mContext = context;
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_bg_position));
        // The stored value is 1-based, so "1" becomes index 0 after the decrement below; a
        // non-numeric value makes parseInt throw.
        position = Integer.parseInt(mContext.getSharedPreferences("previewBG", Context.MODE_PRIVATE).getString("BG", "1"));
        position--;
        // nativeContentAd is still null at this point, so Init sizes its array by numOfClocks
        // alone.
        Init();
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        // Caching is off in memory and on disk, so each bind decodes its drawable again; EXIF
        // orientation is honoured.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        //Initialize the image loader singleton
        ImageLoader.getInstance().init(loaderConfiguration);
        //Get the image loader instance
        imageLoader = ImageLoader.getInstance();
        // The ad request comes last, after the loader exists, and leaves the list without an ad
        // row until onNativeLoaded supplies one.
        initNativeAd();

    }

    /**
     * Asks the ad manager singleton for a native ad and drops any ad held so far. It records "0"
     * under "ADB" and refreshes the list so the ad row disappears. Without a manager instance it
     * only clears the field.
     */
    public void initNativeAd() {
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
            nativeContentAd = null;
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADB", "0").apply();
            notifyDataSetChanged();
        } else {
            nativeContentAd = null;
        }
    }

    /**
     * Stores the ad result, null included, and records "1" or "0" under "ADB". The whole list is
     * refreshed because the item count grows or shrinks by one.
     */
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
        if(this.nativeContentAd!=null){
            Log.e("NATIVE","NOT NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADB", "1").apply();
        }else{
            Log.e("NATIVE","NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADB", "0").apply();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields NATIV_AD only while an ad is held, so the face tile layout serves
        // every other row.
        if (viewType == NATIV_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_content, parent, false);
            return new ViewHolderAd(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This mapping must match getItemViewType and Reset. With nativePosition 3, adapter
        // positions 0 to 2 show faces 0 to 2, position 3 shows the ad, and position 5 shows face
        // 4.
        if (nativeContentAd != null) {
            Log.e("TAG","NAT");
            if (position == nativePosition) {
                // The cast holds because getItemViewType returned NATIV_AD for this position, so
                // this holder was built as a ViewHolderAd.
                UnifiedNativeAdView unifiedNativeAdView = ((ViewHolderAd) holder).nativeContent;
                // The asset views are registered before setNativeAd so the ad view knows which
                // child shows which asset; the texts are clipped to 30, 90 and 15 characters.
                unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.contentad_headline));
                unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.contentad_image));
                unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.contentad_body));
                unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.contentad_call_to_action));

                ((TextView) unifiedNativeAdView.getHeadlineView()).setText(reformatText(nativeContentAd.getHeadline(), 30));
                ((TextView) unifiedNativeAdView.getBodyView()).setText(reformatText(nativeContentAd.getBody(), 90));
                ((TextView) unifiedNativeAdView.getCallToActionView()).setText(reformatText(nativeContentAd.getCallToAction(), 15));
                unifiedNativeAdView.setNativeAd(nativeContentAd);

            } else if (position < nativePosition) {
                BindItem(position, holder);
            } else {
                BindItem(position - 1, holder);
            }
        } else {
            Log.e("TAG","NO NAT");
            BindItem(position, holder);
        }

    }

    /**
     * Text longer than length keeps its first length characters plus "...", so a 35-character
     * headline with length 30 becomes 33 characters. Null becomes an empty string, and shorter
     * text is returned unchanged.
     */
    private CharSequence reformatText(CharSequence text, int length) {
        if (text != null) {
            if (text.length() > length) {
                return text.subSequence(0, length) + "...";
            } else {
                return text;
            }
        } else {
            return "";
        }
    }

    private void BindItem(int position, RecyclerView.ViewHolder holder) {
        MyViewHolder predefinedBackgroundView = (MyViewHolder) holder;
        if (position == this.position) {
            predefinedBackgroundView.mImageViewSel.setVisibility(View.VISIBLE);
        } else {
            predefinedBackgroundView.mImageViewSel.setVisibility(View.GONE);

        }
        String imageDrawable = "watch_bg_" + (position + 1);
        // getIdentifier returns 0 when no drawable has that name, so every index below numOfClocks
        // needs a matching watch_bg_ drawable.
        imageLoader.displayImage("drawable://" + mContext.getResources().getIdentifier(imageDrawable,
                "drawable", mContext.getPackageName()),
                predefinedBackgroundView.mImageView, loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // One extra row while an ad is held, matching the shift in onBindViewHolder.
        if (nativeContentAd != null) {
            return numOfClocks + 1;
        } else {
            return numOfClocks;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (nativeContentAd != null) {
            if (position == nativePosition) {
                return NATIV_AD;
            } else {
                return CLOCK;
            }
        } else {
            return CLOCK;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Cancels any view animation on a row that leaves the screen, before the holder can be
        // reused.
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Builds a local flag array sized by the current ad state and marks one slot from the "BG"
     * preference, then refreshes the list. "3" becomes 2 after the first decrement and 1 after the
     * second, and a value outside the array falls to 0.
     */
    private void Init() {
        boolean[] array;
        if (nativeContentAd != null) {
            array = new boolean[numOfClocks + 1];
        } else {
            array = new boolean[numOfClocks];
        }
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        int pos = Integer.parseInt(mContext.getSharedPreferences("previewBG", Context.MODE_PRIVATE).getString("BG", "1"));
        pos--;
        if (pos >= 0 && pos < array.length) {
            if (pos > 0) {
                pos = pos - 1;
            }
        } else {
            pos = 0;
        }
        if (array.length > 0 && (pos < array.length) && (pos >= 0)) {
            array[pos] = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Moves the selection to the 0-based face index newPos and redraws only the old and new rows.
     * With an ad, faces at or after nativePosition are one row lower: with nativePosition 3, old
     * index 4 redraws row 5 and new index 1 redraws row 1. Both branches read the field, so the
     * old row is notified before the field changes.
     */
    public void Reset(int newPos) {
        if (nativeContentAd != null) {
            if (position < nativePosition) {
                notifyItemChanged(position);
            } else {
                notifyItemChanged(position + 1);
            }
            this.position = newPos;
            if (position < nativePosition) {
                notifyItemChanged(position);
            } else {
                notifyItemChanged(position + 1);
            }
        } else {
            notifyItemChanged(position);
            this.position = newPos;
            notifyItemChanged(position);
        }

    }

    /**
     * Face tile: mImageView shows the background, and mImageViewSel is the selection marker
     * toggled in BindItem.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView, mImageViewSel;

        MyViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imgListItemPredefined);
            mImageViewSel = (ImageView) itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }

    /**
     * Ad row holder; nativeContent is the UnifiedNativeAdView whose children onBindViewHolder
     * registers.
     */
    private class ViewHolderAd extends RecyclerView.ViewHolder {
        UnifiedNativeAdView nativeContent;

        ViewHolderAd(View itemView) {
            super(itemView);
            nativeContent = (UnifiedNativeAdView) itemView.findViewById(R.id.NativeContentView);
        }
    }
}
