/*
 * A modal card picker. The caller sets cards and a listener, then calls create and show in that
 * order: create hands the cards list to the adapter, and show needs the dialog that create builds.
 * Selection is kept on each CardVo's isSelected flag, so toggling changes the caller's own
 * objects. Confirm gathers the flagged cards and passes them, with the dialog, to the listener,
 * which decides when to close it; cancel only dismisses.
 */
package com.dallavan.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.model.CardVo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.family.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 绑定就诊卡对话框
 */
public class BindCardDialog {
    private Context context;
    private Dialog dialog;
    private List<CardVo> cards;
    /**
     * Reused on every confirm, being cleared and refilled, so the listener gets the same list
     * instance each time.
     */
    private List<CardVo> selectedCards=new ArrayList<>();
    private OnConfirmListener listener;

    public BindCardDialog(Context context) {
        this.context = context;
    }

    public BindCardDialog setCards(List<CardVo> cards) {
        this.cards = cards;
        return this;
    }

    public BindCardDialog setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public BindCardDialog create() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.family_dialog_bind_card, null);
        // Content is fixed at a 280 by 270 dp size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtil.getDimen(R.dimen.dp_280), DimenUtil.getDimen(R.dimen.dp_270));
        dialog.setContentView(contentView, layoutParams);
        initCardList(contentView);
        // Back presses and outside taps do not close it; only cancel or the listener can.
        dialog.setCancelable(false);
        return this;
    }

    private void initCardList(View contentView) {
        CommonAdapter<CardVo> adapter = new CommonAdapter<CardVo>(context, R.layout.base_item_dialog_bind_card, cards) {
            @Override
            protected void convert(CommonViewHolder helper, CardVo vo, int position) {
                helper.setText(R.id.card_name_tv, vo.getCardName());
                helper.setText(R.id.card_type_tv, vo.patientNature);
                helper.setText(R.id.card_num_tv, vo.patientMedicalCardNumber);
                helper.setImageResource(R.id.select_iv, vo.isSelected ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
                // Tapping anywhere on a row flips that card's flag and redraws the whole list.
                ClickUtil.setOnClick(helper.getConvertView(), view -> toggleSelected(vo, view));
            }

            private void toggleSelected(CardVo vo, View view) {
                vo.isSelected = !vo.isSelected;
                notifyDataSetChanged();
            }
        };
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(com.dallavan.baselib.R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        RoundTextView cancelTv = (RoundTextView) contentView.findViewById(R.id.cancel_tv);
        RoundTextView confirmTv = (RoundTextView) contentView.findViewById(R.id.confirm_tv);
        cancelTv.setOnClickListener(this::onCancelClick);
        confirmTv.setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View v) {
        dialog.dismiss();
    }

    private void onConfirmClick(View v) {
        collectSelectedCards();
        // With nothing selected, a toast asks for a choice and the dialog stays open.
        if (selectedCards.size() == 0) {
            ToastUtil.showLong(context.getResources().getString(R.string.family_select_card_please));
        } else {
            if (listener != null) {
                // The dialog is handed over so the listener chooses when to dismiss it; with no
                // listener set, confirm does nothing further.
                listener.onConfirmClick(selectedCards, dialog);
            }
        }
    }

    private void collectSelectedCards() {
        selectedCards.clear();
        for (CardVo card : cards) {
            if (card.isSelected) {
                selectedCards.add(card);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    public interface OnConfirmListener {
        void onConfirmClick(List<CardVo> selectedCards, Dialog dialog);
    }
}
