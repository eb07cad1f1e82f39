/*
 * Click listener that leaves the Exitapps screen for Main: it starts Main with the clear-task and
 * clear-top flags, then finishes the Exitapps activity it was built with.
 */
package com.lornetra.cardriving;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

class RestartButtonListener implements View.OnClickListener {
    final Exitapps exitActivity;

    RestartButtonListener(Exitapps exitapps) {
        this.exitActivity = exitapps;
    }

    @SuppressLint("InlinedApi")
	@Override
    public void onClick(View view) {
        Intent intent = new Intent(this.exitActivity, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.exitActivity.startActivity(intent);
        this.exitActivity.finish();
    }
}
