/*
 * Exercises three view helpers under Robolectric: static setters that write a view's transform
 * values, a TransformAnimation that holds scale, pivot, translation and alpha and is attached to
 * its view as the view's animation, and named properties whose setter may be left out. Each test
 * builds its own views from the shared application context, so no view state carries from one test
 * to another. The transform test reads the result back by asking the animation for its
 * Transformation at time 0 and mapping a point through that matrix. A recording Parent keeps every
 * invalidate rectangle, so redraw requests can be counted and compared.
 */
package com.dallavel.diet;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.raltaria.property.FloatProperty;
import com.raltaria.property.Property;
import com.view.compat.ViewPropertyCompat;
import com.view.compat.transform.TransformAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/** The view helper libraries. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Robolectric's application context, from which every view in these tests is built.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A parent that records the areas that its children ask it to redraw. */
    private static class Parent extends FrameLayout {
        /**
         * Kept in call order, so a test can compare the first request by index and count how many
         * followed.
         */
        final List<Rect> redrawn = new ArrayList<>();

        Parent(Context context) {
            super(context);
        }

        /**
         * Records the rectangle instead of calling super, so each area a child passes up is kept
         * and nothing else happens.
         */
        @Override
        public void invalidate(int l, int t, int r, int b) {
            redrawn.add(new Rect(l, t, r, b));
        }
    }

    @Test
    public void readmeExample() {
        View view = new View(context);
        // Gives the view a 100 by 50 frame, so the transform has bounds to work with.
        view.layout(0, 0, 100, 50);

        // The view's own transform (from API 11), through ViewPropertyCompat.
        ViewPropertyCompat.setAlpha(view, 0.5f);
        ViewPropertyCompat.setRotation(view, 90);

        // The same values as an Animation, for the views before API 11.
        TransformAnimation transform = TransformAnimation.of(view);
        transform.setScaleX(2);
        transform.setTranslationX(10);

        // A named value that sets a view's alpha.
        FloatProperty<View> alpha = new FloatProperty<View>("alpha") {
            @Override
            public void setValue(View v, float value) {
                ViewPropertyCompat.setAlpha(v, value);
            }

            @Override
            public Float get(View v) {
                return v.getAlpha();
            }
        };
        // set goes through the overridden setValue, replacing the 0.5 set above, so get then reads
        // 0.25 back from the view.
        alpha.set(view, 0.25f);

        assertEquals(0.25f, alpha.get(view), 0);
        assertEquals(90f, view.getRotation(), 0);
        // of attached the transform as the view's current animation; the check proves it is that
        // same object.
        assertSame(transform, view.getAnimation());
        assertEquals(2f, transform.getScaleX(), 0);
        assertEquals(10f, transform.getTranslationX(), 0);
    }

    @Test
    public void viewPropertyCompatSettersReachTheView() {
        View view = new View(context);
        ViewPropertyCompat.setPivotX(view, 1);
        ViewPropertyCompat.setPivotY(view, 2);
        ViewPropertyCompat.setRotationX(view, 3);
        ViewPropertyCompat.setRotationY(view, 4);
        ViewPropertyCompat.setScaleX(view, 5);
        ViewPropertyCompat.setScaleY(view, 6);
        ViewPropertyCompat.setTranslationX(view, 7);
        ViewPropertyCompat.setTranslationY(view, 8);
        // Each setter was given its index plus one, so the loop compares the getters in the same
        // order against 1 to 8.
        float[] values = {view.getPivotX(), view.getPivotY(), view.getRotationX(), view.getRotationY(),
                view.getScaleX(), view.getScaleY(), view.getTranslationX(), view.getTranslationY()};
        for (int i = 0; i < values.length; i++) {
            assertEquals(i + 1f, values[i], 0);
        }
    }

    /**
     * Samples the transform at time 0 and maps one point through its matrix, giving where that
     * point of the view is drawn relative to the view's own origin.
     */
    private static float[] transformed(TransformAnimation transform, float x, float y) {
        Transformation t = new Transformation();
        transform.getTransformation(0, t);
        float[] point = {x, y};
        t.getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void transformAnimationMapsTheViewAboutItsPivotAndRedrawsOldAndNewBounds() {
        Parent parent = new Parent(context);
        View view = new View(context);
        parent.addView(view);
        // The view spans 10,20 to 110,70 in the recording parent: 100 wide and 50 high, with its
        // centre at local x 50.
        view.layout(10, 20, 110, 70);
        TransformAnimation transform = TransformAnimation.of(view);
        // While it is still the view's animation, of returns the transform already attached rather
        // than a new one.
        assertSame(transform, TransformAnimation.of(view));

        // Scaling about the default pivot, the centre, keeps the centre in place.
        transform.setScaleX(2);
        // Scale 2 about local x 50 maps x 0 to 50 + (0 - 50) * 2 = -50.
        float[] corner = transformed(transform, 0, 0);
        assertEquals(-50f, corner[0], 0.001);
        // The redraw covers old and new bounds: width 200 about parent x 60 spans -40 to 160,
        // which contains the old span of 10 to 110.
        assertEquals(new Rect(-40, 20, 160, 70), parent.redrawn.get(0));
        transform.setScaleX(2);
        // Setting the same scale again asks for no redraw, so the count stays at 1.
        assertEquals(1, parent.redrawn.size());

        // An explicit pivot replaces the centre, even at 0; translation is applied last, unscaled.
        transform.setPivotX(0);
        transform.setTranslationY(5);
        corner = transformed(transform, 0, 0);
        // With pivot 0, x 0 maps to 0 * 2 = 0, and the y translation of 5 moves the corner down by
        // exactly 5.
        assertEquals(0f, corner[0], 0.001);
        assertEquals(5f, corner[1], 0.001);
        // The pivot change and the translation change each requested one redraw.
        assertEquals(3, parent.redrawn.size());

        transform.setX(100);
        // setX stores the translation that puts the view's left at the given x: 100 - 10 = 90.
        assertEquals(90f, transform.getTranslationX(), 0);
        assertEquals(100f, transform.getX(), 0);

        transform.setAlpha(0.5f);
        Transformation t = new Transformation();
        transform.getTransformation(0, t);
        // Alpha travels in the same Transformation as the matrix.
        assertEquals(0.5f, t.getAlpha(), 0);

        // Another animation on the view makes the next transform start afresh.
        view.clearAnimation();
        // The cleared view no longer holds the old transform, so of builds a new one with default
        // scale 1.
        TransformAnimation fresh = TransformAnimation.of(view);
        assertNotSame(transform, fresh);
        assertEquals(1f, fresh.getScaleX(), 0);
    }

    @Test
    public void aPropertyIsReadOnlyUnlessItsSetIsGiven() {
        // Only get is overridden; the constructor takes the value type and the name that getName
        // returns.
        Property<View, Integer> id = new Property<View, Integer>(Integer.class, "id") {
            @Override
            public Integer get(View v) {
                return v.getId();
            }
        };
        View view = new View(context);
        view.setId(7);
        assertEquals("id", id.getName());
        assertEquals(Integer.valueOf(7), id.get(view));
        try {
            // With no setter overridden, set throws before reaching fail, and the message names
            // the property.
            id.set(view, 8);
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("Property id is read-only", e.getMessage());
        }
    }
}
