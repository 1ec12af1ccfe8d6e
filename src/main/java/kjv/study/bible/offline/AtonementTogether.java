/*
 * Text view that paints a translucent black box behind each laid-out line of text before drawing
 * the text itself; if there is no layout yet, only the normal drawing happens.
 */
package kjv.study.bible.offline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

public class AtonementTogether extends androidx.appcompat.widget.AppCompatTextView {

    public AtonementTogether(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout l = getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            Rect r = new Rect();
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            // Alpha 200 out of 255 leaves the boxes slightly see-through.
            p.setAlpha(200);

            // i is advanced inside the bottom calculation
            for(int i = 0; i < lines; ) {
                r.top = getLayout().getLineTop(i);
                r.left = (int) (getLayout().getLineLeft(i) - 10);
                r.right = (int) getLayout().getLineRight(i) + 10;
                // The bottom is the line bottom minus the extra line spacing, except on the last
                // line, so the boxes stop short of the gaps between lines; each box is also
                // widened by 10 pixels on both sides.
                r.bottom = (int) (getLayout().getLineBottom(i) - ((++i == lines) ? 0 : getLayout().getSpacingAdd()));

                canvas.drawRect(r, p);
            }
        }

        // Drawn after the boxes so the text sits on top of them.
        super.draw(canvas);

    }

}
