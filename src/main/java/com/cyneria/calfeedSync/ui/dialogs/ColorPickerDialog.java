/*
 * Shows a dialog for choosing a colour: a hue ring around a saturation/value triangle, with a
 * swatch of the starting colour and one of the colour being built below them. ColorWheelView keeps
 * the choice in a mutable HSV model. Touches on the ring change hue, touches inside it change
 * saturation and value, and each change repaints the current swatch. Lifting a finger after
 * pressing either swatch reports that swatch's colour through the dialog's listener, which then
 * dismisses the dialog. Drawing and touch handling share one coordinate frame centred on the ring,
 * using the horizontal offset that onDraw last computed.
 */
package com.cyneria.calfeedSync.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.utility.ColorUtil;
import com.cyneria.calfeedSync.utility.GeometryUtil;
import com.cyneria.calfeedSync.utility.ViewUtil;
import com.cyneria.calfeedSync.utility.Vector2D;

public class ColorPickerDialog extends Dialog {

    /**
     * Both values are held from the constructor until onCreate builds the view.
     */
    private OnColorSelectedListener listener;
    private int initialColor;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, OnColorSelectedListener listener, int initialColor) {
        super(context);

        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wraps the caller's listener so that a pick both reports the colour and closes the
        // dialog; the view is only ever given this wrapper.
        OnColorSelectedListener onColorSelectedListener = new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                listener.onColorSelected(color);
                dismiss();
            }
        };

        setTitle(getContext().getText(R.string.pick_a_color));
        ColorWheelView colorPickerView = new ColorWheelView(getContext(), onColorSelectedListener, initialColor);
        ViewUtil.useSoftwareLayer(colorPickerView);
        setContentView(colorPickerView);
    }

    /**
     * Custom view holding all picker state. Every size is fixed at construction from the screen
     * density; the only layout adaptation is centring horizontally in onDraw.
     */
    private static class ColorWheelView extends View {
        private final float density;
        private final int cornerCount = 3;
        private OnColorSelectedListener listener;

        // Internal state
        private ColorUtil.HsvColor model; // The mutable hsv model of the selected color
        private Paint trianglePaint; // SV triangle paint
        private Paint ringPaint; // Hue ring paint
        private Paint indicatorPaint; // Current hue indicator paint
        private Paint initialPaint; // Initial color paint
        private Paint currentPaint; // Current color paint
        private Paint whitePaint; // White background paint for the color swatches
        private Paint thumbPaint; // SV drag thumb paint

        private final int[] hueColors; // Hue ring gradient colors
        private final int ringRadius; // Radius of the hue ring
        private final int margin;
        private final float ringMidRadius; // Mid point radius of the hue ring
        private final RectF ringBounds; // Bounding box of the hue ring
        private final RectF initialSwatchBounds, currentSwatchBounds; // Initial and current color swatch bounds
        private final RectF initialSwatchOutline, currentSwatchOutline; // Initial and current color swatch outline bounds
        private final RectF thumbRect; // SV drag thumb bounds
        private Point vertexRight, vertexLeft, vertexBottom; // SV triangle vertices
        /**
         * The thumb sits at originVector + heightVector·value + widthVector·value·(saturation −
         * 0.5), and onTouchEvent inverts the same formula, so these vectors and both methods must
         * change together.
         */
        private final Vector2D originVector, widthVector, heightVector; // Vectors forming the SV triangle

        private final int triangleWidth;
        private final int triangleHeight;
        private Path trianglePath;
        private final int halfHeight;

        /**
         * Set on ACTION_DOWN from where the gesture began and kept until ACTION_UP, so a drag that
         * wanders out of its region keeps steering the same control.
         */
        private boolean touchingHueRing = false;
        private boolean pressedCurrentSwatch = false;
        private boolean pressedInitialSwatch = false;
        /**
         * Written by onDraw and read by onTouchEvent to map touches into the drawing frame; it
         * stays 0 until the first draw.
         */
        private int offsetX;
        private boolean touchingTriangle = false;

        public ColorWheelView(Context context, OnColorSelectedListener listener, int color) {
            super(context);

            this.listener = listener;
            // The model starts from the initial colour, so the thumb, hue line and current swatch
            // all open on it.
            model = ColorUtil.rgbToHsv(new ColorUtil.RgbColor(color));

            density = context.getResources().getDisplayMetrics().density;
            // At density 1 the ring's outer radius is 100 px and the margin 20 px; at density 2
            // they are 200 and 40.
            ringRadius = (int) (100 * density);
            halfHeight = ringRadius;
            margin = (int) (20 * density);

            initialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            initialPaint.setColor(color);
            initialPaint.setStrokeWidth(5.0f);

            currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            currentPaint.setColor(color);
            currentPaint.setStrokeWidth(5.0f);

            whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            whitePaint.setColor(new ColorUtil.RgbColor(255, 255, 255).toArgb());

            trianglePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            trianglePaint.setStrokeMiter(0.0f);
            trianglePaint.setStyle(Paint.Style.FILL);

            thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            thumbPaint.setStrokeWidth(3.0f);
            thumbPaint.setStyle(Paint.Style.STROKE);
            thumbPaint.setColor(new ColorUtil.RgbColor(255, 255, 255).toArgb());

            thumbRect = new RectF(-3, 3, 3, -3);

            // Seven entries for hues 0, 60, …, 360; the last repeats red so the sweep closes
            // without a seam.
            hueColors = new int[7];
            for (int hueCounter = 0; hueCounter < 7; hueCounter++) {
                hueColors[hueCounter] = ColorUtil.hsvToRgb(new ColorUtil.HsvColor(hueCounter * 60, 1.0, 1.0)).toArgb();
            }

            // Null positions spread the colours evenly around (0, 0), which is the ring's centre
            // once onDraw has translated the canvas.
            SweepGradient sweepGradient = new SweepGradient(0, 0, hueColors, null);
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setShader(sweepGradient);
            ringPaint.setStyle(Paint.Style.STROKE);
            // 32 dp, scaled by density like the other sizes.
            ringPaint.setStrokeWidth(32 * density);

            indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            indicatorPaint.setStrokeWidth(5);

            // A stroke straddles its path. Drawing at radius ringRadius − 16 dp keeps the outer
            // edge of the 32 dp ring at ringRadius.
            ringMidRadius = ringRadius - ringPaint.getStrokeWidth() * 0.5f;
            ringBounds = new RectF(-ringMidRadius, -ringMidRadius, ringMidRadius, ringMidRadius);

            // Swatches sit 40–80 dp below the ring's bottom line, the initial one left of centre
            // and the current one right. Each outline is 5 dp larger on every side and is painted
            // white behind its swatch.
            initialSwatchBounds = new RectF(-ringRadius + 10 * density, halfHeight + 40 * density, -20 * density, halfHeight + 80 * density);
            currentSwatchBounds = new RectF(20 * density, halfHeight + 40 * density, ringRadius - 10 * density, halfHeight + 80 * density);
            initialSwatchOutline = new RectF(-ringRadius + 5 * density, halfHeight + 35 * density, -15 * density, halfHeight + 85 * density);
            currentSwatchOutline = new RectF(15 * density, halfHeight + 35 * density, ringRadius - 5 * density, halfHeight + 85 * density);

            // The vertices lie on a circle of radius ringMidRadius minus a full stroke width, 16
            // dp inside the ring's inner edge. At density 1 that is 84 − 32 = 52 px, against an
            // inner edge at 68 px.
            vertexRight = GeometryUtil.polarToPoint(ringMidRadius - ringPaint.getStrokeWidth(), 30d);
            vertexLeft = GeometryUtil.polarToPoint(ringMidRadius - ringPaint.getStrokeWidth(), 150d);
            vertexBottom = GeometryUtil.polarToPoint(ringMidRadius - ringPaint.getStrokeWidth(), 270d);

            triangleWidth = vertexRight.x * 2;
            triangleHeight = vertexRight.y + vertexBottom.y * -1;
            originVector = new Vector2D(vertexRight.x, vertexRight.y);
            widthVector = new Vector2D(triangleWidth / 2, -triangleHeight);
            // triangleWidth·√3/6 is the inradius of an equilateral triangle of that side, and
            // three times the inradius is the triangle's full height, so heightVector spans from a
            // side to the opposite vertex.
            final Point point = GeometryUtil.polarToPoint(triangleWidth * (Math.sqrt(3) / 6), 150d);
            heightVector = (new Vector2D(point.x, -point.y)).scale(3.0);

            // The path is built once and reused every frame; only its shader changes with the hue.
            trianglePath = new Path();
            trianglePath.moveTo(vertexRight.x, vertexRight.y);
            trianglePath.lineTo(vertexLeft.x, vertexLeft.y);
            trianglePath.lineTo(vertexBottom.x, vertexBottom.y);
            trianglePath.lineTo(vertexRight.x, vertexRight.y);
            // Sets the first shader from the initial hue; onDraw rebuilds it each frame for the
            // current hue.
            applyTriangleGradient(ColorUtil.hueToRgb(model.hue).toArgb());

            this.invalidate();
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // Desired size leaves room below the ring for the swatches, whose outlines reach 85 dp
            // below its bottom line. At density 2: width 400 + 40 = 440, height 400 + 40 + 200 =
            // 640. In UNSPECIFIED mode these are used as they are.
            int width = ringRadius * 2 + margin;
            int height = (int) (halfHeight * 2 + margin + 100 * density);

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // Measure Width
            if (widthMode == MeasureSpec.EXACTLY) {
                // Must be this size
                width = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                width = Math.min(width, widthSize);
            }

            // Measure Height
            if (heightMode == MeasureSpec.EXACTLY) {
                // Must be this size
                height = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                height = Math.min(height, heightSize);
            }

            setMeasuredDimension(width, height);
        }

        /**
         * Builds the triangle's shader for one pure hue. The colour in rgb is the hue at full
         * saturation and value, as given by ColorUtil.hueToRgb.
         */
        private void applyTriangleGradient(int rgb) {

            // Create linear gradient from transparent to black, from the bottom vertex up to the right vertex's height
            LinearGradient blackGradient = new LinearGradient(vertexBottom.x, vertexBottom.y, 0, vertexRight.y, 0, 0xff000000, Shader.TileMode.CLAMP);

            // Create linear gradient from black to white, from right vertex to left vertex
            LinearGradient whiteGradient = new LinearGradient(vertexRight.x, vertexRight.y, vertexLeft.x, vertexLeft.y, 0xff000000, 0xffffffff, Shader.TileMode.CLAMP);

            // Compose linear gradients into a single gradient
            ComposeShader shadeShader = new ComposeShader(whiteGradient, blackGradient, PorterDuff.Mode.DST_IN);
            LinearGradient hueGradient = new LinearGradient(vertexRight.x, vertexRight.y, vertexBottom.x, vertexBottom.y, 0xff000000, rgb, Shader.TileMode.CLAMP);
            // In a ComposeShader the first shader is the destination and the second the source.
            // DST_IN above keeps whiteGradient scaled by blackGradient's alpha. SCREEN here
            // computes 1 − (1 − a)(1 − b) per channel, so a channel bright in either layer stays
            // bright.
            ComposeShader triangleShader = new ComposeShader(hueGradient, shadeShader, PorterDuff.Mode.SCREEN);
            trianglePaint.setShader(triangleShader);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // The pure hue feeds both the indicator line and the triangle shader.
            final int rgb = ColorUtil.hueToRgb(model.hue).toArgb();

            // Centres the fixed-size drawing when the view is wider than it asked for. For
            // example, a width of 500 against a desired 440 gives 30; a narrower view gives a
            // negative offset.
            offsetX = (getWidth() - (ringRadius * 2 + margin)) / 2;

            canvas.translate(offsetX, 0);
            // After both translations the origin is the ring's centre; onTouchEvent subtracts the
            // same amounts from touch positions.
            canvas.translate(ringRadius + (margin / 2), ringRadius + (margin / 2));

            // Draw hue indicator line
            final Point point0 = GeometryUtil.polarToPoint(ringMidRadius - 30, model.hue);
            // The line runs 30 px either side of the ring's mid radius, so at density 1 it sticks
            // out past the ring's 16 dp half-stroke.
            final Point point1 = GeometryUtil.polarToPoint(ringMidRadius + 30, model.hue);
            indicatorPaint.setColor(rgb);
            // The line is drawn before the ring, so the ring covers its middle and only the ends
            // outside the stroke remain visible.
            canvas.drawLine(point0.x, point0.y, point1.x, point1.y, indicatorPaint);

            // Draw hue ring
            canvas.drawOval(ringBounds, ringPaint);

            // Draw paint color triangle fill
            applyTriangleGradient(rgb);
            canvas.drawPath(trianglePath, trianglePaint);

            // Draw chosen sv point thumb
            final Vector2D value = originVector.add(heightVector.scale(model.value));
            // For example, value 1 and saturation 0.5 put the thumb at originVector + heightVector
            // with no sideways shift. Value 0 puts it on the right vertex whatever the saturation.
            final Vector2D saturation = widthVector.scale(model.value * (model.saturation - 0.5));
            final Vector2D thumbPosition = value.add(saturation);
            // offsetTo moves only the position; the rect keeps its 6 px size, centred on the point.
            thumbRect.offsetTo(((float) thumbPosition.getX()) - 3f, ((float) thumbPosition.getY()) + 3f);
            canvas.drawOval(thumbRect, thumbPaint);

            // Draw initial and current color swatches
            canvas.drawRect(initialSwatchOutline, whitePaint);
            canvas.drawRect(initialSwatchBounds, initialPaint);
            // When pressed, the swatch's own colour is stroked over its white outline. The paint
            // is then set back to FILL, because the same paint fills the swatch on the next frame.
            if (pressedInitialSwatch) {
                initialPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(initialSwatchOutline, initialPaint);
                initialPaint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRect(currentSwatchOutline, whitePaint);
            canvas.drawRect(currentSwatchBounds, currentPaint);
            if (pressedCurrentSwatch) {
                currentPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(currentSwatchOutline, currentPaint);
                currentPaint.setStyle(Paint.Style.FILL);
            }

            this.invalidate();
        }

        private void resetTouchState() {
            touchingHueRing = false;
            pressedInitialSwatch = false;
            pressedCurrentSwatch = false;
            touchingTriangle = false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Maps the touch into the ring-centred frame that onDraw draws in; halfHeight equals
            // ringRadius, so both axes subtract the same centre distance.
            float x = event.getX() - ringRadius - (margin / 2) - offsetX;
            float y = event.getY() - halfHeight - (margin / 2);
            final double distance = Math.sqrt(x * x + y * y);
            // True inside the ring's hole: the inner edge is 32 dp in from ringRadius, and 2 dp
            // more are left as a gap. At density 1 this is any point within 66 px of the centre.
            // Points in the hole but off the triangle still count as the triangle; the clamps
            // below keep the result in range.
            final boolean inRing = distance <= (ringRadius - 34 * density);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    resetTouchState();
                    touchingTriangle = inRing;
                    if (!touchingTriangle) {
                        // Outside the hole, any point above the swatches' top edge counts as the
                        // ring, even corners beyond it. Below that edge only the two swatch
                        // rectangles respond.
                        if (y < halfHeight + 40 * density) {
                            touchingHueRing = true;
                        } else if (initialSwatchBounds.contains(x, y)) {
                            pressedInitialSwatch = true;
                        } else if (currentSwatchBounds.contains(x, y)) {
                            pressedCurrentSwatch = true;
                        }
                    }

                    this.invalidate();
                    // Falls through so the touched position is applied right away

                case MotionEvent.ACTION_MOVE:
                    if (touchingHueRing) {
                        // Compute new hue
                        double degrees = (Math.atan2(y, x) / (float) (Math.PI * 2));
                        // atan2 returns −π..π, so dividing by 2π gives −0.5..0.5, and adding 1
                        // wraps the negatives. A touch straight below the centre, (0, 50), gives
                        // π/2 → 0.25 → hue 90; one straight above, (0, −50), gives −0.25 → 0.75 →
                        // hue 270.
                        degrees = degrees < 0 ? 1 + degrees : degrees;
                        model.hue = (360 * degrees);
                        this.invalidate();
                    }
                    if (touchingTriangle) {
                        // Compute new sv
                        final Vector2D touchPoint = new Vector2D(x, y);
                        // The pair is read as value first and the saturation offset second, to
                        // match the formula onDraw uses to place the thumb.
                        final Pair<Double, Double> intersection = GeometryUtil.intersectLines(originVector, heightVector, touchPoint, widthVector);
                        model.value = intersection.first;
                        model.saturation = intersection.second;
                        // onDraw scales the saturation offset by value, so it is divided back out;
                        // at value 0 every saturation lies on the right vertex.
                        if (model.value > 0) model.saturation /= model.value;
                        // Undoes onDraw's (saturation − 0.5), whose sign is flipped here. For
                        // example, value 0.5 with a second component of −0.1 gives −0.2 after the
                        // division, then 0.2 + 0.5 = 0.7.
                        model.saturation = -1 * model.saturation + 0.5;
                        // Each component is clamped to 0..1 on its own, so touches past the
                        // triangle's edges still produce a valid colour.
                        model.saturation = model.saturation < 0 ? 0 : model.saturation;
                        model.saturation = model.saturation > 1 ? 1 : model.saturation;
                        model.value = model.value < 0 ? 0 : model.value;
                        model.value = model.value > 1 ? 1 : model.value;
                    }

                    // Update the current color swatch
                    currentPaint.setColor(ColorUtil.hsvToRgb(model).toArgb());
                    break;

                case MotionEvent.ACTION_UP:
                    // Selection depends only on where the press began, not where the finger lifts.
                    // The listener is the dialog's wrapper, so a pick also closes the dialog.
                    if (pressedCurrentSwatch) { // Select current color
                        listener.onColorSelected(ColorUtil.hsvToRgb(model).toArgb());
                        this.invalidate();
                    }
                    if (pressedInitialSwatch) { // Select initial color
                        listener.onColorSelected(initialPaint.getColor());
                        this.invalidate();
                    }
                    // Clears the flags so the next gesture starts with no region selected.
                    resetTouchState();
                    break;
            }

            // Returning true for ACTION_DOWN keeps this view receiving the move and up events of
            // the same gesture.
            return true;
        }

    }
}
