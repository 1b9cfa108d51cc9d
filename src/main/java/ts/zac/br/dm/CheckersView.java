/*
 * Draws an 8×8 checkers board, reads the user's moves from finger drags and answers with a
 * computer side, HAL, whose move is searched on a background AsyncTask. All game state sits in
 * static fields: pedine holds 24 pieces, indexes 0..11 for the user and 12..23 for HAL, with x =
 * -1 for a captured piece. board is rebuilt from pedine by reset_matrix as a signed [x][y] grid.
 * starteSpiel must run before drawing or touch handling, since it creates the paints and lists
 * they use; it then either starts HAL's search or precomputes the user's captures. A valid drag
 * updates the pieces, locks input and starts AndroidSpielzugTask, whose onPostExecute redraws,
 * decides the winner and unlocks; capture chains for both sides come from magnaTree as a flat tree
 * of Steps linked by prev.
 */
package ts.zac.br.dm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

public class CheckersView extends View {

    /**
     * Pixel margin around the board; onTouchEvent subtracts it before dividing by cellSize, and
     * cell2pixel adds it back.
     */
    private final int BORDER = 5;
    /**
     * Two square colors, picked in onDraw by (column + row) % 2.
     */
    private Paint[] squareCol;
    private Paint white, black, stricaNera,stricaBianca,stricaRossa, crownPaint;
    /**
     * Signed grid indexed [x][y]: 0 is empty, the sign is the piece color c and the magnitude is
     * p, so a king with c = -1 reads -2. It has to be rebuilt with reset_matrix after every change
     * to pedine, since the move generators read it.
     */
    private static int[][] board;
    private int cellSize, cellSizeHalf;
    private SharedPreferences sharedPref;
    /**
     * Search depth handed to simula for HAL's candidate moves, read from the "level" preference
     * with 1 when unset.
     */
    static int level;
    /**
     * While true, onTouchEvent ignores every touch; it is set during HAL's search and after a win,
     * and cleared when the game goes on.
     */
    private static boolean lock;
    public static int userCol;  // user player color -1 = black, 1 = white
    /**
     * 24 pieces: indexes 0..11 are the user's, 12..23 HAL's; a captured piece has x = y = -1, and
     * the loops over pieces skip it by testing x.
     */
    public static Pedine[] pedine;
    /**
     * Copy of pedine as it stood at the end of the last onDraw; drawn while toBeDrawn is 'l', so
     * HAL's move lines appear over the position before that move.
     */
    private static Pedine[] prevPedine;
    private static Stati turn;  // either USER or HAL
    /**
     * Segments of HAL's last move, each a Move from (x1,y1) to (x2,y2); for a capture chain magna
     * adds them from the last hop back to the first.
     */
    private static ArrayList<Move> latestMove;
    /**
     * The user's capture tree for the current position, filled by magnaTree; when it is not empty,
     * a drag must follow one of its longest chains.
     */
    private static ArrayList<Steps> u_steps;
    /**
     * Black cells visited during the current drag, in order; isValidMove later prunes it to its
     * corners.
     */
    private static ArrayList<Coord> touchPath;
    /**
     * Drawing phase for onDraw: 's' after a start and 'u' after a user move draw pedine; 'l' draws
     * prevPedine plus HAL's move lines; 'h' draws pedine plus those lines.
     */
    private char toBeDrawn;
    /**
     * Red hint path: runs of cells of a capture chain, separated by (-1,-1) entries that onDraw
     * treats as breaks; onDraw clears it after drawing.
     */
    private static ArrayList<Coord> rigaRossa;
    private Random randomGenerator;
    /**
     * Failed attempts at a complete capture this turn; the red hint appears from the second
     * failure on, and HAL's finished move resets it.
     */
    private int errcnt = 0;
    /**
     * When set, HAL's next search uses depth 2 instead of level; onPostExecute clears it.
     */
    private boolean quickStart = false;
    public static String winner = "";
    /**
     * mvCnt numbers logged moves. aCnt counts HAL's consecutive non-capturing king moves and uCnt
     * user king moves that leave Pedine.contaPedine unchanged; aCnt2 and uCnt2 count such moves of
     * any piece while pezziDaPatta is set. onPostExecute compares them with 20 and 5.
     */
    private int mvCnt = 0,uCnt=0,aCnt=0,uCnt2=0,aCnt2=0;
    /**
     * Result of Pedine.pezziDaPatta after the latest move; it selects which pair of counters is
     * updated and tested.
     */
    private boolean pezziDaPatta=false;
    /**
     * Cell of the last touch event added to touchPath; set to -1 on touch down so the first cell
     * of a drag is always accepted.
     */
    private int prevXtouch,prevYtouch;

    public CheckersView(Context context) {
        super(context);
        Log.d("DEBUG","constructor");
    }

    // called from onTouchEvent on touch down and touch up
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Waits off the UI thread before the final redraw of a HAL move, so its lines stay visible.
     * The params are the hop count and the x distance of the first hop. No move, or one hop of one
     * square, waits 100 ms; otherwise each hop waits 600 ms, so a two-hop capture waits 1200 ms.
     * Once the user has moved or a new game has started, the redraw is skipped, since HAL's next
     * search may be filling latestMove.
     */
    private class drawjob extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            int delay=0;
            int n_Moves=Integer.parseInt(params[0]);
            int n_Take=Integer.parseInt(params[1]);

            if (n_Moves==0 || (n_Moves==1 && n_Take==1))
                delay=100;
            else
                delay=n_Moves*600;

