package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.lite.EvdavanLoginActionLite;
import com.evdavan.sdk.lite.OnLiteLoginStateListener;
import com.evdavan.sdk.lite.params.LoginParams;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start (README): runs the manifest's launcher activity under Robolectric with the stand-in
 * server, and plays Unity's part. Each line of standard input is a public method of the activity
 * with its arguments (quote one that holds spaces), run on the main thread; or one of the words
 * of the person at the screen: screen, tap ID [N] (the N-th view of that id), type ID TEXT, back;
 * or "pay PRICE [PRODUCT]", the game's order through the OneSDK framework; or
 * "function NAME [KEY=VALUE ...]", the game's call of a channel function through the OneSDK
 * framework; "role create|enter|levelup", the game's role submits; "call CLASS.METHOD [ARG ...]",
 * the game's call of an SDK's API; "scan [TEXT]", a QR code before the scan screen's camera; or
 * "js NAME.METHOD [ARG ...]", the web page's script. After each line the main
 * looper runs, and what came back is printed: UnitySendMessage (printed by the Unity stand-in),
 * toasts, dialogs, activities started and finished; the app's log lines (level DEBUG and up)
 * are printed as they come. End of input ends the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
    /** Android's own log lines that say nothing about the app. */
    private static final List<String> FRAMEWORK_TAGS = Arrays.asList("OverlayConfig", "WindowOnBackDispatcher", "LifecycleMonitor");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toasts;
    private int dialogs;
    /** What the SDKs' calls returned (the items of a list too), for the calls that take them back. */
    private final List<Object> returned = new ArrayList<>();
    /** The real time up to which the main looper's clock has run. */
    private long clock;

    public static void main(String[] args) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("process ended")));
        Result result = new JUnitCore().run(UnityConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8") {
            @Override
            public void println(String line) {
                if (!line.startsWith("V/") && FRAMEWORK_TAGS.stream().noneMatch(tag -> line.contains("/" + tag + ":"))) {
                    super.println("log " + line);
                }
            }
        };
        System.out.println("stand-in server at " + StandIn.start().baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        Device.setUp();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            if (System.console() == null) {
                System.out.println("> " + line);
            }
            try {
                command(words(line));
            } catch (InvocationTargetException e) {
                System.out.println("threw " + e.getCause());
            } catch (Exception | LinkageError e) {
                System.out.println("error: " + e);
            }
            report();
        }
        while (!stack.isEmpty()) {
            close(stack.get(stack.size() - 1));
        }
    }

    private void command(List<String> words) throws Exception {
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        switch (name) {
            case "screen":
                for (View window : topWindows()) {
                    print(window, "");
                }
                return;
            case "tap":
                tap(find(args.get(0), args.size() > 1 ? Integer.parseInt(args.get(1)) : 1));
                return;
            case "type":
                // a field made of several views (the code entry) takes the text in its first text field
                View field = views(find(args.get(0))).stream().filter(v -> v instanceof TextView).findFirst().get();
                ((TextView) field).setText(String.join(" ", args.subList(1, args.size())));
                return;
            case "function":
                HashMap<String, Object> param = new HashMap<>();
                for (String pair : args.subList(1, args.size())) {
                    String[] kv = pair.split("=", 2);
                    param.put(kv[0], kv[1].matches("true|false") ? (Object) Boolean.valueOf(kv[1]) : kv[1]);
                }
                OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction(args.get(0),
                        param.isEmpty() ? null : new OneSDKParam(param),
                        (code, data) -> System.out.println("function " + args.get(0) + " answered " + code + " " + data));
                return;
            case "back":
                View root = topWindow();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "pay":
                // the game's order through the OneSDK framework: pay PRICE [PRODUCT]
                String product = args.size() > 1 ? args.get(1) : "gems";
                OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkPay(new OneSDKOrderParams("G" + System.currentTimeMillis(),
                        Integer.parseInt(args.get(0)), 1, "R0010", product, product, product, 1, ""),
                        (code, data) -> System.out.println("pay answered " + code + " " + data));
                return;
            case "role": // the game submits its role through the OneSDK framework: role create|enter|levelup
                role(args.get(0));
                return;
            case "scan": // the camera of the scan screen sees a QR code: scan [TEXT] (none: a PC's new login code)
                scan(args);
                return;
            case "js": // the page's script calls the interface that the page on the screen registered: js NAME.METHOD [ARG ...]
                script(args);
                return;
            case "call": // the game calls a public method of an SDK's API: call CLASS.METHOD [ARG ...]
                call(args);
                return;
            case "web": // where a link or form of the web page on the screen goes (README)
                WebPage.go(page(), args.get(0));
                return;
            case "wait": // the person waits SECONDS, the app running meanwhile (a QR code's polls), its clock once along
                for (long end = System.currentTimeMillis() + 1000 * Long.parseLong(args.get(0)); System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                    catchUp();
                }
                return;
            default:
        }
        Activity activity = stack.get(0).get();
        for (Method method : activity.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = value(types[i], args.get(i));
                }
                Object returned = method.invoke(activity, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("returned " + returned);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no public method " + name + " with " + args.size() + " arguments");
    }

    /** The activity's own role (as SetUserInfo fills it) submitted through the OneSDK framework: create, enter or levelup. */
    private void role(String step) {
        UnityPlayerActivity game = (UnityPlayerActivity) stack.get(0).get();
        game.SetUserInfo();
        OneSDKUserInfo userInfo = ReflectionHelpers.getField(game, "userInfo");
        IOneSDKAPICallback.ICompleteCallback done = () -> System.out.println("role " + step + " completed");
        if (step.equals("create")) {
            OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitCreateRole(userInfo, done);
        } else if (step.equals("enter")) {
            OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitEnterServer(userInfo, done);
        } else if (step.equals("levelup")) {
            OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitLevelUp(userInfo, done);
        } else {
            throw new IllegalArgumentException("role create, enter or levelup");
        }
    }

    /**
     * The camera of the scan screen reads a QR code, the text given or else the login code that a PC game asks the
     * stand-in server for (which prints it): its decoder hands the text to the screen's callback.
     */
    private static void scan(List<String> text) {
        DecoratedBarcodeView camera = (DecoratedBarcodeView) views(topWindow()).stream().filter(v -> v instanceof DecoratedBarcodeView)
                .findFirst().orElseThrow(() -> new IllegalStateException("no camera on the top window"));
        String code = text.isEmpty() ? OtherDevice.get("/qrLogin/generateQR?bid=PCGame&appId=2").getAsJsonObject("data").get("qrToken").getAsString()
                : String.join(" ", text);
        BarcodeCallback decoder = ReflectionHelpers.getField(camera.getBarcodeView(), "callback");
        decoder.barcodeResult(new BarcodeResult(new com.google.zxing.Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    /** The script of the page on the screen calls a method of the JavaScript interface that the page registered. */
    private void script(List<String> args) throws Exception {
        String[] name = args.get(0).split("\\.", 2);
        Object bridge = shadowOf(page()).getJavascriptInterface(name[0]);
        if (bridge == null) {
            throw new IllegalArgumentException("the page registered no interface " + name[0]);
        }
        invoke(bridge, name[1], args.subList(1, args.size()));
    }

    /** The web page on the top window. */
    private static WebView page() {
        return (WebView) views(topWindow()).stream().filter(v -> v instanceof WebView).findFirst()
                .orElseThrow(() -> new IllegalStateException("no web page on the top window"));
    }

    /** The game calls a public method of an SDK's API, the API being its enum constant or getInstance(). */
    private void call(List<String> args) throws Exception {
        int dot = args.get(0).lastIndexOf('.');
        Class<?> api = Class.forName(args.get(0).substring(0, dot));
        Object target = api.isEnum() ? api.getEnumConstants()[0] : api.getMethod("getInstance").invoke(null);
        invoke(target, args.get(0).substring(dot + 1), args.subList(1, args.size()));
    }

    /**
     * Calls the public method of that name (the one that takes as many arguments, where there are several) and prints
     * what it returns. A Context or Activity parameter gets the activity on top, a listener one that prints what it
     * hears; the others take the arguments in turn (see argument).
     */
    private void invoke(Object target, String name, List<String> args) throws Exception {
        Method found = null;
        for (Method method : target.getClass().getMethods()) {
            long taken = Arrays.stream(method.getParameterTypes()).filter(t -> !t.isInterface() && !t.isInstance(top())).count();
            if (method.getName().equals(name) && (found == null || taken == args.size())) {
                found = method;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no public method " + name + " of " + target.getClass().getName());
        }
        Iterator<String> in = args.iterator();
        Object[] values = new Object[found.getParameterCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = argument(found.getParameterTypes()[i], in);
        }
        found.setAccessible(true);
        Object result = found.invoke(target, values);
        if (found.getReturnType() != void.class) {
            returned.add(result);
            if (result instanceof List) {
                returned.addAll((List<?>) result);
            }
            System.out.println("returned " + new Gson().toJson(result));
        }
    }

    /**
     * A parameter's value: the activity on top, a listener that prints each call it hears, or the next argument as a
     * number, text or constant; a lite login action is built around the login parameters that the arguments make.
     * Another object is made from an argument that names its class, its public fields set from the FIELD=VALUE
     * arguments that follow; any other argument gives the last one of its kind that a call returned.
     */
    private Object argument(Class<?> type, Iterator<String> in) throws Exception {
        if (type.isInstance(top())) {
            return top();
        } else if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, values) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == values[0] : method.getName().equals("hashCode") ? 0 : type.getName();
                }
                System.out.println(type.getSimpleName() + "." + method.getName() + " " + (values == null ? "" : new Gson().toJson(values)));
                return method.getReturnType() == boolean.class ? false : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null;
            });
        } else if (type == EvdavanLoginActionLite.class) {
            return new EvdavanLoginActionLite.Builder().setLoginParams((LoginParams) argument(LoginParams.class, in))
                    .setShowLoading(true).setOnLiteLoginStateListener((OnLiteLoginStateListener) argument(OnLiteLoginStateListener.class, in)).build();
        }
        String text = in.next();
        if (type.isEnum()) {
            return Enum.valueOf(type.asSubclass(Enum.class), text);
        } else if (type.isPrimitive() || type == String.class) {
            return value(type, text);
        } else if (text.matches("[a-z][\\w.]*\\.[A-Z]\\w*")) {
            Object made = Class.forName(text).getConstructor().newInstance();
            while (in.hasNext()) {
                String[] field = in.next().split("=", 2);
                Field f = made.getClass().getField(field[0]);
                f.set(made, argument(f.getType(), Collections.singletonList(field[1]).iterator()));
            }
            return made;
        }
        for (int i = returned.size() - 1; i >= 0; i--) {
            if (type.isInstance(returned.get(i))) {
                return returned.get(i);
            }
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " returned yet");
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        }
        return text;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }

    /**
     * Lets the main looper run, its clock following real time (also the time spent waiting for the
     * next line: the float window's tips come a minute after it shows), until it and the app's
     * background requests (AsyncTask's pool) have been quiet for half a second.
     */
    private void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        catchUp();
        long end = System.currentTimeMillis() + 10_000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            boolean busy = !looper.isIdle() || requests.getActiveCount() > 0;
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            quiet = busy ? 0 : quiet + 1;
        }
        clock = System.currentTimeMillis();
    }

    /** Runs the main looper's clock on to real time (from the first settle on). */
    private void catchUp() {
        long now = System.currentTimeMillis();
        if (clock > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        }
        clock = now;
    }

    private void report() throws Exception {
        settle();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            StringBuilder text = new StringBuilder("dialog:");
            for (View v : views(shown.get(dialogs).getWindow().getDecorView())) {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    String t = ((TextView) v).getText().toString();
                    text.append(v instanceof Button ? " [" + t + "]" : " " + t);
                }
            }
            System.out.println(text);
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started);
            launch(started);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(stack.get(i));
            }
        }
    }

    /** Starts an activity of the app on top of the others; one that the app does not hold is only reported. */
    private void launch(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return;
        }
        // an alias (WeChat answers the app at <package>.wxapi.WXEntryActivity) starts its target
        String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
        settle();
    }

    private void close(ActivityController<? extends Activity> controller) throws InterruptedException {
        boolean top = stack.get(stack.size() - 1) == controller;
        stack.remove(controller);
        if (top) {
            controller.pause();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            controller.stop();
        }
        controller.destroy();
        System.out.println("activity finished: " + controller.get().getClass().getName());
        settle();
    }

    private static View topWindow() {
        List<View> windows = topWindows();
        return windows.get(windows.size() - 1);
    }

    /** The top window that is not a panel, then the panels shown over it (the float window's), bottom first. */
    private static List<View> topWindows() {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<View> windows = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).isShown()) {
                windows.add(0, roots.get(i));
                if (((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                    return windows;
                }
            }
        }
        throw new IllegalStateException("no window shown");
    }

    /** The root and its visible views (a dismissed dialog's too, to print what it said), but for fragments lying under another. */
    public static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    if (group.getChildAt(c).getVisibility() == View.VISIBLE && !covered(group, c)) {
                        all.add(group.getChildAt(c));
                    }
                }
            }
        }
        return all;
    }

    /** Whether the c-th view of the group is a fragment's, and a fragment added later lies over it in the same group. */
    private static boolean covered(ViewGroup group, int c) {
        Context context = group.getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        List<View> fragments = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
            fragments.add(fragment.getView());
        }
        for (int above = c + 1; above < group.getChildCount(); above++) {
            if (fragments.contains(group.getChildAt(c)) && fragments.contains(group.getChildAt(above))
                    && group.getChildAt(above).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The view of that id name on the top windows, or else the one that shows that text. */
    private static View find(String idName) {
        return find(idName, 1);
    }

    /** The n-th view (from 1) with that id name on the top windows (as in a list whose rows repeat their ids), or else the one that shows that text. */
    private static View find(String idName, int n) {
        List<View> shown = new ArrayList<>();
        for (View window : topWindows()) {
            shown.addAll(views(window));
        }
        for (View v : shown) {
            if (idName.equals(idName(v)) && --n == 0) {
                return v;
            }
        }
        for (View v : shown) {
            if (v instanceof TextView && idName.contentEquals(((TextView) v).getText().toString().trim())) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " (id or text) on the top window");
    }

    /**
     * Clicks the view; a view in a list's row that has no click of its own picks that row, and one that has no click
     * of its own nor inside it clicks the clickable view around it, as a finger does.
     */
    private static void tap(View v) {
        View around = v;
        for (; !around.hasOnClickListeners() && around.getParent() instanceof View; around = (View) around.getParent()) {
            if (around.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) around.getParent();
                int position = list.getPositionForView(around);
                list.performItemClick(around, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // a finger on a container lands on the clickable view inside it
        View target = views(v).stream().filter(View::hasOnClickListeners).findFirst().orElse(around.hasOnClickListeners() ? around : v);
        if (!target.performClick()) {
            // a finger on the view's place: one that takes touches, not clicks (the float window's ball), takes it
            int[] at = new int[2];
            target.getLocationInWindow(at);
            float x = at[0] + target.getWidth() / 2f;
            float y = at[1] + target.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The views that have an id or text, or are the app's own classes, indented by depth. */
    private static void print(View v, String indent) {
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
        String type = v.getClass().getName();
        boolean own = !type.startsWith("android.") && !type.startsWith("com.android.");
        if (id != null || (text != null && text.length() > 0) || own) {
            System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " id=" + id)
                    + (text == null ? "" : " text=\"" + text + "\""));
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int c = 0; c < group.getChildCount(); c++) {
                if (group.getChildAt(c).isShown() && !covered(group, c)) {
                    print(group.getChildAt(c), indent);
                }
            }
        }
    }
}
