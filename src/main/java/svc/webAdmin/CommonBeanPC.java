/*
 * Carries one record's fields (oidpc, categorie, type, service, niveau) plus change metadata
 * between an HTTP form and its callers. The request constructor reads each field from the
 * parameter of the same name. An absent parameter becomes an empty string, and a missing or
 * non-numeric niveau becomes -1. It then stamps the change time and reads the comment from
 * commentaire. The no-argument constructor keeps the defaults, so changeDate stays null until it
 * is set.
 */
package svc.webAdmin;

import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import svc.webAdmin.web.metadata.KeyRefObjects;

public class CommonBeanPC  implements KeyRefObjects {
    
	 
	 private String oidpc = "";
     private String categorie = "";
     private String type = "";
     private String service = "";
     /**
      * -1 marks a niveau that was not supplied or did not parse as an integer.
      */
     private int niveau = -1;
     
     private Timestamp changeDate;
     /**
      * No constructor fills this from the request, so it stays empty until setChangeUserID is
      * called.
      */
     private String changeUserID = "";
     private String changeComment = "";
     
     /**
      * changeDate is not included in this text.
      */
     public String toString(){
    	 String text = "";
    	 text += "\noidpc=" + oidpc;
    	 text += "\ncategorie=" + categorie;
    	 text += "\ntype=" + type;
    	 text += "\nservice=" + service;
    	 text += "\nniveau=" + niveau;
    	 text += "\nuserId=" + changeUserID;
    	 text += "\nComment=" + changeComment;
    	 
    	 return text;
     }
     
     public CommonBeanPC() {}
     
     /**
      * Maps an absent parameter to "" so the string fields built from it are never null.
      */
     private String getParam(HttpServletRequest request,String n)
     {
    	 String r = request.getParameter(n);
    	 if ( r == null )
    		 return "";
    	 else
    		 return r;
     }
     
     public CommonBeanPC(HttpServletRequest request) throws Exception {
           		
    	 this();
    	 
        	 oidpc = this.getParam(request,"oidpc");
             // Only oidpc is trimmed; categorie, type and service keep any spaces as sent.
             if (oidpc != null)
            	 this.oidpc = oidpc.trim();
        	 categorie = this.getParam(request,"categorie");
        	 type = this.getParam(request,"type");
        	 service = this.getParam(request,"service");
        	 
        	 try{
        	 // For example, "3" gives 3, while "", "abc" or " 3" throw NumberFormatException and
        	 // give -1.
        	 niveau = Integer.parseInt(this.getParam(request,"niveau"));
        	 }
        	 catch (NumberFormatException nfe) {
        		 niveau = -1;
        	    }
        	
         	// Records the moment this bean was built from the request as the change time.
         	this.changeDate = new Timestamp((new Date()).getTime());
     	   
         	// Read directly rather than through getParam, so an absent commentaire leaves
         	// changeComment at "".
         	String p = request.getParameter("commentaire");
     		if (p != null)
     			  this.changeComment = p.trim();
     }
     
     /**
      * @return the oid
      */
     public String getOidpc() {
       return this.oidpc;
     }
      
     /**
      * @param oid the oid to set
      */
     public void setOidpc(String oid) {
       this.oidpc = oid;
     }
     public String getCategorie() {
         return categorie;
     }

     public void setCategorie(String categorie) {
         this.categorie = categorie;
     }
     
     public String getType() {
         return this.type;
     }

     public void setType(String type) {
    	 this.type = type;
     }
  
     /**
      * @return the service
      */
     public String getService() {
         return this.service;
     }
      
     /**
      * @param service the service to set
      */
     public void setService(String service) {
    	 this.service = service;
     }
     
     /**
      * @return the niveau
      */
     public int getNiveau() {
         return this.niveau;
     }
      
     /**
      * @param niveau the niveau to set
      */
     public void setNiveau(int niveau) {
    	 this.niveau = niveau;
     }
    
     /**
      * @return the userID
      */
     public String getChangeUserID() {
       return this.changeUserID;
     }

     /**
      * @param userID the userID to set
      */
     public void setChangeUserID(String userID) {
       this.changeUserID = userID;
     }

     /**
      * @return the comment
      */
     public String getChangeComment() {
       return this.changeComment;
     }

     /**
      * @param comment the comment to set
      */
     public void setChangeComment(String comment) {
       this.changeComment = comment;
     }

     /**
      * @param changedate the changeDate to set
      */
     public void setChangeDate(Timestamp changedate) {
       this.changeDate = changedate;
     }

     public Timestamp getChangeDate() 
     {
       return this.changeDate;
     }

  
}
