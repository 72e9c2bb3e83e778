/*
 * Draws a progress gauge as a 90-degree arc along the bottom of a circle: a track, a coloured
 * progress arc over it, and a centred text title. Progress comes from the inherited ProgressBar
 * value and max. setProgress and the title and shadow setters invalidate the view, so onDraw
 * repaints from the fields. animateProgressTo drives that progress with a linear 1.5-second
 * animator. When no colour attributes are given, colours come from resources and the stored theme
 * number, so the shared preferences must be initialised before a view is built.
 */
package cache.system.cleaner.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import cache.system.cleaner.R;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.utils.SharedPreferencesFile;

public class CircularProgressBar extends ProgressBar implements Constants{

    public interface ProgressAnimationListener {
        public void onAnimationStart();
        public void onAnimationFinish();
        public void onAnimationProgress(int progress);
    }

    private static final String TAG = "CircularProgressBar";
    /**
     * Filled in by onMeasure and read by onDraw, so no arc has a size before the first measure
     * pass.
     */
    private final RectF mCircleBounds = new RectF();
    private final Paint mProgressColorPaint = new Paint();
    private final Paint mBackgroundColorPaint = new Paint();
    private final Paint mTitlePaint = new Paint();
    /**
     * The default stroke width in pixels. onMeasure also adds it as a margin on each side of the
     * circle.
     */
    private static final int STROKE_WIDTH = 20;
    /**
     * Empty by default, so no text is drawn until setTitle is called.
     */
    private	String mTitle = "";
    private	boolean mHasShadow = true;
    /**
     * Applied only while mHasShadow is true.
     */
    private	int mShadowColor = Color.BLACK;

    public CircularProgressBar(Context context) {
        super(context);
        // The shared preferences are set up before init, which reads the theme number from them.
        SharedPreferencesFile.initSharedReferences(context);
        init(null,0);
    }

