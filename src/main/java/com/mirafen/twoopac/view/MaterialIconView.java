/*
 * TextView that draws its text in the shared icon font, so its text shows as glyphs of that font,
 * like the play and pause icon strings the player screen sets.
 */
package com.mirafen.twoopac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AppResourceManager;

public class MaterialIconView extends TextView {
    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppResourceManager.getInstance(context).getIconTypeface());
    }
}
