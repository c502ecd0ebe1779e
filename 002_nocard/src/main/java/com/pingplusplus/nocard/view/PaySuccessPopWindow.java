/*
 * Shows the result window after a payment or, when built with isBindSuccess true, after binding a
 * card; in the bind case it swaps the title and back-button text. Its close and back buttons both
 * call dismiss, which sends an empty message with what 113 to the caller's handler before the
 * window closes. The caller is therefore told about either way of closing it.
 */
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.base.BasePopWindow;

public class PaySuccessPopWindow extends BasePopWindow {

	private Handler handler ;
	private boolean isBindSuccess ;
	public PaySuccessPopWindow(Context context,Handler handler,boolean isBindSuccess){
		super(context);
		this.handler = handler;
		this.isBindSuccess = isBindSuccess;
		// Uses contentView straight after super(context), so it relies on the base class having
		// built the view by then.
		if(isBindSuccess){
			((TextView)contentView.findViewById(MResource.getIdByName(context, "id", "pingpp_add_pay_success"))).setText("绑卡成功");
			((TextView)contentView.findViewById(MResource.getIdByName(context, "id", "pay_success_back"))).setText("点击返回支付");
		}
		
	}
	@Override
	protected View createView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(MResource.getIdByName(context, "layout", "pingpp_pay_success_popwindow"),null);

	}
	@Override
	protected void setupViews(View view) {
		view.findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(
				new PaySuccessCloseListener(this));
		view.findViewById(MResource.getIdByName(context, "id", "pay_success_back")).setOnClickListener(
				new PaySuccessBackListener(this));
		
	}
	@Override
	public void dismiss() {
		handler.sendEmptyMessage(113);
		super.dismiss();
	}

}
