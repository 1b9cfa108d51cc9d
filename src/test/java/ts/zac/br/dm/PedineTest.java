package ts.zac.br.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The end-game checks behind the draw rule and HAL's end-game scoring.
 */
public class PedineTest {

    @Test
    public void drawPiecesNeedAtMostTwoPiecesAndAKingOnEachSide() {
        assertTrue(Pedine.pezziDaPatta(board("K", "K")));
        assertTrue(Pedine.pezziDaPatta(board("K K", "K m")));
        assertFalse(Pedine.pezziDaPatta(board("K m", "K m")));
        assertFalse(Pedine.pezziDaPatta(board("K K K", "K")));
        // a captured king is no king
        assertFalse(Pedine.pezziDaPatta(board("K", "m m k")));
    }

    @Test
    public void threeKingsAgainstOneIsTold() {
        assertEquals(31, Pedine.status3a1(board("K K K", "K")));
        assertEquals(13, Pedine.status3a1(board("K", "K K K")));
        assertEquals(0, Pedine.status3a1(board("m K K", "K")));
        assertEquals(0, Pedine.status3a1(board("K K", "K")));
    }

    /**
     * The user's pieces, then HAL's: K a king and m a man on the board, k a captured king; the
     * rest are captured men.
     */
    private static Pedine[] board(String user, String hal) {
        Pedine[] p = new Pedine[24];
        String[][] sides = {user.split(" "), hal.split(" ")};
        for (int i = 0; i < 24; i++) {
            String[] side = sides[i / 12];
            String t = i % 12 < side.length ? side[i % 12] : "";
            boolean on = t.equals("K") || t.equals("m");
            p[i] = new Pedine(on ? i % 8 : -1, on ? i / 8 : -1, t.equalsIgnoreCase("K") ? 2 : 1,
                    i < 12 ? 1 : -1);
        }
        return p;
    }
}
