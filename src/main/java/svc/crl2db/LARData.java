package svc.crl2db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import svc.common.modeles.db.SubCa;
import svc.common.tools.DBSource;

/**
 * Reads the CA data of the front-office database.
 */
public final class LARData
{
    private static Logger logger = Logger.getLogger(LARData.class);

    private LARData()
    {
    }

    /**
     * @param idca the CA at the top of the tree
     * @return that CA with the whole tree of the CAs under it (idissuer links a CA to its issuer)
     */
    public static SubCa getAllSubCAList(int idca)
    {
        SubCa top = new SubCa(idca);
        Connection conn = DBSource.getFrontOfficeConnection();
        PreparedStatement ps = null;
        try
        {
            // idca<>idissuer leaves out the row of a self-issued root, which would otherwise list
            // itself as its own child forever.
            ps = conn.prepareStatement("select idca from ca where idissuer=? and idca<>idissuer");
            // One statement serves every level of the recursion; only its parameter changes.
            addSubCas(ps, top);
        }
        catch (SQLException e)
        {
            // On error the tree is returned as far as it was read. The caller is not told.
            logger.error("impossible de lire les sous-AC de idca:" + idca, e);
        }
        finally
        {
            DBSource.close(ps);
            DBSource.close(conn);
        }
        return top;
    }

    private static void addSubCas(PreparedStatement ps, SubCa ca) throws SQLException
    {
        // The children are read and the ResultSet closed before recursing, because executing the
        // same statement again closes its open ResultSet.
        ArrayList<SubCa> subCas = new ArrayList<SubCa>();
        ps.setInt(1, ca.getIdca());
        ResultSet rs = ps.executeQuery();
        try
        {
            while (rs.next())
                subCas.add(new SubCa(rs.getInt("idca")));
        }
        finally
        {
            DBSource.close(rs);
        }
        for (SubCa subCa : subCas)
        {
            ca.addSubCa(subCa);
            addSubCas(ps, subCa);
        }
    }
}
