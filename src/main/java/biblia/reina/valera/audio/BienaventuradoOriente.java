/*
 * A text view for the verse image's quoted verse that adds nothing of its own; its two-argument
 * constructor lets a layout inflate it and passes straight to the superclass.
 */
package biblia.reina.valera.audio;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The quoted verse on the verse image (PoblacionesAdelante). The screen sets its size, text and
 * click listener like any TextView.
 */
public class BienaventuradoOriente extends AppCompatTextView {

    public BienaventuradoOriente(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
