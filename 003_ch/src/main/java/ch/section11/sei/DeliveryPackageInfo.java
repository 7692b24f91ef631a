/*
 * Holds the details of one delivery file for a listing: plain string fields set one at a time,
 * plus a list of account and dossier pairs. The strings start empty rather than null. The account
 * list is created once and getAccountList returns that same list, so callers add entries made with
 * createAccountListEntry directly to it.
 */
package ch.section11.sei;

import java.util.ArrayList;
import java.util.List;

/**
 * One delivery file of an SEI delivery for the summary list: name, password, SHA-1, size, path
 * and the accounts (with their dossier numbers) it carries.
 */
public class DeliveryPackageInfo {

	/** One account of the delivery with the dossier number it belongs to. */
	public static class AccountListData {
		/**
		 * An immutable pair; both values are stored as given, nulls included.
		 */
		private final String account;
		private final String dossierNo;

		public AccountListData(String account, String dossierNo) {
			this.account = account;
			this.dossierNo = dossierNo;
		}

		public String getAccount() {
			return account;
		}

		public String getDossierNo() {
			return dossierNo;
		}
	}

	private String filename = "";
	private String password = "";
	private String sha1 = "";
	/**
	 * The size is kept as text in whatever form the caller formats it.
	 */
	private String fileSize = "";
	private String path = "";
	private final List<AccountListData> accountList = new ArrayList<>();

	public static AccountListData createAccountListEntry(String account, String dossierNo) {
		return new AccountListData(account, dossierNo);
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<AccountListData> getAccountList() {
		return accountList;
	}
}
