/*
 * Singleton that shows a full-window dialog with a text field and a send button over the Unity
 * activity, and reports input back to one Unity object through UnitySendMessage. Init must run
 * first: it captures the current activity and the receiver names, and Show returns silently until
 * then. Show builds the dialog on the UI thread, closing any earlier one, and wires listeners that
 * send text changes, submitted text, an estimated keyboard height and a close event to the named
 * methods. Hide tears the dialog down; Back, Done/Next, a tap on the outer layer and the send
 * button (when auto-hide is set) all call it.
 */
package lib.bluegames.com.clubaudition.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrania.auditionm.R;
import com.unity3d.player.UnityPlayer;

public class KeyboardManager {
    private static String ER_TAG = "BlueLIB";
    /**
     * Lazily created shared instance. Its receiver names persist across Show calls until Init is
     * called again.
     */
    private static  KeyboardManager  _Instance = null;
    private Activity mActivity = null;
    private Dialog mDialog = null;
    private String mReciverObjName = null;
    private String mReciverMthodName = null;
    private String mChangedReciverMthodName = null;
    private String mCloseReciverMthodName = null;
    private String mChangedLayerHeightMethodName = null;
    /**
     * Last estimated keyboard height in pixels, which is what the global-layout callback sends.
     */
    private int keyboardLayout_Height = 0;
    public static  KeyboardManager  GetInstance() {
        if(_Instance == null)
            _Instance = new KeyboardManager();
        return _Instance;
    }

    public void Init(String pReciverObjName,String pReciverMthodName,String pChangedReciverMthodName,String pCloseReciverMthodName,String pChangedLayerHeightMethodName)
    {
        mReciverObjName           = pReciverObjName;
        mReciverMthodName         = pReciverMthodName;
        mChangedReciverMthodName  = pChangedReciverMthodName;
        mCloseReciverMthodName    = pCloseReciverMthodName;
        mChangedLayerHeightMethodName = pChangedLayerHeightMethodName;
        // Show works on the activity captured here, not on whichever activity is current when Show
        // is called.
        mActivity                 = UnityPlayer.currentActivity;
    }
    public boolean Isable(){
        return mActivity == null? false : true;
    }
    public boolean IsShowing(){
        if(mDialog == null)
            return false;
        return mDialog.isShowing();
    }
    /**
     * The pInputType entries are OR'd into one input-type mask. pMaxLen sets the field width in
     * ems and, when positive, also a hard length limit. pTxt is preloaded only when it is
     * non-empty.
     */
    public void Show(boolean pAutoHide,int[] pInputType,int pMaxLen,String pHint, String pTxt){
        if( !Isable() )
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any dialog left from an earlier Show, which also sends the close message
                // to Unity before the new dialog opens.
                Hide();

                mDialog = new Dialog(mActivity,R.style.AppTheme);
                mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN );
                // NOT_TOUCH_MODAL lets touches outside the dialog window reach the Unity view
                // underneath.
                mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

                mDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // ADJUST_RESIZE shrinks the dialog window when the keyboard appears, and the
                // height estimate below reads those resized layouts.
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                mDialog.setContentView(R.layout.customkeyboard_layout);
                mDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                    @Override
                    public void onShow(DialogInterface dialogInterface)
                    {

                    }
                });

                mDialog.show();

                int inputType = 0;
                // Example: {TYPE_CLASS_TEXT (1), TYPE_TEXT_VARIATION_PASSWORD (128)} gives 129,
                // while an empty array leaves 0.
                for (int i = 0; i < pInputType.length; ++i){
                    inputType = inputType | pInputType[i];
                }

                CustomEditText inputEdit = mDialog.findViewById(R.id.customEditText);
                inputEdit.setHint(pHint);

                if(pTxt !=null && !pTxt.isEmpty()){
                    inputEdit.setText(pTxt);
                }
                inputEdit.setInputType(inputType);
                inputEdit.setEms(pMaxLen);
                inputEdit.setMaxEms(pMaxLen);
                inputEdit.setMinEms(pMaxLen);

                inputEdit.setCursorVisible(true);
                inputEdit.requestFocus();

                // The keyboard request is posted to run after the current UI pass, once the
                // just-shown, focused field is in place.
                new Handler().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(inputEdit, 0);
                    }
                });

                // With pMaxLen 0 or negative, only the emoji filter applies. setFilters replaces
                // every filter, so both filters are passed together.
                if (pMaxLen > 0)
                    inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pMaxLen), new EmojiFilter() });
                else
                    inputEdit.setFilters(new InputFilter[] { new EmojiFilter() });

                inputEdit.setOnEditTextImeBackListener(new CustomEditText.EditTextImeBackListener() {

                    @Override
                    public void onImeBack(CustomEditText ctrl, String text)
                    {
                        KeyboardManager.this.Hide();
                    }

                });

            inputEdit.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                }

                // Sends the whole current text on each change, not just the edited part. The
                // preload above happens before this watcher is attached, so it sends nothing; the
                // send button's clear sends an empty string.
                public void onTextChanged(CharSequence s, int start,int before, int count) {
                    String value = inputEdit.getText().toString();
                    OnSendForUnityEditTextValue(value, mChangedReciverMthodName  );
                }
            });

            inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The mask isolates the action bits from the IME flags. Done or Next submits
                    // the text, then resets the reported height to 0, then closes the dialog.
                    // Returning false leaves the default handling in place.
                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE || (actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {

                        String value = v.getText().toString();

                             OnSendForUnityEditTextValue(value, mReciverMthodName  );
                            OnSendForUnityEditTextValue("" + 0, mChangedLayerHeightMethodName  );

                            KeyboardManager.this.Hide();
                        }

                    return false;
                    }
            });

            Button send = KeyboardManager.this.mDialog.findViewById(R.id.btnSend);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String value = inputEdit.getText().toString();

                     OnSendForUnityEditTextValue(value, mReciverMthodName  );

                    // Without auto-hide, the field is cleared for the next entry and the dialog
                    // stays open, so Unity receives the submit and then an empty change.
                    if (pAutoHide) {
                        KeyboardManager.this.Hide();
                    } else {
                        inputEdit.setText("");
                    }

                }
            });

            final RelativeLayout CalculateLayer = mDialog.findViewById(R.id.relativeLayout1);
            CalculateLayer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout()
                    {
                        int calculatedLayoutHeight = CalculateLayer.getHeight();
                        int rootViewHeight = CalculateLayer.getRootView().getHeight();
                        // Estimates keyboard height as half the root view height minus this
                        // layout's height. For example, a 2000 px root and an 800 px layout give
                        // 1000 - 800 = 200; the result can also go negative.
                        int keyboardHeight = (int)((rootViewHeight * 0.5) - calculatedLayoutHeight);

                        if (keyboardLayout_Height != keyboardHeight) {
                            keyboardLayout_Height = keyboardHeight;
                        }
                        // Sent on every layout pass, even when the height has not changed.
                        if ( mChangedLayerHeightMethodName != null )
                            OnSendForUnityEditTextValue("" + keyboardLayout_Height, mChangedLayerHeightMethodName  );
                    }

                });


            RelativeLayout layerH = mDialog.findViewById(R.id.layout_h);
            // Tapping the outer layer closes the dialog.
            layerH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Hide();
                }
            });

            }
        });
    }
    /**
     * Does nothing when no dialog exists, so repeated calls send the close message only once per
     * dialog.
     */
    public void Hide(){
        if(mDialog != null) {
            mDialog.hide();
            mDialog.cancel();
            mDialog = null;
            if (mCloseReciverMthodName != null)
                OnSendForUnityEditTextValue("" ,  mCloseReciverMthodName );
        }


    }
    /**
     * Every message goes to the object set in Init, and strMehtod selects which handler on that
     * object runs.
     */
    public void OnSendForUnityEditTextValue(String value, String strMehtod ){
        UnityPlayer.UnitySendMessage(mReciverObjName, strMehtod, value);
    }
}
