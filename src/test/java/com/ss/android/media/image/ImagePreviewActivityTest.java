/*
 * Exercises ImagePreviewActivity, which pages through local image files, lets the user tick up to
 * a maximum number of them and returns the ticked list as its result. The helpers write real PNG
 * files and build a launch intent that preselects the first image and allows at most two. The
 * tests can then watch the count change, see a third pick refused, and compare the result of the
 * finish button with that of back.
 */
package com.ss.android.media.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.livechat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics gives real bitmap encoding and decoding, so the PNGs written by image decode to
 * their true sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewActivityTest {

    @Test
    public void pagesImagesCountsTheChoiceAndReturnsIt() throws Exception {
        ArrayList<String> images = new ArrayList<>(Arrays.asList(image(40), image(50), image(60)));
        Intent intent = intent(images, 1);
        intent.putExtra("gd_ext_json", "{\"source\":\"chat\"}");
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        // Extra json passed in the intent is returned parsed by getExtJson.
        assertEquals("chat", activity.getExtJson().optString("source"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.image_vp);
        CheckBox chooser = (CheckBox) activity.findViewById(R.id.chooser_cb);
        TextView count = (TextView) activity.findViewById(R.id.show_select_count);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        // each page shows its image once Fresco has decoded the file
        for (int i = 0; i < 250 && !shownWidths(pager).equals(Arrays.asList(40, 50, 60)); i++) {
            // Up to 250 rounds of 20 ms give the decoder about five seconds, and the main looper
            // is idled each round so decoded images reach the views.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList(40, 50, 60), shownWidths(pager));
        // The pager starts on page 1 (width 50), whose box is unticked, while the count already
        // includes the preselected first image.
        assertFalse(chooser.isChecked());
        assertEquals("1", count.getText().toString());

        // Ticking and unticking the current page moves the count between 1 and 2; the third click
        // leaves page 1 ticked, at the maximum.
        chooser.performClick();
        assertEquals("2", count.getText().toString());
        chooser.performClick();
        assertEquals("1", count.getText().toString());
        chooser.performClick();

        // at the maximum of two, a third pick is refused
        pager.setCurrentItem(2);
        chooser.performClick();
        assertFalse(chooser.isChecked());
        assertEquals("2", count.getText().toString());
        // The refusal shows the most_select text formatted with the maximum.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.most_select, 2),
                ShadowToast.getTextOfLatestToast());

        // Finish returns OK with the preselected image first and the page-1 pick after it.
        activity.findViewById(R.id.finish_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(images.get(0), images.get(1)),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("extra_images"));
    }

    @Test
    public void backCancelsWithTheSelection() throws Exception {
        ArrayList<String> images = new ArrayList<>(Arrays.asList(image(40), image(50)));
        ActivityController<ImagePreviewActivity> controller =
                Robolectric.buildActivity(ImagePreviewActivity.class, intent(images, 0)).setup();
        // Back cancels but still returns the selection as it was, only the preselected image.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertEquals(images.subList(0, 1),
                shadowOf(controller.get()).getResultIntent().getStringArrayListExtra("extra_images"));
    }

    private static List<Integer> shownWidths(ViewPager pager) {
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's image view: the shown drawable's width tells which file it holds.
            Drawable shown = ((ImageView) pager.getChildAt(i).findViewById(com.ss.android.image.R.id.image)).getDrawable();
            // Pages not yet decoded are skipped, since they have no drawable or no width.
            if (shown != null && shown.getIntrinsicWidth() > 0) {
                widths.add(shown.getIntrinsicWidth());
            }
        }
        // Sorted, because the pager's child order need not match page order.
        Collections.sort(widths);
        return widths;
    }

    private static Intent intent(ArrayList<String> images, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class);
        intent.putStringArrayListExtra("images_list", images);
        // The first image comes preselected, and at most two may be chosen.
        intent.putStringArrayListExtra("selected_images", new ArrayList<>(images.subList(0, 1)));
        intent.putExtra("extra_index", index);
        intent.putExtra("max_image_count", 2);
        return intent;
    }

    private static String image(int width) throws Exception {
        // Each image's width is its identity in these tests; all share the same height.
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3a8ee6);
        // Written as a lossless PNG to a temp file, whose path is what the activity receives.
        File file = File.createTempFile("preview", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }
}
