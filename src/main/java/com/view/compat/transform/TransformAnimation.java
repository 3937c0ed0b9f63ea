package com.view.compat.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation for transforms. A class that allows changes to the following view properties:
 * <pre><code>
 * <code>alpha</code>           sets alpha
 * <code>pivotX</code>          sets pivotx
 * <code>pivotY</code>          sets pivoty
 * <code>rotation</code>        sets rotation
 * <code>rotationX</code>       sets rotationx
 * <code>rotationY</code>       sets rotationy
 * <code>scaleX</code>          sets scaleX
 * <code>scaleY</code>          sets scaleY  
 * <code>translationX</code>    sets translationx
 * <code>translationY</code>    sets translationy
 * </code></pre>
 * 
 * This class is relevant to android platforms with an api level less than <code>11</code>.
 */
public final class TransformAnimation extends Animation {
    
    /**
     * Indicates if legacy views' properties is to be used
     */
    public final static boolean useLegacyTransform = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    /**
     * The {@link Camera} used for the rotations of this {@link Animation} object.
     */
    private final Camera camera = new Camera();
    
    
    
    
    /**
     * A {@link WeakHashMap} of Views and their corresponding Animations.
     */
    private static final WeakHashMap<View, TransformAnimation> instances = new WeakHashMap<View, TransformAnimation>();
    
    
    
    
    
    
    /**
     * The view is the key in the static WeakHashMap, and this object is the value for that key. A
     * strong reference back to the view would keep the key reachable, and the map entry would
     * never be cleared.
     */
    private final WeakReference<View> viewRef;
    
    /**
     * Alpha and scale start at 1 and rotation and translation at 0, which is the identity, so a
     * fresh instance draws the view unchanged.
     */
    private float alpha = 1;
    
    private float scaleX = 1;
    
    private float scaleY = 1;
    
    private float rotationX;
    
    private float rotationY;
    
    private float rotationZ;
    
    /** The horizontal location of the animation relative to <code>left</code> position */
    private float translationX;
    
    /** the vertical location of this animation relative to <code>top</code> position, in pixles */
    private float translationY;

    /** Whether explicit pivot was set; false if we're always using default pivot */
    private boolean pivotSet;
    /**
     * These are read only when pivotSet is true. Otherwise transformMatrix uses the view centre,
     * computed on each call, so it follows size changes.
     */
    private float pivotX;
    private float pivotY;
    
    /**
     * These are scratch objects reused on every change to avoid allocation. tmpBounds holds the
     * pre-change bounds between refreshBounds and invalidateBounds.
     */
    private final RectF tmpBounds = new RectF();
    private final RectF tmpRect = new RectF();
    private final Matrix tmpMatrix = new Matrix();
    
    /**
     * Obtain a {@link TransformAnimation} object associated with the {@link View} object
     * referenced by <code>view</code>. A new instance is created when the view has none
     * or its current animation is not the stored one.
     * 
     * @param view Reference to a View object to be animated
     */
    public static TransformAnimation of(View view) {
        // The static WeakHashMap is not synchronized, so calls must come from a single thread.
        TransformAnimation result = instances.get(view);
        // If the view's animation was replaced or cleared, the stored instance no longer draws. A
        // fresh one is created and attached, and it starts from default values.
        if (result == null || result != view.getAnimation()) {
            result = new TransformAnimation(view);
            instances.put(view, result);
        }
        return result;
    }

    /**
     * Simple constructor of the class
     * @param view The view object
     */
    private TransformAnimation(View view) {
        // A zero duration with fillAfter keeps the final transformation applied after the
        // animation ends, so the view stays transformed.
        setDuration(0); 
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Returns the alpha transformation factor
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Sets the alpha transformation factor for this animation
     */
    public void setAlpha(float alpha) {
        // An unchanged alpha is skipped. Alpha does not move the bounds, so only the view itself
        // is invalidated.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View v = viewRef.get();
            if (v != null) {
                v.invalidate();
            }
        }
    }

    /**
     * Returns the transformation pivot x.
     */
    public float getPivotX() {
        return pivotX;
    }

