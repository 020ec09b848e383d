/*
 * Turns a server result code string into a localized message for the user. getResultString
 * compares the code against a chain of fixed code strings and picks the matching string resource.
 * When nothing matches, it falls back to the generic err_tip_server_buy message, which
 * getServerErrStr also returns directly. Both read the text through the supplied Context, so the
 * wording follows the app's current resources and locale.
 */
package com.quavivex.android.sfreader.net;

import android.content.Context;

import com.norsavik.android.reader.R;

/**
 * 获取报错信息
 * 
 */

public final class ResultCodeControl {

	/**
	 * A null resultCode throws NullPointerException at the very first comparison, because the
	 * early branches call equals on resultCode itself; only the later branches put the literal
	 * first.
	 */
	public static String getResultString(Context context, String resultCode) {
		// -1 marks that no branch matched; it is replaced by the fallback resource below before
		// getString is ever called with it.
		int resId = -1;
		// Matches are exact string comparisons, so " 2030" or "2030 " does not match and falls
		// through to the fallback. Every code appears in just one branch, so reordering the chain
		// does not change which message is returned.
		if (resultCode.equals("2030")) {
			resId = R.string.result_code_had_voted;
		} else if (resultCode.equals("3999")) {
			resId = R.string.result_code_server_err_other;
		} else if (resultCode.equals("2019")) {
			resId = R.string.result_code_exits_in_favorite;
		} else if (resultCode.equals("2037")) {
			resId = R.string.result_code_had_commented;
		} else if (resultCode.equals("2032")) {
			resId = R.string.result_code_user_can_not_comment;
		} else if (resultCode.equals("2033")) {
			resId = R.string.result_code_comment_can_not_comment;
		} else if (resultCode.equals("2028")) {
			resId = R.string.result_code_user_control_over_limit;
		} else if (resultCode.equals("2038")) {
			resId = R.string.result_code_username_psw_error;
		} else if (resultCode.equals("2039")) {
			resId = R.string.result_code_verify_send_failed;
		} else if (resultCode.equals("2040")) {
			resId = R.string.result_code_verify_error;
		}else if (resultCode.equals("2042")) {
			resId = R.string.book_content_buy_no_enough_readpoint;
		} else if (resultCode.equals("2051")) {
			resId = R.string.status_error_channel;
		} else if (resultCode.equals("2052")) {
			resId = R.string.account_recharge_readticket_failed;
		} else if (resultCode.equals("2053")) {
			resId = R.string.account_recharge_readticket_exchanged;
		} else if (resultCode.equals("2054")) {
			resId = R.string.account_recharge_readticket_expired;
		} else if (resultCode.equals("2055")) {
			resId = R.string.status_recharge_failure;
		} else if (resultCode.equals("2101")) {
			resId = R.string.status_exchange_beyong_limit;
		} else if (resultCode.equals("2016")) {
			resId = R.string.result_code_user_unorder;
		} else if (resultCode.equals("2221")) {
			resId = R.string.result_code_book_no_copyright;
		} else if (resultCode.equals("2222")) {
			resId = R.string.result_code_no_serialbook;
		} else if (resultCode.equals("2118")) {
			resId = R.string.result_code_non_read_user;
		} else if ("2043".equals(resultCode)) {
			resId = R.string.result_code_user_name_or_psw_input_over_limit;
		} else if ("2226".equals(resultCode)) {
			resId = R.string.result_code_sms_order_auth_failed;
		} else if ("2227".equals(resultCode)) {
			resId = R.string.result_code_sms_unorder;
		}
		else if("2001".equals(resultCode)){
			resId = R.string.status_protocol_error;
		} else if("2002".equals(resultCode)) {
			resId = R.string.status_user_error;
		} else if("2003".equals(resultCode)) {
			resId = R.string.status_invalid_client;
		} else if("2004".equals(resultCode)) {
			resId = R.string.status_invalid_request;
		} else if("2005".equals(resultCode)) {
			resId = R.string.status_missing_param;
		} else if("2008".equals(resultCode)) {
			resId = R.string.status_not_login;
		} else if("2011".equals(resultCode)) {
			resId = R.string.status_telnum_error;
		} else if("2018".equals(resultCode)) {
			resId = R.string.status_user_bookmark_had_exits;
		} else if("2027".equals(resultCode)) {
			resId = R.string.status_user_control_over_day_limit;
		} else if("2029".equals(resultCode)) {
			resId = R.string.status_order_fault;
		} else if("2041".equals(resultCode)) {
			resId = R.string.status_get_mdn_failed_by_imsi;
		} else if("3001".equals(resultCode)) {
			resId = R.string.status_request_timeout;
		} else if("3002".equals(resultCode)) {
			resId = R.string.status_server_busy;
		} else if("3004".equals(resultCode)) {
			resId = R.string.status_server_database_error;
		} else if("2006".equals(resultCode)){
			resId = R.string.status_invalid_param;
		}else if("2007".equals(resultCode)){
			resId = R.string.status_unsupported_operated;
		}else if("2009".equals(resultCode)){
			resId = R.string.status_invalid_userinfo;
		}else if("2010".equals(resultCode)){
			resId = R.string.status_invalid_phone;
		}else if("2116".equals(resultCode)){
			resId = R.string.status_have_been_gifted;
		}else if("2012".equals(resultCode)){
			resId = R.string.status_invalid_channel;
		}else if("2013".equals(resultCode)){
			resId = R.string.status_invalid_content;
		}else if("2014".equals(resultCode)){
			resId = R.string.status_invalid_rank_type;
		}else if("2015".equals(resultCode)){
			resId = R.string.status_invalid_time_format;
		}else if("2017".equals(resultCode)){
			resId = R.string.status_duplicate_records;
		}else if("2020".equals(resultCode)){
			resId = R.string.status_update_scheduled;
		}else if("2021".equals(resultCode)){
			resId = R.string.status_update_unscheduled;
		}else if("2022".equals(resultCode)){
			resId = R.string.status_lllegal_user_status;
		}else if("2023".equals(resultCode)){
			resId = R.string.status_subscribed_failed;
		}else if("2024".equals(resultCode)){
			resId = R.string.status_cannel_subscribed_failed;
		}else if("2025".equals(resultCode)){
			resId = R.string.status_no_access_content;
		}else if("2026".equals(resultCode)){
			resId = R.string.status_verification_code_err_or_expired;
		}else if("2031".equals(resultCode)){
			resId = R.string.status_system_bookmark_not_exist;
		}else if("2034".equals(resultCode)){
			resId = R.string.status_client_version_not_exist;
		}else if("2035".equals(resultCode)){
			resId = R.string.status_header_info_not_exist;
		}else if("2036".equals(resultCode)){
			resId = R.string.status_body_info_not_exist;
		}else if("3003".equals(resultCode)){
			resId = R.string.status_server_maintain;
		}else if("3010".equals(resultCode)){
			resId = R.string.status_server_unsupport;
		}else if("2117".equals(resultCode)){
			resId = R.string.status_audio_auth_failed;
		}else if("2120".equals(resultCode)){
			// Codes 2120 and 2220 share one message: both resolve to status_imsi_not_registered.
			resId = R.string.status_imsi_not_registered;
		}else if("2220".equals(resultCode)){
			resId = R.string.status_imsi_not_registered;
		}else if("2999".equals(resultCode)){
			resId = R.string.status_other_client_request_error;
		}
		// Any code not listed, for example "9999", leaves resId at -1 and so returns the same
		// generic text as getServerErrStr.
		if (resId == -1) {
			resId = R.string.err_tip_server_buy;
		}
		// getString resolves the resource against the Context's current configuration, so the
		// language follows the device setting.
		return context.getString(resId);
	}

	/**
	 * Yields the same text that getResultString returns for an unrecognised code.
	 */
	public static final String getServerErrStr(Context context) {
		return context.getString(R.string.err_tip_server_buy);
	}
	
	/**
	 * 总是返回空字符串
	 */
	public static final String getDrmResultStr(Context context , String statuId){
		return "";
	}
}
