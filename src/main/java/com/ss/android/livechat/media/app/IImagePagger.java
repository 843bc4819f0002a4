/*
 * Intent extra and bundle key names shared by the image pager activities and their callers.
 */
package com.ss.android.livechat.media.app;

public interface IImagePagger {
	String EXTRA_IMAGES = "extra_images";
	String KEY_INDEX = "extra_index";
	String KEY_LIST = "list";
	String KEY_EVENT_NAME = "event_name";
	String KEY_SHOW_CHOOSE_BAR = "show_choose_bar";
	String MAX_IMAGE_COUNT = "max_image_count";
	String SELECTED_IMAGES = "selected_images";
}
