/*
 * Drives the account book, plot sharing, avatar, rename, ID verification, points and voting
 * screens under Robolectric, checking both what each screen shows and what the server then returns
 * through Jobs.api(). Each test signs in its own phone number through Jobs, so entries, shares and
 * points made by one test do not show up in another's server lists. Screens are reached by tapping
 * from home() or mine(), and screens the app starts on its own are picked up with
 * AppLauncher.nextScreen. The helpers at the end play the user's gallery, camera and crop apps,
 * handing their answers back with receiveResult. CommunityBackend's clock is shared by all tests
 * and is reset after each one.
 */
package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.platform.MapUtils;
import cn.welbero.measurement_speed.util.ApiGetMyShares;
import cn.welbero.measurement_speed.util.ApiGetVotes;
import stub.server.Accounts;
import stub.server.CommunityBackend;
import stub.server.Host;
import stub.server.StubServer;

/** The account book, shares, votes, the Mine tab and points, each opened from its caller against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The Robolectric application, used for intents, preferences and the content resolver that the
     * photo and crop helpers read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test; mkdirs just returns false when the folder already exists, so
     * repeated runs need no cleanup.
     */
    @Before
    public void setUp() {
        // the folder the app's start makes for its pictures
        new File(MapUtils.getCameraDirectory(app) + "/take_photo/").mkdirs();
    }

    /**
     * The points test moves the server clock a day ahead; restoring the system clock here keeps
     * later tests from seeing server dates that are a day off.
     */
    @After
    public void tearDown() throws Exception {
        CommunityBackend.setClock(Clock.systemDefaultZone());
    }

    @Test
    public void accountBookAddsAnExpenseAndAnIncomeWithPhotos() throws Exception {
        // A fresh number gives an empty account book, so the first list check can expect no
        // entries at all.
        String token = Jobs.signIn("13900180006");
        Activity list = Jobs.openFrom(home(), R.id.bottom_navigation_view_account_book);
        AccountBookAddActivity add = (AccountBookAddActivity) Jobs.openFrom(list, R.id.back_button);
        // with no amount typed nothing is sent and the button can be tapped again
        add.submitButton.performClick();
        assertTrue(add.submitButton.isClickable());
        assertFalse(add.isFinishing());
        // Asks the server directly: a screen that stays open only shows that nothing finished,
        // while an empty server list shows that nothing was sent.
        assertTrue(Jobs.api().fetchAccountBookListNew(token, "").execute().body().getData().getSub_data().isEmpty());
        // nor with an amount that is no number
        add.amountInput1.setText("1..");
        add.submitButton.performClick();
        assertTrue(add.submitButton.isClickable());
        assertFalse(add.isFinishing());
        add.amountInput1.setText("120");
        note(add, R.id.account_book_add_rengong_remarks, "两人一天", Jobs.photo("labour.jpg", Color.YELLOW));
        add.submitButton.performClick();
        assertTrue(Jobs.await(add::isFinishing));
        // Once the expense is saved the app moves on to another screen, which nextScreen waits up
        // to 3000 ms for; its back_button leads to the add form again, this time for the income.
        add = (AccountBookAddActivity) Jobs.openFrom(Jobs.open(AppLauncher.nextScreen(3000)), R.id.back_button);
        add.findViewById(R.id.account_book_add_new_revenue).performClick();
        add.incomeTitleInput.setText("卖玉米");
        add.incomeAmountInput.setText("3000");
        note(add, R.id.account_book_add_qitashouru_remarks, "三吨", Jobs.photo("corn.jpg", Color.GREEN));
        add.submitButton.performClick();
        // The list loads from the server after it opens, so its size is awaited instead of read at
        // once; the income, saved second, is expected at index 0.
        AccountBookListMenuActivity listed = (AccountBookListMenuActivity) Jobs.open(AppLauncher.nextScreen(8000));
        assertTrue(Jobs.await(() -> listed.subDataList.size() == 2));
        assertEquals(List.of("卖玉米", "人工"), List.of(listed.subDataList.get(0).getName(), listed.subDataList.get(1).getName()));
        assertEquals(List.of("3000", "120"), List.of(listed.subDataList.get(0).getPrice(), listed.subDataList.get(1).getPrice()));
        // Each entry's id from the list is used to fetch its own record, which checks that the
        // remark and the single photo of each form reached the server.
        assertEquals("三吨", Jobs.api().fetchIncome(token, listed.subDataList.get(0).getId()).execute().body().getData().getRemarks());
        assertEquals(1, Jobs.api().fetchIncome(token, listed.subDataList.get(0).getId()).execute().body().getData().getPhoto().size());
        assertEquals(1, Jobs.api().fetchPay(token, listed.subDataList.get(1).getId()).execute().body().getData().getPhoto().size());
        // the month screen (no screen of the app opens it): its picker starts at the month shown
        AccountBookListActivity month = (AccountBookListActivity) Jobs.open(new Intent(app, AccountBookListActivity.class));
        month.findViewById(R.id.data_picker_layout).performClick();
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.picker_date);
        // DatePicker months count from 0, so one is added before comparing with the month number
        // the screen shows (a picker month of 2 is shown as 3).
        assertEquals(Integer.parseInt(month.monthText.getText().toString()), picker.getMonth() + 1);
    }

    @Test
    public void accountBookEntryDetailsEditAndDelete() throws Exception {
        String token = Jobs.signIn("13900180007");
        // Seeds an expense through the API with today's date, so it falls in the month the list
        // loads by default.
        Jobs.api().submitPay(token, "", "化肥", "860", "复合肥两袋", LocalDate.now().toString(), "").execute();
        // the first load fails; a pull asks again and is refused; back on the screen the entry is listed
        StubServer.failNext("api/measure/getAccountBookListNew", 0);
        home().findViewById(R.id.bottom_navigation_view_account_book).performClick();
        // Built with a controller rather than Jobs.open, so the test can later drive the screen
        // through pause, stop and restart the way leaving and returning would.
        ActivityController<AccountBookListMenuActivity> screen = Robolectric.buildActivity(
                AccountBookListMenuActivity.class, AppLauncher.nextScreen(3000)).setup();
        AccountBookListMenuActivity list = screen.get();
        // A hidden loading layout marks the end of the first, failed load; only then is the second
        // failure queued, so it is used by the pull and not by that load.
        assertTrue(Jobs.await(() -> list.loadingLayout.getVisibility() == View.GONE));
        StubServer.failNext("api/measure/getAccountBookListNew", 500);
        // A downward drag from y 10 to y 400 at x 50, sent straight to the RecyclerView as the
        // user's pull to refresh; all three events carry the same time.
        long t = SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, touch[0], 50, touch[1], 0));
        }
        // The condition never holds, so this only lets 1000 ms pass while the refused refresh runs
        // its course.
        Host.waitFor(() -> false, 1000);
        // Brings the screen back to resumed as if the user had returned to it, which is when the
        // entry is expected to be loaded.
        screen.pause().stop().restart().start().resume();
        // The adapter check comes with the size check so the rows that entry() clicks exist before
        // it looks for them.
        assertTrue(Jobs.await(() -> list.recyclerView.getAdapter() != null && list.subDataList.size() == 1));
        String id = list.subDataList.get(0).getId();
        // The details screen is opened for a result; its price field fills from the server, hence
        // the wait for "860".
        PayDetailsActivity details = (PayDetailsActivity) entry(list, "化肥");
        assertTrue(Jobs.await(() -> "860".equals(details.price.getText().toString())));
        // a lone point is no amount: answered, and the screen stays
        details.price.setText(".");
        details.findViewById(R.id.pay_details_sure).performClick();
        assertFalse(details.isFinishing());
        details.price.setText("900");
        details.findViewById(R.id.pay_details_sure).performClick();
        // A valid price closes the screen; the server record is then read by the id taken from the
        // list earlier.
        assertTrue(Jobs.await(details::isFinishing));
        assertEquals("900", Jobs.api().fetchPay(token, id).execute().body().getData().getPrice());
        // The list still holds the row, so the same entry is opened again, this time to delete it.
        PayDetailsActivity again = (PayDetailsActivity) entry(list, "化肥");
        again.findViewById(R.id.pay_details_delete).performClick();
        // dcok confirms in the dialog the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dcok).performClick();
        assertTrue(Jobs.await(again::isFinishing));
        // Robolectric does not pass a finished screen's result back by itself, so the details
        // screen's result code and intent are handed to the list; the list is then expected to
        // drop the entry from subDataList.
        shadowOf(list).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertTrue(list.subDataList.isEmpty());
        assertTrue(Jobs.api().fetchAccountBookListNew(token, "").execute().body().getData().getSub_data().isEmpty());
    }

    @Test
    public void sharesSharePlotsSaveWhatIsSharedWithMeAndDelete() throws Exception {
        String sharer = Jobs.signIn("13900180008");
        // Creates a plot for the sharer through the API from four corner coordinates, given as two
        // comma-separated lists.
        Jobs.plot(sharer, "东岗玉米地", "126.630,126.634,126.634,126.630", "45.750,45.750,45.753,45.753");
        Activity farm = Jobs.openFrom(home(), R.id.home_my_farm);
        RecyclerView plots = farm.findViewById(R.id.farm_list);
        assertTrue(Jobs.await(() -> plots.getChildCount() == 1));
        // Puts the farm list into its selection mode, where tapping a row selects it instead of
        // opening it.
        farm.findViewById(R.id.edit_layout).performClick();
        // the list shows its check boxes on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        plots.getChildAt(0).performClick();
        farm.findViewById(R.id.share_button).performClick();
        // Sharing is checked on the server, so the share's id can be used to build the link the
        // second user opens.
        assertTrue(Jobs.await(() -> myShares(sharer).size() == 1));
        String share = myShares(sharer).get(0).getId();
        // another user opens the shared link, then saves the plot into their farm, views and deletes the share
        String token = Jobs.signIn("13900180009");
        // The link is sent to HomeMenuActivity by class; opening home with it is what should put
        // the shared plot in this user's other-shares list.
        Jobs.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/wechat/share?share=" + share))
                .setClass(app, HomeMenuActivity.class));
        ShareMyActivity shared = (ShareMyActivity) Jobs.openFrom(home(), R.id.home_share);
        // Switches the share screen to the shares others made with this user.
        shared.findViewById(R.id.other_tab_layout).performClick();
        assertTrue(Jobs.await(() -> shared.recyclerView.getChildCount() == 1));
        View row = shared.recyclerView.getChildAt(0);
        // By what is asserted, tapping tv_delete saves the plot into this user's farm: the toast
        // appears and fetchFarms with "0" then lists it first.
        row.findViewById(R.id.tv_delete).performClick();
        assertTrue(Jobs.await(() -> "地块保存成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("东岗玉米地", Jobs.api().fetchFarms(token, "0").execute().body().getData().get(0).getName());
        row.findViewById(R.id.content_layout).performClick();
        // Tapping the row's content opens the share's details, which draws one polygon for the one
        // shared plot.
        SharingDetailsActivity details = (SharingDetailsActivity) Jobs.open(AppLauncher.nextScreen(3000));
        assertTrue(Jobs.await(() -> details.parcelPolygons.size() == 1));
        // By what is asserted, tapping tv_edit removes the share from this user's list: the toast
        // appears and the server's other-shares list is empty.
        row.findViewById(R.id.tv_edit).performClick();
        assertTrue(Jobs.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Jobs.api().fetchOtherShares(token).execute().body().getData().isEmpty());
        // the sharer deletes the share
        Jobs.signIn("13900180008");
        ShareMyActivity mine = (ShareMyActivity) Jobs.openFrom(home(), R.id.home_share);
        assertTrue(Jobs.await(() -> mine.recyclerView.getChildCount() == 1));
        mine.recyclerView.getChildAt(0).findViewById(R.id.item_share_delete).performClick();
        // The delete button only opens a dialog; its submit button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(Jobs.await(() -> myShares(sharer).isEmpty()));
    }

    @Test
    public void mineChangesTheAvatarFromTheAlbumAndFromTheCamera() throws Exception {
        String token = Jobs.signIn("13900180001");
        // Both permissions are granted first; the test expects the pick and capture intents
        // straight after the sheet's taps.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PersonalInformationMenuNewActivity mine = mine();
        // the album holds a blue photo; it is picked and cropped, and the square goes to the server
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "IMG_0001.jpg");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // Inserting a row into MediaStore gives a content Uri that the gallery's answer can carry,
        // and write() fills it with a blue JPEG.
        Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        write(photo, Color.BLUE);
        avatarSource(mine, R.id.select_from_album_tv);
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers OK with the chosen photo's Uri as its data, after which the app is
        // expected to ask for a crop.
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        crop(mine);
        // avatarColor rounds each channel, so the colour shifts of JPEG compression, scaling and
        // upload still compare equal to pure blue.
        assertTrue(Host.waitFor(() -> avatarColor(token) == Color.BLUE, 15000));
        // the camera takes a red photo into the file it names, which is cropped in place
        avatarSource(mine, R.id.take_photo_tv);
        Intent capture = shadowOf(mine).getNextStartedActivityForResult().intent;
        // The camera writes into the EXTRA_OUTPUT Uri the capture intent names, so its answer
        // carries no data intent.
        write(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Color.RED);
        shadowOf(mine).receiveResult(capture, Activity.RESULT_OK, null);
        crop(mine);
        assertTrue(Host.waitFor(() -> avatarColor(token) == Color.RED, 15000));
        // The avatar name the server stores is expected in the screen's preferences under "avatar"
        // as well.
        assertTrue(Jobs.await(() -> Accounts.byToken(token).avatar.equals(mine.prefs.getString("avatar", ""))));
    }

    @Test
    public void mineRenameAnswersTheTenCharacterLimit() throws Exception {
        Jobs.signIn("13900180002");
        Activity materials = Jobs.openFrom(mine(), R.id.editing_materials_tv);
        ModifyNameActivity rename = (ModifyNameActivity) Jobs.openFrom(materials, R.id.edit_material_name_row);
        // Eleven characters, one over the limit: the toast shows as soon as the text changes,
        // before any save is tapped.
        rename.nameEdit.setText("黑龙江省哈尔滨市南岗区");
        assertEquals("最多只能输入10个汉字", ShadowToast.getTextOfLatestToast());
        rename.saveButton.performClick();
        // With the over-long name, saving is answered by the failure toast and the screen stays
        // open.
        assertTrue(Jobs.await(() -> "昵称更改失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(rename.isFinishing());
        // Exactly ten characters: the counter reads "10/10" and saving finishes the screen.
        rename.nameEdit.setText("哈尔滨南岗区种粮大户");
        assertEquals("10/10", rename.countText.getText().toString());
        rename.saveButton.performClick();
        assertTrue(Jobs.await(rename::isFinishing));
        assertEquals("哈尔滨南岗区种粮大户", rename.prefs.getString("name", ""));
        // The token stored in preferences identifies the account, so the new name is checked on
        // the server as well as locally.
        assertEquals("哈尔滨南岗区种粮大户", Accounts.byToken(rename.prefs.getString("api_token", "")).name);
    }

    @Test
    public void mineVerificationSubmitsBothSidesOfTheId() throws Exception {
        Jobs.signIn("13900180003");
        VerifyActivity verify = (VerifyActivity) Jobs.openFrom(mine(), R.id.verify_layout);
        // With no photo chosen, submit only shows the toast asking for the front side of the ID.
        verify.findViewById(R.id.submit_btn).performClick();
        assertEquals("请上传头像面的身份证件图片", ShadowToast.getTextOfLatestToast());
        // Each side opens the gallery for a result and is answered with its own photo; front
        // first, then back.
        tapForResult(verify, verify.findViewById(R.id.person_front_layout));
        Jobs.pickPhotos(verify, Jobs.photo("id_front.jpg", Color.WHITE));
        tapForResult(verify, verify.findViewById(R.id.person_back_layout));
        Jobs.pickPhotos(verify, Jobs.photo("id_back.jpg", Color.LTGRAY));
        verify.findViewById(R.id.submit_btn).performClick();
        assertTrue(Jobs.await(verify::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        PersonalInformationMenuNewActivity mine = mine();
        // The Mine screen reloads and shows the submitted state after verification is sent.
        assertTrue(Jobs.await(() -> "已提交".equals(mine.verifyStatusText.getText().toString())));
    }

    @Test
    public void pointsSignInOnceADayWithHistoryAndRanking() throws Exception {
        String token = Jobs.signIn("13900180004");
        PointActivity points = (PointActivity) Jobs.openFrom(mine(), R.id.point_layout);
        points.signLayout.performClick();
        // One sign-in gives 5 points; afterwards the button's text changes and it can no longer be
        // tapped.
        assertTrue(Jobs.await(() -> "5".equals(points.totalView.getText().toString())));
        assertEquals("明日再来", points.signText.getText().toString());
        assertFalse(points.signLayout.isClickable());
        // the same day the points screen still says tomorrow; the next day it signs in again
        PointActivity again = (PointActivity) Jobs.openFrom(mine(), R.id.point_layout);
        assertFalse(again.signLayout.isClickable());
        // Moves the server's clock one day forward; tearDown restores it.
        CommunityBackend.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1)));
        PointActivity tomorrow = (PointActivity) Jobs.openFrom(mine(), R.id.point_layout);
        assertEquals("签到", tomorrow.signText.getText().toString());
        tomorrow.signLayout.performClick();
        assertTrue(Jobs.await(() -> "10".equals(tomorrow.totalView.getText().toString())));
        // Two sign-ins of 5 points each make the server total 10.
        assertEquals(10, CommunityBackend.points(token));
        // the history lists both sign-ins, the ranking shows the user's total
        PointDetailActivity history = (PointDetailActivity) Jobs.openFrom(tomorrow, R.id.point_detail_button);
        assertTrue(Jobs.await(() -> history.recyclerView.getChildCount() == 2));
        // The history rows come from the server; row 0 is named as a daily sign-in and row 1 shows
        // "+5".
        assertEquals("每日签到", Jobs.text(history.recyclerView.getChildAt(0), R.id.item_detailed_name));
        assertEquals("+5", Jobs.text(history.recyclerView.getChildAt(1), R.id.item_detailed_num));
        PointRankingListActivity ranking = (PointRankingListActivity) Jobs.openFrom(tomorrow, R.id.point_ranking_button);
        assertTrue(Jobs.await(() -> ranking.recyclerView.getChildCount() > 0));
        assertEquals("10", Jobs.text(ranking.recyclerView.getChildAt(0), R.id.header_value));
        // The ranking's first row shows this user, with the phone number masked to its first three
        // and last four digits: 13900180004 becomes 139****0004.
        assertEquals("139****0004", Jobs.text(ranking.recyclerView.getChildAt(0), R.id.header_name));
    }

    @Test
    public void votesLikeAndVoteOnceWithTheirCounts() throws Exception {
        String token = Jobs.signIn("13900180005");
        // A snapshot taken before any tap, so the expected counts are the server's own plus one.
        ApiGetVotes.DataBean before = votes(token).get(0);
        VoteActivity votes = (VoteActivity) Jobs.openFrom(home(), R.id.bottom_navigation_view_vote);
        assertTrue(Jobs.await(() -> votes.recyclerView.getChildCount() > 0));
        View card = votes.recyclerView.getChildAt(0);
        // The server reports counts as strings, so they are parsed before adding one.
        int likes = Integer.parseInt(before.getLike_number());
        card.findViewById(R.id.like_layout).performClick();
        // The like count on the card is expected to change at once, without a reload.
        assertEquals(String.valueOf(likes + 1), Jobs.text(card, R.id.like_count));
        // the user votes for the second option; a tap on another one asks nothing
        RecyclerView options = card.findViewById(R.id.option_list);
        int voters = Integer.parseInt(before.getNumber());
        // Tapping the second option opens a confirmation, and its positive button casts the vote.
        options.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals((voters + 1) + "人参与", Jobs.text(card, R.id.participant_text));
        // Once the user has voted, tapping the third option opens no new dialog, so the latest
        // dialog is still the earlier one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        options.getChildAt(2).performClick();
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        // The server is polled until its participant count matches the card's, and the vote is
        // then checked against it.
        assertTrue(Jobs.await(() -> votes(token).get(0).getNumber().equals(String.valueOf(voters + 1))));
        ApiGetVotes.DataBean after = votes(token).get(0);
        // The vote recorded for the user is the second option's id, and that option's count rose
        // by one.
        assertEquals(before.getOptions().get(1).getVote_option_id(), after.getVote_option_id());
        assertEquals(String.valueOf(Integer.parseInt(before.getOptions().get(1).getNumber()) + 1),
                after.getOptions().get(1).getNumber());
        assertEquals(String.valueOf(likes + 1), after.getLike_number());
        // The like flag the server reports once the user has liked the vote is expected to be "2".
        assertEquals("2", after.getIs_like());
    }

    // ---- helpers ----

    private static List<ApiGetMyShares.DataBean> myShares(String token) {
        // Checked exceptions from execute() are turned into AssertionError so the call can be used
        // inside the lambdas passed to Jobs.await.
        try {
            return Jobs.api().fetchMyShares(token).execute().body().getData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The votes as the server lists them for the user. */
    private static List<ApiGetVotes.DataBean> votes(String token) {
        // Wrapped the same way as myShares, for use inside Jobs.await lambdas.
        try {
            return Jobs.api().fetchVotes(token).execute().body().getData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens a new home screen on each call instead of reusing an earlier one.
     */
    private Activity home() throws Exception {
        return Jobs.open(new Intent(app, HomeMenuActivity.class));
    }

    /** Home's bottom navigation opens the Mine tab. */
    private PersonalInformationMenuNewActivity mine() throws Exception {
        return (PersonalInformationMenuNewActivity) Jobs.openFrom(home(), R.id.bottom_navigation_view_mine);
    }

    /** In the account book form the user opens a slot's note, picks a photo from the gallery, writes a remark and saves. */
    private static void note(Activity add, int icon, String remark, File photo) throws Exception {
        // The icon opens the note dialog, which the latest shown dialog then refers to.
        add.findViewById(icon).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        tapForResult(add, note.findViewById(R.id.dialog_edtitext_beizhu_image));
        Jobs.pickPhotos(add, photo);
        // the gallery has answered: it is passed over as a screen to follow
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ((TextView) note.findViewById(R.id.eitetext_beizhu_edittext)).setText(remark);
        // Closing the note keeps the remark and photo with the form's slot until the form is
        // submitted.
        note.findViewById(R.id.eitetext_beizhu_off).performClick();
    }

    /** The user taps the list's entry of that name; its details screen opens for a result. */
    private static Activity entry(AccountBookListMenuActivity list, String name) throws Exception {
        // Earlier for-result starts are drained first, so the intent read at the end is the one
        // this tap started.
        while (shadowOf(list).getNextStartedActivityForResult() != null) {
        }
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            View row = list.recyclerView.getChildAt(i);
            TextView type = row.findViewById(R.id.account_book_list_type);
            // Rows without a type view are skipped; if several rows bear the name, all are clicked
            // and only the first started screen is opened.
            if (type != null && name.equals(type.getText().toString())) {
                row.performClick();
            }
        }
        // The details screen is opened from the intent the list started, as Android would start
        // it.
        return Jobs.open(shadowOf(list).getNextStartedActivityForResult().intent);
    }

    /** The user taps a view that opens a screen for a result (the screens started before are passed over). */
    private static void tapForResult(Activity screen, View view) {
        // Drains the screens started before, so the caller's next getNextStartedActivityForResult
        // returns the one this tap starts.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
        }
        // the gallery ignores a second opening within its double-tap time (0.8 s of real time)
        Host.waitFor(() -> false, 900);
        view.performClick();
    }

    /** The user taps the avatar and picks a source in its sheet. */
    private static void avatarSource(Activity mine, int source) {
        // The avatar tap opens a sheet, whose album or camera item then starts the pick or
        // capture.
        tapForResult(mine, mine.findViewById(R.id.avatar_image));
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
    }

    /** The phone's crop screen writes the square it was asked for to the output and answers. */
    private void crop(Activity screen) throws Exception {
        // The app is expected to ask for the crop right after the photo arrives.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap source;
        // The source image is read from the Uri the crop intent carries as its data.
        try (InputStream in = app.getContentResolver().openInputStream(crop.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        // Scaled to the outputX and outputY extras the app set, as a crop app would return the
        // square it was asked for.
        Bitmap square = Bitmap.createScaledBitmap(source, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
        // Written at JPEG quality 90 to the crop intent's EXTRA_OUTPUT Uri, where the app then
        // reads its avatar.
        try (OutputStream out = app.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering OK with no data tells the app the cropped image is at its output Uri.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** A photo of one colour is written where the uri points. */
    private void write(Uri uri, int color) throws Exception {
        // Copies a one-colour JPEG made by Jobs.photo into whatever the Uri names: a MediaStore
        // row or the camera's output file.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(Jobs.photo("photo.jpg", color).toPath()));
        }
    }

    /** The colour at the centre of the user's avatar on the server (rounded to web colours), or 0 while it has none. */
    private static int avatarColor(String token) {
        // The server's file for the account's avatar name; data stays null while no file is
        // stored, and then 0 is returned.
        byte[] data = stub.server.Files.get(Accounts.byToken(token).avatar);
        Bitmap avatar = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (avatar == null) {
            return 0;
        }
        // The centre pixel is away from any edge the scaling could blur.
        int c = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
        // Each channel is rounded to the nearest multiple of 51: a blue channel of 247 gives 4.84,
        // rounded to 5, so 255; a red of 8 gives 0. Pure blue and red survive JPEG loss this way.
        return Color.rgb(Math.round(Color.red(c) / 51f) * 51, Math.round(Color.green(c) / 51f) * 51,
                Math.round(Color.blue(c) / 51f) * 51);
    }
}
