package com.evdavan.sdk.floatwindow;

/**
 * The game role the player is on, as the game set it (setRoleAndServer): customer service,
 * statistics and the key-account query name it.
 */
public class KefuInfo {

    private static final KefuInfo INSTANCE = new KefuInfo();

    private String roleId;
    private String roleName;
    private int serverId;
    private String serverName;

    public static KefuInfo getInstance() {
        return INSTANCE;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
