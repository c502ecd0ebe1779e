/*
 * Asks the user to confirm unbinding the card that ends in the given last four digits, with the
 * cancel and confirm buttons wired to their listeners. Only the confirm path messages the handler,
 * and the handler is package-visible so the confirm listener can reach it.
 */
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.base.BasePopWindow;

public class UnbindWarningPopWindow extends BasePopWindow {
	Handler handler ;
	private TextView requestText ;
	public UnbindWarningPopWindow(Context context,Handler handler,String last4) {
		super(context);
		this.handler = handler ;
		// requestText is assigned in setupViews, so this line relies on the base constructor
		// having already run setupViews; for last4 "1234" it shows 确认解绑****1234 ?.
		requestText.setText("确认解绑****"+last4+" ?");
	}
	@Override
	protected View createView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(MResource.getIdByName(context, "layout", "pingpp_warning_popwindow"),null);

	}
	@Override
	protected void setupViews(View view) {
		view.findViewById(MResource.getIdByName(context, "id", "pingpp_unbind_cancel")).setOnClickListener(new UnbindCancelListener(this));
		view.findViewById(MResource.getIdByName(context, "id", "pingpp_unbind_confirm")).setOnClickListener(new UnbindConfirmListener(this));
		requestText =  (TextView)view.findViewById(MResource.getIdByName(context, "id", "pingpp_unbind_request"));
	}

}
