/*
 * Builds detached copies of Hibernate-loaded object graphs with beanlib's Hibernate3BeanReplicator
 * and offers small session lookups for DataSourceDef. Every copy method asks createHB3Replicator
 * for a fresh replicator, which gets a fixed list of custom transformer factories and, while
 * USE_CACHE is true, the shared caching reader finder and setter collector built in the static
 * initializer. Callers then fit a DetailedPropertyFilter (one of the static filters, an
 * ExclusionPropertyFilter or an inline one) to decide per source bean and property whether a value
 * is copied. toDTO also post-processes the copy, and the publish and reset variants drop identity
 * properties.
 */
package scanserver.util.hibernate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.beanlib.hibernate.UnEnhancer;
import net.sf.beanlib.hibernate3.Hibernate3BeanReplicator;
import net.sf.beanlib.provider.JavaBeanDetailedPropertyFilter;
import net.sf.beanlib.provider.collector.PrivateSetterMethodCollector;
import net.sf.beanlib.provider.finder.PrivateReaderMethodFinder;
import net.sf.beanlib.spi.BeanMethodCollector;
import net.sf.beanlib.spi.BeanMethodFinder;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;
import net.sf.beanlib.spi.DetailedPropertyFilter;

import org.hibernate.Hibernate;
import org.hibernate.Session;

import scanclient.model.DataSourceDef;
import scanclient.model.WNode;
import scanclient.model.WNodeBase;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.util.Pair;
import scanclient.util.StringUtils;

import daltetec.model.cognition.ClassificationProject;
import daltetec.model.workflow.ClassificationStepConfiguration;
import daltetec.model.workflow.ProcessImpl;

import scanserver.model.JobPublishEntities;

public class HbHelpers {

    /**
     * When true, every replicator shares the two caching wrappers below, so reflection lookups are
     * paid once per class (and property) for the whole JVM; when false each replicator gets new
     * uncached beanlib finders.
     */
    public static boolean USE_CACHE = true;
    private static CachingBeanMethodFinder cachingPrivateReaderMethodFinder;
    private static CachingBeanMethodCollector cachingPrivateSetterMethodCollector;
    public static DetailedPropertyFilter batchLoadingFilter;
    public static DetailedPropertyFilter noTrainingDataFilter;
    public static DetailedPropertyFilter noClassificationProjectFilter;
    public static DetailedPropertyFilter noProcessDataTrxData;

    static {
        // Runs once in the class initializer, so it takes effect before any replicator in this
        // class is built.
        UnEnhancer.setDefaultCheckCGLib(false);

        cachingPrivateReaderMethodFinder = new CachingBeanMethodFinder(new PrivateReaderMethodFinder());
        cachingPrivateSetterMethodCollector = new CachingBeanMethodCollector(new PrivateSetterMethodCollector());

        // Each filter below returns false only for the named properties of one source type, so the
        // replicator skips those values and the copy keeps whatever the new target object holds
        // for them; all other properties pass.
        batchLoadingFilter = new DetailedPropertyFilter() {
            @Override
            public boolean propagate(String propertyName, Object fromBean, Method readerMethod, Object toBean, Method setterMethod) {

                if (fromBean instanceof WNode && (propertyName.equals("pageCount") || propertyName.equals("documentCount") || propertyName.equals("folderCount"))) {
                    return false;
                }

                return true;
            }
        };

        noTrainingDataFilter = new DetailedPropertyFilter() {
            @Override
            public boolean propagate(String propertyName, Object fromBean, Method readerMethod, Object toBean, Method setterMethod) {
                if (fromBean instanceof ClassificationProject && propertyName.equals("trainingData")) {
                    return false;
                }

                return true;
            }
        };

        noClassificationProjectFilter = new DetailedPropertyFilter() {
            @Override
            public boolean propagate(String propertyName, Object fromBean, Method readerMethod, Object toBean, Method setterMethod) {
                if (fromBean instanceof ClassificationStepConfiguration && propertyName.equals("classificationProject")) {
                    return false;
                }

                return true;
            }
        };

        noProcessDataTrxData = new DetailedPropertyFilter() {
            @Override
            public boolean propagate(String propertyName, Object fromBean, Method readerMethod, Object toBean, Method setterMethod) {
                if (fromBean instanceof ProcessImpl
                        && (propertyName.equals("savedNode") || propertyName.equals("batchDirDidNotExist") || propertyName.equals("selBranch") || propertyName.equals("moveFileTrxHandles")
                        || propertyName.equals("imagesToDelete"))) {
                    return false;
                }
                return true;
            }
        };

    }

