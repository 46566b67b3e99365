/*
 * Drives the app's tool and help screens under Robolectric as a user would, starting each from the
 * home menu or the screen that links to it, and checks both what the screens show and what the
 * local server received. Each test signs in with its own distinct mobile number, and server
 * records are looked up by that test's token or number. Screens are reached through from and next,
 * which click a view and then open the next launched intent of the wanted class; photos go in
 * through pick, which opens the gallery and picks generated files. Asynchronous results are
 * checked by polling a condition with await, and the api field reads the same server data directly
 * so the screens can be compared against it.
 */
package cn.welbero.measurement_speed;

import static cn.welbero.measurement_speed.Jobs.await;
import static cn.welbero.measurement_speed.Jobs.idle;
import static cn.welbero.measurement_speed.Jobs.photo;
import static cn.welbero.measurement_speed.Jobs.pickPhotos;
import static cn.welbero.measurement_speed.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.MeasureApi;
import app.platform.MapUtils;
import cn.welbero.measurement_speed.util.ApiGetQAList;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;
import stub.server.AccountBackend;
import stub.server.CommunityBackend;
import stub.server.Files;
import stub.server.Host;
import stub.server.StubServer;

/** Feedback, FAQ, tutorials, videos, the tools, the watermark cameras and the competition, each opened from its caller. */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {

    /**
     * The Robolectric application, used to build intents, reach shared preferences, grant
     * permissions and locate the camera folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MeasureApi api;

    @Before
    public void setUp() {
        // Used to fetch the server's FAQ list, video pages and competition info, so the screens
        // can be compared with them.
        api = Jobs.api();
    }

    @Test
    public void feedbackWithTextIsSentAndEmptyTextAnswered() throws Exception {
        // Sign-in returns the token that CommunityBackend keys this user's feedback by.
        String token = Jobs.signIn("13900190001");
        QAFeedbackActivity feedback = from(home(), R.id.home_feedback, QAFeedbackActivity.class);
        // Submitting with an empty input is refused with a toast before anything is sent.
        feedback.submitButton.performClick();
        assertEquals("请你输入意见才能保存", ShadowToast.getTextOfLatestToast());
        // 205 characters are typed, but the input keeps 200 and the counter reads 200/200, so the
        // limit truncates rather than rejects.
        feedback.feedbackInput.setText("长".repeat(205));
        assertEquals(200, feedback.feedbackInput.length());
        assertEquals("200/200", text(feedback.getWindow().getDecorView(), R.id.feedback_input_maxcount));
        feedback.feedbackInput.setText("希望增加地块导出功能");
        feedback.submitButton.performClick();
        // The feedback is read back from the server by token, and the value field of the single
        // entry is the typed text.
        assertTrue(await(() -> CommunityBackend.feedback(token).size() == 1));
        assertEquals("希望增加地块导出功能", CommunityBackend.feedback(token).get(0).get("value"));
        assertTrue(await(() -> "保存成功".equals(dialogText(R.id.dialog_content))));
        // After the success dialog the counter is back to 0/200, so the input was cleared.
        assertEquals("0/200", text(feedback.getWindow().getDecorView(), R.id.feedback_input_maxcount));
    }

    @Test
    public void feedbackWithPhotosIsSentAfterARetryAndAgain() throws Exception {
        String token = Jobs.signIn("13900190002");
        // The pictures folder is made here because the test opens screens directly, without the
        // start screens that would create it.
        takePhotoFolder();
        QAFeedbackActivity feedback = from(home(), R.id.home_feedback, QAFeedbackActivity.class);
        // no group code address stored yet: the page opens without the code, and a long press on it shares nothing
        app.getSharedPreferences("measurement", 0).edit().remove("config_feedback_qr").commit();
        // The ask screen is opened from a text on the feedback page, not from the home menu.
        QANewActivity ask = from(feedback, R.id.feedback_ask_open_txt, QANewActivity.class);
        assertTrue(ask.qrImage.performLongClick());
        // Three generated solid-colour photos are picked in one gallery visit.
        pick(ask, R.id.btnAddPhoto, photo("q1.jpg", Color.RED), photo("q2.jpg", Color.BLUE), photo("q3.jpg", Color.YELLOW));
        // After three photos the add-photo layout is hidden.
        assertEquals(View.GONE, ask.photoLayout.getVisibility());
        ask.submitButton.performClick();
        // Photos alone aren't enough: empty text is refused here just as on the plain feedback
        // page.
        assertTrue(await(() -> "请你输入意见才能保存".equals(ShadowToast.getTextOfLatestToast())));
        ask.feedbackInput.setText("拍照后地块颜色不对");
        ask.submitButton.performClick();
        assertTrue(await(() -> CommunityBackend.feedback(token).size() == 1));
        assertTrue(await(() -> "反馈信息已提交成功".equals(dialogText(R.id.btnUatsText))));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnOk).performClick();
        // Confirming the success dialog brings the add-photo layout back, and the second
        // submission below carries only the one later photo.
        assertEquals(View.VISIBLE, ask.photoLayout.getVisibility());
        pick(ask, R.id.btnAddPhoto, photo("q4.jpg", Color.GREEN));
        ask.feedbackInput.setText("分享的地块打不开");
        // a photo that can't go up, then a refused submission: each is answered and may be sent again
        StubServer.failNext("api/measure/setImage", 0);
        // Status 0 makes the upload's reply unreadable JSON, so the app reports the failed upload
        // and the button can be tapped again.
        ask.submitButton.performClick();
        assertTrue(await(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ask.submitButton.isClickable());
        // A 500 on the feedback call itself: the button comes back and the server still holds only
        // the first feedback.
        StubServer.failNext("api/measure/feedback", 500);
        ask.submitButton.performClick();
        assertTrue(await(ask.submitButton::isClickable));
        assertEquals(1, CommunityBackend.feedback(token).size());
        // Each fault is removed by the request it answers, so this third tap goes through
        // normally.
        ask.submitButton.performClick();
        // no second tap is taken while the photos go up
        assertFalse(ask.submitButton.isClickable());
        assertTrue(await(() -> CommunityBackend.feedback(token).size() == 2));
        assertTrue(await(ask.submitButton::isClickable));
        // Entries come back in submission order: index 0 is the first feedback, and index 1 is the
        // one sent after the two failures.
        List<Map<String, Object>> sent = CommunityBackend.feedback(token);
        assertEquals("拍照后地块颜色不对", sent.get(0).get("value"));
        assertEquals("分享的地块打不开", sent.get(1).get("value"));
        // The first feedback names three stored uploads and the second names one, so the earlier
        // photos were not sent again.
        assertEquals(3, uploads(sent.get(0).get("image")));
        assertEquals(1, uploads(sent.get(1).get("image")));
    }

    @Test
    public void faqScreensShowTheServersAnswers() throws Exception {
        String token = Jobs.signIn("13900190003");
        // The expected questions and answers come straight from the server through the api client.
        List<ApiGetQAList.DataBean> qa = api.fetchQaList(token).execute().body().getData();
        QAFeedbackActivity feedback = from(home(), R.id.home_feedback, QAFeedbackActivity.class);
        // Waiting for more than one child makes the second row available to read.
        assertTrue(await(() -> feedback.feedbackList.getChildCount() > 1));
        assertEquals(qa.size(), feedback.feedbackList.getAdapter().getItemCount());
        View second = feedback.feedbackList.getChildAt(1);
        assertEquals(qa.get(1).getQuestion(), text(second, R.id.tv_question));
        // Answers start collapsed.
        assertTrue(second.findViewById(R.id.tv_answer).getVisibility() != View.VISIBLE);
        second.performClick();
        idle();
        // idle lets the expansion run first; the row is then looked up again by adapter position
        // instead of reusing the earlier child view.
        View opened = feedback.feedbackList.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, opened.findViewById(R.id.tv_answer).getVisibility());
        assertEquals(qa.get(1).getAnswer(), text(opened, R.id.tv_answer));
        // the question list (no screen of the app opens it) and one answer
        QAActivity list = (QAActivity) Jobs.open(new Intent(app, QAActivity.class));
        assertTrue(await(() -> list.recyclerView.getChildCount() > 2));
        // Tapping the third row opens the answer screen, whose content must match the server's
        // third answer.
        list.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity answer = next(QATextActivity.class);
        assertEquals(qa.get(2).getAnswer(), text(answer.getWindow().getDecorView(), R.id.fqadContent));
    }

    @Test
    public void tutorialsListAndPlayTheChosenOne() throws Exception {
        Jobs.signIn("13900190004");
        QAFeedbackActivity feedback = from(home(), R.id.home_feedback, QAFeedbackActivity.class);
        TutorialListActivity tutorials = from(feedback, R.id.menu_tutorial, TutorialListActivity.class);
        assertTrue(await(() -> tutorials.recyclerView.getChildCount() > 1));
        // The adapter holds as many items as the total the screen reports, and the loading layout
        // is gone once the list is in.
        assertEquals(tutorials.totalCount, tutorials.adapter.getItemCount());
        assertEquals(View.GONE, tutorials.loadingLayout.getVisibility());
        String id = tutorials.videoList.get(1).getId();
        // The view count is read before playing, so the increment can be checked exactly.
        int views = CommunityBackend.views(id);
        tutorials.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        TutorialListVideoPlaybackActivity player = next(TutorialListVideoPlaybackActivity.class);
        assertEquals(tutorials.videoList.get(1).getTitle(), player.titleText.getText().toString());
        // The duration is shown as minutes and seconds, 02:08 for the served video.
        assertEquals("02:08", player.durationText.getText().toString());
        assertTrue(await(() -> player.loadingProgress.getVisibility() == View.GONE));
        // Starting playback adds exactly one view on the server for that video id.
        assertTrue(await(() -> CommunityBackend.views(id) == views + 1));
        player.playPauseButton.performClick();
        assertTrue(player.paused);
        // Tapping the background closes the player.
        player.backgroundLayout.performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoListLoadsTheNextPageAtItsEnd() throws Exception {
        String token = Jobs.signIn("13900190005");
        VideoListActivity list = from(home(), R.id.home_video_activity, VideoListActivity.class);
        // Both the adapter and a first row must exist before the page size is read.
        assertTrue(await(() -> list.adapter != null && list.recyclerView.getChildCount() > 0));
        int first = list.videoList.size();
        int total = list.totalCount;
        // The first page must be shorter than the total, otherwise there would be no next page to
        // load.
        assertTrue(first < total);
        // Dragging to the end starts loading the next page, and await waits until the list has
        // every item.
        swipeUp(list.recyclerView);
        assertTrue(await(() -> list.videoList.size() == total));
        assertEquals(total, list.adapter.getItemCount());
        List<ApiGetVodVideoList.DataBean.VideoListBean> second =
                api.fetchVodVideoList(token, "2").execute().body().getData().getVideoList();
        // Page 2, fetched directly, starts with the item at index first, so it was appended right
        // after page 1.
        assertEquals(second.get(0).getTitle(), list.videoList.get(first).getTitle());
    }

    @Test
    public void calculatorEvaluatesAndAnswersDivisionByZero() throws Exception {
        Jobs.signIn("13900190006");
        CalculatorActivity calc = from(home(), R.id.home_calculator, CalculatorActivity.class);
        // press clicks each view id in turn, as a user taps the keys.
        press(calc, R.id.button1, R.id.button2, R.id.buttonPlus, R.id.button3, R.id.buttonMultiply, R.id.button4,
                R.id.buttonEquals);
        // 24 shows that multiplication goes first, 12+(3×4)=12+12; strict left-to-right would give
        // 15×4=60. The history keeps the expression as typed, with the × sign.
        assertEquals("24", calc.resultText.getText().toString());
        assertEquals("12+3×4", calc.historyText.getText().toString());
        // After clearing, 7÷0 shows the error text instead of a number.
        press(calc, R.id.buttonClear, R.id.button7, R.id.buttonDivide, R.id.button0, R.id.buttonEquals);
        assertEquals("出错", calc.resultText.getText().toString());
        // the percent of a lone point is answered, not taken as a number
        press(calc, R.id.buttonClear, R.id.button5, R.id.buttonMultiply, R.id.buttonDot, R.id.buttonPercent);
        assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitConverterConvertsMuAndHectares() throws Exception {
        Jobs.signIn("13900190007");
        ConversionToolActivity tool = from(home(), R.id.home_common_conversion, ConversionToolActivity.class);
        // Digits land in the fifth unit first: typing 1 then 5 gives 15 there, 1 in the third and
        // 10000 in the fourth, so one third unit equals 10000 fourth units and 15 fifth units.
        press(tool, R.id.oneButton, R.id.fiveButton);
        assertEquals("10000", tool.fourthUnitView.getText().toString());
        assertEquals("1", tool.thirdUnitView.getText().toString());
        assertEquals("15", tool.fifthUnitView.getText().toString());
        // Tapping the third unit's row moves input there, and 2 in it gives 20000 and 30, the same
        // 1 : 10000 : 15 ratio.
        press(tool, R.id.thirdUnitLayout, R.id.clearButton, R.id.twoButton);
        assertEquals("20000", tool.fourthUnitView.getText().toString());
        assertEquals("30", tool.fifthUnitView.getText().toString());
        assertEquals("2", tool.thirdUnitView.getText().toString());
        // a zero after the point stays while the next digits are typed
        press(tool, R.id.clearButton, R.id.oneButton, R.id.dotButton, R.id.fiveButton, R.id.zeroButton, R.id.fiveButton);
        // 1.505 × 10000 = 15050 in the fourth unit.
        assertEquals("1.505", tool.thirdUnitView.getText().toString());
        assertEquals("15050", tool.fourthUnitView.getText().toString());
    }

    @Test
    public void theodoliteStampsThePhotoSavesAndUploadsIt() throws Exception {
        String mobile = "13900190008";
        Jobs.signIn(mobile);
        takePhotoFolder();
        // Permissions are granted before the screen starts, so its permission check passes.
        shadowOf(app).grantPermissions(TheodoliteCameraActivity.permissions);
        TheodoliteCameraActivity camera = from(home(), R.id.home_theodolite, TheodoliteCameraActivity.class);
        // Waits until the camera is set and the longitude text has been filled before capturing.
        assertTrue(await(() -> camera.camera != null && camera.longitudeText.getText().toString().startsWith("经度：")));
        camera.captureButton.performClick();
        assertTrue(await(() -> camera.photoView.getVisibility() == View.VISIBLE));
        camera.saveButton.performClick();
        // Saving both uploads an image record for this mobile number and writes a file to DCIM.
        assertTrue(await(() -> AccountBackend.records(mobile, "image").size() == 1));
        assertTrue(await(() -> "照片已保存至手机相册".equals(ShadowToast.getTextOfLatestToast())));
        // Only .JPEG files in DCIM are counted, and exactly one must be there.
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM").listFiles((d, n) -> n.endsWith(".JPEG"));
        assertEquals(1, saved.length);
        // Both the saved file and the uploaded bytes must carry the stamp, checked by Jobs.stamped
        // on the decoded bitmaps.
        assertTrue(Jobs.stamped(BitmapFactory.decodeFile(saved[0].getPath())));
        byte[] uploaded = Files.get(AccountBackend.records(mobile, "image").get(0).get("image"));
        assertTrue(Jobs.stamped(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length)));
    }

    @Test
    public void competitionRegistersTheEntrantAndTheMachineAndChecksIn() throws Exception {
        String token = Jobs.signIn("13900190010");
        takePhotoFolder();
        // personal registration: an empty name is answered
        CompetitionRegistrationPersonalActivity personal =
                from(home(), R.id.home_racing, CompetitionRegistrationPersonalActivity.class);
        // An empty form is refused with a toast asking for the entrant's name.
        personal.submitButton.performClick();
        assertEquals("请输入竞赛人姓名", ShadowToast.getTextOfLatestToast());
        personal.nameEdit.setText("赵春生");
        personal.mobileEdit.setText("13900190010");
        // The area data arrives asynchronously, so the address picker is opened only once it is
        // loaded.
        assertTrue(await(() -> personal.chinaAreas != null));
        personal.addressRow.performClick();
        idle();
        // Province, city and district are picked in that order, the first entry of each, idling
        // after each tap so the next level is filled.
        for (RecyclerView level : new RecyclerView[]{personal.provinceRecycler, personal.cityRecycler, personal.districtRecycler}) {
            level.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
        }
        personal.submitButton.performClick();
        assertTrue(await(() -> "提交成功".equals(dialogText(R.id.message_text))));
        // Confirming the success dialog leads on to machine registration.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_confirm).performClick();
        // machine registration: a missing photo is answered
        CompetitionRegistrationMachineActivity machine = next(CompetitionRegistrationMachineActivity.class);
        // The machine type selector opens a dialog, and its first level-one entry is chosen.
        machine.machineTypeSelector.performClick();
        idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.level1_recyclerView))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        machine.plateNumberInput.setText("黑A12345");
        machine.brandModelInput.setText("东方红LX1000");
        machine.workHoursInput.setText("1200");
        // Only the machine photo is given, so submit is refused with a toast asking for the
        // licence photos.
        pick(machine, R.id.picker_machine_photo, photo("m1.jpg", Color.GREEN));
        machine.submitButton.performClick();
        assertEquals("请上传驾驶证行驶证", ShadowToast.getTextOfLatestToast());
        // The licence and work-hour photos complete the form.
        pick(machine, R.id.picker_license_photo, photo("m2.jpg", Color.GRAY));
        pick(machine, R.id.picker_work_hour_photo, photo("m3.jpg", Color.CYAN));
        machine.submitButton.performClick();
        assertTrue(await(() -> "提交成功".equals(dialogText(R.id.dialog_info_text))));
        // Confirming leads to the competition main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_text).performClick();
        // the daily check-in
        CompetitionMainActivity main = next(CompetitionMainActivity.class);
        // The main screen shows the registered name once it has loaded.
        assertTrue(await(() -> main.nameText.getText().toString().equals("赵春生")));
        pick(main, R.id.measurement_competition_main_image_layout_1, photo("c1.jpg", Color.MAGENTA));
        pick(main, R.id.measurement_competition_main_image_layout_2, photo("c2.jpg", Color.DKGRAY));
        main.hoursEdit.setText("1210");
        main.oilEdit.setText("20");
        main.submitButton.performClick();
        // Check-in succeeds with two photos and the hours and oil filled.
        assertTrue(await(() -> "打卡成功".equals(dialogText(R.id.e_common_dialog_title))));
        assertEquals("1", api.fetchCompetitionInfo(token).execute().body().getData().getCount());
        // The work hours are the difference from registration, 1210 - 1200 = 10, and the count is
        // the one check-in.
        assertEquals("10", api.fetchCompetitionInfo(token).execute().body().getData().getWork_hour());
    }

    // ---- helpers ----

    private Activity home() throws Exception {
        // The home menu is opened directly by intent rather than through the start screens.
        return Jobs.open(new Intent(app, HomeMenuActivity.class));
    }

    /** The user taps the view of the caller; the given screen opens. */
    private static <T extends Activity> T from(Activity caller, int id, Class<T> screen) throws Exception {
        caller.findViewById(id).performClick();
        return next(screen);
    }

    /** Runs the looper until the app starts the given screen (passing over the gallery and others), and opens it. */
    private static <T extends Activity> T next(Class<T> screen) throws Exception {
        // Intents launched for other screens, such as the gallery, are consumed and skipped; a
        // null from nextScreen(8000) ends the search with an AssertionError.
        for (Intent i; (i = AppLauncher.nextScreen(8000)) != null; ) {
            if (i.getComponent().getClassName().equals(screen.getName())) {
                // Only the matching intent is opened, and the activity is cast to the requested
                // type.
                return screen.cast(Jobs.open(i));
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    /** The user taps the view and picks the photos in the gallery it opens (the gallery ignores a tap within 800 ms of the last). */
    private static void pick(Activity screen, int id, File... photos) throws Exception {
        // The condition never holds, so this simply waits out 900, longer than the gallery's 800
        // ms guard after the previous pick.
        Host.waitFor(() -> false, 900);
        screen.findViewById(id).performClick();
        pickPhotos(screen, photos);
    }

    private static void press(Activity screen, int... keys) {
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
    }

    /** The folder the app's start (splash and sign-in screens) makes for its pictures. */
    private void takePhotoFolder() {
        // mkdirs also makes any missing parent folders.
        new File(MapUtils.getCameraDirectory(app) + "/take_photo/").mkdirs();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is closed, so callers that compare
        // text with equals keep waiting instead of failing.
        View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** How many uploaded files a sent image list names (each must be a path the server stored). */
    private static int uploads(Object images) {
        // The image field must be a list, and each entry is checked against the server's file
        // store, with the path as the failure message.
        for (Object path : (List<?>) images) {
            assertTrue(String.valueOf(path), Files.get(String.valueOf(path)) != null);
        }
        return ((List<?>) images).size();
    }

    /** A finger drags the list up by half its height. */
    private static void swipeUp(View view) {
        // All events share one down time; the moves come 10 apart and the up at 200.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 5% each take the finger from 80% to 30% of the height; for a 1000-pixel
        // list, from 800 down to 300.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * view.getHeight() * 0.05f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - view.getHeight() * 0.5f, 0));
        // idle lets the list settle and runs any load the drag starts.
        idle();
    }

}
