/*
 * Checks the main menu through Driver: which screen each button opens, the play counters it stores
 * in Global_prefs, and when the stars view is shown and which address it opens. The counters start
 * from empty preferences in each test, so every expected value follows from the single start or
 * click the test makes.
 */
package ts.zac.br.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Driver d = new Driver();
    private final SharedPreferences gp =
            RuntimeEnvironment.getApplication().getSharedPreferences("Global_prefs", Context.MODE_PRIVATE);

    @Test
    public void continueOpensTheSavedGameAndCountsIt() throws Exception {
        d.start();
        d.act("click button_1");
        assertEquals(CheckersActivity.class, d.front().getClass());
        // Both counters go from 0 to 1 on Continue.
        assertEquals(1, gp.getInt("playCnt", 0));
        assertEquals(1, gp.getInt("playCnt1", 0));
    }

    @Test
    public void newGameOpensANewGameAndCountsItOnce() throws Exception {
        d.start();
        d.act("click button_2");
        // New game opens CheckersActivity2, which always starts a new game, and counts only
        // playCnt.
        assertEquals(CheckersActivity2.class, d.front().getClass());
        assertEquals(1, gp.getInt("playCnt", 0));
        assertEquals(0, gp.getInt("playCnt1", 0));
    }

    @Test
    public void rulesButtonShowsTheRules() throws Exception {
        d.start();
        d.act("click button_rules");
        assertEquals(Rules.class, d.front().getClass());
        // The first text shown on the rules screen is the rules text.
        assertTrue(d.texts().get(0).startsWith("The game is played on an 8x8 board"));
    }

    @Test
    public void starsHiddenUnderFortyGamesAndWithoutNetwork() {
        // At 39 games the stars stay hidden.
        gp.edit().putInt("playCnt", 39).commit();
        d.start();
        assertFalse(stars().isShown());

        gp.edit().putInt("playCnt", 40).commit();
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network even 40 games leave the stars hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        d.start();
        assertFalse(stars().isShown());
    }

    @Test
    public void starsShownFromFortyGamesUntilTheRemindersRunOut() {
        // At 38 reminders the stars are shown once more and the count becomes 39; the next start
        // shows nothing and leaves the count as it is.
        gp.edit().putInt("playCnt", 40).putInt("reminded", 38).commit();
        d.start();
        assertTrue(stars().isShown());
        assertEquals(39, gp.getInt("reminded", 0));

        d.start();
        assertFalse(stars().isShown());
        assertEquals(39, gp.getInt("reminded", 0));
    }

    @Test
    public void starsOpensTheMarketOrElseTheWebStore() throws Exception {
        gp.edit().putInt("playCnt", 40).commit();
        // With activity checks on, starting an intent that no activity handles fails, so only the
        // registered addresses can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=ts.zac.br.dm";
        handles(web);
        d.start();
        d.act("click stars");
        assertEquals(web, d.opened);

        // Once the market address is handled too, it is used in place of the web one.
        handles("market://details?id=ts.zac.br.dm");
        d.act("click stars");
        assertEquals("market://details?id=ts.zac.br.dm", d.opened);
    }

    private View stars() {
        return d.front().findViewById(R.id.stars);
    }

    /**
     * Registers a made-up store activity as the handler for viewing the given address.
     */
    private static void handles(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
