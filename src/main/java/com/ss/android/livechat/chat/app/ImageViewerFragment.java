/*
 * Shows a swipeable set of images taken from the fragment arguments, with a current/total counter
 * and a save button. The pager adapter reports each image's load result through onLoadEnd into
 * mImageLoadedSuccess. updateFooterView then enables saving only when the image on the visible
 * page has loaded. mPageIndex tracks the visible page: page changes update it and log a slide
 * event, and the save button uses it to pick the URL. Tapping an image finishes the host activity.
 */
package com.ss.android.livechat.chat.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.common.imagechooser.ImagePagerAdapter;
import com.ss.android.image.BaseImageManager;
import com.ss.android.livechat.R;
import com.ss.android.livechat.media.app.IImagePagger;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragment extends Fragment implements IImagePagger,View.OnClickListener {

    private static final String EXTRA_INDEX = "extra_index";

    /**
     * Index of the visible page; starts at the argument index and is the only position whose
     * footer is drawn.
     */
    private int mPageIndex = 0;
    private TextView mSaveBtn;
    private TextView mPageNumberTv;
    private ViewPager mViewPager;
    private String mEventName;
    private BaseImageManager mImageMgr;
    /**
     * Load result per page position; positions not yet reported read as false.
     */
    private SparseBooleanArray mImageLoadedSuccess;
    private ArrayList<String> mImages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_image_pagger, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.image_vp);
        mPageNumberTv = (TextView) view.findViewById(R.id.page_number);
        mSaveBtn = (TextView) view.findViewById(R.id.save_textview);

        // Must come after the findViewById calls, because the listener is attached to mViewPager.
        setWidgetListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mImageMgr = new BaseImageManager(getActivity());
        mImageLoadedSuccess = new SparseBooleanArray();
        mImages = new ArrayList<>();
        if (getArguments() != null) {
            // Reads extra_index for the starting page, event_name, and list for the image URLs;
            // without arguments the pager stays empty.
            mPageIndex = getArguments().getInt(EXTRA_INDEX);
            mEventName = getArguments().getString("event_name");
            final List<String> list = getArguments().getStringArrayList("list");
            mImages.addAll(list);
        }
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(mImages);
        imagePagerAdapter.setOnClickListener(this);
        imagePagerAdapter.setOnLoadEndListener(new ImagePagerAdapter.OnLoadEndListener() {
            @Override
            public void onLoadEnd(int position, boolean result) {
                mImageLoadedSuccess.put(position, result);
                updateFooterView(position);
            }
        });
        mViewPager.setAdapter(imagePagerAdapter);
        mViewPager.setCurrentItem(mPageIndex);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImages != null && mImages.size() > 0) {
                    String url = mImages.get(mPageIndex);
                    if (!StringUtils.isEmpty(url)) {
                        // URLs without an http prefix are treated as local and only get a toast;
                        // remote ones are saved from the image cache, keyed by the MD5 hex of the
                        // URL.
                        if (!url.startsWith("http")) {
                            UiUtils.showToast(getActivity(), R.string.image_message_save_local);
                        } else {
                            String key = DigestUtils.md5Hex(url);
                            mImageMgr.saveFrescoCacheToSdcard(getActivity(), key, url);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws the footer for the starting page, for example "2/5" for index 1 of five images,
        // with the save button disabled until that image reports success.
        updateFooterView(mPageIndex);
    }

    private void setWidgetListener() {

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The slide event is logged only when the page actually changes; mPageIndex is
                // updated before updateFooterView so that method's guard lets the update through.
                if (mPageIndex != position) {
                    EventHelper.onEvent(getActivity(), "livecell", "pic_slipe", 0L, 1);
                }
                mPageIndex = position;
                updateFooterView(mPageIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Bound to image taps through the pager adapter; closes the host activity and logs a back
        // event.
        getActivity().finish();
        EventHelper.onEvent(getActivity(), "livecell", "pic_back", 0L, 1);
    }

    private void updateFooterView(int position) {
        // Load results for neighbouring pages also arrive here; they are recorded but must not
        // overwrite the footer of the page in view.
        if (mPageIndex != position) {
            return;
        }
        mPageNumberTv.setText(String.format("%d/%d", position + 1, mImages.size()));
        // SparseBooleanArray.get defaults to false, so the button stays disabled until this page's
        // load succeeds.
        mSaveBtn.setEnabled(mImageLoadedSuccess.get(position));
    }
}
