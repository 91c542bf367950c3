/*
 * Attaches ModifyPwdActivity's four annotated fields to views found by id under the given root,
 * and clears them again on unbind. findRequiredViewAsType fails with an exception if a view is
 * missing or has a different type.
 */
package com.dallavan.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.account.R;
import com.dallavan.baselib.view.ExpandEditText;

public class ModifyPwdActivity_ViewBinding implements Unbinder {
  private ModifyPwdActivity activity;

  @UiThread
  public ModifyPwdActivity_ViewBinding(ModifyPwdActivity activity, View view) {
    this.activity = activity;

    activity.mOldPwdEpEdt = Utils.findRequiredViewAsType(view, R.id.old_pwd_epedt, "field 'mOldPwdEpEdt'", ExpandEditText.class);
    activity.mNewPwdEpEdt = Utils.findRequiredViewAsType(view, R.id.new_pwd_epedt, "field 'mNewPwdEpEdt'", ExpandEditText.class);
    activity.mConfirmPwdEpEdt = Utils.findRequiredViewAsType(view, R.id.confirm_pwd_epedt, "field 'mConfirmPwdEpEdt'", ExpandEditText.class);
    activity.mSubmitTv = Utils.findRequiredViewAsType(view, R.id.submit_tv, "field 'mSubmitTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyPwdActivity activity = this.activity;
    // unbind works once; a second call throws because the activity reference was already cleared.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Nulls each bound field so that the activity no longer holds references to the views.
    activity.mOldPwdEpEdt = null;
    activity.mNewPwdEpEdt = null;
    activity.mConfirmPwdEpEdt = null;
    activity.mSubmitTv = null;
  }
}
