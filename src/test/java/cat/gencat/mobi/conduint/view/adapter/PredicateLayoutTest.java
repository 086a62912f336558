/*
 * Checks that PredicateLayout wraps its children into rows. Three 100×40 children in a width of at
 * most 250 px fit two to a row, because 100 + 100 = 200 ≤ 250 but 300 > 250. The third child
 * therefore wraps, so the height is 2 × 40 = 80. Child 1 sits at x = 100 in the first row, and
 * child 2 returns to x = 0 with a top of 40.
 */
package cat.gencat.mobi.conduint.view.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PredicateLayoutTest {

    @Test // VIP chips that do not fit in one row wrap to a second one
    public void wrapsChildrenIntoRows() {
        PredicateLayout layout = new PredicateLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(RuntimeEnvironment.getApplication()), new ViewGroup.LayoutParams(100, 40));
        }
        // AT_MOST 250 caps the row width, and UNSPECIFIED lets the layout report the height it
        // needs.
        layout.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(80, layout.getMeasuredHeight());
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        assertEquals(100, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(40, layout.getChildAt(2).getTop());
    }
}
