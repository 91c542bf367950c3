/*
 * Lets the user certify a family member against hospital records by one of two routes chosen in a
 * picker. For the way whose iid is 1, queryHisPhone fetches the phone number and cards kept on
 * file. The user then confirms the formatted number, an SMS code is sent to the raw number and
 * verified, and the cards are bound through addCards, with a selection dialog when there are
 * several. For any other way, the user picks a card type and types a number, and addCard binds
 * that single card. Both routes end in showSuccess and finishWithSuccess, which update the session
 * for the logged-in user, post CertificateSuccessEvent and close the screen.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.DictionaryUtils;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.baselib.event.CertificateSuccessEvent;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DialogUtil;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.utils.LogUtil;
import com.dallavan.baselib.util.PhoneUtil;
import com.dallavan.baselib.utils.ValidateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.CountDownHelper;
import com.dallavan.baselib.model.CardVo;
import com.dallavan.baselib.model.DictionaryVo;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.family.R;
import com.dallavan.family.dialog.BindCardDialog;
import com.dallavan.family.model.CertificateVo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/family/CertificateActivity")
public class CertificateActivity extends BaseActivity {
    /**
     * Filled from the route extra "familyVo". Its realname, idcard, id, mobile and isLoginUser()
     * feed the header and the parameters of every request.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    private TextView nameText;
    private TextView idcardText;

    private LinearLayout certificateWayLayout;
    private TextView certificateWayText;
    private EditText mobileEdit;
    private RoundTextView getCodeText;
    private EditText verifyCodeEdit;
    private LinearLayout mobileLayout;

    private TextView cardTypeText;
    private EditText cardNumEdit;
    private LinearLayout cardLayout;

    private TextView helpText;
    private TextView submitText;

    private OptionsPicker<String> wayPicker;
    private OptionsPicker<String> cardTypePicker;
    /**
     * The dictionary entry whose iid picks the route: iid 1 is the phone route and any other iid
     * is the card route.
     */
    private DictionaryVo selectedWay;
    /**
     * Position of selectedWay in getCertificateWays(). It starts at 1 to match the entry chosen in
     * onCreate, so the picker first opens on that entry.
     */
    private int wayIndex = 1;
    private ArrayList<String> wayOptions;
    private DictionaryVo selectedCardType;
    /**
     * Defaults to 0, so the picker first highlights the first type, while selectedCardType stays
     * null until the user makes a pick.
     */
    private int cardTypeIndex;
    private ArrayList<String> cardTypeOptions;


    /**
     * Each request object is created on first use and then reused with new parameters on later
     * calls. onDestroy cancels all of them.
     */
    private NetworkTask queryRequest;
    private NetworkTask sendCodeRequest;
    private NetworkTask verifyCodeRequest;
    private NetworkTask addCardRequest;
    private NetworkTask addCardsRequest;

    /**
     * Cards returned by the last queryHisPhone. The list is cleared and refilled only when a
     * response carries a non-empty card list.
     */
    private List<CardVo> cards = new ArrayList<>();

    /**
     * Set to true only after queryHisPhone returns a number that passes ValidateUtil.isMobile, and
     * reset to false each time way 1 is picked. Submitting on the phone route requires it.
     */
    private boolean phoneVerified;
    /**
     * The unformatted number, used to send and verify codes. mobileEdit only shows the formatted
     * form.
     */
    private String phone;
    /**
     * Whether the first returned card has patientMedicalCardType "5". showSuccess uses it to
     * choose between a confirm dialog and a toast.
     */
    private boolean hasMedicalCardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_certificate);
        // Picks the second way in the list, which matches the initial wayIndex of 1.
        selectedWay = DictionaryUtils.getCertificateWays().get(1);
        initViews();
        bindClicks();
    }

    private void initViews() {
        initToolbar(getResString(R.string.family_certificate));

        bindViews();

        nameText.setText(family.realname);
        idcardText.setText(family.idcard);
    }

    private void bindViews() {
        nameText = findViewById(R.id.name_tv);
        idcardText = findViewById(R.id.idcard_tv);
        certificateWayLayout = findViewById(R.id.certificate_way_layout);
        certificateWayText = findViewById(R.id.certificate_way_tv);
        mobileEdit = findViewById(R.id.mobile_edt);
        getCodeText = findViewById(R.id.get_code_tv);
        verifyCodeEdit = findViewById(R.id.verify_code_edt);
        mobileLayout = findViewById(R.id.mobile_layout);
        cardTypeText = findViewById(R.id.card_type_tv);
        cardNumEdit = findViewById(R.id.card_num_edt);
        cardLayout = findViewById(R.id.card_layout);
        helpText = findViewById(R.id.help_tv);
        submitText = findViewById(R.id.submit_tv);
    }

    @SuppressLint("CheckResult")
    private void bindClicks() {
        ClickUtil.setOnClick(certificateWayLayout, this::showWayPicker);
        findViewById(R.id.card_type_layout).setOnClickListener(this::showCardTypePicker);
        ClickUtil.setOnClick(getCodeText, this::onGetCodeClick);
        ClickUtil.setOnClick(submitText, this::onSubmitClick);
        ClickUtil.setOnClick(helpText, this::onHelpClick);
    }

    private void showWayPicker(View v) {
        KeyboardUtil.hideKeyboard(this);
        // Option names are built from the dictionary on first open and rebuilt whenever the list
        // is empty. setSelectedIndex(wayIndex) reopens the picker on the last pick.
        if (wayOptions == null || wayOptions.size() == 0) {
            wayOptions = toNames(DictionaryUtils.getCertificateWays());
        }
        if (wayPicker == null) {
            initWayPicker();
        }
        wayPicker.setData(wayOptions);
        wayPicker.setCyclic(false);
        wayPicker.setSelectedIndex(wayIndex);
        wayPicker.show();
    }

    private void showCardTypePicker(View v) {
        KeyboardUtil.hideKeyboard(this);
        // Same lazy build as the way picker; cardTypeIndex keeps the last pick highlighted.
        if (cardTypeOptions == null || cardTypeOptions.size() == 0) {
            cardTypeOptions = toNames(DictionaryUtils.getCardTypes());
        }
        if (cardTypePicker == null) {
            initCardTypePicker();
        }
        cardTypePicker.setData(cardTypeOptions);
        cardTypePicker.setCyclic(false);
        cardTypePicker.setSelectedIndex(cardTypeIndex);
        cardTypePicker.show();
    }

    private void onGetCodeClick(View view) {
        showConfirmDialog();
    }

    /**
     * Checks the current route's inputs in order and stops at the first failure with a toast. Way
     * 1 needs phoneVerified and a non-empty code before verifyCode runs; any other way needs a
     * card type and a number before addCard runs.
     */
    private void onSubmitClick(View view) {
        if (selectedWay == null) {
            ToastUtil.show("请选择认证方式");
        } else {
            // Way 1 certifies with the phone number reserved at the hospital, the others with a card
            if (selectedWay.iid == 1) {
                if (!phoneVerified) {
                    ToastUtil.show("未获取到预留手机号，无法认证");
                    return;
                }
                if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                    ToastUtil.show(getResString(R.string.base_input_verify_code_please));
                    KeyboardUtil.showKeyboard(context, verifyCodeEdit);
                    return;
                }
                verifyCode();
            } else {
                // cardTypeText is written only in the card-type picker listener, which also sets
                // selectedCardType, the value addCard reads.
                if (TextUtils.isEmpty(cardTypeText.getText().toString())) {
                    ToastUtil.show(getResString(R.string.family_select_card_type_please));
                    return;
                }
                if (TextUtils.isEmpty(cardNumEdit.getText().toString())) {
                    ToastUtil.show(getResString(R.string.family_input_card_number_please));
                    KeyboardUtil.showKeyboard(context, cardNumEdit);
                    return;
                }
                addCard();
            }
        }
    }

    /**
     * Opens the in-app web page at the app's base URL with "lisence" appended, titled with the
     * certification title.
     */
    private void onHelpClick(View view) {
        String baseUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl();
        ARouter.getInstance().build("/baselib/WebActivity")
                .withString("title", getResString(R.string.family_certificate))
                .withString("url", baseUrl + "lisence")
                .navigation();
    }

    /**
     * The user must confirm the number shown before any SMS is sent. Only the confirm button calls
     * sendVerifyCode, and setCancelable(false) makes the dialog non-cancelable.
     */
    private void showConfirmDialog() {
        new ConfirmDialog.Builder(context)
                .setMessage(buildTipsText())
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    sendVerifyCode();
                })
                .create().show();
    }

    /**
     * Joins the left tip, the formatted number currently in mobileEdit and the right tip.
     */
    private String buildTipsText() {
        return getResString(R.string.family_certificate_tips_left) +
                mobileEdit.getText().toString() +
                getResString(R.string.family_certificate_tips_right);
    }

    /**
     * Receives the chosen way's iid, not its position. For iid 1, both layouts are hidden until
     * queryHisPhone shows mobileLayout, and phoneVerified is cleared so an earlier result cannot
     * be submitted. Any other iid shows the card entry.
     */
    private void updateWayLayout(int index) {
        if (index == 1) {
            cardLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            phoneVerified = false;
            queryHisPhone();
        } else {
            cardLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
        }
    }

    private void initWayPicker() {
        wayPicker = new OptionsPicker<>(context);
        wayPicker.setOutsideCancelable(true);
        wayPicker.setTitleText("请选择认证方式");
        wayPicker.setOnOptionsSelectListener((options1, option2, options3) -> {
            // Stores the position and the entry. The visible layout is then chosen by the entry's
            // iid.
            wayIndex = options1;
            selectedWay = DictionaryUtils.getCertificateWays().get(options1);
            certificateWayText.setText(selectedWay.title);
            updateWayLayout(selectedWay.iid);
        });
    }

    private void initCardTypePicker() {
        cardTypePicker = new OptionsPicker<>(context);
        cardTypePicker.setOutsideCancelable(true);
        cardTypePicker.setTitleText("请选择认证类型");
        cardTypePicker.setOnOptionsSelectListener(new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                cardTypeIndex = options1;
                selectedCardType = DictionaryUtils.getCardTypes().get(options1);
                // The hint follows the position: 0 asks for a card number and 1 for an inpatient
                // number. Any other position keeps the previous hint.
                if (options1 == 0) {
                    cardNumEdit.setHint("请输入卡号");
                } else if (options1 == 1) {
                    cardNumEdit.setHint("请输入住院号码");
                }
                cardTypeText.setText(selectedCardType.title);
            }
        });
    }

    /**
     * Keeps the dictionary order, so picker position i matches get(i) in the select listeners.
     */
    private ArrayList<String> toNames(ArrayList<DictionaryVo> list) {
        ArrayList<String> names = new ArrayList<>();
        for (DictionaryVo entity : list) {
            names.add(entity.title);
        }
        return names;
    }

    // A single card is bound right away; several are offered for selection first
    private void showCardList() {
        // With no cards on file there is nothing to bind, so the user only sees a toast.
        if (cards.size() == 0) {
            ToastUtil.show(getResString(R.string.family_not_query_card_info));
            return;
        }
        if (cards.size() == 1) {
            addCards(cards, null);
        }
        if (cards.size() > 1) {
            new BindCardDialog(context)
                    .setCards(cards)
                    .setListener((cardList, dialog) -> {
                        // The listener receives the cards the user picked and the dialog. addCards
                        // closes that dialog only once binding succeeds.
                        LogUtil.d("TAG", "cardList.size()=" + cardList.size());
                        addCards(cardList, dialog);
                    }).create().show();
        }
    }

    /**
     * Asks the server for the phone number and cards kept for this member. fid is empty for the
     * logged-in user; otherwise it is the id as a string, so id 12 becomes "12". There are three
     * outcomes: no phone shows a dialog telling the user to visit the hospital, an invalid phone
     * shows a dialog quoting it, and a valid phone is stored. onFinish hides the loading view in
     * every case.
     */
    private void queryHisPhone() {
        showDefaultLoading();
        if (queryRequest == null) {
            queryRequest = new NetworkTask();
        }
        queryRequest.setUrl("auth/register/getHisPhone")
                .addParameter("fid", family.isLoginUser() ? "" : family.id + "")
                .addParameter("patientMobile", family.mobile)
                .onSuccess((code, data, msg) -> {
                    CertificateVo vo = JSON.parseObject(data, CertificateVo.class);
                    if (vo != null) {
                        if (TextUtils.isEmpty(vo.phone)) {
                            DialogUtil.show(context, family.realname +
                                    "  " + family.idcard +
                                    "  您在本院建档时未预留手机号，请到医院窗口完善信息" +
                                    getResString(R.string.family_certificate_tips_card));
                        } else if (!ValidateUtil.isMobile(vo.phone)) {
                            DialogUtil.show(context, family.realname +
                                    "  " + family.idcard +
                                    "  您在本院建档时预留手机号" +
                                    vo.phone + "格式错误，请到医院窗口修改信息" +
                                    getResString(R.string.family_certificate_tips_card));
                        } else {
                            phoneVerified = true;
                            phone = vo.phone;
                            mobileEdit.setText(PhoneUtil.formatPhone(phone));
                            mobileLayout.setVisibility(View.VISIBLE);
                            if (vo.listMedicalCard != null && vo.listMedicalCard.size() > 0) {
                                // Only the first card's type is checked. Types ["5","1"] give
                                // true, while ["1","5"] give false.
                                hasMedicalCardType = vo.listMedicalCard.get(0).patientMedicalCardType.equals("5");
                                cards.clear();
                                cards.addAll(vo.listMedicalCard);
                            }
                        }
                    }
                }).onFail((errorCode, msg) -> ToastUtil.show(msg))
                .onFinish(this::dismissLoadingDialog).execute();
    }

    private void sendVerifyCode() {
        // The button is disabled and relabelled at once so repeated taps cannot send twice. On
        // failure its label and clickability are restored; on success a CountDownHelper is started
        // on it.
        getCodeText.setClickable(false);
        getCodeText.setText("获取中...");

        if (sendCodeRequest == null) {
            sendCodeRequest = new NetworkTask();
        }
        sendCodeRequest.setUrl("util/phonecode")
                .addParameter("mobile", phone)
                .onSuccess((code, data, msg) -> {
                    new CountDownHelper(this, getCodeText).start();
                    ToastUtil.show("已成功发送短信");
                }).onFail((errorCode, msg) -> {
                    ToastUtil.show(msg);
                    getCodeText.setClickable(true);
                    getCodeText.setText("获取验证码");
                }).execute();
    }

    /**
     * Checks the typed code against phone. On success, showCardList starts binding; on failure,
     * only a toast is shown.
     */
    private void verifyCode() {
        showDefaultLoading();
        if (verifyCodeRequest == null) {
            verifyCodeRequest = new NetworkTask();
        }
        verifyCodeRequest.setUrl("util/phonecode/verify")
                .addParameter("mobile", phone)
                .addParameter("code", verifyCodeEdit.getText().toString())
                .onSuccess((code, data, msg) -> showCardList()).onFail((errorCode, msg) -> ToastUtil.show(msg))
                .onFinish(this::dismissLoadingDialog).execute();
    }

    /**
     * Sends the given cards as one JSON array along with fid. dialog is null when a single card is
     * bound directly. Otherwise it is dismissed only on success, so the selection stays open for a
     * retry after a failure.
     */
    private void addCards(List<CardVo> cards, Dialog dialog) {
        showDefaultLoading();
        if (addCardsRequest == null) {
            addCardsRequest = new NetworkTask();
        }
        addCardsRequest.setUrl("auth/ainfo/card/adds")
                .addParameter("fid", family.isLoginUser() ? "" : family.id + "")
                .addParameter("cards", JSON.toJSONString(cards))
                .onSuccess((code, data, msg) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showSuccess();
                }).onFail((errorCode, msg) -> ToastUtil.show(msg))
                .onFinish(this::dismissLoadingDialog).execute();
    }

    /**
     * Binds one card using the selected type's iid and the typed number. This route always ends in
     * the toast branch of showSuccess.
     */
    private void addCard() {
        showDefaultLoading();
        if (addCardRequest == null) {
            addCardRequest = new NetworkTask();
        }
        addCardRequest.setUrl("auth/ainfo/card/add")
                .addParameter("fid", family.isLoginUser() ? "" : family.id + "")
                .addParameter("cardtype", selectedCardType.iid)
                .addParameter("cardnum", cardNumEdit.getText().toString())
                .onSuccess((code, data, msg) -> showSuccess()).onFail((errorCode, msg) -> ToastUtil.show(msg))
                .onFinish(this::dismissLoadingDialog).execute();
    }

    private void showSuccess() {
        // The confirm dialog appears only on the phone route when the first card was type "5", and
        // the screen closes only after the user presses OK. In every other case a toast is shown
        // and the screen finishes at once.
        if (selectedWay.iid == 1 && hasMedicalCardType) {
            new ConfirmDialog.Builder(context)
                    .setMessage(getResString(R.string.family_certificate_success))
                    .setCancelable(false)
                    .setPositiveButton("确定", ((dialog, which) -> onSuccessConfirmed(dialog, which)))
                    .create().show();
        } else {
            ToastUtil.show("认证成功");
            finishWithSuccess();
        }
    }

    private void onSuccessConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishWithSuccess();
    }

    /**
     * For the logged-in user, sets certificationValidityPeriod to "1" and saves the user back to
     * UserSession. The posted event carries whether it was the logged-in user;
     * CertificateManageActivity reloads its data on it.
     */
    private void finishWithSuccess() {
        if (family.isLoginUser()) {
            LoginUserVo user = UserSession.getLoginUser();
            user.certificationValidityPeriod = "1";
            UserSession.setLoginUser(user);
        }
        EventBus.getDefault().post(new CertificateSuccessEvent(family.isLoginUser()));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every task this screen may have started. Tasks that were never created are still
        // null here.
        NetworkTaskUtil.cancel(queryRequest);
        NetworkTaskUtil.cancel(sendCodeRequest);
        NetworkTaskUtil.cancel(verifyCodeRequest);
        NetworkTaskUtil.cancel(addCardRequest);
        NetworkTaskUtil.cancel(addCardsRequest);

    }
}
