/*
 * Tests DeleteCaEntity against the test database and the CRL archive folder. setUp builds the CA
 * tree 1 > 2 > 3 and an unrelated CA 9. Each CA gets rows in hashca, catrustdom and validpath, one
 * CRL numbered 100 plus its idca with rows in icrl, hcrl and requestcrl, its own revoline table,
 * and an archive folder holding crl.crl. assertKept checks that all of these either remain or are
 * all gone for one CA. The tests cover deleting a chain, refusal when a CRL is managed or the
 * status check fails, deleting one CRL, and clearing references to a CRL publisher.
 */
package svc.webAdmin.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import svc.TestDb;
import svc.common.environment.Environment;

public class DeleteCaEntityTest
{
    /**
     * The rows of CA ? and of its CRL 100+?
     */
    private static final String[] ROWS = {"ca where idca=?", "hashca where idca=?", "catrustdom where idca=?",
        "validpath where idobject=?", "crl where idcrlissuer=?", "icrl where idcrl=100+?", "hcrl where idcrl=100+?",
        "requestcrl where idcrl=100+?"};

    private Connection conn;

    /**
     * Tree 1 > 2 > 3 and CA 9 outside it; CA i has CRL 100+i with its rows, revoline_i and a
     * folder in the archive.
     */
    @Before
    public void setUp() throws Exception
    {
        conn = TestDb.reset();
        for (int id : new int[] {1, 2, 3, 9})
        {
            // CAs 1 and 9 get no issuer. CA 2 points to 1 and CA 3 to 2, which gives the chain
            // used by deleteCAChain(1).
            TestDb.exec(conn, "insert into ca (idca, idissuer) values (?, ?)", id, id == 1 || id == 9 ? null : id - 1);
            TestDb.exec(conn, "insert into hashca values (?)", id);
            TestDb.exec(conn, "insert into catrustdom values (?, 'dom', 'Y')", id);
            TestDb.exec(conn, "insert into validpath (idvp, version, idtrustdom, idobject) values ('vp', 1, 'dom', ?)", id);
            addCrl(id, 100 + id);
            folder(id).mkdirs();
            new File(folder(id), "crl.crl").createNewFile();
        }
    }

    private void addCrl(int idcrlissuer, int idcrl) throws Exception
    {
        TestDb.exec(conn, "insert into crl values (?, ?, 'A')", idcrl, idcrlissuer);
        for (String table : new String[] {"icrl", "hcrl", "requestcrl"})
            TestDb.exec(conn, "insert into " + table + " values (?)", idcrl);
        // "if not exists" lets a second CRL of the same CA, such as 201 for CA 1, reuse that CA's
        // revoline table.
        TestDb.exec(conn, "create table if not exists revoline_" + idcrlissuer + " (idcrl int)");
        TestDb.exec(conn, "insert into revoline_" + idcrlissuer + " values (?)", idcrl);
    }

    @After
    public void tearDown() throws Exception
    {
        conn.close();
    }

    private static File folder(int idca)
    {
        // Folders sit under the pathCRLWebArchive setting, one per idca.
        return new File(Environment.getInstance().getPathCRLWebArchive(), String.valueOf(idca));
    }

    private void assertKept(int idca, boolean kept) throws Exception
    {
        for (String rows : ROWS)
            assertEquals(rows + " " + idca, kept ? 1 : 0, TestDb.count(conn, "select count(*) from " + rows, idca));
        assertEquals(kept, DeleteCaEntity.isTablePresentRevoline(idca));
        assertEquals(kept, folder(idca).exists());
    }

    @Test
    public void deleteCAChain() throws Exception
    {
        // Deleting root 1 removes CAs 2 and 3 with it, while CA 9 keeps all its rows, table and
        // folder.
        assertTrue(DeleteCaEntity.deleteCAChain(1));
        for (int id : new int[] {1, 2, 3})
            assertKept(id, false);
        assertKept(9, true);
        // With its revoline table gone, deleting CA 9 is expected to report false.
        TestDb.exec(conn, "drop table revoline_9");
        assertFalse(DeleteCaEntity.deleteCAChain(9));
    }

    @Test
    public void managedCrlOrFailedCheckRefusesTheDeletion() throws Exception
    {
        // CRL 103 belongs to CA 3, the deepest CA of the chain. Its 'M' status alone must refuse
        // deleting the chain from root 1.
        TestDb.exec(conn, "update crl set crlstatus='M' where idcrl=103");
        assertFalse(DeleteCaEntity.deleteCAChain(1));
        // Removing the status column makes the status check fail, and that failure must also
        // refuse the deletion.
        TestDb.exec(conn, "alter table crl drop column crlstatus");
        assertFalse(DeleteCaEntity.deleteCAChain(1));
        for (int id : new int[] {1, 2, 3, 9})
            assertKept(id, true);
    }

    @Test
    public void deleteCrlAndRevolineTable() throws Exception
    {
        addCrl(1, 201);
        // revoline_1 then holds rows for CRLs 101 and 201. Afterwards 1 row remains, so only the
        // row of CRL 201 goes, while the table, CA 1 and CRL 101 stay.
        assertTrue(DeleteCaEntity.deleteCrl(201, 1));
        assertKept(1, true);
        assertEquals(1, TestDb.count(conn, "select count(*) from revoline_1"));
        assertEquals(0, TestDb.count(conn, "select count(*) from crl where idcrl=201"));
        assertEquals(0, TestDb.count(conn, "select count(*) from icrl where idcrl=201"));
        assertFalse(DeleteCaEntity.isTablePresentRevoline(42));
    }

    @Test
    public void crlPublisherDeletionClearsItsReferences() throws Exception
    {
        // CA 3 becomes a CRL publisher, and CA 9 names it in hascrlpublisher.
        TestDb.exec(conn, "update ca set iscrlpublisher='Y' where idca=3");
        TestDb.exec(conn, "update ca set hascrlpublisher=3 where idca=9");
        assertTrue(DeleteCaEntity.deleteCAChain(3));
        assertKept(3, false);
        assertKept(9, true);
        // Deleting publisher 3 must set CA 9's reference to null and leave CA 9 itself in place.
        assertEquals(1, TestDb.count(conn, "select count(*) from ca where idca=9 and hascrlpublisher is null"));
        TestDb.exec(conn, "update ca set iscrlpublisher=null where idca=9");
        // CA 9 issued no CA, so its chain is CA 9 alone.
        assertTrue(DeleteCaEntity.deleteCAChain(9));
        assertKept(9, false);
    }
}
