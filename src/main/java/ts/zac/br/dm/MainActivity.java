/*
 * Shows the start menu and sends each button press through one shared listener: the two game
 * buttons bump play counters in the "Global_prefs" preferences and open their game activity, and
 * any other button opens Rules. Every time the activity resumes, onResume reads those counters and
 * may show a rating button that opens the app's store page. countGames writes playCnt and
 * playCnt1, and onResume reads playCnt and reads and writes reminded.
 */
package ts.zac.br.dm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {

    /**
     * One listener instance serves every button, including stars, and picks its action from the
     * clicked view's id.
     */
    private MyListener myListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myListener = new MyListener();
        findViewById(R.id.button_1).setOnClickListener(myListener);
        findViewById(R.id.button_2).setOnClickListener(myListener);
        findViewById(R.id.button_rules).setOnClickListener(myListener);
    }

    @Override
    protected void onResume() {

        Button stars = findViewById(R.id.stars);

        // set the stars button
        SharedPreferences gp = getSharedPreferences("Global_prefs", MODE_PRIVATE);
        Log.d("DEBUG", "gamesCnt" + gp.getInt("playCnt", 0));
        // The rating button is only considered once countGames has counted 40 presses of either
        // game button.
        if (gp.getInt("playCnt", 0) >= 40) {

            if (isNetworkAvailable()) {
                Log.d("DEBUG", "network found");

                int reminded = gp.getInt("reminded", 0);
                Log.d("DEBUG", "reminded" + reminded);
                // reminded counts how often the button has been shown; stored values 0 to 38 show
                // it and save one more, but a stored 39 becomes 40, fails the test and is never
                // saved, so it is shown at most 39 times.
                if (++reminded < 40) {
                    stars.setVisibility(View.VISIBLE);
                    stars.setOnClickListener(myListener);

                    SharedPreferences.Editor gpe = gp.edit();
                    gpe.putInt("reminded", reminded);
                    gpe.apply();
                }
            }
            findViewById(R.id.stars).setOnClickListener(myListener);
        }

        super.onResume();

    }

    /**
     * Returns true only when there is an active network that reports itself connected; no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        // Get a reference to the ConnectivityManager to check state of network connectivity

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Get details on the currently active default data network
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Each counter stops at 2000000000, so it never reaches Integer.MAX_VALUE and wraps negative.
     * playCnt counts every game, and playCnt1 only games with npezzi 1; one editor and one apply
     * write both.
     */
    private void countGames(int npezzi) {

        SharedPreferences stats = getSharedPreferences("Global_prefs", MODE_PRIVATE);
        SharedPreferences.Editor ed = stats.edit();
        int q;
        q = stats.getInt("playCnt", 0);
        if (q < 2000000000) {
            ed.putInt("playCnt", q + 1);
        }

        if ( npezzi == 1 ) {
            q = stats.getInt("playCnt1", 0);
            if (q < 2000000000) {
                ed.putInt("playCnt1", q + 1);
            }
        }
        ed.apply();
    }

    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i;
            int id = v.getId();
            if (id == R.id.button_1) {
                countGames(1);
                i = new Intent(MainActivity.this, CheckersActivity.class);
            }
            else if (id == R.id.button_2) {
                countGames(2);
                i = new Intent(MainActivity.this, CheckersActivity2.class);
            }
            else if (id == R.id.stars) {
                // This branch returns early because it starts its own intents rather than setting
                // i.
                String packageName = getApplicationContext().getPackageName();
                // fall back to the web store page when no market app can handle the link
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException exc) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + packageName)));
                }
                return;
            }
            else {
                // Any other id, which here means button_rules, opens Rules.
                i = new Intent(MainActivity.this, Rules.class);
            }
            startActivity(i);
        }
    }
}
