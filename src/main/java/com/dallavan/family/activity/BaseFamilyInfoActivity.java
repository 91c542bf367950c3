/*
 * Drives the shared family-member form. onCreate reads familyVo and three mode flags from the
 * intent, binds the views and then attaches listeners. The pickers, the idcard autofill and the
 * birthday picker store their results in the dictionary fields and the birthday string, which
 * subclasses send when saving. A Save menu item appears only when isCanModify or isAddFamily is
 * set, and it runs the ordered checks before saveFamilyInfo. fillFamilyInfo copies an existing
 * record into the form and greys out locked fields. onCreate does not call it, so a subclass must
 * call it after the views are bound.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.baselib.DictionaryUtils;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.DictionaryVo;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.KeyboardUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.utils.IdcardUtils;
import com.dallavan.baselib.utils.ValidateUtil;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.picker.TimePicker;
import com.dallavan.family.R;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shared form for viewing, adding or modifying a family member. Subclasses supply saveFamilyInfo,
 * which runs only once validateAndSave passes.
 */
public abstract class BaseFamilyInfoActivity extends BaseActivity {

    protected EditText nameEdt;
    protected TextView relationTv;
    protected LinearLayout relationLayout;
    protected TextView certificateTypeTv;
    protected LinearLayout certificateTypeLayout;
    protected EditText certificateNumEdt;
    protected TextView sexTv;
    protected LinearLayout sexLayout;
    protected TextView birthdayTv;
    protected LinearLayout birthdayLayout;
    protected EditText mobileEdt;
    protected LinearLayout setDefaultFamilyLayout;
    protected ImageView setDefaultFamilyIv;
    protected RelativeLayout bottomLayout;
    protected TextView deleteFamilyTv;

    protected ImageView relationArrowIv;
    protected ImageView certificateTypeArrowIv;
    protected ImageView sexArrowIv;
    protected ImageView birthdayArrowIv;

    /**
     * Null when the intent carries no familyVo; fillFamilyInfo dereferences it without a check.
     */
    protected FamilyVo familyVo;
    protected boolean isAddFamily;
    protected boolean isModifyFamily;
    /**
     * 有修改的权限
     */
    protected boolean isCanModify;

    protected TimePicker birthdayPicker;
    protected OptionsPicker<String> sexPicker;
    protected OptionsPicker<String> relationPicker;

    protected ArrayList<String> sexTitles;
    /**
     * Row the sex picker reopens at, 0 by default. Idcard autofill and fillFamilyInfo change
     * sexDict without touching this index.
     */
    protected int sexIndex;//选中的性别索引
    protected ArrayList<String> relationTitles;
    protected int relationIndex;//选中的关系索引

    /**
     * Both stay null until a picker, idcard autofill or fillFamilyInfo sets them.
     */
    protected DictionaryVo sexDict;
    protected DictionaryVo relationDict;
    /**
     * Defaults to the first certificate-type entry when the object is constructed. An iid of 1
     * turns on the idcard checks in onIdcardFocusChanged and validateAndSave.
     */
    protected DictionaryVo certificateType = DictionaryUtils.getCertificateTypes().get(0);