    /**
     * Callers pass optional extra factories, which are appended after the ten built-in ones, so a
     * factory may appear twice (copyJobForPublishing adds
     * FieldTypeListItemTransformerTransformerFactory again).
     */
    private static Hibernate3BeanReplicator createHB3Replicator(CustomBeanTransformerSpi.Factory... factories) {

        Hibernate3BeanReplicator hRep = new Hibernate3BeanReplicator();

        if (USE_CACHE) {
            hRep.initSetterMethodCollector(cachingPrivateSetterMethodCollector);
            hRep.initReaderMethodFinder(cachingPrivateReaderMethodFinder);
        } else {
            hRep.initSetterMethodCollector(new PrivateSetterMethodCollector());
            hRep.initReaderMethodFinder(new PrivateReaderMethodFinder());
        }

        // Wrapped in a new ArrayList because the list from Arrays.asList is fixed-size and addAll
        // on it would throw UnsupportedOperationException.
        List lst = new ArrayList(Arrays.asList(new CustomBeanTransformerSpi.Factory[]{
                    new FieldTypeListItemTransformerTransformerFactory(),
                    new FileTransformerFactory(),
                    new ColorTransformerFactory(),
                    new Rect2DTransformerFactory(),
                    new UUIDTransformerFactory(),
                    new RectangleTransformerFactory(),
                    new Rectangle2DTransformerFactory(),
                    new AffineTransformTransformerFactory(),
                    new PerspectiveTransformTransformerFactory(),
                    new EnumSetTransformerFactory()
                }));

        if (factories != null && factories.length > 0) {
            lst.addAll(Arrays.asList(factories));
        }

        // Reuses the varargs parameter to hold the merged array, since
        // initCustomTransformerFactory takes an array and not a list.
        factories = new CustomBeanTransformerSpi.Factory[lst.size()];
        lst.toArray(factories);

        hRep.initCustomTransformerFactory(factories);

        return hRep;
    }

    /**
     * Memoises the wrapped finder per pair of runtime class and property name; lookups rely on
     * Pair's equals and hashCode to hit the same entry.
     */
    private static class CachingBeanMethodFinder implements BeanMethodFinder {
        private final Map<Pair<Class, String>, Method> cache = new ConcurrentHashMap<Pair<Class, String>, Method>();
        /**
         * Stands for "no method found": ConcurrentHashMap rejects null values, so a null result is
         * stored as this marker and turned back into null on the way out.
         */
        private static final Method NULL;

        static {
            try {
                NULL = Object.class.getMethod("hashCode");
            } catch (NoSuchMethodException e) {
                // Unreachable in practice, since Object always declares a public hashCode; it lets
                // the final field be assigned in every branch.
                throw new IllegalStateException();
            }
        }

        private final BeanMethodFinder finder;

        private CachingBeanMethodFinder(final net.sf.beanlib.spi.BeanMethodFinder finder) {
            this.finder = finder;
        }

