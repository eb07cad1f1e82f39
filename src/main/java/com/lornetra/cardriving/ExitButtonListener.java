/*
 * Click listener that closes the Exitapps activity it holds by calling that activity's finish
 * method.
 */
package com.lornetra.cardriving;

import android.view.View;

class ExitButtonListener implements View.OnClickListener {
    final Exitapps exitActivity;

    ExitButtonListener(Exitapps exitapps) {
        exitActivity = exitapps;
    }

    @Override
    public void onClick(View view) {
        exitActivity.finish();
    }
}
