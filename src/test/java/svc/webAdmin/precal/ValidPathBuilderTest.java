/*
 * Tests ValidPathBuilder with certificates read from src/test/resources/certs into the ca table
 * through file_read. Domain dom holds trusted root 1, untrusted intermediate 2 and CA 3, with
 * default policy vp version 1. Domain dom2 holds only root 1, and domain empty holds no CA.
 * buildValidPath returns ValidPath rows, compared by toString in order. Refusals are checked by
 * comparing the PrecalException message with the message of the expected functional error.
 */
package svc.webAdmin.precal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import svc.TestDb;
import svc.common.errors.SVCError;

public class ValidPathBuilderTest
{
    private static final String ROOT = "CN=Test root, O=SVC, C=FR";
    private static final String INTER = "CN=Test inter, O=SVC, C=FR";

    private Connection conn;

    /**
     * Domain dom: trusted root 1, intermediate 2 issued by 1, CA 3 issued by 2, default policy
     * vp 1; dom2: root 1 only; empty: no CA. Policy novercac 1 has vercac 'N'.
     */
    @Before
    public void setUp() throws Exception
    {
        conn = TestDb.reset();
        String[] names = {"root", "inter", "sub"};
        for (int id = 1; id <= 3; id++)
        {
            // CA 1 gets no issuer, and CAs 2 and 3 point to the CA before them, matching the
            // issuers inside the certificate files.
            TestDb.exec(conn, "insert into ca (idca, idissuer, certificate) values (?, ?, file_read(?))",
                id, id == 1 ? null : id - 1, "src/test/resources/certs/" + names[id - 1] + ".pem");
            TestDb.exec(conn, "insert into catrustdom values (?, 'dom', ?)", id, id == 1 ? "Y" : "N");
        }
        TestDb.exec(conn, "insert into catrustdom values (1, 'dom2', 'Y')");
        // The columns after the name follow the ValidationPolicy setters. The sixth flag is
        // vercac, which is 'Y' here and 'N' for novercac below.
        TestDb.exec(conn, "insert into validationpolicy values ('vp', 1, 'pv', 'Y', 'Y', 'Y', 'Y', 'Y', 'N')");
        TestDb.exec(conn, "insert into validationpolicy values ('novercac', 1, 'pv', 'Y', 'Y', 'Y', 'Y', 'N', 'N')");
        // The last column marks the domain's default policy. vp is the default of dom, which
        // defaultPolicyOfTheDomain relies on when building without a policy.
        TestDb.exec(conn, "insert into vptrustdom values ('dom', 'vp', 'Y')");
        TestDb.exec(conn, "insert into vptrustdom values ('dom', 'novercac', 'N')");
        TestDb.exec(conn, "insert into vptrustdom values ('dom2', 'vp', 'Y')");
        TestDb.exec(conn, "insert into vptrustdom values ('empty', 'vp', 'Y')");
    }

    @After
    public void tearDown() throws Exception
    {
        conn.close();
    }

    private static X509Certificate cert(String name) throws PrecalException
    {
        return Parameter.loadCert("src/test/resources/certs/" + name + ".pem");
    }

    private static void assertRows(Vector rows, ValidPath... expected)
    {
        // Sizes are compared first, so a missing or extra row fails with a count rather than an
        // index error.
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i].toString(), rows.get(i).toString());
    }

    @Test
    public void endEntityPath() throws Exception
    {
        // For the end-entity certificate user, the rows run from the root at rank 0 to the
        // intermediate at rank 1, and user itself gets no row.
        assertRows(new ValidPathBuilder(conn, "dom", "vp", 1).buildValidPath(cert("user")),
            new ValidPath("vp", 1, "dom", 1, 1, 1, 0, ROOT),
            new ValidPath("vp", 1, "dom", 1, 1, 2, 1, INTER));
    }

    @Test
    public void caCertificatePaths() throws Exception
    {
        ValidPathBuilder builder = new ValidPathBuilder(conn, "dom", "vp", 1);
        // For the CA certificate sub, the path also includes sub itself at rank 2. For the root,
        // the path is just the root's row.
        assertRows(builder.buildValidPath(cert("sub")),
            new ValidPath("vp", 1, "dom", 1, 1, 1, 0, ROOT),
            new ValidPath("vp", 1, "dom", 1, 1, 2, 1, INTER),
            new ValidPath("vp", 1, "dom", 1, 2, 3, 2, "CN=Test sub, O=SVC, C=FR"));
        assertRows(builder.buildValidPath(cert("root")), new ValidPath("vp", 1, "dom", 1, 1, 1, 0, ROOT));
    }

    @Test
    public void defaultPolicyOfTheDomain() throws Exception
    {
        assertRows(new ValidPathBuilder(conn, "dom").buildValidPath(cert("user")),
            new ValidPath("vp", 1, "dom", 1, 1, 1, 0, ROOT),
            new ValidPath("vp", 1, "dom", 1, 1, 2, 1, INTER));
    }

    @Test
    public void functionalErrors() throws Exception
    {
        // Version 9 of vp does not exist. The empty domain has no CA. novercac has vercac 'N'.
        // dom2 has no intermediate, so no path to user can be built.
        assertRefused(new ValidPathBuilder(conn, "dom", "vp", 9), PrecalErrorTypes.PRECAL_ABSENCEPV_ERR_FONC);
        assertRefused(new ValidPathBuilder(conn, "empty", "vp", 1), PrecalErrorTypes.PRECAL_ABSENCEAC_ERR_FONC);
        assertRefused(new ValidPathBuilder(conn, "dom", "novercac", 1), PrecalErrorTypes.PRECAL_PVNONVERCAC_ERR_FONC);
        assertRefused(new ValidPathBuilder(conn, "dom2", "vp", 1), PrecalErrorTypes.PRECAL_PATHBUILD_ERR_FONC);
    }

    private static void assertRefused(ValidPathBuilder builder, SVCError error) throws Exception
    {
        try
        {
            builder.buildValidPath(cert("user"));
            fail("no error");
        }
        catch (PrecalException e)
        {
            // This comparison works because PathBuilder.fail and the other functional errors put
            // the error's message in the exception.
            assertEquals(error.getMessage(), e.getMessage());
        }
    }
}
