package com.ss.android.article.base.feature.user.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.FeedTestServer;
import com.ss.android.article.base.feature.user.account.presenter.AccountEditPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile editor: AccountEditActivity shows the logged-in user's name, the gender, birthday and
 * region the server's audit info holds, and those it has not as not set; a new name typed in the
 * name dialog is posted to the account server's update call, and the name the server answers
 * becomes the account's and is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {
    @Rule public final FeedTestServer.Up server = new FeedTestServer.Up();

    private AccountManager2 account;

    @Before
    public void setUp() throws Exception {
        AccountManager2.setHosts(FeedTestServer.host(), FeedTestServer.host());
        AccountManager2.init(RuntimeEnvironment.getApplication());
        account = AccountManager2.getInstance();
        account.isLogin = true;
        account.userId = 5L;
        account.userName = "Ann";
        account.screenName = "Ann";
        account.userDescription = "Painter";
    }

    @After
    public void tearDown() {
        account.clearSession(false);
    }

    @Test
    public void aNewNameIsPostedAndTheServersNameShown() throws Exception {
        FeedTestServer.answers.put("/2/user/audit_info/", "{\"message\":\"success\",\"data\":{\"current_info\":"
                + "{\"user_id\":5,\"name\":\"Ann\",\"description\":\"Painter\",\"gender\":\"0\"}}}");
        FeedTestServer.answers.put("/2/user/update/v3/", "{\"message\":\"success\",\"data\":{\"current_info\":"
                + "{\"user_id\":5,\"name\":\"Annie\",\"description\":\"Painter\"}}}");
        AccountEditActivity activity = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        AccountEditFragment fragment = (AccountEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("account_edit_fragment");
        FeedTestServer.await(() -> "Ann".equals(fragment.userNameText.getText().toString()));
        assertNotNull(FeedTestServer.request("/2/user/audit_info/"));
        assertEquals("Ann", fragment.userNameText.getText().toString());
        TextView gender = activity.findViewById(R.id.tv_current_gender);
        FeedTestServer.await(() -> gender.getText().length() > 0);
        for (int row : new int[]{R.id.tv_current_gender, R.id.tv_current_birthday, R.id.tv_current_location}) {
            assertEquals("Not set", ((TextView) activity.findViewById(row)).getText().toString());
        }

        activity.findViewById(R.id.layout_user_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.edit_user_info)).setText("Annie");
        ((TextView) dialog.findViewById(R.id.confirm_user_info)).performClick();
        FeedTestServer.await(() -> "Annie".equals(account.userName));

        String post = FeedTestServer.request("/2/user/update/v3/");
        assertNotNull(FeedTestServer.requests.toString(), post);
        assertTrue(post, post.startsWith("POST "));
        assertTrue(post, post.contains("name=Annie"));
        assertEquals("Annie", account.userName);
        FeedTestServer.await(() -> "Annie".equals(fragment.userNameText.getText().toString()));
        assertEquals("Annie", fragment.userNameText.getText().toString());
    }

    @Test
    public void theServersRegionBirthdayAndGenderAreShownAndThePickerOpensOnTheBirthday() throws Exception {
        FeedTestServer.answers.put("/2/user/audit_info/", "{\"message\":\"success\",\"data\":{\"current_info\":"
                + "{\"user_id\":5,\"name\":\"Ann\",\"area\":\"广东深圳\",\"birthday\":\"19910203\",\"gender\":\"2\"}}}");
        AccountEditActivity activity = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        TextView location = activity.findViewById(R.id.tv_current_location);
        FeedTestServer.await(() -> "广东深圳".equals(location.getText().toString()));
        assertEquals("广东深圳", location.getText().toString());
        assertEquals("1991-02-03", ((TextView) activity.findViewById(R.id.tv_current_birthday)).getText().toString());
        assertEquals("Female", ((TextView) activity.findViewById(R.id.tv_current_gender)).getText().toString());

        activity.findViewById(R.id.layout_birthday).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(1991, picker.getYear());
        assertEquals(1, picker.getMonth());
        assertEquals(3, picker.getDayOfMonth());
    }

    @Test
    public void aGenderSaveTheServerRefusesLeavesTheEditorAbleToSaveAgain() throws Exception {
        FeedTestServer.answers.put("/2/user/audit_info/", "{\"message\":\"success\",\"data\":{\"current_info\":"
                + "{\"user_id\":5,\"name\":\"Ann\",\"gender\":\"0\"}}}");
        FeedTestServer.handlers.put("/user/profile/update_extra/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        AccountEditActivity activity = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        AccountEditPresenter presenter = (AccountEditPresenter) ((AccountEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("account_edit_fragment")).getPresenter();
        TextView gender = activity.findViewById(R.id.tv_current_gender);
        FeedTestServer.await(() -> gender.getText().length() > 0);

        for (int tries = 1; tries <= 2; tries++) {
            activity.findViewById(R.id.layout_gender).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            int sent = tries;
            assertTrue(FeedTestServer.await(() -> FeedTestServer.requestsTo("/user/profile/update_extra/").size() == sent
                    && "".equals(presenter.pendingGender)));
        }
    }

    @Test
    public void theCameraAppIsGivenTheAvatarPhotoFileByAGrantedContentUri() throws Exception {
        FeedTestServer.answers.put("/2/user/audit_info/", "{\"message\":\"success\",\"data\":{\"current_info\":"
                + "{\"user_id\":5,\"name\":\"Ann\"}}}");
        AccountEditActivity activity = Robolectric.buildActivity(AccountEditActivity.class).setup().get();
        activity.findViewById(R.id.layout_user_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        try (Cursor file = activity.getContentResolver().query(output, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("avatar_photo.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }
}
