package dalvalin.profile.bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A named database setting (table property), for example schema.version or del.priv.users. The
 * value is kept as raw bytes; callers decode it themselves.
 */
@Entity
@Table(name = "property")
public class Property extends BaseObject {

    /**
     * The name is the key and cannot be updated; a new name means a new row.
     */
    @Id
    @Column(name = "name", nullable = false, updatable = false)
    private String name;

    /**
     * Mapped as a binary large object; null is allowed.
     */
    @Lob
    @Column(name = "value", nullable = true)
    private byte[] value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
