/*
 * Shows a pay success or failure screen, chosen by payedResult, which the generated injector fills
 * from the "payedResult" extra. Closing the screen is announced with a PayResultClosedEvent. Each
 * instance posts it once: when the see-order button closes the screen, or otherwise from
 * onDestroy.
 */
package com.dallavan.basepay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.basepay.R;
import com.dallavan.basepay.event.PayResultClosedEvent;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/basepay/PayResultActivity")
public class PayResultActivity extends BaseActivity {

    @Autowired(name = "payedResult")
    boolean payedResult;
    /**
     * Set when the click handler has posted the event, so onDestroy does not post it a second
     * time.
     */
    private boolean resultPosted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_activity);
        initToolbar("");
        bindPayResultViews();
        initListener();
    }

    private void bindPayResultViews() {
        ImageView resultIv = findViewById(R.id.payed_result_iv);
        TextView payResult = findViewById(R.id.payed_result_tv);
        TextView payFailedTips = findViewById(R.id.payed_failed_tips);
        // Failure also shows the tips text, which success hides.
        if (payedResult){
            resultIv.setImageResource(R.drawable.pay_success);
            payResult.setText(this.getResources().getString(R.string.pay_success));
            payFailedTips.setVisibility(View.GONE);
        } else {
            resultIv.setImageResource(R.drawable.pay_failed);
            payResult.setText(this.getResources().getString(R.string.pay_failed));
            payFailedTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 查看订单点击事件
     */
    public void initListener() {
        ClickUtil.setOnClick(findViewById(R.id.see_order_tv), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a second tap from posting again before finish takes effect.
                if (!resultPosted) {
                    resultPosted = true;
                    EventBus.getDefault().post(new PayResultClosedEvent());
                    finish();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 未通过查看订单关闭时，也发送关闭通知
        if (!resultPosted) {
            EventBus.getDefault().post(new PayResultClosedEvent());
        }
    }

}
