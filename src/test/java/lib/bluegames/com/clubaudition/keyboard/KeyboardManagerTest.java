/*
 * Checks the keyboard dialog that KeyboardManager shows for the game. It verifies that Show does
 * nothing before Init, which messages Send, Done, Next, Back and taps produce, and when the dialog
 * closes or stays. It also checks that the field drops emoji but keeps Hangul and enforces a
 * length limit. Before each test the singleton is reset and an activity is created.
 */
package lib.bluegames.com.clubaudition.keyboard;

import android.app.Dialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.galrania.auditionm.CustomUnityActivity;
import com.galrania.auditionm.GameLog;
import com.galrania.auditionm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyboardManagerTest {
    private KeyboardManager keyboard;
    private Dialog dialog;

    @Before
    public void start() {
        // Resetting the singleton stops one test's Init from carrying into the next.
        ReflectionHelpers.setStaticField(KeyboardManager.class, "_Instance", null);
        // Creating the activity makes it UnityPlayer.currentActivity before the keyboard is used.
        Robolectric.buildActivity(CustomUnityActivity.class).setup();
        keyboard = KeyboardManager.GetInstance();
    }

    private CustomEditText show(boolean autoHide, int maxLen, String text) {
        // The class and the flag in the array are expected to combine: TYPE_CLASS_TEXT 0x1 with
        // CAP_SENTENCES 0x4000 gives the 0x4001 checked below.
        keyboard.Show(autoHide, new int[] { InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES }, maxLen, "Name", text);
        // Runs pending main-looper work, then takes the newest dialog and its edit field.
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.customEditText);
    }

    /** The messages to the given methods, in order, since the last call. */
    private static List<String> received(String... methods) {
        // Keeps only messages to the listed methods, in arrival order; the rest are drained and
        // lost.
        List<String> kept = new ArrayList<>();
        for (String message : GameLog.received())
            for (String method : methods)
                if (message.startsWith("Input." + method + "("))
                    kept.add(message);
        return kept;
    }

    @Test
    public void showWorksOnlyAfterInit() {
        assertFalse(keyboard.Isable());
        // Before Init, Show must leave the keyboard hidden.
        keyboard.Show(true, new int[0], 0, "", "");
        assertFalse(keyboard.IsShowing());

        keyboard.Init("Input", "OnSubmit", "OnChanged", "OnClose", "OnHeight");
        assertTrue(keyboard.Isable());
        CustomEditText edit = show(true, 0, "abc");
        assertTrue(keyboard.IsShowing());
        assertEquals("Name", edit.getHint().toString());
        assertEquals("abc", edit.getText().toString());
        assertEquals(0x4001, edit.getInputType());

        View bar = dialog.findViewById(R.id.relativeLayout1);
        // The expected height is half the root view's height minus the bar's height, truncated: an
        // 800-pixel root and a 100-pixel bar give 300.
        int height = (int) (bar.getRootView().getHeight() * 0.5 - bar.getHeight());
        assertTrue(received("OnHeight").contains("Input.OnHeight(" + height + ")"));
        edit.append("d");
        // A change reports the whole text, not just the added character.
        assertEquals(Arrays.asList("Input.OnChanged(abcd)"), received("OnChanged"));
    }

    @Test
    public void sendSubmitsThenClosesOrClears() {
        keyboard.Init("Input", "OnSubmit", "OnChanged", "OnClose", "OnHeight");
        show(true, 0, "hello");
        // Drains Show's messages, so only those caused by Send are compared.
        GameLog.received();
        dialog.findViewById(R.id.btnSend).performClick();
        assertEquals(Arrays.asList("Input.OnSubmit(hello)", "Input.OnClose()"), received("OnSubmit", "OnChanged", "OnClose"));
        assertFalse(keyboard.IsShowing());

        CustomEditText edit = show(false, 0, "again");
        GameLog.received();
        dialog.findViewById(R.id.btnSend).performClick();
        // With autoHide false, Send submits, clears the field and reports the empty text through
        // OnChanged, and the dialog stays up.
        assertEquals(Arrays.asList("Input.OnSubmit(again)", "Input.OnChanged()"), received("OnSubmit", "OnChanged", "OnClose"));
        assertTrue(keyboard.IsShowing());
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void doneAndNextSubmitAndClose() {
        keyboard.Init("Input", "OnSubmit", "OnChanged", "OnClose", "OnHeight");
        for (int action : new int[] { EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT }) {
            CustomEditText edit = show(true, 0, "text");
            GameLog.received();
            edit.onEditorAction(action);
            // Done and Next each submit, report a height of 0 and then close, in that order.
            assertEquals(Arrays.asList("Input.OnSubmit(text)", "Input.OnHeight(0)", "Input.OnClose()"), received("OnSubmit", "OnHeight", "OnClose"));
            assertFalse(keyboard.IsShowing());
        }
    }

    @Test
    public void backReleaseTapAboveHideAndASecondShowCloseOnce() {
        keyboard.Init("Input", "OnSubmit", "OnChanged", "OnClose", "OnHeight");
        CustomEditText edit = show(true, 0, "");
        // Back's key down alone must not close; the close happens on key up.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(keyboard.IsShowing());
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(keyboard.IsShowing());
        assertEquals(Arrays.asList("Input.OnClose()"), received("OnClose"));

        show(true, 0, "");
        // A tap on the area above the bar closes the dialog the same way.
        dialog.findViewById(R.id.layout_h).performClick();
        assertFalse(keyboard.IsShowing());
        assertEquals(Arrays.asList("Input.OnClose()"), received("OnClose"));

        show(true, 0, "");
        keyboard.Hide();
        // The second Hide sends no further OnClose.
        keyboard.Hide();
        assertEquals(Arrays.asList("Input.OnClose()"), received("OnClose"));

        show(true, 0, "");
        // Showing while already shown closes the old dialog once and leaves the keyboard up.
        show(true, 0, "");
        assertTrue(keyboard.IsShowing());
        assertEquals(Arrays.asList("Input.OnClose()"), received("OnClose"));
    }

    @Test
    public void filtersDropEmojiKeepHangulAndLimitLength() {
        keyboard.Init("Input", "OnSubmit", "OnChanged", "OnClose", "OnHeight");
        CustomEditText edit = show(true, 0, "");
        // Mixes Hangul, a surrogate-pair emoji and the other-symbol characters ☺, ❤ and ✈ with
        // plain text; only the surrogates and those symbols are dropped, and a limit of 0 cuts
        // nothing.
        edit.setText("가a\uD83D\uDE00☺❤✈! 123456789");
        assertEquals("가a! 123456789", edit.getText().toString());

        edit = show(true, 5, "");
        // A limit of 5 keeps five characters, the Hangul syllable counting as one: 나1234.
        edit.setText("나123456789");
        assertEquals("나1234", edit.getText().toString());
    }
}
