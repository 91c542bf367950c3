/*
 * Lists a family member's unpaid charges grouped by medical card, lets the user pick charges, and
 * requests a payment budget for the picks. A refresh fetches the list and fills two parallel
 * lists, groupedItems and cardNumbers. It then builds one tab per card. A refresh can come from a
 * swipe, a retry, or lazyLoad once the view exists, is visible and needLoad is set. Selecting a
 * tab points currentItems at that card's list and rebuilds the adapter, and each of its rows nests
 * a NoPayAdapter of expandable item groups. Selection lives in each NoPayTotalVo's isSelected
 * flag, and refreshSelectState derives the select-all icon and the total from those flags.
 */
package com.dallavan.pay.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.expandable.ExpandableGroup;
import com.dallavan.baselib.fragment.BaseLazyLoadFragment;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.pay.R;
import com.dallavan.pay.adapter.NoPayAdapter;
import com.dallavan.pay.model.NoPayItemChildVo;
import com.dallavan.pay.model.NoPayItemVo;
import com.dallavan.pay.model.NoPayTotalVo;
import com.dallavan.pay.model.NoPayVo;
import com.dallavan.pay.model.ToPayVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 待缴费
 */
public class NoPayFragment extends BaseLazyLoadFragment {
    private ImageView selectAllIv;
    private TextView amountTv;
    private TextView confirmTv;
    private TabLayout cardNumTab;
    private RecyclerView recyclerView;
    private LinearLayout tabLl, toPayLl;

