package org.talbevan.android.sidamp.defines;

//Notification
public class Notifications {
    //notification intent action
    public static final String NOTIFICATION_INTENT = "org.talbevan.android.sidamp.notification.intent";

    //notification extra intent key
    public static final String NOTIFICATION_EXTRA = "org.talbevan.android.sidamp.notification.extra";

    //notification actions
    public static final int NOTIFICATION_ACTION_PREV_FILE = 1;
    public static final int NOTIFICATION_ACTION_PREV_SONG = 2;
    public static final int NOTIFICATION_ACTION_PLAY_SONG = 3;
    public static final int NOTIFICATION_ACTION_NEXT_SONG = 4;
    public static final int NOTIFICATION_ACTION_NEXT_FILE = 5;

    //notification id for notification manager
    public static final int NOTIFICATION_ID = 6581;

    //notification channel id
    public static final String NOTIFICATION_CHANNEL_ID = "org.talbevan.android.sidamp.notification.channel";
}
