package scanserver.util.hibernate;

/**
 * A row that stands for a table: the servers of a cluster lock it (select for update) before they
 * change that table, so that one at a time does.
 */
public class TableLock {

    private long id;
    private String name;

    public TableLock() {
    }

    public TableLock(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
