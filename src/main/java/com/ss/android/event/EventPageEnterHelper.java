/*
 * Reports page-enter and stay-duration analytics events for activities and fragments. A callback
 * registered on the Application counts started activities and reports an EventPageEnter each time
 * an activity resumes, while fragment code calls uploadEvent and uploadDisplayDuration directly.
 * Each report copies the HashMap stored under BUNDLE_MAP in the hosting activity's intent, sets or
 * strips "pre_page_position" = "pos_push" depending on the "from_notification" extra, and drops or
 * promotes the duration-only sub-tab keys. Static state is shared across calls: the
 * started-activity count, sPrePageId, and the one-shot flags that the next duration report reads
 * and clears.
 */
package com.ss.android.event;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.HashMap;

//页面进入事件公用类
public class EventPageEnterHelper {

    /**
     * Number of activities started but not yet stopped; when it falls back to 0 in
     * onActivityStopped, sPrePageId is reset to PAGE_LAUNCH.
     */
    static int sCount = 0;
    /**
     * Keyed by activity Class and stays null until initMap is called, so enAbleActivity returns
     * false before that.
     */
    private static HashMap<Class,Integer> sHashMapActivity;
    /**
     * Intent extra key whose value every reader here casts to HashMap<String,Object>, so it must
     * hold that type.
     */
    public static String BUNDLE_MAP = "bundle_map";
    public static String BUNDLE_PRE_SUB_TAB = "pre_sub_tab";
    public static String BUNDLE_SUB_TAB = "sub_tab";
    //临时的subTab，用于统计时长
    public static String BUNDLE_PRE_SUB_TAB_DURATION = "pre_sub_tab_ext";
    /**
     * Dropped from page-enter reports; in duration reports its value replaces sub_tab when
     * sUseDurationTab is set, and an empty or null value removes sub_tab.
     */
    public static String BUNDLE_SUB_TAB_EXT_DURATION = "sub_tab_ext";
    public static String tempPageId ;
    public static String tempPageIdDuration ;

    /**
     * 分类/关注/搜索等页面的
     */
    public static String PAGE_CATEGORY = "page_category";
    public static String PAGE_BRAND_LIST = "page_brand_list";
    public static String PAGE_BRAND_LIST_GARAGE = "page_brand_list_garage";
    public static String PAGE_CAR_SERIES_LIST = "page_car_series_list";
    public static String PAGE_CAR_SERIES = "page_car_series";
    public static String PAGE_MINE_TAB = "page_mine_tab";
    public static String PAGE_FOLLOW = "page_follow";
    public static String PAGE_FEEDBACK = "page_feedback";
    public static String PAGE_SETTINGS = "page_settings";

    //list
    public static String PAGE_GARAGE="page_garage";
    //detail
    public static String PAGE_DETAIL = "page_detail";
    public static String PAGE_COMMENT_LIST = "page_slide_comment";
    public static String PAGE_COMMENT_DETAIL = "page_comment_detail";

    public static String PAGE_MEDIA = "page_media";
    public static String PAGE_SEARCH = "page_search";
    public static String PAGE_NOTIFICATION_LIST = "page_message";

    //page_id
    public static String PAGE_MORE_CONFIG = "page_more_config";
    public static String PAGE_CAR_SERIES_ATLAS = "page_car_series_atlas";
    public static String PAGE_LAUNCH = "page_launch";
    public static String PAGE_SELECT_CAR = "page_select_para";
    public static String PAGE_QA_ASK="page_qa_ask";
    public static String PAGE_QA_DESCRIBE="page_qa_describe";
    public static String PAGE_QA_ADD_TAG="page_qa_add_tag";
    public static String PAGE_QA_EXAMINE="page_qa_examine";
    public static String PAGE_WEB="page_web";

