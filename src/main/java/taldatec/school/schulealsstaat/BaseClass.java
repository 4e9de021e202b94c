/*
 * Static constants and helpers shared by the activities. Preferences are read and written in the
 * default SharedPreferences, with "" or 0 returned for a missing key. The design color is stored
 * there by enum name under SETTING_INDIVIDUELL and read by getColor when MainActivity.colorSetting
 * is null. The other helpers format creation dates as "Heute" or "Gestern" with a time, build QR
 * bitmaps, show a bitmap in a dialog, finish an activity with a result, and tint the navigation
 * menu and the system bars.
 */
package taldatec.school.schulealsstaat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import taldatec.school.schulealsstaat.helper.DesignColor;

import java.text.SimpleDateFormat;
import java.util.Date;

import static android.content.ContentValues.TAG;

public class BaseClass {

    /**
     * Size and length limits, in pixels or characters, shared by other screens.
     */
    public static final int COMPRESS_WIDTH = 1280;
    public static final int COMPRESS_HEIGHT = 720;
    public static final int QR_CODE_DIMENSION = 800;
    public static final int ANSWER_MIN_LENGTH = 5;
    public static final int ANSWER_MAX_LENGTH = 600;
    public static final int QUESTION_MIN_LENGTH = 5;
    public static final int QUESTION_MAX_LENGTH = 300;
    public static final int QUESTION_MAX_WITH_PERMISSION = 12;
    public static final int QUESTION_MAX_WITHOUT_PERMISSION = 4;

    public static final String EMPTY = "empty";
    /**
     * Preference key holding the Firestore document id of this device's user; DecoderActivity
     * writes it and reads it.
     */
    public static final String userId = "UserId";
    public static final int TIME_TO_CLICK_BACK_AGAIN = 3000; //ms
    public static final int USER_NAME_MAX_LENGHT = 25;
    public static final int USER_NAME_MIN_LENGHT = 2;
    public static final DesignColor STANDARD_COLOR = DesignColor.GRUEN;

    /**
     * Preference key under which the DesignColor constant name is stored.
     */
    public static final String SETTING_INDIVIDUELL = "INDIVIDUELL";
    public static final String SETTING_DATENSPARMODUS = "DATENSPARMODUS";


    /**
     * Returns true only when there is an active network and it reports connected; no active
     * network gives false.
     */
    public static boolean isNetworkOk(Context context) {
        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (NullPointerException e) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * apply() stores the value in memory at once and writes it to disk in the background.
     */
    public static void save(String value, String key, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        //Save preference: the second argument is the key, the first the value
        settings.edit().putString(key, value).apply();
    }

    public static void saveInt(int value, String key, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        //Save preference: the second argument is the key, the first the value
        settings.edit().putInt(key, value).apply();
    }

    /**
     * Returns "" when the key is missing. A null context falls back to MainActivity.context and
     * shows a short toast.
     */
    public static String load(String key, Context context) {
        SharedPreferences settings;
        if (context != null) {
            //Load previously saved value
            settings = PreferenceManager.getDefaultSharedPreferences(context);
            return settings.getString(key, "");
        } else {
            Toast.makeText(MainActivity.context, "anderer Context", Toast.LENGTH_SHORT).show();
            settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
            return settings.getString(key, "");
        }
    }

    /**
     * Same fallback as load, with 0 for a missing key.
     */
    public static int loadInt(String key, Context context) {
        SharedPreferences settings;
        if (context != null) {
            //Load previously saved value
            settings = PreferenceManager.getDefaultSharedPreferences(context);
            return settings.getInt(key, 0);
        } else {
            Toast.makeText(MainActivity.context, "anderer Context", Toast.LENGTH_SHORT).show();
            settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
            return settings.getInt(key, 0);
        }
    }

    public static boolean isYesterday(Date date) {
        // Shifts the date forward one day and asks if that lands today: yesterday 23:00 plus 24
        // hours is today 23:00, so true.
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    public static String getFormattedDate(Date createdDate) {
        // The quoted space in the pattern is what split(" ") below relies on to cut the time off.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm");
        String date = sdf.format(createdDate);

        //noinspection RedundantIfStatement
        if (DateUtils.isToday(createdDate.getTime())) {
            // Keeps only "HH:mm", so a time from today reads "Heute 14:07".
            String time = date.split(" ")[1];
            date = "Heute " + time;
        } else if (isYesterday(createdDate)) {
            String time = date.split(" ")[1];
            date = "Gestern " + time;
        }
        return date;
    }

    /**
     * Encodes the text as an 800-pixel QR bitmap and returns null if encoding throws.
     */
    public static Bitmap getQRCode(String id) {
        QRGEncoder qrgEncoder = new QRGEncoder(id, null, "TEXT_TYPE", QR_CODE_DIMENSION);
        Bitmap bitmap = null;
        try {
            bitmap = qrgEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            Log.v(TAG, e.toString());
        }
        return bitmap;
    }

    /**
     * Shows the bitmap full size in a dialog with no title and a transparent background;
     * dismissing it does nothing more.
     */
    public static void showImage(final Context context, Bitmap bmp) {
        final Dialog imageDialog = new Dialog(context);
        //noinspection ConstantConditions
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        ImageView ivPreview = new ImageView(context);
        ivPreview.setImageBitmap(bmp);
        imageDialog.addContentView(ivPreview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageDialog.show();
    }

    /**
     * success gives RESULT_OK with an empty intent, anything else RESULT_CANCELED; the activity is
     * finished in both cases.
     */
    public static void end(boolean success, Activity activity) {
        Intent returnIntent = new Intent();
        if (success) {
            activity.setResult(Activity.RESULT_OK, returnIntent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }

    public static void setNavMenuItemThemeColors(NavigationView mNavigationView, int colorId) {
        //Setting default colors for menu item Text and Icon
        int textColor = Color.parseColor("#202020");
        int iconColor = Color.parseColor("#737373");

        // ColorStateList uses the first state that matches, so checked items take colorId ahead of
        // the other entries, and the rest take the gray defaults.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_pressed}
        };

        int[] textColors = new int[]{
                colorId,
                textColor,
                textColor,
                textColor,
                textColor
        };

        //for Menu Icons
        int[] iconColors = new int[]{
                colorId,
                iconColor,
                iconColor,
                iconColor,
                iconColor
        };

        //Finally setting the colors to the navigation menu
        ColorStateList textList = new ColorStateList(states, textColors);
        ColorStateList iconList = new ColorStateList(states, iconColors);
        mNavigationView.setItemTextColor(textList);
        mNavigationView.setItemIconTintList(iconList);
    }

    /**
     * A saved name is turned back into its constant with valueOf, which throws for a name no
     * constant has. With nothing saved, GRUEN is stored and returned, so later calls find it.
     */
    public static DesignColor getColor(Context context) {
        String colorString = load(SETTING_INDIVIDUELL, context);
        if (colorString != null && !colorString.isEmpty()) {
            return DesignColor.valueOf(colorString);
        } else {
            // set default color
            save(STANDARD_COLOR.name(), SETTING_INDIVIDUELL, context);
            return STANDARD_COLOR;
        }
    }

    public static void setNotificationColor(Activity activity, int colorId) {
        // Tints both the status bar and the navigation bar with the same color.
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);

        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(colorId);
    }
}
