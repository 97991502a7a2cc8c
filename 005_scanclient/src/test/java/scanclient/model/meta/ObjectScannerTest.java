/*
 * Checks that ObjectScanner.replaceUuidEntityEqualObjectsFromPool replaces a UuidEntity in a list
 * with the pooled instance that has the same UUID, including entries of a list nested inside the
 * root list.
 */
package scanclient.model.meta;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import scanclient.model.UuidEntity;

class ObjectScannerTest {

    /**
     * A minimal UuidEntity whose only state is its UUID; clone keeps that UUID, so a clone and its
     * original match the same pool key.
     */
    static class Entity implements UuidEntity {
        private final String uuid;

        Entity(String uuid) {
            this.uuid = uuid;
        }

        public String getUuid() {
            return uuid;
        }

        public Entity clone() {
            return new Entity(uuid);
        }
    }

    @Test
    void entriesOfARootListAndOfItsInnerListsAreReplacedFromThePool() {
        Entity shared = new Entity("u1");
        Map<String, Entity> pool = Collections.singletonMap("u1", shared);
        List<Object> inner = new ArrayList<Object>();
        inner.add(new Entity("u1"));
        List<Object> root = new ArrayList<Object>();
        root.add(new Entity("u1"));
        root.add(inner);

        ObjectScanner.replaceUuidEntityEqualObjectsFromPool(root, pool);

        // Both entries started as separate objects with UUID "u1"; after the scan, each position
        // holds the pooled instance itself.
        assertSame(shared, root.get(0));
        assertSame(shared, inner.get(0));
    }
}
