/*
 * Supplies batch-filter code with a per-thread current user and with the creator of a batch. The
 * creator is found by loading the stored user through Hibernate in a short transaction. The
 * current user must be set before use on each thread.
 */
package scanserver.util;

import com.miriria.tc.model.object.IUser;
import com.miriria.utils.batchfilter.IBatchFilterProvider;
import com.miriria.utils.batchfilter.IBatchInfo;

import org.hibernate.Session;

import scanclient.model.auth.User;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;
import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;

public class IBatchFilterProviderImpl implements IBatchFilterProvider
{
    /**
     * Per-thread, so concurrent requests each see only the user set on their own thread.
     */
    private final ThreadLocal<IUser> curUser = new ThreadLocal<IUser>();

    public IBatchFilterProviderImpl() {
    }

    /**
     * Wraps the given user as an `IUser` once, at set time; call `clearCurrentUser` afterwards so
     * a pooled thread does not keep it.
     */
    public void setCurrentUser(User aUser) {
        final IUser iUser = new TCContext.TCROContext(RuntimeEnv.server).newTCUser(aUser);
        curUser.set(iUser);
    }

    public void clearCurrentUser() {
        curUser.remove();
    }

    @Override
    public IUser getCurrentUser() {
        return curUser.get();
    }

    @Override
    public IUser getCreator(IBatchInfo aBatch)
    {
        Session session = HibernateUtil.getSession();

        try {
            session.beginTransaction();
            // The cast only accepts `IBatchInfoImpl`. Because it sits inside the try, any other
            // implementation leads to a rollback and a wrapped `RuntimeException`.
            final User findBatch = (User) HbHelpers.toDTO(
                    session.load(User.class, ((IBatchInfoImpl)aBatch).getInternalBatchInfo().getCreateUserId()));
            session.getTransaction().commit();

            return new TCContext.TCROContext(RuntimeEnv.server).newTCUser(findBatch);
        } catch (Exception e) {
            // Any failure, the cast included, rolls back and rethrows wrapped; the session is
            // closed on every path by the finally block.
            SafeMethods.rollback(session.getTransaction());
            throw new RuntimeException(e);
        } finally {
            SafeMethods.close(session);
        }
    }
}
