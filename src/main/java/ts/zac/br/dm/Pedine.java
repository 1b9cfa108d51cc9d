/*
 * Holds pieces with a position, kind and color, plus helpers over 24-entry piece arrays. Indices
 * 0–11 hold one side and 12–23 the other, and an x of -1 means the piece is off the board.
 * newArray and parseBoard build such arrays, and contaPedine, is3a1, status3a1 and pezziDaPatta
 * count and test the remaining material.
 */
package ts.zac.br.dm;

import android.util.Log;

public class Pedine {
	
	/**
	 * Every check here treats x of -1 as a piece that is off the board.
	 */
	public int x; 
	public int y;
	public int p; // 1 no king, 2 king
	public int c; // 1 white -1 black
	
	public Pedine(int i, int j, int kind, int color) {
		x = i;
		y = j;
		this.p = kind;
		this.c = color;
	}

    /**
     * Places twelve pawns of color on rows 5–7 and twelve of -color on rows 0–2, all on squares
     * where onBlackCell holds.
     */
    public static Pedine[] newArray(int color) {

        // return an array of 24 running pawns of the selected color vs the hal ones
        return new Pedine[]{
                // color first
                new Pedine(0, 5, 1, color),
                new Pedine(2, 5, 1, color),
                new Pedine(4, 5, 1, color),
                new Pedine(6, 5, 1, color),
                new Pedine(1, 6, 1, color),
                new Pedine(3, 6, 1, color),
                new Pedine(5, 6, 1, color),
                new Pedine(7, 6, 1, color),
                new Pedine(0, 7, 1, color),
                new Pedine(2, 7, 1, color),
                new Pedine(4, 7, 1, color),
                new Pedine(6, 7, 1, color),
                // hal
                new Pedine(1, 0, 1, -color),
                new Pedine(3, 0, 1, -color),
                new Pedine(5, 0, 1, -color),
                new Pedine(7, 0, 1, -color),
                new Pedine(0, 1, 1, -color),
                new Pedine(2, 1, 1, -color),
                new Pedine(4, 1, 1, -color),
                new Pedine(6, 1, 1, -color),
                new Pedine(1, 2, 1, -color),
                new Pedine(3, 2, 1, -color),
                new Pedine(5, 2, 1, -color),
                new Pedine(7, 2, 1, -color)

        };
    }

    @SuppressWarnings("unused")
	private static Pedine[] parseBoard( char s[], int player ) {
        Pedine[] ret = new Pedine[24];

		for ( int i = 0; i < 12; i++ ) {
			ret[i] = new Pedine( -1, -1, 1, player);
		}
		for ( int i = 12; i < 24; i++ ) {
			ret[i] = new Pedine( -1, -1, 1, -player );
		}

		int human = 0;
		int hal = 12;
		int j = 0;
		for (int y = 0; y <= 7; y++) {
			for (int x = 0; x <= 7; x++) {
				if ( s[j] == 'u' ) {
					ret[human++] = new Pedine( x, y, 1,  player );
				}
				else if ( s[j] == 'U' ) {
					ret[human++] = new Pedine( x, y, 2,  player );
				}
				else if ( s[j] == 'a' ) {
					ret[hal++] = new Pedine( x, y, 1, -player );
				}
				else if ( s[j] == 'A' ) {
					ret[hal++] = new Pedine( x, y, 2, -player );
				}
				j++;
			}
		}
		return ret;
	}
	
	/**
	 * Returns true at once when turno is positive. Otherwise only positions where every piece is a
	 * king and each side has at most three pass, and the result is true when one side has exactly
	 * one king: 3 kings against 1 gives true, and 2 against 2 gives false.
	 */
	public static boolean is3a1(Pedine pedine[], int turno) {
		int i, m3=0, a1=0;
		boolean v = true;
		
		if ( turno > 0 ) return v;
		
		for ( i = 0; i < 12; i++) {
			if (pedine[i].x > -1) {
				if ( pedine[i].p == 1 ) return false;
				m3++;
				if ( m3 > 3 ) return false;
			}
		}
		
		for (i = 12; i < 24; i++) {
			if (pedine[i].x > -1) {
				if ( pedine[i].p == 1) return false;
				a1++;
				if ( a1 > 3) return false;
			}
		}
		return ! ( ! ( m3 <= 3 && a1 == 1 ) &&
				! ( a1 <= 3 && m3 == 1 ) );
	}
	
	/**
	 * Returns false if either side has more than two pieces on the board. Only kings on the board
	 * count. With a king on each side, it is true when a side's on-board count equals its king
	 * count.
	 */
	public static boolean pezziDaPatta(Pedine pedine[]){
		int i, m1cnt=0, amcnt=0, m2cnt=0, a2cnt=0;
		
		for ( i = 0; i < 12; i++) {
			if (pedine[i].x > -1) {
				m1cnt++;
				if ( m1cnt > 2 ) return false;
			}
			if ( pedine[i].x > -1 && pedine[i].p == 2 ) m2cnt++;
		}
		
		for (i = 12; i < 24; i++) {
			if (pedine[i].x > -1) {
				amcnt++;
				if ( amcnt > 2) return false;
			}
			if ( pedine[i].x > -1 && pedine[i].p == 2 ) a2cnt++;
		}
		// Example: two kings against one king gives m1cnt=m2cnt=2 and amcnt=a2cnt=1, which is
		// true; a king and a pawn against a king gives m1cnt=2 and m2cnt=1, but amcnt=a2cnt=1 with
		// m2cnt>=1, which is also true.
		if ( m2cnt == 0 || a2cnt == 0)
			return false;
		else

			return (m1cnt == m2cnt && amcnt == a2cnt) ||
					(m1cnt == m2cnt && a2cnt >= 1 ) ||
					(amcnt == a2cnt && m2cnt >= 1 );
	}

    public static void debugPedine(Pedine pedine[]) {
		for (int i = 0; i < pedine.length; i++)
			if ( pedine[i].x >= 0)
				Log.d( "DEBUG4",
						String.format("%2d, %s,%s, %d, %+2d\n", i, pedine[i].x, pedine[i].y,
								pedine[i].p ,
								pedine[i].c
								)
				);
    }
	/**
	 * Each count stops at the first pawn or the third king. It returns 31 for three kings in slots
	 * 0–11 against one in 12–23, 13 for the reverse, and 0 otherwise.
	 */
	public static int status3a1(Pedine pedine[]) {
		int i;
		int m3=0, a1=0;

		for ( i = 0; i < 12; i++)
			if (pedine[i].x > -1) {
				if ( pedine[i].p == 1 ) break;
				if ( ++m3 == 3 ) break;
			}

		for (i = 12; i < 24; i++)
			if (pedine[i].x > -1) {
				if ( pedine[i].p == 1) break;
				if ( ++a1 == 3) break;
			}

		if ( m3 == 3 && a1 == 1 )
			return 31;
		else if ( a1 == 3 && m3 == 1 )
			return 13;

        return 0;
	}

    /**
     * Counts only the entries still on the board, that is, those with x above -1.
     */
    public static int contaPedine(Pedine[] board) {
        int p = 0;
        for ( Pedine b : board )
            if ( b.x > -1 )
                p++;
        return p;
    }
}
