/*
 * Hibernate property accessor for the nodes' priority column. Its getter and setter act only on
 * Batch owners, reading and writing the batch's priority. Every other owner yields null on read,
 * and writes to it are ignored.
 */
package scanserver.util.hibernate;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;

import scanclient.model.Batch;

/**
 * Keeps a batch's priority in the Nodes table, where the release daemon's query orders by it; other
 * nodes leave the column empty.
 */
public class BatchPriorityAccessor implements PropertyAccessor {

    @Override
    public Getter getGetter(Class theClass, String propertyName) {
        return new Getter() {
            public Object get(Object owner) {
                return owner instanceof Batch ? ((Batch) owner).getPriority() : null;
            }

            // Inserts write the same value as updates.
            public Object getForInsert(Object owner, Map mergeMap, SessionImplementor session) {
                return get(owner);
            }

            // Integer, which can hold the null returned for non-batch owners.
            public Class getReturnType() {
                return Integer.class;
            }

            // No field or method backs this property, so all the reflective lookups return null.
            public Member getMember() {
                return null;
            }

            public String getMethodName() {
                return null;
            }

            public Method getMethod() {
                return null;
            }
        };
    }

    @Override
    public Setter getSetter(Class theClass, String propertyName) {
        return new Setter() {
            public void set(Object target, Object value, SessionFactoryImplementor factory) {
                // Values loaded for other node types are dropped; the column value is cast to
                // Integer as it comes.
                if (target instanceof Batch) {
                    ((Batch) target).setPriority((Integer) value);
                }
            }

            public String getMethodName() {
                return null;
            }

            public Method getMethod() {
                return null;
            }
        };
    }
}
