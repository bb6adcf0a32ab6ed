/*
 * Holds integer constants for push handling: local push types, their request codes, remote push
 * types and notification ids.
 */
package com.sysavel.platform;

/**
 * PUSH 관련 데이터를 위한 클래스
 */
public class PushDefine {
    public static final int LOCAL_PUSH_TYPE_DAILY_STAMP = 1;
    public static final int LOCAL_PUSH_TYPE_LUCKY_WHEEL = 2;
    public static final int LOCAL_PUSH_TYPE_TIME_BONUS = 3;
    public static final int LOCAL_PUSH_TYPE_TIME_BONUS_WHEEL = 4;

    /**
     * Each request code is 2000 plus the matching local push type, so TIME_BONUS 3 gives 2003.
     */
    public static final int LOCAL_PUSH_REQUEST_CODE_DAILY_STAMP = 2001;
    public static final int LOCAL_PUSH_REQUEST_CODE_LUCKY_WHEEL = 2002;
    public static final int LOCAL_PUSH_REQUEST_CODE_TIME_BONUS = 2003;
    public static final int LOCAL_PUSH_REQUEST_CODE_TIME_BONUS_WHEEL = 2004;

    public static final int PUSH_TYPE_MESSAGE = 0;
    public static final int PUSH_TYPE_BONUS = 1;
    /**
     * Message and bonus use 0 and 1, while gift, coupon, wake-up and first-purchase use 100 to
     * 103.
     */
    public static final int PUSH_TYPE_COUPON = 101;
    public static final int PUSH_TYPE_GIFT = 100;
    public static final int PUSH_TYPE_WAKE_UP = 102;
    public static final int PUSH_TYPE_FIRST_PURCHASE = 103;

    /**
     * Separate notification ids for local, bonus, ad and coupon pushes.
     */
    public static final int NOTIFICATION_ID_LOCAL_PUSH = 1;
    public static final int NOTIFICATION_ID_BONUS_PUSH = 2;
    public static final int NOTIFICATION_ID_AD_PUSH = 3;
    public static final int NOTIFICATION_ID_COUPON_PUSH = 4;
}
