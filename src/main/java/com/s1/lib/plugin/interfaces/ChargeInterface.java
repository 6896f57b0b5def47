/*
 * Declares the contract of a charge plugin, which builds its charge screen from a Bundle and wraps
 * it in a holder. The holder pairs a support-library Fragment with the ChargeInterface that
 * receives its callbacks. The string constants name keys for charge values, such as "price" and
 * "pay_codes".
 */
package com.s1.lib.plugin.interfaces;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 计费接口
 */
public interface ChargeInterface extends PluginInterface {
    /**
     * Constants name keys only; nothing here checks which of them a Bundle contains.
     */
    public static final String valuesKey = "values";

    public static final String landscapeKey = "landscape";
    public static final String methodIdKey = "methodId";
    public static final String defaultValueKey = "default_value";
    public static final String priceKey = "price";
    public static final String descKey = "desc";
    public static final String limitPriceKey = "limit_price";
    public static final String supportValueKey = "support_value";
    public static final String payCodesKey = "pay_codes";
    public static final String moneyIdentifierKey = "money_identifier";



    // 获取计费界面
    public ChargeFragmentHolder getChargeFragment(Bundle bundle);

    // 返回
    public boolean goBack();

    // 是否支持显示
    public boolean isSupportShow();

    /**
     * Returned by getChargeFragment and keeps the fragment together with its callback target.
     */
    public interface ChargeFragmentHolder {
        public Fragment getFragment();

        /**
         * The callback is itself a ChargeInterface, so goBack and isSupportShow can be sent
         * through it.
         */
        public void setCallback(ChargeInterface callback);

        public ChargeInterface getCallback();
    }
}
