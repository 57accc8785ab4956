/*
 * Shows a list of widget style previews, marks the selected one, and can insert a single native ad
 * cell. The constructor reads the widget count and ad slot from string resources and the selected
 * index from the "previewWidgets" preferences, sets up the shared image loader, then requests an
 * ad. When onNativeLoaded later supplies a non-null ad, the item count grows by one and every
 * preview at or after nativePosition shifts down one adapter slot. The "ADW" flag in the "native"
 * preferences records whether an ad is shown, and Reset moves the selection marker.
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

public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CLOCK = 1234;
    private static final int NATIV_AD = 4321;
    ImageLoader imageLoader;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoaderConfiguration loaderConfiguration;
    private Context mContext;

    private UnifiedNativeAd nativeContentAd;
    int numOfClocks = 0;
    int pos = 0;
    /**
     * position holds the selected preview as a 0-based index, and nativePosition is the adapter
     * slot used by the ad.
     */
    int position = 0,nativePosition = 0;
    private boolean[] array;

    public WidgetAdapter(Context context) {
        mContext = context;
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        // The stored preference is 1-based; the decrement below makes it the 0-based index
        // compared in BindItem. A non-integer value makes parseInt throw.
        position = Integer.parseInt(mContext.getSharedPreferences("previewWidgets", Context.MODE_PRIVATE).getString("widgets", "1"));
        position--;
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_widgets_position));
        Init();

        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // This sets up the global image loader instance that BindItem displays through.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        initNativeAd();
    }

    public void initNativeAd()
    {

        // With no ad manager instance, nothing is requested and only previews are listed.
        if(WebelinxAdManager.getInstance()!=null) {
            // The loaded ad arrives later through onNativeLoaded
            WebelinxAdManager.getInstance().getNativeAd();

            // Until the ad callback runs, the adapter behaves as if there is no ad, with the ADW
            // flag at "0".
            this.nativeContentAd = null;
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADW", "0").apply();
            notifyDataSetChanged();
        }
        else
            nativeContentAd = null;
    }
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd)
    {
        // A null ad means loading failed. The full refresh covers the changed count and the
        // shifted positions.
        this.nativeContentAd = unifiedNativeAd;
        if (nativeContentAd != null) {
            Log.e("NATIVE", "NOT NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADW", "1").apply();
        }
        else
        {
            Log.e("NATIVE", "NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADW", "0").apply();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // The ad layout is inflated only for the type getItemViewType gives the ad slot.
        if(viewType == NATIV_AD) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_content, parent, false);
            vh = new ViewHolderAd(vi);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false);
            vh = new MyViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(nativeContentAd != null) {
            Log.e("TAG","NAT");
            // Positions after the ad slot are shifted back by one. For example, with
            // nativePosition 2, adapter position 5 binds preview index 4.
            if (position != nativePosition) {
                if(position < nativePosition)
                    BindItem(position,holder);
                else
                    BindItem(position-1,holder);
            } else {
                populateNativeAdView(nativeContentAd, ((ViewHolderAd) holder).nativeContent);
            }
        }
        else
        {
            Log.e("TAG","NO NAT");
            BindItem(position,holder);

        }
    }
    /**
     * Shortens text to the limit and appends "...". With limit 30, a 40-character headline becomes
     * 33 characters. A null value becomes an empty string.
     */
    private CharSequence reformatText(CharSequence str, int maxCharacterLength) {

        if (str != null) {
            final CharSequence fstr;
            if(str.length() > maxCharacterLength)
                fstr = str.subSequence(0,maxCharacterLength)+"...";
            else
                fstr = str;
            return fstr;
        }
        return "";
    }
    private class ViewHolderAd extends RecyclerView.ViewHolder{

        UnifiedNativeAdView nativeContent;
        ViewHolderAd(View view)
        {
            super(view);
            nativeContent  =  (UnifiedNativeAdView) view.findViewById(R.id.NativeContentView);
        }
    }
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
// Set the media view. Media content will be automatically populated in the media view once
// adView.setNativeAd() is called.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        // The view with this id in ad_content must be a MediaView for the cast to succeed.
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(),30));
        ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(),90));
        ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(),15));

        // Must call adView.setNativeAd() to register the view with the SDK for impression
        // and click tracking.
        adView.setNativeAd(nativeAd);
    }

    private void BindItem(int i,RecyclerView.ViewHolder holder) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        if (i == this.position) {
            myViewHolder.mImageViewSel.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.mImageViewSel.setVisibility(View.GONE);
        }
        // A 0-based index i maps to a 1-based drawable name, so index 0 loads "widgets_1_custom".
        // A missing name gives resource id 0.
        String uri = "drawable://" + mContext.getResources().getIdentifier("widgets_" + (i + 1) +"_custom", "drawable", mContext.getPackageName());
        imageLoader.displayImage(uri,myViewHolder.mImageView, loaderDisplayOptions);
    }
    @Override
    public int getItemViewType(int position) {
        return (nativeContentAd != null && position == nativePosition) ? NATIV_AD : CLOCK;
    }

    @Override
    public int getItemCount() {
        // The ad adds one cell beyond the widget count.
        if(nativeContentAd != null)
            return numOfClocks + 1;
        return numOfClocks;
    }

    /**
     * Each index is turned into an adapter position, adding one at or after nativePosition, the
     * inverse of the mapping in onBindViewHolder. For example, with nativePosition 2, index 2
     * refreshes adapter position 3.
     */
    public void Reset(int pos) {
        if(nativeContentAd != null)
        {
            if(this.position < nativePosition)
                notifyItemChanged(this.position);
            else
                notifyItemChanged(this.position+1);
            // The old and new cells rebind after this call and compare against the updated value,
            // so the marker moves from one to the other.
            this.position = pos;
            if(this.position < nativePosition)
                notifyItemChanged(this.position);
            else
                notifyItemChanged(this.position+1);
        }
        else {
            notifyItemChanged(this.position);
            this.position = pos;
            notifyItemChanged(this.position);
        }
    }

    /**
     * Fills a flag array with a single true entry at the stored selection. When called from the
     * constructor no ad is held yet, so the array has numOfClocks entries.
     */
    public void Init(){
        if(nativeContentAd != null)
            array = new boolean[numOfClocks+1];
        else
            array = new boolean[numOfClocks];
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        pos = Integer.parseInt(mContext.getSharedPreferences("previewWidgets", Context.MODE_PRIVATE).getString("widgets", "1"));
        // The stored value counts from 1. "3" becomes 2, "0" stays 0, and anything negative or not
        // below the array length resets to 0.
        if (pos >= 0 && pos < (array.length)) {
            if (pos > 0) {
                pos -= 1;
            }
        } else {
            pos = 0;
        }
        // This check skips the write when the array is empty because the widget count is 0.
        if (array.length > 0 && pos < (array.length) && pos >= 0)
            array[pos] = true;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * mImageViewSel is the selection overlay whose visibility BindItem sets.
         */
        ImageView mImageView, mImageViewSel;
        MyViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.imgListItemPredefined);
            mImageViewSel = (ImageView) view.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }
}
