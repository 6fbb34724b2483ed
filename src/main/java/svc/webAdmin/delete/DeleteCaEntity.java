package svc.webAdmin.delete;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

import svc.common.environment.Environment;
import svc.common.modeles.db.SubCa;
import svc.common.tools.DBSource;
import svc.crl2db.LARData;

/**
 * Deletes from the backOfficeDB the CA & the corrispondant crl identifyed by the id-ca, 
 * recursively any subca will be deleted, if the subca is crl-publisher will be deleted with all the crl for all his subca 
 */
public class DeleteCaEntity
{
	private static Logger logger = Logger.getLogger(DeleteCaEntity.class);
	/**
	 * 
	 * @param idca Delete the subca-tree crl identified by the selectetd idca 
	 * @return true, if all chain will be deleted
	 */
	public static boolean deleteCAChain(int idca)
	{
		// Order is the subtree CAs, deepest first, then the crl-publisher ids they point to. The
		// same id can appear more than once.
		ArrayList a= getIdDeleteCAs(idca);
		a=getIdDeleteCrlissuer(a);
		boolean ok=true;
		Integer id;
		//check first if all of crl-issuer involved has noActivityOnCrl
		for(Iterator it=a.iterator();it.hasNext();)
		{
			id=(Integer)it.next();
			// Because of the short-circuit, the scan stops at the first issuer with a managed CRL,
			// and nothing has been deleted at that point.
			ok=ok&&checkNoActivityOnCrl(id.intValue());
		}
		if(!ok)
			return false;
		//first delete all crl related
		for(Iterator it=a.iterator();it.hasNext();)
		{
			// All CRL rows and their revoline rows must be deleted before deleteCa drops each
			// issuer's table and removes its ca row.
			Integer idcrlissuer=(Integer)it.next(); 
			ArrayList c=getIdCrl(idcrlissuer);
			for(Iterator sub=c.iterator();sub.hasNext();)
			{
				Integer idcrl=(Integer)sub.next(); 
				ok=deleteCrl(idcrl.intValue(), idcrlissuer.intValue())&&ok;
			}
		}
		//if the ca is a crl-publisher, remove the references to it
		if(isCrlPublisher(idca))
		{
			// Clears hascrlpublisher references to this CA before the ca rows are deleted.
			deleteCrlPublisher(idca);
		}
		//then delete crl-issuers
		for(Iterator it=a.iterator();it.hasNext();)
		{
			Integer id2 =(Integer)it.next(); 
			// Every deletion is attempted; false if one of deleteCrl or deleteCa failed.
			ok=deleteCa(id2.intValue())&&ok;
		}
		return ok;
	}
	
	
	
	/**
	 * return the idca of all the subca of the tree,
	 * where idca is the father, deepest first
	 * 
	 * @param idca
	 * @return ArrayList with the idca of the subca
	 */
	private static ArrayList getIdDeleteCAs(int idca)
	{
		// Each id is inserted at index 0, which reverses the order from LARData; the leaves end up
		// first when the source lists parents first.
		ArrayList l= LARData.getAllSubCAList(idca).toArray();
		SubCa subCa;
		ArrayList a=new ArrayList(l.size());
		for(Iterator it=l.iterator();it.hasNext();)
		{
			subCa=(SubCa)it.next();
			a.add(0,new Integer(subCa.getIdca()));
		}
			
		return a;
	
	}
	