    private CommonAdapter<NoPayTotalVo> adapter;
    /**
     * Points at one entry of groupedItems, not a copy, so flag changes made through it stay on
     * that card's rows; select-all, the total and confirm all read from it.
     */
    private List<NoPayTotalVo> currentItems;
    /**
     * Index i of groupedItems and index i of cardNumbers belong to the same card and to tab
     * position i; handleList always adds to both together.
     */
    private List<List<NoPayTotalVo>> groupedItems;
    private List<String> cardNumbers;
    private FamilyVo family;
    private NetworkTask listRequest, paymentRequest;
    /**
     * Set to 1 in initData and sent with every list request.
     */
    private int patientType;
    /**
     * Card number of the selected tab; it is passed on to the payment screen.
     */
    private String toPayCardNum;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onRefresh reads family.cardStr, so family must be set here or through setFamily before
        // the first refresh.
        if (getArguments() != null) {
            family = getArguments().getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_fragment_nopay, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before bindListeners, because the listeners are attached to
        // selectAllIv, cardNumTab and confirmTv.
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        selectAllIv = rootView.findViewById(R.id.select_all_iv);
        amountTv = rootView.findViewById(R.id.amount_tv);
        confirmTv = rootView.findViewById(R.id.confirm_tv);
        cardNumTab = rootView.findViewById(R.id.cardnum_tab);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        tabLl = rootView.findViewById(R.id.tab_ll);
        toPayLl = rootView.findViewById(R.id.topay_ll);
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // refreshListener is a field initializer, so it already exists when the swipe layout is
        // wired here.
        RefreshLayoutUtil.setup(swipeRefreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.bindRefreshLayout(swipeRefreshLayout);
    }

    private void initRecyclerView() {
        // A new adapter is built on every tab selection over whatever currentItems holds, so
        // currentItems must be assigned before this call.
        adapter = new CommonAdapter<NoPayTotalVo>(baseContext, R.layout.pay_item_nopay, currentItems) {
            @Override
            protected void convert(CommonViewHolder holder, final NoPayTotalVo noPayTotalVo, int position) {
                holder.setText(R.id.dept_tv, String.format(NoPayFragment.this.getContext().getString(R.string.nopay_dep_doctor), noPayTotalVo.departmentName, noPayTotalVo.doctorName))
                        .setText(R.id.date_tv, noPayTotalVo.costdate)
                        .setImageResource(R.id.select_iv, noPayTotalVo.isSelected ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
                // Toggling redraws the rows so this row's icon changes, then recomputes the
                // select-all icon and the total from all the flags.
                holder.setOnClickListener(R.id.select_iv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noPayTotalVo.isSelected = !noPayTotalVo.isSelected;
                        notifyDataSetChanged();
                        refreshSelectState();
                    }
                });
                // The nested list is rebuilt on every bind from mergingItems, and the position is
                // handed to NoPayAdapter.
                List<ExpandableGroup<NoPayItemVo, NoPayItemChildVo>> groups = buildItemGroups(noPayTotalVo.mergingItems);
                NoPayAdapter noPayAdapter = new NoPayAdapter(context, groups, position);
                RecyclerView childRecyclerView = holder.getView(R.id.recyclerview);
                childRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                childRecyclerView.setAdapter(noPayAdapter);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Wraps each item with its detailsItems as children and its isExpanded flag as the starting
     * state; items must not be null.
     */
    private List<ExpandableGroup<NoPayItemVo, NoPayItemChildVo>> buildItemGroups(List<NoPayItemVo> items) {
        List<ExpandableGroup<NoPayItemVo, NoPayItemChildVo>> groupList = new ArrayList<>();
        for (NoPayItemVo item : items) {
            groupList.add(new ExpandableGroup<NoPayItemVo, NoPayItemChildVo>(item, item.detailsItems, item.isExpanded));
        }
        return groupList;
    }

    /**
     * Returns true for an empty list, so callers check the size first.
     */
    private boolean isAllSelected() {
        for (NoPayTotalVo vo : currentItems) {
            if (!vo.isSelected) {
                return false;
            }
        }
        return true;
    }

    private void setAllSelected(boolean selected) {
        for (NoPayTotalVo vo : currentItems) {
            vo.isSelected = selected;
        }
    }

    /**
     * Each selected totalCost must parse as a decimal; for example, "12.50" and "7.5" selected
     * give 20.0.
     */
    private double getSelectedTotal() {
        double total = 0;
        for (NoPayTotalVo vo : currentItems) {
            if (vo.isSelected) {
                total += Double.parseDouble(vo.totalCost);
            }
        }
        return total;
    }

    /**
     * Shows the zero state without touching any isSelected flag; refresh uses it before new data
     * arrives.
     */
    public void resetSelection() {
        selectAllIv.setImageResource(R.drawable.base_icon_unselected);
        amountTv.setText(PriceUtil.format(0.0, 12, 16));
    }

    /**
     * For example, with 2 of 3 rows selected, the select-all icon stays unselected and the amount
     * shows the sum of those 2 rows.
     */
    private void refreshSelectState() {
        selectAllIv.setImageResource(isAllSelected() ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
        amountTv.setText(PriceUtil.format(getSelectedTotal(), 12, 16));
    }

    private void bindListeners() {
        ClickUtil.setOnClick(selectAllIv, view -> onSelectAllClick(view));
        cardNumTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                styleTabSelected(tab);
                // The position of the selected tab indexes both parallel lists.
                int pos = cardNumTab.getSelectedTabPosition();
                toPayCardNum = cardNumbers.get(pos);
                currentItems = groupedItems.get(pos);
                initRecyclerView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // currentItems still holds the list of the tab being left here, because TabLayout
                // reports the unselect before the select. Clearing its flags stops a card's picks
                // from carrying over, and the amount drops to 0.
                styleTabUnselected(tab);
                setAllSelected(false);
                refreshSelectState();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ClickUtil.setOnClick(confirmTv, view -> onConfirmClick(view));
    }

    private void onSelectAllClick(View v) {
        // A non-empty currentItems means a tab was selected, so the adapter exists. A partial
        // selection becomes a full one, and a full selection is cleared.
        if (currentItems.size() > 0) {
            setAllSelected(!isAllSelected());
            adapter.notifyDataSetChanged();
            refreshSelectState();
        }
    }

    private void onConfirmClick(View v) {
        if (currentItems.size() > 0) {
            // Joins the identification numbers of the selected rows with commas and drops the
            // trailing comma; for example, A1 and B2 give "A1,B2".
            StringBuilder ids = new StringBuilder();
            for (NoPayTotalVo vo : currentItems) {
                if (vo.isSelected) {
                    ids.append(vo.identificationNumber);
                    ids.append(",");
                }
            }
            // If nothing is selected, a prompt toast is shown and no request is sent.
            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
                // The same paymentRequest instance is reused on every confirm; on success the
                // budget is parsed into a ToPayVo.
                paymentRequest
                        .setUrl("auth/diagnosispayment/paymentBudget")
                        .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                        .addParameter("identificationNumbers", ids.toString())
                        .onSuccess(new NetworkTask.OnSuccessListener() {
                            @Override
                            public void onSuccess(String code, String data, String msg) {
                                ToPayVo toPayVo = JSON.parseObject(data, ToPayVo.class);
                                // The route receives the budget, the family, the selected card
                                // number and the same id string that was sent.
                                ARouter.getInstance()
                                        .build("/pay/ToPayActivity")
                                        .withParcelable("ToPayVo", toPayVo)
                                        .withParcelable("Checkedfamily", family)
                                        .withString("ToPayCardNum", toPayCardNum)
                                        .withString("identificationNumbers", ids.toString())
                                        .navigation();
                            }
                        })
                        .onFail((code, msg) -> onRequestError(code, msg))
                        .execute();
            } else {
                ToastUtil.show("请选择待支付项目");
            }
        }
    }

    /**
     * A failed budget request shows the error state over the list as well as the message.
     */
    private void onRequestError(int code, String msg) {
        loadViewHelper.showError();
        ToastUtil.show(msg);
    }

    private void styleTabSelected(TabLayout.Tab tab) {
        TextView textView = tab.getCustomView().findViewById(R.id.tv_tab);
        textView.setTextColor(getResources().getColor(R.color.main));
        textView.setTextSize(16);
    }

    private void styleTabUnselected(TabLayout.Tab tab) {
        TextView textView = tab.getCustomView().findViewById(R.id.tv_tab);
        textView.setTextColor(getResources().getColor(R.color.text_primary));
        textView.setTextSize(14);
    }

    private void initData() {
        // Lists are created fresh each time the view is created; while currentItems is empty,
        // select-all and confirm do nothing.
        currentItems = new ArrayList<>(2);
        groupedItems = new ArrayList<>(2);
        cardNumbers = new ArrayList<>(2);
        patientType = 1;
        // Each request is created once per fragment instance and reused, so onDestroy can cancel
        // it.
        if (listRequest == null) {
            listRequest = new NetworkTask();
        }
        if (paymentRequest == null) {
            paymentRequest = new NetworkTask();
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Hides the pay bar and zeroes the shown selection before the request, so no stale
            // total stays on screen while loading.
            loadViewHelper.showLoading();
            toPayLl.setVisibility(View.GONE);
            resetSelection();
            listRequest
                    .setUrl("auth/diagnosispayment/listPayment")
                    .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                    .addParameter("patientCode", family.cardStr)
                    .addParameter("patientType", patientType)
                    .onSuccess((code, data, msg) -> handleList(code, data, msg))
                    .onFail((code, msg) -> handleError(code, msg))
                    .onFinish(() -> handleFinish())
                    .execute();
        }

        private void handleList(String code, String data, String msg) {
            // Both parallel lists are cleared together, so a reload replaces the previous cards
            // instead of adding to them.
            groupedItems.clear();
            cardNumbers.clear();
            List<NoPayVo> result = JSON.parseArray(data, NoPayVo.class);
            if (result != null && result.size() > 0) {
                for (NoPayVo vo : result) {
                    // Cards with no cost items are skipped, so every tab has at least one row and
                    // indices stay aligned.
                    if (vo.costItems != null && vo.costItems.size() > 0) {
                        groupedItems.add(vo.costItems);
                        cardNumbers.add(vo.patientMedicalCardNumber);
                        loadViewHelper.showContent();
                    }
                }
                // If every card was skipped, the empty state is shown, the same as for an empty
                // result.
                if (groupedItems.size() > 0) {
                    tabLl.setVisibility(View.VISIBLE);
                    toPayLl.setVisibility(View.VISIBLE);
                    // Adding the first tab as selected fires onTabSelected for index 0, and that
                    // fills the list.
                    setupTabs(cardNumbers);
                } else {
                    tabLl.setVisibility(View.GONE);
                    loadViewHelper.showEmpty(refreshListener);
                }
            } else {
                tabLl.setVisibility(View.GONE);
                loadViewHelper.showEmpty(refreshListener);
            }
        }

        private void handleError(int code, String msg) {
            tabLl.setVisibility(View.GONE);
            ToastUtil.show(msg);
            // A 404 is treated as no data and shows the empty state with refresh. Any other code
            // shows the error state, with a retry that runs onRefresh again.
            if (code != 404) {
                loadViewHelper.showError(v -> refreshListener.onRefresh());
            } else {
                loadViewHelper.showContent();
                loadViewHelper.showEmpty(refreshListener);
            }
        }

        private void handleFinish() {
            loadViewHelper.finishLoading();
        }
    };

    private void setupTabs(List<String> cards) {
        // Old tabs are removed first, and each new tab uses a custom layout whose tv_tab shows the
        // card number.
        cardNumTab.removeAllTabs();
        if (cards != null && cards.size() > 0) {
            for (int i = 0; i < cards.size(); i++) {
                TabLayout.Tab tab = cardNumTab.newTab().setCustomView(R.layout.pay_tab_nopay);
                TextView textView = tab.getCustomView().findViewById(R.id.tv_tab);
                textView.setText(cards.get(i));
                if (i == 0) {
                    cardNumTab.addTab(tab, true);
                } else {
                    cardNumTab.addTab(tab);
                }
            }
        }
    }

    /**
     * Marks the data stale; it reloads now only if the lazyLoad conditions already hold, otherwise
     * on the next lazyLoad.
     */
    public void setFamily(FamilyVo family) {
        this.family = family;
        needLoad = true;
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(listRequest);
        NetworkTaskUtil.cancel(paymentRequest);
    }

    // 视图已创建、对用户可见且需要加载时才刷新
    @Override
    protected void lazyLoad() {
        // needLoad is cleared after starting the refresh, so later visibility changes do not
        // reload until setFamily marks the data stale again.
        if (isViewCreated && isUserVisible && needLoad) {
            refreshListener.onRefresh();
            needLoad = false;
        }
    }
}
