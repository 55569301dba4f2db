package com.torvalio.mmt.liebher.Util;

import android.app.Dialog;
import android.content.Context;

/**
 * The pop-up CheckNetwork shows when there is no network; it cannot be cancelled, only left by
 * its OK button.
 */
public class InternetConPopUp extends Dialog {

    public InternetConPopUp(Context context) {
        super(context);
        // Back does not close it either, not just taps outside.
        setCancelable(false);
    }
}
