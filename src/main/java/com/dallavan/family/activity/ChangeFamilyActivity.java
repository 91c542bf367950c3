/*
 * Lists family members fetched from auth/ainfo/contact/list as expandable groups, each holding
 * that member's card list, with an add-member row and a back route that reports no choice was
 * made. Every fetch goes through refreshListener. onCreate calls loadFamilies, which shows the
 * loading view, creates the shared NetworkTask once and triggers the listener. Swipe-to-refresh,
 * the empty view and the EventBus handlers for added, unbound, deleted or certified members call
 * the same listener. Results are written into familyList, the list the adapter holds, and
 * refreshData then redraws it. Leaving through the arrow or back key posts
 * ChangeFamilyFailedEvent, while a ChangeFamilyEvent on the bus closes the screen without it.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.expandable.ExpandableGroup;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.event.CertificateSuccessEvent;
import com.dallavan.baselib.event.ChangeFamilyFailedEvent;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.family.R;
import com.dallavan.family.adapter.FamilyAdapter;
import com.dallavan.family.event.AddFamilySuccessEvent;
import com.dallavan.family.event.DeleteFamilySuccessEvent;
import com.dallavan.family.event.RemoveBindSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/family/ChangeFamilyActivity")
public class ChangeFamilyActivity extends BaseActivity {

    private LinearLayout addFamilyLayout;
    /**
     * isAppoint (default false) turns on certification in the adapter. needSelectCard (default
     * true) puts the adapter in card mode and is also stored in every group built from a response.
     */
    private boolean isAppoint, needSelectCard;
    /**
     * Passed to the adapter unchanged. It is 1 when the intent carries no busType extra.
     */
    private int busType;
    private FamilyAdapter familyAdapter;
    /**
     * This is the same instance handed to FamilyAdapter. It is only cleared and refilled in place,
     * never reassigned, so the adapter sees each reload after refreshData.
     */
    private List<ExpandableGroup<FamilyVo, HisCardVo>> familyList = new ArrayList<>();
    /**
     * Created in loadFamilies and reused for every reload. onRefresh dereferences it, so
     * loadFamilies must have run before any refresh fires.
     */
    private NetworkTask requestClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_change_family);
        isAppoint = getIntent().getBooleanExtra("isAppoint", false);
        needSelectCard = getIntent().getBooleanExtra("isNeedToSelectCard", true);
        busType = getIntent().getIntExtra("busType", 1);
        // Order matters here. initViews sets up the toolbar and loadViewHelper, which bindClicks
        // and loadFamilies both use.
        initViews();
        bindClicks();
        loadFamilies();
    }

    /**
     * Wires the add-family row and the toolbar back arrow. The arrow posts ChangeFamilyFailedEvent before
     * closing, as onBackPressed does.
     */
    private void bindClicks() {
        ClickUtil.setOnClick(findViewById(R.id.add_family_layout), ChangeFamilyActivity::openAddFamily);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ChangeFamilyFailedEvent());
                finish();
            }
        });
    }

    /**
     * Static, since it only routes to AddFamilyActivity with isAddFamily set to true. A later
     * AddFamilySuccessEvent reloads the list.
     */
    private static void openAddFamily(View v) {
        ARouter.getInstance().build("/family/AddFamilyActivity")
                .withBoolean("isAddFamily", true)
                .navigation();
    }

    private void initViews() {
        initToolbar(getResString(R.string.family_change_family));

        addFamilyLayout = findViewById(R.id.add_family_layout);
        familyAdapter = new FamilyAdapter(context, familyList, busType);
        familyAdapter.setCanCertify(isAppoint);
        familyAdapter.setHisCardMode(needSelectCard);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(familyAdapter);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A swipe gesture triggers the same refreshListener as every other reload path.
        RefreshLayoutUtil.setup(swipeRefreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
        loadViewHelper.bindRefreshLayout(swipeRefreshLayout);
    }

    private void loadFamilies() {
        // The full loading view appears only on the first load and on retry. Swipes and bus events
        // call onRefresh directly and skip it.
        loadViewHelper.showLoading();
        if (requestClient == null) {
            requestClient = new NetworkTask();
        }
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onRefresh() {
            // The shared task has its URL and all three callbacks set again on every call, so
            // repeated refreshes reuse one object. finishLoading is hooked on onFinish, not on
            // either outcome.
            requestClient.setUrl("auth/ainfo/contact/list")
                    .onSuccess(this::handleFamilyList)
                    .onFail(this::handleLoadError)
                    .onFinish(this::finishLoading)
                    .execute();
        }

        // data is the payload, parsed as a FamilyVo array. A null or empty list goes to the empty
        // view instead of the adapter.
        private void handleFamilyList(String code, String data, String msg) {
            List<FamilyVo> list = JSON.parseArray(data, FamilyVo.class);
            if (list != null && list.size() > 0) {
                familyList.clear();
                for (FamilyVo vo : list) {
                    // needSelectCard is stored in each ExpandableGroup along with the member's card list.
                    familyList.add(new ExpandableGroup<>(vo, vo.listHisBusCard, needSelectCard));
                }
                // the add entry is hidden once six members are listed
                if (familyList.size() >= 6) {
                    addFamilyLayout.setVisibility(View.GONE);
                } else {
                    addFamilyLayout.setVisibility(View.VISIBLE);
                }
                familyAdapter.refreshData();
                loadViewHelper.showContent();
            } else {
                // familyList is left untouched here, so the adapter still holds the previous
                // members, and the add row keeps its last visibility. The empty view's action
                // reruns this listener.
                loadViewHelper.showEmpty(refreshListener);
            }
        }

        private void handleLoadError(int errorno, String error) {
            ToastUtil.show(error);
            // A 404 counts as "no members": the content view is shown, then the empty view with no
            // action. Every other error code shows the error view with retryLoad.
            if (errorno != 404) {
                loadViewHelper.showError(this::retryLoad);
            } else {
                loadViewHelper.showContent();
                loadViewHelper.showEmpty();
            }
        }

        // Goes through loadFamilies rather than onRefresh, so the loading view is shown again
        // before the request.
        private void retryLoad(View v) {
            loadFamilies();
        }

        private void finishLoading() {
            loadViewHelper.finishLoading();
        }
    };

    @Override
    public void onBackPressed() {
        // Posts the same event as the toolbar arrow, after super has already started finishing the
        // activity.
        super.onBackPressed();
        EventBus.getDefault().post(new ChangeFamilyFailedEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared list request when the screen is destroyed.
        NetworkTaskUtil.cancel(requestClient);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFamilyEvent(ChangeFamilyEvent event) {
        // Closes without posting ChangeFamilyFailedEvent, unlike the back and arrow paths.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFamilySuccessEvent(AddFamilySuccessEvent event) {
        // This and the three handlers below all reload through onRefresh, without the full loading
        // view.
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveBindSuccessEvent(RemoveBindSuccessEvent event) {
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFamilySuccessEvent(DeleteFamilySuccessEvent event) {
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCertificateSuccessEventEvent(CertificateSuccessEvent event) {
        refreshListener.onRefresh();
    }

}