        public Method find(String propertyName, Object target) {
            // Keyed on the target's runtime class, so two beans of the same class share one entry
            // while a subclass or Hibernate proxy class gets its own.
            Pair<Class, String> key = new Pair<Class, String>(target.getClass(), propertyName);

            Method method = cache.get(key);
            if (method == null) {
                method = finder.find(propertyName, target);
                // Caching the miss too means a property without a reader is looked up only once
                // per class rather than on every copy.
                if (method == null) method = NULL;
                cache.put(key, method);
            }

            return (method != NULL ? method : null);
        }

    }

    /**
     * Memoises the wrapped collector's result per runtime bean class; every later caller receives
     * the same array instance, so callers must not change it.
     */
    private static class CachingBeanMethodCollector implements BeanMethodCollector {
        private final Map<Class, Method[]> cache = new ConcurrentHashMap<Class, Method[]>();
        private final BeanMethodCollector collector;

        private CachingBeanMethodCollector(final net.sf.beanlib.spi.BeanMethodCollector collector) {
            this.collector = collector;
        }

        public java.lang.reflect.Method[] collect(java.lang.Object bean) {
            Method[] methods = cache.get(bean.getClass());
            if (methods == null) {
                methods = collector.collect(bean);
                cache.put(bean.getClass(), methods);
            }

            return methods;
        }

        /**
         * Delegated unchanged, as the prefix does not depend on the bean and needs no caching.
         */
        public java.lang.String getMethodPrefix() {
            return collector.getMethodPrefix();
        }

    }

    /** The repository (data source) of that name that is not deleted; null when there is none. */
    public static DataSourceDef getRepository(String name, Session session) {
        // setMaxResults(1) keeps uniqueResult from throwing when several undeleted rows share the
        // name; with no ordering, which of them is returned is not fixed.
        return (DataSourceDef) session.createQuery("from DataSourceDef where name = :name and deleted = :deleted")
                .setString("name", name).setBoolean("deleted", false).setMaxResults(1).uniqueResult();
    }

    public static DataSourceDef getRepositoryById(long id, Session session) {
        // session.get returns null when no row has that id, rather than a proxy.
        return (DataSourceDef) session.get(DataSourceDef.class, id);
    }

    /** Loads what the entity holds lazily, so that it can be read without its session. */
    public static <T> T load(T entity) {
        // Returns the same reference it was given, so it can be used inline, for example return
        // load(entity).
        Hibernate.initialize(entity);
        return entity;
    }

    public static <T> T toDTO(T t) {
        return toDTO(t, null);
    }

    /**
     * Each call builds its own replicator, so a filter set here affects only this copy; a null
     * source returns null without building one.
     */
    public static <T> T toDTO(T t, DetailedPropertyFilter filter) {
        if (t == null) {
            return null;
        }

        Hibernate3BeanReplicator hRep = createHB3Replicator();

        if (filter != null) {
            hRep.initDetailedPropertyFilter(filter);
        }

        // The replicator's copy is passed through StringUtils.replaceNullWithEmptyStrings and that
        // method's return value is what the caller gets.
        T copy = StringUtils.replaceNullWithEmptyStrings(hRep.copy(t));
        if (copy instanceof WNodeBase) {
            // the children of the copy point back to their parents
            ((WNodeBase) copy).fixChildrenParentLinks();
        }
        return copy;
    }

    /**
     * Combines per-class property exclusions with free predicates and, when neither excludes,
     * falls back to the JavaBean rule of the superclass; exclude calls return this so they can be
     * chained after create().
     */
    public static class ExclusionPropertyFilter extends JavaBeanDetailedPropertyFilter {

        Map<Class, List<String>> exclusions = new HashMap<Class, List<String>>();
        List<Predicate> predicates = new ArrayList<Predicate>();

        public static ExclusionPropertyFilter create() {
            return new ExclusionPropertyFilter();
        }

        public ExclusionPropertyFilter exclude(Predicate predicate) {
            predicates.add(predicate);
            return this;
        }

