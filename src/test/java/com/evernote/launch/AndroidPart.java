/*
 * Carries out one scripted step at a time against Screens. run splits the step into words with
 * split, then dispatches on the first word. Intent steps go through intent, which builds the
 * Intent, and then choose, which settles chooser ambiguity, before Screens starts the result.
 * Widget, select, query and file steps use the Android framework and Robolectric shadows directly,
 * then hand back to Screens to broadcast, settle or follow. The only state shared across steps is
 * the static widgetIds counter, so widget ids keep rising for the whole run.
 */
package com.evernote.launch;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import javax.imageio.ImageIO;

/**
 * Plays Android's part for one step of {@code -Dsteps="step ; step ; ..."}, as the system or the user would, and
 * lets {@link Screens} follow and print what results. Steps (values with spaces in double quotes, {@code \"} for a
 * quote in a value):
 * <ul>
 * <li>{@code intent [action=A] [data=URI] [type=T] [category=C]... [component=CLASS] [flags=N]
 *     [extra:KEY[:int|long|bool]=VALUE]... [file=NAME]}: starts the activity that the intent names or that the
 *     manifest's filters resolve it to (from a chooser, the user picks this app). {@code file=NAME} first writes a file NAME (an image for .png/.jpg, else text)
 *     to the device's Download folder, as another app would, and puts its URI in EXTRA_STREAM.</li>
 * <li>{@code broadcast action=A [component=CLASS] [extra:...]...}: sends a broadcast as the system does, to the
 *     receivers that the manifest declares; an APPWIDGET_UPDATE to a widget provider carries the ids of its placed
 *     widgets.</li>
 * <li>{@code widget PROVIDER-CLASS}: places a widget on the home screen: the system binds it and sends the provider
 *     its update, the home screen opens the widget's settings screen if its provider info names one.</li>
 * <li>{@code query content://AUTHORITY/PATH}: queries a content provider and prints its rows.</li>
 * <li>{@code tap ID-OR-TEXT}, {@code type ID-OR-HINT TEXT}, {@code back}: what the user does on the top window.</li>
 * <li>{@code select ID-OR-TEXT ITEM}: picks ITEM from a spinner, or from the popup list or dropdown that a view opens,
 *     found by id, text or content description (the first shown one that is enabled): the user taps it, then the row showing ITEM in the
 *     list that opens; in a list on the screen, the row is tapped directly.</li>
 * <li>{@code tapnotification N-OR-TITLE}: taps a posted notification (its content intent is sent).</li>
 * <li>{@code wait SECONDS}: lets the app run, then follows.</li>
 * </ul>
 */
public final class AndroidPart {

    private AndroidPart() {
    }

    /**
     * The verb is removed first, so rest is the first argument. For example, "type title \"My
     * note\"" calls type("title", "My note"). A missing second argument becomes an empty string.
     */
    public static void run(Screens screens, String step) throws Exception {
        List<String> words = split(step);
        String verb = words.remove(0);
        String rest = words.isEmpty() ? "" : words.get(0);
        switch (verb) {
            case "intent":
                screens.start(choose(screens.context(), intent(screens.context(), words)));
                break;
            case "broadcast":
                screens.broadcast(intent(screens.context(), words));
                break;
            case "widget":
                placeWidget(screens, rest);
                break;
            case "query":
                query(screens.context(), Uri.parse(rest));
                break;
            case "tap":
                screens.tap(rest);
                break;
            case "type":
                screens.type(rest, words.size() > 1 ? words.get(1) : "");
                screens.follow();
                break;
            case "select":
                select(screens, rest, words.size() > 1 ? words.get(1) : "");
                break;
            case "back":
                screens.back();
                break;
            case "tapnotification":
                screens.tapNotification(rest);
                break;
            case "wait":
                // settle takes four units per second, and the cast truncates: "wait 2.5" gives
                // settle(10), and "wait 0.1" gives settle(0).
                screens.settle((int) (Double.parseDouble(rest) * 4));
                screens.follow();
                break;
            default:
                System.out.println("== Unknown step: " + step);
        }
    }