    /**
     * Starts at PAGE_LAUNCH and returns to it through resetPrePageId when the last started
     * activity stops; sPrePageIdDuration is not reset by that path.
     */
    public static String sPrePageId = PAGE_LAUNCH;
    public static String sPrePageIdDuration = PAGE_LAUNCH;

    /**
     * Keys are simple class names, and several fragments share one page id, for example four feed
     * fragments all map to PAGE_CAR_SERIES.
     */
    private static HashMap<String,String> fragmentPageIdMap = new HashMap<>();
    /**
     * Besides naming pages, membership here decides whether the from_notification extra is cleared
     * after an activity report.
     */
    public static HashMap<String,String>activityPageIdMap ;

    public static void resetPrePageId(){
        sPrePageId = PAGE_LAUNCH;
    }


    //注册activity的声明周期
    public static void registerActivityLifecycle(Application application) {
        // Each call registers another callback, so calling this twice would double both the sCount
        // changes and the page-enter reports.
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                        // Paired with the decrement in onActivityStopped; an activity moving
                        // between its own start and stop leaves the count unchanged.
                        sCount++;
                    }

                    //页面进入事件在resume时上报
                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Runs on every resume, including a return from another screen, so one
                        // activity can report many page-enter events.
                        Intent intent = activity.getIntent();
                        if (intent != null) {
                            HashMap<String,Object> map = (HashMap<String, Object>) intent.getSerializableExtra(BUNDLE_MAP);
                            HashMap<String,Object> bundle  = new HashMap<>();
                            // For a notification launch the BUNDLE_MAP contents are ignored and
                            // the bundle holds only pre_page_position = "pos_push".
                            if (intent.getBooleanExtra("from_notification",false)) {
                                bundle.put("pre_page_position", "pos_push");
                            } else if (map != null) {
                                bundle.putAll(map);
                                // A "pos_push" copied from an earlier page's map is dropped, so
                                // only an intent flagged from_notification reports a push origin.
                                if("pos_push".equals(bundle.get("pre_page_position"))) {
                                    bundle.remove("pre_page_position");
                                }
                            }
                            // Duration-only sub-tab keys never appear in page-enter events.
                            if(bundle.containsKey(BUNDLE_PRE_SUB_TAB_DURATION)){
                                bundle.remove(BUNDLE_PRE_SUB_TAB_DURATION);
                            }
                            if(bundle.containsKey(BUNDLE_SUB_TAB_EXT_DURATION)){
                                bundle.remove(BUNDLE_SUB_TAB_EXT_DURATION);
                            }
                            new EventPageEnter(activity.getClass().getSimpleName()).enter_from(bundle).report();
                            // Only activities listed in activityPageIdMap clear the
                            // from_notification extra, so their next resume reports without
                            // pos_push; other activities keep reporting pos_push on every resume.
                            if(bundle != null && activityPageIdMap.containsKey(activity.getClass().getSimpleName())){
                                intent.removeExtra("from_notification");
                            }
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        sCount--;
                        // Count reaching zero means no activity is started any more, so the next
                        // page's previous page id starts over from launch.
                        if (sCount == 0) {
                            resetPrePageId();
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });
    }

    //注册页面的id
    static {
        // Keys must equal getSimpleName() of the fragment class.
        fragmentPageIdMap.put("GaragePersonFragment",PAGE_GARAGE);
        fragmentPageIdMap.put("MineFragment", PAGE_MINE_TAB);
        //关注
        fragmentPageIdMap.put("EntrySubscribeFragment",PAGE_FOLLOW);

        //建议与反馈
        fragmentPageIdMap.put("MyFeedbackFragment",PAGE_FEEDBACK);

        //增加品牌页面page_id
        fragmentPageIdMap.put("GarageFragment",PAGE_BRAND_LIST);
        //增加车库页面page_id
        fragmentPageIdMap.put("MineGarageFragment",PAGE_BRAND_LIST_GARAGE);

        fragmentPageIdMap.put("NewAnswerDetailFragment",PAGE_DETAIL);
        fragmentPageIdMap.put("NewArticleDetailFragment",PAGE_DETAIL);
        fragmentPageIdMap.put("NewPicGroupDetailFragment",PAGE_DETAIL);
        fragmentPageIdMap.put("NewPicGroupCommentList",PAGE_COMMENT_LIST);
        fragmentPageIdMap.put("NewVideoDetailFragment",PAGE_DETAIL);
        fragmentPageIdMap.put("UpdateDetailFragment",PAGE_COMMENT_DETAIL);

        //分类页的信息流
        fragmentPageIdMap.put("ArticleRecentFragment",PAGE_CATEGORY);
        //车系页面
        fragmentPageIdMap.put("ConcernDetailTabBrowserFragment",PAGE_CAR_SERIES);
        fragmentPageIdMap.put("ConcernArticleRecentFragment",PAGE_CAR_SERIES);
        fragmentPageIdMap.put("ConcernWendaFeedListFragment",PAGE_CAR_SERIES);
        fragmentPageIdMap.put("ConcernVideoFragment",PAGE_CAR_SERIES);

        //媒体页的信息流
        fragmentPageIdMap.put("PgcBrowserFragment",PAGE_MEDIA);

        //搜索
        fragmentPageIdMap.put("SearchArticleBrowserFragment",PAGE_SEARCH);
        fragmentPageIdMap.put("SearchFragment",PAGE_SEARCH);

        fragmentPageIdMap.put("AnswerListFragment",PAGE_DETAIL);
        fragmentPageIdMap.put("CommentDetailFragment",PAGE_COMMENT_DETAIL);

        fragmentPageIdMap.put("ConcernBannerBrowserFragment",PAGE_CAR_SERIES_ATLAS);
        fragmentPageIdMap.put("ConcernMoreConfigBrowserFragment",PAGE_MORE_CONFIG);

        fragmentPageIdMap.put("UgcContentFragment",PAGE_DETAIL);

        fragmentPageIdMap.put("TiWenFragment",PAGE_QA_ASK);
        fragmentPageIdMap.put("WriteContentFragment",PAGE_QA_DESCRIBE);
        fragmentPageIdMap.put("NewConcernTagFragment",PAGE_QA_ADD_TAG);
        fragmentPageIdMap.put("QuestionStatusFragment",PAGE_QA_EXAMINE);
    }

    static {
        // Keys must equal getSimpleName() of the activity class.
        activityPageIdMap = new HashMap<>();
        activityPageIdMap.put("BaseSettingActivity",PAGE_SETTINGS);
        activityPageIdMap.put("CarActivity",PAGE_CAR_SERIES_LIST);
        activityPageIdMap.put("MessageNotificationActivity",PAGE_NOTIFICATION_LIST);
        activityPageIdMap.put("CarFilterActivity",PAGE_SELECT_CAR);
    }

    /**
     * 使用page_id来获取，如果没有page_id则返回原来的信息
     */
    public static String getFragmentPageId(String fragmentName,String activityName){
        // activityName is not used; an unmapped name is returned as is, so "SearchFragment" gives
        // "page_search" while "FooFragment" gives "FooFragment".
        return fragmentPageIdMap.get(fragmentName)!=null?fragmentPageIdMap.get(fragmentName):fragmentName;
    }

    public static String getActivityPageId(String activityName){
        // Same lookup as getFragmentPageId: "CarActivity" gives "page_car_series_list", an
        // unlisted name comes back unchanged.
        return activityPageIdMap.get(activityName) != null ? activityPageIdMap.get(activityName) : activityName;
    }


    public static void initMap(HashMap hashMapActivity){
        // Keeps the given map itself, so later changes the caller makes to it are visible to
        // enAbleActivity.
        sHashMapActivity = hashMapActivity;
    }

    static public boolean enAbleActivity(Class act){
        // True only when a non-null value is stored for that exact Class.
        return sHashMapActivity != null && sHashMapActivity.get(act) !=null ;
    }

    //上报fragment的页面进入事件
    public static void uploadEvent(Fragment fragment, Activity activity) {
        // Without a host activity there is no intent to read, so nothing is reported.
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            HashMap<String,Object> map = (HashMap<String, Object>) intent.getSerializableExtra(BUNDLE_MAP);
            HashMap<String,Object> bundle  = new HashMap<>();
            // Unlike onActivityResumed, a notification launch keeps the map's parameters and
            // overrides pre_page_position with "pos_push"; if the map is absent the flag is
            // ignored and an empty bundle is reported.
            if (intent.getBooleanExtra("from_notification",false) && map != null) {
                bundle.putAll(map);
                bundle.put("pre_page_position", "pos_push");
            } else if (map != null) {
                bundle.putAll(map);
                if("pos_push".equals(bundle.get("pre_page_position"))) {
                    bundle.remove("pre_page_position");
                }
            }
            if(bundle.containsKey(BUNDLE_PRE_SUB_TAB_DURATION)){
                bundle.remove(BUNDLE_PRE_SUB_TAB_DURATION);
            }
            if(bundle.containsKey(BUNDLE_SUB_TAB_EXT_DURATION)){
                bundle.remove(BUNDLE_SUB_TAB_EXT_DURATION);
            }
            // A null fragment is reported with an empty fragment name alongside the activity name.
            new EventPageEnter(fragment == null ? "" : fragment.getClass().getSimpleName(),
                    activity.getClass().getSimpleName()
            ).enter_from(bundle)
                    .report();
            // Clears the extra whenever any pre_page_position is present, including one carried in
            // from the map rather than set here.
            if(bundle != null && bundle.containsKey("pre_page_position"))
                intent.removeExtra("from_notification");
        }
    }

    /**
     * Set by setFilterDurationSubTab and cleared only when the fragment overload of
     * uploadDisplayDuration applies it.
     */
    private static boolean sFilterDurationSubTab = false;
    /**
     * Cleared at the end of either uploadDisplayDuration overload, even when no duration sub-tab
     * key is present.
     */
    private static boolean sUseDurationTab = false;
    //下一次时长上报时过滤sub_tab
    public static void setFilterDurationSubTab(){
        sFilterDurationSubTab = true;
    }
    //下一次时长上报时使用时长专用的subtab
    public static void setUseDurationTab(){
        sUseDurationTab = true;
    }
    /**
     * As in onActivityResumed, a notification launch ignores the map and keeps only
     * pre_page_position = "pos_push".
     */
    public static void uploadDisplayDuration(Fragment fragment, Activity activity, String url, long display_duration) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            HashMap<String,Object> map = (HashMap<String, Object>) intent.getSerializableExtra(BUNDLE_MAP);
            HashMap<String,Object> bundle  = new HashMap<>();
            if (intent.getBooleanExtra("from_notification",false)) {
                bundle.put("pre_page_position", "pos_push");
            } else if (map != null) {
                bundle.putAll(map);
                if("pos_push".equals(bundle.get("pre_page_position"))) {
                    bundle.remove("pre_page_position");
                }
            }
            // Runs before the duration keys are handled, so a sub_tab_ext promoted below can still
            // put sub_tab back.
            if(sFilterDurationSubTab){
                bundle.remove(BUNDLE_SUB_TAB);
                sFilterDurationSubTab = false;
            }
            // Example: map {pre_sub_tab:"a", pre_sub_tab_ext:"b"} reports pre_sub_tab "b" when
            // sUseDurationTab is set and "a" otherwise; with pre_sub_tab_ext "" or null,
            // pre_sub_tab is removed either way. The value is cast to String.
            if(bundle.containsKey(BUNDLE_PRE_SUB_TAB_DURATION)){
                if (sUseDurationTab){
                    bundle.put(BUNDLE_PRE_SUB_TAB, bundle.get(BUNDLE_PRE_SUB_TAB_DURATION));
                }
                if (TextUtils.isEmpty((String) bundle.get(BUNDLE_PRE_SUB_TAB_DURATION))){
                    bundle.remove(BUNDLE_PRE_SUB_TAB);
                }
                bundle.remove(BUNDLE_PRE_SUB_TAB_DURATION);
            }
            if(bundle.containsKey(BUNDLE_SUB_TAB_EXT_DURATION)){
                if (sUseDurationTab){
                    bundle.put(BUNDLE_SUB_TAB, bundle.get(BUNDLE_SUB_TAB_EXT_DURATION));
                }
                if (TextUtils.isEmpty((String) bundle.get(BUNDLE_SUB_TAB_EXT_DURATION))){
                    bundle.remove(BUNDLE_SUB_TAB);
                }
                bundle.remove(BUNDLE_SUB_TAB_EXT_DURATION);
            }
            // The flag applies to this one report only.
            sUseDurationTab = false;
            if (!TextUtils.isEmpty(url)) {
                bundle.put("url", url);
            }
            // Stored as a boxed Long.
            bundle.put("stay_time",display_duration);
            new EventDuration(fragment == null ? "" : fragment.getClass().getSimpleName(),
                    activity.getClass().getSimpleName()
            ).enter_from(bundle)
                    .report();
            if(bundle != null && bundle.containsKey("pre_page_position"))
                intent.removeExtra("from_notification");
        }

    }

    /**
     * activity must not be null, as this overload has no guard; it also ignores
     * sFilterDurationSubTab, leaving a pending filter for the next fragment duration report.
     */
    public static void uploadDisplayDuration(Activity activity, long display_duration) {

        Intent intent = activity.getIntent();
        if (intent != null) {
            HashMap<String,Object> map = (HashMap<String, Object>) intent.getSerializableExtra(BUNDLE_MAP);
            HashMap<String,Object> bundle  = new HashMap<>();
            if (intent.getBooleanExtra("from_notification",false)) {
                bundle.put("pre_page_position", "pos_push");
            } else if (map != null) {
                bundle.putAll(map);
                if("pos_push".equals(bundle.get("pre_page_position"))) {
                    bundle.remove("pre_page_position");
                }
            }
            // Placed before the sub-tab handling, which touches only the sub-tab keys.
            bundle.put("stay_time",display_duration);

            if(bundle.containsKey(BUNDLE_PRE_SUB_TAB_DURATION)){
                if (sUseDurationTab){
                    bundle.put(BUNDLE_PRE_SUB_TAB, bundle.get(BUNDLE_PRE_SUB_TAB_DURATION));
                }
                if (TextUtils.isEmpty((String) bundle.get(BUNDLE_PRE_SUB_TAB_DURATION))){
                    bundle.remove(BUNDLE_PRE_SUB_TAB);
                }
                bundle.remove(BUNDLE_PRE_SUB_TAB_DURATION);
            }
            if(bundle.containsKey(BUNDLE_SUB_TAB_EXT_DURATION)){
                if (sUseDurationTab){
                    bundle.put(BUNDLE_SUB_TAB, bundle.get(BUNDLE_SUB_TAB_EXT_DURATION));
                }
                if (TextUtils.isEmpty((String) bundle.get(BUNDLE_SUB_TAB_EXT_DURATION))){
                    bundle.remove(BUNDLE_SUB_TAB);
                }
                bundle.remove(BUNDLE_SUB_TAB_EXT_DURATION);
            }
            sUseDurationTab = false;
            new EventDuration(activity.getClass().getSimpleName())
                    .enter_from(bundle)
                    .report();
            // Same clearing rule as onActivityResumed: only activities listed in activityPageIdMap
            // drop from_notification.
            if(bundle != null && activityPageIdMap.containsKey(activity.getClass().getSimpleName())){
                intent.removeExtra("from_notification");
            }
        }

    }

}
