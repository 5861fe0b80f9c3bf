/*
 * Draws a cigar that burns down as progress grows. The constructor scales a body bitmap to the
 * screen height and two tip bitmaps by the same factor. riseSmoke and settle advance progress by
 * the stored speed and request redraws. onDraw then crops the burnt rows off the body and draws a
 * lit or unlit tip above it. Once the body has shrunk to 280/800 of its starting height, riseSmoke
 * opens FirstRun and finishes the host activity.
 */
package us.dortenix.smoke.virtual.cigarette;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class CigarView extends View {
    /**
     * These bitmaps are static, so each constructor replaces them for all instances; onDraw also
     * replaces cigarDownBitmap with a cropped copy whenever progress has moved.
     */
    private static Bitmap cigarDownBitmap, cigarUpBitmap, cigarUpNotSmokingBitmap, rawCigarDownBitmap,  rawCigarUpBitmap;
    private int screenWidth, screenHeight;
    private float scale;
    private Paint paint;
    private Context context;
    /**
     * Body height right after scaling, used by riseSmoke as the fixed base for the end ratio.
     */
    private int cigarDownHeight = 0;
    /**
     * Pixels of progress per step; a stored 0 becomes 1 so the cigar still moves.
     */
    private int speed = 1;
    private int progress = 0;
    /**
     * The progress that the body was last cropped to.
     */
    private int croppedProgress = 0;
    private int cigarUpWidth, scaledWidth;
    /**
     * The cigar ends once the body is at most 280/800 of cigarDownHeight; with cigarDownHeight
     * 1920 that is 537600 / 800 = 672 px.
     */
    private int endRatioNumerator = 280;
    private int endRatioDenominator = 800;
    private boolean smoking = false;
    private SharedPreferences prefs;

    public CigarView(Context c, AttributeSet attrs) {
        super(c, attrs);

        context = c;

        prefs = this.context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        speed = prefs.getInt("speed", 2);
        if (speed == 0) {
            speed = 1;
        }

        Display display = ((WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        rawCigarDownBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.cigardown);
        
         // Scaled to the screen height, width alike: 1920 over 800 gives 2.4.
         if (screenHeight > rawCigarDownBitmap.getHeight()) {
         scale = (float) screenHeight /
         rawCigarDownBitmap.getHeight();
          } else {
          scale = 1;
          }
         
        scaledWidth = (int) (rawCigarDownBitmap.getWidth() * scale);

        // scaledWidth is 0 only when the raw width times scale is below 1; the raw width is then
        // kept. Either way the height becomes screenHeight, so a body taller than the screen is
        // shrunk to fit.
        if (scaledWidth > 0) {
            cigarDownBitmap = scaleBitmap(rawCigarDownBitmap, scaledWidth,
                    screenHeight);           
        } else {
            cigarDownBitmap = scaleBitmap(rawCigarDownBitmap,
                    rawCigarDownBitmap.getWidth(),
                    screenHeight);
        }
        
        cigarDownHeight = cigarDownBitmap.getHeight();

        rawCigarUpBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.cigarup);

        cigarUpWidth = (int) (rawCigarUpBitmap.getWidth() * scale);

        cigarUpBitmap = scaleBitmap(rawCigarUpBitmap, cigarUpWidth,
                (int) (rawCigarUpBitmap.getHeight() * scale));

        // Scaled to the same size as the smoking tip
        cigarUpNotSmokingBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.cigarupnotsmoking), cigarUpWidth,
                (int) (rawCigarUpBitmap.getHeight() * scale));
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn until the bitmaps exist.
        if (canvas == null || cigarDownBitmap == null || cigarUpBitmap == null) {
            return;
        }

        // Before any progress, the whole body is drawn centred at the top: a screen 1080 wide and
        // a body 240 wide put it at x=420.
        if (progress == 0) {
            canvas.drawBitmap(cigarDownBitmap, screenWidth / 2
                    - cigarDownBitmap.getWidth() / 2, 0, paint);
        } else {

            // Crop the part burnt since the last crop off the top of the cigar body
            int step = progress - croppedProgress;
            croppedProgress = progress;
            // Only the uncropped body is exactly screenHeight tall, so the first crop also removes
            // one tip height. Later crops remove just the step, and a redraw with no new progress
            // crops 0 rows.
            if (cigarDownBitmap.getHeight() == screenHeight) {
                        cigarDownBitmap = Bitmap.createBitmap(cigarDownBitmap, 0,
                                        cigarUpBitmap.getHeight() + step,
                                        cigarDownBitmap.getWidth(),
                                        cigarDownBitmap.getHeight()
                                                - cigarUpBitmap.getHeight()
                                                - step);

            } else {
                        cigarDownBitmap = Bitmap.createBitmap(cigarDownBitmap, 0,
                                        step,
                                        cigarDownBitmap.getWidth(),
                                        cigarDownBitmap.getHeight() - step);
            }
        
            // The body is drawn one tip height below progress, and the tip at progress + h/3 -
            // h/10 overlaps its top; a tip 300 tall lands at progress + 100 - 30 = progress + 70.
            canvas.drawBitmap(cigarDownBitmap, screenWidth / 2
                    - cigarDownBitmap.getWidth() / 2, progress
                    + cigarUpBitmap.getHeight(), paint);

            if (smoking) {
                canvas.drawBitmap(cigarUpBitmap, screenWidth / 2
                        - cigarUpBitmap.getWidth() / 2, progress
                        + cigarUpBitmap.getHeight() / 3
                        - cigarUpBitmap.getHeight() / 10, paint);
            } else {
                canvas.drawBitmap(cigarUpNotSmokingBitmap, screenWidth / 2
                        - cigarUpNotSmokingBitmap.getWidth() / 2, progress
                        + cigarUpBitmap.getHeight() / 3
                        - cigarUpBitmap.getHeight() / 10, paint);
            }
        }
    }

    /**
     * The end is checked before advancing. The host must be an Activity, and the isFinishing check
     * keeps later ticks from launching FirstRun again while the finish is pending.
     */
    public void riseSmoke() {
        if (cigarDownBitmap.getHeight() <= cigarDownHeight
                * this.endRatioNumerator / this.endRatioDenominator) {
            if (!((Activity) context).isFinishing()) {
                context.startActivity(new Intent(context, FirstRun.class));
                ((Activity) context).finish();
            }
        } else {
            progress += speed;
            smoking = true;
            invalidate();
        }
    }

    /**
     * After a rise, silence advances one more step and redraws. The draw runs after smoking is
     * cleared, so it shows the unlit tip. Further silent ticks change nothing.
     */
    public void settle() {
        if (smoking) {
            progress += speed;
            invalidate();
        }

        smoking = false;
    }

    /**
     * Scales the whole bitmap through a Matrix without filtering; createBitmap rounds the result
     * to about wantedWidth by wantedHeight.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) wantedWidth) / width;
        float scaleHeight = ((float) wantedHeight) / height;

        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
    }
}
