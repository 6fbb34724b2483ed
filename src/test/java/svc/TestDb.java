/*
 * Test helper for the back-office connection. reset drops every object and runs the schema script
 * again, so each test starts from empty tables. exec and count run SQL with positional parameters.
 */
package svc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import svc.common.tools.DBSource;

/**
 * The in-memory test database of src/test/resources/svc.properties.
 */
public final class TestDb
{
    private TestDb()
    {
    }

    /**
     * Empties the database, creates the schema again and opens a back-office connection.
     */
    public static Connection reset() throws SQLException
    {
        // The connection stays open and belongs to the caller; the tests close it in tearDown. If
        // no connection could be opened, the first exec fails with a NullPointerException.
        Connection conn = DBSource.getBackOfficeConnection();
        exec(conn, "drop all objects");
        exec(conn, "runscript from 'src/main/sql/schema.sql'");
        return conn;
    }

    public static void exec(Connection conn, String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = prepare(conn, sql, params))
        {
            ps.execute();
        }
    }

    public static int count(Connection conn, String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery())
        {
            // Reads the first column of the first row, so the query must return at least one row,
            // as select count(*) always does.
            rs.next();
            return rs.getInt(1);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params)
        throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            ps.setObject(i + 1, params[i]);
        return ps;
    }
}
