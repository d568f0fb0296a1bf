package dalvalin.profile.bean;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.dom4j.DocumentException;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Hibernate user type storing AnalysisResults in one character column (analysis_results_xml) as
 * the XML of its P3Properties. The value is bound and read as a string, which works for VARCHAR and
 * CLOB columns alike. NULL maps to null.
 */
public class AnalysisResultsType implements UserType {

    private static final int[] SQL_TYPES = { Types.VARCHAR };

    @Override
    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    @Override
    public Class<?> returnedClass() {
        return AnalysisResults.class;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        if (x == y) {
            return true;
        }
        if (x == null || y == null) {
            return false;
        }
        return x.equals(y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        String xml = rs.getString(names[0]);
        if (rs.wasNull()) {
            return null;
        }
        return fromXML(xml);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        if (value == null) {
            st.setNull(index, Types.VARCHAR);
        } else {
            st.setString(index, ((AnalysisResults) value).getP3Properties().toXMLString());
        }
    }

    /**
     * AnalysisResults and its phase results have setters, so Hibernate gets its own copy to
     * detect changes against.
     */
    @Override
    public Object deepCopy(Object value) throws HibernateException {
        if (value == null) {
            return null;
        }
        return new AnalysisResults((AnalysisResults) value);
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    /**
     * The cached form is the XML string.
     */
    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        if (value == null) {
            return null;
        }
        return ((AnalysisResults) value).getP3Properties().toXMLString();
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        if (cached == null) {
            return null;
        }
        return fromXML((String) cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return deepCopy(original);
    }

    private static AnalysisResults fromXML(String xml) throws HibernateException {
        P3Properties p = new P3Properties();
        try {
            p.setProperties(xml);
        } catch (DocumentException e) {
            throw new HibernateException("Invalid analysis results XML", e);
        }
        AnalysisResults results = new AnalysisResults();
        results.setP3Properties(p);
        return results;
    }
}
