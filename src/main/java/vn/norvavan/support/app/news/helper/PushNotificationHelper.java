/*
 * Handles incoming push messages and device registration for the news app. An incoming data
 * message becomes a single Post in handleDataAndShowNotification, which fills the post from the
 * message's extras and title and passes it to showNotification to build and post a system
 * notification. Registration runs the other way: registerDeviceToAppContent sends a registration
 * id to the app-content API through sendRegistrationIdToServer. It relies on shared preferences,
 * written by saveRegistrationId and read by loadSavedGCMRegistrationId, to keep an id whose send
 * failed so a later call can send it again.
 */
package vn.norvavan.support.app.news.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.item.api.APIResponse;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.DetailHelperActivity;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.helper.DeviceHelper;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Formatter;
import vn.norvavan.support.util.Util;

/**
 * A helper for push notifications: device registration and showing notifications
 */
public class PushNotificationHelper {

    /**
     * Lets a caller build the Post from the raw extras string instead of the default Extras
     * parsing; the returned post replaces the one passed in.
     */
    public interface OnCustomPostExtraHandler {
        Post parsePost(@NonNull Post post, RemoteMessage remoteMessage, String extrasData);
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PushNotificationHelper sInstance = new PushNotificationHelper();

    public static PushNotificationHelper getInstance() {
        return sInstance;
    }

    /**
     * Expects posts to hold at least one entry, since only the first is shown; returns false
     * without posting anything when the application is not a NewsApplication or has no config.
     */
    private boolean showNotification(Service service, List<Post> posts) {
        if (!(service.getApplication() instanceof NewsApplication)) {
            Log.w("xxx", "showNotification. Stopped. Not news application");
            return false;
        }

        final AbstractConfig config = ((NewsApplication) service.getApplication()).getConfig();
        if (config == null) {
            Log.e("xxx", "showNotification config is null");
            return false;
        }

        final Post post = posts.get(0);
        long[] pattern = {2000};

        Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(service.getApplicationContext(), R.drawable.img_notification_large)).getBitmap();

        // A post with a non-empty id opens the detail screen with the whole list; a null or empty
        // id, such as Extras.getId gives when the extras carry no id, falls back to the main
        // activity named by the config.
        Intent intent = null;
        if (post.getId() != null && post.getId().length() > 0) {
            intent = new Intent(service, DetailHelperActivity.class);
            // The cast needs an ArrayList at runtime, which handleDataAndShowNotification
            // supplies.
            intent.putParcelableArrayListExtra(Constant.INTENT_DATA_POSTS, (ArrayList<? extends Parcelable>) posts);
        }
        else {
            // open main screen
            intent = new Intent(service, config.getMainActivityClass());
        }

        // A fresh action per call makes each Intent differ under Intent.filterEquals, so with
        // request code 0 and FLAG_UPDATE_CURRENT the system creates a new PendingIntent instead of
        // overwriting the extras of an earlier one.
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        PendingIntent pintent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder noti = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.img_notification)
                .setContentTitle(service.getString(R.string.app_name))
                .setLargeIcon(icon)
                .setContentText(post.getTitle())
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(pattern);

        noti.setContentIntent(pintent);

