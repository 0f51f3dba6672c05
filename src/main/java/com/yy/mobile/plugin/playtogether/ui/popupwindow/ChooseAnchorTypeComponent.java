/*
 * Shows a bottom-anchored popup listing categories and hands the one the user picks to a listener
 * when the popup closes. The factory packs its arguments into a Bundle and shows the fragment.
 * onCreate reads the window size, and onCreateView reads the list, mode flag and selected id, then
 * initContent builds the adapter. If no list was passed, one of two cores is queried, and the
 * @CoreEvent handlers rebuild the items when results arrive. A click toggles one item, clears the
 * others and dismisses, and onDismiss reports the first selected item's category.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderClient;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.GuestOrderInfo;
import com.yy.mobile.plugin.playtogether.core.data.CategoryListEvent;
import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.plugin.playtogether.ui.adapter.ChooseAnchorTypeListAdapter;
import com.yy.mobile.plugin.playtogether.ui.widget.HeaderFooterAdapter;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.widget.switchbutton.Switch;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseAnchorTypeComponent extends BasePopupComponent {

    @BindView(R.id.rv_type)
    RecyclerView rvType;
    @BindView(R.id.order_seniors_switch)
    Switch mSeniorsSwitch;
    @BindView(R.id.ll_seniorcontainer)
    RelativeLayout mSeniorcontainer;
    @BindView(R.id.rl_root_view)
    RelativeLayout rlRootView;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;

    Unbinder unbinder;
    /**
     * Called from onDismiss with the first selected item's category, or not at all when no item is
     * selected.
     */
    public interface CategorySelectListener {
        void onCategoryChosen(CategoryBean category);
    }

    private List<CategoryBean> categoryBeans;
    private CategorySelectListener listener;
    private ChooseAnchorTypeListAdapter adapter;
    /**
     * Compared with CategoryBean.id to pre-mark items and to set the initial state of the senior
     * switch.
     */
    private int selectedId;
    /**
     * Chooses which core supplies categories, which core event is accepted, and whether the
     * senior-charge row is shown.
     */
    private boolean fromFast;
    /**
     * Placeholder until onCreate copies the argument; the value -3 is handled specially in
     * applyWindowSize.
     */
    private int windowHeight = -1;
    private int windowWidth = -1;

    @OnClick(R.id.btn_cancel)
    public void onViewClicked() {
        dismiss();
    }

    @OnClick(R.id.rl_root_view)
    public void onRootClicked() {
        dismiss();
    }

    /**
     * This variant spans the full width.
     */
    public static ChooseAnchorTypeComponent newInstance(FragmentManager manager, boolean isFromFast, List<CategoryBean> categoryBeans, int selectedId, int windowHeight) {
        return newInstanceWithSize(manager, isFromFast, categoryBeans, selectedId, windowHeight, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The fragment is shown before it is returned, so callers should call setListener on the
     * result to receive the choice. The list is cast to Serializable, so its runtime class must
     * implement it.
     */
    public static ChooseAnchorTypeComponent newInstanceWithSize(FragmentManager manager, boolean isFromFast, List<CategoryBean> categoryBeans, int selectedId, int windowHeight, int windowWidth) {
        Bundle args = new Bundle();
        args.putSerializable("categoryBeanTypes", (Serializable) categoryBeans);
        args.putBoolean("isFromFast", isFromFast);
        args.putInt("selectedId", selectedId);
        args.putInt("windowHeight", windowHeight);
        args.putInt("windowWidth", windowWidth);

        ChooseAnchorTypeComponent componentFragment = new ChooseAnchorTypeComponent();
        componentFragment.setArguments(args);

        componentFragment.show(manager, "");
        return componentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These defaults apply only when a key is missing, which the factory never leaves out.
        windowHeight = getArguments().getInt("windowHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
        windowWidth = getArguments().getInt("windowWidth", ViewGroup.LayoutParams.MATCH_PARENT);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // Registering lets the @CoreEvent methods below receive category results; removeClient in
        // onDestroyView ends this.
        ICoreManagerBase.addClient(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ICoreManagerBase.addClient(this);

        // Arguments are read here because initContent, called below, needs them.
        categoryBeans = (List<CategoryBean>) getArguments().getSerializable("categoryBeanTypes");
        fromFast = getArguments().getBoolean("isFromFast");
        selectedId = getArguments().getInt("selectedId");

        View contentView = inflater.inflate(R.layout.layout_popup_choose_type, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        initContent(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (fromFast) {
            mSeniorcontainer.setVisibility(View.VISIBLE);
            mSeniorcontainer.requestFocus();
            mSeniorsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (adapter != null) {
                        adapter.setSeniorChargeChecked(isChecked);
                    }
                }
            });
            // Set after the listener is attached, so a change from the default state reaches the
            // adapter, which initContent has already created.
            mSeniorsSwitch.setChecked(isSeniorChargeSelected());
        } else {
            mSeniorcontainer.setVisibility(View.GONE);
        }
    }

    /**
     * Scans from the end, so when ids repeat the last matching bean decides; returns false when no
     * bean matches selectedId.
     */
    private boolean isSeniorChargeSelected() {
        int size = ListUtils.size(categoryBeans);
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                CategoryBean bean = categoryBeans.get(i);
                if (bean.id == selectedId) {
                    return bean.isUseSeniorCharge;
                }
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Full width and content height at the bottom, with a transparent window background so
        // only the inflated layout's own colours show.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Selection flags start from selectedId, so cancelling or tapping outside still reports
        // the pre-selected category. If several items are flagged, only the first is reported.
        for (int i = 0; i < adapter.getData().size(); i++) {
            ChooseAnchorTypeListAdapter.ListItem item = adapter.getData().get(i);
            if (item.selected && listener != null) {
                listener.onCategoryChosen(item.category);
                break;
            }
        }

    }

    /**
     * For example, a height of -3 gives a 288dp panel converted to pixels with the order
     * background. Any other value, such as MATCH_PARENT (-1), WRAP_CONTENT (-2) or a pixel count,
     * is applied as-is on a transparent background.
     */
    private void applyWindowSize() {
        // A window height of -3 means a fixed 288dp panel on the order background
        rlRootView.setBackgroundResource(windowHeight == -3 ? R.color.create_order_bg : R.color.transparent_color);
        ViewGroup.LayoutParams layoutParams = rlRoot.getLayoutParams();
        layoutParams.height = windowHeight == -3 ? DensityUtil.dpToPx(getContext(), 288.0F) : windowHeight;
        layoutParams.width = windowWidth;
        rlRoot.setLayoutParams(layoutParams);
    }

    private void initContent(View contentView) {
        applyWindowSize();

        // Results come back asynchronously through onSuccessQueryCategotyList (fast mode) or
        // onAnchorCategoryResult (otherwise).
        if (ListUtils.isEmpty(categoryBeans)) {
            // No categories were passed in, so request them
            if (fromFast) {
                ICoreManagerBase.getCore(LobbyApi.class).queryBanner();
            } else {
                ICoreManagerBase.getCore(LiveGuestOrderCore.class).queryAnchorCategories(OrderPopupUtils.getAnchorUid());
            }
        }

        adapter = new ChooseAnchorTypeListAdapter(fromFast);
        rvType.setAdapter(adapter);
        rvType.setLayoutManager(new LinearLayoutManager(getContext()));

        // With no list yet, the adapter stays empty until a core event supplies data.
        if (!ListUtils.isEmpty(categoryBeans)) {
            adapter.setData(buildAdapterItems(categoryBeans));
        }

        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Toggling means that clicking the already-selected item deselects it, so
                // onDismiss then reports nothing. Items sharing the clicked item's id keep their
                // flags.
                ChooseAnchorTypeListAdapter.ListItem listItem = adapter.getData().get(position);
                listItem.selected = !listItem.selected;
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (adapter.getData().get(i).category.id != listItem.category.id) {
                        adapter.getData().get(i).selected = false;
                    }
                }
                dismiss();
            }
        });
    }

    private List<ChooseAnchorTypeListAdapter.ListItem> buildAdapterItems(List<CategoryBean> categoryBeans) {
        List<ChooseAnchorTypeListAdapter.ListItem> dataList = new ArrayList<>();
        if (!ListUtils.isEmpty(categoryBeans)) {
            for (int i = 0; i < categoryBeans.size(); i++) {
                // Each item whose id equals selectedId starts selected, so duplicate ids yield
                // several selected items.
                dataList.add(new ChooseAnchorTypeListAdapter.ListItem(categoryBeans.get(i), categoryBeans.get(i).id == selectedId));
            }
        }
        return dataList;
    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onAnchorCategoryResult(GuestOrderInfo result) {
        // Only the non-fast popup accepts this result; the rebuilt items re-apply selectedId.
        if (!fromFast) {
            categoryBeans = result.categories;
            if (adapter != null) {
                adapter.setData(buildAdapterItems(categoryBeans));
            }
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessQueryCategotyList(List<CategoryBean> banners) {
        // An empty or null result is ignored, leaving any items already shown in place.
        if (fromFast && adapter != null && !ListUtils.isEmpty(banners)) {
            categoryBeans = banners;
            adapter.setData(buildAdapterItems(categoryBeans));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from core events before unbinding the views, so handlers stop running once
        // the views are released.
        ICoreManagerBase.removeClient(this);
        unbinder.unbind();
    }
}