    /**
     * Relies on the shared preferences having been initialised already, because init reads the
     * theme number from them.
     */
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs,0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(attrs,defStyle);
    }


    /**
     * The argument is a colour resource id, not a colour value.
     */
    public void setColorProgress(int color) {
        // getColor throws Resources.NotFoundException for an id with no colour. The new colour
        // appears at the next redraw, since nothing here invalidates.
        mProgressColorPaint.setColor(getResources().getColor(color));
    }

    /**
     * Sets the track paint, not the progress paint, and also takes a colour resource id.
     */
    public void setColorProgressDefault(int color) {
        mBackgroundColorPaint.setColor(getResources().getColor(color));
    }

    /**
     * Called from every constructor. A colour string given as a layout attribute overrides each
     * default colour, and the one stroke width applies to both arcs.
     */
    public void init(AttributeSet attrs, int defStyle) {
        // Arc shadows from setShadowLayer are drawn only by the software pipeline on older Android
        // versions, so the view renders in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final TypedArray styledAttributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircularProgressBar, defStyle, 0);

        final Resources res = getResources();
        // Shadows are on unless the layout turns them off.
        mHasShadow	= styledAttributes.getBoolean(R.styleable.CircularProgressBar_cpb_hasShadow,true);

        String progressColor = styledAttributes.getString(R.styleable.CircularProgressBar_cpb_progressColor);
        if(progressColor==null){
            mProgressColorPaint.setColor(res.getColor(R.color.circular_progress_default_progress));
        }else{
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            mProgressColorPaint.setColor(Color.parseColor(progressColor));
        }

        String backgroundColor = styledAttributes.getString(R.styleable.CircularProgressBar_cpb_backgroundColor);
        if(backgroundColor==null){
            // The default track colour is picked per theme, indexed by the stored theme number.
            mBackgroundColorPaint.setColor(getResources().getColor(BG_CIRCULAR_PROGRESS_DEFAULT[SharedPreferencesFile.getNumberThemeApp()]));
        }else{
            mBackgroundColorPaint.setColor(Color.parseColor(backgroundColor));
        }

        // Read as a plain integer, so the width is in pixels and is not scaled for screen density.
        final int strokeWidth = styledAttributes.getInt(R.styleable.CircularProgressBar_cpb_strokeWidth, STROKE_WIDTH);

        // The TypedArray must not be read after recycle, so all attributes are fetched above.
        styledAttributes.recycle();

        mProgressColorPaint.setAntiAlias(true);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(strokeWidth);

        mBackgroundColorPaint.setAntiAlias(true);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(strokeWidth);

        // Centre alignment makes the x passed to drawText the middle of the text. Size and colour
        // keep the paint defaults until setSizeTextTitle and setTitleColor change them.
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Canvas angles run clockwise from three o'clock. A start of 405 degrees equals 45, and a
     * 90-degree sweep ends at 135, so the arc covers the lower quarter of the circle.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Bottom quarter arc: the track first, then the progress scaled to 90 degrees
        canvas.drawArc(mCircleBounds, 360+45, 90, false, mBackgroundColorPaint);
        int max = getMax();
        int progress = getProgress();
        // The progress is scaled to the 90-degree span: 50 of 100 gives 45 degrees. A max of 0
        // draws no progress instead of dividing by zero.
        float angle = max > 0 ? ((float) progress / max) * 90 : 0;
        // The shadow is set or cleared on every draw, so setHasShadow and setShadow take effect on
        // the next frame.
        if (mHasShadow ) {
            mProgressColorPaint.setShadowLayer(3.0f,	0.0f,	3.0f,	mShadowColor);
        } else {
            mProgressColorPaint.clearShadowLayer();
        }
        canvas.drawArc(mCircleBounds, 360+45, angle, false, mProgressColorPaint);
        // The title is centred in the circle, its baseline moved down by half the text height.
        canvas.drawText(mTitle, mCircleBounds.centerX(),
                mCircleBounds.centerY() - (mTitlePaint.descent() + mTitlePaint.ascent()) / 2, mTitlePaint);
        // The inherited ProgressBar drawing runs last, on top of the arcs and the title.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The smaller side is used so the circle is always round, even in a non-square space.
        final int min = Math.min(width, height);
        // The view grows by the stroke width on each side so the stroke is not clipped. For
        // example, with min 200 it measures 240x240 and the arc bounds run from 20 to 220.
        setMeasuredDimension(min+2*STROKE_WIDTH, min+2*STROKE_WIDTH);
        mCircleBounds.set(STROKE_WIDTH, STROKE_WIDTH, min+STROKE_WIDTH, min+STROKE_WIDTH);
    }

    @Override
    public synchronized void setProgress(final int progress) {
        // invalidate makes the arc follow each new value, including the frequent calls from the
        // animator and from the InfoDeviceUtils timer.
        super.setProgress(progress);
        invalidate();
    }

    /**
     * For example, start 0 and end 80 step the progress through the integers up to 80 over 1500
     * ms, roughly one step every 19 ms. When the animation ends, onAnimationEnd sets 80 again. The
     * listener may be null.
     */
    public void animateProgressTo(final int start, final int end, final ProgressAnimationListener listener) {
        // Shows the start value at once; a start of 0 leaves the current progress as it is.
        if (start != 0) {
            setProgress(start);
        }
        final ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(this,
                "animateProgress", new float[] {start, end});
        progressBarAnimator.setDuration(1500);
        progressBarAnimator.setInterpolator(new LinearInterpolator());
        progressBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The final value is set explicitly because truncated frames may stop short of
                // end.
                setProgress(end);
                if (listener != null) {
                    listener.onAnimationFinish();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }
        });
        progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // The animated float is truncated, so several frames can map to the same integer.
                // Only a changed value updates the view and notifies the listener.
                int animatedValue = ((Float)animation.getAnimatedValue()).intValue();
                if (animatedValue != getProgress()) {
                    Log.d(TAG, "" + animatedValue);
                    setProgress(animatedValue);
                    if (listener != null) {
                        listener.onAnimationProgress(animatedValue);
                    }
                }
            }
        });
        progressBarAnimator.start();
    }

    /**
     * The argument is a colour value, unlike setColorProgress.
     */
    public synchronized void setTitleColor(final int color) {
        // Invalidates so the new colour shows at once, unlike setColorProgress.
        mTitlePaint.setColor(color);
        invalidate();
    }

    /**
     * The size is in pixels, like the stroke width.
     */
    public synchronized void setSizeTextTitle(final int size) {
        // Because the title is recentred from the paint's ascent and descent on each draw, a new
        // size stays vertically centred.
        mTitlePaint.setTextSize(size);
        invalidate();
    }

    public synchronized void setSubTitle(final String subtitle) {
        invalidate();
    }

    /**
     * The colour takes effect only while mHasShadow is true; onDraw reapplies it each frame.
     */
    public synchronized void setShadow(final int color) {
        mShadowColor = color;
        invalidate();
    }

    public String getTitle() {
        return mTitle;
    }

    public synchronized void setTitle(final String title) {
        // Any string is drawn as given, with no formatting. InfoDeviceUtils passes a value such as
        // 75%.
        mTitle = title;
        invalidate();
    }

    public boolean getHasShadow() {
        return mHasShadow;
    }

    public synchronized void setHasShadow(final boolean hasShadow) {
        // When false, onDraw clears the shadow layer from the progress paint on the next draw.
        mHasShadow = hasShadow;
        invalidate();
    }
}
