/*
 * Supplies the emoji images to a grid as a BaseAdapter backed by a fixed array of mipmap resource
 * ids. The array length sets the item count, and getItem returns the id at a position. getView
 * builds a fresh image view for a position and lets Picasso decode, center-crop and scale that
 * resource into it. ZoomEmojisActivity reads the public array directly to find the image for a
 * position chosen in the grid.
 */
package com.dalretra.seniorenzocken.minigame.emojis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalretra.seniorenzocken.R;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;

    public ImageAdapter(Context context){
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count follows the array, so adding or removing an id changes the grid size and the
        // range of positions that can reach ZoomEmojisActivity.
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int i) {
        return mThumbIds[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new view is created on every call and convertView is not reused. Picasso loads
        // asynchronously, and centerCrop with resize(400, 400) fills a 400 by 400 square, trimming
        // whichever side of the source is longer.
        ImageView imageView = new ImageView(mContext);
        // resize image to desired size
        Picasso
                .with(mContext)
                .load(mThumbIds[i])
                .centerCrop()
                .resize(400, 400)
                .into(imageView);

        return imageView;
    }

    /**
     * Index order matters: a position in this array is the id carried in the intent extra, and
     * that position plus one is the number in the analytics image name.
     */
    public   Integer[] mThumbIds = {
            R.mipmap.oma_1, R.mipmap.oma_2, R.mipmap.oma_3,
            R.mipmap.oma_4, R.mipmap.oma_5, R.mipmap.oma_6,
            R.mipmap.oma_7, R.mipmap.oma_8, R.mipmap.oma_9,
            R.mipmap.oma_10, R.mipmap.oma_11, R.mipmap.oma_12,
            R.mipmap.oma_13, R.mipmap.oma_14, R.mipmap.oma_15,
            R.mipmap.oma_16, R.mipmap.oma_17, R.mipmap.oma_18,
            R.mipmap.oma_19, R.mipmap.oma_20, R.mipmap.oma_21,
            R.mipmap.oma_22, R.mipmap.oma_23, R.mipmap.oma_24,
            R.mipmap.oma_25, R.mipmap.oma_26, R.mipmap.oma_27,
            R.mipmap.oma_28, R.mipmap.oma_29, R.mipmap.oma_30,
            R.mipmap.oma_31, R.mipmap.oma_32, R.mipmap.oma_33,
            R.mipmap.oma_34, R.mipmap.oma_35, R.mipmap.oma_36,
            R.mipmap.oma_37, R.mipmap.oma_38, R.mipmap.oma_39,
            R.mipmap.oma_40, R.mipmap.oma_41, R.mipmap.oma_42,
            R.mipmap.oma_43, R.mipmap.oma_44, R.mipmap.oma_45,
            R.mipmap.oma_46, R.mipmap.oma_47, R.mipmap.oma_48,
            R.mipmap.oma_49, R.mipmap.oma_50, R.mipmap.oma_51,
            R.mipmap.oma_52, R.mipmap.oma_53, R.mipmap.oma_54,
            R.mipmap.oma_55, R.mipmap.oma_56, R.mipmap.oma_57,
            R.mipmap.oma_58, R.mipmap.oma_59, R.mipmap.oma_60,
            R.mipmap.oma_61, R.mipmap.oma_62, R.mipmap.oma_63,
            R.mipmap.oma_64, R.mipmap.oma_65, R.mipmap.oma_66,
            R.mipmap.oma_67, R.mipmap.oma_68, R.mipmap.oma_69,
            R.mipmap.oma_70, R.mipmap.oma_71
    };
}