	/**
	 * For any crl-publisher return it and all it's crl-issuers
	 * @param a, an arraylist of idca
	 * @return
	 */
	private static ArrayList getIdDeleteCrlissuer(ArrayList a)
	{
		Iterator it;
		Integer id;
		Connection conn=null; 
		ResultSet rs=null;
	    PreparedStatement ps=null;
	    ArrayList idcrlissuer=new ArrayList();
	    int hascrl;
		
		try 
		{
			  
			  // Reads come from the front-office connection, while deleteCrl and deleteCa write
			  // through the back-office connection.
			  conn = DBSource.getFrontOfficeConnection();
			  ps = conn.prepareStatement ("SELECT ca.hascrlpublisher FROM ca where idca=?");
			  
			  for(it=a.iterator();it.hasNext();)
			  {
				  ps.clearParameters(); 
				  id=(Integer)it.next();
				  ps.setInt(1, id.intValue()); 
				  rs = ps.executeQuery();  
				  //collect the crl-publisher of each ca
				  while (rs.next() ){
					  hascrl=rs.getInt("hascrlpublisher");
					  // A value of 0 means there is no publisher; SQL NULL also reads as 0 through
					  // getInt.
					  if (hascrl !=0)
						  idcrlissuer.add(new Integer(hascrl));
				  }
			  }
			 /*if some elements was added to the ArraList-----------*/
			  if(idcrlissuer.size()>0)  
				  a.addAll(idcrlissuer);
		}
		catch (SQLException e) 
		{
			return a;
		}
		finally
		{
			 DBSource.close(rs);
			 DBSource.close(ps);
			 DBSource.close(conn);			
		}
		return a;
	}
	
	
	/**
	 * Return a list of idcrl-group for selected crl-issuer
	 * @param idcrlissuer
	 * @return
	 */
	private static ArrayList getIdCrl(int idcrlissuer)
	{
		Connection conn=null; 
		ResultSet rs=null;
	    PreparedStatement ps=null;
	    ArrayList a=new ArrayList();
	    int ic;
		
		try 
		{
			  
			  conn = DBSource.getFrontOfficeConnection();
			  ps = conn.prepareStatement ("select idcrl from crl where idcrlissuer=?");
			  ps.setInt(1, idcrlissuer);	 
			  rs = ps.executeQuery();  
			 while (rs.next() )
			 {
				  ic= rs.getInt("idcrl");
				  if (ic !=0)
					  a.add(new Integer(ic));
			 }	  
		}
		catch (SQLException e) 
		{
			// A query error gives an empty or partial list, so that issuer's CRLs are silently not
			// deleted.
			return a;
		}
		finally
		{
			 DBSource.close(rs);
			 DBSource.close(ps);
			 DBSource.close(conn);			
		}
		return a;
	}

	/**
	 * Check that the selected crl-issuer has no managed crl
	 * @param idcrlissuer
	 * @return true if no managed crl was found
	 */
	private static boolean checkNoActivityOnCrl(int idcrlissuer)
	{
		Connection conn=null; 
		ResultSet rs=null;
	    PreparedStatement ps=null;
	    boolean ok=true;
	    
	    int ic;
		
		try 
		{
			  
			  conn = DBSource.getFrontOfficeConnection();
	          //check if exist a crl managed. only one row returned 
			  ps = conn.prepareStatement ("select idcrl from crl where idcrlissuer=? and crlStatus='M'");
			  ps.setInt(1, idcrlissuer);	 
			  rs = ps.executeQuery();  
			  
			  // Any row counts as activity; only the first row is checked.
			  if( rs.next() ) 
			  {	  ic= rs.getInt("idcrl");
				  if (ic !=0)
					  ok= false;
			  }
		}
		catch (SQLException e) 
		{
			// A query error counts as activity, so nothing is deleted.
			return false;
		}
		finally
		{
			 DBSource.close(rs);
			 DBSource.close(ps);
			 DBSource.close(conn);			
		}
		return ok;
	}
	
	/**
	 * Delete from icrl,hcrl,requestcrl,the table phisically for the selected
	 * idcrl, and de-reference from crl's table row
	 * @param idcrl
	 * @param idcrlissuer
	 * @return true, it haven't blocking error
	 */
	public static boolean deleteCrl(int idcrl,int idcrlissuer)
	{
		boolean ok=true;
		String sql1="delete from icrl where idcrl="+idcrl;
		String sql2="delete from hcrl where idcrl="+idcrl;
		String sql3="delete from requestcrl where idcrl="+idcrl;
		// The table name is built from the issuer id. If revoline_<id> does not exist, the batch
		// fails and the method returns false.
		String sql4="delete from revoline_"+idcrlissuer+ " where idcrl="+idcrl;
		String sql5="delete from crl where idcrl="+idcrl;
		
		Statement st=null;
		// The connection is opened before the try block, so a failure to get it is not caught
		// here.
		Connection conn=DBSource.getBackOfficeConnection();
		
		try
		{
			st=conn.createStatement();
			st.addBatch(sql1);
			st.addBatch(sql2);
			st.addBatch(sql3);
			st.addBatch(sql4);
			st.addBatch(sql5);
			// Whether earlier statements stay applied when a later one fails depends on the
			// connection's auto-commit setting and on the driver.
			st.executeBatch();
		}
		catch(SQLException e)
		{
			logger.error("impossible d'effacer la crl idcrl:"+idcrl,e);
			return false;
		}
		finally
		{
			DBSource.close(st);
			DBSource.close(conn);			
		}
		return ok;
	}
	
