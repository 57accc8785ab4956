/*
 * Shows a list of clock tick-style previews, marks the selected one, and can insert a single
 * native ad cell. The constructor reads the clock count and ad slot from string resources and the
 * selected index from the "previewTicks" preferences, sets up the shared image loader, then asks
 * the ad manager for an ad. When onNativeLoaded later supplies a non-null ad, the item count grows
 * by one and every clock at or after nativePosition moves down one adapter slot. The "ADT" flag in
 * the "native" preferences records whether an ad is currently shown, and Reset moves the selection
 * marker between cells.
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

public class TicksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view type values only need to differ from each other, since onCreateViewHolder and
     * getItemViewType compare against them.
     */
    private static final int CLOCK = 1234;
    private static final int NATIV_AD = 4321;
    ImageLoader imageLoader;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoaderConfiguration loaderConfiguration;
    private Context mContext;

    UnifiedNativeAd nativeContentAd;
    int numOfClocks = 0;
    int pos = 0;
    /**
     * position is a 0-based clock index, not an adapter position, while nativePosition is the
     * adapter slot the ad takes when one is present.
     */
    int position = 0,nativePosition = 0;
    private boolean[] array;
    public TicksAdapter(Context context) {
        mContext = context;
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        // The stored preference is 1-based, so the decrement below turns it into the 0-based clock
        // index used by BindItem. A value that is not an integer makes parseInt throw here.
        position = Integer.parseInt(mContext.getSharedPreferences("previewTicks", Context.MODE_PRIVATE).getString("ticks", "1"));
        position--;
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_ticks_position));
        Init();

        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // This configures the process-wide singleton that BindItem uses to load each preview
        // image.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        initNativeAd();
    }
    public void initNativeAd()
    {

        // With no ad manager instance, no ad is requested and the list holds only clocks.
        if(WebelinxAdManager.getInstance()!=null) {
            // The loaded ad arrives later through onNativeLoaded
            WebelinxAdManager.getInstance().getNativeAd();

            // The ad stays null until the callback arrives, so the count and position mapping
            // match a clock-only list in the meantime.
            this.nativeContentAd = null;
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADT", "0").apply();
            notifyDataSetChanged();
        }
        else
            nativeContentAd = null;
    }
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd)
    {
        // A null argument means no ad and sets ADT back to "0". The full refresh is needed because
        // the count and every position from nativePosition onward change together.
        this.nativeContentAd = unifiedNativeAd;
        if (nativeContentAd != null) {
            Log.e("NATIVE", "NOT NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADT", "1").apply();
        }
        else
        {
            Log.e("NATIVE", "NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADT", "0").apply();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // getItemViewType returns NATIV_AD only while an ad is held, so an ad holder is never
        // created without one.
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
            // With an ad and nativePosition 3, adapter positions 0 to 2 bind clocks 0 to 2,
            // position 3 binds the ad, and position 4 binds clock 3.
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
     * Text longer than the limit is cut and given "...". For example, an 18-character call to
     * action with limit 15 becomes its first 15 characters plus "...". A null value becomes an
     * empty string.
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
        // The cast requires the view with this id in the ad_content layout to be a MediaView.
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

    /**
     * Binds a clock cell. position here is the 0-based clock index, not the adapter position. The drawable name is 1-based, so index 0 loads ticks_c1.
     */
    private void BindItem(int position,RecyclerView.ViewHolder holder) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        if (position == this.position) {
            myViewHolder.mImageViewSel.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.mImageViewSel.setVisibility(View.GONE);
        }
        String uri = "drawable://" + mContext.getResources().getIdentifier("ticks_c" + (position + 1), "drawable", mContext.getPackageName());
        imageLoader.displayImage(uri,myViewHolder.mImageView, loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the ad cell.
        if(nativeContentAd != null)
            return numOfClocks + 1;
        return numOfClocks;
    }
    @Override
    public int getItemViewType(int position) {
        return (nativeContentAd != null && position == nativePosition) ? NATIV_AD : CLOCK;
    }

    /**
     * Converts the old and new clock indices to adapter positions with the same shift used in
     * onBindViewHolder. For example, with nativePosition 3, clock index 5 refreshes adapter
     * position 6, while clock 2 stays at 2.
     */
    public void Reset(int newPosition) {
        if(nativeContentAd != null)
        {
            if(this.position < nativePosition)
                notifyItemChanged(this.position);
            else
                notifyItemChanged(this.position+1);
            // Both notified cells rebind later and read this new value, so the old cell hides its
            // marker and the new cell shows it.
            this.position = newPosition;
            if(this.position < nativePosition)
                notifyItemChanged(this.position);
            else
                notifyItemChanged(this.position+1);
        }
        else {
            notifyItemChanged(this.position);
            this.position = newPosition;
            notifyItemChanged(this.position);
        }

    }

    /**
     * Builds one flag per slot, with only the stored selection set to true. It runs from the
     * constructor before any ad is held, so the array length is numOfClocks.
     */
    private void Init(){
        if(nativeContentAd != null)
            array = new boolean[numOfClocks+1];
        else
            array = new boolean[numOfClocks];
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        pos = Integer.parseInt(mContext.getSharedPreferences("previewTicks", Context.MODE_PRIVATE).getString("ticks", "1"));
        // The stored value is 1-based. "1" becomes 0, "0" stays 0, and a value at or beyond the
        // array length, or a negative one, falls back to 0.
        if (pos >= 0 && pos < (array.length)) {
            if (pos > 0) {
                pos -= 1;
            }
        } else {
            pos = 0;
        }
        // This guard stops the write when numOfClocks is 0 and the array is empty.
        if (array.length > 0 && pos < (array.length) && pos >= 0)
            array[pos] = true;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * mImageViewSel is the selection overlay that BindItem shows or hides.
         */
        ImageView mImageView, mImageViewSel;
        MyViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.imgListItemPredefined);
            mImageViewSel = (ImageView) view.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }

}
