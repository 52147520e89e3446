/*
 * Draws a vertical strip of section letters at the right edge of the view. onDraw sizes each
 * letter slot from the view's height and the number of sections, and onTouchEvent maps a touch's
 * height within the strip to a section, reporting it to the listener. Lifting the finger signals
 * that the selection has ended.
 */
package eu.soltara.mediacast.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import eu.soltara.musicmind.R;

public class FastSearchView extends View {

    private Context ctx;
    private String section;
    /**
     * A single empty section by default keeps the slot-height division valid before setSections is
     * called.
     */
    private String [] sections = new String[]{""};
    /**
     * The strip width is in density-independent units and is multiplied by screen density when
     * drawing.
     */
    private static int indWidth = 25;
    /**
     * The strip's left edge is computed in onDraw and read by onTouchEvent, so it stays 0 until
     * the view has been drawn.
     */
    private float sx;
    private float scaledWidth;
    private onLetterSelectedListener listener;
    private int indexSize;
    private Typeface typeFace;
    private int textColor = Color.DKGRAY;

    Paint textPaint = new Paint();

    public FastSearchView(Context context, AttributeSet attr){
        super(context,attr);
        ctx = context;
        // If letterColor is not set, the color falls back to 0, which is transparent. The third
        // constructor keeps dark gray.
        TypedArray a = context.obtainStyledAttributes(attr, new int[] {R.attr.letterColor });
        textColor = a.getColor(0,0);
        a.recycle();
    }

    public FastSearchView(Context context, AttributeSet attr, int def) {
        super(context, attr, def);
        ctx = context;
        TypedArray a = context.obtainStyledAttributes(attr, new int[]{R.attr.letterColor});
        textColor = a.getColor(0, 0);
        a.recycle();
    }

    public FastSearchView(Context context, String string){
        super(context);
        ctx = context;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        scaledWidth =  indWidth* getSizeInPixel(ctx);
        sx = getWidth() - getPaddingRight() - scaledWidth;
        // This is integer division. A padded height of 520 with 26 sections gives 20-pixel slots,
        // and at a density of 2 the strip is 50 pixels wide with 25-pixel text.
        indexSize = (getHeight()-getPaddingTop()-getPaddingBottom()) / sections.length;
        textPaint.setColor(textColor);
        textPaint.setTextSize(scaledWidth/2);
        textPaint.setAntiAlias(true);
        if(typeFace!=null){
            textPaint.setTypeface(typeFace);
        }
        for(int i = 0;i<sections.length;i++){
            // Each letter's baseline sits at the bottom of its slot, inset half the text size from
            // the strip's edge.
            canvas.drawText(sections[i].toUpperCase(),sx+(textPaint.getTextSize()/2),getPaddingTop()+indexSize*(i+1),textPaint);
        }
    }

    private static float getSizeInPixel(Context ctx){
        return ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * The array must be a String[] at runtime or the cast throws, and invalidate triggers a redraw
     * with the new slot size.
     */
    public void setSections(Object[] sec){
        sections = (String[])sec;
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int currentPosition;
        float y;
        float x = ev.getX();
        // Down and move both select the letter under the finger. Up always notifies termination,
        // whatever the x position, and every event this method handles itself returns true.
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Touches left of the strip fall back to default view handling.
                if(x<sx)
                    return super.onTouchEvent(ev);
                y = ev.getY()-getPaddingTop();
                currentPosition = getCurrentPosition(y);
                section = sections[currentPosition];
                if(listener!=null){
                    listener.onLetterSelected(section, currentPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(x<sx)
                    return super.onTouchEvent(ev);
                y = ev.getY()-getPaddingTop();
                currentPosition = getCurrentPosition(y);
                section = sections[currentPosition];
                if(listener!=null){
                    listener.onLetterSelected(section, currentPosition);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(listener!=null){
                    listener.onSelectionTerminated();
                }
        }
        return true;
    }

    private int getCurrentPosition(float y){
        // With 20-pixel slots, y = 45 floors to index 2. Values outside the strip are clamped to
        // the first or last section.
        int currentPosition = (int)Math.floor(y/indexSize);
        if(currentPosition>=sections.length){
            currentPosition = sections.length-1;
        }else if(currentPosition <0){
            currentPosition = 0;
        }
        return currentPosition;
    }

    public void setListener(onLetterSelectedListener listener) {
        this.listener = listener;
    }

    public void setTypeFace(Typeface tf) {
        this.typeFace = tf;
    }

    public interface onLetterSelectedListener{
        void onLetterSelected(String section, int index);
        void onSelectionTerminated();
    }
}
