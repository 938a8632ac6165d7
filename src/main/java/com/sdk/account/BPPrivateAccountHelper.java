/*
 * Persists accounts as one serialized ArrayList of BPAccount in an app-internal file. Every change
 * reads the whole list, edits it in memory and rewrites the whole file. The list is kept
 * most-recent-first.
 */
package com.sdk.account;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class BPPrivateAccountHelper {
	
	/**
	 * File name under the app's internal files directory, used with openFileOutput and
	 * openFileInput.
	 */
	private static final String PRIVATE_ACCOUNTS_SPACE="privateAccounts";

	public static void saveAccount(Context context, String userName,String passwd) {
		BPAccount account = new BPAccount();
		account.setUserName(userName);
		account.setPasswd(passwd);
		saveAccount(context, account);
	}

	private static void saveAccount(Context context, BPAccount account) {
		// The new account goes first, so saving B into [A, B] yields [B, A].
		ArrayList<BPAccount> list = new ArrayList<BPAccount>();
		list.add(account);
		ArrayList<BPAccount> oldList = getAccounts(context);
		if (oldList != null) {
			// Removal uses BPAccount.equals and drops only the first match.
			if (oldList.contains(account)) {
				oldList.remove(account);
			}
			list.addAll(oldList);
		}
		saveAccount(context, list);
	}

	private static void saveAccount(Context context, ArrayList<BPAccount> list) {
		try {
			// MODE_PRIVATE replaces the previous file contents on each save.
			FileOutputStream fos = context.openFileOutput(PRIVATE_ACCOUNTS_SPACE, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			return;
		}
	}

	public static void delAccount(Context context, BPAccount account) {
		ArrayList<BPAccount> list = getAccounts(context);
		if (list != null && !list.isEmpty() && list.contains(account)) {
			list.remove(account);
			saveAccount(context, list);
		}
	}

	/**
	 * Returns null when the file is missing, unreadable or cannot be deserialized, so every caller
	 * checks for null.
	 */
	public static ArrayList<BPAccount> getAccounts(Context context) {
		ArrayList<BPAccount> list = null;
		try {
			FileInputStream fis = context.openFileInput(PRIVATE_ACCOUNTS_SPACE);
			ObjectInputStream ois = new ObjectInputStream(fis);
			Object obj = ois.readObject();
			ois.close();
			list = (ArrayList<BPAccount>) obj;
		} catch (Exception e) {
		}
		return list;
	}

	public static void updateUserName(Context context, String oldUserName,String newUserName) {
		ArrayList<BPAccount> accountList = getAccounts(context);
		if (accountList != null) {
			boolean flag = false;
			int size = accountList.size();
			// Every entry with the old name is renamed, not just the first, and the file is
			// rewritten only if at least one entry matched.
			for (int i = 0; i < size; i++) {
				BPAccount account = accountList.get(i);
				String userName = account.getUserName();
				if (userName.equals(oldUserName)) {
					account.setUserName(newUserName);
					flag = true;
				}
			}
			if (flag) {
				saveAccount(context, accountList);
			}
		}
	}

	public static void updatePasswd(Context context, String currentUserName, String newPasswd) {
		ArrayList<BPAccount> accountList = getAccounts(context);
		if (accountList != null) {
			boolean flag = false;

			int size = accountList.size();
			for (int i = 0; i < size; i++) {
				BPAccount account = accountList.get(i);
				String userName = account.getUserName();
				// Updates all entries with that name, and saves only when something changed.
				if (userName.equals(currentUserName)) {
					account.setPasswd(newPasswd);
					flag = true;
				}
			}
			if (flag) {
				saveAccount(context, accountList);
			}
		}
	}

}
