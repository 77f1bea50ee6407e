/*
 * Menu page that sells monthly and annual VIP memberships through a payment activity started for a
 * result. Product details are loaded lazily on a background scheduler; onCreateView prefetches
 * them so that later button clicks find them cached. A successful result immediately posts
 * BackMenuEvent. After a 3-second delay it fetches the user's member type, stores it on the
 * current user bean, and posts UpdateVipInfoEvent.
 */
package com.beldavio.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.api.GetUserInfoApi;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.bean.Product;
import com.beldavio.android.event.BackMenuEvent;
import com.beldavio.android.event.UpdateVipInfoEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.util.ProductUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VipProductFragment extends MenuFragment {

    private static final String TAG = ConfApp.getTagPrefix() + VipProductFragment.class.getName();

    public static String getKey() { return TAG; }

    @Override
    public String getFragmentKey() { return TAG; }

    private String mAdapterKey;

    /**
     * onActivityResult uses this code to send the payment result to dangBeiPayResult.
     */
    private static final int REQUEST_CODE_DANG_BEI_PAY = 1;

    private View mButtonMonthlyVip;
    private View mButtonAnnualVip;

    /**
     * Set when a payment activity is started and cleared when its result arrives.
     */
    private boolean mIsPayMonthly = false;
    private boolean mIsPayAnnual = false;

    public static VipProductFragment newInstance(String adapterKey) {
        VipProductFragment fragment = new VipProductFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        fragment.setArguments(args);
        return fragment;
    }

    public VipProductFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");

        View view = inflater.inflate(R.layout.menu_vip_product_layout, container, false);

        mButtonMonthlyVip = view.findViewById(R.id.button_monthly_vip);
        mButtonAnnualVip = view.findViewById(R.id.button_annual_vip);

        // The monthly button passes 1 and the annual button passes 12 along with the product. When
        // ProductUtil returns a null intent, nothing starts and the flag stays false.
        mButtonMonthlyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ProductUtil.getDangBeiPayIntent(getContext(), getMonthlyProduct(), 1);
                if (intent != null) {
                    mIsPayMonthly = true;
                    startActivityForResult(intent, REQUEST_CODE_DANG_BEI_PAY);
                }
            }
        });
        mButtonAnnualVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ProductUtil.getDangBeiPayIntent(getContext(), getAnnualProduct(), 12);
                if (intent != null) {
                    mIsPayAnnual = true;
                    startActivityForResult(intent, REQUEST_CODE_DANG_BEI_PAY);
                }
            }
        });

        // The return values are ignored. Each first call only starts a background load and returns
        // null.
        getTestProduct();
        getMonthlyProduct();
        getAnnualProduct();

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult", requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment request code is handled; every other code only goes to super.
        switch (requestCode) {
            case REQUEST_CODE_DANG_BEI_PAY: {
                dangBeiPayResult(resultCode, data);
                break;
            }
        }
    }

    private Product mTestProduct = null;

    private Product mMonthlyProduct = null;

    private Product mAnnualProduct = null;

    /**
     * The flags are cleared for every result. Success needs RESULT_OK and a "back" extra of 1;
     * when the extra is missing it defaults to 0.
     */
    private void dangBeiPayResult(int resultCode, @NonNull Intent data) {
        mIsPayMonthly = false;
        mIsPayAnnual = false;

        // The lookup runs about 3000 ms later, off the main thread, and it runs whether or not the
        // menu has already been left.
        if (resultCode == Activity.RESULT_OK && data.getIntExtra("back", 0) == 1) {
            //pay done

            Observable.just(null).observeOn(Schedulers.io()).delay(3000, TimeUnit.MILLISECONDS).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    try {
                        // If the lookup or reading its user fails, the error is logged and
                        // UpdateVipInfoEvent is still posted below.
                        final GetUserInfoApi.Response response = GetUserInfoApi.call(AppVariables.getCurrentEasiioId());
                        PBXProxy.getInstance().getCurrentUserBean().member_type = response.getUser().getMemberType();
                        LogUtil.d(TAG, "dangBeiPayResult result", response.getUser().getMemberType());
                    }
                    catch (Throwable error) {
                        LogUtil.w(TAG, "dangBeiPayResult error", error);
                    }
                    PBXProxy.getInstance().postEvent(new UpdateVipInfoEvent());
                }
            });
            // Posted right away, without waiting for the delayed member-type refresh.
            PBXProxy.getInstance().postEvent(new BackMenuEvent());
        }
    }

    /**
     * Lazy, cached load. The first call stores an empty Product placeholder, starts a background
     * fetch and returns null. Calls made while the fetch runs return the placeholder, so no second
     * fetch starts. When the fetch returns null the field becomes null again, and the next call
     * retries.
     */
    private synchronized Product getTestProduct() {
        if (mTestProduct != null) {
            return mTestProduct;
        }
        else {
            mTestProduct = new Product();
            Observable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    mTestProduct = ProductUtil.getProduct(AppConstants.getTestProductPid());
                    if (mTestProduct == null) {
                        LogUtil.w(TAG, "getTestProduct failed");
                    }
                }
            });
            return null;
        }
    }

    /**
     * Same lazy loading as getTestProduct, using the monthly product id.
     */
    private synchronized Product getMonthlyProduct() {
        if (mMonthlyProduct != null) {
            return mMonthlyProduct;
        }
        else {
            mMonthlyProduct = new Product();
            Observable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    mMonthlyProduct = ProductUtil.getProduct(AppConstants.getMonthlyVipPid());
                    if (mMonthlyProduct == null) {
                        LogUtil.w(TAG, "getMonthlyProduct failed");
                    }
                }
            });
            return null;
        }
    }

    /**
     * Same lazy loading as getTestProduct, using the annual product id.
     */
    private synchronized Product getAnnualProduct() {
        if (mAnnualProduct != null) {
            return mAnnualProduct;
        }
        else {
            mAnnualProduct = new Product();
            Observable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    mAnnualProduct = ProductUtil.getProduct(AppConstants.getAnnualVipPid());
                    if (mAnnualProduct == null) {
                        LogUtil.w(TAG, "getAnnualProduct failed");
                    }
                }
            });
            return null;
        }
    }

}
