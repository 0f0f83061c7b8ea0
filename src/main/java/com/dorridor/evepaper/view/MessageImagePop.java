/*
 * Shows one image from a URL in a popup that covers the screen below the status bar, with the
 * image centred in a square as wide as the screen. The constructor builds the content once. show()
 * then places it at the bottom of the parent view's window, and a click on the content view
 * dismisses it.
 */
package com.dorridor.evepaper.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.tools.ImageTools;

public class MessageImagePop extends PopupWindow {

    private String url;
    private Context context;
    private View parent;

    public MessageImagePop(Context context, String url, View view) {
        this.context = context;
        this.url = url;
        this.parent = view;
        init();
    }

    private void init() {
        View view = View.inflate(context, R.layout.messageimagepop, null);
        setContentView(view);
        setTouchable(true);
        setWidth(EvePaperApplication.getScreen_width());
        // The height leaves out the status bar, so the popup, anchored at the bottom, fills the
        // space under it.
        setHeight(EvePaperApplication.getScreen_height() - EvePaperApplication.getStatusBarHeight());
        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
        // Both sides are the screen width, so the image box is a centred square that never exceeds
        // the screen width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(EvePaperApplication.getScreen_width(), EvePaperApplication.getScreen_width());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageview.setLayoutParams(layoutParams);
        ImageTools.loadImage(url, imageview);
        // The listener is on the whole inflated layout, not on the ImageView.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void show() {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
