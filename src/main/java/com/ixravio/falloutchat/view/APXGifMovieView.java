/*
 * A View that plays an animated GIF with android.graphics.Movie, scaled to fit the measure spec
 * with its aspect ratio kept and centered in the view. The movie comes either from a raw resource
 * named in the layout attributes or from a file decoded on a background task. Playback is driven
 * by onDraw: each unpaused draw works out the current frame time from uptime, draws that frame and
 * schedules the next draw. The loop runs only while mVisible is true, and the visibility callbacks
 * update that flag. Pausing freezes mCurrentAnimationTime, and resuming shifts mMovieStart back so
 * the animation carries on from the frozen frame.
 */
package com.ixravio.falloutchat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.adapters.GifViewHolder;
import com.ixravio.falloutchat.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class APXGifMovieView extends View {
	
	/**
	 * Loop length in milliseconds, used when the movie reports a duration of 0, so the modulo in
	 * updateAnimationTime never divides by zero.
	 */
	private static final int DEFAULT_MOVIEW_DURATION = 1000;
	private static int mGifAnimationDelay = 0;
	private Handler mHandler;
	/**
	 * Uptime in milliseconds that counts as frame time 0; 0 means not started yet.
	 */
	public long mMovieStart;
	private int mMeasuredMovieWidth;
	private int mMeasuredMovieHeight;
	private float mScale;
	private int mMovieResourceId;
	Movie mMovie;
	public int mCurrentAnimationTime = 0;
	private float mLeft;
	private float mTop;
	/**
	 * Volatile because other code may change the paused flag while draws are running.
	 */
	private volatile boolean mPaused = false;
	/**
	 * Gates invalidateView, so a hidden view stops rescheduling draws.
	 */
	private boolean mVisible = true;
	
	public APXGifMovieView(Context context) {
		this(context, null);
	}

	public APXGifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public APXGifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setViewAttributes(context, attrs, defStyle);
	}
	
	@SuppressLint("NewApi")
	private void setViewAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GifMoviewView, defStyle, 0);

		int defaultResourceId = -1;
		// -1 marks the movie resource as absent.
		mMovieResourceId = a.getResourceId(R.styleable.GifMoviewView_gif, defaultResourceId);
		
		mPaused = a.getBoolean(R.styleable.GifMoviewView_paused, false);
		a.recycle();
		
		if (mMovieResourceId != -1) {
			setMovieResource(mMovieResourceId, null);
		}
	}

	/**
	 * Set movie resource, decoding it at once
	 * 
	 * @param movieResourceId
	 */
	public void setMovieResource(int movieResourceId, String movieResourceName) {
		mMovieResourceId = movieResourceId;
		try (InputStream movieStream = getResources().openRawResource(mMovieResourceId)) {
			mMovie = Movie.decodeStream(movieStream);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}
		requestLayout();
	}
	
	public Uri getImageUri(File file) {
		return Uri.fromFile(file);
	}
	
	/**
	 * Get movie
	 * 
	 * @return the movie which was set to this view
	 */
	public Movie getMovie() {
		return mMovie;
	}

	/**
	 * Set movie, decoding the given file in the background
	 * 
	 * @param file
	 * @param gifViewHolder
	 */
	public void setMovie(File file, final GifViewHolder gifViewHolder) {

		try {
			// The stream is opened on the caller's thread, so a missing file is caught at once
			// below and no task is started.
			final FileInputStream stream = new FileInputStream(file);
			
			new AsyncTask<GifViewHolder, Void, GifViewHolder>() {

				@Override
				protected GifViewHolder doInBackground(GifViewHolder... gifViewHolders) {
					GifViewHolder pairedGifViewHolder;
					try {
						// Decoding runs off the UI thread and assigns mMovie there.
						mMovie = Movie.decodeStream(stream);
						stream.close();
						pairedGifViewHolder = gifViewHolders[0];
					} catch (Exception e) {
						Logger.printStackTrace(e); 
						// A null result tells onPostExecute to skip the holder's UI swap;
						// requestLayout still runs.
						pairedGifViewHolder = null;
					} 
					return pairedGifViewHolder;
				}

				@Override
				protected void onPostExecute(GifViewHolder gifViewHolder) {
					// On success, runs on the UI thread to show the movie view, hide the progress
					// animation and clear the layout background; requestLayout then re-measures
					// against the new movie.
					if (gifViewHolder != null) {
						gifViewHolder.getMovieView().setVisibility(VISIBLE);
						gifViewHolder.getProgressAnimation().setVisibility(INVISIBLE);
						gifViewHolder.getMovieLayout().setBackgroundColor(Color.TRANSPARENT);
					}
					requestLayout();
				}
			}.execute(gifViewHolder);
			
		} catch (FileNotFoundException e) {
			Logger.logDebug("Set Movie", " Exception" + e.getMessage() + e.toString());
		}
		
	}

	/**
	 * Get movie time
	 * 
	 * @return the current animation time
	 */
	public int getMovieTime() {
		return mCurrentAnimationTime;
	}

	/**
	 * Set movie time
	 * 
	 * @param movieTime
	 */
	public void setMovieTime(int movieTime) {
		mCurrentAnimationTime = movieTime;
		invalidate();
	}

	/**
	 * Get animation state
	 * 
	 * @return paused
	 */
	public boolean isPaused() {
		return mPaused;
	}

	/**
	 * Set animation state
	 * 
	 * @param paused
	 */
	public void setPaused(boolean paused) {
		this.mPaused = paused;
		if (!paused) {
			// Back-dates the start so time continues from the frozen frame: paused at 300 ms and
			// resumed at uptime 10000 gives a start of 9700, so a draw at 10016 shows frame time
			// 316.
			mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
		}
		invalidate();
	}

	public void release() {
		mMovie = null;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			int movieWidth = mMovie.width();
			int movieHeight = mMovie.height();
			
			float scaleH = 1f;
			float scaleW = 1f;

			int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
			int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);

			// An UNSPECIFIED dimension keeps factor 1, so with both unspecified the movie is shown
			// at its natural size.
			if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				scaleW = (float) movieWidth / (float) maximumWidth;
			}
			if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				scaleH = (float) movieHeight / (float) maximumHeight;
			}
			
			// The larger ratio is the tighter limit, so the movie fits both bounds: a 200x100
			// movie in 400x400 gives ratios 0.5 and 0.25, mScale 2, and a size of 400x200. A bound
			// of 0 makes its ratio infinite and the size 0.
			mScale = 1f / Math.max(scaleW, scaleH);
			mMeasuredMovieWidth = (int) (movieWidth * mScale);
			mMeasuredMovieHeight = (int) (movieHeight * mScale);
			
			setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Offsets that center the scaled movie when the view is given more room than it measured.
		mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
		mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
		mVisible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie != null) {
			// Unpaused draws advance the time and schedule the next draw, which keeps the
			// animation running; paused draws repeat the frozen frame.
			if (!mPaused) {
				updateAnimationTime();
				drawMovieFrame(canvas);
				invalidateView();
			} else {
				drawMovieFrame(canvas);
			}
		}
	}

	/**
	 * Invalidate the view. Implementation depends on device API level
	 */
	@SuppressLint("NewApi")
	private void invalidateView() {
		// postInvalidateOnAnimation on Jelly Bean and later ties the next draw to the display's
		// frame timing.
		if (mVisible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * Calculate current animation time
	 */
	public void updateAnimationTime() {
		long now = SystemClock.uptimeMillis();

		// The first draw anchors the start, so playback begins at frame time 0.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}

		int dur = mMovie.duration();

		if (dur == 0) {
			dur = DEFAULT_MOVIEW_DURATION;
		}

		// Time loops over the duration: a duration of 1200 with 2500 ms elapsed gives 100. The
		// clock keeps running while the view is hidden, so playback resumes at the clock's
		// position, not where it stopped.
		mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
	}

	/**
	 * Draw current GIF frame
	 */
	private void drawMovieFrame(Canvas canvas) {
		mMovie.setTime(mCurrentAnimationTime);

		canvas.save();
		canvas.scale(mScale, mScale);
		// The canvas is already scaled, so the offsets are divided by mScale to land at mLeft and
		// mTop in view pixels; restore keeps the scale from reaching later drawing.
		mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
		canvas.restore();
	}

	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Becoming visible again calls invalidateView, which restarts the draw loop.
		mVisible = screenState == SCREEN_STATE_ON;
		invalidateView();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mVisible = visibility == VISIBLE;
		invalidateView();
	}

}
