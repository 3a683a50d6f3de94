/*
 * Static helpers for login screens: string key constants, "uid" request-parameter maps, Android
 * resource lookup by name, and binding account details into views. Every resource helper goes
 * through getResourceId, which asks Resources.getIdentifier in the app's own package; the color
 * and string variants then load the value. Styleable entries are found instead by reflection over
 * the app's R class. The account binders and getAccountDisplayName share one display rule: masked
 * phone first, then masked email, then nickname.
 */
package com.evdavan.sdk.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.util.TimeUtil;
import com.evdavan.sdk.util.ValidatorUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class LoginHelper {
    /**
     * These key constants are public and non-final, so any code can reassign them;
     * PlatformParams.getPlatformKey returns these same fields, so a reassignment here changes what
     * it returns.
     */
    public static String loginWay = "loginway";
    public static String loginPlatform = "loginplatform";
    public static String error = "error";
    public static String qq = "qq";
    public static String weibo = "weibo";
    public static String evdavanEmail = "laohuemail";
    public static String phone = "phone";
    public static String wanmei = "wanmei";
    public static String wechat = "wechat";
    public static String token = "token";
    public static String user = "user";
    public static String china = "china";
    public static String other = "other";
    public static String evdavan = "evdavan";
    public static String game = "game";
    public static String login = "login";

    public static String gameTag = "game";
    public static String setting = "setting";
    public static String settingRealnameFailed = "setting_realname_failed";
    public static String pay = "pay";
    public static String changePhone = "changePhone";
    public static String settingRealname = "setting_realname";

    /**
     * Same map shape the other uid builders give when no account is known: one "uid" entry holding
     * an empty string.
     */
    public static HashMap<String, String> emptyUidParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "");
        return params;
    }

    /**
     * Falls back to an empty uid when either the context or the current account is null; otherwise
     * the numeric id becomes text by string concatenation, e.g. user id 42 gives "42".
     */
    public static HashMap<String, String> uidParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (context == null || CorePlatform.getInstance().getCurrentAccount(context) == null) {
            params.put("uid", "");
        } else {
            params.put("uid", "" + CorePlatform.getInstance().getCurrentAccount(context).getUserId());
        }
        return params;
    }

    /**
     * Variant for callers that already hold an Account, so no Context or CorePlatform lookup is
     * needed; a null account gives the empty uid.
     */
    public static HashMap<String, String> uidParamsForAccount(Account account) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", account == null ? "" : ("" + account.getUserId()));
        return params;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, and this 0 is passed
     * on unchanged; getColor2 and getString2 then hand it to Resources, which throws
     * NotFoundException for it.
     */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Loads the class named by the package name plus ".R", finds the nested class whose simple
     * name equals typename (for example "styleable"), then the public field named fieldname, and
     * reads its static value with field.get(null). It returns null when nothing matches or when
     * any exception occurs, which is printed and swallowed, so it only finds fields when the R
     * class lives in a package equal to the application's package name.
     */
    public static Object getReflectField(Context context, String fieldname, String typename) {
        String classname = context.getPackageName() + ".R";
        try {
            Class<?> c = Class.forName(classname);
            Class<?>[] classes = c.getClasses();
            for (Class<?> class1 : classes) {
                if (class1.getSimpleName().equals(typename)) {
                    for (Field field : class1.getFields()) {
                        String tmp = field.getName();
                        if (tmp.equals(fieldname)) {
                            System.out.println(tmp);
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String resName) {
        return getResourceId(context, resName, "drawable");
    }

    public static int getViewId(Context context, String resName) {
        return getResourceId(context, resName, "id");
    }

    public static int getColor2(Context context, String resName) {
        int id = getResourceId(context, resName, "color");
        return context.getResources().getColor(id);
    }

    public static int getColorId(Context context, String resName) {
        return getResourceId(context, resName, "color");
    }

    public static String getString2(Context context, String resName) {
        int id = getResourceId(context, resName, "string");
        return context.getResources().getString(id);
    }

    public static int getRawId(Context context, String name) {
        return getResourceId(context, name, "raw");
    }

    /**
     * Calls the reflective lookup twice, once to test for null and once to cast, and returns -1
     * when the field is missing; it suits the int index entries of R.styleable, since an int[]
     * entry would fail the Integer cast.
     */
    public static int getStyleableInt(Context context, String name) {
        return getReflectField(context, name, "styleable") != null ? (Integer) getReflectField(context, name, "styleable") : -1;
    }

    /**
     * Suits the int[] array entries of R.styleable; returns null when the field is missing.
     */
    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) getReflectField(context, name, "styleable");
    }

    /**
     * The contact line gets the masked phone, else the masked email; with neither, region2 is
     * hidden and tv_phone2 is left as it was. Nick and uid are set in every non-null case, and
     * String.valueOf turns a null nickname into "null". A null account changes no view.
     */
    public static void bindAccountInfo(View region2, TextView tv_phone2, TextView tv_nick2, TextView tv_uid, Account account) {
        if (account != null) {
            if (!ValidatorUtil.isEmptyOrNull(account.getPhone())) {
                tv_phone2.setText(ValidatorUtil.maskAccount(account.getPhone()));
            } else if (!ValidatorUtil.isEmptyOrNull(account.getEmail())) {
                tv_phone2.setText(ValidatorUtil.maskEmail(account.getEmail()));
            } else {
                region2.setVisibility(View.GONE);
            }
            tv_nick2.setText(String.valueOf(account.getNick()));
            tv_uid.setText(String.valueOf(account.getUserId()));
        }
    }

    /**
     * Same priority as bindAccountInfo, but when neither phone nor email exists the nick view is
     * hidden and the nickname is moved into the phone view, so it is shown only once.
     */
    public static void bindNickView(TextView tv_phone, TextView tv_nick, Account account) {
        if (account != null) {
            tv_nick.setVisibility(View.VISIBLE);
            tv_nick.setText(String.valueOf(account.getNick()));
            if (!ValidatorUtil.isEmptyOrNull(account.getPhone())) {
                tv_phone.setText(ValidatorUtil.maskAccount(account.getPhone()));
            } else if (!ValidatorUtil.isEmptyOrNull(account.getEmail())) {
                tv_phone.setText(ValidatorUtil.maskEmail(account.getEmail()));
            } else {
                tv_nick.setVisibility(View.GONE);
                tv_phone.setText(String.valueOf(account.getNick()));
            }
        }
    }

    /**
     * Gives the same text the binders would show, or null for a null account.
     */
    public static String getAccountDisplayName(Account account) {
        String result = null;
        if (account != null) {
            if (!ValidatorUtil.isEmptyOrNull(account.getPhone())) {
                result = ValidatorUtil.maskAccount(account.getPhone());
            } else if (!ValidatorUtil.isEmptyOrNull(account.getEmail())) {
                result = ValidatorUtil.maskEmail(account.getEmail());
            } else {
                result = String.valueOf(account.getNick());
            }
        }
        return result;
    }

    /**
     * Without games, the stored last-login string is shown as it is, or the view is hidden when it
     * is null. With games, the largest getLastStartTime wins, starting from 0: start times 1500
     * and 1200 give 1500, which TimeUtil formats.
     */
    public static void bindLastTime(TextView tv_lastlogintime, Account account) {
        if (account != null) {
            tv_lastlogintime.setVisibility(View.VISIBLE);
            if (account.getUserGames() == null || account.getUserGames().size() <= 0) {
                if (account.getLastLoginTime() != null) {
                    tv_lastlogintime.setText(account.getLastLoginTime());
                } else {
                    tv_lastlogintime.setVisibility(View.GONE);
                    // Clears the text as well as hiding the view, so stale text does not reappear
                    // if the view is later made visible again.
                    tv_lastlogintime.setText((CharSequence) null);
                }
            } else {
                long lastTime = 0L;
                List<Game> games = account.getUserGames();
                for (Game game : games) {
                    lastTime = lastTime < game.getLastStartTime() ? game.getLastStartTime() : lastTime;
                }
                tv_lastlogintime.setText(TimeUtil.formatTime(lastTime));
            }

        }
    }

    /**
     * Codes: 13 weixin, -1 temporary, 0 evdavan (email icon when there is no phone), 1 qq, 2 sina, 3
     * pwrd. Any other code leaves the icon unchanged.
     */
    public static void setPlatformIcon(Context context, ImageView platformIcon, Account account) {
        if (account != null) {
            switch (account.getPlatform()) {
                case 13:
                    platformIcon.setImageResource(LoginHelper.getDrawableId(context, "lib_platform_tip_weixin"));
                    break;
                case -1:
                    platformIcon.setImageResource(LoginHelper.getDrawableId(context, "lib_nick_icon_temp"));
                    break;
                case 0://老虎平台
                    // A code 0 account without a phone gets the email icon, the same phone/email
                    // split PlatformParams.getPlatformKey uses for code 0.
                    if (ValidatorUtil.isEmptyOrNull(account.getPhone())) {
                        platformIcon.setImageResource(LoginHelper.getDrawableId(context, "lib_platform_tip_evdavan_email"));
                    } else {
                        platformIcon.setImageResource(LoginHelper.getDrawableId(context, "lib_platform_tip_evdavan"));
                    }
                    break;
                case 1://qq
                    platformIcon.setImageResource(LoginHelper.getDrawableId(context, "lib_platform_tip_qq"));
                    break;
                case 2://新浪， 微博
                    platformIcon.setImageResource(LoginHelper.getDrawableId(context, "lib_platform_tip_sina"));
                    break;
                case 3://wanmei
                    platformIcon.setImageResource(LoginHelper.getDrawableId(context, "lib_platform_tip_pwrd"));
                    break;
                // Unknown codes set nothing, so a reused ImageView keeps whichever icon it showed
                // before.
                default:
                    break;
            }
        }
    }
}
