/*
 * Serializable holder for two parallel string vectors, ids and names, which callers set and read
 * as is; nothing here keeps them the same length.
 */
package svc.webAdmin;

import java.io.Serializable;
import java.util.Vector;

public class CommonBeanIdName  implements Serializable {

	private static final long serialVersionUID = 2624668916286119L;
	
	private Vector<String> id;
     private Vector<String> name;

    public CommonBeanIdName() {
    }

	public Vector<String> getIds() {
		return id;
	}

	public void setIds( Vector<String> id ) {
		this.id = id;
	}


	public Vector<String> getNames() {
		return name;
	}

	public void setNames(Vector<String> name) {
		this.name = name;
	}

}
