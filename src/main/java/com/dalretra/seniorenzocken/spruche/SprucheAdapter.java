/*
 * Supplies the grid with one square thumbnail for each entry of a fixed array of 30 drawable IDs,
 * loading each image through Picasso.
 */
package com.dalretra.seniorenzocken.spruche;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalretra.seniorenzocken.R;

public class SprucheAdapter extends BaseAdapter {
    private Context mContext;

    public SprucheAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        // Returns the boxed drawable resource ID, not a view or a bitmap.
        return mThumbIds[position];
    }

    public long getItemId(int position) {
        // Every item reports id 0, so callers must go by position rather than by id.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call and convertView is not reused. Picasso loads the
        // drawable, scales it to cover 220 by 220 pixels and crops the centre.
        ImageView imageView = new ImageView(mContext);
        Picasso.with(mContext).load(mThumbIds[position]).centerCrop().resize(220, 220).into(imageView);
        return imageView;
    }

    // references to our images
    public Integer[] mThumbIds = {
            R.drawable.word_1, R.drawable.word_2, R.drawable.word_3,
            R.drawable.word_4, R.drawable.word_5, R.drawable.word_6,
            R.drawable.word_7, R.drawable.word_8, R.drawable.word_9,
            R.drawable.word_10, R.drawable.word_11, R.drawable.word_12,
            R.drawable.word_13, R.drawable.word_14, R.drawable.word_15,
            R.drawable.word_16, R.drawable.word_17, R.drawable.word_18,
            R.drawable.word_19, R.drawable.word_20, R.drawable.word_21,
            R.drawable.word_22, R.drawable.word_23, R.drawable.word_24,
            R.drawable.word_25, R.drawable.word_26, R.drawable.word_27,
            R.drawable.word_28, R.drawable.word_29, R.drawable.word_30
    };
}
