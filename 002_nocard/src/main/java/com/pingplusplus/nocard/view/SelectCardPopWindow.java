/*
 * Lists the customer's saved cards so one can be picked for payment, and offers a button to add a
 * new card. The constructor registers this window as PingppCnp.callBack, and setupViews builds the
 * row labels from CardConfig.pendingCards. Each later manageCard response is parsed back into
 * CardConfig (customer id, name, card list, current card) before the list is refreshed. The click
 * listeners read amount and orderNo from this window, so those fields are package-visible.
 */
package com.pingplusplus.nocard.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.pingplusplus.nocard.PingppCnp;
import com.pingplusplus.nocard.adapter.BankListAdapter;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.minterface.ManagerCallBack;
import com.pingplusplus.nocard.util.CardApi;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.base.BasePopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCardPopWindow extends BasePopWindow implements ManagerCallBack {

	private Handler handler ;
	/**
	 * Row texts shown by the adapter, one for each entry of CardConfig.pendingCards, in the same
	 * index order.
	 */
	private List cardLabels ;
	private BankListAdapter cardAdapter;
	private ListView cardListView ; 
	int amount;
	String orderNo ;
	public SelectCardPopWindow(Context context,Handler handler,int amount,String orderNo){
		super(context);
		this.handler = handler;
        PingppCnp.callBack = this;
        this.amount = amount;
        this.orderNo = orderNo;
	}
	@Override
	protected View createView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(MResource.getIdByName(context, "layout", "pingpp_select_card_popwindow"),null);
	}
	@Override
	protected void setupViews(View view) {
		//关闭
		view.findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(
				new SelectCardCloseListener(this));
		//添加银行卡
		view.findViewById(MResource.getIdByName(context, "id", "add_card")).setOnClickListener(
				new AddCardListener(this));
		
		cardLabels = new ArrayList();
		
		if(CardConfig.pendingCards != null && CardConfig.pendingCards.size() != 0){
			for(Card card : CardConfig.pendingCards){
				// Each label is the bank name, then the funding description, then the last four
				// digits in brackets, so last4 "1234" ends the label with "(1234)".
				cardLabels.add(CardApi.bankNameFromCode(card.getBank())+
						CardApi.describeFunding(card.getFunding())+"("+card.getLast4()+")");
			}
		}
		cardAdapter = new BankListAdapter(context,cardLabels);
		cardListView = (ListView)view.findViewById(MResource.getIdByName(context, "id", "card_list"));
		cardListView.setAdapter(cardAdapter);
		cardListView.setOnItemClickListener(new CardItemClickListener(this));

	}
	/**
	 * Parses the customer JSON. If getString finds no default_source, the JSONException is caught
	 * before the card list is made, so pendingCards becomes null and the list ends up empty.
	 */
	private void parseCards(String response){
		String defaultSource = null;
		List<Card> cards = null ;
		try {
			if(response != null){
				JSONObject jsonResponse = new JSONObject(response);
				// optString gives an empty string rather than null when the key is absent, so
				// customerId is non-null after any parsed response.
				CardConfig.customerId = jsonResponse.optString("id");
				CardConfig.customerName = jsonResponse.optString("name");
				defaultSource = jsonResponse.getString("default_source");
				JSONArray jsondata = jsonResponse.optJSONObject("sources").optJSONArray("data");
				cards = new ArrayList<Card>();
				for(int i = 0; i< jsondata.length();i++){
					Card card = new Card();
					JSONObject cardInfo = jsondata.optJSONObject(i);
					card.setId(cardInfo.optString("id"));
					card.setLast4(cardInfo.optString("last4"));
					card.setFunding(cardInfo.optString("funding"));
					card.setBrand(cardInfo.optString("brand"));
					card.setBank(cardInfo.optString("bank"));
					cards.add(card);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(cards != null){
			for(int i = 0; i < cards.size(); i++){
				// Moves the first card whose toString() contains the default_source value to the
				// front and makes it current. With cards A, B and C where B matches, the order
				// becomes B, A, C. If none matches, the order and currentCard stay unchanged.
				if(cards.get(i).toString().contains(defaultSource)){
					CardConfig.currentCard = cards.get(i);
					cards.remove(i);
					cards.add(0, CardConfig.currentCard);
					break ;
				}
			}
		}
		CardConfig.pendingCards = cards ;
		// Refills the same list object that was given to the adapter instead of replacing it;
		// cardLabels exists only after setupViews has run.
		cardLabels.clear();
		if(CardConfig.pendingCards != null){
			for(Card card : CardConfig.pendingCards){
				cardLabels.add(CardApi.bankNameFromCode(card.getBank())+
						CardApi.describeFunding(card.getFunding())+"("+card.getLast4()+")");
			}
		}
	}
	@Override
	public void manageCard(String response) {
		parseCards(response);
		cardAdapter.notifyDataSetChanged();
	}
	
}
