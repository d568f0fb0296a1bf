package dalvalin.profile.bean;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Base of the Hibernate user types that keep a mutable value in one character column in a string
 * form. The value is bound and read as a string, which works for VARCHAR and CLOB columns alike;
 * NULL maps to null. Hibernate's own copies (to detect changes against, and its cache) go through
 * the string form.
 */
abstract class StringFormUserType implements UserType {

    /**
     * VARCHAR is also the type given for NULL in nullSafeSet.
     */
    private static final int[] SQL_TYPES = { Types.VARCHAR };

    protected abstract String toStringForm(Object value);

    protected abstract Object fromStringForm(String value) throws HibernateException;

    @Override
    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Change detection follows the value class's equals, including the 0.01 tolerance of
        // AnalysisResults.
        return x == y || (x != null && x.equals(y));
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        String value = rs.getString(names[0]);
        // wasNull is only meaningful after the get, so a NULL column never reaches fromStringForm.
        return rs.wasNull() ? null : fromStringForm(value);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            st.setString(index, toStringForm(value));
        }
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // The copy is the snapshot Hibernate compares against, so it must share no state with the
        // value. Subclasses may copy directly instead.
        return value == null ? null : fromStringForm(toStringForm(value));
    }

    @Override
    public boolean isMutable() {
        // Mutable, so Hibernate keeps a deepCopy snapshot and checks for changes at flush.
        return true;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // The string form is Serializable, which the second-level cache requires.
        return value == null ? null : toStringForm(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached == null ? null : fromStringForm((String) cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        // A merge copies the detached value instead of sharing it.
        return deepCopy(original);
    }
}
