/*
 * Stand-in for the guohead ad SDK's banner view: a plain, empty View that Main puts into its layout.
 * It loads no ad and sends no request.
 */
package com.guohead.sdk;

import android.content.Context;
import android.view.View;

public class GHView extends View {
    public GHView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void startLoadAd() {
    }
}
