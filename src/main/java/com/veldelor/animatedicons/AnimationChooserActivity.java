/*
 * Activity whose only job is to show the animation_dialog layout when it is created.
 */
package com.veldelor.animatedicons;

import android.app.Activity;
import android.os.Bundle;

public class AnimationChooserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animation_dialog);
    }
}