	/**
	 * Check if a idcrl-issuer table revoline_idcrlissuer exist!
	 * @param idcrlissuer
	 * @return true if exist
	 */
	public static boolean isTablePresentRevoline(int idcrlissuer)
	{
		boolean ok=true;
		// Existence is inferred from whether the query throws, so any SQL error reads as "absent".
		String sql1="SELECT COUNT(1) from revoline_"+idcrlissuer;
		
		Statement st=null;
		Connection conn=DBSource.getBackOfficeConnection();
		
		try
		{
			st=conn.createStatement();
			st.execute(sql1);
		}
		catch(SQLException e)
		{
			ok=false;
			return ok;
		}
		finally
		{
			DBSource.close(st);
			DBSource.close(conn);			
		}
		return ok;
		
	}
	
	
	
	/**
	 *Delete from hashca,catrustdom,validpath,ca and drop the revoline table 
	 * for the selected idca, and de-reference from ca table row
	 *  
	 * @param idca
	 * @return true, it haven't blocking error
	 */
	public static boolean deleteCa(int idca)
	{
	
		boolean ok=true;
		String sql1="delete from hashca where idca="+idca;
		String sql2="delete from catrustdom where idca="+idca;
		// The revoline table is dropped only after deleteCrl has emptied it; cascade constraints
		// also drops foreign keys that reference it.
		String sql3="drop table revoline_"+idca+" cascade constraints";
		String sql4="delete from validpath where idobject="+idca;
		String sql5="delete from ca where idca="+idca;
		
		Statement st=null;
		Connection conn=DBSource.getBackOfficeConnection();
		try
		{
			st=conn.createStatement();
			st.addBatch(sql1);
			st.addBatch(sql2);
			// Opens a second back-office connection while this one is still open.
			if(isTablePresentRevoline(idca))
				st.addBatch(sql3);
			st.addBatch(sql4);
			st.addBatch(sql5);
			st.executeBatch();
		}
		catch(SQLException e)
		{
			logger.error("impossible d'effacer ac idca:"+idca,e);
			ok=false;
		}
		finally
		{
			DBSource.close(st);
			DBSource.close(conn);			
		}
		//delete the directory from fileservstore where crl of the selected ca.
		File file = new File(Environment.getInstance().getPathCRLWebArchive() + "/" + idca);
		deleteDirectory(file);	
		
		return ok;
	}
	
	 private static boolean deleteDirectory(File path) {
		 boolean ok=true;
	        if( path.exists() ) {
	          // listFiles returns null when the path is not a readable directory, which would
	          // throw here.
	          File[] files = path.listFiles();
	          for(int i=0; i<files.length; i++) {
	             if(files[i].isDirectory()) {
	            	 // The non-short-circuit & means every entry is attempted even after an
	            	 // earlier failure.
	            	 ok=ok&deleteDirectory(files[i]);
	             }
	             else {
	               ok=ok&files[i].delete();
	             }
	          }
	        }
	        return( ok& path.delete() );
	 }
	 
	/**
	 *Check if a ca n is crl-publisher
	 *  
	 * @param idca
	 * @return true, if the ca is crl-publisher
	 */
	private static boolean isCrlPublisher(int idca)
	{
		Connection conn=null;
		ResultSet rs=null;
		PreparedStatement  st=null;
		boolean ok=false;
		
		try
		{	
			conn=DBSource.getFrontOfficeConnection();
			st=conn.prepareStatement("select iscrlpublisher from ca where idca=?");
			st.setInt(1,idca);
			rs=st.executeQuery();
			if(rs.next())
			{
				// A NULL column reads as not a crl-publisher.
				if( "Y".equalsIgnoreCase(rs.getString("iscrlpublisher")) )
					ok=true;
			}
        }
       catch(SQLException e)
		{
    	 return ok;
		}
		finally
		{
			DBSource.close(rs);
			DBSource.close(st);
			DBSource.close(conn);
		}
		return ok;
	}
	
	
	/**
	 * For selected Ca de-reference from the ca's table row
	 *  
	 * @param idca
	 */
	private static void deleteCrlPublisher(int idca)
	{
		Connection conn=null;
		PreparedStatement  st=null;
		
		try
		{	
			conn=DBSource.getFrontOfficeConnection();
			// Clears every CA that points to this one as publisher, not the row of this CA itself.
			// SQL errors are swallowed.
			st=conn.prepareStatement("update ca set hascrlpublisher=null where hascrlpublisher=?");
			st.setInt(1,idca);
			st.executeUpdate();
			
        }
       catch(SQLException e)
		{
    	 return;
		}
		finally
		{
			DBSource.close(st);
			DBSource.close(conn);
		}
	}

}
