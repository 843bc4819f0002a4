/*
 * Holds shared string key names and integer type codes used by the car series, car concern header
 * and garage screens; it has no behavior.
 */
package com.ss.android;

public class StaticKey {
    //dialog
    public static final String P_CAR_MODEL_CB = "p_car_model_cb";//车型刷新key
    //选择车系页面
    public static final String P_SERIES = "p_series";//车系id
    public static final String P_CAR_CONCERN_HEADER = "p_car_concern_header"; //车系HeadView
    public static final String P_CAR_CONCERN_HEADER_HEIGHT = "p_car_concern_header_height"; //车系HeadView高度
    public static final String P_CAR_CONCERN_CAR_SERIES_ID = "p_car_concern_car_series_id"; //车系HeadView-车系id
    public static final String P_CAR_CONCERN_CAR_SERIES_NAME = "p_car_concern_car_series_name"; //车系名称
    public static final String P_CAR_CONCERN_HEADER_DATA = "p_car_concern_header_data";//数据

    public static final String P_CAR_FINISHABLE = "p_car_finishable"; //车系刷新key
    public static final String P_GARAGE_FINISHABLE = "p_garage_finishable"; //车库刷新key

    /**
     * The constant's value is p_add_car, which differs from its name, so code matching the raw
     * string must use that value.
     */
    public static final String P_GARAGE_PERSON_ADD_CAR = "p_add_car"; //添加车

    /**
     * Car header type codes; 1018 and 1019 are absent, so the six codes are not one contiguous
     * range.
     */
    public static final int TYPE_CAR_HEAD_OUTWARD_360 = 1013;
    public static final int TYPE_CAR_HEAD_OUTWARD = 1014;
    public static final int TYPE_CAR_HEAD_INSIDE_VR = 1015;
    public static final int TYPE_CAR_HEAD_INSIDE = 1016;
    public static final int TYPE_CAR_HEAD_VIDEO = 1017;
    public static final int TYPE_CAR_HEAD_COVER = 1020;
}
