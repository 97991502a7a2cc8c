/*
 * Tests the UserPermissions singleton: a revoke system property refuses one permission unless
 * enforcement is off, and view-only mode refuses changes but allows searching.
 */
package scanclient.gui.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.miriria.gui.GuiPermission;

class UserPermissionsTest
{
    /**
     * The instance is shared by every test, so state it holds persists between tests unless reset.
     */
    private final UserPermissions p = UserPermissions.getInstance();

    /**
     * Restores the property, view-only flag and enforcement after each test, since all three live
     * in shared, static or singleton state.
     */
    @AfterEach
    void reset()
    {
        System.clearProperty("miriria_revoke_delete_page");
        p.setViewOnly(false);
        UserPermissions.setEnforced(true);
    }

    @Test
    void revokedPermissionIsRefusedUnlessNotEnforced()
    {
        // The property revokes page deletion only; creating a new page stays allowed.
        System.setProperty("miriria_revoke_delete_page", "true");
        assertFalse(p.isAllowed(GuiPermission.DELETE_PAGE));
        assertTrue(p.isAllowed(GuiPermission.NEW_PAGE));
        UserPermissions.setEnforced(false);
        assertTrue(p.isAllowed(GuiPermission.DELETE_PAGE));
    }

    @Test
    void viewOnlyRefusesChangesButAllowsSearch()
    {
        p.setViewOnly(true);
        assertTrue(p.isReadOnly());
        assertFalse(p.isAllowed(GuiPermission.NEW_DOC));
        assertTrue(p.isAllowed(GuiPermission.FIND_NODES));
    }
}
