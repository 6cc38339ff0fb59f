/*
 * Holds one calendar feed's configuration and moves it between fields, the account manager's
 * per-account user data, and a key:value text form. The account constructor either fills defaults
 * through reset or reads stored values through loadFromAccount. Several setters have side effects:
 * setCalType clears calId and may zero color, setCalName and setColor raise change flags, and
 * setUrl lowercases the scheme. writeToAccount validates first and only then writes each field as
 * a string, under the same keys loadFromAccount reads. toString emits key:value lines that parse
 * reads back on top of reset defaults.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.Patterns;

import com.cyneria.calfeedSync.R;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

public class CalFeedSettings implements Serializable {
	
	/**
	 * Left out of serialization, so a deserialized instance has no context, account manager or
	 * account until they are set again, for example through attachAccount.
	 */
	private transient Context context;
	private transient AccountManager am;
	private transient Account account;
	
	private String calType;
	private String calName;
	/**
	 * Set by setCalName when the name differs from the previous one; cleared only at the end of
	 * reset and loadFromAccount.
	 */
	private boolean nameChanged;
	private int color;
	/**
	 * Set by setColor when the value differs from the previous one; cleared only at the end of
	 * reset and loadFromAccount.
	 */
	private boolean colorChanged;
	/**
	 * Dropped to 0 by setCalType whenever the type changes.
	 */
	private int calId;
	
	private String source;
	private String url;
	private boolean certDisabled;
	
	private String syncDirection;
	private int syncInterval;
	private boolean keepChanges;
	private boolean wifiStart;
	private String wifiSsids;
	private int wifiDelay;
	private long wifiLastTrigger;
	private String defaultImportStatus;
	private String defaultImportAvailability;

	private boolean notify;
	private boolean valarms;
	private boolean reminders;
	private int minutes;
	
	private ImportMode importMode;
	
	/**
	 * 0 means no error; validate sets 1, 2, 5 or 6, loadFromAccount sets 7, and
	 * getErrorMessageResId maps the code to a message.
	 */
	private int errorCode;
	
	private static final String TAG = "CalFeedSettings";
	/**
	 * The word "import", which ImportMode.fromString maps back to IMPORT.
	 */
	private static final String DEFAULT_IMPORT_MODE = ImportMode.IMPORT.toString();
	
	/**
	 * Used by parse; fields keep Java defaults (null strings, zero numbers) until reset or parsing
	 * fills them, and there is no account.
	 */
	public CalFeedSettings(Context context) {
		this.context = context;
	}
	
	/**
	 * The boolean result of loadFromAccount is dropped here, so check getErrorCode for 7 when
	 * account or am may be null.
	 */
	public CalFeedSettings(Account account, AccountManager am, boolean newCalFeed, Context context) {
		this.context = context;
	
		this.account = account;
		this.am = am;
		
		if (newCalFeed)
			this.reset();
		else
			this.loadFromAccount(this.account, this.am);
	}
	
	/**
	 * With eraseError true, only the URL and certificate flag are cleared and everything else
	 * stays. With false, every field gets its default and both change flags are cleared last,
	 * because the setters above raise them.
	 */
	public void reset(boolean eraseError) {
		this.setUrl("");		
		this.setCertDisabled(false);
		
		if (eraseError) return;
		
		this.setCalType("new");
		this.setCalName("");
		this.setColor(-243222);
		this.setCalId(0);
		
		this.setSyncInterval(21600); // 6 hrs in seconds
		this.setMinutes(15);
		
		this.setSource("url");
		
		this.setNotify(true);
		this.setReminders(false);
		this.setValarms(true);
		this.setImportMode(DEFAULT_IMPORT_MODE);
		this.setKeepChanges(false);
		
		this.setSyncDirection("import");
		this.setWifiDelay(300);
		this.setWifiSsids("");
		this.setWifiStart(false);
		this.setWifiLastTrigger(0);
		this.setDefaultImportStatus("tentative");
		this.setDefaultImportAvailability("free");
		
		this.nameChanged = false;
		this.colorChanged = false;
	}
	
	public void reset() {
		this.reset(false);
	}
	
	/**
	 * Returns false with errorCode 7 if either argument is null. Otherwise each field is read with
	 * a fallback default, so a missing or unparsable value never fails the load. The account and
	 * am are not stored in the fields.
	 */
	public boolean loadFromAccount(Account account, AccountManager am) {
		if (account == null) {
			this.errorCode = 7;
			return false;
		}
				
		if (am == null) 
		{ 
			this.errorCode = 7;
			return false;
		}
		
		// The account's own name wins; the stored calname is read only when the account has no
		// name.
		if (account.name != null) {
			this.setCalName(account.name);
		} else {
			this.setCalName(this.readString(am, account, "calname", context.getString(R.string.default_calendar_name)));
		}
		// The type is set before color and calId, so their stored values overwrite the reset that
		// setCalType applies when the type changes.
		this.setCalType(this.readString(am, account, "cal_type", "new"));
		this.setColor(this.readInt(am, account, "color", -243222));
		this.setCalId(this.readInt(am, account, "calid", 0));
		this.setSyncInterval(this.readInt(am, account, "syncinterval", 21600));
		this.setMinutes(this.readInt(am, account, "minutes", 15));
		
		this.setSource(this.readString(am, account, "source", "url"));
		this.setUrl(this.readString(am, account, "url", ""));
		this.setCertDisabled(this.readBoolean(am, account, "certdiable", false));
		
		this.setNotify(this.readBoolean(am, account, "notify", true));
		this.setReminders(this.readBoolean(am, account, "reminders", false));
		this.setValarms(this.readBoolean(am, account, "valarms", true));
		
		this.setKeepChanges(this.readBoolean(am, account, "keep_changes", false));
		
		this.setSyncDirection(this.readString(am, account, "syncdirection", "import"));
		// The import mode is stored under the key import_timezone; an unknown value falls back to
		// IMPORT.
		this.setImportMode(this.readString(am, account, "import_timezone", DEFAULT_IMPORT_MODE));
		

		this.setWifiStart(this.readBoolean(am, account, "wifi_start", false));
		this.setWifiSsids(this.readString(am, account, "wifi_ssids", "" ));
		this.setWifiDelay(this.readInt(am, account, "wifi_delay", 300));
		this.setWifiLastTrigger(this.readLong(am, account, "wifi_last_trigger", 0));
		
		this.setDefaultImportStatus(this.readString(am, account, "def_imp_status", "tentative"));
		this.setDefaultImportAvailability(this.readString(am, account, "def_imp_availability", "free"));
		
		// Cleared last because the setters above raise the flags whenever a loaded value differs
		// from the previous one.
		this.nameChanged = false;
		this.colorChanged = false;
		
		return true;
	}
		
	/**
	 * Keeps am, then stores the account and writes all data through saveToAccount.
	 */
	public boolean attachAccount(Account account, AccountManager am) {
		this.am = am;
		return this.saveToAccount(account);
	}
	
	/**
	 * The account is kept even when the write that follows fails.
	 */
	public boolean saveToAccount(Account account) {
		this.resetErrorCode();
		
		this.account = account;
		
		return this.writeToAccount();
	}
	
	
	/**
	 * Validation comes first, so an invalid feed writes nothing and its code stays readable
	 * through getErrorCode. A null account returns false with the code left at 0.
	 */
	public boolean writeToAccount() {
		this.resetErrorCode();
		
		if (!this.validate()) {
			return false;
		}

		if (this.am == null) return false;
		if (this.account == null) return false;

		// save new values to account manager
		this.am.setUserData(this.account, "calname", this.getCalName());
		// Every value is stored as a string; numbers and booleans are turned back by readInt,
		// readLong and readBoolean.
		this.am.setUserData(this.account, "cal_type", this.getCalType());
		this.am.setUserData(this.account, "color", Integer.toString(this.getColor()));
		this.am.setUserData(this.account, "calid", Integer.toString(this.getCalId()));
		
		this.am.setUserData(this.account, "syncinterval", Integer.toString(this.getSyncInterval()));
		this.am.setUserData(this.account, "minutes", Integer.toString(this.getMinutes()));
		
		this.am.setUserData(this.account, "source", this.getSource());
		this.am.setUserData(this.account, "url", this.getUrl());
		this.am.setUserData(this.account, "certdiable", Boolean.toString(this.isCertDisabled()));
		
		this.am.setUserData(this.account, "notify", Boolean.toString(this.isNotify()));
		this.am.setUserData(this.account, "reminders", Boolean.toString(this.isReminders()));
		this.am.setUserData(this.account, "valarms", Boolean.toString(this.isValarms()));
		
		this.am.setUserData(this.account, "keep_changes", Boolean.toString(this.isKeepChanges()));
		
		this.am.setUserData(this.account, "syncdirection", this.getSyncDirection());
		// Stored as the mode's lowercase word, which ImportMode.fromString accepts.
		this.am.setUserData(this.account, "import_timezone", this.getImportMode().toString());
		
		this.am.setUserData(this.account, "wifi_start", Boolean.toString(this.isWifiStart()));
		this.am.setUserData(this.account, "wifi_ssids", this.getWifiSsids());
		this.am.setUserData(this.account, "wifi_delay", Integer.toString(this.getWifiDelay()));	
		this.am.setUserData(this.account, "wifi_last_trigger", Long.toString(this.getWifiLastTrigger()));	

		this.am.setUserData(this.account, "def_imp_status", this.getDefaultImportStatus());
		this.am.setUserData(this.account, "def_imp_availability", this.getDefaultImportAvailability());
		
		return true;
	}
	
	public Account getAccount() {
		return account;
	}

	public void resetErrorCode() {
		this.errorCode = 0;
	}
	
	public int getErrorCode() {
		return this.errorCode ;
	}
	
	/* add urls without protocol (http://, https://...) autmatical prefix with http:// */
	public void normalizeUrl() {
		if (this.isUrlSource()) {
			String url = this.getUrl();
			if (!url.contains("://")) {
				url = "http://" + url;
			}
			
			// Going through setUrl also lowercases an existing scheme.
			this.setUrl(url);
		}
	}
	
	public int getErrorMessageResId() {
		int typeResId;
		
		// Codes without a specific message, such as 7, fall to the generic input validation
		// message.
		switch (getErrorCode()) {
		case 1:
			typeResId = R.string.error_message_need_calendar_name;
			break;
		case 2:
			typeResId = R.string.error_message_need_calendar_color;
			break;				
		case 5:
			typeResId = R.string.error_message_need_url;
			break;
		case 6:
			typeResId = R.string.error_message_calfeed_exists;
			break;
		default:
			typeResId = R.string.error_message_input_validation;
			break;
		}

		return typeResId;
	}
	
	
	public String getCalType() {
		return calType;
	}
	
	public void setCalType(String calType) {
		// calType must not be null here. Any change of type, including the first set from null,
		// sets calId to 0.
		if (!calType.equals(this.calType)) {
			this.setCalId(0);
		}
		this.calType = calType;
		
		// An extend calendar gets color 0, which also raises colorChanged if the color was not
		// already 0.
		if (this.isExtend()) {
			this.setColor(0); // Set transparent color
		}
	}
	
	public boolean isExtend() {
		return this.calType != null && this.calType.equals("extend");
	}
	
	public String getCalName() {
		return calName;
	}
	public void setCalName(String calName) {
		// A first name after null counts as a change, and so does passing null over an existing
		// name.
		if ((this.calName == null ) || (!this.calName.equals(calName))) {
			this.nameChanged = true;
		}
		this.calName = calName;
	}
	public boolean isNameChanged() {
		return nameChanged;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		// The value is compared with the previous one, so setting the same color leaves the flag
		// as it was.
		if (this.color != color) {
			this.colorChanged = true;
		}
		this.color = color;
	}
	public boolean isColorChanged() {
		return colorChanged;
	}
	
	public int getCalId() {
		return calId;
	}
	
	public void setCalId(int calId) {
		this.calId = calId;
	}

	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public boolean isUrlSource() {
		return this.source != null && this.source.equals("url");
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		// A null URL is ignored and the old value kept.
		if (url == null) return;

		if (this.isUrlSource() && url.contains("://")) {
			String prefix = url.substring(0, url.indexOf("://"));
			
			url = prefix.toLowerCase(Locale.ENGLISH) + url.substring(url.indexOf("://"));
		}
		this.url = url;	
	}
	
	public boolean isCertDisabled() {
		return certDisabled;
	}
	
	public void setCertDisabled(boolean certDisable) {
		this.certDisabled = certDisable;
	}
	
	public String getSyncDirection() {
		return syncDirection;
	}
	
	public void setSyncDirection (String syncDirection) {
		this.syncDirection = syncDirection;
	}
	
	public boolean isImportDirection() {
		return this.syncDirection != null && this.syncDirection.equals("import");
	}
	
	public int getSyncInterval() {
		return syncInterval;
	}
	
	public void setSyncInterval (int syncInterval) {
		this.syncInterval = syncInterval;
	}
	
	public boolean isKeepChanges() {
		return keepChanges;
	}
	
	public void setKeepChanges (boolean keepChanges) {
		this.keepChanges = keepChanges;
	}
	
	public boolean isNotify() {
		return notify;
	}
	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public boolean isValarms() {
		return valarms;
	}
	public void setValarms(boolean valarms) {
		this.valarms = valarms;
	}
	
	public boolean isReminders() {
		return reminders;
	}

	public void setReminders(boolean reminders) {
		this.reminders = reminders;
	}
	
	public int getMinutes() {
		return minutes;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	
	public ImportMode getImportMode() {
		return importMode;
	}

	public void setImportMode(String importMode) {
		this.importMode = ImportMode.fromString(importMode);
	}

	public boolean isWifiStart() {
		return wifiStart;
	}

	public void setWifiStart(boolean wifiStart) {
		this.wifiStart = wifiStart;
	}
	
	public String getWifiSsids() {
		return wifiSsids;
	}

	public void setWifiSsids(String wifiSsids) {
		this.wifiSsids = wifiSsids;
	}
	
	public int getWifiDelay() {
		return wifiDelay;
	}

	public void setWifiDelay(int wifiDelay) {
		this.wifiDelay = wifiDelay;
	}
	
	public long getWifiLastTrigger() {
		return wifiLastTrigger;
	}

	public void setWifiLastTrigger(long wifiLastTrigger) {
		this.wifiLastTrigger = wifiLastTrigger;
	}
	
	public void touchWifiLastTrigger() {
		// Milliseconds since the epoch, from the current clock.
		this.wifiLastTrigger = new Date().getTime();
	}

	public String getDefaultImportStatus() {
		return defaultImportStatus;
	}

	public void setDefaultImportStatus(String defaultImportStatus) {
		this.defaultImportStatus = defaultImportStatus;
	}

	public String getDefaultImportAvailability() {
		return defaultImportAvailability;
	}

	public void setDefaultImportAvailability(String defaultImportAvailability) {
		this.defaultImportAvailability = defaultImportAvailability;
	}

	/**
	 * Expects a non-null value; a value of only whitespace counts as blank.
	 */
	private boolean isNotBlank(String value) {
		return !(value.trim().isEmpty());
	}
	
	/**
	 * A missing key gives null, which parseInt rejects, so both absent and malformed values log
	 * the exception and return the default.
	 */
	private int readInt(AccountManager am, Account account, String key, int defaultValue) {
		try {
			String value = am.getUserData(account, key);
			return Integer.parseInt(value);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		
		return defaultValue;
	}
	
	private long readLong(AccountManager am, Account account, String key, long defaultValue) {
		try {
			String value = am.getUserData(account, key);
			return Long.parseLong(value);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		
		return defaultValue;
	}

	/**
	 * Unlike readInt, a missing key raises no exception: null is mapped to the default without
	 * logging.
	 */
	private String readString(AccountManager am, Account account, String key, String defaultValue) {
		String value;
		try {
			value = am.getUserData(account, key);
		} catch (Exception e) {
			Crashlytics.logException(e);
			value = defaultValue;
		}
		
		return (value == null) ?  defaultValue: value;
	}
	
	/**
	 * parseBoolean does not throw; any stored text other than "true" in any case reads as false.
	 */
	private boolean readBoolean(AccountManager am, Account account, String key, boolean defaultValue) {
		try {
			String value = am.getUserData(account, key);
			return value == null ? defaultValue : Boolean.parseBoolean(value);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		
		return defaultValue;
	}
	
	
	/**
	 * Checks run in order and the first failure sets the code: 1 blank name, 2 color Color.WHITE on a
	 * "new" calendar, 5 bad URL, 6 existing calendar. calName and calType must not be null.
	 */
	public boolean validate() {
		this.resetErrorCode();

		if (!isNotBlank(this.calName)) {
			this.errorCode = 1;
		} else if (this.getCalType().equals("new") && this.getColor() == Color.WHITE) {
			this.errorCode = 2;
		} else if (this.isUrlSource() && !this.isValidUrl()) {
			this.errorCode = 5;
		} else if (this.calendarExists()) {
			this.errorCode = 6;
		} else {
			return true;
		}

		return false;
	}
	
	/**
	 * Matches account names of this app's type exactly and case-sensitively. The first match
	 * decides the result, and a match on the feed's own account is not a conflict, so re-saving an
	 * existing feed passes.
	 */
	public boolean calendarExists () {
		Account accounts[] = this.am.getAccountsByType("com.cyneria.calfeedSync");
		for (Account a: accounts) {
			if (a.name.equals(this.calName)) {
				// Calendar Name is already given!
				Log.v(TAG, a.name + " == " + this.calName);
				// The feed's own account is no other feed.
				return !a.equals(this.account);
			}
		}				
		return false;
	}
	
	/**
	 * A URL passes only if it is non-blank, matches the platform's web URL pattern, and has one of
	 * the three listed hosts. A malformed URL leaves the host check false.
	 */
	public boolean isValidUrl() {
		boolean feedHost = false;
		String url = this.getUrl();	
		
		try {
			URL parsedUrl = new URL(url);
			feedHost = parsedUrl.getHost().equals("cal.to") || parsedUrl.getHost().equals("i.cal.to") || parsedUrl.getHost().equals("test.cal.to");
		} catch (MalformedURLException e) {}
		
		if (!(isNotBlank(url) && Patterns.WEB_URL.matcher(url).matches() && feedHost)) {
			return false;
		}
		
		return true;	
	}
	
	/**
	 * Writes one key:value line per field, under the same key names the account storage uses, and
	 * parse reads them back. calId, certDisabled and wifiLastTrigger are left out.
	 */
	public String toString() {
		StringBuffer out = new StringBuffer();
		
		appendField(out, "cal_type", this.calType);
		appendField(out, "calname", this.calName);
		appendField(out, "color", this.color);
		
		appendField(out, "source", this.source);
		appendField(out, "url", this.url);
		
		appendField(out, "syncinterval", this.syncInterval);
		appendField(out, "keep_changes", this.keepChanges);
		
		appendField(out, "syncdirection", this.syncDirection);
		
		appendField(out, "wifi_start", this.wifiStart);
		appendField(out, "wifi_ssids", this.wifiSsids);
		appendField(out, "wifi_delay", this.wifiDelay);
		
		appendField(out, "notify", this.notify);
		appendField(out, "valarms", this.valarms);
		appendField(out, "reminders", this.reminders);
		appendField(out, "minutes", this.minutes);
		
		appendField(out, "import_timezone", this.importMode);
		
		appendField(out, "def_imp_status", this.defaultImportStatus);
		appendField(out, "def_imp_availability", this.defaultImportAvailability);
		
		
		return out.toString();
	}
	
	/**
	 * Values are joined by string concatenation, so a null field appears as "null" and importMode
	 * appears as its word.
	 */
	private void appendField(StringBuffer out, String key, Object value) {
		out.append(key + ":" + value + "\n");
	}
	
	/**
	 * Overlays each recognised key from the text on reset defaults. Returns null and logs the line
	 * number if any value is malformed, such as "color:abc". Carriage returns are removed first so
	 * CRLF line endings do not end up in values. The account manager is set so validate can look
	 * for existing calendars.
	 */
	public static CalFeedSettings parse(Context context, String data) {
		data = data.replaceAll("\r", "");
		StreamTokenizer tokenizer = new StreamTokenizer( new StringReader(data));
		
		try {
			CalFeedSettings setting = new CalFeedSettings(context);
			setting.reset();
			setting.am = AccountManager.get(context);
			
			// setup the tokenizer
			tokenizer.resetSyntax();             // mark all characters as ordinary
			tokenizer.wordChars(0,0xFF);         // set all characters as wordChars
			tokenizer.ordinaryChar(':');         // except colon
			tokenizer.ordinaryChar('\n');        // and newline
			// Newline comes back as its own token, so readValue can stop at the end of a line.
			tokenizer.eolIsSignificant(true);
			
			// loop through all of the tokens
			for(int token = tokenizer.nextToken(); token != StreamTokenizer.TT_EOF; token = tokenizer.nextToken()) {
				// Only word tokens start a field; stray colons and blank lines are skipped.
				if(token == StreamTokenizer.TT_WORD) {
					parseField(setting, tokenizer);
				}
			}
			return setting;
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.e(TAG, "Can't parse data to preference. Error at line: " + tokenizer.lineno(), e);
			return null;
		}					
		
	}
	
	/**
	 * Assigns fields directly and skips the setters, so the change flags stay false, calId is kept
	 * and the URL scheme keeps its case. A key not listed here sets nothing.
	 */
	private static void parseField(CalFeedSettings settings, StreamTokenizer tokenizer) throws Exception {
		if(tokenizer.sval.equals("cal_type")) {
			settings.calType = readValue(tokenizer);
		} else if(tokenizer.sval.equals("calname")) {
			settings.calName = readValue(tokenizer);
		} else if(tokenizer.sval.equals("source")) {
			settings.source = readValue(tokenizer);
		} else if(tokenizer.sval.equals("url")) {
			settings.url = readValue(tokenizer);
		} else if(tokenizer.sval.equals("syncdirection")) {
			settings.syncDirection = readValue(tokenizer);
		} else if(tokenizer.sval.equals("wifi_ssids")) {
			settings.wifiSsids = readValue(tokenizer);
		} else if(tokenizer.sval.equals("def_imp_status")) {
			settings.defaultImportStatus = readValue(tokenizer);
		} else if(tokenizer.sval.equals("def_imp_availability")) {
			settings.defaultImportAvailability = readValue(tokenizer);
		} else if(tokenizer.sval.equals("import_timezone")) {
			settings.importMode = ImportMode.fromString(readValue(tokenizer));
		} else if(tokenizer.sval.equals("color")) {
			settings.color = readIntValue(tokenizer);
		} else if(tokenizer.sval.equals("syncinterval")) {
			settings.syncInterval = readIntValue(tokenizer);
		} else if(tokenizer.sval.equals("wifi_delay")) {
			settings.wifiDelay = readIntValue(tokenizer);
		} else if(tokenizer.sval.equals("minutes")) {
			settings.minutes = readIntValue(tokenizer);
		} else if(tokenizer.sval.equals("keep_changes")) {
			settings.keepChanges = readBooleanValue(tokenizer);
		} else if(tokenizer.sval.equals("wifi_start")) {
			settings.wifiStart = readBooleanValue(tokenizer);
		} else if(tokenizer.sval.equals("notify")) {
			settings.notify = readBooleanValue(tokenizer);
		} else if(tokenizer.sval.equals("valarms")) {
			settings.valarms = readBooleanValue(tokenizer);
		} else if(tokenizer.sval.equals("reminders")) {
			settings.reminders = readBooleanValue(tokenizer);
		}
		
	}
	
	private static String readValue(StreamTokenizer tokenizer) throws Exception {
		String value = "";
		if (tokenizer.nextToken() != ':') {
			throw new Exception("Expected: ':' Read: " + tokenizer.sval);
		}
		
		for(;;) {
			int token = tokenizer.nextToken();
			if (token == '\n' || token == StreamTokenizer.TT_EOF ) {
				break;
			}
			if (token == StreamTokenizer.TT_WORD) {
				value += tokenizer.sval;
			} else {
				// Ordinary tokens are single characters, here only ':'.
				value += (char) token;
			}
		}
		
		return value;
	}
	
	private static int readIntValue(StreamTokenizer tokenizer) throws Exception {
		// A non-numeric value throws, which makes parse return null.
		return Integer.parseInt(readValue(tokenizer));
	}
	
	private static boolean readBooleanValue(StreamTokenizer tokenizer) throws Exception {
		// Does not throw; anything but "true" in any case gives false.
		return Boolean.parseBoolean(readValue(tokenizer));
	}
}