            Log.d("DEBUGDR",n_Moves+","+n_Take+","+delay);

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Switching to 'h' makes onDraw paint the current pieces under the same move lines
            // instead of prevPedine.
            if (toBeDrawn == 'l') {
                toBeDrawn = 'h';
                invalidate();
            }
        }
    }


    //uType==0 -> resume the saved game
    //otherwise -> new game with the user color swapped
    public void starteSpiel(int uType) {

        // Every setting and the saved position live in the private "Global_prefs" file.
        sharedPref = getContext().getSharedPreferences(
                "Global_prefs", Context.MODE_PRIVATE);
        // Seeded from the clock; used to pick among equally scored HAL moves and to choose a hint
        // path.
        randomGenerator = new Random(System.currentTimeMillis());

        level = sharedPref.getInt("level",1);
        lock = sharedPref.getBoolean("lock",false);
        // turn is stored as a Stati ordinal; 0 is used when nothing has been saved.
        turn  = Stati.values()[sharedPref.getInt("turn",0)];
        userCol = sharedPref.getInt("userCol",1);


        squareCol = new Paint[2];
        squareCol[0] = new Paint();
        squareCol[0].setColor(Color.rgb(255, 253, 208));
        squareCol[1] = new Paint();
        squareCol[1].setColor(Color.rgb(152, 118, 84));

        stricaBianca = new Paint();
        stricaNera = new Paint();
        stricaRossa = new Paint();

        stricaBianca.setColor(Color.rgb(191, 191, 191));
        stricaBianca.setStrokeWidth(3f);

        stricaNera.setColor(Color.rgb(64, 64, 64));
        stricaNera.setStrokeWidth(3f);

        stricaRossa.setColor(Color.rgb(255, 0, 0));
        stricaRossa.setStrokeWidth(3f);

        black = new Paint();
        black.setColor(Color.BLACK);

        white = new Paint();
        white.setColor(Color.WHITE);

        crownPaint = new Paint();
        crownPaint.setColor(Color.GRAY);
        crownPaint.setStrokeWidth(5);
        crownPaint.setStyle(Paint.Style.STROKE);

        // Counters restart for every game, resumed or new.
        mvCnt = 0;
        uCnt2=0;
        aCnt2=0;
        uCnt=0;
        aCnt=0;

        winner = "";
        // Clears the winner message left from a previous game.
        CheckersActivity.show_winner("");
        Log.d("DEBUGLl","1 lock"+lock);

        if (uType == 0) {
            // Resuming keeps the saved turn, color and pieces.
            init(0);
            Log.d("DEBUGT","turn1="+turn);
        } else {
            // Each new game swaps the user's color: a user who was white (1) becomes black (-1),
            // and then HAL moves first.
            userCol = -userCol;

            // Saved at once so a later resume with uType 0 restores the same color.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("userCol", userCol);
            editor.apply();

            init(userCol);
            if (userCol == -1)
                turn = Stati.HAL;
            else
                turn = Stati.USER;

            Log.d("DEBUGT","turn2="+turn);
        }


        // The move generators and isValidMove read board, so it is rebuilt from the loaded pieces
        // before either side searches.
        board = reset_matrix(pedine);

        latestMove = new ArrayList<Move>();
        touchPath = new ArrayList<Coord>();
        rigaRossa = new ArrayList<>();



        u_steps = new ArrayList<Steps>();

        // When HAL opens, input stays locked until its task's onPostExecute releases it.
        if (turn == Stati.HAL) {
            lock = true;
            // On a new game with level above 2, the opening HAL search is cut to depth 2 through
            // quickStart.
            if (uType == 1 && level>2)
                quickStart=true;

            macheAndroidZug();
        } else {
            // When the user moves first no HAL task will fill u_steps, so the user's capture tree
            // is built here; captured pieces (x = -1) are skipped.
            errcnt = 0;
            lock = false;

            for (int i = 0; i <= 11; i++) {
                int x = pedine[i].x;
                int y = pedine[i].y;
                if (x >= 0) {
                    magnaTree(pedine, i, x, y, 0, u_steps, -1, new HashSet<String>(),0,0);
                }
            }
        }

        Log.d("DEBUGLl","2 lock"+lock);

        // 's' makes onDraw draw pedine without move lines.
        toBeDrawn = 's';
        // onDraw copies pedine into these objects field by field, so all 24 must exist before the
        // first draw; they start at (-1,-1).
        prevPedine = new Pedine[24];

        for (int i = 0; i < 24; i++)
            prevPedine[i] = new Pedine(-1, -1, 1, 1);

        invalidate();
    }

    /**
     * Starts HAL's turn: clears the winner text, sets turn and runs AndroidSpielzugTask, whose
     * onPostExecute hands control back to the user.
     */
    private void macheAndroidZug() {
        Log.d("DEBUGM", "Used Memory:" + CheckersActivity.getUsedMemorySize());
        CheckersActivity.show_winner("");
        turn = Stati.HAL;
        new AndroidSpielzugTask().execute();
    }

    //uCol==0 -> pieces restored from the preferences, otherwise a new board for that user color
    private void init(int uCol) {
        // Restores each piece from the keys x_i, y_i, p_i and f_i, where f_i holds the color c.
        if (uCol == 0) {
            pedine = new Pedine[24];
            for (int i = 0; i < 24; i++) {
                int x = sharedPref.getInt("x_" + i, 77);
                int y = sharedPref.getInt("y_" + i, 77);
                int p = sharedPref.getInt("p_" + i, 77);
                int c = sharedPref.getInt("f_" + i, 77);
                pedine[i] = new Pedine(x, y, p, c);
            }
        } else {
            // Pedine.newArray deals the starting position for the given user color.
            pedine = Pedine.newArray(uCol);
        }
    }

    /**
     * Computes and applies HAL's move off the UI thread, then on the UI thread draws it and
     * decides whether the game has ended. doInBackground returns false only when HAL had neither a
     * capture nor a simple move.
     */
    private class AndroidSpielzugTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            int depth, im, abm;
            ArrayList<Steps> steps;
            ArrayList<TakePath> paths;
            boolean move = false;
            boolean take = false;

            Log.d("DEBUG", "--- Entering BackGround");

            // Restart stays disabled while pedine and board are changed here; onPostExecute
            // enables it again.
            CheckersActivity.enableRestart = false;

            steps = new ArrayList<Steps>();
            u_steps = new ArrayList<Steps>();
            depth = 0;

            im = 12;
            abm = 23;

            // Piece balance before HAL's move; simula hands it down so capture scores deeper in
            // the search are weighted by who is ahead.
            char IV = confronta(pedine);

            // Builds HAL's full capture tree: every chain of every piece, each Steps entry
            // pointing to its parent through prev.
            for (int i = im; i <= abm; i++) {
                int px = pedine[i].x;
                int py = pedine[i].y;
                if (px >= 0) {
                    magnaTree(pedine, i, px, py, depth, steps, -1, new HashSet<String>(),0,0);
                }
            }

            debug_steps(steps);

            // Only the chains that capture the most pieces may be played, the same rule
            // isCompleteTake enforces for the user.
            paths = get_best_paths(steps, pedine);

            for (int i = 0; i < paths.size(); i++)
                Log.d("DEBUGX", "possible path: " + paths.get(i).path);

            // Prunes the tree to the steps lying on those chains and renumbers prev, so walking
            // back from any kept index still reaches the root.
            steps = onlyBestPaths(steps, paths);

            debug_steps(steps);

            // Capturing is compulsory, so simple moves are looked for only when no chain exists.
            if (steps.size() > 0) {
                move = true;
                take = true;

            } else {
                Log.d("DEBUG", "computing possible moves");

                ArrayList<Coord> cc;
                int x0, y0;
                cc = new ArrayList<Coord>();

                for (int i = 12; i <= 23; i++) {
                    x0=pedine[i].x;
                    y0=pedine[i].y;

                    cc.clear();

                    if(x0==-1)
                        continue;

                    // A man steps one square toward y + 1, HAL's direction: from (2,2) the targets
                    // are (3,3) and (1,3).
                    if (Math.abs(pedine[i].p) == 1) {
                        if (y0 < 7) {
                            if (x0 < 7)
                                cc.add(new Coord(x0 + 1, y0 + 1));
                            if (x0 > 0)
                                cc.add(new Coord(x0 - 1, y0 + 1));
                        }
                    } else {
                        Log.d("DEBUG","allDiags:"+x0+","+y0);
                        // A king may go to any square on its four diagonals; percorribile below
                        // drops targets with a piece on the way or on the square itself.
                        cc = allDiags2(x0, y0);
                    }

                    for (Coord c : cc) {
                        if (percorribile(x0, y0, c.x, c.y, board)) {
                            Log.d("DEBUG", "p " + i + " from " + x0 + "," + y0 + " to " + c.x + "," + c.y);
                            steps.add(new Steps(i, c.x, c.y));
                            move = true;
                        }
                    }
                }
            }


            // Neither a capture nor a move: steps stays empty, so the false return below lets
            // onPostExecute name the user winner.
            if (!move) {
                Log.d("DEBUG", "user won");
            } else {

                float score;

                ArrayList<Scores> scores = new ArrayList<Scores>();

                Log.d("DEBUGS", "level=" + level);
                Log.d("DEBUG","going to simulate");

                for(int x=0;x< steps.size();x++) {
                    Log.d("DEBUG", String.format("%d) %d %d (%d,%d), %d,%s\n", x,steps.get(x).p, steps.get(x).l, steps.get(x).x, steps.get(x).y,
                            steps.get(x).prev, steps.get(x).last));
                }

                // Depth handed to simula; quickStart lowers it to 2 for this search only.
                int sim_level=level;

                if (quickStart) {
                    Log.d("DEBUGM","##########################");
                    sim_level=2;
                }

                // Only chain ends (last) are scored, so a multi-jump is judged as a whole; each
                // candidate gets its own copy of pedine because simula moves pieces on it.
                for (int i = 0; i < steps.size(); i++) {
                    if (steps.get(i).last) {
                        Pedine[] pedine_c = clonePedine(pedine);

                        Log.d("DEBUG","#"+i);

                        // take tells simula to value and remove the captured pieces; the capture
                        // multiplier starts at 1 and status describes the copied position.
                        score = simula(steps, i, pedine_c, board, sim_level, Stati.HAL, take,1,IV,Pedine.status3a1(pedine_c));

                        scores.add(new Scores(i, score));

                        Log.d("DEBUGS", String.format("i=%d, score=%f\n", i, score));
                    }
                }

                // Picks at random among the steps with the highest score and returns that index
                // into steps.
                int max_i = getRandomMaxScore(scores);

                // Emptied here because magna below refills it in the capture case, and the
                // simple-move case adds its single segment.
                latestMove.clear();

                if (take) {
                    loggaMagna(pedine[steps.get(max_i).p].x,
                            pedine[steps.get(max_i).p].y,steps,max_i);

                    // Removes the user's captured pieces and, since simulation is false, records
                    // every hop in latestMove; the moving piece itself is placed afterwards.
                    pedine = magna(Stati.HAL,
                            pedine[steps.get(max_i).p].x,
                            pedine[steps.get(max_i).p].y,
                            steps,max_i,pedine,false);

                    if(pezziDaPatta)
                        aCnt2=0;
                    else
                        aCnt=0;

                } else {
                    Log.d("MOVE",mvCnt++ +") A: "+outCoo(pedine[steps.get(max_i).p].x,
                            pedine[steps.get(max_i).p].y
                    )+","+outCoo(steps.get(max_i).x,
                            steps.get(max_i).y
                    ));

                    // A non-capturing move feeds the counters that onPostExecute compares with 5
                    // or 20; a move by a man resets aCnt.
                    if(pezziDaPatta)
                        aCnt2++;
                    else if(pedine[steps.get(max_i).p].p==2)
                        aCnt++;
                    else
                        aCnt=0;

                    Log.d("DEBUGL","add"+String.format("%d,%d %d,%d",
                            pedine[steps.get(max_i).p].x,
                            pedine[steps.get(max_i).p].y,
                            steps.get(max_i).x,
                            steps.get(max_i).y));

                    latestMove.add(new Move(
                                    pedine[steps.get(max_i).p].x,
                                    pedine[steps.get(max_i).p].y,
                                    steps.get(max_i).x,
                                    steps.get(max_i).y
                            )
                    );
                }

                // The piece goes straight to the step's square, which for a capture chain is the
                // final landing; magna has already cleared the squares in between.
                Pedine aa = pedine[steps.get(max_i).p];
                pedine = movePiece(Stati.HAL, aa.x, aa.y, steps.get(max_i).x, steps.get(max_i).y, pedine);

                pedine[steps.get(max_i).p] = dama_if_case(pedine[steps.get(max_i).p]);
                board = reset_matrix(pedine);

                turn = Stati.USER;
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("pid2", android.os.Process.myPid()); //store the process id
            editor.apply();

            // u_steps was emptied at the start of this task and is rebuilt for the new position,
            // so onTouchEvent can enforce compulsory capture on the user's next drag.
            if (steps.size() > 0) {

                mvCnt += 1;

                for (int i = 0; i <= 11; i++) {
                    int px = pedine[i].x;
                    int py = pedine[i].y;
                    if (px >= 0) {
                        magnaTree(pedine, i, px, py, 0, u_steps, -1, new HashSet<String>(),0,0);
                    }
                }

                return true;

            } else
                return false;
        }


        /**
         * For levels above 3, counts on-board pieces with p == 2 on both sides and lowers the
         * depth: more than 3 kings give 2, more than 1 gives 3. Level 5 with two kings returns 3,
         * with four returns 2; levels up to 3 come back unchanged.
         */
        private int sim_level(int lev, Pedine[] p) {
            int newLevel=lev;
            int nK=0;
            int pLen=p.length;
            Pedine s;

            if (lev>3) {
                for (int i = 0; i < pLen; i++) {
                    s = p[i];
                    if (s.x != -1) {
                        if (s.p == 2)
                            nK++;
                    } else
                        continue;

                    if (nK > 3 && lev > 2) {
                        newLevel = 2;
                    } else if (nK > 1 && lev > 3) {
                        newLevel = 3;
                    }
                }
            }

            Log.d("DEBUGll",lev+","+newLevel);
            return newLevel;
        }

        /**
         * True when every square after (x0,y0), up to and including (x1,y1), is empty on board.
         */
        private boolean percorribile(int x0, int y0, int x1, int y1, int[][] board) {

            int dx = getDelta(x0, x1);
            int dy = getDelta(y0, y1);

            while (true) {
                x0 += dx;
                y0 += dy;

                // Only x is tested to stop, which is enough along a diagonal: (1,1)->(4,4) checks
                // (2,2), (3,3) and (4,4).
                if (dx > 0 && x0 <= x1 || dx < 0 && x0 >= x1) {
                    if (board[x0][y0] == 0)
                        continue;
                    else
                        return false;
                } else
                    break;
            }
            return true;
        }

        /**
         * Logs a capture as a chain of square names: it walks prev from step i back to the root,
         * adds the start square (x0,y0), then reverses, giving for example "5) A: C3,E5,C7". It
         * also advances mvCnt.
         */
        private void loggaMagna(int x0, int y0, ArrayList<Steps> steps, int i) {
            ArrayList<String> st=new ArrayList<>();
            int previ;
            int x1,y1;

            previ = steps.get(i).prev;

            while (previ > -1) {

                x1 = steps.get(i).x;
                y1 = steps.get(i).y;

                st.add(outCoo(x1, y1));

                i=previ;
                previ = steps.get(i).prev;
            }

            x1 = steps.get(i).x;
            y1 = steps.get(i).y;

            st.add(outCoo(x1, y1));

            st.add(outCoo(x0, y0));

            Collections.reverse(st);


            StringBuilder b=new StringBuilder(mvCnt++ +") A: ");

            for(int x=0;x<st.size();x++) {
                b.append(st.get(x));
                if (x<st.size()-1)
                    b.append(",");
            }

            Log.d("MOVE", b.toString());
        }

        /**
         * Every square along the four diagonals out to the board edge, occupied or not, nearest
         * first in each direction; from (0,0) that is (1,1) through (7,7). Callers filter the list
         * with percorribile.
         */
        private ArrayList<Coord> allDiags2(int x, int y) {
            ArrayList<Coord> cc = new ArrayList<>();

            int xt = x - 1;
            int yt = y - 1;

            while (xt >= 0 && yt >= 0)
                cc.add(new Coord(xt--, yt--));

            xt = x - 1;
            yt = y + 1;

            while (xt >= 0 && yt <= 7)
                cc.add(new Coord(xt--, yt++));

            xt = x + 1;
            yt = y + 1;

            while (xt <= 7 && yt <= 7)
                cc.add(new Coord(xt++, yt++));

            xt = x + 1;
            yt = y - 1;

            while (xt <= 7 && yt >= 0)
                cc.add(new Coord(xt++, yt--));

            return cc;
        }


        /**
         * Compares piece counts: nU goes down by one per user piece on board and nH up by one per
         * HAL piece, so dif is HAL's count minus the user's; 12 against 10 gives '>'.
         */
        private char confronta(Pedine[] pedine) {

            int nU = 0, nH = 0;

            for (int i = 0; i <= 11; i++) {
                if (pedine[i].x > -1)
                    nU--;
            }

            for (int i = 12; i <= 23; i++) {
                if (pedine[i].x > -1)
                    nH++;
            }

            int dif=nU + nH;

            if (dif == 0)
                return '=';
            else if (dif > 0)
                return '>';
            else
                return '<';
        }

        /**
         * Removes in place every entry whose score differs from the highest, so only exact float
         * ties survive, then returns the steps index (Scores.i) of a random survivor rather than
         * its position in scores.
         */
        private int getRandomMaxScore(ArrayList<Scores> scores) {

            float max = -9000.0F;

            for (int i = 0; i < scores.size(); i++) {
                Log.d("DEBUGR", scores.get(i).i + ":" + scores.get(i).score);
                if (scores.get(i).score > max)
                    max = scores.get(i).score;
            }

            Iterator<Scores> it = scores.iterator();
            while (it.hasNext()) {
                float b = it.next().score;
                if ( b != max)
                    it.remove();
            }



            for (int i = 0; i < scores.size(); i++) {
                if ( scores.get(i).score > max)
                    max = scores.get(i).score;
            }

            int n = randomGenerator.nextInt(scores.size());
            return scores.get(n).i;
        }

        private void debug_steps(ArrayList<Steps> steps) {
            for (int x = 0; x < steps.size(); x++) {
                Log.d("DEBUGsteps", String.format("%d %d (%d,%d), %d,%s\n", steps.get(x).p, steps.get(x).l, steps.get(x).x, steps.get(x).y, steps.get(x).prev, steps.get(x).last));
            }
        }

        /**
         * Scores one move for side ostatus by playing it on the given copy and then searching the
         * other side's replies for depth more plies; positive favours HAL. A capture (logScore)
         * adds magnaScore times moreBoysScore, and each ply adds multimangiascore(IV) to that
         * multiplier, so with IV '>' a reply capture one ply down counts 1.02 times. After a HAL
         * move the lowest reply score is kept, after a user move the highest.
         */
        private float simula(ArrayList<Steps> steps, int ii, Pedine[] pedine, int[][] board,
                             int depth, Stati ostatus,
                             boolean logScore,float moreBoysScore,char IV,int status) {

            int im = 0, abm = 0, pp;
            float win = 0;

            int pos = steps.get(ii).p;

            // pos still holds the piece's start square in pedine, while steps gives where it
            // lands. A HAL man reaching row 7 earns 0.6; a HAL man leaving row 0, where user men
            // are crowned, costs 0.7 while preventKings holds.
            if (ostatus == Stati.HAL) {
                if (steps.get(ii).y == 7 && Math.abs(pedine[pos].p)==1) {
                    win += 0.6;
                } else if (pedine[pos].y == 0 && Math.abs(pedine[pos].p) == 1) {
                    if (preventKings(pedine,ostatus)) {
                        win -= 0.7;
                    }
                }
            } else {
                // Mirror of the HAL case: a user man reaching row 0 costs 0.6 and a user man
                // leaving row 7 gives 0.7 while preventKings holds.
                if (steps.get(ii).y == 0  && Math.abs(pedine[pos].p)==1) {
                    win -= 0.6;
                } else if (pedine[pos].y == 7 && Math.abs(pedine[pos].p) == 1) {
                    if (preventKings(pedine,ostatus)) {
                        win += 0.7;
                    }
                }
            }

            // status comes from Pedine.status3a1. Side ranges: get_single_id scans 12..23 for HAL,
            // 0..11 for USER. tricTracScore and mainDiagsScore with USER scan 12..23, with HAL 0..11.
            if (status == 13) {
                pp = get_single_id(pedine, Stati.USER);
                if(pp>=0) {
                    win += onTricTrac(pedine[pp]) ? tricTracScore(pedine,Stati.USER)
                            : mainDiagsScore(pedine[pp], pedine, Stati.USER);
                }
            }else if (status == 31) {
                pp = get_single_id(pedine, Stati.HAL);
                if(pp>=0) {
                    win -= onTricTrac(pedine[pp]) ? tricTracScore(pedine,Stati.HAL)
                            : mainDiagsScore(pedine[pp], pedine, Stati.HAL);
                }
            }



            // The capture is valued on the board as it stood before the move; magna with
            // simulation true then removes the pieces without touching latestMove.
            if (logScore) {
                win += magnaScore(ostatus, steps, ii, board, pedine[pos].x, pedine[pos].y)*moreBoysScore;
                pedine = magna(ostatus, pedine[pos].x, pedine[pos].y, steps, ii, pedine,true);
            }

            // After magna, pedine[pos] still sits on its start square, which is where movePiece
            // looks for it.
            pedine = movePiece(ostatus, pedine[pos].x, pedine[pos].y, steps.get(ii).x, steps.get(ii).y, pedine);
            pedine[pos] = dama_if_case(pedine[pos]);

            board = reset_matrix(pedine);

            ArrayList<Float> w = new ArrayList<Float>();
            ArrayList<Coord> cc = new ArrayList<>();
            ArrayList<Steps> ss = new ArrayList<>();
            ArrayList<TakePath> tp;

            // Replies come from the other side: after a HAL move the user's pieces 0..11 are
            // searched, after a user move HAL's 12..23.
            if (ostatus == Stati.HAL) {
                im = 0;
                abm = 11;
            } else {
                im = 12;
                abm = 23;
            }

            int ms=0;

            for (int i = im; i <= abm; i++) {

                int px = pedine[i].x;
                int py = pedine[i].y;
                if (px < 0)
                    continue;

                ss.clear();
                // ss is cleared and refilled for each piece, so get_best_paths keeps the longest
                // chains of this piece only.
                magnaTree(pedine, i, px, py, 0, ss, -1, new HashSet<String>(),0,0);

                tp = get_best_paths(ss, pedine);
                if (tp.size() > 0) {
                    ms++;
                    // At depth 0 replies are only counted in ms, which still tells whether the
                    // other side can move at all.
                    if (depth > 0) {
                        for (int x = 0; x < tp.size(); x++) {
                            Pedine[] pedine_c = clonePedine(pedine);
                            // board is already the post-move grid; the recursion plays the other
                            // side with a larger capture multiplier.
                            float score = simula(ss, tp.get(x).path, pedine_c, board, depth - 1, invertStatus(ostatus), true,moreBoysScore+multimangiascore(IV),IV,Pedine.status3a1(pedine_c));
                            w.add(score);
                        }
                    }
                }
            }

            // Simple replies are searched only when no reply capture exists, matching compulsory
            // capture.
            if (ms==0) {

                for (int i = im; i <= abm; i++) {

                    int px = pedine[i].x;
                    int py = pedine[i].y;

                    if (px < 0)
                        continue;

                    cc.clear();

                    if (Math.abs(pedine[i].p) == 1) {
                        // Replies to HAL are user men stepping toward y - 1; replies to the user
                        // are HAL men stepping toward y + 1.
                        if (ostatus == Stati.HAL) {
                            if (py > 0) {
                                if (px > 0)
                                    cc.add(new Coord(px - 1, py - 1));
                                if (px < 7)
                                    cc.add(new Coord(px + 1, py - 1));
                            }
                        } else {
                            if (py < 7) {
                                if (px > 0)
                                    cc.add(new Coord(px - 1, py + 1));
                                if (px < 7)
                                    cc.add(new Coord(px + 1, py + 1));
                            }
                        }
                    } else {
                        cc = allDiags2(px, py);
                    }

                    for (Coord c : cc) {
                        if (percorribile(px, py, c.x, c.y, board)) {
                            ms++;
                            if (depth > 0) {
                                // ss now holds just this simple step, so index 0 in the recursion
                                // is that move.
                                ss.clear();
                                ss.add(new Steps(i, c.x, c.y));
                                Pedine[] pedine_c = clonePedine(pedine);
                                float score = simula(ss, 0, pedine_c, board, depth - 1, invertStatus(ostatus), false,moreBoysScore+ multimangiascore(IV),IV,Pedine.status3a1(pedine_c));
                                w.add(score);
                            }
                        }
                    }
                }
            }


            // No reply at all means the replying side is blocked: +999 when HAL made the move,
            // -999 when the user did.
            if(ms==0) {
                win += ostatus == Stati.HAL? 999 : -999;
            }else if (w.size() > 0) {
                // Minimax: a HAL move is judged by the user's best answer (lowest score), a user
                // move by HAL's best answer (highest).
                float reply=(ostatus== Stati.USER) ? Collections.max(w) : Collections.min(w);

                win += reply;
            }



            // Only leaf positions get the king placement term from count_kings_on_centre.
            if (depth == 0) {
                //check position on board
                win+= count_kings_on_centre(userCol,pedine);
            }

            return win;
        }

        /**
         * Scores range pieces on the two diagonals next to the main one (y = x + 1 and y = x - 1):
         * 0.1 for one piece, 0.2 for two or more, plus 0.2 when both diagonals are used or else
         * 0.1 when any piece sits on (0,1), (1,0), (6,7) or (7,6). One piece on each diagonal
         * gives 0.4.
         */
        private float tricTracScore(Pedine[] p,Stati status) {
            int a=0,b=0;
            float w = 0.00f; boolean out=false;
            int lo,hy;

            if(status==Stati.HAL) {
                lo=0;hy=11;
            }else{
                lo=12;hy=23;
            }

            for (int x = lo; x <= hy; x++) {
                if (p[x].x > -1) {
                    if (p[x].y == p[x].x + 1)
                        a++;
                    else if (p[x].y == p[x].x - 1)
                        b++;
                }

                if (p[x].x+p[x].y==1 || p[x].x+p[x].y==13)
                    out=true;
            }

            if(a+b>=1)
                w+=0.1;
            if(a+b>=2) {
                w += 0.1;
                if(a>0 && b>0)
                    w += 0.2;
                else if(out)
                    w += 0.1;
            }

            return w;
        }

        /**
         * Gives 0.3 when the single piece p stands on (3,0), (0,3), (7,4) or (4,7). Otherwise it
         * gives 0.15 when a range piece sits on any of (2,3), (3,2), (5,4) or (4,5), and 0.3 when
         * both (2,3) and (3,2), or both (5,4) and (4,5), are held.
         */
        private float mainDiagsScore(Pedine p,Pedine[] pp, Stati status) {
            int a=0,b=0,c=0,d=0;
            float w = 0.00f;
            int lo,hy;


            if(status==Stati.HAL) {
                lo=0;hy=11;
            }else{
                lo=12;hy=23;
            }


            if( p.x==3 && p.y==0 || p.x==0 && p.y==3 || p.x==7 && p.y==4 || p.x==4 && p.y==7) {
                w+=0.3;
            }else {

                for (int x = lo; x <= hy; x++) {
                    if (pp[x].x == 2 && pp[x].y == 3)
                        a++;
                    else if (pp[x].x == 3 && pp[x].y == 2)
                        b++;
                    else if (pp[x].x == 5 && pp[x].y == 4)
                        c++;
                    else if (pp[x].x == 4 && pp[x].y == 5)
                        d++;
                }

                if (a == 0 && b == 0 && c == 0 && d == 0)
                    return w;

                w += 0.15;


                if ((a > 0 && b > 0) || (c > 0 && d > 0))
                    w += 0.15;
            }

            return w;
        }

        /**
         * True on the diagonals next to the main diagonal, such as (2,3) or (3,2).
         */
        private boolean onTricTrac(Pedine p) {
            return p.y == p.x + 1 || p.y == p.x - 1;
        }

        /**
         * First on-board index of the range, or -1 when every piece in it is captured.
         */
        private int get_single_id(Pedine[] pedine, Stati status) {
            int pp=-1;
            int lo,hy;

            if (status==Stati.HAL) {
                lo=12;hy=23;
            } else {
                lo=0;hy=11;
            }

            for (int x = lo; x <= hy; x++) {
                if (pedine[x].x>=0) {
                    pp=x;
                    break;
                }
            }

            return pp;
        }

        /**
         * Looks only at pieces with p == 2: a HAL king in the central 4×4 (x and y from 2 to 5)
         * adds 0.05 and one on an edge square subtracts 0.05; user kings (c == userCol) count the
         * other way round. Captured pieces at (-1,-1) fall in neither area.
         */
        private double count_kings_on_centre(int userCol,Pedine[] p) {
            int x0,y0;
            double bb=0;

            for(Pedine a : p) {
                x0 = a.x;
                y0 = a.y;
                if ((2 <= x0 && x0 <= 5) && (2 <= y0 && y0 <= 5)) {
                    if (a.p == 2) {
                        if (a.c == userCol)
                            bb -= 0.05;
                        else
                            bb += 0.05;
                    }
                }else{ // borders
                    if(x0==0||x0==7||y0==0||y0==7) {
                        if (a.p == 2) {
                            if (a.c == userCol)
                                bb += 0.05;
                            else
                                bb -= 0.05;
                        }
                    }
                }
            }


            return bb;
        }

        /**
         * 0.02 when HAL had more pieces before its move, -0.02 when fewer, 0 when the counts were
         * equal.
         */
        private float multimangiascore(char IV) {
            float moreBoysScore=0.00f;

            if(IV=='=')
                moreBoysScore=0;
            else if (IV=='>')
                moreBoysScore=0.02f;
            else
                moreBoysScore=-0.02f;

            return  moreBoysScore;
        }

        /**
         * True while the other side has at least 8 pieces and the moving side at least 7.
         */
        private boolean preventKings(Pedine[] pedine, Stati ostatus) {
            int startOther,endOther,startMover,endMover;
            int nOther=0,nMover=0;

            if(ostatus==Stati.HAL){
                startOther=0;endOther=11;
                startMover=12;endMover=23;
            }else{
                startOther=12;endOther=23;
                startMover=0;endMover=11;
            }

            for(int i=startOther;i<=endOther;i++){
                if (pedine[i].x>-1)
                    nOther++;
            }

            for(int j=startMover;j<=endMover;j++){
                if (pedine[j].x>-1)
                    nMover++;
            }

            return nOther>=8&&nMover>=7;
        }

        /**
         * Marks every step on each best chain by following prev from its end, keeps the marked
         * steps in their order and rewrites prev to the new positions, relying on magnaTree adding
         * a parent before its children. Keeping old 1 and 3, where 3's prev is 1, makes 3 index 1
         * with prev 0. The Steps objects are shared with the input list, so its prev values change
         * too.
         */
        private ArrayList<Steps> onlyBestPaths(ArrayList<Steps> steps, ArrayList<TakePath> paths) {
            ArrayList<Boolean> n=new ArrayList<>(Collections.nCopies(steps.size(), false));
            for(int i=0;i<paths.size();i++) {
                int tempPath=paths.get(i).path;
                while (tempPath > -1) {
                    n.set(tempPath, true);
                    tempPath = steps.get(tempPath).prev;
                }
            }

            ArrayList<Integer> h=new ArrayList<>();
            ArrayList<Steps> ss=new ArrayList<>();
            for(int i=0;i<steps.size();i++) {
                if (n.get(i)){
                    ss.add(steps.get(i));
                    h.add(i);
                }
            }

            for(int i=0;i<ss.size();i++) {
                if (ss.get(i).prev>-1)
                    ss.get(i).prev = h.indexOf(ss.get(i).prev);
            }

            return ss;
        }

        /**
         * Shows HAL's move in two stages: 'l' now, then drawjob switches to 'h' after its delay.
         * n1 is the x distance of latestMove's first entry, 1 for a simple man step, which gives
         * the short delay.
         */
        @Override
        protected void onPostExecute(Boolean  r) {

            super.onPostExecute(r);

            toBeDrawn = 'l';
            invalidate();

            int a1=latestMove.size();

            int n1=0;

            if (a1>0)
                n1=Math.abs(latestMove.get(0).x1-latestMove.get(0).x2);

            new drawjob().execute(String.valueOf(a1),String.valueOf(n1));

            quickStart = false;

            CheckersActivity.enableRestart = true;

            pezziDaPatta=Pedine.pezziDaPatta(pedine);

            // Checks in order: HAL had no move, the user has no pieces left, the user cannot move,
            // then the two counter tests; a win keeps input locked while the other outcomes
            // release it.
            if (!r) {
                winner = "user";
                lock = true;
            } else if (android_won()) {
                winner = "hal";
                lock = true;
            } else if (user_is_blocked()) {
                winner = "hal";
                lock = true;
            } else if (pezziDaPatta && aCnt2>=5 && uCnt2>=5) {
                winner = "patta";
                lock = false;
            } else if (!pezziDaPatta && aCnt>=20 && uCnt>=20) {
                winner = "patta";
                lock = false;
            }else{
                winner = "";
                lock = false;
            }

            CheckersActivity.show_winner(winner);

            errcnt=0;
        }
    }


    /**
     * True when the user has neither a capture nor a step. A man needs one empty diagonal
     * neighbour toward y - 1 and a king one on either side, since a king that can slide anywhere
     * can also stop on the next square.
     */
    private boolean user_is_blocked() {

        ArrayList<Steps> a = new ArrayList<Steps>();

        for (int i = 0; i <= 11; i++) {
            if (pedine[i].x < 0)
                continue;
            else
                magnaTree(pedine, i, pedine[i].x, pedine[i].y, 0, a, -1, new HashSet<String>(),0,0);
            // a gathers steps across pieces, so the first piece with any capture ends the check.
            if (a.size() > 0)
                return false;
        }

        int x0,y0;

        for (int i = 0; i <= 11; i++) {

            x0=pedine[i].x;
            y0=pedine[i].y;

            if (x0>=0) {
                int[] y = new int[]{-1};

                if ( Math.abs(pedine[i].p)==1 )
                    y[0] = y0 - 1;
                else {
                    y = new int[]{y0 - 1, y0 + 1};
                }

                for (int y1b : y) {
                    if (Matrix.onBoard(y1b)) {
                        int[] x1a = new int[]{x0 + 1, x0 - 1};
                        for (int x1b : x1a) {
                            if (Matrix.onBoard(x1b))
                                if (board[x1b][y1b] == 0)
                                    return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Moves the first piece of side st found on the old square, changing the array in place and
     * returning it; nothing changes when no such piece is there.
     */
    private Pedine[] movePiece(Stati st, int xvecchio, int yvecchio, int nx, int ny, Pedine[] p) {

        int im, abm;

        if (st == Stati.USER) {
            im = 0;
            abm = 11;
        } else {
            im = 12;
            abm = 23;
        }

        for (int x = im; x <= abm; x++) {
            if (p[x].x == xvecchio && p[x].y == yvecchio) {
                p[x].x = nx;
                p[x].y = ny;
                break;
            }
        }
        return p;
    }

    /**
     * Removes the opposing pieces on every square strictly between the two ends of one straight
     * segment: (2,5)->(4,3) clears whatever stands on (3,4). The ends must differ in x, since only
     * x is tested to stop.
     */
    private Pedine[] magna(Stati st, int xvecchio, int yvecchio, int nx, int ny, Pedine[] p) {
        int dx = getDelta(xvecchio, nx);
        int dy = getDelta(yvecchio, ny);

        while (true) {
            xvecchio += dx;
            yvecchio += dy;
            if (xvecchio != nx) {
                p = removePedina(p, st, xvecchio, yvecchio);
            } else
                break;
        }

        return p;
    }

    /**
     * Removes the captured pieces of a whole chain: from step i it walks prev back to the root,
     * clearing the squares between each step and its parent, then clears between (x0,y0) and the
     * root. Unless simulation is set, each hop is added to latestMove, last hop first.
     */
    private Pedine[] magna(Stati st, int x0, int y0, ArrayList<Steps> steps, int i,Pedine[] p,boolean simulation) {

        int previ,x1,y1,x2,y2;
        int dx, dy;

        previ = steps.get(i).prev;

        while (previ > -1) {

            x2 = steps.get(i).x;
            y2 = steps.get(i).y;

            x1 = steps.get(previ).x;
            y1 = steps.get(previ).y;

            if(!simulation) {
                latestMove.add(new Move(x1, y1, x2, y2));
            }

            dx = x2 > x1 ? 1 : -1;
            dy = y2 > y1 ? 1 : -1;

            while (true) {
                x1 += dx;
                y1 += dy;
                if (x1 != x2)
                    p = removePedina(p, st, x1, y1);
                else
                    break;
            }
            i=previ;
            previ = steps.get(previ).prev;
        }

        x1 = steps.get(i).x;
        y1 = steps.get(i).y;

        dx = x1 > x0 ? 1 : -1;
        dy = y1 > y0 ? 1 : -1;

        if(!simulation)
            latestMove.add(new Move(x0, y0, x1, y1));

        while (true) {
            x0 += dx;
            y0 += dy;
            if (x0 != x1)
                p = removePedina(p, st, x0, y0);
            else
                break;
        }

        return p;
    }

    /**
     * Adds the absolute board value of every occupied square jumped over, 1 for a man and 2 for a
     * king, positive for HAL and negative for the user. The hop from (xs,ys) to the chain's root
     * counts double, so a HAL man taking one king in a single hop scores 2 * 2 = 4.
     */
    private float magnaScore(Stati ott, ArrayList<Steps> steps, int i, int[][] b, int xs, int ys) {
        int x0, y0, x1, y1;
        float score = 0;
        int previ;
        int dx, dy;

        previ = steps.get(i).prev;

        while (previ > -1) {
            x0 = steps.get(previ).x;
            y0 = steps.get(previ).y;

            x1 = steps.get(i).x;
            y1 = steps.get(i).y;

            dx = getDelta(x0, x1);
            dy = getDelta(y0, y1);

            while (true) {
                x0 += dx;
                y0 += dy;

                if (x0 != x1) {
                    int val = b[x0][y0];
                    if (val != 0)
                        score += ott == Stati.HAL ? Math.abs(val) : -Math.abs(val);
                } else
                    break;
            }

            i = previ;
            previ = steps.get(i).prev;
        }

        x1 = steps.get(i).x;
        y1 = steps.get(i).y;
        dx = getDelta(xs, x1);
        dy = getDelta(ys, y1);

        while (true) {
            xs += dx;
            ys += dy;

            if (xs != x1) {
                int val = b[xs][ys];
                if (val != 0)
                    score += ott == Stati.HAL ? Math.abs(val) * 2 : -Math.abs(val) * 2;
            } else
                break;
        }


        return score;
    }

    /**
     * status is the capturing side; the other range loses the piece. Both x and y become -1, the
     * captured marker used throughout.
     */
    private Pedine[] removePedina(Pedine[] source, Stati status, int xm, int ym) {

        int im, iM;

        if (status == Stati.USER) {
            im = 12;
            iM = 23;
        } else {
            im = 0;
            iM = 11;
        }

        // Every piece of the range on that square is cleared, not only the first.
        for (int i = im; i <= iM; i++) {
            if (source[i].x == xm && source[i].y == ym) {
                source[i].x = source[i].y = -1;
            }
        }
        return source;
    }

    /**
     * Crowns a man on its last row: a user piece (c == userCol) at y 0, a HAL piece at y 7.
     * Multiplying p by 2 keeps its sign.
     */
    private Pedine dama_if_case(Pedine p) {

        if (Math.abs(p.p) == 1) {
            if (p.c == userCol && p.y == 0)
                p.p *= 2;
            else if (p.c != userCol && p.y == 7)
                p.p *= 2;
        }

        return p;

    }

    /**
     * Same crowning rule, but finds the piece of side st standing on (xm,ym); a square with no
     * such piece leaves pedine unchanged.
     */
    private Pedine[] dama_if_case(Stati st, int xm, int ym, Pedine[] pedine) {
        int im=0, iM=0;

        if (st == Stati.USER) {
            im = 0;
            iM = 11;
        } else {
            im = 12;
            iM = 23;
        }

        for (int i = im; i <= iM; i++) {
            if (pedine[i].x==xm && pedine[i].y==ym) {
                if (Math.abs(pedine[i].p) == 1) {
                    if (pedine[i].c == userCol && ym == 0)
                        pedine[i].p *= 2;
                    else if (pedine[i].c != userCol && ym == 7)
                        pedine[i].p *= 2;
                }
            }
        }

        return pedine;

    }

    /**
     * Turn as a Stati ordinal for callers outside the view; 0 before any game has set turn.
     */
    public static int getTurn() {
        if (turn != null)
            return turn.ordinal();
        else
            return 0;
    }

    public static boolean getLock() {
        Log.d("DEBUGLl","11 lock"+lock);
        return lock;
    }

    /**
     * Appends to store_i every capture chain of piece player from (x,y), depth first: each landing
     * becomes a Steps whose prev is extremes, the parent's index, and a parent followed by another
     * jump gets last false. Captured pieces stay on the board during the search, so squares
     * already jumped travel in hs2 as "x,y" keys and a hop over any of them is refused. ox,oy is
     * the last direction, used to forbid jumping straight back; top-level calls pass -1 and 0,0.
     */
    private void magnaTree(Pedine[] pdn, int player, int x, int y, int depth, ArrayList<Steps> store_i, int extremes, HashSet<String> hs2,int ox,int oy) {

        // Works on a copy so the caller's pieces stay untouched; the board is rebuilt so the moved
        // piece stands on (x,y).
        Pedine[] pdn2 = clone_pedine(pdn);
        int[][] b = reset_matrix(pdn2);
        ArrayList<Coord> co1;
        HashSet<String> hs = new HashSet<>();

        // Only p == 1 takes the man's two-square jumps; any other value searches like a king.
        if (pdn2[player].p == 1)
            co1 = shortDiags(x,y,ox,oy,b);
        else
            co1 = allDiags(x,y,ox,oy,b);

        for (Coord c : co1) {
            hs.clear();
            HashSet<String> hs3 = new HashSet<String>();

            // Each branch gets its own copy of the jumped set, so sibling chains don't block each
            // other.
            for (String a : hs2)
                hs3.add(a);

            int x3 = x + c.x;
            int y3 = y + c.y;
            if (!saltati_tabu(x, y, x3, y3, hs2)) {
                saltabile(x, y, x3, y3, b, Integer.signum(b[x][y]), hs);
                for (String h : hs)
                    hs3.add(h);

                // The step is added before recursing, so its index store_i.size() - 1 becomes the
                // parent of the next jumps.
                store_i.add(new Steps(player, depth, x3, y3, extremes));

                if (extremes > -1)
                    store_i.get(extremes).last = false;

                Pedine[] pdn3 = clone_pedine(pdn2);
                pdn3[player].x += c.x;
                pdn3[player].y += c.y;

                magnaTree(pdn3, player, x + c.x, y + c.y, depth + 1, store_i, store_i.size() - 1, hs3, Integer.signum(c.x),Integer.signum(c.y));
            }


        }


    }

    /**
     * Adds as "x,y" each square strictly between the two ends that holds a piece of the other sign
     * than color.
     */
    private void saltabile(int x1, int y1, int x2, int y2, int[][] b, int color, HashSet<String> hs) {

        int dx = getDelta(x1, x2);
        int dy = getDelta(y1, y2);

        while (true) {
            x1 += dx;
            y1 += dy;

            if (x1 != x2) {
                if (Integer.signum(b[x1][y1]) == -color) {
                    hs.add(x1 + "," + y1);
                }
            } else
                break;
        }

    }

    /**
     * True when a square strictly between the ends is already in hs, that is, was jumped earlier
     * in the same chain.
     */
    private boolean saltati_tabu(int x1, int y1, int x2, int y2, HashSet<String> hs) {
        int dx = getDelta(x1, x2);
        int dy = getDelta(y1, y2);

        while (true) {
            x1 += dx;
            y1 += dy;

            if (x1 != x2) {
                if (hs.contains(x1 + "," + y1))
                    return true;
            } else
                break;
        }

        return false;
    }

    //copy a full pedine array
    private Pedine[] clone_pedine(Pedine[] src) {
        Pedine[] p = new Pedine[24];

        for (int m = 0; m <= 23; m++) {

            p[m] = new Pedine(src[m].x, src[m].y, src[m].p, src[m].c);

        }

        return p;
    }

    /**
     * Builds a fresh grid from the pieces, skipping captured ones; a piece with c == -1 stores -p,
     * others p.
     */
    private int[][] reset_matrix(Pedine[] p) {
        int[][] b = new int[8][8];

        for (Pedine a : p) {
            if (a.x > -1)
                b[a.x][a.y] = (a.c == -1) ? -a.p : a.p;
        }

        return b;
    }


    //get the longest paths by number of boys to be eaten
    //that could be 1 or more
    private ArrayList<TakePath> get_best_paths(ArrayList<Steps> steps, Pedine[] pp) {

        // For each chain end, walks back through prev to the piece's square and counts occupied
        // squares passed over, producing a TakePath of step index and count. All chains with the
        // top count are returned, so counts 1, 2, 2 keep both 2s; empty steps give an empty list.
        int score, previ, x, y, x1, y1, dx, dy;

        ArrayList<TakePath> paths = new ArrayList<TakePath>();

        if (steps.size() == 0)
            return paths;

        Pedine[] p = clone_pedine(pp);

        ArrayList<TakePath> sc = new ArrayList<>();

        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).last == false)
                continue;

            int[][] b = reset_matrix(p);

            int pid = steps.get(i).p;
            x = p[pid].x;
            y = p[pid].y;

            // The moving piece's own square is emptied so a king chain crossing it doesn't count
            // it as a capture.
            b[x][y] = 0;

            score=0;

            x=steps.get(i).x;
            y=steps.get(i).y;
            previ = steps.get(i).prev;

            x1=0;
            y1=0;

            while (previ > -1) {
                x1 = steps.get(previ).x;
                y1 = steps.get(previ).y;

                dx = getDelta(x, x1);
                dy = getDelta(y, y1);

                while (true) {
                    x += dx;
                    y += dy;

                    if (x != x1) {
                        int val = b[x][y];
                        if (val != 0)
                            score += 1;
                    } else
                        break;
                }

                previ = steps.get(previ).prev;

                x = x1;
                y = y1;
            }

            x1 = p[steps.get(i).p].x;
            y1 = p[steps.get(i).p].y;

            dx = getDelta(x, x1);
            dy = getDelta(y, y1);

            while (true) {
                x += dx;
                y += dy;

                if (x != x1) {
                    int val = b[x][y];
                    if (val != 0)
                        score += 1;
                } else
                    break;
            }

            sc.add(new TakePath(i, score));
        }


        ArrayList<Integer> max = new ArrayList<>();

        // n starts at 0, so whenever a chain end exists at least one path is returned.
        int n=0;

        for(int i=0;i<sc.size();i++){
            if (sc.get(i).pezzi>=n)
                n=sc.get(i).pezzi;
        }

        for(int i=0;i<sc.size();i++){
            if (sc.get(i).pezzi==n)
                max.add(i);
        }

        for(int i=0;i<max.size();i++){
            paths.add(sc.get(max.get(i)));
        }


        return paths;
    }

    private Stati invertStatus(Stati status) {
        return status == Stati.HAL ? Stati.USER : Stati.HAL;
    }

    //copy a full pedine array
    private Pedine[] clonePedine(Pedine[] src) {
        Pedine[] p = new Pedine[24];

        for (int m = 0; m < 24; m++)
            p[m] = new Pedine(src[m].x, src[m].y, src[m].p, src[m].c);

        return p;
    }

    //king jumps along one diagonal direction (dx,dy)
    private ArrayList<Coord> explorer(int x0, int y0, int dx, int dy, int[][] b) {
        // Returns landing offsets relative to (x0,y0) along (dx,dy): it slides over empty squares
        // until an opponent with an empty square behind it, then returns that landing and each
        // further empty one. With a king on (0,0), an opponent on (2,2) and the rest empty, the
        // offsets are (3,3) through (7,7).
        ArrayList<Coord> rs = new ArrayList<Coord>();

        int color = Integer.signum(b[x0][y0]);
        int xn, yn, xn2, yn2;
        xn = dx;
        yn = dy;
        xn2 = dx * 2;
        yn2 = dy * 2;
        int jump_other = 0;

        while (true) {
            if (Matrix.onBoard(x0 + xn2, y0 + yn2)) {

                int in_path = Integer.signum(b[x0 + xn][y0 + yn]);
                int on_landing = Integer.signum(b[x0 + xn2][y0 + yn2]);


                // An own piece on either square, or two pieces side by side, ends the scan in this
                // direction.
                if (in_path != color && on_landing != color && (in_path == 0 || on_landing == 0)) {
                    if (in_path == -color && on_landing == 0) {
                        rs.add(new Coord(xn2, yn2));
                        jump_other = 1;
                    } else if (jump_other != 0 && in_path == 0 && on_landing == 0)
                        rs.add(new Coord(xn2, yn2));
                    else if (jump_other != 0 && in_path == 0 && on_landing == -color) {
                        // After a capture, an empty square followed by another opponent stops the
                        // scan; otherwise the next pass would record a landing past two pieces in
                        // one hop. Further captures come from magnaTree recursing from each
                        // landing.
                        Log.d("DEBUG", "exiting " + (x0 + xn) + "," + (y0 + yn));
                        break;
                    }
                } else
                    break;

            } else
                break;

            xn += dx;
            yn += dy;
            xn2 += dx;
            yn2 += dy;
        }

        return rs;
    }


    //get four diags for kings
    private ArrayList<Coord> allDiags(int x, int y, int ox, int oy,int[][] b) {
        // Runs explorer in each direction except straight back along (ox,oy); (0,0) at the start
        // of a chain allows all four.
        ArrayList<Coord> aa = new ArrayList<>();

        if(ox!=1||oy!=1)
            aa.addAll(explorer(x, y, -1, -1,b));
        if(ox!=1||oy!=-1)
            aa.addAll(explorer(x, y, -1, 1,b));
        if(ox!=-1||oy!=1)
            aa.addAll(explorer(x, y, 1, -1,b));
        if(ox!=-1||oy!=-1)
            aa.addAll(explorer(x, y, 1, 1,b));

        return aa;
    }

    //ritorna tutte le destinazioni possibili relative da x0,y0
    //in 2/+-2
    private ArrayList<Coord> shortDiags(int x0, int y0, int ox, int oy,int[][] b) {

        int x1;
        int y1;

        // A man may jump in any of the four directions, backward included, except straight back:
        // the landing must be on the board and empty, and the square between must hold the
        // opposite sign.
        ArrayList<Coord> co = new ArrayList<Coord>();

        if(ox!=-1||oy!=-1) {

            x1 = x0 + 2;
            y1 = y0 + 2;

            if (Matrix.onBoard(x1, y1)) {
                if (b[x1][y1] == 0) {
                    if (Integer.signum(b[x0][y0]) == -Integer.signum(b[x0 + 1][y0 + 1])) {
                        co.add(new Coord(2, 2));
                    }
                }
            }

        }

        if(ox!=1||oy!=-1) {

            x1 = x0 - 2;
            y1 = y0 + 2;

            if (Matrix.onBoard(x1, y1)) {
                if (b[x1][y1] == 0) {
                    if (Integer.signum(b[x0][y0]) == -Integer.signum(b[x0 - 1][y0 + 1])) {
                        co.add(new Coord(-2, 2));
                    }
                }
            }

        }

        if(ox!=1||oy!=1) {

            x1 = x0 - 2;
            y1 = y0 - 2;

            if (Matrix.onBoard(x1, y1)) {
                if (b[x1][y1] == 0) {
                    if (Integer.signum(b[x0][y0]) == -Integer.signum(b[x0 - 1][y0 - 1])) {
                        co.add(new Coord(-2, -2));
                    }
                }
            }

        }

        if(ox!=-1||oy!=1) {

            x1 = x0 + 2;
            y1 = y0 - 2;

            if (Matrix.onBoard(x1, y1)) {
                if (b[x1][y1] == 0) {
                    if (Integer.signum(b[x0][y0]) == -Integer.signum(b[x0 + 1][y0 - 1])) {
                        co.add(new Coord(2, -2));
                    }
                }
            }

        }

        return co;
    }



    /**
     * Unit step toward b: 1 when b > a, otherwise -1, so equal arguments give -1.
     */
    private int getDelta(int a, int b) {
        return b > a ? 1 : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While lock is set, during HAL's turn or after a win, touches are consumed and ignored.
        if (lock)
            return true;

        int action = event.getAction();
        // Pixel to cell: with BORDER 5 and cellSize 100, x = 255 gives column 2.
        int xc = (int) ((event.getX() - BORDER) / cellSize);
        int yc = (int) ((event.getY() - BORDER) / cellSize);

        // A cell is added only when both its x and y differ from the last one added, so each
        // diagonal square is kept once however long the finger rests on it.
        if (Matrix.onBoard(xc, yc) && Matrix.onBlackCell(xc, yc)&&(prevXtouch!=xc&&prevYtouch!=yc)) { // only black cells
            touchPath.add(new Coord(xc,yc));
            prevXtouch = xc;
            prevYtouch = yc;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            performClick();
            // The down event's cell may have been added just above and is dropped here; resetting
            // to -1 lets the first move event add the start cell again.
            touchPath.clear();
            prevXtouch = prevYtouch = -1;
            return true;

        } else if (action == MotionEvent.ACTION_UP) {

            performClick();

            boolean valid = false;

            Log.d("DEBUG","touchPathSize="+touchPath.size());

            if (touchPath.size() > 1) {

                for (int i=0;i<touchPath.size();i++)
                    Log.d("DEBUG5",String.format("%d,%d",touchPath.get(i).x,touchPath.get(i).y));

                // isValidMove also prunes touchPath to its corners through angleFinder, so the
                // loop below applies one segment per straight run.
                if (isValidMove(userCol, touchPath,board)) {
                    Log.d("DEBUG5","validMove");
                    // With a capture available, the drag must follow one of the longest chains;
                    // otherwise the dialog is shown and nothing is played.
                    if (u_steps.size() > 0 && !isCompleteTake(touchPath, u_steps)) {
                        Log.d("DEBUG5","but incomplete");
                        CheckersActivity.show_dialog();
                    } else {
                        Log.d("DEBUG5","and complete");
                        valid = true;
                    }
                }
            } if (valid) {
                int x = touchPath.get(0).x;
                int y = touchPath.get(0).y;

                // Absolute value of the moving piece, 2 for a king; outside pezziDaPatta only king
                // moves advance uCnt.
                int moss=Math.abs(board[x][y]);

                int initScore=Pedine.contaPedine(pedine);

                for (int i = 1; i < touchPath.size(); i++) {
                    int a = touchPath.get(i).x;
                    int c = touchPath.get(i).y;

                    Log.d("DEBUG",String.format("magning %d,%d %d,%d",x,y,a,c));

                    Log.d("MOVE",mvCnt++ +") U: "+outCoo(x, y
                    )+","+outCoo(a, c
                    ));

                    // Each segment removes what lies between its ends before the piece moves; only
                    // the final square may crown it.
                    pedine = magna(Stati.USER, x, y, a, c, pedine);
                    pedine = movePiece(Stati.USER, x, y, a, c, pedine);
                    if (i == touchPath.size() - 1)
                        pedine = dama_if_case(Stati.USER, a, c, pedine);

                    x = a;
                    y = c;
                    board = reset_matrix(pedine);
                }

                // Under pezziDaPatta any move leaving Pedine.contaPedine unchanged is counted;
                // otherwise only such king moves are, and any other move resets the counter.
                if (pezziDaPatta) {
                    if (Pedine.contaPedine(pedine)==initScore)
                        uCnt2++;
                    else
                        uCnt2=0;
                } else if (Pedine.contaPedine(pedine)==initScore && moss==2) {
                    uCnt++;
                } else
                    uCnt=0;

                latestMove.clear();
                toBeDrawn='u';
                invalidate();

                // Input stays locked until HAL's task finishes.
                lock = true;

                // Recomputed for the position after the user's move, before HAL's counters are
                // updated.
                pezziDaPatta=Pedine.pezziDaPatta(pedine);

                macheAndroidZug();

                return true;
            }

        }

        return super.onTouchEvent(event);
    }

    /**
     * Square name with the column letter from x and row number 8 - y: (0,7) is "A1" and (2,5) is
     * "C3".
     */
    private String outCoo(int x, int y){
        return Character.toString((char)(65 + x)) + String.valueOf(8 - y);
    }

    /**
     * Accepts the drag when no capture exists, or when it starts on a longest chain's piece and
     * align matches that chain's squares. Each failure raises errcnt, and from the second one
     * drawRedLine shows an expected chain.
     */
    private boolean isCompleteTake(ArrayList<Coord> path,ArrayList<Steps>steps) {

        ArrayList<TakePath> paths = get_best_paths(steps, pedine);

        if (paths.size() == 0)
            return true;

        boolean al;

        for(int di=0;di<paths.size();di++) {
            int stepsLatest = paths.get(di).path;
            al = align(path, steps, stepsLatest);

            if (path.get(0).x == pedine[steps.get(stepsLatest).p].x && path.get(0).y == pedine[steps.get(stepsLatest).p].y) { //check player
                if (al)
                    return true;
            }
        }

        errcnt++;

        if (errcnt >1)
            drawRedLine(path.get(0),u_steps,paths);

        return false;
    }

    /**
     * Lists the chain's landings from root to end, expands both lists to every square with
     * continuo, finds the chain's first landing in the drag and requires the rest of the drag to
     * equal the chain to its end. Drag (2,5),(4,3),(6,1) against chain (4,3),(6,1): the drag
     * expands to five squares, the match starts at index 2 and both end together, so true.
     */
    private boolean align(ArrayList<Coord> cc,ArrayList<Steps>steps,int stepsLatest) {

        ArrayList<Coord> compool=new ArrayList<>();

        while(stepsLatest>-1) {
            compool.add(new Coord(steps.get(stepsLatest).x,steps.get(stepsLatest).y));
            stepsLatest=steps.get(stepsLatest).prev;
        }

        Collections.reverse(compool);

        ArrayList<Coord> out, comp;
        out = continuo(cc);
        comp = continuo(compool);

        int j = -1;

        for (int i = 0; i < out.size(); i++) {
            if (out.get(i).x == comp.get(0).x && out.get(i).y == comp.get(0).y) {
                j = i;
                break;
            }
        }

        if (j == -1)
            return false;

        int k = 0;

        for (; j < out.size() && k < comp.size(); j++, k++) {
            if (out.get(j).x != comp.get(k).x || out.get(j).y != comp.get(k).y)
                return false;
        }

        return k >= comp.size() && j >= out.size();
    }

    /**
     * Expands corner cells into every diagonal square between them, ends included: [(2,5),(4,3)]
     * becomes (2,5),(3,4),(4,3). compact must not be empty.
     */
    private ArrayList<Coord> continuo(ArrayList<Coord> compact) {
        ArrayList<Coord> out = new ArrayList<>();

        int x0 = compact.get(0).x;
        int y0 = compact.get(0).y;


        out.add(new Coord(x0, y0));

        for (int i = 1; i < compact.size(); i++) {
            int x1 = compact.get(i).x;
            int y1 = compact.get(i).y;

            int xn = x1 > x0 ? 1 : -1;
            int yn = y1 > y0 ? 1 : -1;

            while (true) {
                x0 += xn;
                y0 += yn;

                if ((xn > 0 && x0 <= x1) || (xn < 0 && x0 >= x1)) {
                    out.add(new Coord(x0, y0));
                } else
                    break;
            }

            x0=x1;
            y0=y1;

        }

        return out;
    }

    /**
     * Fills rigaRossa with each longest chain of the touched piece, listed from its end back to
     * the piece's square, with a (-1,-1) break after every path examined; when the touched piece
     * has none, a random longest chain of another piece is shown.
     */
    private void drawRedLine(Coord s, ArrayList<Steps> steps, ArrayList<TakePath> paths) {
        int pid= whois(s.x,s.y);
        int y0;
        rigaRossa.clear();


        boolean r = false;

        for(TakePath p : paths) {
            int path=p.path;
            if (steps.get(path).p == pid) {
                r = true;
                while (path > -1) {
                    int x0 = steps.get(path).x;
                    y0 = steps.get(path).y;
                    rigaRossa.add(new Coord(x0, y0));
                    path = steps.get(path).prev;
                }
                rigaRossa.add(new Coord(pedine[pid].x, pedine[pid].y));
            }

            rigaRossa.add(new Coord(-1, -1));
        }

        if (r==false){
            int randomPath=paths.get(randomGenerator.nextInt(paths.size())).path;
            int randomPid=steps.get(randomPath).p;
            while (randomPath > -1) {
                int x0 = steps.get(randomPath).x;
                y0 = steps.get(randomPath).y;
                rigaRossa.add(new Coord(x0, y0));
                randomPath = steps.get(randomPath).prev;
            }

            rigaRossa.add(new Coord(pedine[randomPid].x, pedine[randomPid].y));
        }

        invalidate();
    }

    /**
     * Index 0..11 of the user's piece on the square, or -1.
     */
    private int whois(int x, int y) {
        for (int i=0;i<12;i++)
            if (pedine[i].x==x && pedine[i].y==y)
                return i;

        return -1;
    }

    /**
     * Checks the drag on a copy b1 of board, so a rejected drag changes nothing, and clears
     * captured squares from b1 as they are passed. The start square must hold a user piece and is
     * emptied so the piece doesn't block its own path.
     */
    private boolean isValidMove(int userCol, ArrayList<Coord> sel,int [][] board) {

        int[][] b1 = new int[board.length][];

        for (int i=0;i<board.length;i++){
            int aLength=board[i].length;
            b1[i]= new int[aLength];
            System.arraycopy(board[i],0,b1[i],0,aLength);
        }

        angleFinder(sel);

        int x = sel.get(0).x;
        int y = sel.get(0).y;

        if (b1[x][y] * userCol < 0 || b1[x][y] == 0) {
            Log.d("DEBUG5",("wrong col"));
            return false;
        }

        boolean modifiedInPath = false;
        int s0,s1,a,c;

        boolean king = Math.abs(b1[x][y]) == 2;

        b1[x][y] = 0;

        for (int i = 1; i < sel.size(); i++) {
            a = sel.get(i).x;
            c = sel.get(i).y;
            int d = Math.abs(a - x);
            int e = Math.abs(c - y);

            Log.d("DEBUG5",String.format("analysing %d,%d->%d,%d",x,y,a,c));

            // A man's jump: alternating opponent and empty squares on the shared board, not after
            // a simple step, onto an empty square; (2,5)->(4,3) clears (3,4) in b1.
            if ( !king && d >= 2 && d == e) {

                if (isSaltiSingoli(x,y,a,c,userCol) && !modifiedInPath && b1[a][c] == 0) {
                    Log.d("DEBUG5","h1");

                    s0 = (a + x) / 2;
                    s1 = (c + y) / 2;

                    b1[s0][s1] = 0;
                }else {
                    Log.d("DEBUG5","h4");
                    return false;
                }
            }else if (!king && Math.abs(a-x)==1 && c-y==-1 && i==1 && b1[a][c]==0){
                modifiedInPath=true;
                Log.d("DEBUG5","h2");
            } else if (!king || Math.abs(a - x) != Math.abs(c - y) || modifiedInPath || b1[a][c] != 0) {
                Log.d("DEBUG5","h4");
                return false;
            }else {
                // A king's diagonal segment: 'M' is a plain slide and ends the move, 'T' is a
                // capture that may be followed by more.
                char status = saltabileOpercorribile(x, y, a, c, b1, userCol, sel.get(0).x, sel.get(0).y);

                Log.d("DEBUG5","status="+status);

                if (status == 'M') {
                    modifiedInPath=true;
                }else if (status=='T'){
                    //nothing
                }else {
                    return false;
                }
                Log.d("DEBUG5","h3");
                b1 = azzera_diagonale(b1, x, a, y, c);
            }

            x = a;
            y = c;
        }


        return true;
    }

    /**
     * Removes middle cells where the path keeps its direction, leaving only corners:
     * (0,7),(1,6),(2,5),(4,3) becomes (0,7),(4,3). Working from the end keeps removals from
     * shifting the cells still to be compared.
     */
    private void angleFinder(ArrayList<Coord> g){
        if (g.size() > 2) {
            int a = 0, b = 0, d = 0, e = 0;

            for (int i = g.size() - 1; i >= 2; i--) {
                a = Integer.signum(g.get(i).x - g.get(i - 1).x);
                b = Integer.signum(g.get(i).y - g.get(i - 1).y);
                d = Integer.signum(g.get(i-1).x - g.get(i - 2).x);
                e = Integer.signum(g.get(i-1).y - g.get(i - 2).y);

                if ((a == d && b == e))
                    g.remove(i - 1);
            }
        }
    }

    /**
     * Empties the squares strictly between (a,d) and (b,e); the two x values come first, then the
     * two y values.
     */
    private int[][] azzera_diagonale(int[][] board, int a, int b, int d, int e) {
        int dx=getDelta(a,b);
        int dy=getDelta(d,e);

        while (true) {
            a += dx;
            d += dy;

            if (a != b)
                board[a][d] = 0;
            else
                break;
        }

        return board;
    }


    /**
     * The squares x+1, x+3 and so on toward a must all hold opponent pieces on the shared board,
     * and the squares between them must be empty, so (0,0)->(4,4) needs (1,1) and (3,3), and (2,2)
     * empty.
     */
    private boolean isSaltiSingoli(int x, int y, int a, int c,int userCol) {
        int xt=getDelta(x,a);
        int yt=getDelta(y,c);
        int ox=x+xt,oy=y+yt;

        while( true ){
            if(xt > 0 && ox<=a || xt<0 && ox>=a ) {
                if (Integer.signum(board[ox][oy]) != -userCol || ox + xt != a && board[ox + xt][oy + yt] != 0)
                    return false;
                ox += xt*2;
                oy += yt*2;
            }else
                break;
        }

        return true;
    }

    /**
     * Walks the squares strictly between (x,y) and (a,c) on b1: 'M' when no opponent is met, 'T'
     * when each opponent met follows an empty square, and ' ' when an opponent follows an occupied
     * square or a user piece stands outside the start square's row and column.
     */
    private char saltabileOpercorribile(int x, int y, int a, int c, int[][] b1, int userCol, int sx1, int sy1) {

        Log.d("DEBUG","saltabileOpercorribile("+x+","+y+","+a+","+c+","+userCol);

        int xt=getDelta(x,a);
        int yt=getDelta(y,c);
        int ox=x+xt,oy=y+yt;

        char v;

        int prevCheck=0;
        v='M';

        while(ox!=a) {

            if(Integer.signum(b1[ox][oy])==userCol){
                if (ox!=sx1 && oy!=sy1) {
                    return ' ';
                }
            }


            if(Integer.signum(b1[ox][oy])==-userCol) {
                if (prevCheck == 0) {
                    v = 'T'; //pedina avversaria - singola
                }else
                    return ' ';
            }


            prevCheck=b1[ox][oy];

            ox+=xt;
            oy+=yt;
        }

        return v;
    }

    /**
     * True once every user piece is captured.
     */
    private boolean android_won() {
        boolean fi=true;
        for(int i=0;i<=11;i++) {
            if( pedine[i].x >-1) {
                fi = false;
                break;
            }
        }
        return fi;
    }

    /**
     * Paints the squares, HAL's move lines, the pieces for the current phase and any red hint,
     * then snapshots pedine into prevPedine for the next 'l' phase.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = BORDER;

        for (int i = 0; i < 8; i++) {
            int y = BORDER;
            for (int j = 0; j < 8; j++) {
                // i is the column, so (0,0) takes squareCol[0] and its diagonal neighbours
                // squareCol[1].
                canvas.drawRect(x, y, x + cellSize, y + cellSize, squareCol[(i + j) % 2]);

                y += cellSize;
            }
            x += cellSize;
        }

        if (toBeDrawn=='l' || toBeDrawn=='h') {
            int x1, y1, x2, y2;

            for (Move m : latestMove) {

                x1 = cell2pixel(m.x1);
                y1 = cell2pixel(m.y1);
                x2 = cell2pixel(m.x2);
                y2 = cell2pixel(m.y2);

                // Dark lines when the user is white, light lines otherwise.
                canvas.drawLine(x1, y1, x2, y2, (userCol==1) ? stricaNera : stricaBianca);
            }
        }


        float wi;

        //disegno precedenti pedine
        if ( toBeDrawn=='l' && prevPedine != null && prevPedine[0]!=null) {
            // prevPedine[0] being set shows the snapshot array has been filled.
            for (Pedine p : prevPedine) {

                wi = cell2pixel(p.x);
                float wi2 = cell2pixel(p.y);

                canvas.drawCircle(wi, wi2, (float) (cellSize * 0.35), (p.c == -1 ? black : white));

                if (Math.abs(p.p) == 2) {
                    canvas.drawCircle(wi, wi2, (float) (cellSize * 0.2), crownPaint);
                }
            }
        }

        if ((toBeDrawn=='h'||toBeDrawn=='u'||toBeDrawn=='s') && pedine != null) {
            for (Pedine p : pedine) {

                wi = cell2pixel(p.x);
                float wi2 = cell2pixel(p.y);

                canvas.drawCircle(wi, wi2, (float) (cellSize * 0.35), (p.c == -1 ? black : white));

                if (Math.abs(p.p) == 2) {
                    canvas.drawCircle(wi, wi2, (float) (cellSize * 0.2), crownPaint);
                }
            }
        }


        if (rigaRossa.size() > 0) {
            int ox = rigaRossa.get(0).x;
            int oy = rigaRossa.get(0).y;

            for (int i = 1; i < rigaRossa.size(); i++) {
                int ox2 = rigaRossa.get(i).x;
                int oy2 = rigaRossa.get(i).y;
                // Segments touching a (-1,-1) break are skipped, so separate paths aren't joined.
                if (ox>-1 && ox2>-1)
                    canvas.drawLine(cell2pixel(ox), cell2pixel(oy), cell2pixel(ox2), cell2pixel(oy2), stricaRossa);

                ox=ox2;
                oy=oy2;
            }

            // The hint is drawn once; the next redraw shows the board without it.
            rigaRossa.clear();
        }


        //saves last known pedine[] array
        for (int i=0;i<24;i++) {
            prevPedine[i].x = pedine[i].x;
            prevPedine[i].y = pedine[i].y;
            prevPedine[i].p = pedine[i].p;
            prevPedine[i].c = pedine[i].c;
        }

    }

    /**
     * Centre of a cell in pixels: with cellSize 100, cell 2 maps to 5 + 50 + 200 = 255.
     */
    private int cell2pixel(int cel) {
        return BORDER + cellSizeHalf + cel * cellSize;
    }

    // on Size Changed
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Square cells that fit the smaller side: 810 by 1200 pixels gives (810 - 10) / 8 = 100.
        cellSize = Math.min((w - 2 * BORDER) / 8, (h - 2 * BORDER) / 8);
        cellSizeHalf = cellSize / 2;
    }
}
