/*
 * Holds the web page addresses the native screens load. Each is built by appending a fixed hash
 * route to the web_startUrl value read from ConfigPreference, with an empty default. All fields
 * are set once during class initialization. A start URL changed after the class is first used is
 * therefore not reflected unless a field is reassigned.
 */
package com.velraria.nativeui.util;

import fox.core.preference.ConfigPreference;

/**
 * MAIN_FRAGMENT_URL_MONKEY and MINE_FINANCIAL_PRODUCTS use the same route, so they hold equal
 * strings.
 */
public class Constant {
    // 首页 明星页
    public static String MAIN_FRAGMENT_URL_MONKEY = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/financial/financial-product/main/financial-product";
    // 首页 个贷页
    public static String MAIN_FRAGMENT_URL_PERSON = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/loan/white-loan/apply";
    // 首页 理财页
    public static String MAIN_FRAGMENT_URL_FINANCIAL = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/financial/rights-app/rights-app";
    // 首页 贷款页
    public static String MAIN_FRAGMENT_URL_LOAN = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/loan/main/main";
    // 首页 卡片页
    public static String MAIN_FRAGMENT_URL_CARD = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/bank-card/manage/index";

    // 第二个页面
    public static String SECOND_FRAGMENT_URL = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/financial/main/financial";

    // 第三个页面
    public static String THIRD_FRAGMENT_URL = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/life/life";
    // 账户
    public static String MINE_ACCOUNT_PREVIEW = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/account/account";
    // 理财
    public static String MINE_FINANCIAL_PRODUCTS = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/financial/financial-product/main/financial-product";
    // 转账
    public static String MINE_TRANSFER_ACCOUNTS = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/transfer/transfer";
    // 账户 收益明细
    public static String MINE_INCOME_DETAIL = ConfigPreference.getInstance().getString("web_startUrl", "") + "#/pages/ebank/account/income/index";
}
