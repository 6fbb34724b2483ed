/*
 * Tests how ValidPathManager stores, finds and copies rows of the validpath table, each test
 * starting from an empty schema. path() gives two rows of policy vp version 1 in domain dom, and
 * COUNT counts the rows of one policy, version and domain.
 */
package svc.webAdmin.precal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import svc.TestDb;

public class ValidPathManagerTest
{
    private static final String COUNT = "select count(*) from validpath where idvp=? and version=? and idtrustdom=?";

    private Connection conn;

    @Before
    public void setUp() throws Exception
    {
        conn = TestDb.reset();
    }

    @After
    public void tearDown() throws Exception
    {
        conn.close();
    }

    /**
     * The two rows of a path in policy vp, version 1, domain dom
     */
    private static Vector<ValidPath> path()
    {
        return new Vector<ValidPath>(Arrays.asList(new ValidPath("vp", 1, "dom", 1, 1, 1, 0, "CN=root"),
            new ValidPath("vp", 1, "dom", 1, 1, 2, 1, "CN=inter")));
    }

    @Test
    public void storeListValidPath() throws Exception
    {
        Vector<ValidPath> path = path();
        // Before any store, neither the single-row lookup nor the lookup by domain, policy and
        // version finds anything.
        assertFalse(ValidPathManager.isValidPathExist(conn, path.get(1)));
        assertFalse(ValidPathManager.isValidPathExist(conn, "dom", "vp", 1));

        assertTrue(ValidPathManager.storeListValidPath(conn, path));
        assertTrue(ValidPathManager.isValidPathExist(conn, path.get(1)));
        assertTrue(ValidPathManager.isValidPathExist(conn, "dom", "vp", 1));
        // Storing the same path a second time still succeeds and leaves 2 rows, so a repeated
        // store does not duplicate rows.
        assertTrue(ValidPathManager.storeListValidPath(conn, path));
        assertEquals(2, TestDb.count(conn, COUNT, "vp", 1, "dom"));
    }

    @Test
    public void storeListValidPathByXsql() throws Exception
    {
        // The first row is stored directly first, so the xsql store meets a row that already
        // exists.
        ValidPathManager.storeListValidPath(conn, new Vector<ValidPath>(path().subList(0, 1)));

        assertTrue(ValidPathManager.storeListValidPathByXsql(conn, path()));
        assertEquals(2, TestDb.count(conn, COUNT, "vp", 1, "dom"));
        // The test expects 2 more rows under policy "svc.vp" and domain "svc.trustdom", and all 4
        // rows with a creation date.
        assertEquals(2, TestDb.count(conn, COUNT, "svc.vp", 1, "svc.trustdom"));
        assertEquals(4, TestDb.count(conn, "select count(*) from validpath where creationdate is not null"));

        // a row that the table refuses: the error in the service's reply is reported
        Vector<ValidPath> refused = path();
        // "%065d" formats 0 as 65 zeros, a domain id the table refuses. The service reports this
        // as false, and the row count stays at 4.
        refused.get(1).setIdtrustdom(String.format("%065d", 0));
        assertFalse(ValidPathManager.storeListValidPathByXsql(conn, refused));
        assertEquals(4, TestDb.count(conn, "select count(*) from validpath"));
    }

    @Test
    public void copyValidPath() throws Exception
    {
        ValidPathManager.storeListValidPath(conn, path());
        // The stale row sits in version 2 with another CA, so copying version 1 to version 2 must
        // replace it.
        ValidPath stale = new ValidPath("vp", 2, "dom", 5, 5, 5, 0, "CN=old");
        ValidPathManager.storeListValidPath(conn, new Vector<ValidPath>(Arrays.asList(stale)));

        assertTrue(ValidPathManager.copyValidPath(conn, "dom", "vp", 1, 2));
        // After the copy, version 2 holds exactly the 2 rows of version 1, version 1 is unchanged,
        // and the stale row is gone.
        assertEquals(2, TestDb.count(conn, COUNT, "vp", 2, "dom"));
        assertEquals(2, TestDb.count(conn, COUNT, "vp", 1, "dom"));
        assertFalse(ValidPathManager.isValidPathExist(conn, stale));
    }
}
