package com.galrefen.vault.fab;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galrefen.vault.R;

/**
 * A floating button that opens the screen's options menu. The options handlers set its icon back
 * through the static mMenuButton.
 */
public class FloatingActionMenu extends FrameLayout {

    public static ImageView mMenuButton;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenuButton = new ImageButton(context);
        mMenuButton.setImageResource(R.drawable.ic_det_edit);
        mMenuButton.setContentDescription(context.getString(R.string.menu_details));
        mMenuButton.setOnClickListener(v -> ((Activity) context).openOptionsMenu());
        addView(mMenuButton);
    }
}
