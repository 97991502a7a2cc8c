package scanserver.util;

import com.jolbox.bonecp.hooks.AbstractConnectionHook;

/**
 * The connection hook of the server's BoneCP pools: BoneCP's default reactions, which a pool
 * overrides where it needs its own.
 */
public class BoneCPConnectionHookImpl extends AbstractConnectionHook
{
}
