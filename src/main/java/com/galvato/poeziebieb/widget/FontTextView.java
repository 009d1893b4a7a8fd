/*
 * TextView that applies FontHelper's regular font and a black text colour. Each constructor runs
 * init after the super constructor, skipping it in the layout editor's edit mode.
 */
package com.galvato.poeziebieb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvato.poeziebieb.helpers.FontHelper;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        if(!isInEditMode())
            init();
    }

    public FontTextView(Context context, AttributeSet attributes) {
        super(context, attributes);

        if(!isInEditMode())
            init();
    }

    public FontTextView(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        if(!isInEditMode())
            init();
    }

    protected void init() {
        FontHelper.setFont(this);
        // Runs after the attributes are applied, so any XML textColor is overridden.
        setTextColor(getResources().getColor(android.R.color.black));
    }

}
