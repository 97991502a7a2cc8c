/*
 * Hibernate action that loads the data source definition with id dsId in the caller's session and
 * passes the entity, which load may give as a proxy, through HbHelpers.toDTO.
 */
package scanserver;

import org.hibernate.Session;

import scanclient.model.DataSourceDef;

import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;

final class DataSourceDefByIdLoader implements HibernateUtil.HbAction<DataSourceDef> {
	final long dsId;

	DataSourceDefByIdLoader(long dsId) {
		this.dsId = dsId;
	}

	@Override
	public DataSourceDef doAction(Session session) throws Exception {
		return HbHelpers.toDTO((DataSourceDef) session.load(DataSourceDef.class, Long.valueOf(this.dsId)));
	}
}