    /** Builds the intent a step describes. */
    private static Intent intent(Context context, List<String> words) throws IOException {
        Intent intent = new Intent();
        String type = null;
        Uri data = null;
        for (String word : words) {
            int eq = word.indexOf('=');
            String key = eq < 0 ? word : word.substring(0, eq);
            String value = eq < 0 ? "" : word.substring(eq + 1);
            if (key.equals("action")) {
                intent.setAction(value);
            } else if (key.equals("data")) {
                data = Uri.parse(value);
            } else if (key.equals("type")) {
                type = value;
            } else if (key.equals("category")) {
                intent.addCategory(value);
            } else if (key.equals("component")) {
                intent.setComponent(new ComponentName(context.getPackageName(), value));
            } else if (key.equals("flags")) {
                // Integer.decode also takes hex, so flags=0x10000000 works as well as the decimal
                // form.
                intent.addFlags(Integer.decode(value));
            } else if (key.equals("file")) {
                // The file is written first, and its file URI travels in EXTRA_STREAM with a read
                // grant, as a sharing app would send it.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(makeFile(value)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (key.startsWith("extra:")) {
                // The "extra:" prefix, six characters, is stripped; putExtra then reads any type
                // suffix from what remains.
                putExtra(intent, key.substring(6), value);
            } else {
                System.out.println("== Ignored: " + word);
            }
        }
        if (data != null && type != null) {
            intent.setDataAndType(data, type);
        } else if (data != null) {
            intent.setData(data);
        } else if (type != null) {
            intent.setType(type);
        }
        // An explicit APPWIDGET_UPDATE without ids gets the ids of that provider's placed widgets,
        // which placeWidget recorded in the shadow manager.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && intent.getComponent() != null
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    AppWidgetManager.getInstance(context).getAppWidgetIds(intent.getComponent()));
        }
        // as Instrumentation.execStartActivity does for SEND: streams and text travel as ClipData too
        intent.migrateExtraStreamToClipData(context);
        return intent;
    }

    /**
     * When several apps answer an intent, Android asks the user which one; the user picks this app (the first of its
     * activities that answer).
     */
    private static Intent choose(Context context, Intent intent) {
        // An explicit component needs no choice, and with zero or one answer there is nothing to
        // choose, so the intent comes back unchanged.
        if (intent.getComponent() != null) {
            return intent;
        }
        List<ResolveInfo> answers = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (answers.size() < 2) {
            return intent;
        }
        ComponentName own = null;
        StringBuilder names = new StringBuilder();
        for (ResolveInfo answer : answers) {
            names.append(names.length() == 0 ? "" : ", ").append(answer.activityInfo.name);
            // Only the first answer from this app's package is kept; if no answer belongs to this
            // app, the intent stays implicit and only the names are printed.
            if (own == null && context.getPackageName().equals(answer.activityInfo.packageName)) {
                own = new ComponentName(answer.activityInfo.packageName, answer.activityInfo.name);
            }
        }
        System.out.println("== Chooser: " + names + (own != null ? "; the user picks " + own.getClassName() : ""));
        return own == null ? intent : intent.setComponent(own);
    }

    private static void putExtra(Intent intent, String key, String value) {
        // The type comes after the last colon, so extra:count:int=5 stores int 5 under "count". A
        // key with no colon, or with an unknown suffix, is stored as a String under the whole key,
        // colon included.
        int colon = key.lastIndexOf(':');
        String kind = colon < 0 ? "" : key.substring(colon + 1);
        String name = colon < 0 ? key : key.substring(0, colon);
        switch (kind) {
            case "int":
                intent.putExtra(name, Integer.parseInt(value));
                break;
            case "long":
                intent.putExtra(name, Long.parseLong(value));
                break;
            case "bool":
                intent.putExtra(name, Boolean.parseBoolean(value));
                break;
            default:
                intent.putExtra(key, value);
        }
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int HOST_ID = 1024;
    /**
     * Counts allocated widget ids for the whole run; each placement pre-increments it, so ids go
     * 1, 2, 3 and are never reused.
     */
    private static int widgetIds;

    /** Places a widget of a provider as a home screen does, with the provider info that its manifest entry names. */
    private static void placeWidget(Screens screens, String provider) throws Exception {
        Context context = screens.context();
        ComponentName component = new ComponentName(context.getPackageName(), provider);
        ActivityInfo receiver = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        // getInt gives 0 when the provider meta-data entry is missing, so 0 means no provider
        // info, the same as absent meta-data.
        int xml = receiver.metaData == null ? 0 : receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        if (xml == 0) {
            System.out.println("== " + provider + " is no widget provider");
            return;
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        try (XmlResourceParser parser = context.getResources().getXml(xml)) {
            while (parser.next() != XmlPullParser.START_TAG) {
                // skip to the appwidget-provider element
            }
            // initialLayout and configure are read from the root element's attributes; a configure
            // class name is taken as relative to this app's package.
            info.initialLayout = parser.getAttributeResourceValue(ANDROID_NS, "initialLayout", 0);
            String configure = parser.getAttributeValue(ANDROID_NS, "configure");
            if (configure != null) {
                info.configure = new ComponentName(context.getPackageName(), configure);
            }
        } catch (XmlPullParserException e) {
            System.out.println("== Bad provider info for " + provider + ": " + e);
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // This must be read before the new widget is bound; the first widget of a provider makes
        // the system send APPWIDGET_ENABLED before the update.
        boolean first = manager.getAppWidgetIds(component).length == 0;
        AppWidgetHost host = new AppWidgetHost(context, HOST_ID);
        // The Robolectric host shadow is told which id to hand out next, so allocateAppWidgetId
        // returns the counter's value.
        shadowOf(host).setAppWidgetIdToAllocate(++widgetIds);
        int id = host.allocateAppWidgetId();
        // Binding the widget in the manager shadow makes later getAppWidgetIds calls for this
        // provider include it, so the next placement is not first.
        shadowOf(manager).addBoundWidget(id, info);
        screens.addWidget(id);
        System.out.println("== Widget " + id + " placed: " + provider);
        if (first) {
            screens.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(component));
        }
        screens.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The settings screen starts only after the update broadcast, and receives the new id in
        // EXTRA_APPWIDGET_ID.
        if (info.configure != null) {
            screens.start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        }
    }

    /**
     * Picks an item as the user does. A spinner, or a view that opens a popup list (dropdown, popup menu, list dialog),
     * is tapped, and in the list that opens the row showing the item is tapped: the list hands the tap to its item
     * listener, as Android does (a spinner's popup then selects the position). A list on the screen gets the row's tap.
     */
    private static void select(Screens screens, String idOrText, String item) throws InterruptedException {
        View view = findEnabled(screens.topWindow(), screens.context(), idOrText);
        if (view == null) {
            System.out.println("== Nothing to select from: \"" + idOrText + "\"");
            return;
        }
        // A match that is a row inside a list picks that list, which makes its row directly
        // tappable.
        AdapterView<?> list = view instanceof AdapterView ? (AdapterView<?>) view
                : view.getParent() instanceof AdapterView ? (AdapterView<?>) view.getParent() : null;
        if (list == null || list instanceof AbsSpinner) {
            View opener = list != null ? list : view;
            // The snapshot uses identity, not equals, so a window that opens after the tap is told
            // apart from the windows already open.
            Set<View> before = Collections.newSetFromMap(new IdentityHashMap<>());
            before.addAll(WindowManagerGlobal.getInstance().getWindowViews());
            System.out.println("== Tapping \"" + idOrText + "\"");
            try {
                opener.performClick();
            } catch (RuntimeException | LinkageError e) {
                // on a device this ends the app's process; here it is printed and the run goes on
                System.out.println("== Uncaught on the main thread: " + e);
                e.printStackTrace(System.out);
            }
            // The popup or dialog is posted, so the app gets time to show it before the windows
            // are compared.
            screens.settle(4);
            list = null;
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            // Windows are scanned from the newest, and only windows missing from the snapshot
            // count, so a list that was already on screen is never taken for the popup.
            for (int i = windows.size() - 1; i >= 0 && list == null; i--) {
                if (!before.contains(windows.get(i))) {
                    list = findList(windows.get(i));
                }
            }
            if (list == null) {
                System.out.println("== No list opened");
                screens.follow();
                return;
            }
        }
        Adapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        int position = -1;
        View row = null;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // On-screen rows come from the list's children, offset by the first visible position.
            // A row outside that range gives null and is built through the adapter instead,
            // detached from the list.
            View child = list.getChildAt(i - list.getFirstVisiblePosition());
            View candidate = child != null ? child : adapter.getView(i, null, list);
            String texts = texts(candidate);
            shown.append(i == 0 ? "" : " | ").append(texts);
            // A row matches if its text equals the item, or starts with the item and " / " (a row
            // showing "Work / 3 notes" matches "Work"), or if the adapter item's string equals it.
            // The first match wins.
            if (position < 0 && (texts.equals(item) || texts.startsWith(item + " / ")
                    || item.equals(String.valueOf(adapter.getItem(i))))) {
                position = i;
                row = candidate;
            }
        }
        System.out.println("== List " + list.getClass().getSimpleName() + ": " + shown);
        // A row the adapter reports as disabled cannot be tapped by a user, so it is refused the
        // same way as a missing row.
        if (position < 0 || (adapter instanceof ListAdapter && !((ListAdapter) adapter).isEnabled(position))) {
            System.out.println("== " + (position < 0 ? "No row" : "Row not enabled") + ": \"" + item + "\"");
            screens.follow();
            return;
        }
        System.out.println("== Selecting \"" + item + "\"");
        try {
            // performItemClick hands the row, position and id to the list's item click listener,
            // as a real tap on the row would.
            list.performItemClick(row, position, adapter.getItemId(position));
        } catch (RuntimeException | LinkageError e) {
            // on a device this ends the app's process; here it is printed and the run goes on
            System.out.println("== Uncaught on the main thread: " + e);
            e.printStackTrace(System.out);
        }
        screens.follow();
    }

    /**
     * The first shown and enabled view under root whose id name, text, hint or content description (what an icon
     * button such as "More options" is known by) is the given one; the user can't use a disabled one.
     */
    private static View findEnabled(View root, Context context, String idOrText) {
        if (root == null) {
            return null;
        }
        // getIdentifier gives 0 when the text is no id name in this app, and collect then matches
        // by text only.
        int id = context.getResources().getIdentifier(idOrText, "id", context.getPackageName());
        List<View> found = new ArrayList<>();
        collect(root, id, idOrText, found);
        for (View view : found) {
            if (view.isEnabled()) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, int id, String text, List<View> found) {
        // isShown also covers hidden ancestors, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Matches on id, content description, text or hint. The search is depth first with a
        // parent before its children, so found keeps screen-tree order.
        if ((id != 0 && view.getId() == id) || (view.getContentDescription() != null && text.contentEquals(view.getContentDescription()))
                || (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || (((TextView) view).getHint() != null && text.contentEquals(((TextView) view).getHint()))))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }

    /** The first list shown in a window. */
    private static AdapterView<?> findList(View view) {
        // The search is depth first and stops at the first shown AdapterView, so an outer list
        // wins over any nested one.
        if (view instanceof AdapterView && view.isShown()) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The texts that a row shows, joined by " / ". */
    private static String texts(View view) {
        // Invisible and gone views add nothing, so hidden labels never take part in matching.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String own = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                // Empty parts are skipped while joining, so a TextView "A", an ImageView and a
                // TextView "B" give "A / B".
                own = child.isEmpty() ? own : own.isEmpty() ? child : own + " / " + child;
            }
        }
        return own;
    }

    /** Writes a file as another app on the device would: a small picture for .png/.jpg names, else some text. */
    private static File makeFile(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is not checked; an existing file of the same name is overwritten.
        dir.mkdirs();
        File file = new File(dir, name);
        String lower = name.toLowerCase();
        try (OutputStream out = new FileOutputStream(file)) {
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 160, 120);
                g.setColor(Color.BLUE);
                g.fillOval(40, 20, 80, 80);
                g.dispose();
                // The image is 160 by 120, white with a blue circle. ".jpeg" names are encoded as
                // "jpg", since the writer takes only "png" or "jpg" here.
                ImageIO.write(image, lower.endsWith(".png") ? "png" : "jpg", out);
            } else {
                out.write(("A file named " + name + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        System.out.println("== Made " + file + " (" + file.length() + " bytes)");
        return file;
    }

    /** Queries a provider as another app would and prints the rows. */
    private static void query(Context context, Uri uri) {
        // A null projection, selection and sort ask for all columns and rows. try-with-resources
        // skips close on a null cursor, so the null check inside is enough.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null) {
                System.out.println("== Query " + uri + ": no cursor");
                return;
            }
            System.out.println("== Query " + uri + ": " + cursor.getCount() + " rows, columns "
                    + String.join(", ", cursor.getColumnNames()));
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder("  ");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Blob cells print as a placeholder instead of being read as strings; all
                    // other types are printed through getString.
                    row.append(i == 0 ? "" : " | ").append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB
                            ? "<blob>" : cursor.getString(i));
                }
                System.out.println(row);
            }
        } catch (RuntimeException e) {
            System.out.println("== Query " + uri + " failed: " + e);
        }
    }

    /** Splits a step into words; double quotes hold spaces (also inside key="value"), \" is a quote itself. */
    static List<String> split(String step) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < step.length(); i++) {
            char c = step.charAt(i);
            // A backslash takes the next character literally, quote or not. A backslash at the
            // very end has no next character and is kept as itself.
            if (c == '\\' && i + 1 < step.length()) {
                word.append(step.charAt(++i));
                any = true;
            } else if (c == '"') {
                // Quotes toggle the quoted state and are dropped, but they still count as content:
                // "\"\"" yields one empty word, and extra:t="a b" yields the word extra:t=a b.
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                // Runs of unquoted spaces add no empty words, because any is only set once a
                // character or a quote has been seen.
                if (any) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(word.toString());
        }
        return words;
    }
}
