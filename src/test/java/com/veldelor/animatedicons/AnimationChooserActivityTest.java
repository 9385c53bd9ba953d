/*
 * Checks that the package's launch intent resolves to AnimationChooserActivity, then starts that
 * activity and checks that each of its four preview rows is visible and shows its label.
 */
package com.veldelor.animatedicons;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the animation previews screen. */
@RunWith(RobolectricTestRunner.class)
public class AnimationChooserActivityTest {

    @Test
    public void launcherOpensThePreviewsWithTheirWords() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(AnimationChooserActivity.class.getName(), context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());

        Activity activity = Robolectric.setupActivity(AnimationChooserActivity.class);
        // The arrays are parallel: index i pairs a row id with the label it must show, so both
        // must keep the same order and length.
        int[] choices = {R.id.llJelly, R.id.llCircle, R.id.llShine, R.id.llRadar};
        String[] words = {"Jelly", "Circle", "Shine", "Radar"};
        for (int i = 0; i < choices.length; i++) {
            ViewGroup choice = activity.findViewById(choices[i]);
            assertEquals(View.VISIBLE, choice.getVisibility());
            // The label is read as the row's second child, so this depends on the row layout
            // keeping a TextView at index 1.
            assertEquals(words[i], ((TextView) choice.getChildAt(1)).getText().toString());
        }
    }
}
