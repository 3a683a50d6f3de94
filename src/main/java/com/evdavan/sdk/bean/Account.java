/*
 * Holds one account in two forms: Gson maps it by field name, and ORMLite stores the fields marked
 * @DatabaseField as columns. The four unmarked fields (newLogin, isCreateNew, identification,
 * userGames) are never stored in the table, but Gson copies still carry them. The two login flags
 * are shorts, and only the value 1 counts as true. setIdentification copies the three real-name
 * values into stored columns, and the getters read those copies. newAccount makes a deep copy
 * through JSON.
 */
package com.evdavan.sdk.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A user account: read from the server's replies by field name (Gson) and kept in the account
 * table (ORMLite), whose columns carry the field names AccountDao queries. Platform: 0 passport,
 * 1 QQ, 2 Sina, 3 pwrd, 13 WeChat, -1 temporary (guest) account.
 */
@DatabaseTable(tableName = "account")
public class Account {

    /**
     * Because it is static, Gson leaves it out of the JSON copy, and it gets no column.
     */
    private static final Gson GSON = new Gson();

    /**
     * ORMLite fills in this row key on insert; it is a separate value from userId.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private long userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String token;
    @DatabaseField
    private short platform;
    /**
     * Stored as a short; isCurrentLoginAccount() treats only 1 as true, so 0 and any other value
     * read as false.
     */
    @DatabaseField
    private short isCurrentLoginAccount;
    @DatabaseField
    private short isLastLoginAccount;
    @DatabaseField
    private String nick;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String email;
    @DatabaseField
    private String lastLoginTime;
    @DatabaseField
    private boolean activeState;
    @DatabaseField
    private boolean hasPwd;
    @DatabaseField
    private boolean setThirdCellphone;
    @DatabaseField
    private boolean gmAccount;
    @DatabaseField
    private boolean oversea;
    @DatabaseField
    private String secureScore;
    @DatabaseField
    private String sex;
    @DatabaseField
    private int realNameAge;
    @DatabaseField
    private int realNameSex;
    @DatabaseField
    private int realNameCivicType;
    @DatabaseField
    private long tradeTime;
    /**
     * Unannotated fields have no column, so an account read back from the table has them false or
     * null, while a newAccount copy keeps them.
     */
    private boolean newLogin;
    private boolean isCreateNew;
    private UserIdentification identification;
    private List<Game> userGames;

    /**
     * A copy of every field, or null for null (callers test the copy for "no account").
     */
    public static Account newAccount(Account account) {
        // The JSON round trip also rebuilds identification and userGames as new objects, so
        // changing the copy never touches the original.
        return account == null ? null : GSON.fromJson(GSON.toJson(account), Account.class);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public boolean isTempAccount() {
        // The guest account is platform -1; every other platform value counts as a full account.
        return platform == -1;
    }

    public boolean isCurrentLoginAccount() {
        return isCurrentLoginAccount == 1;
    }

    public void setIsCurrentLoginAccount(short isCurrentLoginAccount) {
        this.isCurrentLoginAccount = isCurrentLoginAccount;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isHasBindEmailOrPhone() {
        // Empty counts the same as null. For example, phone "" with email "a@b" gives true, and
        // both empty or null gives false.
        return !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(email);
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean getActiveState() {
        return activeState;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public boolean isSetThirdCellphone() {
        return setThirdCellphone;
    }

    public void setSetThirdCellphone(boolean setThirdCellphone) {
        this.setThirdCellphone = setThirdCellphone;
    }

    public boolean isGMAccount() {
        return gmAccount;
    }

    public boolean isOversea() {
        return oversea;
    }

    public String getSecureScore() {
        return secureScore;
    }

    public void setSecureScore(String secureScore) {
        this.secureScore = secureScore;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getRealNameAge() {
        return realNameAge;
    }

    public int getRealNameSex() {
        return realNameSex;
    }

    public int getRealNameCivicType() {
        return realNameCivicType;
    }

    public boolean isAdult() {
        // realNameAge is 0 until it is set from a stored row or through setIdentification, so an
        // account with no real-name data is not adult; 17 gives false and 18 gives true.
        return realNameAge >= 18;
    }

    public long getTradeTime() {
        return tradeTime;
    }

    public boolean isNewLogin() {
        return newLogin;
    }

    public void setNewLogin(boolean newLogin) {
        this.newLogin = newLogin;
    }

    public boolean isCreateNew() {
        return isCreateNew;
    }

    public void setIsCreateNew(boolean isCreateNew) {
        this.isCreateNew = isCreateNew;
    }

    public UserIdentification getIdentification() {
        return identification;
    }

    /**
     * identification must not be null, because its fields are read right after it is stored.
     */
    public void setIdentification(UserIdentification identification) {
        this.identification = identification;
        // The real-name getters read these copies, not identification, so later changes to that
        // object show only after setIdentification is called again.
        realNameAge = identification.realNameAge;
        realNameSex = identification.realNameSex;
        realNameCivicType = identification.realNameCivicType;
    }

    public List<Game> getUserGames() {
        return userGames;
    }
}
