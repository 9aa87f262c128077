/*
 * Stand-in for GoogleAccountCredential of google-api-client-android, which needs Google Play
 * services (no registry serves them). The account is picked with the framework's account chooser
 * and the OAuth 2.0 token is asked from AccountManager; without a token requests go unsigned.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
	private static final String ACCOUNT_TYPE = "com.google";

	private final Context mContext;
	private final String mScope;
	private String mAccountName;

	public GoogleAccountCredential(Context context, String scope) {
		mContext = context;
		mScope = scope;
	}

	public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
		return new GoogleAccountCredential(context, "oauth2:" + String.join(" ", scopes));
	}

	public GoogleAccountCredential setSelectedAccountName(String accountName) {
		mAccountName = accountName;
		return this;
	}

	public String getSelectedAccountName() {
		return mAccountName;
	}

	public Intent newChooseAccountIntent() {
		return AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null);
	}

	public String getToken() throws IOException {
		if (mAccountName == null)
			return null;
		try {
			return AccountManager.get(mContext).blockingGetAuthToken(new Account(mAccountName, ACCOUNT_TYPE), mScope, true);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	@Override
	public void initialize(HttpRequest request) throws IOException {
		String token = getToken();
		if (token != null)
			request.getHeaders().setAuthorization("Bearer " + token);
	}
}
