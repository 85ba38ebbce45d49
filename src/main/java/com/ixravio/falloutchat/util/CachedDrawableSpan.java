/*
 * Draws a drawable inline in text. It keeps only a weak reference, so getDrawable is called again
 * only after the old drawable has been collected. A lone "|" span at the start of the text is
 * sized and drawn flush with the line bottom. Any other span keeps the paint's line metrics and is
 * shifted by an offset based on mRequiredSize.
 */
package com.ixravio.falloutchat.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.ixravio.falloutchat.editfield.EditFieldFragment;

import java.lang.ref.WeakReference;

/**
 * Representation of an <code>ImageSpan</code> that caches its <code>drawable</code>.
 *
 */
public class CachedDrawableSpan extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef;
	/**
	 * Target height used to place the drawable in draw; it stays 0 when the two-argument
	 * constructor is used.
	 */
	private int mRequiredSize;

    public CachedDrawableSpan(Drawable d, int requiredSize, int verticalAlignment) {
        super(d);
		mRequiredSize = requiredSize;
    }

    public CachedDrawableSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

		// For a "|" at index 0, the line is made as tall as the drawable's bottom bound with no
		// descent; for example, a bounds bottom of 48 gives an ascent of -48.
		if (text.toString().equals(EditFieldFragment.EMOJI_CHAR_INSERT) && start == 0) {
			if (fm != null) {
				try {
					fm.ascent = -rect.bottom;
					fm.descent = 0;
					fm.top = fm.ascent;
					fm.bottom = 0;
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		} else if (fm != null) {
			Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
			fm.ascent = paintMetrics.ascent;
			fm.descent = paintMetrics.descent;
			fm.top = paintMetrics.top;
			fm.bottom = paintMetrics.bottom;
		}

        // The span's width is the right edge of the drawable bounds.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
		// The save here and the restore below undo the translate, so later spans draw at their own
		// positions.
		canvas.save();
		int transY;

		int requiredSize = mRequiredSize;
		int ascent = paint.getFontMetricsInt().ascent;
		int descent = paint.getFontMetricsInt().descent;
		// Example: requiredSize 40, ascent -30 and descent 8 give avg (40 - 8 - 30) / 2 = 1, so
		// the drawable sits one pixel below bottom alignment.
		int avg = (requiredSize - descent + ascent) / 2;
		transY = bottom - d.getBounds().bottom;
		transY += avg;

		try {
			if (text.toString().equals(EditFieldFragment.EMOJI_CHAR_INSERT) && start == 0) {
				transY = bottom - d.getBounds().bottom;
			}
			canvas.translate(x, transY);
			d.draw(canvas);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		canvas.restore();
    }

    // Redefined locally because it is a private member from DynamicDrawableSpan
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // Reloads when no reference exists yet or when the earlier drawable was garbage collected.
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

}
