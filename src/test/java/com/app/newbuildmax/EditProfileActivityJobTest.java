/*
 * Checks EditProfileActivity for a signed-in user. The fields open filled with the stored name,
 * e-mail and mobile, and the edit button sends the changed values. The first save meets an HTTP
 * 500, which must raise the error toast and keep the screen open. The second save succeeds, moves
 * on to ActivityMain and leaves LibFile holding the new name and mobile.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.app.newbuildmax.Util.LibFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The edit-profile activity form: EditProfileActivity sends the edited profile and stores the server's answer. */
public class EditProfileActivityJobTest extends AppTestBase {

    @Test
    public void savingSendsTheProfileStoresTheAnswerAndOpensMain() throws Exception {
        signIn();
        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        // The e-mail is read before the screen opens, so the last check proves that neither the
        // form nor the server's answer changed it.
        String email = libFile.getEmailId();
        EditProfileActivity screen = start(EditProfileActivity.class, new Intent());
        EditText name = screen.findViewById(R.id.tvlname);
        EditText mobile = screen.findViewById(R.id.tvmobile);
        assertEquals("Pat Builder", name.getText().toString());
        assertEquals(email, ((EditText) screen.findViewById(R.id.tvlogmail)).getText().toString());
        assertEquals("5551234567", mobile.getText().toString());

        name.setText("Sam Renovator");
        mobile.setText("5559876543");
        answerNext("edit-profile", 500, "");
        screen.findViewById(R.id.btnedit).performClick();
        awaitToast("Something went wrong");
        screen.findViewById(R.id.btnedit).performClick();
        assertTrue(follow(screen) instanceof ActivityMain);
        assertEquals("Sam Renovator", libFile.getFullName());
        assertEquals("5559876543", libFile.getMobile());
        assertEquals(email, libFile.getEmailId());
    }
}
