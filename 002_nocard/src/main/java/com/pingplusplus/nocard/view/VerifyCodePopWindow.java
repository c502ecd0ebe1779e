/*
 * Shows the SMS verification step. A row of code cells mirrors what is typed into passwordInput.
 * Once every cell is filled, the code goes as message 101 to parentHandler, which starts the
 * submit. The outcome returns through handler as 115, 116 or 117. codeGroup is set only when a
 * full code is sent, so shakeError relies on an earlier submit.
 */
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.dalrelia.DalreLiaEdit;

import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.base.BasePopWindow;

public class VerifyCodePopWindow extends BasePopWindow {
    Handler parentHandler;
    /**
     * Receives 115, 116 and 117 from SubmitPayTask.
     */
    public Handler handler = new VerifyCodeHandler(this);
    ProgressWheel loadingWheel;
    DalreLiaEdit passwordInput;
    TextView errorTip;
    int codeLength;
    private View codeGroup;

    public VerifyCodePopWindow(Context context, Handler handler) {
        super(context);
        this.parentHandler = handler;
    }

    @Override
    protected View createView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(MResource.getIdByName(context, "layout", "pingpp_verify_code_popwindow"), null);
    }

    @Override
    protected void initViews(View view) {
        ViewGroup codeLayout = (ViewGroup) view.findViewById(MResource.getIdByName(context, "id", "layout_smscode"));
        // One cell per child of layout_smscode. This count, not the max length set below, decides
        // when a code is complete.
        codeLength = codeLayout.getChildCount();

        view.findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(new VerifyCloseClickListener(this));
        view.findViewById(MResource.getIdByName(context, "id", "send_sms_again")).setOnClickListener(new ResendSmsClickListener(this));
        errorTip = (TextView) view.findViewById(MResource.getIdByName(context, "id", "pingpp_error_phonecode_tip"));
        loadingWheel = (ProgressWheel) view.findViewById(MResource.getIdByName(context, "id", "pingpp_tips_loading"));

        passwordInput = (DalreLiaEdit) view.findViewById(MResource.getIdByName(context, "id", "pingpp_password"));
        passwordInput.setEncrypt(false);//不加密
        passwordInput.setMaxLength(6);
        passwordInput.initDalreLiaKeyBoard();//初始化输入框

        // A tap anywhere on the window toggles the keyboard.
        view.setOnClickListener(new KeyboardToggleClickListener(this));

        passwordInput.addTextChangedListener(new CodeTextWatcher(this, view)); //文本输入监听

        // Showing zero digits resets every cell to the empty box.
        showCodeDigits(view, 0);
    }

    final void shakeError() {
        errorTip.setVisibility(View.VISIBLE);
        loadingWheel.setVisibility(View.GONE);
        // Moves 10 px right and back. With 50 cycles over 500 ms, the cells shake about every 10
        // ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        translateAnimation.setDuration(500L);
        translateAnimation.setInterpolator(new CycleInterpolator(50.0f));
        codeGroup.setAnimation(translateAnimation);
        translateAnimation.start();
    }

    /**
     * Fills the first i cells from the text and resets the rest; i must not exceed the text
     * length, or charAt throws. With 6 cells and i = 3, cells 0-2 show digits and cells 3-5 are
     * cleared.
     */
    final void showCodeDigits(View view, int i) {
        ViewGroup layout_smscode = (ViewGroup) view.findViewById(MResource.getIdByName(context, "id", "layout_smscode"));
        for (int k = 0; k < i; k++) {
            String textStr = passwordInput.getText().toString();
            char digit = textStr.charAt(k);
            ((TextView) layout_smscode.getChildAt(k)).setText(String.valueOf(digit) + " ");
            // 0xFFFFFF has zero alpha, so a filled cell's background is transparent.
            layout_smscode.getChildAt(k).setBackgroundColor(0xFFFFFF);
            // True only at the last cell, so the code is sent once all codeLength digits show;
            // returning skips the clearing loop.
            if (codeLength <= k + 1) {
                loadingWheel.setVisibility(View.VISIBLE);
                Message message = parentHandler.obtainMessage();
                message.what = 101;
                message.obj = passwordInput.getText();
                parentHandler.sendMessage(message);
                // Kept for shakeError, which animates this group after a wrong code.
                codeGroup = layout_smscode;
                return;
            }
        }
        for (int j = i; j < codeLength; j++) {
            layout_smscode.getChildAt(j).setBackgroundResource(MResource.getIdByName(context, "drawable", "pingpp_password_bg"));
            ((TextView) layout_smscode.getChildAt(j)).setText(null);
        }
    }

}