        /**
         * Names are appended to the list for that exact class; calling twice with the same pair
         * just adds a duplicate entry, which still excludes.
         */
        public ExclusionPropertyFilter exclude(Class c, String propertyName) {
            List<String> names = exclusions.get(c);
            if (names == null) {
                names = new ArrayList<String>();
            }

            names.add(propertyName);
            exclusions.put(c, names);
            return this;
        }

        @Override
        public boolean propagate(String propertyName, Object fromBean, Method readerMethod, Object toBean, Method setterMethod) {
            Class beanClass = fromBean.getClass();
            Iterator<Map.Entry<Class, List<String>>> entries = exclusions.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Class, List<String>> entry = entries.next();
                Class c = entry.getKey();
                // isAssignableFrom makes an exclusion registered for a supertype or interface also
                // apply to every subclass bean, e.g. one set on Object.class hides that property
                // on all beans.
                if (c.isAssignableFrom(beanClass)) {
                    List<String> names = entry.getValue();
                    if (names != null && names.contains(propertyName)) {
                        return false;
                    }
                }
            }

            // Predicates are tried in the order they were added and the first that returns true
            // stops the check.
            for (Predicate p : predicates) {
                if (p.exclude(fromBean, propertyName)) {
                    return false;
                }
            }

            return super.propagate(propertyName, fromBean, readerMethod, toBean, setterMethod);
        }

        public interface Predicate {
            boolean exclude(Object bean, String propertyName);
        }
    }

    /**
     * A null list gives null; otherwise each element is copied by toDTO with no filter, and a null
     * element becomes a null entry, so the result keeps the input's size and order.
     */
    public static <T> List<T> toDTOs(List<T> tt) {
        if (tt == null) {
            return null;
        }

        List<T> rv = new ArrayList<T>();
        Iterator<T> it = tt.iterator();
        while (it.hasNext()) {
            rv.add(toDTO(it.next()));
        }

        return rv;
    }

    public static <T> List<T> toDTOs(T... items) {
        // With no arguments Arrays.asList yields an empty list, so the result is an empty list and
        // not null.
        return toDTOs(Arrays.asList(items));
    }

    public static <T> T copyObjectAndResetIdAndUuid(T t) {
        Hibernate3BeanReplicator hRep = createHB3Replicator();

        // The id and uuid test has no type check, so it applies to every bean in the copied graph,
        // not only the root, leaving each copy without those two values.
        hRep.initDetailedPropertyFilter(new DetailedPropertyFilter() {
            @Override
            public boolean propagate(String propertyName, Object ojbectToCopyFrom, Method readerMethod, Object toBean, Method setterMethod) {
                if (propertyName.equals("id") || propertyName.equals("uuid")) {
                    return false;
                }
                if (ojbectToCopyFrom instanceof CustomPermission && propertyName.equals("uuidPart")) {
                    return false;
                }
                return true;
            }
        });

        return hRep.copy(t);
    }

    public static <T> T copyJobForPublishing(T t, final JobPublishEntities.IJobPublisher jobPublisher) {

        // Adds the two job-specific factories and a second
        // FieldTypeListItemTransformerTransformerFactory to the ten defaults.
        Hibernate3BeanReplicator hRep = createHB3Replicator(new FieldTypeListItemTransformerTransformerFactory(), new BooleanAvailableAlwaysFalseTransformerFactory(),
                new SharedGlobalObjectTransformerFactory());

        hRep.initDetailedPropertyFilter(new DetailedPropertyFilter() {
            @Override
            public boolean propagate(String propertyName, Object oToCopyFrom, Method readerMethod, Object toBean, Method setterMethod) {
                // Checked before the name test, so for a source bean the publisher rejects none of
                // its properties are copied.
                if (jobPublisher.doNotCopyEntity(oToCopyFrom)) {
                    return false;
                }
                if (propertyName.equals("id") || propertyName.equals("uuid")) {
                    return false;
                }
                return true;
            }
        });
        return hRep.copy(t);

    }


}
