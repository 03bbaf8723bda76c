/*
 * Draws a puzzle-shaped gap over the image, plus a copy of that shape, the piece, shifted
 * horizontally by the swipe value. createCaptcha places the gap at random once the view has a size
 * and resets the piece. setCurrentSwipeValue moves the piece, and isMatch compares the two left
 * edges against matchDeviation. Gap placement and the drag range read by getMaxSwipeValue both
 * come from the current width.
 */
package com.jalveren.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalveren.sdk.R;
import com.jalveren.sdk.util.AppUtil;
import com.jalveren.sdk.util.ArcPathHelper;

import java.util.Random;

/**
 * Slide captcha image: a puzzle-shaped gap at a random place and the piece that the drag moves.
 */
public class SwipeCaptchaView extends ImageView {
    private final Random random = new Random();
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path gapPath = new Path();
    private final Path piecePath = new Path();
    private int captchaWidth;
    private int captchaHeight;
    /**
     * Allowed distance in pixels between piece and gap for a match; defaults to 3dp.
     */
    private float matchDeviation;
    private int gapLeft;
    private int pieceLeft;

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeCaptchaView);
        captchaWidth = a.getDimensionPixelSize(R.styleable.SwipeCaptchaView_captchaWidth, AppUtil.dpToPx(context, 40));
        captchaHeight = a.getDimensionPixelSize(R.styleable.SwipeCaptchaView_captchaHeight, AppUtil.dpToPx(context, 40));
        matchDeviation = a.getDimension(R.styleable.SwipeCaptchaView_matchDeviation, AppUtil.dpToPx(context, 3));
        a.recycle();
        gapPaint.setColor(Color.argb(200, 0, 0, 0));
        piecePaint.setColor(Color.rgb(255, 193, 7));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createCaptcha();
    }

    /**
     * Starts over: a new gap at a random place and the piece back at the left.
     */
    public void createCaptcha() {
        // nextInt needs a positive bound, hence the floor of 1. Width 600 and captchaWidth 110
        // give a max of 490, room of 380 and a gapLeft from 110 to 489, so the gap never starts
        // where the piece rests at 0.
        int room = Math.max(getMaxSwipeValue() - captchaWidth, 1);
        gapLeft = captchaWidth + random.nextInt(room);
        // With height 300 and captchaHeight 110, the bound is 300-165=135 and 27 is added, so top
        // runs from 27 to 161 and the shape's bottom stays at most 271.
        int top = random.nextInt(Math.max(getHeight() - captchaHeight * 3 / 2, 1)) + captchaHeight / 4;
        buildPuzzlePath(gapPath, gapLeft, top);
        setCurrentSwipeValue(0);
    }

    /**
     * Moves the piece to the drag value.
     */
    public void setCurrentSwipeValue(int value) {
        pieceLeft = value;
        piecePath.set(gapPath);
        // The piece is the gap shape moved by the difference: with gapLeft 300, value 0 shifts it
        // 300 left to x 0, and value 300 lays it on the gap.
        piecePath.offset(pieceLeft - gapLeft, 0);
        invalidate();
    }

    /**
     * The furthest the piece can go.
     */
    public int getMaxSwipeValue() {
        return Math.max(getWidth() - captchaWidth, 0);
    }

    /**
     * Whether the piece sits within matchDeviation of the gap.
     */
    public boolean isMatch() {
        // With gapLeft 300 and an 8 px tolerance, piece positions 292 to 308 match.
        return Math.abs(pieceLeft - gapLeft) <= matchDeviation;
    }

    /**
     * A square with a round bump on its top and right edges.
     */
    private void buildPuzzlePath(Path path, int left, int top) {
        // Each bump replaces the middle third of its edge; captchaWidth 110 puts the top arc
        // between about 36.7 and 73.3 px from the left edge.
        float third = captchaWidth / 3f;
        float vthird = captchaHeight / 3f;
        int right = left + captchaWidth;
        int bottom = top + captchaHeight;
        // Clears the previous contour, since the same Path object is reused for every new captcha.
        path.reset();
        path.moveTo(left, top);
        path.lineTo(left + third, top);
        ArcPathHelper.addArc(new PointF(left + third, top), new PointF(left + 2 * third, top), path, true);
        path.lineTo(right, top);
        path.lineTo(right, top + vthird);
        ArcPathHelper.addArc(new PointF(right, top + vthird), new PointF(right, top + 2 * vthird), path, true);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The piece is drawn after the gap, so it paints over the gap where they overlap.
        canvas.drawPath(gapPath, gapPaint);
        canvas.drawPath(piecePath, piecePaint);
    }
}
