/*
 * Keeps the same most-recent-first serialized account list as the private store, but in the file
 * supplied by BPFileHelper.getAccountFile rather than in app-internal storage. Every update
 * rereads the file, edits the list and rewrites it whole. delAllAccounts removes the file itself.
 */
package com.sdk.account;

import com.sdk.util.BPFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class BPPublicAccountHelper {
	
	public static void saveAccount(String userName,
			String passwd) {
		BPAccount account = new BPAccount();
		account.setUserName(userName);
		account.setPasswd(passwd);
		saveAccount(account);
	}

	private static void saveAccount(BPAccount account) {
		// The saved account is placed first; an equal older entry is dropped, so it is never
		// duplicated.
		ArrayList<BPAccount> newList = new ArrayList<BPAccount>();
		newList.add(account);
		ArrayList<BPAccount> oldList = getAccounts();
		if (oldList != null) {
			if (oldList.contains(account)) {
				oldList.remove(account);
			}
			newList.addAll(oldList);
		}
		saveAccounts(newList);
	}

	private static void saveAccounts(ArrayList<BPAccount> list) {
		try {
			File f = BPFileHelper.getAccountFile();
			// Opening a FileOutputStream replaces any existing contents of the account file.
			FileOutputStream fos = new FileOutputStream(f);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			// Write errors are only printed, not returned or thrown.
			e.printStackTrace();
		}
	}

	public static void delAccount(BPAccount account){
		ArrayList<BPAccount> list = getAccounts();
		// Nothing is written if the file is absent or the account is not listed.
		if (list != null && !list.isEmpty() && list.contains(account)) {
			list.remove(account);
			saveAccounts(list);
		}
	}
	
	/**
	 * Deletes the whole file, after which getAccounts returns null.
	 */
	public static void delAllAccounts() {
		if (BPFileHelper.accountFileExist()) {
			File accountFile = BPFileHelper.getAccountFile();
			accountFile.delete();
		}
	}

	public static void updateUserName(String oldUserName, String newUserName) {
		ArrayList<BPAccount> accountList = getAccounts();
		if (accountList != null) {
			boolean flag = false;
			int size = accountList.size();
			// Renames every matching entry and rewrites only if at least one matched.
			for (int i = 0; i < size; i++) {
				BPAccount account = accountList.get(i);
				String userName = account.getUserName();
				if (userName.equals(oldUserName)) {
					account.setUserName(newUserName);
					flag = true;
				}
			}
			if (flag) {
				saveAccounts(accountList);
			}
		}
	}

	public static void updatePasswd(String currentUserName, String newPasswd) {
		ArrayList<BPAccount> accountList = getAccounts();
		if (accountList != null) {
			boolean flag = false;
			int size = accountList.size();
			for (int i = 0; i < size; i++) {
				BPAccount account = accountList.get(i);
				String userName = account.getUserName();
				if (userName.equals(currentUserName)) {
					account.setPasswd(newPasswd);
					flag = true;
				}
			}
			if (flag) {
				saveAccounts(accountList);
			}
		}
	}
	
	/**
	 * Returns null when the file does not exist or reading fails. A wrong stored type fails the
	 * cast, which is also caught and yields null.
	 */
	public static ArrayList<BPAccount> getAccounts(){
		ArrayList<BPAccount> list = null;
		try {
			if (BPFileHelper.accountFileExist()) {
				File accountFile = BPFileHelper.getAccountFile();
				FileInputStream fis = new FileInputStream(accountFile);
				ObjectInputStream ois = new ObjectInputStream(fis);
				Object obj = ois.readObject();
				list = (ArrayList<BPAccount>) obj;
				ois.close();
			} else {
				System.err.println("Not exist !");
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
}
