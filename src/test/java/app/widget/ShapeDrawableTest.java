/*
 * Draws a ShapeDrawable with the app's ArcSegmentShape corners into a 40 by 40 bitmap with native
 * graphics. It checks the corner path for a 10 px size, that the tint is drawn at the set alpha
 * with the corner cut away, and how mutate treats the constant state. It also checks that
 * ShapeWrapper shifts absolute corner sizes and passes relative ones through unchanged.
 */
package app.widget;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.graphics.*;

import com.google.android.material.shape.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeDrawableTest {

    @Test
    public void cutCornerDrawAndMutate() {
        ShapePath p = new ShapePath();
        // the hook Material's path provider calls for each corner
        new ArcSegmentShape().getCornerPath(p, 90f, 1f, new RectF(0, 0, 40, 40), new AbsoluteCornerSize(10));
        // For a 10 px corner at 90 degrees the path runs from (0, 10) to (10, 0) across the
        // corner's square.
        assertArrayEquals(new float[]{0, 10, 10, 0}, new float[]{p.startX, p.startY, p.endX, p.endY}, 0f);

        ShapeDrawableState state = new ShapeDrawableState(ShapeAppearanceModel.builder()
                .setAllCorners(new ArcSegmentShape()).setAllCornerSizes(10).build());
        state.backgroundTint = ColorStateList.valueOf(Color.RED);
        state.padding = new Rect(1, 2, 3, 4);
        ShapeDrawable d = (ShapeDrawable) state.newDrawable();
        // mutate keeps this drawable on the same state object it was created from.
        assertSame(state, d.mutate().getConstantState());
        d.setAlpha(128);
        d.setBounds(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(bitmap));
        // inside: the tint at half alpha; (3, 3) lies outside the 10 px cut, though inside a round corner
        assertEquals(Color.RED, bitmap.getPixel(20, 20) | 0xFF000000);
        // setAlpha(128) halves the tint's opacity; the tolerance of 1 allows for rounding.
        assertEquals(128, Color.alpha(bitmap.getPixel(20, 20)), 1);
        assertEquals(0, bitmap.getPixel(3, 3));

        ShapeDrawableState copy = (ShapeDrawableState) new ShapeDrawable(state).mutate().getConstantState();
        // Mutating a drawable built from the constructor yields a state with an equal but separate
        // padding Rect, so changing one leaves the other alone.
        assertNotSame(state.padding, copy.padding);
        assertEquals(state.padding, copy.padding);
    }

    @Test
    public void wrappedCornerSize() {
        // ShapeWrapper(-2) turns an absolute 10 into 8 whatever the bounds, and returns a relative
        // size as the same object.
        assertEquals(8f, new ShapeWrapper(-2f).wrapShape(new AbsoluteCornerSize(10)).getCornerSize(new RectF()), 0f);
        RelativeCornerSize relative = new RelativeCornerSize(.5f);
        assertSame(relative, new ShapeWrapper(-2f).wrapShape(relative));
    }
}
