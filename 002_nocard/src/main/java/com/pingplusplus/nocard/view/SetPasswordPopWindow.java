/*
 * Collects a payment password on a secure input keyboard and fills in one dot for each character
 * entered. The number of dots comes from the children of the dots layout. When the input reaches
 * that length, the ciphertext from the input is sent to the caller's handler in a message with
 * what 112, and the window closes.
 */
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalrelia.DalreLiaEdit;

import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.base.BasePopWindow;

public class SetPasswordPopWindow extends BasePopWindow {

	private DalreLiaEdit passwordEdit;
	/**
	 * Number of digits expected, equal to the child count of the dots layout; it is set in
	 * setupViews before any dot update reads it.
	 */
	int passwordLength;
	private Handler handler ;
	public SetPasswordPopWindow(Context context,Handler handler){
		super(context);
		this.handler = handler;
	}
	@Override
	protected View createView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(MResource.getIdByName(context, "layout", "pingpp_set_password_popwindow"),null);
	}
	@Override
	protected void setupViews(final View view) {
		passwordLength = ((ViewGroup)view.findViewById(MResource.getIdByName(context, "id", "layout_passwrod"))).getChildCount();
		((TextView)view.findViewById(MResource.getIdByName(context, "id", "text1"))).setText("再次确认支付密码");
		view.findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(
				new SetPasswordCloseListener(this));
		passwordEdit = (DalreLiaEdit)view.findViewById(MResource.getIdByName(context, "id", "passwrod"));
		passwordEdit.setButtonPress(true);
		passwordEdit.setEncrypt(true);
		passwordEdit.setCipherKey(CardConfig.encryptKey);
		passwordEdit.setPublicKey(CardConfig.publicKey);
		passwordEdit.initDalreLiaKeyBoard();
		passwordEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each keystroke either redraws the dots or submits the
				// password.
				updatePasswordDots(view,passwordEdit.length());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}});
		//初始化密码
		updatePasswordDots(view,0);
		
	}
	/**
	 * 修改密码输入框显示的圆点
	 * @param view
	 * @param length
	 */
	final void updatePasswordDots(View view, int length){
		ViewGroup passwordLayout = (ViewGroup)view.findViewById(MResource.getIdByName(context, "id", "layout_passwrod"));
		// Uses <= so input at or beyond the expected length submits instead of indexing past the
		// last dot.
		if(passwordLength <= length){
			//如果长度已经达到，后续操作交给handler执行
			Message message = new Message();
			message.what = 112;
			message.obj = passwordEdit.getRSAAESCiphertext();
			handler.sendMessage(message);
			this.dismiss();
		}else{	
			//密码没到达输满条件，更新圆点
			for(int i = 0; i < length ; i++){
				// With six dots and length 2, dots 0 and 1 get the filled drawable here, and dots
				// 2 to 5 get the empty one in the next loop.
				passwordLayout.getChildAt(i).setBackgroundResource(MResource.getIdByName(context, "drawable", "pingpp_password"));
			}
			for(int i = length; i < passwordLength ; i++){
				passwordLayout.getChildAt(i).setBackgroundResource(MResource.getIdByName(context, "drawable", "pingpp_password_bg"));
			}
				
		}
		
	}
}
