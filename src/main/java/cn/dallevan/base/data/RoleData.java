package cn.dallevan.base.data;

import cn.dallevan.base.param.SDKParams;

/**
 * The role data the game reports through setRoleData, kept under "ft_role_data".
 */
public class RoleData {

    private final SDKParams params;

    /**
     * Keeps a copy of the values the game passed.
     */
    public RoleData(SDKParams params) {
        // Copied so later puts on the game's params do not change the kept role data. The copy is
        // shallow.
        this.params = new SDKParams(params);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
