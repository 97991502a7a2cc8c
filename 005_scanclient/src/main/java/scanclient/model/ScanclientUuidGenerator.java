package scanclient.model;

import java.util.UUID;

/**
 * Makes the uuids of the entities: random (type 4) UUIDs.
 */
public class ScanclientUuidGenerator {

    public String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
