/*
 * Runs the app as a stack of Robolectric activity controllers, the front screen at the head, and
 * feeds it the same input a user would give: clicks, touch drags over the board, menu choices and
 * back presses. Each action ends in waitIdle, which alternates between the main looper and a
 * marker on AsyncTask's serial executor, so that HAL's background work and the UI updates it posts
 * are finished before anything is checked. Under JUnit, run replays an actions file and report
 * prints the screen after each step; the game tests instead call start, act or perform and read
 * the results through front, texts and find.
 */
package ts.zac.br.dm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app at MainActivity under Robolectric and plays the actions of the file given as
 * -Dactions=FILE, one a line, as a user would: "click ID", "drag x,y x,y ...", "menu TITLE",
 * "back", "shot FILE.png". After each it waits until the app is idle and prints what is shown.
 * The tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Driver {

    /** CheckersView.BORDER, the board's margin in pixels. */
    private static final int BORDER = 5;
    /**
     * Controllers of the open screens; push on launch, pop on back.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * How many MOVE log lines report has printed already, so each line is printed once.
     */
    private int logsSeen;
    /** The address of the last link opened outside the app. */
    public String opened;

    /**
     * Replays a file of actions; the test fails when no file is named.
     */
    @Test
    public void run() throws Exception {
        String file = System.getProperty("actions");
        if (file == null)
            throw new IllegalArgumentException("name the actions file with -Dactions=FILE");
        start();
        report("start");
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            act(line);
            report(line);
        }
    }

    public void start() {
        open(new Intent(Intent.ACTION_MAIN).setClass(
                RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public Activity front() {
        return screens.peek().get();
    }

    public void act(String line) throws Exception {
        perform(line);
        waitIdle();
    }

    /** Does one action without waiting for the app. */
    public void perform(String line) throws Exception {
        // Splits into the verb and the rest; "drag 2,5 3,4" gives "drag" and "2,5 3,4".
        String[] w = line.split("\\s+", 2);
        switch (w[0]) {
            case "click":
                // Looks the view up by resource name, then follows any activity the click started.
                front().findViewById(id(w[1])).performClick();
                follow();
                break;
            case "drag":
                drag(w[1].split("\\s+"));
                break;
            case "menu":
                menu(w[1]);
                break;
            case "back":
                back();
                break;
            case "shot":
                shot(w[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + line);
        }
    }

    /**
     * Resolves a name such as button_1 to the app's id, or 0 when no such id exists.
     */
    private int id(String name) {
        return front().getResources().getIdentifier(name, "id", front().getPackageName());
    }

    /** Opens the activity that the front one started, if it started one of the app's. */
    private void follow() {
        Intent next = shadowOf(front()).getNextStartedActivity();
        if (next == null)
            return;
        // An intent with no component, such as a view intent for a store address, is only recorded
        // in opened, since no screen of the app handles it.
        if (next.getComponent() == null) {
            opened = String.valueOf(next.getData());
            System.out.println("opens " + opened);
            return;
        }
        // The screen being left is paused and stopped before the new one is built on top.
        screens.peek().pause().stop();
        open(next);
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> c =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new screen through create, start and resume.
            screens.push(Robolectric.buildActivity(c, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        waitIdle();
    }

    private void back() {
        // Back may leave the screen open; only a finishing screen is taken off the stack.
        front().onBackPressed();
        if (!front().isFinishing())
            return;
        ActivityController<? extends Activity> top = screens.pop();
        // The closing screen pauses first, so CheckersActivity.onPause saves the game before the
        // main menu comes back.
        top.pause();
        if (!screens.isEmpty())
            screens.peek().restart().resume();
        // The closing screen is stopped and destroyed only after the screen beneath has resumed.
        top.stop().destroy();
    }

    /** A finger pressed on the first cell, moved over each cell in turn and lifted on the last. */
    private void drag(String[] cells) {
        View board = find(front().getWindow().getDecorView(), CheckersView.class);
        // The cells are square, sized by the shorter side; on an 810 by 810 board a cell is (810 -
        // 10) / 8 = 100 pixels, and cell 2,5 has its centre at (255, 555).
        int cellSize = Math.min((board.getWidth() - 2 * BORDER) / 8, (board.getHeight() - 2 * BORDER) / 8);
        long t = SystemClock.uptimeMillis();
        // Step -1 presses on the first cell, each step from 0 on moves over cell i, and the last
        // step lifts on the last cell; the clamped index reuses the end cells for the press and
        // the lift.
        for (int i = -1; i <= cells.length; i++) {
            String[] xy = cells[Math.max(0, Math.min(i, cells.length - 1))].split(",");
            float px = BORDER + Integer.parseInt(xy[0]) * cellSize + cellSize / 2f;
            float py = BORDER + Integer.parseInt(xy[1]) * cellSize + cellSize / 2f;
            int action = i < 0 ? MotionEvent.ACTION_DOWN
                    : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Every event carries the same time, so the drag reaches the board in one instant.
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, action, px, py, 0));
        }
    }

    private void menu(String title) {
        // The menu is built afresh from onCreateOptionsMenu, so titles such as "Level 3" match
        // what the screen adds.
        RoboMenu menu = new RoboMenu(front());
        front().onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                // Dispatching as the options panel sends the item on to onOptionsItemSelected.
                front().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        // A title that no item has stops the run.
        throw new IllegalArgumentException("no menu item " + title);
    }

    private void shot(String file) throws Exception {
        View decor = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole window, banner and texts included, into the bitmap saved as a PNG.
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs the main looper until the AsyncTasks (HAL's search, the delayed redraw) are done and
     * nothing is left to do on the UI thread, for at most two minutes. The app runs its tasks on
     * AsyncTask's serial executor, so a marker queued there runs once those before it are done.
     */
    public static void waitIdle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Two minutes from now is the deadline for the whole wait.
        long end = System.currentTimeMillis() + 120_000;
        do {
            // Runs what is queued on the UI thread, which may hand new work to the executor.
            main.runToEndOfTasks();
            CountDownLatch done = new CountDownLatch(1);
            // The marker runs only after every task queued before it, HAL's search among them.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                // The await has only the time left before the deadline; if it runs out, the loop
                // stops.
                if (!done.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS))
                    break;
            } catch (InterruptedException e) {
                break;
            }
        } while (!main.isIdle() || !main.getNextScheduledTaskTime().isZero());
        // A timeout from the await or from the loop itself ends here as a failure.
        if (System.currentTimeMillis() >= end)
            throw new IllegalStateException("the app did not become idle in two minutes");
    }

    /** The texts shown on the front screen. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Only the activity's content is searched, not the window's decor.
        collect(front().findViewById(android.R.id.content), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view and all its children add nothing.
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }

    static <T> T find(View v, Class<T> type) {
        // Depth first: returns the first view of the type, or null when none is found.
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private void report(String action) {
        System.out.println("== " + action);
        if (screens.isEmpty()) {
            System.out.println("screen: none, the app has closed");
            return;
        }
        System.out.println("screen: " + front().getClass().getSimpleName());
        System.out.println("texts: " + texts());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that is showing is printed and then dismissed, so it is not reported again
        // after the next action.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
            dialog.dismiss();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MOVE");
        // Prints only the MOVE lines logged since the previous report.
        for (; logsSeen < logs.size(); logsSeen++)
            System.out.println("MOVE " + logs.get(logsSeen).msg);
    }
}
