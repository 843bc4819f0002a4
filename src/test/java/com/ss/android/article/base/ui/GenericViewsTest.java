/*
 * Measures and lays out the generic views the way an inflated layout or host app would. It then
 * checks sizes and bounds in pixels, converted from dp with the activity's density. The row and
 * button tests take their sizes from the layout and from attributes. The two scroll tests give a
 * list fifty 50-pixel items, set a CompeteListener, and replay touch sequences through
 * dispatchTouchEvent to see which view scrolls. drag and touch give every event of a gesture the
 * same down time, as a real pointer stream does.
 */
package com.ss.android.article.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.ui.view.DrawableButton;
import com.ss.android.livechat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The generic views as a layout or a host app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericViewsTest {
    private Activity mActivity;
    private float mDensity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The asserts compare pixels, and dp() uses this density to convert.
        mDensity = mActivity.getResources().getDisplayMetrics().density;
    }

    @Test
    public void priorityRowMeasuresByPriorityStopsAtTheFirstMisfitAndPlacesInOrder() {
        ViewGroup row = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.priority_info_row, null);
        TagView count = (TagView) row.findViewById(R.id.info_count);
        // Any number above 99 is drawn as 99+.
        count.setNumber(120);
        assertEquals("99+", count.drawText);

        // 200dp: source (capped at 90) and time fit; the label does not, so the smaller count is
        // not measured either
        layout(row, 200);
        // Time comes first at 0 to 60dp, then source at 60 to 150dp, 90 wide. Views that were
        // never placed keep empty bounds.
        assertEquals(new Rect(0, 0, dp(60), dp(20)), bounds(row, R.id.info_time));
        assertEquals(new Rect(dp(60), 0, dp(150), dp(20)), bounds(row, R.id.info_source));
        assertEquals(new Rect(), bounds(row, R.id.info_label));
        assertEquals(new Rect(), bounds(row, R.id.info_count));

        // 300dp: all fit, in layout order; "99+" takes the three-digit width
        layout(row, 300);
        // The count is 24dp wide (60 to 84) and 14dp tall, centred in the 20dp row at 3 to 17.
        // Source (90 wide) and label (80 wide) follow it in layout order.
        assertEquals(new Rect(dp(60), dp(3), dp(84), dp(17)), bounds(row, R.id.info_count));
        assertEquals(new Rect(dp(84), 0, dp(174), dp(20)), bounds(row, R.id.info_source));
        assertEquals(new Rect(dp(174), 0, dp(254), dp(20)), bounds(row, R.id.info_label));

        count.setNumber(7);
        assertEquals("7", count.drawText);
        // measure(0, 0) passes UNSPECIFIED specs. A single digit takes 14dp, against 24dp for 99+.
        count.measure(0, 0);
        assertEquals(dp(14), count.getMeasuredWidth());
    }

    @Test
    public void drawableButtonSizesItsTextAndDrawablesFromItsAttributes() {
        DrawableButton iconOnly = drawableButton(null);
        iconOnly.measure(0, 0);
        // the icon alone: no gap, as there is no text to keep apart from
        assertEquals(dp(24), iconOnly.getMeasuredWidth());

        DrawableButton button = drawableButton("Play");
        button.measure(0, 0);
        Paint paint = new Paint();
        paint.setTextSize(dp(12));
        // Expected width is the 24dp icon plus the 4dp drawable padding plus the text width at
        // 12dp, with one pixel of tolerance for rounding.
        assertEquals(dp(24) + dp(4) + (int) paint.measureText("Play"), button.getMeasuredWidth(), 1);
    }

    private DrawableButton drawableButton(String text) {
        // The attributes are built in code, so the constructor reads them without any layout file.
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawableLeft, "@drawable/addvolume_video")
                .addAttribute(R.attr.drawablePadding, "4dp")
                .addAttribute(R.attr.txtSize, "12dp");
        if (text != null) {
            attrs.addAttribute(R.attr.text, text);
        }
        return new DrawableButton(mActivity, attrs.build());
    }

    @Test
    public void innerListHandsTheDragToTheOuterScrollViewAndBack() {
        final SuperScrollView outer = new SuperScrollView(mActivity);
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        // A 300 px header above a 400 px list makes 700 px of content in a 400 px scroll view. The
        // outer view's bottom is therefore at scroll 300, as isOnBottom confirms later.
        content.addView(new View(mActivity), ViewGroup.LayoutParams.MATCH_PARENT, 300);
        NestedRecyclerView list = new NestedRecyclerView(mActivity);
        content.addView(list(list), ViewGroup.LayoutParams.MATCH_PARENT, 400);
        outer.addView(content);
        outer.onFinishInflate(); // as inflating it from a layout does: the scroll view finds its content
        mActivity.setContentView(outer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        shadowOf(Looper.getMainLooper()).idle();
        // One-element arrays let the anonymous listeners record results. finished starts at -1, so
        // a missing scroll-finish callback shows up.
        final int[] lost = new int[1];
        final int[] finished = {-1};
        list.setCompeteListener(new Listener() {
            @Override
            public void onCompeteLose() {
                lost[0]++;
                // After the list loses, childDropped is called on the outer view. The asserts
                // below then see the outer view scroll and not the list.
                outer.childDropped();
            }

            @Override
            public boolean isOnBottom() {
                return outer.isOnBottom();
            }
        });
        outer.setScrollStateListener(new SimpleScrollView.ScrollStateListener() {
            @Override
            public void onScrollFinish(int direction) {
                finished[0] = direction;
            }
        });

        // the outer view is not at its bottom: a drag up in the list goes to the outer view
        drag(outer, 100, 350, 0, -20, 5);
        // The drag started at y 350, inside the list, which begins at 300, and moved up 100 px in
        // five steps. The list lost it once.
        assertEquals(1, lost[0]);
        assertTrue(outer.getScrollY() > 30);
        assertEquals(0, list.computeVerticalScrollOffset());
        // Running the main looper for 150 ms lets the outer view report that its scroll finished,
        // with the upward direction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(MotionEventHelper.MOVE_VERTICAL_UP, finished[0]);

        // at the outer bottom with the list at its top, a pull down goes back to the outer view at once
        outer.scrollTo(0, 300);
        // At scroll 300 the list fills the screen, so y 200 lands in the list, which is at its
        // top.
        assertTrue(outer.isOnBottom());
        long down = SystemClock.uptimeMillis();
        touch(outer, down, MotionEvent.ACTION_DOWN, 100, 200);
        touch(outer, down, MotionEvent.ACTION_MOVE, 100, 220);
        assertEquals(2, lost[0]);
        // The list gave up on the first move down, while the outer scroll still reads 300.
        assertEquals(300, outer.getScrollY());
    }

    @Test
    public void easyListKeepsDragsAlongItsAxisAndHandsOverTheOthers() {
        EasyRecyclerView list = new EasyRecyclerView(mActivity);
        mActivity.setContentView(list(list), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        shadowOf(Looper.getMainLooper()).idle();
        final int[] lost = new int[1];
        list.setCompeteListener(new Listener() {
            @Override
            public void onCompeteLose() {
                lost[0]++;
            }
        });

        // A 60 px horizontal drag across the vertical list is handed over, which counts as one
        // loss.
        drag(list, 100, 100, 60, 0, 1);
        assertEquals(1, lost[0]);
        // A 120 px upward drag stays with the list: no new loss, and the list has scrolled.
        drag(list, 100, 300, 0, -40, 3);
        assertEquals(1, lost[0]);
        assertTrue(list.computeVerticalScrollOffset() > 0);
    }

    /** A touch down at (x, y), the given number of moves by (dx, dy) each, and up where it ends. */
    private static void drag(View view, int x, int y, int dx, int dy, int moves) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= moves; i++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy);
        }
        touch(view, down, MotionEvent.ACTION_UP, x + moves * dx, y + moves * dy);
    }

    private static void touch(View view, long down, int action, int x, int y) {
        // Each event carries the gesture's down time and the current uptime, with meta state 0.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(ev);
        // recycle returns the event to the pool once it has been dispatched.
        ev.recycle();
    }

    private RecyclerView list(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView item = new TextView(parent.getContext());
                // Fifty items of 50 px give 2500 px of content, far more than the 400 px view.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        return list;
    }

    private void layout(ViewGroup row, int widthDp) {
        // Exact width in pixels and unspecified height, so the row picks its own height. layout
        // then places the children within that width.
        row.measure(View.MeasureSpec.makeMeasureSpec(dp(widthDp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, dp(widthDp), row.getMeasuredHeight());
    }

    private static Rect bounds(ViewGroup row, int id) {
        View v = row.findViewById(id);
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: for example, 60dp at density 1.5 gives 90.
        return Math.round(value * mDensity);
    }

    /**
     * Empty defaults for the CompeteListener callbacks a test does not use. isOnBottom answers
     * false unless it is overridden.
     */
    private abstract static class Listener implements CompeteListener {
        @Override
        public void onSlideHorizontal() {
        }

        @Override
        public boolean isOnBottom() {
            return false;
        }

        @Override
        public void onScrollFinish(int direction) {
        }
    }
}
