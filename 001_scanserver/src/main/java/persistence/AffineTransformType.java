/*
 * Maps java.awt.geom.AffineTransform to one NVARCHAR column for Hibernate by storing the six
 * matrix coefficients as space-separated decimal text. nullSafeSet builds the text from getMatrix,
 * and nullSafeGet parses it back in the same order into the AffineTransform(double[]) constructor.
 * The other methods give the column value semantics for equality, copying and caching.
 */
package persistence;

import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

public class AffineTransformType implements UserType {

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.NVARCHAR };
	}

	@Override
	public Class returnedClass() {
		return AffineTransform.class;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y)
			return true;
		if (x == null || y == null)
			return false;
		return x.equals(y);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return x.hashCode();
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		String str = rs.getString(names[0]);
		if (rs.wasNull()) {
			return null;
		}
		if(str == null) {
			return null;
		}
		// Splitting on single spaces drops the trailing empty token that nullSafeSet leaves. So
		// the identity stored as "1.0 0.0 0.0 1.0 0.0 0.0 " yields exactly six tokens, and any
		// other count reads back as null.
		String[] strs = str.split(" ");
		if(strs == null || strs.length != 6) {
			return null;
		}
		double matrix[] = new double[6];
		for(int i = 0; i < strs.length ; i++) {
			// A token that is not a valid double makes parseDouble throw NumberFormatException
			// rather than return null.
			matrix[i] = Double.parseDouble(strs[i]);
		}
		return new AffineTransform(matrix);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.NVARCHAR);
		} else {
			AffineTransform at = (AffineTransform) value;
			double matrix[] = new double[6];
			// getMatrix fills the order m00, m10, m01, m11, m02, m12, which is the order the array
			// constructor reads back on load.
			at.getMatrix(matrix);
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < matrix.length; i++) {
				sb.append(matrix[i]);
				sb.append(' ');
			}
			st.setString(index, sb.toString());
		}
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		return ((AffineTransform) value).clone();
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		// AffineTransform is Serializable, so the value itself is the cached form and assemble
		// hands it back unchanged.
		return (Serializable) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return original;
	}
}
