/*
 * Persists a row in table info that holds the time of the last purge in milliseconds since the
 * epoch; the batcher reads this row and updates it after each purge.
 */
package com.miriria.importd.box.skill.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "info")
public class InfoDAO {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column(name = "id", nullable = false)
    private int id;

    /**
     * No-argument constructor that Hibernate uses when it loads rows.
     */
    public InfoDAO() {}

    public InfoDAO(Long lastPurgeTime) {
        this.lastPurgeTime = lastPurgeTime;
    }

    @Column(name = "last_purge_time")
    private Long lastPurgeTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getLastPurgeTime() {
        return lastPurgeTime;
    }

    public void setLastPurgeTime(Long lastPurgeTime) {
        this.lastPurgeTime = lastPurgeTime;
    }
}
