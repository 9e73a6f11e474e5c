/*
 * Checks PhotoSelectDialog's two choices: first_tx reports 1 and second_tx reports 0, and each
 * click dismisses the dialog, so it is shown again before the second click.
 */
package com.dramevo.literacyxxb.dialog;

import android.app.Activity;
import android.content.Intent;

import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.activity.UploadVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectDialogTest {

    @Test
    public void firstChoiceGivesOneSecondGivesZeroAndCloses() {
        Activity host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class));
        PhotoSelectDialog dialog = new PhotoSelectDialog(host);
        List<String> picked = new ArrayList<>();
        // Each call is labelled by the id of the clicked view, so both order and value are
        // checked.
        dialog.setTSDLGClickListener((v, which) -> picked.add(v.getId() == R.id.first_tx ? "first " + which : "second " + which));

        dialog.show();
        dialog.findViewById(R.id.first_tx).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.second_tx).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[first 1, second 0]", picked.toString());
    }
}