    /**
     * Mirrors the certificate number field through the RxTextView subscription in setListeners.
     */
    protected String idcard;
    /**
     * Kept as a yyyy-MM-dd string; empty until autofill, the picker or fillFamilyInfo sets it.
     */
    protected String birthday = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_family_info);
        familyVo = getIntent().getParcelableExtra("familyVo");
        isAddFamily = getIntent().getBooleanExtra("isAddFamily", false);
        isModifyFamily = getIntent().getBooleanExtra("isModifyFamily", false);
        isCanModify = getIntent().getBooleanExtra("isCanModify", false);
        // Views must be bound before setListeners attaches anything to them.
        initViews();
        setListeners();
    }

    private void initViews() {
        nameEdt = (EditText) findViewById(R.id.name_edt);
        relationTv = (TextView) findViewById(R.id.relation_tv);
        relationLayout = (LinearLayout) findViewById(R.id.relation_layout);
        certificateTypeTv = (TextView) findViewById(R.id.certificate_type_tv);
        certificateTypeLayout = (LinearLayout) findViewById(R.id.certificate_type_layout);
        certificateNumEdt = (EditText) findViewById(R.id.certificate_num_edt);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        birthdayTv = (TextView) findViewById(R.id.birthday_tv);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        setDefaultFamilyLayout = (LinearLayout) findViewById(R.id.set_default_family_layout);
        setDefaultFamilyIv = (ImageView) findViewById(R.id.set_default_family_iv);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        deleteFamilyTv = (TextView) findViewById(R.id.delete_family_tv);

        relationArrowIv = (ImageView) findViewById(R.id.relation_arrow_iv);
        certificateTypeArrowIv = (ImageView) findViewById(R.id.certificate_type_arrow_iv);
        sexArrowIv = (ImageView) findViewById(R.id.sex_arrow_iv);
        birthdayArrowIv = (ImageView) findViewById(R.id.birthday_arrow_iv);

        certificateTypeTv.setText(certificateType.title);
    }

    @SuppressLint("CheckResult")
    private void setListeners() {
        // RxBinding textChanges emits the current text on subscribe and again on every edit, so
        // idcard is never left unset. The returned Disposable is dropped, which is why CheckResult
        // is suppressed.
        RxTextView.textChanges(certificateNumEdt)
                .map(charSequence -> charSequence.toString())
                .subscribe(this::setIdcard);
        certificateNumEdt.setOnFocusChangeListener(this::onIdcardFocusChanged);
        relationLayout.setOnClickListener(this::showRelationPicker);
        sexLayout.setOnClickListener(this::showSexPicker);
        birthdayLayout.setOnClickListener(this::showBirthdayPicker);
    }

    /**
     * Declared to throw Exception so it fits the Rx Consumer signature used by subscribe.
     */
    private void setIdcard(String s) throws Exception {
        idcard = s;
    }

    private void onIdcardFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            //身份证失去焦点，根据身份证设置生日、性别
            if (idcard.length() == 18 && certificateType.iid == 1 && IdcardUtils.isValid(idcard)) {
                birthday = IdcardUtils.getBirthday(idcard);
                birthdayTv.setText(birthday);
                if (IdcardUtils.getSex(idcard).equals("男")) {
                    sexDict = DictionaryUtils.getSexes().get(0);//男
                } else {
                    sexDict = DictionaryUtils.getSexes().get(1);//女
                }
                sexTv.setText(sexDict.title);
            }
        }
    }

    private void showRelationPicker(View v) {
        KeyboardUtil.hideKeyboard(this);
        // The titles are built once and cached. They are rebuilt only if the cached list is
        // missing or empty.
        if (relationTitles == null || relationTitles.size() == 0) {
            relationTitles = toTitles(DictionaryUtils.getRelations());
        }
        if (relationPicker == null) {
            initRelationPicker();
        }
        // Data and selection are pushed on every show, so the picker opens at the row picked last.
        relationPicker.setData(relationTitles);
        relationPicker.setCyclic(false);
        relationPicker.setSelectedIndex(relationIndex);
        relationPicker.show();
    }

    private void showSexPicker(View view) {
        KeyboardUtil.hideKeyboard(this);
        if (sexTitles == null || sexTitles.size() == 0) {
            sexTitles = toTitles(DictionaryUtils.getSexes());
        }
        if (sexPicker == null) {
            initSexPicker();
        }
        sexPicker.setData(sexTitles);
        sexPicker.setCyclic(false);
        sexPicker.setSelectedIndex(sexIndex);
        sexPicker.show();
    }

    private void showBirthdayPicker(View view) {
        KeyboardUtil.hideKeyboard(this);
        if (birthdayPicker == null) {
            initBirthdayPicker();
        }
        // Parses the stored birthday so the picker opens on the date currently shown.
        Date date = DateUtil.parse("yyyy-MM-dd", birthday);
        birthdayPicker.setDate(date);
        birthdayPicker.show();
    }

    private void initBirthdayPicker() {
        birthdayPicker = new TimePicker(context, TimePicker.Type.YEAR_MONTH_DAY);
        birthdayPicker.setCyclic(false);
        birthdayPicker.setTitleText(getResString(R.string.family_select_birthday_please));
        birthdayPicker.setOutsideCancelable(true);
        birthdayPicker.setOnTimeSelectListener(this::onBirthdaySelected);
    }

    private void onBirthdaySelected(Date date) {
        String time = DateUtil.format(date, "yyyy-MM-dd");
        // Example: picking tomorrow shows a toast and keeps the previous birthday and label
        // unchanged.
        if (DateUtil.isFuture(time)) {
            ToastUtil.show(getResString(R.string.family_can_not_select_later_date));
        } else {
            birthday = time;
            birthdayTv.setText(birthday);
        }
    }

    private void initSexPicker() {
        sexPicker = new OptionsPicker<>(context);
        sexPicker.setOutsideCancelable(true);
        sexPicker.setTitleText(getResString(R.string.family_select_sex_please));
        sexPicker.setOnOptionsSelectListener(this::onSexSelected);
    }

    private void onSexSelected(int options1, int option2, int options3) {
        sexIndex = options1;
        // options1 indexes getSexes directly; toTitles keeps list order, so picker row i maps to
        // entry i.
        sexDict = DictionaryUtils.getSexes().get(options1);
        sexTv.setText(sexDict.title);
    }

    private void initRelationPicker() {
        relationPicker = new OptionsPicker<>(context);
        relationPicker.setOutsideCancelable(true);
        relationPicker.setTitleText(getResString(R.string.family_select_relation_please));
        relationPicker.setOnOptionsSelectListener(this::onRelationSelected);
    }

    private void onRelationSelected(int options1, int option2, int options3) {
        relationIndex = options1;
        // Same mapping as for sex: row i of the relation titles corresponds to
        // getRelations().get(i).
        relationDict = DictionaryUtils.getRelations().get(options1);
        relationTv.setText(relationDict.title);
    }

    /**
     * Keeps dictionary order, which the selection handlers rely on when they map a row index back
     * to an entry.
     */
    private ArrayList<String> toTitles(ArrayList<DictionaryVo> relationVos) {
        ArrayList<String> titles = new ArrayList<>();
        for (DictionaryVo vo : relationVos) {
            titles.add(vo.title);
        }
        return titles;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing a toast and opening the
     * keyboard for text fields. Relation is required only in add mode. Mobile is required and
     * format-checked in add or modify mode; otherwise the save goes ahead without it. Example: in
     * add mode, with every field filled except mobile, the mobile toast appears and nothing is
     * saved.
     */
    private void validateAndSave() {
        if (TextUtils.isEmpty(nameEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.family_input_name_please));
            KeyboardUtil.showKeyboard(context, nameEdt);
        } else if (TextUtils.isEmpty(certificateNumEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.family_input_certification_number_please));
            KeyboardUtil.showKeyboard(context, certificateNumEdt);
        } else if (certificateType.iid == 1 && !IdcardUtils.isValid(idcard)) {//如果是身份证，验证身份证格式
            ToastUtil.show(getResString(R.string.family_input_correct_certification_number_please));
            KeyboardUtil.showKeyboard(context, certificateNumEdt);
        } else if (TextUtils.isEmpty(sexTv.getText().toString())) {
            ToastUtil.show(getResString(R.string.family_select_sex_please));
        } else if (TextUtils.isEmpty(birthdayTv.getText().toString())) {
            ToastUtil.show(getResString(R.string.family_select_birthday_please));
        } else if (isAddFamily && TextUtils.isEmpty(relationTv.getText().toString())) {//如果是新增家人
            ToastUtil.show(getResString(R.string.family_select_relation_please));
        } else if (isAddFamily || isModifyFamily) {
            if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
                ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
                KeyboardUtil.showKeyboard(context, mobileEdt);
            } else if (!ValidateUtil.isMobile(mobileEdt.getText().toString())) {
                ToastUtil.show(getResString(R.string.base_input_correct_mobile_number_please));
                KeyboardUtil.showKeyboard(context, mobileEdt);
            } else saveFamilyInfo();
        } else {
            saveFamilyInfo();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without add mode or modify permission no menu item is inflated, so this form offers no
        // way to save.
        if (isCanModify || isAddFamily) {
            getMenuInflater().inflate(R.menu.base_menu_common_tv, menu);
            TextView tv = (TextView) menu.findItem(R.id.item_common).getActionView();
            tv.setText(getResString(R.string.base_save));
            ClickUtil.setOnClick(tv, this::onSaveClicked);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void onSaveClicked(View v) {
        validateAndSave();
    }

    /**
     * Requires a non-null familyVo. relation and cardtype are parsed with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException.
     */
    protected void fillFamilyInfo() {
        nameEdt.setText(familyVo.realname);
        if (!isCanModify) {
            nameEdt.setFocusable(false);
            nameEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        }

        // The logged-in user's own record has no relation row, and relationDict is left as it was.
        if (familyVo.isLoginUser()) {
            relationLayout.setVisibility(View.GONE);
        } else {
            relationLayout.setVisibility(View.VISIBLE);
            // Only the iid is stored; the title appears in relationTv but not in relationDict.
            relationDict = new DictionaryVo();
            relationDict.iid = Integer.parseInt(familyVo.relation);
            relationTv.setText(DictionaryUtils.getRelationTitle(Integer.parseInt(familyVo.relation)));
            if (!isCanModify) {
                relationTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                relationLayout.setClickable(false);
                relationArrowIv.setVisibility(View.INVISIBLE);
            }
        }
        certificateTypeTv.setText(DictionaryUtils.getCertificateTitle(Integer.parseInt(familyVo.cardtype)));
        // A new entry with the stored card type replaces certificateType (the shared dictionary entry
        // is left alone), so the type-1 checks follow the saved record.
        certificateType = new DictionaryVo();
        certificateType.iid = Integer.parseInt(familyVo.cardtype);
        certificateType.title = certificateTypeTv.getText().toString();
        certificateTypeTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        // The certificate type is locked for any existing record, whatever isCanModify says.
        certificateTypeLayout.setClickable(false);
        certificateNumEdt.setText(familyVo.idcard);
        if (!isCanModify) {
            certificateNumEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            certificateNumEdt.setFocusable(false);
        }
        sexTv.setText(DictionaryUtils.getSexTitle(familyVo.sexcode));
        sexDict = new DictionaryVo();
        sexDict.iid = familyVo.sexcode;
        if (!isCanModify) {
            sexTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            sexLayout.setClickable(false);
            sexArrowIv.setVisibility(View.INVISIBLE);
        }
        // Also stored in the birthday field, so the birthday picker opens at the saved date.
        birthday = familyVo.getBirthday();
        birthdayTv.setText(birthday);
        if (!isCanModify) {
            birthdayTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            birthdayLayout.setClickable(false);
            birthdayArrowIv.setVisibility(View.INVISIBLE);
        }
        mobileEdt.setText(familyVo.mobile);
        if (!isCanModify) {
            mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
            mobileEdt.setFocusable(false);
        }

        // The bottom layout is hidden for the logged-in user's own record and shown for every
        // other record.
        bottomLayout.setVisibility(familyVo.isLoginUser() ? View.GONE : View.VISIBLE);
    }

    /**
     * Called only from validateAndSave, after every check that applies to the current mode has
     * passed.
     */
    protected abstract void saveFamilyInfo();
}
