/*
 * Maps integer login result codes to localized strings from the app's resources, building the
 * lookup table lazily on the first request and reusing it afterwards. Codes with no entry fall
 * back to a generic unknown-error string. Open-channel errors are looked up in a separate table
 * field, without a fallback.
 */
package com.pelrivex.common;

import android.content.Context;
import android.util.SparseArray;

import com.pelrivex.R;

public class MyErrorMessage {

	/**
	 * Kept so string resources can be read when the login table is first built and on each
	 * fallback lookup.
	 */
	private Context context;
	
	/**
	 * Null until the first getLoginResult call; from then on it holds every login code's message.
	 */
	private SparseArray<String> loginResultArray;
	
	private SparseArray<String> openChannelErrorArray;
	
	public MyErrorMessage(Context context){
		this.context = context;
	}

	/**
	 * The null check builds the table only once, so later calls reuse the same instance. Keys are
	 * appended in ascending order, which lets SparseArray.append add each one cheaply at the end.
	 */
	private SparseArray<String> getLoginResulArray(){
		if (loginResultArray == null) {
			loginResultArray = new SparseArray<String>();
			loginResultArray.append(0,context.getResources().getString(R.string.hcvs_login_result_ok));
			loginResultArray.append(1,context.getResources().getString(R.string.hcvs_login_result_has_user));
			loginResultArray.append(2,context.getResources().getString(R.string.hcvs_login_result_db_no_user));
			loginResultArray.append(3,context.getResources().getString(R.string.hcvs_login_result_db_error));
			loginResultArray.append(4,context.getResources().getString(R.string.hcvs_login_result_password_invalid));
			loginResultArray.append(5,context.getResources().getString(R.string.hcvs_login_result_max_user));
			// Numbering jumps from 5 to 11 here, so codes 6 through 10 have no entry and resolve
			// to the fallback.
			loginResultArray.append(11,context.getResources().getString(R.string.hcvs_login_result_time_out));
			loginResultArray.append(12,context.getResources().getString(R.string.hcvs_login_result_no_conference));
			loginResultArray.append(13,context.getResources().getString(R.string.hcvs_login_result_no_popedom));
			loginResultArray.append(14,context.getResources().getString(R.string.hcvs_login_result_login_data_invalid));
			loginResultArray.append(15,context.getResources().getString(R.string.hcvs_login_result_product_diff));
			loginResultArray.append(16,context.getResources().getString(R.string.hcvs_login_result_error));
			loginResultArray.append(17,context.getResources().getString(R.string.hcvs_login_result_login_init_over));
			loginResultArray.append(18,context.getResources().getString(R.string.hcvs_login_result_server_offline));
			loginResultArray.append(19,context.getResources().getString(R.string.hcvs_login_result_logging_on_other)); 
			loginResultArray.append(20,context.getResources().getString(R.string.hcvs_login_result_login_time_out));
			loginResultArray.append(21,context.getResources().getString(R.string.hcvs_login_result_user_type_error));
			loginResultArray.append(22,context.getResources().getString(R.string.hcvs_login_result_account_pending));
			loginResultArray.append(23,context.getResources().getString(R.string.hcvs_login_result_account_disable));
			loginResultArray.append(24,context.getResources().getString(R.string.hcvs_login_result_account_expried));
			loginResultArray.append(25,context.getResources().getString(R.string.hcvs_login_result_ip_limited));
			loginResultArray.append(26,context.getResources().getString(R.string.hcvs_login_result_server_busy));

		}
		return loginResultArray;
	}
	
	/**
	 * Example: key 4 yields the password-invalid string, while key 7 or any negative key yields
	 * the unknown-error string, because SparseArray.get returns the supplied default for a missing
	 * key. The default string is read from resources on every call, even when the key is found.
	 */
	public String getLoginResult(int key){
		return getLoginResulArray().get(key, context.getResources().getString(R.string.hcvs_unknown_error));
	}
	private SparseArray<String> getOpenChannelErrorArray(){
		return openChannelErrorArray;
	}
	
	/**
	 * No default is passed, so a key that is absent from the table yields null.
	 */
	public String getOpenChannelError(int key){
		return getOpenChannelErrorArray().get(key);
	}
	
}
