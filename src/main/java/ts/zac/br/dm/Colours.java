/*
 * Static factories that each build and return a new Paint on every call. The three 3-pixel stroke
 * paints keep the default fill style, the crown and pawn-border paints outline shapes with STROKE
 * style, and the black and white paints are anti-aliased fills.
 */
package ts.zac.br.dm;

import android.graphics.Color;
import android.graphics.Paint;

class Colours {
    /**
     * Pulls the light and dark strokes toward grey: 255 - 64 = 191 for the light one, 0 + 64 = 64
     * for the dark one.
     */
    private static final int DIFF = 64;

    public static Paint getStricaBianca() {
        Paint p = new Paint();
        p.setColor(Color.rgb(255 - DIFF, 255 - DIFF, 255 - DIFF));
        p.setStrokeWidth(3);
        return p;
    }

    public static Paint getStricaNera() {
        Paint p = new Paint();
        p.setColor(Color.rgb(0 + DIFF, 0 + DIFF, 0 + DIFF));
        p.setStrokeWidth(3);
        return p;
    }

    public static Paint getStricaRossa() {
        Paint stricaRossa = new Paint();
        stricaRossa.setColor(Color.rgb(255, 0, 0));
        stricaRossa.setStrokeWidth(3);
        return stricaRossa;
    }

    /**
     * Wider than the other strokes, at 5 pixels.
     */
    public static Paint getCrownPaint() {
        Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setStrokeWidth(5);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    public static Paint getBlack() {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        return p;
    }

    public static Paint getWhite() {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        return p;
    }

    public static Paint getPawnBorder() {
        Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        return p;
    }
}
