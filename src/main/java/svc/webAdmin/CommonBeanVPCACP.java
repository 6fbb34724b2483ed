package svc.webAdmin;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Has no default values, so fields a caller does not set stay null.
 */
public class CommonBeanVPCACP implements Serializable {

	private static final long serialVersionUID = 2624668916286119L;

	private static Logger logger = Logger.getLogger(CommonBeanVPCACP.class.getName() );
	
	private String idvp;
	private String idca;
	private String oidcp;
	private Vector<String> listidvp;
	private Vector<String> listidca;
	private Vector<String> listoidcp;
	private Vector<String> listvpname;
	private Vector<String> listdnca;
	private Timestamp changeDate;
	private String changeUserID;
	private String changeComment;
	
	public String toString() {
		String text = "";
		text += "\nidvp=" + idvp;
		text += "\nidca=" + idca;
		text += "\noidpc=" + oidcp;
		text += "\nchangeDate=" + changeDate;
		text += "\nuserId=" + changeUserID;
		text += "\nComment=" + changeComment;

		return text;
	}

	public CommonBeanVPCACP() {
	}

	private String getParam(HttpServletRequest request, String n) {
		String r = request.getParameter(n);
		if (r == null)
			return "";
		else
			return r;
	}

	public CommonBeanVPCACP(HttpServletRequest request) throws Exception {
		String vpcacp;

		// The parameter name is "vpcapc", which differs from the class name; a client must send it
		// spelled exactly this way.
		vpcacp = this.getParam(request, "vpcapc");

		// Logged at error level for every request.
		logger.error("CommonBeanVPCACP vpcapc="+vpcacp);
		
		
		// An empty or absent combined value falls back to the three separate parameters, each read
		// as "" when missing.
		if ( vpcacp.equals("") )
		{
			oidcp = this.getParam(request, "oidpc");
			idvp = this.getParam(request, "idvp");
			idca = this.getParam(request, "idca");
		}
		else
		{
			 // combined value: idvp|idca|oidcp
			 String[] stringArray = vpcacp.split("\\|");
			 // Fewer than three parts throws ArrayIndexOutOfBoundsException here, before any field
			 // is set. For example "5|" splits to one element, because split drops trailing empty
			 // strings. Parts after the third are ignored.
			 logger.error("CommonBeanVPCACP split="+stringArray[0]+" : "+stringArray[1]+" : "+stringArray[2]);
			 idvp = stringArray[0];
			 idca = stringArray[1];
			 oidcp = stringArray[2];
			
		}
		this.changeDate = new Timestamp((new Date()).getTime());

		// Read directly rather than through getParam, so with no comment changeComment stays null.
		String p = request.getParameter("commentaire");
		if (p != null)
			this.changeComment = p.trim();

	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * @return the idvp
	 */
	public String getValidationPolicy() {
		return this.idvp;
	}

	/**
	 * @param idvp
	 *            the idvp to set
	 */
	public void setValidationPolicy(String idvp) {
		this.idvp = idvp;
	}

	/**
	 * @return the listidvp
	 */
	public Vector<String> getValidationPoliciesId() {
		return this.listidvp;
	}

	/**
	 * @param listidvp
	 *            to set
	 */
	public void setValidationPoliciesId(Vector listidvp) {
		// Takes a raw Vector, so the String element type is not checked here.
		this.listidvp = listidvp;
	}

	public String getIdca() {
		return this.idca;
	}

	/**
	 * @param idca
	 *            the idca to set
	 */
	public void setIdca(String idca) {
		this.idca = idca;
	}

	/**
	 * @return the listidca
	 */
	public Vector<String> getListIdca() {
		return this.listidca;
	}

	/**
	 * @param listidca
	 *            to set
	 */
	public void setListIdca(Vector listidca) {
		// Takes a raw Vector, so the String element type is not checked here.
		this.listidca = listidca;
	}

	/**
	 * @return the oidcp
	 */
	public String getOidcp() {
		return this.oidcp;
	}

	/**
	 * @param oidcp
	 *            the oidcp to set
	 */
	public void setOidcp(String oidcp) {
		this.oidcp = oidcp;
	}

	/**
	 * @return the listoidcp
	 */
	public Vector<String> getListOidcp() {
		return this.listoidcp;
	}

	/**
	 * @param listoidcp
	 *            to set
	 */
	public void setListOidcp(Vector<String> listoidcp) {
		this.listoidcp = listoidcp;
	}

	/**
	 * @return the changeDate
	 */
	public Timestamp getChangeDate() {
		return this.changeDate;
	}

	/**
	 * @param changeDate
	 *            the changeDate to set
	 */
	public void setChangeDate(Timestamp changeDate) {
		this.changeDate = changeDate;
	}

	/**
	 * @return the changeUserID
	 */
	public String getChangeUserID() {
		return this.changeUserID;
	}

	/**
	 * @param changeUserID
	 *            the changeUserID to set
	 */
	public void setChangeUserID(String changeUserID) {
		this.changeUserID = changeUserID;
	}

	/**
	 * @return the changeComment
	 */
	public String getChangeComment() {
		return this.changeComment;
	}

	/**
	 * @param changeComment
	 *            the changeComment to set
	 */
	public void setChangeComment(String changeComment) {
		this.changeComment = changeComment;
	}

	/**
	 * @return the listvpname
	 */
	public Vector<String> getValidationPoliciesName() {
		return this.listvpname;
	}

	/**
	 * @param listvpname
	 *            to set
	 */
	public void setValidationPoliciesName(Vector<String> listvpname) {
		this.listvpname = listvpname;
	}

	public Vector<String> getListDnca() {
		return this.listdnca;
	}

	/**
	 * @param listdnca
	 *            to set
	 */
	public void setListDnca(Vector<String> listdnca) {
		this.listdnca = listdnca;
	}

}
