package ts.zac.br.dm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * The game screen: the board, the result line and the banner. CheckersView reaches it through
 * the static members, so they refer to the screen created last.
 */
public class CheckersActivity extends Activity {

    /**
     * Cleared by CheckersView while HAL is thinking; "New game" is refused until it is set again.
     */
    public static boolean enableRestart = true;
    private static Activity current;
    private static TextView winnerText;
    private CheckersView checkersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkers);
        current = this;
        winnerText = findViewById(R.id.winner);

        ((AdView) findViewById(R.id.adView)).loadAd(ad_request.get_adRequest());

        checkersView = new CheckersView(this);
        ((ViewGroup) findViewById(R.id.board)).addView(checkersView);
        // 0 resumes the saved game, 1 starts a new one
        checkersView.starteSpiel(newGame() ? 1 : 0);
    }

    /**
     * A new game when none is stored, otherwise the saved one.
     */
    protected boolean newGame() {
        return !getSharedPreferences("Global_prefs", MODE_PRIVATE).contains("x_0");
    }

    /**
     * Saves the position under the keys that CheckersView.starteSpiel(0) reads.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor ed = getSharedPreferences("Global_prefs", MODE_PRIVATE).edit();
        for (int i = 0; i < 24; i++) {
            Pedine p = CheckersView.pedine[i];
            ed.putInt("x_" + i, p.x);
            ed.putInt("y_" + i, p.y);
            ed.putInt("p_" + i, p.p);
            ed.putInt("f_" + i, p.c);
        }
        ed.putInt("turn", CheckersView.getTurn());
        ed.putBoolean("lock", CheckersView.getLock());
        ed.apply();
    }

    /**
     * Item 0 is a new game, items 1 to 4 the levels.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.new_game);
        for (int i = 1; i <= 4; i++)
            menu.add(0, i, i, getString(R.string.level, i));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 0) {
            if (enableRestart)
                checkersView.starteSpiel(1);
        } else {
            SharedPreferences.Editor ed = getSharedPreferences("Global_prefs", MODE_PRIVATE).edit();
            ed.putInt("level", id);
            ed.apply();
            CheckersView.level = id;
        }
        return true;
    }

    /**
     * "" clears the result; "user", "hal" and "patta" show a win, a loss or a draw.
     */
    public static void show_winner(String winner) {
        switch (winner) {
            case "user":
                winnerText.setText(R.string.user_won);
                break;
            case "hal":
                winnerText.setText(R.string.hal_won);
                break;
            case "patta":
                winnerText.setText(R.string.draw);
                break;
            default:
                winnerText.setText("");
        }
    }

    public static void show_dialog() {
        new AlertDialog.Builder(current)
                .setMessage(R.string.must_take)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Bytes of memory in use in this process's heap.
     */
    public static long getUsedMemorySize() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }
}