        final NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so each new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, noti.build());
        return true;
    }

    @WorkerThread
    public boolean handleDataAndShowNotification(FirebaseMessagingService service, RemoteMessage remoteMessage, @NonNull Post post) {
        return handleDataAndShowNotification(service, remoteMessage, post, null);
    }

    @WorkerThread
    public boolean handleDataAndShowNotification(FirebaseMessagingService service, RemoteMessage remoteMessage, @NonNull Post post, OnCustomPostExtraHandler customPostExtraHandler) {
        final Map<String, String> data = remoteMessage.getData();

        String id = data.get("id");
        String title = data.get("title");
        String desc = data.get("desc");
        String extraData = data.get("extras");

        if (!TextUtils.isEmpty(extraData)) {
            if (customPostExtraHandler == null) {
                Extras extrasObject = new Gson().fromJson(data.get("extras"), Extras.class);
                if (extrasObject != null) {
                    post.setId(extrasObject.getId());
                }
            }
            else {
                post = customPostExtraHandler.parsePost(post, remoteMessage, extraData);
            }
        }

        List<Post> posts = new ArrayList<>();

        // The title is stripped of HTML before becoming the notification text; a missing title
        // keeps whatever title the post already had.
        if (title != null) post.setTitle(Formatter.stripHtml(title));
        posts.add(post);

        return showNotification(service, posts);
    }

    /**
     * Returns the cached id only if it was saved under the current app version code; for example a
     * stored version 0, the default when none was saved, against version 12 returns null.
     */
    public String loadSavedGCMRegistrationId(NewsApplication application) {
        final SharedPreferences sharedPreferences = application.getSharedPreferences(Constant.SP_CONFIG, Context.MODE_PRIVATE);
        String gcmId = sharedPreferences.getString(Constant.SP_CONFIG_GCM_ID, null);
        if (gcmId != null) {
            final int lastAppVer = sharedPreferences.getInt(Constant.SP_CONFIG_APP_VERSION, 0);
            final int newAppVer = application.getVersionCode();
            if (lastAppVer != newAppVer) {
                // must re-register with server
                Log.i("fcm", "App version changed from " + lastAppVer + " to " + newAppVer);
                return null;
            }
        }
        return gcmId;
    }

    /**
     * A null registrationId means use the cached one. After a successful send the cache is cleared
     * by saving null, so a later call with null sends nothing; after a failure the id is stored
     * with the current version code for the next attempt.
     */
    public void registerDeviceToAppContent(NewsApplication application, String registrationId) {
        Log.e("fcm", "registerDeviceToAppContent: registration id: " + registrationId);

        if (registrationId == null) {
            // Use cached one
            registrationId = loadSavedGCMRegistrationId(application);

            Log.e("fcm", "registerDeviceToAppContent: Used cached registration id: " + registrationId);
        }

        if (registrationId != null) {
            if (sendRegistrationIdToServer(application, registrationId)) {
                saveRegistrationId(application, null);

                Log.e("fcm", "registerDeviceToAppContent: Sent successfully");
            }
            else {
                // Retry later
                saveRegistrationId(application, registrationId);

                Log.e("fcm", "registerDeviceToAppContent: Sent Failed. Cached for later use");
            }
        }
    }

    public void saveRegistrationId(NewsApplication application, String registrationId) {
        final SharedPreferences sharedPreferences = application.getSharedPreferences(Constant.SP_CONFIG, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constant.SP_CONFIG_GCM_ID, registrationId);
        editor.putInt(Constant.SP_CONFIG_APP_VERSION, application.getVersionCode());
        editor.apply();


        Log.i("fcm", "saveRegistrationId saved for: " + registrationId);
    }

    @WorkerThread
    public boolean sendRegistrationIdToServer(NewsApplication application, String registrationId) {
        final UrlBuilder urlBuilder = new UrlBuilder();
        final String link = urlBuilder.build(application, R.string.api_app_content_base, R.string.api_app_registration, null);
        final DataLoader.Builder<APIResponse> builder = new DataLoader.Builder();
        builder.setObjectType(APIResponse.class);
        builder.addRequestProperty(Constant.PARAM_X_AUTH, application.getAppToken());
        builder.addRequestProperty("Content-Type", "application/json");
        builder.setLink(link);
        final DeviceInfo deviceInfo = buildDeviceInfo(application, registrationId);
        final String payload = new Gson().toJson(deviceInfo);
        builder.setPayloadString(payload);

        final APIResponse response = builder.ok();

        return response != null && response.getStatus() == 0;
    }

    private DeviceInfo buildDeviceInfo(NewsApplication application, String registrationId) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.registrationId = registrationId;
        deviceInfo.id = DeviceHelper.getAndroidId(application, Util.encodeMD5(registrationId));
        // The device info is itself JSON text filled by positional placeholders, then kept as a
        // plain string field, so in the payload it appears as an escaped string nested inside the
        // outer JSON object.
        String info = "{\"name\": \"%1$s\", \"manufacturer\": \"%2$s\", \"os\": \"android\", \"os_ver\": \"%3$s\", \"lang\": \"%4$s\", \"country\": \"%5$s\" }";
        deviceInfo.info = String.format(info
                , Build.MODEL
                , Build.MANUFACTURER
                , DeviceHelper.getOSVersion()
                , Locale.getDefault().getLanguage()
                , Locale.getDefault().getCountry());

        return deviceInfo;
    }

    /**
     * Serialized by Gson into the registration payload; the annotations set the JSON keys to
     * deviceId, deviceInfo and registrationId.
     */
    static class DeviceInfo {
        @SerializedName("deviceId")
        String id;
        @SerializedName("deviceInfo")
        String info;
        @SerializedName("registrationId")
        String registrationId;
    }

    public class Extras {

        @SerializedName("id")
        private String mId;

        /**
         * Never returns null: a missing id becomes the empty string, which showNotification treats
         * as having no post to open.
         */
        public String getId() {
            return mId == null ? "" : mId;
        }
    }
}
