/*
 * Receives WeChat Pay results. The SDK handle is registered with the WX_PAY_ID meta-data value,
 * and each intent that reaches the activity is passed to it, so the SDK calls onResp back. For pay
 * responses, onResp reads from and data out of the JSON extData. It posts a PayEvent and,
 * depending on success and from, opens an order screen or posts a recharge bus message, then
 * finishes.
 */
package com.prinoza.hhw.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlato.app.base.bean.PayEvent;
import com.zenlato.app.base.utils.KtTools;
import com.zenlato.app.module.order.ui.activity.DealSuccessActivity;
import com.zenlato.app.module.order.ui.activity.OrderActivity;
import com.zenlato.app.module.order.ui.activity.OrderInfoActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	public IWXAPI api;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// api must exist before onNewIntent can use it; handleIntent calls back onReq or onResp on
    	// this same object.
    	api = WXAPIFactory.createWXAPI(this, KtTools.INSTANCE.getMetaData(this,"WX_PAY_ID"));
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent when the running activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		String content = null;
		int from = 0;
		long data = 0;
		int errCode = resp.errCode;
		String errStr = resp.errStr;

		Logger.d( "onPayFinish, errCode = " + errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if (resp instanceof PayResp) {
				// A null extData becomes the text "null", which fails JSON parsing and leaves from
				// and data at 0.
				content = String.valueOf(((PayResp) resp).extData);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Missing keys default to 0: {"from":2,"data":1001} sends success to
					// DealSuccessActivity with order_id 1001, while {"from":2} opens
					// OrderActivity.
					from = jsonObject.has("from")?jsonObject.getInt("from"):0;
					data = jsonObject.has("data")?jsonObject.getLong("data"):0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (errCode == BaseResp.ErrCode.ERR_OK){
				Logger.d( "订单"+ content + "支付成功！！！");
				// from 0 or any unlisted value opens no screen; 3 only posts the
				// recharge_withdrawal_code message.
				switch (from) {
					case 1:
					case 2:
					case 4:
						if (data == 0) {
							startActivity(new Intent(this, OrderActivity.class));
						}else{
							startActivity(new Intent(this, DealSuccessActivity.class).putExtra("pageCode", 2).putExtra("order_id", data));
						}
						break;
					case 3:
						LiveEventBus
								.get("recharge_withdrawal_code")
								.post("recharge_withdrawal_code");
						break;
				}
				EventBus.getDefault().post(new PayEvent());
			} else {
				EventBus.getDefault().post(new PayEvent());
				switch (from){
					case 1:
					case 2:
					case 4:
						Logger.d( "微信支付错误，" +errStr);
						if (data == 0) {
							startActivity(new Intent(this, OrderActivity.class));
						}else{
							startActivity(new Intent(this, OrderInfoActivity.class).putExtra("order_id", data));
						}
						break;
				}
			}
			// Each pay response closes the activity whatever its result; other response types
			// leave it open.
			finish();
		}
		}

	@Override
	public void onReq(BaseReq req) {
	}
}
