/*
 * Lists the predefined clock hand styles in a RecyclerView, with at most one native ad row at the
 * position read from R.string.native_hands_position. The selected style comes from the
 * "previewHands" preference as a 1-based value. It is held as a 0-based index that BindItem
 * compares against and Reset moves. initNativeAd asks the ad manager for an ad, and onNativeLoaded
 * accepts it. While the ad is non-null, getItemCount adds a row, and styles at or after
 * nativePosition shift down one row in onBindViewHolder and Reset. Ad availability is recorded as
 * "0" or "1" under "ADH" in the "native" preferences.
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

public class HandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int NATIV_AD = 4321;
    private static final int CLOCK = 1234;
    private Context mContext;
    /**
     * Selection flags filled by Init, one per style, plus one more if an ad is held at the time
     * Init runs.
     */
    private boolean[] array;
    /**
     * numOfClocks is the style count, pos the slot Init marked, nativePosition the ad row, and
     * position the 0-based selected index used by BindItem and Reset.
     */
    int numOfClocks = 0, pos = 0,nativePosition=0,position=0;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    /**
     * Null means no ad row, so adapter positions map straight to style indices.
     */
    private UnifiedNativeAd nativeContentAd;

    public HandsAdapter(Context context) {
        this.mContext = context;
        numOfClocks = Integer.parseInt(context.getString(R.string.clock_num));
        nativePosition = Integer.parseInt(context.getString(R.string.native_hands_position));
        // The preference is 1-based and is lowered to 0-based on the next line; a non-numeric
        // value makes parseInt throw.
        position = Integer.parseInt(mContext.getSharedPreferences("previewHands", Context.MODE_PRIVATE).getString("hands", "1"));
        position--;
        // Runs while nativeContentAd is still null, so array gets exactly numOfClocks slots.
        Init();
        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        // No memory or disk caching, so every bind decodes its drawable again; EXIF orientation is
        // applied.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        //Initialize the image loader singleton
        ImageLoader.getInstance().init(loaderConfiguration);
        //Get the image loader instance
        imageLoader = ImageLoader.getInstance();
        // Requested after the loader is ready; the list has no ad row until onNativeLoaded
        // delivers one.
        initNativeAd();
    }

    /**
     * Requests a native ad from the manager singleton when one exists, clears the held ad, records
     * "0" under "ADH" and refreshes the list. Otherwise it only clears the field.
     */
    public void initNativeAd() {
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
            nativeContentAd = null;
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADH", "0").apply();
            notifyDataSetChanged();
        } else {
            nativeContentAd = null;
        }
    }

    /**
     * Takes the ad result, which may be null, and records "1" or "0" under "ADH". It refreshes
     * everything because the row count changes by one.
     */
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
        if(this.nativeContentAd!=null){
            Log.e("NATIVE","NOT NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADH", "1").apply();
        }else{
            Log.e("NATIVE","NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADH", "0").apply();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // NATIV_AD is only produced for nativePosition while an ad is held; all other rows get the
        // style tile.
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

        // Must agree with getItemViewType and Reset. With nativePosition 2, adapter position 2 is
        // the ad, and position 4 binds style index 3, which loads hands_4_custom.
        if (nativeContentAd != null) {
            Log.e("TAG","NAT");
            if (position == nativePosition) {
                // The cast matches because this position was typed NATIV_AD, which created a
                // ViewHolderAd.
                UnifiedNativeAdView unifiedNativeAdView = ((ViewHolderAd) holder).nativeContent;
                // The child views are attached as asset views before setNativeAd hands over the
                // ad; the three texts are cut to 30, 90 and 15 characters.
                unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.contentad_headline));
                unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.contentad_image));
                unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.contentad_body));
                unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.contentad_call_to_action));

                ((TextView) unifiedNativeAdView.getHeadlineView()).setText(reformatText(nativeContentAd.getHeadline(), 30));
                ((TextView) unifiedNativeAdView.getBodyView()).setText(reformatText(nativeContentAd.getBody(), 90));
                ((TextView) unifiedNativeAdView.getCallToActionView()).setText(reformatText(nativeContentAd.getCallToAction(), 15));
                unifiedNativeAdView.setNativeAd(nativeContentAd);

            }else if (position < nativePosition) {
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
     * Cuts text beyond length to that many characters plus "...", for example 100 body characters
     * with length 90 become 93. Null yields "".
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

    /**
     * Receives a 0-based style index already adjusted for the ad row. It shows the marker only
     * when the index equals the stored selection and builds the drawable name from it, so index 0
     * loads hands_1_custom.
     */
    private void BindItem(int position, RecyclerView.ViewHolder holder) {
        MyViewHolder predefinedBackgroundView = (MyViewHolder) holder;
        if (position == this.position) {
            predefinedBackgroundView.mImageViewSel.setVisibility(View.VISIBLE);
        } else {
            predefinedBackgroundView.mImageViewSel.setVisibility(View.GONE);

        }
        String imageDrawable = "hands_" + (position + 1)+"_custom";
        imageLoader.displayImage("drawable://" + mContext.getResources().getIdentifier(imageDrawable,
                "drawable", mContext.getPackageName()),
                predefinedBackgroundView.mImageView, loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // Adds the ad row only while an ad is held, keeping the count in step with the shift in
        // onBindViewHolder.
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

    /**
     * Unlike the constructor's read, pos is not lowered before the range test: "3" passes and
     * becomes 2, "0" stays 0, and a negative value or one at or beyond array.length falls to 0.
     * The chosen slot is flagged in array, and the whole list is refreshed.
     */
    public void Init() {
        if (nativeContentAd != null) {
            array = new boolean[numOfClocks + 1];
        } else {
            array = new boolean[numOfClocks];
        }
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        pos = Integer.parseInt(mContext.getSharedPreferences("previewHands", Context.MODE_PRIVATE).getString("hands", "1"));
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
     * Moves the selection to 0-based style index newPos and redraws only the two affected rows.
     * Faces at or after nativePosition are one row lower while an ad is shown. The old row is
     * notified before the field is overwritten, since both branches read the field.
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
     * Style tile with the hand image and the selection marker that BindItem shows or hides.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView, mImageViewSel;

        MyViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.imgListItemPredefined);
            mImageViewSel = (ImageView) itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }

    /**
     * Holds the UnifiedNativeAdView that onBindViewHolder fills for the ad row.
     */
    private class ViewHolderAd extends RecyclerView.ViewHolder {
        UnifiedNativeAdView nativeContent;

        ViewHolderAd(View itemView) {
            super(itemView);
            nativeContent = (UnifiedNativeAdView) itemView.findViewById(R.id.NativeContentView);
        }
    }
}