    /**
     * Sets transformation pivot x.
     */
    public void setPivotX(float pivotX) {
        // The first call always runs, even for a value equal to the stored 0, because an explicit
        // pivot replaces the centre default.
        if (!pivotSet || this.pivotX != pivotX) {
            // Bounds must be captured before the field changes and recomputed after.
            // invalidateBounds then covers both the old and the new area, and reversing the order
            // would leave the old area unrepainted.
            refreshBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateBounds();
        }
    }

    /**
     * Returns the transformation pivot y.
     */
    public float getPivotY() {
        return pivotY;
    }

    /**
     * Sets the transformation pivot y.
     */
    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            refreshBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateBounds();
        }
    }

    /**
     * Returns the degrees transformation value applied to this animation
     */
    public float getRotation() {
        return rotationZ;
    }

    /**
     * Sets the rotation transformation value for this animation
     */
    public void setRotation(float degrees) {
        if (rotationZ != degrees) {
            // The same capture-change-invalidate order is used as in the pivot setters.
            refreshBounds();
            rotationZ = degrees;
            invalidateBounds();
        }
    }

    /**
     * Returns the degrees rotation of the view on the x axis
     */
    public float getRotationX() {
        return rotationX;
    }

    /**
     * Sets the degrees rotation of the view on the x axis
     * @param degrees Degree to be set
     */
    public void setRotationX(float degrees) {
        if (rotationX != degrees) {
            refreshBounds();
            rotationX = degrees;
            invalidateBounds();
        }
    }

    /**
     * Returns the degrees rotation of the view on the y axis
     */
    public float getRotationY() {
        return rotationY;
    }

    /**
     * Sets the degrees rotation of the view on the y axis
     * @param degrees Degree to be set
     */
    public void setRotationY(float degrees) {
        if (rotationY != degrees) {
            refreshBounds();
            rotationY = degrees;
            invalidateBounds();
        }
    }

    /**
     * Returns the scale factor on the x direction
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * Sets the x scale factor to the value of <code>x</code>
     * @param x
     */
    public void setScaleX(float x) {
        if (scaleX != x) {
            refreshBounds();
            scaleX = x;
            invalidateBounds();
        }
    }

    /**
     * Returns the y scale factor
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Sets the y scale factor
     * @param y
     */
    public void setScaleY(float y) {
        if (scaleY != y) {
            refreshBounds();
            scaleY = y;
            invalidateBounds();
        }
    }

    /**
     * Returns the scrolled x of the view
     */
    public int getScrollX() {
        View v = viewRef.get();
        return v == null ? 0 : v.getScrollX();
    }

    /**
     * Returns the scrolled y of the view
     */
    public int getScrollY() {
        View v = viewRef.get();
        return v == null ? 0 : v.getScrollY();
    }

    /**
     * Returns the translated x-value of this view
     */
    public float getTranslationX() {
        return translationX;
    }

    /**
     * Translates this view along the x axis
     * @param x
     */
    public void setTranslationX(float x) {
        if (translationX != x) {
            refreshBounds();
            translationX = x;
            invalidateBounds();
        }
    }

    /**
     * Returns the translated y-value of this view
     */
    public float getTranslationY() {
        return translationY;
    }

    /**
     * Translates this view along the y axis
     * @param y
     */
    public void setTranslationY(float y) {
        if (translationY != y) {
            refreshBounds();
            translationY = y;
            invalidateBounds();
        }
    }

    /**
     * Returns the x-location of the left edge of the view in its parent
     */
    public float getX() {
        View v = viewRef.get();
        return v == null ? 0 : v.getLeft() + translationX;
    }

    /**
     * Sets the x-location of the left edge of the view in its its parent
     */
    public void setX(float x) {
        View v = viewRef.get();
        if (v != null) {
            // The position is stored as a translation from the layout left. For example, left 40
            // and x 100 give translationX 60.
            setTranslationX(x - v.getLeft());
        }
    }

    /**
     * Returns the y-location of the top edge of the view in its parent
     */
    public float getY() {
        View v = viewRef.get();
        return v == null ? 0 : v.getTop() + translationY;
    }

    /**
     * Sets the y-location of the top edge of the view in its parents
     */
    public void setY(float y) {
        View v = viewRef.get();
        if (v != null) {
           setTranslationY(y - v.getTop());
        }
    }

    /**
     * Stores the current transformed bounds of the view before a change
     */
    private void refreshBounds() {
        // With the view collected, tmpBounds keeps whatever it held before.
        View v = viewRef.get();
        if (v != null) {
            computeBounds(tmpBounds, v);
        }
    }

    /**
     * Invalidate the old and new boundaries in the parent and force a redraw
     */
    private void invalidateBounds() {
        View v = viewRef.get();
        if (v != null) {
            ViewParent viewParent = v.getParent();
            if (viewParent != null) {
                RectF bounds = tmpRect;
                computeBounds(bounds, v);
                // The union makes the parent repaint both the area the view left and the area it
                // now covers. The bounds are then widened to whole pixels, for example left 10.4
                // becomes 10 and right 20.2 becomes 21.
                bounds.union(tmpBounds);
                ((View) viewParent).invalidate((int) Math.floor(bounds.left), 
                        (int) Math.floor(bounds.top),
                        (int) Math.ceil(bounds.right),
                        (int) Math.ceil(bounds.bottom));
            }
        }
    }

    /**
     * Sets the bounding box of the view
     * @param bounds
     * @param v
     */
    private void computeBounds(RectF bounds, View v) {
        // Bounds start in the view's own coordinates and are mapped through the current transform.
        // They are then offset by left and top into parent coordinates.
        bounds.set(0, 0, v.getWidth(), v.getHeight());

        Matrix m = tmpMatrix;
        m.reset();
        transformMatrix(m, v);
        m.mapRect(bounds);

        bounds.offset(v.getLeft(), v.getTop());

        // The swaps guarantee left <= right and top <= bottom before the rect is used for
        // invalidation.
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    /**
     * Applies rotation, scale and translation around the pivot to the matrix
     * @param m The matrix to transform
     * @param v The view whose size and pivot are used
     */
    private void transformMatrix(Matrix m, View v) {
        float w = v.getWidth();
        float h = v.getHeight();
        // Defaults are the identity; only fields that differ from the identity are copied in.
        float tx = 0, ty = 0, sx = 1, sy = 1, rx = 0, ry = 0, rz = 0;

        // Translation
        if ((translationX != 0) || (translationY != 0)) {
            tx = translationX;
            ty = translationY;
        }

        if ((scaleX != 1) || (scaleY != 1)) {
            sx = scaleX;
            sy = scaleY;
        }

        if ((rotationX != 0) || (rotationY != 0) || (rotationZ != 0)) {
            rx = rotationX;
            ry = rotationY;
            rz = rotationZ;
        }

        float px, py;
        if (pivotSet) {
            px = pivotX;
            py = pivotY;
        } else {
            // The default pivot is the centre. For example, a 200x100 view pivots at (100, 50).
            px = w / 2.0f;
            py = h / 2.0f;
        }

        if (rx != 0 || ry != 0 || rz != 0) {
            Camera camera = this.camera;

            // save and restore leave the shared camera unrotated between calls.
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(m);
            camera.restore();

            // Moving the pivot to the origin before the rotation and back after it makes the
            // rotation happen about the pivot.
            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }

        if ((sx != 1.0f) || (sy != 1.0f)) {
            m.postScale(sx, sy);

            // postScale scales about the origin, and this shift keeps the pivot fixed. For
            // example, w 100, px 50 and sx 2 give dx = 0.5 * (200 - 100) = 50, so the pivot maps
            // to 100 - 50 = 50.
            final float dx = ((px / w) * ((sx * w) - w));
            final float dy = ((py / h) * ((sy * h) - h));
            m.postTranslate(-dx, -dy);
        }

        // Translation is applied last so it is neither scaled nor rotated.
        m.postTranslate(tx, ty);
    }

    /**
     * Adds transformation effects to the system canvas
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Once the view is collected, the Transformation is left untouched.
        View v = viewRef.get();
        if (v != null) {
            t.setAlpha(alpha);
            transformMatrix(t.getMatrix(), v);
        }
    }
}
