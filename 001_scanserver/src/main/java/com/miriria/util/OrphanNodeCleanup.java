/*
 * In one Hibernate action, deletes each parentless node that is neither a batch nor a job, then
 * logs how many went.
 */
package com.miriria.util;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;

import scanclient.model.WNode;

import scanserver.util.hibernate.HibernateUtil;

/** Deletes the orphan nodes: documents, folders and pages that belong to no parent, with all beneath them. */
public class OrphanNodeCleanup {

    private static final Logger LOG = Logger.getLogger(OrphanNodeCleanup.class);

    @SuppressWarnings("unchecked")
    public static void cleanupOrphanNodes() {
        int count = HibernateUtil.execHbAction(session -> {
            // A batch or job row with the node's id marks it as a root that stays.
            List<Long> ids = session.createSQLQuery("select n.id from Nodes n where n.parentId is null"
                    + " and not exists (select 1 from batches b where b.id = n.id)"
                    + " and not exists (select 1 from Jobs j where j.id = n.id)")
                .addScalar("id", Hibernate.LONG).list();
            // Deleted through the session, not by SQL, so the node's mapping applies.
            for (Long id : ids)
                session.delete(session.load(WNode.class, id));
            return ids.size();
        });
        if (count > 0)
            LOG.info(count + " orphan nodes deleted");
    }
}
