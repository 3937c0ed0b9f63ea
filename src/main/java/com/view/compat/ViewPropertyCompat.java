package com.view.compat;

import android.view.View;

import com.view.compat.transform.TransformAnimation;

/**
 * A class that provides compatibility for transformation methods that were added to {@link View}
 * from <code>HONEYCOMB</code>.
 * 
 */
public final class ViewPropertyCompat {

    /**
     * Set the opacity of the view. This is a value between 0 and 1, where 0 means that the view
     * is completely transparent and 1 means that the view is completely opaque.
     * 
     * @param view The view to be altered
     * @param value The new floating point opacity value
     */
    public static void setAlpha(View view, float value) {
        // The flag is a static final computed once when the class loads, so every setter in this
        // class takes the same branch for the whole run. Below API level 11 the value goes to a
        // per-view TransformAnimation. Otherwise it goes straight to the View's own setter.
        if (TransformAnimation.useLegacyTransform) {
            // If the view's current animation is not the stored TransformAnimation, of() creates a
            // new one with default values. Any alpha, scale, rotation, pivot or translation set
            // earlier on the legacy path is then no longer applied.
            TransformAnimation.of(view).setAlpha(value);
        } else {
            HoneycombImpl.setAlpha(view, value);
        }
    }

    /**
     * Sets the x location of the point around which the view is rotated and scaled.
     * 
     * @param view The view to be altered
     * @param value The new pivot value
     * 
     */
    public static void setPivotX(View view, float value) {
        if (TransformAnimation.useLegacyTransform) {
            // On the legacy path, setting either pivot turns off the default pivot at the view
            // centre. The other axis then uses its stored value, which is 0 unless it was set.
            TransformAnimation.of(view).setPivotX(value);
        } else {
            HoneycombImpl.setPivotX(view, value);
        }
    }

    /**
     * Sets the y location of the point around which the view is rotated and scaled.
     * 
     * @param view The view to be altered
     * @param value The new pivot value
     * 
     */
    public static void setPivotY(View view, float value) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.of(view).setPivotY(value);
        } else {
            HoneycombImpl.setPivotY(view, value);
        }
    }

    
    /**
     * Sets the angle in degrees to which the view is rotated about the
     * <i>pivot point</i> as it is drawn.
     * 
     * @param view The view to change.
     * @param value the degrees of rotation.
     */
    public static void setRotation(View view, float value) {
        if(TransformAnimation.useLegacyTransform) {
            // On the legacy path an unchanged value causes no redraw. A changed value repaints the
            // union of the old and new transformed bounds in the parent.
            TransformAnimation.of(view).setRotation(value);
        } else {
            HoneycombImpl.setRotation(view, value);
        }
    }

    /**
     * Sets the angle in degrees to which the view is rotated about the
     * <i>pivot point</i> around the X axis.
     * 
     * @param view The view to change.
     * @param value The angle to which the view is rotated about the pivot point in the X direction as it is drawn
     */
    public static void setRotationX(View view, float value) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.of(view).setRotationX(value);
        } else {
            HoneycombImpl.setRotationX(view, value);
        }
    }

    /**
     * Sets the angle in degrees to which the view is rotated about the
     * <i>pivot point</i> around the Y axis.
     * 
     * @param view The view to be altered
     * @param value The angle to which the view is rotated about the pivot point in the Y direction as it is drawn
     * 
     */
    public static void setRotationY(View view, float value)  {
        if(TransformAnimation.useLegacyTransform) {
            TransformAnimation.of(view).setRotationY(value);
        }else {
            HoneycombImpl.setRotationY(view, value);
        }
    }

    /**
     * The <code>scaleX</code> property controls how much the view is scaled 
     * in the X direction as it is drawn. The default value is 1.0.
     * 
     * @param view The view to be altered
     * @param value The scaling factor for the X axis. A value of 1.0 means no scaling.
     */
    public static void setScaleX(View view, float value) {
        if (TransformAnimation.useLegacyTransform) {
            // A scale of 1.0 is the identity. On the legacy path the scale is applied about the
            // pivot, which defaults to the view centre.
            TransformAnimation.of(view).setScaleX(value);
        } else {
            HoneycombImpl.setScaleX(view, value);
        }
    }

    /**
     * The <code>scaleY</code> property controls how much the view is scaled 
     * in the Y direction as it is drawn. The default value is 1.0.
     * 
     * @param view The view to be altered
     * @param value The scaling factor for the Y axis. A value of 1.0 means no scaling.
     */
    public static void setScaleY(View view, float value) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.of(view).setScaleY(value);
        } else {
            HoneycombImpl.setScaleY(view, value);
        }
    }

    /**
     * The <code>translationX</code> property is the horizontal location of this
     * object relative to its <code>left</code> position, in pixels.
     * 
     * @param view The view to be altered
     * @param value The horizontal location of this object relative to its <code>left</code> position, in pixels.
     */
    public static void setTranslationX(View view, float value) {
        // Translation moves only where the view is drawn. getLeft and getTop keep their layout
        // values on both paths.
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.of(view).setTranslationX(value);
        } else {
            HoneycombImpl.setTranslationX(view, value);
        }
    }

    /**
     * The <code>translationY</code> property is the vertical location of this
     * object relative to its <code>top</code> position, in pixels.
     * 
     * @param view The view to be altered
     * @param value The vertical location of this object relative to its <code>top</code> position, in pixels.
     */
    public static void setTranslationY(View view, float value) {
        if (TransformAnimation.useLegacyTransform) {
            TransformAnimation.of(view).setTranslationY(value);
        } else {
            HoneycombImpl.setTranslationY(view, value);
        }
    }
    
    /** Direct calls to the {@link View} methods available from <code>HONEYCOMB</code>. */
    private static final class HoneycombImpl {
        
        /**
         * These direct View calls are kept in a separate nested class, so the newer View methods
         * are only resolved when this class is first used on the non-legacy branch.
         */
        static void setAlpha(View view, float value) {
            view.setAlpha(value);
        }

        static void setPivotX(View view, float value) {
            view.setPivotX(value);
        }

        static void setPivotY(View view, float value) {
            view.setPivotY(value);
        }

        static void setRotation(View view, float value) {
            view.setRotation(value);
        }

        static void setRotationX(View view, float value) {
            view.setRotationX(value);
        }

        static void setRotationY(View view, float value) {
            view.setRotationY(value);
        }

        static void setScaleX(View view, float value) {
            view.setScaleX(value);
        }

        static void setScaleY(View view, float value) {
            view.setScaleY(value);
        }

        static void setTranslationX(View view, float value) {
            view.setTranslationX(value);
        }

        static void setTranslationY(View view, float value) {
            view.setTranslationY(value);
        }
    }
}
