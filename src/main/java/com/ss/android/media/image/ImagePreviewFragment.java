/*
 * Pages through a list of image paths and lets the user pick images from the current page, then
 * hands the picks back to the host activity as a string list under "extra_images". onCreateView
 * binds the views and listeners first, and onViewCreated then loads the arguments into mImages and
 * mSelectedImages and jumps to the start page. mPageIndex and mSelectedImages are shared by the
 * checkbox, the page listener and both exit paths. Back returns a canceled result and finish an OK
 * result, and a preview_from value of 1 hides the picker widgets and changes what each result
 * holds.
 */
package com.ss.android.media.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.common.imagechooser.ImagePagerAdapter;
import com.ss.android.livechat.R;
import com.ss.android.livechat.media.model.MediaChooserConstants;
import com.ss.android.proxy.MobClickProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImagePreviewFragment extends Fragment implements MediaChooserConstants {

    /**
     * Set only when the start page is past the first, so the one selection callback raised by that
     * programmatic jump is neither logged as a flip nor used to move mPageIndex.
     */
    private boolean isAutoSlip = false;//是否自动滑动
    private int mPageIndex = 0;//当前图片索引
    private ViewPager mViewPager;
    private TextView mBackBtn;
    private CheckBox mChooserCb;
    private TextView mFinishBtn;
    private TextView mShowCount;
    private int mMaxSelectCount = 9;
    private String mEventName;
    /**
     * 1 hides the checkbox and count; 0 makes finish fall back to the current image when nothing
     * is picked.
     */
    private int mPreviewFrom = 0;
    private final ArrayList<String> mImages = new ArrayList<String>();
    private final ArrayList<String> mSelectedImages = new ArrayList<String>();
    private boolean mMultiSelect = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_image_preview_fragment, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.image_vp);
        mBackBtn = (TextView) view.findViewById(R.id.back_btn);
        mChooserCb = (CheckBox) view.findViewById(R.id.chooser_cb);
        mShowCount = (TextView) view.findViewById(R.id.show_select_count);
        mFinishBtn = (TextView) view.findViewById(R.id.finish_btn);
        setWidgetListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initArgumentsData();
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(mImages);
        mViewPager.setAdapter(imagePagerAdapter);
        // Staying on page 0 changes nothing and raises no selection callback, so the flag is set
        // only for a real jump; otherwise the user's first swipe would be skipped.
        if (mPageIndex > 0) {
            isAutoSlip = true;
        }
        mViewPager.setCurrentItem(mPageIndex);
        // The checkbox starts out showing whether the start page's image is already picked.
        mChooserCb.setChecked(mSelectedImages.contains(mImages.get(mPageIndex)));
        if (mMultiSelect) {
            mShowCount.setText(String.valueOf(mSelectedImages.size()));
        } else {
            UIUtils.setViewVisibility(mShowCount, View.GONE);
        }
        // For preview_from 1 both picker widgets stay hidden, whatever the select mode.
        if(mPreviewFrom == 1){
            UIUtils.setViewVisibility(mChooserCb, View.GONE);
            UIUtils.setViewVisibility(mShowCount, View.GONE);
        }
    }

    private void initArgumentsData() {
        int index = 0;
        Bundle argumentBundle = getArguments();
        if (argumentBundle != null) {
            mPreviewFrom = argumentBundle.getInt("preview_from");
            index = argumentBundle.getInt("extra_index", 0);
            // A negative index such as -3 falls back to the first page.
            mPageIndex = index >= 0 ? index : 0;
            mMaxSelectCount = argumentBundle.getInt("max_image_count", 9);
            mEventName = argumentBundle.getString("event_name");
            mMultiSelect = argumentBundle.getBoolean("media_multi_select", true);

            ArrayList<String> selectedImages = argumentBundle.getStringArrayList("selected_images");
            // An empty or absent selected_images leaves the current selection as it is.
            if (!CollectionUtils.isEmpty(selectedImages)) {
                mSelectedImages.clear();
                mSelectedImages.addAll(selectedImages);
            }

            List<String> desImages = argumentBundle.getStringArrayList("images_list");
            mImages.clear();
            if (!CollectionUtils.isEmpty(desImages)) {
                mImages.addAll(desImages);
            } else {
                // With no images_list the pages are the selected images, so only the picked images
                // can be browsed.
                mImages.addAll(selectedImages);
            }
        }
    }

    private void setWidgetListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });

        mChooserCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imagePath = mImages.get(mPageIndex);
                if (mSelectedImages.contains(imagePath)) {
                    mSelectedImages.remove(imagePath);
                } else if (mMultiSelect && mSelectedImages.size() == mMaxSelectCount) {
                    Toast.makeText(getActivity(), String.format(
                            getString(R.string.most_select), mMaxSelectCount), Toast.LENGTH_SHORT).show();
                    // The click has already checked the box, so it is unchecked again to match the
                    // unchanged selection.
                    mChooserCb.setChecked(false);
                } else {
                    if(!mMultiSelect) {
                        // Single-select mode drops the earlier pick, so each new pick replaces the
                        // old one and the cap is never consulted.
                        mSelectedImages.clear();
                    }
                    mSelectedImages.add(imagePath);
                }
                // The count text is refreshed on every branch, even when the count view is hidden.
                mShowCount.setText(String.valueOf(mSelectedImages.size()));
            }
        });

        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinishClick();
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // A user swipe logs a "flip" event with the host's extra JSON, or null when the
                // host is another activity. It then moves mPageIndex and syncs the checkbox.
                if (!isAutoSlip) {
                    JSONObject extObj = null;
                    if (getActivity() instanceof ImagePreviewActivity) {
                        ImagePreviewActivity activity = (ImagePreviewActivity) getActivity();
                        extObj = activity.getExtJson();
                    }
                    MobClickProxy.getInstance().onEvent(getActivity(), mEventName, "flip", 0L, 0L, extObj);
                    mPageIndex = position;
                    mChooserCb.setChecked(mSelectedImages.contains(mImages.get(mPageIndex)));
                }
                // Cleared after every callback, so only the first callback after the initial jump
                // is skipped.
                isAutoSlip = false;
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    public void onBackClick() {
        ArrayList<String> selectedImage = new ArrayList<String>();
        // In preview_from 1 mode back returns an empty list, so no selection is passed back.
        if (mPreviewFrom != 1) {
            selectedImage.addAll(mSelectedImages);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_images", selectedImage);
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        getActivity().finish();
    }

    public void onFinishClick() {
        Intent intent;
        ArrayList<String> selectedImage;
        if (mSelectedImages != null) {
            intent = new Intent();
            selectedImage = new ArrayList<String>();
            // preview_from 1 returns the picks followed by every page image, so a path found in
            // both lists appears twice.
            if (mPreviewFrom == 1) {
                selectedImage.addAll(mSelectedImages);
                selectedImage.addAll(mImages);
            } else {
                selectedImage.addAll(mSelectedImages);
                //没有选择图片时，直接把当前图片放进去
                if (mPreviewFrom == 0 && selectedImage.size() <= 0) {
                    // For example, finishing on page 2 with nothing picked returns just that
                    // page's path; other preview_from values return an empty list instead.
                    String tagImage = mImages.get(mPageIndex);
                    selectedImage.add(tagImage);
                }
            }
            intent.putStringArrayListExtra("extra_images", selectedImage);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

}
