package ts.zac.br.dm;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the rules text in a scrolling view.
 */
public class Rules extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules);
    }
}
