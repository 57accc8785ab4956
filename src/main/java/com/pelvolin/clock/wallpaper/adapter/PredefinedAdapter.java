/*
 * Shows the predefined clock faces as circular thumbnails in a RecyclerView, with one native ad
 * row at the position from R.string.native_predefined_position once an ad is supplied. Selection
 * lives in a boolean array indexed by 0-based face. Init seeds it from the "predefinedClock"
 * preference, Reset moves it, and BindItem reads each flag to draw or clear the select_small
 * marker. initNativeAd asks the ad manager for an ad, and onNativeLoaded accepts the result,
 * recording "0" or "1" under "ADP" in the "native" preferences. A non-null ad adds one row and
 * pushes faces at or after nativePosition down by one row.
 */
package com.pelvolin.clock.wallpaper.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvolin.clock.wallpaper.Manager.WebelinxAdManager;
import com.pelvolin.clock.wallpaper.R;

public class PredefinedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * One flag per face, true only for the selected face; sized by Init from the ad state at the
     * moment it runs.
     */
    private boolean[] array;
    /**
     * pos is the 0-based index flagged in array, and nativePosition is the adapter position of the
     * ad row.
     */
    int numOfClocks = 0, pos = 0, nativePosition = 0;
    private static final int NATIV_AD = 4321;
    private static final int CLOCK = 1234;
    /**
     * Null means no ad row, so adapter positions equal face indices.
     */
    UnifiedNativeAd nativeContentAd;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;

    public PredefinedAdapter(Context context) {
        this.mContext = context;
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_predefined_position));
        numOfClocks = Integer.parseInt(context.getString(R.string.clock_num));
        // Runs while nativeContentAd is still null, so array has numOfClocks slots and pos holds
        // the stored face.
        Init();
        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        //Initialize the image loader singleton
        ImageLoader.getInstance().init(loaderConfiguration);
        //Get the image loader instance
        imageLoader = ImageLoader.getInstance();
        // The ad request comes after setup; until onNativeLoaded delivers an ad, the list has only
        // faces.
        initNativeAd();
    }

    /**
     * If the ad manager singleton exists, requests a native ad, clears the held ad, records "0"
     * under "ADP" and refreshes the list. Otherwise it only clears the field.
     */
    public void initNativeAd() {
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
            nativeContentAd = null;
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADP", "0").apply();
            notifyDataSetChanged();
        } else {
            nativeContentAd = null;
        }
    }

    /**
     * Stores the delivered ad, null included, and records "1" or "0" under "ADP". It refreshes the
     * whole list because the row count changes by one.
     */
    public void onNativeLoaded(UnifiedNativeAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
        if(this.nativeContentAd!=null){
            Log.e("NATIVE","NOT NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADP", "1").apply();
        }else{
            Log.e("NATIVE","NULL");
            mContext.getSharedPreferences("native", Context.MODE_PRIVATE).edit().putString("ADP", "0").apply();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // NATIV_AD appears only at nativePosition while an ad is held; every other row is a face
        // tile.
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
        // Must match getItemViewType: with nativePosition 4, rows 0 to 3 are faces 0 to 3, row 4
        // is the ad, and row 6 is face 5.
        if (nativeContentAd != null) {
            Log.e("TAG","NAT");
            if (position == nativePosition) {
                // The holder is a ViewHolderAd because this position was typed NATIV_AD when it
                // was created.
                UnifiedNativeAdView unifiedNativeAdView = ((ViewHolderAd) holder).nativeContent;
                // The asset views are registered before setNativeAd binds the ad; headline, body
                // and call to action are cut to 30, 90 and 15 characters.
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
     * Returns at most length characters plus "..." for longer text, the text itself otherwise, and
     * "" for null; a 20-character call to action with length 15 becomes 18 characters.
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
     * position is a 0-based face index already shifted past the ad row. It indexes array directly,
     * so face 4 shows select_small only when array[4] is true, and it loads clock_5_circle.
     */
    private void BindItem(int position, RecyclerView.ViewHolder holder) {
        MyViewHolder predefinedBackgroundView = (MyViewHolder) holder;
        try {
            if (array[position])
                predefinedBackgroundView.mImageViewSel.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.select_small));
            else
                predefinedBackgroundView.mImageViewSel.setImageBitmap(null);

            // Both bitmaps are decoded with BitmapFactory on the calling thread at each bind,
            // looking the face drawable up by name through getIdentifier.
            predefinedBackgroundView.mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                    mContext.getResources().getIdentifier("clock_" + (position + 1) + "_circle",
                            "drawable", mContext.getPackageName())));
        } catch (Exception e) {
            // Any exception, such as an index past the end of array, and an out-of-memory error
            // while decoding both end in the same short toast, and the rest of this bind is
            // skipped.
            Toast.makeText(mContext, "Error occurred with wallpaper, please try again", Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError error) {
            Toast.makeText(mContext, "Error occurred with wallpaper, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // Adds the ad row only while an ad is held, in step with the shift in onBindViewHolder.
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
     * Moves the selection to 0-based index pos, which must lie inside array or the assignment
     * throws. A new index clears every flag, sets the one, and refreshes the whole list. The same
     * index only sets its flag again, without a refresh.
     */
    public void Reset(int pos) {
        if (this.pos != pos) {
            for (int i = 0; i < array.length; i++) {
                array[i] = false;
            }
            array[pos] = true;
            this.pos = pos;
            notifyDataSetChanged();
        } else {
            if (!array[pos])
                array[pos] = true;
        }
    }

    /**
     * Rebuilds array from scratch after re-reading the face count, sized by the ad state at this
     * moment, then flags the stored face and refreshes the list.
     */
    public void Init() {
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        if (nativeContentAd != null) {
            array = new boolean[numOfClocks + 1];
        } else {
            array = new boolean[numOfClocks];
        }
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        // Reads the 1-based "pClock" preference. A positive value up to the last face is lowered by
        // one, so "1" to "3" map to 0 to 2, and anything out of range falls back to 0.
        pos = Integer.parseInt(mContext.getSharedPreferences("predefinedClock", Context.MODE_PRIVATE).getString("pClock", "1"));
        // The upper bound is inclusive, so a stored value equal to array.length still passes and
        // is lowered to the last slot.
        if (pos >= 0 && pos <= array.length) {
            if (pos > 0) {
                pos = pos - 1;
            }
        } else {
            pos = 0;
        }
        // This guard keeps an empty array, when the face count is 0, from being indexed.
        if (array.length > 0 && (pos < array.length) && (pos >= 0)) {
            array[pos] = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Face tile: mImageView holds the circle thumbnail, and mImageViewSel holds the marker bitmap
     * or null.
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
