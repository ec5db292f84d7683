/*
 * Shrinks a TextView's font so its current text fits inside the view's width and height, less
 * compound padding. The fit is re-run on measure, on size change and on text change. Each path
 * passes the text and a size to refitText, which copies the view's paint into mTestPaint,
 * binary-searches a pixel size and caps the result at 18 dp.
 */
package com.dalretra.seniorenzocken.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {
    private Paint mTestPaint;

    public FontFitTextView(Context context) {
        super(context);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialise();
    }

    private void initialise(){
        mTestPaint = new Paint();
    }

    private void refitText(String text, int textWidth, int textHeight){
        if(textWidth > 0 && textHeight > 0) {
            int availableWidth = textWidth - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
            int availableHeight = textHeight - this.getCompoundPaddingBottom() - this.getCompoundPaddingTop();
            float trySize = 100f;
            float start = 2f;
            float end = trySize;
            // Copying the live paint first makes the measured bounds use the view's own typeface
            // and style, so only the size changes between tries.
            mTestPaint.set(this.getPaint());
            // Binary search for the largest text size that still fits
            while(end - start > 0.5f){
                trySize = (end + start) / 2;
                mTestPaint.setTextSize(trySize);
                Rect bounds = new Rect();
                mTestPaint.getTextBounds(text, 0, text.length(), bounds);
                // A size fits only if both bounds are strictly below the available space. The 2 to
                // 100 px range halves eight times before its width is within 0.5, and if nothing
                // fits, start stays at 2.
                if(Math.abs(bounds.width()) < availableWidth && Math.abs(bounds.height()) < availableHeight)
                    start = trySize;
                else
                    end = trySize;
            }
            // With a density of 2.0 the cap is (int)(18 * 2.0 + 0.5) = 36 px, so any larger fitted
            // size is cut to 36.
            float maxFontSize = getPixelFromDpValue (18);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (start <= maxFontSize) ? start : maxFontSize);
        }
    }

    public int getPixelFromDpValue (int fDpValue){
        float density = getResources().getDisplayMetrics().density;
        return  (int) (fDpValue * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        String text = getText().toString();
        // getWidth and getHeight still hold the previous layout's size, so on the first pass they
        // are 0 and refitText does nothing.
        refitText(text, this.getWidth(), this.getHeight());
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        if(w != oldw || h != oldh){
            String text = getText().toString();
            refitText(text, w, h);
        }
    }
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after){
        refitText(text.toString(), getWidth(), getHeight());
    }
}
