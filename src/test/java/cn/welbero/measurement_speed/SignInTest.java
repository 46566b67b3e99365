/*
 * Drives the sign-in screens under Robolectric against the local server that Host starts before
 * each test. The first test runs a launcher start through SplashActivity to QuickLoginActivity and
 * checks that the consent dialog holds back every SDK start until the user agrees. The second test
 * covers one-tap login, which depends on the stub.sim.number system property. The third covers SMS
 * code login on LoginNewActivity. Each step clicks real views, takes the next screen from
 * AppLauncher.nextScreen with a timeout, and checks SharedPreferences files and the server's
 * Accounts records. Tests change stub.sim.number, so the value seen at construction is put back
 * after every test.
 */
package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.bytedance.applog.AppLog;

import stub.server.Accounts;
import stub.server.Host;

/** Sign-in jobs: the first run's privacy consent, one-tap login and SMS code login, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * SIM number for one-tap login; the test later requires that the account behind the saved
     * token carries this same number, so the property and the expected mobile must match.
     */
    private static final String SIM = "13900001010";
    /**
     * Phone typed into code login; it differs from SIM, so the account found by the final token
     * check can only come from the code login.
     */
    private static final String SMS_PHONE = "13700001010";

    /**
     * Read when JUnit creates the instance, which is before any test sets the property, so it
     * holds the outside value that restoreSim puts back.
     */
    private final String sim = System.getProperty("stub.sim.number");

    @Before
    public void start() {
        // Runs before every test because each flow here reaches the server through the app's
        // network calls.
        Host.start();
    }

    @After
    public void restoreSim() {
        // A null original means the property was unset; it is cleared rather than set because
        // System.setProperty rejects a null value.
        if (sim == null) {
            System.clearProperty("stub.sim.number");
        } else {
            System.setProperty("stub.sim.number", sim);
        }
    }

    @Test
    public void firstRunAsksConsentThenStartsTheSdks() throws Exception {
        // Built like a launcher tap, with MAIN and the LAUNCHER category, so SplashActivity runs
        // its normal start and must hand over to QuickLoginActivity within three seconds.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = AppLauncher.nextScreen(3000);
        assertEquals(QuickLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The analytics SDK's static config is set to null by reflection, so a null after the
        // policy pages and a non-null after consent show that only the consent click started it.
        Field appLogConfig = AppLog.class.getDeclaredField("config");
        appLogConfig.setAccessible(true);
        appLogConfig.set(null, null);
        Robolectric.buildActivity(QuickLoginActivity.class, next).setup();
        // The consent dialog must open with the login screen; its exit button text marks this as
        // the first-round dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出应用", text(dialog, R.id.exit));

        // the two titles in the notice open the agreement and the policy
        Spanned link = (Spanned) ((TextView) dialog.findViewById(R.id.link)).getText();
        // Expects exactly two clickable spans, the agreement and then the policy. Each span is
        // checked by the text it covers, then clicked, and the page it opens must show a body of
        // more than 100 characters.
        ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
        String[][] pages = {{"《用户协议》", UserAgreementActivity.class.getName()},
                {"《隐私政策》", PrivacyPolicyActivity.class.getName()}};
        int[] bodies = {R.id.text_user_agreement, R.id.text_privacy_policy};
        for (int i = 0; i < 2; i++) {
            assertEquals(pages[i][0], link.subSequence(link.getSpanStart(spans[i]), link.getSpanEnd(spans[i])).toString());
            spans[i].onClick(dialog.findViewById(R.id.link));
            // The span click only starts a screen; the intent is taken from AppLauncher and the
            // activity is built by hand, because Robolectric does not launch started activities on
            // its own.
            Intent page = AppLauncher.nextScreen(2000);
            assertEquals(pages[i][1], page.getComponent().getClassName());
            Activity shown = Robolectric.buildActivity(
                    Class.forName(pages[i][1]).asSubclass(Activity.class), page).setup().get();
            TextView body = shown.findViewById(bodies[i]);
            assertTrue(body.isShown() && body.getText().length() > 100);
        }

        // nothing is started before consent; the first "exit" asks again
        assertNull(appLogConfig.get(null));
        assertTrue(ShadowLog.getLogsForTag("AdHubs").isEmpty());
        assertFalse(prefs("jpush_stand_in").contains("registration_id"));
        // The first exit does not quit. It closes this dialog and opens a second one whose exit
        // button reads differently, so the user is asked twice.
        dialog.findViewById(R.id.exit).performClick();
        assertFalse(dialog.isShowing());
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("仍然退出", text(dialog, R.id.exit));

        // Agreeing must store advertisement_initialization as the string "true" in the measurement
        // prefs and start every SDK that was checked as idle above.
        dialog.findViewById(R.id.next).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("true", prefs("measurement").getString("advertisement_initialization", null));
        assertTrue(prefs("jpush_stand_in").contains("registration_id"));
        assertNotNull(appLogConfig.get(null));
        assertFalse(ShadowLog.getLogsForTag("AdHubs").isEmpty());
    }

    @Test
    public void oneTapLoginStoresTheTokenAndOpensHome() {
        // Set before the screen is built, so the carrier login has a number to sign in with.
        System.setProperty("stub.sim.number", SIM);
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        // Accepts consent on this fresh run so the login button can be reached.
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();
        quick.findViewById(R.id.login_btn).performClick();
        // Up to eight seconds, because the login makes a server round trip before Home opens.
        Intent home = AppLauncher.nextScreen(8000);
        assertEquals(HomeMenuActivity.class.getName(), home.getComponent().getClassName());
        // Home must receive the extra login with the string value "1", not an int.
        assertEquals("1", home.getStringExtra("login"));
        String token = prefs("measurement").getString("api_token", null);
        // The stored token must resolve on the server to the SIM's account, so the token came from
        // this sign-in.
        assertEquals(SIM, Accounts.byToken(token).mobile);
        assertTrue(quick.isFinishing());
        // Home built from the same intent must stay open after setup, so it accepts the newly
        // stored token.
        assertFalse(Robolectric.buildActivity(HomeMenuActivity.class, home).setup().get().isFinishing());

        // no SIM: the carrier can't sign in, the app sends the user to code login
        System.clearProperty("stub.sim.number");
        // Consent is not clicked again here; the acceptance given earlier in this test is expected
        // to carry over.
        quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        quick.findViewById(R.id.login_btn).performClick();
        assertEquals("因运营商问题，请使用验证码登录", ShadowToast.getTextOfLatestToast());
        // The fallback must both show the toast and open LoginNewActivity.
        assertEquals(LoginNewActivity.class.getName(), AppLauncher.nextScreen(2000).getComponent().getClassName());
    }

    @Test
    public void smsCodeLogin() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // Input checks run before any request. An empty phone blocks sending, and login with
        // either field empty gets its own toast.
        login.sendCodeButton.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        login.loginButton.performClick();
        assertEquals("手机号或者验证码不能为空", ShadowToast.getTextOfLatestToast());

        login.phoneEdit.setText(SMS_PHONE);
        login.sendCodeButton.performClick();
        // Sending is asynchronous, so the success toast is polled for up to five seconds before
        // the code the server issued for this phone is read.
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("验证码发送成功"), 5000));
        String code = Accounts.lastCode(SMS_PHONE);
        assertNotNull(code);
        // The send button doubles as a countdown from 300. Ten seconds of main-looper time must
        // bring it to 290, so it drops by one per looper second.
        assertEquals("还剩300秒", login.sendCodeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("还剩290秒", login.sendCodeButton.getText().toString());
        // A tap during the countdown is refused and asks for no new code, so the server's last
        // code stays the same.
        login.sendCodeButton.performClick();
        assertEquals("请验证码过时后再点击", ShadowToast.getTextOfLatestToast());
        assertEquals(code, Accounts.lastCode(SMS_PHONE));

        // Builds a wrong code of the same length by changing the first digit: 9 becomes 0 and any
        // other digit becomes 9, e.g. 123456 becomes 923456 and 912345 becomes 012345.
        login.codeEdit.setText((code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        login.loginButton.performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("验证码不正确"), 5000));
        // After a rejected code, the loading overlay must be gone and the button clickable again,
        // so the user can retry.
        assertFalse(login.loadingLayout.isShown());
        assertTrue(login.loginButton.isClickable());

        login.codeEdit.setText(code);
        login.loginButton.performClick();
        Intent home = AppLauncher.nextScreen(8000);
        assertEquals(HomeMenuActivity.class.getName(), home.getComponent().getClassName());
        // The final token must belong to SMS_PHONE, not to an account from another path.
        assertEquals(SMS_PHONE, Accounts.byToken(prefs("measurement").getString("api_token", null)).mobile);
    }

    /**
     * Prefs are per application, and Robolectric gives each test a fresh application, so values
     * never carry over between tests.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Assumes the id names a TextView inside the dialog; a missing view throws.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
