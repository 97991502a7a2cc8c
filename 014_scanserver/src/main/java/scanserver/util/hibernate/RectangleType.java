/*
 * A Hibernate user type that maps a rectangle onto four DOUBLE columns, in the order x, y, width,
 * height. Reads always produce a Rectangle2D.Double. Writes accept either a java.awt.Rectangle or
 * any other Rectangle2D. Values are declared immutable, so copying, caching and merging hand back
 * the same object.
 */
package scanserver.util.hibernate;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class RectangleType implements UserType {
    @Override
    public int[] sqlTypes() {
        // The order of the columns matters. nullSafeGet reads names[0] to names[3], and
        // nullSafeSet writes index to index+3, both in this x, y, width, height order.
        return new int[]{Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE};
    }

    @Override
    public Class returnedClass() {
        return Rectangle.class;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        if (x == y) return true;
        if (x == null || y == null) return false;
        return x.equals(y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        double x = rs.getDouble(names[0]);
        // If any one of the four columns is null, the whole value is null, even when the other
        // three hold numbers.
        if (rs.wasNull()) return null;
        double y = rs.getDouble(names[1]);
        if (rs.wasNull()) return null;
        double w = rs.getDouble(names[2]);
        if (rs.wasNull()) return null;
        double h = rs.getDouble(names[3]);
        if (rs.wasNull()) return null;
        return new Rectangle2D.Double(x, y, w, h);
    }

    @Override
    public void nullSafeSet(PreparedStatement ps, Object value, int index) throws HibernateException, SQLException {
        if (value == null) {
            ps.setNull(index, Types.DOUBLE);
            ps.setNull(index + 1, Types.DOUBLE);
            ps.setNull(index + 2, Types.DOUBLE);
            ps.setNull(index + 3, Types.DOUBLE);
        } else {
            // Rectangle is tested first because it is itself a Rectangle2D. Its int fields are
            // widened to double, e.g. x=3 is stored as 3.0.
            if (value instanceof Rectangle) {
                Rectangle r = (Rectangle)value;
                ps.setDouble(index, r.x);
                ps.setDouble(index + 1, r.y);
                ps.setDouble(index + 2, r.width);
                ps.setDouble(index + 3, r.height);
            } else {
                Rectangle2D r = (Rectangle2D)value;
                ps.setDouble(index, r.getX());
                ps.setDouble(index + 1, r.getY());
                ps.setDouble(index + 2, r.getWidth());
                ps.setDouble(index + 3, r.getHeight());
            }
        }
    }

    @Override
    public Object deepCopy(Object x) throws HibernateException {
        return x;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object x) throws HibernateException {
        // The cast succeeds for both Rectangle and Rectangle2D.Double, because both implement
        // Serializable.
        return (Serializable)x;
    }

    @Override
    public Object assemble(Serializable x, Object y) throws HibernateException {
        return x;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }
}
